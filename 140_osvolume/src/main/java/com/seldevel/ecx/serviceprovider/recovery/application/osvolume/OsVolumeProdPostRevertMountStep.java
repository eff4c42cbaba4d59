/*
 * Mounts the source operating-system volumes on each non-Windows application host after a
 * production revert, as one job step. run stores the job contexts, groups the volumes by host,
 * drops volumes an earlier step marked as failed, and calls mount for each host. mount chooses the
 * hosts and builds the mount input, then hands this step, whose restore performs the remote call,
 * to OsVolumeRestoreUtil.restore. Progress from the remote executor flows through CallBack into
 * setStatus. The fields set in run are shared by all of these, so run must come first.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.osvolume;

import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.recovery.application.AppContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationMessageSourceContext;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolume;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRemoteExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRestoreUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobException;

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

/**
 * Prototype scope gives each lookup a fresh instance, which matters because run stores per-job
 * contexts and restoreException in fields.
 */
@Component("RECOVERY_APPLICATION_OsVolumeProdPostRevertMountStep")
@Scope("prototype")
public class OsVolumeProdPostRevertMountStep extends ApplicationJobStep implements OsVolumeRestoreUtil.OsVolumeRestorer
{
    private final static Logger logger = LoggerFactory.getLogger(OsVolumeProdPostRevertMountStep.class);

    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;
    private OsVolumeRemoteExecutor remoteExecutor;
    private JobsessionContext jc;
    private HypervisorJobContext vnajc;
    private EnumMessageSource messageSource;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
    /**
     * Stays null until a restore call fails; each later failure replaces the earlier one, so only
     * the last failing host's exception is kept.
     */
    private HypervisorJobException restoreException = null;

    public HypervisorJobException getRestoreException()
    {
        return this.restoreException;
    }

    public LogMessages getStepID()
    {
        return LogMessages.INFO_STEP_PROD_POST_REVERT_OSVOLUMEMOUNT;
    }

