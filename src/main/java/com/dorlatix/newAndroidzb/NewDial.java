/*
 * Dial-pad tab that keeps the typed number in the static hm and redraws through showNumber. An
 * empty number shows the recent-call list; a non-empty one shows the address line and contacts
 * matched by digits or by T9 pinyin. Recent calls and contacts live in static lists shared with
 * other code, while showOldcall and showPipei are per-page snapshots that the adapters read. Slow
 * work is handed to ApplicationBase by message code, and results come back as NewDialReceiver
 * broadcasts carrying a tag that mHandler dispatches. Balance queries go over HTTP through Data
 * and also reply to mHandler.
 */
package com.dorlatix.newAndroidzb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysabex.util.DataBaseForArea;
import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;
import com.valnerio.tcp.CallManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 拨号界面（DesktopUI 的第一个标签页）：拨号键盘、最近通话记录、按号码或 T9 拼音匹配联系人、余额显示。
 */
public class NewDial extends BaseActivity {
	/**
	 * Broadcast action this page listens on; the extras isshow, isnewshow or tag decide what
	 * onReceive does.
	 */
	public static final String NEWDIAL_TAG = "com.valnerio.NewDial";

	/** 最近通话记录（本地 OCZB 拨出记录 + 系统通话记录），每个号码一行 */
	public static ArrayList<HashMap<String, Object>> listOldcall = null;
	/** 拨号匹配用的联系人列表，键见 isforPhone */
	public static ArrayList<HashMap<String, Object>> listPipeicall = null;
	/** listPipeicall 的键：0 姓名，1 号码（多个用 " | " 隔开），2 拼音（每个字一段，"\n" 隔开），3 匹配到的字的位置，4 归属地 */
	public static String[] isforPhone = { "pipeiName", "pipeiPhone", "pipeiPiny", "LETTERINDEX", "pipeiAddress" };
	/** 正在拨打的联系人名字 */
	public static String newdialName = "";
	/** 当前输入的号码 */
	public static String hm = "";
	/** 最后拨打的号码（号码为空时按呼叫键重拨） */
	public static String lastPhone = "";
	public static boolean isShowedUpdate = false;
	/** 为 true 时 onResume 重新查询余额 */
	public static boolean isToUpdateValue = false;

	/** 通话记录对话框用的键和控件，同 Look_Contact */
	private final String[] logKeys = new String[] { "ItemcallType", "ItemShowTime",
			"ItemStartTime", "ItemTime", "ItemIsFrom" };
	private final int[] logIds = new int[] { R.id.call_type_img, R.id.call_type_text,
			R.id.old_call_time, R.id.called_time };

	/**
	 * Indexed by key digit; 0 and 1 have no letters, and getNumberToLetters rejects them before
	 * they are looked up.
	 */
	private static final String[] T9 = { "", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };

