/*
 * Exception for an RCConsistGroup that cannot be found. It extends IBMSVCObjectNotFoundException,
 * so handlers catching that type also catch this one; the four-argument form carries the exit
 * value and output lines to the parent.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCRCConsistGroupNotFoundException extends IBMSVCObjectNotFoundException
{
	private static final long serialVersionUID = 2927486115583352133L;

	public IBMSVCRCConsistGroupNotFoundException(String reason)
    {
        super(reason);
    }

    public IBMSVCRCConsistGroupNotFoundException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    public IBMSVCRCConsistGroupNotFoundException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    /**
     * With no arguments, the message is the fully qualified class name, so the message is never
     * null.
     */
    public IBMSVCRCConsistGroupNotFoundException()
    {
        super(IBMSVCRCConsistGroupNotFoundException.class.getName());
    }

    /**
     * Hands the exit value and the stdout and stderr arrays unchanged to the parent constructor.
     */
    public IBMSVCRCConsistGroupNotFoundException(String msg, String exitValue, String[] stdout, String stderr[])
    {
        super(msg, exitValue, stdout, stderr);
    }
}
