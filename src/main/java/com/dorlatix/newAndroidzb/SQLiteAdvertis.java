/*
 * Opens the announcement database and creates the myAdvertis table. An upgrade only repeats the IF
 * NOT EXISTS create, so stored announcements survive a version change and the table's columns stay
 * as first created.
 */
package com.dorlatix.newAndroidzb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 公告库 (myAdvertis)
 * 表 myAdvertis: _id, adTime, adId, adStatus, adTitle, adCon, adurl
 */
public class SQLiteAdvertis extends SQLiteOpenHelper {

	public SQLiteAdvertis(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS myAdvertis (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " adTime TEXT, adId TEXT, adStatus TEXT, adTitle TEXT, adCon TEXT, adurl TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (db != null) {
			onCreate(db);
		}
	}
}
