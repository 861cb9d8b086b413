/*
 * Instance methods over ActiveAndroid for LocationBean rows, so callers create a manager before
 * using it. It saves rows inside a transaction and reads the top row by descending catchTime, all
 * rows, or one row by catchTime or llk. deleteAll clears the table.
 */
package com.ellaza.filedwork.model.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.ellaza.filedwork.model.bean.parser.LocationBean;

import java.util.List;

/**
 * 定位数据库管理类
 *
 */
public class MBLocationManager {

	public void saveTask(LocationBean bean) {
		ActiveAndroid.beginTransaction();
		try {
			bean.save();
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	public LocationBean getTopLocation() {
		// Sorts descending on catchTime and keeps the first row, giving the largest catchTime
		// value, or null when the table is empty; sorting follows the column's stored type, so
		// times stored as text sort as text.
		return new Select().from(LocationBean.class).orderBy("catchTime DESC").executeSingle();

	}

	public List<LocationBean> getLocationList() {
		// All rows, with no ordering clause.
		List<LocationBean> locationList = new Select().from(LocationBean.class).execute();
		return locationList;
	}

	public LocationBean getLocationBean(String catchTime) {
		return new Select().from(LocationBean.class).where("catchTime=?", catchTime).executeSingle();
	}

	public LocationBean getLocationYijuBean(String llk) {
		return new Select().from(LocationBean.class).where("llk=?", llk).executeSingle();
	}

	public void deleteAll() {
		new Delete().from(LocationBean.class).execute();

	}
}
