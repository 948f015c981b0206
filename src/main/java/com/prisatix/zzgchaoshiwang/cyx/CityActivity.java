/*
 * Shows the cities of one province, fetched from the server by province id, and passes the area
 * the user finally picks back to its own caller. onCreate reads title, proId and proName from the
 * launching intent, wires the views in init, then starts the request in gainCity. The Volley reply
 * fills areainfoList and posts message 1001, so the handler builds the adapter on the main thread.
 * Tapping a city opens AreaActivity for a result; when that returns RESULT_OK, the chosen AreaInfo
 * is handed straight up and this screen finishes.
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

public class CityActivity extends Activity implements AdapterView.OnItemClickListener{
	private ListView areaList;
	AreaAdapter areaAdapter;
	private RelativeLayout returnBtn;
	private TextView titleTV;
	ProgressDialog progressDialog;
	String title;
	String proId,proName;
	/**
	 * Replaced wholesale by the parsed response in gainCity, so the positions in onItemClick match
	 * the rows of the adapter built in message 1001.
	 */
	ArrayList<AreaInfo> areainfoList=new ArrayList<AreaInfo>();
	/**
	 * Request code for AreaActivity; onActivityResult forwards a result only when it carries this
	 * code together with RESULT_OK.
	 */
	public static final int AREAS =2 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area);
		title=getIntent().getStringExtra("title");
		proId=getIntent().getStringExtra("proId");
		proName=getIntent().getStringExtra("proName");
		// init must run before gainCity, because the reply ends in the handler using areaList,
		// which init looks up.
		init();
		gainCity();
	}
	public void init(){
		returnBtn=(RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CityActivity.this.finish();
			}
		});
		titleTV=(TextView)findViewById(R.id.titleTV);
		titleTV.setText(title);
		areaList=(ListView)findViewById(R.id.areaList);
		areaList.setOnItemClickListener(this);
	}
@Override
public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	String cityId=areainfoList.get(arg2).getCityID();
	String cityName=areainfoList.get(arg2).getCity();
	Intent it=new Intent(this,AreaActivity.class);
	it.putExtra("cityId", cityId);
	it.putExtra("cityName", cityName);
	it.putExtra("proId", proId);
	it.putExtra("proName", proName);
	it.putExtra("title", "选择城市");
	startActivityForResult(it, AREAS);
}
@SuppressLint("HandlerLeak") 
Handler handler=new Handler(){
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Every message closes the loading dialog from gainCity, whether the load succeeded or
		// not.
		if (progressDialog!=null) {
			progressDialog.cancel();
		}
		switch (msg.what) {
		case 1001:
			// A new adapter is built on each success because gainCity assigns a fresh list object
			// rather than filling the old one.
			areaAdapter=new AreaAdapter(CityActivity.this, areainfoList,1);			
			areaList.setAdapter(areaAdapter);
			areaAdapter.notifyDataSetChanged();
			break;
		case 1002:
			Toast.makeText(CityActivity.this, "失  败", Toast.LENGTH_SHORT).show();
		default:
			break;
		}
	}
};
String userMsg;
public void gainCity()
{
	progressDialog=ProgressDialog.show(this, null, "加载中...");
	progressDialog.setCancelable(true);
	String url = Constants.SERVERURL +"/Json/getCity2.aspx?"
			+"provinceID="+proId;
	StringRequest stringResult = new StringRequest(
			Request.Method.GET,
			url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String arg0) {
					Log.e("httpResult===城市", "" + arg0);
						try {
							JSONObject json=new JSONObject(arg0);
							int res = json.getInt("result");
							// result 0 means success, with the city array under key Data; any
							// other value posts 1002, which shows a failure toast.
							if (res == 0) {
								String elements=json.getString("Data");
								JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
								areainfoList=Constants.gson.fromJson(elementsArray, new TypeToken<ArrayList<AreaInfo>>(){}.getType());
								handler.sendEmptyMessage(1001);
							}else {
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					Log.e("错误", arg0.getMessage() + "");
				}
			});
	AppController.mRequestQueue.add(stringResult);
}
@Override
public void onStop() {
	super.onStop();
	// Cancels any queued Volley requests whose tag is this activity once it leaves the screen.
	AppController.mRequestQueue.cancelAll(this);
}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// A back press in AreaActivity does not pass this check, so the city list stays open for
	// another pick.
	if (resultCode==RESULT_OK&&requestCode==AREAS) {
		AreaInfo areaInfo=new AreaInfo();
		areaInfo=(AreaInfo) data.getSerializableExtra("areaInfo");
		Intent it=new Intent();
		it.putExtra("areaInfo", areaInfo);
		// The selection is returned under the same areaInfo key AreaActivity used, so it travels
		// unchanged through both screens.
		setResult(RESULT_OK,it);
		CityActivity.this.finish();
	}
}

	}
