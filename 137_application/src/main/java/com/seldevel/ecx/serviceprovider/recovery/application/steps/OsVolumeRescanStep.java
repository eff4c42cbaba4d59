/*
 * Rescans the OS volumes on application hosts and their cluster hosts when they are flagged for it
 * or a rescan is forced. run groups the job's OS volumes by host and first checks whether any host
 * or cluster host qualifies; if none does, the step neither begins nor opens a session. Otherwise
 * it opens a web session, builds a remote executor, and queues one Rescan runnable per qualifying
 * host. rescan(List) hands these runnables to Util.runAsync and counts the successful outputs.
 * Each Rescan copies the logging MDC on creation so that its log lines keep the job's context.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.steps;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalRemoteExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolume;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolumeRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope keeps the per-run fields and the force flags separate for each instance.
 */
@Component("RECOVERY_APPLICATION_OsVolumeRescanStep")
@Scope("prototype")
public class OsVolumeRescanStep extends ApplicationJobStep {

    private static final Logger logger = LoggerFactory.getLogger(OsVolumeRescanStep.class);

    @Autowired
    private AuthService authService;
    /**
     * Stays null when no rescan is needed, because the session is created only in that branch.
     */
    private SessionIdentifier sessionId;

    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;
    private CalRemoteExecutor remoteExecutor;

    private HypervisorJobContext hjc;
    private HypervisorContext hc;
    private StepLogger stepLogger;

    // Set by the plug-ins (138, 141) that create this step themselves: a rescan whatever the hosts
    // say, reported under their own step ID.
    private boolean isForceRescan;
    /**
     * When set, it replaces the default rescan step id in getStepID and so in the step logger.
     */
    private LogMessages customerStepId;

    public void setRemoteExecutorFactory(RemoteExecutorFactory remoteExecutorFactory) {
        this.remoteExecutorFactory = remoteExecutorFactory;
    }

    public void setForceRescan(boolean isForceRescan) {
        this.isForceRescan = isForceRescan;
    }

    public void setCustomerStepId(LogMessages customerStepId) {
        this.customerStepId = customerStepId;
    }

    @Override
    public LogMessages getStepID() {
        return customerStepId != null ? customerStepId : LogMessages.INFO_STEP_OSVOLUMERESCAN;
    }

    /**
     * Returns null if the executor returns null or an exception is thrown. Errors are logged, not
     * thrown, and the detailed message form is used only for a non-empty message.
     */
    private CalObjects.RescanOutput rescan(AppHost host) {
        CalObjects.RescanOutput output = null;
        try {
            CalObjects.RescanInput input = new CalObjects.RescanInput(AppUtil.getJobInfo(this.hjc));
            CallBack callBack = new CallBack();
            host.setSessionId(AppUtil.getJobSessionId(hjc));
            output = remoteExecutor.rescan(host, input, callBack);
            if (output == null || !output.isSuccess()) {
                String msg = output != null ? output.getMessage() : null;
                if (msg != null && !msg.isEmpty()) {
                    stepLogger.getMessage(LogMessages.ERROR_OSVOLUME_RESCAN_MSG, host.getName(), msg).error().toLog();
                } else {
                    stepLogger.getMessage(LogMessages.ERROR_OSVOLUME_RESCAN, host.getName()).error().toLog();
                }
            }
            // Reached after a failed output too, so an unsuccessful host is still marked as
            // rescanned; only an exception skips this.
            host.setRescanned();
        } catch (Exception e) {
            stepLogger.getMessage(LogMessages.ERROR_OSVOLUME_RESCAN, host.getName()).error().exception(e).toLog();
        }
        return output;
    }

    /**
     * Logs all host names as one comma-separated list, runs the rescans, then counts the Rescan
     * outputs after Util.runAsync returns. For example, with three rescans of which one fails, it
     * returns 2.
     */
    private int rescan(List<Rescan> rescans) {
        List<String> hostNames = new ArrayList<String>();
        for (Rescan rescan : rescans) {
            hostNames.add(rescan.getHost().getName());
        }
        stepLogger.getMessage(LogMessages.INFO_OSVOLUME_RESCAN, Util.createCommaSeperatedList(hostNames.toArray(new String[hostNames.size()]))).toLog().toStatus();
        Util.runAsync(rescans);

        int success = 0;
        for (Rescan rescan : rescans) {
            CalObjects.RescanOutput output = rescan.getOutput();
            if (output != null && output.isSuccess()) {
                success++;
            }
        }
        return success;
    }

