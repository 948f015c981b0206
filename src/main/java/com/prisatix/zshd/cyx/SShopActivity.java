/*
 * Shows a merchant's shop home screen. It fetches the shop record from the server every time the
 * screen starts, then shows the shop name and its business state. The user can switch that state
 * between "1" (open) and "2" (restocking) through two alternating layouts, and the screen sends
 * each change to the server with a GET request. Volley callbacks never touch views: they store
 * results in the fields shShopInfo, status and userMsg, then post the codes 1001, 1002 or 1003 to
 * a Handler that updates the UI. onCreate must run init() before onStart triggers the first fetch.
 */
package com.prisatix.zshd.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * ClassName: SShopActivity  <br/>
 * Function: 商户   <br/>
 */
public class SShopActivity extends Activity implements OnClickListener{
	//返回
	private RelativeLayout returnBtn;
	//用户头像
	CircularImageOther headImg;
	/**
	 * Loads the avatar into headImg from the value stored under the preference key headImg.
	 */
	BitmapUtils bitmapUtils;
	//店铺状态布局1--状态
	private LinearLayout oneLin;
	//店铺状态布局2--修改状态
	private LinearLayout twoLin;
	//店铺名
	private TextView shopNameTV;
	//营业中
	private TextView statuTV,oneStuteTV,twoStuteTV;
	//我的钱包
	private LinearLayout shoneLin;
	//店铺信息
	private LinearLayout shtwoLin;
	//店员管理
	private LinearLayout shthreeLin;
	//货品入库
	private LinearLayout shfourLin;
	//我的订单
	private LinearLayout shfiveLin;
	//统计
	private LinearLayout shsixLin;
	
	/**
	 * Starts as an empty instance, so the shop-info button can send it before the first fetch
	 * finishes; each successful fetch replaces the whole object.
	 */
	SHShopInfo shShopInfo=new SHShopInfo();
	//店铺状态
	String status;
	
	//跳转界面
	Intent intent=null;
	
