/*
 * Keeps a shared in-memory contact list in step with the phone's address book, polls the app's
 * server for new in-app messages, and builds a recent-call list for other screens. onCreate
 * registers a broadcast receiver and a contacts observer, and each start command starts a
 * one-minute housekeeping timer plus a polling timer measured in minutes. An address-book change
 * runs readContacts on a worker thread, which compares the system count with the cached list size
 * and hands off to solveAdd, solveDel or solveChange. Each of these updates
 * Contect.m_arrayListContact, the local user database and stored counts, and broadcasts the
 * change. Polling runs through mHandler: code 1 fetches an info reply, code 0 may request the
 * message list, code 8 parses and stores it, and code 1000 marks queued messages read one at a
 * time. The static isReading flag makes the observer drop changes while a contact read is running.
 */
package com.dorlatix.newAndroidzb;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.format.Time;

import com.valnerio.tcp.CallManager;
import com.dorlatix.newAndroidzb.uitl.Clog;
import com.dorlatix.newAndroidzb.view.LoadingActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 打开应用时 后台的一个服务
 */
public class AlicallService extends Service {
	/**
	 * 广播标签
	 */
	public static final String ServiceTAG = "com.valnerio.androidzb.AlicallService";

	private final String tag = getClass().getSimpleName();

	/**
	 * Registered in onCreate and unregistered in onDestroy; it forwards a "msgWhat" extra from
	 * broadcasts on ServiceTAG to mHandler.
	 */
	public ServiceReceiver receiver;
	/**
	 * Registered on the contacts URI with descendants included, so edits below that URI also reach
	 * onChange.
	 */
	private ContactChangeObserver contactObver;
	/**
	 * Housekeeping timer built by startTime; its task runs 5 s after start and then every 60 s.
	 */
	private Timer timer = null;
	private TimerTask task = null;
	/**
	 * Built lazily on a worker thread by initService, only while CallManager.GETSERVERIP is empty
	 * and no ping is in progress.
	 */
	public GetServerIp getServerIp = null;
	/**
	 * Polling timer; initGgTimer cancels and replaces it on every call, so only the newest
	 * schedule stays active.
	 */
	private Timer timer1 = null;
	private TimerTask task1 = null;
	/**
	 * Message database, opened the first time a message list is handled in case 8 of mHandler.
	 */
	private DbApi db;
	/**
	 * Set when readContacts begins; the solve methods measure elapsed time from it to enforce the
	 * CONTACTCHANGTIME minimum.
	 */
	private static long m_startTime;

	/**
	 * Local contact database, created by whichever path needs it first and then reused.
	 */
	private DbApiUser dbUser;

	/**
	 * Performs the service's HTTP requests; several handler branches recreate it if it is null.
	 */
	private Data data;
	/**
	 * Filled by decodeGetSMSXML with one row per message: [0] id, [1] number-and-time text, [2]
	 * content, [3] status.
	 */
	private String[][] GetSms;// 存放短信

	/**
	 * Read from the "zb_gg_info" preferences by getSaveData, and only while it is still zero.
	 */
	private int saveID;

	/**
	 * Set by initBackStr; falls back to "shownews.asp" when the reply has no url element.
	 */
	public static String adUrl;
	/**
	 * Set to -1 by Interactive when a reply lacks a result element; otherwise parsed from the id
	 * element.
	 */
	public static int adID;
	public static String isShowed = "0";// 是否显示过

	/**
	 * Rebuilt from scratch on each getPhoneOldCall run and then sent to the dial screen.
	 */
	public static ArrayList<HashMap<String, Object>> listserviceOldcall = null;// 旧呼叫记录

	public static String isOperaetFromALC;

	/**
	 * Fetched once by initNotify; showNewSms needs it to be set already.
	 */
	public static NotificationManager notificationManager;

	/**
	 * Set by the observer before it starts a read thread, and cleared at the end of readContacts
	 * and of each solve method.
	 */
	private static boolean isReading = false;// 是否正在读取通讯录

	/**
	 * 联系人变化处理后至少等待的时间(毫秒)
	 */
	private static long CONTACTCHANGTIME = 100L;

	public static String changeContactID;

	/**
	 * 执行任务时间,先设定初始要执行时间,然后再设定多久执行一次
	 */
	private int initTime;
	/**
	 * 执行任务时间,先设定初始要执行时间,然后再设定多久执行一次
	 */
	public int changeTime;

