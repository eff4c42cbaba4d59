package com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * No enabled proxy is available
 */
public class VadpProxyNoEnabledSelectionException extends XSBException {

	private static final long serialVersionUID = 7953221403085965321L;

	/**
	 * the proxy name specified manually
	 */
	private final String proxyName;

	/**
	 * @param proxyName the proxy name specified manually
	 * @param string
	 *            error description
	 */
	public VadpProxyNoEnabledSelectionException(String proxyName, String string) {
		super(string);
		this.proxyName = proxyName;
		
	}

	public VadpProxyNoEnabledSelectionException(String proxyName, String string, Throwable t) {
		super(string, t);
		this.proxyName = proxyName;
	}
	
	/**
	 * @return the proxy name specified manually
	 */
	public String getProxyName() {
		return this.proxyName;
	}

}
