/*
 * Exception for a failure to read flash copy progress, built on IBMSVCException.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCFlashCopyGetProgressException extends IBMSVCException
{
	private static final long serialVersionUID = 5548128168639360007L;

	public IBMSVCFlashCopyGetProgressException(String reason)
    {
        super(reason);
    }

    public IBMSVCFlashCopyGetProgressException(Throwable cause)
    {
        // A null cause fails here, because its message is read before super is called.
        super(cause.getMessage(), cause);
    }

    public IBMSVCFlashCopyGetProgressException(String msg, String exitValue)
    {
        super(msg);
        // The exit value is stored as the error code after the base is built from the message.
        setErrorCode(exitValue);
    }

    public IBMSVCFlashCopyGetProgressException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
