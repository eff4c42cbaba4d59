package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.StorageQuotaExceeded;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What the IBM SVC protection jobs ask of one array (and one of its volumes, where given) beside the array
 * itself: the space a target must keep, and which cataloged flash copies and FlashCopy consistency groups of a
 * job's sub-policy the array no longer holds. They are those whose names start with one of the sub-policy's
 * labels (prefixes); the catalog is the IBM SVC catalog. The IBM SVC counterpart of StorageVolumeHelper.
 */
public class IBMVolumeHelper {

	private static final Logger logger = LoggerFactory.getLogger(IBMVolumeHelper.class);

	private static final long GB = 1024L * 1024L * 1024L;

	private final IBMProviderNode node;
	private final IBMSVCVolume volume;
	private final IBMSVCProvider provider;
	private final CatalogFactory catalogFactory;
	private final PreferenceService preferenceService;

	public IBMVolumeHelper(IBMProviderNode node, IBMSVCVolume volume, IBMSVCProvider provider, CatalogFactory catalogFactory,
			PreferenceService preferenceService) {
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
	 * volume's mdisk group (every mdisk group of the array when no volume is given) must keep, after size more
	 * bytes are written, at least targetfreespaceerrorpercentage % and targetfreespaceerrorgb GB free.
	 */
	public void ensureQuotaSize(String swfName, String subPolicyName, long size, boolean initial, ProtectionJobHelper jobHelper) {
		if (!Boolean.TRUE.equals(preference("pref.protection.protectionprovider.enforcetargetfreespace"))) {
			return;
		}
		Object errorPercentage = preference("pref.protection.protectionprovider.targetfreespaceerrorpercentage");
		Object errorGB = preference("pref.protection.protectionprovider.targetfreespaceerrorgb");
		String what = (initial ? "Not enough space for a new target volume of " : "Space quota exceeded by ")
				+ swfName + "/" + subPolicyName + " on storage controller " + node.getName();
		IBMSVCMDiskGroup[] groups = onArray(client -> provider.getMDiskGroups(client));
		for (IBMSVCMDiskGroup group : groups == null ? new IBMSVCMDiskGroup[0] : groups) {
			if (volume != null && !group.getPrimaryKey().equals(volume.getMdiskGrpId())
					|| group.getCapacity() == null || group.getCapacity() <= 0 || group.getFreeCapacity() == null) {
				continue;
			}
			long free = group.getFreeCapacity() - size;
			int pctFree = free < 0 ? 0 : (int) (((double) free / (double) group.getCapacity()) * 100);
			if (errorPercentage instanceof Number && pctFree < ((Number) errorPercentage).intValue()) {
				throw new StorageQuotaExceeded(what + ". Free space " + pctFree + "% < " + errorPercentage + "%");
			}
			if (errorGB instanceof Number && free < ((Number) errorGB).longValue() * GB) {
				throw new StorageQuotaExceeded(what + ". Free space " + free + " bytes < " + errorGB + " GB");
			}
		}
	}

	/** The labels of the flash copies the job's sub-policy has cataloged on this array (and volume). */
	public Set<String> getCatalogedFlashCopyLabels(String jobId, String subPolicyName) {
		Set<String> labels = new HashSet<String>();
		for (IBMSVCFlashCopy fc : catalogedFlashCopies(jobId, subPolicyName, volume)) {
			if (fc.getProtectionInfo() != null && fc.getProtectionInfo().getSnapLabels() != null) {
				labels.addAll(fc.getProtectionInfo().getSnapLabels());
			}
		}
		return labels;
	}

	/** The cataloged flash copies of the volume (this helper's when null) made by the job's sub-policy with one of the prefixes. */
	public List<IBMSVCFlashCopy> getCatalogedFlashCopys(IBMSVCVolume ofVolume, Collection<String> prefixes, String subPolicyName, String jobId) {
		List<IBMSVCFlashCopy> result = new ArrayList<IBMSVCFlashCopy>();
		for (IBMSVCFlashCopy fc : catalogedFlashCopies(jobId, subPolicyName, ofVolume != null ? ofVolume : volume)) {
			if (hasPrefix(fc, prefixes)) {
				result.add(fc);
			}
		}
		return result;
	}

	/**
	 * The cataloged flash copies of the volume (incVolume, an incremental target, when given) that the job's
	 * sub-policy made and the array no longer has.
	 */
	public List<IBMSVCFlashCopy> getFlashCopiesNotInStorage(List<String> snapPrefixes, String subPolicyName, String jobId,
			IBMSVCVolume incVolume) {
		IBMSVCVolume ofVolume = incVolume != null ? incVolume : volume;
		Set<String> inStorage = new HashSet<String>();
		IBMSVCFlashCopy[] fcs = onArray(client -> provider.getFlashCopies(client, ofVolume != null ? ofVolume.getName() : null));
		for (IBMSVCFlashCopy fc : fcs == null ? new IBMSVCFlashCopy[0] : fcs) {
			inStorage.add(fc.getName());
		}
		List<IBMSVCFlashCopy> result = new ArrayList<IBMSVCFlashCopy>();
		for (IBMSVCFlashCopy fc : getCatalogedFlashCopys(ofVolume, snapPrefixes, subPolicyName, jobId)) {
			if (!inStorage.contains(fc.getName())) {
				result.add(fc);
			}
		}
		return result;
	}

	/** The cataloged FlashCopy consistency groups of the job's sub-policy (names with a prefix) the array no longer has. */
	public List<IBMSVCFCConsistGroup> getConsistencyGroupNotInStorage(List<String> snapPrefixes, String subPolicyName, String jobId) {
		Set<String> inStorage = new HashSet<String>();
		IBMSVCFCConsistGroup[] groups = onArray(client -> provider.getFCConsistGroups(client, false, IBMSVCProvider.LogLevel.INFO));
		for (IBMSVCFCConsistGroup group : groups == null ? new IBMSVCFCConsistGroup[0] : groups) {
			inStorage.add(group.getName());
		}
		List<IBMSVCFCConsistGroup> result = new ArrayList<IBMSVCFCConsistGroup>();
		for (IBMSVCFCConsistGroup group : query(new IBMSVCFCConsistGroup(), jobFilter(jobId, subPolicyName))) {
			if (hasPrefix(group, snapPrefixes) && !inStorage.contains(group.getName())) {
				result.add(group);
			}
		}
		return result;
	}

	/**
	 * Runs the call on the array over the client the job opened to the node; a node a job read from the
	 * registry carries none, so a session to its address with its credentials is opened for the call.
	 */
	private <T> T onArray(Function<IBMSVCClient, T> call) {
		if (node.getClient() != null) {
			return call.apply(node.getClient());
		}
		IBMSVCClient client = provider.createConnection(new IBMSVCClientParam(node.getHostAddress(), node.getUsername(), node.getPassword()));
		try {
			return call.apply(client);
		} finally {
			provider.destroyConnection(client);
		}
	}

	private List<IBMSVCFlashCopy> catalogedFlashCopies(String jobId, String subPolicyName, IBMSVCVolume ofVolume) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = jobFilter(jobId, subPolicyName);
		if (ofVolume != null) {
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sourceVolumeName", "=", ofVolume.getName());
		}
		return query(new IBMSVCFlashCopy(), filterSpecs);
	}

	private List<ApiFilterUtils.FilterSpec> jobFilter(String jobId, String subPolicyName) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
		return ApiFilterUtils.addFilterSpec(filterSpecs, "providerNodeId", "=", node.getId());
	}

	private <T extends DTOProviderBase> List<T> query(T dto, List<ApiFilterUtils.FilterSpec> filterSpecs) {
		DTOCatalogProvider catalog = catalogFactory.getCatalog("ibmsvc", null).connect(null);
		List<T> found = catalog.query(dto, ApiFilterUtils.getFilterString(filterSpecs), null, 0, Integer.MAX_VALUE,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
		return found == null ? new ArrayList<T>() : found;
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
