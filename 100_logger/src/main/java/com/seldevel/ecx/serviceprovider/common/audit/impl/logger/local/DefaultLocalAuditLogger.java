/*
 * Local audit logger that inherits session lookup and validation from AbstractAuditLogger and adds
 * an overload taking an Operation.
 */
package com.seldevel.ecx.serviceprovider.common.audit.impl.logger.local;

import com.seldevel.ecx.serviceprovider.common.audit.impl.logger.AbstractAuditLogger;
import com.seldevel.ecx.serviceprovider.common.audit.logger.LogSessionManager;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.Operation;
import com.seldevel.ecx.serviceprovider.common.audit.logger.local.LocalAuditLogger;

import java.util.Objects;

final class DefaultLocalAuditLogger extends AbstractAuditLogger implements LocalAuditLogger
{

	/**
	 * Creates a new {@link DefaultLocalAuditLogger} instance.
	 *
	 * @param logSessionManager a {@link LogSessionManager} instance
	 */
	public DefaultLocalAuditLogger(LogSessionManager logSessionManager)
	{
		super(Objects.requireNonNull(logSessionManager));
	}

	public void log(String sessionId, Operation operation, String message)
	{
		// Logs under the operation's name, not its key; a null operation throws
		// NullPointerException here before any validation runs.
		log(sessionId, operation.getName(), message);
	}

}
