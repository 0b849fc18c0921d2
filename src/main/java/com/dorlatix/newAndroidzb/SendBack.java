/*
 * Activity for a callback call. It checks the number passed in the intent, shows the callee, and
 * sends one HTTP request asking the server to ring this phone. Data.startHttp answers on mHandler
 * with what 0, and Data.Value and Data.Msg then choose the screen text and any dialog. Message
 * what 1 closes the page, and the static sendback gives other code a way to reach that handler.
 */
package com.dorlatix.newAndroidzb;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.view.MoreActivity;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

/**
 * 回拨：向服务器发回拨请求，服务器再呼叫本机。来电响铃时 Phone 调 mHandler（what 1）关闭本页。
 */
public class SendBack extends BaseActivity {
	public static SendBack sendback = null;

	private Data data;
	private TextView callname, callstate, callstatetxt, callovertxt;
	private String name, phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sendcall);
		sendback = this;
		ApplicationBase.getThisApp().addActivity(this);
		// Saved credentials are reloaded when either one is empty, since the request below needs
		// both.
		if (Data.username == null || Data.username.equals("") || Data.password == null || Data.password.equals("")) {
			Data.getSaveData(this);
		}

		callname = (TextView) findViewById(R.id.call_name);
		callstate = (TextView) findViewById(R.id.call_state);
		callstatetxt = (TextView) findViewById(R.id.callstatetxt);
		callovertxt = (TextView) findViewById(R.id.callovertxt);
		LinearLayout layout_callover = (LinearLayout) findViewById(R.id.callover);
		layout_callover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		name = intent.getStringExtra("SendBackName");
		phone = intent.getStringExtra("SendBackPhone");
		// A missing number ends the page before any request is sent.
		if (phone == null || "".equals(phone)) {
			Toast.makeText(this, "您要呼叫的号码有误", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// When there is no separate name, the number becomes the title and its Tool.getGuiShuDi
		// result fills the second line.
		if (name == null || "".equals(name) || name.equals(phone)) {
			callname.setText(phone);
			callstate.setText(Tool.getGuiShuDi(phone));
		} else {
			callname.setText(name);
			callstate.setText(phone);
		}

		// A fresh Data carries this request. The password travels only as Data.MD5 of username
		// followed by password, and the number is URI-encoded so symbols such as + stay intact.
		data = new Data();
		// Data.startHttp 见到 sendcallbackm.asp 会记下 stimeCall，Phone 据此自动接听回拨来电
		data.startHttp(this, mHandler, "/NewInface/Zb/sendcallbackm.asp?username=" + Data.username
				+ "&pwd=" + Data.MD5(Data.username + Data.password) + "&number=" + Uri.encode(phone), 0);
	}

	@Override
	protected void onDestroy() {
		// The static is cleared only if it still refers to this instance, so a newer page's
		// reference is not lost.
		if (sendback == this) {
			sendback = null;
		}
		super.onDestroy();
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A reply that arrives after the user has closed the page is ignored, so no views
				// or dialogs touch a finishing activity.
				if (isFinishing()) {
					break;
				}
				if ("3".equals(Data.Value)) {// 手机验证
					callstatetxt.setText(Data.Msg);
					PhoneAttestUI.indexBack = 0;
					MoreActivity.showRenzhen(SendBack.this, Data.Msg);
				} else if ("0".equals(Data.Value)) {
					// A Value of 0 with a message containing 余额 is handled as a balance failure
					// and offers recharge. Any other 0 means the call is placed, and it is
					// recorded through Tool.addTocallAndSetLastNum.
					if (Data.Msg != null && Data.Msg.indexOf("余额") > -1) {
						callstatetxt.setText(Data.Msg);
						showMsgs();
					} else {
						callstatetxt.setText(Data.Msg + "\n请注意接听来电");
						Toast.makeText(SendBack.this, Data.Msg, Toast.LENGTH_LONG).show();
						// 通话统计
						Tool.addTocallAndSetLastNum(SendBack.this, name, phone);
					}
				} else {
					callstatetxt.setText(Data.Msg);
					showMsgs();
				}
				// Every reply path relabels the close button, since the request has ended either
				// way.
				callovertxt.setText("关闭页面");
				break;
			case 1:// 回拨来电响铃
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void showMsgs() {
		// Only eventModel 1 on a balance message opens the recharge page; other events or messages
		// do nothing here.
		Tool.showDialogOKButton(SendBack.this, Data.Msg, null, new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					if (Data.Msg != null && Data.Msg.indexOf("余额") > -1) {
						Tool.forwardTargetValue1(SendBack.this, DesktopUI.CHARGE);
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page at once instead of using the base activity's handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
