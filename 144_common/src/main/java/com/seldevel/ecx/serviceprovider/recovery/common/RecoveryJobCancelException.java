/*
 * A recovery job exception that passes CANCELLED for both of its status arguments.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;

public class RecoveryJobCancelException extends RecoveryJobException {
    
    private static final long serialVersionUID = 4313639429596372371L;

    public RecoveryJobCancelException() {
        super(XSBStatus.CANCELLED, XSBStatus.CANCELLED);
    }
}
