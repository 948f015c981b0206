/*
 * Lists the member's coupons in two tabs that are loaded page by page from a pull-to-refresh list.
 * couState, "1" or "2", picks the tab and is sent as the zt parameter. Tapping a tab restyles the
 * headers and reloads from page 1. When the intent's whereId is "1", the handler keeps only
 * coupons whose sjId matches the intent's sjId, and tapping an item on tab "1" returns it as
 * "couponInfo". Response callbacks parse a page into cinfoListOne and post 1001 or 1002, which the
 * handler turns into list updates or a toast.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.adapter.CouponAdapter;
import com.prisatix.eneity.CouponInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的优惠券
 *
 */
public class MyCouponActivity extends Activity implements OnClickListener, OnItemClickListener {
	

	/**定义控件*/
	private RelativeLayout returnBtn,useRel,notRel;				//返回按钮、可用、不可用
	/**
	 * Title text and underline of the two tabs; onClick swaps their colors to mark the selected
	 * tab.
	 */
	private TextView colorTV1,colorTV2,lineTV1,lineTV2;			
	private PullToRefreshListView couponList;			//优惠券列表
	
	/**
	 * Backed by cinfoList itself, so changes to that list need notifyDataSetChanged.
	 */
	CouponAdapter couponAdapter;					//优惠券适配器
	ProgressDialog progressDialog;
	
	/**
	 * Read from the launching intent; whereId "1" turns on seller filtering and item selection,
	 * and sjId is the seller id compared against each coupon.
	 */
	String whereId,sjId;
	
	String userMsg;
	/**
	 * All rows shown so far, accumulated across pages of the current tab.
	 */
	ArrayList<CouponInfo> cinfoList = new ArrayList<CouponInfo>(); 			//优惠券
	/**
	 * Latest parsed page; after seller filtering the handler appends it to cinfoList.
	 */
	ArrayList<CouponInfo> cinfoListOne = new ArrayList<CouponInfo>(); 
	private int pagenow = 1;
	private int pagesize = 10;
	/**
	 * The sumPage value from the last successful response; while it is 0, a pull-up just ends the
	 * refresh.
	 */
	private int totalpage;
	
