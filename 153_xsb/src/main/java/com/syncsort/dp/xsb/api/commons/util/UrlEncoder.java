package com.syncsort.dp.xsb.api.commons.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Encodes text for a URL (query value or path part): UTF-8, spaces as %20. */
public final class UrlEncoder {

	private UrlEncoder() {
	}

	public static String encode(String text) {
		if (text == null) {
			return null;
		}
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
