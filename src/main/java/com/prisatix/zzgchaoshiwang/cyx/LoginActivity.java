/*
 * Signs a user in by phone number and password. onClick checks both fields through contentLog and
 * isMobileNO, then userLogin sends a GET request on the shared Volley queue while a progress
 * dialog shows. The response listener saves the name, the password and the returned customId to
 * shared preferences, then posts a code to handler. handler dismisses the dialog and then either
 * shows a failure toast or, on success, hides the keyboard and calls submitClientID to send the
 * stored cid for that member.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prisatix.dialog.ProgressDialog;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener{

	private EditText userNameET,userpassET;
	private RelativeLayout returnBtn;
	private  Button loginBtn,registerBtn,forgetBtn;  
	private ProgressDialog dialog;
	/**
	 * contentLog sets these from the trimmed field text, and userLogin and its response listener
	 * read them later, so validation must run before each login request.
	 */
	String userName;
	String userPass;
	String userMsg;
	
	Intent intent=null;
	
	/**
	 * Runs on the main thread and acts on the codes posted by the request listeners: 1000 means
	 * login succeeded, 1001 means the server refused and 1002 means the number is unknown. Any
	 * other code, such as the 100 posted after submitClientID, only dismisses the dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
			// dialog stays null until userLogin first creates it, and this check keeps that case
			// from failing.
			if(dialog!=null){
				dialog.DisMiss();
			}
            switch (msg.what) {
            case 1000:
                
				// peekDecorView returns null when the window has no view yet, and then there is no
				// keyboard to hide.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
				}
				// Reached only after a successful login, when memberId has just been written to
				// preferences; the request URL reads it from there.
				submitClientID();
                break;

            case 1001:

				Toast.makeText(LoginActivity.this, "失  败", Toast.LENGTH_SHORT)
						.show();
                break;
            case 1002:

            	Toast.makeText(LoginActivity.this, "手机号码未注册", Toast.LENGTH_SHORT)
            			.show();
            	break;

            }
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		// Registers this screen in the shared list that userLogin clears after a successful login.
		Constants.activity.add(this);
		init();
	}

	public void init(){
		
		userNameET = (EditText) findViewById(R.id.userNameET);
		userpassET = (EditText) findViewById(R.id.userpassET);
		
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		forgetBtn = (Button) findViewById(R.id.forgetBtn);

		returnBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		
		forgetBtn.setOnClickListener(this);
		
	}
    

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The request is sent only when contentLog accepts both fields.
		case R.id.loginBtn:
			if (contentLog()) {
				
				userLogin();
				
			}
			
			break;
			
		case R.id.registerBtn:
			intent= new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
			
		case R.id.forgetBtn:
			intent = new Intent(this, ForgetActivity.class);
			startActivity(intent);
			break;

		case R.id.returnBtn:
			
			finish();
			break;

		default:
			break;
		}
	}
	


	/**
	 * The checks run in order and stop at the first failure, each with its own toast: empty phone,
	 * then empty password, then phone format. Returns true only when all pass, and because of
	 * trim, input made only of spaces counts as empty.
	 */
	public boolean contentLog() {
		boolean flag = false;
		userName = userNameET.getText().toString().trim();
		userPass = userpassET.getText().toString().trim();

		if ("".equals(userName)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else
			if("".equals(userPass)){
				
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}else if ( isMobileNO(userName)){
			flag = true;
		}else {
			Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
		}

		return flag;

	}

	/**
	 * Accepts exactly 11 digits that begin with 13x, 176 to 178, 15x other than 154, or 18x. For
	 * example, 13812345678 matches, 15412345678 fails on its prefix and 1381234567 fails on its
	 * length.
	 */
	public boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^((13[0-9])|(17[6-8])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
    
	/**
	 * Shows the progress dialog and then queues the login request. Only the password is
	 * URL-encoded; the phone has already passed isMobileNO, so it holds digits only.
	 */
	public void userLogin(){
	
			
		dialog = new ProgressDialog();
		dialog.ShowDialog(this);
		String userLogin_URL = Constants.SERVERURL + "/Json/login.aspx?"+ "phone="+userName+"&"+ "pwd="+Uri.encode(userPass);
		
		StringRequest stringResult = new StringRequest(Request.Method.GET, userLogin_URL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {

						Log.e("httpResult===登录", "" + result);
						
						try {
							JSONObject json = new JSONObject(result);
							
							int res=json.getInt("result");
							// A result of 0 means success and carries customId, 12 means the
							// number is not registered, and any other value counts as a general
							// failure.
							if(res==0){
								String memberId = json.getString("customId");
								SharePreferenceUtil.saveToSP(LoginActivity.this, "name", userName);
								SharePreferenceUtil.saveToSP(LoginActivity.this, "password", userPass);
								SharePreferenceUtil.saveToSP(LoginActivity.this, "memberId", memberId);
								// The screen finishes before the message is posted, but handler
								// still receives it, so the keyboard is hidden and the cid is sent
								// afterward.
								LoginActivity.this.finish();
								Constants.activity.clear();
								handler.sendEmptyMessage(1000);
							}else if(res==12){
								handler.sendEmptyMessage(1002);
							}else{
								handler.sendEmptyMessage(1001);
							}
							
						} catch (Exception e1) {
							// If the body is not JSON or lacks result or customId, execution ends
							// here and handler gets no message for this response.
							e1.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", "" + error.getMessage());

					}
				});
		AppController.mRequestQueue.add(stringResult);

	
	}
	
	
	/**
	 * Sends the stored memberId and cid with cidLx fixed at 1. Both values come from shared
	 * preferences, so this must run after the login response has saved memberId.
	 */
	public void submitClientID(){
		
		
		String submitClient_URL=Constants.SERVERURL+"/Json/editCid.aspx?"

		  +"customId="+SharePreferenceUtil.getFromSP(LoginActivity.this, "memberId")

		+"&"+"cid="+SharePreferenceUtil.getFromSP(LoginActivity.this, "cid")
		+"&"+"cidLx=1";
		

		StringRequest  stringResult = new StringRequest (Request.Method.GET,
				submitClient_URL
			, new Response.Listener<String >() {

				@Override
				public void onResponse(String  result) {

					Log.e("httpResult===提交推送的cid", "" + result);
					try {
						JSONObject json = new JSONObject(result);
						
						int res=json.getInt("result");
						if(res==0){
							handler.sendEmptyMessage(100);
						}else{
							handler.sendEmptyMessage(100);
						}
						
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				
				}
			},new Response.ErrorListener () {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("错误", "" + error.getMessage());

				}
			});
			AppController.mRequestQueue.add(stringResult);
		

	}	
	
	
	/**
	 * Cancels the requests on the shared queue that are tagged with this activity when the screen
	 * stops.
	 */
	protected void onStop() {
		super.onStop();
				AppController.mRequestQueue.cancelAll(this);


		
		}
	
}
