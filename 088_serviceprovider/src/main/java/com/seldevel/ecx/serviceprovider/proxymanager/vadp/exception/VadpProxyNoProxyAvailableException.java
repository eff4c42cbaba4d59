/*
 * Indicates that no enabled proxy is available; the message and the optional throwable are handed
 * unchanged to XSBException, and no extra state is kept.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Thrown to indicate no enabled proxy is available
 */
public class VadpProxyNoProxyAvailableException extends XSBException {
	private static final long serialVersionUID = 1948945470170230090L;

	public VadpProxyNoProxyAvailableException(String string) {
		super(string);
	}
	public VadpProxyNoProxyAvailableException(String string, Throwable throwable) {
		super(string, throwable);
	}
}
