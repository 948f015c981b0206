/*
 * Dispatches push broadcasts on their "action" extra. Message bytes are decoded as UTF-8 into
 * payloadData and, once the home page has set getuiTag to 1, shown at once. A client id is stored
 * under "cid" through SharePreferenceUtil. Intents without extras and other actions are ignored.
 */
package com.prisatix.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushConsts;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.zzgchaoshiwang.cyx.FragmentHomepage;

import java.io.UnsupportedEncodingException;

/**
 * Receives the push service's broadcasts: the client id (kept as "cid", sent to the server at login)
 * and order messages (kept in payloadData and shown by the home page as a dialog and a notification).
 */
public class PushDemoReceiver extends BroadcastReceiver {

	/** The last push message's text; the home page shows it when it is created. */
	public static StringBuilder payloadData;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		switch (bundle.getInt("action")) {
		case PushConsts.GET_MSG_DATA:
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				try {
					String data = new String(payload, "UTF-8");
					Log.e("GetuiSdk", "receiver payload : " + data);
					// Replaced rather than appended, so only the newest message is kept for the
					// home page to show later.
					payloadData = new StringBuilder(data);
					// 首页已创建时, 弹窗 + 通知
					if (FragmentHomepage.getuiTag == 1) {
						FragmentHomepage.showGeiTui();
						FragmentHomepage.getNotification();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		case PushConsts.GET_CLIENTID:
			String cid = bundle.getString("clientid");
			// A null clientid removes any stored cid, because saveToSP writes null.
			SharePreferenceUtil.saveToSP(context, "cid", cid);
			break;
		}
	}
}
