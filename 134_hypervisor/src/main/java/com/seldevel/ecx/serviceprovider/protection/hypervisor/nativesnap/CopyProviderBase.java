/*
 * Gathers the VMs and datastores a storage copy job must handle, links each datastore to the
 * storage volumes and catalog snapshots behind it, chooses target storage servers, and maps
 * per-volume copy results back onto datastores, VMs and an overall status. initialize must run
 * first, and initStorage must fill the job storage cache before getVmsAndDatastores runs getVMs,
 * getCatalogSnapshotsForVm, getVolumes and updateVMs in that order. Those four share the maps
 * vmsToBackup, volumesToBackup, volumeToStorageCatalogSnapshotsToOffload and
 * storageVolToHypervisorVolMap. After the copy, updateVolumeReplicationStatus and
 * findReplicatedVMs read those maps, and close releases the job's storage resources.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogProviderContext;
import com.seldevel.ecx.serviceprovider.common.hypervisor.storage.StorageVolumeInfo;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCache;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageServerUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageType;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo.HypervisorVolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy.StorageCopyHandler;
import com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy.StorageCopyHandlerFactory;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManagerFactory;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.commons.XSBFilters;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dao.StorageProfileDAO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo.StorageSnapshotInfo;
import com.syncsort.dp.xsb.persistence.dto.StorageProfileDTO;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.FilterSpec;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPointError;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.JobSessionStatsUpdater;
import com.syncsort.dp.xsb.serviceprovider.protection.common.JobStatsParam;
import com.seldevel.ecx.serviceprovider.common.storage.factory.loader.JobStorageServerLoader;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageCatalogPartner;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes the container hand out a new instance on each request, so the per-job maps
 * and caches held in fields are not shared between jobs.
 */
@Component
@Scope("prototype")
public abstract class CopyProviderBase implements CopyProvider {

	/**
	 * Replaces the autowired preference factory. init reads the factory once, right after
	 * injection, so a factory set after that point does not change replicateAllPrefernce.
	 */
	public void setPreferenceServiceFactory(
			PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}

	/**
	 * Runs once after injection and copies the replicate-all preference into
	 * replicateAllPrefernce, which getVolumes passes to the replication session-id lookup. A
	 * missing (null) value, a lookup failure or a failed cast all leave the field at its default
	 * of false.
	 */
	@PostConstruct
	private void init() {
		try {
			PreferenceService preferenceService = preferenceServiceFactory.getService();
			Boolean prefValue = (Boolean) preferenceService
					.getValue("pref.protection.protectionprovider.replicateALL");
			if (prefValue != null) {
				replicateAllPrefernce = prefValue;
			}
		} catch (Exception e) {
		}
	}

	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;

	private static final Logger logger = LoggerFactory
			.getLogger(CopyProviderBase.class);

	protected EndeavourPolicyDTO policyDTO;

	protected TaskContext taskContext;
	protected TaskStatusUpdater statusUpdater;

	/**
	 * Per hypervisor, the VMs selected for this job. getVMs replaces the whole map with the
	 * collector's selection, and every later collection step iterates it, so it must be filled
	 * before getCatalogSnapshotsForVm, getVolumes and updateVMs run.
	 */
	protected Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup = new HashMap<>();
	/**
	 * VM to the catalog snapshots found for offload; getCatalogSnapshotsForVm stores an entry for
	 * each VM that has a last recovery point, and the value may be null or empty.
	 */
	protected Map<HypervisorVmInfo, List<StorageCatalogSnapshot>> vmToLastSuccessSnapshots = new HashMap<>();

	// source storage volume key to the storage catalog snapshots to offload
	// from it
	protected Map<String, Set<StorageCatalogSnapshot>> volumeToStorageCatalogSnapshotsToOffload = new HashMap<>();
	/**
	 * Per hypervisor, the datastores of the selected VMs; getVolumes replaces it and attaches
	 * destination storage volume infos to each entry, which getStorageVolumeInfo and
	 * updateVolumeReplicationStatus then scan.
	 */
	protected Map<HypervisorInfo, Set<HypervisorVolumeInfo>> volumesToBackup = new HashMap<>();
	protected ProtectionCatalogProviderContext protectionCatalogProvider;
	protected HypervisorCatalogProviderContext HypervisorCatalogProviderContext;
	protected UserContext userContext;
	protected SWFPolicyInfo swfPolicyInfo;
	protected ProtectionJobHelper protectionJobHelper;

	protected Set<String> replicationVolumeId = new HashSet<>();

	protected Storage storage;
	/**
	 * Each destination StorageVolumeInfo built in getVolumes, mapped to the datastore it belongs
	 * to; getStorageVolumeInfoFromVolToDsMap searches its keys when the direct scan of
	 * volumesToBackup finds nothing.
	 */
	protected Map<StorageVolumeInfo, HypervisorVolumeInfo> storageVolToHypervisorVolMap = new HashMap<>();

	/**
	 * Job storage cache, assigned only in initStorage; getStorageServer, getStorageVolume and
	 * getStorageServersBySite read it, so initStorage has to run before any of them.
	 */
	private StorageCache cache;
	/**
	 * Catalog volume cache built in initialize and looked up by the storage volume id of each
	 * snapshot record in getVolumes.
	 */
	private LastRecoveryObjectCache<StorageCatalogVolume> lastRecoveryVolumeCache;

	/**
	 * Storage volume keys that had nothing to replicate. When isReplicated gives no result for a
	 * volume listed here, updateVolumeReplicationStatus and findReplicatedVMs log at info instead
	 * of counting an error.
	 */
	protected Set<String> nothingToReplicateVolumeSet = new HashSet<>();
	/**
	 * Datastore name to storage volume; plays the same role as nothingToReplicateVolumeSet for
	 * datastores in updateVolumeReplicationStatus.
	 */
	protected HashMap<String, String> nothingToReplicateDsToVolumeMap = new HashMap<>();
	protected Map<String, HypervisorVirtualMachineDTO> volumeToVmNothingToReplicateMap = new HashMap<>();

	/**
	 * Storages registered for the job, set in initStorage.
	 */
	protected List<Storage> registeredStorages;
	/**
	 * Set in initialize from the policy's storage profile type; decides which copy handler is used
	 * and which partner-type literal getReplicaPartnerType returns.
	 */
	protected boolean isVolumeGroupPolicy;

	@Autowired
	protected CommonProtectionUtils commonProtectionUtil;
	@Autowired
	protected MessageUtils messageUtils;
	@Autowired
	protected JobStorageServerLoader jobStorageServerLoader;
	@Autowired
	protected SourceObjectsCollector sourceObjectCollector;
	@Autowired
	protected HypervisorObjectsCollector hypervisorObjectsCollector;
	@Autowired
	protected StorageCopyHandlerFactory storageCopyHandlerFactory;
	@Autowired
	protected ProtectionUtils protectionUtils;
	@Autowired
	protected EnumMessageSource messageSource;
	@Autowired
	private ResourceManagerFactory resourceManagerFactory;

	@Autowired
	private StorageProfileDAO storageProfileDAO;

	/**
	 * Chosen in initialize: the group copy handler for volume-group policies, otherwise the plain
	 * copy handler.
	 */
	protected StorageCopyHandler storageCopyHandler;
	/**
	 * The job session's "action" property; getVMs does not skip VMs with a failed last backup when
	 * this is an offload or archive action.
	 */
	private String policyAction;
	private boolean replicateAllPrefernce;

	/**
	 * Returns the field itself, not a copy, so changes by the caller show up here, and a later
	 * getVMs run swaps in a new map.
	 */
	@Override
	public Map<HypervisorInfo, Set<HypervisorVmInfo>> getVmsToReplicate() {
		return vmsToBackup;
	}

	/**
	 * Same as getVmsToReplicate, for the datastore map filled by getVolumes.
	 */
	@Override
	public Map<HypervisorInfo, Set<HypervisorVolumeInfo>> getDatastoresToReplicate() {
		return volumesToBackup;
	}

