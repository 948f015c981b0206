/*
 * Builds the confirm-order rows, one per shop (OrderSureInfo.SjData), each with a nested product
 * list fed by OrderSureOneAdapter, a coupon area, a total, a time field and a message box. Coupon
 * taps go to a CheckCoupon callback that the host registers with setCheckCoupon. Time taps open a
 * dialog with four hour and minute wheels; confirming it writes the formatted range into the row
 * and into OrderConfirmActivity.osInfo. Text typed in a row's message box is written to that same
 * static osInfo at the row's position. So osInfo and OrderConfirmActivity.main must be set before
 * the dialog is opened or text is entered.
 */
package com.prisatix.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.OrderSureInfo;
import com.prisatix.help.MyListView;
import com.prisatix.time.NumericWheelAdapter;
import com.prisatix.time.ScreenInfo;
import com.prisatix.time.WheelView;
import com.prisatix.zzgchaoshiwang.cyx.OrderConfirmActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单中心的适配器
 * 
 * */
public class OrderSureAdapter extends BaseAdapter {
	private List<OrderSureInfo.SjData> osinfoList = new ArrayList<OrderSureInfo.SjData>();
	private LayoutInflater layoutInflater;
	private Context context;
	BitmapUtils bitmapUtils;
	/**
	 * Static, so it is shared by all instances and ends up holding the holder of the last row
	 * bound.
	 */
	public static Holder holder;
	OrderSureOneAdapter orderSureOneAdapter;
	/**
	 * One dialog is tracked at a time; opening another replaces the reference that setUpTime and
	 * the buttons use.
	 */
	Dialog dialog;
	/**
	 * Last confirmed range, in "HH:mm-HH:mm" form.
	 */
	public String gainTime;

	public OrderSureAdapter(Context context,
			List<OrderSureInfo.SjData> osinfoList) {
		this.context = context;
		this.osinfoList = osinfoList;
		layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return osinfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return osinfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater
					.inflate(R.layout.ordersure_item, null);
			holder.shopTV = (TextView) convertView.findViewById(R.id.shopTV);
			holder.discountTV = (TextView) convertView
					.findViewById(R.id.discountTV);
			holder.allpriceTV = (TextView) convertView
					.findViewById(R.id.allpriceTV);
			holder.distimeTV = (TextView) convertView
					.findViewById(R.id.distimeTV);
			holder.discRel = (RelativeLayout) convertView
					.findViewById(R.id.discRel);
			holder.proList = (MyListView) convertView
					.findViewById(R.id.proList);
			holder.contentET = (EditText) convertView
					.findViewById(R.id.contentET);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.shopTV.setText(osinfoList.get(position).getSjName());
		// A new product adapter per bind keeps a recycled row from showing another shop's
		// products.
		orderSureOneAdapter = new OrderSureOneAdapter(context, osinfoList
				.get(position).getSpData());
		holder.proList.setAdapter(orderSureOneAdapter);
		// Calling equals on the literal lets a null value reach the second test without throwing;
		// empty or null both mean no coupon, and the total is getHjMoney as is.
		if ("".equals(osinfoList.get(position).getCouponMoney())
				|| osinfoList.get(position).getCouponMoney() == null) {
			holder.discountTV.setText("");
			String allp = "";
			allp = "合计：<font color='#FF7272'>¥ "
					+ osinfoList.get(position).getHjMoney() + "</font>";
			// Html.fromHtml renders the font tag, so only the amount takes the colour.
			holder.allpriceTV.setText(Html.fromHtml(allp));

		} else {
			holder.discountTV.setText("¥ "
					+ osinfoList.get(position).getCouponMoney());
			// With a coupon the total is the parsed difference printed as a double, e.g. "30"
			// minus "5" shows 25.0; a null or non-numeric value makes parseDouble throw.
			double allpr=Double.parseDouble(osinfoList.get(position).getHjMoney());
			double cou=Double.parseDouble(osinfoList.get(position).getCouponMoney());
			double price=allpr-cou;
			String allp = "";
			allp = "合计：<font color='#FF7272'>¥ "
					+ price + "</font>";
			holder.allpriceTV.setText(Html.fromHtml(allp));
			
		}
		//跳转的逻辑
		// 绑定点击事件，存当前的位置
		holder.discRel.setOnClickListener(new View.OnClickListener() {

					// position is captured per bind, so the callback gets the tapped shop's index;
					// checkCoupon must be set first or this call throws a NullPointerException.
					@Override
					public void onClick(View arg0) {
						checkCoupon.onClick(position);// 执行接口里的方法
					}
				});
		// The row position travels as OnClick's typeId and later serves as the shop index when the
		// time is stored.
		holder.distimeTV.setOnClickListener(new OnClick(holder, position, osinfoList.get(position)));
		// This runs before the old watcher is removed, so it fires that watcher with empty text,
		// which its empty check ignores.
		holder.contentET.setText("");
		// A recycled row drops the watcher of the shop it showed before.
		holder.contentET.removeTextChangedListener(holder.watcher);
		holder.watcher = new MyTextWatcher(holder,position);
		holder.contentET.addTextChangedListener(holder.watcher);
		return convertView;
	}

