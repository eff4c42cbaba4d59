/*
 * Reports that no enabled proxy is available; unlike VadpProxyNoEnabledSelectionException it keeps
 * no proxy name, only a message and an optional cause handed to XSBException.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * No enabled proxy is available
 */
public class VadpProxyNoEnabledSelectionHotaddException extends XSBException {

	private static final long serialVersionUID = 4627907987656426277L;

	/**
	 * @param string
	 *            error description
	 */
	public VadpProxyNoEnabledSelectionHotaddException(String string) {
		super(string);
	}

	public VadpProxyNoEnabledSelectionHotaddException(String string,Throwable t) {
		super(string, t);
	}

}
