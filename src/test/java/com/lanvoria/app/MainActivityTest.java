/*
 * Starts MainActivity and checks that the home list fills from the server, that the menu frame
 * gets content and that the loading layout goes away. It then checks that back leaves the app only
 * when pressed twice.
 */
package com.lanvoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvoria.app.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Starting the app, and leaving it with back twice. Prints what the home screen lists. */
public class MainActivityTest extends AppTest {

	@Test
	public void startShowsMenuHomeListAndSlides() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_list)).getRefreshableView();
		// Waits for at least one real row beyond headers and footers, and for more than one header
		// view.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
				&& list.getHeaderViewsCount() > 1);
		// Printed so the home list can be read in the test output.
		for (String text : texts(list)) {
			System.out.println("home: " + text);
		}
		assertTrue(texts(list).contains("小米发布会定档"));
		assertTrue(((ViewGroup) activity.findViewById(R.id.menu_frame)).getChildCount() > 0);
		waitFor(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
	}

	@Test
	public void backTwiceExits() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// onKeyDown is called directly; the first press only shows the toast and keeps the
		// activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// The second press comes with no clock advance in between, so it falls inside whatever
		// window the activity allows.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
