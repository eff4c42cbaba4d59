package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * The Class PublicKeyMissingException.
 */
public class PublicKeyMissingException extends XSBException {

    /**
     * Instantiates a new public key missing exception.
     *
     * @param message the message
     */
    public PublicKeyMissingException(String message) {
        // Takes only a message; there is no constructor that chains a cause.
        super(message);
    }
}
