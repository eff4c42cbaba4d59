/*
 * Writes audit entries into a SessionData, either as a plain operation and message or as a keyed
 * message built from an operation key, a message key and parameters. Both paths check their
 * arguments first, then hand the entry to the session along with the requester IP that each
 * subclass supplies through getRequesterIp.
 */
package com.seldevel.ecx.serviceprovider.common.audit.impl.logger;

import com.seldevel.ecx.serviceprovider.common.audit.logger.LogSession;
import com.syncsort.dp.xsb.service.commons.KeyedAuditLogMessage;
import com.syncsort.dp.xsb.service.commons.SessionData;

import java.util.List;
import java.util.Objects;

/**
 * Base implementation of {@link LogSession}.
 */
public abstract class AbstractLogSession implements LogSession
{

	/**
	 * Session that receives every audit entry; subclasses pass it in, and it is not null-checked
	 * here.
	 */
	private final SessionData session;

	/**
	 * Creates a new {@link AbstractLogSession} instance.
	 * 
	 * @param session
	 *            the associated {@link SessionData} instance
	 */
	protected AbstractLogSession(SessionData session)
	{
		this.session = session;
	}

	@Override
	public void logAuditMessage(String operation, String message)
	{
		// Validation runs before getRequesterIp, so rejected input never triggers the IP lookup.
		validateLogMessageArguments(operation, message);

		session.writeAuditLog(operation, message, getRequesterIp());
	}

	private static void validateLogMessageArguments(String operation, String message)
	{
		// An empty operation is accepted; only the message must be non-empty.
		Objects.requireNonNull(operation, "Audit operation cannot be null");
		Objects.requireNonNull(message, "Audit message cannot be null");

		if (message.isEmpty())
		{
			throw new IllegalArgumentException("Audit message cannot be empty");
		}
	}

	/**
	 * Returns the IP address of the user that made the request.
	 * 
	 * @return the remote IP address
	 */
	protected abstract String getRequesterIp();

	@Override
	public void logKeyedAuditMessageWithParameters(String operationKey, String messageKey,
			List<Object> messageParameters)
	{
		validateLogKeyedMessageArguments(operationKey, messageKey, messageParameters);

		KeyedAuditLogMessage keyedMessage = new KeyedAuditLogMessage(operationKey, messageKey, messageParameters);

		session.writeKeyedAuditLogMessage(keyedMessage, getRequesterIp());
	}

	private static void validateLogKeyedMessageArguments(String operationKey, String messageKey,
			List<Object> messageParameters)
	{
		// Null keys fail with NullPointerException from requireNonNull, empty keys with
		// IllegalArgumentException.
		if (Objects.requireNonNull(operationKey).isEmpty())
		{
			throw new IllegalArgumentException("Operation key cannot be empty");
		}
		if (Objects.requireNonNull(messageKey).isEmpty())
		{
			throw new IllegalArgumentException("Message key cannot be empty");
		}
		Objects.requireNonNull(messageParameters); // can be empty
	}

}
