/*
 * Shows a list of coupons, with each row giving the amount, title, validity range, spending
 * threshold and merchant name. The where flag set at construction decides whether a claim label
 * appears. When it does, a coupon whose zt is "1" is labelled as claimed and ignores taps, and any
 * other coupon can be claimed through CouponActivity.receiveCoupon with its yhjId.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.CouponInfo;
import com.prisatix.zzgchaoshiwang.cyx.CouponActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;

/**
 * 类描述：优惠券适配器
 */
public class CouponAdapter extends BaseAdapter {

	private Context context;
	private  ArrayList<CouponInfo> cinfoList = new ArrayList<CouponInfo>();
	private LayoutInflater layoutInflater;
	private Holder holder;
	BitmapUtils bitmapUtils;
	/**
	 * 1 hides the claim label on every row; any other value shows it.
	 */
	int where;

	public CouponAdapter(Context context, ArrayList<CouponInfo> cinfoList,int where) {
		this.context = context;
		this.cinfoList = cinfoList;
		this.where = where;
		layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return cinfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return cinfoList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Used only for a newly inflated view; recycled rows use the Holder from their tag.
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.coupon_item, null);
			holder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
			holder.stateTV = (TextView) convertView.findViewById(R.id.stateTV);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			holder.dateTV = (TextView) convertView.findViewById(R.id.dateTV);
			holder.termTV = (TextView) convertView.findViewById(R.id.termTV);
			holder.busiTV = (TextView) convertView.findViewById(R.id.busiTV);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		
		holder.priceTV.setText("¥ "+cinfoList.get(position).getMoney());
		
		// Visibility is set in both branches because a recycled row may still carry the other
		// state.
		if(where==1){
			holder.stateTV.setVisibility(View.GONE);
		}else{
			holder.stateTV.setVisibility(View.VISIBLE);
			// Comparing with the literal first means a null zt counts as unclaimed and gets the
			// claim label.
			if("1".equals(cinfoList.get(position).getZt())){
				holder.stateTV.setText("已领取");
				// typeId 0 makes a tap do nothing, while typeId 1 claims. A new listener per bind
				// keeps a recycled label tied to this row's coupon.
				holder.stateTV.setOnClickListener(new OnClick(holder, 0, cinfoList.get(position)));
			}else{
				holder.stateTV.setText("领取");
				holder.stateTV.setOnClickListener(new OnClick(holder, 1, cinfoList.get(position)));
			}
		}
		
		
		holder.nameTV.setText(cinfoList.get(position).getTitle());
		holder.dateTV.setText("有效期："+cinfoList.get(position).getDate1()+" ~ "+cinfoList.get(position).getDate2());
		// The threshold is shown as given, e.g. man "100" reads 满100元可用.
		holder.termTV.setText("满"+cinfoList.get(position).getMan()+"元可用");
		holder.busiTV.setText(cinfoList.get(position).getSjName());
		
		return convertView;
	}

	public class Holder {

		TextView priceTV;
		TextView stateTV;
		TextView nameTV;
		TextView dateTV;
		TextView termTV;
		TextView busiTV;
		
	}

	/**
	 * 监听器
	 * 
	 */
	class OnClick implements android.view.View.OnClickListener {

		private Holder holderC;
		private int typeId;
		private CouponInfo cInfo;

		public OnClick(Holder holderC, int typeId, CouponInfo cInfo) {

			this.holderC = holderC;
			this.typeId = typeId;
			this.cInfo = cInfo;
		}

		@Override
		public void onClick(View v) {
			// Only the unclaimed label (typeId 1) sends a claim, using the coupon captured at bind
			// time.
			if(typeId==1){
				CouponActivity.receiveCoupon(cInfo.getYhjId());
			}
		}
	}
}