	/**
	 * Opens the time dialog with the bound row's position and holder.
	 */
	class OnClick implements View.OnClickListener {
		private int typeId;
		private Holder holderC;
		private OrderSureInfo.SjData sjInfo;

		public OnClick(Holder holderC, int typeId, OrderSureInfo.SjData sjInfo) {
			this.holderC = holderC;
			this.typeId = typeId;
			this.sjInfo = sjInfo;
		}

		@Override
		public void onClick(View v) {
			
				customTimeDialog(typeId, holderC);
			
		}
	}
	/**
	   * 添加文字监听
	   * */
	  class MyTextWatcher implements TextWatcher {
			private Holder holder;
            private int position;
			/**
			 * Keeps the row's holder and the shop index that the message is written into.
			 */
			public MyTextWatcher(Holder holder,int position) {
				this.holder = holder;
				this.position=position;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is ignored, so clearing the box never resets a message already stored
				// in osInfo.
				if (s == null|| "".equals(s.toString())) {
				} else {
					try {
						// The holder's EditText is the box this watcher is attached to, so this
						// matches s.
						String paymess = holder.contentET.getText().toString().trim();
						OrderConfirmActivity.osInfo.getSjData().get(position).setPayMess(paymess);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	//下面时跳转优惠券页面的接口
	CheckCoupon checkCoupon;
	/**
	 * The host must call this before any coupon area is tapped.
	 */
	public void setCheckCoupon(CheckCoupon checkCoupon) {
		this.checkCoupon = checkCoupon;
	}
	/**
	 * Lets the host react to a coupon tap, given the shop row index.
	 */
	public interface CheckCoupon {
		void onClick(int position);// 抽象方法
	}
	//自定义时间选择
	private WheelView swv_hours;// 开始小时
	private WheelView swv_mins;// 开始分钟
	private WheelView ewv_hours;// 结束小时
	private WheelView ewv_mins;// 结束分钟
	/**
	 * position is the shop row index that getTime writes the chosen range to.
	 */
	public void customTimeDialog(final int position, final Holder holder) {
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.sh_dialog_hm);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager wm = OrderConfirmActivity.main.getWindowManager();
		// 0.9 times the display width, truncated, e.g. 648 for a 720-pixel display.
		lp.width = (int) (0.9 * wm.getDefaultDisplay().getWidth());
		TextView titleTV = (TextView) dialog.findViewById(R.id.titleTV);
		titleTV.setText("选择送货时间");
		// Must follow setContentView, since it looks the wheels up in the dialog; the wheels start
		// at 06:00 and 21:00.
		setUpTime(6, 0, 21, 0);
		Button cancleBtn = (Button) dialog.findViewById(R.id.cancleBtn);
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button sureBtn = (Button) dialog.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wheels are read before dismissing, so the chosen values are still in place.
				getTime(position, holder);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	// 时间选择
	public void setUpTime(int shour, int smin, int ehour, int emin) {
		swv_hours = (WheelView) dialog.findViewById(R.id.shour);
		swv_mins = (WheelView) dialog.findViewById(R.id.smin);
		ewv_hours = (WheelView) dialog.findViewById(R.id.ehour);
		ewv_mins = (WheelView) dialog.findViewById(R.id.emin);
		// Each range starts at 0, so the item index equals the value, and setCurrentItem(6)
		// selects hour 6.
		swv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		// Cyclic wheels wrap, e.g. scrolling past 23 returns to 0.
		swv_hours.setCyclic(true);// 可循环
		swv_hours.setLabel("时");
		swv_hours.setCurrentItem(shour);
		ewv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		ewv_hours.setCyclic(true);
		ewv_hours.setLabel("时");
		ewv_hours.setCurrentItem(ehour);
		swv_mins.setAdapter(new NumericWheelAdapter(0, 59));
		swv_mins.setCyclic(true);// 可循环
		swv_mins.setLabel("分");
		swv_mins.setCurrentItem(smin);
		ewv_mins.setAdapter(new NumericWheelAdapter(0, 59));
		ewv_mins.setCyclic(true);
		ewv_mins.setLabel("分");
		ewv_mins.setCurrentItem(emin);
		ScreenInfo screenInfo = new ScreenInfo(
				OrderConfirmActivity.main);
		// Integer division comes first: a 1280-pixel height gives 1280/100 = 12, times 3 = 36;
		// heights under 100 give 0.
		int textSize = (screenInfo.getHeight() / 100) * 3;
		swv_hours.TEXT_SIZE = textSize;
		swv_mins.TEXT_SIZE = textSize;
		ewv_hours.TEXT_SIZE = textSize;
		ewv_mins.TEXT_SIZE = textSize;
	}
	/**
	 * Needs setUpTime to have assigned the wheels. Each value is padded to two digits, e.g. 6 and
	 * 0 become "06:00". The stored and displayed form is "06:00-21:00", while the returned string
	 * has spaces around the dash. The end time is not compared with the start, so 22:00-06:00 is
	 * accepted.
	 */
	public String getTime(final int position, Holder holder) {

		StringBuffer sb = new StringBuffer();
		String shour = "";
		if (swv_hours.getCurrentItem() < 10) {
			shour = "0" + swv_hours.getCurrentItem();
		} else {
			shour = swv_hours.getCurrentItem() + "";
		}

		String smin = "";
		if (swv_mins.getCurrentItem() < 10) {
			smin = "0" + swv_mins.getCurrentItem();
		} else {
			smin = swv_mins.getCurrentItem() + "";
		}

		String ehour = "";
		if (ewv_hours.getCurrentItem() < 10) {
			ehour = "0" + ewv_hours.getCurrentItem();

		} else {
			ehour = ewv_hours.getCurrentItem() + "";
		}

		String emin = "";
		if (ewv_mins.getCurrentItem() < 10) {
			emin = "0" + ewv_mins.getCurrentItem();
		} else {
			emin = ewv_mins.getCurrentItem() + "";
		}
		gainTime = shour + ":" + smin +"-"+ ehour + ":" + emin;
		holder.distimeTV.setText(gainTime);
		// A null osInfo or an index past its list throws here, after the row label has already
		// changed.
		OrderConfirmActivity.osInfo.getSjData().get(position).setDisTime(gainTime);
		sb.append(shour).append(":").append(smin).append(" - ").append(ehour)
				.append(":").append(emin);
		return sb.toString();
	}
   
	/**
	 * Static nested, so it holds no adapter reference; watcher keeps the listener attached to
	 * contentET so getView can remove it on rebind.
	 */
	public static class Holder {
		public TextView shopTV;
		public TextView discountTV;// 优惠券
		public TextView allpriceTV;// 合计
		public TextView distimeTV;// 配送时间
		RelativeLayout discRel;// 优惠券的整体布局
		MyListView proList;// 商品列表
		EditText contentET;
		MyTextWatcher watcher;
	}

}
