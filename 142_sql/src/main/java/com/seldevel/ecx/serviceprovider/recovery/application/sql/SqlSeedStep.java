/*
 * Seeds SQL Server databases during recovery, grouped per application host. run sets up the shared
 * contexts, message manager and Sql helper, then calls the private restore for each host with only
 * the databases not yet marked dependency-failed. That method writes temp files, builds restore
 * inputs and hands them to SqlRestoreUtil.restore with this object as the SqlRestorer, which calls
 * back into the public restore for each input. Databases that fail are marked dependency-failed on
 * the hypervisor context, and the number that succeed is summed for the step's final count.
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
 * Class to carry out recovery of 'Seeding' for sql server
 */
@Component("RECOVERY_APPLICATION_SqlSeedStep")
@Scope("prototype")
public class SqlSeedStep extends ApplicationJobStep implements SqlRestoreUtil.SqlRestorer {

    @Autowired
    @Qualifier("appIntegrationProviderVss")
    private AppIntegrationProvider appProviderVss;

    /**
     * Created in run, so restore and getSql rely on run having started first.
     */
    private Sql sql;

    @Autowired
    private BlobDAO blobDAO;

    /**
     * The contexts and message objects below are set at the start of run and read by both restore
     * methods and by CallBack.
     */
    private JobsessionContext jc;
    private HypervisorJobContext vnajc;
    private EnumMessageSource messageSource;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_SQLSEED;
    }

    /**
     * Synchronized because the public restore and CallBack progress updates both write through the
     * one shared message manager; progress 100 marks success and -100 marks failure.
     */
    private synchronized void setStatus(String name, int progress) {
        final String substep = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SQL_DB_SEED_STATUS,
                new Object[]{name});
        recoveryStepStatusMsgMgr.SetStepPercentageMessage(substep, progress);
    }

    /**
     * Runs one restore input on the host and the group hosts chosen for that input, and treats it
     * as a success only if the output is non-null, reports success and has no failed database.
     * Every failure is posted as a status message rather than rethrown, and the output is
     * returned, possibly null, for SqlRestoreUtil to read.
     */
    @Override
    public RestoreResult restore(AppHost host, SqlRestoreInput input) {

        RestoreResult output = null;
        try {
            CallBack callBack = new CallBack(host.getName());
            List<AppHost> hosts = SqlRestoreUtil.getHostsForInput(input, host, GroupContext.get(jc), AppHostContext.get(jc));

            // CallBack carries the host name so progress reports from Sql are labelled with it,
            // and it exposes job cancellation.
            output = sql.restore(hosts, input, callBack);

            // Cleanup metadata is recorded before the success check, so it is kept even when the
            // restore reports failure.
            if (output != null && output.getCleanupmetadata() != null)
                host.addCleanupMetadata(Util.jsonStringFromObject(output.getCleanupmetadata()));

            if (output != null && output.isIsSuccess() == true) {
                if (SqlRestoreUtil.isFailedDatabase(output)) {
                    throw new XSBException(messageSource.getMessage(XSBEnv.getLogLocale(),
                            LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
                }
            } else {
                throw new XSBException(messageSource.getMessage(XSBEnv.getLogLocale(),
                        LogMessages.ERROR_REMOTEEXECUTOR_ALL_NOT_SUCCESS));
            }

            setStatus(host.getName(), 100);
        } catch (XSBException e) {
            setStatus(host.getName(), -100);
            // output is still null here if the failure came before sql.restore returned.
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_SEED_SQL_DB, new Object[]{host.getName(),
                    SqlRestoreUtil.getFailedDatabaseNames(input, output)
            });
        } catch (Exception e) {
            // Any other exception gets a printed stack trace but otherwise the same failure status
            // and message.
            e.printStackTrace();
            setStatus(host.getName(), -100);
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_SEED_SQL_DB, new Object[]{host.getName(),
                    SqlRestoreUtil.getFailedDatabaseNames(input, output)
            });
        }

        return output;
    }

    @Override
    public Sql getSql() {
        return this.sql;
    }

    /**
     * Returns the number of databases seeded successfully on this host and its cluster hosts, or 0
     * if the temp files could not be created.
     */
    private int restore(AppHost host, List<Database> databases) {

        recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_SQL_DB_SEED, new Object[]{SqlRestoreUtil.getDatabaseNames(databases)}));

        // The primary host comes first, followed by each cluster host; each cluster host is cast
        // to AppHost.
        List<AppHost> hosts = new ArrayList<>();
        hosts.add(host);
        for (Host clusterHost : host.getClusterHosts(vnajc)) {
            hosts.add((AppHost) clusterHost);
        }

        TempFolder tempFolder = null;

        try {
            // The temp folder is keyed by the session id, and the database data read through
            // blobDAO is written into it before any restore input is built.
            tempFolder = new TempFolder(vnajc.getSessionId());

            SqlRestoreUtil.createTempFiles(blobDAO, databases, tempFolder.getPath());
        } catch (IOException e) {
            final String databaseNames = SqlRestoreUtil.getDatabaseNames(databases);
            recoveryStepStatusMsgMgr.PostErrorMessage(true, false, e, LogMessages.ERROR_START_SEED_SQL, new Object[]{host.getName(), databaseNames});
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_START_SEED_SQL, new Object[]{host.getName(), databaseNames});
            // After a temp file failure, these databases are marked failed and nothing is restored.
            vnajc.setDependencyFailed(null, databases.toArray(new Database[databases.size()]), new RecoveryJobException());
            return 0;
        }

        SqlEnableDisableLog sedl = new SqlEnableDisableLog(jc, vnajc, appProviderVss, recoveryStepStatusMsgMgr);
        // The matching enableTarget sits in the finally below, so it runs even if building inputs
        // or restoring throws.
        sedl.disableTarget(databases, true, true);
        Set<String> successDbIds;
        try {

        // Instant clone is the default, and recovery copy is used only when options exist and ask
        // to copy the database.
        String subCommand = Sql.RestoreInput.COMMAND_TYPE_INSTANT_CLONE;
        final Options options = OptionsContext.get(jc);
        if (null != options && options.isCopydatabase()) {
            subCommand = Sql.RestoreInput.COMMAND_TYPE_RECOVERY_COPY;
        }

        Collection<SqlRestoreInput> inputs = SqlRestoreUtil.getRestoreInput(jc, vnajc,
                Sql.RestoreInput.TYPE_SEEDING,
                subCommand,
                host, databases, tempFolder.getPath());

        // Passing this as the SqlRestorer makes SqlRestoreUtil call the public restore and getSql
        // above.
        successDbIds = SqlRestoreUtil.restore(this, hosts, inputs);
        } finally {
            sedl.enableTarget(databases, true);
        }

        // For example, 5 databases with 3 success ids leave 2 failed databases, which get one
        // error message and are marked dependency-failed; the count relies on success ids matching
        // these databases.
        if (successDbIds.size() < databases.size()) {
            Collection<Database> failedDatabases = SqlRestoreUtil.getFailedDatabases(databases, successDbIds);
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_SEEDSQLDB, new Object[]{SqlRestoreUtil.getDatabaseNames(failedDatabases)});
            vnajc.setDependencyFailed(null, failedDatabases.toArray(new Database[failedDatabases.size()]), new RecoveryJobException());
        }

        return successDbIds.size();
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
        this.jc = jc;
        this.vnajc = vnajc;
        this.messageSource = ApplicationMessageSourceContext.get(jc);
        this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), this.getStepID(), statusUpdater, this.messageSource);

        // Running total of seeded databases; the finally block reports it even if a host throws
        // partway through.
        int objects = 0;

        try {
            recoveryStepStatusMsgMgr.BeginStepStatusMessage();
            this.sql = new Sql(appProviderVss, VMwareContext.get(jc));

            // Groups the job's databases by their application host, so each host gets one private
            // restore call.
            Map<AppHost, List<Database>> map = AppContextUtil.getDatabasesByAppHost(AppHostContext.get(jc), DatabaseContext.get(jc));
            for (Map.Entry<AppHost, List<Database>> entry : map.entrySet()) {
                List<Database> databases = new ArrayList<>();
                for (Database database : entry.getValue()) {
                    // Databases already marked dependency-failed are left out, so a host can reach
                    // restore with an empty list.
                    if (vnajc.isDependencyFailed(database))
                        continue;

                    databases.add(database);
                }

                objects += restore(entry.getKey(), databases);
            }

            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
        } finally {
            // Runs whether or not the loop completes, so the step always gets a final status with
            // the count so far.
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
        }
    }

    /**
     * Adapter handed to Sql for one host, turning percent updates into host-labelled progress and
     * reporting the job's cancelling state.
     */
    private class CallBack implements ApplicationCallBack {
        private String name;

        public CallBack(String name) {
            this.name = name;
        }

        @Override
        public boolean isCancelled() {
            return vnajc.isCancelling();
        }

        @Override
        public void statusUpdate(ApplicationStatus status) {
            setStatus(name, status.getPercent());
        }
    }
}
