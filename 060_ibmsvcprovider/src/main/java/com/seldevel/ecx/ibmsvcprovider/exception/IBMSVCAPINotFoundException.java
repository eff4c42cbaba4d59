/*
 * Subclass of IBMSVCException that adds no state. Its constructors only choose the message, cause
 * and error code passed up; the no-argument form uses the class name as its message.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCAPINotFoundException extends IBMSVCException
{
	private static final long serialVersionUID = 7412566434413060802L;

	public IBMSVCAPINotFoundException()
    {
        super(IBMSVCAPINotFoundException.class.getName());
    }

	public IBMSVCAPINotFoundException(String reason)
    {
        super(reason);
    }

    /**
     * A null cause throws NullPointerException at getMessage, before the superclass is reached.
     */
    public IBMSVCAPINotFoundException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    public IBMSVCAPINotFoundException(String msg, String exitValue)
    {
        super(msg);
        setErrorCode(exitValue);
    }

    public IBMSVCAPINotFoundException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
