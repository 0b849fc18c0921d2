package com.dorlatix.newAndroidzb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地拨出记录库 (Data.DB_NAME)
 * 表 OCZB: _idzb, numberzb 号码, timezb 排序时间, timeshowzb 显示时间
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	public SQLiteHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS OCZB (_idzb INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " numberzb TEXT, timezb TEXT, timeshowzb TEXT)");
	}

	/**
	 * Data.initSQL calls this itself, with db still null when the open failed.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (db != null) {
			onCreate(db);
		}
	}
}
