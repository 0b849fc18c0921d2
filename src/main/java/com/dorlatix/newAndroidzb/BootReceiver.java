/*
 * Starts and watches a background service and keeps a shared contact cache up to date, driven by
 * broadcasts. On boot completion, if the service is not running and the saved auto-boot flag is
 * not "1", it starts the service and a worker thread that records device details and checks
 * whether the stored contact count still matches the provider. That thread posts message 1 to
 * myHandler, which calls getPhones once; getPhones either reads the contacts provider again or
 * loads the list from DbApiUser. On screen-on, a thread reloads missing credentials and then
 * either restarts the service or, when a network is up, broadcasts a refresh request. State is
 * shared through the static fields of Data and Contect and through this class's static flags.
 */
package com.dorlatix.newAndroidzb;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dorlatix.newAndroidzb.view.LoadingActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class BootReceiver extends BroadcastReceiver {
	 public static  final   String PhoneReceiveAction="com.ailiaoicall.bootreceive.nofince";	
     public static final String PhoneStatusFilter="android.intent.action.PHONE_STATE";
	 private TelephonyManager tm = null;
	 private DbApiUser dbUser;//处理数据库
	 private Data data;
	 /**
	  * IsReStartService is set by CheckServer and IsStartFormBoot by the boot path, each just
	  * before the service is started. sdk_Version and imei are filled by the startApp thread.
	  */
	 public static int IsBootRunAppModel=0;
	 public static Boolean IsReStartService=false;
	 public static Boolean IsStartFormBoot=false;
	 public static int sdk_Version=0;
	 public static String imei="";
	 private Context mycontext;
	 /**
	  * Guards message 1 in myHandler, so getPhones runs at most once for this receiver instance.
	  */
	 boolean isfirst;
	 @Override
	 public void onReceive(Context context, Intent intent) {
	  if(intent!=null)
	  {
		 String Action= intent.getAction();
		 mycontext=context;
		 if (Intent.ACTION_BOOT_COMPLETED.equals(Action)) {
			  Data.getSaveData(context);
			  // SystemClock.sleep blocks the thread that runs onReceive; with the sleep below, the
			  // service starts about 8 seconds after this method begins.
			  SystemClock.sleep(2000);
			  // Both conditions must hold: the service is not found among running services, and
			  // the saved auto-boot flag is not "1".
			  if(!BootReceiver.CheckServiceOnRunning() && !"1".equals(Data.atuoBootCompleted))//手机开机，服务不在运行
			  {
			   SystemClock.sleep(6000);
			   // Set before startService is called, so it is already true by the time the start
			   // request is issued.
			   IsStartFormBoot=true;
			   Intent  serviceIntent = new Intent(ApplicationBase.getThisApp(), AlicallService.class);
			   context.startService(serviceIntent);
			   startApp(context);
			  }
		 }
		 else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
		 {
			 // ignored
		 }
		 else if(Intent.CATEGORY_HOME.equals(intent.getAction()))
		 {
			 // ignored
		 }
		 else if(Intent.ACTION_INSERT_OR_EDIT.equals(intent.getAction()))
		 {
			 // ignored
		 }
		 else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			 // Runs on a new thread because CheckServer may reach getNewNews, which sleeps for 3
			 // seconds.
			 try {
					new Thread(){
						@Override
						public void run() {
							 // Saved data is reloaded only when the username or password is
							 // missing.
							 if(Data.username==null || Data.username.equals("") || Data.password==null || Data.password.equals(""))
							 {
								 Data.getSaveData(mycontext);  
							 }
							 CheckServer(mycontext);
						}
					}.start();
				} catch (Exception e) {
				}
		 }
	  }
	 }
	 
  
	/**
	 * Reloads saved data and returns if either credential is empty, then waits 3 seconds. It
	 * checks Wi-Fi first and mobile only when Wi-Fi is not connected; the broadcast is sent only
	 * if one of them reports CONNECTED.
	 */
	private void getNewNews(Context context)
	{ 
		 Data.getSaveData(context);  
		 if(Data.username==null || Data.username.equals("") || Data.password==null || Data.password.equals(""))
		 {
			 return;
		 }
		 SystemClock.sleep(3000);
		 boolean IsInternetConnect=false;
	     ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		 // A null NetworkInfo gives a null state, which never equals CONNECTED, so no connection
		 // is assumed.
		 NetworkInfo.State mobile = (wifiInfo != null) ? wifiInfo.getState() : null;
		 if (NetworkInfo.State.CONNECTED == mobile)//WIFI
		 {
			 IsInternetConnect=true;
		 }
		 if(!IsInternetConnect)//mobile
		 {
			 NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			 mobile = (mobileInfo != null) ? mobileInfo.getState() : null;
			 if (NetworkInfo.State.CONNECTED == mobile)
			 {
				   IsInternetConnect=true;
			 }
		 }
		 if(IsInternetConnect)
		 {
		    Intent IServiceTelephony=new Intent("com.valnerio.androidzb.AlicallService");
	    	// The receiver of this broadcast reads msgWhat 7.
	    	IServiceTelephony.putExtra("msgWhat", 7);
	    	ApplicationBase.ThisApp.sendBroadcast(IServiceTelephony);
		 }	  
	} 
  
     
    protected void CheckServer(Context context)
    {
    	 // When the service is running, only the network check and broadcast in getNewNews happen.
    	 Boolean IsOnServer=CheckServiceOnRunning();//服务是否还在运行
    	 if(!IsOnServer)//服务没有了继续打开..
    	 {
    		 try {
    			    Intent  serviceIntent = new Intent(ApplicationBase.ThisApp, AlicallService.class);
    			    if(IsOnServer)
    			    {
    			       ApplicationBase.ThisApp.stopService(serviceIntent);
   			           SystemClock.sleep(500);
    			    }
					IsReStartService=true;
   				    ApplicationBase.ThisApp.startService(serviceIntent);
				} catch (Exception e) {
				}   
    	 }
    	 else
    	 {
    		     getNewNews(context);
    	 }
    }
   
    /**
     * Runs on a worker thread and hands back to myHandler with message 1 when it is done.
     */
    private void startApp(Context context)
    {
    	 new Thread()
         {
         	@SuppressLint("NewApi") @Override
         	public void run()
         	{
         		try {
         			// If Build.VERSION.SDK fails to parse, the exception is swallowed and both
         			// sdk_Version fields keep their previous values.
         			String sdkstr = Build.VERSION.SDK;
    				LoadingActivity.sdk_Version = Integer.parseInt(sdkstr);   
    			    sdk_Version =LoadingActivity.sdk_Version;
    			} catch (Exception e) {
    			}
         		
         		DisplayMetrics displayMetrics=context.getApplicationContext().getResources().getDisplayMetrics(); 
     			Data.screenWidth=displayMetrics.widthPixels;
     			Data.screenHeight=displayMetrics.heightPixels;
               	  tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      			try {		
      				// Any exception from getDeviceId is swallowed, leaving imei at its previous
      				// value.
      				imei = tm.getDeviceId();
      			} catch (Exception e) {
      			}
               	  
     			Cursor   contactcursor = null;
                //获取本地联系人信息
                  if(LoadingActivity.sdk_Version >= 6)//Android2.0或者之后
                  {
                		contactcursor =  context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null,null,"display_name COLLATE LOCALIZED ASC");
                  }else{
            		  contactcursor =  context.getContentResolver().query(Contacts.People.CONTENT_URI, null, null, null,   Contacts.People.DEFAULT_SORT_ORDER);
            	  }
                	  // Compares the live contact count with the saved one. For example, with
                	  // saveNum 120 and 121 contacts now, the cached list is reset and saveNum
                	  // becomes 0, so getPhones reads the provider again. If saveNum is 0, no
                	  // comparison is made.
                	  int newnum=contactcursor.getCount();
                	  contactcursor.close();
 					  if(Data.saveNum>0 && newnum!=Data.saveNum )
 					  {
 						  Contect.resetArrayListContact();
 						  Data.saveNum=0;//重读一次
 					  } 
 					  // A saved edit flag of "1" forces the same reset, whatever the count.
 					  if("1".equals(Data.isedit))
					  {
						  Contect.resetArrayListContact();//重读一次
						  Data.saveNum=0;
					  }
 					  
 					  // myHandler is bound to the looper of the thread that built this receiver,
 					  // so getPhones runs there and not on this worker thread.
 					  Message msgb= new Message();
					  msgb.what=1;
					  myHandler.sendMessage(msgb);
            }
         }.start();
    }
    
    
    //读取所有联系人
	private void getPhones(Context context) {
			// A non-empty cached list means the contacts are already loaded, so nothing is read.
			if(Contect.m_arrayListContact!=null && Contect.m_arrayListContact.size()>0)
			{
				return ;
			}		
			// A saveNum of 0 means no usable count was saved, or it was just reset, so the
			// provider is read on a new thread. Otherwise the list comes from the database and
			// arrives later as message 5.
			if(Data.saveNum==0)
			{
				 new Thread(){
					 @Override
					public void run() {
						 readContacts(mycontext,false);
					}
				 }.start();
			}
			else
			{
			    if(dbUser==null)
	   		    {
	   		    	dbUser=new DbApiUser();
					dbUser.initSQL(context);
	   		    }
			    // 结果通过 myHandler 的消息 5 返回
			    dbUser.setHandler(myHandler,5);
			    dbUser.getAllUsersArraryList();
			}
	}

	/**
	 * Message 1 triggers getPhones once, and message 5 replaces the shared contact list with
	 * msg.obj. Messages 2 and 3 sent by readContacts match no case and are ignored.
	 */
	public Handler myHandler = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
		   switch (msg.what) {
		   case 1:
			   if(!isfirst)
			   {
				     isfirst=true;
	                 getPhones(mycontext);
			   }
		   break;
		   case 5:
			   Contect.m_arrayListContact=(ArrayList<HashMap<String, Object>>)msg.obj;
		   break;
		   }
		  }
	};
	 
	  /**
	   * Holds the row count of the last query; it keeps its old value if the cursor is null.
	   */
	  private int    Num;
	//读取所有联系人
    public  void readContacts(Context context,boolean isload)
    { 
    	  Cursor   contactcursor = null;
        	  // Message 2 is sent only for a non-load read.
        	  if(!isload)
        	  {
	        		try {
						Message msgb= new Message();
						msgb.what=2;
						myHandler.sendMessage(msgb);
					} catch (Exception e) {
					}
		       }
              if(LoadingActivity.sdk_Version >= 6)//Android2.0或者之后
              {
            		contactcursor =  context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null,null,null);
              }else{
        		  contactcursor =  context.getContentResolver().query(Contacts.People.CONTENT_URI, null, null, null,   Contacts.People.DEFAULT_SORT_ORDER);
        	  }
              if(contactcursor!=null)//查询游标
              {
            	  Num=contactcursor.getCount();
              }
				// Saves the new count and clears the edit flag before any rows are read, so the
				// next startApp comparison uses this count.
				SharedPreferences user = context.getSharedPreferences("zb_info", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = user.edit();
				editor.putInt("saveNum", Num);
				editor.putString("isedit","0");
				editor.commit(); 
         	  if(Num>0)
              {
            	  // One ContactInfo object is reused for every row, so its fields are overwritten
            	  // for each contact.
            	  ContactInfo contactInfo = new ContactInfo();
					try {
						String number = "";
						String numberTemp = "";
						String rawVersion = "";
						 if(data==null)
						 {
							 data=new Data();
						 }
					    if(LoadingActivity.sdk_Version >= 6)//Android2.0或者之后
						{ 
					    	int i=0;
						    if(contactcursor.moveToFirst()){//判断是否为空
							try {
							do
							{
									contactInfo.name = contactcursor
											.getString(contactcursor
													.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
									contactInfo.id = contactcursor
											.getString(contactcursor
													.getColumnIndex(ContactsContract.Contacts._ID));
									// Each contact's phone rows are fetched with a separate query
									// on its CONTACT_ID.
									Cursor phones = context.getContentResolver()
										.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
												null,
												ContactsContract.CommonDataKinds.Phone.CONTACT_ID
														+ "="
														+ contactInfo.id, null,
												null);
									
									  if(contactInfo.name==null || "".equals(contactInfo.name))
									  {
										  contactInfo.name="(未知)";
									  }
									  StringBuilder    buffer=new StringBuilder();
									  if (phones!=null && !"".equals(phones)){
										  // m stays 1 until something is appended, so only the
										  // first number has no separator. For example, the
										  // numbers "123-4", "1234" and "555" give "1234 | 555":
										  // dashes are removed, and the repeated neighbour is
										  // skipped.
										  int m=1;
										  numberTemp = "";
										 while (phones.moveToNext()) {
											try {
												rawVersion=phones.getString(phones.getColumnIndex("version"));										
												number = Data.replaceStr(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)),"-","");
											} catch (Exception e) {
												Log.e("id","==contactInfo.ver==error"+e.getMessage());
												e.printStackTrace();
											}
											// 去掉相邻的重复电话 
											if (number != null && !"".equals(number)) {									
												if (!number.equals(numberTemp)) {
													if(m==1)
													{
														buffer.append(number);
													}
													else
													{
														buffer.append(" | "+number);
													}
												}
											}
											 // Updated even when the number is empty, so only
											 // neighbouring duplicates are dropped, not duplicates
											 // further apart.
											 numberTemp = number; 
											 if (buffer.length()>0)
												m++;
										 }
										 contactInfo.phones.add(i, number);
									   }
									   
   										// A contact is added only if at least one non-empty number
   										// was found. The version stored is the one from its last
   										// phone row.
   										String mm = buffer.toString().trim(); 
										if (mm != null && !mm.equals("")) 
										{
													@SuppressWarnings("rawtypes")
													HashMap<String, Object> mapPHONEC = new HashMap();
												    mapPHONEC.put(Contect.CONTACTITEM[0],contactInfo.name);
													mapPHONEC.put(Contect.CONTACTITEM[1],mm);
												    mapPHONEC.put(Contect.CONTACTITEM[2],contactInfo.id);
													mapPHONEC.put(Contect.CONTACTITEM[3],rawVersion);
													Contect.m_arrayListContact.add(mapPHONEC);	
										}
							   			phones.close();
								i++;
							} while(contactcursor.moveToNext());
							} catch (Exception e) {
								e.printStackTrace();
							}
						    }
						}
					    else
						{
						    	 // Each legacy row has a single number, and its id fills both the
						    	 // id slot and the version slot.
						    	 for(int i=0;i<Num;i++)
						         {
						        	 if(contactcursor!=null)
						     	     {
						        		 contactcursor.moveToPosition(i);
						     	     }
							    	 try {
							    	  		 contactInfo.name=contactcursor.getString(contactcursor.getColumnIndexOrThrow(Contacts.People.NAME));
							    	  		 number=contactcursor.getString(contactcursor.getColumnIndexOrThrow(Contacts.People.NUMBER));
							    	  		 contactInfo.id=contactcursor.getString(contactcursor.getColumnIndexOrThrow(Contacts.People._ID));
								   			 contactInfo.phones.add(number);
								   			 contactInfo.name=(contactInfo.name==null)?"no name":contactInfo.name;
								   			 number=(number==null)?"no phone":number;
											 String mm = Data.replaceStr(number, "-", "");
											 if (mm != null && !mm.equals("")) 
											 {
													@SuppressWarnings("rawtypes")
													HashMap<String, Object> mapPHONEC = new HashMap();
												    mapPHONEC.put(Contect.CONTACTITEM[0],contactInfo.name);
													mapPHONEC.put(Contect.CONTACTITEM[1],mm);
												    mapPHONEC.put(Contect.CONTACTITEM[2],contactInfo.id);
													mapPHONEC.put(Contect.CONTACTITEM[3],contactInfo.id);
													Contect.m_arrayListContact.add(mapPHONEC);									
											 }
                							
             								 if(!isload)
										  				  {
									  				  try {
										  							  Message msgb= new Message();
										  							  msgb.what=3;
										  							  // Progress uses integer division; for example, i =
										  							  // 50 and Num = 200 give "25%".
										  							  msgb.obj=(i*100)/Num+"%";
										  							  myHandler.sendMessage(msgb);
															} catch (Exception e) {
														       e.printStackTrace();
														}
									  				  	}
									  			 
							    	  	}
							    	  	catch(Exception e)
							    	  	{
							    	  	  e.printStackTrace();
							    	  	}
						         }   
						}
					} catch (Exception e) {
						Log.e("AliLog", "--------------FLash----335----dbUser.insertUser==========ERROR==========");
					}

              }
              if(contactcursor!=null)
              {
              try {
				contactcursor.close();
              } catch (Exception e) {
				e.printStackTrace();
			  }
              }
                
	      // Anything read is written to the database, which is created on first use, so later runs
	      // can load it from there while saveNum is non-zero.
	      if(Contect.m_arrayListContact!=null && Contect.m_arrayListContact.size()>0)
		  {
	   		    if(dbUser==null)
	   		    {
	   		    	dbUser=new DbApiUser();
					dbUser.initSQL(context);
	   		    }
	   		    try {
	   		    	dbUser.insertUser(Contect.m_arrayListContact);   
				} catch (Exception e) {
					Log.e("AliLog", "--------------FLash----383-----dbUser.insertUser==========ERROR==========");
				}
		  }
    }
    
    
    /**
     * Asks for at most 30 running services and returns true on the first one whose class name
     * equals AlicallService's. A matching service beyond the first 30 is not seen.
     */
    public static boolean CheckServiceOnRunning()
	{	 
		ActivityManager actManager = (ActivityManager) ApplicationBase.ThisApp.getSystemService(Context.ACTIVITY_SERVICE);
		int MaxRunPhotoCount = 30;
		ArrayList<ActivityManager.RunningServiceInfo> vServiceList = new ArrayList<ActivityManager.RunningServiceInfo>(actManager.getRunningServices(MaxRunPhotoCount));
		for (int ix = 0; ix < vServiceList.size(); ix++)
		{
			try {
				// An entry that throws is skipped, and the scan moves on to the next one.
				if (vServiceList.get(ix).service.getClassName().equals(AlicallService.class.getName()))   return true;	
			} catch (Exception e) { 
				
			}
		}
		return false;
	}
    
    
}
