package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for ActiveAndroid's Select query (the ActiveAndroid library is not served by any
 * registry): new Select().from(Model.class) starts a SELECT * over that model's table.
 */
public final class Select {

	public From from(Class<? extends Model> table) {
		return new From(table);
	}
}
