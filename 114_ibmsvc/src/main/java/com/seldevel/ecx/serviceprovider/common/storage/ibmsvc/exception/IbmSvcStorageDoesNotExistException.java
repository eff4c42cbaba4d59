/*
 * An XSBException subtype whose three constructors only pass an optional reason and cause to the
 * superclass, so callers can catch this case by its type.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class IbmSvcStorageDoesNotExistException extends XSBException {
    private static final long serialVersionUID = 697392335027171113L;

    public IbmSvcStorageDoesNotExistException(String reason) {
        super(reason);
    }

    public IbmSvcStorageDoesNotExistException(String reason, Throwable cause) {
        super(reason, cause);
    }

    public IbmSvcStorageDoesNotExistException() {
        super();
    }
}
