package com.ellaza.filedwork.model.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and session values (key names in MGisSharedPreferenceConstant), kept in one
 * private SharedPreferences file shared by every screen, service and request thread.
 * A key never set reads as null, false or 0; putting a null String removes the key.
 */
public class MGisSharedPreference {
	private static final String PREFERENCE_NAME = "mgis_preference";
	private static MGisSharedPreference instance;
	private final Context appContext;
	private final SharedPreferences preferences;

	private MGisSharedPreference(Context appContext) {
		this.appContext = appContext;
		preferences = appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * One instance per application: it is made anew when the context's application is not the one
	 * it was made for.
	 */
	public static synchronized MGisSharedPreference getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.appContext != appContext) {
			instance = new MGisSharedPreference(appContext);
		}
		return instance;
	}

	public String getString(String key) {
		return preferences.getString(key, null);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	/**
	 * Removes the given keys in one commit.
	 */
	public void remove(String... keys) {
		SharedPreferences.Editor editor = preferences.edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}
}
