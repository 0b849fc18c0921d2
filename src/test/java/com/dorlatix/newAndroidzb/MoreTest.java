/*
 * Robolectric tests for the More and Charge screens, run against the shared StandInServer. Each
 * test signs in its own account through login, so state kept on the long-lived server never mixes
 * between tests. It opens MoreActivity, clicks rows by their tag index, answers dialogs and
 * follows started activities. Results are checked on the server account, the zb_info preferences
 * or the fetched pages. Web content is checked by fetching over HTTP the URL the WebView last
 * loaded, not by rendering it. TestSupport.waitFor polls for results that arrive asynchronously.
 */
package com.dorlatix.newAndroidzb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.newAndroidzb.view.LoadingActivity;
import com.dorlatix.newAndroidzb.view.LoginActivity;
import com.dorlatix.newAndroidzb.view.MoreActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** The Charge and More tabs against the stand-in. */
@RunWith(AppTestRunner.class)
public class MoreTest {
	/**
	 * Shared with the other test classes, so accounts, news and logs added here stay for later
	 * tests.
	 */
	static final StandInServer server = StandInServer.shared();

	/**
	 * Registers the user once. The password is reset to pass123 on every call because the password
	 * tests change it. The account is returned so a test can set its balance, phone or family
	 * list.
	 */
	static StandInServer.Account login(String user) {
		StandInServer.Account a = server.account(user);
		if (a == null)
			a = server.register(user, "pass123");
		a.password = "pass123";
		Data.username = user;
		Data.password = "pass123";
		return a;
	}

	static MoreActivity more() {
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	/** Clicks the More row that MoreActivity tags with index (its moreListener case). */
	static void row(Activity more, int index) {
		// findViewWithTag compares by equals, so index must match an Integer tag; it throws
		// NullPointerException when no row has that tag.
		more.getWindow().getDecorView().findViewWithTag(index).findViewById(R.id.item_rows_id).performClick();
	}

	/** Clicks the choice whose label holds label among the views in group. */
	static void choose(View group, String label) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches any view whose text contains label, ignoring case. The first
		// match is clicked, and IndexOutOfBoundsException follows when none matches.
		group.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for a message dialog holding what, and returns it. */
	static Dialog dialog(String what) {
		TestSupport.waitFor("dialog: " + what, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Null-safe, so polling can begin before any dialog exists or while a dialog without
			// center_text is latest.
			TextView t = d == null ? null : (TextView) d.findViewById(R.id.center_text);
			return t != null && t.getText().toString().contains(what);
		});
		return ShadowDialog.getLatestDialog();
	}

	static void ok(Dialog d) {
		View b = d.findViewById(R.id.button_ok);
		(b != null ? b : d.findViewById(R.id.ok_bt)).performClick();
	}

	static void pick(ListView list, int pos) {
		// A fresh row view is built because performItemClick needs one; the listener then gets the
		// position and the adapter's id for it.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
	}

