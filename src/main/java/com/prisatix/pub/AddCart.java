/*
 * Adds one unit of a product to the signed-in member's cart over HTTP and reports the outcome on
 * screen. addCart shows a progress dialog, builds a GET request with the stored member id, and
 * adds it to the shared Volley queue. The response listener reads the JSON result code, stores the
 * cart count or a message in static fields, then posts a message number. The handler closes the
 * dialog, shows a toast, and on success updates the cart badge in MainActivity.
 */
package com.prisatix.pub;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.zzgchaoshiwang.cyx.MainActivity;

import org.json.JSONObject;

public class AddCart {

	static String cartNums;//购物车物品数
	static String userMsg;
	static Context contextAct;
	static ProgressDialog progressDialog;

	@SuppressLint("HandlerLeak")
	static Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if(progressDialog!=null)
				progressDialog.cancel();

			switch(msg.what){
			case 1002:
				Toast.makeText(contextAct, "失  败", Toast.LENGTH_SHORT).show();					
				break;
			case 1003:
				MainActivity.text6.setText(cartNums);
				MainActivity.text6.setVisibility(View.VISIBLE);
				Toast.makeText(contextAct, "成功加入购物车", Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				Toast.makeText(contextAct, userMsg, Toast.LENGTH_SHORT).show();					
				break;
			}

		};
	};

	public static void addCart(final Context context, String proId){

		// Kept so the handler, which runs later, has a context for its toasts; each call replaces
		// the previous one.
		contextAct = context;

		progressDialog = ProgressDialog.show(context, null,"添加中...");
		progressDialog.setCancelable(true);

		// The quantity is always 1, and the member id comes from shared preferences under the key
		// memberId.
		String url = Constants.SERVERURL+"/Json/addCart.aspx?"+
				"customId="+SharePreferenceUtil.getFromSP(context, "memberId")+"&"+
				"goodsId="+proId+"&"+
				"num="+1;


		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {

						Log.e("httpResult===加入购物车", ""+result);

						try {
							JSONObject json = new JSONObject(result);

							int res = json.getInt("result");

							// Result 0 carries the new cart count, and 13 to 16 map to fixed
							// messages (cart empty, item taken down, stock short, shop resting).
							// Any other code becomes the generic failure.
							if(res==0){								
								cartNums = json.getString("cartNum");
								handler.sendEmptyMessage(1003);										
							}else if(res==13){
								userMsg = "购物车数量为空";
								handler.sendEmptyMessage(1004);
							}else if(res==14){
								userMsg = "商品已下架";
								handler.sendEmptyMessage(1004);
							}else if(res==15){
								userMsg = "库存不足";
								handler.sendEmptyMessage(1004);
							}else if(res==16){
								userMsg = "商家休息中";
								handler.sendEmptyMessage(1004);
							}else{
								handler.sendEmptyMessage(1002);
							}

						} catch (Exception e) {
							e.printStackTrace();
						} 
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误",""+error.getMessage());
					}
				});

		AppController.mRequestQueue.add(stringResult);

	}



}
