/*
 * Not-found exception for a node, so it is caught by any handler for
 * IBMSVCObjectNotFoundException.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCNodeNotFoundException extends IBMSVCObjectNotFoundException
{
	private static final long serialVersionUID = 4094569318602734477L;

	public IBMSVCNodeNotFoundException(String reason)
    {
        super(reason);
    }

    public IBMSVCNodeNotFoundException(Throwable cause)
    {
        // The cause must not be null, since its message becomes this one.
        super(cause.getMessage(), cause);
    }

    public IBMSVCNodeNotFoundException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public IBMSVCNodeNotFoundException()
    {
        // With no arguments, the message is set to this class's fully qualified name.
        super(IBMSVCNodeNotFoundException.class.getName());
    }

    public IBMSVCNodeNotFoundException(String msg, String exitValue, String[] stdout, String stderr[])
    {
        super(msg, exitValue, stdout, stderr);
    }
}
