/*
 * Exception for a failure to create an IP mirror partnership, built on IBMSVCException.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCMirrorIPPartnershipCreateException extends IBMSVCException
{
	private static final long serialVersionUID = 3962682916695320003L;

	public IBMSVCMirrorIPPartnershipCreateException(String reason)
    {
        super(reason);
    }

    public IBMSVCMirrorIPPartnershipCreateException(Throwable cause)
    {
        // A null cause fails, because its message is read before super is called.
        super(cause.getMessage(), cause);
    }

    public IBMSVCMirrorIPPartnershipCreateException(String msg, String exitValue)
    {
        super(msg);
        // The exit value is kept as the error code through the inherited setter.
        setErrorCode(exitValue);
    }

    public IBMSVCMirrorIPPartnershipCreateException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
