/*
 * Builds audit log sessions from the current HTTP request: the request comes from a
 * LogSessionRequestManager, and its SessionData is looked up in the SessionManager. A missing
 * current request yields an empty result, while a request with no session ends in an exception.
 */
package com.seldevel.ecx.serviceprovider.common.audit.impl.logger.http;

import com.seldevel.ecx.serviceprovider.common.audit.logger.LogSession;
import com.seldevel.ecx.serviceprovider.common.audit.logger.LogSessionManager;
import com.syncsort.dp.xsb.api.commons.exception.InvalidSessionException;
import com.syncsort.dp.xsb.api.commons.exception.MissingSessionIdException;
import com.syncsort.dp.xsb.api.commons.util.HttpSessionUtils;
import com.syncsort.dp.xsb.api.commons.util.SpringHttpSession;
import com.syncsort.dp.xsb.service.commons.SessionData;
import com.syncsort.dp.xsb.sessionmanager.SessionManager;

import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

final class HttpLogSessionManager implements LogSessionManager
{

	private final SessionManager sessionManager;
	private final LogSessionRequestManager logSessionRequestManager;

	public HttpLogSessionManager(SessionManager sessionManager, LogSessionRequestManager logSessionRequestManager)
	{
		this.sessionManager = Objects.requireNonNull(sessionManager);
		this.logSessionRequestManager = Objects.requireNonNull(logSessionRequestManager);
	}

	@Override
	public Optional<LogSession> getLogSession(String sessionId)
	{
		// The sessionId argument is not used; the session is always taken from the current
		// request.
		try
		{
			HttpServletRequest currentRequest = logSessionRequestManager.getCurrentRequest();

			LogSession session = new HttpLogSession(currentRequest, getNonNullSessionData(currentRequest));

			return Optional.of(session);
		}
		catch (SpringHttpSession.CurrentRequestNotFoundException e)
		{
			// Only a missing current request becomes an empty Optional; session lookup failures
			// propagate to the caller.
			return Optional.empty();
		}
	}

	private SessionData getNonNullSessionData(HttpServletRequest request)
	{
		SessionData sessionData = getSessionData(request);

		// A null lookup result is turned into InvalidSessionException, so HttpLogSession never
		// receives null.
		if (sessionData == null)
		{
			throw new InvalidSessionException("No session associated with provided session ID");
		}

		return sessionData;
	}

	private SessionData getSessionData(HttpServletRequest request)
			throws MissingSessionIdException, InvalidSessionException
	{
		return HttpSessionUtils.getSession(sessionManager, request);
	}

}
