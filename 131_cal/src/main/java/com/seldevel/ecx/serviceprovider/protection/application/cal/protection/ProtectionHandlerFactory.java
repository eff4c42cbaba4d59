/*
 * Picks the protection handler bean for a task from the job session's policy info and backup
 * destination. A primary snapshot backup policy takes precedence. Otherwise a cloud destination
 * selects the object storage handler and records that choice as a persistent job-session property,
 * and anything else falls back to BliBackupProtectionHandler. Beans come from the application
 * context that Spring injects through setApplicationContext, so getProtectionHandler depends on
 * that having happened first.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.protection;

import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupProtectionHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.objectstoragebackup.ObjectStorageBackupProtectionHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.snapshotbackup.SnapshotBackupProtectionHandler;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ProtectionHandlerFactory implements ApplicationContextAware
{
	private ApplicationContext applicationContext;
	
	public ProtectionHandler getProtectionHandler(TaskContext taskContext)
	{
		ProtectionHandler protectionHandler = null;
		//Instantiate protection handler dynamically in the spring context
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		// Checked first, so a snapshot policy with a cloud destination still gets the snapshot
		// handler.
		if( swfPolicyInfo.isPrimarySnapshotBackup() )
		{
			protectionHandler = applicationContext.getBean(SnapshotBackupProtectionHandler.class);
		}
		else if( isObjectStorageBackup(taskContext) ) {
			protectionHandler = applicationContext.getBean(ObjectStorageBackupProtectionHandler.class);
			// Set only on this branch, so a true value marks the job as an object storage backup.
			taskContext.getJobsessionContext().setPersistentProperty("CLOUD_OBJECT_STORAGE_BACKUP", true);			
		} else {
			protectionHandler = applicationContext.getBean(BliBackupProtectionHandler.class);
		}
		
		return protectionHandler;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
	{
		this.applicationContext = applicationContext;
	}

	/**
	 * Looks up the destination target of the policy's VM copy sub-policy through the job helper. A
	 * missing target or resource type gives false, and the type is matched against cloud ignoring
	 * case.
	 */
	private boolean isObjectStorageBackup(TaskContext taskContext) {
		ProtectionJobHelper jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		String subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
		Map<String, Object> destinationTarget = jobHelper.getDestinationTarget(subPolicyName);
		if( destinationTarget == null )
			return false;
		
		String destinationResourceType = jobHelper.getResourceType(destinationTarget);
		if( destinationResourceType == null )
			return false;
		
		return destinationResourceType.equalsIgnoreCase("cloud");
	}
}
