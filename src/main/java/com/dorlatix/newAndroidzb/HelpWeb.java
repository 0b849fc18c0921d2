/*
 * Activity that shows one of three help pages in a WebView. The static showIndex picks the page
 * and must be set before the activity is shown. Each onResume reloads saved credentials if they
 * are missing, sets the title, and loads the page with the user name and an MD5 token of user name
 * and password as query parameters. The page loads with a progress dialog that closes once loading
 * passes 50 percent.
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
import android.widget.TextView;

import com.dorlatix.newAndroidzb.view.base.BaseActivity;

public class HelpWeb extends BaseActivity {
	public static int showIndex = 0;
	public static int backIndex;
	String showText;
	TextView helptitel;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.helpweb);
		ApplicationBase.getThisApp().addActivity(this);	
		helptitel = (TextView) findViewById(R.id.helptoptitle);
	}	
	@Override
	public void onResume() {

		super.onResume();
		// Saved data is reloaded only when the user name or password is null or empty, so the
		// token below has both values.
		if(Data.username == null || Data.username.equals("")||Data.password == null || Data.password.equals(""))
		{
			Data.getSaveData(this);
		}
		// Any showIndex other than 0, 1 or 2 loads nothing and leaves the title unchanged.
		if(showIndex == 0)
		{
			helptitel.setText("系统帮助");
			showWebUrl(Data.getWebUrl()+"/mini/help/index.asp",Tool.MD5(Data.username+"$%AD2#s3"+Data.password));
		}
		else if(showIndex == 1)
		{
			helptitel.setText("充值帮助");
			showWebUrl(Data.getWebUrl()+"/mini/sys/help.asp",Tool.MD5(Data.username+"$%AD2#s3"+Data.password));
		}
		else if(showIndex == 2)
		{
			helptitel.setText("关于我们");
			showWebUrl(Data.getWebUrl()+"/mini/sys/about.asp",Tool.MD5(Data.username+"$%AD2#s3"+Data.password));
		}
	}
	/**
	 * Called on every onResume, so the clients are set again and the page reloads each time the
	 * activity comes back; the cached copy is used when one exists.
	 */
	private void showWebUrl(String url,String pwd) {
		final WebView showWeb = (WebView) findViewById(R.id.helpView);
		showWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		showWeb.requestFocus(View.FOCUS_DOWN);
		{

			showWeb.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					// Past 50 percent progress, this closes the dialog and sizes the view to the
					// full screen width and to the screen height minus the status bar minus 15 px.
					// Later progress events repeat the same sizing.
					if (progress > 50) {
						Tool.closeDialogProgress();
						Rect frame = new Rect();
						HelpWeb.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
						int statusBarHeight = frame.top;
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int screenWidth = dm.widthPixels;
						int screenHeight = dm.heightPixels;
						LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) showWeb.getLayoutParams();
						linearParams.height = screenHeight-15-statusBarHeight;
						linearParams.width = screenWidth;
						showWeb.setLayoutParams(linearParams);
					}
				}
			});

			Tool.showDialogProgress(this,"正在加载页面,请稍候...",true);
			showWeb.loadUrl(url+"?username="+Data.username+"&pwd="+pwd);
			
			showWeb.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});

			showWeb.setFocusable(true);
		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
				return super.onKeyDown(keyCode, event);
	}

}
