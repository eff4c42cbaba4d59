/*
 * Declares a protection unit that takes a task context, runs protect, reports a ProtectionResult
 * and cleans up.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog;

import com.syncsort.dp.xsb.job.TaskContext;

public interface ProtectionContext {
	
	
	public void protect();
	
	public ProtectionResult result();
	
	public void cleanUp();
	
	public void setTaskContext(TaskContext taskContext);
	
	

}
