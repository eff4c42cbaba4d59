/*
 * Signals that no endpoint could be derived for a cloud provider; EndpointResolver throws it
 * without a message when every endpoint source yields null.
 */
package com.seldevel.ecx.serviceprovider.cloud.domain.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class EndpointNotFoundException extends XSBException {
    private static final long serialVersionUID = 1L;

    public EndpointNotFoundException() {
        super();
    }

    public EndpointNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public EndpointNotFoundException(String message) {
        super(message);
    }
}
