package com.seldevel.ecx.cloud.types;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * The Class CloudContainerAccessDeniedException.
 */
public class CloudContainerAccessDeniedException extends XSBException {

    /**
     * Storage.getContainerProtection declares this type. Neither constructor calls setParams,
     * unlike CloudException.
     */
    private static final long serialVersionUID = -2062255587286828543L;

    /**
     * Instantiates a new cloud container access denied exception.
     *
     * @param message the message
     * @param cause the cause
     */
    public CloudContainerAccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Instantiates a new cloud container access denied exception.
     *
     * @param message the message
     */
    public CloudContainerAccessDeniedException(String message) {
        super(message);
    }

}
