/*
 * Lists the member's exchange records page by page in a pull-to-refresh list. onCreate builds the
 * adapter in init and loads the first page. gainExch sends a Volley GET whose callbacks parse the
 * JSON into exinfoListOne, record sumPage and post a message code to handler. The handler
 * dismisses the progress dialog and either appends the page to exinfoList or shows userMsg. All
 * paging state lives on the instance, so each new activity starts at page one.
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
import com.prisatix.adapter.ExchAdapter;
import com.prisatix.eneity.ExchInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExchangeActivity extends Activity implements AdapterView.OnItemClickListener{
	private RelativeLayout returnBtn;
	
	String userMsg;
	/**
	 * Accumulated rows for every loaded page, passed to the adapter in init; cleared only when
	 * page 1 is requested.
	 */
	ArrayList<ExchInfo> exinfoList = new ArrayList<ExchInfo>();
	/**
	 * Latest page parsed; each successful response reassigns it, and it is appended to exinfoList
	 * on 1001.
	 */
	ArrayList<ExchInfo> exinfoListOne = new ArrayList<ExchInfo>();
	
	ExchAdapter exchAdapter;
	ProgressDialog progressDialog;
	private PullToRefreshListView exchList;
	/**
	 * sumPage from the last successful response. It stays 0 until then, so a pull-up before any
	 * success stops without fetching, because pagenow 1 >= 0.
	 */
	private int totalpage;
	private int pagenow = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange);
		init();
		gainExch();
	}
	
	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		exchList = (PullToRefreshListView) findViewById(R.id.exchList);
		exchList.setMode(PullToRefreshBase.Mode.BOTH);
		exchAdapter = new ExchAdapter(this, exinfoList);
		exchList.setAdapter(exchAdapter);
		exchList.setOnItemClickListener(this);
		exchList.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener2<ListView>() {
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// Pull-down restarts at page 1, which makes gainExch clear both lists.
						pagenow = 1;
						gainExch();
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (pagenow>=totalpage) {
							exchList.onRefreshComplete();
						} else {
							pagenow ++;
							gainExch();
						}
					}
				});
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			// 1001 appends the parsed page and redraws; 1002 stops the refresh spinner and shows
			// the message set just before the send.
			case 1001:
				exinfoList.addAll(exinfoListOne);
				exchList.onRefreshComplete();
				exchAdapter.notifyDataSetChanged();
				break;
			case 1002:
				exchList.onRefreshComplete();
				Toast.makeText(ExchangeActivity.this, userMsg, Toast.LENGTH_SHORT).show();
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
	public void gainExch(){
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);
		
		// Requesting page 1 empties the shown list immediately, before the response arrives.
		if (pagenow==1) {
			exinfoListOne.clear();
			exinfoList.clear();
			exchAdapter.notifyDataSetChanged();
		}
		String url = Constants.SERVERURL + "/Json/myJfOrder.aspx?"
				+ "customId=" + SharePreferenceUtil.getFromSP(this, "memberId") + "&"
				+ "page=" + pagenow;
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===兑换记录", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								String elements = json.getString("data");
								JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
								// Gson converts the data array into a fresh ExchInfo list; the
								// TypeToken keeps the element type.
								exinfoListOne = Constants.gson.fromJson(elementsArray, new TypeToken<ArrayList<ExchInfo>>(){}.getType());
								totalpage = json.getInt("sumPage");
								handler.sendEmptyMessage(1001);
							} else {
								userMsg = "失  败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Steps back after a failed page so the next pull-up retries it. For
							// example, pagenow 3 fails and becomes 2, and the next pull-up asks
							// for 3 again.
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
	
	@Override
	public void onStop() {
		super.onStop();
		// cancelAll with this activity as the tag drops pending queue requests carrying that tag
		// when the screen stops.
		AppController.mRequestQueue.cancelAll(this);
	}
}
