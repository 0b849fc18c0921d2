/*
 * Application-wide hub: onCreate installs a crash handler, records the local IP, sets up the phone
 * helper and the notification manager, then registers one receiver for screen, connectivity and
 * other actions and may start AlicallService. It keeps a static reference to itself and to the
 * last added activity, and the dialogs in mHandler use that activity as their parent. Background
 * threads build call-log rows and fill in location text for the shared lists in NewDial, then
 * broadcast a tagged "com.valnerio.NewDial" intent so the dialer screen refreshes. mHandler turns
 * numbered messages into those tasks and drives the upgrade prompt, download progress and install
 * dialogs.
 */
package com.dorlatix.newAndroidzb;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.util.Log;

import com.cysabex.util.DataBaseForArea;
import com.umeng.analytics.MobclickAgent;
import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.uitl.HelpUtil;
import com.dorlatix.newAndroidzb.uitl.NetUtil;
import com.dorlatix.newAndroidzb.view.LoadingActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ApplicationBase extends Application {
	private String fileApk;
	/**
	 * Set to this instance in onCreate; the worker methods here send broadcasts and start services
	 * through it.
	 */
	public static ApplicationBase ThisApp;

	/**
	 * Most recently added activity, overwritten on every addActivity call; each dialog shown from
	 * mHandler attaches to it.
	 */
	public static Activity myActivity;
	public static boolean isNoCharge = false;

	/**
	 * Returns the instance stored by onCreate; it constructs a bare object itself only when called
	 * before onCreate has run.
	 */
	public static ApplicationBase getThisApp() {
		if (ThisApp == null) {
			ThisApp = new ApplicationBase();
		}
		return ThisApp;
	}

	/**
	 * Records the activity as current, drops list entries that are already finishing so dead
	 * screens are not kept, then appends the new one; nothing is added when mList is null.
	 */
	public void addActivity(Activity activity) {
		myActivity = activity;
		if (mList == null) {
			return;
		} else {
			for (Iterator<Activity> it = mList.iterator(); it.hasNext();) {
				if (it.next().isFinishing()) {
					it.remove();
				}
			}
			mList.add(activity);
		}
	}

	/**
	 * Finishes each tracked activity; a failure on one is printed and the loop goes on with the
	 * rest. The list itself is not cleared here.
	 */
	public void exit() {
		try {
			if (mList != null && mList.size() >= 0) {
				for (Activity activity : mList) {
					try {
						activity.finish();
					} catch (Exception e) {
						System.out
								.println("--------- exit   11111111   ApplicationBase.getInstance().exit   error----="
										+ e.getMessage());
					}
				}
			}
		} catch (Exception e) {
			System.out
					.println("--------- exit    2222222  ApplicationBase.getInstance().exit   error----="
							+ e.getMessage());
		}
	}

	private void startSerice() {
		try {
			bootReceiver = new BootReceiver();
			IntentFilter intFilter = new IntentFilter();
			// Highest priority, so this receiver is offered these broadcasts ahead of
			// lower-priority receivers for the same actions.
			intFilter.setPriority(Integer.MAX_VALUE);
			intFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intFilter.addAction(Intent.ACTION_SCREEN_ON);
			intFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			intFilter.addAction(Intent.CATEGORY_HOME);// home键

			intFilter.addAction(Intent.ACTION_INSERT_OR_EDIT);
			registerReceiver(bootReceiver, intFilter);
		} catch (Exception e) {
			// A registration failure is only printed; the service check below still runs.
			System.out.println("-----startSerice--error-79-");
		}

		// When BootReceiver reports the service is not running, isAlcLoaded is set, and
		// AlicallService is started unless the auto-boot flag in Data is "1".
		if (!BootReceiver.CheckServiceOnRunning()) {
			LoadingActivity.isAlcLoaded = true;
			if (!"1".equals(Data.atuoBootCompleted)) {
				Intent serviceIntent = new Intent(this, AlicallService.class);
				ThisApp.startService(serviceIntent);
			}
		}
	}

	public BootReceiver bootReceiver = null;

	public Phone PhoneManagerHeler = null;
	/**
	 * Activities tracked for exit(); it starts as an empty list rather than null, so addActivity
	 * appends to it.
	 */
	private List<Activity> mList = new LinkedList<Activity>();

	/**
	 * Registers CrashHandler with the application context; any exception during setup is swallowed
	 * so startup continues.
	 */
	private void ExceptionHander() { // 日志处理
		try {
			CrashHandler crashHandler = CrashHandler.getInstance();
			// 注册crashHandler
			crashHandler.init(getApplicationContext());
		} catch (Exception e) {

		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		ExceptionHander();
		MobclickAgent.onError(this);
		HelpUtil.setZhcallLinkId(this);

		NetUtil.networkAddress = NetUtil.getLocalIpAddress(this);
		// ThisApp must be set before startSerice runs, because that method starts the service
		// through it.
		ThisApp = this;
		PhoneManagerHeler = new Phone();
		PhoneManagerHeler.InitialItelephony();
		// Fills the shared notification manager only if nothing has set it yet.
		if (AlicallService.notificationManager == null) {
			AlicallService.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}

		startSerice();// 后台服务开启

	}

	/**
	 * 添加归属地
	 */
	public void addOldCGuiShuDI() {
		// Walks listOldcall from the last entry to the first and rewrites each row's ItemAddress:
		// a number starting with "00" after Tool.cutePhone gets the country name from
		// DataBaseForArea, any other number gets Tool.getGuiShuDi. The tag 20 broadcast is sent
		// even when the list is null, but not when an exception ends the pass.
		try {
			if (NewDial.listOldcall != null) {
				int count = NewDial.listOldcall.size();
				for (int i = count - 1; i >= 0; i--) {
					HashMap<String, Object> addmap = NewDial.listOldcall
							.get(i);

					if (addmap != null) {
						String phone = addmap.get("ItemNum").toString();
						if (phone != null) {
							phone = Tool.cutePhone(phone);
							if (phone.startsWith("00")) { // 国际电话
								addmap.put("ItemAddress",
										DataBaseForArea.QueryPhonCounryArea(
												phone).cardName);

							} else {
								addmap.put("ItemAddress",
										Tool.getGuiShuDi(phone));
							}
							NewDial.listOldcall.set(i, addmap);
						}

					}
				}
			}
			Intent intent = new Intent("com.valnerio.NewDial");
			intent.putExtra("tag", 20);
			intent.putExtra("isHandler", true);
			ThisApp.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void addOldCGuiShuDIs() {
		Thread t = new Thread() {
			public void run() {
				addOldCGuiShuDI();

			}
		};
		// Minimum priority keeps the location lookup from competing with the UI thread.
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();

	}

	/**
	 * Same lookup as addOldCGuiShuDI, but over listPipeicall in forward order, with the number
	 * read from key isforPhone[1] and the location written to isforPhone[4]. Because the method is
	 * synchronized on the application object, two addGuiShuDIs threads run their passes one at a
	 * time. Tag 21 is broadcast on success and again from the catch, so the screen is told to
	 * refresh after a failure too.
	 */
	public synchronized void addGuiShuDI() {

		try {
			if (NewDial.listPipeicall != null) {
				int count = NewDial.listPipeicall.size();
				for (int i = 0; i < count; i++) {
					HashMap<String, Object> addmap = NewDial.listPipeicall
							.get(i);

					if (addmap != null) {
						String phone = addmap.get(NewDial.isforPhone[1])
								.toString();
						if (phone != null) {
							phone = Tool.cutePhone(phone);
							if (phone.startsWith("00")) { // 国际电话
								DataBaseForArea.PhoneAreaCallback phoneAreaCallback = DataBaseForArea
										.QueryPhonCounryArea(phone);
								addmap.put(NewDial.isforPhone[4],
										phoneAreaCallback.cardName);
							} else {
								addmap.put(NewDial.isforPhone[4],
										Tool.getGuiShuDi(phone));
							}
							try {
								NewDial.listPipeicall.set(i, addmap);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

			}

			Intent intent = new Intent("com.valnerio.NewDial");
			intent.putExtra("tag", 21);
			intent.putExtra("isHandler", true);
			ThisApp.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent("com.valnerio.NewDial");
			intent.putExtra("tag", 21);
			intent.putExtra("isHandler", true);
			ThisApp.sendBroadcast(intent);
		}

	}

	public void addGuiShuDIs() {
		Thread t = new Thread() {
			public void run() {
				addGuiShuDI();

			}
		};
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();

	}

	/**
	 * Reads the call log on a new thread to keep the content query off the handler's thread.
	 */
	public void gePhoneCalls() {
		new Thread() {

			@Override
			public void run() {
				getPhoneOldCall();
			}
		}.start();

	}

	/**
	 * Builds at most 40 display rows from the call log, one per number, in the provider's default
	 * sort order. On the first load the list is stored directly in NewDial.listOldcall; later
	 * loads pass it in the extra of a tag 6 broadcast instead of touching the shared list.
	 */
	private void getPhoneOldCall() {

		Cursor cursor = null;
		try {
			Uri CALLLOG_URI = CallLog.Calls.CONTENT_URI;
			ContentResolver cr = getContentResolver();

			String[] projection = new String[] { CallLog.Calls.NUMBER,
					CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE,
					CallLog.Calls.DATE, CallLog.Calls.DURATION };
			// 按号码分组
			String where = "1=1) group by(number";
			String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
			// The selection string closes the provider's WHERE parenthesis and appends GROUP BY
			// number, so the query returns one row per distinct number.
			cursor = cr.query(CALLLOG_URI, projection, where, null,
					sortOrder);
			int count = cursor.getCount();
			ArrayList<HashMap<String, Object>> listserviceOldcall = new ArrayList<HashMap<String, Object>>();
			if (count > 0) {
				int num = 0;
				SimpleDateFormat sfd2 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					// num counts only rows actually added, so skipped numbers do not use up any of
					// the 40 slots.
					if (num >= 40) {
						break;
					}
					String strNum = cursor.getString(0);
					if (strNum != null) {
						strNum = strNum.trim();
					}
					// Blank numbers and numbers beginning with "-" are skipped.
					if (strNum == null || "".equals(strNum)
							|| strNum.startsWith("-")) {
						continue;
					}

					try {

						String strName = cursor.getString(1);
						int type = cursor.getInt(2);

						long ctmNum = cursor
								.getLong(cursor
										.getColumnIndex(CallLog.Calls.DURATION));
						String endShowTimes = "";
						// Duration in seconds is split into hours, minutes and seconds: 3725 gives
						// 1小时2分5秒 and 125 gives 2分5秒; a negative value leaves the text empty.
						if (ctmNum >= 0 && ctmNum < 60) {
							endShowTimes = "" + ctmNum + "秒";
						} else if (ctmNum >= 60 && ctmNum < 3600) {
							endShowTimes = "" + ctmNum / 60 + "分"
									+ ctmNum % 60 + "秒";
						} else if (ctmNum >= 3600) {
							endShowTimes = "" + ctmNum / 3600 + "小时"
									+ ctmNum % 3600 / 60 + "分" + ctmNum % 3600
									% 60 + "秒";
						}
						// Column 3 holds the call time in epoch milliseconds.
						Date date = new Date(Long.parseLong(cursor
								.getString(3)));
						String time = sfd2.format(date);

						// A caller with no name shows the trimmed number as its name.
						if (strName == null || strName.equals("")) {
							strName = Tool.cutePhone(strNum);
							if (strNum != null && strNum.startsWith("-")) {
								continue;
							}
						}
						HashMap<String, Object> mapOldcall = new HashMap<String, Object>();
						try {
							// ItemcallType codes are 1 for incoming, 3 for missed and 2 for any
							// other type; missed calls show no duration.
							if (type == CallLog.Calls.INCOMING_TYPE) {
								mapOldcall.put("ItemImage",
										R.drawable.imgcallin);
								mapOldcall.put("ItemcallType", "1");
								mapOldcall.put("ItemShowTime", "呼入" + endShowTimes);
							} else if (type == CallLog.Calls.MISSED_TYPE) {
								mapOldcall.put("ItemImage",
										R.drawable.imgcallmiss);
								mapOldcall.put("ItemcallType", "3");
								mapOldcall.put("ItemShowTime", "未接来电");
							} else {
								mapOldcall.put("ItemImage",
										R.drawable.imgcallout);
								mapOldcall.put("ItemcallType", "2");
								mapOldcall.put("ItemShowTime", "呼出" + endShowTimes);
							}

							if (strName != null && !strName.equals("")) {
								mapOldcall.put("ItemName", strName);
							} else {
								mapOldcall.put("ItemName", "");
							}
							mapOldcall.put("ItemNum", strNum);
							String datatemp = AlicallService.getTimes(time,
									date.toString());
							mapOldcall.put("ItemTimePaixu", time);
							// ItemTime drops the last three characters of the text from
							// AlicallService.getTimes, while ItemTimePaixu keeps the full
							// yyyy-MM-dd HH:mm:ss stamp, which sorts in time order as plain text.
							mapOldcall.put("ItemTime",
									datatemp.substring(0, datatemp.length()
											- 3));
							mapOldcall.put("ItemIsFrom", "2");
							// The location starts empty and is filled in later by addOldCGuiShuDI.
							mapOldcall.put("ItemAddress", "");
							num++;
							listserviceOldcall.add(mapOldcall);
						} catch (Exception e) {
							continue;
						}

					} catch (Exception e) {
						continue;
					}
				}
			}
			try {
				cursor.close();
			} catch (Exception e) {

			}

			if (NewDial.listOldcall == null) {
				NewDial.listOldcall = listserviceOldcall;
			} else {

				Intent intent = new Intent("com.valnerio.NewDial");
				intent.putExtra("tag", 6);
				intent.putExtra("isHandler", true);
				intent.putExtra("oldcall", listserviceOldcall);
				ThisApp.sendBroadcast(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the cursor if an exception skipped the close above.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

	}

	/**
	 * Created during application setup, so it runs on the main thread and can show dialogs. Values
	 * 0 to 2 start the background tasks, the FileDownloader codes drive the download UI, and 11
	 * shows the upgrade prompt.
	 */
	public Handler mHandler = new Handler() {
		// 重写handleMessage方法,根据msg中what的值判断是否执行后续操作
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				gePhoneCalls();

				break;
			case 1:
				addOldCGuiShuDIs();
				break;
			case 2:
				addGuiShuDIs();
				break;
			case FileDownloader.FILE_DOWNLOADING:

				// Progress updates stop once the user has cancelled the download.
				if (Data.isCancelDown) {
					return;
				}
				String progress = (String) msg.obj;

				Tool.showDialogProgress(myActivity, "已下载 " + progress + "%...",
						false);
				break;
			case FileDownloader.FILE_DOWNLOAD_COMPLETE:
				// The progress dialog is closed before the cancel check, so it disappears for a
				// cancelled download as well.
				Tool.closeDialogProgress();
				if (Data.isCancelDown) {
					return;
				}
				// The APK path is kept in a field because the install callback runs later.
				fileApk = (String) msg.obj;
				Tool.showDialogOKCancelButton(myActivity, "确   定", "取   消",
						"确定要安装最新版本的中华通?", "安装中华通", new FastCallBack() {

							@Override
							public void callback(int eventModel, Object ob) {
								if (eventModel == 1) {
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction(android.content.Intent.ACTION_VIEW);
									File apk = new File(fileApk);
									intent.setDataAndType(
											Uri.fromFile(apk),
											"application/vnd.android.package-archive");
									startActivity(intent);

								}
							}
						}, new FastCallBack() {

							@Override
							public void callback(int eventModel, Object ob) {
								// Declining the install exits the app only when the update flag is
								// "2".
								if (eventModel == 2
										&& MyContentHandler.update.equals("2")) {
									Data.exit(myActivity);
								}
							}
						});
				break;
			case FileDownloader.FILE_DOWNLOAD_FAILED:
				Tool.closeDialogProgress();
				if (Data.isCancelDown) {
					return;
				}
				Tool.showDialogOKButton(myActivity,
						"升级文件下载失败,请确认网络正常和SD卡的状态正常.", null,
						new FastCallBack() {

							@Override
							public void callback(int eventModel, Object ob) {
								if (eventModel == 1
										&& MyContentHandler.update.equals("2")) {
									Data.exit(myActivity);
								}
							}
						});

				break;

			case 11: // 升级提示
			{
				// isShowedUpdate limits the prompt to one showing; the prompt is also skipped
				// while oldPackageName is set.
				if (NewDial.isShowedUpdate
						|| LoadingActivity.oldPackageName == true) { // 已提示过升级,或者正在提示删除旧版本
					Log.e("i", "===========application ==不能再提示升级  ========或者正在提示删除旧版本");
					return;
				}
                NewDial.isShowedUpdate = true;
                Log.e("i", "============application==提示升级了=========");
				// The server description uses "||" as its line separator.
				String newMsg = MyContentHandler.update_desc.replace("||",
						"\n");
				Tool.showDialogOKCancelButton(
						myActivity,
						"确   定",
						"取   消",
						newMsg, "升级提示",
						new FastCallBack() {

							@Override
							public void callback(int eventModel, Object ob) {
								if (eventModel == 1) {
									Tool.showDialogProgress(myActivity,
											"正在下载更新,请稍候...", true);
									// Passing mHandler makes the downloader report progress,
									// completion and failure back into the FileDownloader cases
									// above.
									FileDownloader fd = new FileDownloader(
											myActivity,
											MyContentHandler.downurl, mHandler);
									fd.start();
								}
							}
						}, new FastCallBack() {

							@Override
							public void callback(int eventModel, Object ob) {
								if (eventModel == 2
										&& MyContentHandler.update.equals("2")) {
									Data.exit(myActivity);
								}
							}
						});
			}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
