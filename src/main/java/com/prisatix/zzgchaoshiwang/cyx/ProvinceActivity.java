/*
 * Lists provinces fetched from the server and passes the user's final area choice back to the
 * caller. gainProvince loads the list from onCreate and hands it to the handler as message 1001,
 * which builds the adapter over areainfoList. Tapping a province opens CityActivity for a result
 * with that province's id and name. When that returns RESULT_OK, the AreaInfo it carries is
 * forwarded as this activity's result and the screen closes.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.prisatix.adapter.AreaAdapter;
import com.prisatix.eneity.AreaInfo;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProvinceActivity extends Activity implements OnItemClickListener {
	private RelativeLayout returnBtn;
	private TextView titleTV;
	private ListView areaList;
	AreaAdapter areaAdapter;
	String title;
	
	String userMsg;
	/**
	 * Replaced by the parsed list on success; the adapter and onItemClick read the same list, so a
	 * tap position indexes straight into it.
	 */
	ArrayList<AreaInfo> areainfoList=new ArrayList<AreaInfo>();
	/**
	 * Request code for CityActivity, checked in onActivityResult.
	 */
	public static final int CITY = 1;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area);
		// Screen title supplied by the caller through the intent.
		title = getIntent().getStringExtra("title");
		init();
		
		gainProvince();
	}

	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTV = (TextView) findViewById(R.id.titleTV);
		titleTV.setText(title);
		areaList = (ListView) findViewById(R.id.areaList);
		areaList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String proId = areainfoList.get(position).getProvinceID();
		String proName = areainfoList.get(position).getProvince();
		Intent intent = new Intent(ProvinceActivity.this, CityActivity.class);
		intent.putExtra("proId", proId);
		intent.putExtra("proName", proName);
		intent.putExtra("title", "选择城市");
		startActivityForResult(intent, CITY);

	}
	
    /**
     * Closes any progress dialog for every message, then shows the list (1001), a generic failure
     * (1002) or userMsg (1003).
     */
    @SuppressLint("HandlerLeak")
	Handler handler=new Handler()
    {
    	@Override
		public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if (progressDialog!=null) {
				progressDialog.cancel();
			}
    		switch(msg.what)
    		{
    		case 1001:    //地址
    			areaAdapter = new AreaAdapter(ProvinceActivity.this, areainfoList, 0);
    	        areaList.setAdapter(areaAdapter);
    	        areaAdapter.notifyDataSetChanged();
    			break;   	
    		case 1002:    //接口返回 失败
    			Toast.makeText(ProvinceActivity.this, "失  败", Toast.LENGTH_SHORT).show();
    			break;
    		case 1003:    //网络错误
    			Toast.makeText(ProvinceActivity.this, userMsg, Toast.LENGTH_SHORT).show();
    			break;
    		}
    	}
    };
    
    public void gainProvince()    //地址省份
    {
    	progressDialog = ProgressDialog.show(this, null, "加载中...");
    	progressDialog.setCancelable(true);
		String url = Constants.SERVERURL + "/Json/getCity1.aspx";
    	StringRequest stringResult = new StringRequest(Method.GET, url, new Response.Listener<String>() {
    		@Override
    		public void onResponse(String result) {
    			Log.e("httpResult===省份", ""+result);
    			try {
    				JSONObject json = new JSONObject(result);
    				int res=json.getInt("result");
    				if (res==0) {
    					// "Data" is read as text and then parsed by Constants.parser. The cast
    					// needs Data to be a JSON array; any other shape throws, and the exception
    					// is reported like a network error.
    					String elements = json.getString("Data");
    					JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
    					areainfoList=Constants.gson.fromJson(elementsArray, new TypeToken<ArrayList<AreaInfo>>() {}.getType());
    					handler.sendEmptyMessage(1001);
    				}else {
    					// A non-zero result gives the generic failure toast.
    					handler.sendEmptyMessage(1002);
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    				userMsg = "网络错误";
    				handler.sendEmptyMessage(1003);
    			}
    		}
    	}, new Response.ErrorListener() {
    		@Override
    		public void onErrorResponse(VolleyError error) {
    			Log.e("错误", error.getMessage()+"");
    			userMsg = "网络错误";
    			handler.sendEmptyMessage(1003);
    		}
    	});
    	// Adding request to volley request queue
    	AppController.mRequestQueue.add(stringResult);
    }
    
	@Override
	public void onStop() {
		super.onStop();
		// Cancels queued Volley requests whose tag is this activity.
		AppController.mRequestQueue.cancelAll(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result leaves this screen open, so another province can be picked.
		if (resultCode == Activity.RESULT_OK && requestCode == CITY) {
			AreaInfo areaInfo = new AreaInfo();
			areaInfo = (AreaInfo) data.getSerializableExtra("areaInfo");

			Intent intent = new Intent();
			// Passed on under the same extra key it arrived with, so the caller reads areaInfo
			// just as this activity did.
			intent.putExtra("areaInfo", areaInfo); 
			this.setResult(RESULT_OK, intent); 
			finish();
		}
	}
}
