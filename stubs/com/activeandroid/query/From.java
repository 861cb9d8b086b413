package com.activeandroid.query;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.List;

/**
 * Stand-in for ActiveAndroid's From clause (the ActiveAndroid library is not served by any
 * registry): the SELECT * built by Select.from, with an optional WHERE whose ? placeholders take
 * the given values as bound arguments, ORDER BY and LIMIT (both SQL text, as the callers write
 * them).
 */
public final class From {
	private final Class<? extends Model> mType;
	private String mWhere;
	private Object[] mWhereArgs = new Object[0];
	private String mOrderBy;
	private String mLimit;

	From(Class<? extends Model> type) {
		mType = type;
	}

	public From where(String clause, Object... args) {
		mWhere = clause;
		mWhereArgs = args;
		return this;
	}

	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	public From limit(String limit) {
		mLimit = limit;
		return this;
	}

	/**
	 * All matching rows as models, in the given order; an empty list when none match.
	 */
	public <T extends Model> List<T> execute() {
		TableInfo table = TableInfo.get(mType);
		StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table.getName()).append("\"");
		if (mWhere != null) {
			sql.append(" WHERE ").append(mWhere);
		}
		if (mOrderBy != null) {
			sql.append(" ORDER BY ").append(mOrderBy);
		}
		if (mLimit != null) {
			sql.append(" LIMIT ").append(mLimit);
		}
		final Object[] args = TableInfo.toSqlArgs(mWhereArgs);
		Cursor cursor = ActiveAndroid.getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				for (int i = 0; i < args.length; i++) {
					DatabaseUtils.bindObjectToProgram(query, i + 1, args[i]);
				}
				return new SQLiteCursor(driver, editTable, query);
			}
		}, sql.toString(), null, null);
		return table.load(cursor);
	}

	/**
	 * The first matching row, or null when none matches.
	 */
	public <T extends Model> T executeSingle() {
		mLimit = "1";
		List<T> rows = execute();
		return rows.isEmpty() ? null : rows.get(0);
	}
}
