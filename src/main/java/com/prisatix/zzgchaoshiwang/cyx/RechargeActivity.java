/*
 * Lets the user enter an amount, pick Alipay or WeChat in a dialog, and pay it through Ping++. The
 * recharge button checks the field and opens the payment dialog. Picking a channel calls
 * rechargeWXOrZFB, which sends the amount in cents to the server and stores the reply in Charge.
 * The Volley callback posts a message to handler, which cancels the progress dialog and then
 * either shows an error toast or starts Pingpp.createPayment with that reply. The payment outcome
 * comes back through onActivityResult, which closes the screen on success and shows a toast
 * otherwise.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pingplusplus.android.Pingpp;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

/***
 * 充值Activity
 * 
 */
public class RechargeActivity extends Activity implements View.OnClickListener {

	private RelativeLayout returnBtn;
	private Button rechargeBtn;
	private EditText priceET;
	/**
	 * price holds the trimmed text from priceET; it is set only when the recharge button is
	 * pressed and is read later by rechargeWXOrZFB.
	 */
	String price, payType = "0";
	/**
	 * Raw server response from the recharge request, passed unchanged to Pingpp.createPayment when
	 * message 1005 arrives.
	 */
	String Charge;
	Dialog dialog;
	private RelativeLayout zfbRel, wxRel, qbRel;
	private ImageView zfbImg, wxImg, qbImg;
	String userMsg;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		init();
	}

	/**
	 * 初始化控件
	 */
	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		rechargeBtn = (Button) findViewById(R.id.rechargeBtn);
		rechargeBtn.setOnClickListener(this);
		priceET = (EditText) findViewById(R.id.priceET);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			// 返回
			finish();
			break;
		case R.id.rechargeBtn:
			// 充值
			price = priceET.getText().toString().trim();
			// Only empty input and a lone "." are rejected here; anything else opens the dialog
			// and is parsed with Double.valueOf once a channel is picked.
			if (price != null && !"".equals(price) && !".".equals(price)) {
				showDialog();
			} else {
				Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
			}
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
			case 1002:
				Toast.makeText(RechargeActivity.this, userMsg,
						Toast.LENGTH_SHORT).show();
				break;
			case 1005:
				Pingpp.createPayment(RechargeActivity.this, Charge);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 设置支付方式
	 */
	public void showDialog() {
		dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_pay);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		lp.width = (int) (d.getWidth() * 0.9);
		ImageView finishImg = (ImageView) dialog.findViewById(R.id.finishImg);
		finishImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// 支付宝支付
		zfbRel = (RelativeLayout) dialog.findViewById(R.id.zfbRel);
		zfbRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				payType = "2";
				dialog.dismiss();
				// The strings "alipay" and "wx" are sent as the channel parameter. The dialog is
				// dismissed first so that only the progress dialog stays on screen.
				rechargeWXOrZFB("alipay");
			}
		});
		// 微信支付
		wxRel = (RelativeLayout) dialog.findViewById(R.id.wxRel);
		wxRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				payType = "3";
				dialog.dismiss();
				rechargeWXOrZFB("wx");
			}
		});
		dialog.show();
	}

	/**
	 * 微信或支付宝充值
	 */
	public void rechargeWXOrZFB(String type) {
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);
		double one=Double.valueOf(price);
		// 元转换为分
		int twoMoney=(int)Math.round(one*100);
		// The member id saved in shared preferences identifies the account being credited.
		String url = Constants.SERVERURL + "/Json/cz.aspx?" + "customId="
				+ SharePreferenceUtil.getFromSP(this, "memberId") + "&"
				+ "amount=" +twoMoney+ "&" + "channel=" + type;
		StringRequest stringResult = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===微信或支付宝充值", "" + result);
						try {
							Charge = result;
							handler.sendEmptyMessage(1005);
						} catch (Exception e) {
							e.printStackTrace();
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

		AppController.mRequestQueue.add(stringResult);
	}

	@Override
	public void onStop() {
		super.onStop();
		AppController.mRequestQueue.cancelAll(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 支付页面返回处理
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				/* 处理返回值
				 * "success" - 支付成功
				 * "fail"    - 支付失败
				 * "cancel"  - 取消支付
				 * "invalid" - 支付插件未安装
				 */
				if ("success".equals(result)) {
					// Success closes the screen, while the other outcomes leave it open so the
					// user can try again.
					finish();
				} else if ("fail".equals(result)) {
					Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
				} else if ("cancel".equals(result)) {
					Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
				} else if ("invalid".equals(result)) {
					Toast.makeText(this, "支付插件未安装", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
