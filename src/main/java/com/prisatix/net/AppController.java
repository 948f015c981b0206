/*
 * Builds one Volley request queue when the application process starts and keeps it in a static
 * field, so any class can add requests to it without holding a context.
 */
package com.prisatix.net;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class AppController extends Application {

	private static AppController sApplicationController;


	/** Log or request TAG */
	private static final String TAG = "tag";

	/** Global request queue for Volley */
	public static RequestQueue mRequestQueue;





	/**
	 * Runs before any activity is created, so the queue exists before AddCart or SMerManActivity
	 * add requests to it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// 创建一个RequestQueue对象。

		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
	}
}
