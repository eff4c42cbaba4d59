/*
 * Runs a log-backup command that marks databases as having log backup enabled again. It plugs into
 * the shared log-backup step flow: the base step picks databases with isLogBackupNeeded, builds
 * the request through getLogBackupInput, runs it, and passes the outcome to postRestore. Only
 * databases whose log backup is currently flagged as disabled are picked. Each one that succeeds
 * has that flag cleared. A failure here is reported as a warning and does not fail the job.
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

/**
 * Prototype scope gives each lookup a fresh instance, which matters because the base step keeps
 * per-run state such as contexts and the auth session in fields.
 */
@Component("RECOVERY_APPLICATION_DatabaseEnableLogBackupStep")
@Scope("prototype")
public class DatabaseEnableLogBackupStep extends DatabaseLogBackupBaseStep {
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_DB_ENABLE_LOG;
	}

	@Override
	public StepMessage getPreRestoreMessage(StepLogger stepLogger, String databaseNames) {
		return stepLogger.getMessage(LogMessages.INFO_DB_LOG_ENABLE, databaseNames);
	}

	@Override
	public StepMessage getFailedRestoreMessage(StepLogger stepLogger, String databaseNames) {
		return stepLogger.getMessage(LogMessages.ERROR_DB_LOG_ENABLE, databaseNames);
	}

	@Override
	public void postRestore(Collection<Database> failedDatabases, Collection<Database> successDatabases) {
		// Only successful databases are cleared; failed ones keep the disabled flag.
		for (Database database : successDatabases) {
			database.setLogBackupDisabled(false);
		}
	}

	@Override
	public CalObjects.LogBackupInput getLogBackupInput(JobsessionContext jc, HypervisorJobContext hjc, Instance instance,
			List<Database> databases) {
		// Group repository and host context both come from the job session, so they reflect this
		// job's data.
		DatabaseGroupRepository gr = DatabaseGroupRepositoryFactory.get(jc);
		AppHostContext ac = AppHostContext.get(jc);

		CalObjects.LogBackupInput input = new CalObjects.LogBackupInput(AppUtil.getJobInfo(hjc), true);
		CalObjects.LogBackupInput.Instance inputInstance = new CalObjects.LogBackupInput.Instance(instance.getName(), instance.getId(),
				instance.getAppType());
		for (Database database : databases) {
			// Each database gets its own log restore metadata, built from the host context, and
			// its type is sent with it.
			DatabaseRestoreMetadata logDrm = DatabaseRestoreMetadata.Factory.createLog(ac, database);
			CalObjects.LogBackupInput.Database inputDatabase = new CalObjects.LogBackupInput.Database(database.getName(),
					database.getSourceId(), null, logDrm.getMetadata(), logDrm.getMetadataType());
			// The group is looked up by the source group id. When no group is found, the database
			// is sent without group details.
			DatabaseGroup group = gr.getDatabaseGroup(database.getSourceDatabaseGroupId());
			if (group != null) {
				inputDatabase.setDatabaseGroup(group.getId(), group.getName());
			}
			inputInstance.addDatabase(inputDatabase);
		}
		// All databases passed in go under one instance entry, matching the per-instance call made
		// by the base step.
		input.addInstance(inputInstance);
		return input;
	}

	@Override
	public Instance.Capability getCapability(Instance instance) {
		return instance.getEnableLogBackupCapability();
	}

	/**
	 * Returning false means a partial failure only logs a warning; dependent databases are not
	 * marked as failed.
	 */
	@Override
	public boolean isFailJob() {
		return false;
	}

	@Override
	public boolean isLogBackupNeeded(HypervisorJobContext hjc, Database database) {
		// Selection rests only on the disabled flag, so a database whose flag is not set is left
		// alone.
		return database.isLogBackupDisabled();
	}
	
	@Override
    public LogMessages getStepID(JobsessionContext jc) {
		// The step id is the same whatever the job context.
		return getStepID();
    }
}
