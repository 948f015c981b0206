/*
 * Loads the balance, today's earnings and this month's earnings for the shop saved in shared
 * preferences, and shows them. onCreate binds the views and then calls applyShop, which sends one
 * Volley GET. The response either fills price, dayMon and monMon and posts 1001, or sets userMsg
 * and posts 1002; handler then closes the progress dialog and updates the views. The buttons open
 * the withdraw screen with whereId "1", open SRecordActivity, or finish.
 */
package com.prisatix.zshd.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.prisatix.zzgchaoshiwang.cyx.R;
import com.prisatix.zzgchaoshiwang.cyx.WithdrawActivity;

import org.json.JSONObject;

public class SWalletActivity extends Activity implements View.OnClickListener{
	private RelativeLayout returnBtn;
	private Button recordBtn, withdrawBtn;
	private TextView priceTV,dayMonTV,monMonTV;
	Intent intent = null;
	ProgressDialog progressDialog;
	/**
	 * Written by the response listener and read by handler.
	 */
	String price,dayMon,monMon,userMsg;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sh_swallet);
		init();
		// Runs after init, so the views handler writes to are bound before any response arrives.
		applyShop();
	}
	
	public void init() {
		returnBtn=(RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		recordBtn=(Button) findViewById(R.id.recordBtn);
		withdrawBtn=(Button) findViewById(R.id.withdrawBtn);
		recordBtn.setOnClickListener(this);
		withdrawBtn.setOnClickListener(this);
		
		priceTV=(TextView) findViewById(R.id.priceTV);
		dayMonTV=(TextView) findViewById(R.id.dayMonTV);
		monMonTV=(TextView) findViewById(R.id.monMonTV);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.withdrawBtn:
			intent = new Intent(SWalletActivity.this, WithdrawActivity.class);
			intent.putExtra("whereId", "1");
			startActivity(intent);
			break;
		case R.id.returnBtn:
			finish();
			break;
		case R.id.recordBtn:
			intent = new Intent(SWalletActivity.this, SRecordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	//商家钱包
	public void applyShop(){
			// Cancelable so Back can close it; handler closes it only when a message arrives.
			progressDialog = ProgressDialog.show(this, null, "加载中...");
			progressDialog.setCancelable(true);
			String url = Constants.SERVERURL + "/Json/shopMoney.aspx?"
					+ "shopId=" + SharePreferenceUtil.getFromSP(SWalletActivity.this, "shopId");
	        StringRequest stringResult = new StringRequest(Request.Method.GET, url,
	                new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String result) {

	                        Log.e("httpResult===商户钱包", result + "");
	                        try {
	                            JSONObject json = new JSONObject(result);
	                            int res = json.getInt("result");
	                            // 0 means success, 1 failure and 2 system error; any other code
	                            // posts nothing, which leaves the dialog open.
	                            if (res == 0) {
	                            	price=json.getString("money");
	                            	dayMon=json.getString("dayMoney");
	                            	monMon=json.getString("monthMoney");
	                            	handler.sendEmptyMessage(1001);
	                            } else if (res == 1) {
	                            	userMsg = "失败";
	                            	handler.sendEmptyMessage(1002);
	                            }else if (res == 2) {
	                            	userMsg = "系统错误";
	                            	handler.sendEmptyMessage(1002);
	                            }

	                        } catch (Exception e) {
	                            // Parse errors are only printed and post no message.
	                            e.printStackTrace();
	                        }

	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                        // Network errors are only logged; the dialog is not closed.
	                        Log.e("错误", error.getMessage() + "");
	                    }
	                });
	        AppController.mRequestQueue.add(stringResult);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels pending requests on the shared queue whose tag equals this activity.
		AppController.mRequestQueue.cancelAll(SWalletActivity.this);
	}
	

	/**
	 * Created on the UI thread, so the view updates run there; the dialog is closed for every
	 * message.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				// The balance string is shown exactly as received, after a yuan sign.
				priceTV.setText("￥ "+price);
				
				dayMonTV.setText(Html.fromHtml("今日收益：<font color='#FF7272'>" + dayMon + "元</font>"));
				
				monMonTV.setText(Html.fromHtml("本月收益：<font color='#FF7272'>" + monMon + "元</font>"));
				break;
			case 1002:
				Toast.makeText(SWalletActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

}
