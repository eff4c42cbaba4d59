package com.seldevel.ecx.vadp.common.error.key;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * The exception that indicates that the system was unable to 
 * connect to the public key retriever service.
 *
 */
public class PublicKeyRetrieverConnectionException extends XSBException {
    private static final long serialVersionUID = 1L;

    public PublicKeyRetrieverConnectionException() {
        super();
    }

    /**
     * Keeps the underlying connection failure as the cause, so the original error stays available
     * to whoever handles this.
     */
    public PublicKeyRetrieverConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public PublicKeyRetrieverConnectionException(String message) {
        super(message);
    }
}
