/*
 * Reports that no enabled proxy is available; a message and an optional cause go unchanged to
 * XSBException, and no other state is stored.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * No enabled proxy is available
 */
public class VadpProxyNoEnabledHotaddException extends XSBException {

	private static final long serialVersionUID = 1787795019011173813L;
	
	/**
	 * @param string
	 *            error description
	 */
	public VadpProxyNoEnabledHotaddException(String string) {
		super(string);
	}

	public VadpProxyNoEnabledHotaddException(String string,Throwable t) {
		super(string,t);
	}

}
