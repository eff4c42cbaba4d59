/*
 * Groups virtual machines for a change-block-tracking backup so that VMs sharing a group also
 * share one storage target, up to a configured member limit. putVmInGroups is the entry point and
 * runs four steps in order: it may cut the limit to one for an OSSM storage profile, re-places VMs
 * whose previous backup recorded a group, interleaves the rest by datastore, and then puts each
 * new or migrated VM into an open group on its storage or into a new one. Three maps hold the
 * state: group infos, group members keyed by VM name, and the groups created in this run, which
 * are the only ones that can take new members. The remaining methods are read-only queries, except
 * setVmGroupInfos, and checks for VM migration and whether a backup folder still exists.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmResult;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathFolderParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFolderNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo.HypervisorVMGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo.HypervisorVirtualDiskInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance.LoadBalanceSelector;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.VmAndVolumeUtils;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManagerFactory;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.commons.XSBFilters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dao.StorageProfileDAO;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.persistence.dto.StorageProfileDTO;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.seldevel.ecx.serviceprovider.common.storage.factory.loader.JobStorageServerLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point its own instance, so the group maps below belong to
 * one handler; the synchronized methods guard them when one instance is shared by threads.
 */
@Component
@Scope("prototype")
public class VmGroupHandler {

	private static final Logger logger = LoggerFactory.getLogger(VmGroupHandler.class);

	/**
	 * Group id to group info for every group touched by this handler, whether restored from
	 * earlier backups or newly created; putInVmGroup updates its size and count.
	 */
	private Map<String, HypervisorVMGroupInfo> VmGroupInfos = new HashMap<String, HypervisorVMGroupInfo>();

	/**
	 * Group id to a map of VM name to VM info; a member's name is its key, so a second VM with the
	 * same name in one group is not added.
	 */
	private Map<String, Map<String, HypervisorVmInfo>> VmGroups = new HashMap<String, Map<String, HypervisorVmInfo>>();

	/**
	 * Only groups created by putInVmGroup with isBase true; getGroupIdForVm searches only these,
	 * so restored groups never take new VMs.
	 */
	private Map<String, HypervisorVMGroupInfo> newlyAddedVmGroupInfos = new HashMap<String, HypervisorVMGroupInfo>();

	// maps group id to the storage id of the group
	private Map<String, String> groupToStorageMap = new HashMap<>();

	/**
	 * Whether grouping is on; when false, vmMigrated always reports no migration.
	 */
	@Autowired
	@Value("${protection.protectionprovider.usevmgrouping}")
	protected boolean useVMGrouping;

	/**
	 * Largest member count of a new group before getGroupIdForVm opens another; it can be
	 * overridden by a preference or set to 1 for OSSM profiles.
	 */
	@Autowired
	@Value("${protection.protectionprovider.vmcountlimit}")
	protected int groupCountLimit;

	/**
	 * Group capacity in gigabytes, converted to bytes in putInVmGroup; it is used only when
	 * groupingMethod is "Size".
	 */
	@Autowired
	@Value("${protection.protectionprovider.vmsizecapcity}")
	protected long groupSizeCapacity;

	/**
	 * "Size" (any case) selects size-based group records; any other value gives count-based
	 * records.
	 */
	@Autowired
	@Value("${protection.protectionprovider.groupingmethod}")
	protected String groupingMethod;

	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;

	@Autowired
	private StorageProfileDAO storageProfileDAO;

	@Autowired
	private StorageSessionFactory storageSessionFactory;

	@Autowired
	private LoadBalanceSelector loadBalanceSelector;

	@Autowired
	private ResourceManagerFactory resourceManagerFactory;

	@Autowired
	private HypervisorProviderUtils utils;

	@Autowired
	private JobStorageServerLoader jobStorageServerLoader;

