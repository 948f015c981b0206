/*
 * Stand-in for the merchant's receipt printer (a device; no printer SDK is in the app's code).
 * It takes the receipt text SPrintActivity composes and keeps the last one printed.
 */
package com.printer;

import android.util.Log;

public class ReceiptPrinter {

	/** 最后打印的小票 */
	public static String lastPrinted;

	public static void print(String text) {
		lastPrinted = text;
		Log.i("ReceiptPrinter", text);
	}
}
