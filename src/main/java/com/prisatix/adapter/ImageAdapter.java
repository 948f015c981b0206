/*
 * Shows a list of image paths as img_list_item tiles followed by one extra tile that carries the
 * img_add picture. Path tiles load Constants.SERVERURL plus the path and show a delete icon. A tap
 * on that icon hands the tile's position to SSubmitComActivity.deleteImg.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.pub.Constants;
import com.prisatix.zshd.cyx.SSubmitComActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	private ArrayList<String> iInfoList = new ArrayList<String>();
	private Context context;
	public Holder holder;
	private LayoutInflater layoutInflater;

	BitmapUtils bitmapUtils;
	int whoId = 0;

	public ImageAdapter(Context context, ArrayList<String> iInfoList, int whoId) {
		this.context = context;
		this.iInfoList = iInfoList;
		this.whoId = whoId;
		layoutInflater = LayoutInflater.from(context);

		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// One more than the number of paths, to make room for the trailing add tile; with 3 paths
		// the count is 4, positions 0 to 2 show images and position 3 is the add tile.
		return iInfoList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return iInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.img_list_item, null);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			holder.deleteImg = (ImageView) convertView.findViewById(R.id.deleteImg);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Any position at or past the list size is the add tile: its bitmap is cleared so a
		// recycled image does not show, and the delete icon is hidden.
		if (position >= iInfoList.size()) {
			holder.imgView.setImageBitmap(null);
			holder.imgView.setBackground(context.getResources().getDrawable(R.drawable.img_add));
			holder.deleteImg.setVisibility(View.GONE);
		} else {
			if (whoId == 1) {// 如果是1，则从网络获取
				bitmapUtils.display(holder.imgView, Constants.SERVERURL + iInfoList.get(position));
			} else {
				bitmapUtils.display(holder.imgView, Constants.SERVERURL + iInfoList.get(position));
			}
			// The listener captures the position at bind time, and deleteImg receives that index
			// into the path list.
			holder.deleteImg.setOnClickListener(new OnClick(holder, position, iInfoList.get(position)));
			holder.deleteImg.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class OnClick implements View.OnClickListener {
		private Holder holderC;
		private int typeId;
		private String imgurl;

		public OnClick(Holder holderC, int typeId, String imgurl) {
			this.holderC = holderC;
			this.typeId = typeId;
			this.imgurl = imgurl;
		}

		@Override
		public void onClick(View v) {
			SSubmitComActivity.deleteImg(typeId);
		}
	}

	public class Holder {
		public ImageView imgView, deleteImg;
	}
}
