/*
 * Declares a single accessor that returns a JobSession.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

public interface JobSessionRepository 
{
	public JobSession getJobSession(); 
}
