/*
 * Shows one order's details to a shop user. onCreate reads the "orderId" extra and binds the
 * views, then gainOrderInfo fetches the order with Volley and sends message 1001 or 1002 to the
 * handler. The handler closes the progress dialog, then either fills the views through Assign or
 * shows userMsg as a toast. The print button passes the loaded OrderInfo to SPrintActivity. The
 * edit button opens a confirmation dialog whose confirm button calls editSOrder to mark the order
 * shipped; on success that posts a "refresh" HandleEvent on EventBus and finishes the screen. Each
 * callback sets userMsg before it sends 1002, because the handler reads that shared field.
 */
package com.prisatix.zshd.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prisatix.adapter.PubProAdapter;
import com.prisatix.eneity.OrderInfo;
import com.prisatix.eneity.OrderInfo.SpData;
import com.prisatix.help.HandleEvent;
import com.prisatix.help.MyListView;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SMyOrderInfoActivity extends Activity implements OnClickListener {

	
	/**
	 * Message 1001 means orderInfo has just been replaced by the parsed response. Message 1002
	 * means userMsg holds the text to show. Both first cancel the progress dialog, because each
	 * request opens one before it starts.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				Assign();
				break;
			case 1002:
				Toast.makeText(SMyOrderInfoActivity.this,userMsg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	
	private RelativeLayout returnBtn;
	private ScrollView scrollView;
	private Button printBtn;
	private Button editBtn;
	private RelativeLayout statuRel;
	
	private TextView nameTV;
	private TextView addrTV;
	private TextView orderNumTV;
	private TextView timeTV;
	private TextView allpriceTV;
	private MyListView proList;
	private TextView statuTV;
	private TextView dispriceTV;
	private TextView time1TV;
	private TextView contentTV;
	private TextView statu1TV;
	
	
	PubProAdapter ppAdapter;
	List<SpData> ooList = new ArrayList<SpData>();
	/**
	 * Starts as an empty OrderInfo, so the print button passes a non-null object even before the
	 * response arrives. A successful gainOrderInfo replaces it.
	 */
	OrderInfo orderInfo = new OrderInfo();
	
	/**
	 * Set once in onCreate and appended as it stands to both the detail URL and the ship URL.
	 */
	String orderId;
	ProgressDialog progressDialog;
	String userMsg;
	
	Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sh_myorder_info);
		
		orderId = getIntent().getStringExtra("orderId");
		init();
		
		gainOrderInfo();
	}

	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		statuRel = (RelativeLayout) findViewById(R.id.statuRel);
		
		printBtn = (Button) findViewById(R.id.printBtn);
		printBtn.setOnClickListener(this);
		
		editBtn = (Button) findViewById(R.id.editBtn);
		editBtn.setOnClickListener(this);
		
		nameTV = (TextView) findViewById(R.id.nameTV);
		addrTV = (TextView) findViewById(R.id.addrTV);
		orderNumTV = (TextView) findViewById(R.id.orderNumTV);
		timeTV = (TextView) findViewById(R.id.timeTV);
		allpriceTV = (TextView) findViewById(R.id.allpriceTV);
		statuTV = (TextView) findViewById(R.id.statuTV);
		dispriceTV = (TextView) findViewById(R.id.dispriceTV);
		time1TV = (TextView) findViewById(R.id.time1TV);
		contentTV = (TextView) findViewById(R.id.contentTV);
		statu1TV = (TextView) findViewById(R.id.statu1TV);
		proList = (MyListView) findViewById(R.id.proList);
	}

	/**
	 * Runs only from the 1001 branch of the handler, after the Gson result has replaced orderInfo.
	 * The status code picks the labels. Only "2" makes statuRel visible, which holds the edit
	 * button's path to editSOrder. For example, zt "2" shows "待发货" and reveals statuRel, while "5"
	 * shows "已完成" and hides it. Any other code leaves the status texts and statuRel as the layout
	 * set them.
	 */
	public void Assign() {
		nameTV.setText(orderInfo.getShName() + "      电话：" + orderInfo.getShPhone());
		addrTV.setText("收货地址：" + orderInfo.getShAdress());
		orderNumTV.setText(Html.fromHtml("订单编号：<font color='#47B236'>" + orderInfo.getOrderId()+ "</font>"));
		timeTV.setText(Html.fromHtml("下单时间：<font color='#47B236'>" + orderInfo.getPudate()+ "</font>"));
		
		// Builds a new adapter over the order's item list each time, so a repeated load does not
		// depend on the earlier list instance.
		ppAdapter = new PubProAdapter(SMyOrderInfoActivity.this, orderInfo.getSpData());
		proList.setAdapter(ppAdapter);
		ppAdapter.notifyDataSetChanged();
		scrollView.smoothScrollTo(0, 0);
		
		allpriceTV.setText(Html.fromHtml("支付总额：<font color='#FF7272'>￥ " + orderInfo.getMoney()+ "</font>"));
		if ("1".equals(orderInfo.getZt())) {
			statuTV.setText("待付款");
			statu1TV.setText(Html.fromHtml("订单状态：<big><font color='#47B236'>待付款</font></big>"));
			statuRel.setVisibility(View.GONE);
		}else if ("2".equals(orderInfo.getZt())) {
			statuTV.setText("待发货");
			statu1TV.setText(Html.fromHtml("订单状态：<big><font color='#47B236'>待发货</font></big>"));
			statuRel.setVisibility(View.VISIBLE);
		}else if ("3".equals(orderInfo.getZt())) {
			statuTV.setText("待收货");
			statu1TV.setText(Html.fromHtml("订单状态：<big><font color='#47B236'>待收货</font></big>"));
			statuRel.setVisibility(View.GONE);
		}else if ("4".equals(orderInfo.getZt())) {
			statuTV.setText("待评价");
			statu1TV.setText(Html.fromHtml("订单状态：<big><font color='#47B236'>待评价</font></big>"));
			statuRel.setVisibility(View.GONE);
		}else if ("5".equals(orderInfo.getZt())) {
			statuTV.setText("已完成");
			statu1TV.setText(Html.fromHtml("订单状态：<big><font color='#47B236'>已完成</font></big>"));
			statuRel.setVisibility(View.GONE);
		}
		dispriceTV.setText(Html.fromHtml("优惠金额：<font color='#FF7272'>￥ " + orderInfo.getYhMoney()+ "</font>"));
		time1TV.setText(orderInfo.getSongDate());
		contentTV.setText(orderInfo.getLiuyan());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.printBtn:
			Intent intent = new Intent(this, SPrintActivity.class);
			// The OrderInfo object travels as an intent extra, so it must be Serializable or
			// Parcelable for this putExtra overload to apply.
			intent.putExtra("orderInfo", orderInfo);
			startActivity(intent);
			break;
		case R.id.editBtn:
			ifSureDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a dialog that only the two buttons can close, because touching outside does nothing.
	 * Its width is 90% of the display width; on a 1080-pixel-wide screen that gives (int)(0.9 *
	 * 1080) = 972.
	 */
	public void ifSureDialog() {
        dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.sh_dialog_sure);
        dialog.setCanceledOnTouchOutside(false);
        
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager wm = getWindowManager();
        lp.width = (int) (0.9 * (wm.getDefaultDisplay().getWidth())); // 设置宽度
        
        Button cancleBtn = (Button) dialog.findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
        Button sureBtn = (Button) dialog.findViewById(R.id.sureBtn);
        sureBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Starts the ship request before the dialog is dismissed. The request's own
				// progress dialog then covers the screen while it runs.
				editSOrder();
				dialog.dismiss();
			}
		});
        
        dialog.show();
	}

	/**获取订单详情*/
	public void gainOrderInfo() {
		// Cancelable with back, but that only hides the dialog. The request keeps running, and its
		// reply still reaches the handler.
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);
		
		String url = Constants.SERVERURL + "/Json/orderMx.aspx?"+"orderId="+orderId;
		StringRequest stringResult = new StringRequest(Method.GET, url, new Listener<String>() {
			@Override
			public void onResponse(String result) {
				Log.e("httpResult===订单基本信息", ""+result);
				try {
					JSONObject json = new JSONObject(result);
					int res = json.getInt("result");
					if(res==0){
						// A result of 0 makes Gson map the whole response body, not just a nested
						// field, onto OrderInfo.
						orderInfo = Constants.gson.fromJson(result, OrderInfo.class);
						handler.sendEmptyMessage(1001);
					}else{
						userMsg="无相关信息";
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e) {
					e.printStackTrace();
					userMsg="网络错误";
					handler.sendEmptyMessage(1002);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("错误", error.getMessage() + "");
				userMsg="网络错误";
				handler.sendEmptyMessage(1002);
			}
		});
		AppController.mRequestQueue.add(stringResult);
	}
	
	/**商户订单发货*/
	public void editSOrder() {
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);
		
		// Takes shopId from shared preferences, so this only works after that value has been
		// stored.
		String url = Constants.SERVERURL + "/Json/editFh.aspx?"+"shopId="
					+ SharePreferenceUtil.getFromSP(this, "shopId") + "&"+"orderId="+orderId;
		StringRequest stringResult = new StringRequest(Method.GET, url, new Listener<String>() {
			@Override
			public void onResponse(String result) {
				Log.e("httpResult===商户订单发货", ""+result);
				
				try {
					JSONObject json = new JSONObject(result);
					int res = json.getInt("result");
					if(res==0){
						// Subscribers to HandleEvent receive "refresh" so they can reload. This
						// screen closes right after.
						EventBus.getDefault().post(new HandleEvent("refresh"));//传送事件
						finish();
						// The toast is still shown after finish() because the handler runs on the
						// main looper, independent of the activity's visible state.
						userMsg="发货成功";
						handler.sendEmptyMessage(1002);
					}else{
						userMsg="失  败";
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e) {
					e.printStackTrace();
					userMsg="网络错误";
					handler.sendEmptyMessage(1002);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("错误", error.getMessage() + "");
				userMsg="网络错误";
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
}
