package com.ellaza.filedwork.settings;

import static com.ellaza.filedwork.support.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.ellaza.filedwork.MBAccountInfoActivity;
import com.ellaza.filedwork.MBLoginActivity;
import com.ellaza.filedwork.MBMainActivity;
import com.ellaza.filedwork.MBSettingActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.support.App;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.FieldServer;
import server.ServerState;

/**
 * Settings, the account: changing the own password and phone through the dialogs, and the demo
 * account that may not see it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	/** Gives lina her seed password and phone back, for the other tests. */
	@After
	public void restoreLina() {
		ServerState.User lina = FieldServer.state().site(ServerState.MAIN).userByLoginId("lina");
		lina.password = "staff123";
		lina.phone = "13800000002";
	}

	@Test
	public void theDialogsCheckTheNewPasswordAndPhoneWhichTheNextLoginNeeds() {
		MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();
		MBSettingActivity settings = SettingsTest.settings(home);
		MBAccountInfoActivity account = SettingsTest.<MBAccountInfoActivity>tap(settings, R.id.layout_info).get();
		assertEquals("13800000002", text(account, R.id.edit_phone));

		Activity password = dialog(account, R.id.btn_modify_password);
		assertRefused(password, "原始密码输入错误!", "staff12", "newpass1", "newpass1");
		assertRefused(password, "请输入6-14位的密码", "staff123", "new1", "new1");
		assertRefused(password, "新密码两次输入不一致!", "staff123", "newpass1", "newpass2");
		fill(password, "staff123", "newpass1", "newpass1");
		App.returnResult(account, password);
		assertEquals("newpass1", text(account, R.id.text_password));

		Activity phone = dialog(account, R.id.btn_modify_phone);
		assertRefused(phone, "新手机号码两次输入不一致!", "13800000012", "13800000013");
		fill(phone, "13800000012", "13800000012");
		App.returnResult(account, phone);
		assertEquals("13800000012", text(account, R.id.edit_phone));

		App.tap(account.findViewById(R.id.btn_submit));
		App.waitFor("the change", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "信息变更,请重新登录!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		// the screen built this dialog on HttpLoader's thread, whose looper runs the button
		done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.waitFor("the login form", () -> MBLoginActivity.class.getName()
				.equals(shadowOf(account).peekNextStartedActivity().getComponent().getClassName()));
		assertNull(App.prefs().getString("session_id"));

		ServerState.User lina = FieldServer.state().site(ServerState.MAIN).userByLoginId("lina");
		assertEquals("13800000012", lina.phone);
		assertNotNull(App.logIn(App.loginForm(), "lina", "newpass1"));
	}

	@Test
	public void aDemoAccountIsRefusedTheAccountInfo() {
		MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();
		// as MBExperienceSystemActivity marks a login to the demo system
		App.prefs().putString("experience_flag", "1");
		MBSettingActivity settings = SettingsTest.settings(home);
		settings.findViewById(R.id.layout_info).performClick();
		assertEquals("该账号为体验账号，无法查看个人信息", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	/** Taps the button and opens the dialog it starts for a result. */
	private static Activity dialog(Activity account, int button) {
		account.findViewById(button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(account).getNextStartedActivityForResult();
		assertNotNull(started);
		return App.open(started.intent).get();
	}

	private static void assertRefused(Activity dialog, String why, String... fields) {
		fill(dialog, fields);
		assertEquals(why, ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isFinishing());
	}

	/** Fills the dialog's fields in order and taps 确定. */
	private static void fill(Activity dialog, String... fields) {
		int[] ids = fields.length == 3
				? new int[] { R.id.edit_old_password, R.id.edit_new_password, R.id.edit_new_again_password }
				: new int[] { R.id.edit_new_phone, R.id.edit_new_again_phone };
		for (int i = 0; i < ids.length; i++) {
			((EditText) dialog.findViewById(ids[i])).setText(fields[i]);
		}
		dialog.findViewById(R.id.btn_confirm).performClick();
	}
}
