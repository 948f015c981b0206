/*
 * Binds HotProInfo products to rows with an image, URL-decoded title and GgName, current price,
 * struck-through old price and an action button. The button's label, color and click action depend
 * on KcNum, on whereId fixed at construction, and for whereId 3 on the static
 * SeckillActivity.timeStatus. Each click goes through an OnClick whose code picks the action: 1
 * adds to the cart via AddCart, 2 opens ProOneInfoActivity, and 3 opens ProTwoInfoActivity, or
 * LoginActivity when no memberId is saved.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.HotProInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.AddCart;
import com.prisatix.zzgchaoshiwang.cyx.LoginActivity;
import com.prisatix.zzgchaoshiwang.cyx.ProOneInfoActivity;
import com.prisatix.zzgchaoshiwang.cyx.ProTwoInfoActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;
import com.prisatix.zzgchaoshiwang.cyx.SeckillActivity;

import java.net.URLDecoder;
import java.util.ArrayList;

public class AreaProAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private Holder holder;
	private ArrayList<HotProInfo> hotproList=new ArrayList<HotProInfo>();
	public AreaProAdapter(Context context,ArrayList<HotProInfo> hotproList,int whereId){
		this.context=context;
		this.hotproList=hotproList;
		this.whereId=whereId;
		layoutInflater=LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}
	
	@Override
	public int getCount() {
		return hotproList.size();
	}

	@Override
	public Object getItem(int position) {
		return hotproList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class Holder{
		ImageView imgView;
		TextView nameTV,priceTV,oldpriceTV,cartTV;
	}
	BitmapUtils bitmapUtils;
	int whereId;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder=new Holder();
		if(convertView==null){
			convertView=layoutInflater.inflate(R.layout.areapro_item, null);
			holder.nameTV=(TextView) convertView.findViewById(R.id.nameTV);
			holder.priceTV=(TextView) convertView.findViewById(R.id.priceTV);
			holder.oldpriceTV=(TextView) convertView.findViewById(R.id.oldpriceTV);
			holder.cartTV=(TextView) convertView.findViewById(R.id.cartTV);
			holder.imgView=(ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		
		bitmapUtils.display(holder.imgView, hotproList.get(position).getImg());
		
		// The one-argument URLDecoder.decode uses the platform default charset and turns '+' into
		// a space, e.g. "Milk+1L%21" becomes "Milk 1L!"; a malformed % escape throws
		// IllegalArgumentException.
		String title=URLDecoder.decode(hotproList.get(position).getTitle());
		String gg=URLDecoder.decode(hotproList.get(position).getGgName());
		holder.nameTV.setText(title+"  "+gg);
		holder.priceTV.setText("¥"+hotproList.get(position).getXjMoney());
		holder.oldpriceTV.setText("¥"+hotproList.get(position).getYjMoney());
		// setFlags replaces the paint's whole flag set with only the strike-through flag rather
		// than adding to it.
		holder.oldpriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		
		// Clearing the listener first means any branch below that sets none, such as sold out or
		// timeStatus 1, leaves a recycled button inert instead of running the previous row's
		// action.
		holder.cartTV.setOnClickListener(null);
		// A null or empty KcNum skips all button setup, so text and background stay as the
		// recycled view had them; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		if(hotproList.get(position).getKcNum()!=null&&!"".equals(hotproList.get(position).getKcNum())){
			int nums=Integer.valueOf(hotproList.get(position).getKcNum());
		    if(nums>0){
		    	if(whereId==1){
					holder.cartTV.setText("我要团购");
					holder.cartTV.setOnClickListener(new OnClick(holder, 2,hotproList.get(position)));
					holder.cartTV.setBackgroundResource(R.drawable.redbtnback);
					
				}else if(whereId==2){
					holder.cartTV.setText("我要购买");
					holder.cartTV.setOnClickListener(new OnClick(holder, 1,hotproList.get(position)));
					holder.cartTV.setBackgroundResource(R.drawable.redbtnback);
					
				}else if(whereId==3){
					// timeStatus is read at bind time, so a change to it reaches visible rows only
					// when they are bound again.
					if(SeckillActivity.timeStatus==1){
						holder.cartTV.setText("已结束");
						holder.cartTV.setBackgroundResource(R.drawable.grayrad);
					}else if(SeckillActivity.timeStatus==2){
						holder.cartTV.setText("马上抢");
						holder.cartTV.setBackgroundResource(R.drawable.redbtnback);
						holder.cartTV.setOnClickListener(new OnClick(holder, 3,hotproList.get(position)));
					}else if(SeckillActivity.timeStatus==3){
						holder.cartTV.setText("提醒我");
						holder.cartTV.setBackgroundResource(R.drawable.redbtnback);
						holder.cartTV.setOnClickListener(new OnClick(holder, 4,hotproList.get(position)));
					}
					
				}
		    }else{
		    	// A KcNum of zero or below shows the gray sold-out state whatever the whereId.
		    	holder.cartTV.setBackgroundResource(R.drawable.grayrad);
		    	holder.cartTV.setText("已售完");
		    }
		}
		
		return convertView;
	}
	class OnClick implements View.OnClickListener{
		private Holder holderC;
		private int typeId;
		private HotProInfo hotInfo;
		Intent intent=null;
		public OnClick(Holder holder,int typeId,HotProInfo hotInfo){
			this.holderC=holder;
			this.typeId=typeId;
			this.hotInfo=hotInfo;
		}
		
		@Override
		public void onClick(View v) {
			if(typeId==1){//加入购物车
				AddCart.addCart(context, hotInfo.getGoodsId());
			}else if(typeId==2){//团购
				intent=new Intent(context,ProOneInfoActivity.class);
				intent.putExtra("proId", hotInfo.getGoodsId());
				context.startActivity(intent);
			}else if(typeId==3){//秒杀
				// A missing or empty memberId in shared preferences counts as logged out, and the
				// product screen is not opened.
				String memberId=SharePreferenceUtil.getFromSP(context, "memberId");
				if(memberId == null || "".equals(memberId)){//未登录
					intent=new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				}else{//已登录
					intent=new Intent(context,ProTwoInfoActivity.class);
					intent.putExtra("proId", hotInfo.getGoodsId());
					// timeSta carries the timeStatus value as an int extra, as it stands at the
					// moment of the click.
					intent.putExtra("timeSta", SeckillActivity.timeStatus);
					context.startActivity(intent);
				}
			}
		}
		
	} 

}
