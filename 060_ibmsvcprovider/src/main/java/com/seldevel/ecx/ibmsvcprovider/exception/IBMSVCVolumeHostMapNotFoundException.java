/*
 * Exception for a volume host map that cannot be found. It extends IBMSVCObjectNotFoundException,
 * so it is caught wherever that type is; one form forwards an exit value and output lines.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCVolumeHostMapNotFoundException extends IBMSVCObjectNotFoundException
{
	private static final long serialVersionUID = -5873405874793985198L;

	public IBMSVCVolumeHostMapNotFoundException(String reason)
    {
        super(reason);
    }

    public IBMSVCVolumeHostMapNotFoundException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    public IBMSVCVolumeHostMapNotFoundException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    /**
     * The fully qualified class name serves as the message.
     */
    public IBMSVCVolumeHostMapNotFoundException()
    {
        super(IBMSVCVolumeHostMapNotFoundException.class.getName());
    }

    /**
     * Forwards the exit value, stdout and stderr unchanged to the parent.
     */
    public IBMSVCVolumeHostMapNotFoundException(String msg, String exitValue, String[] stdout, String stderr[])
    {
        super(msg, exitValue, stdout, stderr);
    }
}
