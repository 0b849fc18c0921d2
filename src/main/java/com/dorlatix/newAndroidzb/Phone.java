/*
 * Watches the phone's call state and acts on incoming calls: while ringing, it ends the call if
 * RtpCallApi reports a call already in progress; otherwise it tries to answer by faking a headset
 * button press, but only if Data.isAutoAnswer is not "1" and the ring comes soon enough after
 * Data.stimeCall. InitialItelephony must run first. It fetches the TelephonyManager, registers
 * MyPhoneStateListener for call-state events, and gets the hidden ITelephony by reflection.
 * AnswerCall, EndCall and StartCall use that iTelephony. UnInitialItelephony removes the
 * registrations and clears these fields. The static endCall and answerRingingCall_reflect repeat
 * the reflection lookup on each call, starting from a Context.
 */
package com.dorlatix.newAndroidzb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.valnerio.tcp.RtpCallApi;
import com.android.internal.telephony.ITelephony;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 电话辅助类
 * 
 * 监听来电状态，并提供接听、挂断和拨打电话的操作。
 */

public class Phone {

	/**
	 * Set to true when a ring arrives and cleared at the next idle state, where it also sets
	 * NewDial.isToUpdateValue. It therefore marks that an incoming call happened since the last
	 * idle.
	 */
	public boolean isBackCall;
	/** Telephony manegerHelper */
	public TelephonyManager MainPhoneManagerHeler = null;

	/** call state listener registered with the telephony manager */
	private MyPhoneStateListener mPhoneStateListener = null;

	/** rece the status changed of telephone */
	public PhoneStatReceiver PhoneStatusReceiv_Server = null;

	/** ITelephony interface obtained by reflection */
	public ITelephony iTelephony = null;

	/**
	 * Returns TelephonyManager's CALL_STATE_IDLE, RINGING or OFFHOOK value, or -1 before
	 * InitialItelephony or after UnInitialItelephony.
	 */
	public int getStart() {
		if (MainPhoneManagerHeler != null) {
			return MainPhoneManagerHeler.getCallState();
		} else {
			return -1;
		}
	}

