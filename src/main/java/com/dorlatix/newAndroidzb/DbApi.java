/*
 * Stores and reads chat messages in the SQLite table newsmsmsg, inside a database whose name
 * starts with the logged-in user's name. initSQL must run first to create the helper. setHandler
 * must supply the Handler and message code before getAllMsgs or getOneFriend, because both post
 * their results to that Handler instead of returning them. getAllMsgs builds one summary row per
 * phone with an unread count, and getOneFriend builds the detail list for one phone, then marks
 * its unread rows read through updateOneFriend. The write methods open the writable database on
 * each call and close it when done.
 */
package com.dorlatix.newAndroidzb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 消息表的值 ==_id,name,phone,message,time,statusread,statussend,msgid,username;如果statussend==2为接收的消息，否则为发送的消息，
 * statusread==1为已读，==0为未读
 */
public class DbApi {
	/**
	 * Created by initSQL and used by every query and write method, so calling them before initSQL
	 * throws; some methods catch that and some let it reach the caller.
	 */
	public SQApiHelper dbHelper;
	public SQLiteDatabase db;
	Handler mHandler;
	int msgID;
	/**
	 * Static, so a change made on initSQL's error path is seen by every instance; it is passed to
	 * the helper as the schema version.
	 */
	public static int DB_VERSION = 2;
	ArrayList<HashMap<String, Object>> arraySms;
	/**
	 * Scratch values that are overwritten for each cursor row in getAllMsgs and getOneFriend, so
	 * they hold only the last row read.
	 */
	String msgid, name, msgphone, msg, time, stread, stsend, userId, nums;
	HashMap<String, Object> mapSms;
	String user, password, autologin, savepassword, username;
	ArrayList<ChatingDetail> arraylist = null;
	String phone1, time1, msg1, mesgid1;
	String msg_fid, name1, rname1, type1, password1,
			savePswd1, AutoLogin1, to, to1, msg_fid1;

	/**
	 * The Handler and the what code stored here are put on the Message that getAllMsgs and
	 * getOneFriend send.
	 */
	public void setHandler(Handler mHandler, int id) {
		this.mHandler = mHandler;
		msgID = id;
	}

	public void initSQL(Context context) {

		try {
			if (context != null) {
				// Helper and database are each created at most once per instance, so a later call
				// keeps the first helper even if Data.username has changed since.
				if (dbHelper == null) {
					dbHelper = new SQApiHelper(context, Data.username
							+ "newsmsmessage", null, DB_VERSION);
				}
				if (db == null) {
					db = dbHelper.getWritableDatabase();
				}
			}
		} catch (IllegalArgumentException e) {
			// Arguments are evaluated left to right: from 2, the increment gives 3, the
			// pre-decrement passes 2, and the third argument also reads 2, so onUpgrade gets (2,
			// 2) and DB_VERSION ends where it started.
			DB_VERSION++;
			if (dbHelper != null && db != null) {
				dbHelper.onUpgrade(db, --DB_VERSION, DB_VERSION);
			}
		}
	}

	public SQApiHelper getdbHelper() {
		return dbHelper;
	}

