/*
 * Static helpers for hypervisor backup jobs. They tally VMs and datastores held in per-hypervisor
 * maps, turn catalog DTOs and job options into HypervisorVmInfo objects, and read or delete
 * catalog records for a job or session. Most tally methods walk every set in a Map<HypervisorInfo,
 * Set<...>>, test flags on each entry, and return zero for a null map. Catalog methods take a
 * ProtectionCatalogProviderContext from the session's "catalogProvider" property and build filter
 * strings with ApiFilterUtils before each query or delete. The static failedVmsNotExist set is
 * shared by every caller of this class until clearFailedVmsNotExist runs.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.resource.association.AssociationObjectWrapper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogProviderContext;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog.FileCatalogExecutor;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog.FileCatalogInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorStorageMapInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.utility.OptionsUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.ServerSummaryInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.type.SummaryResults;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPointError;
import com.syncsort.dp.xsb.serviceprovider.protection.common.RetentionInfo;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Almost every member is static and needs no instance. The exceptions are the injected message
 * source and the overload of getVmsForJobFromCatalog that takes a TaskContext.
 */
public class VmAndVolumeUtils {
	/**
	 * Filled by Spring only when an instance is managed as a bean. The static
	 * isHypervisorVolumeReadOnly takes its message source as a parameter instead of reading this
	 * field.
	 */
	@Autowired
	private EnumMessageSource messageSource;

	private static final Logger logger = LoggerFactory.getLogger(VmAndVolumeUtils.class);

	/**
	 * Row cap passed to the catalog queries that fetch all VMs or volumes of a job. It is public
	 * and not final, so any code that changes it changes the cap for every later query.
	 */
	public static int MAX_QUERY_SIZE = 5000000;

	/**
	 * Holds the VMs recorded through setFailedVmsNotExist. Being a HashSet, it ignores an add that
	 * equals an entry already held, judged by HypervisorVmInfo equality.
	 */
	private static Set<HypervisorVmInfo> failedVmsNotExist = new HashSet<>();

	/**
	 * Despite the setter name this adds to the set and replaces nothing. A VM already held leaves
	 * the size unchanged.
	 */
	public static void setFailedVmsNotExist(HypervisorVmInfo failedVm) {
		failedVmsNotExist.add(failedVm);
	}

	/**
	 * Returns only the number of recorded VMs, not the VMs.
	 */
	public static int getFailedVmsNotExist() {
		return failedVmsNotExist.size();
	}

	/**
	 * Empties the static set. Without this call, entries from one job stay in place for the next
	 * caller in the same JVM.
	 */
	public static void clearFailedVmsNotExist() {
		failedVmsNotExist.clear();
	}

