/*
 * Streams backed-up virtual disks to each target VM through a restore proxy, with one Worker per
 * target VM run through Util.runAsync. run() stores the job, storage and hypervisor contexts in
 * fields and opens an auth session that getVmInfo reads. Each Worker calls restore, which chains
 * getVmInfo, pickProxy, addNfsAccess and copyVDisks and returns zero as soon as one stage fails.
 * Picked proxies collect in a shared locked list, so run's finally block can detach them all and
 * delete the session even after an error or cancellation. The Updater handed to each proxy relays
 * cancellation and paces progress messages.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmResult;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmUpdater;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorRestoreProxy;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorProxyGetSiteException;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Timer;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.utility.ByteConversionUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each bean lookup a fresh instance, which matters because run() keeps
 * per-job state in plain fields.
 */
@Component("RECOVERY_HYPERVISOR_RestoreVmdkStep")
@Scope("prototype")
public class RestoreVmdkStep extends HypervisorJobStep {
    private static final Logger logger = LoggerFactory.getLogger(RestoreVmdkStep.class);

    private HypervisorJobContext hjc;
    private StorageContext sc;
    private HypervisorContext hc;
    private StepLogger stepLogger;
    @Autowired
    private AuthService authService;
    private SessionIdentifier sessionId;

    /**
     * Filled from worker threads in pickProxy under its own lock and drained by removeProxies in
     * run's finally block.
     */
    private final List<HypervisorRestoreProxy> proxies = new ArrayList<>();

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_RESTOREVMDK;
    }

    /**
     * Builds the proxy request for one VM with one DiskInfo per VDisk that is neither
     * dependency-failed nor excluded from backup; other VmDisk kinds are skipped. Each call gets a
     * new random id, and the clone volume ids come from getCloneVolIds.
     */
    public HypervisorRestoreProxy.VmInfo getVmInfo(VM vm, List<VmDisk> vdisks) {
        String name = vm.getName();
        String id = UUID.randomUUID().toString();
        long jobSessionId = hjc.getJobSession().getSessionId();
        String sessionIdStr = sessionId.getID();
        // Stays null unless some disk's datastore has a snapshot with a target.
        String selection = null;

        Collection<HypervisorRestoreProxy.DiskInfo> diskInfo = new ArrayList<>();
        HypervisorVirtualMachine hypervisorVm = vm.getHypervisorVm(hc);
        HypervisorVolume vmVolume = hypervisorVm.getVolume();
        String datacenterKey = hypervisorVm.getDatacenter().getKey();
        
        for (VmDisk vmdisk : vdisks) {
        	// Only VDisks are processed here.
        	if (!(vmdisk instanceof VDisk)) {
        		continue;
        	}
        	VDisk vdisk = (VDisk) vmdisk;
            if (hjc.isDependencyFailed(vdisk) || vdisk.isExcludedFromBackup()) {
                continue;
            }
            Datastore datastore = vdisk.getDatastore(hjc);
            Map<String, RecoveryPoint.Snapshot> dsSnapshots = datastore.getSnapshots(hjc);

            String share = null;
            String host = null;
            // Only the first snapshot in the datastore's map is read. Host and share stay null
            // when there is no snapshot, when it isn't mounted or when its target has no NFS
            // interface.
            if (!dsSnapshots.isEmpty()) {
                RecoveryPoint.Snapshot snapshot = dsSnapshots.values().iterator().next();
                if (snapshot.getMounted() != null) {
                    share = snapshot.getMounted().getSharePath();
                }
                Collection<StorageNetInterface> nis = snapshot.getTarget() != null
                        ? snapshot.getTarget().getStorageNfsNetInterfaces(sc) : null;
                if (nis != null && !nis.isEmpty()) {
                    host = nis.iterator().next().getIpAddress();
                }
                // First wins: later disks never overwrite a site URL that is already set.
                if (selection == null && snapshot.getTarget() != null) {
                    selection = snapshot.getTarget().getSiteUrl();
                }
            }

            HypervisorVolume volume = null;

            // On a disk replace each disk goes to the volume of its own migrate datastore;
            // otherwise every disk goes to the VM's own volume.
            if (hjc.isDiskReplace()) {
                Datastore destinationDatastore = vdisk.getMigrateDatastore(hjc);
                volume = vm.getMigrateVolume(destinationDatastore, hc);
            } else {
                volume = vmVolume;
            }

            String uuid = vdisk.getUuid();
            long sizeBytes = vdisk.getCapacityInKB();
            String storagePath = vdisk.getFilename();
            // The source is the disk's first mounted copy; storagePath is the disk's own filename.
            String sourcePath = vdisk.getFirstMounted().getFilename();

            diskInfo.add(HypervisorRestoreProxy.DiskInfo.createWithSourcePath(uuid, volume, sourcePath, sizeBytes, storagePath, host, share));
        }

        HypervisorRestoreProxy.VmInfo vmInfo = new HypervisorRestoreProxy.VmInfo(name, id, jobSessionId, sessionIdStr,
                selection, diskInfo, datacenterKey,
                "uuid-from-com.seldevel.ecx.serviceprovider.recovery.hypervisor/RestoreVmdkStep.java",
                getCloneVolIds(vm));

        return vmInfo;
    }

    /**
     * Asks the VM's management server for a restore proxy, records it for cleanup and stores the
     * proxy's first address on the VM. On failure it logs to the step status, marks the VM
     * dependency-failed and returns null, which restore treats as nothing restored.
     */
    public HypervisorRestoreProxy pickProxy(VM vm, HypervisorRestoreProxy.VmInfo vmInfo) {
        logger.info("Picking proxy for: " + vm.getName());

        try {

            HypervisorManagementServer server = hjc
                    .getManagementServer(vm.getManagementServerUri())
                    .getHypervisorManagementServer(hc);

            // No proxy exists yet, so this updater is built without one.
            Updater updater = new Updater(vm, null);

            HypervisorRestoreProxy proxy = server.getRestoreProxy(vmInfo, updater);

            // A failed host-mapping refresh is only a warning; the proxy is still used.
            try {
                proxy.updateEsxHostnameMapping();
            } catch (Exception e) {
                LogUtil.jobLogWarn(logger, LogMessages.FAILED_UPDATE_PROXY_HOSTIP_MAPPING);
            }

            logger.info("Using proxy: " + proxy.getName() + " for: " + vm.getName());
            // Workers pick proxies concurrently, so adding to the shared list must hold its lock.
            synchronized (proxies) {
                proxies.add(proxy);
            }
            vm.setProxyIpAddress(proxy.getAddresses().get(0));
            return proxy;
        } catch (HypervisorProxyGetSiteException e) {
            stepLogger.getMessage(LogMessages.FAILED_TO_PICK_PROXY_FOR_VM_SITE, vm.getName(), e.getSiteName()).error().toLog().toStatus();
            logger.info("Error picking proxy, none on site", e);
            hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
        } catch (HypervisorException e) {
            stepLogger.getMessage(LogMessages.FAILED_TO_PICK_PROXY_FOR_VM, vm.getName()).error().toLog().toStatus();
            logger.info("Error picking proxy", e);
            hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
        }
        return null;
    }

    /**
     * Merges the snapshots of every disk's backing volume into one map, so a snapshot reached from
     * several disks is counted once per key. CreateVMStreamingStep.addNfsAccess then grants the
     * proxy's addresses access, and its boolean decides whether restore goes on.
     */
    public boolean addNfsAccess(VM vm, List<VmDisk> vdisks, HypervisorRestoreProxy proxy) {

        Map<String, RecoveryPoint.Snapshot> snapshots = new HashMap<>();
        for (VmDisk vdisk : vdisks) {
            HypervisorJobContext.VolumeBacked vb = vdisk.getVolumeBacked(hjc);
            Map<String, RecoveryPoint.Snapshot> vbSnapshots = vb.getSnapshots(hjc);
            snapshots.putAll(vbSnapshots);
        }

        List<String> addresses = proxy.getAddresses();
        return CreateVMStreamingStep.addNfsAccess(proxy, addresses, vm, snapshots.values(), hjc, sc, stepLogger);
    }
    
    /**
     * Collects each distinct volume clone key across the VM's snapshots in iteration order; for
     * keys A, B, A the result is [A, B].
     */
    private List<String> getCloneVolIds(VM vm) {
    	List<String> storageVolIds = new ArrayList<String>();
        Collection<RecoveryPoint.Snapshot> snapshots = vm.getSnapshots(hjc).values();
        for (RecoveryPoint.Snapshot snapshot: snapshots) {
        	RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
        	if (!storageVolIds.contains(mounted.getVolumeCloneKey())) {
        		storageVolIds.add(mounted.getVolumeCloneKey());
        	}
        }
        return storageVolIds;
    }

    /**
     * Binds the proxy to the hypervisor VM, finds the storage behind the target datastore's first
     * snapshot and runs the proxy restore with a progress Updater. On success it marks the VM's
     * disks replaced and returns true; a HypervisorException is logged, marks the VM
     * dependency-failed and returns false. Other runtime exceptions reach the Worker.
     */
    public boolean copyVDisks(VM vm, HypervisorRestoreProxy proxy) {
        HypervisorVirtualMachine hypervisorVm = vm.getHypervisorVm(hc);
        stepLogger.getMessage(HypervisorMessage.get(LogMessages.COPYING_VDISK_FILES_FOR_VM_IA, hypervisorVm), hypervisorVm.getName())
        	.info().toLog().toStatus();
        try {
            Updater updater = new Updater(vm, proxy);

            proxy.setVmId(hypervisorVm);
            // Get the storage of the target datastore's snapshot.
            VM.Target target = vm.getTarget();
            Datastore volume = target.getDatastore(hjc);
            Map<String, RecoveryPoint.Snapshot> snapshots = volume.getSnapshots(hjc);
            RecoveryPoint.Snapshot snapshot = snapshots.values().iterator().next();
            Storage storage = null;
            // The storage key is type and id joined by a colon, e.g. type T and id 7 give "T:7".
            // With no id the restore receives a null storage.
            if (snapshot != null && snapshot.getStorageId() != null && !snapshot.getStorageId().isEmpty()) {
            	storage = sc.getStorage(snapshot.getStorageType() + ":" + snapshot.getStorageId());
            }

            // Blocks until the proxy restore ends, feeding progress to the updater.
            proxy.restore(updater, storage);
            // The status is only printed during the restore once the timer has expired,
            // so print the latest status now.
        	updater.printLastStatus();


            // Set the VM as having been replaced
            vm.setDisksReplaced(true);

            return true;
        } catch (HypervisorException e) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.FAILED_TO_COPY_VDISK_FILES_FOR_VM, hypervisorVm), proxy.getName(), vm.getName(), e.getMessage())
                    .error().toLog().toStatus();
            logger.info("Error copying vdisk files from proxy", e);
            hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
            return false;
        } finally {
            // Runs on success and on failure, so the VM is detached from the proxy even when
            // restore throws.
            proxy.removeVm();
        }
    }

    /**
     * Returns the number of disks sent to the proxy, or 0 when no disk qualifies or any stage
     * fails.
     */
    public int restore(VM vm, List<VmDisk> vdisks) {
        HypervisorRestoreProxy.VmInfo vmInfo = getVmInfo(vm, vdisks);
        // With no eligible disk no proxy is picked, so nothing needs cleanup.
        if (vmInfo.getDiskInfo().isEmpty()) {
            return 0;
        }

        HypervisorRestoreProxy proxy = pickProxy(vm, vmInfo);
        if (proxy == null) {
            return 0;
        }

        if (!addNfsAccess(vm, vdisks, proxy)) {
            return 0;
        }

        if (!copyVDisks(vm, proxy)) {
            return 0;
        }

        return vmInfo.getDiskInfo().size();
    }

    /**
     * Detaches the VM from each recorded proxy, logging and dropping any exception so one failure
     * doesn't stop the rest or replace the exception run may be throwing. copyVDisks may already
     * have called removeVm on the same proxy.
     */
    private void removeProxies() {
        for (HypervisorRestoreProxy proxy : proxies) {
            if (proxy == null) {
                continue;
            }
            try {
                proxy.removeVm();
            } catch (Exception e) {
                logger.info("Execption removing proxy", e);
            }
        }
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
        this.hjc = hjc;
        this.sc = StorageContext.get(jc);
        this.hc = HypervisorContext.get(jc);
        this.stepLogger = slf.createStepLogger(logger, getStepID());
        int nVMDKs = 0;

        try {
            // Do we need to run this step?
            if (!hjc.isStreaming()) {
                return;
            }

            // Keys are target VM names used with hjc.getVM; each value is that VM's disk list.
            Map<String, List<VmDisk>> mapVmVmDisks = hjc.getVmDiskListsByTargetVM();
            if (mapVmVmDisks.isEmpty()) {
                return;
            }

            stepLogger.begin();

            sessionId = Util.createSession(authService, hjc.getUserId());

            List<Worker> workers = new ArrayList<>(mapVmVmDisks.size());
            for (Map.Entry<String, List<VmDisk>> vmVmDisks : mapVmVmDisks.entrySet()) {
                VM vm = hjc.getVM(vmVmDisks.getKey());
                workers.add(new Worker(vm, vmVmDisks.getValue()));
            }

            // Cancellation is checked once before workers start; after that proxies see it through
            // Updater.isCancelled.
            if (hjc.isCancelling()) {
                return;
            }

            Util.runAsync(workers);

            // The first failed worker in list order is rethrown, so later counts are not added,
            // end() is skipped and exit() gets the partial count.
            for (Worker worker : workers) {
                if (worker.ex != null) {
                    throw worker.ex;
                }
                nVMDKs += worker.vdiskCount;
            }

            stepLogger.end(nVMDKs);
        } finally {
            removeProxies();
            Util.deleteSession(authService, sessionId);
            stepLogger.exit(nVMDKs);
        }
    }

    /**
     * Captures the MDC of the thread that builds it, since the field initializer runs in the
     * constructor, and installs it on the worker thread so log lines keep the job context. Only
     * RuntimeExceptions are caught; they are stored for run to rethrow.
     */
    private class Worker implements Runnable {
        private final VM vm;
        private final List<VmDisk> vdisks;
        private RuntimeException ex;
        /**
         * Stays 0 when restore throws.
         */
        public int vdiskCount;
        private Map<String,String> contextMap = MDC.getCopyOfContextMap();

        public Worker(VM vm, List<VmDisk> vdisks) {
            this.vm = vm;
            this.vdisks = vdisks;
        }

        @Override
        public void run() {
        	// Copy the MDC context before we run
        	MDC.setContextMap(contextMap);
        	
            try {
                this.vdiskCount = restore(vm, vdisks);
            } catch (RuntimeException e) {
                logger.info("Error during streamin restore", e);
                this.ex = e;
            }
        }
    }
    
    // Progress updater for the streaming restore.
    public class Updater implements HypervisorBackupVmUpdater {
        private final VM vm;
        private final HypervisorRestoreProxy proxy;

        // The timer is used to determine whether or not it's time to update the UI
        // with previous results.
        private Timer timer = new Timer(300000L);
        
        // The last result returned by the restore task.  It can be printed if necessary.
        private HypervisorBackupVmResult lastResult;

        /**
         * The proxy may be null, as in pickProxy.
         */
        public Updater(VM vm, HypervisorRestoreProxy proxy) {
            this.vm = vm;
            this.proxy = proxy;
        }

        @Override
        public boolean isCancelled() {
            return hjc.isCancelling();
        }

        /**
         * Every result is stored, but one is printed only when the timer has expired, and then a
         * reset timer replaces it.
         */
        @Override
        public void updateStatus(HypervisorBackupVmResult result) {
        	// Set the last returned result to the argument
        	lastResult = result;
        	// Is it time to print the status?
            if (timer.isExpired()) {
            	// Print the status
            	printStatus(result);
            	// Reset the timer
            	timer = timer.reset();
            }
        }
        
        /*
         * This method prints the last status returned by the
         * manager.  It can be called at the end of the
         * manager's run so that the job status is updated
         * if necessary.
         */
        public void printLastStatus() {
        	// Prints nothing if the proxy never reported a result.
        	if (lastResult != null) {
        		printStatus(lastResult);
        	}
        }
        
        /**
         * Byte counts and the transfer rate are formatted with ByteConversionUtil; the line goes
         * to the log only, not to the job status.
         */
        public void printStatus(HypervisorBackupVmResult result) {
        	stepLogger.getMessage(LogMessages.STREAMING_RESTORE_STATUS_UPDATE, vm.getName(),
        			ByteConversionUtil.byteToSize(result.getProcessedBytes(), 2),
        			result.getPercentage(),
        			ByteConversionUtil.byteToSize(result.getTransferRateBytePerSecond(), 2),
        			result.getTransportModeString())
                .info().toLog();
        }
        
        public void updateAccess(List<String> ipAddress) {
            // not used
        }

        /**
         * The arguments are ignored; the VM is detached from the proxy given at construction.
         */
        public void removeVMfromProxy(String jobSessionId, String vmName, String vmUniqueId) {
            proxy.removeVm();
        }

        @Override
        public void releaseProxy(String requesterId) {
            // The requester id is ignored; same detach as removeVMfromProxy.
            proxy.removeVm();
        }
    }

}
