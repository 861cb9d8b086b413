package com.ellaza.filedwork.support;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.FieldServer;

/**
 * What the app's tests share: the backend stand-in (stubs/server), starting the app from the
 * launcher, logging in through the login form as a seed user (stubs/server/seed.json: staff
 * lina/staff123, manager wangjg/manager123), waiting for the app's request threads, and the steps
 * that many tests take: opening a module from the home screen, reading a view's text, handing a
 * finished screen's result back and answering the photo dialog.
 *
 * HttpLoader runs each request on its own thread and calls the screen back on that thread; the
 * screens hand the result to the main looper (a Handler, runOnUiThread). Under Robolectric the
 * main looper runs only when a test idles it: waitFor does that until the screen shows the result.
 *
 * It names the app's screens by the manifest and the intents they start, not by their classes,
 * so that it does not depend on the screens compiling.
 *
 * Robolectric gives every test a new application, so the settings (MGisSharedPreference) and the
 * local database start empty in each test; the server's state lives as long as the JVM.
 */
public final class App {

	/** How long waitFor waits for the server's answer to show. */
	public static final long TIMEOUT_MS = 30000;

	private App() {
	}

	/** Starts the backend stand-in, once per JVM. */
	public static void startServer() {
		try {
			FieldServer.start();
		} catch (IOException e) {
			throw new IllegalStateException("the backend stand-in does not start", e);
		}
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds; fails, naming what it waited for, after
	 * TIMEOUT_MS.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		for (long waited = 0; waited < TIMEOUT_MS; waited += 10) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The app's settings. */
	public static MGisSharedPreference prefs() {
		return MGisSharedPreference.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Starts the app as a device's launcher does: the activity that the manifest gives
	 * MAIN/LAUNCHER (MBLoginActivity), started with the launcher's intent, on screen (created,
	 * resumed, visible).
	 */
	public static <T extends Activity> T launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull("the manifest names no launcher activity", intent);
		return App.<T>open(intent).get();
	}

	/** Creates, starts and shows the activity that the intent names, with that intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> open(Intent intent) {
		try {
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(screen, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the app with its guide already seen: the launcher shows the login form. */
	public static <T extends Activity> T loginForm() {
		prefs().putBoolean("guide_show", true);
		return launch();
	}

	/**
	 * Fills in the login form, taps 登录 and waits for the server's answer: returns the intent
	 * that opens the home screen; fails with the dialog's text when the login is refused.
	 */
	public static Intent logIn(final Activity login, String name, String password) {
		// the name first: a change of the name empties the password field
		((EditText) login.findViewById(R.id.edit_username)).setText(name);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(login.findViewById(R.id.btn_login));
		waitFor("the answer to the login of " + name, () -> shadowOf(login).peekNextStartedActivity() != null
				|| (ShadowAlertDialog.getLatestAlertDialog() != before && dialogMessage() != null));
		Intent home = shadowOf(login).getNextStartedActivity();
		assertNotNull("login refused: " + dialogMessage(), home);
		return home;
	}

	/**
	 * Starts the app, logs in as a seed user and opens the home screen (MBMainActivity) with the
	 * intent the login built; returns it once the grid shows the modules granted to the user.
	 */
	public static <T extends Activity> ActivityController<T> home(String name, String password) {
		Intent intent = logIn(loginForm(), name, password);
		final ActivityController<T> home = open(intent);
		waitFor("the modules on the home screen",
				() -> ((GridView) home.get().findViewById(R.id.gridview)).getAdapter() != null);
		return home;
	}

	/** Taps the module on the home screen's grid; returns the screen it opens. */
	public static <T extends Activity> T openModule(Activity home, String name) {
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((Map<?, ?>) adapter.getItem(i)).get("itemname"))) {
				grid.performItemClick(null, i, i);
				return App.<T>open(started(home)).get();
			}
		}
		throw new AssertionError("no module " + name);
	}

	/** The names of the modules on the home screen's grid, in its order. */
	public static List<String> moduleNames(Activity home) {
		ListAdapter adapter = ((GridView) home.findViewById(R.id.gridview)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((Map<?, ?>) adapter.getItem(i)).get("itemname").toString());
		}
		return names;
	}

	/** The intent of the screen that the activity opened last; fails when it opened none. */
	public static Intent started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(activity.getClass().getSimpleName() + " opened no screen", intent);
		return intent;
	}

	/** Hands the result that the finished screen set back to the screen that started it. */
	public static void returnResult(Activity caller, Activity finished) {
		assertTrue(finished.getClass().getSimpleName() + " is still open", finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	/** Chooses 拍照 in the photo dialog shown last and answers as the camera screen does, with a JPEG. */
	public static void takePhotoInDialog(Activity screen) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent camera = started(screen);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("camera_photo", jpeg.toByteArray()));
		idle();
	}

	/** The text of the view (a TextView or a Button) with this id on the screen. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The text of the message dialog shown last, if it is still open (the waiting dialog does not
	 * count); else null.
	 */
	public static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing()) {
			return null;
		}
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/**
	 * Clicks a button that CommonUtils.isFastDoubleClick guards, such as 登录: the guard drops a
	 * tap within 800 ms (real time) of the last tap it took, in this test or an earlier one.
	 */
	public static void tap(View button) {
		try {
			Thread.sleep(800);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		button.performClick();
	}
}
