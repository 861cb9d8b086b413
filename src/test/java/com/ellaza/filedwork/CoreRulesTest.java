package com.ellaza.filedwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.ellaza.filedwork.model.dao.MGisSharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What a screen does with the server's message codes (BaseActivity.checkMessageState), the
 * progress dialog's cancel, and what a logout keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MBApplication.class)
public class CoreRulesTest {

	/** A bare screen; it records when the user cancels its progress dialog. */
	public static class Screen extends BaseActivity {
		boolean requestCancelled;

		@Override
		protected void dialogDismissHandler() {
			requestCancelled = true;
		}
	}

	private Screen screen;
	private MGisSharedPreference share;

	@Before
	public void setUp() {
		screen = Robolectric.buildActivity(Screen.class).setup().get();
		share = MGisSharedPreference.getInstance(screen);
		share.putString("session_id", "S1");
		share.putString("token", "T1");
		share.putString("monitorId", "m-1");
		share.putString("login_name", "13812345678");
		share.putBoolean("login_remind", true);
		((MBApplication) screen.getApplication()).setLogin(true);
	}

	@Test
	public void successAndNoCodeGoOn() {
		assertFalse(screen.checkMessageState("0"));
		assertFalse(screen.checkMessageState(""));
		assertFalse(screen.checkMessageState(null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void errorCodeShowsItsTextAndStops() {
		assertTrue(screen.checkMessageState("106"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("用户名或密码错误,请重新输入", shadowOf(dialog).getMessage().toString());
		assertFalse(screen.isFinishing());
		assertEquals("S1", share.getString("session_id"));
	}

	@Test
	public void unknownCodeAndPlainTextAreShown() {
		assertTrue(screen.checkMessageState("999"));
		assertEquals("未知状态", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(screen.checkMessageState("余额不足"));
		assertEquals("余额不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void lostSessionLogsOutToLogin() {
		assertTrue(screen.checkMessageState("-1"));
		assertLoggedOutToLogin();
		assertEquals("登录已失效,请重新登录!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expiredSessionLogsOutToLogin() {
		assertTrue(screen.checkMessageState("4"));
		assertLoggedOutToLogin();
		assertEquals("会话过期,请重新登录!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registeredGoesToLoginKeepingTheSession() {
		assertTrue(screen.checkMessageState("123"));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MBLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertEquals("S1", share.getString("session_id"));
		assertEquals("注册成功,请登录!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingTheProgressStopsTheRequest() {
		screen.showProgress();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		progress.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.requestCancelled);

		screen.requestCancelled = false;
		screen.showProgress();
		screen.dismissProgress();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(screen.requestCancelled);
	}

	@Test
	public void preferencesReadNullForUnsetKeys() {
		assertNull(share.getString("never_set"));
		assertFalse(share.getBoolean("never_set"));
		assertEquals(0, share.getInt("never_set"));
		share.putString("monitorId", null);
		assertNull(share.getString("monitorId"));
	}

	private void assertLoggedOutToLogin() {
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MBLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(screen.isFinishing());
		assertFalse(((MBApplication) screen.getApplication()).isLogin());
		assertNull(share.getString("session_id"));
		assertNull(share.getString("token"));
		assertNull(share.getString("monitorId"));
		// the remembered login stays for the login screen
		assertEquals("13812345678", share.getString("login_name"));
		assertTrue(share.getBoolean("login_remind"));
	}
}
