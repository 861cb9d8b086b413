package com.ellaza.filedwork.register;

import static com.ellaza.filedwork.register.Register.next;
import static com.ellaza.filedwork.register.Register.tapTo;
import static com.ellaza.filedwork.register.Register.toast;
import static com.ellaza.filedwork.register.Register.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.filedwork.MBFindPwdForIphone;
import com.ellaza.filedwork.MBForgetPswActivity;
import com.ellaza.filedwork.MBForgetPswSucessActivity;
import com.ellaza.filedwork.MBLoginActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.support.App;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Captcha;
import server.Outbox;
import server.ServerState;

/**
 * Password recovery jobs: recovering a password by phone (SMS code and new password) and by email
 * (a new password by mail, with or without the captcha form).
 */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@Before
	public void newProcess() throws ReflectiveOperationException {
		Register.newProcess();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@Test
	public void anSmsCodeSetsANewPasswordThatReplacesTheOldOne() {
		Register.account("13700000004", "", "old12345");
		Activity find = tapTo(App.loginForm(), R.id.text_password_btn);
		type(find, R.id.etwd, "13799999999");
		find.findViewById(R.id.btn_get).performClick();
		toast("用户不存在!");

		type(find, R.id.etwd, "13700000004");
		MBFindPwdForIphone reset = tapTo(find, R.id.btn_get);
		reset.findViewById(R.id.btn_findpwd_getcode).performClick();
		App.waitFor("the SMS code", () -> Outbox.lastSms("13700000004") != null);
		type(reset, R.id.et_findpwd_checkcode, Outbox.lastSms("13700000004").code);
		type(reset, R.id.et_findpwd_setcode, "new12345");
		reset.findViewById(R.id.btn_findpwd_finish).performClick();
		assertEquals(MBLoginActivity.class.getName(), next(reset).getComponent().getClassName());

		Activity login = App.loginForm();
		type(login, R.id.edit_username, "13700000004");
		type(login, R.id.edit_password, "old12345");
		App.tap(login.findViewById(R.id.btn_login));
		App.waitFor("the refusal", () -> App.dialogMessage() != null);
		assertEquals("用户名或密码错误,请重新输入", App.dialogMessage());
		App.logIn(App.loginForm(), "13700000004", "new12345");
	}

	@Test
	public void anEmailAccountGetsANewPasswordByMail() {
		ServerState.User user = Register.account("", "chen@163.com", "old12345");
		Activity find = tapTo(App.loginForm(), R.id.text_password_btn);
		type(find, R.id.etwd, "chen@163.com");
		MBForgetPswSucessActivity sent = tapTo(find, R.id.btn_get);
		Outbox.Mail mail = Outbox.lastMail("chen@163.com");
		assertTrue(mail.body.contains(user.password));
		assertTrue(((TextView) sent.findViewById(R.id.psw_send_detailmsg)).getText().toString().contains("chen@163.com"));
		sent.findViewById(R.id.btn_resend).performClick();
		assertEquals("http://mail.163.com/", App.started(sent).getDataString());

		final MBForgetPswActivity form = Robolectric.buildActivity(MBForgetPswActivity.class).setup().get();
		App.waitFor("the captcha", () -> ((ImageView) form.findViewById(R.id.register_code)).getDrawable() != null);
		type(form, R.id.register_mail_text, "chen@163.com");
		type(form, R.id.register_code_text, "x" + Captcha.lastCode());
		form.findViewById(R.id.btn_get).performClick();
		toast("验证码错误，请重新输入!");
		type(form, R.id.register_code_text, Captcha.lastCode());
		form.findViewById(R.id.btn_get).performClick();
		Intent shown = next(form);
		assertEquals(MBForgetPswSucessActivity.class.getName(), shown.getComponent().getClassName());
		assertNotSame(mail, Outbox.lastMail("chen@163.com"));
	}
}
