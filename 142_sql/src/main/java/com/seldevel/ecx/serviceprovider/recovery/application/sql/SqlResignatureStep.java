/*
 * Runs a SQL resignature for the databases grouped under each application host, skipping databases
 * already marked dependency-failed. run() stores the contexts, builds the status manager and
 * returns early when no host has databases. Otherwise, for each host it calls the private
 * resignature, which logs progress, builds input through SqlRestoreUtil and invokes
 * Sql.resignature with a one-host list. When the result is missing or unsuccessful, the error kept
 * in resignatureError is posted and all of that host's databases are marked dependency-failed. The
 * step count is the sum of databases on hosts that succeeded.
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
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.VMwareContext;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a separate instance for the per-run fields set in run().
 */
@Component("RECOVERY_APPLICATION_SqlResignatureStep")
@Scope("prototype")
public class SqlResignatureStep extends ApplicationJobStep {

    @Autowired
    @Qualifier("appIntegrationProviderVss")
    private AppIntegrationProvider appProviderVss;

    private Sql sql;

    private JobsessionContext jc;

    private HypervisorJobContext vnajc;

    private EnumMessageSource messageSource;

    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    /**
     * Holds the exception from the latest public resignature call, or null. It is cleared at the
     * start of each call and read by the private resignature immediately after.
     */
    private Exception resignatureError;

    public SqlResignatureStep() {
    }

    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_SQLRESIGNATURE;
    }

    /**
     * Formats the substep text for the given name and posts it with the percentage; synchronized
     * so each text/percent pair is posted as a unit.
     */
    private synchronized void setStatus(String name, int progress) {
        String substep = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_SQL_RESIGNATURE_STATUS,
                new Object[] { name });
        recoveryStepStatusMsgMgr.SetStepPercentageMessage(substep, progress);
    }

    /**
     * Returns null when Sql.resignature throws, keeping the exception in resignatureError.
     * Otherwise it returns the service result and leaves resignatureError null.
     */
    public RestoreResult resignature(AppHost host, SqlRestoreInput input) {
        RestoreResult output = null;
        resignatureError = null;
        try {
            CallBack callBack = new CallBack(host.getName());
            List<AppHost> hosts = new ArrayList<AppHost>(1);
            hosts.add(host);
            output = sql.resignature(hosts, input, callBack);
        } catch (Exception e) {
            resignatureError = e;
        }
        return output;
    }

    /**
     * Cancellation follows vnajc's cancelling flag; status updates are ignored, so name is only
     * stored.
     */
    private class CallBack implements ApplicationCallBack {

        private String name;

        public CallBack(String name) {
            this.name = name;
        }

        public boolean isCancelled() {
            return vnajc.isCancelling();
        }

        public void statusUpdate(ApplicationStatus status) {
        }
    }

    /**
     * Returns the number of databases counted as resignatured: all of them on success, 0 on
     * failure. For example, a host with three databases yields 3 or 0.
     */
    private int resignature(AppHost host, List<Database> databases) {
        recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_SQL_RESIGNATURE,
                new Object[] { SqlRestoreUtil.getDatabaseNames(databases), host.getName() }));
        SqlRestoreInput input = SqlRestoreUtil.getResignatureInput(vnajc, databases);
        RestoreResult output = resignature(host, input);
        // A null output means the call threw; a non-success output means the service reported
        // failure, in which case resignatureError is null and the posted error carries no
        // exception.
        if (output == null || !output.isIsSuccess()) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, resignatureError, LogMessages.ERROR_SQLRESIGNATURE,
                    new Object[] { SqlRestoreUtil.getDatabaseNames(databases) });
            // Marking the databases dependency-failed makes later isDependencyFailed checks skip
            // them.
            vnajc.setDependencyFailed(null, databases.toArray(new Database[databases.size()]), new RecoveryJobException());
            return 0;
        }
        return databases.size();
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
            Map<AppHost, List<Database>> map = AppContextUtil.getDatabasesByAppHost(
                    AppHostContext.get(jc), DatabaseContext.get(jc), true, false);
            // With no hosts the step returns before any Begin message, but the finally block still
            // reports a count of 0.
            if (map.isEmpty()) {
                return;
            }
            recoveryStepStatusMsgMgr.BeginStepStatusMessage();
            sql = new Sql(appProviderVss, VMwareContext.get(jc));
            for (Map.Entry<AppHost, List<Database>> entry : map.entrySet()) {
                // Only databases not already failed are passed on; if every database was filtered
                // out, an empty list is still passed to resignature for that host.
                List<Database> databases = new ArrayList<Database>();
                for (Database database : entry.getValue()) {
                    if (vnajc.isDependencyFailed(database)) {
                        continue;
                    }
                    databases.add(database);
                }
                objects += resignature(entry.getKey(), databases);
            }
            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
        } finally {
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
        }
    }

}
