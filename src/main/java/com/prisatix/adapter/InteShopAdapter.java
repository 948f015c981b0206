/*
 * Lists InteShopInfo items from the points shop as inteshop_item rows with image, title and points
 * value, each with a rechTV button. A tap reads memberId from shared preferences. If a member id
 * is stored, the tap opens OrderIntegActivity with the item's goods id; otherwise it opens
 * LoginActivity. Row views are cached in a Holder kept in the row's tag.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.InteShopInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.zzgchaoshiwang.cyx.LoginActivity;
import com.prisatix.zzgchaoshiwang.cyx.OrderIntegActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;

public class InteShopAdapter extends BaseAdapter {
	private ArrayList<InteShopInfo> sinfoList = new ArrayList<InteShopInfo>();
	private Context context;
	private InteShopAdapter.Holder holder;
	private LayoutInflater layoutInflater;
	
	BitmapUtils bitmapUtils;

	public InteShopAdapter(Context context, ArrayList<InteShopInfo> sinfoList) {
		this.context = context;
		this.sinfoList = sinfoList;
		layoutInflater = LayoutInflater.from(context);
		
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return sinfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return sinfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.inteshop_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			holder.valueTV = (TextView) convertView.findViewById(R.id.valueTV);
			holder.rechTV = (TextView) convertView.findViewById(R.id.rechTV);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);

			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		bitmapUtils.display(holder.imgView,sinfoList.get(position).getImg());
		holder.nameTV.setText(sinfoList.get(position).getTitle());
		holder.valueTV.setText(sinfoList.get(position).getJf());
		
		// A new listener per bind ties a recycled rechTV to the item now at this position.
		holder.rechTV.setOnClickListener(new OnClick(holder, position, sinfoList.get(position)));
		
		return convertView;
	}

	/* 立即兑换 */
	class OnClick implements View.OnClickListener {
		private Holder holderC;
		private int typeId;
		private InteShopInfo sInfo;

		public OnClick(Holder holderC, int typeId, InteShopInfo sInfo) {
			this.holderC = holderC;
			this.typeId = typeId;
			this.sInfo = sInfo;
		}
		
		/**
		 * Reused across taps of this listener; each tap assigns a new Intent before starting it.
		 */
		Intent intent = null;
		@Override
		public void onClick(View v) {
			// Read on every tap rather than at bind time, so logging in after the list is shown
			// takes effect without rebinding.
			String memberId = SharePreferenceUtil.getFromSP(context, "memberId");
			
			// Both null and an empty string count as no logged-in member.
			if(memberId!=null&&!"".equals(memberId)){
				intent=new Intent(context,OrderIntegActivity.class);
				// The item's goods id travels under the extra key goodId.
				intent.putExtra("goodId", sInfo.getGoodsId());
				context.startActivity(intent);
			}else{
				intent=new Intent(context,LoginActivity.class);
				context.startActivity(intent);
			}
		}
	}

	public class Holder {
		TextView nameTV, valueTV, rechTV;
		ImageView imgView;
	}
}
