/*
 * Builds the account screen: it inflates one layout, wires a set of rows to open other activities,
 * and fills the header with the member's picture and name. Three Volley GET requests fetch the
 * member info, the service phone number and the member's shop data. The member and shop requests
 * are keyed by the member id stored in shared preferences. Their callbacks only store results in
 * fields and post a code to the handler. The handler runs on the main thread, dismisses the
 * loading dialog and updates the header or shows a toast. onStart reloads member and shop data
 * each time the screen returns, the phone number loads once when the view is built, and every
 * request is tagged with this fragment so onDestroy can cancel them.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.BitmapUtils;
import com.prisatix.custom_rounded_pic.CircularImageOther;
import com.prisatix.eneity.SHShopInfo;
import com.prisatix.eneity.UserInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;
import com.prisatix.zshd.cyx.SShopActivity;

import org.json.JSONObject;

/**
 * Suppresses the lint warning raised by the anonymous Handler subclass held in a field below.
 */
@SuppressLint("HandlerLeak")
public class FragmentCenter extends Fragment implements OnClickListener{
    
	/**
	 * Root view kept across onCreateView calls so the layout is inflated and the listeners wired
	 * only once per fragment instance.
	 */
	private View mView;
	Intent intent=null;
	BitmapUtils bitmapUtils;
	ProgressDialog progressDialog;
	
	private LinearLayout orderOneLin;
	private LinearLayout orderTwoLin;
	private LinearLayout orderThreeLin;
	private LinearLayout orderFourLin;
	private CircularImageOther headImg;
	private TextView nickTV;
	private LinearLayout userLin;
	
	private RelativeLayout oneRel;
	private RelativeLayout twoRel;
	private RelativeLayout threeRel;
	private RelativeLayout fourRel;
	private RelativeLayout fiveRel;
	private RelativeLayout sixRel;
	private RelativeLayout sevenRel;
	private RelativeLayout eightRel;
	private RelativeLayout nineRel;
	private RelativeLayout tenRel;
	
	/**
	 * Replaced by a new object parsed from each successful member response rather than updated in
	 * place.
	 */
	UserInfo userInfo=new UserInfo();
	
	/**
	 * Replaced by the parsed shop response when its result is 0; an empty or null shop id is read
	 * throughout as "no shop".
	 */
	SHShopInfo shShopInfo=new SHShopInfo();
	
	/**
	 * Reason text chosen by gainUserShopInfo for the last failed shop lookup, or null if none has
	 * failed yet.
	 */
	String userMsg;
	/**
	 * Set to 1 only by a fiveRel tap and reset to 0 in onStart, so a 1003 reply toasts its text
	 * only after the user has asked for the shop; the automatic lookup stays silent.
	 */
	int messBtn=0;
	/**
	 * Service number from gainPhone; stays null until that request succeeds, and until then
	 * sevenRel shows a toast instead of dialing.
	 */
	String callPhone;
	
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Every message, whatever its code, dismisses the loading dialog, so the first of the
			// concurrent replies to arrive closes it, not necessarily the member reply.
			if(progressDialog!=null)
				progressDialog.cancel();
			
			// Codes 100 and 1004 posted by the callbacks have no case here, so they only close the
			// dialog.
			switch (msg.what) {
			case 1001:
				Assign();
				break;
			case 1002:
				Toast.makeText(getActivity(), "失  败", Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				if(messBtn==1)
					Toast.makeText(getActivity(), userMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1005:
				Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
				break;
			}
			
		}
		
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if(mView==null){
			initView(inflater,container);
		}
		
		return mView;
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		mView=inflater.inflate(R.layout.fragment_center, container, false);
		
		bitmapUtils=new BitmapUtils(getActivity());
		
		
		
		init();
		
		// Runs once per inflated view, unlike the member and shop lookups repeated in onStart.
		gainPhone();
	}
	
	
	public void init(){
		
		headImg=(CircularImageOther) mView.findViewById(R.id.headImg);
		
		nickTV=(TextView) mView.findViewById(R.id.nickTV);
		
		orderOneLin=(LinearLayout) mView.findViewById(R.id.orderOneLin);
		orderTwoLin=(LinearLayout) mView.findViewById(R.id.orderTwoLin);
		orderThreeLin=(LinearLayout) mView.findViewById(R.id.orderThreeLin);
		orderFourLin=(LinearLayout) mView.findViewById(R.id.orderFourLin);
		userLin=(LinearLayout) mView.findViewById(R.id.userLin);
		
		orderOneLin.setOnClickListener(this);
		orderTwoLin.setOnClickListener(this);
		orderThreeLin.setOnClickListener(this);
		orderFourLin.setOnClickListener(this);
		userLin.setOnClickListener(this);
		
		oneRel=(RelativeLayout) mView.findViewById(R.id.oneRel);
		twoRel=(RelativeLayout) mView.findViewById(R.id.twoRel);
		threeRel=(RelativeLayout) mView.findViewById(R.id.threeRel);
		fourRel=(RelativeLayout) mView.findViewById(R.id.fourRel);
		fiveRel=(RelativeLayout) mView.findViewById(R.id.fiveRel);
		sixRel=(RelativeLayout) mView.findViewById(R.id.sixRel);
		sevenRel=(RelativeLayout) mView.findViewById(R.id.sevenRel);
		eightRel=(RelativeLayout) mView.findViewById(R.id.eightRel);
		nineRel=(RelativeLayout) mView.findViewById(R.id.nineRel);
		tenRel=(RelativeLayout) mView.findViewById(R.id.tenRel);
		
		oneRel.setOnClickListener(this);
		twoRel.setOnClickListener(this);
		threeRel.setOnClickListener(this);
		fourRel.setOnClickListener(this);
		fiveRel.setOnClickListener(this);
		sixRel.setOnClickListener(this);
		sevenRel.setOnClickListener(this);
		eightRel.setOnClickListener(this);
		nineRel.setOnClickListener(this);
		tenRel.setOnClickListener(this);
		
	}
	
