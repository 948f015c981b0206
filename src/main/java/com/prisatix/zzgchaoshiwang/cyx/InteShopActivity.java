/*
 * Shows a pull-to-refresh grid of points-mall goods, loaded from the server one page at a time.
 * onCreate builds the grid and requests page 1. Pull-down reloads page 1, and pull-up fetches the
 * next page while pagenow is below totalpage. Each response parses a page into sinfoListOne and
 * posts 1001, and the handler appends it to sinfoList, ends the refresh and updates the adapter.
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
import android.widget.GridView;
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
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.prisatix.adapter.InteShopAdapter;
import com.prisatix.eneity.InteShopInfo;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 积分商城界面
 */

public class InteShopActivity extends Activity implements OnItemClickListener{
	
 private RelativeLayout returnBtn;
 private PullToRefreshGridView shopList;
 InteShopAdapter shopAdapter;
 
 ProgressDialog progressDialog;
 /**
  * Every loaded page; it is cleared and appended in place, so the list object given to
  * InteShopAdapter stays current.
  */
 ArrayList<InteShopInfo> sinfoList = new ArrayList<InteShopInfo>();
 /**
  * Latest page from the server, reassigned by the response callback and appended by the handler.
  */
 ArrayList<InteShopInfo> sinfoListOne = new ArrayList<InteShopInfo>();
 String userMsg;
 /**
  * One-based page to request; when it is 1, gainShop empties both lists before requesting.
  */
 private int pagenow = 1;
 /**
  * Page count from the last sumPage value; it is zero before any response, which makes the first
  * pull-up only stop the refresh.
  */
 private int totalpage;
 
  @Override
 protected void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   setContentView(R.layout.inte_shop);
   init();
   gainShop();
 }
  
  public void init(){
	  returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
	  returnBtn.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View arg0) {
			finish();
		}
		  
	  });
	  shopList = (PullToRefreshGridView)findViewById(R.id.shopList);
	  shopList.setMode(Mode.BOTH);
	  shopAdapter = new InteShopAdapter(this,sinfoList);
	  shopList.setAdapter(shopAdapter);
	  shopList.setOnItemClickListener(this);
	  shopList.setOnRefreshListener(new OnRefreshListener2<GridView>(){

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<GridView> refreshView) {
			 String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
					        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		pagenow = 1;
		gainShop();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<GridView> refreshView) {
			// Example: with totalpage 2, a pull-up at page 1 loads page 2, and a second pull-up
			// just ends the refresh.
			if(pagenow >= totalpage){
				shopList.onRefreshComplete();
			}else{
				pagenow++;
				gainShop();
			}
		}
		  
	  });
  }
  
	/**
	 * Every message dismisses the loading dialog first; 1001 appends the parsed page, and 1002
	 * shows the text stored in userMsg.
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
					sinfoList.addAll(sinfoListOne);
					shopList.onRefreshComplete();
					shopAdapter.notifyDataSetChanged();
					break;
				case 1002:
					Toast.makeText(InteShopActivity.this, userMsg, Toast.LENGTH_SHORT).show();
					break;
					
				}
			}
		};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

  /************************************************获得积分商城**********************************************/
  	public void gainShop(){
  		// Cancelable because only a handler message closes it, and network errors or parse
  		// exceptions post none.
  		progressDialog = ProgressDialog.show(
  				InteShopActivity.this,null, "加载中...");
  		progressDialog.setCancelable(true);
  		if(pagenow == 1){
  			sinfoListOne.clear();
  			sinfoList.clear();
  		}
  		// For example, the second page requests page=2 on the points-goods endpoint.
  		String url = Constants.SERVERURL+"/Json/getJfGoods.aspx?"+"page="+pagenow;
  		StringRequest stringResult = new StringRequest(Method.GET, url,
  		        new Response.Listener<String>() {
  		            @Override
  		            public void onResponse(String result) {
  		                Log.e("httpResult===积分商城列表", "" + result);
  		                try {
  		                	JSONObject json = new JSONObject(result);
  		                	int res = json.getInt("result");
  		                	if(res == 0){
  		                		String elements = json.getString("data");
  		                		JsonArray elementsArray = (JsonArray) Constants.parser
  										.parse(elements);
  		                	    // Only the new page is stored here; the handler merges it into
  		                	    // sinfoList on the main loop.
  		                	    sinfoListOne = Constants.gson.fromJson(elementsArray,
  								new TypeToken<ArrayList<InteShopInfo>>() {
  								}.getType());
  		                	    totalpage = json.getInt("sumPage");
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
  		                // Network errors are only logged, and the grid keeps its current contents.
  		                Log.e("错误", error.getMessage()+"");

  		            }
  		        });

  		AppController.mRequestQueue.add(stringResult);
  	}
}
