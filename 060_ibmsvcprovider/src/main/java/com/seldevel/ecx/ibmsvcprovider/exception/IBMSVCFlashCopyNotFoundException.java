/*
 * Not-found exception for a flash copy, so a catch of IBMSVCObjectNotFoundException also handles
 * it.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCFlashCopyNotFoundException extends IBMSVCObjectNotFoundException
{
	private static final long serialVersionUID = 5208673720637100854L;

	public IBMSVCFlashCopyNotFoundException(String reason)
    {
        super(reason);
    }

    public IBMSVCFlashCopyNotFoundException(Throwable cause)
    {
        // The cause must be non-null, since its message is reused.
        super(cause.getMessage(), cause);
    }

    public IBMSVCFlashCopyNotFoundException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public IBMSVCFlashCopyNotFoundException()
    {
        // With no arguments, the message is this class's fully qualified name.
        super(IBMSVCFlashCopyNotFoundException.class.getName());
    }

    public IBMSVCFlashCopyNotFoundException(String msg, String exitValue, String[] stdout, String stderr[])
    {
        super(msg, exitValue, stdout, stderr);
    }
}
