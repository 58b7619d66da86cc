/*
 * Describes one table row for SQLiteHelper: the table name, the primary-key column and value, a
 * where clause with its arguments, and the ContentValues to insert or update. getWhereArgs chooses
 * which arguments bind to the clause.
 */
package com.ralmelio.android.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class BaseInfo {
	/**
	 * 数据库表名
	 */
	private String tableName;
	/**
	 * 数据库中的主键列名
	 */
	private String pkName;
	/**
	 * 主键对应的value
	 */
	private String pkValue = null;
	/**
	 * 数据库操作的where择条件 如： pk = ?
	 */
	public String whereClause; // key = ? AND "+key2=? AND ...
	/**
	 * 数据库操作的where择条件参数 如： params= pkValue;
	 */
	public List<String> whereArgs = new ArrayList<String>();
	/**
	 * 待插入/更新的项 <key,value>
	 */
	public ContentValues values = new ContentValues();

	public BaseInfo(String tableName, String pkName) {
		this.tableName = tableName;
		this.pkName = pkName;
		// Example: pkName "id" gives "id=?". A caller that replaces this clause to use whereArgs
		// must keep one ? per argument.
		this.whereClause = this.pkName + "=?";
	}

	protected <T> void setPkValue(T value) {
		// String.valueOf turns a null value into the text "null", so pkValue stays null only until
		// this is first called.
		this.pkValue = String.valueOf(value);
	}

	public String getTableName() {
		return tableName;
	}

	public String getPkName() {
		return pkName;
	}

	public String[] getWhereArgs(Boolean bPk) {
		String[] params;
		// A null bPk throws NullPointerException on unboxing.
		if (bPk) {
			params = new String[] { pkValue };
		} else {
			params = new String[whereArgs.size()];
			whereArgs.toArray(params);
		}
		return params;
	}

	public Object fromCursor(Cursor cursor) {

		return null;
	}

}
