/*
 * Follows the left menu's header: logged out with the default name and avatar, logged in after
 * LoginActivity's result with the user's name and a loaded avatar, then opening My page. Logging
 * out goes through a dialog: cancel keeps the login state and confirm clears it and restores the
 * logged-out header.
 */
package com.lanvoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.AppContent;
import com.lanvoria.app.activity.LoginActivity;
import com.lanvoria.app.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The left menu's header logged out and in, and logout after asking. */
public class MenuTest extends AppTest {

	@Test
	public void headerOpensLoginThenShowsUserAndLogsOutAfterAsking() throws Exception {
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView name = (TextView) a.findViewById(R.id.user_name);
		final ImageView avatar = (ImageView) a.findViewById(R.id.user_avatar);
		View logout = a.findViewById(R.id.logout_layout);
		assertEquals("爱搞机", name.getText().toString());
		assertEquals(R.drawable.user, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, logout.getVisibility());

		tap(a.findViewById(R.id.login_layout));
		Intent toLogin = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// Logs the user in through AppTest first; receiveResult then delivers the RESULT_OK that
		// LoginActivity would send, so the header refreshes from that state.
		login("menuuser");
		shadowOf(a).receiveResult(toLogin, Activity.RESULT_OK, null);
		assertEquals("menuuser", name.getText().toString());
		assertEquals(View.VISIBLE, logout.getVisibility());
		// -1 means the avatar is no longer the user resource but a drawable loaded over the
		// network.
		waitFor(() -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);

		// While logged in, the same header opens My page instead of LoginActivity.
		tap(a.findViewById(R.id.login_layout));
		waitFor(() -> a.findViewById(R.id.my_fav_btn) != null && a.findViewById(R.id.my_fav_btn).isShown());

		tap(logout);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog's dismissal runs on the main looper, hence the idle before checking
		// isShowing.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertTrue(AppContent.getInstance(a).getLoginState());
		tap(logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AppContent.getInstance(a).getLoginState());
		assertEquals("爱搞机", name.getText().toString());
		assertEquals(View.INVISIBLE, logout.getVisibility());
	}
}
