/*
 * Runs the Weibo OAuth login in a WebView and turns the returned code into a signed-in app user.
 * onCreate clears cookies and opens the authorize page with the client id and redirect address.
 * MyWebClient watches each navigation for the redirect that carries "code=". It exchanges the code
 * for a token with netSinaToken, then registers that token with netRegThirdParty. On success the
 * token and user fields go to AppContent and MyApplication, and the activity finishes with
 * RESULT_OK. A progress dialog is shown on each intercepted navigation and closed at each outcome.
 */
package com.lanvoria.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.common.AppContent;
import com.common.Utils;
import com.database.LoginRegistResolve;
import com.http.HttpUtil;
import com.lanvoria.app.MyApplication;
import com.lanvoria.app.R;
import com.jsonresolve.resolve.Core;
import com.library.util.CustomToast;
import com.library.view.LoadDialog;
import com.jalretix.UserInfoMode;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SinaAuthActivity extends Activity {
	private ImageView mBack;
	private WebView mWv;
	private boolean isShowAccount = true;
	private LoadDialog mDialog;
	private final static int Auth_Show = 0x0000;

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		// Cookies are cleared before the page loads and again in onDestroy, so each login starts
		// without a web session left from an earlier attempt.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeAllCookie();
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.thrid_login);
		mBack = (ImageView) findViewById(R.id.btn_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					finish();
				}
			}
		});
		mDialog = new LoadDialog(this, R.style.Theme_Dialog);
		mDialog.setMessage(getString(R.string.loading_label));
		// The redirect_uri sent here is the address shouldOverrideUrlLoading looks for, so the two
		// must be kept identical.
		AjaxParams params = new AjaxParams();
		params.put("display", "mobile");
		params.put("client_id", "YOUR_WEIBO_APP_KEY");
		params.put("redirect_uri", "http://www.sample-portal.example");
		mWv = (WebView) findViewById(R.id.wv_web);
		mWv.loadUrl("https://open.weibo.cn/oauth2/authorize" + "?" + params.toString());
		mWv.setWebViewClient(new MyWebClient());
		WebSettings ws = mWv.getSettings();
		ws.setDomStorageEnabled(true);
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// Besides clearing cookies, the WebView's history, form data and cache are wiped so no
		// login page state outlives this screen.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeAllCookie();

		mWv.clearHistory();
		mWv.clearFormData();
		mWv.clearView();
		mWv.clearCache(true);
	}

	/**
	 * Any result coming back is treated as success: RESULT_OK is set and the activity closes,
	 * whatever the request or result code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The dialog is shown for every intercepted navigation but not once the activity is
			// finishing; each branch below is responsible for dismissing it.
			if (null != mDialog && !mDialog.isShowing() && !isFinishing()) {
				mDialog.show();
			}
			// The code is everything after the first "code=". For example, a redirect ending in
			// "?code=abc" sends "abc", and any parameter after it stays in that string.
			if (url.contains("http://www.sample-portal.example") && url.contains("code=")) {
				String[] code = url.split("code=");
				if (code.length >= 2) {
					HttpUtil.netSinaToken(code[1], new AjaxCallBack<String>() {
								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									HashMap<String, Object> map = Core.readjson2ObjMap(t);
									// The token response must contain both access_token and
									// expires_in; otherwise the result is RESULT_CANCELED and an
									// auth error is shown.
									if (map.containsKey("access_token")
											&& map.containsKey("expires_in")) {
										String token = (String) map.get("access_token");
										String expires_in = String.valueOf(map.get("expires_in"));
										final String uid=(String) map.get("uid");
										// The third-party token is stored under "weibo" before
										// backend registration, so it is kept even if registration
										// then fails.
										AppContent.getInstance(SinaAuthActivity.this).putThridPartyToken("weibo", token);
										CustomToast.showToast(SinaAuthActivity.this,R.string.auth_ok,5000);
										HttpUtil.netRegThirdParty("weibo", token,uid, new AjaxCallBack<String>() {
													@Override
													public void onSuccess(String t) {
														super.onSuccess(t);
														LoginRegistResolve reg = new LoginRegistResolve(t);
														if (null != mDialog && mDialog.isShowing()) {
															mDialog.dismiss();
														}
														// On success the backend token and user fields are
														// copied both into the MyApplication statics and
														// into AppContent storage, and RESULT_OK is returned
														// to the caller.
														if (reg.mStatus) {
															AppContent app = AppContent.getInstance(SinaAuthActivity.this);
															app.putToken(reg.user.token);
															UserInfoMode info = reg.user;
															MyApplication.setToken(reg.user.token);
															MyApplication.Face = info.face;
															MyApplication.Name = info.uname;
															MyApplication.UserId = info.uid;
															MyApplication.Face = info.face;
															app.putUserInfo(MyApplication.UserId,MyApplication.Face,MyApplication.Signature,MyApplication.Name);
															setResult(RESULT_OK);
															finish();
														} else {
															if (null != mDialog && mDialog.isShowing()) {
																mDialog.dismiss();
															}
															Log.e("TAG",reg.errMsg + "");
															
															CustomToast.showToast(SinaAuthActivity.this,R.string.login_error,5000);
														}
													}

													// A registration network failure is logged, closes the
													// dialog and shows the network error toast.
													public void onFailure(Throwable t,int errorNo,String strMsg) {
														super.onFailure(t, errorNo, strMsg);
														Log.e("TAG", strMsg + "");
														if (null != mDialog && mDialog.isShowing()) {
															mDialog.dismiss();
														}
														CustomToast.showToast(SinaAuthActivity.this,R.string.network_err,5000);
													}
												});
									} else {
										setResult(RESULT_CANCELED);
										finish();
										CustomToast.showToast(SinaAuthActivity.this,R.string.auth_error,5000);
									}
								}
								@Override
								public void onFailure(Throwable t, int errorNo,String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									if (null != mDialog && mDialog.isShowing()) {
										mDialog.dismiss();
									}
									CustomToast.showToast(SinaAuthActivity.this,R.string.network_err,5000);
								}
							});
					// Returning true stops the WebView from loading the redirect address itself
					// once the code has been taken.
					return true;
				}
			}
			if (null != mDialog && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// Any other address is loaded by hand in the same WebView after closing the dialog,
			// and true is returned because that load has already been issued.
			view.loadUrl(url);
			return true;
		}
	}
}
