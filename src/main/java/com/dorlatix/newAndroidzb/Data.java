/*
 * Acts as a shared helper base for the app's screens. Static fields hold session and settings
 * values, which getSaveData loads from the "zb_info" preferences and initBackStr overwrites from
 * server replies. Instance methods keep an outgoing-call history in the SQLite table OCZB and
 * mirror each new number into NewDial.listOldcall, then broadcast a refresh. Static lookups scan
 * Contect.m_arrayListContact to match numbers to contacts. The start* methods each reset
 * per-request fields and then run one request on a new thread. The reply is parsed into the static
 * Value and Msg, and a Message whose what is the caller's msgID is posted to the stored handler;
 * startHttp falls back to startHttp2 when its own attempts run out.
 */
package com.dorlatix.newAndroidzb;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.CallLog;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.util.DataBaseForArea;
import com.valnerio.tcp.ServerAddressProvider;
import com.dorlatix.newAndroidzb.uitl.Clog;
import com.dorlatix.newAndroidzb.uitl.Constant;
import com.dorlatix.newAndroidzb.uitl.HelpUtil;
import com.dorlatix.newAndroidzb.view.LoadingActivity;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;

public class Data extends BaseActivity {

	public static final String mddiicall = "2Mmn#@rnco*+dNyD$#*^3n%7l8i*c#a=)opgsitiicnliwafdaUernJ897HJ.tvnReU8tuotiapn.nGSdfjiagh5@#";
	public static final String mddgjd = ".";
	public static final String mddgj = "2Mmn#@rnco*+dNyD$#*^3n%7l8i*c#a=)opgsitinliwafdaUernJ897HJ.tvnReU8tuotiapn.nGSdfjiagh5@#";
	public static final String mdd = "2Mmn#@rno*+dNyD$#*^3n%7l8i*C#a=)ogsitinliafdaUernJ897HJ.tvnReU8tuotian.nGSdfgh5@#";
	public static String username = "";
	public static String password = "";
	public static String isnewverser = "";
	public static String bindphone = "";
	public static String bindphoneTemp = "";
	public static String showcall = "";
	/**
	 * Fallback for showcall when reading "showcall" from preferences throws in getSaveData.
	 */
	public static String calltype = "1";
	public static String firstUse = "";
	public static String isreged = "";
	public static String isAutoAnswer = "0";
	public static String isedit = "";
	public static String isUserCall = "";
	public static String atuoLoad = "";
	public static String isIntroLoaded = "";
	public static String atuoBootCompleted = "";
	public static String onWapOrNet = "";
	public static String iscalledzb = "";
	public static String isclosed = "";
	public static String regUsername = "";
	public static String regPass = "";
	/**
	 * Counters loaded by getSaveData from the "callstimes" and "smsstimes" preference keys.
	 */
	public static int showcallstimes = 0;
	public static int showsmstimes = 0;
	public static String versions = "AndroidV2.3.3";
	public static String upVersions = "V2.3.3";
	public static String platform = "Android";
	public static String usermoney = "";
	public static int isshowedRenzhen = 0;
	String chargeNumber;
	String chargePass;
	String familyNumber;
	String mbNumber, mbName, mbAnswer;
	String callPhone = "";
	String regStr;
	String smsPhone;
	String smsStr;
	public static int dialStyle = 0;
	public static String showmoneytext = "";
	/**
	 * Loaded by getSaveData from the "saveNum" and "saveLens" preference keys, defaulting to 0.
	 */
	public static int saveNum = 0;
	public static int saveLens = 0;

	public static int currentSend = 0;
	public static int countSend = 0;
	public static int pagesSend = 0;

	/**
	 * Paging state for received items: decodeGetSMSXML sets countGet from the total-count tag and
	 * pagesGet as that count divided by 16, rounded up.
	 */
	public static int currentGet = 0;
	public static int countGet = 0;
	public static int pagesGet = 0;
	public static String showlookpass = "0";
	public static String iscloseshowSms = "0";

	// 回拨请求的发起时间
	public static long stimeCall = 0;

	static String changePhoneNumber;

	String contectName, contectMobile, contectPhone, contectID;

	/**
	 * Both are in milliseconds. get and startHttp apply only the connect timeout, startPost uses
	 * it plus 20000 (40 s), and startPostNew2 applies both values to its HttpClient.
	 */
	private final static int timeoutConnection = 20000;
	private final static int timeoutSocket = 20000;

	/**
	 * Filled by decodeGetSMSXML with one row per record and four columns in tag2, tag3, tag4, tag5
	 * order; it is null when the reply has no usable records.
	 */
	public static String[][] GetSms;

	/**
	 * Last HTTP status seen. It stays 0 when the request fails before a status is read, and it is
	 * then written as "Code=0" into strNetMsg.
	 */
	int netCode;
	// 网络异常的错误信息
	private String strNetMsg = "";

	/**
	 * Set by the start methods when the URL contains "newsm"; initBackStr then parses the ad id,
	 * ad URL and cmd tags.
	 */
	private boolean isNews;

	/**
	 * Set by startHttp/startHttp2 when the URL contains "getvaluem.asp"; initBackStr then reads
	 * <reText> into showmoneytext.
	 */
	private boolean isGetValue;

	/**
	 * Set when the URL contains "logincheckm"; initBackStr then reads <authen> into showcall and
	 * <mobile> into bindphone.
	 */
	private boolean isLoad;

	public boolean isCallBack;

	/**
	 * When true, result handling does not set the default failure Value. A reply without <retVal>
	 * is handed over raw through Msg, and one with it also sets isError.
	 */
	public boolean isCASMS;

	public boolean isTimeOut;

	/**
	 * Set when the response content type contains "image/bmp". In that case the body is not placed
	 * in backString, and Value and Msg are not parsed from it.
	 */
	public boolean isPic;

	public boolean isError;

	/**
	 * Content type of the last response. startHttp2 reads it right after get() to choose between
	 * the text and image paths.
	 */
	String contentType;

	public String postString;

	String commendPhone = "";

	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * Status parsed from <retVal>. The code treats "0" as the success case that unlocks extra
	 * parsing in initBackStr, and it sets "1" whenever no status could be read.
	 */
	public static String Value = "";
	/**
	 * "1" when a news reply contains "<cmd>1</cmd>", otherwise "0"; it is written only on the
	 * isNews success branch.
	 */
	public static String NewSmsValue = "";

	/**
	 * User-facing text for the last request. It holds the <msg> content or one of the fixed
	 * network error strings.
	 */
	public static String Msg = "";

	/**
	 * Database file name and schema version passed to SQLiteHelper. initSQL may change DB_VERSION
	 * temporarily.
	 */
	public static String DB_NAME = "myzb.db";
	public static int DB_VERSION = 3;
	/**
	 * Display form of the last call time, set as a side effect of getDataTimes. getDataTimes must
	 * therefore run before saveshowtime is written to the timeshowzb column.
	 */
	private String saveshowtime;

	public SQLiteDatabase db;
	public SQLiteHelper dbHelper;
	public Cursor cursor;
	/**
	 * Scratch indexes used by initBackStr between its tag lookups.
	 */
	private int sindex, eindex;
	public static boolean isRunned = false;

	/**
	 * isNeting is true while a request thread is running. Setting isCancelNet makes
	 * startHttp/startHttp2 stop retrying and skip the handler message, and those two methods clear
	 * it again at their start.
	 */
	public static boolean isNeting = false;
	public static boolean isCancelNet = false;
	public static boolean isCancelDown = false;

	/**
	 * Static dialog and views shared by showTips and showExitTips; each call replaces them with a
	 * new instance.
	 */
	private static Dialog dialogshow;

	private static Button exitleft, exitright;
	private static View viewShuxing;

	/**
	 * Creates the helper and opens a writable database. On IllegalArgumentException the increment
	 * and the pre-decrement cancel out: with DB_VERSION 3 it calls onUpgrade(db, 3, 3) and
	 * DB_VERSION ends at 3.
	 */
	public void initSQL(Context context) {
		try {
			dbHelper = null;
			dbHelper = new SQLiteHelper(context, DB_NAME, null, DB_VERSION);
			db = null;
			db = dbHelper.getWritableDatabase();
		} catch (IllegalArgumentException ex) {
			DB_VERSION++;
			dbHelper
					.onUpgrade(db, --DB_VERSION, DB_VERSION);
		}
	}

