/*
 * Resolves, for each VM set to be protected by storage snapshot, the cloud storage server and
 * storage volume behind every disk attachment, then adds one storage map entry per VM to the
 * caller's per-hypervisor result map. resolveDatastoreStorages stores the run's policy fields and
 * calls init, which opens the storage session and builds the hypervisor-to-storage lookup.
 * findCloudStorages collects one record per attachment, and postFindCloudStorages fills in volumes
 * with one batch call per server before grouping the records by VM. A VM that fails at any step
 * goes through markVmAsFailed, which flags it and updates the job's resource summary.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.restclient.RestClientFactory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageServerNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageBatchGet;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorStorageMapInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class CloudDatastoreResolver {
	private static final Logger logger = LoggerFactory.getLogger(NFSDatastoreResolver.class);

	/**
	 * Set by resolveDatastoreStorages on each run; init, getStorage and markVmAsFailed read state
	 * that depends on that call.
	 */
	private TaskContext taskContext;
	private String subPolicyType;
	private String subPolicyId;
	private String subPolicySubType;
	
	@Autowired
	private StorageSessionFactory storageSessionFactory;
	private StorageSession storageSession;
	/**
	 * Caches the servers of each storage id, keyed by server id, for the life of this instance, so
	 * each storage id is listed only once.
	 */
	private final Map<String, Map<String, StorageServer>> storageIdServerMap = new HashMap<String, Map<String, StorageServer>>();
	
	@Autowired
	private RestClientFactory newRestClientFactory;

	@Autowired
	private AuthService authService;

	/**
	 * Built in init; it maps a hypervisor server id to the cloud storage id behind it.
	 */
	private CloudStorageMap cloudStorageMap;

	@Autowired
	private JobObserverHandler  jobObserverHandler;
	
	/**
	 * Key of the job's resource summary observer, built as jobId_sessionId; for example, job 42
	 * with session 1001 gives "42_1001".
	 */
	String jobKey;
	
	/**
	 * Must run after taskContext is set, because the session user, the job id and the session id
	 * all come from it.
	 */
	private void init() {
		final UserContext userContext = this.taskContext.getJobsessionContext().getRunAsUserContext();
		this.storageSession = this.storageSessionFactory.getStorageSession(userContext);
		this.cloudStorageMap = new CloudStorageMap(this.authService, this.newRestClientFactory);
		final String jobSessionId = Long.toString(this.taskContext.getJobsessionContext().getSessionId());
		this.jobKey = this.taskContext.getJobsessionContext().getJobId() + "_" + jobSessionId;
	}
	
	/**
	 * Public entry point. primarySnapshotVolumes belongs to the caller and is changed in place:
	 * new entries are appended to existing per-hypervisor lists, or new lists are created.
	 */
	public void resolveDatastoreStorages(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup,
			Map<HypervisorInfo, List<HypervisorStorageMapInfo>> primarySnapshotVolumes, final TaskContext taskContext,
			final String subPolicyType, final String subPolicyName, final String subPolicyId,
			final String subPolicySubType, final String storageType) {

		this.taskContext = taskContext;
		this.subPolicyType = subPolicyType;
		this.subPolicyId = subPolicyId;
		this.subPolicySubType = subPolicySubType;

		init();
		this.findCloudStorages(vmsToBackup, primarySnapshotVolumes);
	}

	/**
	 * One record per VM attachment. The server is null when the storage ids could not be resolved,
	 * and volumeInfo stays null until a batch lookup returns the volume.
	 */
	public static class VmAttachmentStorageInfo {
		private final HypervisorInfo hypervisorInfo;
		private final HypervisorVmInfo vmInfo;
		private final StorageServer server;
		private final HypervisorVirtualMachine.Attachment attchment;
		private VolumeInfo volumeInfo;

		public VmAttachmentStorageInfo(HypervisorInfo hypervisorInfo, HypervisorVmInfo vmInfo, StorageServer server,
				HypervisorVirtualMachine.Attachment attchment) {
			this.hypervisorInfo = hypervisorInfo;
			this.vmInfo = vmInfo;
			this.server = server;
			this.attchment = attchment;
		}

		public void setVolumeInfo(VolumeInfo volumeInfo) {
			this.volumeInfo = volumeInfo;
		}

		public VolumeInfo getVolumeInfo() {
			return this.volumeInfo;
		}

		public HypervisorVmInfo getVmInfo() {
			return this.vmInfo;
		}

		public HypervisorInfo getHypervisorInfo() {
			return this.hypervisorInfo;
		}

		public StorageServer getStorageServer() {
			return this.server;
		}

		public HypervisorVirtualMachine.Attachment getAttachment() {
			return this.attchment;
		}

	}

	/**
	 * Holds every attachment record of a run. Lookups are linear scans that match servers by
	 * getKey, not by getId.
	 */
	public static class VmAttachmentStorageInfos {
		private final List<VmAttachmentStorageInfo> list = new ArrayList<VmAttachmentStorageInfo>();

		public void add(VmAttachmentStorageInfo vmAttachmentStorageInfo) {
			this.list.add(vmAttachmentStorageInfo);
		}

		/**
		 * Removes duplicate servers by key and leaves out records without a server; for example,
		 * three attachments on two servers give two entries.
		 */
		public Map<String, StorageServer> getStorageServers() {
			Map<String, StorageServer> servers = new HashMap<String, StorageServer>();
			for (VmAttachmentStorageInfo vmAttachmentStorageInfo : this.list) {
				StorageServer server = vmAttachmentStorageInfo.getStorageServer();
				if (server != null) {
					servers.put(server.getKey(), server);
				}
			}
			return servers;
		}

		/**
		 * Keeps list order and keeps duplicates, so a volume that several records share appears
		 * once for each record.
		 */
		public List<String> getVolumeIds(StorageServer storageServer) {
			List<String> volumeIds = new ArrayList<String>();
			for (VmAttachmentStorageInfo vmAttachmentStorageInfo : this.list) {
				// attachments whose storage could not be resolved have no server
				if (vmAttachmentStorageInfo.getStorageServer() == null
						|| !storageServer.getKey().equals(vmAttachmentStorageInfo.getStorageServer().getKey())) {
					continue;
				}
				volumeIds.add(vmAttachmentStorageInfo.getAttachment().getStorageVolumeId());
			}
			return volumeIds;
		}

		/**
		 * Returns every record with this server key and volume id; empty if none matches.
		 */
		public List<VmAttachmentStorageInfo> getAll(StorageServer storageServer, String volumeId) {
			List<VmAttachmentStorageInfo> matches = new ArrayList<VmAttachmentStorageInfo>();
			for (VmAttachmentStorageInfo vmAttachmentStorageInfo : this.list) {
				if (vmAttachmentStorageInfo.getStorageServer() != null
						&& storageServer.getKey().equals(vmAttachmentStorageInfo.getStorageServer().getKey())
						&& volumeId.equals(vmAttachmentStorageInfo.getAttachment().getStorageVolumeId())) {
					matches.add(vmAttachmentStorageInfo);
				}
			}
			return matches;
		}

		/**
		 * Groups records by the VM's key, including records with a null server or volume. A list
		 * is only created when a record is added to it, so no list is empty.
		 */
		public Map<String, List<VmAttachmentStorageInfo>> getByVm() {
			Map<String, List<VmAttachmentStorageInfo>> map = new HashMap<String, List<VmAttachmentStorageInfo>>();
			for (VmAttachmentStorageInfo vmAttachmentStorageInfo : this.list) {
				final String vmKey = vmAttachmentStorageInfo.getVmInfo().getHypervisorVM().getKey();
				List<VmAttachmentStorageInfo> vmList = map.get(vmKey);
				if (vmList == null) {
					vmList = new ArrayList<VmAttachmentStorageInfo>();
					map.put(vmKey, vmList);
				}
				vmList.add(vmAttachmentStorageInfo);
			}

			return map;
		}
	};

	private void findCloudStorages(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup,
			Map<HypervisorInfo, List<HypervisorStorageMapInfo>> primarySnapshotVolumes) {
		LogUtil.jobLog(logger, LogMessages.STORAGE_ATTACHMENT_RESOLVING);
		final VmAttachmentStorageInfos vmAttachmentStorageInfos = new VmAttachmentStorageInfos();

		// First pass: builds the attachment records from the VM sets; no volumes are read yet.
		for (final Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> cloudHypervisorVMs : vmsToBackup.entrySet()) {
			final HypervisorInfo hypervisorInfo = cloudHypervisorVMs.getKey();
			final Set<HypervisorVmInfo> vms = cloudHypervisorVMs.getValue();

			for (final HypervisorVmInfo vmInfo : vms) {
				// VMs already marked failed are skipped, and markVmAsFailed sets this flag.
				if (vmInfo.isResolveFailed()) {
					continue;
				}
				try {
					vmInfo.setVmSnapshot(null);
					// A VM-level sub-policy type overrides the job-level one. VMs whose type lacks
					// "SNAPSHOT" get no records and therefore no storage map entry.
					final String vmSubPolicyType = vmInfo.getSubPolicyType() != null ? vmInfo.getSubPolicyType()
							: this.subPolicyType;
					if (vmSubPolicyType.contains("SNAPSHOT")) {
						vmInfo.setProtectableByVMSnapshot(false);
						vmInfo.setProtectableByStorageSnapshot(true);
						HypervisorVirtualMachine vm = vmInfo.getHypervisorVM();
						List<HypervisorVirtualMachine.Attachment> storageAttchements = vm.getAttachments();

						storageAttchements.forEach(storageAttachment -> {
							// The storage id comes from the VM's own hypervisor server id. A null
							// storage id or subsystem id produces a record with a null server, not
							// an exception.
							final String storageId = this.cloudStorageMap.getStorageId(vmInfo.getHypervisorInfo().getServerId());
							StorageServer server = this.resolveCloudComputeStorage(storageId,
									storageAttachment.getStorageSubsystemId());
							vmAttachmentStorageInfos.add(new VmAttachmentStorageInfo(hypervisorInfo, vmInfo, server,
									storageAttachment));
						});
					}
				} catch (Exception e) {
					// Any exception, including a server that cannot be found in
					// resolveCloudComputeStorage, marks this VM failed and moves on to the next
					// VM.
					logger.info("Unable to get VM storage information, VM: " + vmInfo.getName(), e);
					this.markVmAsFailed(vmInfo, LogMessages.UNABLE_TO_LOAD_INSTANCE_STORAGE, vmInfo.getName());
				}
			}
		}
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.STORAGE_ATTACHMENTS_RESOLVED2);

		// Second pass: fills in volumes and writes the results to primarySnapshotVolumes.
		this.postFindCloudStorages(vmAttachmentStorageInfos, primarySnapshotVolumes);
	}

	/**
	 * Sets the flags that make later passes skip the VM, and records the message and FAILED status
	 * under the VM's uuid in the observer found by jobKey, so init must have run first.
	 */
	public void markVmAsFailed(HypervisorVmInfo vmInfo, Enum<?> messageId, final Object... messageParams) {
		LogUtil.jobLogError(logger, messageId, messageParams);
		final String message = LogUtil.getMessage(null, messageId, messageParams);
		vmInfo.setProtected(false);
		vmInfo.setResolveFailed(true);
		vmInfo.setVmSnapshotFailed(true);
		vmInfo.appendToLastErrorMessage(LogUtil.getMessage(null, messageId, messageParams));
		final ResourceSummaryObserver vmSummaryObserver = this.jobObserverHandler
				.getResourcesSummaryByJobId(this.jobKey);
		String resourcePk = vmInfo.getUuid();
		vmSummaryObserver.updateResourceSummaryInfo(resourcePk,
				JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, message);
		vmSummaryObserver.updateResourceSummaryInfo(resourcePk,
				JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS,
				ResourceSummaryInfo.ResourceStatusType.FAILED.toString());
	}

	private void postFindCloudStorages(VmAttachmentStorageInfos vmAttachmentStorageInfos,
			Map<HypervisorInfo, List<HypervisorStorageMapInfo>> primarySnapshotVolumes) {

		// Loops once per distinct server key and makes one batch volume call per server.
		final Map<String, StorageServer> storageServers = vmAttachmentStorageInfos.getStorageServers();
		for (final StorageServer server : storageServers.values()) {
			List<String> volumeIds = vmAttachmentStorageInfos.getVolumeIds(server);
			// Servers with no volume ids need no batch call.
			if ((volumeIds == null) || (volumeIds.isEmpty())) {
				continue;
			}
			final List<StorageBatchGet.Result<StorageVolume>> results = server.getVolumesBatch(volumeIds, null);
			for (final StorageBatchGet.Result<StorageVolume> result : results) {
				// Batch results are matched back to every record with that object id.
				for (final VmAttachmentStorageInfo vmAttachmentStorageInfo : vmAttachmentStorageInfos.getAll(server,
						result.getObjectId())) {
				final StorageVolume volume = result.getObject();
				// A missing volume fails the VM with the id, the attachment name, the VM name and
				// the batch error. That record keeps a null volumeInfo.
				if (volume == null) {
					this.markVmAsFailed(vmAttachmentStorageInfo.getVmInfo(), LogMessages.UNABLE_TO_LOAD_INSTANCE_STORAGE, new Object[] { result.getObjectId(),
									vmAttachmentStorageInfo.getAttachment().getName(),
									vmAttachmentStorageInfo.getVmInfo().getHypervisorVM().getName(), result.getError() });
					continue;
				}
				logger.info("creating volumeInfo " + volume.getName());
				VolumeInfo volInfo = new VolumeInfo(volume.getName());
				volInfo.setStorageVolume(volume);				
				vmAttachmentStorageInfo.setVolumeInfo(volInfo);
				}
			}

		}

		// Builds one storage map entry per VM, whatever the state of its attachments, including
		// VMs failed in the batch step.
		final Map<String, List<VmAttachmentStorageInfo>> byVm = vmAttachmentStorageInfos.getByVm();
		for (final List<VmAttachmentStorageInfo> vmAttachmentStorageInfoList : byVm.values()) {
			// The first record supplies the VM and the hypervisor, because all records in a list
			// belong to the same VM.
			final VmAttachmentStorageInfo firstVmAttachmentStorageInfo = vmAttachmentStorageInfoList.get(0);
			final HypervisorVmInfo vmInfo = firstVmAttachmentStorageInfo.getVmInfo();
			final HypervisorVirtualMachine vm = vmInfo.getHypervisorVM();
			final String hypervisorName = vm.getManagementServer().getName();
			final String hypervisorKey = vm.getManagementServer().getKey();
			final HypervisorInfo hypervisorInfo = firstVmAttachmentStorageInfo.getHypervisorInfo();

			// These two lists run parallel to the records and can hold null volume infos or null
			// servers for attachments that did not resolve.
			final List<VolumeInfo> attachmentVolumeInfos = new ArrayList<>(vmAttachmentStorageInfoList.size());
			final List<HypervisorStorageMapInfo.StorageControllerAndVolume> storageControllerAndVolumeList = new ArrayList<>(
					vmAttachmentStorageInfoList.size());
			for (final VmAttachmentStorageInfo vmAttachmentStorageInfo : vmAttachmentStorageInfoList) {
				final VolumeInfo volumeInfo = vmAttachmentStorageInfo.getVolumeInfo();
				final StorageServer server = vmAttachmentStorageInfo.getStorageServer();
				attachmentVolumeInfos.add(volumeInfo);
				storageControllerAndVolumeList
						.add(new HypervisorStorageMapInfo.StorageControllerAndVolume(server, volumeInfo));
			}
			vmInfo.setAttachmentVolumeInfos(attachmentVolumeInfos);
			final HypervisorStorageMapInfo hypervisorStorageMapInfo = new HypervisorStorageMapInfo(hypervisorName,
					hypervisorKey, storageControllerAndVolumeList, this.subPolicyId, subPolicyType, subPolicyType, subPolicySubType);
			hypervisorStorageMapInfo.setProtectableBySnapshot(true);
			// The result list is keyed by the first record's hypervisorInfo and created on first
			// use.
			List<HypervisorStorageMapInfo> hypervisorStorageMapInfoList = primarySnapshotVolumes.get(hypervisorInfo);
			if (hypervisorStorageMapInfoList == null) {
				hypervisorStorageMapInfoList = new ArrayList<HypervisorStorageMapInfo>();
				primarySnapshotVolumes.put(hypervisorInfo, hypervisorStorageMapInfoList);
			}
			hypervisorStorageMapInfoList.add(hypervisorStorageMapInfo);
		}
	}
	
	/**
	 * Returns null when either id is null. Throws StorageServerNotFoundException when the storage
	 * is listed but holds no server with that id.
	 */
	private StorageServer resolveCloudComputeStorage(final String storageId, final String serverId) {
		if ((storageId == null) || (serverId == null)) {
			logger.info("Cannot resolve cloud compute storage, invalid IDs");
			return null;
		}

		Map<String, StorageServer> serverMap = this.storageIdServerMap.get(storageId);
		if (serverMap == null) {
			serverMap = new HashMap<String, StorageServer>();
			// The first lookup of a storage id loads all of its servers. Later lookups are served
			// from the cache, even for ids that were not found.
			final List<StorageServer> servers = this.storageSession.getStorageServers(storageId);
			for (final StorageServer server : servers) {
				serverMap.put(server.getId(), server);
			}
			this.storageIdServerMap.put(storageId, serverMap);
		}

		StorageServer server = serverMap.get(serverId);
		if (server == null) {
			final String msg = "Cannot resolve cloud compute storage, server not found (" + storageId + ") ("
					+ serverId + ")";
			logger.info(msg);
			throw new StorageServerNotFoundException(msg);
		}
		return server;
	}
	
	public void getStorageEFSShareMap(List<StorageServer> servers) {
		return;
	}
	
	/**
	 * Opens a new session for each call rather than reusing storageSession; taskContext must
	 * already be set.
	 */
	public Storage getStorage(final String storageId) {
		final UserContext userContext = this.taskContext.getJobsessionContext().getRunAsUserContext();
		final StorageSession session = this.storageSessionFactory.getStorageSession(userContext);
		final Storage storage = session.getStorage(storageId);
		return storage;
	}
	protected void setNFSdatastoreResolve(HypervisorStorageMapInfo dsStorageInfo, String vendorType) {
		return;
	}
	
	protected void setResolvedInformation(HypervisorStorageMapInfo dsStorageInfo, HypervisorScsiDisk diskPartition, String subPolicyType,
			String subPolicyName, StorageServer server, StorageVolume storageVolume) {
		return;
	}
}
