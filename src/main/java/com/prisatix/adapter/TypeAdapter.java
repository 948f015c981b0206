/*
 * A list adapter that shows the name of each TypeInfo in a row inflated from type_item, with one
 * row drawn as selected. The selected index starts at 0 and only setSelectItem changes it. getView
 * compares each position with that index and gives the selected row dark red text on the
 * type_img_y background; every other row gets light black text on type_img_w. Rows are recycled by
 * storing a Holder in the view's tag, so a reused view only needs its text and styling reset.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatix.eneity.TypeInfo;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;

public class TypeAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<TypeInfo> tInfoList = new ArrayList<TypeInfo>();
	private Holder holder;
	/**
	 * Position of the highlighted row. getView reads it each time it runs, so a new value shows
	 * only on rows that are drawn again after the change.
	 */
	private int selectItem = 0;
	
	public TypeAdapter(Context context,ArrayList<TypeInfo> tInfoList) {
		this.context = context;
		// The caller's list is kept by reference, so later changes to it are seen by getCount and
		// getView.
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

	public void setSelectItem(int selectItem) {
	    this.selectItem = selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.type_item, null);
			holder.titleTV=(TextView)convertView.findViewById(R.id.titleTV);
			holder.linback=(LinearLayout)convertView.findViewById(R.id.linback);
			convertView.setTag(holder);
		} else {
			// For a recycled row, the Holder saved in its tag replaces the one just created, which
			// avoids repeating the findViewById lookups.
			holder = (Holder) convertView.getTag();
		}
		
		// Both branches set the colour and the background, because a recycled view may still carry
		// the other row's styling.
		if (position == selectItem) {
			holder.titleTV.setTextColor(context.getResources().getColor(R.color.darkRed));
			holder.linback.setBackgroundResource(R.drawable.type_img_y);
		} else {
			holder.titleTV.setTextColor(context.getResources().getColor(R.color.lightblack));
			holder.linback.setBackgroundResource(R.drawable.type_img_w);
		}
		
		holder.titleTV.setText(tInfoList.get(position).getName());
		return convertView;
	}
	
	
	public class Holder{
		TextView titleTV;
		LinearLayout linback;
	}

	
}
