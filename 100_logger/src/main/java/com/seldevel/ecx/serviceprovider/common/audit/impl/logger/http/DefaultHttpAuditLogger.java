/*
 * Sends HTTP audit entries to log sessions found through an injected LogSessionManager; when no
 * session is available, the entry is dropped without error.
 */
package com.seldevel.ecx.serviceprovider.common.audit.impl.logger.http;

import com.seldevel.ecx.serviceprovider.common.audit.logger.LogSessionManager;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.AbstractHttpAuditLogger;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.Operation;

import java.util.List;
import java.util.Objects;

final class DefaultHttpAuditLogger extends AbstractHttpAuditLogger
{

	private final LogSessionManager logSessionManager;

	public DefaultHttpAuditLogger(LogSessionManager httpLogSessionManager)
	{
		this.logSessionManager = Objects.requireNonNull(httpLogSessionManager);
	}

	public void logAuditMessage(String operation, String message, String sessionId)
	{
		// No arguments are checked here; when no session is found the call is skipped silently.
		logSessionManager.getLogSession(sessionId)
			.ifPresent(session -> session.logAuditMessage(operation, message));
	}

	public void logByKeyWithParameterList(Operation operation, String messageKey, List<Object> messageParameters)
	{
		Objects.requireNonNull(operation);
		requirePopulated(messageKey, "Message key cannot be empty");
		Objects.requireNonNull(messageParameters);

		// The keyed entry carries the operation's key rather than its name, and goes to the
		// session the manager resolves without a session ID.
		logSessionManager.getLogSessionWithoutSessionId()
			.ifPresent(session -> session.logKeyedAuditMessageWithParameters(
				operation.getKey(),
				messageKey,
				messageParameters));
	}

}
