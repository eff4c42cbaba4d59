/*
 * Builds and persists the catalog records for a finished hypervisor protection run. catalogData is
 * the entry point: it reads the job's inputs from the job session into fields and opens one
 * management-server connection per server id. It then adds network and host data to each source
 * VM, creates a recovery point and turns common-storage volumes, snapshots and consistency groups
 * into catalog objects. It persists all of them, plus a per-hypervisor object tree, through the
 * protection catalog provider. The accumulating lists, connection maps and recovery point are
 * shared fields, so createRecoveryPoint must run before any step that builds protection info or
 * persists those lists.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualNic;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineSnapshotDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogProviderContext;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog.FileCatalogExecutor;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog.FileCatalogHandler;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.HypervisorData;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorNetworkInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.HypervisorClientLoaderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.JobHypervisorClientLoader;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.parallelCatalog.ParallelCatalogHandler;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.parallelCatalog.ParallelCatalogInfo;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.utility.GuidGenerator;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.commons.utility.Tree;
import com.syncsort.dp.xsb.commons.utility.TreeNode;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.persistence.dto.SubPolicyStatus;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.type.ProtectionTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.RetentionInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup from the container its own instance, so the lists and maps
 * below collect data for one run and are not shared with other instances.
 */
@Component
@Scope("prototype")
public class CatalogBuilder {

	private static final Logger logger = LoggerFactory.getLogger(CatalogBuilder.class);
	/**
	 * Assigned only by catalogData; every other method reaches the job session through it, so none
	 * of them can run before catalogData has set it.
	 */
	private TaskContext taskContext;
	private ProtectionCatalogProviderContext protectionCatalogProvider;
	private HypervisorCatalogProviderContext hypervisorCatalogProviderContext;
	/**
	 * Source VMs grouped by hypervisor, read from the job session. It drives connection loading,
	 * NIC and host collection, snapshot DTOs, status computation and the protection update in the
	 * finally block.
	 */
	private Map<HypervisorInfo, Set<HypervisorVmInfo>> sourceVms;
	private Map<HypervisorInfo, Set<HypervisorVmInfo.HypervisorVolumeInfo>> sourceDatastores;
	private List<StorageServer> commonStorageServersToCatalog;
	private RecoveryPoint recoveryPoint;
	private TaskStatusUpdater statusUpdater;
	private ProtectionJobHelper jobHelper;
	/**
	 * Filled by createRecoveryPoint with one DTO per source VM that has a snapshot, and persisted
	 * by catalogSnapshots.
	 */
	private final List<HypervisorVirtualMachineSnapshotDTO> vsphereSnapshots = new ArrayList<HypervisorVirtualMachineSnapshotDTO>();
	/**
	 * Filled by getCommonStorageVolumesAndSnapshots, persisted by catalogVolumes, and read again
	 * by catalogSnapshotsProtectionTaskInfo to list protected volumes.
	 */
	private final List<StorageCatalogVolume> storageCatalogVolumes = new ArrayList<StorageCatalogVolume>();
	/**
	 * Filled alongside the volumes list, one entry per protected volume that has a storage
	 * snapshot, and persisted by catalogSnapshots after the VM snapshots.
	 */
	private final List<StorageCatalogSnapshot> storageCatalogSnapshots = new ArrayList<StorageCatalogSnapshot>();
	/**
	 * Filled by getCommonStorageConsistencyGroupsSnapshots, with each group appearing once however
	 * many volumes belong to it.
	 */
	private final List<StorageCatalogConsistencyGroup> storageCatalogConsistencyGroups = new ArrayList<StorageCatalogConsistencyGroup>();
	private final List<StorageCatalogConsistencyGroupSnapshot> storageCatalogConsistencyGroupSnapshots = new ArrayList<StorageCatalogConsistencyGroupSnapshot>();
	private ProtectionInfo policyProtectionInfo;
	private SWFPolicyInfo swfPolicyInfo;
	/**
	 * When true, every persist call goes through getNewSessionId and stores objects under the
	 * derived session id instead of the job's own.
	 */
	private boolean changeSessionId;
	/**
	 * Boxed so beforeExecution can tell "not given" apart from false; it is always non-null after
	 * beforeExecution.
	 */
	private Boolean skipSnapshotVolumeCataloging;
	/**
	 * Taken from the task parameter; when non-empty it becomes the recovery point key instead of a
	 * generated one.
	 */
	private String replicationRecoveryPointPk;
	/**
	 * Filled by catalogHypervisorObjects from the tree builder and read by truncateVMLogs, so
	 * truncation has to come after the tree step.
	 */
	private Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToTruncateLogs = new HashMap<HypervisorInfo, Set<HypervisorVmInfo>>();
	/**
	 * Overwritten on every getProtectionInfo call, so it only ever holds the result for the last
	 * sub-policy name asked about.
	 */
	private boolean isIncrementalsSnapshot = false;
	private ProtectionJobHelper protectionJobHelper;
	private Long swfId;
	private String swfName;
	private FileCatalogHandler fileCatalogHandler;
	private XSBStatus fileStatus = null;
	
	/**
	 * Keyed by hypervisor server id. Filled by loadServers, read by the collect and catalog steps,
	 * and closed and cleared by closeServers in the finally block.
	 */
	private final Map<String, HypervisorManagementServer> serverMap = new HashMap<String, HypervisorManagementServer>();
	private final Map<String, HypervisorClient> hypervisorClientMap = new HashMap<String, HypervisorClient>();
	
	/**
	 * The parallel catalog handler, when the session has one, supplies precomputed VM-to-host and
	 * VM-to-network maps that let the collect steps skip live hypervisor calls.
	 */
	private ParallelCatalogHandler parallelCatalogHandler;
	private ParallelCatalogInfo parallelCatalogInfo;

	@Autowired
	private HypervisorProviderUtils utils;

	@Autowired
	private CatalogTreeBuilder catalogTreeBuilder;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private MessageUtils messageUtils;
	
	@Autowired
	private CatalogCondense catalogCondense;
	
	@Autowired
	private LogsTruncator logsTruncator;
	
	@Autowired
	private StorageSessionFactory storageSessionFactory;
	
	@Autowired
	private AuthService authService;
	
	@Autowired
	private ProtectionUtils protectionUtils;
	
	@Autowired
	protected CommonProtectionUtils commonProtectionUtil;
	
	@Autowired
	private LogCollector logCollector;
	
	@Autowired
	private JobHypervisorClientLoader jobHypervisorClientLoader;

	/**
	 * Copies the job's inputs from the job session into fields and opens the server connections.
	 * It depends on taskContext, which only catalogData sets.
	 */
	public void beforeExecution() {
		this.protectionCatalogProvider = (ProtectionCatalogProviderContext)taskContext.getJobsessionContext().getProperty("catalogProvider");
		this.hypervisorCatalogProviderContext = (HypervisorCatalogProviderContext)taskContext.getJobsessionContext().getProperty("catalogHypervisorProvider");
		sourceVms = (Map<HypervisorInfo, Set<HypervisorVmInfo>>) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS");
		sourceDatastores = (Map<HypervisorInfo, Set<HypervisorVmInfo.HypervisorVolumeInfo>>) taskContext.getJobsessionContext().getProperty("SOURCE_DATASTORES");
		commonStorageServersToCatalog = (List<StorageServer>)taskContext.getJobsessionContext().getProperty("COMMONSTORAGE_NODES_TO_CATALOG");
		swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		String workflowId = (String)taskContext.getJobsessionContext().getProperty("storageworkflowid");
		// A workflow id such as "12" becomes swfId 12. A missing or empty id leaves swfId null,
		// and that null is carried into every protection info's storage profile id.
		if(workflowId != null && !workflowId.isEmpty()) {
			swfId = Long.parseLong(workflowId);
		}
		swfName = (String)taskContext.getJobsessionContext().getProperty("storageworkflowname");
		this.fileCatalogHandler = (FileCatalogHandler) taskContext.getJobsessionContext().getProperty("fileCatalogHandler");
		this.parallelCatalogHandler = (ParallelCatalogHandler) taskContext.getJobsessionContext()
				.getProperty("parallelCatalogHandler");
		// The results are read once here; when no handler exists the later collect steps fall back
		// to asking the servers directly.
		if (parallelCatalogHandler != null)
			parallelCatalogInfo = parallelCatalogHandler.getParallelCatalogResults();

		String skipCat = (String)taskContext.getJobsessionContext().getProperty("SKIPSNAPSHOT_CATALOGING");
		replicationRecoveryPointPk = (String)taskContext.getParameters().getParameter("recoveryPointPk");
		// Boolean.valueOf maps "true" in any letter case to true and every other string to false;
		// when the property is absent the null check below sets false.
		if(skipCat != null) {
			skipSnapshotVolumeCataloging = Boolean.valueOf(skipCat);
		}
		if(skipSnapshotVolumeCataloging == null) {
			skipSnapshotVolumeCataloging = false;
		}
		this.policyProtectionInfo = (ProtectionInfo) taskContext.getJobsessionContext().getProperty("PROTECTION_INFO");
		this.jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
		this.statusUpdater = (TaskStatusUpdater) taskContext.getJobsessionContext().getProperty("STATUS_UPDATER");
		// Hands the status updater to messageUtils before any of its begin, end or summary
		// messages are sent.
		messageUtils.setStatusUpdater(statusUpdater);
		getProtectionJobHelper();
		// Must follow the read of sourceVms, since it opens one connection per distinct server id
		// found there.
		loadServers();
	}

