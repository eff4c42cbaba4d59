package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Exception to be used for login errors on IBM SVC storage
 *
 */
public class IbmSvcStorageLoginException extends XSBException {

    /**
     * Kept fixed so serialized instances stay compatible when this class is recompiled.
     */
    private static final long serialVersionUID = 5263162391988439007L;

    public IbmSvcStorageLoginException(String reason) {
        super(reason);
    }

    public IbmSvcStorageLoginException(String reason, Throwable cause) {
        super(reason, cause);
    }

    public IbmSvcStorageLoginException() {
        super();
    }

}
