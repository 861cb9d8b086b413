package com.ellaza.filedwork.model.datebase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 设置数据库
 * The setting table holds one row per user; DBManager inserts the nine columns by position, so
 * their order here must stay as it is.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "setting.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS setting"
				+ "(userid VARCHAR, notify INTEGER, sound INTEGER,"
				+ " vibrate INTEGER, hint INTEGER, week_on_hour INTEGER,"
				+ " week_on_minute INTEGER, week_off_hour INTEGER, week_off_minute INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
