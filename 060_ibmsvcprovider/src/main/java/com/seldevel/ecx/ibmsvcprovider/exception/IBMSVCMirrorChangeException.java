/*
 * Exception for a failed mirror change, carrying a message, a cause or an error code.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCMirrorChangeException extends IBMSVCException
{
	private static final long serialVersionUID = 7448631578177895414L;

	public IBMSVCMirrorChangeException(String reason)
    {
        super(reason);
    }

    public IBMSVCMirrorChangeException(Throwable cause)
    {
        // Reuses the cause's message, so a null cause throws NullPointerException.
        super(cause.getMessage(), cause);
    }

    public IBMSVCMirrorChangeException(String msg, String exitValue)
    {
        super(msg);
        // The exit value is recorded as the error code through the inherited setter.
        setErrorCode(exitValue);
    }

    public IBMSVCMirrorChangeException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
