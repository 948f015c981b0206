/*
 * Shows the signed-in member's orders in a pull-to-refresh list filtered by a status tab, and
 * sends order actions (cancel, remind, confirm receipt) to the server. Each static request method
 * reads the member id from shared preferences and puts a GET on the shared Volley queue. Its
 * response posts a code to one static Handler, which appends rows or shows a toast. The list, page
 * counter, dialog and activity reference are static, so the request methods only work after
 * onCreate has set main and init has built the adapter and list view.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.adapter.OrderAdapter;
import com.prisatix.eneity.OrderInfo;
import com.prisatix.help.HandleEvent;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MyOrderActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private RelativeLayout returnBtn;
	private TextView allTV,oneTV,twoTV,threeTV,fourTV;
	/**
	 * Status filter sent as the zt query parameter; "0" to "4" match the five tabs. Any other
	 * value leaves every tab with its layout colour, because stateBtn has no default branch.
	 */
	static String whereId;
	/**
	 * Bound to oinfoList, so notifying it after oinfoList changes is enough to redraw the rows.
	 */
	static OrderAdapter orderAdapter;
	/**
	 * Rows accumulated over every loaded page; the adapter reads it and item clicks index into it
	 * by position.
	 */
	static ArrayList<OrderInfo>oinfoList = new ArrayList<OrderInfo>();
	/**
	 * Holds only the most recently parsed page; each successful response replaces it with a new
	 * list, which the handler then appends to oinfoList.
	 */
	static ArrayList<OrderInfo> oinfoListOne = new ArrayList<OrderInfo>();
	private static PullToRefreshListView orderList;
	static ProgressDialog progressDialog;
	/**
	 * Page requested next, starting at 1; a value of 1 also makes gainOrder clear the list before
	 * requesting.
	 */
	private static int pagenow = 1;
	/**
	 * Page count from the last successful response's sumPage; it stays 0 until one arrives.
	 */
	static int totalpage;
	/**
	 * Set in onCreate and used as the Context for dialogs, toasts and preference reads in the
	 * static methods.
	 */
	public static MyOrderActivity main;
	/**
	 * Toast text for handler codes 1002 and 1003, written just before the message is sent.
	 */
	static String userMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder);
		main = this;
		// Registration lets onUserEvent receive "mo_refresh" events until onDestroy unregisters.
		EventBus.getDefault().register(this);
		// Read before init because stateBtn, called inside init, colours the tabs from it.
		whereId = getIntent().getStringExtra("whereId");
		init();
		// The field is static, so it may still hold a later page from an earlier instance;
		// resetting makes the first load start at page 1.
		pagenow = 1;
		gainOrder();
	}

	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		allTV = (TextView)findViewById(R.id.allTV);
		oneTV = (TextView)findViewById(R.id.oneTV);
		twoTV = (TextView)findViewById(R.id.twoTV);
		threeTV = (TextView)findViewById(R.id.threeTV);
		fourTV = (TextView)findViewById(R.id.fourTV);
		allTV.setOnClickListener(this);
		oneTV.setOnClickListener(this);
		twoTV.setOnClickListener(this);
		threeTV.setOnClickListener(this);
		fourTV.setOnClickListener(this);
		stateBtn();
		orderList = (PullToRefreshListView)findViewById(R.id.orderList);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		orderList.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter gets the same list object the handler appends to, so notifyDataSetChanged
		// shows new rows without setting a new adapter.
		orderAdapter = new OrderAdapter(this,oinfoList);
		orderList.setAdapter(orderAdapter);
		orderList.setOnItemClickListener(this);
		orderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pagenow = 1;
				gainOrder();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// No request is made at or past the last page; only the spinner is closed. With
				// totalpage 3, pagenow 2 loads page 3 while pagenow 3 does nothing; with totalpage
				// still 0, pull-up never loads.
				if (pagenow >= totalpage) {
					orderList.onRefreshComplete();
				} else {
					pagenow++;
					gainOrder();
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
	
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(HandleEvent event) {
		if ("mo_refresh".equals(event.getMsg())) {
			pagenow = 1;
			gainOrder();
		}
    }
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(this,MyOrderInfoActivity.class);
		// Passes the order id of the row at position arg2 in oinfoList to MyOrderInfoActivity
		// under the key "orderId".
		intent.putExtra("orderId", oinfoList.get(arg2).getOrderId());
		startActivity(intent);
	}
	
	public void stateBtn(){
		// The tab whose index equals whereId gets titleColor and the other four get reviseMiddle.
		if("0".equals(whereId)){
			allTV.setTextColor(getResources().getColor(R.color.titleColor));
			oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			fourTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
		}
		else if("1".equals(whereId)){
			allTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			oneTV.setTextColor(getResources().getColor(R.color.titleColor));
			twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			fourTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
		}
		else if("2".equals(whereId)){
			allTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			twoTV.setTextColor(getResources().getColor(R.color.titleColor));
			threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			fourTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
		}
		else if("3".equals(whereId)){
			allTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			threeTV.setTextColor(getResources().getColor(R.color.titleColor));
			fourTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
		}
		else if("4".equals(whereId)){
			allTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			fourTV.setTextColor(getResources().getColor(R.color.titleColor));
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab case repeats stateBtn's colouring for its own index, then sets whereId, resets
		// to page 1 and reloads, so switching tabs always replaces the list.
		switch(v.getId()){
		case R.id.returnBtn:finish();break;
		case R.id.allTV:allTV.setTextColor(getResources().getColor(R.color.titleColor));oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
						twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
						fourTV.setTextColor(getResources().getColor(R.color.reviseMiddle));whereId="0";pagenow = 1;gainOrder();break;
		case R.id.oneTV:allTV.setTextColor(getResources().getColor(R.color.reviseMiddle));oneTV.setTextColor(getResources().getColor(R.color.titleColor));
						twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
						fourTV.setTextColor(getResources().getColor(R.color.reviseMiddle));whereId="1";pagenow = 1;gainOrder();break;
		case R.id.twoTV:allTV.setTextColor(getResources().getColor(R.color.reviseMiddle));oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
						twoTV.setTextColor(getResources().getColor(R.color.titleColor));threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
						fourTV.setTextColor(getResources().getColor(R.color.reviseMiddle));whereId="2";pagenow = 1;gainOrder();break;
		case R.id.threeTV:allTV.setTextColor(getResources().getColor(R.color.reviseMiddle));oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
						twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));threeTV.setTextColor(getResources().getColor(R.color.titleColor));
						fourTV.setTextColor(getResources().getColor(R.color.reviseMiddle));whereId="3";pagenow = 1;gainOrder();break;
		case R.id.fourTV:allTV.setTextColor(getResources().getColor(R.color.reviseMiddle));oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
						twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
						fourTV.setTextColor(getResources().getColor(R.color.titleColor));whereId="4";pagenow = 1;gainOrder();break;
		}
	}
	@SuppressLint("HandlerLeak")
	static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every code first closes the dialog opened by the request method that sent it.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				// Appends the page just parsed; for page 1, gainOrder already cleared both lists,
				// so this replaces the content.
				oinfoList.addAll(oinfoListOne);
				orderList.onRefreshComplete();
				orderAdapter.notifyDataSetChanged();
				break;
			case 1002:
				Toast.makeText(main, userMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				// Follows a successful cancel or receipt confirmation: the list reloads from page
				// 1 so the changed order shows its new state.
				pagenow = 1;
				gainOrder();
				Toast.makeText(main, userMsg, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	public static void gainOrder(){//获取我的订单
		// Opened for every request and closed only by the handler.
		progressDialog = ProgressDialog.show(main,null,"加载中...");
		progressDialog.setCancelable(true);
		// On page 1 both lists are emptied and the adapter notified before the request, so old
		// rows vanish while loading.
		if(pagenow==1){
			oinfoListOne.clear();
			oinfoList.clear();
			orderAdapter.notifyDataSetChanged();
		}
		// The query joins the stored memberId, the status filter and the page; with whereId "2"
		// and pagenow 3 it ends in zt=2&page=3.
		String url = Constants.SERVERURL+"/Json/getOrder.aspx?"+"customId="+SharePreferenceUtil.getFromSP(main, "memberId")+"&"+"zt="+whereId+"&"+"page="+pagenow;
		StringRequest stringResult = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Log.e("httpResult===我的订单", "" + result);
				JSONObject json;
				try {
					json = new JSONObject(result);
					int res = json.getInt("result");
					// A result of 0 means success.
					if (res == 0) {
						String  elements = json.getString("data");
						// The data string is parsed again into a JsonArray and mapped to OrderInfo
						// objects; if data is not an array the cast throws into the catch below,
						// which only prints the trace, so no message is sent.
						JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
						oinfoListOne = Constants.gson.fromJson(elementsArray, new TypeToken<ArrayList<OrderInfo>>() {}.getType());
						// Stored before 1001 is sent, so a pull-up after this page sees the new
						// count.
						totalpage = json.getInt("sumPage");
						handler.sendEmptyMessage(1001);
					} else {
						userMsg = "失  败";
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only logs; no handler message is sent, so the list and dialog are left as they
				// are.
				Log.e("错误", error.getMessage() + "");
			}
		});
		AppController.mRequestQueue.add(stringResult);
	}
	
	public static void deleteOrder(final String orderId){//取消订单
		progressDialog = ProgressDialog.show(main,null,"加载中...");
		progressDialog.setCancelable(true);
		// Same member id as gainOrder plus the order id. Success sends 1003, which reloads the
		// list, and failure sends 1002, which only shows a toast.
		String url = Constants.SERVERURL+"/Json/delOrder.aspx?"+"customId="+SharePreferenceUtil.getFromSP(main, "memberId")+"&"+"orderId="+orderId;
		StringRequest stringResult = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Log.e("httpResult===取消订单", "" + result);
				JSONObject json;
				try {
					json = new JSONObject(result);
					int res = json.getInt("result");
					if (res == 0) {
						userMsg = "已取消订单";
						handler.sendEmptyMessage(1003);
					} else {
						userMsg = "取消订单失败";
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("错误", error.getMessage() + "");
			}
		});
		AppController.mRequestQueue.add(stringResult);
	}
	
	public static void remindBusi(String orderId){//提醒商家发货
		progressDialog = ProgressDialog.show(main,null,"加载中...");
		progressDialog.setCancelable(true);
		String url = Constants.SERVERURL+"/Json/addOrderTx.aspx?"+"customId="+SharePreferenceUtil.getFromSP(main, "memberId")+"&"+"orderId="+orderId;
		StringRequest stringResult = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Log.e("httpResult===提醒发货", "" + result);
				JSONObject json;
				try {
					json = new JSONObject(result);
					int res = json.getInt("result");
					if (res == 0) {
						userMsg = "发送消息成功";
						// Both outcomes use 1002, so the list is not reloaded and only the toast
						// text differs.
						handler.sendEmptyMessage(1002);
					} else {
						userMsg = "发送消息失败";
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("错误", error.getMessage() + "");
			}
		});
		AppController.mRequestQueue.add(stringResult);
	}
	
	public static void surePro(String orderId){//确认收货
		progressDialog = ProgressDialog.show(main,null,"加载中...");
		progressDialog.setCancelable(true);
		// Calls editOrder.aspx with the member and order ids; success sends 1003 so the confirmed
		// order is shown again from page 1.
		String url = Constants.SERVERURL+"/Json/editOrder.aspx?"+"customId="+SharePreferenceUtil.getFromSP(main, "memberId")+"&"+"orderId="+orderId;
		StringRequest stringResult = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Log.e("httpResult===确认收货", "" + result);
				JSONObject json;
				try {
					json = new JSONObject(result);
					int res = json.getInt("result");
					if (res == 0) {
						userMsg = "已确认收货";
						handler.sendEmptyMessage(1003);
					} else {
						userMsg = "确认收货失败";
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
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
}
