/*
 * Treats ReportCacheBean as a single cached report: saveReport stores a row inside a transaction,
 * getReport returns the first row found, and deleteAll clears the table.
 */
package com.ellaza.filedwork.model.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.ellaza.filedwork.model.bean.parser.ReportCacheBean;

/**
 * 报告缓存数据库管理类
 *
 */
public class MBReportCacheManger {

	public static void saveReport(ReportCacheBean bean) {
		ActiveAndroid.beginTransaction();
		try {
			bean.save();
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	public static ReportCacheBean getReport() {
		// Has no filter or order, so when several rows exist, which one comes back is not fixed;
		// it returns null when the table is empty.
		return new Select().from(ReportCacheBean.class).executeSingle();
	}

	public static void deleteAll() {
		new Delete().from(ReportCacheBean.class).execute();
	}
}
