package com.ellaza.filedwork.support;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaza.filedwork.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command (see README): runs the backend stand-in and has Robolectric, the host here,
 * start the app's launcher activity as a device would, then prints the texts on the screen and
 * saves it as target/start-*.png. On a first start the app shows its guide; this pages through it,
 * as a user swipes, to the login form.
 *
 * Not part of the test suite (surefire runs *Test classes); run it with
 * mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws IOException {
		App.startServer();
		Activity screen = App.launch();
		show(screen, "start");
		ViewPager guide = (ViewPager) screen.findViewById(R.id.viewpager);
		if (guide != null) {
			for (int page = 1; page < guide.getAdapter().getCount(); page++) {
				guide.setCurrentItem(page);
			}
			show(screen, "start-login");
		}
		assertNotNull("no login form", screen.findViewById(R.id.btn_login));
	}

	/** Prints the texts that show on the screen and saves the screen as target/NAME.png. */
	private static void show(Activity screen, String name) throws IOException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName() + " (" + name + ".png)");
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file.getPath());
	}

	private static void printTexts(View view) {
		// what is hidden, or off the screen (the guide's next page), is left out
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				System.out.println(view.getClass().getSimpleName() + ": " + text.getText());
			} else if (view instanceof EditText && text.getHint() != null) {
				System.out.println(view.getClass().getSimpleName() + ": [" + text.getHint() + "]");
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
