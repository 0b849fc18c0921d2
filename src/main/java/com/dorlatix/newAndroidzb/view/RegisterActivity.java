/*
 * Registration screen. The button checks the entered account and password, then sends one
 * registration request through Data.startHttp, whose reply returns on mHandler as what 0. On
 * success (Data.Value "0") it puts the new account into Data, sets the static isReged and a
 * "reged" preference, and finishes. Any other value shows Data.Msg in a dialog.
 */
package com.dorlatix.newAndroidzb.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dorlatix.newAndroidzb.ApplicationBase;
import com.dorlatix.newAndroidzb.Data;
import com.dorlatix.newAndroidzb.R;
import com.dorlatix.newAndroidzb.Tool;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

/**
 * 注册新账号, 成功后回到登录页自动登录
 */
public class RegisterActivity extends BaseActivity {
	/** 注册成功, LoginActivity.onResume 据此自动登录 */
	public static boolean isReged = false;

	private EditText account;
	private EditText password;
	private Button reg;
	private Button back;
	private String zh;
	private String mm;
	private Data data;

	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The progress dialog opened by the click is closed first, whatever the outcome.
				Tool.closeDialogProgress();
				if ("0".equals(Data.Value)) {
					isReged = true;
					Data.regUsername = zh;
					Data.regPass = mm;
					Data.username = zh;
					Data.password = mm;
					SharedPreferences sp = getSharedPreferences("zb_info", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("reged", "yes");
					editor.commit();
					showMsg("注册成功");
					finish();
				} else {
					Tool.showDialogOKButton(RegisterActivity.this, Data.Msg, null);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alcregnew);
		ApplicationBase.getThisApp().addActivity(this);
		data = new Data();
		initView();
	}

	private void initView() {
		account = (EditText) findViewById(R.id.editzh);
		password = (EditText) findViewById(R.id.editmm);
		reg = (Button) findViewById(R.id.reg_btn);
		back = (Button) findViewById(R.id.reg_back);

		reg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Both fields are trimmed before the checks, so a field of only spaces counts as
				// empty and surrounding spaces are never sent.
				zh = account.getText().toString().trim();
				mm = password.getText().toString().trim();
				// The checks run in order and stop at the first failure: empty account, account
				// under 4 characters (for example "abc"), empty password, then no network.
				if (zh.length() == 0) {
					Tool.showDialogOKButton(RegisterActivity.this, "请输入您要注册的账号.", null);
				} else if (zh.length() < 4) {
					Tool.showDialogOKButton(RegisterActivity.this, "账号不能少于4位.", null);
				} else if (mm.length() == 0) {
					Tool.showDialogOKButton(RegisterActivity.this, "请输入您的密码.", null);
				} else if (!Data.isConnect(RegisterActivity.this)) {
					Tool.showSetNet(RegisterActivity.this);
				} else {
					Tool.showDialogProgress(RegisterActivity.this, "正在注册,请稍候...", true);
					data.isCASMS = false;
					// Account and password are URL-encoded so characters such as & or spaces
					// cannot break the query; platform and version are appended as they are.
					data.startHttp(RegisterActivity.this, mHandler, "/NewInface/Zb/regm.asp?username=" + data.urlEncode(zh) + "&pwd=" + data.urlEncode(mm)
							+ "&platform=" + Data.platform + "&ver=" + Data.versions, 0);
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
