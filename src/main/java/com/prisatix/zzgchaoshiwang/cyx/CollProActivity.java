/*
 * Lists the signed-in member's favourite goods page by page, and a static deleteColl removes
 * single entries on the server and from the list. gainCollPro requests page pagenow for the
 * memberId stored in shared preferences. The reply is parsed into cinfoListOne, and message 1001
 * appends it to cinfoList, which the adapter shows. Pull-down resets to page 1 and clears both
 * lists; pull-up asks for the next page until totalpage is reached. Lists, adapter, handler and
 * main are static so deleteColl can reach them without an instance, which means onCreate must have
 * set main before deleteColl runs.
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.adapter.CollAdapter;
import com.prisatix.eneity.CollInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class CollProActivity extends Activity implements AdapterView.OnItemClickListener{
	private RelativeLayout returnBtn;
	private static PullToRefreshListView collList;
	static ProgressDialog progressDialog;
	static CollAdapter collAdapter;
	static String userMsg;
	public static CollProActivity main;
	/**
	 * Rows shown by collAdapter: each page is appended here, and the list is emptied only when
	 * page 1 is requested or shrunk by deleteColl.
	 */
	static ArrayList<CollInfo> cinfoList=new ArrayList<CollInfo>();
	/**
	 * Holds just the page last parsed; the handler copies it into cinfoList on the main thread.
	 */
	static ArrayList<CollInfo> cinfoListOne=new ArrayList<CollInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coll_pro);
		main=this;
		init();
		gainCollPro();
	}
	public void init(){
		returnBtn=(RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CollProActivity.this.finish();
			}
		});
		collList=(PullToRefreshListView)findViewById(R.id.collList);
		// BOTH turns on pull-down, which reloads from page 1, and pull-up, which loads the next
		// page.
		collList.setMode(PullToRefreshBase.Mode.BOTH);
		collAdapter=new CollAdapter(this,cinfoList);
		collList.setAdapter(collAdapter);
		collList.setOnItemClickListener(this);
		collList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Restarting at page 1 makes gainCollPro clear both lists before it sends the
				// request.
				pagenow=1;
				gainCollPro();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// On the last page nothing is requested, but onRefreshComplete is still needed to
				// end the pull-up refreshing state.
				if (pagenow>=totalpage) {
					collList.onRefreshComplete();
				}else {
					pagenow++;
					gainCollPro();
				}
			}
		});
	}

	/**
	 * Page count the server reports as sumPage; it is updated on every successful reply.
	 */
	private int totalpage;
	/**
	 * Page number starting at 1; pull-up raises it before requesting, and a failure lowers it
	 * again so the same page is retried.
	 */
	private int pagenow=1;
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent it=new Intent(this,ProInfoActivity.class);
		// The clicked favourite's goods id is passed to ProInfoActivity as the proId extra.
		it.putExtra("proId", cinfoList.get(arg2).getGoodsId());
		startActivity(it);
	}
	@SuppressLint("HandlerLeak") 
	static
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Any message closes the dialog, including 1003 from deleteColl, which matches no case
			// below.
			if (progressDialog!=null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				// Appending rather than replacing turns successive pages into one growing list;
				// pages of 10 and 10 rows leave 20.
				cinfoList.addAll(cinfoListOne);
				collList.onRefreshComplete();
				collAdapter.notifyDataSetChanged();
				break;
			case 1002:
				collList.onRefreshComplete();
				Toast.makeText(main, userMsg, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	public void gainCollPro()
	{
		progressDialog=ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);
		// On page 1 both lists are emptied and the adapter is notified at once, so a reload does
		// not append to stale rows.
		if (pagenow==1) {
			cinfoListOne.clear();
			cinfoList.clear();
			collAdapter.notifyDataSetChanged();
		}
		String url = Constants.SERVERURL +"/Json/mySc.aspx?"
				+"customId="+SharePreferenceUtil.getFromSP(CollProActivity.this, "memberId")+"&"
				+"page="+pagenow;
		StringRequest stringResult = new StringRequest(
				Request.Method.GET,
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Log.e("httpResult===收藏商品", "" + arg0);
							try {
								JSONObject json=new JSONObject(arg0);
								int res = json.getInt("result");
								// result 0 carries sumPage and the page array under key data; any
								// other value shows a failure toast through 1002.
								if (res == 0) {
									totalpage=json.getInt("sumPage");
									String elements=json.getString("data");
									JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
									cinfoListOne=Constants.gson.fromJson(elementsArray, new TypeToken<ArrayList<CollInfo>>(){}.getType());
									handler.sendEmptyMessage(1001);
								}else {
									userMsg="失  败";
									handler.sendEmptyMessage(1002);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// The pagenow > 1 guard keeps the page at 1 or above while undoing
								// a failed pull-up step.
								if (pagenow > 1) pagenow--;
								userMsg = "网络错误";
								handler.sendEmptyMessage(1002);
							}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.e("错误", arg0.getMessage() + "");
						if (pagenow > 1) pagenow--;
						userMsg = "网络错误";
						handler.sendEmptyMessage(1002);
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}
	/**
	 * index must be the row's current position in cinfoList; the row is removed only after the
	 * server answers with result 0.
	 */
	public static void deleteColl(String goodsId,final int index){
		String url = Constants.SERVERURL +"/Json/delSc.aspx?"
				+"customId="+SharePreferenceUtil.getFromSP(main, "memberId")+"&"
				+"goodsId="+goodsId;
		StringRequest stringResult = new StringRequest(
				Request.Method.GET,
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Log.e("httpResult===取消收藏", "" + arg0);
							try {
								JSONObject json=new JSONObject(arg0);
								int res = json.getInt("result");
								if (res == 0) {
									// Volley delivers responses on the main thread, so the list
									// and adapter can be changed here directly.
									cinfoList.remove(index);
									collAdapter.notifyDataSetChanged();
									handler.sendEmptyMessage(1003);
								}else {
									userMsg="取消失败";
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
					public void onErrorResponse(VolleyError arg0) {
						Log.e("错误", arg0.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1002);
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}
	@Override
	public void onStop() {
		super.onStop();
		// Cancels queued requests tagged with this activity when the screen stops.
		AppController.mRequestQueue.cancelAll(this);
	}
}
