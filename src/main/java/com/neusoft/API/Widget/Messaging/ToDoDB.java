/*
 * Stores email accounts in a local SQLite table. The helper creates the table the first time the
 * database is opened, and each method below opens the readable or writable database itself.
 */
package com.neusoft.API.Widget.Messaging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The email accounts EmailService keeps: one row per account, columns _id, _name, _password.
 */
public class ToDoDB extends SQLiteOpenHelper {
	private final static String DATABASE_NAME = "todo_db";
	private final static int DATABASE_VERSION = 1;
	private final static String TABLE_NAME = "emailaccount";

	public ToDoDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is the primary key, so a second insert with the same id fails.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id TEXT PRIMARY KEY, _name TEXT, _password TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns every row and every column; the caller must close the cursor.
	 */
	public Cursor select() {
		return getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, null);
	}

	public Cursor selectById(String id) {
		return getReadableDatabase().query(TABLE_NAME, null, "_id = ?", new String[] { id }, null, null, null);
	}

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 when the row could not be inserted, as
	 * with a duplicate _id.
	 */
	public long insert(String id, String name, String password) {
		ContentValues cv = new ContentValues();
		cv.put("_id", id);
		cv.put("_name", name);
		cv.put("_password", password);
		return getWritableDatabase().insert(TABLE_NAME, null, cv);
	}

	public void delete(String id) {
		getWritableDatabase().delete(TABLE_NAME, "_id = ?", new String[] { id });
	}
}
