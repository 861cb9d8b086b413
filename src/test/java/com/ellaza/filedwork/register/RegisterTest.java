package com.ellaza.filedwork.register;

import static com.ellaza.filedwork.register.Register.next;
import static com.ellaza.filedwork.register.Register.tapTo;
import static com.ellaza.filedwork.register.Register.toast;
import static com.ellaza.filedwork.register.Register.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.filedwork.MBDisclaimerActivity;
import com.ellaza.filedwork.MBEmailRegisterActivity;
import com.ellaza.filedwork.MBLoginActivity;
import com.ellaza.filedwork.MBMainActivity;
import com.ellaza.filedwork.MBMobileRegisterActivity;
import com.ellaza.filedwork.MBRegisterSucessActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.support.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import server.Captcha;
import server.FieldServer;
import server.Outbox;

/**
 * Registration jobs: registering a company (by mobile, by email, with the captcha form of the demo
 * bar), the demo system, the user agreement and the company application page.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@Test
	public void aCompanyRegistersByMobileAndLandsOnItsHomeScreen() {
		MBMobileRegisterActivity form = tapTo(App.loginForm(), R.id.btn_register);
		// wangjg's phone
		type(form, R.id.phone_num, "13800000001");
		form.findViewById(R.id.moile_code_cancel).performClick();
		toast("手机号已被注册,请更换手机号注册！");

		type(form, R.id.phone_num, "13700000001");
		form.findViewById(R.id.moile_code_cancel).performClick();
		toast("验证码已发送到手机上");
		type(form, R.id.company_name, "手机注册商贸");
		type(form, R.id.contact_name, "赵敏");
		type(form, R.id.mobile_psw, "mobile123");
		type(form, R.id.moile_code, Outbox.lastSms("13700000001").code);
		form.findViewById(R.id.btn_mobile_register).performClick();

		Register.home(next(form));
		assertEquals("手机注册商贸", App.prefs().getString("companyName"));
	}

	@Test
	public void aCompanyRegisteredByEmailLogsIn() {
		MBEmailRegisterActivity form = tapTo(tapTo(App.loginForm(), R.id.btn_register), R.id.email_register);
		type(form, R.id.email_txt, "boss@mailreg.example");
		type(form, R.id.company_name, "邮箱注册商贸");
		type(form, R.id.contact_name, "周芷若");
		type(form, R.id.email_psw, "email123");
		form.findViewById(R.id.btn_email_register).performClick();

		Activity login = App.open(next(form)).get();
		assertEquals("注册成功,请登录!", ShadowToast.getTextOfLatestToast());
		assertEquals("boss@mailreg.example", ((EditText) login.findViewById(R.id.edit_username)).getText().toString());
		Register.home(App.logIn(login, "boss@mailreg.example", "email123"));
		assertEquals("邮箱注册商贸", App.prefs().getString("companyName"));
	}

	@Test
	public void theDemoShowsItsBarAndIsLeftFromIt() {
		MBMainActivity home = Register.demoHome();
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_bottom).getVisibility());
		assertEquals("1", App.prefs().getString("experience_flag"));
		// no 系统升级: the market server knows only the main server's sessions
		assertEquals(Arrays.asList("客户拜访", "店面巡检", "业务拓展", "考勤", "采集"), App.moduleNames(home));

		home.findViewById(R.id.btn_exit_experience).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals(MBLoginActivity.class.getName(), App.started(home).getComponent().getClassName());
		assertNull(App.prefs().getString("experience_flag"));
	}

	@Test
	public void theCaptchaFormOfTheDemoBarRegistersAndLogsIn() {
		final Activity form = tapTo(Register.demoHome(), R.id.btn_register);
		App.waitFor("the captcha", () -> ((ImageView) form.findViewById(R.id.register_code)).getDrawable() != null);
		type(form, R.id.register_org_text, "验证码商贸");
		type(form, R.id.register_name_text, "张无忌");
		type(form, R.id.register_mobile_text, "13700000003");
		type(form, R.id.register_mail_text, "zwj@captcha.example");
		type(form, R.id.register_psw_text, "captcha123");
		type(form, R.id.register_repsw_text, "captcha123");
		type(form, R.id.register_code_text, Captcha.lastCode());
		form.findViewById(R.id.btn_sub).performClick();

		MBRegisterSucessActivity done = App.<MBRegisterSucessActivity>open(next(form)).get();
		assertEquals("授权KEY不匹配", ShadowToast.getTextOfLatestToast());
		done.findViewById(R.id.btn_start).performClick();
		Register.home(next(done));
		assertEquals("验证码商贸", App.prefs().getString("companyName"));
	}

	@Test
	public void bothFormsOpenTheUserAgreement() {
		Activity mobile = tapTo(App.loginForm(), R.id.btn_register);
		Activity fromMobile = tapTo(mobile, R.id.protocol_text);
		Activity fromEmail = tapTo(tapTo(mobile, R.id.email_register), R.id.protocol_text);
		for (Activity shown : new Activity[] { fromMobile, fromEmail }) {
			assertTrue(shown instanceof MBDisclaimerActivity);
			assertEquals("服务条款", ((TextView) shown.findViewById(R.id.text_title)).getText().toString());
		}
	}

	@Test
	public void theLoginFormOpensTheCompanyApplicationPage() throws Exception {
		Activity login = App.loginForm();
		login.findViewById(R.id.btn_company_apply).performClick();
		Intent page = App.started(login);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		HttpURLConnection connection = (HttpURLConnection) new URL(page.getDataString()).openConnection();
		assertEquals(200, connection.getResponseCode());
	}

	@Test
	public void theEyeButtonsShowThePasswordAtTheFirstTap() {
		Activity mobile = tapTo(App.loginForm(), R.id.btn_register);
		Activity email = tapTo(mobile, R.id.email_register);
		mobile.findViewById(R.id.mobile_psw_cancel).performClick();
		email.findViewById(R.id.email_psw_cancel).performClick();
		assertTrue(((EditText) mobile.findViewById(R.id.mobile_psw)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
		assertTrue(((EditText) email.findViewById(R.id.email_psw)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
	}

	@Test
	public void theSmsRequestIsTheOneACancelStops() throws Exception {
		MBMobileRegisterActivity form = tapTo(App.loginForm(), R.id.btn_register);
		type(form, R.id.phone_num, "13700000005");
		form.findViewById(R.id.moile_code_cancel).performClick();
		toast("验证码已发送到手机上");
		Field sms = MBMobileRegisterActivity.class.getDeclaredField("getSmsCode");
		sms.setAccessible(true);
		assertNotNull(sms.get(form));
	}

	@Test
	public void aNetworkLostBeforeTheCodeIsSentClosesTheWaitingDialog() throws InterruptedException {
		MBMobileRegisterActivity form = tapTo(App.loginForm(), R.id.btn_register);
		type(form, R.id.phone_num, "13700000006");
		// the server holds the number check's answer until the countdown has started
		synchronized (FieldServer.state()) {
			form.findViewById(R.id.moile_code_cancel).performClick();
			App.idle();
		}
		// the network goes between the answer and the screen's reading of it
		for (int waited = 0; shadowOf(Looper.getMainLooper()).isIdle() && waited < App.TIMEOUT_MS; waited += 10) {
			Thread.sleep(10);
		}
		shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		App.idle();
		assertEquals("网络异常，请检查网络!", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
