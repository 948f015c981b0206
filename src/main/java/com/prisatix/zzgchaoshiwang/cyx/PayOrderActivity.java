/*
 * Pays an existing order, received as the "orderInfo" extra, by wallet, Alipay or WeChat. onClick
 * records the chosen method in payType and swaps the check icons; payBtn refuses to continue while
 * payType is still "0". Otherwise payMoneyType routes to payWallet or payWXOrZFB. The wallet path
 * reports its outcome through userMsg and a toast from handler. The other path fetches a charge
 * string from the server, keeps it in Charge and has handler pass it to Pingpp.createPayment,
 * whose result returns through onActivityResult.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pingplusplus.android.Pingpp;
import com.prisatix.eneity.OrderInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import org.json.JSONObject;

/**
 * 功能：支付订单页面
 */
public class PayOrderActivity extends Activity implements View.OnClickListener {

	private RelativeLayout returnBtn;
	private RelativeLayout qbRel;// 钱包
	private RelativeLayout zfbRel;// 支付宝
	private RelativeLayout wxRel;// 微信
	private Button payBtn;// 点击支付
	private ImageView qbImg;// 钱包选择图标
	private ImageView zfbImg;// 支付宝选择图标
	private ImageView wxImg;// 微信选择图标

	ProgressDialog progressDialog;// 进度条
	/**
	 * Payment method code set in onClick and read by payMoneyType: "0" none chosen, "1" wallet,
	 * "2" Alipay, "3" WeChat.
	 */
	String payType = "0";// 选择支付方式
	/**
	 * Created only after a successful wallet payment, to play the success sound.
	 */
	MediaPlayer mediaPlayer;
	String userMsg; // 成功或失败返回的消息
	/**
	 * Replaced in onCreate by the caller's extra; its money and order id feed both payment URLs.
	 */
	OrderInfo orderInfo = new OrderInfo();// 接口orderInfo对象
	/**
	 * Raw server response from payWXOrZFB, read by handler when it receives 1005.
	 */
	String Charge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payorder);
		orderInfo = (OrderInfo) this.getIntent().getSerializableExtra(
				"orderInfo");
		init();
	}

	/********************** 初始化 ***************************/
	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		qbRel = (RelativeLayout) findViewById(R.id.qbRel);
		zfbRel = (RelativeLayout) findViewById(R.id.zfbRel);
		wxRel = (RelativeLayout) findViewById(R.id.wxRel);
		returnBtn.setOnClickListener(this);
		qbRel.setOnClickListener(this);
		zfbRel.setOnClickListener(this);
		wxRel.setOnClickListener(this);
		payBtn = (Button) findViewById(R.id.payBtn);
		payBtn.setOnClickListener(this);
		qbImg = (ImageView) findViewById(R.id.qbImg);
		zfbImg = (ImageView) findViewById(R.id.zfbImg);
		wxImg = (ImageView) findViewById(R.id.wxImg);
	}

	/**
	 * Closes the progress dialog on every message, then 1002 toasts userMsg and 1005 launches the
	 * Pingpp payment with Charge.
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
			case 1002:// 钱包支付结果
				Toast.makeText(PayOrderActivity.this, userMsg, Toast.LENGTH_SHORT)
				.show();
				break;
			case 1005:// 支付宝或微信回调
				// The whole response body is passed as the charge; the payment outcome arrives
				// later in onActivityResult.
				Pingpp.createPayment(PayOrderActivity.this, Charge);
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
		// Each payment row sets payType and checks only its own icon, so exactly one icon is
		// marked after any tap.
		case R.id.qbRel:
			payType = "1";
			qbImg.setBackgroundResource(R.drawable.c_check_y);
			zfbImg.setBackgroundResource(R.drawable.c_check_w);
			wxImg.setBackgroundResource(R.drawable.c_check_w);
			break;
		case R.id.zfbRel:
			payType = "2";
			qbImg.setBackgroundResource(R.drawable.c_check_w);
			zfbImg.setBackgroundResource(R.drawable.c_check_y);
			wxImg.setBackgroundResource(R.drawable.c_check_w);
			break;
		case R.id.wxRel:
			payType = "3";
			qbImg.setBackgroundResource(R.drawable.c_check_w);
			zfbImg.setBackgroundResource(R.drawable.c_check_w);
			wxImg.setBackgroundResource(R.drawable.c_check_y);
			break;
		case R.id.payBtn:// 点击支付
			// payType stays "0" until a payment row is tapped, so no request is sent without a
			// chosen method.
			if("0".equals(payType)){
				Toast.makeText(PayOrderActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
			} else {
				payMoneyType();
			}
			break;
		}
	}

	/********************** 钱包支付或支付宝支付或微信支付 ***************************/
	public void payMoneyType(){
		// Any value besides "1", "2" or "3" does nothing; onClick never calls this with "0".
		if("1".equals(payType)){// 钱包支付
			payWallet();
		} else if("2".equals(payType)){// 支付宝
			payWXOrZFB("alipay");
		} else if("3".equals(payType)){// 微信
			payWXOrZFB("wx");
		}
	}
	
	/**************************** Volley请求 **************************/
	/********************** 钱包支付 ***************************/

	public void payWallet() {
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);

		// The wallet request sends the money string unchanged as sumMoney, in the same units
		// OrderInfo holds it.
		final String url = Constants.SERVERURL
				+ "/Json/qbZf.aspx?" + "customId="
				+ SharePreferenceUtil.getFromSP(this, "memberId")+"&"
						+ "sumMoney=" + orderInfo.getMoney() + "&"
						+ "orderIdList=" + orderInfo.getOrderId();

		StringRequest stringResult = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					public void onResponse(String result) {
						Log.e("httpResult===钱包支付", "" + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							int res = jsonObject.getInt("result");
							// Both branches finish the activity, and the result toast is still
							// posted afterwards through handler.
							if (res == 0) {
								finish();
								// The success sound starts after finish has been requested.
								mediaPlayer = MediaPlayer.create(
										PayOrderActivity.this, R.raw.music);
								mediaPlayer.start();
								// The player is released once the sound has played.
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									public void onCompletion(MediaPlayer mp) {
										mp.release();
									}
								});
								userMsg = "支付完成";
								handler.sendEmptyMessage(1002);
							} else {
								finish();
								userMsg = "钱包支付失败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
					}
				});
		// 把stringResult加入请求队列
		AppController.mRequestQueue.add(stringResult);
	}
	
	/********************** 微信或支付宝支付 ***************************/

	public void payWXOrZFB(String type) {
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);

		// The money must be a decimal string; a non-numeric value throws NumberFormatException
		// here.
		double one = Double.valueOf(orderInfo.getMoney());// 先转成double类型
		// Converts yuan to fen with rounding: 0.29 * 100 is 28.999999999999996 in double, so a
		// plain cast would give 28, while Math.round gives 29.
		int twoMoney = (int) Math.round(one * 100);// 元转为分
		
		// channel is the type chosen by payMoneyType, either "alipay" or "wx".
		final String url = Constants.SERVERURL
				+ "/Json/zf.aspx?" + "customId="
				+ SharePreferenceUtil.getFromSP(this, "memberId")+"&"
						+ "amount=" + twoMoney + "&"
						+ "channel=" + type+"&"
								+ "orderIdList=" + orderInfo.getOrderId();

		StringRequest stringResult = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					public void onResponse(String result) {
						Log.e("httpResult===微信或支付宝支付", "" + result);
						try {
							// The body is stored as-is, with no check of a result field as
							// payWallet does.
							Charge = result;
							handler.sendEmptyMessage(1005);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// Errors are only logged, so handler gets no message and the dialog stays
					// until the user dismisses it.
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
					}
				});
		// 把stringResult加入请求队列
		AppController.mRequestQueue.add(stringResult);
	}

	@Override
	public void onStop() {
		super.onStop();
		AppController.mRequestQueue.cancelAll(this);
	}
	
	/***************************支付宝或微信支付***********************************/
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);  
	    //支付页面返回处理  
	    if (resultCode == Activity.RESULT_OK && requestCode == Pingpp.REQUEST_CODE_PAYMENT) {  
	        // Any pay_result value not listed below falls through every branch, and no toast is
	        // shown.
	        String result = data.getExtras().getString("pay_result");  
	        /* 处理返回值 
	         * "success" - 支付成功 
	         * "fail"    - 支付失败 
	         * "cancel"  - 取消支付 
	         * "invalid" - 支付插件未安装 
	         */  
	        if ("success".equals(result)) {  
	        	// A new local player, separate from the field, plays the success sound before the
	        	// activity finishes.
	        	MediaPlayer mediaPlayer = MediaPlayer.create(PayOrderActivity.this, R.raw.music);
				mediaPlayer.start();
	            finish();
	        }else if ("fail".equals(result)) { 
	            Toast.makeText(PayOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
	        }  
	        else if ("cancel".equals(result)) {  
	            Toast.makeText(PayOrderActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
	        }  
	        else if ("invalid".equals(result)) {  
	            Toast.makeText(PayOrderActivity.this, "支付插件未安装", Toast.LENGTH_SHORT).show();
	        }  
	    }  
	}  

}
