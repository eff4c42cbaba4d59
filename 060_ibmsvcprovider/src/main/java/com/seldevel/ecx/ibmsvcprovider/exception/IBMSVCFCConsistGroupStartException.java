/*
 * Exception for a failure to start an FC consistency group, extending IBMSVCException.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCFCConsistGroupStartException extends IBMSVCException
{
	private static final long serialVersionUID = 6297555948305028615L;

	public IBMSVCFCConsistGroupStartException(String reason)
    {
        super(reason);
    }

    public IBMSVCFCConsistGroupStartException(Throwable cause)
    {
        // The cause's message is copied into this exception, so cause must not be null.
        super(cause.getMessage(), cause);
    }

    public IBMSVCFCConsistGroupStartException(String msg, String exitValue)
    {
        super(msg);
        // Only this constructor records an exit value, and it stores it as the error code.
        setErrorCode(exitValue);
    }

    public IBMSVCFCConsistGroupStartException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
