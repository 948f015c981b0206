/*
 * Shows MessInfo messages as mess_one_item rows with title, date, memo text and a sender icon,
 * caching each row's views in a Holder kept as the row's tag. Two codes drive the styling. An lx
 * of 1 picks the mess_shop icon and anything else picks mess_user. A zt of 1 colours the memo with
 * reviseDeep and anything else with reviseShallow.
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
import com.prisatix.eneity.MessInfo;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;

public class MessOneAdapter extends BaseAdapter {
	private ArrayList<MessInfo> minfoList = new ArrayList<MessInfo>();
	private Context context;
	private MessOneAdapter.Holder holder;
	private LayoutInflater layoutInflater;
	
	BitmapUtils bitmapUtils;

	public MessOneAdapter(Context context, ArrayList<MessInfo> minfoList) {
		this.context = context;
		this.minfoList = minfoList;
		layoutInflater = LayoutInflater.from(context);
		
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return minfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return minfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.mess_one_item, null);
			holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
			holder.contentTV = (TextView) convertView.findViewById(R.id.contentTV);
			holder.titleTV = (TextView) convertView.findViewById(R.id.titleTV);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Null, or any value other than 1, falls to mess_user, since the comparison is made on the
		// literal 1.
		if("1".equals(minfoList.get(position).getLx())){
			holder.imgView.setBackgroundResource(R.drawable.mess_shop);
		}else{
			holder.imgView.setBackgroundResource(R.drawable.mess_user);
		}
		holder.timeTV.setText(minfoList.get(position).getPudate());
		holder.titleTV.setText(minfoList.get(position).getTitle());
		// The colour is set on every bind, in both branches, so a recycled row never keeps the
		// previous message's colour.
		if("1".equals(minfoList.get(position).getZt())){
			holder.contentTV.setTextColor(context.getResources().getColor(R.color.reviseDeep));
		} else{
			holder.contentTV.setTextColor(context.getResources().getColor(R.color.reviseShallow));
		}
		holder.contentTV.setText(minfoList.get(position).getMemo());
		
		return convertView;
	}

	/**
	 * Captures a row's holder, position and message at construction, following the same pattern as
	 * the listeners in the other adapters.
	 */
	class OnClick implements View.OnClickListener {
		private Holder holderC;
		private int typeId;
		private MessInfo messInfo;
		
		public OnClick(Holder holderC, int typeId, MessInfo messInfo) {
			this.holderC = holderC;
			this.typeId = typeId;
			this.messInfo = messInfo;
		}

		@Override
		public void onClick(View v) {

		}
	}

	public class Holder {
		TextView timeTV, contentTV, titleTV;
		ImageView imgView;
	}
}
