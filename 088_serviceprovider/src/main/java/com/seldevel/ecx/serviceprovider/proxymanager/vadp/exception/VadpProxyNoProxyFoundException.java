/*
 * Reports that no enabled proxy is available; its message and optional cause go straight to
 * XSBException, and it stores no other state.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * No enabled proxy is available
 */
public class VadpProxyNoProxyFoundException extends XSBException {

	private static final long serialVersionUID = 7953221403085965321L;

	/**
	 * @param string
	 *            error description
	 */
	public VadpProxyNoProxyFoundException(String string) {
		super(string);
	}

	public VadpProxyNoProxyFoundException(String string, Throwable t) {
		super(string, t);
	}

}
