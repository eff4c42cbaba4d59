/*
 * Exception for a failure to delete a mirror, with optional cause or error code.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCMirrorDeleteException extends IBMSVCException
{
	private static final long serialVersionUID = 6179034318900062037L;

	public IBMSVCMirrorDeleteException(String reason)
    {
        super(reason);
    }

    public IBMSVCMirrorDeleteException(Throwable cause)
    {
        // The message comes from the cause, so null is not accepted here.
        super(cause.getMessage(), cause);
    }

    public IBMSVCMirrorDeleteException(String msg, String exitValue)
    {
        super(msg);
        // The exit value becomes the error code after the message-only super call.
        setErrorCode(exitValue);
    }

    public IBMSVCMirrorDeleteException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