	/**
	 * Set by a network callback just before it posts code 1002, and read by the handler to show
	 * the toast text.
	 */
	String userMsg;
	
	
	// 进度圈
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sh_shop);
		// Must be created before init(), because init() calls bitmapUtils.display() for the
		// avatar.
		bitmapUtils=new BitmapUtils(this);
		
		init();
	}
	
	/** 1.初始化控件 */
	public void init(){
		//1.返回
		returnBtn=(RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		headImg=(CircularImageOther) findViewById(R.id.headImg);
		oneLin=(LinearLayout) findViewById(R.id.oneLin);			
		twoLin=(LinearLayout) findViewById(R.id.twoLin);	
		
		shopNameTV=(TextView) findViewById(R.id.shopNameTV);
		statuTV=(TextView) findViewById(R.id.statuTV);		
		oneStuteTV=(TextView) findViewById(R.id.oneStuteTV);
		twoStuteTV=(TextView) findViewById(R.id.twoStuteTV);
		
		
		//营业中、补货中
		statuTV.setOnClickListener(this);
		oneStuteTV.setOnClickListener(this);
		twoStuteTV.setOnClickListener(this);
		
		//我的钱包
		shoneLin=(LinearLayout) findViewById(R.id.shoneLin);
		//店铺信息		
		shtwoLin=(LinearLayout) findViewById(R.id.shtwoLin);
		//店员管理
		shthreeLin=(LinearLayout) findViewById(R.id.shthreeLin);
		//货品入库
		shfourLin=(LinearLayout) findViewById(R.id.shfourLin);
		//我的订单
		shfiveLin=(LinearLayout) findViewById(R.id.shfiveLin);
		//统计
		shsixLin=(LinearLayout) findViewById(R.id.shsixLin);
		
		//点击
		shoneLin.setOnClickListener(this);
		shtwoLin.setOnClickListener(this);
		shthreeLin.setOnClickListener(this);
		shfourLin.setOnClickListener(this);
		shfiveLin.setOnClickListener(this);
		shsixLin.setOnClickListener(this);
		
		
		
		//设置头像
		bitmapUtils.display(headImg,SharePreferenceUtil.getFromSP(this,"headImg"));
		
	}
	
	//处理请求结果
	Handler handler = new Handler()
	{
		// The no-argument Handler is built while the activity is constructed, so it runs on the
		// main thread, where views may safely change.
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			// The dialog exists only after a state change has started, so the initial fetch
			// reaches this point with progressDialog still null.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what)
			{
			
			case 1001:
				Assign();
				break;
			
			case 1002://失败
				Toast.makeText(SShopActivity.this,userMsg, Toast.LENGTH_SHORT).show();
				break;
			
             // Reads the status field that onClick set before sending the request; a value other
             // than "1" or "2" leaves the label as it was.
             case  1003://修改店铺状态
           	  if("1".equals(status)){//营业中
           		  statuTV.setText("营业中");
           	  }else if("2".equals(status)){//补货中
           		  statuTV.setText("补货中");
           	  }
          		 break; 
			}
		};
	};
	//赋值
	public void Assign(){
		//解码
		shopNameTV.setText("我的店铺："+"\n"+URLDecoder.decode(shShopInfo.getShopName()));
		
		// Any value other than "1", including null, is shown as restocking.
		if("1".equals(shShopInfo.getYyZt())){//营业状态：1营业中
			statuTV.setText("营业中");
		}else{
			statuTV.setText("补货中");
		}
		
	}

	
    @Override
	protected void onStart() {	
		// Fetches again each time the screen becomes visible, so the data refreshes after
		// returning from the sub-screens.
		super.onStart();
		//获取会店铺信息
		gainUserShopInfo();
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.returnBtn://返回
			finish();
			break;
		// Tapping the state label hides the summary layout and shows the picker layout holding the
		// two state choices.
		case R.id.statuTV://布局一切换到布局二		
			oneLin.setVisibility(View.GONE);
			twoLin.setVisibility(View.VISIBLE);
			break;
		// status must be assigned before reviseShopStatu(), because that method builds its URL
		// from the field.
		case R.id.oneStuteTV://营业中
			oneLin.setVisibility(View.VISIBLE);
			twoLin.setVisibility(View.GONE);
			//修改状态为营业中
			status="1";
			//修改店铺状态
			reviseShopStatu();
			break;
		case R.id.twoStuteTV://补货中
			oneLin.setVisibility(View.VISIBLE);
			twoLin.setVisibility(View.GONE);
			//修改状态为补货中
			status="2";
			//修改店铺状态
			reviseShopStatu();			
			break;
		case R.id.shoneLin://我的钱包
		intent=new Intent(this, SWalletActivity.class);
		startActivity(intent);
			break;
		case R.id.shtwoLin://店铺信息
			intent=new Intent(this,SShopInfoActivity.class);
			// putExtra with an object compiles only if SHShopInfo is Serializable or Parcelable.
			intent.putExtra("shShopInfo", shShopInfo);
			startActivity(intent);
			break;
		case R.id.shthreeLin://店员管理
			intent=new Intent(this,SSubmitComActivity.class);
			intent.putExtra("whereId", "2");
			startActivity(intent);
			break;
		case R.id.shfourLin://货品入库
		intent=new Intent(this,SMerManActivity.class);
		startActivity(intent);
			break;
		case R.id.shfiveLin://我的订单
		intent=new Intent(this,SMyOrderActivity.class);
		startActivity(intent);
			break;
		case R.id.shsixLin://统计
		intent=new Intent(this,SStatisticsActivity.class);
		startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
	//获取店铺信息
	public void gainUserShopInfo(){
		// The member id comes straight from shared preferences and is appended to the URL without
		// encoding.
		String url=Constants.SERVERURL+"/Json/shopData.aspx?"			
				+"customId="+SharePreferenceUtil.getFromSP(this,"memberId");
		
		
		StringRequest stringResult = new StringRequest(Method.GET, url, 				
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String result)
					{
						Log.e("httpResult===会店铺信息", "" + result);
						try
						{
							JSONObject reJSON = new JSONObject(result);
							int res = reJSON.getInt("result");
							// A result of 0 counts as success, and then the full JSON body is
							// mapped onto SHShopInfo with Gson.
							if (res == 0)//成功
							{
								shShopInfo=Constants.gson.fromJson(result,SHShopInfo.class);
								
								handler.sendEmptyMessage(1001);
							} else//失败.
							{
								userMsg="获取店铺信息失败";
								handler.sendEmptyMessage(1002);
							}

						}
						catch (Exception e)
						{
							// A parse failure posts no message, so the screen keeps its previous
							// values.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// Network errors are only logged, and the handler receives nothing.
						Log.e("错误", "" + error.getMessage());
					}
				});
		AppController.mRequestQueue.add(stringResult);
	}
	
	//修改店铺状态
		public void reviseShopStatu(){
			// The handler cancels the dialog on code 1002 or 1003. Because the dialog is
			// cancelable, the user can also dismiss it if neither code arrives.
			progressDialog = ProgressDialog.show(this, null, "修改中...");
			progressDialog.setCancelable(true);
			
			// For example, shopId 12 with status "2" gives the request
			// ".../Json/editYyzt.aspx?shopId=12&yyZt=2".
			String url=Constants.SERVERURL+"/Json/editYyzt.aspx?"
			+"shopId="+SharePreferenceUtil.getFromSP(this,"shopId")+"&"//店铺id
			
			+"yyZt="+status;//店铺状态 1=营业中，2=补货中
				
			StringRequest stringResult = new StringRequest(Method.GET, url, 				
					new Response.Listener<String>()
					{
						@Override
						public void onResponse(String result)
						{
							Log.e("httpResult===修改店铺状态", "" + result);
							try
							{
								JSONObject reJSON = new JSONObject(result);
								int res = reJSON.getInt("result");
								if (res == 0)//成功
								{
									handler.sendEmptyMessage(1003);
								} else//失败.
								{
									userMsg="店铺状态修改失败";
									handler.sendEmptyMessage(1002);
								}

							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							Log.e("错误", "" + error.getMessage());
						}
					});
			AppController.mRequestQueue.add(stringResult);
		}

	
	
	@Override
	public void onStop() {
		super.onStop();  
		// Asks the shared request queue to cancel any requests tagged with this activity once the
		// screen is no longer visible.
		AppController.mRequestQueue.cancelAll(this);
	}

	
	

}
