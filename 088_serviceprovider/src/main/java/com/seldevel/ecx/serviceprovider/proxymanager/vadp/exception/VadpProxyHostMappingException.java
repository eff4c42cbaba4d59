/*
 * Signals a problem with a VADP proxy-to-host mapping; each of the three constructors passes its
 * optional message and cause straight to XSBException.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Thrown when something is wrong with VADP proxy/host mapping
 */
public class VadpProxyHostMappingException extends XSBException {

	private static final long serialVersionUID = 729077454603899154L;

	/**
	 * Builds the exception with neither a message nor a cause.
	 */
	public VadpProxyHostMappingException() {
		super();
	}

	public VadpProxyHostMappingException(String string) {
		super(string);
	}
	public VadpProxyHostMappingException(String string, Throwable t) {
		super(string, t);
	}

}
