/*
 * Fills the product grid inside an order row with a thumbnail and an "x"-prefixed quantity for
 * each product in an SHOrderInfo.SpData list, reusing a recycled cell's Holder through its tag.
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
import com.prisatix.eneity.SHOrderInfo;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;
import java.util.List;

public class SHOrderOneAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	BitmapUtils bitmapUtils;

	private List<SHOrderInfo.SpData> ooList = new ArrayList<SHOrderInfo.SpData>();
	private Holder holder;

	public SHOrderOneAdapter(Context context, List<SHOrderInfo.SpData> ooList) {
		this.context = context;
		// Holds the caller's list by reference; SHOrderAdapter passes one order's product list
		// each time it binds a row.
		this.ooList = ooList;
		this.layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	public int getCount() {
		return ooList.size();
	}

	@Override
	public Object getItem(int position) {
		return ooList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			// Views are looked up only when a cell is first inflated; a recycled cell's Holder is
			// read back from its tag instead.
			convertView = layoutInflater.inflate(R.layout.orderone_item, null);
			holder.numsTV = (TextView) convertView.findViewById(R.id.numsTV);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		bitmapUtils.display(holder.imgView, ooList.get(position).getImg());
		// Example: a product with spNum 3 is shown as x3 beside its image.
		holder.numsTV.setText("x"+ooList.get(position).getSpNum());
		
		return convertView;
	}


	public class Holder {
		TextView numsTV;// 数量
		ImageView imgView;//封面图
	}
}
