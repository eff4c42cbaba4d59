/*
 * Exception for a failed login to the storage system, built on XSBException. Each constructor only
 * forwards its arguments.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx.exception;

public class EmcVnxStorageLoginException extends com.syncsort.dp.xsb.commons.XSBException{
	private static final long serialVersionUID = -3213497719383570552L;
	public EmcVnxStorageLoginException() {
        super();
    }

    public EmcVnxStorageLoginException(String message, Throwable cause) {
        super(message,cause);
    }

    public EmcVnxStorageLoginException(String string) {
        super(string);
    }
}
