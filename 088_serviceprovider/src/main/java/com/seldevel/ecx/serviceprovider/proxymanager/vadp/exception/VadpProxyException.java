package com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Main exception for VADP proxies not associated with job operations.
 */
public class VadpProxyException extends XSBException {
     
	/**
	 * This value must stay fixed, or previously serialized instances can no longer be read.
	 */
	private static final long serialVersionUID = 6297840372496128725L;

	/**
     * @param string
     *            error description
     */
    public VadpProxyException(String string) {
        super(string);
    }

    /**
     * Keeps the cause, so its stack trace travels with this exception.
     */
    public VadpProxyException(String string,Throwable t) {
    	super(string,t);
    }
}
