/*
 * Turns a string into pinyin with pinyin4j, one segment per character. A Chinese character becomes
 * its first reading in upper case without tones, with ü written as V, and any other character
 * stays as it is. getAllPY joins the full syllables and getFirstPY joins their first letters, both
 * with the given separator.
 */
package com.dorlatix.newAndroidzb;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音: 每个字一段, 汉字为大写无声调拼音, 其他字符原样保留
 */
public class ToPY {
	private HanyuPinyinOutputFormat format;

	public ToPY() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** 一个字符的拼音, 多音字取第一个读音; 不是汉字时返回字符本身 */
	private String charPY(char c) {
		try {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (py != null && py.length > 0 && py[0] != null && py[0].length() > 0) {
				return py[0];
			}
		} catch (Exception e) {
		}
		// Conversion errors and characters with no reading fall back to the character itself.
		// Every segment is therefore non-empty, which getFirstPY's charAt(0) relies on.
		return String.valueOf(c);
	}

	/**
	 * 全拼: 每个字一段, 以 split 分隔, 如 "张三" -> "ZHANG" + split + "SAN"
	 */
	public String getAllPY(String name, String split) {
		StringBuilder sb = new StringBuilder();
		// Example: "A张" with split "-" gives "A-ZHANG". An empty name gives "", and a null name
		// throws.
		for (int i = 0; i < name.length(); i++) {
			if (i > 0)
				sb.append(split);
			sb.append(charPY(name.charAt(i)));
		}
		return sb.toString();
	}

	/**
	 * 首字母: 每个字取拼音首字母, 以 split 分隔, 如 "张三" -> "Z" + split + "S"
	 */
	public String getFirstPY(String name, String split) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			if (i > 0)
				sb.append(split);
			sb.append(charPY(name.charAt(i)).charAt(0));
		}
		return sb.toString();
	}
}
