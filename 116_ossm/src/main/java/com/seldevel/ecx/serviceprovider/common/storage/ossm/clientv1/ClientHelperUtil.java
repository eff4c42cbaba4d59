/*
 * Removes non-ASCII characters from text by keeping only its runs of ASCII.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClientHelperUtil {
	
	/**
	 * It Removes the non ASCII characters from the String
	 */
	public static String convertToAsciiOnly(String data) {
		// Joins every maximal run of ASCII, so "café ok" gives "caf" and " ok", which makes "caf
		// ok". A null input throws NullPointerException from matcher.
		Pattern ascii = Pattern.compile("\\p{ASCII}+");
		Matcher matcher = ascii.matcher(data);
		StringBuilder asciiResult = new StringBuilder();
		while (matcher.find()) {
			if(matcher.group() != null) {
				asciiResult.append(matcher.group());
			}
		}
		return asciiResult.toString();
	}
	
}
