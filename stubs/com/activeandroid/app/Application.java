package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

/**
 * Stand-in for ActiveAndroid's com.activeandroid.app.Application (the ActiveAndroid library is not
 * served by any registry): keeps the running application for getInstance() and opens the
 * ActiveAndroid database in onCreate, so subclasses must call super.onCreate().
 */
public class Application extends android.app.Application {
	private static Application sInstance;

	public static Application getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		ActiveAndroid.initialize(this);
	}
}
