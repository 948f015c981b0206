/*
 * Shows a pull-to-refresh list of popular products, loaded from the server one page at a time.
 * onCreate builds the list and requests page 1. Pull-down reloads page 1, and pull-up requests the
 * next page until totalpage is reached. Each response parses one page into hotproListOne and posts
 * 1001, and the handler then appends that page to hotproList and refreshes the adapter. Tapping a
 * product opens its details, or the login screen when no member is stored.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.adapter.HotAdapter;
import com.prisatix.eneity.HotProInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 热门商品列表界面
 */

public class HotProActivity extends Activity implements OnItemClickListener{
 private RelativeLayout returnBtn;
 private PullToRefreshListView proList;
 HotAdapter hotAdapter;
 
 ProgressDialog progressDialog;
 /**
  * Every loaded page; it is only cleared and appended, so the object handed to HotAdapter in init
  * stays the list being filled.
  */
 ArrayList<HotProInfo> hotproList = new ArrayList<HotProInfo>();
 /**
  * Latest page parsed by the response callback, waiting for the 1001 handler step to append it.
  */
 ArrayList<HotProInfo> hotproListOne = new ArrayList<HotProInfo>();
 String userMsg;
 /**
  * One-based page to request; a value of 1 makes gainHotPro empty both lists before the request.
  */
 private int pagenow = 1;
 /**
  * Page count from the last response's sumPage; it stays zero until one arrives, so an early
  * pull-up only stops the refresh.
  */
 private int totalpage;
 
 Intent intent = null;
 
  @Override
 protected void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   setContentView(R.layout.hotpeo);
   init();
   gainHotPro();
 }
  
  public void init(){
	  returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
	  returnBtn.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View arg0) {
			finish();
		}
		  
	  });
	  proList = (PullToRefreshListView)findViewById(R.id.proList);
	  proList.setMode(Mode.BOTH);
	  hotAdapter = new HotAdapter(this, hotproList);
	  proList.setAdapter(hotAdapter);
	  proList.setOnItemClickListener(this);
	  proList.setOnRefreshListener(new OnRefreshListener2<ListView>(){

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			  String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			pagenow = 1;
			gainHotPro();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Example: with totalpage 4, a pull-up at page 4 makes no request, while one at page 2
			// loads page 3 and appends it.
			if(pagenow >= totalpage){
				proList.onRefreshComplete();
			}else{
				pagenow++;
				gainHotPro();
			}
		}
		  
	  });
  }
  
	/**
	 * Code 1001 means a page was parsed and code 1002 means the server result was not 0. Both
	 * codes dismiss the loading dialog, and failures show a fixed toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
			
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				if(progressDialog != null){
					progressDialog.cancel();
				}
				switch(msg.what){
				case 1001:
					hotproList.addAll(hotproListOne);
					proList.onRefreshComplete();
					hotAdapter.notifyDataSetChanged();
					break;
				case 1002:
					Toast.makeText(HotProActivity.this, "失  败", Toast.LENGTH_SHORT).show();
					break;
					
				}
			}
		};

	  /******************************************点击商品**************************************************************/
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// A missing or empty memberId opens login; otherwise the tapped position picks the
			// goods id passed as proId.
			String memberId = SharePreferenceUtil.getFromSP(HotProActivity.this, "memberId");
			if(memberId != null &&	!"".equals(memberId)){
				intent = new Intent(HotProActivity.this,ProInfoActivity.class);
				intent.putExtra("proId", hotproList.get(arg2).getGoodsId());
				startActivity(intent);
			}else{
				intent = new Intent(HotProActivity.this,LoginActivity.class);
				startActivity(intent);
			}
			
		}
  /************************************************获得热门商品**********************************************/
  	public void gainHotPro(){
  		// The dialog is cancelable because it closes only on a handler message, and network errors
  		// and parse exceptions post none.
  		progressDialog = ProgressDialog.show(
  				HotProActivity.this,null, "加载中...");
  		progressDialog.setCancelable(true);
  		if(pagenow == 1){
  			hotproListOne.clear();
  			hotproList.clear();
  		}
  		// Only the page number varies; for example, the third page requests page=3.
  		String url = Constants.SERVERURL+"/Json/getRmGoods.aspx?"+"page="+pagenow;
  		StringRequest stringResult = new StringRequest(Method.GET, url,
  		        new Response.Listener<String>() {
  		            @Override
  		            public void onResponse(String result) {
  		                Log.e("httpResult===热门商品列表", "" + result);
  		                try {
  		                	JSONObject json = new JSONObject(result);
  		                	int res = json.getInt("result");
  		                	if(res == 0){
  		                		String elements = json.getString("data");
  		                		JsonArray elementsArray = (JsonArray) Constants.parser
  										.parse(elements);
  		                	    hotproListOne = Constants.gson.fromJson(elementsArray,
  								new TypeToken<ArrayList<HotProInfo>>() {
  								}.getType());
  		                	    // sumPage sets the limit that onPullUpToRefresh checks before
  		                	    // requesting another page.
  		                	    totalpage = json.getInt("sumPage");
  		                		handler.sendEmptyMessage(1001);
  		                	}else{
  		                		handler.sendEmptyMessage(1002);
  		                	}
  		                } catch (Exception e) {
  		                    e.printStackTrace();
  		                }
  		            }
  		        }, new Response.ErrorListener() {
  		            @Override
  		            public void onErrorResponse(VolleyError error) {
  		                // Errors are only logged, so the list and refresh indicator are left as
  		                // they are.
  		                Log.e("错误", error.getMessage()+"");

  		            }
  		        });

  		AppController.mRequestQueue.add(stringResult);
  	}
   @Override
    public void onStop() {
        super.onStop();
        // Asks the shared queue to cancel requests tagged with this activity when it stops.
        AppController.mRequestQueue.cancelAll(this);
    }
}
