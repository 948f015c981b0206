/*
 * Shows points history records as integral_item rows with a memo, date, signed points amount and
 * an icon, caching each row's views in a Holder stored as its tag. The zt code picks the
 * direction: 1 gets integ_img1 and a plus sign, while any other value, including null, gets
 * integ_img2 and a minus sign.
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
import com.prisatix.eneity.IntegralInfo;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;

public class IntegralAdapter extends BaseAdapter {
	private ArrayList<IntegralInfo> iinfoList = new ArrayList<IntegralInfo>();
	private Context context;
	private IntegralAdapter.Holder holder;
	private LayoutInflater layoutInflater;
	
	BitmapUtils bitmapUtils;

	public IntegralAdapter(Context context, ArrayList<IntegralInfo> iinfoList) {
		this.context = context;
		this.iinfoList = iinfoList;
		layoutInflater = LayoutInflater.from(context);
		
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return iinfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return iinfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();

		// Views are looked up only when a row is first inflated; recycled rows reuse the Holder
		// from their tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.integral_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			holder.numsTV = (TextView) convertView.findViewById(R.id.numsTV);
			holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);

			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// For example, a jf of 50 shows +50 when zt is 1 and -50 otherwise; the sign is prepended
		// to the text, not computed.
		if("1".equals(iinfoList.get(position).getZt())){
			holder.imgView.setBackgroundResource(R.drawable.integ_img1);
			holder.numsTV.setText("+"+iinfoList.get(position).getJf());
		}else{
			holder.imgView.setBackgroundResource(R.drawable.integ_img2);
			holder.numsTV.setText("-"+iinfoList.get(position).getJf());
		}
		holder.timeTV.setText(iinfoList.get(position).getPudate());
		holder.nameTV.setText(iinfoList.get(position).getMemo());
		
		return convertView;
	}

	public class Holder {
		TextView nameTV, numsTV, timeTV;
		ImageView imgView;
	}
}
