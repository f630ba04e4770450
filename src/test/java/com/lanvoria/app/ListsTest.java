/*
 * Tests pull-to-refresh paging and switching channels from the left menu, against the stub server.
 * titles and rows count only ArticleSummaryItem entries, so headers, footers and the slide header
 * are left out. pull fakes a finger drag at either end of the list. assertChannel waits for the
 * fragment shown in content_fragment, then checks its title, rows and the menu highlight. The
 * tests follow the home list through pages of 10, a page that fails, and a short last page after
 * which pull-up is off; they also switch channels and check what each channel stored in the cache.
 */
package com.lanvoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cache.FileCache;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalretix.ArticleSummaryItem;
import com.jalretix.CommentItemMode;
import com.lanvoria.app.activity.MainActivity;
import com.lanvoria.app.adapter.ArticleSummaryAdapter;
import com.lanvoria.app.adapter.CommentListAdapter;
import com.lanvoria.stubserver.NewsServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Paging a list by pulling, and switching channel from the left menu. */
public class ListsTest extends AppTest {

	/** The article titles that a list shows. */
	static ArrayList<String> titles(ListView list) {
		ArrayList<String> out = new ArrayList<String>();
		// A ListView with headers hands out a wrapping adapter whose positions include header and
		// footer items; the instanceof check skips them.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof ArticleSummaryItem) {
				out.add(((ArticleSummaryItem) o).title);
			}
		}
		return out;
	}

	/** A finger drags the list down from its top (pull down) or up from its end (pull up). */
	static void pull(PullToRefreshListView v, boolean up) {
		ListView list = v.getRefreshableView();
		// Pulling up needs the list at its end and pulling down at its top; count minus two lands
		// on the last rows, so the drag goes to the refresh view rather than scrolling.
		list.setSelection(up ? list.getCount() - 2 : 0);
		// 200 ms of looper time lets the selection scroll finish before the drag begins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// past the touch slop, a short pull, then a long one that releases to refresh
		float from = v.getHeight() * (up ? 0.9f : 0.1f), to = v.getHeight() * (up ? 0.1f : 0.9f), d = up ? -20 : 20;
		// For a pull up on a view 1000 px high, the y values are 900, 880, 860, 100 and 100, the
		// last one being the release.
		float[] ys = { from, from + d, from + 2 * d, to, to };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			long t = SystemClock.uptimeMillis();
			// A single pointer at x = 10; each event gets the current uptime as both its down time
			// and its event time.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
		}
	}

	static int rows(ListView list) {
		return titles(list).size();
	}

	@Test
	public void pullPagesTheHomeList() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final PullToRefreshListView refresh = (PullToRefreshListView) activity.findViewById(R.id.lv_list);
		final ListView list = refresh.getRefreshableView();
		// Mode.BOTH means pull-up is on, so a second page can be asked for.
		waitFor(() -> rows(list) == 10 && refresh.getMode() == Mode.BOTH);
		pull(refresh, true);
		waitFor(() -> rows(list) == 20 && !refresh.isRefreshing());
		// a page that fails is asked again on the next pull up
		NewsServer.stop();
		pull(refresh, true);
		// The refresh starts even with the server down; the row count staying at 20 shows the
		// failed page added nothing.
		assertTrue(refresh.isRefreshing());
		waitFor(() -> !refresh.isRefreshing());
		assertEquals(20, rows(list));
		NewsServer.start(NewsServer.PORT);
		pull(refresh, true);
		// 30 rows once the server is back: the failed page is asked for again on this pull, not
		// skipped.
		waitFor(() -> rows(list) == 30 && !refresh.isRefreshing());
		assertEquals(Mode.BOTH, refresh.getMode());
		pull(refresh, true);
		waitFor(() -> rows(list) == 40 && !refresh.isRefreshing());
		assertEquals(Mode.BOTH, refresh.getMode());
		pull(refresh, true);
		// 42 rows: the last page holds only 2, and a page shorter than 10 turns pull-up off
		// (PULL_FROM_START).
		waitFor(() -> rows(list) == 42 && !refresh.isRefreshing());
		assertEquals(Mode.PULL_FROM_START, refresh.getMode());
		pull(refresh, false);
		// Pulling down reloads page 1: back to 10 rows with pull-up on again.
		waitFor(() -> rows(list) == 10 && refresh.getMode() == Mode.BOTH);
		assertEquals("小米发布会定档", titles(list).get(0));
	}

	/** Title, row count, first rows and highlighted menu row of the fragment shown in content_fragment. */
	static PullToRefreshListView assertChannel(final MainActivity activity, final String title, int row,
			final int count, String... first) throws Exception {
		// Waits on the title because the channel switch goes through fragment transactions; hidden
		// fragments are excluded so the hidden home fragment never matches.
		waitFor(() -> {
			Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
			return f != null && !f.isHidden() && title.equals(((TextView) f.getView().findViewById(R.id.title)).getText()
					.toString());
		});
		View v = activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment).getView();
		PullToRefreshListView refresh = (PullToRefreshListView) v.findViewById(R.id.lv_list);
		final ListView list = refresh.getRefreshableView();
		waitFor(() -> rows(list) == count);
		assertEquals(Arrays.asList(first), titles(list).subList(0, first.length));
		assertHighlight(activity, row);
		return refresh;
	}

	static void assertHighlight(MainActivity activity, int row) {
		int[] ids = { R.id.home_btn, R.id.sofa_btn, R.id.product_btn, R.id.test_btn, R.id.industry_btn, R.id.drive_btn };
		for (int i = 0; i < ids.length; i++) {
			ColorDrawable bg = (ColorDrawable) activity.findViewById(ids[i]).getBackground();
			// The chosen row must be 0xFFDBB14B; the others transparent white or with no
			// background at all, which is counted as transparent.
			assertEquals(i == row ? 0xFFDBB14B : 0x00FFFFFF, bg == null ? 0x00FFFFFF : bg.getColor());
		}
	}

	@Test
	public void menuRowTappedJustBeforeLeavingIsShownOnReturn() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		tap(c.get().findViewById(R.id.sofa_btn));
		// saveInstanceState comes between pause and stop, as the system calls it; the 300 ms idle
		// then runs any work the tap posted while the activity is stopped.
		c.pause().saveInstanceState(new Bundle()).stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		c.restart().start().resume();
		assertChannel(c.get(), "快讯", 1, 10, "小米发布会定档");
	}

	@Test
	public void menuRowsSwitchChannel() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(activity.findViewById(R.id.sofa_btn));
		final PullToRefreshListView speed = assertChannel(activity, "快讯", 1, 10, "小米发布会定档", "华为新机入网工信部",
				"魅族系统更新推送");
		pull(speed, true);
		waitFor(() -> rows(speed.getRefreshableView()) == 20 && !speed.isRefreshing());
		pull(speed, true);
		// 21 rows: the channel's second page holds 11, and that short page turns pull-up off.
		waitFor(() -> rows(speed.getRefreshableView()) == 21 && speed.getMode() == Mode.PULL_FROM_START);
		// the row again shows the first page, as the server's answer for page 1 sets pull-up back on
		tap(activity.findViewById(R.id.sofa_btn));
		waitFor(() -> speed.getMode() == Mode.BOTH);
		assertChannel(activity, "快讯", 1, 10, "小米发布会定档", "华为新机入网工信部", "魅族系统更新推送");
		tap(activity.findViewById(R.id.product_btn));
		assertChannel(activity, "评测", 2, 4, "深度评测：中兴旗舰手机", "小米新机上手体验", "华为平板全面评测", "魅族手表续航评测");
		tap(activity.findViewById(R.id.test_btn));
		assertChannel(activity, "搞机TV", 3, 3, "搞机TV：OPPO开箱视频", "搞机TV：vivo拆机直播", "搞机TV：一加游戏实测");
		// Each channel stores its list under its own key; the sizes below match the row counts of
		// the channels just shown: 4, 3 and 10.
		FileCache cache = new FileCache(activity, "lanvoria");
		assertEquals(4, cache.loadSummary("4").size());
		assertEquals(3, cache.loadSummary("15").size());
		assertEquals(10, cache.loadSummary("8").size());
		tap(activity.findViewById(R.id.drive_btn));
		final PullToRefreshListView pictures = assertChannel(activity, "美图", 5, 10, "美图：联想官方壁纸合集");
		pull(pictures, true);
		// 11 rows: this channel's second page holds a single article.
		waitFor(() -> rows(pictures.getRefreshableView()) == 11 && !pictures.isRefreshing());
		tap(activity.findViewById(R.id.industry_btn));
		assertChannel(activity, "酷评", 4, 3, "酷评：三星为何越卖越贵", "酷评：索尼的系统还差什么", "酷评：努比亚该不该换电池");
		final Fragment channel = activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
		tap(activity.findViewById(R.id.home_btn));
		// The home row hides the channel fragment rather than replacing it, so hidden is the state
		// to wait for.
		waitFor(() -> channel.isHidden());
		assertHighlight(activity, 0);
		assertEquals("爱搞机", ((TextView) activity.findViewById(R.id.title)).getText().toString());
	}

	/** A recycled row shows nothing of its last item's name or cover where the new item has none. */
	@Test
	public void recycledRowsClearWhatTheNewItemLacks() throws Exception {
		CommentItemMode named = new CommentItemMode(), bare = new CommentItemMode();
		named.uname = "alice";
		named.detail = "first";
		CommentListAdapter comments = new CommentListAdapter(RuntimeEnvironment.getApplication(),
				new ArrayList<CommentItemMode>(Arrays.asList(named, bare)));
		// The row made for item 0 is passed back as convertView for item 1, so the name it showed
		// must be cleared for the item that has none.
		View row = comments.getView(1, comments.getView(0, null, null), null);
		assertEquals("", ((TextView) row.findViewById(R.id.comment_username)).getText().toString());

		ArticleSummaryItem covered = new ArticleSummaryItem(), plain = new ArticleSummaryItem();
		covered.cover = "http://127.0.0.1:18080/img/c2.png";
		ArticleSummaryAdapter articles = new ArticleSummaryAdapter(RuntimeEnvironment.getApplication(),
				new ArrayList<ArticleSummaryItem>(Arrays.asList(covered, plain)));
		final ImageView img = (ImageView) articles.getView(0, null, null).findViewById(R.id.item_img);
		// -1 means the drawable was not made from a resource, so the network cover has arrived.
		waitFor(() -> shadowOf(img.getDrawable()).getCreatedFromResId() == -1);
		// The image's parent is passed as convertView, which assumes the row's root is the image's
		// direct parent.
		articles.getView(1, (View) img.getParent(), null);
		// The reused row shows the default resource again instead of keeping the previous item's
		// cover.
		assertEquals(R.drawable.article_default, shadowOf(img.getDrawable()).getCreatedFromResId());
	}
}
