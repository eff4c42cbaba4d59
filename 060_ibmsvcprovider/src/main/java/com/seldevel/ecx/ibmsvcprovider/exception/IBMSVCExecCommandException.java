/*
 * Subclass of IBMSVCException that adds no state. Its constructors choose the message, cause,
 * error code and, in one form, the command's output lines.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCExecCommandException extends IBMSVCException
{
	private static final long serialVersionUID = 6441806095896486762L;

	public IBMSVCExecCommandException(String reason)
    {
        super(reason);
    }

    public IBMSVCExecCommandException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    public IBMSVCExecCommandException(String msg, String exitValue)
    {
        super(msg);
        setErrorCode(exitValue);
    }

    /**
     * Only this form keeps the command's stdout and stderr lines; every other constructor leaves
     * them null.
     */
    public IBMSVCExecCommandException(String msg, String exitValue, String[] stdout, String[] stderr)
    {
        super(msg, exitValue, stdout, stderr);
    }

    public IBMSVCExecCommandException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
