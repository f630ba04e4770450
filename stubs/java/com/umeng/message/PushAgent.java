package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's PushAgent. No push service is reached: it keeps the click
 * handler the app registers, and deliver(msg) hands a message to it as a tapped notification
 * with a custom action would. One agent per application context.
 */
public class PushAgent {
	private static PushAgent sInstance;
	private final Context mContext;
	private UmengNotificationClickHandler mClickHandler;

	private PushAgent(Context context) {
		mContext = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new PushAgent(app);
		}
		return sInstance;
	}

	public void setDebugMode(boolean debug) {
	}

	/**
	 * An empty body here, while the real PushAgent's enable turns on push and registers the
	 * device.
	 */
	public void enable() {
	}

	public void onAppStart() {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		mClickHandler = handler;
	}

	/**
	 * Delivers a push message whose notification was tapped (call on the main thread).
	 */
	public void deliver(UMessage msg) {
		if (mClickHandler != null) {
			mClickHandler.dealWithCustomAction(mContext, msg);
		}
	}
}
