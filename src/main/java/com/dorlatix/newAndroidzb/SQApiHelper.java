/*
 * Opens the per-user network SMS database and creates its newsmsmsg table. onUpgrade re-runs the
 * IF NOT EXISTS create, so a version bump adds the table only where it is missing and leaves an
 * existing table and its rows as they are.
 */
package com.dorlatix.newAndroidzb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 网络短信库 (用户名+"newsmsmessage")
 * 表 newsmsmsg: _id, name, phone, time, message, statusread, statussend, msgid, username
 */
public class SQApiHelper extends SQLiteOpenHelper {

	public SQApiHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS newsmsmsg (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " name TEXT, phone TEXT, time TEXT, message TEXT, statusread TEXT,"
				+ " statussend TEXT, msgid TEXT, username TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (db != null) {
			onCreate(db);
		}
	}
}
