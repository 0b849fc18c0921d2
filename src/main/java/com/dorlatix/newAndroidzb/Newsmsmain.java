/*
 * Shows incoming text messages as a conversation list, one row per phone number with an unread
 * badge, and keeps that list in sync from four sources. Rows come from the local DbApi store
 * (myHandler case 1), a server fetch (case 0), a single row sent back by the forwarding screen
 * (case 2) and batches from a service (case 3). Cases 2 and 3 arrive through DataReceiver, which
 * turns broadcasts into myHandler messages. Every source writes into arrayListSms, the same list
 * HBContact_Phone_Adapter renders and filters from the search box in the list header. A stored
 * "readsms" flag picks a database-first or network-first load at start.
 */
package com.dorlatix.newAndroidzb;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Silences the lint warning about myHandler, an anonymous Handler subclass that holds a reference
 * to this activity.
 */
@SuppressLint("HandlerLeak")
public class Newsmsmain extends BaseActivity {
	/**
	 * Action string for the only broadcasts DataReceiver accepts; senders put an int "tag" and a
	 * serializable "smsList" in the intent.
	 */
	public static final String NEWMSMTAG = "com.valnerio.androidzb.Newsmsmain";
	private Data data;
	private DbApi db;
	
	private ProgressBar progressBar;//表示正在加载对话
	private ImageView loadingimg;
	private TextView txtloading;

	/**
	 * Keys of each row map, read by position elsewhere: [1] phone, [4] unread count, [5] read
	 * state, [8] message id, [9] send state. toSms pairs with this array index by index, and
	 * getView looks up views by the same indexes.
	 */
	public static final String[] formSms = new String[] {"ItemName",
			"ItemPhone", "ItemMsg", "ItemPinyin", "ItemShowNums",
			"ItemReadStatse", "ItemTime", "PaixuTime", "MsgID","ItemSendStatse"};
	/**
	 * Shared with phone_adapter by reference, so handlers change it in place and then call
	 * notifyDataSetChanged; rows from broadcasts are inserted at index 0.
	 */
	public ArrayList<HashMap<String, Object>> arrayListSms=null;

	/**
	 * Reused for whichever row map was built most recently in the handler.
	 */
	public HashMap<String, Object> mapSms;
	public int[] toSms = { R.id.smName, R.id.smphone, R.id.smmsg, R.id.smpyin,
			R.id.smshownums, R.id.smstatse, R.id.smTime, R.id.smpaixutime,
			R.id.smsmsgid,R.id.smSendfalse};

	/**
	 * Registered once in onCreate and unregistered in whichever of finish or onDestroy runs first;
	 * setting it back to null keeps the second call from unregistering again, which would throw
	 * IllegalArgumentException.
	 */
	private DataReceiver dataReceiver =null;//广播接收器

	public HBContact_Phone_Adapter phone_adapter;
	private RelativeLayout relayout2,relayout3;
	private View search_sms;
	
