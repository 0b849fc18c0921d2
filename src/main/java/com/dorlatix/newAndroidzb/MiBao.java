/*
 * Runs the security-question screen in one of two flows, chosen by the static showIndex before the
 * activity starts. In mode 0 the user answers the stored question, name and ID number; the server
 * checks them, and on success the same screen switches to mode 1 to reset the password. In mode 2
 * the user picks one of nine questions, then fills the same form in mode 3 to register it. Each OK
 * press validates the inputs and checks the network before sending a request through
 * Data.startHttp. Replies arrive in mHandler under the tag given to that call, and the handler
 * reads Data.Value and Data.Msg.
 */
package com.dorlatix.newAndroidzb;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description: 密保资料
 */
public class MiBao extends BaseActivity {

	/**
	 * Request helper shared by all three submit branches; each branch recreates it if it is null
	 * before sending.
	 */
	Data data;
	/**
	 * Spinner position saved as text when answers are checked in mode 0, so the mode 1 reset
	 * request sends the same ID type that was verified.
	 */
	String zjIndex;
	// 在该页面显示为，0显示找回密码内容，1显示重设密码，2显示弹出列表，3显示设置密保
	public static int showIndex = 0;
	public static String[] qqlist;
	/**
	 * Filled only in mode 2; a list position indexes this array and is later sent as the question
	 * number.
	 */
	private String[] items;// 密保弹出列表的内容
	ListView lvqqlist;
	/**
	 * One map per row, keyed by ItemMobile and ItemRightImg to match the from-keys given to the
	 * SimpleAdapter below.
	 */
	ArrayList<HashMap<String, Object>> itemqqlist;
	HashMap<String, Object> mapqqlist;
	SimpleAdapter adapterqqlist;

	Spinner s1;
	TextView mibaotitel, mibaotv1, mibaotv2, mibaotvnewpass;
	Button mibaook, mibaoback;
	EditText mibaodaan, mibaoxm, mibaozjhm, mibaonewpass, mibaonewpass2;
	
	/**
	 * Question text shown in mode 0; it is static and is not assigned here, so it must be set
	 * before the activity opens.
	 */
	public static String mibaoda;
	/**
	 * Position 0 to 8 of the tapped list row, sent as question when the security question is
	 * registered.
	 */
	int wentiIndex;// 输入的问题编号，设置密保用的
	String newpassword;// 输入的新密码

