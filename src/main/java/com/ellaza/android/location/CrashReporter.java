package com.ellaza.android.location;

import com.ellaza.android.ntp.ActivityRecognizer;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 把未捕获的异常连同当时处理的广播写入 {@link ActivityRecognizer} 的日志，再交给原来的处理者。
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {

	private final String action;
	private final Thread.UncaughtExceptionHandler previous;

	public CrashReporter(String action) {
		this.action = action;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A reporter set by an earlier broadcast hands on to the handler it replaced, so reporters
		// do not chain up.
		this.previous = current instanceof CrashReporter ? ((CrashReporter) current).previous : current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		ActivityRecognizer.writeLog("Crash in " + thread.getName() + " (Action: " + action + ")\r\n" + trace + "\r\n");
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
