/*
 * Exception for a user that cannot be found, built on XSBException. Each constructor passes its
 * arguments straight to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx.exception;

/**
 * Holds no state of its own beyond its serial version id.
 */
public class EmcVnxStorageUserNotFoundException extends com.syncsort.dp.xsb.commons.XSBException{
	private static final long serialVersionUID = 8624114530988835045L;
	public EmcVnxStorageUserNotFoundException() {
        super();
    }

    public EmcVnxStorageUserNotFoundException(String message, Throwable cause) {
        super(message,cause);
    }

    public EmcVnxStorageUserNotFoundException(String string) {
        super(string);
    }
}
