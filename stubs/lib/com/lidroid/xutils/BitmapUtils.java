// Stand-in for xUtils' BitmapUtils (com.lidroid.xutils, served by no registry): loads an image URL into an
// ImageView off the main thread, with an in-memory cache keyed by URL.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	// 每个 ImageView 最后要显示的地址（列表行复用时，旧的加载结果不再设置）
	private static final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);

	public BitmapUtils(Context context) {
	}

	public void display(final ImageView view, final String url) {
		Bitmap bm;
		synchronized (cache) {
			wanted.put(view, url);
			bm = cache.get(url);
		}
		if (bm != null) {
			view.setImageBitmap(bm);
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(url);
				if (loaded == null) {
					return;
				}
				synchronized (cache) {
					cache.put(url, loaded);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						synchronized (cache) {
							if (!url.equals(wanted.get(view))) {
								return;
							}
						}
						view.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	public void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
	}

	private static Bitmap load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				return BitmapFactory.decodeStream(in);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
