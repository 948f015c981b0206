/*
 * Claims a red packet for the saved member with one button press and reports the outcome as a
 * toast. gainRedpck shows a progress dialog and sends a GET request with the member id. The Volley
 * callback reads the JSON result code, stores the amount or a message in fields, and posts 1001 or
 * 1002 to handler. handler cancels the progress dialog and shows the matching toast, so the fields
 * are always set before the message is sent.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import org.json.JSONObject;

/***
 * 红包Activity
 * 
 */
public class RedPacketActivity extends Activity implements View.OnClickListener {

	private RelativeLayout returnBtn;
	private Button redpckBtn;
	/**
	 * The response callback writes both fields before it posts a message, and handler reads them:
	 * money for 1001, userMsg for 1002.
	 */
	String userMsg,money;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_packet);
		init();
	}

	/**
	 * 初始化控件
	 */
	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		redpckBtn = (Button) findViewById(R.id.redpckBtn);
		returnBtn.setOnClickListener(this);
		redpckBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			// 返回
			finish();
			break;
		case R.id.redpckBtn:
			// 获取红包
			gainRedpck();
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				Toast.makeText(RedPacketActivity.this, "恭喜获得"+money+"元红包，请到个人中心查看",
						Toast.LENGTH_SHORT).show();
				break;
			case 1002:
				Toast.makeText(RedPacketActivity.this, userMsg,
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 获取红包
	 */
	public void gainRedpck() {
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);
		String url = Constants.SERVERURL+ "/Json/addHb.aspx?" + "customId="+SharePreferenceUtil.getFromSP(this, "memberId");
		StringRequest stringResult = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===获取红包", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							// Result 0 carries the amount in money. 12 means none are left, 13
							// means one was already claimed, and any other code is reported as a
							// generic failure.
							if (res==0) {
								money=json.getString("money");
								handler.sendEmptyMessage(1001);
							} else if (res==12) {
								userMsg="红包抢空了";
								handler.sendEmptyMessage(1002);
							} else if(res==13){
								userMsg="红包已领取";
								handler.sendEmptyMessage(1002);
							} else {
								userMsg="失  败";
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

		AppController.mRequestQueue.add(stringResult);
	}

}
