/*
 * Shows one contact's phone numbers and call history, and lets the user dial, send a text, edit
 * the contact or add it. onCreate reads the name, phones, ID and position from the launching
 * intent and splits the phones on '|'. It then opens Data and DbApiUser and binds the number list
 * to the PhoneList and Log_List views, each of which is given one of the two FastCallBack fields.
 * Results come back through mHandler: what 0 after a dial, and what 1 or 2 when
 * OperateDataReceiver gets a broadcast with action TAG reporting a new or changed contact. The
 * public statics lcontact, contactID and contactChangingID hold the state of the latest instance
 * for the whole app.
 */
package com.dorlatix.newAndroidzb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlatix.control.Log_List;
import com.dorlatix.control.PhoneList;
import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.phone.SystemPlatform;
import com.dorlatix.newAndroidzb.view.MoreActivity;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class Look_Contact extends BaseActivity {
	public Intent intent = null;// 用于接受其它程序传值过来的变量
	/**
	 * Points to the latest created instance and is assigned in onCreate.
	 */
	public static Look_Contact lcontact = null;
	public ListView call_LogListView = null;
	public OperateDataReceiver showReceiver = null;
	/**
	 * Action string used both to register OperateDataReceiver and to match incoming broadcasts; a
	 * sender must use it and set the int extra "tag" to 1 or 2.
	 */
	public static final String TAG = "com.valnerio.Look_Contact";// 广播标志

	ArrayList<HashMap<String, Object>> call_log_List = null;
	private TextView backTextView;

	private ImageButton editImageView;
	private ImageButton addImageView;
	/**
	 * Row index passed in under "position", or -1 when absent; it is only forwarded to
	 * Tool.showLogDialog.
	 */
	private int position = -1;

	private String contactPhones = "";

	// 联系人名称
	private String contactName = "";

	private ArrayList<String> phoneList;

	public static String contactID = "";//当前界面显示的联系人ID
	/**
	 * Starts equal to contactID in onCreate and is set again just before the edit intent is
	 * started.
	 */
	public static String contactChangingID = "";//当前正在被操作的联系人ID

	private TextView contactNameText;

	private PhoneList phoneListLayout;
	private Log_List logListLayout;

	private DbApiUser dbUser;
	public Look_Contact_callLogAdapter logAdapter;

	/**
	 * Five keys of a call-log row map, paired with the four view ids below; both arrays go to
	 * Tool.showLogDialog when a log row is tapped.
	 */
	String[] keys = new String[] { "ItemcallType", "ItemShowTime",
			"ItemStartTime", "ItemTime", "ItemIsFrom" };

	int[] ids = new int[] { R.id.call_type_img, R.id.call_type_text,
			R.id.old_call_time, R.id.called_time };

	/**
	 * Created and connected in onCreate; it supplies per-number call logs and records calls that
	 * were placed successfully.
	 */
	public Data data = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_contact);
		ApplicationBase.getThisApp().addActivity(this);

		// The receiver is unregistered in both finish and onDestroy; resetting it to null after
		// unregistering keeps the second of those calls from unregistering it twice.
		if (showReceiver == null) {
			showReceiver = new OperateDataReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(TAG);
			// From API 33 a receiver registered from a context must state its export flag;
			// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(showReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(showReceiver, intentFilter);
			}
		}

		lcontact = this;
		// 获取传值过来的变量
		intent = this.getIntent();
		contactName = intent.getStringExtra("contactName");
		contactPhones = intent.getStringExtra("contactPhone");
		contactID = intent.getStringExtra("contactID");
		contactChangingID = contactID;
		position = intent.getIntExtra("position", -1);

		phoneList = SplitNumber(contactPhones);

		if (data == null) {
			data = new Data();
			data.initSQL(this);
		}

		if (dbUser == null) {
			dbUser = new DbApiUser();
			dbUser.initSQL(this);
		}

		initConView();// 初始化界面内的控件
		initListener();// 初始化监听事件
	}

	/**
	 * Runs the framework teardown and then clears the static displayed ID; it is reached from
	 * onDestroy below after the receiver has been unregistered.
	 */
	public void onDestory() {
		super.onDestroy();
		contactID="";
	}

	@Override
	public void onDestroy() {
		if (showReceiver != null){
			this.unregisterReceiver(showReceiver);
			showReceiver = null;
		}
		onDestory();
	}

	@Override
	public void finish() {
		if (showReceiver != null){
			this.unregisterReceiver(showReceiver);
			showReceiver = null;
		}

		super.finish();
	}

	/**
	 * 拆分联系人传过来的电话号码
	 * @param numbers 联系人电话号码
	 * @return 拆分好的号码集合
	 */
	private ArrayList<String> SplitNumber(String numbers) {
		// Returns an empty list for null or empty input. A value containing '|' is split into
		// parts, so "123|456" gives ["123", "456"]; any other value becomes a single entry.
		ArrayList<String> phones = new ArrayList<String>();
		if (numbers != null && !"".equals(numbers)) {
			if (numbers.indexOf("|") > -1) {
				String[] phone = Data.split(numbers, "|");
				for (int i = 0; i < phone.length; i++) {
					phones.add(phone[i]);
				}
			} else {
				phones.add(numbers);
			}
		}

		return phones;
	}

	/*
	 * numberClickCallBack event=0:phone list拨打事件(校验号码),1:拨打事件,2:发短信事件
	 */
	FastCallBack numberClickCallBack = new FastCallBack() {
		@Override
		public void callback(int eventModel, Object ob) {
			String phoneNum = String.valueOf(ob);
			// The number is cleaned by Tool.cutePhone first, so the empty test below applies to
			// the cleaned value.
			phoneNum = Tool.cutePhone(phoneNum);
			if (phoneNum != null && !phoneNum.equals("")) {
				if (eventModel == 0) {
					// Kept so that a successful dial result in mHandler can record this number.
					callphone = phoneNum;

					if (callphone != null && !"".equals(callphone)) {
						if("800".equals(callphone)){
							Tool.showDial(Look_Contact.this, "中华通客服",phoneNum,
									mHandler,0);
						}else if(!callphone.startsWith("1") && !callphone.startsWith("00") || callphone.length() >= 11){
							if(callphone.startsWith("0")){
								//固定电话
								if(callphone.length() < 6){
									Toast.makeText(Look_Contact.this, "您要呼叫的号码有误",
											Toast.LENGTH_LONG).show();
								}else{
									Tool.showDial(Look_Contact.this,
											contactName, phoneNum,
											mHandler,0);
								}
							}else{
								//判断手机和固定电话
								if(Tool.checkIsMobile(callphone)){
									String quhao = Tool.getQuhao(Look_Contact.this);
									if(quhao == null || "".equals(quhao)){
										Tool.showSetQuhao(Look_Contact.this);
									}else{
										Tool.showDial(Look_Contact.this,
												contactName, phoneNum,
												mHandler,0);
									}

								}else if(Tool.isMobile(callphone)){
									//其它手机
									Tool.showDial(Look_Contact.this,
											contactName, phoneNum,
											mHandler,0);
								}else{//号码有误
									Tool.showDialogOKButton(
											Look_Contact.this,
											"您要呼叫的号码["+callphone+"]有误,固定电话前请加区号.", null);
								}
							}
						}else{
							Toast.makeText(Look_Contact.this, "您要呼叫的号码有误",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Look_Contact.this, "您要呼叫的号码有误",
								Toast.LENGTH_LONG).show();
					}
				} else if (eventModel == 1) {
					// Dials directly, without the checks done for event 0.
					callphone = phoneNum;
					Tool.showDial(Look_Contact.this, contactName, phoneNum,
							mHandler,0);
				} else if (eventModel == 2) {
					HashMap<String, String> intentData = new HashMap<String, String>();
					intentData.put("name", contactName);
					intentData.put("phone", phoneNum);
					// A text message needs at least 11 characters after cleaning; shorter numbers
					// only get a toast.
					if (phoneNum.length() < 11)
						Toast.makeText(Look_Contact.this, "短信接收的号码有误",
								Toast.LENGTH_LONG).show();
					else
						Tool.forwardTarget2(Look_Contact.this,
								Newsmstext.class, intentData, false);

				}
			} else {
				Toast.makeText(Look_Contact.this, "该联系人号码为空.",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	FastCallBack logClickCallBack = new FastCallBack() {
		/**
		 * event
		 * 0：通话记录拨打事件。
		 */
		@Override
		public void callback(int eventModel, Object ob) {
			String phoneNum = String.valueOf(ob);
			if (phoneNum != null && !phoneNum.equals("")) {
				// Loads the log of this one number and shows it with the keys and ids arrays,
				// keeping the number as callphone for the record step in mHandler.
				if (eventModel == 0) {
					if (data == null)
						data = new Data();
					// 具体该电话号码的通话记录值
					call_log_List = data.getOnePhoneLog(Look_Contact.this,
							phoneNum);

					// 在将要呼出的号码显示在上面
					callphone = phoneNum;

					// 显示通话记录信息
					Tool.showLogDialog(Look_Contact.this, keys, ids,
							call_log_List, position, phoneNum,
							contactName);
				}
			} else {
				Toast.makeText(Look_Contact.this, "该联系人号码为空.",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * callphone:呼叫的号码
	 */
	private String callphone;

	/**
	 * Handles three message kinds: 0 is the dial result, while 1 and 2 come from
	 * OperateDataReceiver carrying String arrays. The Handler is created with the instance on the
	 * main thread, so its messages run there and may touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String[] newCon = null;
			String[] changcon = null;
			switch (msg.what) {
			// 拨号结果返回
			case 0:
				Tool.closeDialogProgress();
				// The outcome comes from the static Data.Value and Data.Msg, not from msg: 3 opens
				// verification, 0 is success, and any other value shows Data.Msg in a dialog.
				if("3".equals(Data.Value)){
					//需要认证
					PhoneAttestUI.indexBack = 0;
					MoreActivity.showRenzhen(Look_Contact.this, Data.Msg);
				}else if ("0".equals(Data.Value)){
					// A success message that mentions 余额 (balance) goes to a dialog that can lead
					// to recharge. Any other success message is toasted, and the cleaned number is
					// added to the call records when the database is open.
					if (Data.Msg != null && Data.Msg.indexOf("余额") > -1) {
						showMsgs(Data.Msg);
					} else {
						Toast.makeText(Look_Contact.this, Data.Msg,
								Toast.LENGTH_LONG).show();
						if (data.db != null && callphone != null
								&& !callphone.equals("")) {
							data.addCallNum(Look_Contact.this,Tool.cutePhone(callphone));
						}
					}
				}else{
					showMsgs(Data.Msg);
				}

				break;

			// 新增联系人
			case 1:
				// The cast expects msg.obj to be a String[] or null, as OperateDataReceiver sends.
				newCon = (String[]) msg.obj;
				if (newCon != null) {
					addContactShow(newCon);
				}

				break;

			// 名字改变
			case 2:
				changcon = (String[]) msg.obj;
				if (changcon != null) {
					changeShow(changcon);
				}

				break;
			default:
				break;
			}
		}
	};

	private void initConView() {
		// 返回按钮文本框
		backTextView = (TextView) findViewById(R.id.newsendback);

		// 编辑联系人按钮
		editImageView = (ImageButton) findViewById(R.id.edit_contact);

		// 新增联系人按钮
		addImageView = (ImageButton) findViewById(R.id.add_contact);

		// 控制新增联系人按钮与编辑按钮的显示与隐藏
		int iconid = -1;
		boolean isContact = false;
		
		// A numeric contactID that is 0 or more shows the edit button: "42" shows edit, while "-1"
		// shows add. A null or non-numeric ID throws here, and the choice then depends on whether
		// Data.isLocalContact finds the phones.
		try {
			iconid = Integer.parseInt(contactID);
		} catch (Exception e) {
			isContact = Data.isLocalContact(contactPhones);
		}

		if (iconid <= -1 && !isContact) {
			editImageView.setVisibility(View.GONE);
			addImageView.setVisibility(View.VISIBLE);
		} else {
			editImageView.setVisibility(View.VISIBLE);
			addImageView.setVisibility(View.GONE);
		}

		// 在标题上显示联系人姓名
		contactNameText = (TextView) this.findViewById(R.id.smstoptitle);
		contactNameText.setText(contactName);

		phoneListLayout = (PhoneList) this
				.findViewById(R.id.contact_phone_list);
		logListLayout = (Log_List) this.findViewById(R.id.contact_log_list);

		// Each view gets its callback and the same split number list.
		phoneListLayout.ViewCallBack = numberClickCallBack;
		logListLayout.ViewCallBack = logClickCallBack;

		phoneListLayout.bindLinearLayout(phoneList);
		logListLayout.bindLinearLayout(phoneList);
	}

	private void initListener() {
		// 点击返回
		backTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Look_Contact.this.finish();
			}
		});

		editImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a non-empty ID opens the system contacts editor; the AlicallService fields
				// are set before the editor is started for this ID.
				if (contactID != null && !"".equals(contactID)) {
					contactChangingID = contactID;
					//依据这个变量判断是操作的联系人界面
					AlicallService.isOperaetFromALC = "1";//标识是直拨中来的
					AlicallService.changeContactID =contactID;
					Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("content://com.android.contacts/contacts/" + contactID));
					Look_Contact.this.startActivity(intent);
				}
			}
		});
		
		addImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//依据这个变量判断是操作的联系人界面
				AlicallService.isOperaetFromALC = "1";//标识是直拨中来的
				// Opens the platform insert screen prefilled with the raw, unsplit phone string;
				// if building the URI or starting the activity fails, the error is only logged.
				Uri uri = null;
				try {
					uri = Uri.parse(SystemPlatform.GetEditPhoneContactContentUri());
					Intent intent = new Intent(Intent.ACTION_INSERT, uri);
					intent.putExtra("phone", contactPhones);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/*
	 * 添加联系人显示新联系人 strShuzu[0]:新联系人名字 strShuzu[1]:新联系人号码
	 * strShuzu[2]:新联系人ID
	 */
	private void addContactShow(String[] strShuzu) {
		// Index 0 is the name, 1 the phones joined by '|', and 2 the new ID. A shorter array
		// throws ArrayIndexOutOfBoundsException, which the catch logs, and any steps already done
		// stay applied.
		if (strShuzu != null) {

			try {
				// 联系人名字
				contactNameText.setText(strShuzu[0]);

				// 号码
				phoneList = SplitNumber(strShuzu[1]);

				// 新联系人ID
				contactID = strShuzu[2];

				// Rebinding refreshes both lists with the new numbers; edit then replaces add
				// because the contact now exists.
				phoneListLayout.bindLinearLayout(phoneList);
				logListLayout.bindLinearLayout(phoneList);

				editImageView.setVisibility(View.VISIBLE);// 编辑按钮显示
				addImageView.setVisibility(View.GONE);// 新增按钮不显示
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 修改联系人姓名显示新联系人 strShuzu[0]:联系人新姓名 strShuzu[1]:联系人新号码
	 */
	private void changeShow(String[] strShuzu) {
		// Works like addContactShow but leaves the ID and the buttons unchanged; a missing index 1
		// is caught and logged after the title has already changed.
		if (strShuzu != null) {
			try {
				// 替换联系人姓名
				contactNameText.setText(strShuzu[0]);

				// 号码
				phoneList = SplitNumber(strShuzu[1]);

				phoneListLayout.bindLinearLayout(phoneList);
				logListLayout.bindLinearLayout(phoneList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	class OperateDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(TAG)) {
				// The extra "tag" becomes msg.what and a missing tag (-1) is dropped. Any tag
				// other than 1 or 2 is sent without obj, so a tag of 0 would run the dial-result
				// case.
				int index = intent.getIntExtra("tag", -1);
				if (index != -1) {
					Message message = new Message();
					message.what = index;
					if (index == 1) {
						message.obj = intent.getStringArrayExtra("newCon");
					} else if (index == 2) {
						message.obj = intent
								.getStringArrayExtra("changeCon");
					}
					mHandler.sendMessage(message);
				}
			}
		}
	}

	/**
	 * Shows the content with an OK button; on callback event 1 it opens the recharge screen only
	 * if Data.Msg still mentions 余额.
	 */
	private void showMsgs(String content) {
		Tool.showDialogOKButton(Look_Contact.this, content,
				null, new FastCallBack() {
					@Override
					public void callback(int eventModel, Object ob) {
						if (eventModel == 1) {
							//充值		
							if (Data.Msg != null
									&& Data.Msg.indexOf("余额") > -1) {
								Tool
										.forwardTargetValue(Look_Contact.this, DesktopUI.CHARGE);
							}
						}
					}
				});
	}
}
