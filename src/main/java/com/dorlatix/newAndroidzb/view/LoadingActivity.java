/*
 * Startup splash screen that picks the next screen and loads the phone's contacts into the shared
 * list Contect.m_arrayListContact. onCreate may first offer to uninstall an older package, then
 * calls initApp. If AlicallService.checkUsername passes, initApp routes at once and any contact
 * loading from the local database finishes in the background. Otherwise it starts a Timer whose
 * task polls the isended flag every 400 ms; getContactList, readContacts or the handler's database
 * result set that flag, and then the task opens the chosen screen and finishes. myHandler carries
 * progress text and database results back from worker threads, and readContacts saves freshly read
 * contacts and their counts for the next start.
 */
package com.dorlatix.newAndroidzb.view;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.cysabex.util.DataBaseForArea;
import com.valnerio.tcp.CallManager;
import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.AlicallService;
import com.dorlatix.newAndroidzb.ApplicationBase;
import com.dorlatix.newAndroidzb.BootReceiver;
import com.dorlatix.newAndroidzb.ContactInfo;
import com.dorlatix.newAndroidzb.Contect;
import com.dorlatix.newAndroidzb.Data;
import com.dorlatix.newAndroidzb.DbApiUser;
import com.dorlatix.newAndroidzb.DesktopUI;
import com.dorlatix.newAndroidzb.GetServerIp;
import com.dorlatix.newAndroidzb.NewDial;
import com.dorlatix.newAndroidzb.PhoneAttestUI;
import com.dorlatix.newAndroidzb.R;
import com.dorlatix.newAndroidzb.SmsContentObserver;
import com.dorlatix.newAndroidzb.ToPY;
import com.dorlatix.newAndroidzb.Tool;
import com.dorlatix.newAndroidzb.uitl.Clog;
import com.dorlatix.newAndroidzb.uitl.HelpUtil;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;
import com.dorlatix.newAndroidzb.view.custom.ZhcDiaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends BaseActivity {
	/**
	 * Stays true while the uninstall prompt for the older package is open; onResume reads it to
	 * hold back initApp until the prompt is answered.
	 */
	public static boolean oldPackageName = false;
	/**
	 * Set to true by startServiceAndPing on every startup path.
	 */
	public static boolean isAlcLoaded=false;
	/**
	 * Compared with 6 to choose between the ContactsContract queries and the older Contacts.People
	 * queries; nothing in this class assigns it, so at its initial 0 the older query is used.
	 */
	public static int sdk_Version = 0;
	/**
	 * Filled from TelephonyManager.getDeviceId in initApp; stays empty if that call throws,
	 * because the exception is swallowed.
	 */
	public static String imei = "";
	/**
	 * Row count of the main contacts cursor in readContacts; it is persisted as saveNum and
	 * conlastNum.
	 */
	public int Num;
    /**
     * Milliseconds that LoadingWait sleeps the calling thread before the next screen opens.
     */
    private final Integer loadingWaitTime = 1000; // loading时间值
    public TextView textload;
    ImgThread imgthread;
    /**
     * Created only on the branch where checkUsername fails; a non-null timer tells onResume that
     * initApp has already taken that branch.
     */
    public Timer timer = null;
    /**
     * Makes the timer task call getContactList only on its first tick.
     */
    public boolean isfirst;
    /**
     * Completion flag polled by the timer task; once it is true the task leaves the splash screen.
     */
    public boolean isended = false;
    /**
     * Reused target intent; initApp and the timer task only call setClass on it according to the
     * login state.
     */
    public Intent intent;
    /**
     * Created lazily on a worker thread by startServiceAndPing.
     */
    public GetServerIp getServerIp = null;
    private TelephonyManager tm = null;
    private ToPY py;
    private DbApiUser dbUser;
    private String iscreated;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        // Checked first so the home-screen shortcut is not added a second time on later launches.
        if(!HelpUtil.hasShortcut(this))
        	HelpUtil.addShortcut(this);
        py = new ToPY();
        ApplicationBase.getThisApp().addActivity(this);
		oldPackageName = HelpUtil.getInstalledPackage(LoadingActivity.this, "com.dorlatix.androidzb");
		if(oldPackageName){
			// The OK callback starts ACTION_DELETE for the older package and does not call
			// initApp; startup then resumes in onResume once the user returns, because
			// oldPackageName is false by then. Pressing back skips the uninstall and starts at
			// once.
			Tool.showDialogZhcOKButton(this, getString(R.string.delect_oldpackage), null, new FastCallBack() {
				
				@Override
				public void callback(int eventModel, Object ob) {
					oldPackageName=false;
					Uri packageURI = Uri.parse("package:com.dorlatix.androidzb");
					Intent uninstallIntent = new Intent(
							Intent.ACTION_DELETE, packageURI);
					startActivity(uninstallIntent);
				}

			},new ZhcDiaLog.OnZhcDiaLogListener() {
				
				@Override
				public void onBack() {
					oldPackageName=false;
					// The area database is initialised before initApp because initPhoneList
					// queries it for numbers that begin with 00.
					DataBaseForArea.init();
					initApp();
				}
			});
			}else{
				oldPackageName = false;
				DataBaseForArea.init();
				initApp();
		}
    }

	@Override
	protected void onResume() {
		super.onResume();
		Data.getSaveData(this);
		// This runs after onCreate too; once onCreate's initApp has started the contact timer,
		// that timer opens the next screen, so initApp is not run a second time. While the
		// old-package dialog is open, oldPackageName stays true and startup is held back until the
		// dialog is answered.
		if (!oldPackageName && timer == null) {
			DataBaseForArea.init();
			initApp();
		}
	}

    @SuppressLint("NewApi")
	private void initApp(){
    	try {
    		// Screen size is stored first, so it is kept even if getDeviceId then throws (for
    		// example when phone permission is missing); the empty catch lets startup go on with
    		// imei left empty.
    		DisplayMetrics dm = getApplicationContext().getResources()
				.getDisplayMetrics();
			Data.screenWidth = dm.widthPixels;
			Data.screenHeight = dm.heightPixels;
    		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
    	}catch(Exception e){
    		
    	}
    	// Created only once, so a repeated initApp reuses the same intent.
    	if(intent==null)
    		intent=new Intent();
    	// When this passes, the next screen opens at once and no timer is started.
    	boolean isok=AlicallService.checkUsername();
    	if(isok){
    		// Reads the database only when the shared list is empty; the result arrives later as
    		// message 5, which stores the list and builds the dial lookup list.
    		if (Contect.m_arrayListContact == null
					|| Contect.m_arrayListContact.size() == 0) {
    			if(dbUser==null){
    				dbUser=new DbApiUser();
    				dbUser.initSQL(this);
    			}
    			dbUser.setHandler(myHandler, 5);
    			dbUser.getAllUsersArraryList();
			}
			boolean isLoaded=false;
			// Counts as logged in only when username and password are both non-empty and atuoLoad
			// is "0".
			if (Data.username != null && !Data.username.equals("")&& 
					Data.password != null && !Data.password.equals("")
					&& "0".equals(Data.atuoLoad)) {// 刚登录成功
				// A bound number longer than 10 characters that starts with 13, 14, 15 or 18 goes
				// straight to DesktopUI; an 11-digit number starting with 15 passes, while one
				// starting with 17 is sent to PhoneAttestUI.
				if (Data.bindphone != null && Data.bindphone.length()>10) {
					boolean isOkPhone=false;
					if (!(Data.bindphone.startsWith("13")
							|| Data.bindphone.startsWith("15")
							|| Data.bindphone.startsWith("18")
							|| Data.bindphone.startsWith("14")))
						isOkPhone=false;
					else
						isOkPhone=true;
					if(isOkPhone){//绑定的是移动号就无须验证
						if (intent != null)
							intent.setClass(this,DesktopUI.class);
					}else{
						// Once isshowedRenzhen reaches 3, the phone check screen is skipped and
						// DesktopUI opens instead.
						if(Data.isshowedRenzhen>=3){
							if (intent != null)
								intent.setClass(this,DesktopUI.class);
						}else{
							PhoneAttestUI.indexBack=0;
							if (intent != null)
								intent.setClass(this,PhoneAttestUI.class);
							}
						}
					} else {
						if(Data.isshowedRenzhen>=3){
							if (intent != null)
								intent.setClass(this,DesktopUI.class);
						}else{
							PhoneAttestUI.indexBack=0;
							if (intent != null)
								intent.setClass(this,PhoneAttestUI.class);
						}
					}
					isLoaded=true;
				} else {
				// On this path a user who is not logged in always goes to LoginActivity; the timer
				// path can show GuideActivity instead.
				if(intent!=null)
					intent.setClass(this, LoginActivity.class);
				}
    		BootReceiver.IsStartFormBoot=false;
    		if(intent!=null){
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		}
			startServiceAndPing(isLoaded);
    		// Holds the splash screen for loadingWaitTime on the main thread before the next
    		// activity starts.
    		LoadingWait();
        	startActivity(intent);
	        Tool.getSdkVer();
	        // Finishing the splash screen keeps the back button from returning to it.
	        finish();
        	Clog.e("AliLog", "===============flash==== return=======");
    	}else{
    	// The progress view is looked up only on this branch; every handler case checks it for
    	// null.
    	textload=(TextView)findViewById(R.id.textload);
        Tool.getSdkVer();
    	Cursor contactcursor;
    	// This query only counts contacts, to detect whether the address book changed since the
    	// last saved read.
    	if (sdk_Version >= 6){ 
    		contactcursor = getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null,
				null);
		} else{
    		contactcursor = getContentResolver().query(
    				Contacts.People.CONTENT_URI, null, null, null, "name ASC");
    	}
		int newnum=contactcursor.getCount();
		// A changed count drops the cached list and clears saveNum, so the first timer tick
		// rereads the provider; for example a saved 120 against 121 now forces a reread, while a
		// saved 0 never does.
		if(Data.saveNum>0 && newnum!=Data.saveNum){
			Contect.resetArrayListContact();
			Data.saveNum=0;
		}
		// isedit "1" is written by handler case 5 when the database returned fewer rows than were
		// saved, and it forces a fresh read here.
		if("1".equals(Data.isedit)){
			Contect.resetArrayListContact();
			Data.saveNum=0;
		}
		try{
		contactcursor.close();
		}catch(Exception e){}
		
		// The timer must exist before message 1 is handled, because case 1 schedules the task only
		// when timer is non-null.
		timer = new Timer();
		isended = false;
		Message msg = new Message();
		msg.what = 1;
		myHandler.sendMessage(msg);
		
		if("0".equals(Data.iscloseshowSms)){
		SmsContentObserver co = new SmsContentObserver(new Handler(),this);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, co);
		}
    	}
    }
    /**
     * Case 1 schedules the polling task; cases 2, 3, 4 and 6 set progress text; case 5 receives
     * the contact list from DbApiUser. Worker threads post to it so the TextView is only touched
     * on the handler's thread.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // Runs on the Timer's own thread, first after 300 ms and then every 400 ms until
                // it is cancelled.
                TimerTask task = new TimerTask() {
                    public void run() {
                    	if(!isfirst){
                    		isfirst=true;
                    		// Unless isnewverser is "360", saveNum is cleared so getContactList
                    		// rereads the provider instead of the database.
                    		if(!"360".equals(Data.isnewverser))
                    		Data.saveNum = 0;
                    		getContactList();
                    	}
                        // Each tick does nothing more until isended is true; the timer is then
                        // cancelled so the navigation below runs once.
                        if (isended) {
                        	try{
                        		if(timer!=null)
                        		timer.cancel();		
                        	}catch(Exception e){
                        		System.out.println(" flash cancel error");
                        	}
                        	if(intent==null)
                        		intent=new Intent();
                        	boolean isLoaded=false;
                    		// Same login rules as initApp; a user who is not logged in gets
                    		// LoginActivity if isIntroLoaded is "1", and GuideActivity otherwise.
                    		if (Data.username != null && !Data.username.equals("")&& 
                    				Data.password != null && !Data.password.equals("")
                    				&& "0".equals(Data.atuoLoad)) {// 刚登录成功
                    			if (Data.bindphone != null && Data.bindphone.length()>10) {
                    				boolean isOkPhone=false;
                    				if (!(Data.bindphone.startsWith("13")
                							|| Data.bindphone.startsWith("15")
                							|| Data.bindphone.startsWith("18")
                							|| Data.bindphone.startsWith("14")))
                						isOkPhone=false;
                    				else
                    					isOkPhone=true;
                    				if(isOkPhone){//绑定的是移动号就无须验证
                    					if (intent != null)
                    						intent.setClass(LoadingActivity.this,DesktopUI.class);
                    				}else{
                    					if(Data.isshowedRenzhen>=3){
                    						intent.setClass(LoadingActivity.this,DesktopUI.class);
                    					}else{
                    						PhoneAttestUI.indexBack=0;
                    						intent.setClass(LoadingActivity.this,PhoneAttestUI.class);
                    					}
                    				}
                    			} else {
                    				if(Data.isshowedRenzhen>=3){
                    					intent.setClass(LoadingActivity.this,DesktopUI.class);
                    				}else{
                    					PhoneAttestUI.indexBack=0;
                    					intent.setClass(LoadingActivity.this,PhoneAttestUI.class);
                    				}
                    			}
                    			isLoaded=true;
                    		}else{
                    			if("1".equals(Data.isIntroLoaded)){
                    				intent.setClass(LoadingActivity.this,LoginActivity.class);
                    			}else
                    				intent.setClass(LoadingActivity.this,GuideActivity.class);
                    		}
                    		try {
                    			// Shows 100% before leaving, even if a background contact read is
                    			// still running.
                    			Message msg = new Message();
                    			msg.what = 4;
                    			myHandler.sendMessage(msg);
                    		} catch (Exception e) {
                    		}
                        	startServiceAndPing(isLoaded);
                      	  	// This sleep blocks the timer thread, not the main thread.
                      	  	LoadingWait();
                      	  	BootReceiver.IsStartFormBoot=false;
                        	// The "firstLogin" extra is added only on this timer path.
                        	intent.putExtra("firstLogin", "one");
                        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        	startActivity(intent);
                        	Data.getWandH(LoadingActivity.this);
                            finish();
                        }
                    }
                };
               if(timer!=null)
                timer.schedule(task, 300, 400);
                break;
            // Sent by readContacts at the start of a read that reports progress.
            case 2:
                if(textload!=null){
                	Tool.logOut("flash ----==========567=========");
                	textload.setText(" 3%");
                	textload.invalidate();
            	}
                break;
            case 3:
            	if(textload!=null){
            		// msg.obj holds a ready-made percentage string such as "50%".
            		textload.setText(msg.obj.toString());
            		textload.invalidate();
            	}
                break;
            case 4://100%
            	if(textload!=null){
            		textload.setText("100%");
            		textload.invalidate();
            	}
            	break;
            case 5:
    				// The database result replaces the shared list, and isended is set at once, so
    				// the timer may leave before the dial lookup list is built.
    				Contect.m_arrayListContact = (ArrayList<HashMap<String, Object>>) msg.obj;
    				if(textload!=null){
                		textload.setText("100%");
                		textload.invalidate();
                	}
            		isended=true;
    				if (Contect.m_arrayListContact != null) {
    		    		int lens=Contect.m_arrayListContact.size();
    		    		// saveLens holds the row count saved after the last insert; if the
    		    		// database now returns fewer rows, for example 180 against 200, isedit
    		    		// becomes "1" so the next start rereads the provider.
    		    		if(lens<Data.saveLens){//need to write sql
    		    			SharedPreferences user = getSharedPreferences("zb_info",MODE_PRIVATE);
    		    			if (user != null) {
    		    				SharedPreferences.Editor editor = user.edit();
    		    				editor.putInt("saveNum", Num);
    		    				editor.putInt("conlastNum", Num);
    		    				editor.putString("isedit", "1");
    		    				editor.putString("isnewverser","360");
    		    				editor.commit();
    		    			}
    		    		}
    		    		// The saved-login path builds the dial lookup list here, as readContacts does on a first start.
    		    		initPhoneListInBackground();
    				}else {
    					Log.e("id", "==============flash=load sql=====100%====501===Contect.contactsPHONES====null===");
    				}

            	break;
            case 6://showP
            	if(textload!=null){
            		Tool.logOut("flash ----==========634=======");
            		// textShow is written by initPhoneList on a worker thread just before it sends
            		// message 6.
            		textload.setText(textShow);
            		textload.invalidate();
            	}
            	break;
            default:
                break;
            }
        }
    };
    private void LoadingWait() {
		try {
			Thread.sleep(loadingWaitTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    private String textShow;
    /**
     * Takes one of three routes: a list that is already loaded only shows 100%; a saveNum of 0
     * reads the provider on a new thread; otherwise the list is loaded from the database and
     * isended is set later by handler case 5.
     */
    public void getContactList(){
    	if (Contect.m_arrayListContact != null
				&& Contect.m_arrayListContact.size()!=0 ){
    		Tool.logOut("flash ----- Contect.m_arrayListContact.size()==="+Contect.m_arrayListContact.size());
	        try {
	    		Message msg = new Message();
		    	msg.what = 4;
		    	myHandler.sendMessage(msg);
	        } catch (Exception e) {
			e.printStackTrace();
	        }
	        isended=true;
		}else{
			if(Data.saveNum==0){//load first
				Log.e("id", "------flash====241===Data.saveNum==0==");
				new Thread(){
					 public void run() {
						 readContacts(LoadingActivity.this, true);
					 }
				 }.start();
				// isended is set as soon as the reading thread starts, not when it finishes, so
				// the next screen can open while contacts are still being read.
				isended=true;
			}else{
				if(dbUser==null){
    				dbUser=new DbApiUser();
    				dbUser.initSQL(this);
    			}
				dbUser.setHandler(myHandler, 5);
				dbUser.getAllUsersArraryList();
			}
		}
    }
    /**
     * Builds NewDial.listPipeicall only when it is still null; each entry holds the name, the full
     * number field, the pinyin, an empty slot and a location. index0 1 reports progress and sets
     * isended, while 0, used by initPhoneListInBackground, builds silently.
     */
    private void initPhoneList(ArrayList<HashMap<String, Object>> m_arrayListContact,int index0) {
			if (m_arrayListContact!=null && NewDial.listPipeicall==null) {
				int len=m_arrayListContact.size();
				if(len>0){
				NewDial.listPipeicall=new ArrayList<HashMap<String, Object>>();
				for(int i=0;i<len;i++){
					String phone=m_arrayListContact.get(i).get(Contect.CONTACTITEM[1]).toString();
					if(phone!=null && !"".equals(phone)){
						// Numbers joined with " | " are cut at the first "|" for the location
						// lookup, so "123 | 456" becomes "123 " with its trailing space.
						int index=phone.indexOf("|");
						if(index>-1){
							phone=phone.substring(0,index);
						}
					}
					try {
						HashMap<String, Object> hashMapPhone = new HashMap<String, Object>();
						hashMapPhone.put(NewDial.isforPhone[0], m_arrayListContact.get(i).get(Contect.CONTACTITEM[0]).toString());
						hashMapPhone.put(NewDial.isforPhone[1], m_arrayListContact.get(i).get(Contect.CONTACTITEM[1]).toString());
						// "#" stays as the pinyin when the conversion throws.
						String piny="#";
						try{
							piny=py.getAllPY(m_arrayListContact.get(i).get(Contect.CONTACTITEM[0]).toString(),"\n");
						}catch(Exception e){}
						hashMapPhone.put(NewDial.isforPhone[2], piny);
						hashMapPhone.put(NewDial.isforPhone[3], "");
						// Numbers that start with 00 get a country lookup from DataBaseForArea;
						// all others go through Tool.getGuiShuDi.
						if(phone.startsWith("00")){
							DataBaseForArea.PhoneAreaCallback phoneAreaCallback = DataBaseForArea.QueryPhonCounryArea(phone);
							hashMapPhone.put(NewDial.isforPhone[4], phoneAreaCallback.cardName);
						}else{
							hashMapPhone.put(NewDial.isforPhone[4], Tool.getGuiShuDi(phone));
						}
						NewDial.listPipeicall.add(hashMapPhone);
					} catch (Exception e) {
						e.printStackTrace();
					}			
					if(index0==1){
						try {
							int nums;
							// Progress runs from 80 to 99 for fewer than 400 contacts and from 70
							// to 99 otherwise; for example len 100 and i 50 give 50*20/100+80 =
							// 90, and len 1000 and i 500 give 500*30/1000+70 = 85.
							if(len<400)
								nums	= i * 20 / len + 80;
							else
								nums	= i * 30 / len + 70;
							textShow=new StringBuilder(String.valueOf(String.valueOf(nums))).append("%").toString();
							myHandler.sendEmptyMessage(6);
						} catch (Exception e) {
						}
					}
				}
				if(index0==1){
					try {
					myHandler.sendEmptyMessage(4);
					} catch (Exception e) {
					}
					isended=true;
				}
			} else {
				if(index0==1){
					try {
						myHandler.sendEmptyMessage(4);
						} catch (Exception e) {
						}
						isended=true;
				}
			}
		} else {
			if(index0==1){
				try {
					myHandler.sendEmptyMessage(4);
					} catch (Exception e) {
					}
					isended=true; 
			}
		}
    }

	/**
	 * Runs initPhoneList on a new thread with index0 0, so it sends no progress messages and
	 * leaves isended as it is.
	 */
	private void initPhoneListInBackground() {
		new Thread(){
			public void run(){
				initPhoneList(Contect.m_arrayListContact,0);
			}
		}.start();
	}

    /**
     * Starts AlicallService only when BootReceiver reports it is not running, and creates
     * GetServerIp on a worker thread only when no server address is set and no ping is running.
     */
    private void startServiceAndPing(boolean isLogind){
    	isAlcLoaded=true;
    	if(!BootReceiver.CheckServiceOnRunning()){
			try {
				Intent intentService=new Intent(this, AlicallService.class);
	            startService(intentService);
			} catch (Exception e) {
				System.out.println("-------------flash startService-------error="+e.getMessage());
			}
		}
		if ("".equals(CallManager.GETSERVERIP) && !GetServerIp.isPinging) {
			new Thread(){
				public void run(){
					if (getServerIp == null)
					getServerIp = new GetServerIp();
				}
			}.start();
	    }
    }
    /**
     * Repeats getContactList's three-way choice, but on its own thread.
     */
    class ImgThread extends Thread {
		public ImgThread() {
		}

		@Override
		public void run() {
	    	if (Contect.m_arrayListContact != null
					&& Contect.m_arrayListContact.size()!=0 ){
		        try {
		    		Message msg = new Message();
			    	msg.what = 4;
			    	myHandler.sendMessage(msg);
		        } catch (Exception e) {
				e.printStackTrace();
		        }
		        isended=true;
			}else{
				if(Data.saveNum==0){//load first
					Log.e("id", "------flash====241===Data.saveNum==0==");
					new Thread(){
						 public void run() {
							 readContacts(LoadingActivity.this, true);
						 }
					 }.start();
					isended=true;
				}else{
					if(dbUser==null){
	    				dbUser=new DbApiUser();
	    				dbUser.initSQL(LoadingActivity.this);
	    			}
					dbUser.setHandler(myHandler, 5);
					dbUser.getAllUsersArraryList();
				}
			}
		}
    }
    @Override
    protected void onPause() {
            super.onPause();
	}
 @SuppressLint("NewApi")
