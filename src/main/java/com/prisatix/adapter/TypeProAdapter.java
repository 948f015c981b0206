/*
 * A list adapter that shows HotProInfo items in rows inflated from typepro_item. For each row,
 * xUtils BitmapUtils loads the image from getImg, the title is URL-decoded before it is shown, and
 * getXjMoney fills the price text. Rows are recycled through a Holder kept in the view's tag. The
 * cart icon of each row gets an OnClick listener, and a click calls AddCart.addCart with the
 * adapter's Context and that row's goodsId.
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
import com.prisatix.eneity.HotProInfo;
import com.prisatix.pub.AddCart;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.net.URLDecoder;
import java.util.ArrayList;

public class TypeProAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<HotProInfo> hotproList = new ArrayList<HotProInfo>();
	private Holder holder;
	BitmapUtils bitmapUtils;
	
	public TypeProAdapter(Context context,ArrayList<HotProInfo> hotproList) {
	
		this.context = context;
		this.hotproList = hotproList;
		this.layoutInflater = LayoutInflater.from(context);
		// A single BitmapUtils instance serves image loading for every row of this adapter.
		bitmapUtils=new BitmapUtils(context);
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
			convertView = layoutInflater.inflate(R.layout.typepro_item, null);
			holder.nameTV=(TextView)convertView.findViewById(R.id.nameTV);
			holder.priceTV=(TextView)convertView.findViewById(R.id.priceTV);
			holder.imgView=(ImageView)convertView.findViewById(R.id.imgView);
			holder.cartImg=(ImageView)convertView.findViewById(R.id.cartImg);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// This runs on every getView call, including recycled rows, so the reused image view is
		// pointed at the current item's image.
		bitmapUtils.display(holder.imgView, hotproList.get(position).getImg());
		
		// The one-argument URLDecoder.decode uses the platform default charset and turns '+' and
		// "%20" into spaces; for example "a+b%21" becomes "a b!".
		String proN=URLDecoder.decode(hotproList.get(position).getTitle());
		holder.nameTV.setText(proN);
		holder.priceTV.setText(hotproList.get(position).getXjMoney());
		
		// A new listener replaces any listener left from a recycled row, so a click always acts on
		// the item now at this position.
		holder.cartImg.setOnClickListener(new OnClick(holder, position, hotproList.get(position)));
		
		return convertView;
	}
	
	/**
	 * Click handler for a row's cart icon. It captures the row's Holder, position and item at the
	 * time getView runs, and onClick reads only the item's goodsId.
	 */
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
		
			// Uses the enclosing adapter's Context field, which this inner class can reach because
			// it is not static.
			AddCart.addCart(context,hotInfo.getGoodsId());
			
		}
	}
	
	public class Holder{
		TextView nameTV;
		ImageView imgView;
		TextView priceTV;
		ImageView cartImg;
	}

	
}
