/*
 * Binds coupon entries (OrderSureInfo.SjData.YpData) to ordercoupon_item rows, each showing the
 * title, the threshold from getMan and the amount from getMoney. Row views are reused through a
 * Holder kept in the view's tag.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.OrderSureInfo;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单优惠券的适配器
 * */
public class OrderCouponAdapter extends BaseAdapter{
	/**
	 * The constructor replaces this empty list with the caller's list by reference.
	 */
	private List<OrderSureInfo.SjData.YpData> cinfoList = new ArrayList<OrderSureInfo.SjData.YpData>();
	private LayoutInflater layoutInflater;
	private Context context;
	 BitmapUtils bitmapUtils;
	 private Holder holder;
	public OrderCouponAdapter(Context context,List<OrderSureInfo.SjData.YpData> cinfoList) {
		this.context = context;
		this.cinfoList = cinfoList;
		layoutInflater = LayoutInflater.from(context);
		bitmapUtils =new BitmapUtils(context);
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
		// For a recycled view this new Holder is discarded in favour of the tagged one.
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.ordercoupon_item, null);
			holder.nameTV=(TextView) convertView.findViewById(R.id.nameTV);
			holder.conditionTV=(TextView) convertView.findViewById(R.id.conditionTV);
			holder.priceTV=(TextView) convertView.findViewById(R.id.priceTV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

		}
		holder.nameTV.setText(cinfoList.get(position).getTitle());
		// Values are concatenated as returned, so a getMan of "100" gives "满100元使用", and a null
		// prints "null".
		holder.conditionTV.setText("满"+cinfoList.get(position).getMan()+"元使用");
		// The embedded newline puts the amount and the prompt on two lines of the same TextView.
		holder.priceTV.setText("¥ "+cinfoList.get(position).getMoney()+"\n点击使用");
		return convertView;
	}

	public class Holder {
		TextView nameTV;//优惠券名字
		TextView conditionTV;//条件
		TextView priceTV;//价格
	}

	
}
