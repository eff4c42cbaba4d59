/*
 * Signals that the access key referenced by a cloud provider record could not be found or read;
 * AccessKeyResolver throws it, wrapping the underlying cause.
 */
package com.seldevel.ecx.serviceprovider.cloud.domain.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class AccessKeyNotFoundException extends XSBException {
    private static final long serialVersionUID = 1L;

    public AccessKeyNotFoundException() {
        super();
    }

    public AccessKeyNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public AccessKeyNotFoundException(String message) {
        super(message);
    }
}
