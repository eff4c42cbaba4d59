/*
 * Proxy-not-found exception whose no-argument form uses a fixed default message.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class VadpProxyNotFoundException extends XSBException {

    private static final long serialVersionUID = -742006878416883834L;

    private static String st_msg = "Cannot find any vadp proxy service.";

    public VadpProxyNotFoundException() {
        super(st_msg);
    }

    /**
     * A given message replaces the default entirely.
     */
    public VadpProxyNotFoundException(String msg) {
        super(msg);
    }


}
