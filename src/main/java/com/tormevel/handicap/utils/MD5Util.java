/*
 * Computes MD5 digests as lowercase hex strings and builds a request signature from a map of
 * parameters. createSign flattens the map into one sorted string, and getSignature hashes it
 * together with a fixed key.
 */
package com.tormevel.handicap.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MD5Util {

	public static String md5(String val) {
		byte[] input = val.getBytes();
		byte[] output = null;

		try {
			MessageDigest alg = MessageDigest.getInstance("MD5");
			alg.update(input);
			output = alg.digest();
		} catch (NoSuchAlgorithmException nse) {
			System.err.println("no MD5 support in this VM");
		}

		StringBuilder md5str = new StringBuilder();
		for (int i = 0; i < output.length; i++) {
			// Bytes are signed, so a negative byte yields eight hex digits (-1 gives ffffffff) and
			// only the last two are kept; values below 16 give one digit and get a leading zero.
			String tmp = Integer.toHexString(output[i]);
			if (tmp.length() == 1) {
				md5str.append('0').append(tmp.charAt(tmp.length() - 1));
			} else {
				md5str.append(tmp.substring(tmp.length() - 2));
			}
		}

		return md5str.toString();
	}

	public static String md5_16(String val) {
		// Takes characters 8 to 23 of the 32-character digest, the middle 16 hex digits.
		return md5(val).substring(8, 24);
	}

	private static final char[] DIGITS =
			{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static char[] encodeHex(byte[] data) {

		final int l = data.length;

		// Output is twice the input length; an empty array gives an empty result.
		final char[] out = new char[l << 1];

		// two characters form the hex value.
		for (int i = 0, j = 0; i < l; i++) {
			// Masking before the shift keeps sign extension of negative bytes out of the index, so
			// it stays in 0 to 15.
			out[j++] = DIGITS[(0xF0 & data[i]) >>> 4];
			out[j++] = DIGITS[0x0F & data[i]];
		}

		return out;
	}

	/**
	 * Entries keyed "sign" are left out and null values become "null"; {b=2, a=1, sign=x} sorts to
	 * "a=1b=2".
	 */
	public static String createSign(HashMap<?, ?> hashMap) {
		StringBuffer strbuf = new StringBuffer();
		List<String> list = new ArrayList<>();
		Iterator<?> iter = hashMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
			String value = String.valueOf(entry.getValue());
			if (!"sign".equals(entry.getKey())) {
				list.add(entry.getKey() + "=" + value);
			}
		}

		Collections.sort(list);
		for (String tmp : list) {
			strbuf.append(tmp);
		}
		return getSignature(strbuf.toString(), "YOUR_SIGN_KEY");
	}

	/**
	 * Each digest byte is written as two nibble digits; an empty string comes back if MD5 is
	 * unavailable.
	 */
	private static String getSignature(String text, String key) {
		MessageDigest hash;
		try {
			hash = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}

		StringBuffer hashString = new StringBuffer();
		byte sign[] = text.concat(key).getBytes();
		for (byte hashedByte : hash.digest(sign)) {
			hashString.append(Integer.toHexString((hashedByte & 0xF0) >>> 4));
			hashString.append(Integer.toHexString(hashedByte & 0x0F));
		}

		return hashString.toString();
	}

}
