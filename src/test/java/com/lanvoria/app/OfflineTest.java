/*
 * Loads the home list, its header slides, the 评测 channel and one article detail from NewsServer,
 * then stops the server and builds new activities to check that the same content still shows.
 * openChannelRow and detailTitle serve both phases: the first taps the channel button and the
 * first article row and returns the Intent that the row sends, and the second builds
 * ArticleDetailActivity2 from that Intent. The second test stops the server before anything is
 * loaded, taps the action buttons on all three detail screens and expects nothing to start. Each
 * test restarts the server on NewsServer.PORT in finally so later tests can still reach it.
 */
package com.lanvoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvoria.app.activity.ArticleDetailActivity;
import com.lanvoria.app.activity.ArticleDetailActivity1;
import com.lanvoria.app.activity.ArticleDetailActivity2;
import com.lanvoria.app.activity.MainActivity;
import com.lanvoria.stubserver.NewsServer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** With the server stopped, the cached home list, slides, channel list and detail still show. */
public class OfflineTest extends AppTest {

	/** Opens the 评测 channel from the menu and taps its first row; gives the Intent that the row sends. */
	static Intent openChannelRow(MainActivity activity) throws Exception {
		tap(activity.findViewById(R.id.product_btn));
		ListsTest.assertChannel(activity, "评测", 2, 4, "深度评测：中兴旗舰手机", "小米新机上手体验", "华为平板全面评测", "魅族手表续航评测");
		View v = activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment).getView();
		ListView list = ((PullToRefreshListView) v.findViewById(R.id.lv_list)).getRefreshableView();
		// With headers present, ListView.getAdapter() gives a HeaderViewListAdapter whose
		// positions count the headers first, so position getHeaderViewsCount() is the first
		// article row; with two headers that is position 2.
		tap(list.getAdapter().getView(list.getHeaderViewsCount(), null, list));
		return shadowOf(activity).getNextStartedActivity();
	}

	static TextView detailTitle(Intent intent) {
		return (TextView) Robolectric.buildActivity(ArticleDetailActivity2.class, intent).setup().get()
				.findViewById(R.id.head_title);
	}

	@Test
	public void cachedListsAndDetailShowWithTheServerDown() throws Exception {
		MainActivity online = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView home = ((PullToRefreshListView) online.findViewById(R.id.lv_list)).getRefreshableView();
		// Ten rows and more than one header show that the first page and the slide header have
		// both arrived before anything is reused offline.
		waitFor(() -> ListsTest.rows(home) == 10 && home.getHeaderViewsCount() > 1);
		final TextView title = detailTitle(openChannelRow(online));
		// The detail must finish loading while online, or the offline phase would have no copy of
		// it to show.
		waitFor(() -> "深度评测：中兴旗舰手机".equals(title.getText().toString()));
		NewsServer.stop();
		try {
			final MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView list = ((PullToRefreshListView) offline.findViewById(R.id.lv_list)).getRefreshableView();
			// Compared with the online list captured above, so the offline list must hold the very
			// same titles in the same order, not merely ten rows.
			assertEquals(ListsTest.titles(home), ListsTest.titles(list));
			assertEquals(2, list.getHeaderViewsCount());
			waitFor(() -> offline.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
			TextView cached = detailTitle(openChannelRow(offline));
			assertEquals("深度评测：中兴旗舰手机", cached.getText().toString());
			// the refused requests' failures arrive and change nothing
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals("深度评测：中兴旗舰手机", cached.getText().toString());
			assertEquals(View.GONE, cached.getRootView().findViewById(R.id.loading_layout).getVisibility());
			assertFalse(offline.isFinishing());
		} finally {
			NewsServer.start(NewsServer.PORT);
		}
	}

	@Test
	public void detailNeverLoadedShowsTheErrorAndItsButtonsWait() throws Exception {
		login("offline");
		NewsServer.stop();
		try {
			for (Class<? extends Activity> c : Arrays.asList(ArticleDetailActivity.class, ArticleDetailActivity1.class,
					ArticleDetailActivity2.class)) {
				// All three screens get the same tid extra, with the server already stopped.
				final Activity a = Robolectric.buildActivity(c, new Intent().putExtra("tid", "110")).setup().get();
				for (int id : new int[] { R.id.ll_zan_btn, R.id.ll_like_btn, R.id.ll_share_btn, R.id.ll_comment_btn }) {
					tap(a, id);
				}
				// Null here means the four taps started no activity and opened no popup while the
				// article was never loaded.
				assertNull(shadowOf(a).getNextStartedActivity());
				assertNull(shadowOf(a.getApplication()).getLatestPopupWindow());
				// Only ArticleDetailActivity2 is checked for the network error text in its loading
				// layout.
				if (a instanceof ArticleDetailActivity2) {
					waitFor(() -> texts(a.findViewById(R.id.loading_layout)).contains("网络连接失败，请检查网络"));
				}
			}
		} finally {
			NewsServer.start(NewsServer.PORT);
		}
	}
}
