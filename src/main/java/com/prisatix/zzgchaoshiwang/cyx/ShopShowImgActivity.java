/*
 * Shows a full-screen image layout; a tap anywhere on it opens ShopInfoActivity for the merchant
 * id this screen was started with.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class ShopShowImgActivity extends Activity {
	private LinearLayout mainLin;
	String busiId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_show_img);
		busiId=getIntent().getStringExtra("busiId");
		init();
	}
	
	public void init(){
		mainLin=(LinearLayout) findViewById(R.id.mainLin);
		mainLin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(ShopShowImgActivity.this, ShopInfoActivity.class);
				intent.putExtra("busiId", busiId);
				startActivity(intent);
				// Finishing here removes this screen from the back stack, so pressing back on the
				// shop page does not return to it.
				finish();
				
			}
		});
	}
}
