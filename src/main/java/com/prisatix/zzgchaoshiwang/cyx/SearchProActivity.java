/*
 * Product search screen with a search-history list. onCreate wires the views and calls gainHis,
 * which loads the member's history and, through handler message 1003, shows it in hisList when it
 * is non-empty; tapping a history row copies its name into the search box. Typing hides the
 * history, and clearing the box shows it again. gainSearPro fetches one page of results into
 * hotproListOne, and message 1001 appends that page to hotproList, the list behind hotAdapter.
 * pagenow and totalpage drive pull-down reset and pull-up paging. Tapping a result opens the
 * product if a member id is stored, otherwise the login screen.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.prisatix.adapter.HotAdapter;
import com.prisatix.adapter.PublicAdapter;
import com.prisatix.eneity.HotProInfo;
import com.prisatix.eneity.PublicInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class SearchProActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private RelativeLayout returnBtn;
	private Button searchBtn;
	private EditText contentET;
	private ListView hisList;
	PublicAdapter publicAdapter;
	HotAdapter hotAdapter;
	private PullToRefreshListView proList;
	/**
	 * Backing list of hotAdapter; it grows by one page per successful search and is cleared only
	 * when page 1 is requested.
	 */
	ArrayList<HotProInfo> hotproList = new ArrayList<HotProInfo>();
	/**
	 * Holds only the most recently fetched page; each response replaces the reference rather than
	 * adding to it.
	 */
	ArrayList<HotProInfo> hotproListOne = new ArrayList<HotProInfo>();
	/**
	 * One-based page number sent as "page" by both requests; at creation it is 1, which gainHis
	 * relies on.
	 */
	private int pagenow =1;
	Intent intent = null;
	ArrayList<PublicInfo> pinfoList = new ArrayList<PublicInfo>();
	/**
	 * Read from "sumPage"; it stays 0 until the first successful search, so an early pull-up finds
	 * 1 >= 0 and just stops the spinner.
	 */
	private int totalpage;
	String userMsg;
	
	/**
	 * Each message first closes the progress dialog. 1002 and 1004 also end the pull spinner, so a
	 * failed pull does not leave it running.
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
				// Appends rather than replaces, so with 20 rows shown and a 10-row page 3
				// arriving, the list reaches 30.
				hotproList.addAll(hotproListOne);
				proList.onRefreshComplete();
				hotAdapter.notifyDataSetChanged();
				break;
			case 1002:
				proList.onRefreshComplete();
				Toast.makeText(SearchProActivity.this, "失  败", Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				proList.onRefreshComplete();
				Toast.makeText(SearchProActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				// gainHis replaces pinfoList with a new object, so a new adapter is built each
				// time; an older adapter would still point at the previous list.
				if(pinfoList.size()>0){
				hisList.setVisibility(View.VISIBLE);
				publicAdapter = new PublicAdapter(SearchProActivity.this, pinfoList);
				hisList.setAdapter(publicAdapter);
				publicAdapter.notifyDataSetChanged();
				}else{
					hisList.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_pro);		
		init();
		gainHis();
	}
	public void init(){
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		contentET = (EditText) findViewById(R.id.contentET);
		contentET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				String content = contentET.getText().toString().trim();
				// After toString().trim() the text is never null, so only the empty check decides
				// visibility.
				if(content!=null&&!"".equals(content)){
					hisList.setVisibility(View.GONE);
				}else{
					hisList.setVisibility(View.VISIBLE);
				}
			}
		});
		hisList = (ListView) findViewById(R.id.hisList);
		hisList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position indexes pinfoList directly. Setting the text fires
				// afterTextChanged, which hides the history again.
				contentET.setText(pinfoList.get(arg2).getName());
			}
		});
		proList = (PullToRefreshListView) findViewById(R.id.proList);
		proList.setMode(PullToRefreshBase.Mode.BOTH);
		hotAdapter = new HotAdapter(this, hotproList);
		proList.setAdapter(hotAdapter);
		proList.setOnItemClickListener(this);
		proList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Going back to page 1 makes gainSearPro clear both lists before it fetches, so a
				// pull-down replaces the results instead of duplicating them.
				pagenow = 1;
				gainSearPro();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// No request is made once the last page is loaded. For example, pagenow 3 with
				// totalpage 3 just stops the spinner, while pagenow 2 moves to 3 and fetches.
				if(pagenow>=totalpage){
					proList.onRefreshComplete();
				}else{
					pagenow++;
					gainSearPro();
				}
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		String memberId = SharePreferenceUtil.getFromSP(SearchProActivity.this, "memberId");			
		if (memberId == null||"".equals(memberId)) {
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);				
		}else{
			intent = new Intent(this,ProInfoActivity.class);
			// The click position is used as an index into hotproList to pick the product id that
			// is passed on.
			intent.putExtra("proId", hotproList.get(arg2).getGoodsId());
			startActivity(intent);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.searchBtn:// 搜索
			String content = contentET.getText().toString().trim();
			if(content!=null&&!"".equals(content)){				
				// A new search always restarts at page 1 so the previous query's rows are cleared.
				pagenow = 1;
				gainSearPro();
			}else{
				Toast.makeText(this, "请输入商品名称", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.returnBtn:// 返回
			finish();
			break;
		}
	}
	ProgressDialog progressDialog;
	/**
	 * 历史搜索
	 */
	public void gainHis() {
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);
		String url = Constants.SERVERURL
				+ "/Json/getHistory.aspx?"
				+ "customId="
				+ SharePreferenceUtil.getFromSP(SearchProActivity.this,
						"memberId")
				+ "&"
				+ "page=" + pagenow;
		StringRequest stringResult = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						Log.e("httpResult===历史搜索", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {								
								String elements = json.getString("data");
								JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
								// Replaces the list object rather than filling it, which is why
								// the handler builds a fresh PublicAdapter.
								pinfoList = Constants.gson.fromJson(elementsArray,
										new TypeToken<ArrayList<PublicInfo>>() {
										}.getType());
								handler.sendEmptyMessage(1003);
							} else {
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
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
	 * 搜索商品
	 */
	public void gainSearPro() {
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);
		// Clearing and notifying before the request removes the old results at once, even if this
		// request then fails.
		if (pagenow==1) {
			hotproListOne.clear();
			hotproList.clear();
			hotAdapter.notifyDataSetChanged();
		}
		String url = Constants.SERVERURL
				+ "/Json/getSearch.aspx?"
				+ "customId="
				+ SharePreferenceUtil.getFromSP(SearchProActivity.this,
						"memberId")
				+ "&"
				+"name="
				+ URLEncoder.encode(contentET.getText().toString().trim())
				+"&"
				+"page="
				+pagenow;
		StringRequest stringResult = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						Log.e("httpResult===搜索商品", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {								
								String elements = json.getString("data");
								JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
								hotproListOne = Constants.gson.fromJson(elementsArray,
										new TypeToken<ArrayList<HotProInfo>>() {
										}.getType());
								// Read after the data is parsed; if "sumPage" is missing the catch
								// runs, so the page already parsed is not shown.
								totalpage = json.getInt("sumPage");
								handler.sendEmptyMessage(1001);
							} else {
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
							userMsg = "网络错误";
							// A parse failure rolls the page back just like a network error. For
							// example, a pull-up from 2 to 3 that fails returns pagenow to 2.
							if (pagenow > 1) pagenow--;
							handler.sendEmptyMessage(1004);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						// A failed pull-up steps the page back, so the same page is asked for again.
						userMsg = "网络错误";
						if (pagenow > 1) pagenow--;
						handler.sendEmptyMessage(1004);
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stopping the screen asks the shared queue to drop requests tagged with this activity.
		AppController.mRequestQueue.cancelAll(this);
	}
	
}
