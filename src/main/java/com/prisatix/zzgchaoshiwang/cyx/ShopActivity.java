/*
 * Lists shops of one category near a given location, page by page, with search and two sort
 * orders, and decides which screen a shop tap opens. gainShop builds a GET query from the intent
 * extras, sortV, the search box and pagenow, and Volley returns one page into sinfoListOne.
 * Handler then appends that page to sinfoList, which the adapter shows. Page 1 always clears both
 * lists first, and pull-up raises pagenow until totalpage. Separately, gainTime fetches the
 * platform's hours, and through handler message 1003 comTime sets whereId, which onItemClick
 * reads.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.adapter.ShopAdapter;
import com.prisatix.eneity.ShopInfo;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/****
 * ==================================================
 * 功          能:商家列表
 * ==================================================
 */
public class ShopActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	Intent intent = null;
	String shopId,addr;
	/**
	 * Backing list shared with shopAdapter. It grows only through addAll in handler and is emptied
	 * only when a request for page 1 starts.
	 */
	ArrayList<ShopInfo> sinfoList = new ArrayList<ShopInfo>();
	/**
	 * Holds just the latest page from a response. Each successful parse replaces it outright.
	 */
	ArrayList<ShopInfo> sinfoListOne = new ArrayList<ShopInfo>();
	
	ShopAdapter shopAdapter;
	ProgressDialog progressDialog;
	private PullToRefreshListView shopList;
	
	private RelativeLayout returnBtn;
	private EditText contentET;
	private Button disBtn;
	private Button starBtn;
	
	private Button searchBtn;
	private TextView addrTV;
	
	//分页
	private int pagenow = 1;
	/**
	 * Set from sumPage of the last successful response and 0 until then, so a pull-up before any
	 * page arrives just ends the refresh.
	 */
	private int totalpage;
	/**
	 * 1 is set by disBtn and 2 by starBtn; the value is sent as orderBy.
	 */
	int sortV = 1;
	/**
	 * Text shown by handler for message 1002. Every sender sets it just before sending that
	 * message.
	 */
	String userMsg;
	String log,lat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);
		
		// log and lat are later sent as jingdu and weidu, and shopId as sjLx.
		shopId = getIntent().getStringExtra("shopId");
		log = getIntent().getStringExtra("log");
		lat = getIntent().getStringExtra("lat");
		addr = getIntent().getStringExtra("addr");
		
		init();
		// Both requests run at once and may finish in either order. Until gainTime's reply reaches
		// comTime, whereId keeps its default of 1.
		gainShop();
		gainTime();
	}
	
	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		
		addrTV = (TextView)findViewById(R.id.addrTV);
		addrTV.setText(addr);
		
		contentET = (EditText)findViewById(R.id.contentET);
		
		searchBtn = (Button)findViewById(R.id.searchBtn);
		disBtn = (Button)findViewById(R.id.disBtn);
		starBtn = (Button)findViewById(R.id.starBtn);
		
		searchBtn.setOnClickListener(this);
		disBtn.setOnClickListener(this);
		starBtn.setOnClickListener(this);
		
		shopList = (PullToRefreshListView)findViewById(R.id.shopList);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
		// page.
		shopList.setMode(PullToRefreshBase.Mode.BOTH);
		shopAdapter = new ShopAdapter(ShopActivity.this,sinfoList);
		shopList.setAdapter(shopAdapter);
		shopList.setOnItemClickListener(this);
		shopList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label); 
				pagenow = 1;
				gainShop();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with totalpage 3, pulls from page 1 request page 2 and then page 3. A
				// further pull only ends the refresh animation and sends no request.
				if(pagenow>=totalpage){
					shopList.onRefreshComplete();
				}else{
					pagenow = pagenow+1;
					gainShop();
				}
			}
		});
	}
	
	String shour1,shour2,ehour1,ehour2;
	public void gainTime(){
		String url = Constants.SERVERURL+"/Json/getHours.aspx";
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===平台休息时间",url + "\n" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								// comTime parses shour1 and shour2 with the pattern HH:mm:ss. A
								// value it cannot parse leaves whereId as it was.
								shour1 = json.getString("hours1");
								shour2 = json.getString("hours2");
								
								ehour1 = json.getString("hours3");
								ehour2 = json.getString("hours4");
								
								handler.sendEmptyMessage(1003);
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
					public void onErrorResponse(VolleyError volleyError) {
						Log.e("错误", volleyError.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1002);
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}
	/**比较时间**/
	int whereId = 1;//2休息,1非休息
	public void comTime(){
		Calendar calendar = Calendar.getInstance();  
		int hour = calendar.get(Calendar.HOUR_OF_DAY);//小时  
		int minute = calendar.get(Calendar.MINUTE);//分  
		int second = calendar.get(Calendar.SECOND);//秒
		try {
			// The current time is rebuilt as a string and parsed with the same pattern as the
			// server hours. This puts every Date on the same base day, so getTime values can be
			// compared.
			String newtime = hour+":"+minute+":"+second;
			// Under SimpleDateFormat's default lenient parsing, 24:00:00 rolls over to midnight of
			// the next day. That makes d4 the end of the base day and d5 its start.
			String nodetime1 = "24:00:00";
			String nodetime2 = "00:00:00";
			
			DateFormat df = new SimpleDateFormat("HH:mm:ss");
			
			Date d1 = df.parse(shour1);
			Date d2 = df.parse(shour2);
			
			Date d3 = df.parse(newtime);
			
			Date d4 = df.parse(nodetime1);
			Date d5 = df.parse(nodetime2);
			
			// Start after end means the window wraps past midnight. Example: with 22:00:00 and
			// 08:00:00, 23:00 passes the first test and 07:00 the second, giving 1, while 12:00
			// gives 2. Boundary times such as exactly 22:00:00 fail both strict comparisons and
			// give 2.
			if(d1.getTime()>d2.getTime()){//10:10:00,8:19:00
				if(d1.getTime()<d3.getTime()&&d4.getTime()>d3.getTime()){//22:00:00
					whereId = 1;
				}else if(d5.getTime()<d3.getTime()&&d2.getTime()>d3.getTime()){
					whereId = 1;
				}else{
					whereId = 2;
				}
			}else if(d1.getTime()<d2.getTime()){//8:00:00,10:00:00
				if(d1.getTime()<d3.getTime()&&d2.getTime()>d3.getTime()){//10:00:00
					whereId = 1;
				}else{
					whereId = 2;
				}
			}else if(d1.getTime()==d2.getTime()){//12:00:00,12:00:00
				whereId = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A shop whose YyZt is "1" opens ShopInfoActivity when whereId is 1 and
		// ShopShowImgActivity when it is 2. Any other YyZt opens ShopShowOneImgActivity without a
		// shop id.
		if("1".equals(sinfoList.get(position).getYyZt())){
			if(whereId==1){
				intent = new Intent(this,ShopInfoActivity.class);
				intent.putExtra("busiId", sinfoList.get(position).getSjId());
				startActivity(intent);
			}else{
				intent = new Intent(this,ShopShowImgActivity.class);
				intent.putExtra("busiId", sinfoList.get(position).getSjId());
				startActivity(intent);
			}
		}else{
			intent = new Intent(this,ShopShowOneImgActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.searchBtn:
			String content = contentET.getText().toString().trim();
			// Only this button checks the box. gainShop reads the text again itself, so the sort
			// buttons and pulls reuse whatever is in the box, even when it is empty.
			if(content==null||"".equals(content)){
				Toast.makeText(this, "请输入商品名称", Toast.LENGTH_SHORT)
				.show();
			}else{
				pagenow = 1;
				gainShop();
			}
			break;
		case R.id.returnBtn:
			finish();
			break;
		case R.id.disBtn:
			// The chosen sort is highlighted and the other dimmed. Each sort change restarts at
			// page 1.
			disBtn.setTextColor(getResources().getColor(R.color.titleColor));
			starBtn.setTextColor(getResources().getColor(R.color.reviseDeep));
			sortV = 1;
			pagenow = 1;
			gainShop();
			break;
		case R.id.starBtn:
			disBtn.setTextColor(getResources().getColor(R.color.reviseDeep));
			starBtn.setTextColor(getResources().getColor(R.color.titleColor));
			sortV = 2;
			pagenow = 1;
			gainShop();
			break;
		}
	}
	
	public void gainShop(){
		progressDialog = ProgressDialog.show(ShopActivity.this, null, "加载中...");
		progressDialog.setCancelable(true);
		// Clearing before the request empties the visible list at once on a first-page load. Later
		// pages leave existing rows so the response can append to them.
		if(pagenow==1){
			sinfoListOne.clear();
			sinfoList.clear();
			shopAdapter.notifyDataSetChanged();
		}
		
		// Example: shopId 5, sortV 2, an empty search and page 3 give a query ending in
		// orderBy=2&search=&page=3. A null extra is concatenated as the text null.
		String url = Constants.SERVERURL+"/Json/getSj.aspx?" 
			+"sjLx=" +shopId + "&"
			+"jingdu=" +log + "&"
			+"weidu=" +lat + "&"
			+"orderBy=" +sortV + "&"
			+"search=" +URLEncoder.encode(contentET.getText().toString().trim()) + "&"
			+"page=" +pagenow;
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===商家列表",url + "\n" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								String elements = json.getString("data");
								
								// data arrives as a JSON string that Gson's parser turns into an
								// array. A non-array value makes the cast throw, which lands in
								// the catch below.
								JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
								sinfoListOne = Constants.gson.fromJson(elementsArray,new TypeToken<ArrayList<ShopInfo>>(){}.getType());
								totalpage = json.getInt("sumPage");
								handler.sendEmptyMessage(1001);
							} else {
								userMsg = "失  败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
							userMsg = "网络错误";
							// A parsing failure goes down the same path as a network error,
							// including the page step-back.
							if (pagenow > 1) pagenow--;
							handler.sendEmptyMessage(1002);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e("错误", volleyError.getMessage() + "");
						// A failed pull-up steps the page back, so the same page is asked for again.
						userMsg = "网络错误";
						if (pagenow > 1) pagenow--;
						handler.sendEmptyMessage(1002);
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				// Appending rather than replacing is what builds the multi-page list.
				// onRefreshComplete stops the pull animation whether or not a pull started the
				// load.
				sinfoList.addAll(sinfoListOne);
				shopList.onRefreshComplete();
				shopAdapter.notifyDataSetChanged();
				break;
			case 1002:
				// Failures keep the rows already shown and only end the refresh and show userMsg.
				shopList.onRefreshComplete();
				Toast.makeText(ShopActivity.this, userMsg, Toast.LENGTH_SHORT)
						.show();
				break;
			case 1003:
				comTime();
				break;
			}
		}
	};
}
