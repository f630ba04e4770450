/*
 * Drives the login, register, find-password, QQ and Weibo screens under Robolectric against the
 * NewsServer that AppTest starts, and checks the toasts, the finish state and the stored login.
 * submit fills edit texts from id/text pairs, taps a button and runs the main looper until a toast
 * appears or the screen finishes. next builds and sets up the activity that the given one last
 * started. assertLoggedIn checks that a screen ended with RESULT_OK and that AppContent holds a
 * logged-in user. Tests that need an existing account create it through login(name) and then drop
 * the token, so the login screen opens logged out.
 */
package com.lanvoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;

import com.common.AppContent;
import com.common.SharedPreferencesUtils;
import com.lanvoria.app.activity.FindPwdActivity;
import com.lanvoria.app.activity.LoginActivity;
import com.lanvoria.app.activity.RegistActivity;
import com.lanvoria.stubserver.NewsServer;



import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, find password, QQ login and Weibo login. */
public class AccountTest extends AppTest {

	/** Types into the edit texts of the ids, then taps the button; answers the toast that follows. */
	private static String submit(Activity a, int button, Object... idText) throws Exception {
		// idText alternates view id and text, so the loop steps by two; an odd-length array fails
		// with an index error on its last id.
		for (int i = 0; i < idText.length; i += 2) {
			((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
		// Clearing the toast first means only a toast from this tap can end the wait below;
		// otherwise an earlier message would end it at once and be returned.
		ShadowToast.reset();
		tap(a.findViewById(button));
		// A screen that finishes without showing a toast also ends the wait, and null is then
		// returned.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null || a.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The started intent names its target by component class name, which classOf resolves; with
	 * nothing started, getNextStartedActivity gives null and this call fails.
	 */
	private static Activity next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(classOf(i), i).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent i) {
		try {
			// The unchecked cast relies on the intent targeting an Activity subclass; a missing
			// class is rethrown unchecked so tests need not declare it.
			return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Checks the state every login path must leave behind; the nickname is passed as the message
	 * so a failure shows the actual name.
	 */
	private static void assertLoggedIn(Activity a, String namePrefix) {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		AppContent app = AppContent.getInstance(a);
		assertTrue(app.getLoginState());
		assertTrue(app.getNickname(), app.getNickname().startsWith(namePrefix));
	}

	@Test
	public void loginRefusesEmptyAndWrongThenLogsInAndRefills() throws Exception {
		// Registers alice with password secret1 and then drops the token, so the account exists on
		// the server while the new screen opens logged out.
		login("alice");
		AppContent.getInstance(MyApplication.getInstance()).putToken(null);
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// endsWith is used because the empty-fields toast may carry text before the message.
		assertTrue(submit(a, R.id.login_btn).endsWith("用户名和密码不能为空"));
		// The server answers an unknown name and a wrong password with different messages, and
		// neither finishes the screen.
		assertEquals("授权失败用户名不存在", submit(a, R.id.login_btn, R.id.user_email, "nobody", R.id.user_pwd, "x"));
		assertEquals("授权失败密码错误", submit(a, R.id.login_btn, R.id.user_email, "alice", R.id.user_pwd, "wrong1"));
		assertFalse(a.isFinishing());
		// the password is kept only with the box checked
		assertEquals("", SharedPreferencesUtils.getString(a, "user_pwd", ""));
		((CheckBox) a.findViewById(R.id.auto_loagin)).setChecked(true);
		// Only the password is typed here; the name field still holds alice from the previous
		// submit.
		submit(a, R.id.login_btn, R.id.user_pwd, "secret1");
		assertLoggedIn(a, "alice");

		// A fresh screen is refilled with the name, password and checked box that the checked
		// login stored.
		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.auto_loagin)).isChecked());
		assertEquals("alice", ((EditText) again.findViewById(R.id.user_email)).getText().toString());
		assertEquals("secret1", ((EditText) again.findViewById(R.id.user_pwd)).getText().toString());
		((CheckBox) again.findViewById(R.id.auto_loagin)).setChecked(false);
		// Unchecking the box is enough, without another login, for the next screen to open with an
		// empty name.
		again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", ((EditText) again.findViewById(R.id.user_email)).getText().toString());
	}

	@Test
	public void registerShowsServerRulesThenLogsIn() throws Exception {
		login("bob");
		AppContent.getInstance(MyApplication.getInstance()).putToken(null);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login.findViewById(R.id.no_account_regist));
		Activity a = next(login);
		assertTrue(a instanceof RegistActivity);
		// An empty form must produce some toast; its text is not pinned.
		assertNotNull(submit(a, R.id.regist_btn));
		assertEquals("用户名已被注册", submit(a, R.id.regist_btn, R.id.user_name, "bob", R.id.user_pwd, "secret2",
				R.id.user_email, "carol@mail.example"));
		// The 3-character password trips the 6 to 16 length rule before anything else is checked.
		assertEquals("密码长度为6至16位", submit(a, R.id.regist_btn, R.id.user_name, "carol", R.id.user_pwd, "123"));
		// The name field still holds carol from the previous submit, so only the email clash with
		// bob's address is reported.
		assertEquals("邮箱已被注册", submit(a, R.id.regist_btn, R.id.user_pwd, "secret2", R.id.user_email,
				"bob@mail.example"));
		assertFalse(AppContent.getInstance(a).getLoginState());
		// Name carol and password secret2 remain from earlier submits, so replacing the email
		// alone completes the registration.
		submit(a, R.id.regist_btn, R.id.user_email, "carol@mail.example");
		assertLoggedIn(a, "carol");
	}

	@Test
	public void findPasswordSendsMailForKnownAddressOnly() throws Exception {
		login("dave");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login.findViewById(R.id.forget_pwd));
		Activity a = next(login);
		assertTrue(a instanceof FindPwdActivity);
		// An address of only spaces counts as empty.
		assertEquals("邮箱地址不能为空", submit(a, R.id.find_pwd_btn, R.id.user_email, "  "));
		assertEquals("用户名不存在", submit(a, R.id.find_pwd_btn, R.id.user_email, "eve@mail.example"));
		assertEquals("邮箱发送成功，请查收", submit(a, R.id.find_pwd_btn, R.id.user_email, "dave@mail.example"));
	}

