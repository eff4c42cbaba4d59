/*
 * Mounts the OS volumes of a recovery job on application hosts over a remote executor and reports
 * each outcome. run groups the job's OS volumes by host and drops any that need no mount or whose
 * dependency already failed. For each host the private restore builds one full mount input and
 * passes it, with this step as the OsVolumeRestorer, to OsVolumeRestoreUtil. The public restore
 * performs the remote mount for one host. run must come first, because it sets the contexts,
 * repository, logger, web session and executor that every other method reads, and it deletes the
 * session in a finally block.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.steps;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobException;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalRemoteExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.InstanceRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.InstanceRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolume;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolumeRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolumeRestoreUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobCancelException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, so the per-run state kept in the fields
 * below is not shared between jobs.
 */
@Component("RECOVERY_APPLICATION_OsVolumeMountStep")
@Scope("prototype")
public class OsVolumeMountStep extends ApplicationJobStep implements OsVolumeRestoreUtil.OsVolumeRestorer {

    private static final Logger logger = LoggerFactory.getLogger(OsVolumeMountStep.class);

    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;
    @Autowired
    private AuthService authService;
    /**
     * Created per run for the job's user and deleted in run's finally block.
     */
    private SessionIdentifier sessionId;
    private CalRemoteExecutor remoteExecutor;

    /**
     * These four fields stay null until run assigns them.
     */
    private JobsessionContext jc;
    private HypervisorJobContext hjc;
    private InstanceRepository ir;
    private StepLogger stepLogger;

