/*
 * Signals a cancelled job; both constructors require a message and forward it, with an optional
 * cause, unchanged to XSBException.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Thrown when job is cancelled 
 */
public class VadpProxyJobCancelledException extends XSBException {

	private static final long serialVersionUID = -8793200775292275196L;

	public VadpProxyJobCancelledException(String string) {
		super(string);
	}

	public VadpProxyJobCancelledException(String string,Throwable t) {
		super(string, t);
	}

}
