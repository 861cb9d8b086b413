/*
 * Stand-in for com.ellaza.mapdal.NativeEnv of the maker's map SDK: the process-wide environment
 * every engine module needs before it can be used. Loading this class loads the native library
 * "ellazaengine" (stubs/native), which binds the native methods of the SDK's Java classes
 * (BusQuery, BusQueryInitParams). init keeps the context and parameters and marks the environment
 * initialised. The SDK-key check is done by the maker's licence server, which is not part of this
 * build: the key is always refused and the refusal goes to the callback given in the parameters.
 */
package com.ellaza.mapdal;

import android.content.Context;

public class NativeEnv {
	/** Error code of the SDK-key check: the key does not match. */
	private static final int SDK_AUTH_KEY_MISMATCH = 201;

	static {
		System.loadLibrary("ellazaengine");
	}

	public interface AuthCallback {
		/** Result of the check of the map data licence. */
		void onDataAuthComplete(int errorcode);

		/** Result of the check of the SDK key. */
		void onSdkAuthComplete(int errorcode);
	}

	private static Context mContext = null;
	private static NativeEnvParams mParams = null;
	private static boolean mInited = false;
	private static boolean mSdkAuthEnabled = true;

	public static void init(Context context, NativeEnvParams params) {
		mContext = context;
		mParams = params;
		mInited = true;
		if (params.authCallback != null) {
			params.authCallback.onSdkAuthComplete(SDK_AUTH_KEY_MISMATCH);
		}
	}

	public static boolean isInited() {
		return mInited;
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * Only records the setting: the key check has already answered in init, and turning it off
	 * grants nothing.
	 */
	public static void enableSdkAuth(boolean enable) {
		mSdkAuthEnabled = enable;
	}
}
