/*
 * Reuses the parent detail screen entirely and only gates its pay button on the sale state passed
 * in as "timeSta".
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * Flash-sale product detail: the group-buy detail screen (same goodsMx data, pictures, favourite,
 * share, quantity, comments) whose pay button only orders while the sale runs ("timeSta" 2).
 */
public class ProTwoInfoActivity extends ProOneInfoActivity {

	int timeSta;   //1 已结束  2 进行中  3 未开始

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read after super.onCreate. A missing extra gives 0, which the click check treats like an
		// ended sale.
		timeSta = getIntent().getIntExtra("timeSta", 0);
	}

	@Override
	public void onClick(View v) {
		// Other clicks, and pay while the sale is running, go to the parent unchanged.
		if(v.getId() == R.id.payBtn && timeSta != 2){
			Toast.makeText(this, timeSta == 3 ? "活动未开始" : "活动已结束", Toast.LENGTH_SHORT).show();
			return;
		}
		super.onClick(v);
	}
}
