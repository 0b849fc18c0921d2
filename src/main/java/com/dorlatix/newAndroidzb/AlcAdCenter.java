/*
 * Activity that lists announcements and shows a chosen one in a WebView. onCreate reads one
 * announcement from the intent extras and sets up the views and adapter. It then registers
 * myHandler with the value 3 and calls db.getAllAdvertis. The handler's case 3 turns a String[][]
 * of rows into maps in arrayListAd, adds the intent's announcement if no row carries its id, and
 * shows the list. Three layouts are switched by hand: relayout2 holds the loading or empty
 * message, relayout3 the list and relayout4 the web page. A click opens a page and marks it read,
 * a long click offers view or delete, and the back key steps back through these states.
 */
package com.dorlatix.newAndroidzb;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.uitl.Constant;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AlcAdCenter extends BaseActivity
{
	/**
	 * Map keys for one announcement row, in the column order of each String[] the handler
	 * receives: time, id, read state, title, text, page address.
	 */
	public static final String[] formAd =
	{ "ItemTime","ItemID","ItemState","ItemTitle","ItemMsg","ItemMsgUrl"};
	/**
	 * View ids that HBContact_Adapter_Ad reads by index. There are seven ids against six keys:
	 * index 5 is the read-state icon, which has no key of its own, and index 6, the address view,
	 * shows the value under keys[5].
	 */
	public int[] toAd =
	{
			R.id.date,R.id.adid,R.id.adstate,R.id.title, R.id.text, R.id.stateimg,R.id.adurl
	};
	/**
	 * Holds the map built most recently in the handler; every row gets a new map, so reassigning
	 * this field leaves earlier rows untouched.
	 */
	public HashMap<String, Object> mapAd;
	public HBContact_Adapter_Ad adapter_ad;
	public ArrayList<HashMap<String, Object>> arrayListAd;// 声明一个存放HashMap的对象数组
	public ListView lvAd;
	private ProgressBar progressBar;
	private TextView txtloading;
	private RelativeLayout relayout2;//正在加载布局
	private RelativeLayout relayout3;//显示布局
	private RelativeLayout relayout4;//显示布局
	private WebView webView;
	private DbApiAdvertis db;
	
	//中华通个人公告
	private String str_adtime;
	/**
	 * These fields hold the announcement passed in the starting intent. The handler adds it as a
	 * row, and passes it to db.insertAdvertis, only when str_adid is non-empty and no loaded row
	 * already has that id.
	 */
	private String str_adid;
	private String str_adstate;
	private String str_adtitle;
    private String str_adcon;
    private String str_adurl;
	private TextView text_back;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.adcenter);
	    ApplicationBase.getThisApp().addActivity(AlcAdCenter.this);
	    
	    // getExtras is dereferenced directly, so the starting intent must carry extras; a missing
	    // key just leaves its field null.
	    Bundle bundle = getIntent().getExtras();
	    str_adtime=bundle.getString("adtime");
   	    str_adid=bundle.getString("adid");
   	    str_adstate=bundle.getString("adstate");
   	    str_adtitle=bundle.getString("adtitle");
   	    str_adcon=bundle.getString("adcon");
   	    str_adurl=bundle.getString("adurl");
	   
	    if(db==null)
	    {
	    	db=new DbApiAdvertis();//本地数据库
    		db.initSQL(this);
	    }
	    
	    // initView must run before initAdapter, because initAdapter attaches the adapter only when
	    // lvAd already exists.
	    initView();
	    initAdapter();
	    
        try 
        {
	    	// The value 3 matches the only case myHandler acts on, where msg.obj is read as a
	    	// String[][] of rows; any exception here is only printed.
	    	db.setHandler(myHandler, 3);
			db.getAllAdvertis();
        } 
        catch (Exception e) 
		{
			e.printStackTrace();
		}
			
	}
	
	@Override
	public void onDestroy() 
	{
		// After the fields are cleared, a handler message arriving late finds arrayListAd null and
		// adds no rows.
		super.onDestroy();
		release();
		}
	private void initAdapter() 
	{
		// Each part is created only when missing, so a repeat call keeps the same list and
		// adapter. The adapter holds arrayListAd itself, so later changes to that list appear
		// after notifyList.
		if(arrayListAd==null)
		{
			arrayListAd=new ArrayList<HashMap<String, Object>>();// 初始化
		}
		if(adapter_ad==null)
		{
			adapter_ad=new HBContact_Adapter_Ad(AlcAdCenter.this, arrayListAd,
					R.layout.adcenter_css, formAd, toAd);
		}
		if(lvAd!=null)
		{
		  lvAd.setAdapter(adapter_ad);// 为ListView添加适配器
		}
	}
	
	private void notifyList()
	{
		try
		{
			// notifyList is the one refresh point, used after the list is filled, after a row is
			// marked read and after a row is deleted.
			if(adapter_ad!=null)
    	    {
    	    	adapter_ad.notifyDataSetChanged();
    	    }
	    }
		catch(Exception e)
		{
			e.printStackTrace();
	    }
	}
		
	private RelativeLayout titleLayout;
	private void initView()
	{
		progressBar=(ProgressBar) findViewById(R.id.ProgressBardown);
		txtloading=(TextView) findViewById(R.id.smsloadingtext);
	    lvAd=(ListView) findViewById(R.id.listad);
	    titleLayout=(RelativeLayout) findViewById(R.id.title_layout);

	    relayout2=(RelativeLayout) findViewById(R.id.linelayout2);
	    relayout3=(RelativeLayout) findViewById(R.id.linelayout3);
	    relayout4=(RelativeLayout) findViewById(R.id.linelayout4);
	    
	    webView=(WebView) findViewById(R.id.webView);
	    text_back=(TextView) findViewById(R.id.text_back);
	    // The on-screen back text follows the same steps as the back key in onKeyDown: go back in
	    // the page history first, finish when the list or the loading layout is visible, and
	    // otherwise leave the page for the list.
	    text_back.setOnClickListener(new View.OnClickListener()
	    {
	    	public void onClick(View v)
	    	{
	    		 if(webView!=null&&webView.canGoBack())
	    		 {
	    		     webView.goBack();
	    		 }
	    		 else if(relayout3!=null&&relayout3.isShown()||
	    				 relayout2!=null&&relayout2.isShown())
	    		 {
	    			AlcAdCenter.this.finish();
	    		 }
	    		 else
	    		 {
	    			relayout2.setVisibility(View.GONE);
   			        relayout3.setVisibility(View.VISIBLE);
   			        relayout4.setVisibility(View.GONE);
	    		 }
	    	}
	    });
	    setOnClickListener();
	}
	private void showAd(String url)
	{
		try
     	{
     		// The loading layout replaces the list before the page starts; onProgressChanged later
     		// swaps it for the page layout.
     		relayout2.setVisibility(View.VISIBLE);
  		    relayout3.setVisibility(View.GONE);
  		    if( txtloading!=null)
    		 txtloading.setText("正在加载页面,请稍候...");
     	}
     	catch(Exception e)
     	{
      		e.printStackTrace();
     	}
     	
     	// If either credential is null or empty, both are reloaded through Data.getSaveData before
     	// they go into the request.
     	if(Data.username==null||Data.username.equals("")||Data.password==null||Data.password.equals(""))
     	{
     		Data.getSaveData(this);
     	}
		// The pwd parameter is the result of Tool.MD5 on the username, a fixed string and the
		// password joined in that order, not the password itself.
		showWebUrl(url,Tool.MD5(Data.username+"AD_SALT_PLACEHOLDER"+Data.password));
	}
	
	private void showWebUrl(String url,String pwd)
	{
		try
		{
		    if(webView==null)
		    {
		    	webView=(WebView) findViewById(R.id.webView);
		    }
		    
		    webView.getSettings().setJavaScriptEnabled(true);
		    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//缓存模式
		    webView.requestFocus(View.FOCUS_DOWN);
			// Once loading passes 50 percent, the page layout replaces the other two and the
			// WebView is resized to fill the screen below the title bar. This runs on every
			// progress update above 50, so the size is set again each time.
			webView.setWebChromeClient(new WebChromeClient()
			{
		    	public void onProgressChanged(WebView view,int newProgress)
		    	{
		    		if(newProgress>50)
			        {
		    			if(relayout2!=null)
				           relayout2.setVisibility(View.GONE);
			         if(relayout3!=null)
	   			       relayout3.setVisibility(View.GONE);
			         if(relayout4!=null)
	   			       relayout4.setVisibility(View.VISIBLE);
			         
			        Rect frame = new Rect();  
 	                getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
 	                // The top of the visible display frame is taken as the status bar height.
 	                int statusBarHeight = frame.top;  
 				    
			       DisplayMetrics dm = new DisplayMetrics();
			       getWindowManager().getDefaultDisplay().getMetrics(dm);// 计算出当前设备的尺寸  
		         
		           int screenWidth = dm.widthPixels; // 获取屏幕分辨率宽度
 		           int screenHeight = dm.heightPixels;
		 		   RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
		 		   // For example, a screen height of 1920 with a 144-pixel title bar and a status
		 		   // bar top of 72 gives 1920 - 144 - 72 = 1704 pixels; the width is the full
		 		   // screen width.
		 		   params.height=screenHeight-titleLayout.getHeight()-statusBarHeight;
		 		   params.width = screenWidth;
  	               webView.setLayoutParams(params);
			       }
		    	}
		    });
		    // This cache mode replaces the one set a few lines above, so it is the mode in force
		    // when loadUrl runs.
		    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		    // The query appends username, the digest as pwd, the app version, the platform and
		    // Constant.ZHCALL_LINKID to the given url.
		    webView.loadUrl(url+"?username="+Data.username+"&pwd="+pwd+"&ver="
		    +Data.versions+"&platform="+Data.platform+"&linkid="+Constant.ZHCALL_LINKID);
		    
		    //若想在程序中直接打开WebView则要使用WebViewClient类
		    //否则，系统会调用第三方浏览器
		    webView.setWebViewClient(new WebViewClient()
		    {
		    	@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// Every link loads in this same view, and returning true stops the default
					// handling, so the page history builds up for goBack.
					view.loadUrl(url);
					view.requestFocus();
					//在跳转链接时强制在当前webview中加载
					return true;
				}
		    	public void onReceivedError(WebView view, int errorCode,String description, String failingUrl)
		    	{
		    		if(view!=null)
		    		{
		    	    try 
		    	    {
		    	        // Any load error replaces the page with the bundled error.html asset.
		    	        view.loadUrl("file:///android_asset/error.html");
		    	    } 
		    		catch (Exception e) 
		    	    {
		    			e.printStackTrace();
		    		}
		    		}
		    	}
		    });
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
			try 
			{
				// If setup threw, the list layout is shown again so the screen does not stay on
				// the loading message.
				relayout2.setVisibility(View.GONE);
		        relayout3.setVisibility(View.VISIBLE);
		        relayout4.setVisibility(View.GONE);
			}
			catch (Exception e1)
		    {
				e1.printStackTrace();
		    }
		}
	}

	private void release()
	{
		// Only the fields are cleared, and the views stay in the layout; a garbage collection is
		// then requested.
		webView=null;
		arrayListAd=null;
		
		lvAd=null;
		mapAd=null;
		adapter_ad=null;
		progressBar=null;
		
		db=null;
		titleLayout=null;
		relayout2=null;
		relayout3=null;
		relayout4=null;
		System.gc();
	}
	public Handler myHandler=new Handler()
	{
		public void handleMessage(Message msg)
    	{
    		// Rows are walked from last to first and each is inserted at index 0, which keeps
    		// their original order ahead of any existing entries. For example, rows A, B, C give
    		// [C], then [B, C], then [A, B, C].
    		switch(msg.what)
    		{
    			case 3:
    		
    				boolean isadded = false;
    				String[][] savaads=(String[][]) msg.obj;
    				// A null array or a cleared list skips the rows, but the list layout is still
    				// shown below.
    				if (savaads != null&&arrayListAd!=null) 
    				{
    				 int lens = savaads.length;
    				 for (int i = lens - 1; i >= 0; i--)
    				 {
    						mapAd=new HashMap<String, Object>();
							mapAd.put(formAd[0], savaads[i][0]);//时间
							mapAd.put(formAd[1], savaads[i][1]);//序号
							mapAd.put(formAd[2], savaads[i][2]);//阅读状态
							mapAd.put(formAd[3], savaads[i][3]);//标题
							mapAd.put(formAd[4], savaads[i][4]);//内容
							mapAd.put(formAd[5], savaads[i][5]);//地址
							
							try
			    	    	{
							  arrayListAd.add(0,mapAd);
			    	    	}
							catch(Exception e)
			    	    	{
			    	    		e.printStackTrace();
			    	    	}
			    	    	
			    	    	// isadded records whether a loaded row already carries the intent's
			    	    	// id, so that announcement is not added or inserted a second time.
			    	    	if(savaads[i][1]!=null&&!"".equals(savaads[i][1])&&
			    	    			savaads[i][1].equals(str_adid))
			    	    	{
			    	    		isadded=true;
				            }
    				  }
    				}
    				// The intent's announcement goes to the top of the list and is also passed to
    				// db.insertAdvertis when db is still set.
    				if(!isadded&&str_adid!=null&&!"".equals(str_adid))
    				{
    					mapAd=new HashMap<String, Object>();
						mapAd.put(formAd[0], str_adtime);//时间
						mapAd.put(formAd[1], str_adid);//序号
						mapAd.put(formAd[2], str_adstate);//阅读状态
						mapAd.put(formAd[3], str_adtitle);//标题
						mapAd.put(formAd[4],str_adcon);//内容
						mapAd.put(formAd[5], str_adurl);//地址
						
						try
		    	    	{
						  arrayListAd.add(0,mapAd);
		    	    	}
						catch(Exception e)
		    	    	{
		    	    		e.printStackTrace();
		    	    	}
			    	    	
    				  if(db!=null)	
    					db.insertAdvertis(str_adtime, str_adid, str_adstate, str_adtitle, 
        						str_adcon, str_adurl);
    				}
    				
    				// lvAd is made visible only when at least one row exists; relayout2 is hidden
    				// and relayout3 shown in either case.
    				if(arrayListAd!=null&&arrayListAd.size()>0)
    				{
    				  lvAd.setVisibility(View.VISIBLE);
    		          notifyList();
    		        }
    				if(relayout2!=null)
    				  relayout2.setVisibility(View.GONE);
    				if(relayout3!=null)
    				  relayout3.setVisibility(View.VISIBLE);
    			break;
    			default:
    				break;
    		}
    	}
    };
    
	private class HBContact_Adapter_Ad extends BaseAdapter
	{
		private Context context;
		private ArrayList<HashMap<String,Object>> adapterArrayList;
		private int resource;
		public String[] keys;
		private int[] ids;
		private LayoutInflater layoutInflater;
		
		
		/**
		 * A row is enabled only when its text value under keys[4] is non-empty after trimming. A
		 * null value or an out-of-range position throws inside the try and leaves press empty, so
		 * that row is disabled too.
		 */
		@Override
		public boolean isEnabled(int position) 
		{
			String press="";
			try
			{
				if(adapterArrayList!=null
						&&adapterArrayList.get(position)!=null)
		          press=adapterArrayList.get(position).get(keys[4]).toString().trim();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return !press.equals("");
		}
		public HBContact_Adapter_Ad(Context context,ArrayList<HashMap<String,Object>> group,int resource, 
				String[] keys,int[] ids)
		{   
		    this.context=context;
		    this.adapterArrayList=group;
		    this.resource=resource;
		    this.keys=keys;
		    this.ids=ids;
		}
		public int getCount() 
		{      
			return adapterArrayList.size();
		}
		public Object getItem(int position) 
		{         
			return adapterArrayList.get(position);
		}
		public long getItemId(int position) 
		{          
			return position;
		}
		/**
		 * One holder field is shared by every getView call and reassigned on each call, so it only
		 * ever refers to the row being bound.
		 */
		private ViewHolder viewholder; 	
		
		//利用ViewHolder模式优化ListView Adapter类 
		
		   
		public View getView(int position, View convertView, ViewGroup parent) 
		{               
		     //when first time Load this view        
			 if(convertView==null)
			 {    
				 // A new row view has its seven views looked up once through ids and kept as its
				 // tag; a recycled view takes them back from that tag.
				 layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
				 convertView=layoutInflater.inflate(resource, null,false);
			 
				 viewholder=new ViewHolder();
				 viewholder.time=(TextView)convertView.findViewById(ids[0]);
				 viewholder.id=(TextView)convertView.findViewById(ids[1]);
				 viewholder.states=(TextView)convertView.findViewById(ids[2]);
				 viewholder.title=(TextView)convertView.findViewById(ids[3]);
				viewholder.msg=(TextView)convertView.findViewById(ids[4]);
					
				 viewholder.stateimg=(TextView)convertView.findViewById(ids[5]);
				 viewholder.url=(TextView)convertView.findViewById(ids[6]);
				 
			     convertView.setTag(viewholder);       
			 }
			 else
			 {
				 viewholder=(ViewHolder)convertView.getTag();
			 } 
			 // A failure part-way through is only printed, so a recycled row can keep the texts it
			 // showed before.
			 try
			 {
				 //阅读公告    设置已读未读
				String state=valueAt(position,2);	 
				// Only the exact string "0" shows the unread icon; any other state, including the
				// empty string valueAt gives for null, shows the read icon.
				if("0".equals(state))//未读
				{
				   viewholder.stateimg.setBackgroundResource(R.drawable.adcenter_read0);
				}
				else
				{
				  viewholder.stateimg.setBackgroundResource(R.drawable.adcenter_read1);
				}
				
				viewholder.time.setText(valueAt(position,0));
				viewholder.id.setText(valueAt(position,1));
				viewholder.states.setText(state);
				viewholder.title.setText(valueAt(position,3));
				viewholder.title.getPaint().setFakeBoldText(true);
				viewholder.msg.setText(valueAt(position,4));
				viewholder.url.setText(valueAt(position,5));
				viewholder.time.setFocusable(false);
				viewholder.stateimg.setFocusable(false);
				viewholder.states.setFocusable(false);
				viewholder.id.setFocusable(false);
		   }
		   catch(Exception e)
		   {
			   e.printStackTrace();
		   }
			 return convertView;    
		}
		private String valueAt(int position,int key)
		{
			// A missing key or a null value becomes an empty string, so setText never gets null;
			// the position must still lie within the list.
			Object value=adapterArrayList.get(position).get(keys[key]);
			return value==null?"":value.toString();
		}
		//使用类变量viewholder来暂存TextView实例 也就是一个容器viewholder，
		//将经常更新的内容放在viewholder中，然后在需要需要更新的地方直接使用viewholder.key访问..而不需要再带下面的方法去访问，
		//减少了findViewById的次数，在更新界面时起到了一定的优化效果
		public class ViewHolder
		{         
			public TextView time;
			public TextView id;
			public TextView states;
			public TextView title;
			public TextView msg;
			public TextView stateimg;
			public TextView url;
		}
	}
	
	private void setOnClickListener()
    {
        if(lvAd!=null)//公告列表
        {
        	// A click reads the id and the address back from the row's adid and adurl views, which
        	// getView filled from keys[1] and keys[5].
        	lvAd.setOnItemClickListener(new AdapterView.OnItemClickListener()
         	{   
         		public void onItemClick(AdapterView<?> adapterSMS, View view,
         				int arg2, long arg3)
         		{
         			//查看公告内容
         			TextView tvid=(TextView) view.findViewById(R.id.adid);	
         			final TextView tvurl=(TextView) view.findViewById(R.id.adurl);	
         			// Unlike tvid, tvurl is used without a null check, so every row layout must
         			// contain an adurl view.
         			final String strurl=tvurl.getText().toString().trim();
         			final int position=arg2;
         			String id="";
         			if(tvid!=null)
         			{
         		      try
         		      {
         			     id=tvid.getText().toString();
         		      }
         		      catch(Exception e)
         		      {
         		    	 e.printStackTrace();
         		    	 Tool.logOut("id==00=="+id+"   ====tvid="+tvid+"     =view=="+view);
         		      }
            		}
         			lookAnnouncement(id,strurl,position);
         		}
         	});
         	// Returning true consumes the long press, so no click follows it.
         	lvAd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
         	{   
         		public boolean onItemLongClick(AdapterView<?> adapterSMS, View view,
         				int position, long arg3)
         		{
         			TextView tvid=(TextView) view.findViewById(R.id.adid);	
         			final TextView tvurl=(TextView) view.findViewById(R.id.adurl);	
         			final String strurl=tvurl.getText().toString().trim();
         			final int idposition=position;
         			String id="";
         			if(tvid!=null)
         			{
         		      try
         		      {
         			     id=tvid.getText().toString();
         		      }
         		      catch(Exception e)
         		      {
         		    	 e.printStackTrace();
         		    	 Tool.logOut("id===="+id+"   ====tvid="+tvid+"     =view=="+view);
         		      }
            		}
         			showLongItem(view,id,strurl,idposition);
         			return true;
         		}
         	});
         	lvAd.setOnScrollListener(new AbsListView.OnScrollListener()
         	{
         		public void onScrollStateChanged(AbsListView view, int scrollState)
         	    {
         	    	Tool.closeInput(AlcAdCenter.this);//去掉键盘
         	    }

         	    public void onScroll(AbsListView view, int firstVisibleItem,
         	      int visibleItemCount, int totalItemCount) 
         	    {
         	    }
         	});
        }
	}
	    
	private void showLongItem(View view,final String id,final String url,final int position)
	{
		final String[] showName =
      {
		 "查看公告", "删除公告"
       };
      // The switch treats eventModel 0 as the first entry of showName, which views the
      // announcement, and 1 as the second, which asks for confirmation and then deletes.
      Tool.showDialogList(AlcAdCenter.this,"中华通公告",showName, new FastCallBack()
  	  {
  		public void callback(int eventModel,Object ob)
  		{
  			switch (eventModel)
  			{
  				case 0:
  					// 查看
  					lookAnnouncement(id,url,position);
  					break;
  				case 1:
  					//删除
  					            Tool.showDialogOKCancelButton(AlcAdCenter.this,"确   定", "取   消", 
  							    "确定删除该公告内容吗?", null, new FastCallBack()
				                {
  				                	public void callback(int eventModel,Object ob) 
  				                	{
  				                		try
  				                		{
  				                			if(arrayListAd!=null)
  				                			{
  				                				// The position captured at long-press time picks the
  				                				// list entry to remove. db.delAdvertis works by
  				                				// announcement id instead and is skipped when the id
  				                				// is empty.
  				                				int delid=position;
  				                				try
    						                	    {
  				                			      arrayListAd.remove(delid);
  				                			      if(db!=null&&id!=null&&!"".equals(id))
  				                			        db.delAdvertis(id);//根据公告编号，删除本地数据库信息
					                			}
    						                	catch(Exception e)
							                    {
							                		e.printStackTrace();
							                	}
				                		    	// Deleting the last row switches to the loading
				                		    	// layout, with its progress bar hidden and a
				                		    	// no-announcements message in place of the list.
				                		    	if(arrayListAd.size()<1&&relayout2!=null&&relayout3!=null)
   				                				{
   				                					if(relayout2!=null)
     				                				  relayout2.setVisibility(View.VISIBLE);
     				                				if(relayout3!=null)
     				                				  relayout3.setVisibility(View.GONE);
   				                					if(progressBar!=null)
      				                				   progressBar.setVisibility(View.GONE);
      				                				if(txtloading!=null)
   				                					 txtloading.setText("您当前没有公告");
   				                				}
   				                			}
  				                		}
  				                		catch(Exception e)
  				                		{
  				                			e.printStackTrace();
  				                		}
				                		// The list is refreshed after confirmation whether or not
				                		// the removal succeeded.
				                		notifyList();
  				                	}
  				                }, null);
  					break;
  				default:
  					break;
  			}
  		}
  	  }, true);	
	}
		   
	/**
	 * 查看公告方法
	 * @param id公告id
	 * @param url公告地址
	 * @param position公告所在Item列表中的位置
	 */
	public void lookAnnouncement(String id,String url,int position)
	{
		
		//查看公告，同时设置公告为已读
		if(url!=null&&!"".equals(url))
		{
		  
	       // The page opens first. Marking the row read follows and needs db, so without db the
	       // page opens but the row keeps its state. A null or empty address skips both steps.
	       showAd(url);
		    if(db!=null)
	        {
	    	   // The stored state and the row map both become "1", so after notifyList the row
	    	   // shows the read icon instead of the unread one.
	    	   db.updateAdvertis(id, "1");
	    	   //更新位置
	    	   int setid=position;
	    	   try 
	    	   {
	    		 // A position outside the list throws here and is only printed; by then the stored
	    		 // state has already been updated.
	    		 HashMap<String, Object> addmap=arrayListAd.get(setid);
	    		 if(addmap!=null)
		    	 {
	    			 addmap.put(formAd[2], "1");
	    			 if(arrayListAd!=null)
         	         {
         	        	arrayListAd.set(setid, addmap);
         	         }
	    			 notifyList();
		    	  }
	    	  } 
	    	  catch (Exception e) 
	    	  {
				e.printStackTrace();
	    	  }
	        }
		     
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The back key is always consumed here, and its steps match the back text handler in
		// initView.
		if(keyCode==KeyEvent.KEYCODE_BACK)
	    {
		    if(webView!=null&&webView.canGoBack())
		    {
		      webView.goBack();
		    }
		    else if(relayout3!=null&&relayout3.isShown()||
		    		relayout2!=null&&relayout2.isShown())
		    {
		    	finish();
		    }
		    else
		    {
		    	// Reached when the page has no history left and neither the list nor the loading
		    	// layout is shown; this returns to the list instead of closing.
		    	relayout2.setVisibility(View.GONE);
		        relayout3.setVisibility(View.VISIBLE);
		        relayout4.setVisibility(View.GONE);
		    }
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
