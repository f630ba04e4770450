/*
 * Tests the article detail screen against the NewsServer: opening it from the home list or slider,
 * with a cached copy shown before the server's copy, the web image viewer, liking, favouriting and
 * sharing. open builds a detail screen and waits for its like count as the sign that the article
 * is shown. login registers a new numbered user per call, and the After method clears the stored
 * data so every test starts logged out. row and shownPage find the on-screen views of a list
 * position and of a pager's current page.
 */
package com.lanvoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cache.FileCache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalretix.ArticleSummaryItem;
import com.lanvoria.app.activity.ArticleDetailActivity2;
import com.lanvoria.app.activity.LoginActivity;
import com.lanvoria.app.activity.MainActivity;
import com.lanvoria.app.activity.ShowWebImageActivity;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.sql.DBHelper;



import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ArticleDetailActivity2: read an article, open its image, like, favourite, share. */
public class DetailTest extends AppTest {
	/**
	 * Shared by all tests in the class, so each login gets a fresh name such as reader1, reader2;
	 * reusing a name would hit the server's already-registered check.
	 */
	private static int users;

	@After
	public void logout() {
		// Clears the token and user data so the next test starts logged out, which the favourite
		// test depends on.
		MyApplication.clearData();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A detail screen as the app starts it, once the server's article is shown. */
	static <T extends Activity> T open(Class<T> c, String tid) throws Exception {
		final T a = Robolectric.buildActivity(c, new Intent().putExtra("tid", tid)).setup().get();
		waitFor(() -> text(a, R.id.tv_zan).length() > 0);
		return a;
	}

	/** Registers a new user on the server and keeps it as the logged-in user. */
	static void login() throws Exception {
		login("reader" + ++users);
	}

	static View row(ListView list, int position) {
		// List children exist only for visible rows, so the position is made relative to the first
		// visible one; a row scrolled off gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The page that a pager shows. */
	static View shownPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page whose left edge matches the pager's scroll offset is the one in view;
			// before layout no page matches and null is returned.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void tapSlideOrRowShowsCachedThenServerArticleAndMarksRowRead() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		final ListView list = ((PullToRefreshListView) main.get().findViewById(R.id.lv_list)).getRefreshableView();
		// the slide header is added once the hot list has come; rows shown before it may keep the top
		waitFor(() -> list.getHeaderViewsCount() > 1 && list.getChildCount() > 2);
		// Scrolls back to the top so the slider header is laid out and its pager can be found.
		list.setSelection(0);
		waitFor(() -> main.get().findViewById(R.id.home_pager) != null
				&& shownPage((ViewPager) main.get().findViewById(R.id.home_pager)) != null);
		ViewPager slides = (ViewPager) main.get().findViewById(R.id.home_pager);
		final int first = list.getHeaderViewsCount();
		// The tids of the server's slides in order, indexed by the current slide.
		String slideTid = new String[] { "101", "102", "122", "103", "104" }[slides.getCurrentItem()];
		shownPage(slides).performClick();
		assertEquals(slideTid, shadowOf(main.get()).getNextStartedActivity().getStringExtra("tid"));

		ArticleSummaryItem item = (ArticleSummaryItem) list.getItemAtPosition(first);
		// The unread title colour is noted so the change to the read colour can be detected after
		// returning.
		int unread = ((TextView) row(list, first).findViewById(R.id.item_title)).getCurrentTextColor();
		// A cached copy with counts 1500, 1000 and 999 is saved before the tap, so the detail
		// screen can show it before the server answers.
		new FileCache(main.get(), "lanvoria").saveArticleDetail(item.tid, "{\"errCode\":200,\"data\":{\"tid\":\""
				+ item.tid + "\",\"title\":\"cached\",\"like\":1500,\"replay\":1000,\"collect_num\":999,\"detail\":\"\"}}");

		tap(row(list, first));
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ArticleDetailActivity2.class.getName(), next.getComponent().getClassName());
		assertEquals(item.tid, next.getStringExtra("tid"));
		// Pausing the home screen means the later resume is what re-colours the row as read.
		main.pause();
		// Only create is run, so the cached copy can be checked before the server's article
		// replaces it.
		final ArticleDetailActivity2 detail = Robolectric.buildActivity(ArticleDetailActivity2.class, next).create().get();
		// Counts above 999 are shown as 999+, while 999 itself is shown as is: 1500 and 1000
		// become 999+.
		assertEquals("cached 999+ 999+ 999", text(detail, R.id.head_title) + " " + text(detail, R.id.tv_zan) + " "
				+ text(detail, R.id.tv_comment) + " " + text(detail, R.id.tv_like));
		// The loading area hides once the server's article has arrived; its date is cut to its
		// first 10 characters and its counts are 0.
		waitFor(() -> detail.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		assertEquals(item.title + " " + item.date.substring(0, 10) + " " + item.uname + " 0 0 0",
				text(detail, R.id.head_title) + " " + text(detail, R.id.head_time) + " " + text(detail, R.id.head_source)
						+ " " + text(detail, R.id.tv_zan) + " " + text(detail, R.id.tv_comment) + " "
						+ text(detail, R.id.tv_like));
		String body = shadowOf((WebView) detail.findViewById(R.id.my_web)).getLastLoadDataWithBaseURL().data;
		// The page body holds the title as a paragraph followed by an image.
		assertTrue(body, body.contains("<p>" + item.title + "</p><img src=\"http://"));

		// Resuming the home screen must turn the opened row to the read colour.
		main.resume();
		waitFor(() -> ((TextView) row(list, first).findViewById(R.id.item_title)).getCurrentTextColor() != unread);
		assertEquals(main.get().getResources().getColor(R.color.news_item_has_read_textcolor),
				((TextView) row(list, first).findViewById(R.id.item_title)).getCurrentTextColor());
	}

	@Test
	public void tappedWebImageOpensViewerOnIt() throws Exception {
		ArticleDetailActivity2 detail = open(ArticleDetailActivity2.class, "101");
		WebView web = (WebView) detail.findViewById(R.id.my_web);
		// Loading a resource makes the screen inject a script that hands the image list and the
		// tapped index to the imagelistener interface.
		shadowOf(web).getWebViewClient().onLoadResource(web, "http://localhost:18080/img/b1.png");
		String script = shadowOf(web).getLastLoadedUrl();
		assertTrue(script, script.startsWith("javascript:") && script.contains("window.imagelistener.openImage(list,index)"));

		((ArticleDetailActivity2.JavascriptInterface) shadowOf(web).getJavascriptInterface("imagelistener"))
				.openImage("[\"http://localhost:18080/img/b1.png\",\"http://localhost:18080/img/b2.png\"]", 1);
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShowWebImageActivity.class.getName(), next.getComponent().getClassName());
		ShowWebImageActivity viewer = Robolectric.buildActivity(ShowWebImageActivity.class, next).setup().get();
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.show_img_page)).getCurrentItem());
		assertEquals("2/2", text(viewer, R.id.img_page));
	}

	@Test
	public void likeIsCountedOnceAndRecorded() throws Exception {
		final ArticleDetailActivity2 detail = open(ArticleDetailActivity2.class, "102");
		// The first like raises the count to 1 and records the tid locally.
		tap(detail, R.id.ll_zan_btn);
		waitFor(() -> "1".equals(text(detail, R.id.tv_zan)));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertTrue(DBHelper.checkTid("102"));

		// The second tap is refused from the local record, and a fresh screen shows the server's
		// count still at 1.
		tap(detail, R.id.ll_zan_btn);
		assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
		final ArticleDetailActivity2 again = open(ArticleDetailActivity2.class, "102");
		waitFor(() -> again.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		assertEquals("1", text(again, R.id.tv_zan));
	}

	@Test
	public void favouriteOpensLoginWhenLoggedOutElseServerAddsIt() throws Exception {
		final ArticleDetailActivity2 detail = open(ArticleDetailActivity2.class, "103");
		// Logged out, the favourite button only opens the login screen.
		tap(detail, R.id.ll_like_btn);
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		login();
		tap(detail, R.id.ll_like_btn);
		waitFor(() -> "1".equals(text(detail, R.id.tv_like)));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// A repeat favourite is refused by the server and the count stays at 1.
		tap(detail, R.id.ll_like_btn);
		waitFor(() -> "重复收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(detail, R.id.tv_like));
	}

	@Test
	public void shareListsTargetsAndHandsArticleToShareService() throws Exception {
		ArticleDetailActivity2 detail = open(ArticleDetailActivity2.class, "104");
		// SocialShare keeps the last shared content in static fields, so it is reset to let the
		// wait below see only this share.
		SocialShare.lastContent = null;
		tap(detail, R.id.ll_share_btn);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertEquals("[新浪微博, 腾讯微博, 微信, 朋友圈, 收藏]", texts(pop.getContentView()).toString());
		// Of the popup's children, the one at index 1 stays hidden.
		assertEquals(View.GONE, ((ViewGroup) pop.getContentView()).getChildAt(1).getVisibility());

		// Sharing to wechat closes the popup and passes the article's title, summary, share link
		// and an image to SocialShare.
		pop.getContentView().findViewWithTag("wechat").performClick();
		assertFalse(pop.isShowing());
		waitFor(() -> SocialShare.lastContent != null);
		assertEquals("wechat", SocialShare.lastMediaType);
		assertEquals("OPPO真机谍照曝光 快讯：OPPO真机谍照曝光，详情见正文。",
				SocialShare.lastContent.title + " " + SocialShare.lastContent.content);
		assertTrue(SocialShare.lastContent.linkUrl.endsWith(":18080/share/104"));
		assertNotNull(SocialShare.lastContent.image);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
