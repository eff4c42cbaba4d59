/*
 * Exception for a failed removal of an MDisk from a group. It holds a message, a cause or both;
 * the two-string form records an exit value.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCRemoveMDiskFromGroupException extends IBMSVCException
{
	private static final long serialVersionUID = 6724110779211339665L;

	public IBMSVCRemoveMDiskFromGroupException(String reason)
    {
        super(reason);
    }

    /**
     * Takes its message from the cause, which therefore must not be null.
     */
    public IBMSVCRemoveMDiskFromGroupException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    /**
     * The exit value is stored through setErrorCode after super(msg).
     */
    public IBMSVCRemoveMDiskFromGroupException(String msg, String exitValue)
    {
        super(msg);
        setErrorCode(exitValue);
    }

    public IBMSVCRemoveMDiskFromGroupException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
