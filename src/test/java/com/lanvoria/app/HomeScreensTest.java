/*
 * Drives MainActivity with Robolectric and adds a home fragment to content_fragment. It then
 * checks the fragment's header against the stub NewsServer: the slide pager, the dot grid, the two
 * choice tiles and the article list. showsHeader and followsHotList take the fragment as a
 * parameter, so each test only passes in a new HomeFagment or HomeFagment2. followsHotList first
 * saves a six-entry hot list through FileCache, so the fragment starts from a cached list and must
 * replace it with the server's. It then shrinks NewsServer's static slides list by reflection and
 * always restarts the server in a finally block.
 */
package com.lanvoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cache.FileCache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.http.HttpUtil;
import com.lanvoria.app.activity.ArticleDetailActivity;
import com.lanvoria.app.activity.MainActivity;
import com.lanvoria.stubserver.NewsServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** HomeFagment and HomeFagment2 in MainActivity's content_fragment. */
public class HomeScreensTest extends AppTest {

	/**
	 * Casts whatever view has that id to TextView, so a wrong id or view type fails here with an
	 * exception rather than at an assert.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps v and returns the tid of the ArticleDetailActivity that it starts. */
	static String opened(MainActivity activity, View v) throws Exception {
		tap(v);
		// getNextStartedActivity takes the oldest recorded start, so each call consumes exactly
		// one; a tap that starts nothing gives null and fails on getComponent.
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("tid");
	}

