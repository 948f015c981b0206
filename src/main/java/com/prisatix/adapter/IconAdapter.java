/*
 * Feeds icon cells from the caller's IconInfo list. For each position, getView either inflates an
 * icon_item view or reuses one it is handed, keeps the two child views in a Holder set as the
 * view's tag, and fills them from the item at that position. The list is read on every call, so
 * its size and contents at draw time decide what is shown.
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
import com.prisatix.eneity.IconInfo;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;

/**
 * Home-page function icons: an image and its caption per cell. Taps are handled by the home page.
 */
public class IconAdapter extends BaseAdapter {
	private ArrayList<IconInfo> iconList = new ArrayList<IconInfo>();
	private Context context;
	private Holder holder;
	private LayoutInflater layoutInflater;

	BitmapUtils bitmapUtils;

	public IconAdapter(Context context, ArrayList<IconInfo> iconList) {
		this.context = context;
		// kept by reference: the home page fills it later and calls notifyDataSetChanged
		this.iconList = iconList;
		layoutInflater = LayoutInflater.from(context);

		// One BitmapUtils per adapter, and every cell's image load goes through it.
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return iconList.size();
	}

	@Override
	public Object getItem(int position) {
		return iconList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();

		// A view is inflated only when none is offered for reuse; a reused view already carries
		// its Holder as tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.icon_item, null);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Both image and caption are set on every call, so a reused cell never keeps the previous
		// item's picture or name.
		bitmapUtils.display(holder.imgView, iconList.get(position).getImg());
		holder.nameTV.setText(iconList.get(position).getName());

		return convertView;
	}

	public class Holder {
		ImageView imgView;
		TextView nameTV;
	}
}
