package com.dorlatix.newAndroidzb;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Test helper: Robolectric has no SMS store, so tests put incoming messages into this small one
 * (the inbox that SmsContentObserver reads), which tells observers of content://sms/ as the phone's does.
 */
public class FakeSmsProvider extends ContentProvider {
	SQLiteDatabase db;

	public static FakeSmsProvider install() {
		return Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
	}

	/** A new unread message comes in. */
	public void receive(String from, String body) {
		ContentValues v = new ContentValues();
		v.put("address", from);
		v.put("body", body);
		getContext().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, read INTEGER DEFAULT 0, date INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		return db.query("inbox", projection, selection, args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values.put("date", System.currentTimeMillis());
		Uri row = ContentUris.withAppendedId(uri, db.insert("inbox", null, values));
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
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
