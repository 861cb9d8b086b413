/*
 * Reads and writes per-user rows in the SQLite table setting, opened through DBHelper. Each row is
 * keyed by userid and holds notify, sound, vibrate and hint values plus week on/off hours and
 * minutes. add creates the row, update and the two week updaters change column subsets in place,
 * and query and queryWeek read the row back into SetBean and WeekBean. The update methods change
 * nothing until add has created a row for that userid.
 */
package com.ellaza.filedwork.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ellaza.filedwork.model.bean.SetBean;
import com.ellaza.filedwork.model.bean.WeekBean;
import com.ellaza.filedwork.model.datebase.DBHelper;

/**
 * 设置数据库管理类
 *
 */
public class DBManager {
	private DBHelper helper;
	/**
	 * Opened once in the constructor and held for the manager's lifetime; every method below runs
	 * on this handle.
	 */
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * add items
	 * 
	 * @param set
	 */
	public void add(SetBean set) {
		// Positional insert with no column list, so the nine values must match the table's columns
		// in number and order. The four trailing zeros fill the four columns after hint.
		String sql = "INSERT INTO setting VALUES(?,?,?,?,?,?,?,?,?)";
		db.execSQL(
				sql,
				new Object[] { set.getUserid(), set.getNotify(),
						set.getSound(), set.getVibrate(), set.getHint(), 0, 0,
						0, 0 });
	}

	/**
	 * update items
	 * 
	 * @param set
	 */
	public void update(SetBean set) {
		ContentValues cv = new ContentValues();
		cv.put("userid", set.getUserid());
		cv.put("notify", set.getNotify());
		cv.put("sound", set.getSound());
		cv.put("vibrate", set.getVibrate());
		cv.put("hint", set.getHint());
		// Matches on userid and rewrites the five settings columns, leaving the other columns
		// untouched; if the userid has no row, nothing changes.
		db.update("setting", cv, "userid=?", new String[] { set.getUserid() });
	}

	/**
	 * query items by user id
	 * 
	 * @param id
	 * @return
	 */
	public SetBean query(String id) {
		SetBean set = new SetBean();
		String sql = "SELECT * FROM setting WHERE userid=?";
		// If several rows share the userid, each pass overwrites the bean and the last row wins;
		// with no match, the SetBean is returned exactly as constructed.
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		while (cursor.moveToNext()) {
			String userid = cursor
					.getString(cursor.getColumnIndex("userid"));
			int notify = cursor.getInt(cursor.getColumnIndex("notify"));
			int sound = cursor.getInt(cursor.getColumnIndex("sound"));
			int vibrate = cursor.getInt(cursor.getColumnIndex("vibrate"));
			int hint = cursor.getInt(cursor.getColumnIndex("hint"));
			set.setUserid(userid);
			set.setNotify(notify);
			set.setSound(sound);
			set.setVibrate(vibrate);
			set.setHint(hint);
		}
		// Released before returning; the bean already holds the extracted values.
		cursor.close();
		return set;
	}

	public void updateWeekOn(WeekBean week, String id) {
		ContentValues cv = new ContentValues();
		cv.put("week_on_hour", week.getWeekonhour());
		cv.put("week_on_minute", week.getWeekonminute());
		// Writes only the two on-time columns, so it and updateWeekOff can run independently
		// without overwriting each other's values.
		db.update("setting", cv, "userid=?", new String[] { id });
	}

	public void updateWeekOff(WeekBean week, String id) {
		ContentValues cv = new ContentValues();
		cv.put("week_off_hour", week.getWeekoffhour());
		cv.put("week_off_minute", week.getWeekoffminute());
		db.update("setting", cv, "userid=?", new String[] { id });
	}

	public WeekBean queryWeek(String id) {
		WeekBean week = new WeekBean();
		String sql = "SELECT * FROM setting WHERE userid=?";
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		// Same last-row-wins rule as query; with no match, the WeekBean is returned exactly as
		// constructed.
		while (cursor.moveToNext()) {
			int weekonhour = cursor.getInt(cursor
					.getColumnIndex("week_on_hour"));
			int weekonminute = cursor.getInt(cursor
					.getColumnIndex("week_on_minute"));
			int weekoffhour = cursor.getInt(cursor
					.getColumnIndex("week_off_hour"));
			int weekoffminute = cursor.getInt(cursor
					.getColumnIndex("week_off_minute"));
			week.setWeekonhour(weekonhour);
			week.setWeekonminute(weekonminute);
			week.setWeekoffhour(weekoffhour);
			week.setWeekoffminute(weekoffminute);
		}
		cursor.close();
		return week;
	}

}
