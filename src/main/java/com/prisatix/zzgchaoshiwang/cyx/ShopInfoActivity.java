/*
 * Shows one merchant's page. On creation it reads the merchant id from the launching intent and
 * asks the server for the merchant's details and its product categories. Once the categories
 * arrive, it loads the first category's products page by page into a pull-to-refresh grid. Each
 * Volley callback stores its parsed data in a field and posts a message code to the handler, which
 * cancels the current progress dialog and updates the views; code 1002 shows the text in userMsg
 * as a toast. Category taps and pull gestures reset or advance pagenow and call gainPro again, and
 * product taps open the product page or the login page.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.prisatix.adapter.TypeAdapter;
import com.prisatix.adapter.TypeProAdapter;
import com.prisatix.eneity.BusiInfo;
import com.prisatix.eneity.HotProInfo;
import com.prisatix.eneity.TypeInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShopInfoActivity extends Activity implements AdapterView.OnItemClickListener ,View.OnClickListener{
	private TextView shopinfoTV;
	// 返回
	private RelativeLayout returnBtn;
	/**
	 * Loads the merchant image from its URL into imgView when Assign runs.
	 */
	BitmapUtils bitmapUtils;
	// 查看店铺信息
	private RelativeLayout shopRel;
	private ImageView showImg;
	private ImageView imgView;
	private TextView nameTV;
	private TextView phoneTV;
	private TextView addressTV;
	private TextView contentTV;
	private ListView typeList;
	private PullToRefreshGridView proList;
	private PullToRefreshScrollView scrollView;
	/**
	 * Holds only the most recently shown dialog; gainBusiInfo and gainPro each replace it, and the
	 * handler cancels whatever it holds when any message arrives.
	 */
	ProgressDialog progressDialog;
	private LinearLayout shopLin;
	TypeAdapter typeAdapter;
	String busiId;
	/**
	 * Text for the next 1002 toast, written by a callback just before it posts that code.
	 */
	String userMsg;
	TypeProAdapter typeProAdapter;
	/**
	 * Starts as an empty object, so ShopIntroAct can be opened before the details response
	 * replaces it.
	 */
	BusiInfo busiInfo=new BusiInfo();
	ArrayList<TypeInfo> tinfoList=new ArrayList<TypeInfo>();
	/**
	 * The grid adapter is built on this list object, so it is only ever cleared and appended to,
	 * never reassigned; it keeps every page loaded so far.
	 */
	ArrayList<HotProInfo> hotproList=new ArrayList<HotProInfo>();
	/**
	 * Replaced by each products response with that one page, which code 1004 then appends to
	 * hotproList.
	 */
	ArrayList<HotProInfo> hotproListOne=new ArrayList<HotProInfo>();
	/**
	 * Category whose products are shown; set to the first category when categories load and to the
	 * tapped one afterwards.
	 */
	String typeId;
	// 当前页
	private int pagenow = 1;
	/**
	 * Page count from the last products response (sumPage); it stays 0 until one arrives, so a
	 * pull-up before then only ends the refresh.
	 */
	private int totalpage;
	Intent intent=null;
	/**
	 * 1 means the detail block shopLin is hidden and 2 means it is shown; a tap on shopRel flips
	 * it.
	 */
	int showShopInfo=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopinfo);
		bitmapUtils = new BitmapUtils(this);
		busiId=getIntent().getStringExtra("busiId");
		init();
		// The two requests run independently and their responses may arrive in either order; only
		// gainBusiInfo shows a dialog.
		gainBusiInfo();
		gainType();
	}
	
	public void init(){
		shopinfoTV = (TextView) findViewById(R.id.shopinfoTV);
		shopinfoTV.setOnClickListener(this);
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		shopRel = (RelativeLayout) findViewById(R.id.shopRel);
		shopRel.setOnClickListener(this);
		showImg=(ImageView) findViewById(R.id.showImg);
		
		shopLin=(LinearLayout) findViewById(R.id.shopLin);
		imgView=(ImageView) findViewById(R.id.imgView);
		nameTV=(TextView) findViewById(R.id.nameTV);
		phoneTV=(TextView) findViewById(R.id.phoneTV);
		addressTV=(TextView) findViewById(R.id.addressTV);
		contentTV=(TextView) findViewById(R.id.contentTV);
		
		typeList=(ListView) findViewById(R.id.typeList);
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Marks the tapped row as selected and starts the product list over at page 1 for
				// that category.
				typeAdapter.setSelectItem(arg2);
				typeAdapter.notifyDataSetChanged();
				typeId=tinfoList.get(arg2).getId();
				pagenow=1;
				gainPro();
			}
		
		});
		
		proList = (PullToRefreshGridView) findViewById(R.id.proList);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page.
		proList.setMode(PullToRefreshBase.Mode.BOTH);
		typeProAdapter=new TypeProAdapter(ShopInfoActivity.this, hotproList);
		proList.setAdapter(typeProAdapter);
		proList.setOnItemClickListener(this);
		proList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pagenow=1;
				gainPro();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// With totalpage 3 and pagenow 3 this only stops the spinner; with pagenow 2 it
				// becomes 3, and page 3 is requested and appended.
				if(pagenow>=totalpage){
					proList.onRefreshComplete();
				}else{
					pagenow++;
					gainPro();
				}
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				Assign();
				break;
			case 1002:
				// Ends any pull refresh still showing, whichever request failed.
				proList.onRefreshComplete();
				Toast.makeText(ShopInfoActivity.this, userMsg, Toast.LENGTH_SHORT)
				.show();
				break;
			case 1003:
				// Rebuilt here because gainType assigns a new list object to tinfoList, which an
				// older adapter would not see.
				typeAdapter = new TypeAdapter(ShopInfoActivity.this, tinfoList);
				typeList.setAdapter(typeAdapter);
				typeAdapter.notifyDataSetChanged();
				// With no categories, no product request is made and the grid stays empty.
				if(tinfoList.size()>0){
					typeId=tinfoList.get(0).getId();
					pagenow=1;
					gainPro();
				}	
				break;
			case 1004:		
				// Appends the page just received; for page 1, gainPro has already emptied
				// hotproList, so the grid then shows only the new page.
				hotproList.addAll(hotproListOne);
				proList.onRefreshComplete();
				typeProAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};	
	
	public void Assign(){
		// Runs on code 1001; each line puts a fixed label before the server value.
		bitmapUtils.display(imgView,busiInfo.getHbImg());
		nameTV.setText("商家名称："+busiInfo.getName());
		phoneTV.setText("商家电话："+busiInfo.getPhone());
		addressTV.setText("商家地址："+busiInfo.getAdress());
		contentTV.setText("商家介绍："+busiInfo.getJieshao());
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Product taps need a stored memberId. A non-empty one opens ProInfoActivity with the
		// tapped item's goodsId, and a missing or empty one opens LoginActivity instead.
		String memberId=SharePreferenceUtil.getFromSP(ShopInfoActivity.this, "memberId");
		if(memberId!=null && !"".equals(memberId)){
			intent=new Intent(ShopInfoActivity.this, ProInfoActivity.class);
			intent.putExtra("proId", hotproList.get(arg2).getGoodsId());
			startActivity(intent);
		}else{
			intent=new Intent(ShopInfoActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.shopinfoTV:
			intent=new Intent(ShopInfoActivity.this, ShopIntroAct.class);
			// Passes whatever busiInfo holds now, which is the empty default if the details have
			// not arrived yet.
			intent.putExtra("busiInfo", busiInfo);
			startActivity(intent);
			break;
		case R.id.shopRel:
			if(showShopInfo==1){
				shopLin.setVisibility(View.VISIBLE);
				showShopInfo=2;
				showImg.setBackgroundResource(R.drawable.shop_up_img);
			}else{
				shopLin.setVisibility(View.GONE);
				showShopInfo=1;
				showImg.setBackgroundResource(R.drawable.shop_down_img);
			}			
			break;
		default:
			break;
		}
	}
	
	public void gainBusiInfo() {
		progressDialog = ProgressDialog.show(ShopInfoActivity.this, null,
				"加载中...");
		progressDialog.setCancelable(true);
		// The merchant id from the intent goes into the query string as sjId.
		String url = Constants.SERVERURL + "/Json/sjMx.aspx?" + "sjId=" + busiId;

		StringRequest stringResult = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						Log.e("httpResult===商家基本信息", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							// getInt throws when result is missing or not numeric, so such replies
							// land in the catch and show the network-error toast.
							int res = json.getInt("result");
							if (res == 0) {
								// On result 0, Gson maps the whole reply object onto BusiInfo.
								busiInfo=Constants.gson.fromJson(result, BusiInfo.class);
								handler.sendEmptyMessage(1001);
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
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1002);
					}
				});
		stringResult.setTag(this);
		AppController.mRequestQueue.add(stringResult);
		
	}
	
	public void gainType(){
		String url = Constants.SERVERURL + "/Json/getSjFl.aspx?" + "sjId=" + busiId;
		
		StringRequest stringResult = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						Log.e("httpResult===商家商品分类", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								// The categories sit under the key Data with a capital D; a
								// missing key throws and is reported as a network error.
								String elements = json.getString("Data");
								JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
								tinfoList = Constants.gson.fromJson(elementsArray,new TypeToken<ArrayList<TypeInfo>>() {}.getType());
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
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1002);
					}
				});
		stringResult.setTag(this);
		AppController.mRequestQueue.add(stringResult);
	}
	
	public void gainPro() {
		progressDialog = ProgressDialog.show(ShopInfoActivity.this, null,
				"加载中...");
		progressDialog.setCancelable(true);
		// Page 1 means a fresh list (first load, category change or pull-down), so both lists are
		// emptied and the grid is redrawn before the request.
		if (pagenow == 1) {
			hotproListOne.clear();
			hotproList.clear();
			typeProAdapter.notifyDataSetChanged();
		}
		// For example, typeId 5, busiId 8 and pagenow 2 give getSjFlGoods.aspx?id=5&sjId=8&page=2.
		String url = Constants.SERVERURL + "/Json/getSjFlGoods.aspx?"
				+ "id=" + typeId + "&" + "sjId=" + busiId + "&" + "page=" + pagenow;

		StringRequest stringResult = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						Log.e("httpResult===商家分类商品", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								// Here the key is lower-case data, unlike Data in gainType.
								String elements = json.getString("data");
								JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
								hotproListOne = Constants.gson.fromJson(elementsArray,
								new TypeToken<ArrayList<HotProInfo>>() {}
								.getType());
								// Refreshed with every page, so the pull-up limit follows the
								// latest reply.
								totalpage = json.getInt("sumPage");
								handler.sendEmptyMessage(1004);
							} else {
								userMsg = "失  败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							// Parse failures get the same handling as a failed request, including
							// stepping pagenow back.
							e.printStackTrace();
							userMsg = "网络错误";
							if (pagenow > 1) pagenow--;
							handler.sendEmptyMessage(1002);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						// A failed pull-up steps the page back, so the same page is asked for again.
						userMsg = "网络错误";
						if (pagenow > 1) pagenow--;
						handler.sendEmptyMessage(1002);
					}
				});
		stringResult.setTag(this);
		AppController.mRequestQueue.add(stringResult);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels this activity's requests (each is tagged with it) once the screen is gone.
		AppController.mRequestQueue.cancelAll(this);
	}
}
