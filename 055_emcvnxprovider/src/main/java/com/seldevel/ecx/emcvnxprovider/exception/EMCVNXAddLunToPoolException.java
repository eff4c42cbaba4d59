/*
 * Reports a failure to add a LUN to a pool, optionally recording an exit value as the error code.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXAddLunToPoolException extends EMCVNXException {
    private static final long serialVersionUID = 6724110779211339554L;

    public EMCVNXAddLunToPoolException(String reason) {
        super(reason);
    }

    /**
     * The cause must be non-null, because its message is read to become this exception's message.
     */
    public EMCVNXAddLunToPoolException(final Throwable cause) {
        super(cause.getMessage(),cause);
    }

    /**
     * The exit value is stored as the error code that getErrorCode returns.
     */
    public EMCVNXAddLunToPoolException(String msg, String exitValue) {
    	super(msg);
        setErrorCode(exitValue);
	}

	public EMCVNXAddLunToPoolException(String msg, Throwable cause) {
		super(msg,cause);
	}
}
