/*
 * Shows a shop's orders in a pull-to-refresh list, filtered by a status tab and optionally by an
 * order number, and loads them page by page from the server with Volley. All shared state lives in
 * static fields: the page counters, the status code, the search text and both order lists. This
 * lets the static fetch and ship methods and the static Handler reach it, but main must point at
 * the live activity first. Each request callback reports through a message code: 1001 appends the
 * fetched page, 1002 shows userMsg, and 1003 reloads after shipping. ifSureDialog asks for
 * confirmation before editSOrder ships an order. An EventBus "refresh" event reloads page 1.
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
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.adapter.SHOrderAdapter;
import com.prisatix.eneity.SHOrderInfo;
import com.prisatix.help.HandleEvent;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 商家订单
 * 
 * */
public class SMyOrderActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Set in onCreate; the static methods use it as the context for dialogs, toasts and the shopId
	 * preference lookup.
	 */
	public static SMyOrderActivity main = null;
	private TextView oneTV, twoTV, threeTV, fourTV, fiveTV;
	private Button searchBtn;
	private EditText searchET;
	private static PullToRefreshListView shorderList;
	static SHOrderAdapter shOrderAdapter;
	static Dialog dialog;

	static ProgressDialog progressDialog;

	private RelativeLayout returnBtn, searchRel;
	static String userMsg;
	/**
	 * Backing list of the adapter; it accumulates every page fetched since the last reload.
	 */
	static ArrayList<SHOrderInfo> oinfoList = new ArrayList<SHOrderInfo>();
	/**
	 * Holds only the most recently fetched page; each successful response replaces it, and the
	 * handler then appends it to oinfoList.
	 */
	static ArrayList<SHOrderInfo> oinfoListOne = new ArrayList<SHOrderInfo>();
	/**
	 * pagenow is 1-based; totalpage comes from the response's sumPage and stays 0 until the first
	 * successful load.
	 */
	static int pagenow = 1, totalpage;
	/**
	 * Sent as the zt parameter. The tabs map one→2, two→1, three→4, four→5 and five→0.
	 */
	static int statusType = 2;
	static String searchContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sh_myorder);
		main = this;
		// Static fields outlive earlier instances, so they are reset here; otherwise a previous
		// tab, page or search would leak into the first request.
		pagenow = 1; statusType = 2; searchContent = "";
		EventBus.getDefault().register(this);
		// Must run before gainShopOrder, which notifies shOrderAdapter and whose handler later
		// touches shorderList.
		init();
		gainShopOrder();
	}

	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		searchRel = (RelativeLayout) findViewById(R.id.searchRel);
		oneTV = (TextView) findViewById(R.id.oneTV);
		twoTV = (TextView) findViewById(R.id.twoTV);
		threeTV = (TextView) findViewById(R.id.threeTV);
		fourTV = (TextView) findViewById(R.id.fourTV);
		fiveTV = (TextView) findViewById(R.id.fiveTV);
		oneTV.setOnClickListener(this);
		twoTV.setOnClickListener(this);
		threeTV.setOnClickListener(this);
		fourTV.setOnClickListener(this);
		fiveTV.setOnClickListener(this);
		searchET = (EditText) findViewById(R.id.searchET);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		shorderList = (PullToRefreshListView) findViewById(R.id.shorderList);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		shorderList.setMode(PullToRefreshBase.Mode.BOTH);
		shOrderAdapter = new SHOrderAdapter(this, oinfoList);
		shorderList.setAdapter(shOrderAdapter);
		shorderList.setOnItemClickListener(this);
		shorderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting to page 1 makes gainShopOrder clear both lists before the new data
				// arrives.
				pagenow = 1;
				gainShopOrder();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 更多
				if (pagenow >= totalpage) {
					// No request is made when the last page is already shown (e.g. pagenow 3,
					// totalpage 3); this only closes the pull-up spinner.
					shorderList.onRefreshComplete();
				} else {
					// Incremented before fetching; the failure paths in gainShopOrder decrement it
					// back, so a retry asks for the same page.
					pagenow++;
					gainShopOrder();
				}
			}
		});
	}

	protected void onDestroy() {
		super.onDestroy();
		// Balances the register call in onCreate, so events are no longer delivered to this
		// destroyed instance.
		EventBus.getDefault().unregister(this);
	};

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserEvent(HandleEvent event) {
		// Only the "refresh" message reloads; any other event is ignored. ThreadMode.MAIN delivers
		// it on the UI thread.
		if ("refresh".equals(event.getMsg())) {
			pagenow = 1;
			gainShopOrder();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, SMyOrderInfoActivity.class);
		// Passes the tapped order's id as the "orderId" extra to the detail screen.
		intent.putExtra("orderId", oinfoList.get(position).getOrderId());
		startActivity(intent);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchBtn:
			// Trimmed before the empty check, so whitespace-only input shows the toast and sends
			// no request.
			searchContent = searchET.getText().toString().trim();
			if (searchContent == null || "".equals(searchContent)) {
				Toast.makeText(this, "请输入订单号", Toast.LENGTH_SHORT).show();
			} else {
				pagenow = 1;
				gainShopOrder();
			}
			break;
		case R.id.oneTV:
			// Each tab highlights itself, greys the other four, sets its status code, clears the
			// search and restarts at page 1.
			oneTV.setTextColor(getResources().getColor(R.color.titleColor));
			twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			fourTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			fiveTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			searchRel.setVisibility(View.GONE);
			statusType = 2;
			searchContent = "";
			pagenow = 1;
			gainShopOrder();
			break;
		case R.id.twoTV:
			oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			twoTV.setTextColor(getResources().getColor(R.color.titleColor));
			threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			fourTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			fiveTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			searchRel.setVisibility(View.GONE);
			statusType = 1;
			searchContent = "";
			pagenow = 1;
			gainShopOrder();
			break;
		case R.id.threeTV:
			oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			threeTV.setTextColor(getResources().getColor(R.color.titleColor));
			fourTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			fiveTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			searchRel.setVisibility(View.GONE);
			statusType = 4;
			searchContent = "";
			pagenow = 1;
			gainShopOrder();
			break;
		case R.id.fourTV:
			oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			fourTV.setTextColor(getResources().getColor(R.color.titleColor));
			fiveTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			searchRel.setVisibility(View.GONE);
			statusType = 5;
			searchContent = "";
			pagenow = 1;
			gainShopOrder();
			break;
		case R.id.returnBtn:
			finish();
			break;
		case R.id.fiveTV:
			oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			fourTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			fiveTV.setTextColor(getResources().getColor(R.color.titleColor));
			// Only the fifth tab (status 0) reveals the search bar; searchBtn then searches within
			// the current statusType.
			searchRel.setVisibility(View.VISIBLE);
			statusType = 0;
			searchContent = "";
			pagenow = 1;
			gainShopOrder();
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message code marks the end of a request, so the loading dialog is cancelled
			// first.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				// On page 1 oinfoList was already cleared in gainShopOrder, so this replaces the
				// rows; on later pages it appends below them.
				oinfoList.addAll(oinfoListOne);
				shorderList.onRefreshComplete();
				shOrderAdapter.notifyDataSetChanged();
				break;
			case 1002:
				shorderList.onRefreshComplete();
				Toast.makeText(main, userMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				// A successful shipment sends the list back to status 2, page 1, with no search.
				statusType = 2;
				searchContent = "";
				pagenow = 1;
				gainShopOrder();
				Toast.makeText(main, "发货成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows a loading dialog and sends a GET for the current page; the callbacks report through
	 * handler.
	 */
	public static void gainShopOrder() {
		progressDialog = ProgressDialog.show(main, null, "加载中...");
		progressDialog.setCancelable(true);
		// Clearing both lists and notifying the adapter on page 1 removes stale rows before the
		// reload.
		if (pagenow == 1) {
			oinfoListOne.clear();
			oinfoList.clear();
			shOrderAdapter.notifyDataSetChanged();
		}
		// Example: statusType 2, empty search, page 1 gives
		// ".../Json/getShopOrder.aspx?shopId=<id>&zt=2&searchName=&page=1".
		String url = Constants.SERVERURL + "/Json/getShopOrder.aspx?"
				+ "shopId=" + SharePreferenceUtil.getFromSP(main, "shopId")
				+ "&" + "zt=" + statusType + "&" + "searchName="
				+ searchContent + "&" + "page=" + pagenow;

		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===商户订单", result + "");
						JSONObject json;
						int res;
						try {
							json = new JSONObject(result);
							res = json.getInt("result");
							// A result of 0 means success; any other value is reported as "失  败".
							if (res == 0) {
								// Refreshed on every successful page, so the pull-up limit follows
								// the server's current count.
								totalpage = json.getInt("sumPage");
								String elements = json.getString("data");
								// The data field is re-parsed as a JSON array; a non-array value
								// throws a ClassCastException, which the catch below reports as
								// "网络错误".
								JsonArray elementsArray = (JsonArray) Constants.parser
										.parse(elements);
								oinfoListOne = Constants.gson
										.fromJson(
												elementsArray,
												new TypeToken<ArrayList<SHOrderInfo>>() {
												}.getType());
								handler.sendEmptyMessage(1001);
							} else {
								// Rolls back the increment from pull-up: page 2 went to 3, the
								// failure returns it to 2. Page 1 is never lowered.
								if (pagenow > 1) pagenow--;
								userMsg = "失  败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (pagenow > 1) pagenow--;
							userMsg = "网络错误";
							handler.sendEmptyMessage(1002);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						if (pagenow > 1) pagenow--;
						userMsg = "网络错误";
						handler.sendEmptyMessage(1002);
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}

	/**
	 * 弹窗确认
	 */
	public static void ifSureDialog(final String orderId) {
		// Builds a confirmation dialog that only the sure button turns into a shipment; touching
		// outside does not close it.
		dialog = new Dialog(main, R.style.MyDialog);
		dialog.setContentView(R.layout.sh_dialog_sure);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager manager = main.getWindowManager();
		// Width is 90% of the display width, e.g. 1080 px gives 972.
		lp.width = (int) (0.9 * manager.getDefaultDisplay().getWidth());

		Button cancleBtn = (Button) dialog.findViewById(R.id.cancleBtn);
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button sureBtn = (Button) dialog.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The request is only queued here; its outcome arrives later through handler as
				// 1003 or 1002.
				editSOrder(orderId);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * 商户订单发货
	 */
	public static void editSOrder(String orderId) {
		// Sends a GET to editFh with shopId and orderId. Result 0 triggers 1003, which reloads the
		// list; anything else triggers 1002.
		progressDialog = ProgressDialog.show(main, null, "加载中...");
		progressDialog.setCancelable(true);
		String url = Constants.SERVERURL + "/Json/editFh.aspx?" + "shopId="
				+ SharePreferenceUtil.getFromSP(main, "shopId") + "&"
				+ "orderId=" + orderId;

		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===商户订单发货", result + "");
						JSONObject json;
						int res;
						try {
							json = new JSONObject(result);
							res = json.getInt("result");
							if (res == 0) {
								handler.sendEmptyMessage(1003);
							} else {
								userMsg = "失  败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Parse failures and non-JSON responses show the same message as
							// transport errors.
							userMsg = "网络错误";
							handler.sendEmptyMessage(1002);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Unlike gainShopOrder, there is no page counter to restore here; only
						// userMsg is set.
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1002);
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}

	public void onStop() {
		super.onStop();
		AppController.mRequestQueue.cancelAll(this);
	}
}
