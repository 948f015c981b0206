/*
 * Binds a list of PublicInfo entries to rows of the public_item layout, showing each entry's name.
 * getView reuses the row it is given when it can, finds the TextView once per new row and caches
 * it in a Holder set as the row's tag. The list passed to the constructor is held by reference, so
 * later changes to it show after notifyDataSetChanged.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.eneity.PublicInfo;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;

/**
 * Search history: one row per earlier search word.
 */
public class PublicAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<PublicInfo> pInfoList = new ArrayList<PublicInfo>();
	private Holder holder;

	public PublicAdapter(Context context, ArrayList<PublicInfo> pInfoList) {
		this.context = context;
		this.pInfoList = pInfoList;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return pInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return pInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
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
		holder.nameTV.setText(pInfoList.get(position).getName());
		return convertView;
	}

}
