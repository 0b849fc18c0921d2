/*
 * Robolectric tests that drive the app's start-up screens, service and boot receiver against one
 * in-process HTTP and signalling server shared by every test in the JVM. setUp clears the app's
 * static fields, because they outlive a test in the same process while the application does not.
 * The app answers from background threads, so the tests poll with TestSupport.waitFor, which idles
 * the main looper between 20 ms sleeps. started() then takes the next activity intent the
 * application recorded. dialogText() reads the newest dialog's centre text. Accounts stay on the
 * server from test to test, so each test uses its own user name or resets the fields it relies on.
 */
package com.dorlatix.newAndroidzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.newAndroidzb.view.GuideActivity;
import com.dorlatix.newAndroidzb.view.LoadingActivity;
import com.dorlatix.newAndroidzb.view.LoginActivity;
import com.dorlatix.newAndroidzb.view.RegisterActivity;
import com.valnerio.tcp.CallManager;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** The start flow: launcher, guide, register, log in, password by SMS, phone binding, exit, boot. */
@RunWith(AppTestRunner.class)
public class StartTest {
	StandInServer server;
	Application app;

	@Before
	public void setUp() {
		// shared() starts the server only on its first call, so accounts, SMS log and update
		// settings carry over between tests.
		server = StandInServer.shared();
		app = RuntimeEnvironment.getApplication();
		// Each of these static fields survives from the previous test, and a login or contact list
		// left there would change where the start flow goes.
		Data.username = null;
		Data.password = null;
		Data.bindphone = null;
		Data.atuoLoad = "";
		Data.isIntroLoaded = "";
		Data.isshowedRenzhen = 0;
		Data.regUsername = Data.regPass = null;
		RegisterActivity.isReged = false;
		Contect.m_arrayListContact = null;
		NewDial.listPipeicall = null;
		// One contact, so firstStartShowsGuideThenLogin can wait for a saved count of exactly 1.
		FakeContactsProvider.install().add("张三", "13800138000");
	}

