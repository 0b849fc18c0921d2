/*
 * Opens the contact cache database and creates the myuser table. onUpgrade just runs the IF NOT
 * EXISTS create again, so existing cached contacts and columns are kept across versions.
 */
package com.dorlatix.newAndroidzb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 联系人缓存库 (myusers)
 * 表 myuser: _id, name 姓名, phone 号码(以" | "分隔), conid 联系人id, conver 联系人版本
 */
public class SQLiteUser extends SQLiteOpenHelper {

	public SQLiteUser(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS myuser (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " name TEXT, phone TEXT, conid TEXT, conver TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (db != null) {
			onCreate(db);
		}
	}
}
