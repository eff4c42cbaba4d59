/*
 * Builds local audit log sessions by looking up SessionData by session ID in the SessionManager.
 */
package com.seldevel.ecx.serviceprovider.common.audit.impl.logger.local;

import com.seldevel.ecx.serviceprovider.common.audit.logger.LogSession;
import com.seldevel.ecx.serviceprovider.common.audit.logger.LogSessionManager;
import com.syncsort.dp.xsb.api.commons.util.HttpSessionUtils;
import com.syncsort.dp.xsb.sessionmanager.SessionManager;

import java.util.Objects;
import java.util.Optional;

final class LocalLogSessionManager implements LogSessionManager
{

	private final SessionManager sessionManager;

	public LocalLogSessionManager(SessionManager sessionManager)
	{
		this.sessionManager = Objects.requireNonNull(sessionManager);
	}

	@Override
	public Optional<LogSession> getLogSession(String sessionId)
	{
		// The result is never empty: a null lookup result makes LocalLogSession throw
		// NullPointerException instead.
		LogSession session = new LocalLogSession(HttpSessionUtils.getSession(sessionManager, sessionId));

		return Optional.of(session);
	}

}
