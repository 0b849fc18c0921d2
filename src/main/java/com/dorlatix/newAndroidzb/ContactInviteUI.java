/*
 * Shows the phone's mobile contacts as a searchable, letter-indexed list of rows that start
 * selected, and sends an invite SMS to the selected numbers. A background thread builds arrayList
 * from Contect.m_arrayListContact, keeping unique 11-digit numbers beginning 13, 14, 15 or 18,
 * sorted by initial letter. It then posts message 1 so myhHandler attaches HBContact_Phone_Adapter
 * on the UI thread. Row taps, select-all and the add dialog edit the CHECKED value inside shared
 * row maps, while searching swaps arrayList for the filtered list. Confirm reads the filter's full
 * snapshot when present, and a touch strip scrolls the list to a letter.
 */
package com.dorlatix.newAndroidzb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysabex.util.DataBaseForArea;
import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ContactInviteUI extends BaseActivity {

	/**
	 * Splitting a string that begins with a comma yields an empty first entry, so the array has 28
	 * entries: index 0 is "", 1 to 26 are A to Z and 27 is "#". The touch strip gives each entry
	 * one band, and band 0 matches rows whose LETTER is empty, such as numbers added by hand.
	 */
	static public String keywords[] = ("," + "A" + "," + "B" + "," + "C" + "," + "D" + "," + "E" + ","
			+ "F" + "," + "G" + "," + "H" + "," + "I" + "," + "J" + "," + "K" + "," + "L" + "," + "M" + ","
			+ "N" + "," + "O" + "," + "P" + "," + "Q" + "," + "R" + "," + "S" + "," + "T" + "," + "U" + "," +
			"V" + "," + "W" + "," + "X" + "," + "Y" + "," + "Z" + "," + "#").split(",");

	// 通讯录数组表头
	private final String formnet[] = {
			"NAME", // 0 姓名
			"PHONE", // 1 号码
			"PINGYING", // 2 拼音
			"IMG", // 3 头像
			"LETTER", // 4 字母检索
			"CHECKED", // 5是否选中 1 选中 0 未选中
			"ADDRESS"// 6地址
	};

	// 通讯录对应的数组数据
	private int tonet[] = {
			R.id.inviteShowname, // 0 姓名
			R.id.invitephone, // 1 号码
			R.id.invitepinyin, // 2拼音
			R.id.invitegou,// 3 勾选框
			R.id.inviteletter, // 4 字母检索
			R.id.inviteischecked,// 5选中
			R.id.address_select };// 6地址

	private TextView leftback;
	private ImageView addright;
	private Button ok;
	private Button imgallchoose;

	private WindowManager mWindowManager;
	private TextView mDialogText;
	private View letterView;
	// 字符表（手机联系人）
	private Vector<String> keyIndex_phone = new Vector<String>();
	/**
	 * Semicolon-joined numbers kept by row taps and getView; the confirm button builds its send
	 * list from CHECKED values instead.
	 */
	private String strSend;

	public static boolean isSended = false;

	// 联系人
	private ListView listphone;

	// 自动适配器
	public HBContact_Phone_Adapter phone_adapter;
	private AutoCompleteTextView phone_textView;
	private int index;
	// 搜索框布局
	private View search_view;
	/**
	 * Row maps keyed by formnet and shared with the adapter; after any search it points at the
	 * filtered list, so click positions and letter lookups refer to the rows on screen.
	 */
	private ArrayList<HashMap<String, Object>> arrayList;
	public RelativeLayout layoutListView;
	public RelativeLayout layoutLoad;

	private Activity context;
	private float y1;
	private float x1;
	private ToPY py;
	// 字符表
	private FrameLayout keyword_phone_layout;
	private HBContactLetter lettercanvas;
	/**
	 * Height in pixels of one letter band, set once on the strip's first draw; while it is 0 no
	 * touch position falls inside a band.
	 */
	private float font_h;
	private float middle_h;
	public static int indexBack = 0;
	public boolean isSendAll = false;
	/**
	 * True until select-all is first pressed; that first press keeps isAllChoose false, so it
	 * clears every selection, since rows start selected.
	 */
	public Boolean isDefaultOne = true;
	private HashMap<String, Object> mapPHONEC;

	private ArrayList<String> array;
	/**
	 * Rows accepted from the address book plus rows added by hand; shown in the search hint and
	 * used as the select-all count.
	 */
	private int contactNums;

	private RelativeLayout layoutTop;

	private boolean isAllChoose;
	/**
	 * Count shown on the confirm button; changed by taps, select-all and added numbers.
	 */
	public int selectNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contactinvite);

		ApplicationBase.getThisApp().addActivity(this);// 讲Actity设给Appliation管理

		context = this;
		strSend = "";
		// initLine must run before initView, which attaches listeners to ok and imgallchoose found
		// there; initWinWord then adds the overlay window and the letter strip.
		initLine();
		initView();
		initWinWord();
	}

	private void initLine() {

		layoutListView = (RelativeLayout) this.findViewById(R.id.layout1);
		layoutLoad = (RelativeLayout) this.findViewById(R.id.layout2);

		listphone = (ListView) this.findViewById(R.id.listinvite);
		// A transparent cache color hint keeps the list background from turning solid while
		// scrolling.
		listphone.setCacheColorHint(0);

		ok = (Button) this.findViewById(R.id.queding);
		imgallchoose = (Button) this.findViewById(R.id.select_all);
		search_view = LayoutInflater.from(this).inflate(R.layout.search_layout, null);
		phone_textView = (AutoCompleteTextView) search_view.findViewById(R.id.autocomplete);// 查询框
		phone_textView.setThreshold(1);// 输入1个字母就开始查询
		phone_textView.setDropDownWidth(0);// 自动适配的窗口不显示
		// The header takes list position 0, which is why click positions and setSelection are
		// shifted by one.
		listphone.addHeaderView(search_view);
		// Loading runs off the UI thread; every view myhHandler touches is already found above, so
		// message 1 can arrive at any time after this.
		readContectThread();
		listphone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, final View view, final int position, long id) {

				// Row fields are read back from the bound row views, including the hidden CHECKED
				// and ADDRESS text views, rather than from the row map.
				TextView tvName = (TextView) view.findViewById(tonet[0]);
				final String name = tvName.getText().toString();
				TextView tvPhone = (TextView) view.findViewById(tonet[1]);
				final String phone = tvPhone.getText().toString();
				TextView tvPinyin = (TextView) view.findViewById(tonet[2]);
				final String pinyin = tvPinyin.getText().toString();
				TextView tvLetter = (TextView) view.findViewById(tonet[4]);
				final String letter = tvLetter.getText().toString();
				TextView tvChecked = (TextView) view.findViewById(tonet[5]);
				// The hidden checked view holds "1" for selected and "0" otherwise; the click
				// flips it by copying a new row map into the old one, so every list holding the row sees it.
				final String checked = (String) tvChecked.getText();// 是否被选中 1 选中 0 未选中
				TextView tvaddress = (TextView) view.findViewById(tonet[6]);
				final String address = (String) tvaddress.getText();// 地址
				if ("1".equals(checked)) {
					selectNumber--;
					strSend = strSend.replace(";" + phone, "");
					HashMap<String, Object> mapChat = new HashMap<String, Object>();
					mapChat.put(formnet[0], name);
					mapChat.put(formnet[1], phone);
					mapChat.put(formnet[2], pinyin);
					mapChat.put(formnet[3], "");
					mapChat.put(formnet[4], letter);
					mapChat.put(formnet[5], "0");
					mapChat.put(formnet[6], address);
					// position counts the search header as 0, so tapping the first contact
					// (position 1) updates arrayList.get(0); IMG is written back as an empty
					// string.
					arrayList.get(position - 1).putAll(mapChat);
				} else {
					selectNumber++;
					// strSend grows as "a;b;c", with the first number stored without a separator.
					if (strSend != null && !strSend.equals("")) {
						strSend = strSend + ";" + phone;
					} else {
						strSend = phone;
					}
					HashMap<String, Object> mapChat = new HashMap<String, Object>();
					mapChat.put(formnet[0], name);
					mapChat.put(formnet[1], phone);
					mapChat.put(formnet[2], pinyin);
					mapChat.put(formnet[3], "");
					mapChat.put(formnet[4], letter);
					mapChat.put(formnet[5], "1");
					mapChat.put(formnet[6], address);
					arrayList.get(position - 1).putAll(mapChat);
				}
				// Keeps the displayed count from going negative.
				if (selectNumber < 0) {
					selectNumber = 0;
				}
				ok.setText("确定(" + selectNumber + ")");
				try {
					if (phone_adapter != null) {
						phone_adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
			}
		});

	}

	// 通过线程读取联系人数据
	private void readContectThread() {
		new Thread() {

			@Override
			public void run() {
				// Created here because this thread is the first writer; the handler and every
				// listener then read this same list.
				if (arrayList == null)
					arrayList = new ArrayList<HashMap<String, Object>>();

				int size = 0;
				// With no source list, no rows are added, but the sort still runs and message 1 is
				// still posted so the screen leaves its loading state.
				if (Contect.m_arrayListContact != null) {
					size = Contect.m_arrayListContact.size();
				}
				if (size > 0) {
					if (py == null)
						py = new ToPY();
					String piny = "#";
					for (int i = 0; i < size; i++) {
						// 获取联系人的姓名
						Object nameObject = Contect.m_arrayListContact.get(i).get(Contect.CONTACTITEM[0]);
						// 获取联系人的号码
						Object phoneObject = Contect.m_arrayListContact.get(i).get(Contect.CONTACTITEM[1]);

						String name = "", phone = "";
						if (nameObject != null) {
							name = nameObject.toString();
						}
						if (phoneObject != null) {
							phone = phoneObject.toString();
						}
						if (phone != null) {
							// A contact's phone field can hold several numbers separated by " | ";
							// each becomes its own row after passing through Tool.cutePhone.
							String[] phones = Data.split(phone, " | ");

							for (int ii = 0; phones != null && ii < phones.length; ii++) {
								phone = Tool.cutePhone(phones[ii]);

								boolean ishas = false;
								// Linear duplicate check over rows already accepted, so a number
								// shared by two contacts appears once, under the first contact's
								// name.
								for (int z = 0; z < arrayList.size(); z++) {
									String oldphone = "";
									if (arrayList.get(z).get(formnet[1]) != null) {
										oldphone = arrayList.get(z).get(formnet[1]).toString();
									}
									if (oldphone != null && oldphone.equals(phone)) {
										ishas = true;
										break;
									}
								}

								// Only 11-digit numbers starting 13, 14, 15 or 18 become rows and
								// are counted; a 10-digit number or one starting 02 is skipped.
								if (!ishas
										&& phone != null
										&& (phone.startsWith("13") || phone.startsWith("15")
												|| phone.startsWith("18") || phone.startsWith("14"))
										&& phone.length() == 11) {

									contactNums++;
									try {
										// On failure piny falls back to "#".
										piny = py.getFirstPY(name, "\\n");
									} catch (Exception e) {
										e.printStackTrace();
										piny = "#";
									}
									// Turns the first pinyin character into a section letter: 'z'
									// becomes 'Z' (122 - 97 + 65 = 90), an uppercase letter stays,
									// and a digit, symbol or empty pinyin (charAt throws and is
									// caught) leaves '#'.
									char zchar = '#';
									try {
										zchar = piny.charAt(0);
										if (zchar >= 'a' && zchar <= 'z') {
											zchar = (char) (zchar - 97 + 65);
										}
										if (zchar < 'A' || zchar > 'Z') {
											zchar = '#';
										}
									} catch (Exception e) {
									}
									String l = "#";
									try {
										l = zchar + "";
									} catch (Exception e) {
									}
									// Every accepted row starts with CHECKED "1", so all contacts
									// are selected when the list first appears.
									mapPHONEC = new HashMap<String, Object>();
									// 联系人姓名
									mapPHONEC.put(formnet[0], name);
									// 电话号码
									mapPHONEC.put(formnet[1], phone);
									// 拼音
									mapPHONEC.put(formnet[2], piny);
									// 头像
									mapPHONEC.put(formnet[3], "");
									// 字母表
									mapPHONEC.put(formnet[4], l);
									// 是否被选中
									mapPHONEC.put(formnet[5], "1");
									// ADDRESS gets a place name: a country lookup for "00"
									// numbers, a fixed label for "800", otherwise
									// Tool.getGuiShuDi; a null lookup stores no ADDRESS key, which
									// getView checks for.
									if (phone.startsWith("00")) {
										DataBaseForArea.PhoneAreaCallback s = DataBaseForArea.QueryPhonCounryArea(phone);
										if (s != null) {
											mapPHONEC.put(formnet[6], s.cardName);
										}
									} else if (phone.equals("800")) {
										mapPHONEC.put(formnet[6], "中华通客服");
									} else {
										mapPHONEC.put(formnet[6], Tool.getGuiShuDi(phone));
									}

									if (arrayList != null)
										arrayList.add(mapPHONEC);
								}
							}
						}
					}
				}

				if (arrayList != null) {
					// Collections.sort is stable, so rows sharing a letter keep their address-book
					// order; only the first character of LETTER is compared.
					Collections.sort(arrayList, new Comparator<Map<String, ?>>() {
						public int compare(Map<String, ?> object1, Map<String, ?> object2) {
							String letter1 = "", letter2 = "";
							if (object1.get(formnet[4]) != null) {
								letter1 = object1.get(formnet[4]).toString();
							}
							if (object2.get(formnet[4]) != null) {
								letter2 = object2.get(formnet[4]).toString();
							}
							char l1 = letter1.charAt(0);
							char l2 = letter2.charAt(0);
							// '#' 排在 'Z' 之后
							if (l1 == '#') {
								// '[' is the character right after 'Z', so mapping '#' to it
								// orders '#' rows after every letter; e.g. 'Z' - '[' = -1.
								l1 = '[';
							}
							if (l2 == '#') {
								l2 = '[';
							}
							return l1 - l2;
						}
					});
				}
				// The Handler was created on the UI thread, so the adapter and all view changes
				// are made there rather than in this worker.
				Message message = new Message();
				message.what = 1;
				myhHandler.sendMessage(message);
			}
		}.start();
	}

	Handler myhHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The list is attached even with no usable contacts, so numbers added by hand
				// still show.
				if (arrayList != null) {

					// The adapter wraps the same arrayList object, so row maps are shared between
					// the activity's listeners and the adapter.
					if (phone_adapter == null) {
						// 构造第一个adapter
						phone_adapter = new HBContact_Phone_Adapter(com.dorlatix.newAndroidzb.ContactInviteUI.this,
								arrayList, R.layout.contact_invite_css, formnet, tonet);

					}
					try {
						layoutListView.setVisibility(View.VISIBLE);
						layoutLoad.setVisibility(View.GONE);
						// Giving the search box the list adapter routes typed text through its
						// getFilter; with a zero-width drop-down, results appear only in the list
						// itself.
						phone_textView.setAdapter(phone_adapter);
						phone_textView.setHint("共有" + contactNums + "位朋友可以分享");
						// All loaded rows start checked, so the selection count starts equal to
						// the row count.
						selectNumber = contactNums;
						ok.setText("确定(" + selectNumber + ")");
						listphone.setAdapter(phone_adapter);
						listphone.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
			// Message 2 closes the activity.
			case 2:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void initView() {

		try {
			// layoutTop stays null if the view is missing; the letter strip then uses a fixed
			// height.
			layoutTop = (RelativeLayout) this.findViewById(R.id.relaoutcontact);
		} catch (Exception e1) {
		}

		leftback = (TextView) this.findViewById(R.id.back);
		leftback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		addright = (ImageView) this.findViewById(R.id.addleft);
		addright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addCon();
			}
		});

		imgallchoose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				isSendAll = true;
				// First press: isDefaultOne is true, so isAllChoose stays false, every row is
				// cleared and the label becomes 选择全部; each later press flips isAllChoose, so the
				// second press checks all and shows 取消全部.
				if (!isDefaultOne) {
					isAllChoose = !isAllChoose;
				}
				isDefaultOne = false;
				if (!isAllChoose) {
					selectNumber = 0;
					imgallchoose.setText("选择全部");
				} else {
					// The count is set to contactNums rather than counted from the rows.
					selectNumber = contactNums;
					imgallchoose.setText("取消全部");
				}
				ok.setText("确定(" + selectNumber + ")");
				// Walks arrayList, which after a search is the filtered list, so only rows
				// currently listed change.
				for (int i = 0; i < arrayList.size(); i++) {
					mapPHONEC = arrayList.get(i);
					if (isAllChoose) {
						mapPHONEC.put(formnet[5], "1");
					} else {
						mapPHONEC.put(formnet[5], "0");
					}
				}

				if (phone_adapter != null) {
					phone_adapter.notifyDataSetChanged();
				}

			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Prefers the filter's snapshot because arrayList may be the filtered list;
					// the snapshot holds the same map objects, so CHECKED changes made on filtered
					// rows are seen here.
					ArrayList<? extends Map<String, ?>> sendList = arrayList;
					if (phone_adapter != null && phone_adapter.mFilter != null
							&& phone_adapter.mFilter.mUnfilteredData != null) {
						sendList = phone_adapter.mFilter.mUnfilteredData;
					}
					int size = sendList.size();
					array = new ArrayList<String>();
					for (int i = 0; i < size; i++) {
						// A row is sent only when CHECKED is "1" and its phone is non-empty.
						String ischoosed = sendList.get(i).get(formnet[5]).toString();

						if ("1".equals(ischoosed)) {
							try {
								String phone = sendList.get(i).get(formnet[1]).toString();
								if (phone != null && !"".equals(phone)) {
									array.add(phone);
								}
							} catch (Exception e) {
							}
						} else {
							continue;
						}
					}

					String strMsgContent = "为了提升本次分享效果,中华通将使用您的手机发送短信.\n" + "本次共与" + array.size() + "位朋友分享中华通电话";

					// The SMS send runs inside the callback passed to
					// Tool.showDialogOKCancelButton, not directly on this button press.
					Tool.showDialogOKCancelButton(ContactInviteUI.this, "分   享", "取   消", strMsgContent, null, new FastCallBack() {

						@Override
						public void callback(int eventModel, Object ob) {
							try {
								// Sent after the user confirms; a send failure is logged and
								// reported, and the success dialog is shown only after a send.
								AlcShare.smsHelper.SendInviteSms(array, true, null);
							} catch (Exception e) {
								e.printStackTrace();
								Tool.logOut("===========AlcShare.smsHelper==" + e.getMessage());
								Toast.makeText(ContactInviteUI.this, "短信发送失败.", Toast.LENGTH_LONG).show();
								return;
							}
							Tool.showDialogOKButton(ContactInviteUI.this, "已成功与朋友分享中华通电话", null, new FastCallBack() {

								@Override
								public void callback(int eventModel, Object ob) {
									try {
										// Clears the number list before closing; finish still runs
										// if clearing throws.
										array.clear();
										array = null;
									} catch (Exception e) {
									}
									finish();
								}
							});
						}
					}, null);
				} catch (Exception e) {

				}
			}
		});

	}

	private void addCon() {
		// Adding needs the adapter, which exists only after the loader thread posts message 1.
		if (phone_adapter == null) {
			Toast.makeText(ContactInviteUI.this, "联系人加载中,请稍候.", Toast.LENGTH_LONG).show();
			return;
		}
		final Dialog dialog = new Dialog(this, R.style.dialogshow);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.showdoilog_add, null, false);
		Button add_button = (Button) view.findViewById(R.id.add_button);
		Button back_button = (Button) view.findViewById(R.id.back_button);
		final EditText inputText = (EditText) view.findViewById(R.id.newname);

		add_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strTemp = inputText.getText().toString().trim();
				if (strTemp != null && !"".equals(strTemp)) {
					// Input shorter than 11 characters is rejected first, then any not starting
					// 13, 14, 15 or 18; e.g. "1381234" fails the length check and "12345678901"
					// fails the prefix check.
					if (strTemp.length() < 11) {
						Toast.makeText(ContactInviteUI.this, "请输入11位的手机号码.", Toast.LENGTH_LONG).show();
					} else if (!strTemp.startsWith("13") && !strTemp.startsWith("14")
							&& !strTemp.startsWith("15") && !strTemp.startsWith("18")) {
						Toast.makeText(ContactInviteUI.this, "请输入正确的手机号码.", Toast.LENGTH_LONG).show();
					} else {
						// A row added by hand has empty PINYIN and LETTER, so it falls under band
						// 0 of the letter strip, and it is checked at once.
						mapPHONEC = new HashMap<String, Object>();
						// 联系人姓名
						mapPHONEC.put(formnet[0], Data.getContactByName(strTemp));
						// 电话号码
						mapPHONEC.put(formnet[1], strTemp);
						// 拼音
						mapPHONEC.put(formnet[2], "");
						// 头像
						mapPHONEC.put(formnet[3], "");
						// 字母表
						mapPHONEC.put(formnet[4], "");
						// 是否被选中
						mapPHONEC.put(formnet[5], "1");
						if (strTemp.startsWith("00")) {
							DataBaseForArea.PhoneAreaCallback s = DataBaseForArea.QueryPhonCounryArea(strTemp);
							mapPHONEC.put(formnet[6], s.cardName);
						} else if (strTemp.equals("800")) {
							mapPHONEC.put(formnet[6], "中华通客服");
						} else {
							mapPHONEC.put(formnet[6], Tool.getGuiShuDi(strTemp));
						}

						// Inserted at the top of the list rather than in letter order.
						arrayList.add(0, mapPHONEC);
						// After a search the snapshot is a separate list, so the row is added
						// there too for confirm and later searches; after an empty search
						// publishResults has made arrayList the snapshot itself, and the identity
						// test stops a second insertion.
						if (phone_adapter.mFilter != null && phone_adapter.mFilter.mUnfilteredData != null
								&& (Object) phone_adapter.mFilter.mUnfilteredData != arrayList) {
							phone_adapter.mFilter.mUnfilteredData.add(0, mapPHONEC);
						}
						contactNums++;
						selectNumber++;
						ok.setText("确定(" + selectNumber + ")");
						phone_textView.setHint("共有" + contactNums + "位朋友可以分享");
						if (phone_adapter != null) {
							phone_adapter.notifyDataSetChanged();
						}
						// The dialog closes only after a successful add; invalid input shows a
						// toast and leaves it open.
						dialog.cancel();
					}
				}
			}
		});

		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();

	}

	private void initWinWord() {

		// Drops references from any earlier call before creating a fresh overlay.
		if (mWindowManager != null) {
			mWindowManager = null;
		}
		if (mDialogText != null) {
			mDialogText = null;
		}

		try {
			// The overlay is neither touchable nor focusable, so touches pass through to the
			// activity and the letter strip keeps receiving them.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);

			mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

			letterView = LayoutInflater.from(this).inflate(R.layout.layout_letter, null);
			mDialogText = (TextView) letterView.findViewById(R.id.lettertext);
			// Hidden until a finger is on the strip.
			letterView.setVisibility(View.INVISIBLE);

			// The view lives in the window manager, not in the layout, so onDestroy has to remove
			// it.
			mWindowManager.addView(letterView, lp);
		} catch (Exception e) {
		}

		try {
			keyword_phone_layout = (FrameLayout) this.findViewById(R.id.keyword_phone_layout);

			lettercanvas = new HBContactLetter(this);
			keyword_phone_layout.addView(lettercanvas);
			// The listener sits on the FrameLayout, so touch coordinates are relative to the
			// strip.
			keyword_phone_layout.setOnTouchListener(touchlist_phone);
		} catch (Exception e) {
		}

	}

	/**
	 * View placed in the letter strip whose onDraw paints nothing and only derives band sizes once
	 * the list has been laid out.
	 */
	public class HBContactLetter extends View {
		int hhegiht = 0;
		int th;

		public HBContactLetter(Context context, AttributeSet attrs) {
			super(context, attrs);
			hhegiht = getWindowManager().getDefaultDisplay().getHeight();
		}

		public HBContactLetter(Context context) {
			super(context);
			hhegiht = getWindowManager().getDefaultDisplay().getHeight();
		}

		Bitmap bitmap;

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			Paint p = new Paint();
			p.setAntiAlias(true);

			// 计算出 每一个字体的高度
			if (middle_h <= 0) {
				if (layoutTop != null) {
					middle_h = hhegiht - layoutTop.getHeight() - th;
				} else {
					middle_h = 420;
				}
			}
			// One band per keywords entry: a list 1120 px high gives 1120 / 28 = 40 px per band;
			// getHeight() is an int, so the division truncates before becoming a float.
			if (font_h == 0) {
				font_h = listphone.getHeight() / keywords.length;
			}
		}
	}

	private View.OnTouchListener touchlist_phone = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			x1 = event.getX();
			y1 = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
				for (int i = 0; i < keywords.length; i++) {
					// Only touches within 60 px of the strip's left edge pick a letter; band i
					// runs from i * font_h to (i + 1) * font_h, so with 40 px bands y = 85 falls
					// in band 2, "B".
					if (x1 >= 0 && x1 < 60) {
						if (y1 >= i * font_h) {
							if (y1 < (i + 1) * font_h) {
								if (mDialogText != null && letterView != null) {
									if (keyword_phone_layout != null) {
										keyword_phone_layout.setBackgroundResource(R.drawable.contact_list_scroll_pressed);
										lettercanvas.invalidate();
									}
									if (mDialogText != null) {
										mDialogText.setText(keywords[i]);
									}
									letterView.setVisibility(View.VISIBLE);

								}
								if (listphone != null && listphone.isShown()) {
									// The first row with that letter is found and 1 is added to
									// skip the search header; a letter with no rows leaves the
									// list where it is.
									index = getSelIndex_Phone(keywords[i]);
									if (index != -1) {
										listphone.setSelection(index + 1);

									}
								}
								break;
							}
						}
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// On release the bubble is hidden and the strip's normal background restored.
				if (letterView != null) {
					if (mDialogText != null) {
						mDialogText.setBackgroundDrawable(null);
						letterView.setVisibility(View.GONE);
						lettercanvas.invalidate();
					}
					if (keyword_phone_layout != null) {
						keyword_phone_layout
								.setBackgroundResource(R.drawable.contact_list_scroll_normal);
					}
				}
			}
			// Consuming ACTION_DOWN is what lets the strip receive the following MOVE and UP
			// events.
			return true;
		}
	};

	/**
	 * Linear scan for the first row whose LETTER equals str; since rows are sorted by letter, that
	 * is the start of its section. Returns -1 when nothing matches or arrayList is empty.
	 */
	private int getSelIndex_Phone(String str) {
		int sel = -1;
		if (arrayList != null && arrayList.size() > 0) {
			Map<String, ?> h;
			int size = arrayList.size();
			for (int c = 0; c < size; c++) {
				h = arrayList.get(c);
				if (h != null) {
					if (h.get(formnet[4]).toString().equals(str)) {
						sel = c;
						break;
					}
				}
			}
		}
		return sel;
	}

	/**
	 * Holds one row's text views in the row's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView cBox;
		public TextView phone;
		public TextView pinyin;
		public TextView letter;
		public TextView checked;
		public TextView address;
	}

	// 联系人搜索的适配器
	public class HBContact_Phone_Adapter extends BaseAdapter implements Filterable {
		private Context context;
		/**
		 * The list being shown: at first the activity's arrayList, then each filter result.
		 */
		private ArrayList<HashMap<String, Object>> adapterArrayList;
		private LayoutInflater layoutInflater;
		private ViewHolder viewholder;
		private int resource;
		public String keys[];
		private int ids[];

		@Override
		public boolean isEnabled(int position) {
			// Rows with an empty NAME count as section headers and cannot be clicked; getView
			// draws them as a letter title.
			if (adapterArrayList.get(position).get(keys[0]).equals("")) {// 姓名为空的条目不可点击
				return false;

			} else {
				return true;
			}
		}

		private SimpleFilter mFilter;

		/**
		 * @param context
		 *            上下文
		 * @param group
		 *            联系人数据
		 * @param resource
		 *            条目布局
		 * @param keys
		 *            数据的键
		 * @param ids
		 *            与键对应的控件id
		 */
		public HBContact_Phone_Adapter(Context context, ArrayList<HashMap<String, Object>> group, int resource,
				String[] keys, int[] ids) {

			this.context = context;
			adapterArrayList = group;
			this.resource = resource;
			this.keys = keys;
			this.ids = ids;

		}

		@Override
		public int getCount() {
			return adapterArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return adapterArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// 如果缓存convertView为空，则需要创建View
				layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
				convertView = layoutInflater.inflate(resource, null, false);
				viewholder = new ViewHolder();

				viewholder.name = (TextView) convertView.findViewById(ids[0]);// 姓名

				viewholder.phone = (TextView) convertView.findViewById(ids[1]);// 电话号码

				viewholder.pinyin = (TextView) convertView.findViewById(ids[2]);// 拼音

				viewholder.cBox = (TextView) convertView.findViewById(ids[3]);// 勾选框

				viewholder.letter = (TextView) convertView.findViewById(ids[4]);// 字母

				viewholder.checked = (TextView) convertView.findViewById(ids[5]);// 是否选中

				viewholder.address = (TextView) convertView.findViewById(ids[6]);// 地址

				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// A recycled view may have been a header row, so the header title is hidden and the
			// normal row layout shown before binding.
			convertView.setBackgroundResource(0);
			convertView.findViewById(R.id.letter_tv_invite).setVisibility(View.GONE);
			convertView.findViewById(R.id.letter_layout_invite).setVisibility(View.VISIBLE);
			// 设置文本，然后返回这个View，用于ListView的Item的展示

			String s = adapterArrayList.get(position).get(keys[0]).toString();
			if (s == null || s.equals("")) {
				convertView.findViewById(R.id.letter_tv_invite).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.letter_layout_invite).setVisibility(View.GONE);
				((TextView) convertView.findViewById(R.id.letter_tv_invite)).setText((String) adapterArrayList.get(position).get(keys[4]));
			} else {
				String checked = adapterArrayList.get(position).get(keys[5]).toString();// 是否选中
				final String phone = adapterArrayList.get(position).get(keys[1]).toString();// 电话号码

				viewholder.name.setText(adapterArrayList.get(position).get(keys[0]).toString());
				viewholder.phone.setText(phone);
				viewholder.pinyin.setText(adapterArrayList.get(position).get(keys[2]).toString());
				viewholder.letter.setText(adapterArrayList.get(position).get(keys[4]).toString());

				// CHECKED is copied into a hidden text view so the click listener can read the
				// state back from the row.
				viewholder.checked.setText(checked);
				if (checked != null && checked.equals("1")) {
					viewholder.cBox.setBackgroundResource(R.drawable.checkbox_checked);
				} else {
					viewholder.cBox.setBackgroundResource(R.drawable.checkbox_unchecked);
				}

				if (adapterArrayList.get(position)
						.get(keys[6]) != null) {
					viewholder.address.setText(adapterArrayList.get(position)
							.get(keys[6]).toString());
				}
				// Unfocusable children let the list row itself receive item clicks.
				viewholder.name.setFocusable(false);
				viewholder.phone.setFocusable(false);
				viewholder.cBox.setFocusable(false);
				viewholder.pinyin.setFocusable(false);
				viewholder.letter.setFocusable(false);
				viewholder.checked.setFocusable(false);
				viewholder.address.setFocusable(false);

				if (isSendAll) {
					if (isAllChoose) {
						for (int i = 0; i < adapterArrayList.size(); i++) {
							viewholder.cBox.setBackgroundResource(R.drawable.ico_choose);
							if (strSend != null && !strSend.equals("")) {
								strSend = strSend + ";" + phone;
							} else {
								strSend = phone;
							}

						}
					} else {
						for (int i = 0; i < adapterArrayList.size(); i++) {
							viewholder.cBox.setBackgroundResource(R.drawable.ico_checkbox);
							strSend = "";
						}
					}
				}
				isSendAll = false;
			}
			return convertView;
		}

		@Override
		public Filter getFilter() {
			// Created once and reused so its snapshot of the full list persists across searches.
			if (mFilter == null) {
				mFilter = new SimpleFilter();
			}
			return mFilter;
		}

		/**
		 * <p>
		 * 按号码、姓名或拼音中包含输入内容来过滤联系人。
		 * </p>
		 */
		private class SimpleFilter extends Filter {
			private ArrayList<Map<String, ?>> mUnfilteredData;

			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				if (mUnfilteredData == null) {
					// Takes a snapshot of the full list on the first filter call; rows added later
					// by addCon are put into it as well.
					mUnfilteredData = new ArrayList<Map<String, ?>>(adapterArrayList);
				}

				// Empty text returns the snapshot list itself, not a copy, so publishing it makes
				// arrayList and the snapshot the same object.
				if (prefix == null || prefix.length() == 0) {
					ArrayList<Map<String, ?>> list = mUnfilteredData;
					results.values = list;
					results.count = list.size();
				} else {
					String prefixString = prefix.toString();

					ArrayList<Map<String, ?>> unfilteredValues = mUnfilteredData;
					int count = unfilteredValues.size();

					ArrayList<Map<String, ?>> newValues = new ArrayList<Map<String, ?>>(count);

					// Phone matches ignore case, name and pinyin matches are case-sensitive, and
					// any substring counts: typing "138" keeps every number containing 138
					// anywhere. Matches are the same map objects as in the snapshot.
					for (int i = 0; i < count; i++) {
						Map<String, ?> h = unfilteredValues.get(i);
						if (h != null) {
							if (h.get(keys[1]).toString().toLowerCase()
									.indexOf(prefixString.toLowerCase()) > -1) {
								newValues.add(h);
							} else if (h.get(keys[0]).toString().indexOf(prefixString) > -1) {
								newValues.add(h);
							} else if (h.get(keys[2]).toString().indexOf(prefixString) > -1) {
								newValues.add(h);
							}
						}
					}

					results.values = newValues;
					results.count = newValues.size();
				}

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if ((ArrayList<HashMap<String, Object>>) results.values != null) {
					adapterArrayList = (ArrayList<HashMap<String, Object>>) results.values;
					// The activity list is replaced by the filtered list, so clicks act on the
					// rows currently shown; confirm reads the full snapshot.
					arrayList = adapterArrayList;
					// phone_adapter is this adapter, so it is notified here and again below.
					if (phone_adapter != null) {
						phone_adapter.notifyDataSetChanged();
					}

				}

				// An empty result invalidates the data set instead of only reporting a change.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	}

	/**
	 * Content observer that closes the activity on its second change notification; the first is
	 * only counted.
	 */
	public class SmsObserver extends ContentObserver {
		private Context context1;
		private int times;

		public SmsObserver(Context context, Handler handler) {
			super(handler);
			this.context1 = context;
			times = 0;
		}

		@Override
		public void onChange(boolean selfChange) {
			// First call sees 0 and increments it to 1; the second call sees 1 and finishes the
			// activity.
			if (times == 1) {
				ContactInviteUI.this.finish();
			}
			times++;
		}
	}

	@Override
	public void onDestroy() {
		// Removes the overlay added in initWinWord before the activity is torn down; any exception
		// from removal is ignored.
		if (mWindowManager != null && letterView != null) {
			try {
				mWindowManager.removeView(letterView);
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back closes the activity and reports the key as handled; other keys take default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
