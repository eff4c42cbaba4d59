/*
 * Reports an authentication failure, optionally tagged with the host it concerns.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXAuthException extends EMCVNXException {

    private static final long serialVersionUID = -5995243178238365863L;

    public EMCVNXAuthException (String reason) {
        super(reason);
    }

    public EMCVNXAuthException(String reason,String host) {
        super(reason);
        // The host becomes the only entry of the parameter array passed to the inherited
        // setParams.
        setParams(new String[]{host});
    }

    /**
     * The message is copied from the cause, so the cause must be non-null.
     */
    public EMCVNXAuthException (Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXAuthException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public EMCVNXAuthException(String msg, Throwable cause,String host) {
        super(msg, cause);
        setParams(new String[]{host});
    }

}
