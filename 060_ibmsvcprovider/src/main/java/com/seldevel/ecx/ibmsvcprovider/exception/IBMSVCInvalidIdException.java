/*
 * Exception for an invalid id, built on IBMSVCException with an optional cause or error code.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCInvalidIdException extends IBMSVCException
{
	private static final long serialVersionUID = 6456837683846033335L;

	public IBMSVCInvalidIdException(String reason)
    {
        super(reason);
    }

    public IBMSVCInvalidIdException(Throwable cause)
    {
        // The message is read from the cause, so cause must not be null.
        super(cause.getMessage(), cause);
    }

    public IBMSVCInvalidIdException(String msg, String exitValue)
    {
        super(msg);
        // The exit value is kept as the error code.
        setErrorCode(exitValue);
    }

    public IBMSVCInvalidIdException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
