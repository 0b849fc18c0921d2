/*
 * Screen that syncs the phone's address book with a remote account in both directions. Backup
 * turns the shared list Contect.m_arrayListContact into a URL-encoded XML body and posts it.
 * Download fetches the account's contacts and writes the rows not already present into the device
 * contacts provider. Requests go through one Data instance, which replies to mHandler by code: 0
 * is the backup reply, 1 the downloaded list, 2 the remote count and 3 the local list read from
 * the database. A worker thread does the insertion, merges the results into the shared list and
 * DbApiUser, saves counts to preferences and posts 4; a timer later resets the static
 * strDownAndSave.
 */
package com.dorlatix.newAndroidzb;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts.People;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlatix.newAndroidzb.view.LoadingActivity;
import com.dorlatix.newAndroidzb.view.MoreActivity;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ContactTongbu extends BaseActivity {
	/**
	 * 获取网路通讯录
	 */
	private Data data = null;
	private TextView userNameView, localContactView, netContacView;
	private LinearLayout contactBeiFeng, contactLook, contactDownLoad,
			contactNetLayout;
	private TextView backTextView;
	private Dialog dialogshow;
	private DbApiUser dbUser;
	/**
	 * True while downAndSaveContact is running; the download button ignores clicks while it is
	 * set, and message 4 or a failed database insert clears it.
	 */
	public boolean isSaveing;
	/**
	 * Rows inserted during the current download; addContact2 appends to it and the worker then
	 * merges it into the shared list and the database. addContact1 does not append, so on the
	 * older path it stays empty and the worker goes straight to message 4.
	 */
	private ArrayList<HashMap<String, Object>> arrayAdd;
	/**
	 * Set true when the insertion loop starts; cleared by message 4 or by a failed database
	 * insert.
	 */
	public static boolean isDownNet;
	/**
	 * In this class it goes back to "0" only in the timer task scheduled by downAndSaveContact,
	 * not when the download message arrives.
	 */
	public static String strDownAndSave;// 1为正在下载存储、0为下载存储结束。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_tongbu);
		ApplicationBase.getThisApp().addActivity(ContactTongbu.this);
		// Besides wiring the views, this sends the remote-count request at once.
		initConView();
	}

	// 初始化控件
	private void initConView() {
		contactBeiFeng = (LinearLayout) findViewById(R.id.contact_beifeng);
		contactLook = (LinearLayout) findViewById(R.id.contact_look);
		contactDownLoad = (LinearLayout) findViewById(R.id.contact_download);
		userNameView = (TextView) findViewById(R.id.user_name);
		localContactView = (TextView) findViewById(R.id.local_contact);
		netContacView = (TextView) findViewById(R.id.net_contact);
		contactNetLayout = (LinearLayout) findViewById(R.id.laytou_net);
		// 用户帐号
		userNameView.setText(Data.username);
		// 统计本地通讯录个数
		if (Contect.m_arrayListContact != null)
			localContactView.setText(Contect.m_arrayListContact.size() + "");// 显示通讯录个数
		else
			localContactView.setText("0");
		backTextView = (TextView) findViewById(R.id.back);
		backTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		contactBeiFeng.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With an empty in-memory list, contacts are first read from the database on a
				// background thread; DbApiUser replies with message 3, which stores the list and
				// then calls startSave without showing the confirmation dialog.
				if (null != Contect.m_arrayListContact
						&& Contect.m_arrayListContact.size() != 0) {
					showDialogTongbu(0, "是否将手机上的联系人备份到中华通服务器,永久保存?");
				} else {// 本地列表为空时先从数据库读取联系人
					new Thread() {
						public void run() {
							// Created once and kept, so the download worker reuses the same
							// instance.
							if (dbUser == null) {
								dbUser = new DbApiUser();
								dbUser.initSQL(ContactTongbu.this);
							}
							dbUser.setHandler(mHandler, 3);
							dbUser.getAllUsersArraryList();
						}
					}.start();
				}
			}
		});
		// 查看网络通讯录
		contactLook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!Data.isConnect(ContactTongbu.this)) {
					Tool.showSetNet(ContactTongbu.this);// 无网路则提示无网路
					return;
				}
				Tool.forwardTarget1(ContactTongbu.this,
						ContactTongbuNetlook.class);// 查看网络通讯录

			}
		});
		// 下载网路通讯录
		contactDownLoad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Keeps a second download from starting while the first is still inserting.
				if (!isSaveing)
					showDialogTongbu(1, "将服务器上的联系人保存到本地通信录,是否继续?");
			}
		});
		// 统计网络通讯录个数
		getNetNuns();
	}

	/**
	 * 获取网络通讯录个数
	 */
	private void getNetNuns() {
		// Asks for page size 0, page 1, only to learn the total; the reply comes back as message
		// 2. Without a connection or a username nothing is sent and the count layout stays as the
		// layout defines it.
		if (!Data.isConnect(this))
			return;
		try {
			if (Data.username == null || "".equals(Data.username))
				return;
			if (data == null)
				data = new Data();
			data.isCASMS = true;
			// The pwd value is an MD5 of a fixed prefix plus username and password;
			// getNewNetContact uses the same prefix, and startSave uses a different one.
			data.startHttp(
					this,
					mHandler,
					"/newinface/displaycontact.asp?username=" + Data.username
							+ "&pwd="
							+ Data.MD5("#&$%#@$SDFG" + Data.username
									+ Data.password) + "&pagtotal=" + 0
							+ "&pags=" + 1, 2);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同步联系人弹出框
	 * 
	 * @param index
	 *            0、备份到服务器 其他、下载到本地
	 * @param msg
	 */
	public void showDialogTongbu(final int index, final String msg) {
		// A new dialog is built on every call; the old reference is only replaced.
		if (dialogshow != null)
			dialogshow = null;
		dialogshow = new Dialog(ContactTongbu.this, R.style.dialogshow);
		dialogshow.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogshow.setCanceledOnTouchOutside(false);
		View viewShuxing = LayoutInflater.from(this).inflate(
				R.layout.showdoilogexit, null, false);
		exitleft = (Button) viewShuxing.findViewById(R.id.exitleft);
		exitright = (Button) viewShuxing.findViewById(R.id.exitright);
		TextView text = (TextView) viewShuxing.findViewById(R.id.textcon);
		text.setText(msg);
		text.setGravity(Gravity.CENTER);
		TextView text1 = (TextView) viewShuxing.findViewById(R.id.textcon1);
		text1.setVisibility(View.GONE);
		// The confirm button closes the dialog and checks the connection again; index 0 then
		// starts the backup, and any other value starts the download.
		exitleft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogshow.cancel();
				if (!Data.isConnect(ContactTongbu.this)) {
					Tool.showSetNet(ContactTongbu.this);
					return;
				}
				if (index == 0) {
					startSave();
				} else {
					getNewNetContact();
				}
			}
		});
		exitright.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogshow.cancel();
			}
		});
		dialogshow.setContentView(viewShuxing);
		dialogshow.show();
	}

	/**
	 * 把本地通讯录备份到中华通服务器
	 */
	private void startSave() {
		// Nothing is posted for an empty list. Each contact becomes a contact element holding a
		// URL-encoded name and its phone elements.
		if (Contect.m_arrayListContact == null
				|| Contect.m_arrayListContact.size() == 0) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		// The spaces in the declaration are already written as %20; the rest of the XML is
		// appended as raw text.
		sb.append("<?xml%20version=\"1.0\"%20encoding=\"utf-8\"?>");
		sb.append("<result>");
		if (data == null)// 为空则创建Data对象
			data = new Data();
		data.postString = "";
		String passmD5 = "", strmxl = "";
		int size = Contect.m_arrayListContact.size();
		for (int i = 0; i < size; i++) {
			sb.append("<contact><contactname>");
			try {
				// Only the name is URL-encoded in UTF-8; if encoding fails the name element is
				// left empty.
				sb.append(URLEncoder.encode(Contect.m_arrayListContact
								.get(i).get(Contect.CONTACTITEM[0]).toString(),
						"UTF-8")); 
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			sb.append("</contactname>");
			try {
				// A phone value may be "mobile | landline", the format the download writes. For
				// "123 | 456" the split at the pipe gives mobile "123" and phone "456" after
				// trimming, and an empty half gets no element. Without a pipe the value, spaces
				// removed, becomes the mobile and an empty contactphone is written. Any exception
				// here drops that contact's phones, but the contact is still closed.
				String phones = Contect.m_arrayListContact.get(i)
						.get(Contect.CONTACTITEM[1]).toString().trim();
				if (phones.indexOf("|") > -1) {
					int fuhao = phones.indexOf("|");
					String mobile = "";
					try {
						mobile = phones.substring(0, fuhao).toString().trim();
					} catch (Exception e) {
						mobile = "";
					}
					String phone = "";
					try {
						phone = phones.substring(fuhao + 1, phones.length())
								.toString().trim();
					} catch (Exception e) {
						phone = "";
					}
					if (!"".equals(mobile)) {
						sb.append("<contactmoblie>");
						sb.append(mobile); // 联系人移动电话
						sb.append("</contactmoblie>");
					}
					if (!"".equals(phone)) {
						sb.append("<contactphone>");
						sb.append(phone); // 联系人固定电话
						sb.append("</contactphone>");
					}
				} else {
					sb.append("<contactmoblie>");
					sb.append(Data.replaceStr(phones, " ", "")); // 联系人移动电话
					sb.append("</contactmoblie>");
					sb.append("<contactphone>");
					sb.append("</contactphone>");
				}
			} catch (Exception e) {

			}
			sb.append("</contact>");
		}
		sb.append("</result>");
		// The progress dialog stays up until message 0 closes it.
		Tool.showDialogProgress(ContactTongbu.this, "正在备份到网络通讯录...", true);
		passmD5 = Data.MD5("#$%@#&^%^&" + Data.username + Data.password);
		strmxl = sb.toString();
		// Body holds the username, the hashed password and the XML as strmxl; the reply arrives as
		// message 0.
		data.postString = "username=" + Data.username + "&pwd=" + passmD5
				+ "&strmxl=" + strmxl;
		data.isCASMS = false;
		data.startPost(ContactTongbu.this, mHandler, "/newinface/batchcontact.asp", 0,
				data.postString);
	}

	/**
	 * Index of the remote row being inserted. The worker loop writes it and addContact2 reads it
	 * to build its list entry, so both must refer to the same row.
	 */
	private int num = 0;

	/**
	 * 返回消息执行步骤
	 */
	public Handler mHandler = new Handler() {
		// A no-argument Handler made while the activity is built is tied to that thread's looper,
		// so these cases may touch views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 备份返回
				try {
					Tool.closeDialogProgress();
				} catch (Exception e) {
					Data.SaveToSD(" new contact"+"  msg="+e.getMessage());
				}
				// The outcome of a backup is read from Data.Value and Data.Msg: "3" sets indexBack
				// to 1 and opens MoreActivity.showRenzhen, "0" shows a toast, and any other value
				// shows an OK dialog.
				if ("3".equals(Data.Value)) {
					PhoneAttestUI.indexBack = 1;
					MoreActivity.showRenzhen(ContactTongbu.this, Data.Msg);
				} else if ("0".equals(Data.Value)) {
					Toast.makeText(ContactTongbu.this, Data.Msg, Toast.LENGTH_LONG)
							.show();
				} else {
					Tool.showDialogOKButton(ContactTongbu.this, Data.Msg, null);
				}
				break;
			case 1:
				try {
					Tool.closeDialogProgress();
				} catch (Exception e) {
					Data.SaveToSD(" new contact"+"  msg="+e.getMessage());
				}
				try {
					// If decoding fails it is logged and the download still runs on whatever
					// Contect.contactsNetNames holds.
					if (data != null)
						data.decodeContactsNet(Data.Msg, "result");
				} catch (Exception e) {
					e.printStackTrace();
					Data.SaveToSD(" decodeContactsNet"+" contact"+"  msg="+e.getMessage());
				}
				downAndSaveContact();// 下载网络通讯录
				break;
			case 2:// 网络通讯录个数
				// For "<count>57</count>", index1 points at the opening tag, +7 skips its seven
				// characters and the substring is "57". If the closing tag is missing or comes too
				// early, strNum stays empty and an empty count is shown.
				String backString = msg.obj.toString();// 个数在count标签中
				if (backString != null) {
					int index1 = backString.indexOf("<count>");
					if (index1 > -1) {
						int index2 = backString.indexOf("</count>");
						String strNum = "";
						if (index2 >= index1 + 7) {
							strNum = backString.substring(index1 + 7, index2);
						}
						if (strNum != null) {
							try {
								if (ContactTongbu.this.netContacView != null) {
									ContactTongbu.this.netContacView
											.setText(strNum);
								}
								if (ContactTongbu.this.contactNetLayout != null)
									ContactTongbu.this.contactNetLayout
											.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			case 3:
				// A null list means the database read failed. The worker's sendEmptyMessage(3)
				// after a failed insert also arrives here with null, so it shows the same failure
				// dialog.
				ArrayList<HashMap<String, Object>> arrayHashMap = (ArrayList<HashMap<String, Object>>) msg.obj;
				if (arrayHashMap == null) {
					Tool.closeDialogProgress();
					Tool.showDialogOKButton(ContactTongbu.this, "同步联系人失败",
							null);
				} else {
					Contect.m_arrayListContact = arrayHashMap;
					Tool.closeDialogProgress();
					startSave();
				}
				break;
			case 4:
				// Ends a download, including the early case where nothing new was added: it clears
				// both flags, refreshes the local count from the merged list and reports success.
				ContactTongbu.this.isSaveing = false;
				isDownNet = false;
				try {
					if (ContactTongbu.this.localContactView != null)
						if (Contect.m_arrayListContact != null) {
							ContactTongbu.this.localContactView
									.setText(Contect.m_arrayListContact.size()
											+ "");// 显示通讯录个数
						} else {
							ContactTongbu.this.localContactView.setText("0");
						}
				} catch (Exception e) {
					e.printStackTrace();
					Tool.logOut("==========//下载后联系人个数的刷新========e=="
							+ e.getMessage());
				}
				
				Tool.closeDialogProgress();
				Tool.showDialogOKButton(ContactTongbu.this, "联系人保存成功.", null);
				break;
			}
		};
	};
	private Button exitleft, exitright;

	/**
	 * 读取网络通讯录
	 */
	private void getNewNetContact() {
		try {
			// Asks for page 1 with a page size of 500; the reply arrives as message 1 and starts
			// the download.
			Tool.showDialogProgress(ContactTongbu.this, "正在读取通讯录...", true);
			if (data == null)
				data = new Data();
			data.isCASMS = true;
			// 通讯录
			data.startHttp(
					ContactTongbu.this,
					mHandler,
					"/newinface/displaycontact.asp?username=" + Data.username
							+ "&pwd="
							+ Data.MD5("#&$%#@$SDFG" + Data.username
									+ Data.password) + "&pagtotal="
							+ 500 + "&pags=" + 1, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载存储联系人到本地通信录
	 */
	public void downAndSaveContact() {
		// Runs on the handler's thread from message 1; the heavy work moves to the thread below.
		isSaveing = true;
		strDownAndSave = "1";
		Tool.showDialogProgress(ContactTongbu.this, "正在下载联系人到本地通讯录...", true);
		// With no remote rows it reports that and clears isSaveing, yet the timer at the end of
		// the method is still scheduled.
		if (Contect.contactsNetNames == null
				|| Contect.contactsNetNames.length <= 0) {
			Tool.closeDialogProgress();
			Tool.showDialogOKButton(ContactTongbu.this, "网络通讯录上没有联系人.", null);
			ContactTongbu.this.isSaveing = false;

		} else {
			arrayAdd = new ArrayList<HashMap<String, Object>>();
			arrayAdd.clear();
			Thread t = new Thread() {// 联系人太多防止死掉
				@Override
				public void run() {
					// With no local contacts, every remote row is inserted without comparing.
					if (Contect.m_arrayListContact == null || Contect.m_arrayListContact.size()<=0) {
						int lenNet = Contect.contactsNetNames.length;
						isDownNet = true;
						for (int i = 0; i < lenNet; i++) {
							num = i;
							// Version 6 and up use the ContactsContract batch path, older versions
							// the People API. Each row is read as name at [1], mobile at [2] and
							// landline at [3].
							if (LoadingActivity.sdk_Version >= 6) {
								addContact2(
										Contect.contactsNetNames[num][1] == null ? ""
												: Contect.contactsNetNames[num][1],
										Contect.contactsNetNames[num][2],
										Contect.contactsNetNames[num][3]);
							} else
								addContact1(Contect.contactsNetNames[num][1],
										Contect.contactsNetNames[num][2],
										Contect.contactsNetNames[num][3]);
						}
					}else{
					// Each remote row is compared with every local entry before it is inserted.
					int lenNet = Contect.contactsNetNames.length;
					int lens = Contect.m_arrayListContact.size();
					isDownNet = true;
					for (int i = 0; i < lenNet; i++) {
						num = i;
						boolean isexist = false;
						for (int j = 0; j < lens; j++) {
							String name = Contect.m_arrayListContact.get(j)
									.get(Contect.CONTACTITEM[0]).toString();
							String phone = Contect.m_arrayListContact.get(j)
									.get(Contect.CONTACTITEM[1]).toString();
							// 固定电话为空时只匹配姓名和移动电话
							if (Contect.contactsNetNames[i][3] == null || Contect.contactsNetNames[i][3].equals("")) {
								if (name.equals(Contect.contactsNetNames[i][1])
										&& phone.equals(Contect.contactsNetNames[i][2])) {
									isexist = true;
									break;
								}
								continue;
							}
							if ((name.equals(Contect.contactsNetNames[i][1]))
									&& (phone.equals(Contect.contactsNetNames[i][2] + " | "
											+ Contect.contactsNetNames[i][3]))) {
								isexist = true;
								break;
							}
						}
						if (!isexist) {
							if (LoadingActivity.sdk_Version >= 6) {
								addContact2(
										Contect.contactsNetNames[num][1] == null ? ""
												: Contect.contactsNetNames[num][1],
										Contect.contactsNetNames[num][2],
										Contect.contactsNetNames[num][3]);
							} else
								addContact1(Contect.contactsNetNames[num][1],
										Contect.contactsNetNames[num][2],
										Contect.contactsNetNames[num][3]);
						}
					}

					}
					// If nothing was added, merging, the broadcast, the database write and the
					// preference update are all skipped.
					if (arrayAdd != null && arrayAdd.size() == 0) {
						mHandler.sendEmptyMessage(4);
						return;
					}
					// Merging into the shared list lets message 4 show the new total.
					if (Contect.m_arrayListContact != null && arrayAdd != null)
						Contect.m_arrayListContact.addAll(arrayAdd);

					Intent intent = new Intent(
							"com.valnerio.Contect");
					intent.putExtra("index",
							13);
					ApplicationBase.ThisApp.sendBroadcast(intent);

					if (dbUser == null) {
						dbUser = new DbApiUser();
						dbUser.initSQL(ContactTongbu.this);
					}
					try {
						// On failure the flags are reset and message 3 is posted with no object,
						// so a failure dialog appears; the new rows remain in the shared list.
						dbUser
								.insertUserNews(arrayAdd);
					} catch (Exception e) {
						e.printStackTrace();
						ContactTongbu.this.isSaveing = false;
						isDownNet = false;
						mHandler.sendEmptyMessage(3);
						return;
					}

					// 重置
					int iNewlens = Contect.m_arrayListContact != null ? Contect.m_arrayListContact
							.size() : arrayAdd.size();
					SharedPreferences user = getSharedPreferences("zb_info", 0);
					SharedPreferences.Editor editor = user.edit();
					editor.putString("isedit", "0");
					editor.putInt("saveNum", iNewlens);// 保存时的联系人条数
					editor.putInt("conlastNum", iNewlens);
					editor.commit();

					mHandler.sendEmptyMessage(4);
				}

			};
			// 10 is Thread.MAX_PRIORITY.
			t.setPriority(10);
			t.start();
		}
		// The delay is m minutes: 2 for up to 299 contacts (201/100 is still 2), otherwise
		// size/100, so 750 contacts give 7. The size is read when the timer is scheduled, while
		// the worker may still be adding rows.
		int m = 2;
		int contactSize=-1;
		if(Contect.m_arrayListContact!=null)
			contactSize=Contect.m_arrayListContact.size();
		if(contactSize>200)
			m=contactSize/100;
		reset = new Timer();//防止下载超期锁定
		task1 = new TimerTask() {
			@Override
			public void run() {
				// The task cancels its own timer after this single run.
				strDownAndSave = "0";
				try {
					reset.cancel();
					task1 = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		reset.schedule(task1, 1000 * 60 * m);
	}
	private Timer reset ;
	private TimerTask task1 ;
	/**
	 * 将信息保存到手机上，SDK 6 之前版本
	 * 
	 * @param name
	 * @param phone
	 */
	public void addContact1(final String name, final String phone,
			final String tel) {
		// Each call starts its own thread and returns before the insert finishes. The tel argument
		// is ignored, phone is stored as a mobile number, and nothing is added to arrayAdd.
		new Thread() {
			public void run() {
				ContentValues values = new ContentValues();
				values.put(People.NAME, name);
				values.put(People.STARRED, 0);
				Uri newPerson = People.createPersonInMyContactsGroup(
						getContentResolver(), values);
				values.clear();

				Uri numberUri = Uri.withAppendedPath(newPerson,
						People.Phones.CONTENT_DIRECTORY);
				values.put(People.Phones.TYPE, People.Phones.TYPE_MOBILE);
				values.put(People.Phones.NUMBER, phone);
				// insert到Contacts.Phones表里
				getContentResolver().insert(numberUri, values);
			}

		}.start();

	}

	/**
	 * 将信息保存到手机上，SDK 6 及之后版本
	 * 
	 * @param name
	 * @param phone
	 * 
	 */
	@SuppressLint({"NewApi", "NewApi"})
	public void addContact2(final String name, final String phone,
			final String tel) {
		// Runs on the caller's thread as one batch. Operation 0 creates a raw contact with no
		// account and aggregation disabled, and every later operation points back to it through
		// back-reference index 0.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// 创建一条空记录并获取它的id
		long rawContactId = -1;
		String rawVersion = "";
		ops.add(ContentProviderOperation
				.newInsert(
						android.provider.ContactsContract.RawContacts.CONTENT_URI)
				.withValue(
						android.provider.ContactsContract.RawContacts.ACCOUNT_TYPE,
						null)
				.withValue(
						android.provider.ContactsContract.RawContacts.ACCOUNT_NAME,
						null)
				.withValue(
						android.provider.ContactsContract.RawContacts.AGGREGATION_MODE,
						android.provider.ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED)
				.build());
		// 插入联系人姓名
		if (name != null) {
			// The caller passes "" for a null name, so the name row is still added in that case.
			ops.add(ContentProviderOperation.newInsert(
					android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							android.provider.ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
							0)
					.withValue(
							android.provider.ContactsContract.Data.MIMETYPE,
							android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(
							android.provider.ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
							name).build());
		}
		// 插入联系人电话
		// android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_HOME固定电话
		// Phone.TYPE_MOBILE移动电话

		if (phone != null && !"".equals(phone)) {
			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(CommonDataKinds.Phone.RAW_CONTACT_ID,
							0)
					.withValue(
							android.provider.ContactsContract.Data.MIMETYPE,
							android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(
							android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
							phone)
					.withValue(
							android.provider.ContactsContract.CommonDataKinds.Phone.TYPE,
							android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
					.build());
		}

		if (tel != null && !"".equals(tel)) {
			// The landline field may hold several numbers; "2|3" becomes two home-type numbers,
			// "2" and "3", each trimmed.
			for (String t : tel.split("\\|"))
				ops.add(ContentProviderOperation
						.newInsert(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(CommonDataKinds.Phone.RAW_CONTACT_ID,
								0)
						.withValue(
								android.provider.ContactsContract.Data.MIMETYPE,
								android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(
								android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
								t.trim())
						.withValue(
								android.provider.ContactsContract.CommonDataKinds.Phone.TYPE,
								android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
						.build());
		}

		// 批量执行插入;注意withValueBackReference与前面的对应
		try {
			ContentProviderResult[] res = getContentResolver().applyBatch(
					"com.android.contacts", ops);
			if (res != null && res.length > 0) {
				// Result 0 belongs to the raw contact insert. Its id is parsed, then the raw
				// contact's phone rows are queried to read "version" from the first one; with no
				// phone rows rawVersion stays "".
				Uri rawContactUri = res[0].uri;
				rawContactId = ContentUris.parseId(rawContactUri);

				Cursor curs = getContentResolver().query(
								CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
										+ "=" + rawContactId, null, null);

				if (curs != null && curs.moveToNext()) {
					rawVersion = curs.getString(curs.getColumnIndex("version"));
				}
				try {
					curs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// If the batch fails, the entry below is still built, with id -1 and an empty version,
			// and appended.
			e.printStackTrace();
			System.out
					.println("Insert error ContentUrl id :++++++++++++++++++++");
		}

		// The entry copies the shared list's format (name, phone as "mobile | landline" or just
		// the mobile, raw id, version). It is taken from contactsNetNames[num], not from the
		// parameters.
		HashMap<String, Object> mapNetC = new HashMap<String, Object>();
		mapNetC.put(Contect.CONTACTITEM[0],
				Contect.contactsNetNames[num][1]);
		if (Contect.contactsNetNames[num][3] != null
				&& !"".equals(Contect.contactsNetNames[num][3])) {
			mapNetC.put(Contect.CONTACTITEM[1],
					Contect.contactsNetNames[num][2] + " | "
							+ Contect.contactsNetNames[num][3]);
		} else
			mapNetC.put(Contect.CONTACTITEM[1],
					Contect.contactsNetNames[num][2]);
		mapNetC.put(Contect.CONTACTITEM[2], rawContactId);
		mapNetC.put(Contect.CONTACTITEM[3], rawVersion);

		if(arrayAdd!=null)
			arrayAdd.add(mapNetC);
	}
}
