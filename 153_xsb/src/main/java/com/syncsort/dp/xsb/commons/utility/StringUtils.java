package com.syncsort.dp.xsb.commons.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.XSBException;

/** String helpers. */
public final class StringUtils {

	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	private StringUtils() {
	}

	/** URL-encodes (UTF-8) a query or path value; null stays null. */
	public static String encodeURL(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new XSBException(e.getMessage(), e);
		}
	}

	/** Decodes a URL-encoded (UTF-8) value; null stays null. */
	public static String decodeURL(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new XSBException(e.getMessage(), e);
		}
	}

	/** MD5 of the UTF-8 bytes, as 32 lower-case hex digits. */
	public static String getMD5Hash(String value) {
		return getMD5Hash(value.getBytes(StandardCharsets.UTF_8));
	}

	/** MD5 of the bytes, as 32 lower-case hex digits. */
	public static String getMD5Hash(byte[] value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new XSBException(e.getMessage(), e);
		}
	}

	/**
	 * Regex for a wildcard pattern ('*' any run of characters, '?' one character, everything else
	 * literal). With exclusion the regex matches exactly the strings the pattern does not match.
	 */
	public static String wildcardToRegex(String wildcard, boolean exclusion) {
		StringBuilder regex = new StringBuilder();
		for (char c : wildcard.toCharArray()) {
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append('.');
			} else if ("\\.[]{}()<>+-=!^$|".indexOf(c) >= 0) {
				regex.append('\\').append(c);
			} else {
				regex.append(c);
			}
		}
		return exclusion ? "^(?!" + regex + "$).*$" : "^" + regex + "$";
	}

	public static boolean containsIgnoreCase(String value, String part) {
		return value != null && part != null && value.toLowerCase().contains(part.toLowerCase());
	}

	/** Random string of lower-case letters and digits. */
	public static String getRandomStr(int length) {
		StringBuilder s = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			s.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		}
		return s.toString();
	}

	/** The value in double quotes. */
	public static String encloseStringinQuotes(String value) {
		return "\"" + value + "\"";
	}

	/** ObjectMapper that ignores unknown properties. */
	public static ObjectMapper createObjectMapper() {
		return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}
}
