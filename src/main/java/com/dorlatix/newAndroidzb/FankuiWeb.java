/*
 * Shows the feedback web page in a WebView. onCreate reloads missing credentials, checks the
 * network and then loads feedback.asp with the username, version, server IP, device model, APN
 * name and an MD5 token in the query. The static backIndex decides where the back key leads.
 */
package com.dorlatix.newAndroidzb;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.valnerio.tcp.CallManager;
import com.dorlatix.newAndroidzb.view.MoreActivity;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

public class FankuiWeb extends BaseActivity {
	/**
	 * Set by the caller before starting. goBack maps 0 to 6 to a target, and any other value makes
	 * back do nothing, although the key is still consumed.
	 */
	public static int backIndex=0;//从哪个页面进来，决定返回的目标页面
	private LinearLayout linetop;//布局控件
	public static int showIndex;//显示哪一页
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		setContentView(R.layout.fankuiweb);
		ApplicationBase.getThisApp().addActivity(this);
		linetop = (LinearLayout) findViewById(R.id.line1);
		if(Data.username==null||Data.username.equals("")||Data.password==null||Data.password.equals("")) {//取出保存的定制信息
			Data.getSaveData(this);
		}
        if(!Data.isConnect(FankuiWeb.this)) {//判断是否有网
        	Tool.showSetNet(FankuiWeb.this);
        } else {
        	// The pwd token is Tool.MD5 of the username, version and server IP concatenated with a
        	// fixed suffix.
        	showWebUrl(Data.getWebUrl()+"/mini/sys/feedback.asp",
        			Tool.MD5(Data.username+Data.versions+CallManager.SERVERIP+"@#$!d"));
        }
	}
	
	public void onResume() {
		super.onResume();
		if(Data.username==null||Data.username.equals("")||Data.password==null||Data.password.equals("")) {//取出保存的定制信息
			Data.getSaveData(this);
		}
	}
	
	//返回按钮
	private void goBack() {
    	// Values 0 to 4 and 6 open DesktopUI tabs through forwardTargetValue1; 5 opens DialQQList
    	// through forwardTarget.
    	if(backIndex == 0) {
    		Tool.forwardTargetValue1(this,DesktopUI.DIAL);
    	} else if(backIndex == 1) {
    		Tool.forwardTargetValue1(this,DesktopUI.CONTACT);
    	} else if(backIndex == 2) {
    		Tool.forwardTargetValue1(this,DesktopUI.SMSOLD);
    	} else if(backIndex == 3) {
    		Tool.forwardTargetValue1(this,DesktopUI.CHARGE);
    	} else if(backIndex == 4) {
    		Tool.forwardTargetValue1(this,DesktopUI.SETTING);
    	} else if(backIndex == 5) {
    		Tool.forwardTarget(this,DialQQList.class);
    	} else if(backIndex == 6) {
    		Tool.forwardTargetValue1(this,DesktopUI.SMS);
    	}
	}
	
	//--加载指定的页面
    private void showWebUrl(String Url,String pwdv) {
    	try {
            final WebView showWeb = (WebView) findViewById(R.id.helpView);
            showWeb.requestFocus(130);
            // Cached content is used whenever it exists, even if expired, and the network is used
            // otherwise.
            showWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            showWeb.setWebChromeClient(new WebChromeClient() {
            	public void onProgressChanged(WebView view, int progress) {
                    // Runs on every progress update above 50. It closes the dialog and sizes the
                    // WebView to the screen width and to the screen height minus the top bar and
                    // the status bar. For example, 1280 - 96 - 50 = 1134 pixels.
                    if(progress>50) {//关闭进度条
                    	Tool.closeDialogProgress();
                        Rect frame = new Rect();   
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                        int statusBarHeight = frame.top;   //手机屏幕的状态栏高度 
                        //获取屏幕的宽和高   
                        DisplayMetrics dm = new DisplayMetrics();
                        FankuiWeb.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int screenWidth = dm.widthPixels;
                        int screenHeight = dm.heightPixels;
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) showWeb.getLayoutParams(); 
                        params.height = screenHeight-linetop.getHeight()-statusBarHeight;
                        params.width = screenWidth;
                        showWeb.setLayoutParams(params); 
                    }
                }
            });
            // The dialog opens before loading starts and is closed by the chrome client above.
            Tool.showDialogProgress(FankuiWeb.this, "正在加载页面,请稍候...", true);
            String apnName="";
            try {//无权读取APN(Android 4.2起)时照常加载
            	apnName=Data.getCurrentApnForWeb(FankuiWeb.this);
            } catch(Exception e) {
            }
            // The gk value holds the server IP followed by the model and NetType in parentheses.
            // Values are concatenated without URL encoding, and apnName stays empty if the lookup
            // throws.
            showWeb.loadUrl(Url+"?username="+Data.username+"&ver="+Data.versions+"&gk="+CallManager.SERVERIP
            		+"("+MoreActivity.getModel()+")"+"(NetType="+apnName+")"+"&pwd="+pwdv);
            // Every link the user follows loads in this same WebView instead of leaving the app.
            showWeb.setWebViewClient(new WebViewClient() {
	            public boolean shouldOverrideUrlLoading (WebView view, String url) {
	                view.loadUrl(url);
	                return true;
	            }
            });
            showWeb.setFocusable(true);
    	} catch(Exception ex) {
    		
    	}
    }
    
    //重写手机返回键
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Every back press is consumed and routed through goBack.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		goBack();
			return true;
		}
    	return super.onKeyDown(keyCode, event);
    }
}
