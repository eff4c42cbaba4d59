/*
 * Backs up one virtual machine per Callable in a protection job. call() runs setup(), then
 * init(HypervisorVmInfo), then target volume selection, file catalog or guest deployer
 * preparation, pre-backup checks, the backup and result reporting, in that order, since each phase
 * reads instance fields the previous one set. The skipvadptargetdatastore flag decides whether the
 * backup gets source-to-storage-volume mappings or datastore mappings with a VM subfolder and
 * resource pool. Failures after setup are caught, recorded on the VM info and summary observer and
 * rolled back; the finally block releases the resource token, VM counter, subfolder and admin
 * session.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmResult;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMBackupException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMBackupNoStatusFromProxyException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMBackupQueryCbtException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.storage.StorageVolumeInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFolderNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFolderPathException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.OssmProxyService;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog.FileCatalogExecutor;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog.FileCatalogHandler;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog.FileCatalogInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog.FileCatalogWorker;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog.FileCatalogWorkerFactory;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.ProtectionException;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.ProtectionJobsTracker;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.CbtExistingVmSnapshotException;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorHostInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorStorageMapInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance.LoadBalancerTracker;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance.ResourceLoadBalanceGroupHandler;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.HypervisorClientLoaderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.JobHypervisorClientLoader;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.PolicyUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.ProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.VmAndVolumeUtils;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceRequest;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceToken;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.utility.ByteConversionUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.concurrent.ConcurrentResourceManager;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.HypervisorVADPBackupInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.JobStatsParam;
import com.syncsort.dp.xsb.serviceprovider.protection.common.RetentionInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.syncsort.dp.xsb.vsphereprovider.VsphereProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every lookup a fresh instance, so the per-VM fields below belong to one
 * worker, while objects they point to, such as the job's status updater, may be shared with other
 * workers.
 */
@Component("hypervisorCbtBackupWorkerBean")
@Scope("prototype")
public class CbtBackupWorker implements Callable<CbtBackupWorkerInfo> {

    /**
     * Input and output of this worker: it supplies the VM, task context, handlers and previous
     * result, and call() returns it carrying the success flag and the new result.
     */
    private CbtBackupWorkerInfo cbtBackupWorkerInfo;
    /**
     * Set in init(HypervisorVmInfo); processFLI, removeLeftOverSnapshots, createSubFolderForClone
     * and the datastore backup path call getServer() on it, so none of them may run before init.
     */
    HypervisorClient hypervisorClient = null;
    private String destDatacenter;
    /**
     * Created only by createSubFolderForClone when the target datastore is used; a non-null value
     * makes call()'s finally block remove the folder.
     */
    private HypervisorFolder destFolder;
    /**
     * Storage workflow id from the job context, or empty; it prefixes the clone subfolder name
     * built in createSubFolderForClone, so without an id the suffix starts with the underscore.
     */
    private String swfId = "";
    /**
     * Handed to the datastore backup call; destFolderKey is refreshed when the subfolder is
     * created, while defaultPoolKey comes from the VM host's default pool in init.
     */
    private String destFolderKey;
    private String defaultPoolKey;
    private HypervisorVmInfo sourceVm;
    private SessionIdentifier adminSessionId;
    private JobsessionContext jc;
    private TaskStatusUpdater statusUpdater;
    /**
     * Starts as the previous backup result used as the incremental reference, is set to null to
     * force a base backup, and is replaced by the result vm.backup returns.
     */
    private HypervisorBackupVmResult backupResult;
    private CbtBackupUpdateHandler updater;
    /**
     * Made once in setup(); only the datastore backup path passes it to vm.backup.
     */
    private String backupTimestamp;
    /**
     * Source datastore key to destination datastore key, filled only when the target datastore is
     * used.
     */
    private Map<String, String> volumeMappings;
    /**
     * Source datastore key to destination storage volume info, filled only when the target
     * datastore is skipped; validateDisks may add VM group entries to it.
     */
    private Map<String, StorageVolumeInfo> volumeStorageMappings;
    private HypervisorVirtualMachine vm;
    private HypervisorResourcePool defaultPool;
    private RetentionInfo retentionInfo;
    private Set<HypervisorVADPBackupInfo.HypervisorVolumeDestination> hypervisorDestinationVolumes;
    /**
     * Copied from the worker info at the end of init; call() asks it for a token and runBackup
     * asks it for the host throttle threshold, so init must run first.
     */
    private ResourceManager resourceManager;

    /**
     * Storage volume name to key, filled by the two mapping methods and published to the summary
     * observer as the used-volume map.
     */
    Map<String, String> destVolumeMap = new HashMap<String, String>();

    /**
     * State exposed through getBackupState; NONE is reported until call() has built the update
     * handler.
     */
    public enum BackupState {
        NONE,
        RUNNING,
        COMPLETED
    };

    private static final Logger logger = LoggerFactory.getLogger(CbtBackupWorker.class);

    @Autowired
    private HypervisorProviderUtils utils;

    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private CbtTargetVolumeHandlerFactory volumeHandlerFactory;

    @Autowired
    private FileCatalogWorkerFactory fileCatalogWorkerFactory;

    @Autowired
    private EnumMessageSource messageSource;

    /**
     * These values come from properties; init() replaces mountTargetDatastoreOnAllHosts,
     * enablebackupwait, backupwaittimeout and skipvadptargetdatastore with stored preference
     * values when they are present.
     */
    @Autowired
    @Value("${protection.protectionprovider.mountvadptargetdatastoreonallhosts}")
    private boolean mountTargetDatastoreOnAllHosts;

    @Autowired
    @Value("${protection.protectionprovider.waitforothersla.enablebackupwait}")
    private boolean enablebackupwait;

    /**
     * Seconds retryBackup may wait for another backup of the same VM before the VM is treated as
     * busy.
     */
    @Autowired
    @Value("${protection.protectionprovider.waitforothersla.backupwaittimeout}")
    private int backupwaittimeout;

    @Autowired
    @Value("${protection.protectionprovider.useresourcemanager}")
    protected boolean useResourceManager;

    @Autowired
    @Value("${protection.protectionprovider.useresourcemanagercallback}")
    protected boolean useResourceManagerCallBack;

    /**
     * Chooses between the storage-volume path (true) and the datastore-plus-subfolder path (false)
     * in setupTargetVolumes, runPreBackup and runBackup; setup() turns it off for Hyper-V VMs.
     */
    @Autowired
    @Value("${protection.protectionprovider.skipvadptargetdatastore}")
    private boolean skipvadptargetdatastore;

    /**
     * Concurrency value passed to vm.backup on the storage-volume path.
     */
    @Autowired
    @Value("${protection.protectionprovider.vmbackup.concurrent}")
    private int vmbackupConcurrent;

    /**
     * When set and the VM's options ask for hotadd-only proxies, runBackup rejects VMs whose
     * source host is not a cluster.
     */
    @Autowired
    @Value("${protection.protectionprovider.vadpproxy.hotaddonly.clusteronly}")
    private boolean proxyHotaddonlyClusteronly;

    @Autowired
    private IdentityUserMisc identityUserMisc;

    @Autowired
    private AuthService authService;

    @Autowired
    private PreferenceServiceFactory preferenceServiceFactory;

    @Autowired
    private ConcurrentResourceManager concurrentResourceManager;

    @Autowired
    private JobObserverHandler jobObeserverHandler;

    @Autowired
    private JobHypervisorClientLoader jobHypervisorClientLoader;

    @Autowired
    private OssmProxyService ossmProxyService;

    @Autowired
    ProtectionUtils protectionUtils;

    @Autowired
    LoadBalancerTracker loadBalancerTracker;

    @Autowired
    protected CommonProtectionUtils commonProtectionUtil;


    @Autowired
    private ProtectionJobsTracker protectionJobsTracker;

    /**
     * Taken from the worker info in the constructor; rollbackStorageAllocation asks the load
     * balance handler for the storage counted for this VM.
     */
    private VmGroupHandler vmGroupHandler;
    private ResourceLoadBalanceGroupHandler resourceLoadBalanceGroupHandler;
    private ProtectionCatalogProviderContext protectionCatalogProvider;

