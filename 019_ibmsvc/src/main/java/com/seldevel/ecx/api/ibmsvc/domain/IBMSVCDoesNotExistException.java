/*
 * Checked-style XSBException type for an IBM SVC that cannot be found; it only forwards a reason
 * and optional cause.
 */
package com.seldevel.ecx.api.ibmsvc.domain;

import com.syncsort.dp.xsb.commons.XSBException;

public class IBMSVCDoesNotExistException extends XSBException {

    private static final long serialVersionUID = 697392335027171113L;

    public IBMSVCDoesNotExistException(String reason) {
        super(reason);
    }

    public IBMSVCDoesNotExistException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