	private ImageButton createsms;
	public ListView lvSms;
	/**
	 * Set by the filter to the current search text; getView reads it to colour the matching part
	 * of a row, and null or empty means no colouring.
	 */
	public String inputStr;
	public AutoCompleteTextView auto_textView_Sms;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smsmain);
		ApplicationBase.getThisApp().addActivity(this);

		// The null check keeps the receiver from being registered twice on this instance.
		if (dataReceiver ==null) {
			dataReceiver = new DataReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(NEWMSMTAG);
			// From API 33 the flag form is used; RECEIVER_NOT_EXPORTED keeps broadcasts from other
			// apps out of DataReceiver.
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(dataReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(dataReceiver, intentFilter);
			}
		}
		// Read before anything loads; "1" means a list was stored once before, so the database is
		// queried first instead of the server.
		String geted=getReadSmsState();
		// initView must run before initAdapter so that lvSms and auto_textView_Sms exist when the
		// adapter is attached to them.
		initView();//初始化控件组件
		if (db == null) {
			db = new DbApi();
			db.initSQL(this);
		}
		if (data == null) {
			data = new Data();
		}
		initAdapter();
		try {
			// On the database path, myHandler case 1 receives the rows and posts mUpdateSms itself
			// when the list is null or empty, so an empty store still ends in a server fetch.
			if("1".equals(geted)){
				db.setHandler(myHandler,1);
				db.getAllMsgs(Data.username);
			}else{
				smsHandler.post(mUpdateSms);
			}
			// Posted on both paths; toShowTishi decides whether the tip actually appears.
			smsHandler.post(mShowSMSTs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// Saved credentials are reloaded only when either value is missing; getSms builds its
		// request URL from them.
		if(Data.username==null||Data.username.equals("")||Data.password==null||Data.password.equals("")){
			Data.getSaveData(this);//得到用户名和密码
		}
		Data.getWandH(this);
		// Runs on every resume, so returning to this screen clears the new-message notification.
		callNotify();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Errors while closing a popup are ignored so that pausing always continues.
		try{
			Tool.dissPopup();
		}catch(Exception e){
		}
	}
	@Override
	public void finish() {
		if (dataReceiver !=null) {
			unregisterReceiver(dataReceiver);
			dataReceiver = null;
		}
		super.finish();
	}

	@Override
	public void onDestroy() {
		if (dataReceiver !=null) {
			unregisterReceiver(dataReceiver);
			dataReceiver = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Safe to call more than once: the list and adapter are created only if absent. One adapter
	 * serves both the search field and lvSms, so text typed into the search field filters the rows
	 * the list shows.
	 */
	private void initAdapter(){
		if (arrayListSms == null) {
			arrayListSms = new ArrayList<HashMap<String, Object>>();
		}
		if (phone_adapter == null) {
			phone_adapter = new HBContact_Phone_Adapter(this, arrayListSms,
					R.layout.list_newsms_css, formSms, toSms);
		}
		if (auto_textView_Sms != null) {
			auto_textView_Sms.setAdapter(phone_adapter);
		}
		if (lvSms != null) {
			lvSms.setAdapter(phone_adapter);
		}
	}
	
	/**
	 * Cancels the notification with id 7106 and clears Data.NewSmsValue; if that cancel throws, it
	 * falls back to cancelAll and clears the value there.
	 */
	private void callNotify(){
		if(AlicallService.notificationManager==null){
			AlicallService.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}	
			try {
				AlicallService.notificationManager.cancel(7106);	
				Data.NewSmsValue="";
			} catch (Exception e1) {
				e1.printStackTrace();
				try {
					AlicallService.notificationManager.cancelAll();
					Data.NewSmsValue="";	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

	/**
	 * The search field is inflated separately and added as the list's header view, which puts it
	 * at position 0. Every row position in list callbacks is therefore one higher than its adapter
	 * index, hence the "-1" in gointoOneFriend and in the delete path.
	 */
	private void initView() {
		search_sms = LayoutInflater.from(this).inflate(
				R.layout.search_layout_chatmain, null);
		auto_textView_Sms = (AutoCompleteTextView) search_sms
				.findViewById(R.id.autocomplete_chat);
		// AutoCompleteTextView treats a threshold below 1 as 1, so filtering starts at the first
		// typed character.
		auto_textView_Sms.setThreshold(0);
		// A zero-pixel drop-down keeps the suggestion popup from showing anything; the typed text
		// still runs the shared adapter's filter, which updates lvSms.
		auto_textView_Sms.setDropDownWidth(0);  
		progressBar = (ProgressBar) findViewById(R.id.ProgressBardown);
		loadingimg = (ImageView) findViewById(R.id.loadingimg);
		txtloading = (TextView) findViewById(R.id.smsloadingtext);
		lvSms = (ListView) findViewById(R.id.listsmsmain);
		// The header is added before initAdapter calls setAdapter, the order older ListView
		// versions require.
		lvSms.addHeaderView(search_sms);
		relayout2 = (RelativeLayout) findViewById(R.id.linelayout2);
		relayout3 = (RelativeLayout) findViewById(R.id.linelayout3);
		
		createsms= (ImageButton) findViewById(R.id.smstopnewsms);
		createsms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Tool.forwardTarget1(Newsmsmain.this, Newsmscreate.class);
			}
		});	
		setOnClickListener();
	}

	/**
	 * Posted to smsHandler so the network fetch starts from the main thread's message queue.
	 */
	private Runnable mUpdateSms = new Runnable() {
		public void run() {
			getSms();
		}
	};
	
	/**
	 * Starts the server request for received messages; its outcome is handled in myHandler case 0,
	 * which reads data.isError and Data.Msg. pwd is an MD5 digest of a fixed prefix followed by
	 * username and password.
	 */
	private void getSms() {
		data.isCASMS=true;
		data.startHttp(this,myHandler,
		"/newinface/msgreceive.asp?username="+Data.username+"&pwd="
				+ Data.MD5("<SMS_RECEIVE_SALT>" + Data.username + Data.password) +"&pagtotal=80&pags=1",0);
		try {
			// Shows the loading layout and hides the list layout until a handler case swaps them
			// back.
			relayout2.setVisibility(View.VISIBLE);
			relayout3.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Bound to the looper of the thread that builds the activity (the main thread) and used only
	 * to post runnables.
	 */
	public Handler smsHandler = new Handler();
	
	/**
	 * Dispatches by msg.what: 0 handles the server response, 1 a list from the database, 2 one row
	 * from the forwarding screen, 3 a batch from the service, and 4 reloads from the database.
	 */
	public Handler myHandler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4:
				try {
					// Same database query as the "1" path in onCreate, with results arriving again
					// in case 1.
					db.setHandler(myHandler,1);
					db.getAllMsgs(Data.username);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2://转发的短信界面发回的短信记录
				HashMap<String, Object> mapT =(HashMap<String, Object>)msg.obj;
				if(mapT!=null&&arrayListSms!=null){
					String phone=mapT.get(formSms[1]).toString();
					if(phone!=null&&!"".equals(phone)){
						// Removes the existing row for this phone before the new row goes to index
						// 0, so each number keeps a single row at the top.
						int size=arrayListSms.size();
						for(int i=0;i<size;i++){
							String phones=arrayListSms.get(i).get(formSms[1]).toString();
							if(phones!=null&&phones.equals(phone)){
								try {
									arrayListSms.remove(i);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						}
					}
					try {
						if(arrayListSms!=null){
							arrayListSms.add(0,mapT);
						}
						if(phone_adapter!=null){
							phone_adapter.notifyDataSetChanged();
						}
						relayout2.setVisibility(LinearLayout.GONE);
						relayout3.setVisibility(LinearLayout.VISIBLE);
						lvSms.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Once the list has rows, "readsms" is stored as "1" so the next onCreate loads
				// the database first.
				if(arrayListSms!=null&&arrayListSms.size()>0){
					saveReadSmsState();
				}
				break;
			case 3://从service发回来的短信
				ArrayList<HashMap<String, Object>> smsArrayList=(ArrayList<HashMap<String, Object>>)msg.obj;
				if(smsArrayList!=null){
					Log.e("id", "===smsmain===从service发送过来的短信的=="
							+ "GetSms====" + smsArrayList + "   sms len="+ smsArrayList.size());	
				}else{
					Log.e("id", "===smsmain===从service发送过来的短信的=="
							+ "GetSms==null==");							
				}
				// Walks the batch from its last element to its first and inserts each new row at
				// index 0, so batch order is kept at the top: for [A, B], B is inserted first,
				// then A goes above it, giving A, B.
				if(smsArrayList!=null&&arrayListSms!=null){
					int lens=smsArrayList.size();	
					String phone="";
					boolean isCompared = false;					
					for(int i=lens-1;i>=0;i--){
						HashMap<String, Object>  oneHashMap=smsArrayList.get(i);
						// Each batch entry must carry "smsid", "numtime", "content" and "state"; a
						// missing key throws on toString here.
						String newid=oneHashMap.get("smsid").toString();
						String newnumtime=oneHashMap.get("numtime").toString();
						String newcontent=oneHashMap.get("content").toString();
						String newstate=oneHashMap.get("state").toString();						
						boolean istoadds=false;
						// Only entries with state "0" are merged; any other state is skipped and
						// adds no row.
						if("0".equals(newstate)){
							String Nums="1";
							StringBuffer sb = new StringBuffer();
							// Parses "numtime": the phone is the text before '#', the month lies
							// between the first and last '-', the day is the two characters after
							// the last '-', and the time is five characters starting two before
							// the first ':'. A value shaped like P#YYYY-MM-DD hh:mm:ss gives phone
							// P and smsTime "MM月DD日 hh:mm".
							if(newnumtime!=null&&!"".equals(newnumtime)&&newnumtime.indexOf("#")>-1){
									phone = newnumtime.substring(0,newnumtime.indexOf("#"));
									sb.append(newnumtime.substring(newnumtime.indexOf("-") + 1, newnumtime.lastIndexOf("-")));
									sb.append("月");
									sb.append(newnumtime.substring(newnumtime.lastIndexOf("-") + 1, newnumtime.lastIndexOf("-") + 3).trim());
									sb.append("日 ");
									sb.append(newnumtime.substring(newnumtime.indexOf(":") - 2, newnumtime.indexOf(":") + 3));							
							}
							String smsTime=sb.toString();							
							try {
								int size =arrayListSms.size();
								// A row with the same message id marks the entry as a duplicate
								// and stops the scan. A row with the same phone passes its unread
								// count on, plus one because state is "0" here (badge "2" becomes
								// "3"), and is removed so the new row replaces it at the top.
								for (int locindex = 0; locindex < size; locindex++) {
									mapT = arrayListSms.get(locindex);
									if(mapT!=null){
										String msgid=mapT.get(formSms[8]).toString().trim();
										if(msgid!=null&&newid!=null&&newid.equals(msgid)){
											istoadds=true;
											break;
										}
										String phones = mapT.get(formSms[1]).toString().trim();
										if (phone.trim().equals(phones)) {
											try {
												String temp = mapT.get(formSms[4]).toString().trim();										
												if (temp != null) {
													int temp1 = Integer.parseInt(temp);
													if ("0".equals(newstate)) {
														Nums = (temp1 + 1) + "";
													} else {
														Nums = temp1 + "";
													}
												}
												arrayListSms.remove(locindex);
											} catch (Exception e) {
												e.printStackTrace();
											}
											break;
										}
									}
								}
							} catch (Exception e) {
								Log.e("id", "--smsmain-循环读未读个数出错---667--handler=========error=="+ e.getMessage());
								e.printStackTrace();
							}
							// Duplicates add nothing. Otherwise the first contact whose number
							// equals phone supplies the display name, and the flag stops the scan
							// at that match.
							if(!istoadds){
								if (Contect.m_arrayListContact != null) {
									int size = Contect.m_arrayListContact.size();
									int flag = 0;
									String name = "";
									String phones = "";
									for (int j = 0; j < size && flag < 1; j++) {
										name = Contect.m_arrayListContact.get(j).get(Contect.CONTACTITEM[0]).toString();
										phones = Contect.m_arrayListContact.get(j).get(Contect.CONTACTITEM[1]).toString();
										if (phone.equals(phones)) {			
											mapSms = new HashMap<String, Object>();
											mapSms.put(formSms[0], name);
											mapSms.put(formSms[1], phone);
											mapSms.put(formSms[2], newcontent);
											mapSms.put(formSms[3], "");
											mapSms.put(formSms[4], Nums);
											mapSms.put(formSms[5], newstate);
											mapSms.put(formSms[6], smsTime);
											// PaixuTime holds the moment the row is built, from
											// Newsmstext.currentTimeStr(), not the message time
											// parsed above.
											mapSms.put(formSms[7],Newsmstext.currentTimeStr());
											mapSms.put(formSms[8], newid);
											mapSms.put(formSms[9], "1");//1发送成功，0发送失败
											try {		
												arrayListSms.add(0,mapSms);
											} catch (Exception e) {
												e.printStackTrace();
											}
											flag = 1;
											isCompared = true;
										} else {
											isCompared = false;
										}
									}
								}
								// With no contact match, the phone number also serves as the row's
								// name.
								if (!isCompared) {
									mapSms = new HashMap<String, Object>();
									mapSms.put(formSms[0], phone);
									mapSms.put(formSms[1], phone);
									mapSms.put(formSms[2], newcontent);
									mapSms.put(formSms[3], "");
									mapSms.put(formSms[4], Nums);
									mapSms.put(formSms[5], newstate);
									mapSms.put(formSms[6], smsTime);
									mapSms.put(formSms[7],Newsmstext.currentTimeStr());
									mapSms.put(formSms[8], newid);
									mapSms.put(formSms[9], "1");//1发送成功，0发送失败
									try {
										arrayListSms.add(0, mapSms);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}				
						}
					}	
					// The adapter is notified once, after the whole batch is merged.
					try {
						if(phone_adapter!=null){
							phone_adapter.notifyDataSetChanged();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				break;
			case 1:
				// Rows are appended after any existing ones in reverse order of the delivered
				// list: [X, Y, Z] is added as Z, Y, X.
				ArrayList<HashMap<String, Object>> arrayListSmsT=(ArrayList<HashMap<String, Object>>)msg.obj;
				if(arrayListSmsT!=null&&arrayListSmsT.size()>0){
					if(arrayListSms==null){
						arrayListSms=new ArrayList<HashMap<String,Object>>();
					}
					int size =arrayListSmsT.size();
					for(int i=size-1;i>=0;i--){
						arrayListSms.add(arrayListSmsT.get(i));
					}
					if(phone_adapter!=null){
						phone_adapter.notifyDataSetChanged();
					}
				}else{
					try {
						smsHandler.post(mUpdateSms);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The list layout replaces the loading layout only when there is at least one row.
				if (arrayListSms != null && arrayListSms.size() > 0) {
					relayout2.setVisibility(LinearLayout.GONE);
					relayout3.setVisibility(LinearLayout.VISIBLE);
					lvSms.setVisibility(View.VISIBLE);
				}
				if(arrayListSms!=null&&arrayListSms.size()>0){
					saveReadSmsState();
				}
				break;
			case 0:		
				// On a failed request the spinner is hidden, the failure icon and text are shown,
				// and the method returns before any parsing.
				if(data.isError){
					try{
						progressBar.setVisibility(View.GONE);
						loadingimg.setVisibility(View.VISIBLE);
						txtloading.setText("抱歉,列表获取失败");
					}catch(Exception e){
						e.printStackTrace();
					}
					return;
				}
				try{
					// Parses the response text in Data.Msg into Data.GetSms; each row is read here
					// as [0] id, [1] number-and-time string, [2] content, [3] state.
					data.decodeGetSMSXML(Data.Msg, "count","msg","id","replay","content","msgstat");
				}catch(Exception e){
					e.printStackTrace();
				}
				if (Data.GetSms != null) {
					arrayListSmsT=new ArrayList<HashMap<String, Object>>();
					boolean isCompared = false;
					String Nums, phone = "", smsTime;
					int size = Data.GetSms.length;
					for (int i = size - 1; i >= 0; i--) {
						StringBuffer sb = new StringBuffer();
						// An unread message (state "0") starts its badge at 1 and a read one at 0.
						if ("0".equals(Data.GetSms[i][3])) {
							Nums = "1";
						} else {
							Nums = "0";
						}
						// Same number-and-time parsing as case 3; if a malformed value throws,
						// smsTime keeps whatever was appended before the failure.
						try {
							phone = Data.GetSms[i][1].substring(0, Data.GetSms[i][1].indexOf(	"#"));
							sb.append(Data.GetSms[i][1].substring(Data.GetSms[i][1].indexOf("-") + 1, Data.GetSms[i][1].lastIndexOf("-")));
							sb.append("月");
							sb.append(Data.GetSms[i][1].substring(Data.GetSms[i][1].lastIndexOf("-") + 1, Data.GetSms[i][1].lastIndexOf("-") + 3).trim());
							sb.append("日 ");
							sb.append(Data.GetSms[i][1].substring(Data.GetSms[i][1].indexOf(":") - 2, Data.GetSms[i][1].indexOf(":") + 3));
						} catch (Exception e) {
							e.printStackTrace();
						}
						smsTime=sb.toString();
						// Merges messages from one phone into a single row in the temporary list:
						// the older row passes its count on, plus one when the new message is
						// unread (a badge of "1" becomes "2"), unchanged when it is read, and is
						// then removed so the new row is appended at the end.
						try {
							size =arrayListSmsT.size();
							for (int j = 0; j < size; j++) {
								mapT = arrayListSmsT.get(j);
								String phones = (String) mapT.get(formSms[1]);
								if (phone.equals(phones)) {
									try {
										String temp = (String) mapT.get(formSms[4]);
										if (temp != null) {
											int temp1 = Integer.parseInt(temp);
											if ("0".equals(Data.GetSms[i][3])) {
												Nums = (temp1 + 1) + "";
											} else {
												Nums = temp1 + "";
											}
										}
										arrayListSmsT.remove(j);
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								}
							}
						} catch (Exception e) {
							 System.out.println("--smsmain-循环读未读个数出错---284--arrayChat.remove=========error=="+ e.getMessage());
							
						}
						// Rows are named from the first matching contact and are also written to
						// the local store through db.insertMsg.
						if (Contect.m_arrayListContact != null) {
							int size1 = Contect.m_arrayListContact.size();
							int flag = 0;
							String name = "";
							String phones;
							for (int j = 0; j < size1 && flag < 1; j++) {
								name = Contect.m_arrayListContact.get(j).get(Contect.CONTACTITEM[0]).toString();
								phones = Contect.m_arrayListContact.get(j).get(Contect.CONTACTITEM[1]).toString();
								if (phone.equals(phones)) {
									mapSms = new HashMap<String, Object>();
									mapSms.put(formSms[0], name);
									mapSms.put(formSms[1], phone);
									mapSms.put(formSms[2], Data.GetSms[i][2]);
									mapSms.put(formSms[3], "");
									mapSms.put(formSms[4], Nums);
									mapSms.put(formSms[5], Data.GetSms[i][3]);
									mapSms.put(formSms[6], smsTime);
									mapSms.put(formSms[7],Newsmstext.currentTimeStr());
									mapSms.put(formSms[8], Data.GetSms[i][0]);
									mapSms.put(formSms[9], "1");//1发送成功，0发送失败
									arrayListSmsT.add(mapSms);
									if (db != null) {
										db.insertMsg(name, phone,Data.GetSms[i][2], smsTime, "0",Data.GetSms[i][3], "2",Data.username, Data.GetSms[i][0]);
									}
									flag = 1;
									isCompared = true;
								} else {
									isCompared = false;
								}
							}
						}
						// No contact matched, so the row and its stored record use the phone
						// number as the name.
						if (!isCompared) {
							mapSms = new HashMap<String, Object>();
							mapSms.put(formSms[0], phone);
							mapSms.put(formSms[1], phone);
							mapSms.put(formSms[2], Data.GetSms[i][2]);
							mapSms.put(formSms[3], "");
							mapSms.put(formSms[4], Nums);
							mapSms.put(formSms[5], Data.GetSms[i][3]);
							mapSms.put(formSms[6], smsTime);
							mapSms.put(formSms[7],Newsmstext.currentTimeStr());
							mapSms.put(formSms[8], Data.GetSms[i][0]);
							mapSms.put(formSms[9], "1");//1发送成功，0发送失败
							arrayListSmsT.add(mapSms);
							if (db != null) {
								db.insertMsg(phone, phone,Data.GetSms[i][2], smsTime, "0",Data.GetSms[i][3], "2",Data.username, Data.GetSms[i][0]);
							}
						}
						// Each unread message triggers one request to readmsgreceive.asp carrying
						// its id.
						if ("0".equals(Data.GetSms[i][3])) {
							Data read = new Data();// 每条各用一个Data: startHttp的线程稍后才读urlStr
							read.isCASMS=false;
							read.startHttp(Newsmsmain.this,myHandler,"/newinface/readmsgreceive.asp?username="+Data.username+"&pwd="
								+ Data.MD5("<SMS_READ_SALT>" + Data.username + Data.password).toLowerCase()+"&id="+Data.GetSms[i][0],1000);
						}
					}
					// The shared list is cleared rather than replaced, so the adapter, which holds
					// the same reference, sees the new contents. Since GetSms was walked from its
					// last row, copying arrayListSmsT back in reverse restores server order: rows
					// r0, r1, r2 with distinct phones become [r2, r1, r0] and then r0, r1, r2.
					if (arrayListSms != null) {
						arrayListSms.clear();
					} else {
						arrayListSms = new ArrayList<HashMap<String, Object>>();
					}
					if(arrayListSmsT!=null){
						int lens=arrayListSmsT.size();
						if(lens>0){
							for(int i=lens-1;i>=0;i--){
								arrayListSms.add(arrayListSmsT.get(i));
							}
						}
					}
					// Normally initAdapter has already created the adapter; this covers the case
					// where it has not.
					if (phone_adapter == null) {
						phone_adapter = new HBContact_Phone_Adapter(Newsmsmain.this, arrayListSms,
								R.layout.list_newsms_css, formSms, toSms);
							
						try {
							if (auto_textView_Sms != null) {
								auto_textView_Sms.setAdapter(phone_adapter);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (lvSms != null) {
							lvSms.setAdapter(phone_adapter);
						}
					}
					phone_adapter.notifyDataSetChanged();
					relayout2.setVisibility(LinearLayout.GONE);
					relayout3.setVisibility(LinearLayout.VISIBLE);
					lvSms.setVisibility(View.VISIBLE);
					if(arrayListSms!=null&&arrayListSms.size()>0){
						saveReadSmsState();
					}
				}else{
					// No parsed rows: a count of 0 from the server shows the no-messages text, and
					// anything else shows the failure text and icon.
					try{
						progressBar.setVisibility(View.GONE);
						if(Data.countGet==0){
							txtloading.setText("您当前没有新短信");
						}else{
							txtloading.setText("抱歉,列表获取失败");
							loadingimg.setVisibility(View.VISIBLE);
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Forwards broadcasts into myHandler with "tag" as msg.what; an empty or absent list sends
	 * nothing. Tag 2 passes only the first row, tag 3 the whole list, and any other tag passes a
	 * null obj, which myHandler ignores unless the tag is 4.
	 */
	class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(NEWMSMTAG)) {
				int index = intent.getIntExtra("tag", -1);
				ArrayList<HashMap<String, Object>> smsArrayList=(ArrayList<HashMap<String, Object>>)intent.getSerializableExtra("smsList");
				if(smsArrayList!=null&&smsArrayList.size()>0){
					Message message=new Message();
					message.what=index;
					if(index==2){
						if(smsArrayList.get(0)!=null)
						message.obj=smsArrayList.get(0);//从转发的短信界面发送回来的一条短信
					}else if(index==3){
						message.obj=smsArrayList;//从service发送过来的短信
					}
					myHandler.sendMessage(message);
				}
			}
		}
	}
	
	/**
	 * Item positions here include the header at 0; item clicks open a conversation, long clicks
	 * show the options menu, and scroll-state changes hide the keyboard.
	 */
	private void setOnClickListener() {
		if (lvSms == null) 			return;
		lvSms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				gointoOneFriend(arg1, arg2);
				
			}
		});
		
		lvSms.setOnItemLongClickListener(new 	AdapterView.OnItemLongClickListener() {
		    public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
		    	showLongItem(view,position);
		      // Returning true consumes the long press, so the item click does not fire as well.
		      return true;
		    }
		});
		
		lvSms.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				 Tool.closeInput(Newsmsmain.this);
			}
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
		
		
	}

	/**
	 * Name and phone are read from the row's visible views, not from the row map. Option 0 opens
	 * the conversation; option 1 asks for confirmation and then removes the conversation from the
	 * local store, the list and the server.
	 */
	private void showLongItem(final View view,final  int position) {
		
		TextView tvname = (TextView) view.findViewById(toSms[0]);
		TextView tvPhone = (TextView) view.findViewById(toSms[1]);
		final String name = tvname.getText().toString();
		final String phone = tvPhone.getText().toString();
		String[] showName={"查看短信","删除短信"};
		Tool.showDialogList(this, name, showName, new FastCallBack(){
			@Override
			public void callback(int eventModel,Object ob) {
				switch(eventModel){
				case 0:
					gointoOneFriend(view, position);
					break;
				case 1:
					Tool.showDialogOKCancelButton(Newsmsmain.this, "确   定", "取   消","确定删除该联系人的短信?", null, new FastCallBack(){
						@Override
						public void callback(int eventModel,Object ob) {
							if (db != null&&phone != null) {
								db.deleteOneFrined(Data.username, phone);
							}
							try{
								if(arrayListSms!=null){
									int delid=0;
									// Position 0 is the search header, so the adapter index is
									// position-1, clamped at 0: tapping the first conversation
									// gives position 1 and delid 0.
									if(position>0){
										delid=position-1;
									}
									try {
										// The item comes from the adapter's current list, which
										// may be a filtered copy. ArrayList.remove(Object) removes
										// the first map equal to it, and the second removal runs
										// only when the filtered list is a separate object, so an
										// unfiltered list is not shortened twice.
										Object item = phone_adapter.getItem(delid);
										arrayListSms.remove(item);
										if (phone_adapter.adapterArrayList != arrayListSms) {
											phone_adapter.adapterArrayList.remove(item);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Deleting the last row brings back the empty-state layout
									// with the no-messages text.
									if(arrayListSms.size()<1){
										if(relayout2!=null&&relayout3!=null){
											if (relayout2 != null) {
												relayout2.setVisibility(LinearLayout.VISIBLE);
											}
											if (relayout3 != null) {
												relayout3.setVisibility(LinearLayout.GONE);
											}
											if(progressBar!=null)
												progressBar.setVisibility(ProgressBar.GONE);
											if (txtloading!= null) {
												txtloading.setText("您当前没有新短信");
											}
										}
									}
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							
							// Reuses the activity's Data instance with isCASMS cleared for the
							// removal request.
							if(data==null)	 		  data = new Data();
							data.isCASMS=false;
							data.startHttp(Newsmsmain.this,myHandler,"/newinface/zb/rmvmsg.asp?username="+Data.username+"&number="+phone,888); 
							
							if (phone_adapter != null) {
								phone_adapter.notifyDataSetChanged();
							}
						}		
					}, null);
					break;
				default:break;
				}
			}}
		,true);
	}

	/**
	 * index counts the header row, so the row map is at index-1. Opening a conversation marks it
	 * read (badge "0", state "1") before Newsmstext starts with the name and phone; a row with an
	 * empty phone only shows a toast.
	 */
	private void gointoOneFriend(View arg1, int index) {
		try {
			TextView tvname = (TextView) arg1.findViewById(toSms[0]);
			TextView tvPhone = (TextView) arg1.findViewById(toSms[1]);
			String name = tvname.getText().toString();
			String phone = tvPhone.getText().toString();
			if (phone != null && !"".equals(phone)) {
				HashMap<String, Object> mapSms = null;
				try {
					if(phone_adapter!=null){
						mapSms =(HashMap<String, Object>)phone_adapter.getItem(index-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mapSms != null) {
					mapSms.put(formSms[4], "0");
					mapSms.put(formSms[5], "1");
					try {
						phone_adapter.adapterArrayList.set(index-1, mapSms);
						if (phone_adapter != null) {
							phone_adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				HashMap<String, String> intentData = new HashMap<String, String>();
				intentData.put("name", name);
				intentData.put("phone", phone);
				Tool.forwardTarget2(Newsmsmain.this, Newsmstext.class,intentData,false);
			} else {
				Toast.makeText(this, "该联系人号码为空", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	 /**
	  * Shows the tip text in opaque red (0xffff0000) near the top-right of the root layout.
	  */
	 private Runnable showTishiRunnable=new Runnable(){
			@Override
			public void run() {
				Tool.showTishi(Newsmsmain.this, Data.screenWidth, 100,R.id.SmsMainRoot,80, 0,Gravity.TOP|Gravity.RIGHT, "　　　中华通可以给手机发送短信\n(只扣除中华通余额，不会扣除您手机话费).",0xffff0000,true);
			}
	 };
	
	
	public void showSmss(){
		try{
			smsHandler.post(showTishiRunnable);
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	
	private Runnable mShowSMSTs = new Runnable() {
		public void run() {
			toShowTishi();
		}
	};
	
	/**
	 * The tip shows only while Data.showsmstimes is below 2; each showing increments the counter
	 * and saves it as "smsstimes" in the "zb_info" preferences.
	 */
	private void toShowTishi(){
		if(Data.showsmstimes<2){
			showSmss();
			Data.showsmstimes+=1;
			SharedPreferences user =getSharedPreferences("zb_info",0);
			SharedPreferences.Editor editor=user.edit();
			editor.putInt("smsstimes", Data.showsmstimes);
			editor.commit();
		}	
	}
	
	/**
	 * adapterArrayList starts as the shared arrayListSms and is replaced by whatever list the
	 * filter publishes, so getCount, getItem and getView always describe the visible, possibly
	 * filtered rows.
	 */
	private class HBContact_Phone_Adapter extends BaseAdapter implements
			Filterable {
		private Context context;
		private ArrayList<HashMap<String, Object>> adapterArrayList;
		private int resource;
		public String[] keys;
		private int[] ids;

		/**
		 * Rows whose phone is empty, or whose lookup throws, are disabled and cannot be clicked.
		 */
		@Override
		public boolean isEnabled(int position) {
			String press="";
			try{
				if (adapterArrayList!= null&&adapterArrayList.get(position) != null) {
					press=adapterArrayList.get(position).get(keys[1]).toString().trim();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return !press.equals("");
		}

		public HBContact_Phone_Adapter(Context context,
				ArrayList<HashMap<String, Object>> group, int resource,
				String[] keys, int[] ids) {
			super();
			this.context = context;
			this.adapterArrayList = group;
			this.resource = resource;
			this.keys = keys;
			this.ids = ids;
		}

		public int getCount() {
			return adapterArrayList.size();
		}

		public Object getItem(int position) {
			return adapterArrayList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		private LayoutInflater layoutInflater;
		public class ViewHolder {
			public TextView name;
			public TextView phone;
			public TextView msg;
			public TextView pinyin;
			public TextView smsnums;
			public TextView states;
			public TextView time;
			public TextView paixutime;
			public TextView msgsendstate;
		}

		/**
		 * Reassigned on every getView call from the recycled view's tag, so it is only valid
		 * inside that call.
		 */
		private ViewHolder viewholder;

		//getview方法
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are looked up once per inflated row and cached in the tag; index 8 (message
			// id) has no view in the holder.
			if (convertView == null) {
				layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(resource, null, false);
				viewholder = new ViewHolder();
				viewholder.name = (TextView) convertView.findViewById(ids[0]);
				viewholder.phone = (TextView) convertView.findViewById(ids[1]);
				viewholder.msg = (TextView) convertView.findViewById(ids[2]);
				viewholder.pinyin = (TextView) convertView.findViewById(ids[3]);
				viewholder.smsnums = (TextView) convertView.findViewById(ids[4]);
				viewholder.states = (TextView) convertView.findViewById(ids[5]);
				viewholder.time = (TextView) convertView.findViewById(ids[6]);
				viewholder.paixutime = (TextView) convertView.findViewById(ids[7]);
				viewholder.msgsendstate= (TextView) convertView.findViewById(ids[9]);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// Clears any background left on a recycled row view.
			convertView.setBackgroundResource(0);
			String nums;
			try {
				String state = adapterArrayList.get(position).get(keys[5]).toString();
				// State "0" shows nothing; any other state string is shown as is.
				if ("0".equals(state)) {
					viewholder.states.setText("");
				} else {
					viewholder.states.setText(state);
				}
				nums = adapterArrayList.get(position).get(keys[4]).toString();
				int pnums=0;
				try{
					pnums=Integer.parseInt(nums);
				}catch(Exception e){
					e.printStackTrace();
				}
				// The badge is hidden for 0 or an unparsable count and shows "9+" above 9: a count
				// of 12 shows "9+", 3 shows "3".
				if (pnums > 0) {
					viewholder.smsnums.setVisibility(View.VISIBLE);
					viewholder.smsnums.setBackgroundResource(R.drawable.smsstate);
					if (pnums> 9) {
						viewholder.smsnums.setText("9+");
					} else {
						viewholder.smsnums.setText(nums);
					}
				} else {
					viewholder.smsnums.setVisibility(View.GONE);
				}
				String name = adapterArrayList.get(position).get(keys[0]).toString();
				String msg = adapterArrayList.get(position).get(keys[2]).toString();
				// The search text is coloured in the name if found there, otherwise in the
				// message. Matching tries lowercase, then uppercase, and the span starts at the
				// match and runs for the search text's length: "li" in "Alice" colours positions 1
				// to 3.
				if (inputStr != null&& !inputStr.equals("")) {
					int index = -1;
					if (name != null) {
						index = name.toLowerCase().indexOf(inputStr.toLowerCase());
						if (index == -1) {
							index = name.toUpperCase().indexOf(inputStr.toUpperCase());
						}
					}
					if (index > -1) {
						SpannableStringBuilder style = new SpannableStringBuilder(name);
						style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pipeiPhone)), index,
								       index + inputStr.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						viewholder.name.setText(style);
						viewholder.msg.setText(msg);
					} else {
						int index_sms = -1;
						if (msg != null) {
							index_sms = msg.toLowerCase().indexOf(inputStr.toLowerCase());
							if (index_sms == -1) {
								index_sms = msg.toUpperCase().indexOf(inputStr.toUpperCase());
							}
						}
						if (index_sms > -1) {
							SpannableStringBuilder style1 = new SpannableStringBuilder(msg);
							style1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pipeiPhone)),
									index_sms, index_sms
											+ inputStr.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							viewholder.msg.setText(style1);
						} else {
							viewholder.msg.setText(msg);
						}
						viewholder.name.setText(name);
					}
				} else {
					viewholder.name.setText(name);
					viewholder.msg.setText(msg);
				}
				viewholder.phone.setText(adapterArrayList.get(position).get(keys[1]).toString());
				viewholder.pinyin.setText(adapterArrayList.get(position).get(keys[3]).toString());
				viewholder.time.setText(adapterArrayList.get(position).get(keys[6]).toString());
				viewholder.paixutime.setText(adapterArrayList.get(position).get(keys[7]).toString());
				String send= adapterArrayList.get(position).get(keys[9]).toString();
					// Send state "0" shows the error icon; anything else hides the indicator.
					if ("0".equals(send)) {
						viewholder.msgsendstate.setText("");
						viewholder.msgsendstate.setBackgroundResource(R.drawable.message_error);	
						viewholder.msgsendstate.setVisibility(View.VISIBLE);
					} else {
						viewholder.msgsendstate.setVisibility(View.GONE);
					}
				// Keeping the children non-focusable lets row clicks reach the ListView's item
				// listeners.
				viewholder.name.setFocusable(false);
				viewholder.phone.setFocusable(false);
				viewholder.msg.setFocusable(false);
				viewholder.pinyin.setFocusable(false);
				viewholder.smsnums.setFocusable(false);
				viewholder.states.setFocusable(false);
				viewholder.time.setFocusable(false);
				viewholder.paixutime.setFocusable(false);
				viewholder.msgsendstate.setFocusable(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private SimpleFilter mFilter;
		/**
		 * Created on first use and reused for every later search.
		 */
		public Filter getFilter() {
			if (mFilter == null) {
				mFilter = new SimpleFilter();
			}
			return mFilter;
		}
		private class SimpleFilter extends Filter {
			private ArrayList<Map<String, Object>> mUnfilteredData;
			
			/**
			 * Runs on Filter's worker thread and copies arrayListSms before scanning. An empty
			 * prefix publishes the shared list itself, so deletions from it show at once. A name
			 * matches without regard to case, while a message must contain the text with exact
			 * case.
			 */
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				mUnfilteredData = new ArrayList(arrayListSms);

				if (prefix == null || prefix.length() == 0) {
					inputStr = "";
					results.values = arrayListSms;
					results.count = arrayListSms.size();
				} else {
					inputStr = prefix.toString();
					ArrayList<Map<String, Object>> unfilteredValues = mUnfilteredData;
					int count = unfilteredValues.size();
					ArrayList<Map<String, Object>> newValues = new ArrayList();
					for (int i = 0; i < count; i++) {
						Map<String, Object> h = unfilteredValues.get(i);
						if (h == null) {
							continue;
						}
						String name = h.get(keys[0]).toString();
						String smg = h.get(keys[2]).toString();
						int index = -1;
						int index2 = -1;
						if (name != null) {
							index = name.toLowerCase().indexOf(inputStr.toLowerCase());
							if (index == -1) {
								index = name.toUpperCase().indexOf(inputStr.toUpperCase());
							}
						}
						
						if (smg != null) {
							index2 = smg.indexOf(inputStr);
						}
						
						if (index > -1) {
							newValues.add(h);
						} else if (index2> -1) {
							newValues.add(h);
						}
					}
					results.values = newValues;
					results.count = newValues.size();
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (((ArrayList)results.values) != null) {
					   adapterArrayList = (ArrayList<HashMap<String, Object>>) results.values;
					try {
						if (phone_adapter != null) {
							phone_adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	}
	
	/**
	 * Reads "readsms" from "zb_gg_info", defaulting to "0"; only "1" selects the database-first
	 * load in onCreate.
	 */
	private String getReadSmsState(){
		String str="0";
		try{
			SharedPreferences sharedata =getSharedPreferences("zb_gg_info",0);
			if(sharedata!=null){
				str=sharedata.getString("readsms","0");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * commit writes the flag synchronously, so the next onCreate reads "1".
	 */
	private void saveReadSmsState(){
		try{
			SharedPreferences user =getSharedPreferences("zb_gg_info",0);
			SharedPreferences.Editor editor=user.edit();
			editor.putString("readsms","1");
			editor.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Back is consumed and calls Data.showTips instead of the default action; every other key goes
	 * to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Data.showTips(Newsmsmain.this);
			flag=true;
		}else{
			flag= super.onKeyDown(keyCode, event);	
		}
		return flag;
	}

}
