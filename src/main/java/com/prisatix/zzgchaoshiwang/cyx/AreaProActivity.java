/*
 * Shows a paged, pull-to-refresh grid of products for one of two zones, chosen by the whereId
 * extra: "1" selects the group-buy title, endpoint and detail screen, and any other value selects
 * the discount ones. pagenow and totalpage drive the paging: pulling down resets to page 1,
 * pulling up asks for the next page until totalpage is reached, and gainAreaPro() queues the
 * request. Each response lands in hotproListOne, and the handler appends it to hotproList, the
 * list the adapter was built on, so the grid grows page by page.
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
import android.widget.GridView;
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
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.prisatix.adapter.AreaProAdapter;
import com.prisatix.eneity.HotProInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class AreaProActivity extends Activity implements AdapterView.OnItemClickListener{

	private RelativeLayout returnBtn;
	private TextView titleTV;
	
	private PullToRefreshGridView areaproList;
	/**
	 * Backing list of the adapter; it is only cleared and appended to, never reassigned, so
	 * notifyDataSetChanged() sees every change.
	 */
	ArrayList<HotProInfo> hotproList = new ArrayList<HotProInfo>();
	/**
	 * Holds the latest page only; the response callback replaces it and the handler copies it into
	 * hotproList.
	 */
	ArrayList<HotProInfo> hotproListOne = new ArrayList<HotProInfo>();
	AreaProAdapter areaProAdapter;
	
	String userMsg;
	ProgressDialog progressDialog;
	
	private int pagenow = 1;// 当前页数
	/**
	 * Set from sumPage by each successful response; it stays 0 until then, so a pull-up before the
	 * first page arrives just ends the refresh.
	 */
	private int totalpage;// 总页数
	String whereId;
	
	Intent intent = null;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				hotproList.addAll(hotproListOne);
				areaproList.onRefreshComplete();
				areaProAdapter.notifyDataSetChanged();
				break;

			case 1002:
				areaproList.onRefreshComplete();
				Toast.makeText(AreaProActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_pro);
		
		whereId = getIntent().getStringExtra("whereId");
		init();
		gainAreaPro();
	}

	/*
	 * 各控件初始化；
	 */
	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleTV = (TextView)findViewById(R.id.titleTV);
		if("1".equals(whereId)){
			titleTV.setText("团购专区");
		}else{
			titleTV.setText("折扣专区");
		}
		// whereId must be a numeric string here; a missing or non-numeric extra makes
		// Integer.valueOf throw.
		int w = Integer.valueOf(whereId);
		areaproList = (PullToRefreshGridView)findViewById(R.id.areaproList);
		areaproList.setMode(PullToRefreshBase.Mode.BOTH);
		areaProAdapter = new AreaProAdapter(AreaProActivity.this, hotproList, w);
		areaproList.setAdapter(areaProAdapter);
		areaproList.setOnItemClickListener(this);
		areaproList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting to page 1 makes gainAreaPro() clear both lists, so the grid restarts
				// from the first page.
				pagenow = 1;
				gainAreaPro();
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// For example, with totalpage 3, pulls from page 1 fetch pages 2 and then 3; at
				// page 3 the pull just completes without a request.
				if (pagenow >= totalpage) {
					areaproList.onRefreshComplete();
				} else {
					pagenow++;
					gainAreaPro();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		String memberId = SharePreferenceUtil.getFromSP(this, "memberId");
		// Without a stored memberId, a tap opens the login screen instead of the product.
		if(memberId==null || "".equals(memberId)){
			intent = new Intent(AreaProActivity.this, LoginActivity.class);
			startActivity(intent);
		}else{
			if("1".equals(whereId)){
				intent = new Intent(AreaProActivity.this, ProOneInfoActivity.class);
				intent.putExtra("proId", hotproList.get(arg2).getGoodsId());
				startActivity(intent);
			}else{
				intent = new Intent(AreaProActivity.this, ProInfoActivity.class);
				intent.putExtra("proId", hotproList.get(arg2).getGoodsId());
				startActivity(intent);
			}
		}
	}
	
	/*
	 * 获取区域商品
	 */
	public void gainAreaPro(){
		progressDialog = ProgressDialog.show(AreaProActivity.this, null, "加载中...");
		progressDialog.setCancelable(true);
		String url = "";
		
		// Page 1 means a fresh load, so old items are dropped and the grid is emptied before the
		// request goes out.
		if(pagenow == 1){
			hotproListOne.clear();
			hotproList.clear();
			areaProAdapter.notifyDataSetChanged();
		}
		
		if("1".equals(whereId)){
			url = Constants.SERVERURL + "/Json/getTgGoods.aspx?"
					+ "page="+pagenow;
		}else{
			url = Constants.SERVERURL + "/Json/getZkGoods.aspx?"
					+ "page="+pagenow;
		}
		
		StringRequest stringResult = new StringRequest(Request.Method.GET,url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===团购、折扣专区", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								String elements = json.getString("data");
								JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);  
								hotproListOne = Constants.gson.fromJson(elementsArray, new TypeToken<ArrayList<HotProInfo>>() {}.getType());
								totalpage = json.getInt("sumPage");
								handler.sendEmptyMessage(1001);
							}else{
								userMsg = "失  败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
							userMsg = "网络错误";
							// For example, a pull-up that moved pagenow from 2 to 3 and then fails
							// leaves it at 2, so the next pull-up asks for page 3 again; the page
							// is never stepped below 1.
							if (pagenow > 1) pagenow--;
							handler.sendEmptyMessage(1002);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						// A failed pull-up steps the page back, so the same page is asked for again.
						userMsg = "网络错误";
						if (pagenow > 1) pagenow--;
						handler.sendEmptyMessage(1002);
					}
				});

		AppController.mRequestQueue.add(stringResult);
	}
}
