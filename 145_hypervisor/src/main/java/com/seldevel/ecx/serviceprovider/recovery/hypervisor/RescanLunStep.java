/*
 * Rescans storage on ESX hosts until the LUNs of mounted snapshots appear among their SCSI disks.
 * run first calls isRescanNeeded, then makes up to MAX_RETRY passes. The first pass rescans every
 * host taken from the LUN volume lists, together with its cluster members. Later passes rescan
 * only the hosts that still lack an expected LUN. Each pass rescans its hosts on parallel threads
 * while a MessageThread reports progress, and any host error aborts the step with a
 * HypervisorJobException. isProxy is the subclass hook that decides which volume lists feed these
 * lookups.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.recovery.common.MessageThread;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_rescanLunStep")
@Scope("prototype")
public class RescanLunStep extends HypervisorJobStep{

    private static final Logger logger = LoggerFactory.getLogger(RescanLunStep.class);
    /**
     * Sleeps happen only before retries 2, 3 and 4, so the step waits at most 3 × 30 000 ms = 90 s
     * in total.
     */
    private static int MAX_RETRY = 5;
    private static int RETRY_SLEEP = 30 * 1000;

    /**
     * Package-private so that RescanLunProxyStep can read it in its isRescanNeeded.
     */
    HypervisorJobContext hjc;
    private HypervisorContext hc;
    private StepLogger stepLogger;

    @Override
    public LogMessages getStepID()
    {
        return LogMessages.INFO_STEP_RESCANLUN;
    }

    public boolean isProxy()
    {
        return false;
    }

    /**
     * Returns true only when LUN volume lists exist, the job has a VMFS datastore or an RDM, and
     * at least one snapshot is mounted, not split, and has LUN ids. Unlike the per-host check,
     * this test does not require the snapshot to be VMFS.
     */
    public boolean isRescanNeeded()
    {
        Map<String, List<HypervisorJobContext.VolumeBacked>> esxVolumeLists = hjc.getLunVolumeListsByEsxHost(null, null, isProxy());
        if (esxVolumeLists.isEmpty()) {
            return false;
        }
        if (hjc.hasVmfsDatastoreOrRdm()) {
            for (RecoveryPoint.Snapshot snapshot : hjc.getSnapshots()) {
                RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
                if ((mounted != null) && (!mounted.isSplit()) && (!mounted.getLunIds().isEmpty()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Starts one thread per host, built with AsyncRescanEsxHost(host, false, false), and joins all
     * of them before inspecting any errors. Errors are then checked in host order, and the first
     * failure throws. run ignores the returned host count.
     */
    private int rescanEsxHost(Collection<Hypervisor> esxHosts)
    {
        List<AsyncRescanEsxHost> rescans = new ArrayList<AsyncRescanEsxHost>();
        for (Hypervisor esxhost : esxHosts) {
            LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.RESCANNING_STORAGE_ON_HOST, esxhost.getName());
            AsyncRescanEsxHost rescan = new AsyncRescanEsxHost(esxhost.getHypervisorHost(hc), false, false);
            rescans.add(rescan);
        }
        StepMessage message = stepLogger.getMessage(LogMessages.INFO_RESCAN_STORAGE_IN_PROGRESS);
        // The MessageThread takes the in-progress message and 300 * 1000L ms, that is 300 s.
        MessageThread mt = new MessageThread(message, 300 * 1000L);
        List<Thread> threads = new ArrayList<Thread>(rescans.size());
        for (AsyncRescanEsxHost rescan : rescans) {
            Thread thread = new Thread(rescan);
            thread.start();
            threads.add(thread);
        }

        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and joins the message thread before aborting. Rescan
                // threads that have not been joined yet are left running.
                Thread.currentThread().interrupt();
                mt.join();
                throw new HypervisorJobException(e);
            }
        }
        mt.join();

        for (AsyncRescanEsxHost rescan : rescans) {
            String esxName = rescan.getName();
            try {
                rescan.throwException();
            } catch (HypervisorConnectionException e) {
                // A connection failure logs the server name taken from the exception. Other
                // hypervisor errors log the rescan-storage message for the host.
                stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOCATESTORAGE_RESCAN, rescan.getHypervisorHost()), esxName, e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
                stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, rescan.getHypervisorHost()), e.getServerName()).error().exception(e).toLog();
                throw new HypervisorJobException(e);
            } catch (HypervisorException e) {
                stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOCATESTORAGE_RESCAN, rescan.getHypervisorHost()), esxName, e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
                stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_RESCANSTORAGE, rescan.getHypervisorHost()), esxName).error().exception(e).toLog();
                throw new HypervisorJobException(e);
            }
        }

        return rescans.size();
    }
    /**
     * Retrieves a list of unique ESX hosts that need a rescan
     * @param isAll
     *      true if doing a rescan for all hosts at the first rescan step,
     *      false if doing a rescan and checking if needed
     * @return the hosts that need a rescan
     */
    private Collection<Hypervisor> getEsxHostsNeedingRescan(boolean isAll)
    {
        // Keyed by host URI, so a host that appears under several volume lists or clusters is
        // selected only once.
        Map<String, Hypervisor> needRescan = new HashMap<String, Hypervisor>();
        // Caches SCSI disks per host URI for the duration of this call only, so each pass queries
        // every host again.
        Map<String, Collection<HypervisorScsiDisk>> esxScsiDisk = new HashMap<String, Collection<HypervisorScsiDisk>>();
        Map<String, List<HypervisorJobContext.VolumeBacked>> esxVolumeLists = hjc.getLunVolumeListsByEsxHost(null, null, isProxy());
        for (Map.Entry<String, List<HypervisorJobContext.VolumeBacked>> esxVolumeList : esxVolumeLists.entrySet()) {
            List<Hypervisor> esxHosts = new ArrayList<Hypervisor>();
            // The map key names the primary host, and its cluster members are added by URI because
            // a LUN presented to the cluster may be needed on any of its hosts.
            Hypervisor primaryHost = hjc.getEsxHost(esxVolumeList.getKey());
            esxHosts.add(primaryHost);
            for (String clusterUri : primaryHost.getClusterHostUris()) {
                Hypervisor clusterHost = hjc.getEsxHost(clusterUri);
                esxHosts.add(clusterHost);
            }
            List<HypervisorJobContext.VolumeBacked> volumes = esxVolumeList.getValue();
            for (Hypervisor esxHost : esxHosts) {
                if (needRescan.containsKey(esxHost.getUri())) {
                    // already added, don't need to process further
                    continue;
                }
                if (isAll) {
                    // always want to rescan
                    needRescan.put(esxHost.getUri(), esxHost);
                    continue;
                }
                Collection<HypervisorScsiDisk> disks = esxScsiDisk.get(esxHost.getUri());
                if (disks == null) {
                    // only fetch all disks once per host
                    disks = getScsiDisks(esxHost);
                    esxScsiDisk.put(esxHost.getUri(), disks);
                }

                // only want to rescan when we expect lun to be available on the server
                // this avoids unmounted iscsi copies from causing excessive rescans
                List<RecoveryPoint.Snapshot> snapshots = hjc.getSnapshotsForVolumes(volumes);
                // Example: pass 0 selects host A and its cluster peer B. If on pass 1 A's disks
                // already match the LUN id but B's do not, only B is rescanned.
                for (RecoveryPoint.Snapshot snapshot : snapshots) {
                    // The host is selected once any mounted, unsplit VMFS snapshot with LUN ids
                    // has no LUN id matching one of its SCSI disks.
                    RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
                    if (snapshot.isVmfs() && (mounted != null) && !mounted.isSplit()
                            && !mounted.getLunIds().isEmpty() && !isLunMounted(snapshot, disks)) {
                        needRescan.put(esxHost.getUri(), esxHost);
                        break;
                    }
                }

            }
        }
        // Returns a view over the map values, so there is one entry per distinct URI.
        return needRescan.values();
    }

    /**
     * Fetches the host's SCSI disks. A hypervisor error is logged to the status and the log, then
     * rethrown as a HypervisorJobException, which ends the step.
     */
    private Collection<HypervisorScsiDisk> getScsiDisks(Hypervisor esxhost)
    {
        HypervisorHost host = esxhost.getHypervisorHost(hc);
        try {
            Collection<HypervisorScsiDisk> disks = host.getScsiDisks();
            return disks;
        } catch (HypervisorConnectionException e) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOCATESTORAGE_RESCAN, host), esxhost.getName(), e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, host), e.getServerName()).error().exception(e).toLog();
            throw new HypervisorJobException(e);
        } catch (HypervisorException e) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOCATESTORAGE_RESCAN, host), esxhost.getName(), e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_GETISCSI_DISKS, host), esxhost.getName()).error().exception(e).toLog();
            throw new HypervisorJobException(e);
        }
    }

    /**
     * Returns true as soon as LocateLunStep.findDisk matches any one of the snapshot's LUN ids.
     * Non-VMFS snapshots, unmounted snapshots and split snapshots always give false.
     */
    private boolean isLunMounted(RecoveryPoint.Snapshot snapshot, Collection<HypervisorScsiDisk> disks)
    {
        if (!snapshot.isVmfs()) {
            return false;
        }
        RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
        if ((mounted == null) || mounted.isSplit()) {
            return false;
        }
        for (String id : mounted.getLunIds()) {
            HypervisorScsiDisk disk = LocateLunStep.findDisk(disks, id);
            if (disk != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf)
    {
        this.hjc = hjc;
        this.hc = HypervisorContext.get(jc);
        stepLogger = slf.createStepLogger(logger, getStepID());
        // Holds the largest host count of any pass, not a sum. Passes of 3 hosts and then 1 host
        // give 3.
        int hostCount = 0;
        try {
            if (isRescanNeeded()) {
                stepLogger.begin();
                // Cancellation is checked before each pass. If LUNs are still missing after five
                // passes, the loop simply ends without raising an error.
                for (int retry = 0; retry < MAX_RETRY && !hjc.isCancelling(); retry++) {
                    // wait after 1st retry, just to see if retry helps to rescan correctly
                    if (retry > 1) {
                        Util.sleep(RETRY_SLEEP);
                    }

                    // only output after the initial attempt
                    if (retry != 0) {
                        stepLogger.getMessage(LogMessages.INFO_RESCAN_STORAGE_FIND).toLog().toStatus();
                    }

                    // The first attempt rescans every candidate host. Later attempts rescan only
                    // hosts whose disks do not yet show an expected snapshot LUN.
                    Collection<Hypervisor> esxHosts = getEsxHostsNeedingRescan(retry == 0);
                    // On pass 0 this can happen only when the volume lists yield no hosts at all.
                    // On later passes it means every expected LUN is now visible.
                    if (esxHosts.isEmpty()) {
                        LogUtil.jobLogDetail(logger, LogMessages.INFO_RESCAN_STORAGE_NONE);
                        break;
                    }

                    if (esxHosts.size() > hostCount) {
                        hostCount = esxHosts.size();
                    }

                    // always do this, so step is not silent when lun is already visible
                    stepLogger.getMessage(LogMessages.INFO_RESCAN_STORAGE).toLog().toStatus();

                    // rescan each hypervisor
                    rescanEsxHost(esxHosts);
                }
                // end is logged only when a rescan was needed, while exit in the finally block
                // always runs.
                stepLogger.end(hostCount);
            }
        } finally {
            stepLogger.exit(hostCount);
        }
    }
}
