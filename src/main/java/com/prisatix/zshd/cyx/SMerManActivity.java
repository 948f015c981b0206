/*
 * Lists a shop's goods page by page in a pull-to-refresh list, filtered by one of three status
 * tabs, and sends status changes for single goods. gainShopComm requests the current page and
 * status; its response places that page in cinfoListOne and posts 1001. The main-thread handler
 * then appends the page to cinfoList, the list the adapter shows. After a successful
 * reviseCommStatu, the handler reloads from page 1. All state is static and reached through main,
 * so onCreate must set main and init must build the adapter before any request. An EventBus
 * refresh event also reloads page 1.
 */
package com.prisatix.zshd.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.adapter.SHMerManAdapter;
import com.prisatix.eneity.SHCommInfo;
import com.prisatix.help.HandleEvent;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 此页面处理商家-商品管理
 */
public class SMerManActivity extends Activity implements OnClickListener{

	private RelativeLayout returnBtn;
	private TextView oneTV,twoTV,threeTV;

	/**
	 * Set in onCreate; the static methods use it as the context for dialogs, toasts and preference
	 * reads, so it must be set before they are called.
	 */
	public static SMerManActivity main;
	static String userMsg;
	static ProgressDialog progressDialog;

	static SHMerManAdapter shMerManAdapter;
	private static PullToRefreshListView mermanList;

	/**
	 * cinfoList is the same list object the adapter holds, so it is only cleared and appended to,
	 * never replaced. cinfoListOne is replaced by each parsed page.
	 */
	static ArrayList<SHCommInfo> cinfoList = new ArrayList<SHCommInfo>();
	static ArrayList<SHCommInfo> cinfoListOne = new ArrayList<SHCommInfo>();

	/**
	 * pagenow is the page last requested, starting at 1; totalpage comes from sumPage in each
	 * successful response.
	 */
	static int pagenow = 1, totalpage;//页数
	/**
	 * Status filter sent as zt: 0, 1 or 2 for the first, second or third tab.
	 */
	static int statusBtn = 0;

	@SuppressLint("HandlerLeak")
	static Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if(progressDialog!=null)
				progressDialog.cancel();

