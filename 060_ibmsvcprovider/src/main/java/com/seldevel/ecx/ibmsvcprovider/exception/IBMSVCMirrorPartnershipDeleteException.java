/*
 * Exception for a failure to delete a mirror partnership, extending IBMSVCException.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCMirrorPartnershipDeleteException extends IBMSVCException
{
	private static final long serialVersionUID = 5398936542037491064L;

	public IBMSVCMirrorPartnershipDeleteException(String reason)
    {
        super(reason);
    }

    public IBMSVCMirrorPartnershipDeleteException(Throwable cause)
    {
        // The cause's message is reused, so passing null throws NullPointerException.
        super(cause.getMessage(), cause);
    }

    public IBMSVCMirrorPartnershipDeleteException(String msg, String exitValue)
    {
        super(msg);
        // The exit value is stored as the error code.
        setErrorCode(exitValue);
    }

    public IBMSVCMirrorPartnershipDeleteException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
