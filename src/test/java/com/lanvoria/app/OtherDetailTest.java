/*
 * Opens ArticleDetailActivity and ArticleDetailActivity1 on articles served by NewsServer and runs
 * the same sequence of actions on both through articleActions. That sequence needs a logged-out
 * start with all counts at zero, which logout in @After restores by clearing the app data after
 * every test. The last test builds an ArticleDetailAdapter directly on one HTML text block to
 * check the spacing and the link in the rendered text.
 */
package com.lanvoria.app;

import static com.lanvoria.app.DetailTest.open;
import static com.lanvoria.app.DetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.cloudsdk.social.share.SocialShare;
import com.jalretix.ArticleDetailContentMode;
import com.jalretix.ArticleMode;
import com.lanvoria.app.activity.ArticleDetailActivity;
import com.lanvoria.app.activity.ArticleDetailActivity1;
import com.lanvoria.app.activity.CommentListActivity;
import com.lanvoria.app.activity.LoginActivity;
import com.lanvoria.app.adapter.ArticleDetailAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reading, like, favourite, share and comments on ArticleDetailActivity (list) and ArticleDetailActivity1 (web). */
public class OtherDetailTest extends AppTest {

	@After
	public void logout() {
		MyApplication.clearData();
	}

	/** Like twice, favourite logged out then in, share, comments: the same on both screens. */
	static void articleActions(final Activity a, String tid, String title) throws Exception {
		// All three counts start at zero, so the later checks for "1" prove that a single tap
		// counted once.
		assertEquals("0 0 0", text(a, R.id.tv_zan) + " " + text(a, R.id.tv_comment) + " " + text(a, R.id.tv_like));
		tap(a, R.id.ll_zan_btn);
		waitFor(() -> "1".equals(text(a, R.id.tv_zan)));
		// The second like tap must be refused with a toast, which relies on the first tap having
		// been recorded.
		tap(a, R.id.ll_zan_btn);
		assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());

		tap(a, R.id.ll_like_btn);
		// Logged out, the favourite tap starts LoginActivity instead; DetailTest.login comes next
		// so that the repeated tap below counts.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		DetailTest.login();
		tap(a, R.id.ll_like_btn);
		waitFor(() -> "1".equals(text(a, R.id.tv_like)));

		// Reset so that the wait below sees this share and not content left over from the earlier
		// screen's run.
		SocialShare.lastContent = null;
		tap(a, R.id.ll_share_btn);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The share popup's targets are found by tag, and this clicks the one tagged sinaweibo.
		pop.getContentView().findViewWithTag("sinaweibo").performClick();
		waitFor(() -> SocialShare.lastContent != null);
		assertEquals(title, SocialShare.lastContent.title);

		tap(a, R.id.ll_comment_btn);
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		// The comment list receives the article's own tid.
		assertEquals(tid, comments.getStringExtra("tid"));
	}

	@Test
	public void listLayoutShowsArticleRowsAndArticleActionsWork() throws Exception {
		ArticleDetailActivity a = open(ArticleDetailActivity.class, "106");
		ListView list = (ListView) a.findViewById(R.id.detail_list);
		// head, then the body split at its picture, then the article's extra picture
		assertEquals(5, list.getCount());
		String shown = texts(list).toString();
		// startsWith pins only the head row and the beginning of the body text, not the later
		// rows.
		assertTrue(shown, shown.startsWith("[一加价格正式公布, 2024-05-27, 王安, , , 一加价格正式公布\n"));
		articleActions(a, "106", "一加价格正式公布");
	}

	@Test
	public void webLayoutShowsArticlePageWithCountsAndArticleActionsWork() throws Exception {
		ArticleDetailActivity1 a = open(ArticleDetailActivity1.class, "107");
		String page = shadowOf((WebView) a.findViewById(R.id.detail_wv)).getLastLoadedUrl();
		// The WebView loads the server's page for the tid rather than local HTML; endsWith avoids
		// pinning the host.
		assertTrue(page, page.endsWith(":18080/page/107"));
		articleActions(a, "107", "三星官方宣布降价");
	}

	/** A text block keeps its spaces, and a tag with attributes in it, such as a link, still parses. */
	@Test
	public void textBlockKeepsSpacesAndLinks() {
		ArticleDetailContentMode block = new ArticleDetailContentMode();
		block.message = "<p>see  <a href=\"http://127.0.0.1:18080/\">the site</a></p>";
		View row = new ArticleDetailAdapter(RuntimeEnvironment.getApplication(),
				new ArrayList<ArticleMode>(Arrays.asList(block)), null).getView(0, null, null);
		Spanned shown = (Spanned) ((TextView) row.findViewById(R.id.item_txt)).getText();
		assertEquals("see\u00a0\u00a0the\u00a0site", shown.toString().trim());
		// The first URLSpan keeps the href of the anchor, so the attribute inside the tag survived
		// parsing.
		assertEquals("http://127.0.0.1:18080/", shown.getSpans(0, shown.length(), URLSpan.class)[0].getURL());
	}
}
