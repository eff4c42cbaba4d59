/*
 * Exception for a failed volume create. It holds a message, a cause or both; the two-string form
 * records an exit value as the error code.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCVolumeCreateException extends IBMSVCException
{
	private static final long serialVersionUID = 7301515324059557305L;

	public IBMSVCVolumeCreateException(String reason)
    {
        super(reason);
    }

    /**
     * The message comes from the cause, which must not be null.
     */
    public IBMSVCVolumeCreateException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    /**
     * Stores the exit value through setErrorCode once super(msg) has run.
     */
    public IBMSVCVolumeCreateException(String msg, String exitValue)
    {
        super(msg);
        setErrorCode(exitValue);
    }

    public IBMSVCVolumeCreateException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
