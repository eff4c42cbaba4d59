/*
 * Brackets a hypervisor snapshot for the databases whose log recovery point URI matches the
 * snapshot's rpUri. init picks those databases. pre groups them by source instance and, through
 * CAL command strategies, flushes their logs and then disables log backup. post stamps a shared
 * log point in time and re-enables log backup only for the databases recorded in
 * disableLogDatabases, so post relies on pre having run on this same prototype-scoped instance.
 * Each public pre or post opens an auth session for the job user and deletes it in a finally
 * block. Failed disables or enables mark those databases dependency-failed on the job context.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalCommandStrategy;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalCommandStrategyFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalRemoteExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobCancelException;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/*
 * before snapshot, flush the logs, disable the logs
 * after the snapshot, enable the logs again
 * 
 * pass all work to CAL
 * 
 * if anything goes wrong, mark it as is dependency failed
 *  
 */
@Component("RECOVERY_APPLICATION_DatabasePrePostSnapshotter")
@Scope("prototype")
public class DatabasePrePostSnapshotter implements HypervisorJobContext.PrePostSnapshotter {

	@Autowired
	private RemoteExecutorFactory remoteExecutorFactory;
	@Autowired
	private AuthService authService;
	/**
	 * Filled only by init, so pre and post act on nothing when init matched no database.
	 */
	private List<Database> databases  = new ArrayList<Database>();
	private HypervisorJobContext hjc;
	private JobsessionContext jc;
	private InstanceRepository ir;
	private DatabaseGroupRepository gr;
	private AppHostContext ac; 
	private StepLogger stepLogger;
	/**
	 * Source ids of databases whose log backup was disabled in pre; enableLogs reads it to decide
	 * what to turn back on.
	 */
	private Set<String> disableLogDatabases = new HashSet<String>();
	
	@Override
	public void init(JobsessionContext jc, HypervisorJobContext hjc, String rpUri,
			StepLogger stepLogger) {
		this.hjc = hjc;
		this.jc = jc;
		// Repositories and host context come from the job session, so they are shared with other
		// steps of the same job.
		ir = InstanceRepositoryFactory.get(jc);
		gr = DatabaseGroupRepositoryFactory.get(jc);
		ac = AppHostContext.get(jc);
		this.stepLogger = stepLogger;
		// Matching ignores case, and rpUri is dereferenced, so a null rpUri throws here.
		for (Database database : DatabaseRepositoryFactory.get(jc).getDatabases()) 
			if (rpUri.equalsIgnoreCase(database.getRecoveryPointUriLog()))
				databases.add(database);
		
	}
	
	@Override
	public boolean pre() {
		// Returning before the try means no session is created when there is nothing to do.
		if (databases.isEmpty())
			return true;
		// Starts as null so the finally block can still run when createSession throws before
		// assigning it.
		SessionIdentifier sessionId = null;
		try {
			sessionId = Util.createSession(authService, hjc.getUserId());
			return pre(sessionId);
		} finally {
			Util.deleteSession(authService, sessionId);
		}
	}

	public boolean pre(SessionIdentifier sessionId) {
		// Work is split per source instance because each CAL call targets one instance and its
		// hosts.
		Map<String, List<Database>> databasesBySourceInstance = DatabaseRestoreUtil.getDatabasesBySourceInstance(databases);
		for (Map.Entry<String, List<Database>> entry : databasesBySourceInstance.entrySet()) {		
			Instance instance = ir.getInstance(entry.getKey());
			if (instance == null)
				return true;
			List<AppHost> hosts = instance.getHostsInPreferredOrder(jc);
			if (hosts.isEmpty())
				return true;
			// Flushing comes first so logs written up to this point are pushed out before log
			// backup is disabled.
			if (!flushLogs(sessionId, instance, entry.getValue(), hosts))
				return true;
			if (!disableLogs(sessionId, instance, entry.getValue(), hosts))
				return false;
		}
		return true;
	}
	
	@Override
	public boolean post() {
		if (databases == null)
			return true;
		SessionIdentifier sessionId = null;
		try {
			sessionId = Util.createSession(authService, hjc.getUserId());
			return post(sessionId);
		} finally {
			Util.deleteSession(authService, sessionId);
		}
	}
	
	public boolean post(SessionIdentifier sessionId) {
		// One timestamp, taken after the snapshot, is applied to every selected database so they
		// share the same log point in time.
		Date date = new Date();
		for (Database database : databases)
			database.setPointInTimeLog(date.getTime());
		Map<String, List<Database>> databasesBySourceInstance = DatabaseRestoreUtil.getDatabasesBySourceInstance(databases);			

		for (Map.Entry<String, List<Database>> entry : databasesBySourceInstance.entrySet()) {		
			Instance instance = ir.getInstance(entry.getKey());
			if (instance == null)
				return true;
			List<AppHost> hosts = instance.getHostsInPreferredOrder(jc);
			if (hosts.isEmpty())
				return true;
			// ignore the return value - this is best effort
			enableLogs(sessionId, instance, entry.getValue(), hosts);
		}
		return true;
	}

