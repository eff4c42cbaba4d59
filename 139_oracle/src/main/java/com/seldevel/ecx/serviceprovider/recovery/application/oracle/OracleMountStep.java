/*
 * Runs the mount step of an application recovery job. It groups the job's databases by app host,
 * drops any whose dependencies already failed, and builds an instant-access restore input for each
 * host. It then passes that input, with this step as the OracleRestorer, to
 * OracleRestoreUtil.restore. The per-host restore method makes the remote call, saves cleanup
 * metadata on the host and reports progress through a callback bound to the host name. Failures
 * are posted as status messages and mark the task partial or the databases dependency-failed,
 * instead of being thrown. run must come first, because it sets every field the other methods use.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.oracle;

import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.recovery.application.AppContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationMessageSourceContext;
import com.seldevel.ecx.serviceprovider.recovery.application.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.DatabaseContext;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_OracleMountStep")
@Scope("prototype")
public class OracleMountStep extends ApplicationJobStep implements OracleRestoreUtil.OracleRestorer {
    private static final Logger logger = LoggerFactory.getLogger(OracleMountStep.class);

    /**
     * Injected by Spring; run wraps it in a new OracleRemoteExecutor for each run.
     */
    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;

    /**
     * The job context, hypervisor context, message source and status manager below are all
     * assigned at the start of run and read by every other method.
     */
    private OracleRemoteExecutor oracle;
    private JobsessionContext jc;
    private HypervisorJobContext vnajc;
    private EnumMessageSource messageSource;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    /**
     * Passed to the status manager built in run, so every step message carries this step's ID.
     */
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_ORACLEMOUNT;
    }

    /**
     * This restorer keeps no error text of its own, so it always returns null.
     */
    @Override
    public String getLastRestoreError() {
        return null;
    }

    /**
     * Synchronized on the step, so progress updates for different hosts reach the shared status
     * manager one at a time. A progress of 100 marks success and -100 marks failure.
     */
    private synchronized void setStatus(String name, int progress) {
        String substep = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_ORACLE_MOUNT_STATUS, new Object[] { name });
        recoveryStepStatusMsgMgr.SetStepPercentageMessage(substep, progress);
    }

    /**
     * Reports remote-execution progress under the host name it was built with, and asks the remote
     * side to cancel when the job is cancelling.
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

    @Override
    public OracleRemoteExecutor.RestoreOutput restore(AppHost host, OracleRemoteExecutor.RestoreInput input) {
        OracleRemoteExecutor.RestoreOutput output = null;
        try {
            String logMsg = "";
            CallBack callBack = new CallBack(host.getName());
            output = oracle.restore(host, input, callBack);

            // If there is cleanup data save it with the host
                if ((null != output) && (null != output.getCleanupMetadata()) ) {
                    host.addCleanupMetadata(Util.jsonStringFromObject(output.getCleanupMetadata()));
                    logMsg = String.format("Saved restore cleanup data for Oracle host (%s).",
                            (null != host.getName()) ? host.getName(): "");
                    LogUtil.jobLog(logger, logMsg);
                }

                // These else clauses are to bubble up problem in log message error
                else if (null == output) {
                    logMsg = String.format("Failed to save restore cleanup data for Oracle host (%s). There was no restore output.",
                            (null != host.getName()) ? host.getName(): "");
                    LogUtil.jobLogError(logger, logMsg);
                }
                else if (null == output.getCleanupMetadata()) {
                    logMsg = String.format("Failed to save restore cleanup data for Oracle host (%s). There was no cleanup data in restore output.",
                            (null != host.getName()) ? host.getName(): "");
                    LogUtil.jobLogError(logger, logMsg);

                }

            // A null or unsuccessful overall result fails the whole host before any per-database
            // handling.
            if (null == output || !output.isSuccess()) {
                throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_ALL_NOT_SUCCESS));
            }
            // For each database that succeeded, the input database with the same primary key
            // (case-insensitive) supplies the RMAN tag to log. The first match ends the inner
            // search.
            for (OracleRemoteExecutor.RestoreOutput.Database database : output.getDatabases()) {
                if (database.isSuccess()) {
                    for (OracleRemoteExecutor.RestoreInput.Database inputDatabase : input.getDatabases()) {
                        if (inputDatabase.getPrimaryKey().equalsIgnoreCase(database.getPrimaryKey())) {
                            recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(),
                                    LogMessages.INFO_ORACLE_MOUNT_RMAN_TAG, new Object[] { database.getName(), host.getName(), inputDatabase.getRmanTag() }));
                            break;
                        }
                    }
                }
            }

            // This catches output that succeeded overall but still has some database reported as
            // failed.
            if (OracleRestoreUtil.isFailedDatabase(output)) {
                throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
            }
            setStatus(host.getName(), 100);
        } catch (Exception e) {
            setStatus(host.getName(), -100);
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_ORACLE_MOUNT,
                    new Object[] { host.getName(), OracleRestoreUtil.getFailedDatabaseNames(input,output) });
            vnajc.setCurrentTaskStatus(XSBStatus.PARTIAL);
        }
        return output;
    }

    /**
     * Returns how many databases were restored successfully. For example, 3 databases with 2
     * successful IDs report the 1 failed database and return 2. An empty list still goes through
     * the restore call, and the size check below cannot then fail.
     */
    private int restore(AppHost host, List<Database> databases) {
        recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_ORACLE_MOUNT, new Object[] { OracleRestoreUtil.getDatabaseNames(databases) }));
        List<AppHost> hosts = new ArrayList<>();
        // The main host is a candidate only if it is loaded. A host that is not loaded is skipped,
        // not reported.
        if (host.isLoaded(vnajc)) {
            hosts.add(host);
        }
        for (Host clusterHost : host.getClusterHosts(vnajc)) {
            // Every cluster host must be an AppHost, or this cast throws ClassCastException.
            AppHost clusterAppHost = (AppHost) clusterHost;
            if (clusterAppHost.isLoaded(vnajc)) {
                hosts.add(clusterAppHost);
            }
        }

        hosts = OracleRestoreUtil.sortHosts(hosts);

        // The input is built from the main host and the requested databases, even though the
        // candidate list may also include loaded cluster hosts.
        OracleRemoteExecutor.RestoreInput input = OracleRestoreUtil.getRestoreInput(this.jc, this.vnajc, OracleRemoteExecutor.RestoreInput.TYPE_IA, host, databases);
        Set<String> successDbIds = OracleRestoreUtil.restore(this, hosts, input);

        if (successDbIds.size() < databases.size()) {
            Collection<Database> failedDatabases = OracleRestoreUtil.getFailedDatabases(databases, successDbIds);
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_ORACLEMOUNT,
                    new Object[] { OracleRestoreUtil.getDatabaseNames(failedDatabases) });
            // Marking the failed databases makes isDependencyFailed report them, which is the test
            // run uses to skip databases.
            vnajc.setDependencyFailed(null, failedDatabases.toArray(new Database[failedDatabases.size()]), new RecoveryJobException());
        }
        return successDbIds.size();
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
        this.jc = jc;
        this.vnajc = vnajc;
        this.messageSource = ApplicationMessageSourceContext.get(jc);
        // Rebuilt on every run, so status messages use this run's style, updater and message
        // source.
        this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), this.getStepID(), statusUpdater, messageSource);
        int objects = 0;
        try {
            recoveryStepStatusMsgMgr.BeginStepStatusMessage();
            this.oracle = new OracleRemoteExecutor(remoteExecutorFactory);
            Map<AppHost, List<Database>> map = AppContextUtil.getDatabasesByAppHost(AppHostContext.get(jc), DatabaseContext.get(jc));
            for (Map.Entry<AppHost, List<Database>> entry : map.entrySet()) {
                // Do not restore databases whose dependencies failed.
                List<Database> databases = new ArrayList<>();
                for (Database database : entry.getValue()) {
                    // Skipped databases are not counted in the step's object total.
                    if (vnajc.isDependencyFailed(database)) {
                        continue;
                    }
                    databases.add(database);
                }
                // Adds the successful count for this host to the total reported when the step
                // ends.
                objects += restore(entry.getKey(), databases);
            }
            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
        } finally {
            // Runs even when a restore throws, so the step status is closed with the count reached
            // so far. The exception still propagates afterwards.
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
        }
    }
}
