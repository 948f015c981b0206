/*
 * Runs one download per start. onStartCommand prepares the target file and an ongoing progress
 * notification, then a new thread runs downloadApk. That thread posts progress and the outcome to
 * the handler, which updates the notification; on success it opens the package installer for the
 * file and stops the service, and on failure it leaves a dismissible notice. Every start reuses
 * NOTIFY_ID and reassigns apkFile, builder and apkUrl.
 */
package com.prisatix.zzgchaoshiwang.cyx;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.prisatix.pub.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the package at the "apkUrl" extra to Constants.downloadDir on external storage as
 * getString(titleId)+".apk", shows the progress in a notification, then opens the installer and
 * stops itself.
 */
public class UpdateService extends Service {

	private static final int NOTIFY_ID = 1;
	private NotificationManager manager;
	private NotificationCompat.Builder builder;
	private File apkFile;
	String apkUrl;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing titleId falls back to the app name, which names both the notification and the
		// file.
		int titleId = intent.getIntExtra("titleId", R.string.app_name);
		apkUrl = intent.getStringExtra("apkUrl");
		File dir = new File(Environment.getExternalStorageDirectory(), Constants.downloadDir);
		// Creates any missing directories; an existing directory is left as it is.
		dir.mkdirs();
		// The same title gives the same file name, so a new download overwrites the previous file.
		apkFile = new File(dir, getString(titleId) + ".apk");

		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.icon).setContentTitle(getString(titleId))
				.setContentText("正在下载...").setOngoing(true).setProgress(100, 0, false);
		manager.notify(NOTIFY_ID, builder.build());

		// The network work runs off the main thread; the handler was created with the service, so
		// its messages come back on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadApk();
			}
		}).start();
		// START_NOT_STICKY: if the process is killed, the system does not restart the service, so
		// an interrupted download is not resumed.
		return START_NOT_STICKY;
	}

	/** 1001 进度(arg1 百分比)  1002 下载完成  1003 下载失败 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				builder.setContentText("已下载 " + msg.arg1 + "%").setProgress(100, msg.arg1, false);
				manager.notify(NOTIFY_ID, builder.build());
				break;
			case 1002:
				// The progress notice is removed before the file goes to the installer.
				manager.cancel(NOTIFY_ID);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				// NEW_TASK is required to start an activity from a Service context.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
				stopSelf();
				break;
			case 1003:
				// Progress (0, 0) hides the bar, and setOngoing(false) lets the user dismiss the
				// failure notice.
				builder.setContentText("下载失败").setProgress(0, 0, false).setOngoing(false);
				manager.notify(NOTIFY_ID, builder.build());
				stopSelf();
				break;
			}
		}
	};

	public void downloadApk() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			// Gives -1 when the server sends no length; then no progress messages are posted and
			// the bar stays at 0 until the download finishes.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apkFile);
			byte[] buf = new byte[8192];
			int len, done = 0, percent = 0;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				done += len;
				// 百分比变化时才刷新通知
				if (total > 0 && done * 100L / total > percent) {
					// Long arithmetic keeps done * 100 from overflowing int for files over about
					// 21 MB; 5,000,000 of 20,000,000 bytes gives 25.
					percent = (int) (done * 100L / total);
					handler.obtainMessage(1001, percent, 0).sendToTarget();
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			// Sent only after the streams are closed, so the installer gets the complete file.
			handler.sendEmptyMessage(1002);
		} catch (Exception e) {
			// Any failure, including a malformed URL or an HTTP error status raised by
			// getInputStream, ends here.
			Log.e("错误", e.getMessage() + "");
			handler.sendEmptyMessage(1003);
		}
	}
}
