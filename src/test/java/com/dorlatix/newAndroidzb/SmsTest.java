/*
 * Drives the web SMS screens under Robolectric against the shared StandInServer, checking both the
 * screens' lists and the inboxes the server holds. Each test prepares accounts with account(),
 * picks the signed-in user with login(), then works Newsmscreate, Newsmstext and Newsmsmain;
 * compose() goes from the SMS tab to a sent message and inbox() from a login to a loaded thread
 * list. State is shared through statics such as Data.username, Contect.m_arrayListContact and
 * LoadingActivity.isAlcLoaded, and through the one server. Asynchronous work is awaited with
 * TestSupport.waitFor.
 */
package com.dorlatix.newAndroidzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.newAndroidzb.view.LoadingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Web SMS: compose and send, inbox, read, delete, templates, the service's poll. */
@RunWith(AppTestRunner.class)
public class SmsTest {
	/**
	 * One server for the whole class; accounts and their inboxes outlive each test, which is why
	 * account() resets them.
	 */
	static final StandInServer server = StandInServer.shared();

	/**
	 * Gets the named account or registers it, then sets password, bound phone and an empty inbox,
	 * so a name reused across tests (smsa12 appears twice) starts from the same state.
	 */
	static StandInServer.Account account(String user, String phone) {
		StandInServer.Account a = server.account(user);
		if (a == null)
			a = server.register(user, "pass123");
		a.password = "pass123";
		a.phone = phone;
		a.inbox.clear(); // the shared server may hold an earlier run's messages
		return a;
	}

	/**
	 * Sets the user the SMS screens read from Data and writes readsms as "0" into zb_gg_info, the
	 * same value at every login so none is left over from an earlier test.
	 */
	static void login(String user) {
		Data.username = user;
		Data.password = "pass123";
		RuntimeEnvironment.getApplication().getSharedPreferences("zb_gg_info", 0).edit().putString("readsms", "0").commit();
	}

	/** SMS tab, new message: a contact picked from the list (if named), numbers typed, text written, send. */
	static Intent compose(String pick, String to, String text) {
		// Returns the activity Newsmscreate starts on send, or null when it starts none, which
		// refusesSendingWithoutRecipientOrText relies on. When a chat is started, it is built and
		// awaited until its one message has state "1", the value these tests read as sent.
		Newsmsmain main = Robolectric.buildActivity(Newsmsmain.class).setup().get();
		main.findViewById(R.id.smstopnewsms).performClick();
		Newsmscreate create = Robolectric.buildActivity(Newsmscreate.class, shadowOf(main).getNextStartedActivity()).setup().get();
		if (pick != null) {
			ListView list = create.findViewById(R.id.listaddcon);
			// More than one row means at least one contact below the search header.
			TestSupport.waitFor("contacts listed", () -> list.getCount() > 1);
			shadowOf(list).performItemClick(1); // 0 is the search header
			// The picked contact shows as one child view of contact_addlist, apart from the typed
			// numbers.
			assertEquals(1, ((ViewGroup) create.findViewById(R.id.contact_addlist)).getChildCount());
		}
		((EditText) create.findViewById(R.id.editSmsCon)).setText(to);
		((EditText) create.findViewById(R.id.editSmsContect)).setText(text);
		create.findViewById(R.id.smssend).performClick();
		Intent next = shadowOf(create).getNextStartedActivity();
		if (next != null) {
			Newsmstext chat = Robolectric.buildActivity(Newsmstext.class, next).setup().get();
			TestSupport.waitFor("shown as sent", () -> chat.arrayListSms.size() == 1 && "1".equals(chat.arrayListSms.get(0).getState()));
			assertEquals(text, chat.arrayListSms.get(0).getText());
		}
		return next;
	}

	static Intent compose(String to, String text) {
		return compose(null, to, text);
	}

	/** The recipient opens the SMS tab: its threads, loaded from the server. */
	static Newsmsmain inbox(String user) {
		// Logs in first so the screen loads this user's threads.
		login(user);
		Newsmsmain main = Robolectric.buildActivity(Newsmsmain.class).setup().get();
		// Returns once the first thread is in; a caller that expects more waits again, as
		// deletesTheThreadFoundBySearch does.
		TestSupport.waitFor("inbox loaded", () -> main.arrayListSms.size() > 0);
		return main;
	}

