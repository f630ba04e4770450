package com.lanvoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.database.ArticleSummaryResolve;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.http.HttpUtil;
import com.lanvoria.app.activity.MainActivity;


import net.tsz.afinal.http.AjaxCallBack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 17: My page, reached from the menu header when logged in. */
public class MyPageTest extends AppTest {

	/** The answer of one request of HttpUtil, once it has come. */
	public static String ask(Requester r) throws Exception {
		final String[] answer = new String[1];
		r.send(new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				answer[0] = t;
			}
		});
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

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsWithCountsAndLongPressRemovesFavourite() throws Exception {
		final String token = login("mypage");
		ask(c -> HttpUtil.netSubmitComment(token, "101", "nice phone", c));
		ask(c -> HttpUtil.netAddFav(token, "102", c));
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(activity.findViewById(R.id.login_layout));
		waitFor(() -> activity.findViewById(R.id.my_fav_btn) != null);
		final View page = (View) activity.findViewById(R.id.my_fav_btn).getParent().getParent();
		final ListView list = ((PullToRefreshListView) page.findViewById(R.id.lv_list)).getRefreshableView();
		waitFor(() -> texts(list).contains("nice phone"));
		assertTrue(texts(list).contains("小米发布会定档"));
		assertEquals("1", text(page, R.id.my_comment_num));

		tap(page.findViewById(R.id.my_fav_btn));
		waitFor(() -> texts(list).contains("华为新机入网工信部"));
		assertEquals("1", text(page, R.id.my_fav_num));
		list.getChildAt(list.getHeaderViewsCount()).performLongClick();
		confirm();
		waitFor(() -> "0".equals(text(page, R.id.my_fav_num)));
		assertFalse(texts(list).contains("华为新机入网工信部"));
		assertEquals(0, new ArticleSummaryResolve(ask(c -> HttpUtil.netFavList(token, 1, c))).mList.size());
	}
}