	/**
	 * Rebuilds the conversation summary list for one account, keeping one entry per phone, and
	 * posts it to the Handler; an empty or null username does nothing and sends no message.
	 */
	public void getAllMsgs(String username) {
		if (username != null && !username.equals("")) {
			try {
				if (arraySms != null) {
					arraySms.clear();
				} else {
					arraySms = new ArrayList<HashMap<String, Object>>();
				}

				// This local variable hides the field db and is closed at the end of the method.
				SQLiteDatabase db = dbHelper.getWritableDatabase();

				Cursor cursor = db.query("newsmsmsg",
						// 查询字段
						new String[] { "_id", "name", "phone", "time",
								"message", "statusread", "statussend", "msgid",
								"username" }, "username=?",
						// 查询条件
						new String[] { username }, // value
						null, // 分组，null
						null, // 筛选分组的说明
						// 排序
						null);
				if (cursor.getCount() > 0) {
					// 取得数据表字段所在数据表里的列数
					int nameColumn = cursor.getColumnIndex("name");
					int phoneColumn = cursor.getColumnIndex("phone");
					int timeColumn = cursor.getColumnIndex("time");
					int msgColumn = cursor.getColumnIndex("message");
					int statusreadColumn = cursor.getColumnIndex("statusread");
					int statussendColumn = cursor.getColumnIndex("statussend");
					int msgidColumn = cursor.getColumnIndex("msgid");
					cursor.moveToFirst();
					// 使用游标取出数据库表的全部数据
					while (!cursor.isAfterLast()) {
						name = cursor.getString(nameColumn);
						msgphone = cursor.getString(phoneColumn);
						msg = cursor.getString(msgColumn);
						stread = cursor.getString(statusreadColumn);
						time = cursor.getString(timeColumn);
						stsend = cursor.getString(statussendColumn);
						msgid = cursor.getString(msgidColumn);

						// Each row starts with a count of 1 if it is unread and 0 if it is read;
						// merging with an earlier entry for the same phone below may raise it.
						if ("0".equals(stread)) {
							nums = "1";
						} else {
							nums = "0";
						}
						// 每个列表项里是一个HashMap对象 map
						// 剔除重复的号码，累计未读条数
						int arraySize = arraySms.size();
						int k = 0;
						HashMap<String, Object> map = null;
						String phone = null, shownums = null;
						// Earlier entries with the same phone are removed, so the row read later
						// from the cursor replaces them and the list keeps one entry per number.
						while (k < arraySize) {
							try {
								map = arraySms.get(k);

								phone = (String) map.get("ItemPhone");
								if (msgphone != null
										&& msgphone.equals(phone)) {

									if ("0".equals(stread)) {
										try {
											shownums = map.get(
													"ItemShowNums")
													.toString();
											int shownumborder = Integer
													.parseInt(shownums);

											// Only a positive earlier count is carried forward: an
											// existing "2" plus this unread row gives "3", but if
											// the earlier count was 0 the new count stays "1".
											if (shownumborder > 0) {
												nums = "" + (shownumborder + 1);
											}
										} catch (Exception e) {
										}
									}

									arraySms.remove(k);
								}
							} catch (Exception e) {
								break;
							}
							k++;
						}

						// The display name falls back to the phone when the name is empty; when
						// both are null, no name entry is added.
						mapSms = new HashMap<String, Object>();
						if (name != null && !name.equals("")) {
							mapSms.put(Newsmsmain.formSms[0], name);
						} else {
							if (msgphone != null)
								mapSms.put(Newsmsmain.formSms[0], msgphone);
						}
						mapSms.put(Newsmsmain.formSms[1], msgphone);
						mapSms.put(Newsmsmain.formSms[2], msg);
						mapSms.put(Newsmsmain.formSms[3], "ALT");
						mapSms.put(Newsmsmain.formSms[4], nums);

						mapSms.put(Newsmsmain.formSms[5], stread);

						mapSms.put(Newsmsmain.formSms[6], time);
						mapSms.put(Newsmsmain.formSms[7], Newsmstext
								.currentTimeStr());
						mapSms.put(Newsmsmain.formSms[8], msgid);

						mapSms.put(Newsmsmain.formSms[9], stsend);
						arraySms.add(mapSms);

						cursor.moveToNext();

					}
				}

				if (cursor != null) {
					cursor.close();
				}
				// The Message carries the arraySms field itself, so the receiver shares the same
				// list that the next call clears and refills.
				Message mesg = new Message();
				mesg.what = msgID;
				mesg.obj = arraySms;
				mHandler.sendMessage(mesg);

				if (db != null && db.isOpen()) {
					db.close();
				}

			} catch (Exception e) {
				System.out.println("------getAllMsgs error--410---e="
						+ e.getMessage());
			}
		}
	}

