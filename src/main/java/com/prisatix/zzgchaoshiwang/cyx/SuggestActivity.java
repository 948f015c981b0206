/*
 * Feedback screen: the user types text, and submitting it sends the trimmed text and the stored
 * member id as a GET to the addYj endpoint through the shared Volley queue. The network callback
 * never touches views itself. It posts a code to the handler, which first cancels the progress
 * dialog opened by submitSugg and, for 1002, shows a failure toast. A result of 0 finishes the
 * activity.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class SuggestActivity extends Activity implements View.OnClickListener{
	private Button submitBtn;
	private EditText contentET;
	private RelativeLayout returnBtn;

	ProgressDialog progressDialog;
	String userMsg;

	
	/**
	 * Every message, whatever its code, cancels the progress dialog first. So the 1001 sent after
	 * success only closes the dialog and then falls to the default branch.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1002:
				Toast.makeText(SuggestActivity.this, "失  败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
        };
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest);
		init();
	}
	
	/**
	 * 控件初始化
	 */
	public void init(){
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(this);
		
		contentET = (EditText) findViewById(R.id.contentET);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitBtn:
			String content = contentET.getText().toString().trim();
			// Empty or whitespace-only input is ignored: no request is sent and no dialog appears.
			// submitSugg reads and trims the field again itself, so both reads must trim the same
			// way.
			if (content != null && !"".equals(content)) {
				submitSugg();
			}
			break;
		case R.id.returnBtn:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 用户意见反馈
	 */
	public void submitSugg(){
		// The dialog is cancelable so the user can dismiss it with back while the request is
		// pending. Otherwise the handler cancels it when a result arrives.
		progressDialog = ProgressDialog.show(SuggestActivity.this, null, "加载中...");
		progressDialog.setCancelable(true);
				
		// Only the memo text is percent-encoded with Uri.encode, so spaces or & in the feedback
		// cannot split the query. The memberId value read from shared preferences is appended as
		// is.
		String url = Constants.SERVERURL + "/Json/addYj.aspx?"
				+ "customId="+ SharePreferenceUtil.getFromSP(SuggestActivity.this, "memberId") + "&"
				+ "memo="+ Uri.encode(contentET.getText().toString().trim());
		
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
		   		new Response.Listener<String>() {
		                @Override
		                public void onResponse(String result) {
		                	Log.e("httpResult===提交反馈", result + "");
		                	JSONObject obj;
		                	try {
		                		obj=new JSONObject(result);
		                		int res = obj.getInt("result");
		                		
		                		// A result of 0 means the feedback was accepted. finish() runs
		                		// first, and the 1001 message still reaches the handler
		                		// afterwards, where it only cancels the dialog.
		                		if (res==0) {
		                			SuggestActivity.this.finish();
		                			handler.sendEmptyMessage(1001);
		                		} else {
		                			handler.sendEmptyMessage(1002);
		                		}
							} catch (Exception e) {
								e.printStackTrace();
							}
		                }
		            }, new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError error) {
		                	Log.e("错误", error.getMessage() + "");
		                }
		            });
		// The request goes onto the app-wide queue held by AppController. Its listeners run after
		// this method has returned.
		AppController.mRequestQueue.add(stringResult);
	}

	@Override
	public void onStop() {
		super.onStop();
		AppController.mRequestQueue.cancelAll(this);
	}
}
