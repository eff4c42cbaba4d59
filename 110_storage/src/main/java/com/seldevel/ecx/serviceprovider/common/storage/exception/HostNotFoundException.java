/*
 * Exception for a host that cannot be found, built from a message or through withHost.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class HostNotFoundException extends XSBException {

	private static final long serialVersionUID = -1519510386688018254L;
	
	public HostNotFoundException() {
        super();
    }

    public HostNotFoundException(String message) {
        super(message);
    }
    
    public static HostNotFoundException withHost(String host, String message) {
    	HostNotFoundException e = new HostNotFoundException();
    	// withHost sets no message; the host and message travel only in a two-element params
    	// array, host first.
    	e.setParams(new String[] { host, message });
    	return e;
    }

}
