/*
 * Deletes the contents of three folders in turn: the internal cache folder, then the external
 * cache folder only when external storage is mounted, then the folder at filePath.
 */
package com.prisatix.help;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * "清除缓存": empties the app's cache folders and the given folder. Preferences (login) are kept.
 */
public class DataCleanManager {

	public static void cleanApplicationData(Context context, String filePath) {
		deleteFilesByDirectory(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
		deleteFilesByDirectory(new File(filePath));
	}

	/* 删除目录下的文件, the folder itself stays */
	private static void deleteFilesByDirectory(File directory) {
		// A missing path, or one that is not a folder, is skipped; this includes a null external
		// cache folder.
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		for (File item : directory.listFiles()) {
			if (item.isDirectory()) {
				// Sub-folders are emptied first because File.delete removes a folder only when it
				// is empty.
				deleteFilesByDirectory(item);
			}
			item.delete();
		}
	}
}
