package com.seldevel.ecx.serviceprovider.common.audit.impl.logger.http;

import com.syncsort.dp.xsb.api.commons.util.SpringHttpSession;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps the source of the current request separate from HttpLogSessionManager, so another
 * implementation can be substituted.
 */
interface LogSessionRequestManager
{

	/**
	 * Returns the current {@link HttpServletRequest} instance.
	 * 
	 * @return the current {@link HttpServletRequest} instance
	 * @throws SpringHttpSession.CurrentRequestNotFoundException
	 *             if no current request exists
	 */
	HttpServletRequest getCurrentRequest() throws SpringHttpSession.CurrentRequestNotFoundException;

}
