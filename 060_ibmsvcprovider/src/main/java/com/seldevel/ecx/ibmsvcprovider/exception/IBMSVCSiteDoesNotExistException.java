/*
 * Exception for a site that does not exist. It takes a message, a cause or both, and records no
 * exit value.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCSiteDoesNotExistException extends IBMSVCException
{
	private static final long serialVersionUID = 1535410125990375373L;

	public IBMSVCSiteDoesNotExistException(String reason)
    {
        super(reason);
    }

    /**
     * The message is copied from the cause, so a null cause is not accepted.
     */
    public IBMSVCSiteDoesNotExistException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    public IBMSVCSiteDoesNotExistException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
