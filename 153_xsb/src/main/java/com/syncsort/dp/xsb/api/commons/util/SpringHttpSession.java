/*
 * Returns the servlet request Spring has bound to the current thread, throwing the unchecked
 * CurrentRequestNotFoundException rather than returning null when none is bound.
 */
package com.syncsort.dp.xsb.api.commons.util;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/** Access to the HTTP request the current thread serves. */
public final class SpringHttpSession {

	private SpringHttpSession() {
	}

	/** Thrown when the current thread serves no HTTP request. */
	public static class CurrentRequestNotFoundException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public CurrentRequestNotFoundException() {
			super("No current HTTP request");
		}
	}

	public static HttpServletRequest getCurrentRequest() throws CurrentRequestNotFoundException {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		// Attributes are absent on threads outside request handling and may be of a non-servlet
		// kind; both cases throw.
		if (attributes instanceof ServletRequestAttributes) {
			return ((ServletRequestAttributes) attributes).getRequest();
		}
		throw new CurrentRequestNotFoundException();
	}
}
