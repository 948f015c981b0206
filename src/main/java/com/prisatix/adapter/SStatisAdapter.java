/*
 * Lists statistics rows, each showing a date, a count and an amount from a StatisInfo, with a
 * recycled row's Holder read back from its tag so views are looked up only on first inflation.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.StatisInfo;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;

public class SStatisAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	BitmapUtils bitmapUtils;

	private ArrayList<StatisInfo> sinfoList = new ArrayList<StatisInfo>();
	private Holder holder;

	public SStatisAdapter(Context context, ArrayList<StatisInfo> sinfoList) {
		this.context = context;
		// Stores the caller's list itself, so the adapter sees any later changes to it.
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
		// Item ids are just positions, so they shift when rows are inserted or removed.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.sh_statis_item, null);
			holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
			holder.numsTV = (TextView) convertView
					.findViewById(R.id.numsTV);
			holder.moneyTV = (TextView) convertView
					.findViewById(R.id.moneyTV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The three values go to setText exactly as the getters return them, with no labels, units
		// or formatting added.
		holder.timeTV.setText(sinfoList.get(position).getDate());
		holder.numsTV.setText(sinfoList.get(position).getNum());
		holder.moneyTV.setText(sinfoList.get(position).getMoney());
		
		return convertView;
	}


	public class Holder {
		TextView timeTV;
		TextView numsTV;
		TextView moneyTV;
	}
}
