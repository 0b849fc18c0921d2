/*
 * Handles the login screen. It checks the typed account and password, then sends them to the login
 * endpoint through data.startHttp with the password hashed. mHandler receives result codes 0 to 3.
 * On success (Data.Value "0") it saves the credentials and flags to "zb_info" and forwards to the
 * phone check or the desktop. onResume refills the fields from saved data and logs in
 * automatically after a registration. zh and mm are shared by the click handlers, onResume and the
 * handler.
 */
package com.dorlatix.newAndroidzb.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorlatix.newAndroidzb.ApplicationBase;
import com.dorlatix.newAndroidzb.Data;
import com.dorlatix.newAndroidzb.DesktopUI;
import com.dorlatix.newAndroidzb.PhoneAttestUI;
import com.dorlatix.newAndroidzb.R;
import com.dorlatix.newAndroidzb.Tool;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;
import com.dorlatix.newAndroidzb.view.custom.QueryPasswordDialog;

/**
 * 手机客户端登录
 */
public class LoginActivity extends BaseActivity {
	private Button load;
	private EditText account;
	private EditText password;

	private Button reg;
	private LinearLayout queryPwd;
	private String zh;
	private String mm;
	/**
	 * Set true when a request is sent and cleared by every handled result code; onResume will not
	 * start an auto-login while it is true.
	 */
	private boolean isLoading;
	/**
	 * A per-activity instance; its isPic and isCASMS flags are read and set here.
	 */
	private Data data;

	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				isLoading = false;
				// Value "0" means the login succeeded; any other value shows Data.Msg.
				if (Data.Value.equals("0")) {
					SharedPreferences sp = getSharedPreferences("zb_info", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("reged", "yes");
					editor.putString("firstUse", "no");
					editor.putString("userName", zh);
					editor.putString("passWord", mm);
					editor.putString("showcall", Data.showcall);
					editor.putString("bindphone", Data.bindphone);
					editor.putString("atuoLoad", Data.atuoLoad);
					editor.commit();
					Data.username = zh;
					Data.password = mm;
					// A bound phone counts only when it has 11 or more characters and starts with
					// 13, 14, 15 or 18. For example "13812345678" goes to the desktop, while
					// "1381234567" (10 characters), "17012345678" or null go to the phone check.
					if (Data.bindphone == null || Data.bindphone.length() <= 10 || (!Data.bindphone.startsWith("13") && !Data.bindphone.startsWith("15") && !Data.bindphone.startsWith("18") && !Data.bindphone.startsWith("14"))) {
						PhoneAttestUI.indexBack = 0;
						Tool.forwardTarget(LoginActivity.this, PhoneAttestUI.class);
					} else {
						Tool.forwardTarget(LoginActivity.this, DesktopUI.class);
					}
					Tool.closeDialogProgress();
				} else {
					Tool.closeDialogProgress();
					Tool.showDialogOKButton(LoginActivity.this, Data.Msg, null);
				}
				break;
			case 1:
				isLoading = false;
				Tool.closeDialogProgress();
				if (Data.Msg != null)
					Tool.showDialogOKButton(LoginActivity.this, Data.Msg, null);
				break;
			case 2:
				isLoading = false;
				Tool.closeDialogProgress();
				// Code 2 shows its message only when data.isPic is false.
				if (!data.isPic)
					Tool.showDialogOKButton(LoginActivity.this, Data.Msg, null);
				break;
			case 3:
				isLoading = false;
				Tool.closeDialogProgress();
				if (Data.Msg != null)
					Tool.showDialogOKButton(LoginActivity.this, Data.Msg, null);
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
		setContentView(R.layout.login_view);
		ApplicationBase.ThisApp.addActivity(this);
		data = new Data();
		this.initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Saved data is reloaded only when either credential is missing in memory.
		if (Data.username == null || Data.username.equals("") || Data.password == null || Data.password.equals("")) {
			Data.getSaveData(this);
		}
		// zh and mm keep what was typed before registration opened, so the fields come back
		// filled.
		if (zh != null) {
			account.setText(zh);
		}
		if (mm != null) {
			// A password already held in Data takes priority over the locally kept one.
			if (Data.password != null && !"".equals(Data.password)) {
				mm = Data.password;
			}
			password.setText(mm);
		}
		if (RegisterActivity.isReged) {
			account.setText(Data.regUsername);
			password.setText(Data.password);
			// 注册成功后自动登录
			if (Data.regUsername != null && !Data.regUsername.equals("") && Data.regPass != null && !Data.regPass.equals("") && !isLoading) {
				if (!Data.isConnect(LoginActivity.this)) {
					Tool.showSetNet(LoginActivity.this);
				} else {
					zh = account.getText().toString();
					mm = password.getText().toString();
					Tool.showDialogProgress(LoginActivity.this, "正在登录,请稍候...", true);
					isLoading = true;
					data.isCASMS = false;
					// The pwd parameter is the MD5 of a fixed prefix, the account, the password
					// and a fixed suffix; the account is URL-encoded.
					data.startHttp(LoginActivity.this, mHandler, "/NewInface/Zb/logincheckm.asp?username=" + data.urlEncode(zh) + "&pwd=" + Data.MD5("SALT_PREFIX_PLACEHOLDER" + zh + mm + "SALT_SUFFIX_PLACEHOLDER") + "&platform="
							+ Data.platform + "&ver=" + Data.versions + "&imei=" + LoadingActivity.imei, 0);
					// Cleared only after a request is sent, so when there is no network the
					// auto-login is tried again on the next resume.
					RegisterActivity.isReged = false;
				}
			}
		}
		// Runs last, so a saved username overrides the fields set above once firstUse is "no".
		if ("no".equals(Data.firstUse) && Data.username != null && !Data.username.equals("")) {
			account.setText(Data.username);
			if (Data.password != null && !"".equals(Data.password)) {
				password.setText(Data.password);
			}
		}
	}

