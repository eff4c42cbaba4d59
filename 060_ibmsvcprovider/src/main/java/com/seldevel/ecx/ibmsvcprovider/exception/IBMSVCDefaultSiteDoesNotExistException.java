/*
 * Subclass of IBMSVCException that adds no state. Its constructors only choose the message, cause
 * and error code; unlike the base class, it has no constructor for stdout or stderr.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCDefaultSiteDoesNotExistException extends IBMSVCException
{
	private static final long serialVersionUID = 8206359040583421551L;

	public IBMSVCDefaultSiteDoesNotExistException(String reason)
    {
        super(reason);
    }

    public IBMSVCDefaultSiteDoesNotExistException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    /**
     * exitValue becomes the error code, read back through getErrorCode.
     */
    public IBMSVCDefaultSiteDoesNotExistException(String msg, String exitValue)
    {
        super(msg);
        setErrorCode(exitValue);
    }

    public IBMSVCDefaultSiteDoesNotExistException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