    public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
        this.preferenceServiceFactory = preferenceServiceFactory;
    }

    /**
     * Runs after injection and overrides the property defaults with stored preferences, keeping a
     * default when its preference is null. The four lookups share one try, so the first lookup
     * that throws leaves that value and every later one at its property default.
     */
    @PostConstruct
    private void init() {
        // read from the preference table. if not present, use
        // the bean initialized value

        try {
            Boolean valueBoolean = (Boolean)(preferenceServiceFactory.getService()).getValue("pref.protection.protectionprovider.mountvadptargetdatastoreonallhosts");
            if (valueBoolean != null) {
                this.mountTargetDatastoreOnAllHosts = valueBoolean;
            }

            valueBoolean = (Boolean)(preferenceServiceFactory.getService()).getValue("pref.protection.protectionprovider.waitforothersla.enablebackupwait");
            if (valueBoolean != null) {
                this.enablebackupwait = valueBoolean;
            }

            Integer valueInt = (Integer)(preferenceServiceFactory.getService()).getValue("pref.protection.protectionprovider.waitforothersla.backupwaittimeout");
            if (valueInt != null) {
                this.backupwaittimeout = valueInt;
            }

            valueBoolean = (Boolean)(preferenceServiceFactory.getService()).getValue("pref.protection.protectionprovider.skipvadptargetdatastore");
            if (valueBoolean != null) {
                skipvadptargetdatastore = valueBoolean;
            }
        } catch (Exception e) {}

        logger.info("PostConstruct CBTW vmbackupConcurrent: " + vmbackupConcurrent);
        logger.info("PostConstruct CBTW proxyHotaddonlyClusteronly: " + proxyHotaddonlyClusteronly);
    }

    /**
     * Runs before field injection, so it reads only the worker info and the job context's catalog
     * provider; the injected fields are still unset here.
     */
    public CbtBackupWorker(CbtBackupWorkerInfo cbtbackupWorkerInfo){
        this.cbtBackupWorkerInfo = cbtbackupWorkerInfo;
        this.vmGroupHandler = cbtbackupWorkerInfo.getVmGroupHandler();
        this.resourceLoadBalanceGroupHandler = cbtbackupWorkerInfo.getResourceLoadBalanceGroupHandler();
        getCatalogProtectionProvider(cbtbackupWorkerInfo.getTaskContext());
    }

    /**
     * Polls whether the VM is still an active backup resource, every 30 seconds, until the wait
     * time is used up. Returns true as soon as the VM is free, and false on timeout, on job
     * cancel, or if anything throws, including an interrupted sleep. A wait time of zero or less
     * skips the loop and returns false.
     */
    private boolean retryBackup(int waittimeinseconds, HypervisorVmInfo sourceVm) {

        boolean status = false;
        int timer = 0;
        try {
            while (timer < waittimeinseconds) {

                if(JobAndTaskContextUtils.isJobCancelRequested(cbtBackupWorkerInfo.getTaskContext())) {
                    return false;
                }

                if (!isVmActive()) {
                    return true;
                } else {
                    // timer is always below waittimeinseconds here, so the remainder is zero only
                    // when timer is 0: the warning is logged once per wait, on the first pass.
                    if (timer % waittimeinseconds == 0) {
                        LogUtil.jobLog (logger, LogUtil.LogType.WARN, null, LogMessages.VM_ACTIVELY_BACKED_ANOTHER_TRY_EVERY_SECONDS_START_BACKUP.toString(), new Object [] {sourceVm.getName()} );
                    }
                    // Only sleep time is counted. With a wait of 120 the VM is checked at 0, 30,
                    // 60 and 90 seconds, and after the sleep that brings timer to 120 the loop
                    // ends and false is returned.
                    int gracetime = 30;
                    Thread.sleep(gracetime*1000);
                    timer = timer + gracetime;
                }
            }
        }
        catch(Exception e) {
            String message = e.getMessage();
            status = false;
        }

        return status;
    }

    /**
     * Job markers are set first so every later log line of this thread carries the job, task and
     * policy ids. The VM counter incremented here is undone by removeVm in call().
     */
    private void setup() {

        setJobsessionMarkers();

        jc = cbtBackupWorkerInfo.getTaskContext().getJobsessionContext();
        // The status updater is one object for the job session; call() locks on it when adding
        // this VM's share of the percent done.
        statusUpdater = (TaskStatusUpdater) jc.getProperty("STATUS_UPDATER");
        messageUtils.setStatusUpdater(statusUpdater);

        cbtBackupWorkerInfo.getCbtBackupStatus().incrementCurrentVm();
        messageUtils.cbtInProgressMessage(cbtBackupWorkerInfo.getCbtBackupStatus().getMessage());

        sourceVm = cbtBackupWorkerInfo.getSourceVmInfo();

        // The session id goes to both vm.backup calls; call() deletes the session in its finally
        // block or in its setup-failure cleanup.
        adminSessionId = authService.loginAsNativeAdminUser();

        backupResult = cbtBackupWorkerInfo.getBackupResultIn();

        backupTimestamp = getBackupTimeStamp();

        TaskContext taskContext = cbtBackupWorkerInfo.getTaskContext();
        // get the vm copy subpolicy name from the swf policy info
        SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
        // The job context must hold the policy info; a missing one throws here, which call()
        // handles by undoing the VM count and session before rethrowing.
        String subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();

        String workflowId = (String) taskContext.getJobsessionContext().getProperty("storageworkflowid");

        if (workflowId != null) {
            swfId = workflowId;
        }
        ProtectionJobHelper protectionJobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");

        // The retention rule of the VM copy subpolicy is later passed into the file catalog
        // parameters in processFLI.
        retentionInfo = PolicyUtils.getRetentionInfo(protectionJobHelper, subPolicyName);

        // Hyper-V VMs always take the destination hypervisor volume path, so the skip flag is
        // turned off for this worker only.
        if (sourceVm.getHypervisorType().equalsIgnoreCase("hyperv")) {
            skipvadptargetdatastore = false;
        }
    }

    /**
     * Reports whether another backup of the same VM blocks this one. An active VM with waiting
     * disabled is busy at once; with waiting enabled it is busy only when retryBackup returns
     * false, which covers timeout and cancel.
     */
    private boolean isVMAlreadyBeingBackedUp(){
        boolean alreadyBeingBackedUp = false;

        logger.info("checking if vm " + sourceVm.getName() + " is already being backed up (" + sourceVm.getUuid() + ")");
        if(isVmActive()){
            if(enablebackupwait) {
                boolean status = retryBackup(backupwaittimeout, sourceVm);
                if (!status) {
                    alreadyBeingBackedUp = true;
                }
            }
            else {
                alreadyBeingBackedUp = true;
                return alreadyBeingBackedUp;
            }
        }

        return alreadyBeingBackedUp;
    }

    /**
     * Asks the shared concurrent resource manager about a key built from this VM, the same key
     * call()'s finally block removes.
     */
    private boolean isVmActive(){
        return concurrentResourceManager.isResourceActive(VmConcurrentResource.from(sourceVm));
    }
    /**
     * Destination volumes are chosen first because that step may set the force-base and first-use
     * flags read below, and it records the destinations the mapping methods then read.
     */
    private void setupTargetVolumes() {

        createDestinationHypervisorVolumes();

        // Clearing the previous result makes either backup call run without an incremental
        // reference, that is as a base backup.
        if (sourceVm.isForceBase()) {
            logger.info(String.format("VM: %s will be run as forced base backup",sourceVm.getName()));
            backupResult = null;
        }

        if (sourceVm.isFirstUse()) {
            logger.info ("New target storage volume discovered for VM " + sourceVm.getName() + ". Running as base");
            backupResult = null;
        }

        // Exactly one of the two mapping fields is filled; runBackup picks its path by the same
        // flag.
        if (!skipvadptargetdatastore) {
            volumeMappings = getSourceToDestinationVolumeMappings();
        } else {
            volumeStorageMappings = getSourceToDestinationStorageVolumeInfoMappings();
        }
    }

    /**
     * Prepares per-VM work beside the backup. With file cataloging enabled it registers a catalog
     * worker with the VM's handler; otherwise, for Windows VMs of type vmware with a guest
     * identity, it opens and closes a WinRM session using that identity's credential. Neither
     * branch lets its failure stop the backup: errors are logged and, for cataloging, discovery is
     * marked incomplete.
     */
    private void processFLI() {

        String vmUserIdentityUrl = sourceVm.getOptions().getVmUserIdentityUrl();
        boolean isFileCtalogEnabled = sourceVm.getOptions().isFileCatalogFlag();
        String guestToolsWorkingFolder = sourceVm.getOptions().getGuestToolsWorkingFolder();

        if (isFileCtalogEnabled) {

            try{
                if (sourceVm.getHypervisorVM() == null){
                    HypervisorVirtualMachine virtualMachine = hypervisorClient.getServer().getVirtualMachine(sourceVm.getUuid());
                    sourceVm.setHypervisorVM(virtualMachine);
                }

                FileCatalogHandler fileCatalogHandler = sourceVm.getFileCatalogHandler();
                FileCatalogInfo fileCatalogParams = VmAndVolumeUtils.getFileCatalogParams(cbtBackupWorkerInfo.getTaskContext(), sourceVm, vmUserIdentityUrl, this.retentionInfo);
                FileCatalogWorker fileCatalogWorker = fileCatalogWorkerFactory.getFileCatalogWorker(fileCatalogParams);

                // To make sure the listing is created
                List<FileCatalogWorker> list_FileWorkers = (List<FileCatalogWorker>) cbtBackupWorkerInfo.getTaskContext().getJobsessionContext().getProperty("LIST_FILEWORKERS");
                // The job-wide worker list is created only when absent, so the first worker of a
                // job to get here creates it and later ones keep it.
                if (list_FileWorkers == null) {
                    List<FileCatalogWorker> listFileWorkers = new ArrayList<FileCatalogWorker>();
                    cbtBackupWorkerInfo.getTaskContext().getJobsessionContext().setProperty("LIST_FILEWORKERS", listFileWorkers);
                }

                fileCatalogHandler.addFileCtalogThread(fileCatalogWorker);
                // Keeping the executor on the VM info lets later failure paths in init,
                // removeLeftOverSnapshots and call() cancel the catalog run.
                sourceVm.setFileCatalogExecutor(fileCatalogWorker.getFileCatalogExecutor());
            }catch (Exception e) {
                logger.info(String.format("Interrupt: %s", e));

                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                        LogMessages.UNABLE_PERFORM_FILE_CATALOGGING_VM.toString(),
                        new Object [] {sourceVm.getName(), e.getMessage()});

                // The backup continues without cataloging; only this flag and the job log record
                // the failure.
                sourceVm.setFileCatalogDiscoveryCompleted(false);
            }
        }
        else
        {
            try {

                // Only vmware-type Windows guests with a non-empty identity URL get past this
                // check; other VMs skip the deployer silently.
                if (vm.getHypervisorType().equalsIgnoreCase("vmware")
                        && sourceVm.getOptions().getVmUserIdentityUrl()!=null
                        && !sourceVm.getOptions().getVmUserIdentityUrl().isEmpty()
                        && vm.getConfig().getOsType().equals(HypervisorVirtualMachineConfigInfo.OsType.WINDOWS))
                {
                    logger.info(String.format("Installing remote deployer for VM %s",sourceVm.getName()));

                    // The credential id is the text after the last slash of the identity URL, so
                    // "a/b/2101" yields "2101"; a URL without a slash is used whole because
                    // lastIndexOf gives -1.
                    String id = sourceVm.getOptions().getVmUserIdentityUrl().substring(sourceVm.getOptions().getVmUserIdentityUrl().lastIndexOf('/')+1);
                    Credential vmCred = identityUserMisc.getCredential(id);

                    if (vmCred != null) {

                        Map<String, String> xOpts = new HashMap<String, String>();
                        xOpts.put("GUEST_HOST", vm.getIpAddress());
                        xOpts.put("GUEST_USER", vmCred.getUsername());
                        xOpts.put("GUEST_PASSWORD", vmCred.getPassword());
                        xOpts.put("securityProtocol", "NEGOTIATE");
                        xOpts.put("EXCEPTION_ON_ERROR", "true");

                        int portNo = 5985; // default WinRM port number
                        try {
                            // A missing preference returns null, whose unboxing throws and leaves
                            // the default port in place.
                            portNo = (Integer)(preferenceServiceFactory.getService()).getValue("pref.deploy.port.winrm");
                        }
                        catch (Exception e) {}
                        xOpts.put("GUEST_PORT_NUMBER", String.valueOf(portNo));
                        if (guestToolsWorkingFolder != null) {
                            xOpts.put("GUEST_REMOTE_DIR", guestToolsWorkingFolder);
                        }
                        try {
                            // The session is created and removed at once; a failure of either step
                            // only logs a warning.
                            RemoteExecutor executor = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.WINRM_WIN_X64);
                            executor.createSession(xOpts);
                            executor.removeSession();
                        }
                        catch (Exception e) {
                            LogUtil.jobLog (logger, LogUtil.LogType.WARN, null,
                                    LogMessages.UNABLE_INSTALL_REMOTE_DEPLOYER_MAY_IMPACT_ADVANCED_RESTORE_OPTIONS_LIKE_IP_RECONFIGURATION,
                                    new Object [] {sourceVm.getName()});
                        }
                    }
                }

            }
            catch (Exception e) {
                // Any failure in the guest branch also cancels a catalog executor left on the VM,
                // then logs the same warning.
                FileCatalogExecutor fileExe = sourceVm.getFileCatalogExecutor();
                if (fileExe != null)
                    fileExe.cancelFileCatalog();

                LogUtil.jobLog (logger, LogUtil.LogType.WARN, null,
                        LogMessages.UNABLE_INSTALL_REMOTE_DEPLOYER_MAY_IMPACT_ADVANCED_RESTORE_OPTIONS_LIKE_IP_RECONFIGURATION,
                        new Object [] {sourceVm.getName()});
            }
        }
    }

    /**
     * For a backup that has a previous result, checks that the VM configuration volume and every
     * disk still map to a target storage volume, and forces a base copy of any disk whose storage
     * volume changed. Runs only on the storage-volume path, where setupTargetVolumes has filled
     * volumeStorageMappings.
     */
    private void validateDisks() {

        Map<String, HypervisorBackupDisk> diskStorageInfo = new HashMap<String, HypervisorBackupDisk>();
        // With no previous result, as on a first or forced base backup, there is nothing to
        // compare and the method does nothing.
        if (backupResult != null && backupResult.getDisks() != null) {

            for (HypervisorBackupDisk disk : backupResult.getDisks()) {
                // Previous disks indexed by source UUID, matched below against each current disk's
                // backing UUID.
                diskStorageInfo.put(disk.getSourceUuid(), disk);
            }

            HypervisorVolume volume = sourceVm.getHypervisorVM().getVolume();
            if ((volume != null) && sourceVm.getHypervisorType().equalsIgnoreCase("vmware")) {
                StorageVolumeInfo volumeInfo = volumeStorageMappings.get(volume.getKey());
                // A missing mapping is filled from the VM group's volume info and stored, so later
                // disks on the same datastore find it directly.
                if (volumeInfo == null) {
                    if (sourceVm.getVmGroupVolumeInfo() != null) {
                        volumeInfo = sourceVm.getVmGroupVolumeInfo();
                        if (volumeInfo != null) {
                            volumeStorageMappings.put(volume.getKey(), volumeInfo);
                            logger.info(String.format("Volume %s added to volumeStorageMappings for VM %s", volume.getKey(), sourceVm.getName()));
                        }
                    }
                    else {
                        logger.info(String.format("VM %s not in vmgrouping or no vmGroupVolumeInfo, vmgroup: %s", sourceVm.getName(), sourceVm.getVmGroup()));
                    }
                }

                // The configuration volume must have a target; failing here aborts the backup with
                // a request to rerun inventory.
                if (volumeInfo == null) {
                    logger.info(LogUtil.getMessage(null,
                            LogMessages.NO_STORAGEVOLUMEINFO_FOUND_FOR_VOLUME,
                            new Object [] {volume.getName(), volume.getKey()}));

                    throw new XSBException(LogUtil.getMessage(null,
                            LogMessages.VM_STORAGEVOLUME_CHANGED_RUN_INVENTORY,
                            new Object [] {sourceVm.getName()}));
                }

                // Recorded for the summary observer, which prefers the storage name and falls back
                // to this key.
                sourceVm.setConfigVolumeTargetStorageKey(volumeInfo.getBackupStorageId());
                sourceVm.setConfigVolumeTargetStorageName(volumeInfo.getBackupStorageName());
            }

            for (HypervisorVmInfo.HypervisorVirtualDiskInfo virtualDisk : sourceVm.getVirtualDisks()) {

                try {
                    String volumeKey = virtualDisk.getVirtualDisk().getVolumeKey();

                    // Disks without a datastore key are skipped.
                    if (volumeKey != null) {
                        StorageVolumeInfo volumeInfo = volumeStorageMappings.get(volumeKey);
                        if (volumeInfo == null) {
                            if (sourceVm.getVmGroupVolumeInfo() != null) {
                                volumeInfo = sourceVm.getVmGroupVolumeInfo();
                                if (volumeInfo != null) {
                                    volumeStorageMappings.put(volumeKey, volumeInfo);
                                    logger.info(String.format("Volume %s added to volumeStorageMappings for VM %s, diskPk: %s", volumeKey, sourceVm.getName(), virtualDisk.getVirtualDisk().getPrimaryKey()));
                                }
                            }
                            else {
                                logger.info(String.format("VM %s not in vmgrouping or no vmGroupVolumeInfo, vmgroup: %s, diskPk: %s", sourceVm.getName(), sourceVm.getVmGroup(), virtualDisk.getVirtualDisk().getPrimaryKey()));
                            }
                        }

                        if ((volumeInfo == null) || (volumeInfo.getStorageVolume() == null)) {
                            logger.info(LogUtil.getMessage(null,
                                    LogMessages.NO_STORAGEVOLUMEINFO_FOUND_FOR_VOLUMEKEY,
                                    new Object [] {volumeKey}));

                            // This throw sits inside the per-disk try, so a disk without a mapping
                            // is only logged and the loop moves on; only the configuration volume
                            // check above aborts.
                            throw new XSBException(LogUtil.getMessage(null,
                                    LogMessages.VM_STORAGEVOLUME_CHANGED_RUN_INVENTORY,
                                    new Object [] {sourceVm.getName()}));
                        }

                        String storageKey = volumeInfo.getStorageVolume().getKey();
                        String uuid = virtualDisk.getVirtualDisk().getBackingUuid();

                        HypervisorBackupDisk disk = diskStorageInfo.get(uuid);
                        // A previous disk on a different storage volume gets change id "*", which
                        // the log message names as forcing a base copy of that disk; a previous
                        // disk without a storage key is left as is.
                        if ((disk != null) && (disk.getStorageVolumeKey() != null)) {
                            if (!disk.getStorageVolumeKey().equalsIgnoreCase(storageKey)) {
                                LogUtil.jobLog(logger,
                                        LogMessages.TARGET_STORAGE_VOLUME_CHANGE_FORCING_BASE_DISK_VM,
                                        new Object[]{virtualDisk.getVirtualDisk().getName(), sourceVm.getName()});
                                disk.setChangeId("*");
                            } else {
                                logger.info("matched volumeId for disk " + virtualDisk.getVirtualDisk().getName() + " for VM " +  sourceVm.getName());
                            }
                        }

                    }

                } catch (Exception e) {
                    logger.info("Unable to determine storage for disk " + virtualDisk.getVirtualDisk().getName() + " for VM " + sourceVm.getName());
                }

            }
        }
    }



    /**
     * Runs the VM backup on one of two paths and records the outcome. The storage-volume path
     * applies only to type vmware with the skip flag set and passes volumeStorageMappings; every
     * other VM takes the datastore path with folder, pool and volumeMappings. A backup failure
     * goes through handleBackupException, which always throws, so the status checks below run only
     * after a returned result.
     */
    private void runBackup () {

        LogUtil.jobLog (logger, LogUtil.LogType.DETAIL, null,
                LogMessages.STARTING_BACKUP.toString(),
                new Object [] {sourceVm.getName(), sourceVm.getHostName(), sourceVm.getDataCenterName()});

        TaskContext taskContext = cbtBackupWorkerInfo.getTaskContext();
        String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getPolicyName();

        String jobSessionId = Long.toString(taskContext.getJobsessionContext().getSessionId());
        // The observer key is job id and session id joined by an underscore, so job "1005" in
        // session 42 gives "1005_42"; registerJobVmSummaryObserver builds the same key.
        String jobKey = taskContext.getJobsessionContext().getJobId() + "_" + jobSessionId;
        if(!jobObeserverHandler.isJobRegisteredOnResourceSummaryObserver(jobKey)) {
            jobObeserverHandler.registerJobOnResourceSummaryObserver(jobKey);
        }
        ResourceSummaryObserver vmSummaryObserver = jobObeserverHandler.getResourcesSummaryByJobId(jobKey);

        // Update Resource Location
        if (sourceVm.getLocation() != null && vmSummaryObserver != null) {
            vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_RESOURCE_LOCATION, sourceVm.getLocation());
        }

        if (skipvadptargetdatastore && vm.getHypervisorType().equalsIgnoreCase("vmware")) {

            List<String> excludedDisks = utils.getExcludedVirtualDisks(sourceVm, true);
            // A VM with no disks left to back up fails before any storage check.
            if (utils.hasDisks(sourceVm)==false) {
                throw new XSBException(LogUtil.getMessage(null, LogMessages.VM_DISKS_BACKUP));
            }

            for (Map.Entry<String, StorageVolumeInfo> mapping : volumeStorageMappings.entrySet()) {
                logger.info("VM " + vm.getName() + " storageMapping key: " + mapping.getKey() + " -> "
                        + mapping.getValue().getStorageVolume().getName());
            }

            // Must run before vm.backup, because it may add group entries to volumeStorageMappings
            // and mark changed disks for a base copy inside backupResult.
            validateDisks();

            vmSummaryObserver.setCurrentJobId(cbtBackupWorkerInfo.getTaskContext().getJobsessionContext() !=null ? cbtBackupWorkerInfo.getTaskContext().getJobsessionContext().getJobId() : "");
            if (sourceVm.getOptions().isVadpProxyHotaddonly() && this.proxyHotaddonlyClusteronly) {
                HypervisorHostInfo sourceHostInfo = cbtBackupWorkerInfo.getSourceHostInfo();
                // Hotadd-only on a standalone host is refused when proxyHotaddonlyClusteronly is
                // set.
                if (!sourceHostInfo.isCluster()) {
                    throw new XSBException(LogUtil.getMessage(null,
                            LogMessages.HOTADDONLY_NO_NONCLUSTER,
                            new Object [] {sourceVm.getName()}));
                }

            }

            // Ad hoc run, host throttle threshold and NFS version are written into the VM options
            // object that vm.backup receives.
            boolean adhoc = com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils.isJobAdhocRunFromSessionContext(taskContext.getJobsessionContext());
            sourceVm.getOptions().setAdhoc(adhoc);
            // resourceManager was set in init; the threshold is read per source host key.
            int threshold = resourceManager.getThrottleThreshold(sourceVm.getHostKey());

            sourceVm.getOptions().setHostThreshold(threshold);

            int nfsVersion = getNfsVersion();

            sourceVm.getOptions().setNfsVersion(nfsVersion);
            try {
                backupResult = vm.backup(adminSessionId.getID(), cbtBackupWorkerInfo.getTaskContext().getSessionId(), backupResult, volumeStorageMappings, sourceVm.getOptions(), vmbackupConcurrent, null, excludedDisks, updater, policyName, sourceVm.getVmGroupId(), vmSummaryObserver, sourceVm.getUuid(), vm.getKey(), vm.getName());
            }catch(RuntimeException e){
                // handleBackupException never returns normally; it rethrows or throws a
                // ProtectionException.
                handleBackupException(e);
            }

        } else {

            List<String> excludedDisks = utils.getExcludedVirtualDisks(sourceVm, true);
            try {
                // The datastore path passes the timestamp from setup, the folder key set by
                // createSubFolderForClone and the concurrent snapshot limit from the worker info.
                backupResult = vm.backup(backupTimestamp, adminSessionId.getID(),
                        backupResult, hypervisorClient.getServer(), destFolderKey, defaultPoolKey,
                        sourceVm.getName(), volumeMappings,	sourceVm.getOptions(), cbtBackupWorkerInfo.getConcurrentSnapshots(), policyName, updater, vmSummaryObserver, sourceVm.getUuid(), excludedDisks);
            }catch(RuntimeException e){
                handleBackupException(e);
            }
        }

        com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils.isJobReRun(cbtBackupWorkerInfo.getTaskContext());

        backupResult.getDestination().setVmGroupId(sourceVm.getVmGroupId());

        // Only a status equal to "complete", ignoring case, marks the worker successful and hands
        // the result out; a null status records neither success nor failure statistics.
        String backupStatus = backupResult.getStatus();
        if(backupStatus != null){
            if (backupStatus.equalsIgnoreCase("complete")) {
                sourceVm.setVadpFailed(false);
                cbtBackupWorkerInfo.setSuccess(true);
                cbtBackupWorkerInfo.setBackupResultOut(backupResult);

                sourceVm.setTransferSize(backupResult.getSource().getDataTransferred());
                sourceVm.setDuration(backupResult.getSource().getDuration());
                sourceVm.setBackupStartTime(backupResult.getStartTime());
                sourceVm.setBackupEndTime(backupResult.getEndTime());
                sourceVm.setSnapshotTime(backupResult.getSnapshotTime());

                logger.info(String.format("Protection time for VM %s %s", sourceVm.getName(), backupResult.getSnapshotTime()));

                JobStatsParam param = getVmJobStatsParam(vm.getName(), true, false,
                        JobSessionResourceStatistics.ResourceType.vm);
                commonProtectionUtil.setJobStatsForTheProtectionPolicy(statusUpdater, param);
            }
            else {
                JobStatsParam param = getVmJobStatsParam(vm.getName(), false, true,
                        JobSessionResourceStatistics.ResourceType.vm);
                commonProtectionUtil.setJobStatsForTheProtectionPolicy(statusUpdater, param);
            }
        }
    }

    /**
     * Returns the version of the first storage volume in the VM's set that carries one, in the
     * set's iteration order, or 3 when the set is null or no volume has a version.
     */
    private int getNfsVersion() {
        int nfsVersion = 3; // default is nfs version 3
        Set<StorageVolumeInfo> storageVolumes = sourceVm.getStorageVolumes(); //Getting the backup storage
        if (storageVolumes == null) {
            return nfsVersion;
        }

        for (StorageVolumeInfo storageVolume : storageVolumes) {

            if ((storageVolume != null) && (storageVolume.getVersion()!=null)) {
                return storageVolume.getVersion();
            }
        }
        return nfsVersion;
    }

    /**
     * Logs the message at error level, optionally appends it to the VM's last error, and returns a
     * ProtectionException for the caller to throw. That type is recognized later: formatException
     * returns null for it, extractOriginalErrorException uses its message unchanged and
     * logVmBackupFailure logs nothing more, so the message is not appended twice.
     */
    public ProtectionException handleBackupException (LogMessages msgId, boolean append, Object... objs) {
        LogUtil.jobLog (logger, LogUtil.LogType.ERROR, null, msgId, objs);

        String msg = LogUtil.getLogMessage(null, msgId.toString(), objs);
        if(append) {
            sourceVm.appendToLastErrorMessage(msg);
        }

        return new ProtectionException(msg);
    }

    /**
     * Turns a backup failure into a job-log message. Rethrowing inside the try lets the catch
     * clauses pick the first matching type; three known types and evddk error 13 become
     * ProtectionExceptions naming the VM, and anything else is rethrown unchanged. The method
     * never returns normally.
     */
    public void handleBackupException(RuntimeException e){
        try {
            logger.info("",e);
            throw e;
        }catch(HypervisorVMBackupNoStatusFromProxyException eBackup){
            throw handleBackupException(LogMessages.VM_BACKUP_NO_PROXY_STATUS,
                    true, eBackup.getProxyName(), sourceVm.getName());
        } catch(HypervisorVMBackupQueryCbtException eBackup){
            throw handleBackupException(LogMessages.VM_BACKUP_ERROR_QUERY_CBT, true, sourceVm.getName());
        }catch(CbtExistingVmSnapshotException eBackup){
            throw handleBackupException(LogMessages.PLEASE_REMOVE_VM_SNAPSHOT, true, sourceVm.getName());
        } catch(HypervisorVMBackupException eBackup){

            // The number is parsed from the exception text; only 13 gets its own message.
            int evddk = getVddkErrorNum(eBackup.getMessage());

            switch(evddk){
                case 13:
                    throw handleBackupException(LogMessages.VM_BACKUP_EVDDK_13, true, sourceVm.getName());
                default:
                    throw eBackup;
            }

        }catch(RuntimeException eGeneral){
            throw eGeneral;
        }

    }

    /**
     * Delimiters of the error number inside backup exception messages, read by getVddkErrorNum.
     */
    public static String EVDDK_START = "(evddk-";
    public static String EVDDK_END = ")";

    /**
     * Extracts the number between the first "(evddk-" and the next ")". For "read failed
     * (evddk-13) on disk" it returns 13; a null message, a missing marker or closing bracket, or
     * non-numeric text such as "(evddk-x)" all give 0.
     */
    public static int getVddkErrorNum(String message){
        if(message == null){
            return 0;
        }

        int start = message.indexOf(EVDDK_START);
        if(start == -1){
            return 0;
        }

        int end = message.indexOf(EVDDK_END, start);
        if(end == -1){
            return 0;
        }

        String num = message.substring(start + EVDDK_START.length(), end);

        int evddk = 0;
        try {
            evddk = Integer.valueOf(num);
        }catch(Exception e){
        }

        return evddk;
    }

    /**
     * Builds the per-VM statistics entry for the job; skipped is always false here.
     */
    private JobStatsParam getVmJobStatsParam(String vmName, boolean isSuccess, boolean isFailed, JobSessionResourceStatistics.ResourceType resourceType) {
        JobStatsParam param = new JobStatsParam();
        param.setNames(vmName);
        param.setSuccess(isSuccess);
        param.setFailed(isFailed);
        param.setSkipped(false);
        param.setResourceType(resourceType);
        return param;
    }

    /**
     * Copies backup result details onto the VM info and the job's resource summary: manifest file,
     * base or incremental log line with throughput, transport modes, used storage and proxy, final
     * status, and the CBT base size carried between runs.
     */
    private void runPostBackup()  {

        String manifestFileName = null;
        if (backupResult.getSource() != null) {
            manifestFileName = backupResult.getSource().getBackManifestFile();
        }
        if (manifestFileName!=null && manifestFileName.length()>0)
        {
            logger.info(String.format("Backup manifest file for %s : %s",sourceVm.getName(),manifestFileName));
            sourceVm.setVmSnapshotManifestFile(manifestFileName);
        }
        String backupType = "";
        // The label is "VADP" for type vmware and empty otherwise; on a full backup it becomes
        // "Clone" when VADP is not used for base copies.
        if (sourceVm.getHypervisorType().equalsIgnoreCase("vmware")) {
            backupType = "VADP";
        }

        TaskContext taskContext = cbtBackupWorkerInfo.getTaskContext();

        String jobSessionId = Long.toString(taskContext.getJobsessionContext().getSessionId());

        ResourceSummaryObserver vmSummaryObserver = registerJobVmSummaryObserver();

        // update status to complete
        if(backupResult.getStatus() != null && (backupResult.getStatus().equalsIgnoreCase("complete") || backupResult.getStatus().equalsIgnoreCase("completed")) && vmSummaryObserver != null) {
            vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_IS_BACKUP_SUCCESS, Boolean.TRUE);
            vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.COMPLETE.toString());
        }

        // A full backup logs provisioned and transferred size, an incremental logs changed bytes;
        // both branches report throughput 0 instead of dividing by a zero transfer duration.
        if((backupResult.isFullBackup())) {

            if (backupResult.getTransferDuration() == 0) {
                if (!cbtBackupWorkerInfo.getUuseVadpForBase())
                    backupType = "Clone";

                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                        LogMessages.FINISHED_BACKUP_VM_STATUS_VM_TOTAL_PROVISIONED_SIZE_VM_TOTAL_TRANSFERRED.toString(),
                        backupType,
                        sourceVm.getName(),
                        backupResult.getStatus(),
                        ByteConversionUtil.byteToSize(backupResult.getTotalBytes(), 2),
                        ByteConversionUtil.byteToSize(backupResult.getProcessedBytes(), 2),
                        ByteConversionUtil.formatDuration(backupResult.getTransferDuration()), "0");

                if(vmSummaryObserver != null) {
                    vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_TOTAL_DATA_TRANSFERRED, ByteConversionUtil.byteToSize(backupResult.getProcessedBytes(), 2));
                    vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_THROUGHPUT,  "0");
                }
            } else {
                if (!cbtBackupWorkerInfo.getUuseVadpForBase())
                    backupType = "Clone";

                // Duration arrives in milliseconds. For 2,097,152,000 processed bytes over 20,000
                // ms: 20 s, 104,857,600 bytes per second, logged as 100.00 MB/s and stored as
                // "104857600".
                float transferDuration = backupResult.getTransferDuration() / 1000.0f;
                float mb = (backupResult.getProcessedBytes() / transferDuration / 1024) / 1024;
                String tp = String.format("%.2f", mb);
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                        LogMessages.FINISHED_BACKUP_VM_STATUS_VM_TOTAL_PROVISIONED_SIZE_VM_TOTAL_TRANSFERRED.toString(),
                        backupType,
                        sourceVm.getName(),
                        backupResult.getStatus(),
                        ByteConversionUtil.byteToSize(backupResult.getTotalBytes(), 2),
                        ByteConversionUtil.byteToSize(backupResult.getProcessedBytes(), 2),
                        ByteConversionUtil.formatDuration(backupResult.getTransferDuration()), tp);

                float bytesPerSec = (backupResult.getProcessedBytes() / transferDuration);
                String bytesPerSecTp = String.format("%.0f", bytesPerSec);

                if(vmSummaryObserver != null) {
                    vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_TOTAL_DATA_TRANSFERRED, ByteConversionUtil.byteToSize(backupResult.getProcessedBytes(), 2));
                    vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_THROUGHPUT, bytesPerSecTp);
                }
            }

            // The base flag set here decides, at the end of the method, that this run's transfer
            // size becomes the CBT base size.
            sourceVm.setBaseBackup(true);

            // Reset the full backup flag by default *regardless*
            backupResult.setFullBackup(false);

            if(vmSummaryObserver != null) {
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_IS_BASE_BACKUP, true);
                // Host, used-volume map and storage name are written in both branches; the storage
                // name falls back to the key when no name is known.
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_HOST, vm.getHost().getName());
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VSNAP_VOLUME_USED_ID_NAME_MAP, destVolumeMap);
                if(sourceVm.getConfigVolumeTargetStorageName() != null) {
                    vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_USED_VSNAP_NAME,  sourceVm.getConfigVolumeTargetStorageName());
                }
                else if(sourceVm.getConfigVolumeTargetStorageKey() != null) {
                    vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_USED_VSNAP_NAME, sourceVm.getConfigVolumeTargetStorageKey());
                }
            }


        } else {

            if (backupResult.getTransferDuration() == 0) {
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                        LogMessages.FINISHED_BACKUP_VM_STATUS_TOTAL_BYTES_TRANSFERRED.toString(),
                        sourceVm.getName(),
                        backupResult.getStatus(),
                        ByteConversionUtil.byteToSize(backupResult.getChangedBytes(), 2),
                        ByteConversionUtil.getSeconds(backupResult.getTransferDuration()), 0);

                if(vmSummaryObserver != null) {
                    vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_TOTAL_DATA_TRANSFERRED, ByteConversionUtil.byteToSize(backupResult.getProcessedBytes(), 2));
                    vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_THROUGHPUT, "0");
                }
            } else {
                float transferDuration = backupResult.getTransferDuration() / 1000.0f;
                float mb = (backupResult.getProcessedBytes() / transferDuration / 1024) / 1024;
                String tp = String.format("%.2f", mb);
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                        LogMessages.FINISHED_BACKUP_VM_STATUS_TOTAL_BYTES_TRANSFERRED.toString(),
                        sourceVm.getName(),
                        backupResult.getStatus(),
                        ByteConversionUtil.byteToSize(backupResult.getChangedBytes(), 2),
                        ByteConversionUtil.getSeconds(backupResult.getTransferDuration()),tp);

                if(vmSummaryObserver != null) {
                    float bytesPerSec = (backupResult.getProcessedBytes() / transferDuration);
                    String bytesPerSecTp = String.format("%.0f", bytesPerSec);
                    vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_TOTAL_DATA_TRANSFERRED, ByteConversionUtil.byteToSize(backupResult.getProcessedBytes(), 2));
                    vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_THROUGHPUT, bytesPerSecTp);
                }
            }

            // An incremental clears the base flag, so the end of the method carries the previous
            // base size forward.
            sourceVm.setBaseBackup(false);

            if(vmSummaryObserver != null) {
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_IS_BASE_BACKUP, false);
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_HOST, vm.getHost().getName());
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VSNAP_VOLUME_USED_ID_NAME_MAP, destVolumeMap);
                if(sourceVm.getConfigVolumeTargetStorageName() != null) {
                    vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_USED_VSNAP_NAME,  sourceVm.getConfigVolumeTargetStorageName());
                }
                else if(sourceVm.getConfigVolumeTargetStorageKey() != null) {
                    vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_USED_VSNAP_NAME, sourceVm.getConfigVolumeTargetStorageKey());
                }
            }
        }

        if (backupResult.getProxy() != null) {
            sourceVm.setProxyName(backupResult.getProxy());
        }

        if (backupResult.getProxyIpAddress() != null) {
            sourceVm.setProxyIpAddress(backupResult.getProxyIpAddress());
        }

        // Counts disks per transport mode and completed disks. Three disks with modes "a", "a" and
        // "b" give "a (2 disk(s)) b (1 disk(s)) " in hash-map order. A null disk list or a disk
        // with null status throws here and is only logged, leaving the transport details unset.
        try {
            List<String> transportModes = new ArrayList<String>();
            List<HypervisorBackupDisk> disks = backupResult.getDisks();
            String transportModesString = "";
            int protectedVmdkCount=0;
            Map<String, Integer> countTransportModeMap = new HashMap<String, Integer>();

            for (HypervisorBackupDisk disk : disks) {
                String transportMode = disk.getTransportMode();
                if(disk.getStatus().equals("complete")){
                    protectedVmdkCount++;
                }
                if (transportMode != null && !transportMode.isEmpty()) {
                    if (countTransportModeMap.containsKey(transportMode)) {
                        countTransportModeMap.put(transportMode, countTransportModeMap.get(transportMode) + 1);
                    } else {
                        countTransportModeMap.put(transportMode, 1);
                    }
                    if(!transportModes.contains(transportMode)){
                        transportModes.add(transportMode);
                    }

                }
            }

            for (Map.Entry<String, Integer> entry : countTransportModeMap.entrySet()) {
                transportModesString += entry.getKey() + " (" + entry.getValue() + " disk(s)) ";
            }

            if(vmSummaryObserver != null) {
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VADP_TRANSPORT_METHOD_USED,  transportModesString);
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VMDK_COUNT,  (disks!=null ? disks.size():0));
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_BACKED_VMDK_COUNT,protectedVmdkCount);
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(),JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_SITE_ID,  sourceVm.getConfigVolumeTargetStorageName());
            }

            sourceVm.setTransportModes(transportModes);

        } catch (Exception e) {
            logger.info(String.format("Unable to determine transport mode for VM %s", sourceVm.getName()));
        }

        // A message carried on the result is added to the VM's last error even when the backup
        // completed.
        if (backupResult.getMessage() != null) {
            sourceVm.appendToLastErrorMessage(backupResult.getMessage());
        }

        // A VM group's storage volume, when present, replaces the used storage name, preferring
        // its name over its id.
        StorageVolumeInfo storageVolumeInfo = sourceVm.getVmGroupVolumeInfo();
        if(storageVolumeInfo!=null) {
            StringBuffer usedVsnapName = new StringBuffer();
            if(storageVolumeInfo.getBackupStorageName() != null) {
                usedVsnapName.append(storageVolumeInfo.getBackupStorageName());
            }
            else if(storageVolumeInfo.getBackupStorageId()!= null) {
                usedVsnapName.append(storageVolumeInfo.getBackupStorageId());
            }
            if(vmSummaryObserver != null) {
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_USED_VSNAP_NAME, usedVsnapName.toString());
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_USED_VSNAP_ID, storageVolumeInfo.getBackupStorageId());
            }
        }

        // Update used proxy info
        StringBuffer proxyName = new StringBuffer();
        if (sourceVm.getProxyName() != null) {
            proxyName.append(sourceVm.getProxyName());
        }
        else if (sourceVm.getProxyIpAddress() != null) {
            proxyName.append(sourceVm.getProxyIpAddress());
        }
        if(vmSummaryObserver != null) {
            vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_PROXYUSED, proxyName.toString());
        }


        // Update status
        String curVmBackupStatus = backupResult.getStatus();
        String curVmResourceInfoStatus = ResourceSummaryInfo.ResourceStatusType.RUNNING.toString();
        // Maps the backup status to a summary status: cancelled and failed to FAILED, terminated
        // to PARTIAL, complete and completed to COMPLETE, anything else to FAILED. Switching on a
        // null status throws, ending the method before the CBT base size is recorded.
        switch (curVmBackupStatus) {
            case "cancelled":
            case "failed":
                curVmResourceInfoStatus = ResourceSummaryInfo.ResourceStatusType.FAILED.toString();
                break;
            case "terminated":
                curVmResourceInfoStatus = ResourceSummaryInfo.ResourceStatusType.PARTIAL.toString();
                break;
            case "complete":
            case "completed":
                curVmResourceInfoStatus = ResourceSummaryInfo.ResourceStatusType.COMPLETE.toString();
                break;
            default:
                curVmResourceInfoStatus = ResourceSummaryInfo.ResourceStatusType.FAILED.toString();
                break;
        }

        // A VM flagged as skipped is reported as SKIPPED whatever its backup status.
        if (sourceVm.isBackupSkipped()) {
            curVmResourceInfoStatus = ResourceSummaryInfo.ResourceStatusType.SKIPPED.toString();
        }

        if(vmSummaryObserver!=null) {
            vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, curVmResourceInfoStatus);
        }

        // For Hyper-V the proxy and transport fields are set to a blank and disk counts are
        // recomputed, tolerating a null list or status.
        if (sourceVm.getHypervisorType().equals("hyperv")) {
            List<HypervisorBackupDisk> disks = backupResult.getDisks()!= null ? backupResult.getDisks():Collections.emptyList();
            int protectedVmdkCount = 0;
            for (HypervisorBackupDisk disk : disks) {
                if(disk != null && disk.getStatus() != null && disk.getStatus().equals("complete")) {
                    protectedVmdkCount++;
                }
            }

            if(vmSummaryObserver != null) {
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_NAME, sourceVm.getName());
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_PROXYUSED, " ");
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VADP_TRANSPORT_METHOD_USED,  " ");
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VMDK_COUNT,  (disks!=null ? disks.size():0));
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_BACKED_VMDK_COUNT,protectedVmdkCount);

            }
        }

        // Written last, so the configuration volume's storage name or key overrides the group
        // value set above whenever either is known.
        if( sourceVm !=null && vmSummaryObserver != null) {
            if(sourceVm.getConfigVolumeTargetStorageName() != null) {
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_USED_VSNAP_NAME,  sourceVm.getConfigVolumeTargetStorageName());
            }
            else if(sourceVm.getConfigVolumeTargetStorageKey() != null) {
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_USED_VSNAP_NAME, sourceVm.getConfigVolumeTargetStorageKey());
            }

        }

        // The CBT base size is this run's transfer size for a base backup; an incremental copies
        // it from the previous result, or uses 0 without one, so the value travels from run to
        // run.
        if (sourceVm.isBaseBackup()) {
            backupResult.setCbtBaseBackupSize(sourceVm.getTransferSize());
        } else {
            long previousCbtBaseSize = 0;
            HypervisorBackupVmResult previousBackup = cbtBackupWorkerInfo.getBackupResultIn();
            if (previousBackup != null) {
                previousCbtBaseSize = previousBackup.getCbtBaseBackupSize();
            }
            backupResult.setCbtBaseBackupSize(previousCbtBaseSize);
        }
        sourceVm.setCbtBaseBackupSize(backupResult.getCbtBaseBackupSize());


    }

    /**
     * Checks and preparations that must pass before the backup: rejects VMs marked skipped,
     * removes stale snapshots, creates the clone subfolder, runs the pre-snapshot script, checks
     * datastore free space and registers target storage servers with the space handler.
     */
    private void runPreBackup() throws Exception {

        ResourceSummaryObserver  vmSummaryObserver = registerJobVmSummaryObserver();
        // A VM skipped earlier with an error fails here instead of being backed up; its stored
        // exception is preferred, otherwise one is built from the last error.
        if (sourceVm.isBackupSkipped() && (sourceVm.getLastErrorMessage()!=null)) {
            Exception e = sourceVm.getSkippedException();
            if (e==null) {
                e = new XSBException(sourceVm.getLastErrorMessage());
            }
            String msg = e.getMessage();
            // A message fully wrapped in square brackets is unwrapped, so "[Disk not found]"
            // becomes "Disk not found"; shorter or partly bracketed messages stay as they are.
            if ((msg.length()>=2) && (msg.charAt(0) == '[') && (msg.charAt(msg.length()-1) == ']')) {
                msg = msg.substring(1, msg.length()-1);
            }

            if ((vmSummaryObserver != null)) {
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, msg);
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS,ResourceSummaryInfo.ResourceStatusType.FAILED.toString());
            }
            // The skip flag is cleared before the exception leaves, and an existing-snapshot
            // exception is turned into the remove-snapshot ProtectionException.
            sourceVm.setBackupSkipped(false);
            throw handlePreBackupException(e, sourceVm.getName());
        }

        // remove leftover ecx snapshots
        removeLeftOverSnapshots(sourceVm);

        // the clone subfolder is only needed when the target datastore is not skipped
        if (!skipvadptargetdatastore)
            createSubFolderForClone();

        // run the pre-backup snapshot script
        utils.runSnapScript(sourceVm, true, jc);

        // Filled by checkVmDatastoreFreeSpace with the measured usage percent in slot 0 and the
        // configured threshold in slot 1, both quoted in the message.
        int[] datastoreRecord = new int[2];
        // A false result means usage reached the threshold; the VM is marked unprotected and the
        // backup stops.
        if (!checkVmDatastoreFreeSpace(sourceVm, datastoreRecord)) {
            String datastoreName = "";
            if(sourceVm != null && sourceVm.getHypervisorVM() != null && sourceVm.getHypervisorVM().getVolume() != null){
                datastoreName = sourceVm.getHypervisorVM().getVolume().getName();
            }
            String message = LogUtil.getMessage(null, LogMessages.NO_ENOUGH_FREE_SPACE_ON_DATASTORE.toString(), datastoreName,
                    sourceVm.getName(), String.valueOf(datastoreRecord[0]), String.valueOf(datastoreRecord[1]));
            sourceVm.setProtected(false); // not enough free space on the VM datastore for a snapshot
            logger.info("checkVmDatastoreFreeSpace ,Setting Vm snaphotted to  false for VM " + sourceVm.getName());
            cbtBackupWorkerInfo.setSuccess(false);
            throw new XSBException(message);
        }

        // Each storage server behind the destination volumes is handed to the space handler; the
        // configuration volume target ends up as the last server seen.
        for (HypervisorVmInfo.HypervisorVolumeInfo volumeInfo : sourceVm.getDestinationVolumes()) {
            for (HypervisorStorageMapInfo.StorageControllerAndVolume volume : volumeInfo.getVolumeStorageMapInfo().getControllerAndVolumes()) {
                cbtBackupWorkerInfo.getStorageSpaceHandler().addServer(volume.getStorageServer());
                sourceVm.setConfigVolumeTargetStorageKey(volume.getStorageServer().getKey());
                sourceVm.setConfigVolumeTargetStorageName(volume.getStorageServer().getName());
            }
        }

        // Marks the VM RUNNING in the summary and publishes the destination map and storage name
        // known before the backup.
        if(vmSummaryObserver != null) {
            vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VSNAP_VOLUME_USED_ID_NAME_MAP, destVolumeMap);
            vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS,ResourceSummaryInfo.ResourceStatusType.RUNNING.toString());
            if(sourceVm.getConfigVolumeTargetStorageName() != null) {
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_USED_VSNAP_NAME,  sourceVm.getConfigVolumeTargetStorageName());
            }
            else if(sourceVm.getConfigVolumeTargetStorageKey() != null) {
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_USED_VSNAP_NAME, sourceVm.getConfigVolumeTargetStorageKey());
            }
        }
    }

    /**
     * Returns the exception for the caller to throw, except that an existing VM snapshot is turned
     * into a ProtectionException and thrown directly, without appending to the VM's last error.
     */
    public Exception handlePreBackupException(Exception e, String vmName){
        try {
            throw e;
        }catch(CbtExistingVmSnapshotException eBackup){
            throw handleBackupException(LogMessages.PLEASE_REMOVE_VM_SNAPSHOT, false, vmName);

        }catch(Exception e1){
            return e1;
        }
    }

    /**
     * An exception from setup() is rethrown after its cleanup; later phases, early cancels and
     * caught failures all end with the worker info returned. The success flag is whatever the
     * phases last set: init clears it and runBackup sets it on a completed status.
     */
    @Override
    public CbtBackupWorkerInfo call() throws Exception {

        logger.info("VM backup thread " + hashCode());

        // Cancellation before setup() returns at once; nothing has been counted or opened yet, so
        // no cleanup is needed.
        if(JobAndTaskContextUtils.isJobCancelRequested(this.cbtBackupWorkerInfo.getTaskContext())) {
            this.cbtBackupWorkerInfo.setSuccess(false);
            String message = LogUtil.getMessage(null, LogMessages.BACKUP_CANCELLED);
            this.cbtBackupWorkerInfo.getSourceVmInfo().appendToLastErrorMessage(message);
            return this.cbtBackupWorkerInfo;
        }

        // setup() runs outside the try below. If it fails, the VM count and the admin session it
        // opened are undone here before the exception is rethrown.
        try {
            setup();
        } catch (RuntimeException e) {
            try {
                if (sourceVm != null) {
                    this.cbtBackupWorkerInfo.getCbtBackupStatus().removeVm(sourceVm.getName());
                    messageUtils.cbtInProgressMessage(this.cbtBackupWorkerInfo.getCbtBackupStatus().getMessage());
                }
                if (adminSessionId != null) {
                    authService.deleteSession(adminSessionId);
                }
            } catch (Exception ce) {
                logger.info("Cleanup after failed setup: " + ce);
            }
            throw e;
        }

        ResourceToken resourceToken = null;

        try {
            // init must come first: it loads the hypervisor client and VM and sets
            // resourceManager, all used below.
            init (this.sourceVm);

            // The blocking token is requested only when the resource manager is on without
            // callbacks and the VM's management server does not report host threshold support;
            // otherwise resourceToken stays null.
            if (useResourceManager && !useResourceManagerCallBack) {
                if (this.sourceVm.getHypervisorVM()!=null && this.sourceVm.getHypervisorVM().getManagementServer().supportsHostThreshold()) {
                    logger.info("Using proxy manager instead of blocking resource manager for VM: " + this.sourceVm.getName());
                }
                else {
                    logger.info("Using blocking resource manager for VM: " + this.sourceVm.getName());
                    resourceToken = resourceManager.getResourceToken(new ResourceRequest(sourceVm.getHostkey(),sourceVm.getHostName(), this.cbtBackupWorkerInfo.getTaskContext(), ResourceManager.RequesterType.HYPERVISOR,sourceVm.getUuid(),sourceVm.getName(),1));
                }
                // Waiting for a token can block, so cancellation is checked again; the return
                // still passes through the finally block, which releases the token.
                if (JobAndTaskContextUtils.isJobCancelRequested(this.cbtBackupWorkerInfo.getTaskContext())) {
                    this.cbtBackupWorkerInfo.setSuccess(false);
                    String message = LogUtil.getMessage(null,
                            LogMessages.BACKUP_CANCELLED);
                    this.sourceVm.appendToLastErrorMessage(message);
                    return this.cbtBackupWorkerInfo;
                }
            }

            com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils.isJobReRun(this.cbtBackupWorkerInfo.getTaskContext());

            CbtTargetVolumeHandler cbtTargetVolumeHandler = this.cbtBackupWorkerInfo.getTargetVolumeHandler();

            // CbtBackupUpdateHandler depends on the CbtTargetVolumeHandler (which stores the volume mapping)
            updater = new CbtBackupUpdateHandler(this.sourceVm, messageUtils,
                    this.cbtBackupWorkerInfo.getCbtBackupStatus(), this.cbtBackupWorkerInfo.getTaskContext(),
                    cbtTargetVolumeHandler, utils, this.cbtBackupWorkerInfo.getStorageSpaceHandler(),
                    this.cbtBackupWorkerInfo.getStorageResourceManager(), this.cbtBackupWorkerInfo.getVadpProxy(),this.messageSource, ossmProxyService);


            setupTargetVolumes();

            // A cancel during volume setup makes createDestinationHypervisorVolumes return early,
            // and this check stops before any backup work.
            if(JobAndTaskContextUtils.isJobCancelRequested(this.cbtBackupWorkerInfo.getTaskContext())) {
                this.cbtBackupWorkerInfo.setSuccess(false);
                String message = LogUtil.getMessage(null, LogMessages.BACKUP_CANCELLED);
                this.sourceVm.appendToLastErrorMessage(message);
                return this.cbtBackupWorkerInfo;
            }
            // runPreBackup creates the subfolder whose key runBackup passes on, and runPostBackup
            // reads the backupResult runBackup stored, so these calls cannot be reordered.
            processFLI();

            runPreBackup();

            runBackup();

            runPostBackup();

            // A cancel noticed after the backup is turned into an exception so the catch below
            // records the failure, rolls back new storage and logs the cancel with the requesting
            // user.
            if(JobAndTaskContextUtils.isJobCancelRequested(this.cbtBackupWorkerInfo.getTaskContext())) {
                this.cbtBackupWorkerInfo.setSuccess(false);
                String message = LogUtil.getMessage(null, LogMessages.BACKUP_CANCELLED);
                this.sourceVm.appendToLastErrorMessage(message);
                throw new XSBException(LogUtil.getMessage(null, LogMessages.CANCELIING_VADP_BACKUP));
            }

        }
        catch (Exception e) {
            logger.info("reason " + e);
            TaskContext taskContext = this.cbtBackupWorkerInfo.getTaskContext();
            // formatException gives null for a ProtectionException, so nothing more is appended
            // for it here; the summary message comes from the innermost cause.
            String msg = formatException(e);
            String sourceVmMessage = extractOriginalErrorException(e);
            FileCatalogExecutor fileExe = sourceVm.getFileCatalogExecutor();

            JobStatsParam param = getVmJobStatsParam(sourceVm.getName(), false, true,
                    JobSessionResourceStatistics.ResourceType.vm);
            commonProtectionUtil.setJobStatsForTheProtectionPolicy(statusUpdater, param);


            if (fileExe != null)
                fileExe.cancelFileCatalog();

            if (msg != null) {
                this.sourceVm.appendToLastErrorMessage(msg);
            }

            // Roll back newly allocated destination storage volumes
            rollbackStorageAllocation(sourceVm, taskContext);

            // The summary is marked FAILED with the extracted root-cause message.
            ResourceSummaryObserver  vmSummaryObserver = registerJobVmSummaryObserver();
            if (vmSummaryObserver != null) {
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS,  ResourceSummaryInfo.ResourceStatusType.FAILED.toString());
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, sourceVmMessage);
            }

            // if cancel requested
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                // The user who asked to cancel is read from the job context for the log; other
                // failures are logged by type in logVmBackupFailure.
                String requestUsername = (String) taskContext.getJobsessionContext().getProperty("request_username");

                LogUtil.jobLog (logger, LogUtil.LogType.ERROR, null, LogMessages.CANCELLING_CBT_BACKUP_CANCELLED_USER, requestUsername);
            } else {
                logVmBackupFailure(e);
            }
        }
        finally {
            // Runs on success, failure and early return alike, undoing earlier steps: the token
            // from the blocking manager, the active-resource entry, the VM counter from setup(),
            // the subfolder from runPreBackup and the admin session. Any error here is logged, not
            // thrown.
            try {
                if (useResourceManager && !useResourceManagerCallBack) {
                    resourceManager.releaseResourceToken(resourceToken);
                }

                logger.info("Removing VM " + sourceVm.getName() + "(" + sourceVm.getUuid() + ") from statusHandler");
                // Frees the VM's active-resource entry checked by isVmActive.
                concurrentResourceManager.removeActiveResource(VmConcurrentResource.from(sourceVm));
                this.cbtBackupWorkerInfo.getCbtBackupStatus().removeVm(sourceVm.getName());
                messageUtils.cbtInProgressMessage(this.cbtBackupWorkerInfo.getCbtBackupStatus().getMessage());

                if (destFolder != null) {
                    deleteSubFolderForClone();
                }
                authService.deleteSession(adminSessionId);
            }
            catch (Exception e) {
                LogUtil.jobLog (logger, LogUtil.LogType.ERROR, null,
                        LogMessages.EXCEPTION_OCCURRED_POST_PROCESSING_VM.toString(),
                        new Object [] {sourceVm.getName(), formatException(e)});
            }
        }

        // Storage usage is measured only for a successful backup; any error leaves 0.
        Long vmStorageUtilizationBytes = 0L;
        try {
            if (cbtBackupWorkerInfo.isSuccess()) {
                //Get the Storage Utilization
                vmStorageUtilizationBytes = getVmStorageUsage();
            }
        } catch (Exception e){
            logger.info("Unable to get Storage utilization for Vm " + e);
        }
        sourceVm.setVmStorageUtilizationBytes(vmStorageUtilizationBytes);

        // Several workers add to the same job-wide percent, so the read, add and write happen
        // under the updater's lock. Each worker adds its share from the info, truncated to int.
        synchronized (statusUpdater) {
            int currentPercent = statusUpdater.getPercentDone();
            currentPercent += (int)(cbtBackupWorkerInfo.getStatusPercent());
            statusUpdater.setPercentDone(currentPercent);
        }

        return this.cbtBackupWorkerInfo;
    }

    /**
     * Writes the job-log entry for a failure not caused by cancellation. ProtectionExceptions were
     * logged when created and are ignored; others are logged with their message, or, without one,
     * with a generic entry that is also added to the VM's last error.
     */
    private void logVmBackupFailure(Exception e) {

        logger.info("Backup failed for VM: " + sourceVm.getName(), e);

        try {
            throw e;
        }
        catch (ProtectionException e1) {

        }
        catch (Exception ex) {
            String msg = ex.getMessage();

            if ((msg != null) && (!msg.isEmpty())) {
                LogUtil.jobLog (logger, LogUtil.LogType.ERROR, null,
                        LogMessages.UNHANDLED_VM_BACKUP_EXCEPTION_MSG,
                        new Object [] {sourceVm.getName(), msg});
            } else {
                LogUtil.jobLog (logger, LogUtil.LogType.ERROR, null,
                        LogMessages.UNHANDLED_VM_BACKUP_EXCEPTION,
                        new Object [] {sourceVm.getName()});

                sourceVm.appendToLastErrorMessage(LogUtil.getMessage(null, LogMessages.UNHANDLED_VM_BACKUP_EXCEPTION_MSG, sourceVm.getName()));
            }
        }
    }

    /**
     * Calls vm.disableCBT with this task's session id as a string; vm is set only after init, and
     * exceptions reach the caller.
     */
    public void disableCBT() {

        try {
            vm.disableCBT(String.valueOf(cbtBackupWorkerInfo.getTaskContext().getSessionId()));
        }
        catch (Exception e) {

            throw e;
        }
    }

    /**
     * Drops words that start with "http" and are at least 50 characters long, splitting on single
     * spaces. If none is dropped the original text is returned untouched; otherwise the remaining
     * words are rejoined, each followed by a space. Null or empty input gives the fixed
     * placeholder text.
     */
    private String errorMessageFilter(String errorMessage){
        //make sure the message is good
        if(errorMessage == null || errorMessage.length() == 0){
            return "UNKNOW ERROR";
        }

        StringBuffer sb = new StringBuffer();
        boolean hasLongWord = false;
        try{
            String[] array = errorMessage.split(" ");
            for(String cur : array){
                if(cur.length() >= 50 &&  cur.startsWith("http") ){
                    hasLongWord = true;
                }else{
                    sb.append(cur).append(" ");
                }
            }

        }catch(Exception e){
            return errorMessage;
        }
        if(hasLongWord == false){
            return errorMessage;
        }
        return sb.toString();

    }


    /**
     * Finds the text shown as the VM's message in the summary. A ProtectionException keeps its own
     * message. Otherwise the cause chain is walked to the deepest cause with a message, preferring
     * the localized one, stopping early at a cause without a message or at the
     * VADP-candidate-not-found type, whose text wins. A null top message starts as the simple
     * class name, such as "NullPointerException".
     */
    private String extractOriginalErrorException(Exception e){
        String message = e.getMessage();
        String msg = null;

        if (e instanceof ProtectionException) {
            return message;
        }

        if (message == null) {
            message = e.getClass().getCanonicalName();

            if (message != null) {
                String[] msgArray = message.split("\\.");
                if (msgArray != null && msgArray.length > 0) {
                    message = msgArray[msgArray.length - 1];
                }
            }
        }

        Throwable root = e;
        Throwable inner = null;
        while ((inner = root.getCause())!= null) {
            msg = null;
            if (inner.getMessage() != null) {
                msg = inner.getMessage();
            }
            if (inner.getLocalizedMessage() != null) {
                msg = inner.getLocalizedMessage();
            }

            if (msg == null) {
                break;
            }

            if (inner.getClass().getName().endsWith("XSBVadpCandidateNotFoundException")) {
                message = inner.getLocalizedMessage();
                break;
            }

            message = msg;
            root = inner;
        }

        // Long link-like words are removed, and the result becomes the VM's last error only if
        // none was recorded before.
        message = errorMessageFilter(message);

        if (sourceVm != null && sourceVm.getLastErrorMessage() == null) {
            sourceVm.appendToLastErrorMessage(message);
        }

        return message;
    }

    /**
     * Builds the full text appended to the VM's last error, or null for a ProtectionException.
     * Each cause's message is put in front unless already contained, so "Backup failed" caused by
     * "Disk busy" gives "Disk busy Backup failed". A cause without a message contributes its class
     * name, and the VADP-candidate-not-found cause replaces everything and ends the walk.
     */
    private String formatException(Exception e){

        if (e instanceof ProtectionException) {
            return null;
        }

        String message = e.getMessage();
        if (message == null) {
            message = e.getClass().getCanonicalName();
        }

        String msg = null;

        Throwable root = e;
        Throwable inner = null;
        while ((inner = root.getCause())!= null) {
            msg = null;
            if (inner.getMessage() != null) {
                msg = inner.getMessage();
            }

            if (inner.getLocalizedMessage() != null) {
                msg = inner.getLocalizedMessage();
            }

            if (msg == null) {
                msg = inner.getClass().getCanonicalName();
            }

            if (inner.getClass().getName().endsWith("XSBVadpCandidateNotFoundException")) {
                message = inner.getLocalizedMessage();
                break;
            }


            if (!message.contains(msg)) {
                message = msg + " " + message;
            }
            root = inner;
        }

        String strippedMessage = message;
        // The two framework package prefixes are shortened to "..." and surrounding spaces are
        // trimmed.
        strippedMessage = message.replace("com.seldevel.ecx.", "...");
        strippedMessage = strippedMessage.replace("com.syncsort.dp.", "...");

        return strippedMessage.trim();
    }

    /**
     * Connects this worker to the hypervisor: loads the client for the VM's hypervisor, registers
     * the VM with the summary observer, fetches the live VM and its host's default pool, builds
     * the backup flags and copies the proxy and resource manager from the worker info. Failures in
     * the lookup block cancel any file catalog run and become one XSBException.
     */
    private void init(HypervisorVmInfo sourceVm) {
        cbtBackupWorkerInfo.getSourceVmInfo().getHypervisorInfo();

        hypervisorClient = HypervisorClientLoaderUtils.getHypervisorClient(jobHypervisorClientLoader, cbtBackupWorkerInfo.getSourceVmInfo().getHypervisorInfo(), cbtBackupWorkerInfo.getTaskContext());

        // A first value from the VM info, replaced below by a fresh lookup on the server.
        vm = sourceVm.getHypervisorVM();

        // Name, key, location, host and disk count are published before any backup work, so a VM
        // that fails later still shows these fields.
        ResourceSummaryObserver vmSummaryObserver = jobObeserverHandler.registerJobVmSummaryObserver(cbtBackupWorkerInfo.getTaskContext(), sourceVm.getUuid());
        if(vmSummaryObserver != null) {
            vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_NAME, sourceVm.getName());
            vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VMPK, sourceVm.getUuid());
            if(sourceVm.getLocation() != null) {
                vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_RESOURCE_LOCATION, sourceVm.getLocation());
            }
            vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_HOST, sourceVm.getHostName());
            vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VMDK_COUNT, sourceVm.getVirtualDisks().size());
        }

        try
        {
            logger.info("Adding VM " + sourceVm.getName() + "(" + sourceVm.getUuid() +  ") to statusHandler");
            // The fresh lookup by UUID also replaces the VM handle on the info, so later phases
            // use the server's current view.
            vm = hypervisorClient.getServer().getVirtualMachine(sourceVm.getUuid());
            sourceVm.setHypervisorVM(vm);
            HypervisorHost host = vm.getHost();
            defaultPool = host.getDefaultResourcePool();

            destFolderKey = null;
            if (destFolder != null) {
                destFolderKey = destFolder.getKey();
            }
            defaultPoolKey = null;
            if (defaultPool != null) {
                defaultPoolKey = defaultPool.getKey();
            }

            // should have been set during discovery, but just in case
            cbtBackupWorkerInfo.setSuccess(false);
            // Overwrite is always set; quiesce is added for application-consistent backups and
            // full-mode VADP when VADP is used for base copies, combined by bitwise OR.
            int backupFlags = VsphereProvider.BackupVMOptions.BACKUP_VM_OVERWRITE.getFlag();
            if (cbtBackupWorkerInfo.isAppConsistent()) {
                backupFlags |= VsphereProvider.BackupVMOptions.BACKUP_VM_QUIESCE.getFlag();
            }
            if (cbtBackupWorkerInfo.getUuseVadpForBase())
            {
                if (sourceVm.getHypervisorType().equalsIgnoreCase("vmware")) {
                    logger.info(String.format("Using VADP for the backup of virtual machine %s", sourceVm.getName()));
                }

                backupFlags  |= VsphereProvider.BackupVMOptions.BACKUP_VM_FULLMODE_VADP.getFlag();
            }
            else if (sourceVm.getHypervisorType().equalsIgnoreCase("vmware")){
                logger.info(String.format("Using Clone for the backup of virtual machine %s", sourceVm.getName()));
            }


            logger.info(LogUtil.getMessage(null,
                    LogMessages.FLAGS_CBT_BACKUP,
                    new Object [] {sourceVm.getName(), backupFlags, backupResult==null?"base":"incremental"} ));


            sourceVm.getOptions().setBackupFlag(backupFlags);

            // Adds the VM to the progress status with no progress data yet and publishes the
            // status message.
            cbtBackupWorkerInfo.getCbtBackupStatus().reportProgress(sourceVm.getName(),null);
            messageUtils.cbtInProgressMessage(cbtBackupWorkerInfo.getCbtBackupStatus().getMessage());
            sourceVm.getOptions().setVadpProxy(cbtBackupWorkerInfo.getVadpProxy());
            this.resourceManager = cbtBackupWorkerInfo.getResourceManager();

        }
        catch (Exception e)
        {
            FileCatalogExecutor fileExe = sourceVm.getFileCatalogExecutor();
            if (fileExe != null)
                fileExe.cancelFileCatalog();

            throw new XSBException(LogUtil.getMessage(null,
                    LogMessages.UNABLE_GET_VM_UNABLE_CREATE_SUB_FOLDER,
                    new Object [] {sourceVm.getName(), sourceVm.getUuid(), e.getMessage()}));
        }
    }

    /**
     * Deletes VM snapshots left by earlier runs. Snapshots recognized by isEcxSnapshot whose name
     * contains this policy's name are removed, except a backup-prefixed one whose key equals the
     * previous result's snapshot id. Backup-prefixed snapshots of other policies are removed only
     * after two days. Errors are logged, cancel any file catalog run and do not stop the backup.
     */
    private void removeLeftOverSnapshots(HypervisorVmInfo vmInfo) {
        try
        {
            HypervisorVirtualMachine vm = hypervisorClient.getServer().getVirtualMachine(vmInfo.getUuid());
            Collection<HypervisorVirtualMachineSnapshot> vSnapshots = vm.getSnapshots();
            if (vSnapshots == null) {
                // no snapshots for the VM.
                return;
            }

            for (HypervisorVirtualMachineSnapshot vSnapshot : vSnapshots) {
                String snapshotName = vSnapshot.getName();
                String policyName = cbtBackupWorkerInfo.getTaskContext().getJobsessionContext().getPolicySnapshot().getPolicyName();
                if (isEcxSnapshot(snapshotName) && snapshotName.contains(policyName)) {

                    // This snapshot is the one recorded in the previous result, so it stays.
                    if (backupResult != null && snapshotName.startsWith("SPPBackup-") && vSnapshot.getKey().equals(backupResult.getSnapshotId())) {
                        continue;
                    }
                    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                            LogMessages.REMOVE_LEFTOVER_VMSNAPSHOT,
                            new Object[]{snapshotName, vmInfo.getName()});
                    vSnapshot.delete();
                }else if (snapshotName.startsWith("SPPBackup-")) {
                        long snapAge = System.currentTimeMillis() - vSnapshot.getSnapshotCreationTime();
                        // Two days: 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, counted from the
                        // snapshot's creation time.
                        if (snapAge > 2 * 24 * 60 * 60 * 1000L) {
                            vSnapshot.delete();
                        }
                }
            }
        }
        catch (Exception e)
        {
            FileCatalogExecutor fileExe = vmInfo.getFileCatalogExecutor();
            if (fileExe != null)
                fileExe.cancelFileCatalog();

            String message = LogUtil.getMessage(null, LogMessages.ERROR_FIND_REMOVE_VMSNAPSHOTS, new Object [] {vmInfo.getName()});
            logger.info(message);
            logger.info("removeLeftOverSnapshots", e);
        }
    }

    /**
     * Matches either prefix anywhere in the name; both checks are needed because the longer prefix
     * does not contain the shorter one.
     */
    private boolean isEcxSnapshot(String snapshotName) {

        if (snapshotName.contains("SPP-"))
            return true;
        if (snapshotName.contains("SPPBackup-"))
            return true;

        return false;
    }

    /**
     * Chooses a destination volume for every source datastore of the VM and records it on the VM
     * info, its group or its host. Destinations already stored on the group or in the per-host
     * mapping are reused; otherwise a target volume handler finds or creates one. Destination
     * flags and a deleted previous backup folder force a base backup.
     */
    private void createDestinationHypervisorVolumes()
    {
        // The lock is on the class, so across all workers in the process only one selects or
        // creates destinations at a time; workers of the same group or host then read the
        // destination an earlier worker stored instead of making another.
        synchronized(CbtBackupWorker.class)
        {
            // A cancelled job returns here without destinations; call() checks cancellation right
            // after and stops.
            if (JobAndTaskContextUtils.isJobCancelRequested(cbtBackupWorkerInfo.getTaskContext())) {
                return;
            }

            logger.info("Setting up target volumes for vm name " + cbtBackupWorkerInfo.getSourceVmInfo().getName());

            HypervisorVmInfo.HypervisorVMGroupInfo vmGroupInfo = cbtBackupWorkerInfo.getVmGroupInfo();
            HypervisorHostInfo sourceHostInfo = cbtBackupWorkerInfo.getSourceHostInfo();
            HypervisorVmInfo sourceVm = cbtBackupWorkerInfo.getSourceVmInfo();

            if (sourceVm.getHypervisorType().equalsIgnoreCase("VMWARE"))
            {
                List<HypervisorVmInfo.HypervisorVolumeInfo> sourceVolumes = sourceVm.getHypervisorVolumes();
                for (HypervisorVmInfo.HypervisorVolumeInfo sourceVolume : sourceVolumes){

                    if (sourceVolume.getHypervisorVolume() == null)
                    {
                        // throw exception
                        throw new XSBException(LogUtil.getMessage(null, LogMessages.VOLUME_DETAILS, new Object [] {sourceVolume.getVolumeName()}));
                    }

                    sourceVm.getVirtualDisks();
                    String name = sourceVm.getName();
                    logger.info("Checking volumes for VM " + name + " -> " + sourceVolume.getHypervisorVolume().getName());
                    HypervisorVmInfo.HypervisorVolumeInfo destVolume = null;
                    // VMs in a group share one destination kept on the group info; others look it
                    // up by host key, optionally as mounted on all hosts.
                    if (sourceVm.getVmGroupId() != null)
                    {
                        logger.info("Getting volume with groupId " + sourceVm.getVmGroupId());
                        destVolume = vmGroupInfo.getDestinationHypervisorVolume();
                    } else
                    {
                    	logger.info("Getting volume by vmKey volume mapping :: " + sourceVm.getHostkey());
                        destVolume = sourceVolume.getDestinationHypervisorVolume(sourceVm.getHostkey(), this.mountTargetDatastoreOnAllHosts);
                    }

                    if (destVolume == null)
                    {
                    	logger.info("destVolume is null ,getting target volume handler");
                        //not present in the map lets create the volume
                        CbtTargetVolumeHandler targetVolumeHandler = getTargetVolumeHandler(sourceVolume);

                        // With the skip flag the handler returns a storage volume destination;
                        // otherwise a datastore destination.
                        if(this.skipvadptargetdatastore)
                        {
                        	logger.info("Skipping vadp target datastore");
                            destVolume = targetVolumeHandler.getTargetStorageVolume(sourceVm, sourceVolume);
                        }
                        else
                        {
                            destVolume= targetVolumeHandler.getTargetVolume(sourceVm, sourceVolume);
                        }

                        hypervisorDestinationVolumes = targetVolumeHandler.getVolumeMapping();
                    }

                    if(destVolume == null)
                    {
                    	logger.info("destVolume is null");
                    }
                    else
                    {
                    	logger.info("destVolume " + destVolume.getVolumeName());
                    }


                    if (destVolume.isForceBase())
                    {
                        sourceVm.setForceBase(true);
                    }

                    if (destVolume.isFirstUse())
                    {
                        sourceVm.setFirstUse(true);
                    }

                    // If the folder of the last successful backup is gone from the destination
                    // storage, the next copy must be a base.
                    if (isVmPathVolumeDeleted(sourceVm , destVolume, cbtBackupWorkerInfo.getTaskContext())) {
                        sourceVm.setForceBase(true);
                    }

                    // Group VMs record the destination under the group id and on the group info
                    // for the next member; other VMs record it as the volume's plain destination.
                    if (sourceVm.getVmGroupId() != null)
                    {
                        sourceVolume.addDestinationStorageVolumeInfo(destVolume.getDestinationStorageVolumeInfo(sourceVm.getVmGroupId()), true);
                        vmGroupInfo.setDestinationHypervisorVolume(destVolume);
                        sourceVolume.addDestinationHypervisorVolumeMap(sourceVm.getVmGroupId(), destVolume);
                        sourceVm.setVmGroupVolumeInfo(destVolume.getDestinationStorageVolumeInfo(sourceVm.getVmGroupId()));
                    }
                    else
                    {
                        sourceVolume.addDestinationStorageVolumeInfo(destVolume.getDestinationStorageVolumeInfo(), true);
                        sourceVolume.setDestinationHypervisorVolume(destVolume);
                        try {
                            sourceVm.setVmGroupVolumeInfo(destVolume.getDestinationStorageVolumeInfo());
                        }
                        catch(Exception e){

                            logger.info("Error setting vmgroupvolinfo: ", e);

                        }
                    }

                    HypervisorVmInfo.HypervisorVolumeInfo destHvVolInfo = sourceVolume.getDestinationHypervisorVolume();
                    if(destHvVolInfo != null){
                        Set<StorageVolumeInfo> destStorageVols = destHvVolInfo.getDestinationStorageVolumesInfo();
                        logger.info("dest storage vols " + destStorageVols );

                    }


                    sourceVm.addDestinationVolume(destVolume);
                }
            }
            else //HYPER-V
            {
            	// For Hyper-V a single target shares the host's destination, and every chosen
            	// destination is stored on the host info for the following volumes or VMs.
            	logger.info("Getting dest volume for Hyperv Vm");
                for (HypervisorVmInfo.HypervisorVolumeInfo sourceVolume : sourceVm.getHypervisorVolumes()) {
                    if (sourceVolume.getHypervisorVolume() == null)
                    {
                        // throw exception
                        throw new XSBException(LogUtil.getMessage(null, LogMessages.VOLUME_DETAILS, new Object [] {sourceVolume.getVolumeName()}));
                    }

                    HypervisorVmInfo.HypervisorVolumeInfo destVolume = null;

                    //Get the destination volume from the associated datastore map
                    if (cbtBackupWorkerInfo.getIsSingleTarget()) {
                        destVolume = sourceHostInfo.getDestinationHypervisorVolume();
                    } else {
                        destVolume = sourceVolume.getDestinationHypervisorVolume(sourceVm.getHostkey(), this.mountTargetDatastoreOnAllHosts);
                    }

                    if (destVolume == null)
                    {
                        //not present in the map lets create the volume
                        CbtTargetVolumeHandler targetVolumeHandler = getTargetVolumeHandler(sourceVolume);
                        destVolume = targetVolumeHandler.getTargetVolume(sourceVm, sourceVolume);
                    }

                    if (destVolume.isForceBase())
                    {
                        sourceVm.setForceBase(true);
                    }

                    if (destVolume.isFirstUse())
                    {
                        sourceVm.setFirstUse(true);
                    }

                    sourceVolume.setDestinationHypervisorVolume(destVolume);
                    sourceVm.addDestinationVolume(destVolume);
                    sourceHostInfo.setDestinationHypervisorVolume(destVolume);
                }
            }

            TaskContext taskContext = cbtBackupWorkerInfo.getTaskContext();

            String jobSessionId = Long.toString(taskContext.getJobsessionContext().getSessionId());
            for (HypervisorVmInfo.HypervisorVolumeInfo destVolume : sourceVm.getDestinationVolumes()) {
                String volumeKey = destVolume.getVolumeKey();
                // record the job session against each destination storage volume
                protectionJobsTracker.addJobToStorageVolumes(volumeKey, jobSessionId);
            }
        }
    }

    /**
     * Finds the handler for the storage behind this source datastore. The policy's volume mapping
     * is searched for the source volume key, ignoring case; failing that, destinations are matched
     * against the catalog's volumes from the latest sessions. With no match the policy handler
     * itself is used; with one, a new handler is made for the destination's type.
     */
    private CbtTargetVolumeHandler getTargetVolumeHandler(HypervisorVmInfo.HypervisorVolumeInfo sourceVolume) {

        CbtTargetVolumeHandler policyTargetVolumeHandler = cbtBackupWorkerInfo.getTargetVolumeHandler();
        Set<HypervisorVADPBackupInfo.HypervisorVolumeDestination> dsDestinations = policyTargetVolumeHandler.getVolumeMapping();


        HypervisorVolume srcHypervisorVolume = sourceVolume.getHypervisorVolume();

        HypervisorVADPBackupInfo.HypervisorVolumeDestination currentDestination = null;

        //Match using the source primary key to find the correct match
        for(HypervisorVADPBackupInfo.HypervisorVolumeDestination dsDestination : dsDestinations){
            if(dsDestination.getHypervisorSrcVolumePk().equalsIgnoreCase(srcHypervisorVolume.getKey()) ){
                logger.info("Volume mapping found matching source Hypervisor dest volume sourcepk to Src volume pk :::" + dsDestination.getHypervisorSrcVolumePk());
                currentDestination = dsDestination;
                break;
            }

        }

        //Fall back methods to use latest destination volumes from sesion
        if(currentDestination == null){
            logger.info("Fall back methods to find latest destination volumes latest session first");
            List<HypervisorVolumeDTO> hypervisorVolumesDtos = commonProtectionUtil.getHypervisorVolumesLatestFirst(cbtBackupWorkerInfo.getTaskContext(), this.protectionCatalogProvider);

            for(HypervisorVADPBackupInfo.HypervisorVolumeDestination dsDestination : dsDestinations){

                for(HypervisorVolumeDTO hypervisorVolume : hypervisorVolumesDtos){
                    if(dsDestination.getHypervisorSrcVolumePk().equalsIgnoreCase(hypervisorVolume.getPrimaryKey()) ){
                        currentDestination = dsDestination;
                        break;
                    }
                }



            }
        }

        if(currentDestination == null){
            return policyTargetVolumeHandler;
        }

        CbtTargetVolumeHandler newTargetVolumeHandler = null;
        /** The correct dest storage provider to be used */
        HypervisorVADPBackupInfo.StorageProviderType destSp = currentDestination.getStorageProvider();
        String dsDestinationType = destSp.toString();
        // The policy handler must be a CbtTargetVolumeHandlerBase for this cast; the storage
        // server found here decides the transport type below.
        StorageServer storageServer = ((CbtTargetVolumeHandlerBase)policyTargetVolumeHandler).getStorageServer(currentDestination.getStorageId());

        // For type vmware the handler type is CIFS when the server has transport encryption
        // enabled and NFS otherwise; other hypervisors keep the provider type from the mapping.
        if(storageServer != null && this.vm.getHypervisorType().equalsIgnoreCase("vmware")
                && storageServer.isTransportEncryptionEnabled()){
            dsDestinationType = "CIFS";
        }else if(this.vm.getHypervisorType().equalsIgnoreCase("vmware")){
            dsDestinationType = "NFS";
        }


        newTargetVolumeHandler = getTargetVolumeHandler(dsDestinationType);
        newTargetVolumeHandler.initalizeHandler(cbtBackupWorkerInfo.getVmGroupHandler(), cbtBackupWorkerInfo.getResourceLoadBalanceGroupHandler());

        return newTargetVolumeHandler;


    }

    /**
     * Gets a handler of the named type from the factory, throwing when none exists, and copies the
     * policy handler's destination target, resources and volume mapping into it so both see the
     * same destinations.
     */
    private CbtTargetVolumeHandler getTargetVolumeHandler(String type) {

        CbtTargetVolumeHandler policyTargetVolumeHandler = cbtBackupWorkerInfo.getTargetVolumeHandler();

        CbtTargetVolumeHandler targetVolumeHandler = volumeHandlerFactory.getTargetVolumeHandler(type);
        if (targetVolumeHandler == null) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.FAILED_GET_VADP_VOLUME_HANDLER, new Object[]{type}));
        }
        targetVolumeHandler.initalizeHandler(cbtBackupWorkerInfo.getVmGroupHandler(),  cbtBackupWorkerInfo.getResourceLoadBalanceGroupHandler());

        Map<String, Object> destinationTarget = policyTargetVolumeHandler.getDestinationTarget();
        List<Object> destinationResource = policyTargetVolumeHandler.getDestinationResource();
        Set<HypervisorVADPBackupInfo.HypervisorVolumeDestination> dsDestinations = policyTargetVolumeHandler.getVolumeMapping();

        // Now we pass the location and target mapping info into the new VolumeHandler
        targetVolumeHandler.setTargetAndMappingInfo(destinationTarget, destinationResource, dsDestinations,cbtBackupWorkerInfo.getTaskContext());

        return targetVolumeHandler;


    }

    /**
     * Builds source datastore key to destination datastore key for the datastore path, skipping
     * source volumes without a destination. It also fills destVolumeMap from the first storage
     * controller, but only while that map is still empty.
     */
    private Map<String, String> getSourceToDestinationVolumeMappings() {

        Map<String, String> destVolMap = new HashMap<String, String>();
        Map<String, String> mappings = new HashMap<String, String>();
        List<HypervisorVmInfo.HypervisorVolumeInfo> sourceVolumes = cbtBackupWorkerInfo.getSourceVmInfo().getHypervisorVolumes();
        for (HypervisorVmInfo.HypervisorVolumeInfo sourceVolumeInfo : sourceVolumes) {
            HypervisorVmInfo.HypervisorVolumeInfo destVolumeInfo = sourceVolumeInfo.getDestinationHypervisorVolume();
            if (destVolumeInfo != null) {
                mappings.put(sourceVolumeInfo.getHypervisorVolume().getKey(), destVolumeInfo.getHypervisorVolume().getKey());

                StorageVolumeInfo storageVolumeInfo = sourceVolumeInfo.getDestinationHypervisorVolume().getDestinationStorageVolumeInfo();
                if (storageVolumeInfo != null && storageVolumeInfo.getStorageVolume() != null) {
                    destVolMap.put(storageVolumeInfo.getStorageVolume().getName(), storageVolumeInfo.getStorageVolume().getKey());
                }

                 HypervisorStorageMapInfo mapInfo = destVolumeInfo.getVolumeStorageMapInfo();
                if(destVolumeMap.size() == 0 && mapInfo != null && mapInfo.getControllerAndVolumes() != null && mapInfo.getControllerAndVolumes().size() >0){
                    HypervisorStorageMapInfo.StorageControllerAndVolume controller = mapInfo.getControllerAndVolumes().get(0);
                    if(controller != null && controller.getVolumeInfo() != null && controller.getVolumeInfo().getStorageVolume()!=null){
                        destVolumeMap.put(controller.getVolumeInfo().getStorageVolume().getName(), controller.getVolumeInfo().getStorageVolume().getKey());
                    }
                }
            }
        }
        return mappings;
    }

    /**
     * Measures the storage used by this VM's backup. Each backed-up disk's folder is tied to the
     * target storage volume of the source disk with the same UUID or backing UUID; each distinct
     * folder's size is read from storage and summed, and pool deduplication and compression ratios
     * are added to the VM info. Non-vmware VMs report 0.
     */
    private Long getVmStorageUsage() {

        if (!this.vm.getHypervisorType().equalsIgnoreCase("vmware")) {
            return 0L;
        }

        List<HypervisorVmInfo.HypervisorVolumeInfo> sourceVolumes = cbtBackupWorkerInfo.getSourceVmInfo().getHypervisorVolumes();
        Map<String, StorageVolumeInfo> sourceToDesnStorageVolumeMapping = getSourceToDestinationStorageVolumeInfoMappings();

        HypervisorBackupVmResult.Destination destination = backupResult.getDestination();
        HypervisorBackupVmResult.VolumeAttr volumeAttr = backupResult.getDestVolume();
        logger.info("Destination " + destination + " vollattr " + volumeAttr);
        List<HypervisorBackupDisk> destinationDisks = backupResult.getDisks();
        List<HypervisorVmInfo.HypervisorVirtualDiskInfo> disks = cbtBackupWorkerInfo.getSourceVmInfo().getVirtualDisks();
        HypervisorVmInfo vmInfo = cbtBackupWorkerInfo.getSourceVmInfo();

        Map<String,StorageVolumeInfo> pathToStorageVolumeInfoMapping = new HashMap<>();

        for(HypervisorBackupDisk vDisk: destinationDisks){
            String destnPath = vDisk.getDestinationPath();
            // filteredPath is only logged; the folder key is the destination path without its file
            // name.
            String filteredPath = getFilteredFolderPathOnVolume(destnPath);
            String uniquePath = getUniqueFolderPathAcrossDs(destnPath);
            logger.info(" Destination Disk path " + destnPath + " filtered path " +filteredPath + " uniquePath " + uniquePath);
            // A disk without a destination path stops the measurement; call() catches this and
            // keeps usage at 0.
            if(uniquePath == null){
                String eMsg = "Storage path not found for disk " + vDisk.getDestinationPath();
                logger.info(eMsg);
                throw new XSBException(eMsg);
            }

            for(HypervisorVmInfo.HypervisorVirtualDiskInfo diskInfo : disks) {
                boolean matchFound = false;
                if(diskInfo != null ) {
                    HypervisorVirtualDiskDTO hvDisk = diskInfo.getVirtualDisk();

                    if (hvDisk != null) {
                        String volName = hvDisk.getVolumeName();
                        String key = hvDisk.getVolumeKey();
                        String volumeId = hvDisk.getVolumeId();
                        String vmId = hvDisk.getVmId();
                        logger.info("volume name " + volName + " key " +key + " volumeId " + volumeId + " vmid " + vmId );
                        if (hvDisk.getUUID()!= null && hvDisk.getUUID().equalsIgnoreCase(vDisk.getSourceUuid())) {
                            matchFound = true;
                        }

                        if (hvDisk.getBackingUuid() != null   && hvDisk.getBackingUuid().equalsIgnoreCase(vDisk.getSourceUuid())) {
                            matchFound = true;
                        }

                        if (matchFound) {
                            StorageVolumeInfo storageVolInfo = sourceToDesnStorageVolumeMapping.get(key);
                            if (storageVolInfo != null) {
                                // Disks sharing a folder write the same key, so each folder's size
                                // is counted once.
                                pathToStorageVolumeInfoMapping.put(uniquePath, storageVolInfo);
                            }

                        }
                    }
                }
            }
        }

        long totalSize = 0;

        String poolId = null;
        StorageServer server=null;
        for(Map.Entry<String, StorageVolumeInfo> entry : pathToStorageVolumeInfoMapping.entrySet() ){
            String path = entry.getKey();
            StorageVolumeInfo storageVolumeInfo = entry.getValue();
            if(storageVolumeInfo != null){

                StorageVolume storageVolume = storageVolumeInfo.getStorageVolume();
                String[] pathWords = splitPathString(path);
                // The datastore prefix is removed so the folder path is relative to the storage
                // volume; a path that does not split gives null.
                String filteredPath = pathWords == null ? null : pathWords[1];
                logger.info(" Calling rest APi for path " + path + " filetered path " + filteredPath + " on volume " + storageVolume.getName());

                try {
                    StorageFolder folder = storageVolume.getStorageFolder(filteredPath);
                    // Folder size arrives as text and is parsed as a long; a folder path error
                    // skips only that folder.
                    long folderSize = Long.parseLong(folder.getSize());
                    totalSize += folderSize;
                    try {
                        // Pool ratios are optional: a connection or pool lookup failure is logged
                        // and the folder size still counts.
                        poolId = storageVolume.getStoragePoolId();
                        server = (StorageServer) storageVolume.getPathParent();
                        StoragePool pool = server.getStoragePool(poolId);
                        HypervisorVirtualMachineDTO.vmDedupCompressionInfo vmDedupCompressionInfo = new HypervisorVirtualMachineDTO.vmDedupCompressionInfo();
                        vmDedupCompressionInfo.setPoolId(poolId);
                        vmDedupCompressionInfo.setVolName(storageVolume.getName());
                        vmDedupCompressionInfo.setStorageId(server.getStorageId());
                        vmDedupCompressionInfo.setCompressionRation(pool.getCompressionRatio());
                        vmDedupCompressionInfo.setDeduplicationRatio(pool.getDeduplicationRatio());
                        vmInfo.addVmDedupCompressionInfo(vmDedupCompressionInfo);
                    } catch (StorageConnectionException|StoragePoolGetException e) {
                        logger.info("Unable to get Storage pool info , reason" + e);
                    }
                } catch (StorageFolderPathException e) {
                    logger.info("Unable to get Storage Folder information on vsnap " + e);
                }
            }
        }
        return totalSize;
    }


    /**
     * Cuts the file name off a disk path at the last File.separator of the running platform, so
     * "[ds1] vm1/vm1.vmdk" gives "[ds1] vm1". A path with no separator makes substring throw.
     */
    private String getUniqueFolderPathAcrossDs(String path){
        if(path == null){
            logger.info("completed folder path is null .." + path);
            return null;
        }
        String uniquePath = path.substring(0,path.lastIndexOf(File.separator));
        logger.info("unique path is " + uniquePath);
        if(uniquePath == null){
            return null;
        }
        return uniquePath;
    }

    /**
     * Returns the folder part of a disk path after its datastore prefix: "[ds1] vm1/vm1.vmdk"
     * gives "vm1", and a remainder without a separator is returned as is. Null or unsplittable
     * paths give null.
     */
    private String getFilteredFolderPathOnVolume(String path) {
        String nativeDir = null;

        if(path == null){
            logger.info("completed folder path is null .." + path);
            return null;
        }

        String words[] = splitPathString(path);

        if(words == null || words[1] == null){
            logger.info("folder path is incorrect" + path);
            return null;
        }

        try {

            if(words[1].contains(File.separator)) {
                nativeDir = words[1].substring(0, words[1].lastIndexOf(File.separator));
            }else{
                nativeDir = words[1];
            }

        }catch(Exception e){
            logger.info("Error while parsing path " + e.getLocalizedMessage());
            return words[1];
        }
        return nativeDir;
    }

    /**
     * Splits "[ds1] vm1/vm1.vmdk" into "[ds1] " and "vm1/vm1.vmdk". Returns null when there is no
     * bracketed prefix followed by whitespace, or when the path is null.
     */
    public String[] splitPathString(String path){
        try {
            String[] pathWords = new String[2];
            // The greedy pattern spans from the first "[" to the last "]" followed by whitespace,
            // so a bracket later in the name extends the prefix.
            Pattern pattern = Pattern.compile("(\\[.*\\]\\s)");
            Matcher m = pattern.matcher(path);

            // group(0) throws below when the datastore prefix is missing
            m.find();

            String group0 = m.group(0);
            pathWords[0] = group0;
            // replace removes every occurrence of the prefix, not only the leading one.
            String nativeDir = path.replace(group0,"");
            System.out.println("group 0"+ group0);
            logger.info("datastore name " + group0 + " native dir path " + nativeDir);
            pathWords[1] = nativeDir;
            return pathWords;

        }catch(Exception e){
            System.out.println("Exception " + e);
            return null;
        }
    }

    /**
     * Builds source datastore key to destination storage volume info for the storage-volume path,
     * using the group-specific destination for grouped VMs, and records each volume's name and key
     * in destVolumeMap. The emptiness check runs after each source volume, so it throws only when
     * no volume so far has a mapping: an unmapped first volume fails, an unmapped later one is
     * skipped.
     */
    private Map<String, StorageVolumeInfo> getSourceToDestinationStorageVolumeInfoMappings() {
        Map<String, StorageVolumeInfo> mappings = new HashMap<String, StorageVolumeInfo>();
        List<HypervisorVmInfo.HypervisorVolumeInfo> sourceVolumes = cbtBackupWorkerInfo.getSourceVmInfo().getHypervisorVolumes();
        for (HypervisorVmInfo.HypervisorVolumeInfo sourceVolumeInfo : sourceVolumes) {
            logger.info("sourceVM " + cbtBackupWorkerInfo.getSourceVmInfo().getName() + " -> " + sourceVolumeInfo.getVolumeName());
            StorageVolumeInfo destVolumeInfo = null;
            if (cbtBackupWorkerInfo.getSourceVmInfo().getVmGroupId() != null) {
                destVolumeInfo = sourceVolumeInfo.getDestinationStorageVolumeInfo(cbtBackupWorkerInfo.getSourceVmInfo().getVmGroupId());
            } else {
                destVolumeInfo = sourceVolumeInfo.getDestinationStorageVolumeInfo();
            }
            if (destVolumeInfo != null) {
                mappings.put(sourceVolumeInfo.getHypervisorVolume().getKey(), destVolumeInfo);
                if(destVolumeInfo != null && destVolumeInfo.getStorageVolume() != null){
                    destVolumeMap.put(destVolumeInfo.getStorageVolume().getName(), destVolumeInfo.getStorageVolume().getKey());
                }
            }
            if(mappings == null || mappings.isEmpty()){
                String msg = "Unable to find storage mapping for " + sourceVolumeInfo.getHypervisorVolume().getName() + " for " + cbtBackupWorkerInfo.getSourceVmInfo().getName();
                logger.info(msg);
                throw new XSBException(msg);
            }
        }
        return mappings;
    }

    /**
     * Formats the local time after a short pause as year, month, day, a dash, hours, minutes,
     * seconds, a dash and milliseconds; the month gets 1 added because Calendar months start at 0,
     * and milliseconds are not padded, so 45 ms ends in "-45".
     */
    private String getBackupTimeStamp() {
        globalWait();
        Calendar cal = Calendar.getInstance();

        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb);
        formatter.format("%04d%02d%02d-%02d%02d%02d-%d",
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND),
                cal.get(Calendar.MILLISECOND));
        formatter.close();
        return sb.toString();
    }

    /**
     * Sleeps about two milliseconds; an interrupt is logged and the timestamp is still made.
     */
    private synchronized void globalWait() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                    LogMessages.GLOBAL_WAIT_THREAD);
        }
    }

    /**
     * Creates a folder for this backup under the VM's folder path in its datacenter, named from
     * the workflow id and the VM UUID, and stores it and its key for the datastore backup call.
     * Fails when the VM cannot be fetched, does not support backup, or the folder cannot be made.
     */
    private void createSubFolderForClone() throws Exception {
        HypervisorVmInfo sourceVm = cbtBackupWorkerInfo.getSourceVmInfo();
        HypervisorVirtualMachine vm = null;
        try {

            vm = hypervisorClient.getServer().getVirtualMachine(sourceVm.getUuid());
            sourceVm.setHypervisorVM(vm);
        } catch (Exception e) {
            throw new XSBException(LogUtil.getMessage(null,
                    LogMessages.UNABLE_GET_VM_UNABLE_CREATE_SUB_FOLDER,
                    new Object[]{sourceVm.getName(), sourceVm.getUuid(), e.getMessage()}));
        }

        if (!vm.supportsBackup()) {
            throw new XSBException(LogUtil.getMessage(null,
                    LogMessages.VM_VADP_NOT_SUPPORTED,
                    new Object[]{sourceVm.getName()}));
        }

        VMPath vmPath = new VMPath(vm.getPathParent());
        destDatacenter = vmPath.getDatacenter();
        String vmFolderPath = vmPath.getVMFolderPath();

        Collection<HypervisorVirtualDatacenter> dcs = hypervisorClient.getServer().getDatacenters();
        if (dcs != null)
        {
            for (HypervisorVirtualDatacenter dc : dcs)
            {
                if (dc.getName().equalsIgnoreCase(destDatacenter))
                {
                    // Suffix example: workflow id "17" and a UUID hash of 255 give "17_ff"; a
                    // negative hash prints as eight hex digits.
                    vmFolderPath += swfId + "_" + Integer.toHexString(sourceVm.getUuid().hashCode());
                    logger.info(String.format("Create subfolder for vm: %s Path: %s",sourceVm.getName(),vmFolderPath) );
                    try
                    {
                        destFolder = dc.createVmFolder(vmFolderPath);
                        // the backup names the folder by its key, which init() read before the folder was made
                        destFolderKey = destFolder == null ? null : destFolder.getKey();
                    }
                    catch (Exception e)
                    {
                        throw new XSBException(LogUtil.getMessage(null,
                                LogMessages.VM_UNABLE_CREATE_SUB_FOLDER,
                                new Object [] {vm.getName(), sourceVm.getUuid(), e.getMessage()}));
                    }
                    // Only the first datacenter whose name matches, ignoring case, is used; with
                    // no match no folder is created and destFolder stays null.
                    break;
                }
            }
        }
    }


    /**
     * Called from call()'s finally block only when a folder was created.
     */
    private void deleteSubFolderForClone()
    {
        destFolder.remove(false);
    }



    /**
     * Sets the log markers from the task context; missing parts are passed as null, and nothing is
     * set without a task context.
     */
    private void setJobsessionMarkers() {

        String jobsessionId = null;
        String taskId = null;
        String policyId = null;
        String jobId = null;

        TaskContext tc = this.cbtBackupWorkerInfo.getTaskContext();

        if (tc != null) {

            if (tc.getSessionId() != null) {
                jobsessionId = tc.getSessionId().toString();
            }

            if (tc.getTaskId() != null) {
                taskId = tc.getTaskId().toString();
            }

            com.syncsort.dp.xsb.job.JobsessionContext sc = tc.getJobsessionContext();
            if (sc != null) {
                if (sc.getPolicySnapshot()!= null && sc.getPolicySnapshot().getId() != null) {
                    policyId = sc.getPolicySnapshot().getId().toString();
                }

                if (sc.getJobId() != null) {
                    jobId = sc.getJobId();
                }

            }

            LogUtil.setJobMarkers(jobsessionId, taskId, policyId, jobId);
        }
    }

    /**
     * Returns the job's summary observer with this VM registered under its UUID, registering the
     * job under key jobId_sessionId when needed. On any failure it logs and returns a new
     * unregistered observer, so the method does not return null and updates on that path go to the
     * detached object.
     */
    private ResourceSummaryObserver registerJobVmSummaryObserver() {
        ResourceSummaryObserver vmSummaryObserver = null;
        try {
            TaskContext taskContext = cbtBackupWorkerInfo.getTaskContext();
            String jobSessionId = Long.toString(taskContext.getJobsessionContext().getSessionId());
            String jobKey = taskContext.getJobsessionContext().getJobId() + "_" + jobSessionId;
            jobObeserverHandler.getJobPKForObserverService(taskContext);

            if(!jobObeserverHandler.isJobRegisteredOnResourceSummaryObserver(jobKey)) {
                jobObeserverHandler.registerJobOnResourceSummaryObserver(jobKey);
            }

            vmSummaryObserver = jobObeserverHandler.getResourcesSummaryByJobId(jobKey);

            if(!vmSummaryObserver.isResourceSummaryInfoRegistered(sourceVm.getUuid()))
            {
                vmSummaryObserver.registerResourceSummaryInfo(sourceVm.getUuid());
                sourceVm.getHypervisorVM().getKey();
            }
        }catch(Exception e) {
            logger.error("Fail to get registerJobVmSummary. error=" + e);
            vmSummaryObserver = new ResourceSummaryObserver();
        }
        return vmSummaryObserver;
    }

    /**
     * Compares the used percentage of the VM's datastores with the free-space threshold
     * preference, writing usage to slot 0 and threshold to slot 1. Threshold 90 with usage 75
     * passes; usage 92 fails. If the preference is missing or the calculation throws, the check
     * passes.
     */
    private boolean checkVmDatastoreFreeSpace(HypervisorVmInfo sourceVm, int[] datastoreUsagePercentage) {
        int vmDatastorePercentageUsageReal = 0;
        int vmDatastorePercentageUsageConfig = 0;

        try {
            vmDatastorePercentageUsageConfig = (Integer)(preferenceServiceFactory.getService()).getValue("pref.protection.protectionprovider.vsnap.freeSpaceForSnapshotThreshold");
            vmDatastorePercentageUsageReal = getPercentageSpaceOfVmDatastore(sourceVm);
            datastoreUsagePercentage[0]=vmDatastorePercentageUsageReal;
            datastoreUsagePercentage[1]=vmDatastorePercentageUsageConfig;

            return vmDatastorePercentageUsageConfig > vmDatastorePercentageUsageReal;
        }
        catch (Exception e) {
            logger.info("Fail to get vm datastore free spaces.", e);
        }

        return  true;
    }

    private boolean isValidVolume (String volumeKey, Set<String> validVolumes)
    {

        if (validVolumes.contains(volumeKey)) {
            return true;
        }

        return false;
    }

    /**
     * Collects the keys of datastores holding at least one disk that is neither independent nor
     * RDM; a datastore holding only such disks is left out.
     */
    private Set<String> getNonIndependentNonRDMDiskVolumes(HypervisorVmInfo sourceVm) {

        // Get the valid volume info
        Set<String> validVolumes = new HashSet<String>();

        // Get all disks
        sourceVm.getHypervisorVM().getDisks(false)
                .stream()
                .filter(vDiskInfo -> vDiskInfo!= null) // Chk for null vDiskInfo here
                .forEach(vDiskInfo-> {
                    HypervisorVolume volume = vDiskInfo.getVolume();
                    String volumeName = volume.getName();
                    String volumeKey = volume.getKey();
                    logger.info("Volume name " + volumeName + " volume Key" + volumeKey);

                    if(vDiskInfo.getMode().equals(HypervisorVirtualDisk.VirtualDiskMode.INDEPENDENT)) {
                        logger.info (" volume " + volumeName + "key " + volumeKey + " has independent disk " + vDiskInfo.getName());
                    } else if(!vDiskInfo.getType().equals(HypervisorVirtualDisk.VirtualDiskType.NON_RDM)) {
                        logger.info(" volume " + volumeName + "key " + volumeKey + " has disk is either RDM disk " + vDiskInfo.getName());
                    } else {
                        logger.info("Legit volume " + volumeName + "key " + volumeKey + " has either legit non RDM and non Independent disk " +  vDiskInfo.getName());
                        validVolumes.add(volumeKey);
                    }

                });

        return  validVolumes;
    }

    /**
     * Sums free and total space over the valid datastores and returns the used share as a whole
     * percent: 1,000 total and 250 free gives (1,000 − 250) / (1,000 / 100) = 75. Fewer than 100
     * counted bytes, including none, make the divisor 0 and the division throws, which the caller
     * treats as a pass.
     */
    private int getPercentageSpaceOfVmDatastore(HypervisorVmInfo sourceVm) {

        long freespace = 0;
        long totalspace = 0;
        int usage = 0;

        // Get the valid volume info
        Set<String> validVolumes = getNonIndependentNonRDMDiskVolumes(sourceVm);

        if(sourceVm != null && sourceVm.getHypervisorVM() != null && sourceVm.getHypervisorVM().getVolumes() != null ) {
            for (HypervisorVolume hypervisorVolume : sourceVm.getHypervisorVM().getVolumes()) {

                if(isValidVolume(hypervisorVolume.getKey(), validVolumes)) {
                    freespace += hypervisorVolume.getFreeSpace();
                    totalspace += hypervisorVolume.getSize();
                    logger.info("volume " + hypervisorVolume.getName() + " free space counted " + hypervisorVolume.getFreeSpace() + "total space " + hypervisorVolume.getSize());
                } else {
                    logger.info(" volume " + hypervisorVolume.getName() + "key " + hypervisorVolume.getKey() + " is either RDM and Independent disk volume ");
                }
            }
        }

        long totalspaceDivide100 = totalspace/100;
        usage = (int)((totalspace - freespace)/totalspaceDivide100);
        return usage;
    }

    /**
     * Tells whether the backup folder of the VM's last successful job is missing on the
     * destination storage. It checks only when the first storage snapshot's volume matches the
     * last backup-paths entry's volume, then looks up that entry's first path on any storage
     * volume of the destination. A not-found exception, or any error whose message contains "not
     * found", means deleted; anything else means not deleted.
     */
    private boolean isVmPathVolumeDeleted(HypervisorVmInfo sourceVm, HypervisorVmInfo.HypervisorVolumeInfo destVolume, TaskContext taskContext) {

        HypervisorVirtualMachineDTO vm = protectionUtils.getVmFromLastSuccessfulJob(sourceVm.getHypervisorVM().getKey(), taskContext);

        String storageVolKey = null;
        List<ProtectionInfo.BackupPathsInfo> backupPaths = null;
        String backupPathVolKey = null;

        if (vm!= null && vm.getProtectionInfo()!=null) {

            if(vm.getProtectionInfo().getStorageSnapshots() != null
                    && vm.getProtectionInfo().getStorageSnapshots().length != 0
                    && vm.getProtectionInfo().getBackupPathsInfos() != null ) {
                String storageId = vm.getProtectionInfo().getStorageSnapshots()[0].getStorageId();
                storageVolKey = vm.getProtectionInfo().getStorageSnapshots()[0].getStorageVolumeId();
                backupPaths = vm.getProtectionInfo().getBackupPathsInfos();
                // The last entry of the backup path list is the one compared with the snapshot's
                // volume and checked on storage below.
                backupPathVolKey = backupPaths != null ? backupPaths.get(backupPaths.size()-1).getDestStorageVolumePk() : null;
            } else {
                return false;
            }

            if(storageVolKey != null && ! storageVolKey.equalsIgnoreCase(backupPathVolKey)) {
                return false;
            }

            if(backupPaths != null && backupPaths.get(backupPaths.size()-1) != null) {
                String backupPath = backupPaths.get(backupPaths.size()-1).getBackupPaths() != null ? backupPaths.get(backupPaths.size()-1).getBackupPaths().get(0) : null;

                Set<StorageVolumeInfo> storageVolumeInfos = destVolume.getDestinationStorageVolumesInfo();
                StorageVolume volume = storageVolumeInfos.stream()
                        .filter(s -> s!=null && s.getStorageVolume()!=null)
                        .map(s -> s.getStorageVolume())
                        .findAny()
                        .orElse(null);

                try {
                    if(backupPath != null) {
                        StorageFolder folder = volume.getStorageFolder(backupPath);
                    }
                    return false;
                } catch (StorageFolderNotFoundException e) {
                    return true;
                }  catch (Exception e) {
                    logger.info("Unable Get backup folder path " + e.getMessage());
                    if(e.getMessage() != null) {
                        if(e.getMessage().toLowerCase().contains("not found")) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Destroys destination storage volumes newly created for this VM after a failed backup,
     * preferring the group-specific destination. A volume is kept if already destroyed or if it
     * holds snapshots, and is removed from the load balancer's storage count before destruction.
     * Errors, including a missing volume, are logged per volume.
     */
    public void rollbackStorageAllocation(HypervisorVmInfo sourceVm, TaskContext taskContext) {

        List<HypervisorVmInfo.HypervisorVolumeInfo> hypervisorVolumeInfos = sourceVm.getHypervisorVolumes();
        if (hypervisorVolumeInfos == null || hypervisorVolumeInfos.isEmpty()) {
            return;
        }

        hypervisorVolumeInfos
                .stream()
                .filter(h -> (h!= null && h.hasNewlyCreatedDestVolume()))
                .forEach (h-> {
                    StorageVolume volume = h.getDestinationStorageVolumeInfo(sourceVm.getVmGroupId())!= null ?
                            h.getDestinationStorageVolumeInfo(sourceVm.getVmGroupId()).getStorageVolume() : null;
                    if (volume == null) {
                        volume = h.getDestinationStorageVolumeInfo() != null ? h.getDestinationStorageVolumeInfo().getStorageVolume():null;
                    }

                    try {
                        if (!volume.isDestroyed() && !areSnapshotsOnVolume(volume)) {
                            loadBalancerTracker.removeVmFromStorageCountTracker(resourceLoadBalanceGroupHandler.getSelectedStorageForVm(this.vm));
                            volume.destroy(false, false);
                            volume.setDestroyed(true);
                        }
                    } catch (Exception e) {
                        logger.info ("backup volume not deleted reason " + e);
                    }
                });
    }

    /**
     * Failure to list snapshots counts as having snapshots, so rollback keeps a volume it cannot
     * inspect.
     */
    private boolean areSnapshotsOnVolume(StorageVolume volume) {

        StorageSnapshot[] snapshots = null;
        try {
            snapshots = volume.getSnapshots();
        } catch (Exception e1) {
            logger.info("Unable to get snapshots on volume " +  volume.getName() + e1);
            return true;
        }

        if(snapshots != null && snapshots.length > 0 )
            return true;
        else
            return false;

    }

    /**
     * Reads the catalog provider from the job context; getTargetVolumeHandler passes it to the
     * catalog query of its fallback lookup.
     */
    private void getCatalogProtectionProvider(TaskContext taskContext) {

        this.protectionCatalogProvider = (ProtectionCatalogProviderContext)taskContext.getJobsessionContext().getProperty("catalogProvider");

    }

    /**
     * Synchronized read of the update handler's state; before call() creates the handler it
     * reports NONE.
     */
    public synchronized BackupState getBackupState() {

        return updater == null ? BackupState.NONE : updater.getBackupState();
    }

}
