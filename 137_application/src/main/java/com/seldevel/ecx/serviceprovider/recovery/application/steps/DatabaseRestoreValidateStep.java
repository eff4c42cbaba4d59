/*
 * Runs the same database restore flow as DatabaseRestoreStep, through the same
 * DatabaseRestoreBaseStep hooks, but in validate mode. It asks DatabaseRestoreUtil for input with
 * the flag set to true and checks the instance's validate capability. Any restore metadata it gets
 * back is stored as pre-restore metadata on the AppHost, where
 * DatabaseRestoreStep.getRestoreMetadata later reads it. It requests no backup document, reads no
 * earlier metadata and marks no database restored.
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

@Component("RECOVERY_APPLICATION_DatabaseRestoreValidateStep")
@Scope("prototype")
public class DatabaseRestoreValidateStep extends DatabaseRestoreBaseStep {
	
	/**
	 * Checks the nullable inherited jc. The "k8s" and "openshift" subtypes share the PVC ID and
	 * "file" selects the file-system ID. Any other subtype, or no context at all, gives the
	 * database validate ID.
	 */
	@Override
	public LogMessages getStepID() {
		if (jc != null) {
			if (jc.getPolicySnapshot().getSubType().equals("k8s") || 
					jc.getPolicySnapshot().getSubType().equals("openshift")) {
				return LogMessages.INFO_STEP_K8S_PVC_RESTOREVALIDATE;
			} else if (jc.getPolicySnapshot().getSubType().equals("file")) {
				return LogMessages.INFO_STEP_FS_RESTOREVALIDATE;
			}
		}
		return LogMessages.INFO_STEP_DBRESTOREVALIDATE;
	}

	/**
	 * Makes the same choice as getStepID() using the passed context, which is dereferenced without
	 * a null check.
	 */
	@Override
	public LogMessages getStepID(JobsessionContext jc) {
		if (jc.getPolicySnapshot().getSubType().equals("k8s") || 
				jc.getPolicySnapshot().getSubType().equals("openshift")) {
			return LogMessages.INFO_STEP_K8S_PVC_RESTOREVALIDATE;
		} else if (jc.getPolicySnapshot().getSubType().equals("file")) {
			return LogMessages.INFO_STEP_FS_RESTOREVALIDATE;
		} else {
			return LogMessages.INFO_STEP_DBRESTOREVALIDATE;
		}
	}
	
	/**
	 * As in DatabaseRestoreStep, these getters delegate to recoveryLogger and ignore stepLogger,
	 * except the partial-restore getter, which builds its message from stepLogger.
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
	
	/**
	 * Returns null, so this step supplies no skipped-restore message.
	 */
	public StepMessage getSkippedRestoreMessage(StepLogger stepLogger, String databaseNames) {
		return null;
	}
		
	/**
	 * Stores the JSON as pre-restore metadata under the first returned instance's primary key; a
	 * null output or null metadata leaves the host untouched.
	 */
	public void postRestore(Options options, AppHost host, CalObjects.RestoreOutput output) {
		if (output == null || output.getRestoreMetadata() == null) return;
		
		String instanceId = output.getInstances().get(0).getPrimaryKey();		
		String metadata = Util.jsonStringFromObject(output.getRestoreMetadata());
		
		host.addPrerestoreMetadata(instanceId, metadata);
	}
	
	/**
	 * Ignores jobGroupName and records the same pre-restore metadata as postRestore, so parallel
	 * and serial runs leave the host in the same state.
	 */
	@Override
	public void postRestoreParallel(Options options, AppHost host, CalObjects.RestoreOutput output, String jobGroupName) {
        if (output == null || output.getRestoreMetadata() == null) return;
		
		String instanceId = output.getInstances().get(0).getPrimaryKey();		
		String metadata = Util.jsonStringFromObject(output.getRestoreMetadata());
		
		host.addPrerestoreMetadata(instanceId, metadata);	
	}

	
	/**
	 * Differs from DatabaseRestoreStep.getRestoreInput only in passing true for the boolean flag.
	 */
	public CalObjects.RestoreInput getRestoreInput(JobsessionContext jc, HypervisorJobContext hjc, Instance instance, List<Database> databases) {
		CalObjects.RestoreInput restoreInput = 
				DatabaseRestoreUtil.getRestoreInput(getAuthService(), jc, hjc, getSessionId(), true, instance, databases);
		return restoreInput;
	}

	public Instance.Capability getCapability(Instance instance) {
		return instance.getRestoreValidateCapability();
	}
	
	/**
	 * Returns null, so this step consumes no metadata recorded earlier.
	 */
	public Object getRestoreMetadata(Instance instance, AppHost host) {
		return null;
	}
	
	/**
	 * Returns false, where DatabaseRestoreStep returns true.
	 */
	public boolean isBackupDocNeeded() {
		return false;
	}
	
	/**
	 * Leaves every database unchanged, so databases handled by this step are never marked
	 * restored.
	 */
	public void reportSuccessDatabases(Collection<Database> databases) {	
	}
}
