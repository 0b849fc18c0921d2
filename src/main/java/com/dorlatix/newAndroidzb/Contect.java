/*
 * Shows the device's contacts as a list grouped under initial letters, with a touchable A–Z index
 * strip, a search box that filters the same list, and dialogs to call, text or delete a contact.
 * Raw contacts live in the static m_arrayListContact, are loaded through DbApiUser and are handed
 * to mHandler. buildPhoneList or reBuildPhoneList turn them into arrayListPhone, where each letter
 * gets one header row (empty name) followed by its contacts, sorted by letter with '#' last.
 * HBContact_Phone_Adapter renders arrayListPhone for both lvPhone and auto_textView_phone, and its
 * filter swaps in the matching rows. Broadcasts with action CONTECT_TAG carry an int "index" that
 * MyContectReceiver turns into an mHandler message code, so other code can add, change or remove
 * single rows without a full rebuild.
 */
package com.dorlatix.newAndroidzb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnerio.tcp.CallManager;
import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.phone.SystemPlatform;
import com.dorlatix.newAndroidzb.view.LoadingActivity;
import com.dorlatix.newAndroidzb.view.MoreActivity;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 通信录数据操作
 */
public class Contect extends BaseActivity {
	/**
	 * Broadcast action this activity listens for; senders put the handler message code in the int
	 * extra "index" and the payload in string-array extras.
	 */
	public static final String CONTECT_TAG = "com.valnerio.Contect";
	public static final int YULAN = 3;
	public static final int HELP = 4;
	public static final int FANKUI = 5;
	public static final int DELCALL = 6;
	public static final int EXIT = 7;
	
	/**
	 * Keys of each raw contact map, in the same order as the String[] {name, phones, id, version}
	 * arrays passed around; the code reads them by position, so the order must not change.
	 */
	public static final String[] CONTACTITEM = { "NAME", "PHONES", "ID", "RAW" };// 联系人条目
	/**
	 * Labels of the index strip: slot 0 is the empty search slot (shown as "搜" while touched),
	 * slots 1 to 26 are A–Z and slot 27 is "#", 28 slots in all; onDraw divides the strip height
	 * by this length and the touch handler walks it slot by slot.
	 */
	public String[] keywords = { "", "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S","T", "U", "V", "W", "X", "Y", "Z", "#"};// 字母（首页字母部分）
	public AutoCompleteTextView auto_textView_phone;
	
	
	/**
	 * Raw contacts shared by every instance of the activity; an empty list makes onResume reload
	 * from DbApiUser, and delFormSql and changeSqlData post their edits of it to the main thread.
	 */
	public static ArrayList<HashMap<String, Object>> m_arrayListContact = new ArrayList<HashMap<String, Object>>();
	/**
	 * Display rows built from the raw list: one header map per initial letter plus one map per
	 * contact, keyed by formphone and kept sorted by letter.
	 */
	public static ArrayList<HashMap<String, Object>> arrayListPhone; // 电话薄
	/**
	 * Scratch list reused by the removal methods to gather every row of one letter group before
	 * deciding what to remove.
	 */
	public ArrayList<HashMap<String, Object>> array;
	public HBContact_Phone_Adapter phone_adapter; // 显示的适配器（手机电话）

	/**
	 * Width of the index strip, refreshed on every onDraw.
	 */
	public static int wDraw; // 字母条宽度

	/**
	 * Letters that currently have a header row in arrayListPhone; consulted before adding a header
	 * so each letter appears once, and pruned when a group is removed.
	 */
	public static Vector<String> keyIndex_phone; // 按键检索字符串（手机）

	public ListView lvPhone; // 联系人
	public FrameLayout keyword_phone_layout; // 字母（手机）

	/**
	 * Height in pixels of one index slot; it stays 0 until the strip is first drawn, and while it
	 * is 0 no touch falls inside any slot, so strip touches do nothing.
	 */
	private float font_h;
	public float x1, y1; // 屏幕坐标
	/**
	 * True while a finger is on the index strip; onDraw uses it to pick the pressed or normal
	 * background on large screens.
	 */
	private boolean isPresssed;
	public HBContactLetter lettercanvas;
	/**
	 * Slot last touched on the index strip; the HBContactLetter constructor sets it to -1.
	 */
	public int indexLetter;
	/**
	 * Floating window holding mDialogText, the large letter shown while the strip is touched; it
	 * is added to the WindowManager, not to the activity layout.
	 */
	public View letterView;
	public TextView mDialogText;
	public static String selectPhone = "";
	
	private View invite_view;
	private Button button_invite;

	public Data data;
	public DbApiUser dbUser;
	public Dialog dialogshow; // 对话框联系人名称（号码）页面
	public AdapterDialog adaptercheck1;
	/**
	 * Current search text, written by the adapter's filter and read by getView to colour the
	 * matched part of each row; empty means no highlighting.
	 */
	public String inputStr; // 搜索框输入内容
	public boolean isSaveing;
	public HashMap<String, Object> mapPHONEC;