    /**
     * Builds a localized sub-step label for the named host and records it with the given
     * percentage; synchronized on this step so concurrent callers update the status one at a time.
     */
    private synchronized void setStatus(String name, int progress)
    {
        String substep = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_OSVOLUME_MOUNT_STATUS, new Object[] { name });
        recoveryStepStatusMsgMgr.SetStepPercentageMessage(substep, progress);
    }

    /**
     * Runs the remote mount on one host and never throws. Any failure is posted as an error naming
     * the host and its failed mount points and is stored in restoreException. The output is still
     * returned to the caller, and it may be null.
     */
    @Override
    public OsVolumeRemoteExecutor.RestoreOutput restore(AppHost host, OsVolumeRemoteExecutor.RestoreInput input)
    {
        OsVolumeRemoteExecutor.RestoreOutput output = null;
        try
        {
            CallBack callBack = new CallBack(host.getName());

            output = this.remoteExecutor.restore(host, input, callBack);
            // Cleanup metadata is saved before the success checks, so it is kept for the host even
            // when the mount then fails.
            if ((output != null) && (output.getCleanupMetadata() != null))
            {
                host.addCleanupMetadata(Util.jsonStringFromObject(output
                        .getCleanupMetadata()));
            }

            // make sure all the volumes were successfully restored (copied)
            if ((output == null) || (!output.isSuccess()))
            {
                throw new Exception(messageSource.getMessage(
                        XSBEnv.getLogLocale(),
                        LogMessages.ERROR_REMOTEEXECUTOR_ALL_NOT_SUCCESS));
            }
            else if (OsVolumeRestoreUtil.isFailedVolume(output))
            {
                // Reached when the call as a whole succeeded but
                // OsVolumeRestoreUtil.isFailedVolume flags the output, which gives a message
                // different from the whole-call failure above.
                throw new Exception(messageSource.getMessage(
                        XSBEnv.getLogLocale(),
                        LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
            }

            // Marks this host's sub-step complete; the catch below sets -100 to mark it failed.
            setStatus(host.getName(), 100);
        }
        catch (Exception e)
        {
            setStatus(host.getName(), -100);
            recoveryStepStatusMsgMgr
                    .PostBubbledUpExceptionErrorMessage(
                            false,
                            true,
                            e,
                            LogMessages.ERROR_OSVOLUME_MOUNT,
                            new Object[] {
                                    host.getName(),
                                    OsVolumeRestoreUtil
                                            .getFailedVolumeMountPoints(input,
                                                    output) });
            this.restoreException = new HypervisorJobException(e);
        }

        return output;
    }

    /**
     * Mounts the given volumes on a host and its loaded cluster hosts and returns how many volumes
     * succeeded. For example, with three volumes and two successes it posts an error for the
     * remaining mount point, marks that volume as a failed dependency, and returns 2. An empty
     * list returns 0 with no error, since 0 is not less than 0.
     */
    public int mount(AppHost host, List<OsVolume> osVolumes)
    {
        this.recoveryStepStatusMsgMgr.LogStepProgressMessage(
                this.messageSource
                        .getMessage(XSBEnv.getLogLocale(),
                                LogMessages.INFO_OSVOLUME_MOUNT,
                                new Object[] {
                                        OsVolumeRestoreUtil
                                                .getVolumeMountPoints(osVolumes) }));

        String logMsg = "";
        List<AppHost> hosts = new ArrayList<AppHost>();

        // A loaded host is always used. A host that is not loaded is still used when it is a
        // source host, and it is left out when it is a target.
        if (host.isLoaded(this.vnajc))
        {
            hosts.add(host);
        }
        else
        {
            logMsg = String
                    .format("%s %s host (%s) for mount was not loaded. %s.",
                            host.isSource() ? "Source" : "Target",
                            host.isPhysical() ? "physical" : "virtual",
                            null != host.getName() ? host.getName() : "",
                            host.isSource() ? "Using it anyway" : "Skipping it");
            logger.info(logMsg);

            // we prefer the host was loaded but if not can use it anyway if it
            // is a source
            if (host.isSource())
            {
                hosts.add(host);
            }
        }

        // cluster hosts
        for (Host clusterHost : host.getClusterHosts(this.vnajc))
        {
            AppHost clusterAppHost = (AppHost) clusterHost;
            if (clusterAppHost.isLoaded(this.vnajc))
            {
                hosts.add(clusterAppHost);
            }
        }

        // The final false selects mount; the dismount step passes true here.
        OsVolumeRemoteExecutor.RestoreInput input = OsVolumeRestoreUtil.getProdMountDismountInput(
                this.jc, this.vnajc, null, osVolumes, false);
        Set<String> successVolumeIds = OsVolumeRestoreUtil.restore(this, hosts,
                input, osVolumes);
        // Any volume whose id is missing from the success set counts as failed.
        if (successVolumeIds.size() < osVolumes.size())
        {
            Collection<OsVolume> failedVolumes = OsVolumeRestoreUtil
                    .getFailedVolumes(osVolumes, successVolumeIds);

            this.recoveryStepStatusMsgMgr.PostErrorMessage(
                    true,
                    true,
                    null,
                    LogMessages.ERROR_OSVOLUMEMOUNT,
                    new Object[] { OsVolumeRestoreUtil
                            .getVolumeMountPoints(failedVolumes) });
            // Marking the failed volumes as dependency-failed makes steps that check
            // isDependencyFailed, as run does here, skip them.
            this.vnajc.setDependencyFailed(null,
                    failedVolumes.toArray(new OsVolume[failedVolumes.size()]),
                    new RecoveryJobException());
        }

        return successVolumeIds.size();
    }

    /**
     * False for a null host, for a host without an app server, or for a Windows server, so Windows
     * hosts are never mounted by this step.
     */
    private boolean isMountDismountOnHostNeeded(AppHost host)
    {
        if (null != host)
        {
            Catalog.AppServer appServer = host.getAppServer();
            if (null != appServer)
            {
                return !appServer.isWidnows();
            }
        }
        return false;
    }

    /**
     * True as soon as one host needs it. A null map, or one holding only Windows hosts or hosts
     * without an app server, gives false, and then the step posts no begin or end status.
     */
    private boolean isMountDismountNeeded(
            Map<AppHost, List<OsVolume>> appHostToOsVolumesMap)
    {
        if (null != appHostToOsVolumesMap)
        {
            for (Map.Entry<AppHost, List<OsVolume>> entry : appHostToOsVolumesMap
                    .entrySet())
            {
                if (isMountDismountOnHostNeeded(entry.getKey()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext vnajc,
            RecoveryStatusUpdater statusUpdater)
    {
        // These must be set before anything else, because mount, restore, setStatus and CallBack
        // read them.
        this.jc = jc;
        this.vnajc = vnajc;
        this.messageSource = ApplicationMessageSourceContext.get(jc);
        // Created before the try so that the finally block can always use it.
        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(
                vnajc.getStatusStyle(), this.getStepID(), statusUpdater,
                this.messageSource);

        // Sum of the successful volume counts over all hosts, reported at the end and also in
        // finally if an exception escapes.
        int objects = 0;
        try
        {
            this.remoteExecutor = new OsVolumeRemoteExecutor(
                    this.remoteExecutorFactory);

            // Collect source hosts and it's os volumes by each AppHost
            Map<AppHost, List<OsVolume>> appHostToOsVolumesMap = AppContextUtil
                    .getSourceOsVolumesByAppHost(AppHostContext.get(jc),
                            OsVolumeRepositoryFactory.get(jc));
            if (isMountDismountNeeded(appHostToOsVolumesMap))
            {
                recoveryStepStatusMsgMgr.BeginStepStatusMessage();

                // mount the volumes host by host, only on non-Windows hosts
                for (Map.Entry<AppHost, List<OsVolume>> entry : appHostToOsVolumesMap
                        .entrySet())
                {
                    if (!isMountDismountOnHostNeeded(entry.getKey()))
                    {
                        continue;
                    }

                    // check all failed volumes previously and skip them
                    List<OsVolume> osVolumes = new ArrayList<OsVolume>();
                    // Volumes already marked as failed are dropped. If every volume is dropped,
                    // mount still runs with an empty list and adds 0.
                    for (OsVolume osVolume : entry.getValue())
                    {
                        if (this.vnajc.isDependencyFailed(osVolume))
                        {
                            continue;
                        }
                        osVolumes.add(osVolume);
                    }
                    objects += mount(entry.getKey(), osVolumes);
                }

                recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
            }
        }
        finally
        {
            // Runs even when collecting or mounting throws, and reports the count reached so far.
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
        }
    }

    /**
     * Ties one remote call to this step: it reports the job's cancel state and routes progress for
     * the named host into setStatus.
     */
    private class CallBack extends ApplicationCallBack
    {
        private String name;

        public CallBack(String name)
        {
            this.name = name;
        }

        @Override
        public boolean isCancelled()
        {
            // Reads vnajc at call time, so run must already have set it.
            return OsVolumeProdPostRevertMountStep.this.vnajc.isCancelling();
        }

        @Override
        public void statusUpdate(RemoteExecutionStatus status)
        {
            setStatus(this.name, status.getPercent());
        }
    }

    /**
     * Lets the factory be set without autowiring; it has to be set before run, which builds the
     * remote executor from it.
     */
    public void setRemoteExecutorFactory(
            RemoteExecutorFactory remoteExecutorFactory)
    {
        this.remoteExecutorFactory = remoteExecutorFactory;
    }
}
