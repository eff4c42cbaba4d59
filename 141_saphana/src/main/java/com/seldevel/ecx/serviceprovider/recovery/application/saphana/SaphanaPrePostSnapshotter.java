/*
 * Takes a log snapshot of one SAP HANA database around a hypervisor snapshot. init must run first:
 * it sets up status messaging and picks the database whose log recovery point URI matches the
 * given one. pre asks SaphanaRemoteExecutor for a log snapshot of that database on its source host
 * and stores the returned backup metadata on the database. post records the current time as the
 * log point in time. When no database matched, pre and post do nothing, and getId returns an empty
 * string.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.saphana;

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
 * A log snapshotter for saphana.
 * 
 */
@Component("RECOVERY_APPLICATION_SaphanaPrePostSnapshotter")
@Scope("prototype")
public class SaphanaPrePostSnapshotter implements HypervisorJobContext.PrePostSnapshotter {
    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;
    private Database database;
    private HypervisorJobContext vnajc;

    private EnumMessageSource messageSource;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Override
    public void init(JobsessionContext jc,
            HypervisorJobContext vnajc,
            String rpUri,
            StepLogger stepLogger) {
        String stepName = stepLogger.getStepName();
        // The cast means init works only with a StepLoggerImpl; any other StepLogger throws
        // ClassCastException.
        RecoveryStatusUpdater statusUpdater = ((StepLoggerImpl) stepLogger).getStatusUpdater();
        this.vnajc = vnajc;

        messageSource = ApplicationMessageSourceContext.get(jc);
        recoveryStepStatusMsgMgr =
                new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(),
                        stepName,
                        statusUpdater,
                        messageSource);

        // Extract database for given recovery point uri
        for (Database database : DatabaseContext.get(jc).getDatabases()) {
            // The match ignores case, and the first matching database wins. If none matches,
            // database stays null.
            if (rpUri.equalsIgnoreCase(database.getRecoveryPointUriLog())) {
                this.database = database;
                break;
            }
        }
    }

    /**
     * Callback that only passes on cancellation; progress updates are ignored.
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
        // Without a matched database or a source host there is nothing to snapshot, and true lets
        // the surrounding snapshot proceed.
        if (database == null) {
            return true;
        }

        AppHost host = database.getSourceAppHost(vnajc);
        if (host == null) {
            return true;
        }

        recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_SAPHANA_LOGSNAPSHOT, new Object[] { database.getName(), host.getName() }));

        SaphanaRemoteExecutor remoteExecutor = new SaphanaRemoteExecutor(remoteExecutorFactory);

        SaphanaRemoteExecutor.LogSnapshotInput input = new SaphanaRemoteExecutor.LogSnapshotInput();

        // The input holds exactly one instance, built from the host's instance name and id, with
        // this single database in it.
        SaphanaRemoteExecutor.LogSnapshotInput.Instance inputInstance = new SaphanaRemoteExecutor.LogSnapshotInput.Instance(host.getInstanceName(),
                host.getInstanceId());

        inputInstance.addDatabase(new SaphanaRemoteExecutor.LogSnapshotInput.Database(database.getName(), database.getId()));

        input.addInstance(inputInstance);

        try {
            SaphanaRemoteExecutor.LogSnapshotOutput output = remoteExecutor.logSnapshot(host, input, new CallBack());

            // Both an overall failure and any single database failure are thrown, so that they
            // reach the warning path below.
            if (!output.isSuccess()) {
                throw new Exception(messageSource.getMessage(
                        XSBEnv.getLogLocale(),
                        LogMessages.ERROR_REMOTEEXECUTOR_ALL_NOT_SUCCESS));
            }

            for (SaphanaRemoteExecutor.LogSnapshotOutput.Instance outputInstance : output.getInstances()) {
                for (SaphanaRemoteExecutor.LogSnapshotOutput.Database outputDatabase : outputInstance.getDatabases()) {
                    if (!outputDatabase.isSuccess()) {
                        throw new Exception(messageSource.getMessage(
                                XSBEnv.getLogLocale(),
                                LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
                    }
                }
            }

            // The metadata map is keyed by database id; whatever is stored under this database's
            // id becomes its log backup metadata as JSON.
            Object backupmetadata = output.getBackupmetadata().get(database.getId());
            database.setBackupMetadataLog(Util.jsonStringFromObject(backupmetadata));
            return true;
        } catch (Exception e) {
            // Failure produces a warning, not an error, and then a bubbled-up warning that carries
            // the exception.
            recoveryStepStatusMsgMgr.PostWarningMessage(true,
                    true,
                    null,
                    LogMessages.ERROR_ORACLE_LOGSNAPSHOT_STATUS,
                    new Object[] { database.getName(), host.getName() });
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionWarningMessage(false,
                    true,
                    e,
                    LogMessages.ERROR_ORACLE_LOGSNAPSHOT,
                    new Object[] { database.getName(),
                            host.getName() });
            // On failure, the data backup metadata stands in as the log metadata, and true is
            // still returned, so a failed log snapshot never stops the job.
            database.setBackupMetadataLog(database.getBackupMetadataData());
            return true;
        }
    }

    @Override
    public boolean post() {
        if (database != null) {
            Date date = new Date();
            // Stores the current time in milliseconds since the epoch as the database's log point
            // in time, taken after the snapshot.
            database.setPointInTimeLog(date.getTime());
        }
        return true;
    }

    @Override
    public String getId() {
        return database != null ? database.getId() : "";
    }
}
