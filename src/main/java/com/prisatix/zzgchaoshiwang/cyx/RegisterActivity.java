/*
 * Registers a new account with a phone number, an SMS code and a password. The code button checks
 * the phone, requests a code from the server and starts a 60-second countdown that locks the
 * button; the returned code is kept in gainCode. The register button checks every field against
 * that code and, if all pass, sends the registration; on success the member id, phone and password
 * are saved to shared preferences. All network callbacks report through handler, which cancels the
 * progress dialog and, on success, finishes every activity held in Constants.activity, this one
 * included.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/***
 * 注册Activity
 * 
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	private RelativeLayout returnBtn;
	private Button codeBtn, registerBtn;
	String userName, code, userPass, surePass, invite;
	private EditText userNameET, codeET, userpassET, surepassET;
	private EditText inviteET;
	/**
	 * Verification code from the last successful gainCode response; contentReg compares what the
	 * user typed against it.
	 */
	String gainCode;
	ProgressDialog progressDialog;
	String userMsg;
	private CheckBox checkBox;
	/**
	 * Mirrors the agreement checkbox and starts true, so contentReg passes the agreement check
	 * unless the box is changed to unticked.
	 */
	boolean agreeSelected = true;

	private TextView agreementBtn;// 用户协议

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// Added to the shared list so that handler finishes this screen together with the others
		// in the list once registration succeeds.
		Constants.activity.add(this);
		init();
		// Runs sixty seconds in total and ticks every second; it is created once and restarted on
		// every code request.
		time = new TimeCount(60000, 1000);
	}

	/**
	 * 初始化控件
	 */
	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		codeBtn = (Button) findViewById(R.id.codeBtn);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		codeBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		userNameET = (EditText) findViewById(R.id.userNameET);
		codeET = (EditText) findViewById(R.id.codeET);
		userpassET = (EditText) findViewById(R.id.userpassET);
		surepassET = (EditText) findViewById(R.id.surepassET);
		inviteET = (EditText) findViewById(R.id.inviteET);
		agreementBtn = (TextView) findViewById(R.id.agreementBtn);
		agreementBtn.setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					agreeSelected = true;
				} else {
					agreeSelected = false;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			// 返回
			Constants.activity.clear();
			finish();
			break;
		case R.id.codeBtn:
			// 获取验证码
			if (contentCode()) {
				gainCode();
				// The countdown starts as soon as the request is queued, whatever the server later
				// answers.
				time.start();
			}
			break;
		case R.id.registerBtn:
			// 注册
			if (contentReg()) {
				userRegister();
			}
			break;
		case R.id.agreementBtn:
			// 用户协议
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", Constants.SERVERURL
					+ "/Json/content.aspx?id=1");
			intent.putExtra("title", "注册协议");
			startActivity(intent);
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
			case 1000:
				// Every listed activity that is still running is finished, and then the list is
				// cleared so no references are kept.
				for (Activity ac : Constants.activity) {
					if (!ac.isFinishing()) {
						ac.finish();
					}
				}
				Constants.activity.clear();
				Toast.makeText(RegisterActivity.this, "注册成功",
						Toast.LENGTH_SHORT).show();
				break;
			case 1001:
				Toast.makeText(RegisterActivity.this, "失  败",
						Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				Toast.makeText(RegisterActivity.this, "手机号码已注册",
						Toast.LENGTH_SHORT).show();
				break;
			case 1002:
				Toast.makeText(RegisterActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 注册内容是否合法
	 */
	public boolean contentReg() {
		// Checks run in order and only the first failure is shown as a toast; true is returned
		// only when all pass. Every field is trimmed into its member first.
		boolean isSuccess = false;
		userName = userNameET.getText().toString().trim();
		userPass = userpassET.getText().toString().trim();
		surePass = surepassET.getText().toString().trim();
		code = codeET.getText().toString().trim();
		invite = inviteET.getText().toString().trim();
		if ("".equals(userName)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (!isMobileNO(userName)) {
			Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
		} else if ("".equals(code)) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!code.equals(String.valueOf(gainCode))) {
			Toast.makeText(this, "验证码输入错误", Toast.LENGTH_SHORT).show();
		} else if ("".equals(userPass)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if ("".equals(surePass)) {
			Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!userPass.equals(surePass)) {
			Toast.makeText(this, "两次密码不相同", Toast.LENGTH_SHORT).show();
		} else if (agreeSelected == false) {
			Toast.makeText(this, "请勾选用户协议", Toast.LENGTH_SHORT).show();
		} else {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 获取验证码内容是否合法
	 */
	public boolean contentCode() {
		boolean isSuccess = false;
		userName = userNameET.getText().toString().trim();
		if ("".equals(userName)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (!isMobileNO(userName)) {
			Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
		} else {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 验证手机格式
	 */
	public boolean isMobileNO(String mobiles) {
		// Matches eleven digits: 13 plus any digit, 176 to 178, 15 plus any digit except 4, or 18
		// plus any digit, followed by eight more digits. For example 13812345678 matches and
		// 15412345678 does not.
		String telRegex = "^((13[0-9])|(17[6-8])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 注册
	 */
	public void userRegister() {
		progressDialog = ProgressDialog.show(this, null, "注册中...");
		progressDialog.setCancelable(true);
		// The phone is sent as typed because isMobileNO already limits it to digits; the password
		// and the invite code are percent-encoded with Uri.encode.
		String url = Constants.SERVERURL + "/Json/register.aspx?" + "phone="
				+ userName + "&" + "pwd=" + Uri.encode(userPass) + "&" + "yqm=" + Uri.encode(invite);
		StringRequest stringResult = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===注册", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							// Result 0 returns customId. 12 means the phone is already registered
							// (1003), other codes post 1001, and replies that cannot be parsed
							// post 1002.
							if (res==0) {
								String memberId = json.getString("customId");
								SharePreferenceUtil.saveToSP(
										RegisterActivity.this, "memberId",memberId);
								SharePreferenceUtil.saveToSP(
										RegisterActivity.this, "name",
										userName);
								SharePreferenceUtil.saveToSP(
										RegisterActivity.this, "password",
										userPass);
								// The preferences are written before the success message, so the
								// saved member id is in place when the listed activities are
								// finished.
								handler.sendEmptyMessage(1000);
							} else if(res==12) {
								handler.sendEmptyMessage(1003);
							}else {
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

	/**
	 * 获取验证码
	 */
	public void gainCode() {
		String url = Constants.SERVERURL + "/Json/registerYzm.aspx?phone="
				+ userName;
		StringRequest stringResult = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===验证码", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res==0) {
								gainCode = json.getString("yzm");
								// Message 100 has no case in handler, so it only reaches the
								// progress-dialog cancel step.
								handler.sendEmptyMessage(100);
							} else if(res==12) {
								handler.sendEmptyMessage(1003);
							}else{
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

	private TimeCount time;

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			codeBtn.setText("重新获取");
			codeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division floors the seconds, so 45900 ms left shows as 45秒.
			codeBtn.setClickable(false);
			codeBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
