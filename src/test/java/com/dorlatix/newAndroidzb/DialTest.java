/*
 * Robolectric tests for the desktop activity and its dial tab, checked against the shared
 * StandInServer. Each test signs in through the static Data fields and opens NewDial as
 * DesktopUI's current tab. It then presses keypad buttons and checks the Intent handed to
 * SendBack, the dialogs, toasts, stored recent calls or the server's records. signIn resets the
 * static state these screens share (NewDial's lists and flags, Tool.data, the call state, the dial
 * style), so each test starts from the same values whatever ran before it. The small helpers type
 * digits, take the next started activity and read view or dialog text.
 */
package com.dorlatix.newAndroidzb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cysabex.util.DataBaseForArea;
import com.dorlatix.control.CustomScrollView;
import com.dorlatix.newAndroidzb.view.MoreActivity;
import com.valnerio.tcp.CallManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The desktop tabs, the dial pad and its call routes, call-back, calls from the system dialer. */
@RunWith(AppTestRunner.class)
public class DialTest {
	/**
	 * One server instance is shared by every test class, so records such as call-backs build up
	 * across tests rather than starting empty.
	 */
	StandInServer server;
	StandInServer.Account account;

	@Before
	public void signIn() {
		TestSupport.allowTabs();
		server = StandInServer.shared();
		account = server.account("dialer1");
		// The account is registered only on the first run; later runs reuse it but still reset its
		// phone below.
		if (account == null)
			account = server.register("dialer1", "secret1");
		account.phone = "13900001111";
		Data.username = "dialer1";
		Data.password = "secret1";
		// With dialStyle 2 the call button goes straight to SendBack, as
		// dialsTypedNumberByCallBackAndClosesOnTheRing expects; callModeDialogKeepsTheChoice sets
		// 0 to get the mode dialog instead.
		Data.dialStyle = 2;
		Data.isAutoAnswer = "0";
		Data.showmoneytext = "";
		NewDial.hm = "";
		NewDial.lastPhone = "";
		NewDial.listOldcall = null;
		NewDial.listPipeicall = null;
		NewDial.isToUpdateValue = false;
		Tool.data = null;
		CallManager.callState = CallManager.CALLSTATE_IDLE;
	}

