package com.pelmevia.common.util;

import com.pelmevia.common.handler.CommonErrorHandler;

import java.security.MessageDigest;

public class EncryptorUtil {

	/**
	 * The lowercase hex digest of the UTF-8 text, for example encode("MD5", s); null for an unknown algorithm.
	 */
	public static String encode(String algorithm, String text) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff reads the byte as unsigned and %02x keeps the leading zero: -1 gives
				// "ff", 10 gives "0a". Null text also ends in null, through the catch.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			CommonErrorHandler.printException(e);
		}
		return null;
	}
}
