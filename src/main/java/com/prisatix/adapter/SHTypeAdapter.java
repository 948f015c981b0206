/*
 * Binds TypeInfo entries to rows that show each category name, using the same public_item row
 * layout and holder pattern as the search-history list. The constructor keeps the caller's list
 * itself, so rows follow whatever it holds when the list view next asks. getView finds the
 * TextView once per new row and caches it as the row's tag.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.eneity.TypeInfo;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;

/**
 * Merchant category picker: one row per goods category name.
 */
public class SHTypeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<TypeInfo> tInfoList = new ArrayList<TypeInfo>();
	private Holder holder;

	public SHTypeAdapter(Context context, ArrayList<TypeInfo> tInfoList) {
		this.context = context;
		this.tInfoList = tInfoList;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return tInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return tInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class Holder {
		TextView nameTV;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.public_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The name is set on every call, so a reused row always shows the current position's
		// category.
		holder.nameTV.setText(tInfoList.get(position).getName());
		return convertView;
	}

}
