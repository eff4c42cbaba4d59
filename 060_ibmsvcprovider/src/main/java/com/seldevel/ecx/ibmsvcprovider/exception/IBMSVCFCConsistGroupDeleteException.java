/*
 * Subclass of IBMSVCException that adds no state. Its four constructors only choose the message,
 * cause and error code passed up.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCFCConsistGroupDeleteException extends IBMSVCException
{
	private static final long serialVersionUID = 3814611789216942043L;

	public IBMSVCFCConsistGroupDeleteException(String reason)
    {
        super(reason);
    }

    public IBMSVCFCConsistGroupDeleteException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    /**
     * exitValue is stored as the error code; stdout and stderr remain null.
     */
    public IBMSVCFCConsistGroupDeleteException(String msg, String exitValue)
    {
        super(msg);
        setErrorCode(exitValue);
    }

    public IBMSVCFCConsistGroupDeleteException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
