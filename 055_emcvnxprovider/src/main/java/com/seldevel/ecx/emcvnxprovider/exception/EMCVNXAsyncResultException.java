/*
 * Carries an EMCVNXAsyncResult out of a failed call. It extends XSBException directly, so a catch
 * block for EMCVNXException does not catch it.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXAsyncResult;
import com.syncsort.dp.xsb.commons.XSBException;

public class EMCVNXAsyncResultException extends XSBException {

    private static final long serialVersionUID = 8369626039689449248L;

    private EMCVNXAsyncResult result;

    public EMCVNXAsyncResultException(final EMCVNXAsyncResult result) {
        // The result is stored as given, even if null, and getResult returns that same reference.
        this.result = result;
    }

    public EMCVNXAsyncResult getResult() {
        return result;
    }

}
