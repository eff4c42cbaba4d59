/*
 * Supplies the current HTTP request by delegating to SpringHttpSession, whose
 * CurrentRequestNotFoundException passes through unchanged when none exists.
 */
package com.seldevel.ecx.serviceprovider.common.audit.impl.logger.http;

import com.syncsort.dp.xsb.api.commons.util.SpringHttpSession;

import javax.servlet.http.HttpServletRequest;

final class SpringHttpLogSessionRequestManager implements LogSessionRequestManager
{

	@Override
	public HttpServletRequest getCurrentRequest() throws SpringHttpSession.CurrentRequestNotFoundException
	{
		return SpringHttpSession.getCurrentRequest();
	}

}
