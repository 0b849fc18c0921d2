/*
 * Reads and writes the telephony carriers content provider to manage the preferred APN.
 * GetApnSelectNetType returns the preferred entry as [apn, numeric, mnc]. APN names are sorted
 * into net (1), wap (2) or other (0). When the preferred APN is a wap one, addNetAPN finds or
 * inserts the matching net APN with the same numeric and mnc, and can make it preferred through
 * SetAPN.
 */
package com.dorlatix.newAndroidzb;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class ApnManager {
	public static final Uri APN_URI = Uri.parse("content://telephony/carriers");
	public static final Uri CURRENT_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * 添加网络接口 mnc
	 */
	public static int addNetAPN(boolean IsSelect) {
		try {
			String[] ApnType = GetApnSelectNetType();
			// 只在当前为wap网络时处理
			if (ApnType == null || getCurrentApnInUse(ApnType[0]) != 2) {
				return -1;
			}
			String apnid = "";
			// Searches rows with the same numeric and mnc; the first one with a net-type name
			// wins.
			Cursor cr = ApplicationBase.ThisApp.getContentResolver().query(APN_URI, null, "numeric=? and mnc=?",
					new String[] { ApnType[1], ApnType[2] }, null);
			if (cr != null && cr.moveToFirst()) {
				do {
					String apn = cr.getString(cr.getColumnIndex("apn"));
					if (apn.equals("cmnet") || apn.equals("3gnet") || apn.equals("uninet") || apn.equals("#777")
							|| apn.equals("ctnet") || apn.equals("internet")) {
						apnid = cr.getString(cr.getColumnIndex("_id"));
						break;
					}
				} while (cr.moveToNext());
			}
			if (cr != null)
				cr.close();
			if (!apnid.equals("")) {
				if (IsSelect)
					SetAPN(Integer.parseInt(apnid));
				return Integer.parseInt(apnid);
			}
			String apnName = "";
			// Maps each wap name to its net name: cmwap to cmnet, 3gwap to 3gnet, uniwap to uninet
			// and ctwap to ctnet.
			if (ApnType[0].equals("cmwap"))
				apnName = "cmnet";
			else if (ApnType[0].equals("3gwap") || ApnType[0].equals("uniwap"))
				apnName = ApnType[0].equals("3gwap") ? "3gnet" : "uninet";
			else if (ApnType[0].equals("ctwap"))
				apnName = "ctnet";
			if (!apnName.equals("")) {
				int i = -1;
				ContentResolver resolver = ApplicationBase.ThisApp.getContentResolver();
				ContentValues values = new ContentValues();
				values.put("name", apnName);
				values.put("apn", apnName);
				// The mobile country code is always written as "460"; numeric and mnc are copied
				// from the preferred APN.
				values.put("mcc", "460");
				values.put("mnc", ApnType[2]);
				values.put("numeric", ApnType[1]);
				Cursor c = null;
				Uri newRow = resolver.insert(APN_URI, values);
				if (newRow != null) {
					c = resolver.query(newRow, null, null, null, null);
					int idIndex = c.getColumnIndex("_id");
					c.moveToFirst();
					// The new row's _id is read back from the returned URI; i stays -1 if the
					// insert returned null.
					i = c.getShort(idIndex);
				}
				if (c != null)
					c.close();

				if (IsSelect)
					SetAPN(i);
				return i;
			}

		} catch (Exception ex) {
		}
		// Also the result when any step throws.
		return -1;
	}

	/**
	 * 设置接口
	 */
	public static void SetAPN(int id) {
		ContentResolver resolver = ApplicationBase.ThisApp.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("apn_id", id);
		// Makes the row with this _id the preferred APN.
		resolver.update(CURRENT_APN_URI, values, null, null);
	}

	/**
	 * 获取当前设置默认网络类型
	 */
	public static String[] GetApnSelectNetType() {
		Cursor cursor = ApplicationBase.ThisApp.getContentResolver().query(CURRENT_APN_URI, new String[] { "_id", // 0
				"apn", // 1
				"numeric", // 2
				"mnc" // 3
		}, null, null, null);
		String[] type = null;
		if (cursor != null && cursor.moveToFirst()) {
			// Skips column 0 (_id), so element 0 is the APN name, 1 is numeric and 2 is mnc.
			type = new String[] { cursor.getString(1), cursor.getString(2), cursor.getString(3) };
		}
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {

			}
		}
		return type;
	}

	/**
	 * 获取当前正在使用的网络
	 */
	public static int getCurrentApnInUse() {
		String[] apn = GetApnSelectNetType();
		if (apn != null)
			return getCurrentApnInUse(apn[0]);
		// 0 means no preferred APN row was found.
		return 0;
	}

	/**
	 * 获取当前字符串类型单独
	 */
	public static int getCurrentApnInUseToType() {
		// Unlike getCurrentApnInUse, this gives 3 for 3gnet, internet and unknown names, 1 for
		// other net names, 2 for wap names, and 0 when there is no preferred APN.
		int i = 0;
		String[] apnInfo = GetApnSelectNetType();
		if (apnInfo != null) {
			String apn = apnInfo[0];
			if (apn.equals("3gnet") || apn.equals("internet"))
				i = 3;
			else if (apn.equals("cmnet") || apn.equals("uninet") || apn.equals("#777") || apn.equals("ctnet"))
				i = 1;
			else if (apn.equals("cmwap") || apn.equals("ctwap") || apn.equals("3gwap") || apn.equals("uniwap"))
				i = 2;
			else
				i = 3;
		}
		return i;
	}

	/**
	 * 获取当前正在使用的网络
	 * 
	 * @return 1 net网络 2 wap网络 0 其他网络
	 */
	public static int getCurrentApnInUse(String apn) {
		// Comparisons are exact and case-sensitive, so "CMNET" gives 0.
		if (apn.equals("cmnet") || apn.equals("3gnet") || apn.equals("uninet") || apn.equals("#777")
				|| apn.equals("ctnet") || apn.equals("internet")) {
			return 1;
		} else if (apn.equals("cmwap") || apn.equals("ctwap") || apn.equals("3gwap") || apn.equals("uniwap")) {
			return 2;
		}
		return 0;
	}
}