	public void Assign(){
		// Called only from the 1001 case, after userInfo has been replaced by a parsed response.
		bitmapUtils.display(headImg,userInfo.getImg());
		// Falls back to the phone number when the nickname is empty or null; equals is called on
		// the literal so a null nickname does not throw before the null check.
		if("".equals(userInfo.getNicheng())||userInfo.getNicheng()==null)
			nickTV.setText(userInfo.getPhone());
		else
			nickTV.setText(userInfo.getNicheng());
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Opens the loading dialog and starts the member request; the shop request follows without
		// waiting, so both run at once.
		gainMemberInfo();
		
		// Cleared before the shop request so its failure toast stays silent on automatic reloads.
		messBtn=0;
		gainUserShopInfo();
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		case R.id.userLin:
			intent=new Intent(getActivity(),UserActivity.class);
			startActivity(intent);
			break;
		case R.id.orderOneLin:
			intent=new Intent(getActivity(),MyOrderActivity.class);
			intent.putExtra("whereId", "1");
			startActivity(intent);
			break;
		case R.id.orderTwoLin:
			intent=new Intent(getActivity(),MyOrderActivity.class);
			intent.putExtra("whereId", "2");
			startActivity(intent);
			break;
		case R.id.orderThreeLin:
			intent=new Intent(getActivity(),MyOrderActivity.class);
			intent.putExtra("whereId", "3");
			startActivity(intent);
			break;
		case R.id.orderFourLin:
			intent=new Intent(getActivity(),MyOrderActivity.class);
			intent.putExtra("whereId", "4");
			startActivity(intent);
			break;
		case R.id.tenRel:
			// The apply screen opens only when there is no shop id from the last successful shop
			// lookup.
			if("".equals(shShopInfo.getShopId())||shShopInfo.getShopId()==null){
				intent=new Intent(getActivity(),ApplyShopActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), "您已经是商家了", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.oneRel:
			intent=new Intent(getActivity(),MyOrderActivity.class);
			intent.putExtra("whereId", "0");
			startActivity(intent);
			break;
		case R.id.twoRel:
			intent=new Intent(getActivity(),CollProActivity.class);
			startActivity(intent);
			break;
		case R.id.threeRel:
			intent=new Intent(getActivity(),MyWalletActivity.class);
			startActivity(intent);
			break;
		case R.id.fourRel:
			intent=new Intent(getActivity(),MyIntegralActivity.class);
			startActivity(intent);
			break;
		case R.id.nineRel:
			intent=new Intent(getActivity(),ExchangeActivity.class);
			startActivity(intent);
			break;
		case R.id.fiveRel:
			messBtn=1;
			// Setting messBtn first also makes a later 1003 reply show its toast; without a shop
			// id the current userMsg is shown right away.
			if("".equals(shShopInfo.getShopId())||shShopInfo.getShopId()==null)
			Toast.makeText(getActivity(), userMsg, Toast.LENGTH_SHORT).show();
			else{
				
				// Copies the current header values and shop id into shared preferences under these
				// keys, then opens SShopActivity.
				SharePreferenceUtil
				.saveToSP(getActivity(), "headImg", userInfo.getImg());
				SharePreferenceUtil
				.saveToSP(getActivity(), "nick", userInfo.getNicheng());
				SharePreferenceUtil
				.saveToSP(getActivity(), "phone", userInfo.getPhone());
				SharePreferenceUtil
				.saveToSP(getActivity(), "shopId", shShopInfo.getShopId());
		
				intent=new Intent(getActivity(),SShopActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.sixRel:
			intent=new Intent(getActivity(),MyCouponActivity.class);
			startActivity(intent);
			break;
		case R.id.sevenRel:
			// Only a non-empty number fetched by gainPhone is used; ACTION_DIAL opens the dialer
			// prefilled and does not place the call.
			if(callPhone!=null&&!"".equals(callPhone)){
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ callPhone));
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), "客服电话尚未开通", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.eightRel:
			intent=new Intent(getActivity(),SetUpActivity.class);
			startActivity(intent);
			break;
		}
		
	}
	
	
	public void gainMemberInfo(){
		// Each call replaces the reference, and the handler cancels whichever dialog it points to
		// when a message arrives.
		progressDialog=ProgressDialog.show(getActivity(), null, "加载中...");
		progressDialog.setCancelable(true);
		
		// The member id is appended as read from preferences, without URL encoding.
		String url=Constants.SERVERURL+"/Json/personal.aspx?"
				+"customId="+SharePreferenceUtil.getFromSP(getActivity(), "memberId");
		
		StringRequest stringResult=new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===会员基本信息", ""+result);
						int res;
						try {
							// A result of 0 means success, and the whole response body is then
							// mapped onto UserInfo by Gson.
							res = new JSONObject(result).getInt("result");
							if(res==0){
								userInfo=Constants.gson.fromJson(result, UserInfo.class);

								handler.sendEmptyMessage(1001);
							}else{
								// A non-zero result posts 100, which the handler uses only to
								// close the dialog.
								handler.sendEmptyMessage(100);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							// Malformed JSON, a missing result key or a Gson failure all report as
							// a network error.
							handler.sendEmptyMessage(1005);
						}		
					}
				},new Response.ErrorListener() {		
					@Override
					public void onErrorResponse(VolleyError error) {	
						Log.e("错误",""+error.getMessage());
						handler.sendEmptyMessage(1005);
					}
				});		
		// The tag lets onDestroy cancel all of this fragment's pending requests in one call.
		stringResult.setTag(this);
		AppController.mRequestQueue.add(stringResult);			

	}
	
	
	
	
	public void gainPhone(){
		String url=Constants.SERVERURL+"/Json/getQt.aspx";
		StringRequest stringResult=new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===客服电话", ""+result);
						int res;
						try {
							JSONObject json = new JSONObject(result);
							res = json.getInt("result");
							if(res==0){
								// getString throws if kfPhone is absent, which lands in the catch
								// and posts 1005, leaving callPhone null.
								callPhone=json.getString("kfPhone");
								
								// Both branches post 100 only to dismiss the dialog; callPhone is
								// read later, on a sevenRel tap.
								handler.sendEmptyMessage(100);
							}else{
								handler.sendEmptyMessage(100);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							handler.sendEmptyMessage(1005);
						}		
					}
				},new Response.ErrorListener() {		
					@Override
					public void onErrorResponse(VolleyError error) {	
						Log.e("错误",""+error.getMessage());
						handler.sendEmptyMessage(1005);
					}
				});		
		stringResult.setTag(this);
		AppController.mRequestQueue.add(stringResult);			

	}
	
	
	public void gainUserShopInfo(){
		String url=Constants.SERVERURL+"/Json/shopData.aspx?"
				+"customId="+SharePreferenceUtil.getFromSP(getActivity(), "memberId");
		
		StringRequest stringResult=new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===会店铺信息", ""+result);
						int res;
						try {
							res = new JSONObject(result).getInt("result");
							// Result codes map to messages: 1 and 50 have their own text and any
							// other non-zero code gets a generic one; success posts 1004, which
							// only dismisses the dialog.
							if(res==0){
								shShopInfo =Constants.gson.fromJson(result, SHShopInfo.class);
								
								handler.sendEmptyMessage(1004);
							}else if(res==1){
								userMsg="失败";
								handler.sendEmptyMessage(1003);
							}else if(res==50){
								userMsg="未关联商户信息";
								handler.sendEmptyMessage(1003);
							}else{
								userMsg="系统错误";
								handler.sendEmptyMessage(1003);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							// Parse failures and transport errors both set the network-error text
							// and go through 1003, so they stay silent unless messBtn is 1.
							userMsg="网络错误";
							handler.sendEmptyMessage(1003);
						}		
					}
				},new Response.ErrorListener() {		
					@Override
					public void onErrorResponse(VolleyError error) {	
						Log.e("错误",""+error.getMessage());
						userMsg="网络错误";
						handler.sendEmptyMessage(1003);
					}
				});		
		stringResult.setTag(this);
		AppController.mRequestQueue.add(stringResult);			

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the requests tagged by the three loaders so their callbacks do not run after the
		// fragment is destroyed.
		AppController.mRequestQueue.cancelAll(this);
	}
}
