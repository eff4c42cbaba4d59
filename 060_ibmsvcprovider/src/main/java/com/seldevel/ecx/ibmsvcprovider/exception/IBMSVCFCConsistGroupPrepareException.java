/*
 * Exception for a failed prepare of an FC consistency group, built on IBMSVCException with an
 * optional cause or error code.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCFCConsistGroupPrepareException extends IBMSVCException
{
	private static final long serialVersionUID = 7100306115561267598L;

	public IBMSVCFCConsistGroupPrepareException(String reason)
    {
        super(reason);
    }

    public IBMSVCFCConsistGroupPrepareException(Throwable cause)
    {
        // A null cause throws NullPointerException here, because its message is read first.
        super(cause.getMessage(), cause);
    }

    public IBMSVCFCConsistGroupPrepareException(String msg, String exitValue)
    {
        super(msg);
        // The exit value is stored as the error code through the inherited setter.
        setErrorCode(exitValue);
    }

    public IBMSVCFCConsistGroupPrepareException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
