/*
 * Indicates that no enabled proxy is available; unlike the backup variant it stores no site name,
 * only a message and optional cause passed to XSBException.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Thrown to indicate no enabled proxy is available
 */
public class VadpProxyNoProxyAvailableHotaddException extends XSBException {
	private static final long serialVersionUID = 2976375829823973068L;

	public VadpProxyNoProxyAvailableHotaddException(String string) {
		super(string);
	}
	public VadpProxyNoProxyAvailableHotaddException(String string, Throwable throwable) {
		super(string, throwable);
	}
}
