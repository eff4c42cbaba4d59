package com.syncsort.dp.xsb.api.commons.util;

import javax.servlet.http.HttpServletRequest;

/** Facts about an incoming request. */
public final class HttpServletRequestUtil {

	/** Header that carries an API token instead of a user session. */
	public static final String API_TOKEN_HEADER = "X-Endeavour-ApiToken";

	private HttpServletRequestUtil() {
	}

	public static boolean hasAPITokenHeader(HttpServletRequest request) {
		if (request == null) {
			return false;
		}
		String token = request.getHeader(API_TOKEN_HEADER);
		return token != null && !token.isEmpty();
	}

	/** The client address: the first X-Forwarded-For entry when present, else the remote address. */
	public static String getRemoteAddress(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && !forwarded.trim().isEmpty()) {
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
}