	/** Slides 1-3 of the hot list with dots and title, 4-5 as choice tiles, the list, taps and auto-advance. */
	static ActivityController<MainActivity> showsHeader(Fragment home) throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// commit is asynchronous, which is why the view is waited for rather than read straight
		// away.
		activity.getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, home).commit();
		waitFor(() -> home.getView() != null);
		final View v = home.getView();
		final ViewPager pager = (ViewPager) v.findViewById(R.id.home_slid_page);
		final GridView dots = (GridView) v.findViewById(R.id.dot_grid);
		final ListView list = ((PullToRefreshListView) v.findViewById(R.id.lv_list)).getRefreshableView();
		// the caption comes with the server's answer (slides shown from the cache have none)
		waitFor(() -> pager.getAdapter().getCount() == 3 && dots.getChildCount() == 3 && ListsTest.rows(list) == 10
				&& "小米发布会定档".equals(text(v, R.id.sild_title)));
		assertEquals("魅族系统更新推送", text(v, R.id.choice_one_txt));
		assertEquals("OPPO真机谍照曝光", text(v, R.id.choice_two_txt));
		// The disabled dot marks the current slide, as the swap after the auto-advance below
		// shows.
		assertFalse(dots.getChildAt(0).isEnabled());
		assertTrue(dots.getChildAt(1).isEnabled());
		// The tiles open tids 103 and 104 and the first slide 101: slides take hot-list entries
		// 1-3 and tiles entries 4-5.
		assertEquals("103", opened(activity, v.findViewById(R.id.choice_one)));
		assertEquals("104", opened(activity, v.findViewById(R.id.choice_two)));
		assertEquals("101", opened(activity, pager.getChildAt(0)));
		// auto-advance: HomeFagment on the main looper's clock (5 s), HomeFagment2 on a timer (4 s)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Polled rather than asserted at once, because HomeFagment2 advances from its timer and
		// not from the looper clock.
		waitFor(() -> pager.getCurrentItem() == 1);
		assertEquals("华为新机入网工信部", text(v, R.id.sild_title));
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());
		// The controller is returned so the caller can drive the lifecycle further, as the
		// HomeFagment test does with pause and resume.
		return controller;
	}

	/** Its view made again, as the host may; gives the new one. */
	static View remade(MainActivity activity, final Fragment home) throws Exception {
		// Detach destroys the fragment's view but keeps the instance; attach builds a new view, so
		// the view returned differs from any the caller held before.
		activity.getSupportFragmentManager().beginTransaction().detach(home).commit();
		waitFor(() -> home.getView() == null);
		activity.getSupportFragmentManager().beginTransaction().attach(home).commit();
		waitFor(() -> home.getView() != null);
		return home.getView();
	}

	/** From a cached hot list of six turned round to the server's five, then two, then none. */
	static MainActivity followsHotList(final Fragment home) throws Exception {
		// Asks NewsServer for its hot list (five entries), used both as the base of the cached
		// copy and to keep its other fields.
		JSONObject hot = new JSONObject(MyPageTest.ask(c -> HttpUtil.netGetHot(c)));
		JSONArray five = hot.getJSONArray("data"), six = new JSONArray();
		for (int i = 0; i < 6; i++) {
			// Indices wrap backwards: i = 0..5 gives 4, 3, 2, 1, 0, 4. The cached list is longer
			// and in another order, so the titles and tids asserted below appear only once the
			// server's answer replaces it.
			six.put(five.get(4 - i % 5));
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final FileCache cache = new FileCache(activity, "lanvoria");
		// Waits until the start screen has stored its own hot list, so that store lands before the
		// six-entry copy, not over it.
		waitFor(() -> cache.loadHotData() != null); // the start screen's copy
		// put replaces "data" in the same JSONObject, so the saved text keeps the server's other
		// fields and carries the six entries.
		cache.saveHomeHotData(hot.put("data", six).toString());
		activity.getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, home).commit();
		waitFor(() -> home.getView() != null);
		final View v = home.getView();
		waitFor(() -> "OPPO真机谍照曝光".equals(text(v, R.id.choice_two_txt)));
		final ViewPager pager = (ViewPager) v.findViewById(R.id.home_slid_page);
		assertEquals("101", opened(activity, pager.getChildAt(0)));
		// Leaves the pager on the third slide before the server's list shrinks to two and then to
		// none.
		pager.setCurrentItem(2, false);
		// Reads NewsServer's private field by reflection; f.get(null) works because the field is
		// static.
		Field f = NewsServer.class.getDeclaredField("slides");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<Object> slides = (List<Object>) f.get(null);
		try {
			// subList(2, 5).clear() removes entries 2-4 from the backing list itself, leaving two
			// slides for the next fetch.
			slides.subList(2, 5).clear();
			final View two = remade(activity, home);
			waitFor(() -> ((GridView) two.findViewById(R.id.dot_grid)).getChildCount() == 2);
			((ViewPager) two.findViewById(R.id.home_slid_page)).setCurrentItem(1, false);
			assertFalse(((GridView) two.findViewById(R.id.dot_grid)).getChildAt(1).isEnabled());
			// With no slides left, the remade view must end with an empty dot grid.
			slides.clear();
			final View none = remade(activity, home);
			waitFor(() -> ((GridView) none.findViewById(R.id.dot_grid)).getChildCount() == 0);
		} finally {
			// Restarts the stub server on its fixed port whether or not the checks above passed.
			NewsServer.start(NewsServer.PORT);
		}
		return activity;
	}

	@Test
	public void homeFagmentFollowsTheHotList() throws Exception {
		followsHotList(new HomeFagment());
	}

	@Test
	public void homeFagment2FollowsTheHotListAndEndsItsTimer() throws Exception {
		final HomeFagment2 home = new HomeFagment2();
		// followsHotList returns the activity; removing the fragment ends its life, and with it
		// the timer that should stop.
		followsHotList(home).getSupportFragmentManager().beginTransaction().remove(home).commit();
		waitFor(() -> home.getView() == null);
		// removed, its timer steps no more
		int steps = home.mTimerNum;
		Thread.sleep(4500);
		assertEquals(steps, home.mTimerNum);
	}

	@Test
	public void homeFagmentShowsSlidesChoicesAndList() throws Exception {
		HomeFagment home = new HomeFagment();
		ActivityController<MainActivity> controller = showsHeader(home);
		// after a pause without a stop (a screen over part of it), still one step per 5 s
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Index 2: the first advance in showsHeader reached 1, and this 5 s after resume gives
		// exactly one more step.
		assertEquals(2, ((ViewPager) home.getView().findViewById(R.id.home_slid_page)).getCurrentItem());
	}

	@Test
	public void homeFagment2ShowsSlidesChoicesAndList() throws Exception {
		showsHeader(new HomeFagment2());
	}
}
