/*
 * Exception for a version that cannot be found. Unlike the other error types here, it offers a
 * bare constructor alongside the message, cause and exit-value forms.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCVersionNotFoundException extends IBMSVCException
{
	private static final long serialVersionUID = 1578453608175040507L;

	/**
	 * The fully qualified class name serves as the message.
	 */
	public IBMSVCVersionNotFoundException()
    {
        super(IBMSVCVersionNotFoundException.class.getName());
    }

    public IBMSVCVersionNotFoundException(String reason)
    {
        super(reason);
    }

    /**
     * Copies the cause's message, so a null cause throws NullPointerException.
     */
    public IBMSVCVersionNotFoundException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    /**
     * The exit value goes in through setErrorCode after super(msg).
     */
    public IBMSVCVersionNotFoundException(String msg, String exitValue)
    {
        super(msg);
        setErrorCode(exitValue);
    }

    public IBMSVCVersionNotFoundException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
