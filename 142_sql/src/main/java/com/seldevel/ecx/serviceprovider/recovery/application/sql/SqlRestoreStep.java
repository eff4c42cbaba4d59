/*
 * Restores SQL databases host by host, acting as the SqlRestorer that SqlRestoreUtil drives. run()
 * stores the contexts, creates the Sql client, groups databases by host and drops those already
 * dependency-failed. For each host, the private restore writes temp files from blob storage and
 * calls disableTarget on a SqlEnableDisableLog. It then has SqlRestoreUtil build the inputs and
 * run them through restore(AppHost, SqlRestoreInput), calling enableTarget in a finally block.
 * Databases whose ids do not come back as succeeded are reported and marked dependency-failed, and
 * the step count sums the successes. CallBack forwards percent updates to the synchronized
 * setStatus and reads vnajc for cancellation.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.sql;

import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;
import com.seldevel.ecx.serviceprovider.helper.application.type.RestoreResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.SqlRestoreInput;
import com.seldevel.ecx.serviceprovider.recovery.application.AppContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationMessageSourceContext;
import com.seldevel.ecx.serviceprovider.recovery.application.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.DatabaseContext;
import com.seldevel.ecx.serviceprovider.recovery.application.GroupContext;
import com.seldevel.ecx.serviceprovider.recovery.application.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.OptionsContext;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.TempFolder;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.VMwareContext;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dao.BlobDAO;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope keeps the per-run fields separate; implementing SqlRestorer lets SqlRestoreUtil
 * call back into restore and getSql.
 */
@Component("RECOVERY_APPLICATION_SqlRestoreStep")
@Scope("prototype")
public class SqlRestoreStep extends ApplicationJobStep implements SqlRestoreUtil.SqlRestorer {

    @Autowired
    @Qualifier("appIntegrationProviderVss")
    private AppIntegrationProvider appProviderVss;

    /**
     * Created in run() before any host is processed; restore(AppHost, SqlRestoreInput) uses it,
     * and getSql exposes it.
     */
    private Sql sql;

    /**
     * Source that SqlRestoreUtil.createTempFiles reads to fill the per-session temp folder.
     */
    @Autowired
    private BlobDAO blobDAO;

    private JobsessionContext jc;

    private HypervisorJobContext vnajc;

