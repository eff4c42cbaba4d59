/*
 * Exception for failing to connect to NetApp storage, extending XSBException; one constructor also
 * records the message as a parameter.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class NetAppStorageConnectionException extends XSBException {

    private static final long serialVersionUID = 1499695411874191320L;

    public NetAppStorageConnectionException(String message, Throwable cause) {
        super(message, cause);
        // Only this constructor calls setParams, passing a one-element array holding the message;
        // the other two constructors here call no setter.
        setParams(new String[] { message });
    }

    public NetAppStorageConnectionException() {
        super();
    }
    
    public NetAppStorageConnectionException(String message) {
        super(message);
    }
}
