/*
 * Wraps SQLiteOpenHelper: its lifecycle callbacks go to an optional ISqliteUpdate, and the CRUD
 * helpers either take the table, values and where arguments directly or read them from a BaseInfo.
 * The BaseInfo overloads pass through getWhereArgs, where the default bPk true binds only the
 * primary-key value and false binds the whereArgs list, both against the same whereClause. Insert,
 * update and delete open a writable database and close it after each call. Cursor-returning
 * queries leave the database open and hand the cursor to the caller, while the BaseInfo and list
 * queries close their cursors themselves.
 */
package com.ralmelio.android.sqlite;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Used by the two constructors that take no name: the file db.db3 at schema version 1.
	 */
	private static final String DBNAME = "db.db3";
	private static final int VERSION = 1;
	/**
	 * Null is allowed; each lifecycle callback checks for it and then does nothing.
	 */
	private ISqliteUpdate sqliteUpdate = null;

	/**
	 * The other constructors delegate here. SQLiteOpenHelper compares version with the stored one
	 * to choose between onCreate, onUpgrade and onDowngrade.
	 */
	public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, ISqliteUpdate sqliteUpdate) {
		// 必须通过super调用父类当中的构造函数
		super(context, name, factory, version);
		this.sqliteUpdate = sqliteUpdate;

	}

	public SQLiteHelper(Context context, ISqliteUpdate sqliteUpdate) {
		this(context, DBNAME, null, VERSION, sqliteUpdate);

	}

	public SQLiteHelper(Context context, int version, ISqliteUpdate sqliteUpdate) {
		this(context, DBNAME, null, version, sqliteUpdate);

	}

	public SQLiteHelper(Context context, String name, int version, ISqliteUpdate sqliteUpdate) {
		this(context, name, null, version, sqliteUpdate);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (sqliteUpdate != null)
			sqliteUpdate.onCreate(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (sqliteUpdate != null)
			sqliteUpdate.onUpgrade(db, oldVersion, newVersion);
	}

	@SuppressLint("NewApi")
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (sqliteUpdate != null)
			sqliteUpdate.onDowngrade(db, oldVersion, newVersion);
	}

	/**
	 * 
	 * @param info
	 * @return 返回新插入记录的行号（rowid），如果insert执行失败，则会返回-1。
	 */
	public long insert(BaseInfo info) {

		// The database is closed right after the insert, so each call opens it anew; info.values
		// supplies the columns.
		SQLiteDatabase db = getWritableDatabase();
		long rowid = db.insert(info.getTableName(), null, info.values);
		db.close();

		return rowid;
	}

	public long insert(String table, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		long rowid = db.insert(table, null, values);
		db.close();

		return rowid;
	}

	/**
	 * 更新指定id的项
	 * 
	 * @param info
	 * @return 受影响的行数
	 */
	public int update(BaseInfo info) {
		// Example: BaseInfo("user","id") with pk value 5 updates table user WHERE id=? bound to
		// {"5"}.
		return update(info, true);
	}

	public int update(BaseInfo info, Boolean bPk) {
		// With bPk false the caller must have set whereClause to hold one ? per entry in
		// whereArgs, because the same clause is used in both cases.
		return update(info.getTableName(), info.values, info.whereClause, info.getWhereArgs(bPk));
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		int count = db.update(table, values, whereClause, whereArgs);
		db.close();

		return count;
	}

	/**
	 * 根据id删除记录 id 是BaseInfo中的pkValue 不是BaseInfo的pkName
	 * 
	 * @param info
	 * @return 返回0 失败 否则 其他
	 */
	public int delete(BaseInfo info) {

		return delete(info, true);
	}

	public int delete(BaseInfo info, Boolean bPk) {

		// Binding works as in update: bPk picks either the pk value or whereArgs for
		// info.whereClause.
		return delete(info.getTableName(), info.whereClause, info.getWhereArgs(bPk));
	}

	/**
	 * 
	 * @param table
	 * @param whereClause
	 *            如 id = ? AND a = ?
	 * @param whereArgs
	 * @return 删除的行数
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		int count = db.delete(table, whereClause, whereArgs);
		db.close();

		return count;
	}

	public Boolean isExists(BaseInfo info) {
		return isExists(info, true);
	}

	public Boolean isExists(BaseInfo info, Boolean bPk) {
		return isExists(info.getTableName(), info.whereClause, info.getWhereArgs(bPk));
	}

	/**
	 * Any first row counts as a match. The cursor is closed here, but the readable database opened
	 * by query stays open.
	 */
	public Boolean isExists(String tableName, String selection, String[] selectionArgs) {
		Boolean bRet = false;
		Cursor c = query(tableName, selection, selectionArgs);
		if (c != null) {
			if (c.moveToNext())
				bRet = true;
			c.close();
		}
		return bRet;
	}

	/**
	 * The database is not closed, so the returned cursor stays usable; the caller must close the
	 * cursor.
	 */
	public Cursor query(String table, String selection, String[] selectionArgs) {
		SQLiteDatabase db = getReadableDatabase();
		return db.query(table, null, selection, selectionArgs, null, null, null);
	}

	public Cursor query(String table, String selection, String[] selectionArgs, String orderBy) {
		SQLiteDatabase db = getReadableDatabase();
		return db.query(table, null, selection, selectionArgs, null, null, orderBy);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		SQLiteDatabase db = getReadableDatabase();
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * 按主键查询
	 * 
	 * @param info 带主键值的查询对象
	 * @return 查询结果，无记录时返回null
	 */
	@SuppressWarnings("unchecked")
	public <T extends BaseInfo> T query(T info) {
		// t starts as info, so rows whose fromCursor gives null keep info. With several rows the
		// last non-null result wins, and no rows or an error gives null.
		T t = info;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = getReadableDatabase();
			// This always binds the primary-key value, so any whereArgs on info are ignored here.
			cursor = db.query(info.getTableName(), null, info.whereClause, info.getWhereArgs(true), null, null, null);
			Boolean bSucceed = false;
			if (cursor != null) {
				while (cursor.moveToNext()) {
					bSucceed = true;
					Object obj = info.fromCursor(cursor);
					if (obj != null)
						t = (T) obj;
				}
			}
			if (!bSucceed) {
				t = null;
			}
		} catch (Exception e) {
			// 查询出错时返回null
			t = null;
		} finally {
			// The cursor and the database are closed even when the query throws.
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}

		return t;
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseInfo> List<T> query(String table, String selection, String[] selectionArgs, Class<T> t) {
		return query(table, null, selection, selectionArgs, null, null, null, t);
	}

	public <T extends BaseInfo> List<T> query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, Class<T> t) {
		List<T> lst = new ArrayList<T>();
		Cursor cursor = null;
		try {
			// T needs an accessible no-argument constructor. If newInstance or the query throws,
			// the stack trace is printed and the rows gathered so far are returned, possibly none.
			T info = t.newInstance();
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
			if (cursor != null) {

				// The same prototype instance parses every row, and rows it maps to null are
				// skipped. Only the cursor is closed afterwards, not the database.
				while (cursor.moveToNext()) {
					@SuppressWarnings("unchecked")
					T obj = (T) info.fromCursor(cursor);
					if (obj != null)
						lst.add(obj);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return lst;
	}

	/**
	 * The caller must close the returned cursor; selectionArgs bind to the ? marks in sql in
	 * order.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		SQLiteDatabase db = getReadableDatabase();
		return db.rawQuery(sql, selectionArgs);
	}
}
