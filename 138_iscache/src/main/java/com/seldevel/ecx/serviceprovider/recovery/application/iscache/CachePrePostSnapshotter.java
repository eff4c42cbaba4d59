/*
 * Takes a log snapshot of one cache database around a hypervisor snapshot. init must run first: it
 * builds the message manager and picks the first job database whose log recovery point URI matches
 * the given one, ignoring case. pre asks the source host to snapshot that database's log and saves
 * the returned backup metadata, falling back to the data backup metadata on any failure. post
 * stamps the log point in time. Both return true in every case, so a failed log snapshot only
 * produces warnings.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.iscache;

import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.impl.StepLoggerImpl;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationMessageSourceContext;
import com.seldevel.ecx.serviceprovider.recovery.application.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.DatabaseContext;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each snapshot its own instance, since init stores one database and its
 * context.
 */
@Component("RECOVERY_APPLICATION_IsCachePrePostSnapshotter")
@Scope("prototype")
public class CachePrePostSnapshotter implements HypervisorJobContext.PrePostSnapshotter {
	@Autowired
	private RemoteExecutorFactory remoteExecutorFactory;

	private Database database;
	private EnumMessageSource messageSource;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	/**
	 * Lets the remote log snapshot stop once the job context is cancelling; it reads vnajc, which
	 * init sets.
	 */
	private class CallBack extends ApplicationCallBack {
		@Override
		public boolean isCancelled() {
			return vnajc.isCancelling();
		}
		@Override
		public void statusUpdate(RemoteExecutionStatus remoteExecutionStatus) {
			// Progress of the log snapshot is not reported.
		}
	}
	private HypervisorJobContext vnajc;
	public void init(
		JobsessionContext jc
		,HypervisorJobContext vnajc
		,String recoveryPointUri
		,StepLogger stepLogger
	) {
		String name = stepLogger.getStepName();
		// The status updater comes from StepLoggerImpl, so any other StepLogger type fails here
		// with ClassCastException.
		RecoveryStatusUpdater progressUpdater = ((StepLoggerImpl) stepLogger).getStatusUpdater();
		this.vnajc = vnajc;
		messageSource = ApplicationMessageSourceContext.get(jc);
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), name, progressUpdater, messageSource);
		// A database with a null log URI simply does not match; if none match, database stays
		// null, pre and post skip their work and getId returns an empty string.
		for(Database d: DatabaseContext.get(jc).getDatabases()) {
			if (recoveryPointUri.equalsIgnoreCase(d.getRecoveryPointUriLog())) {
				database = d;
				break;
			}
		}
	}
	public boolean pre() {
		// With no matched database or no source host there is nothing to snapshot, and returning
		// true lets the snapshot go on.
		if (database == null) return true;
		AppHost h = database.getSourceAppHost(vnajc);
		if (h == null) return true;
		recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_ISCACHE_LOGSNAPSHOT, new Object[] {database.getName(),h.getName()}));
		CacheRemoteExecutor re = new CacheRemoteExecutor(remoteExecutorFactory);
		// The input holds exactly one instance with exactly one database, the matched one.
		CacheRemoteExecutor.LogSnapshotInput logSnapshotInput = new CacheRemoteExecutor.LogSnapshotInput();
		CacheRemoteExecutor.LogSnapshotInput.Instance  inputInstance = new CacheRemoteExecutor.LogSnapshotInput.Instance(h.getInstanceName(), h.getInstanceId());
		inputInstance.addDatabase(new CacheRemoteExecutor.LogSnapshotInput.Database(database.getName(), database.getId()));
		logSnapshotInput.addInstance(inputInstance);
		try {
			CacheRemoteExecutor.LogSnapshotOutput logSnapshotOutput = re.logSnapshot(h, logSnapshotInput, new CallBack());
			// Failure of the run as a whole, or of any single database, throws into the catch
			// below.
			if (!logSnapshotOutput.isSuccess()) {
				throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_ALL_NOT_SUCCESS));
			}
			for(CacheRemoteExecutor.LogSnapshotOutput.Instance out1:logSnapshotOutput.getInstances()) {
				for(CacheRemoteExecutor.LogSnapshotOutput.Database out2:  out1.getDatabases()) {
					if (!out2.isSuccess()) {
						throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
					}
				}
			}
			// Metadata is looked up by the database id; if the metadata map is null, the
			// NullPointerException also lands in the catch.
			Object bm = logSnapshotOutput.getBackupmetadata().get(database.getId());
			database.setBackupMetadataLog(Util.jsonStringFromObject(bm));
			return true;
		} catch (Exception e) {
			// Failure is a warning, not an error: the data backup metadata stands in for the log
			// metadata and true is still returned.
			recoveryStepStatusMsgMgr.PostWarningMessage(true, true, null, LogMessages.ERROR_ORACLE_LOGSNAPSHOT_STATUS, new Object[] {database.getName(), h.getName()});
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionWarningMessage(false, true, e, LogMessages.ERROR_ORACLE_LOGSNAPSHOT, new Object[] {database.getName(), h.getName()});
			database.setBackupMetadataLog(database.getBackupMetadataData());
			return true;
		}
	}
	public boolean post() {
		if (database != null) {
			// Records the current time, in milliseconds since the epoch, as the log point in time,
			// taken after the snapshot.
			Date date = new Date();
			database.setPointInTimeLog(date.getTime());
		}
		return true;
	}

	public String getId() {
		// Empty string when init matched no database.
		if (database != null) {
			return database.getId();
		}
		return "";
	}
}
