/*
 * Exception for a failed change of a mirror partnership, carrying a message, a cause or an error
 * code.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCMirrorPartnershipChangeException extends IBMSVCException
{
	private static final long serialVersionUID = 8199715507163538438L;

	public IBMSVCMirrorPartnershipChangeException(String reason)
    {
        super(reason);
    }

    public IBMSVCMirrorPartnershipChangeException(Throwable cause)
    {
        // Copies the cause's message into this exception, so the cause must be non-null.
        super(cause.getMessage(), cause);
    }

    public IBMSVCMirrorPartnershipChangeException(String msg, String exitValue)
    {
        super(msg);
        // Records the exit value as the error code once the base holds the message.
        setErrorCode(exitValue);
    }

    public IBMSVCMirrorPartnershipChangeException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
