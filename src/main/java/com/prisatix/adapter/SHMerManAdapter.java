/*
 * Lists a merchant's products, one row each with cover, URL-decoded title and spec, and price,
 * plus buttons to edit, put on or take off the shelf, and delete. getView binds a row and attaches
 * fresh OnClick listeners that carry an action code and the row's SHCommInfo. OnClick turns each
 * code into either opening SSubmitComActivity or a status change through
 * SMerManActivity.reviseCommStatu. Whether the shelf button offers putting on or taking off
 * depends on the product's sjZt value.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.SHCommInfo;
import com.prisatix.zshd.cyx.SMerManActivity;
import com.prisatix.zshd.cyx.SSubmitComActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.net.URLDecoder;
import java.util.ArrayList;

public class SHMerManAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	BitmapUtils bitmapUtils;

	private ArrayList<SHCommInfo> cinfoList = new ArrayList<SHCommInfo>();
	private Holder holder;

	public SHMerManAdapter(Context context, ArrayList<SHCommInfo> cinfoList) {
		this.context = context;
		this.cinfoList = cinfoList;
		this.layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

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

	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.sh_merman_item, null);
			holder.titleTV = (TextView) convertView.findViewById(R.id.titleTV);
			holder.specTV = (TextView) convertView.findViewById(R.id.specTV);
			holder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
			holder.editTV = (TextView) convertView
					.findViewById(R.id.editTV);
			holder.upOrdownTV = (TextView) convertView.findViewById(R.id.upOrdownTV);
			holder.deleteTV = (TextView) convertView.findViewById(R.id.deleteTV);
			
			holder.imgView = (ImageView) convertView
					.findViewById(R.id.imgView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		
		bitmapUtils.display(holder.imgView,cinfoList.get(position).getImg());
		String title = URLDecoder.decode(cinfoList.get(position).getTitle());
		String gg = URLDecoder.decode(cinfoList.get(position).getGgName());
		holder.titleTV.setText(title);
		holder.specTV.setText(gg);
		holder.priceTV.setText("￥ "+cinfoList.get(position).getXjMoney());
		
		// The edit listener is attached in every case, but the edit button is visible only for
		// products whose sjZt is not "1".
		OnClick pOnClick = new OnClick(holder,0,cinfoList.get(position));
		holder.editTV.setOnClickListener(pOnClick);
		
		// sjZt "1" marks a product as on sale: edit is hidden and the button reads 下架商品 (take off
		// shelf), sending status 2. Any other value, null included, shows edit and the label 上架商品
		// (put on shelf), sending status 1.
		if("1".equals(cinfoList.get(position).getSjZt())){
			holder.editTV.setVisibility(View.GONE);
			holder.upOrdownTV.setText("下架商品");
			OnClick pOnClick2 = new OnClick(holder,1,cinfoList.get(position));
			holder.upOrdownTV.setOnClickListener(pOnClick2);
		}else{
			holder.editTV.setVisibility(View.VISIBLE);
			holder.upOrdownTV.setText("上架商品");
			OnClick pOnClick2 = new OnClick(holder,2,cinfoList.get(position));
			holder.upOrdownTV.setOnClickListener(pOnClick2);
		}
		
		OnClick pOnClick3 = new OnClick(holder,3,cinfoList.get(position));
		holder.deleteTV.setOnClickListener(pOnClick3);
		return convertView;
	}
	
	
	public class Holder {
		TextView titleTV;
		TextView specTV;
		TextView priceTV;
		TextView editTV;//编辑商品
		TextView upOrdownTV;//上架或下架商品
		TextView deleteTV;//删除商品
		ImageView imgView;//封面图
	}
	
	/**
	 * Maps its typeId to an action on the product it was built with: 0 edit, 1 take off shelf, 2
	 * put on shelf, 3 delete; any other code does nothing.
	 */
	class OnClick implements View.OnClickListener {
		private Holder holderC;
		private SHCommInfo commInfo;
		private int typeId;

		public OnClick(Holder holderC, int typeId, SHCommInfo commInfo) {
			this.holderC = holderC;
			this.typeId = typeId;
			this.commInfo = commInfo;
		}

		@Override
		public void onClick(View v) {
			if (typeId == 0) {
				Intent intent = new Intent(context, SSubmitComActivity.class);
				intent.putExtra("whereId", "1");
				intent.putExtra("commId", commInfo.getGoodsId());
				context.startActivity(intent);
			} else if (typeId == 1) {
				// Status codes differ from typeId: taking off sends 2, putting on sends 1 and
				// delete sends 3, each keyed by the product's goods id.
				SMerManActivity.reviseCommStatu(commInfo.getGoodsId(),2);
			} else if (typeId == 2) {
				SMerManActivity.reviseCommStatu(commInfo.getGoodsId(),1);
			}else if (typeId == 3) {
				SMerManActivity.reviseCommStatu(commInfo.getGoodsId(),3);
			}
		}

	}
	
}
