/*
 * Chat-style screen for exchanging text messages with one number or a comma-separated list of
 * numbers, with an editable signature that can be appended to outgoing text. onCreate reads the
 * name, phone, message and create flag from the intent extras and asks DbApi for the stored
 * history, which comes back through myHandler with code 0. That branch shows the list and then
 * calls addNewSmsFromCreate, so a handed-in message is sent only after the history is on screen.
 * Each send appends a row in state "3", stores it in the database, queues its id in sendingIds and
 * starts a request through Data with code 2; the reply pops the oldest queued id and rewrites that
 * row as sent or failed. mapSms holds the summary of the latest outgoing message and is broadcast
 * to the list screen whenever its state changes, while the signature text and its on/off flag live
 * in strQianm and strQianmState and are persisted through Tool.
 */
package com.dorlatix.newAndroidzb;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.view.LoadingActivity;
import com.dorlatix.newAndroidzb.view.MoreActivity;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class Newsmstext extends BaseActivity {

	public ListView lvSms;
	public AutoCompleteTextView auto_textView_Sms;
	/**
	 * Summary of the most recently sent or resent message, keyed by Newsmsmain.formSms; the same
	 * map is reused across sends and rebroadcast by updateMaintext, so each send overwrites the
	 * previous entries.
	 */
	private HashMap<String, Object> mapSms = new HashMap<String, Object>();
	TextView text_contact, text_sms, text_call, text_charge, text_more;
	LinearLayout lay_contact, lay_sms, lay_call, lay_charge, lay_more;

	private TextView textsendtop;// 短信标题
	private TextView textsenddown;// 短信电话
	private TextView newsendback;// 返回按钮
	private ImageButton newsendcall;// 电话按钮
	private EditText editSmsContect;// 输入短信内容
	private Button smssend; // 发送按钮
	private String showname;// 带过来的短信名称
	private String showphone;// 带过来的电话
	private String showmsg;// 带过来的短信内容

	private String strCon;// 输入框的值
	public ChatingAdapter smsAdapter;
	public ArrayList<ChatingDetail> arrayListSms;// 显示消息的内容
	/**
	 * Case 2 of myHandler polls the head of this queue, pairing each reply with the oldest
	 * outstanding send, so ids must be added in the order requests are started.
	 */
	private LinkedList<String> sendingIds = new LinkedList<String>();// 等待服务器回复的消息ID,按发送顺序

	private String istoCreate;// 1：新建短信发送
	private DbApi db;
	private Data data;

	private Button smsqianm;// 签名按钮
	private Button smssaveqianm;// 保存签名

	private TextView tvtextlens; // 显示短信总字数
	private TextView tvtextlens1; // 显示短信总多少条

	private RelativeLayout relayout1, relayout2; // 短信/签名布局
	private String strQianm, strQianmState;// 签名、签名状态
	private ImageView imgqianm;// 签名设置
	private TextView tvqianmtop;// 签名状态
	private EditText editSmsqianm;// 输入签名

	public RelativeLayout layout2, layout4;
	private boolean watcherAdded;// 输入框监听已添加

	/**
	 * 初始化消息队列
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {// 根据消息类别来判断所传值是由何参数而来
			case 0:// 查询单个联系人返回短信 /多消息
				// The loaded history replaces the list; a null result becomes an empty list so
				// later sends can append to it.
				arrayListSms = (ArrayList<ChatingDetail>) msg.obj;
				if (arrayListSms == null) {
					arrayListSms = new ArrayList<ChatingDetail>();
				}
				if (smsAdapter == null)
					smsAdapter = new ChatingAdapter(Newsmstext.this,
							arrayListSms);
				lvSms.setAdapter(smsAdapter);
				lvSms.setVisibility(View.VISIBLE);
				// Scrolls to the newest row; the try guards the selection call.
				try {
					if (arrayListSms != null) {
						lvSms.setSelection(arrayListSms.size() - 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after the history is shown, so a message handed in with istoCreate "1" is
				// appended below the loaded rows and sent; when the flag is not "1" and the input
				// is empty it does nothing.
				addNewSmsFromCreate();
				break;
			case 1:// createShowDialog返回状态 /拨打电话
				Tool.closeDialogProgress();
				if ("3".equals(Data.Value)) {// 需要认证
					PhoneAttestUI.indexBack = 0;
					MoreActivity.showRenzhen(Newsmstext.this, Data.Msg);
				} else if ("0".equals(Data.Value)) {// 服务器返回提示
					// Server text containing the balance word goes to showMsgs, whose OK callback
					// opens the charge screen; any other text is toasted and, when the phone is
					// known, the number is recorded through addCallNum.
					if (Data.Msg != null && Data.Msg.indexOf("余额") > -1) {// 显示余额提示
						showMsgs(Data.Msg);
					} else {
						Toast.makeText(Newsmstext.this, Data.Msg,
								Toast.LENGTH_LONG).show();
						if (data.db != null && showphone != null
								&& !showphone.equals("")) {
							data.addCallNum(Newsmstext.this,
									Tool.cutePhone(showphone));
						}
					}
				} else {
					// Any Value other than "3" or "0", including null, shows the server text in
					// the dialog.
					showMsgs(Data.Msg);
				}
				break;
			case 2:// 发送之后返回 /发送信息
				String statesend = "";
				// Here Value "0" means the send succeeded and becomes row state "1"; anything else
				// marks the row "0" (failed) and shows the server text.
				if ("0".equals(Data.Value)) {
					statesend = "1";
				} else {
					statesend = "0";
					String ss = Data.Msg;
					showDialogOKButton(ss, null);
				}
				if (arrayListSms != null) {
					// Starts at the last row and searches backwards for the oldest queued id, so a
					// resent message, which shares its id with the failed copy, matches the newest
					// copy; if no row matches, z stays at the last index.
					int z = arrayListSms.size() - 1;
					String sentId = sendingIds.poll();
					for (int i = z; i >= 0; i--) {
						if (sentId.equals(arrayListSms.get(i).getMsgID())) {
							z = i;
							break;
						}
					}
					ChatingDetail d33 = arrayListSms.get(z);
					if (d33 != null) {
						// Rows are rebuilt rather than edited: the new detail keeps date, text and
						// id and carries only the new state, and the database row gets the same
						// state.
						ChatingDetail d1 = new ChatingDetail(statesend, d33
								.getDate(), d33.getText(),
								R.layout.sms_out_css, d33.getMsgID(), showphone,
								"1");
						arrayListSms.set(z, d1);
						if (db != null)
							db.updateMsgStatus(d33.getMsgID(), statesend);
					}
					try {
						if (arrayListSms != null) {
							lvSms.setSelection(arrayListSms.size() - 1);
						}
						smsAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Pushes the final state into the summary broadcast to the list screen.
				updateMaintext(statesend);
				Intent intent1 = new Intent("com.valnerio.androidzb.AlicallService");
				intent1.putExtra("msgWhat", 6); 
				ApplicationBase.ThisApp.sendBroadcast(intent1);//刷新主界面
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why the title is
		// dropped first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smstextnew);
		ApplicationBase.getThisApp().addActivity(this);
		data = new Data();
		// data starts the HTTP requests and records dialled numbers; db reads and writes the
		// stored messages and reports back through the handler.
		data.initSQL(Newsmstext.this);
		if (db == null) {
			db = new DbApi();
			db.initSQL(Newsmstext.this);
		}
		// The extras bundle is expected to exist; name may be null, and phone may hold several
		// numbers separated by commas.
		Bundle bundle = getIntent().getExtras();
		showname = bundle.getString("name");// 名称
		showphone = bundle.getString("phone");// 电话
		showmsg = bundle.getString("msg");// 短信
		istoCreate = bundle.getString("istoCreate");// 新建短信发送
		// History is queried only with a logged-in user and a phone; otherwise code 0 never
		// arrives and a handed-in message waits until the send button is pressed.
		if (Data.username != null && !"".equals(Data.username)
				&& showphone != null && !"".equals(showphone)) {// 查询该用户的消息
			db.setHandler(myHandler, 0);
			db.getOneFriend(Data.username, showphone);
		}

		// Signature and its flag are read before initView, because initQianm uses them to fill the
		// signature editor.
		strQianm = Tool.getqianming(Newsmstext.this);
		strQianmState = Tool.getqianmingState(Newsmstext.this);
		initView(showname, showphone);
	}

	/**
	 * 加载视图
	 * 
	 * @param name
	 * @param phone
	 */
	private void initView(final String name, final String phone) {
		lvSms = (ListView) findViewById(R.id.listchat);
		textsendtop = (TextView) findViewById(R.id.textsendtop);
		textsenddown = (TextView) findViewById(R.id.textsenddown);
		newsendback = (TextView) findViewById(R.id.newsendback);
		newsendcall = (ImageButton) findViewById(R.id.newsendcall);
		smssend = (Button) findViewById(R.id.smssend);
		layout2 = (RelativeLayout) findViewById(R.id.linelayout2);
		layout4 = (RelativeLayout) findViewById(R.id.linelayout4);
		tvtextlens = (TextView) findViewById(R.id.smstextnums);
		tvtextlens1 = (TextView) findViewById(R.id.smstextnums1);
		editSmsContect = (EditText) findViewById(R.id.editSmsContect);
		editSmsContect.setOnFocusChangeListener(new OnFocusChangesTwo());
		// Any scroll-state change drops focus from the input and hides the keyboard, which also
		// hides the counters through OnFocusChangesTwo.
		lvSms.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				editSmsContect.clearFocus();
				Tool.closeInput(Newsmstext.this);
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
		if (name != null && !"".equals(name)) {// 如果名称不为空
			textsendtop.setText(name);
		} else {
			textsendtop.setVisibility(View.GONE);// 如果为空、隐藏第一个显示名称
		}
		// When the name equals the phone (no contact name), a single line is shown and showname is
		// set to the phone so it is stored with new messages.
		if (phone != null) {
			if (!phone.equals(name)) {
				textsenddown.setText(phone);
			} else {
				showname = phone;
				textsendtop.setText(phone);
				textsenddown.setVisibility(View.GONE);// 如果名称、电话相同、显示名称隐藏电话
			}
		}
		newsendback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		newsendcall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With several comma-separated numbers the user picks one; the callback's
				// eventModel is the index into splits, and the contact name found for that number,
				// or the number itself, is shown in the dial dialog. Dial results come back as
				// code 1.
				final String[] splits = phone.split(",");
				if (splits != null && splits.length > 1) {
					Tool.showDialogList(Newsmstext.this, "请选择号码", splits,
							new FastCallBack() {

								@Override
								public void callback(int eventModel, Object ob) {
									String phone = splits[eventModel];
									String showName = Data
											.getContactByName(phone);
									if (showName == null || "".equals(showName)) {
										showName = phone;
									}
									Tool.showDial(Newsmstext.this, showName,
											phone, myHandler, 1);
								}
							}, false);
				} else {
					Tool.showDial(Newsmstext.this, name, phone, myHandler, 1);// 拨打电话
				}
			}
		});
		// The send button, then the signature views, then the input watcher, which calls setTiShi
		// and needs the counter views found above.
		setSendBtn();
		initQianm();
		setFocusEditAndBtn();
	}

	/**
	 * Finds the signature panel views and wires the checkbox, the bracketing text watcher, the
	 * open button and the save button; strQianmState "1" means the signature is on.
	 */
	private void initQianm() {
		smsqianm = (Button) findViewById(R.id.smsqianm);
		smssaveqianm = (Button) findViewById(R.id.smssaveqianm);
		tvqianmtop = (TextView) findViewById(R.id.textsenddownleft);
		imgqianm = (ImageView) findViewById(R.id.imgsenddownleft);
		editSmsqianm = (EditText) findViewById(R.id.editSmsqianm);
		relayout1 = (RelativeLayout) findViewById(R.id.relayout1);
		relayout2 = (RelativeLayout) findViewById(R.id.relayout2);
		// With the signature on, the editor is pre-filled and the cursor placed before a closing
		// bracket, e.g. "[Tom]" (length 5) puts it at 4.
		if ("1".equals(strQianmState)) {
			if (strQianm != null && !"".equals(strQianm)
					&& strQianm != null) {// 如果开启 显示签名
				editSmsqianm.setText(strQianm);
				try {
					if (strQianm
							.endsWith("]")) {
						editSmsqianm.setSelection(strQianm.length() - 1, strQianm.length() - 1);
					} else {
						editSmsqianm.setSelection(strQianm.length(), strQianm.length());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Toggles only the in-memory flag; it reaches storage through the save button.
		imgqianm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if ("1".equals(strQianmState)) {// 如果原来是开启状态、变为关闭
					imgqianm.setImageResource(R.drawable.checkbox_unchecked);
					tvqianmtop.setText("启用");
					strQianmState = "0";
				} else {
					imgqianm.setImageResource(R.drawable.checkbox_checked);
					tvqianmtop.setText("关闭");
					strQianmState = "1";
				}
			}
		});
		editSmsqianm.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Wraps the first typed text in brackets: typing "A" with no stored signature sets
				// strQianm to "A", replaces the text with "[A]" and puts the cursor at 2, just
				// before "]". That setText calls this method again, where "[A]" differs from "A"
				// but strQianm is no longer empty, so only the checkbox is turned on.
				String strQianmTemp = editSmsqianm.getText().toString().trim();
				if (strQianmTemp != null && !"".equals(strQianmTemp)) {
					int len = strQianmTemp.length();
					if (len > 0 && !"[".equals(strQianmTemp)
							&& !"]".equals(strQianmTemp)) {
						if (!strQianmTemp.equals(strQianm)) {
							try {
								if (strQianm == null || "".equals(strQianm)) {
									strQianm = strQianmTemp;
									editSmsqianm.setText("[" + strQianm + "]");
									editSmsqianm.setSelection(len + 1);
								}
								imgqianm.setImageResource(R.drawable.checkbox_checked);
								tvqianmtop.setText("关闭");
								strQianmState = "1";
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						// A lone bracket puts the cursor at index 0, before it.
						try {
							editSmsqianm.setSelection(len - 1);// 光标放在括号内
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					smssaveqianm.setBackgroundResource(R.drawable.btn_blue_css);
				} else {
					smssaveqianm.setBackgroundResource(R.drawable.btn_blue);
					try {
						imgqianm.setImageResource(R.drawable.checkbox_unchecked);
						tvqianmtop.setText("开启");
						strQianmState = "0";
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		smsqianm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Swaps the message panel for the signature panel only while the message panel is
				// showing, and syncs the checkbox with strQianmState.
				if (relayout2 != null && relayout1.isShown()) {
					relayout1.setVisibility(View.GONE);
					relayout2.setVisibility(View.VISIBLE);
					try {
						editSmsqianm.requestFocus();
						if ("1".equals(strQianmState)) {
							imgqianm
									.setImageResource(R.drawable.checkbox_checked);
							tvqianmtop.setText("关闭");
						} else {
							imgqianm
									.setImageResource(R.drawable.checkbox_unchecked);
							tvqianmtop.setText("启用");
						}
						// Stored text is shown with brackets, adding them when missing, and the
						// cursor goes before the closing bracket.
						if (strQianm != null && !"".equals(strQianm)) {
							if (strQianm != null && strQianm.startsWith("[")) {
								editSmsqianm.setText(strQianm);
							} else {
								editSmsqianm.setText("[" + strQianm + "]");
							}
							if (strQianm.endsWith("]")) {
								editSmsqianm.setSelection(strQianm.length() - 1, strQianm.length() - 1);
							} else {
								editSmsqianm.setSelection(strQianm.length(), strQianm.length());
							}
						} else {
							editSmsqianm.setText("");
							editSmsqianm.setSelection(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		smssaveqianm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The trimmed editor text, brackets included, becomes the signature.
				strQianm = editSmsqianm.getText().toString().trim();
				// With the signature on, empty text saves nothing and leaves the panel open; with
				// it off, the text or an empty string is saved with the flag and the panel closes.
				if ("1".equals(strQianmState)) {
					if (strQianm != null && !"".equals(strQianm)
							&& strQianm.length() > 0) {
						Tool.saveqianming(Newsmstext.this, strQianm);
						Tool.saveqianmingState(Newsmstext.this, strQianmState);
						if (relayout2 != null) {
							relayout1.setVisibility(View.VISIBLE);
							relayout2.setVisibility(View.GONE);
						}
					}
				} else {
					if (strQianm != null && !"".equals(strQianm)
							&& strQianm.length() > 0) {
						Tool.saveqianming(Newsmstext.this, strQianm);
						Tool.saveqianmingState(Newsmstext.this, strQianmState);
					} else {
						Tool.saveqianming(Newsmstext.this, "");
						Tool.saveqianmingState(Newsmstext.this, strQianmState);
					}
					if (relayout2 != null) {
						relayout1.setVisibility(View.VISIBLE);
						relayout2.setVisibility(View.GONE);
					}
				}
				// Recounts characters and messages, since the signature length is part of the
				// count.
				setTiShi();
			}
		});
		// Clears the loaded flag on LoadingActivity and broadcasts msgWhat 1 on the same action
		// used for the refresh after a send.
		LoadingActivity.isAlcLoaded = false;
		Intent intent1 = new Intent("com.valnerio.androidzb.AlicallService");
		intent1.putExtra("msgWhat", 1);
		ApplicationBase.ThisApp.sendBroadcast(intent1);
	}

	/**
	 * The send button reuses addNewSmsFromCreate, which sends whatever the input holds.
	 */
	private void setSendBtn() {
		if (smssend != null) {
			smssend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					addNewSmsFromCreate();
				}
			});
		}
	}

	/**
	 * 添加消息从别人提交过来 并且发送
	 */
	private void addNewSmsFromCreate() {
		// For a created message the handed-in text replaces the input, so it goes out on the first
		// call after history loads.
		if ("1".equals(istoCreate)) {// 新建短信直接显示传过来的消息内容
			if (showmsg != null && editSmsContect != null) {
				editSmsContect.setText(showmsg);
			}
		}
		if (editSmsContect != null) {
			strCon = editSmsContect.getText().toString().trim();
		}
		// Empty or whitespace-only input sends nothing.
		if (strCon != null && !"".equals(strCon) && strCon.length() > 0) {
			// The handed-in message is sent without a signature and clears the create flag, so
			// later sends take the else branch; those append the bracketed signature with no
			// separator, e.g. "hello" + "[Tom]" gives "hello[Tom]".
			if ("1".equals(istoCreate)) {
				istoCreate = "0";
			} else {
				strQianm = editSmsqianm.getText().toString().trim();
				if ("1".equals(strQianmState) && strQianm != null && !"".equals(strQianm)) {
					strCon = strCon + strQianm;
				}
			}
			String strutf8 = "";
			try {
				// The encoded text is what goes to the server; an encoding failure leaves it empty
				// while the row keeps the plain text.
				strutf8 = java.net.URLEncoder.encode(strCon, "UTF-8");
			} catch (Exception e) {
				strutf8 = "";
				e.printStackTrace();
			}
			// New rows start in state "3" (sending) and use the current millisecond time as id,
			// which sendingIds and the reply handler match on.
			ChatingDetail d1 = new ChatingDetail("3", Tool.getDataTimes(),
					strCon, R.layout.sms_out_css, currentTimeStr(), showphone,
					"1");
			if (arrayListSms == null)
				arrayListSms = new ArrayList<ChatingDetail>();
			arrayListSms.add(d1);
			if (smsAdapter != null) {
				smsAdapter.notifyDataSetChanged();
			}
			// Stored with state "3" so the reply, or the no-network branch, later updates the same
			// id.
			if (db != null) {
				db.insertMsg(showname, showphone, d1.getText(), d1.getDate(),
						"0", "1", "3", Data.username, d1.getMsgID());
			}
			// Fills the shared summary for the list screen; index 7 gets a fresh timestamp taken
			// separately from the id, and index 9 holds the state.
			mapSms.put(Newsmsmain.formSms[0], showname);
			mapSms.put(Newsmsmain.formSms[1], showphone);
			mapSms.put(Newsmsmain.formSms[2], d1.getText());
			mapSms.put(Newsmsmain.formSms[3], "");
			mapSms.put(Newsmsmain.formSms[4], "0");
			mapSms.put(Newsmsmain.formSms[5], "1");
			mapSms.put(Newsmsmain.formSms[6], d1.getDate());
			mapSms.put(Newsmsmain.formSms[7], currentTimeStr());
			mapSms.put(Newsmsmain.formSms[8], d1.getMsgID());
			mapSms.put(Newsmsmain.formSms[9], "3");

			updateMaintext("3");
			// Without a network the row is marked failed ("0") in memory, database and summary at
			// once, and no id is queued, so no reply is expected.
			if (!(Data.isConnect(Newsmstext.this))) {// 如果没连接网络
				Tool.showSetNet(Newsmstext.this);
				if (d1 != null && db != null)
					db.updateMsgStatus(d1.getMsgID(), "0");
				d1.setState("0");
				if (smsAdapter != null)
					smsAdapter.notifyDataSetChanged();
				updateMaintext("0");
			} else {
				data.isCASMS = false;
				// Queued before the request starts so the code 2 reply can find it.
				sendingIds.add(d1.getMsgID());
				// Several recipients go in a POST body and a single one in a GET query string;
				// both use handler code 2 and send the password as an MD5 of a fixed prefix, the
				// user name and the password.
				if (showphone != null && showphone.indexOf(",") > -1) {
					data.postString = "username=" + Data.username
							+ "&pwd="
							+ Data.MD5("PWD_SALT_PLACEHOLDER" + Data.username
									+ Data.password) + "&receive=" + showphone
							+ "&msg=" + strutf8;
					data.startPost(Newsmstext.this, myHandler,
							"/newinface/sendmsg.asp", 2,
							data.postString);
				} else {
					data.startHttp(
							Newsmstext.this,
							myHandler,
							"/newinface/sendmsg.asp?username="
									+ Data.username
									+ "&pwd="
									+ Data.MD5("PWD_SALT_PLACEHOLDER" + Data.username
											+ Data.password) + "&receive="
									+ showphone + "&msg=" + strutf8, 2);
				}
			}
			// Clearing the input fires the input watcher, resetting the button and counters;
			// showmsg is blanked so the handed-in text is not reused.
			if (editSmsContect != null) {
				editSmsContect.setText("");// 设置为空、查看状态。
			}
			showmsg = "";

		}
	}

	/**
	 * 刷新主界面
	 * 
	 * @param msgState
	 */
	public void updateMaintext(String msgState) {
		// Sets the state at formSms[9] and broadcasts the summary as a one-element list with tag
		// 2; the same map object goes out each time.
		if (mapSms != null) {
			mapSms.put(Newsmsmain.formSms[9], msgState);
			ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
			arrayList.add(mapSms);
			Intent intent = new Intent("com.valnerio.androidzb.Newsmsmain");
			intent.putExtra("tag", 2);
			intent.putExtra("smsList", arrayList);
			ApplicationBase.ThisApp.sendBroadcast(intent);
		}
	}

	/**
	 * 生成时间
	 * 
	 * @return
	 */
	public static String currentTimeStr() {
		// Millisecond timestamps serve as message ids, so two calls in the same millisecond return
		// the same string.
		return String.valueOf(System.currentTimeMillis());
	}

	private void setFocusEditAndBtn() {
		// Guarded by watcherAdded because both initView and onResume call this, and the watcher
		// must be added only once.
		if (editSmsContect != null && !watcherAdded) {
			watcherAdded = true;
			editSmsContect.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
					if (smssend != null) {
						// Writes the field strCon on each edit and switches the send button's
						// background between empty and non-empty text.
						strCon = editSmsContect.getText().toString().trim();
						if (strCon != null && !"".equals(strCon)) {
							smssend.setBackgroundResource(R.drawable.sms_send_button_css);
						} else {
							smssend.setBackgroundResource(R.drawable.btn_send);
						}
						// 长短信提示
						setTiShi();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});
		}
	}

	/**
	 * Shows the character count and the number of messages, counted in 60-character units per
	 * recipient; the signature length is added whenever signature text exists, even with the flag
	 * off, while the "含签名" label appears only when it is on.
	 */
	private void setTiShi() {
		int lens = 0;
		String strCon = editSmsContect.getText().toString().trim();
		if (strCon != null && !"".equals(strCon)) {

			if (strQianm != null && !"".equals(strQianm)) {
				lens = strCon.length() + strQianm.length();
			} else {
				lens = strCon.length();
			}
			int shuliang = 1;
			if (showphone != null) {
				// Recipients are the comma-separated pieces of the phone, so "a,b" counts 2.
				String[] phones = showphone.split(",");
				if (phones != null && phones.length > -1) {
					shuliang = phones.length;
				}
			}
			if (shuliang < 1)
				shuliang = 1;

			if (lens <= 60) {
				if ("1".equals(strQianmState) && strQianm != null
						&& !"".equals(strQianm)) {
					tvtextlens.setText("含签名" + lens + "字");
					tvtextlens1.setText(shuliang + "条短信");
				} else {
					tvtextlens.setText(lens + "字");
					tvtextlens1.setText(shuliang + "条短信");
				}
			} else {
				if ("1".equals(strQianmState) && strQianm != null
						&& !"".equals(strQianm)) {
					tvtextlens.setText("含签名" + lens + "字");
				} else {
					tvtextlens.setText(lens + "字");
				}
				// Example: 50 characters plus a 15-character signature gives 65; 65 % 60 is 5, so
				// (1 + 1) * 2 recipients = 4 messages, while exactly 120 gives 2 per recipient.
				if (lens % 60 == 0) {
					tvtextlens1.setText((lens / 60) * shuliang + "条短信");
				} else {
					tvtextlens1.setText(((lens / 60) + 1) * shuliang + "条短信");
				}
			}
		} else {
			// Empty input shows zero even when a signature is set.
			tvtextlens.setText("0字");
			tvtextlens1.setText("0条短信");
		}
	}

	/**
	 * 显示消息框
	 * 
	 * @param content
	 *            显示值
	 */
	private void showMsgs(String content) {
		// The callback reads Data.Msg when the button is pressed, not the shown content; only
		// eventModel 1 acts, opening the charge screen when the text contains the balance word.
		Tool.showDialogOKButton(Newsmstext.this, content, null,
				new FastCallBack() {

					@Override
					public void callback(int eventModel, Object ob) {
						if (eventModel == 1) {
							if (Data.Msg != null && Data.Msg.indexOf("余额") > -1) {// 余额不足
								Tool.forwardTargetValue(Newsmstext.this, DesktopUI.CHARGE);
							}
						}
					}
				});
	}

	/**
	 * 长按消息时候弹出的历史消息
	 * 
	 * @param strid
	 */
	public void showDialogMsg(final String strid, final int listid,
			final String str, String type) {
		String[] showName = new String[2];
		showName[0] = "复制";
		showName[1] = "取消";
		Tool.showDialogList(Newsmstext.this, null, showName, new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				// Only the first entry copies the text to the clipboard; the second has no case.
				switch (eventModel) {
				case 0:
					android.text.ClipboardManager clipBoard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipBoard.setText(str);
					break;
				}

			}
		}, true);
	}

	public void showDialogResendMsg(final String strid, final int listid,
			final String str) {
		String[] showName = new String[2];
		showName[0] = "重发";
		showName[1] = "复制";

		Tool.showDialogList(Newsmstext.this, null, showName, new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {

				switch (eventModel) {
				case 0:// 重发消息
					// Resending appends a new row with the failed row's id and date instead of
					// replacing it, so the backward search in the reply handler updates the new
					// copy while the failed row stays in the list.
					if (arrayListSms != null) {
						ChatingDetail d3 = arrayListSms.get(listid);
						if (d3 != null) {
							String msg = d3.getText();
							String strutf8 = "";

							try {
								strutf8 = java.net.URLEncoder.encode(msg,
										"UTF-8");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// 本地模拟发送
							ChatingDetail d1 = new ChatingDetail("3",
									d3.getDate(), msg, R.layout.sms_out_css,
									d3.getMsgID(), showphone, "1");
							if (arrayListSms == null)
								arrayListSms = new ArrayList<ChatingDetail>();
							arrayListSms.add(d1);

							if (mapSms == null)
								mapSms = new HashMap<String, Object>();
							mapSms.put(Newsmsmain.formSms[0], showname);
							mapSms.put(Newsmsmain.formSms[1], showphone);
							mapSms.put(Newsmsmain.formSms[2], d1.getText());
							mapSms.put(Newsmsmain.formSms[3], "");
							mapSms.put(Newsmsmain.formSms[4], "0");
							mapSms.put(Newsmsmain.formSms[5], "1");
							mapSms.put(Newsmsmain.formSms[6], d1.getDate());
							mapSms
									.put(Newsmsmain.formSms[7],
											currentTimeStr());
							mapSms.put(Newsmsmain.formSms[8], d1.getMsgID());
							mapSms.put(Newsmsmain.formSms[9], "3");

							try {
								smsAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Same request paths as addNewSmsFromCreate; the id is queued first so
							// the code 2 reply can find it.
							data.isCASMS = false;
							sendingIds.add(d1.getMsgID());
							if (showphone != null
									&& showphone.indexOf(",") > -1) {
								data.postString = "username="
										+ Data.username
										+ "&pwd="
										+ Data.MD5("PWD_SALT_PLACEHOLDER"
												+ Data.username + Data.password)
										+ "&receive=" + showphone + "&msg="
										+ strutf8;
								data.startPost(Newsmstext.this, myHandler,
										"/newinface/sendmsg.asp",
										2, data.postString);
							} else {
								data
										.startHttp(
												Newsmstext.this,
												myHandler,
												"/newinface/sendmsg.asp?username="
														+ Data.username
														+ "&pwd="
														+ Data.MD5("PWD_SALT_PLACEHOLDER"
																+ Data.username
																+ Data.password)
														+ "&receive="
														+ showphone + "&msg="
														+ strutf8, 2);
							}
						}
					}
					break;
				case 1:// 复制内容
					android.text.ClipboardManager clipBoard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipBoard.setText(str);
					break;
				}

			}
		}, true);

	}

	/**
	 * 显示提示框
	 */
	public void showDialogOKButton(String showContent, String showTitle) {
		final Dialog dialog;
		// The dialog ignores outside touches and is closed by its OK button; a null title leaves
		// the layout's own title text.
		dialog = new Dialog(Newsmstext.this, R.style.dialogshow);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		View view = null;
		LayoutInflater factory = LayoutInflater.from(Newsmstext.this);
		view = factory.inflate(R.layout.showdialog_ok, null, false);

		Button centerButton = (Button) view.findViewById(R.id.button_ok);
		TextView showTextView = (TextView) view.findViewById(R.id.center_text);
		TextView titleTextView = (TextView) view.findViewById(R.id.texttitle);
		if (showTitle != null) {
			titleTextView.setText(showTitle);
		}
		showTextView.setText(showContent);
		centerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back first closes the signature panel if it is showing; only then does a press finish
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (relayout2 != null && relayout1 != null
					&& relayout2.isShown()) {
				relayout1.setVisibility(View.VISIBLE);
				relayout2.setVisibility(View.GONE);
			} else {
				finish();
				result = true;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * ListView显示方式
	 * 
	 */
	private class ChatingAdapter extends BaseAdapter {
		/**
		 * Adapter over the list handed in at construction; each row is built from the
		 * ChatingDetail's layout id.
		 */
		private Context ctx;
		private ArrayList<ChatingDetail> arrayList;

		public ChatingAdapter(Context context,
				ArrayList<ChatingDetail> arrayList) {
			this.ctx = context;
			this.arrayList = arrayList;
		}

		/**
		 * Rows are disabled, so taps do nothing; interaction goes through the long-click on the
		 * message text.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int arg0) {
			return false;
		}

		public int getCount() {
			return arrayList.size();
		}

		public Object getItem(int position) {
			return arrayList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			final ChatingDetail entity = arrayList.get(position);
			LinearLayout layout = new LinearLayout(ctx);
			LayoutInflater vi = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(entity.getLayoutID(), layout, true);
			final TextView tvstates = (TextView) layout
					.findViewById(R.id.msg_state);
			final String statessend = entity.getState();
			String msgStr = entity.getText();
			TextView tvDate = (TextView) layout.findViewById(R.id.msg_date);
			String strDate = entity.getDate();
			// A space is inserted after each 日 in the date before display.
			String strate = strDate.replaceAll("日", "日 ");
			tvDate.setText(strate);
			TextView tv = (TextView) layout.findViewById(R.id.msg_text);
			if (statessend != null && "2".equals(statessend)) {// 消息状态、1：成功发送
																// 0:失败发送
																// 2:收到消息
				tv.setBackgroundResource(R.drawable.sms_in_css);
			} else if (statessend != null) {
				// State "3" shows the sending label and "0" shows the error icon.
				if (statessend.equals("3")) {// 设置状态
					tv.setBackgroundResource(R.drawable.sms_outfalse_css);
					tvstates.setText("发送中...");
				} else if (statessend.equals("0")) {
					tv.setBackgroundResource(R.drawable.sms_outfalse_css);
					tvstates.setText("");
					tvstates.setBackgroundResource(R.drawable.message_error);
				} else if (statessend.equals("2")) {
					tv.setBackgroundResource(R.drawable.sms_out_css);
					tvstates.setText("");
				}
			}
			tv.setText(msgStr);
			TextView tvsmgID = (TextView) layout.findViewById(R.id.msg_id);
			tvsmgID.setText(entity.getMsgID());
			TextView tvsmgFrom = (TextView) layout.findViewById(R.id.msg_from);
			tvsmgFrom.setText(entity.getMsgFrom());
			tvstates.setFocusable(false);
			tvDate.setFocusable(false);
			tv.setFocusable(false);
			tvsmgID.setFocusable(false);
			tvsmgFrom.setFocusable(false);
			try {
				// Texts shorter than 14 characters are centred both ways; longer ones are only
				// centred vertically.
				int len = tv.getText().toString().length();
				if (len < 14) {
					tv.setGravity(Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL);
				} else {
					tv.setGravity(Gravity.CENTER_VERTICAL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			tv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					// Failed rows offer resend and copy; others offer copy, with type "0" for
					// incoming layout rows and "1" otherwise.
					if (statessend != null && "0".equals(statessend)) {
						showDialogResendMsg(entity.getMsgID(), position, entity
								.getText());
					} else {
						String type = "";
						if (entity.getLayoutID() == R.layout.sms_in_css) {
							type = "0";
						} else {
							type = "1";
						}
						showDialogMsg(entity.getMsgID(), position, entity
								.getText(), type);
					}
					return true;
				}
			});
			return layout;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads saved credentials when either is missing, since sends build requests from
		// Data.username and Data.password.
		if (Data.username == null || Data.username.equals("")
				|| Data.password == null || Data.password.equals(""))
			Data.getSaveData(this);
		setFocusEditAndBtn();
	}

	private class OnFocusChangesTwo implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				tvtextlens.setVisibility(View.VISIBLE);
				tvtextlens1.setVisibility(View.VISIBLE);
				// With focus the counters appear and the input grows to twice the signature
				// button's height plus 4 pixels; without focus it shrinks back to that height.
				editSmsContect.setMinHeight(smsqianm.getHeight() * 2 + 4);
				editSmsContect.requestFocus();
			} else {
				tvtextlens.setVisibility(View.GONE);
				tvtextlens1.setVisibility(View.GONE);
				editSmsContect.setMinHeight(smsqianm.getHeight());
			}
		}
	}

	public void pickJingdian(View v) {// 经典短信按钮(布局onClick), 选中的内容由onActivityResult填入
		startActivityForResult(new Intent(this, Newsmsjingdian.class), Newsmsjingdian.SMS_SELECT_RESULT);
	}

	/**
	 * 返回短信内容处理
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 is Activity.RESULT_CANCELED; it returns before the superclass call and
		// leaves the input unchanged.
		if (resultCode == 0) {
			return;
		} else if (requestCode == Newsmsjingdian.SMS_SELECT_RESULT) {
			if (data != null) {
				// The chosen text replaces the input, which fires the watcher and updates the
				// counters.
				String sendTextStr = data.getStringExtra("sms_content");
				if (editSmsContect != null) {
					editSmsContect.setText(sendTextStr);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
