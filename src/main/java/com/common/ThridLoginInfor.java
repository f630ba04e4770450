/*
 * Starts the QQ login of the Tencent SDK from an activity and reports the result to the caller's
 * listener.
 */
package com.common;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * 第三方登录
 */
public class ThridLoginInfor {
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	/**
	 * QQ登录: the listener's onComplete gets the answer whose toString() is JSON with openid and
	 * access_token.
	 */
	public static void TxLogin(Activity activity, IUiListener listener) {
		// A Tencent instance is created on every call, from the application context, with the
		// scope all.
		Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext()).login(activity, "all",
				listener);
	}
}
