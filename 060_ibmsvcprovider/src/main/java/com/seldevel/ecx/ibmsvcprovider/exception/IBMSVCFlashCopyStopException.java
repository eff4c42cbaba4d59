/*
 * Exception for a failure to stop a flash copy, extending IBMSVCException.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCFlashCopyStopException extends IBMSVCException
{
	private static final long serialVersionUID = 3094471379087456298L;

	public IBMSVCFlashCopyStopException(String reason)
    {
        super(reason);
    }

    public IBMSVCFlashCopyStopException(Throwable cause)
    {
        // Copies the cause's message, so cause must not be null.
        super(cause.getMessage(), cause);
    }

    public IBMSVCFlashCopyStopException(String msg, String exitValue)
    {
        super(msg);
        // The exit value becomes the error code through the inherited setter.
        setErrorCode(exitValue);
    }

    public IBMSVCFlashCopyStopException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
