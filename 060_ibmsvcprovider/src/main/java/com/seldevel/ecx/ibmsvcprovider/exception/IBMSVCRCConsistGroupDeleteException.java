/*
 * Exception for a failed RCConsistGroup delete. It holds a message, a cause or both; the
 * two-string form records an exit value as the error code.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCRCConsistGroupDeleteException extends IBMSVCException
{
	private static final long serialVersionUID = -6403968720183960070L;

	public IBMSVCRCConsistGroupDeleteException(String reason)
    {
        super(reason);
    }

    /**
     * Reuses the cause's message, so a null cause fails with NullPointerException.
     */
    public IBMSVCRCConsistGroupDeleteException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    /**
     * The exit value is set only after super(msg) has built the exception, through the inherited
     * setErrorCode.
     */
    public IBMSVCRCConsistGroupDeleteException(String msg, String exitValue)
    {
        super(msg);
        setErrorCode(exitValue);
    }

    public IBMSVCRCConsistGroupDeleteException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
