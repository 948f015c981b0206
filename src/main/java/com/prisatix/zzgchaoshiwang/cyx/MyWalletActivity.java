/*
 * Shows the member's wallet balance and links to the recharge and withdraw screens. onCreate binds
 * the views, then gainWallet requests the balance for the member id stored in shared preferences.
 * Its listeners store the "money" string in price and post 1001, or post 1002 for a nonzero result
 * and 1003 for an error, and the handler updates the screen. Requests are tagged with the activity
 * so that onDestroy cancels any that are still pending.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import org.json.JSONObject;

public class MyWalletActivity extends Activity implements View.OnClickListener {

	private RelativeLayout returnBtn;// 返回上一页
	private Button rechargeBtn, withdrawBtn; // 充值、提现
	private TextView priceTV;

	ProgressDialog progressDialog;
	/**
	 * Balance text exactly as the server sent it; the response listener writes it just before 1001
	 * is posted.
	 */
	String price;

	Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_wallet);
		init();
		gainWallet();
	}

	/**
	 * The dialog is closed before any branch. 1001 shows the balance, 1002 shows a fixed
	 * failure toast, and 1003 the network error.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				// The value gets no number formatting: a "money" value of "25.5" shows as "¥
				// 25.5".
				priceTV.setText("¥ " + price);
				break;
			case 1002:
				Toast.makeText(MyWalletActivity.this, "失  败",
						Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				Toast.makeText(MyWalletActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);

		priceTV = (TextView) findViewById(R.id.priceTV);
		rechargeBtn = (Button) findViewById(R.id.rechargeBtn);
		withdrawBtn = (Button) findViewById(R.id.withdrawBtn);
		rechargeBtn.setOnClickListener(this);
		withdrawBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.rechargeBtn:
			intent = new Intent(MyWalletActivity.this, RechargeActivity.class);
			startActivity(intent);
			break;
		case R.id.withdrawBtn:
			intent = new Intent(MyWalletActivity.this, WithdrawActivity.class);
			// Passes whereId as the String "0", not an int, so the receiver has to read it with
			// getStringExtra.
			intent.putExtra("whereId", "0");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 获取我的钱包余额
	 */
	public void gainWallet() {
		progressDialog = ProgressDialog.show(MyWalletActivity.this, null,
				"加载中...");
		// Cancelable, so the back key dismisses the spinner, but the request itself keeps running.
		progressDialog.setCancelable(true);

		String url = Constants.SERVERURL + "/Json/myMoney.aspx?"
				+ "customId="
				+ SharePreferenceUtil.getFromSP(MyWalletActivity.this, "memberId");
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===我的钱包", "" + result);
						try {
							// A reply that is not JSON, or that lacks "result" or "money", throws
							// and ends in 1003, the same toast as a network failure. A nonzero
							// result gives 1002 instead.
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								price = json.getString("money");
								handler.sendEmptyMessage(1001);
							} else {
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							handler.sendEmptyMessage(1003);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						handler.sendEmptyMessage(1003);
					}
				});
		// The activity tag ties this request to cancelAll(this) in onDestroy, so a reply never
		// reaches a destroyed screen.
		stringResult.setTag(this);
		AppController.mRequestQueue.add(stringResult);
	}

	/**
	 * 当Activity执行onDestroy函数时，即撤销未完成的请求
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppController.mRequestQueue.cancelAll(this);

	}

}
