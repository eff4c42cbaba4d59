/*
 * Its subclasses cover a missing node, flash copy, host volume map or FC consistency group, so one
 * catch clause of this type handles all of them.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

/**
 * Base of the "object not found" exceptions.
 */
public class IBMSVCObjectNotFoundException extends IBMSVCException
{
	private static final long serialVersionUID = -2871364109921538120L;

	public IBMSVCObjectNotFoundException(String reason)
    {
        super(reason);
    }

    public IBMSVCObjectNotFoundException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public IBMSVCObjectNotFoundException(String msg, String exitValue, String[] stdout, String[] stderr)
    {
        // Forwards the exit value and the stdout and stderr arrays to IBMSVCException.
        super(msg, exitValue, stdout, stderr);
    }
}