    /**
     * Stops at the first host or cluster host that qualifies, so run can skip all setup when none
     * does.
     */
    private boolean isRescanNeeded(Set<Map.Entry<AppHost, List<OsVolume>>> set) {
        for (Map.Entry<AppHost, List<OsVolume>> entry : set) {
            AppHost host = entry.getKey();
            List<OsVolume> osVolumes = entry.getValue();
            if (isRescanNeeded(this.hjc, this.hc, host, osVolumes)) {
                return true;
            }
            for (Host clusterHost : host.getClusterHosts(this.hjc)) {
                AppHost h = (AppHost) clusterHost;
                if (isRescanNeeded(this.hjc, this.hc, h, osVolumes)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A host needs a rescan only when it is flagged for one (or the rescan is forced) and its VM is
     * not missing.
     */
    public boolean isRescanNeeded(HypervisorJobContext hjc, HypervisorContext hc, AppHost host, List<OsVolume> osVolumes) {
        // For example, a forced rescan on a host whose VM is present returns true, but a forced
        // rescan on a host whose VM is missing returns false.
        return (isForceRescan || host.isRescanNeeded()) && !(host.isVmMissing(hjc, hc));
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext hjc, RecoveryStatusUpdater statusUpdater, StepLoggerFactory slf) {
        this.hjc = hjc;
        this.hc = HypervisorContext.get(jc);
        this.stepLogger = slf.createStepLogger(logger, getStepID());
        int objects = 0;
        try {
            Map<AppHost, List<OsVolume>> map = AppContextUtil.getOsVolumesByAppHost(AppHostContext.get(jc), OsVolumeRepositoryFactory.get(jc));
            // When this is false, objects stays 0 and only exit is logged.
            if (isRescanNeeded(map.entrySet())) {
                stepLogger.begin();
                List<Rescan> rescans = new ArrayList<Rescan>();
                // Created only after the check passes; the finally block deletes it whether or not
                // it was set.
                this.sessionId = Util.createSession(this.authService, this.hjc.getUserId());
                this.remoteExecutor = new CalRemoteExecutor(this.remoteExecutorFactory);
                this.remoteExecutor.setWebSessionId(this.sessionId);
                for (Map.Entry<AppHost, List<OsVolume>> entry : map.entrySet()) {
                    AppHost host = entry.getKey();
                    List<OsVolume> osVolumes = entry.getValue();
                    if (isRescanNeeded(this.hjc, this.hc, host, osVolumes)) {
                        rescans.add(new Rescan(host));
                    }
                    // Cluster hosts are checked against the volume list of the host entry that
                    // reaches them.
                    for (Host clusterHost : host.getClusterHosts(this.hjc)) {
                        AppHost h = (AppHost) clusterHost;
                        if (isRescanNeeded(this.hjc, this.hc, h, osVolumes)) {
                            rescans.add(new Rescan(h));
                        }
                    }
                }
                // The success count, not the number of hosts queued, becomes the step's object
                // count.
                objects = rescan(rescans);
                stepLogger.end(objects);
            }
        } finally {
            // Runs on every path, so the session is released and exit is logged even when a rescan
            // setup step throws.
            Util.deleteSession(this.authService, this.sessionId);
            stepLogger.exit(objects);
        }
    }

    /**
     * Wraps one host's rescan so the rescans can run as a batch; the output stays null until run
     * completes.
     */
    public class Rescan implements Runnable {
        private AppHost host;
        private CalObjects.RescanOutput output;
        /**
         * Captured when the Rescan is created, that is, on the thread running the step.
         */
        private Map<String, String> contextMap = MDC.getCopyOfContextMap();

        public Rescan(AppHost host) {
            this.host = host;
        }

        @Override
        public void run() {
            // Installs the captured context on the executing thread before logging happens.
            MDC.setContextMap(contextMap);
            output = rescan(host);
        }

        public AppHost getHost() {
            return host;
        }

        public CalObjects.RescanOutput getOutput() {
            return output;
        }
    }

    /**
     * Polls cancellation from the job context, ignores status updates, checks the status file, and
     * does not allow termination.
     */
    private class CallBack extends ApplicationCallBack {
        public boolean isCancelled() {
            return OsVolumeRescanStep.this.hjc.isCancelling();
        }

        public void statusUpdate(RemoteExecutionStatus status) {
        }

        public boolean isCheckStatusFile() {
            return true;
        }

        public boolean canBeTerminated() {
            return false;
        }
    }

    /**
     * Ignores the job context and returns the same id as getStepID(), including any custom id.
     */
    @Override
    public LogMessages getStepID(JobsessionContext jc) {
        return getStepID();
    }
}
