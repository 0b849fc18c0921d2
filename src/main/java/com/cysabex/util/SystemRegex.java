/*
 * Normalizes a dialed number for area lookup. clean strips whitespace, hyphens and ASCII or
 * full-width parentheses. One of two anchored patterns then pulls out either the 11-digit mobile
 * number without its country prefix or the landline digits, which get a single leading 0 added
 * back. Both getters return "" for null input or any input that does not match.
 */
package com.cysabex.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 号码规整: 取出手机号码或带区号的固话号码, 供归属地查询使用
 */
public class SystemRegex {

	/** 手机号码, 前面可带 +86 / 0086 / 86 / 0 */
	private static final Pattern MOBILE = Pattern.compile("^(?:\\+86|0086|86|0)?(1[3-9]\\d{9})$");

	/** 固话号码: 区号(10、2x 或三位)加 7~8 位号码, 前面为 0 或国家码 86 */
	private static final Pattern TELETE = Pattern.compile("^(?:\\+86|0086|86)?0?((?:10|2\\d|[3-9]\\d{2})\\d{7,8})$");

	/** 去掉空格、横线、括号等分隔符 */
	private static String clean(String number) {
		if (number == null)
			return "";
		return number.trim().replaceAll("[\\s\\-()（）]", "");
	}

	/**
	 * 返回去掉国家码后的 11 位手机号码, 不是手机号码时返回 ""
	 */
	public static String GetMobilePhoneNumber(String number) {
		Matcher m = MOBILE.matcher(clean(number));
		return m.matches() ? m.group(1) : "";
	}

	/**
	 * 返回带 0 开头区号的固话号码, 不是固话号码时返回 ""
	 */
	public static String GetTeletePhoneNumber(String number) {
		String num = clean(number);
		// The TELETE pattern makes the leading 0 optional, so this check stops unprefixed digits
		// such as 1012345678 from being returned as 01012345678.
		if (!num.startsWith("0") && !num.startsWith("+86") && !num.startsWith("86"))
			return "";
		Matcher m = TELETE.matcher(num);
		return m.matches() ? "0" + m.group(1) : "";
	}
}
