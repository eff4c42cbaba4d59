/*
 * Exception for a host name that already exists, with the name placed either in the message or as
 * a parameter.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class StorageCommonDuplicateHostException extends XSBException {

	private static final long serialVersionUID = 4167060528036298461L;

	public StorageCommonDuplicateHostException() {
        super();
    }

    public StorageCommonDuplicateHostException(String name) {
        super("Host " + name + " already exists");
    }
    
    public static StorageCommonDuplicateHostException withName(String name) {
    	StorageCommonDuplicateHostException e = new StorageCommonDuplicateHostException();
    	// Unlike the String constructor, withName builds no message text and passes the name only
    	// as the single parameter.
    	e.setParams(new Object[] {name});
    	return e;
    }
}
