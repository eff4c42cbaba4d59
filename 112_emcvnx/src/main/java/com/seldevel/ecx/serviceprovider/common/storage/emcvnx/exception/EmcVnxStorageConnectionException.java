/*
 * Exception for failures to connect to the storage system, built on XSBException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx.exception;

public class EmcVnxStorageConnectionException extends com.syncsort.dp.xsb.commons.XSBException{
	private static final long serialVersionUID = 1499695411874191320L;
	public EmcVnxStorageConnectionException(String message, Throwable cause) {
        super(message, cause);
        
        // Only this two-argument constructor also records the message as the single parameter.
        setParams(new String[] { message });
    }

    public EmcVnxStorageConnectionException() {
        super();
    }

    public EmcVnxStorageConnectionException(String string) {
        super(string);
    }
}
