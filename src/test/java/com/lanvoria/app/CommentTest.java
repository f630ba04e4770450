/*
 * Exercises the comment list screen, its submit dialog, CommentActivity, and the loading area
 * shown while a list is empty or failing, against the NewsServer. Helpers reach the list through
 * PullToRefreshListView, count rows without headers or footers, and call the pull and scroll
 * listeners directly through reflection instead of simulating gestures. comments reads the
 * server's first page through HttpUtil so results can be checked independently of the UI. Several
 * tests stop the server to force a network failure and always restart it in a finally block,
 * because later tests need it running.
 */
package com.lanvoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.database.CommentListResolve;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.http.HttpUtil;
import com.jalretix.CommentItemMode;
import com.lanvoria.app.activity.ArticleDetailActivity2;
import com.lanvoria.app.activity.CommentActivity;
import com.lanvoria.app.activity.CommentListActivity;
import com.lanvoria.app.activity.LoginActivity;
import com.lanvoria.stubserver.NewsServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import net.tsz.afinal.http.AjaxCallBack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The comment list and submit dialog, CommentActivity, and the loading area's states. */
public class CommentTest extends AppTest {

	/** The article's comments as the server lists them (first page). */
	private static ArrayList<CommentItemMode> comments(String tid) throws Exception {
		// Only the first page is read, so index 0 is the newest comment.
		final CommentListResolve[] r = new CommentListResolve[1];
		HttpUtil.netGetCommentList(tid, 1, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				r[0] = new CommentListResolve(t);
			}
		});
		waitFor(() -> r[0] != null);
		return r[0].mList;
	}

	/** Opens the article and taps its comment button. */
	private static CommentListActivity openComments(String tid) throws Exception {
		// The detail screen is opened as the app would open it, and the title is awaited so the
		// article has loaded before its comment button is tapped.
		final ArticleDetailActivity2 detail = Robolectric.buildActivity(ArticleDetailActivity2.class,
				new Intent().putExtra("tid", tid)).setup().get();
		final TextView title = (TextView) detail.findViewById(R.id.head_title);
		waitFor(() -> title.getText().length() > 0);
		tap(detail.findViewById(R.id.ll_comment_btn));
		Intent i = shadowOf(detail).getNextStartedActivity();
		assertEquals(tid, i.getStringExtra("tid"));
		return Robolectric.buildActivity(CommentListActivity.class, i).setup().get();
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_list)).getRefreshableView();
	}

	private static int rows(Activity a) {
		ListView l = list(a);
		// The adapter count includes header and footer views, so both are subtracted to count only
		// comments.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static CommentItemMode item(Activity a, int row) {
		// Row numbers are zero-based comment positions, shifted by the header count to reach the
		// adapter position.
		return (CommentItemMode) list(a).getAdapter().getItem(row + list(a).getHeaderViewsCount());
	}

	@SuppressWarnings("unchecked")
	private static void pull(Activity a, boolean up) throws Exception {
		PullToRefreshListView v = (PullToRefreshListView) a.findViewById(R.id.lv_list);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v);
		if (up) {
			l.onPullUpToRefresh(v);
		} else {
			l.onPullDownToRefresh(v);
		}
	}

	/** Sends the text from CommentActivity of that intent; answers the screen, finished on success. */
	private static Activity send(Intent i, String text) throws Exception {
		final Activity a = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.comment_input)).setText(text);
		ShadowToast.reset();
		tap(a.findViewById(R.id.comment_send));
		// Returns as soon as any toast shows, whether or not the screen finished, so callers check
		// isFinishing themselves.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	@Test
	public void commentListPagesTheArticlesComments() throws Exception {
		login("reader");
		final int[] sent = { 0 };
		// Each comment is awaited before the next is sent, so the server receives them in order 1
		// to 12.
		for (int i = 1; i <= 12; i++) {
			final int n = i;
			HttpUtil.netSubmitComment(MyApplication.getToken(MyApplication.getInstance()), "101", "评论" + i,
					new AjaxCallBack<String>() {
						public void onSuccess(String t) {
							sent[0]++;
						}
					});
			waitFor(() -> sent[0] == n);
		}
		final CommentListActivity a = openComments("101");
		PullToRefreshListView v = (PullToRefreshListView) a.findViewById(R.id.lv_list);
		// The first page holds 10 comments, newest first, so rows run from 12 down to 3 and row 9
		// holds comment 3.
		waitFor(() -> rows(a) == 10);
		assertTrue(texts(list(a)).containsAll(Arrays.asList("reader", "评论12")));
		assertEquals("评论3", item(a, 9).detail);
		assertEquals(View.GONE, a.findViewById(R.id.loading_layout).getVisibility());
		assertEquals(PullToRefreshBase.Mode.BOTH, v.getMode());
		// Pulling up fetches page two, adding the last 2 comments; with nothing left to load, the
		// list allows pulling from the start only.
		pull(a, true);
		waitFor(() -> rows(a) == 12);
		assertEquals("评论1", item(a, 11).detail);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, v.getMode());
		// Pulling down reloads only the first page, dropping back to 10 rows and both pull
		// directions.
		pull(a, false);
		waitFor(() -> rows(a) == 10);
		assertEquals(PullToRefreshBase.Mode.BOTH, v.getMode());
		// a page that fails when the list stops at its end is asked again at the next stop there
		Field kept = NewsServer.class.getDeclaredField("comments");
		kept.setAccessible(true);
		Object comments = kept.get(null);
		NewsServer.stop();
		stopAtEnd(a);
		// Gives the failed request time to fail before the server comes back.
		Thread.sleep(300);
		NewsServer.start(NewsServer.PORT);
		kept.set(null, comments);
		stopAtEnd(a);
		waitFor(() -> rows(a) == 12);
	}

	private static void stopAtEnd(Activity a) throws Exception {
		ListView l = list(a);
		// Selecting near the end and letting layout run puts the list's last rows on screen before
		// the scroll-idle callback is invoked directly.
		l.setSelection(l.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(l)).onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void noCommentsThenDialogRefusesEmptyAndSentCommentReloads() throws Exception {
		// Article 102 has no comments, so the loading area stays visible and shows the no-data
		// text.
		final CommentListActivity a = openComments("102");
		final View loading = a.findViewById(R.id.loading_layout);
		waitFor(() -> texts(loading).contains("暂无数据"));
		assertEquals(View.VISIBLE, loading.getVisibility());

		// With no logged-in user, tapping the comment field opens the login screen and no dialog
		// is shown.
		tap(a.findViewById(R.id.comment_edit));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());

		login("writer");
		tap(a.findViewById(R.id.comment_edit));
		final Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// An empty comment is refused with a toast and the dialog stays open.
		tap(d.findViewById(R.id.submit_send));
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.submit_input)).setText("沙发");
		tap(d.findViewById(R.id.submit_send));
		// A successful send closes the dialog and reloads the list, whose single row then hides
		// the loading area.
		waitFor(() -> !d.isShowing() && rows(a) == 1);
		assertTrue(texts(list(a)).contains("沙发"));
		assertEquals(View.GONE, loading.getVisibility());
	}

	@Test
	public void loadingAreaShowsErrorThenLoadingOnTapThenNoData() throws Exception {
		final ViewGroup[] view = new ViewGroup[2];
		// The server is stopped before the screen is built, so its first load fails.
		NewsServer.stop();
		try {
			CommentListActivity a = Robolectric.buildActivity(CommentListActivity.class,
					new Intent().putExtra("tid", "103")).setup().get();
			view[0] = (ViewGroup) a.findViewById(R.id.loading_layout);
			view[1] = (ViewGroup) view[0].getChildAt(0);
			// Child 2 of the loading area's inner group carries the message, child 0 shows while
			// loading, and child 1 shows with the error.
			waitFor(() -> view[1].getChildAt(2).getVisibility() == View.VISIBLE);
		} finally {
			NewsServer.start(NewsServer.PORT);
		}
		assertEquals("[加载出错了，点击重新加载]", texts(view[0]).toString());
		assertEquals(View.GONE, view[1].getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, view[1].getChildAt(1).getVisibility());
		// A tap on the error area retries: the loading child shows and the message hides until the
		// answer comes.
		tap(view[0]);
		assertEquals(View.VISIBLE, view[1].getChildAt(0).getVisibility());
		assertEquals(View.GONE, view[1].getChildAt(2).getVisibility());
		waitFor(() -> view[1].getChildAt(2).getVisibility() == View.VISIBLE);
		// Article 103 has no comments, so the retry ends in the no-data message with the area
		// still visible.
		assertEquals("[暂无数据]", texts(view[0]).toString());
		assertEquals(View.VISIBLE, view[0].getVisibility());
	}

	@Test
	public void commentActivitySendsCommentReplyAndMessage() throws Exception {
		login("poster");
		// ctype 0 with a tid sends a plain comment, and the screen finishes with RESULT_OK.
		Activity a = send(new Intent().putExtra("ctype", 0).putExtra("tid", "104"), "第一条");
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("第一条", comments("104").get(0).detail);

		// a tap on the comment in the article's comment list opens the reply that quotes it
		final CommentListActivity screen = openComments("104");
		waitFor(() -> rows(screen) == 1);
		ListView l = list(screen);
		// The first comment sits after the header views, so its adapter position equals the header
		// count; a freshly built view is passed for the click.
		int row = l.getHeaderViewsCount();
		assertTrue(l.performItemClick(l.getAdapter().getView(row, null, l), row, row));
		Intent i = shadowOf(screen).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), i.getComponent().getClassName());
		// The reply intent is reused, and an empty text is refused without finishing.
		a = send(i, "");
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The reply screen shows the quoted comment, and the server stores the reply as type 2
		// with the quote attached.
		a = send(i, "回复你");
		assertEquals(View.VISIBLE, a.findViewById(R.id.qoute_layout).getVisibility());
		assertTrue(texts(a.findViewById(R.id.qoute_layout)).contains("第一条"));
		assertTrue(a.isFinishing());
		CommentItemMode reply = comments("104").get(0);
		assertEquals("回复你", reply.detail);
		assertEquals("第一条", reply.quot.detail);
		assertEquals(2, reply.type);

		// ctype 2 without a tid sends a message with no quote; article 104 still has only its
		// comment and the reply.
		a = send(new Intent().putExtra("ctype", 2), "留言");
		assertEquals(View.GONE, a.findViewById(R.id.qoute_layout).getVisibility());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals(2, comments("104").size());

		// with the server gone the sent comment's dialog closes, and the screen stays
		a = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.comment_input)).setText("再来");
		// The screen is built before the stop, so only the send fails.
		NewsServer.stop();
		try {
			tap(a.findViewById(R.id.comment_send));
			// The progress dialog shows right after the tap and closes once the request fails,
			// leaving the screen open.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			NewsServer.start(NewsServer.PORT);
		}
		assertFalse(a.isFinishing());
	}
}
