/*
 * Exception for a volume that cannot be found. As a subtype of IBMSVCObjectNotFoundException, it
 * is caught by handlers for that type; one form forwards the exit value and output lines.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCVolumeNotFoundException extends IBMSVCObjectNotFoundException
{
	private static final long serialVersionUID = -7839681386634581077L;

	public IBMSVCVolumeNotFoundException(String reason)
    {
        super(reason);
    }

    public IBMSVCVolumeNotFoundException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    public IBMSVCVolumeNotFoundException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    /**
     * With no arguments, the class name becomes the message.
     */
    public IBMSVCVolumeNotFoundException()
    {
        super(IBMSVCVolumeNotFoundException.class.getName());
    }

    /**
     * Passes the exit value and both output arrays straight to the parent constructor.
     */
    public IBMSVCVolumeNotFoundException(String msg, String exitValue, String[] stdout, String stderr[])
    {
        super(msg, exitValue, stdout, stderr);
    }
}
