package com.seldevel.ecx.cloud.types;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * The Class CloudGetObjectTimeOutException.
 */
public class CloudGetObjectTimeOutException extends XSBException {

    /**
     * Storage methods declare plain Exception, so callers must use instanceof to tell this type
     * apart. No constructor calls setParams.
     */
    private static final long serialVersionUID = -8461670517397579697L;

    /**
     * Instantiates a new cloud get object time out exception.
     *
     * @param message the message
     * @param cause the cause
     */

    public CloudGetObjectTimeOutException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Instantiates a new cloud get object time out exception.
     *
     * @param message the message
     */
    public CloudGetObjectTimeOutException(String message) {
        super(message);
    }

}
