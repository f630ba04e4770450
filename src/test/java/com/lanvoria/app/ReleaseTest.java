/*
 * Drives ReleaseActivity, opened from SettingActivity's feedback item, through the empty-text
 * check, picking a picture, inserting and deleting an uploaded picture, and sending, then reads
 * what NewsServer kept by reflection. Media answers every query with a single row holding a PNG
 * that picture wrote. It is registered under the media authority only after a first pick has come
 * back with no provider, so both cases run in that order. pictureMenu opens the dialog of the
 * first thumbnail and clicks one item. The second test calls addImage directly to reach the
 * duplicate, size and count limits.
 */
package com.lanvoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.common.AppDirHelper;
import com.lanvoria.app.activity.ReleaseActivity;
import com.lanvoria.app.activity.SettingActivity;
import com.lanvoria.stubserver.NewsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Feedback with images, opened from the settings. */
public class ReleaseTest extends AppTest {

	/** Stand-in of the system's media provider: every picture row holds the file at path. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so that the instance registered with the resolver and the test share one value;
		 * it must be set before the picked result arrives.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Whatever the uri, every query gives exactly one row. MatrixCursor.addRow throws if the
		 * array length differs from the column count, so this works only for a query asking one
		 * column.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	static ReleaseActivity openFeedback() throws Exception {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.item_feedback).performClick();
		return Robolectric.buildActivity(ReleaseActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
	}

	static File picture(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// A 20 by 20 ARGB bitmap saved as PNG; PNG is lossless, so the quality of 100 has no
		// effect.
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Taps item n (0 insert, 1 delete) of the dialog that a tap on an uploaded picture opens. */
	static void pictureMenu(ReleaseActivity a, int n) {
		((ViewGroup) a.findViewById(R.id.img_list)).getChildAt(0).performClick();
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, n, n);
	}

	/** What the stand-in server has kept under that name. */
	static Object server(String name) throws Exception {
		// getDeclaredField finds only fields declared on NewsServer itself; get(null) reads a
		// static field and throws NullPointerException for an instance field.
		Field f = NewsServer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void feedbackWithGalleryPictureInsertDeleteAndSend() throws Exception {
		login("feedback");
		final ReleaseActivity a = openFeedback();
		final EditText content = (EditText) a.findViewById(R.id.release_content);
		tap(a.findViewById(R.id.release));
		// Sending with no text gives the isnull toast and leaves the activity open.
		assertEquals(a.getString(R.string.release_text_isnull_label), ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.add_img).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.select_pic).performClick();
		// Choosing the gallery item dismisses the popup before the pick Intent starts.
		assertFalse(pop.isShowing());
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// a picker's answer that no provider has rows for adds nothing
		a.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("x.png"))));
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.img_list)).getChildCount());
		Media.path = picture(new File(AppDirHelper.getInstance(a).getAppDir(), "photo.png")).getPath();
		ShadowContentResolver.registerProviderInternal("media", new Media());
		// receiveResult matches the recorded gallery Intent, so the result arrives with that
		// Intent's own request code.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// Waits until the first thumbnail is selected before its menu is used.
		waitFor(() -> ((ViewGroup) a.findViewById(R.id.img_list)).getChildAt(0).isSelected());

		pictureMenu(a, 0);
		String marker = content.getText().toString();
		// The inserted text has the form [image]digits[/image]; for "[image]42[/image]",
		// replaceAll("\\D", "") gives "42", the key looked up in the server's images map.
		assertTrue(marker, marker.matches("\\[image\\]\\d+\\[/image\\]"));
		final Map<String, Object> images = (Map<String, Object>) server("images");
		assertTrue(images.containsKey(marker.replaceAll("\\D", "")));
		// Delete removes the inserted text and the thumbnail at once, while the server's copy goes
		// later, so images.isEmpty() is waited on rather than asserted.
		pictureMenu(a, 1);
		assertEquals("", content.getText().toString());
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.img_list)).getChildCount());
		waitFor(() -> images.isEmpty());

		content.setText("great app");
		tap(a.findViewById(R.id.release));
		waitFor(() -> a.isFinishing());
		assertEquals(a.getString(R.string.feedback_ok), ShadowToast.getTextOfLatestToast());
		// Only the first kept message is read; its content starts with the feedback head, contains
		// Build.MODEL and ends with the typed text.
		String sent = (String) ((List<Map<String, Object>>) server("messages")).get(0).get("content");
		assertTrue(sent, sent.startsWith(a.getString(R.string.feedback_head_label)) && sent.contains(Build.MODEL)
				&& sent.endsWith("great app"));
	}

	@Test
	public void fivePicturesAtMostTwoMegabytesNoRepeats() throws Exception {
		login("pictures");
		final ReleaseActivity a = openFeedback();
		File dir = AppDirHelper.getInstance(a).getAppDir();
		a.addImage(picture(new File(dir, "p0.png")).getPath());
		// The same path again is refused with the repeat toast, so p0 is kept once.
		a.addImage(new File(dir, "p0.png").getPath());
		assertEquals(a.getString(R.string.upload_repeat_label), ShadowToast.getTextOfLatestToast());
		// 2 * 1024 * 1024 + 1 is 2,097,153 bytes, one byte over the two-megabyte limit named in
		// the test, and it is refused with the too-big toast.
		SettingTest.write(new File(dir, "big.png"), 2 * 1024 * 1024 + 1);
		a.addImage(new File(dir, "big.png").getPath());
		assertEquals(a.getString(R.string.img_too_big), ShadowToast.getTextOfLatestToast());
		// With p0 already kept, p1 to p4 bring the count to five and p5 is the sixth, so the
		// max-number toast follows and five thumbnails remain.
		for (int i = 1; i <= 5; i++) {
			a.addImage(picture(new File(dir, "p" + i + ".png")).getPath());
		}
		assertEquals(a.getString(R.string.upload_max_num_label), ShadowToast.getTextOfLatestToast());
		final ViewGroup list = (ViewGroup) a.findViewById(R.id.img_list);
		waitFor(() -> list.getChildCount() == 5 && list.getChildAt(4).isSelected() && list.getChildAt(0).isSelected());
		for (int i = 0; i < 5; i++) {
			ImageView img = (ImageView) list.getChildAt(i).findViewById(R.id.release_img);
			// Every thumbnail's bitmap must still be usable after the later additions.
			assertFalse(((BitmapDrawable) img.getDrawable()).getBitmap().isRecycled());
		}
	}
}
