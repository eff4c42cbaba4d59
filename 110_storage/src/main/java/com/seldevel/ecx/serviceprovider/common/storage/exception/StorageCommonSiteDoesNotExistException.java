/*
 * Exception for a site that does not exist, derived from XSBException. Its two-argument
 * constructor keeps the underlying cause alongside the message.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class StorageCommonSiteDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 1470771702905351636L;
	
	public StorageCommonSiteDoesNotExistException() {
        super();
    }

    public StorageCommonSiteDoesNotExistException(String message) {
        super(message);
    }
    
    public StorageCommonSiteDoesNotExistException(String message, Throwable e) {
    	super(message, e);
    }

}
