package me.andpay.ma.fastpay.sdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Resolves the directory where photos are stored.
 */
public class PhotoStorage {

	public static String imageSuffix = ".jpg";

	public static String getPhotoDirectory(Context context){
		File cacheDir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);

		// The fallback to internal files applies only when the external DCIM directory is
		// unavailable; it always ends in getFilesDir().
		if (cacheDir == null) {
			if (Environment.isExternalStorageRemovable()) {
				cacheDir = context.getFilesDir();
			}

			if (cacheDir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				cacheDir = context.getFilesDir();
			}

			// mkdirs runs only on the fallback path; the external directory is used as returned.
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		}
		return cacheDir.getAbsolutePath();
	}
}