	/**
	 * Ids of messages whose status was "0", waiting to be marked read; readsms sends the head
	 * entry and removes it.
	 */
	private ArrayList<String> readsms;

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		Clog
				.i(tag,
						"后台服务启动了..............");
		receiver = new ServiceReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ServiceTAG);
		// On API 33 and later the receiver is registered as not exported, so only broadcasts from
		// this app or the system reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, intentFilter);
		}
		// Both intervals start at 30 minutes, so the back-off in case 0 stays idle until case 6
		// shortens initTime.
		initTime = 30;
		changeTime = 30;

		data = new Data();
		// Only saveID is loaded here; login data is loaded later by the timer tasks.
		getSaveData(this);

		// 监听通讯录变化
		contactObver = new ContactChangeObserver(
				new Handler());
		ContentResolver crc = AlicallService.this.getContentResolver();
		if (crc != null) {
			// These notifications are sent before the observer below is registered, so they do not
			// reach it.
			crc.notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
			this.getApplicationContext().getContentResolver().notifyChange(
					ContactsContract.Contacts.CONTENT_URI, null);

			crc.registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
					true, contactObver);
		}
	}

	/**
	 * 通讯录变化处理
	 */
	private class ContactChangeObserver extends ContentObserver {

		public ContactChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// A change is ignored while a read is already running, while a network download is
			// flagged, when the app was started from boot, or while a sync has set strDownAndSave
			// to "1".
			if (isReading || Contect.isDownNet || BootReceiver.IsStartFormBoot
					|| "1".equals(ContactTongbu.strDownAndSave)) {
				return;
			}
			// The flag is set before the thread starts, so a second change that arrives before the
			// thread runs is dropped instead of starting a parallel read.
			isReading = true;
			new Thread() {
				@Override
				public void run() {
					readContacts(AlicallService.this);
				}
			}.start();
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

	}

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Undoes what onCreate registered and cancels both timers, so no callbacks reach a destroyed
	 * service.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopTimer();
		unregisterReceiver(receiver);
		getContentResolver().unregisterContentObserver(contactObver);
	}

	/**
	 * Each start command runs initService again, which calls startTime and builds fresh timers.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		initNotify();
		initService();
	}

	/**
	 * Size of the cached contact list when the last readContacts began; readContacts compares the
	 * system count against it.
	 */
	public int lastnum = 0;

	/**
	 * 启动定时检测,并在需要时获取服务器IP
	 */
	private void initService() {
		Clog.i(tag, "定时检测联系人(以及读取短信)");
		startTime();

		// 获取服务器的IP列表
		if ("".equals(CallManager.GETSERVERIP) && !GetServerIp.isPinging) {
			new Thread() {
				@Override
				public void run() {
					if (getServerIp == null) {
						getServerIp = new GetServerIp();
					}
				}
			}.start();
		}
	}

	/**
	 * 关闭定时器
	 */
	public void stopTimer() {
		try {
			if (timer != null) {
				timer.cancel();
				timer1.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when both Data.username and Data.password are non-null and non-empty.
	 */
	public static boolean checkUsername() {
		return (Data.username != null && !Data.username.equals(""))
				&& (Data.password != null && !Data.password.equals(""));
	}

	/**
	 * The database reports back through mHandler with code 5, and case 5 installs msg.obj as the
	 * shared contact list, so the list is replaced only when that message arrives.
	 */
	public void readContactByDatabase() {
		if (dbUser == null) {
			dbUser = new DbApiUser();
			dbUser.initSQL(AlicallService.this);
		}
		dbUser.setHandler(mHandler, 5);
		dbUser.getAllUsersArraryList();
	}

	/**
	 * 启动定时器
	 */
	private void startTime() {
		// Each tick either restores the cached list from the database (logged in, cache empty,
		// saveNum above zero) or reloads saved login data (not logged in), then refreshes the
		// screen size.
		try {
			timer = new Timer();
			task = new TimerTask() {
				public void run() {
					if (checkUsername()) {
						if (Contect.m_arrayListContact == null
								|| Contect.m_arrayListContact.size() == 0) {
							if (Data.saveNum > 0) { // 重新读取数据库中的联系人.
								readContactByDatabase();
							}
						}
					} else {
						Data.getSaveData(AlicallService.this);
					}
					Data.getWandH(AlicallService.this);// 获取分辨率
				}
			};
			timer.schedule(task, 5000, 60000);// 60秒
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The polling timer's first run is immediate (0 minutes) and it then repeats every
		// initTime minutes, 30 at first.
		initGgTimer(0, initTime);
	}

	/**
	 * 启动定时器
	 * 
	 * @param start 首次执行前的等待时间(单位:分钟)
	 * @param time 之后执行的时间间隔(单位:分钟)
	 */
	private void initGgTimer(int start, int time) {
		try {
			initTime = time;
			if (timer1 != null) {
				if (task1 != null) {
					task1 = null;
				}
				try {
					timer1.cancel();
				} catch (Exception e) {
					e.printStackTrace();
					System.out
							.println("--------------Server---203-----timer1.cancel();==error=="
									+ e.getMessage());
				}
			}
			timer1 = new Timer();
			task1 = new TimerTask() {
				public void run() {
					// The manager is fetched on each tick so a notification can be shown once a
					// message list arrives.
					initNotify();
					try {
						// While a call is connecting, the loading screen flag is set, the network
						// is busy or no login is stored, the tick only reloads saved data.
						// Otherwise it posts code 1, so the request in case 1 starts on the
						// handler's thread and not on the timer thread.
						if (CallManager.isConnecting || LoadingActivity.isAlcLoaded
								|| Data.isNeting || !checkUsername()) {
							try {
								Data.getSaveData(AlicallService.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			timer1.schedule(task1, 60 * 1000 * start, 60 * 1000 * time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The manager is stored in a static field, so it is fetched once and shared by later service
	 * instances.
	 */
	public void initNotify() {
		try {
			if (notificationManager == null) {
				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理服务内的各类消息
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Case 0 arrives from Interactive.onPostExecute and does nothing during a call;
				// when the info reply set the cmd flag and the network is up, it asks for the
				// first page of 20 messages, and that reply comes back as code 8.
				if (!CallingNewUI.isCalling) {
					if ("1".equals(NewSmsValue)) {
						if (data == null) {
							data = new Data();
						}
						if (Data.isConnect(AlicallService.this)) {
							data.isCASMS = true;
							data.startHttp(AlicallService.this, mHandler,
									"/newinface/msgreceive.asp?username="
											+ Data.username + "&pwd="
											+ Data.MD5("!@#%$%^" +
											Data.username + Data.password)
											+ "&pagtotal=20&pags=1", 8);
						}
					}
					// Back-off: each completed poll lengthens the interval by one minute until it
					// reaches changeTime. For example, after case 6 sets 1 minute, the next poll
					// reschedules with delay and period 2, then 3, and so on up to 30.
					if (initTime < changeTime && Data.isConnect(AlicallService.this)) {
						initTime++;
						initGgTimer(initTime, initTime);
					}
				}
				break;
			case 1:
				// The request runs only when online, logged in and the loading screen flag is
				// clear; the local Interactive named data hides the field of the same name. Its
				// reply ends in code 0.
				if (Data.isConnect(AlicallService.this) && (Data.username != null && !"".equals(Data.username))
						&& (!LoadingActivity.isAlcLoaded)) {
					if (data == null) {
						data = new Data();
					}
					Interactive data = new Interactive(Data.getWebUrl()
							+ "/NewInface/Zb/newsm.asp?platform=Android&username="
							+ Data.username + "&ver=" + Data.upVersions);
					data.execute(1);
					Clog.d(tag, Data.getWebUrl()
							+ "/NewInface/Zb/newsm.asp?platform=Android&username="
							+ Data.username + "&ver=" + Data.upVersions);
					LoadingActivity.isAlcLoaded = false;
				}
				break;
			// Unlike the observer path, this branch does not check or set isReading before it
			// starts the read.
			case 2:
				// 读取联系人.
				new Thread() {
					public void run() {
						readContacts(AlicallService.this);
					}
				}.start();
				break;
			// The call-log query runs on a worker thread, and its result goes out as a broadcast,
			// not a handler message.
			case 3:
				new oldcallThread().start();
				break;
			// Receives the list produced by DbApiUser after readContactByDatabase or a successful
			// delete in solveDel.
			case 5:
				Contect.m_arrayListContact = (ArrayList<HashMap<String, Object>>) msg.obj;
				break;
			// Polls every minute from one minute from now; case 0 then stretches the interval one
			// minute per poll.
			case 6:
				// 执行定时器任务
				initGgTimer(1, 1);
				break;
			// Same request as case 1 but with no network, login or loading checks; the integer
			// passed to execute is not used by doInBackground.
			case 7: {
				initNotify();
				if (data == null) {
					data = new Data();
				}
				Interactive data = new Interactive(Data.getWebUrl()
						+ "/NewInface/Zb/newsm.asp?platform=Android&username="
						+ Data.username + "&ver=" + Data.upVersions);
				data.execute(2);
				break;
			}
			// Data.Msg holds the message list reply; if the request flagged an error, nothing is
			// parsed or stored.
			case 8:
				if (data.isError) {
					return;
				}
				// 处理新短信
				try {
					Clog.i(tag,
							"获取新的短信..........");
					// The tags name the item element, then the id, number-and-time, content and
					// status elements; decodeGetSMSXML fills GetSms, or sets it to null when no
					// usable item exists.
					decodeGetSMSXML(Data.Msg, "count", "msg", "id", "replay",
							"content", "msgstat");

				} catch (Exception e) {
					e.printStackTrace();
				}
				String smsNum = "";
				if (GetSms != null) {
					if (db == null) {
						db = new DbApi();
						db.initSQL(AlicallService.this);
					}
					boolean isCompared = false;// 是否已经比较出结果.
					int len = GetSms.length;
					// Rows are processed last to first, so they are stored in reverse of their
					// order in the reply.
					for (int smsIndex = len - 1; smsIndex >= 0; smsIndex--) {
						try {
							// The sender number is the text before the first "#"; when a row has
							// no "#", smsNum keeps the previous row's value, or "" for the first
							// row.
							int end = GetSms[smsIndex][1].indexOf("#");
							if (end > -1) {
								smsNum = GetSms[smsIndex][1].substring(0, end);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The display time is built from field 1: text between the first and last
						// "-" as the month, the two characters after the last "-" as the day, and
						// five characters from two before the first ":" as hours and minutes. For
						// a value shaped like number#YYYY-MM-DD hh:mm:ss this gives "MM月DD日hh:mm";
						// on an exception whatever was already appended is kept.
						StringBuffer sb = new StringBuffer();
						try {
							if ((GetSms[smsIndex][1].indexOf("-") + 1) > -1) {
								sb
										.append(GetSms[smsIndex][1]
												.substring(GetSms[smsIndex][1]
														.indexOf("-") + 1,
														GetSms[smsIndex][1]
																.lastIndexOf("-")));
							}
							sb.append("月");
							if (GetSms[smsIndex][1].lastIndexOf("-") + 1 > -1) {
								sb.append(GetSms[smsIndex][1].substring(
										GetSms[smsIndex][1].lastIndexOf("-") + 1,
										GetSms[smsIndex][1].lastIndexOf("-") + 3)
										.trim());
							}
							sb.append("日");
							if (GetSms[smsIndex][1].indexOf(":") - 2 > -1) {
								sb.append(GetSms[smsIndex][1].substring(
										GetSms[smsIndex][1].indexOf(":") - 2,
										GetSms[smsIndex][1].indexOf(":") + 3));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						String smsTime = sb.toString();
						// The name comes from the first local contact whose whole stored phone
						// string equals smsNum exactly; after a match the break at the top of the
						// next pass keeps isCompared true.
						if (Contect.m_arrayListContact != null) {
							ArrayList<HashMap<String, Object>> arrayListContacts = Contect.m_arrayListContact;
							int lens = arrayListContacts.size();
							int index = 0;
							for (int i = 0; i < lens; i++) {
								if (index >= 1) {
									break;
								}
								Object nameobject = arrayListContacts.get(i)
										.get(Contect.CONTACTITEM[0]);
								Object phoneobject = arrayListContacts.get(i)
										.get(Contect.CONTACTITEM[1]);
								String name = "";
								String phone = "";
								if (nameobject != null) {
									name = nameobject.toString();
								}
								if (phoneobject != null) {
									phone = phoneobject.toString();
								}
								if (smsNum.equals(phone)) {
									if (db != null) {
										db.insertMsg(name, smsNum,
												GetSms[smsIndex][2], smsTime,
												"0", GetSms[smsIndex][3], "2",
												Data.username,
												GetSms[smsIndex][0]);
									}
									isCompared = true;
									index++;
								} else {
									isCompared = false;
								}
							}
						}
						// 网络联系人.
						if (!isCompared && Contect.contactsNetNames != null) {
							if (Contect.contactsNetNames.length > 0) {
								int length = Contect.contactsNetNames.length;
								int logs = 0;
								for (int i = 0; i < length; i++) {
									if (logs >= 1)
										break;
									if (smsNum
											.equals(Contect.contactsNetNames[i][2])) {
										if (db != null) {
											db
													.insertMsg(
															Contect.contactsNetNames[i][1],
															smsNum,
															GetSms[smsIndex][2],
															smsTime,
															"0",
															GetSms[smsIndex][3],
															"2", Data.username,
															GetSms[smsIndex][0]);
										}
										isCompared = true;
										logs++;
									} else {
										isCompared = false;
									}
								}

							}
						}
						// When neither list matches, the number itself is stored as the name.
						if (!isCompared) {
							if (db != null) {
								db.insertMsg(smsNum, smsNum,
										GetSms[smsIndex][2], smsTime, "0",
										GetSms[smsIndex][3], "2",
										Data.username, GetSms[smsIndex][0]);
							}
						}
					}

					// Each parsed row becomes a map keyed smsid, numtime, content and state, in
					// the reply's original order, and is broadcast with tag 3 before the
					// notification is shown.
					ArrayList<HashMap<String, Object>> hashMap = new ArrayList<HashMap<String, Object>>();
					if (GetSms != null && GetSms.length > 0) {
						for (int i = 0; i < GetSms.length; i++) {
							HashMap<String, Object> oneSms = new HashMap<String, Object>();
							oneSms.put("smsid", GetSms[i][0]);
							oneSms.put("numtime", GetSms[i][1]);
							oneSms.put("content", GetSms[i][2]);
							oneSms.put("state", GetSms[i][3]);
							hashMap.add(oneSms);
						}
					}
					Intent intentSms = new Intent("com.valnerio.androidzb.Newsmsmain");
					intentSms.putExtra("tag", 3);
					intentSms.putExtra("smsList", hashMap);
					ApplicationBase.ThisApp.sendBroadcast(intentSms);
					showNewSms();
				}
				break;
			// The mark-read request in readsms uses 1000 as its reply code, so each reply sends
			// the next queued id until the queue is empty.
			case 1000:
				try {
					readsms();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 获取旧呼叫记录
	 */
	private void getPhoneOldCall() {
		// The selection closes the parenthesis the provider puts around the WHERE clause and
		// appends GROUP BY number, so there is one row per number, sorted newest first.
		ContentResolver cr = AlicallService.this.getContentResolver();
		Cursor cursor = cr
				.query(CallLog.Calls.CONTENT_URI, new String[] { "number",
						"name", "type", "date" }, "1=1) group by(number",
						null, "date DESC");
		int count = cursor.getCount();
		listserviceOldcall = new ArrayList<HashMap<String, Object>>();
		if (count > 0) {
			SimpleDateFormat sfd = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// A null number column would throw here, outside the per-row try, and end the
				// whole method.
				String strNum = cursor.getString(0).trim();
				strNum = Tool.cutePhone(strNum);
				try {
					ContentResolver cr2 = AlicallService.this
							.getContentResolver();
					cr2
							.query(
									android.provider.CallLog.Calls.CONTENT_URI,
									null, "number=?", new String[] { strNum },
									null).close();
					String strName = cursor.getString(1);
					int type = cursor.getInt(2);
					// The date column holds milliseconds since the epoch, which are formatted as
					// yyyy-MM-dd HH:mm:ss for getTimes and for sorting.
					Date date = new Date(Long.parseLong(cursor.getString(3)));
					String time = sfd.format(date);
					// 过滤没有名字且号码以"-"开头的旧呼叫
					if ((strName == null || strName.equals(""))
							&& (strNum != null && strNum.startsWith("-"))) {
						cursor.moveToNext();
						continue;
					}
					HashMap<String, Object> mapOldcall = new HashMap<String, Object>();
					// Types 1, 2 and 3 are the call log's incoming, outgoing and missed codes; any
					// other type gets no image.
					if (type == 1) {
						mapOldcall.put("ItemImage", R.drawable.imgcallin);
					} else if (type == 2) {
						mapOldcall.put("ItemImage", R.drawable.imgcallout);
					} else if (type == 3) {
						mapOldcall.put("ItemImage", R.drawable.imgcallmiss);
					}
					if (strName != null && !strName.equals("")) {
						mapOldcall.put("ItemName", strName);
						mapOldcall.put("ItemNoNameNum", "");
					} else {
						mapOldcall.put("ItemName", "");
						mapOldcall.put("ItemNoNameNum", strNum);
					}
					mapOldcall.put("ItemNum", strNum);
					// Cutting the last three characters drops ":ss" from "今天 hh:mm:ss"; the year
					// branch of getTimes ends in a three-character tail, so the same cut leaves
					// the date ending in 日.
					String datatemp = getTimes(time, date.toString());
					mapOldcall.put("ItemTimePaixu", time);
					mapOldcall.put("ItemTime", datatemp.substring(0,
							datatemp.length() - 3));// 除去最后秒(在除去":"符号)
					mapOldcall.put("ItemIsFrom", "2");
					listserviceOldcall.add(mapOldcall);
				} catch (Exception e) {
					e.printStackTrace();
					System.out
							.println("------------servier  488   getoldcall  over-----------");
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		// Sent even when the cursor had no rows, so the dial screen receives an empty list in that
		// case.
		Intent intent = new Intent("com.valnerio.NewDial");
		intent.putExtra("tag", 6);
		intent.putExtra("isHandler", true);
		intent.putExtra("oldcall", listserviceOldcall);
		ApplicationBase.ThisApp.sendBroadcast(intent);
	}

	/**
	 * dateStr must start "yyyy-MM-dd" and timesdata must be in Date.toString form. The last ":"
	 * there sits before the seconds, so the cut from five before it to three after it yields
	 * "hh:mm:ss". Parse failures on dateStr throw before the try; getPhoneOldCall catches them per
	 * row.
	 */
	@SuppressWarnings("deprecation")
	public static String getTimes(String dateStr, String timesdata) {
		int year0 = Integer.parseInt(dateStr.substring(0, 4));
		int yue0 = Integer.parseInt(dateStr.substring(5, 7));
		int ri0 = Integer.parseInt(dateStr.substring(8, 10));
		int indexhour = timesdata.lastIndexOf(":");
		String times = timesdata.substring(indexhour - 5, indexhour + 3);

		Time tt = new Time();
		tt.setToNow();

		int year1 = tt.year;
		int yue1 = 1 + tt.month;
		int date1 = tt.monthDay;

		StringBuffer sb = new StringBuffer();
		try {
			// A record from an earlier year shows the full date; in the same year, one from more
			// than a month back shows month, day and time.
			if (year1 - year0 > 0) {
				sb.append(year0 + "年" + yue0 + "月" + ri0 + "日003");
				dateStr = sb.toString();
			} else {
				if (yue1 - yue0 > 1) {
					sb.append(yue0 + "月" + ri0 + "日 ").append(times);
					dateStr = sb.toString();
				} else if (yue1 - yue0 == 1) {
					// In the previous month, days elapsed are today's day plus that month's length
					// minus the record's day; for day 30 of a 30-day month seen on day 1, 1 + 30 -
					// 30 = 1 gives 昨天, 2 gives 前天, and more gives the date.
					switch (yue0) {
					case 2:
						// February counts as 29 days only when the record falls on the 29th;
						// otherwise 28.
						if (ri0 == 29) {
							if ((date1 + 29 - ri0) > 2) {
								sb.append(yue0 + "月" + ri0 + "日 ").append(
										times);
								dateStr = sb.toString();
							} else if ((date1 + 29 - ri0) == 2) {
								sb.append("前天 ").append(times);
							} else if ((date1 + 29 - ri0) == 1) {
								sb.append("昨天 ").append(times);
							}
						} else {
							if ((date1 + 28 - ri0) > 2) {
								sb.append(yue0 + "月" + ri0 + "日 ").append(
										times);
								dateStr = sb.toString();
							} else if ((date1 + 28 - ri0) == 2) {
								sb.append("前天 ").append(times);
							} else if ((date1 + 28 - ri0) == 1) {
								sb.append("昨天 ").append(times);
							}
						}
						break;
					case 1:
					case 3:
					case 5:
					case 7:
					case 8:
					case 10:
					case 12:
						if ((date1 + 31 - ri0) > 2) {
							sb.append(yue0 + "月" + ri0 + "日 ").append(times);
							dateStr = sb.toString();
						} else if ((date1 + 31 - ri0) == 2) {
							sb.append("前天 ").append(times);
						} else if ((date1 + 31 - ri0) == 1) {
							sb.append("昨天 ").append(times);
						}
						break;
					case 4:
					case 6:
					case 9:
					case 11:
						if ((date1 + 30 - ri0) > 2) {
							sb.append(yue0 + "月" + ri0 + "日 ").append(times);
							dateStr = sb.toString();
						} else if ((date1 + 30 - ri0) == 2) {
							sb.append("前天 ").append(times);
						} else if ((date1 + 30 - ri0) == 1) {
							sb.append("昨天 ").append(times);
						}
						break;
					}
					dateStr = sb.toString();
				} else if (yue1 - yue0 == 0) {
					// Same month: a gap of 0 gives 今天, 1 gives 昨天, 2 gives 前天, and more gives the
					// date. A record dated after now matches no branch and the input string is
					// returned unchanged.
					if ((date1 - ri0) > 2) {
						sb.append(yue0 + "月" + ri0 + "日 ").append(times);
						dateStr = sb.toString();
					} else {
						if ((date1 - ri0) == 2) {
							sb.append("前天 ").append(times);
						} else if ((date1 - ri0) == 1) {
							sb.append("昨天 ").append(times);
						} else {
							sb.append("今天 ").append(times);
						}
						dateStr = sb.toString();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	/**
	 * 显示新短信提示
	 */
	private void showNewSms() {
		try {
			Intent i = new Intent(ApplicationBase.getThisApp(),
					DesktopUI.class);
			i.putExtra(DesktopUI.requestCode, DesktopUI.SMS);
			i.putExtra("SubModel2", 2);
			i.putExtra("istoshow", "0");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pi = PendingIntent.getActivity(ApplicationBase
					.getThisApp(), 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification myNotification = new Notification(); // 定义通知栏展现的内容信息
			myNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			myNotification.flags |= Notification.FLAG_NO_CLEAR;
			myNotification.icon = R.drawable.alerticonsms;// 定义通知栏展现的图标
			myNotification.defaults = Notification.DEFAULT_SOUND;
			myNotification.setLatestEventInfo(ApplicationBase.getThisApp(),
					"中华通新短信", "您有新的中华通短信,请及时查收.", pi);
			notificationManager.notify(7106, myNotification);
			Clog.e(getClass().getSimpleName(), "未读短信通知.......");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("------------异常了............-----------");
		}
	}

	/**
	 * 获取本地存储的信息参数
	 * 
	 * @param context
	 */
	private void getSaveData(Context context) {
		try {
			if (saveID == 0) {
				SharedPreferences sharedata = context.getSharedPreferences(
						"zb_gg_info", MODE_PRIVATE);
				if (sharedata != null) {
					saveID = sharedata.getInt("zbnewssaveid", 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class oldcallThread extends Thread {
		@Override
		public void run() {
			getPhoneOldCall();
		}
	}

	/**
	 * msgWhat 10 stops both timers; any other value except the missing-extra default of -1 is
	 * forwarded as a handler code, which lets other screens trigger contact reads, call-log reads
	 * or polls.
	 */
	class ServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ServiceTAG)) {
				int whattag = intent.getIntExtra("msgWhat", -1);
				if (whattag == 10) {
					stopTimer();
				} else {
					if (whattag != -1) {
						Message message = new Message();
						message.what = whattag;
						mHandler.sendMessage(message);
					}
				}
			}
		}
	}

	/**
	 * Message text from the last info reply, or a fixed error text when the reply had no msg
	 * element.
	 */
	public String Msg = "";
	/**
	 * retVal from the last info reply; "1" when missing, and only "0" makes initBackStr read id,
	 * url and cmd.
	 */
	public String Value = "";
	public String NewSmsValue = "";// 是否需要获取新短信(是1,否0)

	/**
	 * 读取联系人
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	public void readContacts(Context context) {
		Cursor contactcursor = null;// 逻辑联系人
		m_startTime = System.currentTimeMillis();
		if (Contect.m_arrayListContact != null) {
			lastnum = Contect.m_arrayListContact.size();
			// A stored version below 3 is replaced with Build.VERSION.SDK_INT, read by reflection;
			// the instance passed to get is ignored for a static field.
			if (LoadingActivity.sdk_Version < 3) {
				Class<Build.VERSION> c = Build.VERSION.class;
				try {
					Field field = c.getField("SDK_INT");
					if (field != null) {
						LoadingActivity.sdk_Version = (Integer) field
								.get(new Build.VERSION());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Versions 6 and above use the ContactsContract table; lower ones use the legacy
			// People table sorted by name.
			if (LoadingActivity.sdk_Version >= 6) {
				contactcursor = AlicallService.this.getApplicationContext()
						.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
								null, null, null,
								ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			} else {
				contactcursor = AlicallService.this.getApplicationContext().getContentResolver()
				.query(Contacts.People.CONTENT_URI, null, null, null,
						Contacts.People.NAME + " ASC");
			}
			int newNums = 0;
			if (contactcursor != null) {
				newNums = contactcursor.getCount();
			}

			Tool.logOut("====service==798===readContacts===newNums="
					+ newNums + "   lastnum=" + lastnum + "  Username="
					+ Data.username
					+ "   Look_Contact.contactChangingID=="
					+ Look_Contact.contactChangingID + "   time=="
					+ System.currentTimeMillis());
			// With a cached list of 100 and no edit in progress, 101 system contacts go to
			// solveAdd and 99 to solveDel; an equal count, or an edit in progress, goes to
			// solveChange on version 6 and above. A higher count with no username matches neither
			// of the first branches and does nothing.
			if (contactcursor != null && newNums != 0) {
				if (Contect.m_arrayListContact != null
						&& Contect.m_arrayListContact.size() != 0) {
					if (newNums > lastnum && Data.username != null
							&& "".equals(Look_Contact.contactChangingID)) {// 联系人数量增加
						solveAdd(context, contactcursor, newNums);
					} else if (newNums != lastnum
							&& (Look_Contact.contactChangingID == null || ""
									.equals(Look_Contact.contactChangingID))) {
						if (newNums < lastnum) {
							solveDel(context, contactcursor, newNums);
						}
					}
					else {
						// 执行联系人变化处理...
						if (LoadingActivity.sdk_Version >= 6) {
							solveChange(context, contactcursor, newNums);
						}
					}

				} else {
					// An empty cache is refilled from the database rather than by comparing
					// counts.
					readContactByDatabase();
					Clog.e("AliLog",
							"====service===971=cursor=重新读取数据库中的联系人");
				}

			}
		}
		isReading = false;
	}

	/**
	 * 取两者中较大的值
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private int max2(int x, int y) {
		return x <= y ? y : x;
	}

	/**
	 * 联系人 增加处理
	 * 
	 * @param context
	 * @param contactcursor
	 * @param newNums
	 */
	@SuppressLint("NewApi")
	private void solveAdd(Context context, Cursor contactcursor,
			int newNums) {
		String numberTemp = "";
		String lastid = "";
		ArrayList<String> list = new ArrayList<String>();
		String[] newc = null;
		if (contactcursor != null) {
			if (contactcursor.getCount() > 0 && contactcursor.moveToFirst()) {
				if (LoadingActivity.sdk_Version >= 6) {
					do {
						String lastidtemp = contactcursor.getString(contactcursor
										.getColumnIndex(ContactsContract.Contacts._ID));
						try {
							if (!list.contains(lastidtemp)) {
								list.add(lastidtemp);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} while (contactcursor.moveToNext());
				} else {
					newc = new String[4];
					newc[0] = contactcursor
							.getString(
									contactcursor.getColumnIndexOrThrow(Contacts.People.NAME));
					newc[1] = contactcursor
							.getString(
									contactcursor
											.getColumnIndexOrThrow(Contacts.People.NUMBER));
					newc[2] = contactcursor
							.getString(contactcursor
									.getColumnIndexOrThrow("person"));
					newc[3] = "";
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(Contect.CONTACTITEM[0], newc[0]);
					map.put(Contect.CONTACTITEM[1], newc[1]);
					map.put(Contect.CONTACTITEM[2], newc[2]);
					map.put(Contect.CONTACTITEM[3], "");
					if (Contect.m_arrayListContact != null) {
						Contect.m_arrayListContact.add(map);
					}
				}
				contactcursor.close();
			}
			// The next steps need at least one system id; cached ids are removed so only unseen
			// contacts remain.
			if (list != null && list.size() > 0) {
				if (Contect.m_arrayListContact != null) {
					int lens = Contect.m_arrayListContact.size();
					for (int index = 0; index < lens; index++) {
						try {
							Object object = Contect.m_arrayListContact.get(index).get(Contect.CONTACTITEM[2]);
							String id = "";
							if (object != null) {
								id = object.toString();
							}
							if (list.contains(id)) {
								list.remove(id);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				int restsize = list.size();
				if (restsize > 0){
					int intlastid = 0;
					int tempid = 0;
					for (int position = 0; position < restsize; position++) {
						String id = list.get(position).toString();
						if (id != null && !"".equals(id)) {
							try {
								// An id that fails to parse leaves tempid at the previous row's
								// value, so it does not lower the maximum.
								tempid = Integer.parseInt(id);
							} catch (Exception e) {
								e.printStackTrace();
							}
							intlastid = max2(tempid, intlastid);
						}
					}
					try {
						lastid = String.valueOf(intlastid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Returning here leaves isReading for readContacts to clear after this method
				// returns.
				if (lastid == null || "".equals(lastid)) {
					return;
				}
				// 按唯一ID查询对应的联系人(一个联系人对应多个号码时一起填充进去)
				if (LoadingActivity.sdk_Version >= 6) {
					Cursor cursor = context.getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + lastid,
							null, null);
					if (cursor != null) {
						try {
							// An empty phone cursor makes the first getString throw; the catch
							// sets newc to null so nothing is broadcast or saved.
							cursor.moveToFirst();
							StringBuffer buffer = new StringBuffer();
							newc = new String[4];
							int row = 1;
							String name;
							String rawVersion;
							do {
								name = cursor.getString(cursor
										.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
								rawVersion = cursor.getString(cursor
										.getColumnIndex("version"));
								String phoneNumber = Data.replaceStr(cursor
										.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)),
										"-", "");
								// Numbers have "-" removed and are joined with " | "; a number
								// equal to the previous row's is skipped, so "138-1", "138-1",
								// "139" gives "1381 | 139". row becomes greater than 1 once the
								// buffer holds text, which brings in the separator.
								if (phoneNumber != null && !"".equals(phoneNumber)
										&& !phoneNumber.equals(numberTemp)) {
									if (row == 1) {
										buffer.append(phoneNumber);
									} else {
										buffer.append(" | " + phoneNumber);
									}
								}
								numberTemp = phoneNumber;
								if (buffer.length() > 0)
									row++;
							} while (cursor.moveToNext());
							String mm = buffer.toString().trim();
							newc[0] = name;
							newc[1] = mm;
							newc[2] = lastid;
							// The version stored is taken from the last phone row read.
							newc[3] = rawVersion;
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put(Contect.CONTACTITEM[0], name);
							map.put(Contect.CONTACTITEM[1], mm);
							map.put(Contect.CONTACTITEM[2], lastid);
							map.put(Contect.CONTACTITEM[3], rawVersion);
							if (Contect.m_arrayListContact != null) {
								Contect.m_arrayListContact.add(map);
							}
							cursor.close();
						} catch (Exception e) {
							e.printStackTrace();
							newc = null;
							cursor.close();
						}
					}
				}
				// The new contact's array is broadcast to the contact list, the contact detail
				// screen and the dial screen before it is written to the database.
				if (newc != null) {
					Intent intent = new Intent("com.valnerio.Contect");
					intent.putExtra("index", 5);
					intent.putExtra("addcon", newc);
					ApplicationBase.ThisApp.sendBroadcast(intent);
					// 新增联系人
					Intent intentLookcontact = new Intent();
					intentLookcontact
							.setAction("com.valnerio.Look_Contact");
					intentLookcontact.putExtra("tag", 1);
					intentLookcontact.putExtra("newCon", newc);
					ApplicationBase.ThisApp.sendBroadcast(intentLookcontact);
					Intent intentNewDial = new Intent();
					intentNewDial.setAction("com.valnerio.NewDial");
					intentNewDial.putExtra("tag", 16);
					intentNewDial.putExtra("isHandler", true);
					intentNewDial.putExtra("newCon", newc);
					ApplicationBase.ThisApp.sendBroadcast(intentNewDial);
					int len = 0;
					if (Contect.m_arrayListContact != null
							&& Contect.m_arrayListContact.size() > 0) {
						len = Contect.m_arrayListContact.size();
					}
					if (dbUser == null) {
						dbUser = new DbApiUser();
						dbUser.initSQL(context);
					}
					boolean isok = false;
					try {
						isok = dbUser.inserrNewUser(newc);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Both stored counts take the system total from readContacts, not the cache
					// size, so the next comparison starts from the new total.
					if (isok) {
						Data.saveNum = len + 1;
						SharedPreferences user = getSharedPreferences(
								"zb_info", 0);
						if (user != null) {
							SharedPreferences.Editor editor = user.edit();
							if (editor != null) {
								editor.putInt("saveNum", newNums);// 存入此次掉用添加数据库成功后 系统联系人的总数
								editor.putInt("conlastNum", newNums);// 记录系统通讯录联系人数
								editor.commit();
							}
						}
						Tool.logOut("=====solveAdd======isok=====");
					}
				} else {
					Tool.logOut("=====solveAdd=======1091===newcon=null========");
				}
			}
		}
		// Pads the whole read to at least CONTACTCHANGTIME since m_startTime; if 30 ms have
		// passed, it sleeps 70 ms more.
		long endtime = System.currentTimeMillis();
		if (endtime - m_startTime < CONTACTCHANGTIME) {
			SystemClock.sleep(CONTACTCHANGTIME
					- (endtime - m_startTime));
		}
		// 读取完成后,将标志符还原.
		isReading = false;
	}

	/**
	 * 联系人 修改处理
	 * 
	 * @param context
	 * @param contactcursor
	 * @param newNums
	 */
	@SuppressLint({ "NewApi", "NewApi" })
	private void solveChange(Context context,
			Cursor contactcursor, int newNums) {
		int Num = -1;
		if (contactcursor != null) {
			Cursor cursor = null;
			if (LoadingActivity.sdk_Version >= 6) {
				cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
						null, null,null,
						ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			}
			else {
				cursor = context.getContentResolver().query(Contacts.People.CONTENT_URI,
						null, null, null, Contacts.People.NAME + " ASC");
			}
			if (cursor != null) {
				Num = cursor.getCount();
			}
			String[] changedel = null;
			// The old data must be read before the cache is reset below, or the pre-edit entry
			// would be lost.
			if (Look_Contact.contactChangingID != null
					&& !"".equals(Look_Contact.contactChangingID)) {
				System.out.println("    ............     "
						+ Look_Contact.contactChangingID);
				// 改变之前联系人的ID 获取所携带的数据.
				changedel = getContactDataById(Look_Contact.contactChangingID);
			}
			// Entries are collected separately, so the shared list is replaced only when the
			// rebuild produced at least one entry.
			ArrayList<HashMap<String, Object>> arrayListContact = new ArrayList<HashMap<String, Object>>();
			if (Num > 0) {
				ContactInfo contactInfo = new ContactInfo();
				try {
					int nameFieldColumnIndex = 0;
					String number = "";
					String numberTemp = "";
					String lastID;
					String rawVersion = "";
					// The legacy table yields one number per row, and the row id is stored in both
					// the id and version slots.
					if(LoadingActivity.sdk_Version < 6) {
						for (int i = 0; i < Num; i++) {
							try {
								if (cursor != null)
									cursor.moveToPosition(i);
								try {
									 // 获取联系人姓名
									nameFieldColumnIndex = cursor.getColumnIndexOrThrow(Contacts.People.NAME);
									contactInfo.name = cursor.getString(nameFieldColumnIndex);
									number = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.People.NUMBER));

									lastID = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.People._ID));
									contactInfo.id = lastID;
									if (contactInfo.phones != null)
										contactInfo.phones.add(number);
									if (contactInfo.name == null)
										contactInfo.name = "no name";
									 if (number == null)
									 	number = "no phone";
									String mm = Data.replaceStr(number, "-", "");
									if (mm == null || mm.equals(""))
										continue;
                                     HashMap<String, Object> mapPHONEC = new HashMap<String, Object>();
									mapPHONEC.put(Contect.CONTACTITEM[0], contactInfo.name);
									mapPHONEC.put(Contect.CONTACTITEM[1], mm);
									mapPHONEC.put(Contect.CONTACTITEM[2], lastID);
									mapPHONEC.put(Contect.CONTACTITEM[3], lastID);
									if(arrayListContact!= null)
										arrayListContact.add(mapPHONEC);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						cursor.close();
					} else if (cursor != null) {
						int i = 0;
						if (cursor.getCount() > 0 && cursor.moveToFirst()) {
							while (true) {
								try {
									contactInfo.name = cursor.getString(cursor
											.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
									contactInfo.id = cursor.getString(cursor
											.getColumnIndex(ContactsContract.Contacts._ID));
									// 读取每一个联系人下的所有电话号码
									Cursor phones = context.getContentResolver()
											.query(
													ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
													null,
													ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
															+ contactInfo.id, null, null);
									// A missing name becomes "(未知)" so every entry has a display
									// name.
									if (contactInfo.name == null
											|| "".equals(contactInfo.name))
										contactInfo.name = "(未知)";
									StringBuilder buffer = new StringBuilder();
									int row = 1;
									numberTemp = "";
									if (phones != null) {
										if (!"".equals(phones)) {
											while (phones.moveToNext()) {
												try {
													rawVersion = phones
															.getString(phones
																	.getColumnIndex("version"));
													String number_ = phones
															.getString(
																	phones
																			.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
													if (number_ == null) {
														number_ = "";
													}
													number = number_.replaceAll("-", "");
												} catch (Exception e) {
													Clog.e("id", "==contactInfo.ver==error"
															+ e.getMessage());
													e.printStackTrace();
												}
												if (number != null
														&& !"".equals(number)
														&& !number.equals(numberTemp)) {
													System.err.println(" num --> " + number);
													if (row == 1) {
														buffer.append(number);
													} else {
														buffer.append(" | " + number);
													}
												}
												numberTemp = number;
												if (buffer.length() > 0)
													row++;
											}
											if (contactInfo.phones != null)
												contactInfo.phones.add(i, number);
											phones.close();
										}
									}
									String mm = buffer.toString().trim();
									// Contacts with no id are skipped, and each kept entry records
									// the version of its last phone row.
									if (contactInfo.id != null
											&& !"".equals(contactInfo.id)) {
										HashMap<String, Object> mapPHONEC = new HashMap<String, Object>();
										mapPHONEC.put(Contect.CONTACTITEM[0], contactInfo.name);
										mapPHONEC.put(Contect.CONTACTITEM[1], mm);
										mapPHONEC.put(Contect.CONTACTITEM[2], contactInfo.id);
										mapPHONEC.put(Contect.CONTACTITEM[3], rawVersion);
										if (arrayListContact != null)
											arrayListContact.add(mapPHONEC);
									}
									i++;
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (!cursor.moveToNext())
									break;
							}
							cursor.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Clog.e("AliLog",
							"--------------FLash----335----dbUser.insertUser==========ERROR==========");
				}
			} else {
				// 系统通讯录为空时,读取SIM卡联系人.
				if (Tool.isSimOk(this)) {
					ContentResolver resolver = getContentResolver();
					Uri uri16 = Uri.parse("content://icc/adn/");
					Cursor mCursor = resolver.query(uri16, null, null, null,
							null);
					if (mCursor == null) {
						Uri uri15 = Uri.parse("content://sim/adn/");
						mCursor = resolver.query(uri15, null, null, null, null);
					}
					if (mCursor == null) {
						return;
					}

					if (mCursor != null) {
						while (mCursor.moveToNext()) {
							HashMap<String, Object> mapPHONEC = new HashMap<String, Object>();
							try {
								int nameFieldColumnIndex = mCursor
										.getColumnIndex("name");
								mapPHONEC
										.put(
												Contect.CONTACTITEM[0],
												mCursor
														.getString(nameFieldColumnIndex));
								int numberFieldColumnIndex = mCursor
										.getColumnIndex("number");
								mapPHONEC
										.put(
												Contect.CONTACTITEM[1],
												mCursor
														.getString(numberFieldColumnIndex));
								int idFieldColumnIndex = mCursor.getColumnIndex("_id");
								String id = mCursor
										.getString(idFieldColumnIndex);
								mapPHONEC.put(Contect.CONTACTITEM[2],
										id);
								mapPHONEC.put(Contect.CONTACTITEM[3],
										id);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (arrayListContact != null)
								arrayListContact.add(mapPHONEC);
						}
						mCursor.close();
					}
				}
			}
			// The shared list is emptied and refilled only when the rebuild found entries; an
			// edited contact sends its before and after arrays, otherwise the contact screen gets
			// a plain refresh notice with index 13.
			if (arrayListContact != null && arrayListContact.size() > 0) {
				Contect.resetArrayListContact();
				if (Contect.m_arrayListContact != null
						&& arrayListContact != null)
					Contect.m_arrayListContact.addAll(arrayListContact);
				// 改变联系人
				String[] changenew = null;

				if (Look_Contact.contactChangingID != null
						&& !"".equals(Look_Contact.contactChangingID)) {
					// 改变之后联系人的获取 携带的数据.
					changenew = getContactDataById(Look_Contact.contactChangingID);
					Intent intentLookcontact = new Intent();
					intentLookcontact
							.setAction("com.valnerio.Look_Contact");
					intentLookcontact.putExtra("tag", 2);
					intentLookcontact.putExtra("changeCon", changenew);
					ApplicationBase.ThisApp.sendBroadcast(intentLookcontact);
					// 联系人界面的修改 修改 数据删除和增添
					Intent intent_con = new Intent("com.valnerio.Contect");
					intent_con.putExtra("index", 6);
					intent_con.putExtra("changedel", changedel);
					intent_con.putExtra("changecon", changenew);
					ApplicationBase.ThisApp.sendBroadcast(intent_con);

					// 拨号界面 修改 联系人
					Intent intentoldcall = new Intent("com.valnerio.NewDial");
					intentoldcall.putExtra("tag", 22);
					intentoldcall.putExtra("isHandler", true);
					intentoldcall.putExtra("changecon", changenew);
					ApplicationBase.ThisApp.sendBroadcast(intentoldcall);
				} else {
					// 通知联系人界面
					Intent intent_con = new Intent("com.valnerio.Contect");
					intent_con.putExtra("index", 13);
					ApplicationBase.ThisApp.sendBroadcast(intent_con);
				}
				if (dbUser == null) {
					dbUser = new DbApiUser();
					dbUser.initSQL(context);
				}
				boolean isok = false;
				try {
					// The whole rebuilt list is written to the database; only on success are the
					// counts and the version and edit flags stored.
					isok = dbUser.insertUser(Contect.m_arrayListContact);
				} catch (Exception e) {
					Clog.e("AliLog",
							"--------------FLash----383-----dbUser.insertUser==========ERROR==========");
				}
				if (isok) {
					SharedPreferences user = getSharedPreferences("zb_info", 0);
					if (user != null) {
						SharedPreferences.Editor editor = user.edit();
						if (editor != null) {
							editor.putInt("saveNum", Num);// 存入此次掉用添加数据库成功后
															// 系统联系人的总数
							editor.putInt("conlastNum", Num);// 记录系统通讯录联系人数
							editor.putString("isedit", "0");
							editor.putString("isnewverser", "360");
							editor.putInt("saveLens",
									Contect.m_arrayListContact.size());
							editor.commit();
						}
					}
				}

			}
			// Cleared whether or not the rebuild found entries, so the next change is not treated
			// as the same edit.
			Look_Contact.contactChangingID = "";
			long endtime = System.currentTimeMillis();
			if (endtime - m_startTime < CONTACTCHANGTIME) {
				SystemClock.sleep(CONTACTCHANGTIME
						- (endtime - m_startTime));
			}
			// 读取完成后,将标志符还原.
			isReading = false;
		}
	}

	/**
	 * 根据ID获取联系人携带的信息.
	 * 
	 * @param id
	 * @return
	 */
	public static String[] getContactDataById(String id) {
		String[] ss = null;
		String strid;
		if (id != null && !"".equals(id) && Contect.m_arrayListContact != null) {
			int size = Contect.m_arrayListContact.size();
			HashMap<String, Object> map;
			for (int position = 0; position < size; position++) {
				map = Contect.m_arrayListContact.get(position);
				if (map == null)
					continue;
				strid = "";
				try {
					strid = map.get(Contect.CONTACTITEM[2]).toString().trim();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (strid != null && !"".equals(strid) && strid.equals(id)) {
					String name = map.get(Contect.CONTACTITEM[0]).toString()
							.trim();
					String number = map.get(Contect.CONTACTITEM[1]).toString()
							.trim();
					String ver = map.get(Contect.CONTACTITEM[3]).toString()
							.trim();
					ss = new String[] { name, number, strid, ver };
					return ss;
				}
			}
		}
		return ss;
	}

	/**
	 * Removes at most one contact per call: the first cached entry whose id is missing from the
	 * system list. For example, cached ids [3, 5, 8] against system ids [3, 8] pick 5. On versions
	 * below 6 the id list stays empty, so nothing is removed.
	 */
	private void solveDel(Context context, Cursor contactcursor,
			int newNums) {
		if (contactcursor != null) {
			ArrayList<String> list = new ArrayList<String>();
			if (LoadingActivity.sdk_Version >= 6) {
				if (contactcursor != null && contactcursor.getCount() > 0) {
					if (contactcursor.moveToFirst()) {
						while (true) {
							String contactId = contactcursor
									.getString(contactcursor
											.getColumnIndex(ContactsContract.Contacts._ID));
							try {
								if (!list.contains(contactId)) {
									list.add(contactId);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (!contactcursor.moveToNext()) {
								break;
							}
						}
						contactcursor.close();
					}
				}
			}
			if (list != null && list.size() > 0) {
				int lens = -1;
				if (Contect.m_arrayListContact != null) {
					lens = Contect.m_arrayListContact.size();
				}
				String delid = null;
				ArrayList<String[]> dellist = new ArrayList<String[]>();
				dellist.clear();
				// If the shared list is null, lens stays -1 and the loop does not run.
				for (int index = 0; index < lens; index++) {
					String id = Contect.m_arrayListContact.get(index).get(Contect.CONTACTITEM[2]).toString();
					if (list.contains(id)) {
						continue;
					} else {
						String[] delstr = new String[4];
   						HashMap<String, Object> mapPHONEC = Contect.m_arrayListContact.get(index);
						delstr[0] = mapPHONEC.get(Contect.CONTACTITEM[0]).toString();
						delstr[1] = mapPHONEC.get(Contect.CONTACTITEM[1]).toString();
						delstr[2] = mapPHONEC.get(Contect.CONTACTITEM[2]).toString();
						delstr[3] = mapPHONEC.get(Contect.CONTACTITEM[3]).toString();
						delid = id;

						// The removed contact's data is broadcast before the database delete, and
						// the search stops at the first missing id.
						Intent intent = new Intent("com.valnerio.Contect");
						intent.putExtra("index", 7);
						intent.putExtra("dellist", delstr);
						ApplicationBase.ThisApp.sendBroadcast(intent);
						break;
					}
				}
				if (delid != null) {
					if (dbUser == null) {
						dbUser = new DbApiUser();
						dbUser.initSQL(context);
					}
					boolean isok = false;
					try {
					// 删一个人的时候  既要删除Contect.arraycontents  也要删除数据库
					isok = dbUser.delUser(delid);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// After a successful delete the stored counts take the system total, and the
					// cache is reloaded from the database through code 5 of mHandler; that reload
					// is what takes the entry out of the shared list.
					if (isok) {
						Data.saveNum = lens - 1;
						SharedPreferences user = getSharedPreferences("zb_info", 0);
						if (user != null) {
							SharedPreferences.Editor editor = user.edit();
							if (editor != null) {
								editor.putInt("saveNum", newNums);// 存入此次掉用添加数据库成功后 系统联系人的总数
								editor.putInt("conlastNum", newNums);// 记录系统通讯录联系人数
								editor.commit();
							}
						}
						if(dbUser != null && mHandler != null) {
							dbUser.setHandler(mHandler, 5);
							dbUser.getAllUsersArraryList();
						}
					}
					try {
						System.gc();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Same minimum duration as solveAdd, measured from when readContacts began.
		long endtime = System.currentTimeMillis();
		if (endtime - m_startTime < CONTACTCHANGTIME) {
			SystemClock.sleep(CONTACTCHANGTIME
					- (endtime - m_startTime));
		}
		// 读取完成后,将标志符还原.
		isReading = false;
	}

	/**
	 * Reads successive item blocks and stops at the first one whose status is "1" or whose id is
	 * empty, ignoring later blocks. For example, three blocks with statuses 0, 0 and 1 give two
	 * rows, and both ids are queued as unread. On an exception GetSms keeps whatever was assigned
	 * before it.
	 */
	public void decodeGetSMSXML(String xml, String tag0, String tag1,
			String tag2, String tag3, String tag4, String tag5) {// 解析查询 短信
		try {
			int sindex = xml.indexOf("<" + tag1 + ">");
			int eindex = xml.indexOf("</" + tag1 + ">");
			if (sindex == -1) {
				GetSms = null;
				return;
			}
			if (readsms == null) {
				readsms = new ArrayList<String>();
			}else
			{
				readsms.clear();
			}
			Vector<String> verSms = new Vector<>();
			while (sindex > -1) {
				String temp = xml.substring(
						sindex + tag1.length() + 2, eindex);

				// The stop check runs before a block is kept, so the stopping block itself is left
				// out.
				if (temp.indexOf("<" + tag5 + ">1</" + tag5 + ">") > -1
						|| temp.indexOf("<" + tag2 + "></" + tag2 + ">") != -1)
					break;
				verSms.addElement(temp);
				// Dropping text up to the current closing tag makes the next indexOf find the
				// following item.
				xml = xml.substring(eindex + 1);
				sindex = xml.indexOf("<" + tag1 + ">");
				eindex = xml.indexOf("</" + tag1 + ">");
			}
			if (verSms.size() == 0) {
				GetSms = null;
				return;
			}
			GetSms = new String[verSms.size()][4];
			for (int smsIndex = 0; smsIndex < verSms.size(); smsIndex++) {
				String temp = verSms.elementAt(smsIndex);
				sindex = temp.indexOf("<" + tag2 + ">");
				eindex = temp.indexOf("</" + tag2 + ">");
				GetSms[smsIndex][0] = temp.substring(
						sindex + tag2.length() + 2, eindex);
				sindex = temp.indexOf("<" + tag3 + ">");
				eindex = temp.indexOf("</" + tag3 + ">");
				GetSms[smsIndex][1] = temp.substring(
						sindex + tag3.length() + 2, eindex);
				sindex = temp.indexOf("<" + tag4 + ">");
				eindex = temp.indexOf("</" + tag4 + ">");
				GetSms[smsIndex][2] = temp.substring(
						sindex + tag4.length() + 2, eindex);

				// The HTML non-breaking-space entity in the content is shown as a plain space.
				if (GetSms[smsIndex][2].indexOf("&nbsp;") > -1) {
					GetSms[smsIndex][2] = Data.replaceStr(GetSms[smsIndex][2],
							"&nbsp;", " ");
				}
				sindex = temp.indexOf("<" + tag5 + ">");
				if (sindex > -1) {
					eindex = temp.indexOf("</" + tag5 + ">");
					try {
						int index = sindex + tag5.length() + 2;
						if (index > -1) {
							GetSms[smsIndex][3] = temp.substring(index, eindex)
									.toString().trim();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only status "0" messages are queued to be marked read.
					if ("0".equals(GetSms[smsIndex][3])) {
						if (readsms != null) {
							readsms.add(GetSms[smsIndex][0]);
						}
					}
				}
			}
			// Starts draining the queue; later ids are sent from case 1000 as each reply arrives.
			try {
				readsms();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one mark-read request for the head of the queue on a new thread and removes that id;
	 * the reply arrives as code 1000, which calls this method again, so ids go out one per round
	 * trip.
	 */
	private void readsms() {
		new Thread() {
			public void run() {
				if (readsms != null && readsms.size() > 0) {
					String id = readsms.get(0);
					if (id != null && !"".equals(id)) {
						if (data == null) {
							data = new Data();
						}
						data.isCASMS = false;
						data
								.startHttp(
										AlicallService.this,
										mHandler,
										"/newinface/readmsgreceive.asp?username="
												+ Data.username
												+ "&pwd="
												+ Data.MD5(
														"@$%#&^%&*" + Data.username
																+ Data.password).toLowerCase() + "&id=" + id, 1000);
						readsms.remove(0);
					}
				}
			};
		}.start();
	}

	/*********************************** 获取广告信息 ************************** */

	private String getAds(String url) {
		StringBuffer s = new StringBuffer("");
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(request);
			Header[] header = response.getAllHeaders();
			HashMap<String, String> hm = new HashMap<String, String>();
			for (int i = 0; i < header.length; i++) {
				hm.put(header[i].getName(), header[i].getValue());
			}
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			while (true) {
				String str = in.readLine();
				if (str == null)
					break;
				s.append(str);
			}
			httpClient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Data.SaveToSD("===getads===e=" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Data.SaveToSD("===getads===e=" + e.getMessage());
		}
		
		return s.toString().trim();
	}

	/**
	 * Runs getAds off the main thread; the integer passed to execute is not used.
	 */
	class Interactive extends AsyncTask<Integer, Integer, String> {

		String url;

		public Interactive(String _url) {
			this.url = _url;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Integer... params) {
			String result = getAds(url);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A reply without a result element sets retVal "1", ad id -1 and the message flag "0";
			// either way code 0 is posted so case 0 can act on NewSmsValue.
			if (result != null) {
				if (result.contains("<result>")) {
					initBackStr(result);
				} else {
					Value = "1";
					adID = -1;
					NewSmsValue = "0";
				}
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Each element is cut by fixed tag lengths. A missing start tag gives indexOf -1, so the start
	 * becomes 7 for retVal and the end is -1, which picks the fallback; for a reply beginning
	 * "<retVal>0</retVal>" the start is 8 and the end 9, giving "0".
	 */
	public void initBackStr(String backStr) {
		int sindex = backStr.indexOf("<retVal>") + 8;
		int eindex = backStr.indexOf("</retVal>");
		if (eindex > sindex) {
			Value = backStr.substring(sindex, eindex);
		} else {
			Value = "1";
		}
		sindex = backStr.indexOf("<msg>") + 5;
		eindex = backStr.indexOf("</msg>");
		if (eindex > sindex) {
			Msg = backStr.substring(sindex, eindex);
		} else {
			Msg = "网络返回值错误,请返回重试";
		}
		// id, url and cmd are read only when retVal is "0"; otherwise NewSmsValue, adID and adUrl
		// keep their previous values.
		if ("0".equals(Value)) {
			sindex = backStr.indexOf("<id>") + 4;
			eindex = backStr.indexOf("</id>");
			String tempid = "0";
			if (eindex > sindex) {
				tempid = backStr.substring(sindex, eindex);
			}
			// A non-numeric id leaves adID unchanged, since the exception is ignored.
			try {
				adID = Integer.parseInt(tempid);
			} catch (Exception e) {
			}
			sindex = backStr.indexOf("<url>") + 5;
			eindex = backStr.indexOf("</url>");
			if (eindex > sindex) {
				adUrl = backStr.substring(sindex, eindex);
			} else {
				adUrl = "shownews.asp";
			}
			if (backStr != null) {
				// Only the exact text "<cmd>1</cmd>" asks case 0 to fetch the message list.
				if (backStr.indexOf("<cmd>1</cmd>") > -1) {
					NewSmsValue = "1";
				} else {
					NewSmsValue = "0";
				}

			}
		}
	}

}