	static HashMap<String, Object> row(Newsmsmain main, int i) {
		return main.arrayListSms.get(i);
	}

	@Test
	public void sendsToTwoAccountsAtOnce() {
		account("smsa2", "13800000021");
		account("smsb2", "13800000022");
		account("smsc2", "13800000023");
		// smsa2 sends; its only contact, 王五, carries smsc2's number.
		login("smsa2");
		HashMap<String, Object> contact = new HashMap<>();
		contact.put(Contect.CONTACTITEM[0], "王五");
		contact.put(Contect.CONTACTITEM[1], "13800000023");
		// Replaces the contact list Newsmscreate offers with this single entry; the finally block
		// sets it back to null for later tests.
		Contect.m_arrayListContact = new ArrayList<>(List.of(contact));
		try {
			// The picked contact's number comes first and the typed one after it, comma-joined, in
			// the phone extra handed to the chat.
			assertEquals("13800000023,13800000022", compose("王五", "13800000022", "大家好").getStringExtra("phone"));
		} finally {
			Contect.m_arrayListContact = null;
		}
		TestSupport.waitFor("delivered to both",
				() -> server.account("smsb2").inbox.size() == 1 && server.account("smsc2").inbox.size() == 1);
		Newsmsmain b = inbox("smsb2");
		// The recipient sees the sender's bound phone as the thread's number.
		assertEquals("13800000021", row(b, 0).get("ItemPhone"));
		assertEquals("大家好", row(b, 0).get("ItemMsg"));
		assertEquals("大家好", row(inbox("smsc2"), 0).get("ItemMsg"));
	}

	@Test
	public void openingAThreadMarksItRead() {
		account("smsa3", "13800000031");
		account("smsb3", "13800000032");
		login("smsa3");
		compose("13800000032", "已读测试");
		Newsmsmain main = inbox("smsb3");
		// ItemShowNums counts the thread's unread messages: one message, one unread.
		assertEquals("1", row(main, 0).get("ItemShowNums"));
		shadowOf(main.lvSms).performItemClick(1); // 0 is the search header
		// The count drops to "0" as soon as the row is clicked, before the chat screen is built.
		assertEquals("0", row(main, 0).get("ItemShowNums"));
		// The chat is built from the intent the click started, so it opens on the same thread.
		Newsmstext chat = Robolectric.buildActivity(Newsmstext.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TestSupport.waitFor("thread shown", () -> chat.arrayListSms != null && chat.arrayListSms.size() == 1);
		assertEquals("已读测试", chat.arrayListSms.get(0).getText());
		Newsmsmain again = Robolectric.buildActivity(Newsmsmain.class).setup().get(); // now from the phone's own store
		TestSupport.waitFor("thread listed again", () -> again.arrayListSms.size() == 1);
		assertEquals("0", row(again, 0).get("ItemShowNums"));
	}

	@Test
	public void openingTheInboxMarksEveryMessageRead() {
		account("smsa8", "13800000081");
		account("smsb8", "13800000082");
		login("smsa8");
		// Opens the chat with smsb8 directly and sends from there, not through compose().
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Newsmstext.class).putExtra("phone", "13800000082");
		Newsmstext chat = Robolectric.buildActivity(Newsmstext.class, open).setup().get();
		for (int i = 1; i <= 30; i++) { // thirty unread: with one shared Data, reads were lost in 1 of 4 runs with ten, in every run with thirty
			// A final copy of i for the lambda; message n sits at index n - 1.
			int n = i;
			((EditText) chat.findViewById(R.id.editSmsContect)).setText("未读" + i);
			chat.findViewById(R.id.smssend).performClick();
			TestSupport.waitFor("sent", () -> "1".equals(chat.arrayListSms.get(n - 1).getState()));
		}
		// All thirty show as one thread with an unread count of 30.
		assertEquals("30", row(inbox("smsb8"), 0).get("ItemShowNums"));
		// Loading the inbox marks every message read on the server, not only the newest; the wait
		// ends when all are.
		TestSupport.waitFor("all read on the server", () -> server.account("smsb8").inbox.stream().allMatch(m -> m.read));
		AlicallService service = Robolectric.buildService(AlicallService.class).create().get();
		// Cleared before the broadcast, as servicePollBringsNewMessageAndNotifies also does;
		// msgWhat 1 asks AlicallService to poll.
		LoadingActivity.isAlcLoaded = false;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.valnerio.androidzb.AlicallService").putExtra("msgWhat", 1));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The wait ends either when the poll reports no new messages or when notification 7106
		// appears, so the assertion below catches the second case instead of timing out.
		TestSupport.waitFor("polled", () -> "0".equals(service.NewSmsValue) || shadowOf(nm).getNotification(7106) != null);
		assertNull("announced again", shadowOf(nm).getNotification(7106));
	}

