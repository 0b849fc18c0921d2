/*
 * Shows a contact list loaded from a remote server, lets the user search it and jump through it
 * with a letter strip, and offers call, text, edit and delete for each contact. onCreate builds
 * the views and sends the list request. The reply comes back through myHandler, which parses it
 * into arrayList, sorts it by first letter and binds it to HBContact_Phone_Adapter for both the
 * ListView and the search box. The search filter stores the typed text in m_inputStr, and getView
 * reads it to highlight matches. Edit and delete stash the target contact in strID and the other
 * str fields before their request, and the handler changes arrayList only after the reply carries
 * Data.Value "0".
 */
package com.dorlatix.newAndroidzb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysabex.util.DataBaseForArea;
import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ContactTongbuNetlook extends BaseActivity {
	/**
	 * Created in onCreate before initLine, because getNetContact uses it at once; the delete
	 * callback recreates it if it is null.
	 */
	private Data data;// 数据对象
	/**
	 * Twenty-eight entries: an empty band at index 0, then A to Z, then '#'. Band i of the index
	 * strip spans font_h*i to font_h*(i+1) pixels, and its string is compared with each row's
	 * LETTER value.
	 */
	private String[] keywords = { "", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "#" };// 索引A-Z
	/**
	 * Set once in HBContactLetter.onDraw as the list height divided by keywords.length. While it
	 * is 0 no touch band can match, so the strip does nothing before the first draw.
	 */
	private float font_h;// ListView索引的单元字符的高度
	private FrameLayout keyword_phone_layout;// 索引的背景
	private View m_letterView;
	private TextView m_DialogText;
	private int index;
	private float y1;
	private float x1;
	private float middle_h;
	private HBContactLetter lettercanvas;
	/**
	 * Current search text, written by SimpleFilter and read by getView to highlight matches; null
	 * until the first filter run and "" after the box is cleared.
	 */
	private String m_inputStr;
	private View search_view;// 搜索布局
	private ListView listphone;// 通讯薄总的联系人
	/**
	 * Master list of contact rows, each a map keyed by formnet. Filtered lists shown by the
	 * adapter hold the same map objects, so a change to a map shows in both, but a removal needs a
	 * new filter run.
	 */
	private ArrayList<HashMap<String, Object>> arrayList ;
	public HashMap<String, Object> mapcheck;
	private HashMap<String, Object> mapPHONEC;
	private int contactNums;// 联系人的数目
	private ToPY py;// 汉语转换为拼音
	private AutoCompleteTextView phone_textView;// 搜索框
	public HBContact_Phone_Adapter phone_adapter;// 电话列表的数据适配器对象
	public TextView texttitle;
	public View viewShuxing;
	public AdapterDialog adaptercheck1;
	public Dialog dialogshow;
	public RelativeLayout layoutListView;
	private WindowManager mWindowManager;// 操作单个活动区域的管理类
	public ListView listcheck;
	public ArrayList<HashMap<String, Object>> arraylistcheck;
	/**
	 * Row map keys; entry i is bound to view id tonet[i], so the two arrays must keep the same
	 * order and length.
	 */
	private final String[] formnet = { "NAME" , // 名字
			"PHONE" , // 电话
			"PINGYING" , // 拼音
			"LETTER" , // 拼音首字母
			"ADDRESS"  , // 附加内容
			"NETID" //云端ID
	};
	private int[] tonet = { R.id.inviteShowname ,// 名字
			R.id.invitephone ,// 电话
			R.id.invitepinyin ,// 拼音
			R.id.inviteletter ,// 拼音首字母
			R.id.address_select ,// 附加内容：归属地
			R.id.invitecontactid , // 联系人云端id
			};
	private LinearLayout layoutload;//加载框
	/**
	 * Maps a touch on the letter strip to a band. With x in [0,60) and font_h 30, y = 95 falls in
	 * band 3 and selects "C". It shows the floating letter and scrolls the list to the first row
	 * with that letter; returning true keeps the MOVE and UP events coming to this listener.
	 */
	private View.OnTouchListener touchlist_phone = new View.OnTouchListener() {// 设置侦听
		public boolean onTouch(View v, MotionEvent event) {// 点击动作
			x1 = event.getX();// 设置X轴坐标
			y1 = event.getY();// 设置Y轴坐标
			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) {// 如果点击或移动中
				for (int i = 0; i < keywords.length; i++) {
					if (x1 >= 0.0f && x1 < 60.0f && // 60.0f代表ListView中索引滚动区域的宽度
							y1 >= font_h * i && y1 < font_h * (i + 1)) {
						if (m_DialogText != null && m_letterView != null) {
							if (keyword_phone_layout != null) {
								keyword_phone_layout
										.setBackgroundResource(R.drawable.contact_list_scroll_pressed);
								lettercanvas.invalidate();
							}
							if (m_DialogText != null) {
								m_DialogText.setText(keywords[i]);// 字母索引中的字母
							}
							m_letterView.setVisibility(View.VISIBLE);// 弹出的字母布局显示
						}
						if (listphone != null && listphone.isShown()) {// 联系人列表显示中
							index = getSelIndex_Phone(keywords[i]);// 获取与所点击的首字母相同的索引
							if (index != -1) {
								// Plus one because position 0 of the ListView is the search header
								// added in initLine, while index counts rows in arrayList.
								listphone.setSelection(index + 1);// 设置列表选定的行
							}
						}
						break;
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {// 鼠标抬起
				if (m_letterView != null) {// 如果弹出的字母浮动框存在
					if (m_DialogText != null) {
						m_DialogText.setBackgroundDrawable(null);
						m_letterView.setVisibility(View.GONE);
						lettercanvas.invalidate();
					}
					if (keyword_phone_layout != null) {
						keyword_phone_layout
								.setBackgroundResource(R.drawable.contact_list_scroll_normal);
					}
				}
			}
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.contact_tongbunetlook);//设置布局
		data = new Data();
		ApplicationBase.getThisApp().addActivity(this);//添加该activity
		initLine();// 设置联系人列表布局
		initWinWord();// 设置字母滚动索引
	}

	public void onResume() {
		super.onResume();
		// Reloads stored credentials only when either value is null or empty, since every request
		// URL built here embeds Data.username and a hash that includes the password.
		if (Data.username == null || Data.username.equals("")
				|| Data.password == null || Data.password.equals("")) {
			Data.getSaveData(ContactTongbuNetlook.this);
		}
	}

	public void onPause() {
		super.onPause();
		// The floating letter lives in its own window added through the WindowManager, not in this
		// layout, so it is hidden here to keep it from staying on screen.
		try {
			if (m_DialogText != null) {
				m_DialogText.setVisibility(View.GONE);
			}
			if (m_letterView != null) {
				m_letterView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Data.getWandH(this);//获取活动区域宽高
	}

	public void onDestroy() {
		try {
			// The letter view was added straight to the WindowManager in initWinWord, so it has to
			// be removed here; exceptions are caught because adding it may have failed.
			if (mWindowManager != null && m_letterView != null) {
				mWindowManager.removeView(m_letterView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void initLine() {
		layoutload=(LinearLayout) findViewById(R.id.layoutload);
		layoutListView=(RelativeLayout)findViewById(R.id.layout1);
		btn_back = (TextView) this.findViewById(R.id.back);// 返回按钮
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContactTongbuNetlook.this.finish();// 结束当前Activity
			}
		});
		listphone = (ListView) findViewById(R.id.listnetcontact);
		listphone.setCacheColorHint(0);//列表滚动时的黑色背景
		// Shows the loading panel and hides the list area until the first reply reaches myHandler.
		setShow(0);
		search_view = LayoutInflater.from(this).inflate(
				R.layout.search_layout, null);
		phone_textView = (AutoCompleteTextView) search_view
				.findViewById(R.id.autocomplete);// 输入框
		// A threshold of 1 starts filtering from the first typed character. A drop-down width of 0
		// keeps the suggestion popup from covering the list; matches show in the list itself
		// because the list and the box share one adapter.
		phone_textView.setThreshold(1);
		phone_textView.setDropDownWidth(0);
		phone_textView.setHint("请输入拼音,姓名,号码搜索联系人");
		// The header goes in before buildContectThread sets the adapter, and it takes list
		// position 0.
		listphone.addHeaderView(search_view);// 为联系人列表界面添加一个搜索框
		getNetContact();//获取云端通讯录
		setOnItemClick();//设置点击列表项事件监听
	}

	/**
	 * Tap and long press do the same thing; the long-press handler returns true so no plain click
	 * follows it.
	 */
	private void setOnItemClick() {
		if (listphone != null) {
			listphone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					setClick(view);
				}
			});
			listphone.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					setClick(view);
					return true;
				}
			});
		}
	}

	/**
	 * Reads the contact back from the row's own TextViews rather than from arrayList, so it relies
	 * on getView having filled that row's name, phone and NETID fields.
	 */
	private void setClick(View view) {
		TextView tvName = (TextView) view.findViewById(tonet[0]);
		String name = tvName.getText().toString();
		TextView tvPhone = (TextView) view.findViewById(tonet[1]);
		String phone = tvPhone.getText().toString();
		TextView tvID = (TextView) view.findViewById(tonet[5]);
		String ID = tvID.getText().toString();
		this.showCallType(this, name, phone,ID, 0);
	}

	/**
	 * Builds and shows a menu dialog with four fixed rows; positions 0 to 3 choose call, text,
	 * edit and delete in the item listener below. The dialog and its list are kept in fields, so
	 * each call replaces the previous ones.
	 */
	public void showCallType(Activity context, final String name,
			final String number, final String conId,final long position) {
		dialogshow = new Dialog(context, R.style.mydialog);
		dialogshow.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogshow.setCanceledOnTouchOutside(true);

		// 加布局
		viewShuxing = LayoutInflater.from(this).inflate(R.layout.showdoilog,
				null, false);
		ImageView line = (ImageView) viewShuxing.findViewById(R.id.h_line);
		LinearLayout layout = (LinearLayout) viewShuxing
				.findViewById(R.id.bottom_menu_layout);
		TextView text_close = (TextView) viewShuxing
				.findViewById(R.id.text_close);
		LinearLayout layout1 = (LinearLayout) viewShuxing
				.findViewById(R.id.layout1);
		LinearLayout layout2 = (LinearLayout) viewShuxing
				.findViewById(R.id.layout2);
		line.setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.VISIBLE);
		// Close row: only ACTION_UP cancels the dialog, and returning true consumes the whole
		// gesture.
		layout2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.color.dialog_menu_close_s);
					text_close.setTextColor(Color.rgb(255, 255, 255));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.color.dialog_menu_close_s);
					text_close.setTextColor(Color.rgb(255, 255, 255));
					dialogshow.cancel();
				}
				return true;
			}
		});
		listcheck = (ListView) viewShuxing.findViewById(R.id.dialoglist);
		listcheck.setCacheColorHint(0);

		arraylistcheck = new ArrayList();
		ImageButton imghelp = (ImageButton) viewShuxing
				.findViewById(R.id.imgright);
		// Toggles the adapter's isShow flag and redraws the menu; any exception is ignored.
		imghelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					adaptercheck1.isShow = !adaptercheck1.isShow;
					adaptercheck1.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		});
		texttitle = (TextView) viewShuxing.findViewById(R.id.texttitle);
		texttitle.setText(name + "(" + number + ")");

		mapcheck = new HashMap<String, Object>();
		mapcheck.put("ItemTextB", "拨打电话");
		mapcheck.put("ItemTextS", "中华通可以给全球任意手机拨打电话");
		arraylistcheck.add(mapcheck);
		mapcheck = new HashMap<String, Object>();
		mapcheck.put("ItemTextB", "发送短信");
		mapcheck.put("ItemTextS", "中华通可以给手机发送短信");
		arraylistcheck.add(mapcheck);
		mapcheck = new HashMap<String, Object>();
		mapcheck.put("ItemTextB", "修改该联系人");
		mapcheck.put("ItemTextS", "");
		arraylistcheck.add(mapcheck);
		mapcheck = new HashMap<String, Object>();
		mapcheck.put("ItemTextB", "删除该联系人");
		mapcheck.put("ItemTextS", "");
		arraylistcheck.add(mapcheck);
		adaptercheck1 = new AdapterDialog(context, arraylistcheck,
				R.layout.showdoilog_css1, new String[] { "ItemTextB",
						"ItemTextS" }, new int[] { R.id.textbig, R.id.textsmall });
		listcheck.setAdapter(adaptercheck1);
		listcheck.setVisibility(View.VISIBLE);
		listcheck.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int type, long id) {
				switch (type) {
				case 0:
					OperateNumber(number, name, conId, 0);// 拨打电话
					break;
				case 1:
					OperateNumber(number, name, conId, 4);// 发短信
					break;
				case 2:
					// A phone value such as "A | B" holds a mobile and a fixed number; the two
					// trimmed parts fill the edit dialog's mobile and fixed fields.
					if (number != null && number.indexOf("|") > -1) {
						String[] numbers = Data.split(number, "|");
						showDialogChangeCon(name,
								numbers[0].toString().trim(),
								numbers[1].toString().trim(), conId);
					} else {
						showDialogChangeCon(name, number, "", conId);
					}
					break;
				case 3:
					// Asks for confirmation first. Only eventModel 1 from the callback sends the
					// request, and only when the contact has a cloud ID. strID remembers which row
					// to drop when the reply reaches case 1 of myHandler.
					Tool.showDialogOKCancelButton(ContactTongbuNetlook.this,
							"删   除", "取   消", "该操作将删除您云端通信录里面的 "
									+ name + "(" + number + ")" + ",是否继续？",
							null, new FastCallBack() {
								public void callback(int eventModel, Object ob) {
									if (eventModel == 1) {
										if (data == null) {
											data = new Data();
										}
										Tool.logOut("=====conId===" + conId);
										if (conId != null
												&& !"".equals(conId)) {
											Tool.showDialogProgress(
													ContactTongbuNetlook.this,
													"正在删除该联系人,请稍候", true);
											strID = conId;
											data.isCASMS = false;
											data.startHttp(
															ContactTongbuNetlook.this,
															myHandler,// 脉络更新
															"/newinface/delcontact.asp"
																	+ "?username="
																	+ Data.username
																	+ "&pwd="
																	+ Data.MD5("DELETE_SALT_PLACEHOLDER"
																	+ Data.username
																	+ Data.password)
																	+ "&ID="
																	+ conId,
															1);
										}
									}
								}
							}, null);
					break;
				}
				// Runs after every choice, so the menu closes while any confirm, number-list or
				// edit dialog opened above stays up.
				dialogshow.cancel();
			}
		});
		dialogshow.setContentView(viewShuxing);// 设置弹出的布局
		dialogshow.show();
	}
	/**
	 * A value whose last '|' is past index 0 is split, and the user picks one number from a list;
	 * otherwise the single trimmed number is used. Either way the number cleaned by Data.cutePhone
	 * goes to m_selectPhone and on to CheckNumber with the same type. A null or empty value only
	 * shows an error.
	 */
	public void OperateNumber(String number, final String name,
			final String contactID, final int type) {//显示选择号码的对话框
		if (number != null && !"".equals(number)) {
			if (number.lastIndexOf("|") > 0) {
				final String[] allphone = Data.split(number, "|");
				Tool.showDialogList(this, null, allphone, new FastCallBack() {
					public void callback(int currentPosition, Object ob) {
						m_selectPhone = Data
								.cutePhone(allphone[currentPosition].toString());
						CheckNumber(name, m_selectPhone, contactID, type);
					}
				}, true);
			} else {
				m_selectPhone = Data.cutePhone(number.trim());
				CheckNumber(name, m_selectPhone, contactID, type);
			}
		} else {
			Tool.showDialogOKButton(this, "您要操作的号码有误.", null);
		}
	}

	/**
	 * Types used here: 0 means call using the saved dial style, 1 and 2 come from that style, 3
	 * places a local call through the system, and 4 sends a text. Any type above 3 selects the
	 * "send" wording in the error messages.
	 */
	private void CheckNumber(String strName, String strPhone, String contactID,
			int type) {//验证号码是否合法
		// Example: with Data.dialStyle 3 and getNetTyle returning 1, type 0 becomes 1; when it
		// returns 2 or more, type becomes 2. Any other dial style leaves type at 0, which takes
		// the call path below.
		if (type == 0) {
			if (Data.dialStyle == 1) {
				type = 1;
			} else if (Data.dialStyle == 2) {
				type = 2;
			} else if (Data.dialStyle == 3) {
				if (Data.getNetTyle(this) < 2) {
					type = 1;
				} else {
					type = 2;
				}
			}
		}
		// ACTION_CALL places the call at once, without showing the dialer, and needs the
		// CALL_PHONE permission.
		if (type == 3 && strPhone != null && !"".equals(strPhone)) {
			Intent callIntent = new Intent(Intent.ACTION_CALL);// 拨打本地电话
			callIntent.setData(Uri.parse("tel:" + strPhone));
			startActivity(callIntent);
			return;
		} else {
			// 检查国内手机号码
			if (strPhone.startsWith("13") || strPhone.startsWith("14")
					|| strPhone.startsWith("15") || strPhone.startsWith("18")
					|| strPhone.startsWith("0")) {
				if (strPhone.length() < 11) {// 不合法，提示
					String showMessage = "";
					if (type > 3) {
						showMessage = "您要发送的号码[" + strPhone + "]有误.";
					} else {
						showMessage = "您要呼叫的号码[" + strPhone + "]有误.";
					}
					Tool.showDialogOKButton(this, showMessage, null);
					return;
				} else if (!Data.isConnect(this)) {
					Tool.showSetNet(this);
					return;
				}
				// Type 4 opens the SMS screen with the name and phone; every other type goes to
				// Tool.showDial with myHandler.
				if (type == 4) {
					HashMap<String, String> intentData = new HashMap<String, String>();
					intentData.put("name", strName);
					intentData.put("phone", strPhone);
					Tool.forwardTarget2(this, Newsmstext.class, intentData,
							false);
				} else {
					Tool.showDial(this, strName, strPhone, myHandler, 0);
				}
				return;
			} else {
				// For other numbers, when Tool.checkIsMobile accepts them, texting is refused, and
				// calling needs a non-empty area code from Tool.getQuhao; without one, the
				// area-code setup is shown instead.
				if (Tool.checkIsMobile(strPhone)) {// 合法的手机号码，
					if (type == 4) {
						Tool.showDialogOKButton(this, "您要发送的号码[" + strPhone
								+ "]有误.", null);
					} else {
						String quhao = Tool.getQuhao(this);
						if (quhao != null && !"".equals(quhao)) {
							m_selectPhone = strPhone;
							Tool.showDial(this, strName, m_selectPhone,
									myHandler, 0);
						} else {
							Tool.showSetQuhao(this);
						}
					}
					return;
				} else {
					String showMessage = "";
					if (type > 3) {
						showMessage = "您要发送的号码[" + strPhone + "]有误.";
					} else {
						showMessage = "您要呼叫的号码[" + strPhone + "]有误,固定电话前请加区号.";
					}
					Tool.showDialogOKButton(this, showMessage, null);
					return;
				}
			}
		}
	}
	/**
	 * Requests the first page of up to 500 contacts. The pwd parameter is an MD5 over a fixed
	 * prefix, the username and the password. isCASMS is set true for this request and false for
	 * delete and edit.
	 */
	private void getNetContact() {
		data.isCASMS = true;
		data.startHttp(this, myHandler,// 脉络更新
				"/newinface/displaycontact.asp" + "?username=" + Data.username + "&pwd="
						+ Data.MD5("LIST_SALT_PLACEHOLDER" + Data.username + Data.password)
						+ "&pagtotal=500&pags=1", 0);
	}
	/**
	 * Opens the edit dialog prefilled with the name, mobile and fixed number. Without a cloud ID
	 * nothing opens, because the request needs the ID parameter.
	 */
	private void showDialogChangeCon(String conName, String conmob,String conphone,String conid) {
		if(conid==null||"".equals(conid)){
			return;
		}
		passDialog = new Dialog(this, R.style.dialogshow);
		passDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		passDialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(
				R.layout.showdialog_changnetcontact, null, false);
		Button updateButton = (Button) view.findViewById(R.id.submit_update);
		Button rightButton = (Button) view.findViewById(R.id.reset_bt);
		final EditText etv1 = (EditText) view.findViewById(R.id.edittextoldmm);//名字
		final EditText etv2 = (EditText) view.findViewById(R.id.edittextnewmm);//手机号
		final EditText etv3 = (EditText) view.findViewById(R.id.edittextnewmmqr);//固定号
		if (conName != null) {
			etv1.setText(conName);
		}
		if(conmob != null){
			etv2.setText(conmob);
		}
		if(conphone != null){
			etv3.setText(conphone);
		}
		updateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String tempname = etv1.getText().toString().trim();
				String temmobile = etv2.getText().toString().trim();
				String tempphone = etv3.getText().toString().trim();
				// At least one of the two numbers must be non-empty; the name may be empty.
				if ((temmobile == null || "".equals(temmobile)) && (tempphone == null || "".equals(tempphone))) {
					Tool.showDialogOKButton(ContactTongbuNetlook.this,
							"联系人的号码不能为空", null);
				} else {
					if ( !Data.isConnect(ContactTongbuNetlook.this)) {
						Tool.showSetNet(ContactTongbuNetlook.this);
					}else {
						Tool.showDialogProgress(ContactTongbuNetlook.this,
								"正在修改联系人,请稍候...", true);
						// Stashed so case 2 of myHandler can rewrite the matching row after the
						// server confirms; a second edit sent before that reply would overwrite
						// them.
						strName = tempname;
						strMobile = temmobile;
						strPhone = tempphone;
						strID=conid;
						data.isCASMS = false;
						data.startHttp(
								ContactTongbuNetlook.this,
										myHandler,// 脉络更新
										"/newinface/modifcontact.asp" + "?username="
												+ Data.username + "&pwd="
												+ Data.MD5("MODIFY_SALT_PLACEHOLDER"
														+ Data.username + Data.password)
														+ "&contactname="
														+ URLEncoder.encode(tempname)
														+ "&contactmoblie="
														+ URLEncoder.encode(temmobile)
														+ "&contactphone="
														+ URLEncoder.encode(tempphone)
														+ "&ID="
														+ conid,
														2);
						Tool.closeInput(ContactTongbuNetlook.this);
					}
					// The dialog closes both after sending and when there is no network, but it
					// stays open after the empty-number error.
					try {
						passDialog.cancel();
					} catch (Exception e) {
					}
				}
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					passDialog.cancel();
				} catch (Exception e) {
				}
			}
		});
		passDialog.setContentView(view);
		passDialog.show();
	}

	/**
	 * Case 0 handles the contact list, case 1 a delete and case 2 an edit; all three read the
	 * reply from the static Data.Msg and Data.Value.
	 */
	public Handler myHandler = new Handler() {// 主要处理更新脉络请求传来的信息
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 获取通讯录
				// On error the message is shown as a toast; a parse failure is written out through
				// Data.SaveToSD.
				if (data.isError) {
					Toast.makeText(ContactTongbuNetlook.this, Data.Msg,
							Toast.LENGTH_LONG).show();
				} else {
					try {
						try {
							data.decodeContactsNet(Data.Msg, "result");
						} catch (Exception e) {
							Data.SaveToSD(" decodeContactsNet contact  msg="+e.getMessage());
						}
						if (Contect.contactsNetNames == null
								|| Contect.contactsNetNames.length <= 0) {
							// An empty result shows a toast only when the reply contains a <count>
							// tag, so a reply without it gives no message.
							if (Data.Msg != null
									&& Data.Msg.indexOf("<count>") > -1) {
								Toast.makeText(ContactTongbuNetlook.this,"云端联系人数据为空", Toast.LENGTH_LONG).show();
							}
						} else {
							buildContectThread();
						}
					} catch (Exception e) {
						Data.SaveToSD(" new contact  msg="+e.getMessage());
					}
				}
				// Runs on both success and failure, so the loading panel always gives way to the
				// list area.
				setShow(1);
				break;
			case 1://删除联系人
				Tool.closeDialogProgress();
				Tool.showDialogOKButton(ContactTongbuNetlook.this,
						Data.Msg == null ? "" : Data.Msg, null);
				// The server message is shown in every case, but the local row is removed only
				// when Data.Value is "0".
				if ("0".equals(Data.Value)) {
					delPhoneList(strID);
				}
				break;
			case 2:// 修改联系人
				Tool.closeDialogProgress();
				Tool.showDialogOKButton(ContactTongbuNetlook.this,
						Data.Msg == null ? "" : Data.Msg, null);
				if ("0".equals(Data.Value)
						&& (strID!=null&&!"".equals(strID))) {
					changePhoneList(strID);
				}
				break;
			}
		}
	};

	/**
	 * Turns Contect.contactsNetNames into row maps and appends them to arrayList rather than
	 * replacing it. Column 0 is the cloud ID, 1 the name, and 2 and 3 the two numbers. It runs
	 * synchronously inside myHandler.
	 */
	private void buildContectThread() {
		if (arrayList == null) {
			arrayList = new ArrayList<HashMap<String, Object>>();
		}
		int size=0;
		if(Contect.contactsNetNames!=null){
			size=Contect.contactsNetNames.length;
		}
		if (size>0) {
			String dia = "";
			String pinyin = "#";
			if (py == null) {
				py = new ToPY();
			}
			for (int index = 0; index < size; ++index) {
				// Example: column 2 "111" and column 3 "222" give "111 | 222", column 3 alone
				// gives "222", and with both empty the contact is skipped and not counted.
				if(Contect.contactsNetNames[index][2]==null){
					dia=("");
				}else{
					dia=(Contect.contactsNetNames[index][2]);
				}
				if(Contect.contactsNetNames[index][3]!=null&&!"".equals(Contect.contactsNetNames[index][3])){
					if("".equals(dia)){
						dia=(Contect.contactsNetNames[index][3]);
					}else{
						dia = (dia +" | "+ Contect.contactsNetNames[index][3]);
					}
				}
				if ((dia == null || "".equals(dia))) {
					continue;
				}
				++contactNums;//联系人数目+1
				try {
					pinyin = py.getFirstPY(Contect.contactsNetNames[index][1], "\\n");
				} catch (Exception ep) {
					pinyin = "#";
				}
				// The first pinyin character is upper-cased; anything outside A-Z, an empty pinyin
				// or a failed conversion becomes '#', the last entry of keywords.
				char ch = '#';
				try {
					ch = pinyin.charAt(0);
					if ((ch >= 'a') && (ch <= 'z')) {
						ch = (char) (ch - 'a' + 'A');
					}
					if (!((ch >= 'A') && (ch <= 'Z'))) {
						ch = '#';
					}
				} catch (Exception e) {
					ch = '#';
				}
				String ln2 = "#";
				try {
					ln2 = "" + ch;
				} catch (Exception ep) {
				}
				mapPHONEC = new HashMap<String, Object>();// 联系人的一个单元
				mapPHONEC.put(formnet[0], Contect.contactsNetNames[index][1]);
				mapPHONEC.put(formnet[1], dia);
				mapPHONEC.put(formnet[2], pinyin);
				mapPHONEC.put(formnet[3], ln2);
				// ADDRESS stays empty for two-number entries. A number starting with "00" is
				// looked up in the country table, "800" gets a fixed label, and any other number
				// gets the result of Tool.getGuiShuDi.
				if(dia!=null&&dia.indexOf("|")>-1){
					mapPHONEC.put(formnet[4], "");
				}else if(dia.startsWith("00")){
					DataBaseForArea.PhoneAreaCallback phoneAreaCallback = DataBaseForArea
					.QueryPhonCounryArea(dia);
					mapPHONEC.put(formnet[4], phoneAreaCallback.cardName);
				}else if(dia.equals("800")){
					mapPHONEC.put(formnet[4], "中华通客服");
				}else{
					mapPHONEC.put(formnet[4], Tool.getGuiShuDi(dia));
				}
				mapPHONEC.put(formnet[5],Contect.contactsNetNames[index][0] );
				arrayList.add(mapPHONEC);
			}
		}
		// '#' is swapped for '[', which comes right after 'Z' in character order, so rows without
		// a letter sort last: 'B' against '#' gives 66 - 91, a negative result, so B goes first.
		// Collections.sort is stable, so rows with the same letter keep the server's order.
		Collections.sort(arrayList, new Comparator<Map<String, Object>>() {// 重写此排序方法，按照首拼音字母排序
					public int compare(Map<String, Object> object1,
							Map<String, Object> object2) {
						String s1 = object1.get(formnet[3]).toString();
						String s2 = object2.get(formnet[3]).toString();
						char ch1 = s1.charAt(0);
						char ch2 = s2.charAt(0);
						if (ch1 == '#')
							ch1 = '[';
						if (ch2 == '#')
							ch2 = '[';
						return ch1 - ch2;
					}
				});
		if (arrayList != null && arrayList.size() > 0) {// 联系人列表不为空
			// The adapter is built once and keeps a reference to arrayList; later calls reattach
			// the existing one.
			if (phone_adapter == null) {
				phone_adapter = new HBContact_Phone_Adapter(this, arrayList,// 数据适配器
						R.layout.contact_invite_css, formnet, tonet); //格式
			}
			try {
				layoutListView.setVisibility(View.VISIBLE);
				layoutload.setVisibility(View.GONE);
				// Uses the same adapter as the list, so filtering from the search box changes the
				// rows the list shows.
				phone_textView.setAdapter(phone_adapter);// 筛选器
				listphone.setAdapter(phone_adapter);// 列表加载数据适配器
				listphone.setVisibility(View.VISIBLE);// 列表可视
			} catch (Exception ea) {
				ea.printStackTrace();
			}
		} 
	}

	/**
	 * Adds the floating letter preview as a separate window over the activity, flagged not
	 * focusable and not touchable so it never takes input. It then puts HBContactLetter into the
	 * index strip and attaches touchlist_phone to the strip.
	 */
	private void initWinWord() {
		if (mWindowManager != null) {
			mWindowManager = null;
		}
		if (m_DialogText != null) {
			m_DialogText = null;
		}
		try {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			mWindowManager = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			m_letterView = LayoutInflater.from(this).inflate(
					R.layout.layout_letter, null);
			m_DialogText = (TextView) m_letterView
					.findViewById(R.id.lettertext);
			// Starts invisible; the strip's touch listener shows and hides it.
			m_letterView.setVisibility(View.INVISIBLE);
			mWindowManager.addView(m_letterView, lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			keyword_phone_layout = (FrameLayout) this
					.findViewById(R.id.keyword_phone_layout);
			lettercanvas = new HBContactLetter(this);
			keyword_phone_layout.addView(lettercanvas);
			keyword_phone_layout.setOnTouchListener(touchlist_phone);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the position in arrayList of the first row whose LETTER equals key, or -1. Because
	 * the list is sorted by letter, that row starts the section. It searches arrayList, not the
	 * filtered rows the adapter may be showing.
	 */
	private int getSelIndex_Phone(String key) {
		int selIndex = -1;
		if (arrayList != null && arrayList.size() > 0) {
			int size = arrayList.size();
			Map<String, ?> h;
			for (int c = 0; c < size; ++c) {
				h = arrayList.get(c);
				if (h != null && h.get(formnet[3]).toString().equals(key)) {
					selIndex = c;
					break;
				}
			}
		}
		return selIndex;
	}

	/**
	 * Draws nothing of its own; onDraw only sets the shared sizes once the views have been laid
	 * out.
	 */
	public class HBContactLetter extends View {
		int hhegiht;//活动区域高度
		int th;
		Bitmap bitmap;

		public HBContactLetter(Context context) {
			super(context);
			hhegiht = getWindowManager().getDefaultDisplay().getHeight();// 获取屏幕高度
		}

		public HBContactLetter(Context context, AttributeSet attrs) {
			super(context, attrs);
			hhegiht = getWindowManager().getDefaultDisplay().getHeight();// 获取屏幕高度
		}
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// middle_h is computed once: 420 when layoutTop is null, otherwise the screen height
			// minus the top layout's height minus th.
			if (middle_h <= 0.0f) {
				if (layoutTop != null) {
					middle_h = hhegiht - layoutTop.getHeight() - th;
				} else {
					middle_h = 420.0f;
				}
			}
			// Integer division: a list 850 pixels tall gives 850 / 28 = 30, so band 27 ('#') ends
			// at 840 and touches below that match nothing.
			if (font_h == 0)
				font_h = listphone.getHeight() / keywords.length;
		}
	}

	/**
	 * Holds one row's six TextViews in tonet order and is kept as the row view's tag, so
	 * findViewById runs only once per inflated row.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView phone;
		public TextView pinyin;
		public TextView letter;
		public TextView address;
		public TextView netid;
	}

	/**
	 * Serves rows from adapterArrayList, which starts as arrayList and is replaced by each filter
	 * result; keys and ids are the parallel formnet and tonet arrays.
	 */
	public class HBContact_Phone_Adapter extends BaseAdapter implements
			Filterable {

		/**
		 * Rows with an empty NAME are disabled; getView draws them as a section label taken from
		 * ADDRESS.
		 */
		public boolean isEnabled(int position) {

			return !adapterArrayList.get(position).get(keys[0]).equals("");

		}

		public String[] keys;
		private int resource;
		private Context context;
		private int[] ids;
		private LayoutInflater layoutInflater;
		private ArrayList<HashMap<String, Object>> adapterArrayList;
		private ViewHolder viewholder;
		private SimpleFilter mFilter;

		public HBContact_Phone_Adapter(Context context,
				ArrayList<HashMap<String, Object>> group, int resource,
				String[] keys, int[] ids) {

			this.context = context;
			adapterArrayList = group;
			this.resource = resource;
			this.keys = keys;
			this.ids = ids;
		}

		// 被用来获取显示数据源的信息,决定ListView的长度，getCount()=0,就不显示
		public int getCount() {
			return adapterArrayList.size();
		}

		// 获取某个位置的数据
		public Object getItem(int position) {
			return adapterArrayList.get(position);
		}

		// 获取位置ID
		public long getItemId(int position) {
			return position;
		}

		// 告诉列表，各个单元项中显示的内容及样式是什么
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(resource, null, false);// 加载布局
				viewholder = new ViewHolder();
				viewholder.name = (TextView) convertView.findViewById(ids[0]);
				viewholder.phone = (TextView) convertView.findViewById(ids[1]);
				viewholder.pinyin = (TextView) convertView.findViewById(ids[2]);
				viewholder.letter = (TextView) convertView.findViewById(ids[3]);
				viewholder.address = (TextView) convertView.findViewById(ids[4]);
				viewholder.netid=(TextView) convertView.findViewById(ids[5]);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// Clears any background a recycled row view may carry.
			convertView.setBackgroundResource(0);
			String namess = adapterArrayList.get(position).get(keys[0])
					.toString();

			if (namess != null && !namess.equals(""))
			{
				convertView.findViewById(R.id.letter_tv_invite).setVisibility(
						View.GONE);
				convertView.findViewById(R.id.letter_layout_invite)
						.setVisibility(View.VISIBLE);
				String phone = adapterArrayList.get(position).get(keys[1])
						.toString();
				// With search text present, the first match is highlighted: in the name, ignoring
				// case, otherwise in the phone. Example: input "li" and name "Li Lei" give index1
				// 0 and a span from 0 to 2.
				if (m_inputStr != null && !m_inputStr.equals("")) {
					if (phone != null && !phone.equals("")) {
						int strLength = m_inputStr.length();// 搜索框中文字的长度
						int index1 = namess.toLowerCase().indexOf(
								m_inputStr.toLowerCase());
						int index2 = phone.indexOf(m_inputStr);
						if (index1 == -1) {
							index1 = namess.toUpperCase().indexOf(
									m_inputStr.toUpperCase());
						}
						viewholder.address.setText(adapterArrayList.get(position)
								.get(keys[4]).toString());
						viewholder.netid.setText(adapterArrayList.get(position)
								.get(keys[5]).toString());
						if (index1 > -1) {
							SpannableStringBuilder style = new SpannableStringBuilder(
									namess); // 这是使用了spannablestringBuilder格式
							style.setSpan(
									new ForegroundColorSpan(getResources()
											.getColor(R.color.pipeiPhone)),
									index1, index1 + strLength, 34);
							viewholder.name.setText(style);
							viewholder.phone.setText(phone);
						} else if (index2 > -1) {
							SpannableStringBuilder style = new SpannableStringBuilder(
									phone); // 这是使用了spannablestringBuilder格式
							style.setSpan(
									new ForegroundColorSpan(getResources()
											.getColor(R.color.pipeiPhone)),
									index2, index2 + strLength, 34);
							viewholder.phone.setText(style);
							viewholder.phone.setVisibility(View.VISIBLE);
							viewholder.name.setText(namess);
						} else {
							try {
								viewholder.name.setText(namess);
								viewholder.phone.setText(phone);
								viewholder.pinyin.setText(adapterArrayList
										.get(position).get(keys[2]).toString());
								viewholder.letter.setText(adapterArrayList
										.get(position).get(keys[3]).toString());
								String address = adapterArrayList.get(position)
										.get(keys[4]).toString();
								viewholder.address.setText(address);
								viewholder.netid.setText(adapterArrayList.get(position)
										.get(keys[5]).toString());
							} catch (Exception e) {
							}
						}
					}
				} else {
					viewholder.name.setText(namess);
					viewholder.phone.setText(phone);
					viewholder.pinyin.setText(adapterArrayList.get(position)
							.get(keys[2]).toString());
					viewholder.letter.setText(adapterArrayList.get(position)
							.get(keys[3]).toString());
					String address = adapterArrayList.get(position)
							.get(keys[4]).toString();
					viewholder.address.setText(address);
					viewholder.netid.setText(adapterArrayList.get(position)
							.get(keys[5]).toString());
				}
				// Keeps the row's TextViews from taking focus, so taps reach the ListView's item
				// listener.
				viewholder.name.setFocusable(false);
				viewholder.phone.setFocusable(false);
				viewholder.pinyin.setFocusable(false);
				viewholder.letter.setFocusable(false);
				viewholder.address.setFocusable(false);
				viewholder.netid.setFocusable(false);
			} else {
				convertView.findViewById(R.id.letter_tv_invite).setVisibility(
						View.VISIBLE);
				convertView.findViewById(R.id.letter_layout_invite)
						.setVisibility(View.GONE);
				TextView tv = (TextView) convertView
						.findViewById(R.id.letter_tv_invite);
				tv.setText((String) adapterArrayList.get(position).get(keys[4]));
			}
			return convertView;
		}

		public Filter getFilter() { // 自定义过滤器
			if (mFilter == null) {
				mFilter = new SimpleFilter();
			}
			return mFilter;
		}

		private class SimpleFilter extends Filter {
			private ArrayList<Map<String, ?>> mUnfilteredData;

			/**
			 * Works on a fresh copy of the master arrayList, so rows deleted from it drop out on
			 * the next run. A row matches when the text appears in the phone ignoring case, or in
			 * the name or pinyin with case kept. A null or empty prefix returns every row and
			 * resets m_inputStr to "". Filter runs this method on a worker thread, while getView
			 * reads m_inputStr on the UI thread.
			 */
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				mUnfilteredData = new ArrayList(arrayList);
				if ((prefix == null) || (prefix.length() == 0)) {
					ArrayList localArrayList = mUnfilteredData;
					results.values = localArrayList;
					results.count = localArrayList.size();
					m_inputStr = "";
				} else {
					m_inputStr = prefix.toString();
					ArrayList values = mUnfilteredData;
					int count = values.size();
					ArrayList newValues = new ArrayList(count);
					for (int i = 0; i < count; i++) {
						Map h = (Map) values.get(i);
						if (h != null) {
							if (h.get(keys[1]).toString().toLowerCase()
									.indexOf(m_inputStr.toLowerCase()) > -1) {
								newValues.add(h);
							} else if (h.get(keys[0]).toString()
									.indexOf(m_inputStr) > -1) {
								newValues.add(h);
							} else if (h.get(keys[2]).toString()
									.indexOf(m_inputStr) > -1) {
								newValues.add(h);
							}
						}
					}
					results.values = newValues;
					results.count = newValues.size();
				}
				return results;
			}

			/**
			 * Replaces the adapter's rows with the result list; with zero matches it calls
			 * notifyDataSetInvalidated instead of notifyDataSetChanged.
			 */
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				if ((ArrayList) results.values != null) {
					adapterArrayList = ((ArrayList) results.values);
					if (phone_adapter != null)
						phone_adapter.notifyDataSetChanged();
				}
				if (results.count > 0)
					notifyDataSetChanged();
				else
					notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * 0 shows the loading panel; any other value shows the list area.
	 */
	private void setShow(int index) {
		if(index==0){
			layoutload.setVisibility(View.VISIBLE);
			layoutListView.setVisibility(View.GONE);
		}else{
			layoutload.setVisibility(View.GONE);
			layoutListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pending edit or delete target, written just before a request and read when its reply reaches
	 * myHandler.
	 */
	private String strID;
	private String strName;
	private String strMobile;
	private String strPhone;
	/**
	 * Rewrites the first row whose NETID equals delid with the stashed name and numbers, and
	 * recomputes the pinyin and letter the way buildContectThread does. The row keeps its place in
	 * the list even if its letter changes. notifyDataSetChanged is enough because filtered lists
	 * hold the same map.
	 */
	private void changePhoneList(String delid) {
		if (delid != null && arrayList != null && arrayList.size() != 0) {
			int listsize = arrayList.size();
			for (int c = 0; c < listsize; c++) {
				try {
					HashMap<String, Object> h = arrayList.get(c);
					String id = h.get(formnet[5]).toString();
					if (id != null && id.equals(delid)) {
						try {
							if (py == null) {
								py = new ToPY();
							}
							String pinyin = null;
							try {
								// If getFirstPY throws, pinyin stays "", so charAt fails; that is
								// caught and leaves the letter at '#'.
								pinyin = "";
								pinyin = py.getFirstPY(strName, "\\n");
							} catch (Exception ep) {
							}
							char ch = '#';
							try {
								ch = pinyin.charAt(0);
								if ((ch >= 'a') && (ch <= 'z')) {
									ch = (char) (ch - 'a' + 'A');
								}
								if (!((ch >= 'A') && (ch <= 'Z'))) {
									ch = '#';
								}
							} catch (Exception cp) {
							}
							String ln2 = "#";
							try {
								ln2 = "" + ch;
							} catch (Exception cp) {
							}
							h.put(formnet[0], strName);
							h.put(formnet[2], pinyin);
							h.put(formnet[3], ln2);
							// With a fixed number, the phone becomes "mobile | fixed" and ADDRESS
							// is cleared, as for two-number rows from the server.
							if(strPhone!=null&&!"".equals(strPhone)){
								h.put(formnet[1], strMobile+" | "+strPhone);
								h.put(formnet[4], "");
							}else{
								h.put(formnet[1], strMobile);
								if(strMobile.startsWith("00")){
									DataBaseForArea.PhoneAreaCallback phoneAreaCallback = DataBaseForArea
									.QueryPhonCounryArea(strMobile);
									h.put(formnet[4], phoneAreaCallback.cardName);
								}else if(strMobile.equals("800")){
									h.put(formnet[4], "中华通客服");
								}else{
									h.put(formnet[4], Tool.getGuiShuDi(strMobile));
								}
							}
							h.put(formnet[5], delid);
							arrayList.set(c, h);
							break;
						} catch (Exception e) {
							e.printStackTrace();
							Tool.logOut("======arrayList.remove====e="
									+ e.getMessage());
						}
					}
				} catch (Exception e) {
					Tool.logOut("====arrayList.remove(array.get===e="
							+ e.getMessage());
				}
			}
			try {
				if (phone_adapter != null) {
					phone_adapter.notifyDataSetChanged();
				}
			} catch (Exception ep) {
			}
		}
	}

	/**
	 * Removes the first row whose NETID matches, then runs the filter again with the current
	 * search text. The adapter may be showing a separate filtered list, so without the new filter
	 * run the deleted row could still be drawn. A null m_inputStr filters to every row.
	 */
	private void delPhoneList(String delid) {
		Tool.logOut("    strDelID==" + strID);
		if (delid != null && arrayList != null && arrayList.size() != 0) {
			int listsize = arrayList.size();
			for (int c = 0; c < listsize; c++) {
				try {
					HashMap<?, ?> h = arrayList.get(c);
					String id = h.get(formnet[5]).toString();
					if (id != null && id.equals(delid)) {
						try {
							arrayList.remove(h);
							break;
						} catch (Exception e) {
							e.printStackTrace();
							Tool.logOut("======arrayList.remove====e="
									+ e.getMessage());
						}
					}
				} catch (Exception e) {
					Tool.logOut("====arrayList.remove(array.get===e="
							+ e.getMessage());
				}
			}
			try {
				phone_adapter.notifyDataSetChanged();
				phone_adapter.getFilter().filter(m_inputStr);
			} catch (Exception ep) {
				ep.printStackTrace();
			}
		}
	}

	private TextView btn_back;// 左上角的返回按钮
	/**
	 * Read in HBContactLetter.onDraw to size middle_h; when it is null there, the 420 fallback is
	 * used.
	 */
	private RelativeLayout layoutTop;// 顶端联系人列表布局
	private Dialog passDialog;
	/**
	 * Last number chosen in OperateNumber after Data.cutePhone; CheckNumber also sets it before an
	 * area-code call.
	 */
	public String m_selectPhone = "";
	
	//点击返回键时触发
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Key code 4 finishes the activity directly and reports the event as handled.
		if (keyCode == 4) {// 如果是返回键
				finish();
				flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
