// Stand-in for ShareSDK (cn.sharesdk, a share service): initSDK only notes the context.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context context;

	public static void initSDK(Context context) {
		ShareSDK.context = context;
	}
}
