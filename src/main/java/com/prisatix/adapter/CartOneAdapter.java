/*
 * Binds the cart items of one cart tab into a swipeable list, with each row showing the product
 * image, URL-decoded title, price and quantity. Each checkbox's state is read from, and written
 * back to, the SelectedState list for this tab, indexed by row position; after a change,
 * FragmentCart.setCheckedOne(tab) is called. Tapping the row's ll area deletes the item through
 * FragmentCart.deleteCartPro and closes the swipe. The minus and plus icons take the quantity
 * shown on screen, compute the new count and send it as a string to FragmentCart.reviseCartNums.
 * The list passed in is kept by reference, so the caller's later changes to it are what the
 * adapter shows.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.CartInfo;
import com.prisatix.help.SelectedState;
import com.prisatix.zzgchaoshiwang.cyx.FragmentCart;
import com.prisatix.zzgchaoshiwang.cyx.R;
import com.zpersonal.zlistview.adapter.BaseSwipeAdapter;
import com.zpersonal.zlistview.listener.SimpleSwipeListener;
import com.zpersonal.zlistview.widget.ZSwipeItem;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CartOneAdapter extends BaseSwipeAdapter {

	private Context context;
	private List<CartInfo.SpData> cinfoList = new ArrayList<CartInfo.SpData>();
	/**
	 * Chooses which of SelectedState's per-tab lists holds this adapter's check states, and is
	 * passed to every FragmentCart call so the right cart list is acted on.
	 */
	private int tab;
	private LayoutInflater layoutInflater;
	private Holder holder;
	private HashMap<Integer, Boolean> isSelected;
	BitmapUtils bitmapUtils;

	public CartOneAdapter(Context context, List<CartInfo.SpData> cinfoList,
			int tab) {
		this.context = context;
		this.cinfoList = cinfoList;
		this.tab = tab;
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
     public int getSwipeLayoutResourceId(int position) {
         // Must be the same id that fillValues looks up as the swipe item in the cartone_item
         // layout.
         return R.id.myorder_swipe_item;
     }

     @Override
     public View generateView(int position, ViewGroup parent) {
         // Inflated with no parent, so the layout_* attributes on the row's root element are not
         // applied.
         return LayoutInflater.from(context).inflate(R.layout.cartone_item, null);
     }

     @Override
     public void fillValues(final int position, View convertView) {
    	           
         // Views are looked up again on every fill instead of being cached in a tag, and the
         // holder field is replaced each time. It is reliable only within this call and in the
         // listeners created here.
         holder = new Holder();
 		holder.swipeItem = (ZSwipeItem) convertView.findViewById(R.id.myorder_swipe_item);
 		holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
 		holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
 		holder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
 		holder.numsTV = (TextView) convertView.findViewById(R.id.numsTV);
 		holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
 		holder.minusImg = (ImageView) convertView.findViewById(R.id.minusImg);
 		holder.plusImg = (ImageView) convertView.findViewById(R.id.plusImg);
 		// 选择商品按钮
 		holder.checkBtn = (CheckBox)convertView.findViewById(R.id.checkBtn);

 		bitmapUtils.display(holder.imgView, cinfoList.get(position).getImg());
 		String title = URLDecoder.decode(cinfoList.get(position).getTitle());
 		holder.nameTV.setText(title);
 		holder.priceTV.setText("¥ "+cinfoList.get(position).getMoney());
 		// The minus and plus handlers parse the quantity back from this text, so what is shown
 		// here is what they count from.
 		holder.numsTV.setText(cinfoList.get(position).getNum());

 		
 		// An unboxing null, a missing list for this tab or a position past the list's end is
 		// caught and printed. The checkbox then keeps whatever state the view already had.
 		try {
 			 holder.checkBtn.setChecked(SelectedState.getIsSelected().get(tab).get(position));
		} catch (Exception e) {
			e.printStackTrace();
		}

 		//监听器
 		holder.checkBtn.setOnClickListener(new OnClick(holder, position, cinfoList.get(position), 0));
 		// whereId codes are 0 for the checkbox, 1 for the ll area (delete), 2 for minus and 3 for
 		// plus. Each listener captures this row's position and data item at the time of filling.
 		holder.ll.setOnClickListener(new OnClick(holder, position, cinfoList.get(position), 1));
 		holder.minusImg.setOnClickListener(new OnClick(holder, position, cinfoList.get(position), 2));
 		holder.plusImg.setOnClickListener(new OnClick(holder, position, cinfoList.get(position), 3));
 		
 		
         // These callbacks only log swipe state changes together with the row position.
         holder.swipeItem.addSwipeListener(new SimpleSwipeListener() {
             @Override
             public void onOpen(ZSwipeItem layout) {
                 Log.d(BaseSwipeAdapter.class.getSimpleName(), "打开:" + position);
             }

             @Override
             public void onClose(ZSwipeItem layout) {
                 Log.d(BaseSwipeAdapter.class.getSimpleName(), "关闭:" + position);
             }

             @Override
             public void onStartOpen(ZSwipeItem layout) {
                 Log.d(BaseSwipeAdapter.class.getSimpleName(), "准备打开:" + position);
             }

             @Override
             public void onStartClose(ZSwipeItem layout) {
                 Log.d(BaseSwipeAdapter.class.getSimpleName(), "准备关闭:" + position);
             }

             @Override
             public void onHandRelease(ZSwipeItem layout, float xvel, float yvel) {
                 Log.d(BaseSwipeAdapter.class.getSimpleName(), "手势释放");
             }

             @Override
             public void onUpdate(ZSwipeItem layout, int leftOffset, int topOffset) {
                 Log.d(BaseSwipeAdapter.class.getSimpleName(), "位置更新");
             }
         });

     }

     /**
      * Row view references shared with OnClick, so a handler reads the checkbox state and the
      * quantity text of its own row.
      */
     public class Holder {
 		ZSwipeItem swipeItem;
 		LinearLayout ll;
 		TextView nameTV;
 		TextView priceTV;
 		TextView numsTV;
 		ImageView imgView;
 		ImageView minusImg;
 		ImageView plusImg;
 		CheckBox checkBtn;
 	}

 	/**
 	 * One listener class serves all four row controls, and whereId picks the action. index is the
 	 * row position at the time of binding.
 	 */
 	class OnClick implements android.view.View.OnClickListener {

 		private Holder holderC;
 		private int index;
 		private int whereId;
 		private CartInfo.SpData spdata;

 		public OnClick(Holder holderC, int index, CartInfo.SpData spdata,
 				int whereId) {
 			this.holderC = holderC;
 			this.index = index;
 			this.whereId = whereId;
 			this.spdata = spdata;
 		}

 		@Override
 		public void onClick(View v) {
 			// By the time a CheckBox click listener runs, the box has already toggled. isChecked
 			// is therefore the new state, and it is stored at index before FragmentCart is told.
 			if (whereId == 0) {
 				if (holderC.checkBtn.isChecked()) {
 					ArrayList<Boolean> arrayList = SelectedState
 							.getIsSelected().get(tab);
 					arrayList.set(index, true);
 				} else {
 					ArrayList<Boolean> arrayList = SelectedState
 							.getIsSelected().get(tab);
 					arrayList.set(index, false);
 				}
 				FragmentCart.setCheckedOne(tab);
 			} else if (whereId == 1) {
 				// Deletes by cart id. tab and index are passed too so FragmentCart can locate the
 				// row.
 				FragmentCart.deleteCartPro(spdata.getCartId(), tab, index);
 				holderC.swipeItem.close();
 			} else if (whereId == 2) {
 				// The count comes from the displayed text, not from spdata; text that is not a
 				// number throws NumberFormatException. For example, a display of 3 sends "2",
 				// while a display of 1 shows a toast and sends nothing.
 				int nums = Integer.parseInt(holderC.numsTV.getText().toString()
 						.trim());
 				if (nums > 1) {
 					int newnums = nums - 1;
 					FragmentCart.reviseCartNums(spdata.getCartId(), tab, index,
 							newnums + "");
 				} else {
 					Toast.makeText(context, "商品数量不能为0", Toast.LENGTH_SHORT)
 							.show();
 				}
 			} else if (whereId == 3) {
 				int nums = Integer.parseInt(holderC.numsTV.getText().toString()
 						.trim());
 				// There is no upper bound here: a display of 5 sends "6".
 				int newnums = nums + 1;
 				FragmentCart.reviseCartNums(spdata.getCartId(), tab, index,
 						newnums + "");
 			}
 		}

   }
	
	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

}
