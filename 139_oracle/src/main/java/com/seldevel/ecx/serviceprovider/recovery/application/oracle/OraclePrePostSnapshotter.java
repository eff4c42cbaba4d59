/*
 * Wraps a snapshot for a single database with a remote log snapshot. init picks the database whose
 * log recovery point URI matches rpUri. pre asks the source host to snapshot that database's logs
 * and stores the returned backup metadata as the log backup metadata. post stamps the log point in
 * time. pre and post always return true, so a failed or skipped log snapshot never stops the
 * surrounding snapshot. Instead, pre posts warnings and falls back to the data backup metadata.
 * init must run before pre, post or getId, since it sets every field they read.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.oracle;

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

@Component("RECOVERY_APPLICATION_OraclePrePostSnapshotter")
@Scope("prototype")
public class OraclePrePostSnapshotter implements HypervisorJobContext.PrePostSnapshotter {
    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;

    private Database database;
    private HypervisorJobContext vnajc;
    private EnumMessageSource messageSource;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Override
    public void init(JobsessionContext jc, HypervisorJobContext vnajc, String rpUri, StepLogger stepLogger) {
        String stepName = stepLogger.getStepName();
        // The step logger must be a StepLoggerImpl, or this cast throws ClassCastException.
        RecoveryStatusUpdater statusUpdater = ((StepLoggerImpl) stepLogger).getStatusUpdater();
        this.vnajc = vnajc;
        this.messageSource = ApplicationMessageSourceContext.get(jc);
        this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), stepName, statusUpdater, messageSource);
        // The URI match ignores case, and the first matching database wins. With no match,
        // database stays null, pre and post do nothing, and getId returns an empty string.
        for (Database database : DatabaseContext.get(jc).getDatabases()) {
            if (rpUri.equalsIgnoreCase(database.getRecoveryPointUriLog())) {
                this.database = database;
                break;
            }
        }
    }

    /**
     * Progress is ignored here. Only the job's cancelling flag is passed to the remote call.
     */
    private class CallBack extends ApplicationCallBack {
        @Override
        public boolean isCancelled() {
            return vnajc.isCancelling();
        }

        @Override
        public void statusUpdate(RemoteExecutionStatus status) {
        }
    }

    @Override
    public boolean pre() {
        // No matching database means there is no log snapshot to take, so the snapshot goes ahead.
        if (database == null) {
            return true;
        }
        AppHost host = database.getSourceAppHost(vnajc);
        if (host == null) {
            return true;
        }
        recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_ORACLE_LOGSNAPSHOT, new Object[] { database.getName(), host.getName() }));
        OracleRemoteExecutor oracle = new OracleRemoteExecutor(remoteExecutorFactory);
        OracleRemoteExecutor.LogSnapshotInput input = new OracleRemoteExecutor.LogSnapshotInput();
        // The request holds one instance with exactly one database, keyed by the host's instance
        // name and ID and the database's name and ID.
        OracleRemoteExecutor.LogSnapshotInput.Instance inputInstance = new OracleRemoteExecutor.LogSnapshotInput.Instance(host.getInstanceName(), host.getInstanceId());
        inputInstance.addDatabase(new OracleRemoteExecutor.LogSnapshotInput.Database(database.getName(), database.getId()));
        input.addInstance(inputInstance);
        try {
            OracleRemoteExecutor.LogSnapshotOutput output = oracle.logSnapshot(host, input, new CallBack());
            if (null == output || !output.isSuccess()) {
                throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_ALL_NOT_SUCCESS));
            }
            // Any database reported as failed fails the whole pre step, even if the overall result
            // succeeded.
            for (OracleRemoteExecutor.LogSnapshotOutput.Instance outputInstance : output.getInstances()) {
                for (OracleRemoteExecutor.LogSnapshotOutput.Database outputDatabase : outputInstance.getDatabases()) {
                    if (!outputDatabase.isSuccess()) {
                        throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
                    }
                }
            }
            // The metadata map is keyed by database ID. A null map throws here and lands in the
            // fallback below.
            Object backupmetadata = output.getBackupmetadata().get(database.getId());
            database.setBackupMetadataLog(Util.jsonStringFromObject(backupmetadata));
            return true;
        } catch (Exception e) {
            // Two messages are posted: a warning status naming the database and host, then the
            // underlying exception as a bubbled-up warning.
            recoveryStepStatusMsgMgr.PostWarningMessage(true, true, null, LogMessages.ERROR_ORACLE_LOGSNAPSHOT_STATUS,
                    new Object[] { database.getName(), host.getName() });
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionWarningMessage(false, true, e, LogMessages.ERROR_ORACLE_LOGSNAPSHOT, new Object[] { database.getName(), host.getName() });
            // The fallback copies the data backup metadata into the log slot, so the database
            // still has log metadata after a failed log snapshot.
            database.setBackupMetadataLog(database.getBackupMetadataData());
            return true;
        }
    }

    @Override
    public boolean post() {
        if (database != null) {
            Date date = new Date();
            // The point in time is the current time in epoch milliseconds, taken after the
            // snapshot.
            database.setPointInTimeLog(date.getTime());
        }
        return true;
    }

    @Override
    public String getId() {
        if (database != null) {
            return database.getId();
        }
        // An empty ID is returned when init found no matching database.
        return "";
    }
}
