package com.ellaza.android.sdk.identify;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 测试版的调试日志，见 {@link AndroidUtil#enableDebug(boolean, String)}。
 */
public class DebugManager {

	/** true 为测试版，false 为正式版本 */
	public static boolean bDebug = false;

	/** 调试日志文件的路径 */
	public static String LOG_FILE_PATH = null;

	/**
	 * 在 {@link #LOG_FILE_PATH} 末尾追加一行带时间的日志，写入失败时忽略。
	 */
	public static synchronized void writeDebug(String message) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		FileWriter writer = null;
		try {
			writer = new FileWriter(LOG_FILE_PATH, true);
			writer.write(time + " " + message + "\r\n");
		} catch (IOException e) {
			// ignore
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
