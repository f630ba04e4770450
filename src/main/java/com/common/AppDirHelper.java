/*
 * Hands out one helper per application context. Its getAppDir picks the folder anew on each call,
 * so the choice follows the current storage state.
 */
package com.common;

import java.io.File;

import android.content.Context;
import android.os.Environment;

/**
 * The app's own folder for saved pictures, picture temp files, the update file and crash logs:
 * on external storage when it is mounted and writable, else in the app's files dir.
 */
public class AppDirHelper {
	private static AppDirHelper mInstance;
	private Context mContext;

	private AppDirHelper(Context context) {
		mContext = context;
	}

	public static synchronized AppDirHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new AppDirHelper(app);
		}
		return mInstance;
	}

	/** The folder, created if needed. */
	public File getAppDir() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(Environment.getExternalStorageDirectory(), "lanvoria");
			// An existing folder is used as it is; when the folder can't be made, the app's files
			// dir is used instead.
			if (dir.isDirectory() || dir.mkdirs()) {
				return dir;
			}
		}
		File dir = mContext.getFilesDir();
		dir.mkdirs();
		return dir;
	}
}
