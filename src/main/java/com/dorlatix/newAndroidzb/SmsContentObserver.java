/*
 * Watches the system SMS store and posts a notification for the newest unread inbox message while
 * SMS alerts are on (Data.iscloseshowSms equals "0"). Tapping the notification opens Newsmstext
 * with the sender's name and number. The static lastSmsId is shared by all instances, so a message
 * that fires several change callbacks is announced once.
 */
package com.dorlatix.newAndroidzb;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * 监听手机短信库: 收到新短信时(且未关闭短信提示)在通知栏提示, 点开可用本软件回复
 */
public class SmsContentObserver extends ContentObserver {
	private Context mContext;
	/** 已提示过的最新短信 _id, 同一条短信多次变化只提示一次 */
	private static long lastSmsId = -1;

	public SmsContentObserver(Handler handler, Context context) {
		super(handler);
		mContext = context.getApplicationContext();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (!"0".equals(Data.iscloseshowSms))
			return;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "_id", "address", "body" }, "read=?", new String[] { "0" }, "date desc");
			// A null cursor or no unread messages ends the check here.
			if (cursor == null || !cursor.moveToFirst())
				return;
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			// Only an id above the last announced one counts. Example: after 120 is announced, a
			// later change that still finds 120 newest is ignored, and so is one that finds 118.
			if (id <= lastSmsId)
				return;
			lastSmsId = id;
			showNewSms(cursor.getString(cursor.getColumnIndex("address")),
					cursor.getString(cursor.getColumnIndex("body")));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/** 通知栏提示新短信, 点开进入与该号码的短信界面 */
	private void showNewSms(String phone, String body) {
		if (phone == null)
			return;
		String name = Data.getContactByName(phone);
		Intent i = new Intent(mContext, Newsmstext.class);
		i.putExtra("name", name);
		i.putExtra("phone", phone);
		// NEW_TASK is needed to start an activity from an application context; CLEAR_TOP brings an
		// open Newsmstext to the front with the new extras.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The fixed request code with FLAG_UPDATE_CURRENT makes each alert replace the extras of
		// the earlier pending intent. The fixed notify id likewise replaces the previous
		// notification.
		PendingIntent pi = PendingIntent.getActivity(mContext, 2, i, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.alerticonsms)
				.setContentTitle("新短信:" + name)
				.setContentText(body == null ? "" : body)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND)
				.getNotification();
		NotificationManager nm = AlicallService.notificationManager;
		// Falls back to the system service when AlicallService has not set its shared manager.
		if (nm == null)
			nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(7108, notification);
	}
}
