/*
 * Supplies the database-restore specifics that DatabaseRestoreBaseStep works with: the step ID to
 * log under, the messages to report, and the restore input and capability for an instance. After
 * each restore it turns the returned restore metadata into JSON and records it on the AppHost as
 * cleanup metadata. Before a restore it can read back the pre-restore metadata that
 * DatabaseRestoreValidateStep records on the same host. Successful databases are marked restored,
 * and a backup document is requested.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.steps;

import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseRestoreUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Collection;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_DatabaseRestoreStep")
@Scope("prototype")
public class DatabaseRestoreStep extends DatabaseRestoreBaseStep {
	
	/**
	 * Uses the inherited jc field, which may still be null, so a missing context falls back to the
	 * database restore ID; the "k8s" and "openshift" subtypes share the PVC restore ID.
	 */
	@Override
	public LogMessages getStepID() {
		if (jc != null) {
			if (jc.getPolicySnapshot().getSubType().equals("k8s")) {
				return LogMessages.INFO_STEP_K8S_PVC_RESTORE;
			} else if (jc.getPolicySnapshot().getSubType().equals("openshift")) {
				return LogMessages.INFO_STEP_K8S_PVC_RESTORE;
			}
		}
		return LogMessages.INFO_STEP_RESTOREDB;		
	}
	
	/**
	 * Makes the same choice as getStepID() but reads the passed context, which it dereferences
	 * without a null check.
	 */
	@Override
	public LogMessages getStepID(JobsessionContext jc) {
		if (jc.getPolicySnapshot().getSubType().equals("openshift")) {
			return LogMessages.INFO_STEP_K8S_PVC_RESTORE;
		} else if (jc.getPolicySnapshot().getSubType().equals("k8s")) {
			return LogMessages.INFO_STEP_K8S_PVC_RESTORE;
		} else {
			return LogMessages.INFO_STEP_RESTOREDB;
		}
	}
	
	/**
	 * The message getters below delegate to recoveryLogger and ignore their stepLogger argument;
	 * getPartialRestoreMessage is the only one that uses stepLogger.
	 */
	public StepMessage getSubstepName(StepLogger stepLogger, String hostName) {
		return recoveryLogger.getSubstepName(hostName);
	}

	public StepMessage getPreRestoreMessage(StepLogger stepLogger, String databaseNames) {
		return recoveryLogger.getPreRestoreMessage(databaseNames);
	}
	
	public StepMessage getParallelPreRestoreMessage(StepLogger stepLogger, String databaseNames) {
		return recoveryLogger.getParallelPreRestoreMessage(databaseNames);
	}
	
	public StepMessage getJobGroupRestoreMessage(StepLogger stepLogger, String jobGroup, String databaseNames) {
		return recoveryLogger.getJobGroupRestoreMessage(jobGroup, databaseNames);
	}
	
	/**
	 * Built directly from stepLogger, with the host name as the message argument.
	 */
	public StepMessage getPartialRestoreMessage(StepLogger stepLogger, String hostName) {
		return stepLogger.getMessage(LogMessages.WARNING_PARTIAL_RESTORE_DB, hostName);
	}
	
	public StepMessage getFailedRestoreMessage(StepLogger stepLogger, String hostName, String databaseNames, Exception e, String msg) {
		return recoveryLogger.getFailedRestoreMessage(hostName, databaseNames, e, msg);
	}

	public StepMessage getFailedRestoreMessage(StepLogger stepLogger, String databaseNames) {
		return recoveryLogger.getFailedRestoreMessage(databaseNames);
	}

	public StepMessage getFailedStartMessage(StepLogger stepLogger, String databaseNames) {
		return recoveryLogger.getFailedStartMessage(databaseNames);
	}

	public StepMessage getSkippedRestoreMessage(StepLogger stepLogger, String databaseNames) {
		return recoveryLogger.getSkippedRestoreMessage(databaseNames);
	}
	
	/**
	 * Nothing is recorded when there is no output or no restore metadata; otherwise the metadata
	 * is keyed by the primary key of the first returned instance only.
	 */
	public void postRestore(Options options, AppHost host, CalObjects.RestoreOutput output) {
		if (output == null || output.getRestoreMetadata() == null) return;
		
		String instanceId = output.getInstances().get(0).getPrimaryKey();		
		String metadata = Util.jsonStringFromObject(output.getRestoreMetadata());
		
		// Stored as cleanup metadata rather than pre-restore metadata, which is what the validate
		// step records instead.
		host.addAppCleanupMetadata(instanceId, metadata);		
	}
	
	/**
	 * Works like postRestore but records the metadata under the job group; a null jobGroupName
	 * means nothing is stored at all.
	 */
	@Override
	public void postRestoreParallel(Options options, AppHost host, CalObjects.RestoreOutput output, String jobGroupName) {
        if (output == null || output.getRestoreMetadata() == null) return;
		
		String instanceId = output.getInstances().get(0).getPrimaryKey();		
		String metadata = Util.jsonStringFromObject(output.getRestoreMetadata());
		
		if (jobGroupName != null) {
		  host.addParallelAppCleanupMetadata(instanceId, metadata, jobGroupName);
		} 	
	}
	
	/**
	 * Passes false for the boolean flag that DatabaseRestoreValidateStep sets to true; everything
	 * else comes from the job contexts, the session, the instance and the database list.
	 */
	public CalObjects.RestoreInput getRestoreInput(JobsessionContext jc, HypervisorJobContext hjc, Instance instance, List<Database> databases) {
		CalObjects.RestoreInput restoreInput = 
				DatabaseRestoreUtil.getRestoreInput(getAuthService(), jc, hjc, getSessionId(), false, instance, databases);
		return restoreInput;
	}
	
	public Instance.Capability getCapability(Instance instance) {
		return instance.getRestoreCapability();
	}

	/**
	 * Looks up the JSON that DatabaseRestoreValidateStep.postRestore recorded under this
	 * instance's id and parses it back into an object; returns null when nothing was recorded.
	 */
	public Object getRestoreMetadata(Instance instance, AppHost host) {
		String json = host.getPrerestoreMetadata(instance.getId());
		if (json == null) return null;
		return Util.objectFromJsonString(json);
	}
	
	/**
	 * Returns true here, while the validate step returns false.
	 */
	public boolean isBackupDocNeeded() {
		return true;
	}
	
	/**
	 * Marks each database in the collection as restored; an empty collection changes nothing.
	 */
	public void reportSuccessDatabases(Collection<Database> databases) {
		for (Database database : databases) {
			database.setRestored();
		}
	}
}
