/*
 * Screen for binding a mobile number with an SMS code. "Get code" checks the number (11 characters
 * starting with 13, 14, 15 or 18) and sends a HandBindMobile request with an empty code as request
 * 0. The OK button, or typing a six-character code, sends the same request with the code as
 * request 1. mHandler handles both replies. On a "0" reply to request 0, it stores the number as a
 * temporary binding and starts a 30-second countdown; the countdown drives request-free messages
 * of type 2 that update the button. On a "0" reply to request 1, it stores the number as the bound
 * phone and offers to open the dial screen. The back button and back key go to the page chosen by
 * the static indexBack.
 */
package com.dorlatix.newAndroidzb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneAttestUI extends BaseActivity {

	// 手机字符串
	private String phonenum;
	// 验证码字符串
	private String stryanzm;
	// 定义Button组件
	private Button btn_yanzm, btn_ok, btn_back;
	// 定义输入框组件
	private EditText edit_phone, edit_yanzm;
	// 背景组件
	private LinearLayout loadlayout1, loadlayout2;
	/**
	 * Its startHttp receives mHandler and a request code, 0 for fetching the code and 1 for
	 * submitting it; mHandler switches on that code.
	 */
	private Data data;
	/**
	 * 设置标题的返回键返回哪个页面
	 */
	public static int indexBack;

	/**
	 * requestWindowFeature must come before setContentView, which is why the title is hidden
	 * before the layout is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将系统标题隐藏。
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phoneattestnew);

		// 屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ApplicationBase.getThisApp().addActivity(this);
		if (data == null) {
			data = new Data();
		}
		// 初始化
		initConView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the saved globals only when username or password is missing. getSaveTempBind
		// runs after initConView, so a saved temporary number replaces the username prefill.
		if (Data.username == null || Data.username.equals("")
				|| Data.password == null || Data.password.equals("")) {
			// 初始化全局变量
			Data.getSaveData(this);
		}
		getSaveTempBind();
	}

	/**
	 * 加载之前保存的手机作为临时值写入到界面框。
	 */
	private void getSaveTempBind() {
		SharedPreferences sharedata;
		try {
			// Mode 0 is Context.MODE_PRIVATE. "zb_info" is the same file the handler writes
			// bindphoneTemp and bindphone to.
			sharedata = getSharedPreferences("zb_info", 0);
			if (sharedata != null) {
				Data.bindphoneTemp = sharedata.getString("bindphoneTemp", null);
			}
		} catch (Exception e) {
			Data.bindphoneTemp = null;
		}
		// Only a non-empty saved number overwrites the field; otherwise the prefill from
		// initConView stays.
		if (Data.bindphoneTemp != null && !(Data.bindphoneTemp.equals(""))) {
			edit_phone.setText(Data.bindphoneTemp);
		}
	}
	
	/**
	 * Shared by ImgThread, which restarts it, and mHandler, which cancels it. regettime holds the
	 * seconds left before the code can be requested again.
	 */
	private Timer timer;
	private int regettime;

	/**
	 * 初始化
	 */
	private void initConView() {
		// 获取输入框组件
		edit_phone = (EditText) findViewById(R.id.editText1);
		edit_yanzm = (EditText) findViewById(R.id.editText2);
		// Prefills with the username when it looks like a mobile number. This check accepts a
		// length of 11 or more, while the button checks require exactly 11.
		if ((Data.username != null) && (Data.username.length() >= 11)
				&& ((Data.username.startsWith("13")
						|| Data.username.startsWith("15")
						|| Data.username.startsWith("18") || Data.username
							.startsWith("14")))) {
			// 给输入框赋值
			edit_phone.setText(Data.username);
		}

		// 验证码获取
		btn_yanzm = (Button) findViewById(R.id.button0);
		// 获取验证码成功后该按钮变为不可用状态30秒后恢复
		// 为Button添加事件监听器
		btn_yanzm.setOnClickListener(new View.OnClickListener() {
			// 重写点击事件
			@Override
			public void onClick(View v) {
				// 获取输入框中的手机号
				phonenum = edit_phone.getText().toString().trim();
				stryanzm = edit_yanzm.getText().toString().trim();
				// Rejects the number unless both the prefix and the length match. Example:
				// "1380013800" has 10 characters and is refused; "12345678901" has a valid length
				// but a bad prefix. The request sends an empty code and uses request code 0.
				if (!(phonenum.startsWith("13") || phonenum.startsWith("15") || phonenum.startsWith("18") || phonenum
						.startsWith("14")) || phonenum.length() != 11) {
					Tool.showDialogOKButton(PhoneAttestUI.this,
							"您输入的手机号码不规范,请重新输入!", null);
				} else {
					// 提示框显示获取验证码
					Tool.showDialogProgress(PhoneAttestUI.this,
							"正在获取验证码,请稍等...", true);
					// 网络请求数据。
					data.startHttp(PhoneAttestUI.this, mHandler,
							"/NewInface/Zb/HandBindMobile.asp?platform="
									+ Data.platform + "&username="
									+ Data.username + "&newnumber=" + phonenum
									+ "&code=&pwd="
									+ Tool.MD5(Data.username + "YOUR_SALT"), 0); // MD5校验
				}
			}
		});

		// 验证码确定
		btn_ok = (Button) findViewById(R.id.button1);
		// 为Button添加事件监听器
		btn_ok.setOnClickListener(new View.OnClickListener() {
			// 重写点击事件
			@Override
			public void onClick(View v) {
				inputAndGoNet();
			}
		});

		// 返回键
		btn_back = (Button) findViewById(R.id.button2);
		// 为Button添加事件监听器
		btn_back.setOnClickListener(new View.OnClickListener() {
			// 重写点击事件
			@Override
			public void onClick(View v) {
				initBack();
			}
		});

		// 背景组件
		loadlayout1 = (LinearLayout) findViewById(R.id.loadlayout1);
		loadlayout2 = (LinearLayout) findViewById(R.id.loadlayout2);

		// Swaps the wrapper background to show which input box has focus; any failure is ignored.
		edit_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				try {
					if (hasFocus) {
						loadlayout1.setBackgroundResource(R.drawable.bg_edit_s);
					} else {
						loadlayout1.setBackgroundResource(R.drawable.bg_edit);
					}
				} catch (Exception e) {
				}
			}
		});

		edit_yanzm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				try {
					if (hasFocus) {
						loadlayout2.setBackgroundResource(R.drawable.bg_edit_s);
					} else {
						loadlayout2.setBackgroundResource(R.drawable.bg_edit);
					}
				} catch (Exception e) {
				}
			}
		});

		edit_yanzm.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s == null) {
					return;
				}
				// Fires whenever an edit leaves exactly six characters. Typing the sixth character
				// submits; deleting one and retyping it submits again.
				if (s.length() == 6) {
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edit_yanzm.getWindowToken(), 0); // 强制隐藏键盘
					} catch (Exception e) {
					}
					inputAndGoNet();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Counts how many times this screen was built and saves the count at once, so it persists
		// across restarts.
		Data.isshowedRenzhen++;
		SharedPreferences user = this.getSharedPreferences("zb_info", 0);
		SharedPreferences.Editor editor = user.edit();
		editor.putInt("isshowedRenzhen", Data.isshowedRenzhen);
		editor.commit();
	}

	private void inputAndGoNet() {
		try {
			// 获取输入框中的手机号
			phonenum = edit_phone.getText().toString().trim();
			stryanzm = edit_yanzm.getText().toString().trim();
			// Checks for an empty number first, then an empty code, then the format, and shows a
			// different message for each. Only a passing form sends request 1. Any exception is
			// swallowed.
			if ((phonenum != null) && (!phonenum.equals(""))) {
				if ((stryanzm != null) && (!stryanzm.equals(""))) {
					// 只做简单验证
					if (!(phonenum.startsWith("13")
							|| phonenum.startsWith("15")
							|| phonenum.startsWith("18") || phonenum
								.startsWith("14"))
							|| phonenum.length() != 11) {
						Tool.showDialogOKButton(PhoneAttestUI.this,
								"您输入的手机号码不规范,请重新输入!", null);
					} else {
						// 提示框显示正在提交认证请稍等
						Tool.showDialogProgress(PhoneAttestUI.this,
								"正在提交认证,请稍等...", true);
						data.startHttp(
								PhoneAttestUI.this,
								mHandler,
								"/NewInface/Zb/HandBindMobile.asp?platform="
										+ Data.platform + "&username="
										+ Data.username + "&newnumber="
										+ phonenum + "&code=" + stryanzm
										+ "&pwd="
										+ Tool.MD5(Data.username + "YOUR_SALT"), 1); // MD5校验
					}
				} else {
					Tool.showMsg(PhoneAttestUI.this,
							"请输入您收到的短信中的验证码,如果没有收到验证码,请先获取验证码.");
				}
			} else {
				Tool.showMsg(PhoneAttestUI.this, "请输入您要认证的手机号码.");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 点击返回按钮设置返回哪个页面
	 */
	private void initBack() {
		// Values 0 to 3 open the desktop tabs Dial, Contact, SMS and Setting; 4 opens DialQQList;
		// any other value falls back to Setting.
		switch (indexBack) {
		case 0:
			Tool.forwardTargetValue1(PhoneAttestUI.this, DesktopUI.DIAL);
			break;
		case 1:
			Tool.forwardTargetValue1(PhoneAttestUI.this, DesktopUI.CONTACT);
			break;
		case 2:
			Tool.forwardTargetValue1(PhoneAttestUI.this, DesktopUI.SMS);
			break;
		case 3:
			Tool.forwardTargetValue1(PhoneAttestUI.this, DesktopUI.SETTING);
			break;
		case 4:
			// 返回到qq好友呼叫界面
			Tool.forwardTarget(PhoneAttestUI.this, DialQQList.class);
			break;
		default:
			Tool.forwardTargetValue1(PhoneAttestUI.this, DesktopUI.SETTING);
			break;
		}
	}
	
	/**
	 * 实现自己的handler 对服务器端传来的字符串进行解析。
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 获取验证码后判断
				Tool.closeDialogProgress();
				// The message text is shown whatever the result. Only Value "0" saves the
				// temporary number and starts the countdown that disables the button.
				if (Data.Value.equals("0")) {
					// 把刚使用的手机认证号码保存为临时号码
					Data.bindphoneTemp = phonenum;
					SharedPreferences user = getSharedPreferences("zb_info", 0);
					SharedPreferences.Editor editor = user.edit();
					editor.putString("bindphoneTemp", Data.bindphoneTemp);
					editor.commit();

					ImgThread imgThread = new ImgThread();
					imgThread.start();
				}
				Tool.showMsg(PhoneAttestUI.this, msg.obj.toString());
				break;
			case 1:
				Tool.closeDialogProgress();
				// On success, saves the bound number and clears the cached fields; the text in the
				// input boxes is left as it is.
				if (Data.Value.equals("0")) {
					// 认证成功即保存当前认证的号码为认证成功的号码
					Data.bindphone = phonenum;
					SharedPreferences user = getSharedPreferences("zb_info", 0);
					SharedPreferences.Editor editor = user.edit();
					editor.putString("bindphone", Data.bindphone);
					editor.commit();
					// 清空输入的号码和验证码
					phonenum = null;
					stryanzm = null;
				}

				// 认证后弹出的对话框
				try {
					Tool.showDialogOKButton(PhoneAttestUI.this, msg.obj
							.toString(), null, new FastCallBack() {
						@Override
						public void callback(int eventModel, Object result) {
							// 判断如果服务器返回值为"0"时 跳转页面
							if (eventModel == 1 && Data.Value.equals("0")) {
								Tool.forwardTargetValue1(PhoneAttestUI.this,
										DesktopUI.DIAL);
							}
						}
					});
				} catch (Exception e) {
				}
				break;
			case 2:
				try {
					// Each timer tick keeps the button disabled and showing the seconds left. When
					// regettime reaches 0, it stops the timer and re-enables the button.
					if (regettime > 0) {
						btn_yanzm.setText(regettime + "秒后重获");
						btn_yanzm.setClickable(false);
					} else {
						timer.cancel();
						btn_yanzm.setText("获取验证码");
						btn_yanzm.setClickable(true);
			
					}
				} catch (Exception e2) {

				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// initBack navigates, and the key event is still passed to super afterwards, so the
		// default back handling also runs.
		case KeyEvent.KEYCODE_BACK:
			initBack();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	class ImgThread extends Thread {
		@Override
		public void run() {
			// Resets the countdown and cancels any earlier timer, so repeated successful requests
			// do not run two countdowns. Ticks 1 to 30 take regettime from 29 down to 0. The 30th
			// tick's message makes the handler re-enable the button, about 30 seconds after the
			// start.
			regettime = 30;
			try {
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						try {
							if (regettime > 0) {
								regettime--;
							}
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							System.out.println("--------renzhen---170--error=="
									+ e.getMessage());
						}
					}
				};
				// The first tick comes after one second and then every second. Each tick posts a
				// message of type 2 to the main thread through mHandler.
				timer.schedule(task, 1000, 1000);
			} catch (Exception e1) {
			}
		}
	}
}