	/***********************************************************************************************
	 * Class: PhoneStatReceiver Description:recv the status of phone
	 ***********************************************************************************************/
	private class PhoneStatReceiver extends BroadcastReceiver {
		/** Action Name */
		public static final String PhoneStatusFilter = "android.intent.action.PHONE_STATE";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts on the Phone instance held by the application, not on the enclosing instance,
			// so nothing happens while that field is null.
			if (intent.getAction().equals(PhoneStatusFilter)) {
				if (ApplicationBase.ThisApp.PhoneManagerHeler != null) {
					ApplicationBase.ThisApp.PhoneManagerHeler
							.OperatePhoneStatus(context);
				}
			}
		}
	}

	/***
	 * OperatePhoneStatus 处理手机状态改变事件
	 * 
	 * @param context
	 */
	private void OperatePhoneStatus(Context context) {
		// Reads the state again from TelephonyManager instead of from the intent's extras. Only
		// the ringing state does anything. The answer window here is 10 seconds, against 22
		// seconds in MyPhoneStateListener. Example: if stimeCall was set 8000 ms before the ring,
		// 8000 <= 10000 and the call is answered; at 12000 ms it is not.
		if (MainPhoneManagerHeler != null) {
			int state = MainPhoneManagerHeler.getCallState();
			switch (state) {
			case android.telephony.TelephonyManager.CALL_STATE_RINGING:
				// 响铃状态，需要挂机和自动接听

				if (RtpCallApi.CheckPhoneIsCalling()) {
					if (ApplicationBase.ThisApp.PhoneManagerHeler != null) {
						ApplicationBase.ThisApp.PhoneManagerHeler.EndCall();
					}
				} else {
					long etime = System.currentTimeMillis();
					if (!"1".equals(Data.isAutoAnswer) // 非自动接听
							&& etime - Data.stimeCall <= 10000L) { // 多久内自动接听
						this.answerRingingCall(context);
					}
				}
				// Reset on every ring, whatever branch was taken. A later ring then measures
				// against time zero, so the difference is huge and falls outside the window until
				// stimeCall is set again.
				Data.stimeCall = 0;

				break;
			case android.telephony.TelephonyManager.CALL_STATE_OFFHOOK:

				break;
			}
		}
	}

	/**
	 * Stops callbacks with LISTEN_NONE before dropping the listener reference, and unregisters the
	 * receiver only if one is held. Afterwards getStart returns -1 and AnswerCall, EndCall and
	 * StartCall return false.
	 */
	public void UnInitialItelephony() {
		if (MainPhoneManagerHeler != null && mPhoneStateListener != null) {
			MainPhoneManagerHeler.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		}
		mPhoneStateListener = null;
		MainPhoneManagerHeler = null;
		iTelephony = null;
		if (PhoneStatusReceiv_Server != null) { // 手机状态改变
			ApplicationBase.ThisApp.unregisterReceiver(PhoneStatusReceiv_Server);
			PhoneStatusReceiv_Server = null;
		}
	}

	/**
	 * getITelephony
	 * 
	 * @param telephonyMgr
	 * @return ITelephony
	 * @throws Exception
	 */
	public static ITelephony getITelephony(TelephonyManager telephonyMgr)
			throws Exception {

		// getDeclaredMethod looks only at the manager's runtime class. Any reflection failure is
		// thrown to the caller rather than caught here.
		Method getITelephonyMethod = telephonyMgr.getClass()
				.getDeclaredMethod("getITelephony");
		getITelephonyMethod.setAccessible(true); // 私有化函数也能使用的关键所在
		return (ITelephony) getITelephonyMethod.invoke(telephonyMgr);
	}

	/***
	 * answerRingingCall 模拟耳机按键自动接听来电
	 * 
	 * @param context
	 */
	public synchronized void answerRingingCall(final Context context) {
		// Does nothing for a null context. It sends four ordered broadcasts in sequence: announce
		// a plugged headset, press the hook key down, release it, then restore the real headset
		// state.
		if (context != null) {
			try {
				// Records whether a wired headset was really plugged in, so the final broadcast
				// can put that state back after the fake plug event.
				boolean isInserted = false;
				AudioManager am = null;
				try {
					am = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);
				} catch (Exception e) {
					am = null;
				}
				try {
					if (am != null) {
						isInserted = am.isWiredHeadsetOn();
					}
					// 耳机插入的intent 需要插入了才可以
					Intent localIntent1 = new Intent(
							"android.intent.action.HEADSET_PLUG");
					localIntent1.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					// State 1 announces a headset as plugged in, which the comment above says the
					// hook key needs to be acted on.
					localIntent1.putExtra("state", 1);
					localIntent1.putExtra("microphone", 1);
					localIntent1.putExtra("name", "Headset");
					// 第一步接听来电操作,发送无线针耳机广播
					context.sendOrderedBroadcast(localIntent1,
							"android.permission.CALL_PRIVILEGED");
					// 第二步接听来电
					Intent localIntent2 = new Intent(
							"android.intent.action.MEDIA_BUTTON");
					// A DOWN event followed by an UP event of KEYCODE_HEADSETHOOK together form
					// one button press.
					KeyEvent localKeyEvent1 = new KeyEvent(
							KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_HEADSETHOOK);
					localIntent2.putExtra("android.intent.extra.KEY_EVENT",
							localKeyEvent1);
					context.sendOrderedBroadcast(localIntent2,
							"android.permission.CALL_PRIVILEGED");
					Intent localIntent3 = new Intent(
							"android.intent.action.MEDIA_BUTTON");
					KeyEvent localKeyEvent2 = new KeyEvent(KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_HEADSETHOOK);
					localIntent3.putExtra("android.intent.extra.KEY_EVENT",
							localKeyEvent2);
					context.sendOrderedBroadcast(localIntent3,
							"android.permission.CALL_PRIVILEGED");

					// 第三步恢复之前的耳机状态
					Intent localIntent4 = new Intent(
							"android.intent.action.HEADSET_PLUG");
					localIntent4.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					// Restores the earlier state. If a headset was plugged in, it stays announced
					// as plugged (1); otherwise an unplug (0) is sent.
					if (isInserted) {
						localIntent4.putExtra("state", 1);
					} else {
						localIntent4.putExtra("state", 0);
					}
					localIntent4.putExtra("microphone", 1);
					localIntent4.putExtra("name", "Headset");
					// 发送恢复耳机状态的操作
					context.sendOrderedBroadcast(localIntent4,
							"android.permission.CALL_PRIVILEGED");
				} catch (Exception localException) {
					// Failures are only printed, and the method returns nothing, so callers cannot
					// tell whether the call was answered.
					localException.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * endCall(用反射调用系统底层挂断)
	 * 
	 * @param mContext
	 */
	public static void endCall(Context mContext) {
		// Obtains ITelephony by reflection and calls its public endCall, found through getMethod.
		// Only the listed reflection exceptions are caught; other runtime exceptions, such as one
		// from a null service object, reach the caller. The listener wraps its call in its own
		// catch.
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		Class c = mTelephonyMgr.getClass();
		try {
			Method mthEndCall = c.getDeclaredMethod("getITelephony",
					new Class[0]);
			mthEndCall.setAccessible(true);
			Object obj = mthEndCall
					.invoke(mTelephonyMgr, new Object[0]);
			c = obj.getClass();
			mthEndCall = c.getMethod("endCall", new Class[0]);
			mthEndCall.setAccessible(true);
			mthEndCall.invoke(obj, new Object[0]);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/***
	 * InitialItelephony
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void InitialItelephony() {
		// 获取Telephone Manager服务
		MainPhoneManagerHeler = (TelephonyManager) ApplicationBase.ThisApp
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 监听电话改变的事件
		try {
			// A failed registration is swallowed. mPhoneStateListener stays set, so
			// UnInitialItelephony will still try to unregister it.
			mPhoneStateListener = new MyPhoneStateListener();
			MainPhoneManagerHeler.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e1) {

		}

		// 通过TelephonyManager的隐藏方法getITelephony得到ITelephony（私有的，不公开）
		Class c = TelephonyManager.class;

		// If the reflection fails, iTelephony stays null, and AnswerCall, EndCall and StartCall
		// then report false instead of throwing.
		try {
			// Get the getITelephony() method
			Method m = c.getDeclaredMethod("getITelephony", null);
			m.setAccessible(true);
			// Get the Itelephony interface
			iTelephony = (ITelephony) m.invoke(MainPhoneManagerHeler, null);
		} catch (Exception e) {
			iTelephony = null;
			e.printStackTrace();
		}
	}

	/**
	 * answerRingingCall(用反射调用系统底层接听电话)
	 * 
	 * @param mContext
	 */
	public static void answerRingingCall_reflect(final Context mContext) {
		// Same reflection route as endCall, but invokes answerRingingCall, with the same
		// exceptions caught.
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		Class c = mTelephonyMgr.getClass();
		try {
			Method mthEndCall = c.getDeclaredMethod("getITelephony",
					new Class[0]);
			mthEndCall.setAccessible(true);
			Object obj = mthEndCall
					.invoke(mTelephonyMgr, new Object[0]);
			c = obj.getClass();
			mthEndCall = c.getMethod("answerRingingCall", new Class[0]);
			mthEndCall.setAccessible(true);
			mthEndCall.invoke(obj, new Object[0]);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 监听电话状态的监听器
	 */
	class MyPhoneStateListener extends PhoneStateListener {

		public MyPhoneStateListener() {
			super();
		}

		/**
		 * Runs the ringing logic with a 22-second answer window and, unlike OperatePhoneStatus,
		 * leaves Data.stimeCall unchanged. Example: a ring 20000 ms after stimeCall is answered
		 * here, because 20000 <= 22000.
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			// 响铃状态
			case TelephonyManager.CALL_STATE_RINGING:

				isBackCall = true;
				// 需要挂机或自动接听
				if (RtpCallApi.CheckPhoneIsCalling()) {
					try {
						endCall(ApplicationBase.ThisApp);
					} catch (Exception e1) {
					}
					// Leaves the switch early, so when a call is ended the CallWaiting and
					// SendBack handlers are not notified.
					break;
				} else {
					long etime = System.currentTimeMillis();
					if (!"1".equals(Data.isAutoAnswer) // 非自动接听
							&& etime - Data.stimeCall <= 22000L) { // 多久内自动接听
						try {
							answerRingingCall(ApplicationBase.ThisApp);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Calls handleMessage directly with what = 1, on the listener's thread, instead of
				// posting the message to the handler's queue.
				if (CallWaiting.callWaiting != null
						&& CallWaiting.callWaiting.mHandler != null) {
					Message msg = new Message();
					msg.what = 1;
					CallWaiting.callWaiting.mHandler.handleMessage(msg);
				}
				if (SendBack.sendback != null
						&& SendBack.sendback.mHandler != null) {
					Message msg = new Message();
					msg.what = 1;
					SendBack.sendback.mHandler.handleMessage(msg);
				}
				break;
			// 无任何状态
			case TelephonyManager.CALL_STATE_IDLE:
				// The flag is cleared together with the update request, so each incoming call sets
				// NewDial.isToUpdateValue once.
				if (isBackCall) {
					isBackCall = false;
					NewDial.isToUpdateValue = true;
				}
				break;
			// 接听状态
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;

			}
		}
	}

	/**
	 * answerPhoneAidl(透过 AIDL 来控制接听电话)
	 * 
	 * @throws Exception
	 */
	private void answerPhoneAidl() throws Exception {
		// Looks up getITelephony on iTelephony's own class and invokes it on iTelephony. It then
		// silences the ringer before answering. Exceptions go to the caller, and nothing happens
		// when iTelephony is null.
		if (iTelephony != null) {
			Method m = null;
			m = Class.forName(iTelephony.getClass().getName())
					.getDeclaredMethod("getITelephony", null);
			m.setAccessible(true);
			ITelephony telephonyService = (ITelephony) m.invoke(iTelephony,
					null);
			// Turn ringtone off
			telephonyService.silenceRinger();
			// Answer the incoming call
			telephonyService.answerRingingCall();
		}
	}

	/***
	 * AnswerCall
	 * 
	 * @return boolean
	 */
	public boolean AnswerCall() {
		// Returns true only if answerRingingCall returned without a RemoteException; a null
		// iTelephony gives false.
		boolean bAnswered = false;
		if (iTelephony != null) {
			try {
				iTelephony.answerRingingCall();
				bAnswered = true;
			} catch (RemoteException e) {
				Log.e("phones", "=========e===" + e.getMessage());
			}
		}
		return bAnswered;
	}

	/***
	 * EndCall
	 * 
	 * @return boolean
	 */
	public boolean EndCall() {
		// A failure to silence the ringer is ignored, so endCall is still tried. Only endCall's
		// outcome sets the result.
		boolean bEndCall = false;
		if (iTelephony == null) {
			Log.e("phones", "======iTelephony===null==");
		} else {
			try {
				iTelephony.silenceRinger();
			} catch (RemoteException e) {
			}
			try {
				iTelephony.endCall();
				bEndCall = true;
			} catch (RemoteException e) {
				bEndCall = false;
			}
		}
		return bEndCall;
	}

	/***
	 * StartCall
	 * 
	 * @param call
	 * @return boolean
	 */
	public boolean StartCall(String call) {
		// Passes the string to ITelephony.call. It returns true if no RemoteException occurs, and
		// false when iTelephony is null.
		boolean bStarted = false;
		if (iTelephony == null) {
			Log.e("phones", "======iTelephony===null==");
		} else {
			try {
				iTelephony.call(call);
				bStarted = true;
			} catch (RemoteException ex) {
				bStarted = false;
			}
		}
		return bStarted;
	}
}
