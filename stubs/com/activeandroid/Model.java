package com.activeandroid;

/**
 * Stand-in for ActiveAndroid's Model (the ActiveAndroid library is not served by any registry): a
 * row of its subclass's table, whose @Column fields are the columns and whose row id is kept in the
 * "Id" column. The id is transient so Gson neither reads nor writes it.
 */
public abstract class Model {
	transient Long mId;

	/**
	 * Inserts the row, or replaces the row with this model's id when it was saved or loaded
	 * before; the new row id is kept for the next save.
	 */
	public void save() {
		TableInfo table = TableInfo.get(getClass());
		mId = ActiveAndroid.getDatabase().replaceOrThrow(table.getName(), null, table.toValues(this));
	}

	/**
	 * Deletes this model's row, when it was saved or loaded.
	 */
	public void delete() {
		ActiveAndroid.getDatabase().delete(TableInfo.get(getClass()).getName(), TableInfo.ID + "=?",
				new String[] { String.valueOf(mId) });
	}
}
