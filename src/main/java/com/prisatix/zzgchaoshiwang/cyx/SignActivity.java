/*
 * Handles the daily check-in. On creation it fetches the member's consecutive check-in day count,
 * and tapping signLin sends today's check-in. Both requests use the memberId stored in shared
 * preferences, keep their results in fields and post a code to the handler: 1001 shows the count,
 * 1002 toasts userMsg, and 1003 confirms the check-in and fetches the count again so the new total
 * appears.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import org.json.JSONObject;

public class SignActivity extends Activity implements View.OnClickListener{
	// 返回
	private RelativeLayout returnBtn;
	private LinearLayout signLin;
	/**
	 * Holds the dialog from the latest request; the handler cancels it on every message.
	 */
	ProgressDialog progressDialog;
	private TextView signdayTV;
	/**
	 * Day count as the server's text, set just before code 1001 is posted.
	 */
	String numsday;
	String userMsg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign);
		init();
		conSignDay();
	}
	
	public void init(){
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		signLin=(LinearLayout) findViewById(R.id.signLin);
		signLin.setOnClickListener(this);
		signdayTV=(TextView) findViewById(R.id.signdayTV);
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
				// The count is wrapped in a font tag, so Html.fromHtml shows it in green; a num of
				// 5 displays the label with a green 5.
				String days="已连续签到  <font color='#47B236'>"+numsday+"</font> 天";
				signdayTV.setText(Html.fromHtml(days));
				break;
			case 1002:
				Toast.makeText(SignActivity.this, userMsg, Toast.LENGTH_SHORT)
				.show();
				break;
			case 1003:
				Toast.makeText(SignActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
				// Re-reads the count from the server instead of adding one locally, so the shown
				// number is whatever the server now reports.
				conSignDay();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.signLin:
			nowDaySign();
			break;
		default:
			break;
		}
	}
	
	public void nowDaySign() {
		progressDialog = ProgressDialog.show(SignActivity.this, null,
				"签到中...");
		progressDialog.setCancelable(true);

		// The member id is read from shared preferences at request time.
		String url = Constants.SERVERURL + "/Json/addQd.aspx?" + "customId="
				+ SharePreferenceUtil.getFromSP(this, "memberId");

		StringRequest stringResult = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===今日签到", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							// Result 0 is a new check-in, 12 means today was already checked in,
							// and any other code is a generic failure; every non-zero code goes
							// through 1002 with its own message.
							if (res == 0) {
								handler.sendEmptyMessage(1003);
							} else if (res == 12) {
								userMsg = "今日已签到";
								handler.sendEmptyMessage(1002);
							} else {
								userMsg = "失  败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
							userMsg = "网络错误";
							handler.sendEmptyMessage(1002);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1002);
					}
				});
		stringResult.setTag(this);
		AppController.mRequestQueue.add(stringResult);
	}
	
	public void conSignDay() {
		progressDialog = ProgressDialog.show(SignActivity.this, null,
				"加载中...");
		// Also called after each successful check-in; the 1003 message has already cancelled
		// nowDaySign's dialog, so this fresh one takes its place.
		progressDialog.setCancelable(true);

		String url = Constants.SERVERURL + "/Json/getQdNum.aspx?" + "customId="
				+ SharePreferenceUtil.getFromSP(this, "memberId");
		StringRequest stringResult = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===连续签到天数", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								// Read with getString, so a numeric num is turned into its text
								// form.
								numsday=json.getString("num");
								handler.sendEmptyMessage(1001);
							}  else {
								userMsg = "失  败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
							userMsg = "网络错误";
							handler.sendEmptyMessage(1002);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1002);
					}
				});
		stringResult.setTag(this);
		AppController.mRequestQueue.add(stringResult);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the requests tagged with this activity once it is destroyed.
		AppController.mRequestQueue.cancelAll(this);
	}
}
