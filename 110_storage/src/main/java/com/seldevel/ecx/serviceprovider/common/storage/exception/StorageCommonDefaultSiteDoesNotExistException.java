/*
 * Exception for a missing default site. It derives directly from XSBException and carries either
 * no message or the given one.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class StorageCommonDefaultSiteDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 447080881162726899L;
	
	public StorageCommonDefaultSiteDoesNotExistException() {
        super();
    }

    public StorageCommonDefaultSiteDoesNotExistException(String message) {
        super(message);
    }

}
