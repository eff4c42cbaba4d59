/*
 * Raised when a proxy candidate is not found, carrying the vadpProxy string alongside the message.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class VadpProxyCandidateNotFoundException extends XSBException {

    private static final long serialVersionUID = 1271881710509544963L;

    private String vadpProxy;

    public VadpProxyCandidateNotFoundException(String vadpProxy, String message) {
        // The message goes in through setLocalizedMessage, not through the superclass constructor.
        super();
        setLocalizedMessage(message);
        this.vadpProxy = vadpProxy;
    }

    public String getVadpProxy() {
        return vadpProxy;
    }

}
