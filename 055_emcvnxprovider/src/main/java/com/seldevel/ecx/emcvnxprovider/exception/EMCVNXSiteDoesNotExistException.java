/*
 * Signals that a site does not exist. The message can be given directly, taken from a cause, or
 * given together with a cause. The cause-only constructor reads cause.getMessage() before calling
 * super, so passing a null cause throws NullPointerException.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXSiteDoesNotExistException extends EMCVNXException {

    private static final long serialVersionUID = 1535410125990375373L;

    public EMCVNXSiteDoesNotExistException(String reason) {
        super(reason);
    }

    public EMCVNXSiteDoesNotExistException(Throwable cause) {
        super(
            cause.getMessage(),
            cause);
    }

    public EMCVNXSiteDoesNotExistException(
            String msg,
            Throwable cause) {
        super(
            msg,
            cause);
    }
}
