/*
 * Converts Chinese text to pinyin one character at a time through pinyin4j, giving either full
 * spellings or initials. Characters without a reading, and any conversion error, pass through
 * unchanged.
 */
package com.bm.kukacar.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j），非汉字原样保留
 */
public class PinyinUtils {

	/** 全拼，小写无声调，如 "北京" → "beijing" */
	public static String getPingYin(String src) {
		StringBuilder sb = new StringBuilder();
		// src must not be null.
		for (char c : src.toCharArray()) {
			String pinyin = toPinyin(c);
			sb.append(pinyin == null ? String.valueOf(c) : pinyin);
		}
		return sb.toString();
	}

	/** 每个汉字拼音的首字母，如 "北京" → "bj" */
	public static String getFirstSpell(String src) {
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String pinyin = toPinyin(c);
			// A non-Chinese character is appended as itself, so "A北" gives "Ab".
			sb.append(pinyin == null ? c : pinyin.charAt(0));
		}
		return sb.toString();
	}

	/** 汉字的第一个读音，非汉字返回 null */
	private static String toPinyin(char c) {
		// A fresh format is built for each character: lowercase, no tone marks, and ü written as
		// v.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			// A polyphonic character returns several readings, and only the first is used,
			// whatever the context.
			return pinyins == null || pinyins.length == 0 ? null : pinyins[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}
}
