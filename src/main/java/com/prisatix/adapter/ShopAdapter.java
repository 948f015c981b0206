/*
 * Lists shops, each row showing a cover image, name, star rating as both a RatingBar and text,
 * sales count, distance and address, plus an enter button. getView binds the row and attaches a
 * fresh OnClick holding the row's ShopInfo; tapping enter starts ShopInfoActivity with that shop's
 * sjId under "busiId". Recycled rows reuse the Holder kept in their view tag.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.ShopInfo;
import com.prisatix.zzgchaoshiwang.cyx.R;
import com.prisatix.zzgchaoshiwang.cyx.ShopInfoActivity;

import java.util.ArrayList;

public class ShopAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	BitmapUtils bitmapUtils;

	private ArrayList<ShopInfo> sinfoList = new ArrayList<ShopInfo>();
	private Holder holder;

	public ShopAdapter(Context context, ArrayList<ShopInfo> sinfoList) {
		this.context = context;
		this.sinfoList = sinfoList;
		this.layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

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

	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.shop_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			holder.starTV = (TextView) convertView.findViewById(R.id.starTV);
			holder.salesTV = (TextView) convertView
					.findViewById(R.id.salesTV);
			holder.distanceTV = (TextView) convertView.findViewById(R.id.distanceTV);
			holder.addrTV = (TextView) convertView.findViewById(R.id.addrTV);
			holder.enterTV = (TextView) convertView.findViewById(R.id.enterTV);
			holder.imgView = (ImageView) convertView
					.findViewById(R.id.imgView);
			holder.scorRat = (RatingBar) convertView.findViewById(R.id.scorRat);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		
		bitmapUtils.display(holder.imgView, sinfoList.get(position).getImg());
		holder.nameTV.setText(sinfoList.get(position).getName());
		// The xj string is parsed for the RatingBar and also shown as text, so "4.5" gives 4.5
		// stars and the text 4.5. A null xj throws NullPointerException and a non-numeric one
		// NumberFormatException, ending this getView call.
		holder.scorRat.setRating(Float.parseFloat(sinfoList.get(position).getXj()));
		holder.starTV.setText(sinfoList.get(position).getXj());
		// Example: orderNum 120 and juli 1.2 show as 已售120单 (sold 120 orders) and 距离：1.2公里
		// (distance 1.2 km).
		holder.salesTV.setText("已售"+sinfoList.get(position).getOrderNum()+"单");
		holder.distanceTV.setText("距离："+sinfoList.get(position).getJuli()+"公里");
		holder.addrTV.setText("地址："+sinfoList.get(position).getAdress());
		
		// A new listener on each bind ties the enter button to this row's shop, replacing the one
		// a recycled row carried.
		OnClick pOnClick = new OnClick(holder,1,sinfoList.get(position));
		holder.enterTV.setOnClickListener(pOnClick);
		
		return convertView;
	}
	
	
	public class Holder {
		TextView nameTV;
		TextView starTV;
		TextView salesTV;
		TextView distanceTV;//距离
		TextView addrTV;//店铺地址
		TextView enterTV;//进入店铺
		ImageView imgView;//封面图
		RatingBar scorRat;
	}
	
	class OnClick implements View.OnClickListener {
		private Holder holderC;
		private ShopInfo shopInfo;
		private int typeId;

		public OnClick(Holder holderC, int typeId, ShopInfo shopInfo) {
			this.holderC = holderC;
			this.typeId = typeId;
			this.shopInfo = shopInfo;
		}

		@Override
		public void onClick(View v) {
			// The shop is identified to ShopInfoActivity only by the busiId extra taken from
			// getSjId.
			Intent intent = new Intent(context, ShopInfoActivity.class);
			intent.putExtra("busiId", shopInfo.getSjId());
			context.startActivity(intent);
		}

	}
	
}
