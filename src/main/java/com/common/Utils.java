/*
 * Filters repeated taps across the whole app with one shared timestamp.
 */
package com.common;

public class Utils {
	private static final long INTERVAL = 500;
	private static long lastClickTime;

	/**
	 * True when called again within INTERVAL ms of the last accepted tap, so the guarded handler
	 * runs once.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long d = time - lastClickTime;
		// Example: with taps at 1000, 1300 and 1600 ms, 1300 is refused and leaves the time at
		// 1000, so 1600 is taken. A clock that went back gives a negative d, and that tap is
		// taken.
		if (d >= 0 && d < INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
