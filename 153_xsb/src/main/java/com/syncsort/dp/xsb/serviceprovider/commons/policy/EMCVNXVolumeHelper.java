package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClientParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPool;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.serviceprovider.commons.EMCVNXProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.StorageQuotaExceeded;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What the EMC VNX protection jobs ask of one array (and one of its LUNs or file systems, where given) beside
 * the array itself: the space a target must keep, and which cataloged snapshots of a job's sub-policy the array
 * no longer holds. They are those whose names start with one of the sub-policy's labels (prefixes); the catalog
 * is the EMC VNX catalog. The EMC VNX counterpart of StorageVolumeHelper.
 */
public class EMCVNXVolumeHelper {

	private static final Logger logger = LoggerFactory.getLogger(EMCVNXVolumeHelper.class);

	private static final long GB = 1024L * 1024L * 1024L;

	private final EMCVNXProviderNode node;
	private final DTOProviderBase volume;
	private final EMCVNXProvider provider;
	private final CatalogFactory catalogFactory;
	private final PreferenceService preferenceService;

	public EMCVNXVolumeHelper(EMCVNXProviderNode node, DTOProviderBase volume, EMCVNXProvider provider,
			CatalogFactory catalogFactory, PreferenceService preferenceService) {
		this.node = node;
		this.volume = volume;
		this.provider = provider;
		this.catalogFactory = catalogFactory;
		this.preferenceService = preferenceService;
	}

	/** No count quota of the volumes a sub-policy creates is set anywhere, so there is no number to exceed. */
	public void ensureQuotaNumber(String swfName, String subPolicyName, ProtectionJobHelper jobHelper) {
		logger.info("No volume count quota for " + swfName + "/" + subPolicyName);
	}

	/**
	 * Where the target free space is enforced (pref.protection.protectionprovider.enforcetargetfreespace), the
	 * volume's pool (every pool of the array when no volume is given) must keep, after size more bytes are
	 * written, at least targetfreespaceerrorpercentage % and targetfreespaceerrorgb GB free.
	 */
	public void ensureQuotaSize(String swfName, String subPolicyName, long size, boolean initial, ProtectionJobHelper jobHelper) {
		if (!Boolean.TRUE.equals(preference("pref.protection.protectionprovider.enforcetargetfreespace"))) {
			return;
		}
		Object errorPercentage = preference("pref.protection.protectionprovider.targetfreespaceerrorpercentage");
		Object errorGB = preference("pref.protection.protectionprovider.targetfreespaceerrorgb");
		String what = (initial ? "Not enough space for a new target volume of " : "Space quota exceeded by ")
				+ swfName + "/" + subPolicyName + " on storage " + node.getName();
		ObjectReferenceWithId volumePool = volume instanceof EMCVNXLun ? ((EMCVNXLun) volume).getPool()
				: volume instanceof EMCVNXFileSystem ? ((EMCVNXFileSystem) volume).getPool() : null;
		EMCVNXClient client = connect();
		try {
			EMCVNXPool[] pools = provider.getPools(client);
			for (EMCVNXPool pool : pools == null ? new EMCVNXPool[0] : pools) {
				if (volumePool != null && !volumePool.getId().equals(pool.getPoolId())
						|| pool.getSizeTotal() == null || pool.getSizeTotal() <= 0 || pool.getSizeFree() == null) {
					continue;
				}
				long free = pool.getSizeFree() - size;
				int pctFree = free < 0 ? 0 : (int) (((double) free / (double) pool.getSizeTotal()) * 100);
				if (errorPercentage instanceof Number && pctFree < ((Number) errorPercentage).intValue()) {
					throw new StorageQuotaExceeded(what + ". Free space " + pctFree + "% < " + errorPercentage + "%");
				}
				if (errorGB instanceof Number && free < ((Number) errorGB).longValue() * GB) {
					throw new StorageQuotaExceeded(what + ". Free space " + free + " bytes < " + errorGB + " GB");
				}
			}
		} finally {
			provider.destroyConnection(client);
		}
	}

	/** The labels of the snapshots the job's sub-policy has cataloged on this array (and volume). */
	public Set<String> getCatalogedSnapShotLabels(String jobId, String subPolicyName) {
		Set<String> labels = new HashSet<String>();
		for (EMCVNXSnapshot snapshot : catalogedSnapshots(jobId, subPolicyName)) {
			if (snapshot.getProtectionInfo() != null && snapshot.getProtectionInfo().getSnapLabels() != null) {
				labels.addAll(snapshot.getProtectionInfo().getSnapLabels());
			}
		}
		return labels;
	}

	/** The cataloged snapshots of the volume that the job's sub-policy made (names with a prefix) and the array no longer has. */
	public List<EMCVNXSnapshot> getSnapShotsNotInStorage(List<String> snapPrefixes, String subPolicyName, String jobId) {
		Set<String> inStorage = new HashSet<String>();
		EMCVNXClient client = connect();
		try {
			EMCVNXSnapshot[] snapshots = provider.getSnapshots(client, storageResourceId());
			for (EMCVNXSnapshot snapshot : snapshots == null ? new EMCVNXSnapshot[0] : snapshots) {
				inStorage.add(snapshot.getName());
			}
		} finally {
			provider.destroyConnection(client);
		}
		List<EMCVNXSnapshot> result = new ArrayList<EMCVNXSnapshot>();
		for (EMCVNXSnapshot snapshot : catalogedSnapshots(jobId, subPolicyName)) {
			if (hasPrefix(snapshot, snapPrefixes) && !inStorage.contains(snapshot.getName())) {
				result.add(snapshot);
			}
		}
		return result;
	}

	private EMCVNXClient connect() {
		return provider.createConnection(new EMCVNXClientParam(node.getHostAddress(), node.getUsername(), node.getPassword()));
	}

	/** The storage resource of the volume, whose snapshots the array lists; null (all snapshots) without a volume. */
	private String storageResourceId() {
		ObjectReferenceWithId resource = volume instanceof EMCVNXLun ? ((EMCVNXLun) volume).getStorageResource()
				: volume instanceof EMCVNXFileSystem ? ((EMCVNXFileSystem) volume).getStorageResource() : null;
		return resource == null ? null : resource.getId();
	}

	private List<EMCVNXSnapshot> catalogedSnapshots(String jobId, String subPolicyName) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "providerNodeId", "=", node.getId());
		if (volume != null) {
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "parentPrimaryKey", "=", volume.getPrimaryKey());
		}
		DTOCatalogProvider catalog = catalogFactory.getCatalog("emcvnx", null).connect(null);
		List<EMCVNXSnapshot> found = catalog.query(new EMCVNXSnapshot(), ApiFilterUtils.getFilterString(filterSpecs), null, 0,
				Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.BASEONLY.name());
		return found == null ? new ArrayList<EMCVNXSnapshot>() : found;
	}

	private static boolean hasPrefix(DTOProviderBase cataloged, Collection<String> prefixes) {
		if (prefixes == null || cataloged.getName() == null) {
			return false;
		}
		for (String prefix : prefixes) {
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
