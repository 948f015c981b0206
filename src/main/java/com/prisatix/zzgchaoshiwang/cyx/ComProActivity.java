/*
 * Collects a review for one order and sends it to the server in one GET request. The review has
 * three star ratings, for the shop, its service and its delivery, plus a star rating and a text
 * for each product line. The order arrives as a serializable extra. Assign shows the shop name and
 * binds the order's product list to ComProAdapter through the static ospList, whose SpData entries
 * later supply each product's rating and text. On submit, content checks everything, gainValue
 * packs the product entries into one string, and submitComPro sends it and closes the screen on
 * success.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prisatix.adapter.ComProAdapter;
import com.prisatix.eneity.OrderInfo;
import com.prisatix.help.MyListView;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ComProActivity extends Activity implements View.OnClickListener{
	private RelativeLayout returnBtn;
	private RatingBar shopRat,serviceRat,logisRat;
	private TextView shopTV;
	private MyListView comList;
	private Button submitBtn;
	/**
	 * Shop, service and delivery ratings, set by RatingBarChangeListenerImpl; 0 means not yet
	 * rated, and content then blocks submission.
	 */
	int scoreNum=0;
	 int serviNum=0;
	 int logisNum=0;
	ProgressDialog progressDialog;
	/**
	 * Public and static, so it is reachable without an instance; Assign replaces it with the
	 * current order's product list.
	 */
	public static     List<OrderInfo.SpData> ospList=new ArrayList<OrderInfo.SpData>();
	OrderInfo orderInfo=new OrderInfo();
	ComProAdapter comProAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compro);
		orderInfo=(OrderInfo) getIntent().getSerializableExtra("orderInfo");
		init();
	}
	public void init(){
		returnBtn=(RelativeLayout)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		submitBtn=(Button)findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(this);
		shopTV=(TextView)findViewById(R.id.shopTV);
		shopRat=(RatingBar)findViewById(R.id.shopRat);
		shopRat.setOnRatingBarChangeListener(new RatingBarChangeListenerImpl());
		serviceRat=(RatingBar)findViewById(R.id.serviceRat);
		serviceRat.setOnRatingBarChangeListener(new RatingBarChangeListenerImpl());
		logisRat=(RatingBar)findViewById(R.id.logisRat);
		logisRat.setOnRatingBarChangeListener(new RatingBarChangeListenerImpl());
		comList=(MyListView)findViewById(R.id.comList);
		Assign();
	}
	public void Assign(){
		shopTV.setText(orderInfo.getSjName());
		// The adapter receives this same list, so gainValue reads whatever ProRat and ProCon
		// values end up on these SpData objects.
		ospList= orderInfo.getSpData();
		comProAdapter=new ComProAdapter(this,ospList);
		comList.setAdapter(comProAdapter);
		comProAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitBtn:
			// Nothing is sent unless content passes; it stops at the first problem and shows a
			// toast naming it.
			if (content()) {
				gainValue();
			}
			break;
		case R.id.returnBtn:
			ComProActivity.this.finish();
			break;
		}
	}
	public void gainValue(){
			String valueList="";
			for (int i = 0; i < ospList.size(); i++) {
			String s=ospList.get(i).getProRat();			
			// ProRat is a decimal string and only the part before the last '.' is kept, so "4.0"
			// becomes "4".
			String m=s.substring(0,s.lastIndexOf('.'));
			// Each product becomes goodsId*rating*text@; for example, ids 12 and 15 rated "4.0"
			// and "5.0" with texts good and ok give 12*4*good@15*5*ok@.
			valueList+=ospList.get(i).getGoodsId()+"*"+m+"*"+ospList.get(i).getProCon()+"@";
		}
		// Drops the trailing '@', which leaves 12*4*good@15*5*ok in the example.
		String value=valueList.substring(0, valueList.length()-1);
		submitComPro(value);
	}
	/**
	 * 检查内容
	 */
	public boolean content() {
		if (scoreNum<=0) {
			Toast.makeText(this, "请选择商家星级", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (serviNum<=0) {
			Toast.makeText(this, "请选择服务态度", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (logisNum<=0) {
			Toast.makeText(this, "请选择物流速度", Toast.LENGTH_SHORT).show();
			return false;
		}
		for (int i = 0; i < ospList.size(); i++) {
			// Every product needs both a rating and a non-empty text; null and "" are both
			// rejected.
			if (ospList.get(i).getProRat()==null||"".equals(ospList.get(i).getProRat())) {
				Toast.makeText(this, "请选择商品星级", Toast.LENGTH_SHORT).show();
				return false;
			}else 
			{
				if (ospList.get(i).getProCon()==null||"".equals(ospList.get(i).getProCon())) {
					Toast.makeText(this, "请输入商品评价", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}

		return true;
	}
	String userMsg;
	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1002:
				Toast.makeText(ComProActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	public void submitComPro(final String value)
	{
		// the list holds free-text reviews, so it is percent-encoded
		final String url = Constants.SERVERURL +"/Json/addPj.aspx?"
				+"orderId="+orderInfo.getOrderId()+"&"
				+"customId="+SharePreferenceUtil.getFromSP(this, "memberId")+"&"
				+"sjId="+orderInfo.getSjId()+"&"
				+"sjXj="+scoreNum+"&"
				+"fwtd="+serviNum+"&"
				+"wlsd="+logisNum+"&"
				+"list="+Uri.encode(value);
		// The three whole-number ratings go out as sjXj, fwtd and wlsd, next to the encoded
		// product list.
		StringRequest stringResult = new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
				@Override
				public void onResponse(String arg0) {
					Log.e("httpResult===提交评论", url+"\n" + arg0);
						try {
							JSONObject json=new JSONObject(arg0);
							int res = json.getInt("result");
							if (res == 0) {
								// On success the screen closes; message 100 matches no case and
								// only cancels the dialog if one exists.
								ComProActivity.this.finish();
								handler.sendEmptyMessage(100);
							}else {
								userMsg="失  败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					Log.e("错误", arg0.getMessage() + "");
				}
			});
	AppController.mRequestQueue.add(stringResult);
	}
	
	private class RatingBarChangeListenerImpl implements RatingBar.OnRatingBarChangeListener
	{

		@Override
		public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {
			switch (arg0.getId()) {
			case R.id.shopRat:
				// One listener class serves all three bars and picks the field by view id; the
				// cast drops any fraction, so 3.5 stars gives 3.
				scoreNum=(int) arg1;
				break;
			case R.id.serviceRat:
				serviNum=(int) arg1;
				break;
			case R.id.logisRat:
				logisNum=(int) arg1;
				break;
			}
			
		}
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Cancels Volley requests tagged with this activity once it is no longer visible.
		AppController.mRequestQueue.cancelAll(this);
	}
}
