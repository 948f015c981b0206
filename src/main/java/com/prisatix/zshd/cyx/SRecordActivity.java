/*
 * Lists a shop's transaction records page by page in a pull-to-refresh list. gainRecord requests
 * page pagenow for the shopId held in shared preferences. On success the response's "data" array
 * goes into sinfoListOne and "sumPage" into count, and the handler then appends sinfoListOne to
 * sinfoList, the adapter's backing list. Pulling down resets pagenow to 1, which makes gainRecord
 * clear both lists first. Pulling up advances pagenow only while it is below count. Failed
 * requests step pagenow back so that the next pull-up retries the same page.
 */
package com.prisatix.zshd.cyx;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request.Method;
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
import com.prisatix.adapter.SHRecordAdapter;
import com.prisatix.eneity.SHRecordInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SRecordActivity extends Activity{
	
	/**
	 * Both branches call onRefreshComplete, so the pull indicator stops whether the page loaded or
	 * failed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				
				// Appends to the same list instance that the adapter holds. Replacing sinfoList
				// instead would leave the adapter showing the old list.
				sinfoList.addAll(sinfoListOne);
				
				recordList.onRefreshComplete();
				shRecordAdapter.notifyDataSetChanged();
				break;
			case 1002:
				recordList.onRefreshComplete();
				Toast.makeText(SRecordActivity.this,userMsg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	private RelativeLayout returnBtn;
	private PullToRefreshListView recordList;
	
	SHRecordAdapter shRecordAdapter;
	ArrayList<SHRecordInfo> sinfoList = new ArrayList<SHRecordInfo>();
	ArrayList<SHRecordInfo> sinfoListOne = new ArrayList<SHRecordInfo>();
	
	
	ProgressDialog progressDialog;
	/**
	 * The total page count from the last successful response. It is 0 before any response arrives,
	 * so a pull-up then only ends the refresh animation.
	 */
	int count;
	int totalpage;
	int pagenow = 1;
	int pagesize = 10;
	String userMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sh_record);
		
		init();
		
		gainRecord();
		
	}

	public void init() {
		
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		recordList = (PullToRefreshListView) findViewById(R.id.recordList);
		// Enables both pull directions: down reloads from page 1, up loads the next page.
		recordList.setMode(Mode.BOTH);
		shRecordAdapter = new SHRecordAdapter(SRecordActivity.this, sinfoList);
		recordList.setAdapter(shRecordAdapter);
		
		recordList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pagenow = 1;
				gainRecord();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With count 3, a pull-up at pagenow 3 loads nothing, while at pagenow 2 it moves
				// to 3 and fetches.
				if (pagenow >= count) {
					recordList.onRefreshComplete();
				} else {
					pagenow++;
					gainRecord();
				}
			}
		});
	}

	/**获取商户交易记录*/
	public void gainRecord() {
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);
		// Page 1 means a fresh load, so both lists are emptied and the adapter is told right away.
		// This way a pull-down replaces the rows instead of appending duplicates.
		if(pagenow==1){
			sinfoListOne.clear();
			sinfoList.clear();
			shRecordAdapter.notifyDataSetChanged();
		}
		
		String url = Constants.SERVERURL + "/Json/getMoneyLog.aspx?"+"shopId="
					+ SharePreferenceUtil.getFromSP(this, "shopId")  + "&"+"page="+ pagenow;
		StringRequest stringResult = new StringRequest(Method.GET, url, new Listener<String>() {
			@Override
			public void onResponse(String result) {
				Log.e("httpResult===商户交易记录", ""+result);
				try {
					JSONObject json = new JSONObject(result);
					int res = json.getInt("result");
					if(res==0){
						String elements = json.getString("data");
						 // If "data" is not a JSON array, this cast throws, and the catch below
						 // reports it as a network error.
						 JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
						 sinfoListOne = Constants.gson.fromJson(elementsArray,
									new TypeToken<ArrayList<SHRecordInfo>>(){}.getType());
						 count = json.getInt("sumPage");
						handler.sendEmptyMessage(1001);
					}else{
						// Undoes the pull-up's increment; for example, a failed load of page 3
						// returns pagenow to 2. The guard keeps pagenow at least 1.
						if(pagenow>1) pagenow--;
						userMsg="失  败";
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(pagenow>1) pagenow--;
					userMsg="网络错误";
					handler.sendEmptyMessage(1002);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("错误", error.getMessage() + "");
				if(pagenow>1) pagenow--;
				userMsg="网络错误";
				handler.sendEmptyMessage(1002);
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
