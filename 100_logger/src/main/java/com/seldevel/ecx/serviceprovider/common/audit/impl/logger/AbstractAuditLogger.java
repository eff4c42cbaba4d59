package com.seldevel.ecx.serviceprovider.common.audit.impl.logger;

import com.seldevel.ecx.serviceprovider.common.audit.logger.LogSession;
import com.seldevel.ecx.serviceprovider.common.audit.logger.LogSessionManager;

import java.util.Objects;
import java.util.Optional;

/**
 * Base class of audit logger implementations. Implements the {@link #log(String, String, String)} method on top of a
 * {@link LogSessionManager}.
 */
public abstract class AbstractAuditLogger
{

	private final LogSessionManager logSessionManager;

	/**
	 * Creates a new {@link AbstractAuditLogger} instance.
	 * 
	 * @param logSessionManager
	 *            a {@link LogSessionManager} instance
	 */
	protected AbstractAuditLogger(LogSessionManager logSessionManager)
	{
		this.logSessionManager = logSessionManager;
	}

	/**
	 * Logs the provided audit message.
	 * 
	 * @param sessionId
	 *            the session ID.
	 * @param operation
	 *            the operation name.
	 * @param message
	 *            the message.
	 */
	public void log(String sessionId, String operation, String message)
	{
		// Validation runs before the session lookup, so a null or empty argument throws even when
		// no session would be found.
		validate(sessionId, operation, message);

		Optional<LogSession> session = logSessionManager.getLogSession(sessionId);

		// When the manager returns no session, the message is dropped without any exception.
		session.ifPresent(s -> {
			s.logAuditMessage(operation, message);
		});
	}

	/**
	 * Each argument must be non-null (NullPointerException) and non-empty
	 * (IllegalArgumentException), checked in the order session ID, operation, message.
	 */
	private static void validate(String sessionId, String operation, String message)
	{
		if (Objects.requireNonNull(sessionId).isEmpty())
		{
			throw new IllegalArgumentException("Session ID cannot be empty");
		}
		if (Objects.requireNonNull(operation).isEmpty())
		{
			throw new IllegalArgumentException("Operation cannot be empty");
		}
		if (Objects.requireNonNull(message).isEmpty())
		{
			throw new IllegalArgumentException("Message cannot be empty");
		}
	}

}
