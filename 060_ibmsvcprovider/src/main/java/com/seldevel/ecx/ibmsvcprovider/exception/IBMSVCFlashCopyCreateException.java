/*
 * Exception for a failure to create a flash copy, extending IBMSVCException.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCFlashCopyCreateException extends IBMSVCException
{
	private static final long serialVersionUID = 8873208380991789618L;

	public IBMSVCFlashCopyCreateException(String reason)
    {
        super(reason);
    }

    public IBMSVCFlashCopyCreateException(Throwable cause)
    {
        // The cause's message becomes this message, so a null cause throws NullPointerException.
        super(cause.getMessage(), cause);
    }

    public IBMSVCFlashCopyCreateException(String msg, String exitValue)
    {
        super(msg);
        // The exit value is kept as the error code through the inherited setter.
        setErrorCode(exitValue);
    }

    public IBMSVCFlashCopyCreateException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
