package com.library.util;

import android.content.Context;

public class DensityUtil {
	/** dp to whole pixels for the screen density. */
	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
