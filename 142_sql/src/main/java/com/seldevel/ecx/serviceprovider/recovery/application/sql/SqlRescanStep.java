/*
 * Runs a SQL rescan on every application host, and every cluster member of those hosts, that
 * reports it needs a rescan and whose VM is not missing. run() stores the job contexts in fields,
 * builds the status manager, and first checks whether any host qualifies at all. If one does, it
 * wraps each qualifying host in a Rescan runnable, hands the whole list to Util.runAsync, and then
 * counts the results. Each Rescan calls the outer rescan(AppHost), so every helper and the
 * CallBack depend on fields that run() must set first.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.sql;

import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;
import com.seldevel.ecx.serviceprovider.recovery.application.AppContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationMessageSourceContext;
import com.seldevel.ecx.serviceprovider.recovery.application.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.DatabaseContext;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.VMwareContext;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, which the per-run fields assigned in run()
 * rely on.
 */
@Component("RECOVERY_APPLICATION_SqlRescanStep")
@Scope("prototype")
public class SqlRescanStep extends ApplicationJobStep {

    /**
     * VSS-qualified integration provider; it is handed to the Sql client created in run().
     */
    @Autowired
    @Qualifier("appIntegrationProviderVss")
    private AppIntegrationProvider appProviderVss;

    /**
     * Created in run() only after a rescan is found to be needed; rescan(AppHost) dereferences it,
     * so it must be set before any Rescan runs.
     */
    private Sql sql;

    /**
     * Assigned from run()'s argument and read by CallBack and both isRescanNeeded overloads.
     */
    protected HypervisorJobContext vnajc;

    private EnumMessageSource messageSource;

    private VMwareContext vc;

    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    public SqlRescanStep() {
    }

    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_SQLRESCAN;
    }

    public boolean isProxy() {
        return false;
    }

    /**
     * Returns whatever sql.rescan returned, or false if it threw. A false return is turned into an
     * exception so that one catch posts ERROR_SQL_RESCAN with the host name. Errors are posted,
     * not rethrown, so one failing host does not stop the other Rescan tasks. The host is marked
     * rescanned only after a true result.
     */
    private boolean rescan(AppHost host) {
        boolean result = false;
        try {

            CallBack callBack = new CallBack();
            result = sql.rescan(host, callBack);
            if (!result) {
                throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(),
                        LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
            }
            host.setRescanned();
        } catch (Exception e) {
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_SQL_RESCAN, new Object[] { host.getName() });
        }
        return result;
    }

    /**
     * Runnable holding one host and its outcome; result stays false until run() stores the value
     * from rescan(AppHost).
     */
    public class Rescan implements Runnable {
        private AppHost host;
        private boolean result;

        public Rescan(AppHost host) {
            this.host = host;
        }

        @Override
        public void run() {
            this.result = rescan(host);
        }

        public AppHost getHost() {
            return host;
        }

        public boolean getResult() {
            return result;
        }
    }

    /**
     * Runs multiple rescans in parallel. Once they are finished it
     * returns the number of rescans that succeeded.
     */
    private int rescan(List<Rescan> rescans) {
        // Host names are collected only for the progress message, e.g. hosts A and B give a
        // comma-separated list of both names.
        List<String> hostNames = new ArrayList<>();
        for (Rescan rescan : rescans) {
            hostNames.add(rescan.getHost().getName());
        }

        recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(
                XSBEnv.getLogLocale(),
                LogMessages.INFO_SQL_RESCAN,
                new Object[] { Util.createCommaSeperatedList(hostNames.toArray(new String[hostNames.size()])) }));
        Util.runAsync(rescans);
        int success = 0;
        // Results are read from each Rescan after runAsync returns; any task whose rescan failed
        // or threw contributes nothing, so two successes out of three tasks return 2.
        for (Rescan rescan : rescans) {
            boolean result = rescan.getResult();
            if (result) {
                success++;
            }
        }
        return success;
    }

    /**
     * Cancellation follows the job context's cancelling flag; status updates from the rescan are
     * ignored.
     */
    private class CallBack implements ApplicationCallBack {

        public boolean isCancelled() {
            return vnajc.isCancelling();
        }

        public void statusUpdate(ApplicationStatus status) {
        }

    }

    /**
     * Returns true at the first host, or cluster host of a listed host, that needs a rescan and
     * whose VM is present; an empty collection returns false. Cluster hosts are cast to AppHost,
     * so each must be one.
     */
    public boolean isRescanNeeded(Collection<AppHost> hosts) {
        for (AppHost host : hosts) {
            if (host.isRescanNeeded() && !host.isVmMissing(vnajc, vc)) {
                return true;
            }
            for (Host clusterHost : host.getClusterHosts(vnajc)) {

                AppHost clusterAppHost = (AppHost) clusterHost;
                if (clusterAppHost.isRescanNeeded() && !clusterAppHost.isVmMissing(vnajc, vc)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the host itself flags a rescan and isVmMissing reports false for the current
     * vnajc and vc.
     */
    public boolean isRescanNeeded(AppHost host, boolean isCluster) {
        return host.isRescanNeeded() && !host.isVmMissing(vnajc, vc);
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater) {

        this.vnajc = vnajc;
        messageSource = ApplicationMessageSourceContext.get(jc);
        vc = VMwareContext.get(jc);
        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(
                vnajc.getStatusStyle(), getStepID(), statusUpdater, messageSource);
        int objects = 0;
        try {
            Map<AppHost, List<Database>> map = AppContextUtil.getDatabasesByAppHost(
                    AppHostContext.get(jc), DatabaseContext.get(jc), isProxy(), false);
            // When nothing needs a rescan, Begin/End messages are skipped and objects stays 0 for
            // the finally report.
            if (isRescanNeeded(map.keySet())) {

                recoveryStepStatusMsgMgr.BeginStepStatusMessage();
                List<Rescan> rescans = new ArrayList<>();
                sql = new Sql(appProviderVss, VMwareContext.get(jc));
                // Hosts and their cluster members are checked separately. For example, host A with
                // cluster hosts B and C, where only A and C need a rescan, yields two Rescan
                // entries.
                for (AppHost host : map.keySet()) {
                    List<AppHost> clusterHosts = host.getClusterHosts(vnajc);
                    if (isRescanNeeded(host, !clusterHosts.isEmpty())) {
                        rescans.add(new Rescan(host));
                    }
                    for (Host clusterHost : clusterHosts) {
                        AppHost clusterAppHost = (AppHost) clusterHost;
                        if (isRescanNeeded(clusterAppHost, true)) {
                            rescans.add(new Rescan(clusterAppHost));
                        }
                    }
                }
                // objects becomes the number of hosts whose rescan returned true.
                objects = rescan(rescans);
                recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
            }
        } finally {
            // Runs on every exit, including exceptions, reporting whatever count was reached (0 if
            // the rescans never ran).
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
        }
    }
}
