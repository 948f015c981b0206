/*
 * Shows a read-only list of product reviews, with each row giving the reviewer's name, date,
 * review text and star score. Rows are reused through a Holder kept in the view's tag, and all
 * four fields are set again on every bind.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.AddrInfo;
import com.prisatix.eneity.ProductInfo;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：商品评论适配器
 */
public class CommentAdapter extends BaseAdapter {

	private Context context;
	private List<ProductInfo.PjData> pjlist = new ArrayList<ProductInfo.PjData>();
	private LayoutInflater layoutInflater;
	private Holder holder;
	BitmapUtils bitmapUtils;

	public CommentAdapter(Context context, List<ProductInfo.PjData> pjlist) {
		this.context = context;
		// Kept by reference, so the caller's changes to the list are what the adapter shows.
		this.pjlist = pjlist;
		layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return pjlist.size();
	}

	@Override
	public Object getItem(int position) {
		return pjlist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This new Holder is only kept when a row is inflated; recycled rows use the one in the
		// tag.
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.comm_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
			holder.contentTV = (TextView) convertView.findViewById(R.id.contentTV);
			holder.scorRat = (RatingBar) convertView.findViewById(R.id.scorRat);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		
		holder.nameTV.setText(pjlist.get(position).getCustomName());
		// The empty-string concatenation turns the date value into text, so setText always
		// receives a string and never an int that would be treated as a resource id.
		holder.timeTV.setText(pjlist.get(position).getPudate()+"");
		holder.contentTV.setText(pjlist.get(position).getMemo());
		// Expects a numeric string such as "4", which gives 4 stars. Null text throws
		// NullPointerException and non-numeric text throws NumberFormatException, so the row is
		// not bound.
		holder.scorRat.setRating(Float.parseFloat(pjlist.get(position).getXj()));
		
		return convertView;
	}

	/**
	 * Children of comm_item looked up once per inflated row.
	 */
	public class Holder {

		TextView nameTV;
		TextView timeTV;
		TextView contentTV;
		RatingBar scorRat;
		
	}

	/**
	 * 监听器
	 * 
	 */
	class OnClick implements android.view.View.OnClickListener {

		private Holder holderC;
		private int typeId;
		private AddrInfo addrInfo;

		public OnClick(Holder holderC, int typeId, AddrInfo addrInfo) {

			this.holderC = holderC;
			this.typeId = typeId;
			this.addrInfo = addrInfo;
		}

		@Override
		public void onClick(View v) {
		}
	}
}
