/*
 * Shows the user's saved favourites, with each row giving the product image, URL-decoded title and
 * price. A delete icon on each row calls CollProActivity.deleteColl with the item's goods id and
 * row position. Row views are reused through the tag-held Holder, so every visible field is set
 * again on each bind.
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
import com.prisatix.eneity.CollInfo;
import com.prisatix.zzgchaoshiwang.cyx.CollProActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * 类描述：我的收藏适配器
 */
public class CollAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CollInfo> cinfoList = new ArrayList<CollInfo>();
	private LayoutInflater layoutInflater;
	private Holder holder;
	BitmapUtils bitmapUtils;

	public CollAdapter(Context context, ArrayList<CollInfo> cinfoList) {
		this.context = context;
		// The list is kept by reference, so the caller's changes are what getCount and getView
		// see.
		this.cinfoList = cinfoList;
		layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return cinfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return cinfoList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This fresh Holder is used only when a view is inflated; for a recycled view it is
		// replaced by the one in the tag.
		holder = new Holder();
		// Only newly inflated rows look up their children. A recycled row keeps its old contents,
		// so the image, title, price and listener below must all be set every time.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.coll_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			holder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			holder.deleteImg = (ImageView) convertView.findViewById(R.id.deleteImg);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		bitmapUtils.display(holder.imgView, cinfoList.get(position).getImg());
		// Titles are stored URL-encoded. The one-argument decode uses the platform default charset
		// and turns '+' into a space.
		String title = URLDecoder.decode(cinfoList.get(position).getTitle());
		holder.nameTV.setText(title);
		holder.priceTV.setText(cinfoList.get(position).getXjMoney());
		// A new listener is made on each bind so the delete acts on this row's item, not on the
		// item a recycled view showed before.
		holder.deleteImg.setOnClickListener(new OnClick(holder,position,cinfoList.get(position)));
		return convertView;
	}

	public class Holder {
		TextView nameTV;
		TextView priceTV;
		ImageView imgView;
		ImageView deleteImg;
	}
	
	/**
	 * 监听器
	 *
	 */
	class OnClick implements android.view.View.OnClickListener {

		private Holder holderC;
		private int typeId;
		private CollInfo cInfo;

		/**
		 * typeId carries the row position, which deleteColl receives together with the goods id.
		 */
		public OnClick(Holder holderC, int typeId,CollInfo cInfo) {

			this.holderC = holderC;
			this.typeId = typeId;
			this.cInfo = cInfo;
		}

		@Override
		public void onClick(View v) {
			CollProActivity.deleteColl(cInfo.getGoodsId(), typeId);
			
		}
	}
}
