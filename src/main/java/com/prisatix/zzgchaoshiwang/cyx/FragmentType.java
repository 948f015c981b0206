/*
 * Shows a category list beside a pull-to-refresh product grid, with both loaded from the server
 * through Volley. Creating the view the first time requests the categories. The 1001 handler
 * message then builds the category adapter and loads the first category's products. Category taps,
 * pull-down, the search button and pull-up all set pagenow and call gainPro or gainSearPro. Their
 * responses parse one page into hotproListOne and post 1003, so the handler appends that page to
 * hotproList; the search flag, pagenow and totalpage decide which request a pull-up repeats.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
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
import com.prisatix.adapter.TypeAdapter;
import com.prisatix.adapter.TypeProAdapter;
import com.prisatix.eneity.HotProInfo;
import com.prisatix.eneity.TypeInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 商品分类主界面
 */
public class FragmentType extends Fragment implements OnClickListener,OnItemClickListener{
	
	private EditText contentET;
	private Button searchBtn;
	
	 private ListView typeList;
	 TypeAdapter typeAdapter;
	 private PullToRefreshGridView proList;
	 TypeProAdapter typeProAdapter;
	 ProgressDialog progressDialog;
	 
	 /**
	  * Replaced wholesale by each category response; the 1001 handler case then builds a new
	  * TypeAdapter over the new list object.
	  */
	 ArrayList<TypeInfo> tinfoList = new ArrayList<TypeInfo>();
	 /**
	  * Every product page loaded so far for the grid; it is only cleared and appended, never
	  * reassigned, so the object given to TypeProAdapter in init stays the one being filled.
	  */
	 ArrayList<HotProInfo> hotproList = new ArrayList<HotProInfo>();
	 /**
	  * Most recent page from the server, assigned in the response callback and copied into
	  * hotproList when the handler receives 1003.
	  */
	 ArrayList<HotProInfo> hotproListOne = new ArrayList<HotProInfo>();
	 /**
	  * Text shown by the 1002 toast; it is set just before that message is sent.
	  */
	 String userMsg;
	 String typeId;
	 /**
	  * One-based page to request; a value of 1 when a loader runs makes it empty both product
	  * lists first.
	  */
	 private int pagenow = 1;
	 /**
	  * Page count taken from the last product response's sumPage; it stays zero until one arrives,
	  * so an early pull-up just ends the refresh.
	  */
	 private int totalpage;
	 /**
	  * Set to false by gainPro and to true by gainSearPro, so a pull-up fetches the next page of
	  * the same kind of list.
	  */
	 boolean search;// 列表是否为搜索结果
	
	 Intent intent = null;
	 
