/*
 * Shows the member's point balance and a paged history of point records in a pull-to-refresh list.
 * onCreate starts two independent requests: gainInte fetches the balance and posts 1001, and
 * gainIntegList fetches a history page and posts 1003. The two responses share one handler, and
 * 1002 shows a failure toast for either. Pulling down reloads history page 1, and pulling up
 * advances pagenow while it is below totalpage. The jump button opens InteShopActivity, and onStop
 * calls cancelAll(this) on the shared request queue.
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
import android.view.View.OnClickListener;
import android.widget.Button;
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
import com.prisatix.adapter.IntegralAdapter;
import com.prisatix.eneity.IntegralInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的积分
 *
 */
public class MyIntegralActivity extends Activity implements OnClickListener {
	

	/**定义控件*/
	private RelativeLayout returnBtn;					//返回按钮
	/**
	 * Shows the balance string exactly as the server's "jf" field gives it.
	 */
	private TextView valueTV;
	private Button jumpBtn;								//积分商城
	private PullToRefreshListView recordList;
	
	IntegralAdapter integralAdapter;
	ProgressDialog progressDialog;
	
	String userMsg;
	/**
	 * Balance text, stored by gainInte before it posts 1001.
	 */
	String myinteg;
	/**
	 * All history rows loaded so far; this is the list the adapter shows.
	 */
	ArrayList<IntegralInfo> iinfoList = new ArrayList<IntegralInfo>(); 			//积分记录
	/**
	 * Latest parsed history page, which the handler appends on 1003.
	 */
	ArrayList<IntegralInfo> iinfoListOne = new ArrayList<IntegralInfo>(); 
	private int pagenow = 1;
	/**
	 * Updated only when a page has rows; while it is still 0, a pull-up just ends the refresh.
	 */
	private int totalpage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_integral);
		// init runs first because the handler uses valueTV and integralAdapter; the two responses
		// may arrive in either order.
		init();
		gainInte();
		gainIntegList();
	}
	
	
	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		valueTV = (TextView) findViewById(R.id.valueTV);
		jumpBtn = (Button) findViewById(R.id.jumpBtn);
		jumpBtn.setOnClickListener(this);
		recordList = (PullToRefreshListView) findViewById(R.id.recordList);
		recordList.setMode(Mode.BOTH);
		integralAdapter = new IntegralAdapter(this, iinfoList);
		recordList.setAdapter(integralAdapter);
		
		// 设置下拉刷新和上拉加载的监听
		recordList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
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
				// Page 1 makes gainIntegList clear both lists before loading.
				pagenow = 1;
				gainIntegList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				if (pagenow >= totalpage) {
					// No request is sent here, so the spinner is stopped directly.
					recordList.onRefreshComplete();
				} else {
					// Advanced before the request; unlike the other screens, no failure path rolls
					// it back.
					pagenow = pagenow + 1;
					gainIntegList();
				}
			}
		});
	}
	
	
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.jumpBtn:          //积分商城
            	Intent intent = new Intent(MyIntegralActivity.this, InteShopActivity.class);
            	startActivity(intent);
            	break;
            case R.id.returnBtn:         //返回上一级
            	finish();
            	break;		
		}
	}
	
	
	/** 获取我的积分    */
	public void gainInte() {
		
		/*  创建第一个参数：访问的URL    */
		String url = Constants.SERVERURL + "/Json/myJf.aspx?" + "customId=" + SharePreferenceUtil.getFromSP(MyIntegralActivity.this, "memberId");
		
		//创建StringRequest
		StringRequest stringResult = new StringRequest(Request.Method.GET, url, new Listener<String>() {
			public void onResponse(String result) {
				Log.e("httpResult===我的积分", result + "");
				try {
					JSONObject json = new JSONObject(result);
				    int res = json.getInt("result");
				    if (res == 0) {
						// Kept as a string and shown without any formatting.
						myinteg = json.getString("jf");
						handler.sendEmptyMessage(1001);
				    }else {
				    	// A non-zero result posts 1002, which shows the fixed failure toast.
				    	handler.sendEmptyMessage(1002);
					}
				}catch (Exception e) {
			    e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				Log.e("错误", error.getMessage() + "");
			}
		});
		// 将请求添加到队列中
		AppController.mRequestQueue.add(stringResult);
	}
	
	
	/** 获取积分记录     */
	public void gainIntegList() {
		// Any handler message cancels this dialog, including 1001 from the balance request.
		progressDialog = ProgressDialog.show(MyIntegralActivity.this, null, "加载中...");
		progressDialog.setCancelable(true);
		
		if (pagenow == 1) {
			iinfoListOne.clear();
			// The adapter is not notified here, so the old rows stay on screen until 1003 redraws
			// the list.
			iinfoList.clear();
		}
		
		/*  创建第一个参数：访问的URL    */
		String url = Constants.SERVERURL + "/Json/myJfLog.aspx?" + "customId=" + SharePreferenceUtil.getFromSP(MyIntegralActivity.this, "memberId") + "&"
				+ "page=" + pagenow;
		
		/*  创建StringRequest    */
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Listener<String>() {
					public void onResponse(String result) {
						Log.e("httpResult===积分记录列表", result + "");
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								String elements = json.getString("data");
								JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
								iinfoListOne = Constants.gson.fromJson(elementsArray, new TypeToken<ArrayList<IntegralInfo>>() {}.getType());
								
								// An empty page leaves totalpage unchanged; for example, an empty
								// first page keeps it at 0.
								if (iinfoListOne.size() > 0) {
									totalpage = json.getInt("sumPage");
								}
								// Uses 1003 so the handler can tell a history page apart from the
								// balance result, which uses 1001.
								handler.sendEmptyMessage(1003);
							}else{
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
		// 将请求添加到队列中
		AppController.mRequestQueue.add(stringResult);
		
	}
	
	
	
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				// Shows the balance string that gainInte stored.
				valueTV.setText(myinteg);
				break;
			case 1002:
				Toast.makeText(MyIntegralActivity.this, "失  败", Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				// Appends the new page, stops the spinner, then redraws the list.
				iinfoList.addAll(iinfoListOne);
				recordList.onRefreshComplete(); 
				integralAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
	
	
	public void onStop(){
		super.onStop();
		// Cancels requests in the shared queue that are tagged with this activity whenever the
		// screen stops.
		AppController.mRequestQueue.cancelAll(this);
	}
	
}
