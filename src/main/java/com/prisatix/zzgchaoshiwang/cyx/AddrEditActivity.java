/*
 * Form that either adds a new delivery address or edits an existing one, chosen by the whereId
 * extra ("0" means add). For an edit it pre-fills the fields and region IDs from the AddrInfo
 * extra. The region is replaced by whatever ProvinceActivity returns in onActivityResult. Confirm
 * runs contentAddr, then addAddr or reviseAddr, each sending a Volley GET that closes the form on
 * success. The handler dismisses the dialog and shows failure toasts; ifaddr mirrors the default
 * checkbox as "1" or "0".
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prisatix.eneity.AddrInfo;
import com.prisatix.eneity.AreaInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 新增或者编辑收货地址
 */
public class AddrEditActivity extends Activity implements View.OnClickListener {
	// 主页面头部
	private RelativeLayout returnBtn;// 返回
	private Button sureBtn;//确定
	private EditText nameET;// 姓名或单位
	private EditText phoneET;// 联系方式
	private RelativeLayout cityRel;// 省市区选择布局
	private TextView cityTV;// 省市区选择
	private EditText detailedAddrET;// 详细地址
	private EditText zipcodeET;// 邮编
	private CheckBox checkBox;// 默认地址
	private TextView titleTV;

	ProgressDialog progressDialog;
	String userMsg;

	/**
	 * Request code for the region picker, matched in onActivityResult.
	 */
	public static final int AREA=0;
	
	/**
	 * Overwritten in onCreate from the intent extra; it is read only on the edit path.
	 */
	AddrInfo addrInfo=new AddrInfo();
	/**
	 * Replaced by the picker's result; addAddr takes the region IDs from this object, not from
	 * proId, cityId and areaId.
	 */
	AreaInfo areaInfo=new AreaInfo();
	
