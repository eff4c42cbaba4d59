/*
 * Subclass of IBMSVCException that adds no state. Its four constructors only choose the message,
 * cause and error code passed up.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCFCConsistGroupChangeException extends IBMSVCException
{
	private static final long serialVersionUID = 4539474060154248190L;

	public IBMSVCFCConsistGroupChangeException(String reason)
    {
        super(reason);
    }

    public IBMSVCFCConsistGroupChangeException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    /**
     * The error code is set after construction, so stdout and stderr stay null.
     */
    public IBMSVCFCConsistGroupChangeException(String msg, String exitValue)
    {
        super(msg);
        setErrorCode(exitValue);
    }

    public IBMSVCFCConsistGroupChangeException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
