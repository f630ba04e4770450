package com.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.database.ArticleDetailMsgResolve;
import com.database.ArticleSummaryResolve;
import com.database.HomeSlideResolve;
import com.database.LoginRegistResolve;
import com.database.ResolveBaseData;
import com.jalretix.ArticleSummaryItem;
import com.jalretix.HomeSlideMode;
import com.lanvoria.app.AppTest;

import net.tsz.afinal.http.AjaxCallBack;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Answer mapping, refusals, bad answers, and no network. */
public class NetworkRulesTest extends AppTest {

	static String ok(String data) {
		return "{\"errCode\":200,\"errMsg\":\"\",\"data\":" + data + "}";
	}

	@Test
	public void answersMapByAliasesIntoNestedObjectsAndLists() {
		ArticleSummaryResolve page = new ArticleSummaryResolve(ok("{\"collectlist\":[{\"weibo_id\":\"w7\",\"id\":\"7\","
				+ "\"created\":\"2024-01-02\",\"repay\":3,\"title\":\"t\"}],\"curPage\":2,\"pages\":3,\"total\":21,\"num\":10}"));
		assertTrue(page.mStatus);
		assertEquals(2, page.lm.page);
		assertEquals(3, page.lm.page_count);
		assertEquals(21, page.lm.total);
		assertEquals(10, page.lm.limit);
		ArticleSummaryItem item = page.mList.get(0);
		assertEquals("w7", item.tid);
		assertEquals("2024-01-02", item.date);
		assertEquals(3, item.repay);
		HomeSlideMode slide = new HomeSlideResolve(ok("[{\"tid\":\"1\",\"link_url\":\"http://h/s/1\",\"image\":"
				+ "{\"720_432\":\"b.png\",\"500_300\":\"m.png\",\"320_200\":\"s.png\"}}]")).mlist.get(0);
		assertEquals("http://h/s/1", slide.href);
		assertEquals("b.png", slide.img.big);
		assertEquals("m.png", slide.img.mid);
		assertEquals("s.png", slide.img.small);
		ArticleDetailMsgResolve detail = new ArticleDetailMsgResolve(ok("{\"tid\":\"5\",\"replay\":4,"
				+ "\"image\":[{\"path\":\"p.png\",\"thumb\":\"t.png\"},{\"path\":\"q.png\"}]}"));
		assertEquals(4, detail.detail.reply);
		assertEquals(2, detail.detail.image.size());
		assertEquals("t.png", detail.detail.image.get(0).thumb);
		assertEquals("q.png", detail.detail.image.get(1).path);
	}

	@Test
	public void refusalsAndBadAnswers() throws Exception {
		final String[] answer = new String[1];
		assertEquals(0, HttpUtil.netRegister("ab", "123456", "ab@example.com", new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				answer[0] = t;
			}
		}));
		waitFor(() -> answer[0] != null);
		LoginRegistResolve refused = new LoginRegistResolve(answer[0]);
		assertFalse(refused.mStatus);
		assertEquals(112, refused.errCode);
		assertEquals("用户名长度为3到20位", refused.errMsg);
		assertNull(refused.user);
		assertEquals("server text", new ResolveBaseData("{\"errCode\":999,\"errMsg\":\"server text\"}").errMsg);
		for (String bad : new String[] { "<html>", "", null, ok("[]"), "{\"errCode\":200}" }) {
			assertFalse(bad, new ArticleSummaryResolve(bad).mStatus);
		}
	}

	@Test
	public void withoutANetworkNothingIsSent() {
		final boolean[] called = new boolean[1];
		AjaxCallBack<String> call = new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				called[0] = true;
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				called[0] = true;
			}
		};
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(1, HttpUtil.netArticleList("", 1, call));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(1, HttpUtil.netLogin("name", "pwd", call));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(called[0]);
	}
}
