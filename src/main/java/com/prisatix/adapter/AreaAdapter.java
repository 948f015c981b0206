/*
 * Shows one text line per AreaInfo, taking its province, city or area name depending on the where
 * value fixed at construction (0, 1 or 2).
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.eneity.AreaInfo;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;

public class AreaAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private Holder holder;
	private ArrayList<AreaInfo> aInfoList=new ArrayList<AreaInfo>();
	int where=0;
	public AreaAdapter(Context context,ArrayList<AreaInfo> aInfoList,int where){
		this.context=context;
		this.aInfoList=aInfoList;
		this.where=where;
		layoutInflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return aInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return aInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class Holder{
		TextView nameTV;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder=new Holder();
		// Views are looked up only when a row is first inflated; recycled rows reuse the Holder
		// stored in their tag.
		if(convertView==null){
			convertView=layoutInflater.inflate(R.layout.public_item, null);
			holder.nameTV=(TextView) convertView.findViewById(R.id.nameTV);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		// Any where value other than 0, 1 or 2 sets no text, so a recycled row keeps the name it
		// showed before and a new row keeps the layout's default text.
		if(where==0){
			holder.nameTV.setText(aInfoList.get(position).getProvince());
		}else if(where==1){
			holder.nameTV.setText(aInfoList.get(position).getCity());
		}else if(where==2){
			holder.nameTV.setText(aInfoList.get(position).getArea());
		}
		
		return convertView;
	}

}
