/*
 * Raised when no proxy is available for hotadd; both constructors require a reason message, one
 * optionally with a cause.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class VadpProxyNoProxyAvailableHotaddException extends XSBException {

    private static final long serialVersionUID = 2161122341565159238L;

    public VadpProxyNoProxyAvailableHotaddException(String reason) {
        super(reason);
    }

    /**
     * The cause is chained for its stack trace.
     */
    public VadpProxyNoProxyAvailableHotaddException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
