/*
 * An XSBException subtype whose three constructors only forward an optional reason and cause to
 * the superclass, letting callers single out this failure by type.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class IbmSvcStorageDuplicateHostException extends XSBException {
    private static final long serialVersionUID = -8921797463952898091L;

    public IbmSvcStorageDuplicateHostException(String reason) {
        super(reason);
    }

    public IbmSvcStorageDuplicateHostException(String reason, Throwable cause) {
        super(reason, cause);
    }

    public IbmSvcStorageDuplicateHostException() {
        super();
    }
}