			switch(msg.what){
			case 1001:
				cinfoList.addAll(cinfoListOne);
				mermanList.onRefreshComplete();
				shMerManAdapter.notifyDataSetChanged();
				break;
			case 1002:
				mermanList.onRefreshComplete();
				Toast.makeText(main, userMsg, Toast.LENGTH_SHORT).show();					
				break;
			case 1003://处理成功
				pagenow = 1;
				gainShopComm();					
				Toast.makeText(main, userMsg, Toast.LENGTH_SHORT).show();					
				break;

			}

		};
	};

	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.sh_merman);
			main = this;
			// Static fields outlive the activity, so paging and tab state are reset for each new
			// instance.
			pagenow = 1; statusBtn = 0;

			// Paired with unregister in onDestroy so that refresh events only reach a live
			// instance.
			EventBus.getDefault().register(this);
			
			init();
			gainShopComm();
		}

	@SuppressWarnings("unchecked")
	public void init(){
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);

		oneTV = (TextView) findViewById(R.id.oneTV);
		twoTV = (TextView) findViewById(R.id.twoTV);
		threeTV = (TextView) findViewById(R.id.threeTV);
		oneTV.setOnClickListener(this);
		twoTV.setOnClickListener(this);
		threeTV.setOnClickListener(this);

		mermanList = (PullToRefreshListView) findViewById(R.id.mermanList);
		// BOTH lets a pull-down reload page 1 and a pull-up fetch the next page.
		mermanList.setMode(Mode.BOTH);

		shMerManAdapter = new SHMerManAdapter(SMerManActivity.this, cinfoList);
		mermanList.setAdapter(shMerManAdapter);
		mermanList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				pagenow = 1;
				gainShopComm();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// With totalpage 3 and pagenow 3, the gesture just ends without a request; with
				// pagenow 2, it becomes 3 and that page is requested.
				if(pagenow>=totalpage){
					mermanList.onRefreshComplete();
				}else{
					pagenow = pagenow+1;
					gainShopComm();
				}
			}
		});	

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		
	}

	@Subscribe(threadMode = ThreadMode.MAIN)  
	public void onUserEvent(HandleEvent event) {
		// Any other message text is ignored.
		if("refresh".equals(event.getMsg())){
			pagenow = 1;
			gainShopComm();
		}
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
		// Each tab highlights itself, dims the other two, switches the filter and restarts paging
		// from page 1.
		case R.id.oneTV:
			oneTV.setTextColor(getResources().getColor(R.color.titleColor));
			twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			statusBtn = 0;
			pagenow = 1;
			gainShopComm();
			break;
		case R.id.twoTV:
			oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			twoTV.setTextColor(getResources().getColor(R.color.titleColor));
			threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			statusBtn = 1;
			pagenow = 1;
			gainShopComm();
			break;
		case R.id.threeTV:
			oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			threeTV.setTextColor(getResources().getColor(R.color.titleColor));
			statusBtn = 2;
			pagenow = 1;
			gainShopComm();
			break;

		case R.id.returnBtn:
			finish();
			break;
		}

	}

	/**
	 * 获取商品管理列表
	 */
	public static void gainShopComm(){

		progressDialog = ProgressDialog.show(main, null,"加载中...");
		progressDialog.setCancelable(true);

		// Page 1 means a fresh load, so both lists are emptied and the adapter is notified before
		// the request goes out; later pages keep the rows already shown.
		if(pagenow==1){cinfoListOne.clear();///从第一页加载时 初始化集合
		cinfoList.clear();
		shMerManAdapter.notifyDataSetChanged();}


		// shopId comes from shared preferences; zt and page carry the current filter and page.
		String url = Constants.SERVERURL+"/Json/getShopGoods.aspx?"+
				"shopId="+SharePreferenceUtil.getFromSP(main, "shopId")+"&"+
				"zt="+statusBtn+"&"+
				"page="+pagenow;

		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {

						Log.e("httpResult===店铺商品", ""+result);

						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if(res==0){
								totalpage = json.getInt("sumPage");
								String elements = json.getString("data");
								// The data string is parsed by the shared JsonParser into a
								// JsonArray, then Gson maps it to a list of SHCommInfo.
								JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
								cinfoListOne = Constants.gson.fromJson(elementsArray, new TypeToken<ArrayList<SHCommInfo>>() {}.getType());
								// The page is only stored here on the network callback; it is
								// merged into the displayed list by the handler.
								handler.sendEmptyMessage(1001);
							}else{
								// Undoes the increment made by a pull-up, so the next pull-up asks
								// for the same page again; page 1 is never decremented.
								if(pagenow>1) pagenow--;
								userMsg = "失  败";
								handler.sendEmptyMessage(1002);
							}

						} catch (Exception e) {
							e.printStackTrace();
							// A body that is not JSON or lacks result, sumPage or data is handled
							// like a network failure.
							if(pagenow>1) pagenow--;
							userMsg = "网络错误";
							handler.sendEmptyMessage(1002);
						} 
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误",""+error.getMessage());
						if(pagenow>1) pagenow--;
						userMsg = "网络错误";
						handler.sendEmptyMessage(1002);
					}
				});

		AppController.mRequestQueue.add(stringResult);
	}

	/**
	 * 修改商品状态
	 */
	public static void reviseCommStatu(String commId, final int status){

		// Sends the new status for one good; the shop id again comes from preferences, and the
		// dialog is closed by whichever handler message follows.
		progressDialog = ProgressDialog.show(main, null,"处理中...");
		progressDialog.setCancelable(true);

		String url = Constants.SERVERURL+"/Json/czGood.aspx?"+
				"shopId="+SharePreferenceUtil.getFromSP(main, "shopId")+"&"+
				"zt="+status+"&"+
				"goodsId="+commId;


		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {

						Log.e("httpResult===商品操作", ""+result);

						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							// Success is only reported through 1003, which reloads page 1 with the
							// current tab, so the changed good shows in its new state once that
							// load returns.
							if(res==0){
								userMsg = "处理成功";
								handler.sendEmptyMessage(1003);
							}else{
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
						Log.e("错误",""+error.getMessage());
						userMsg = "网络错误";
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
