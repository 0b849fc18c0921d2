/*
 * Shows a stored list of phone numbers, each resolved to a contact name where one can be found,
 * with a menu for each entry to dial or edit it and a footer button to add one. The numbers live
 * in the static qqlist array, which is shared with other screens and can be replaced from a server
 * reply through mHandler. A tapped entry is remembered in callnum, and the dial request, the edit
 * screen and the call-record step all read that value. The five bottom tabs and the back key all
 * route to other desktop screens.
 */
package com.dorlatix.newAndroidzb;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.view.MoreActivity;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class DialQQList extends BaseActivity
{
	/**
	 * Static so the list outlives this activity; updateList reads it each time the screen is
	 * shown, and message 3 in mHandler replaces it.
	 */
	public static String[] qqlist;
	Data data;
	/**
	 * The number from the last tapped row; the dialog actions and the handler's call-record step
	 * read it after the tap.
	 */
	private String callnum;
	private Dialog dialogshow;// 号码操作对话框
	LinearLayout lay_call, lay_contact, lay_sms, lay_charge, lay_more;
	private View viewShuxing;// 通用对话框的View
	private ListView listcheck;
	private TextView texttitle;// 对话框标题文本字段
	private HashMap<String, Object> mapcheck;
	private SimpleAdapter adaptercheck;
	ListView lvqqlist; // 拨号集合窗口
	HashMap<String, Object> mapqqlist; // 拨号集合Map数组
	ArrayList<HashMap<String, Object>> itemqqlist; // 拨号集合List数组
	SimpleAdapter adapterqqlist; // 拨号集合Adapter适配器
	Button addButton;
	private ArrayList<HashMap<String, Object>> arraylistcheck;
	private View search_chat;
	public final int BACK = 8;
	public final int ADD = 9;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// initSQL runs before the list is built because the handler later uses data.db to add call
		// records.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qqlist);
		ApplicationBase.getThisApp().addActivity(this);
		data = new Data();
		data.initSQL(this);// 初始化数据库
		initList();
		initButton();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Saved credentials are reloaded only when the user name or the password is missing or
		// empty.
		if(Data.username == null || Data.username.equals("") || Data.password == null || Data.password.equals(""))
		{// 读取保存的用户信息
			Data.getSaveData(this);
		}
		// Rebuilt on every resume so that changes made on the add/change screen show up on return.
		updateList();
	}

	private void showMsgs()
	{
		Tool.showDialogOKButton(this, Data.Msg, null, new FastCallBack()
		{
			@Override
			public void callback(int eventModel, Object ob)
			{
				if(eventModel == 1)
				{
					// Only a message containing the balance keyword leads on to the recharge
					// screen; any other message is simply dismissed.
					if(Data.Msg != null && Data.Msg.indexOf("余额") > -1)
					{// 跳转到充值
						Tool.forwardTargetValue1(DialQQList.this, DesktopUI.CHARGE);
					}
				}
			}
		});
	}

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
					Tool.closeDialogProgress();
					// Data.Value selects the branch: "3" opens the attestation prompt, "0" is
					// success unless the message mentions balance, and any other value just shows
					// the message.
					if("3".equals(Data.Value))
					{
						PhoneAttestUI.indexBack = 0;
						MoreActivity.showRenzhen(DialQQList.this, Data.Msg);
					}
					else if("0".equals(Data.Value))
					{
						if(Data.Msg != null && Data.Msg.indexOf("余额") > -1)
						{// 充值提示
							showMsgs();
						}
						else
						{
							Toast.makeText(DialQQList.this, Data.Msg, Toast.LENGTH_LONG).show();
							// A call record is added only when the database is open and a number
							// was actually chosen.
							if(data.db != null && callnum != null && !callnum.equals(""))
							{// 添加呼出记录
								data.addCallNum(DialQQList.this, callnum);
							}
						}
					}
					else
					{
						showMsgs();
					}
					break;
				case 3:
					Tool.closeDialogProgress();
					// A reply containing '#' is treated as a new list. For "#111#222", the first
					// character is dropped and "111#222" is passed to Data.split with '#' as the
					// separator.
					if(Data.Msg != null && Data.Msg.indexOf("#") > -1)
					{
						qqlist = Data.split(Data.Msg.substring(1), "#");
						updateList();
					}
					else
					{
						// Any other reply is shown as a message, and the list is made visible
						// again once the user confirms it.
						Tool.showDialogOKButton(DialQQList.this, Data.Msg, null, new FastCallBack()
						{
							@Override
							public void callback(int eventModel, Object ob)
							{
								if(eventModel == 1)
								{
									if(lvqqlist != null)
									{
										lvqqlist.setVisibility(View.VISIBLE);
									}
								}
							}
						});
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	private void updateList()
	{
		String itemNameStr;
		String itemNumber;
		// A new list and adapter are built on each call rather than updating the old ones, so the
		// rows always match the current qqlist.
		itemqqlist = new ArrayList<HashMap<String, Object>>();
		if(qqlist != null && qqlist.length > 0)
		{
			for(int i = 0; i < qqlist.length; i++)
			{
				mapqqlist = new HashMap<String, Object>();
				itemNumber = qqlist[i];
				itemNameStr = getContactByName(itemNumber);// 得到号码姓名
				// The row label is 1-based, so the first number is shown as "1、".
				mapqqlist.put("ItemNum", (i + 1) + "、");// 得到编号
				// With no contact match, the number takes the name slot and the second line stays
				// empty; with a match, the number is shown in brackets, such as "(111)".
				if(itemNameStr == null || "".equals(itemNameStr))
				{// 联系人姓名
					mapqqlist.put("ItemName", itemNumber);
					mapqqlist.put("ItemMobile", "");
				}
				else
				{
					mapqqlist.put("ItemName", itemNameStr);
					mapqqlist.put("ItemMobile", "(" + itemNumber + ")");
				}
				mapqqlist.put("ItemRightImg", R.drawable.right_img_css);
				itemqqlist.add(mapqqlist);
			}
		}
		adapterqqlist = new SimpleAdapter(this, itemqqlist, R.layout.qqlist_css, new String[] { "ItemName", "ItemMobile", "ItemNum", "ItemRightImg" }, new int[] { R.id.qqlistname, R.id.qqlistmobile, R.id.qqlistnum, R.id.qqlistRightImage });
		// The null check covers calls that arrive before initList has found the view.
		if(lvqqlist != null)
		{
			lvqqlist.setAdapter(adapterqqlist);
			lvqqlist.setVisibility(View.VISIBLE);
		}
	}

	private void initList()
	{// 初始化
		lvqqlist = (ListView) findViewById(R.id.listqqhm);
		lvqqlist.setCacheColorHint(0);
		search_chat = LayoutInflater.from(this).inflate(R.layout.qqbuttonxml, null);
		// The footer holding the add button sits at position qqlist.length. The index checks in
		// both listeners keep taps on it from reading past the end of the array.
		lvqqlist.addFooterView(search_chat);
		lvqqlist.setOnItemClickListener(new OnItemClickListener()
		{// 短按显示操作选项
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				if(qqlist != null && qqlist.length > 0 && arg2 < qqlist.length)
				{
					callnum = DialQQList.qqlist[arg2];
					showOperateNew(arg2, arg1);// 显示操作选项
				}
			}
		});
		lvqqlist.setOnItemLongClickListener(new OnItemLongClickListener()
		{// 长按显示操作选项
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				if(qqlist != null && qqlist.length > 0 && arg2 < qqlist.length)
				{
					callnum = DialQQList.qqlist[arg2];
					showOperateNew(arg2, arg1);// 显示操作选项
				}
				// Returning true consumes the long press, so a normal click does not follow it.
				return true;
			}
		});
		addButton = (Button) search_chat.findViewById(R.id.addbutton);
		addButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// A null number with index 0 starts the add/change screen with no number set. The
				// edit action in showOperateNew instead sets index 1 and passes the chosen number.
				DialQQListAddOrChange.changeNum = null;
				DialQQListAddOrChange.showIndex = 0;
				Tool.forwardTarget1(DialQQList.this, DialQQListAddOrChange.class);
			}
		});
	}

	// 底部5个按钮初始化
	private Button dial, contect, sms, charge, more;
	TextView text_call, text_contact, text_sms, text_charge, text_more;

	private void initButton()
	{
		dial = (Button) findViewById(R.id.button_call);
		contect = (Button) findViewById(R.id.button_contact);
		sms = (Button) findViewById(R.id.button_sms);
		charge = (Button) findViewById(R.id.button_charge);
		more = (Button) findViewById(R.id.button_more);
		text_more = (TextView) findViewById(R.id.text_more);
		// The "more" tab is highlighted because this screen is reached from that section.
		more.setBackgroundResource(R.drawable.menu_5s);// 高亮显示
		text_more.setTextColor(Color.WHITE);// 高亮显示
		lay_call = (LinearLayout) findViewById(R.id.layout_call);
		lay_contact = (LinearLayout) findViewById(R.id.layout_contact);
		lay_sms = (LinearLayout) findViewById(R.id.layout_sms);
		lay_charge = (LinearLayout) findViewById(R.id.layout_charge);
		lay_more = (LinearLayout) findViewById(R.id.layout_more);

		// 联系人
		contect.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Tool.forwardTargetValue(DialQQList.this, DesktopUI.CONTACT);
			}
		});

		// 充值
		charge.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Tool.forwardTargetValue1(DialQQList.this, DesktopUI.CHARGE);
			}
		});

		// 拨打电话
		dial.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Tool.forwardTargetValue(DialQQList.this, DesktopUI.DIAL);
			}
		});

		// 短信
		sms.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Tool.forwardTargetValue(DialQQList.this, DesktopUI.SMS);
			}
		});

		// 其他
		more.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Tool.forwardTargetValue(DialQQList.this, DesktopUI.SETTING);
			}
		});

		// Each tab's surrounding layout gets the same action as its button, so a tap anywhere in
		// the tab area moves to the same screen.
		lay_contact.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Tool.forwardTargetValue(DialQQList.this, DesktopUI.CONTACT);
			}
		});
		lay_charge.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Tool.forwardTargetValue1(DialQQList.this, DesktopUI.CHARGE);
			}
		});
		lay_call.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Tool.forwardTargetValue(DialQQList.this, DesktopUI.DIAL);
			}
		});
		lay_sms.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Tool.forwardTargetValue(DialQQList.this, DesktopUI.SMS);
			}
		});
		lay_more.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Tool.forwardTargetValue(DialQQList.this, DesktopUI.SETTING);
			}
		});
	}

	// ===================号码操作对话框===================
	public void showOperateNew(long id, View view)
	{
		// A new dialog is built on every tap, with three fixed rows: dial, edit, close.
		dialogshow = new Dialog(this, R.style.dialogshow);
		dialogshow.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		dialogshow.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
		viewShuxing = LayoutInflater.from(this).inflate(R.layout.showdoilog, null, false);
		listcheck = (ListView) viewShuxing.findViewById(R.id.dialoglist);
		listcheck.setCacheColorHint(0);
		arraylistcheck = new ArrayList<HashMap<String, Object>>();
		ImageButton imgright = (ImageButton) viewShuxing.findViewById(R.id.imgright);
		imgright.setVisibility(View.GONE);
		texttitle = (TextView) viewShuxing.findViewById(R.id.texttitle);
		texttitle.setText("请选择");
		mapcheck = new HashMap<String, Object>();
		mapcheck.put("ItemTextB", "拨打该号码");
		arraylistcheck.add(mapcheck);
		mapcheck = new HashMap<String, Object>();
		mapcheck.put("ItemTextB", "修改该号码");
		arraylistcheck.add(mapcheck);
		mapcheck = new HashMap<String, Object>();
		mapcheck.put("ItemTextB", "关闭");
		arraylistcheck.add(mapcheck);
		adaptercheck = new SimpleAdapter(this, arraylistcheck, R.layout.showdoilog1_css, new String[] { "ItemTextB" }, new int[] { R.id.textbig });
		listcheck.setAdapter(adaptercheck);
		listcheck.setVisibility(View.VISIBLE);
		listcheck.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				Intent intent;
				// Row 2 (close) has no case; like the other rows, it reaches the cancel below.
				switch(arg2)
				{
					case 0:
						// The handler is passed so that the dial result comes back to mHandler,
						// where the branches on Data.Value handle it.
						Tool.showDial(DialQQList.this, getContactByName(callnum), callnum, mHandler, 0);
						break;
					case 1:
						DialQQListAddOrChange.changeNum = callnum;
						DialQQListAddOrChange.showIndex = 1;
						intent = new Intent(DialQQList.this, DialQQListAddOrChange.class);
						startActivity(intent);
						break;
				}
				// The dialog closes after any choice, including after starting the edit screen.
				dialogshow.cancel();// 关闭对话框
			}
		});
		dialogshow.setContentView(viewShuxing);
		dialogshow.show();
	}

	// ===================监听返回键实现返回功能===================

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Only the first event of a held key navigates, so holding back does not open the
			// screen again and again; repeats are still consumed.
			if(event.getRepeatCount() == 0)
			{
				Tool.forwardTargetValue(this, DesktopUI.SETTING);
			}
			return true;
		}
		// Only the back key is consumed here, and all other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	// 根据号码查找联系人姓名
	@SuppressLint("NewApi")
	public static String getContactByName(String phoneNumber)
	{
		// An empty string, not null, marks "no name found", and callers test for both.
		String showName = "";
		if(phoneNumber == null || "".equals(phoneNumber))
		{
			return showName;
		}
		// 优先从已加载的联系人列表中查找
		if(Contect.m_arrayListContact != null)
		{
			int len = Contect.m_arrayListContact.size();
			for(int index = 0; index < len; index++)
			{
				try
				{
					Object objectname = Contect.m_arrayListContact.get(index).get(Contect.CONTACTITEM[0]);// 读取指定位置的姓名
					Object objectphone = Contect.m_arrayListContact.get(index).get(Contect.CONTACTITEM[1]);// 读取指定位置的号码
					String name = "";
					String phone = "";
					if(objectname != null)
					{
						name = objectname.toString();
					}
					if(objectphone != null)
					{
						phone = objectphone.toString();
					}
					// One contact's phone field may hold several numbers joined by '|'. Each one
					// is compared after Tool.cutePhone on both sides, with trimming in the
					// several-number case.
					if(phone != null)
					{
						if(phone.indexOf("|") > -1)
						{
							String[] phones = phone.split("\\|");
							for(int i = 0; i < phones.length; i++)
							{
								if(Tool.cutePhone(phones[i]).trim().equals(Tool.cutePhone(phoneNumber).trim()))
								{
									// The loop does not stop at a match, so if several contacts
									// share the number, the last one in the list gives the name.
									showName = name;
								}
							}
						}
						else
						{
							if(Tool.cutePhone(phone).equals(Tool.cutePhone(phoneNumber)))
							{
								showName = name;
							}
						}
					}
				}
				catch(Exception e)
				{
					// A failure on one entry is logged and skipped, so the rest of the list is
					// still searched.
					e.printStackTrace();
				}
			}
			return showName;
		}
		else
		{
			// The fallback is an exact match on the stored number column, so numbers stored in a
			// different format are not found here. Only the first matching row's display name is
			// used.
			Cursor cursor = ApplicationBase.ThisApp.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "data1=?", new String[] { phoneNumber }, null);
			if(cursor != null)
			{
				if(cursor.moveToFirst())
				{
					showName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
			return showName;
		}
	}
}
