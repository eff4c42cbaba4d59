package com.syncsort.dp.xsb.api.commons.util;

import com.syncsort.dp.xsb.api.commons.exception.InvalidSessionException;
import com.syncsort.dp.xsb.api.commons.exception.MissingSessionIdException;
import com.syncsort.dp.xsb.service.commons.SessionData;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;
import com.syncsort.dp.xsb.sessionmanager.SessionManager;

import javax.servlet.http.HttpServletRequest;

/** Finds the session of a request (its session id header) or of a session id. */
public final class HttpSessionUtils {

	private HttpSessionUtils() {
	}

	public static SessionData getSession(SessionManager sessionManager, HttpServletRequest request)
			throws MissingSessionIdException, InvalidSessionException {
		return getSession(sessionManager, request.getHeader(SecurityHelper.SESSION_HEADER));
	}

	/** The session of the id, or null when it does not exist; a missing id throws. */
	public static SessionData getSession(SessionManager sessionManager, String sessionId)
			throws MissingSessionIdException, InvalidSessionException {
		if (sessionId == null || sessionId.isEmpty()) {
			throw new MissingSessionIdException("No session id given");
		}
		return sessionManager.getSession(sessionId);
	}
}
