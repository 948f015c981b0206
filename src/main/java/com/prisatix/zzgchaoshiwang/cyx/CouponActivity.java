/*
 * Shows the member's coupon list page by page in a pull-to-refresh list and lets a coupon be
 * claimed. Every field is static. onCreate stores the activity in main and builds the adapter.
 * gainCoupon and receiveCoupon then send Volley GET requests whose callbacks parse the JSON, fill
 * the shared fields and post a message code to handler. The handler cancels the progress dialog
 * and then appends the fetched page, shows userMsg in a toast, or reloads from page one after a
 * successful claim. gainCoupon and receiveCoupon dereference main and couponAdapter, so onCreate
 * must have run first.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.prisatix.adapter.CouponAdapter;
import com.prisatix.eneity.CouponInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class CouponActivity extends Activity implements AdapterView.OnItemClickListener{
	private RelativeLayout returnBtn;
	
	/**
	 * Toast text set by a callback just before it sends 1002; the handler reads it when that
	 * message is handled.
	 */
	static String userMsg;
	/**
	 * Rows of every page loaded since the last reset, handed to the adapter in init; cleared only
	 * when page 1 is requested.
	 */
	static ArrayList<CouponInfo> cinfoList = new ArrayList<CouponInfo>();
	/**
	 * The page just parsed; each successful response replaces it, and the handler appends it to
	 * cinfoList on 1001.
	 */
	static ArrayList<CouponInfo> cinfoListOne = new ArrayList<CouponInfo>();
	
	static CouponAdapter couponAdapter;
	public static CouponActivity main;
	static ProgressDialog progressDialog;
	private static PullToRefreshListView couponList;
	/**
	 * Page count reported as sumPage by the last successful response; pull-up stops once pagenow
	 * reaches it.
	 */
	static int totalpage;
	private static int pagenow = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		main = this;
		// Reset here because pagenow is static and would otherwise keep the page reached by an
		// earlier instance.
		pagenow = 1;
		init();
		gainCoupon();
	}
	
	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		couponList = (PullToRefreshListView) findViewById(R.id.couponList);
		couponList.setMode(PullToRefreshBase.Mode.BOTH);
		couponAdapter = new CouponAdapter(this, cinfoList, 0);
		couponList.setAdapter(couponAdapter);
		couponList.setOnItemClickListener(this);
		couponList.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener2<ListView>() {
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// Pull-down always restarts at page 1, which makes gainCoupon empty both
						// lists before fetching.
						pagenow = 1;
						gainCoupon();
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With totalpage 3 and pagenow 3, no request is sent and only the refresh
						// spinner stops; with pagenow 2, the page becomes 3 and is fetched.
						if (pagenow>=totalpage) {
							couponList.onRefreshComplete();
						} else {
							pagenow ++;
							gainCoupon();
						}
					}
				});
	}
	
	@SuppressLint("HandlerLeak")
	static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			// 1001 appends the parsed page and redraws, 1002 shows userMsg, and 1003 restarts
			// paging from page 1 so the list is fetched again after a claim.
			case 1001:
				cinfoList.addAll(cinfoListOne);
				couponList.onRefreshComplete();
				couponAdapter.notifyDataSetChanged();
				break;
			case 1002:
				couponList.onRefreshComplete();
				Toast.makeText(main, userMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				Toast.makeText(main, "领取成功", Toast.LENGTH_SHORT).show();
				pagenow = 1;
				gainCoupon();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	
	@SuppressWarnings("unchecked")
	public static void gainCoupon(){
		progressDialog = ProgressDialog.show(main, null, "加载中...");
		progressDialog.setCancelable(true);
		
		// Page 1 means a fresh load, so old rows are dropped and the adapter is refreshed at once,
		// before the response arrives.
		if (pagenow==1) {
			cinfoListOne.clear();
			cinfoList.clear();
			couponAdapter.notifyDataSetChanged();
		}
		String url = Constants.SERVERURL + "/Json/getYhj.aspx?"
				+ "customId=" + SharePreferenceUtil.getFromSP(main, "memberId") + "&"
				+ "page=" + pagenow;
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===优惠券列表", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								String elements = json.getString("data");
								JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
								// Gson builds a new CouponInfo list from the data array; the
								// TypeToken subclass keeps the element type that erasure would
								// otherwise drop.
								cinfoListOne = Constants.gson.fromJson(elementsArray, new TypeToken<ArrayList<CouponInfo>>(){}.getType());
								totalpage = json.getInt("sumPage");
								handler.sendEmptyMessage(1001);
							} else {
								userMsg = "失  败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Undoes the pull-up increment so the next pull-up asks for the same
							// page again; page 1 stays at 1.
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
	
	public static void receiveCoupon(String couId){
		progressDialog = ProgressDialog.show(main, null, "领取中...");
		progressDialog.setCancelable(true);
		
		String url = Constants.SERVERURL + "/Json/addYhj.aspx?"
				+ "customId=" + SharePreferenceUtil.getFromSP(main, "memberId") + "&"
				+ "yhjId=" + couId;
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===领取优惠券", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							// Result 0 triggers a success toast and a reload; 13 and 14 get their
							// own messages, and any other value gets the generic failure text.
							if (res == 0) {
								handler.sendEmptyMessage(1003);
							} else if (res==13) {
								userMsg = "您已领取";
								handler.sendEmptyMessage(1002);
							} else if (res==14) {
								userMsg = "优惠劵已领空";
								handler.sendEmptyMessage(1002);
							} else {
								userMsg = "失  败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
							userMsg = "网络错误";
							handler.sendEmptyMessage(1002);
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
}
