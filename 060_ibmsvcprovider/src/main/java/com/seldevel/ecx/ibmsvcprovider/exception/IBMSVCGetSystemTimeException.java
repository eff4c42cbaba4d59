/*
 * Exception for a failure to read the system time, carrying a message, a cause or an error code.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCGetSystemTimeException extends IBMSVCException
{
	private static final long serialVersionUID = 5082415914440683355L;

	public IBMSVCGetSystemTimeException(String reason)
    {
        super(reason);
    }

    public IBMSVCGetSystemTimeException(Throwable cause)
    {
        // The message is taken from the cause, so a null cause throws NullPointerException.
        super(cause.getMessage(), cause);
    }

    public IBMSVCGetSystemTimeException(String msg, String exitValue)
    {
        super(msg);
        // Records the exit value as the error code after the message-only base constructor.
        setErrorCode(exitValue);
    }

    public IBMSVCGetSystemTimeException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
