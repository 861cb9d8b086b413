package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the ActiveAndroid stand-in (the ActiveAndroid library is not served by any registry):
 * the table of one Model class, read from its @Table and @Column annotations. The table is made
 * with CREATE TABLE IF NOT EXISTS the first time the class is used on the open database, with an
 * "Id INTEGER PRIMARY KEY AUTOINCREMENT" column beside the annotated ones. Field types: String,
 * boolean, int, long, float, double (and their boxes) and byte[].
 */
public final class TableInfo {
	public static final String ID = "Id";
	private static final Map<Class<?>, TableInfo> sTables = new LinkedHashMap<Class<?>, TableInfo>();

	private final Class<? extends Model> mType;
	private final String mName;
	private final Map<String, Field> mColumns = new LinkedHashMap<String, Field>();
	private SQLiteDatabase mCreatedIn;

	private TableInfo(Class<? extends Model> type) {
		mType = type;
		Table table = type.getAnnotation(Table.class);
		mName = table != null ? table.name() : type.getSimpleName();
		for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column == null || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				String name = column.name().length() > 0 ? column.name() : field.getName();
				if (!mColumns.containsKey(name)) {
					field.setAccessible(true);
					mColumns.put(name, field);
				}
			}
		}
	}

	/**
	 * The table of the given model class, created in the open database if it is not there yet.
	 */
	public static synchronized TableInfo get(Class<? extends Model> type) {
		TableInfo table = sTables.get(type);
		if (table == null) {
			table = new TableInfo(type);
			sTables.put(type, table);
		}
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		if (table.mCreatedIn != db) {
			table.create(db);
			table.mCreatedIn = db;
		}
		return table;
	}

	public String getName() {
		return mName;
	}

	private void create(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(mName).append("\" (").append(ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Map.Entry<String, Field> column : mColumns.entrySet()) {
			sql.append(", \"").append(column.getKey()).append("\" ").append(sqlType(column.getValue().getType()));
		}
		sql.append(")");
		db.execSQL(sql.toString());
		for (Map.Entry<String, Field> column : mColumns.entrySet()) {
			if (column.getValue().getAnnotation(Column.class).index()) {
				db.execSQL("CREATE INDEX IF NOT EXISTS \"index_" + mName + "_" + column.getKey() + "\" ON \"" + mName + "\" (\""
						+ column.getKey() + "\")");
			}
		}
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		} else if (type == boolean.class || type == Boolean.class || type == int.class || type == Integer.class || type == long.class
				|| type == Long.class) {
			return "INTEGER";
		} else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		} else if (type == byte[].class) {
			return "BLOB";
		}
		throw new IllegalArgumentException("Unsupported column type " + type.getName());
	}

	/**
	 * The model's column values, and its Id when it has one, for an insert or replace.
	 */
	ContentValues toValues(Model model) {
		ContentValues values = new ContentValues();
		if (model.mId != null) {
			values.put(ID, model.mId);
		}
		try {
			for (Map.Entry<String, Field> column : mColumns.entrySet()) {
				Object value = toSqlArg(column.getValue().get(model));
				String name = column.getKey();
				if (value == null) {
					values.putNull(name);
				} else if (value instanceof Long) {
					values.put(name, (Long) value);
				} else if (value instanceof Double) {
					values.put(name, (Double) value);
				} else if (value instanceof byte[]) {
					values.put(name, (byte[]) value);
				} else {
					values.put(name, (String) value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	/**
	 * A value as SQLite stores it: null, Long (booleans as 1 or 0), Double, byte[] or String. A
	 * model stands for its row id.
	 */
	public static Object toSqlArg(Object value) {
		if (value == null || value instanceof byte[]) {
			return value;
		} else if (value instanceof Model) {
			return ((Model) value).mId;
		} else if (value instanceof Boolean) {
			return ((Boolean) value) ? 1L : 0L;
		} else if (value instanceof Float || value instanceof Double) {
			return ((Number) value).doubleValue();
		} else if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return value.toString();
	}

	public static Object[] toSqlArgs(Object[] values) {
		Object[] args = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = toSqlArg(values[i]);
		}
		return args;
	}

	/**
	 * One model per cursor row, with its fields and id filled; a NULL column leaves the field at
	 * its default. Closes the cursor.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> load(Cursor cursor) {
		List<T> rows = new ArrayList<T>();
		try {
			Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
			constructor.setAccessible(true);
			int idIndex = cursor.getColumnIndex(ID);
			while (cursor.moveToNext()) {
				T row = (T) constructor.newInstance();
				row.mId = cursor.getLong(idIndex);
				for (Map.Entry<String, Field> column : mColumns.entrySet()) {
					int index = cursor.getColumnIndex(column.getKey());
					if (index >= 0 && !cursor.isNull(index)) {
						Field field = column.getValue();
						field.set(row, readValue(cursor, index, field.getType()));
					}
				}
				rows.add(row);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return rows;
	}

	private static Object readValue(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(index);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		} else if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		}
		return cursor.getBlob(index);
	}
}