	/**
	 * Marks the unread rows of one conversation as read; fromphone is matched against the username
	 * column and tophone against the phone column.
	 */
	public synchronized void updateOneFriend(String fromphone, String tophone) {

		try {

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			Cursor cursor = db
					.query("newsmsmsg",
							// 查询字段
							new String[] { "_id", "name", "phone", "time",
									"message", "statusread", "statussend",
									"msgid", "username" },
							//查询条件
							"username=? AND phone=?",
							new String[] { fromphone, tophone },
							//分组
							null,
							// 筛选分组的说明
							null,
							// 排序
							null);

			int counts = cursor.getCount();
			if (counts > 0) {
				int statusreadColumn, form, to, idColumn, nameColum;
				String status1, strform, strto, dbID, name;
				while (cursor.moveToNext()) {
					statusreadColumn = cursor.getColumnIndex("statusread");
					status1 = cursor.getString(statusreadColumn);

					form = cursor.getColumnIndex("username");
					strform = cursor.getString(form);

					to = cursor.getColumnIndex("phone");
					strto = cursor.getString(to);

					idColumn = cursor.getColumnIndex("_id");
					dbID = cursor.getString(idColumn);

					// The query already filters on both columns, so in practice the deciding test
					// is statusread being "0".
					if ((fromphone.equals(strform) || tophone.equals(strto))
							&& "0".equals(status1)) {
						// 创建一个ContentValues对象用于保存要更新的字段
						ContentValues values = new ContentValues();

						// newsms的name保存手机号，在这里添加备注
						nameColum = cursor.getColumnIndex("name");
						name = cursor.getString(nameColum);

						// A stored name made only of digits is treated as a phone number and
						// replaced with the result of Data.getContactByName.
						if (Tool.isNumeric(name)) {
							values.put("name", Data.getContactByName(name));
						}
						values.put("statusread", "1");

						// 第一个参数为要修改的表名
						// 第二个参数是contentvalues实例对象，即包含修改后的数据
						// 第三个参数是该表的列名，是和第四个参数配套使用的，也就是你希望修改哪一行，完整的应该
						// 写成列名=?然后把列名通过第四个参数加进去
						// 第四个参数是一个字符串数组
						if (db.update("newsmsmsg", values,
								"_id=?", new String[] { dbID }) == 1) {
							System.out
									.println("---------268------updateOneFriend   update ok");
						}
					}
				}
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}

			if (db.isOpen()) {
				db.close();
			}
		} catch (Exception e) {
			System.out.println("-----286-----updateOneFriend error ");
		}
	}

