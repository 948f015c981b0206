/*
 * Binds a list of AddrInfo records to address rows showing name, phone, joined region names and
 * street, and marks the record whose Zt is "1". Each row's three action areas get an OnClick with
 * the row's record and a code: 0 and 2 pass the record id to static AddrActivity methods, and 1
 * opens AddrEditActivity with the record attached.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatix.eneity.AddrInfo;
import com.prisatix.zzgchaoshiwang.cyx.AddrActivity;
import com.prisatix.zzgchaoshiwang.cyx.AddrEditActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;

public class AddrAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private Holder holder;
	private ArrayList<AddrInfo> aInfoList=new ArrayList<AddrInfo>();
	
	public AddrAdapter(Context context,ArrayList<AddrInfo> aInfoList){
		this.context=context;
		this.aInfoList=aInfoList;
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
		TextView nameTV,phoneTV,addrTV,checkTV;
		LinearLayout defaultLin,editLin,deleteLin;
	    ImageView checkImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder=new Holder();
		// On first inflation the views are looked up once and cached in the tag; recycled rows
		// reuse that Holder instead of the new one just created.
		if(convertView==null){
			convertView=layoutInflater.inflate(R.layout.addr_list_item, null);
			holder.nameTV=(TextView) convertView.findViewById(R.id.nameTV);
			holder.phoneTV=(TextView) convertView.findViewById(R.id.phoneTV);
			holder.addrTV=(TextView) convertView.findViewById(R.id.addrTV);
			holder.checkTV=(TextView) convertView.findViewById(R.id.checkTV);
			holder.defaultLin=(LinearLayout) convertView.findViewById(R.id.defaultLin);
			holder.editLin=(LinearLayout) convertView.findViewById(R.id.editLin);
			holder.deleteLin=(LinearLayout) convertView.findViewById(R.id.deleteLin);
			holder.checkImg=(ImageView) convertView.findViewById(R.id.checkImg);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		AddrInfo addrInfo=aInfoList.get(position);
		
		holder.nameTV.setText(addrInfo.getName());
		holder.phoneTV.setText(addrInfo.getPhone());
		// Region names are joined with no separator and only the street is set off by a space,
		// e.g. parts "A","B","C" with street "X 1" give "ABC X 1"; string concatenation prints a
		// null part as "null".
		holder.addrTV.setText(addrInfo.getCity1Name()+addrInfo.getCity2Name()+addrInfo.getCity3Name()+" "+addrInfo.getAdress());

		// Only the exact string "1" counts as default; null or any other value gets the unchecked
		// icon and the set-as-default label.
		if("1".equals(addrInfo.getZt())){
			holder.checkImg.setBackgroundResource(R.drawable.c_check_y);
			holder.checkTV.setText("默认地址");
		}else{
			holder.checkImg.setBackgroundResource(R.drawable.c_check_w);
			holder.checkTV.setText("设为默认");
		}
		
		// Rebinding replaces each listener, so a recycled row never acts on the address it showed
		// before.
		holder.defaultLin.setOnClickListener(new OnClick(holder, 0,aInfoList.get(position)));
		holder.editLin.setOnClickListener(new OnClick(holder, 1, aInfoList.get(position)));
		holder.deleteLin.setOnClickListener(new OnClick(holder, 2, aInfoList.get(position)));
		return convertView;
	}
	
	class OnClick implements View.OnClickListener{
		private Holder holderC;
		private int typeId;
		private AddrInfo addrInfo;
		
		public OnClick(Holder holder,int typeId,AddrInfo addrInfo){
			this.holderC=holder;
			this.typeId=typeId;
			this.addrInfo=addrInfo;
		}
		
		@Override
		public void onClick(View v) {
			if(typeId==0){
				AddrActivity.reviseAddr(addrInfo.getId());
				
			}else if(typeId==1){
				Intent intent=new Intent(context,AddrEditActivity.class);
				intent.putExtra("whereId", "1");
				intent.putExtra("addrInfo", addrInfo);
				context.startActivity(intent);
				
			}else if(typeId==2){
				AddrActivity.deleteAddr(addrInfo.getId(), "0");
			}
		}
	} 

}
