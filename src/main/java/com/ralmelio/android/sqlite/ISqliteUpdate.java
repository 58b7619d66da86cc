/*
 * SQLiteHelper forwards its create, upgrade and downgrade callbacks here, each given the open
 * database.
 */
package com.ralmelio.android.sqlite;

import android.database.sqlite.SQLiteDatabase;

public interface ISqliteUpdate {
	void onCreate(SQLiteDatabase db);

	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
