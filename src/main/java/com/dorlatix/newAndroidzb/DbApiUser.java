/*
 * Stores contact rows (name, phone, conid, conver) in the "myuser" table of the "myusers" SQLite
 * database and reads them back. The helper is created on first use through getdbUser and initSQL,
 * using the application context. Reads do not return a value: they post a Handler message whose
 * target and what come from setHandler, so setHandler must be called before getAllUsersArraryList.
 * The data methods are synchronized on the instance because they share the cursor field, and each
 * call opens the writable database itself and closes it at the end of its normal path.
 */
package com.dorlatix.newAndroidzb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

public class DbApiUser {

	/**
	 * Created once and reused; stays null until initSQL builds it.
	 */
	public SQLiteUser dbHelper;
	/**
	 * Shared by every query method; the synchronized methods stop two calls from overwriting it at
	 * the same time.
	 */
	public Cursor cursor;
	Handler mHandler;
	/**
	 * Copied into Message.what so the receiver can tell this result apart from other messages on
	 * the same Handler.
	 */
	int msgID;
	public void setHandler(Handler argHandler, int argMsgType) {

		mHandler = argHandler;
		msgID = argMsgType;
	}
	/**
	 * Passed to the helper as the schema version; initSQL raises it by one when the helper
	 * constructor throws IllegalArgumentException.
	 */
	public static int DB_VERSION = 3; // 用来记录数据库版本号。
	public DbApiUser() {
	}

	/**
	 * Builds the helper only once. On IllegalArgumentException dbHelper stays null and DB_VERSION
	 * goes up, so the next getdbUser call tries again with the higher version.
	 */
	public void initSQL(Context context) {
		try {
			if (dbHelper == null) {
				dbHelper = new SQLiteUser(context, "myusers", null, DB_VERSION);
			}
		} catch (IllegalArgumentException e) {
			DB_VERSION++;
		}
	}
	/**
	 * Falls back to the application-wide context in ApplicationBase.ThisApp, so callers need no
	 * Context of their own.
	 */
	public SQLiteUser getdbUser() {
		if (dbHelper == null) {
			initSQL(ApplicationBase.ThisApp);
		}
		return dbHelper;
	}

	String name1;
	String phone1;

