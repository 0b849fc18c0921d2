/*
 * Shows a list of SMS templates fetched from the server in pages of 15, filtered by a category
 * chosen from a popup, and returns the tapped text to the caller. onCreate builds the views and
 * posts mGetNetSms, and getNetSms downloads on a background thread. mHandler receives the reply
 * and hands it to deCodeJiandian, which fills arrayListSms, sets the adapter and shows or hides
 * the "get more" footer. The footer button and category picks call getNetSms again, sharing
 * currentpage, pagesGet and Type.
 */
package com.dorlatix.newAndroidzb;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlatix.newAndroidzb.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Newsmsjingdian extends BaseActivity{
	/**
	 * Result code passed to setResult together with the "sms_content" extra.
	 */
	public static final int SMS_SELECT_RESULT = 88;
	
	public AutoCompleteTextView auto_textView_Sms;
	public LinearLayout layoutlist ;
	public LinearLayout layoutload ;
	private TextView texttop;
	private TextView back;
	
    public Data data;
    /** 短信列表 */
    public ListView lvSms;
	 
	LinearLayout lay_call;

	LinearLayout lay_contact;

	LinearLayout lay_more;
	LinearLayout lay_sms;
	LinearLayout lay_charge;
	
	TextView text_call;

	TextView text_contact;

	TextView text_more;
	TextView text_sms;
	TextView text_charge;
	
	 /*********短信列表********/
    /** 短信 */
	public HashMap<String, Object> mapSms;
	/** 短信列表 */
	public ArrayList<HashMap<String, Object>> arrayListSms;
	/**
	 * formSms[0] is the map key holding each message's text, and toSms[0] is the row TextView it
	 * fills.
	 */
	public String[] formSms = new String[] { "ItemMsg"};
	public int[] toSms = new int[] { R.id.smsmsg };
	/** 短信 */
	public HBContact_Phone_Adapter phone_adapter;
	
	private View listFootView;
	private ProgressBar proBarDown;			//进度条
	private Button smsBtnDown;//获取更多
	
	/**
	 * Total page count from the server's count, rounded up per 15 items.
	 */
	private int pagesGet ;//获取到的页数
	private int currentpage = 1;//当前获取到的页面
	/**
	 * List position to scroll to after a page loads.
	 */
	public int showPosition = 0;
	public int fromForwardClass = -1;
	/**
	 * Popup labels in display order; the server category code for each is set in the popup item
	 * listener.
	 */
	public String[] smsType = new String[]{"全部短信","爱情短信","搞笑短信","节日短信","祝福短信","整人短信","经典短信"};
	public String Type="";
	private ImageButton selectTypeButton;
	private PopupWindow popupWindow;
	private ListView sms_group;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.smsjingdian);
		fromForwardClass = getIntent().getIntExtra("isFrome", -1);
		ApplicationBase.getThisApp().addActivity(this);
		data =new Data();
		initView();
		
		initListBtn();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Credentials are reloaded when any are empty, because getNetSms puts them into the
		// request URL.
		if(Data.username == null||Data.username.equals("")||Data.password == null||Data.password.equals(""))
		{
			Data.getSaveData(this);
		}
		
	}

	private void initView() {
		lvSms=(ListView) findViewById(R.id.listchat);
		texttop=(TextView) findViewById(R.id.texttop);
		
		back =(TextView) findViewById(R.id.back);
		
		selectTypeButton = (ImageButton) findViewById(R.id.sms_type_button);
		
		back.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
		
		selectTypeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showPopuWindow(view);
			}
		});
		
		layoutload=(LinearLayout) findViewById(R.id.layoutload);
		layoutlist =(LinearLayout) findViewById(R.id.linelist);
		
		
		lvSms.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Tool.closeInput(Newsmsjingdian.this);
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
			}
		});
		lvSms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// arg2 indexes arrayListSms directly, since the list has no header views.
				HashMap<String,Object> hashMap = arrayListSms.get(arg2);
				String selectResult = "";
				if(hashMap!=null){
					selectResult = hashMap.get(formSms[0]).toString();
				}
				Intent intent = new Intent();
				intent.putExtra("sms_content", selectResult);
				setResult(SMS_SELECT_RESULT, intent);
				finish();
			}
		});

		// The loading layout stays visible until the first reply arrives.
		setShow(0);
		try
		{
		     // Posting defers the first request until the main looper runs it after onCreate.
		     Handler myHandlerPost = new Handler();
             myHandlerPost.post(mGetNetSms);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}

	private void initListBtn() {
		listFootView = LayoutInflater.from(this).inflate(
				R.layout.sms_listbtn, null);
		proBarDown = (ProgressBar) listFootView.findViewById(R.id.ProgressBardown);
		smsBtnDown = (Button) listFootView.findViewById(R.id.sms_button);
		smsBtnDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only advances while pages remain; currentpage is raised before the request so
				// the reply is appended as the next page.
				if(currentpage < pagesGet){
					currentpage ++;
					getNetSms(currentpage);
					smsBtnDown.setText("正在获取短信...");
					proBarDown.setVisibility(View.VISIBLE);
					smsBtnDown.setTextColor(0xFFBA6F15);
				}
			}
		});
		
		
	}
	private void showPopuWindow(View f) {
		
    	if(popupWindow==null){
    		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    		View showView = layoutInflater.inflate(R.layout.sms_type_list, null);
    		sms_group = (ListView)showView.findViewById(R.id.sms_Group);
    		sms_group.setCacheColorHint(0);
    		SmsSelectTypeAdapter adapter=new SmsSelectTypeAdapter(Newsmsjingdian.this, smsType);
    		sms_group.setAdapter(adapter);
    		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    		int width = wm.getDefaultDisplay().getWidth();
    		int height ;
    		// The popup is half the screen width minus 20 px, and 80 px for each of the seven
    		// categories (560 px).
    		width= width/2-20;
			//设置弹出窗口的高度
    		height = 80*7;
    		popupWindow = new PopupWindow(showView, width, height);
    	}
    	
    	popupWindow.setFocusable(true);
    	popupWindow.setOutsideTouchable(true);
        // A background drawable is set along with outside-touchable so touches outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    	
        popupWindow.showAsDropDown(f, 0, 0);

        // The item listener is set again on each show and reads the current Type and texttop.
        sms_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// Codes are not in label order: position 1 sends "1", position 2 sends "0", and
				// positions 3 to 6 send "2" to "5"; position 0 sends an empty type for all.
				if(position==0){
					Type="";
					texttop.setText("全部短信");
				}else if(position==1){
					Type="1";
					texttop.setText("爱情短信");
				}else if(position==2){
					Type="0";
					texttop.setText("搞笑短信");
				}
				else if(position==3){
					Type="2";
					texttop.setText("节日短信");
				}else if(position==4){
					Type="3";
					texttop.setText("祝福短信");
				}else if(position==5){
					Type="4";
					texttop.setText("整人短信");
				}else if(position==6){
					Type="5";
					texttop.setText("经典短信");
				}
				if(popupWindow!=null)popupWindow.dismiss();
				// A new category restarts from page 1, which replaces arrayListSms.
				getNetSms(1);
				if(phone_adapter != null)phone_adapter.notifyDataSetChanged();
			}
		});
	}

	private void setShow(int cat) {
		if (cat == 0) {
			layoutload.setVisibility(View.VISIBLE);
			layoutlist.setVisibility(View.GONE);
		} else {
			layoutload.setVisibility(View.GONE);
			layoutlist.setVisibility(View.VISIBLE);
		}

	}
	
	private Runnable mGetNetSms= new Runnable() {
		public void run() {
			getNetSms(1);
			
		}
	};
	/**
	 * The thread reads currentpage and Type when it runs, and pagtotal=15 matches the page size
	 * used in deCodeJiandian; the reply arrives at mHandler.
	 */
	private void getNetSms(final int pags){
		currentpage = pags;
		try {
			 new Thread() {
			     public void run() {
			     	HttpDownloader httpDownloader = new HttpDownloader();
			     	httpDownloader.download(Data.getWebUrl() + "/NewInface/msm_collect.asp?username="+Data.username+"&pwd="+Data.MD5("@#$%SDFG"+Data.username+"$#%D")+"&pagtotal=15&pags="+currentpage+"&type="+Type, mHandler);
			     }
			 }.start();
		} catch (Exception e) {
			 e.printStackTrace();
		}	
	}
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
  				// Only what 0 is handled; a reply without "<result>" just switches to the list
  				// view.
  				switch (msg.what) {
	  			case 0:
					final String jingdian=msg.obj.toString();
					if(jingdian!=null && jingdian.indexOf("<result>")>-1){
						deCodeJiandian(jingdian,"count","msg","content"); 
					}else{
						setShow(1);
					}
				break;
			    }
	  }
	};
	/**
	 * Extracts values by string search rather than an XML parser: xml1_1 is the count tag, xml1_
	 * the per-item tag, and xml_ the content tag inside each item.
	 */
	private void  deCodeJiandian(String msgStr,String xml1_1,String xml1_,String xml_){
		try {
			int sindex = msgStr.indexOf("<"+xml1_1+">");
			int eindex = msgStr.indexOf("</"+xml1_1+">"); 
			int countGet = 0;
			if(sindex >-1){
				// The offset skips the tag name plus its two angle brackets.
				String s = msgStr.substring(xml1_1.length()+2+sindex, eindex);
				try { countGet = Integer.parseInt(s);} catch (Exception ex) {}
				// Ceiling division, for example 31 gives 3 pages and 30 gives 2; a missing or
				// non-numeric count gives 0.
				if(countGet%15==0){
					pagesGet = countGet / 15;
				}else{
					pagesGet = countGet / 15+1;
				}
			}
			// Page 1 starts a new list; later pages append to the existing one.
			if(currentpage == 1)arrayListSms = new ArrayList<HashMap<String, Object>>();				
			sindex  = msgStr.indexOf("<"+xml1_+">");
			eindex = msgStr.indexOf("</"+xml1_+">"); 
			if(sindex >-1){
				Vector<String> verSms=new Vector<String> ();
				String temp="";
				while (sindex >-1) {
					temp = msgStr.substring(xml1_.length()+sindex+2, eindex);
					// The first item with an empty content element ends the scan, and later items
					// are ignored.
					if(temp.indexOf("<"+xml_+"></"+xml_+">")!=-1){
						break;
					}
					verSms.addElement(temp);
					// Cutting just past the closing tag's "<" moves the search to the next item.
					msgStr = msgStr.substring(eindex+1);
					sindex  = msgStr.indexOf("<"+xml1_+">");
					eindex = msgStr.indexOf("</"+xml1_+">");
				}
				for(int i = 0; i < verSms.size(); i ++){
					temp = verSms.elementAt(i);
					sindex = temp.indexOf("<"+xml_+">");
					eindex = temp.indexOf("</"+xml_+">"); 
				    HashMap<String, Object> hashMapPhone = new HashMap<String, Object>();
					hashMapPhone.put(formSms[0], temp.substring(xml_.length()+sindex+2, eindex).toString());
					arrayListSms.add(hashMapPhone);
				}
				if(currentpage == 1){
					showPosition = 0;//如果是获取第一页
				}else{
					// Lands on the last row of the previous page; for example, page 3 gives
					// (3-1)*15-1 = 29.
					showPosition = (currentpage-1)*15 - 1;//如果获取列表不是第一页的，则在原来基础上再加
				}
			}
		} catch (Exception e) {
				e.printStackTrace();
		}
		
		Log.e("i", "=currentpage="+currentpage+"  pagesGet=="+pagesGet);
		
		if(arrayListSms.size()>0){
				if(pagesGet > 1 && currentpage<pagesGet){
					// Removing the footer before adding it keeps it from being attached twice
					// across pages.
					lvSms.removeFooterView(listFootView);
					lvSms.addFooterView(listFootView);
					proBarDown.setVisibility(View.GONE);
					smsBtnDown.setVisibility(View.VISIBLE);
					smsBtnDown.setText("获取更多短信");
				}
				else if(pagesGet == currentpage){
					if(lvSms.getFooterViewsCount() > 0) {
					   try{lvSms.removeFooterView(listFootView);}catch(Exception e){}
					}
			    }
		}
		
		// The adapter is only built for page 1; later pages reach it because it holds the same
		// list object, which is re-set on the ListView.
		if(currentpage == 1)phone_adapter = new HBContact_Phone_Adapter(this, arrayListSms, R.layout.smsjingdian_list_css, formSms, toSms);
		if (lvSms != null) {
			lvSms.setAdapter(phone_adapter);
		}
		lvSms.setSelection(showPosition);
		
		setShow(1);
	}
	/**
	 * Back closes the screen without setting a result.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private class HBContact_Phone_Adapter extends BaseAdapter {
		private Context context;
		private int resource;
		public String[] keys;
		private int[] ids;
		private ArrayList<HashMap<String, Object>> adapterArrayList;
		private LayoutInflater layoutInflater;
		@Override
		public boolean isEnabled(int position) {
			String press = "";
			try{
            	press = adapterArrayList.get(position).get(keys[0]).toString().trim();
			}catch(Exception ex){}
			return press.equals("")?false:true;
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
		public int getCount() {
			return adapterArrayList.size();
		}
		public Object getItem(int position) {
			return adapterArrayList.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		private ViewHolder viewholder;
		/**
		 * Rows are reused through ViewHolder tags, so only new rows are inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        convertView=layoutInflater.inflate(resource,null,false);
				viewholder = new ViewHolder();
				viewholder.msg = (TextView) convertView.findViewById(ids[0]);
				convertView.setTag(viewholder);
			} else {
				viewholder =  (ViewHolder) convertView.getTag();
			}
			// Clears any background a recycled row might carry.
			convertView.setBackgroundResource(0);
	        try {
    				String msg = adapterArrayList.get(position).get(keys[0]).toString();
    				viewholder.msg.setText(msg);
    				viewholder.msg.setFocusable(false);
			  } catch (Exception e) { }
			return convertView;
		}
		public class ViewHolder { 
			public TextView msg;
		}
	}
}
