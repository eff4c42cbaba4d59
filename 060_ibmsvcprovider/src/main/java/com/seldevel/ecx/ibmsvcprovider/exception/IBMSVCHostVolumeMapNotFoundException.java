/*
 * Not-found exception for a host volume mapping; it can be caught as IBMSVCObjectNotFoundException
 * together with the other not-found types.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCHostVolumeMapNotFoundException extends IBMSVCObjectNotFoundException
{
	private static final long serialVersionUID = 1934674388511757600L;

	public IBMSVCHostVolumeMapNotFoundException(String reason)
    {
        super(reason);
    }

    public IBMSVCHostVolumeMapNotFoundException(Throwable cause)
    {
        // Requires a non-null cause, because its message becomes this one.
        super(cause.getMessage(), cause);
    }

    public IBMSVCHostVolumeMapNotFoundException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public IBMSVCHostVolumeMapNotFoundException()
    {
        // The default message is the fully qualified class name, so even a no-argument throw has a
        // non-empty message.
        super(IBMSVCHostVolumeMapNotFoundException.class.getName());
    }

    public IBMSVCHostVolumeMapNotFoundException(String msg, String exitValue, String[] stdout, String stderr[])
    {
        super(msg, exitValue, stdout, stderr);
    }
}