	/**
	 * Runs DesktopUI through its whole start-up; the dial tab is the one shown first, so the
	 * current child activity is NewDial and the cast holds.
	 */
	static NewDial openDial() {
		DesktopUI desk = Robolectric.buildActivity(DesktopUI.class).setup().get();
		return (NewDial) desk.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Each character picks its button by c - '0', so only digits work: '*' (42) gives index -6 and
	 * throws ArrayIndexOutOfBoundsException.
	 */
	static void type(Activity a, String keys) {
		int[] ids = { R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7,
				R.id.num8, R.id.num9 };
		for (char c : keys.toCharArray())
			a.findViewById(ids[c - '0']).performClick();
	}

	/**
	 * Takes the oldest not yet read start request off the application's queue and removes it; null
	 * means nothing was started, which the refusal tests assert.
	 */
	static Intent nextStarted() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads from whichever dialog was shown last, so it must be called before another dialog
	 * opens.
	 */
	static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void bottomBarSwitchesTabs() {
		DesktopUI desk = Robolectric.buildActivity(DesktopUI.class).setup().get();
		CustomScrollView body = desk.findViewById(R.id.conBody);
		TextView[] tabs = { DesktopUI.butoomBar.tvcontact, DesktopUI.butoomBar.tvsms, DesktopUI.butoomBar.tvcharge,
				DesktopUI.butoomBar.tvsetting, DesktopUI.butoomBar.tvdial };
		// Parallel to tabs: clicking tabs[i] must show screens[i]. Dial is last, so the loop ends
		// back on NewDial before the second dial click.
		Class<?>[] screens = { Contect.class, Newsmsmain.class, Charge.class, MoreActivity.class, NewDial.class };
		assertTrue(desk.getLocalActivityManager().getCurrentActivity() instanceof NewDial);
		int selected = desk.getResources().getColor(R.color.buttoncolor_s);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].performClick();
			Activity shown = desk.getLocalActivityManager().getCurrentActivity();
			assertEquals(screens[i], shown.getClass());
			// Each switch replaces the body's content rather than adding to it, so it always holds
			// exactly the shown activity's decor view.
			assertEquals(1, body.getChildCount());
			assertEquals(shown.getWindow().getDecorView(), body.getChildAt(0));
			assertEquals(selected, tabs[i].getCurrentTextColor());
		}
		DesktopUI.butoomBar.tvdial.performClick(); // Dial again: the keypad folds away
		// Lets work posted to the main thread run before the keypad's visibility is read.
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, desk.getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.tableLayout_nomal).getVisibility());
	}

	@Test
	public void dialsTypedNumberByCallBackAndClosesOnTheRing() {
		NewDial dial = openDial();
		type(dial, "13800138000");
		assertEquals("13800138000", text(dial, R.id.dailnumber));
		dial.findViewById(R.id.dialcall).performClick();
		Intent sent = nextStarted();
		assertEquals(SendBack.class.getName(), sent.getComponent().getClassName());
		assertEquals("13800138000", sent.getStringExtra("SendBackPhone"));
		// The count is taken before SendBack starts, so the new record is found at index before
		// even when earlier tests left call-backs on the shared server.
		int before = server.callBacks().size();
		SendBack back = Robolectric.buildActivity(SendBack.class, sent).setup().get();
		// The request goes out asynchronously; the status text is polled until the sent message
		// appears.
		TestSupport.waitFor("call-back answered", () -> text(back, R.id.callstatetxt).contains("回拨请求已发送"));
		assertEquals(before + 1, server.callBacks().size());
		assertArrayEquals(new String[] { "dialer1", "13800138000" }, server.callBacks().get(before));
		ListView recent = dial.findViewById(R.id.dialoldcalllist);
		// Placing the call has already added the number as the single row of the recent-call list.
		assertEquals(1, recent.getAdapter().getCount());
		assertEquals("13800138000", ((HashMap<?, ?>) recent.getAdapter().getItem(0)).get("ItemNum"));
		// the server rings this phone: Phone answers it (headset-key broadcasts; no ITelephony here) and SendBack closes
		TelephonyManager tm = (TelephonyManager) back.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "075588886666");
		assertTrue(back.isFinishing());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())));
		// Going back to idle sets the refresh flag that
		// balanceLineShowsServerBalanceAndRefreshesAfterACall relies on.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(NewDial.isToUpdateValue);
	}

	@Test
	public void findsContactByKeypadLettersAndDialsIt() {
		// Registered under ContactsContract.AUTHORITY, so the app's contact queries reach these
		// two rows.
		FakeContactsProvider phone = FakeContactsProvider.install();
		phone.add("张三", "13912345678");
		phone.add("李四", "13700000000");
		// Both cached contact lists are cleared so that readPhone reads the provider again instead
		// of reusing an earlier test's list.
		Contect.resetArrayListContact();
		Contect.arrayListPhone = null;
		DataBaseForArea.init();
		ContactsTest.readPhone(); // the first start reads them and builds the dial pad's match list
		// Polled because the match list is built off the test thread; two entries, one per
		// contact.
		TestSupport.waitFor("match list built", () -> NewDial.listPipeicall != null && NewDial.listPipeicall.size() == 2);
		NewDial dial = openDial();
		type(dial, "97"); // Z(hang) S(an)
		ListView matches = dial.findViewById(R.id.diallistphonenum);
		// Only one of the two contacts fits the keys 9 and 7.
		assertEquals(1, matches.getAdapter().getCount());
		View row = matches.getAdapter().getView(0, null, matches);
		assertEquals("张三", ((TextView) row.findViewById(R.id.pipeiName)).getText().toString());
		// Clicking a match skips the call button and passes both name and number to SendBack.
		shadowOf(matches).performItemClick(0);
		Intent sent = nextStarted();
		assertEquals("张三", sent.getStringExtra("SendBackName"));
		assertEquals("13912345678", sent.getStringExtra("SendBackPhone"));
	}

	@Test
	public void showsCountryOfNumberWithCountryCode() {
		NewDial dial = openDial();
		// The 00-prefixed international number makes the address line show the region for that
		// country code.
		type(dial, "0085291234567");
		assertEquals("香港", text(dial, R.id.show_address));
	}

	@Test
	public void deletesOneRecentCallThenClearsAll() {
		NewDial dial = openDial();
		// Two calls are stored directly; the idle below lets the list adapter pick them up.
		Tool.addTocallAndSetLastNum(dial, null, "13811112222");
		Tool.addTocallAndSetLastNum(dial, null, "13833334444");
		ShadowLooper.idleMainLooper();
		ListView recent = dial.findViewById(R.id.dialoldcalllist);
		assertEquals(2, recent.getAdapter().getCount());
		// The first row's number is kept so the test can later check that the stored table no
		// longer holds it.
		String first = (String) ((HashMap<?, ?>) recent.getAdapter().getItem(0)).get("ItemNum");
		shadowOf(recent).performItemClick(0);
		Dialog log = ShadowDialog.getLatestDialog();
		// The delete and confirm views are driven with a down/up touch pair rather than
		// performClick.
		touch(log.findViewById(R.id.sms_look_delete));
		touch(log.findViewById(R.id.sms_look_delete_ok));
		ShadowLooper.idleMainLooper();
		assertEquals(1, recent.getAdapter().getCount());
		// Deleting removes the row from both the on-screen list and the OCZB table, leaving only
		// the other number.
		assertEquals(1, oczb().size());
		assertTrue(!oczb().contains(first));
		dial.findViewById(R.id.contact_more_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_bt).performClick();
		// Polled rather than checked once, since the list may empty only after the confirm's work
		// has run.
		TestSupport.waitFor("all cleared", () -> recent.getAdapter().getCount() == 0);
		assertEquals(0, oczb().size());
	}

	@Test
	public void recentCallRowShowsItsCallOnAPhoneWithNoContacts() {
		Contect.resetArrayListContact(); // the phone holds no contacts
		NewDial dial = openDial();
		Tool.addTocallAndSetLastNum(dial, null, "13811112222");
		ShadowLooper.idleMainLooper();
		shadowOf((ListView) dial.findViewById(R.id.dialoldcalllist)).performItemClick(0);
		// The call-log list in the row's dialog still holds the one call even though no contact
		// matches the number.
		ListView calls = ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist_calllog);
		assertEquals(1, calls.getAdapter().getCount());
	}

	@Test
	public void localNumberAsksForAreaCodeFirst() {
		NewDial dial = openDial();
		// An eight-digit number with no area code counts as local.
		type(dial, "88886666");
		dial.findViewById(R.id.dialcall).performClick();
		// Nothing is started until an area code is saved.
		assertNull(nextStarted());
		assertEquals("您要拨打的号码是本地号码,请先设置本地区号.", dialogText(R.id.center_text));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		Dialog quhao = ShadowDialog.getLatestDialog();
		((EditText) quhao.findViewById(R.id.edquhao)).setText("755");
		// "755" is refused because it lacks the leading 0, and the dialog stays open for a second
		// try.
		quhao.findViewById(R.id.submit_bt).performClick();
		assertEquals("区号请以数字0开头", dialogText(R.id.center_text));
		((EditText) quhao.findViewById(R.id.edquhao)).setText("0755");
		quhao.findViewById(R.id.submit_bt).performClick();
		assertEquals("0755", Tool.getQuhao(dial));
		dial.findViewById(R.id.dialcall).performClick();
		// The saved area code is now put in front: "0755" + "88886666" gives "075588886666".
		assertEquals("075588886666", nextStarted().getStringExtra("SendBackPhone"));
	}

	@Test
	public void callFromSystemDialerGoesByCallBack() {
		Tool.setQuhao(RuntimeEnvironment.getApplication(), "0755");
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:8888-6666"));
		Application app = RuntimeEnvironment.getApplication();
		// The app's manifest routes ACTION_CALL for tel: URIs to CallWaiting.
		assertEquals(CallWaiting.class.getName(), app.getPackageManager().resolveActivity(call, 0).activityInfo.name);
		CallWaiting waiting = Robolectric.buildActivity(CallWaiting.class, call).setup().get();
		Intent sent = nextStarted();
		assertEquals(SendBack.class.getName(), sent.getComponent().getClassName());
		// The dash is dropped and the saved area code put in front, so tel:8888-6666 becomes
		// 075588886666.
		assertEquals("075588886666", sent.getStringExtra("SendBackPhone"));
		// CallWaiting finishes itself once it has handed the number to SendBack.
		assertTrue(waiting.isFinishing());
	}

	@Test
	public void callsBackInternationalNumberFromSystemDialer() {
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+85291234567"));
		Robolectric.buildActivity(CallWaiting.class, call).setup();
		Intent sent = nextStarted();
		// A number starting with + is passed on unchanged, with no area code added.
		assertEquals("+85291234567", sent.getStringExtra("SendBackPhone"));
		int before = server.callBacks().size();
		SendBack back = Robolectric.buildActivity(SendBack.class, sent).setup().get();
		TestSupport.waitFor("call-back answered", () -> text(back, R.id.callstatetxt).contains("回拨请求已发送"));
		assertArrayEquals(new String[] { "dialer1", "+85291234567" }, server.callBacks().get(before));
	}

	@Test
	public void balanceLineShowsServerBalanceAndRefreshesAfterACall() {
		account.balance = 12.5;
		ActivityController<DesktopUI> desk = Robolectric.buildActivity(DesktopUI.class).setup();
		Activity dial = desk.get().getLocalActivityManager().getCurrentActivity();
		// The balance is shown with two decimals: 12.5 becomes 12.50.
		TestSupport.waitFor("balance shown", () -> text(dial, R.id.showmoneytext).equals("余额:12.50元"));
		account.balance = 7;
		NewDial.isToUpdateValue = true; // as Phone sets it when the call-back call ends
		// With the refresh flag set, pausing and resuming makes the tab fetch the balance again,
		// so 7 shows as 7.00.
		desk.pause().resume();
		TestSupport.waitFor("balance refreshed", () -> text(dial, R.id.showmoneytext).equals("余额:7.00元"));
	}

	@Test
	public void emptyOrShortNumberIsRefused() {
		NewDial dial = openDial();
		// An empty number gets a toast, not a dialog.
		Tool.showDial(dial, null, "", null, 0);
		assertEquals("您要呼叫的号码有误", ShadowToast.getTextOfLatestToast());
		// A seven-digit number gets a dialog instead; neither case starts an activity, as checked
		// below.
		Tool.showBackCall(dial, null, "1380013", null, 0);
		assertEquals("您要呼叫的号码有误,请确认号码", dialogText(R.id.center_text));
		assertNull(nextStarted());
	}

	@Test
	public void callModeDialogKeepsTheChoice() {
		// dialStyle 0 makes the call button open the call-mode dialog rather than dialling.
		Data.dialStyle = 0;
		NewDial dial = openDial();
		type(dial, "13800138000");
		dial.findViewById(R.id.dialcall).performClick();
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.layout1)); // 设置
		Dialog set = ShadowDialog.getLatestDialog();
		((RadioButton) set.findViewById(R.id.radio_4)).setChecked(true);
		((RadioButton) set.findViewById(R.id.radio_6)).setChecked(true);
		set.findViewById(R.id.submit_bt).performClick();
		// Checking radio_4 and radio_6 maps to dialStyle 3 and auto-answer "1", and the style is
		// also written to zb_info.
		assertEquals(3, Data.dialStyle);
		assertEquals("1", Data.isAutoAnswer);
		assertEquals(3, dial.getSharedPreferences("zb_info", 0).getInt("dialStyle", -1));
		Tool.showDialogCallSet(dial);
		// Reopening the settings dialog reads the saved style back and checks radio_4 again.
		assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radio_4)).isChecked());
	}

	/**
	 * Sends a down and then an up event at (0, 0) with zero times, so the view's touch handling
	 * sees one complete tap.
	 */
	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * A new Data object opens the app's database through initSQL, so the list reflects what is
	 * stored rather than what is shown. The numberzb values come back in query order, and the
	 * cursor is closed by try-with-resources.
	 */
	static ArrayList<String> oczb() {
		ArrayList<String> nums = new ArrayList<String>();
		Data d = new Data();
		d.initSQL(RuntimeEnvironment.getApplication());
		try (Cursor c = d.db.query("OCZB", new String[] { "numberzb" }, null, null, null, null, null)) {
			while (c.moveToNext())
				nums.add(c.getString(0));
		}
		return nums;
	}
}
