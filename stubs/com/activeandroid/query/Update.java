package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

/**
 * Stand-in for ActiveAndroid's Update query (the ActiveAndroid library is not served by any
 * registry): new Update(Model.class).set("col=?", value...)[.where(clause, args...)].execute()
 * runs UPDATE over the model's table, the set values first and then the where values as bound
 * arguments.
 */
public final class Update {
	private final Class<? extends Model> mType;
	private String mSet;
	private Object[] mSetArgs = new Object[0];
	private String mWhere;
	private Object[] mWhereArgs = new Object[0];

	public Update(Class<? extends Model> table) {
		mType = table;
	}

	public Update set(String set, Object... args) {
		mSet = set;
		mSetArgs = args;
		return this;
	}

	public Update where(String clause, Object... args) {
		mWhere = clause;
		mWhereArgs = args;
		return this;
	}

	public void execute() {
		TableInfo table = TableInfo.get(mType);
		String sql = "UPDATE \"" + table.getName() + "\" SET " + mSet + (mWhere != null ? " WHERE " + mWhere : "");
		Object[] args = new Object[mSetArgs.length + mWhereArgs.length];
		System.arraycopy(mSetArgs, 0, args, 0, mSetArgs.length);
		System.arraycopy(mWhereArgs, 0, args, mSetArgs.length, mWhereArgs.length);
		ActiveAndroid.getDatabase().execSQL(sql, TableInfo.toSqlArgs(args));
	}
}
