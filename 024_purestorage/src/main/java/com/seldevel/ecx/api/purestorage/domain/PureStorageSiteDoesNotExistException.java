/*
 * Exception for an unknown site that wraps a runtime exception as its cause and sets no message
 * parameters.
 */
package com.seldevel.ecx.api.purestorage.domain;

import com.syncsort.dp.xsb.commons.XSBException;

public class PureStorageSiteDoesNotExistException extends XSBException {
    private static final long serialVersionUID = -4576438869869734835L;

    public PureStorageSiteDoesNotExistException(String message, RuntimeException e) {
        super(message, e);
    }
}
