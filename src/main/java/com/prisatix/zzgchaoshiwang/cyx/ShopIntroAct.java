/*
 * Shows the merchant's name, phone, address and introduction from the BusiInfo that
 * ShopInfoActivity put in the launching intent, and closes on the back button.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisatix.eneity.BusiInfo;

public class ShopIntroAct extends Activity implements View.OnClickListener{
	// 返回
	private RelativeLayout returnBtn;
	private TextView nameTV;
	private TextView phoneTV;
	private TextView addressTV;
	private TextView contentTV;
	BusiInfo busiInfo=new BusiInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_intro);
		// Replaces the empty default with the object read back under the busiInfo key; init must
		// run after this because it reads busiInfo.
		busiInfo=(BusiInfo) getIntent().getSerializableExtra("busiInfo");
		init();
	}
	
	public void init(){
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		nameTV=(TextView) findViewById(R.id.nameTV);
		phoneTV=(TextView) findViewById(R.id.phoneTV);
		addressTV=(TextView) findViewById(R.id.addressTV);
		contentTV=(TextView) findViewById(R.id.contentTV);
		
		// Each line is a fixed label followed by the value, the same format
		// ShopInfoActivity.Assign uses.
		nameTV.setText("商家名称："+busiInfo.getName());
		phoneTV.setText("商家电话："+busiInfo.getPhone());
		addressTV.setText("商家地址："+busiInfo.getAdress());
		contentTV.setText("商家介绍："+busiInfo.getJieshao());
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.returnBtn:
			finish();
			break;

		default:
			break;
		}
	}

}