	@Test
	public void secondMessageSentBeforeTheFirstReplyBothShowAsSent() throws InterruptedException {
		account("smsa12", "13800000121");
		account("smsb12", "13800000122");
		login("smsa12");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Newsmstext.class).putExtra("phone", "13800000122");
		Newsmstext chat = Robolectric.buildActivity(Newsmstext.class, open).setup().get();
		// arrayListSms stays null until the thread has been read.
		TestSupport.waitFor("thread read", () -> chat.arrayListSms != null);
		for (int i = 1; i <= 2; i++) {
			((EditText) chat.findViewById(R.id.editSmsContect)).setText("第" + i + "条");
			chat.findViewById(R.id.smssend).performClick();
			// the server answers; the screen has not yet run the answer
			for (int t = 0; t < 750 && (server.account("smsb12").inbox.size() < i || Data.isNeting); t++)
				Thread.sleep(20);
		}
		// Both messages, not only the last, must end with state "1".
		TestSupport.waitFor("both shown as sent", () -> chat.arrayListSms.stream().allMatch(d -> "1".equals(d.getState())));
	}

	@Test
	public void deletesAThreadHereAndOnTheServer() {
		account("smsa4", "13800000041");
		account("smsb4", "13800000042");
		login("smsa4");
		compose("13800000042", "删除测试");
		Newsmsmain main = inbox("smsb4");
		ListView list = main.lvSms;
		// Long-clicks position 1, the first thread below the search header, which opens the action
		// dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_select)).performItemClick(1); // 删除短信
		// Confirms the delete; the screen's list empties at once, while the server's copy goes
		// asynchronously.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_bt).performClick();
		assertTrue(main.arrayListSms.isEmpty());
		TestSupport.waitFor("deleted on the server", () -> server.account("smsb4").inbox.isEmpty());
		// Reopens the thread from smsb4's side by the sender's number to check the phone's own
		// copy was removed too.
		Intent open = new Intent(main, Newsmstext.class).putExtra("name", "13800000041").putExtra("phone", "13800000041");
		Newsmstext chat = Robolectric.buildActivity(Newsmstext.class, open).setup().get();
		TestSupport.waitFor("local thread read", () -> chat.arrayListSms != null);
		assertTrue("local copy deleted", chat.arrayListSms.isEmpty());
	}

	@Test
	public void sendsWithoutTheSignatureTurnedOff() {
		account("smsa10", "13800000101");
		account("smsb10", "13800000102");
		login("smsa10");
		Newsmsmain main = Robolectric.buildActivity(Newsmsmain.class).setup().get();
		main.findViewById(R.id.smstopnewsms).performClick();
		Newsmscreate create = Robolectric.buildActivity(Newsmscreate.class, shadowOf(main).getNextStartedActivity()).setup().get();
		create.findViewById(R.id.smsqianm).performClick(); // 签名
		((EditText) create.findViewById(R.id.editSmsqianm)).setText("小王"); // typing switches it on
		create.findViewById(R.id.imgsenddownleft).performClick(); // 关闭
		// Saves the signature settings with the signature switched off after typing had switched
		// it on.
		create.findViewById(R.id.smssaveqianm).performClick();
		((EditText) create.findViewById(R.id.editSmsCon)).setText("13800000102");
		((EditText) create.findViewById(R.id.editSmsContect)).setText("不带签名");
		create.findViewById(R.id.smssend).performClick();
		Robolectric.buildActivity(Newsmstext.class, shadowOf(create).getNextStartedActivity()).setup();
		TestSupport.waitFor("delivered", () -> server.account("smsb10").inbox.size() == 1);
		// The delivered text is exactly the body, with no signature added.
		assertEquals("不带签名", server.account("smsb10").inbox.get(0).text);
	}

	@Test
	public void numberAddedByHandShowsOnAPhoneWithNoContacts() {
		account("smsa12", "13800000121");
		login("smsa12");
		Contect.resetArrayListContact(); // the phone holds no contacts
		Newsmsmain main = Robolectric.buildActivity(Newsmsmain.class).setup().get();
		main.findViewById(R.id.smstopnewsms).performClick();
		Newsmscreate create = Robolectric.buildActivity(Newsmscreate.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = create.findViewById(R.id.listaddcon);
		// Waits for the adapter rather than for rows, as an empty contact list gives no contact
		// rows.
		TestSupport.waitFor("recipient list shown", () -> list.getAdapter() != null);
		create.findViewById(R.id.newcreateCon).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.newname)).setText("13800000122");
		ShadowDialog.getLatestDialog().findViewById(R.id.add_button).performClick();
		assertEquals(2, list.getCount()); // the search header and the number added
	}

	@Test
	public void picksATemplateOfATypeIntoANewMessage() {
		account("smsa5", "13800000051");
		login("smsa5");
		Newsmscreate create = Robolectric.buildActivity(Newsmscreate.class).setup().get();
		ArrayList<View> button = new ArrayList<>();
		create.getWindow().getDecorView().findViewsWithText(button, "经典短信", View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		// Newsmscreate starts Newsmsjingdian for a result; the same intent builds that screen and
		// later carries the result back.
		ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
		Newsmsjingdian templates = Robolectric.buildActivity(Newsmsjingdian.class, pick.intent).setup().get();
		// More than one template means the unfiltered list is shown.
		TestSupport.waitFor("all templates", () -> templates.arrayListSms != null && templates.arrayListSms.size() > 1);
		templates.findViewById(R.id.sms_type_button).performClick();
		ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.sms_Group);
		shadowOf(types).performItemClick(1); // 爱情短信
		// Choosing type 1 narrows the list to its single template.
		TestSupport.waitFor("love templates", () -> templates.arrayListSms.size() == 1);
		shadowOf(templates.lvSms).performItemClick(0);
		assertTrue(templates.isFinishing());
		// Robolectric does not pass results between activities by itself, so the result code and
		// intent are handed to Newsmscreate here.
		shadowOf(create).receiveResult(pick.intent, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
		assertEquals("想你的时候,连风都是甜的。", ((EditText) create.findViewById(R.id.editSmsContect)).getText().toString());
	}

	@Test
	public void deletesTheThreadFoundBySearch() {
		account("smsa11", "13800000111");
		account("smsc11", "13800000113");
		account("smsb11", "13800000112");
		login("smsa11");
		compose("13800000112", "第一封");
		login("smsc11");
		compose("13800000112", "第二封");
		Newsmsmain main = inbox("smsb11");
		// inbox() returns after the first thread; both senders' threads are awaited here.
		TestSupport.waitFor("both threads", () -> main.arrayListSms.size() == 2);
		HashMap<String, Object> keep = row(main, 0), gone = row(main, 1);
		ListView list = main.lvSms;
		// Searches by the message text of the thread to delete.
		main.auto_textView_Sms.setText(gone.get("ItemMsg").toString());
		TestSupport.waitFor("searched", () -> list.getCount() == 2 && list.getChildCount() == 2); // the search header and one thread
		// Position 1 in the filtered list is gone's thread; the checks below show the delete
		// removed that one and kept keep, whichever row of the full list it was.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_select)).performItemClick(1); // 删除短信
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_bt).performClick();
		assertEquals(List.of(keep), main.arrayListSms);
		TestSupport.waitFor("deleted on the server", () -> server.account("smsb11").inbox.size() == 1);
		assertEquals(keep.get("ItemMsg"), server.account("smsb11").inbox.get(0).text);
	}

	@Test
	public void servicePollBringsNewMessageAndNotifies() throws Exception {
		account("smsa6", "13800000061");
		account("smsb6", "13800000062");
		login("smsb6");
		Newsmsmain main = Robolectric.buildActivity(Newsmsmain.class).setup().get();
		TextView state = main.findViewById(R.id.smsloadingtext);
		// The empty-inbox text appears once the first load finds nothing, so this screen is open
		// before any message exists.
		TestSupport.waitFor("empty inbox", () -> "您当前没有新短信".equals(state.getText().toString()));
		// another phone sends to smsb6; then the service polls, as opening a chat (Newsmstext) asks it to
		login("smsa6");
		compose("13800000062", "poll");
		login("smsb6");
		// The service is only created here; its poll is asked for by the broadcast below.
		Robolectric.buildService(AlicallService.class).create();
		LoadingActivity.isAlcLoaded = false;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.valnerio.androidzb.AlicallService").putExtra("msgWhat", 1));
		// The already-open Newsmsmain gets the polled message without being rebuilt.
		TestSupport.waitFor("shown in the SMS tab", () -> main.arrayListSms.size() == 1);
		assertEquals("poll", row(main, 0).get("ItemMsg"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The poll also posts notification 7106 and marks the message read on the server.
		TestSupport.waitFor("notified", () -> shadowOf(nm).getNotification(7106) != null);
		TestSupport.waitFor("read on the server", () -> server.account("smsb6").inbox.get(0).read);
	}

	@Test
	public void newPhoneSmsIsPromptedAndOpensTheChatUnlessTurnedOff() {
		// One phone contact, 张三, whose number later sends a phone SMS.
		FakeContactsProvider.install().add("张三", "13800000091");
		Contect.resetArrayListContact();
		ContactsTest.readPhone(); // the first start read the phone's contacts
		FakeSmsProvider phone = FakeSmsProvider.install();
		account("smsa9", "13800000090");
		Application app = RuntimeEnvironment.getApplication();
		// A saved login for smsa9 in zb_info; Data.username is cleared below so no login left by
		// another test is used.
		app.getSharedPreferences("zb_info", 0).edit().putString("userName", "smsa9").putString("passWord", "pass123")
				.putString("atuoLoad", "0").putString("bindphone", "13800000090").commit();
		Data.username = null;
		AlicallService.notificationManager = null; // a service of another test holds its own
		Robolectric.buildActivity(LoadingActivity.class).setup(); // a start with the saved login
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		phone.receive("13800000091", "晚上见");
		ShadowLooper.idleMainLooper();
		// A sender among the contacts is titled with the contact's name.
		assertEquals("新短信:张三", shadowOf(shadowOf(nm).getNotification(7108)).getContentTitle());
		phone.receive("13912345678", "你好");
		ShadowLooper.idleMainLooper();
		Notification prompt = shadowOf(nm).getNotification(7108);
		// An unknown sender is titled with its number, and the content is the message text.
		assertEquals("新短信:13912345678", shadowOf(prompt).getContentTitle());
		assertEquals("你好", shadowOf(prompt).getContentText());
		Intent chat = shadowOf(prompt.contentIntent).getSavedIntent(); // what tapping it opens
		assertEquals(Newsmstext.class.getName(), chat.getComponent().getClassName());
		assertEquals("13912345678", chat.getStringExtra("phone"));
		MoreTest.row(MoreTest.more(), 17); // 更多: 新短信提示设置
		ShadowDialog.getLatestDialog().findViewById(R.id.radio_6).performClick(); // 不弹出提示 (stores "1")
		ShadowDialog.getLatestDialog().findViewById(R.id.submit_bt).performClick();
		phone.receive("13800000091", "不提示");
		ShadowLooper.idleMainLooper();
		// Notification 7108 still carries the earlier text, so the message from 张三 was not
		// prompted.
		assertEquals("你好", shadowOf(shadowOf(nm).getNotification(7108)).getContentText());
	}

	@Test
	public void refusesSendingWithoutRecipientOrText() {
		account("smsa7", "13800000071");
		login("smsa7");
		// An empty recipient or empty text makes compose() return null, as nothing is started on
		// send.
		assertNull("no recipient", compose("", "没有收信人"));
		assertNull("no text", compose("13800000071", ""));
		assertEquals("发送内容不能为空.", ShadowToast.getTextOfLatestToast());
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Newsmstext.class).putExtra("phone", "13800000071");
		Newsmstext chat = Robolectric.buildActivity(Newsmstext.class, open).setup().get();
		// Sending from a chat with an empty text box adds no message to the list.
		chat.findViewById(R.id.smssend).performClick();
		assertTrue("nothing sent from the chat", chat.arrayListSms.isEmpty());
	}
}
