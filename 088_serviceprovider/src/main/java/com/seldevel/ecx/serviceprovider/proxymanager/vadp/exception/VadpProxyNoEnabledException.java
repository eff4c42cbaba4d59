package com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * No enabled proxy is available
 */
public class VadpProxyNoEnabledException extends XSBException {

	private static final long serialVersionUID = 1787795019011173813L;

	/**
	 * The site name is stored apart from the message, so callers can read it through getSiteName.
	 * It is stored as given, including null.
	 */
	private final String siteName;

	/**
	 * @param siteName
	 *            the site name where looking for an available proxy
	 * @param string
	 *            error description
	 */
	public VadpProxyNoEnabledException(String siteName, String string) {
		super(string);
		this.siteName = siteName;
	}

	public VadpProxyNoEnabledException(String siteName, String string,Throwable t) {
		super(string,t);
		this.siteName=siteName;
	}

	/**
	 * @return the siteName
	 */
	public String getSiteName() {
		return this.siteName;
	}


}
