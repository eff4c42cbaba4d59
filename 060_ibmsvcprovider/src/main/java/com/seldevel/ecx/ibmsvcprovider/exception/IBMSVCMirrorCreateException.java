/*
 * Exception for a failure to create a mirror, extending IBMSVCException.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCMirrorCreateException extends IBMSVCException
{
	private static final long serialVersionUID = 8537702932573988659L;

	public IBMSVCMirrorCreateException(String reason)
    {
        super(reason);
    }

    public IBMSVCMirrorCreateException(Throwable cause)
    {
        // The cause must be non-null, since its message is copied.
        super(cause.getMessage(), cause);
    }

    public IBMSVCMirrorCreateException(String msg, String exitValue)
    {
        super(msg);
        // Only this constructor stores an exit value, and it stores it as the error code.
        setErrorCode(exitValue);
    }

    public IBMSVCMirrorCreateException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
