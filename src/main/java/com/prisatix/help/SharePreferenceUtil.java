/*
 * Reads and writes string settings in one private SharedPreferences file, which each call opens
 * afresh from the Context it is given.
 */
package com.prisatix.help;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's small string settings (memberId, shopId, cid ...) in one SharedPreferences file.
 */
public class SharePreferenceUtil {

	private static final String SP_NAME = "zgcsw";

	/* 保存; a null value removes the key */
	public static void saveToSP(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// commit() writes to storage before it returns, on the calling thread, so a getFromSP that
		// follows sees the value.
		sp.edit().putString(key, value).commit();
	}

	/* 读取; an absent key gives null */
	public static String getFromSP(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, null);
	}
}
