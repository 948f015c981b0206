/*
 * Lets the user edit one profile field chosen by the "typeId" extra, prefilled from the "content"
 * extra. onCreate reads both extras before init, so init can show and fill only the matching
 * EditText. Submitting runs contentSub, which reads the trimmed fields and rejects an empty value
 * for the active type. reviseMemInfo then sends a GET with the stored "memberId" on the shared
 * Volley queue. The response reaches the handler, which closes the progress dialog and shows
 * failure toasts, while result 0 closes the screen.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ReviseActivity extends Activity implements View.OnClickListener{

	private RelativeLayout returnBtn;
	private Button submitBtn;

	/**
	 * Assigned inside reviseMemInfo by the typeId branch just before the request is built.
	 */
	String url = null;
	
	/**
	 * Runs on the main thread for messages posted from the Volley callbacks; it cancels the dialog
	 * first, so the dialog closes whatever the outcome. 1002 means the server answered with a
	 * non-zero result, and 1003 shows whatever userMsg the sender set just before posting.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			
			case 1002:
				Toast.makeText(ReviseActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				Toast.makeText(ReviseActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.revise);
		// Both extras must be read before init, which branches on typeId and copies content into
		// the visible field; with an unmatched typeId no branch runs and the views keep their
		// layout visibility.
		content = this.getIntent().getStringExtra("content");
		typeId = this.getIntent().getStringExtra("typeId");
		init();		
	}
	private TextView titleTV;
	private LinearLayout oneLin;
	private EditText nickET,nameET,signET;
	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		returnBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);		
		titleTV = (TextView) findViewById(R.id.titleTV);
		oneLin = (LinearLayout) findViewById(R.id.oneLin);
		nickET = (EditText) findViewById(R.id.nickET);
		nameET = (EditText) findViewById(R.id.nameET);
		signET = (EditText) findViewById(R.id.signET);
		if("0".equals(typeId)){
			titleTV.setText("昵称");
			oneLin.setVisibility(View.VISIBLE);
			nickET.setVisibility(View.VISIBLE);
			nameET.setVisibility(View.GONE);
			signET.setVisibility(View.GONE);
			nickET.setText(content);
		}else if("1".equals(typeId)){
			titleTV.setText("姓名");
			oneLin.setVisibility(View.VISIBLE);
			nickET.setVisibility(View.GONE);
			nameET.setVisibility(View.VISIBLE);
			signET.setVisibility(View.GONE);
			nameET.setText(content);
		}else if("2".equals(typeId)){
			titleTV.setText("电话");
			oneLin.setVisibility(View.VISIBLE);
			nickET.setVisibility(View.GONE);
			nameET.setVisibility(View.GONE);
			signET.setVisibility(View.VISIBLE);
			signET.setText(content);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.submitBtn:
			// The request is only sent when contentSub accepts the active field, so an empty value
			// never reaches the server.
			if(contentSub()){
			reviseMemInfo();
			}
			break;
		case R.id.returnBtn:// 返回
			finish();
			break;

		}
	}
	String content,nick,sign,name;
	String typeId,userMsg;
	/**
	 * Refreshes nick, name and sign from all three EditTexts on every call, and reviseMemInfo
	 * reads them afterwards, so this must run first; an unmatched typeId falls through to true.
	 */
	public boolean contentSub(){
		nick = nickET.getText().toString().trim();
		name = nameET.getText().toString().trim();
		sign = signET.getText().toString().trim();
		if("0".equals(typeId)){
			if("".equals(nick)){
				Toast.makeText(this, "请输入您的昵称", Toast.LENGTH_SHORT).show();
				return false;
			}		
		}else if("1".equals(typeId))
		{
			if("".equals(name)){
				Toast.makeText(this, "请输入您的姓名", Toast.LENGTH_SHORT).show();
				return false;
			}		
		}else if("2".equals(typeId)){
			if("".equals(sign)){
				Toast.makeText(this, "请编辑您的电话", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}
	ProgressDialog progressDialog;
	/**
	 * 修改个人信息
	 */
	public void reviseMemInfo() {
		// The dialog is cancelable, so the user can dismiss it early; otherwise the handler
		// cancels it when any message arrives.
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);
		if("0".equals(typeId)){
			// The value is trimmed by contentSub and then URL-encoded, so "  A B " is sent as
			// "nicheng=A+B".
			url = Constants.SERVERURL
					+ "/Json/editNc.aspx?"
					+ "customId="
					+ SharePreferenceUtil.getFromSP(this,
							"memberId")
					+ "&"
					+ "nicheng="
					+ URLEncoder.encode(nick);
		}else if("1".equals(typeId)){
			url = Constants.SERVERURL
					+ "/Json/editName.aspx?"
					+ "customId="
					+ SharePreferenceUtil.getFromSP(this,
							"memberId")
					+ "&"
					+ "name="
					+ URLEncoder.encode(name);
		}
		StringRequest stringResult = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						Log.e("httpResult===修改个人信息", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							// A missing "result" key or a body that is not JSON throws into the
							// catch, which reports it as a network error.
							int res = json.getInt("result");
							if (res == 0) {	
								// Message 1001 has no case in the handler, so after finishing it
								// only cancels the progress dialog.
								ReviseActivity.this.finish();
								handler.sendEmptyMessage(1001);
							} else {
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
							userMsg = "网络错误";
							handler.sendEmptyMessage(1003);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1003);
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Asks the shared queue to drop requests tagged with this activity once the screen is no
		// longer visible.
		AppController.mRequestQueue.cancelAll(this);
	}
}
