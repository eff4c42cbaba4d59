/*
 * Subclass of IBMSVCException that adds no state. Its four constructors only choose the message,
 * cause and error code passed up.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCFCConsistGroupCreateException extends IBMSVCException
{
	private static final long serialVersionUID = 6342779549396343710L;

	public IBMSVCFCConsistGroupCreateException(String reason)
    {
        super(reason);
    }

    /**
     * The cause's message becomes this exception's message, so a null cause throws
     * NullPointerException.
     */
    public IBMSVCFCConsistGroupCreateException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    public IBMSVCFCConsistGroupCreateException(String msg, String exitValue)
    {
        super(msg);
        setErrorCode(exitValue);
    }

    public IBMSVCFCConsistGroupCreateException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
