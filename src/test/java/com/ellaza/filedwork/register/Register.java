package com.ellaza.filedwork.register;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.ellaza.filedwork.MBHttpURL;
import com.ellaza.filedwork.MBMainActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.support.App;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.FieldServer;
import server.Outbox;
import server.RegisterApi;
import server.ServerState;

/**
 * What the registration tests share: going from screen to screen, waiting for a toast or a next
 * screen, an account of its own company on the server, and the home screen of the demo system.
 */
final class Register {

	/** A user of the seed's demo site. */
	static final String DEMO_PHONE = "13900000001";

	private Register() {
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void toast(final String text) {
		App.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the screen to open the next one and returns that one's intent. */
	static Intent next(final Activity screen) {
		App.waitFor("the screen after " + screen.getClass().getSimpleName(),
				() -> shadowOf(screen).peekNextStartedActivity() != null);
		return App.started(screen);
	}

	/** Taps the view and opens the screen it starts. */
	static <T extends Activity> T tapTo(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return App.<T>open(next(screen)).get();
	}

	/** Opens the home screen and waits for its modules. */
	static MBMainActivity home(Intent intent) {
		final MBMainActivity home = App.<MBMainActivity>open(intent).get();
		App.waitFor("the modules", () -> ((GridView) home.findViewById(R.id.gridview)).getAdapter() != null);
		return home;
	}

	/** A company of its own on the main server, with one user that logs in with phone or email. */
	static ServerState.User account(String phone, String email, String password) {
		synchronized (FieldServer.state()) {
			return RegisterApi.addCompany(FieldServer.state().site(ServerState.MAIN), "找回测试公司", "测试",
					phone.length() > 0 ? phone : email, phone, email, password);
		}
	}

	/** The server address of a new process (an earlier test may have left the demo one). */
	static void newProcess() throws ReflectiveOperationException {
		Field baseUrl = MBHttpURL.class.getDeclaredField("baseUrl");
		baseUrl.setAccessible(true);
		baseUrl.set(null, MBHttpURL.BASE_URL);
	}

	/** Logs in to the demo system from the login form with the SMS code; returns its home screen. */
	static MBMainActivity demoHome() {
		Activity form = tapTo(App.loginForm(), R.id.btn_system);
		type(form, R.id.mobile_phone_num, DEMO_PHONE);
		form.findViewById(R.id.btn_code).performClick();
		toast("获取验证码成功!");
		type(form, R.id.experience_code_text, Outbox.lastSms(DEMO_PHONE).code);
		form.findViewById(R.id.btn_experience).performClick();
		return home(next(form));
	}
}
