/*
 * Shows a merchant application form under a tall banner image and sends the filled-in form to the
 * server. A tap on submit runs content(), which trims the six fields into instance fields and
 * toasts on the first empty one. Only when all are filled does applyShop() read those fields, show
 * a progress dialog and queue a GET request on the shared Volley queue. The reply becomes message
 * 1001 or 1002 for the handler, which closes the dialog and shows the toast, so content() must run
 * before applyShop().
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.BitmapUtils;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ApplyShopActivity extends Activity implements View.OnClickListener{

	private RelativeLayout returnBtn;
	private Button submitBtn;
	private ImageView imgView;
	
	private EditText nameET;
	private EditText phoneET;
	private EditText proET;
	private EditText cityET;
	private EditText areaET;
	private EditText addrET;
	
	/**
	 * Trimmed copies of the form fields, written by content() and read by applyShop() when it
	 * builds the query string.
	 */
	String name;
	String phone;
	String pro;
	String city;
	String area;
	String addr;
	
	/**
	 * Error text set in the response callback just before message 1002 is sent; the handler toasts
	 * whatever it holds.
	 */
	String userMsg;
	ProgressDialog progressDialog;
	BitmapUtils bitmapUtils;
	
	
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
				Toast.makeText(ApplyShopActivity.this, "申请成功", Toast.LENGTH_SHORT).show();
				break;

			case 1002:
				Toast.makeText(ApplyShopActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_shop);
		bitmapUtils = new BitmapUtils(this);
		init();
	}

	/*
	 * 各控件初始化；
	 */
	public void init() {
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		submitBtn = (Button)findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(this);
		imgView = (ImageView)findViewById(R.id.imgView);
		
		nameET = (EditText)findViewById(R.id.nameET);
		phoneET = (EditText)findViewById(R.id.phoneET);
		proET = (EditText)findViewById(R.id.proET);
		cityET = (EditText)findViewById(R.id.cityET);
		areaET = (EditText)findViewById(R.id.areaET);
		addrET = (EditText)findViewById(R.id.addrET);
		
		//获取控件的LayoutParams对象
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// The banner gets a fixed 1:4 width to height ratio, e.g. a 720 px wide screen gives a 720
		// by 2880 px view, and FIT_XY then stretches the image to exactly that box.
		int height = width * 4;
		ViewGroup.LayoutParams lp = imgView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		imgView.setLayoutParams(lp);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		// BitmapUtils loads the banner asynchronously from a fixed path under the server base URL.
		bitmapUtils.display(imgView, Constants.SERVERURL+"/fx/images/shop.jpg");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.returnBtn:
			finish();
			break;
		case R.id.submitBtn:
			if(content()){
				applyShop();
			}
			break;
		}
	}
	
	/*
	 * 表单入数据格式校验
	 */
	public boolean content(){
		// Checks run in form order and stop at the first empty field, so one tap shows at most one
		// toast; trim() makes a field holding only spaces count as empty.
		boolean isOK = false;
		
		name = nameET.getText().toString().trim();
		phone = phoneET.getText().toString().trim();
		pro = proET.getText().toString().trim();
		city = cityET.getText().toString().trim();
		area = areaET.getText().toString().trim();
		addr = addrET.getText().toString().trim();
		
		if("".equals(name)){
			Toast.makeText(this, "请输入您的姓名", Toast.LENGTH_SHORT).show();
		}else if("".equals(phone)){
			Toast.makeText(this, "请输入您的手机号", Toast.LENGTH_SHORT).show();
		}else if("".equals(pro)){
			Toast.makeText(this, "请输入省份", Toast.LENGTH_SHORT).show();
		}else if("".equals(city)){
			Toast.makeText(this, "请输入城市", Toast.LENGTH_SHORT).show();
		}else if("".equals(area)){
			Toast.makeText(this, "请输入区/县", Toast.LENGTH_SHORT).show();
		}else if("".equals(addr)){
			Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
		}else{
			isOK = true;
		}
		
		return isOK;
	}
	
	/*
	 * 申请商家
	 */
	public void applyShop(){
		progressDialog = ProgressDialog.show(ApplyShopActivity.this, null, "申请中...");
		// Back can dismiss the dialog while the request keeps running.
		progressDialog.setCancelable(true);
		
		// Each value is URL-encoded on its own; the province, city and district fields are sent as
		// city1, city2 and city3, and customId is the stored memberId.
		String url = Constants.SERVERURL + "/Json/sqShangHu.aspx?"
				+ "customId="+SharePreferenceUtil.getFromSP(ApplyShopActivity.this, "memberId")
				+ "&" + "name="+URLEncoder.encode(name)
				+ "&" + "phone="+URLEncoder.encode(phone)
				+ "&" + "city1="+URLEncoder.encode(pro)
				+ "&" + "city2="+URLEncoder.encode(city)
				+ "&" + "city3="+URLEncoder.encode(area)
				+ "&" + "address="+URLEncoder.encode(addr);

		StringRequest stringResult = new StringRequest(Request.Method.GET,url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===申请商家", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							// Result 0 closes the form and reports success, and 1 and 18 each
							// report their own text; any other code, or a reply that does not
							// parse, sends no message.
							if (res == 0) {
								// 申请成功
								finish();
								handler.sendEmptyMessage(1001);
							}else if(res == 1){
								//失败
								userMsg = "失败";
								handler.sendEmptyMessage(1002);
							}else if(res == 18){
								//失败
								userMsg = "您已提交，请勿重复提交";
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
