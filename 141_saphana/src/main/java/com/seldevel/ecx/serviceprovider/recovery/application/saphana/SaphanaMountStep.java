/*
 * Mounts SAP HANA data for a recovery job: run hands the whole operation to an OsVolumeHandler
 * with the MOUNT operation, passing along the job contexts and the status updater. The class also
 * acts as a SaphanaRestoreUtil.ApplicationRestorer. The private restore(host, databases) collects
 * the loaded hosts, builds an instant-access restore input and lets SaphanaRestoreUtil call back
 * into the public restore(host, input) once per host. That per-host restore runs
 * SaphanaRemoteExecutor, stores cleanup metadata on the host, logs the mounted databases and
 * reports progress. Both restore paths read the executor, contexts and message objects held in
 * fields, so those must be populated before either is called.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.saphana;

import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * A step for mounting/recovering saphana databases.
 * 
 */
@Component("RECOVERY_APPLICATION_SaphanaMountStep")
@Scope("prototype")
public class SaphanaMountStep extends ApplicationJobStep implements SaphanaRestoreUtil.ApplicationRestorer {
    private static final Logger logger = LoggerFactory.getLogger(SaphanaMountStep.class);

    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;

    private SaphanaRemoteExecutor remoteExecutor;

    private JobsessionContext jc;
    private HypervisorJobContext vnajc;

    private EnumMessageSource messageSource;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_SAPHANAMOUNT;
    }

    /**
     * Turns a host name into a localized substep message and posts it with a percentage; this
     * class posts 100 for a finished host and -100 for a failed one. It is synchronized so that
     * updates coming from several CallBack instances are posted one at a time.
     */
    private synchronized void setStatus(String name, int progress) {
        String substep = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_SAPHANA_MOUNT_STATUS,
                new Object[] { name });
        recoveryStepStatusMsgMgr.SetStepPercentageMessage(substep, progress);
    }

    /**
     * Remote-execution callback bound to one host name, so the executor's percent updates are
     * reported under that host. Cancellation follows the hypervisor job's cancelling flag.
     */
    private class CallBack extends ApplicationCallBack {
        private String name;

        public CallBack(String name) {
            this.name = name;
        }

        @Override
        public boolean isCancelled() {
            return vnajc.isCancelling();
        }

        @Override
        public void statusUpdate(RemoteExecutionStatus status) {
            setStatus(name, status.getPercent());
        }
    }

    /*
     * Interface method implementation for use with SaphanaRestoreUtil.
     */

    @Override
    public SaphanaRemoteExecutor.RestoreOutput restore(AppHost host,
            SaphanaRemoteExecutor.RestoreInput input) {
        SaphanaRemoteExecutor.RestoreOutput output = null;
        try {
            CallBack callBack = new CallBack(host.getName());
            output = remoteExecutor.restore(host, input, callBack);
            // Cleanup metadata is saved on the host before any success check, so cleanup
            // information is kept even when this restore then fails.
            if (output.getCleanupMetadata() != null) {
                host.addCleanupMetadata(Util.jsonStringFromObject(output.getCleanupMetadata()));
            }

            // An overall failure is thrown here so it takes the same catch path as a per-database
            // failure.
            if (!output.isSuccess()) {
                throw new Exception(messageSource.getMessage(
                        XSBEnv.getLogLocale(),
                        LogMessages.ERROR_REMOTEEXECUTOR_ALL_NOT_SUCCESS));
            }

            // Each successful output database is matched to the input database with the same
            // primary key, ignoring case, to get its RMAN tag for the log line. The inner loop
            // stops at the first match, and a successful database with no matching input is not
            // logged.
            for (SaphanaRemoteExecutor.RestoreOutput.Database database : output.getDatabases()) {
                if (database.isSuccess()) {
                    for (SaphanaRemoteExecutor.RestoreInput.Database inputDatabase : input.getDatabases()) {
                        if (inputDatabase.getPrimaryKey().equalsIgnoreCase(
                                database.getPrimaryKey())) {
                            recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(),
                                    LogMessages.INFO_SAPHANA_MOUNT,
                                    new Object[] { database.getName(), host.getName(), inputDatabase.getRmanTag() }));
                            break;
                        }
                    }
                }
            }
            // Successes are logged first; any failed database then still marks the whole host as
            // failed.
            if (SaphanaRestoreUtil.isFailedDatabase(output)) {
                throw new Exception(messageSource.getMessage(
                        XSBEnv.getLogLocale(),
                        LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
            }
            setStatus(host.getName(), 100);
        } catch (Exception e) {
            // Every failure, including an exception thrown by the executor call, ends with -100
            // for this host and a bubbled-up error naming the host and its failed databases.
            setStatus(host.getName(), -100);
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,
                    true,
                    e,
                    LogMessages.ERROR_SAPHANA_MOUNT,
                    new Object[] { host.getName(), SaphanaRestoreUtil.getFailedDatabaseNames(input, output) });
        }
        // The output is returned even after a failure. It is null if the executor call threw
        // before assigning it.
        return output;
    }

    private int restore(AppHost host, List<Database> databases) {
        recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_SAPHANA_MOUNT, new Object[] { SaphanaRestoreUtil.getDatabaseNames(databases) }));

        // The primary host is added only if it is loaded. Each cluster host is cast to AppHost and
        // added under the same condition, so a non-AppHost cluster member would throw
        // ClassCastException.
        List<AppHost> hosts = new ArrayList<AppHost>();
        if (host.isLoaded(vnajc)) {
            hosts.add(host);
        }
        for (Host h : host.getClusterHosts(vnajc)) {
            AppHost clusterAppHost = (AppHost) h;
            if (clusterAppHost.isLoaded(vnajc)) {
                hosts.add(clusterAppHost);
            }
        }

        // Builds an instant-access (TYPE_IA) restore input from the primary host and the requested
        // databases, even when that host itself is not loaded.
        SaphanaRemoteExecutor.RestoreInput input = SaphanaRestoreUtil.getRestoreInput(jc, vnajc,
                SaphanaRemoteExecutor.RestoreInput.TYPE_IA, host, databases, null);

        Set<String> successDbIds = SaphanaRestoreUtil.restore(this, hosts, input);
        // Failures are detected by count. For example, with 3 databases and 2 successful ids, the
        // 1 remaining database gets an error message and is marked dependency failed so that later
        // steps can skip it.
        if (successDbIds.size() < databases.size()) {
            Collection<Database> failedDatabases =
                    SaphanaRestoreUtil.getFailedDatabases(databases, successDbIds);
            recoveryStepStatusMsgMgr.PostErrorMessage(true,
                    true,
                    null,
                    LogMessages.ERROR_SAPHANA_MOUNT,
                    new Object[] { SaphanaRestoreUtil.getDatabaseNames(failedDatabases) });
            /*
             * Mark the failed databases as dependency failed.
             */
            vnajc.setDependencyFailed(null,
                    failedDatabases.toArray(new Database[failedDatabases.size()]),
                    new RecoveryJobException());
        }

        // Returns how many databases were restored successfully; the caller sees no other result.
        return successDbIds.size();
    }

    /*
     * Interface method implementation.
     */

    @Override
    public void run(JobsessionContext jc,
            HypervisorJobContext vnajc,
            RecoveryStatusUpdater statusUpdater) {
        // A new handler is built for every run, using the injected executor factory.
        OsVolumeHandler volumeHandler = new OsVolumeHandler(remoteExecutorFactory);
        volumeHandler.execute(OsVolumeHandler.STEPOPERATION.MOUNT, jc, vnajc, statusUpdater);
    }
}
