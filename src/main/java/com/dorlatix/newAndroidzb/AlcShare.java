package com.dorlatix.newAndroidzb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.uitl.Constant;

import java.net.URLDecoder;

public class AlcShare extends Activity {

	/**
	 * Visible while the page loads (setShow(0)); chargeWeb is visible for any other index.
	 */
	RelativeLayout lay_loading;
	RelativeLayout chargeWeb;
	boolean IsLoadSuccess = false;
	TextView tvTitle;
	TextView text_back;

	/**
	 * Replaced by a new instance each time initView runs; the re-invite dialog callback reads it
	 * through the class, so it uses the latest activity's helper.
	 */
	public static SMSHelper smsHelper = new SMSHelper();
	WebView showWeb;
	String reInvite;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alcshare);

		ApplicationBase.getThisApp().addActivity(this);
		initView();
		// Shows the loading layout first; it stays until progress passes 70 or an error occurs.
		setShow(0);
		// Reloads stored login data when either value is null or empty, so the query string and
		// hash below are not built from blanks.
		if (Data.username == null || Data.username.equals("") || Data.password == null || Data.password.equals("")) {
			Data.getSaveData(this);
		}
		if (!Data.isConnect(AlcShare.this)) {
			setShow(1);
			Tool.showSetNet(AlcShare.this);
		} else {
			showWebUrl(Data.getWebUrl() + "/share/index.asp",
					Tool.MD5(Data.username + "SALT_PLACEHOLDER" + Data.password));
		}
	}

	public void onResume() {
		super.onResume();
		if (Data.username == null || Data.username.equals("") || Data.password == null || Data.password.equals("")) {
			Data.getSaveData(this);
		}
	}

	public void onDestroy() {
		super.onDestroy();

		// Failures here are ignored so that onDestroy still completes.
		try {
			smsHelper.UNListener(this);
		} catch (Exception ex) {
		}

	}

	private void initView() {
		lay_loading = (RelativeLayout) findViewById(R.id.linelayout2);
		chargeWeb = (RelativeLayout) findViewById(R.id.linelayout4);
		tvTitle = (TextView) findViewById(R.id.text_title);
		text_back = (TextView) findViewById(R.id.text_back);
		text_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The title-bar back text behaves like the hardware back key: step back in WebView
				// history, or close the activity when there is none.
				if (showWeb != null && showWeb.canGoBack())
					showWeb.goBack();
				else
					finish();
			}
		});

		smsHelper = new SMSHelper();
		smsHelper.Listener(this);
	}

	private void setShow(int index) {
		if (index == 0) {
			lay_loading.setVisibility(View.VISIBLE);
			chargeWeb.setVisibility(View.GONE);
		} else {
			lay_loading.setVisibility(View.GONE);
			chargeWeb.setVisibility(View.VISIBLE);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check makes a held key pop only one page per press.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			if (showWeb != null && showWeb.canGoBack())
				showWeb.goBack();
			else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setBrowerTitle(Uri uri) {
		// 设置标题
		String UrlTitle = (uri != null && uri.isHierarchical() == true ? uri.getQueryParameter("title")
				: null);
		if (Tool.stringEmpty(UrlTitle))
			tvTitle.setText("分享赚话费");
		else
			tvTitle.setText(UrlTitle);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebUrl(String url, String pwd) {
		try {
			showWeb = (WebView) findViewById(R.id.webView);
			showWeb.requestFocus(View.FOCUS_DOWN);

			WebSettings setting = showWeb.getSettings();
			setting.setJavaScriptEnabled(true);
			setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

			showWeb.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int newProgress) {
					// Runs on every progress callback above 70, so the web layout is revealed
					// before loading finishes.
					if (newProgress > 70) {
						IsLoadSuccess = true;// 如果大于70则证明网页可以加载
						setShow(1);
					}
					// When loading completes, sets the WebView height to screen height minus the
					// status bar and minus the desktop bottom bar if it exists; for example 1920 -
					// 75 - 150 = 1695 pixels.
					if (newProgress >= 100) {
						if (!Tool.stringEmpty(view.getUrl())) {
							Uri uri = Uri.parse(view.getUrl());
							setBrowerTitle(uri);
						}
						Rect frame = new Rect();
						AlcShare.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
						int statusBarHeight = frame.top;
						DisplayMetrics dm = new DisplayMetrics();
						AlcShare.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
						int screenWidth = dm.widthPixels;
						int screenHeight = dm.heightPixels;
						
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showWeb.getLayoutParams();
						if (DesktopUI.butoomBar != null && DesktopUI.butoomBar.layoutdecktopbutton != null)
							params.height = screenHeight - DesktopUI.butoomBar.layoutdecktopbutton.getHeight()
									- statusBarHeight;
						else
							params.height = screenHeight - statusBarHeight;

						params.width = screenWidth;
						showWeb.setLayoutParams(params);
					}
				}
			});

			// Replaces the cache mode set above, so this page loads without the cache.
			showWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			showWeb.loadUrl(url + "?username=" + Data.username + "&pwd=" + pwd + "&ver=" + Data.versions
					+ "&perform=android" + "&linkid=" + Constant.ZHCALL_LINKID + "&rel=PB");
			showWeb.setWebViewClient(new WebViewClient() {

				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					String cmd = null;
					if (url.startsWith("ailiao://")) {
						// Commands run only when the page now shown has the same host as the
						// server URL; otherwise cmd stays null and the link is dropped.
						if (isServerPage(view))
							cmd = url.substring("ailiao://".length());
						if (cmd != null) {
							// Splits on a literal pipe, so "againinvite|X" gives ["againinvite",
							// "X"]; the second element is the argument.
							final String[] Instruction = cmd.split("\\|");
							if (Instruction != null && Instruction.length > 0) {
								if (Instruction[0].equals("invite")) {
									Tool.forwardTarget1(AlcShare.this, ContactInviteUI.class);
								} else if (Instruction[0].equals("againinvite")) {

									// Kept in a field so the dialog callback can read it after the
									// user confirms.
									reInvite = Instruction[1].toString();
									Tool.showDialogOKCancelButton(AlcShare.this, "确   定", "取   消",
											"中华通将通过您的手机再次发送短信,提醒对方尽快安装激活中华通，是否继续?", null,
											new FastCallBack() {

												@Override
												public void callback(int eventModel, Object ob) {
													try {
														AlcShare.smsHelper.SendInviteSms(reInvite, true, null);
													} catch (Exception ex) {
														ex.printStackTrace();
														Tool.logOut("===========AlcShare.smsHelper==" + ex.getMessage());
														Toast.makeText(AlcShare.this, "邀请短信发送失败", Toast.LENGTH_SHORT).show();
														return;
													}
													Tool.showDialogOKButton(AlcShare.this, "邀请短信已提交成功", null, new FastCallBack(){

														@Override
														public void callback(int eventModel, Object ob) {
														}
														
													});
												}

											}, null);

								} else if (Instruction[0].equals("copypast")) {
									// The argument is URL-decoded before copying; for example
									// "a%20b" becomes "a b".
									SetClipboardData(URLDecoder.decode(Instruction[1]));
								} else if (Instruction[0].equals("targeturl")) {
									if (Data.isConnect(AlcShare.this)) {
										// Sends the argument to whatever app handles ACTION_VIEW,
										// outside this WebView.
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										Uri content_uri_browsers = Uri.parse(Instruction[1]);
										intent.setData(content_uri_browsers);
										startActivity(intent);
									} else
										Tool.showSetNet(AlcShare.this);
								}

							}
						}
					} else {
						// For ordinary links, shows the network-settings prompt when offline;
						// otherwise the link is loaded here with its title updated.
						if (!Data.isConnect(AlcShare.this)) {
							setShow(1);
							Tool.showSetNet(AlcShare.this);
						} else {
							if (!Tool.stringEmpty(url)) {
								try {
									Uri packUrl = Uri.parse(url);
									CheckCanPostNewAppToUrl(packUrl, false);
								} catch (Exception e) {

								}
							}
						}
					}
					// Returning true for every URL means the WebView never navigates by itself;
					// every load goes through the code above.
					return true;
				}

				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// Shows the web layout and loads the bundled error page in place of the failed
					// URL.
					setShow(1);
					if (view != null) {
						try {
							view.loadUrl("file:///android_asset/error.html");
						} catch (Exception ex) {
							ex.printStackTrace();
							Tool.logOut("==onReceivedError=e==" + ex.getMessage());
						}
					}
				}

			});

		} catch (Exception e) {
			System.out.println("------------" + e.getMessage());
		}
	}

	/**
	 * Compares hosts without regard to case; it returns false when there is no current URL or
	 * either host is null.
	 */
	private boolean isServerPage(WebView view) {
		String current = view != null ? view.getUrl() : null;
		if (Tool.stringEmpty(current))
			return false;
		String host = Uri.parse(current).getHost();
		String serverHost = Uri.parse(String.valueOf(Data.getWebUrl())).getHost();
		return host != null && serverHost != null && host.equalsIgnoreCase(serverHost);
	}

	private void SetClipboardData(String copyText) {
		// The toast appears only when the clipboard helper reports success.
		if (Tool.setClipboardString(copyText)) {
			Toast.makeText(this, "链接复制成功.现在可以粘贴到qq、微信、米聊、飞信等软件并发给朋友了.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置标题并加载链接
	 */
	private void CheckCanPostNewAppToUrl(Uri uri, boolean IsCache) {
		if (uri != null) {
			// 设置标题
			setBrowerTitle(uri);

			showWeb.loadUrl(uri.toString());
		}
	}

}
