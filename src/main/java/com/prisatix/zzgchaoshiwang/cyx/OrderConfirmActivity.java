/*
 * Shows an order-confirmation screen built from a server reply, where the user can change the
 * delivery address, pick a coupon for each merchant and choose a payment method, then submits and
 * pays. onCreate reads the list extra and calls gainOrderInfo, whose reply is parsed into the
 * static osInfo; handler code 1001 then fills the views through Assign. Submit runs content, which
 * serializes osInfo into the list parameter for submitOrder. A successful submission stores the
 * total and order ids, and code 1003 sends control by payType either to the wallet request or to a
 * charge request whose reply is handed to Pingpp. Network callbacks set fields and post codes to
 * handler, which dismisses the shared progressDialog before acting on the UI; onActivityResult
 * handles the address, coupon and payment returns.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pingplusplus.android.Pingpp;
import com.prisatix.adapter.OrderSureAdapter;
import com.prisatix.eneity.AddrInfo;
import com.prisatix.eneity.CouponInfo;
import com.prisatix.eneity.OrderSureInfo;
import com.prisatix.help.MyListView;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class OrderConfirmActivity extends Activity implements View.OnClickListener{
	private RelativeLayout returnBtn,qbRel,zfbRel,wxRel;
	
	private Button submitBtn;
	

	private LinearLayout addrLin;
	
	private TextView nameTV,addrTV;
	/**
	 * Held statically, like osInfo and main, so the label and order data of the latest instance
	 * stay reachable through the class; init rebinds it on every creation.
	 */
	public static TextView priceTV;
	
	private MyListView proList;
	
	OrderSureAdapter orderSureAdapter;
	
	/**
	 * Replaced as a whole by each successful gainOrderInfo reply; coupon choices are written into
	 * its merchant entries and later read by content.
	 */
	public static OrderSureInfo osInfo = new OrderSureInfo();
	ArrayList<OrderSureInfo.SjData> osinfoList = new ArrayList<OrderSureInfo.SjData>();
	
	
	/**
	 * Set to the newest instance in onCreate.
	 */
	public static OrderConfirmActivity main = null;
	
	MediaPlayer mediaPlayer;
	
	private ScrollView scrollView;
	
	private ImageView qbImg,zfbImg,wxImg;
	
	/**
	 * "0" means no method is chosen and blocks submission; the click cases set "1" wallet, "2"
	 * Alipay and "3" WeChat, the same codes sent as zffs and checked by payMoneyType.
	 */
	String payType = "0";
	/**
	 * Sent as shId; it starts as the default address from the order reply and is overwritten by an
	 * address picked in AddrActivity.
	 */
	String addrId;
	
	/**
	 * list is the raw intent extra forwarded to jsOrder; allOrderId is the orderIdList returned by
	 * addOrder and passed to both payment requests.
	 */
	String list,allOrderId;
	/**
	 * Charge holds the raw zf reply passed to Pingpp; userMsg is the text shown by handler code
	 * 1002, so it must be set before that code is sent.
	 */
	String Charge,userMsg;//ping++
	/**
	 * sumMoney string from the addOrder reply, sent unchanged to the wallet request and converted
	 * to cents for the other channels.
	 */
	String payAllMoney;
	/**
	 * Request codes that let onActivityResult tell the address picker and the coupon picker apart.
	 */
	public static final int ADDR = 1;
	public static final int COUPON = 2;
	
	AddrInfo addrInfo = new AddrInfo();
	CouponInfo couponInfo = new CouponInfo();
	
	Intent intent = null;
	
	/**
	 * Index of the merchant whose coupon entry was clicked; the COUPON result is applied to that
	 * entry.
	 */
	int tag;//优惠卷
	
	/**
	 * One dialog field shared by all four requests; each request replaces it, and the handler
	 * cancels whichever dialog is current.
	 */
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirm);
		main = OrderConfirmActivity.this;
		list = getIntent().getStringExtra("list");
		// Must run before gainOrderInfo, because the reply handler fills the views that init looks
		// up.
		init();
		gainOrderInfo();
	}
	public void init(){
		returnBtn = (RelativeLayout)findViewById(R.id.returnBtn);
		qbRel = (RelativeLayout)findViewById(R.id.qbRel);
		zfbRel = (RelativeLayout)findViewById(R.id.zfbRel);
		wxRel = (RelativeLayout)findViewById(R.id.wxRel);
		
		returnBtn.setOnClickListener(this);
		qbRel.setOnClickListener(this);
		zfbRel.setOnClickListener(this);
		wxRel.setOnClickListener(this);
		
		addrLin = (LinearLayout)findViewById(R.id.addrLin);
		addrLin.setOnClickListener(this);
		
		submitBtn = (Button)findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(this);
		
		nameTV = (TextView)findViewById(R.id.nameTV);
		addrTV = (TextView)findViewById(R.id.addrTV);
		priceTV = (TextView)findViewById(R.id.priceTV);
		
		qbImg = (ImageView)findViewById(R.id.qbImg);
		zfbImg = (ImageView)findViewById(R.id.zfbImg);
		wxImg = (ImageView)findViewById(R.id.wxImg);
		
		proList = (MyListView)findViewById(R.id.proList);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
	}
	
	/**
	 * Fills the screen from osInfo after a successful load. A merchant whose YyZt is "2" finishes
	 * the activity and shows a rest notice. The default address, the total and the merchant list
	 * come from the reply, and the adapter receives checkCoupon, whose onClick takes a merchant
	 * position.
	 */
	public void Assign(){
		for (int i = 0; i < osInfo.getSjData().size(); i++) {
			if("2".equals(osInfo.getSjData().get(i).getYyZt())){
				finish();
				Toast.makeText(this, "商家休息，禁止下单", Toast.LENGTH_SHORT).show();
			}
		}
		addrId = osInfo.getShId();
		
		nameTV.setText(osInfo.getShName()+"      电话："+osInfo.getShPhone());
		addrTV.setText("收货地址："+osInfo.getShAdress());
		
		String allp = "合计："+"<font color='#FF7272'>¥ "+osInfo.getSumMoney()+"</font>";
		priceTV.setText(Html.fromHtml(allp));
		
		orderSureAdapter = new OrderSureAdapter(this, osInfo.getSjData());
		orderSureAdapter.setCheckCoupon(checkCoupon);
		proList.setAdapter(orderSureAdapter);
		orderSureAdapter.notifyDataSetChanged();
		scrollView.smoothScrollTo(0,0);

	}
	/**
	 * The three payment rows act as a radio group: each sets payType, marks its own image with
	 * c_check_y and marks the other two with c_check_w.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.submitBtn:
			if("0".equals(payType)){
				Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
			}else {
			content();
			}
			break;
		case R.id.zfbRel://支付宝
			payType = "2";
			qbImg.setBackgroundResource(R.drawable.c_check_w);
			zfbImg.setBackgroundResource(R.drawable.c_check_y);
			wxImg.setBackgroundResource(R.drawable.c_check_w);
			break;
			
		case R.id.wxRel://微信
			payType = "3";
			qbImg.setBackgroundResource(R.drawable.c_check_w);
			zfbImg.setBackgroundResource(R.drawable.c_check_w);
			wxImg.setBackgroundResource(R.drawable.c_check_y);
			break;

		case R.id.addrLin:
			// The address picker is opened with typeId "1", and its result is handled under ADDR.
			intent = new Intent(OrderConfirmActivity.this,AddrActivity.class);
			intent.putExtra("typeId", "1");
			startActivityForResult(intent, ADDR);
			break;
		case R.id.qbRel://钱包
			payType = "1";
			qbImg.setBackgroundResource(R.drawable.c_check_y);
			zfbImg.setBackgroundResource(R.drawable.c_check_w);
			wxImg.setBackgroundResource(R.drawable.c_check_w);
			break;
		default:
			break;
		}
	}
	/**
	 * Opens OrderCouponActivity with whereId "1" and the clicked merchant's YhjData as cList, and
	 * records the position in tag for the COUPON result.
	 */
	OrderSureAdapter.CheckCoupon checkCoupon = new OrderSureAdapter.CheckCoupon() {
		
		@Override
		public void onClick(int position) {
			tag = position;
			Intent i = new Intent(OrderConfirmActivity.this,OrderCouponActivity.class);
			i.putExtra("whereId", "1");
			Bundle bundle = new Bundle();
			bundle.putSerializable("cList", (Serializable) osInfo.getSjData().get(position).getYhjData());
			i.putExtras(bundle);
			startActivityForResult(i, COUPON);
		}
	};
	/**
	 * Builds the list parameter. Each merchant becomes
	 * sjId*goodsId$num,...*couponId*disTime*payMess, and merchants are joined by @. For example,
	 * merchant 7 with goods 3 x2 and 5 x1, no coupon, time T and message M gives 7*3$2,5$1**T*M.
	 */
	public void content(){
		String str = "";
		for (int i = 0; i < osInfo.getSjData().size(); i++) {
			String proString = "";
			String shopString = "";
			String songTime = "";
			String paymess = "";
			String couString = "";
			for (int j = 0; j < osInfo.getSjData().get(i).getSpData().size(); j++) {
				proString += osInfo.getSjData().get(i).getSpData().get(j).getGoodsId()+"$"+osInfo.getSjData().get(i).getSpData().get(j).getNum()+",";
				shopString = osInfo.getSjData().get(i).getSjId();
				songTime = osInfo.getSjData().get(i).getDisTime();
				paymess = osInfo.getSjData().get(i).getPayMess();
				// A merchant whose coupon was never chosen has a null couponId, which is sent as
				// an empty field.
				if(osInfo.getSjData().get(i).getCouponId()==null){
					couString = "";
				}else{
					couString = osInfo.getSjData().get(i).getCouponId();
				}
			}
			// proString ends with a comma, so a length above 1 means at least one product was
			// added; a merchant with no products adds nothing, and the substring drops the comma.
			if(proString.length()-1>0){
				str += shopString+"*"+proString.substring(0,proString.length()-1)+"*"+couString+"*"+songTime+"*"+paymess+"@";
			}
		}
		// Removes the last @ separator.
		String listValue = str.substring(0, str.length()-1);
		submitOrder(listValue);
	}
	
	/**
	 * Loads the order preview using the memberId from shared preferences and the list extra as
	 * received. A result of 0 replaces osInfo through gson and posts 1001; any other code posts
	 * 1002 with a failure text. Parse exceptions and network errors are only logged and post no
	 * handler message.
	 */
	public void gainOrderInfo(){
		progressDialog = ProgressDialog.show(OrderConfirmActivity.this, null, "加载中...");
		progressDialog.setCancelable(true);//设置是否可以通过点击Back键取消
		final String url = Constants.SERVERURL+"/Json/jsOrder.aspx?"
				+"customId="+SharePreferenceUtil.getFromSP(OrderConfirmActivity.this, "memberId")+"&"
				+"list="+list;
		StringRequest stringResult =  new StringRequest(Method.GET, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===订单提交信息", ""+result);
						JSONObject json;
						try {
							json = new JSONObject(result);
							int res = json.getInt("result");
							if(res==0){
								osInfo = Constants.gson.fromJson(result, OrderSureInfo.class);
								handler.sendEmptyMessage(1001);
							}else{
								userMsg = "失  败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", ""+error.getMessage());
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}
	
	/**
	 * Creates the orders from the address id, the URL-encoded list built by content and payType as
	 * zffs. A result of 0 keeps sumMoney and orderIdList and posts 1003 to start payment. A result
	 * of 500 (stock short), 11 (no address) or any other code posts 1002 with the matching text.
	 */
	public void submitOrder(String listValue){
		progressDialog = ProgressDialog.show(OrderConfirmActivity.this, null, "加载中...");
		progressDialog.setCancelable(true);//设置是否可以通过点击Back键取消
		final String url = Constants.SERVERURL+"/Json/addOrder.aspx?"
				+"customId="+SharePreferenceUtil.getFromSP(OrderConfirmActivity.this, "memberId")+"&"
				+"shId="+addrId+"&"
				+"list="+URLEncoder.encode(listValue)+"&"
				+"zffs="+payType;
		StringRequest stringResult =  new StringRequest(Method.GET, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===提交订单", ""+result);
						JSONObject json;
						try {
							json = new JSONObject(result);
							int res = json.getInt("result");
							if(res==0){
								payAllMoney = json.getString("sumMoney");
								allOrderId = json.getString("orderIdList");
								handler.sendEmptyMessage(1003);
							}else if(res==500){
								userMsg = "商品库存不足";
								handler.sendEmptyMessage(1002);
							}else if(res==11){
								userMsg = "收货地址为空";
								handler.sendEmptyMessage(1002);
							}else{
								userMsg = "失  败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", ""+error.getMessage());
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}
	
	/**
	 * Sends control to a payment request by the method chosen before submission; payType cannot be
	 * "0" here, because submit refuses it.
	 */
	public void payMoneyType(){
		if("1".equals(payType)){//钱包
			//支付方式(1:钱包支付,2:支付宝，3:微信)
			payWallet();
		}else if("2".equals(payType)){//支付宝
			payWXOrZFB("alipay");
		}else if("3".equals(payType)){//微信
			payWXOrZFB("wx");
		}
	}
	
	/**
	 * Pays from the wallet using the returned total and order ids. Either outcome finishes the
	 * activity and shows a toast through 1002; on success, the raw music sound also plays.
	 */
	public void payWallet(){
		progressDialog = ProgressDialog.show(OrderConfirmActivity.this, null, "加载中...");
		progressDialog.setCancelable(true);//设置是否可以通过点击Back键取消
		final String url = Constants.SERVERURL+"/Json/qbZf.aspx?"
				+"customId="+SharePreferenceUtil.getFromSP(OrderConfirmActivity.this, "memberId")+"&"
				+"sumMoney="+payAllMoney+"&"
				+"orderIdList="+allOrderId;
		StringRequest stringResult =  new StringRequest(Method.GET, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===钱包支付", ""+result);
						JSONObject json;
						try {
							json = new JSONObject(result);
							int res = json.getInt("result");
							if(res==0){
								finish();
								mediaPlayer = MediaPlayer.create(OrderConfirmActivity.this, R.raw.music);
								mediaPlayer.start();
								// The player is released once the sound has played.
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									public void onCompletion(MediaPlayer mp) {
										mp.release();
									}
								});
								userMsg = "支付完成";
								handler.sendEmptyMessage(1002);
							}else{
								finish();
								userMsg = "钱包支付失败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", ""+error.getMessage());
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}
	/**
	 * Requests a payment charge for the channel "alipay" or "wx". The amount is sent in cents,
	 * rounded rather than truncated: sumMoney 12.5 gives 1250. The whole reply body is kept as
	 * Charge, and code 1005 passes it to Pingpp.createPayment, whose outcome comes back through
	 * onActivityResult.
	 */
	public void payWXOrZFB(String type){
		progressDialog = ProgressDialog.show(OrderConfirmActivity.this, null, "加载中...");
		progressDialog.setCancelable(true);//设置是否可以通过点击Back键取消
		
		double one = Double.valueOf(payAllMoney);
		int twoMoney = (int) Math.round(one*100);
		
		final String url = Constants.SERVERURL+"/Json/zf.aspx?"
				+"customId="+SharePreferenceUtil.getFromSP(OrderConfirmActivity.this, "memberId")+"&"
				+"amount="+twoMoney+"&"
				+"channel="+type+"&"
				+"orderIdList="+allOrderId;
		StringRequest stringResult =  new StringRequest(Method.GET, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===微信或支付宝支付", ""+result);
						try {
							Charge = result;
							handler.sendEmptyMessage(1005);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", ""+error.getMessage());
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}
	/**
	 * Created on the main thread, so the handler runs its messages there. Every message first
	 * cancels the current progress dialog; 1001 fills the views, 1002 shows userMsg, 1003 starts
	 * payment and 1005 launches Ping++ with Charge.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				Assign();
				break;
			case 1002:
				Toast.makeText(OrderConfirmActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				payMoneyType();
				break;
			case 1005:
				Pingpp.createPayment(OrderConfirmActivity.this, Charge);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onStop() {
	 super.onStop();
	 // Cancels the queue's requests tagged with this activity when the screen stops.
	 AppController.mRequestQueue.cancelAll(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled; a cancelled picker changes nothing.
		if (resultCode == RESULT_OK) {
			if(requestCode == ADDR){
				// The returned AddrInfo replaces the displayed contact, and its id becomes addrId
				// for the next submission.
				addrInfo = (AddrInfo) data.getSerializableExtra("addrInfo");
				nameTV.setText(addrInfo.getName()+"      电话："+addrInfo.getPhone());
				addrTV.setText("收货地址："+addrInfo.getAdress());
				addrId = addrInfo.getId();
			}else if(requestCode == COUPON){
				couponInfo = (CouponInfo) data.getSerializableExtra("couponInfo");
				// The coupon applies only if the merchant's HjMoney reaches the coupon's Man
				// threshold. With HjMoney 30 and Man 50, the merchant's coupon fields are cleared
				// and a toast is shown instead.
				double allpr = Double.parseDouble(osInfo.getSjData().get(tag).getHjMoney());
				double cou = Double.parseDouble(couponInfo.getMan());
				if(allpr>=cou){
					for (int i = 0; i < osInfo.getSjData().size(); i++) {
						// The duplicate check runs over all merchants, including the one at tag,
						// so choosing a coupon that is already set anywhere returns with no
						// change.
						if(couponInfo.getYhjId().equals(osInfo.getSjData().get(i).getCouponId())){
							Toast.makeText(this, "该优惠券已被选中", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					
				osInfo.getSjData().get(tag).setCouponId(couponInfo.getYhjId());
				osInfo.getSjData().get(tag).setCouponMoney(couponInfo.getMoney());
				osInfo.getSjData().get(tag).setCouponMan(couponInfo.getMan());
				}else{
					osInfo.getSjData().get(tag).setCouponId("");
					osInfo.getSjData().get(tag).setCouponMoney("");
					osInfo.getSjData().get(tag).setCouponMan("");
					Toast.makeText(this, "该金额不足使用优惠券", Toast.LENGTH_SHORT).show();
				}
				orderSureAdapter.notifyDataSetChanged();
				// The shown total is the server sum minus the coupons of every merchant. A sum of
				// 50 and a coupon of 5 shows 45.0.
				double newprice = Double.parseDouble(osInfo.getSumMoney());
				for (OrderSureInfo.SjData sj : osInfo.getSjData()) {
					// An empty CouponMoney, as left by the clearing branch, is skipped.
					if (sj.getCouponMoney() != null && !"".equals(sj.getCouponMoney())) newprice -= Double.parseDouble(sj.getCouponMoney());
				}
				String allp = "合计："+"<font color='#FF7272'>¥ "+newprice+"</font>";
				priceTV.setText(Html.fromHtml(allp));
			}
			else if(requestCode == Pingpp.REQUEST_CODE_PAYMENT){
				// Ping++ reports the outcome in the pay_result extra: success plays the sound and
				// closes the screen, while fail, cancel and invalid each show a toast.
				String result = data.getExtras().getString("pay_result");
				//支付页面返回处理
				if ("success".equals(result)) {
					MediaPlayer mediaPlayer = MediaPlayer.create(OrderConfirmActivity.this, R.raw.music);
					mediaPlayer.start();
					finish();
				} else if("fail".equals(result)){
					Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
				} else if("cancel".equals(result)){
					Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
				} else if("invalid".equals(result)){
					Toast.makeText(this, "支付插件未安装", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
