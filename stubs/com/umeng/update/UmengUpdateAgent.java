package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ellaza.filedwork.MBHttpURL;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateAgent (the Umeng SDKs are not served by any
 * registry): instead of Umeng's service it asks the app's own server for the newest version, GET
 * MBHttpURL.getVersionUrl(), on a background thread. The reply is one JSON object:
 * {"versionCode": int, "version": String, "updateLog": String, "path": apk url, "target_size": apk
 * bytes}; versionCode and path are required. A versionCode above the installed one is an update.
 * The listener is answered on the main thread with STATUS_UPDATE and the details, STATUS_NO_UPDATE,
 * STATUS_NONE_WIFI, or STATUS_TIMEOUT when the server cannot be reached or its reply is not
 * understood. With auto popup on (the default) an update is also offered in a dialog that opens the
 * apk address.
 */
public final class UmengUpdateAgent {
	public static final int STATUS_UPDATE = 0;
	public static final int STATUS_NO_UPDATE = 1;
	public static final int STATUS_NONE_WIFI = 2;
	public static final int STATUS_TIMEOUT = 3;
	private static final int TIMEOUT = 10000;

	private static boolean sAutoPopup = true;
	private static boolean sOnlyWifi = true;
	private static UmengUpdateListener sListener;

	private UmengUpdateAgent() {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sAutoPopup = autoPopup;
	}

	/**
	 * When true (the default), update() checks only while the active network is wifi.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sOnlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		if (sOnlyWifi && !isWifi(context)) {
			answer(context, STATUS_NONE_WIFI, null);
			return;
		}
		check(context);
	}

	/**
	 * Checks at once, whatever the network.
	 */
	public static void forceUpdate(Context context) {
		check(context);
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static void check(final Context context) {
		new Thread() {
			@Override
			public void run() {
				int status;
				UpdateResponse newest = null;
				try {
					newest = fetch();
					int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					status = newest.versionCode > installed ? STATUS_UPDATE : STATUS_NO_UPDATE;
				} catch (Exception e) {
					Log.d(UmengUpdateAgent.class.getSimpleName(), e.toString());
					status = STATUS_TIMEOUT;
				}
				answer(context, status, status == STATUS_UPDATE ? newest : null);
			}
		}.start();
	}

	private static UpdateResponse fetch() throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(MBHttpURL.getVersionUrl()).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			UpdateResponse response = new UpdateResponse();
			response.versionCode = json.getInt("versionCode");
			response.version = json.optString("version");
			response.updateLog = json.optString("updateLog");
			response.path = json.getString("path");
			response.target_size = json.optString("target_size", "0");
			return response;
		} finally {
			connection.disconnect();
		}
	}

	private static void answer(final Context context, final int status, final UpdateResponse response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sListener != null) {
					sListener.onUpdateReturned(status, response);
				}
				if (sAutoPopup && status == STATUS_UPDATE && context instanceof Activity && !((Activity) context).isFinishing()) {
					showPopup(context, response);
				}
			}
		});
	}

	private static void showPopup(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version).setMessage(response.updateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.path)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
