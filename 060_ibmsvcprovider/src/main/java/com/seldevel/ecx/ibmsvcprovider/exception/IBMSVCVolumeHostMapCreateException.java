/*
 * Exception for a failed volume host map create. It holds a message, a cause or both; the
 * two-string form records an exit value as the error code.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCVolumeHostMapCreateException extends IBMSVCException
{
	private static final long serialVersionUID = 5932536910143963204L;

	public IBMSVCVolumeHostMapCreateException(String reason)
    {
        super(reason);
    }

    /**
     * The message is copied from the cause, so the cause must not be null.
     */
    public IBMSVCVolumeHostMapCreateException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    /**
     * Sets the exit value through setErrorCode after super(msg).
     */
    public IBMSVCVolumeHostMapCreateException(String msg, String exitValue)
    {
        super(msg);
        setErrorCode(exitValue);
    }

    public IBMSVCVolumeHostMapCreateException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
