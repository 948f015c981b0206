/*
 * Lists the products of an order for review, with each row showing image, decoded title, price and
 * quantity plus a rating bar and a text box. Both inputs write straight into
 * ComProActivity.ospList at the row position, and getView reads the saved rating and text back
 * from the adapter's own list when a row is bound. Rating and text listeners are swapped on each
 * bind so that a recycled row writes only to its current product.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.OrderInfo;
import com.prisatix.zzgchaoshiwang.cyx.ComProActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：商品评价适配器
 */
public class ComProAdapter extends BaseAdapter {

	private Context context;
	private List<OrderInfo.SpData> ospList = new ArrayList<OrderInfo.SpData>();
	private LayoutInflater layoutInflater;
	private Holder holder;
	BitmapUtils bitmapUtils;

	public ComProAdapter(Context context, List<OrderInfo.SpData> ospList) {
		this.context = context;
		this.ospList = ospList;
		layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return ospList.size();
	}

	@Override
	public Object getItem(int position) {
		return ospList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Used only for a newly inflated view; a recycled one takes its Holder from the tag.
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.compro_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			holder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
			holder.numsTV = (TextView) convertView.findViewById(R.id.numsTV);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			holder.proRat = (RatingBar) convertView.findViewById(R.id.proRat);
			holder.contentET = (EditText) convertView.findViewById(R.id.contentET);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		bitmapUtils.display(holder.imgView, ospList.get(position).getImg());
		String title = URLDecoder.decode(ospList.get(position).getTitle());
		holder.nameTV.setText(title);
		holder.priceTV.setText("¥ " + ospList.get(position).getMoney());
		// Quantity is shown with a "×" prefix, e.g. a count of "2" reads ×2.
		holder.numsTV.setText("×" + ospList.get(position).getSpNum());
		// A recycled row shows this product's own rating and review. The listeners of the product
		// it showed before are dropped first, so neither is told of the reset.
		holder.proRat.setOnRatingBarChangeListener(null);
		holder.contentET.removeTextChangedListener(holder.watcher);
		String rat = ospList.get(position).getProRat();
		// Null or empty shows 0 stars; any other value is parsed as a float, so "3.5" gives 3.5
		// stars and non-numeric text throws NumberFormatException.
		holder.proRat.setRating(rat == null || "".equals(rat) ? 0 : Float.parseFloat(rat));
		holder.contentET.setText(ospList.get(position).getProCon());
		// The watcher is kept in the holder so the next bind of this view can remove it before
		// resetting the text.
		holder.watcher = new EditChangedListener(holder, position, ospList.get(position));
		holder.contentET.addTextChangedListener(holder.watcher);
		// Attached only after setRating, so the restored rating is not written back as a new
		// change.
		holder.proRat.setOnRatingBarChangeListener(new RatingBarChangeListenerImpl(holder,position,ospList.get(position)));
		return convertView;
	}

	public class Holder {
		TextView nameTV;
		TextView priceTV;
		TextView numsTV;
		ImageView imgView;
		RatingBar proRat;
		EditText contentET;
		/**
		 * The watcher currently attached to contentET, kept so it can be removed when the row is
		 * rebound.
		 */
		EditChangedListener watcher;
	}

	/**
	 * typeId is the row position. Every change, from the user or not, is saved as the float in
	 * text form, e.g. 4.0 becomes "4.0".
	 */
	class RatingBarChangeListenerImpl implements RatingBar.OnRatingBarChangeListener {

		private Holder holderC;
		private int typeId;
		private OrderInfo.SpData spData;

		public RatingBarChangeListenerImpl(Holder holderC, int typeId,OrderInfo.SpData spData) {
			this.holderC = holderC;
			this.typeId = typeId;
			this.spData = spData;
		}

		@Override
		public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {
			ComProActivity.ospList.get(typeId).setProRat(arg1+"");
		}
	}
	
	/**
	 * Only afterTextChanged acts; it saves the box's content for this row's position.
	 */
	class EditChangedListener implements TextWatcher {
        private Holder holderc;
        private OrderInfo.SpData spData;
        private int position;

        public EditChangedListener(Holder holderc, int position,OrderInfo.SpData spData) {
            this.holderc = holderc;
            this.position = position;
            this.spData = spData;
        }
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        	
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
           
            
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        	// Empty or whitespace-only input stores an empty review, so a cleared box is not
        	// submitted. The check uses the trimmed text, but the untrimmed text is what gets stored.
        	String con = holderc.contentET.getText().toString().trim();
    		 if(con!=null&&!"".equals(con)){
    			 // For example, typing "  good " stores "  good " with its spaces, while "   "
    			 // stores "".
    			 ComProActivity.ospList.get(position).setProCon(arg0+"");
    		 }else{
    			 ComProActivity.ospList.get(position).setProCon("");
    		 }
        }

    }
}
