/*
 * Opens SettingActivity the way the home screen's right button does and checks cache clearing, the
 * feedback link, logout, the version check and the update download. openSettings asserts the
 * Intent the button sends and builds the activity from it; write makes a file of zero bytes of a
 * given size, and ReleaseTest uses it too. NewsServer.versionCode is set before each check, so the
 * same click gives the up-to-date toast first and then the update dialog. The last test follows
 * the update from MainActivity's dialog through UpdateService to the install Intent and compares
 * the downloaded bytes with the served APK.
 */
package com.lanvoria.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cache.FileCache;
import com.common.AppContent;
import com.common.AppDirHelper;
import com.lanvoria.app.activity.MainActivity;
import com.lanvoria.app.activity.ReleaseActivity;
import com.lanvoria.app.activity.SettingActivity;
import com.lanvoria.stubserver.NewsServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, and the update. */
public class SettingTest extends AppTest {

	/** SettingActivity as the home list's right button opens it. */
	static SettingActivity openSettings() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main.findViewById(R.id.right_btn));
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, i).setup().get();
	}

	static void write(File f, int size) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
	}

	@Test
	public void clearCacheFeedbackAndLogout() throws Exception {
		login("setter");
		final SettingActivity s = openSettings();
		// A file in the lanvoria FileCache directory and one in the image loader's disc cache give
		// the clearing step something to remove.
		final File cache = new File(new FileCache(s, "lanvoria").getCachePath());
		write(new File(cache, "summary_8"), 10);
		final File image = ImageLoader.getInstance().getDiscCache().get("http://x/a.png");
		write(image, 10);
		s.findViewById(R.id.item_cache).performClick();
		// The toast is checked only after confirm(), after which the clearing toast must be the
		// latest one.
		MyPageTest.confirm();
		assertEquals(s.getString(R.string.clear_cache_ok), ShadowToast.getTextOfLatestToast());
		// The cache directory must remain, emptied: File.list gives null for a missing directory,
		// and length would then throw.
		waitFor(() -> cache.list().length == 0 && !image.exists());

		s.findViewById(R.id.item_feedback).performClick();
		assertEquals(ReleaseActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

		View logout = s.findViewById(R.id.logout);
		// Visible only because the test logged in first; after the click it must be gone and the
		// login state false.
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		assertFalse(AppContent.getInstance(s).getLoginState());
		assertEquals(View.GONE, logout.getVisibility());
		assertEquals(s.getString(R.string.login_out_succeed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkVersionUpToDateThenNewer() throws Exception {
		final SettingActivity s = openSettings();
		// The test relies on 1 not being newer than the app's version, so only the toast appears
		// and no dialog, and on 2 being newer.
		NewsServer.versionCode = 1;
		s.findViewById(R.id.item_check).performClick();
		waitFor(() -> s.getString(R.string.check_new_version).equals(ShadowToast.getTextOfLatestToast()));
		// No dialog may appear while the app is up to date.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);

		NewsServer.versionCode = 2;
		s.findViewById(R.id.item_check).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(s.getString(R.string.update_version_lable),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void updateFromVersionDialogDownloadsAndInstalls() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// checkVersion is called directly, and the confirmed dialog is expected to start the
		// update service.
		main.checkVersion();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		MyPageTest.confirm();
		Intent start = shadowOf(main).getNextStartedService();
		assertTrue(start.getStringExtra("updateurl").endsWith("/download/app.apk"));

		// Built from the exact Intent the dialog started, with flags 0 and start id 1, and then
		// left to stop itself.
		final UpdateService service = Robolectric.buildService(UpdateService.class, start).create()
				.startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The APK MIME type together with ACTION_VIEW is the standard Android install request.
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		// The download is saved straight into the app directory.
		assertEquals(AppDirHelper.getInstance(main).getAppDir(), file.getParentFile());
		// The saved file must match the served app.apk byte for byte.
		assertArrayEquals(NewsServer.class.getResourceAsStream("/newsserver/app.apk").readAllBytes(),
				Files.readAllBytes(file.toPath()));
	}
}