    private EnumMessageSource messageSource;

    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    public SqlRestoreStep() {
    }

    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_SQLRESTORE;
    }

    /**
     * Synchronized so concurrent callers post one substep/percent pair at a time.
     */
    private synchronized void setStatus(String name, int progress) {
        String substep = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_SQL_DB_RESTORE_STATUS,
                new Object[] { name });
        recoveryStepStatusMsgMgr.SetStepPercentageMessage(substep, progress);
    }

    private class CallBack implements ApplicationCallBack {

        private String name;

        public CallBack(String name) {
            this.name = name;
        }

        public boolean isCancelled() {
            return vnajc.isCancelling();
        }

        /**
         * Forwards each percent reported by the service, labelled with the host name.
         */
        public void statusUpdate(ApplicationStatus status) {
            setStatus(name, status.getPercent());
        }
    }

    @Override
    public RestoreResult restore(AppHost host, SqlRestoreInput input) {
        RestoreResult output = null;

        try {
            CallBack callBack = new CallBack(host.getName());
            // The target host list is derived from the input together with the group and host
            // contexts, not just the given host.
            List<AppHost> hosts = SqlRestoreUtil.getHostsForInput(input, host,
                    GroupContext.get(jc), AppHostContext.get(jc));
            output = sql.restore(hosts, input, callBack);
            // Cleanup metadata is recorded before the success checks, so it is kept even for
            // failed restores.
            if (output != null && output.getCleanupmetadata() != null) {
                host.addCleanupMetadata(Util.jsonStringFromObject(output.getCleanupmetadata()));
            }
            if (output == null || !output.isIsSuccess()) {
                throw new XSBException(messageSource.getMessage(XSBEnv.getLogLocale(),
                        LogMessages.ERROR_REMOTEEXECUTOR_ALL_NOT_SUCCESS));
            }
            // Any failed databases indicate that the sql restore was a partial
            // success. So throw an error
            if (SqlRestoreUtil.isFailedDatabase(output)) {
                throw new XSBException(messageSource.getMessage(XSBEnv.getLogLocale(),
                        LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
            }
            // 100 marks completion; the catch blocks use -100 to mark failure.
            setStatus(host.getName(), 100);
        } catch (XSBException e) {
            setStatus(host.getName(), -100);
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_RESTORE_SQL_DB, new Object[] { host.getName(),
                            SqlRestoreUtil.getFailedDatabaseNames(input, output) });
        } catch (Exception e) {
            e.printStackTrace();
            setStatus(host.getName(), -100);
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_RESTORE_SQL_DB, new Object[] { host.getName(),
                            SqlRestoreUtil.getFailedDatabaseNames(input, output) });
        }
        return output;
    }

    @Override
    public Sql getSql() {
        return sql;
    }

    /**
     * Returns how many of the given databases were restored, or 0 if the temp files could not be
     * prepared.
     */
    private int restore(AppHost host, List<Database> databases) {
        recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_SQL_DB_RESTORE,
                new Object[] { SqlRestoreUtil.getDatabaseNames(databases) }));
        // The primary host plus its cluster hosts form the list SqlRestoreUtil.restore works
        // against; cluster hosts are cast to AppHost.
        List<AppHost> hosts = new ArrayList<AppHost>();
        hosts.add(host);
        for (Host clusterHost : host.getClusterHosts(vnajc)) {
            hosts.add((AppHost) clusterHost);
        }
        TempFolder tempFolder = null;
        // On IOException two messages are posted, all databases are marked dependency-failed, and
        // the method returns 0 before disableTarget runs, so no enableTarget is owed.
        try {
            tempFolder = new TempFolder(vnajc.getSessionId());
            SqlRestoreUtil.createTempFiles(blobDAO, databases, tempFolder.getPath());
        } catch (IOException e) {
            String databaseNames = SqlRestoreUtil.getDatabaseNames(databases);
            recoveryStepStatusMsgMgr.PostErrorMessage(true, false, e, LogMessages.ERROR_START_RESTORE_SQL,
                    new Object[] { host.getName(), databaseNames });
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_START_RESTORE_SQL, new Object[] { host.getName(), databaseNames });
            vnajc.setDependencyFailed(null, databases.toArray(new Database[databases.size()]),
                    new RecoveryJobException());
            return 0;
        }
        SqlEnableDisableLog sedl = new SqlEnableDisableLog(jc, vnajc, appProviderVss, recoveryStepStatusMsgMgr);
        sedl.disableTarget(databases, true, true);
        Set<String> successDbIds;
        try {
        // Instant clone is the default; copy recovery is chosen only when options exist and
        // request a database copy, and null options keep the default.
        String subCommand = Sql.RestoreInput.COMMAND_TYPE_INSTANT_CLONE;
        Options options = OptionsContext.get(jc);
        if (null != options) {
            if (options.isCopydatabase()) {
                subCommand = Sql.RestoreInput.COMMAND_TYPE_RECOVERY_COPY;
            }
        }
        Collection<SqlRestoreInput> inputs = SqlRestoreUtil.getRestoreInput(
                jc, vnajc,
                Sql.RestoreInput.TYPE_CLONE,
                subCommand,
                host,
                databases,
                tempFolder.getPath()
                );
        // Receives the ids of the databases that restored successfully; it drives the count and
        // the failure check below.
        successDbIds = SqlRestoreUtil.restore(
                this,
                hosts,
                inputs
                );
        } finally {
            sedl.enableTarget(databases, true);
        }
        // Any database whose id is missing from the success set counts as failed. For example,
        // with 4 databases and 3 ids, one database is reported and marked dependency-failed and 3
        // is returned.
        if (successDbIds.size() < databases.size()) {
            Collection<Database> failedDatabases = SqlRestoreUtil.getFailedDatabases(
                    databases, successDbIds
                    );
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_RESTORESQLDB,
                    new Object[] { SqlRestoreUtil.getDatabaseNames(failedDatabases) });
            vnajc.setDependencyFailed(null, failedDatabases.toArray(new Database[failedDatabases.size()]),
                    new RecoveryJobException());
        }
        return successDbIds.size();
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater) {

        this.jc = jc;
        this.vnajc = vnajc;
        messageSource = ApplicationMessageSourceContext.get(jc);
        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(
                vnajc.getStatusStyle(), getStepID(), statusUpdater, messageSource);
        int objects = 0;
        try {
            // Unlike the resignature step, Begin and the Sql client come before grouping, so a
            // status message starts even when there are no databases.
            recoveryStepStatusMsgMgr.BeginStepStatusMessage();
            sql = new Sql(appProviderVss, VMwareContext.get(jc));
            Map<AppHost, List<Database>> map = AppContextUtil.getDatabasesByAppHost(
                    AppHostContext.get(jc),
                    DatabaseContext.get(jc)
                    );
            for (Map.Entry<AppHost, List<Database>> entry : map.entrySet()) {
                List<Database> databases = new ArrayList<Database>();
                for (Database database : entry.getValue()) {
                    if (vnajc.isDependencyFailed(database)) {
                        continue;
                    }
                    databases.add(database);
                }
                // Databases are filtered per host as in run() of the other steps, so an empty list
                // can still reach restore(host, databases).
                objects += restore(entry.getKey(), databases);
            }
            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
        } finally {
            // Runs on every exit, reporting the successes accumulated so far, including after an
            // exception from a host's restore.
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
        }
    }
}
