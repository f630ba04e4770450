package com.common;

import static com.lanvoria.app.MyPageTest.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.cache.FileCache;
import com.http.HttpUtil;
import com.lanvoria.app.AppTest;
import com.library.util.Core;
import com.library.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The file cache reads answers back; img src and date forms of the server. */
public class StateRulesTest extends AppTest {

	@Test
	public void serverAnswersLoadBackFromFileCache() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FileCache cache = new FileCache(app, "lanvoria");
		cache.saveSummary("8", ask(c -> HttpUtil.netArticleList("8", 1, c)));
		cache.saveHomeHotData(ask(c -> HttpUtil.netGetHot(c)));
		cache.saveArticleDetail("101", ask(c -> HttpUtil.netArticleDetail("101", c)));

		FileCache again = new FileCache(app, "lanvoria");
		assertEquals(10, again.loadSummary("8").size());
		assertEquals("小米发布会定档", again.loadSummary("8").get(0).title);
		assertEquals(5, again.loadHotData().size());
		assertEquals("101", again.loadHotData().get(0).tid);
		assertEquals("小米发布会定档", again.loadArticleDetail("101").title);
		assertNull(again.loadSummary("4"));
		assertNull(again.loadArticleDetail("102"));
	}

	@Test
	public void imgSrcAndDatesOnTheServersForms() {
		assertEquals("http://h:1/img/b1.png", Core.resolveImgHtml("<img src=\"http://h:1/img/b1.png\">"));
		assertEquals("http://a/b.png", Core.resolveImgHtml("<img alt=\"x\" src='http://a/b.png' />"));
		assertEquals("http://a/c.png", Core.resolveImgHtml("<IMG SRC=http://a/c.png>"));
		assertEquals("", Core.resolveImgHtml("<img alt=\"none\">"));

		assertEquals("2024-05-28", DateUtil.formatYMDDate("2024-05-28 22:47:00"));
		assertEquals("2024-05-28 22:47:00", DateUtil.formatYMDHMSDate("2024-05-28 22:47:00"));
		SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis() / 1000 * 1000;
		assertEquals("30秒前", DateUtil.formatYMDHMSDate(server.format(new Date(now - 30000))));
		assertEquals("5分钟前", DateUtil.formatYMDHMSDate(server.format(new Date(now - 5 * 60000))));
		assertEquals("3小时前", DateUtil.formatYMDDate(server.format(new Date(now - 3 * 3600000))));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1716907620000L)),
				DateUtil.formatYMDDate("1716907620"));
	}
}
