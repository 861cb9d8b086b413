package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.app.Application;

/**
 * Stand-in for ActiveAndroid's ActiveAndroid class (the ActiveAndroid library is not served by any
 * registry): owns the app's SQLite database file and its transactions. Tables are not declared
 * up front; TableInfo creates each model's table the first time the model is used.
 */
public final class ActiveAndroid {
	public static final String DATABASE_NAME = "filedwork.db";
	private static SQLiteDatabase sDatabase;

	private ActiveAndroid() {
	}

	/**
	 * Opens (creating when absent) the database file in the context's private data directory.
	 */
	public static synchronized void initialize(Context context) {
		sDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	}

	/**
	 * The open database; opened through Application.getInstance() if initialize has not run.
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		if (sDatabase == null || !sDatabase.isOpen()) {
			initialize(Application.getInstance());
		}
		return sDatabase;
	}

	public static void beginTransaction() {
		getDatabase().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	/**
	 * Commits when setTransactionSuccessful was called since beginTransaction, else rolls back.
	 */
	public static void endTransaction() {
		getDatabase().endTransaction();
	}
}
