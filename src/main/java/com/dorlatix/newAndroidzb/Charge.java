/*
 * Shows the account recharge web page in a WebView and passes the login in the URL query. onCreate
 * shows a loading panel and then calls showWebUrl if Data.isConnect reports a connection; without
 * one, only the network settings prompt appears and the loading panel stays. showWebUrl sets up
 * the progress, navigation and error handlers. Once progress passes 50, the web panel replaces the
 * loading panel and is sized to the screen. Credentials come from static Data fields, and onResume
 * restores them from saved data when they are empty.
 */
package com.dorlatix.newAndroidzb;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dorlatix.newAndroidzb.uitl.Constant;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

public class Charge extends BaseActivity {

	LinearLayout lay_loading;
	LinearLayout chargeWeb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chargeweb);

		ApplicationBase.getThisApp().addActivity(this);

		initView();
		setShow(0);
		String url;
		if (!Data.isConnect(Charge.this)) {
			Tool.showSetNet(this);
		} else {
			// pwd is an MD5 digest of the username, a fixed string and the password, so the URL
			// carries the digest rather than the password.
			url = Data.getWebUrl() + "/mini/pay/pay.asp";
			showWebUrl(url, Tool.MD5(Data.username + "$%^2cDFs3" + Data.password));
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (Data.username == null || Data.username.equals("") || Data.password == null || Data.password.equals("")) {
			Data.getSaveData(this);
		}

	}

	private void initView() {
		lay_loading = (LinearLayout) findViewById(R.id.layoutload);
		chargeWeb = (LinearLayout) findViewById(R.id.chargeWeb);

	}

	/**
	 * An id of 0 shows the loading panel and hides the web panel; any other id does the reverse.
	 */
	private void setShow(int id) {
		if (id == 0) {// 加载中
			lay_loading.setVisibility(View.VISIBLE);
			chargeWeb.setVisibility(View.GONE);
		} else {
			lay_loading.setVisibility(View.GONE);
			chargeWeb.setVisibility(View.VISIBLE);

		}
	}

	private void showWebUrl(String weburl, String pwd) {
		final WebView showWeb = (WebView) findViewById(R.id.chargeView);
		showWeb.requestFocus(View.FOCUS_DOWN);

		showWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		 showWeb.setWebChromeClient(new WebChromeClient() {
			 @Override
			 public void onProgressChanged(WebView view, int newProgress) {
			 // This runs several times per load, and every call above 50 repeats the resize.
			 if(newProgress>50){
				 setShow(1);
					Rect frame = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					int statusBarHeight = frame.top;
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int width = dm.widthPixels;
					int height = dm.heightPixels;
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) showWeb.getLayoutParams();
					if (DesktopUI.butoomBar != null && DesktopUI.butoomBar.layoutdecktopbutton != null) {
						// 调整大小
					    params.height = height  - DesktopUI.butoomBar.layoutdecktopbutton.getHeight()- statusBarHeight;
					}else{
						    params.height = height  - statusBarHeight;
					}
					params.width = width;
					showWeb.setLayoutParams(params);
			   }
		   }
		});
		
		// This replaces the cache mode set above, so the page is fetched without the cache.
		showWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The query carries the username, the digest, the app version, the platform and the link
		// id.
		showWeb.loadUrl(weburl + "?username=" + Data.username + "&pwd=" + pwd
				+ "&ver=" + Data.versions + "&platform=" + Data.platform
				 + "&linkid=" + Constant.ZHCALL_LINKID);
		showWeb.setWebViewClient(new WebViewClient() {
			@Override
			/* 不用系统内置浏览器打开网页 */
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link stays in this WebView; returning true stops the default handling, and
				// with no connection the network prompt is shown instead.
				if (Data.isConnect(Charge.this)) {
					view.loadUrl(url);
				} else {
					Tool.showSetNet(Charge.this);
				}
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Logs the error code, then replaces the failed page with the bundled error.html
				// asset.
				Data.SaveToSD("=charge=errorCode=" + errorCode);
					if(view != null)
					{
			    		try
			    		{
			    		    view.loadUrl("file:///android_asset/error.html");
			    		}
			    		catch (Exception e)
			    		{
			    		    e.printStackTrace();
			    		    Tool.logOut("==onReceivedError=e==" +e.getMessage());
			    		}
					}
			};
		});
		showWeb.setFocusable(true);

	}

	/*
	 * 处理返回键的动作
	 * 
	 * @see com.dorlatix.newAndroidzb.view.base.BaseActivity#onKeyDown(int,
	 * android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean ret = false;
		// Back goes to Data.showTips instead of closing the page directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) // 按下的是BACK
		{
			Data.showTips(this);
			ret = true;

		} else {
			ret = super.onKeyDown(keyCode, msg);
		}
		return ret;
	}


}
