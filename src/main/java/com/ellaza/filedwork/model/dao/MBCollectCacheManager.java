/*
 * Static ActiveAndroid helpers for CollectCacheBean rows, which are addressed by collectType
 * together with collectTime. saveCollect wraps the write in a transaction and getCollect fetches
 * one row. The delete methods remove one entry, every entry of a type, or the whole table.
 */
package com.ellaza.filedwork.model.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.ellaza.filedwork.model.datebase.CollectCacheBean;

/**
 * 采集缓存数据库管理类
 *
 */
public class MBCollectCacheManager {

	public static void saveCollect(CollectCacheBean bean) {
		// If save throws, setTransactionSuccessful is skipped and endTransaction in the finally
		// block rolls the write back.
		ActiveAndroid.beginTransaction();
		try {
			bean.save();
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	public static CollectCacheBean getCollect(String collectType, String catchTime) {
		// The catchTime argument binds to the collectTime column; executeSingle returns the first
		// matching row, or null when none matches.
		return new Select().from(CollectCacheBean.class).where("collectType=? and collectTime=?", collectType, catchTime).executeSingle();
	}

	public static void delete(String collectType, String time) {
		new Delete().from(CollectCacheBean.class).where("collectType=? and collectTime=?", collectType, time).execute();
	}

	public static void deleteAll(String collectType) {
		new Delete().from(CollectCacheBean.class).where("collectType=?", collectType).execute();
	}

	public static void deleteAll() {
		new Delete().from(CollectCacheBean.class).execute();
	}
}
