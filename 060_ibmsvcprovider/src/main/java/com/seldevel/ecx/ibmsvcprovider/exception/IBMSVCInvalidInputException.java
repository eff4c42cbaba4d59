/*
 * Exception for invalid input, extending IBMSVCException; unlike most sibling exceptions it also
 * has a no-argument form.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCInvalidInputException extends IBMSVCException
{
	private static final long serialVersionUID = 7725210148418656859L;

	public IBMSVCInvalidInputException()
    {
        // Without arguments the message is the fully qualified class name.
        super(IBMSVCInvalidInputException.class.getName());
    }

	public IBMSVCInvalidInputException(String reason)
    {
        super(reason);
    }

    public IBMSVCInvalidInputException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    public IBMSVCInvalidInputException(String msg, String exitValue)
    {
        super(msg);
        // The error code is taken from the exit value after the base has been built.
        setErrorCode(exitValue);
    }

    public IBMSVCInvalidInputException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
