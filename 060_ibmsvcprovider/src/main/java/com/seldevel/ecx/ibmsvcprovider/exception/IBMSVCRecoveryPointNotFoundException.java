/*
 * Exception for a recovery point that cannot be found. It is built either bare or around a cause.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCRecoveryPointNotFoundException extends IBMSVCException
{
	private static final long serialVersionUID = -8201675733675527000L;

	/**
	 * The fully qualified class name serves as the message.
	 */
	public IBMSVCRecoveryPointNotFoundException()
    {
        super(IBMSVCRecoveryPointNotFoundException.class.getName());
    }

    /**
     * Passes e straight to super(Throwable), unlike the siblings, which copy cause.getMessage()
     * themselves.
     */
    public IBMSVCRecoveryPointNotFoundException(Throwable e)
    {
        super(e);
    }
}