	// 更新消息发送状态
	public synchronized void updateMsgStatus(String msgID, String status) {
		// Sets statussend on every row with this msgid; nothing here catches an exception from
		// opening or updating, so it reaches the caller.
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		// 添加要更改的字段及内容
		values.put("statussend", status);
		db.update("newsmsmsg", values, "msgid=?",
				new String[] { msgID });
		try {
			if (db.isOpen()) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 得到详细列表
	public void getOneFriend(String usename, String phone) {

		// Filters only on phone, so rows for that number from every account are listed; usename is
		// used only in the later updateOneFriend call.
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			Cursor cursor = db.query("newsmsmsg",
					// 查询字段
					new String[] { "_id", "name", "phone", "time", "message",
							"statusread", "statussend", "msgid", "username" },
					// 查询条件
					"phone=?", new String[] { phone }, null,
					// 筛选分组
					null,
					// 排序
					null);

			// The field is replaced on every call, so with no rows the message carries an empty
			// list.
			arraylist = new ArrayList<ChatingDetail>();
			if (cursor != null && cursor.getCount() > 0) {

				while (cursor.moveToNext()) {

					int phonecollumn = cursor.getColumnIndex("phone");
					int timespancollumn = cursor.getColumnIndex("time");
					int msgcollumn = cursor.getColumnIndex("message");
					int readcollumn = cursor.getColumnIndex("statusread");
					int sendcollumn = cursor.getColumnIndex("statussend");
					int msgidcollumn = cursor.getColumnIndex("msgid");

					phone1 = cursor.getString(phonecollumn);
					msg1 = cursor.getString(msgcollumn);
					time1 = cursor.getString(timespancollumn);

					stread = cursor.getString(readcollumn);

					stsend = cursor.getString(sendcollumn);
					mesgid1 = cursor.getString(msgidcollumn);
					int layout;
					// A statussend of "2" marks a received message and selects the incoming
					// layout; any other value, including empty, selects the outgoing one.
					if (!"2".equals(stsend)) {
						layout = R.layout.sms_out_css;
					} else {
						layout = R.layout.sms_in_css;
					}

					// Unread rows are reported as read in the detail list; the stored flag is
					// changed afterwards by updateOneFriend.
					if ("0".equals(stread)) {
						stread = "1";
					}

					ChatingDetail d1 = new ChatingDetail(stsend, time1, msg1,
							layout, mesgid1, phone1, stread);

					arraylist.add(d1);

				}
			}
			Message mesg = new Message();
			mesg.what = msgID;
			mesg.obj = arraylist;
			mHandler.sendMessage(mesg);

			if (!cursor.isClosed()) {
				cursor.close();
			}

			if (db.isOpen()) {
				db.close();
			}

		} catch (Exception e) {

		}

		// This runs even when the query above threw, because that failure is swallowed; the
		// Handler receives the list before the rows are marked read.
		try {
			updateOneFriend(usename, phone);
		} catch (Exception e) {

		}
	}

	// 新信息插入
	public synchronized int insertMsg(String name, String phone, String msg,
			String time, String showstate, String msgstateread,
			String msgstatesend, String username, String msgID) {
		// Null arguments become empty strings, so every column gets a non-null value.
		if (name == null) {
			name = "";
		}
		if (username == null) {
			username = "";
		}

		if (phone == null) {
			phone = "";
		}
		if (msg == null) {
			msg = "";
		}
		if (time == null) {
			time = "";
		}
		if (msgstateread == null) {
			msgstateread = "";
		}
		if (msgstatesend == null) {
			msgstatesend = "";
		}
		if (msgID == null) {
			msgID = "";
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = -1;
		// ContentValues类，是一个存储数据的容器，内部有一个哈希表来存储数据，它是一个能够被序列化的类
		try {
			// 把添加行的每个字段放到一个contentvlues对象中，向sqlitedatabase对象插入
			// 行记录，返回值是新一行记录的id
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("phone", phone);
			values.put("time", time);
			values.put("message", msg);
			values.put("username", username);
			values.put("statusread", msgstateread);
			values.put("statussend", msgstatesend);
			values.put("msgid", msgID);
			// The method returns 1 only when a row was written, and 0 otherwise.
			rowId = db.insert("newsmsmsg", "_id", values);
		} catch (Exception e) {
			Log.e("id", "======api====insertMsg=error==" + e.getMessage());
		}

		try {
			if (db.isOpen()) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// SQLiteDatabase.insert returns -1 on failure, and rowId also stays -1 if the insert
		// threw; both cases give 0, and any real row id gives 1.
		return rowId == -1 ? 0 : 1;
	}

	// 删除一条消息
	public synchronized void deleteMsg(String MSGID) {

		// Deletes every row carrying this msgid; without a helper it only logs.
		if (dbHelper != null) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.delete("newsmsmsg", "msgid=?",
						new String[] { MSGID });
				db.close();
			} catch (Exception e) {
				Log.e("id", "======api====deleteMsg=error==" + e.getMessage());
			}
		} else {
			Log.e("id", "======api====deleteMsg=error==dbHelper=null");

		}
	}

	// 删除整个聊天记录
	public synchronized void deleteOneFrined(String username, String phone) {
		try {
			// Removes the whole conversation between this account and one phone, matching both
			// columns.
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// 删除数据库表里的记录
			db.delete("newsmsmsg", "username=? AND phone=?",
					new String[] { username, phone });
			db.close();
		} catch (Exception e) {
			Log.e("id", "======api====deleteOneFrined=error==" + e.getMessage());
		}
	}

}
