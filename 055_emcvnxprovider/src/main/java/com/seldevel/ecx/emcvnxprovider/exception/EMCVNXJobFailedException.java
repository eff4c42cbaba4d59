/*
 * Carries the EMCVNXJob of a failed job. Because it extends XSBException directly, a catch block
 * for EMCVNXException misses it.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXJob;
import com.syncsort.dp.xsb.commons.XSBException;

public class EMCVNXJobFailedException extends XSBException {

    private static final long serialVersionUID = 4107170829076243549L;

    private EMCVNXJob result;

    public EMCVNXJobFailedException(final EMCVNXJob result) {
        // The job is stored as given, including null, and returned by getResult.
        this.result = result;
    }

    public EMCVNXJob getResult() {
        return result;
    }

}