	private static String LOCAL_VSNAP = "localhost";

	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}

	/**
	 * Runs once after injection and fields are set; each preference that is present and of the
	 * right type replaces the matching property, and absent ones leave the property as it was.
	 */
	@PostConstruct
	private void init() {
		try {
			/**
			 * Preference values, when set, override the injected property values
			 */
			Boolean valueBoolean = getValue("pref.protection.protectionprovider.usevmgrouping",
					Boolean.class);
			if (valueBoolean != null) {
				useVMGrouping = valueBoolean;
			}

			Integer valueInt = getValue("pref.protection.protectionprovider.vmcountlimit", Integer.class);
			if (valueInt != null) {
				groupCountLimit = valueInt;
			}

			// A size capacity stored as an Integer fails the Long type check in getValue and comes
			// back null, so it is looked up again as Integer and widened.
			Long valueLong = getValue("pref.protection.protectionprovider.vmsizecapcity", Long.class);
			if (valueLong != null) {
				groupSizeCapacity = valueLong;
			} else {
				valueInt = getValue("pref.protection.protectionprovider.vmsizecapcity", Integer.class);
				if (valueInt != null) {
					groupSizeCapacity = valueInt.intValue();
				}

			}

			String valueString = getValue("pref.protection.protectionprovider.groupingmethod", String.class);
			if (valueString != null) {
				groupingMethod = valueString;
			}

		} catch (Exception e) {
			// Any failure here is only logged, leaving the rest of the injected values in effect.
			logger.info("Failed to get values", e);
		}
	}

	/**
	 * Returns the preference cast to the requested type, or null when it is missing, of another
	 * type (an Integer asked for as Long gives null), or the lookup throws.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue(String name, Class<T> clazz) {
		try {
			Object value = (preferenceServiceFactory.getService()).getValue(name);
			if (!clazz.isInstance(value)) {
				return null;
			}
			return clazz.cast(value);
		} catch (Exception e) {
			logger.info("Failed to get value for: {}", name, e);
			return null;
		}
	}

	/**
	 * The order matters: the OSSM override must change groupCountLimit before new groups fill, and
	 * restored groups must be placed before groupVmsByCount checks VmGroups for membership.
	 */
	public synchronized void putVmInGroups(TreeMap<Integer, List<HypervisorVmInfo>> sortedVmsBasedOnPriority,
			CbtBackupHandler.CbtBackupOptions backupOptions, TaskContext taskContext,
			Map<String, String> hypervisorVmIdToStorageMap) throws Exception {
		overrideGroupSizeForOssm(taskContext);
		populateVmGroups(sortedVmsBasedOnPriority, backupOptions, taskContext);
		ArrayList<HypervisorVmInfo> vmList = sortVmsByDatastore(sortedVmsBasedOnPriority, backupOptions);
		groupVmsByCount(groupCountLimit, vmList, backupOptions, taskContext, hypervisorVmIdToStorageMap);
	}

	/**
	 * Buckets VMs by the volume key of their first hypervisor volume, then takes them round-robin,
	 * one per datastore per pass, so consecutive VMs hit different datastores. With datastore X
	 * holding [a, b, c] and Y holding [d], the result is a, d, b, c or d, a, b, c, since HashMap
	 * order is not fixed. Within one datastore, VMs keep ascending priority-key order. Each VM
	 * needs at least one hypervisor volume, or get(0) throws.
	 */
	public ArrayList<HypervisorVmInfo> sortVmsByDatastore(
			TreeMap<Integer, List<HypervisorVmInfo>> sortedVmsBasedOnPriority,
			CbtBackupHandler.CbtBackupOptions backupOptions) {

		Map<String, List<HypervisorVmInfo>> sortedVmsBasedOnDatastore = new HashMap<>();

		// sort vm by datastore
		for (Map.Entry<Integer, List<HypervisorVmInfo>> entry : sortedVmsBasedOnPriority.entrySet()) {

			for (HypervisorVmInfo sourceVm : entry.getValue()) {
				if (sortedVmsBasedOnDatastore
						.get(sourceVm.getHypervisorVolumes().get(0).getVolumeKey()) != null) {
					sortedVmsBasedOnDatastore
							.get(sourceVm.getHypervisorVolumes().get(0).getVolumeKey()).add(sourceVm);
				} else {
					sortedVmsBasedOnDatastore.put(sourceVm.getHypervisorVolumes().get(0).getVolumeKey(),
							new ArrayList<HypervisorVmInfo>());
					sortedVmsBasedOnDatastore.get(sourceVm.getHypervisorVolumes().get(0).getVolumeKey())
							.add(sourceVm);
				}
			}
		}
		// get a list of vms in all of the datastore
		// add one vm from each datastore so we don't have to go to the same datastore
		int maxSize = 0;
		// The longest bucket sets how many round-robin passes are needed.
		for (Map.Entry<String, List<HypervisorVmInfo>> entry : sortedVmsBasedOnDatastore.entrySet()) {
			List<HypervisorVmInfo> sourceVmList = entry.getValue();
			if (maxSize < sourceVmList.size())
				maxSize = sourceVmList.size();
		}

		ArrayList<HypervisorVmInfo> vmList = new ArrayList<>();

		for (int i = 0; i < maxSize; i++) {
			for (Map.Entry<String, List<HypervisorVmInfo>> entry : sortedVmsBasedOnDatastore.entrySet()) {
				List<HypervisorVmInfo> sourceVmList = entry.getValue();
				try {
					// Shorter buckets run out before the last pass; the index error is logged and
					// that bucket is skipped for the pass.
					vmList.add(sourceVmList.get(i));
				} catch (Exception e) {
					logger.info("Unable to retrieve vm from datastore: " + e.getMessage());
				}
			}
		}

		return vmList;
	}

	@SuppressWarnings("unchecked")
	private void overrideGroupSizeForOssm(TaskContext taskContext) {
		try {
			String swfId = (String) ((List<Map<?, ?>>) taskContext.getJobsessionContext().getPolicySnapshot()
					.getSpec().get("storageworkflow")).get(0).get("id");

			XSBFilterWithOp fwo = new XSBFilterWithOp();
			fwo.setOp("=");
			fwo.setProperty("id");
			fwo.setValue(Long.valueOf(swfId));
			XSBFilterWithOp[] fwos = { fwo };
			XSBFilters filters = new XSBFilters(fwos);
			List<StorageProfileDTO> slas = storageProfileDAO.listAll(filters);
			if (slas.get(0).getType().equals("backup_ossm")) {
				groupCountLimit = 1;
			}
		} catch (Exception e) {
			logger.info("Error overriding groupsize for OSSM", e);
		}
	}

	/**
	 * Places the VMs that need a new group. The vmCount argument is not read; the limit comes from
	 * groupCountLimit via getGroupIdForVm. A failure for one VM is logged as a job warning and the
	 * loop goes on with the next.
	 */
	private synchronized void groupVmsByCount(int vmCount, ArrayList<HypervisorVmInfo> sourceVmList,
			CbtBackupHandler.CbtBackupOptions backupOptions, TaskContext taContext,
			Map<String, String> hypervisorVmIdToStorageMap) {
		logger.info("Grouping Vm by Count ");
		for (HypervisorVmInfo sourceVm : sourceVmList) {
			try {

				HypervisorBackupVmResult backupResult = backupOptions.getPreviousBackupMetadata()
						.get(sourceVm.getUuid());

				if (backupResult != null) {

					// A previous backup without a group id counts as new only when the VM has
					// migrated; clearing backupResult sends it down the new-group path below.
					if (backupResult.getDestination().getVmGroupId() == null && vmMigrated(backupResult, sourceVm)) {
						backupResult = null;
					} else if (backupResult.getDestination().getVmGroupId() == null && !vmMigrated(backupResult, sourceVm)
							|| backupResult.getDestination().getVmGroupId() != null
									&& VmGroups.get(backupResult.getDestination().getVmGroupId())
											.containsKey(sourceVm.getName())) {
						// Not migrated, or already placed in its recorded group by
						// populateVmGroups: the VM keeps its existing placement.
						continue;
					}
				}
				String storageIdForVm = hypervisorVmIdToStorageMap.get(sourceVm.getHypervisorVM().getKey());
				logger.info("StorageId for Vm is " + storageIdForVm);
				String groupId = getGroupIdForVm(storageIdForVm);
				// Only VMs with no usable previous result are placed; they are marked for a full
				// base backup because their group is new to them.
				if (backupResult == null) { /* new backup or its a different group */
					// Recording the group's storage lets getGroupIdForVm fill this group with
					// later VMs on the same storage.
					groupToStorageMap.put(groupId, storageIdForVm);
					putInVmGroup(sourceVm, groupId, true);
					sourceVm.setForceBase(true);
				}

			} catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.ERROR_OCCURED_GROUPING_VM,
						new Object[] { sourceVm.getName(), e.getLocalizedMessage() });
				logger.info("Exception: ", e);
			}
		}
	}

	/**
	 * 
	 * Get group Id for the vm
	 * 
	 * 
	 * @param storageIdForVm
	 * @return String
	 */
	private String getGroupIdForVm(String storageIdForVm) {

		// Picks the first group created in this run whose recorded storage matches the VM's
		// storage, ignoring case, and whose member count is below groupCountLimit; this count
		// check applies even when groupingMethod is "Size". With a limit of 3 and the only group
		// on storage s1 already holding 3 VMs, a VM on s1 gets a new group. HashMap order decides
		// which open group comes first.
		String groupId = newlyAddedVmGroupInfos.entrySet().stream()
				.filter(k -> k.getKey() != null && k.getValue() != null).filter(k -> {
					// group not full and groups storage is the same as storage for current vm

					return groupToStorageMap.get(k.getKey()) != null
							&& groupToStorageMap.get(k.getKey()).equalsIgnoreCase(storageIdForVm)
							&& getCurrVolumeCount(k.getKey()) < groupCountLimit;
				}).map(k -> k.getKey()).findFirst().orElse(null);

		if (groupId == null) {
			// A fresh id is a random UUID with the dashes removed, 32 hex characters.
			groupId = UUID.randomUUID().toString().replace("-", "");
		}

		return groupId;
	}

	/**
	 * Stamps the VM with its group id, grouping method and limit, then updates the group's size
	 * and count and adds the VM to VmGroups. isBase true also registers a newly created group as a
	 * candidate for later VMs. Any exception is logged and rethrown to the caller.
	 */
	private synchronized void putInVmGroup(HypervisorVmInfo sourceVm, String groupid, boolean isBase) {
		try {

			sourceVm.setVmGroupId(groupid);
			logger.info("Vm name ::::: " + sourceVm.getName() + " group Id :::: " + groupid + " newB ::: " + isBase);
			/* set group type for the vm */
			sourceVm.setVmGroupType(groupingMethod);
			if (groupingMethod.equalsIgnoreCase("Size")) {
				sourceVm.setVmGroupSize(groupSizeCapacity);
			} else {
				sourceVm.setVmGroupSize(groupCountLimit);
			}
			/*
			 * set current vm size here
			 */
			HypervisorVMGroupInfo vmGroupInfo = null;
			// convert groupSizeCapacity to bytes
			long groupSizeCapacityGb = groupSizeCapacity * 1024 * 1024 * 1024;
			long currVmSize = 0;
			List<HypervisorVirtualDiskInfo> vDisks = sourceVm.getVirtualDisks();
			for (HypervisorVirtualDiskInfo vdisk : vDisks) {
				currVmSize += vdisk.getVirtualDisk().getSize();

			}
			// Get live vm
			HypervisorVirtualMachine vm = sourceVm.getHypervisorVM();
			if (vm == null) {
				logger.info("Live VM not loaded for " + sourceVm.getName() + " during grouping");
			}
			// if vm disk not protectable, don't include the size of that in grouping
			List<String> excludedDisks = utils.getExcludedVirtualDisks(sourceVm, false);
			Long vmSize = vm != null ? vm.getCommitedSize() : 0;
			Long commitedVmSizeExcludinDisk = vm != null ? vm.getCommitedSizeExcludingDisk(excludedDisks) : 0l;
			// The size used for grouping is the committed size without excluded disks plus 10
			// percent, with integer division: 1005 bytes gives 1005 + 100 = 1105. A VM with no
			// live object counts as 0.
			currVmSize = commitedVmSizeExcludinDisk + commitedVmSizeExcludinDisk * 10 / 100;
			logger.info("Source vm name ::::: " + sourceVm.getName() + " commited size ::: " + vmSize);
			logger.info("Commited Vm size is :::::: " + commitedVmSizeExcludinDisk);

			vmGroupInfo = VmGroupInfos.get(sourceVm.getVmGroupId());
			if (vmGroupInfo == null) {
				vmGroupInfo = new HypervisorVMGroupInfo(sourceVm.getVmGroupId());
				// In Size mode the group record always holds the full capacity, not the sum of its
				// members; in count mode it starts with this VM's size and a count of 1.
				if (groupingMethod.equalsIgnoreCase("Size")) {
					vmGroupInfo.setGroupSize(groupSizeCapacityGb);
				} else {
					vmGroupInfo.setGroupSize(currVmSize);
					vmGroupInfo.setGroupCount(1);
				}
				VmGroupInfos.put(sourceVm.getVmGroupId(), vmGroupInfo);
				if (isBase) {
					newlyAddedVmGroupInfos.put(sourceVm.getVmGroupId(), vmGroupInfo);
				}
			} else {
				// Count mode adds to the running totals: a group at 110 GB and count 1 that gains
				// a VM of 50 GB committed (55 GB with the margin) becomes 165 GB and count 2.
				long size = vmGroupInfo.getGroupSize();
				size += currVmSize;

				if (groupingMethod.equalsIgnoreCase("Size")) {
					vmGroupInfo.setGroupSize(groupSizeCapacityGb);
				} else {
					vmGroupInfo.setGroupSize(size);
					int count = vmGroupInfo.getGroupCount();
					vmGroupInfo.setGroupCount(count + 1);
				}
			}
			sourceVm.setVmGroup(vmGroupInfo);
			logger.info("Placing VM: " + sourceVm.getName() + " in group " + groupid);

			if (VmGroups.containsKey(groupid)) {
				if (!VmGroups.get(groupid).containsKey(sourceVm.getName())) {
					VmGroups.get(groupid).put(sourceVm.getName(), sourceVm);
				}
			} else {
				VmGroups.put(groupid, new HashMap<String, HypervisorVmInfo>());
				VmGroups.get(groupid).put(sourceVm.getName(), sourceVm);
			}
		} catch (Exception e) {
			logger.info("Failed to put Vm " + sourceVm.getName() + "in the Group " + e);
			throw e;
		}
	}

	/**
	 * Rebuilds the groups recorded by earlier backups: every VM whose previous backup has a group
	 * id goes back into that group, with isBase false, so those groups stay closed to new VMs in
	 * this run.
	 */
	public synchronized void populateVmGroups(TreeMap<Integer, List<HypervisorVmInfo>> sortedVmsBasedOnPriority,
			CbtBackupHandler.CbtBackupOptions backupOptions, TaskContext taskContext) {
		logger.info("populating existing groups");
		for (Map.Entry<Integer, List<HypervisorVmInfo>> entry : sortedVmsBasedOnPriority.entrySet()) {
			List<HypervisorVmInfo> sourceVmList = entry.getValue();
			for (HypervisorVmInfo sourceVm : sourceVmList) {
				HypervisorBackupVmResult backupResult = backupOptions.getPreviousBackupMetadata()
						.get(sourceVm.getUuid());
				if (backupResult == null || backupResult.getDestination().getVmGroupId() == null) {
					continue;
				}
				// Vm already putin the group by previous backup, don't need to group again
				String currGroupId = backupResult.getDestination().getVmGroupId();
				if (currGroupId == null) {
					continue;
				}
				putInVmGroup(sourceVm, currGroupId, false);
				if (VmGroups.containsKey(currGroupId)) {
					if (!VmGroups.get(currGroupId).containsKey(sourceVm.getName())) {
						VmGroups.get(currGroupId).put(sourceVm.getName(), sourceVm);
					}
				} else {
					VmGroups.put(currGroupId, new HashMap<String, HypervisorVmInfo>());
					VmGroups.get(currGroupId).put(sourceVm.getName(), sourceVm);
				}

			}

		}
	}

	/**
	 * Reports true only when grouping is on, the VM is not Hyper-V, it has disks and volumes, its
	 * previous result has no group id, and no earlier disk path starts with "[volume]" for any
	 * current disk's volume. A current disk on ds1 with an earlier path "[ds1] vm/disk.vmdk" means
	 * not migrated. If all earlier paths start "[ds2]", it has migrated. A null earlier path also
	 * counts as not migrated. If the earlier result lists no disks, the answer stays true.
	 */
	public boolean vmMigrated(HypervisorBackupVmResult backupResult, HypervisorVmInfo vmInfo) {

		if (!useVMGrouping)
			return false;
		if (vmInfo.getHypervisorType().equalsIgnoreCase("hyperv"))
			return false;

		boolean migrated = true;
		if (vmInfo.getVirtualDisks() == null || (vmInfo.getVirtualDisks() != null && vmInfo.getVirtualDisks().isEmpty()))
			return false;
		if (vmInfo.getHypervisorVolumes() == null
				|| (vmInfo.getHypervisorVolumes() != null && vmInfo.getHypervisorVolumes().isEmpty()))
			return false;

		// if instance metadta have the vm group Id, don't need to checl for migration
		if (backupResult.getDestination() != null && backupResult.getDestination().getVmGroupId() != null)
			return false;

		// detect if the vm is migrated
		for (HypervisorVirtualDiskInfo diskInfo : vmInfo.getVirtualDisks()) {
			String volumeName = "[" + diskInfo.getVirtualDisk().getVolumeName() + "]";
			for (HypervisorBackupDisk previousDisk : backupResult.getDisks()) {
				String path = previousDisk.getDestinationPath();

				if (path != null && path.startsWith(volumeName)) {
					migrated = false;
					continue;
				}
				if (path == null) {
					migrated = false;
				}
			}
		}

		// On a detected migration, both the current disk volumes and the earlier destination paths
		// are logged for comparison.
		if (migrated) {
			for (HypervisorVirtualDiskInfo diskInfo : vmInfo.getVirtualDisks()) {
				logger.info("VM migration detected, current " + diskInfo.getVirtualDisk().getName() + " on volume: "
						+ diskInfo.getVirtualDisk().getVolumeName());
			}
			for (HypervisorBackupDisk previousDisk : backupResult.getDisks()) {
				logger.info("VM migration detected, previous " + previousDisk.getDestinationPath());
			}
		}

		return migrated;
	}

	/**
	 * Sums each member's live committed size plus 10 percent, with integer division; members with
	 * no live VM add nothing, and an unknown group gives 0. Two VMs of 100 and 50 bytes give 110 +
	 * 55 = 165.
	 */
	public synchronized long getCurrVolumeSize(String groupId) {
		Map<String, HypervisorVmInfo> vms = VmGroups.get(groupId);
		long curr = 0;
		if (vms == null)
			return curr;

		for (Map.Entry<String, HypervisorVmInfo> entry : vms.entrySet()) {
			HypervisorVmInfo sourceVm = entry.getValue();
			if (sourceVm == null) {
				continue;
			}
			HypervisorVirtualMachine vm = sourceVm.getHypervisorVM();
			if (vm != null) {
				curr += vm.getCommitedSize() + ((vm.getCommitedSize() * 10) / 100);
			}
		}

		return curr;
	}

	/**
	 * Number of distinct VM names in the group, 0 if the group is unknown; getGroupIdForVm
	 * compares this with groupCountLimit.
	 */
	public synchronized int getCurrVolumeCount(String groupId) {
		if (VmGroups.get(groupId) == null) {
			return 0;
		} else {
			return VmGroups.get(groupId).size();
		}
	}

	/**
	 * Returns the internal map itself, not a copy, so callers see and can change the live groups.
	 */
	public synchronized Map<String, Map<String, HypervisorVmInfo>> getVmGroups() {
		return VmGroups;
	}

	public synchronized Map<String, HypervisorVMGroupInfo> getVmGroupInfos() {
		return VmGroupInfos;
	}

	/**
	 * Replaces the whole info map; VmGroups and newlyAddedVmGroupInfos are left as they were.
	 */
	public synchronized void setVmGroupInfos(Map<String, HypervisorVMGroupInfo> vmGroupInfos) {
		VmGroupInfos = vmGroupInfos;
	}

	/**
	 * Loads groups from a map keyed by group id, placing each VM with isBase false, so these
	 * groups also stay closed to new VMs; entries with a null id are skipped.
	 */
	public synchronized void preLoadVmGroups(TreeMap<String, List<HypervisorVmInfo>> sortedVmsBasedOnGroup) {
		logger.info("pre load grouping");
		for (Map.Entry<String, List<HypervisorVmInfo>> entry : sortedVmsBasedOnGroup.entrySet()) {
			String groupId = entry.getKey();

			List<HypervisorVmInfo> sourceVmList = entry.getValue();
			for (HypervisorVmInfo sourceVm : sourceVmList) {
				if (groupId != null) {
					String currGroupId = groupId;
					putInVmGroup(sourceVm, currGroupId, false);
					if (VmGroups.containsKey(currGroupId)) {
						if (!VmGroups.get(currGroupId).containsKey(sourceVm.getName())) {
							VmGroups.get(currGroupId).put(sourceVm.getName(), sourceVm);
						}
					} else {
						VmGroups.put(currGroupId, new HashMap<String, HypervisorVmInfo>());
						VmGroups.get(currGroupId).put(sourceVm.getName(), sourceVm);
					}
				}
			}
		}
	}

	/**
	 * Returns false only when the storage reports that a VM's earlier backup folder is not found;
	 * every other outcome returns true. That includes no recovery records, no protection info,
	 * lookup errors, or an unreachable storage server. Only the record with the highest session
	 * id, the most recent, is checked.
	 */
	public boolean isVmOnStorageVolume(String vmKey, TaskContext taskContext) {
		JobsessionContext jobsessionContext = taskContext.getJobsessionContext();
		List<HypervisorVirtualMachineDTO> vms = VmAndVolumeUtils
				.getVmsForJobFromRecovery(jobsessionContext.getJobId(), vmKey, jobsessionContext);

		if (vms == null || (vms != null && vms.isEmpty()))
			return true;

		HypervisorVirtualMachineDTO vm = vms.stream().max(Comparator.comparing(DTOProviderBase::getSessionId))
				.orElse(null);
		if (vm == null)
			return true;
		try {

			Map<String, Set<String>> volToPaths = new HashMap<String, Set<String>>();
			/* get storage volume and foulder path */
			if (vm.getProtectionInfo() == null || vm.getProtectionInfo().getBackupPathsInfos() == null) {
				return true;
			}

			for (ProtectionInfo.BackupPathsInfo pathInfo : vm.getProtectionInfo().getBackupPathsInfos()) {
				String volKey = pathInfo.getDestStorageVolumePk();
				Set<String> volPaths = null;
				if (volToPaths.containsKey(volKey)) {
					volPaths = volToPaths.get(volKey);
				} else {
					volPaths = new HashSet<String>();

				}
				List<String> paths = pathInfo.getBackupPaths();
				// Only the first backup path of each entry is checked; an entry with no paths or
				// no volume key is skipped.
				if (paths == null || paths.get(0) == null || volKey == null)
					continue;

				/*
				 * we expect storage id to be the first part of the volume key like
				 * <storageid>.{volume} to split the and get the storage id
				 */
				String[] volKeyWords = volKey.split("\\.");
				if (volKeyWords.length == 0)
					return true;

				String storageId = volKeyWords[0];

				StorageServer server = getStorageServer(storageId, taskContext);

				if (server == null || (paths == null && paths.isEmpty())) {
					continue;
				}

				try {
					StoragePathFolderParams params = new StoragePathFolderParams();
					params.setPath(paths.get(0));
					params.setVolumeId(volKey);
					logger.info("Getting folder for the Vm " + vm.getName() + " path " + paths.get(0));
					// The result is not used; the call only checks that the folder exists.
					server.getStorageFolder(params);
				} catch (StorageFolderNotFoundException e) {
					logger.info("Exception occured while deleting folders " + e);
					return false;
				} catch (Exception e) {
					logger.info("error occured getting folder on volume " + e);
				}

			}
		} catch (Exception e) {
			logger.info("group Handler error " + e);
			return true;
		}
		return true;
	}

	/**
	 * Looks up the storage name only for the log messages, then asks the loader for the job's
	 * storage server, passing the storage id as both arguments. On retrieval, not-found or
	 * connection failures it writes a job log entry and returns null, so callers must check for
	 * null. Duplicate storage ids in the registered list make toMap throw.
	 */
	public StorageServer getStorageServer(String storageId, TaskContext taskContext) {
		StorageServer storageServer = null;

		/* Get storage object to get storage name */
		List<Storage> storages = jobStorageServerLoader.getRegisertedStorageOfType(taskContext);
		String storageName = null;
		if (storages != null) {
			Map<String, String> storageIdToNameMap = storages.stream().filter(s -> s != null)
					.collect(Collectors.toMap(s -> s.getStorageId(), s -> s.getName()));
			storageName = storageIdToNameMap.get(storageId);
		}
		try {
			storageServer = jobStorageServerLoader.getJobStorageServer(storageId, storageId, taskContext);
		} catch (RetrievalFailedException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_RETRIEVAL_FAILED,
					new Object[] { storageName, e.getMessage() });

		} catch (StorageNotFoundException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.STORAGE_NOT_FOUND_EXCEPTION,
					new Object[] { storageName, e.getMessage() });
		} catch (StorageConnectionException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_CONNECTION_EXCEPTION,
					new Object[] { storageName, e.getMessage() });

		}

		return storageServer;

	}

	/**
	 * Returns a new set holding the group's members, so later changes to the group do not show in
	 * it; an unknown or empty group gives an empty set.
	 */
	public synchronized Set<HypervisorVmInfo> getVmInfosForGroup(String groupId) {
		if (VmGroups.get(groupId) == null) {
			return Collections.EMPTY_SET;
		}

		Map<String, HypervisorVmInfo> vmNameToVmInfoMap = VmGroups.get(groupId);

		if (vmNameToVmInfoMap != null && !vmNameToVmInfoMap.isEmpty())
			return new HashSet<HypervisorVmInfo>(vmNameToVmInfoMap.values());
		else
			return Collections.EMPTY_SET;
	}

}
