/*
 * Password-recovery screen: the user enters a bound mobile number, which is checked locally and
 * then sent, together with the account name, to the recovery endpoint through Data.startHttp. The
 * reply arrives as message 1 on mHandler, which shows the server's text and returns to the login
 * screen when Data.Value is "0".
 */
package com.dorlatix.newAndroidzb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.view.LoginActivity;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

public class Backpass extends BaseActivity {
	EditText regzh;
	Button queren, back;
	Data data;
	String hm;
	String msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alcbackpass);
		// Registers this screen with the application so exit() can finish it.
		ApplicationBase.getThisApp().addActivity(this);

		data = new Data();
		initView();
	}

	private void initView() {
		regzh = (EditText) findViewById(R.id.editzh);
		queren = (Button) findViewById(R.id.btn_ok);
		back = (Button) findViewById(R.id.btn_back);

		queren.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String passStr = regzh.getText().toString().trim();
				hm = passStr;
				if (passStr == null || passStr.length() == 0) {
					Tool.showDialogOKButton(Backpass.this, "请输入您的手机号码!",
							null);
					return;

				}
				// Accepts at least 11 characters that start with 13, 14, 15 or 18; for example,
				// 13800000000 passes and 12345678901 is rejected.
				if (passStr == null || passStr.length() < 11
						|| !(passStr.startsWith("13") || passStr
								.startsWith("14") || passStr.startsWith("15") || passStr
									.startsWith("18"))) {
					Tool.showDialogOKButton(Backpass.this, "您输入的绑定号码不规范!",
							null);
					return;

				}

				if (!Data.isConnect(Backpass.this)) {
					Tool.showSetNet(Backpass.this);
					return;
				} else {

					Tool.showDialogProgress(Backpass.this, "正在找回密码,请稍候...",
							true);
					data.isCASMS = false;
					// Request id 1 matches the case in mHandler; the pwd parameter is the MD5 of a
					// fixed prefix joined to the entered number.
					data.startHttp(
							Backpass.this,
							mHandler,
							"/newinface/findpassm.asp?username="
									+ Data.username
									+ "&pwd="
									+ Data.MD5("YOUR_SALT_HERE" + passStr)
									+ "&number=" + passStr, 1);

				}
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Tool.forwardTarget1(Backpass.this, LoginActivity.class);
			}
		});

	}

	// 系统回退按钮监听事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A repeat count of 0 reacts only to the first press, not to auto-repeat while the key
			// is held.
			if (event.getRepeatCount() == 0) {
				Tool.forwardTarget1(Backpass.this, LoginActivity.class);

			}
			break;
		default:
			break;
		}
		return false;
	}

	public Handler mHandler = new Handler() {
		// 重写handleMessage方法,根据msg中what的值判断是否执行后续操作
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 找回密码
				Tool.closeDialogProgress();
				// The dialog appears only when Data.Msg holds the server's text.
				if (Data.Msg != null) {
					Tool.showDialogOKButton(Backpass.this,
							Data.Msg, null,
							new FastCallBack() {

								@Override
								public void callback(int eventModel,
										Object ob) {
									if (eventModel == 1
											&& Data.Value
													.equals("0")) {

										Tool.forwardTarget1(
												Backpass.this,
												LoginActivity.class);
									}
								}
							});

				}

				break;
			}
			super.handleMessage(msg);
		}
	};

}
