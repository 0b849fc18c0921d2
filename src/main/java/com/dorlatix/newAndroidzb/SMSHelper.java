/*
 * Sends invitation texts through the phone platform's SMS call and, when asked, reports failed
 * sends. Listener must be registered before a send with isReport set, or its sent-result broadcast
 * goes unheard; UNListener removes the receiver. Each reported send gets its own PendingIntent
 * request code, so one number's extra does not overwrite another's under FLAG_UPDATE_CURRENT.
 */
package com.dorlatix.newAndroidzb;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import com.dorlatix.newAndroidzb.phone.SystemPlatform;

import java.util.ArrayList;

/**
 * 用手机短信发送邀请, 并监听发送结果
 */
public class SMSHelper {
	/**
	 * Action shared by the receiver's filter and each result PendingIntent, so the two must stay
	 * equal.
	 */
	public static final String SMS_SENT = "com.valnerio.androidzb.SMS_SENT";
	private BroadcastReceiver sentReceiver;
	private int requestCode = 0;

	/**
	 * 注册短信发送结果的监听, 发送失败时提示
	 */
	public void Listener(Context context) {
		// Returns early when a receiver exists, so repeated calls keep a single registration.
		if (sentReceiver != null)
			return;
		sentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (getResultCode() != Activity.RESULT_OK) {
					Toast.makeText(context, "邀请短信发送失败:" + intent.getStringExtra("number"),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		IntentFilter filter = new IntentFilter(SMS_SENT);
		// From API 33, runtime receivers need an export flag; NOT_EXPORTED lets only this app
		// deliver the action.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(sentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(sentReceiver, filter);
		}
	}

	public void UNListener(Context context) {
		if (sentReceiver != null) {
			context.unregisterReceiver(sentReceiver);
			sentReceiver = null;
		}
	}

	/**
	 * 给一个号码发邀请短信
	 * @param phone 号码
	 * @param isReport 是否回报发送结果 (由 Listener 提示)
	 * @param content 短信内容, 为 null 时用默认邀请内容
	 */
	public void SendInviteSms(String phone, boolean isReport, String content) {
		if (phone == null || phone.trim().length() == 0)
			return;
		if (content == null)
			content = getInviteText();
		PendingIntent sentIntent = null;
		// Without an app context no result intent is made, so that send is not reported.
		Context context = ApplicationBase.ThisApp;
		if (isReport && context != null) {
			Intent intent = new Intent(SMS_SENT);
			// Setting the package makes the broadcast explicit to this app, which the non-exported
			// receiver requires.
			intent.setPackage(context.getPackageName());
			intent.putExtra("number", phone);
			sentIntent = PendingIntent.getBroadcast(context, requestCode++, intent,
					PendingIntent.FLAG_UPDATE_CURRENT
							| (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
		}
		SystemPlatform.PhonePlatform platform = SystemPlatform.GetPhonePlatformInstance();
		if (platform != null) {
			platform.SendSmsMessage(phone.trim(), null, content, sentIntent, null);
		}
	}

	/**
	 * 给多个号码发邀请短信
	 */
	public void SendInviteSms(ArrayList<String> phones, boolean isReport, String content) {
		if (phones == null)
			return;
		// Every number gets the same content; null or blank entries are dropped by the
		// single-number overload's first check.
		for (int i = 0; i < phones.size(); i++) {
			SendInviteSms(phones.get(i), isReport, content);
		}
	}

	/** 默认邀请内容, 带本软件的下载地址; 尽量短, 一条短信(70字)发完 */
	private String getInviteText() {
		return "推荐你用这款网络电话,通话清晰又省钱:" + Data.getWebUrl() + " 推荐人:" + Data.username;
	}
}