	@Test
	public void qqLoginFromLoginAndRegisterFindsTheSameUser() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// submit can return on a toast before the screen has finished, so finishing is awaited
		// separately.
		submit(a, R.id.tx_login_btn);
		waitFor(a::isFinishing);
		assertLoggedIn(a, "qq_");
		String name = AppContent.getInstance(a).getNickname();

		// Clearing the user info and the token logs out locally only, so the QQ login from the
		// register screen must reach the same server account and bring back the same nickname.
		AppContent.getInstance(a).putUserInfo(null, null, null, null);
		AppContent.getInstance(a).putToken(null);
		Activity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		submit(reg, R.id.tx_login_btn);
		waitFor(reg::isFinishing);
		assertLoggedIn(reg, name);
	}

	@Test
	public void weiboRedirectWithCodeLogsIn() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login.findViewById(R.id.sina_login_btn));
		Activity a = next(login);
		WebView web = (WebView) a.findViewById(R.id.wv_web);
		// The authorisation page is loaded with a redirect_uri parameter.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("redirect_uri=http"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A URL without a code is loaded inside the web view itself rather than ending the flow.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://open.weibo.cn/oauth2/next"));
		assertEquals("https://open.weibo.cn/oauth2/next", shadowOf(web).getLastLoadedUrl());
		assertFalse(a.isFinishing());
		// the token comes, then the server is gone: the dialog closes with the network error
		shadowOf(Looper.getMainLooper()).idle();
		client.shouldOverrideUrlLoading(web, "http://www.sample-portal.example/?code=4f2a9c");
		// The main looper turns busy once the redirect with the code has posted work, which shows
		// the token exchange has begun, so the server is stopped only after that point.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10);
		}
		// Stopping the server makes the next request fail; the finally restarts it so the retry
		// below and later tests have a server.
		NewsServer.stop();
		try {
			waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			NewsServer.start(NewsServer.PORT);
		}
		// After the failure the progress dialog is closed and the screen stays open, so the same
		// code can be sent again and this time completes the login.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.sample-portal.example/?code=4f2a9c"));
		waitFor(a::isFinishing);
		assertLoggedIn(a, "weibo_");
	}
}
