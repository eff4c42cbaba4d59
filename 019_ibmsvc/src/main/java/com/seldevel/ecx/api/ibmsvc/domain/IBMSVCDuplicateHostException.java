/*
 * XSBException raised when a system's unique id matches one already registered; it carries a
 * reason and optional cause.
 */
package com.seldevel.ecx.api.ibmsvc.domain;

import com.syncsort.dp.xsb.commons.XSBException;

public class IBMSVCDuplicateHostException extends XSBException {

    private static final long serialVersionUID = -8921797463952898091L;

    public IBMSVCDuplicateHostException(String reason) {
        super(reason);
    }

    public IBMSVCDuplicateHostException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