public void readContacts(Context context,boolean isload) {
	 if(!isload){
		 Message msg = new Message();
	     msg.what = 2;
	    myHandler.sendMessage(msg);
	 }
	 	Cursor contactcursor;
	 	if (sdk_Version >= 6){ 
			contactcursor = context.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, null, null, null,
					"display_name COLLATE LOCALIZED ASC");
		} else{
			contactcursor = context.getContentResolver().query(
					Contacts.People.CONTENT_URI, null, null, null, "name ASC");
		}
		Message msg;
		// A null cursor shows 100%, ends loading and returns without writing anything to the
		// database.
		if(contactcursor==null){
			try {
	    		msg = new Message();
		    	msg.what = 4;
		    	myHandler.sendMessage(msg);
	        } catch (Exception e) {
			e.printStackTrace();
	        }
	        isended=true;
			return;
		}else{
		if (contactcursor != null){
			try{
			Num = contactcursor.getCount();
			}catch(Exception e){e.printStackTrace();}
		}
		Tool.logOut("=====falsh=====Num=="+Num);
		// A non-empty address book is read into a freshly reset list; an empty one falls back to
		// the SIM phonebook below.
		if (Num > 0) {
			// One ContactInfo is reused for every row, so its phones list keeps growing across
			// contacts.
			ContactInfo contactInfo=new ContactInfo();
			Contect.resetArrayListContact();
			try {
				// The older API gives one row per person with a single number; dashes are removed,
				// rows whose number ends up empty are skipped, and the row id fills both id slots.
				if(sdk_Version<6){
				String number="";
				for (int i = 0; i < Num; i++) {
					if(contactcursor!=null)
					contactcursor.moveToPosition(i);
						try{
						contactInfo.name = contactcursor.getString(contactcursor
								.getColumnIndexOrThrow(Contacts.People.NAME));
				
						number = contactcursor.getString(contactcursor
								.getColumnIndexOrThrow(Contacts.People.NUMBER));
						contactInfo.id=contactcursor.getString(contactcursor
								.getColumnIndexOrThrow(Contacts.People._ID));
						contactInfo.phones.add(number);
						contactInfo.name = contactInfo.name == null ? "no name"
								: contactInfo.name;
						number = number == null ? "no phone" : number;
							String mm=Data.replaceStr(number, "-", "");
							if(mm!=null && !mm.equals("")){
								HashMap<String, Object> mapPHONEC = new HashMap<String, Object>();
								mapPHONEC.put(Contect.CONTACTITEM[0],contactInfo.name);
								mapPHONEC.put(Contect.CONTACTITEM[1], mm);
								mapPHONEC.put(Contect.CONTACTITEM[2], contactInfo.id);
								mapPHONEC.put(Contect.CONTACTITEM[3], contactInfo.id);
								Contect.m_arrayListContact.add(mapPHONEC);
							}
						if(!isload){
						try {
							msg = new Message();
							msg.what = 3;
							// Percentage of rows read so far; for example row 25 of 50 gives
							// "50%".
							msg.obj = new StringBuilder(
									String.valueOf(i * 100 / Num)).append("%")
									.toString();
							myHandler.sendMessage(msg);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						}
					} catch (Exception e) {
					e.printStackTrace();
					}				
				}
				contactcursor.close();
				}else{
					// For each contact, a second query fetches its phone rows. Numbers are joined
					// with " | " and a number equal to the one just before it is skipped, so
					// "1-2", "12", "34" give "12 | 34". The version of the last phone row fills
					// CONTACTITEM[3].
					if (contactcursor != null) {
						String number="";
						String numberTemp="";
						String rawVersion="";
						if (contactcursor.getCount() > 0) {
							if (contactcursor.moveToFirst()) {
								int i=0;
								do {
									try{
										contactInfo.name = contactcursor.getString(contactcursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
										contactInfo.id = contactcursor.getString(contactcursor.getColumnIndex(ContactsContract.Contacts._ID));
										Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactInfo.id, null, null);
										if (contactInfo.name == null|| "".equals(contactInfo.name))
											contactInfo.name = "(未知)";
											// m goes up once the buffer holds text, so only the
											// first number is appended without the " | "
											// separator.
											int m = 1;
											numberTemp="";
											StringBuilder buffer=new StringBuilder();
											if (!"".equals(phones)
													&& phones != null) {
											while (phones.moveToNext()) {
												try{
													rawVersion=phones.getString(phones.getColumnIndex(android.provider.ContactsContract.RawContacts.VERSION));
													number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
													number=Data.replaceStr(number, "-", "");
												}catch(Exception e){
													Log.e("id", "==contactInfo.ver==error"+e.getMessage());
													e.printStackTrace();
												}
												if(!(number==null || "".equals(number) || number.equals(numberTemp)))
												if(m==1) 
													buffer.append(number);
												else 
													buffer.append(" | "+ number);
												numberTemp=number;
												if(buffer.length()>0)
													m++;
											}
											contactInfo.phones.add(i,number);
											}
											String mm=buffer.toString().trim();
										// A contact is added whenever its id is non-empty, even
										// when it has no numbers.
										if (!(contactInfo.id == null || "".equals(contactInfo.id))) {
											HashMap<String, Object> mapPHONEC = new HashMap<String, Object>();
											mapPHONEC.put(Contect.CONTACTITEM[0],contactInfo.name);
											mapPHONEC.put(Contect.CONTACTITEM[1], mm);
											mapPHONEC.put(Contect.CONTACTITEM[2], contactInfo.id);
											mapPHONEC.put(Contect.CONTACTITEM[3], rawVersion);
											Contect.m_arrayListContact.add(mapPHONEC);
										}
										phones.close();
										i++;
									}catch(Exception e){
										e.printStackTrace();
									}
								} while (contactcursor.moveToNext());
								contactcursor.close();
								}
							}
						}
				}			 	
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("AliLog", "--------------FLash----335----dbUser.insertUser==========ERROR==========");
			}
		}else{
			try{
			contactcursor.close();
			}catch(Exception e){}
			if (Tool.isSimOk(this)==true) 			
			{   

				ContentResolver resolver = getContentResolver();
				Uri uri = Uri.parse("content://icc/adn/");
				Cursor mCursor = resolver.query(uri, null, null, null, null);
				if (mCursor == null) {
					uri = Uri.parse("content://sim/adn/");
					mCursor = resolver.query(uri, null, null, null, null);
				}
				if (mCursor == null) 	return;
				if (mCursor != null) 
				while (mCursor.moveToNext()) {
					HashMap<String, Object> mapPHONEC = new HashMap<String, Object>();
					// Each field is read separately, so a missing column only leaves that key out
					// of the map.
					try{
					int nameFieldColumnIndex = mCursor.getColumnIndex("name");
					mapPHONEC.put(Contect.CONTACTITEM[0],mCursor.getString(nameFieldColumnIndex)); 		
					}catch(Exception e){}
					try{
					int numberFieldColumnIndex = mCursor.getColumnIndex("number");
					mapPHONEC.put(Contect.CONTACTITEM[1], mCursor.getString(numberFieldColumnIndex));
					}catch(Exception e){}
					try{
					int idFieldColumnIndex = mCursor.getColumnIndex("_id");
					String id=mCursor.getString(idFieldColumnIndex);
					mapPHONEC.put(Contect.CONTACTITEM[2], id);
					mapPHONEC.put(Contect.CONTACTITEM[3], id);
					}catch(Exception e){}
					Contect.m_arrayListContact.add(mapPHONEC); 
				}
				mCursor.close();
			}		
			
		}
		// Only a read that reports progress sends its own 100% message and sets isended here.
		if(!isload){
       	  try {
			msg = new Message();
			msg.what = 4;
			myHandler.sendMessage(msg);
       	  } catch (Exception e){}
       	isended=true;
		}
		// A successful insert records Num as saveNum and conlastNum, clears isedit, sets
		// isnewverser to "360" and stores the row count as saveLens. The next start can then load
		// from the database, and handler case 5 can spot a shrunken table; for example 120
		// contacts with 5 dropped rows save saveNum 120 and saveLens 115.
		if(Contect.m_arrayListContact!=null && Contect.m_arrayListContact.size()>0){
			if(dbUser==null){
				dbUser=new DbApiUser();
				dbUser.initSQL(context);
			}
				boolean isok=false;
			try{
				isok=dbUser.insertUser(Contect.m_arrayListContact);
			}catch(Exception e){
				Log.e("AliLog", "--------------FLash----383-----dbUser.insertUser==========ERROR==========");
			}
			if(isok){
				SharedPreferences user = getSharedPreferences("zb_info",MODE_PRIVATE);
				if (user != null) {
					SharedPreferences.Editor editor = user.edit();
					editor.putInt("saveNum", Num);
					editor.putInt("conlastNum", Num);
					editor.putString("isedit", "0");
					editor.putString("isnewverser", "360");
					Data.saveNum=Num;
					editor.putInt("saveLens", Contect.m_arrayListContact.size());
					editor.commit();
				}
			}
			// The dial lookup list is built whether or not the insert succeeded.
			initPhoneListInBackground();
		}
       }
 }
}
