package com.ellaza.filedwork.settings;

import static com.ellaza.filedwork.support.App.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellaza.filedwork.MBMainActivity;
import com.ellaza.filedwork.MBUpdateDialog;
import com.ellaza.filedwork.MBUpdateVersionActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.support.App;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import server.FieldServer;
import server.ServerState;

/**
 * Settings, the version screen: the check for a newer version through the update stand-in, its
 * download and check, and the support contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionTest {

	private static final String STATE_DOWN_FINISH = "1003";

	private PackageManager pm;
	private PackageInfo installed;

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@Before
	public void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pm = RuntimeEnvironment.getApplication().getPackageManager();
		installed = shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
	}

	@Test
	public void aNewerVersionIsShownDownloadedCheckedAndOfferedForInstall() throws Exception {
		ServerState.Version newest = FieldServer.state().newestVersion();
		MBUpdateVersionActivity update = open();
		File apk = new File(Environment.getExternalStorageDirectory(), "ApkUpdateAndroid.apk");
		// what the platform reads from a build of this app signed with the app's key
		Signature key = new Signature("30820122300d06092a864886f70d01010105000382010f00");
		installed.signatures = new Signature[] { key };
		PackageInfo archive = new PackageInfo();
		archive.packageName = installed.packageName;
		archive.signatures = new Signature[] { key };
		shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
		boolean[] openAtFinish = watchFinish(update, apk);

		update.findViewById(R.id.btn_update).performClick();
		App.waitFor("the newer version", () -> shadowOf(update).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult asked = shadowOf(update).getNextStartedActivityForResult();
		MBUpdateDialog dialog = App.<MBUpdateDialog>open(asked.intent).get();
		byte[] served = download(newest.path);
		assertEquals("最新版本:" + newest.versionName, text(dialog, R.id.umeng_update_version));
		assertEquals("新版本大小:" + String.format("%.2f", served.length / 1024.0 / 1024.0) + "M",
				text(dialog, R.id.umeng_update_size));
		assertEquals("更新内容\n" + newest.updateLog, text(dialog, R.id.umeng_update_content));

		dialog.findViewById(R.id.umeng_update_id_ok).performClick();
		shadowOf(update).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		App.waitFor("the installer", () -> shadowOf(update).peekNextStartedActivity() != null);
		Intent install = App.started(update);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		assertFalse("the apk was still open when the download was posted as finished", openAtFinish[0]);
	}

	@Test
	public void withTheNewestVersionInstalledNoUpdateIsFound() {
		installed.versionCode = FieldServer.state().newestVersion().versionCode;
		MBUpdateVersionActivity update = open();
		update.findViewById(R.id.btn_update).performClick();
		App.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("目前是最新的版本!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(update).peekNextStartedActivityForResult());
	}

	@Test
	public void supportIsCalledOrOpenedInQq() {
		MBUpdateVersionActivity update = open();
		update.findViewById(R.id.contact_phone).performClick();
		Intent call = App.started(update);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:010-00000000"), call.getData());

		update.findViewById(R.id.contact_qq).performClick();
		Intent qq = App.started(update);
		assertEquals(Intent.ACTION_VIEW, qq.getAction());
		assertEquals(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=10000000&version=1"), qq.getData());
	}

	/** The version screen, from the home screen's settings. */
	private static MBUpdateVersionActivity open() {
		MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();
		return SettingsTest.<MBUpdateVersionActivity>tap(SettingsTest.settings(home), R.id.layout_update_version).get();
	}

	/**
	 * Puts itself between the download and the screen's handler: when the download posts that it
	 * has finished, notes whether this process still holds the apk open.
	 */
	private static boolean[] watchFinish(MBUpdateVersionActivity update, final File apk) throws Exception {
		final boolean[] open = { false };
		Field field = MBUpdateVersionActivity.class.getDeclaredField("handler");
		field.setAccessible(true);
		final Handler screen = (Handler) field.get(update);
		field.set(update, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				screen.handleMessage(msg);
			}

			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				if (String.valueOf(msg.what).equals(STATE_DOWN_FINISH)) {
					open[0] = isOpen(apk);
				}
				return super.sendMessageAtTime(msg, uptimeMillis);
			}
		});
		return open;
	}

	private static boolean isOpen(File file) {
		Path target = file.getAbsoluteFile().toPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(target);
				} catch (IOException | UnsupportedOperationException gone) {
					return false;
				}
			});
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private static byte[] download(String path) throws IOException {
		try (InputStream in = new URL(path).openStream()) {
			return in.readAllBytes();
		}
	}
}
