/*
 * Hosts the app's tabs (dial, contacts, messages, charge, more) as child activities of one
 * ActivityGroup, showing the current tab's window in a scroll container above a bottom bar.
 * onCreate and onNewIntent pick a tab index from intent extras or remembered state. onResult maps
 * that index to an activity class, and loadingView starts that activity under its class name and
 * swaps its decor view into the container. The static desktopUI, BackIndex and IsUserCallbackDesk
 * outlive a single instance, so returning to the desktop reopens the last tab rather than the dial
 * pad.
 */
package com.dorlatix.newAndroidzb;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.dorlatix.control.CustomScrollView;
import com.dorlatix.control.DesktopButtomBar;
import com.dorlatix.newAndroidzb.view.MoreActivity;

import java.util.HashMap;
import java.util.Timer;

public class DesktopUI extends ActivityGroup {
	public static final String TAG = "DesktopUI";
	/**
	 * Tab indexes used by onResult and BackIndex. onResult maps 0 to 4, so EXIT, which equals
	 * CHARGE, opens the charge tab, and SMSOLD matches no case.
	 */
	public static final int DIAL = 0;
	public static final int CONTACT = 1;
	public static final int SMS = 2;
	public static final int CHARGE = 3;
	public static final int SETTING = 4;
	public static final int SMSOLD = 5;
	public static final int EXIT = 3;
	/**
	 * Points at the live instance; onDestroy clears it only while it is still this object.
	 */
	public static DesktopUI desktopUI = null;
	/**
	 * Name of the int extra that carries the tab index to open.
	 */
	public static String requestCode = "SubModel";

	public static Integer hight;
	public static boolean isGG = false;
	public static InputMethodManager imm;

	/**
	 * The dial touch handler and setButtonView(int) choose the dial background from this flag;
	 * loadingView sets it to true whenever a non-dial tab opens.
	 */
	public static boolean isShow = true;

	public static boolean IsClick = true;

	public static long tempTime = 0;
	public static DesktopButtomBar butoomBar;

