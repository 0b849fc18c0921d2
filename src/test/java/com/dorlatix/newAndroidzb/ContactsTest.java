/*
 * Each test registers a fresh account on StandInServer and installs an empty FakeContactsProvider.
 * It also clears the static caches of Contect, ContactTongbu and Look_Contact, then drives the
 * activities directly with Robolectric. readPhone() repeats the first start's import, so Contect's
 * static m_arrayListContact is filled before the contacts tab opens. The helpers read list rows by
 * building each adapter view anew and idle the main looper after clicks, so posted work and
 * dialogs are ready for the next step. The backup tests must set a phone number on the server
 * account before a backup is accepted.
 */
package com.dorlatix.newAndroidzb;

import static com.dorlatix.newAndroidzb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.util.DataBaseForArea;
import com.dorlatix.control.PhoneList;
import com.dorlatix.control.PhoneListChild;
import com.dorlatix.newAndroidzb.view.LoadingActivity;
import com.valnerio.tcp.CallManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The contacts tab, contact detail, backup/restore, the cloud book and SMS invitations. */
@RunWith(AppTestRunner.class)
public class ContactsTest {
	/**
	 * With the nanoTime suffix, each test gets an account name not already on the shared server,
	 * e.g. "contacts3" followed by up to five digits.
	 */
	static int accounts;
	StandInServer server;
	FakeContactsProvider phone;

	@Before
	public void setUp() {
		server = StandInServer.shared();
		Data.username = "contacts" + (++accounts) + (System.nanoTime() % 100000);
		Data.password = "secret1";
		server.register(Data.username, Data.password);
		phone = FakeContactsProvider.install();
		// These static lists would otherwise carry contacts over from earlier tests.
		Contect.resetArrayListContact();
		Contect.arrayListPhone = null;
		Contect.contactsNetNames = null;
		ContactTongbu.strDownAndSave = null; // a restore in another test holds the phone book for two minutes
		Look_Contact.contactChangingID = ""; // as is a contact opened in another test
		Data.dialStyle = 0;
		CallManager.callState = CallManager.CALLSTATE_IDLE; // a call left by another class sends taps to CallingNewUI
		ApplicationBase.isNoCharge = false;
		// Supplies the number locations that the detail test checks.
		DataBaseForArea.init();
	}

	/** What the first start does: read the phone's contacts into the app's list and its cache. */
	static void readPhone() {
		Tool.getSdkVer();
		// Built but not created, so onCreate does not run; the py field it would set is filled in
		// by reflection.
		LoadingActivity start = Robolectric.buildActivity(LoadingActivity.class).get();
		ReflectionHelpers.setField(start, "py", new ToPY()); // as its onCreate does
		start.readContacts(start, true);
	}

