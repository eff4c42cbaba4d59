package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogObject;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.StorageQuotaExceeded;

/**
 * What the protection jobs ask of one storage server (and one of its volumes, where given) beside the
 * storage itself: the space a copy target must keep, and which cataloged snapshots of a job's sub-policy
 * the storage no longer holds. The snapshots of a sub-policy are those whose names start with one of its
 * labels (snapshot prefixes); the catalog is the storage catalog.
 */
public class StorageVolumeHelper {

	private static final Logger logger = LoggerFactory.getLogger(StorageVolumeHelper.class);

	private static final long GB = 1024L * 1024L * 1024L;

	private final StorageServer server;
	private final StorageVolume volume;
	private final CatalogFactory catalogFactory;
	private final PreferenceService preferenceService;

	public StorageVolumeHelper(StorageServer server, StorageVolume volume, CatalogFactory catalogFactory,
			PreferenceService preferenceService) {
		this.server = server;
		this.volume = volume;
		this.catalogFactory = catalogFactory;
		this.preferenceService = preferenceService;
	}

	/**
	 * No count quota of the volumes a workflow's sub-policy creates is set anywhere (policy, preferences
	 * or settings), so there is no number to exceed.
	 */
	public void ensureQuotaNumber(String swfName, String subPolicyName, ProtectionJobHelper jobHelper) {
		logger.info("No volume count quota for " + swfName + "/" + subPolicyName);
	}

	/**
	 * Where the target free space is enforced (pref.protection.protectionprovider.enforcetargetfreespace),
	 * every valid pool of the server must keep, after size more bytes are written, at least
	 * targetfreespaceerrorpercentage % and targetfreespaceerrorgb GB free; otherwise StorageQuotaExceeded.
	 * initial tells a check before a new target volume is made from one during the copy. Pools that cannot
	 * be read are not checked.
	 */
	public void ensureQuotaSize(String swfName, String subPolicyName, long size, boolean initial,
			ProtectionJobHelper jobHelper, StorageServer storageServer) throws StorageConnectionException {
		if (!Boolean.TRUE.equals(preference("pref.protection.protectionprovider.enforcetargetfreespace"))) {
			return;
		}
		Object errorPercentage = preference("pref.protection.protectionprovider.targetfreespaceerrorpercentage");
		Object errorGB = preference("pref.protection.protectionprovider.targetfreespaceerrorgb");
		StoragePool[] pools;
		try {
			pools = storageServer.getStoragePools();
		} catch (StoragePoolGetException e) {
			logger.info("Pools of " + storageServer.getName() + " not read, space quota not checked: " + e.getMessage());
			return;
		}
		String what = (initial ? "Not enough space for a new target volume of " : "Space quota exceeded by ")
				+ swfName + "/" + subPolicyName + " on storage controller " + storageServer.getName();
		for (StoragePool pool : pools == null ? new StoragePool[0] : pools) {
			if (!Boolean.TRUE.equals(pool.isValidSppPool()) || pool.getSize() <= 0) {
				continue;
			}
			long free = pool.getFreeSpace() - size;
			int pctFree = free < 0 ? 0 : (int) (((double) free / (double) pool.getSize()) * 100);
			logger.info(String.format("Pool %s of %s: %d bytes free after %d more (%d%%)", pool.getId(),
					storageServer.getName(), free, size, pctFree));
			if (errorPercentage instanceof Number && pctFree < ((Number) errorPercentage).intValue()) {
				throw new StorageQuotaExceeded(what + ". Free space " + pctFree + "% < " + errorPercentage + "%");
			}
			if (errorGB instanceof Number && free < ((Number) errorGB).longValue() * GB) {
				throw new StorageQuotaExceeded(what + ". Free space " + free + " bytes < " + errorGB + " GB");
			}
		}
	}

	/** The labels of the snapshots the job's sub-policy has cataloged on this server (and volume). */
	public Set<String> getCatalogedSnapshotLabels(String jobId, String subPolicyName) {
		Set<String> labels = new HashSet<String>();
		for (StorageCatalogSnapshot snapshot : catalogedSnapshots(jobId, subPolicyName, volume)) {
			if (snapshot.getProtectionInfo() != null && snapshot.getProtectionInfo().getSnapLabels() != null) {
				labels.addAll(snapshot.getProtectionInfo().getSnapLabels());
			}
		}
		return labels;
	}

