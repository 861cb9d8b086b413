package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

/**
 * Stand-in for ActiveAndroid's Delete query (the ActiveAndroid library is not served by any
 * registry): new Delete().from(Model.class)[.where(clause, args...)].execute() deletes the matching
 * rows, or every row without a where; the values are bound arguments.
 */
public final class Delete {
	private Class<? extends Model> mType;
	private String mWhere;
	private Object[] mWhereArgs = new Object[0];

	public Delete from(Class<? extends Model> table) {
		mType = table;
		return this;
	}

	public Delete where(String clause, Object... args) {
		mWhere = clause;
		mWhereArgs = args;
		return this;
	}

	public void execute() {
		TableInfo table = TableInfo.get(mType);
		String sql = "DELETE FROM \"" + table.getName() + "\"" + (mWhere != null ? " WHERE " + mWhere : "");
		ActiveAndroid.getDatabase().execSQL(sql, TableInfo.toSqlArgs(mWhereArgs));
	}
}
