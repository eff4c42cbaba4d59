/*
 * Exception for an FC consistency group that cannot be found; since it extends
 * IBMSVCObjectNotFoundException, a catch of that base type also catches it.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCFCConsistGroupNotFoundException extends IBMSVCObjectNotFoundException
{
	private static final long serialVersionUID = 3122708179660407135L;

	public IBMSVCFCConsistGroupNotFoundException(String reason)
    {
        super(reason);
    }

    public IBMSVCFCConsistGroupNotFoundException(Throwable cause)
    {
        // The cause must be non-null, because its message becomes this exception's message.
        super(cause.getMessage(), cause);
    }

    public IBMSVCFCConsistGroupNotFoundException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public IBMSVCFCConsistGroupNotFoundException(String msg, String exitValue, Throwable cause)
    {
        super(msg, cause);
        // The error code is set after super returns, because the superclass constructor used here
        // takes only a message and a cause.
        setErrorCode(exitValue);
    }

    public IBMSVCFCConsistGroupNotFoundException()
    {
        super(IBMSVCFCConsistGroupNotFoundException.class.getName());
    }

    public IBMSVCFCConsistGroupNotFoundException(String msg, String exitValue, String[] stdout, String stderr[])
    {
        super(msg, exitValue, stdout, stderr);
    }
}
