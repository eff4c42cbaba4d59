/*
 * Exception for when the default site does not exist. It is built on XSBException and offers
 * no-argument, message-only and message-with-cause constructors.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx.exception;

/**
 * Adds no fields or behaviour beyond the three forwarding constructors below.
 */
public class EmcVnxStorageDefaultSiteDoesNotExistException extends com.syncsort.dp.xsb.commons.XSBException{
	private static final long serialVersionUID = -509880052134818290L;
	public EmcVnxStorageDefaultSiteDoesNotExistException() {
        super();
    }

    public EmcVnxStorageDefaultSiteDoesNotExistException(String message, Throwable cause) {
        super(message,cause);
    }

    public EmcVnxStorageDefaultSiteDoesNotExistException(String string) {
        super(string);
    }
}
