/*
 * Shows the signed-in member's messages in a pull-to-refresh list that is loaded one page at a
 * time over Volley. Each request is keyed on the "memberId" value from shared preferences. Pulling
 * down resets pagenow to 1 and reloads, while pulling up advances pagenow until totalpage is
 * reached. gainMess parses each page into minfoListOne and posts 1001 or 1002 to the handler. On
 * 1001 the handler appends the page to minfoList and passes the ids of rows whose zt is "1" to
 * reviseMess. Requests are tagged with the activity, so onDestroy can cancel them.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.prisatix.adapter.MessOneAdapter;
import com.prisatix.eneity.MessInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的消息
 *
 */
public class MessActivity extends Activity implements OnItemClickListener {
	

	/**定义控件*/
	private RelativeLayout returnBtn;			//返回按钮
	private PullToRefreshListView messList;		//消息列表
	
	/**
	 * Built on minfoList itself, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	MessOneAdapter messAdapter;					//消息适配器
	/**
	 * Replaced on every gainMess call; the handler cancels whichever dialog is current.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Toast text, set by a callback just before it posts 1002.
	 */
	String userMsg;
	/**
	 * All rows loaded so far, accumulated across pages; this is the list the adapter displays.
	 */
	ArrayList<MessInfo> minfoList = new ArrayList<MessInfo>(); 			//消息
	/**
	 * Latest page parsed from the server; its rows reach minfoList only when the handler appends
	 * them on 1001.
	 */
	ArrayList<MessInfo> minfoListOne = new ArrayList<MessInfo>(); 
	/**
	 * One-based page index; the value 1 makes gainMess clear everything before loading.
	 */
	private int pagenow = 1;
	/**
	 * The sumPage value from the last successful response, which is 0 before any arrives; a
	 * pull-up at pagenow 1 then just ends the refresh.
	 */
	private int totalpage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mess);
		// init must run before gainMess, because gainMess calls messAdapter.notifyDataSetChanged.
		init();
		gainMess();
	}
	
	
	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		messList = (PullToRefreshListView) findViewById(R.id.messList);
		// BOTH enables the pull-down and pull-up callbacks registered below.
		messList.setMode(Mode.BOTH);
		
		messAdapter = new MessOneAdapter(MessActivity.this, minfoList);
		messList.setAdapter(messAdapter);
		messList.setOnItemClickListener(this);
		
		// 设置下拉刷新和上拉加载的监听
		messList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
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
				// Going back to page 1 makes gainMess clear the old rows before the fresh first
				// page arrives.
				pagenow = 1;
				gainMess();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				if (pagenow >= totalpage) {
					// No request is sent on this path, so the spinner must be stopped here; for
					// example, pagenow 3 with totalpage 3 stops without loading.
					messList.onRefreshComplete();
				} else {
					// Advanced before the request; both failure paths decrement it again so a
					// later pull-up retries the same page.
					pagenow = pagenow + 1;
					gainMess();
				}
			}
		});
	}
	
	
	/**
	 * 功能：当ListView中的item被点击时回调，parent表示ListView本身，view表示点击的当前item，
	 * position表示点击的item位于ListView中的序号，id表示点击的item位于包含它的行中的位置；
	 * */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
	
	/** 获取消息    */
	public void gainMess() {
		progressDialog = ProgressDialog.show(MessActivity.this, null, "加载中...");
		// Cancelable, so the user can dismiss it while the request is still running.
		progressDialog.setCancelable(true);
		
		if (pagenow == 1) {
			minfoListOne.clear();
			minfoList.clear();
			// Notifies at once so the list empties now rather than when the response arrives.
			messAdapter.notifyDataSetChanged();
		}
		
		/*  创建第一个参数：访问的URL    */
		String url = Constants.SERVERURL + "/Json/getMessage.aspx?" + "customId=" + SharePreferenceUtil.getFromSP(MessActivity.this, "memberId") + "&"
				+ "page=" + pagenow;
		
		/*  创建StringRequest    */
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Listener<String>() {
					public void onResponse(String result) {
						Log.e("httpResult===消息列表", result + "");
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								String elements = json.getString("data");
								// If "data" is not a JSON array, this cast throws and the catch
								// below reports "网络错误".
								JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
								minfoListOne = Constants.gson.fromJson(elementsArray, new TypeToken<ArrayList<MessInfo>>() {}.getType());
								
								// Read after the data is parsed; a missing "sumPage" also falls
								// into the catch.
								totalpage = json.getInt("sumPage");
								handler.sendEmptyMessage(1001);
							}else{
								userMsg = "失 败";
								handler.sendEmptyMessage(1002);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							// Rolls back the increment made by the pull-up; for example, a failed
							// page 2 leaves pagenow at 1.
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
		// Tagging the request lets cancelAll(this) in onDestroy drop it.
		stringResult.setTag(this);
		// 将请求添加到队列中
		AppController.mRequestQueue.add(stringResult);

	}
	
	
	
	/** 修改未读消息     */
	public void reviseMess(String ids) {


		/*  创建第一个参数：访问的URL    */
		String url = Constants.SERVERURL + "/Json/editMessage.aspx?" + "customId=" + SharePreferenceUtil.getFromSP(MessActivity.this, "memberId") + "&"
				+ "id=" + ids;
		
		/*  创建StringRequest    */
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Listener<String>() {
					public void onResponse(String result) {
						Log.e("httpResult===修改未读消息", result + "");
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								// What 100 means: both branches send it, and the handler only
								// cancels the progress dialog for it because it falls to the
								// default case.
								handler.sendEmptyMessage(100);
							}else{
								handler.sendEmptyMessage(100);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							userMsg = "网络错误";
							handler.sendEmptyMessage(1002);
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1002);
					}
				});
		stringResult.setTag(this);
		// 将请求添加到队列中
		AppController.mRequestQueue.add(stringResult);
		
	}
	
	
	
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The check is needed because reviseMess never creates a dialog, and its result can be
			// the first message handled.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				minfoList.addAll(minfoListOne);
				// Stops the pull spinner for both pull-down and pull-up.
				messList.onRefreshComplete(); 
				messAdapter.notifyDataSetChanged();
				
				// 收集未读消息的id，标记为已读
				String ids = "";
				if (minfoList.size() > 0) {
					// Walks the whole of minfoList, not only the new page, so rows from earlier
					// pages that still have zt "1" are sent again.
					for (int i = 0; i < minfoList.size(); i++) {
						if ("1".equals(minfoList.get(i).getZt())) {
							ids = ids + minfoList.get(i).getId() + ",";
						}
					}
				}
				// True only when at least one id and its comma were added; for example, "12,15,"
				// becomes "12,15" before it is sent.
				if (ids.length() - 1 > 0) {
					String value = ids.substring(0, ids.length() - 1);
					reviseMess(value);
				}
				break;
			case 1002:
				messList.onRefreshComplete();
				Toast.makeText(MessActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
	
	
	
	public void onDestroy(){
		super.onDestroy();
		// Drops pending requests tagged with this activity, so their callbacks cannot reach views
		// of a destroyed screen.
		AppController.mRequestQueue.cancelAll(this);
	}
	
}
