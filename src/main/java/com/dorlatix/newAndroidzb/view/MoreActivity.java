/*
 * Builds the account and settings menu: a scrolling list of rows, each tagged with its position,
 * which moreListener routes to inline sub-pages, dialogs, web pages or other activities. Sub-pages
 * are plain layouts kept in layout_log and shown or hidden by matching their title, while the home
 * list and the web container are toggled separately. Network work is started through
 * Data.startHttp, HttpDownloader or FileDownloader, and each result comes back to mHandler under
 * its own what code. Most handler cases read the shared static Data.Value and Data.Msg to decide
 * the outcome. Settings chosen here go both into static Data fields and into the "zb_info"
 * preferences, and the back key and onPause always return to the home list.
 */
package com.dorlatix.newAndroidzb.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valnerio.tcp.CallManager;
import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.AlcAdCenter;
import com.dorlatix.newAndroidzb.AlcShare;
import com.dorlatix.newAndroidzb.AlicallService;
import com.dorlatix.newAndroidzb.ApplicationBase;
import com.dorlatix.newAndroidzb.Base64;
import com.dorlatix.newAndroidzb.ContactInviteUI;
import com.dorlatix.newAndroidzb.Contect;
import com.dorlatix.newAndroidzb.Data;
import com.dorlatix.newAndroidzb.DesktopUI;
import com.dorlatix.newAndroidzb.DialQQList;
import com.dorlatix.newAndroidzb.FankuiWeb;
import com.dorlatix.newAndroidzb.FileDownloader;
import com.dorlatix.newAndroidzb.HttpDownloader;
import com.dorlatix.newAndroidzb.LookMoney;
import com.dorlatix.newAndroidzb.MiBao;
import com.dorlatix.newAndroidzb.NewDial;
import com.dorlatix.newAndroidzb.PhoneAttestUI;
import com.dorlatix.newAndroidzb.R;
import com.dorlatix.newAndroidzb.Tool;
import com.dorlatix.newAndroidzb.model.ItemModel;
import com.dorlatix.newAndroidzb.model.OnMoreItemRowClickListener;
import com.dorlatix.newAndroidzb.uitl.Constant;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;
import com.dorlatix.newAndroidzb.view.custom.MoreItemRow;
import com.dorlatix.newAndroidzb.view.custom.MyLayoutModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreActivity extends BaseActivity
{

	/**
	 * Action string used only to build the IntentFilter in onCreate.
	 */
	public static final String ReceiverTAG = "com.dorlatix.newAndroidzb.MoreActivity";
	/**
	 * Static switch read in onResume: when it equals 1, resuming opens the help center page
	 * instead of checking for a new announcement.
	 */
	public static int indexshowweb;
	LinearLayout lineTop;
	Button contect, dial, sms, charge, more;
	TextView moretv1, moretv2, moretv3;
	ImageButton dialqqadd;
	ImageButton moreback, moreok;
	/**
	 * These titles also act as keys: initAddLayout stores each one as a sub-page nickName, and
	 * showPageView opens the page whose nickName equals ItemModel.desc, so editing a title here
	 * changes which page opens.
	 */
	static String[] titNames = new String[] { "账号设置", "修改密码", "密保找回密码", "查询余额", "拨号设置", "本地区号设置" };
	/**
	 * Account and password typed for an account switch; handler case 1 copies them into
	 * Data.username and Data.password once the server accepts them.
	 */
	String changezh, changemm;
	Dialog bootSetDialog, showdialog;
	ListView listacount, listset, listhelp, listbackmima, listcheck;
	HBContact_Phone_Adapter adapteracount;
	SimpleAdapter adapterset, adapterhelp, adaptercheck, adapterbackmima;
	HashMap<String, Object> mapacount, mapset, maphelp, mapbackmima, mapcheck;
	ArrayList<HashMap<String, Object>> arraylistacount;
	ArrayList<HashMap<String, Object>> arraylistset;
	ArrayList<HashMap<String, Object>> arraylisthelp;
	ArrayList<HashMap<String, Object>> arraylistbackmima;
	ArrayList<HashMap<String, Object>> arraylistcheck;
	ImageButton imgbtntab0, imgbtntab1, imgbtntab2, imgbtntab3;
	LinearLayout lltab0, lltab1, lltab2, lltab3;
	/**
	 * Five icons indexed by the numeric value the adapter reads from each row; values outside 0 to
	 * 4 fall back to the first icon.
	 */
	private int[] toline0 = { R.drawable.moreset00, R.drawable.moreset01, R.drawable.moreset02, R.drawable.moreset03, R.drawable.moreset04 };
	// 密码修改
	Dialog passDialog;
	/**
	 * Old, new and confirmation passwords captured by the password page's submit button and
	 * checked by checkingUpdatePwd.
	 */
	String oldmm, newmm, newmmqr;
	// 手机找回密码
	Dialog smsPassDialog;
	// 密保找回密码
	Dialog getPassDialog;
	// 余额查询
	LinearLayout lineweb;
	TextView text_sms, text_call, text_charge, text_more, text_contact;
	LinearLayout lay_sms, lay_call, lay_charge, lay_more, lay_contact;
	/**
	 * Request helper reused for every Data.startHttp call; created lazily wherever it may still be
	 * null.
	 */
	Data data;
	WebView wv;
	String fileurl, fileApk;
	/**
	 * Set by getGGConfig when the newest announcement id stored in "zb_gg_info" is greater than
	 * the last one saved as read.
	 */
	boolean hasgg = false;
	/**
	 * Every asynchronous result lands here on the main thread, with msg.what naming the request.
	 * Cases 0, 1 and 3 to 8 depend on the request having filled Data.Value and Data.Msg before
	 * posting, case 2 reads the raw response from msg.obj, and the FileDownloader cases carry
	 * progress or a file path in msg.obj.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int action = msg.what;
			switch (action)
			{
			// Result of either a password change (viewIndex 2) or an SMS password recovery
			// (viewIndex 3); both were sent with what 0, and the dialog from updatePassOK applies
			// the outcome according to viewIndex.
			case 0: {
				Tool.closeDialogProgress();
				// Throughout this handler a Data.Value of "0" means the server reported success.
				if (Data.Value.equals("0")) {
					try {
						passDialog.cancel();
					} catch (Exception e) {}
				}
				homeLayout.setVisibility(View.VISIBLE);
				updatePassOK(Data.Msg);
				break;
			}
			case 1: {
				Tool.closeDialogProgress();
				// Hides the account page before the home list is shown again, whichever way the
				// switch turned out.
				closePageView();
				homeLayout.setVisibility(View.VISIBLE);
				if (Data.Value.equals("0")) {
					try {
						showdialog.cancel();
					} catch (Exception e) {}
					Toast.makeText(MoreActivity.this, "账号更换成功.", 1).show();
					Data.username = changezh;
					Data.password = changemm;
					// The new credentials are written together with the current showcall and
					// bindphone values, so all four stored keys reflect the same Data state.
					SharedPreferences user = getSharedPreferences("zb_info", MODE_PRIVATE);
					SharedPreferences.Editor editor = user.edit();
					editor.putString("userName", Data.username);
					editor.putString("passWord", Data.password);
					editor.putString("showcall", Data.showcall);
					editor.putString("bindphone", Data.bindphone);
					editor.commit();
					{
						// Drafts are cleared only on success, so a failed switch leaves the typed
						// values in place for showDialogChangAcount to refill.
						tempname = null;
						temppass = null;
						tempphone1 = null;
						tempphone2 = null;
					}
					// Static flags that tell the contact and dial screens the account changed.
					Contect.isChangedUsername = true;
					NewDial.isToUpdateValue = true;
				}
				else
					Tool.showDialogOKButton(MoreActivity.this, Data.Msg, null);
				break;
			}
			// The upgrade response is plain text holding <update>, <desc> and <downurl> tags,
			// located with indexOf instead of an XML parser.
			case 2: { // 检测升级
				Tool.closeDialogProgress();
				String upStr = (String) msg.obj;
				boolean istoUpdate = false;
				String msgStr = "您当前是最新版本.";
				if (upStr != null && !upStr.equals("")) {
					int index = upStr.indexOf("<update>");
					// The offset skips the 8 characters of "<update>". If the tag is missing,
					// indexOf gives -1 and index1 becomes 7, so the index1 >= 8 test yields "".
					// For "<update>1</update>" at position 0, index1 is 8, the closing tag is at 9
					// and val is "1".
					int index1 = index + 8;
					index = upStr.indexOf("</update>");
					String val = index1 >= 8 && index >= index1 ? upStr.substring(index1, index) : "";

					index = upStr.indexOf("<desc>");
					index1 = index + 6;
					index = upStr.indexOf("</desc>");
					// A missing description gives an empty message, but the text is only shown
					// when an update is offered; every other path puts the up-to-date text back.
					msgStr = index1 >= 6 && index >= index1 ? upStr.substring(index1, index) : "";

					index = upStr.indexOf("<downurl>");
					index1 = index + 9;
					index = upStr.indexOf("</downurl>");
					fileurl = index1 >= 9 && index >= index1 ? upStr.substring(index1, index) : "";

					if ("1".equals(val) && fileurl != null && fileurl.startsWith("http://")) {
						msgStr = msgStr.replace("||", "\n");
						istoUpdate = true;
						Tool.showDialogOKCancelButton(MoreActivity.this, "升  级", "取  消", msgStr, null, new FastCallBack()
						{
							public void callback(int eventModel, Object ob)
							{
								if (eventModel == 1) {
									// Across this file's callbacks, eventModel 1 is the confirm
									// button; only that starts the download.
									setUpdate(fileurl);
								}
							}
						}, null);
					}
					else {
						msgStr = "您当前是最新版本.";
					}
				}
				// Any other outcome, including an empty or null response, ends with the plain
				// up-to-date message.
				if (!istoUpdate)
					Tool.showDialogOKButton(MoreActivity.this, msgStr, null);
				break;
			}
			// Builds the family number list in place. The first character of Data.Msg is dropped
			// and the rest is split on "#", so "#111#222" yields the rows 111 and 222.
			case 3: // 查询亲情号
				if (Data.Msg.indexOf("#") > -1) {
					qqlist = Data.split(Data.Msg.substring(1), "#");
					arraylistacount = new ArrayList<HashMap<String, Object>>();
					if (qqlist != null && qqlist.length > 0) {
						for (int i = 0; i < qqlist.length; i++) {
							mapacount = new HashMap<String, Object>();
							mapacount.put("ItemMobile", qqlist[i]);
							arraylistacount.add(mapacount);
						}
					}
					else {
						mapacount = new HashMap<String, Object>();
						mapacount.put("ItemMobile", "亲情号码获取失败.");
						arraylistacount.add(mapacount);
					}
					// One row per number, showing the ItemMobile value in the qqlist_css layout.
					adapteracount = new HBContact_Phone_Adapter(MoreActivity.this, arraylistacount, R.layout.qqlist_css,
							new String[] { "ItemMobile" }, new int[] { R.id.qqlistmobile });
					listacount.setAdapter(adapteracount);
					listacount.setVisibility(View.VISIBLE);
					dialqqadd.setVisibility(View.VISIBLE);
					moreok.setVisibility(View.INVISIBLE);
					moretv1.setVisibility(View.INVISIBLE);
					moretv2.setVisibility(View.INVISIBLE);
					moretv3.setVisibility(View.INVISIBLE);
				}
				else
					Tool.showDialogOKButton(MoreActivity.this, Data.Msg, null, new FastCallBack()
					{
						public void callback(int eventModel, Object ob)
						{
							if (eventModel == 1) {
								Intent intent = new Intent(MoreActivity.this, DialQQList.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}
					});
				break;
			// Security question recovery result. Success shows the server message; any other value
			// asks whether to set a question up and opens MiBao with showIndex 2 on yes.
			case 4: // 密保找回密码
				Tool.closeDialogProgress();
				if (Data.Value.equals("0")) {
					Tool.showDialogOKButton(MoreActivity.this, Data.Msg, null);
				}
				else {
					Tool.showDialogOKCancelButton(MoreActivity.this, "是", "否", Data.Msg, null, new FastCallBack()
					{
						public void callback(int eventModel, Object ob)
						{
							if (eventModel == 1) {
								MiBao.showIndex = 2;
								Tool.forwardTarget1(MoreActivity.this, MiBao.class);
							}
						}
					}, null);
				}
				break;
			// Checks whether a security question exists. On success the answer text is handed to
			// MiBao through a static field and MiBao opens with showIndex 0.
			case 5: // 我的密保
				Tool.closeDialogProgress();
				if (Data.Value.equals("0")) {
					MiBao.mibaoda = Data.Msg;
					MiBao.showIndex = 0;
					Tool.forwardTarget1(MoreActivity.this, MiBao.class);
				}
				else
					sendEmptyMessage(4);// 未设置密保: 询问是否设置
				break;
			// Stores the parsed family numbers statically in DialQQList.qqlist, or null when the
			// reply has no "#", and then always opens DialQQList.
			case 6:
				Tool.closeDialogProgress();
				if (Data.Msg.indexOf("#") > -1) {
					DialQQList.qqlist = Data.split(Data.Msg.substring(1), "#");
				}
				else
					DialQQList.qqlist = null;
				Tool.forwardTarget1(MoreActivity.this, DialQQList.class);
				break;
			// Phone verification query. A showcall of "1" means a number is already bound, and it
			// is shown; otherwise the user is offered verification. A non-"0" Value shows nothing.
			case 7:
				Tool.closeDialogProgress();
				if (Data.Value.equals("0")) {
					if ("1".equals(Data.showcall)) {
						Tool.showDialogOKButton(MoreActivity.this, "您已经认证过手机号码.您的认证号码是:" + Data.bindphone, null);
					}
					else {
						PhoneAttestUI.indexBack = 3;
						showRenzhen(MoreActivity.this, "您还没有认证手机号码,是否马上认证手机号码以便您使用中华通的回拨电话?");
					}
				}
				break;
			// The announcement id is saved as read before AlcAdCenter opens, so the next
			// getGGConfig no longer sets hasgg for it.
			case 8: // 最新公告
				Tool.closeDialogProgress();
				if (Data.Value.equals("0")) {
					SharedPreferences user = getSharedPreferences("zb_gg_info", MODE_PRIVATE);
					SharedPreferences.Editor editor = user.edit();
					// A tempid of 0 means no newer id was stored, so the service's current adID is
					// saved instead; a tempid of 5 saves 5.
					editor.putInt("zbnewssaveid", tempid == 0 ? AlicallService.adID : tempid);
					editor.commit();
					// The server message fills both the title and the content of the announcement
					// page.
					HashMap<String, String> intentData = new HashMap<String, String>();
					intentData.put("adtime", Tool.getDataTimes());
					intentData.put("adid", String.valueOf(AlicallService.adID));
					intentData.put("adstate", "0");
					intentData.put("adtitle", Data.Msg);
					intentData.put("adcon", Data.Msg);
					intentData.put("adurl", AlicallService.adUrl);
					Tool.forwardTarget2(MoreActivity.this, AlcAdCenter.class, intentData, false);
				}
				else
					Tool.showDialogOKButton(MoreActivity.this, Data.Msg, null);
				break;
			// msg.obj carries the percentage; updates are skipped once Data.isCancelDown is set.
			case FileDownloader.FILE_DOWNLOADING:
				if (!Data.isCancelDown) {
					String var = msg.obj.toString();
					Tool.showDialogProgress(MoreActivity.this, "已下载 " + var + "%...", false);
				}
				break;
			case FileDownloader.FILE_DOWNLOAD_COMPLETE: // 升级
				Tool.closeDialogProgress();
				if (!Data.isCancelDown) {
					fileApk = msg.obj.toString();
					Tool.showDialogOKCancelButton(MoreActivity.this, "确  定", "取  消", "确定要安装最新版本的中华通?", "安装中华通",
							new FastCallBack()
					{
						public void callback(int eventModel, Object ob)
						{
							if (eventModel == 1) {
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse("file://" + fileApk), "application/vnd.android.package-archive");
								startActivity(intent);
							}
						}
					}, null);
				}
				break;
			// Download failure also stays silent when the user has already cancelled.
			case FileDownloader.FILE_DOWNLOAD_FAILED: // 下载失败
				Tool.closeDialogProgress();
				if (!Data.isCancelDown)
					Tool.showDialogOKButton(MoreActivity.this, "升级文件下载失败,请确认网络正常和SD卡的状态正常.", null);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The window feature has to be requested before setContentView. The link id and version text
	 * is shown only for the three listed usernames and is hidden for everyone else.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);
		setTitName("更多");
		TextView view = (TextView) findViewById(R.id.linkid_id);
		if (Data.username != null && (Data.username.equals("13900000001") || Data.username.equals("demo_id")
				|| Data.username.equals("13900000002"))) {
			StringBuilder ret = new StringBuilder();
			ret.append("linkId:");
			ret.append(Constant.ZHCALL_LINKID);
			ret.append("\n");
			ret.append("版本号:");
			ret.append(Data.versions);
			view.setText(ret.toString());
			view.setVisibility(View.VISIBLE);
		}
		else {
			view.setVisibility(View.GONE);
		}
		// Registers the activity with the application object.
		ApplicationBase.getThisApp().addActivity(this);
		if (data == null)
			data = new Data();
		// Must run here, because onResume and onPause use homeLayout without a null check.
		initContextView();
		IntentFilter fl = new IntentFilter();
		fl.addAction(ReceiverTAG);
	}

	/**
	 * Row tags are list positions. The twelve layout rows take 0 to 11 (id 5 is not included), and
	 * the six rows built below take 12 to 17. The switch in moreListener depends on exactly this
	 * order.
	 */
	private void initContextView()
	{
		homeLayout = (ScrollView) findViewById(R.id.more_main_id);
		titleView = (TextView) findViewById(R.id.more_titleName_id);
		List<MoreItemRow> itemRows = new ArrayList<MoreItemRow>();
		itemRows.add((MoreItemRow) findViewById(R.id.more_items_id_0));
		itemRows.add((MoreItemRow) findViewById(R.id.more_items_id_1));
		itemRows.add((MoreItemRow) findViewById(R.id.more_items_id_2));
		itemRows.add((MoreItemRow) findViewById(R.id.more_items_id_3));
		itemRows.add((MoreItemRow) findViewById(R.id.more_items_id_4));
		itemRows.add((MoreItemRow) findViewById(R.id.more_items_id_6));
		itemRows.add((MoreItemRow) findViewById(R.id.more_items_id_7));
		itemRows.add((MoreItemRow) findViewById(R.id.more_items_id_8));
		itemRows.add((MoreItemRow) findViewById(R.id.more_items_id_9));
		itemRows.add((MoreItemRow) findViewById(R.id.more_items_id_10));
		itemRows.add((MoreItemRow) findViewById(R.id.more_items_id_11));
		itemRows.add((MoreItemRow) findViewById(R.id.more_items_id_12));
		// The built rows are appended to the same parent as the last layout row, so they appear
		// after it.
		ViewGroup helpRows = (ViewGroup) findViewById(R.id.more_items_id_12).getParent();
		for (String name : new String[] { "亲情号码", "最新公告", "分享赚话费", "Bug有奖反馈", "启动设置", "新短信提示设置" }) {
			MoreItemRow row = new MoreItemRow(this, name, R.drawable.more_list_item_css);
			helpRows.addView(row);
			itemRows.add(row);
		}
		for (int i = 0; i < itemRows.size(); i++) {
			MoreItemRow row = itemRows.get(i);
			row.setTag(i);
			row.setOnMoreItemRowClickListener(moreListener);
		}
		// Registers each inline sub-page under its title; showPageView later matches these titles
		// against ItemModel.desc.
		initAddLayout(R.id.change_user_main_id, titNames[0]);
		initAddLayout(R.id.more_update_pwd_main_id, titNames[1]);
		initAddLayout(R.id.sms_find_user_pwd_main_id, titNames[2]);
		initAddLayout(R.id.find_user_info_main_id, titNames[3]);
		initAddLayout(R.id.more_call_option_main_id, titNames[4]);
		initAddLayout(R.id.more_quhao_main_id, titNames[5]);
		main_web = (LinearLayout) findViewById(R.id.more_webview_main_id);
		// The area code page needs no setup when opened, so its submit button is bound once here.
		setQuHaoView();
	}

	/**
	 * Binds the inline account switch page. The listeners are set again on every open, replacing
	 * the earlier ones, and the current account is refilled each time.
	 */
	private void showChangeUserView()
	{
		final EditText currentAcount = (EditText) findViewById(R.id.edit_user_acount_id);
		final EditText changeAcount = (EditText) findViewById(R.id.edit_change_acount_id);
		final EditText changePwd = (EditText) findViewById(R.id.edit_change_pwd_id);
		Button btn_submit = (Button) findViewById(R.id.btn_submit);
		Button btn_reset = (Button) findViewById(R.id.btn_reset);
		currentAcount.setText(Data.username);
		btn_submit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Values are trimmed before checkingAcount validates them and sends the request.
				changezh = changeAcount.getText().toString().trim();
				changemm = changePwd.getText().toString().trim();
				checkingAcount();

			}
		});
		btn_reset.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				changeAcount.setText("");
				changePwd.setText("");
				// Reset clears both fields and goes straight back to the home list.
				showHomePage();
			}
		});
	}

	/**
	 * Restores the menu: shows the home list, resets the title and hides every registered sub-page
	 * and the web container.
	 */
	private void showHomePage()
	{
		setTitName("更多");
		homeLayout.setVisibility(View.VISIBLE);
		for (int i = 0; i < layout_log.size(); i++) {
			MyLayoutModel temp = layout_log.get(i);
			if (temp == null || temp.layout == null)
				continue;
			if (temp.layout.getVisibility() == View.VISIBLE) {
				temp.layout.setVisibility(View.GONE);
			}

		}
		if (main_web.getVisibility() == View.VISIBLE)
			main_web.setVisibility(View.GONE);
	}

	/**
	 * Family numbers last parsed by handler case 3.
	 */
	public static String[] qqlist;
	/**
	 * viewIndex tells updatePassOK which request it is closing: 1 account switch, 2 password
	 * change, 3 SMS recovery. saveid and tempid are the read and newest announcement ids loaded by
	 * getGGConfig.
	 */
	private int viewIndex, saveid, tempid;
	LinearLayout layout_cx, layout_help, layout_zh, layout_set;
	private LinearLayout main_web;
	/**
	 * Draft values kept between attempts and cleared after a successful account switch, password
	 * change or SMS recovery.
	 */
	String tempname, tempphone1, tempphone2, temppass, phoneyzm;
	private ScrollView homeLayout;
	private TextView titleView;
	/**
	 * Registry of inline sub-pages; entries with a null layout are skipped by every loop over it.
	 */
	private ArrayList<MyLayoutModel> layout_log = new ArrayList<MyLayoutModel>();

	/**
	 * Adds one sub-page, found by resource id, under the given title.
	 */
	private void initAddLayout(int resId, String nickName)
	{
		MyLayoutModel model = new MyLayoutModel();
		model.nickName = nickName;
		model.layout = (LinearLayout) findViewById(resId);
		layout_log.add(model);
	}

	/**
	 * Hides the home list and shows only the sub-page whose nickName equals model.desc exactly,
	 * setting the title to match; all other pages are hidden.
	 */
	private void showPageView(ItemModel model)
	{
		homeLayout.setVisibility(View.GONE);
		for (int i = 0; i < layout_log.size(); i++) {
			MyLayoutModel temp = layout_log.get(i);
			if (temp == null || temp.layout == null)
				continue;
			if (temp.nickName.equals(model.desc)) {
				setTitName(model.desc);
				temp.layout.setVisibility(View.VISIBLE);
			}
			else {
				temp.layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hides every sub-page but leaves homeLayout and main_web alone, so callers show the home list
	 * themselves.
	 */
	private void closePageView()
	{
		for (int i = 0; i < layout_log.size(); i++) {
			MyLayoutModel temp = layout_log.get(i);
			if (temp == null || temp.layout == null)
				continue;
			temp.layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Chooses a page by substring match on model.desc. With no connection only the network
	 * settings prompt appears and the home list stays as it was.
	 */
	private void showWebView(ItemModel model)
	{
		if (!Data.isConnect(this)) {
			Tool.showSetNet(this);
		}
		else {
			homeLayout.setVisibility(View.GONE);
			if (model.desc.indexOf("系统帮助与资费查询") > -1) {
				setTitName("系统帮助与资费查询");
				showHelpCenter();
			}
			else if (model.desc.indexOf("充值帮助") > -1) {
				setTitName("充值帮助");
				// The pwd argument is an MD5 of the username, a fixed string and the password;
				// showWebUrl appends it to the query.
				showWebUrl(Data.getWebUrl() + "/mini/sys/help.asp", Tool.MD5(Data.username + "$%AD2#s3" + Data.password), 0, 1);
			}
			else if (model.desc.indexOf("关于我们") > -1) {
				setTitName("关于我们");
				showWebUrl(Data.getWebUrl() + "/mini/sys/about.asp", Tool.MD5(Data.username + "$%AD2#s3" + Data.password), 0, 1);
			}
			else if (model.desc.indexOf("Bug有奖反馈") > -1) {
				setTitName("Bug有奖反馈");
				// The feedback item opens another activity, so the home list is shown again
				// straight away.
				homeLayout.setVisibility(View.VISIBLE);
				FankuiWeb.backIndex = 4;
				Tool.forwardTarget1(MoreActivity.this, FankuiWeb.class);
			}
		}
	}

	/**
	 * Starts the request for a network item, matched by substring on model.desc. Each one reports
	 * to mHandler under its own code: announcement 8, verification 7, upgrade 2, family numbers 6.
	 * Logout is handled locally.
	 */
	private void showDialog(ItemModel model)
	{
		if (!Data.isConnect(this)) {
			Tool.showSetNet(this);
		}
		else {
			if (data == null)
				data = new Data();
			// The flag is cleared before each request started here.
			data.isCASMS = false;
			if (model.desc.indexOf("最新公告") > -1) {
				Tool.showDialogProgress(MoreActivity.this, "正在获取最新公告,请稍候...", true);
				data.startHttp(MoreActivity.this, mHandler, "/NewInface/Zb/newsm.asp?platform=Android&username="
						+ Data.username + "&ver=" + Data.upVersions, 8);
			}
			else if (model.desc.indexOf("查询认证") > -1) {
				Tool.showDialogProgress(MoreActivity.this, "正在查询认证号码,请稍候...", true);
				data.startHttp(MoreActivity.this, mHandler, "/NewInface/Zb/logincheckm.asp?username=" + Data.username + "&pwd="
						+ Data.MD5("nv$#" + Data.username + Data.password + "34JDS*(^") + "&platform=" + Data.platform
						+ "&ver=" + Data.versions, 7);
			}
			else if (model.desc.indexOf("软件升级") > -1) {
				Tool.showDialogProgress(MoreActivity.this, "正在检测升级,请稍候...", true);
				// The upgrade check runs on its own thread. It sends
				// "user#version#platform##linkid#hash" Base64-encoded to "/sc.asp", and the raw
				// reply arrives in handler case 2.
				new Thread()
				{
					public void run()
					{
						String sid = Data.MD5("@#$D" + Data.username + "#$" + Data.versions
								+ "#ED3" + Data.platform);
						sid = Data.username + "#" + Data.versions + "#" + Data.platform+"##"+Constant.ZHCALL_LINKID+"#" + sid;
						HttpDownloader httpDownloader = new HttpDownloader();
						httpDownloader.startPost(0, "/sc.asp", "sid=" + Base64.encode(sid.getBytes()), mHandler, 2);
					}
				}.start();
			}
			else if (model.desc.indexOf("亲情号码") > -1) {
				Tool.showDialogProgress(MoreActivity.this, "正在获取亲情号码,请稍候...", true);
				data.startHttp(MoreActivity.this, mHandler, "/newinface/getfriendm.asp?username=" + Data.username + "&pwd="
						+ Data.MD5("nv34JDS*(^$#" + Data.username + Data.password), 6);
			}
			else if (model.desc.indexOf("退出登录") > -1) {
				Data.showExitTips(MoreActivity.this);
			}
		}
	}

	/**
	 * A null or empty title falls back to the menu title; nothing happens before titleView is
	 * bound.
	 */
	private void setTitName(String titName)
	{
		if (titName == null || "".equals(titName)) {
			titName = "更多";
		}
		if (titleView != null)
			titleView.setText(titName);
	}

	/**
	 * Stores the new intent so later getIntent calls, such as the one in fixMsg, see it.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Reloads saved credentials when either one is missing. Then it either opens the help center,
	 * when indexshowweb or the constant flag is 1, or checks for an unread announcement.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (homeLayout.getVisibility() == View.VISIBLE)
			setTitName("更多");
		if (Data.username == null || Data.username.equals("") || Data.password == null || Data.password.equals("")) {
			Data.getSaveData(MoreActivity.this);
		}
		if (indexshowweb == 1 || Constant.IsShowHelpConter == 1) {
			homeLayout.setVisibility(View.GONE);
			setTitName("系统帮助与资费查询");
			showHelpCenter();
		}
		else {
			getGGConfig();
			// Both flags are cleared first so the announcement fetch runs only once per signal;
			// topIndex is reset before fixMsg may set it to 1.
			if (DesktopUI.isGG && hasgg) {
				DesktopUI.isGG = false;
				hasgg = false;
				topIndex = 0;
				fixMsg("1");
			}

		}
	}

	/**
	 * Set to 0 in onResume and to 1 when fixMsg starts an announcement fetch.
	 */
	public static int topIndex;

	@Override
	public void onStart()
	{
		super.onStart();
	}

	/**
	 * With "1", fetches the announcement when tempid is at least saveid, for example newest 5 and
	 * read 3. It then cancels notification 7105, falling back to cancelAll, and marks the intent
	 * extra istoshow as "0".
	 */
	private void fixMsg(String istoshow)
	{
		if (tempid >= saveid && "1".equals(istoshow)) {
			if (wv != null)
				wv.setVisibility(View.GONE);
			topIndex = 1;
			Tool.showDialogProgress(MoreActivity.this, "正在获取最新公告,请稍候...", true);
			if (data == null)
				data = new Data();
			data.isCASMS = false;
			data.startHttp(MoreActivity.this, mHandler, "/NewInface/Zb/newsm.asp?platform=Android&username="
					+ Data.username + "&ver=" + Data.upVersions, 8);
		}
		if ("1".equals(istoshow)) {
			if (AlicallService.notificationManager == null)
				AlicallService.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			try {
				AlicallService.notificationManager.cancel(7105);
			}
			catch (Exception e) {
				try {
					AlicallService.notificationManager.cancelAll();
				}
				catch (Exception e2) {}
			}
			Intent intent = getIntent();
			intent.putExtra("istoshow", "0");
			setIntent(intent);
		}
	}

	/**
	 * Loads the read and newest announcement ids, both defaulting to 0; hasgg is true only when
	 * the newest id is strictly greater.
	 */
	private void getGGConfig()
	{
		SharedPreferences sharedata = getSharedPreferences("zb_gg_info", MODE_PRIVATE);
		saveid = sharedata.getInt("zbnewssaveid", 0);
		tempid = sharedata.getInt("zbnewsnewid", 0);
		if (tempid > saveid)
			hasgg = true;
		else
			hasgg = false;
	}

	/**
	 * Opens the help index in the web view, or the network settings prompt when offline.
	 */
	private void showHelpCenter()
	{
		if (!Data.isConnect(this)) {
			Tool.showSetNet(this);
		}
		else {
			showWebUrl(Data.getWebUrl() + "/mini/help/index.asp", Tool.MD5(Data.username + "$%AD2#s3" + Data.password), 0, 1);
		}
	}

	/**
	 * The FileDownloader posts progress, completion and failure to mHandler, which drives the
	 * progress dialog and the install prompt.
	 */
	private void setUpdate(String url)
	{
		Tool.showDialogProgress(MoreActivity.this, "正在下载更新,请稍候", true);
		FileDownloader fd = new FileDownloader(MoreActivity.this, url, mHandler);
		fd.start();
	}

	/**
	 * Builds MANUFACTURER-DEVICE-MODEL-DISPLAY. Hyphens are removed inside each part so only the
	 * separators remain, and empty fields fall back to BOARD or ID. For example "Acme Corp",
	 * "a-1", "X2" and "B-9" give "AcmeCorp-a1-X2-B9". On an exception the parts built so far are
	 * kept.
	 */
	@SuppressLint("NewApi")
	public static String getModel()
	{
		StringBuilder sb = new StringBuilder();
		try {
			String manufacture = android.os.Build.MANUFACTURER.replace(" ", "");
			sb.append(manufacture);
			String device = android.os.Build.DEVICE;
			if (device == null || "".equals(device)) {
				device = android.os.Build.BOARD;
			}
			sb.append("-").append(device.replace("-", ""));

			String model = android.os.Build.MODEL;
			if (model == null || "".equals(model)) {
				model = android.os.Build.BOARD;
			}
			sb.append("-").append(model.replace("-", ""));
			String display = android.os.Build.DISPLAY;
			if (display == null || "".equals(display)) {
				display = android.os.Build.ID;
			}
			sb.append("-").append(display.replace("-", ""));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		String sturl = sb.toString();
		if (sturl.indexOf(" ") > -1)
			sturl = Data.replaceStr(sturl, " ", "");
		return sturl;
	}

	/**
	 * index 0 loads url with username, pwd, version and platform. index 1 adds server IP, device
	 * model and network type. old is stored as backListIndex.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void showWebUrl(String url, final String pwd, int index, int old)
	{
		if (lineweb != null)
			lineweb.setVisibility(View.VISIBLE);
		main_web.setVisibility(View.VISIBLE);
		if (wv == null)
			wv = (WebView) findViewById(R.id.webView);
		backListIndex = old;
		try {
			wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.setWebChromeClient(new WebChromeClient()
			{
				public void onProgressChanged(WebView view, int progress)
				{
					// After half the page has loaded, the progress dialog closes and the view is
					// sized to full width and to the screen height minus the bottom bar, the
					// status bar and 60 pixels.
					if (progress > 50) {
						Tool.closeDialogProgress();
						Rect frame = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
						int statusBarHeight = frame.top;
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int screenWidth = dm.widthPixels;
						int screenHeight = dm.heightPixels;
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wv.getLayoutParams();
						params.height = screenHeight - DesktopUI.butoomBar.getHeight() - statusBarHeight - 60;
						params.width = screenWidth;
						wv.setLayoutParams(params);
						wv.requestFocus();
					}
				}
			});
			Tool.showDialogProgress(MoreActivity.this, "正在加载页面,请稍候...", true);
			if (index == 0) {
				// One-shot redirect: a flag of 1 loads the help page at anchor t3 and then sets
				// the flag to -1, so the next call and onResume take the normal path.
				if (Constant.IsShowHelpConter.intValue() == 1) {
					wv.loadUrl(Data.getWebUrl() + "/mini/help/index.asp#t3");
					Constant.IsShowHelpConter = -1;
				}
				else
					wv.loadUrl(url + "?username=" + Data.username + "&pwd=" + pwd + "&ver=" + Data.versions + "&platform="
						+ Data.platform);
			}
			else if (index == 1) {
				// Network type codes map to labels: 0 is NET, 1 is WIFI, any other value is WAP.
				final int nettype = Data.getNetTyle(this);
				String type = "";
				if (nettype == 0) {
					type = "NET";
				}
				else if (nettype == 1) {
					type = "WIFI";
				}
				else {
					type = "WAP";
				}
				wv.loadUrl(url + "?username=" + Data.username + "&ver=" + Data.versions + "&gk=" + CallManager.SERVERIP + "("
						+ getModel() + ")(NetType=" + type + ")&pwd=" + pwd);
			}
			wv.setWebViewClient(new WebViewClient()
			{
				// Links are loaded in this same WebView instead of being handed to another app.
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{// 重写点击动作,使网页自己显示在本webview跳转到该页
					view.loadUrl(url);
					view.requestFocus();
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
					try {
						if (wv != null) {
							wv.loadUrl("file:///android_asset/error.html");
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			wv.setFocusable(true);
			wv.setVisibility(View.VISIBLE);
		}
		catch (Exception e) {
		}

	}

	/**
	 * Static so other screens can show the same prompt; confirming opens PhoneAttestUI from the
	 * given activity.
	 */
	public static void showRenzhen(final Activity context, String msg)
	{
		Tool.showDialogOKCancelButton(context, "认   证", "取   消", msg, null, new FastCallBack()
		{
			@Override
			public void callback(int eventModel, Object ob)
			{
				if (eventModel == 1) {
					Tool.forwardTarget1(context, PhoneAttestUI.class);
				}
			}
		}, null);
	}

	/**
	 * Back is always consumed. On the home list it shows Data.showTips; on a sub-page it resets
	 * the title, shows the home list and hides the pages.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean back = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (homeLayout != null && homeLayout.getVisibility() == View.VISIBLE)
				Data.showTips(MoreActivity.this);
			else {
				setTitName("更多");
				homeLayout.setVisibility(View.VISIBLE);
				closePageView();
			}
			back = true;
		}
		else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	/**
	 * Records the old argument of the last showWebUrl call.
	 */
	int backListIndex;

	/**
	 * Two-button dialog: the left button opens ContactInviteUI and the right one only closes it.
	 */
	public void showDialogTowButton(String leftBttonText, String showContent)
	{

		final Dialog dialog = new Dialog(this, R.style.dialogshow);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.showdoilogexit, null, false);
		Button leftButton = (Button) view.findViewById(R.id.exitleft);
		Button rightButton = (Button) view.findViewById(R.id.exitright);
		TextView showText = (TextView) view.findViewById(R.id.textcon);
		TextView showText1 = (TextView) view.findViewById(R.id.textcon1);
		showText1.setVisibility(View.GONE);
		leftButton.setText(leftBttonText);
		showText.setText(showContent);
		showText.setGravity(Gravity.CENTER);

		leftButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog.cancel();
				Tool.forwardTarget1(MoreActivity.this, ContactInviteUI.class);

			}
		});
		rightButton.setOnClickListener(new OnClickListener()
		{
			@Override
				public void onClick(View arg0)
				{
					dialog.cancel();

				}
			});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Dialog form of the account switch. Fields are refilled from tempname and temppass, so typed
	 * values survive a failed attempt until a success clears them.
	 */
	public void showDialogChangAcount()
	{
		showdialog = new Dialog(this, R.style.dialogshow);
		showdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		showdialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.showdialog_update, null, false);
		final EditText userNumber = (EditText) view.findViewById(R.id.edit_number);
		final EditText userPass = (EditText) view.findViewById(R.id.edit_pass);
		TextView showText = (TextView) view.findViewById(R.id.show_text);
		Button leftButton = (Button) view.findViewById(R.id.submit_bt);
		Button rightButton = (Button) view.findViewById(R.id.reset_bt);
		showText.setText(Data.username);
		if (tempname != null)
			userNumber.setText(tempname);
		if (temppass != null)
			userPass.setText(temppass);

		leftButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				// The values are copied into the drafts as well as into the request fields.
				changezh = userNumber.getText().toString().trim();
				changemm = userPass.getText().toString().trim();
				tempname = userNumber.getText().toString().trim();
				temppass = userPass.getText().toString().trim();
				checkingAcount();

			}
		});
		rightButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				try {
					showdialog.cancel();
				}
				catch (Exception e) {}
			}
		});
		showdialog.setContentView(view);
		showdialog.show();

	}

	/**
	 * Checks in order: account present, account at least 4 characters, password present. A failed
	 * check shows a message and returns with the form still open.
	 */
	private void checkingAcount()
	{
		if (changezh == null || changezh.length() == 0) {
			Tool.showDialogOKButton(MoreActivity.this, "请输入您的中华通账号!", null);
			return;
		}
		if (changezh == null || changezh.length() < 4) {
			Tool.showDialogOKButton(MoreActivity.this, "您输入的中华通账号有误!", null);
			return;
		}
		if (changemm == null || changemm.length() == 0) {
			Tool.showDialogOKButton(MoreActivity.this, "您输入的中华通账号密码!", null);
			return;
		}
		if (!Data.isConnect(this)) {
			Tool.showSetNet(this);
		}
		else {
			Tool.showDialogProgress(MoreActivity.this, "正在更换账号,请稍候...", true);
			data.isCASMS = false;
			viewIndex = 1;
			// Logs in as the new account with hashed credentials and the device IMEI; the reply is
			// handled in case 1.
			data.startHttp(this, mHandler, "/newinface/Zb/logincheckm.asp?username=" + changezh + "&pwd="
					+ Data.MD5("nv$#" + changezh + changemm + "34JDS*(^") + "&platform=" + Data.platform + "&ver="
					+ Data.versions + "&imei=" + LoadingActivity.imei, 1);
		}
		// showdialog is only assigned by showDialogChangAcount, so on the inline page it may still
		// be null; the catch absorbs that.
		try {
			showdialog.cancel();
		}
		catch (Exception e) {}
	}

	/**
	 * 密码修改*
	 */
	private void showUpdatePwd()
	{
		Button okButton = (Button) findViewById(R.id.submit_update);
		Button resetButton = (Button) findViewById(R.id.reset_bt);
		final EditText etv1 = (EditText) findViewById(R.id.edit_old_pwd_id);
		final EditText etv2 = (EditText) findViewById(R.id.edit_new_pwd_id);
		final EditText etv3 = (EditText) findViewById(R.id.edit_config_pwd_id);
		okButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				oldmm = etv1.getText().toString().trim();
				newmm = etv2.getText().toString().trim();
				newmmqr = etv3.getText().toString().trim();
				checkingUpdatePwd();
			}
		});
		resetButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				etv1.setText("");
				etv2.setText("");
				etv3.setText("");
				showHomePage();
			}
		});

	}

	/**
	 * Requires all three fields and that the new password equals its confirmation. The old
	 * password goes as a hash and the new one URL-encoded, with what 0 and viewIndex 2.
	 */
	private void checkingUpdatePwd()
	{
		if (oldmm == null || oldmm.length() == 0) {
			Tool.showDialogOKButton(MoreActivity.this, "请输入您的中华通旧密码!", null);
			return;
		}
		if (newmm == null || newmm.length() == 0) {
			Tool.showDialogOKButton(MoreActivity.this, "请输入您的新密码!", null);
			return;
		}
		if (newmmqr == null || newmmqr.length() == 0) {
			Tool.showDialogOKButton(MoreActivity.this, "请确认您的新密码!", null);
			return;
		}
		if (!newmm.equals(newmmqr)) {
			Tool.showDialogOKButton(MoreActivity.this, "您二次输入的新密码不一致!", null);
			return;
		}
		if (!Data.isConnect(this)) {
			Tool.showSetNet(this);
		}
		else {
			Tool.showDialogProgress(MoreActivity.this, "正在修改密码,请稍候...", true);
			data.isCASMS = false;
			viewIndex = 2;
			data.startHttp(this, mHandler, "/newinface/modipassm.asp?username=" + Data.username + "&pwd="
					+ Data.MD5("password" + Data.username + oldmm) + "&newpwd=" + data.urlEncode(newmm), 0);
		}
		try {
			// passDialog is not assigned anywhere in this class, so the catch covers the null
			// case.
			passDialog.cancel();
		}
		catch (Exception e) {}
	}

	/**
	 * 修改密码结果
	 * 
	 * @param showContent
	 */
	private void updatePassOK(String showContent)
	{

		final Dialog okDialog = new Dialog(this, R.style.dialogshow);
		okDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		okDialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.showdialog_ok, null, false);
		Button centerButton = (Button) view.findViewById(R.id.button_ok);

		TextView showTextView = (TextView) view.findViewById(R.id.center_text);
		showTextView.setText(showContent);
		centerButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				if (okDialog != null)
					okDialog.cancel();
				switch (viewIndex)
				{
				case 1:
					break;
				case 2:
					if (Data.Value.equals("0")) { // 成功
						Data.password = newmm;
						SharedPreferences user = getSharedPreferences("zb_info", MODE_PRIVATE);
						SharedPreferences.Editor editor = user.edit();
						editor.putString("passWord", Data.password);
						editor.commit();
						{
							tempname = null;
							temppass = null;
							tempphone1 = null;
							tempphone2 = null;
						}
					}
					break;
				case 3:
					if (Data.Value.equals("0")) {
						try {
							smsPassDialog.cancel();
						}
						catch (Exception e) {}
						{
							tempname = null;
							temppass = null;
							tempphone1 = null;
							tempphone2 = null;
						}
					}
					break;
				case 4:
					break;
				default:
					break;
				}
			}
		});
		okDialog.setContentView(view);
		okDialog.show();
	}

	/**
	 * 通过密保或短信找回密码
	 */
	public void showDialogbackPass()
	{

		String[] showText = { "通过密保找回密码", "通过短信找回密码" };
		Tool.showDialogList(this, null, showText, new FastCallBack()
		{
			@Override
			public void callback(int eventModel, Object ob)
			{
				switch (eventModel)
				{
				case 0:
					if (!Data.isConnect(MoreActivity.this)) {
						Tool.showSetNet(MoreActivity.this);
					}
					else {
						Tool.showDialogProgress(MoreActivity.this, "正在检查密保,请稍候...", true);
						data.isCASMS = false;
						data.startHttp(MoreActivity.this, mHandler, "/newinface/checkprom1.asp?username=" + Data.username, 5);
					}
					break;
				case 1:
					showDialogGetPassSms();
					showPageView(new ItemModel(titNames[2]));
					break;
				default:
					break;
				}
			}
		}, true);

	}

	/**
	 * 确认查看密码
	 */
	private void showDialogInputLookPass(final FastCallBack callBack, final int index)
	{

		final Dialog dialog = new Dialog(this, R.style.dialogshow);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.showdialog_lookpass, null, false);
		TextView msg = (TextView) view.findViewById(R.id.center_text);
		msg.setText("您已开启查询密码校验,请输入当前中华通账号(" + Data.username + ")的密码进行校验");
		Button okButton = (Button) view.findViewById(R.id.submit_bt);
		Button resetButton = (Button) view.findViewById(R.id.reset_bt);
		final EditText edit = (EditText) view.findViewById(R.id.edquhao);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String editstr = edit.getText().toString().trim();
				if (Data.password != null && Data.password.equals(editstr)) {
					if (callBack != null)
						callBack.callback(1, null);
					if (index == 1)
						Toast.makeText(MoreActivity.this, "密码校验关闭成功", 1).show();
				}
				else {
					Toast.makeText(MoreActivity.this, "您输入的中华通密码错误,请重试", 1).show();
				}
				dialog.cancel();
			}
		});
		resetButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 通过短信找回密码
	 */
	private void showDialogGetPassSms()
	{
		EditText etv1 = (EditText) findViewById(R.id.backpasssms);
		Button okButton = (Button) findViewById(R.id.left_submit);
		Button resetButton = (Button) findViewById(R.id.right_reset);
		okButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				String sjhoo = etv1.getText().toString().trim();
				if (sjhoo == null || sjhoo.length() == 0) {
					Tool.showDialogOKButton(MoreActivity.this, "请输入您的手机号码!", null);
					return;
				}
				if (sjhoo == null || sjhoo.length() < 11 || !(sjhoo.startsWith("13") || sjhoo.startsWith("14") || sjhoo.startsWith("15") || sjhoo.startsWith("18"))) {
					Tool.showDialogOKButton(MoreActivity.this, "您输入的绑定号码不规范!", null);
					return;
				}
				if (!Data.isConnect(MoreActivity.this)) {
					Tool.showSetNet(MoreActivity.this);
				}
				else {
					Tool.showDialogProgress(MoreActivity.this, "正在找回密码,请稍候...", true);
					data.isCASMS = false;
					viewIndex = 3;
					data.startHttp(MoreActivity.this, mHandler, "/newinface/findpassm.asp?username=" + Data.username
							+ "&pwd=" + Data.MD5("vnr8^*98UR@#" + sjhoo) + "&number=" + sjhoo, 0);
				}
				// Once validation passes, the page is cleared and closed whether or not a request
				// was sent.
				try {
					etv1.setText("");
					showHomePage();
				}
				catch (Exception e) {}
			}
		});
		resetButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				try {
					etv1.setText("");
					showHomePage();
				}
				catch (Exception e) {}
			}
		});
	}

	/**
	 * 启动设置
	 * **/
	public void showDialogBootSet()
	{
		bootSetDialog = new Dialog(this, R.style.dialogshow);
		bootSetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bootSetDialog.setCanceledOnTouchOutside(false);
		View bootview = LayoutInflater.from(this).inflate(R.layout.showdialog_bootset, null, false);
		Button okButton = (Button) bootview.findViewById(R.id.submit_bt);
		Button resetButton = (Button) bootview.findViewById(R.id.reset_bt);
		final RadioButton radio1 = (RadioButton) bootview.findViewById(R.id.radioBtn11);
		final RadioButton radio2 = (RadioButton) bootview.findViewById(R.id.radioBtn22);
		final RadioButton radio3 = (RadioButton) bootview.findViewById(R.id.radioBtn33);
		final RadioButton radio4 = (RadioButton) bootview.findViewById(R.id.radioBtn44);
		final RadioButton radioclosecheck = (RadioButton) bootview.findViewById(R.id.radioBtnclosecheckpass);
		final RadioButton radioopencheck = (RadioButton) bootview.findViewById(R.id.radioBtnopencheckpass);

		radio1.setChecked(false);
		radio2.setChecked(false);
		radio3.setChecked(false);
		radio4.setChecked(false);
		OnClickListener radio12Listener = new OnClickListener()
		{
			public void onClick(View arg0)
			{
				radio1.setChecked(false);
				radio2.setChecked(false);
				((RadioButton) arg0).setChecked(true);
			}
		};
		OnClickListener radio34Listener = new OnClickListener()
		{
			public void onClick(View arg0)
			{
				radio3.setChecked(false);
				radio4.setChecked(false);
				((RadioButton) arg0).setChecked(true);
			}
		};
		OnClickListener checkpass = new OnClickListener()
		{
			public void onClick(View arg0)
			{
				radioopencheck.setChecked(false);
				radioclosecheck.setChecked(false);
				((RadioButton) arg0).setChecked(true);
			}
		};

		radio1.setOnClickListener(radio12Listener);
		radio2.setOnClickListener(radio12Listener);

		radio3.setOnClickListener(radio34Listener);
		radio4.setOnClickListener(radio34Listener);
		radioclosecheck.setOnClickListener(checkpass);
		radioopencheck.setOnClickListener(checkpass);
		int index = 0;
		if ("1".equals(Data.atuoBootCompleted))
			index = 1;
		switch (index) {
		case 0:
			radio1.setChecked(true);
			break;
		case 1:
			radio2.setChecked(true);
			break;
		}
		int index1 = 0;
		if ("1".equals(Data.atuoLoad))
			index1 = 1;
		switch (index1) {
		case 0:
			radio3.setChecked(true);
			break;
		case 1:
			radio4.setChecked(true);
			break;
		}
		int index2 = 0;
		if ("1".equals(Data.showlookpass))
			index2 = 1;
		switch (index2) {
		case 0:
			radioclosecheck.setChecked(true);
			break;
		case 1:
			radioopencheck.setChecked(true);
			break;
		}
		okButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				try {
					bootSetDialog.cancel();
				}
				catch (Exception e) {}
				// The editor writes showlookpass as it stands, so turning the check off keeps the
				// stored "1" until the password dialog succeeds and its callback commits "0" on
				// its own.
				SharedPreferences user = getSharedPreferences("zb_info", MODE_PRIVATE);
				SharedPreferences.Editor editor = user.edit();
				if (radio1.isChecked()) {
					Data.atuoBootCompleted = "0";
				}
				else if (radio2.isChecked()) { // 1:开机不自启
					Data.atuoBootCompleted = "1";
				}
				if (radio3.isChecked()) {
					Data.atuoLoad = "0";
				}
				else if (radio4.isChecked()) {
					Data.atuoLoad = "1";
				}
				if (radioopencheck.isChecked()) {
					Data.showlookpass = "1";
				}
				else if (radioclosecheck.isChecked()) {
					if ("1".equals(Data.showlookpass)) {
						showDialogInputLookPass(new FastCallBack()
						{
							public void callback(int eventModel, Object ob)
							{
								if (eventModel == 1) {
									Data.showlookpass = "0";
									MoreActivity.this.getSharedPreferences("zb_info", Context.MODE_PRIVATE).edit()
											.putString("showlookpass", Data.showlookpass).commit();
								}
							}
						}, 1);
					}
				}
				editor.putString("atuoLoad", Data.atuoLoad);
				editor.putString("BootCompleted", Data.atuoBootCompleted);
				editor.putString("showlookpass", Data.showlookpass);
				editor.commit();
			}
		});
		resetButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				try {
					bootSetDialog.cancel();
				}
				catch (Exception e) {}
			}
		});
		bootSetDialog.setContentView(bootview);
		bootSetDialog.show();
	}

	/**
	 * Accepts 3 or 4 characters beginning with "0", so "010" is saved and "10" or "1234" is
	 * rejected; the value is stored through Tool.setQuhao.
	 */
	private void setQuHaoView()
	{
		final EditText edit = (EditText) findViewById(R.id.edquhao);
		Button okButton = (Button) findViewById(R.id.submit_bt);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String editstr = edit.getText().toString().trim();
				int len = editstr.length();
				if (len < 3 || len > 4) {
					Tool.showDialogOKButton(MoreActivity.this, "请设置区号为3位或4位的数字", null);
				}
				else {
					if (editstr.startsWith("0")) {
						Tool.showDialogOKButton(MoreActivity.this, "区号设置成功", null);
						Tool.setQuhao(MoreActivity.this, editstr);
						showHomePage();
					}
					else
						Tool.showDialogOKButton(MoreActivity.this, "区号请以数字0开头", null);
				}
			}
		});
	}

	/**
	 * 来电设置/回拨***
	 */
	// 拨号方式设置
	private int setStyle = -1;
	// 自动接听回拨
	private int autocallBack = -1;

	/**
	 * Maps dial styles to radios: 0 is radio 3, 1 is radio 1, 2 is radio 2, 3 is radio 4. If
	 * isAutoAnswer does not parse, autocallBack keeps its previous value. Submit writes both
	 * values to Data and to preferences.
	 */
	private void showCallOption()
	{

		Button okButton = (Button) findViewById(R.id.call_option_btn_submit);
		Button resetButton = (Button) findViewById(R.id.call_option_btn_reset);
		final RadioButton radio_11 = (RadioButton) findViewById(R.id.call_option_radio_1);
		final RadioButton radio_12 = (RadioButton) findViewById(R.id.call_option_radio_2);
		final RadioButton radio_13 = (RadioButton) findViewById(R.id.call_option_radio_3);
		final RadioButton radio_14 = (RadioButton) findViewById(R.id.call_option_radio_4);
		final RadioButton radio_21 = (RadioButton) findViewById(R.id.call_option_radio_5);
		final RadioButton radio_22 = (RadioButton) findViewById(R.id.call_option_radio_6);
		setStyle = Data.dialStyle;
		switch (setStyle) {
		case 0:
			radio_13.setChecked(true);
			break;
		case 1:
			radio_11.setChecked(true);
			break;
		case 2:
			radio_12.setChecked(true);
			break;
		case 3:
			radio_14.setChecked(true);
			break;
		}
		try {
			autocallBack = Integer.parseInt(Data.isAutoAnswer);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		switch (autocallBack) {
		case 0:// 0：开启自动接听回拨
			radio_21.setChecked(true);
			break;
		case 1:// 1：关闭自动接听回拨
			radio_22.setChecked(true);
			break;
		}
		RadioGroup callSetGroup = (RadioGroup) findViewById(R.id.call_option_group1);
		callSetGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (checkedId == radio_11.getId()) {
					setStyle = 1;
				}
				else if (checkedId == radio_12.getId()) {
					setStyle = 2;
				}
				else if (checkedId == radio_13.getId()) {
					setStyle = 0;
				}
				else if (checkedId == radio_14.getId()) {
					setStyle = 3;
				}
			}
		});
		RadioGroup backSetGroup = (RadioGroup) findViewById(R.id.call_option_group2);
		backSetGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (checkedId == radio_21.getId()) {
					autocallBack = 0;
				}
				else if (checkedId == radio_22.getId()) {
					autocallBack = 1;
				}
			}
		});
		okButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				SharedPreferences user = getSharedPreferences("zb_info", MODE_PRIVATE);
				SharedPreferences.Editor editor = user.edit();
				// 拨号方式设置
				Data.dialStyle = setStyle;
				Data.isAutoAnswer = String.valueOf(autocallBack);
				editor.putInt("dialStyle", Data.dialStyle);
				editor.putString("isAutoAnswer", Data.isAutoAnswer);
				editor.commit();
				showHomePage();
			}
		});
		resetButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				showHomePage();
			}
		});
	};

	/**
	 * 界面不可见重置*
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		setTitName("更多");
		homeLayout.setVisibility(View.VISIBLE);
		closePageView();
	}

	/**
	 * Adapter for list rows. getView keeps a ViewHolder in the row's tag, chooses the icon from
	 * the number under keys[3] and the text under keys[1]. It expects at least four keys and four
	 * ids.
	 */
	public class HBContact_Phone_Adapter extends BaseAdapter
	{
		private LayoutInflater layoutInflater;
		private Context context;
		private ViewHolder viewholder;
		private ArrayList<HashMap<String, Object>> adapterArrayList;
		private int resource;
		public String[] keys;
		private int[] ids;

		/**
		 * @param context
		 *            当前上下文
		 * @param group
		 *            列表list的值
		 * @param resource
		 *            列表显示绑定界面
		 * @param keys
		 *            mapBeanList的Map的key
		 * @param ids
		 *            List的listItem的控件id
		 */
		public HBContact_Phone_Adapter(Context context, ArrayList<HashMap<String, Object>> group, int resource, String[] keys, int[] ids)
		{
			this.context = context;
			adapterArrayList = group;
			this.resource = resource;
			this.keys = keys;
			this.ids = ids;
		}

		@Override
		public int getCount()
		{
			return adapterArrayList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return adapterArrayList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null) {
				layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(resource, null, false);
				viewholder = new ViewHolder();
				viewholder.Image = (ImageView) convertView.findViewById(ids[0]);
				viewholder.showWord = (TextView) convertView.findViewById(ids[1]);
				viewholder.Image1 = (ImageView) convertView.findViewById(ids[2]);
				viewholder.showIndex = (TextView) convertView.findViewById(ids[3]);
				convertView.setTag(viewholder);
			}
			else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// A value of "3" selects the fourth icon; a value that does not parse leaves dex at 0
			// and selects the first.
			String s = (String) adapterArrayList.get(position).get(keys[3]);
			int dex = 0;
			try {
				dex = Integer.parseInt(s);
			}
			catch (Exception e) {}
			switch (dex) {
			case 0:
				viewholder.Image.setBackgroundResource(toline0[0]);
				break;
			case 1:
				viewholder.Image.setBackgroundResource(toline0[1]);
				break;
			case 2:
				viewholder.Image.setBackgroundResource(toline0[2]);
				break;
			case 3:
				viewholder.Image.setBackgroundResource(toline0[3]);
				break;
			case 4:
				viewholder.Image.setBackgroundResource(toline0[4]);
				break;
			default:
				viewholder.Image.setBackgroundResource(toline0[0]);
				break;
			}
			viewholder.showWord.setText((String) adapterArrayList.get(position).get(keys[1]));

			viewholder.Image1.setBackgroundResource(R.drawable.right_img_css);
			viewholder.showWord.setTextColor(0xff000000);
			return convertView;
		}

	}

	public final class ViewHolder
	{
		public ImageView Image;
		public ImageView Image1;
		public TextView showIndex;
		public TextView showWord;
	}

	/**
	 * The row's tag is its position as set in initContextView. The position picks the action, and
	 * the page-based entries run their binding method before showPageView. Entry 6 needs no
	 * binding because setQuHaoView ran during setup.
	 */
	OnMoreItemRowClickListener moreListener = new OnMoreItemRowClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int dex = Integer.parseInt(v.getTag().toString().trim());
			switch (dex) {
			case 0:// 账号管理
				showChangeUserView();
				showPageView(new ItemModel(titNames[0]));
				break;
			case 1:// 修改密码
				showUpdatePwd();
				showPageView(new ItemModel(titNames[1]));
				break;
			case 2:// 找回密码
				showDialogbackPass();
				break;
			case 3:// 余额查询
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, LookMoney.class);
				startActivity(intent);
				break;
			case 4:// 查询认证号码
				showDialog(new ItemModel("查询认证号码"));
				break;
			case 5:// 拨号设置
				showCallOption();
				showPageView(new ItemModel(titNames[4]));
				break;
			case 6:// 本地区号设置
				showPageView(new ItemModel(titNames[5]));
				break;
			case 7:// 退出登录
				showDialog(new ItemModel("退出登录"));
				break;
			case 8:// 系统帮助与资费查询
				showWebView(new ItemModel("系统帮助与资费查询"));
				break;
			case 9:// 充值帮助
				showWebView(new ItemModel("充值帮助"));
				break;
			case 10:// 软件升级
				showDialog(new ItemModel("软件升级"));
				break;
			case 11:// 关于我们
				showWebView(new ItemModel("关于我们"));
				break;
			case 12:// 亲情号码
				showDialog(new ItemModel("亲情号码"));
				break;
			case 13:// 最新公告
				showDialog(new ItemModel("最新公告"));
				break;
			case 14:// 分享赚话费
				Tool.forwardTarget1(MoreActivity.this, AlcShare.class);
				break;
			case 15:// Bug有奖反馈
				showWebView(new ItemModel("Bug有奖反馈"));
				break;
			case 16:// 启动设置
				showDialogBootSet();
				break;
			case 17:// 新短信提示设置
				Tool.showDialogShwoSmsSet(MoreActivity.this);
				break;
			default:
				break;
			}
		}
	};
}
