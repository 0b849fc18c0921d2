/*
 * Screen for adding a family number or replacing an existing one. The static showIndex picks the
 * mode (0 add, 1 change), and changeNum holds the number being replaced; both are set before the
 * activity starts. The confirm button validates the input and sends a request through
 * data.startHttp with request code 0. mHandler case 0 shows the server's message, and when it is
 * confirmed with Data.Value "0" it requests the updated list with code 3. Case 3 splits the
 * '#'-separated reply into DialQQList.qqlist and returns to DialQQList. Credentials come from
 * static Data fields, which are reloaded from saved data when empty.
 */
package com.dorlatix.newAndroidzb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

public class DialQQListAddOrChange extends BaseActivity {
	EditText qqaddhm;// 添加号码
	EditText qqaddhmqr;// 添加号码确认
	EditText changehm;// 修改号码
	EditText changehmqr;// 修改号码确认
	TextView addqqtv1;// 提示
	TextView addqqtv2;// 提示
	TextView addqqtv3;// 提示
	TextView changeqqtv1;// 提示
	TextView qqtoptitle;// 顶部标题
	Button changeback;// 返回
	Button changenext;// 下一步
	RelativeLayout sl2;// 添加亲情号码
	RelativeLayout sl3;// 修改亲情号码
	/**
	 * Only initView and the confirm listener read this, so it must be set before the activity
	 * starts; any value other than 0 or 1 shows neither panel and makes the confirm button do
	 * nothing.
	 */
	public static int showIndex = 0;// 显示哪一页,0=添加亲情，1=修改亲情
	/**
	 * Change mode needs this to be non-empty; otherwise confirm shows a toast and sends nothing.
	 */
	public static String changeNum;// 修改的亲情号码
	/**
	 * One instance serves the add, change and list-refresh requests; each request path recreates
	 * it if it is null before calling startHttp.
	 */
	Data data;// 从WEB返回结果的实例化
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.qqlistchange);
		ApplicationBase.getThisApp().addActivity(this);
		data = new Data();
		initView();// 绑定前台控件
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Saved data is reloaded only when the username or password is missing, so the request
		// URLs built later carry both values.
		if (Data.username == null || Data.username.equals("")
				|| Data.password == null || Data.password.equals("")) {// 取出保存的定制信息
			Data.getSaveData(this);
		}
	}

	// 绑定前台界面控件
	private void initView() {
		qqtoptitle = (TextView) findViewById(R.id.dailtoptitle);
		// Only the chosen panel's views are bound, so the other panel's fields stay null; the
		// handler null-checks them before clearing.
		if (showIndex == 0) {// 添加亲情号码
			qqaddhm = (EditText) findViewById(R.id.addqqedithm);
			qqaddhmqr = (EditText) findViewById(R.id.addqqedithmqr);
			addqqtv1 = (TextView) findViewById(R.id.addqqtv1);
			addqqtv2 = (TextView) findViewById(R.id.addqqtv2);
			addqqtv3 = (TextView) findViewById(R.id.addqqtv3);
			sl2 = (RelativeLayout) findViewById(R.id.RelativeLayout02);// 添加
			sl2.setVisibility(View.VISIBLE);
			qqtoptitle.setText("添加亲情号码");
		} else if (showIndex == 1) {// 修改亲情号码
			changehm = (EditText) findViewById(R.id.changeqqedithm);
			changehmqr = (EditText) findViewById(R.id.changeqqedithmqr);
			changeqqtv1 = (TextView) findViewById(R.id.changeqqtv1);
			sl3 = (RelativeLayout) findViewById(R.id.RelativeLayout03);// 修改
			sl3.setVisibility(View.VISIBLE);
			qqtoptitle.setText("修改亲情号码");
			if (changeNum != null && !changeNum.equals("")) {
				changeqqtv1.setText("当前亲情号码: " + changeNum);
			}
		}
		// The back button returns to DialQQList without sending anything.
		changeback = (Button) findViewById(R.id.fanhui);
		changeback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Tool.forwardTarget1(DialQQListAddOrChange.this, DialQQList.class);// 返回
			}
		});
		changenext = (Button) findViewById(R.id.queding);
		changenext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (showIndex == 0) {// 添加亲情号码
					final String hm = qqaddhm.getText().toString();
					String hmqr = qqaddhmqr.getText().toString();
					// Checks run in this order: empty input, then format, then matching
					// confirmation, then network; only the first failure is reported.
					if (hm.equals("")) {
						Tool.showDialogOKButton(DialQQListAddOrChange.this,
								"请输入您要添加的亲情号码.", null);
					} else if ((hm.startsWith("13") || hm.startsWith("14")
							|| hm.startsWith("15") || hm.startsWith("18") || hm
							.startsWith("0")) && hm.length() >= 11) {
						if (hm.equals(hmqr)) {
							if (!Data.isConnect(DialQQListAddOrChange.this)) {// 判断是否有网
								Tool.showSetNet(DialQQListAddOrChange.this);
							} else {
								Tool.showDialogProgress(
										DialQQListAddOrChange.this, "正在添加亲情号码,请稍候...",
										true);
								if (data == null) {
									data = new Data();
								}
								data.isCASMS = false;
								// Request code 0 routes the reply to case 0 of mHandler. The pwd
								// value is Data.MD5 of a fixed prefix followed by the username and
								// password, and the number is appended as typed.
								data.startHttp(
										DialQQListAddOrChange.this,
										mHandler,
										"/newinface/addfriendm.asp?username="
												+ Data.username
												+ "&pwd="
												+ Data.MD5("nv34JDS*(^$#"
														+ Data.username
														+ Data.password)
												+ "&number=" + hm, 0);
							}
						} else {
							Tool.showDialogOKButton(DialQQListAddOrChange.this,
									"您二次输入的号码不一致.", null);
						}
					} else {
						Tool.showDialogOKButton(DialQQListAddOrChange.this,
								"您要添加的亲情号码不规范.", null);
					}
				} else if (showIndex == 1) {// 修改亲情号码
					// The number being replaced is checked before either input field is read.
					if (changeNum == null || changeNum.equals("")) {
						Toast.makeText(DialQQListAddOrChange.this,
								"抱歉,被修改的号码不能为空!", Toast.LENGTH_LONG).show();
					} else {
						final String hm = changehm.getText().toString();
						String hmqr = changehmqr.getText().toString();
						if (hm.equals("")) {
							Tool.showDialogOKButton(DialQQListAddOrChange.this,
									"请输入新的亲情号码.", null);
						} else if ((hm.startsWith("13") || hm.startsWith("14")
								|| hm.startsWith("15") || hm.startsWith("18") || hm
								.startsWith("0")) && hm.length() >= 11) {
							if (hm.equals(hmqr)) {
								if (!Data.isConnect(DialQQListAddOrChange.this)) {// 判断是否有网
									Tool.showSetNet(DialQQListAddOrChange.this);
								} else {
									Tool.showDialogProgress(
											DialQQListAddOrChange.this,
											"正在修改亲情号码,请稍候...", true);
									if (data == null) {
										data = new Data();
									}
									data.isCASMS = false;
									// Both the old number (changeNum) and the new one go to the
									// server, with the same code 0 reply path as the add request.
									data.startHttp(
											DialQQListAddOrChange.this,
											mHandler,
											"/newinface/modfriendm.asp?username="
													+ Data.username
													+ "&pwd="
													+ Data
															.MD5("nv34JDS*(^$#"
																	+ Data.username
																	+ Data.password)
													+ "&number="
													+ changeNum
													+ "&newnumber=" + hm, 0);
								}
							} else {
								Tool.showDialogOKButton(
										DialQQListAddOrChange.this,
										"您二次输入的号码不一致.", null);
							}
						} else {
							Tool.showDialogOKButton(DialQQListAddOrChange.this,
									"您输入的新的亲情号码不规范.", null);
						}
					}
				}
			}
		});
	}

	/**
	 * Replies are read from the static Data.Msg and Data.Value, not from the message object; only
	 * msg.what selects the branch.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Tool.closeDialogProgress();
				// The dialog shows the server text. A refresh starts only if the callback reports
				// eventModel 1 and Data.Value is "0".
				Tool.showDialogOKButton(DialQQListAddOrChange.this, Data.Msg,
						null, new FastCallBack() {
							public void callback(int eventModel, Object ob) {
								if (eventModel == 1 && Data.Value.equals("0")) {
									if (!Data
											.isConnect(DialQQListAddOrChange.this)) {// 判断是否有网
										Tool.showSetNet(DialQQListAddOrChange.this);
									} else {
										Tool.showDialogProgress(
												DialQQListAddOrChange.this,
												"正在更新亲情号码,请稍候...", true);
										if (data == null) {
											data = new Data();
										}
										data.isCASMS = false;
										// Code 3 sends the list reply to case 3. The input fields
										// are cleared only after this request starts, so a failed
										// network check keeps what was typed.
										data.startHttp(
														DialQQListAddOrChange.this,
														mHandler,
														"/newinface/getfriendm.asp?username="
																+ Data.username
																+ "&pwd="
																+ Data
																		.MD5("nv34JDS*(^$#"
																				+ Data.username
																				+ Data.password),
														3);
										if (qqaddhm != null) {
											qqaddhm.setText("");
										}
										if (qqaddhmqr != null) {
											qqaddhmqr.setText("");
										}
										if (changehm != null) {
											changehm.setText("");
										}
										if (changehmqr != null) {
											changehmqr.setText("");
										}
									}
								}
							}
						});
				break;
			case 3:
				Tool.closeDialogProgress();
				// A reply containing '#' is treated as the list: its first character is dropped
				// and the rest is split on '#'. For example, "#111#222" becomes "111#222" before
				// splitting.
				if (Data.Msg.indexOf("#") > -1) {
					DialQQList.qqlist = Data.split(Data.Msg.substring(1), "#");// 按“#”进行数据分割
					Tool.forwardTarget1(DialQQListAddOrChange.this,
							DialQQList.class);// 显示
				} else {
					// Any other reply is shown as a message, and the screen stays open.
					Tool.showDialogOKButton(DialQQListAddOrChange.this,
							Data.Msg, null);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, navigates. Every back event, held
		// repeats included, returns true, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Tool.forwardTarget1(DialQQListAddOrChange.this, DialQQList.class);// 返回
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
