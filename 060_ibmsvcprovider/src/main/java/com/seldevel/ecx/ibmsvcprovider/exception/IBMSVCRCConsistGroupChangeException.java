/*
 * Exception for a failed change of an RC consistency group, built on IBMSVCException.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCRCConsistGroupChangeException extends IBMSVCException
{
	private static final long serialVersionUID = 6555842724414287093L;

	public IBMSVCRCConsistGroupChangeException(String reason)
    {
        super(reason);
    }

    public IBMSVCRCConsistGroupChangeException(Throwable cause)
    {
        // Reads the cause's message first, so a null cause throws NullPointerException.
        super(cause.getMessage(), cause);
    }

    public IBMSVCRCConsistGroupChangeException(String msg, String exitValue)
    {
        super(msg);
        // The exit value is kept as the error code through the inherited setter.
        setErrorCode(exitValue);
    }

    public IBMSVCRCConsistGroupChangeException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
