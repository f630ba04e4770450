/*
 * Checks app-wide hooks that sit outside any single screen: push-message delivery, the crash
 * handler installed as the default uncaught-exception handler, the WeChat callback activity, and
 * MyApplication's token, device-info and display helpers. Each test calls the real entry point and
 * asserts on a toast, a file, the finish state or a returned value.
 */
package com.lanvoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.common.AppContent;
import com.common.AppDirHelper;
import com.common.CrashHandler;
import com.lanvoria.app.activity.MainActivity;
import com.lanvoria.app.wxapi.WXEntryActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Push message, crash log, WeChat callback, and MyApplication's helpers. */
public class AppHelpersTest extends AppTest {

	@Test
	public void pushMessageToastsItsCustomText() {
		UMessage msg = new UMessage();
		msg.custom = "新文章上线";
		// Delivering the message through the PushAgent instance must toast the message's custom
		// field unchanged.
		PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(msg);
		assertEquals("新文章上线", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
		// The app has already made CrashHandler the default handler when it started.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashHandler);
		// The handler's mDefault field is swapped through reflection so the crash reaches a
		// recorder instead of the real default handler, and it is put back at the assert that
		// follows the join.
		Field previous = CrashHandler.class.getDeclaredField("mDefault");
		previous.setAccessible(true);
		Object kept = previous.get(handler);
		final Throwable[] handedOn = new Throwable[1];
		previous.set(handler, new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				handedOn[0] = e;
			}
		});
		// Throwing on a separate thread sends the exception through the default uncaught handler;
		// join makes the handling finish before the checks.
		Thread t = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("crash-test-42");
			}
		});
		t.start();
		t.join();
		previous.set(handler, kept);
		assertEquals("crash-test-42", handedOn[0].getMessage());
		boolean logged = false;
		// The crash log must be a file whose name starts with crash- in the app directory and
		// whose UTF-8 text contains the exception message.
		for (File f : AppDirHelper.getInstance(RuntimeEnvironment.getApplication()).getAppDir().listFiles()) {
			logged |= f.getName().startsWith("crash-")
					&& new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("crash-test-42");
		}
		assertTrue(logged);
	}

	@Test
	public void weChatCallbackHandlesIntentAndCloses() {
		// The activity is started with command type 2 in its extras and must finish once it has
		// handled the intent.
		Intent i = new Intent().putExtra("_wxapi_command_type", 2);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, i).setup().get().isFinishing());
	}

	@Test
	public void tokenDeviceInfoDisplayAndTitleMode() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// setToken also stores the token in AppContent and marks the user logged in, while a token
		// put into AppContent is read back by getToken; clearData undoes both.
		MyApplication.setToken("t1");
		assertEquals("t1", MyApplication.getToken(app));
		assertEquals("t1", AppContent.getInstance(app).getToken());
		assertTrue(AppContent.getInstance(app).getLoginState());
		MyApplication.clearData();
		AppContent.getInstance(app).putToken("t2");
		assertEquals("t2", MyApplication.getToken(app));
		MyApplication.clearData();

		JSONObject info = new JSONObject(MyApplication.getDeviceInfo(app));
		assertTrue(info.getString("device_id").length() > 0);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DisplayMetrics dm = main.getResources().getDisplayMetrics();
		assertEquals(dm.widthPixels, MyApplication.WIDTH);
		assertEquals(dm.heightPixels, MyApplication.HEIGHT);
		// Each row is width, height and the expected title mode; 800x480 gives the same mode as
		// 480x854, and 320x240 the same as 240x320.
		int[][] sizes = { { 240, 320, 0 }, { 320, 480, 1 }, { 480, 854, 2 }, { 800, 480, 2 }, { 320, 240, 0 } };
		for (int[] s : sizes) {
			MyApplication.setDisplay(s[0], s[1], DisplayMetrics.DENSITY_DEFAULT);
			assertEquals(s[0] + "x" + s[1], s[2], MyApplication.getTitleDisplayMode());
		}
		// Restores the display values from the real activity so later tests see the actual
		// metrics.
		MyApplication.setDisplay(main);
	}
}
