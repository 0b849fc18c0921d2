/*
 * Keeps a local table of advertisements in a database named myAdvertis, where the methods find
 * rows by the adId text column. getdbUser creates the helper lazily from ApplicationBase.ThisApp,
 * so the other methods work even if initSQL was never called. getAllAdvertis posts its result to
 * the Handler set by setHandler, while insert, delete and update return a boolean. The data
 * methods are synchronized, and the read, insert and delete methods reuse the cursor field.
 */
package com.dorlatix.newAndroidzb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

public class DbApiAdvertis {

	private SQLiteDatabase db;
	private SQLiteAdvertis dbHelper;
	private Handler mHandler;
	private int msgID;
	private Cursor cursor;
	/**
	 * An instance field starting at 4 and passed to the helper as the schema version.
	 */
	private int DB_VERSION = 4;

	public void setHandler(Handler mHandler, int id) {
		this.mHandler = mHandler;
		msgID = id;
	}

	public void initSQL(Context context) {
		try {
			if (dbHelper == null) {
				dbHelper = new SQLiteAdvertis(context, "myAdvertis", null,
						DB_VERSION);
			}
			if (db == null) {
				db = dbHelper.getWritableDatabase();
			}
		} catch (IllegalArgumentException e) {
			// Left-to-right evaluation turns 4 into 5, then passes 4 and 4 to onUpgrade, leaving
			// DB_VERSION at 4.
			DB_VERSION++;
			if (db != null && dbHelper != null) {
				dbHelper.onUpgrade(db, --DB_VERSION, DB_VERSION);
			}
		}
	}

	/**
	 * Creates the helper on first use, so callers need not call initSQL themselves.
	 */
	public SQLiteAdvertis getdbUser() {
		if (dbHelper == null) {
			initSQL(ApplicationBase.ThisApp);
		}
		return dbHelper;
	}

	// 得到所有广告
	public synchronized void getAllAdvertis() {
		try {
			SQLiteDatabase db = getdbUser().getWritableDatabase();

			cursor = db
					.query("myAdvertis",
							// 查询字段
							new String[] { "_id", "adTime", "adId", "adStatus",
									"adTitle", "adCon", "adurl" },
							// 查询条件
							null,
							// value
							null,
							// 分组，null
							null,
							// 筛选分组的说明
							null,
							// 排序
							null);
			int num = cursor.getCount();
			String[][] addid = null;
			if (num > 0) {
				// Each row holds time, id, status, title, content and url, in that order.
				addid = new String[num][6];

				// 取得数据表字段所在数据表里的列数
				int indextime = cursor.getColumnIndex("adTime");
				int indexid = cursor.getColumnIndex("adId");
				int indexstatue = cursor.getColumnIndex("adStatus");
				int indextitle = cursor.getColumnIndex("adTitle");
				int indexcon = cursor.getColumnIndex("adCon");
				int indexurl = cursor.getColumnIndex("adurl");

				// 使用游标从后往前取出数据库表的全部数据
				int row = 0;

				// Rows are copied from last to first: with 3 rows, addid[0] comes from cursor
				// position 2 and addid[2] from position 0.
				cursor.moveToLast();

				while (!cursor.isBeforeFirst()) {
					try {
						addid[row][0] = cursor.getString(indextime);
						addid[row][1] = cursor.getString(indexid);
						addid[row][2] = cursor.getString(indexstatue);
						addid[row][3] = cursor.getString(indextitle);
						addid[row][4] = cursor.getString(indexcon);
						addid[row][5] = cursor.getString(indexurl);
					} catch (Exception e) {
					}

					row++;
					cursor.moveToPrevious();
				}
			}

			// With no rows, the message object is null rather than an empty array.
			Message mesg = new Message();
			mesg.what = msgID;
			mesg.obj = addid;
			mHandler.sendMessage(mesg);

			if (!cursor.isClosed()) {
				cursor.close();
			}

			if (db.isOpen()) {
				db.close();
			}

		} catch (Exception e) {

		}
	}

	// 插入单一广告
	public synchronized boolean insertAdvertis(String str_adtime,
			String str_adid, String str_adstate, String str_adtitle,
			String str_adcon, String str_adurl) {
		boolean result = false;
		// A null or empty ad id is refused before the database is opened.
		if (str_adid == null || "".equals(str_adid)) {
			return result;
		}

		try {
			SQLiteDatabase db = getdbUser().getWritableDatabase();

			cursor = db
					.query("myAdvertis",
							// 查询字段
							new String[] { "_id", "adTime", "adId", "adStatus",
									"adTitle", "adCon", "adurl" },
							// 查询条件
							null,
							// value
							null,
							// 分组，null
							null,
							// 筛选分组的说明
							null,
							// 排序
							null);

			long rowId = -1;
			try {
				ContentValues values = new ContentValues();
				values.put("adTime", str_adtime);
				values.put("adId", str_adid);
				values.put("adStatus", str_adstate);
				values.put("adTitle", str_adtitle);
				values.put("adCon", str_adcon);
				values.put("adurl", str_adurl);

				rowId = db.insert("myAdvertis", "_id", values);
			} catch (Exception e) {
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}

			if (db.isOpen()) {
				db.close();
			}
			// The result is true only if the insert returned a row id; a failed or thrown insert
			// gives false.
			result = rowId != -1;
		} catch (Exception e) {

		}

		return result;
	}

	// 删除单一广告
	public synchronized boolean delAdvertis(String adid) {

		boolean result = false;

		if (adid == null || "".equals(adid)) {
			return result;
		}

		try {

			String id1;

			SQLiteDatabase db = getdbUser().getWritableDatabase();

			cursor = db
					.query("myAdvertis",
							// 查询字段
							new String[] { "_id", "adTime", "adId", "adStatus",
									"adTitle", "adCon", "adurl" },
							// 查询条件
							null,
							// value
							null,
							// 分组，null
							null,
							// 筛选分组的说明
							null,
							// 排序
							null);

			cursor.moveToFirst();

			int numID = cursor.getColumnIndex("adId");

			// Scans for the first row whose adId matches, then deletes every row with that adId
			// and stops.
			while (!cursor.isAfterLast()) {

				id1 = cursor.getString(numID);

				if (id1 != null && id1.equals(adid)) {
					db.delete("myAdvertis", "adId=?",
							new String[] { adid });

					break;
				} else {
					cursor.moveToNext();
				}
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}

			if (db.isOpen()) {
				db.close();
			}
			// The result is true whenever no exception occurred, including when no row matched.
			result = true;
		} catch (Exception e) {

		}

		return result;
	}

	// 更新广告状态
	public synchronized boolean updateAdvertis(String adid, String adstate) {

		boolean result = false;
		if (adid == null || "".equals(adid)) {
			return result;
		}
		SQLiteDatabase db = getdbUser().getWritableDatabase();

		// 创建一个ContentValues对象用于保存要更新的字段
		ContentValues values = new ContentValues();

		values.put("adStatus", adstate);

		// The result is true when at least one row had its status changed, and false when the id
		// matched nothing.
		if (db.update("myAdvertis", values, "adId=?",
				new String[] { adid }) > 0) {

			if (db.isOpen()) {
				db.close();
			}
			result = true;
		} else {

			if (db.isOpen()) {
				db.close();
			}
			result = false;
		}

		return result;
	}
}