	/**
	 * Records an outgoing call number. Null or empty numbers are ignored, and the helper is
	 * created on demand.
	 */
	public void addCallNum(Context context, String _callnum) {
		if (_callnum == null || "".equals(_callnum))
			return;
		try {

			if (dbHelper == null) {
				dbHelper = new SQLiteHelper(context, DB_NAME, null, DB_VERSION);
			}
			// The query reads every OCZB row so that an earlier row for the same number can be
			// found and removed before the new one is inserted.
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.query("OCZB", new String[] { "_idzb", "numberzb", "timezb", "timeshowzb" },
					null, null, null, null, null);
			if (cursor != null) {
				int t = cursor.getCount();
				String phone1;
				// Must come before the inserts, because getDataTimes also sets saveshowtime, which
				// fills timeshowzb.
				String paixut = getDataTimes();
				if (t > 0) {
					cursor.moveToFirst();
					int numIndex = cursor.getColumnIndex("numberzb");
					while (!cursor.isAfterLast()) {
						try {
							phone1 = cursor.getString(numIndex);
							if (_callnum.equals(phone1)) {
								// The delete removes every row holding this number, not only the
								// row under the cursor. The loop then stops, so one number keeps
								// one history row.
								db.delete("OCZB", "numberzb=?", new String[] { _callnum });
								break;
							}
						} catch (Exception ex) {
							System.out.println("-----data--del  error=="+ ex.getMessage());
						}
						cursor.moveToNext();// 移动数据源游标
					}
					// Both branches insert the same row: the number, a sortable "yyyy-MM-dd
					// HH:mm:ss" time in timezb, and the display time in timeshowzb.
					ContentValues values = new ContentValues();
					values.put("numberzb", _callnum);
					values.put("timezb", paixut);
					values.put("timeshowzb", saveshowtime);
					db.insert("OCZB", "_idzb", values);
				} else {
					ContentValues values = new ContentValues();
					values.put("numberzb", _callnum);
					values.put("timezb", paixut);
					values.put("timeshowzb", saveshowtime);
					db.insert("OCZB", "_idzb", values);
				}
				// Mirrors the new row into the dial screen list. getContactByName supplies a name,
				// or the number itself when there is no match.
				try {
					// 加入拨号显示列表中
					addToOldcall(getContactByName(_callnum), _callnum, paixut,changShowTimesNew(paixut, saveshowtime));
				} catch (Exception e) {
					System.out.println("----data-----226---  addToOldcall  ----error="+ e.getMessage());
				}
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// **********加入拨号界面显示列表中 **************

	private void addToOldcall(String name, String phone, String paixutime, String showtime) {
		if (phone != null && !"".equals(phone)) {
			HashMap<String, Object> mapOldcall;
			if (NewDial.listOldcall != null) {
				//先检查是否已经在列表中，有则删除
				int size = NewDial.listOldcall.size();
				for (int a = 0; a < size; a++) {
					HashMap<String, Object> m = NewDial.listOldcall.get(a);
					if (m != null) {
						String p = m.get("ItemNum").toString();
						if (phone.equals(p) || phone.indexOf(p) > -1) {
							try {
								if (NewDial.listOldcall != null)
									NewDial.listOldcall.remove(a);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}
				mapOldcall = new HashMap<String, Object>();
				// The label is the contact name unless it is empty or "800". The number "800" gets
				// a fixed service label, and any other number falls back to itself.
				if (name != null && !name.equals("") && !"800".equals(name)) {
					mapOldcall.put("ItemName", name);
				} else if ("800".equals(phone)) {
					mapOldcall.put("ItemName", "易联宝客服");
				} else {
					mapOldcall.put("ItemName", phone);
				}

				mapOldcall.put("ItemNum", phone);
				mapOldcall.put("ItemTimePaixu", paixutime);
				// 去掉秒
				mapOldcall.put("ItemTime",
						showtime.substring(0, showtime.length() - 3));

				mapOldcall.put("ItemIsFrom", "1");
				mapOldcall.put("ItemImage", R.drawable.imgcallout);
				mapOldcall.put("ItemcallType", "2");
				mapOldcall.put("ItemShowTime", "呼出");

				// Numbers starting with "00" are resolved by the international area table, and
				// other numbers by Tool.getGuiShuDi.
				if (phone.startsWith("00")) {
					mapOldcall.put("ItemAddress", DataBaseForArea
							.QueryPhonCounryArea(phone).cardName);
				} else if ("800".equals(phone)) {
					mapOldcall.put("ItemAddress", "易联宝客服");
				} else {
					mapOldcall.put("ItemAddress", Tool
							.getGuiShuDi(phone));
				}
				try {
					if (NewDial.listOldcall != null)
						NewDial.listOldcall.add(mapOldcall);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 发送广播让拨号界面刷新
				Intent intent = new Intent("com.valnerio.NewDial");
				intent.putExtra("tag", 8);
				intent.putExtra("isHandler", true);
				ApplicationBase.ThisApp.sendBroadcast(intent);
			}
			// Cleared even when listOldcall is null, so the dial screen's pending name and number
			// are always reset after a call is recorded.
			NewDial.newdialName = "";
			NewDial.hm = "";
		}
	}

	// ******************删除所有显示记录****

	public void delOldcalls() {
		String isdelok = "0";
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.query("OCZB", new String[] { "_idzb", "numberzb", "timezb", "timeshowzb" },
					null, null, null, null, null);
			String phone1;
			int t = cursor.getCount();
			if (t > 0) {
				cursor.moveToFirst();
				int numIndex = cursor.getColumnIndex("numberzb");
				while (!cursor.isAfterLast()) {
					try {
						phone1 = cursor.getString(numIndex);
						db.delete("OCZB", "numberzb=?", new String[] { phone1 });
					} catch (Exception ex) {
					}
					cursor.moveToNext();// 移动数据源游标
				}
			}
			cursor.close();
			isdelok = "1";
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 发送广播让拨号界面刷新

		Intent intent = new Intent("com.valnerio.NewDial");
		intent.putExtra("tag", 9);
		intent.putExtra("isHandler", true);

		// "1" only if the whole query and delete pass finished without an exception.
		intent.putExtra("isdelok", isdelok);

		ApplicationBase.ThisApp.sendBroadcast(intent);

	}

	/**
	 * Removes every history row for one number and closes the database. Failures are logged both
	 * through Tool.logOut and as a file by SaveToSD.
	 */
	public synchronized void deleteCallNum(String callnum) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete("OCZB", "numberzb=?", new String[] { callnum });
			db.close();
		} catch (Exception e) {
			Tool.logOut("====data==deleteCallNum==phoneNum==" + callnum + "===e=="
					+ e.getMessage());
			SaveToSD("==data===deleteCallNum==phoneNum==" + callnum + "===e=="
					+ e.getMessage());
		}
	}

	/**
	 * 获取某个号码的通话记录（系统通话记录和本地拨出记录）
	 */
	public ArrayList<HashMap<String, Object>> getOnePhoneLog(Context context, String phone) {
		ArrayList<HashMap<String, Object>> call_log_List = new ArrayList<HashMap<String, Object>>();

		try {
			Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
					new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
							CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION },
					CallLog.Calls.NUMBER + "=?", new String[] { phone }, CallLog.Calls.DEFAULT_SORT_ORDER);
			int count = cursor.getCount();
			if (count > 0) {
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					String strNum = cursor.getString(0).trim();
					String strName;
					// Skips empty numbers and numbers beginning with "-".
					if (strNum != null && !"".equals(strNum)&&!strNum.startsWith("-")) {
						try {
							strName = cursor.getString(1);
							// 通话类型
							int type = cursor.getInt(2);
							// 通话时长
							long duration = cursor.getLong(cursor.getColumnIndex("duration"));
							String endShowTimes = "";
							// Formats seconds as text: 45 gives "45秒", 125 gives "2分5秒", and 3725
							// gives "1小时2分5秒".
							if (duration >= 0 && duration < 60) {
								endShowTimes = duration + "秒";
							} else if (duration >= 60 && duration < 3600) {
								endShowTimes = duration / 60 + "分"
										+ duration % 60 + "秒";
							} else if (duration >= 3600) {
								endShowTimes = duration / 3600 + "小时"
										+ (duration % 3600) / 60 + "分"
										+ (duration % 3600) % 60 + "秒";
							}

							// DATE holds epoch milliseconds as a string. It is formatted as
							// "yyyy-MM-dd HH:mm:ss" so that it sorts alongside the local timezb
							// values.
							Date date = new Date(Long.parseLong(cursor.getString(3)));
							String time = sdf.format(date);
							if ((strName == null || strName.equals("")) && strNum != null
									&& strNum.startsWith("-")) {
								cursor.moveToNext();
								continue;
							}
							HashMap<String, Object> one_logHashMap = new HashMap<String, Object>();
							try {
								one_logHashMap.put("ItemcallType", type);
								one_logHashMap.put("ItemShowTime", endShowTimes);
								String datatemp = AlicallService.getTimes(time, date.toString());
								one_logHashMap.put("ItemStartTime", time);
								one_logHashMap.put("ItemTime",
										datatemp.substring(0, datatemp.length() - 3));
								one_logHashMap.put("ItemIsFrom", "2");
								call_log_List.add(one_logHashMap);
							} catch (Exception e1) {
								e1.printStackTrace();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					cursor.moveToNext();
				}
			}
			try {
				cursor.close();
			} catch (Exception e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// initSQL runs only when no helper exists yet. The database is closed at the end of this
		// method.
		if (dbHelper == null) {
			initSQL(context);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[][] oldcallist;
		if (db != null) {
			Cursor cursor0 = db.query("OCZB", new String[] { "_idzb", "numberzb", "timezb", "timeshowzb" },
					"numberzb=?", new String[] { cutePhone(phone) }, null, null, null);
			if (cursor0 != null) {
				int t = cursor0.getCount();

				if (t > 0) {
					cursor0.moveToFirst();
					// 0 号码；1 排序时间；2 显示时间
					oldcallist = new String[t][3];
					int a = 0;
					int numIndex = cursor0.getColumnIndex("numberzb");
					int timeIndex = cursor0.getColumnIndex("timezb");
					int timepxIndex = cursor0.getColumnIndex("timeshowzb");
					while (!cursor0.isAfterLast()) {
						oldcallist[a][0] = cursor0.getString(numIndex);
						oldcallist[a][1] = cursor0.getString(timeIndex);
						oldcallist[a][2] = cursor0.getString(timepxIndex);

						cursor0.moveToNext();// 移动数据源游标
						a++;
					}

					// Walks the rows from last to first. The inner loop runs once per row, because
					// len is 1 and the body always ends with break.
					for (int b = oldcallist.length - 1; b >= 0; b--) {
						{

							int len = 1;
							for (int c = 0; c < len; c++) {
								try {
									if (oldcallist[b][0] == null
											|| "".equals(oldcallist[b][0]))
										break;
									HashMap<String, Object> mapOldcall = new HashMap<String, Object>();
									mapOldcall.put("ItemStartTime", oldcallist[b][1]);
									// changShowTimesNew turns the stored pair into "今天/昨天/前天
									// HH:mm:ss" or a month-day form. The last three characters are
									// then cut off, as in addToOldcall.
									String time = changShowTimesNew(
											oldcallist[b][1], oldcallist[b][2]);
									mapOldcall.put("ItemTime",
											time.substring(0, time.length() - 3));
									mapOldcall.put("ItemIsFrom", "1");
									mapOldcall.put("ItemcallType", "2");
									mapOldcall.put("ItemShowTime", "呼出");
									call_log_List.add(mapOldcall);
									break;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				try {
					cursor0.close();
					db.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// ***********按时间进行排序***************
		if (call_log_List != null && call_log_List.size() > 1) {
			// Descending string order. Both sources use the "yyyy-MM-dd HH:mm:ss" format, so this
			// lists the newest call first.
			Collections.sort(call_log_List, new Comparator<Map<String, Object>>() {

				@Override
				public int compare(final Map<String, Object> object1, final Map<String, Object> object2) {
					String s1 = object1.get("ItemStartTime").toString();
					String s2 = object2.get("ItemStartTime").toString();
					char ch1 = s1.charAt(0);
					char ch2 = s2.charAt(0);

					if (ch1 == '#') {
						ch1 = '[';
					}
					if (ch2 == '#') {
						ch2 = '[';
					}
					return s2.compareTo(s1);
				}
			});
		}
		return call_log_List;
	}

	/**
	 * 从手机通讯录中查找电话号码的名字
	 * 
	 * @param phoneNumber
	 *            电话号码
	 * @return 返回名字
	 */
	public static String getContactByName(String phoneNumber) {
		if (phoneNumber == null || "".equals(phoneNumber) || phoneNumber.length() < 7)
			return phoneNumber;
		String name;
		String phone;

		if (Contect.m_arrayListContact != null) {

			int len = Contect.m_arrayListContact.size();
			for (int c = 0; c < len; c++) {
				try {
					name = Contect.m_arrayListContact.get(c).get(Contect.CONTACTITEM[0]).toString();
					phone = Contect.m_arrayListContact.get(c).get(Contect.CONTACTITEM[1]).toString();
					if (phone == null)
						continue;
					// A contact's phone field can hold several numbers joined by "|", and each is
					// compared on its own.
					if (phone.indexOf("|") > -1) {
						String[] ss = phone.split("\\|");
						int l = ss.length;
						for (int i = 0; i < l; i++) {
							if (Tool.cutePhone(ss[i]).trim().equals(
									Tool.cutePhone(phoneNumber).trim())) {
								return name == null ? phoneNumber : name;
							}
						}
					} else {
						if (Tool.cutePhone(phone).equals(
								Tool.cutePhone(phoneNumber))) {
							return name == null ? phoneNumber : name;
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return phoneNumber;
	}

	/**
	 * 根据电话号码从本地通讯录中查找ID
	 * 
	 * @param phoneNumber
	 *            电话号码
	 * @return 通讯录的id
	 */
	public static String getContactID(String phoneNumber) {
		String phone;
		String contactIDStr = "";
		if (phoneNumber == null || "".equals(phoneNumber) || Contect.m_arrayListContact == null)
			return contactIDStr;
		int len = Contect.m_arrayListContact.size();
		for (int c = 0; c < len; c++) {
			try {
				phone = Contect.m_arrayListContact.get(c).get(Contect.CONTACTITEM[1]).toString();
				if (phone == null)
					continue;
				if (phone.indexOf("|") > -1) {
					String[] ss = phone.split("\\|");
					int l = ss.length;
					for (int i = 0; i < l; i++) {
						if (Tool.cutePhone(ss[i]).trim().equals(
								Tool.cutePhone(phoneNumber).trim())) {
							contactIDStr = Contect.m_arrayListContact.get(c)
									.get(Contect.CONTACTITEM[2]).toString();
							contactIDStr = contactIDStr == null ? "" : contactIDStr;
							return contactIDStr;
						}
					}
				} else {
					if (Tool.cutePhone(phone).equals(
							Tool.cutePhone(phoneNumber))) {
						contactIDStr = Contect.m_arrayListContact.get(c)
								.get(Contect.CONTACTITEM[2]).toString();
						contactIDStr = contactIDStr == null ? "" : contactIDStr;
						return contactIDStr;
					}
				}
			} catch (Exception e) {
			}
		}
		return contactIDStr;
	}
	
	/**
	 * 获得通讯录的整条号码信息
	 * 
	 * @param phoneNumber
	 *            电话号码
	 * @return 包含该号码的联系人号码串，找不到时返回原号码
	 */
	public static String getContactAllNumber(String phoneNumber) {
		String phone;
		String contactNums = phoneNumber;
		if (phoneNumber == null || "".equals(phoneNumber) ||"800".equals(phoneNumber) || Contect.m_arrayListContact == null)
			return contactNums;
		int len = Contect.m_arrayListContact.size();
		for (int c = 0; c < len; c++) {
			try {
				 phone = Contect.m_arrayListContact.get(c).get(Contect.CONTACTITEM[1]).toString();
				if (phone == null)
					continue;
				if (phone!=null&&phone.indexOf(phoneNumber)>-1) {
					contactNums = phone;
				   break;
				}
			} catch (Exception e) {
			}
		}
		return contactNums;
	}

	/**
	 * 根据联系人ID获取联系人名字
	 * 
	 * @param contactID
	 *            通讯录的id
	 * @return 联系人的名字
	 */
	public static String getContactNameByID(String contactID) {
		String contactName = "";
		if (contactID == null || "".equals(contactID) || Contect.m_arrayListContact == null)
			return contactName;
		int len = Contect.m_arrayListContact.size();
		for (int c = 0; c < len; c++) {
			try {
				String id = Contect.m_arrayListContact.get(c)
						.get(Contect.CONTACTITEM[2]).toString();
				if (id != null && id.equals(contactID)) {
					return Contect.m_arrayListContact.get(c)
							.get(Contect.CONTACTITEM[0]).toString();
				}
			} catch (Exception e) {
			}
		}
		return contactName;
	}

	/**
	 * 判断是否为本地电话
	 * 
	 * @param phoneNumber
	 *            电话号码
	 */
	public static Boolean isLocalContact(String phoneNumber) {
		String phone;
		Boolean isContact = false;
		if (phoneNumber == null || "".equals(phoneNumber) || Contect.m_arrayListContact == null)
			return isContact;
		int len = Contect.m_arrayListContact.size();
		for (int c = 0; c < len; c++) {
			try {
				phone = Contect.m_arrayListContact.get(c).get(Contect.CONTACTITEM[1]).toString();
				if (phone == null)
					continue;
				if (phone.equals(phoneNumber) || matchesPhone(phone, phoneNumber)) {
					isContact=true;
					return isContact;
				}
			} catch (Exception e) {
			}
		}
		return isContact;
	}
	
	/**
	 * A string without "|" splits into one element, so single-number contacts are handled by the
	 * same loop.
	 */
	private static boolean matchesPhone(String phone, String phoneNumber) {
		String[] ss = phone.split("\\|");
		for (int i = 0; i < ss.length; i++) {
			if (Tool.cutePhone(ss[i]).trim().equals(Tool.cutePhone(phoneNumber).trim()))
				return true;
		}
		return false;
	}

	/**
	 *  关闭程序
	 * @param context
	 */
	public static void showTips(final Activity context) {
		if (dialogshow != null)
			dialogshow = null;
		dialogshow = new Dialog(context,
				R.style.dialogshow);
		dialogshow.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogshow.setCanceledOnTouchOutside(false);

		if (viewShuxing != null)
			viewShuxing = null;

		viewShuxing = LayoutInflater.from(context).inflate(
				R.layout.showdoilogexit, null, false);

		LinearLayout layout = (LinearLayout) viewShuxing
				.findViewById(R.id.dialog_main_id);
		HelpUtil.setTransitionLayoutParams(context, layout,
				Constant.DIALOG_WIETH, -1);

		exitleft = (Button) viewShuxing.findViewById(R.id.exitleft);
		exitright = (Button) viewShuxing.findViewById(R.id.exitright);

		exitleft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				dialogshow.cancel();
				exit(context);
			}
		});

		exitright.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialogshow.cancel();
			}
		});

		dialogshow.setContentView(viewShuxing);

		dialogshow.show();

	}
	
	/**
	 *  注销登录并退出程序
	 * @param context
	 */
	public static void showExitTips(final Activity context) {
		if (dialogshow != null)
			dialogshow = null;
		dialogshow = new Dialog(context,
				R.style.dialogshow);
		dialogshow.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogshow.setCanceledOnTouchOutside(false);

		if (viewShuxing != null)
			viewShuxing = null;

		viewShuxing = LayoutInflater.from(context).inflate(
				R.layout.showdoilogexit, null, false);

		LinearLayout layout = (LinearLayout) viewShuxing
				.findViewById(R.id.dialog_main_id);
		HelpUtil.setTransitionLayoutParams(context, layout,
				Constant.DIALOG_WIETH, -1);

		exitleft = (Button) viewShuxing.findViewById(R.id.exitleft);
		exitright = (Button) viewShuxing.findViewById(R.id.exitright);
		
		TextView textcon=(TextView)viewShuxing.findViewById(R.id.textcon);
		textcon.setText("是否注销登录并退出易联宝?");

		exitleft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SharedPreferences user = context.getSharedPreferences(
						"zb_info", 0);
				SharedPreferences.Editor editor = user.edit();
				editor.putString("passWord", "");
				editor.commit();
				dialogshow.cancel();
				exit(context);
			}
		});

		exitright.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialogshow.cancel();
			}
		});

		dialogshow.setContentView(viewShuxing);

		dialogshow.show();

	}

	/**
	 * Shutdown sequence: flag any call screen to hang up, clear notifications, stop
	 * AlicallService, and drop the cached contact lists. After a 100 ms pause it calls the
	 * application-level exit and finally ends the process.
	 */
	public static void exit(Activity context) {
		CallingNewUI.isToHangup = true;
		calcelNotifyAll();
		try {
			Intent serviceIntent = new Intent(context,
					AlicallService.class);
			context.stopService(serviceIntent);
		} catch (Exception ex) {
			System.out.println("---data----stopService=" + ex.getMessage());
		}

		Contect.arrayListPhone = null;
		Contect.contactsNetNames = null;
		Contect.m_arrayListContact = null;

		try {
			SystemClock.sleep(100);
		} catch (Exception ex) {
		}
		try {
			ApplicationBase.getThisApp().exit();
		} catch (Exception e) {
			System.out.println("--------- exit      ApplicationBase.getInstance().exit   error----="
					+ e.getMessage());
		}
		try {
			if (LoadingActivity.sdk_Version >= 8) {
				DesktopUI.IsUserCallbackDesk = false;
				ActivityManager activityMgr = (ActivityManager) context
						.getSystemService(ACTIVITY_SERVICE);
				activityMgr.restartPackage(context.getPackageName());
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			} else if (LoadingActivity.sdk_Version < 8) {
				DesktopUI.IsUserCallbackDesk = false;
				ActivityManager activityMgr = (ActivityManager) context
						.getSystemService(ACTIVITY_SERVICE);
				activityMgr.restartPackage(context.getPackageName());
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} catch (Exception e) {
			System.out.println("--------data  251  exit error-----------");
		}
	}

	/**
	 * Cancels the three notification ids posted through AlicallService.notificationManager; it
	 * does nothing when that manager is null.
	 */
	public static void calcelNotifyAll() {
		try {
			if (AlicallService.notificationManager != null)
				AlicallService.notificationManager.cancel(7105);
			if (AlicallService.notificationManager != null)
				AlicallService.notificationManager.cancel(7106);
			if (AlicallService.notificationManager != null)
				AlicallService.notificationManager.cancel(7107);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取手机屏幕分辨率
	 */
	public static void getWandH(Context context) {
		if (context != null && Data.screenHeight < 100) {
			DisplayMetrics dm = context.getApplicationContext().getResources()
					.getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}

		// 读取保存的绘制宽度
		if (context != null && Contect.wDraw == 0) {
			SharedPreferences sharedata = context.getSharedPreferences("zb_gg_info",
					0);
			if (sharedata != null)
				try {
					Contect.wDraw = sharedata.getInt("onDraw_w", 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	// 获取配置信息
	public static void getSaveData(Context context) {
		SharedPreferences sharedata = context.getSharedPreferences("zb_info",
				0);
		if (sharedata != null)
			try {
				bindphone = sharedata.getString("bindphone", "0");
			} catch (Exception e) {
				System.out
						.println("=========data.getSaveData==490=====e=" + e.getMessage());
				bindphone = "0";
			}

		try {
			if (sharedata != null) {
				isnewverser = sharedata.getString("isnewverser", "");
			} else {
				isnewverser = "0";
			}
		} catch (Exception e) {
		}

		try {
			if (sharedata != null) {
				isreged = sharedata.getString("reged", null);
			} else {
				isreged = "no";
			}
		} catch (Exception e) {
			System.out.println("=========data.getSaveData==507=====e=" + e.getMessage());
			isreged = "no";
		}

		try {
			if (sharedata != null) {
				isAutoAnswer = sharedata.getString("isAutoAnswer", "0");
			} else {
				isAutoAnswer = "0";
			}
		} catch (Exception e) {
			System.out.println("=========data.getSaveData==517====e=" + e.getMessage());
			firstUse = "yes";
		}
		try {
			if (sharedata != null) {
				firstUse = sharedata.getString("firstUse", null);
			} else {
				firstUse = "yes";
			}
		} catch (Exception e) {
			System.out.println("=========data.getSaveData==517====e=" + e.getMessage());
			firstUse = "yes";
		}

		try {
			username = sharedata.getString("userName", null);
		} catch (Exception e) {
			System.out.println("=========data.getSaveData=523======e=" + e.getMessage());
		}
		try {
			password = sharedata.getString("passWord", null);
		} catch (Exception e) {
			System.out.println("=========data.getSaveData=528=====e=" + e.getMessage());
		}
		try {
			showcall = sharedata.getString("showcall", null);
		} catch (Exception e) {
			System.out.println("=========data.getSaveData=533======e=" + e.getMessage());
			showcall = calltype;
		}
		try {
			iscalledzb = sharedata.getString("iscalledzb", "0");
		} catch (Exception e) {
			System.out.println("=========data.getSaveData=539======e=" + e.getMessage());
		}

		try {
			isclosed = sharedata.getString("isclosed", "0");
		} catch (Exception e) {
			System.out.println("=========data.getSaveData=544======e=" + e.getMessage());
		}

		try {
			atuoLoad = sharedata.getString("atuoLoad", "0");
		} catch (Exception e) {
			System.out.println("=========data.getSaveData=549=====e=" + e.getMessage());
		}

		try {
			isedit = sharedata.getString("isedit", "0");
		} catch (Exception e) {
			System.out.println("=========data.getSaveData=554=====e=" + e.getMessage());
		}

		try {
			isUserCall = sharedata.getString("isUserCall", "0");
		} catch (Exception e) {
			System.out.println("=========data.getSaveData=559======e=" + e.getMessage());
		}

		try {
			dialStyle = sharedata.getInt("dialStyle", 0);
		} catch (Exception e) {
			System.out.println("=========data.getSaveData=565======e=" + e.getMessage());
		}

		try {
			saveNum = sharedata.getInt("saveNum", 0);
		} catch (Exception e) {
			System.out.println("=========data.getSaveData=570===Data.saveNum====error===e="
							+ e.getMessage());
		}
		try {
			saveLens = sharedata.getInt("saveLens", 0);
		} catch (Exception e) {
			System.out.println("=========data.getSaveData=570===Data.saveNum====error===e="
							+ e.getMessage());
		}

		try {
			dialStyle = sharedata.getInt("dialStyle", 0);
		} catch (Exception e) {
			System.out.println("=========data.getSaveData=575======e=" + e.getMessage());
		}

		try {
			showcallstimes = sharedata.getInt("callstimes", 0);
		} catch (Exception e) {
			System.out.println("=========data.getSaveData==580=====e=" + e.getMessage());
		}
		try {
			showsmstimes = sharedata.getInt("smsstimes", 0);
		} catch (Exception e) {
			System.out.println("=========data.getSaveData=585======e=" + e.getMessage());
		}

		try {
			atuoBootCompleted = sharedata.getString("BootCompleted", "");
		} catch (Exception e) {
			System.out.println("=========data.getSaveData=1063======e=" + e.getMessage());
		}
		try {
			isIntroLoaded = sharedata.getString("isIntroLoaded", "0");
		} catch (Exception e) {
			System.out.println("=========data.getSaveData=1068======e=" + e.getMessage());
		}
		
		try {
			isshowedRenzhen = sharedata.getInt("isshowedRenzhen", 0);
		} catch (Exception e) {
			System.out
					.println("=========data.getSaveData=1073======e=" + e.getMessage());
		}
		
		try {
			showlookpass = sharedata.getString("showlookpass", "0");
		} catch (Exception e) {
			System.out
					.println("=========data.getSaveData=1078======e=" + e.getMessage());
		}
	
		try {
			iscloseshowSms = sharedata.getString("iscloseshowSms", "0");
		} catch (Exception e) {
			System.out
					.println("=========data.getSaveData=1078======e=" + e.getMessage());
		}
	}

	/**
	 * Extracts <contact> records into Contect.contactsNetNames with columns id, name, mobile and
	 * phone. It stops at the first record with an empty <id></id>. A reply with no <contact> at
	 * all sets the array to null, while a first record with an empty id leaves it unchanged.
	 */
	public void decodeContactsNet(String xml, String tag0) {
		try {
			String temp;
			xml.indexOf("<" + tag0 + ">");
			xml.indexOf("</" + tag0 + ">");
			String contactRecordTagNameStart = "<contact>";
			String contactRecordTagNameEnd = "</contact>";

			int sindex = xml.indexOf(contactRecordTagNameStart);
			int eindex = xml.indexOf(contactRecordTagNameEnd);

			if (sindex != -1) {
				Vector<String> verSms = new Vector<String>();
				while (sindex > -1) {
					temp = xml.substring(sindex + contactRecordTagNameStart.length(), eindex);

					if (temp.indexOf("<id></id>") != -1)
					{
						break;
					}

					verSms.addElement(temp);
					// 截取下一条记录
					xml = xml.substring(eindex + 1);

					sindex = xml.indexOf(contactRecordTagNameStart);
					eindex = xml.indexOf(contactRecordTagNameEnd);
				}

				if (verSms.size() != 0) {
					Contect.contactsNetNames = new String[verSms.size()][4];

					for (int a = 0; a < verSms.size(); a++)// 将向量中的信息 一个个提取出 组合到二维数组中，需按照二维数组的顺序来追加
					{
						temp = verSms.elementAt(a);

						sindex = temp.indexOf("<id>");
						eindex = temp.indexOf("</id>");
						// If a record lacks one of these tags, substring gets a -1 index and
						// throws. The catch logs it with SaveToSD, and the array keeps only the
						// rows filled so far.
						Contect.contactsNetNames[a][0] = temp.substring(sindex + "<id>".length(),
								eindex);

						sindex = temp.indexOf("<name>");
						eindex = temp.indexOf("</name>");
						Contect.contactsNetNames[a][1] = temp.substring(sindex + "<name>".length(),
								eindex);
						// 解析 特殊 "&nbsp;"
						if (Contect.contactsNetNames[a][1].indexOf("&nbsp;") > -1) {
							Contect.contactsNetNames[a][1] = Data.replaceStr(
									Contect.contactsNetNames[a][1], "&nbsp;", " ");
						}

						sindex = temp.indexOf("<mobile>");
						eindex = temp.indexOf("</mobile>");
						Contect.contactsNetNames[a][2] = temp.substring(
								sindex + "<mobile>".length(), eindex).trim();

						sindex = temp.indexOf("<phone>");
						eindex = temp.indexOf("</phone>");
						Contect.contactsNetNames[a][3] = temp
								.substring(sindex + "<phone>".length(), eindex).trim();
						if (Contect.contactsNetNames[a][3] == null)
							Contect.contactsNetNames[a][3] = "";
					}

				}
			} else {
				Contect.contactsNetNames = null;
			}

		} catch (Exception ee) {
			SaveToSD(" decontact  msg=" + ee.getMessage());
		}

	}

	/**
	 * tag0 carries the total count, tag1 wraps each record, and tag2 through tag5 are the fields.
	 * Tag contents are located by skipping the tag name plus 2 characters for "<" and ">". Every
	 * exception is silently dropped.
	 */
	public void decodeGetSMSXML(String xml, String tag0, String tag1,
			String tag2, String tag3, String tag4, String tag5) {
		String temp;
		try {
			int sindex = xml.indexOf("<" + tag0 + ">");
			int eindex = xml.indexOf("</" + tag0 + ">");
			if (sindex > -1) {
				String s = xml.substring(sindex + tag0.length() + 2, eindex);
				try {
					Data.countGet = Integer.parseInt(s);
				} catch (Exception e) {
				}
				// Pages of 16: a count of 32 gives 2 pages, 33 gives 3, and 0 gives 0. A
				// non-numeric count keeps the previous countGet.
				if (Data.countGet % 16 == 0) {
					Data.pagesGet = Data.countGet / 16;
				} else
					Data.pagesGet = Data.countGet / 16 + 1;
			}
			// 开始查找每条记录的内容
			sindex = xml.indexOf("<" + tag1 + ">");
			eindex = xml.indexOf("</" + tag1 + ">");

			if (sindex != -1) {
				Vector<String> verSms = new Vector<String>();
				// 循环取出所有记录
				while (sindex > -1) {
					// 取出一条记录
					temp = xml.substring(sindex + tag1.length() + 2, eindex);
					// An empty tag2 element marks the end of the records, and it and everything
					// after it are ignored.
					if (temp.indexOf("<" + tag2 + "></" + tag2 + ">") != -1)
						break;

					// 将记录加入VECTOR中
					verSms.addElement(temp);
					// 截取下一条记录
					xml = xml.substring(eindex + 1);

					sindex = xml.indexOf("<" + tag1 + ">");
					eindex = xml.indexOf("</" + tag1 + ">");
				}
				if (verSms.size() == 0) {
					Data.GetSms = null;
					return;
				}

				Data.GetSms = new String[verSms.size()][4];

				for (int a = 0; a < verSms.size(); a++)// 将向量中的信息
														// 一个个提取出 组合到二维数组中，需按照二维数组的顺序来追加
				{
					// 取出一条记录
					temp = verSms.elementAt(a);
					// tag2 的内容，存放在二维数组的第一列
					sindex = temp.indexOf("<" + tag2 + ">");
					eindex = temp.indexOf("</" + tag2 + ">");
					Data.GetSms[a][0] = temp.substring(
							sindex + tag2.length() + 2, eindex);

					// tag3 的内容，存放在二维数组的第二列
					sindex = temp.indexOf("<" + tag3 + ">");
					eindex = temp.indexOf("</" + tag3 + ">");
					Data.GetSms[a][1] = temp.substring(
							sindex + tag3.length() + 2, eindex);

					// tag4 的内容，存放在二维数组的第三列
					sindex = temp.indexOf("<" + tag4 + ">");
					eindex = temp.indexOf("</" + tag4 + ">");
					Data.GetSms[a][2] = temp.substring(
							sindex + tag4.length() + 2, eindex);
					// 解析 特殊 "&nbsp;"
					if (Data.GetSms[a][2].indexOf("&nbsp;") > -1) {
						Data.GetSms[a][2] = Data.replaceStr(Data.GetSms[a][2],
								"&nbsp;", " ");
					}

					// tag5 的内容（可选），存放在二维数组的第四列
					sindex = temp.indexOf("<" + tag5 + ">");
					// tag5 is optional; when it is absent the fourth column stays null.
					if (sindex > -1) {
						eindex = temp.indexOf("</" + tag5 + ">");
						Data.GetSms[a][3] = temp.substring(
								sindex + tag5.length() + 2, eindex);
					}
				}
			} else {
				Data.GetSms = null;
			}

		} catch (Exception ex) {
		}
	}

	// 把日志写入SD卡
	public static void SaveToSD(String str) {
		if (str == null) {
			str = "null";
		}
		try {
			if (Environment.getExternalStorageState().equals("mounted")) {
				File saveMulu = new File("/sdcard/alicall_logs");
				if (!saveMulu.exists()) {
					saveMulu.mkdirs();
				}
				File saveFile = new File("/sdcard/alicall_logs/", "ALC_"
						+ DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance()).toString() + "_"
						+ System.currentTimeMillis() + ".txt");
				FileOutputStream outStream = new FileOutputStream(saveFile);
				try {
					outStream.write(str.getBytes());
				} finally {
					outStream.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 初始化返回数据
	public void initBackStr(String backStr) {
		sindex = backStr.indexOf("<retVal>") + 8;
		eindex = backStr.indexOf("</retVal>");
		if (eindex > sindex) {
			// 截取返回内容
			Value = backStr.substring(sindex, eindex);
		} else {
			Value = "1";
		}

		sindex = backStr.indexOf("<msg>") + 5;
		eindex = backStr.indexOf("</msg>");
		if (eindex > sindex) {
			// 截取错误返回提示内容
			Msg = backStr.substring(sindex, eindex);
		} else {
			Msg = "网络返回值错误,请返回重试";
		}

		// Only one extra branch runs, checked in the order isNews, isGetValue, isLoad, and each
		// requires Value "0".
		if (isNews && Value.equals("0")) {

			sindex = backStr.indexOf("<id>") + 4;
			eindex = backStr.indexOf("</id>");
			String tempid = "0";
			if (eindex > sindex) {
				tempid = backStr.substring(sindex, eindex);
			}
			try {
				// A non-numeric id leaves AlicallService.adID unchanged.
				AlicallService.adID = Integer.parseInt(tempid);
			} catch (Exception e) {
			}

			sindex = backStr.indexOf("<url>") + 5;
			eindex = backStr.indexOf("</url>");
			if (eindex > sindex) {
				AlicallService.adUrl = backStr.substring(sindex, eindex);
			} else {
				AlicallService.adUrl = "shownews.asp";
			}

			if (backStr != null && backStr.indexOf("<cmd>1</cmd>") > -1) {
				NewSmsValue = "1";
			} else {
				NewSmsValue = "0";
			}

		} else if (isGetValue && Value.equals("0")) {

			sindex = backStr.indexOf("<reText>") + 8;
			eindex = backStr.indexOf("</reText>");
			if (eindex > sindex) {
				showmoneytext = backStr.substring(sindex, eindex);
			} else {
				showmoneytext = "";
			}

		} else if (isLoad && Value.equals("0")) {

			sindex = backStr.indexOf("<authen>") + 8;
			eindex = backStr.indexOf("</authen>");
			if (eindex > sindex) {
				showcall = backStr.substring(sindex, eindex);
			} else {
				showcall = "0";
			}

			sindex = backStr.indexOf("<mobile>") + 8;
			eindex = backStr.indexOf("</mobile>");
			if (eindex > sindex) {
				bindphone = backStr.substring(sindex, eindex);
			} else {
				bindphone = "0";
			}
		}
	}

	/**
	 * Removes at most one prefix, and the first matching rule wins. "8613800000000" (13 digits)
	 * becomes "13800000000", while "86123" is kept because a bare 86 is removed only from numbers
	 * longer than 11 characters.
	 */
	public static String cutePhone(String phoneText) {
		if (phoneText == null || phoneText.equals("")) {
			return "";
		}
		if (phoneText.startsWith("+86")) {// 去掉 +86;
			phoneText = phoneText.substring(3);
		}// 去掉 86;
		else if (phoneText.startsWith("86") && phoneText.length() > 11) {
			phoneText = phoneText.substring(2);
		}
		else if (phoneText.startsWith("12593")) {
			phoneText = phoneText.substring(5);
		}
		else if (phoneText.startsWith("17909")) {
			phoneText = phoneText.substring(5);
		}
		else if (phoneText.startsWith("17951")) {
			phoneText = phoneText.substring(5);
		} else if (phoneText.startsWith("0030086")) {
			phoneText = phoneText.substring(7);
		}

		return phoneText;
	}

	/**
	 * 去掉长号码前的 86、+86、12593、17909、17951 前缀
	 * 
	 * @param str
	 *            原来的电话
	 */
	public String changeMobileNum(String str) {
		int s1 = str.indexOf("86");
		StringBuffer sb = new StringBuffer();
		if ((s1 == 0) && str.length() > 11) {
			sb.append(str.substring(2));
		} else if (str.indexOf("+86") == 0 && str.length() > 11) {
			sb.append(str.substring(3));
		}
		else if (str.indexOf("12593") == 0 && str.length() > 11) {
			String tempstr = str.substring(5);
			sb.append(tempstr);
		} else if (str.indexOf("17909") == 0 && str.length() > 11) {
			String tempstr = str.substring(5);
			sb.append(tempstr);
		} else if ((str.indexOf("17951") == 0) && str.length() > 11) {
			String tempstr = str.substring(5);
			sb.append(tempstr);
		} else {
			return str;
		}
		str = sb.toString();
		return str;
	}

	/**
	 * Returns the digest as 32 lowercase hex characters. Each byte is padded to two digits, so
	 * 0x0a becomes "0a". It returns "" if MD5 or UTF-8 is unavailable.
	 */
	public static String MD5(String str) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			return "";
		}

		byte[] byteArray = md5.digest();
		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		str = md5StrBuff.toString().toLowerCase();
		return str;
	}

	// 字符串替换
	public static String replaceStr(String bufferStr, String sourceStr, String subStr) {
		try {
			if (bufferStr.length() <= 0) {
				return "";
			}
			// 判断原始字符串是否包含在原字符串里
			if (bufferStr.indexOf(sourceStr) == -1) {
				return bufferStr;
			}
			// 如果包含，进行切分整理
			// 创建存储容器
			Vector<String> split = new Vector<String>();
			int index = 0;
			do {
				// 查sourceStr第一次出现的位置
				index = bufferStr.indexOf(sourceStr);
				if (index == -1) {
					break; // 如果没有找到，跳出循环
				}
				// 如果找到，则分割bufferStr，前半部分加入容器中，再插入subStr
				split.addElement(bufferStr.substring(0, index));
				// 插入替换串
				split.addElement(subStr);

				// 组合bufferStr剩余部分
				bufferStr = bufferStr.substring(index + sourceStr.length(), bufferStr.length());

			} while (!bufferStr.equals(""));
			if (!bufferStr.equals("")) {
				split.addElement(bufferStr); // 将最后剩余部分加入容器中
			}
			// 组合新的字符串
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < split.size(); i++) {
				String tempstr = split.elementAt(i);
				sb.append(tempstr.trim());
			}
			bufferStr = sb.toString();
			sb = null;
		} catch (Exception e) {
			return bufferStr;
		}
		return bufferStr;
	}

	// 字符串拆分
	// bufferstr:需要拆分的字符串
	// regex：分割字符串
	// 返回一个拆分后的字符串数组

	public static String[] split(String bufferstr, String regex) {
		if (bufferstr != null) {
			// 创建存储容器
			Vector<String> split = new Vector<String>();
			int index = 0;
			do {
				index = bufferstr.indexOf(regex);
				if (index == -1) {
					break; // 如果没有找到，跳出循环
				}
				// 判断是否是空字符串
				String temp = bufferstr.substring(0, index).trim();
				if (temp != null && !"".equals(temp)) {
					split.addElement(temp);
				}
				// 组合bufferStr剩余部分
				bufferstr = bufferstr.substring(index + regex.length(), bufferstr.length());
			} while (true);
			if (bufferstr != null) {
				split.addElement(bufferstr.trim()); // 将最后剩余部分加入容器中
			}
			// 转换成String数组
			String[] s = new String[split.size()];
			split.copyInto(s);
			return s;
		}
		return null;
	}

	/**
	 * Percent-encodes every byte outside the RFC 3986 unreserved set, using uppercase hex; "a b"
	 * becomes "a%20b".
	 */
	public String urlEncode(String str) {
		if (str == null || str.equals(""))
			return "";
		StringBuffer buf = new StringBuffer();
		try {
			final String URL_UNRESERVED = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.~";
			final char[] HEX = "0123456789ABCDEF".toCharArray();
			byte[] bytes = null;
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				dos.writeUTF(str);
				bytes = bos.toByteArray();
			} catch (IOException e) {
			}
			// Starts at index 2 because writeUTF prefixes the bytes with a two-byte length. The
			// shift and mask handle negative bytes: byte 0xE4 gives "%E4".
			for (int i = 2, j = bytes.length; i < j; i++) {
				final byte b = bytes[i];
				if (URL_UNRESERVED.indexOf(b) >= 0)
					buf.append((char) b);
				else
					buf.append('%').append(HEX[b >> 4 & 0xF]).append(HEX[b & 0xF]);
			}
		} catch (Exception e) {
		}
		String s = buf.toString();
		return s;
	}

	// 判断当前网络是否可用
	public static boolean isConnect(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						// 当前网络是连接的
						return true;
					}
				}
			}
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * A base URL already stored in addUrl takes priority; otherwise the URL is built from
	 * ServerAddressProvider entry 1.
	 */
	public static String getWebUrl() {
		if (addUrl != null && !"".equals(addUrl)) {
			return addUrl;
		}
		StringBuilder tempurl = new StringBuilder();
		tempurl.append(ServerAddressProvider.http);
		tempurl.append(ServerAddressProvider.getAddress(1));
		return tempurl.toString();
	}

	/**
	 * Same construction as getWebUrl but from entry 0, and it never consults addUrl.
	 */
	public static String getGkHost() {
		StringBuilder tempurl = new StringBuilder();
		tempurl.append(ServerAddressProvider.http);
		tempurl.append(ServerAddressProvider.getAddress(0));
		return tempurl.toString();
	}

	/**
	 * Base prefix prepended to every request path. It is set by the getAddUrl* methods or filled
	 * lazily from getWebUrl by the start methods.
	 */
	public static String addUrl;

	public static String getAddUrl(String key) {
		StringBuffer sb = new StringBuffer();
		sb.append("http://");
		sb.append(key.substring(2, 3));

		sb.append(key.substring(8, 9));

		sb.append(".");

		sb.append(key.substring(13, 14));

		sb.append("u");

		sb.append(key.substring(38, 42));

		sb.append(key.substring(65, 72));

		sb.append("et");

		addUrl = sb.toString();
		return addUrl;
	}

	/**
	 * Same scheme as getAddUrl with other positions and literals; key must be at least 82
	 * characters long.
	 */
	public static String getAddUrlGuanjia(String key) {
		StringBuffer sb = new StringBuffer();
		sb.append("http://");
		sb.append(key.substring(43, 44));

		sb.append(key.substring(30, 31));

		sb.append(key.substring(72, 73));

		sb.append(".");

		sb.append(key.substring(2, 3));

		sb.append("o");

		sb.append(key.substring(35, 36));

		sb.append("u");

		sb.append(key.substring(30, 31));

		sb.append(key.substring(61, 62));

		sb.append(key.substring(80, 82));

		sb.append(key.substring(30, 31));
		sb.append(".");
		sb.append(key.substring(8, 10));
		sb.append(key.substring(2, 3));
		addUrl = sb.toString();
		return addUrl;
	}

	/**
	 * Same scheme again; the highest position read requires at least 62 characters.
	 */
	public static String getAddUrlIicall(String key) {
		StringBuffer sb = new StringBuffer();
		sb.append("http://");
		sb.append(key.substring(61, 62));

		sb.append("es");

		sb.append(key.substring(61, 62));

		sb.append(".");

		sb.append(key.substring(39, 41));

		sb.append("call");
		sb.append(".");
		sb.append(key.substring(8, 10));
		sb.append(key.substring(2, 3));
		addUrl = sb.toString();
		return addUrl;
	}

	/**
	 * Connection modes used by get: WIFI means a direct request, CMWAP means going through the
	 * proxy, and NONET makes startHttp2 skip the request.
	 */
	private static int WIFI = 1;
	private static int CMWAP = 2;
	private static int NONET = 0;
	private int netType = 0;

	private boolean reGetData = false;
	private int reConnectTimes = 3;
	/**
	 * Connection that get() leaves open. startHttp2 reads the body from it after get returns true.
	 */
	HttpURLConnection conn = null; // Get请求使用的连接对象
	public boolean isUpdate;
	private Handler handler;
	private String urlStr;

	private String backString;
	private final static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	private int msgID;

	/**
	 * Wi-Fi gives WIFI. Any other active network is classified by the preferred APN, and no active
	 * network gives NONET.
	 */
	public static int getNetTyle(Context context){
		int Type = NONET;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) { // wifi
				Type = WIFI;
			} else {
				Type = getCurrentApnInUse(context);
			}
		}
		return Type;
	}

	/**
	 * APN names of the "net" kind map to WIFI (direct) and "wap" names to CMWAP. "#777" appears in
	 * both lists but matches the first, so it gives WIFI. Unknown APNs or no row give NONET.
	 */
	private static int getCurrentApnInUse(Context context) {

		int type = NONET;

		Cursor cursor = context
				.getContentResolver()
				.query(PREFERRED_APN_URI,
						new String[] { "_id", "apn", "type" }, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			String apn = cursor.getString(1);
			if (apn.equalsIgnoreCase("cmnet") || apn.equalsIgnoreCase("3gnet")
					|| apn.equalsIgnoreCase("uninet")
					|| apn.equalsIgnoreCase("#777")) {
				type = WIFI;
			} else if (apn.equalsIgnoreCase("cmwap")
					|| apn.equalsIgnoreCase("3gwap")
					|| apn.equalsIgnoreCase("uniwap")
					|| apn.equalsIgnoreCase("#777")) {
				type = CMWAP;
			}
		}
		try {
			cursor.close();
		} catch (Exception ex) {
		}
		return type;
	}

	/**
	 * Returns the preferred APN name, or "" when the query has no row.
	 */
	public static String getCurrentApnForWeb(Context context) {

		String apn = "";

		Cursor cursor = context
				.getContentResolver()
				.query(PREFERRED_APN_URI,
						new String[] { "_id", "apn", "type" }, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			apn = cursor.getString(1);

		}
		try {
			cursor.close();
		} catch (Exception ex) {
		}
		return apn;
	}

	private String getAgentURL(String iURL) {

		int start = "http://".length() + 1, end = iURL.indexOf("/", start) + 1;

		String agentURL = "http://" + Constant.WAP_PROXY + "/" + iURL.substring(end);

		return agentURL;

	}

	private String getDomain(String iURL) {

		int start = "http://".length(), end = iURL.indexOf("/", start);

		String domain = iURL.substring(start, end);

		return domain;

	}

	/**
	 * Opens a GET on the instance conn, either directly or through the proxy with an X-Online-Host
	 * header naming the real host, depending on netType. It returns true only for status 200;
	 * other statuses are appended to strNetMsg, and I/O errors return false.
	 */
	private boolean get(String netURL) {
		boolean getFlag = false;
		URL getUrl;
		conn = null;
		try {
			try {
				if (netType == WIFI) {
					getUrl = null;
					try {
						getUrl = new URL(netURL);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					conn = (HttpURLConnection) getUrl.openConnection();
				} else {

					getUrl = null;
					try {
						getUrl = new URL(getAgentURL(netURL));
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					conn = (HttpURLConnection) getUrl.openConnection();
					conn.setRequestProperty("X-Online-Host", getDomain(netURL));
				}

				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(timeoutConnection);
				conn.connect();

				contentType = conn.getContentType();

				netCode = conn.getResponseCode();

				if (netCode == 200) {
					getFlag = true;
				} else {
					getFlag = false;
					strNetMsg += " Code=" + netCode + " Type=" + contentType;
				}
			} catch (IOException e) {
			}
		} catch (IllegalArgumentException exp) {
			exp.printStackTrace();
		} catch (SecurityException exp) {
			exp.printStackTrace();
		} catch (Exception exp) {
			exp.printStackTrace();
		}

		return getFlag;
	}

	// 得到日期时间
	public String getDataTimes() {
		StringBuffer sb = new StringBuffer();
		try {
			SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(System.currentTimeMillis());

			String time = sfd.format(date);
			sb.append(time);
			saveshowtime = date.toString();
		} catch (Exception e) {
		}
		return sb.toString();
	}

	// “今天,前天,昨天,？月?日,?月?日”----显示
	public String changShowTimesNew(String str, String timesdata) {
		int year0, yue0, ri0, year1, yue1, date1;
		String times;
		try {
			year0 = Integer.parseInt(str.substring(0, 4));
			yue0 = Integer.parseInt(str.substring(5, 7));
			ri0 = Integer.parseInt(str.substring(8, 10));

			int indexhour = timesdata.lastIndexOf(":");

			times = timesdata.substring(indexhour - 5, indexhour + 3);
			Time tt = new Time();
			tt.setToNow(); // 取得系统时间。
			year1 = tt.year;
			yue1 = tt.month + 1;
			date1 = tt.monthDay;
		} catch (Exception e0) {
			return str;
		}
		try {
			StringBuffer sb = new StringBuffer();
			// A different year gives "M月D日003"; callers cut the last three characters, leaving
			// "M月D日".
			if (year1 - year0 > 0) {
				sb.append(yue0 + "月" + ri0 + "日" + "003");
				str = sb.toString();
			} else if (yue1 - yue0 > 1) {
				sb.append(yue0 + "月" + ri0 + "日 ").append(times);
				str = sb.toString();
			} else if (yue1 - yue0 == 1) {
				// In the previous month, the day gap uses 30 days for April, June, September and
				// November, 28 or 29 for February (29 only when the day was the 29th), and 31
				// otherwise. A call on March 31 viewed on April 1 gives 1 + 31 - 31 = 1, shown as
				// "昨天".
				switch (yue0) {
				case 4:
				case 6:
				case 9:
				case 11:
					if (date1 + 30 - ri0 > 2) {
						sb.append(yue0 + "月" + ri0 + "日 ").append(times);
						str = sb.toString();
						break;
					} else if (date1 + 30 - ri0 == 2) {
						sb.append("前天 ").append(times);
					} else if (date1 + 30 - ri0 == 1) {
						sb.append("昨天 ").append(times);
					}
					str = sb.toString();
					break;
				case 2:
					if (ri0 == 29) {
						if (date1 + 29 - ri0 > 2) {
							sb.append(yue0 + "月" + ri0 + "日 ").append(times);
							str = sb.toString();
							break;
						} else if (date1 + 29 - ri0 == 2) {
							sb.append("前天 ").append(times);
						} else if (date1 + 29 - ri0 == 1) {
							sb.append("昨天 ").append(times);
						}
						str = sb.toString();
						break;
					} else {
						if (date1 + 28 - ri0 > 2) {
							sb.append(yue0 + "月" + ri0 + "日 ").append(times);
							str = sb.toString();
							break;
						} else if (date1 + 28 - ri0 == 2) {
							sb.append("前天 ").append(times);
						} else if (date1 + 28 - ri0 == 1) {
							sb.append("昨天 ").append(times);
						}
						str = sb.toString();
						break;
					}
				default:
					if (date1 + 31 - ri0 > 2) {
						sb.append(yue0 + "月" + ri0 + "日 ").append(times);
						str = sb.toString();
						break;
					} else if (date1 + 31 - ri0 == 2) {
						sb.append("前天 ").append(times);
					} else if (date1 + 31 - ri0 == 1) {
						sb.append("昨天 ").append(times);
					}
					str = sb.toString();
					break;
				}

			} else if (yue1 - yue0 == 0) {
				// Same month: a gap of 0 days shows "今天", 1 shows "昨天", 2 shows "前天", and more
				// shows the month and day.
				if (date1 - ri0 > 2) {
					sb.append(yue0 + "月" + ri0 + "日 ").append(times);
					str = sb.toString();
				} else if (date1 - ri0 == 2) {
					sb.append("前天 ").append(times);
				} else if (date1 - ri0 == 1) {
					sb.append("昨天 ").append(times);
				} else {
					sb.append("今天 ").append(times);
				}
				str = sb.toString();
			}
		} catch (Exception E) {
		}
		return str;
	}

	/**
	 * 通过GET请求获取服务器返回数据
	 * 
	 * @param context
	 *            程序上下文
	 * @param _handler
	 *            UI线程处理器
	 * @param _url
	 *            服务器地址链接
	 * @param _msgID
	 *            消息号
	 */
	public void startHttp(final Context context,final Handler _handler,final String _url,final int _msgID) {
		if (_handler != null) {
			handler = _handler;
		}
		if (addUrl == null || "".equals(addUrl)) {
			addUrl = getWebUrl();
		}

		urlStr = new StringBuilder().append(addUrl).append(_url).toString();
		msgID = _msgID;
		backString = "";
		Value = "";
		Msg = "";
		isTimeOut = false;
		netCode = 0;
		contentType = "";
		isError = false;

		strNetMsg = "";
		isNeting = true;
		reConnectTimes = 3;
		isCancelNet = false;
		if (urlStr.indexOf("logincheckm") > -1) {
			isLoad = true;
		} else {
			isLoad = false;
		}
		if (urlStr.indexOf("newsm") > -1) {
			isNews = true;
		} else {
			isNews = false;
		}
		if (urlStr.indexOf("getvaluem.asp") > -1) {
			isGetValue = true;
		} else {
			isGetValue = false;
		}

		if (urlStr.indexOf("ServerConfig") > -1) {
			isUpdate = true;
		} else {
			isUpdate = false;
		}

		if (urlStr.indexOf("sendcallbackm.asp") > -1) {
			isCallBack = true;
			stimeCall = System.currentTimeMillis();
		} else {
			isCallBack = false;
		}
		Clog.e("iii", urlStr);
		new Thread() {
			public void run() {
				try {
					do {
						// Each pass uses one attempt from reConnectTimes. A success sets it to 0
						// to end the loop, and a non-200 status sets reGetData to try again.
						reGetData = false;
						reConnectTimes--;
						URL url=null;
						try {
							url = new URL(urlStr);
						} catch (Exception e1) {
							SaveToSD("===url创建报错=====e=="+ e1.getMessage());
						}
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						isPic=false;
						conn.setRequestMethod("GET");
						// Below API 14 the host header carries the full base URL plus browser-like
						// headers. Otherwise it is host:port from the URL, which becomes "h:-1"
						// when the URL has no explicit port.
						if (LoadingActivity.sdk_Version < 14) {
							conn.addRequestProperty("X-Online-Host", getWebUrl());
							conn.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)");
							conn.addRequestProperty("Accept", "*/*");
							conn.addRequestProperty("Cache-Control", "no-cache");
							conn.addRequestProperty("Connection", "keep-alive");
						} else {
							conn.addRequestProperty("X-Online-Host", new StringBuilder(url.getHost()).append(":").append(url.getPort()).toString());
						}
						conn.setDoOutput(true);
						conn.setUseCaches(false);
						conn.setInstanceFollowRedirects(true);
						conn.setDoInput(true);
						// 设置连接超时
						conn.setConnectTimeout(timeoutConnection);
						conn.connect();
						contentType = conn.getContentType();
						try {
							netCode = conn.getResponseCode();
						} catch (Exception ex1) {
							SaveToSD("==netCode==" + "==error==e=" + ex1.getMessage());
						}
						strNetMsg += " Code=" + netCode + " Type=" + contentType;
						if (netCode == 200) {
							String contectType = "";
							try {
								// 先检查是否被拦截
								contectType = conn.getHeaderField("Content-Type");
							} catch (Exception ex1) {
								SaveToSD("==netCode==" + "==contectType==" + "==e=" + ex1.getMessage());
							}
							if (contectType == null)
								contectType = "";
							// A WML content type is treated as an intercepted reply. It costs an
							// extra attempt, so each such pass consumes two of the three.
							if (contectType.trim().indexOf("vnd.wap.wml") >= 0) {
								reGetData = true;
								reConnectTimes--;

								SaveToSD("==netCode==" + "==contectType==="+ contectType);
							} else {
								strNetMsg = "";
								if (contentType.indexOf("image/bmp") < 0) {
									InputStream is = conn.getInputStream();
									BufferedInputStream bis = new BufferedInputStream(is);
									ByteArrayBuffer baf = new ByteArrayBuffer(100);
									int current = 0;
									while ((current = bis.read()) != -1) {
										baf.append((byte) current);
									}
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									backString = new String(baf.toByteArray());
									bis.close();
									is.close();
								}else{
									isPic=true;
									int imgData=conn.getContentLength();
					                if(imgData>0)
					                {
					                	InputStream is = conn.getInputStream();
					                    ByteArrayOutputStream imgData_Out=new ByteArrayOutputStream();
					                    byte[] temp_Buf=new byte[512];
					                    int readsize=0;
					                    int destPos=0;
					                    while(destPos<imgData&&(readsize=is.read(temp_Buf, 0, Math.min(temp_Buf.length, imgData-destPos)))>0)
					                    {
					                        imgData_Out.write(temp_Buf, 0, readsize);
					                        destPos+=readsize;
					                    }
					                }
								}
								reConnectTimes = 0;
							}
						} else {
							reGetData = true;
							try {
								SaveToSD("===netCode==" + netCode + "   url--1279="+ urlStr);
							} catch (Exception ex1) {
							}
						}
						if (isCancelNet) {
							isNeting = false;
							reGetData = false;
							reConnectTimes = 0;
						}
					} while (reGetData && reConnectTimes > 0);
					// Retries used up with the last pass still failing: startHttp2 restarts the
					// request with its own reset and message, and this thread returns without
					// sending anything.
					if (reConnectTimes == 0 && reGetData) {
						startHttp2(context, _handler, _url, _msgID);
						return;
					}
				}  catch (Exception e) {
					try {
						SaveToSD("   url--1698="+ urlStr + "   http  error==   "+ e.getMessage());
					} catch (Exception err) {
					}
					System.out.println("-------data----------net  1701    http  error==   "+ e.getMessage() + "      =reConnectTimes=="+ reConnectTimes);
					// An exception on the first attempt (3 → 2) hands over to startHttp2. An
					// exception later (2 → 1 or lower) ends here, marking isTimeOut if the message
					// mentions "timed out".
					if (reConnectTimes > 1) {
						startHttp2(context, _handler, _url, _msgID);
						return;
					} else {
						String errormsg = e.getMessage();
						if (errormsg != null && errormsg.indexOf("timed out") > -1) {
							isTimeOut = true;
						}
					}
				}
				// Cancelled requests send no message. Update checks send the raw body only if it
				// contains "<update>" and "" otherwise. Every other request sends Msg, after
				// initBackStr or a fixed error text has set it.
				if (isCancelNet) {
					isNeting = false;
				} else if (isUpdate) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = msgID;
						if (backString != null && backString.indexOf("<update>") > -1) {
							msg.obj = backString;
						} else {
							msg.obj = "";
						}
						handler.sendMessage(msg);

					}
					isNeting = false;
				} else {
					if (!isPic) {
						if (isCASMS == false) {
							if (backString.indexOf("<retVal>") > -1) {
								initBackStr(backString);
							} else {
								Value = "1";
								if (isTimeOut) {
									Msg = "网络连接超时,请检查网络并重试.";
								} else {
									if (strNetMsg == null|| "".equals(strNetMsg)) {
										Msg = "网络链接异常,请检查网络.";
									} else {
										Msg = "网络链接异常,请检查网络." + strNetMsg;
									}
									try {
										SaveToSD("===netCode==" + netCode + "    url--1751="+ urlStr);
									} catch (Exception ex) {
									}
								}
							}
						} else {
							if (backString.indexOf("<retVal>") > -1) {
								isError = true;
								initBackStr(backString);
							} else {
								Msg = backString;
							}
						}
					}
					if (!isCancelNet) {

						if (handler != null) {
							Message msg = new Message();
							msg.what = msgID;
							msg.obj = Msg;
							handler.sendMessage(msg);
						}
					}
					isNeting = false;
				}
			}
		}.start();
	}
	
	/**
	 * 通过GET请求获取服务器返回数据（按网络类型选择直连或代理）
	 * 
	 * @param context
	 *            程序上下文
	 * @param _handler
	 *            UI线程处理器
	 * @param _url
	 *            服务器地址链接
	 * @param _msgID
	 *            消息号
	 */
	public void startHttp2(final Context context,final Handler _handler,final String _url,final int _msgID) {

		if (_handler != null) {
			handler = _handler;
		}
		if (addUrl == null || "".equals(addUrl)) {
			addUrl = getWebUrl();
		}
		urlStr = new StringBuilder().append(addUrl).append(_url).toString();

		msgID = _msgID;
		backString = "";
		Value = "";
		Msg = "";
		isTimeOut = false;
		netCode = 0;
		contentType = "";
		isError = false;
		isNeting = true;
		reConnectTimes = 3;
		isCancelNet = false;
		if (urlStr.indexOf("logincheckm") > -1) {
			isLoad = true;
		} else {
			isLoad = false;
		}
		if (urlStr.indexOf("newsm") > -1) {
			isNews = true;
		} else {
			isNews = false;
		}

		if (urlStr.indexOf("getvaluem.asp") > -1) {
			isGetValue = true;
		} else {
			isGetValue = false;
		}

		if (urlStr.indexOf("ServerConfig") > -1) {
			isUpdate = true;
		} else {
			isUpdate = false;
		}

		if (urlStr.indexOf("sendcallbackm.asp") > -1) {
			isCallBack = true;
			stimeCall = System.currentTimeMillis();
		} else {
			isCallBack = false;
		}

		new Thread() {
			public void run() {
				try {
					netType = getNetTyle(context);
					if (netType > 0) {
						do {

							reGetData = false;
							reConnectTimes--;
							boolean getHttpConnectStatue = get(urlStr);
							if (getHttpConnectStatue) {
								// The body is read from the instance conn that get() opened; conn
								// is cleared afterwards.
								if (contentType.indexOf("image/bmp")<0) {
									InputStream is = conn.getInputStream();
									BufferedInputStream bis = new BufferedInputStream(is);
									ByteArrayBuffer baf = new ByteArrayBuffer(100);
									int current = 0;
									while ((current = bis.read()) != -1) {
										baf.append((char) current);
									}
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									backString = new String(baf.toByteArray());
									bis.close();
									is.close();
									conn = null;
								}else{
								    isPic=true;
								    int imgData=conn.getContentLength();
				                    if(imgData>0)
				                    {
				                    	InputStream is = conn.getInputStream();
				                        ByteArrayOutputStream imgData_Out=new ByteArrayOutputStream();
				                        byte[] temp_Buf=new byte[512];
				                        int readsize=0;
				                        int destPos=0;
				                        while(destPos<imgData&&(readsize=is.read(temp_Buf, 0, Math.min(temp_Buf.length, imgData-destPos)))>0)
				                        {
				                            imgData_Out.write(temp_Buf, 0, readsize);
				                            destPos+=readsize;
				                        }
				                    }
								}
								reConnectTimes = 0;
							} else {
								reGetData = true;
							}
							if (isCancelNet) {
								isNeting = false;
								reGetData = false;
								reConnectTimes = 0;
							}
						} while (reGetData && reConnectTimes > 0);
					}
				}

				catch (Exception e) {
					System.out.println("net  551     http  error==   "+ e.getMessage());
					String errormsg = e.getMessage();
					if (errormsg != null && errormsg.indexOf("timed out") > -1) {
						isTimeOut = true;
					}
				}

				if (isCancelNet) {
					isNeting = false;
				} else if (isUpdate) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = msgID;
						if (backString != null && backString.indexOf("<update>") > -1) {
							msg.obj = backString;
						} else {
							msg.obj = "";
						}
						handler.sendMessage(msg);

					}
					isNeting = false;
				} else {
					if (!isPic) {
						System.out.println("net  842      backString=="+ backString);
						if (isCASMS == false) {
							if (backString != null&& backString.indexOf("<retVal>") > -1) {
								initBackStr(backString);
							} else {
								Value = "1";
								if (isTimeOut) {
									Msg = "网络连接超时,请检查网络并重试.";
								} else {
									if (strNetMsg == null
											|| "".equals(strNetMsg)) {
										Msg = "网络链接异常,请检查网络.";
									} else {
										Msg = "网络链接异常,请检查网络." + strNetMsg;
									}
									try {
										SaveToSD("===netCode=" + netCode
												+ "==========strNetMsg=="
												+ strNetMsg + "    url--1046="
												+ urlStr + " strNetMsg=="
												+ strNetMsg);
									} catch (Exception ex) {
									}
								}
							}
						} else {
							if (backString.indexOf("<retVal>") > -1) {
								isError = true;
								initBackStr(backString);
							} else {
								Msg = backString;
							}
						}
					}
					if (!isCancelNet) {

						if (handler != null) {
							Message msg = new Message();
							msg.what = msgID;
							msg.obj = Msg;
							handler.sendMessage(msg);
						}
					}
					isNeting = false;
				}
			}
		}.start();
	}

	/**
	 * 通过POST请求提交数据并获取返回内容
	 * 
	 * @param context
	 *            上下文
	 * @param _handler
	 *            句柄
	 * @param _url
	 *            网址
	 * @param _msgID
	 *            消息号
	 */
	public void startPost(final Context context, final Handler _handler,
			String _url, int _msgID, String postStr) {
		if (_handler != null) {
			handler = _handler;
		}
		if (addUrl == null || "".equals(addUrl)) {
			addUrl = getWebUrl();
		}
		urlStr = new StringBuilder().append(addUrl).append(_url).toString();

		msgID = _msgID;
		backString = "";
		postString = postStr;
		isNeting = true;
		isTimeOut = false;
		isError = false;
		reConnectTimes = 3;

		if (urlStr.indexOf("logincheckm") > -1) {
			isLoad = true;
		} else {
			isLoad = false;
		}
		if (urlStr.indexOf("newsm") > -1) {
			isNews = true;
		} else {
			isNews = false;
		}

		new Thread() {
			public void run() {
				do {
					try {
						URL getUrl = null;
						reGetData = false;
						reConnectTimes--;
						HttpURLConnection conn = null;
						// The decrement above leaves 2 on the first pass, giving a direct URL, and
						// 0 on the second pass, giving the proxy URL.
						if (reConnectTimes > 0) {
							getUrl = new URL(urlStr);
							conn = (HttpURLConnection) getUrl.openConnection();
						} else {
							try {
								getUrl = new URL(getAgentURL(urlStr));
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
							conn = (HttpURLConnection) getUrl.openConnection();
							conn.setRequestProperty("X-Online-Host",getDomain(urlStr));
						}
						isPic=false;
						conn.setDoOutput(true);// 使用 URL 连接进行输出
						conn.setDoInput(true);// 使用 URL 连接进行输入
						conn.setUseCaches(false);// 忽略缓存
						conn.setRequestMethod("POST");// 设置URL请求方法
						conn.setRequestProperty("Connection","Keep-Alive");
						conn.setRequestProperty("Charsert", "UTF-8");
						// 设置连接超时
						conn.setConnectTimeout(timeoutConnection + 20000);
						// Written with the platform default charset and no Content-Type header.
						conn.getOutputStream().write(postString.getBytes());
						conn.getOutputStream().flush();
						conn.getOutputStream().close();
						contentType = conn.getContentType();
						if (conn.getResponseCode() == 200) { // 连接返回成功码200
							InputStream is = conn.getInputStream();
							BufferedInputStream bis = new BufferedInputStream(is);
							ByteArrayBuffer baf = new ByteArrayBuffer(100);
							int current = 0;
							while ((current = bis.read()) != -1) {
								baf.append((byte) current);
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							backString = new String(baf.toByteArray());
							bis.close();
							is.close();
						} else {
							reConnectTimes--;
							reGetData = true;
						}
					} catch (Exception e) {
						reConnectTimes--;
						reGetData = true;
					}
				} while (reGetData && reConnectTimes > 0);
				Message msg = new Message();
				// An empty backString after all attempts gives Value "1" and the fixed retry
				// message. When isCASMS is set, Msg is the raw body instead.
				if (isCASMS == false) {
					if (backString.indexOf("<retVal>") > -1) {
						initBackStr(backString);
					} else {
						Value = "1";
						Msg = "网络返回值错误,请返回重试";
					}
					msg.what = msgID;
				} else {
					Msg = backString;
					msg.what = msgID;
				}

				if (handler != null)
					handler.sendMessage(msg);

				isNeting = false;
			}
		}.start();
	}

	/**
	 * 以 multipart/form-data 方式POST数据并读取返回的第一行
	 * 
	 * @param context
	 *            上下文
	 * @param _handler
	 *            句柄
	 * @param _url
	 *            网址
	 * @param _msgID
	 *            消息号
	 */
	public void startPostNew(final Context context, final Handler _handler,
			String _url, int _msgID, String postStr) {

		if (_handler != null) {
			handler = _handler;
		}
		if (addUrl == null || "".equals(addUrl)) {
			addUrl = getWebUrl();
		}
		urlStr = new StringBuilder().append(addUrl).append(_url).toString();

		msgID = _msgID;
		backString = "";
		postString = postStr;
		isNeting = true;
		isTimeOut = false;
		isError = false;
		reConnectTimes = 3;

		if (urlStr.indexOf("logincheckm") > -1) {
			isLoad = true;
		} else {
			isLoad = false;
		}
		if (urlStr.indexOf("newsm") > -1) {
			isNews = true;
		} else {
			isNews = false;
		}

		new Thread() {
			public void run() {
				do {
					try {

						reGetData = false;
						String boundary = "******"; // 定义数据分隔线
						URL url = new URL(urlStr);
						HttpURLConnection httpURLConnection = (HttpURLConnection) url
								.openConnection();

						// 允许Input、Output，不使用Cache
						httpURLConnection.setDoInput(true);
						httpURLConnection.setDoOutput(true);
						httpURLConnection.setUseCaches(false);
						// 使用POST方法
						httpURLConnection.setRequestMethod("POST");
						httpURLConnection.setRequestProperty("Connection",
								"Keep-Alive");
						httpURLConnection.setRequestProperty("Charset",
								"UTF-8");
						httpURLConnection.setRequestProperty("Content-Type",
								"multipart/form-data;boundary=" + boundary);

						DataOutputStream dos = new DataOutputStream(
								httpURLConnection.getOutputStream());
						dos.write(postString.getBytes());
						dos.flush();

						InputStream is = httpURLConnection.getInputStream();
						InputStreamReader isr = new InputStreamReader(is,
								"utf-8");
						BufferedReader br = new BufferedReader(isr);
						backString = br.readLine();
						dos.close();
						is.close();

					} catch (Exception e) {
						reConnectTimes--;
						reGetData = true;
					}
				} while (reGetData && reConnectTimes > 0);
				Message msg = new Message();
				if (isCASMS == false) {
					if (backString.indexOf("<retVal>") > -1) {
						initBackStr(backString);
					} else {
						Value = "1";
						Msg = "网络返回值错误,请返回重试";
					}
					msg.what = msgID;
				} else {
					Msg = backString;
					msg.what = msgID;
				}

				if (handler != null)
					handler.sendMessage(msg);

				isNeting = false;

			};
		}.start();

	}
	/**
	 * Sends username, pwd and postStr as the form fields "username", "pwd" and "strmxl" through
	 * Apache HttpClient with 20 s connect and socket timeouts. The HTTP status is not checked: any
	 * readable body counts as success, and only exceptions trigger a retry, up to three attempts.
	 */
	public void startPostNew2(final Context context, final Handler _handler,
			String _url, int _msgID, final String username, final String pwd,
			final String postStr) {

		if (_handler != null) {
			handler = _handler;
		}
		if (addUrl == null || "".equals(addUrl)) {
			addUrl = getWebUrl();
		}
		urlStr = new StringBuilder().append(addUrl).append(_url).toString();

		msgID = _msgID;
		backString = "";
		postString=postStr;
		isNeting = true;
		isTimeOut = false;
		isError = false;
		reConnectTimes = 3;

		if (urlStr.indexOf("logincheckm") > -1) {
			isLoad = true;
		} else {
			isLoad = false;
		}
		if (urlStr.indexOf("newsm") > -1) {
			isNews = true;
		} else {
			isNews = false;
		}

		new Thread() {
			public void run() {
				do{
					reGetData = false;
					HttpPost httppost = null;
					try {
						HttpClient httpclient = new DefaultHttpClient();
						BasicHttpParams httpParameters = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
						HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
						httpclient = new DefaultHttpClient(httpParameters);
						httppost = new HttpPost(Data.this.urlStr);
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
						nameValuePairs.add(new BasicNameValuePair("username", username)); 
						nameValuePairs.add(new BasicNameValuePair("pwd", pwd)); 
						Tool.logOut("========postStr="+postStr);
						nameValuePairs.add(new BasicNameValuePair("strmxl", postStr)); 
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						HttpResponse hr = httpclient.execute(httppost);
						InputStream is = hr.getEntity().getContent();
						BufferedInputStream bis = new BufferedInputStream(is);
						ByteArrayBuffer baf = new ByteArrayBuffer(100);
									int current = 0;
									while ((current = bis.read()) != -1) {
										baf.append(( byte) current);
									}
									backString = new String(baf.toByteArray());
									bis.close();
									is.close();
					}catch(Exception ex){
						reConnectTimes--;
						reGetData = true;
					}finally{
						try{
							if(httppost!=null)
								httppost.abort();
						}catch(Exception e1){
							
						}
					}

				} while (reGetData && reConnectTimes > 0);
				// Result handling is the same as in startPost: Value and Msg are filled from the
				// reply and the Message carries only msgID.
				Message msg = new Message();
				if (isCASMS == false) {
					if (backString.indexOf("<retVal>") > -1) {
						initBackStr(backString);
					} else {
						Value = "1";
						Msg = "网络返回值错误,请返回重试";
					}
					msg.what = msgID;
				} else {
					Msg = backString;
					msg.what = msgID;
				}

				if (handler != null)
					handler.sendMessage(msg);

				isNeting = false;

			};
		}.start();

	}
	

}
