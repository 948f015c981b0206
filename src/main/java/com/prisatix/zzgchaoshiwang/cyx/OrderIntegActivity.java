/*
 * Shows a points-redeem order for one goods item and submits it. onCreate reads goodId from the
 * Intent and wires the views in init. gainInteOrder then fetches the order data with Volley; its
 * listener stores the data in intesureInfo and posts 1001 to handler, which calls Assign to fill
 * the views. addrId starts as the shipping id from that data and is replaced when AddrActivity
 * returns a chosen address. submitInteOrder sends addrId, the member id and goodId, and handler
 * shows each outcome as a toast built from userMsg.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.AddrInfo;
import com.prisatix.eneity.InteSureInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import org.json.JSONObject;

/**
 * 功能：积分商城订单页面
 */
public class OrderIntegActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code for the address picker started in onClick; onActivityResult only accepts a
	 * result that carries this code.
	 */
	public static final int ADDR = 0;

	private RelativeLayout returnBtn;
	private LinearLayout addrLin;
	private Button sureBtn;
	private TextView nameTV;
	private TextView addrTV;
	private TextView proTV;
	private TextView priceTV;
	private ImageView imgView;

	/**
	 * Replaced as a whole by the parsed fetch response; until that arrives it is an empty
	 * instance, so Assign must not run earlier.
	 */
	InteSureInfo intesureInfo = new InteSureInfo();
	BitmapUtils bitmapUtils;// 图片加载工具
	ProgressDialog progressDialog;// 进度条
	Intent intent = null;
	String userMsg;// 成功或失败返回的消息
	/**
	 * Goods id from the launching Intent extra "goodId"; both the fetch URL and the submit URL use
	 * it.
	 */
	String goodId;
	/**
	 * Shipping address id sent on submit. Assign sets it from the fetched data and
	 * onActivityResult overwrites it, so it is null if submit runs before either.
	 */
	String addrId;
	AddrInfo addrInfo = new AddrInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_integ);
		bitmapUtils = new BitmapUtils(this);
		goodId = getIntent().getStringExtra("goodId");
		init();
		gainInteOrder();// 请求积分订单信息
	}

	/********************** 初始化 ***************************/
	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		addrLin = (LinearLayout) findViewById(R.id.addrLin);
		addrLin.setOnClickListener(this);
		sureBtn = (Button) findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(this);
		nameTV = (TextView) findViewById(R.id.nameTV);
		addrTV = (TextView) findViewById(R.id.addrTV);
		proTV = (TextView) findViewById(R.id.proTV);
		priceTV = (TextView) findViewById(R.id.priceTV);
		imgView = (ImageView) findViewById(R.id.imgView);
	}

	/********************** 为控件赋值 ***************************/
	public void Assign() {
		// Taking the server's default address here means a submit without picking an address still
		// sends one.
		addrId = intesureInfo.getShId();
		bitmapUtils.display(imgView, intesureInfo.getImg());
		nameTV.setText(intesureInfo.getShName() + "      电话："
				+ intesureInfo.getShPhone());
		addrTV.setText("收货地址：" + intesureInfo.getShAdress());
		proTV.setText(intesureInfo.getTitle());
		priceTV.setText(intesureInfo.getJf());
	}

	/**
	 * Receives the codes posted by the request listeners: 1001 fills the views and 1002 toasts
	 * userMsg. The dialog is cancelled first, so any message closes it.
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
			case 1001:// 获取成功
				Assign();
				break;
			case 1002:// 显示返回的消息
				Toast.makeText(OrderIntegActivity.this, userMsg, Toast.LENGTH_SHORT)
				.show();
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
		case R.id.addrLin:
			// The picked address comes back in onActivityResult under request code ADDR.
			intent = new Intent(OrderIntegActivity.this, AddrActivity.class);// 地址列表
			intent.putExtra("typeId", "1");
			startActivityForResult(intent, ADDR);
			break;
		case R.id.sureBtn:
			submitInteOrder();
			break;
		}
	}

	/**************************** Volley请求 **************************/
	/********************** 获取积分订单页面数据 ***************************/

	public void gainInteOrder() {
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		// A cancelable dialog lets the user dismiss it with back while waiting; the request itself
		// keeps running.
		progressDialog.setCancelable(true);

		// Member id is read from shared preferences under "memberId" and joined with goodId, e.g.
		// customId=42&goodsId=7.
		final String url = Constants.SERVERURL
				+ "/Json/jfOrder.aspx?" + "customId="
				+ SharePreferenceUtil.getFromSP(this, "memberId")+"&"+"goodsId="+goodId;

		StringRequest stringResult = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					public void onResponse(String result) {
						Log.e("httpResult===积分订单信息", "" + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							int res = jsonObject.getInt("result");
							// A result of 0 means success, and Gson then maps the whole body onto
							// InteSureInfo; any other value only shows the generic failure toast.
							if (res == 0) {
								intesureInfo = Constants.gson.fromJson(result,
										InteSureInfo.class);// 解析返回的json数据
								handler.sendEmptyMessage(1001);
							} else {
								userMsg = "失  败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// Network errors are only logged, so the dialog is not closed automatically.
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}
	
	/********************** 提交积分订单 ***************************/

	public void submitInteOrder() {
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);

		// shId carries addrId, which is either the fetched default address or the one picked in
		// AddrActivity.
		final String url = Constants.SERVERURL
				+ "/Json/addJfOrder.aspx?" 
				+ "shId=" + addrId + "&"
				+ "customId="
				+ SharePreferenceUtil.getFromSP(this, "memberId")+"&"
						+ "goodsId=" + goodId;

		StringRequest stringResult = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					public void onResponse(String result) {
						Log.e("httpResult===提交积分订单", "" + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							int res = jsonObject.getInt("result");
							if (res == 0) {
								finish();
								userMsg = "兑换成功";
								handler.sendEmptyMessage(1002);
							} else if(res == 11) {
								userMsg = "收货地址ID为空";
								handler.sendEmptyMessage(1002);
							} else if(res == 14) {
								userMsg = "商品已经下架";
								handler.sendEmptyMessage(1002);
							} else if(res == 15) {
								userMsg = "商品库存不足";
								handler.sendEmptyMessage(1002);
							} else if(res == 16) {
								userMsg = "账户积分余额不足";
								handler.sendEmptyMessage(1002);
							} else {
								userMsg = "失  败";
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
		AppController.mRequestQueue.add(stringResult);
	}

	@Override
	public void onStop() {
		super.onStop();
		// cancelAll(this) cancels queued requests whose tag is this activity.
		AppController.mRequestQueue.cancelAll(this);
	}
	
	/*********************** Intent回调函数 ***************************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks matter: a back press from the picker gives a non-OK result with no data,
		// which getSerializableExtra would fail on.
		if(resultCode == RESULT_OK && requestCode == ADDR){
			addrInfo = (AddrInfo) data.getSerializableExtra("addrInfo");
			nameTV.setText(addrInfo.getName()+"      电话："+addrInfo.getPhone());
			addrTV.setText("收货地址："+addrInfo.getAdress());
			// Updating addrId makes the next submit use the picked address instead of the fetched
			// default.
			addrId = addrInfo.getId();
		}
	}
}
