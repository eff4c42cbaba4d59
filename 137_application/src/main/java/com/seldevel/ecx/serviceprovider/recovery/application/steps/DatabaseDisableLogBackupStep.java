/*
 * Supplies the hooks that the log-backup base step uses to disable log backup on restored
 * databases. The hooks provide the step ID and messages, which databases qualify, the instance
 * capability to check and the CAL input to send. postRestore marks only the successful databases
 * as disabled, so isLogBackupNeeded skips them from then on. isFailJob reports true to the base
 * step.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.steps;

import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseGroup;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseGroupRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseGroupRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseRestoreMetadata;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Collection;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_DatabaseDisableLogBackupStep")
@Scope(value = "prototype")
public class DatabaseDisableLogBackupStep extends DatabaseLogBackupBaseStep {

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_DB_DISABLE_LOG;
	}
	
	@Override
	public StepMessage getPreRestoreMessage(StepLogger stepLogger, String databaseNames) {
		return stepLogger.getMessage(LogMessages.INFO_DB_LOG_DISABLE, databaseNames);
	}
	
	@Override
	public StepMessage getFailedRestoreMessage(StepLogger stepLogger, String databaseNames) {
		return stepLogger.getMessage(LogMessages.ERROR_DB_LOG_DISABLE, databaseNames);
	}
	
	@Override
	public void postRestore(Collection<Database> failedDatabases, Collection<Database> successDatabases) {
		for (Database database : successDatabases) {
			database.setLogBackupDisabled(true);
		}
	}
	
	@Override
	public CalObjects.LogBackupInput getLogBackupInput(JobsessionContext jc, HypervisorJobContext hjc, Instance instance, List<Database> databases) {
		// Builds one input instance holding one entry per database. Each entry carries log restore
		// metadata built from the app host context.
		DatabaseGroupRepository gr = DatabaseGroupRepositoryFactory.get(jc);
		AppHostContext ac = AppHostContext.get(jc);
		// The false here and the true in each database entry are passed through unchanged to the
		// CAL input.
		CalObjects.LogBackupInput input = new CalObjects.LogBackupInput(AppUtil.getJobInfo(hjc), false);
		CalObjects.LogBackupInput.Instance inputInstance = new CalObjects.LogBackupInput.Instance(instance.getName(), instance.getId(), instance.getAppType());
		for (Database database : databases) {
			DatabaseRestoreMetadata logDrm = DatabaseRestoreMetadata.Factory.createLog(ac, database);
			CalObjects.LogBackupInput.Database inputDatabase = new CalObjects.LogBackupInput.Database(database.getName(), database.getSourceId(), true, logDrm.getMetadata(), logDrm.getMetadataType());
			// The database group is attached only when the source group ID resolves in the
			// repository; otherwise the entry has no group.
			DatabaseGroup group = gr.getDatabaseGroup(database.getSourceDatabaseGroupId());
			if (group != null) {
				inputDatabase.setDatabaseGroup(group.getId(), group.getName());
			}
		    inputInstance.addDatabase(inputDatabase);
		}
		input.addInstance(inputInstance);
		return input;
	}

	@Override
	public Instance.Capability getCapability(Instance instance) {
		return instance.getDisableLogBackupCapability();
	}

	@Override
	public boolean isFailJob() {
		return true;
	}

	@Override
	public boolean isLogBackupNeeded(HypervisorJobContext hjc, Database database) {
		return !hjc.isDependencyFailed(database)
				// only if log backup metadata exists and log backup is not already disabled
		    && (database.getBackupMetadataLog() != null && !database.isLogBackupDisabled()) 
		       // skip databases restored under a different name
			&& database.getSourceName().equalsIgnoreCase(database.getNameOrNewName());
	}

	@Override
	public LogMessages getStepID(JobsessionContext jc) {
		return getStepID();
	}
}
