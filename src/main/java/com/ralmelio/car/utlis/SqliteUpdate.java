/*
 * Builds the single TechInfo table for the library's SQLite helper. That helper runs onCreate for
 * a new database and onUpgrade or onDowngrade when the stored version differs. Both version
 * changes drop the table and rebuild it through onCreate, so every cached row is lost.
 */
package com.ralmelio.car.utlis;

import android.database.sqlite.SQLiteDatabase;

import com.ralmelio.android.sqlite.ISqliteUpdate;
import com.ralmelio.car.models.TechInfo;

/**
 * The app's database: the TechInfo table, keyed by account. It only caches server data, so a
 * version change drops and recreates it.
 */
public class SqliteUpdate implements ISqliteUpdate {

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The account column is the primary key, so there is at most one row per account. IF NOT
		// EXISTS lets onCreate run again on an existing table without failing.
		db.execSQL("CREATE TABLE IF NOT EXISTS TechInfo ("
				+ TechInfo.KEY_ACCOUNT + " TEXT PRIMARY KEY, "
				+ TechInfo.KEY_ID + " INTEGER, "
				+ TechInfo.KEY_ABILITYID + " INTEGER, "
				+ TechInfo.KEY_ABILITYID_STRING + " TEXT, "
				+ TechInfo.KEY_LEVEL + " REAL, "
				+ TechInfo.KEY_LAT + " REAL, "
				+ TechInfo.KEY_LNG + " REAL, "
				+ TechInfo.KEY_SERVICECOUNT + " INTEGER, "
				+ TechInfo.KEY_PICURL + " TEXT, "
				+ TechInfo.KEY_REALNAME + " TEXT, "
				+ TechInfo.KEY_MESSAGEID + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping first matters: CREATE TABLE IF NOT EXISTS alone would keep the old table and
		// its old columns.
		db.execSQL("DROP TABLE IF EXISTS TechInfo");
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A downgrade takes the same path, so any version change resets the table.
		onUpgrade(db, oldVersion, newVersion);
	}
}
