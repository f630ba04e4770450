/*
 * Sets up state on the stub server with HttpUtil calls made through ask, then opens My page from
 * the menu header of a logged-in user. The tests check the comments and favourites tabs with their
 * counts, removing a favourite by long press after confirming, comment paging, and that a late
 * comments answer does not fill the favourites tab. ask turns HttpUtil's callback requests into a
 * blocking call, and Requester lets a lambda pass the callback on.
 */
package com.lanvoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.database.ArticleSummaryResolve;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.http.HttpUtil;
import com.lanvoria.app.activity.MainActivity;
import com.lanvoria.stubserver.NewsServer;


import net.tsz.afinal.http.AjaxCallBack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** My page, reached from the menu header when logged in. */
public class MyPageTest extends AppTest {

	/** The answer of one request of HttpUtil, once it has come. */
	public static String ask(Requester r) throws Exception {
		// A one-element array, so the anonymous callback can store the answer.
		final String[] answer = new String[1];
		r.send(new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				answer[0] = t;
			}
		});
		// Only onSuccess is overridden, so a failed request leaves the answer null and this wait
		// never succeeds.
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	public interface Requester {
		void send(AjaxCallBack<String> call);
	}

	/** Taps the positive button of the latest dialog; its listener runs on the main looper. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app and taps the menu header of the logged-in user; gives My page. */
	static View openMyPage() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(activity.findViewById(R.id.login_layout));
		waitFor(() -> activity.findViewById(R.id.my_fav_btn) != null);
		// My page's root is taken two levels above the favourites button.
		return (View) activity.findViewById(R.id.my_fav_btn).getParent().getParent();
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsWithCountsAndLongPressRemovesFavourite() throws Exception {
		final String token = login("mypage");
		ask(c -> HttpUtil.netSubmitComment(token, "101", "nice phone", c));
		ask(c -> HttpUtil.netAddFav(token, "102", c));
		final View page = openMyPage();
		final ListView list = ((PullToRefreshListView) page.findViewById(R.id.lv_list)).getRefreshableView();
		waitFor(() -> texts(list).contains("nice phone"));
		assertTrue(texts(list).contains("小米发布会定档"));
		assertEquals("1", text(page, R.id.my_comment_num));

		tap(page.findViewById(R.id.my_fav_btn));
		waitFor(() -> texts(list).contains("华为新机入网工信部"));
		assertEquals("1", text(page, R.id.my_fav_num));
		// The first row after the headers; a long press must start no activity and only open the
		// confirm dialog.
		longPress(list.getChildAt(list.getHeaderViewsCount()));
		assertNull(shadowOf((Activity) page.getContext()).getNextStartedActivity());
		confirm();
		waitFor(() -> "0".equals(text(page, R.id.my_fav_num)));
		assertFalse(texts(list).contains("华为新机入网工信部"));
		// The server's favourite list is empty too, so the removal reached the server and not just
		// the screen.
		assertEquals(0, new ArticleSummaryResolve(ask(c -> HttpUtil.netFavList(token, 1, c))).mList.size());
	}

	static int rows(ListView list) {
		// Unlike ListsTest.rows, this counts every adapter item that is neither header nor footer,
		// comments included.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void commentsPageUpThenDownToTheFirstPage() throws Exception {
		final String token = login("talker");
		// 11 comments, one more than a page of 10, so the second page holds exactly one.
		for (int i = 1; i <= 11; i++) {
			ask(c -> HttpUtil.netSubmitComment(token, "101", "comment", c));
		}
		final View page = openMyPage();
		final PullToRefreshListView refresh = (PullToRefreshListView) page.findViewById(R.id.lv_list);
		final ListView list = refresh.getRefreshableView();
		waitFor(() -> rows(list) == 10 && !refresh.isRefreshing());
		assertEquals("11", text(page, R.id.my_comment_num));
		ListsTest.pull(refresh, true);
		waitFor(() -> rows(list) == 11 && !refresh.isRefreshing());
		ListsTest.pull(refresh, false);
		// Pulling down reloads page 1, back to 10 rows, while the comment count stays 11.
		waitFor(() -> rows(list) == 10 && !refresh.isRefreshing());
		assertEquals("11", text(page, R.id.my_comment_num));
	}

	@Test
	public void lateCommentsStayOutOfFavourites() throws Exception {
		final String token = login("switcher");
		ask(c -> HttpUtil.netSubmitComment(token, "101", "nice phone", c));
		final View page = openMyPage();
		final PullToRefreshListView refresh = (PullToRefreshListView) page.findViewById(R.id.lv_list);
		waitFor(() -> texts(refresh).contains("nice phone") && !refresh.isRefreshing());
		tap(page.findViewById(R.id.my_fav_btn));
		waitFor(() -> !refresh.isRefreshing());
		// the comments' answer is held back while the favourites tab is chosen again (its request fails)
		tap(page.findViewById(R.id.my_comment_btn));
		// Gives the comments request time to go out before the server is stopped.
		Thread.sleep(1000);
		NewsServer.stop();
		try {
			tap(page.findViewById(R.id.my_fav_btn));
			waitFor(() -> !refresh.isRefreshing());
			// No rows and a count of 0: the late comments answer did not land in the favourites
			// list.
			assertEquals(0, rows(refresh.getRefreshableView()));
			assertEquals("0", text(page, R.id.my_fav_num));
		} finally {
			// Restarts the stub server on its fixed port whether or not the checks passed.
			NewsServer.start(NewsServer.PORT);
		}
	}
}