	protected boolean isPartner(StorageReplicaPartner[] partners,
			StorageNetInterface[] netInterfaces, StorageServer server,
			Map<String, String> isPartnerMsgMap, StringBuilder partnerId) {
		for (final StorageReplicaPartner partner : partners) {
			try {
				String partnerIP = getPartnerIP(partner);
				try {
					for (final StorageNetInterface netInterface : netInterfaces) {
						if (partnerIP.equalsIgnoreCase(netInterface
								.getIpAddress())) {
							logger.info("Matched partner address to network address: "
									+ partnerIP);
							partnerId.append(partner.getPartnerId());
							return true;
						}
					}
				} catch (final StorageConnectionException
						| StorageNetInterfaceGetException e) {
					// A failure reading interfaces ends the scan for this partner only; the loop
					// moves on to the next partner.
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
							LogMessages.UNABLE_DETERMINE_INTERFACES,
							e.getMessage());
				}

			} catch (UnknownHostException e) {
				// The map records partners already warned about, so an unresolvable partner is
				// reported once per map; with a null map no warning is logged at all.
				if (isPartnerMsgMap != null
						&& !isPartnerMsgMap.containsKey(partner.getKey())) {

					LogUtil.jobLog(
							logger,
							LogUtil.LogType.WARN,
							null,
							LogMessages.UNABLE_GET_IP_ADDRESS.toString(),
							e.getMessage()
									+ ".Make sure partner "
									+ partner.getKey()
									+ "on Vsnap "
									+ server.getHostname()
									+ " is available.",
									e);
					isPartnerMsgMap.put(partner.getKey(),
							LogMessages.UNABLE_GET_IP_ADDRESS.toString());
				}
			}
		}

