/*
 * Computes the MD5 digest of a string's UTF-8 bytes and writes each byte as two lowercase hex
 * digits, giving 32 characters.
 */
package com.bm.kukacar.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5Tools {

	/** UTF-8 字符串的 MD5，小写十六进制 */
	public static String encodeByMD5(String str) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// The mask keeps a negative byte to two digits.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
