/*
 * Exception for a failed volume delete. It holds a message, a cause or both; the two-string form
 * records an exit value.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCVolumeDeleteException extends IBMSVCException
{
	private static final long serialVersionUID = 7257743129353063829L;

	public IBMSVCVolumeDeleteException(String reason)
    {
        super(reason);
    }

    /**
     * Reuses the cause's message; a null cause throws NullPointerException.
     */
    public IBMSVCVolumeDeleteException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    /**
     * The exit value becomes the error code after super(msg).
     */
    public IBMSVCVolumeDeleteException(String msg, String exitValue)
    {
        super(msg);
        setErrorCode(exitValue);
    }

    public IBMSVCVolumeDeleteException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
