package com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * No enabled proxy is available
 */
public class VadpProxyNoProxyAvailableBackupException extends XSBException  {

	private static final long serialVersionUID = 1787795019011173813L;

	/**
	 * the site
	 */
	private final String siteName;

	/**
	 * @param siteName the site name
	 * @param string
	 *            error description
	 */
	public VadpProxyNoProxyAvailableBackupException(String siteName, String string) {
		super(string);
		this.siteName = siteName;
	}

	public VadpProxyNoProxyAvailableBackupException(String siteName, String string, Throwable t) {
		super(string, t);
		this.siteName = siteName;
	}
	/**
	 * @return the site name
	 */
	public String getSiteName() {
		return this.siteName;
	}


}
