/*
 * Shows an order as receipt text and prints that same text on demand. onCreate reads the
 * serialized OrderInfo from the intent, builds the text once with composeReceipt and keeps it in
 * receipt, so the screen and the printer get identical content. Goods titles and spec names are
 * URL-decoded; every other field is inserted as it comes.
 */
package com.prisatix.zshd.cyx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.printer.ReceiptPrinter;
import com.prisatix.eneity.OrderInfo;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.net.URLDecoder;

/**
 * Receipt of the order passed as the "orderInfo" extra (from SMyOrderInfoActivity). printBtn
 * sends the receipt text to the printer.
 */
public class SPrintActivity extends Activity implements OnClickListener {

	private RelativeLayout returnBtn;
	private TextView info;     //小票内容
	private Button printBtn;

	OrderInfo orderInfo;
	String receipt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sprint);

		// The extra must be present, because composeReceipt dereferences orderInfo straight after.
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		returnBtn = (RelativeLayout) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(this);
		printBtn = (Button) findViewById(R.id.printBtn);
		printBtn.setOnClickListener(this);
		info = (TextView) findViewById(R.id.info);
		// Built only once; printBtn sends this stored text instead of rebuilding it.
		receipt = composeReceipt();
		info.setText(receipt);
	}

	/** 小票文字 */
	public String composeReceipt() {
		StringBuilder sb = new StringBuilder();
		sb.append("订单编号：" + orderInfo.getOrderId() + "\n");
		sb.append("下单时间：" + orderInfo.getPudate() + "\n");
		sb.append("--------------------------------\n");
		for (OrderInfo.SpData sp : orderInfo.getSpData()) {
			// The one-argument URLDecoder.decode uses the platform default charset and turns "+"
			// into a space.
			sb.append(URLDecoder.decode(sp.getTitle()) + " (" + URLDecoder.decode(sp.getGgName()) + ")\n");
			// Every goods line is followed by an indented line with its quantity and amount.
			sb.append("  x" + sp.getSpNum() + "    ￥" + sp.getMoney() + "\n");
		}
		sb.append("--------------------------------\n");
		sb.append("优惠金额：￥" + orderInfo.getYhMoney() + "\n");
		sb.append("支付总额：￥" + orderInfo.getMoney() + "\n");
		sb.append("收货人：" + orderInfo.getShName() + "\n");
		sb.append("电话：" + orderInfo.getShPhone() + "\n");
		sb.append("地址：" + orderInfo.getShAdress() + "\n");
		sb.append("送达时间：" + orderInfo.getSongDate() + "\n");
		sb.append("留言：" + orderInfo.getLiuyan() + "\n");
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.printBtn:
			// The printer receives exactly the text the info view shows.
			ReceiptPrinter.print(receipt);
			Toast.makeText(this, "打印成功", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
