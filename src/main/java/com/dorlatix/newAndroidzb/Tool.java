/*
 * Static helpers for a dialing app: number cleanup and checks, area-code storage, dialog builders,
 * screen navigation, a shared tip popup, a progress dialog, the notification sound, the clipboard
 * and network-type tracking. A call starts at showDial, which strips prefixes with cutePhone and
 * hands off to chooseCallType. That method reads Data.dialStyle and takes the direct path
 * (CallingNewUI fields, then forwardTarget1), showBackCall (SendBack with extras), or the
 * showCallTypeNew chooser. Local numbers get the saved area code first, and a missing code diverts
 * to the area-code dialogs. State lives in static fields and in the zb_info and zb_gg_info
 * preference files.
 */
package com.dorlatix.newAndroidzb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cysabex.util.DataBaseForArea;
import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.uitl.Clog;
import com.dorlatix.newAndroidzb.uitl.Constant;
import com.dorlatix.newAndroidzb.uitl.HelpUtil;
import com.dorlatix.newAndroidzb.view.LoadingActivity;
import com.dorlatix.newAndroidzb.view.custom.ZhcDiaLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tool {
	
	/**
	 * Shared Data instance, created on first use by addTocallAndSetLastNum and used there to
	 * record dialed numbers.
	 */
	public static Data data = null;
	/**
	 * Scratch copy of the dial style while the call-settings dialog is open. Radio changes write
	 * here, and only the OK button copies it into Data.dialStyle.
	 */
	public static int setStyle = 0;//呼叫方式
	/**
	 * Scratch copy of the auto-answer choice (0 or 1) for the same dialog. It is parsed from
	 * Data.isAutoAnswer when the dialog opens and written back as a string on OK.
	 */
	public static int autocallBack = 0;

	 /**
	  * Player for the notification sound. playAlarmRing replaces it, and stopAlarmRing stops,
	  * releases and clears it, so at most one player is held.
	  */
	 private static MediaPlayer mMediaPlayer=null;
		//当前网络状态
		public static int PhoneCurrentNetType = 0;//0标识没有可用网络，1wifi网络，2、3、4为移动网络
	 /**
	  * Hashes the UTF-8 bytes and renders each of the 16 digest bytes as two lowercase hex digits,
	  * giving 32 characters. If the algorithm or encoding is unavailable, the catch blocks leave
	  * the result as "". A null input throws NullPointerException, which is not caught.
	  */
	 public static String MD5(String sSourceStr) {  
		  String sResult = "";   
		  try{   
		   java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");   
		   md.reset();   
		   md.update(sSourceStr.getBytes("UTF-8"));   
		   byte b[] = md.digest();   
		   int i;   
		   StringBuffer sb = new StringBuffer();   
		   for (int offset = 0; offset < b.length; offset++) {   
		    i = b[offset];   
		    // Java bytes are signed, so negative values are shifted into 0..255. Byte -1 becomes
		    // 255 and prints as ff.
		    if (i < 0)   
		     i += 256;   
		    // Values below 16 would print as a single hex digit. The leading 0 keeps two digits
		    // per byte, so 10 prints as 0a.
		    if (i < 16)   
		    {
		     sb.append("0");   
		    }
		    sb.append(Integer.toHexString(i));   
		   }   
		   sResult = sb.toString().toLowerCase();   
		  }catch (NoSuchAlgorithmException e){   
		  } catch (UnsupportedEncodingException e) {   
		  }   
		  return sResult;   
	}
	
	 /**
	  * Returns true only for an 11-digit number starting 13, 14, 15 or 18. Before the check the
	  * input is trimmed, every '-' is removed and one leading 86 or 0086 is dropped. Example:
	  * "86-138-0000-0000" becomes "8613800000000", then "13800000000", which passes. Null gives
	  * false.
	  */
	 public static boolean isMobilePhoneNumber(String number){
		 	boolean return_Values=false;
			if(number==null)
			{
				return_Values=false;
			}else{
			number=number.trim();
			number=number.replace("-", "");
			String sub;
			// 86 is tested before 0086. The two can never both match, because 0086 starts with 0.
			if(number.startsWith("86")){
			sub=number.substring(2);
			}else if(number.startsWith("0086")){
			sub=number.substring(4);
			}else{
				sub=number;
			}
			if(sub.length()==11)
			{
			 if(sub.startsWith("13")||sub.startsWith("15")||sub.startsWith("18")||sub.startsWith("14")
			 		) 
			 {
			  return_Values=true;
			 }
			}
			}
			return return_Values;
			}
	 
	 
	 /**
	  * True when the number starts with one of the listed three-digit area codes, so getGuiShuDi
	  * looks up 3 digits instead of 4. Any other number gives false, including other 0-prefixed
	  * ones. A null phone throws.
	  */
	 public static boolean checkThreeeQuhao(String phone)
		{
			if(phone.startsWith("0") && phone.length()>=3 && (phone.startsWith("010") ||phone.startsWith("020") ||phone.startsWith("021") ||
					phone.startsWith("022") ||phone.startsWith("023") ||phone.startsWith("024") ||phone.startsWith("025") ||phone.startsWith("027") 
					||phone.startsWith("028")||phone.startsWith("029")))
			{
				return true;
			}
			return false;
		}
		/**
		 * Builds a location label for a number from DataBaseForArea.QueryPhoneArea. Null or empty
		 * input yields 未知. Otherwise the result is proninceName + areaName + cardName from the
		 * lookup. When proninceName is 未知, the result is instead a fixed service-line label for
		 * 10086, 10010 or 10000, and "" for any other number.
		 */
		public  static String getGuiShuDi(String phone)
		{
				String result= "";
				String sheng="";
				String shi="";
				String yys="";
				DataBaseForArea.PhoneAreaCallback pac = null;
				if(phone==null || "".equals(phone))
				{
					result = "未知";
				}
				else
				{
					// Landlines are looked up by area code only: 3 digits for the codes
					// checkThreeeQuhao knows, 4 otherwise, so 07551234567 queries 0755. A 0-number
					// of 3 characters or fewer is passed whole. Other numbers are queried as
					// given.
					if(phone.startsWith("0"))//固定电话
					{
						if(checkThreeeQuhao(phone))
						{
							
							pac = DataBaseForArea.QueryPhoneArea(phone.substring(0, 3));
						}
						else if(phone.length() > 3)
						{
							
							pac = DataBaseForArea.QueryPhoneArea(phone.substring(0, 4));
						}
						else
						{
							pac = DataBaseForArea.QueryPhoneArea(phone);
						}
					}
					else
					{
						pac = DataBaseForArea.QueryPhoneArea(phone);
					}
					// pac is read without a null check, so a null lookup result throws here. Its
					// proninceName decides which branch builds the label.
					yys = pac.proninceName;
					if("未知".equals(yys))
					{
						
						if("10086".equals(phone))
						{
							yys="中国移动客服";
						}else if("10010".equals(phone))
						{
							yys="中国联通客服";
							
						}else if("10000".equals(phone))
						{
							yys="中国电信客服";
						
						}else
						{
							yys="";
						}
						
						result+=yys;
					}
					else
					{	
						shi = pac.areaName;
						sheng = pac.cardName;
						result+=yys;
						result+=shi;
						result+=sheng;
					}
			}
				
			return result;
		}
	 /**
		 * 跳转
		 * 
		 * @param srcClass
		 * @param descClass
		 */
		public static void forwardTarget(Activity srcClass, Class<?> descClass) {
			// CLEAR_TOP: if the target activity is already in the task, the activities above it
			// are closed and it is brought forward rather than stacked again.
			Intent intent = new Intent();
			intent.setClass(srcClass, descClass);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			srcClass.startActivity(intent);
			
			// The source is finished after the start, so back does not return to it.
			srcClass.finish();
		}
		/**
		 * Same launch as forwardTarget, but the source activity stays alive, so back returns to
		 * it.
		 */
		public static void forwardTarget1(Activity srcClass, Class<?> descClass) {
			Intent intent = new Intent();
			intent.setClass(srcClass, descClass);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			srcClass.startActivity(intent);			
		
		}
		/**
		 * Launches with CLEAR_TOP and copies every map entry into the intent as a string extra; a
		 * null map sends no extras. The source is finished only when isFinish is true.
		 */
		public static void forwardTarget2(Activity srcClass, Class<?> descClass, HashMap<String, String> c_intentData, boolean isFinish)
		{
			Intent intent = new Intent();
			intent.setClass(srcClass, descClass);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(c_intentData != null)
			{
				for(Map.Entry<String, String> item:c_intentData.entrySet())
				{
					intent.putExtra(item.getKey(), item.getValue());
				}

			}
			srcClass.startActivity(intent);	
			if(isFinish)srcClass.finish();
		}
		/**
		 * Context variant of forwardTarget2: it copies extras the same way and never finishes
		 * anything.
		 */
		public static void forwardTarget2(Context srcClass, Class<?> descClass,
				HashMap<String, String> c_intentData) {
			Intent intent = new Intent();
			intent.setClass(srcClass, descClass);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(c_intentData != null)
			{
				for(Map.Entry<String, String> item:c_intentData.entrySet())
				{
					intent.putExtra(item.getKey(), item.getValue());
				}

			}
			srcClass.startActivity(intent);
		}
		/**
		 * 设置背景图片
		 * */
		public static void setViewBGImag(View v,int ResourceID,Context act){
			v.setBackgroundDrawable(act.getResources().getDrawable(ResourceID));
		}
		
		/**
		 * Opens DesktopUI with the request code stored as an int extra under the key
		 * DesktopUI.requestCode. The caller stays on the stack.
		 */
		public static void forwardTargetValue(Activity srcClass, int requestCode){
			Intent intent = new Intent();
			intent.setClass(srcClass, DesktopUI.class);
			intent.putExtra(DesktopUI.requestCode, requestCode);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			srcClass.startActivity(intent);
		}
		
		/**
		 * Same as forwardTargetValue, then finishes the source.
		 */
		public static void forwardTargetValue1(Activity srcClass, int requestCode){
			Intent intent = new Intent();
			intent.setClass(srcClass, DesktopUI.class);
			intent.putExtra(DesktopUI.requestCode, requestCode);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			srcClass.startActivity(intent);
			
			srcClass.finish();
		}
		/**
		 * Same as forwardTargetValue1, with string extras copied in after the request code. A map
		 * key equal to DesktopUI.requestCode would replace that extra with a string.
		 */
		public static void forwardTargetValue2(Activity srcClass, int requestCode, HashMap<String, String> c_intentData)
		{
			Intent intent = new Intent();
			intent.setClass(srcClass, DesktopUI.class);
			intent.putExtra(DesktopUI.requestCode, requestCode);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(c_intentData != null)
			{
				for(Map.Entry<String, String> item:c_intentData.entrySet())
				{
					intent.putExtra(item.getKey(), item.getValue());
				}
			}
			srcClass.startActivity(intent);
			
			srcClass.finish();
		}
		
		/**
		 * 修改按钮图片
		 * @param v 按钮
		 * @param imageRid 图片id
		 * @param textColorId 文字颜色id
		 * @param act
		 * */
		public static void changeBallColor(View v,int imageRid,int textColorId,Context act){
				// v must be a Button or the cast throws ClassCastException. Both the background
				// and the text color come from act's resources.
				Button button = (Button)v;
				button.setBackgroundDrawable(act.getResources().getDrawable(imageRid));
				button.setTextColor(act.getResources().getColor(textColorId));
		}
		
		/**
		 * 修改TextView字体颜色
		 * @param v 要修改的View
		 * @param textColorId 要修改颜色的ID
		 * */
		public static void changeButtonWordColor(View v,int textColorId,Context act){
			// Any TextView works here, Buttons included, since Button extends TextView.
			TextView button = (TextView)v;
			button.setTextColor(act.getResources().getColor(textColorId));
		}
		
		/**
		 * 网络设置Dialaog显示
		 * */
		public static void showSetNet(final Activity context){
			// The left button (event 1) opens the wireless settings screen with request code 0.
			// The right button has a null callback, so it only closes the dialog.
			showDialogOKCancelButton(context,"设  置","取  消","当前网络不可用,是否马上设置?",null,new FastCallBack() {
				public void callback(int eventModel, Object ob) {
					if(eventModel==1){
						context.startActivityForResult(new Intent(
								Settings.ACTION_WIRELESS_SETTINGS), 0);
					}
				}
				
			},null);
		}
		
		/**
		 * 列表显示视图
		 * @param context
		 * @param showTitle 显示的标题
		 * @param itemName 显示在列表中的item
		 * */
		public static void showDialogList(final Activity context,final String showTitle,
				String itemName[],
				final FastCallBack fastCallBack,final boolean isDeleteShow){
				// Builds a list dialog in which each item becomes a map under key SelectText,
				// bound to R.id.list_item. Tapping outside does not close it; an item tap or the
				// optional close strip does.
				final Dialog listDialog = new Dialog(context,R.style.dialogshow);
				listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				listDialog.setCanceledOnTouchOutside(false);
				View view = LayoutInflater.from(context).inflate(R.layout.showdialog_listview,null,false);	
				LinearLayout layout = (LinearLayout)view.findViewById(R.id.dialog_main_id);
				HelpUtil.setTransitionLayoutParams(context, layout, Constant.DIALOG_WIETH, -1);
				ListView itemListView = (ListView)view.findViewById(R.id.item_select);

				List<HashMap<String, String>> itemList = new ArrayList<HashMap<String,String>>();
				String row[] = new String[]{"SelectText"};
				int con[] = new int[]{R.id.list_item};
				// Items keep their array order, so the position passed to the callback is the
				// index into itemName.
				for(int i=0;i<itemName.length;i++){
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put(row[0], itemName[i]);
					itemList.add(hashMap);
				}
				SimpleAdapter itemAdapter = new SimpleAdapter(context, itemList, R.layout.showdialog_list_css, row, con);
				itemListView.setAdapter(itemAdapter);
				// A cache color hint of 0 keeps the list background transparent while scrolling.
				itemListView.setCacheColorHint(0);
				
				LinearLayout layout2 = (LinearLayout)view.findViewById(R.id.layout2);
				// The close strip is hidden unless isDeleteShow is true. The back key can still
				// cancel the dialog either way.
				if(!isDeleteShow)
				layout2.setVisibility(View.GONE);
				final TextView titleText = (TextView)view.findViewById(R.id.texttitle);
				if(showTitle != null)
				titleText.setText(showTitle);
				final TextView text_close=(TextView)view.findViewById(R.id.text_close);
				// Returning true consumes the touch, so the strip also receives the UP event. DOWN
				// only recolors the strip; UP cancels the dialog.
				layout2.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						
						v.setBackgroundResource(R.color.dialog_menu_close_s);
						if (text_close!= null) {
							text_close.setTextColor(Color.rgb(255, 255, 255));
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {				

						if (listDialog != null) {
							listDialog.cancel();
						}
					}
					return true;
				}});
				itemListView.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int point, long arg3) {
						// The dialog is cancelled before the callback runs, so the callback may
						// open another dialog. It receives the row position and a null object.
						listDialog.cancel();
						if(fastCallBack != null){
							fastCallBack.callback(point, null);
						}		
					}
					
				});
				
				
				
				
				listDialog.setContentView(view);
				listDialog.show();
			}
	
		/**
		 * 提示Dialog话框
		 * @param context
		 * @param leftButtonText 左边按钮文本
		 * @param rightButtonText 右边按钮文本
		 * @param showContent 显示内容
		 * @param titleText 标题的文本 如果传空则为默认的
		 * @param leftCallBack 回调函数，施行返回的方法
		 * */
		public static void  showDialogOKCancelButton(Activity context,
				String leftButtonText,String rightButtonText,
				String showContent,String titleText,
				final FastCallBack leftCallBack,final FastCallBack rightCallBack){
			// Two-button dialog. The left button calls leftCallBack with 1 and the right calls
			// rightCallBack with 2; a null callback makes its button only close the dialog. A null
			// titleText keeps the layout's default title. Cancelling with the back key calls
			// neither callback.
			final Dialog twoButtonDialog = new Dialog(context,R.style.dialogshow);
			twoButtonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			twoButtonDialog.setCanceledOnTouchOutside(false);
			View view = LayoutInflater.from(context).inflate(R.layout.showdialog_ok_cancel, null,false);
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.dialog_main_id);
			HelpUtil.setTransitionLayoutParams(context, layout, Constant.DIALOG_WIETH, -1);
			Button LeftButton = (Button)view.findViewById(R.id.ok_bt);
			LeftButton.setText(leftButtonText);
			Button RightButton = (Button)view.findViewById(R.id.cancel_bt);
			RightButton.setText(rightButtonText);
			TextView centerTextView = (TextView)view.findViewById(R.id.center_text);
			centerTextView.setText(showContent);
			TextView toptitleView=(TextView)view.findViewById(R.id.texttitle);
			if(titleText != null)
			{
				toptitleView.setText(titleText);
			}
			
			LeftButton.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					twoButtonDialog.cancel();
					if(leftCallBack != null){
						leftCallBack.callback(1, null);
					}

				}
			});
			
			RightButton.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					twoButtonDialog.cancel();
					if(rightCallBack != null){
						rightCallBack.callback(2, null);
					}
					
				}
			});
			
			twoButtonDialog.setContentView(view);
			twoButtonDialog.show();
		}

	
		
		/**
		 * Tells the user that a local number needs an area code. Its single button closes this
		 * dialog and opens showDialogQuHao to enter one. The dialing methods return right after
		 * showing it, so the call is not retried automatically.
		 */
		public static void showSetQuhao(final Activity context)
		{
			final Dialog dialog = new Dialog(context,R.style.dialogshow);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			
			View view = LayoutInflater.from(context).inflate(R.layout.showdialog_ok, null,false);
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.dialog_main_id);
			HelpUtil.setTransitionLayoutParams(context, layout, Constant.DIALOG_WIETH, -1);
			Button centerButton = (Button)view.findViewById(R.id.button_ok);
			TextView showTextView = (TextView)view.findViewById(R.id.center_text);
			
			showTextView.setText("您要拨打的号码是本地号码,请先设置本地区号.");
			
			centerButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.cancel();
					
					showDialogQuHao(context);
					
				}
			});
			
			dialog.setContentView(view);
			dialog.show();
		}

		/**
		 * 获取设置的的区号
		 * @param context 上下文
		 * */
		public static String getQuhao(Context context)
		{
			// Reads the saved area code from preference file zb_gg_info, key dialQuhao; mode 0 is
			// private. It returns "" when the code is unset or on any exception, and callers treat
			// "" as not set.
			String str = "";
			try
			{
				SharedPreferences sharedata = context.getSharedPreferences("zb_gg_info", 0);
				if (sharedata != null)
				str = sharedata.getString("dialQuhao","");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return str;
		}
		
		/**
		 * 设置本地区号
		 * @param context
		 * @param quhao
		 * */
		public static void setQuhao(Context context, String quhao)
		{
			// Stores the area code under the same file and key that getQuhao reads; commit writes
			// synchronously. There is no format check here; showDialogQuHao validates the code
			// before calling.
			try
			{				
				SharedPreferences user = context.getSharedPreferences("zb_gg_info", 0);
				SharedPreferences.Editor editor = user.edit();
				editor.putString("dialQuhao",quhao);
				editor.commit();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		/**
		 * 获取对应ID的字符串
		 * @param ResourceId 要获取的ID
		 * @return 如果能获取到正确值 否则则为""
		 * */
		public static String GetResourceString(int ResourceId) {
			String result = "";
			try {
				result = ApplicationBase.ThisApp.getResources().getString(
						ResourceId);
			} catch (Exception ex) {
			}
			return result;
		}
		 /**
		  * 检查wifi网络连通情况
		  * @param context 上下文
		  * @return 连通返回true，否则为false
		 */
		 public static boolean CheckWifiNetWork(Context context) {
			    ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			    NetworkInfo networkInfo = conn.getActiveNetworkInfo();
			    if(networkInfo != null){
			    	int i = networkInfo.getType();
				    if( i == ConnectivityManager.TYPE_WIFI )
				    {
				    	return true;
				    }
			    }
			    
				return false;
				
			}
		/**
		 * Single shared tip popup. showTishi replaces it, and dissPopup and the popup's own click
		 * handler dismiss and clear it.
		 */
		public static PopupWindow mPopupWindow=null;
		/**
		 * 根据资源id。获取颜色值
		 * 
		 * @param ResourceId
		 *            指定的资源id
		 * @return 指定的颜色数值
		 */
		public static int GetResourceColor(int ResourceId) {
			// Black is returned when the lookup fails for any reason.
			int color = Color.BLACK;
			try {
				color = ApplicationBase.ThisApp.getResources().getColor(ResourceId);
			} catch (Exception ex) {
			}
			return color;
		}
		/**
		 * Can be called repeatedly, and it clears the reference even when the popup was not
		 * showing.
		 */
		public static void dissPopup()
		{
			if(mPopupWindow!=null)
			{
					if(mPopupWindow.isShowing())
					{
						mPopupWindow.dismiss();
					}
				}
					mPopupWindow=null;
		}
		
		/**
		 * Converts a size to pixels using the font scaled density, rounding half up: size 7 at
		 * scaledDensity 1.5 gives 7*1.5+0.5 = 11. Zero and negative sizes give 0, so a negative
		 * offset passed through showTishi becomes 0.
		 */
		public static int GetScaleDensity(int size) {
			if (size <= 0) {
				return 0;
			} else {
				return (int) (size * ApplicationBase.ThisApp.getResources().getDisplayMetrics().scaledDensity + 0.5);
			}
		}
		/**
		 * Signature text is kept in preference file zb_info, key QIANMING; getqianming returns ""
		 * when it is absent.
		 */
		public static void saveqianming(Context context, String qianm)
		{
			SharedPreferences user = context.getSharedPreferences("zb_info", 0);
			SharedPreferences.Editor editor = user.edit();
			editor.putString("QIANMING",qianm);
			editor.commit();
		}
		
		public static String getqianming(Context context)
		{
			String strQianm="";
			try
			{
				SharedPreferences sharedata = context.getSharedPreferences("zb_info", 0);
				if(sharedata!=null)
				strQianm = sharedata.getString("QIANMING","");
			}catch (Exception e) {
			}
			
			return strQianm;
		}
		/**
		 * Signature state string, kept in the same file under key QIANMINGState; the getter
		 * defaults to "0".
		 */
		public static void saveqianmingState(Context context, String qianmState)
		{
			SharedPreferences user = context.getSharedPreferences("zb_info", 0);
			SharedPreferences.Editor editor = user.edit();
			editor.putString("QIANMINGState",qianmState);
			editor.commit();
		}
		
		public static String getqianmingState(Context context)
		{
			String strQianmState="0";
			try
			{
				SharedPreferences sharedata = context.getSharedPreferences("zb_info", 0);
				if(sharedata!=null)
				strQianmState = sharedata.getString("QIANMINGState","0");
			}catch (Exception e) {
			}
			
			return strQianmState;
		}
		
		public static void showTishi(Activity mContext,int w,int h,int belongid,
				int gravity,int x,int y,
				String strText,int color,boolean Dial)
			{
			// Shows the tip popup anchored to the view with id belongid, dismissing the old popup
			// first. Height is scaled against an 800-pixel-tall reference: a 480 screen with h 100
			// gives 480*100/800 = 60, plus 5 below 800, so 65, and a 1280 screen gives 160. With
			// Data.screenHeight 0, h is used as given. Width is w minus 10, and x and y pass
			// through GetScaleDensity.
			try
		    {
				dissPopup();
				if (Data.screenHeight != 0)
				{					
					if (Data.screenHeight < 800)
					{
						h = Data.screenHeight * h / 800+5;
					}
					else
					{
						h = Data.screenHeight * h / 800;
					}
				}
				LayoutInflater mLayoutInflater  = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
				View view = mLayoutInflater.inflate(R.layout.tishinew, null); 
				TextView text = (TextView) view.findViewById(R.id.tishitexttext);
				text.setTextColor(color);
				// Dial mode colors all but the last 22 characters with color and the last 21 with
				// dial_tip_color, so strText needs at least 22 characters. A shorter string
				// throws, and the outer catch skips the popup.
				if(Dial)
				{
					SpannableString ss=new SpannableString(strText);
					ss.setSpan(new ForegroundColorSpan(color), 0, strText.length()-22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(GetResourceColor(R.color.dial_tip_color)), strText.length()-21, strText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text.setText(ss);
				}
				else
				{
				text.setText(strText);
				}
				ImageButton del = (ImageButton) view.findViewById(R.id.tishidelnew);
				del.setFocusable(false);
				
				RelativeLayout delLayout = (RelativeLayout) view.findViewById(R.id.rltishidel);
				
				// Tapping the close button, its surrounding layout or the text dismisses the popup
				// and clears the shared field.
				OnClickListener listener = new OnClickListener() {
					public void onClick(View arg0) {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
						mPopupWindow=null;
					}
				};
		
				del.setOnClickListener(listener);
				delLayout.setOnClickListener(listener);
				text.setOnClickListener(listener);

				mPopupWindow = new PopupWindow(view, w - 10, h);
				mPopupWindow.setAnimationStyle(R.anim.alpha_scale_translate_rotate);
				// If belongid is not found, findViewById returns null and showAtLocation fails.
				// The exception is caught and printed.
				mPopupWindow.showAtLocation((View) mContext.findViewById(belongid), gravity, GetScaleDensity(x), GetScaleDensity(y));
				
		    }
		    catch(Exception ex)
		    {
		    	ex.printStackTrace();
		    }
		}
		
		/**
		 * Formats the current local time as month月day日 hour:minute. Time.month is 0-based, hence
		 * the +1. Only minutes are zero-padded: hour 9, minute 5 prints 9:05, and hour 0 prints 0,
		 * not 00.
		 */
		public static String getDataTimes()
		{
			StringBuffer sb=new StringBuffer();
			try
			{
				Time t=new Time();
				t.setToNow();
				int f1=t.month+1;
				sb.append(f1+"月");
				int f2=t.monthDay;
				sb.append(f2+"日 ");
				
				int f3=t.hour;
				sb.append(f3+":");
				int m=t.minute;
				if(m<10)
				{
					sb.append("0");
				}
				int m4=t.minute;
				sb.append(m4);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return sb.toString();
		}
		
		/**
		 * Hides the soft keyboard for the focused view; a null activity is ignored. With no
		 * focused view, getCurrentFocus returns null, and the resulting exception is caught,
		 * printed and logged with nothing else done.
		 */
		public static void closeInput(Activity context)
		{
			if(context!=null){
				try{
			       InputMethodManager imm =(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);  
		           imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					
					Clog.d(AlicallService.class.getSimpleName(),"null 指针发生地....未知原因.....");
					Tool.logOut("=======closeInput====e="+ex.getMessage());
					
				}
			}
			
		}
		
		    /**
		     * 判断是否是数字
		     * @param str  要判断的字符串
		     */
		    public static boolean isNumeric(String str) { 		
		    	if(str == null || "".equals(str))
		    	{
		    		return false;
		    	}
		    	
		        // Scans from the last character down and stops at the first non-digit. Signs,
		        // spaces and decimal points fail. Character.isDigit also accepts digits from other
		        // scripts, such as full-width ones.
		        int i=str.length(); 		
		        while (--i>=0) 	{ 			
		           if (!Character.isDigit(str.charAt(i))) 			
		           { 		
		                return false; 	
		            } 		
		        } 		
		        return true; 
		    } 
		    
		    
		    /**
		     * Removes one dialing prefix and returns the rest. Only the first matching rule
		     * applies, which is why showDial calls it twice. +86 is tested before the general +
		     * rule: "+0755..." becomes "0755..." and "+44..." becomes "0044...". Null or empty
		     * input gives "".
		     */
		    public static String cutePhone(String p)
			{
				if(p == null || p.equals(""))
					return "";
				if(p.startsWith("+86"))
				{
					p = p.substring(3,p.length());
				}
				else if(p.startsWith("+"))
				{
					if(p.startsWith("+0"))
					{
						p = "0" + p.substring(1,p.length());
					}
					else
					{
						p = "00" + p.substring(1,p.length());
					}
				}
				else if(p.startsWith("0086"))
				{
					p = p.substring(4,p.length());
				}
				else if(p.startsWith("86"))
				{
					p = p.substring(2);
				}
				else if(p.startsWith("12593"))
				{
					p = p.substring(5);
				}
				else if(p.startsWith("17951"))
				{
					p = p.substring(5);
				}
				else if(p.startsWith("17901"))
				{
					p = p.substring(5);
				}
				else if(p.startsWith("17909"))
				{
					p = p.substring(5);
				}
				else if(p.startsWith("17951"))
				{
					p = p.substring(5);
				}
				
				return p;
			}
		    
		    
		    /**
			 * 拨打号码
			 * 
			 * @param context
			 */
			public static void showDial(Activity context,String strName,String strPhone,Handler myhHandler,int messID)
			{
				// Only a non-empty number proceeds, and 800 always gets the fixed service name.
				// The number is cleaned twice so that two stacked prefixes are both removed before
				// the style in Data.dialStyle is applied.
				if(strPhone != null && !"".equals(strPhone))
				{
					if("800".equals(strPhone))strName="中华通客服";
					chooseCallType(context,strName, cutePhone(cutePhone(strPhone)),myhHandler,messID);
				}
				else
				{
					Toast.makeText(context, "您要呼叫的号码有误", Toast.LENGTH_LONG).show();
				}
			}
			/**
			 * True for short numbers that callers prefix with the saved area code. The number must
			 * be under 11 characters, not start with 0 and not be 800, and it must either start
			 * with 2-9 or equal one of five service numbers. Example: 62345678 gives true, and
			 * with area code 010 it is dialed as 01062345678. 13800000000 has 11 digits and gives
			 * false. Null input throws.
			 */
			public static boolean checkIsMobile(String inputNumber)
			{
				boolean result = false;
				if(
					!inputNumber.startsWith("0") &&  !"800".equals(inputNumber)&& inputNumber.length() < 11)
				{
					if(
							inputNumber.startsWith("2") || 
							inputNumber.startsWith("3") || 
							inputNumber.startsWith("4") || 
							inputNumber.startsWith("5") ||
							inputNumber.startsWith("6")|| 
							inputNumber.startsWith("7")|| 
							inputNumber.startsWith("8")||
							inputNumber.startsWith("9"))
					{
						result = true;
					}
					else if(
							inputNumber.equals("10086") ||
							inputNumber.equals("10010") ||
							inputNumber.equals("10000") ||
							inputNumber.equals("114") ||
							inputNumber.equals("12580") )
					{
						result = true;
					}
				}
				
				return result;
			}
			/**
			 * Loose validity check, applied after any area-code prefixing. It is false for empty
			 * input, for a 13/14/15/18 number shorter than 11 characters, and for a 0-number
			 * shorter than 6; everything else passes. Examples: 0101 fails (4 < 6), 01062345678
			 * passes, and 12345 passes since no rule covers it.
			 */
			public static boolean isMobile(String phoneText)
			{
				if(phoneText==null||phoneText.equals(""))
					return false;
				if(phoneText.startsWith("13")||phoneText.startsWith("15")||phoneText.startsWith("18")
						||phoneText.startsWith("14"))
				{
					if(phoneText.length()<11)
					{
						return false;
					}
				}
			
				if(phoneText.startsWith("0"))
				{
					if(phoneText.length()<6)
					{
						return false;
					}
				} 
				return true;
				
			}
		/**
		 * Returns the name of the first contact whose phone, after cutePhone, equals the cleaned
		 * input. With no match, an empty input or no contact list, it returns the input itself. A
		 * contact with a null name value is skipped and the scan goes on. Column keys come from
		 * Contect.CONTACTITEM: index 1 for the number, 0 for the name.
		 */
		public static String getContactName(String phone){
			if(phone==null||phone.equals("")||Contect.m_arrayListContact==null){
				return phone;
			}
			int len=Contect.m_arrayListContact.size();
			for(int i=0;i<len;i++){
				String phones="";
				Object pnumm=Contect.m_arrayListContact.get(i).get(Contect.CONTACTITEM[1]);
				if(pnumm!=null){
					phones=pnumm.toString();
				}
				if(phones!=null){
					
				
				if(Tool.cutePhone(phone).equals(Tool.cutePhone(phones))){
					Object arsf=Contect.m_arrayListContact.get(i).get(Contect.CONTACTITEM[0]);
					if(arsf!=null){
						String names=arsf.toString();
						if(names==null){
							names="";
						}
						
						return names;
					}
				}
				}
			}
			return phone;
		}
		
		/**
		 * 拨打电话
		 * 
		 * @param context
		 * @param strName
		 * @param strPhone
		 */
		public static void chooseCallType(Activity context, String strName,String strPhone,Handler myhHandler,int messID) {
			
			 // Dispatches on Data.dialStyle. 0 asks via showCallTypeNew, 1 dials directly and 2
			 // uses callback. 3 picks direct when Data.getNetTyle is below 2 and callback
			 // otherwise. Any other value does nothing.
			 if (Data.dialStyle == 0)
			 {
				
				 showCallTypeNew(context,strName,strPhone,myhHandler,messID);
			 }
			 else if (Data.dialStyle == 1)	//直拨			  
			 {
				 // Direct path: without a connection, the network-settings prompt is shown. Local
				 // numbers (per checkIsMobile) are prefixed with the saved area code; with none
				 // saved, the area-code prompt appears and the call stops. 800 skips both the
				 // prefix and the isMobile check.
				 if (!Data.isConnect(context)) {		
						showSetNet(context);		
				 }
				 else
				 {		
					 String hm = strPhone;
					 if(Tool.checkIsMobile(strPhone) && !"800".equals(strPhone))
					 {
						 String quhao = Tool.getQuhao(context);
							
							if((quhao == null || "".equals(quhao)))
							{
								Tool.showSetQuhao(context);
								return;
							}
						hm = quhao+hm;
					 }
					 
					 if (!Tool.isMobile(hm) && !"800".equals(strPhone)) {				
							Tool.showDialogOKButton(context, "您要呼叫的号码有误,请确认号码", null);		
					} else {
						// The call screen reads its name, number and backIndex from static
						// CallingNewUI fields, so these are set before forwardTarget1 starts it.
						// The number is also recorded as the last dialed one.
						if("800".equals(strPhone))
						{
							CallingNewUI.showName = "中华通客服";
						}
						else
						{
							CallingNewUI.showName=strName;
						}
						CallingNewUI.showNum=hm;
						CallingNewUI.backIndex = 0;
						Tool.addTocallAndSetLastNum(context,CallingNewUI.showName,CallingNewUI.showNum);
						Tool.forwardTarget1(context, CallingNewUI.class);
					}
				 }
					 
			} 
			 else if (Data.dialStyle == 2)	//回拨		  
				 {
					 showBackCall(context, strName ,strPhone,myhHandler,messID);
				 }
			 else if (Data.dialStyle == 3)	//自动判断		  
			{
				// Below 2 this branch repeats the style 1 steps exactly; otherwise it takes the
				// callback path.
				if(Data.getNetTyle(context) < 2)
				{
					if (!Data.isConnect(context)) {		
						showSetNet(context);		
				 }
				 else
				 {		
					 String hm = strPhone;
					 if(Tool.checkIsMobile(strPhone) && !"800".equals(strPhone))
					 {
						 String quhao = Tool.getQuhao(context);
							
							if((quhao == null || "".equals(quhao)))
							{
								Tool.showSetQuhao(context);
								return;
							}
						hm = quhao+hm;
					 }
					 
					 if (!Tool.isMobile(hm) && !"800".equals(strPhone)) {				
							Tool.showDialogOKButton(context, "您要呼叫的号码有误,请确认号码", null);		
					} else {
						if("800".equals(strPhone))
						{
							CallingNewUI.showName = "中华通客服";
						}
						else
						{
							CallingNewUI.showName=strName;
						}
						CallingNewUI.showNum=hm;
						CallingNewUI.backIndex = 0;
						Tool.addTocallAndSetLastNum(context,CallingNewUI.showName,CallingNewUI.showNum);
						Tool.forwardTarget1(context, CallingNewUI.class);
					}
				 }
				}
				else
				{
					 showBackCall(context, strName ,strPhone,myhHandler,messID);
				}
				 
			} 
		}
		
		/**
		 * Callback path: checks the connection, adds the area code to local numbers and validates
		 * the result. It then opens SendBack with the display name and number as the SendBackName
		 * and SendBackPhone extras, leaving the current screen open. The number is also stored in
		 * NewDial.hm.
		 */
		public static void showBackCall(Activity context,String name,String strhm,Handler myhHandler,int messID)
		{
			if (!Data.isConnect(context)) {		
				showSetNet(context);		
					} else {		
			 String hm = strhm;
			 if(Tool.checkIsMobile(hm) && !"800".equals(hm))
			 {
				String quhao = Tool.getQuhao(context);					
				if((quhao == null || "".equals(quhao)))
				{
					Tool.showSetQuhao(context);
					return;
				}
				// When the caller passed the bare number as the name, the name is prefixed too, so
				// both show the same full number. Example: name and number 62345678 with code 010
				// both become 01062345678.
				if(name != null && name.equals(hm))
					 {				 
						 name = quhao+hm;
					 }	
				hm = quhao+hm;
			 }
			 
			 if (!Tool.isMobile(hm) && !"800".equals(strhm)) {				
					Tool.showDialogOKButton(context, "您要呼叫的号码有误,请确认号码", null);		
			} else {
				NewDial.hm = hm;
				String s ;
				if("800".equals(hm))
				{
					 s = "中华通客服";
				}
				else
				{
					 s = name;
				}
				HashMap<String, String> c_intentData = new HashMap<String, String>();
				
					c_intentData.put("SendBackName", s);
					c_intentData.put("SendBackPhone", hm);
					
					
					Tool.forwardTarget2(context,SendBack.class,c_intentData);
			}
				}
		}
		
		/**
		 * 拨打回拨拨打方式选择框
		 * 
		 * @param context
		 * @param name
		 * @param strhm
		 */
		public static void showCallTypeNew(final Activity context,final String name,final String strhm,final Handler myhHandler,final int messID)
		{
			
			 // Chooser for how to place a call, with rows 0 callback, 1 direct and 2 phone dialer;
			 // row 2 is left out for 800, so only two rows show then. Tapping outside closes it.
			 // The adapter is kept in the static adaptercheck1 so the help button can toggle its
			 // isShow flag and redraw.
			 final Dialog dialogshow=new Dialog(context,R.style.mydialog);
			 dialogshow.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 dialogshow.setCanceledOnTouchOutside(true);
			 View viewShuxing=LayoutInflater.from(context)
						.inflate(R.layout.showdoilog, null,false);
			 ListView listcheck=(ListView) viewShuxing.findViewById(R.id.dialoglist);
			 LinearLayout layout = (LinearLayout)viewShuxing.findViewById(R.id.dialog_main_id);
			 HelpUtil.setTransitionLayoutParams(context, layout, Constant.DIALOG_WIETH, -1);;
			 final TextView text_close=(TextView)viewShuxing.findViewById(R.id.text_close);
			 final TextView text_set=(TextView)viewShuxing.findViewById(R.id.text_set);
			 LinearLayout leftLayout = (LinearLayout)viewShuxing.findViewById(R.id.layout1);
			 LinearLayout rightLayout = (LinearLayout)viewShuxing.findViewById(R.id.layout2);
			 LinearLayout bottom_menu_layout=(LinearLayout)viewShuxing.findViewById(R.id.bottom_menu_layout);
			 bottom_menu_layout.setVisibility(View.VISIBLE);
			 ImageView h_line=(ImageView)viewShuxing.findViewById(R.id.h_line);
			 ImageView v_line=(ImageView)viewShuxing.findViewById(R.id.v_line);
			 h_line.setVisibility(View.VISIBLE);
			 v_line.setVisibility(View.VISIBLE);
			 listcheck.setCacheColorHint(0);
			 ArrayList<HashMap<String, Object>> arraylistcheck=new ArrayList<HashMap<String, Object>>();
			 ImageButton imghelp = (ImageButton)viewShuxing.findViewById(R.id.imgright);
			 imghelp.setOnClickListener(new OnClickListener() {
				 public void onClick(View v) {
					 try {
						 if (adaptercheck1 != null) {
							 adaptercheck1.isShow=!adaptercheck1.isShow;
							 adaptercheck1.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				}
			 });	
			 
		 // Left strip: UP closes this chooser and opens the call-settings dialog. Both strip
		 // listeners return true so that they receive the UP after DOWN.
		 leftLayout.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						v.setBackgroundResource(R.color.dialog_menu_set_s);
						if (text_set!= null) {
							text_set.setTextColor(Color.rgb(255, 255, 255));
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundResource(R.color.dialog_menu_set_s);
						if (text_set!= null) {
							text_set.setTextColor(Color.rgb(255, 255, 255));
						}
					
						dialogshow.cancel();
						
						Tool.showDialogCallSet(context);
						
					}
					return true;
				}});
				
				// The right strip only recolors and closes the chooser.
				rightLayout.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						
						v.setBackgroundResource(R.color.dialog_menu_close_s);
						if (text_close!= null) {
							text_close.setTextColor(Color.rgb(255, 255, 255));
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {				
						v.setBackgroundResource(R.color.dialog_menu_close_s);
						if (text_close!= null) {
							text_close.setTextColor(Color.rgb(255, 255, 255));
						}				
							dialogshow.cancel();
							
					}
					return true;
				}});
				
			 HashMap<String, Object> mapcheck=new HashMap<String, Object>();
			 mapcheck.put("ItemTextB", "中华通回拨");
			 mapcheck.put("ItemTextS", "网速慢请选用,通话质量好且流量少");
			 arraylistcheck.add(mapcheck);
			 HashMap<String, Object> mapcheck1=new HashMap<String, Object>();
			 mapcheck1.put("ItemTextB", "中华通直拨");
			 mapcheck1.put("ItemTextS", "Wifi/3G网络好请选用,资费少且接通率高");
			 arraylistcheck.add(mapcheck1);
			 if(!(strhm.equals("800")))
			 {
				 HashMap<String, Object> mapcheck2=new HashMap<String, Object>();
				 mapcheck2.put("ItemTextB", "手机拨打");
				 mapcheck2.put("ItemTextS", "");
				 arraylistcheck.add(mapcheck2);
			 }
			 adaptercheck1 = new AdapterDialog(context, arraylistcheck,
					 R.layout.showdoilog_css1, new String[]{"ItemTextB","ItemTextS"}, new int[]{R.id.textbig,R.id.textsmall});
			 listcheck.setAdapter(adaptercheck1);
			 listcheck.setVisibility(View.VISIBLE);
			 listcheck.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						 switch (arg2) {
	                       // Row positions follow the order the maps were added above, so
	                       // reordering the maps changes which action runs.
	                       case 0://回拨

	                    	   showBackCall(context, name ,strhm,myhHandler,messID);
	                    	  
	                    		break;

	                       case 1://直拨
	                    	   

	            			if (!Data.isConnect(context)) {		
	            				showSetNet(context);		
	            			} else {		
	            			 String hm = strhm;
	            			 if(Tool.checkIsMobile(hm) && !"800".equals(hm))
	                    	 {
	            				 String quhao = Tool.getQuhao(context);
	            					
	            					// With no area code, the chooser is cancelled before the
	            					// prompt and the method returns, skipping the dismiss below.
	            					if((quhao == null || "".equals(quhao)))
	            					{
	            						dialogshow.cancel();
	            						Tool.showSetQuhao(context);
	            						return;
	            					}
	            				 
	            				hm = quhao+hm;
	                    	 }
	            			 
	            			 // 800 goes straight to the call screen without the isMobile check.
	            			 if("800".equals(hm))
	            			 {
	            				 CallingNewUI.showName = "中华通客服";
	                    		 CallingNewUI.showNum=hm;
	                    		 CallingNewUI.backIndex = 0;
	                    		 Tool.forwardTarget1(context, CallingNewUI.class);
	                    		 Tool.addTocallAndSetLastNum(context,name,hm);
	            			 }
	            			 else if (!Tool.isMobile(hm) && !"800".equals(strhm)) {	
	            					Tool.showDialogOKButton(context, "您要呼叫的号码有误,请确认号码", null);		
	            			} else {
	            				 CallingNewUI.showName=name;
	                    		 CallingNewUI.showNum=hm;
	                    		 CallingNewUI.backIndex = 0;
	            				Tool.forwardTarget1(context, CallingNewUI.class);
	            				Tool.addTocallAndSetLastNum(context,name,hm);
	                	}
	            			}
	           			break;
	                       case 2://手机拨打

	                        
	                    	   // Row 2 starts the system call with the number as received, without
	                    	   // the area code. It uses the CALL action, which needs the
	                    	   // CALL_PHONE permission.
	                    	   Uri uri=Uri.parse("tel:"+strhm);
	                    	   
	            			 Intent callIntent = new Intent("android.intent.action.CALL", uri);
	                
	            			 context.startActivity(callIntent);
	                       
	                      
	                         break;
	                        
	                       default:
	                             break;
	                       }
						 // Every row path reaches this dismiss except the direct row's early
						 // return.
						 try{
		                dialogshow.dismiss();
			            }catch (Exception e) {
				             e.printStackTrace();
							}
						
					}
		
			 });
			 dialogshow.setContentView(viewShuxing);
			 dialogshow.show();
		}
		
		/**
		 * 显示通话记录打框，滑动
		 * @param context 上下文
		 * @param name 姓名
		 * @param number 呼叫号码
		 * @param li 要显示的数据
		 * @param pointindex 当前选择的数据在li中的序号
		 * */
		public static void showLogDialog(final Context context,String keys[],int contentIds[],ArrayList<HashMap<String, Object>>li,
				final int pointindex,final String number,final String name)
		{
			 // Shows call-log rows for one contact using the given adapter keys and view ids. The
			 // bottom bar has two states, normal (delete, close) and confirm (confirm delete,
			 // back), swapped by toggling visibility.
			 final Dialog dialogshow=new Dialog(context,R.style.mydialog);
			 dialogshow.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 dialogshow.setCanceledOnTouchOutside(true);
			 
			 View viewShuxing = LayoutInflater.from(context).inflate(R.layout.showdoilog_log, null,false);
			 LinearLayout layout = (LinearLayout)viewShuxing.findViewById(R.id.dialog_main_id);
			 HelpUtil.setTransitionLayoutParams(context, layout, Constant.DIALOG_WIETH, -1);
			 TextView titleTextView = (TextView)viewShuxing.findViewById(R.id.texttitle);
			 titleTextView.setText("和"+name+"的通话记录");
			 ImageView h_line=(ImageView)viewShuxing.findViewById(R.id.v_line1);
			 RelativeLayout showTextLayout=(RelativeLayout)viewShuxing.findViewById(R.id.no_call_log);
			 ListView call_LogListView = (ListView) viewShuxing.findViewById(R.id.dialoglist_calllog);
			 call_LogListView.setCacheColorHint(0);
			 final LinearLayout bottom_menu_layout=(LinearLayout)viewShuxing.findViewById(R.id.bottom_menu_layout);
			 final LinearLayout button_delete=(LinearLayout) viewShuxing.findViewById(R.id.sms_look_delete);
			 LinearLayout button_close=(LinearLayout) viewShuxing.findViewById(R.id.sms_lookclose);
			 final LinearLayout bottom_menu_ok=(LinearLayout)viewShuxing.findViewById(R.id.bottom_menu_ok);
			 final LinearLayout button_delete_ok=(LinearLayout) viewShuxing.findViewById(R.id.sms_look_delete_ok);
			 final LinearLayout button_close_ok=(LinearLayout) viewShuxing.findViewById(R.id.sms_lookclose_ok);
			 
			 // An empty list hides the delete button and its divider and shows the no-records
			 // layout. A null list skips both changes and hands null to the adapter.
			 if (li!=null&&li.size()<=0) {
				button_delete.setVisibility(View.GONE);
				h_line.setVisibility(View.GONE);
			}
			 
			 final TextView text_clear=(TextView)viewShuxing.findViewById(R.id.text_clear);
			 final TextView text_close=(TextView)viewShuxing.findViewById(R.id.text_close);
			 final TextView text_clear_ok=(TextView)viewShuxing.findViewById(R.id.text_clear_ok);
			 final TextView text_close_ok=(TextView)viewShuxing.findViewById(R.id.text_close_ok);
			 
			 
			 
			 Look_Contact_callLogAdapter logAdapter = new Look_Contact_callLogAdapter(context, li, R.layout.look_calllog_item, keys, contentIds);
			 if (li!=null&&li.size()<=0) {
				 showTextLayout.setVisibility(View.VISIBLE);
				 call_LogListView.setVisibility(View.GONE);
			}
			call_LogListView.setAdapter(logAdapter);
			button_delete.setOnTouchListener(new OnTouchListener() {					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						v.setBackgroundResource(R.color.read_gb);
						if (text_clear!= null) {
							text_clear.setTextColor(Color.rgb(255, 255, 255));
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundResource(R.color.read_gb);
						if (text_clear!= null) {
							text_clear.setTextColor(Color.rgb(255, 255, 255));
						}
						try {
							if (bottom_menu_layout!=null) {
								bottom_menu_layout.setVisibility(View.GONE);
							}
							if (bottom_menu_ok!=null) {
								bottom_menu_ok.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					
					}
					return true;
				}});
			button_close.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					
					v.setBackgroundResource(R.color.dialog_menu_close_s);
					if (text_close!= null) {
						text_close.setTextColor(Color.rgb(255, 255, 255));
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {				
					v.setBackgroundResource(R.color.dialog_menu_close_s);
					if (text_close!= null) {
						text_close.setTextColor(Color.rgb(255, 255, 255));
					}				
						dialogshow.cancel();
						
				}
				return true;
			}});
			button_delete_ok.setOnTouchListener(new OnTouchListener() {					
				@Override
				public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.color.read_gb);
					if (text_clear_ok!= null) {
						text_clear_ok.setTextColor(Color.rgb(255, 255, 255));
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.color.read_gb);
					if (text_clear_ok!= null) {
						text_clear_ok.setTextColor(Color.rgb(255, 255, 255));
					}
					// Confirming closes the dialog and sends an app-wide broadcast with action
					// com.valnerio.NewDial, tag 1, the row index pointindex and the number. The
					// dialog removes no rows itself; removal is left to the broadcast's receiver.
					dialogshow.cancel();
					Intent intent = new Intent("com.valnerio.NewDial");
		    		intent.putExtra("tag", 1);
		    		intent.putExtra("position", pointindex);
		    		intent.putExtra("number", number);
		    		ApplicationBase.ThisApp.sendBroadcast(intent);
					
				}
				return true;
			}});
			button_close_ok.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.color.dialog_menu_close_s);
					if (text_close_ok!= null) {
						text_close_ok.setTextColor(Color.rgb(255, 255, 255));
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {				
					v.setBackgroundResource(R.color.dialog_menu_close_s);
					if (text_close_ok!= null) {
						text_close_ok.setTextColor(Color.rgb(255, 255, 255));
					}
					// Backing out of the confirm state restores the normal bar without closing the
					// dialog.
					if (bottom_menu_layout!=null) {
						bottom_menu_layout.setVisibility(View.VISIBLE);
					}
					if (bottom_menu_ok!=null) {
						bottom_menu_ok.setVisibility(View.GONE);
					}
						
				}
				return true;
			}});
				
			 dialogshow.setContentView(viewShuxing);
			 dialogshow.show();
		
		}
		public static void showMsg(Activity activity,String str)
		{
			// Shorthand for a one-button dialog with the default title and no callback.
			showDialogOKButton(activity, str, null);
		}
		
		public static void showDialogOKButton(Context context,String showContent,String showTitle)
		{
			showDialogOKButton(context, showContent, showTitle, null);
		}
		/**
		 * Same one-button dialog as showDialogOKButton, but built as a ZhcDiaLog with the given
		 * listener attached. The callback runs with 1 before the dialog is cancelled. A null
		 * context shows nothing.
		 */
		public static void showDialogZhcOKButton(Context context,String showContent,final String showTitle,
				final FastCallBack resultCallBack,final ZhcDiaLog.OnZhcDiaLogListener onZhcDiaLogListener)
		{
			if(context != null)
			{
				final ZhcDiaLog dialog = new ZhcDiaLog(context,R.style.dialogshow);
				dialog.setOnZhcDiaLogLin(onZhcDiaLogListener);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(false);
				
				View view = LayoutInflater.from(context).inflate(R.layout.showdialog_ok, null,false);
				LinearLayout layout = (LinearLayout)view.findViewById(R.id.dialog_main_id);
				HelpUtil.setTransitionLayoutParams(context, layout, Constant.DIALOG_WIETH, -1);
				Button centerButton = (Button)view.findViewById(R.id.button_ok);
				TextView showTextView = (TextView)view.findViewById(R.id.center_text);
				TextView titleTextView = (TextView)view.findViewById(R.id.texttitle);
				if(showTitle != null)
				{
					titleTextView.setText(showTitle);
				}
				
				showTextView.setText(showContent);
				
				centerButton.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						if(resultCallBack!=null){
							resultCallBack.callback(1, null);
						}
						dialog.cancel();
						
					}
				});
				
				dialog.setContentView(view);
				dialog.show();
			}
		}
		/**
		 * One-button dialog; a null showTitle keeps the layout's title. The button calls
		 * resultCallBack with 1 first, then cancels. A null context shows nothing, and the back
		 * key cancels without the callback.
		 */
		public static void showDialogOKButton(Context context,String showContent,final String showTitle,
				final FastCallBack resultCallBack)
		{
			if(context != null)
			{
				final Dialog dialog = new Dialog(context,R.style.dialogshow);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(false);
				
				View view = LayoutInflater.from(context).inflate(R.layout.showdialog_ok, null,false);
				LinearLayout layout = (LinearLayout)view.findViewById(R.id.dialog_main_id);
				HelpUtil.setTransitionLayoutParams(context, layout, Constant.DIALOG_WIETH, -1);
				Button centerButton = (Button)view.findViewById(R.id.button_ok);
				TextView showTextView = (TextView)view.findViewById(R.id.center_text);
				TextView titleTextView = (TextView)view.findViewById(R.id.texttitle);
				if(showTitle != null)
				{
					titleTextView.setText(showTitle);
				}
				
				showTextView.setText(showContent);
				
				centerButton.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						if(resultCallBack!=null){
							resultCallBack.callback(1, null);
						}
						dialog.cancel();
						
					}
				});
				
				dialog.setContentView(view);
				dialog.show();
			}
		}
		
		/**
		 * 显示区号设置提示框
		 * 
		 * @param context
		 */
		public static void showDialogQuHao(Context context)
		{
			// Area-code editor, prefilled with the saved code. OK accepts only a trimmed value of
			// 3 or 4 characters that starts with 0: 0755 is saved, 755 is refused for not starting
			// with 0, and 07 for its length. On refusal a message dialog appears over this one,
			// which stays open.
			final Dialog dialog = new Dialog(context,R.style.dialogshow);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			
			View view = LayoutInflater.from(context).inflate(R.layout.showdialog_quhao, null,false);
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.dialog_main_id);
			HelpUtil.setTransitionLayoutParams(context, layout, Constant.DIALOG_WIETH, -1);
			Button okButton = (Button)view.findViewById(R.id.submit_bt);
			Button resetButton = (Button)view.findViewById(R.id.reset_bt);
			final EditText edit  =  (EditText)view.findViewById(R.id.edquhao);
			
			String quhao = Tool.getQuhao(context);
			
			if(quhao != null && !"".equals(quhao))
			{
				edit.setText(quhao);
			}
			
			okButton.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					String editstr = edit.getText().toString().trim();
					
					int len = editstr.length();
					
					if(len<3 || len > 4)
					{
						showDialogOKButton(context, "请设置区号为3位或4位的数字",  null);
					}
					else
					{
						if(editstr.startsWith("0"))
						{
							// On success the confirmation shows first, then the code is saved and
							// this dialog closes.
							showDialogOKButton(context,"区号设置成功" , null);
							Tool.setQuhao(context, editstr);
							dialog.cancel();
						}
						else
						{
							showDialogOKButton(context,"区号请以数字0开头" , null);
						}
					}
				}
			});
			
			resetButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
					dialog.cancel();
					
				}
			});
			
			dialog.setContentView(view);
			dialog.show();
		}
		/**
		 * 加载框的提示
		 * @param context			上下文
		 * @param showText			显示的文本
		 * */
		public static void showDialogProgress(Context context,String showText,boolean isCreateNew){
			// One dialog is shared through progressDialog. A new one is created when asked or when
			// none exists; otherwise the old one is reused, made non-cancelable and given a fresh
			// content view. Any cancel, including the one from closeDialogProgress, sets
			// Data.isCancelNet to true.
			if(isCreateNew || progressDialog == null){
				progressDialog = new Dialog(context,R.style.dialogshow);
			}
			else{
				progressDialog.setCancelable(false);
			}
			progressDialog.setOnCancelListener(new OnCancelListener() {
				
				public void onCancel(DialogInterface arg0) {
					Data.isCancelNet = true;
				}
			});
			progressDialog.setCanceledOnTouchOutside(false);
			
			View view = LayoutInflater.from(context).inflate(R.layout.showdialog_progress, null,false);
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.dialog_main_id);
			HelpUtil.setTransitionLayoutParams(context, layout, Constant.DIALOG_WIETH, -1);
			TextView loadText = (TextView)view.findViewById(R.id.load_text);
			loadText.setText(showText);
			progressDialog.setContentView(view);
			progressDialog.show();
		}
		
		/**
		 * 关闭加载框
		 * */
		public static void closeDialogProgress(){
			// cancel rather than dismiss, so the cancel listener runs and sets Data.isCancelNet.
			// The dialog object is kept for reuse.
			if(progressDialog!=null)
			progressDialog.cancel();
		}
		
		/**
		 * Shared by showDialogProgress and closeDialogProgress.
		 */
		public static Dialog  progressDialog=null;
		
