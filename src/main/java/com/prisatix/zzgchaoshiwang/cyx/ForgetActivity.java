/*
 * Resets a forgotten password in two steps over Volley GET requests. The code button validates the
 * phone number and requests a code, which the server returns in its response and which is stored
 * in gainCode. It also starts a 60-second countdown that keeps the button disabled. The confirm
 * button checks the phone, the code and both passwords locally, comparing the typed code with
 * gainCode, and then sends the phone and the new password. Both callbacks report through handler
 * message codes, which dismiss any progress dialog and then show a toast or close the screen on
 * success.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgetActivity extends Activity implements View.OnClickListener{
	private RelativeLayout returnBtn;
	private Button sureBtn,codeBtn;
	private EditText userNameET,codeET,userpassET,surepassET;
	
	/**
	 * gainCode starts empty, and contentReg rejects an empty code first, so no entered code can
	 * pass until a code has been received.
	 */
	String userName,userPass,surePass,code,gainCode = "",userMsg;
	ProgressDialog progressDialog;
	private TimeCount time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget);
		init();
		// 60000 ms in total with a 1000 ms tick, so the button label counts down one second at a
		// time.
		time = new TimeCount(60000, 1000);
	}
	
	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		codeBtn = (Button) findViewById(R.id.codeBtn);
		sureBtn = (Button) findViewById(R.id.sureBtn);
		codeBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		
		userNameET = (EditText) findViewById(R.id.userNameET);
		codeET = (EditText) findViewById(R.id.codeET);
		userpassET = (EditText) findViewById(R.id.userpassET);
		surepassET = (EditText) findViewById(R.id.surepassET);
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			// 1000 closes the screen on success, 1003 comes from result 12 in either request, and
			// 1002 covers parse failures and Volley errors.
			case 1000:
				finish();
				Toast.makeText(ForgetActivity.this, "找回成功", Toast.LENGTH_SHORT).show();
				break;
			case 1001:
				Toast.makeText(ForgetActivity.this, "失  败", Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				Toast.makeText(ForgetActivity.this, "手机号码不存在，未注册", Toast.LENGTH_SHORT).show();
				break;
			case 1002:
				Toast.makeText(ForgetActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.codeBtn:
			// The timer starts as soon as the request is queued, whatever the response, so the
			// button stays locked for the full minute even if the request fails.
			if (contentCode()) {
				gainCode();
				time.start();
			}
			break;
		case R.id.sureBtn:	
			if (contentReg()) {
				forgetPass();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure with a single toast. The trimmed values
	 * are kept in userName, userPass and code for forgetPass to use, so surrounding spaces in a
	 * password are dropped.
	 */
	public boolean contentReg(){
		boolean flag = false;
		userName = userNameET.getText().toString().trim();
		userPass = userpassET.getText().toString().trim();
		surePass = surepassET.getText().toString().trim();
		code = codeET.getText().toString().trim();
		if ("".equals(userName)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (!isMobileNO(userName)) {
			Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
		} else if ("".equals(code)) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!code.equals(gainCode)) {
			Toast.makeText(this, "验证码输入错误", Toast.LENGTH_SHORT).show();
		} else if ("".equals(userPass)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if ("".equals(surePass)) {
			Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!userPass.equals(surePass)) {
			Toast.makeText(this, "两次密码不相同", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}
	
	public boolean contentCode(){
		boolean flag = false;
		userName = userNameET.getText().toString().trim();
		if ("".equals(userName)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (!isMobileNO(userName)) {
			Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}
	
	public boolean isMobileNO(String mobiles) {
		// Eleven digits in total: a prefix of 13x, 176–178, 15x except 154 (the class also
		// excludes comma and non-digits) or 18x, then eight digits. For example, 15012345678
		// matches, while 15412345678 and 17512345678 do not.
		Pattern p = Pattern.compile("^((13[0-9])|(17[6-8])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			codeBtn.setText("重新获取");
			codeBtn.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示
			codeBtn.setClickable(false);
			// Integer division truncates, so 4500 ms left shows 4.
			codeBtn.setText(millisUntilFinished / 1000+"秒");
		}
	}
	
	public void forgetPass(){
		progressDialog = ProgressDialog.show(this, null, "重置中...");
		progressDialog.setCancelable(true);
		
		String url = Constants.SERVERURL + "/Json/editPwd.aspx?"
				+ "phone=" + userName + "&"
				+ "pwd=" + Uri.encode(userPass);
		StringRequest stringResult = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Log.e("httpResult===忘记密码", "" + result);
				try {
					int res = new JSONObject(result).getInt("result");
					if (res == 0) {
						handler.sendEmptyMessage(1000);
					} else if (res==12) {
						handler.sendEmptyMessage(1003);
					} else {
						handler.sendEmptyMessage(1001);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1002);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("错误", error.getMessage() + "");
				handler.sendEmptyMessage(1002);
			}
		});
		AppController.mRequestQueue.add(stringResult);
	}
	
	public void gainCode(){
		// userName here has passed isMobileNO in contentCode, so it contains only digits.
		String url = Constants.SERVERURL + "/Json/zhPwdYzm.aspx?phone=" + userName;
		StringRequest stringResult = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int res = json.getInt("result");
					// the response carries the verification code, so only the result code is logged
					Log.e("httpResult===验证码", "" + res);
					if (res == 0) {
						gainCode = json.getString("yzm");
						// The handler has no case for 100, so it falls to default, which only
						// cancels a progress dialog if one is still open.
						handler.sendEmptyMessage(100);
					} else if (res == 12) {
						handler.sendEmptyMessage(1003);
					} else {
						handler.sendEmptyMessage(1001);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1002);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("错误", error.getMessage() + "");
				handler.sendEmptyMessage(1002);
			}
		});
		AppController.mRequestQueue.add(stringResult);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AppController.mRequestQueue.cancelAll(this);
	}
}
