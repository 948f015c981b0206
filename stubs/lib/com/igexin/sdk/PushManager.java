// Stand-in for the Getui push SDK (com.igexin.sdk, a push service). initialize() hands the app's own receiver
// this process's client id, and sendMessage() delivers a push message, both by the broadcast the push service
// uses: action "com.igexin.sdk.action.cyx" to the app's package, int "action" = PushConsts.GET_CLIENTID with
// String "clientid", or PushConsts.GET_MSG_DATA with byte[] "payload" (UTF-8 text).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class PushManager {

	private static final PushManager instance = new PushManager();
	private static final String clientId = UUID.randomUUID().toString().replace("-", "");

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		Intent intent = newIntent(context, PushConsts.GET_CLIENTID);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	/** 推送一条消息（代替推送服务器下发） */
	public static void sendMessage(Context context, String text) {
		Intent intent = newIntent(context, PushConsts.GET_MSG_DATA);
		try {
			intent.putExtra("payload", text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		context.sendBroadcast(intent);
	}

	private static Intent newIntent(Context context, int action) {
		Intent intent = new Intent("com.igexin.sdk.action.cyx");
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", action);
		return intent;
	}
}