	/**
	 * Starts at "1", so the first load fills the first tab.
	 */
	String couState = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupon);
		whereId = getIntent().getStringExtra("whereId");
		// Both extras are read before gainCoupon so the handler can filter the very first page.
		sjId = getIntent().getStringExtra("sjId");
		init();
		gainCoupon();
	}
	
	
	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		useRel = (RelativeLayout) findViewById(R.id.useRel);
		notRel = (RelativeLayout) findViewById(R.id.notRel);
		returnBtn.setOnClickListener(this);
		useRel.setOnClickListener(this);
		notRel.setOnClickListener(this);
		colorTV1 = (TextView) findViewById(R.id.colorTV1);
		colorTV2 = (TextView) findViewById(R.id.colorTV2);
		lineTV1 = (TextView) findViewById(R.id.lineTV1);
		lineTV2 = (TextView) findViewById(R.id.lineTV2);
		
		couponList = (PullToRefreshListView) findViewById(R.id.couponList);
		couponList.setMode(Mode.BOTH);
		
		couponAdapter = new CouponAdapter(this, cinfoList, 1);
		couponList.setAdapter(couponAdapter);
		couponList.setOnItemClickListener(this);
		
		// 设置下拉刷新和上拉加载的监听
		couponList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting to page 1 makes gainCoupon clear the old rows.
				pagenow = 1;
				gainCoupon();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				if (pagenow >= totalpage) {
					// No request is made here, so the spinner has to be stopped directly.
					couponList.onRefreshComplete();
				} else {
					// Advanced before loading; the failure paths in gainCoupon decrement it again.
					pagenow = pagenow + 1;
					gainCoupon();
				}
			}
		});
	}
	
	
	/**
	 * 功能：当ListView中的item被点击时回调，parent表示ListView本身，view表示点击的当前item，
	 * position表示点击的item位于ListView中的序号，id表示点击的item位于包含它的行中的位置；
	 * */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// 从下单页进入时，选中可用的优惠券并返回
		if ("1".equals(whereId) && "1".equals(couState)) {
			Intent intent = new Intent();
			// Only reached on the selectable tab; the row at the clicked position in cinfoList is
			// put on the result intent.
			intent.putExtra("couponInfo", cinfoList.get(arg2));
			// RESULT_OK together with the "couponInfo" extra is what the calling activity receives
			// back.
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.useRel:
			// Switching tabs restarts at page 1, so the other tab's rows are cleared before the
			// new tab loads.
			couState = "1";
			colorTV1.setTextColor(getResources().getColor(R.color.titleColor));
			colorTV2.setTextColor(getResources().getColor(R.color.reviseShallow));
			lineTV1.setBackgroundColor(getResources().getColor(R.color.titleColor));
			lineTV2.setBackgroundColor(getResources().getColor(R.color.transparent));
			pagenow = 1;
			gainCoupon();
            break; 
		case R.id.notRel:
			couState = "2";
			colorTV1.setTextColor(getResources().getColor(R.color.reviseShallow));
			colorTV2.setTextColor(getResources().getColor(R.color.titleColor));
			lineTV1.setBackgroundColor(getResources().getColor(R.color.transparent));
			lineTV2.setBackgroundColor(getResources().getColor(R.color.titleColor));
			pagenow = 1;
			gainCoupon();
            break; 
		case R.id.returnBtn:
			finish();
			break;

		default:
			break;
		}

	}
	
	
	
	/** 获取优惠券    */
	public void gainCoupon() {
		// Cancelable so the user can dismiss it; every handler message cancels the current dialog.
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);
		
		if (pagenow == 1) {
			cinfoListOne.clear();
			cinfoList.clear();
			// Notifies at once so the old rows disappear before the response arrives.
			couponAdapter.notifyDataSetChanged();
		}
		
		/*  创建第一个参数：访问的URL    */
		String url = Constants.SERVERURL + "/Json/myYhj.aspx?" + "customId=" + SharePreferenceUtil.getFromSP(MyCouponActivity.this, "memberId") + "&"
				+ "zt=" + couState + "&" + "page=" + pagenow;
		
		/*  创建StringRequest    */
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Listener<String>() {
					public void onResponse(String result) {
						Log.e("httpResult===我的优惠券", result + "");
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								String elements = json.getString("data");
								// A non-array "data" makes this cast throw, which leads to the
								// "网络错误" path.
								JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
								// Replaces the reference and does not add to it; the rows become
								// visible only through the handler.
								cinfoListOne = Constants.gson.fromJson(elementsArray, new TypeToken<ArrayList<CouponInfo>>() {}.getType());
								
								// If "sumPage" is missing, the exception path is taken even though
								// the data parsed.
								totalpage = json.getInt("sumPage");
								handler.sendEmptyMessage(1001);
							}else{
								userMsg = "失  败";
								handler.sendEmptyMessage(1002);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							// Undoes the pull-up increment; for example, a failed page 3 returns
							// pagenow to 2 so the next pull-up retries it.
							if (pagenow > 1) pagenow--;
							userMsg = "网络错误";
							handler.sendEmptyMessage(1002);
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						if (pagenow > 1) pagenow--;
						userMsg = "网络错误";
						handler.sendEmptyMessage(1002);
					}
				});
		// 将请求添加到队列中
		AppController.mRequestQueue.add(stringResult);

	}
	
	
	
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs first for every message, success or failure.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				// 只保留当前商家的优惠券
				if ("1".equals(whereId)) {
					// i is decremented after a removal because the next element shifts into slot
					// i; for [A other, B match], A is removed and B is still checked at index 0.
					for (int i = 0; i < cinfoListOne.size(); i++) {
						if (!sjId.equals(cinfoListOne.get(i).getSjId())) {
							cinfoListOne.remove(i);
							i--;
						}
					}
					// Filtering is done page by page, so a page can add fewer rows than the server
					// returned while totalpage still counts server pages.
					cinfoList.addAll(cinfoListOne);
				}else {
					cinfoList.addAll(cinfoListOne);
				}
				couponList.onRefreshComplete(); 
				// Stops the spinner, then redraws the grown list.
				couponAdapter.notifyDataSetChanged();
				break;
			case 1002:
				couponList.onRefreshComplete();
				// Shows the text chosen by whichever callback posted 1002.
				Toast.makeText(MyCouponActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
}