	private void getProtectionJobHelper() {
		this.protectionJobHelper =(ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
	}


	/**
	 * Runs the whole cataloging sequence inside one try block. Any exception skips the remaining
	 * steps, but task status is still computed in the catch. The finally block updates per-VM
	 * protection, closes connections and deletes the file-catalog root folder, even after the
	 * early return below.
	 */
	public void catalogData(TaskContext context, boolean changeSessionId) {
		try{
		this.taskContext = context;
		this.changeSessionId = changeSessionId;
		beforeExecution();

		int vmcount = 0;

			// Counts VMs not skipped from backup. New volumes are rolled back for every VM,
			// skipped or not, before the count decides whether to continue.
			for(Set<HypervisorVmInfo> vmInfos : sourceVms.values()){
				for(HypervisorVmInfo vmInfo : vmInfos){
					if(!vmInfo.isBackupSkipped())
						vmcount++;
					if(!vmInfo.isProtected()) {
						logger.info("Vm not protected " + vmInfo.getName());
					}
					// remove any new volumes created by the job
					VmAndVolumeUtils.rollBackNewVolumes(vmInfo, taskContext);
				}
			}

			// With every VM skipped there is nothing to catalog; the return still runs the finally
			// block, so protection state is updated and connections are closed.
			if(vmcount==0) {
				logger.info("cataloging is skipped because all VMs are skipped from backup");
				return;
			}

		messageUtils.collectVmsAndDatastoresDetailsBeginMessage();
		Long StartTime = System.currentTimeMillis();
		// Must precede collectHypervisorHosts, because it stores each VM object into its info, and
		// the host step reads the object back from there.
		collectVmsData();
		logger.info("Collect vms data time +++++ " + (System.currentTimeMillis() - StartTime));
		logger.info("collecting datastore information +++++");
		// A datastore info without a volume throws out of this call, which skips every later step
		// and goes straight to the catch.
		collectDatastoresData();
		logger.info("collecting hosts information");
		collectHypervisorHosts();
		messageUtils.collectVmsAndDatastoresDetailsEndMessage();
		logger.info("create recovery point ++++++");
		// Sets the recovery point key and fills the snapshot, volume and consistency-group lists,
		// so it must come before every catalog call that follows.
		createRecoveryPoint();
		logger.info("catalog recovery point ++++++");
		catalogRecoveryPoint();
		logger.info("catalog snapshots information ++++++");
		// The skip flag gates both snapshot and volume persistence; consistency groups and their
		// snapshots below are persisted either way.
		if(!skipSnapshotVolumeCataloging) {
			catalogSnapshots();
		}
		logger.info("catalog volume information +++++");
		if(!skipSnapshotVolumeCataloging) {
			catalogVolumes();
		}
		logger.info("catalog consistency group information ++++");
		catalogConsistencyGroups();
		catalogConsistencyGroupSnapshots();
		logger.info("Catalog Nodes infromation +++++");
		catalogNodes();
		logger.info("catalog storage information ++++++");
		catalogStorage();
		logger.info("catalog hypervisor objects ++++++");
		catalogHypervisorObjects();
		logger.info("truncate logs ++++++++");

		// Placed after catalogHypervisorObjects, which is what fills vmsToTruncateLogs.
		truncateVMLogs();
		// file catalog status is taken into account when setting the task status
		XSBStatus fileStatus=checkFileCatalogCompleted(sourceVms);
		// Removes the per-VM file-catalog folders only after the file-catalog status has been
		// counted from them.
		VmAndVolumeUtils.deleteFileCatalogVmsFolder(sourceVms);
		if(fileStatus!=null) {
		LogUtil.jobLog(this.logger, LogUtil.LogType.INFO, null, LogMessages.FILE_CATALOG_COMPLETED_STATUS.toString(),
				new Object[] { fileStatus.toString() });
		taskContext.getJobsessionContext().setProperty("fileCatalogStatus",fileStatus);
		}
		// Task status combines VM protection with the file-catalog status, which is null when no
		// VM used file cataloging.
		XSBStatus status=protectionUtils.setTaskStatus(sourceVms,taskContext,fileStatus);
		logger.info("Log collector started ++++++");
		// Log collection receives the final task status, the cataloged volumes and a new storage
		// session for the run-as user.
		logCollector.collectLogs(sourceVms, storageCatalogVolumes,taskContext.getSessionId(), getStorageSession(), status);
		logger.info("Log collector completed   ++++++");
		messageUtils.printProtectionSummary(commonProtectionUtil.getSLAPartnerType(swfPolicyInfo),taskContext.getSessionId(), sourceVms);
		
		}catch(Exception e){
			// The exception goes to the application log with its stack trace and to the job log as
			// an error.
			String errorMessage="Error in CatalogBuilder";
			logger.info(errorMessage, e);
			
			LogUtil.jobLog(this.logger, LogUtil.LogType.ERROR, null, LogMessages.EXCEPTION_OCCURED_CATALOGING_DATA.toString(), new Object[] {e});
			XSBStatus fileStatus=checkFileCatalogCompleted(sourceVms);
			// Task status is still computed from whatever VM state the failed run left, so the
			// task gets a status either way.
			protectionUtils.setTaskStatus(sourceVms,taskContext,fileStatus);
		}
		finally{
			// Runs on success, failure and early return, recording each source VM as protected or
			// failed.
			updateHLOProtection(sourceVms);
			logger.info("updated HLo information ++++++");
			closeServers();
			VmAndVolumeUtils.deleteFileCatalogVmsRootFolder(sourceVms);
		}
	}

	private void loadServers() {
		// Connects once per server id: several hypervisor keys sharing an id reuse the same client
		// and server.
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> entry : sourceVms.entrySet()) {
			// Both maps must hold the id to skip it. If getServer failed earlier, only the client
			// was stored, so a later entry with the same id tries again.
			if(serverMap.get(entry.getKey().getServerId()) != null && hypervisorClientMap.get(entry.getKey().getServerId())!=null)
				continue;
			else {
				HypervisorClient hypervisorclient = null;
				try {
					hypervisorclient = HypervisorClientLoaderUtils.getHypervisorClient(jobHypervisorClientLoader, entry.getKey(), taskContext);
					hypervisorClientMap.put(entry.getKey().getServerId(), hypervisorclient);
					HypervisorManagementServer server = hypervisorclient.getServer();
					serverMap.put(entry.getKey().getServerId(), server);
				} catch (Exception e) {
					// A failed server id stays absent from serverMap, and the later collect and
					// catalog steps skip its VMs with an "Unable to get hypervisor" log line.
					logger.info("Unable to load hypervisor client " + entry.getKey().getServerId());
					continue;
				}
			}
		}

	}
	private void closeServers() {
		for (HypervisorManagementServer server : serverMap.values()) {
			try {
				// Each close is tried on its own, so one failing connection does not stop the
				// others from closing.
				server.close();
			}
			catch (Exception e) {
				logger.info("Failed to close hypervisor management server connection: " + server.getName(), e);
			}
		}
		// Clearing both maps means a later run on this instance would open fresh connections.
		serverMap.clear();
		hypervisorClientMap.clear();
	}

	/**
	 * Splits the source VMs by isProtected into UUID lists and sends both lists to the catalog
	 * provider, even when one of them is empty.
	 */
	private void updateHLOProtection(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		Collection<String> successfullVMs=new ArrayList<>();
		Collection<String> failedVMs=new ArrayList<>();
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> entry : sourceVms.entrySet()) {
			for (HypervisorVmInfo vm : entry.getValue()) {
				if (vm.isProtected()) {
					successfullVMs.add(vm.getUuid());
				} else {
					failedVMs.add(vm.getUuid());
				}	
			}
		}
		logger.info("update vm hlo protection " + successfullVMs.size());
		commonProtectionUtil.upateHLOProtection(successfullVMs, HypervisorVirtualMachineDTO.class,
				hypervisorCatalogProviderContext.getCatalogProvider());
		commonProtectionUtil.upateFailedHLOProtection(failedVMs, HypervisorVirtualMachineDTO.class,
				hypervisorCatalogProviderContext.getCatalogProvider());
	}
	

		
/**
 * Opens a new storage session for the job's run-as user on each call.
 */