	private void initView() {
		load = (Button) this.findViewById(R.id.login_btn_login_id);
		account = (EditText) this.findViewById(R.id.login_account_id);
		password = (EditText) this.findViewById(R.id.login_password_id);
		reg = (Button) this.findViewById(R.id.login_btn_reg_id);
		queryPwd = (LinearLayout) this.findViewById(R.id.forget_the_password_id);

		load.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Input is trimmed. An empty account prompts the user, an account under 4
				// characters such as "abc" is rejected, and the password is checked only after the
				// account passes.
				zh = account.getText().toString().trim();
				if (zh.length() == 0) {
					Tool.showDialogOKButton(LoginActivity.this, "请输入您的中华通账号.", null);
				} else if (zh.length() < 4) {
					Tool.showDialogOKButton(LoginActivity.this, "您输入的中华通账号有误.", null);
				} else {
					mm = password.getText().toString().trim();
					if (mm.length() == 0) {
						Tool.showDialogOKButton(LoginActivity.this, "请输入您的中华通密码.", null);
					} else {
						// Without a network the settings prompt appears and nothing is sent, so
						// isLoading stays false.
						if (!Data.isConnect(LoginActivity.this)) {
							Tool.showSetNet(LoginActivity.this);
							return;
						}
						Tool.showDialogProgress(LoginActivity.this, "正在登录,请稍候...", true);
						isLoading = true;
						data.startHttp(LoginActivity.this, mHandler, "/NewInface/Zb/logincheckm.asp?username=" + data.urlEncode(zh) + "&pwd=" + Data.MD5("SALT_PREFIX_PLACEHOLDER" + zh + mm + "SALT_SUFFIX_PLACEHOLDER") + "&platform="
								+ Data.platform + "&ver=" + Data.versions + "&imei=" + LoadingActivity.imei, 0);
					}
				}
			}
		});
		reg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Keeps the typed values so onResume can restore them on return.
				zh = account.getText().toString().trim();
				mm = password.getText().toString().trim();
				Tool.forwardTarget1(LoginActivity.this, RegisterActivity.class);
			}
		});

		// Built once and reused on every tap.
		final QueryPasswordDialog dialog = new QueryPasswordDialog(LoginActivity.this);
		queryPwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.show();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSuper = false;
		// A first back press (no repeat) shows tips and consumes the key; all other keys go to the
		// base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			isSuper = true;
			Data.showTips(this);
		} else {
			isSuper = super.onKeyDown(keyCode, event);
		}
		return isSuper;
	}
}