	@Override
	public String getId() {
		if (!databases.isEmpty()) {
			// use the first database as representative
			return databases.get(0).getSourceId();
		}
		// An empty id is returned when init selected no database.
		return "";
	}
	
	private boolean flushLogs(SessionIdentifier sessionId, Instance instance, List<Database> databases, List<AppHost> hosts) {
		// A null strategy means the instance offers no log flush capability, and the flush is
		// skipped as a success.
		CalCommandStrategy<CalObjects.LogFlushInput, CalObjects.LogFlushOutput> ccs = CalCommandStrategyFactory.create(instance.getLogFlushCapability());
		if (ccs == null)
			return true;
		stepLogger.getMessage(LogMessages.INFO_DB_LOG_FLUSH, new Object[]{DatabaseRestoreUtil.getDatabaseNames(databases)}).toLog().toStatus();
		CalRemoteExecutor cal = new CalRemoteExecutor(remoteExecutorFactory);
		cal.setWebSessionId(sessionId);
		CalObjects.LogFlushInput input = new CalObjects.LogFlushInput(AppUtil.getJobInfo(hjc));
		CalObjects.LogFlushInput.Instance inputInstance = new CalObjects.LogFlushInput.Instance(instance.getAppType(), instance.getName(), instance.getId());
		for (Database database : databases) {
			DatabaseRestoreMetadata logDrm = DatabaseRestoreMetadata.Factory.createLog(ac, database); 
			inputInstance.addDatabase(new CalObjects.LogFlushInput.Database(database.getName(), database.getSourceId(), logDrm.getMetadata(), logDrm.getMetadataType()));
		}
		input.addInstance(inputInstance);
		LogFlushCommandExecutor lfce = new LogFlushCommandExecutor(authService, hjc, stepLogger, sessionId, cal, new CallBack());
		// The returned set holds the ids that succeeded; for example, 3 databases with 2 ids back
		// means one flush failed.
		Set<String> successDbIds = ccs.execute(lfce, instance, hosts, input, null);
		// A partial flush only logs a warning; unlike disable and enable, it marks no database as
		// dependency-failed.
		if (successDbIds.size() < databases.size())
			stepLogger.getMessage(LogMessages.ERROR_DB_LOG_FLUSH, new Object[]{DatabaseRestoreUtil.getDatabaseNames(databases)}).warning().toLog().toStatus();
		return true;
	}
	
