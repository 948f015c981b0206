/*
 * Lists cart groups, one row per CartInfo, each with its SjName, a group checkbox and a nested
 * MyListView filled by a CartOneAdapter built from that group's SpData and row position. Group
 * selection is kept in the isSelected map keyed by row position, while item selection lives in
 * SelectedState's per-position lists; a checkbox click sets both to the same value and then calls
 * FragmentCart.setChecked().
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.CartInfo;
import com.prisatix.help.MyListView;
import com.prisatix.help.SelectedState;
import com.prisatix.zzgchaoshiwang.cyx.FragmentCart;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CartAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private Holder holder;
	private ArrayList<CartInfo> cinfoList=new ArrayList<CartInfo>();
	CartOneAdapter cartOneAdapter;
	
	public CartAdapter(Context context,ArrayList<CartInfo> cinfoList){
		this.context=context;
		this.cinfoList=cinfoList;
		layoutInflater=LayoutInflater.from(context);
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

	public class Holder{
		TextView shopNameTV;
		ImageView imgView;
		CheckBox checkBtn;
		MyListView myList;
	}
	BitmapUtils bitmapUtils;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder=new Holder();
		if(convertView==null){
			convertView=layoutInflater.inflate(R.layout.cart_item, null);
			holder.shopNameTV=(TextView) convertView.findViewById(R.id.shopNameTV);
			holder.imgView=(ImageView) convertView.findViewById(R.id.imgView);
			holder.checkBtn=(CheckBox) convertView.findViewById(R.id.checkBtn);
			holder.myList=(MyListView) convertView.findViewById(R.id.myList);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		
		holder.shopNameTV.setText(cinfoList.get(position).getSjName());
		// setChecked unboxes the stored Boolean, so isSelected must hold an entry for every
		// position before rows are drawn; a missing entry throws NullPointerException.
		holder.checkBtn.setChecked(getIsSelected().get(position)); 
		holder.checkBtn.setOnClickListener(new OnClick(holder, position,cinfoList.get(position)));
		
	    // A fresh nested adapter is built on every bind, and the field keeps only the one from the
	    // last bound row.
	    cartOneAdapter=new CartOneAdapter(context,cinfoList.get(position).getSpData(),position);
		holder.myList.setAdapter(cartOneAdapter);
		
		return convertView;
	}
	
    private HashMap<Integer, Boolean> isSelected;
	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		// The map passed in is emptied before it is kept, so the caller must fill it after this
		// call, not before.
		isSelected.clear();
		this.isSelected = isSelected;
	}
	
	class OnClick implements View.OnClickListener{
		private Holder holderC;
		private int typeId;
		private CartInfo cInfo;
		
		public OnClick(Holder holder,int typeId,CartInfo cInfo){
			this.holderC=holder;
			this.typeId=typeId;
			this.cInfo=cInfo;
		}
		
		@Override
		public void onClick(View v) {
			// A CheckBox toggles itself before its click listener runs, so isChecked already gives
			// the new state.
			if(holderC.checkBtn.isChecked()){
				HashMap<Integer, Boolean> isSelected = getIsSelected();
				isSelected.put(typeId, true);
				
				// typeId carries the row position here; SelectedState must already hold a list for
				// it, and every item flag in that group is set in place to match the group box.
				ArrayList<Boolean> ins=SelectedState.getIsSelected().get(typeId);
				for(int i=0;i<ins.size();i++){
					ins.set(i, true);
				}
				SelectedState.getIsSelected().put(typeId, ins);
				
			}else{
			    HashMap<Integer, Boolean> isSelected = getIsSelected();
			    isSelected.put(typeId, false);
			    
				ArrayList<Boolean> ins=SelectedState.getIsSelected().get(typeId);
				for(int i=0;i<ins.size();i++){
					ins.set(i, false);
				}
				SelectedState.getIsSelected().put(typeId, ins);
			}
			FragmentCart.setChecked();
			
		}
		
	} 

}
