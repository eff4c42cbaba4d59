/*
 * Exception for a failed volume host map delete. It holds a message, a cause or both; the
 * two-string form records an exit value.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCVolumeHostMapDeleteException extends IBMSVCException
{
	private static final long serialVersionUID = 919354869006150528L;

	public IBMSVCVolumeHostMapDeleteException(String reason)
    {
        super(reason);
    }

    /**
     * A null cause throws NullPointerException here, because its message is read first.
     */
    public IBMSVCVolumeHostMapDeleteException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    /**
     * The exit value is stored after super(msg) through the inherited setter.
     */
    public IBMSVCVolumeHostMapDeleteException(String msg, String exitValue)
    {
        super(msg);
        setErrorCode(exitValue);
    }

    public IBMSVCVolumeHostMapDeleteException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
