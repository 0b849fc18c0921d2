/*
 * A ContentProvider backed by an in-memory SQLite database, registered under
 * ContactsContract.AUTHORITY. Contacts are kept as rows of a raw table plus their data rows. Three
 * views (contacts, vdata, phones) present them under the column names of the contacts API. table
 * maps a URI path to one of these and byId narrows by a trailing numeric id; query, insert and
 * delete all go through both. Tests call install first, since the database is only made in
 * onCreate, then seed contacts with add and inspect what the app wrote with count and numbers.
 */
package com.dorlatix.newAndroidzb;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test helper: Robolectric has no contacts provider, so tests put contacts into this small one
 * (raw contacts and their data rows in SQLite, with the contacts/phones/data views the app reads).
 */
public class FakeContactsProvider extends ContentProvider {
	/**
	 * The mimetype values tag data rows and are what the views filter on.
	 */
	static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
	static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
	/**
	 * The database lives in memory only, so each installed provider starts empty.
	 */
	SQLiteDatabase db;

	public static FakeContactsProvider install() {
		// Robolectric creates the provider, runs onCreate and registers it for that authority,
		// returning the instance for seeding.
		return Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/** Adds a contact with a name and numbers; returns its id. */
	public long add(String name, String... numbers) {
		ContentValues v = new ContentValues();
		v.put("display_name", name);
		// The new row id becomes the raw_contact_id of each phone row, and through the views also
		// the contact id.
		long id = db.insert("raw", null, v);
		for (String n : numbers) {
			ContentValues d = new ContentValues();
			d.put("raw_contact_id", id);
			d.put("mimetype", PHONE);
			d.put("data1", n);
			// data2 2 is Phone.TYPE_MOBILE; the name is kept only in raw.display_name, and no name
			// data row is written.
			d.put("data2", 2);
			db.insert("data", null, d);
		}
		return id;
	}

	public int count() {
		try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM raw", null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	/** The numbers of the phone rows of the contact with that name. */
	public List<String> numbers(String name) {
		List<String> numbers = new ArrayList<>();
		// Rows come back in _id order, which is the order the numbers were inserted.
		try (Cursor c = db.rawQuery("SELECT data1 FROM phones WHERE display_name = ? ORDER BY _id", new String[] { name })) {
			while (c.moveToNext())
				numbers.add(c.getString(0));
		}
		return numbers;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, version INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
		// Contact _id equals the raw _id. has_phone_number is 1 when the contact has at least one
		// phone row and 0 otherwise.
		db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name, _id AS name_raw_contact_id, version,"
				+ " (SELECT COUNT(*) > 0 FROM data WHERE raw_contact_id = raw._id AND mimetype = '" + PHONE + "') AS has_phone_number FROM raw");
		// The join gives each data row its contact's name and version and exposes data1 as number;
		// rows whose raw contact is gone drop out.
		db.execSQL("CREATE VIEW vdata AS SELECT data.*, raw_contact_id AS contact_id, display_name, version,"
				+ " data1 AS number FROM data JOIN raw ON raw._id = raw_contact_id");
		db.execSQL("CREATE VIEW phones AS SELECT * FROM vdata WHERE mimetype = '" + PHONE + "'");
		return true;
	}

	static String table(Uri uri) {
		String p = uri.getPath();
		// The /data/phones check must come first, since that path also starts with /data.
		// Unmatched paths, such as /contacts/5, fall to contacts.
		if (p.startsWith("/data/phones"))
			return "phones";
		if (p.startsWith("/data"))
			return "vdata";
		if (p.startsWith("/raw_contacts"))
			return "raw";
		return "contacts";
	}

	static String byId(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		// A path ending in something other than digits (for example /data/phones) leaves the
		// selection as it was, null included.
		if (last == null || !last.matches("\\d+"))
			return selection;
		String id = "_id = " + last;
		// The parentheses keep an OR in the caller's selection from escaping: "a = ? OR b = ?"
		// with id 7 becomes "(a = ? OR b = ?) AND _id = 7".
		return selection == null ? id : "(" + selection + ") AND " + id;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		return db.query(table(uri), projection, byId(uri, selection), args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String t = table(uri);
		// Inserting a raw contact keeps only display_name; any other value is dropped. The
		// returned URI carries the new id.
		if (t.equals("raw")) {
			ContentValues v = new ContentValues();
			v.put("display_name", values.getAsString("display_name"));
			return ContentUris.withAppendedId(uri, db.insert("raw", null, v));
		}
		ContentValues d = new ContentValues();
		for (String k : new String[] { "raw_contact_id", "mimetype", "data1", "data2", "data3" })
			if (values.containsKey(k))
				d.put(k, values.getAsString(k));
		// A name row also copies its data1 into the raw contact's display_name, so the views show
		// it; the row itself is still stored in data.
		if (NAME.equals(values.getAsString("mimetype"))) {
			ContentValues n = new ContentValues();
			n.put("display_name", values.getAsString("data1"));
			db.update("raw", n, "_id = ?", new String[] { values.getAsString("raw_contact_id") });
		}
		return ContentUris.withAppendedId(uri, db.insert("data", null, d));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String where = byId(uri, selection);
		// Contact URIs delete raw contacts. For raw contacts, their data rows go first with the
		// same where and args, so args must fit both statements.
		String t = table(uri).equals("contacts") ? "raw" : table(uri);
		if (t.equals("raw"))
			db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw" + (where == null ? "" : " WHERE " + where) + ")", args == null ? new Object[0] : args);
		// For the views, the matching rows are found through the view and deleted from data by
		// _id. The count returned is that of this last statement only.
		return db.delete(t.equals("raw") ? "raw" : "data", t.equals("raw") ? where : "_id IN (SELECT _id FROM " + t + (where == null ? "" : " WHERE " + where) + ")", args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
