/*
 * Feeds a list view with one row per product in an order, taken from the caller's OrderInfo.SpData
 * list: cover image, URL-decoded title, price with a gray spec note, and quantity. getView keeps
 * each row's Holder in the row's tag, so views are looked up only when a row is first inflated and
 * a recycled row just reads its Holder back.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.OrderInfo;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class PubProAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	BitmapUtils bitmapUtils;

	private List<OrderInfo.SpData> ooList = new ArrayList<OrderInfo.SpData>();
	private Holder holder;
	OrderOneAdapter orderOneAdapter;
	Intent intent = null;

	public PubProAdapter(Context context, List<OrderInfo.SpData> ooList) {
		this.context = context;
		// Keeps the caller's list itself rather than a copy, so later edits to that list show once
		// the list view is told the data changed.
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
			convertView = layoutInflater.inflate(R.layout.pubpro_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			holder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
			holder.numsTV = (TextView) convertView.findViewById(R.id.numsTV);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		bitmapUtils.display(holder.imgView, ooList.get(position).getImg());
		// URL-decoding turns '+' into a space and %xx escapes into characters, e.g. "Milk%20Tea"
		// becomes "Milk Tea"; a malformed escape throws IllegalArgumentException.
		String title = URLDecoder.decode(ooList.get(position).getTitle());
		String gg = URLDecoder.decode(ooList.get(position).getGgName());
		holder.nameTV.setText(title);
		// Built as HTML so only the spec part is gray: money "12.5" and spec "500g" show as ￥ 12.5
		// (500g) with "(500g)" in gray. The decoded spec is inserted unescaped, so any markup
		// characters in it are read by Html.fromHtml.
		String price = "￥ "+ooList.get(position).getMoney()+" <font color='#969696'>("+gg+")</font>";
		holder.priceTV.setText(Html.fromHtml(price));
		holder.numsTV.setText("x"+ooList.get(position).getSpNum());
		
		return convertView;
	}

	class OnClick implements View.OnClickListener {
		private Holder holderC;
		private int typeId;
		private OrderInfo.SpData oInfo;

		public OnClick(Holder holderC, int typeId, OrderInfo.SpData oInfo) {
			this.holderC = holderC;
			this.typeId = typeId;
			this.oInfo = oInfo;
		}

		@Override
		public void onClick(View v) {
		}

	}

	public class Holder {
		TextView nameTV;// 商品名称
		TextView priceTV;// 价格
		TextView numsTV;// 数量
		ImageView imgView;
	}
}
