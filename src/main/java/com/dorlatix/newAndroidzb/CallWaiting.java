/*
 * Takes a number from the incoming intent, cleans it up, finds a contact name for it, and routes
 * the call according to Data.dialStyle. The route is one of three: a list where the user picks
 * back-call or direct dial, a jump straight to CallingNewUI, or a hand-off to SendBack. onCreate
 * runs the whole flow and chooseCallType dispatches on the style; showCallTypeNew and showBackCall
 * carry out the two kinds of call. Results come back through mHandler. On message 0 it shows the
 * server reply held in Data.Value and Data.Msg, counts the call and saves it as the last number;
 * on message 1 it closes the page; on message 5 it refreshes the contact list and the name. State
 * is shared through static fields of Data, NewDial and CallingNewUI, and the static callWaiting
 * points at the newest instance.
 */
package com.dorlatix.newAndroidzb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.view.LoadingActivity;
import com.dorlatix.newAndroidzb.view.MoreActivity;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class CallWaiting extends BaseActivity{
	
	private Data data ;
	/**
	 * Set to the newest instance in onCreate, so code outside this class can reach the screen.
	 */
	public static CallWaiting callWaiting;
	/**
	 * Set to true in mHandler when the server reply value is "0".
	 */
	public static boolean isfromWaitCall = false;
	
	private AdapterDialog adaptercheck;
	private ArrayList<HashMap<String, Object>> arraylistcheck;
	private HashMap<String, Object> mapcheck;
	private ListView listcheck; //列表
	private View viewShuxing;
	private TextView callname,callovertxt;
	private LinearLayout layout_callover;
	/**
	 * callPhone holds the cleaned number, which may later get an area code prefixed; showName is
	 * what row 0 of the choice list passes to showBackCall.
	 */
	public  String callPhone,showName;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.callwaiting);
		callWaiting=this;
		
		ApplicationBase.getThisApp().addActivity(this);
		data = new Data();
		data.initSQL(this);
		
		// Reloads the saved login when either credential is missing, so the later login check and
		// the dialling code see the stored values.
		if (Data.username == null || Data.username.equals("") || Data.password == null || Data.password.equals("")) {
			Data.getSaveData(this);
		}
		callname = (TextView) findViewById(R.id.call_name);
		callovertxt = (TextView) findViewById(R.id.callovertxt);
		layout_callover = (LinearLayout) findViewById(R.id.callover);
		layout_callover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent=getIntent();
		// 获取电话号码
		callPhone = PhoneNumberUtils.getNumberFromIntent(intent, this);
		// Example: "1-800-FLOWERS" becomes "1-800-3569377" after letter conversion, then
		// "18003569377" after separators are stripped, and is then passed to Data.cutePhone.
		if (callPhone != null) {// 电话号码为空则结束页面
			// 特殊化处理电话号码
			callPhone = PhoneNumberUtils.convertKeypadLettersToDigits(callPhone);
			callPhone = PhoneNumberUtils.stripSeparators(callPhone);
			callPhone = Data.cutePhone(callPhone);
		} else {

			finish();
			return;
		}
		// If the saved data still has no login, the login screen is opened, but this method keeps
		// going and still routes the call.
		if (Data.username == null || Data.username.equals("") || Data.password == null || Data.password.equals("")) {
			Tool.forwardTarget(CallWaiting.this, LoadingActivity.class);
		}
		callname.setText(callPhone);
		// 联动 更新名称 UI
		getNamebyNum();
		// When Tool.checkIsMobile returns true, the stored area code from Tool.getQuhao is
		// prepended before the call type is chosen.
		if(Tool.checkIsMobile(callPhone)){//是手机
			String ddxq =Tool.getQuhao(CallWaiting.this);
			// With no area code stored, only the set-area-code dialog is shown and no call type is
			// chosen.
			if (ddxq == null || "".equals(ddxq)) {//区号未设置
				Tool.showSetQuhao(CallWaiting.this);
			} else {
				callPhone = ddxq + callPhone;// 本地号码加区号, 同 Tool.chooseCallType
				chooseCallType();
			}
		}else{
			chooseCallType();
		}		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		finish();
	}
	
	// 选择 呼叫类型
	private void chooseCallType() {
		// A dialStyle outside 0 to 3 matches no branch, so nothing is dialled and the page stays
		// open.
		if (Data.dialStyle == 0) {//智能选择
			showCallTypeNew(CallWaiting.this, CallingNewUI.showName, callPhone);
		} else if (Data.dialStyle == 1) {//直接
			CallingNewUI.showNum = callPhone;
			CallingNewUI.backIndex = 0;
			Tool.forwardTarget(CallWaiting.this, CallingNewUI.class);
		} else if (Data.dialStyle == 2) {//回拨
			showBackCall(CallingNewUI.showName, callPhone);
		} else if (Data.dialStyle == 3) { // 按网络类型选择直拨或回拨
			// Style 3 dials directly when Data.getNetTyle returns a value below 2 and uses
			// back-call otherwise.
			if (Data.getNetTyle(CallWaiting.this) < 2) {
				CallingNewUI.showNum = callPhone;
				CallingNewUI.backIndex = 0;
				Tool.forwardTarget(CallWaiting.this, CallingNewUI.class);
			} else {
				showBackCall(CallingNewUI.showName, callPhone);
			}
		}
	}

	/**
	 * Builds a three-row list (back-call, direct dial, call settings) and lays it over the page;
	 * tapping a row acts on strhm.
	 */
	public void showCallTypeNew(final Activity context,String name, final String strhm) {
		viewShuxing = LayoutInflater.from(this).inflate(R.layout.showdoilog, null, false);
		listcheck = (ListView) viewShuxing.findViewById(R.id.dialoglist);
		listcheck .setCacheColorHint(0);
		arraylistcheck = new ArrayList<HashMap<String, Object>>();
		
		ImageButton imghelp = (ImageButton) viewShuxing.findViewById(R.id.imgright);		
		// The help button flips the adapter's isShow flag and redraws the list; any exception is
		// swallowed.
		imghelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					adaptercheck.isShow = !adaptercheck.isShow;
					adaptercheck.notifyDataSetChanged();
				} catch (Exception e) {
				}
		    }
		});
		
		mapcheck = new HashMap<String, Object>();
		mapcheck.put("ItemTextB", "中华通回拨");
		mapcheck.put("ItemTextS", "网速慢直拨声音断续时选用,出门一般用回拨.通话质量好且流量省");
		arraylistcheck.add(mapcheck);
		mapcheck = new HashMap<String, Object>();
		mapcheck.put("ItemTextB", "中华通直拨");
		mapcheck.put("ItemTextS", "网速快时选用,在家一般用直拨.拨号快接通率高资费省");
		arraylistcheck.add(mapcheck);
		mapcheck = new HashMap<String, Object>();
		mapcheck.put("ItemTextB", "设置自动选择直拨或回拨");		
		mapcheck.put("ItemTextS", "");
		arraylistcheck.add(mapcheck);
		// AdapterDialog maps each row's ItemTextB and ItemTextS entries onto textbig and textsmall
		// in showdoilog_css1.
		adaptercheck = new AdapterDialog(context, arraylistcheck, R.layout.showdoilog_css1, new String[] { "ItemTextB", "ItemTextS" }, new int[] {R.id.textbig, R.id.textsmall});
		listcheck.setAdapter(adaptercheck);
		listcheck.setVisibility(View.VISIBLE);
		listcheck.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				// Positions follow the order in which the three maps were added above.
				switch(position){
				case 0:
					showBackCall(showName, strhm);
					// Once back-call starts, the overlay is hidden and the close control is
					// relabelled.
					try {
						viewShuxing.setVisibility(View.GONE);
					} catch (Exception e) {
					}
					try {
						callovertxt.setText("关闭页面");
					} catch (Exception e) {
					}
					break;
				case 1:
					// The number "800" gets a fixed service display name; any other number keeps
					// the name set by getNamebyNum.
					if("800".equals(strhm)){
						CallingNewUI.showName = "中华通客服";
						CallingNewUI.showNum = strhm;
						CallingNewUI.backIndex = 0;
						Tool.forwardTarget(context, CallingNewUI.class);
					}else{
					CallingNewUI.showNum = strhm;
					CallingNewUI.backIndex = 0;
					Tool.forwardTarget(context, CallingNewUI.class);
					}
					// The call count is recorded only when Data's database is open.
					if (data.db != null) {
						data.addCallNum(context, strhm);
					}
					break;
				case 2:
					Tool.showDialogCallSet(CallWaiting.this);
					break;
				default:break;
				}
			}
		});
		// Adds the list as an extra layer that fills the window, on top of the callwaiting layout.
		addContentView(viewShuxing, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT,2,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT));
	}

	/**
	 * Opens SendBack with the name under SendBackName and the number under SendBackPhone; a null
	 * or empty name falls back to the name found by getNamebyNum, which may itself be empty.
	 */
	private void showBackCall(String name, String strhm) {
		String dialName = "";
		if (name == null || "".equals(name)) {
			dialName = NewDial.newdialName;
		} else {
			dialName = name;
		}
		HashMap<String, String> mpoo = new HashMap<String, String>();
		mpoo.put("SendBackName", dialName);
		mpoo.put("SendBackPhone", strhm);
		Tool.forwardTarget2(CallWaiting.this,SendBack.class, mpoo, true);
	}

	
	/**
	 * Stores the number under lastPhone in the private zb_gg_info preferences; commit writes
	 * synchronously.
	 */
	private void savelastPhone(String lastPhone) {
		SharedPreferences user = getSharedPreferences(
				"zb_gg_info",
				Context.MODE_PRIVATE);
		if (user != null) {
			SharedPreferences.Editor editor = user.edit();
			editor.putString("lastPhone",lastPhone);
			editor.commit();
		}
	}
	
	
	/**
	 * Both static names are overwritten even when the lookup finds nothing, but the label keeps
	 * showing the number unless a non-empty name is found.
	 */
	private void getNamebyNum() {
		NewDial.newdialName = Data.getContactByName(callPhone);
		CallingNewUI.showName = NewDial.newdialName;
		if(NewDial.newdialName != null && !NewDial.newdialName.equals("")){
		   try {
				if (callname != null) {
					callname.setText(NewDial.newdialName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unlike getNamebyNum, this replaces CallingNewUI.showName only when a non-empty name exists.
	 */
	private void updateUI() {
		if(NewDial.newdialName != null && !NewDial.newdialName.equals("")){
		CallingNewUI.showName = NewDial.newdialName;
		try {
			if (callname != null) {
				callname.setText(NewDial.newdialName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    }
	}

	/**
	 * Lets message 5 run the label refresh as a separate task posted to the same handler.
	 */
	private Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
		}
	};
	
	public Handler mHandler = new Handler(){
        public void handleMessage(Message msg) { 
        	switch(msg.what){
            case 0:
            	Tool.closeDialogProgress();
            	// Value "3" means phone verification is needed; the break skips the call count,
            	// the saved number and the label change below.
            	if("3".equals(Data.Value)){//手机验证
            		PhoneAttestUI.indexBack = 0;
            		MoreActivity.showRenzhen(CallWaiting.this, Data.Msg);
            		break;
            	}else if("0".equals(Data.Value)){
            		// A message that contains the balance word gets the OK dialog, which can open
            		// the recharge page; any other message is shown as a toast.
            		if(Data.Msg!=null && Data.Msg.indexOf("余额")>-1){
            		 showMsgs();
            		}else{
            		Toast.makeText(CallWaiting.this, Data.Msg, Toast.LENGTH_LONG).show();
            		}
            		isfromWaitCall = true;
            	}else{
            		showMsgs();
            	}
            	// 通话统计
            	if(data.db!=null){
            	data.addCallNum(CallWaiting.this, callPhone);
            	}
            	// The last number is saved for every reply value except "3".
            	savelastPhone(callPhone);
            	try {
					if (callovertxt != null) {
						callovertxt.setText("关闭页面");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
             break;
            case 1:
        	 finish();
             break;
            // msg.obj must be an ArrayList of contact maps, or the cast below throws.
            case 5:
        	// 得到联系人列表
    		Contect.m_arrayListContact = (ArrayList<HashMap<String, Object>>) msg.obj;
    		// The name is looked up again against the new list before the label refresh is posted.
    		NewDial.newdialName = Data.getContactByName(callPhone);
    		mHandler.post(mUpdateResults);
            break;
            default:break;
        	}
        }
	};	

	/**
	 * eventModel 1 is the OK press; only a balance message then opens the charge page through
	 * DesktopUI.CHARGE.
	 */
	private void showMsgs() {
		Tool.showDialogOKButton(CallWaiting.this, Data.Msg, null,
				new FastCallBack() {
					@Override
					public void callback(int eventModel, Object ob) {
						if (eventModel == 1) {
							if(Data.Msg!=null && Data.Msg.indexOf("余额")>-1){
								Tool.forwardTargetValue1(CallWaiting.this,DesktopUI.CHARGE);
							}
						}
					}
				});
	}	
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean ret = false;
		// Back asks for confirmation instead of closing; Home starts the launcher and closes this
		// page; any other key goes to BaseActivity.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			// 系统返回
			showTips(CallWaiting.this);
			ret = true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			// 系统HOME
			Intent MyIntent = new Intent(Intent.ACTION_MAIN);
			MyIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(MyIntent);
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keycode, event);
		}
		return ret;
	}
	/**
	 * Finishes the given activity only when the dialog reports eventModel 1, the confirm button.
	 */
	private void showTips(final Activity context) {
		Tool.showDialogOKCancelButton(CallWaiting.this, "确   认", "取   消", "确定要退出呼叫页面吗?", null, new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					context.finish();
				}
			}
		}, null);
	}	
	
}
