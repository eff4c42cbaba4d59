/*
 * Audit log session for work with no HTTP request; every entry is written with the fixed requester
 * IP "localhost".
 */
package com.seldevel.ecx.serviceprovider.common.audit.impl.logger.local;

import com.seldevel.ecx.serviceprovider.common.audit.impl.logger.AbstractLogSession;
import com.syncsort.dp.xsb.service.commons.SessionData;

import java.util.Objects;

final class LocalLogSession extends AbstractLogSession
{

	private static final String LOCALHOST = "localhost";

	public LocalLogSession(SessionData session)
	{
		// A null session fails here rather than at the first write.
		super(Objects.requireNonNull(session));
	}

	@Override
	protected String getRequesterIp()
	{
		return LOCALHOST;
	}

}