	/**
	 * The cataloged snapshots of the group that the job's sub-policy made (names with one of the prefixes)
	 * and the group no longer has.
	 */
	public List<StorageCatalogConsistencyGroupSnapshot> getConsistencyGroupSnapshotsNotInStorage(
			StorageConsistencyGroup consistencyGroup, List<String> snapPrefixes, String subPolicyName, String jobId)
			throws StorageConnectionException, StorageSnapshotGetException {
		Set<String> inStorage = new HashSet<String>();
		List<StorageConsistencyGroupSnapshot> snapshots = consistencyGroup.getSnapshots();
		if (snapshots != null) {
			for (StorageConsistencyGroupSnapshot snapshot : snapshots) {
				inStorage.add(snapshot.getId());
			}
		}
		List<ApiFilterUtils.FilterSpec> filterSpecs = jobFilter(jobId, subPolicyName);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageConsistencyGroupId", "=", consistencyGroup.getId());
		List<StorageCatalogConsistencyGroupSnapshot> result = new ArrayList<StorageCatalogConsistencyGroupSnapshot>();
		for (StorageCatalogConsistencyGroupSnapshot cataloged : query(new StorageCatalogConsistencyGroupSnapshot(), filterSpecs)) {
			if (hasPrefix(cataloged, snapPrefixes) && !inStorage.contains(cataloged.getStorageConsistencyGroupSnapshotId())) {
				result.add(cataloged);
			}
		}
		return result;
	}

	/**
	 * The cataloged snapshots of the volume that the job's sub-policy made (names with one of the prefixes)
	 * and the volume no longer has; a snapshot whose id is in logicallyDeletedSnapIds counts as gone.
	 */
	public List<StorageCatalogSnapshot> getSnapshotsNotInStorage(StorageVolume storageVolume, List<String> snapPrefixes,
			String subPolicyName, String jobId, List<String> logicallyDeletedSnapIds)
			throws StorageConnectionException, StorageSnapshotGetException {
		Set<String> inStorage = new HashSet<String>();
		StorageSnapshot[] snapshots = storageVolume.getSnapshots();
		if (snapshots != null) {
			for (StorageSnapshot snapshot : snapshots) {
				inStorage.add(snapshot.getId());
			}
		}
		if (logicallyDeletedSnapIds != null) {
			inStorage.removeAll(logicallyDeletedSnapIds);
		}
		List<StorageCatalogSnapshot> result = new ArrayList<StorageCatalogSnapshot>();
		for (StorageCatalogSnapshot cataloged : catalogedSnapshots(jobId, subPolicyName, storageVolume)) {
			if (hasPrefix(cataloged, snapPrefixes) && !inStorage.contains(cataloged.getStorageSnapshotId())) {
				result.add(cataloged);
			}
		}
		return result;
	}

	public List<StorageCatalogSnapshot> getSnapshotsNotInStorage(StorageVolume storageVolume, List<String> snapPrefixes,
			String subPolicyName, String jobId) throws StorageConnectionException, StorageSnapshotGetException {
		return getSnapshotsNotInStorage(storageVolume, snapPrefixes, subPolicyName, jobId, null);
	}

	/**
	 * Like getSnapshotsNotInStorage, but the cataloged snapshots of keptSnapshots (by id) are kept
	 * out of the result.
	 */
	public List<StorageCatalogSnapshot> getSnapshotsNotInCatalog(StorageVolume storageVolume,
			List<StorageSnapshot> keptSnapshots, List<String> snapPrefixes, String subPolicyName, String jobId)
			throws StorageConnectionException, StorageSnapshotGetException {
		Set<String> kept = new HashSet<String>();
		if (keptSnapshots != null) {
			for (StorageSnapshot snapshot : keptSnapshots) {
				kept.add(snapshot.getId());
			}
		}
		List<StorageCatalogSnapshot> result = new ArrayList<StorageCatalogSnapshot>();
		for (StorageCatalogSnapshot cataloged : getSnapshotsNotInStorage(storageVolume, snapPrefixes, subPolicyName, jobId)) {
			if (!kept.contains(cataloged.getStorageSnapshotId())) {
				result.add(cataloged);
			}
		}
		return result;
	}

	private List<StorageCatalogSnapshot> catalogedSnapshots(String jobId, String subPolicyName, StorageVolume ofVolume) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = jobFilter(jobId, subPolicyName);
		if (server != null) {
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageId", "=", server.getId());
		}
		if (ofVolume != null) {
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageVolumeId", "=", ofVolume.getId());
		}
		return query(new StorageCatalogSnapshot(), filterSpecs);
	}

	private static List<ApiFilterUtils.FilterSpec> jobFilter(String jobId, String subPolicyName) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		return ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
	}

	private <T extends StorageCatalogObject> List<T> query(T dto, List<ApiFilterUtils.FilterSpec> filterSpecs) {
		DTOCatalogProvider catalog = catalogFactory.getCatalog("storage", null).connect(null);
		List<T> found = catalog.query(dto, ApiFilterUtils.getFilterString(filterSpecs), null, 0, Integer.MAX_VALUE,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
		return found == null ? new ArrayList<T>() : found;
	}

	private static boolean hasPrefix(StorageCatalogObject cataloged, List<String> snapPrefixes) {
		if (snapPrefixes == null || cataloged.getName() == null) {
			return false;
		}
		for (String prefix : snapPrefixes) {
			if (prefix != null && cataloged.getName().startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	private Object preference(String key) {
		try {
			return preferenceService.getValue(key);
		} catch (RuntimeException e) {
			logger.info("Preference " + key + " not read: " + e.getMessage());
			return null;
		}
	}
}
