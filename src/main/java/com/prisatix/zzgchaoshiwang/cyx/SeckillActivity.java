/*
 * Loads flash-sale goods page by page into a pull-to-refresh grid and opens the detail of a tapped
 * item. gainSeckillPro sends a Volley GET for pagenow. The response listener parses the page into
 * hotproListOne and lets the first row's sale window set timeStatus and timeMsg; handler message
 * 1001 then appends the page to hotproList, which backs the adapter. Pulling down restarts at page
 * 1; pulling up asks for the next page until totalpage is reached. A tap needs a stored memberId,
 * otherwise it opens the login screen.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Paged grid of flash-sale goods (AreaProAdapter mode 3). The sale window (startTime, endTime)
 * of the rows sets timeStatus before the grid is refreshed.
 */
public class SeckillActivity extends Activity implements AdapterView.OnItemClickListener{

	/** 1 已结束  2 进行中  3 未开始 */
	public static int timeStatus;

	private RelativeLayout returnBtn;
	private TextView cdtimeTV;   //活动时间
	
	private PullToRefreshGridView sproList;
	/**
	 * The adapter holds this list, so it is only cleared and appended in place, never replaced.
	 */
	ArrayList<HotProInfo> hotproList = new ArrayList<HotProInfo>();
	/**
	 * Holds only the newest page until message 1001 appends it to hotproList.
	 */
	ArrayList<HotProInfo> hotproListOne = new ArrayList<HotProInfo>();
	AreaProAdapter areaProAdapter;
	
	/**
	 * Both are set before the handler message that shows them is sent.
	 */
	String userMsg,timeMsg;
	ProgressDialog progressDialog;
	
	private int pagenow = 1;// 当前页数
	/**
	 * Comes from the answer's "sumPage"; it stays 0 until the first page arrives.
	 */
	private int totalpage;// 总页数
	
	Intent intent = null;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes the loading dialog that gainSeckillPro opened.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				// The adapter's list changes here, followed by notifyDataSetChanged, so the grid
				// and its data stay in step.
				hotproList.addAll(hotproListOne);
				cdtimeTV.setText(timeMsg);
				// Ends the pull animation that either pull direction started.
				sproList.onRefreshComplete();
				areaProAdapter.notifyDataSetChanged();
				break;

			case 1002:
				Toast.makeText(SeckillActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seckill);
		
		init();
		// The first page loads at once; pagenow starts at 1, so both lists are cleared first.
		gainSeckillPro();
	}

	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		cdtimeTV = (TextView)findViewById(R.id.cdtimeTV);
		sproList = (PullToRefreshGridView)findViewById(R.id.sproList);
		sproList.setMode(PullToRefreshBase.Mode.BOTH);
		areaProAdapter = new AreaProAdapter(SeckillActivity.this, hotproList, 3);
		sproList.setAdapter(areaProAdapter);
		sproList.setOnItemClickListener(this);
		sproList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Back to page 1, so gainSeckillPro empties both lists before refilling them.
				pagenow = 1;
				gainSeckillPro();
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// On or past the last page no request is sent, and onRefreshComplete alone stops
				// the indicator. Before the first answer totalpage is 0, so pulling up loads
				// nothing.
				if (pagenow >= totalpage) {
					sproList.onRefreshComplete();
				} else {
					pagenow++;
					gainSeckillPro();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		String memberId = SharePreferenceUtil.getFromSP(this, "memberId");
		// A null memberId and an empty one both count as logged out.
		if(memberId==null || "".equals(memberId)){
			intent = new Intent(SeckillActivity.this, LoginActivity.class);
			startActivity(intent);
		}else{
			intent = new Intent(SeckillActivity.this, ProTwoInfoActivity.class);
			intent.putExtra("proId", hotproList.get(arg2).getGoodsId());
			// The detail screen gets the status from the last load, not one worked out again at
			// tap time.
			intent.putExtra("timeSta", timeStatus);
			startActivity(intent);
		}
	}
	
	/*
	 * 获取秒杀商品
	 */
	public void gainSeckillPro(){
		// Each call replaces progressDialog, and the handler closes whichever dialog is newest.
		progressDialog = ProgressDialog.show(SeckillActivity.this, null, "加载中...");
		progressDialog.setCancelable(true);
		
		// Page 1 starts over: both lists are emptied before the new page is requested.
		if(pagenow == 1){
			hotproListOne.clear();
			hotproList.clear();
		}
		
		String url = Constants.SERVERURL + "/Json/getMsGoods.aspx?"
				+ "page="+pagenow;
		
		StringRequest stringResult = new StringRequest(Request.Method.GET,url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===秒杀专区", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							// A result of 0 means success; any other value leads to the failure
							// toast through message 1002.
							int res = json.getInt("result");
							if (res == 0) {
								String elements = json.getString("data");
								// Constants.parser turns the data string into a Gson tree, and
								// Constants.gson maps it to HotProInfo rows through the
								// TypeToken's generic type.
								JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);  
								hotproListOne = Constants.gson.fromJson(elementsArray, new TypeToken<ArrayList<HotProInfo>>() {}.getType());
								totalpage = json.getInt("sumPage");
								// The sale window is read from the first row only, so all rows are
								// taken to share one time. An empty page leaves timeStatus and
								// timeMsg as they were.
								if(elementsArray.size() > 0){
									// The raw startTime and endTime strings are read again through
									// org.json from the same data array.
									JSONObject first = json.getJSONArray("data").getJSONObject(0);
									setTimeStatus(first.getString("startTime"), first.getString("endTime"));
								}
								handler.sendEmptyMessage(1001);
							}else{
								userMsg = "失  败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are only logged.
						Log.e("错误", error.getMessage() + "");
					}
				});

		// Uses the app's shared Volley queue, whose response listeners run before handler message
		// 1001 is sent.
		AppController.mRequestQueue.add(stringResult);
	}

	/** 按活动时间设置 timeStatus */
	public void setTimeStatus(String startTime, String endTime) throws Exception{
		// Times are parsed in the device's default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// Before the start gives 3 and after the end gives 1. Anything else gives 2, so a now
		// exactly equal to endTime still counts as running.
		if(now < df.parse(startTime).getTime()){
			timeStatus = 3;
			timeMsg = "活动未开始  " + startTime + " 开抢";
		}else if(now > df.parse(endTime).getTime()){
			timeStatus = 1;
			timeMsg = "活动已结束";
		}else{
			timeStatus = 2;
			timeMsg = "秒杀进行中  " + endTime + " 结束";
		}
	}
}
