/*
 * SQLite store of warning IDs marked as read: one table with an autoincrement key and a warningid
 * text column. The values passed to insert must use that column name, and queryId returns the
 * matching rows for one ID.
 */
package com.zalmevik.snap.warning;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 已读告警记录（本地数据库）
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "warning.db";
	private static final String TABLE_NAME = "readwarning";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, warningid TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, and every stored read mark with it, before
		// recreating it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	// 插入一条已读记录
	public void insert(ContentValues values) {
		getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	// 按告警ID查询
	public Cursor queryId(String id) {
		// The ID is bound as a query parameter, and the caller owns the returned cursor and must
		// close it.
		return getReadableDatabase().query(TABLE_NAME, null, "warningid=?", new String[] { id }, null, null, null);
	}
}
