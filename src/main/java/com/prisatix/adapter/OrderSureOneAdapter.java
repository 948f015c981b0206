/*
 * Binds each product (OrderSureInfo.SjData.SpData) of one shop to an ordersureone_item row in the
 * confirm-order screen's nested list. Each row shows the product's image, its decoded title, the
 * amount from getXjMoney and its quantity. OrderSureAdapter creates a new instance for every shop
 * row it binds.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.OrderSureInfo;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单中心的商品适配器
 * 
 * */
public class OrderSureOneAdapter extends BaseAdapter {
	private List<OrderSureInfo.SjData.SpData> spinfoList = new ArrayList<OrderSureInfo.SjData.SpData>();
	private LayoutInflater layoutInflater;
	private Context context;
	BitmapUtils bitmapUtils;
	private Holder holder;

	public OrderSureOneAdapter(Context context,
			List<OrderSureInfo.SjData.SpData> spinfoList) {
		this.context = context;
		// The caller's list is used by reference, not copied.
		this.spinfoList = spinfoList;
		layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return spinfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return spinfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.ordersureone_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			holder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
			holder.numsTV = (TextView) convertView.findViewById(R.id.numsTV);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Called on each bind so a reused row's ImageView is given this product's image.
		bitmapUtils.display(holder.imgView, spinfoList.get(position).getImg());
		//标题是URL编码的，先解码
		String title=URLDecoder.decode(spinfoList.get(position).getTitle());
		holder.nameTV.setText(title);
		// getXjMoney is concatenated as returned, so "12.5" shows as "¥ 12.5".
		holder.priceTV.setText("¥ "+spinfoList.get(position).getXjMoney());
		// Uses the multiplication sign, not the letter x that OrderOneAdapter shows.
		holder.numsTV.setText("×" + spinfoList.get(position).getNum());
		return convertView;
	}

	public class Holder {
		TextView nameTV;
		TextView priceTV;
		TextView numsTV;
		ImageView imgView;
	}
}
