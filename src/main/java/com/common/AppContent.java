/*
 * Keeps one AppContent per application context and reads and writes the user's data in the
 * preferences file app_content. Every put commits synchronously, so a get that follows on any
 * thread sees the new value.
 */
package com.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The signed-in user kept in preferences: profile, token, login flag, test account flag and
 * third party tokens. Storing a non-empty token marks the user as logged in.
 */
public class AppContent {
	private static AppContent mInstance;
	private Context mContext;
	private SharedPreferences mSp;

	private AppContent(Context context) {
		mContext = context;
		mSp = context.getSharedPreferences("app_content", Context.MODE_PRIVATE);
	}

	public static synchronized AppContent getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The instance is rebuilt when the application context differs, so it always reads through
		// the current one.
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new AppContent(app);
		}
		return mInstance;
	}

	public void putUserInfo(String uid, String face, String sign, String name) {
		mSp.edit().putString("uid", uid).putString("face", face).putString("sign", sign)
				.putString("name", name).commit();
	}

	public String getUid() {
		return mSp.getString("uid", null);
	}

	public String getFace() {
		return mSp.getString("face", null);
	}

	public String getNickname() {
		return mSp.getString("name", null);
	}

	public void putToken(String token) {
		// A null or empty token also clears the login flag, so putToken("") logs the user out.
		mSp.edit().putString("token", token).putBoolean("login", !TextUtils.isEmpty(token)).commit();
	}

	public String getToken() {
		return mSp.getString("token", null);
	}

	public boolean getLoginState() {
		return mSp.getBoolean("login", false);
	}

	public void putLoginState(boolean login) {
		// This writes the flag alone, so it can differ from what putToken set.
		mSp.edit().putBoolean("login", login).commit();
	}

	public void putTestAccount(boolean test) {
		mSp.edit().putBoolean("test_account", test).commit();
	}

	public void putThridPartyToken(String type, String token) {
		// The key is type plus _token, e.g. type qq gives qq_token.
		mSp.edit().putString(type + "_token", token).commit();
	}
}
