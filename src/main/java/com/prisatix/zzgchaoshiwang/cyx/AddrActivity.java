/*
 * Shows the signed-in member's delivery addresses in a pull-to-refresh list and lets a caller pick
 * one and get it back as an activity result. The list, adapter, dialog, context and handler are
 * static fields, so the static calls gainAddrList, reviseAddr and deleteAddr can be made without
 * an instance, but only after onCreate has set context and init has built addrList and
 * addrAdapter. Each call sends a Volley GET keyed by the stored memberId, and its callbacks post a
 * message code to handler. The handler closes the dialog, then appends data, shows a toast or
 * reloads. A full reload restarts at page 1 on every onStart, on pull-down, and after a default or
 * delete succeeds.
 */
package com.prisatix.zzgchaoshiwang.cyx;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.adapter.AddrAdapter;
import com.prisatix.eneity.AddrInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 收货地址列表
 *
 */
public class AddrActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * Set in onCreate to the newest instance; the static methods use it for dialogs, toasts and
	 * SharedPreferences, so calling them before any onCreate fails.
	 */
	public static AddrActivity context;
	// 主页面头部
	private RelativeLayout returnBtn;// 返回
	private LinearLayout addLin;// 添加

	static ProgressDialog progressDialog;
	/**
	 * aInfoList is the list the adapter shows. aInfoListOne holds the page just parsed, and
	 * message 1001 copies it into aInfoList.
	 */
	static ArrayList<AddrInfo> aInfoList = new ArrayList<AddrInfo>();
	static ArrayList<AddrInfo> aInfoListOne = new ArrayList<AddrInfo>();
	static PullToRefreshListView addrList;// 收货地址列表
	static AddrAdapter addrAdapter;// 收货地址适配器

	/**
	 * Reset to 1 before each full reload; gainAddrList empties both lists only when it equals 1.
	 */
	static int pagenow = 1;
	static int pagesize = 10;
	static int count;
	static int totalpage;
	static String userMsg;

	/**
	 * "1" means the screen was opened to pick an address, so a tap returns the item instead of
	 * doing nothing.
	 */
	String typeId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addr_list);
		context=this;
		typeId=getIntent().getStringExtra("typeId");
		init();
	}

	/**
	 * 初始化配置
	 */
	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		addLin = (LinearLayout) findViewById(R.id.addLin);
		addLin.setOnClickListener(this);

		addrList = (PullToRefreshListView) findViewById(R.id.addrList);
		// BOTH turns on pull-down and pull-up. Pull-down reloads from page 1, and pull-up only
		// ends the refresh indicator.
		addrList.setMode(PullToRefreshBase.Mode.BOTH);
		addrAdapter = new AddrAdapter(this, aInfoList);
		addrList.setAdapter(addrAdapter);
		addrList.setOnItemClickListener(this);
		addrList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						pagenow = 1;
						gainAddrList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						addrList.onRefreshComplete();
					}

				});
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any other typeId, including null when the extra is absent, makes a tap do nothing.
		if("1".equals(typeId)){
			Intent intent=new Intent();
			intent.putExtra("addrInfo",aInfoList.get(position));
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs when AddrEditActivity closes, so added or edited addresses show up
		// with no result passed back.
		pagenow = 1;
		gainAddrList();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.addLin:
			Intent addIntent = new Intent(this,AddrEditActivity.class);
			// whereId "0" makes the editor build a new address; deleteAddr reads the same
			// convention.
			addIntent.putExtra("whereId", "0");
			startActivity(addIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Network callbacks report here. 1001 appends the parsed list, 1002 shows a failure toast,
	 * 1003 reloads from the first page and 1004 shows userMsg. Any other code, such as 100 from
	 * deleteAddr, only dismisses the dialog.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is cancelled for every code, including ones the switch ignores, so no
			// call leaves it spinning.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				// Because page 1 cleared aInfoList before the request, a reply of 3 items leaves
				// exactly 3 rows, not old rows plus new.
				aInfoList.addAll(aInfoListOne);
				addrList.onRefreshComplete();
				addrAdapter.notifyDataSetChanged();
				break;
			case 1002:
				addrList.onRefreshComplete();
				Toast.makeText(context, "失  败", Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				addrList.onRefreshComplete();
				Toast.makeText(context, userMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				// Reached after a successful set-default, edit or delete, so the list reflects the
				// server's new state.
				pagenow=1;
				gainAddrList();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 获取收货地址列表
	 */
	public static void gainAddrList() {
		// Each call replaces progressDialog with a new dialog; the handler cancels only the latest
		// one.
		progressDialog = ProgressDialog.show(context, null, "加载中...");
		progressDialog.setCancelable(true);
		// The rows are cleared and the adapter told before the request goes out, so stale rows are
		// not on screen while the new page loads.
		if(pagenow==1){
			aInfoListOne.clear();
			aInfoList.clear();
			addrAdapter.notifyDataSetChanged();
		}
		// memberId is appended without URL encoding.
		String url = Constants.SERVERURL + "/Json/getAdress.aspx?"
				+ "customId="
				+ SharePreferenceUtil.getFromSP(context, "memberId");
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===收货地址列表", result + "");
						try {
							JSONObject json = new JSONObject(result);
							// A result of 0 means success and any other value sends 1002. Bad JSON
							// or a missing key throws, which sends 1004 with a network-error text.
							int res = json.getInt("result");
							if (res == 0) {
								String elements = json.getString("Data");
								// If Data is not a JSON array the cast throws, and the catch turns
								// it into message 1004.
								JsonArray elementsArray = (JsonArray) Constants.parser
										.parse(elements);
								// Replaces the list object instead of filling it, so the clear in
								// gainAddrList does not affect this result.
								aInfoListOne=Constants.gson.fromJson(elementsArray,
										new TypeToken<ArrayList<AddrInfo>>() {
										}.getType());
								handler.sendEmptyMessage(1001);
							} else {
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							// userMsg must be set before the message is sent, because case 1004
							// reads it when the message is handled.
							userMsg = "网络错误";
							handler.sendEmptyMessage(1004);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1004);
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}

	/**
	 * 设置为默认地址
	 */
	public static void reviseAddr(String addrId) {
		// Opens no progress dialog of its own; success sends 1003, which reloads the list from
		// page 1.
		String url = Constants.SERVERURL + "/Json/mrAdress.aspx?"
				+ "customId="
				+ SharePreferenceUtil.getFromSP(context, "memberId") + "&"
				+ "id=" + addrId;
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===设置默认地址", result + "");
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								handler.sendEmptyMessage(1003);
							} else {
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							userMsg = "网络错误";
							handler.sendEmptyMessage(1004);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1004);
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}

	/**
	 * 删除收货地址列表
	 */
	public static void deleteAddr(String addrId,final String whereId) {
		// whereId "0" reloads the list after success; any other value sends 100, which only closes
		// a dialog.
		String url = Constants.SERVERURL + "/Json/delAdress.aspx?"
				+ "customId="
				+ SharePreferenceUtil.getFromSP(context, "memberId") + "&"
				+ "id=" + addrId;
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===删除地址", result + "");
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								if("0".equals(whereId)){
									handler.sendEmptyMessage(1003);
								}else{
									handler.sendEmptyMessage(100);
								}
							} else {
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							userMsg = "网络错误";
							handler.sendEmptyMessage(1004);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1004);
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