	private CustomScrollView container;
	/**
	 * Holds the last decor view for each activity class, refreshed whenever that tab is loaded.
	 */
	private HashMap<Class<?>, View> tabViews = new HashMap<Class<?>, View>();
	/**
	 * Class of the tab currently shown, compared by reference to skip reloading the same tab.
	 */
	private Object prevView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.desktop);
		desktopUI = this;
		BootReceiver.IsStartFormBoot = false;
		ApplicationBase.getThisApp().addActivity(this);
		initConView();
		// Reset only after initConView has read it, so a relaunch that follows onStop, back or
		// home restores BackIndex instead of the dial tab.
		IsUserCallbackDesk = false;
		setClickListener();
	}
	@Override
	public void onResume() {
		super.onResume();

	}
	@Override
	public void onPause() {
		super.onPause();
	}
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	public synchronized static void setButtonView(boolean argIsshow) {
		isShow = argIsshow;
	}
	public static boolean getButtonView() {
		return isShow;
	}
	private Timer GetFileTimeTask = null;
	@Override
	protected void onStop() {
		IsUserCallbackDesk = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Leaves the static references alone if a newer instance has already replaced them.
		if (desktopUI == this) {
			desktopUI = null;
			butoomBar = null;
		}
		if (GetFileTimeTask != null) {
			GetFileTimeTask.cancel();
			GetFileTimeTask = null;
		}
		super.onDestroy();
	}

	public void initConView() {
		butoomBar = (DesktopButtomBar) findViewById(R.id.desktop_buttombar);
		butoomBar.bindLinearLayout(this);
		container = (CustomScrollView) findViewById(R.id.conBody);
		container.removeAllViews();
		tabViews.clear();
		onResult(getSubModel());
	}
	public void setClickListener() {
		butoomBar.tvdial.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Tapping the dial tab while it is already shown does not reload it; instead it
				// broadcasts the dial action with isshow set to true.
				if (prevView != NewDial.class) {
					loadingView(NewDial.class);
				} else {
					Intent intent = new Intent();
					intent.setAction("com.valnerio.NewDial");
					intent.putExtra("isshow", true);
					DesktopUI.this.sendBroadcast(intent);
				}
			}
		});
		OnTouchListener dialTouch = new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// ACTION_DOWN and ACTION_UP both pick the dial background from isShow; only
				// ACTION_UP switches tabs or sends the broadcast.
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					if (butoomBar != null && butoomBar.dial != null) {
						if (isShow) {
							butoomBar.dial
									.setBackgroundResource(R.drawable.call_menu_up);
						} else {
							butoomBar.dial
									.setBackgroundResource(R.drawable.call_menu_downs);
						}
					}
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					if (butoomBar != null && butoomBar.dial != null) {
						if (isShow) {
							butoomBar.dial
									.setBackgroundResource(R.drawable.call_menu_up);
						} else {
							butoomBar.dial
									.setBackgroundResource(R.drawable.call_menu_downs);
						}
					}
					if (prevView != NewDial.class) {
						loadingView(NewDial.class);
					} else {
						Intent intent = new Intent();
						intent.setAction("com.valnerio.NewDial");
						intent.putExtra("isshow", true);
						DesktopUI.this.sendBroadcast(intent);
					}
				}
				return true;
			}
		};
		butoomBar.dial.setOnTouchListener(dialTouch);
		butoomBar.layoutdial.setOnTouchListener(dialTouch);
		butoomBar.tvcontact.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (prevView != Contect.class) {
					loadingView(Contect.class);
				}
			}
		});
		OnTouchListener contactTouch = new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returns false, leaving the event unconsumed, when contacts is already shown.
				// Otherwise the tab loads on the first event of the touch, which sets prevView, so
				// later events in the same gesture take this early return.
				if (prevView == Contect.class) {
					return false;
				}
				loadingView(Contect.class);
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					butoomBar.contact.setBackgroundResource(R.drawable.menu_2s);
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					butoomBar.contact.setBackgroundResource(R.drawable.menu_2);
				}
				return true;
			}
		};
		butoomBar.contact.setOnTouchListener(contactTouch);
		butoomBar.layoutcontact.setOnTouchListener(contactTouch);
		butoomBar.tvsms.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				loadingView(Newsmsmain.class);
			}
		});
		OnTouchListener chatTouch = new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Unlike contacts, messages load only on ACTION_UP, after the pressed background
				// set on ACTION_DOWN is reset.
				if (prevView == Newsmsmain.class) {
					return false;
				}
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					butoomBar.sms
							.setBackgroundResource(R.drawable.menu_3s);

				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					butoomBar.sms
							.setBackgroundResource(R.drawable.menu_3);
					loadingView(Newsmsmain.class);

				}
				return true;
			}
		};
		butoomBar.sms.setOnTouchListener(chatTouch);
		butoomBar.layoutsms.setOnTouchListener(chatTouch);
		butoomBar.tvcharge.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				loadingView(Charge.class);
			}
		});
		OnTouchListener chargeTouch = new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (prevView == Charge.class) {
					return false;
				}

				loadingView(Charge.class);
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					butoomBar.charge
							.setBackgroundResource(R.drawable.menu_4s);
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					butoomBar.charge
							.setBackgroundResource(R.drawable.menu_4);
				}
				return true;
			}
		};
		butoomBar.charge.setOnTouchListener(chargeTouch);
		butoomBar.layoutcharge.setOnTouchListener(chargeTouch);
		butoomBar.tvsetting.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Drops taps that come within 1000 ms of tempTime. For example, with tempTime at
				// 5000 and now at 5600, the 600 ms gap is too small. After a pass, tempTime goes
				// back to 0.
				long currentTime = System.currentTimeMillis();
				if (currentTime - tempTime >= 1000) {
					tempTime = 0;
				} else {
					return;
				}
				loadingView(MoreActivity.class);
			}
		});
		OnTouchListener settingTouch = new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Uses the same 1000 ms gate as the click handler, but a dropped event still
				// returns true, so it is consumed.
				long currentTime = System.currentTimeMillis();
				if (currentTime - tempTime >= 1000) {
					tempTime = 0;
				} else {
					return true;
				}
				if (prevView == MoreActivity.class) {
					return false;
				}


				loadingView(MoreActivity.class);
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					butoomBar.setting
							.setBackgroundResource(R.drawable.menu_5s);
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					butoomBar.setting
							.setBackgroundResource(R.drawable.menu_5);
				}
				return true;
			}
		};
		butoomBar.setting.setOnTouchListener(settingTouch);
		butoomBar.layoutsetting.setOnTouchListener(settingTouch);
	}
	/**
	 * 0 hides the bottom bar row. Any other value shows it and sets the dial background the
	 * opposite way from the touch handler: isShow true gives call_menu_downs here but call_menu_up
	 * there.
	 */
	public void setButtonView(int argType) {
		try {
			if (butoomBar == null
					|| butoomBar.layoutdecktopbutton == null) {
				return;
			}
			if (argType == 0) {
				butoomBar.layoutdecktopbutton.setVisibility(View.GONE);
			} else {
				butoomBar.layoutdecktopbutton.setVisibility(View.VISIBLE);
				if (butoomBar.dial != null) {
					if (isShow) {
						butoomBar.dial
								.setBackgroundResource(R.drawable.call_menu_downs);
					} else {
						butoomBar.dial
								.setBackgroundResource(R.drawable.call_menu_up);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Becomes true once the user leaves through onStop, back or home; read when no explicit tab
	 * index is given.
	 */
	public static Boolean IsUserCallbackDesk = false;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
			// Back goes to the current child activity instead of finishing the group, and the
			// event is consumed.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

				getLocalActivityManager().getCurrentActivity().onKeyDown(
						keyCode, event);
				IsUserCallbackDesk = true;
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
				Intent MyIntent = new Intent(Intent.ACTION_MAIN);
				MyIntent.addCategory(Intent.CATEGORY_HOME);
				startActivity(MyIntent);
				IsUserCallbackDesk = true;
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				// Menu opens the child activity's options menu; the key is consumed whether or not
				// that works.
				Activity ac = getLocalActivityManager().getCurrentActivity();
				if (ac != null) {
					try {
						ac.openOptionsMenu();
					} catch (Exception e) {
						return true;
					}
					return true;
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Last tab chosen through loadingView; starts at CONTACT.
	 */
	private static int BackIndex = CONTACT;
	public void loadingView(Class<?> cls) {
		// Records the tab index into BackIndex; classes other than the five tabs leave it
		// unchanged.
		if (cls.getName().equals(NewDial.class.getName())) {
			BackIndex = DIAL;
		} else if (cls.getName().equals(Contect.class.getName())) {
			BackIndex = CONTACT;
		} else if (cls.getName().equals(Newsmsmain.class.getName())) {
			BackIndex = SMS;
		} else if (cls.getName().equals(Charge.class.getName())) {
			BackIndex = CHARGE;
		} else if (cls.getName().equals(MoreActivity.class.getName())) {
			BackIndex = SETTING;
		}
		// The dial tab is restarted on every call; other tabs restart only when they differ from
		// prevView.
		if (prevView != cls || prevView == NewDial.class) {
			// Hides the soft keyboard of the focused view so it does not stay over the new tab.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View focusView = getCurrentFocus();
			if (focusView != null) {
				imm.hideSoftInputFromWindow(focusView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			container.removeAllViews();
			if (cls == NewDial.class) {
				container
						.addView(getLocalActivityManager().startActivity(
								cls.getName(),
								new Intent(this, cls)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
								.getDecorView());
			} else {
				// Non-dial tabs force the bottom bar visible and reset isShow to true before their
				// view is added.
				setButtonView(1);
				View view = tabViews.get(cls);
				isShow = true;
				Intent CreateIntent = new Intent(this, cls);
				CreateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				view = getLocalActivityManager().startActivity(cls.getName(),
						CreateIntent).getDecorView();
				container.addView(view);
				tabViews.put(cls, view);
			}
			if (cls == NewDial.class) {
				butoomBar.setFocus(cls);
			} else {
				butoomBar.setFocus(cls);
			}
		}
		// Set even when nothing was reloaded, so repeat calls for the same non-dial tab are
		// skipped.
		prevView = cls;
	}
	/**
	 * Uses the SubModel extra if present; otherwise BackIndex if the user had left the desktop,
	 * else DIAL. For example, with no extra, IsUserCallbackDesk true and BackIndex SMS, it returns
	 * 2.
	 */
	private int getSubModel() {
		Intent intent = getIntent();
		int index = intent.getIntExtra(requestCode, -1);
		if (index == -1) {
			if (IsUserCallbackDesk) {
				index = BackIndex;
			} else {
				index = DIAL;
			}
		}
		return index;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int index = intent.getIntExtra(requestCode, -1);
		// SubModel1 equal to 4 forces the settings tab, and SubModel2 equal to 2 forces messages.
		// The messages check runs last, so it wins when both are set.
		int Add_contact = intent.getIntExtra("SubModel1", -1);
		int SubMide2 = intent.getIntExtra("SubModel2", -1);
		if (index == -1) {
			if (IsUserCallbackDesk) {
				index = BackIndex;
			} else {
				index = DIAL;
			}
		}
		if(Add_contact == 4){
			index = SETTING;
		}
		if(SubMide2 == 2){                     // 短信图标过来的过去短信模块
			index = SMS;
		}
		String istoshow = intent.getStringExtra("istoshow");
		// Only the exact string "1" sets isGG, and nothing here clears it.
		if ("1".equals(istoshow)) {
			isGG = true;
		}
		onResult(index);
	}

	/**
	 * The parameter hides the static requestCode field. An index outside 0 to 4 loads nothing and
	 * leaves the current tab in place.
	 */
	private void onResult(final int requestCode) {
		switch (requestCode) {
		case DIAL:
			loadingView(NewDial.class);
			break;
		case CONTACT:
			loadingView(Contect.class);
			break;
		case SMS:
			loadingView(Newsmsmain.class);
			break;
		case CHARGE:
			loadingView(Charge.class);
			break;
		case SETTING:
			loadingView(MoreActivity.class);
			break;
		}
	}
}
