/*
 * Opens the image viewers and checks the page counter, saving, the wallpaper, reloading after the
 * viewer is left mid-load, and GestureImageView's pinch zoom, pan and tap-to-close.
 * ShowImageActivity is reached from a picture in the article list, ShowWebImageActivity from the
 * article page's JavaScript interface, and ShowImageActivity2 from a bare picture URL. touch
 * builds raw multi-pointer MotionEvents that are sent through the ViewPager, so gestures take the
 * path a finger's would. All pictures come from the stub server's img/ path.
 */
package com.lanvoria.app;

import static com.lanvoria.app.DetailTest.open;
import static com.lanvoria.app.DetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.common.AppDirHelper;
import com.jalretix.ImageListMode;
import com.lanvoria.app.activity.ArticleDetailActivity;
import com.lanvoria.app.activity.ArticleDetailActivity2;
import com.lanvoria.app.activity.ShowImageActivity;
import com.lanvoria.app.activity.ShowImageActivity2;
import com.lanvoria.app.activity.ShowWebImageActivity;
import com.lanvoria.app.webview.GestureImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The image viewers: counter, save, wallpaper, pinch-zoom and pan. */
public class ImageViewerTest extends AppTest {

	/** Save twice (the second only says where the file is), then set the shown picture as wallpaper. */
	static void saveTwiceAndSetWallpaper(final Activity viewer, int bytes) throws Exception {
		tap(viewer, R.id.save_img);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存到："));
		// substring(7) drops the fixed prefix checked above and leaves only the file path.
		File file = new File(ShadowToast.getTextOfLatestToast().substring(7));
		assertEquals(AppDirHelper.getInstance(viewer).getAppDir(), file.getParentFile());
		// Both callers pass 377, the size in bytes of the picture as saved.
		assertEquals(bytes, file.length());
		int toasts = ShadowToast.shownToastCount();
		tap(viewer, R.id.save_img);
		// The second save must add exactly one toast and name the same file: it neither stays
		// silent nor writes another copy.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("图片已保存到：" + file, ShadowToast.getTextOfLatestToast());

		tap(viewer, R.id.setting_wall);
		waitFor(() -> "壁纸设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// 1 is WallpaperManager.FLAG_SYSTEM; the shadow keeps the bitmap it was given for each
		// flag.
		assertNotNull(shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(1 /* FLAG_SYSTEM */));
	}

	/** ShowWebImageActivity as the article page's image listener opens it, on the first of two pictures. */
	static ShowWebImageActivity webViewer() throws Exception {
		ArticleDetailActivity2 detail = open(ArticleDetailActivity2.class, "109");
		// Built from the server_url resource, so the URLs point at the stub server.
		String img = detail.getString(R.string.server_url) + "img/";
		((ArticleDetailActivity2.JavascriptInterface) shadowOf((WebView) detail.findViewById(R.id.my_web))
				.getJavascriptInterface("imagelistener")).openImage("[\"" + img + "b2.png\",\"" + img + "b1.png\"]", 0);
		// The viewer is built from the intent the detail page started, so it receives exactly the
		// extras the page put in.
		return Robolectric.buildActivity(ShowWebImageActivity.class, shadowOf(detail).getNextStartedActivity()).setup()
				.get();
	}

	@Test
	public void listPictureOpensViewerThatCountsPagesSavesAndSetsWallpaper() throws Exception {
		ArticleDetailActivity detail = open(ArticleDetailActivity.class, "108");
		ListView list = (ListView) detail.findViewById(R.id.detail_list);
		// rows: head, text, body picture b1, text, the article's extra picture b2
		list.setSelection(4);
		// setSelection only asks for position 4; idling the looper runs the layout so that row 4
		// exists to be clicked.
		shadowOf(Looper.getMainLooper()).idle();
		DetailTest.row(list, 4).findViewById(R.id.item_img).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		ArrayList<ImageListMode> images = intent.getParcelableArrayListExtra("imglist");
		assertEquals(2, images.size());
		// The viewer gets the list in page order, body picture b1 first and b2 second, whichever
		// picture was tapped.
		assertTrue(images.get(0).path.endsWith("/b1.png") && images.get(1).path.endsWith("/b2.png"));
		ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
		// The tapped row held b2, the last of the two, so the viewer opens at 2/2.
		assertEquals("2/2", text(viewer, R.id.img_page));
		((ViewPager) viewer.findViewById(R.id.show_img_page)).setCurrentItem(0);
		assertEquals("1/2", text(viewer, R.id.img_page));
		saveTwiceAndSetWallpaper(viewer, 377);
	}

	@Test
	public void webViewerCountsPagesSavesAndSetsWallpaper() throws Exception {
		ShowWebImageActivity viewer = webViewer();
		assertEquals("1/2", text(viewer, R.id.img_page));
		((ViewPager) viewer.findViewById(R.id.show_img_page)).setCurrentItem(1);
		assertEquals("2/2", text(viewer, R.id.img_page));
		saveTwiceAndSetWallpaper(viewer, 377);
	}

	@Test
	public void viewerLeftWhileLoadingShowsThePictureOnReturn() throws Exception {
		Intent i = new Intent().putExtra("imgurl", RuntimeEnvironment.getApplication().getString(R.string.server_url)
				+ "img/b2.png?left");
		// the picture is still on its way when the viewer is left
		ImageLoader.getInstance().pause();
		ActivityController<ShowImageActivity2> c;
		try {
			// The loader stays paused through pause and stop, so the picture is still pending when
			// the viewer stops.
			c = Robolectric.buildActivity(ShowImageActivity2.class, i).setup().pause().stop();
		} finally {
			// Resumed in finally so that a failure never leaves the shared loader paused for other
			// tests.
			ImageLoader.getInstance().resume();
		}
		c.restart().start().resume();
		final View spinner = c.get().findViewById(R.id.loading);
		// The spinner hides only after the picture has arrived following stop, restart and resume.
		waitFor(() -> spinner.getVisibility() == View.GONE);
	}

	static MotionEvent touch(int action, float... xy) {
		// xy holds one x,y pair per pointer; pointer ids run 0..n-1 in that order.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// After the coordinates come metaState, buttonState, xPrecision, yPrecision, deviceId,
		// edgeFlags, source and flags: precision 1, everything else 0.
		return MotionEvent.obtain(now, now, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static float[] matrix(GestureImageView image) {
		float[] v = new float[9];
		image.getImageMatrix().getValues(v);
		return v;
	}

	@Test
	public void pinchZoomsZoomedPicturePansAndTapCloses() throws Exception {
		ShowWebImageActivity viewer = webViewer();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.show_img_page);
		final GestureImageView image = (GestureImageView) DetailTest.shownPage(pager).findViewById(R.id.image);
		// 240 is the width of b2.png, the first page, so the fitted scale is read only after the
		// picture has been decoded.
		waitFor(() -> image.getDrawable().getIntrinsicWidth() == 240);
		// The scale the view chose to fit the picture; later checks compare against it.
		float fit = matrix(image)[Matrix.MSCALE_X];

		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
		// A second finger down, with pointer index 1 held in the action's index bits.
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				100, 200, 140, 200));
		// The fingers move from 40 px apart to 120 px apart, a ratio of 3, which is the 3 * fit
		// checked below.
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 200, 180, 200));
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				60, 200, 180, 200));
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 200));
		assertEquals(3 * fit, matrix(image)[Matrix.MSCALE_X], 0.01);
		assertTrue(image.isZoomed());

		float x = matrix(image)[Matrix.MTRANS_X];
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200));
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 200));
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200));
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 200));
		// A 100 px drag to the left moves the zoomed picture's translation by exactly -100, and
		// the pager stays on page 0, so the picture takes the drag instead of the pager.
		assertEquals(x - 100, matrix(image)[Matrix.MTRANS_X], 0.01);
		assertEquals(0, pager.getCurrentItem());

		// A tap without movement closes the viewer.
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
		pager.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 200));
		assertTrue(viewer.isFinishing());
	}
}
