/*
 * Base class for the app's Robolectric tests. The NewsServer is started once per test class on
 * NewsServer.PORT. Subclasses drive the UI with waitFor, which advances the paused main looper
 * while real time passes for network answers, and with tap and longPress, which first reset the
 * app's double-click guard. login registers a user on the server and stores it as the current
 * user; texts gathers the visible strings of a view tree for assertions.
 */
package com.lanvoria.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.AppContent;
import com.common.Utils;
import com.database.LoginRegistResolve;
import com.http.HttpUtil;
import com.lanvoria.stubserver.NewsServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import net.tsz.afinal.http.AjaxCallBack;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: the stand-in news server runs on the port that the app's setting names,
 * and the main looper is run until an answer from the server has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() throws Exception {
		NewsServer.start(NewsServer.PORT);
	}

	/** Runs the main looper, its clock going on 50 ms a turn, until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is real time, while each turn moves only the looper's clock by 50 ms, so 10
		// s of real time can span far more looper time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The real-time sleep gives server and HTTP threads time to answer between turns.
			Thread.sleep(20);
		}
	}

	/** Taps the view as a user would, after the last tap's double-click guard has passed. */
	public static void tap(View v) throws Exception {
		passClickGuard();
		assertTrue(v.performClick());
	}

	/** A finger holds the view past the long-press time, then lifts, after the double-click guard has passed. */
	public static void longPress(View v) throws Exception {
		passClickGuard();
		long t = SystemClock.uptimeMillis();
		// The long-press timeout passes while the looper runs for one second with the finger down;
		// the up event then ends the gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void passClickGuard() throws Exception {
		// lastClickTime is a static field, so setting it to 0 makes the guard see a long gap since
		// the last click.
		Field f = Utils.class.getDeclaredField("lastClickTime");
		f.setAccessible(true);
		f.setLong(null, 0);
	}

	public static void tap(Activity a, int id) throws Exception {
		tap(a.findViewById(id));
	}

	/** Registers the user on the server and stores it as the app's logged-in user; gives its token. */
	public static String login(String name) throws Exception {
		final LoginRegistResolve[] r = new LoginRegistResolve[1];
		HttpUtil.netRegister(name, "secret1", name + "@mail.example", new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				r[0] = new LoginRegistResolve(t);
			}
		});
		// onSuccess runs on the main looper, so waitFor must turn the looper for r[0] to be set.
		waitFor(() -> r[0] != null);
		MyApplication.setToken(r[0].user.token);
		AppContent.getInstance(MyApplication.getInstance()).putUserInfo(r[0].user.uid, r[0].user.face, "",
				r[0].user.uname);
		return r[0].user.token;
	}

	/** Every text shown under the view, in order. */
	public static ArrayList<String> texts(View view) {
		ArrayList<String> out = new ArrayList<String>();
		// TextView is checked before ViewGroup, so edit texts and buttons are listed as text;
		// children are walked depth-first in child order.
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i)));
			}
		}
		return out;
	}
}
