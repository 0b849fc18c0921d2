/*
 * Shows a full-screen black view that swallows every touch and keeps the screen on. It closes
 * itself on any of three signals: a broadcast carrying msgWhat 0, a proximity reading other than 0
 * or 3, or finding in onResume that the call is over. The broadcast receiver lives from onCreate
 * to onDestroy. The sensor listener is registered only between onResume and onPause, so readings
 * are handled only while the screen is in front.
 */
package com.dorlatix.newAndroidzb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 通话中贴近耳朵时的黑屏(CallingNewUI 在距离感应器读数为"靠近"时启动，singleTop)。
 * 感应器读数为"离开"(不是 0 或 3，与 CallingNewUI 的判断相反)或通话结束时关闭。
 * 通话结束：CallingNewUI 关闭通话界面时发出的 AlicallService 广播(msgWhat 0)，或打开时已不在通话中。
 */
public class BlankActivity extends Activity {

	private SensorManager mSensor;
	private Sensor tempSensor;
	private BroadcastReceiver callEndReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		View black = new View(this);
		black.setBackgroundColor(Color.BLACK);
		// 黑屏时不响应触摸
		black.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		setContentView(black);

		callEndReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("msgWhat", -1) == 0) {//通话界面已关闭
					finish();
				}
			}
		};
		IntentFilter filter = new IntentFilter(AlicallService.ServiceTAG);
		// From API 33 a runtime receiver must declare whether it is exported; NOT_EXPORTED limits
		// it to this app's own broadcasts.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(callEndReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(callEndReceiver, filter);
		}
		try {
			// If the service or sensor lookup fails, the fields stay null and onResume skips the
			// listener, so only the broadcast or the resume check can close the screen.
			mSensor = (SensorManager) getSystemService(SENSOR_SERVICE);
			tempSensor = mSensor.getDefaultSensor(Sensor.TYPE_PROXIMITY);//距离感应器
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private SensorEventListener slistener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			if (event.values[0] != 0 && event.values[0] != 3) {//物体离开屏幕
				finish();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so a call that ended while this screen was paused closes it at
		// once instead of leaving a black screen behind.
		if (CallingNewUI.isToHangup || !CallingNewUI.isCalling) {
			finish();
			return;
		}
		try {
			// Devices without a proximity sensor return null here; registering is then skipped.
			if (mSensor != null && tempSensor != null) {
				mSensor.registerListener(slistener, tempSensor, SensorManager.SENSOR_DELAY_UI);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (mSensor != null) {
				mSensor.unregisterListener(slistener);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Wrapped in try because unregisterReceiver throws if the receiver is no longer
			// registered.
			unregisterReceiver(callEndReceiver);
		} catch (Exception e) {
		}
	}
}
