/*
 * Exception for a failure to delete a flash copy, with optional cause or error code.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCFlashCopyDeleteException extends IBMSVCException
{
	private static final long serialVersionUID = 3021085890866333812L;

	public IBMSVCFlashCopyDeleteException(String reason)
    {
        super(reason);
    }

    public IBMSVCFlashCopyDeleteException(Throwable cause)
    {
        // The message is derived from the cause, which therefore must not be null.
        super(cause.getMessage(), cause);
    }

    public IBMSVCFlashCopyDeleteException(String msg, String exitValue)
    {
        super(msg);
        // This is the only constructor here that records an error code, taken from the exit value.
        setErrorCode(exitValue);
    }

    public IBMSVCFlashCopyDeleteException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
