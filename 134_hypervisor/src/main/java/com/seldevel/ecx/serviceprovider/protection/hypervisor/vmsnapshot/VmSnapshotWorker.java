/*
 * Takes one hypervisor snapshot of one VM on a worker thread, with the job's logging context and
 * job markers in place. The run first deletes older snapshots whose names match the known prefixes
 * and runs the VM's snapshot script before the snapshot. It then retries snapshot creation and
 * polls each created snapshot until it completes, and runs the script again afterwards. Failures
 * are recorded on the HypervisorVmInfo and in the job's resource summary instead of being thrown.
 * Private helpers can also discover a VM's files, move the resulting index files into a
 * per-session directory and write JSON metadata beside each one; nested holder classes carry the
 * inputs.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.vmsnapshot;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshotStatus;
import com.seldevel.ecx.serviceprovider.helper.application.cal.AppServerObjects;
import com.seldevel.ecx.serviceprovider.helper.application.cal.file.catalog.FileCatalogServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.MessageUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * A prototype bean, so each lookup yields a new worker bound to the VmSnapshotWorkerInfo passed to
 * its constructor; the info must therefore be supplied when the bean is requested, because init
 * reads it before run is ever called.
 */
@Component("hypervisorSnapshotWorkerBean")
@Scope("prototype")
public class VmSnapshotWorker implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(VmSnapshotWorker.class);
    /**
     * Captured while the worker is constructed, on the creating thread, so that run can put the
     * same logging context on the thread that executes it, since MDC values are per thread.
     */
    private Map<String, String> contextMap = MDC.getCopyOfContextMap();
    /**
     * The inputs for this run; set only by the constructor and read by init, run and the helpers.
     */
    private VmSnapshotWorkerInfo vmSnapshotWorkerInfo;
    /**
     * Port given to the discovered server when the VM's OS type is WINDOWS; every other OS type
     * gets the next port.
     */
    private static int Windows_port = 5985;
    private static int Linux_port = 22;
    /**
     * In seconds; the polling loop adds 10 per poll and stops once this is reached.
     */
    private static final int VM_SNAPSHOT_WAIT_TIMEOUT = 300;
    /**
     * Base of the catalog directory; createFileCatalogMataData appends "_" and the job session
     * value to it.
     */
    private String DIRECTORY_PATH;

    /**
     * Runs after the constructor and autowiring, so both vmSnapshotWorkerInfo and
     * preferenceServiceFactory are available here.
     */
    @PostConstruct
    public void init() {
        this.DIRECTORY_PATH = null;

        // For "awsec2" the preference is not read, so the fixed default below is always used.
        if (!vmSnapshotWorkerInfo.getHypervisorVmInfo().getHypervisorType().equals("awsec2")) {
            try {
                PreferenceService preferenceService = preferenceServiceFactory.getService();
                this.DIRECTORY_PATH = (String) preferenceService.getValue("pref.protection.protectionprovider.filecatalog.indexfolder");
            } catch (Exception e) {
                logger.info(e.getMessage());
            }
        }
        // Covers three cases: the "awsec2" type, a failed lookup, and a preference that returned
        // null.
        if (this.DIRECTORY_PATH == null) {
            this.DIRECTORY_PATH = "/data2/filecatalog";
        }
    }

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private HypervisorProviderUtils utils;

    @Autowired
    private FileCatalogServer fileServerCatalog;

    @Autowired
    private PreferenceServiceFactory preferenceServiceFactory;

    @Autowired
    private JobObserverHandler jobObserverHandler;

    /**
     * Only stores the info; the autowired collaborators are injected after this returns.
     */
    public VmSnapshotWorker(VmSnapshotWorkerInfo taskExecInfo) {
        this.vmSnapshotWorkerInfo = taskExecInfo;

    }

    @Override
    public void run() {
        // Reinstates the context captured at construction so that log lines from this thread carry
        // the job's values.
        MDC.setContextMap(this.contextMap);

        // Set before the cancel check, so even a cancelled run logs with the job markers.
        setJobsessionMarkers();

        // A cancelled job leaves without running scripts, touching the VM counter or updating any
        // status.
        if (JobAndTaskContextUtils.isJobCancelRequested(vmSnapshotWorkerInfo.getTaskContext())) {
            return;
        }
        // Points the message helper at this task's updater before the first progress message is
        // sent.
        messageUtils.setStatusUpdater(vmSnapshotWorkerInfo.getStatusUpdater());
        HypervisorVmInfo hypervisorVmInfo = vmSnapshotWorkerInfo.getHypervisorVmInfo();
        VmSnapshotHandler.VmSnapshotStatus vmSnapshotStatus = vmSnapshotWorkerInfo.getVmSnapshotStatus();
        HypervisorClient hypervisorClient = vmSnapshotWorkerInfo.getHypervisorClient();
        // The returned count is this VM's position, shown with the total in the snapshot progress
        // message.
        int currentVm = vmSnapshotStatus.incrementCurrentVm();

        JobsessionContext jc = vmSnapshotWorkerInfo.getTaskContext().getJobsessionContext();
        // The job id and session id joined by "_", e.g. job "42" with session 7 gives "42_7"; it
        // is the key for the resource summary observer.
        String jobKey = jc.getJobId() + "_" + String.valueOf(jc.getSessionId());
        // True only between a successful pre-snapshot script call and the normal post-snapshot
        // call, so the catch block knows whether the script still has to be run once more.
        boolean postScriptPending = false;

        try {
            // Cleanup runs before the pre-snapshot script and never for "awsec2"; its own failures
            // are caught inside and do not stop the snapshot.
            if (!hypervisorVmInfo.getHypervisorType().equals("awsec2")) {
                removeLeftOverSnapshots(hypervisorVmInfo, hypervisorClient);
            }
            if (!hypervisorVmInfo.getHypervisorType().equals("awsec2")) {
                // Called with true before the snapshot and with false after it; if this call
                // throws, postScriptPending stays false and the catch block skips the second call.
                utils.runSnapScript(hypervisorVmInfo, true, jc);
                postScriptPending = true;
                messageUtils.vmSnapshotMessaage(hypervisorVmInfo.getName(), vmSnapshotStatus.getTotalVms(), currentVm,
                        vmSnapshotWorkerInfo.isIncludeMemory(), vmSnapshotWorkerInfo.isVmConsistency(),
                        hypervisorVmInfo.getHostkey());
            }

            HypervisorVirtualMachine vm = hypervisorVmInfo.getHypervisorVM();
            boolean success = false;

            // Kept outside the loop so that the last snapshot returned by createSnapshot is stored
            // on the VM info even if its wait failed.
            HypervisorVirtualMachineSnapshot vmSnapshot = null;
            String lastError = null;
            Exception lastException = null;
            // Tries up to the configured retry count. An exception ends only that attempt, unless the
            // thread was interrupted. The first snapshot that completes stops the loop.
            for (int i = 0; i < hypervisorVmInfo.getOptions().getVmSnapshotOptions().getRetries(); i++) {
                try {
                    vmSnapshot = vm.createSnapshot(vmSnapshotWorkerInfo.getVmSnapshotName(),
                            vmSnapshotWorkerInfo.getSnapshotDescription(), vmSnapshotWorkerInfo.isIncludeMemory(),
                            vmSnapshotWorkerInfo.isVmConsistency());
                    // A null result is not an exception: the attempt ends quietly and the loop
                    // moves on to the next try.
                    if (vmSnapshot != null) {
                        logger.info(" Snapshot created for VM " + vm.getName() + " snapshot name "
                                + vmSnapshotWorkerInfo.getVmSnapshotName());
                    }
                    if (vmSnapshot != null) {
                        // waitForSnapshotCompletion throws when the snapshot fails or times out, so
                        // reaching the next line means this attempt counts as successful.
                        waitForSnapshotCompletion(vmSnapshot, jobKey, hypervisorVmInfo);
                        success=true;
                        break;
                    }
                } catch (Exception e) {
                    lastException = e;
                    // waitForSnapshotCompletion re-sets the interrupt flag before throwing, so an
                    // interrupted wait ends the retries here instead of starting another attempt.
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                }
            }

            // Failure is recorded without throwing, so the post-snapshot script below still runs
            // on this path.
            if (!success) {
                // No exception was kept when the retry count is zero or less, or when every
                // attempt returned null; a generic exception naming the VM stands in so the
                // messages below have text.
                if (lastException == null) {
                    lastException = new XSBException("No snapshot was created for VM " + hypervisorVmInfo.getName());
                }
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_CREATE.toString(), lastException.getMessage());

                lastError = lastException.getMessage();
                hypervisorVmInfo.setVmSnapshotFailed(true);
                // Marks this VM, keyed by its uuid, as FAILED in the job's summary and attaches
                // the failure text.
                ResourceSummaryObserver vmSummaryObserver = jobObserverHandler.getResourcesSummaryByJobId(jobKey);
                String resourcePk = hypervisorVmInfo.getUuid();
                vmSummaryObserver.updateResourceSummaryInfo(resourcePk,
                        JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS,
                        ResourceSummaryInfo.ResourceStatusType.FAILED.toString());
                vmSummaryObserver.updateResourceSummaryInfo(resourcePk,
                        JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, lastException.getMessage());
                logger.info(lastError);
                // The appended message carries the exception's class name, while the summary and
                // log use its message.
                hypervisorVmInfo.appendToLastErrorMessage(
                        LogUtil.getMessage(null, LogMessages.UNABLE_CREATE, lastException.getClass().getSimpleName()));
            }
            // Stored on every path that reaches here, so it can be null, the completed snapshot,
            // or a snapshot whose last wait failed.
            hypervisorVmInfo.setVmSnapshot(vmSnapshot);

            if (!hypervisorVmInfo.getHypervisorType().equals("awsec2")) {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VDISKSFROMSNAPSHOT_LONGER_COLLECTING_VIRTUAL_DISK_INFORMATION.toString());
                // Cleared before the call, so if the post-snapshot script itself throws, the catch
                // block does not run it a second time.
                postScriptPending = false;
                utils.runSnapScript(hypervisorVmInfo, false, jc);
            }

        } catch (Exception e) {
            // Reached when anything in the try fails, including the pre-snapshot script; the
            // script is then re-run with false only if the pre-snapshot call had succeeded.
            if (postScriptPending) {
                try {
                    utils.runSnapScript(hypervisorVmInfo, false, jc);
                } catch (Exception postEx) {
                    logger.info("Post-snapshot script failed: ", postEx);
                }
            }
            hypervisorVmInfo.setVmSnapshotFailed(true);
            ResourceSummaryObserver vmSummaryObserver = jobObserverHandler.getResourcesSummaryByJobId(jobKey);
            String resourcePk = hypervisorVmInfo.getUuid();
            vmSummaryObserver.updateResourceSummaryInfo(resourcePk,
                    JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS,
                    ResourceSummaryInfo.ResourceStatusType.FAILED.toString());
            // An exception with no message gets a fixed hint text in its place, so the VM error
            // message always has a reason.
            String reason = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "";
            if (reason == null || reason.isEmpty()) {
                reason = LogUtil.getMessage(null, LogMessages.INFO_CHECK_VCENTER_LOGS);
            }
            String message = LogUtil.getMessage(null, LogMessages.ERROR_VM_SNAPSHOT,
                    hypervisorVmInfo.getName(), reason);
            logger.error(message);
            logger.info("Exception details: ", e);
            vmSummaryObserver.updateResourceSummaryInfo(resourcePk,
                    JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, message);
            // Unlike the retry failure path, this path appends the full formatted message with the
            // VM name and reason.
            hypervisorVmInfo.appendToLastErrorMessage(message);
        }
    }

    /**
     * Polls the snapshot status until it is COMPLETED, FAILED, or 300 seconds have passed. Polling
     * is every 10 seconds, so there are at most 30 polls. An XSBException, including the one
     * raised for FAILED or the timeout, is rethrown, and an interrupt ends the wait with an
     * XSBException. Other exceptions are logged and swallowed.
     */
    private void waitForSnapshotCompletion(HypervisorVirtualMachineSnapshot vmSnapshot, String jobKey, HypervisorVmInfo hypervisorVmInfo) {
        // A snapshot without storage snapshots is not polled at all; the call returns at once and
        // the caller counts the attempt as successful.
        if (vmSnapshot.getStorageSnapshots() == null || vmSnapshot.getStorageSnapshots().isEmpty())
            return;
        try {
            ResourceSummaryObserver vmSummaryObserver = jobObserverHandler.getResourcesSummaryByJobId(jobKey);
            String resourcePk = hypervisorVmInfo.getUuid();
            // Resets the group progress for this VM to 0 before the first status is read.
            vmSummaryObserver.updateResourceSummaryInfo(resourcePk,
                    JobObserverConstants.SUMMARY_PROPERTY_GROUP_PERCENTAGE_COMPLETED, 0L);
            HypervisorVirtualMachineSnapshotStatus snapStatus = vmSnapshot.getSnapshotStatus();
            // An already completed snapshot jumps straight to 100 with no sleep.
            if (snapStatus.getStatus().equals(XSBStatus.COMPLETED)) {
                vmSummaryObserver.updateResourceSummaryInfo(resourcePk,
                        JobObserverConstants.SUMMARY_PROPERTY_GROUP_PERCENTAGE_COMPLETED, 100L);
                return;
            }
            Integer waitTime = 0;
            while (waitTime < VM_SNAPSHOT_WAIT_TIMEOUT) {
                // The status holds the percentage as an int (0 until the hypervisor reports one).
                Integer progress = snapStatus.getPercentage();
                // Publishes the percentage read on the previous poll, then sleeps; the fresh
                // status is read only after the sleep.
                vmSummaryObserver.updateResourceSummaryInfo(resourcePk,
                        JobObserverConstants.SUMMARY_PROPERTY_GROUP_PERCENTAGE_COMPLETED, progress.longValue());
                Thread.sleep(10 * 1000);
                waitTime += 10;
                snapStatus = vmSnapshot.getSnapshotStatus();
                // COMPLETED leaves the loop before the timeout message is logged, and the check
                // after the loop then passes.
                if (snapStatus.getStatus().equals(XSBStatus.COMPLETED))
                    break;
                if (snapStatus.getStatus().equals(XSBStatus.FAILED)) {
                    logger.info("Snapshot status indicates failure, check provider logs");
                    // Thrown to the caller, so the attempt counts as failed.
                    throw new XSBException("Snapshot status indicates failure, check provider logs");
                }
                logger.info("Waiting for snapshot completion, time: " + waitTime.toString());
            }
            // Reached after the last poll, e.g. 30 sleeps of 10 seconds bring waitTime to 300, and
            // the snapshot is still not COMPLETED.
            if (!snapStatus.getStatus().equals(XSBStatus.COMPLETED)) {
                throw new XSBException("VM snapshot did not complete within " + VM_SNAPSHOT_WAIT_TIMEOUT + " seconds");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared, so the retry
            // loop in run can see it.
            Thread.currentThread().interrupt();
            throw new XSBException("Interrupted while waiting for VM snapshot completion");
        } catch (XSBException e) {
            // Caught before the generic clause so that the failure and timeout exceptions reach
            // the caller rather than being swallowed.
            logger.info("Error waiting for VM snapshot: ", e);
            throw e;
        } catch (Exception e) {
            logger.info("Error waiting for VM snapshot: ", e);
        }
    }

    /**
     * Only logs a fixed message; no file is copied.
     */
    private void copyManifestFile() {
        logger.info(LogUtil.getMessage(null, LogMessages.COPY_MANIFEST_IMPLEMENTED));
    }

    /**
     * Deletes every snapshot on the VM whose name passes isEcxSnapshot, reading the VM freshly
     * from the server by its uuid rather than using the cached HypervisorVirtualMachine.
     */
    private void removeLeftOverSnapshots(HypervisorVmInfo vmInfo, HypervisorClient hypervisorClient) {
        try {
            HypervisorVirtualMachine vm = hypervisorClient.getServer().getVirtualMachine(vmInfo.getUuid());
            Collection<HypervisorVirtualMachineSnapshot> vSnapshots = vm.getSnapshots();
            // A VM without a snapshot list has nothing to remove.
            if (vSnapshots == null)
                return;
            for (HypervisorVirtualMachineSnapshot vSnapshot : vSnapshots) {
                String snapshotName = vSnapshot.getName();
                if (isEcxSnapshot(snapshotName)) {
                    String message = LogUtil.getMessage(null, LogMessages.REMOVE_LEFTOVER_VMSNAPSHOT, snapshotName,
                            vmInfo.getName());
                    logger.info(message);
                    vSnapshot.delete();
                }
            }
        } catch (Exception e) {
            String message = LogUtil.getMessage(null, LogMessages.ERROR_FIND_REMOVE_VMSNAPSHOTS, vmInfo.getName());
            logger.error(message);
        }
    }

    /**
     * Discovers and catalogs the files of the VM using the credentials of the
     * given user identity, then writes the catalog metadata.
     *
     * @param vm
     * @param sourceVm
     * @param vmUserIdentityUrl
     * @param jobSessionVal
     */
    private void fileCatalogExecutor(HypervisorVirtualMachine vm, HypervisorVmInfo sourceVm, String vmUserIdentityUrl,
                                     String jobSessionVal) {

        // osType is read without a null check here, unlike createFileMetaDataJSON, so the VM
        // config must report an OS type.
        HypervisorVirtualMachineConfigInfo.OsType osType = vm.getConfig().getOsType();
        String vmIpAddress = vm.getIpAddress();

        // Username, password and private key all come from the credential resolved from the
        // identity URL; the same URL is also set as the server's OS user href.
        Credential cred = utils.getCred(vmUserIdentityUrl);
        String password = cred.getPassword();
        String username = cred.getUsername();
        AppServer appServer = new AppServer();
        appServer.setUsername(username);
        appServer.setHostAddress(vmIpAddress);
        appServer.setPassword(password);
        // Lowercased enum name, e.g. WINDOWS becomes "windows".
        appServer.setOsType(osType.name().toLowerCase());

        if (osType.equals(HypervisorVirtualMachineConfigInfo.OsType.WINDOWS)) {
            appServer.setPortNumber(Windows_port);
        } else {
            appServer.setPortNumber(Linux_port);
        }
        appServer.setPrivateKey(cred.getPrivateKey());

        TaskContext taskContext = vmSnapshotWorkerInfo.getTaskContext();

        AppServer.Osuser osUser = new AppServer.Osuser();
        osUser.setHref(vmUserIdentityUrl);
        appServer.setOsuser(osUser);

        // Discovery must run before catalog, and the file map is read only after catalog has run
        // on the same objects.
        AppServerObjects appServerObjects = fileServerCatalog.discoverFileServer(taskContext, appServer, "", null);
        fileServerCatalog.catalog(taskContext, appServerObjects);

        Map<String, String> fileNameToPaths = appServerObjects.getFileNameToPath();
        createFileCatalogMataData(vm, fileNameToPaths, jobSessionVal, appServerObjects);
    }

    /**
     * Moves each catalog file into the job session directory and writes a JSON
     * file with the metadata of its volume next to it.
     *
     * @param vm
     * @param fileNameToPaths
     * @param jobSessionVal
     * @param appServerObjects
     */
    private void createFileCatalogMataData(HypervisorVirtualMachine vm, Map<String, String> fileNameToPaths,
                                           String jobSessionVal, AppServerObjects appServerObjects) {

        // e.g. base "/data2/filecatalog" and session "j1" give "/data2/filecatalog_j1"; created if
        // absent, and a second failure to create it throws.
        String directoryPath = DIRECTORY_PATH + "_" + jobSessionVal;
        createVMFileMetaDataDirectory(directoryPath);

        List<VolumeInfo> vols = appServerObjects.getVolumes();
        Map<String, String> fileNamesToVolNames = new HashMap<>();
        Map<String, String> volsNamesToVolIds = new HashMap<>();
        // Builds two lookups, index file path to volume name and volume name to volume id; volumes
        // without a file index are left out, and a later volume with the same name overwrites the
        // earlier entry.
        for (VolumeInfo vol : vols) {
            if (vol.getFileIndex() == null) {
                continue;
            }
            String volfileName = vol.getFileIndex().getIndexFilePath();
            fileNamesToVolNames.put(volfileName, vol.getName());
            volsNamesToVolIds.put(vol.getName(), vol.getVolumeId());
        }

        for (Map.Entry<String, String> entry : fileNameToPaths.entrySet()) {
            String fileName = entry.getKey();
            String filePath = entry.getValue();
            // A file with no matching volume yields null for both volumeName and volId, and those
            // nulls are written into its JSON.
            String volumeName = fileNamesToVolNames.get(fileName);
            String volId = volsNamesToVolIds.get(volumeName);
            // e.g. VM unique id "u1" and file name "c.idx" give "u1_c.idx.json"; the metadata JSON
            // is then written to this same path.
            String destinationFileName = vm.getUniqueId() + "_" + fileName + ".json";
            String destinationFilePath = directoryPath + File.separator + destinationFileName;
            // The move must finish before the JSON is written, and a move failing twice throws out
            // of the loop, leaving later files unprocessed.
            copyFile(filePath, destinationFilePath);
            createFileMetaDataJSON(destinationFilePath, vm, appServerObjects, volumeName, volId);
        }
    }

    /**
     * Writes the metadata of the VM and the given volume as JSON to the given
     * file.
     *
     * @param metaDataJsonFilePath
     * @param vm
     * @param appServerObjects
     * @param volumeName
     * @param volId
     */
    private void createFileMetaDataJSON(String metaDataJsonFilePath, HypervisorVirtualMachine vm,
                                        AppServerObjects appServerObjects, String volumeName, String volId) {

        // this JSON object holds the metadata info of vm
        JSONObject obj = new JSONObject();
        // The management server supplies both the provider node id and the value stored under
        // "vCenterName".
        obj.put("providerNodeId", vm.getManagementServer().getKey());
        obj.put("vmName", vm.getName());
        obj.put("hypervisorType", vm.getHypervisorType());
        obj.put("volumeName", volumeName);
        obj.put("vCenterName", vm.getManagementServer().getName());
        obj.put("volumId", volId);
        HypervisorVirtualMachineConfigInfo.OsType osType = vm.getConfig().getOsType();
        // Falls back to the configured OS name text when no OS type enum is set.
        if (osType != null) {
            obj.put("VmOsType", osType.name());
        } else {
            obj.put("VmOsType", vm.getConfig().getOsName());
        }
        // Always takes the first volume's metadata, so the volume list must not be empty or get(0)
        // throws.
        obj.put("vmMetadata", appServerObjects.getVolumes().get(0).getVolumeMetadata());

        // Writing to the path replaces the file just moved there; try-with-resources closes the
        // writer, and an IOException is only logged, not thrown.
        try (FileWriter file = new FileWriter(metaDataJsonFilePath)) {
            file.write(obj.toJSONString());

            System.out.println("Successfully Copied JSON Object to File...");
            System.out.println("\nJSON Object: " + obj);

        } catch (IOException e) {
            logger.error(LogUtil.getMessage(null, LogMessages.IO_EXCEPTION, e.getMessage()));
        }

    }

    /**
     * Moves the file to the destination, retrying once on failure.
     *
     * @param filePath
     * @param destinationFilePath
     */
    private void copyFile(String filePath, String destinationFilePath) {
        File sourceFile = new File(filePath);
        File destinationFile = new File(destinationFilePath);
        try {
            // Copy then delete acts as a move; on an IOException the whole pair is repeated once,
            // so a copy that succeeded before a failed delete is copied again over the
            // destination.
            FileUtils.copyFile(sourceFile, destinationFile);
            FileUtils.forceDelete(sourceFile);
        } catch (IOException e) {
            logger.info(LogUtil.getMessage(null, LogMessages.COPYING_FILE_ECX_DIRECTROY));
            logger.info(LogUtil.getMessage(null, LogMessages.REASON, e));
            // retry
            try {
                FileUtils.copyFile(sourceFile, destinationFile);
                FileUtils.forceDelete(sourceFile);
            } catch (IOException e1) {
                logger.info(LogUtil.getMessage(null, LogMessages.REASON, e));
                // The second failure throws an XSBException, which stops
                // createFileCatalogMataData.
                throw new XSBException(
                        LogUtil.getMessage(null, LogMessages.FAILED_COPY_FILE_REMOTE_TARGET_DIRECTROY_FILE_CATALOG_DIRECTROY, e));
            }
        }
    }

    /**
     * This method is used to create directory for store vm file metadata
     * catalog.
     *
     * @param directroyFullPath
     */
    private void createVMFileMetaDataDirectory(String directroyFullPath) {
        Path path = Paths.get(directroyFullPath);
        // An existing path is left as is; createDirectories also creates any missing parent
        // directories.
        if (!Files.exists(path)) {
            try {
                Files.createDirectories(path);
            } catch (IOException e) {
                logger.info(LogUtil.getMessage(null, LogMessages.RETRYING_FILE_PATH_DIRECTORY_CREATE));

                // retry
                try {
                    // One retry; if it fails too, an XSBException is thrown and no catalog file is
                    // moved.
                    Files.createDirectories(path);
                } catch (IOException e1) {
                    logger.info(LogUtil.getMessage(null, LogMessages.FILE_PATH_DIRECTORY_CREATED));
                    throw new XSBException(LogUtil.getMessage(null, LogMessages.FAILED_CREATE_FILE_DIRECTORY, e));
                }
            }
        }
    }

    private boolean isEcxSnapshot(String snapshotName) {
        // Any name beginning with "spp" counts as left over, whatever the configured label.
        if (snapshotName.startsWith("spp"))
            return true;

        String snapshotLabel = vmSnapshotWorkerInfo.getSnapshotLabel();
        // A null or blank label is ignored; otherwise a name starting with the label also matches,
        // e.g. label "nightly" matches "nightly-0412".
        if (snapshotLabel != null && snapshotLabel.trim().length() > 0 && snapshotName.startsWith(snapshotLabel))
            return true;

        return false;
    }

    /**
     * Per-VM inputs for one worker, filled through its setters before the worker bean is created;
     * the worker reads these values and does not change them.
     */
    public static class VmSnapshotWorkerInfo {
        private HypervisorVmInfo hypervisorVmInfo;
        private String snapshotLabel;
        private boolean vmConsistency;
        private boolean includeMemory;
        private boolean takeSnapshot;
        private String vmSnapshotName;
        private String snapshotDescription;
        private TaskContext taskContext;
        private TaskStatusUpdater statusUpdater;
        private VmSnapshotHandler.VmSnapshotStatus vmSnapshotStatus;
        private AuthService authService;
        private HypervisorClient hypervisorClient;
        private HypervisorInfo hypervisorInfo;
        private boolean fileCatalogEnabled;
        private String vmUserIdentity;

        public HypervisorVmInfo getHypervisorVmInfo() {
            return hypervisorVmInfo;
        }

        public void setHypervisorVmInfo(HypervisorVmInfo hypervisorVmInfo) {
            this.hypervisorVmInfo = hypervisorVmInfo;
        }

        public String getSnapshotLabel() {
            return snapshotLabel;
        }

        public void setSnapshotLabel(String snapshotLabel) {
            this.snapshotLabel = snapshotLabel;
        }

        public boolean isVmConsistency() {
            return vmConsistency;
        }

        public void setVmConsistency(boolean vmConsistancy) {
            this.vmConsistency = vmConsistancy;
        }

        public boolean isIncludeMemory() {
            return includeMemory;
        }

        public void setIncludeMemory(boolean includeMemory) {
            this.includeMemory = includeMemory;
        }

        public String getVmSnapshotName() {
            return vmSnapshotName;
        }

        public void setVmSnapshotName(String vmSnapshotName) {
            this.vmSnapshotName = vmSnapshotName;
        }

        public String getSnapshotDescription() {
            return snapshotDescription;
        }

        public void setSnapshotDescription(String snapshotDescription) {
            this.snapshotDescription = snapshotDescription;
        }

        public TaskContext getTaskContext() {
            return taskContext;
        }

        public void setTaskContext(TaskContext taskContext) {
            this.taskContext = taskContext;
        }

        public TaskStatusUpdater getStatusUpdater() {
            return statusUpdater;
        }

        public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
            this.statusUpdater = statusUpdater;
        }

        public VmSnapshotHandler.VmSnapshotStatus getVmSnapshotStatus() {
            return vmSnapshotStatus;
        }

        public void setVmSnapshotStatus(VmSnapshotHandler.VmSnapshotStatus vmSnapshotStatus) {
            this.vmSnapshotStatus = vmSnapshotStatus;
        }

        public AuthService getAuthService() {
            return authService;
        }

        public void setAuthService(AuthService authService) {
            this.authService = authService;
        }

        public HypervisorInfo getHypervisorInfo() {
            return hypervisorInfo;
        }

        public void setHypervisorInfo(HypervisorInfo hypervisorInfo) {
            this.hypervisorInfo = hypervisorInfo;
        }

        public HypervisorClient getHypervisorClient() {
            return hypervisorClient;
        }

        public void setHypervisorClient(HypervisorClient hypervisorClient) {
            this.hypervisorClient = hypervisorClient;
        }

        public boolean isTakeSnapshot() {
            return takeSnapshot;
        }

        public void setTakeSnapshot(boolean takeSnapshot) {
            this.takeSnapshot = takeSnapshot;
        }

        public String getVmUserIdentity() {
            return vmUserIdentity;
        }

        public void setVmUserIdentity(String vmUserIdentity) {
            this.vmUserIdentity = vmUserIdentity;
        }

        public boolean isFileCatalogEnabled() {
            return fileCatalogEnabled;
        }

        public void setFileCatalogEnabled(boolean fileCatalogEnabled) {
            this.fileCatalogEnabled = fileCatalogEnabled;
        }
    }

    /**
     * Plain holder whose fields share their names with the keys written by createFileMetaDataJSON,
     * plus the metadata file path; it has no logic.
     */
    public static class vmVolumeMetaData {
        String providerNodeId;
        String vmName;
        String hypervisorType;
        String volumeName;
        String vCenterName;
        String volumId;
        HypervisorVirtualMachineConfigInfo.OsType osType;
        JsonNode vmMetadata;
        String metaDataJsonFilePath;

        public String getProviderNodeId() {
            return providerNodeId;
        }

        public String getVmName() {
            return vmName;
        }

        public String getHypervisorType() {
            return hypervisorType;
        }

        public String getVolumeName() {
            return volumeName;
        }

        public String getvCenterName() {
            return vCenterName;
        }

        public String getVolumId() {
            return volumId;
        }

        public HypervisorVirtualMachineConfigInfo.OsType getOsType() {
            return osType;
        }

        public JsonNode getVmMetadata() {
            return vmMetadata;
        }

        public void setProviderNodeId(String providerNodeId) {
            this.providerNodeId = providerNodeId;
        }

        public void setVmName(String vmName) {
            this.vmName = vmName;
        }

        public void setHypervisorType(String hypervisorType) {
            this.hypervisorType = hypervisorType;
        }

        public void setVolumeName(String volumeName) {
            this.volumeName = volumeName;
        }

        public void setvCenterName(String vCenterName) {
            this.vCenterName = vCenterName;
        }

        public void setVolumId(String volumId) {
            this.volumId = volumId;
        }

        public void setOsType(HypervisorVirtualMachineConfigInfo.OsType osType) {
            this.osType = osType;
        }

        public void setVmMetadata(JsonNode vmMetadata) {
            this.vmMetadata = vmMetadata;
        }

        public String getMetaDataJsonFilePath() {
            return metaDataJsonFilePath;
        }

        public void setMetaDataJsonFilePath(String metaDataJsonFilePath) {
            this.metaDataJsonFilePath = metaDataJsonFilePath;
        }

    }

    /**
     * Plain holder for a hypervisor client, hypervisor info, source VM, snapshot status and status
     * updater, with getters and setters only.
     */
    public static class VmSnapshotDeleteWorkerInfo {
        private HypervisorClient hypervisorClient;
        private HypervisorInfo hypervisorInfo;
        private HypervisorVmInfo sourceVmInfo;
        private VmSnapshotHandler.VmSnapshotStatus vmSnapshotStatus;
        private TaskStatusUpdater statusUpdater;

        public HypervisorVmInfo getSourceVmInfo() {
            return sourceVmInfo;
        }

        public VmSnapshotHandler.VmSnapshotStatus getVmSnapshotStatus() {
            return vmSnapshotStatus;
        }

        public void setSourceVmInfo(HypervisorVmInfo sourceVmInfo) {
            this.sourceVmInfo = sourceVmInfo;
        }

        public void setVmSnapshotStatus(VmSnapshotHandler.VmSnapshotStatus vmSnapshotStatus) {
            this.vmSnapshotStatus = vmSnapshotStatus;
        }

        public TaskStatusUpdater getStatusUpdater() {
            return statusUpdater;
        }

        public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
            this.statusUpdater = statusUpdater;
        }

        public HypervisorClient getHypervisorClient() {
            return hypervisorClient;
        }

        public void setHypervisorClient(HypervisorClient hypervisorClient) {
            this.hypervisorClient = hypervisorClient;
        }

        public HypervisorInfo getHypervisorInfo() {
            return hypervisorInfo;
        }

        public void setHypervisorInfo(HypervisorInfo hypervisorInfo) {
            this.hypervisorInfo = hypervisorInfo;
        }

    }

    /**
     * Each id stays null when its source is missing, and markers are set only when a task context
     * exists; a job session context without a policy snapshot still gives the job id.
     */
    private void setJobsessionMarkers() {
        String jobsessionId = null;
        String taskId = null;
        String policyId = null;
        String jobId = null;

        TaskContext tc = vmSnapshotWorkerInfo.getTaskContext();
        if (tc != null) {
            if (tc.getSessionId() != null) {
                jobsessionId = tc.getSessionId().toString();
            }
            if (tc.getTaskId() != null) {
                taskId = tc.getTaskId().toString();
            }

            JobsessionContext sc = tc.getJobsessionContext();
            if (sc != null) {
                if (sc.getPolicySnapshot() != null && sc.getPolicySnapshot().getId() != null) {
                    policyId = sc.getPolicySnapshot().getId().toString();
                }
                if (sc.getJobId() != null) {
                    jobId = sc.getJobId();
                }
            }
            LogUtil.setJobMarkers(jobsessionId, taskId, policyId, jobId);
        }
    }

}
