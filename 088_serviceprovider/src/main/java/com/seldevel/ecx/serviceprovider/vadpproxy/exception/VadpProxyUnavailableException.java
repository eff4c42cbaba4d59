/*
 * Proxy-unavailable exception that takes an optional reason and cause.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class VadpProxyUnavailableException extends XSBException {

    private static final long serialVersionUID = 599193837227082704L;

    public VadpProxyUnavailableException() {
        // Without a reason, the fully qualified class name becomes the message, so the text is
        // never empty.
        super(VadpProxyUnavailableException.class.getName());
    }

    public VadpProxyUnavailableException(String reason) {
        super(reason);
    }

    public VadpProxyUnavailableException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
