package com.library.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * One toast at a time: a new one replaces the shown one, and each is hidden after ms
 * milliseconds (at most the long toast time).
 */
public class CustomToast {
	private static Toast mToast;
	private static Handler mHandler;
	private static final Runnable CANCEL = new Runnable() {
		@Override
		public void run() {
			if (mToast != null) {
				mToast.cancel();
			}
		}
	};

	public static void showToast(Context context, CharSequence text, int ms) {
		if (mToast != null) {
			mHandler.removeCallbacks(CANCEL);
			mToast.cancel();
		}
		mToast = Toast.makeText(context, text, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		mToast.show();
		mHandler = new Handler(context.getMainLooper());
		mHandler.postDelayed(CANCEL, ms);
	}

	public static void showToast(Context context, int resId, int ms) {
		showToast(context, context.getText(resId), ms);
	}
}
