/*
 * Activity that shows the user's balance page in a WebView. onCreate registers the activity with
 * ApplicationBase, binds the views and listeners, reloads saved credentials when any is missing,
 * and then calls readMoney. readMoney builds a query with the username, an MD5 hash of the
 * credentials, version, platform, isshow and link id. When loading passes 50 %, the spinner is
 * swapped for the page and the WebView is resized to fill the screen below the title and status
 * bar. The back button and the back key step through the WebView history before closing.
 */
package com.dorlatix.newAndroidzb;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlatix.newAndroidzb.uitl.Clog;
import com.dorlatix.newAndroidzb.uitl.Constant;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

public class LookMoney extends BaseActivity {
    private TextView backTextView;
    private TextView changeTextView;
    private RelativeLayout showLoadLayout;
    private WebView webView;
    private LinearLayout showWebViewLayout;
    private RelativeLayout titleLayout;

    /**
     * "1" when ApplicationBase.isNoCharge is set (the charge button is hidden), otherwise "0";
     * sent as the isshow parameter.
     */
    private String isshow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.look_money);
        ApplicationBase.ThisApp.addActivity(this);
        initConView();
        initListener();
        // Saved data is reloaded only when the username or password is null or empty.
        if (Data.username == null || Data.username.equals("") || Data.password == null || Data.password.equals("")) {
            Data.getSaveData(this);
        }
        readMoney();
    }

    private void initConView() {
        backTextView = (TextView) findViewById(R.id.look_back);
        changeTextView = (TextView) findViewById(R.id.look_change);
        if (ApplicationBase.isNoCharge) {
            changeTextView.setVisibility(View.GONE);
            isshow = "1";
        } else {
            isshow = "0";
        }
        showLoadLayout = (RelativeLayout) findViewById(R.id.show_load);
        showWebViewLayout = (LinearLayout) findViewById(R.id.layoutWeb);
        webView = (WebView) findViewById(R.id.webView);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
    }

    private void initListener() {
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Goes back in page history first; only with no history left does the activity
                // close.
                if (webView != null && webView.canGoBack()) {
                    try {
                        webView.goBack();
                    } catch (Exception e) {

                    }
                } else {
                    finish();
                }
            }
        });
        changeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the charge screen through Tool with the DesktopUI.CHARGE target.
                Tool.forwardTargetValue(LookMoney.this, DesktopUI.CHARGE);
            }
        });
    }

    private void readMoney() {
        // The pwd parameter is the MD5 of username, a fixed string and password joined together,
        // so the plain password does not appear in the URL.
        showWebUrl(Data.getWebUrl() + "/mini/sys/getuserval.asp",
                Tool.MD5(Data.username + "SALT_PLACEHOLDER" + Data.password));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebUrl(String url, String pwd) {
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            // Replaced by LOAD_NO_CACHE before loadUrl, so the page is always fetched from the
            // network.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    int currentProgress = newProgress;
                    // Runs on every progress update above 50, so the resize repeats until loading
                    // ends.
                    if (currentProgress > 50) {
                        showWebViewLayout.setVisibility(View.VISIBLE);
                        showLoadLayout.setVisibility(View.GONE);
                        Rect frame = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                        int statusBarHeight = frame.top;
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int screenWidth = dm.widthPixels;
                        int screenHeight = dm.heightPixels;
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
                        // Height is the screen minus the title bar and status bar; for example
                        // 1920 − 150 − 72 = 1698 pixels.
                        params.height = screenHeight - titleLayout.getHeight() - statusBarHeight;
                        params.width = screenWidth;
                        webView.setLayoutParams(params);
                        webView.requestFocus();
                    }
                }
            });
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // The log copy masks the hash as "***"; the loaded URL carries the real value.
            Clog.d(getClass().getSimpleName(),
                    url + "?username=" + Data.username + "&pwd="
                            + "***" + "&ver=" + Data.versions
                            + "&platform=" + Data.platform + "&isshow=" + isshow + "&linkid="
                            + Constant.ZHCALL_LINKID);
            webView.loadUrl(url + "?username=" + Data.username + "&pwd="
                    + pwd + "&ver=" + Data.versions
                    + "&platform=" + Data.platform + "&isshow=" + isshow + "&linkid="
                    + Constant.ZHCALL_LINKID);
            // Registered after loadUrl; every link the page opens is loaded in this same WebView
            // instead of an external browser.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    view.requestFocus();
                    return true;
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, either to go back a page or to close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView != null && webView.canGoBack()) {
                try {
                    webView.goBack();
                } catch (Exception e) {

                }
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