	/** Waits for the next activity the app starts (some start from the app's timer thread) and checks its class. */
	Intent started(Class<?> cls) {
		// A one-element array lets the lambda keep the intent it found.
		Intent[] next = new Intent[1];
		// Once next[0] is set, the short-circuit stops further polls, so the wait never consumes a
		// second started activity.
		TestSupport.waitFor("an activity started", () -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives null while no dialog is up, or when the dialog has no center_text view, so it can
		// be polled before the dialog appears.
		TextView t = d == null ? null : d.findViewById(R.id.center_text);
		return t == null ? null : t.getText().toString();
	}

	static void waitForDialog(String text) {
		try {
			TestSupport.waitFor("dialog", () -> text.equals(dialogText()));
		} catch (AssertionError e) {
			// On timeout this assertion fails again with the expected and actual text, which is
			// more useful than the bare "dialog" message.
			assertEquals(text, dialogText());
		}
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A fixed account, made once per server (the shared server may hold it from an earlier run). */
	StandInServer.Account account(String user) {
		// register gives null for a taken name, so an account left by an earlier run is looked up
		// and reused instead.
		StandInServer.Account a = server.account(user) == null ? server.register(user, "pass1234") : server.account(user);
		// An earlier test may have changed the password or bound a phone, so both are reset each
		// time.
		a.password = "pass1234";
		a.phone = "";
		return a;
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences("zb_info", 0);
	}

	/** Runs the main looper for about two seconds, for requests that must not come. */
	static void settle() throws InterruptedException {
		// 100 rounds of 20 ms give about two seconds.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** A launcher start with a saved login; once ready holds, the desktop comes up. Returns its dial tab. */
	NewDial savedLoginDial(BooleanSupplier ready) {
		// This must run before DesktopUI is built, because its tabs go through
		// LocalActivityManager.
		TestSupport.allowTabs();
		// A non-empty bindphone sends the saved login to the desktop. With an empty one it goes to
		// PhoneAttestUI, as savedLoginGoesStraightOn shows.
		prefs().edit().putString("userName", "saved01").putString("passWord", "pass1234").putString("atuoLoad", "0")
				.putString("bindphone", "13900000002").commit();
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Intent desk = started(DesktopUI.class);
		// The desktop intent shows up before the background start work ends, so the caller's
		// condition is awaited separately.
		TestSupport.waitFor("start finished", ready);
		// The tab host's current activity is taken to be the dial tab.
		return (NewDial) Robolectric.buildActivity(DesktopUI.class, desk).setup().get().getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void firstStartShowsGuideThenLogin() {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		GuideActivity g = Robolectric.buildActivity(GuideActivity.class, started(GuideActivity.class)).setup().get();
		ViewPager pager = g.findViewById(R.id.guide_list_id);
		assertEquals(3, pager.getAdapter().getCount());
		// Moves to the last of the three pages, where the button that ends the guide is clicked.
		pager.setCurrentItem(2);
		((Button) pager.getChildAt(2).findViewById(R.id.guide_button_id)).performClick();
		assertTrue(g.isFinishing());
		started(LoginActivity.class);
		// The guide stores "1" under isIntroLoaded once it has been seen.
		assertEquals("1", prefs().getString("isIntroLoaded", ""));
		TestSupport.waitFor("contacts read into the database", () -> prefs().getInt("saveNum", 0) == 1);
	}

	@Test
	public void registersNewAccountThenLogsInAutomatically() throws Exception {
		// The remainder has at most five digits, so the name stays within the server's 4 to 20
		// characters.
		String user = "newuser" + System.nanoTime() % 100000; // a name the shared server has not seen
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(r, R.id.editzh, user);
		type(r, R.id.editmm, "secret1");
		r.findViewById(R.id.reg_btn).performClick();
		TestSupport.waitFor("registered and back to login", r::isFinishing);
		assertEquals("secret1", server.account(user).password);
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		// A new account has no bound phone, so the automatic login ends on PhoneAttestUI.
		started(PhoneAttestUI.class);
		assertEquals(user, prefs().getString("userName", null));
		assertEquals(user, Data.username);
		// settle() gives any late second start two seconds to show up before the null check.
		login.pause().resume(); // back on the login screen: no second automatic log-in
		settle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void logsInAndRefusesWrongPasswordAndShortAccount() {
		account("login01").phone = "13900000001";
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Button login = l.findViewById(R.id.login_btn_login_id);
		login.performClick();
		// The empty-account and three-character-account checks run locally and show their dialogs
		// at once, so they are read without waiting.
		assertTrue(dialogText(), dialogText().endsWith("账号."));
		type(l, R.id.login_account_id, "abc");
		login.performClick();
		assertTrue(dialogText().endsWith("账号有误."));
		type(l, R.id.login_account_id, "login01");
		type(l, R.id.login_password_id, "wrong99");
		login.performClick();
		// The wrong password is rejected by the server on a background thread, so this dialog is
		// polled for.
		waitForDialog("密码错误,请重新输入");
		assertNull(shadowOf(app).getNextStartedActivity());
		type(l, R.id.login_password_id, "pass1234");
		login.performClick();
		started(DesktopUI.class);
		assertEquals("pass1234", prefs().getString("passWord", null));
		// The bound phone comes from the server's login reply and is saved with the credentials.
		assertEquals("13900000001", prefs().getString("bindphone", null));
	}

	@Test
	public void savedLoginGoesStraightOn() throws Exception {
		prefs().edit().putString("userName", "saved01").putString("passWord", "pass1234").putString("atuoLoad", "0")
				.putString("bindphone", "").commit();
		Robolectric.buildActivity(LoadingActivity.class).setup();
		started(PhoneAttestUI.class);
		settle();
		assertNull("opened once", shadowOf(app).getNextStartedActivity());
		prefs().edit().putString("bindphone", "13900000002").commit();
		// Cleared so the second launcher start does not find the login that the first one left in
		// memory.
		Data.username = null;
		Robolectric.buildActivity(LoadingActivity.class).setup();
		started(DesktopUI.class);
	}

	@Test
	public void savedLoginStartOffersUpdateOnDialTab() {
		// An unfinished earlier selection could set GETSERVERIP after the reset below, and the
		// wait would then end too early.
		TestSupport.waitFor("earlier server selection finished", () -> !GetServerIp.isPinging);
		CallManager.GETSERVERIP = ""; // a new process: the start asks for the server list and the update
		// "1" offers an optional update. The test expects the "||" in the description to appear as
		// a line break in the dialog.
		server.update = "1";
		server.updateDesc = "新版本2.4||修复通话问题";
		try {
			// Ready once GETSERVERIP is filled again, that is, once the server list has been
			// answered.
			savedLoginDial(() -> !"".equals(CallManager.GETSERVERIP));
			waitForDialog("新版本2.4\n修复通话问题");
		} finally {
			// The server is shared, so the default offer is restored even if the test fails.
			server.update = "0";
			server.updateDesc = "当前已是最新版本";
		}
		assertEquals("升级提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.texttitle)).getText().toString());
	}

	@Test
	public void savedLoginStartFindsContactByKeypad() {
		// Besides the setUp contact, only this one matches the keypad input 534 typed below.
		FakeContactsProvider.install().add("刘德华", "13912345678");
		ContactsTest.readPhone(); // an earlier first start keeps the contacts
		// Waits until the match list holds one entry, which is the first start's result.
		TestSupport.waitFor("first start's match list", () -> NewDial.listPipeicall != null && NewDial.listPipeicall.size() == 1);
		Contect.m_arrayListContact = null; // the app starts again in a new process
		NewDial.listPipeicall = null;
		NewDial dial = savedLoginDial(() -> NewDial.listPipeicall != null && NewDial.listPipeicall.size() == 1);
		DialTest.type(dial, "534");
		ListView matches = dial.findViewById(R.id.diallistphonenum);
		assertEquals(1, matches.getAdapter().getCount());
		assertEquals("刘德华", ((TextView) matches.getAdapter().getView(0, null, matches).findViewById(R.id.pipeiName)).getText().toString());
	}

	@Test
	public void findsPasswordBySms() {
		// findpassm.asp only answers for the phone bound to the account. The password goes into
		// smsLog rather than to a phone.
		account("find01").phone = "13900000003";
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		l.findViewById(R.id.forget_the_password_id).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.backpasssms)).setText("13900000003");
		d.findViewById(R.id.left_submit).performClick();
		waitForDialog("密码已发送到您的手机13900000003,请注意查收");
		assertTrue(server.smsLog.contains("13900000003: 您的账号find01的密码是:pass1234"));
	}

	@Test
	public void bindsPhoneWithLoggedCode() {
		account("bind01");
		// Sets the login in memory directly, as if the user had just logged in.
		Data.username = "bind01";
		Data.password = "pass1234";
		PhoneAttestUI p = Robolectric.buildActivity(PhoneAttestUI.class).setup().get();
		type(p, R.id.editText1, "13900000004");
		// The request carries no code, so the server creates a six-digit code and logs it as an
		// SMS.
		p.findViewById(R.id.button0).performClick();
		waitForDialog("验证码已发送到13900000004,请注意查收");
		assertTrue(server.smsLog.contains("13900000004: 您的验证码是:" + server.lastCode("bind01")));
		// Typing the code alone starts verification. No button is clicked before the success
		// dialog.
		type(p, R.id.editText2, server.lastCode("bind01"));
		waitForDialog("手机号码认证成功");
		assertEquals("13900000004", server.account("bind01").phone);
		assertEquals("13900000004", prefs().getString("bindphone", null));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		// Pressing OK on the success dialog leads on to the desktop.
		started(DesktopUI.class);
	}

	@Test
	public void menuPreviewsGuideAndExits() {
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Item 5 opens the guide as a preview. Item 7 brings up the exit dialog.
		shadowOf(l).clickMenuItem(5);
		started(GuideActivity.class);
		shadowOf(l).clickMenuItem(7);
		SecurityManager old = System.getSecurityManager();
		// While the exit button runs, a System.exit call throws instead of ending the test JVM.
		// checkPermission is left empty so that nothing else is refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			ShadowDialog.getLatestDialog().findViewById(R.id.exitleft).performClick();
		} finally {
			// The previous manager is restored in finally, even if the click throws.
			System.setSecurityManager(old);
		}
		assertTrue(l.isFinishing());
		Intent stopped = shadowOf(app).getNextStoppedService();
		// Exiting stops AlicallService.
		assertEquals(AlicallService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void bootReceiverStartsServiceUnlessTurnedOff() {
		// A static flag, reset because an earlier test may have left it set.
		BootReceiver.IsStartFormBoot = false;
		// Drains the services started earlier, so the checks below see only the ones started by
		// these broadcasts.
		while (shadowOf(app).getNextStartedService() != null)
			;
		// A BootCompleted value of "1" turns the boot start off, and "0" turns it back on.
		prefs().edit().putString("BootCompleted", "1").commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedService());
		prefs().edit().putString("BootCompleted", "0").commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AlicallService.class.getName(), service.getComponent().getClassName());
		assertTrue(BootReceiver.IsStartFormBoot);
		try {
			// Runs the started intent through create and onStartCommand (flags 0, start id 1),
			// which registers the service's receiver.
			AlicallService started = Robolectric.buildService(AlicallService.class, service).create().startCommand(0, 1).get();
			assertTrue("service listens for its messages", shadowOf(app).hasReceiverForIntent(new Intent(AlicallService.ServiceTAG)));
			// Stops the service's timer before the test ends.
			started.stopTimer();
		} finally {
			// Reset in finally because the flag is static.
			BootReceiver.IsStartFormBoot = false;
		}
	}

	@Test
	public void stoppedServiceNoLongerListens() {
		ServiceController<AlicallService> service = Robolectric.buildService(AlicallService.class).create().startCommand(0, 1);
		AlicallService s = service.get();
		service.destroy(); // where stopping it, as the exit does, ends
		// The receiver that onCreate registered must be gone after destroy.
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.getBroadcastReceiver() == s.receiver));
		// The contacts observer must be gone as well.
		assertTrue(shadowOf(app.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).isEmpty());
	}
}