	/**
	 * Reads every row and posts the rows as an ArrayList of maps keyed by
	 * Contect.CONTACTITEM[0..3]. An empty table still posts an empty list.
	 */
	public synchronized void getAllUsersArraryList() {
		SQLiteDatabase db = null;
		try {
			db = this.getdbUser().getWritableDatabase();
			cursor = db.query("myuser", new String[] { "_id", "name", "phone",
					"conid", "conver" }, null, null, null, null, null);
			// 获得所有的行
			int num = cursor.getCount();
			ArrayList<HashMap<String, Object>> myArrayList = new ArrayList<HashMap<String, Object>>();
			if (num > 0) {
				int name = cursor.getColumnIndex("name");
				int hometown = cursor.getColumnIndex("phone");
				int conid = cursor.getColumnIndex("conid");
				int conver = cursor.getColumnIndex("conver");
				// Walks from the last cursor row back to the first, so the list comes out in
				// reverse query order; for example, rows A, B, C are posted as C, B, A.
				cursor.moveToLast();
				while (!cursor.isBeforeFirst()) {
					// A row that throws while being read is skipped, and the walk continues.
					try {
						String name1 = cursor.getString(name);
						String phone1 = cursor.getString(hometown);
						String conid1 = cursor.getString(conid);
						String conver1 = cursor.getString(conver);

						HashMap<String, Object> map = new HashMap<String, Object>();
						// Null columns become empty strings, so receivers can call toString on
						// every value.
						map.put(Contect.CONTACTITEM[0], name1 == null ? ""
								: name1);
						map.put(Contect.CONTACTITEM[1],
								phone1 == null ? "" : phone1);
						map.put(Contect.CONTACTITEM[2], conid1 == null ? ""
								: conid1);
						map.put(Contect.CONTACTITEM[3], conver1 == null ? ""
								: conver1);
						myArrayList.add(map);
					} catch (Exception e) {
					}
					cursor.moveToPrevious();
				}

			}
			Message mesg = new Message();
			mesg.what = msgID;
			mesg.obj = myArrayList;
			// Throws if setHandler was never called; the outer catch then swallows it and the
			// finally block still closes the cursor and database.
			mHandler.sendMessage(mesg);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
	}

	/**
	 * Replaces the stored contacts with argList: it first deletes each existing row by its conid,
	 * then inserts each map. Returns false for a null or empty list, or when opening or querying
	 * fails. Returns true once the loop ends, even if single rows failed.
	 */
	public synchronized boolean insertUser(
			ArrayList<HashMap<String, Object>> argList) {
		boolean issaveOk = false;
		if (argList == null || argList.size() == 0)
			return issaveOk;
		try {
			SQLiteDatabase db = this.getdbUser().getWritableDatabase();
			cursor = db.query("myuser", new String[] { "_id", "name", "phone",
					"conid", "conver" }, null, null, null, null, null);

			int t = argList.size();

			cursor.moveToFirst();
			int numID = cursor.getColumnIndex("conid");
			String phone1;
			// Each delete uses the conid of the row under the cursor; a delete that throws is
			// ignored and the walk goes on.
			while (!cursor.isAfterLast()) {
				phone1 = cursor.getString(numID);
				try {
					db.delete("myuser", "conid=?",
							new String[] { phone1 });

				} catch (Exception e) {
				}
				cursor.moveToNext();
			}

			for (int a = 0; a < t; a++) {
				try {
					// 要添加的内容 ContentValues
					ContentValues cv = new ContentValues();
					// A map missing one of the four keys throws on toString, and only that entry
					// is skipped.
					cv.put("name", argList.get(a).get(Contect.CONTACTITEM[0])
							.toString());
					cv.put("phone", argList.get(a).get(Contect.CONTACTITEM[1])
							.toString());
					cv.put("conid", argList.get(a).get(Contect.CONTACTITEM[2])
							.toString());
					cv.put("conver", argList.get(a).get(Contect.CONTACTITEM[3])
							.toString());
					db.insert("myuser", "_id", cv);
				} catch (Exception e) {
				}
			}

			if (!cursor.isClosed())
				cursor.close();
			if (db.isOpen())
				db.close();
			issaveOk = true;

		} catch (Exception e) {

		}

		return issaveOk;
	}

	/**
	 * Appends each map as a new row without removing existing ones; the return value follows the
	 * same rule as insertUser.
	 */
	public synchronized boolean insertUserNews(
			ArrayList<HashMap<String, Object>> argList) {
		boolean issaveOk = false;
		if (argList == null || argList.size() == 0)
			return issaveOk;
		try {
			SQLiteDatabase db = this.getdbUser().getWritableDatabase();
			cursor = db.query("myuser", new String[] { "_id", "name", "phone",
					"conid", "conver" }, null, null, null, null, null);
			int t = argList.size();
			for (int a = 0; a < t; a++) {
				try {
					// 要添加的内容 ContentValues
					ContentValues cv = new ContentValues();
					cv.put("name", argList.get(a).get(Contect.CONTACTITEM[0])
							.toString());
					cv.put("phone", argList.get(a).get(Contect.CONTACTITEM[1])
							.toString());
					cv.put("conid", argList.get(a).get(Contect.CONTACTITEM[2])
							.toString());
					cv.put("conver", argList.get(a).get(Contect.CONTACTITEM[3])
							.toString());
					db.insert("myuser", "_id", cv);
				} catch (Exception e) {
				}
			}
			if (!cursor.isClosed())
				cursor.close();
			if (db.isOpen())
				db.close();
			issaveOk = true;
		} catch (Exception e) {
		}
		return issaveOk;

	}

	/**
	 * Expects name, phone, conid and conver at indexes 0 to 3; a shorter array is refused and the
	 * method returns false.
	 */
	public synchronized boolean inserrNewUser(String[] argList) {
		boolean issaveOk = false;
		if (argList == null || argList.length < 4)
			return issaveOk;
		try {
			SQLiteDatabase db = this.getdbUser().getWritableDatabase();
			cursor = db.query("myuser", new String[] { "_id", "name", "phone",
					"conid", "conver" }, null, null, null, null, null);

			// Removes stored rows whose conid equals argList[2] before inserting, so that conid
			// ends up with one fresh row. The loop stops at the first match because the delete
			// already covers every row with that conid.
			cursor.moveToFirst();
			int numID = cursor.getColumnIndex("conid");
			String phone1;
			while (!cursor.isAfterLast()) {
				phone1 = cursor.getString(numID);
				if (phone1 != null && phone1.equals(argList[2])) {
					db.delete("myuser", "conid=?",
							new String[] { (argList[2]) });
					break;
				}
				cursor.moveToNext();
			}

			try {
				// 要添加的内容 ContentValues
				ContentValues cv = new ContentValues();
				cv.put("name", argList[0]);
				cv.put("phone", argList[1]);
				cv.put("conid", argList[2]);
				cv.put("conver", argList[3]);
				// SQLiteDatabase.insert returns -1 on failure, so true here means the row was
				// written.
				issaveOk = db.insert("myuser", "_id", cv) != -1;
			} catch (Exception e) {
			}
			if (!cursor.isClosed())
				cursor.close();
			if (db.isOpen())
				db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return issaveOk;
	}

	/**
	 * Deletes the rows whose conid equals argVers. Returns false for null, for an empty string or
	 * when a database call throws, and true otherwise, even when no row matched.
	 */
	public synchronized boolean delUser(String argVers) {
		boolean issaveOk = false;
		if (argVers == null || "".equals(argVers))
			return issaveOk;
		try {
			SQLiteDatabase db = this.getdbUser().getWritableDatabase();
			cursor = db.query("myuser", new String[] { "_id", "name", "phone",
					"conid", "conver" }, null, null, null, null, null);

			cursor.moveToFirst();
			int numID = cursor.getColumnIndex("conid");
			String phone1;
			while (!cursor.isAfterLast()) {
				phone1 = cursor.getString(numID);
				if (phone1 != null && phone1.equals(argVers)) {
					db.delete("myuser", "conid=?",
							new String[] { (argVers) });
					break;
				}
				cursor.moveToNext();
			}

			if (!cursor.isClosed())
				cursor.close();
			if (db.isOpen())
				db.close();
			issaveOk = true;
		} catch (Exception e) {
		}
		return issaveOk;
	}
}