	public ImageButton contectTongbu,contectadd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contect);
		ApplicationBase.getThisApp().addActivity(this);
		// The receiver field belongs to this instance, so every new activity registers its own
		// receiver; finish or onDestroy unregisters it and nulls the field.
		if(contectReceiver == null){
			contectReceiver = new MyContectReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(CONTECT_TAG);
			// The flag overload exists from API 33; RECEIVER_NOT_EXPORTED limits delivery to
			// broadcasts from this app, while older versions use the plain overload.
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(contectReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(contectReceiver, filter);
			}
		}		
		
		// py must exist before any list is built, because every grouping step asks it for the
		// pinyin of a name.
		py = new ToPY();
		data = new Data();
		data.initSQL(this);
		
		// initView runs first because setPhoneOnlister attaches to lvPhone and the list building
		// later needs lvPhone, conloading and the search box that it looks up.
		initView();
		initWinWord();
		setPhoneOnlister();
	}

	 

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Data.getWandH(this);// 获取屏幕宽高
	}
	@Override
	public void onPause() {
		super.onPause();
		try { 
			// 初始化标识
			isPresssed = false;
		 
			// The letter overlay is a separate window, so it would stay on screen over other
			// activities unless hidden here; isPresssed is reset so the strip redraws unpressed.
			if (mDialogText != null)
				mDialogText.setVisibility(View.GONE);
			if (letterView != null)
				letterView.setVisibility(View.GONE);
	 
		} catch (Exception e) {
			e.printStackTrace();
		}
		Data.getWandH(this);// 获取屏幕宽高
	
	}

	@Override
	public void onResume() {
		super.onResume();
		// 获取屏幕宽高
		Data.getWandH(this);
		// Saved login details are reloaded only when either the user name or the password is
		// missing in memory.
		if (Data.username == null || "".equals(Data.username) || Data.password == null || "".equals(Data.password)) {
			Data.getSaveData(this);
		}
		Look_Contact.contactID="";
		
		// With no raw contacts in memory a fresh load is started behind the loading text;
		// otherwise showList rebuilds the rows from what is already held.
		if (m_arrayListContact == null || m_arrayListContact.size()==0) {
			// 重新读取联系人
			if (lvPhone!=null&&!lvPhone.isShown()){
				lvPhone.setVisibility(View.GONE);
			}
			
			if(conloading!=null){
				conloading.setVisibility(View.VISIBLE);
			}
			// dbUser is created lazily and reused; buildPhoneList, delFormSql and changeSqlData
			// follow the same pattern.
			if(dbUser==null){
				dbUser=new DbApiUser();
				dbUser.initSQL(this);
			}
			// Code 10 is the handler message whose case stores the loaded list as
			// m_arrayListContact and then calls buildPhoneList.
			dbUser.setHandler(mHandler, 10);
			dbUser.getAllUsersArraryList();
			
			Log.e("AliLog","====Contect===247=cursor=重新读联系人了==solveAdd  Contect.contactsPHONES=0=");
		}else{
			showList();
		}
		
	}
	
	/**
	 * Empties the shared list in place when it exists, so every holder of the same reference sees
	 * it empty; the next onResume then reloads contacts.
	 */
	public static void resetArrayListContact(){
		if(m_arrayListContact!=null ){
			m_arrayListContact.clear();
		}else{
			m_arrayListContact=new ArrayList<HashMap<String, Object>>();
		}
	}

	@Override
	public void finish() {
		//清理onCreate时产生的数据
		if(contectReceiver!=null){
			// Nulling the field after unregistering means a second finish call skips this block
			// instead of unregistering a receiver that is no longer registered, which throws
			// IllegalArgumentException.
			unregisterReceiver(contectReceiver);
			contectReceiver =null;
		}
		super.finish();
	}

	@Override
	public void onDestroy() {
		if(contectReceiver!=null){
			unregisterReceiver(contectReceiver);
			contectReceiver =null;
		}
		if (letterView != null) {
			try {
				this.getWindowManager().removeView(letterView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			letterView = null;
		}
		super.onDestroy();
	}

	public ListView listcheck;
	
	public TextView conloading;
	public ImageButton longadd,longchange,longsms,longdel;
	
	private void initView() { 
		
		lvPhone = (ListView) findViewById(R.id.listcontactsPhone); 
		// A cache colour hint of 0 is transparent, so the rows do not flash a solid colour behind
		// them while scrolling.
		lvPhone.setCacheColorHint(0);
		
		conloading=(TextView) findViewById(R.id.conloading);
		// The loading text shows from the start and stays until showListView switches to the list.
		conloading.setVisibility(View.VISIBLE);
		conloading.invalidate();
		
		// Shown under the list as its footer, before the adapter is set; its visibility follows
		// whether any contacts are listed.
		invite_view = LayoutInflater.from(this).inflate(R.layout.invite_layout, null);
		lvPhone.addFooterView(invite_view, null, false);

		auto_textView_phone = (AutoCompleteTextView) findViewById(R.id.autocomplete);
		// Filtering starts from the first typed character.
		auto_textView_phone.setThreshold(1);
		// A zero-width drop-down keeps the suggestion popup empty; because the box shares
		// phone_adapter with lvPhone, typing filters the main list in place.
		auto_textView_phone.setDropDownWidth(0);
		auto_textView_phone.setHint("请输入拼音,姓名,号码搜索联系人");
		
		button_invite = (Button) invite_view.findViewById(R.id.btnInvite);
		contectTongbu = (ImageButton) findViewById(R.id.contectnet);
		contectadd = (ImageButton) findViewById(R.id.contectadd);
		
		button_invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tool.forwardTarget1(Contect.this, ContactInviteUI.class);
			}
		});
		contectTongbu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tool.forwardTarget1(Contect.this, ContactTongbu.class);
			}
		});
		contectadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Marks that a contact edit was started from this screen; onActivityResult
					// sets it back to "0" on every path.
					AlicallService.isOperaetFromALC = "1";
					Uri uri = Uri.parse(SystemPlatform.GetEditPhoneContactContentUri());
					Intent intent = new Intent(Intent.ACTION_INSERT, uri);
		 			// Request code 2 is the only one onActivityResult handles; there the new
		 			// contact is read back and added to the list and the database.
		 			startActivityForResult(intent,2);
				}catch(Exception e){e.printStackTrace();}
			}
		});
	}

	private void initWinWord() {
		try {
			// Removing the previous overlay first keeps a repeated call from stacking several
			// windows.
			if (null != letterView) {
				this.getWindowManager().removeView(letterView);
			}
			// The overlay window takes neither focus nor touches, so the list and the strip under
			// it keep receiving input.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			letterView = LayoutInflater.from(this).inflate(R.layout.layout_letter, null);
			mDialogText = (TextView) letterView.findViewById(R.id.lettertext);
			// Starts invisible; the strip's touch handler shows it on down or move and hides it on
			// any other action.
			letterView.setVisibility(View.INVISIBLE);
			this.getWindowManager().addView(letterView, lp);
			keyword_phone_layout = (FrameLayout) findViewById(R.id.keyword_phone_layout);
			// Screens under 800 pixels tall get a background image on the strip; HBContactLetter
			// draws letters only on taller screens.
			if (Data.screenHeight<800) {
				keyword_phone_layout.setBackgroundResource(R.drawable.contact_list_scroll_normal);
			}
			lettercanvas = new HBContactLetter(this);
			keyword_phone_layout.addView(lettercanvas);
			
			// The listener sits on the FrameLayout, so touches anywhere in the strip, canvas
			// included, go to touchlist_phone.
			keyword_phone_layout.setOnTouchListener(touchlist_phone);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setPhoneOnlister() {
		lvPhone.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long position) { 
				// The fourth argument is the row id, which the adapter's getItemId makes equal to
				// the row position.
				selectItemInfo(view, position, false);
			}
			
		});

		lvPhone.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() { 
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int arg2, long position) {  
				// Header rows are disabled in the adapter, so long presses reach only contact rows.
				if(arg2>=0){
					selectItemInfo(view, position, true);	
				}
				return true;
			}

		});
		// 同步分组滚动焦点
		lvPhone.setOnScrollListener(new AbsListView.OnScrollListener() {
			// True while the user drags or flings the list, false once scrolling stops (state 0 is
			// SCROLL_STATE_IDLE).
			boolean visible;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (lvPhone != null && lvPhone.isShown()) {
					visible = true;
					if (scrollState == 0) {
						visible = false;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (lvPhone != null && lvPhone.isShown()) {					 
					int firstVisibleIndex = 0;
					if (lvPhone != null)
						firstVisibleIndex = lvPhone.getFirstVisiblePosition();
					// Scrolling by the user takes focus away from the search view.
					if (visible) {
						clearAutoViewFocus(); 
						String userName = "";
						String userLetter = "";
						if (firstVisibleIndex > 0 && arrayListPhone != null && arrayListPhone.size() > 0) {
							try {
								userName = arrayListPhone.get(firstVisibleIndex - 1).get(formphone[1]).toString();
								userLetter = arrayListPhone.get(firstVisibleIndex - 1).get(formphone[0]).toString();
							} catch (Exception e) {
							}
						}
						try {
							if (userName != null && !"".equals(userName)) {
								userName.substring(0, 1);
							} else if (userLetter != null) {
								"".equals(userLetter);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
		 
	private void initOverlay() {
	}
	/**
	 * Nothing is rebuilt unless contactShowIndex is 0; posting mLoadingCons runs buildPhoneList on
	 * the main thread after pending messages, and the progress dialog is closed either way.
	 */
	public void showList(){
		if(contactShowIndex==0){
			if(m_arrayListContact!=null&&m_arrayListContact.size()>0){
				mHandler.post(mLoadingCons);
			}
			Tool.closeDialogProgress(); 
		}
	}

	private void clearAutoViewFocus() {
		try {
			if (search_view != null) {
				search_view.clearFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private String contactPhones = "", contactName = "",contactNewID = "";
	/**
	 * Numeric id read by the deletion thread in deleteContactDialog; it is set just before that
	 * thread starts.
	 */
	long contactID=0;
	/**
	 * Removes one contact from arrayListPhone given its name and id. It recomputes the group
	 * letter from the name exactly as the builders did, collects every row of that letter into
	 * array, then either removes only the row whose id matches (group larger than two rows) or,
	 * when the group holds two rows or fewer, removes every row of the group and drops the letter
	 * from keyIndex_phone. Example: group "Z" = [header, one contact] has size 2, so both rows go
	 * and "Z" leaves the index.
	 */
	@SuppressWarnings("unchecked")
	private void delPhone(String name,String contactId, long position) {
		
		//删除通信录中的一条
		if (name != null&&arrayListPhone != null && (arrayListPhone == null || arrayListPhone.size() != 0)) {  
			if (keyIndex_phone == null) {
				keyIndex_phone = new Vector<String>();
			}
			int listsize = arrayListPhone.size();
		 	try {
				// 取得拼音
				String piny = "#";
				try {
					// A pinyin lookup failure leaves piny as "#", which puts the contact under
					// '#'.
					piny = py.getAllPY(name, "\n");
				} catch (Exception e) {
				}
				// 读取分组
				char ch = '#';
				try {
					// Only the first pinyin character decides the group: a lower-case letter is
					// shifted to upper case (for example 'l' gives 'L') and anything outside A–Z,
					// such as a digit, gives '#'; an empty string throws and also lands on '#'.
					ch = piny.charAt(0);
					if (ch >= 'a' && ch <= 'z') {
						ch = (char) (ch - 'a' + 'A');
					}
					if (ch < 'A' || ch > 'Z') {
						ch = '#';
					}   
				} catch (Exception e) {
					ch = '#';
				}
				String letter = "#"; 
				try {
					letter = "" + ch;
				} catch (Exception e) {
				}
				if (array == null) {
					array = new ArrayList<HashMap<String, Object>>();
				} else {
					if (array.size() > 0) {
						array.clear();
					}
				}
				// The whole display list is scanned, headers included, because headers carry the
				// same letter as their contacts.
				for (int s = 0; s < listsize; s++) {
					try {
						HashMap<String, Object> h = arrayListPhone
								.get(s);
						String sl = h.get(formphone[0]).toString();

						if (letter.equalsIgnoreCase(sl)
								&& array != null) {
							array.add(h);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				int arraysize = array.size();
				// More than two rows means at least one other contact shares the letter, so the
				// header stays and only the row with the matching id goes.
				if (arraysize > 2) {
					for (int d = 0; d < arraysize; d++) {
						HashMap<String, Object> h = array
								.get(d);
						String id = h.get(formphone[4]).toString();
						if ((contactId != null && id != null&& id.equals(contactId))) {
							try {
								if (arrayListPhone != null) {
									arrayListPhone.remove(array.get(d));
								}
								break;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					// Two rows or fewer: the letter leaves the index and every row of the group is
					// removed without comparing ids.
					if (keyIndex_phone != null) {
						for (int z = 0; z < keyIndex_phone.size(); z++) {
							try {
								String letterTemp = keyIndex_phone
										.elementAt(z);
								if (letterTemp != null
										&& letterTemp.equals(letter)) {
									keyIndex_phone.remove(z);
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					for (int c = 0; c < arraysize; c++) {
						try {
							if (arrayListPhone != null) {
								arrayListPhone.remove(array.get(c));
							}
						} catch (Exception e) {
							e.printStackTrace();
							Tool.logOut("==========arrayListPhone.remove(array.get(c)==c="+c+" ====e="+e.getMessage());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Refreshes both lvPhone and the search box, since they share this adapter.
			if (phone_adapter != null) {
				phone_adapter.notifyDataSetChanged();
			}
 		 
		}
	}
	
	/**
	 * Recomputes the group letter of delname in the same way as the other removal methods;
	 * mHandler case 1 calls it when Data.Value is "0".
	 */
	private void delNetPhone() {
		
		//刷新界面数据
		if(delid!=null&&!"".equals(delid)&&delname!=null&&!"".equals(delname)){
			if (array == null) {
				array = new ArrayList<HashMap<String, Object>>();
			} else {
				if (array.size() > 0) {
					array.clear();
				}
			}
			// 取得拼音
			String piny = "#";
			try {
				piny = py.getAllPY(delname, "\n");
			} catch (Exception e) {
			} 
			// 读取分组
			char ch = '#';
			try {
				ch = piny.charAt(0);
				if (ch >= 'a' && ch <= 'z') {
					ch = (char) (ch - 'a' + 'A');
				}
				if (ch < 'A' || ch > 'Z') {
					ch = '#';
				}
			} catch (Exception e) {
			}
		}
	}
	
	public View viewShuxing; // 对话框属性信息
	public ArrayList<HashMap<String, Object>> arraylistcheck; 
	public HashMap<String, Object> mapcheck;
	public TextView texttitle;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with no repeat never reaches super, so it does not close the activity: during a
		// call it returns to CallingNewUI, otherwise Data.showTips handles it.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(CallManager.callState>0){
				Tool.forwardTarget1(Contect.this,CallingNewUI.class);
			}else{
				Data.showTips(Contect.this);
			}
		}else{
			result =  super.onKeyDown(keyCode, event);
		}
		return result;
		
	}
			    	
	public String delname, delid; // 删除通信录联系人名字

	/**
	 * Shows Data.Msg with one button; when the user confirms (event 1) and the message mentions
	 * the balance ("余额"), the Charge screen opens.
	 */
	private void showMsgs(){
		Tool.showDialogOKButton(this,Data.Msg,null,new FastCallBack(){
			public void callback(int eventModel,Object ob){ 
				if(eventModel==1){
					if(Data.Msg!=null&&Data.Msg.indexOf("余额")>-1){
						Tool.forwardTarget1(Contect.this, Charge.class);
					}					
				}
			}		
		});
	}
	public final String[] formnet = { "LETTER", "ItemName", "ItemMobile",
		"ItemPhone", "ItemC", "ItemID", "LETTERINDEX" };
	/**
	 * Keys of every display row: 0 letter, 1 name (empty marks a header row), 2 phones, 3 pinyin
	 * (a header holds its letter here), 4 contact id, 5 the match-position list the filter stores
	 * for highlighting.
	 */
	public final String[] formphone = { "ItemLetter", "ItemName", "ItemMobile",   "ItemC", "ItemConID", "LETTERINDEX" };

	/**
	 * View ids the adapter fills from the first five formphone keys, in the same order; conID
	 * carries the id so a tapped row can be identified from its views.
	 */
	public int[] tophone = { R.id.letter_tv_phone, R.id.conNamePhone,R.id.conMobilePhone, R.id.conMobilePinyin ,R.id.conID};

	public View search_view; 

	// 按键搜索对应index
	private int getSelIndex_Phone(String key) {
		// Returns the index of the first row whose letter equals key, or -1. The sort is stable
		// and a header is always added before its group's contacts, so that row is the header; the
		// empty search key matches nothing because every row has a letter.
		int selIndex = -1;
		if (arrayListPhone != null) {
			int size = arrayListPhone.size();
			for (int c = 0; c < size; c++) {
				Map<String, ?> h = arrayListPhone.get(c);
				if (h != null && h.get(formphone[0]).toString().equals(key)) {
					return (selIndex = c);
				}
			}
		}
		return selIndex;
	}
	public int index;

	/**
	 * 0 shows the list and hides the loading text, 1 hides the list and shows "no contacts
	 * detected"; any other value changes nothing.
	 */
	public void showListView(int index) {
		if (index == 0) {
			if (lvPhone != null) {
				lvPhone.setVisibility(View.VISIBLE);
			}
			if (conloading != null) {
				conloading.setVisibility(View.GONE);
			}
		} else if (index == 1) {
			if (lvPhone != null) {
				lvPhone.setVisibility(View.GONE);
			}
			if (conloading != null) {
				conloading.setVisibility(View.VISIBLE);
				conloading.setText("没有检测到联系人");
			}
		}
	}
	/**
	 * 通话录重新赋值
	 */
	public void buildPhoneList(int index) {
		// Builds arrayListPhone from m_arrayListContact unless rows and adapter already exist, in
		// which case it only shows the list. Contacts whose phone field is empty get no row. With
		// no raw contacts it asks DbApiUser again under code 12, whose handler case only stores
		// the result, and shows the empty message. The index argument appears only in the log
		// text.
		boolean isToReAdd = false;

		if (m_arrayListContact != null && m_arrayListContact.size() != 0) {
			if (arrayListPhone != null && arrayListPhone.size() > 0) {
				if (phone_adapter != null) {
					if (lvPhone != null) {
						showListView(0);
						return;
					}
				} else {
					isToReAdd = true;
				}
			} else {
				// An existing empty list is kept, since an existing adapter holds it; otherwise this
				// new list is what the adapter receives when it is created further down.
				if (arrayListPhone == null) {
					arrayListPhone = new ArrayList<HashMap<String, Object>>();
				}
				isToReAdd = true;
			}

			if (isToReAdd) {
				if (keyIndex_phone == null)
					keyIndex_phone = new Vector<String>();
				else {
					keyIndex_phone.clear();
					// numLetterPhone is reset only when an existing index is cleared.
					numLetterPhone = 0;
				}
			} else {
				if (keyIndex_phone == null)
					keyIndex_phone = new Vector<String>();
			}
			if (arrayListPhone == null || arrayListPhone.size() == 0) {
				int lens=0;
				if (m_arrayListContact != null) {
					lens = m_arrayListContact.size();
				}
				// Walks the raw list from last to first; the later sort is stable, so within one
				// letter the contacts keep this reversed order rather than an alphabetical one.
				for (int i = lens - 1; i >= 0; i--) {
					String phone = m_arrayListContact.get(i).get(CONTACTITEM[1]).toString();
					if (phone != null && !"".equals(phone) ) {
						String name = m_arrayListContact.get(i).get(CONTACTITEM[0]).toString();
					 	String id = m_arrayListContact.get(i).get(CONTACTITEM[2]).toString();
						
						// 拼音
						String piny = "#";
						try {
							piny = py.getAllPY(name, "\n");
						} catch (Exception e1) {
						}
						char ch = '#';
						try {
							ch = piny.charAt(0);
							if (ch >= 'a' && ch <= 'z') {
								ch = (char) (ch - 'a' + 'A');
							}
							if (ch < 'A' || ch > 'Z') {
								ch = '#';
							}
						} catch (Exception e1) {
						}
						String letter = "#";
						try {
							letter = "" + ch;
						} catch (Exception e1) {
						}

						// Linear search of keyIndex_phone, which never holds more than 27 letters
						// (A–Z and '#').
						boolean isAddedLetter = false;
						String letterTemp = null;
						for (int z = 0; z < keyIndex_phone.size(); z++) {
							try {
								letterTemp = keyIndex_phone.elementAt(z);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							if (letterTemp != null && letterTemp.equals(letter)) {
								isAddedLetter = true;
								break;
							}
						}
						// First contact of a new letter: its header row is appended before the
						// contact itself, which keeps each header at the top of its group after
						// the stable sort.
						if (!isAddedLetter) {
							keyIndex_phone.add(letter);

							// This local map shadows the field mapPHONEC; the field is not changed
							// here.
							HashMap<String, Object> mapPHONEC = new HashMap<String, Object>();
							mapPHONEC.put(formphone[0], letter);
							mapPHONEC.put(formphone[1], "");
							mapPHONEC.put(formphone[2], "");
							mapPHONEC.put(formphone[3], letter);
							mapPHONEC.put(formphone[4], "");
							mapPHONEC.put(formphone[5], "");
							arrayListPhone.add(mapPHONEC);
							numLetterPhone++;
						}
						HashMap<String, Object> mapPHONEC = new HashMap<String, Object>();
						mapPHONEC.put(formphone[0], letter);
						mapPHONEC.put(formphone[1], name);
						mapPHONEC.put(formphone[2], phone);
						mapPHONEC.put(formphone[3], piny);
						mapPHONEC.put(formphone[4], id);
						mapPHONEC.put(formphone[5], "");
						arrayListPhone.add(mapPHONEC);
					}
				}
				// 对属于某个字母分类下的数据进行排序
				Collections.sort(arrayListPhone, new Comparator<Map<String, Object>>() {
							@Override
							public int compare(Map<String, Object> object1, Map<String, Object> object2) {
								String s1 = object1.get(formphone[0]).toString();
								String s2 = object2.get(formphone[0]).toString();
								char ch1 = s1.charAt(0);
								char ch2 = s2.charAt(0);
								// Only the first letter is compared, so rows with the same letter
								// keep their insertion order. '#' becomes '[', the character right
								// after 'Z', so the '#' group sorts last: "#" against "Z" gives
								// '[' (91) minus 'Z' (90) = 1.
								if (ch1 == '#') {
									 ch1 = '[';
								} 
								if (ch2 == '#') {
									ch2 = '[';
								}
								return (ch1 - ch2);
							}
						});
			}
 			// Created once and given to both lvPhone and the search box, which is why filtering in
 			// the search box changes the main list.
 			if (phone_adapter == null) {
				phone_adapter = new HBContact_Phone_Adapter(Contect.this,
						arrayListPhone, R.layout.contactphone_list_css
						, formphone, tophone);
				if (lvPhone != null) {
					lvPhone.setAdapter(phone_adapter);
				}
				if (auto_textView_phone != null) {
					auto_textView_phone.setAdapter(phone_adapter);
				}

			}
			 
			if (phone_adapter != null) {
				phone_adapter.notifyDataSetChanged();
			}
			if (m_arrayListContact != null && m_arrayListContact.size() > 0) {
				if(invite_view!=null){
					invite_view.setVisibility(View.VISIBLE);
				}
				showListView(0);
			} else {
				if(invite_view!=null){
					invite_view.setVisibility(View.GONE);
				}
				showListView(1);
			}
		} else { 

			if(dbUser==null){
				dbUser=new DbApiUser();
				dbUser.initSQL(this);
			}
			// Handler case 12 only stores the loaded list and does not build rows from it.
			dbUser.setHandler(mHandler, 12);
			dbUser.getAllUsersArraryList();
			Log.e("AliLog","==contact====buildPhoneList===2514=cursor=重新读联系人了====index==="+index);
			

 			if(invite_view!=null){
				invite_view.setVisibility(View.GONE);
			}
			showListView(1); 
		}
	}
	/**
	 * 同步完成后重新保存数据
	 * @param array 最新数据
	 */
	public void reBuildPhoneList(ArrayList<HashMap<String, Object>> array) {
	 
			// Always rebuilds: arrayListPhone is cleared in place, so an adapter already holding
			// that list sees the new rows, and keyIndex_phone restarts empty; grouping, headers
			// and sort follow the same rules as buildPhoneList.
			if(arrayListPhone!=null){
				arrayListPhone.clear();
			}else{
				arrayListPhone = new ArrayList<HashMap<String, Object>>();
			}
				
 			if (keyIndex_phone == null)
				keyIndex_phone = new Vector<String>();
			else {
				keyIndex_phone.clear();
				numLetterPhone = 0;
			}
			int lens=0;
			if (array != null) {
				lens = array.size();
			}
			for (int i = lens - 1; i >= 0; i--) {
				String phone = array.get(i).get(CONTACTITEM[1]).toString();
				if (phone != null && !"".equals(phone) ) {
					String name = array.get(i).get(CONTACTITEM[0]).toString();
				 	String id = array.get(i).get(CONTACTITEM[2]).toString();
					
					// 拼音
					String piny = "#";
					try {
						piny = py.getAllPY(name, "\n");
					} catch (Exception e1) {
					}
					char ch = '#';
					try {
						ch = piny.charAt(0);
						if (ch >= 'a' && ch <= 'z') {
							ch = (char) (ch - 'a' + 'A');
						}
						if (ch < 'A' || ch > 'Z') {
							ch = '#';
						}
					} catch (Exception e1) {
					}
					String letter = "#";
					try {
						letter = "" + ch;
					} catch (Exception e1) {
					}

					boolean isAddedLetter = false;
					String letterTemp = null;
					for (int z = 0; z < keyIndex_phone.size(); z++) {
						try {
							letterTemp = keyIndex_phone.elementAt(z);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						if (letterTemp != null && letterTemp.equals(letter)) {
							isAddedLetter = true;
							break;
						}
					}
					if (!isAddedLetter) {
						keyIndex_phone.add(letter);

						HashMap<String, Object> mapPHONEC = new HashMap<String, Object>();
						mapPHONEC.put(formphone[0], letter);
						mapPHONEC.put(formphone[1], "");
						mapPHONEC.put(formphone[2], "");
						mapPHONEC.put(formphone[3], letter);
						mapPHONEC.put(formphone[4], "");
						mapPHONEC.put(formphone[5], "");
						arrayListPhone.add(mapPHONEC);
						numLetterPhone++;
					}
					HashMap<String, Object> mapPHONEC = new HashMap<String, Object>();
					mapPHONEC.put(formphone[0], letter);
					mapPHONEC.put(formphone[1], name);
					mapPHONEC.put(formphone[2], phone);
					mapPHONEC.put(formphone[3], piny);
					mapPHONEC.put(formphone[4], id);
					mapPHONEC.put(formphone[5], "");
					arrayListPhone.add(mapPHONEC);
				}
			}
			// 对属于某个字母分类下的数据进行排序
			Collections.sort(arrayListPhone, new Comparator<Map<String, Object>>() {
						@Override
						public int compare(Map<String, Object> object1, Map<String, Object> object2) {
							String s1 = object1.get(formphone[0]).toString();
							String s2 = object2.get(formphone[0]).toString();
							char ch1 = s1.charAt(0);
							char ch2 = s2.charAt(0);
							if (ch1 == '#') {
								 ch1 = '[';
							} 
							if (ch2 == '#') {
								ch2 = '[';
							}
							return (ch1 - ch2);
						}
					});
		if (phone_adapter == null) {
			phone_adapter = new HBContact_Phone_Adapter(Contect.this,
					arrayListPhone, R.layout.contactphone_list_css
					, formphone, tophone);
			if (lvPhone != null) {
				lvPhone.setAdapter(phone_adapter);
			}
			if (auto_textView_phone != null) {
				auto_textView_phone.setAdapter(phone_adapter);
			}

		}
		 
		// Code 14 refreshes the adapter from the handler queue instead of directly.
		mHandler.sendEmptyMessage(14);
		if(invite_view!=null){
			if (m_arrayListContact != null && m_arrayListContact.size() > 0) {
				invite_view.setVisibility(View.VISIBLE);
			} else {
				invite_view.setVisibility(View.GONE);
			}
		}
		showListView(0);
 	}

	/**
	 * Count of header rows added since the index was last cleared.
	 */
	public int numLetterPhone = 0;
	
	/**
	 * Adds one contact given as {name, phones, id, ...}. Whether its letter already has a header
	 * is judged by scanning the rows, not keyIndex_phone; a missing letter gets a header row
	 * first, then the list is re-sorted and code 11 refreshes the adapter. Handler case 5 calls it
	 * with arrays from the receiver or from onActivityResult.
	 */
	private synchronized  void addPhoneList(String[] newCon){
		if(newCon!=null&&arrayListPhone!=null){
			// 拼音
			String piny = "#";
			try {
				piny = py.getAllPY(newCon[0], "\n");
			} catch (Exception e1) {
			}
			// 读取分组
			char ch = '#';
			try {
				ch = piny.charAt(0);
				if (ch >= 'a' && ch <= 'z') {
					ch = (char) (ch - 'a' + 'A');
				}
				if (ch < 'A' || ch > 'Z') {
					ch = '#';
				}
			} catch (Exception e1) {
			}
			String letter = "#";
			try {
				letter = "" + ch;
			} catch (Exception e1) {
			}
			boolean isnotWandToAdd = false;
			boolean isAddedLetter = false;
			if (arrayListPhone != null) {
				int size = arrayListPhone.size();
				for (int a = 0; a < size; a++) {
					try {
						HashMap<String, Object> h = arrayListPhone.get(a);
						if (h != null) {
							String sletter = h.get(formphone[0]).toString();
							h.get(formphone[2]).toString();
							String id = h.get(formphone[4]).toString();
							if (letter.equals(sletter)) {
								isAddedLetter = true;
							}
							// A matching id means the contact is already listed, so the scan stops
							// and nothing is added; a second message 5 for the same id is
							// therefore ignored.
							if (newCon[2] != null&&newCon[2].equals(id)) {
								isnotWandToAdd = true;
								break;
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}

			if (!isnotWandToAdd) {
				if (!isAddedLetter) {//添加索引
					if (keyIndex_phone != null) {
						keyIndex_phone.add(letter);
					}
 					HashMap<String, Object> mapPHONEC = new HashMap<String, Object>();
					mapPHONEC.put(formphone[0], letter);
					mapPHONEC.put(formphone[1], "");
					mapPHONEC.put(formphone[2], "");
					mapPHONEC.put(formphone[3], letter);
					mapPHONEC.put(formphone[4], "");
					mapPHONEC.put(formphone[5], "");
					if (arrayListPhone != null) {
						arrayListPhone.add(mapPHONEC);
					}
					numLetterPhone++;
				}
				 
 				HashMap<String, Object> mapPHONEC = new HashMap<String, Object>();
				mapPHONEC.put(formphone[0], letter);
				mapPHONEC.put(formphone[1], newCon[0]);
				mapPHONEC.put(formphone[2], newCon[1]);
				mapPHONEC.put(formphone[3], piny);
				mapPHONEC.put(formphone[4], newCon[2]);
				mapPHONEC.put(formphone[5], "");

				if (arrayListPhone != null) {
					arrayListPhone.add(mapPHONEC);
				}
				Collections.sort(arrayListPhone,
						new Comparator<Map<String, Object>>() {
							@Override
							public int compare(Map<String, Object> object1,
									Map<String, Object> object2) {
								String s1 = object1.get(formphone[0])
										.toString();
								String s2 = object2.get(formphone[0])
										.toString();
								char ch1 = s1.charAt(0);
								char ch2 = s2.charAt(0);
								if (ch1 == '#') {
									ch1 = '[';
								}
								if (ch2 == '#') {
									ch2 = '[';
								}

								return (ch1 - ch2);
							}
						});
				// Code 11 notifies phone_adapter from the handler queue.
				mHandler.sendEmptyMessage(11);
				try {
					if (invite_view != null) {
						if (m_arrayListContact != null
								&& m_arrayListContact.size() > 0) {
							invite_view.setVisibility(View.VISIBLE);
						} else {
							invite_view.setVisibility(View.GONE);
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Replaces contact delCon with newCon, both {name, phones, id, ...}. Old and new group letters
	 * come from the two names; when they differ the old row is removed with the group rule of
	 * delPhone, and when they match only the first row with the old id is removed, keeping the
	 * header. The new row is then added, with a header when keyIndex_phone lacks its letter, and
	 * the list is re-sorted and refreshed.
	 */
	@SuppressWarnings("unchecked")
	private void changePhoneList(String[] delCon, String[] newCon){
			if (delCon != null && newCon != null
					&& arrayListPhone != null
					&& arrayListPhone.size() != 0) {
				int listsize = arrayListPhone.size();
					//先删除原先的数据
					// 取得拼音
					String piny = "#";
					try {
						piny = py.getAllPY(delCon[0], "\n");
					} catch (Exception e1) {
					}
					String piny1 = "#";
					try {
						piny1 = py.getAllPY(newCon[0], "\n");
					} catch (Exception e1) {
					}
					// 读取分组
					char ch = '#';
					try {
						ch = piny.charAt(0);
						if (ch >= 'a' && ch <= 'z') {
							ch = (char) (ch - 'a' + 'A');
						}
						if (ch < 'A' || ch > 'Z') {
							ch = '#';
						}
					} catch (Exception e1) {
					}
					String letter = "#";
					try {
						letter = "" + ch;
					} catch (Exception e1) {
					}
					char ch1 = '#';
					try {
						ch1 = piny1.charAt(0);
						if (ch1 >= 'a' && ch1 <= 'z') {
							ch1 = (char) (ch1 - 'a' + 'A');
						}
						if (ch1 < 'A' || ch1 > 'Z') {
							ch1 = '#';
						}
					} catch (Exception e1) {
					}
					String letter1 = "#";
					try {
						letter1 = ch1 + "";
					} catch (Exception e1) {
					}
					boolean isToDel = false;

					// Example: renaming "Li" to "Wang" moves the contact from 'L' to 'W', so
					// isToDel is true and a two-row 'L' group loses its header too.
					if (letter != null && letter1 != null
							&& !letter.equals(letter1)) {
						isToDel = true;
					}
					if (keyIndex_phone == null) {
						keyIndex_phone = new Vector<String>();
					}

					if (isToDel) {

						try {
							if (array == null) {
								array = new ArrayList<HashMap<String, Object>>();
							} else {
								if (array.size() > 0)
									array.clear();
							}
							for (int s = 0; s < listsize; s++) {
								try {
									if (arrayListPhone != null) {
										HashMap<String, Object> h = arrayListPhone
												.get(s);
										String sl = h.get(formphone[0]).toString();
										if (letter.equals(sl)) {
											array.add(h);
										}
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
							int arraysize = array.size();
							if (arraysize > 2) {
								for (int d = 0; d < arraysize; d++) {
									HashMap<String, Object> h = array
											.get(d);
									String id = h.get(formphone[4]).toString();
									if (delCon != null && id != null&& id.equals(delCon[2])) {
										try {
											if (arrayListPhone != null) {
												arrayListPhone
														.remove(array.get(d));
											}
											break;
										} catch (Exception e1) {
											e1.printStackTrace();
											Log.e("id", "========contact=======2978====remove====" + e1.getMessage());
										}
									}
								}
							} else {
								if (keyIndex_phone != null) {
									for (int z = 0; z < keyIndex_phone.size(); z++) {
										String letterTemp = keyIndex_phone.elementAt(z);
										if (letterTemp != null&& letterTemp.equals(letter)) {
											try {
												keyIndex_phone.remove(z);
											} catch (Exception e1) {
												e1.printStackTrace();
											}
											break;
										}
									}
								}
								for (int c = 0; c < arraysize; c++) {
									if (arrayListPhone != null) {
										arrayListPhone.remove(array
												.get(c));
									}
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} else {

						// Same letter: the header stays, so the first row carrying the old id is
						// removed by position and the loop stops straight away.
						for (int d = 0; d < listsize; d++) {
							HashMap<String, Object> h = arrayListPhone
									.get(d);  
							String id = h.get(formphone[4]).toString();
							if (id!=null&&id.equals(delCon[2])) {
								try {
									arrayListPhone.remove(d);
									break;
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					}
					// 标题
					if (newCon != null) {// 控制新添加的数据
						String letterTemp = "";
						boolean isAddedLetter = false;
						// Unlike addPhoneList, the need for a header is decided from
						// keyIndex_phone rather than from the rows.
						for (int z = 0; z < keyIndex_phone.size(); z++) {
							try {
								letterTemp = keyIndex_phone.elementAt(z).toString();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							if (letterTemp != null&& letterTemp.equalsIgnoreCase(letter1)) {
								isAddedLetter = true;
								break;
							}
						}

						if (!isAddedLetter) {
							keyIndex_phone.add(letter1);
							HashMap<String, Object> mapPHONEC = new HashMap<String, Object>();
							mapPHONEC.put(formphone[0], letter1);
							mapPHONEC.put(formphone[1], "");
							mapPHONEC.put(formphone[2], "");
							mapPHONEC.put(formphone[3], letter1);
							mapPHONEC.put(formphone[4], "");
							mapPHONEC.put(formphone[5], "");
							if (arrayListPhone != null) {
								arrayListPhone.add(mapPHONEC);
							}
							numLetterPhone++;
						}

						HashMap<String, Object> mapPHONEC = new HashMap<String, Object>();
						mapPHONEC.put(formphone[0], letter1);
						mapPHONEC.put(formphone[1], newCon[0]);
						mapPHONEC.put(formphone[2], newCon[1]);
						mapPHONEC.put(formphone[3], piny1);
						mapPHONEC.put(formphone[4], newCon[2]);
						mapPHONEC.put(formphone[5], "");

						if (arrayListPhone != null) {
							arrayListPhone.add(mapPHONEC);
						}
					}

					Collections.sort(arrayListPhone,
							new Comparator<Map<String, Object>>() {
								@Override
								public int compare(Map<String, Object> object1,
										Map<String, Object> object2) {
									String s1 = object1.get(formphone[0])
											.toString();
									String s2 = object2.get(formphone[0])
											.toString();
									 char ch1 = s1.charAt(0);
									 char ch2 = s2.charAt(0);
									 if (ch1 == '#') {
										 ch1 = '[';
									 }
									 if (ch2 == '#') {
										 ch2 = '[';
									 }
									return (ch1 - ch2);
								}
							});
					try {
						phone_adapter.notifyDataSetChanged();
						if(invite_view!=null){
							if (m_arrayListContact != null&& m_arrayListContact.size() > 0) {
								invite_view.setVisibility(View.VISIBLE);
							} else {
								invite_view.setVisibility(View.GONE);
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
				}
			}	
		
	}
	
	/**
	 * Removes each contact in del, each {name, phones, id, ...}, from arrayListPhone with the same
	 * letter-group rule as delPhone, then refreshes the adapter once after the whole batch;
	 * handler case 9 passes the list.
	 */
	@SuppressWarnings("unchecked")
	private void resetPhoneList(ArrayList<String[]> del){
			if (del != null && arrayListPhone != null
					&& arrayListPhone.size() != 0) {
				if (keyIndex_phone == null) {
					keyIndex_phone = new Vector<String>();
				}
				String[] delshuzu = null;
				int listsize = arrayListPhone.size();
				int size = del.size();
				for (int q = 0; q < size; q++) {
					try {
						delshuzu = del.get(q);
						if (delshuzu != null) {
							// 取得拼音
							String piny = "#";
							try {
								piny = py.getAllPY(delshuzu[0], "\n");
							} catch (Exception e1) {
							}
							// 读取分组
							char ch = '#';
							try {
								ch = piny.charAt(0);
								if (ch >= 'a' && ch <= 'z') {
									ch = (char) (ch - 'a' + 'A');
								}
								if (ch < 'A' || ch > 'Z') {
									ch = '#';
								}
							} catch (Exception e1) {
								ch = '#';
							}
							String letter = "#";
							try {
								letter = ch + "";
							} catch (Exception e1) {
							}

							if (array == null) {
								array = new ArrayList<HashMap<String, Object>>();
							} else {
								if (array.size() > 0)
									array.clear();
							}
							for (int s = 0; s < listsize; s++) {
								try {
									HashMap<String, Object> h = arrayListPhone
											.get(s);
									String sl = h.get(formphone[0]).toString();
									if (letter.equalsIgnoreCase(sl)) {
										array.add(h);
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
							int arraysize = array.size();
							if (arraysize > 2) {
								for (int d = 0; d < arraysize; d++) {
									HashMap<String, Object> h = array
											.get(d);
									String id = h.get(formphone[4]).toString();

									if (delshuzu != null && id != null
											&& id.equals(delshuzu[2])) {
										try {
											arrayListPhone.remove(array.get(d));
										} catch (Exception e1) {
											e1.printStackTrace();
										}
										break;
									}
								}
							} else {
								String letterTemp = "";
								for (int z = 0; z < keyIndex_phone.size(); z++) {
									try {
										letterTemp = keyIndex_phone.elementAt(z);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									if (letterTemp != null
											&& letterTemp.equals(letter)) {
										try {
											keyIndex_phone.remove(z);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
										break;
									}
								}

								for (int c = 0; c < arraysize; c++) {
									try {
										arrayListPhone.remove(array.get(c));
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					phone_adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (m_arrayListContact != null && m_arrayListContact.size() > 0) {
					invite_view.setVisibility(View.VISIBLE);
				} else {
					invite_view.setVisibility(View.GONE);
				}
			}
	}
	
	/**
	 * Handles handler case 7 with delt = {name, phones, id, ...}. It first scans for a row whose
	 * id equals delt[2] and goes on to the letter-group removal only when such a row exists; the
	 * removal follows delPhone's rules, and the adapter and invite_view are updated afterwards.
	 */
	@SuppressWarnings("unchecked")
	private void delPhoneList(String[] delt){
			if (delt != null && arrayListPhone != null
					&& arrayListPhone.size() != 0) {
				if (keyIndex_phone == null) {
					keyIndex_phone = new Vector<String>();
				}
				 boolean isexit=false;
				int listsize = arrayListPhone.size();
				for(int s=0;s<listsize;s++){
				 	try {
						HashMap<String, Object> h = arrayListPhone.get(s);
						if(h!=null){
							String id = h.get(formphone[4]).toString();
							if(delt[2]!=null&&delt[2].equals(id)){
								isexit=true;
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
				if(isexit){
					try {
	 						// 取得拼音
	 						String piny = "#";
	 						try {
	 							piny = py.getAllPY(delt[0], "\n");
	 						} catch (Exception e) {
	 						}
	 						// 读取分组
	 						char ch = '#';
	 						try {
	 							ch = piny.charAt(0);
	 							if (ch >= 'a' && ch <= 'z') {
	 								ch = (char) (ch - 'a' + 'A');
	 							}
	 							if (ch < 'A' || ch > 'Z') {
	 								ch = '#';
	 							}
	 						} catch (Exception e) {
	 							ch = '#';
	 						}
	 						String letter = "#";
	 						try {
	 							letter = ch + "";
	 						} catch (Exception e) {
	 						}
	 
	 						if (array == null) {
	 							array = new ArrayList<HashMap<String, Object>>();
	 						} else {
	 							if (array.size() > 0)
	 								array.clear();
	 						}
	 						for (int s = 0; s < listsize; s++) {
	 							try {
	 								HashMap<String, Object> h = arrayListPhone
	 										.get(s);
	 								String sl = h.get(formphone[0]).toString();
	 								if (letter.equalsIgnoreCase(sl)) {
	 									array.add(h);
	 								}
	 							} catch (Exception e) {
	 								e.printStackTrace();
	 							}
	 						}
	 						int arraysize = array.size();
	 						if (arraysize > 2) {
	 							for (int d = 0; d < arraysize; d++) {
									HashMap<String, Object> h = array.get(d);
									String id = h.get(formphone[4]).toString();
									if (delt != null && id != null&& id.equals(delt[2])) {
	 									try {
	 										arrayListPhone.remove(array.get(d));
	 									} catch (Exception e) {
	 										e.printStackTrace();
	 									}
	 									break;
	 								}
	 							}
	 						} else {
									String letterTemp = "";
		 							for (int z = 0; z < keyIndex_phone.size(); z++) {
		 								try {
		 									letterTemp = keyIndex_phone
		 											.elementAt(z);
		 								} catch (Exception e) {
		 									e.printStackTrace();
		 								}
		 								if (letterTemp != null&& letterTemp.equals(letter)) {
		 									try {
		 										keyIndex_phone.remove(z);
		 									} catch (Exception e) {
		 										e.printStackTrace();
		 									}
		 									break;
		 								}
		 							} 
		 							for (int c = 0; c < arraysize; c++) {
		 								try {
		 									arrayListPhone.remove(array.get(c));
		 								} catch (Exception e) {
		 									e.printStackTrace();
		 								}
		 							}
		 						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						phone_adapter.notifyDataSetChanged(); 
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (m_arrayListContact != null&& m_arrayListContact.size() > 0) {
 						invite_view.setVisibility(View.VISIBLE);
					} else {
 						invite_view.setVisibility(View.GONE);
					}
				}
			}
	}

	// 联系人点击及长按事件处理
	private void selectItemInfo(View view, long position, boolean isClickMode) {
		// During an active call every tap or long press only returns to the call screen.
		if(CallManager.callState > 0){
			Tool.forwardTarget1(Contect.this,CallingNewUI.class);
			return;
		}
		clearAutoViewFocus();
		// Number, name and id come from the tapped row's views rather than from the data list, so
		// this works the same when the search filter has reordered the rows.
		TextView numTextView = (TextView) view.findViewById(R.id.conMobilePhone);
		TextView nameTextView = (TextView) view.findViewById(R.id.conNamePhone);
		TextView idTextView = (TextView) view.findViewById(R.id.conID);

		String numbers = numTextView.getText().toString();
		String showname = nameTextView.getText().toString();
		String contactID = idTextView.getText().toString();

		// isClickMode is false for a tap and true for a long press: a tap opens Look_Contact, a
		// long press opens the action dialog, with three entries when Data.dialStyle is above 0
		// and five otherwise.
		if (!isClickMode) {
			Intent intent = new Intent();
			intent.putExtra("contactPhone", numbers);
			intent.putExtra("contactName", showname);
			intent.putExtra("contactID", contactID);
			intent.setClass(this, Look_Contact.class);
			startActivity(intent); 
		}else{
			if(Data.dialStyle > 0){
				showCallTypeThreeItem(this, showname, numbers,contactID,position);
			}else{
				showCallTypeFiveItem(this, showname, numbers,contactID,position);//网络呼叫方式,手机，短信
			}
		}	
	}

	/**
	 * 3项操作对话框（拨打，短信，删除）
	 * 
	 * @param name
	 *            名字
	 * @param number
	 *            号码
	 * @param conId 
	 */
	public void showCallTypeThreeItem(Activity context, final String name,final String number,final String conId,final long position) {
		// A new Dialog and view are built on every call; dialogshow points at the latest one,
		// which the close bar and the item clicks cancel.
		dialogshow = new Dialog(context, R.style.mydialog);
		// 去标题
		dialogshow.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogshow.setCanceledOnTouchOutside(true);
		viewShuxing = LayoutInflater.from(this).inflate(R.layout.showdoilog,null, false);

		ImageView line = (ImageView) viewShuxing.findViewById(R.id.h_line);//分割线
		LinearLayout layout = (LinearLayout) viewShuxing.findViewById(R.id.bottom_menu_layout);//底部关闭部分
		final TextView text_close = (TextView) viewShuxing.findViewById(R.id.text_close);
		LinearLayout layout1 = (LinearLayout) viewShuxing.findViewById(R.id.layout1);
		LinearLayout layout2 = (LinearLayout) viewShuxing.findViewById(R.id.layout2);

		line.setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.VISIBLE);

		// The close bar consumes every touch and cancels the dialog on ACTION_UP; both branches
		// set the same pressed colours.
		layout2.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.color.dialog_menu_close_s);
					text_close.setTextColor(Color.rgb(255, 255, 255));
				}else if(event.getAction()==MotionEvent.ACTION_UP){ 
					v.setBackgroundResource(R.color.dialog_menu_close_s);
					text_close.setTextColor(Color.rgb(255, 255, 255));
					dialogshow.cancel();
				}
				return true;
			}
		});
		listcheck = (ListView) viewShuxing.findViewById(R.id.dialoglist);
		listcheck.setCacheColorHint(0); 
		arraylistcheck = new ArrayList<HashMap<String, Object>>();
		 
		ImageButton imghelp=(ImageButton)viewShuxing.findViewById(R.id.imgright);
		// The right-hand button flips the dialog adapter's isShow flag and redraws its rows.
		imghelp.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				if(adaptercheck1!=null){
					adaptercheck1.isShow=!adaptercheck1.isShow;
					adaptercheck1.notifyDataSetChanged();
				}	
			}
		});	
		
		texttitle = (TextView) viewShuxing.findViewById(R.id.texttitle);// 名称
		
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
		mapcheck.put("ItemTextB", "删除该联系人");
		mapcheck.put("ItemTextS","");
		
		arraylistcheck.add(mapcheck);
		adaptercheck1 = new AdapterDialog(context,
				arraylistcheck, R.layout.showdoilog_css1,
				new String[] { "ItemTextB", "ItemTextS" },
				new int[] { R.id.textbig, R.id.textsmall });
		listcheck.setAdapter(adaptercheck1);
		listcheck.setVisibility(View.VISIBLE);
		listcheck.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int type, long arg3) {
				// Row positions map to OperateNumber types: 0 dials in the configured style (type
				// 0), 1 sends an SMS (type 4), 2 asks before deleting; the dialog closes after any
				// choice.
				switch (type){
					case 0:OperateNumber(number, name,conId,position,0);break;
					case 1:OperateNumber(number,name,conId,position,4);break;
					case 2:deleteContactDialog(name,conId,position);break;
				}				
				dialogshow.cancel();
			}
		});

		dialogshow.setContentView(viewShuxing);
		dialogshow.show(); 
	}
	 
	/**
	 * 5种操作对话框（回拨，直拨，手机，短信，删除）
	 * 
	 * @param name 名字
	 *            
	 * @param number
	 *            号码
	 * @param conId
	 */ 
	public void showCallTypeFiveItem(Activity context, final String name,final String number,final String conId,final long position) {
		// Same dialog as the three-entry version, with five actions instead of three.
		dialogshow = new Dialog(context, R.style.mydialog);
		// 去标题
		dialogshow.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogshow.setCanceledOnTouchOutside(true);
		viewShuxing = LayoutInflater.from(this).inflate(R.layout.showdoilog,null, false);

		ImageView line = (ImageView) viewShuxing.findViewById(R.id.h_line);//分割线
		LinearLayout layout = (LinearLayout) viewShuxing.findViewById(R.id.bottom_menu_layout);//底部关闭部分
		final TextView text_close = (TextView) viewShuxing.findViewById(R.id.text_close);
		LinearLayout layout1 = (LinearLayout) viewShuxing.findViewById(R.id.layout1);
		LinearLayout layout2 = (LinearLayout) viewShuxing.findViewById(R.id.layout2);

		line.setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.VISIBLE);

		layout2.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.color.dialog_menu_close_s);
					text_close.setTextColor(Color.rgb(255, 255, 255));
				}else if(event.getAction()==MotionEvent.ACTION_UP){ 
					v.setBackgroundResource(R.color.dialog_menu_close_s);
					text_close.setTextColor(Color.rgb(255, 255, 255));
					dialogshow.cancel();
				}
				return true;
			}
		});
		listcheck = (ListView) viewShuxing.findViewById(R.id.dialoglist);
		listcheck.setCacheColorHint(0); 
		arraylistcheck = new ArrayList<HashMap<String, Object>>();
		 
		ImageButton imghelp=(ImageButton)viewShuxing.findViewById(R.id.imgright);
		imghelp.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				if(adaptercheck1!=null){
					adaptercheck1.isShow=!adaptercheck1.isShow;
					adaptercheck1.notifyDataSetChanged();
				}	
			}
		});	
		
		texttitle = (TextView) viewShuxing.findViewById(R.id.texttitle);// 名称
		
		texttitle.setText(name + "(" + number + ")"); 
		mapcheck = new HashMap<String, Object>();
		mapcheck.put("ItemTextB", "中华通回拨");
		mapcheck.put("ItemTextS", "网速慢请选用,通话质量好且流量少");
		 
		arraylistcheck.add(mapcheck);
		mapcheck = new HashMap<String, Object>();
		mapcheck.put("ItemTextB", "中华通直拨");
		mapcheck.put("ItemTextS", "Wifi/3G网络好请选用,资费少且接通率高");
		arraylistcheck.add(mapcheck);
		mapcheck = new HashMap<String, Object>();
		mapcheck.put("ItemTextB", "手机拨打");
		mapcheck.put("ItemTextS", "");
		
		arraylistcheck.add(mapcheck);
		mapcheck = new HashMap<String, Object>();
		mapcheck.put("ItemTextB", "发送短信");
		mapcheck.put("ItemTextS", "中华通可以给手机发送短信");
		arraylistcheck.add(mapcheck);
		mapcheck = new HashMap<String, Object>();
		mapcheck.put("ItemTextB", "删除该联系人");
		mapcheck.put("ItemTextS","");
		
		arraylistcheck.add(mapcheck);
		adaptercheck1 = new AdapterDialog(context,
				arraylistcheck, R.layout.showdoilog_css1,
				new String[] { "ItemTextB", "ItemTextS" },
				new int[] { R.id.textbig, R.id.textsmall });
		listcheck.setAdapter(adaptercheck1);
		listcheck.setVisibility(View.VISIBLE);
		listcheck.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int type, long arg3) {
				// Row 0 is callback (type 2), 1 direct dial (type 1), 2 the phone's own dialler
				// (type 3), 3 SMS (type 4), 4 delete.
				switch (type){
					case 0:OperateNumber(number,name,conId,position,2);break;
					case 1:OperateNumber(number,name,conId,position,1);break;
					case 2:OperateNumber(number,name,conId,position,3);break;
					case 3:OperateNumber(number,name,conId,position,4);break;
					case 4:deleteContactDialog(name,conId,position);break;
				}				
				dialogshow.cancel();
			}
		});

		dialogshow.setContentView(viewShuxing);
		dialogshow.show(); 
	}

	/**
	 * 
	 * @param number 号码，多个号码以"|"分隔
	 */
	public void OperateNumber(String number,final String name,final String contactID,final long position,final int type) {
		// A string with "|" after its first character holds several numbers: the user picks one
		// from a list and only that one is checked. A single number is trimmed first; both paths
		// pass the number through Data.cutePhone and keep it in selectPhone before CheckNumber.
		if (number != null && !"".equals(number)) {
			if(number.lastIndexOf("|")>0){
 				//选择对应手机号码
 				final String[] allphone = Data.split(number,"|");  
				Tool.showDialogList(Contect.this, null, allphone, new FastCallBack(){
					public void callback(int currentPosition,Object ob){
						selectPhone=Data.cutePhone(allphone[currentPosition].toString());
						CheckNumber(name, selectPhone,contactID,position, type);
					}	
				},true);
			}else{
				selectPhone = Data.cutePhone(number.trim());
				CheckNumber(name, selectPhone,contactID,position, type);
			}
			
		}else {
			// A null or empty number never reaches CheckNumber; the user only sees the error
			// dialog.
			Tool.showDialogOKButton(this, "您要操作的号码有误.", null);
		}
	}
 
	/**
	 * 验证手机号码
	 * 
	 * @param strName 联系人名字
	 * @param strPhone 联系人电话
	 * @param contactID  联系人ID 
	 * @param position 集合中ID
	 * @param type 0--按拨号方式选择, 1--直拨 ,2--回拨, 3--手机拨打,4--发短信
	 */
 	private void CheckNumber(String strName, String strPhone,String contactID,final long position,int type) {
		// Type 0 is resolved from Data.dialStyle: 1 gives direct dial, 2 callback, 3 direct when
		// Data.getNetTyle returns below 2 and callback otherwise; any other style leaves type 0,
		// which StartCallSMS ignores.
		if(type==0){
			if (Data.dialStyle == 1) {
				type =1;
			} else if (Data.dialStyle == 2) {
				type =2;
			} else if (Data.dialStyle == 3) {
				if (Data.getNetTyle(this) < 2) {
					type =1;
				} else {
					type =2;
				}
			} 
		}
		// Dialling through the phone skips every number check below.
		if (type==3&& strPhone != null&& !"".equals(strPhone)) {//手机拨打
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + strPhone));
			startActivity(callIntent);
		} else if (!(strPhone.startsWith("13")||strPhone.startsWith("14")||strPhone.startsWith("15")||strPhone.startsWith("18")||strPhone.startsWith("0"))) {
			// Reached only for numbers not starting with 13, 14, 15, 18 or 0. If
			// Tool.checkIsMobile accepts the number, an SMS is refused and a call gets the saved
			// area code in front, or the area-code dialog is offered when none is saved; if it
			// rejects the number, an error is shown.
			if (Tool.checkIsMobile(strPhone)) {
				String showMessage="";
				if (type==4) {//发送短信  
					showMessage="您要发送的号码["+strPhone+"]有误.";
					Tool.showDialogOKButton(this,showMessage,null);
				}else{ 
					String quhao = Tool.getQuhao(this);
					if (quhao != null && !"".equals(quhao)) {
						selectPhone = quhao + strPhone;
						StartCallSMS(type, strName, selectPhone);
					}else {
						 showMessage="您要拨打的号码是本地号码,请先设置本地区号.";
						 Tool.showDialogOKButton(this,showMessage,null,new FastCallBack(){
							 public void callback(int eventModel,Object ob){
								 if(eventModel==1){ 
									 Tool.showDialogQuHao(Contect.this);
								 }						
							 }	 
						 });
					}
				}
			}else{
				String showMessage;
				if (type>3) {//发送短信  
					showMessage="您要发送的号码["+strPhone+"]有误.";
				}else{ 
					showMessage="您要呼叫的号码["+strPhone+"]有误,固定电话前请加区号.";
				}
				Tool.showDialogOKButton(this,showMessage,null); 
			}	
		} else if (strPhone.length() < 11) {
			// Reached for numbers starting with 13, 14, 15, 18 or 0 that are shorter than 11
			// characters. Example: "0123456" has 7 characters, so an SMS shows the error while a
			// call goes to the saved area code followed by those digits.
			String showMessage="";
			if (type>3) {//发送短信  
				showMessage="您要发送的号码["+strPhone+"]有误.";
				Tool.showDialogOKButton(this,showMessage,null);
			}else{ 
				String quhao = Tool.getQuhao(this);
				if (quhao != null && !"".equals(quhao)) {
					selectPhone = quhao + strPhone;
					StartCallSMS(type, strName, selectPhone);
				}else {
					 showMessage="您要拨打的号码是本地号码,请先设置本地区号.";
					 Tool.showDialogOKButton(this,showMessage,null,new FastCallBack(){
						 public void callback(int eventModel,Object ob){
							 if(eventModel==1){ 
								 Tool.showDialogQuHao(Contect.this);
							 }						
						 }	 
					 });
				}
			}
		} else if (!Data.isConnect(this)) {	
			// Only numbers of 11 or more characters reach the network check; without a connection
			// the network settings prompt opens instead of the call.
			Tool.showSetNet(this);
		} else {
			 StartCallSMS(type, strName, strPhone);
		}
 	}
 	
	/**
	 * Type 1 hands the callee to CallingNewUI through its static fields and records the number in
	 * the call history when the database is open; type 2 goes to callback and type 4 opens the SMS
	 * screen; any other type does nothing.
	 */
	public void StartCallSMS(int type, String name, String phoneNumber) {
		if (type==1) { //直拨
			// The number "800" is shown under the service name instead of the contact name.
			if ("800".equals(phoneNumber)) {
				CallingNewUI.showName = "中华通客服";
			}else {
				CallingNewUI.showName = name;
			}  
			CallingNewUI.showNum = phoneNumber;
			CallingNewUI.backIndex = 1;
 			Tool.forwardTarget1(Contect.this, CallingNewUI.class); 
			if(data.db!=null){//保存到最新通话记录中
				data.addCallNum(this,phoneNumber);
			}
		} else if(type==2){//回拨	
			showBackCall(name, phoneNumber); 
		} else if (type==4) {
			HashMap<String, String> intentData = new HashMap<String, String>();
			intentData.put("name", name); // 派发对象
			intentData.put("phone", phoneNumber); // 派发对象
			Tool.forwardTarget2(this, Newsmstext.class, intentData, false);
		}
	}

	/**
	 * 删除联系人通信录对话框类
	 * 
	 */
 	private void deleteContactDialog(final String name,final String contactId,final long position){
 		// Confirming (event 1) removes the row from the display list at once on the main thread; a
 		// background thread then deletes the system contact and the local database record. The
 		// numeric id goes into the field contactID before the thread starts, because the thread
 		// reads that field.
 		Tool.showDialogOKCancelButton(Contect.this, "删   除", "取   消", "该操作将删除您通信录里面的此联系人,是否继续？", null,new FastCallBack(){
			public void callback(int eventModel,Object ob){
				if(eventModel==1){
					AlicallService.isOperaetFromALC="0";
		 			//删除通信录中的一条 
		 			if(contactId==null||"".equals(contactId)){} else{
		 				contactID=Long.parseLong(contactId);  
		 			}
		 			delPhone(name,contactId, position);

		 			//以下删除系统数据库中的联系人 
					Thread thread = new Thread(){
						@SuppressLint("NewApi")
						@Override
						public void run() { 
							try{ 
								Uri uri;
								// sdk_Version 6 and up use the ContactsContract contacts table,
								// older versions the legacy Contacts.People table; appending the
								// id gives the URI of that single contact.
								if (LoadingActivity.sdk_Version >= 6) {
									uri = ContactsContract.Contacts.CONTENT_URI;
								} else {
									uri = Contacts.People.CONTENT_URI;				
								}
								uri = ContentUris.withAppendedId(uri, contactID);   						            
								getContentResolver().delete(uri, null, null); 
							}catch(Exception e){
								e.printStackTrace();
								Log.e("id", "========contact=======3624====" +" contactId===" + contactId +"  position===" + position);
							}
							
 							//以下删除SQL中的联系人 
 							delFormSql(contactId);
 							
						}
					};
 					thread.start();
				}						
			}		
		}, null);
	}
 	
 	/**
 	 * Runs on the deletion thread. It deletes the record through dbUser, removes the first raw map
 	 * with the same id from m_arrayListContact, and after a successful database delete stores the
 	 * new count under "saveLens" in the "zb_info" preferences; lens is measured before the
 	 * removal, so 50 contacts store 49.
 	 */
 	private void delFormSql(String contactId){
		if(contactId!=null&&!"".equals(contactId)&&m_arrayListContact!=null){ 
			int lens=m_arrayListContact.size();
			if(lens>0){
				if (dbUser == null) {
					dbUser = new DbApiUser();
					dbUser.initSQL(this);
				}
				boolean  isok = false;
				try{		 			
					isok = dbUser.delUser(contactId);
				}catch(Exception e){
					e.printStackTrace();
					Log.e("AliLog", "--------------contact----3400-----dbUser.insertUser==========ERROR==========");
				}
				for(int a=0;a<lens;a++){
					try {
						HashMap<String, Object>  h = m_arrayListContact.get(a);
						if(h!=null){
							String id = h.get(CONTACTITEM[2]).toString();
							if (contactId != null&&contactId.equals(id)) {
								try{
									final HashMap<String, Object> removed = h;
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											m_arrayListContact.remove(removed);
										}
									});
								}catch(Exception e){
									e.printStackTrace();
								}
								break;
							}
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	 		     
 				if(isok){
					SharedPreferences user = Contect.this.getSharedPreferences("zb_info", 0);
					SharedPreferences.Editor editor = user.edit();	
 					editor.putInt("saveLens", lens-1);
					editor.commit();
					Tool.logOut("--------------contact----3417-----dbUser  完毕  contactId==="+contactId); 
				}
 			}
			AlicallService.isOperaetFromALC="0";
		}
 	}
	/**
	 * The name is passed to NewDial only when it is a real name, not empty and not the number
	 * itself. callnum is kept so handler case 0 can record the call when Data.Value is "0" without
	 * a balance message.
	 */
	private void showBackCall(String name, String number) { 
		if(name!=null&&!"".equals(name)&&!name.equals(number)){
			NewDial.newdialName=name;
		}  
		callnum = number;
		
		HashMap<String, String> intentData = new HashMap<String, String>();
		intentData.put("SendBackName", name); // 派发对象
		intentData.put("SendBackPhone", number); // 派发对象
		Tool.forwardTarget2(this, SendBack.class, intentData);
	}

	/**
	 * Returns null when the input contains '1', '0', '*' or '#', which turns off pinyin matching
	 * in the filter. Otherwise each character gives one list: an upper-case letter gives its
	 * character code, anything else an empty list. Example: "ZS" gives [[90], [83]], "Z2" gives
	 * [[90], []] and "A1" gives null. The filter passes upper-cased text, so lower-case letters
	 * typed by the user still match.
	 */
	public static ArrayList<ArrayList<Integer>> getNumberToCharArray(String inputNumber){
		ArrayList<ArrayList<Integer>> numCharLetter = null;	
		if(inputNumber.indexOf("1")<=-1&&inputNumber.indexOf("0")<=-1&&inputNumber.indexOf("*")<=-1&&inputNumber.indexOf("#")<=-1){
			char[] numChar = inputNumber.toCharArray();
			numCharLetter = new ArrayList<ArrayList<Integer>>(inputNumber.length());
	        for(int i = 0; i< numChar.length;i++){
	        	ArrayList<Integer> itemList = new ArrayList<Integer>(3);
	        	switch(numChar[i]){
	        		case 'A':itemList.add((int) 'A');break;
	        		case 'B':itemList.add((int) 'B');break;
	        		case 'C':itemList.add((int) 'C');break;
	        		case 'D':itemList.add((int) 'D');break;
	        		case 'E':itemList.add((int) 'E');break;
	        		case 'F':itemList.add((int) 'F');break;
	        		case 'G':itemList.add((int) 'G');break;
	        		case 'H':itemList.add((int) 'H');break;
	        		case 'I':itemList.add((int) 'I');break;
	        		case 'J':itemList.add((int) 'J');break;
	        		case 'K':itemList.add((int) 'K');break;
	        		case 'L':itemList.add((int) 'L');break;
	        		case 'M':itemList.add((int) 'M');break;
	        		case 'N':itemList.add((int) 'N');break;
	        		case 'O':itemList.add((int) 'O');break;
	        		case 'P':itemList.add((int) 'P');break;
	        		case 'Q':itemList.add((int) 'Q');break;
	        		case 'R':itemList.add((int) 'R');break;
	        		case 'S':itemList.add((int) 'S');break;
	        		case 'T':itemList.add((int) 'T');break;
	        		case 'U':itemList.add((int) 'U');break;
	        		case 'V':itemList.add((int) 'V');break;
	        		case 'W':itemList.add((int) 'W');break;
	        		case 'X':itemList.add((int) 'X');break;
	        		case 'Y':itemList.add((int) 'Y');break;
	        		case 'Z':itemList.add((int) 'Z');break; 
	        		 
	        		default:break;
	        	}	
	        	numCharLetter.add(itemList);
	        }	        
		}
        return numCharLetter;
	}
	

	public MyContectReceiver contectReceiver = null;
	/**
	 * Posted by showList so the rows are built on the main thread through the handler queue.
	 */
	private Runnable mLoadingCons = new Runnable() {
        @Override
        public void run() { 
         	buildPhoneList(2); 
        }
    };
    /**
     * Message codes: 0 call result, 1 network delete result, 2 downloaded network contacts, 5 add
     * one contact, 6 change one, 7 and 9 remove, 10 store the loaded contacts and build, 11 and 14
     * refresh the adapter, 12 store without building, 13 rebuild from the stored contacts. Created
     * in a field initializer of the activity, so messages are handled on the main thread.
     */
    public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) { 
			case 0:
				Tool.closeDialogProgress();
				// Data.Value "3" asks for identity verification; "0" shows the balance prompt
				// (unless ApplicationBase.isNoCharge) or else toasts the message and records
				// callnum; any other value just shows the message.
				if ("3".equals(Data.Value)){ 
					PhoneAttestUI.indexBack=1;
					MoreActivity.showRenzhen(Contect.this,Data.Msg); 
				}else if("0".equals(Data.Value)){
					if (Data.Msg != null&&Data.Msg.indexOf("余额")>-1) {// 用户余额不足
						if(!ApplicationBase.isNoCharge){
							showMsgs();
						}
					} else { 
			 
						Toast.makeText(Contect.this, Data.Msg,1).show();
						if (data != null && data.db != null) {
							if (callnum != null && !callnum.equals("")) {// 插入呼叫纪录
								data.addCallNum(Contect.this, callnum);// 插入呼叫纪录信息
							}
						}  
					} 
				}else{
					showMsgs();
				}
				break; 
			case 1:
				Tool.closeDialogProgress();
				if (Data.Value.equals("0")) { 
					delNetPhone();
				}
				if (Data.Msg != null) {
					Toast.makeText(Contect.this, Data.Msg, 1).show();
				} 
				break; 
			case 2:
				Tool.closeDialogProgress();
				// Clears the static update flag before the result is handled.
				isToUpdate = false;
				if (data.isError) {
					Tool.showDialogOKButton(Contect.this, Data.Msg, null);
				} else {
					try {  
						data.decodeContactsNet(Data.Msg, "result");
					} catch (Exception e) {
						e.printStackTrace();
						Data.SaveToSD(" decodeContactsNet contact  msg="+e.getMessage());
					}
				}
				break; 
			case 3: 
				 System.out.println("-------ddddddddddd---contact--handle-1699----");
				break;  
			case 9: {
				//更新数据
				ArrayList<String[]> addlist;
				if (msg.obj instanceof String[]) {
					addlist=new ArrayList<String[]>();
					addlist.add((String[]) msg.obj);
				} else {
					addlist=(ArrayList<String[]>) msg.obj;
				}
				if(addlist!=null&&addlist.size()>0){
					resetPhoneList(addlist);
				}
				break;	
			}
			case 8: {
				String[] contects=(String[]) msg.obj; 
				break;	
			}
			case 6: {
				// The list holds the old contact at 0 and the new one at 1, as packed by the
				// receiver.
				ArrayList<String[]> dellist=(ArrayList<String[]>) msg.obj;
				if(dellist!=null){
					String[] delCon=dellist.get(0);
					String[] newCon=dellist.get(1);
					changePhoneList(delCon, newCon);  
				}
				break;
			}
			case 5: {
				String[] newCon=(String[]) msg.obj; 
				if(newCon!=null){
					addPhoneList(newCon); 
				}
				break;
			}
			case 7: {
				//删除集合数据
				String[] dellist1=(String[]) msg.obj;  
				if(dellist1!=null&&dellist1.length>0){
					delPhoneList(dellist1);
				}
				break; 
			}
			case 10:
				if(msg.obj!=null){
					// The loaded list replaces the static one only when non-null; buildPhoneList
					// runs either way, and with an empty list it asks DbApiUser again under code
					// 12.
					m_arrayListContact= (ArrayList<HashMap<String, Object>>) msg.obj;
				}
				buildPhoneList(3);
				break;
			case 11:
				if (phone_adapter != null) { 
					phone_adapter.notifyDataSetChanged();
				}
				break;
			case 12:
				if(msg.obj!=null){
					m_arrayListContact= (ArrayList<HashMap<String, Object>>) msg.obj;
				}
				break;
			case 13: 
				if(m_arrayListContact!=null){
					reBuildPhoneList(m_arrayListContact); 
				} 
				break;
			case 14: 
				if (phone_adapter != null) { 
					phone_adapter.notifyDataSetChanged();
				}
				break;
			}
			super.handleMessage(msg);
		}     
	};
	 
	/**
	 * Shows the big letter and jumps the list while a finger is down or moving on the strip, and
	 * restores everything on any other action.
	 */
	private View.OnTouchListener touchlist_phone = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int w = v.getWidth();

			x1 = event.getX();
			y1 = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
				for (int i = 0; i < keywords.length; i++) {
					// Slot i covers y from font_h*i up to font_h*(i+1); with font_h 20, y 45 falls
					// in slot 2, "B". The x test admits anything from 0 to 150 pixels past the
					// strip width, so in practice only y decides.
					if (x1 >= 0 && x1 < w + 150 && y1 >= font_h * i
							&& y1 < font_h * (i + 1)) {
						isPresssed = true;
						if (mDialogText != null && letterView != null) {
							if (keyword_phone_layout != null) {
								if(Data.screenHeight>=800){
									keyword_phone_layout.setBackgroundResource(R.drawable.con_listnew_s);
								}else{
									keyword_phone_layout.setBackgroundResource(R.drawable.contact_list_scroll_pressed);
								}
								indexLetter = i;
								if (lettercanvas != null)
									lettercanvas.invalidate();
							}
							if (mDialogText != null) {
								// Slot 0 shows "搜", jumps the list to the top and focuses the
								// search view.
								if(indexLetter!=0){
									mDialogText.setText(keywords[i]);
								}else{
									mDialogText.setText("搜");
									
									if (lvPhone != null && lvPhone.isShown()) {
										if(search_view!=null){
											search_view.requestFocus();
										}
										lvPhone.setSelection(0);
									}
								}
							}
							try {
								mDialogText.setVisibility(View.VISIBLE);
								letterView.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}  
						
						if (lvPhone != null && lvPhone.isShown()) {
							// Jumps to the row after the group's header, its first contact; a
							// letter with no rows gives -1 and leaves the list where it is.
							index = getSelIndex_Phone(keywords[i]);
							if (index != -1) {
								try {
									lvPhone.setSelection(index + 1);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						return true;
					}
				}
			} else {
				// Any other action, such as ACTION_UP or ACTION_CANCEL, ends the gesture: the
				// overlay is hidden and the normal background returns.
				isPresssed = false;
				if (letterView != null) {
					if (mDialogText != null) {
						mDialogText.setVisibility(View.GONE);
						letterView.setVisibility(View.GONE);
						if (lettercanvas != null)
							lettercanvas.invalidate();
					}
					if (keyword_phone_layout != null) {
						if(Data.screenHeight>=800){
							keyword_phone_layout.setBackgroundResource(R.drawable.con_listnew);
						}else{
							keyword_phone_layout.setBackgroundResource(R.drawable.contact_list_scroll_normal);
						}
					}
				} 
			}
			// Returning true keeps the rest of the gesture coming to this listener, even for
			// touches below the last slot.
			return true;
		}
	};

	/**
	 * Cleared by handler case 2 when a network contacts result arrives.
	 */
	public static boolean isToUpdate ; 
	public static boolean isChangedUsername; 
	public static boolean isDownNet ; 
	/**
	 * Gate for showList: the rows are rebuilt only while this is 0.
	 */
	public static int contactShowIndex ;
	public static String[][] contactsNetNames;
	public String callnum;

	public ToPY py; // 提取拼音

	/**
	 * Draws the index letters into keyword_phone_layout and sets the outer font_h that the touch
	 * handler uses for slot bounds.
	 */
	public class HBContactLetter extends View {
		public int hhegiht;
		public float font_w;
		public boolean isPressed = false;

		public HBContactLetter(Context context) {
			super(context);
			// Resets the outer indexLetter, so no slot counts as touched until the strip is used.
			indexLetter = -1;
			hhegiht = getWindowManager().getDefaultDisplay().getHeight();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.GRAY);
			if(Data.screenHeight>=800){
				paint.setTextSize(16);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			}
			wDraw = getWidth();
			// font_h is computed once, on the first draw: the integer height divided by 28 slots,
			// so a 570-pixel strip gives 20. A view shorter than 28 pixels gives 0, and the text
			// height from the font metrics is used instead.
			if (font_h == 0) {
				font_h = getHeight() / keywords.length;
				if (font_h == 0) {
					try {
						Paint.FontMetrics fm = paint.getFontMetrics();
						font_h = (float) Math.ceil(fm.descent - fm.top);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Letters are drawn only on screens 800 pixels or taller, with the background chosen
			// from isPresssed; each letter is centred horizontally, shifted 2 pixels right, with
			// its baseline 1 pixel above the bottom of its slot.
			if(Data.screenHeight>=800){
				if (isPresssed) {
					if (keyword_phone_layout != null) {
						keyword_phone_layout.setBackgroundResource(R.drawable.con_listnew_s);
					}
				} else {
					if (keyword_phone_layout != null) {
						keyword_phone_layout.setBackgroundResource(R.drawable.con_listnew);
					}
				}

				for (int i = 0; i < keywords.length; i++) {
					font_w = paint.measureText(keywords[i]);
					if (font_h > 0) {
						canvas.drawText(keywords[i], (wDraw - font_w) / 2 + 2,
								font_h * (i + 1) - 1, paint);
					} else {
						canvas.drawText(keywords[i], (wDraw - font_w) / 2 + 2,
								(i + 1) * 2 / 3 - 1, paint);
					}
				}
			}
		}
	}

	// 通信录中手机号码实现的适配器
	private class HBContact_Phone_Adapter extends BaseAdapter implements
			Filterable {
		/**
		 * Renders rows as headers or contacts and filters them for the search box;
		 * adapterArrayList starts as the shared arrayListPhone and is replaced by the filter's
		 * result list once a search publishes.
		 */
		private Context context;
		private ArrayList<HashMap<String, Object>> adapterArrayList;
		private int resource;
		public String[] keys;
		private int ids[];
		private LayoutInflater layoutInflater;

		/**
		 * Rows with an empty name are headers and cannot be clicked; a failed lookup also leaves
		 * the name empty and disables the row.
		 */
		@Override
		public boolean isEnabled(int position) {
			String press = "";
			try {
				press = adapterArrayList.get(position).get(keys[1]).toString()
						.trim();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return !press.equals("");
		}

		public HBContact_Phone_Adapter(Context context,
				ArrayList<HashMap<String, Object>> group, int resource,
				String[] keys, int[] ids) {
			this.context = context;
			this.adapterArrayList = group;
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

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses row views through a ViewHolder kept in the view's tag. Header rows show only
			// letter_tv_phone; contact rows show letter_layout_phone and, while inputStr is set,
			// colour a name match first, else a phone match, else the pinyin positions stored
			// under keys[5].
			ViewHolder view = null;
			if (convertView == null) {
				layoutInflater = (LayoutInflater) Contect.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(resource, null, false);
				view = new ViewHolder();
				view.letter = (TextView) convertView.findViewById(ids[0]);
				view.name = (TextView) convertView.findViewById(ids[1]);
				view.phone = (TextView) convertView.findViewById(ids[2]);
				view.pinyin = (TextView) convertView.findViewById(ids[3]);
				view.conid = (TextView) convertView.findViewById(ids[4]);
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}

			// Clears any background left on a recycled row.
			convertView.setBackgroundResource(0);
			try {
				String letter = adapterArrayList.get(position).get(keys[0]).toString();
				String namess = adapterArrayList.get(position).get(keys[1]).toString();
				String phone = adapterArrayList.get(position).get(keys[2]).toString();
				if (namess != null && !namess.equals("")) {
					convertView.findViewById(R.id.letter_tv_phone).setVisibility(View.GONE);
					convertView.findViewById(R.id.letter_layout_phone).setVisibility(View.VISIBLE);
					 
					view.letter.setText(adapterArrayList.get(position).get(keys[0]).toString());
					if (inputStr != null && !inputStr.equals("")) {
						if (phone != null && !phone.equals("")) {

							// Example: query "ab" and name "Gabe" give index1 = 1, so characters 1
							// to 3 of the name are coloured.
							int index1 = namess.toLowerCase().indexOf(inputStr.toLowerCase());
							int index2 = phone.indexOf(inputStr);
							// 小写未匹配时再按大写匹配一次
							if (index1 == -1) {
								index1 = namess.toUpperCase().indexOf(inputStr.toUpperCase());
							}
							if (index1 > -1) {
								SpannableStringBuilder style = new SpannableStringBuilder(namess);
								style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pipeiPhone)), index1, inputStr.length() + index1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								view.name.setText(style);
								view.phone.setText(phone);
							} else if (index2 > -1) {
								// 精确电话搜索
								SpannableStringBuilder style = new SpannableStringBuilder(phone);
								style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pipeiPhone)), index2, inputStr.length() + index2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								view.phone.setText(style);
								view.phone.setVisibility(View.VISIBLE);

								view.name.setText(namess);

							} else {
								// 拼音匹配
								try {
									if (mFilter != null&& mFilter.letterList != null) {
										// Each stored position colours one character of the name.
										ArrayList<Integer> SeacherLetterIndex = (ArrayList<Integer>) adapterArrayList.get(position).get(keys[5]);
										SpannableStringBuilder style = new SpannableStringBuilder(namess);
										if (SeacherLetterIndex != null) {
											for (Integer item : SeacherLetterIndex) {
												style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pipeiPhone)),
														item, (item + 1),
														Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
											}
										}
										view.name.setText(style);
										view.phone.setText(phone);
										view.phone.setVisibility(View.VISIBLE);
									} else {
										view.phone.setText(phone);
										view.phone.setVisibility(View.GONE);
										view.name.setText(namess);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					} else {
						view.name.setText(namess);
						view.phone.setText(phone);
						// With no search text the phone line is hidden and only the name shows.
						view.phone.setVisibility(View.GONE);
					}
					view.pinyin.setText(adapterArrayList.get(position).get(keys[3]).toString());
					view.conid.setText(adapterArrayList.get(position).get(keys[4]).toString());

					// Child views are made non-focusable so taps reach the ListView's item
					// listeners.
					view.name.setFocusable(false);
					view.phone.setFocusable(false);
					view.pinyin.setFocusable(false);
					view.letter.setFocusable(false);
					view.conid.setFocusable(false);
				} else {
					TextView lt = ((TextView) convertView
							.findViewById(R.id.letter_tv_phone));
					lt.setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.letter_layout_phone)
							.setVisibility(View.GONE);
					lt.setText(letter);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView letter;
			public TextView name;
			public TextView phone;
			public TextView pinyin;
			public TextView conid;
		}

		@Override
		public Filter getFilter() {
			// One filter per adapter, created on first use and reused for every query.
			if (mFilter == null) {
				mFilter = new SimpleFilter();
			}
			return mFilter;
		}

		private SimpleFilter mFilter;

		/**
		 * 按姓名、号码或拼音过滤联系人
		 */
		private class SimpleFilter extends Filter {
			public ArrayList<ArrayList<Integer>> letterList=null;
			
			/**
			 * Runs on the Filter's worker thread. The unfiltered snapshot is copied from
			 * arrayListPhone on every query; an empty query returns arrayListPhone itself, headers
			 * included.
			 */
			@SuppressWarnings("unchecked")
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				if(letterList!=null){
					letterList.clear();
				}
				letterList = null;
					FilterResults results = new FilterResults();
					// Local search text; the field is set in publishResults on the main thread.
					String inputStr;
					mUnfilteredData = new ArrayList<Map<String, Object>>(arrayListPhone);
					if (prefix == null || prefix.length() == 0) {
						inputStr = "";
						results.values = arrayListPhone;
						results.count = arrayListPhone.size();
					} else {
						inputStr = prefix.toString();
						// 从数据中拼音及字母
						try {
							// A query containing 0, 1, '*' or '#' makes letterList null, which
							// switches off pinyin matching for this query.
							letterList=  Contect.getNumberToCharArray(inputStr.toUpperCase());
						} catch (Exception e) {
							e.printStackTrace();
						}
						ArrayList<Map<String, Object>> unfilteredValues = mUnfilteredData;
						int count = unfilteredValues.size();
						ArrayList<Map<String, Object>> newValues = new ArrayList<Map<String, Object>>(count);

						ArrayList<Integer> letterIndex=null;
						int FirshChinaIndex = 0;
						int FirshLetterNoFullIndex=0;
						int FirshLetterOtherIndex=0;
						int FirshNumberIndex=0;
						for (int i = 0; i < count; i++) {
			        		Map<String, Object> h = unfilteredValues.get(i);
							// Rows with an empty phone field, every header among them, never
							// appear in a non-empty result.
							if (h != null&&!"".equals(h.get(keys[2]).toString())) {
								int index = h.get(keys[1]).toString().toLowerCase().indexOf(inputStr.toLowerCase());
								if(index==-1){
									index = h.get(keys[1]).toString().toUpperCase().indexOf(inputStr.toUpperCase());
								}
								int index2=h.get(keys[2]).toString().indexOf(inputStr);
								// Name and phone matches are appended in scan order; pinyin
								// matches are inserted ahead of them, grouped by the rank in
								// searchList[0], with the running counters marking where each
								// rank's block starts.
								if (index > -1) {
									newValues.add(h); 
								}else if (index2 > -1) {
									newValues.add(h); 
								}else if(letterList!=null){ 	
									Object[]searchList=NewDial.getPinyOnLetterIndex(h.get(keys[3]).toString(),letterList);	
									if(searchList!=null){
										try{
											letterIndex=(ArrayList<Integer>) searchList[1];
										}catch(Exception e){
											e.printStackTrace();
										}
										// The match positions go into a copy of the row map, where
										// getView reads them to colour the name.
										h = new HashMap<String, Object>(h);
										h.put(keys[5], letterIndex);
										if(searchList[0].equals(0)){
											// Each insert goes to the start of its rank's block,
											// so within a block the latest match comes first.
											// Example: scan order A (name match), B (rank 1), C
											// (rank 0), D (rank 1) gives C, D, B, A.
											newValues.add(0, h); 
											FirshChinaIndex++; 
											FirshLetterNoFullIndex++;
											FirshLetterOtherIndex++;
											FirshNumberIndex++;
										}else if(searchList[0].equals(1)){
											newValues.add(FirshChinaIndex, h); 
											FirshLetterNoFullIndex++;
											FirshLetterOtherIndex++;
											FirshNumberIndex++;
										}else if(searchList[0].equals(2)){
											newValues.add(FirshLetterNoFullIndex, h); 
											FirshLetterOtherIndex++;
											FirshNumberIndex++;
										}else if(searchList[0].equals(3)){
											newValues.add(FirshLetterOtherIndex, h); 
											FirshNumberIndex++;
										}else {
											newValues.add(FirshNumberIndex, h);
										}
									}
								}
							}
						} 
						results.values = newValues;
						results.count = newValues.size();
					}

				return results;
			}

			/**
			 * Runs on the main thread. A non-null result becomes adapterArrayList; an empty result
			 * invalidates the data set instead of just refreshing it.
			 */
			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint,FilterResults results) {
				inputStr = constraint == null ? "" : constraint.toString();
				if ((ArrayList<HashMap<String, Object>>) results.values != null) {
					adapterArrayList = (ArrayList<HashMap<String, Object>>) results.values;
					if(phone_adapter!=null){
						phone_adapter.notifyDataSetChanged();
					}
				}
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

			private ArrayList<Map<String, Object>> mUnfilteredData;

		}

	}
 
	/**
	 * Reads back a contact created in the system insert screen: its id, its distinct phone
	 * numbers, the first phone row's version and its display name, then adds it to the display
	 * list and the database.
	 */
	@Override
	@SuppressLint("NewApi") 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every path resets AlicallService.isOperaetFromALC, ending the edit marked when the
		// insert screen was opened.
		if(data==null){
			AlicallService.isOperaetFromALC="0";
		}else{
			Uri contactData = data.getData();
			if(contactData==null){
				AlicallService.isOperaetFromALC="0";
			}else{
				if (requestCode==2) {// 添加联系人
					 
					String phones="";
					contactName="";
					String rawVersion="";
					ContentResolver c = getContentResolver();
					Cursor cursor = c.query(contactData, null, null, null, null);
					// The contact's _ID selects its Phone rows; name and numbers are read only
					// when at least one phone row exists.
					if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
						contactNewID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
						// 取得电话号码
						Cursor phone = c.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactNewID, null, null);
						if (phone != null&& phone.getCount() > 0 && phone.moveToFirst()) {
							// The version column of the first phone row becomes the fourth field
							// of the new contact.
							rawVersion=phone.getString(phone.getColumnIndex("version"));	 	
							String numberTemp = "";
							int m = 1;
							StringBuilder buffer = new StringBuilder();
							do {
								phones = Data.replaceStr(phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)), "-", "");
								if (phones != null && !"".equals(phones)) {  
									// Only a number equal to the one just before it is skipped,
									// and the rest are joined with " | ": rows "139", "139", "150"
									// give "139 | 150".
									if (phones.equals(numberTemp)) {
									} else {
										if (m == 1) {
											buffer.append(phones);
										} else {
											buffer.append(" | " + phones);
										}
									}
								}
								numberTemp = phones;
								if (buffer.length() > 0)
									m++;
							} while (phone.moveToNext());
							phones = buffer.toString().trim(); 

							// 取得联系人名字
							int nameFieldColumnIndex = cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME);
							contactName = cursor.getString(nameFieldColumnIndex);
						}
						if (phone != null) {
							phone.close();
						}
					}
					if (cursor != null) {
						cursor.close();
					}
					// Sent as code 5 so the row is added on the main thread, and handed to
					// changeSqlData so it is stored.
					String[] newc={contactName,phones,contactNewID,rawVersion};
					if (mHandler != null) {
						Message msg = new Message();
						msg.what = 5;
						msg.obj = newc;
						mHandler.sendMessage(msg);
					} 
					changeSqlData(newc);
				}	
				AlicallService.isOperaetFromALC="0";
			}
		}
	}
	/**
	 * On a new thread, posts the contact's addition to m_arrayListContact to the main thread and
	 * inserts it through dbUser; on
	 * success the new count goes to Data.saveNum and to "saveNum" in the "zb_info" preferences, so
	 * 50 contacts before the add store 51.
	 */
	private void changeSqlData(final String[] strShuzu){
		if(m_arrayListContact!=null){ 
			//保存新建联系人
			new Thread(){
				@Override
				public void run() {
					final HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(CONTACTITEM[0], strShuzu[0]);
					map.put(CONTACTITEM[1], strShuzu[1]);
					map.put(CONTACTITEM[2],  strShuzu[2]);
					map.put(CONTACTITEM[3],  strShuzu[3]);
					
					int lens = 0;
					if(m_arrayListContact!=null){
						lens=m_arrayListContact.size()+1;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								m_arrayListContact.add(map);
							}
						});
					} 
					if(lens>0){
						if (dbUser == null) {
							dbUser = new DbApiUser();
							dbUser.initSQL(Contect.this);
						}
						boolean  isok = false;
						try{		 			
							 isok=dbUser.inserrNewUser(strShuzu);
						}catch(Exception e){
							e.printStackTrace();
						}
						 
						if(isok){
							Data.saveNum=lens;
							SharedPreferences user = Contect.this.getSharedPreferences("zb_info", 0);
							SharedPreferences.Editor editor = user.edit();	
							editor.putInt("saveNum", Data.saveNum);
							editor.commit();
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Turns a CONTECT_TAG broadcast into an mHandler message whose code is the "index" extra; a
	 * missing extra reads as -1 and is dropped.
	 */
	class MyContectReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) { 
			if(intent.getAction().equals(CONTECT_TAG)){
				int index=intent.getIntExtra("index", -1);
				 
				if(index!=-1){
					Message message=new Message();
					message.what=index;
					// Codes 13 and 4 carry no payload; 5, 8 and 9 take the "addcon" array, 7 takes
					// "dellist", and 6 packs "changedel" and "changecon" into a two-item list to
					// match handler case 6.
					if(index!=13&&index!=4){
						if(index==8||index==9||index==5){
							String[] addcon=intent.getStringArrayExtra("addcon"); 
							message.obj=addcon;   
						}else
						if(index==7){
							String[] dellist=intent.getStringArrayExtra("dellist");  
							message.obj=dellist;   
						}else
						if(index==6){
							String[] changedel=intent.getStringArrayExtra("changedel"); 
							String[] changecon=intent.getStringArrayExtra("changecon"); 
							ArrayList<String[]> dellist=new ArrayList<String[]>(); 
							dellist.add(changedel);
							dellist.add(changecon); 
							message.obj=dellist;
						} 
					}
					mHandler.sendMessage(message);	    	
				}
			} 
		}
	}
	

}
