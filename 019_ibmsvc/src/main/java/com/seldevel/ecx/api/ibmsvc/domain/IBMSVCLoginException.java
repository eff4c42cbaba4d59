/*
 * XSBException for a failed IBM SVC login or credential lookup; the reason passed in is often the
 * host address.
 */
package com.seldevel.ecx.api.ibmsvc.domain;

import com.syncsort.dp.xsb.commons.XSBException;

public class IBMSVCLoginException extends XSBException {

    private static final long serialVersionUID = 5263162391988439007L;

    public IBMSVCLoginException(String reason) {
        super(reason);
    }

    public IBMSVCLoginException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