		// If we can't match the address, try the hostname.
		for (final StorageReplicaPartner partner : partners) {
			final String host = partner.getAddress();
			if (StorageServerUtil.isHostMatch(server, host)) {
				logger.info("Matched partner hostname: " + host);
				return true;
			}
		}
		return false;
	}

	/**
	 * Picks the partner-type literal: the group value for volume-group policies, the default value
	 * otherwise. getCatalogSnapshotsForVm returns early for either of these two values.
	 */
	public String getReplicaPartnerType(boolean isVolumeGroupPolicy) {

		if (isVolumeGroupPolicy)
			return "ossm";
		return "vsnap";
	}

	/**
	 * Sets up the state most other methods read: it stores the task context and policy, reads the
	 * action, picks the copy handler from the policy type, loads the catalog provider, creates the
	 * shared status updater and builds the last-recovery volume cache. userContext, swfPolicyInfo
	 * and protectionJobHelper come from job session properties.
	 */
	protected void initialize(TaskContext taskContext,
			EndeavourPolicyDTO policyDTO) {
		this.taskContext = taskContext;
		this.policyDTO = policyDTO;
		this.policyAction = (String) taskContext.getJobsessionContext()
				.getProperty("action");

		// isVolumeGroupPolicy queries the storage profile store and returns false on any error, so
		// a lookup failure falls back to the plain copy handler.
		isVolumeGroupPolicy = isVolumeGroupPolicy(taskContext);

		if (isVolumeGroupPolicy) {
			storageCopyHandler = storageCopyHandlerFactory.getGroupCopyHandler();
		} else {
			storageCopyHandler = storageCopyHandlerFactory.getCopyHandler();
		}
		getCatalogProtectionProvider();
		// Creates the updater that getVMs and findReplicatedVMs report statistics through, and
		// hands it to both collectors.
		setupStatusUpdater(taskContext);
		userContext = taskContext.getJobsessionContext()
				.getRunAsUserContext();
		swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		protectionJobHelper = (ProtectionJobHelper) taskContext
				.getJobsessionContext().getProperty(
						"JOB_HELPER");

		// Built after getCatalogProtectionProvider because it is given protectionCatalogProvider,
		// which is null until that call.
		lastRecoveryVolumeCache = LastRecoveryObjectCache.get(
				protectionCatalogProvider, taskContext,
				StorageCatalogVolume.class,
				"last_recovery_volume_cache");
	}

	private boolean isIP(String ip) {
		try {
			if (ip == null || ip.isEmpty()) {
				return false;
			}

			String[] parts = ip.split("\\.");
			if (parts.length != 4) {
				return false;
			}

			for (String s : parts) {
				int i = Integer.parseInt(s);
				if ((i < 0) || (i > 255)) {
					return false;
				}
			}
			// String.split drops trailing empty strings, so "1.2.3.4." still splits into four
			// valid parts; this check rejects it.
			if (ip.endsWith(".")) {
				return false;
			}

			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * Resolves a host name with InetAddress.getByName and returns the textual address; an
	 * unresolvable name throws UnknownHostException, which isPartner handles for each partner.
	 */
	private String getIPfromDNS(String dns) throws UnknownHostException {
		InetAddress inetHost = InetAddress.getByName(dns);
		return inetHost.getHostAddress();
	}

	/**
	 * Passes an IPv4 literal through unchanged and resolves anything else by DNS, so the result
	 * can be compared with interface addresses as text.
	 */
	protected String getPartnerIP(StorageReplicaPartner partner)
			throws UnknownHostException {
		String partnerIP;
		if (!isIP(partner.getAddress())) {
			partnerIP = getIPfromDNS(partner.getAddress());
		} else {
			partnerIP = partner.getAddress();
		}
		return partnerIP;
	}

	/**
	 * Finds the session id of the newest BACKUP snapshot record for the job: filters on job id and
	 * backup sub-policy type, sorts by session id descending and requests a single row. With no
	 * record it logs an error and returns 0.
	 */
	public long getLatestStorageSnapshotSessionId(String jobId) {
		List<FilterSpec> filterSpecs = null;
		filterSpecs = ApiFilterUtils.getFilterSpec(
				"jobId", "=", jobId);

		filterSpecs = ApiFilterUtils
				.addFilterSpec(filterSpecs,
						"protectionInfo.subPolicyType",
						"=", "BACKUP");

		List<Object> sortList = new ArrayList<>();
		Map<String, Object> sort = new HashMap<>();
		// The sort list is sent as its toString text, so the quotes placed inside each value are
		// kept in that text.
		sort.put("property", "\"sessionId\"");
		sort.put("direction", "\"DESC\"");

		sortList.add(sort);

		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogSnapshot> dbs = protectionCatalogProvider.query(
				new StorageCatalogSnapshot(), filterString, sortList.toString(),
				0, 1,
				FilterCriteria.CollectionCriteria.VERSIONONLY.name());

		if (dbs != null && dbs.size() > 0) {
			return dbs.get(0).getSessionId();
		} else {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.UNABLE_RETRIEVE_LAST_SESSION_ID);
		}
		// getVMs compares error records' session ids with this result, so 0 only matches an error
		// record whose session id is also 0.
		return 0;
	}

	/**
	 * Returns the newest error record for the object key within the job, by protection time
	 * descending, or null when there is none. The caller passes an empty RecoveryPointError as the
	 * query's template object.
	 */
	public RecoveryPointError getLastRecoveryPointErrorForPolicy(
			RecoveryPointError dto, String primaryKey, String jobId) {

		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("pk", "=",
				primaryKey);

		filterSpec = ApiFilterUtils.addFilterSpec(filterSpec,
				"errObj.jobId", "=", jobId);

		String filter = ApiFilterUtils.getFilterString(filterSpec);

		List<Object> sortList = new ArrayList<>();
		Map<String, Object> sort = new HashMap<>();
		sort.put("property", "\"protectionInfo.protectionTime\"");
		sort.put("direction", "\"DESC\"");

		sortList.add(sort);
		List<RecoveryPointError> hypervisorObject = protectionCatalogProvider
				.query(dto, filter, sortList.toString(), 0, 1,
						FilterCriteria.CollectionCriteria.BASEONLY.name());

		if (hypervisorObject.size() > 0)
			return hypervisorObject.get(0);

		return null;
	}

	/**
	 * For every selected VM that has a last recovery point in this job, asks the protection
	 * utility for catalog snapshots to offload toward destinationStorageId, records them per VM,
	 * and indexes each snapshot by its source volume key so getVolumes can attach them to the
	 * matching datastore. Nothing is collected for the two partner types checked first.
	 */
	private void getCatalogSnapshotsForVm(String source,
			String destinationStorageId, String partnerType) {

		// Snapshots to offload are only collected for partner types other
		// than vsnap and ossm
		if (partnerType != null
				&& (partnerType
						.equalsIgnoreCase("vsnap")
				|| partnerType
						.equalsIgnoreCase("ossm"))) {
			return;
		}

		// Now get the storage catalog snapshots for each vm and
		// figure out what all can be offloaded
		for (Entry<HypervisorInfo, Set<HypervisorVmInfo>> hypervisorInfo : vmsToBackup
				.entrySet()) {

			for (HypervisorVmInfo hypervisorVmInfo : hypervisorInfo.getValue()) {
				HypervisorVirtualMachineDTO vm = protectionCatalogProvider
						.getLastRecoveryObjectForPolicy(new HypervisorVirtualMachineDTO(),
								hypervisorVmInfo.getUuid(), taskContext
								.getJobsessionContext().getJobId());

				if (vm == null) {
					logger.info("No VM last recovery point found, skipping the vm "
							+ hypervisorVmInfo.getName());
					continue;
				}

				List<StorageCatalogSnapshot> vmStorageCatalogSnapshots = null;
				// Only the BACKUP, VMCOPY and REPLICATION sources fetch snapshots, compared
				// ignoring case; any other source leaves the list null.
				if (source.equalsIgnoreCase("BACKUP")
						|| source.equalsIgnoreCase("VMCOPY")) {

					vmStorageCatalogSnapshots = commonProtectionUtil
							.getStorageCatalogSnapshotToOffloadForVmFromSource(
									vm,
									taskContext.getJobsessionContext().getJobId(),
									destinationStorageId,
									taskContext.getJobsessionContext()
									.getPolicySnapshot().getName(),
									source, protectionCatalogProvider);
				} else if (source
						.equalsIgnoreCase("REPLICATION")) {

					vmStorageCatalogSnapshots = commonProtectionUtil
							.getStorageCatalogSnapshotToOffloadForVmFromSource(
									vm,
									taskContext.getJobsessionContext().getJobId(),
									destinationStorageId,
									taskContext.getJobsessionContext()
									.getPolicySnapshot().getName(),
									source, protectionCatalogProvider);
				}

				// The VM gets an entry whether the list is null, empty or filled.
				if (vmStorageCatalogSnapshots == null
						|| vmStorageCatalogSnapshots.isEmpty()) {
					vmToLastSuccessSnapshots.put(hypervisorVmInfo,
							vmStorageCatalogSnapshots);
				} else {
					vmToLastSuccessSnapshots.put(hypervisorVmInfo,
							vmStorageCatalogSnapshots);
				}

				// store the volume to storage catalog snapshot for quick lookup
				if (vmStorageCatalogSnapshots != null) {
					for (StorageCatalogSnapshot catalogSnapshot : vmStorageCatalogSnapshots) {
						// Key form is storage id, ".volume.", storage volume id; storage "s1" and
						// volume "v9" give "s1.volume.v9".
						String srcVolPk = catalogSnapshot.getStorageId()
								+ ".volume."
								+ catalogSnapshot.getStorageVolumeId();

						// Snapshots from several VMs on the same source volume are merged into one
						// set per key, so a snapshot seen twice is kept once when its equals
						// treats the two as alike.
						if (volumeToStorageCatalogSnapshotsToOffload != null
								&& !volumeToStorageCatalogSnapshotsToOffload
								.isEmpty()) {
							if (volumeToStorageCatalogSnapshotsToOffload
									.get(srcVolPk) != null) {
								Set<StorageCatalogSnapshot> snapshotsToOffloadForVol = volumeToStorageCatalogSnapshotsToOffload
										.get(srcVolPk);
								snapshotsToOffloadForVol.add(catalogSnapshot);
							} else {
								Set<StorageCatalogSnapshot> setOfSnapsForVol = new HashSet<>();
								setOfSnapsForVol.add(catalogSnapshot);
								volumeToStorageCatalogSnapshotsToOffload.put(
										srcVolPk, setOfSnapsForVol);
							}
						} else {
							Set<StorageCatalogSnapshot> setOfSnapsForVol = new HashSet<>();
							setOfSnapsForVol.add(catalogSnapshot);
							volumeToStorageCatalogSnapshotsToOffload.put(
									srcVolPk, setOfSnapsForVol);
						}
					}
				}
			}
		}
	}

	/**
	 * Loads the selected VMs from the collector, reports their total to the job statistics, then
	 * marks each VM's last backup as successful unless its newest error record in this job comes
	 * from the newest backup session and is of VM type. Example: newest backup session 42 and a VM
	 * error record with session 42 skip the VM; a record from session 41 keeps it selected.
	 * Offload and archive actions never skip on this test.
	 */
	private void getVMs() {
		// Get VMs
		vmsToBackup = sourceObjectCollector.getSelectedVms();

		// Here get the total vm objects
		JobStatsParam param = new JobStatsParam();
		// The total is reported before the cancellation and empty checks, so a cancelled or empty
		// run still records its selection size.
		param.setTotal(sourceObjectCollector.getTotalSelectedVms());
		commonProtectionUtil.setTotalResourceJobStatForTheProtectionPolicy(statusUpdater, param, 0);

		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return;
		}

		if (vmsToBackup == null || vmsToBackup.size() == 0) {
			return;
		}

		// check for any failed VMs in the last backup
		long latestSessionId = getLatestStorageSnapshotSessionId(taskContext
				.getJobsessionContext().getJobId());

		for (Entry<HypervisorInfo, Set<HypervisorVmInfo>> hypervisorInfo : vmsToBackup
				.entrySet()) {

			for (HypervisorVmInfo hypervisorVmInfo : hypervisorInfo.getValue()) {

				try {
					// Set first so a VM with no error record, or one whose lookup throws, stays
					// marked successful.
					hypervisorVmInfo.setLastBackupStatus(true);
					final String pk = hypervisorVmInfo.getUuid();
					RecoveryPointError vm = getLastRecoveryPointErrorForPolicy(new RecoveryPointError(),
							pk, taskContext.getJobsessionContext().getJobId());

					if (vm != null) {
						if (vm.getSessionId() == latestSessionId
								&& vm.getErrObjType().equals("vm")
								&& !policyAction.equalsIgnoreCase("SPPOFFLOAD") 
								&& !policyAction.equalsIgnoreCase("SPPARCHIVE")) {
							hypervisorVmInfo.setLastBackupStatus(false);
							LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
									LogMessages.SKIP_REPLICATION_DUE_FAILED_LAST_BACKUP,
									hypervisorVmInfo.getName());

							// Skipped VMs are counted as skipped in the job statistics, neither
							// success nor failure.
							JobStatsParam skippedParam = getVmJobStatsParam(
									vm.getName(), false, false, true, JobSessionResourceStatistics.ResourceType.vm);
							commonProtectionUtil.setJobStatsForTheProtectionPolicy(statusUpdater,
									skippedParam);
						} else {
							logger.info("Selected Vm "
									+ hypervisorVmInfo.getName() + " for job ");
						}
					}
				} catch (Exception e) {
					// A failed lookup is logged at info and treated like having no error record.
					logger.info("Recovery point error does not exist for vm "
							+ hypervisorVmInfo.getName());
				}


			}
		}
	}

	/**
	 * Scans the destination storage volume infos of every datastore for volumeKey. For the
	 * replication source only the backup storage volume id is compared; for others the live volume
	 * key is tried before the backup storage volume id. The first hit in the maps' iteration order
	 * wins; null means no match, and updateVMs then tries storageVolToHypervisorVolMap.
	 */
	private StorageVolumeInfo getStorageVolumeInfo(String volumeKey, String source) {

		for (Entry<HypervisorInfo, Set<HypervisorVolumeInfo>> hypervisorVolumeInfo : volumesToBackup
				.entrySet()) {

			for (HypervisorVolumeInfo volumeInfo : hypervisorVolumeInfo.getValue()) {
				for (StorageVolumeInfo storageVolumeInfo : volumeInfo
						.getDestinationStorageVolumesInfo()) {
					if (source != null
							&& source
							.equalsIgnoreCase("replication")) {
						if (storageVolumeInfo.getBackupStorageVolumeId()
								.equals(volumeKey)) {
							return storageVolumeInfo;
						}
					} else {
						if (storageVolumeInfo.getStorageVolume().getKey()
								.equals(volumeKey)) {
							return storageVolumeInfo;
						}

						if (storageVolumeInfo.getBackupStorageVolumeId()
								.equals(volumeKey)) {
							return storageVolumeInfo;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Ties each selected VM to the destination storage volume infos of its last recovery point's
	 * storage snapshots. It must follow getVolumes, because both lookups read what getVolumes
	 * built. A VM with no catalog entry is marked as having failed its last backup, which
	 * findReplicatedVMs then marks as not replicated.
	 */
	private void updateVMs(String source) {
		for (Entry<HypervisorInfo, Set<HypervisorVmInfo>> hypervisorInfo : vmsToBackup
				.entrySet()) {

			for (HypervisorVmInfo hypervisorVmInfo : hypervisorInfo.getValue()) {

				try {

					HypervisorVirtualMachineDTO vm = protectionCatalogProvider
							.getLastRecoveryObjectForPolicy(
									new HypervisorVirtualMachineDTO(),
									hypervisorVmInfo.getUuid(), taskContext
									.getJobsessionContext().getJobId());

					if (vm != null) {
						for (StorageSnapshotInfo snapshotInfo : vm
								.getProtectionInfo().getStorageSnapshots()) {
							StorageVolumeInfo storageVolumeInfo = getStorageVolumeInfo(
									snapshotInfo.getStorageVolumeId(), source);
							if (storageVolumeInfo == null) {
								storageVolumeInfo = getStorageVolumeInfoFromVolToDsMap(
										source,
										snapshotInfo.getStorageVolumeId());
							}

							if (storageVolumeInfo == null) {

								LogUtil.jobLog(
										logger,
										LogUtil.LogType.ERROR,
										null,
										LogMessages.UNABLE_DETERMINE_STORAGE_VOLUME_VM,
										vm.getName());
							}
							// A null info is still added after the error log; findReplicatedVMs
							// checks for null entries and marks such a VM as not replicated.
							hypervisorVmInfo.addStorageVolume(storageVolumeInfo);
						}
					} else {
						hypervisorVmInfo.setLastBackupStatus(false);
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
								LogMessages.UNABLE_FIND_VM_CATALOG,
								hypervisorVmInfo.getName());
					}
				} catch (Exception e) {
					// A failure for one VM is logged and the loop continues with the next VM.
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
							LogMessages.UNABLE_FIND_STORAGE_INFORMATION_VM,
							hypervisorVmInfo.getName(), e.getMessage());
				}
			}
		}
	}

	/**
	 * Replaces volumesToBackup with the datastores of the selected VMs, then for each datastore
	 * reads the catalog datastore records newer than the last replication session and turns each
	 * of their storage snapshots into a destination StorageVolumeInfo. For the backup source the
	 * snapshot's own catalog volume is the destination; for other sources that volume is the
	 * backup copy, and its newest replica target in this job becomes the destination while the
	 * backup ids are kept. Records with missing protection data are skipped.
	 */
	private void getVolumes(String source, String subPolicyType,
			String partnerType) {
		UserContext userId = taskContext.getJobsessionContext()
				.getRunAsUserContext();

		volumesToBackup = hypervisorObjectsCollector.getVmDatastoresFromCatalog(
				vmsToBackup, userId, taskContext, subPolicyType);

		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return;
		}

		for (Entry<HypervisorInfo, Set<HypervisorVolumeInfo>> hypervisorVolumeInfo : volumesToBackup
				.entrySet()) {

			for (HypervisorVolumeInfo volumeInfo : hypervisorVolumeInfo.getValue()) {

				// Uses the job id, partner type and replicateAllPrefernce to pick the session
				// after which datastore records count.
				Long lastReplicationSessionId = commonProtectionUtil
						.getReplicationFilterSessionId(taskContext
								.getJobsessionContext().getJobId(),
								partnerType, protectionCatalogProvider, true, replicateAllPrefernce);

				List<HypervisorVolumeDTO> recoverySrcVolumeDTOs = commonProtectionUtil
						.getHypervisorVolumesAfterLastSession(volumeInfo
								.getHypervisorVolumeDTO().getPrimaryKey(),
								lastReplicationSessionId, taskContext,
								protectionCatalogProvider);

				// Per-datastore collectors: failedVolSet holds records whose storage volume could
				// not be read, catalogVolumeNotFound makes each missing catalog volume log only
				// once, and failedVolLogMap gathers backup volumes without a replica for one
				// combined warning at the end.
				Set<HypervisorVolumeDTO> failedVolSet = new HashSet<>();
				Set<String> catalogVolumeNotFound = new HashSet<>();
				Map<String, volumeDSLogInfo> failedVolLogMap = new HashMap<String, volumeDSLogInfo>();
				for (HypervisorVolumeDTO recoverySrcVolumeDTO : recoverySrcVolumeDTOs) {

					if (recoverySrcVolumeDTO != null) {
						logger.info("recovery source volume is "
								+ recoverySrcVolumeDTO.getName()
								+ " key "
								+ recoverySrcVolumeDTO.getPrimaryKey());
						if (recoverySrcVolumeDTO.getProtectionInfo() == null) {
							logger.info("ProtectionInfo is null. Skipped source volume key "
									+ recoverySrcVolumeDTO.getPrimaryKey());
							continue;
						} else if (recoverySrcVolumeDTO.getProtectionInfo()
								.getStorageSnapshots() == null) {
							logger.info("PreotectionInfo.StorageSnapshots is null. Skipped source volume key "
									+ recoverySrcVolumeDTO.getPrimaryKey());
							continue;
						}

						for (StorageSnapshotInfo snapshotInfo : recoverySrcVolumeDTO
								.getProtectionInfo().getStorageSnapshots()) {
							if (snapshotInfo.getStorageVolumeId() == null) {
								logger.info(String
										.format("snapshotInfo.storageVolumeId is null, skipped. key: %s, snapshotInfo.storageId: %s",
												recoverySrcVolumeDTO
												.getPrimaryKey(),
												snapshotInfo.getStorageId()));
								continue;
							}
							String pk = snapshotInfo.getStorageVolumeId();
							logger.info(String
									.format("Snapshot info %s storage id %s pk %s",
											snapshotInfo.getSnapshotVersionId(),
											snapshotInfo.getStorageId(), pk));

							// Cache lookup by the snapshot's storage volume id; null means no
							// catalog volume is known for it.
							StorageCatalogVolume volume = lastRecoveryVolumeCache
									.getObject(pk);
							String backupStorageId = null;
							String backupStorageVolumeId = null;
							// Any source other than backup, compared ignoring case, needs the
							// replica of the backup volume. Example: backup volume B on storage S1
							// replicated to object O on storage T2 gives destination volume O,
							// with backupStorageId S1 and backupStorageVolumeId B kept for later
							// matching.
							if (!source.equalsIgnoreCase("backup")) {
								if (volume == null) {
									if (catalogVolumeNotFound.add(snapshotInfo
											.getStorageVolumeId())) {
										LogUtil.jobLog(
												logger,
												LogUtil.LogType.ERROR,
												null,
												LogMessages.UNABLE_GET_REPLICATION_CATALOG_VOLUME_INFORMATION_REPLICATION_RUN,
												snapshotInfo
												.getStorageVolumeId(),
												snapshotInfo.getStorageId(),
												recoverySrcVolumeDTO.getName());
									}

									// Skips only this snapshot; the datastore's other snapshots
									// are still processed.
									continue;
								}

								backupStorageId = volume.getStorageId();
								backupStorageVolumeId = volume.getPrimaryKey();

								StorageCatalogReplication replica = getLastestStorageCatalogReplication(
										taskContext.getJobsessionContext()
										.getJobId(),
										volume.getStorageId(),
										volume.getStorageServerId(),
										volume.getStorageVolumeId(),
										StorageType.supportsBackup());

								// With no replication record the backup volume is noted under its
								// name for the combined warning; a second volume with the same
								// name replaces the first entry.
								if (replica == null) {
									failedVolLogMap
									.put(volume.getName(),
											this.new volumeDSLogInfo(
													volume,
													recoverySrcVolumeDTO
													.getName()));
									continue;
								}

								// The destination becomes the newest catalog volume of the replica
								// target; if none exists the snapshot falls through to the branch
								// that removes the datastore's catalog record.
								volume = getLastestStorageCatalogVolume(
										taskContext.getJobsessionContext()
										.getJobId(),
										replica.getTargetStorageId(),
										replica.getTargetStorageServerId(),
										replica.getTargetObjectId());

								if (volume == null
										|| volume.getProtectionInfo() == null) {
									logger.info("either no volume or volume does not have protection information"
											+ volume);
									if (volume != null
											&& volume.getProtectionInfo() == null) {
										logger.info("protection info is null for volume "
												+ volume.getPrimaryKey());
									}
								} else {
									volumeInfo
									.setReplicationSubPolicyName(volume
											.getProtectionInfo()
											.getSubPolicyName());
								}
							}

							// For the backup source the backup ids are still null here and default
							// to the destination volume's own storage id and key.
							if (volume != null) {
								try {
									if (backupStorageId == null) {
										backupStorageId = volume.getStorageId();
									}

									if (backupStorageVolumeId == null) {
										backupStorageVolumeId = volume
												.getPrimaryKey();
									}

									// getStorageVolume throws XSBException when the volume cannot
									// be read from storage; the catch below treats any failure in
									// this block as a volume already removed and records the
									// datastore in failedVolSet.
									StorageVolume storageVolume = getStorageVolume(
											volume.getStorageId(),
											volume.getStorageServerId(),
											volume.getStorageType(),
											volume.getStorageVolumeId());
									StorageVolumeInfo storageVolumeInfo = new StorageVolumeInfo();
									storageVolumeInfo
									.setStorageVolume(storageVolume);
									storageVolumeInfo
									.setBackupStorageId(backupStorageId);
									storageVolumeInfo
									.setBackupStorageVolumeId(backupStorageVolumeId);
									volumeInfo
									.addDestinationStorageVolumeInfo(
											storageVolumeInfo,
											false);
									// Registered here so getStorageVolumeInfoFromVolToDsMap can
									// find this info when the direct scan misses it.
									storageVolToHypervisorVolMap.put(
											storageVolumeInfo, volumeInfo);
									volumeInfo
									.setSubPolicyName(recoverySrcVolumeDTO
											.getProtectionInfo()
											.getSubPolicyName());

									// Snapshots indexed by getCatalogSnapshotsForVm are looked up
									// by the live volume's key; when nothing is stored under that
									// key the datastore gets null.
									volumeInfo
									.setSnapshotsToOffload(volumeToStorageCatalogSnapshotsToOffload
											.get(storageVolume.getKey()));
								} catch (Exception e) {
									// earlier volume has been deleted
									String msg = "Ignoring Older volume "
											+ volume.getName()
											+ "already removed from storage."
											+ " Error: " + e.getMessage();
									logger.info(msg);
									failedVolSet.add(recoverySrcVolumeDTO);
								}
							} else {
								logger.info("Unable to find storage catalog volume for ds "
										+ recoverySrcVolumeDTO.getName()
										+ " removing from catalog");
								commonProtectionUtil.removeHypervisorVolumeCatalog(
										new HypervisorVolumeDTO(),
										recoverySrcVolumeDTO, protectionCatalogProvider);
							}

						}
					}
				}

				// Logs the combined missing-replica warnings gathered for this datastore.
				printCombinedErroLogs(failedVolSet, failedVolLogMap);
			}
		}
	}

	/**
	 * Runs the collection steps in order: the collector gathers source objects, getVMs picks and
	 * screens the VMs, getCatalogSnapshotsForVm indexes snapshots to offload, getVolumes builds
	 * destination volumes, and updateVMs ties VMs to them. It stops after getVMs when no VM is
	 * selected. cloudProviderId serves as the offload destination id.
	 */
	protected void getVmsAndDatastores(String source,
			String destinationSiteId, String replicaType, String partnerType,
			String repTargetStorageId, String cloudProviderId,
			Map<String, HypervisorVirtualMachineDTO> volumeToVmNothingToReplicateMap) {
		sourceObjectCollector.collectSourceObjects(taskContext,
				policyDTO.getSubType(), replicaType, source,
				destinationSiteId, repTargetStorageId,
				cloudProviderId, volumeToVmNothingToReplicateMap);

		getVMs();

		if (vmsToBackup == null || vmsToBackup.size() == 0) {
			return;
		}

		getCatalogSnapshotsForVm(source, cloudProviderId, partnerType);

		getVolumes(source, policyDTO.getSubType(), partnerType);
		updateVMs(source);
	}

	/**
	 * Reads from the job cache, which initStorage fills.
	 */
	public StorageServer getStorageServer(String storageId, String serverId) {
		return cache.getStorageServer(storageId, serverId);
	}

	/**
	 * Wraps each checked storage lookup failure in an unchecked XSBException carrying only the
	 * message, which getVolumes catches.
	 */
	private StorageVolume getStorageVolume(String storageId, String serverId,
			String storageType, String volumeId) {
		try {
			StorageServer server = getStorageServer(storageId, serverId);
			StorageVolume volume = cache.getVolume(server, volumeId,
					null);
			return volume;
		} catch (RetrievalFailedException | StorageConnectionException
				| StorageNotFoundException | StorageVolumeGetException
				| StorageVolumeNotFoundException e) {
			throw new XSBException(e.getMessage());
		}
	}

	/**
	 * Picks the server on the site with the most total pool free space that passes every filter:
	 * each server id is considered once, servers with new allocation disabled are skipped, servers
	 * that are not a replica partner are skipped when a partner list was obtained for
	 * sourceServer, and servers whose pools are not all encrypted are skipped when encryption is
	 * required. Example: free space 500, 800 and 800 select the first 800. Returns null, after an
	 * info log, when nothing qualifies.
	 */
	protected StorageServer findStorageServer(String siteId,
			boolean useEncryption, StorageServer sourceServer,
			List<StorageServer> serversOnSite,
			Map<String, StorageReplicaPartner[]> serverPartnersMap,
			Map<String, StorageNetInterface[]> serverNetworkMap,
			Map<String, StoragePool[]> serverPoolMap,
			Map<String, String> isPartnerMsgMap, StringBuilder partnerId) {

		long maxfreespace = 0;
		StorageServer storageServer = null;

		StorageReplicaPartner[] partners = null;
		if (sourceServer != null) {
			partners = commonProtectionUtil.listReplicaPartners(
					serverPartnersMap, sourceServer);
		}

		final ResourceManager resourceManagerHypervisor = resourceManagerFactory
				.getResourceManager(ResourceManager.ResourceManagerType.STORAGE);

		Set<String> processedIds = new HashSet<>();

		for (final StorageServer server : serversOnSite) {

			// Set.add returns false for an id already seen, so a server listed twice is evaluated
			// once.
			if (!processedIds.add(server.getId())) {
				// id has already processed, try another.
				continue;
			}

			long freespace = 0;

			// Asks the storage resource manager whether new allocation is disabled for the
			// resource key built from this server's storage id.
			boolean disableNewAllocation = resourceManagerHypervisor
					.isDisableNewAllocation("VSNAP:SERVER:"
							+ server.getStorageId());
			if (disableNewAllocation) {
				logger.info(String.format(
						"Ignoring server %s, new allocation disabled",
						server.getStorageId()));
				continue;
			}

			final StorageNetInterface[] netInterfces = commonProtectionUtil
					.getServerNetworks(serverNetworkMap, server);

			// The partner check runs only when sourceServer yielded a partner list; a matching
			// server's partner id is appended to partnerId.
			if (partners != null
					&& !isPartner(partners, netInterfces, server,
							isPartnerMsgMap, partnerId)) {
				logger.info(LogUtil.getMessage(null,
						LogMessages.IGNORING_SERVER_REPLICA,
						server.getStorageId()));

				continue;
			}

			final StoragePool[] storagePools = commonProtectionUtil
					.getStoragePools(serverPoolMap, server);

			if (useEncryption && !supportEncryption(storagePools)) {

				logger.info(LogUtil.getMessage(null,
						LogMessages.IGNORING_SERVER_UNENCRYPTED,
						server.getStorageId()));

				continue;
			}

			logger.info(LogUtil.getMessage(null,
					LogMessages.GETTING_FREESPACE_SERVER,
					server.getStorageId()));

			freespace = getFreespace(storagePools);

			// Strict greater-than keeps the first of equal candidates and, with maxfreespace
			// starting at 0, rejects servers reporting no free space.
			if (freespace > maxfreespace) {
				maxfreespace = freespace;
				storageServer = server;
				logger.info(LogUtil.getMessage(null, LogMessages.SETTING_SERVER,
						server.getStorageId()));
			}
		}
		if (storageServer != null) {
			logger.info(LogUtil.getMessage(null, LogMessages.FINAL_SERVER,
					storageServer.getStorageId()));
		} else {
			printLogNoStorageServerFound(siteId, sourceServer, useEncryption);
		}

		return storageServer;
	}

	/**
	 * Builds one info line naming the site, plus the encryption requirement and the source server
	 * when they applied.
	 */
	private void printLogNoStorageServerFound(String siteId,
			StorageServer sourceServer, boolean useEncryption) {
		String msg = "No storage server found for site:" + siteId;
		if (useEncryption) {
			msg += ", with encryption";
		}

		if (sourceServer != null) {
			msg += ", as replica partner to server "
					+ sourceServer.getStorageServerId();
		}
		logger.info(msg);
	}

	/**
	 * Returns the cached servers whose site id equals siteId; an unknown site gives an empty list.
	 */
	public List<StorageServer> getStorageServersBySite(String siteId) {

		return cache
				.getStorageServers()
				.stream()
				.filter(server -> {
					return (server.getSiteId().equals(siteId));
				}).collect(Collectors.toList());

	}

	/**
	 * True only when every pool's management object has an encryption map whose "enabled" value is
	 * Boolean.TRUE; a missing map or any other value, such as the string "true", gives false. An
	 * empty array gives true. Each pool must be a CommonStorageManagementPool wrapping a
	 * StorageManagementPool, or the casts throw.
	 */
	protected boolean supportEncryption(StoragePool[] storagePools) {
		for (final StoragePool pool : storagePools) {
			final CommonStorageManagementPool mgmtPool = (CommonStorageManagementPool) pool;
			final StorageManagementPool mgmtPoolObject = (StorageManagementPool) mgmtPool
					.getManagementPoolObject();

			if (mgmtPoolObject.getEncryption() == null
					|| !Boolean.TRUE.equals(mgmtPoolObject.getEncryption().get("enabled"))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Sums pool free space; an empty array gives 0, which findStorageServer never selects.
	 */
	private long getFreespace(StoragePool[] storagePools) {
		long freespace = 0;
		for (final StoragePool pool : storagePools) {
			freespace += pool.getFreeSpace();
		}
		return freespace;
	}

	/**
	 * Reads the catalog provider from the job session; initialize calls it before building the
	 * volume cache that depends on it.
	 */
	protected void getCatalogProtectionProvider() {
		protectionCatalogProvider = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty(
						"catalogProvider");

	}

	/**
	 * One updater per task, shared by both collectors and stored in the job session, so code
	 * reading that property reports to the same task status.
	 */
	protected void setupStatusUpdater(TaskContext taskContext) {

		statusUpdater = new TaskStatusUpdater(taskContext);
		sourceObjectCollector.setStatusUpdater(statusUpdater);
		hypervisorObjectsCollector.setStatusUpdater(statusUpdater);
		taskContext.getJobsessionContext().setProperty("STATUS_UPDATER",
				statusUpdater);

	}

	/**
	 * Newest replication record, by session id, for one source volume in this job, limited to
	 * volume-type replications of the given replication types; null when none. getVolumes uses it
	 * to find where a backup volume was copied.
	 */
	protected StorageCatalogReplication getLastestStorageCatalogReplication(
			String jobId, String sourceStorageId,
			String sourceStorageServerId, String sourceObjectId,
			List<String> replicationTypes) {

		List<FilterSpec> filterSpecs = null;
		filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
				"replicationObjectType", "=", "volume");
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
				"sourceStorageId", "=", sourceStorageId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
				"sourceStoragerServerId", "=", sourceStorageServerId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
				"sourceObjectId", "=", sourceObjectId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
				"replicationType", "IN", replicationTypes);

		List<Object> sortList = new ArrayList<>();
		Map<String, Object> sort = new HashMap<>();
		sort.put("property", "\"sessionId\"");
		sort.put("direction", "\"DESC\"");

		sortList.add(sort);

		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogReplication> dbs = protectionCatalogProvider.query(
				new StorageCatalogReplication(), filterString,
				sortList.toString(), 0, 1,
				FilterCriteria.CollectionCriteria.VERSIONONLY.name());

		if (dbs != null && dbs.size() > 0) {
			return dbs.get(0);
		}
		return null;
	}

	/**
	 * Newest partner record for the job by session id, or null when none.
	 */
	protected StorageCatalogPartner getLastestStorageCatalogPartner(
			String jobId, String partnerType) {

		List<FilterSpec> filterSpecs = null;
		filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "partnerType",
				"=", partnerType);

		List<Object> sortList = new ArrayList<>();
		Map<String, Object> sort = new HashMap<>();
		sort.put("property", "\"sessionId\"");
		sort.put("direction", "\"DESC\"");

		sortList.add(sort);

		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogPartner> dbs = protectionCatalogProvider.query(
				new StorageCatalogPartner(), filterString, sortList.toString(),
				0, 1,
				FilterCriteria.CollectionCriteria.VERSIONONLY.name());

		if (dbs != null && dbs.size() > 0) {
			return dbs.get(0);
		}
		return null;
	}

	/**
	 * Newest catalog volume by session id for the given storage, server and volume id in this job.
	 * It queries base records first and falls back to version records only when no base record
	 * matches; null when neither has one.
	 */
	protected StorageCatalogVolume getLastestStorageCatalogVolume(String jobId,
			String sourceStorageId, String sourceStorageServerId,
			String volumeId) {

		List<FilterSpec> filterSpecs = null;
		filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
				"storageVolumeId", "=", volumeId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
				"storageServerId", "=", sourceStorageServerId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageId",
				"=", sourceStorageId);
		List<Object> sortList = new ArrayList<>();
		Map<String, Object> sort = new HashMap<>();
		sort.put("property", "\"sessionId\"");
		sort.put("direction", "\"DESC\"");

		sortList.add(sort);

		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogVolume> dbs = protectionCatalogProvider.query(
				new StorageCatalogVolume(), filterString, sortList.toString(),
				0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.name());

		if (dbs != null && dbs.size() > 0) {
			return dbs.get(0);
		} else {
			List<StorageCatalogVolume> sCvs = protectionCatalogProvider.query(
					new StorageCatalogVolume(), filterString,
					sortList.toString(), 0, 1,
					FilterCriteria.CollectionCriteria.VERSIONONLY.name());

			if (sCvs != null && sCvs.size() > 0) {
				return sCvs.get(0);
			}
		}

		return null;
	}

	/**
	 * After the copy job, sets each datastore's replicated flag from isReplicated for its
	 * destination volumes; with several destination volumes the last non-null result wins. Volumes
	 * absent from the job are logged at info if they had nothing to replicate, otherwise gathered
	 * by datastore name; null infos are gathered too. Each group produces one combined log line,
	 * and any exception is logged without being rethrown.
	 */
	protected void updateVolumeReplicationStatus(
			StorageReplicationJobInfo replicationJobInfo) {
		logger.info("Updating volume replication status ");
		try {
			Set<String> couldNotFindReplicationError = new HashSet<String>();
			Set<String> unableToFindStorageVolumeInfosError = new HashSet<String>();

			for (Entry<HypervisorInfo, Set<HypervisorVolumeInfo>> hypervisorVolumeInfo : volumesToBackup
					.entrySet()) {

				for (HypervisorVolumeInfo volumeInfo : hypervisorVolumeInfo.getValue()) {
					for (StorageVolumeInfo storageVolumeInfo : volumeInfo
							.getDestinationStorageVolumesInfo()) {
						if (storageVolumeInfo != null) {
							Boolean result = isReplicated(storageVolumeInfo,
									replicationJobInfo);
							if (result != null) {
								volumeInfo.setReplicated(result);
							} else {

								// report that storage could not find replication
								// error
								if (nothingToReplicateDsToVolumeMap != null
										&& nothingToReplicateDsToVolumeMap
										.containsKey(volumeInfo
												.getVolumeName())
										|| (nothingToReplicateVolumeSet != null && nothingToReplicateVolumeSet
										.contains(storageVolumeInfo
												.getStorageVolume()
												.getKey()))) {
									logger.info("Hyperviosr Datastore "
											+ volumeInfo.getVolumeName()
											+ " on storage volume "
											+ nothingToReplicateDsToVolumeMap
											.get(volumeInfo
													.getVolumeName())
											+ " had nothing to replicate , was not selected for replication ");

								} else {
									couldNotFindReplicationError
									.add(volumeInfo.getVolumeName());
								}
							}
						} else {
							unableToFindStorageVolumeInfosError
							.add(volumeInfo.getVolumeName());
						}
					}
				}
			}

			if (unableToFindStorageVolumeInfosError.size() >= 1) {

				LogUtil.jobLog(
						logger,
						LogUtil.LogType.WARN,
						null,
						LogMessages.UNABLE_FIND_STORAGE_INFORMATION_VOLUME,
						commonProtectionUtil
						.messageFormat(unableToFindStorageVolumeInfosError));
			}

			if (couldNotFindReplicationError.size() >= 1) {

				LogUtil.jobLog(
						logger,
						LogUtil.LogType.ERROR,
						null,
						LogMessages.COULD_FIND_REPLICATION_STATUS,
						commonProtectionUtil
						.messageFormat(couldNotFindReplicationError));
			}

		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.UNABLE_DETERMINE_REPLICATION_ERROR,
					e.getMessage());
		}

		logger.info("Updating volume replication status done.. ");
	}

	/**
	 * After the copy job, starts each VM as replicated and clears the flag at the first storage
	 * volume that is null, not COMPLETED, or absent from the job without being listed as
	 * nothing-to-replicate; that volume also ends the VM's scan. A VM without datastores or with a
	 * failed last backup is cleared and gets no statistic. Example: volumes COMPLETED then FAILED
	 * first store a success entry, then the failure entry replaces it and the loop stops.
	 */
	protected void findReplicatedVMs(StorageReplicationJobInfo replicationJobInfo) {

		logger.info("finding replicated VMs ");

		JobSessionStatsUpdater jobSessionStatsUpdater = commonProtectionUtil
				.getJobSessionStatsUpdater(statusUpdater);
		jobSessionStatsUpdater.init(statusUpdater);
		Map<String, JobStatsParam> jobStatsParamMap = new HashMap<String, JobStatsParam>();

		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> entry : vmsToBackup
				.entrySet()) {

			Set<HypervisorVmInfo> sourceInfoList = entry.getValue();
			for (HypervisorVmInfo sourceVmInfo : sourceInfoList) {

				sourceVmInfo.setReplicated(true);
				if (sourceVmInfo.getHypervisorVolumes().isEmpty()
						|| sourceVmInfo.isLastBackupSuccessful() == false) {
					sourceVmInfo.setReplicated(false);
					continue;
				}

				for (StorageVolumeInfo storageVolumeInfo : sourceVmInfo
						.getStorageVolumes()) {

					JobStatsParam param = null;

					// A null entry, such as one updateVMs adds when it cannot resolve a volume,
					// marks the VM as not replicated and its remaining volumes are not checked.
					if (storageVolumeInfo == null) {
						LogUtil.jobLogError(
								logger,
								LogMessages.UNABLE_DETERMINE_REPLICATION_STATUS_VM,
								sourceVmInfo.getName());
						sourceVmInfo.setReplicated(false);
						break;
					}

					Boolean result = isReplicated(storageVolumeInfo,
							replicationJobInfo);
					if (result != null) {
						sourceVmInfo.setReplicated(result);
						if (result) {
							param = getVmJobStatsParam(sourceVmInfo.getName(),
									true, false, false, JobSessionResourceStatistics.ResourceType.vm);
							// Keyed by VM name, so a later result for the same VM replaces an
							// earlier one.
							jobStatsParamMap.put(sourceVmInfo.getName(), param);
						}
						if (!result) {
							param = getVmJobStatsParam(sourceVmInfo.getName(),
									false, true, false, JobSessionResourceStatistics.ResourceType.vm);
							jobStatsParamMap.put(sourceVmInfo.getName(), param);
							break;
						}
					} else {

						if (nothingToReplicateVolumeSet != null
								&& nothingToReplicateVolumeSet
								.contains(storageVolumeInfo
										.getStorageVolume().getKey())) {
							logger.info("Hyperviosr VM "
									+ sourceVmInfo.getName()
									+ " on storage volume "
									+ storageVolumeInfo.getStorageVolume()
									.getKey()
									+ " had nothing to replicate , was not selected for replication ");

						} else {

							LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
									LogMessages.COULD_FIND_REPLICATION_STATUS,
									storageVolumeInfo.getStorageVolume()
									.getName());
							sourceVmInfo.setReplicated(false);
							param = getVmJobStatsParam(sourceVmInfo.getName(),
									false, true, false, JobSessionResourceStatistics.ResourceType.vm);
							jobStatsParamMap.put(sourceVmInfo.getName(), param);
							break;
						}
					}
				}
			}
			// Pushes the statistics gathered so far after each hypervisor's VMs are processed.
			jobSessionStatsUpdater.updateJobSessionStats(jobStatsParamMap);
		}

		logger.info("finding replicated VMs done");
	}

	/**
	 * Finds the job's entry for this volume by storage volume id. The first matching entry
	 * decides: COMPLETED gives true, while a null, NOTREPLICATED or any other status gives false.
	 * Null means the volume was not part of the replication job, which callers treat differently
	 * from false.
	 */
	protected Boolean isReplicated(StorageVolumeInfo storageVolumeInfo,
			StorageReplicationJobInfo replicationJobInfo) {
		for (StorageReplicationJobInfo.VolumeReplicationInfo volumeReplicationInfo : replicationJobInfo
				.getVolumeReplicationInfo()) {
			if (storageVolumeInfo.getStorageVolume().getId()
					.equals(volumeReplicationInfo.getVolumeId())) {
				if (volumeReplicationInfo.getStatus() == null) {
					return false;
				}

				if (volumeReplicationInfo.getStatus().equals(
						StorageReplicationJobInfo.STATUS.NOTREPLICATED)) {
					return false;
				}

				if (volumeReplicationInfo.getStatus().equals(
						StorageReplicationJobInfo.STATUS.COMPLETED)) {
					return true;
				}
				return false;
			}
		}

		// volume is not part of the replication job
		return null;
	}

	/**
	 * Tallies per-volume statuses into one job status. COMPLETED counts as success, or as partial
	 * when volume condensing failed; FAILED and a null status count as failed; PARTIAL counts as
	 * partial; NOTREPLICATED counts as both success and skipped. Any other status adds to no
	 * tally. Example: COMPLETED, COMPLETED, NOTREPLICATED, FAILED gives success 3, failed 1,
	 * skipped 1 of 4, so only the last rule below applies and the result is PARTIAL.
	 */
	protected StorageReplicationJobInfo.STATUS getOverallReplicationStatus(
			StorageReplicationJobInfo replicationJobInfo) {
		int replicationCount = replicationJobInfo.getVolumeReplicationInfo()
				.size();
		int failed = 0;
		int success = 0;
		int partial = 0;
		int skipped = 0;

		for (StorageReplicationJobInfo.VolumeReplicationInfo volumeReplicationInfo : replicationJobInfo
				.getVolumeReplicationInfo()) {

			if (volumeReplicationInfo.getStatus() == null) {
				failed++;
				continue;
			}

			if (volumeReplicationInfo.getStatus().equals(
					StorageReplicationJobInfo.STATUS.COMPLETED)) {

				if (volumeReplicationInfo.isVolumeCondenseFailed()) {
					partial++;
				} else {
					success++;
				}
			} else if (volumeReplicationInfo
					.getStatus()
					.equals(StorageReplicationJobInfo.STATUS.FAILED)) {
				failed++;
			} else if (volumeReplicationInfo.getStatus().equals(
					StorageReplicationJobInfo.STATUS.PARTIAL)) {
				partial++;
			} else if (volumeReplicationInfo
					.getStatus()
					.equals(StorageReplicationJobInfo.STATUS.NOTREPLICATED)) {
				success++;
				skipped++;
			}
		}

		// When every volume was skipped, and also when the list is empty since both counts are
		// then 0, a warning names the action as offload or replication from the job type and the
		// result is PARTIAL.
		if (skipped == replicationCount) {
			String actionType = LogUtil.getMessage(null,
					LogMessages.REPLICATION_ACTION);
			if (replicationJobInfo.getJobType().equalsIgnoreCase("Offload")) {
				actionType = LogUtil.getMessage(null,
						LogMessages.OFFLOAD_ACTION);
			}
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.NO_REPLICATIONS, actionType,
					replicationJobInfo.getJobType());
			return StorageReplicationJobInfo.STATUS.PARTIAL;

		}

		// PARTIAL when every volume is partial, FAILED when every volume failed, COMPLETED when
		// every volume succeeded or was skipped; any mix gives PARTIAL.
		if (partial >= replicationCount) {
			return StorageReplicationJobInfo.STATUS.PARTIAL;
		} else if (failed >= replicationCount) {
			return StorageReplicationJobInfo.STATUS.FAILED;
		} else if (success == replicationCount) {
			return StorageReplicationJobInfo.STATUS.COMPLETED;
		} else {
			return StorageReplicationJobInfo.STATUS.PARTIAL;
		}
	}

	/**
	 * Turns an exception into a short message naming the method where it surfaced in the project's
	 * packages. The full stack trace is logged at info; the first trace line containing either
	 * package marker is kept, its package prefixes are shortened, and the text before "(" is cut
	 * back to the part after the last dot. Example: a trace line ending in
	 * "Helper.resolve(Helper.java:10)" yields "resolve". With no marked line that part is empty;
	 * any failure here returns the fixed fallback text.
	 */
	private String getSPPError(Exception e) {
		try {
			Writer stack = new StringWriter();
			e.printStackTrace(new PrintWriter(stack));

			String lines[] = stack.toString().split("\n");

			String sppLine = "";
			for (String line : lines) {
				if (line.contains("syncsort")) {
					sppLine = line;
					break;
				}

				if (line.contains("seldevel")) {
					sppLine = line;
					break;
				}
			}
			logger.info(stack.toString());

			String strippedMessage = "";
			strippedMessage = sppLine.replace("com.seldevel.ecx.", "...");
			strippedMessage = strippedMessage.replace("com.syncsort.dp.", "...");

			int lineNbr = strippedMessage.indexOf("(");
			if (lineNbr > 0) {
				strippedMessage = strippedMessage.substring(0,
						strippedMessage.indexOf("("));

				int lastIndex = strippedMessage.lastIndexOf(".");
				int length = strippedMessage.length();
				if (length > lastIndex) {
					strippedMessage = strippedMessage.substring(lastIndex + 1);
				}
			}

			return "Backup Error. Unable to determine value in "
					+ strippedMessage;
		} catch (Exception e1) {
			logger.info("Error retrieveing exception " + e1.getMessage());
		}
		return "Unrecoverable error encountered";

	}

	/**
	 * A NullPointerException is reported with the method location from getSPPError; other
	 * exceptions have their full trace logged at info and their message, or an empty string when
	 * it is null, written to the job log with the copy type.
	 */
	protected void printError(LogMessages msg, String copyType, Exception e,
			Object... params) {
		if (e instanceof NullPointerException) {

			String message = getSPPError(e);
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, msg.toString(),
					copyType, message);
		} else {

			Writer stack = new StringWriter();
			e.printStackTrace(new PrintWriter(stack));

			logger.info(stack.toString());
			String message = "";
			if (e.getMessage() != null) {
				message = e.getMessage();
			}
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, msg.toString(),
					copyType, message);
		}
	}

	/**
	 * Builds one per-resource statistic: the name, the three outcome flags and the resource type.
	 */
	private JobStatsParam getVmJobStatsParam(String vmName, boolean isSuccess,
			boolean isFailed, boolean isSkipped, JobSessionResourceStatistics.ResourceType resourceType) {
		JobStatsParam param = new JobStatsParam();
		param.setNames(vmName);
		param.setSuccess(isSuccess);
		param.setFailed(isFailed);
		param.setSkipped(isSkipped);
		param.setResourceType(resourceType);
		return param;
	}

	/**
	 * Fallback lookup over the infos registered in storageVolToHypervisorVolMap, ignoring null
	 * keys and comparing without case. In replication mode the id is compared with each info's
	 * backup storage id, otherwise with its live storage volume key. Returns the first match in
	 * map iteration order, or null.
	 */
	public StorageVolumeInfo getStorageVolumeInfoFromVolToDsMap(
			String source, String storageVolumeId) {
		StorageVolumeInfo storageVolumeInfo = null;
		if (source != null
				&& source
				.equalsIgnoreCase("replication")) {
			storageVolumeInfo = storageVolToHypervisorVolMap
					.entrySet()
					.stream()
					.filter(e -> e.getKey() != null)
					.filter(e -> (e.getKey().getBackupStorageId() != null && e
							.getKey().getBackupStorageId()
							.equalsIgnoreCase(storageVolumeId))).map(e -> {
								return e.getKey();
							}).findFirst().orElse(null);

		} else {
			storageVolumeInfo = storageVolToHypervisorVolMap
					.entrySet()
					.stream()
					.filter(e -> e.getKey() != null)
					.filter(e -> (e.getKey().getStorageVolume() != null && e
							.getKey().getStorageVolume().getKey()
							.equalsIgnoreCase(storageVolumeId)))
							.map(e -> {
								return e.getKey();
							}).findFirst().orElse(null);
		}

		return storageVolumeInfo;
	}

	/**
	 * Pauses the calling thread for 40 ms; an exception from the sleep is logged at info, not
	 * rethrown.
	 */
	public void printVmProgress() {
		try {
			Thread.sleep(40);
		} catch (Exception e) {
			logger.info("Exception occured while printing progress");
		}
	}

	/**
	 * Prepares the job's storage view for all backup-capable storage types: initialises the
	 * loader, lists servers and registered storages, takes the job storage cache and adds the
	 * servers to it. Must run before getStorageServer, getStorageVolume, getStorageServersBySite
	 * and getVmsAndDatastores.
	 */
	public List<StorageServer> initStorage() {
		List<String> storageTypes = StorageType.supportsBackup();
		jobStorageServerLoader.init(taskContext, storageTypes);
		List<StorageServer> servers = jobStorageServerLoader
				.getAllStorageServerOfType(taskContext, storageTypes);

		registeredStorages = jobStorageServerLoader
				.getRegisertedStorageOfType(taskContext);

		cache = jobStorageServerLoader.getJobStorageCache(taskContext);
		cache.addStorageServers(servers);
		return servers;
	}

	/**
	 * Releases the loader's resources for this task; a failure is logged at info and not
	 * propagated.
	 */
	public void close() {
		try {
			jobStorageServerLoader.close(taskContext);
		} catch (Exception e) {
			logger.info("Failed to close storage cache", e);
		}
	}

	/**
	 * Queries the loader afresh for the given task; registeredStorages is left unchanged.
	 */
	public List<Storage> getRegisteredStoragesByStorageType(
			TaskContext taskContext) {
		return jobStorageServerLoader.getRegisertedStorageOfType(taskContext);

	}

	/**
	 * Collects the distinct names of the VMs in the given map, skipping entries whose hypervisor
	 * or VM set is null.
	 */
	public Set<String> getVmNames(
			Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {

		Set<String> vmNames = vmsToBackup.entrySet().stream()
				.filter(e -> e.getKey() != null && e.getValue() != null)
				.flatMap(e -> e.getValue().stream().map(v -> v.getName()))
				.collect(Collectors.toSet());

		return vmNames;
	}

	/**
	 * Writes the combined warning for backup volumes that have no replica.
	 */
	private void printCombinedErroLogs(Set<HypervisorVolumeDTO> failedVolSet,
			Map<String, volumeDSLogInfo> failedVolLogMap) {
		printVolumDsLogError(failedVolLogMap);
	}

	/**
	 * Joins the names of the failed datastore records with ", " and logs one info message when the
	 * set is not empty; records with a null name are left out.
	 */
	@SuppressWarnings("unused")
	private void printUnableToFindVolumeCombinedError(
			Set<HypervisorVolumeDTO> failedVolSet) {
		StringBuffer strBuff = new StringBuffer();
		AtomicInteger count = new AtomicInteger(0);
		failedVolSet
		.stream()
		.filter(f -> f != null && f.getName() != null)
		.forEach(
				f -> {
					strBuff.append(f.getName());
					if (count.get() < failedVolSet.size() - 1) {
						strBuff.append(", ");
					}
					count.incrementAndGet();
				});
		if (failedVolSet.size() > 0) {
			String message = LogUtil.getMessage(null,
					LogMessages.UNABLE_FIND_STORAGE_VOLUME.toString(),
					strBuff.toString());

			logger.info(message);
		}
	}

	/**
	 * Pairs a backup catalog volume that has no replication record with the name of the datastore
	 * that uses it, for the combined warning in printVolumDsLogError.
	 */
	class volumeDSLogInfo {
		StorageCatalogVolume volume;
		String dsName;

		public volumeDSLogInfo(StorageCatalogVolume volume, String dsName) {
			this.volume = volume;
			this.dsName = dsName;
		}

		public StorageCatalogVolume getVolume() {
			return volume;
		}

		public String getDsName() {
			return dsName;
		}
	}

	/**
	 * Logs one warning per entry with the volume's host, the volume name and the datastore name; a
	 * failure on one entry is logged and the rest still print.
	 */
	private void printVolumDsLogError(
			Map<String, volumeDSLogInfo> failedVolLogMap) {
		failedVolLogMap
		.entrySet()
		.stream()
		.filter(e -> e.getKey() != null && e.getValue() != null)
		.forEach(
				e -> {
					try {

						logger.warn(LogUtil
								.getMessage(
										null,
										LogMessages.UNABLE_GET_REPLICATION_INFORMATION_BACKUP_VOLUME_REPLICATION_RUN,
										e.getValue().getVolume()
										.getHost(),
										e.getKey(),
										e.getValue().getDsName()));

					} catch (Exception e1) {
						logger.info("reason :: " + e1);
					}
				});

	}

	/**
	 * Reads the id of the first storage workflow in the policy spec, loads that storage profile
	 * and reports true only when its type equals the group backup type literal. Example: a spec
	 * whose storageworkflow list starts with id "7" checks profile 7. A missing spec entry, a
	 * non-numeric id, an empty result or any other failure is logged and gives false.
	 */
	private boolean isVolumeGroupPolicy(TaskContext taskContext) {
		try {
			String swfId = (String) ((Map) ((List) taskContext.getJobsessionContext()
					.getPolicySnapshot().getSpec()
					.get("storageworkflow")).get(0))
					.get("id");

			XSBFilterWithOp fwo = new XSBFilterWithOp();
			fwo.setOp("=");
			fwo.setProperty("id");
			fwo.setValue(Long.valueOf(swfId));
			XSBFilterWithOp fwos[] = new XSBFilterWithOp[] { fwo };
			XSBFilters filters = new XSBFilters(fwos);
			List<StorageProfileDTO> slas = storageProfileDAO.listAll(filters);
			if (!slas.get(0).getType()
					.equals("backup_ossm"))
				return false;
			else
				return true;
		} catch (Exception e) {
			logger.info("Error checking OSSM SLA type", e);

		}

		return false;
	}

}
