package com.seldevel.ecx.ibmsvcprovider.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Base of the provider's exceptions. Carries the CLI error code (e.g. CMMVC5753E) and, when the
 * failure came from a CLI command, its standard output and error lines.
 */
public class IBMSVCException extends XSBException
{
	private static final long serialVersionUID = 3620518836290254173L;

	private String errorCode;
	private String[] stdout;
	private String[] stderr;

	public IBMSVCException(String reason)
    {
        super(reason);
    }

    public IBMSVCException(Throwable cause)
    {
        super(cause);
    }

    public IBMSVCException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public IBMSVCException(String msg, String exitValue, String[] stdout, String[] stderr)
    {
        super(msg);
        this.errorCode = exitValue;
        this.stdout = stdout;
        this.stderr = stderr;
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }

    public String[] getStdout()
    {
        return stdout;
    }

    public String[] getStderr()
    {
        return stderr;
    }
}
