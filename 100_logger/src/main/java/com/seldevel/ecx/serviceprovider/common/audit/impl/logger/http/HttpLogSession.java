/*
 * Audit log session for an HTTP request: entries go to the request's SessionData and are tagged
 * with the request's remote address as the requester IP.
 */
package com.seldevel.ecx.serviceprovider.common.audit.impl.logger.http;

import com.seldevel.ecx.serviceprovider.common.audit.impl.logger.AbstractLogSession;
import com.syncsort.dp.xsb.api.commons.util.HttpServletRequestUtil;
import com.syncsort.dp.xsb.service.commons.SessionData;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

final class HttpLogSession extends AbstractLogSession
{

	private final HttpServletRequest request;

	public HttpLogSession(HttpServletRequest request, SessionData sessionData)
	{
		super(Objects.requireNonNull(sessionData));
		this.request = Objects.requireNonNull(request);
	}

	@Override
	protected String getRequesterIp()
	{
		// The address is read on every call, from the request held since construction.
		return HttpServletRequestUtil.getRemoteAddress(request);
	}

}
