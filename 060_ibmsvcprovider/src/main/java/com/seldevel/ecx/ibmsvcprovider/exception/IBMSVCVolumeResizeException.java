/*
 * Exception for a failed volume resize. It holds a message, a cause or both; the two-string form
 * records an exit value as the error code.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCVolumeResizeException extends IBMSVCException
{
	private static final long serialVersionUID = 8008468316245565940L;

	public IBMSVCVolumeResizeException(String reason)
    {
        super(reason);
    }

    /**
     * The message comes from the cause, so the cause must not be null.
     */
    public IBMSVCVolumeResizeException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    /**
     * Sets the exit value through setErrorCode after super(msg).
     */
    public IBMSVCVolumeResizeException(String msg, String exitValue)
    {
        super(msg);
        setErrorCode(exitValue);
    }

    public IBMSVCVolumeResizeException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
