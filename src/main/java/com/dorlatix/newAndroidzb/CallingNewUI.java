/*
 * Runs the screen shown during a network voice call. On creation it reads the name and number to
 * display from static fields and places the call on a background thread through a CallManager. If
 * the connection is up, it starts a RecvTcp listener; both objects are given myHandler. myHandler
 * drives the screen from call-state messages: it updates the status text, starts the one-second
 * timer once the call connects, and on refusal, clearing or connection failure schedules message
 * 1305, which releases audio and navigates back according to backIndex. Static flags such as
 * isCalling, isToHangup and istoModel are shared with other screens and with the audio routing
 * methods.
 */
package com.dorlatix.newAndroidzb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnerio.tcp.CallManager;
import com.valnerio.tcp.RecvTcp;
import com.valnerio.tcp.RtpCallApi;
import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class CallingNewUI extends BaseActivity{
	/**
	 * Created in startTime but only scheduled when CALLSTATE_TALKING arrives; the hang-up paths,
	 * onDestroy and realease cancel it, and realease also nulls it.
	 */
	private Timer timer = null;//计时器，用来计算时间
	/**
	 * Built once in startTime; each run posts message 1205 to myHandler, which advances the
	 * displayed call duration by one second.
	 */
	private TimerTask task = null;//计时任务
	private LinearLayout layout_callleft;//电话结束
	private LinearLayout layout_callright;
	private LinearLayout layout_callover;//小电话结束
	private LinearLayout layout_callover2;
	private ViewFlipper mViewFlipper;
	/**
	 * Computed in startCall from volumeIndex and written to the voice-call stream before the
	 * device check runs.
	 */
	private int setVolume;//AudioManager.STREAM_VOICE_CALL 
	private int volumeMax=0;//最大
	/**
	 * Holds the voice-call stream's maximum as read in startCall; volumeMax is copied from it at
	 * the end of startCall.
	 */
	private int volumeIndex=0;
	/**
	 * The voice-call volume read before the call raises it; realease writes it back so the phone's
	 * volume is restored when the screen exits.
	 */
	private int volumeOld=0;
	private boolean isBtn_small=false;//是否下面有个小电话(是否按下了小电话)
	private boolean isSamsung;
	private TextView callname;//号码
	private TextView callState;//状态
	/**
	 * sencond, fenz and hour are advanced only by message 1205 and roll over at 60, so together
	 * they hold the elapsed connected time.
	 */
	private int sencond=0;//秒
	private int fenz=0;//分
	private int hour=0;//时
	//底部按钮LinearLayout
	private LinearLayout layout_00;
	private LinearLayout layout_01;
	private LinearLayout layout_10;
	private LinearLayout layout_11;
	
	private Button bottom_contact;//联系人
	private Button bottom_small;//拨号盘
	private Button bottom_mianti;//免提
	private Button bottom_jingyin;//静音
	
	//dial
	private LinearLayout layout_1;
	private LinearLayout layout_2;
	private LinearLayout layout_3;
	private LinearLayout layout_4;
	private LinearLayout layout_5;
	private LinearLayout layout_6;
	private LinearLayout layout_7;
	private LinearLayout layout_8;
	private LinearLayout layout_9;
	private LinearLayout layout_star;
	private LinearLayout layout_0;
	private LinearLayout layout_jing;
	private String callPhone;
	/**
	 * Set true by every hang-up path and reset false in onResume. While true, onPause skips the
	 * ongoing notification and the 1205 tick stops rewriting the status text.
	 */
	public static boolean isToHangup=false;
	/**
	 * Zero-padded pieces of the elapsed time, rebuilt on each 1205 tick; they are static, so they
	 * stay readable after this screen is gone.
	 */
	public static String hourstr;
	public static String fenzstr;
	public static String sencondstr;
	
	/**
	 * goBack also handles 4, which is set when a refusal mentions the balance keyword and leads to
	 * the charge dialog, and 5, which returns to the message text screen; any other value goes to
	 * the dial screen.
	 */
	public static int backIndex=0;//从哪个界面进入此界面(0,拨打界面.1,消息界面 2，其他,3,QQ物品界面)
	/**
	 * Saves the real return target while backIndex is temporarily 4, so the charge dialog's cancel
	 * path and the no-charge branch can restore it.
	 */
	public int backIndexTemp=0;
	public RecvTcp TcpListener;
	public CallManager callManager;
	/**
	 * Recorded only on the first connected call, the one that flips Data.iscalledzb to "1".
	 */
	public static String firstCallPhone;//第一次拨打的号码.
	public static String showNum;//界面显示的号码
	public static String showName;//界面显示的名字
	private PopupWindow mPopupWindow;
	public  String m_strcallstate;//状态
	public static boolean isCalling=false;//判断是否正在通话.
    /**
     * startCall sets this from the device check and initView and realease clear it.
     * setIntoInCallMode and setSpeakerPhone use it to choose plain AudioManager calls or
     * reflective AudioSystem routing.
     */
    public static boolean istoModel=false;//是否由系统决定音频走向的机型
    public static boolean isNoAddNet=false;
	public static int inCallMode=2;
	/**
	 * Filled by getInCallPlayStreamType; it picks which forced-use slot and which stream's volume
	 * the routing code touches.
	 */
	public static int inCallPlayStreamType=0;
	public static int inCallRecRoute=1;
    private float textSize;
    /**
     * Wall-clock time taken right after Makecall returns, not when the call connects.
     */
    public static long startTick;
    /**
     * Current speakerphone state; the touch handler flips it before calling setSpeakerPhone, and
     * startCall resets it to false for each call.
     */
    private boolean boolIsOpen;
    private AudioManager audioManager;
   public SensorManager mSensor;
    
   public Sensor tempSensor;//感应器
  /**
   * Order matters: initView must run before the init methods that attach listeners to the views it
   * finds. startTime must create timer and task before initConView starts the call thread, because
   * a quick CALLSTATE_TALKING message schedules that task.
   */
  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置为不锁屏
		setContentView(R.layout.callingnew1);
		ApplicationBase.getThisApp().addActivity(this);
        try {
        	// A device with no sensor service or no proximity sensor leaves these null; onResume
        	// retries the lookup, and its own try block absorbs any failure.
        	mSensor = (SensorManager) getSystemService(SENSOR_SERVICE);
    		tempSensor=mSensor.getDefaultSensor(Sensor.TYPE_PROXIMITY);//距离感应器
        } catch (Exception e) {
			e.printStackTrace();
		}
        initView();
        // Only builds the timer and task; counting starts when the handler sees the call connect.
        startTime();//启动计时
        initNamel();//下部按钮
        initSmall();//小键盘
        initButton1();//上部按钮
        initConView();
    	// Tells receivers of the NewDial action, with tag 8 and the isHandler flag, that the call
    	// screen has opened; the flag below is left set for the dial screen.
    	Intent intent = new Intent("com.valnerio.NewDial");
		intent.putExtra("tag", 8);
		intent.putExtra("isHandler", true);
		ApplicationBase.ThisApp.sendBroadcast(intent);
		NewDial.isToUpdateValue=true;
	}
	/**
	 * Leaving the screen mid-call posts the ongoing notification so the user can come back; a
	 * hang-up already in progress skips it.
	 */
	public void onPause() {
		super.onPause();
		if(!isToHangup)
		{
			startNotify();
		}
	}
	// 感应器启动监听函数
		public SensorEventListener slistener= new SensorEventListener(){
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
			public void onSensorChanged(SensorEvent event) {
		    if(event.values[0] == 0 || event.values[0] == 3) //物体靠近屏幕
		      {
		    	Intent i = new Intent(CallingNewUI.this, BlankActivity.class);
				startActivityForResult(i, 1);
		      }
		    }
		};
		/**
		 * Tears down everything the call holds. The timer is cancelled, audio and TCP are closed
		 * on a background thread, and the sensor listener is removed. Exceptions are swallowed
		 * because timer or mSensor may never have been set.
		 */
		public void onDestroy() {
			super.onDestroy();
			cancelNotify();
			isCalling=false;
			try {
				if(timer!=null)
				{
					timer.cancel();//终止计时器
				}
			} catch (Exception e) {
			}
			closeMusic();
			try {
				mSensor.unregisterListener(slistener);
			} catch (Exception e) {
			}
		}
	/**
	 * Coming back to the screen removes the notification, clears any pending hang-up flag and
	 * marks a call as active. The listener is registered at rate 2, which is
	 * SensorManager.SENSOR_DELAY_UI.
	 */
	public void onResume() {
		super.onResume();
		cancelNotify();
		isToHangup=false;
		isCalling=true;
		try {
			if (mSensor == null)
			{
				mSensor = (SensorManager) getSystemService(SENSOR_SERVICE);
			}	
			if (tempSensor == null)
			{
				tempSensor=mSensor.getDefaultSensor(Sensor.TYPE_PROXIMITY);//距离感应器
			}	
			//注册监听
			mSensor.registerListener(slistener,tempSensor,2);
		} catch (Exception e) {
		}
	}
	/**
	 * 启动计时
	 */
	private void startTime() {
		// Nothing is scheduled here. Each run of the task sends a bare message 1205 with no obj,
		// so the handler's refresh branch that checks obj for "1" never fires for timer ticks.
		timer = new Timer();//计时器，用来计算时间
		task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1205;
				myHandler.sendMessage(message);
			}
		};
	}
	
	/**
	 * Removes notification 7107, the same id startNotify posts. A missing manager or a failing
	 * cancel is ignored.
	 */
	private void cancelNotify() {
		try {
			if(AlicallService.notificationManager!=null)
			{
				try
				{
					AlicallService.notificationManager.cancel(7107);
				}
				catch(Exception e){}
			}	
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the ongoing-call text, including the name only when showName is non-empty; otherwise
	 * the number alone is shown in brackets. Any failure, such as a null notification manager, is
	 * swallowed, so no notification appears.
	 */
	private void startNotify() {
		String msg="";
		if(showName!=null&&!"".equals(showName))
		{
			msg="正在与"+showName+"["+showNum+"]通话中...";
		}
		else
		{
			msg="正在与["+showNum+"]通话中...";
		}	
		try {
			 Intent intent=new Intent(ApplicationBase.ThisApp,CallingNewUI.class);
			 // The intent reopens this activity class; CLEAR_TOP removes activities above an
			 // existing instance in its task instead of stacking another on top.
			 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 PendingIntent pendingIntent =PendingIntent.getActivity(ApplicationBase.ThisApp, 0, intent, 0);
			 Notification myNotification = new Notification();
			 // FLAG_ONGOING_EVENT keeps the entry in the ongoing section, where it cannot be
			 // swiped away, until cancelNotify removes it.
			 myNotification.flags|=Notification.FLAG_ONGOING_EVENT;//FLAG_ONGOING_EVENT为顽固 这个和NO_CLEAR不同
			 myNotification.icon=R.drawable.callingicon;
			 myNotification.sound =null;
			 myNotification.setLatestEventInfo(ApplicationBase.ThisApp, "中华通直拨", msg, pendingIntent);
			 AlicallService.notificationManager.notify(7107, myNotification);
		}
		catch(Exception e)
		{
			
		}	
	}
	/**
	 * 初始化界面
	 */
	private void initView()
	{
		// Cleared here so that each new screen starts from the non-matching case until startCall's
		// device check runs.
		istoModel=false;
		callname=(TextView) findViewById(R.id.call_name);
		callState=(TextView) findViewById(R.id.call_state);
		mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		layout_00 = (LinearLayout) findViewById(R.id.layout_contact);
		layout_01 = (LinearLayout) findViewById(R.id.layout_bohaopan);
		layout_10 = (LinearLayout) findViewById(R.id.layout_jingyin);
		layout_11 = (LinearLayout) findViewById(R.id.layout_mianti);
		
		bottom_contact = (Button) findViewById(R.id.bottom_contact);
		bottom_small = (Button) findViewById(R.id.bottom_bohaopan);
		bottom_mianti = (Button) findViewById(R.id.bottom_mianti);
		bottom_jingyin = (Button) findViewById(R.id.bottom_jingyin);
		
		// The buttons give up focus so touches are handled by the listeners shared with their
		// enclosing layouts.
		bottom_contact.setFocusable(false);//清除焦点
		bottom_small.setFocusable(false);
		bottom_mianti.setFocusable(false); 
		bottom_jingyin.setFocusable(false);
		
		//dial
		layout_1=(LinearLayout) findViewById(R.id.layout_1);
		layout_2=(LinearLayout) findViewById(R.id.layout_2);
		layout_3=(LinearLayout) findViewById(R.id.layout_3);
		layout_4=(LinearLayout) findViewById(R.id.layout_4);
		layout_5=(LinearLayout) findViewById(R.id.layout_5);
		layout_6=(LinearLayout) findViewById(R.id.layout_6);
		layout_7=(LinearLayout) findViewById(R.id.layout_7);
		layout_8=(LinearLayout) findViewById(R.id.layout_8);
		layout_9=(LinearLayout) findViewById(R.id.layout_9);
		layout_star=(LinearLayout) findViewById(R.id.layout_xing);
		layout_0=(LinearLayout) findViewById(R.id.layout_0);
		layout_jing=(LinearLayout) findViewById(R.id.layout_jing);
		
		layout_callover = (LinearLayout) findViewById(R.id.callover);//小电话结束
		layout_callover2 = (LinearLayout) findViewById(R.id.callover2);
		layout_callleft=(LinearLayout) findViewById(R.id.fircallleft);
		layout_callright=(LinearLayout) findViewById(R.id.fircallright);
	}
	/**
	 * 初始化底部按钮
	 */
	private void initNamel() {
		// Shared by the button and its layout. DOWN shows the pressed background; UP restores it
		// and opens the contacts target. Returning true consumes every event, so no click listener
		// on these views would fire.
		OnTouchListener layout_00_listener = new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(arg1.getAction()==MotionEvent.ACTION_DOWN)
				{
					layout_00.setBackgroundResource(R.drawable.btn_c_press);
				}
				else if(arg1.getAction()==MotionEvent.ACTION_UP)
				{
					layout_00.setBackgroundResource(R.drawable.btn_c);
					Tool.forwardTargetValue(CallingNewUI.this, DesktopUI.CONTACT);
				}
				return true;
			}
		};
		bottom_contact.setOnTouchListener(layout_00_listener);
		layout_00.setOnTouchListener(layout_00_listener);
		// The background order is the reverse of the other buttons, so the pressed look stays
		// after release while the keypad is open; the collapse handler restores btn_c2.
		OnTouchListener layout_01_listener = new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(arg1.getAction()==MotionEvent.ACTION_DOWN)
				{
					layout_01.setBackgroundResource(R.drawable.btn_c2);
				}
				else if(arg1.getAction()==MotionEvent.ACTION_UP)
				{
					layout_01.setBackgroundResource(R.drawable.btn_c2_press);
					if(mViewFlipper!=null)
					{
						// Flips to the keypad page. The big end-call strip is hidden and the small
						// end-call and collapse controls are shown; layout_callright's handler
						// undoes all four changes.
						mViewFlipper.showNext();//小电话
					}	
					layout_callover.setVisibility(View.GONE);
					layout_callover2.setVisibility(View.VISIBLE);//右边小电话下方电话结束按钮，其他不显示.
					layout_callleft.setVisibility(View.VISIBLE);
					layout_callright.setVisibility(View.VISIBLE);
				}
				return true;
			}
		};
		bottom_small.setOnTouchListener(layout_01_listener);
		layout_01.setOnTouchListener(layout_01_listener);
		OnTouchListener layout_10_Listener = new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(arg1.getAction()==MotionEvent.ACTION_DOWN)
				{
					layout_10.setBackgroundResource(R.drawable.btn_c3_press);
				}
				else if(arg1.getAction()==MotionEvent.ACTION_UP)
				{
					layout_10.setBackgroundResource(R.drawable.btn_c3);
					// Toggles the static mute flag on CallManager, and the icon switches to match
					// the new value.
					CallManager.microphoneMute=!CallManager.microphoneMute; 
				    if(CallManager.microphoneMute)
					{
						bottom_jingyin.setBackgroundResource(R.drawable.t_c_3s);
					}
					else
					{
						bottom_jingyin.setBackgroundResource(R.drawable.t_c_3);
					}
				}
				return true;
			}
		};
		bottom_jingyin.setOnTouchListener(layout_10_Listener);
		layout_10.setOnTouchListener(layout_10_Listener);
		OnTouchListener layout_11_listener = new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(arg1.getAction()==MotionEvent.ACTION_DOWN)
				{
					layout_11.setBackgroundResource(R.drawable.btn_c4_press);
				}
				else if(arg1.getAction()==MotionEvent.ACTION_UP)
				{
					layout_11.setBackgroundResource(R.drawable.btn_c4);
					// Flips the stored speaker state first, so setSpeakerPhone and the icon both
					// see the new value.
					boolIsOpen=!boolIsOpen;
					setSpeakerPhone(boolIsOpen);
					if(boolIsOpen)
					{
						bottom_mianti.setBackgroundResource(R.drawable.t_c_4s);
					}
					else
					{
						bottom_mianti.setBackgroundResource(R.drawable.t_c_4);
					}
				}
				return true;
			}
		};
		bottom_mianti.setOnTouchListener(layout_11_listener);
		layout_11.setOnTouchListener(layout_11_listener);
	}
	//小电话键盘监听
	private void initSmall()
	{
		// Each key sends its DTMF tone only while CallManager reports a connection and callManager
		// exists. The character is always appended to callname, so the name label turns into the
		// typed digits.
		layout_1.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				if(CallManager.isConnecting&&callManager!=null)
				{
					callManager.DTMF('1');
				}
				callname.setText(callname.getText().toString()+"1");
			}
		});

		layout_2.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				if(CallManager.isConnecting&&callManager!=null)
				{
					callManager.DTMF('2');
				}	
				callname.setText(callname.getText().toString()+"2");
			}
		});

		layout_3.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				if(CallManager.isConnecting&&callManager!=null)
				{
					callManager.DTMF('3');
				}
				callname.setText(callname.getText().toString()+"3");
			}
		});

		layout_4.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				if(CallManager.isConnecting&&callManager!=null)
				{
					callManager.DTMF('4');
				}	
				callname.setText(callname.getText().toString()+"4");
			}
		});

		layout_5.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				if(CallManager.isConnecting&&callManager!=null)
				{
					callManager.DTMF('5');
				}	
				callname.setText(callname.getText().toString()+"5");
			}
		});

		layout_6.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				if(CallManager.isConnecting&&callManager!=null)
				{
					callManager.DTMF('6');
				}	
				callname.setText(callname.getText().toString()+"6");
			}
		});

		layout_7.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				if(CallManager.isConnecting&&callManager!=null)
				{
					callManager.DTMF('7');
				}	
				callname.setText(callname.getText().toString()+"7");
			}
		});

		layout_8.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				if(CallManager.isConnecting&&callManager!=null)
				{
					callManager.DTMF('8');
				}	
				callname.setText(callname.getText().toString()+"8");
			}
		});

		layout_9.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				if(CallManager.isConnecting&&callManager!=null)
				{
					callManager.DTMF('9');
				}	
				callname.setText(callname.getText().toString()+"9");
			}
		});

		layout_star.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				if(CallManager.isConnecting&&callManager!=null)
				{
					callManager.DTMF('*');
				}	
				callname.setText(callname.getText().toString()+"*");
			}
		});

		layout_0.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				if(CallManager.isConnecting&&callManager!=null)
				{
					callManager.DTMF('0');
				}	
				callname.setText(callname.getText().toString()+"0");
			}
		});

		layout_jing.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				if(CallManager.isConnecting&&callManager!=null)
				{
					callManager.DTMF('#');
				}	
				callname.setText(callname.getText().toString()+"#");
			}
		});
	}
	/**
	 * 初始化上部按钮(小电话)
	 */
	private void initButton1() {
		// Tapping the big end-call area stops the duration timer and shows the ending text.
		// showHangup(true, 1200) sends Hangup and posts 1305 after 1.2 s. closeMusic also runs
		// here, inside showHangup and again in the 1305 handler; repeats skip TcpListener because
		// it is nulled after free.
		layout_callover.setOnClickListener(new OnClickListener() {//空白处挂机
			public void onClick(View v) {
				try 
				{
					if(timer!=null)
					{
						timer.cancel();//终止计时器
					}	
				} 
				catch (Exception e)
				{
				}
				callState.setText("通话即将结束...");
			    isToHangup=true;//设置挂机状态
			    showHangup(true,1200);
				closeMusic();
			}
		});
		
		// Same hang-up sequence as the big end-call strip, but the timer keeps running; its 1205
		// ticks stop changing the text because isToHangup is now true.
		layout_callleft.setOnClickListener(new OnClickListener() {//点结束
			public void onClick(View v) {
				if(callState!=null)
				{
					callState.setText("通话即将结束...");
				}
				isToHangup=true;
				showHangup(true,1200);
				closeMusic();
			}
		});
		layout_callright.setOnClickListener(new OnClickListener() {//收起小键盘
			public void onClick(View v) {
				//恢复样式
				mViewFlipper.showPrevious();
				layout_callover.setVisibility(View.VISIBLE);
				layout_01.setBackgroundResource(R.drawable.btn_c2);
				layout_callover2.setVisibility(View.GONE);
				layout_callleft.setVisibility(View.GONE);
				layout_callright.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 关闭音频线程
	 */
	private void closeMusic() {
		// Runs on its own thread so stopping RTP and closing TCP never block the UI thread.
		// TcpListener is freed once and nulled, while closeTCP runs on every call for as long as
		// callManager is non-null.
		new Thread(){
			public void run() {
					RtpCallApi.StopCall();
				try {
					if(TcpListener!=null)
					{
						TcpListener.free();
						TcpListener=null;
					}
					if(callManager!=null)
					{
						callManager.closeTCP();//关闭TCP
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}	
			};
		}.start();
	}
	/**
	 * 显示挂机
	 */
	private void showHangup(final boolean isHangup,final long time)
	{
		// The worker sends Hangup only when isHangup is true; server-ended calls pass false. It
		// then sleeps for time so the status text stays visible, and posts 1305 to close the
		// screen. Meanwhile the caller's thread closes audio, sets the hang-up flag and removes
		// the notification at once.
		new Thread(){
			public void run() {
				try {//发送挂机消息
					if(isHangup)
					{
						if(callManager!=null)
						{
							callManager.Hangup();
						}	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			    try {
					sleep(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message message = new Message();//指定时间后终止通话,退出界面
				message.what = 1305;
				myHandler.sendMessage(message);				
			};
		}.start();
		closeMusic();//关闭多媒体线程
		isToHangup=true;
		cancelNotify();
	}
	/**
	 * 非WIFI网络时显示流量提示
	 */
	public void getWIFI() 
	{
		// Reached through message 10087. On a non-WiFi network it shows the data-usage warning in
		// red; index 2 places the popup just above the bottom button bar.
		if(!Tool.CheckWifiNetWork(CallingNewUI.this))
        {
        	showTishi(this, Data.screenWidth, 120, R.id.callinguixml, Gravity.TOP, 0, Data.screenHeight, "　　　直拨通话每5分钟占用1MB带宽，请尽量采用免费或包月网络,否则可能会产生额外的网络流量费用.", Color.RED, 2);
		}
	}	
	/**
	 * 显示没有钱了。通知客户充值信息页面
	 */
	private void showGoCharge()
	{
		// OK (event 1) opens the charge screen. Cancel (event 2) restores the saved return target
		// and runs goBack again, which then navigates normally.
		Tool.showDialogOKCancelButton(this,"确   定", "取   消", "您的中华通账号余额不足.请及时充值.", null, new FastCallBack() {
			@Override
			public void callback(int eventModel, Object o) {
				if(eventModel==1)
				{
					Tool.forwardTargetValue1(CallingNewUI.this, DesktopUI.CHARGE);
				}
			}
		}, new FastCallBack() {
			@Override
			public void callback(int eventModel, Object o) {
				if(eventModel==2)
				{
					backIndex=backIndexTemp;//退出通话.
					goBack();
				}
			}
		});
	}
	/**
	 * Notifies CallWaiting first, then realease restores audio and clears call state, and finally
	 * navigation follows backIndex. For 4 with isNoCharge set, it restores backIndexTemp and
	 * recurses once, for example 4 becomes 1 and the contacts screen opens.
	 */
	private void goBack()
	{
		//回调CallWaiting更新界面内容
		if(CallWaiting.callWaiting!=null)
		{
			if(CallWaiting.callWaiting.mHandler!=null)
			{
				Message msg = new Message(); 
		        msg.what = 1;
		        // handleMessage is called directly, so CallWaiting's handler runs immediately on
		        // this thread rather than being queued.
		        CallWaiting.callWaiting.mHandler.handleMessage(msg);
			}        
		}
		realease();//退出音频播放
		if(backIndex==0)
		{
			Tool.forwardTargetValue1(CallingNewUI.this, DesktopUI.DIAL);
		}
		else if(backIndex==1)
		{
			Tool.forwardTargetValue1(CallingNewUI.this, DesktopUI.CONTACT);
		}
		else if(backIndex==2)
		{
			//不跳转
		}
		else if(backIndex==3)
		{
			Tool.forwardTarget(CallingNewUI.this,DialQQList.class);
		}	
		else if(backIndex==5)
		{
			Tool.forwardTarget(CallingNewUI.this,Newsmstext.class);//返回短信
		}	
		else if(backIndex==4)
		{
			if(ApplicationBase.isNoCharge)//子渠道的.
			{
				backIndex=backIndexTemp;
				goBack();
			}
			else
			{
				showGoCharge();
			}
		}
		else
		{
			Tool.forwardTargetValue1(CallingNewUI.this, DesktopUI.DIAL);
		}
	}
	
	/***
	 * 打电话
	 * @param callNum
	 */
	@SuppressLint("NewApi")
	private void startCall(String callNum)
	{
		// Runs on the background thread started by stCall. It saves the original volume, detects
		// whether this device uses system audio routing, sets up in-call mode and then places the
		// call. Audio setup failures are logged or saved and do not stop the call attempt.
		try {
				audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				volumeIndex=audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);//最大音量
				volumeOld=audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);//存储原音量
				setVolume=(int) (volumeIndex*3.0);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, setVolume, 0);
				try 
				{
					// An empty PRODUCT or MODEL falls back to BOARD, so the substring tests below
					// always have a string to upper-case.
					String product = android.os.Build.PRODUCT;
					if(product ==null || "".equals(product))
					{			
						product = android.os.Build.BOARD;
					}
					String model = android.os.Build.MODEL;
					if(model ==null || "".equals(model))
					{			
						model = android.os.Build.BOARD;
					}
					// The manufacturer test is an exact, case-sensitive match that skips the
					// product and model list entirely.
					String device=android.os.Build.MANUFACTURER;//厂家
					if("YuLong".equals(device))
					{
						istoModel=true;
					}
					else
					{
						if(product!=null||model!=null)
						{
							// Matching stops at the first branch that hits. Most branches look for
							// the token anywhere in the upper-cased PRODUCT or MODEL; a few
							// compare PRODUCT with equals. For example, a MODEL of "abc-n880"
							// upper-cases to "ABC-N880" and matches. A device that matches nothing
							// keeps istoModel false.
							if(product.toUpperCase().indexOf("V880")>-1||model.toUpperCase().indexOf("V880")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("N880")>-1||model.toUpperCase().indexOf("N880")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("BLADE")>-1||model.toUpperCase().indexOf("BLADE")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("R750")>-1||model.toUpperCase().indexOf("R750")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("A1200")>-1||model.toUpperCase().indexOf("A1200")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("BIRD73_GB")>-1||model.toUpperCase().indexOf("THLV7")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("N760")>-1||model.toUpperCase().indexOf("N760")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("U8818")>-1||model.toUpperCase().indexOf("U8818")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("U8220")>-1||model.toUpperCase().indexOf("U8220")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("P503")>-1||model.toUpperCase().indexOf("P503")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("N780")>-1||model.toUpperCase().indexOf("N780")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().equals("LENOVO73")||model.toUpperCase().indexOf("LENOVOA60")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("I9003")>-1||model.toUpperCase().indexOf("I9003")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("I9103")>-1||model.toUpperCase().indexOf("I9103")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("I9008")>-1||model.toUpperCase().indexOf("I9008")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("I9300")>-1||model.toUpperCase().indexOf("I9300")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("SHVE110S")>-1||model.toUpperCase().indexOf("SHVE110S")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("GTS6102")>-1||model.toUpperCase().indexOf("GTS6102")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("UNISCOPE")>-1||model.toUpperCase().indexOf("UNISCOPE")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("XT390")>-1||model.toUpperCase().indexOf("XT390")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("XT615")>-1||model.toUpperCase().indexOf("XT615")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("MOTXT553")>-1||model.toUpperCase().indexOf("MOTXT553")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("XT300")>-1||model.toUpperCase().indexOf("XT300")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("XT536")>-1||model.toUpperCase().indexOf("XT536")>-1)
							{
								istoModel=true;
							}
							
					       else if(product.toUpperCase().indexOf("5860A")>-1||model.toUpperCase().indexOf("5860A")>-1)
					       {
					    	   istoModel=true;
					       }
					       else if(product.toUpperCase().indexOf("NEXUS")>-1||model.toUpperCase().indexOf("NEXUS")>-1)
					       {
					    	   istoModel=true;
					       }				
					       else if(product.toUpperCase().equals("HST96")||model.toUpperCase().indexOf("HST96")>-1)
					       {
					    	   istoModel=true;
					       }
					       else if(product.toUpperCase().equals("U8")||model.toUpperCase().indexOf("HSU8")>-1)
					       {
					    	  istoModel=true;
					       }
					       else if(product.toUpperCase().indexOf("R803")>-1||model.toUpperCase().indexOf("R803")>-1)
					       {
					    	  istoModel=true;
					       }
					       else if(product.toUpperCase().indexOf("OPPO13_GB")>-1||model.toUpperCase().indexOf("T703")>-1)
					       {
					       	istoModel=true;
					       }
					       else if(product.toUpperCase().indexOf("MSM7627")>-1||model.toUpperCase().indexOf("MSM7627")>-1)
					       {
					       	istoModel=true;
					       }
					       else if(product.toUpperCase().indexOf("P1010")>-1||model.toUpperCase().indexOf("P1010")>-1)
					       {
					    	   istoModel=true;
					       }
					       else if(product.toUpperCase().indexOf("H701")>-1||model.toUpperCase().indexOf("H701")>-1)
					       {
					    	   istoModel=true;
					       }
					       else if(product.toUpperCase().indexOf("N606")>-1||model.toUpperCase().indexOf("N606")>-1)
					       {
					    	   istoModel=true;
					       }
					       else if(product.toUpperCase().indexOf("MOONCAKE")>-1||model.toUpperCase().indexOf("ZTECN600")>-1)
					       {
					    	   istoModel=true;
					       }
					       else if(product.toUpperCase().indexOf("P70")>-1||model.toUpperCase().indexOf("P70")>-1)
					       {
					    	   istoModel=true;
					       }
					       else if(product.toUpperCase().indexOf("A60")>-1||model.toUpperCase().indexOf("A60")>-1)
					       {
					    	   istoModel=true;
					       }
					       else if(product.toUpperCase().indexOf("A300")>-1||model.toUpperCase().indexOf("A300")>-1)
					       {
					    	   istoModel=true;
					       }
					       else if(product.toUpperCase().indexOf("A500")>-1||model.toUpperCase().indexOf("A500")>-1)
					       {
					    	   istoModel=true;
					       }
					       else if(product.toUpperCase().indexOf("A750")>-1||model.toUpperCase().indexOf("A750")>-1)
					       {
					    	   istoModel=true;
					       }
					       else if(product.toUpperCase().indexOf("A520")>-1||model.toUpperCase().indexOf("A520")>-1)
					       {
					    	   istoModel=true;
					       }
					       else if(product.toUpperCase().indexOf("LENOVOA132AB0")>-1||model.toUpperCase().indexOf("LENOVOA132AB0")>-1)
					       {
					       	istoModel=true;
					       }
					       else  if(product.toUpperCase().indexOf("S850E")>-1||model.toUpperCase().indexOf("S850E")>-1)
					       {
					    	   istoModel=true;
					       }
					       else  if(product.toUpperCase().indexOf("T9698")>-1||model.toUpperCase().indexOf("T9698")>-1)
					       {
					       	istoModel=true;
					       }
					       else  if(product.toUpperCase().indexOf("HTCA9188")>-1||model.toUpperCase().indexOf("HTCA9188")>-1)
					       {
					       	istoModel=true;
					       }
					       else  if(product.toUpperCase().indexOf("W815")>-1||model.toUpperCase().indexOf("RHYMES510")>-1)
					       {
					       	istoModel=true;
					       }
					       else  if(product.toUpperCase().indexOf("HSE910")>-1||model.toUpperCase().indexOf("HSE910")>-1)
					       {
					       	istoModel=true;
					       }
					       else  if(product.toUpperCase().indexOf("E860")>-1||model.toUpperCase().indexOf("HSE860")>-1)
					       {
					       	istoModel=true;
					       }
					       else  if(product.toUpperCase().indexOf("OT_919")>-1||model.toUpperCase().indexOf("ALCATELOT919")>-1)
					       {
					       	istoModel=true;
					       }
					       else  if(product.toUpperCase().indexOf("TCL_W939")>-1||model.toUpperCase().indexOf("TCL_W939")>-1)
					       {
					       	istoModel=true;
					       }
					       else  if(product.toUpperCase().indexOf("TCL_A919")>-1||model.toUpperCase().indexOf("TCL_A919")>-1)
					       {
					       	istoModel=true;
					       }
					       else  if(product.toUpperCase().indexOf("A811")>-1||model.toUpperCase().indexOf("A811")>-1)
					       {
					       	istoModel=true;
					       }
					       else  if(product.toUpperCase().indexOf("GHONGT618")>-1||model.toUpperCase().indexOf("GHONGT618")>-1)
					       {
					       	istoModel=true;
					       }
					       else  if(product.toUpperCase().indexOf("MX1001")>-1||model.toUpperCase().indexOf("MX1001")>-1)
					       {
					       	istoModel=true;
					       }
					       else if(product.toUpperCase().indexOf("Z560E")>-1||model.toUpperCase().indexOf("Z560E")>-1)
							{
								istoModel=true;
							}
							else if(product.toUpperCase().indexOf("A500")>-1||model.toUpperCase().indexOf("Z560E")>-1)
							{
								istoModel=true;
							}
						}
					}	
					// Speaker state starts off for each call, so the first tap on the speaker
					// button turns it on.
					boolIsOpen=false;
					setIntoInCallMode();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				volumeMax=volumeIndex;
		} 
		catch (Exception e)
		{
			Data.SaveToSD("start Calling e="+e.getMessage());
		}	
		if(callManager!=null)
		{
			callManager=null;
		}	
		// Any earlier manager is dropped and a new one is built with myHandler and the stored
		// credentials, so its state messages reach this screen's handler.
		callManager=new CallManager(myHandler,Data.username,Data.password);
		CallManager.isCallVoip=true;
		callManager.Makecall(callNum);
		startTick=System.currentTimeMillis();
		// isConnecting is read right after Makecall returns. If it is true, a RecvTcp listener
		// with the same handler starts; otherwise message 10088 triggers the server-rotation path.
		if(CallManager.isConnecting)
		{
			TcpListener=new RecvTcp(myHandler);
			TcpListener.start();
		}	
		else
		{
			//连接失败
			Message message = new Message();
			message.what = 10088;
			myHandler.sendMessage(message);
		}	
	}
	/**
	 * 释放音频和计时器
	 */
	private void realease()
	{
		// Undoes the audio changes from startCall: it restores the saved volume, returns to normal
		// mode and turns Bluetooth SCO off. Each step is inside a try block, so one failure does
		// not skip the timer cleanup and state reset below.
		try 
		{
			if(audioManager!=null)
			{
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,volumeOld,0);//还原手机音量
				audioManager.setMode(AudioManager.MODE_NORMAL);//恢复正常状态
				audioManager.setBluetoothScoOn(false);
			}
			audioManager=null;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		try {//清除计时
			if(timer!=null)
			{
				timer.cancel();// 终止计时器
				// A null timer makes a later CALLSTATE_TALKING message skip scheduling, so ticks
				// cannot restart after the screen has been released.
				timer=null;
			}		
		} catch (Exception e) {
		}
		callManager=null;
		istoModel=false;
		CallManager.callState=CallManager.CALLSTATE_IDLE;//恢复状态
	}
	  /**
	   * 接听界面
	   */
	 private void initConView()
	 {
		 // Screens 240 pixels wide get a different image and smaller text.
		 if(Data.screenWidth==240)
		 {
			 ((ImageView)findViewById(R.id.callingimg)).setBackgroundResource(R.drawable.alerticon); 
			 callname.setTextSize(22);
			 callState.setTextSize(16);
		 }
	    	// When there is no name, the number is shown in its place; when there is no number
	    	// either, a placeholder is shown, and a null number also gets a placeholder below.
	    	if(showName==null||showName.equals(""))//没读取到
	    	{
	    		if(showNum!=null&&!showNum.equals(""))
	    		{
	    			showName=showNum;
	    		}	
	    		else
	    		{
	    			showName ="未知";
	    		}
	    	}
	    	if(showNum==null)
	    	{	
	    		showNum="号码未知";
	    	}	
	    	// For numbers starting with 013, 015 or 018, the displayed name becomes the number
	    	// without its leading 0: "013812345678" shows as "13812345678". showNum itself keeps
	    	// the 0.
	    	if(showNum!=null&&(showNum.startsWith("013")||showNum.startsWith("015")||showNum.startsWith("018")))
	    	{
	    		showName=showNum.substring(1,showNum.length());//去除0
	    	}	
      	   if(callname!=null)
      	   {
      		   // Numbers longer than 13 characters shrink the label by 1.1 units per character
      		   // past 10: a 15-character number gives 28 - 5 * 1.1 = 22.5.
      		   if(showNum.length()>13)
      		   {
      			 textSize=(float) (28-(showNum.length()-10)*1.1);
      			 callname.setTextSize(textSize);
      		   }	
      		   callname.setText(showName);
      	   }	
      	 // The dialed value is showNum, which can be the placeholder string when no number was
      	 // supplied.
      	 callPhone=showNum;
      	 stCall();//打电话
	 }	 
		//在新线程中开始打电话
		 private void stCall() 
	   	{
   	 		// A null callPhone starts no call, and the screen then waits with no state messages.
   	 		if(callPhone!=null)
   	 		{
				new Thread(){
					public void run() {
						startCall(callPhone);
					};
				}.start();
   	 		}	
		}
	 /**
	  * 显示提示窗口
	  */
	 private void showTishi(Activity mContext, int w, int h, int belongid, int gravity, int x, int y, String strText, int color, int index)
	 {
		 // Only one popup is shown at a time; the previous one is dismissed before a new one is
		 // inflated.
		 try
		 {
			 if(mPopupWindow!=null)
			 {
				 mPopupWindow.dismiss();
			 }
			 View tishi=((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tishinew, null);
			 if(Data.screenHeight!=0)
			 {
				 //按800高度等比缩放
				 if(Data.screenHeight<800)
				 {
					 // Height is scaled from an 800-pixel reference with integer arithmetic, plus
					 // 5 on shorter screens: for a 480-pixel screen and h = 120, 480 * 120 / 800 +
					 // 5 = 77.
					 h=Data.screenHeight*h/800+5;
				 }
				 else
				 {
					 h=Data.screenHeight*h/800;
				 }
			 }
			 mPopupWindow=new PopupWindow(tishi, w, h);
			 if(index==1)
			 {
				 mPopupWindow.showAtLocation((View) mContext.findViewById(belongid), gravity, x, y);
			 }
			 else if(index==2)
			 {
				 //显示在底部按钮之上
				 LinearLayout btn=(LinearLayout) mContext.findViewById(R.id.callingnewbutton);
				 // The popup is lifted by the bottom bar's height and its own height, so with y
				 // equal to the screen height it sits just above the bar.
				 int hh=btn.getHeight();
				 mPopupWindow.showAtLocation((View) mContext.findViewById(belongid), gravity, x, y-hh-h);
			 }
			 else
			 {
				 mPopupWindow.showAtLocation((View) mContext.findViewById(belongid), gravity, x, y);
			 }
			 mPopupWindow.setAnimationStyle(R.anim.alpha_scale_translate_rotate);
			 mPopupWindow.update();
			 TextView text=(TextView) tishi.findViewById(R.id.tishitexttext);
			 text.setTextColor(color);
			 if(index==1)
			 {
				 //最后22个字符用另一种颜色
				 SpannableString ss=new SpannableString(strText);
				 // Colors all but the last 22 characters with color and the tail with the tip
				 // color. A text shorter than 22 characters makes setSpan throw, and the catch
				 // below logs it.
				 ss.setSpan(new ForegroundColorSpan(color), 0, strText.length()-22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				 ss.setSpan(new ForegroundColorSpan(Tool.GetResourceColor(R.color.dial_tip_color)), strText.length()-22, strText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				 text.setTextSize(14);
				 text.setText(ss);
			 }
			 else
			 {
				 text.setText(strText);
			 }
			 ImageButton del=(ImageButton) tishi.findViewById(R.id.tishidelnew);
			 del.setFocusable(false);
			 RelativeLayout delLayout=(RelativeLayout) tishi.findViewById(R.id.rltishidel);
			 // A single listener on the close button, its container and the text dismisses
			 // whichever popup is currently stored.
			 OnClickListener listener=new OnClickListener() {
				 public void onClick(View v) {
					 if(mPopupWindow!=null)
					 {
						 mPopupWindow.dismiss();
					 }
				 }
			 };
			 del.setOnClickListener(listener);
			 delLayout.setOnClickListener(listener);
			 text.setOnClickListener(listener);
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
			 System.out.println("tool  showTishi error=="+e.getMessage());
		 }
	 }
	   	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is consumed and ignored so the call screen can't be left with it. The end-call
			// key runs the same hang-up sequence as the end-call button, and the volume keys
			// adjust the voice-call stream and show the system volume UI.
			boolean retValue=true;
			if(keyCode==KeyEvent.KEYCODE_BACK)
			{
				//屏蔽返回键
			}	
			else if(keyCode==KeyEvent.KEYCODE_ENDCALL)
			{
				if(callState!=null)
				{
					m_strcallstate="通话即将结束...";
					callState.setText(m_strcallstate);
				}	
				isToHangup=true;//设置挂机状态
				showHangup(true,1200);
				closeMusic();
			}
			else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			{
				if(audioManager!=null)
				{
					audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
				}	
			}
			else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			{
				if(audioManager!=null)
				{
					audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
				}	
			}
			else
			{
				retValue=super.onKeyDown(keyCode, event);
			}	
			return retValue;			
		}

		/**
		 * Compares MODEL, or BOARD when MODEL is empty, case-insensitively against five fixed
		 * strings. A match returns the music stream; every other device uses the voice-call
		 * stream.
		 */
		public static int getInCallPlayStreamType()
		{
			//个别机型通话声音走音乐流
			String model=android.os.Build.MODEL;
			if(model ==null || "".equals(model))
			{			
				model = android.os.Build.BOARD;
			}		
			if ("HTCS720E".equalsIgnoreCase(model) || "GTI9300".equalsIgnoreCase(model) ||
					"GTI9308".equalsIgnoreCase(model) || "GTI9309".equalsIgnoreCase(model)||
					"MB860".equalsIgnoreCase(model))
			{
				return AudioManager.STREAM_MUSIC;
			}
			else
			{
				return AudioManager.STREAM_VOICE_CALL;
			}
		}
		//进入通话音频模式,通过AudioSystem.setForceUse设置音频走向
		public boolean setIntoInCallMode()
		{
			if(istoModel)//无权限设置,系统设置决定音频走向
			{
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(false);
			}
			else
			{
				inCallPlayStreamType=getInCallPlayStreamType();
				audioManager.setMode(AudioManager.MODE_NORMAL);
				Class audioSystemClass = null;
				try
				{
				        audioSystemClass = Class.forName("android.media.AudioSystem");
				}
				catch (ClassNotFoundException e)
				{
				        e.printStackTrace();
				}
				Method setForceUse = null;
				try
				{
				        // If the class lookup failed, audioSystemClass is null and this throws
				        // NullPointerException. None of the catches here handles it, so it reaches
				        // startCall's inner catch and the lines after it in this method are
				        // skipped.
				        setForceUse = audioSystemClass.getMethod("setForceUse",new Class[] {int.class,int.class});
				}
				catch (SecurityException e)
				{
				        e.printStackTrace();
				}
				catch (NoSuchMethodException e)
				{
				        e.printStackTrace();
				}
					    
				try
				{
				    //用途:0通话,1媒体;配置:0不强制
				    if (inCallPlayStreamType == AudioManager.STREAM_VOICE_CALL)
				        setForceUse.invoke(null,new Object[] { 0, 0 });
				    else if (inCallPlayStreamType == AudioManager.STREAM_MUSIC)
				        setForceUse.invoke(null, new Object[]{ 1, 0 });
				}
				catch (IllegalArgumentException e)
				{
				    e.printStackTrace();
				}
				catch (IllegalAccessException e)
				{
				    e.printStackTrace();
				}
				catch (InvocationTargetException e)
				{
				    e.printStackTrace();
				}	
				audioManager.setStreamVolume(inCallPlayStreamType, audioManager.getStreamMaxVolume(inCallPlayStreamType), 0);
			}	
		    
			return true;
		}
		//切换外放扬声器
		public void setSpeakerPhone(boolean SpeakOn)
		{
			// The flag is stored before the null check, so CallManager sees the new speaker choice
			// even when there is no audioManager to route.
			CallManager.SpeakerOn=SpeakOn;//回音消除按免提/听筒选配置
			if(audioManager==null)
			{
				return;
			}
			if(istoModel)//无权限设置,系统设置决定音频走向
			{
				audioManager.setSpeakerphoneOn(SpeakOn);
			}
			else
			{
				// Uses the same reflective setForceUse as setIntoInCallMode, but with config 1 for
				// speaker on and 0 for off. For example, turning the speaker on for the voice-call
				// stream invokes setForceUse(0, 1).
				inCallPlayStreamType=getInCallPlayStreamType();
				audioManager.setMode(AudioManager.MODE_NORMAL);
		        Class audioSystemClass = null;
		        try
		        {
		                audioSystemClass = Class.forName("android.media.AudioSystem");
		        }
		        catch (ClassNotFoundException e)
		        {
		                e.printStackTrace();
		        }
		        Method setForceUse = null;
		        try
		        {
		                setForceUse = audioSystemClass.getMethod("setForceUse",new Class[] {int.class,int.class});
		        }
		        catch (SecurityException e)
		        {
		                e.printStackTrace();
		        }
		        catch (NoSuchMethodException e)
		        {
		                e.printStackTrace();
		        }
		        
		        try
		        {
		        //配置:1强制扬声器,0不强制
		        if (inCallPlayStreamType == AudioManager.STREAM_VOICE_CALL)
		                        setForceUse.invoke(null,
		                                        new Object[] { 0, (SpeakOn) ? 1 : 0 });
		        else if (inCallPlayStreamType == AudioManager.STREAM_MUSIC)
		                        setForceUse.invoke(null,
		                                        new Object[] { 1, (SpeakOn) ? 1 : 0 });
		        }
		        catch (IllegalArgumentException e)
		        {
		                e.printStackTrace();
		        }
		        catch (IllegalAccessException e)
		        {
		                e.printStackTrace();
		        }
		        catch (InvocationTargetException e)
		        {
		                e.printStackTrace();
		        }
			}	
		}	
	    /**
	     * 消息处理
	     */
		private Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
					switch (msg.what) {
						case CallManager.CALLSTATE_REFUSED://呼叫被拒绝
						{
							// A status message longer than 16 characters gets smaller text so it
							// fits. If the refusal mentions the balance keyword, backIndex becomes
							// 4 and goBack opens the charge dialog. showHangup gets false because
							// the server already refused and no Hangup is needed.
							int tSize=RecvTcp.Msg.length();
							if(callState!=null)
							{
								if(tSize>16)
								{
									callState.setTextSize(14);
								}
								else
								{
									callState.setTextSize(18);
								}
								m_strcallstate="呼叫拒绝:\n"+RecvTcp.Msg;
								callState.setText(m_strcallstate);
							}
							if(RecvTcp.Msg!=null&&RecvTcp.Msg.indexOf("余额")>-1)
							{
								backIndexTemp=backIndex;
								backIndex=4;
							}
							isToHangup=true;
							showHangup(false,2000);
						}
						break;
						case CallManager.CALLSTATE_CALLING:
						if(callState!=null)
						{
							m_strcallstate="正在呼叫...";
							callState.setText(m_strcallstate);
						}
						break;
						case CallManager.CALLSTATE_RINGING:
						if(callState!=null)
						{
							m_strcallstate="正在响铃...";
							callState.setText(m_strcallstate);
						}
						break;
						case CallManager.CALLSTATE_TALKING://通话接通
						if(callManager!=null)
						{
							// On connection the screen pings the server and starts the one-second
							// duration timer.
							callManager.sendPing();
						}
						if(timer!=null)
						{
							// The same TimerTask is scheduled every time message 4 arrives. A
							// TimerTask can be scheduled only once, so a second "connected"
							// message, or one after the timer was cancelled, is ignored.
							try
							{
								timer.schedule(task, 0, 1000);//开始计时
							}
							catch (IllegalStateException e)
							{
							}
						}
						// Runs only until Data.iscalledzb is "1". The value is persisted in the
						// zb_info preferences, and either the contacts receiver or the dial
						// receiver is told, depending on backIndex.
						if(!"1".equals(Data.iscalledzb))
						{
							if(callPhone!=null&&!callPhone.equals(""))
							{
								firstCallPhone=callPhone;
							}
							Data.iscalledzb="1";
							SharedPreferences user=getSharedPreferences("zb_info",0);
							SharedPreferences.Editor editor=user.edit();
							editor.putString("iscalledzb", Data.iscalledzb);
							editor.commit();
							if(backIndex==1)
							{
								Intent intent=new Intent("com.valnerio.Contect");
								intent.putExtra("index", 4);
								ApplicationBase.ThisApp.sendBroadcast(intent);
							}
							else
							{
								Intent intent=new Intent("com.valnerio.NewDial");
								intent.putExtra("tag", 12);
								intent.putExtra("isHandler", true);
								ApplicationBase.ThisApp.sendBroadcast(intent);
							}
						}
						break;
						case CallManager.CALLSTATE_CLEARED:
						try
						{
							if(callState!=null)
							{
								// The server's clearing text replaces the status, then the screen
								// closes after 2 s without sending Hangup.
								m_strcallstate=RecvTcp.Msg;
								callState.setText(m_strcallstate);
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						isToHangup=true;
						showHangup(false,2000);
						break;
						case 1205://计时
						{
							// Timer ticks carry no obj, so index is null for them.
							String index=(String)msg.obj;
							if(callState!=null)
							{
								// Seconds carry into minutes and minutes into hours: at 00:59:59
								// the next tick sets seconds to 0, minutes to 60 then 0, and hours
								// to 1, giving 01:00:00.
								sencond=sencond+1;
								if(sencond>=60)
								{
									sencond=0;
									fenz=fenz+1;
								}
							    if(sencond<10)
							    {
								   sencondstr="0"+sencond;
							    }
							    else
							    {
								   sencondstr=""+sencond;
							    }   
							    if(fenz>=60)
							    {
							  	   fenz=0;
								   hour=hour+1;
							    }	
							    if(fenz<10)
								{
									fenzstr="0"+fenz;
								}
								else
								{
									fenzstr=""+fenz;
								}
							    if(hour<10)
							    {
								   hourstr="0"+hour;
							    }
							    else
							    {
								   hourstr=""+hour;
							    }
							    
								try 
								{    
									if(callState!=null&&!isToHangup)
									{    
										m_strcallstate=hourstr+":"+fenzstr+":"+sencondstr;
										callState.setText(m_strcallstate);
								 	}
								
								} 
								catch (Exception e)
								{
									e.printStackTrace();
							    }	
								if(callState!=null&&"1".equals(index))
								{
									callState.refreshDrawableState();
								}
							}
					  }
				      break;
						case 1305://关闭通话界面
						{
							// Final teardown after the delay in showHangup: it closes audio once
							// more, clears isCalling, broadcasts msgWhat 0 to the service action
							// and navigates back.
							closeMusic();
							isCalling=false;
							Intent intent=new Intent("com.valnerio.androidzb.AlicallService");
							intent.putExtra("msgWhat", 0);
							ApplicationBase.ThisApp.sendBroadcast(intent);
							goBack();
						}
						break;
						case 10087:
							getWIFI();
							break;
						case 10088://连接服务器失败,切换服务器
						if(callState!=null)
						{
							m_strcallstate="服务器连接失败,请检查网络.";
							callState.setText(m_strcallstate);
						}
						// Rotates to another server for the next attempt. The index skips
						// ipSelectID, wraps at imserverCount and is then advanced. For example,
						// with a count of 3, errorNums 1 and ipSelectID 1, it becomes 2, uses
						// pingInfo[2], then becomes 3, and later failures stop rotating.
						if(CallManager.errorNums<MyContentHandler.imserverCount)
						{
							if(CallManager.errorNums==CallManager.ipSelectID)
							{
								CallManager.errorNums++;
							}
							if(CallManager.errorNums>=MyContentHandler.imserverCount)
							{
								CallManager.errorNums=0;
							}
							try
							{
								CallManager.SERVERIP=GetServerIp.pingInfo[CallManager.errorNums].serverIp;
								CallManager.SERVERPORT=GetServerIp.pingInfo[CallManager.errorNums].serverPort;
							}
							catch(Exception e){}
							CallManager.errorNums++;
						}
						// A failed connection also closes the screen after 2 s without sending
						// Hangup.
						showHangup(false,2000);
						break;
 						default:
			            break;
		            	}
				super.handleMessage(msg);
		    }
		};
}
