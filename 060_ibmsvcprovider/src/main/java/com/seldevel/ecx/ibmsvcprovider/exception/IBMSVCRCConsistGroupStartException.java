/*
 * Exception for a failed RCConsistGroup start. It holds a message, a cause or both; the two-string
 * form also records an exit value as the error code.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCRCConsistGroupStartException extends IBMSVCException
{
	private static final long serialVersionUID = -1455253535967960104L;

	public IBMSVCRCConsistGroupStartException(String reason)
    {
        super(reason);
    }

    /**
     * Copies the cause's message, so a null cause throws NullPointerException.
     */
    public IBMSVCRCConsistGroupStartException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    /**
     * The exit value is stored through setErrorCode after super(msg).
     */
    public IBMSVCRCConsistGroupStartException(String msg, String exitValue)
    {
        super(msg);
        setErrorCode(exitValue);
    }

    public IBMSVCRCConsistGroupStartException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
