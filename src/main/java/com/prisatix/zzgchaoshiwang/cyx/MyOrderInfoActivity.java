/*
 * Shows one order's details and lets the user act on it according to its status code. onCreate
 * takes the order id from the launching intent, binds the views and starts a GET request whose
 * JSON reply replaces the shared orderInfo field. The listener then posts a message to the
 * handler, which closes the progress dialog and either fills the screen through Assign or toasts
 * userMsg. The order's status decides which buttons show and what a click on them does: open the
 * payment or review screen, or call reviseOrder, which calls a status-specific endpoint and, on
 * success, broadcasts a refresh event and closes this screen. Requests carry this activity as
 * their tag so onDestroy can cancel them.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prisatix.adapter.PubProAdapter;
import com.prisatix.eneity.OrderInfo;
import com.prisatix.help.HandleEvent;
import com.prisatix.help.MyListView;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyOrderInfoActivity extends Activity implements View.OnClickListener {

	private RelativeLayout returnBtn, statuRel;// 返回上一页
	private TextView oneTV, twoTV;// 取消订单、去付款
	private TextView nameTV, addrTV, shopNameTV, orderNumTV, dtimeTV,
			dispriceTV, deltimeTV, messTV, allpriceTV;
	private MyListView proList;
	private ScrollView scrollView;

	/**
	 * Read once from the "orderId" extra in onCreate and reused in every request URL; if the extra
	 * is absent it is null, and string concatenation puts the text "null" into the URL.
	 */
	String orderId;
	PubProAdapter ppAdapter;
	ProgressDialog progressDialog;
	/**
	 * Text for the 1002 toast; the response listeners set it just before they post that message.
	 */
	String userMsg;
	List<OrderInfo.SpData> ooList = new ArrayList<OrderInfo.SpData>();

	/**
	 * Starts as an empty instance so the click handlers can call its getters before the details
	 * arrive; gainOrderInfo replaces the whole object with the parsed reply.
	 */
	OrderInfo orderInfo = new OrderInfo();
	/**
	 * Records which action reviseOrder sent (1, 2 or 3, matching the status codes) so that its
	 * response listener can pick the toast text; it stays 0 until then.
	 */
	int STATUS = 0;
	Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_info);
		orderId = getIntent().getStringExtra("orderId");
		init();
		gainOrderInfo();

	}

	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		statuRel = (RelativeLayout) findViewById(R.id.statuRel);
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		oneTV = (TextView) findViewById(R.id.oneTV);
		twoTV = (TextView) findViewById(R.id.twoTV);
		oneTV.setOnClickListener(this);
		twoTV.setOnClickListener(this);

		nameTV = (TextView) findViewById(R.id.nameTV);
		addrTV = (TextView) findViewById(R.id.addrTV);
		shopNameTV = (TextView) findViewById(R.id.shopNameTV);
		orderNumTV = (TextView) findViewById(R.id.orderNumTV);
		dtimeTV = (TextView) findViewById(R.id.dtimeTV);
		dispriceTV = (TextView) findViewById(R.id.dispriceTV);
		deltimeTV = (TextView) findViewById(R.id.deltimeTV);
		messTV = (TextView) findViewById(R.id.messTV);
		allpriceTV = (TextView) findViewById(R.id.allpriceTV);

		proList = (MyListView) findViewById(R.id.proList);
	}

	/**
	 * Every message first cancels the progress dialog. Then 1001 renders the loaded order and 1002
	 * toasts userMsg, and any other code only closes the dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				Assign();
				break;
			case 1002:
				Toast.makeText(MyOrderInfoActivity.this, userMsg,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@SuppressWarnings("deprecation")
	public void Assign() {
		nameTV.setText(orderInfo.getShName() + "      电话："
				+ orderInfo.getShPhone());
		addrTV.setText("收货地址：" + orderInfo.getShAdress());
		shopNameTV.setText(orderInfo.getSjName());
		ppAdapter = new PubProAdapter(this, orderInfo.getSpData());
		proList.setAdapter(ppAdapter);
		ppAdapter.notifyDataSetChanged();
		scrollView.smoothScrollTo(0, 0);
		// Status codes 1 to 5 pick the visibility of both buttons, the second button's label, and
		// the suffix after the order number. For example, "2" hides the first button and labels
		// the second for a shipping reminder. Any other code matches no branch, leaving those
		// views and the order-number line as the layout set them.
		if ("1".equals(orderInfo.getZt())) {
			oneTV.setVisibility(View.VISIBLE);
			twoTV.setVisibility(View.VISIBLE);
			twoTV.setText("待付款");
			String s1 = "订单编号：<font color='#47B236'>" + orderInfo.getOrderId()
					+ "</font><font color='#FF7272'>(待付款)</font>";
			orderNumTV.setText(Html.fromHtml(s1));
			statuRel.setVisibility(View.VISIBLE);
		} else if ("2".equals(orderInfo.getZt())) {
			oneTV.setVisibility(View.GONE);
			twoTV.setVisibility(View.VISIBLE);
			twoTV.setText("提醒发货");
			String s1 = "订单编号：<font color='#47B236'>" + orderInfo.getOrderId()
					+ "</font><font color='#FF7272'>(待发货)</font>";
			orderNumTV.setText(Html.fromHtml(s1));
			statuRel.setVisibility(View.VISIBLE);
		} else if ("3".equals(orderInfo.getZt())) {
			oneTV.setVisibility(View.GONE);
			twoTV.setVisibility(View.VISIBLE);
			twoTV.setText("待收货");
			String s1 = "订单编号：<font color='#47B236'>" + orderInfo.getOrderId()
					+ "</font><font color='#FF7272'>(待收货)</font>";
			orderNumTV.setText(Html.fromHtml(s1));
			statuRel.setVisibility(View.VISIBLE);
		} else if ("4".equals(orderInfo.getZt())) {
			oneTV.setVisibility(View.GONE);
			twoTV.setVisibility(View.VISIBLE);
			twoTV.setText("待评价");
			String s1 = "订单编号：<font color='#47B236'>" + orderInfo.getOrderId()
					+ "</font><font color='#FF7272'>(待评价)</font>";
			orderNumTV.setText(Html.fromHtml(s1));
			statuRel.setVisibility(View.VISIBLE);
		} else if ("5".equals(orderInfo.getZt())) {
			oneTV.setVisibility(View.GONE);
			twoTV.setVisibility(View.GONE);
			twoTV.setText("已完成");
			String s1 = "订单编号：<font color='#47B236'>" + orderInfo.getOrderId()
					+ "</font><font color='#FF7272'>(已完成)</font>";
			orderNumTV.setText(Html.fromHtml(s1));
			statuRel.setVisibility(View.GONE);
		}
		// Html.fromHtml renders the font tags around each field. For example, a discount of 5
		// shows the prefix followed by "￥ 5" in red.
		String t1 = "下单时间：<font color='#47B236'>" + orderInfo.getPudate()
				+ "</font>";
		dtimeTV.setText(Html.fromHtml(t1));
		String p1 = "优惠金额：<font color='#FF7272'>￥ " + orderInfo.getYhMoney()
				+ "</font>";
		dispriceTV.setText(Html.fromHtml(p1));
		// A null or empty delivery time shows a fixed "none" text instead of the word "null".
		if (orderInfo.getSongDate() == null
				|| "".equals(orderInfo.getSongDate())) {
			String t2 = "收货时间：<font color='#FF7272'>无</font>";
			deltimeTV.setText(Html.fromHtml(t2));
		} else {
			String t2 = "收货时间：<font color='#FF7272'>"
					+ orderInfo.getSongDate() + "</font>";
			deltimeTV.setText(Html.fromHtml(t2));
		}

		if (orderInfo.getLiuyan() == null || "".equals(orderInfo.getLiuyan())) {
			messTV.setText("买家留言：无");
		} else {
			messTV.setText("买家留言：" + orderInfo.getLiuyan());
		}

		String p2 = "合计支付：<font color='#FF7272'>￥ " + orderInfo.getMoney()
				+ "</font>";
		allpriceTV.setText(Html.fromHtml(p2));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.oneTV:
			reviseOrder();
			break;
		case R.id.twoTV:
			// The second button's action follows the status. Status 1 opens payment with the whole
			// order, 2 and 3 go through reviseOrder, and 4 opens the review screen. Status 5 has
			// no branch, matching its hidden button.
			if ("1".equals(orderInfo.getZt())) {
				intent = new Intent(MyOrderInfoActivity.this,
						PayOrderActivity.class);
				intent.putExtra("orderInfo", orderInfo);
				startActivity(intent);
			} else if ("2".equals(orderInfo.getZt())) {
				reviseOrder();
			} else if ("3".equals(orderInfo.getZt())) {
				reviseOrder();
			} else if ("4".equals(orderInfo.getZt())) {
				intent = new Intent(MyOrderInfoActivity.this,
						ComProActivity.class);
				intent.putExtra("orderInfo", orderInfo);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Loads the order by id. A "result" of 0 means success, and Gson maps the whole reply onto
	 * OrderInfo. Any other result toasts a fixed not-found text. A JSON parse exception or a
	 * network error is only logged.
	 */
	public void gainOrderInfo() {
		progressDialog = ProgressDialog.show(MyOrderInfoActivity.this, null,
				"加载中...");
		// Cancelable, so the back key dismisses the spinner; this does not cancel the request.
		progressDialog.setCancelable(true);
		String url = Constants.SERVERURL + "/Json/orderMx.aspx?" + "orderId="
				+ orderId;
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===订单基本信息", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								orderInfo = Constants.gson.fromJson(result,
										OrderInfo.class);
								handler.sendEmptyMessage(1001);
							} else {
								userMsg = "无相关信息";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
					}
				});
		// Tagging the request with this activity lets onDestroy drop it through cancelAll(this).
		stringResult.setTag(this);
		AppController.mRequestQueue.add(stringResult);
	}

	/**
	 * Sends the action for the current status: 1 cancels the order through delOrder, 2 sends a
	 * shipping reminder through addOrderTx, and 3 confirms receipt through editOrder. Each URL
	 * carries the member id stored under "memberId" in shared preferences, plus this order's id.
	 */
	public void reviseOrder() {
		progressDialog = ProgressDialog.show(MyOrderInfoActivity.this, null,
				"加载中...");
		progressDialog.setCancelable(true);
		String url = null;
		if ("1".equals(orderInfo.getZt())) {
			STATUS = 1;
			url = Constants.SERVERURL
					+ "/Json/delOrder.aspx?"
					+ "customId="
					+ SharePreferenceUtil.getFromSP(
							MyOrderInfoActivity.this, "memberId") + "&"
					+ "orderId=" + orderId;
		} else if ("2".equals(orderInfo.getZt())) {
			STATUS = 2;
			url = Constants.SERVERURL
					+ "/Json/addOrderTx.aspx?"
					+ "customId="
					+ SharePreferenceUtil.getFromSP(
							MyOrderInfoActivity.this, "memberId") + "&"
					+ "orderId=" + orderId;
		} else if ("3".equals(orderInfo.getZt())) {
			STATUS = 3;
			url = Constants.SERVERURL
					+ "/Json/editOrder.aspx?"
					+ "customId="
					+ SharePreferenceUtil.getFromSP(
							MyOrderInfoActivity.this, "memberId") + "&"
					+ "orderId=" + orderId;
		}
		StringRequest stringResult = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.e("httpResult===处理订单", "" + result);
						try {
							JSONObject json = new JSONObject(result);
							int res = json.getInt("result");
							if (res == 0) {
								// STATUS was set when the URL was built, so it names the action
								// this reply answers and chooses the success text.
								if (STATUS == 1) {
									userMsg = "已取消订单";
								} else if (STATUS == 2) {
									userMsg = "已提醒发货";
								} else if (STATUS == 3) {
									userMsg = "已确认收货";
								}
								// Posts a "mo_refresh" HandleEvent on the default EventBus so
								// subscribers learn the order changed. This screen then closes,
								// and the success toast is queued through the handler.
								EventBus.getDefault().post(
										new HandleEvent("mo_refresh"));
								finish();
								handler.sendEmptyMessage(1002);
							} else {
								userMsg = "处理失败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("错误", error.getMessage() + "");
					}
				});
		stringResult.setTag(this);
		AppController.mRequestQueue.add(stringResult);
	}

	/**
	 * 当Activity执行onDestroy函数时，即撤销未完成的请求
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppController.mRequestQueue.cancelAll(this);

	}

}