	/**
	 * Builds one ServerSummaryInfo for each usable VM across all hypervisors and indexes it by VM
	 * key in a local map.
	 */
	public static SummaryResults getSummaryMapForJob(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		SummaryResults jobSummaryInfo = new SummaryResults();
		Map<String, ServerSummaryInfo> jobSummaryMap = new HashMap<>();
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> sourceVms = sourceInfoEntry.getValue();
			for (HypervisorVmInfo sourceVm : sourceVms) {
				if (sourceVm != null) {
					ServerSummaryInfo serverSummary = new ServerSummaryInfo();
					serverSummary.setName(sourceVm.getName());
					// A VM with no HypervisorVM has no key to index by, so it gets no summary
					// entry.
					if (sourceVm.getHypervisorVM() == null) {
						continue;
					}
					serverSummary.setPk(sourceVm.getHypervisorVM().getKey());
					serverSummary.setResourcePath(sourceVm.getMetadataPath());
					// Status depends on the protected flag alone. A protected VM gives COMPLETED;
					// any other VM, including a skipped one, gives FAILED.
					if (sourceVm.isProtected()) {
						serverSummary.setSnapshotBackupStatus(XSBStatus.COMPLETED);
					} else {
						serverSummary.setSnapshotBackupStatus(XSBStatus.FAILED);
					}
					// Keyed by VM key, so when two VMs share a key only the later one's summary
					// remains.
					jobSummaryMap.put(sourceVm.getHypervisorVM().getKey(), serverSummary);
				}
			}
		}
		return jobSummaryInfo;
	}

	/**
	 * Collects the keys of protected VMs in map and set iteration order. A null map gives an
	 * immutable empty list. Every VM entry and its HypervisorVM must be non-null, because both are
	 * dereferenced.
	 */
	public static List<String> getListOfProtectedVMs(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		if (vmsToBackup == null) {
			return Collections.emptyList();
		}
		List<String> protectedVmPks = new ArrayList<>();
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> sourceVms = sourceInfoEntry.getValue();
			for (HypervisorVmInfo sourceVm : sourceVms) {
				if (sourceVm.isProtected()) {
					protectedVmPks.add(sourceVm.getHypervisorVM().getKey());
				}
			}
		}
		return protectedVmPks;
	}

	/**
	 * Complement of getListOfProtectedVMs: the key of every VM whose protected flag is false. No
	 * other flag is checked, so skipped and not-cataloged VMs are included.
	 */
	public static List<String> getListOfFailedVMs(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		if (vmsToBackup == null) {
			return Collections.emptyList();
		}
		List<String> protectedVmPks = new ArrayList<>();
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> sourceVms = sourceInfoEntry.getValue();
			for (HypervisorVmInfo sourceVm : sourceVms) {
				if (!sourceVm.isProtected()) {
					protectedVmPks.add(sourceVm.getHypervisorVM().getKey());
				}
			}
		}
		return protectedVmPks;
	}

	/**
	 * Sums the set sizes, so each VM counts once whatever its status. For example, sets of 3 and 2
	 * VMs give 5.
	 */
	public static int getTotalVmsCount(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		int totalCount = 0;
		if (vmsToBackup == null) {
			return 0;
		}
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			totalCount += sourceInfoEntry.getValue().size();
		}
		return totalCount;
	}

	/**
	 * Counts VMs whose options turn file cataloging on. Every VM must carry options, because
	 * getOptions() is dereferenced without a check.
	 */
	public static int getTotalFileCatalogVmsCount(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		int totalCount = 0;
		if (vmsToBackup == null) {
			return 0;
		}
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			for (HypervisorVmInfo vmInfo : sourceInfoEntry.getValue()) {
				if (vmInfo.getOptions().isFileCatalogFlag()) {
					totalCount++;
				}
			}
		}
		return totalCount;
	}

	/**
	 * Asks each VM's FileCatalogExecutor to delete its upload files. The first exception ends the
	 * whole walk and is only logged, so VMs after the failing one keep their files.
	 */
	public static void deleteFileCatalogVmsFolder(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		int totalCount = 0;
		if (vmsToBackup == null) {
			return;
		}
		try {
			for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
				for (HypervisorVmInfo vmInfo : sourceInfoEntry.getValue()) {
					FileCatalogExecutor filExe = vmInfo.getFileCatalogExecutor();
					if (filExe != null) {
						filExe.deletUploadFiles();
					}
				}
			}
		} catch (Exception e) {
			logger.warn("Failed to delete file catalog folder. " + e);
		}
	}

	/**
	 * Deletes the upload folder through the first VM that has an executor and then returns. Each
	 * invocation therefore makes at most one deleteFileUploadFolder call; VMs without an executor
	 * are passed over.
	 */
	public static void deleteFileCatalogVmsRootFolder(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		if (vmsToBackup == null) {
			return;
		}
		try {
			for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
				for (HypervisorVmInfo vmInfo : sourceInfoEntry.getValue()) {
					FileCatalogExecutor filExe = vmInfo.getFileCatalogExecutor();
					if (filExe != null) {
						filExe.deleteFileUploadFolder();
						return;
					}
				}
			}
		} catch (Exception e) {
			logger.warn("Failed to delete file catalog root folder. " + e);
		}
	}

	/**
	 * A VM counts only when all three file-catalog stages (discovery, metadata and condense)
	 * report completed. Missing any one of them skips the VM.
	 */
	public static int getFileCatalogProtectedVmsCount(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		int protectedVmsCount = 0;
		if (vmsToBackup == null) {
			return 0;
		}
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> sourceVms = sourceInfoEntry.getValue();
			for (HypervisorVmInfo sourceVm : sourceVms) {
				if (!sourceVm.isFileCatalogDiscoveryCompleted()
						|| !sourceVm.isFileMetaDataCatalogCompleted() || !sourceVm.isFileCatalogCondenseCompleted()) {
					continue;
				}
				protectedVmsCount++;
			}
		}
		return protectedVmsCount;
	}

	/**
	 * Counts VMs whose protected flag is set, without looking at skip or catalog flags.
	 */
	public static int getProtectedVmsCount(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		int protectedVmsCount = 0;
		if (vmsToBackup == null) {
			return 0;
		}
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> sourceVms = sourceInfoEntry.getValue();
			for (HypervisorVmInfo sourceVm : sourceVms) {
				if (sourceVm.isProtected()) {
					protectedVmsCount++;
				}
			}
		}
		return protectedVmsCount;
	}

	/**
	 * Counts VMs that are replicated and whose last backup succeeded. A replicated VM whose last
	 * backup failed is left out.
	 */
	public static int getReplicatedVmsCount(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		int replicatedVmsCount = 0;
		if (vmsToBackup == null) {
			return 0;
		}
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> sourceVms = sourceInfoEntry.getValue();
			for (HypervisorVmInfo sourceVm : sourceVms) {
				if (sourceVm.isReplicated() && sourceVm.isLastBackupSuccessful()) {
					replicatedVmsCount++;
				}
			}
		}
		return replicatedVmsCount;
	}

	/**
	 * Counts non-skipped VMs that either backed up without replicating or failed to back up. The
	 * two tests disagree on isLastBackupSuccessful, so each VM adds at most one. For example:
	 * success and not replicated gives 1, failure gives 1, success and replicated gives 0, and any
	 * skipped VM gives 0.
	 */
	public static int getFailedReplicatedVmsCount(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		int failedReplicatedVmsCount = 0;
		if (vmsToBackup == null) {
			return 0;
		}
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> sourceVms = sourceInfoEntry.getValue();
			for (HypervisorVmInfo sourceVm : sourceVms) {
				if (sourceVm.isLastBackupSuccessful() && !sourceVm.isReplicated() && !sourceVm.isBackupSkipped()) {
					failedReplicatedVmsCount++;
				}
				if (!sourceVm.isLastBackupSuccessful() && !sourceVm.isBackupSkipped()) {
					failedReplicatedVmsCount++;
				}
			}
		}

		return failedReplicatedVmsCount;
	}

	/**
	 * Sums getTransferSize over protected VMs only, in whatever unit that getter reports. The long
	 * total holds sums too large for an int.
	 */
	public static long getProtectedChangedDataSize(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		long protectedDataSize = 0;
		if (vmsToBackup == null) {
			return 0;
		}
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> sourceVms = sourceInfoEntry.getValue();
			for (HypervisorVmInfo sourceVm : sourceVms) {
				if (sourceVm.isProtected()) {
					protectedDataSize += sourceVm.getTransferSize();
				}
			}
		}
		return protectedDataSize;
	}

	/**
	 * VMs marked do-not-catalog are excluded before the protected check. Each VM that is counted
	 * is also logged by name.
	 */
	public static int getUnProtectedVmsCount(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		int unProtectedVmsCount = 0;
		if (vmsToBackup == null) {
			return 0;
		}
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> sourceVms = sourceInfoEntry.getValue();
			for (HypervisorVmInfo sourceVm : sourceVms) {
				if (sourceVm.isDoNotCatalog() || sourceVm.isProtected()) {
					continue;
				}
				logger.info("source Vm " + sourceVm.getName() + " not protected");
				unProtectedVmsCount++;
			}
		}
		return unProtectedVmsCount;
	}

	/**
	 * Counts VMs that are backup-skipped but not marked do-not-catalog. Unlike its neighbours it
	 * requires a non-null map, since values() is called directly.
	 */
	public static int getBackupSkippedVmsCount(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		return vmsToBackup.values().stream().flatMap(Set::stream)
				.filter(vm -> !vm.isDoNotCatalog() && vm.isBackupSkipped()).mapToInt(e -> 1).sum();
	}

	/**
	 * Both counts leave out do-not-catalog VMs. The difference matches its name only where every
	 * skipped VM is also unprotected: for example, 5 unprotected VMs, 2 of them skipped, give 3.
	 */
	public static int getUnprotectedAndNotSkippedVmsCount(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		return getUnProtectedVmsCount(vmsToBackup) - getBackupSkippedVmsCount(vmsToBackup);
	}

	/**
	 * Counts only do-not-catalog VMs. Backup-skipped VMs are counted separately by
	 * getBackupSkippedVmsCount.
	 */
	public static int getSkippedVmsCount(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		int skippedVmsCount = 0;
		if (vmsToBackup == null) {
			return 0;
		}
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> sourceVms = sourceInfoEntry.getValue();
			for (HypervisorVmInfo sourceVm : sourceVms) {
				if (sourceVm.isDoNotCatalog()) {
					skippedVmsCount++;
				}
			}
		}
		return skippedVmsCount;
	}

	/**
	 * A datastore counts only when it has storage map info and that info reports protected. The
	 * datastore's own isProtected flag is not read here.
	 */
	public static int getProtectedDatastoresCount(Map<HypervisorInfo, Set<HypervisorVmInfo.HypervisorVolumeInfo>> datastoresToBackup) {
		if (datastoresToBackup == null) {
			return 0;
		}
		int protectedDatastoresCount = 0;
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo.HypervisorVolumeInfo>> datastoreInfoEntry : datastoresToBackup.entrySet()) {
			Set<HypervisorVmInfo.HypervisorVolumeInfo> datastores = datastoreInfoEntry.getValue();
			for (HypervisorVmInfo.HypervisorVolumeInfo datastore : datastores) {
				if (datastore.getVolumeStorageMapInfo() != null && datastore.getVolumeStorageMapInfo().isProtected()) {
					protectedDatastoresCount++;
				}
			}
		}
		return protectedDatastoresCount;
	}

	/**
	 * Sums the set sizes, so every datastore counts once whatever its state.
	 */
	public static int getTotalDatastoresCount(Map<HypervisorInfo, Set<HypervisorVmInfo.HypervisorVolumeInfo>> datastoresToBackup) {
		if (datastoresToBackup == null) {
			return 0;
		}
		int totalCount = 0;
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo.HypervisorVolumeInfo>> datastoreInfoEntry : datastoresToBackup.entrySet()) {
			totalCount += datastoreInfoEntry.getValue().size();
		}
		return totalCount;
	}

	/**
	 * A datastore counts as unprotected unless its map info is CBT-protectable or the datastore
	 * itself reports protected. A null map info falls through to the datastore's own flag. This is
	 * a different test from getProtectedDatastoresCount, so the two counts need not add up to the
	 * total.
	 */
	public static int getUnProtectedDatastoresCount(Map<HypervisorInfo, Set<HypervisorVmInfo.HypervisorVolumeInfo>> datastoresToBackup) {
		if (datastoresToBackup == null) {
			return 0;
		}
		int unProtectedDatastoresCount = 0;
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo.HypervisorVolumeInfo>> datastoreInfoEntry : datastoresToBackup.entrySet()) {
			Set<HypervisorVmInfo.HypervisorVolumeInfo> datastores = datastoreInfoEntry.getValue();
			for (HypervisorVmInfo.HypervisorVolumeInfo datastore : datastores) {
				HypervisorStorageMapInfo dsStorageInfo = datastore.getVolumeStorageMapInfo();
				if ((dsStorageInfo != null && dsStorageInfo.isProtectableByCBT()) || datastore.isProtected()) {
					continue;
				}
				unProtectedDatastoresCount++;
			}
		}
		
		return unProtectedDatastoresCount;
	}

	/**
	 * Never returns a value. Every call throws XSBException carrying the ISHYPERVISORREADONLY
	 * message in the log locale, taken from the given source.
	 */
	public static boolean isHypervisorVolumeReadOnly(HypervisorVolume datastore, EnumMessageSource messageSource) {
		throw new XSBException(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ISHYPERVISORREADONLY));
	}

	/**
	 * Builds a VmInfo for replication from catalog data only. It starts not protected and not
	 * CBT-protectable, with resource type VM and a new HypervisorInfo keyed by the management
	 * server ID. No snapshot or file-catalog options are attached here, unlike getSourceVmInfo.
	 */
	public static HypervisorVmInfo getSourceVmInfoForReplications(HypervisorVirtualMachineDTO vm) {
		HypervisorVmInfo sourceVmInfo;
		sourceVmInfo = new HypervisorVmInfo(vm.getName(), vm.getPrimaryKey(), vm.getUniqueId(), vm.getSiteId());
		HypervisorInfo hypervisorInfo = new HypervisorInfo(vm.getHypervisorManagementServerID());
		sourceVmInfo.setMetadataPath(vm.getMetadataPath());
		sourceVmInfo.setHypervisorType(vm.getHypervisorType());
		sourceVmInfo.setHostkey(vm.getHypervisorHostKey());
		sourceVmInfo.setHypervisorType(vm.getHypervisorType());
		sourceVmInfo.setMetadataPath(vm.getMetadataPath());
		sourceVmInfo.setProtectableByCBT(false);
		sourceVmInfo.setProtected(false);
		logger.info("VmInfo for replica ,Setting Vm snaphotted to  false for VM " + sourceVmInfo.getName());
		// The datacenter is optional on the DTO. When it is absent, the data center name stays
		// unset.
		if (vm.getDatacenter() != null) {
			sourceVmInfo.setDataCenterName(vm.getDatacenter().getName());
		}
		sourceVmInfo.setSlaResourceType(HypervisorVmInfo.SLAResourceType.VM);
		sourceVmInfo.setHypervisorInfo(hypervisorInfo);
		sourceVmInfo.setTags(vm.getTags());
		sourceVmInfo.setTagCategories(vm.getTagCategories());
		sourceVmInfo.setLocation(vm.getLocation());
		sourceVmInfo.setTemplate(vm.isTemplate());
		return sourceVmInfo;
	}

	/**
	 * Turns job options into a VmInfo plus HypervisorVirtualMachine.Options. Each OptionsUtil call
	 * reads one key from xOpts with a per-key default as its last argument: for example,
	 * snapshotRetries falls back to 1, priority to 5, and the snapshot name, label and description
	 * to "ecx".
	 */
	public static HypervisorVmInfo getSourceVmInfo(HypervisorVirtualMachineDTO vm,
			AssociationObjectWrapper objWrapper, Map<String, Object> xOpts) {
		HypervisorVmInfo sourceVmInfo = new HypervisorVmInfo(vm.getName(), vm.getPrimaryKey(), vm.getUniqueId(),
				vm.getSiteId());
		sourceVmInfo.setHostkey(vm.getHypervisorHostKey());
		sourceVmInfo.setHypervisorType(vm.getHypervisorType());
		sourceVmInfo.setMetadataPath(vm.getMetadataPath());
		sourceVmInfo.setVmAssocWrapper(objWrapper);
		// The temporary VM snapshot is off unless the option turns it on. Application consistency
		// and fallback to an unquiesced snapshot both default to on.
		boolean takeSnapshot = OptionsUtil.getBooleanObjectPassedAsBoolean(xOpts, "tempVMwareSnapshot", true, false);
		boolean applicationConsistent = OptionsUtil.getBooleanObjectPassedAsBoolean(xOpts, "makeApplicationConsistent",
				true, true);
		boolean fallbackToUnquiescedSnapshot = OptionsUtil
				.getBooleanObjectPassedAsBoolean(xOpts, "fallbackToUnquiescedSnapshot", true, true);
		int retries = OptionsUtil.getIntOptionObjectPassedAsInt(xOpts, "snapshotRetries", true, 1);
		boolean includeMemory = OptionsUtil.getBooleanObjectPassedAsBoolean(xOpts, "snapshotIncludeMemory", true, false);
		boolean skipReadOnlyDS = OptionsUtil.getBooleanObjectPassedAsBoolean(xOpts, "skipReadonlyDS", true, true);
		boolean skipIAMounts = OptionsUtil.getBooleanObjectPassedAsBoolean(xOpts, "skipIAMounts", true, true);
		boolean truncateLogs = OptionsUtil.getBooleanObjectPassedAsBoolean(xOpts, "enableLogTruncate", true, false);
		boolean includeVMOnMultipeDS = OptionsUtil.getBooleanObjectPassedAsBoolean(xOpts, "includeVMsOnMultDatastores",
				true, true);
		String label = OptionsUtil.getOption(xOpts, "SNAPSHOT_LABEL", true, "ecx");
		String name = OptionsUtil.getOption(xOpts, "SNAPSHOT_NAME", true, "ecx");
		String description = OptionsUtil.getOption(xOpts, "SNAPSHOT_DESCRIPTION", true, "ecx");
		String copymethod = OptionsUtil.getOption(xOpts, "fullcopymethod", true, "vadp");
		int priority = OptionsUtil.getIntOptionObjectPassedAsInt(xOpts, "priority", true, 5);
		boolean isFileCatalogEnabled = OptionsUtil.getBooleanObjectPassedAsBoolean(xOpts, "enableFH", true, false);
		String fileCatalogExclusionPaths = OptionsUtil.getOption(xOpts, "FHExcludedPath", true, "");
		// The identity URL comes from the href entry of a nested "user" map, not from a top-level
		// key.
		String vmUserIdentityUrl = (String) OptionsUtil.getMapObject(xOpts, "user", "href", true, null);
		String userName = OptionsUtil.getOption(xOpts, "username", true, null);
		String password = OptionsUtil.getOption(xOpts, "password", true, null);
		String proxySelection = OptionsUtil.getOption(xOpts, "proxySelection", true, null);
		// The excluded disk list is read as a raw Object because its shape varies.
		Object excludedVMDK = OptionsUtil.getOptionX(xOpts, "ExcludedVMDKs", true, null);
		boolean runAsSystemUser = OptionsUtil.getBooleanObjectPassedAsBoolean(xOpts, "runAsSystemUser", true, false);
		// The list is applied only when it arrives as an ArrayList; any other type is ignored. The
		// cast to ArrayList<String> is unchecked, so element types are not verified here.
		if (excludedVMDK != null && excludedVMDK instanceof ArrayList) {
			ArrayList<String> sList = (ArrayList<String>) excludedVMDK;
			sourceVmInfo.setExcludedVMDKs(sList);
		}
		HypervisorVirtualMachine.Options vmOptions;
		vmOptions = new HypervisorVirtualMachine.Options(name, label, description);
		vmOptions.getVmSnapshotOptions().setTakeSnapshot(takeSnapshot);
		vmOptions.getVmSnapshotOptions().setTakeSnapshot(takeSnapshot);
		vmOptions.getVmSnapshotOptions().setRetries(retries);
		vmOptions.getVmSnapshotOptions().setApplicationConsistent(applicationConsistent);
		vmOptions.getVmSnapshotOptions().setIncludeMemory(includeMemory);
		vmOptions.getVmSnapshotOptions().setFallbackToUnquiescedSnapshot(fallbackToUnquiescedSnapshot);
		vmOptions.setFileCatalogFlag(isFileCatalogEnabled);
		vmOptions.setFileCatalogExclusionPaths(fileCatalogExclusionPaths);
		vmOptions.setVmUserIdentityUrl(vmUserIdentityUrl);
		vmOptions.setUserName(userName);
		vmOptions.setPassword(password);
		vmOptions.setSkipIAMounts(skipIAMounts);
		vmOptions.setSkipReadOnlyDS(skipReadOnlyDS);
		vmOptions.setTruncateLogs(truncateLogs);
		vmOptions.setIncludeVMswithMultipleDS(includeVMOnMultipeDS);
		vmOptions.setProxySelection(proxySelection);
		vmOptions.setPriority(priority);
		vmOptions.setRunAsSystemUser(runAsSystemUser);
		// The options are attached before the copy-method check. The VADP flag set afterwards goes
		// on the same object, so the VmInfo still sees it.
		sourceVmInfo.setOptions(vmOptions);
		// The comparison ignores case. Any other fullcopymethod leaves setUseVadpForBase alone,
		// while a missing option defaults to vadp and turns the flag on.
		if (copymethod.equalsIgnoreCase("vadp")) {
			vmOptions.setUseVadpForBase(true);
		}

		return sourceVmInfo;
	}

	/**
	 * Copies only the name, primary key and metadata path from the DTO.
	 */
	public static HypervisorVmInfo.HypervisorVolumeInfo getDatastoreInfo(HypervisorVolumeDTO datastore) {
		HypervisorVmInfo.HypervisorVolumeInfo datastoreInfo = new HypervisorVmInfo.HypervisorVolumeInfo(
				datastore.getName(), datastore.getPrimaryKey());
		datastoreInfo.setMetadataPath(datastore.getMetadataPath());
		return datastoreInfo;
	}

	/**
	 * Bundles the VM, identity URL and task context, and stores the job session ID as a decimal
	 * string. The session ID must be non-null, because it is unboxed with longValue.
	 */
	public static FileCatalogInfo getFileCatalogParams(TaskContext taskContext, HypervisorVmInfo vmInfo,
			String vmUserIdentityUrl, RetentionInfo retentionInfo) {
		FileCatalogInfo fileCatlogParams = new FileCatalogInfo();
		fileCatlogParams.setVmInfo(vmInfo);
		fileCatlogParams.setVmUserIdentityUrl(vmUserIdentityUrl);
		fileCatlogParams.setTaskContext(taskContext);
		Long jobSessionId = taskContext.getJobsessionContext().getSessionId();
		fileCatlogParams.setJobSessionVal(Long.toString(jobSessionId.longValue()));
		return fileCatlogParams;

	}

	/**
	 * Appends rather than replaces, so each VM keeps any earlier error text ahead of the new
	 * message.
	 */
	public static void populateErrorMessageOnAllVms(Set<HypervisorVmInfo> vms, String message) {
		for (HypervisorVmInfo vmInfo : vms) {
			vmInfo.appendToLastErrorMessage(message);
		}
	}

	/**
	 * Reduces the failed VM DTOs from getFailedVmsForJobSessionsFromCatalog to their primary keys,
	 * in the order the catalog returned them.
	 */
	public static List<String> getFailedVMsPkForJobSession(Long sessionId,
			JobsessionContext jobSessionContext) {
		List<String> previousFailedVms = new ArrayList<>();
		List<HypervisorVirtualMachineDTO> failedVMs = getFailedVmsForJobSessionsFromCatalog(sessionId, jobSessionContext);
		if (failedVMs != null && !failedVMs.isEmpty()) {
			for (HypervisorVirtualMachineDTO vm : failedVMs) {
				previousFailedVms.add(vm.getPrimaryKey());
			}
		}
		return previousFailedVms;
	}

	/**
	 * Needs no null check, because getCompletedVmsForJobSessionFromCatalog returns an empty list
	 * instead of null.
	 */
	public static List<String> getCompletedVmPksForJobSessionFromCatalog(Long sessionId,
			JobsessionContext jobSessionContext) {
		List<String> completedVmPks = new ArrayList<>();
		List<HypervisorVirtualMachineDTO> completedHypervisorVms = getCompletedVmsForJobSessionFromCatalog(sessionId,
				jobSessionContext);
		for (HypervisorVirtualMachineDTO vm : completedHypervisorVms) {
			completedVmPks.add(vm.getPrimaryKey());
		}
		return completedVmPks;
	}

	/**
	 * Queries the VM records tagged with this session ID, base and versions, from offset 0 with a
	 * 4096-row cap and no sort. A null result becomes the immutable empty list.
	 */
	public static List<HypervisorVirtualMachineDTO> getCompletedVmsForJobSessionFromCatalog(Long sessionId,
			JobsessionContext jobSessionContext) {
		ProtectionCatalogProviderContext vmwareCatalogProvider = (ProtectionCatalogProviderContext) jobSessionContext
				.getProperty("catalogProvider");
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sessionId", "=", sessionId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<HypervisorVirtualMachineDTO> completedVMs = vmwareCatalogProvider.query(new HypervisorVirtualMachineDTO(),
				filterString, null, 0, 4096, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		if (completedVMs == null) {
			return Collections.EMPTY_LIST;
		}
		return completedVMs;
	}

	/**
	 * Reads the recovery-point error records of object type "vm" for the session, with a 4096-row
	 * cap, and turns each non-null error object into a VM DTO. A null query result gives the
	 * immutable empty list.
	 */
	public static List<HypervisorVirtualMachineDTO> getFailedVmsForJobSessionsFromCatalog(Long sessionId,
			JobsessionContext jobSessionContext) {
		List<HypervisorVirtualMachineDTO> failedVMs = new ArrayList<>();
		ProtectionCatalogProviderContext vmwareCatalogProvider = (ProtectionCatalogProviderContext) jobSessionContext
				.getProperty("catalogProvider");
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sessionId", "=", sessionId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "errObjType", "=", "vm");
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<RecoveryPointError> failedVMErrors = vmwareCatalogProvider.query(new RecoveryPointError(), filterString,
				null, 0, 4096, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		if (failedVMErrors == null) {
			return Collections.EMPTY_LIST;
		}
		for (RecoveryPointError error : failedVMErrors) {
			Object errorObj = error.getErrObj();
			if (errorObj != null) {
				ObjectMapper mapper = new ObjectMapper();
				try {
					// This path covers an error object that is already a VM DTO.
					HypervisorVirtualMachineDTO errorVm1 = (HypervisorVirtualMachineDTO) errorObj;
					if (errorVm1 != null) {
						failedVMs.add(errorVm1);
					}
				} catch (Exception e) {
					e.getMessage();
				}
				// This path covers a map-shaped error object. Jackson converts it, and pk and
				// parentPk are then read from the raw map and set on the DTO directly.
				try {
					HypervisorVirtualMachineDTO errorVm = mapper.convertValue(errorObj,
							HypervisorVirtualMachineDTO.class);
					Map<String, Object> map = (Map<String, Object>) errorObj;
					errorVm.setPrimaryKey((String) map.get("pk"));
					errorVm.setParentPrimaryKey((String) map.get("parentPk"));
					if (errorVm != null) {
						failedVMs.add(errorVm);
					}
				} catch (Exception e) {
					String s = "reason " + e.getMessage();
				}
			}
		}
		return failedVMs;
	}

	/**
	 * For each VM key, removes the session's vm-type error records twice over: first with a
	 * filtered catalog delete, then through deleteRecoveryPointError. The second call uses the
	 * task's own session ID, not the sessionId argument.
	 */
	public static void deleteCompletedVMFromRecoveryErrorPoint(List<String> hypervisorVirtualMachinePks, Long sessionId,
			TaskContext taskContext) {
		ProtectionCatalogProviderContext vmwareCatalogProvider = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("catalogProvider");
		for (String hypervisorVirtualMachinePk : hypervisorVirtualMachinePks) {
			List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sessionId", "=", sessionId);
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "errObjType", "=", "vm");
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "pk", "=", hypervisorVirtualMachinePk);
			String filterString = ApiFilterUtils.getFilterString(filterSpecs);
			vmwareCatalogProvider.delete(new RecoveryPointError(), filterString,
					FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
			vmwareCatalogProvider.deleteRecoveryPointError("vm", hypervisorVirtualMachinePk,
					taskContext.getJobsessionContext().getSessionId());
		}
	}

	/**
	 * Removes every recovery-point error record of the session, whatever its object type.
	 */
	public static void deleteAllObjFromRecoveryErrorPoint(Long sessionId, TaskContext taskContext) {
		ProtectionCatalogProviderContext vmwareCatalogProvider = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("catalogProvider");
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sessionId", "=", sessionId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		vmwareCatalogProvider.delete(new RecoveryPointError(), filterString,
				FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Fetches each VM DTO with an HTTP GET on its URL, using headers built from the job's user
	 * session ID. A URL that fails is printed to standard output and skipped, so the result can be
	 * shorter than the input. If no user session is stored, every iteration fails and the list
	 * comes back empty.
	 */
	public static List<HypervisorVirtualMachineDTO> getSelectedVmsFromURL(List<String> selectedVmsURl,
			TaskContext taskContext) {
		List<HypervisorVirtualMachineDTO> selectedVms = new ArrayList<>();
		RestTemplate restTemplate = new RestTemplate();
		SessionIdentifier userSessionId = (SessionIdentifier) taskContext.getJobsessionContext()
				.getProperty("userSessionId");
		List<Map<String, Object>> sessions = null;
		List<HypervisorVirtualMachineDTO> vmDTOs = new ArrayList<>();
		for (String selectedVmURL : selectedVmsURl) {
			try {
				HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
				List<Map<String, Object>> dummy = new ArrayList<Map<String, Object>>();
				try {
					Map<String, List<Map<String, Object>>> body = (Map<String, List<Map<String, Object>>>) new CustomRestTemplate()
							.exchange(new URI(selectedVmURL), HttpMethod.GET, request, Map.class).getBody();
				} catch (Exception e) {
					System.out.println("error " + e);
				}
				ResponseEntity<HypervisorVirtualMachineDTO> response = new CustomRestTemplate()
						.exchange(new URI(selectedVmURL), HttpMethod.GET, request, HypervisorVirtualMachineDTO.class);
				if (response.getBody() != null) {
					selectedVms.add(
							response.getBody());
				}
			} catch (Exception e) {
				System.out.println("Error occured "+e);
			}
		}
		return selectedVms;
	}

	/**
	 * Looks up each key in the hypervisor catalog and skips keys with no VM. For example,
	 * ".../vms/1001?time=1" gives key "1001". A trailing slash still yields the segment before it,
	 * because String.split drops trailing empty strings.
	 */
	public static List<HypervisorVirtualMachineDTO> getSelectedVmsFromHLOCatalog(List<String> selectedVmsPks,
			HypervisorCatalogProviderContext hypervisorCatalogProvider) {
		List<HypervisorVirtualMachineDTO> hVms = new ArrayList<>();
		List<String> pks = new ArrayList<>();
		for (String selectedVmsPk : selectedVmsPks) {
			// The VM key is the last path segment of the URL, without its query string
			String[] urlWords = selectedVmsPk.split(Pattern.quote("/"));
			int index = urlWords.length - 1;
			String[] pkWord = urlWords[index].split("\\?");
			pks.add(pkWord[0]);
			HypervisorVirtualMachineDTO vm = hypervisorCatalogProvider.getVM(pkWord[0]);
			if (vm != null) {
				hVms.add(vm);
			}
		}
		return hVms;
	}

	/**
	 * Version-only query of every VM record for the job, capped at MAX_QUERY_SIZE rows; a null
	 * result becomes an immutable empty list.
	 */
	public static List<HypervisorVirtualMachineDTO> getVmsForJobFromCatalog(String jobId,
			JobsessionContext jobSessionContext) {
		ProtectionCatalogProviderContext vmwareCatalogProvider = (ProtectionCatalogProviderContext) jobSessionContext
				.getProperty("catalogProvider");
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<HypervisorVirtualMachineDTO> allVMs = vmwareCatalogProvider.query(new HypervisorVirtualMachineDTO(),
				filterString, null, 0, MAX_QUERY_SIZE, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		if (allVMs == null) {
			return Collections.EMPTY_LIST;
		}
		return allVMs;
	}

	/**
	 * Instance overload with the same job filter. It takes the provider from the TaskContext's
	 * session and fetches base and version records rather than versions only.
	 */
	public List<HypervisorVirtualMachineDTO> getVmsForJobFromCatalog(String jobId, TaskContext taskContext) {
		ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("catalogProvider");
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<HypervisorVirtualMachineDTO> allVMs = recoveryCatalogProviderContext.query(
				new HypervisorVirtualMachineDTO(), filterString, null, 0, MAX_QUERY_SIZE,
				FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		if (allVMs == null) {
			return Collections.EMPTY_LIST;
		}
		return allVMs;
	}

	/**
	 * Filters on both job and VM key and sorts by sessionId descending, so the first element is
	 * the newest session's record. The sort argument is the list's toString, which is why the map
	 * values carry embedded quotes.
	 */
	public static List<HypervisorVirtualMachineDTO> getVmsForJobFromRecovery(String jobId, String vmPk,
			JobsessionContext jobsessionContext) {
		ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext) jobsessionContext
				.getProperty("catalogProvider");
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "pk", "=", vmPk);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<Object> sortList = new ArrayList<>();
		Map<String, Object> sort = new HashMap<>();
		sort.put("property", "\"sessionId\"");
		sort.put("direction", "\"DESC\"");
		sortList.add(sort);
		List<HypervisorVirtualMachineDTO> allVMs = recoveryCatalogProviderContext.query(
				new HypervisorVirtualMachineDTO(), filterString, sortList.toString(), 0, MAX_QUERY_SIZE,
				FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		if (allVMs == null) {
			return Collections.EMPTY_LIST;
		}
		return allVMs;
	}

	/**
	 * Destroys each newly created destination volume of the VM unless it is already destroyed or
	 * still holds snapshots, then marks it destroyed so a repeat call skips it. The volume for the
	 * VM's group is preferred, falling back to the default destination. A failure is logged per
	 * volume and does not stop the rest.
	 */
	public static void rollBackNewVolumes(HypervisorVmInfo sourceVm, TaskContext taskContext) {
		List<HypervisorVmInfo.HypervisorVolumeInfo> hypervisorVolumeInfos = sourceVm.getHypervisorVolumes();
		if (hypervisorVolumeInfos != null && !hypervisorVolumeInfos.isEmpty()) {
			hypervisorVolumeInfos.stream().filter(h -> h != null).filter(h -> h.hasNewlyCreatedDestVolume())
					.forEach(h -> {
						StorageVolume volume = h.getDestinationStorageVolumeInfo(sourceVm.getVmGroupId()) != null
								? h.getDestinationStorageVolumeInfo(sourceVm.getVmGroupId()).getStorageVolume() : null;
						if (volume == null) {
							volume = h.getDestinationStorageVolumeInfo() != null
									? h.getDestinationStorageVolumeInfo().getStorageVolume() : null;
						}
						
						try {
							// areSnapshotsOnVolume answers true when the snapshots cannot be
							// listed, so a volume whose snapshots are unreadable is kept rather
							// than destroyed.
							if (!volume.isDestroyed() && !areSnapshotsOnVolume(volume)) {
								volume.destroy(false, false);
								volume.setDestroyed(true);
							}
						} catch (Exception e) {
							logger.info("backup volume not deleted reason " + e);
						}
					});
		}
	}

	/**
	 * Rolls back only VMs not marked protected; protected VMs keep their newly created volumes.
	 */
	public static void rollBackfailedVmsVolume(List<HypervisorVmInfo> vmInfos, TaskContext taskContext) {
		if (vmInfos != null && !vmInfos.isEmpty()) {
			vmInfos.stream().filter(vmInfo -> vmInfo != null).filter(vmInfo -> !vmInfo.isProtected())
					.forEach(vmInfo -> {
						rollBackNewVolumes(vmInfo, taskContext);
					});
		}
	}

	/**
	 * Deletes every storage catalog volume record, base and versions, whose primary key matches.
	 */
	public static void deleteStorageVolumeFromRecoveryCatalog(String pk, TaskContext taskContext) {
		ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("catalogProvider");
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", pk);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		recoveryCatalogProviderContext.delete(new StorageCatalogVolume(), filterString,
				FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * A lookup error counts as having snapshots, so callers keep the volume. A null or empty array
	 * means there are none.
	 */
	public static boolean areSnapshotsOnVolume(StorageVolume volume) {
		StorageSnapshot[] snapshots = null;
		try {
			snapshots = volume.getSnapshots();
		} catch (Exception e1) {
			logger.info("Unable to get snapshots on volume " + volume.getName() + e1);
			return true;
		}
		if (snapshots != null && snapshots.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the span from the earliest VM start after jobStartTime to the latest VM end. For
	 * example, job start 100 with VMs at (150, 400) and (120, 300) gives 400 - 120 = 280. A start
	 * at or before jobStartTime is ignored, but that VM's end time still counts. The map must be
	 * non-null.
	 */
	public static long getElapsedBackupTime(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup, long jobStartTime) {
		long startTime = Long.MAX_VALUE;
		long endTime = 0;
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> sourceVms = sourceInfoEntry.getValue();
			for (HypervisorVmInfo sourceVm : sourceVms) {
				logger.info(sourceVm.getName() + " start " + String.valueOf(sourceVm.getBackupStartTime()) + " end "
						+ String.valueOf(sourceVm.getBackupEndTime()));
				if ((sourceVm.getBackupStartTime() < startTime) && (sourceVm.getBackupStartTime() > jobStartTime)) {
					startTime = sourceVm.getBackupStartTime();
				}
				if (sourceVm.getBackupEndTime() > endTime) {
					endTime = sourceVm.getBackupEndTime();
				}
			}
		}
		return endTime - startTime;
	}

	/**
	 * Divides the transfer size of protected VMs by their summed durations, with times treated as
	 * milliseconds. Durations are added, not overlapped, so parallel backups lower the figure. For
	 * example, 2000 units over 1500 ms and 500 ms makes 2 s, giving 1000 per second. A total under
	 * one second returns 0 rather than dividing by zero.
	 */
	public static long getAverageThroughput(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		long totalSize = 0, totalDuration = 0, speed = 0;
		if (vmsToBackup == null) {
			return 0;
		}
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> sourceVms = sourceInfoEntry.getValue();
			for (HypervisorVmInfo sourceVm : sourceVms) {
				if (sourceVm.isProtected()) {
					totalSize += sourceVm.getTransferSize();
					totalDuration += sourceVm.getBackupEndTime() - sourceVm.getBackupStartTime();
				}
			}
		}
		long durationSeconds = totalDuration / 1000;
		if (durationSeconds == 0) {
			return 0;
		}
		speed = totalSize / durationSeconds;
		return speed;
	}

	/**
	 * True when any non-null storage snapshot in the VM's protection info names a volume ID
	 * present in volsMaps, the map built by getStorageCatalogVolumes. A null VM, missing
	 * protection info, no snapshots, or an exception during the scan all give false.
	 */
	public static boolean doesVmHasStorageCatalogVolume(HypervisorVirtualMachineDTO vm, TaskContext taskContext,
			Map<String, StorageCatalogVolume> volsMaps) {
		if (vm != null && vm.getProtectionInfo() != null) {
			ProtectionInfo.StorageSnapshotInfo[] vmStorageSnapshots = vm.getProtectionInfo().getStorageSnapshots();
			if (vmStorageSnapshots != null && vmStorageSnapshots.length != 0) {
				try {
					return Arrays.stream(vmStorageSnapshots).filter(vmSnap -> vmSnap != null).anyMatch(vmSnap -> {
						logger.info("finding volume in catalog vol cache :: " + vmSnap.getStorageVolumeId());
						if (volsMaps.containsKey(vmSnap.getStorageVolumeId())) {
							logger.info("found volume in cache :: " + vmSnap.getStorageVolumeId());
							return true;
						} else {
							logger.info("Volume not found in cache :: " + vmSnap.getStorageVolumeId());
							return false;
						}
					});
				} catch (Exception ex) {
					logger.info("unable to find isVolumeInCatalog for HypervisorVmDTO for replication");
					return false;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Loads the job's catalog volumes that have flags 0 and sub-policy type BACKUP, versions only,
	 * and keys them by primary key. A null query result gives an empty mutable map, and null
	 * volumes are dropped before collecting.
	 */
	public static Map<String, StorageCatalogVolume> getStorageCatalogVolumes(TaskContext taskContext) {
		Map<String, StorageCatalogVolume> volsMap = null;
		ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("catalogProvider");
		long startTime = System.currentTimeMillis();
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=",
				taskContext.getJobsessionContext().getJobId());
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "flags", "=", 0);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyType", "=", "BACKUP");
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<StorageCatalogVolume> catalogVols = recoveryCatalogProviderContext.query(new StorageCatalogVolume(),
				filterString, null, 0, MAX_QUERY_SIZE, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		if (catalogVols != null) {
			// On duplicate keys, keep the volume from the newest session
			volsMap = catalogVols.stream().filter(v -> v != null).collect(Collectors.toMap(v -> {
				return v.getPrimaryKey();
			}, v -> {
				return v;
			}, (v1, v2) -> {
				// On equal session IDs the later element, v2, is kept.
				if (v1.getSessionId() > v2.getSessionId()) {
					return v1;
				}
				return v2;
			}));
			if (volsMap.size() > 0) {
				logger.info("vols Map size " + volsMap.size() + " vols maps keys " + volsMap.keySet().toString());
			}
		} else {
			volsMap = new HashMap<>();
		}
		return volsMap;
	}

	/**
	 * Per-key counterpart of getStorageCatalogVolumes. It asks the catalog directly whether a
	 * volume with this key, flags 0 and sub-policy type BACKUP exists for the job, and returns
	 * true on any match.
	 */
	@SuppressWarnings("unused")
	private static boolean isVolumeInCatalog(String volumePk, TaskContext taskContext,
			Map<String, StorageCatalogVolume> volumesMap) {
		ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("catalogProvider");
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=",
				taskContext.getJobsessionContext().getJobId());
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "pk", "=", volumePk);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "flags", "=", 0);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyType", "=", "BACKUP");
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<StorageCatalogVolume> catalogVols = recoveryCatalogProviderContext.query(new StorageCatalogVolume(),
				filterString, null, 0, MAX_QUERY_SIZE, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		if (catalogVols != null && catalogVols.size() > 0) {
			logger.info("volume pk " + volumePk + " found in catalog");
			return true;
		}
		return false;
	}

}
