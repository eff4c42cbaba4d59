/*
 * Exception for a failed RCConsistGroup create. It holds a message, a wrapped cause or both; the
 * two-string form also stores an exit value as the error code.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCRCConsistGroupCreateException extends IBMSVCException
{
	private static final long serialVersionUID = -9119548551941048009L;

	public IBMSVCRCConsistGroupCreateException(String reason)
    {
        super(reason);
    }

    /**
     * The cause's own message becomes this exception's message. A null cause throws
     * NullPointerException before super runs.
     */
    public IBMSVCRCConsistGroupCreateException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    /**
     * super(msg) runs first, then the exit value goes in through the inherited setErrorCode; no
     * cause is attached.
     */
    public IBMSVCRCConsistGroupCreateException(String msg, String exitValue)
    {
        super(msg);
        setErrorCode(exitValue);
    }

    public IBMSVCRCConsistGroupCreateException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
