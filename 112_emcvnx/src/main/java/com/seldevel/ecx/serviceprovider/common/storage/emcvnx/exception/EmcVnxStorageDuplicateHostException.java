/*
 * Exception for a duplicate host, built on XSBException. Each constructor passes its arguments
 * straight to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx.exception;

/**
 * Carries only a message and an optional cause, with no state of its own.
 */
public class EmcVnxStorageDuplicateHostException extends com.syncsort.dp.xsb.commons.XSBException{
	private static final long serialVersionUID = -7800622705332894610L;
	public EmcVnxStorageDuplicateHostException() {
        super();
    }

    public EmcVnxStorageDuplicateHostException(String message, Throwable cause) {
        super(message,cause);
    }

    public EmcVnxStorageDuplicateHostException(String string) {
        super(string);
    }
}
