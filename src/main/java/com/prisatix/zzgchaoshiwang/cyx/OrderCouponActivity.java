/*
 * Lists the coupons passed in by the caller and, when opened from the order screen, returns the
 * tapped coupon as the result. onCreate reads whereId and the cList extra before init, so the
 * adapter is built on the passed list. Pulling in either direction only updates the label and ends
 * the refresh, with no loading.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.adapter.OrderCouponAdapter;
import com.prisatix.eneity.CouponInfo;
import com.prisatix.eneity.OrderSureInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderCouponActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	ProgressDialog progressDialog;
	
	private RelativeLayout returnBtn;
	
	private PullToRefreshListView couponList;
	
	OrderCouponAdapter ocAdapter;
	
	String userMsg,whereId;//whereId 1：从订单界面进入优惠卷
	
	/**
	 * Replaced in onCreate by the cList extra, so the empty initial list is not used afterwards.
	 */
	List<OrderSureInfo.SjData.YpData> cinfoList = new ArrayList<OrderSureInfo.SjData.YpData>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_coupon);
		whereId = getIntent().getStringExtra("whereId");
		cinfoList = (List<OrderSureInfo.SjData.YpData>) getIntent().getSerializableExtra("cList");
		init();
	}
	
	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		
		couponList = (PullToRefreshListView)findViewById(R.id.couponList);
		// Both pull directions are enabled, but neither listener loads data; each one ends the
		// refresh right away.
		couponList.setMode(PullToRefreshBase.Mode.BOTH);
		
		ocAdapter = new OrderCouponAdapter(this, cinfoList);
		couponList.setAdapter(ocAdapter);
		couponList.setOnItemClickListener(this);
		
		couponList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			//下拉刷新时
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				couponList.onRefreshComplete();
			}
			//上拉加载更多时
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				couponList.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Copies YhjId, Money, Man and Title of the tapped entry into a CouponInfo, which is returned
	 * as couponInfo with RESULT_OK and read by OrderConfirmActivity under COUPON. With any other
	 * whereId, a tap does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if("1".equals(whereId)){
			CouponInfo couponInfo = new CouponInfo();
			couponInfo.setYhjId(cinfoList.get(position).getYhjId());
			couponInfo.setMoney(cinfoList.get(position).getMoney());
			couponInfo.setMan(cinfoList.get(position).getMan());
			couponInfo.setTitle(cinfoList.get(position).getTitle());
			
			Intent intent = new Intent();
			intent.putExtra("couponInfo", couponInfo);
			setResult(RESULT_OK,intent);
			finish();
		}
	}

	
	
}
