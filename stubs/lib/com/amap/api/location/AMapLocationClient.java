// Stand-in for the AMap location SDK (com.amap.api.location, a device service). startLocation() reports,
// on the main thread, the fix given by the Java system properties amap.latitude, amap.longitude, amap.city
// and amap.address; with no amap.latitude it reports error code 12, as a device without a fix does.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	private AMapLocationListener listener;
	private AMapLocationClientOption option;
	private boolean started;

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		started = true;
		String lat = System.getProperty("amap.latitude");
		final AMapLocation loc;
		if (lat == null || lat.length() == 0) {
			loc = new AMapLocation(12, 0, 0, null, null);
		} else {
			loc = new AMapLocation(0, Double.parseDouble(lat),
					Double.parseDouble(System.getProperty("amap.longitude", "0")),
					System.getProperty("amap.city", ""), System.getProperty("amap.address", ""));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started && listener != null) {
					listener.onLocationChanged(loc);
				}
			}
		});
	}

	public void stopLocation() {
		started = false;
	}

	public void onDestroy() {
		started = false;
		listener = null;
	}
}