	private Data data;
	/**
	 * Created on the first balance query and reused afterwards, separate from the database Data in
	 * data.
	 */
	private Data dataNet;
	/**
	 * Set while a balance request is in flight so repeated taps do not start a second one;
	 * mHandler case 2 clears it.
	 */
	private boolean isGettingValue = false;
	private TextView dailnumber, showaddress, showmoneytext;
	private View numberLayout, keyboardLayout;
	private ListView listoldcall, listphonenum;
	private OldcallAdapter oldcallAdapter;
	private PipeiAdapter pipeiAdapter;
	/** 列表显示用的副本，避免其他线程改动 listOldcall 时列表未收到通知 */
	private ArrayList<HashMap<String, Object>> showOldcall = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> showPipei = new ArrayList<HashMap<String, Object>>();
	private NewDialReceiver newDialReceiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newdial);
		ApplicationBase.getThisApp().addActivity(this);
		// On API 33 and later the receiver is not exported, so only broadcasts sent inside this
		// app reach it.
		if (newDialReceiver == null) {
			newDialReceiver = new NewDialReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(NEWDIAL_TAG);
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(newDialReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(newDialReceiver, filter);
			}
		}
		data = new Data();
		data.initSQL(this);
		initView();
		// listOldcall is static and outlives page rebuilds, so the local records are read only
		// while it is still null.
		if (listOldcall == null) {
			listOldcall = new ArrayList<HashMap<String, Object>>();
			loadOldcall();
		}
		// 读系统通话记录，完成后 ApplicationBase 发 tag 6
		sendAppMessage(0);
		// 启动时收到的升级（MyContentHandler 留给拨号页）：ApplicationBase 的 11 只提示一次
		if ("1".equals(MyContentHandler.update) || "2".equals(MyContentHandler.update)) {
			sendAppMessage(11);
		}
		showKeyboard(DesktopUI.getButtonView());
		showNumber();
		// Shows the cached balance text at once instead of waiting for a new query.
		if (Data.showmoneytext != null && !"".equals(Data.showmoneytext)) {
			showmoneytext.setText(Data.showmoneytext);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Queries again when another page has set isToUpdateValue or when no balance text is
		// cached yet.
		if (isToUpdateValue || Data.showmoneytext == null || "".equals(Data.showmoneytext)) {
			getValue();
		}
		showNumber();
	}

	@Override
	public void finish() {
		// Unregistering here as well as in onDestroy is harmless, because unregister nulls the
		// field and the second call does nothing.
		unregister();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// DesktopUI 每次切到拨号页都会重建本页，旧的接收器在这里注销
		unregister();
		super.onDestroy();
	}

	private void unregister() {
		if (newDialReceiver != null) {
			try {
				unregisterReceiver(newDialReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			newDialReceiver = null;
		}
	}

	private void initView() {
		dailnumber = (TextView) findViewById(R.id.dailnumber);
		showaddress = (TextView) findViewById(R.id.show_address);
		showmoneytext = (TextView) findViewById(R.id.showmoneytext);
		numberLayout = findViewById(R.id.show_title_two);
		keyboardLayout = findViewById(R.id.tableLayout_nomal);
		listoldcall = (ListView) findViewById(R.id.dialoldcalllist);
		listphonenum = (ListView) findViewById(R.id.diallistphonenum);
		listoldcall.setCacheColorHint(0);
		listphonenum.setCacheColorHint(0);
		oldcallAdapter = new OldcallAdapter();
		listoldcall.setAdapter(oldcallAdapter);
		pipeiAdapter = new PipeiAdapter();
		listphonenum.setAdapter(pipeiAdapter);

		int[] numIds = { R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5,
				R.id.num6, R.id.num7, R.id.num8, R.id.num9, R.id.numxinghao, R.id.numjinghao };
		// Each character lines up with numIds by position: i = 10 gives "*" and i = 11 gives "#".
		final String numChars = "0123456789*#";
		for (int i = 0; i < numIds.length; i++) {
			final String c = numChars.substring(i, i + 1);
			Button b = (Button) findViewById(numIds[i]);
			b.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// hm is static and may have been set to null elsewhere, so it is treated as ""
					// before appending.
					hm = (hm == null ? "" : hm) + c;
					showNumber();
				}
			});
		}
		Button delete = (Button) findViewById(R.id.dialnumdelete);
		delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (hm != null && hm.length() > 0) {
					hm = hm.substring(0, hm.length() - 1);
				}
				showNumber();
			}
		});
		delete.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				hm = "";
				showNumber();
				return true;
			}
		});
		Button call = (Button) findViewById(R.id.dialcall);
		call.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With an empty number, the first press only fills in lastPhone, and a second
				// press dials it.
				if (hm == null || "".equals(hm)) {
					// 号码为空时显示上次拨打的号码
					if (lastPhone != null && !"".equals(lastPhone)) {
						hm = lastPhone;
						showNumber();
					} else {
						Toast.makeText(NewDial.this, "请输入要呼叫的号码", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				dial(null, hm);
			}
		});
		listoldcall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showLog(position);
			}
		});
		listphonenum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < showPipei.size()) {
					HashMap<String, Object> m = showPipei.get(position);
					dial(getString(m, isforPhone[0]), getPipeiPhone(m));
				}
			}
		});
		showmoneytext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getValue();
			}
		});
		findViewById(R.id.contact_more_text).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Tool.showDialogOKCancelButton(NewDial.this, "确   定", "取   消",
						"确定要清空所有通话记录吗?", "清空记录", new FastCallBack() {
							@Override
							public void callback(int eventModel, Object ob) {
								// Event 1 is the confirm button; any other result leaves the
								// records alone.
								if (eventModel == 1) {
									delOldcalls();
								}
							}
						}, null);
			}
		});
	}

	/**
	 * 拨打号码，呼叫方式由 Tool.showDial 按设置选择
	 */
	private void dial(String name, String phone) {
		// Without a given name, the contacts are searched by number; newdialName changes only for
		// a real name that differs from the number.
		if (name == null || "".equals(name)) {
			name = Data.getContactByName(phone);
		}
		if (name != null && !"".equals(name) && !name.equals(phone)) {
			newdialName = name;
		}
		Tool.showDial(NewDial.this, name, phone, mHandler, 0);
	}

	/**
	 * 显示输入的号码：有号码时显示匹配的联系人，没有时显示通话记录
	 */
	private void showNumber() {
		if (hm == null) {
			hm = "";
		}
		dailnumber.setText(hm);
		if ("".equals(hm)) {
			numberLayout.setVisibility(View.GONE);
			listphonenum.setVisibility(View.GONE);
			listoldcall.setVisibility(View.VISIBLE);
			refreshOldcall();
		} else {
			numberLayout.setVisibility(View.VISIBLE);
			// Under 7 characters no address is shown; numbers starting with "00" go to the country
			// lookup and all others to Tool.getGuiShuDi.
			showaddress.setText(hm.length() < 7 ? "" : hm.startsWith("00") ? DataBaseForArea.QueryPhonCounryArea(hm).cardName
					: Tool.getGuiShuDi(hm));
			listoldcall.setVisibility(View.GONE);
			listphonenum.setVisibility(View.VISIBLE);
			searchPipei();
		}
	}

	/**
	 * 显示或隐藏拨号键盘，并让底部拨号按钮的图标跟着变
	 */
	private void showKeyboard(boolean show) {
		DesktopUI.setButtonView(show);
		keyboardLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		// DesktopUI.setButtonView is also called above with the boolean state; this instance call
		// refreshes the bottom dial button.
		if (DesktopUI.desktopUI != null) {
			DesktopUI.desktopUI.setButtonView(1);
		}
	}

	private void sendAppMessage(int what) {
		if (ApplicationBase.ThisApp != null) {
			ApplicationBase.ThisApp.mHandler.sendEmptyMessage(what);
		}
	}

	// ***************** 通话记录 *****************

	/**
	 * 读本地拨出记录（OCZB）到 listOldcall
	 */
	private void loadOldcall() {
		try {
			if (data.dbHelper == null) {
				data.initSQL(this);
			}
			SQLiteDatabase db = data.dbHelper.getWritableDatabase();
			Cursor cursor = db.query("OCZB", new String[] { "_idzb", "numberzb", "timezb", "timeshowzb" },
					null, null, null, null, null);
			if (cursor != null) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				int numIndex = cursor.getColumnIndex("numberzb");
				int timeIndex = cursor.getColumnIndex("timezb");
				int showIndex = cursor.getColumnIndex("timeshowzb");
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					String phone = cursor.getString(numIndex);
					if (phone == null || "".equals(phone)) {
						continue;
					}
					String paixu = cursor.getString(timeIndex);
					// The formatted time is built from the sort key timezb together with
					// timeshowzb.
					String time = data.changShowTimesNew(paixu, cursor.getString(showIndex));
					if (time == null) {
						time = "";
					}
					HashMap<String, Object> m = new HashMap<String, Object>();
					String name = Data.getContactByName(phone);
					m.put("ItemName", name != null && !"".equals(name) ? name : phone);
					m.put("ItemNum", phone);
					m.put("ItemTimePaixu", paixu);
					// Drops the last three characters of the formatted time; strings of three
					// characters or fewer are kept whole.
					m.put("ItemTime", time.length() > 3 ? time.substring(0, time.length() - 3) : time);
					// "1" marks rows read from OCZB; mergeOldcall uses "2" to recognise system
					// rows when a new system batch replaces them.
					m.put("ItemIsFrom", "1");
					m.put("ItemImage", R.drawable.imgcallout);
					m.put("ItemcallType", "2");
					m.put("ItemShowTime", "呼出");
					m.put("ItemAddress", "");
					list.add(m);
				}
				cursor.close();
				mergeOldcall(list, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 填归属地，完成后 ApplicationBase 发 tag 20
		sendAppMessage(1);
	}

	/**
	 * 把新记录并入 listOldcall；isSystem 为 true 时先去掉旧的系统记录。同一号码只留最新的一条。
	 */
	private void mergeOldcall(ArrayList<HashMap<String, Object>> list, boolean isSystem) {
		if (listOldcall == null) {
			listOldcall = new ArrayList<HashMap<String, Object>>();
		}
		ArrayList<HashMap<String, Object>> all = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> m : listOldcall) {
			// When a system batch arrives, earlier system rows are dropped so the new batch
			// replaces them instead of piling up.
			if (m != null && !(isSystem && "2".equals(getString(m, "ItemIsFrom")))) {
				all.add(m);
			}
		}
		if (list != null) {
			all.addAll(list);
		}
		// Sorting before removing duplicates makes the first row kept for each number the newest
		// one.
		sortOldcall(all);
		ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
		ArrayList<String> nums = new ArrayList<String>();
		for (HashMap<String, Object> m : all) {
			// Numbers are compared after Tool.cutePhone, so two spellings that it reduces to the
			// same string count as one number.
			String num = Tool.cutePhone(getString(m, "ItemNum"));
			if (!nums.contains(num)) {
				nums.add(num);
				result.add(m);
			}
		}
		// Cleared and refilled in place, so every holder of the static list sees the merged
		// result.
		listOldcall.clear();
		listOldcall.addAll(result);
	}

	/** 按时间倒序 */
	private void sortOldcall(ArrayList<HashMap<String, Object>> list) {
		Collections.sort(list, new Comparator<HashMap<String, Object>>() {
			public int compare(HashMap<String, Object> m1, HashMap<String, Object> m2) {
				// Newest-first order holds only while ItemTimePaixu strings sort like times; a
				// missing key compares as "" and sorts last.
				return getString(m2, "ItemTimePaixu").compareTo(getString(m1, "ItemTimePaixu"));
			}
		});
	}

	private void refreshOldcall() {
		showOldcall = new ArrayList<HashMap<String, Object>>();
		if (listOldcall != null) {
			try {
				// Iterates a copy of the shared list, and the catch keeps whatever was collected
				// if copying fails.
				for (HashMap<String, Object> m : new ArrayList<HashMap<String, Object>>(listOldcall)) {
					if (m != null) {
						showOldcall.add(m);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sortOldcall(showOldcall);
		oldcallAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示该号码的通话记录对话框，删除时对话框发 tag 1 回来
	 */
	private void showLog(int position) {
		if (position < 0 || position >= showOldcall.size()) {
			return;
		}
		HashMap<String, Object> m = showOldcall.get(position);
		String num = getString(m, "ItemNum");
		ArrayList<HashMap<String, Object>> li = data.getOnePhoneLog(this, num);
		Tool.showLogDialog(this, logKeys, logIds, li, position, num, getShowName(m));
	}

	/**
	 * 删除一个号码的记录：列表、本地 OCZB 和系统通话记录
	 */
	private void deleteOldcall(int position, String number) {
		// The number sent by the dialog is preferred; without it the row at position in
		// showOldcall supplies it.
		if (number == null || "".equals(number)) {
			if (position < 0 || position >= showOldcall.size()) {
				return;
			}
			number = getString(showOldcall.get(position), "ItemNum");
		}
		if (listOldcall != null) {
			// Walks backwards so removals do not shift rows that are still to be checked; the
			// comparison is on the raw ItemNum, not on cutePhone.
			for (int i = listOldcall.size() - 1; i >= 0; i--) {
				if (number.equals(getString(listOldcall.get(i), "ItemNum"))) {
					listOldcall.remove(i);
				}
			}
		}
		if (data.dbHelper == null) {
			data.initSQL(this);
		}
		data.deleteCallNum(number);
		try {
			getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=?",
					new String[] { number });
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshOldcall();
	}

	/**
	 * 清空所有记录：系统通话记录在这里删，本地记录由 Data.delOldcalls 删，它完成后发 tag 9
	 */
	private void delOldcalls() {
		// Data 是 Activity，只能在主线程创建，这里用本页的 data
		if (data.dbHelper == null) {
			data.initSQL(this);
		}
		// Deleting the system call log runs off the main thread; data.delOldcalls then reports
		// back through tag 9, which clears the list.
		new Thread() {
			public void run() {
				try {
					getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				data.delOldcalls();
			}
		}.start();
	}

	// ***************** 联系人匹配 *****************

	private void searchPipei() {
		ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
		if (listPipeicall != null && hm != null && !"".equals(hm)) {
			// null when hm holds 0, 1, * or #, and then contacts match only by digits.
			ArrayList<ArrayList<Integer>> letterList = getNumberToLetters(hm);
			ArrayList<HashMap<String, Object>> all;
			try {
				all = new ArrayList<HashMap<String, Object>>(listPipeicall);
			} catch (Exception e) {
				all = new ArrayList<HashMap<String, Object>>();
			}
			// 拼音匹配按类别排在前面（0 全拼、1 首字母、2 部分、3 其他），号码匹配排在后面；start[k] 是第 k 类的开头
			int[] start = new int[5];
			for (HashMap<String, Object> h : all) {
				if (h == null) {
					continue;
				}
				String phones = getString(h, isforPhone[1]);
				if ("".equals(phones)) {
					continue;
				}
				Object[] searchList = null;
				if (letterList != null) {
					searchList = getPinyOnLetterIndex(getString(h, isforPhone[2]), letterList);
				}
				if (searchList != null) {
					h.put(isforPhone[3], searchList[1]);
					int kind = Math.min(((Integer) searchList[0]).intValue(), 3);
					// start[kind + 1] is the end of group kind, so the row joins the end of its
					// own group and every later group shifts by one. Example: with start all 0, a
					// kind-1 match goes in at index 0 and start becomes {0,0,1,1,1}; a kind-0
					// match then goes in at 0 and start becomes {0,1,2,2,2}.
					result.add(start[kind + 1], h);
					for (int k = kind + 1; k < start.length; k++) {
						start[k]++;
					}
				} else if (phones.replace(" ", "").indexOf(hm) > -1) {
					h.put(isforPhone[3], "");
					result.add(h);
				}
			}
		}
		// The adapter reads showPipei, so the reference is swapped before notifying.
		showPipei = result;
		pipeiAdapter.notifyDataSetChanged();
	}

	/**
	 * 把按键转成 T9 字母组（2→ABC … 9→WXYZ）；含 0、1、*、# 时不做拼音匹配，返回 null
	 */
	private static ArrayList<ArrayList<Integer>> getNumberToLetters(String number) {
		ArrayList<ArrayList<Integer>> letterList = new ArrayList<ArrayList<Integer>>(number.length());
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (c < '2' || c > '9') {
				return null;
			}
			String letters = T9[c - '0'];
			ArrayList<Integer> item = new ArrayList<Integer>(letters.length());
			for (int j = 0; j < letters.length(); j++) {
				// Letters are stored as int codes to match the (int) casts of pinyin characters
				// used in the comparisons.
				item.add((int) letters.charAt(j));
			}
			letterList.add(item);
		}
		return letterList;
	}

	/**
	 * 用输入的字母组匹配拼音。
	 * 
	 * @param pinyin
	 *            每个字一段拼音，用 "\n" 隔开
	 * @param letterList
	 *            第 k 个输入可以是的大写字母
	 * @return {Integer 类别, ArrayList&lt;Integer&gt; 匹配到的字的位置}，不匹配返回 null。类别：0 从第一个字起按全拼匹配，
	 *         1 从第一个字起按首字母匹配，2 从中间的字起匹配或全拼首字母混合，3 拼音中间的字母匹配
	 */
	public static Object[] getPinyOnLetterIndex(String pinyin, ArrayList<ArrayList<Integer>> letterList) {
		if (pinyin == null || letterList == null || letterList.size() == 0) {
			return null;
		}
		// Upper case matches the T9 letters, and each "\n" segment is the pinyin of one character
		// of the name.
		String[] segs = pinyin.toUpperCase().split("\n");
		for (int start = 0; start < segs.length; start++) {
			ArrayList<Integer> index = new ArrayList<Integer>();
			int kind = matchChain(segs, start, letterList, 0, true, true, index);
			if (kind >= 0) {
				// The first start position that matches wins; a match not starting at the first
				// character is always reported as kind 2.
				return new Object[] { Integer.valueOf(start == 0 ? kind : 2), index };
			}
		}
		// 不从某个字的开头起，而在拼音中间连续匹配
		StringBuilder all = new StringBuilder();
		ArrayList<Integer> owner = new ArrayList<Integer>();
		for (int i = 0; i < segs.length; i++) {
			for (int j = 0; j < segs[i].length(); j++) {
				all.append(segs[i].charAt(j));
				owner.add(i);
			}
		}
		// A window of m letters slides over the pinyin joined without separators, and owner maps
		// each joined position back to its character index.
		int m = letterList.size();
		for (int p = 0; p + m <= all.length(); p++) {
			int k = 0;
			while (k < m && letterList.get(k).contains((int) all.charAt(p + k))) {
				k++;
			}
			if (k == m) {
				ArrayList<Integer> index = new ArrayList<Integer>();
				for (k = 0; k < m; k++) {
					// Several letters can fall in one character, so each character index is
					// recorded once.
					if (!index.contains(owner.get(p + k))) {
						index.add(owner.get(p + k));
					}
				}
				return new Object[] { Integer.valueOf(3), index };
			}
		}
		return null;
	}

	/**
	 * 从第 i 个字、第 k 个输入起匹配：每个字取其拼音开头的若干个字母，依次接起来。返回最好的类别（0 全拼，1 都取首字母，2 混合），
	 * 不能匹配返回 -1；匹配到的字的位置加到 index。
	 */
	private static int matchChain(String[] segs, int i, ArrayList<ArrayList<Integer>> letterList, int k,
			boolean allFirst, boolean prevFull, ArrayList<Integer> index) {
		// Running out of characters before the input is used up means no match along this path.
		if (i >= segs.length) {
			return -1;
		}
		String s = segs[i];
		int best = -1;
		ArrayList<Integer> bestIndex = null;
		// p is how many leading letters of this character's pinyin are used; the loop stops at the
		// first letter that does not fit key k + p - 1.
		for (int p = 1; p <= s.length() && k + p <= letterList.size(); p++) {
			if (!letterList.get(k + p - 1).contains((int) s.charAt(p - 1))) {
				break;
			}
			ArrayList<Integer> sub = new ArrayList<Integer>();
			int kind;
			if (k + p == letterList.size()) {
				// Example with pinyin ZHANG, SAN: input 9,4 takes Z and H from ZHANG, reaches the
				// end with prevFull still true and gives kind 0. Input 9,7 takes Z, then S from
				// SAN with allFirst true and gives kind 1.
				kind = (allFirst && p == 1) ? 1 : (prevFull ? 0 : 2);
			} else {
				kind = matchChain(segs, i + 1, letterList, k + p, allFirst && p == 1, prevFull && p == s.length(), sub);
			}
			// A lower kind is better; kind 0 cannot be beaten, so the search for this character
			// stops there.
			if (kind >= 0 && (best < 0 || kind < best)) {
				best = kind;
				bestIndex = sub;
				if (kind == 0) {
					break;
				}
			}
		}
		if (best >= 0) {
			// This character goes in before the positions matched after it, so index stays in name
			// order.
			index.add(i);
			index.addAll(bestIndex);
		}
		return best;
	}

	/** 匹配行显示的号码：多个号码时取含有输入的那个 */
	private String getPipeiPhone(HashMap<String, Object> m) {
		// Numbers are stored joined by " | ", so each piece is trimmed after splitting on the bar.
		String[] phones = getString(m, isforPhone[1]).split("\\|");
		for (String p : phones) {
			if (hm != null && !"".equals(hm) && p.trim().indexOf(hm) > -1) {
				return p.trim();
			}
		}
		// If no number contains the input, the first number is shown and dialed.
		return phones[0].trim();
	}

	/**
	 * 新增的联系人加入匹配列表（tag 16）
	 */
	private void addPipei(String[] con) {
		if (con == null || con.length < 2 || con[1] == null || "".equals(con[1])) {
			return;
		}
		if (listPipeicall == null) {
			listPipeicall = new ArrayList<HashMap<String, Object>>();
		}
		HashMap<String, Object> row = new HashMap<String, Object>();
		String name = con[0] == null ? "" : con[0];
		row.put(isforPhone[0], name);
		row.put(isforPhone[1], con[1]);
		// "#" has no T9 letter, so a contact without pinyin can only match by number.
		String piny = "#";
		try {
			// The "\n" separator is the one getPinyOnLetterIndex splits on.
			String py = new ToPY().getAllPY(name, "\n");
			if (py != null && !"".equals(py)) {
				piny = py;
			}
		} catch (Exception e) {
		}
		row.put(isforPhone[2], piny);
		row.put(isforPhone[3], "");
		row.put(isforPhone[4], "");
		listPipeicall.add(row);
		setOldcallName(name, con[1]);
		// 填归属地，完成后 ApplicationBase 发 tag 21
		sendAppMessage(2);
	}

	/**
	 * 联系人改了（tag 22）：去掉同名或同号码的旧行，再加入新行
	 */
	private void changePipei(String[] con) {
		if (con == null || con.length < 2) {
			return;
		}
		if (listPipeicall != null) {
			// Rows are dropped when either the name or the number string matches exactly; walking
			// backwards keeps the indexes valid during removal.
			for (int i = listPipeicall.size() - 1; i >= 0; i--) {
				HashMap<String, Object> m = listPipeicall.get(i);
				if (m == null || getString(m, isforPhone[0]).equals(con[0])
						|| getString(m, isforPhone[1]).equals(con[1])) {
					listPipeicall.remove(i);
				}
			}
		}
		addPipei(con);
	}

	/** 通话记录里这个联系人的号码显示新名字 */
	private void setOldcallName(String name, String phones) {
		if (listOldcall == null || name == null || "".equals(name)) {
			return;
		}
		// Each stored number is compared after Tool.cutePhone, the same normalisation mergeOldcall
		// uses.
		for (String p : phones.split("\\|")) {
			String num = Tool.cutePhone(p.trim());
			for (HashMap<String, Object> m : listOldcall) {
				if (m != null && num.equals(Tool.cutePhone(getString(m, "ItemNum")))) {
					m.put("ItemName", name);
				}
			}
		}
	}

	// ***************** 余额 *****************

	private void getValue() {
		// Nothing is sent while a query is pending or while no user name is set.
		if (isGettingValue || Data.username == null || "".equals(Data.username)) {
			return;
		}
		isGettingValue = true;
		showmoneytext.setText("正在查询余额...");
		if (dataNet == null) {
			dataNet = new Data();
		}
		// The password is sent as MD5 of the user name followed by the password, and the reply
		// comes to mHandler as message 2.
		dataNet.startHttp(this, mHandler, "/NewInface/Zb/getvaluem.asp?username=" + Data.username
				+ "&pwd=" + Data.MD5(Data.username + Data.password), 2);
	}

	// ***************** 工具 *****************

	private static String getString(HashMap<String, Object> m, String key) {
		Object o = m == null ? null : m.get(key);
		return o == null ? "" : o.toString();
	}

	/** 通话记录的显示名字：有名字显示名字，否则显示号码 */
	private static String getShowName(HashMap<String, Object> m) {
		// Falls back to ItemNoNameNum and then to ItemNum, so a row always shows something when
		// any of these is set.
		String name = getString(m, "ItemName");
		if ("".equals(name)) {
			name = getString(m, "ItemNoNameNum");
		}
		if ("".equals(name)) {
			name = getString(m, "ItemNum");
		}
		return name;
	}

	private int getColorPipei() {
		return getResources().getColor(R.color.pipeiPhone);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The first back press is consumed: it returns to the call screen while a call is active
		// and otherwise runs Data.showTips. Repeated back events go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (CallManager.callState > 0) {
				Tool.forwardTarget1(NewDial.this, CallingNewUI.class);
			} else {
				Data.showTips(NewDial.this);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A message without an Intent gets an empty one, so the getXxxExtra calls below return
			// their defaults.
			Intent intent = msg.obj instanceof Intent ? (Intent) msg.obj : new Intent();
			switch (msg.what) {
			case 1: // 删除一个号码的通话记录
				deleteOldcall(intent.getIntExtra("position", -1), intent.getStringExtra("number"));
				break;
			case 2: // 余额
				isGettingValue = false;
				// Data.Value "0" counts as success; only then is isToUpdateValue cleared, so a
				// failed query is retried on the next resume.
				if ("0".equals(Data.Value)) {
					isToUpdateValue = false;
					showmoneytext.setText(Data.showmoneytext);
				} else {
					showmoneytext.setText("余额查询失败,点击刷新");
				}
				break;
			case 6: // 系统通话记录
				try {
					// Replaces the earlier system rows with the new batch, then message 1 asks for
					// addresses again, which ends in tag 20.
					mergeOldcall((ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("oldcall"), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				refreshOldcall();
				sendAppMessage(1);
				break;
			case 8: // 记录有变
			case 20: // 通话记录归属地已填好
				showNumber();
				break;
			case 9: // 全部清空
				// The background clear sends isdelok "1" on success; anything else is reported as
				// a failure.
				if ("1".equals(intent.getStringExtra("isdelok"))) {
					if (listOldcall != null) {
						listOldcall.clear();
					}
					Toast.makeText(NewDial.this, "通话记录已清空", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(NewDial.this, "清空通话记录失败", Toast.LENGTH_SHORT).show();
				}
				refreshOldcall();
				break;
			case 12: // 直拨结束
				hm = "";
				showNumber();
				break;
			case 16: // 新增联系人
				addPipei(intent.getStringArrayExtra("newCon"));
				showNumber();
				break;
			case 21: // 联系人归属地已填好
				if (hm != null && !"".equals(hm)) {
					searchPipei();
				}
				break;
			case 22: // 联系人修改
				changePipei(intent.getStringArrayExtra("changecon"));
				showNumber();
				break;
			default:
				break;
			}
		}
	};

	class NewDialReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!NEWDIAL_TAG.equals(intent.getAction())) {
				return;
			}
			// isshow toggles the saved keyboard state, while isnewshow reapplies it unchanged when
			// this tab is shown again.
			if (intent.getBooleanExtra("isshow", false)) {
				// 再次点底部拨号按钮：显示/隐藏键盘
				showKeyboard(!DesktopUI.getButtonView());
			} else if (intent.getBooleanExtra("isnewshow", false)) {
				// 切回拨号页
				showKeyboard(DesktopUI.getButtonView());
				showNumber();
			} else {
				int tag = intent.getIntExtra("tag", -1);
				if (tag != -1) {
					Message message = new Message();
					message.what = tag;
					message.obj = intent;
					// isHandler queues the message for later; otherwise it runs at once inside
					// onReceive.
					if (intent.getBooleanExtra("isHandler", false)) {
						mHandler.sendMessage(message);
					} else {
						mHandler.handleMessage(message);
					}
				}
			}
		}
	}

	/**
	 * 通话记录列表，行 oldcalllist_cssnew
	 */
	class OldcallAdapter extends BaseAdapter {
		public int getCount() {
			return showOldcall.size();
		}

		public Object getItem(int position) {
			return showOldcall.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(NewDial.this).inflate(R.layout.oldcalllist_cssnew, null, false);
			}
			final HashMap<String, Object> m = showOldcall.get(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.oldcallimg0);
			Object image = m.get("ItemImage");
			// Rows without an Integer image resource fall back to imgcallall.
			img.setImageResource(image instanceof Integer ? ((Integer) image).intValue() : R.drawable.imgcallall);
			String name = getShowName(m);
			final String num = getString(m, "ItemNum");
			((TextView) convertView.findViewById(R.id.oldcallName)).setText(name);
			((TextView) convertView.findViewById(R.id.oldcallMoblie)).setText(name.equals(num) ? "" : num);
			((TextView) convertView.findViewById(R.id.oldcall_address)).setText(getString(m, "ItemAddress"));
			((TextView) convertView.findViewById(R.id.oldcalltime)).setText(getString(m, "ItemTime"));
			((TextView) convertView.findViewById(R.id.showTime)).setText(getString(m, "ItemShowTime"));
			TextView call = (TextView) convertView.findViewById(R.id.image_right);
			call.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// dial sets newdialName only when ItemName differs from the number.
					dial(getString(m, "ItemName"), num);
				}
			});
			return convertView;
		}
	}

	/**
	 * 联系人匹配列表，行 oldcall_pipei；匹配到的字和号码用 pipeiPhone 色标出
	 */
	class PipeiAdapter extends BaseAdapter {
		public int getCount() {
			return showPipei.size();
		}

		public Object getItem(int position) {
			return showPipei.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(NewDial.this).inflate(R.layout.oldcall_pipei, null, false);
			}
			HashMap<String, Object> m = showPipei.get(position);
			String name = getString(m, isforPhone[0]);
			SpannableStringBuilder nameStyle = new SpannableStringBuilder(name);
			Object index = m.get(isforPhone[3]);
			if (index instanceof ArrayList) {
				for (Integer item : (ArrayList<Integer>) index) {
					// index holds character positions in the name; any position past the name's
					// length is skipped.
					if (item != null && item.intValue() < name.length()) {
						nameStyle.setSpan(new ForegroundColorSpan(getColorPipei()), item, item + 1,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
				}
			}
			((TextView) convertView.findViewById(R.id.pipeiName)).setText(nameStyle);
			String phone = getPipeiPhone(m);
			SpannableStringBuilder phoneStyle = new SpannableStringBuilder(phone);
			// Only the first place the input appears in the number is coloured.
			int i = hm == null || "".equals(hm) ? -1 : phone.indexOf(hm);
			if (i > -1) {
				phoneStyle.setSpan(new ForegroundColorSpan(getColorPipei()), i, i + hm.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			((TextView) convertView.findViewById(R.id.pipeiphone)).setText(phoneStyle);
			((TextView) convertView.findViewById(R.id.address)).setText(getString(m, isforPhone[4]));
			return convertView;
		}
	}
}