	static List<String> names(ListView list, int nameId) {
		List<String> names = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// A null adapter gives an empty list. Rows whose name view is missing or empty, such as
		// letter headers and the footer, are skipped.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// No convertView is passed, so each row is built from the adapter's current data, not
			// from what is on screen.
			View row = a.getView(i, null, list);
			TextView name = row.findViewById(nameId);
			if (name != null && name.getText().length() > 0)
				names.add(name.getText().toString());
		}
		return names;
	}

	static void clickRow(ListView list, int position, boolean longPress) {
		View row = list.getAdapter().getView(position, null, list);
		// A long press calls the listener directly, because ListView offers no
		// performItemLongClick.
		if (longPress)
			list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		else
			list.performItemClick(row, position, position);
		// Runs the work the click posted, so a dialog it opens exists before the next lookup.
		ShadowLooper.idleMainLooper();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String dialogText() {
		// Empty when there is no dialog or the dialog has no center_text.
		TextView text = dialog() == null ? null : dialog().findViewById(R.id.center_text);
		return text == null ? "" : text.getText().toString();
	}

	static void clickDialogItem(int item) {
		ListView items = dialog().findViewById(R.id.dialoglist);
		clickRow(items, item, false);
	}

	static void confirm() {
		dialog().findViewById(R.id.ok_bt).performClick();
	}

	Contect contacts() {
		Contect c = Robolectric.buildActivity(Contect.class).setup().get();
		// Waits because the list is filled after setup returns.
		waitFor("contacts listed", () -> c.lvPhone.getAdapter() != null && c.lvPhone.getAdapter().getCount() > 0);
		return c;
	}

	@Test
	public void listsContactsAndSearchesByPinyinInitialsAndNumber() {
		phone.add("张三", "13800138000");
		phone.add("李四", "13912345678", "02112345678");
		readPhone();
		Contect c = contacts();
		// Sorted by initial, L before Z.
		assertEquals(List.of("李四", "张三"), names(c.lvPhone, R.id.conNamePhone));
		// Two contacts, two letter rows and the footer make 5.
		assertEquals(5, c.lvPhone.getAdapter().getCount()); // letter rows L and Z, the invite footer
		assertTrue(c.findViewById(R.id.btnInvite).isShown());
		c.auto_textView_phone.setText("zs");
		waitFor("pinyin match", () -> names(c.lvPhone, R.id.conNamePhone).equals(List.of("张三")));
		c.auto_textView_phone.setText("021123");
		waitFor("number match", () -> names(c.lvPhone, R.id.conNamePhone).equals(List.of("李四")));
	}

	@Test
	public void opensContactWithNumbersLocationsAndCallHistory() {
		phone.add("李四", "13800138000", "02112345678");
		readPhone();
		// One call log entry for the first number, so the history dialog lists one call.
		new Data().addCallNum(RuntimeEnvironment.getApplication(), "13800138000");
		Contect c = contacts();
		// Row 0 is the letter header and row 1 the contact.
		clickRow(c.lvPhone, 1, false);
		Intent open = shadowOf(c).getNextStartedActivity();
		assertEquals(Look_Contact.class.getName(), open.getComponent().getClassName());
		Look_Contact look = Robolectric.buildActivity(Look_Contact.class, open).setup().get();
		assertEquals("李四", ((TextView) look.findViewById(R.id.smstoptitle)).getText().toString());
		PhoneList numbers = look.findViewById(R.id.contact_phone_list);
		assertEquals(2, numbers.getChildCount());
		assertEquals("北京移动", ((PhoneListChild) numbers.getChildAt(0)).showAddress.getText().toString());
		assertEquals("上海固话", ((PhoneListChild) numbers.getChildAt(1)).showAddress.getText().toString());
		numbers.getChildAt(0).findViewById(R.id.top_right_layout).performClick(); // SMS to the mobile number
		Intent sms = shadowOf(look).getNextStartedActivity();
		assertEquals(Newsmstext.class.getName(), sms.getComponent().getClassName());
		assertEquals("13800138000", sms.getStringExtra("phone"));
		View history = look.findViewById(R.id.contact_log_list);
		history.findViewById(R.id.layout_oneLine).performClick();
		assertEquals("和李四的通话记录", ((TextView) dialog().findViewById(R.id.texttitle)).getText().toString());
		ListView calls = dialog().findViewById(R.id.dialoglist_calllog);
		assertEquals(1, calls.getAdapter().getCount());
	}

	@Test
	public void contactsSharingANumberBothShowIt() {
		phone.add("张三", "02112345678");
		phone.add("李四", "02112345678"); // one home phone for both
		readPhone();
		Contect c = contacts();
		// A number shared by two contacts appears on both rows; neither contact is hidden.
		assertEquals(List.of("02112345678", "02112345678"), names(c.lvPhone, R.id.conMobilePhone));
	}

	@Test
	public void addsContactThroughSystemInsertScreen() {
		phone.add("李四", "13912345678");
		readPhone();
		Contect c = contacts();
		c.contectadd.performClick();
		ShadowActivity.IntentForResult insert = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_INSERT, insert.intent.getAction());
		// The contact holds the number twice, yet the cache below keeps it only once.
		long id = phone.add("王五", "13800138000", "13800138000"); // what the system screen saves
		// Hands the new contact's URI back as the insert screen's result.
		shadowOf(c).receiveResult(insert.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
		waitFor("added to the list", () -> names(c.lvPhone, R.id.conNamePhone).equals(List.of("李四", "王五")));
		waitFor("added to the cache", () -> Contect.m_arrayListContact.size() == 2);
		assertEquals("13800138000", Contect.m_arrayListContact.get(1).get(Contect.CONTACTITEM[1]));
	}

	@Test
	public void longPressTextsOrCallsChosenNumberAndRefusesBadOne() {
		phone.add("李四", "13912345678", "02112345678");
		phone.add("王五", "12345");
		readPhone();
		Contect c = contacts(); // rows: L, 李四, W, 王五
		clickRow(c.lvPhone, 1, true);
		clickDialogItem(3); // 发送短信, then one of the two numbers
		clickRow(dialog().findViewById(R.id.item_select), 1, false);
		Intent sms = shadowOf(c).getNextStartedActivity();
		assertEquals(Newsmstext.class.getName(), sms.getComponent().getClassName());
		assertEquals("02112345678", sms.getStringExtra("phone"));
		clickRow(c.lvPhone, 1, true);
		clickDialogItem(2); // 手机拨打
		clickRow(dialog().findViewById(R.id.item_select), 0, false);
		Intent call = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13912345678", call.getDataString());
		// Row 3 is the contact with the five-digit number. Texting it opens an error dialog and
		// starts no activity.
		clickRow(c.lvPhone, 3, true);
		clickDialogItem(3);
		assertEquals("您要发送的号码[12345]有误.", dialogText());
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void deletesContact() {
		phone.add("张三", "13800138000");
		phone.add("李四", "13912345678");
		readPhone();
		Contect c = contacts();
		// Rows are L, 李四, Z, 张三, so row 3 is 张三.
		clickRow(c.lvPhone, 3, true);
		clickDialogItem(4);
		confirm();
		waitFor("deleted from the phone", () -> phone.count() == 1);
		assertEquals(List.of("李四"), names(c.lvPhone, R.id.conNamePhone));
		waitFor("deleted from the cache", () -> Contect.m_arrayListContact.size() == 1);
		assertEquals("李四", Contect.m_arrayListContact.get(0).get(Contect.CONTACTITEM[0]));
	}

	/** What the phone's contacts app does after an edit: the book's observers hear of it. */
	static void phoneBookChanged() {
		// Notifies with a null observer, then idles the looper so the observers' callbacks run.
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		ShadowLooper.idleMainLooper();
	}

	/** The running service hears of an edit on the phone and reads it, then of adding 李四 until the list shows him. */
	void editOnPhoneThenAddLiSi(Runnable edit, Contect c) throws InterruptedException {
		// Only create() runs. The service is destroyed in finally, even when the wait below fails.
		ServiceController<AlicallService> service = Robolectric.buildService(AlicallService.class).create();
		try {
			edit.run();
			phoneBookChanged();
			Thread.sleep(1000); // the service reads the edited book
			phone.add("李四", "13912345678");
			waitFor("new contact listed", () -> {
				// Each poll sends another change notice before checking the list.
				phoneBookChanged();
				return names(c.lvPhone, R.id.conNamePhone).contains("李四");
			});
		} finally {
			service.destroy();
		}
	}

	@Test
	public void contactAddedAfterTheLastWasDeletedIsListed() throws InterruptedException {
		// Deleting the only contact leaves the phone book empty; the test checks that a contact
		// added afterwards is still listed.
		long only = phone.add("张三", "13800138000");
		readPhone();
		Contect c = contacts();
		editOnPhoneThenAddLiSi(() -> RuntimeEnvironment.getApplication().getContentResolver()
				.delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, only), null, null), c);
	}

	@Test
	public void contactAddedWithoutANumberIsNotListed() throws InterruptedException {
		phone.add("张三", "13800138000");
		readPhone();
		Contect c = contacts();
		editOnPhoneThenAddLiSi(() -> phone.add("王五"), c);
		assertEquals(List.of("李四", "张三"), names(c.lvPhone, R.id.conNamePhone));
		// Still 5 rows, so the contact without a number got no row.
		assertEquals(5, c.lvPhone.getAdapter().getCount()); // letter rows L and Z, the invite footer
	}

	/** Opens ContactTongbu and waits for its count of the cloud book, as a user would. */
	static ContactTongbu sync() {
		ContactTongbu sync = Robolectric.buildActivity(ContactTongbu.class).setup().get();
		// laytou_net becomes visible once the cloud count has arrived.
		waitFor("cloud count shown", () -> sync.findViewById(R.id.laytou_net).getVisibility() == View.VISIBLE);
		return sync;
	}

	/** Clicks one of ContactTongbu's actions and confirms it. */
	static ContactTongbu run(ContactTongbu sync, int action) {
		sync.findViewById(action).performClick();
		// exitleft is the confirming button of ContactTongbu's dialog.
		dialog().findViewById(R.id.exitleft).performClick();
		return sync;
	}

	static void backedUp() {
		waitFor("backed up", () -> "成功备份2个联系人".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backsUpTwoContactsAndReadsThemFromCloudBook() {
		phone.add("张三", "13800138000");
		phone.add("李四", "13912345678", "02112345678");
		readPhone();
		run(sync(), R.id.contact_beifeng);
		// The account has no bound phone yet, so the backup is refused and nothing is stored. The
		// phone is then set directly on the server account.
		waitFor("unbound phone refused", () -> dialogText().contains("认证"));
		assertEquals(0, server.account(Data.username).contacts.size());
		server.account(Data.username).phone = "13700000000";
		ContactTongbu sync = run(sync(), R.id.contact_beifeng);
		backedUp();
		// One entry per contact, although 李四 has two numbers.
		assertEquals(2, server.account(Data.username).contacts.size());
		sync.findViewById(R.id.contact_look).performClick();
		Intent look = shadowOf(sync).getNextStartedActivity();
		ContactTongbuNetlook book = Robolectric.buildActivity(ContactTongbuNetlook.class, look).setup().get();
		ListView list = book.findViewById(R.id.listnetcontact);
		waitFor("cloud book listed", () -> names(list, R.id.inviteShowname).size() == 2);
		assertEquals(List.of("李四", "张三"), names(list, R.id.inviteShowname));
	}

	@Test
	public void restoresCloudBookToEmptyPhone() {
		phone.add("张三", "13800138000");
		phone.add("李四", "13912345678", "13933334444", "02112345678");
		readPhone();
		server.account(Data.username).phone = "13700000000";
		run(sync(), R.id.contact_beifeng);
		backedUp();
		// An empty provider, no "myusers" database and an empty cache make the phone look new
		// before the restore.
		phone = FakeContactsProvider.install(); // a new, empty phone
		RuntimeEnvironment.getApplication().deleteDatabase("myusers");
		Contect.resetArrayListContact();
		Contect tab = Robolectric.buildActivity(Contect.class).setup().get();
		run(sync(), R.id.contact_download);
		waitFor("restored", () -> dialogText().equals("联系人保存成功."));
		// The contacts tab opened before the restore shows the restored contacts without being
		// rebuilt.
		waitFor("contacts tab told", () -> names(tab.lvPhone, R.id.conNamePhone).equals(List.of("李四", "张三")));
		readPhone();
		List<String> restored = new ArrayList<>();
		for (java.util.HashMap<String, Object> m : Contect.m_arrayListContact)
			restored.add(m.get(Contect.CONTACTITEM[0]) + ":" + m.get(Contect.CONTACTITEM[1]));
		// A contact with several numbers is cached as one entry, its numbers joined by " | " in
		// their original order.
		assertTrue(restored.toString(), restored.containsAll(List.of("张三:13800138000", "李四:13912345678 | 13933334444 | 02112345678")));
		// The restore writes each number as its own phone row.
		assertEquals(List.of("13912345678", "13933334444", "02112345678"), phone.numbers("李四")); // one phone row each
	}

	/** 张三 and 李四 backed up from a bound phone, then the cloud book opened: its list. */
	private ListView backedUpCloudBook() {
		phone.add("张三", "13800138000");
		phone.add("李四", "13912345678");
		readPhone();
		server.account(Data.username).phone = "13700000000";
		run(sync(), R.id.contact_beifeng);
		backedUp();
		ContactTongbuNetlook book = Robolectric.buildActivity(ContactTongbuNetlook.class).setup().get();
		ListView list = book.findViewById(R.id.listnetcontact);
		waitFor("cloud book listed", () -> names(list, R.id.inviteShowname).size() == 2);
		return list;
	}

	@Test
	public void modifiesAndDeletesInCloudBook() {
		ListView list = backedUpCloudBook();
		clickRow(list, 2, false); // row 0 is the search box
		// Item 2 opens the edit dialog; item 3, used below, deletes after confirming.
		clickDialogItem(2);
		((EditText) dialog().findViewById(R.id.edittextoldmm)).setText("张三丰");
		dialog().findViewById(R.id.submit_update).performClick();
		waitFor("modified", () -> server.account(Data.username).contacts.stream().anyMatch(x -> x.name.equals("张三丰")));
		waitFor("list shows the new name", () -> names(list, R.id.inviteShowname).contains("张三丰"));
		// Row 1 is still 李四, so deleting it leaves only the renamed entry.
		clickRow(list, 1, false);
		clickDialogItem(3);
		confirm();
		waitFor("deleted", () -> server.account(Data.username).contacts.size() == 1);
		assertEquals("张三丰", server.account(Data.username).contacts.get(0).name);
		waitFor("list drops it", () -> names(list, R.id.inviteShowname).equals(List.of("张三丰")));
	}

	@Test
	public void deletesSearchedContactFromCloudBook() {
		ListView list = backedUpCloudBook();
		// The search box is taken from a freshly built row 0, yet typing in it still filters the
		// list.
		android.widget.AutoCompleteTextView search = list.getAdapter().getView(0, null, list).findViewById(R.id.autocomplete);
		search.setText("张");
		waitFor("search shows one", () -> names(list, R.id.inviteShowname).equals(List.of("张三")));
		// With the filter on, row 1 is the only match.
		clickRow(list, 1, false);
		clickDialogItem(3);
		confirm();
		waitFor("deleted", () -> server.account(Data.username).contacts.size() == 1);
		assertEquals("李四", server.account(Data.username).contacts.get(0).name);
		search.setText("");
		waitFor("cleared search shows the rest", () -> names(list, R.id.inviteShowname).equals(List.of("李四")));
	}

	/** 张三 and 李四 on the phone, then the invite screen opened from the contacts tab and listed. */
	private ContactInviteUI inviteScreen() {
		phone.add("张三", "13800138000");
		phone.add("李四", "13912345678");
		readPhone();
		Contect c = contacts();
		c.findViewById(R.id.btnInvite).performClick();
		ContactInviteUI invite = Robolectric.buildActivity(ContactInviteUI.class, shadowOf(c).getNextStartedActivity()).setup().get();
		ListView list = invite.findViewById(R.id.listinvite);
		waitFor("contacts listed", () -> names(list, R.id.inviteShowname).size() == 2);
		return invite;
	}

	@Test
	public void invitesTwoContactsBySmsAndRefusesInvalidNumber() {
		ContactInviteUI invite = inviteScreen();
		ListView list = invite.findViewById(R.id.listinvite);
		invite.findViewById(R.id.addleft).performClick();
		Dialog add = dialog();
		((EditText) add.findViewById(R.id.newname)).setText("12345678901");
		add.findViewById(R.id.add_button).performClick();
		assertEquals("请输入正确的手机号码.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, names(list, R.id.inviteShowname).size());
		add.findViewById(R.id.back_button).performClick();
		Button ok = invite.findViewById(R.id.queding);
		ok.performClick();
		// Both listed contacts are counted, although the test ticked none.
		assertTrue(dialogText().contains("本次共与2位朋友分享"));
		confirm();
		SmsManager sms = SmsManager.getDefault();
		// The last SMS goes to the first contact's number, and its text contains the account name.
		assertEquals("13800138000", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(shadowOf(sms).getLastSentTextMessageParams().getText().contains(Data.username));
	}

	@Test
	public void invitesEverySelectedContactAfterSearching() {
		ContactInviteUI invite = inviteScreen();
		ListView list = invite.findViewById(R.id.listinvite);
		android.widget.AutoCompleteTextView search = list.getAdapter().getView(0, null, list).findViewById(R.id.autocomplete);
		search.setText("李");
		waitFor("search shows one", () -> names(list, R.id.inviteShowname).equals(List.of("李四")));
		invite.findViewById(R.id.queding).performClick();
		// The count is still two while the filter shows one row, so rows hidden by the search stay
		// selected.
		assertTrue(dialogText(), dialogText().contains("本次共与2位朋友分享"));
		confirm();
		SmsManager sms = SmsManager.getDefault();
		assertEquals("13800138000", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress()); // 张三, hidden by the search
	}
}
