/*
 * Lists the districts of one city for picking and hands the choice back to the caller. The caller
 * passes the screen title and the province and city ids and names as intent extras. onCreate reads
 * them before init() sets the title and gainArea() requests the districts for cityId. On success
 * the parsed list replaces areainfoList and the handler builds a fresh adapter over it. A tap
 * merges the passed province and city with the chosen district into one AreaInfo and returns it as
 * RESULT_OK.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.prisatix.adapter.AreaAdapter;
import com.prisatix.eneity.AreaInfo;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class AreaActivity extends Activity implements AdapterView.OnItemClickListener{

	private RelativeLayout returnBtn;
	private TextView titleTV;
	
	private ListView areaList;
	/**
	 * Each successful response reassigns this list rather than filling it, which is why the
	 * handler builds a new adapter around the new list.
	 */
	ArrayList<AreaInfo> areainfoList = new ArrayList<AreaInfo>();
	AreaAdapter areaAdapter;
	
	String userMsg;
	ProgressDialog progressDialog;
	
	String title;
	String cityId;
	String cityName;
	String proId;
	String proName;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				areaAdapter = new AreaAdapter(AreaActivity.this, areainfoList, 2);
				areaList.setAdapter(areaAdapter);
				areaAdapter.notifyDataSetChanged();
				break;

			case 1002:
				Toast.makeText(AreaActivity.this, "失  败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area);
		
		// Extras must be read before init(), which puts title into the header.
		title = getIntent().getStringExtra("title");
		cityId = getIntent().getStringExtra("cityId");
		cityName = getIntent().getStringExtra("cityName");
		proId = getIntent().getStringExtra("proId");
		proName = getIntent().getStringExtra("proName");
		init();
		gainArea();
	}

	/*
	 * 各控件初始化；
	 */
	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleTV = (TextView)findViewById(R.id.titleTV);
		titleTV.setText(title);
		
		areaList = (ListView)findViewById(R.id.areaList);
		areaList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 indexes areainfoList, the list the current adapter was built on; only the district
		// id and name come from the row, and the rest comes from the extras.
		AreaInfo areaInfo = new AreaInfo();
		areaInfo.setProvinceID(proId);
		areaInfo.setProvince(proName);
		areaInfo.setCityID(cityId);
		areaInfo.setCity(cityName);
		areaInfo.setAreaID(areainfoList.get(arg2).getAreaID());
		areaInfo.setArea(areainfoList.get(arg2).getArea());
		Intent intent = new Intent();
		intent.putExtra("areaInfo", areaInfo);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/*
	 * 获取区域
	 */
	public void gainArea(){
		progressDialog = ProgressDialog.show(AreaActivity.this, null, "加载中...");
		progressDialog.setCancelable(true);

		// Only cityId is sent; the other extras are not needed until a row is picked.
		String url = Constants.SERVERURL + "/Json/getCity3.aspx?" + "cityID="+cityId;
		StringRequest stringResult = new StringRequest(Request.Method.GET,url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===区域", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							// Any non-zero result gives the failure toast; a parse error is only
							// printed and sends no message.
							if (res == 0) {
								String elements = json.getString("Data");
								JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);  
								areainfoList = Constants.gson.fromJson(elementsArray, new TypeToken<ArrayList<AreaInfo>>() {}.getType());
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
						Log.e("错误", error.getMessage() + "");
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
