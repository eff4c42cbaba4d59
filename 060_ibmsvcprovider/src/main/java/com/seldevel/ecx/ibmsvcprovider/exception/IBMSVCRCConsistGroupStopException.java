/*
 * Exception for a failed RCConsistGroup stop. It holds a message, a cause or both; the two-string
 * form records an exit value as the error code.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCRCConsistGroupStopException extends IBMSVCException
{
	private static final long serialVersionUID = 560808402113902948L;

	public IBMSVCRCConsistGroupStopException(String reason)
    {
        super(reason);
    }

    /**
     * The message comes from the cause, so the cause must not be null.
     */
    public IBMSVCRCConsistGroupStopException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    /**
     * Records the exit value through setErrorCode once super(msg) has run.
     */
    public IBMSVCRCConsistGroupStopException(String msg, String exitValue)
    {
        super(msg);
        setErrorCode(exitValue);
    }

    public IBMSVCRCConsistGroupStopException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
