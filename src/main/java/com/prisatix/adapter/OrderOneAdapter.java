/*
 * Feeds the nested product grid of an order row in OrderAdapter, binding each OrderInfo.SpData to
 * an orderone_item cell. Each cell shows the item's image through xUtils BitmapUtils and its
 * quantity prefixed with "x".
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
import com.prisatix.eneity.OrderInfo;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;
import java.util.List;

public class OrderOneAdapter extends BaseAdapter{
	private List<OrderInfo.SpData> ooList = new ArrayList<OrderInfo.SpData>();
	private LayoutInflater layoutInflater;
	private Context context;
	 BitmapUtils bitmapUtils;
	 private Holder holder;
	public OrderOneAdapter(Context context,List<OrderInfo.SpData> ooList) {
		this.context = context;
		this.ooList = ooList;
		layoutInflater = LayoutInflater.from(context);
		// OrderAdapter builds a new instance for each row it binds, so a BitmapUtils is created
		// per row bind.
		bitmapUtils =new BitmapUtils(context);
	}
	@Override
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.orderone_item, null);
			holder.numsTV=(TextView) convertView.findViewById(R.id.numsTV);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

		}
		// display is called on every bind so a reused cell is pointed at this item's image.
		bitmapUtils.display(holder.imgView, ooList.get(position).getImg());
		// getSpNum is concatenated as is, e.g. 3 shows as "x3".
		holder.numsTV.setText("x"+ooList.get(position).getSpNum());
		return convertView;
	}

	public class Holder {
		ImageView imgView;
		TextView numsTV;
	}

	
}