	String whereId;//0：新增地址；1：编辑地址
	/**
	 * Region IDs sent by reviseAddr. They are pre-filled from addrInfo on edit and overwritten
	 * whenever a region is picked.
	 */
	String areaId,proId,cityId;
	String name,phone,addrs,zipcode,city;
	/**
	 * Sent as zt. "1" asks the server to make this the default address and "0" does not; the
	 * checkbox listener keeps it in step.
	 */
	String ifaddr="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addr_edit);
		whereId=getIntent().getStringExtra("whereId");
		addrInfo=(AddrInfo) getIntent().getSerializableExtra("addrInfo");
		init();
	}

	/**
	 * 初始化配置
	 */
	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		sureBtn = (Button) findViewById(R.id.sureBtn);
		cityRel = (RelativeLayout) findViewById(R.id.cityRel);

		returnBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		cityRel.setOnClickListener(this);

		checkBox = (CheckBox) findViewById(R.id.checkBox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					ifaddr="1";
				}else{
					ifaddr="0";
				}
			}
		});
		nameET = (EditText) findViewById(R.id.nameET);
		phoneET = (EditText) findViewById(R.id.phoneET);
		detailedAddrET = (EditText) findViewById(R.id.detailedAddrET);
		zipcodeET = (EditText) findViewById(R.id.zipcodeET);
		cityTV = (TextView) findViewById(R.id.cityTV);
		
		titleTV = (TextView) findViewById(R.id.titleTV);
		// Any whereId other than "0", including null, takes the edit branch and needs the addrInfo
		// extra.
		if("0".equals(whereId)){
			titleTV.setText("添加地址");
		}else{
			addrInfo=(AddrInfo) getIntent().getSerializableExtra("addrInfo");
			titleTV.setText("编辑地址");
			nameET.setText(addrInfo.getName());
			phoneET.setText(addrInfo.getPhone());
			detailedAddrET.setText(addrInfo.getAdress());
			// Names are joined with no separator, so the three region names read as one string.
			cityTV.setText(addrInfo.getCity1Name()+addrInfo.getCity2Name()+addrInfo.getCity3Name());
			proId=addrInfo.getCity1();
			cityId=addrInfo.getCity2();
			areaId=addrInfo.getCity3();
			// zt "1" marks the current default; the checkbox is ticked and ifaddr set so saving
			// keeps that status.
			if("1".equals(addrInfo.getZt())){
				checkBox.setChecked(true);
				ifaddr="1";
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:// 返回键
			finish();
			break;
		case R.id.cityRel:// 选择省市区
			Intent proIntent=new Intent(this,ProvinceActivity.class);
			proIntent.putExtra("title", "选择省份");
			startActivityForResult(proIntent, AREA);
			break;
		case R.id.sureBtn:
			// The request is sent only when contentAddr passes; otherwise its toast explains which
			// field is missing.
			if(contentAddr()){
				if("0".equals(whereId)){
					addAddr();
				}else{
					reviseAddr();
				}
			}
			break;
		default:
			break;
		}
	}

	public boolean contentAddr() {
		// Fields are checked in order (name, phone, region, detailed address). Only the first
		// empty one gets a toast and the method returns false. The zip code is read but not
		// required, and phone is only checked for being non-empty.
		boolean b=false;
		name=nameET.getText().toString().trim();
		phone=phoneET.getText().toString().trim();
		addrs=detailedAddrET.getText().toString().trim();
		zipcode=zipcodeET.getText().toString().trim();
		city=cityTV.getText().toString().trim();
		if("".equals(name)){
			Toast.makeText(this,"请输入姓名",
					Toast.LENGTH_SHORT).show();
		}else if("".equals(phone)){
			Toast.makeText(this,"请输入联系方式",
					Toast.LENGTH_SHORT).show();
		}else if("".equals(city)){
			Toast.makeText(this,"请选择省市区",
					Toast.LENGTH_SHORT).show();
		}else if("".equals(addrs)){
			Toast.makeText(this,"请输入详细地址",
					Toast.LENGTH_SHORT).show();
		}else{
			b=true;
		}
		return b;
	}
	
	/**
	 * 添加收货地址
	 */
	public void addAddr() {
		// Opens a cancellable dialog that the handler closes on any reply code.
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);
		// Name, phone and address go through URLEncoder because they may contain non-ASCII text,
		// spaces or '+'.
		String url = Constants.SERVERURL
				+ "/Json/addAdress.aspx?" + "customId="
				+SharePreferenceUtil.getFromSP(this, "memberId")
				+ "&"
				+ "name="
				+ URLEncoder.encode(name)
				+ "&"
				+ "phone="
				+ URLEncoder.encode(phone)
				+ "&"
				+ "city1="
				+ areaInfo.getProvinceID()
				+ "&"
				+ "city2="
				+ areaInfo.getCityID()
				+ "&"
				+ "city3="
				+ areaInfo.getAreaID()
				+ "&"
				+ "adress="
				+ URLEncoder.encode(addrs)
				+ "&"
				+ "zt="
				+ ifaddr;
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===添加地址", result + "");
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if(res==0){
								// This handler acts only on 1002 and 1004, so 1001 here just
								// dismisses the dialog. The list itself refreshes from
								// AddrActivity.onStart once this screen closes.
								finish();
								handler.sendEmptyMessage(1001);
							}else{
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							userMsg = "网络错误";
							handler.sendEmptyMessage(1004);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1004);
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}

	/**
	 * 修改收货地址
	 */
	public void reviseAddr() {
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);
		String url = Constants.SERVERURL
				+ "/Json/editAdress.aspx?" + "customId="
				+SharePreferenceUtil.getFromSP(this, "memberId")
				+ "&"
				+ "id=" + addrInfo.getId() + "&"
				+ "name=" + URLEncoder.encode(name)
				+ "&"
				+ "phone="
				+ URLEncoder.encode(phone)
				+ "&"
				+ "city1="
				+ proId
				+ "&"
				+ "city2="
				+ cityId
				+ "&"
				+ "city3="
				+ areaId
				+ "&"
				+ "adress="
				+ URLEncoder.encode(addrs)
				+ "&"
				+ "zt="
				+ ifaddr;
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===修改地址", result + "");
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if(res==0){
								// Success closes the form first; 1003 falls to the handler's
								// default case, so it only closes the dialog, and AddrActivity
								// reloads in onStart.
								finish();
								handler.sendEmptyMessage(1003);
							}else{
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							userMsg = "网络错误";
							handler.sendEmptyMessage(1004);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
						userMsg = "网络错误";
						handler.sendEmptyMessage(1004);
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}
	
	/**
	 * Non-static handler bound to this instance, so its toasts use this activity. Its only actions
	 * are dismissing the dialog and showing toasts for 1002 and 1004.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1002:
				Toast.makeText(AddrEditActivity.this,"失  败",
						Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				Toast.makeText(AddrEditActivity.this,userMsg,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		AppController.mRequestQueue.cancelAll(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns something other than RESULT_OK, which keeps the previous
		// region text and IDs.
		if(resultCode==RESULT_OK){
			if(requestCode==AREA){
				// The picker returns an AreaInfo under "areaInfo". Its names go to the label and
				// its IDs to proId, cityId and areaId for an edit request.
				areaInfo=(AreaInfo) data.getSerializableExtra("areaInfo");
				cityTV.setText(areaInfo.getProvince()+areaInfo.getCity()+areaInfo.getArea());
				proId=areaInfo.getProvinceID();
				cityId=areaInfo.getCityID();
				areaId=areaInfo.getAreaID();
			}
		}
	}
}
