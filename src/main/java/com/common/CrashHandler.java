/*
 * Keeps the crash trace on disk before the usual crash handling runs; getInstance must be called
 * once early, since only the first call installs the handler.
 */
package com.common;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.lanvoria.app.MyApplication;

/**
 * Installed as the default uncaught-exception handler when first fetched. Writes the trace to a
 * crash-*.log file in the app folder, then hands the exception on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler mInstance;
	private Thread.UncaughtExceptionHandler mDefault;

	private CrashHandler() {
		// The previous handler is read before this one is installed, so the chain ends in that
		// handler and not in this one again.
		mDefault = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static synchronized CrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failure while writing the log is only printed, so the exception still reaches the
		// previous handler.
		try {
			File dir = AppDirHelper.getInstance(MyApplication.getApplication()).getAppDir();
			// The time down to milliseconds, with US digits, keeps the names apart: one file per
			// crash.
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDefault != null) {
			mDefault.uncaughtException(thread, ex);
		}
	}
}
