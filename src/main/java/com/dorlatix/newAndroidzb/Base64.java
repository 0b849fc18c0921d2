package com.dorlatix.newAndroidzb;

public class Base64 {
	/** Base64 in one line: the value goes into a form body ("sid=" + ...). */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
