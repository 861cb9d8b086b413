/*
 * Static ActiveAndroid helpers that save SendPhoneNumBean rows inside a transaction, look up or
 * delete them by phone number, or clear the table.
 */
package com.ellaza.filedwork.model.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.ellaza.filedwork.model.datebase.SendPhoneNumBean;

/**
 * 发送号码数据库管理类
 *
 */
public class MBSendPhoneNum {

	public static void saveCollect(SendPhoneNumBean bean) {
		ActiveAndroid.beginTransaction();
		try {
			bean.save();
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	public static SendPhoneNumBean getCollect(String time) {
		// The time argument is bound to the phoneNum column; the method returns the first match or
		// null.
		return new Select().from(SendPhoneNumBean.class).where("phoneNum=?", time).executeSingle();
	}

	public static void delete(String time) {
		// Removes every row whose phoneNum equals the time argument.
		new Delete().from(SendPhoneNumBean.class).where("phoneNum=?", time).execute();
	}

	public static void deleteAll() {
		new Delete().from(SendPhoneNumBean.class).execute();
	}
}
