/*
 * Shows a single image layout that closes itself when tapped; it reads no intent data.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class ShopShowOneImgActivity extends Activity {
	private LinearLayout mainLin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_show_one_img);
		init();
	}
	
	public void init(){
		// The whole layout acts as the close button.
		mainLin=(LinearLayout) findViewById(R.id.mainLin);
		mainLin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
	}
}
