/*
 * Keeps the device awake while each received broadcast is handed to IntentDispatcher, and appends
 * a timestamped trace of every action to a text file under external storage. The partial wake lock
 * is a static field, so it is shared across receiver instances: it is created and acquired before
 * dispatch and released and cleared afterwards. Each broadcast also installs a process-wide crash
 * handler labelled with its action. start separately boots the location engine and then its
 * starter.
 */
package com.ellaza.android.ntp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import com.ellaza.android.location.CrashReporter;
import com.ellaza.android.location.IntentDispatcher;
import com.ellaza.android.location.LocationEngine2;
import com.ellaza.android.location.LocationStarter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivityRecognizer extends BroadcastReceiver {
	
	/**
	 * Resolved once, when the class loads, from the external storage path at that moment.
	 */
	private static String logDirectory = Environment.getExternalStorageDirectory().getPath() + "/mapbar/" + "obd";
	
	private static PowerManager.WakeLock wakeLock = null;


	/**
	 * Creates the directory and file on demand, then appends a timestamp prefix and the given
	 * text. Callers supply their own line endings. I/O errors are printed and logged, never
	 * thrown, and the static lock keeps concurrent writers from interleaving.
	 */
	public static synchronized void writeLog(String log) {
		File dir = new File(logDirectory);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		File file = new File(logDirectory + "/reconganizer.txt");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		long ts = System.currentTimeMillis();
		// The "kk" pattern uses hours 1 to 24, so midnight prints as 24.
		SimpleDateFormat sdf = new SimpleDateFormat("[yyyy-MM-dd kk:mm:ss] ", Locale.getDefault());
		Date date = new Date(ts);
		String formatDate = sdf.format(date);
		FileWriter writer = null;
		try {
			// The second argument opens the file in append mode, so entries accumulate across
			// calls.
			writer = new FileWriter(file, true);
			writer.write(formatDate);
			writer.write(log);
			writer.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("[ActivityRecognizer]", e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("[ActivityRecognizer]", e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * 被动启动定位引擎
	 * @param context
	 */
	public static synchronized void start(Context context) {
		try {
			// The engine is initialized before the starter runs, and any failure in either is
			// swallowed after printing.
			LocationEngine2.initialize(context);
			LocationStarter.start(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		// A lock is only created when "android.permission.WAKE_LOCK" is granted and none is held, so
		// overlapping broadcasts never stack a second lock.
		if (context.checkCallingOrSelfPermission(
				"android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED
				&& wakeLock == null) {
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "[ActivityRecognizer]");
			if (wakeLock != null) {
				writeLog("Acquire the WakeLock!\r\n");
				wakeLock.acquire();
			}
		}
		
		//设置Crash Handler
		String action = intent != null ? intent.getAction() : "No Action";
		// Each broadcast replaces the default handler with one tagged by the latest action, or by
		// "No Action" when the intent is null.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(action));

		if (intent != null) {
			writeLog("Action: " + intent.getAction() + "\r\n");
		} else {
			writeLog("Intent is null!\r\n");
		}
		
		// Dispatch runs while the wake lock, if one was obtained, is held.
		IntentDispatcher.dispatch(context, intent);

		// Release happens only for a lock that is actually held, and the field is cleared so the
		// next broadcast builds a fresh lock.
		if (context.checkCallingOrSelfPermission(
				"android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED
				&& wakeLock != null
				&& wakeLock.isHeld()) {
			writeLog("Release the WakeLock!\r\n");
			wakeLock.release();
			wakeLock = null;
		}
	}

}
