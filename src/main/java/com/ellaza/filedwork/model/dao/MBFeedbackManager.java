/*
 * Static ActiveAndroid helpers that save FeedbackBean rows inside a transaction, fetch or delete
 * them by feedbackID, or clear the table.
 */
package com.ellaza.filedwork.model.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.ellaza.filedwork.model.datebase.FeedbackBean;

/**
 * 反馈数据库管理类
 *
 */
public class MBFeedbackManager {

	public static void saveCollect(FeedbackBean bean) {
		ActiveAndroid.beginTransaction();
		try {
			// save inserts or updates depending on whether the bean already has a row; on failure
			// the transaction is never marked successful, so endTransaction discards it.
			bean.save();
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	public static FeedbackBean getFeedback(String feedbackID) {
		// Returns the first row with this feedbackID, or null.
		return new Select().from(FeedbackBean.class).where("feedbackID=?", feedbackID).executeSingle();
	}

	public static void delete(String feedbackID) {
		new Delete().from(FeedbackBean.class).where("feedbackID=?", feedbackID).execute();
	}

	public static void deleteAll() {
		new Delete().from(FeedbackBean.class).execute();
	}
}
