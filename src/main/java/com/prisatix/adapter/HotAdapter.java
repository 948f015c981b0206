/*
 * Binds HotProInfo products to hot_item rows: image, URL-decoded title plus spec name, current
 * price and a struck-through old price, each price prefixed with ¥. A tap on a row's cartTV passes
 * that row's goods id to AddCart.addCart with the adapter's context. Row views are cached in a
 * Holder kept as the row's tag, so a recycled row is only rebound, not looked up again.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.HotProInfo;
import com.prisatix.pub.AddCart;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.net.URLDecoder;
import java.util.ArrayList;

public class HotAdapter extends BaseAdapter {
	private ArrayList<HotProInfo> hotproList = new ArrayList<HotProInfo>();
	private Context context;
	private HotAdapter.Holder holder;
	private LayoutInflater layoutInflater;
	
	BitmapUtils bitmapUtils;

	public HotAdapter(Context context, ArrayList<HotProInfo> hotproList) {
		this.context = context;
		this.hotproList = hotproList;
		layoutInflater = LayoutInflater.from(context);
		
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return hotproList.size();
	}

	@Override
	public Object getItem(int position) {
		return hotproList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.hot_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			holder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
			holder.oldpriceTV = (TextView) convertView.findViewById(R.id.oldpriceTV);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			holder.cartTV = (TextView) convertView.findViewById(R.id.cartTV);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		bitmapUtils.display(holder.imgView,hotproList.get(position).getImg());
		
		// The single-argument URLDecoder.decode uses the platform default charset and turns %XX
		// sequences and + back into characters, e.g. a%20b+c becomes a b c.
		String title=URLDecoder.decode(hotproList.get(position).getTitle());
		String gg=URLDecoder.decode(hotproList.get(position).getGgName());
		holder.nameTV.setText(title+"  "+gg);
		holder.priceTV.setText("¥"+hotproList.get(position).getXjMoney());
		holder.oldpriceTV.setText("¥"+hotproList.get(position).getYjMoney());
		// setFlags replaces the paint's whole flag set with the strike-through flag, which draws
		// the old price crossed out.
		holder.oldpriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// Rebinding gives cartTV a new listener for the current position, so a recycled row adds
		// the right product.
		holder.cartTV.setOnClickListener(new OnClick(holder, position, hotproList.get(position)));
		
		return convertView;
	}

	/* 加入到购物车 */
	class OnClick implements View.OnClickListener {
		private Holder holderC;
		private int typeId;
		private HotProInfo hotInfo;
		
		public OnClick(Holder holderC, int typeId, HotProInfo hotInfo) {
			this.holderC = holderC;
			this.typeId = typeId;
			this.hotInfo = hotInfo;
		}

		@Override
		public void onClick(View v) {
			AddCart.addCart(context,hotInfo.getGoodsId());
		}
	}

	public class Holder {
		TextView nameTV, priceTV, oldpriceTV, cartTV;
		ImageView imgView;
	}
}