	/** Picks an item of the latest Tool.showDialogList dialog. */
	static void pick(int pos) {
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_select), pos);
	}

	static String fetch(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Setting doOutput makes HttpURLConnection send a POST with the form as the UTF-8 body;
		// without a form it sends a GET. An error status makes getInputStream throw.
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String loaded(WebView w) {
		String url = shadowOf(w).getLastLoadedUrl();
		assertNotNull("page loaded", url);
		return url;
	}

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Waits without consuming, then pops the intent and checks its target class. The activity
		// is built with that intent so its extras arrive.
		TestSupport.waitFor("started " + cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	@Test
	public void balanceRowShowsTheBalancePage() throws Exception {
		login("moremoney").balance = 12.5;
		MoreActivity more = more();
		row(more, 3);
		LookMoney look = next(more, LookMoney.class);
		String page = fetch(loaded((WebView) look.findViewById(R.id.webView)), null);
		// 12.5 is shown with two decimals on the page.
		assertTrue(page, page.contains("余额: 12.50元"));
		look.findViewById(R.id.look_change).performClick();
		Intent tab = shadowOf(look).getNextStartedActivity();
		// The change button returns to the desktop, with the charge tab asked for through the
		// requestCode extra.
		assertEquals(DesktopUI.CHARGE, tab.getIntExtra(DesktopUI.requestCode, -1));
	}

	@Test
	public void rechargeIsAnsweredUnpaid() throws Exception {
		StandInServer.Account a = login("morepay");
		a.balance = 0;
		Charge charge = Robolectric.buildActivity(Charge.class).setup().get(); // DesktopUI's tab 3
		String page = fetch(loaded((WebView) charge.findViewById(R.id.chargeView)), null); // what the WebView shows
		assertTrue(page, page.contains("账号: morepay")); // the pay page, signed for this user
		// submit that page's form as the WebView would: its action and hidden fields, a card typed in
		Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(page);
		assertTrue(page, action.find() && page.contains("name=\"card\"") && page.contains("name=\"cardpwd\""));
		String form = "card=1234567890&cardpwd=654321";
		// Each hidden field is URL-encoded and appended, so values with reserved characters reach
		// the server intact.
		for (Matcher h = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page); h.find();)
			form += "&" + h.group(1) + "=" + URLEncoder.encode(h.group(2), "UTF-8");
		String reply = fetch(action.group(1), form);
		assertTrue(reply, reply.contains("未付款"));
		// An unpaid reply leaves the balance at 0.
		assertEquals(0.0, a.balance, 0);
	}

	@Test
	public void changesPasswordAndLogsInWithTheNewOne() {
		StandInServer.Account a = login("morepwd");
		MoreActivity more = more();
		row(more, 1);
		type(more, R.id.edit_old_pwd_id, "pass123");
		type(more, R.id.edit_new_pwd_id, "newpass1");
		type(more, R.id.edit_config_pwd_id, "newpass2");
		more.findViewById(R.id.submit_update).performClick();
		// The mismatched confirmation is caught before the old password is checked.
		ok(dialog("您二次输入的新密码不一致"));
		type(more, R.id.edit_old_pwd_id, "wrong12");
		type(more, R.id.edit_config_pwd_id, "newpass1");
		more.findViewById(R.id.submit_update).performClick();
		ok(dialog("旧密码错误"));
		// A wrong old password leaves the server's password unchanged.
		assertEquals("pass123", a.password);
		type(more, R.id.edit_old_pwd_id, "pass123");
		more.findViewById(R.id.submit_update).performClick();
		ok(dialog("密码修改成功"));
		assertEquals("newpass1", a.password);
		assertEquals("newpass1", Data.password);
		// Success updates the server account, Data.password and the saved login together.
		assertEquals("newpass1", more.getSharedPreferences("zb_info", 0).getString("passWord", ""));
		row(more, 0);
		type(more, R.id.edit_change_acount_id, "morepwd");
		type(more, R.id.edit_change_pwd_id, "newpass1");
		// Cleared so the wait below sees the value the switch-account login writes, not the one
		// left from before.
		Data.password = "";
		more.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor("logged in", () -> "newpass1".equals(Data.password));
	}

	@Test
	public void changesPasswordToOneWithAPlusSign() {
		StandInServer.Account a = login("moreplus");
		MoreActivity more = more();
		row(more, 1);
		type(more, R.id.edit_old_pwd_id, "pass123");
		type(more, R.id.edit_new_pwd_id, "new+pass1");
		type(more, R.id.edit_config_pwd_id, "new+pass1");
		more.findViewById(R.id.submit_update).performClick();
		ok(dialog("密码修改成功"));
		// The + survives the trip to the server and is stored exactly as typed.
		assertEquals("new+pass1", a.password);
	}

	@Test
	public void findsPasswordBySms() {
		login("moresms").phone = "13800000801";
		MoreActivity more = more();
		row(more, 2);
		// Item 1 of the recovery list is the SMS route, which shows the SMS panel checked below.
		pick(1);
		assertEquals(View.VISIBLE, more.findViewById(R.id.sms_find_user_pwd_main_id).getVisibility());
		type(more, R.id.backpasssms, "12345");
		more.findViewById(R.id.left_submit).performClick();
		// A five-digit number is refused before any request is made.
		ok(dialog("您输入的绑定号码不规范"));
		type(more, R.id.backpasssms, "13800000801");
		more.findViewById(R.id.left_submit).performClick();
		ok(dialog("密码已发送到您的手机"));
		// The server logs the SMS sent to the bound number with the account's password.
		assertTrue(server.smsLog.contains("13800000801: 您的账号moresms的密码是:pass123"));
	}

	@Test
	public void showsBoundNumberOrOffersBinding() {
		StandInServer.Account a = login("morebind");
		MoreActivity more = more();
		row(more, 4);
		ok(dialog("您还没有认证手机号码"));
		// With no bound phone, confirming the dialog opens the binding screen.
		assertEquals(PhoneAttestUI.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		a.phone = "13800000802";
		row(more, 4);
		// Once the account has a phone, the same row shows it; dialog's wait is itself the check.
		dialog("您的认证号码是:13800000802");
	}

	@Test
	public void keepsDialStyleAndAutoAnswer() {
		login("moredial");
		Data.dialStyle = 0;
		Data.isAutoAnswer = "0";
		MoreActivity more = more();
		row(more, 5);
		more.findViewById(R.id.call_option_radio_2).performClick();
		more.findViewById(R.id.call_option_radio_6).performClick();
		more.findViewById(R.id.call_option_btn_submit).performClick();
		SharedPreferences p = more.getSharedPreferences("zb_info", 0);
		// radio_2 and radio_6 are saved as dialStyle 2 and auto-answer "1".
		assertEquals(2, p.getInt("dialStyle", -1));
		assertEquals("1", p.getString("isAutoAnswer", ""));
		// Data.dialStyle is cleared so the check below proves getSaveData reloaded it from the
		// preferences.
		Data.dialStyle = 0;
		Data.getSaveData(more);
		assertEquals(2, Data.dialStyle);
		assertEquals("1", Data.isAutoAnswer);
	}

	@Test
	public void autoAnswerLabelledOnAnswersTheCallBack() {
		login("moreanswer").phone = "13800000804";
		MoreActivity more = more();
		row(more, 5);
		choose(more.findViewById(R.id.call_option_group2), "开启");
		more.findViewById(R.id.call_option_btn_submit).performClick();
		SendBack back = Robolectric.buildActivity(SendBack.class, new Intent().putExtra("SendBackPhone", "13800138000")).setup().get();
		TestSupport.waitFor("call-back sent", () -> ((TextView) back.findViewById(R.id.callstatetxt)).getText().toString().contains("回拨请求已发送"));
		TelephonyManager tm = (TelephonyManager) back.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call with auto-answer on sends ACTION_MEDIA_BUTTON broadcasts, which the
		// assertion finds.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "075588886666");
		assertTrue("answered by the headset key", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())));
	}

	@Test
	public void startSettingsRowTurnsOffBootStartAndAutoLogin() {
		login("moreboot");
		MoreActivity more = more();
		more.getSharedPreferences("zb_info", 0).edit().putString("userName", "moreboot").putString("passWord", "pass123").commit(); // a saved login
		row(more, 16);
		Dialog d = ShadowDialog.getLatestDialog();
		choose((View) d.findViewById(R.id.radioBtn11).getParent(), "关闭"); // 开机自动启动
		choose((View) d.findViewById(R.id.radioBtn33).getParent(), "否"); // 启动时自动登录
		d.findViewById(R.id.submit_bt).performClick();
		Application app = RuntimeEnvironment.getApplication();
		// Drains the queue of started services, so the check after the boot broadcast sees only
		// what the broadcast started.
		while (shadowOf(app).getNextStartedService() != null)
			;
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		// With boot start off, the boot broadcast starts no service.
		assertNull(shadowOf(app).getNextStartedService());
		Robolectric.buildActivity(LoadingActivity.class).setup();
		TestSupport.waitFor("next screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		// With auto-login off, the loading screen goes to LoginActivity despite the saved login.
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void setsAreaCodeAndRefusesABadOne() {
		login("morequhao");
		MoreActivity more = more();
		// The area code starts empty so the final check proves the valid one was saved.
		Tool.setQuhao(more, "");
		row(more, 6);
		type(more, R.id.edquhao, "755");
		more.findViewById(R.id.submit_bt).performClick();
		ok(dialog("区号请以数字0开头"));
		type(more, R.id.edquhao, "07");
		more.findViewById(R.id.submit_bt).performClick();
		// "07" starts with 0 but has only two digits; codes must be three or four digits.
		ok(dialog("请设置区号为3位或4位的数字"));
		// Neither refused code was saved.
		assertEquals("", Tool.getQuhao(more));
		type(more, R.id.edquhao, "0755");
		more.findViewById(R.id.submit_bt).performClick();
		ok(dialog("区号设置成功"));
		assertEquals("0755", Tool.getQuhao(more));
	}

	@Test
	public void opensEachHelpPage() throws Exception {
		login("morehelp");
		MoreActivity more = more();
		WebView web = (WebView) more.findViewById(R.id.webView);
		// Parallel arrays: row rows[i] must load a page whose heading is titles[i].
		int[] rows = { 8, 9, 11 };
		String[] titles = { "帮助中心", "充值帮助", "关于我们" };
		for (int i = 0; i < rows.length; i++) {
			row(more, rows[i]);
			String page = fetch(loaded(web), null);
			assertTrue(page, page.contains("<h2>" + titles[i] + "</h2>"));
			assertEquals(View.VISIBLE, more.findViewById(R.id.more_webview_main_id).getVisibility());
		}
		row(more, 15); // feedback: the form for this user
		FankuiWeb feedback = next(more, FankuiWeb.class);
		String page = fetch(loaded((WebView) feedback.findViewById(R.id.helpView)), null);
		// The feedback form arrives filled in with the signed-in username.
		assertTrue(page, page.contains("name=\"username\" value=\"morehelp\"") && page.contains("name=\"content\""));
	}

	@Test
	public void setsSecretQuestionAnswersItAndResetsPassword() {
		StandInServer.Account a = login("moremibao");
		MoreActivity more = more();
		row(more, 2);
		pick(0);
		// With no security question set, this path leads to MiBao in setup mode.
		ok(dialog("您还没有设置密码保护"));
		MiBao set = next(more, MiBao.class);
		// Picks question 1, whose text the second visit is expected to show.
		pick((ListView) set.findViewById(R.id.listmibao), 1);
		type(set, R.id.mibaoeditdaan, "李梅");
		type(set, R.id.mibaoeditxm, "张三");
		type(set, R.id.mibaoeditzjhm, "110101199001011234");
		set.findViewById(R.id.queding).performClick();
		ok(dialog("密码保护设置成功"));
		// After saving, the screen returns to the desktop with the setting tab requested.
		assertEquals(DesktopUI.SETTING, shadowOf(set).getNextStartedActivity().getIntExtra(DesktopUI.requestCode, -1));
		row(more, 2);
		pick(0);
		MiBao answer = next(more, MiBao.class);
		// Polled because the question is fetched from the server before it appears.
		TestSupport.waitFor("question shown", () -> ((TextView) answer.findViewById(R.id.mibaotv1)).getText().toString().endsWith("母亲的名字?"));
		type(answer, R.id.mibaoeditdaan, "王芳");
		type(answer, R.id.mibaoeditxm, "张三");
		type(answer, R.id.mibaoeditzjhm, "110101199001011234");
		answer.findViewById(R.id.queding).performClick();
		// A wrong answer is refused even with the correct name and ID number.
		ok(dialog("密保资料不正确"));
		type(answer, R.id.mibaoeditdaan, "李梅");
		answer.findViewById(R.id.queding).performClick();
		ok(dialog("密保验证通过"));
		type(answer, R.id.mibaoeditnewpass, "mibao88");
		type(answer, R.id.mibaoeditnewpass2, "mibao88");
		answer.findViewById(R.id.queding).performClick();
		ok(dialog("密码重置成功"));
		assertEquals("mibao88", a.password);
		// The reset updates both the server account and the signed-in Data.password.
		assertEquals("mibao88", Data.password);
	}

	@Test
	public void logsOut() {
		login("moreout");
		MoreActivity more = more();
		more.getSharedPreferences("zb_info", 0).edit().putString("passWord", "pass123").commit();
		row(more, 7);
		View yes = ShadowDialog.getLatestDialog().findViewById(R.id.exitleft);
		SecurityManager was = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() { // Data.exit ends the process: keep the test JVM
			public void checkExit(int status) { throw new SecurityException("exit"); }
			// Every other permission check passes, so the original manager can be restored in the
			// finally block.
			public void checkPermission(java.security.Permission perm) {}
		});
		try {
			yes.performClick();
		} finally {
			System.setSecurityManager(was);
		}
		// Logging out empties the saved password.
		assertEquals("", more.getSharedPreferences("zb_info", 0).getString("passWord", null));
		assertTrue(more.isFinishing());
	}

	@Test
	public void checksForUpdateAndOffersToInstallIt() throws Exception {
		login("moreupdate");
		MoreActivity more = more();
		row(more, 10);
		ok(dialog("当前是最新版本"));
		server.update = "1";
		// The part after "||" is the text the first dialog shows.
		server.updateDesc = "新版本2.4||修复通话问题";
		try {
			row(more, 10);
			ok(dialog("修复通话问题"));
			ok(dialog("确定要安装最新版本"));
		} finally {
			// Restored in finally so later tests, which may share the server, see no pending
			// update even if a step above fails.
			server.update = "0";
			server.updateDesc = "当前已是最新版本";
		}
		Intent install = shadowOf(more).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The downloaded file matches the server's APK byte for byte; it is deleted afterwards.
		assertArrayEquals(server.updateApk, Files.readAllBytes(apk.toPath()));
		apk.delete();
	}

	@Test
	public void addsAndChangesAFamilyNumber() {
		StandInServer.Account a = login("moreqq");
		// The static cached list is cleared so the screen loads this account's numbers afresh.
		DialQQList.qqlist = null;
		MoreActivity more = more();
		row(more, 12);
		DialQQList list = next(more, DialQQList.class);
		list.addButton.performClick();
		DialQQListAddOrChange add = next(list, DialQQListAddOrChange.class);
		type(add, R.id.addqqedithm, "13800000901");
		type(add, R.id.addqqedithmqr, "13800000901");
		add.findViewById(R.id.queding).performClick();
		ok(dialog("亲情号码添加成功"));
		// Saving returns to the list, which now holds the new number first.
		list = next(add, DialQQList.class);
		assertEquals("13800000901", DialQQList.qqlist[0]);
		ListView rows = (ListView) list.findViewById(R.id.listqqhm);
		pick(rows, 0);
		// Item 1 of the row's dialog is the change action.
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist), 1);
		DialQQListAddOrChange change = next(list, DialQQListAddOrChange.class);
		type(change, R.id.changeqqedithm, "13800000902");
		type(change, R.id.changeqqedithmqr, "13800000902");
		change.findViewById(R.id.queding).performClick();
		ok(dialog("亲情号码修改成功"));
		next(change, DialQQList.class);
		// The change replaces the number on the server rather than adding a second one.
		assertEquals(java.util.List.of("13800000902"), a.family);
		assertEquals("13800000902", DialQQList.qqlist[0]);
	}

	@Test
	public void familyNumbersFollowTheSwitchedAccount() {
		login("morefam2");
		// morefam2 is registered first with no numbers; morefam1 is signed in last and given one.
		login("morefam1").family.add("13800000903");
		MoreActivity more = more();
		row(more, 12);
		assertEquals("13800000903", next(more, DialQQList.class).itemqqlist.get(0).get("ItemName"));
		row(more, 0);
		type(more, R.id.edit_change_acount_id, "morefam2");
		type(more, R.id.edit_change_pwd_id, "pass123");
		more.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor("switched", () -> "morefam2".equals(Data.username));
		row(more, 12);
		// After the switch the list shows the new account's empty family list, not the cached one.
		assertEquals(0, next(more, DialQQList.class).itemqqlist.size());
	}

	/**
	 * Counts rows of the app's myAdvertis table that match where, with args bound to its ?
	 * placeholders.
	 */
	static int ads(String where, String... args) {
		try (android.database.Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase("myAdvertis", 0, null)
				.rawQuery("select count(*) from myAdvertis where " + where, args)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	@Test
	public void readsAndDeletesAnAnnouncement() throws Exception {
		login("moread");
		StandInServer.News n = server.addNews("停机维护通知", "今晚零点维护一小时");
		MoreActivity more = more();
		row(more, 13);
		AlcAdCenter first = next(more, AlcAdCenter.class);
		TestSupport.waitFor("listed", () -> first.arrayListAd.size() == 1);
		server.addNews("资费调整通知", "回拨资费下调");
		// Visiting again lists the newer announcement at index 0 and the stored one at index 1.
		row(more, 13); // the newest on top, the stored one below it
		AlcAdCenter center = next(more, AlcAdCenter.class);
		TestSupport.waitFor("listed", () -> center.arrayListAd.size() == 2);
		assertEquals(n.title(), center.arrayListAd.get(1).get("ItemTitle"));
		// Listed but not yet opened, the stored row has adStatus '0'.
		assertEquals(1, ads("adId=? and adStatus='0'", "" + n.id()));
		pick(center.lvAd, 1);
		String page = fetch(loaded((WebView) center.findViewById(R.id.webView)), null);
		assertTrue(page, page.contains("今晚零点维护一小时"));
		assertEquals("1", center.arrayListAd.get(1).get("ItemState"));
		assertEquals("0", center.arrayListAd.get(0).get("ItemState"));
		// Opening it marks it '1' both in the list and in the table.
		assertEquals(1, ads("adId=? and adStatus='1'", "" + n.id()));
		ListView list = center.lvAd;
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
		// Item 1 of the long-click menu is delete, confirmed by the next dialog.
		pick(1);
		ok(dialog("确定删除该公告内容吗"));
		assertEquals(1, center.arrayListAd.size());
		assertEquals("资费调整通知", center.arrayListAd.get(0).get("ItemTitle"));
		assertEquals(0, ads("adId=?", "" + n.id()));
		// Only the newer announcement remains stored.
		assertEquals(1, ads("1=1"));
	}

	@Test
	public void sharePageFollowsInviteLinksOnlyFromTheServer() throws Exception {
		login("moreshare");
		MoreActivity more = more();
		row(more, 14);
		AlcShare share = next(more, AlcShare.class);
		WebView web = (WebView) share.findViewById(R.id.webView);
		String page = fetch(loaded(web), null);
		assertTrue(page, page.contains("href=\"ailiao://invite\""));
		// A link from the server's page opens the invite screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ailiao://invite");
		assertEquals(ContactInviteUI.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
		web.loadUrl("http://example.com/page.html");
		// After a page from another host is loaded, the same link starts nothing.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ailiao://invite");
		assertEquals(null, shadowOf(share).getNextStartedActivity());
	}

	@Test
	public void crashIsReportedToTheServer() throws Exception {
		login("morebug");
		// An exception thrown on a new thread reaches the uncaught-exception handler, which sends
		// the report.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("通话失败");
		});
		t.start();
		t.join();
		// Polled until a report for this user whose error text includes the message appears.
		TestSupport.waitFor("bug report", () -> server.bugReports().stream()
				.anyMatch(b -> b.user().equals("morebug") && b.error().contains("msg:通话失败")));
	}
}