    @Autowired
    private ApplicationUtils applicationHelperUtils;

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_OSVOLUMEMOUNT;
    }

    /**
     * Failures never propagate: a null or unsuccessful output, or any exception, is logged and the
     * host's status is marked failed. The return value is null when the executor returns null or
     * throws before assigning output.
     */
    @Override
    public CalObjects.MountOutput restore(AppHost host, Collection<OsVolume> osVolumes, CalObjects.MountInput input) {
        CalObjects.MountOutput output = null;

        StepMessage statusMessage = stepLogger.getMessage(LogMessages.INFO_OSVOLUME_MOUNT_STATUS, host.getName())
                .asStepName();
        try {
            CallBack callBack = new CallBack(host.getName());
            // The host carries the job session id into the remote mount call.
            host.setSessionId(AppUtil.getJobSessionId(hjc));
            output = remoteExecutor.mount(host, input, callBack);
            // update cleanup metadata on host
            if (output != null && output.getMountMetadata() != null) {
                // For example, an input listing two volumes gives isLun true, while a null or
                // empty volume list gives false.
                boolean isLun = input.getVolumes() != null && !input.getVolumes().isEmpty();
                host.setCleanupMetadata(Util.jsonStringFromObject(output.getMountMetadata()), isLun);
                // Records the URI of every volume passed in, taken from osVolumes rather than from
                // the output.
                Set<String> mountedOsVolumeUris = new HashSet<String>();
                for (OsVolume osVolume : osVolumes) {
                    mountedOsVolumeUris.add(osVolume.getUri());
                }
                host.setMountedOsVolumeUris(mountedOsVolumeUris);
            }

            // A mount counts as failed if there is no output, isSuccess is false, or
            // OsVolumeRestoreUtil.isFailedVolume flags the output.
            if (output == null || !(output.isSuccess()) || OsVolumeRestoreUtil.isFailedVolume(output)) {
                String msg = output != null ? output.getMessage() : null;
                // The executor's message is added to the log only when it is non-empty; otherwise
                // the shorter message form is used.
                if (msg != null && !msg.isEmpty()) {
                    stepLogger.getMessage(LogMessages.ERROR_OSVOLUME_MOUNT_MSG, host.getName(),
                            OsVolumeRestoreUtil.getFailedVolumeMountPoints(input, output), msg).error().toLog();
                } else {
                    stepLogger.getMessage(LogMessages.ERROR_OSVOLUME_MOUNT, host.getName(),
                            OsVolumeRestoreUtil.getFailedVolumeMountPoints(input, output)).error().toLog();
                }
                statusMessage.progressFailed().error().toStatus().toLog();
            } else {
                statusMessage.progressComplete().toStatus().toLog();
            }
        } catch (Exception e) {
            // output may still be null here, or may hold the mount result if the exception came
            // after the mount. Either value is passed on to getFailedVolumeMountPoints.
            statusMessage.progressFailed().error().toStatus().toLog();

            stepLogger.getMessage(LogMessages.ERROR_OSVOLUME_MOUNT, host.getName(),
                    OsVolumeRestoreUtil.getFailedVolumeMountPoints(input, output)).error().exception(e).toLog();
        }
        return output;
    }

    /**
     * Returns the number of volumes mounted, which is the size of the success map. For example, if
     * three volumes are requested and two succeed, it returns 2, and the remaining volume is
     * logged and marked as a failed dependency.
     */
    private int restore(AppHost host, List<OsVolume> osVolumes) {
        stepLogger.getMessage(LogMessages.INFO_OSVOLUME_MOUNT, OsVolumeRestoreUtil.getVolumeMountPoints(osVolumes))
                .toLog().toStatus();
        List<AppHost> hosts = getHostsForOsVolume(host);
        // Cluster support is on whenever more than one candidate host exists, for example the host
        // plus one loaded cluster host.
        Boolean isEnableClusterSupport = hosts.size() > 1;
        Object mountedPathOptions = getMountedPathOptions(host);
        CalObjects.MountInput input = OsVolumeRestoreUtil.getRestoreInput(this.jc, this.hjc,
                CalObjects.MountInput.TYPE_FULL, osVolumes, isEnableClusterSupport, mountedPathOptions,
                this.applicationHelperUtils, host.getAppServer(), this.sessionId);
        Map<String, OsVolumeRestoreUtil.MountVolumeShare> successVolumes = OsVolumeRestoreUtil.restore(this, hosts, input,
                osVolumes);
        // New mount points are recorded for the volumes that succeeded before the failures are
        // handled.
        OsVolumeRestoreUtil.updateNewMountPoints(hjc, osVolumes, successVolumes);
        if (successVolumes.size() < osVolumes.size()) {
            Collection<OsVolume> failedVolumes = OsVolumeRestoreUtil.getFailedVolumes(this.hjc, osVolumes,
                    successVolumes);
            stepLogger.getMessage(LogMessages.ERROR_OSVOLUMEMOUNT,
                    OsVolumeRestoreUtil.getVolumeMountPoints(failedVolumes)).error().toLog().toStatus();
            this.hjc.setDependencyFailed(stepLogger, failedVolumes.toArray(new OsVolume[failedVolumes.size()]),
                    this.hjc.isCancelling() ? new RecoveryJobCancelException() : new ApplicationJobException());
        }
        return successVolumes.size();
    }

    /**
     * The first instance, in set iteration order, with a non-empty preferred host order decides
     * the host list. Otherwise only loaded hosts are used, and the list is sorted by
     * OsVolumeRestoreUtil.
     */
    private List<AppHost> getHostsForOsVolume(AppHost host) {
        Set<String> instanceIds = host.getInstanceIds();
        if (instanceIds != null) {
            for (String instanceId : instanceIds) {
                com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance instance = ir
                        .getInstance(instanceId);
                if (instance != null && instance.getHostsInPreferredOrder() != null
                        && !instance.getHostsInPreferredOrder().isEmpty()) {
                    return instance.getHostsInPreferredOrder(this.jc);
                }
            }
        }
        // No instance defines a preferred host order, so use the loaded host
        // and its loaded cluster hosts.
        List<AppHost> hosts = new ArrayList<AppHost>();
        if (host.isLoaded(this.hjc)) {
            hosts.add(host);
        }
        for (Host clusterHost : host.getClusterHosts(this.hjc)) {
            // Every cluster host is assumed to be an AppHost; any other type would throw
            // ClassCastException.
            AppHost h = (AppHost) clusterHost;
            if (h.isLoaded(this.hjc)) {
                hosts.add(h);
            }
        }
        hosts = OsVolumeRestoreUtil.sortHosts(hosts);
        return hosts;
    }

    /**
     * Parses the mounted-path options JSON from the first instance whose restore capability
     * defines it. Returns null when the host has no instance ids or no instance defines the
     * options.
     */
    private Object getMountedPathOptions(AppHost host) {
        Set<String> instanceIds = host.getInstanceIds();
        if (instanceIds == null) {
            return null;
        }
        for (String instanceId : instanceIds) {
            com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance instance = ir
                    .getInstance(instanceId);
            if (instance != null && instance.getRestoreCapability() != null
                    && instance.getRestoreCapability().getMountedPathOptions() != null) {
                return Util.objectFromJsonString(instance.getRestoreCapability().getMountedPathOptions());
            }
        }
        return null;
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext hjc, RecoveryStatusUpdater statusUpdater,
            StepLoggerFactory slf) {
        this.jc = jc;
        this.hjc = hjc;
        this.ir = InstanceRepositoryFactory.get(this.jc);
        stepLogger = slf.createStepLogger(logger, getStepID());
        // Total number of volumes mounted across all hosts; it is reported both on normal end and
        // on exit.
        int objects = 0;
        try {
            stepLogger.begin();
            // The session and executor are created inside try, so the finally block deletes the
            // session even if a later step throws.
            this.sessionId = Util.createSession(this.authService, this.hjc.getUserId());
            this.remoteExecutor = new CalRemoteExecutor(this.remoteExecutorFactory);
            this.remoteExecutor.setWebSessionId(this.sessionId);
            Map<AppHost, List<OsVolume>> map = AppContextUtil.getOsVolumesByAppHost(AppHostContext.get(jc),
                    OsVolumeRepositoryFactory.get(jc));
            for (Map.Entry<AppHost, List<OsVolume>> entry : map.entrySet()) {
                List<OsVolume> osVolumes = new ArrayList<OsVolume>();
                for (OsVolume osVolume : entry.getValue()) {
                    // A volume is skipped when it needs no mount or an earlier step already marked
                    // its dependency failed.
                    if (!osVolume.isMountNeeded() || this.hjc.isDependencyFailed(osVolume)) {
                        continue;
                    }
                    osVolumes.add(osVolume);
                }
                // Every host entry is passed to restore, even if filtering left its list empty.
                objects += restore(entry.getKey(), osVolumes);
            }
            stepLogger.end(objects);
        } finally {
            // Runs on success and on exception, so the session is always released and the step
            // exit is logged with the count reached so far.
            Util.deleteSession(this.authService, this.sessionId);
            stepLogger.exit(objects);
        }
    }

    /**
     * Lets code that builds the step outside Spring supply the executor factory.
     */
    public void setRemoteExecutorFactory(RemoteExecutorFactory remoteExecutorFactory) {
        this.remoteExecutorFactory = remoteExecutorFactory;
    }

    /**
     * Reports cancellation from the job context, ignores status updates, asks for the status file
     * to be checked, and refuses termination.
     */
    private class CallBack extends ApplicationCallBack {
        private String name;

        public CallBack(String name) {
            this.name = name;
        }

        public boolean isCancelled() {
            return OsVolumeMountStep.this.hjc.isCancelling();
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
     * The job context is not used; this returns the same id as getStepID().
     */
    @Override
    public LogMessages getStepID(JobsessionContext jc) {
        return getStepID();
    }

}