public static void showDialogShwoSmsSet(Context context)
{
	// Two-option dialog for the iscloseshowSms setting: "1" checks the second radio, anything else
	// the first.
	final Dialog dialog = new Dialog(context,R.style.dialogshow);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setCanceledOnTouchOutside(false);
	
	View EntryView = LayoutInflater.from(context).inflate(R.layout.showdialog_showsmsset, null,false);
	LinearLayout layout = (LinearLayout)EntryView.findViewById(R.id.dialog_main_id);
	HelpUtil.setTransitionLayoutParams(context, layout, Constant.DIALOG_WIETH, -1);
	Button okButton = (Button)EntryView.findViewById(R.id.submit_bt);
	Button resetButton = (Button)EntryView.findViewById(R.id.reset_bt);
	
	RadioButton radio_21 = (RadioButton)EntryView.findViewById(R.id.radio_5);
	RadioButton radio_22 = (RadioButton)EntryView.findViewById(R.id.radio_6);
	
	int index = 0;
	if("1".equals(Data.iscloseshowSms))
	{
		index = 1;
	}
	switch(index)
	{
	case 0:
		radio_21.setChecked(true);
		break;
	case 1:
		radio_22.setChecked(true);
		break;
	default:
		break;
	}
	
	RadioGroup backSetGroup = (RadioGroup)EntryView.findViewById(R.id.radio_group2);
	// Radio changes write Data.iscloseshowSms at once, and OK only persists it to zb_info. The
	// cancel button closes without restoring the earlier in-memory value.
	backSetGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
	{
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == radio_21.getId()) {
				Data.iscloseshowSms = "0";
			} else if (checkedId == radio_22.getId()) {
				Data.iscloseshowSms = "1";
			}
		}
	});
	
	okButton.setOnClickListener(new OnClickListener() {
		
		public void onClick(View v) {
			
			dialog.cancel();
			
			SharedPreferences user = context.getSharedPreferences("zb_info", 0);		
			SharedPreferences.Editor editor = user.edit();
			editor.putString("iscloseshowSms", Data.iscloseshowSms);
			editor.commit();
				
			}
		
		
	});
	
	resetButton.setOnClickListener(new OnClickListener() {
	
	public void onClick(View v) {
			dialog.cancel();
			
		}
	});
	
	dialog.setContentView(EntryView);
	dialog.show();
}
		
		/**
		 * 显示回拨设置
		 * 
		 * @param context
		 * */
		public static void showDialogCallSet(Context context)
		{
			// Call-settings dialog with two radio groups, dial style and auto-answer. Radios map
			// to styles as radio_13 = 0, radio_11 = 1, radio_12 = 2 and radio_14 = 3. An
			// out-of-range style leaves no radio checked.
			final Dialog dialog = new Dialog(context,R.style.dialogshow);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			
			View EntryView = LayoutInflater.from(context).inflate(R.layout.showdialog_callset, null,false);
			LinearLayout layout = (LinearLayout)EntryView.findViewById(R.id.dialog_main_id);
			HelpUtil.setTransitionLayoutParams(context, layout, Constant.DIALOG_WIETH, -1);
			Button okButton = (Button)EntryView.findViewById(R.id.submit_bt);
			Button resetButton = (Button)EntryView.findViewById(R.id.reset_bt);
			
			RadioButton radio_11 = (RadioButton)EntryView.findViewById(R.id.radio_1);
			RadioButton radio_12 = (RadioButton)EntryView.findViewById(R.id.radio_2);
			RadioButton radio_13 = (RadioButton)EntryView.findViewById(R.id.radio_3);
			RadioButton radio_14 = (RadioButton)EntryView.findViewById(R.id.radio_4);
			RadioButton radio_21 = (RadioButton)EntryView.findViewById(R.id.radio_5);
			RadioButton radio_22 = (RadioButton)EntryView.findViewById(R.id.radio_6);
			
			
			setStyle = Data.dialStyle;
			
			
			switch(setStyle)
			{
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
			default:
				break;
			}
			try
			{
				// A non-numeric Data.isAutoAnswer leaves autocallBack at its previous value, so
				// the radios show the last choice made in this dialog.
				autocallBack = Integer.parseInt(Data.isAutoAnswer);	
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			switch(autocallBack)
			{
			case 0:
				radio_21.setChecked(true);
				break;
			case 1:
				radio_22.setChecked(true);
				break;
			default:
				break;
			}
			RadioGroup callSetGroup = (RadioGroup)EntryView.findViewById(R.id.radio_group1);
			callSetGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == radio_11.getId())
					{
						setStyle = 1;
					}
					else if (checkedId == radio_12.getId())
					{
						setStyle = 2;
					}
					else if (checkedId == radio_13.getId())
					{
						setStyle = 0;
					}
					else if (checkedId == radio_14.getId())
					{
						setStyle = 3;
					}
					
				}
			});
			
			RadioGroup backSetGroup = (RadioGroup)EntryView.findViewById(R.id.radio_group2);
			backSetGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == radio_21.getId())
					{
						autocallBack = 0;
					}
					else if (checkedId == radio_22.getId())
					{
						autocallBack = 1;
					}
				}
			});
			
			// Only OK copies the scratch values into Data and persists them in zb_info, as the int
			// dialStyle and the string isAutoAnswer. The cancel button drops them.
			okButton.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					
					dialog.cancel();
					
					SharedPreferences user = context.getSharedPreferences("zb_info", 0);		
					SharedPreferences.Editor editor = user.edit();
					Data.dialStyle = setStyle;
					Data.isAutoAnswer =  String.valueOf(autocallBack);
					editor.putInt("dialStyle", Data.dialStyle);													
					editor.putString("isAutoAnswer", Data.isAutoAnswer);
					editor.commit();
						
					}
				
				
			});
			
			resetButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
					dialog.cancel();
					
				}
			});
			
			dialog.setContentView(EntryView);
			dialog.show();
		}
		
		
		/**
		 * Adapter of the most recent chooser from showCallTypeNew; that chooser's help-button
		 * handler reads this field.
		 */
		public static AdapterDialog adaptercheck1;
		/**
		 * Records the number through the shared Data instance, creating it on first use, and
		 * stores it as NewDial.lastPhone. The name argument is not stored.
		 */
		public static void addTocallAndSetLastNum(Context context,String name,String strhm)
		{
			  if(data==null){
				data=new Data();
			  }
			  data.addCallNum(context, strhm);
			  
			  NewDial.lastPhone = strhm;
		}
		
	/**
	 * Error-level log with tag i; logOutii and logOutiii use tags ii and iii.
	 */
	public static void logOut(String inf){
		Log.e("i",inf);
	}
	public static void logOutii(String inf){
		Log.e("ii",inf);
	}
	public static void logOutiii(String inf){
		Log.e("iii",inf);
	}
		/**
		 * Parses Build.VERSION.SDK into LoadingActivity.sdk_Version and returns that field. If
		 * parsing fails, the previously stored value comes back.
		 */
		public static int getSdkVer()
		{
			try
			{
				String sdk=Build.VERSION.SDK;
				LoadingActivity.sdk_Version=Integer.parseInt(sdk);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return LoadingActivity.sdk_Version;
		}
		/**
		 * 检测sim卡的插拔情况
		 * */
		public static boolean isSimOk(Context ctx){
			  // Only SIM_STATE_READY counts. Absent, locked or unknown states and a missing
			  // telephony service give false.
			  TelephonyManager mTelephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			  if (mTelephonyManager != null){
			   if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY){
			        return true;
			       }
			   else{
			        return false;
			     }
			  }
			   else{
			     return false;
			  }
			 }
		/**
		 * Returns the trimmed text after the first occurrence of param, up to the next CRLF: param
		 * "Name:" in "Name: abc" followed by CRLF gives "abc". A missing param gives "". The value
		 * must be followed by a CRLF; without one, indexOf returns -1 and substring throws.
		 */
		public static String getParamValue(String str,String param){
			String result = "";
			if(str.indexOf(param)>-1){
				String tempStr = str.substring(str.indexOf(param)+param.length());
				int eIndex = tempStr.indexOf("\r\n");
				result = tempStr.substring(0,eIndex).trim();
			}
			return result;
		}
		 /**
	     * 播放通知音
	     * @param mcontext
	     */
	    public static void playAlarmRing(Context mcontext){//播一声响
	        // Plays the default notification sound once, stopping and releasing any earlier player
	        // first. The player is prepared only when the notification stream volume is nonzero.
	        // At zero, start on the unprepared player throws and the empty catch keeps it silent.
	        // The new player stays in mMediaPlayer until stopAlarmRing.
	        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            try {	            	
            	stopAlarmRing();
            	mMediaPlayer=new MediaPlayer();
            	mMediaPlayer.setDataSource(mcontext,alert);
			AudioManager audioManager=(AudioManager)mcontext.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0){
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
			}
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
             try{
                  mMediaPlayer.start();
               }catch (Exception ex) {
              }
	    }
	    
	    
	    /**
	     * 停止通知音
	     */
		public static void stopAlarmRing(){
			// stop can throw when the player never started, so it is guarded, while release always
			// runs before the field is cleared.
			if(mMediaPlayer!=null){
				try{
					mMediaPlayer.stop();
				}catch (Exception ex) {
				}
				mMediaPlayer.release();
				mMediaPlayer=null;
			}
		}
		
		/**
		 * 判断输入框内容为空
		 * @param aData
		 * @return
		 */
		public static boolean stringEmpty(String aData) {
			// True only for null or ""; whitespace counts as content.
			boolean result=false;
			if(aData==null||"".equals(aData)){
				result=true;
			}
			return result; 
		}
		 /**
		  * 根据ResourceId，获取相应资源Id对应的字符串
		  * @param StringID 设置的ResourceId
		  * @return 如果能获取到正确值 否则则为""
		 */
		public static String GetResourcesString(int StringID) {
			// -1 is treated as no resource and returns "" without a lookup, as does a null
			// ThisApp. Only NotFoundException is caught here.
			String result = "";
			if (StringID != -1) {
				if (ApplicationBase.ThisApp != null) {
					try {
						result = ApplicationBase.ThisApp.getResources().getString(
								StringID);
					} catch (Resources.NotFoundException ex) {
						result = "";
					}
				}
			}
			return result;
		}
		 
		/**
		 * 网络变化
		 * */
		
		public static void netWorkChange(){
			// Recomputes PhoneCurrentNetType from the active network, and Wi-Fi sets 1. On a
			// mobile network, ApnManager.getCurrentApnInUseToType maps 3 to 2, 1 to 3 and 2 to 4.
			// Other types, an unavailable network or none at all set 0.
			ConnectivityManager conn = (ConnectivityManager)ApplicationBase.ThisApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo networkInfo = conn.getActiveNetworkInfo();
		    if(networkInfo != null && networkInfo.isAvailable()){
		    	if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
		    		PhoneCurrentNetType = 1;
		    	}
		    	else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
		    		int modelType = ApnManager.getCurrentApnInUseToType();
		    		if(modelType == 3){
		    			PhoneCurrentNetType = 2;
		    		}
		    		else if(modelType == 1){
		    			PhoneCurrentNetType = 3;
		    		}else if(modelType == 2){
		    			PhoneCurrentNetType = 4;
		    		}else{
		    			PhoneCurrentNetType = 0;
		    		}
		    	}else{
		    		PhoneCurrentNetType = 0;
		    	}
		    }
		    else{
		    	PhoneCurrentNetType = 0;
		    }
		}
		/**
		 * 复制数据到剪切板
		 * */
		public static boolean setClipboardString(String str){
			// Uses the older android.text.ClipboardManager text API. Returns true when the text
			// was set, false on any exception.
			boolean result = false;
			try{
				ClipboardManager clipboard = (ClipboardManager) ApplicationBase.ThisApp.getSystemService(Context.CLIPBOARD_SERVICE); 
				clipboard.setText(str); 
				result = true;
			}catch(Exception e){
			}
			return result;
		}
		/**
		 * 从剪切板中获取数据
		 * */
		public static CharSequence getClipboardString(){
			// Returns the clipboard text, or null when there is none or the call fails.
			CharSequence sequence = null;
			try{
				ClipboardManager clipboard = (ClipboardManager) ApplicationBase.ThisApp.getSystemService(Context.CLIPBOARD_SERVICE); 
				sequence = clipboard.getText();
			}catch(Exception e){
			}
			return sequence;
		}
}