	private boolean disableLogs(SessionIdentifier sessionId, Instance instance, List<Database> databases, List<AppHost> hosts) {
		Instance.DisableLogCapability disableLogBackupCapability = instance.getDisableLogBackupCapability();
		// Log backup is only disabled when the instance's capability asks for it before a
		// temporary point-in-time snapshot; otherwise nothing is recorded and post re-enables
		// nothing.
		if (disableLogBackupCapability != null && disableLogBackupCapability.isDisableBeforeTemporaryPITSnapshot()) {
			CalCommandStrategy<CalObjects.LogBackupInput, CalObjects.LogBackupOutput> ccs = CalCommandStrategyFactory.create(disableLogBackupCapability);
			if (ccs == null)
				return true;
			stepLogger.getMessage(LogMessages.INFO_DB_LOG_DISABLE, new Object[]{DatabaseRestoreUtil.getDatabaseNames(databases)}).toLog().toStatus();
			CalRemoteExecutor cal = new CalRemoteExecutor(remoteExecutorFactory);
			cal.setWebSessionId(sessionId);
			// The boolean passed here and to the executor is false, while enableLogs passes true;
			// per database this input also carries Boolean.TRUE where enableLogs passes null.
			CalObjects.LogBackupInput input = new CalObjects.LogBackupInput(AppUtil.getJobInfo(hjc), false);  
			CalObjects.LogBackupInput.Instance inputInstance = new CalObjects.LogBackupInput.Instance(instance.getName(), instance.getId(), instance.getAppType());
			for (Database database : databases) {
				DatabaseRestoreMetadata logDrm = DatabaseRestoreMetadata.Factory.createLog(ac, database); 
				CalObjects.LogBackupInput.Database inputDatabase = new CalObjects.LogBackupInput.Database(
						database.getName(), database.getSourceId(), Boolean.TRUE, logDrm.getMetadata(), logDrm.getMetadataType());
				// A database with no known group is still sent, just without group details.
				DatabaseGroup group = gr.getDatabaseGroup(database.getSourceDatabaseGroupId());
				if (group != null)
					inputDatabase.setDatabaseGroup(group.getId(), group.getName());
				inputInstance.addDatabase(inputDatabase);
			}
			input.addInstance(inputInstance);
			LogBackupCommandExecutor lbce = new LogBackupCommandExecutor(authService, hjc, stepLogger, sessionId, cal, new CallBack(), false);
			Set<String> successDbIds = ccs.execute(lbce, instance, hosts, input, null);
			// Successes are recorded before failures are handled so post re-enables exactly the
			// databases that were disabled, even when some others failed.
			disableLogDatabases.addAll(successDbIds);
			if (successDbIds.size() < databases.size()) {
				// For 3 databases with ids a, b, c and successes {a, c}, only b is reported and
				// marked dependency-failed.
				Collection<Database> failedDatabases = DatabaseRestoreUtil.getFailedDatabases(databases, successDbIds);
				stepLogger.getMessage(LogMessages.ERROR_DB_LOG_DISABLE, new Object[]{DatabaseRestoreUtil.getDatabaseNames(failedDatabases)}).warning().toLog().toStatus();
				// The cancel exception is chosen when the job is cancelling, so a failure caused
				// by cancellation is reported as a cancel.
				hjc.setDependencyFailed(stepLogger, failedDatabases.toArray(new Database[failedDatabases.size()]), 
						hjc.isCancelling() ? new RecoveryJobCancelException() : new RecoveryJobException());
			}
		}
		return true;
	}

	
	private boolean enableLogs(SessionIdentifier sessionId, Instance instance, List<Database> databases, List<AppHost> hosts) {
		CalCommandStrategy<CalObjects.LogBackupInput, CalObjects.LogBackupOutput> ccs = CalCommandStrategyFactory.create(instance.getEnableLogBackupCapability());
		if (ccs == null)
			return true;
		CalRemoteExecutor cal = new CalRemoteExecutor(remoteExecutorFactory);
		cal.setWebSessionId(sessionId);
		CalObjects.LogBackupInput input = new CalObjects.LogBackupInput(AppUtil.getJobInfo(hjc), true);
		CalObjects.LogBackupInput.Instance inputInstance = new CalObjects.LogBackupInput.Instance(instance.getName(), instance.getId(), instance.getAppType());
		// Keeps the subset actually being re-enabled so the failure count below compares against
		// it and not against the whole group.
		List<Database> enableDatabases = new ArrayList<Database>();
		for (Database database : databases) {
			// only re-enable logs that were disabled before the snapshot
			if (!disableLogDatabases.contains(database.getSourceId()))
				continue;
			enableDatabases.add(database);
			DatabaseRestoreMetadata logDrm = DatabaseRestoreMetadata.Factory.createLog(ac, database); 
			CalObjects.LogBackupInput.Database inputDatabase = new CalObjects.LogBackupInput.Database(
					database.getName(), database.getSourceId(), null, logDrm.getMetadata(), logDrm.getMetadataType());
			DatabaseGroup group = gr.getDatabaseGroup(database.getSourceDatabaseGroupId());
			if (group != null)
				inputDatabase.setDatabaseGroup(group.getId(), group.getName());
			inputInstance.addDatabase(inputDatabase);
		}
		// When no database of this instance was disabled, no CAL call is made and no enable
		// message is logged.
		if (inputInstance.getDatabases().isEmpty())
			return true;
		stepLogger.getMessage(LogMessages.INFO_DB_LOG_ENABLE, new Object[]{DatabaseRestoreUtil.getDatabaseNames(databases)}).toLog().toStatus();
		input.addInstance(inputInstance);
		LogBackupCommandExecutor lbce = new LogBackupCommandExecutor(authService, hjc, stepLogger, sessionId, cal, new CallBack(), true);
		Set<String> successDbIds = ccs.execute(lbce, instance, hosts, input, null);
		// For 2 re-enabled databases and 1 success, the one missing id is marked
		// dependency-failed, as in disableLogs.
		if (successDbIds.size() < enableDatabases.size()) {
			Collection<Database> failedDatabases = DatabaseRestoreUtil.getFailedDatabases(enableDatabases, successDbIds);
			stepLogger.getMessage(LogMessages.ERROR_DB_LOG_ENABLE, new Object[]{DatabaseRestoreUtil.getDatabaseNames(failedDatabases)}).warning().toLog().toStatus();
			hjc.setDependencyFailed(stepLogger, failedDatabases.toArray(new Database[failedDatabases.size()]), 
					hjc.isCancelling() ? new RecoveryJobCancelException() : new RecoveryJobException());
		}
		return true;
	}
	
	/**
	 * Feeds the job's state to the CAL executors: cancellation follows the job's cancelling flag,
	 * status updates are dropped, the status file is checked and the remote command is reported as
	 * not terminable.
	 */
	private class CallBack extends ApplicationCallBack {

		@Override
		public boolean isCancelled() {
			return hjc.isCancelling();
		}

		@Override
		public void statusUpdate(RemoteExecutionStatus status) {		
		}

		@Override
		public boolean isCheckStatusFile() {
			return true;
		}

		@Override
		public boolean canBeTerminated() {
			return false;
		}
		
	}
}
