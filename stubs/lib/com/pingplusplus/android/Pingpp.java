// Stand-in for the Ping++ payment SDK (com.pingplusplus.android, a billing service). It takes no payment:
// createPayment() answers the activity, on the main thread, with onActivityResult(REQUEST_CODE_PAYMENT,
// RESULT_OK, data) where data's "pay_result" is "cancel" (unpaid), as the SDK reports a payment left unpaid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class Pingpp {

	public static final int REQUEST_CODE_PAYMENT = 0x1234;

	private static String answer = "cancel";

	public static void createPayment(final Activity activity, String charge) {
		final Intent data = new Intent();
		data.putExtra("pay_result", answer);
		data.putExtra("error_msg", "");
		data.putExtra("extra_msg", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * For tests only: sets the "pay_result" the following createPayment calls answer ("success", "fail",
	 * "cancel", "invalid"). Nothing in the app, its start or its settings calls this; the default is "cancel".
	 */
	public static void answerForTest(String result) {
		answer = result;
	}
}