	    private View mView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		       // The inflated view is kept for later calls, so init and the category request run
		       // only once per fragment instance and the loaded lists are kept.
		       if (mView == null) {
		           initView(inflater, container);
		        }
				return mView;
		}
		  private void initView(LayoutInflater inflater, ViewGroup container) {
			
	           mView = inflater.inflate(R.layout.fragment_type, container, false);
	       	
	    	   init();
	    	   
	    	   gainType();
	       }

		public void init(){
			contentET = (EditText)mView.findViewById(R.id.contentET);
			searchBtn = (Button)mView.findViewById(R.id.searchBtn);
			searchBtn.setOnClickListener(this);
			typeList = (ListView)mView.findViewById(R.id.typeList);
			
			typeList.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Picking a category leaves search mode: the text is cleared, the row is
					// highlighted, and page 1 of that category is loaded, which empties the grid
					// first.
					contentET.setText("");
					typeAdapter.setSelectItem(arg2);
					typeAdapter.notifyDataSetChanged();
					typeId = tinfoList.get(arg2).getId();
					pagenow = 1;
					gainPro();
				}
				
			});
		    proList = (PullToRefreshGridView)mView.findViewById(R.id.proList);
		    proList.setMode(Mode.BOTH);
		    typeProAdapter = new TypeProAdapter(getActivity(),hotproList);
		    proList.setAdapter(typeProAdapter);
		    proList.setOnItemClickListener(this);
		    proList.setOnRefreshListener(new OnRefreshListener2<GridView>(){
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					 // Pull-down stamps the current date and time on the refresh header, then
					 // reloads page 1 of the current category, dropping any search text.
					 String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					contentET.setText("");
					pagenow = 1;
					gainPro();
				}
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					// Example: with totalpage 3 and pagenow 3, no request is made and the refresh
					// indicator is stopped; with pagenow 2 it becomes 3 and the same list type is
					// fetched.
					if(pagenow >= totalpage){
						proList.onRefreshComplete();
					}else{
						pagenow++;
						if(search) gainSearPro(); else gainPro();
					}
				}
		    	
		    });
		}
	/**
	 * Receives the codes posted by the response callbacks: 1001 when categories are parsed, 1002
	 * when the server returns a non-zero result, and 1003 when a product page is parsed. Every
	 * code first cancels the loading dialog.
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
					typeAdapter = new TypeAdapter(getActivity(),tinfoList);
					typeList.setAdapter(typeAdapter);
					typeAdapter.notifyDataSetChanged();		
					// With an empty category list, no product request is made and typeId stays
					// unset.
					if(tinfoList.size()>0){
						typeId = tinfoList.get(0).getId();
						pagenow = 1; 
						gainPro();
					}
					break;
				case 1002:
					Toast.makeText(getActivity(), userMsg, Toast.LENGTH_SHORT).show();
					break;
				case 1003:
					// Appending instead of replacing lets pull-up paging build up the list; page 1
					// starts from lists the loader has already emptied.
					hotproList.addAll(hotproListOne);
					proList.onRefreshComplete();
					typeProAdapter.notifyDataSetChanged();
					break;
					
				}
			}
		};

	/******************************************点击商品**************************************************************/
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Opening a product needs a stored memberId, and a null or empty value opens the login
		// screen instead; the tapped position picks the goods id from hotproList.
		String memberId = SharePreferenceUtil.getFromSP(getActivity(), "memberId");
		if(memberId != null &&	!"".equals(memberId)){
			intent = new Intent(getActivity(),ProInfoActivity.class);
			intent.putExtra("proId", hotproList.get(arg2).getGoodsId());
			startActivity(intent);
		}else{
			intent = new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
		}
		
	}
		
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.searchBtn:
			// Blank or whitespace-only input only shows a prompt; otherwise the search starts
			// again from page 1.
			String content = contentET.getText().toString().trim();
			if(content == null || "".equals(content)){
				Toast.makeText(getActivity(), "请输入商品名称", Toast.LENGTH_SHORT).show();
			}else{
				pagenow = 1;
				gainSearPro();
			}
			break;
		
		}
		
	}
	/***********************************获得商品分类********************************************/
		public void gainType(){
			// Success needs result 0 and a Data array, spelled with a capital D here unlike the
			// product calls. A parse exception is printed and no message is sent, so the screen
			// stays unchanged.
			String url = Constants.SERVERURL+"/Json/getFl.aspx";
			StringRequest stringResult = new StringRequest(Method.GET, url,
			        new Response.Listener<String>() {
			            @Override
			            public void onResponse(String result) {
			                Log.e("httpResult===商品分类", "" + result);
			                try {
			                	JSONObject json = new JSONObject(result);
			                	int res = json.getInt("result");
			                	if(res == 0){
			                		String elements = json.getString("Data");
			                		JsonArray elementsArray = (JsonArray) Constants.parser
											.parse(elements);
			                		tinfoList = Constants.gson.fromJson(elementsArray,
									new TypeToken<ArrayList<TypeInfo>>() {
									}.getType());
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
			                // Network errors are only logged, and no handler message follows.
			                Log.e("错误", error.getMessage()+"");

			            }
			        });

			AppController.mRequestQueue.add(stringResult);
		}
	/********************************获得分类商品********************************************************/
	public void gainPro(){
		search = false;
		// The dialog is cancelable because only a handler message dismisses it, and network errors
		// and parse failures send none.
		progressDialog = ProgressDialog.show(
				getActivity(),null, "加载中...");
		progressDialog.setCancelable(true);
		if(pagenow == 1){
			hotproListOne.clear();
			hotproList.clear();
		}
		// typeId and pagenow are joined as they are; for example, category 5 page 2 gives
		// id=5&page=2.
		String url = Constants.SERVERURL+"/Json/getFlGoods.aspx?"+"id="+typeId+"&"+"page="+pagenow;
		StringRequest stringResult = new StringRequest(Method.GET, url,
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String result) {
		                Log.e("httpResult===分类商品", "" + result);
		                try {
		                	JSONObject json = new JSONObject(result);
		                	int res = json.getInt("result");
		                	if(res == 0){
		                		String elements = json.getString("data");
		                		JsonArray elementsArray = (JsonArray) Constants.parser
										.parse(elements);
		                	    // Only the page is stored here; adding it to hotproList is left to
		                	    // the 1003 handler step, which also ends the pull refresh.
		                	    hotproListOne = Constants.gson.fromJson(elementsArray,
								new TypeToken<ArrayList<HotProInfo>>() {
								}.getType());
		                	    // sumPage bounds the paging checked in onPullUpToRefresh.
		                	    totalpage = json.getInt("sumPage");
		                		handler.sendEmptyMessage(1003);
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
		                Log.e("错误", error.getMessage()+"");

		            }
		        });

		AppController.mRequestQueue.add(stringResult);
	}
	/********************************获得搜索商品********************************************************/
	public void gainSearPro(){
		search = true;
		progressDialog = ProgressDialog.show(
				getActivity(),null, "加载中...");
		progressDialog.setCancelable(true);
		if(pagenow == 1){
			hotproListOne.clear();
			hotproList.clear();
		}
		// The search text is read from the field on every call, so later pages use whatever it
		// holds at that time. The one-argument URLEncoder.encode uses the platform default
		// charset, and the stored memberId is inserted without encoding.
		String url = Constants.SERVERURL+"/Json/getSearch.aspx?"+"customId="+SharePreferenceUtil.getFromSP(getActivity(), "memberId")+
				"&"+"name="+URLEncoder.encode(contentET.getText().toString().trim())+"&"+"page="+pagenow;
		StringRequest stringResult = new StringRequest(Method.GET, url,
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String result) {
		                Log.e("httpResult===搜索商品", "" + result);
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
		                	    totalpage = json.getInt("sumPage");
		                		handler.sendEmptyMessage(1003);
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
		                Log.e("错误", error.getMessage()+"");

		            }
		        });

		AppController.mRequestQueue.add(stringResult);
	}
	
	 @Override
	    public void onStop() {
	        super.onStop();
	        // Asks the shared queue to cancel requests tagged with this fragment when it stops.
	        AppController.mRequestQueue.cancelAll(this);
	    }
}
