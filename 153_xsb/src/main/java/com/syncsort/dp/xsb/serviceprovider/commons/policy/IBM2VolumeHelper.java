package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import com.ibm.cdm.ibmsvc2provider.IBMSVC2Provider;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2Client;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2ClientParam;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2EmulatedConsistGroup;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2Volume;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2VolumeSnapshot;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.IBM2ProviderNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the application maintenance asks of one second-generation IBM array (and one of its volumes, where given):
 * the cataloged snapshots and emulated consistency groups of a job's sub-policy, and which of those snapshots the
 * array no longer holds. A sub-policy's snapshots are those whose names start with one of its labels (prefixes);
 * the catalog is the recovery catalog the application jobs write them to. The counterpart of IBMVolumeHelper.
 */
public class IBM2VolumeHelper {

	private final IBM2ProviderNode node;
	private final IBMSVC2Volume volume;
	private final IBMSVC2Provider provider;
	private final CatalogFactory catalogFactory;

	public IBM2VolumeHelper(IBM2ProviderNode node, IBMSVC2Volume volume, IBMSVC2Provider provider, CatalogFactory catalogFactory) {
		this.node = node;
		this.volume = volume;
		this.provider = provider;
		this.catalogFactory = catalogFactory;
	}

	/** The cataloged snapshots of the volume (this helper's when null) made by the job's sub-policy with one of the prefixes. */
	public List<IBMSVC2VolumeSnapshot> getCatalogedSnapshots(IBMSVC2Volume ofVolume, Collection<String> prefixes,
			String subPolicyName, String jobId) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = jobFilter(jobId, subPolicyName);
		IBMSVC2Volume of = ofVolume != null ? ofVolume : volume;
		if (of != null) {
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "volumeName", "=", of.getName());
		}
		List<IBMSVC2VolumeSnapshot> result = new ArrayList<IBMSVC2VolumeSnapshot>();
		for (IBMSVC2VolumeSnapshot snapshot : query(new IBMSVC2VolumeSnapshot(), filterSpecs)) {
			if (hasPrefix(snapshot, prefixes)) {
				result.add(snapshot);
			}
		}
		return result;
	}

	/** The cataloged snapshots of the volume that the job's sub-policy made and the array no longer holds. */
	public List<IBMSVC2VolumeSnapshot> getSnapshotsNotInStorage(List<String> snapPrefixes, String subPolicyName, String jobId) {
		Set<String> inStorage = new HashSet<String>();
		IBMSVC2Client client = provider.createConnection(
				new IBMSVC2ClientParam(node.getHostAddress(), node.getUsername(), node.getPassword()));
		try {
			for (IBMSVC2VolumeSnapshot snapshot : provider.getVolumeSnapshots(client, volume != null ? volume.getName() : null)) {
				inStorage.add(snapshot.getName());
			}
		} finally {
			provider.destroyConnection(client);
		}
		List<IBMSVC2VolumeSnapshot> result = new ArrayList<IBMSVC2VolumeSnapshot>();
		for (IBMSVC2VolumeSnapshot snapshot : getCatalogedSnapshots(volume, snapPrefixes, subPolicyName, jobId)) {
			if (!inStorage.contains(snapshot.getName())) {
				result.add(snapshot);
			}
		}
		return result;
	}

	/** The cataloged emulated consistency groups of the job's sub-policy on this array. */
	public List<IBMSVC2EmulatedConsistGroup> getEmulatedConsistencyGroups(String subPolicyName, String jobId) {
		return query(new IBMSVC2EmulatedConsistGroup(), jobFilter(jobId, subPolicyName));
	}

	private List<ApiFilterUtils.FilterSpec> jobFilter(String jobId, String subPolicyName) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
		return ApiFilterUtils.addFilterSpec(filterSpecs, "providerNodeId", "=", node.getId());
	}

	private <T extends DTOProviderBase> List<T> query(T dto, List<ApiFilterUtils.FilterSpec> filterSpecs) {
		DTOCatalogProvider catalog = catalogFactory.getCatalog("recovery", null).connect(null);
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
}
