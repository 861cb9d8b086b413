/*
 * Static ActiveAndroid helpers for CollectListBean rows. They save a row inside a transaction,
 * list the rows of one collectType, fetch one row by collectTime, and delete by type and time, by
 * type alone, or everything.
 */
package com.ellaza.filedwork.model.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.ellaza.filedwork.model.datebase.CollectListBean;

import java.util.List;

/**
 * 采集列表数据库管理类
 *
 */
public class MBCollectListManager {

	public static void saveCollect(CollectListBean bean) {
		ActiveAndroid.beginTransaction();
		try {
			// A failure here leaves the transaction unmarked, so endTransaction undoes the write.
			bean.save();
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	public static List<CollectListBean> getTasks(String type) {
		// Returns every row whose collectType matches; the query sets no order.
		return new Select().from(CollectListBean.class).where("collectType=?", type).execute();
	}

	public static CollectListBean getCollect(String time) {
		// Filters on collectTime alone, unlike delete, which also needs the type; if two types
		// share a time, the first row found is returned, or null if none is found.
		return new Select().from(CollectListBean.class).where("collectTime=?", time).executeSingle();
	}

	public static void delete(String collectType, String time) {
		new Delete().from(CollectListBean.class).where("collectType=? and  collectTime=?", collectType, time).execute();
	}

	public static void deleteAll() {
		new Delete().from(CollectListBean.class).execute();
	}

	public static void deleteAll(String collectType) {
		new Delete().from(CollectListBean.class).where("collectType=?", collectType).execute();
	}
}
