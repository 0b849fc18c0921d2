/*
 * Builds and drives a screen for composing one SMS to several recipients. Contacts are loaded on a
 * background thread into arrayListPhone, sorted by the first letter of their pinyin, and shown in
 * lvSms through HBContact_Phone_Adapter. The same adapter also filters rows for the search box
 * placed as the list header. Tapping a row toggles its selection flag and mirrors it into
 * selectContactName; those entries, plus comma-separated numbers typed into editSmsXingm, form the
 * recipient set, and setTiShi recomputes the character and message counters whenever either side
 * changes. A right-hand letter strip jumps the list to a letter, a second layer edits and stores a
 * bracketed signature, and the send button forwards names, numbers and text to Newsmstext.
 */
package com.dorlatix.newAndroidzb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysabex.util.DataBaseForArea;
import com.dorlatix.control.ContactSelect;
import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class Newsmscreate extends BaseActivity {
	private Button smsqianm, smssaveqianm,smssend;//启用，关闭，发送 
	 
	private TextView tvqianmtop,tvtextlens,tvtextlens1;
	private ImageView imgqianm;// 签名操作按钮
	public ImageView imgclear;
	
	private ImageButton addCon,lookCon;//添加联系人，查看联系人
	private EditText editSmsXingm,editSmsContect,editSmsqianm;//联系人,短信内容,签名
	public DbApiUser dbUser;//操作数据库
	public HBContact_Phone_Adapter phone_adapter,phone_adapterSelected;//选择联系人，选择的联系人
	public ArrayList<HashMap<String, Object>> arrayListPhone;//存储联系人 
	/**
	 * Row map keys, index-aligned with tophone: the value stored under formphone[i] is shown in
	 * the view with id tophone[i]. Index 3 holds the selection flag "1" or "0", index 4 holds the
	 * matched letter positions set by the filter, and index 5 holds the area text from
	 * Tool.getGuiShuDi or the DataBaseForArea lookup.
	 */
	public final static String[] formphone = {"ItemName", "ItemPhone", "ItemPinyin", "Itemselcted", "LETTERINDEX","ItemGuishu"};// 
	public AutoCompleteTextView auto_textView_phone;//联想
	public View search_view;
	public String inputStr;
	public ListView lvSms;
	private RelativeLayout relayout1,relayout2;// 短信层与签名层之间的转换
	private ContactSelect contactAddList;//构建选择的联系人,要和联系人去重 
	private String strCon,strQianm,strQianmState;//strCon发送的短信内容，strQianm签名，strQianmState签名状态。
	private String sendNumber,sendName;//选择的联系人，采用"，"分开
	 
	 
	private View viewShuxing;
	private ListView listcheck;//ListView列表
	private Dialog dialogshow;//构建一个dialog
	private ArrayList<HashMap<String, Object>> arraylistcheck;//构建选择的联系人,要和联系人去重
	 
	//构造字母排列
	private RelativeLayout linelayout2,linelayout3;
	 
	private Button button_ok;//弹出框OK
	 
	/**
	 * View ids in the same order as formphone. The adapter and both item click handlers read row
	 * fields through these positions, so the two arrays must keep the same length and order.
	 */
	public int[] tophone = new int[]{R.id.conNamePhone, R.id.conMobilePhone, R.id.conMobilePinyin, R.id.conSelected,R.id.conImage,R.id.conGuishudi};

	/**
	 * Result of getSelIndex_Phone for the letter last touched on the strip, or -1 when no row
	 * starts with that letter.
	 */
	public int index;// 选定ListView的Item
	
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread.
	 * buildPhoneList's worker thread posts here instead of touching views itself.
	 */
	public Handler myHandler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
			  switch (msg.what) {
			  // The list is ready: hide the placeholder, show the list frame, rebuild the letter
			  // strip and attach the adapter to both the list and the search box.
			  case 0:
					   if(null != arrayListPhone && arrayListPhone.size() >= 0){
						    if(null != linelayout2)
						    {
						    	linelayout2.setVisibility(View.GONE);//隐藏提示信息
						    }
							if(null != linelayout3)
							{
								linelayout3.setVisibility(View.VISIBLE);//显示列表框架
							}
							initRightLetters();// 激活右侧搜索列表框
							// The adapter keeps a reference to arrayListPhone rather than a copy.
							// On later messages, notifying it is enough to show rows that were
							// added or sorted in place.
							if(null == phone_adapter)
							{
								phone_adapter = new HBContact_Phone_Adapter(Newsmscreate.this, arrayListPhone,R.layout.smsnewphones_list_css, formphone, tophone);//激活一个适配器
							}
							else
							{
								phone_adapter.notifyDataSetChanged();//刷新适配器
							}
						    
							if(null != lvSms)
							{
								lvSms.setAdapter(phone_adapter);//为列表绑定适配器
							}
							if(auto_textView_phone != null)
							{
								auto_textView_phone.setAdapter(phone_adapter);//为输入框联想对象绑定适配器
							}
				      } 
					  break;
					   
			  // Reply from dbUser.getAllUsersArraryList with the loaded contacts in msg.obj.
			  // Storing them in Contect.m_arrayListContact makes the next buildPhoneList take the
			  // branch that builds rows instead of querying again.
			  case 1:   
				      // 读取SIM卡联系人和本机联系人
				        Contect.m_arrayListContact = (ArrayList) msg.obj;
				        // With no contacts the empty list is attached, so numbers added by hand
				        // still show, and the contacts are not queried again.
				        if (Contect.m_arrayListContact.size() == 0)
				        {
				        	if (arrayListPhone == null)
				        		arrayListPhone = new ArrayList<HashMap<String, Object>>();
				        	sendEmptyMessage(0);
				        }
				        else
						buildPhoneList();
					    break;
		    }
		 }
    };

	
    
    
	/**
	 * The no-title feature must be requested before setContentView. py, the stored signature and
	 * its state are set before initView, because initQianm reads strQianm and strQianmState and
	 * buildPhoneList's thread uses py.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smscreatenew);
		ApplicationBase.getThisApp().addActivity(this);//加入我的应用Activity中
	
		py = new ToPY();//构造拼音对象
		strQianm = Tool.getqianming(this);// 获得签名
		strQianmState = Tool.getqianmingState(this);// 获得签名状态
		initView();	//初始化布局
		buildPhoneList();//构建联系人
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the saved account only when either value is missing or empty.
		if (Data.username == null || Data.username.equals("") || Data.password == null || Data.password.equals("")) 
		{
			Data.getSaveData(this);
		}
		Data.getWandH(this);//获取窗口的宽和高
		// Only chooseSelectPhone sets isPressedList to true, so a resumed screen starts from
		// false.
		this.isPressedList = false;
	}

	@Override
	protected void onDestroy() {
		// Clears the field references to the letter overlay, strip, canvas and dialog views. The
		// overlay itself is removed from the WindowManager here if it is still attached, as well
		// as in onKeyDown and at the start of initRightLetters.
		Tool.closeDialogProgress();
		if (letterView != null) {
			try {
				getWindowManager().removeView(letterView);
			} catch (Exception e) {
			}
		}
		mDialogText = null;
		letterView = null;
		keyword_phone_layout = null;
		lettercanvas = null;
		dialogshow = null;
		dialogshow = null;
		viewShuxing = null;
		listcheck = null;
 		super.onDestroy();
	}

	
	 
	/**
	 * 初始化
	 */
	private void initView() {//初始化布局框架
		
		// Both are reset to empty, so the send handler and chooseSelectPhone start with no stored
		// recipients.
		sendNumber = "";// 发送短信,套餐统计,联系人
		sendName = "";
		lvSms = (ListView) findViewById(R.id.listaddcon);//联系人列表
		 
		addCon = (ImageButton) findViewById(R.id.newcreateCon);//添加联系人按钮
		lookCon = (ImageButton) findViewById(R.id.newcreatelook);//查看联系人按钮（隐藏）
		 
		smssend = (Button) findViewById(R.id.smssend);//发送按钮 
		
		editSmsContect = (EditText) findViewById(R.id.editSmsContect);//短信内容
		// Focus decides the layout: giving the content box focus shows the counters and enlarges
		// it, while focus on the recipient box hides them again.
		editSmsContect.setOnFocusChangeListener(new OnFocusChangesTwo());//短信内容的焦点
	 
		tvtextlens = (TextView) findViewById(R.id.smstextnums);// 发送字数
		tvtextlens1 = (TextView) findViewById(R.id.smstextnums1);// 发送短信条数
		 
		editSmsXingm = (EditText) findViewById(R.id.editSmsCon);//填入联系人
		
		 //构建输入框焦点的监听器
		editSmsXingm.requestFocus();
		editSmsXingm.setOnFocusChangeListener( new OnFocusChanges());
		 
		//输入框的键盘监听
		editSmsXingm.setOnKeyListener(new View.OnKeyListener() {
 
 			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				String nn = editSmsXingm.getText().toString();
				// Deleting relies on the DOWN/UP pair. Every non-UP event records the current text
				// in deleteStr, and on UP the last chip is removed only if the box was already
				// empty before the key went down. For example, with "a" typed, DOWN stores "a",
				// the character is deleted, and UP sees "" against "a", so nothing else is
				// removed; the next press finds "" both times and removes a chip.
				if (keyCode == KeyEvent.KEYCODE_DEL) {//使用delete键进行删除联系人
					if (event.getAction() == KeyEvent.ACTION_UP) {//点击时上升&&输入一次：放DOWN一次UP，多次放DOWN一次UP
						  if ("".equals(nn) && nn.equals(deleteStr)) {//输入框输入内容为空并且输入框输入的内容等于上次存储的DELETE内容当删除
							   contactAddList.DeleteLast(); 
							   if(selectContactName!=null)
							   {
								   int size = selectContactName.size();
								   if(size>=1)
								   {
									   // After contactAddList.DeleteLast(), takes the number of
									   // the last entry in selectContactName and clears that
									   // number's check flag in the list through
									   // removeListSelectState.
									   String phoneNum = selectContactName.get(selectContactName.size() - 1).get("Number").toString();
									   removeListSelectState(phoneNum);
								   }
							   }
						  } 
					 } 
					 else 
					 {
						 deleteStr = nn;
					 }
				 }
 				
			// Returning false leaves the key to the EditText, so the character deletion itself
			// still happens.
			return false;
		  }
		});
		 
		 contactAddList = (ContactSelect) findViewById(R.id.contact_addlist);//查看被选择的联系人（注意：此处绑定的是一个数据集）
		 // Any non-blank text shows the recipients button and clears the hint. The button is
		 // hidden and the hint restored only when the text is blank and no contact is selected.
		 // setTiShi runs on every change because typed numbers count as recipients.
		 editSmsXingm.addTextChangedListener(new TextWatcher() {//检测文本是否发生变化
			 
					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
								int arg2, int arg3) {
 					}
					
					@Override
					public void onTextChanged(CharSequence arg0, int arg1, int arg2,  int arg3) {
 					if (arg0 != null && !"".equals(arg0.toString().trim())) 
						{
							if(lookCon != null){
								lookCon.setVisibility(View.VISIBLE);//查看联系人按钮显示
							}
							if (editSmsXingm != null) 
							{
								editSmsXingm.setHint("");
							}
					} else {
						if (selectContactName != null&& selectContactName.size() <= 0)
						{
							if(lookCon != null){
								lookCon.setVisibility(View.GONE);
							}
							if (editSmsXingm != null) 
							{
								editSmsXingm.setHint("请输入对方手机号码");
							}
								
					 }
				}
  					setTiShi();//设置提示内容（顶部的提示信息，例如单位：字，条短信）
 				}
		 
				@Override
				public void afterTextChanged(Editable arg0) {
 	    		}
		});
		 
		// The search box is inflated separately and added as the list's header view. List
		// positions are therefore shifted by one: position 0 is the header, and row i of
		// arrayListPhone sits at position i + 1.
		search_view = LayoutInflater.from(this).inflate(R.layout.search_layout, null);
		auto_textView_phone = (AutoCompleteTextView) search_view.findViewById(R.id.autocomplete);//联想词显示
		imgclear = (ImageView) this.search_view.findViewById(R.id.imgclear);//清除联想的文字
		// AutoCompleteTextView treats a threshold at or below zero as 1, so suggestions start with
		// the first character typed.
		auto_textView_phone.setThreshold(0);//这里是用来指定从第一个字输入就能进行自动完成的下拉提示，0 表示从第一字就开始提示，1 输入两个字母才提示，也可在.xml文件中定义
		auto_textView_phone.setDropDownWidth(0);// 下拉列表框宽度同文本框宽度
		lvSms.addHeaderView(search_view);// 把输入框作为头部加入lv中。相当于将输入框放到listview的顶部
		// Only toggles the clear icon. The filtering itself is run by the AutoCompleteTextView
		// through the adapter's getFilter.
		auto_textView_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
 
			}
 
			// 输入字或者字发生改变时调用此事件
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if (imgclear != null) 
				{
					if (arg0 == null || arg0.length() <= 0) 
					{ 
						imgclear.setVisibility(View.GONE);
					} else 
					{
						imgclear.setVisibility(View.VISIBLE);
					}
				}
				
			}
 
			@Override
			public void afterTextChanged(Editable arg0) {
 
			}
		});
		 
		imgclear.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) {
				// inputStr is cleared as well, because getView highlights matches only while it is
				// non-empty.
				inputStr = "";
				if (auto_textView_phone != null) 
				{
					auto_textView_phone.setText(inputStr);
				}
				if (imgclear != null) 
				{
					imgclear.setVisibility(View.GONE);
				}
			}
		});
		 
		linelayout2 = (RelativeLayout) findViewById(R.id.linelayout2);
		linelayout3 = (RelativeLayout) findViewById(R.id.linelayout3);
		
		 
		lookCon.setOnClickListener(new OnClickListener() 
		{//查看联系人信息
			@Override
			public void onClick(View arg0) {
				showCallTypeNew(Newsmscreate.this);//弹出一个窗口用来显示列表
			}
		});
		 
		addCon.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				addCon();//添加联系人（其实这里添加的是手机号码对象，而不是对于的联系人对象）
			}
		});
		 
		// These run after every view they use has been looked up above. setPhoneOnlister needs
		// lvSms, and setFocusEditAndBtn adds a second text watcher to editSmsContect.
		setSendBtn();//点击发送对短信的提交，然后将状态设置到下一个窗口中去
		 
		initQianm();//激活签名信息
		 
		setPhoneOnlister(); 
		 
		setFocusEditAndBtn();//设置发送的按钮状态，是否可以点击发送（添加了背景图片）
	 }
	 
	//该函数也就是设置框上面红色部分的提示信息（其实就是统计所选择的联系人数量和短信字数等...）
	private void setTiShi() 
	{
		
		// The recipient count is the selected contacts plus the non-empty comma-separated entries
		// in editSmsXingm. For example, 2 selected contacts and "a,,b" typed give 2 + 2 = 4.
		int selectSize = 0,inputSize = 0;
		String strCon="",inputNumber="";
		if(selectContactName !=null)
		{
			selectSize = selectContactName.size();//获取联系人的长度
		}
		if(editSmsContect != null)
		{
			strCon = editSmsContect.getText().toString().trim();//获取输入的文字内容
		}
		if(editSmsXingm != null)
		{
			inputNumber = editSmsXingm.getText().toString().trim();
		}
		if(inputNumber != null && !"".equals(inputNumber))
		{
			String inputs[] = inputNumber.split(",");
			for(int i=0; i<inputs.length;i++)
			{
				if(inputs[i] != null && !"".equals(inputs[i]))
				{
					inputSize++;
				}
			}
		}
 
		  if(strCon != null && !"".equals(strCon))
		  {
			  int lens = 0;
			  // The signature length is added whenever strQianm is non-empty, even with the
			  // signature switched off. strQianmState only decides whether the label says the
			  // signature is included.
			  if(strQianm !=null && !"".equals(strQianm))
			  {
				  lens = strCon.length() + strQianm.length();//获取短信内容与签名之后字符串的长度
			  }
			  else
			  {
				  lens = strCon.length();
			  }
			  // Up to 60 characters, one message goes to each recipient, so the message count
			  // equals the recipient total.
			  if(lens<=60)
			  {
				  if("1".equals(strQianmState) && strQianm != null && !"".equals(strQianm))
				  {
					  tvtextlens.setText("含签名"+lens+"字");//文字内容标签
				  }
				  else
				  {
					  tvtextlens.setText(lens + "字");
				  }
				 
				  tvtextlens1.setText((selectSize+inputSize)+"条短信");
 			 }else{
				  
				  if("1".equals(strQianmState) && strQianm != null && !"".equals(strQianm))
				  {
					  tvtextlens.setText("含签名"+lens+"字");
				  }
				  else
				  {
					  tvtextlens.setText(lens + "字");
				  }
				  
				  // Longer texts count as 60-character parts, rounded up, per recipient. For
				  // example, 65 characters give 65 / 60 + 1 = 2 parts, so 3 recipients show 6;
				  // exactly 120 characters give 120 / 60 = 2 parts.
				  if((lens%60)==0)
				  {
 					  tvtextlens1.setText(((lens/60)*(selectSize+inputSize))+"条短信");
				  }
				  else
				  {
					   tvtextlens1.setText(((lens/60)+1)*(selectSize+inputSize)+"条短信");//发送短信的数量
				  }
			  } 
		  }
		  else
		  {
			  // Empty content shows zero characters and zero messages however many recipients are
			  // chosen.
			  tvtextlens.setText("0字");
			  tvtextlens1.setText("0条短信");
		  }
	 	
	}
 
	//初始化按钮
	private void initQianm() 
	{
		smsqianm = (Button) findViewById(R.id.smsqianm);//添加签名
		smssaveqianm = (Button) findViewById(R.id.smssaveqianm);//保存签名
		tvqianmtop = (TextView) findViewById(R.id.textsenddownleft);//启用/关闭
		imgqianm = (ImageView) findViewById(R.id.imgsenddownleft);
		editSmsqianm = (EditText) findViewById(R.id.editSmsqianm);
		relayout1 = (RelativeLayout) findViewById(R.id.relayout1);
		relayout2 = (RelativeLayout) findViewById(R.id.relayout2);
		
		
		// Preloads the editor only for an enabled, non-empty signature. The cursor goes before a
		// trailing "]" so typing extends the text inside the brackets; selection errors are caught
		// and printed.
		if("1".equals(strQianmState) && strQianm != null && !"".equals(strQianm))//如果是启用的话
		{  
			if(strQianm != null)
			{
				editSmsqianm.setText(strQianm);
				try {
					if(strQianm.endsWith("]"))//在编辑框中选择内容
					{
						editSmsqianm.setSelection(strQianm.length()-1, strQianm.length()-1);
					}
					else
					{
						editSmsqianm.setSelection(strQianm.length(), strQianm.length());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		 }
		
		// Flips strQianmState between "1" and "0" in memory only. Nothing is stored until
		// smssaveqianm is pressed.
		imgqianm.setOnClickListener(new OnClickListener(){//启动/关闭
			@Override
			public void onClick(View arg0) {
				if("1".equals(strQianmState))
				{
					try {
						imgqianm.setImageResource(R.drawable.checkbox_unchecked);
						tvqianmtop.setText("启用");
						strQianmState = "0";
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else//启用
				{
 					try {
						imgqianm.setImageResource(R.drawable.checkbox_checked);
						tvqianmtop.setText("关闭");
						strQianmState = "1";
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
		});//启动/关闭
		
		  
	    editSmsqianm.addTextChangedListener(new TextWatcher() {//监听签名变化
		   
		   @Override
		 	public void onTextChanged(CharSequence arg0, int arg1,
		 				int arg2, int arg3) {
		 	
		 		// Non-blank signature text switches the signature on and gives the save button its
		 		// active style; blank text switches it off. The first text typed while strQianm is
		 		// empty gets wrapped in brackets.
		 		String strQianmTemp = editSmsqianm.getText().toString().trim();
		 		if(strQianmTemp != null && !"".equals(strQianmTemp))
		 		{
		 			int len = strQianmTemp.length();
		 			// len is at least 1 here, so for a lone bracket the cursor goes to position 0.
		 			if(len<=0  || "[".equals(strQianmTemp) || "]".equals(strQianmTemp))//长度<=0或者是加了括号之后的状态
		 			{
		 				if(editSmsqianm != null)
		 				{
		 					editSmsqianm.setSelection(len-1);
		 				}
		 			}
		 			else 
		 			{ 
		 				// strQianm is assigned here only when it was empty. Later edits reach it
		 				// only through the save or send handlers, which read the editor text.
		 				if(!strQianmTemp.equals(strQianm))//如果现在的大于之前的新输入
		 				{
		 					// Wrapping example: typing "a" with no stored signature sets strQianm
		 					// to "a", replaces the text with "[a]" and puts the cursor at len + 1
		 					// = 2, between "a" and "]". The setText call fires this watcher again
		 					// with "[a]"; strQianm is now non-empty, so the text is not wrapped a
		 					// second time.
		 					if(strQianm == null || "".equals(strQianm))
		 					{
		 						
		 						strQianm = strQianmTemp;
		 						
		 						if(editSmsqianm != null)
		 						{
		 							editSmsqianm.setText( "[" +strQianm +"]");
		 							editSmsqianm.setSelection(len+1);
		 						}
		 					}
		 					if(imgqianm != null)
		 					{
		 						imgqianm.setImageResource(R.drawable.checkbox_checked);
		 					}
		 					if(tvqianmtop != null)
		 					{
		 						tvqianmtop.setText("关闭");
		 					}
		 					//启动签名
		 					strQianmState = "1";
		 				}
		 			}
		 			
		 			if(smssaveqianm != null)
					{
						smssaveqianm.setBackgroundResource(R.drawable.sms_send_button_css);
					}
		 		}
		 		else
		 		{
		 			// Blank text turns the signature off and gives the save button its inactive
		 			// style.
		 			if(smssaveqianm != null)
		 			{
		 				smssaveqianm.setBackgroundResource(R.drawable.btn_send);
		 			}
		 			if(imgqianm != null)
		 			{
		 				imgqianm.setImageResource(R.drawable.checkbox_unchecked);
		 			}
		 			if(tvqianmtop != null)
		 			{
		 				tvqianmtop.setText("开启");//关闭签名
		 			}
		 			//关闭签名
		 			strQianmState = "0";
		 		}
		 		
		 	}
		   
		 	@Override
		 	public void beforeTextChanged(CharSequence arg0, int arg1,
		 				int arg2, int arg3) {
		 	}
		 	@Override
		 	public void afterTextChanged(Editable arg0) {
		 	}
	 	}); 
		  
		  smsqianm.setOnClickListener(new OnClickListener(){//点击添加签名

			@Override
			public void onClick(View arg0) {
				// Swaps to the signature layer only while the message layer is showing. It then
				// redraws the toggle from strQianmState and refreshes the counters.
				if (relayout2 != null && relayout1.isShown()) 
				{
					relayout1.setVisibility(View.GONE);
					relayout2.setVisibility(View.VISIBLE);
					
					try {
						editSmsqianm.requestFocus();//得到签名信息获得内容
						
						if("1".equals(strQianmState))
						{ 
							imgqianm.setImageResource(R.drawable.checkbox_checked);
							tvqianmtop.setText("关闭");
						}
						else
						{
							imgqianm.setImageResource(R.drawable.checkbox_unchecked);
							tvqianmtop.setText("启用");
						}
						setTiShi();
						if(strQianm !=null && !"".equals(strQianm))
	 					{
							if(editSmsqianm != null)
							{
								// A stored value that already starts with "[" is shown as it is;
								// otherwise it is wrapped. The cursor goes before the closing
								// bracket if strQianm itself ends with one. Otherwise it goes to
								// position strQianm.length(), which for a wrapped "a" is 1, just
								// after the opening bracket.
								if(strQianm !=null && strQianm.startsWith("["))
 								{
									editSmsqianm.setText(strQianm);
 								}
								else
								{
									editSmsqianm.setText("[" + strQianm +"]");
								}
								
								if(strQianm.endsWith("]"))//在编辑框中选择内容
								{
									editSmsqianm.setSelection(strQianm.length()-1, strQianm.length()-1);
								}
								else
								{
									editSmsqianm.setSelection(strQianm.length(), strQianm.length());
								}
							}
  	 					}
					  else 
	 					{
	 						// With no stored signature the editor is emptied. That setText runs
	 						// the signature watcher with blank text, which sets the state to "0".
	 						strQianm="";
	 						if(editSmsqianm != null)
	 						{
	 							editSmsqianm.setText(strQianm);
	 							if(editSmsqianm.getSelectionEnd()>1)
	 								editSmsqianm.setSelection(1);//光标放到1
	 						}
	 					}
					   
					} catch (Exception e) {
 						e.printStackTrace();
 					}
				}
 				
			}
			  
		  });
		  
 		  smssaveqianm.setOnClickListener(new OnClickListener() {//根据signture状态保存签名
			
				@Override
				public void onClick(View arg0) {
 					// The trimmed editor text, brackets included, becomes strQianm before saving.
 					strQianm = editSmsqianm.getText().toString().trim();
					// With the signature on, empty text is neither saved nor closes the layer.
					// With it off, the text (or an empty value) and the state are always saved,
					// and the layer always closes.
					if("1".equals(strQianmState)) //设置为1签名状态为启用，反之就是关闭状态
					{
						if(strQianm != null && !"".equals(strQianm) && strQianm.length()>0)
						{
							Tool.saveqianming(Newsmscreate.this, strQianm);
							Tool.saveqianmingState(Newsmscreate.this, strQianmState);
							
							if(relayout2 != null && relayout1 != null)
							{
								relayout1.setVisibility(View.VISIBLE);
								relayout2.setVisibility(View.GONE);
							}
 						}
 						 
 					}
					else 
					{
						if(strQianm != null && !"".equals(strQianm) && strQianm.length()>0)
						{
							Tool.saveqianming(Newsmscreate.this, strQianm);
							Tool.saveqianmingState(Newsmscreate.this, strQianmState);
							
						}
						else 
						{
							Tool.saveqianming(Newsmscreate.this, "");
							Tool.saveqianmingState(Newsmscreate.this, strQianmState);
						}
						if (relayout2 != null)
						{
							relayout1.setVisibility(View.VISIBLE);
							relayout2.setVisibility(View.GONE);
						}
						
					}
					setTiShi();
				}
		   });
 	}
	 
	private void setSendBtn() {//发送按钮
		if (smssend != null) 
		{
			smssend.setOnClickListener(new OnClickListener() {
 				@Override
				public void onClick(View arg0) {
					// Joins selected contacts, in selectContactName order, into comma-separated
					// numbers and names. For example, two entries give "n1,n2" and "Name1,Name2".
					String selectsNum="";
					String selectsName="";
					if(selectContactName !=null)
					{
						for(int i=0; i<selectContactName.size();i++)
						{
					   	   HashMap<String, Object> map = selectContactName.get(i);
					   	   String number = map.get("Number").toString();
					   	   String name = map.get("Name").toString();
					   	   if(i==0)
					   	   {
					   		   selectsNum=number;
					   		   selectsName = name;
					   	   }
					   	   else
					   	   {
					   		   selectsNum= selectsNum+ "," +number;
					   		   selectsName = selectsName+ ","+name;
 					   	   }
						}
					}
					
					// With nothing typed, only the selected contacts receive the message.
					String inputNumber = editSmsXingm.getText().toString().trim();
					if("".equals(inputNumber) || inputNumber==null)
					{
						sendName = selectsName; 
						sendNumber = selectsNum;
					}
					else //有一手写联系人
					{
						String name = "";
						// Each typed entry must pass Tool.isMobilePhoneNumber or start with "00".
						// The first entry that fails both shows an error and stops the send.
						// Entries starting with "00" that fail the check stay in sendNumber but
						// add no name.
						if(inputNumber.indexOf(",") > -1)//如果输入的中间有,就进行分割
						{
							String []nums = inputNumber.split(",");
							for(int i=0;i<nums.length;i++)
							{
								if(!Tool.isMobilePhoneNumber(nums[i]))
								{
									if(!nums[i].startsWith("00"))
									{
 										Tool.showMsg(Newsmscreate.this, "您输入的手机号不正确.");
 										return;
									}
									
								}
								else
								{
									// A typed number's name comes from Data.getContactByName,
									// falling back to the number itself. sendName is rewritten on
									// each accepted entry, so it ends as the selected names
									// followed by all accepted typed names.
									String nameStr = Data.getContactByName(nums[i]);
									if("".equals(nameStr) || nameStr==null)
									{
										nameStr = nums[i];
									}
									
									if(i==0)
									{
										name = nameStr;
									}
 									else{
 										name = name+","+nameStr;
									}
									if(!"".equals(selectsName))
									{
										sendName = selectsName+","+name;
									}
									else{
										sendName = name;
									}
 								}
							}
						}
						else 
						{
							if(Tool.isMobilePhoneNumber(inputNumber))
							{
								String nameStr = Data.getContactByName(inputNumber);
								if("".equals(nameStr) || nameStr==null)
								{
									// With no contact name found, the number stands in as the
									// name.
									if(!"".equals(selectsNum))
									{
										nameStr = inputNumber;
									}
									else
									{
										nameStr = inputNumber;
									}
 								}
								if(!"".equals(selectsName)){
									sendName = selectsName+","+nameStr;
								}
								else
								{
									sendName = nameStr;
								}
							}
							else
							{
								if(!inputNumber.startsWith("00"))
								{
									Tool.showMsg(Newsmscreate.this, "您输入的手机号不正确.");
									return;
								}
								
							}
						}
						
						
 						// The typed text is appended exactly as entered, so sendNumber carries
 						// every typed entry after the selected numbers.
 						if(!"".equals(selectsNum))
 						{
 							sendNumber = selectsNum+","+inputNumber;
 						}
 						else{
 							sendNumber =inputNumber;
 						}
					}
					
					if(!"".equals(sendNumber) || !"".equals(sendNumber))
					{
						// Content is required. Without a connection Tool.showSetNet is shown and
						// nothing is forwarded.
						strCon = editSmsContect.getText().toString().trim();//获取内容信息
						if (strCon != null && !"".equals(strCon) && strCon.length() > 0)
						{
 							if (!Data.isConnect(Newsmscreate.this)) 
							{
								Tool.showSetNet(Newsmscreate.this);
								return;
							}else
							{
								// The signature is read from the editor at send time and appended
								// when non-blank and strQianmState is "1".
								strQianm = editSmsqianm.getText().toString().trim();
								if("1".equals(strQianmState) && strQianm != null && !"".equals(strQianm))
								{
									strCon = strCon +strQianm;//设置签名
								}
 								// Keys read by Newsmstext; istoCreate is always "1" from this
 								// screen.
 								HashMap<String, String> intentData = new HashMap<String, String>();
								intentData.put("name",sendName);
								intentData.put("phone",sendNumber);
								intentData.put("msg",strCon);
								intentData.put("istoCreate","1");
   								Tool.forwardTarget2(Newsmscreate.this, Newsmstext.class, intentData,
										true);
 	 						}
							// Runs after the connectivity branch, so the content box and counters
							// are cleared only once the message was forwarded.
							try {
								editSmsContect.setText("");
								tvtextlens.setText("0字");
								tvtextlens1.setText("0条短信");
							} catch (Exception e) {
 								e.printStackTrace();
 							}
  						} else 
						{
							Toast.makeText(Newsmscreate.this, "发送内容不能为空.", Toast.LENGTH_LONG).show();
						}
					}
					
				}
			});
				
		 }
	}
	
	/**
	 * 设置输入框和发送button焦点效果
	 */
	private void setFocusEditAndBtn() {//设置发送按钮的状态
		if (editSmsContect != null)
		{
			// Each content change restyles the send button (active style only for non-blank text)
			// and recomputes the counters.
			editSmsContect.addTextChangedListener(new TextWatcher() {
 
				@Override
				public void afterTextChanged(Editable arg0) {
				}
 
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}
 
				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {// text是被改变后的字符。
					
					if (smssend != null)
					{
						strCon = editSmsContect.getText().toString().trim();
						
						if (smssend != null)
						{
 							if (strCon == null || "".equals(strCon))
							{
								//有背景图片了!
								smssend.setBackgroundResource(R.drawable.btn_send);
							} 
							else 
							{
								//有背景图片了!
 								smssend.setBackgroundResource(R.drawable.sms_send_button_css);
								 
							}
 						}
 						setTiShi();
 	 
					}
				}
			});
		 }
	}
	 
	
	/**
	 * Text of the recipient box at the last non-UP delete key event. It is compared on key UP to
	 * tell an already empty box from one that only just became empty.
	 */
	public String deleteStr = "";// 输入框中的删除标示
	/**
	 * Numbers already added by buildPhoneList, used to skip duplicates. Only numbers that do not
	 * start with "0" are recorded.
	 */
	private ArrayList<String> delMulp;
	/**
	 * Selected recipients as maps with "Number" and "Name" keys, in selection order. The field is
	 * final, so contactAddList.bindLinearLayout always receives the same list object.
	 */
	final ArrayList<HashMap<String, Object>> selectContactName = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Manual number entry. A number of at least 11 characters starting with 13, 14, 15 or 18
	 * becomes an unselected row at the top of arrayListPhone; any other input shows a toast and
	 * the dialog stays open.
	 */
	private void addCon() {
		final Dialog dialog = new Dialog(Newsmscreate.this, R.style.dialogshow);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);//设置是否可以通过点击Dialog外部来取消Dialog
		View view = LayoutInflater.from(this).inflate(
				R.layout.showdoilog_add, null, false);
		Button addButton = (Button) view.findViewById(R.id.add_button);
		Button backButton = (Button) view.findViewById(R.id.back_button);
		TextView titleTextView = (TextView) view.findViewById(R.id.texttitle);
 		final EditText inputText = (EditText) view.findViewById(R.id.newname);
		titleTextView.setText("添加短信接收号码");
		 
		addButton.setOnClickListener(new OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				 
				String strTemp = inputText.getText().toString().trim();
				if (strTemp != null && !"".equals(strTemp)) 
				{
					if (strTemp.length() < 11) {
						Toast.makeText(Newsmscreate.this, "请输入11位的手机号码.",
								Toast.LENGTH_LONG).show();
 					} else 
					{
						if (strTemp.startsWith("13") || strTemp.startsWith("14") || strTemp.startsWith("15") || strTemp.startsWith("18")) 
						{
							
							// The new row has an empty pinyin and is not re-sorted here, so it
							// stays at the top of the list.
							HashMap<String, Object> mapPHONEC = new HashMap<String, Object>();
							mapPHONEC.put(formphone[0],Data.getContactByName(strTemp));//姓名
							mapPHONEC.put(formphone[1], strTemp);//手机
							mapPHONEC.put(formphone[2], "");//拼音
							mapPHONEC.put(formphone[3], "0");//被选中
						    mapPHONEC.put(formphone[4], "");//搜索的字母借下标
							
							  if(strTemp.startsWith("00"))
							  {
							  	  DataBaseForArea.PhoneAreaCallback phoneAreaCallback = DataBaseForArea.QueryPhonCounryArea(strTemp);
								  if(phoneAreaCallback != null)
								  {
									  mapPHONEC.put(formphone[5],phoneAreaCallback.cardName);
								  } 
							  } 
							  else if("800".equals(strTemp))
							  {
								  mapPHONEC.put(formphone[5], "示例客服");
							  }
							  else 
							  {
								  mapPHONEC.put(formphone[5], Tool.getGuiShuDi(strTemp));
							  }
							
							if (arrayListPhone != null) 
							{
								// Index 0 in arrayListPhone is list position 1, just under the
								// search header.
								arrayListPhone.add(0, mapPHONEC);
								
							}
							if (phone_adapter != null)
							{
 								phone_adapter.notifyDataSetChanged();
							}
							try {
								   dialog.cancel();
							} catch (Exception e) {
								   e.printStackTrace();
							}
							  
						 } 
						 else 
						 {
							Toast.makeText(Newsmscreate.this, "请输入正确的手机号码.",
									Toast.LENGTH_LONG).show();
						 } 
 					}
				} else 
				{
					Toast.makeText(Newsmscreate.this, "请输入11位的手机号码.",
							Toast.LENGTH_LONG).show();
					 
				}
 			}
		});
		 
		backButton.setOnClickListener(new OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				 
				 try {
					   dialog.cancel();
				 } catch (Exception e) {
					   e.printStackTrace();
 				  }
 			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	
	/*
	 * 构造字母排列
	 */
	public String[] keywords = { "", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "#" };
	/**
	 * Overlay inflated from R.layout.layout_letter and added directly to the WindowManager.
	 * mDialogText inside it shows the touched letter while a finger is on the strip.
	 */
	public View letterView;
	/**
	 * Frame holding the letter strip. Its background switches between pressed and normal
	 * drawables, with the pair chosen by screen height.
	 */
	public FrameLayout keyword_phone_layout;
	public HBContactLetter lettercanvas;
	public TextView mDialogText;// 右侧搜索中间显示的搜索值字母
    /**
     * True from a touch landing on a letter slot until ACTION_UP; onDraw picks the pressed
     * background from it.
     */
    private boolean isPresssed;
    public boolean isPressedList;


	/**
	 * Height of one letter slot, shared by onDraw and the touch listener. It is computed once from
	 * the strip height divided by the 28 keywords entries and kept for later draws.
	 */
	private float font_h;// 设置子标题的右侧的A~Z的高度
	/**
	 * Last touch coordinates, relative to keyword_phone_layout.
	 */
	public float x1, y1;// 当橡皮东拖动右侧Over的Y轴坐标

	 
	/**
	 * Draws keywords as a vertical column, one entry per font_h slot, centred horizontally and
	 * shifted 2 pixels right. Letters and the pressed background are drawn only when
	 * Data.screenHeight is at least 800.
	 */
	public class HBContactLetter extends View {

		public int hhegiht;
		public float font_w;
		public HBContactLetter(Context context) {
			super(context);
			// indexLetter starts at -1, meaning no letter has been touched yet.
			indexLetter = -1;
			hhegiht = getWindowManager().getDefaultDisplay().getHeight();

		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.GRAY);

			// Screens at least 800 tall get larger bold text; other screens keep the Paint
			// defaults.
			if (Data.screenHeight >= 800)
			{
 				paint.setTextSize(16f);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			}
			wDraw = this.getWidth();

		 
			// Computed only on the first draw: a 560-pixel strip gives 560 / 28 = 20 per slot. If
			// the view has no height yet, the font metrics' descent minus top is used instead.
			if (font_h == 0) {
				font_h = this.getHeight() / keywords.length;
				if (font_h == 0) 
				{
					try {
						Paint.FontMetrics fm = paint.getFontMetrics();
						font_h = (float) Math.ceil(fm.descent - fm.top);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			if (Data.screenHeight >= 800)
			{
				if (isPresssed) 
				{
					if (keyword_phone_layout != null) 
					{
						keyword_phone_layout
								.setBackgroundResource(R.drawable.con_listnew_s);
					}
				} 
				else 
				{
					if (keyword_phone_layout != null) 
					{
						keyword_phone_layout
								.setBackgroundResource(R.drawable.con_listnew);
					}
 				}

				for (int i = 0; i < keywords.length; i++) 
				{

					 font_w = paint.measureText(keywords[i]);

					if (font_h > 0) {
						// Letter i has its baseline at font_h * (i + 1) - 1. With font_h 20, "A"
						// (i = 1) sits at y 39, inside the 20-to-40 band the touch listener maps
						// to it.
						canvas.drawText(keywords[i], (wDraw - font_w) / 2
								+ 2, font_h * (i + 1) - 1, paint);
 					} else {
						canvas.drawText(keywords[i], (wDraw - font_w) / 2
								+ 2, (i + 1) * 2 / 3 - 1, paint);
 					}
				}
			}
		 }
	}

	/**
	 * Maps a touch to a keyword slot. Slot i covers y from font_h * i to font_h * (i + 1), so with
	 * font_h 20 a touch at y 45 picks i = 2, "B". The listener always returns true, so the strip
	 * consumes all its touches.
	 */
	private OnTouchListener touchlist_phone = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int w = v.getWidth();
			x1 = event.getX();
			y1 = event.getY();
			// x may run up to 150 pixels past the strip's width and still count as a hit.
			int filterTemp = 150;

			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
				for (int i = 0; i < keywords.length; i++) 
				{
					if (x1 >= 0 && x1 < w + filterTemp && y1 >= font_h * i
							&& y1 < font_h * (i + 1)) 
					{
						isPresssed = true;
						if (mDialogText != null && letterView != null) 
						{
							if (keyword_phone_layout != null) 
							{
								if (Data.screenHeight >= 800)
								{
									keyword_phone_layout
											.setBackgroundResource(R.drawable.con_listnew_s);
								} 
								else 
								{
									keyword_phone_layout
											.setBackgroundResource(
													R.drawable.contact_list_scroll_pressed
													);
								}
								indexLetter = i;
								if (lettercanvas != null)
									lettercanvas.invalidate();
							}

							if (mDialogText != null)
							{
								// Slot 0 is the empty keyword: it shows a fixed search label,
								// scrolls to the header and focuses the search box. Any other slot
								// shows its letter and takes focus away from the search box.
								if (indexLetter != 0 ) 
								{
									mDialogText.setText(keywords[i]);
									if (auto_textView_phone != null)
									{
										auto_textView_phone.clearFocus();
									}

								} 
								else 
								{
									mDialogText.setText("搜");
									if (lvSms != null)
									{
										lvSms.setSelection(0);
 										if (lvSms.isShown())
										{
											if (auto_textView_phone != null)
											{
												auto_textView_phone
														.requestFocus();
  												
											}
										}
									}
								}
							}
							if (letterView != null) 
							{
								letterView.setVisibility(View.VISIBLE);
							}
						}

						if (lvSms != null) {
 							if (lvSms.isShown()) 
							{
								// Jumps to the first row whose pinyin starts with the letter; the
								// +1 skips the header view. For "#" it matches rows whose pinyin
								// buildPhoneList set to "#".
								index = getSelIndex_Phone(keywords[i]);
								if (index != -1) {
									try {
										if (lvSms != null) {
											lvSms.setSelection(index+1);

										}
									} catch (Exception e) {
 										e.printStackTrace();
									}

								}
							}

						}

						return true;
					}
				}
			} 
			else if (event.getAction() == MotionEvent.ACTION_UP) 
			{
				// Lifting the finger clears isPresssed, hides the overlay and restores the normal
				// strip background.
				isPresssed = false;
				if (null != letterView) {
					if (mDialogText != null) {
						mDialogText.setBackgroundDrawable(null);
						letterView.setVisibility(View.GONE);
						if (lettercanvas != null) {
							lettercanvas.invalidate();
						}

					}
					if (null != keyword_phone_layout) {
						if (Data.screenHeight >= 800) {
							keyword_phone_layout
									.setBackgroundResource(R.drawable.con_listnew);
 						} else {
							keyword_phone_layout
									.setBackgroundResource(R.drawable.contact_list_scroll_normal);
 						}

					}
				}

			}

			return true;
		}
	};

	/**
	 * Index into keywords of the slot last touched. It is set only when keyword_phone_layout
	 * exists.
	 */
	public int indexLetter;//选中的字母下标

 	
	/**
	 * 初始化右侧的字母列表框架
	 */
	private void initRightLetters() {

		// Any previous overlay is removed first, because this runs on every list-ready message;
		// errors from that removal are ignored. The overlay is added as not touchable and not
		// focusable, so touches pass through it to the views below.
		try {
			if (null != letterView) {
				try {
					getWindowManager().removeView(letterView);
				} catch (Exception e) {

				}

			}

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			letterView = LayoutInflater.from(this).inflate(R.layout.layout_letter, null);
			mDialogText = (TextView) letterView.findViewById(R.id.lettertext);
			// Starts invisible; the touch listener shows it only while a letter is pressed.
			letterView.setVisibility(View.INVISIBLE);
			getWindowManager().addView(letterView, lp);

			keyword_phone_layout = (FrameLayout) findViewById(R.id.keyword_phone_layout);

			// Small screens get a scroll drawable as the strip background, since HBContactLetter
			// draws no letters there.
			if (Data.screenHeight < 800) 
			{
				keyword_phone_layout
						.setBackgroundResource(R.drawable.contact_list_scroll_normal);
			}
			lettercanvas = new HBContactLetter(this);
			keyword_phone_layout.addView(lettercanvas);
			keyword_phone_layout.setOnTouchListener(touchlist_phone);
			keyword_phone_layout.setVisibility(View.VISIBLE);

		} catch (Exception e) {
 			e.printStackTrace();
		}

	}
	 
	/**
	 * Linear scan returning the first row whose pinyin starts with key, or -1. Rows are sorted by
	 * first pinyin letter, so the first hit begins that letter's group. An empty key matches row
	 * 0.
	 */
	private int getSelIndex_Phone(String key) {
	
		int selIndex = -1;
		if (arrayListPhone != null) 
		{
			int size = arrayListPhone.size();
			for (int c = 0; c < size; c++) 
			{
				final Map<String, ?> h = arrayListPhone.get(c);
 				if(h != null && h.get(formphone[2]).toString().startsWith(key))
				{
					 selIndex = c;
					 break;
 				}
 			}

		}
		return selIndex;
	 }
	
	public ToPY py;
	/**
	 * Runs on a new thread. If Contect.m_arrayListContact has entries, it builds rows (only when
	 * arrayListPhone is null or empty), sorts them and posts message 0. Otherwise it asks dbUser
	 * to load contacts; that reply arrives as message 1, which calls this method again.
	 */
	public void buildPhoneList() {
		new Thread() {
			public void run() {
 				if (Contect.m_arrayListContact != null	&& Contect.m_arrayListContact.size() != 0) 
				{
					// A non-empty list is only re-sorted, not rebuilt, so rows added through
					// addCon remain.
					if (arrayListPhone == null|| arrayListPhone.size() == 0) 
					{
						arrayListPhone = new ArrayList<HashMap<String, Object>>();
						if(delMulp == null)
						{
							delMulp = new ArrayList<String>();
						}
						else
						{
							delMulp.clear();
						}
						
						int lens=0;
						if (Contect.m_arrayListContact != null)
						{
							lens = Contect.m_arrayListContact.size();
						}
						
						if (lens > 0) 
						{
							for (int i = 0; i < lens; i++)
							{
 								Object nameObject = Contect.m_arrayListContact.get(i).get(Contect.CONTACTITEM[0]);
								Object phoneObject = Contect.m_arrayListContact.get(i).get(Contect.CONTACTITEM[1]);
								String name = "",phones = "",phone;
								
								if(nameObject !=null)
								{
									name = nameObject.toString();
								}
								
								if(phoneObject !=null)
								{
									phones = phoneObject.toString();
 								}
								 
								// The string returned by Data.cutePhone may hold two numbers
								// separated by "|".
								phone = Data.cutePhone(phones);
								
								try {
								
					 				// Keeps numbers of at least 11 characters that either do not
					 				// start with "0" or start with "00". A number beginning with a
					 				// single "0" is skipped.
					 				if (phone != null
											&& !"".equals(phone)
											&& phone.length() >= 11
											&& (!phone.startsWith("0") || phone
													.startsWith("00"))) {
										
										if (!phone.startsWith("0")) 
										{
											// For a "|" pair, the first part is kept if it has at
											// least 11 characters and starts with 13, 15, 18, 14
											// or 00. Otherwise the second part is tried the same
											// way, and the contact is skipped when neither passes.
											int index0 = phone.indexOf("|");
											if(index0>-1)
											{
												String pp = "";
												try {
													pp = phone.substring(0, index0).toString().trim();
												} catch (Exception e) {
													e.printStackTrace();
												}
												
												if (pp.length() < 11 || !(pp.startsWith("13") || pp.startsWith("15") || pp.startsWith("18") || pp.startsWith("14") || pp.startsWith("00"))) 
												{
													try {
														pp = phone.substring(index0+1, phone.length()).toString().trim();
													} catch (Exception e) {
														e.printStackTrace();
														pp = "";
 													}
													if(pp.length()<11  || !(pp.startsWith("13") || pp.startsWith("15") || pp.startsWith("18") || pp.startsWith("14") || pp.startsWith("00")))
														continue;
													else
														phone = pp;
												} else
												{
	 												phone=pp;
 												}
											}
											// Duplicates are dropped only on this branch, so
											// numbers starting with "00" are never checked against
											// delMulp.
											if (delMulp != null) 
							 				{
												if (delMulp.contains(phone)) 
												{
													continue;
												} else 
												{
													delMulp.add(phone);
												}
											 }
										}
										
 										
									String piny;		 
									
									try {
										// The first pinyin character picks the group. Lower-case
										// letters are upper-cased, and anything outside A to Z, or
										// a failed conversion, makes the whole pinyin "#".
										piny = py.getAllPY(name, "" + "\n");
									} catch (Exception e2) {
										e2.printStackTrace();
										piny = "#";
									}
									
									char  ch = '#';
									try {
										 ch = piny.charAt(0);
										if (ch >= 'a' && ch <= 'z') 
										{
											ch = (char) (ch - 'a' + 'A');
										}
										if (ch < 'A' || ch > 'Z') 
										{
											ch = '#';
										}
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									if (ch == '#') 
									{
										piny = "#";
									}
 									
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put(formphone[0],name.toString());
									map.put(formphone[1],phone);
									map.put(formphone[2],piny);
									map.put(formphone[3],"0");
									map.put(formphone[4], "");
 									
									  // Numbers starting with "00" get their area text from
									  // DataBaseForArea and get none when that lookup returns
									  // null; all others use Tool.getGuiShuDi.
									  if(phone.startsWith("00"))
									  {
										  DataBaseForArea.PhoneAreaCallback phoneAreaCallback = DataBaseForArea.QueryPhonCounryArea(phone);
										  if(phoneAreaCallback != null)
										  {
											  map.put(formphone[5],phoneAreaCallback.cardName);
										  } 
									   } 
									   else 
									   {
 										  map.put(formphone[5], Tool.getGuiShuDi(phone));
									   }
									 
									if (arrayListPhone != null)
									{
										arrayListPhone.add(map);
 									}
								    }
								} catch (Exception e) {
									 e.printStackTrace();
 								}

							}
						}
						
					} 

					// Sorts by the first pinyin character only. '#' is compared as '[', which
					// follows 'Z' in character order, so "#" rows come last. Sorting runs on the
					// worker thread, before message 0 reaches the UI.
					Collections.sort(arrayListPhone,new Comparator<Map<String, Object>>() {
 
								public int compare(Map<String, Object> object1,
										Map<String, Object> object2) {
 
									String s1 = "",s2="";
									Object objects1,objects2;
									objects1 = object1.get(formphone[2]);
									objects2 = object2.get(formphone[2]);
									if(objects1!=null)
									{
										s1 = objects1.toString();
									}

									if(objects2!=null)
									{
										s2 = objects2.toString();
									}
 									  
									char str1 = s1.charAt(0);
									char str2 = s2.charAt(0);
 									

									if (str1 == '#')
										str1 = '[';
									if (str2 == '#')
										str2 = '[';
 									

									return str1 - str2;
								}
 							});

					// Message 0 makes myHandler attach or refresh the adapter on the main thread.
					Message message = new Message();
					message.what = 0;
 					myHandler.sendMessage(message);
 				} else 
				{
 					// With no contacts loaded yet, dbUser is created once and told to report to
 					// myHandler with what 1.
 					if (dbUser == null) 
					{

						dbUser = new DbApiUser();
						dbUser.initSQL(Newsmscreate.this);
					}
					dbUser.setHandler(myHandler, 1);
					dbUser.getAllUsersArraryList();
 				}
			}
		}.start();
	}
   
	
	/****************************************************************************
	 * 设置ListView的item的监听器
	 */
	private void setPhoneOnlister() {   //设置选中的Phone联系人
		 // Reads the row's values back from its views through tophone, so the text shown is what
		 // gets selected. A number containing "|" first opens a chooser through twoPhonesChoose.
		 lvSms.setOnItemClickListener(new OnItemClickListener() {
			 
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
					  int position, long id) {
					  
					 TextView tvName  = (TextView) view.findViewById(tophone[0]);
					 String name = tvName.getText().toString();
					 
					 TextView tvPhone = (TextView) view.findViewById(tophone[1]);
					 String phone = tvPhone.getText().toString();
					 
					 TextView tvPinyin = (TextView) view.findViewById(tophone[2]);
					 String pinyin = tvPinyin.getText().toString();
					 
					 TextView tvChecked = (TextView) view.findViewById(tophone[3]);					
					 String checked = (String) tvChecked.getText();
					 
					 TextView tvguishu = (TextView) view.findViewById(tophone[5]);					
					 String guishu = (String) tvguishu.getText();
					 
 					 if(name==null){name="";}
					 if(phone!=null && !"".equals(phone))
					 {
						 
						 if(phone.indexOf("|")>-1)
						 {
						    twoPhonesChoose(name, phone, pinyin,	checked, guishu,position,Data.split(phone, "|"));
						 }
						 else
						 {
							 chooseSelectPhone(name,phone, phone, pinyin, checked,guishu,position);
						 }
						
					 }
					
				} 
			}); //点击对象listview.
		 
		 
		 // Any scroll state change hides the keyboard and clears focus from the content box.
		 lvSms.setOnScrollListener(new OnScrollListener(){//监听滚动

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				Tool.closeInput(Newsmscreate.this);
 				editSmsContect.clearFocus();
			} 

			public void onScroll(AbsListView arg0, int arg1, int arg2,
					int arg3) { 
			}
		});
	}
	
	/**
	 * 选择的联系人
	 * @param name
	 * @param phone
	 * @param selectphone
	 * @param guishu
	 * @param position
	 */
	private void chooseSelectPhone(String name,
			String phone, String selectphone, String pinyin,String checked,String guishu, int position) {
		 
		 // selectphone is the number validated here: at least 11 characters, starting with 13, 14,
		 // 15, 18 or 00. phone, possibly a "|" pair, is what gets stored. A failing number only
		 // shows a toast.
		 if(selectphone.length()>=11 && (selectphone.startsWith("13") || selectphone.startsWith("00")|| selectphone.startsWith("15") || selectphone.startsWith("18")|| selectphone.startsWith("14")))
		 {
			 HashMap<String, Object> mapChat = new HashMap<String, Object>();
			 mapChat.put(formphone[0], name);
			 mapChat.put(formphone[1], phone);
			 mapChat.put(formphone[2], pinyin);
						 
			 // An empty sendNumber takes sendName's value when that is non-empty.
			 if((sendNumber == null || "".equals(sendNumber)) && sendName!=null && !"".equals(sendName))
			 {
				 sendNumber = sendName;
			 }
			 
			 String inputNumber = editSmsXingm.getText().toString().trim();
			 
			  // checked is the row's current flag. "1" removes the matching Number from
			  // selectContactName and clears the flag; any other value appends an entry and sets
			  // the flag.
			  if("1".equals(checked))
			  {
				  if(selectContactName != null)
				  {
					  for(int i=0; i<selectContactName.size();i++)
						 {
							 if(selectContactName.get(i).get("Number").equals(phone))
							 {
								 selectContactName.remove(i);
								 
								 if(selectContactName.size()<1)
								 {
									 if(lookCon != null && "".equals(inputNumber))
										{
											lookCon.setVisibility(View.GONE);
											editSmsXingm.setHint("请输入对方手机号码");
										}
								 }
							 }
						 }
				  }
				  mapChat.put(formphone[3],"0");	  
			  }
			  else
			  {
				  HashMap<String, Object> hashMap = new HashMap<String, Object>();
				  hashMap.put("Number", phone);
				  hashMap.put("Name", name);
				  selectContactName.add(hashMap);
				  
				  if(lookCon != null)
			      {
					  lookCon.setVisibility(View.VISIBLE);
					  editSmsXingm.setHint("");
			      }
					
				  mapChat.put(formphone[3],"1");
				  isPressedList = true;
				  
			  }
			  
			  // Rebinding redraws the chip row from selectContactName. numberClickCallBack lets
			  // removing a chip clear that number's flag in the list.
			  contactAddList.ViewCallBack = numberClickCallBack;
			  contactAddList.bindLinearLayout(selectContactName);
			  
			  mapChat.put(formphone[4], "");
			  mapChat.put(formphone[5],guishu);
			   try {
					
  					editSmsXingm.setSelection(editSmsXingm.getText().length(),editSmsXingm.getText().length());
 					// position counts the header view, so the row map shown at that position,
 					// also held by arrayListPhone, is updated in place. Errors such as an
 					// out-of-range index are caught and printed.
 					((Map<String, Object>) lvSms.getItemAtPosition(position)).putAll(mapChat);
					if (phone_adapter != null) 
 					{
						phone_adapter.notifyDataSetChanged();
					}
					setTiShi();
  				} catch (Exception e) {
 					e.printStackTrace();
 				}
			 
		 }
		 else
		 {
 			 showToast();
		 }
 	}
	
	 
	
	
     //回调
	public FastCallBack ViewCallBack = null;
    /**
     * Model 0 from the chip row carries the removed number, which is cleared from the list before
     * the counters are redrawn. Other models are ignored.
     */
    FastCallBack numberClickCallBack = new FastCallBack() {

		@Override
		public void callback(int model, Object ob) {
			int eventModel = (Integer) model;
			switch (eventModel) {
			case 0:
				// 删除选中的
				String phoneNum = String.valueOf(ob);
				removeListSelectState(phoneNum);
				setTiShi();
 
				break;
			default:
				break;

			}
		}
	};
	
	/**
	 * 删除ListView中选择的联系人
	 * @param phoneNumber
	 */
	public void removeListSelectState(String phoneNumber) {  
		// Removes the first selectContactName entry with this number and resets the flag of the
		// first arrayListPhone row holding it. The recipients button and hint are reset only when
		// no contact remains and nothing is typed.
		String inputNumber = editSmsXingm.getText().toString().trim();
		
		if(selectContactName != null)
		{
			for(int n=0; n<selectContactName.size();n++)
			{
				if(phoneNumber.equals(selectContactName.get(n).get("Number")))
				 {
					
					selectContactName.remove(n);
					setTiShi();
					if(selectContactName.size()<1)
					 {
						 if(lookCon != null && "".equals(inputNumber))
							{
								lookCon.setVisibility(View.GONE);
								editSmsXingm.setHint("请输入对方手机号码");
							}
					 }
					break;
				 }
			}
		}
 		
		if(arrayListPhone != null)
		{
 			for (int m = 0; m < arrayListPhone.size(); m++) 
			{
 				HashMap<String, Object> hashMap = arrayListPhone.get(m);
 				if(hashMap != null)
 				{
 					if(phoneNumber.equals(hashMap.get(formphone[1])))
 	 					{
 	 						hashMap.put(formphone[3], "0");
 							arrayListPhone.set(m, hashMap);
 							if (phone_adapter != null) 
 							{
								phone_adapter.notifyDataSetChanged();
							 }
 							break;
 	 					}	
 				}
 				
 			}
		}
	}
	
	
	
	 
	private void showToast() {
		Toast.makeText(Newsmscreate.this, "抱歉,无法向该号码发送短信.", Toast.LENGTH_LONG).show();
	}

	
    /**
	 * 选择的手机有两个以上的
	 * @param allphone
	 */
	private void twoPhonesChoose( final String name,final String phone, final String pinyin,final String checked,final String guishu,final int position,final String[] allphone) {
		
 		 // Shows the numbers split from phone as a list. The callback's model is the chosen index;
 		 // chooseSelectPhone then validates that number while storing the full phone. Fewer than
 		 // two entries do nothing.
 		 if(allphone!=null && allphone.length>=2)
		 {
 		   Tool.showDialogList(Newsmscreate.this,null,allphone, new FastCallBack(){

				@Override
				public void callback(int model, Object ob) {
					String phs = allphone[(Integer) model].toString();
					chooseSelectPhone(name,phone, phs, pinyin, checked,guishu,position);
				}
			
			}, true);
		 }
		
	}
 	
	public  void showCallTypeNew(Activity context) {
		 
		 
		// Builds a new dialog each time, listing every checked row of arrayListPhone followed by
		// every non-empty typed number. Toggles inside it only mark entries; they take effect when
		// OK is pressed.
		dialogshow = new Dialog(Newsmscreate.this,
				R.style.dialogshow);
		dialogshow.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogshow.setCanceledOnTouchOutside(true);
		viewShuxing = LayoutInflater.from(this).inflate(
				R.layout.showdoilogforcreatesms, null, false);
		listcheck = (ListView) viewShuxing.findViewById(R.id.dialoglist);
		listcheck.setCacheColorHint(0);
		arraylistcheck = new ArrayList<HashMap<String, Object>>();
	 	 
		TextView titleTextView = (TextView) viewShuxing.findViewById(R.id.texttitle);
		button_ok = (Button) viewShuxing.findViewById(R.id.sms_lookok);
		
		if(selectContactName != null)
		{
		 	if(arrayListPhone != null)
			{
				for (int i = 0; i < arrayListPhone.size(); i++) 
				{
					HashMap<String, Object> map = arrayListPhone.get(i);
					
					if(map != null)
					{
						
						// Every row must carry a non-null flag here; addCon, buildPhoneList and
						// chooseSelectPhone always set it to "0" or "1".
						String selected = map.get(formphone[3]).toString();
						if("1".equals(selected) && arraylistcheck != null)
						{
							arraylistcheck.add(map);
						}
  					}
				}
			}
	  	}
	 	 
	    String inputNumber = editSmsXingm.getText().toString().trim();
	    String showName;
	    
	    if(!"".equals(inputNumber) && inputNumber!=null)
	    {
	    	// Typed numbers are listed as checked entries named through Data.getContactByName, so
	    	// they can be unticked and cut from the text.
	    	String []nums = inputNumber.split(",");
	    	
	    	for(int i=0; i<nums.length;i++)
	    	{
	    		if(nums[i]!=null && !"".equals(nums[i]))
	    		{
	    			 showName = Data.getContactByName(nums[i]);
	    			 HashMap<String, Object> mapChat = new HashMap<String, Object>();
					 mapChat.put(formphone[0], showName);
					 mapChat.put(formphone[1], nums[i]);
					 mapChat.put(formphone[2], "");
					 mapChat.put(formphone[3],"1");
					 mapChat.put(formphone[4], "");
					  if(nums[i].startsWith("00"))
					  {
						  DataBaseForArea.PhoneAreaCallback phoneAreaCallback = DataBaseForArea.QueryPhonCounryArea(nums[i]);
						  if(phoneAreaCallback != null)
						  {
							  mapChat.put(formphone[5],phoneAreaCallback.cardName);
						  }
					   } 
					   else 
					   {
						  mapChat.put(formphone[5], Tool.getGuiShuDi(nums[i]));
					   }
					 
					 if(arraylistcheck != null)
					 {
						 arraylistcheck.add(mapChat);
					 }
	    		}
	    	}
	    }
	    
		if(arraylistcheck != null)
		{
			titleTextView.setText("收信人" + "("+arraylistcheck.size()+")");
			// tempSelectContact holds the same map objects as arraylistcheck, so the extra Name,
			// Number and Select keys are also written into the matching arrayListPhone rows.
			tempSelectContact = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < arraylistcheck.size(); i++) 
			{
				HashMap<String, Object> hashMap = arraylistcheck.get(i);
				hashMap.put("Name", hashMap.get(formphone[0]));
				hashMap.put("Number", hashMap.get(formphone[1]));
				hashMap.put("Select", "1");
				tempSelectContact.add(hashMap);
 			}
			phone_adapterSelected = new HBContact_Phone_Adapter(this, arraylistcheck,R.layout.smsnewphoneslook_list_css, formphone, tophone);
 		}
		
   		if(listcheck != null)
		{
			listcheck.setAdapter(phone_adapterSelected);
   			listcheck.setVisibility(View.VISIBLE);
		} 
		
		 
		listcheck.setOnItemClickListener(new OnItemClickListener() {
 
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
			
				 TextView tvName  = (TextView) view.findViewById(tophone[0]);
				 String name = tvName.getText().toString();
				 
				 TextView tvPhone = (TextView) view.findViewById(tophone[1]);
				 String phone = tvPhone.getText().toString();
				 
				 TextView tvPinyin = (TextView) view.findViewById(tophone[2]);
				 String pinyin = tvPinyin.getText().toString();
				 
				 TextView tvChecked = (TextView) view.findViewById(tophone[3]);					
				 String checked = (String) tvChecked.getText();
				 
				 TextView tvguishu = (TextView) view.findViewById(tophone[5]);					
				 String guishu = (String) tvguishu.getText();
				 

				 HashMap<String, Object> mapChat = new HashMap<String, Object>();
				 
				 // tempChat is found by the same position as the dialog row. Only its Select value
				 // changes, while the dialog row is replaced with a new map carrying the toggled
				 // flag.
				 HashMap<String, Object> tempChat = tempSelectContact.get(position);
				 
				 mapChat.put(formphone[0], name);
				 mapChat.put(formphone[1], phone);
				 mapChat.put(formphone[2], pinyin);
				 
				  if("1".equals(checked))
				  {
					  mapChat.put(formphone[3],"0");
					  
					  if(tempChat != null)
					  {
						  tempChat.put("Select", "0");
					  }
				  }
				  else
				  {
					  mapChat.put(formphone[3],"1");
					  if(tempChat != null)
					  {
						  tempChat.put("Select", "1");
					  }
				  } 
				  mapChat.put(formphone[4], "");
				  mapChat.put(formphone[5],guishu);
				  
				
				  try {
 					 
 					 arraylistcheck.set(position, mapChat);
 					 tempSelectContact.set(position, tempChat);
					 if (phone_adapterSelected != null) 
	 				 {
	 					phone_adapterSelected.notifyDataSetChanged();
					 }
 				
				} catch (Exception e) {
					 e.printStackTrace();
 				}
				 
			}
		}); 
		 
		  
		// For each entry marked "0", the number's list selection is cleared, the chips are rebound
		// and the number is cut from the typed text. Entries left at "1" are untouched, and the
		// dialog closes after the main adapter is refreshed.
		button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 
				if(tempSelectContact != null)
				{
					for (int i = 0; i < tempSelectContact.size(); i++) 
					{
						HashMap<String, Object> hashMap = tempSelectContact.get(i);
						if(hashMap != null)
						{
							Object select = hashMap.get("Select");//获取选择状态
							if("0".equals(select))
							{
								String phone = hashMap.get("Number").toString();
								
								if(arrayListPhone != null)
								{
									for (int m = 0; m < arrayListPhone.size(); m++) 
									{
										HashMap<String, Object> oneHashMap = arrayListPhone.get(m);
										if(oneHashMap != null)			
										{						
											if(phone.equals(oneHashMap.get(formphone[1])))
								 			{
												removeListSelectState(phone);	
												if(contactAddList != null)
												{
													contactAddList.bindLinearLayout(selectContactName);
												}
												break;
								 			}						 						
										}
									}
								}
								
  								String inputNumber = editSmsXingm.getText().toString().trim();
								if(!"".equals(inputNumber) && inputNumber!=null)//清空输入框内容
								{
									String result="";
									// Cutting from the comma text: from "A,B,C", removing the last
									// entry C replaces ",C" to give "A,B", while removing A
									// replaces "A," to give "B,C".
									if(inputNumber.indexOf(",") > -1)//如果输入的中间有,就进行分割
									{
										String []inputs = inputNumber.split(",");
										for(int j=0; j<inputs.length;j++)
										{
											if(phone.equals(inputs[j]))//找到与自己相同的下标
											{
												if(j==inputs.length-1 && inputs.length>1)
												{
													result = inputNumber.replace(","+phone, "");
												}
												else
												{
													result = inputNumber.replace(phone+",", "");
												}
												if(editSmsXingm != null)
												{
													editSmsXingm.setText(result);
												}
												 
												break;
											}
										}
									}
									else
									{
										if(inputNumber.equals(phone))
										{
											inputNumber = "";
											if(editSmsXingm != null)
											{
												editSmsXingm.setText(inputNumber);
											}
										}
									}
								}
 							}
						}
					}
				}
				
				
				if (phone_adapter != null) 
				{
					phone_adapter.notifyDataSetChanged();
				}
				try {
					dialogshow.cancel();
				} catch (Exception e) {
 					e.printStackTrace();
				}
				
			}
		});
 
		dialogshow.setContentView(viewShuxing);
		dialogshow.show();
	}
	
	private ArrayList<HashMap<String, Object>> tempSelectContact;
	/**
	 * Adapter over a list of row maps, read through keys and shown in ids. It is also the
	 * Filterable used by the search box, so a filter result replaces the rows this adapter shows
	 * in lvSms too.
	 */
	private class HBContact_Phone_Adapter extends BaseAdapter implements Filterable 
	{

		public String[] keys;
		private ArrayList<HashMap<String, Object>> adapterArrayList;
		private LayoutInflater layoutInflater;
		private Context context;
		private int resource;
		private int[] ids;
		private ViewHolder viewholder;

		public HBContact_Phone_Adapter(Context context, ArrayList<HashMap<String, Object>> group,
				int resource, String[] keys, int[] ids) {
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
		
		/**
		 * 保存控件的内存器,提供高效率
		 *
		 */
		public class ViewHolder
		{
				public TextView name;// 姓名
				public TextView phone;// 手机号
				public TextView pinyin;// 手机号拼音搜索
				public TextView textselect;// 手机号被选择的状态
				public ImageView imgselect;// 手机号被选择的状态
				public TextView textguishu;// 归属地
   		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

 			// Holder pattern: the six views are looked up once per inflated row and stored as its
 			// tag. viewholder is a field, reset on every call, so it always refers to the row
 			// being bound.
 			if (convertView == null) {
				layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(resource, null, false);//当设置为false的时候，说明根布局不是inflate的XML。
 				
				viewholder = new ViewHolder();//内存器为item中的每个部件都进行一个初始化
				viewholder.name = (TextView) convertView.findViewById(ids[0]);
 				viewholder.phone = (TextView) convertView.findViewById(ids[1]);
				viewholder.pinyin = (TextView) convertView.findViewById(ids[2]);
				viewholder.textselect = (TextView) convertView.findViewById(ids[3]);
				viewholder.imgselect  = (ImageView) convertView.findViewById(ids[4]);
 				viewholder.textguishu  = (TextView) convertView.findViewById(ids[5]);
  				convertView.setTag(viewholder);// viewHolder对象存储在View中
   				
			 } else {
				viewholder = (ViewHolder) convertView.getTag();
 			 }
 			 
				try {
	                
					Object nameObject = adapterArrayList.get(position).get(keys[0]);//获取姓名
					Object phoneObject = adapterArrayList.get(position).get(keys[1]);//获取手机号码
			 		Object selectObject = adapterArrayList.get(position).get(keys[3]);//获取选择框状态
			 		
			 		String namess="",phone="",isselect="";
			 		
			 		if(nameObject != null)
			 		{
			 			namess = nameObject.toString();
			 		}
			 		
			 		if(phoneObject !=null)
			 		{
			 			phone = phoneObject.toString();
			 		}
			 		
			 		if(selectObject != null)
			 		{
			 			isselect = selectObject.toString();
			 		}
			 		if ("1".equals(isselect)) 
				 	{
			 			viewholder.imgselect.setBackgroundResource(R.drawable.checkbox_checked);
			 		} else 
					{
			 			viewholder.imgselect.setBackgroundResource(R.drawable.checkbox_unchecked);
			 	    }
		    	    
					// With a search string, the first case-insensitive match in the name is
					// coloured. Failing that, the first match in the number is coloured; failing
					// that, the letter positions SimpleFilter stored under keys[4]. Without a
					// search string both fields show plain text.
					if (inputStr != null && !inputStr.equals("")) 
					{
						if (phone != null && !phone.equals(""))
						{
							
							int index1  = namess.toLowerCase().indexOf(inputStr.toLowerCase());
							
							if (index1 == -1) 
							{
								index1 = namess.toUpperCase().indexOf(inputStr.toUpperCase());
 							}
							
							int index2 = phone.indexOf(inputStr);
							if (index1 > -1) //姓名匹配到
							{
 								 
								SpannableStringBuilder style = new SpannableStringBuilder(namess);
								// Example: name "Anna" with inputStr "nn" gives index1 = 1, so
								// characters 1 to 2 are coloured.
								style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pipeiPhone)), index1,index1 + inputStr.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								viewholder.name.setText(style);
								viewholder.phone.setText(phone);
  								
							} 
							else if (index2 > -1)//号码匹配到
							{ 
	 								SpannableStringBuilder style = new SpannableStringBuilder(phone);
									style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pipeiPhone)),index2,index2+inputStr.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
									viewholder.phone.setText(style);
									viewholder.name.setText(namess);
 							} else 
							{
								try {
									
									if(mFilter != null && mFilter.letterList !=null)
									{
									
										// keys[4] holds the letter positions SimpleFilter stored
										// for pinyin matches; each position colours one character
										// of the name.
										ArrayList<Integer> SeacherLetterIndex = (ArrayList<Integer>) adapterArrayList.get(position).get(keys[4]);
										SpannableStringBuilder style = new SpannableStringBuilder(namess);
		 								if(SeacherLetterIndex != null)
		 								{
		 									for(Integer item : SeacherLetterIndex)
			 								{
		 										 style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pipeiPhone)),item,item+1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
  			 								}
 		 								}
		 								viewholder.name.setText(style);
		 								viewholder.phone.setText(phone);
  		 						    }
									else
  	 								 {
 										viewholder.phone.setText(phone);
 										viewholder.name.setText(namess);
									 }

								} catch (Exception e) {
									e.printStackTrace();
								}
  		 					 }
						}
 				   } else
				   {
						viewholder.name.setText(namess);
 						viewholder.phone.setText(phone);
				   }

 					// The pinyin and area values are read with toString, so every row needs both
 					// keys present.
 					viewholder.pinyin.setText(adapterArrayList.get(position).get(keys[2]).toString());
 					viewholder.textselect.setText(isselect);
 					viewholder.textguishu.setText(adapterArrayList.get(position).get(keys[5]).toString());
 					
 					// Child views are made non-focusable so row clicks reach the list's item click
 					// listener.
 					viewholder.name.setFocusable(false);//不抢焦点
 					viewholder.phone.setFocusable(false);
 					viewholder.pinyin.setFocusable(false);
  					viewholder.textselect.setFocusable(false);
 					viewholder.imgselect.setFocusable(false);
 					viewholder.textguishu.setFocusable(false);
  				
 				} catch (Exception e)
				{
 						e.printStackTrace();
				}

			return convertView;
		}

		/**
		 * Created on the first getFilter call and reused, so its snapshot and letterList persist
		 * across searches.
		 */
		private SimpleFilter mFilter;

		@Override
		public Filter getFilter() {
 
			if (mFilter == null) {
				mFilter = new SimpleFilter();
			}
			return mFilter;
		}

		private class SimpleFilter extends Filter 
		{

			/**
			 * Copy of arrayListPhone taken on each filtering call, so rows added since are searched
			 * too.
			 */
			private ArrayList<Map<String, Object>> mUnfilteredData;
			/**
			 * Letter groups for the current input from Contect.getNumberToCharArray. It is null
			 * when the input is empty or the conversion fails, which turns off pinyin matching and
			 * pinyin highlighting.
			 */
			public ArrayList<ArrayList<Integer>> letterList = null;


			 protected FilterResults performFiltering(CharSequence prefix) {

				if (letterList != null) 
				{
					letterList.clear();
				}
				letterList = null;

				FilterResults results = new FilterResults();

				mUnfilteredData = new ArrayList<Map<String, Object>>(arrayListPhone);

				// An empty prefix restores arrayListPhone itself and clears inputStr, so getView
				// stops highlighting.
				if (prefix == null || prefix.length() == 0) 
				{
					inputStr = "";
					results.values = arrayListPhone;
					results.count = arrayListPhone.size();
				}else 
				{
					
					inputStr = prefix.toString(); 
					try {
					  letterList = Contect.getNumberToCharArray(inputStr.toUpperCase());
				    } catch (Exception e) {
					   e.printStackTrace();
					}
					
					ArrayList<Map<String, Object>> unfilteredValues = mUnfilteredData;
					int count = unfilteredValues.size();
					ArrayList<Map<String, Object>> newValues = new ArrayList<Map<String, Object>>(count);
					ArrayList<Integer> letterIndex = null;
					// Insertion bounds that group pinyin matches by the category in searchList[0].
					// Category 0 goes to the front and moves all four bounds; 1 goes after the 0
					// group, 2 after 1, 3 after 2, and any other value after 3. Each insert lands
					// at its group's start, so later rows precede earlier ones within a group.
					// Name or number matches are appended, so they follow all pinyin matches.
					int FirshFullLetterIndex =0,FirshLetterNoFullIndex =0 ,FirshLetterOtherIndex=0,FirshNumberIndex=0;
					

					for (int i = 0; i < count; i++)
					{
						final Map<String, Object> h = unfilteredValues.get(i);

						 if (h != null) 
						{
							 // Rows with an empty number are left out of every filtered result.
							 if(!"".equals(h.get(keys[1]).toString()))
	 						 {
								 
								 int index =-1,index2=-1;
								 
								    if (inputStr != null && !"".equals(inputStr)) 
									{
										// The name is matched case-insensitively and the number
										// literally; input "13" matches any number containing
										// "13".
										index = h.get(keys[0]).toString().toLowerCase().indexOf(inputStr.toLowerCase());
										index2 = h.get(keys[1]).toString().indexOf(inputStr);
									}
									
 									if (index == -1)
  									{
									 index = h.get(keys[0]).toString()
												.toUpperCase()
												.indexOf(inputStr.toUpperCase());
									}

 									if (index > -1)  //联系人匹配
									{
	 									 newValues.add(h);

									} 
 									else if (index2 > -1)//号码匹配
									{
  									     newValues.add(h);
 									 }
									else if(letterList !=null)//拼音匹配
									{
										  // A non-null result carries a category in [0] and
										  // matched letter positions in [1]; null leaves the row
										  // out.
										  Object[] searchList = com.dorlatix.newAndroidzb.NewDial.getPinyOnLetterIndex(h.get(keys[2]).toString(),letterList);
										if (searchList != null) 
										{
											  try {
												 letterIndex = (ArrayList<Integer>) searchList[1];
											  } catch (Exception e) {
												e.printStackTrace();
											  }
											  // Stores the matched positions in the row map
											  // itself, where getView reads them for highlighting.
											  h.put(keys[4], letterIndex);
										      if(searchList[0].equals(0))//第一次全字母匹配到
  										      {
  										    	    newValues.add(0, h);
  										    	    FirshFullLetterIndex++;
  										    	    FirshLetterNoFullIndex++;//同时加后面的元素下标++
  										    	    FirshLetterOtherIndex++;
  										    	    FirshNumberIndex++;
 											   }
	 										   else if(searchList[0].equals(1))//首字母匹配到
  											   {
	 											    newValues.add(FirshFullLetterIndex, h);
	 											    
   	  										    FirshLetterNoFullIndex++;
   	  										    FirshLetterOtherIndex++;
   	  										    FirshNumberIndex++;
  											   }
											   
											   else if(searchList[0].equals(2)) //部分首字母匹配
											   { 
	 												 newValues.add(FirshLetterNoFullIndex, h);
   	  										         FirshLetterOtherIndex++;
  	  										         FirshNumberIndex++;
											    }
											    else if(searchList[0].equals(3)) //无首字母匹配
											    {
											    	  newValues.add(FirshLetterOtherIndex, h);
    	  										      FirshNumberIndex++;
											    }
											    else//号码匹配
											    {
 	  														newValues.add(FirshNumberIndex, h);
	  									    }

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
			 * <p>
			 * Notifies the adapter that the data set has changed.
			 * </p>
			 * 
			 * <p>
			 * Invoked by the filtering mechanism on the UI thread after a
			 * filtering operation is complete and new results have been
			 * published. Either calls
			 * {@link BaseAdapter#notifyDataSetChanged} or
			 * {@link BaseAdapter#notifyDataSetInvalidated}.
			 * </p>
			 * 
			 * @param constraint
			 * @param results
			 */
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				 // The filtered list replaces adapterArrayList, while arrayListPhone keeps the
				 // full set for later filters.
				 if ((ArrayList<Map<String, Object>>) results.values != null) 
				 {
					
					adapterArrayList = (ArrayList<HashMap<String, Object>>) results.values;
					
					if (phone_adapter != null) 
					{
						phone_adapter.notifyDataSetChanged();
 					}
				}
				// An empty result invalidates the data set instead of only signalling a change.
				if (results.count > 0) 
				{
					notifyDataSetChanged();
				} 
				else 
				{
					notifyDataSetInvalidated();
				}
			}
		}

		/**
		 * Rows without a number cannot be clicked. A failed lookup leaves press empty, which also
		 * disables the row.
		 */
		@Override
		public boolean isEnabled(int position) {
			
			String press="";
			try {
				 press = adapterArrayList.get(position).get(keys[1]).toString().trim();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (press.equals("")) 
			{
				return false;
			} 
			else 
			{
				return true;
			}
			
  		}
	}

	public void pickJingdian(View v) {//经典短信按钮(布局onClick), 选中的内容由onActivityResult填入
		startActivityForResult(new Intent(this, Newsmsjingdian.class), Newsmsjingdian.SMS_SELECT_RESULT);
	}

	/**
	 * 获得回传值
	 */
	@Override                                                 //此处是为了获得回传值和短信内容
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
 		// Only results other than cancelled are handled. A result for request code SMS_SELECT_RESULT fills the
 		// content box with its "sms_content" extra, and super is called only on this path.
 		if (resultCode != 0) 
		{
			if (requestCode == Newsmsjingdian.SMS_SELECT_RESULT && intent != null)
			{
 				String sendTextStr = intent.getStringExtra("sms_content");
				if (editSmsContect != null)
				{
					editSmsContect.setText(sendTextStr);
				}
			}
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
 		boolean result = false;
		// Back first closes the signature layer. Only from the message layer does it remove the
		// letter overlay and finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
 			
 			if(relayout2 != null && relayout1 != null && relayout2.isShown())//如果签名层显示 隐藏签名层
 			{
 				relayout1.setVisibility(View.VISIBLE);
				relayout2.setVisibility(View.GONE);
 			}
 			else
 			{
 				if (letterView != null) {
					getWindowManager().removeView(letterView);
				}
 				finish();
 				result = true;
 			}
 			
 			
		} 
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

	/**
	 * When the content box gains focus, the counters appear and its minimum height becomes twice
	 * the signature button's height plus 4. Losing focus hides the counters and shrinks it back to
	 * one button height.
	 */
	private class OnFocusChangesTwo implements OnFocusChangeListener { //获得内容框焦点，重置大小

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				tvtextlens.setVisibility(View.VISIBLE);
				tvtextlens1.setVisibility(View.VISIBLE);
				editSmsContect.setMinHeight(smsqianm.getHeight() * 2 + 4);
 				editSmsContect.requestFocus();
 			} else {
				tvtextlens.setVisibility(View.GONE);
				tvtextlens1.setVisibility(View.GONE);
 				editSmsContect.setMinHeight(smsqianm.getHeight());
			}
		}
	}

	/**
	 * Focus on the recipient box hides the counters and sets the content box minimum height to 42;
	 * losing focus changes nothing.
	 */
	private class OnFocusChanges implements OnFocusChangeListener {//获得编辑框焦点

		@Override
		public void onFocusChange(View v, boolean hasFocus) {//在全部获取状态下内容框没有焦点
			if (hasFocus) {
				tvtextlens.setVisibility(View.GONE);
				tvtextlens1.setVisibility(View.GONE);
				editSmsContect.setMinHeight(42);
				editSmsXingm.requestFocus();
 			}
		}
	}

	/**
	 * Width of the letter strip from its last draw. It is static, so all instances share one
	 * value.
	 */
	public static int wDraw;
 }
