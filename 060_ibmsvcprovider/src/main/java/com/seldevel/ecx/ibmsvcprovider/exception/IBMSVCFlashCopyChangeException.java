/*
 * Exception for a failed flash copy change, carrying a message, a cause or an error code on top of
 * IBMSVCException.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCFlashCopyChangeException extends IBMSVCException
{
	private static final long serialVersionUID = 2047494871703270045L;

	public IBMSVCFlashCopyChangeException(String reason)
    {
        super(reason);
    }

    public IBMSVCFlashCopyChangeException(Throwable cause)
    {
        // Reads cause.getMessage(), so the cause must be non-null.
        super(cause.getMessage(), cause);
    }

    public IBMSVCFlashCopyChangeException(String msg, String exitValue)
    {
        super(msg);
        // The error code comes from the exit value and is set after construction of the base.
        setErrorCode(exitValue);
    }

    public IBMSVCFlashCopyChangeException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
