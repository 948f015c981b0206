/*
 * Withdrawal request screen reached from two places: whereId "0" from the Intent is the member
 * path, and any other value is the shop path. init hides the payment-method row for members. Shops
 * pick a method in a dialog that stores 1 or 2 in payType and labels typeTV. On submit, content
 * checks that both fields are non-empty, then submitPrice sends a GET to addTx or addShopTx
 * through the shared Volley queue. Every outcome, success and network error included, sets userMsg
 * and posts 1002, so the handler cancels the progress dialog and toasts that text.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.pub.Constants;

import org.json.JSONObject;

/**
 * 申请提现
 */
public class WithdrawActivity extends Activity implements View.OnClickListener {
	private RelativeLayout returnBtn, payRel;
	private Button withdrawBtn;
	private EditText numsET, priceET;
	private TextView typeTV;
	private LinearLayout line;

	// 对话框
	Dialog dialog;
	private RelativeLayout zfbRel, wxRel, ylRel;

	ProgressDialog progressDialog;
	String userMsg;
	String whereId, nums, price;
	/**
	 * This stays 0 until the dialog is used, so a shop that never opens the dialog submits fs=0.
	 */
	int payType = 0;

	/**
	 * Every path in submitPrice ends here with 1002. This gives one place that cancels the
	 * progress dialog before showing whatever text was left in userMsg.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1002:
				Toast.makeText(WithdrawActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw);

		whereId = getIntent().getStringExtra("whereId");

		init();
	}

	/**
	 * 控件初始化
	 */
	public void init() {
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		payRel = (RelativeLayout) findViewById(R.id.payRel);
		payRel.setOnClickListener(this);
		line = (LinearLayout) findViewById(R.id.line);
		withdrawBtn = (Button) findViewById(R.id.withdrawBtn);
		withdrawBtn.setOnClickListener(this);

		numsET = (EditText) findViewById(R.id.numsET);
		priceET = (EditText) findViewById(R.id.priceET);
		typeTV = (TextView) findViewById(R.id.typeTV);

		//不同过途径的申请提现，页面是有差异
		if ("0".equals(whereId)) {
			// For members, the method row and its divider are set to GONE so they take no space,
			// and the account field gets its own hint.
			payRel.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			numsET.setHint("请输入支付宝账号");
		} else {
			payRel.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.withdrawBtn:
			if (content() == true) {
				submitPrice();
			}
			break;
		case R.id.returnBtn:
			finish();
			break;
		case R.id.payRel:
			showDialog();
			break;
		default:
			break;
		}
	}

	/***************************************************************************************************************************
	 * 弹出框
	 */
	
	public void showDialog() {
		dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_pay);
		dialog.setCanceledOnTouchOutside(false);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		WindowManager wm = getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();

		// This sizes the dialog to 90% of the screen width; for example, a 1080-pixel display
		// gives 972.
		lp.width = (int) (width * 0.9);

		// 关闭弹出框
		ImageView finishImg = (ImageView) dialog.findViewById(R.id.finishImg);
		finishImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		zfbRel = (RelativeLayout) dialog.findViewById(R.id.zfbRel);
		zfbRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				payType = 1;
				dialog.dismiss();
				typeTV.setText("支付宝");
			}
		});
		wxRel = (RelativeLayout) dialog.findViewById(R.id.wxRel);
		// Only two choices are offered: wxRel is hidden and ylRel is forced visible, so payType
		// can only become 1 or 2.
		wxRel.setVisibility(View.GONE);

		ylRel = (RelativeLayout) dialog.findViewById(R.id.ylRel);
		ylRel.setVisibility(View.VISIBLE);
		ylRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				payType = 2;
				dialog.dismiss();
				typeTV.setText("银联");
			}
		});

		dialog.show();
	}

	/**
	 * 提交前，确认内容是否合法
	 */
	public boolean content() {
		// Checks run in order and stop at the first empty field, so at most one toast appears. The
		// trimmed values are also stored in nums and price, which submitPrice reads, so this must
		// run before it.
		boolean flag = false;

		nums = numsET.getText().toString().trim();
		price = priceET.getText().toString().trim();

		if ("".equals(nums)) {
			Toast.makeText(WithdrawActivity.this, "请输入支付宝账号", Toast.LENGTH_SHORT).show();
		} else if ("".equals(price)) {
			Toast.makeText(WithdrawActivity.this, "请输入提现金额", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}

		return flag;
	}

	/**
	 * 提交申请
	 */
	public void submitPrice() {
		progressDialog = ProgressDialog.show(WithdrawActivity.this, null, "修改中...");
		progressDialog.setCancelable(true);

		String shopId = SharePreferenceUtil.getFromSP(this, "shopId");

		// 0=会员，其他=店铺
		String url;
		// Member requests use memberId from shared preferences. Shop requests use the stored
		// shopId plus fs. Only money and code go through Uri.encode.
		if ("0".equals(whereId)) {
			url = Constants.SERVERURL + "/Json/addTx.aspx?" + "customId="
					+ SharePreferenceUtil.getFromSP(WithdrawActivity.this, "memberId") + "&" + "money=" + Uri.encode(price) + "&"
					+ "code=" + Uri.encode(nums);
		} else {
			//fs：1=支付宝 2=银联
			url = Constants.SERVERURL + "/Json/addShopTx.aspx?" + "shopId=" + shopId + "&" + "fs=" + payType + "&"
					+ "money=" + Uri.encode(price) + "&" + "code=" + Uri.encode(nums);
		}

		StringRequest stringResult = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Log.e("httpResult===申请提现", result + "");
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					int code = obj.getInt("result");

					// finish() is called before the toast is posted. A Toast shows in its own
					// window, so the success text still appears as the screen closes.
					if (code == 0) {
						finish();
						userMsg = "申请成功";
						handler.sendEmptyMessage(1002);
					} else if (code == 14) {
						// Codes 14 and 15 map to opposite messages on the two paths. For members,
						// 14 means insufficient balance and 15 the 50-yuan minimum; for shops it
						// is the reverse.
						if ("0".equals(whereId)) {
							userMsg = "余额不足";
						} else {
							userMsg = "每次提现金额不得小于50元";
						}
						handler.sendEmptyMessage(1002);
					} else if (code == 15) {
						if ("0".equals(whereId)) {
							userMsg = "每次提现金额不得小于50元";
						} else {
							userMsg = "余额不足";
						}
						handler.sendEmptyMessage(1002);
					} else {
						userMsg = "失  败";
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e) {
					// A body that is not JSON, or that lacks an integer result key, lands here and
					// is shown with the network-error text.
					e.printStackTrace();
					userMsg = "网络错误";
					handler.sendEmptyMessage(1002);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("错误", error.getMessage() + "");
				userMsg = "网络错误";
				handler.sendEmptyMessage(1002);
			}
		});
		AppController.mRequestQueue.add(stringResult);
	}

	@Override
	public void onStop() {
		super.onStop();
		AppController.mRequestQueue.cancelAll(this);
	}

}