private StorageSession getStorageSession() {
		
		return storageSessionFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
	}
	
	/**
	 * Records task info only when the workflow is both a primary snapshot backup and a CBT backup,
	 * using its VM copy sub-policy name; in any other case it does nothing.
	 */
	private void catalogTaskInfoForSnapshotSubPolicies(){
		String subpolicyName=null;
		if(swfPolicyInfo.isPrimarySnapshotBackup() && swfPolicyInfo.isCbtBackup()){
	    	subpolicyName=swfPolicyInfo.getVMCopySubPolicyName();
	    	catalogSnapshotsProtectionTaskInfo(subpolicyName);
	    }
	   
	}
	  /**
	   * Public entry that reads taskContext, swfPolicyInfo and the cataloged volumes, all of which
	   * catalogData sets, so it depends on catalogData having run first.
	   */
	  public void catalogTaskInfo()
	  {
	    	catalogTaskInfoForSnapshotSubPolicies();
	  }
	/**
	 * Works in two passes. The first gathers, per hypervisor, the keys of the hosts running its
	 * VMs, widened to every host in those hosts' clusters. The second turns the keys into host
	 * objects and publishes them in the job session as ESX_HOSTS.
	 */
	private void collectHypervisorHosts() {

		Map<HypervisorInfo, Set<HypervisorHost>> hypervisorHosts = new HashMap<HypervisorInfo, Set<HypervisorHost>>();

		Map<String, HypervisorHost> vmToHosts = null;
		// Host data from the parallel catalog, keyed by VM key, spares a live host lookup for each
		// VM it covers.
		if (parallelCatalogInfo != null)
			vmToHosts = parallelCatalogInfo.getHypervisorVmToHostMap();
			Map<String, HypervisorHost> keyToHostMap = new HashMap<String, HypervisorHost>();
		Map<HypervisorInfo, Set<String>> hypervisorHostNames = new HashMap<HypervisorInfo, Set<String>>();

		for(Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> entry : sourceVms.entrySet()) {
			HypervisorManagementServer server = serverMap.get(entry.getKey().getServerId());
			if(server == null) {
				logger.info("Unable to get hypervisor " + entry.getKey().getServerId());
				continue;
			}
			Set<String> hostKeys = new HashSet<String>();
			for(HypervisorVmInfo vi : entry.getValue()) {
				// VMs that failed to resolve earlier in the job have no usable VM object and are
				// left out.
				if(vi.isResolveFailed())
					continue;

				HypervisorHost host = null;
				HypervisorVirtualMachine vm = null;
				try {
					vm = vi.getHypervisorVM();
					// A missing VM object is turned into an exception so it follows the same
					// log-and-skip path as a failed lookup.
					if (vm == null)
						throw new XSBException("VM does not exist");
				}
				catch (Exception vmException) {
					LogUtil.jobLogError(logger, LogUtil.LogType.ERROR, null, new Object[] {
							LogMessages.UNABLE_GET_VM_INFORMATION.toString(), vi.getName(), vmException.getMessage() });
					continue;
				}
				try {
					// The parallel-catalog entry wins when present; otherwise the VM is asked for
					// its host.
					if (vmToHosts != null && vmToHosts.get(vm.getKey()) != null)
						host = vmToHosts.get(vm.getKey());
					else
						host = vm.getHost();
				}catch (Exception hostException) {
					LogUtil.jobLogError(logger, LogUtil.LogType.ERROR, null, new Object[] {
							LogMessages.UNABLE_GET_HOST_INFORMATION.toString(), vi.getName(), hostException.getMessage() });
					continue;
				}
				

				// A host without a name adds nothing. Cached hosts let both later loops avoid
				// asking the server for the same key again.
				if(vm != null && host.getName() != null) {
					hostKeys.add(host.getKey());
					keyToHostMap.put(host.getKey(), host);
				}
			}
			Set<String> clusterHostNames = new HashSet<String>();
			// Widens to cluster peers: VMs only on h1, whose cluster holds h1, h2 and h3, give the
			// hypervisor all three keys. The set drops duplicates when several hosts share a
			// cluster.
			for(String hostKey : hostKeys) {
				try {
					ArrayList<String> hnfc = new ArrayList<String>();
					HypervisorHost host = null;
					if (keyToHostMap.get(hostKey) != null)
						host = keyToHostMap.get(hostKey);
					else
						host = server.getHost(hostKey);
					if(host.getCluster() != null) {
						Collection<HypervisorHost> hosts = host.getCluster().getHosts();
						for (HypervisorHost hypervisorHost : hosts) {
							hnfc.add(hypervisorHost.getKey());
						}
					}
					if(hnfc != null){
						Collections.addAll(clusterHostNames, hnfc.toArray(new String [0]));
					}
				} catch (Exception e) {
					// A failure only loses that host's cluster peers; its own key stays in
					// hostKeys.
					LogUtil.jobLog(this.logger, LogUtil.LogType.WARN, null, LogMessages.ERROR_GET_HOSTNAMES_FOR_CLUSTER, new Object[] { hostKey, e.getMessage() });
				}
				
			}

			// The peers are added after the loop because hostKeys is being iterated inside it, and
			// changing a HashSet during iteration throws ConcurrentModificationException.
			hostKeys.addAll(clusterHostNames);
			
			// Hypervisors with no resolved hosts get no entry and are absent from the published
			// map.
			if(!hostKeys.isEmpty()) {
				hypervisorHostNames.put(entry.getKey(), hostKeys);
			}
		}

		for (Map.Entry<HypervisorInfo, Set<String>> entry : hypervisorHostNames.entrySet()) {
			HypervisorInfo hypervisorInfo = entry.getKey();
			// Never null here: only hypervisors that had a server reached hypervisorHostNames.
			HypervisorManagementServer server = serverMap.get(entry.getKey().getServerId());
			Set<HypervisorHost> vh = new HashSet<>();
			for (String hostKey : entry.getValue()) {
				try {
					HypervisorHost host = null;
					if (keyToHostMap.get(hostKey) != null) {
						host = keyToHostMap.get(hostKey);
					} else {
						// Cluster peers found only through the cluster listing are not cached and
						// are fetched from the server by key.
						host = server.getHost(hostKey);
					}
					vh.add(host);
				} catch (Exception e) {
					LogUtil.jobLog(this.logger, LogUtil.LogType.WARN, null, LogMessages.ERROR_GET_VSPHERE_HOST, new Object[] { hostKey, e.getMessage() });
				}
			}
			// Hypervisors whose hosts all failed to load are left out instead of being mapped to
			// an empty set.
			if (!vh.isEmpty())
				hypervisorHosts.put(hypervisorInfo, vh);
		}

		// Replaces any earlier ESX_HOSTS value in the job session with this run's result.
		taskContext.getJobsessionContext().setProperty("ESX_HOSTS", hypervisorHosts);
	}
	/**
	 * Attaches NIC and network pairs to each resolvable VM. It prefers data from the parallel
	 * catalog and otherwise makes live calls, which are made only for protected VMs. A failure on
	 * one VM cancels that VM's file cataloging and moves on to the next.
	 */
	private void collectVmsData() {
		Map<String, Set<HypervisorNetworkInfo>> vmToNetworInfo = null;
		if (parallelCatalogInfo != null)
			vmToNetworInfo = parallelCatalogInfo.getVmsToHypervisorNetwork();
		for(Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> entry : this.sourceVms.entrySet()) {
			HypervisorManagementServer server =  this.serverMap.get(entry.getKey().getServerId());
			if(server == null) {
				logger.info("Unable to get hypervisor " + entry.getKey().getServerId());
				continue;
			}
			Set<HypervisorVmInfo> sourceInfoList = entry.getValue();
			for(HypervisorVmInfo vmInfo : sourceInfoList) {
				if (vmInfo.isResolveFailed())
					continue;

				try {
					try {
						// use the network information collected by the parallel catalog when available
						if (vmToNetworInfo != null && vmInfo.getHypervisorVM() != null) {
								// A VM the parallel map does not cover falls through to the live
								// lookup below.
								Set<HypervisorNetworkInfo> hypervisorNetworkInfos = vmToNetworInfo
										.get(vmInfo.getHypervisorVM().getKey());
						if (hypervisorNetworkInfos != null) {
								vmInfo.setVirtualNicAndNetworks(
										hypervisorNetworkInfos.stream().collect(Collectors.toList()));
							// Skips the live lookup for this VM, since its networks came from the
							// parallel catalog.
							continue;
							}
						}
						
						// Reuses the VM object already on the info, or fetches it by UUID, and
						// stores it back so later steps reuse it.
						HypervisorVirtualMachine vm = (vmInfo.getHypervisorVM() != null)? vmInfo.getHypervisorVM() : server.getVirtualMachine(vmInfo.getUuid());
						vmInfo.setHypervisorVM(vm);

						// Unprotected VMs keep their VM object but get no NIC data.
						if(vmInfo.isProtected()){
							Long startTime=System.currentTimeMillis();
							Collection<HypervisorVirtualNic> nics = vm.getNics();
							Long endTime=System.currentTimeMillis();
							Long timeTaken=endTime-startTime;
							logger.info("Time taken vm.getNicss network call ++++++"+timeTaken);
							// A null NIC list is logged and the VM is left without network data.
							if(nics == null){
								LogUtil.jobLog(this.logger, LogUtil.LogType.INFO, null, LogMessages.NICS_RETURNED_VM.toString(), new Object[] {vm.getName()});
								continue;
							}
							for(HypervisorVirtualNic nic : nics) {
								Long nicCallForVm=System.currentTimeMillis();
								logger.info(LogUtil.getMessage(null, LogMessages.VM_NIC_NAME_NETWORKID_NETWORKNAME, new Object[]{vmInfo.getName(), nic.getKey(), nic.getName()}));
							
							HypervisorNetworkInfo networkInfo = new HypervisorNetworkInfo();
							networkInfo.setNic(nic);
							
							// A NIC without a resolvable network is still recorded, carrying only
							// the NIC.
							HypervisorNetwork network = nic.getNetwork();
							if (network != null) {
								logger.info(LogUtil.getMessage(null, LogMessages.VM_NETWORK_NAME, new Object[]{vmInfo.getName(), network.getKey(), network.getName()}));
								networkInfo.setNetwork(network);
							}
							else {
								logger.info("Unable to determine NIC network for VM {}", vm.getName());
							}
							
							vmInfo.addVirtualNicAndNetwork(networkInfo);
							logger.info("Time taken by nic.getNetwork() vcenter call +++++" + (System.currentTimeMillis() - nicCallForVm));
							}

						}
					}catch(Exception e) {
							// Cancels the VM's file-catalog executor when it has one; the loop
							// continues with the next VM.
							LogUtil.jobLog(this.logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_NIC_INFORMATION_VM, new Object[] {vmInfo.getName(), e.getMessage()});
							FileCatalogExecutor fileExe = vmInfo.getFileCatalogExecutor();
							if (fileExe != null) {
								fileExe.cancelFileCatalog();
							}
					}
				}catch(Exception e){
					// The inner catch takes every Exception, so this outer catch only sees
					// exceptions raised while that inner handler runs; it logs them and cancels
					// the executor in the same way.
					String message = LogUtil.getMessage(null, LogMessages.ERROR_GET_VM_INFO, new Object[] {vmInfo.getName(), e.getMessage()});
					logger.error(message);
					FileCatalogExecutor fileExe = vmInfo.getFileCatalogExecutor();
					if (fileExe != null) {
						fileExe.cancelFileCatalog();
					}
					
				}
			}
		}
	}
	
	private void collectDatastoresData() {
		// Jobs without source datastores have nothing to check.
		if(sourceDatastores == null)
			return;
		Map<HypervisorInfo, Set<String> > allHosts = new HashMap<>();
		for(Map.Entry<HypervisorInfo, Set<HypervisorVmInfo.HypervisorVolumeInfo>> entry : sourceDatastores.entrySet()) {
			
			Set<HypervisorVmInfo.HypervisorVolumeInfo> datastoreList = entry.getValue();
			Set<String> hosts = new HashSet<String>();
			for(HypervisorVmInfo.HypervisorVolumeInfo datastoreInfo : datastoreList) {
				// Dummy volume entries carry no hypervisor volume and are passed over.
				if(datastoreInfo.isDummyHypervisorVolume())
					continue;
				HypervisorVolume hypervisorVolume = datastoreInfo.getHypervisorVolume();
				// A real datastore entry without its volume is treated as fatal for the whole
				// cataloging run, not just this entry.
				if (hypervisorVolume == null) {
					throw new XSBException(LogUtil.getMessage(null,LogMessages.HYPERVISORHOST_NULL, new Object[] {}));
				}
				
				
				
				datastoreInfo.setHypervisorVolume(hypervisorVolume);
				// A null host collection is tolerated and simply contributes no host names.
				Collection<HypervisorHost> attachedHosts = hypervisorVolume.getHosts();
				if(attachedHosts != null) {
					for(HypervisorHost hostInfo : attachedHosts) {
						hosts.add(hostInfo.getName());
					}
				}
			}
			allHosts.put(entry.getKey(), hosts);
			
		}
	}
	private void catalogHypervisorObjects() {
		messageUtils.catalogObjectsBeginMessage();
		// Takes the union of hypervisors with VMs and hypervisors with datastores, so
		// datastore-only hypervisors also get a catalog tree.
		Set<HypervisorInfo> hypervisors = new HashSet<>();
		for (HypervisorInfo hypervisorInfo : this.sourceVms.keySet()) {
			hypervisors.add(hypervisorInfo);
		}
		if(sourceDatastores != null )
			hypervisors.addAll(sourceDatastores.keySet());
		for (HypervisorInfo hypervisorInfo : hypervisors) {
			logger.info(" build catalog tree builder for a hypervisor  ++++++++");
			// Needs the recovery point key from createRecoveryPoint and passes the shared
			// connection maps so the tree builder reuses the open connections.
			Tree<HypervisorData> catalogTree = catalogTreeBuilder.buildCatalogTree(hypervisorInfo, taskContext, recoveryPoint.getPrimaryKey(), serverMap, hypervisorClientMap);
			logger.info("catalog tree builder catalog tree data ++++++");
			// A built tree is persisted depth-first starting from its root.
			if (catalogTree != null)
				catalogTree(catalogTree.getRootElement());
			else {
				// With no tree, the VMs are persisted as error objects instead; for a
				// datastore-only hypervisor the lookup gives null and that method returns at once.
				createRecoveryPointErrorVms(sourceVms.get(hypervisorInfo), hypervisorInfo);
			}
			// Read after each build and recorded only when non-empty, keyed by the hypervisor just
			// built.
			Set<HypervisorVmInfo> truncateLogsVms = catalogTreeBuilder.getVmsToTruncateLogs();
			if(truncateLogsVms != null && truncateLogsVms.size() > 0) {
				vmsToTruncateLogs.put(hypervisorInfo, truncateLogsVms);
			}
			logger.info("catalog tree builder for hypervisor object completed ++++++");
		}
		messageUtils.catalogObjectsEndMessage();
	}

	private void createRecoveryPointErrorVms(Set<HypervisorVmInfo> vmInfos, HypervisorInfo hvInfo) {
			
			// Nothing to record without both a hypervisor and its VM set.
			if(hvInfo == null || vmInfos == null)
				return;
			
			List<HypervisorVirtualMachineDTO> vmDTOs = new ArrayList<>();
			
			for (HypervisorVmInfo vmInfo : this.sourceVms.get(hvInfo)) {
				
				try{
					// Null entries in the set are skipped instead of failing the whole batch.
					if(vmInfo == null)
						continue;
					
					// Any exception for a VM, including one from the catalog lookup or from
					// setting its protection info, lands in the catch and drops only that VM.
					HypervisorVirtualMachineDTO vmDTO = hypervisorCatalogProviderContext.getVM(vmInfo.getUniqueKey());
					ProtectionInfo protectionInfo = new ProtectionInfo();
					
					protectionInfo.setStorageProfileName(swfName);
					protectionInfo.setStorageProfileId(swfId);
					protectionInfo.setLastErrorMessage(vmInfo.getLastErrorMessage());
					protectionInfo.setSubPolicyName(policyProtectionInfo.getSubPolicyName());
					protectionInfo.setProtectionTime(policyProtectionInfo.getProtectionTime());
					vmDTO.setProtectionInfo(protectionInfo);
	
					vmDTOs.add(vmDTO);
				}catch(Exception e) {
					logger.info("error",e);
					LogUtil.jobLog(this.logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_TO_CATALOG_VM, new Object[] { vmInfo.getName() });
					continue;
				}
			}
			HypervisorVirtualMachineDTO [] vmDTOsArray = vmDTOs.toArray(new HypervisorVirtualMachineDTO[vmDTOs.size()]);
			// The array is persisted under the hypervisor's server id even when every VM failed
			// and it is empty.
			protectionCatalogProvider.persistProviderErrorObjects(null, hvInfo.getServerId(),vmDTOsArray);
	}

	private void truncateVMLogs() {
		// With nothing recorded, only an informational line is logged and the begin and end
		// messages are not sent.
		if(vmsToTruncateLogs == null || vmsToTruncateLogs.size() == 0) {
			logger.info(LogUtil.getMessage(null,LogMessages.VM_LOG_TRUNCATION, new Object [] {}));
			return;
		}
		messageUtils.truncateLogsBeginMessage();
		for(Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> vmEntry : vmsToTruncateLogs.entrySet()) {
			logsTruncator.truncateLogs(vmEntry.getKey(), vmEntry.getValue(), taskContext);
		}
		messageUtils.truncateLogsEndMessage();
	}
	
	private void createRecoveryPoint() {
		// The recovery point takes its name, id and type from the policy snapshot and its
		// sub-policy name from the policy-level protection info.
		EndeavourPolicyDTO policy = taskContext.getJobsessionContext().getPolicySnapshot();
		recoveryPoint = new RecoveryPoint();
		
		recoveryPoint.setPolicyName(policy.getName());
		recoveryPoint.setPolicyId(policy.getId());
		recoveryPoint.setPolicyType(policy.getType());
		recoveryPoint.setName(policy.getName());
		recoveryPoint.setSubPolicyName(policyProtectionInfo.getSubPolicyName());
		
		String recoveryPointPk = null;
		long sessionId = taskContext.getJobsessionContext().getSessionId();
		
		// The task's recovery point key is reused when given. Both branches call getNewSessionId
		// when changeSessionId is set, which also stores the derived id in the job session, but
		// only the generated-key branch uses sessionId.
		if(replicationRecoveryPointPk != null && !replicationRecoveryPointPk.isEmpty()) { 
			// reuse the recovery point PK passed in the task parameters
			if(changeSessionId) {
				sessionId = getNewSessionId();	
			}
			recoveryPointPk = replicationRecoveryPointPk;
		}
		else{
			if(changeSessionId) {
				sessionId = getNewSessionId();	
			}
			// Without a given key, one is generated from the policy name joined with its id and
			// the policy type joined with the session id.
			recoveryPointPk = GuidGenerator.generateGUID(policy.getName() + policy.getId(), policy.getType() + sessionId);
		}
		
		// Must be set before the two calls below, because getProtectionInfo reads this key for
		// every protected volume, snapshot and group it builds.
		recoveryPoint.setPrimaryKey(recoveryPointPk);
		
		getCommonStorageVolumesAndSnapshots(recoveryPointPk);
		getCommonStorageConsistencyGroupsSnapshots(recoveryPointPk);
		
		 HypervisorPathBuilder pathBuilder=new HypervisorPathBuilder(null);
		// Looks in the job session again in case beforeExecution found no handler there.
		if(fileCatalogHandler == null) {
			logger.info(LogUtil.getMessage(null, LogMessages.FILE_CATALOG_HANDLER_NULL, new Object[]{}));
			fileCatalogHandler = (FileCatalogHandler) taskContext.getJobsessionContext().getProperty("fileCatalogHandler");
		}
		// Both background handler threads are shut down before the VM snapshot DTOs are built.
		if(fileCatalogHandler != null) {
			fileCatalogHandler.shutdownFileHandlerThread();
		}
		// Reads the handler from the session again if beforeExecution found none.
		if (parallelCatalogHandler == null)
			parallelCatalogHandler = (ParallelCatalogHandler) taskContext.getJobsessionContext()
					.getProperty("parallelCatalogHandler");

		if (parallelCatalogHandler != null)
			parallelCatalogHandler.shutdownCatalogHandlerThread();

		// Each hypervisor gets a client from the loader rather than from hypervisorClientMap; when
		// that fails, its VM snapshots are not cataloged.
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> vmsEntry : sourceVms.entrySet()) {
			String provNodeId = vmsEntry.getKey().getServerId();
			Set<HypervisorVmInfo> vms = vmsEntry.getValue();
			
			HypervisorClient hypervisorClient = null;
			HypervisorManagementServer server = null;
			try {
				hypervisorClient = HypervisorClientLoaderUtils.getHypervisorClient(jobHypervisorClientLoader, vmsEntry.getKey(), taskContext);
				server = hypervisorClient.getServer();
			} catch (Exception e) {
				logger.info("Unable to get connection to Hypervisor client " + vmsEntry.getKey().getServerId() + " reason " + e.getMessage() + " skipping it.");
				continue;
			}
			
			for (HypervisorVmInfo vm : vms) {
				HypervisorVirtualMachineSnapshot vmSnapshot = vm.getVmSnapshot();
				// Only VMs holding a snapshot produce a DTO. Its parent key is the VM key when the
				// VM object is known, and it is always marked protected under this recovery point.
				if (vmSnapshot != null) {
					HypervisorVirtualMachineSnapshotDTO vmSnapshotDTO = HypervisorVirtualMachineSnapshotDTO.from(vmSnapshot,hypervisorClient.getHypervisor(),server,pathBuilder);
					
					if(vm.getHypervisorVM() != null) {
						vmSnapshotDTO.setParentPrimaryKey(vm.getHypervisorVM().getKey());
					}
					vmSnapshotDTO.setProtectionInfo(getProtectionInfo(true, policyProtectionInfo.getSubPolicyName()));
					vmSnapshotDTO.setRecoveryPoint(recoveryPointPk);
					vmSnapshotDTO.setProviderNodeId(provNodeId);
					vsphereSnapshots.add(vmSnapshotDTO);
				}
			}
		}
		// Protection time is stamped after all data gathering, so it marks when the gathering
		// finished.
		recoveryPoint.setProtectionTime(System.currentTimeMillis());
	}
	 private void getCommonStorageVolumesAndSnapshots(String recoveryPointPk) {
	    	
	    	// Returns without work when the job protected no common-storage volumes.
	    	Map<StorageServer, Set<VolumeInfo>> protectedVols = (Map<StorageServer, Set<VolumeInfo>>)taskContext.getJobsessionContext().getProperty("COMMONSTORAGE_PROTECTED_VOLUMES");
	    	if(protectedVols == null) {
	    		return;
	    	}
	    	for(Map.Entry<StorageServer, Set<VolumeInfo>> volEntry : protectedVols.entrySet()) {
	    		StorageServer storageServer = volEntry.getKey();
	    		Set<VolumeInfo> volumeInfos = volEntry.getValue();
	    		
	    		for(VolumeInfo volumeInfo : volumeInfos) {
	    			
	    			// A volume without a storage snapshot is skipped entirely, so neither the
	    			// volume nor a snapshot is cataloged for it.
	    			StorageSnapshot storageSnapshot  = volumeInfo.getStorageSnapshot();
	    			if (storageSnapshot == null) {
	    				logger.info("Snapshot is null... skipping");
	    				continue;
	    			}
	    			StorageCatalogSnapshot catalogSnapshot = ObjectMappingUtil.convert(storageSnapshot.getCatalogObject(), StorageCatalogSnapshot.class);
	    			catalogSnapshot.setRecoveryPoint(recoveryPointPk);
	    			catalogSnapshot.setProviderNodeId(volumeInfo.getNodeId());
	    			StorageVolume storageVolume = volumeInfo.getStorageVolume();
	    			StorageCatalogVolume catalogVolume = ObjectMappingUtil.convert(storageVolume.getCatalogObject(), StorageCatalogVolume.class);
	    			ProtectionInfo.VolumeInfo parentVolumeInfo = null;
	    			// Matches "MIRROR" in any letter case. The snapshot and catalog volume then
	    			// refer to the mirror target, while the source volume is recorded as primary
	    			// volume info for the snapshot.
	    			if("MIRROR".equalsIgnoreCase(volumeInfo.getSubPolicyType())) {
	    				// catalog the mirror target volume and keep the source volume as primary volume info
	    				catalogSnapshot.setStorageVolumeId(volumeInfo.getMirrorTargetVolume().getId());
	    				catalogVolume = ObjectMappingUtil.convert(volumeInfo.getMirrorTargetVolume().getCatalogObject(), StorageCatalogVolume.class);
	    				PluginStorageCatalogVolume parentVolume = storageVolume.getCatalogObject();
	    				parentVolumeInfo = new ProtectionInfo.VolumeInfo();
	    				parentVolumeInfo.setName(parentVolume.getName());
	    				parentVolumeInfo.setPrimaryKey(parentVolume.getPrimaryKey());
	    				parentVolumeInfo.setNodeName(volumeInfo.getHostName());
	    				parentVolumeInfo.setProviderNodeId(storageServer.getId());
	    				parentVolumeInfo.setSiteId(storageServer.getSiteId());
	    			}
	    			// isSnapshotted decides whether the volume's protection info carries the
	    			// recovery point key and the snapshot ids.
	    			ProtectionInfo protectionInfo = getProtectionInfo(volumeInfo.isSnapshotted(), volumeInfo.getSubPolicyName());
	    			if(volumeInfo.isSnapshotted()) {
	    				String snapshotVersionUuid = catalogSnapshot.getPrimaryKey();
		    			protectionInfo.setSnapshotIds(new String[] {snapshotVersionUuid});
		    			ProtectionInfo.StorageSnapshotInfo snapInfo = new ProtectionInfo.StorageSnapshotInfo();
		    			snapInfo.setStorageId(storageVolume.getStorageId());
		    			snapInfo.setStorageSnapshotId(snapshotVersionUuid);
		    			snapInfo.setStorageType(storageVolume.getStorageType());
		    			snapInfo.setStorageSnapshotId(snapshotVersionUuid);
		    			snapInfo.setSnapshotReplicationId(volumeInfo.getSnapshotReplicationId());
		    			snapInfo.setSnapshotVersionId(catalogSnapshot.getSnapshotVersionId());
		    			snapInfo.setStorageVolumeId(storageVolume.getKey());
		    			protectionInfo.setStorageSnapshots(new ProtectionInfo.StorageSnapshotInfo[] {snapInfo});
	    			}
	    			setSubPolicyInformation(volumeInfo, protectionInfo);
	    			catalogVolume.setProtectionInfo(protectionInfo);
					// Uses the policy-level sub-policy name, not the volume's own.
					catalogVolume.setAutoProvisionedsubPolicyName(policyProtectionInfo.getSubPolicyName());
	    			// Node id, site and host are filled from the storage server or volume info
	    			// only when the converted catalog object lacks them.
	    			if(catalogVolume.getProviderNodeId() == null) {
	    				catalogVolume.setProviderNodeId(storageServer.getId());
	    			}
	    			if(catalogVolume.getSiteId() == null) {
	    				catalogVolume.setSiteId(storageServer.getSiteId());
	    			}
	    			if(catalogVolume.getHost() == null) {
	    				catalogVolume.setHost(volumeInfo.getHostName());
	    			}
	    			storageCatalogVolumes.add(catalogVolume);
	    			// The snapshot's parent is the cataloged volume key, which in the mirror case
	    			// is the target volume.
	    			catalogSnapshot.setParentPrimaryKey(catalogVolume.getPrimaryKey());
	    			if(catalogSnapshot.getSiteId() == null) {
	    				catalogSnapshot.setSiteId(storageServer.getSiteId());
	    			}
	    			//check if snapshot is already set 
	    			protectionInfo = catalogSnapshot.getProtectionInfo();
	    			// A protection info already on the converted snapshot is kept as it is; only
	    			// snapshots without one get a new one.
	    			if (protectionInfo == null) {
	    				// Built as not protected, so this info carries no recovery point key; the
	    				// snapshot's own recovery point was already set above.
	    				protectionInfo = getProtectionInfo(false, volumeInfo.getSubPolicyName());
	    				if (parentVolumeInfo != null)
	    					protectionInfo.setPrimaryVolumeInfo(parentVolumeInfo);
	    				catalogSnapshot.setProtectionInfo(protectionInfo);	
			   		    setSubPolicyInformation(volumeInfo, protectionInfo);
	    			}
	    			
	    			// Every snapshot reaching this line is added, paired with the volume added
	    			// just before it.
	    			storageCatalogSnapshots.add(catalogSnapshot);
	    		}
	    		
	    	}
	    }
	    
	    private void getCommonStorageConsistencyGroupsSnapshots(String recoveryPointPk) {
	    	
	    	// Re-reads the same protected-volume map as the volume step and returns early when it
	    	// is absent.
	    	Map<StorageServer, Set<VolumeInfo>> protectedVols = (Map<StorageServer, Set<VolumeInfo>>)taskContext.getJobsessionContext().getProperty("COMMONSTORAGE_PROTECTED_VOLUMES");
	    	if(protectedVols == null) {
	    		return;
	    	}
	    	
    		// Maps keyed by id collapse duplicates: three volumes in group cg1 give one cg1 entry.
    		// When volumes disagree, the sub-policy name of the last one visited wins.
    		Map<String, StorageConsistencyGroup> consistencyGroups = new HashMap<String, StorageConsistencyGroup>();
    		Map<String, StorageConsistencyGroupSnapshot> consistencyGroupSnapshots = new HashMap<String, StorageConsistencyGroupSnapshot>();
    		Map<String, String> consistencyGroupSubPolicyName = new HashMap<String, String>();
    		Map<String, String> consistencyGroupSnapshotSubpolicyName = new HashMap<String, String>();
    		
    		for(Map.Entry<StorageServer, Set<VolumeInfo>> volEntry : protectedVols.entrySet()) {
    			StorageServer storageServer = volEntry.getKey();
    			Set<VolumeInfo> volumeInfos = volEntry.getValue();
    			for(VolumeInfo volumeInfo : volumeInfos) {
    				StorageConsistencyGroup storageConsistencyGroup = volumeInfo.getStorageConsistencyGroup();
    				StorageConsistencyGroupSnapshot consistencyGroupSnapshot = volumeInfo.getStorageConsistencyGroupSnapshot();
    				
    				if(storageConsistencyGroup != null) {
    					consistencyGroups.put(storageConsistencyGroup.getId(), storageConsistencyGroup);
    					consistencyGroupSubPolicyName.put(storageConsistencyGroup.getId(), volumeInfo.getSubPolicyName());
    				}	
    				// A group snapshot is recorded only when the volume also has its group. Its
    				// sub-policy is keyed by the group id and looked up below through the
    				// snapshot's group id.
    				if (consistencyGroupSnapshot != null && storageConsistencyGroup != null) {
    					consistencyGroupSnapshots.put(consistencyGroupSnapshot.getId(), consistencyGroupSnapshot);
    					consistencyGroupSnapshotSubpolicyName.put(storageConsistencyGroup.getId(), volumeInfo.getSubPolicyName());
    				}
        		}
    		}
    		// Each distinct group snapshot becomes a primary, protected catalog object under the
    		// recovery point.
    		for (StorageConsistencyGroupSnapshot consistencyGroupSnapshot: consistencyGroupSnapshots.values()) {
    			StorageCatalogConsistencyGroupSnapshot cgSsnapshot = ObjectMappingUtil.convert(consistencyGroupSnapshot.getCatalogObject(), StorageCatalogConsistencyGroupSnapshot.class);
    			String subPolicyName = consistencyGroupSnapshotSubpolicyName.get(cgSsnapshot.getStorageConsistencyGroupId());
    			cgSsnapshot.setRecoveryPoint(recoveryPointPk);
    			cgSsnapshot.setProtectionInfo(getProtectionInfo(true, subPolicyName));
    			cgSsnapshot.getProtectionInfo().setPrimary(true);
    			storageCatalogConsistencyGroupSnapshots.add(cgSsnapshot);
    		}
    		
    		// Each distinct consistency group is converted the same way, with its own sub-policy
    		// name.
    		for (StorageConsistencyGroup consistencyGroup : consistencyGroups.values()) {
    			StorageCatalogConsistencyGroup cg = ObjectMappingUtil.convert(consistencyGroup.getCatalogObject(),
    					StorageCatalogConsistencyGroup.class);
    			String subPolicyName = consistencyGroupSubPolicyName.get(consistencyGroup.getId());
    			cg.setRecoveryPoint(recoveryPointPk);
    			cg.setProtectionInfo(getProtectionInfo(true, subPolicyName));
    			cg.getProtectionInfo().setPrimary(true);
    			storageCatalogConsistencyGroups.add(cg);
    		}
	    }
	    private void setSubPolicyInformation(VolumeInfo volumeInfo, ProtectionInfo protectionInfo){
	    	
	    	// Only non-null volume values overwrite the protection info, so a missing name, type
	    	// or subtype keeps what getProtectionInfo set.
	    	if(volumeInfo.getSubPolicyName() != null) {
    			protectionInfo.setSubPolicyName(volumeInfo.getSubPolicyName());
    			
    		}
    		if(volumeInfo.getSubPolicyType() != null){
    			protectionInfo.setSubPolicyType(volumeInfo.getSubPolicyType());
    		}
    		if(volumeInfo.getSubPolicySubType() != null){
    			protectionInfo.setSubPolicySubType(volumeInfo.getSubPolicySubType());
    		}
		}
	/**
	 * Builds protection info from the policy-level info, the workflow id and name, and the
	 * sub-policy's retention. It also updates isIncrementalsSnapshot as a side effect, and
	 * protected callers need recoveryPoint to be set already.
	 */
	private ProtectionInfo getProtectionInfo(boolean isProtected, String subPolicyName) {
		ProtectionInfo protectionInfo = new ProtectionInfo();
		// Retention is looked up by sub-policy name through the job helper read from the job
		// session.
		RetentionInfo retentionInfo = PolicyUtils.getRetentionInfo(protectionJobHelper, subPolicyName);
		ProtectionInfo.RetentionInfo retInfo = new ProtectionInfo.RetentionInfo();
		retInfo.setType(retentionInfo.getRetentionType().toString());
		retInfo.setCount(retentionInfo.getRetentionCount());
		// retention count is in days
		Long expiration = retentionInfo.getRetentionCount() * 60L * 60L * 24L * 1000L + policyProtectionInfo.getProtectionTime();
		// For example, a count of 7 gives 7 × 86,400,000 = 604,800,000 ms after the policy
		// protection time; the L suffixes keep the product in long arithmetic.
		retInfo.setExpiration(expiration);
		String subPolicyId = null;
		// The sub-policy id is set only when a name is given and the workflow knows it; otherwise
		// the field stays unset.
		if (subPolicyName != null)
			subPolicyId = this.swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);
		if (subPolicyId != null)
			protectionInfo.setSubPolicyId(subPolicyId);
		protectionInfo.setStorageProfileId(swfId);
		protectionInfo.setStorageProfileName(swfName);
		protectionInfo.setPolicyName(policyProtectionInfo.getPolicyName());
		protectionInfo.setSubPolicyName(subPolicyName);
		// The sub-policy name also serves as the label, and this info is always marked primary.
		protectionInfo.setPrimary(true);
		protectionInfo.setSubPolicyLabel(subPolicyName);
		protectionInfo.setSubPolicyType(policyProtectionInfo.getSubPolicyType());
		protectionInfo.setSubPolicySubType(policyProtectionInfo.getSubPolicySubType());
		protectionInfo.setProtectionTime(policyProtectionInfo.getProtectionTime());
		protectionInfo.setMirrorLabel(policyProtectionInfo.getMirrorLabel());
		protectionInfo.setSnapShotName(policyProtectionInfo.getSnapShotName());
		protectionInfo.setSnapLabels(policyProtectionInfo.getSnapLabels());
		protectionInfo.setStorageType(policyProtectionInfo.getStorageType());
		protectionInfo.setRetentionInfo(retInfo);
		// The incremental flag is set only for sub-policies the job helper reports as incremental
		// flash copy.
		isIncrementalsSnapshot = isIncSnapshotEnabled(subPolicyName);
		if (isIncrementalsSnapshot){
			protectionInfo.setIncrementalSnapshot(true);
		}
		// Only protected objects are tied to the recovery point key.
		if (isProtected) {
			protectionInfo.setRecoveryPoint(recoveryPoint.getPrimaryKey());
		}
		return protectionInfo;
	}

	private void catalogRecoveryPoint() {
		// With changeSessionId set, the recovery point is persisted under the derived session id,
		// like every other object in the run.
		if(changeSessionId) {
			long newSessionId = getNewSessionId();
			protectionCatalogProvider.persistProviderObjects(null, null, newSessionId, new RecoveryPoint[] {recoveryPoint});
		}else {
			protectionCatalogProvider.persistProviderObjects(null, null, new RecoveryPoint[] {recoveryPoint});
		}
		
		// source VMs come from another policy: keep the recovery point in the job context
		if (ProtectionUtils.isSourceVmsFromAnotherPolicy(taskContext)) {
			// Other steps that read this property can then find the recovery point created here.
			taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_PROTECTION_RECOVERY_POINT", this.recoveryPoint);
		}
		
	}
	
	private void catalogSnapshots() {
		
		// VM snapshots are persisted first, then storage snapshots, in two separate provider
		// calls.
		catalogProviderObjects(vsphereSnapshots);
		catalogProviderObjects(storageCatalogSnapshots);
		
	}

	private void catalogNodes() {
		List<StorageCatalogServer> commonStorageNodes = getCommonCatalogServersToCatalog();
		// The server list is converted again here and once more in catalogStorage.
		catalogProviderObjects(commonStorageNodes);
	}
	
	private void catalogStorage() { //Catalog Storage
		List<StorageCatalogStorage> storageServers = new ArrayList<StorageCatalogStorage>();
		List<StorageCatalogServer> commonStorageNodes = getCommonCatalogServersToCatalog();
		for(StorageCatalogServer storageNode : commonStorageNodes) {
			// Each node gets its own storage session, closed in finally whether the lookup
			// succeeded or failed.
			StorageSession storageSession = storageSessionFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
			try {
			StorageCatalogStorage storage = ObjectMappingUtil.convert(storageSession.getStorage(storageNode.getStorageId()).getCatalogObject(), StorageCatalogStorage.class);
			storage.setRecoveryPoint(recoveryPoint.getPrimaryKey());
			// Every storage record is given the same policyProtectionInfo object, and setting
			// primary below changes that shared object for all later readers too.
			storage.setProtectionInfo(this.policyProtectionInfo);
			storage.getProtectionInfo().setPrimary(true);
			storageServers.add(storage);
			} catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_CATALOG, new Object[] {e.getMessage()});
			} finally {
				// A failed node is logged and left out; the storages that were gathered are
				// persisted together after the loop.
				storageSession.close();
			}
		} catalogProviderObjects(storageServers);
	}
	
	
	private void catalogVolumes() {
		catalogProviderObjects(storageCatalogVolumes);
	}
	
	private void catalogConsistencyGroups() {
		catalogProviderObjects(storageCatalogConsistencyGroups);
	}
	
	private void catalogConsistencyGroupSnapshots() {
		catalogProviderObjects(storageCatalogConsistencyGroupSnapshots);
	}
	
	
	
	private <T extends DTOProviderBase> void catalogProviderObjects(List<T> objectList) {
		// A null or empty list makes no provider call.
		if(objectList == null || objectList.size() == 0) {
			return;
		}
		DTOProviderBase[] objArray = objectList.toArray(new DTOProviderBase[objectList.size()]);
		// With changeSessionId set, each call asks getNewSessionId again, which rewrites the same
		// derived id into the job session.
		if(changeSessionId) {
			long newSessionId = getNewSessionId();
			protectionCatalogProvider.persistProviderObjects(null, null, newSessionId, objArray);
		}
		else {
			protectionCatalogProvider.persistProviderObjects(null, null, objArray);
		}
		
	}
	
	private List<StorageCatalogServer> getCommonCatalogServersToCatalog(){

		List<StorageCatalogServer> storageCatalogServers = new ArrayList<StorageCatalogServer>();
		
		// With no servers recorded for the job, an empty list is returned.
		if(commonStorageServersToCatalog == null) {
			logger.info(LogUtil.getMessage(null,LogMessages.COMMONSTORAGESERVERSTOCATALOG_NULL, new Object [] {}));
			return storageCatalogServers;
		}

		for(StorageServer storageServer : commonStorageServersToCatalog) {
			StorageCatalogServer server = ObjectMappingUtil.convert(storageServer.getCatalogObject(), StorageCatalogServer.class);
			// A failed conversion ends the loop, returning only the servers converted before it.
			if(server == null) {
				logger.info(LogUtil.getMessage(null,LogMessages.STORAGECATALOGSERVER_NULL, new Object [] {}));
				return storageCatalogServers;
			}
			server.setName(storageServer.getName());
			server.setStorageId(storageServer.getStorageId());
			server.setProviderNodeId(storageServer.getId());
			storageCatalogServers.add(server);
		}
		return storageCatalogServers;
	}
	
	   private void catalogSnapshotsProtectionTaskInfo(String subpolicyName) {
		   SubPolicyStatus policyStatus=null;
			String status=null;
			// The earlier task instance is found by the sub-policy name in the task parameters,
			// while deletes and the new record use the name passed in.
			String sPName=(String)taskContext.getParameters().getParameter("subpolicyName");
		   	String subPolicySubType= swfPolicyInfo.getSubPolicySubType(subpolicyName);
		   	String subPolicyType = swfPolicyInfo.getSubPolicyTypeByName(subpolicyName);
			ProtectionTaskInfo protectionTaskInfo=
					protectionCatalogProvider.getLatestProtectionTaskInstance(taskContext.getJobsessionContext().getJobId(), sPName, null, null);
			// Status starts as null; an earlier instance without a policy status gives
			// "COMPLETED", and an earlier instance without a primary key is deleted.
			if(protectionTaskInfo != null ){
				policyStatus=protectionTaskInfo.getPolicyStatus();
				if(protectionTaskInfo.getPrimaryKey() == null){
					protectionCatalogProvider.deleteProtectionTaskInstance(taskContext.getJobsessionContext().getJobId(), subpolicyName);
				}
				if(policyStatus==null){
				status="COMPLETED";
				}
				// Type and subtype come from the workflow and fall back to the earlier instance
				// when the workflow has none.
				subPolicyType = (subPolicyType == null)? protectionTaskInfo.getSubPolicyType() : subPolicyType;
				subPolicySubType = (subPolicySubType == null)? protectionTaskInfo.getSubPolicySubType() : subPolicySubType;
			}
			ProtectionTaskInfo jInfo=new ProtectionTaskInfo();
			jInfo.setPolicyId(taskContext.getJobsessionContext().getPolicySnapshot().getId());
			jInfo.setPolicyName(taskContext.getJobsessionContext().getPolicySnapshot().getName());
			jInfo.setSubPolicyName(subpolicyName);
			jInfo.setSubPolicyLabel(subpolicyName);
			jInfo.setSubPolicyType(subPolicyType);
			jInfo.setSubPolicySubType(subPolicySubType);
			jInfo.setProtectionTime(policyProtectionInfo.getProtectionTime());
			jInfo.setParentSubPolicyName(jobHelper.getParentSubPolicyName(jInfo.getSubPolicyName()));
			jInfo.setParentSubPolicyType(jobHelper.getSubPolicyType(jInfo.getParentSubPolicyName()));
			jInfo.setStatus(status);
			jInfo.setMirrorLabel(policyProtectionInfo.getMirrorLabel());
			jInfo.setJobId(taskContext.getJobsessionContext().getJobId());
			List<ProtectionTaskInfo.VolumeInfo> pVols = new ArrayList<>();
			// Only the "PURE" subtype lists protected volumes and recomputes status from the VMs;
			// for other subtypes the status from above stands and may be null.
			if("PURE".equals(subPolicySubType)){
				for(StorageCatalogVolume volume : storageCatalogVolumes){
					ProtectionTaskInfo.VolumeInfo pVol = new ProtectionTaskInfo.VolumeInfo();
					pVol.setNode(volume.getHost());
					pVol.setVolumeName(volume.getName());
					pVol.setVolumePk(volume.getPrimaryKey());
					pVol.setProtectionTime(volume.getProtectionInfo().getProtectionTime());
					pVol.setSnapShotName(volume.getProtectionInfo().getSnapShotName());
					pVols.add(pVol);
				}
				status = getSubPolicyStatus(subPolicySubType);
			}
			// The earlier policy status is reused when present, so its current run time carries
			// into the last-run fields below.
			if(policyStatus!=null){
				policyStatus.setCurrentStatus(status);
			}else{
			policyStatus=new SubPolicyStatus();
			policyStatus.setCurrentStatus(status);
			}
			// The current run time becomes the last run time, and also the last successful run
			// time only when the status is "COMPLETED".
			Long runtime=policyStatus.getCurrentRunTime();
			if(status!=null && status.equals("COMPLETED")){
				policyStatus.setLastSuccessfulRunTime(runtime);
			}
			policyStatus.setLastRunTime(runtime);
			jInfo.setPolicyStatus(policyStatus);
			if(pVols != null){
				jInfo.setProtectedVolumes(pVols);
			}
			
			// For policy "Gold", sub-policy "snap" and job 42, the name is "Gold_snap" and the key
			// "42_snap_42".
			jInfo.setName(jInfo.getPolicyName()+"_"+jInfo.getSubPolicyName());
			jInfo.setPrimaryKey(jInfo.getJobId()+"_"+jInfo.getSubPolicyName()+"_"+jInfo.getJobId());
			//delete old entries if any
			protectionCatalogProvider.deleteProtectionTaskInstance(jInfo.getJobId(), subpolicyName);
			// Any existing instance for this job and sub-policy is deleted first, so only the new
			// record remains.
			protectionCatalogProvider.persistProviderObjects(null, null, new ProtectionTaskInfo[] {jInfo});
		
	  }

		private String getSubPolicyStatus(String subPolicySubType) {
			// Counts VMs under the given subtype; a VM with no subtype counts as protectable but
			// never as protected.
			int protectableCount=0;
			int protectedCount = 0;
			for(Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> serverAndVms : sourceVms.entrySet()){
				Set<HypervisorVmInfo> vms = serverAndVms.getValue();
				for(HypervisorVmInfo vm : vms){
					String vmSubPolicySubType = vm.getSubPolicySubType();

					if (vmSubPolicySubType == null)
						protectableCount++;
					else if (vmSubPolicySubType.equals(subPolicySubType)) {
						protectableCount++;
						if (vm.isProtected())
							protectedCount++;
					}
				}
			}

			// With protectable 3: protected 3 gives COMPLETED, 1 gives PARTIAL and 0 gives FAILED;
			// protectable 0 gives NOT_USED.
			if(protectableCount == 0)
				return "NOT_USED";
			else if(protectableCount > protectedCount && protectedCount != 0)
				return "PARTIAL" ;
			else if(protectableCount == protectedCount)
				return "COMPLETED";
			else
				return "FAILED";
		}
	  
	private void catalogTree(TreeNode<HypervisorData> node) {
		if(node != null) {
			// Persists in pre-order, each parent before its children; a node with no object is
			// persisted with a null provider node id.
			String providerNodeId = node.getData().getObj() != null ? node.getData().getObj().getProviderNodeId() : null;
			if(changeSessionId) {
				long newSessionId = getNewSessionId();
				protectionCatalogProvider.persistProviderObjects(null, providerNodeId, newSessionId, node.getData().getObj());	
			}
			else {
				protectionCatalogProvider.persistProviderObjects(null, providerNodeId, node.getData().getObj());
			}
			
			// Recursion depth equals the tree's depth.
			List<TreeNode<HypervisorData>> children = node.getChildren();
			if(children != null) {
				for(TreeNode<HypervisorData> child : children) {
					catalogTree(child);
				}
			}
		}
	}

	private long getNewSessionId() {
		// Rounds the session id down to a multiple of 1000 and adds 950: 1234567 becomes 1234000 +
		// 950 = 1234950. The same session id always gives the same result.
		long sessionId = taskContext.getJobsessionContext().getSessionId();
		//set a new SessionId
		long newSessionId = (sessionId/1000) * 1000 + 950;
		// Records the derived id in the job session so other steps can read it.
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_PROTECTION_NEW_SESSION_ID", newSessionId);
		return newSessionId;
	}
	
	/**
	 * Holder pairing a VM's protection status with its error message.
	 */
	static class VmProtectionInfo {
		private ProtectionStatus protectionStatus;
		private String errorMessage;
		
		public VmProtectionInfo(ProtectionStatus status, String message) {
			this.protectionStatus = status;
			this.errorMessage = message;
		}
		public ProtectionStatus getProtectionStatus() {
			return protectionStatus;
		}
		public void setProtectionStatus(ProtectionStatus protectionStatus) {
			this.protectionStatus = protectionStatus;
		}
		public String getErrorMessage() {
			return errorMessage;
		}
		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}
	}
	
	/**
	 * Levels of VM protection held by VmProtectionInfo.
	 */
	enum ProtectionStatus {
		FULL,
		PARTIAL,
		NONE;
	}

	/**
	 * Re-reads the job helper from the session on every call and overwrites the jobHelper field;
	 * it returns false when the name or the helper is missing.
	 */
	private boolean isIncSnapshotEnabled(String subpolicyName){
		jobHelper=(ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
		boolean incrementalFcEnaled = false;
		if(subpolicyName!=null && jobHelper!= null)
			{
				incrementalFcEnaled  = jobHelper.isIncrementalFlashCopy(subpolicyName);
			}
		return incrementalFcEnaled;
		}
		
		
		/**
		 * Compares the file-catalog VM total with the protected count. It returns null when no VM
		 * used file cataloging, which catalogData treats as having no file status.
		 */
		private XSBStatus checkFileCatalogCompleted(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
			
			int totalCount = 0;
			int protectedCount = 0;
			logger.info(LogUtil.getMessage(null, LogMessages.CHECKING_FILE_CATALOG_STATUS_CONJUNCTION_BACKUP_CATALOG, new Object[] {}));
			totalCount=VmAndVolumeUtils.getTotalFileCatalogVmsCount(vmsToBackup);
			logger.info(LogUtil.getMessage(null, LogMessages.TOTAL_NUMBER_VM_PROTECTED, new Object[] {totalCount}));
			if(totalCount == 0) {
				return null;
			}
			protectedCount=VmAndVolumeUtils.getFileCatalogProtectedVmsCount(vmsToBackup);
			logger.info(LogUtil.getMessage(null, LogMessages.NUMBER_VM_PROTECTED, new Object[] {protectedCount}));
			logger.info(LogUtil.getMessage(null, LogMessages.TOTALCOUNT_PROTECTEDCOUNT,new Object[] {totalCount-protectedCount}));
			// With a total of 4: 3 protected gives PARTIAL (1 missing, which is below 4), 4
			// protected gives COMPLETED, and 0 protected gives FAILED because 4 missing is not
			// below 4.
			if((totalCount-protectedCount) >0 && (totalCount-protectedCount) < (totalCount)) {
				return XSBStatus.PARTIAL;
			    	
			     } else if((totalCount-protectedCount) == 0) {
			    	   
			    	   return XSBStatus.COMPLETED;
			       } else {
			    	   return  XSBStatus.FAILED;		          
			       }
			
		}

	/**
	 * Returns null for a null info; otherwise it asks the loader for a client each time, without
	 * storing it in hypervisorClientMap.
	 */
	public HypervisorClient getHypervisorClient(HypervisorInfo hypervisorInfo) {
		if (hypervisorInfo == null) {
			return null;
		}
		
		HypervisorClient hypervisorClient = HypervisorClientLoaderUtils.getHypervisorClient(jobHypervisorClientLoader, hypervisorInfo, taskContext);
		return hypervisorClient;
	}
	}