	/**
	 * Captured in mode 0 or 3 and kept in fields, because the mode 1 reset request resends the
	 * answer, name and ID number checked in mode 0.
	 */
	String shurudaan, shuruxm, shuruzjhm, shuruzjlx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mibao);
		ApplicationBase.getThisApp().addActivity(this);
				data = new Data();
		mibaotitel = (TextView) findViewById(R.id.mibaotoptitle);
		mibaook = (Button) findViewById(R.id.queding);
		mibaoback = (Button) findViewById(R.id.fanhui);
		mibaotv1 = (TextView) findViewById(R.id.mibaotv1);
		mibaotv2 = (TextView) findViewById(R.id.mibaotv2);
		// Mode 0 shows the recovery form: ID-type spinner, three input fields, and the stored
		// question above them.
		if (showIndex == 0) {
			s1 = (Spinner) findViewById(R.id.mibaospinner0);
			// The spinner entries come from R.array.start, and the selected position is what gets
			// sent as leixing.
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(this, R.array.start,
							android.R.layout.simple_spinner_item);
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			s1.setAdapter(adapter);
			s1.setVisibility(View.VISIBLE);
			mibaook.setVisibility(View.VISIBLE);
			mibaodaan = (EditText) findViewById(R.id.mibaoeditdaan);
			mibaoxm = (EditText) findViewById(R.id.mibaoeditxm);
			mibaozjhm = (EditText) findViewById(R.id.mibaoeditzjhm);
			mibaodaan.setVisibility(View.VISIBLE);
			mibaoxm.setVisibility(View.VISIBLE);
			mibaozjhm.setVisibility(View.VISIBLE);
			mibaook.setVisibility(View.VISIBLE);
			mibaotv1.setVisibility(View.VISIBLE);
			mibaotv2.setVisibility(View.VISIBLE);
			mibaotitel.setText("密保找回密码");
			mibaotv1.setText("您的密保问题是: " + mibaoda);
			mibaotv2
					.setText("温馨提示:请如实填写设置密码保护时所使用的资料,资料验证通过后才可重新设置密码,否则无法找回密码.");
		} else if (showIndex == 2) {
			// Mode 2 shows only the question list; the form fields stay unbound until a row is
			// tapped.
			mibaotitel.setText("设置密码保护");
			mibaotv2.setVisibility(View.GONE);
			mibaotv1.setVisibility(View.VISIBLE);
			mibaotv1.setText("请选择您要设置的密保问题: ");
			mibaotv1.setVisibility(View.VISIBLE);
			mibaoback.setVisibility(View.VISIBLE);
			// The order is significant: the tapped index is the question number the server
			// receives.
			items = new String[] { "父亲的名字?", "母亲的名字?", "配偶的名字?",
					"爷爷的名字?", "奶奶的名字?", "小学的校名?", "中学的校名?", "小学班主任姓名?",
					"初中班主任姓名?" };
			lvqqlist = (ListView) findViewById(R.id.listmibao);
			lvqqlist.setCacheColorHint(0);// 缓存颜色提示设为透明色
			itemqqlist = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < items.length; i++) {
				mapqqlist = new HashMap<String, Object>();
				mapqqlist.put("ItemMobile", items[i]);
				mapqqlist.put("ItemRightImg", R.drawable.right_img_css);
				itemqqlist.add(mapqqlist);
			}
			adapterqqlist = new SimpleAdapter(this,
					itemqqlist,// 数据来源
					R.layout.qqlist_css,
					// ListItem的XML实现
					// 动态数组中与子项对应的键
					new String[] { "ItemMobile", "ItemRightImg" },
					// 子项XML里的TextView和ImageView的ID
					new int[] { R.id.qqlistmobile, R.id.qqlistRightImage });
			lvqqlist.setAdapter(adapterqqlist);
			lvqqlist.setVisibility(View.VISIBLE);
			// Tapping a question switches to mode 3 without a new activity. The spinner, fields
			// and text views are looked up here because mode 2 never bound them in onCreate, and
			// the OK and back handlers use them in mode 3.
			lvqqlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					showIndex = 3;
					lvqqlist.setVisibility(View.INVISIBLE);
					mibaook.setVisibility(View.VISIBLE);
					s1 = (Spinner) findViewById(R.id.mibaospinner0);
					ArrayAdapter<CharSequence> adapter = ArrayAdapter
							.createFromResource(MiBao.this, R.array.start,
									android.R.layout.simple_spinner_item);
					adapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					s1.setAdapter(adapter);
					mibaodaan = (EditText) findViewById(R.id.mibaoeditdaan);
					mibaoxm = (EditText) findViewById(R.id.mibaoeditxm);
					mibaozjhm = (EditText) findViewById(R.id.mibaoeditzjhm);
					mibaotv1 = (TextView) findViewById(R.id.mibaotv1);
					mibaotv2 = (TextView) findViewById(R.id.mibaotv2);
					mibaotv1.setText("您选择的密保问题是: " + items[position]);
					mibaotv2
							.setText("温馨提示:请仔细、如实填写您的个人资料.请注意,资料一经填写,将无法修改.它将作为您账号的终极凭证.");
					wentiIndex = position;
					mibaodaan.setVisibility(View.VISIBLE);
					mibaoxm.setVisibility(View.VISIBLE);
					mibaozjhm.setVisibility(View.VISIBLE);
					mibaook.setVisibility(View.VISIBLE);
					s1.setVisibility(View.VISIBLE);
					mibaotv1.setVisibility(View.VISIBLE);
					mibaotv2.setVisibility(View.VISIBLE);
				}
			});
		}
		// Back depends on the mode. Modes 0 and 2 leave for the settings screen, mode 1 returns to
		// the recovery form, and mode 3 returns to the question list. The typed input is kept when
		// going back.
		mibaoback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showIndex == 0) {
					Tool.forwardTargetValue1(
							MiBao.this, DesktopUI.SETTING);
				} else if (showIndex == 1) {
					showIndex = 0;
					mibaook.setVisibility(View.VISIBLE);
					mibaodaan.setVisibility(View.VISIBLE);
					mibaoxm.setVisibility(View.VISIBLE);
					// These views are non-null in mode 1 because it is only reached from mode 0,
					// whose onCreate branch bound them.
					s1.setVisibility(View.VISIBLE);
					mibaozjhm.setVisibility(View.VISIBLE);
					mibaotv1.setVisibility(View.VISIBLE);
					mibaotv2.setVisibility(View.VISIBLE);
					mibaonewpass.setVisibility(View.INVISIBLE);
					mibaonewpass2.setVisibility(View.INVISIBLE);
					mibaotvnewpass.setVisibility(View.INVISIBLE);
				} else if (showIndex == 2) {
					// Reset to 0 before leaving, because the static value would otherwise carry
					// into the next MiBao opened.
					showIndex = 0;
					Tool.forwardTargetValue1(
							MiBao.this, DesktopUI.SETTING);
				} else if (showIndex == 3) {
					showIndex = 2;
					mibaook.setVisibility(View.INVISIBLE);
					mibaodaan.setVisibility(View.INVISIBLE);
					mibaoxm.setVisibility(View.INVISIBLE);
					s1.setVisibility(View.INVISIBLE);
					mibaozjhm.setVisibility(View.INVISIBLE);
					mibaotv1.setVisibility(View.VISIBLE);
					mibaotv1.setText("请选择您要设置的密保问题: ");
					mibaotv2.setVisibility(View.INVISIBLE);
					lvqqlist.setVisibility(View.VISIBLE);
				}
			}
		});
		mibaook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are checked in order: answer, name, ID number. The first empty one
				// shows a dialog and stops the submit.
				if (showIndex == 0) {
					shurudaan = mibaodaan.getText().toString();
					shuruxm = mibaoxm.getText().toString();
					shuruzjhm = mibaozjhm.getText().toString();
					if (shurudaan == null || shurudaan.equals("")) {
						Tool
								.showDialogOKButton(MiBao.this,
										"请输入您的密保答案.", null);
						return;
					} else if (shuruxm == null || shuruxm.length() == 0) {
						Tool.showDialogOKButton(MiBao.this, "请输入您的姓名.",
								null);
						return;
					} else if (shuruzjhm == null || shuruzjhm.length() == 0) {
						Tool.showDialogOKButton(MiBao.this, "请输入您的证件号码.",
								null);
						return;
					}
					// The network is checked before the progress dialog opens, so an offline tap
					// leaves no spinner showing.
					if (!Data.isConnect(MiBao.this)) {
						Tool.showSetNet(MiBao.this);
						return;
					}
					Tool.showDialogProgress(MiBao.this, "正在验证密保资料,请稍候...", true);
					if (data == null) {
						data = new Data();
					}
					String an = null;
					String name = null;
					// The answer and name are UTF-8 URL-encoded so that Chinese text and spaces
					// survive in the query string.
					try {
						an = URLEncoder.encode(shurudaan, "UTF-8");
						name = URLEncoder.encode(shuruxm, "UTF-8");
					} catch (Exception e) {
					}
					// Stored so the later reset request reuses this exact ID type.
					zjIndex = "" + s1.getSelectedItemPosition();
					data.isCASMS = false;
					// Tag 3 routes the reply to case 3 of mHandler. The question parameter is
					// fixed at 0 in this verification call.
					data.startHttp(
							MiBao.this,
							mHandler,
							"/newinface/checkprom2.asp?username="
									+ Data.username + "&question=0"
									+ "&answer=" + an + "&name=" + name
									+ "&leixing=" + zjIndex + "&number="
									+ shuruzjhm, 3);
				} else if (showIndex == 1) {
					// Mode 1 takes the new password twice. Both must be non-empty and equal;
					// "abc123" against "abc124" stops at the mismatch dialog.
					newpassword = mibaonewpass.getText().toString();
					String newpass2 = mibaonewpass2.getText().toString();
					if (newpassword == null || newpassword.equals("")) {
						Tool.showDialogOKButton(MiBao.this, "请输入您的新密码.",
								null);
						return;
					} else if (newpass2 == null || newpass2.length() == 0) {
						Tool.showDialogOKButton(MiBao.this, "请再次输入您的新密码.",
								null);
						return;
					} else if (!newpassword.equals(newpass2)) {
						Tool.showDialogOKButton(MiBao.this, "您二次输入的新密码不一致.",
								null);
						return;
					}
					if (!Data.isConnect(MiBao.this)) {
						Tool.showSetNet(MiBao.this);
						return;
					}
					Tool.showDialogProgress(MiBao.this, "正在重置密码,请稍候...",
							true);
					if (data == null) {
						data = new Data();
					}
					String name = "";
					String an = "";
					// Starts as the raw password so it has a value even if encoding throws.
					String pass = newpassword;
					try {
						name = URLEncoder.encode(shuruxm, "UTF-8");
						an = URLEncoder.encode(shurudaan, "UTF-8");
						pass = URLEncoder.encode(newpassword, "UTF-8");
					} catch (Exception e) {
						name = "";
					}
					data.isCASMS = false;
					// Tag 0 sends the reply to case 0, which saves newpassword on success.
					data.startHttp(
							MiBao.this,
							mHandler,
							"/newinface/checkprom3.asp?username="
									+ Data.username + "&question=0"
									+ "&answer=" + an + "&name=" + name
									+ "&leixing=" + zjIndex + "&number="
									+ shuruzjhm + "&pass=" + pass, 0);
				} else if (showIndex == 3) {
					// Mode 3 uses the same three-field validation as mode 0, but it registers the
					// answers instead of checking them.
					shurudaan = mibaodaan.getText().toString();
					shuruxm = mibaoxm.getText().toString();
					shuruzjhm = mibaozjhm.getText().toString();
					if (shurudaan == null || shurudaan.equals("")) {
						Tool.showDialogOKButton(MiBao.this, "请输入您的密保答案.",
								null);
						return;
					} else if (shuruxm == null || shuruxm.length() == 0) {
						Tool.showDialogOKButton(MiBao.this, "请输入您的姓名.",
								null);
						return;
					} else if (shuruzjhm == null || shuruzjhm.length() == 0) {
						Tool.showDialogOKButton(MiBao.this, "请输入您的证件号码.",
								null);
						return;
					}
					if (!Data.isConnect(MiBao.this)) {
						Tool.showSetNet(MiBao.this);
						return;
					}
					Tool.showDialogProgress(MiBao.this, "正在设置密码保护,请稍候...",
							true);
					if (data == null) {
						data = new Data();
					}
					String name = "";
					String an = "";
					try {
						name = URLEncoder.encode(shuruxm, "UTF-8");
						an = URLEncoder.encode(shurudaan, "UTF-8");
					} catch (Exception e) {
						name = "";
					}
					data.isCASMS = false;
					// pwd is the MD5 of a fixed prefix followed by the username and password.
					// leixing is read straight from the spinner here, not from zjIndex.
					data.startHttp(
							MiBao.this,
							mHandler,
							"/newinface/addpassprom.asp?username="
									+ Data.username
									+ "&pwd="
									+ Data.MD5("SALT_PLACEHOLDER"
											+ Data.username
											+ Data.password) + "&question="
									+ wentiIndex + "&answer=" + an + "&name="
									+ name + "&leixing="
									+ s1.getSelectedItemPosition() + "&number="
									+ shuruzjhm, 0);
				}
			}

		});
	}

	/**
	 * Reloads the saved credentials when either static field is empty, since the requests on this
	 * screen build their URLs from Data.username and Data.password.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Data.username == null || Data.username.equals("")
				|| Data.password == null || Data.password.equals("")) {
			Data.getSaveData(MiBao.this);
		}
	}

	/**
	 * Runs on the main thread, so the replies can update views directly. msg.what is the tag
	 * passed to startHttp.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reply to a reset (mode 1) or a setup (mode 3). Only confirming the dialog
			// (eventModel 1) with Value "0" clears the form and returns to settings; any other
			// value leaves the screen as it was.
			case 0:
				Tool.closeDialogProgress();
				Tool.showDialogOKButton(MiBao.this, Data.Msg, null,
						new FastCallBack() {
							@Override
							public void callback(int eventModel, Object ob) {
								if (eventModel == 1) {
									if (Data.Value.equals("0")) {
										if (showIndex == 1) {// 重置密码成功，保存新密码
											mibaotv1.setText("");
											mibaotv2.setText("");
											mibaotvnewpass.setText("");
											mibaonewpass.setText("");
											mibaonewpass2.setText("");
											// The new password is kept in memory for later
											// requests and saved under passWord in zb_info; commit
											// writes it synchronously.
											Data.password = newpassword;
											SharedPreferences user = getSharedPreferences("zb_info", 0);
									    	SharedPreferences.Editor editor = user.edit();
									    	editor.putString("passWord", Data.password);
									    	editor.commit();
										} else if (showIndex == 3) {// 首次设置密码保护成功
											mibaotv1.setText("");
											mibaotv2.setText("");
											mibaodaan.setText("");
											mibaoxm.setText("");
											mibaozjhm.setText("");
											mibaotv2.setText("");
										}
										Tool.forwardTargetValue1(
												MiBao.this, DesktopUI.SETTING);
									}
								}
							}
						});
				break;
			// Reply to the mode 0 check. On success the screen turns into mode 1 in place and
			// binds the new-password views for the first time, which the back handler's mode 1
			// branch relies on.
			case 3:
				Tool.closeDialogProgress();
				Tool.showDialogOKButton(MiBao.this, Data.Msg, null,
						new FastCallBack() {
							@Override
							public void callback(int eventModel, Object ob) {
								if (eventModel == 1) {
									if (Data.Value.equals("0")) {
										showIndex = 1;
										mibaotitel.setText("重置密码");
										mibaodaan.setVisibility(View.INVISIBLE);
										mibaoxm.setVisibility(View.INVISIBLE);
										mibaozjhm
												.setVisibility(View.INVISIBLE);
										mibaotv1.setVisibility(View.INVISIBLE);
										mibaotv2.setVisibility(View.INVISIBLE);
										s1.setVisibility(View.INVISIBLE);
										mibaook.setVisibility(View.VISIBLE);
										mibaonewpass = (EditText) findViewById(R.id.mibaoeditnewpass);
										mibaonewpass2 = (EditText) findViewById(R.id.mibaoeditnewpass2);
										mibaotvnewpass = (TextView) findViewById(R.id.mibaotvnewpass);
										mibaonewpass.setVisibility(View.VISIBLE);
										mibaonewpass2.setVisibility(View.VISIBLE);
										mibaotvnewpass
												.setVisibility(View.VISIBLE);
									}
								}
							}
						});
				break;
			}
			// Passes the message on to the base Handler after the tags this screen handles.
			super.handleMessage(msg);
		}
	};
}
