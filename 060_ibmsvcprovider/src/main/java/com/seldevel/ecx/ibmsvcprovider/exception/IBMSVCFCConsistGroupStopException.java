/*
 * Exception for a failure to stop an FC consistency group, carrying a message, a cause or an error
 * code.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCFCConsistGroupStopException extends IBMSVCException
{
	private static final long serialVersionUID = 6150823259048564697L;

	public IBMSVCFCConsistGroupStopException(String reason)
    {
        super(reason);
    }

    public IBMSVCFCConsistGroupStopException(Throwable cause)
    {
        // The message is taken from the cause, so passing null fails with NullPointerException.
        super(cause.getMessage(), cause);
    }

    public IBMSVCFCConsistGroupStopException(String msg, String exitValue)
    {
        super(msg);
        // The exit value is recorded as the error code once the message-only super call is done.
        setErrorCode(exitValue);
    }

    public IBMSVCFCConsistGroupStopException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
