/*
 * Builds a JSON report of how much backup data each virtual machine holds on each storage server
 * under each SLA policy. toResource first loads three inputs from the hypervisor catalog into
 * instance fields: the matching VM versions, every storage snapshot, and a storage id to name map.
 * It then groups the snapshots by version id, walks the versions to add up sizes per key, and
 * flattens the result into a VmStorageResidencies object that Jackson turns into a tree. The
 * loaded data sits in shared fields of a singleton component, so the load and the build must run
 * back to back inside the one synchronized call.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VmStorageResidencies;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VmStorageResidency;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VmResidencyResourceAssembler {

	private static final Logger logger = LoggerFactory
			.getLogger(VmResidencyResourceAssembler.class);

	/**
	 * Set by loadCatalogData and read by generateStorageResidencies; they hold only the data of
	 * the most recent call.
	 */
	private List<HypervisorVirtualMachineDTO> vmVersions;
	private List<StorageCatalogSnapshot> vmCopies;
	private Map<String, String> storageNameMap;

	@Autowired
	private HypervisorProviderCatalog hypervisorProviderCatalog;

	public VmResidencyResourceAssembler() {
	}

	/**
	 * Synchronized so that two requests cannot overwrite each other's loaded versions, copies and
	 * storage names between the load and the build. A null hvId or vmId widens the version query
	 * instead of failing.
	 */
	public synchronized JsonNode toResource(String sessionId, String hvId, String vmId) {

		loadCatalogData(sessionId, hvId, vmId);

		List<VmStorageResidency> residencies = generateStorageResidencies();

		VmStorageResidencies resource = new VmStorageResidencies();
		resource.setResidencies(residencies);

		ObjectMapper json = new ObjectMapper();
		return json.valueToTree(resource);
	}

	private void loadCatalogData(String sessionId, String hvId, String vmId) {

		// Each non-null id adds an equality filter. The hypervisor type filter is always added, so
		// the query only returns vmware and hyperv versions.
		List<JsonFilterWithOp> versionFilterWithOps = new ArrayList<JsonFilterWithOp>();

		if (vmId != null) {
			JsonFilterWithOp filter = new JsonFilterWithOp("pk", "=", vmId);
			versionFilterWithOps.add(filter);
		}

		if (hvId != null) {
			JsonFilterWithOp filter = new JsonFilterWithOp("hypervisorKey", "=",
					hvId);
			versionFilterWithOps.add(filter);
		}

		JsonFilterWithOp filter = new JsonFilterWithOp("hypervisorType", "IN",
				Arrays.asList("vmware", "hyperv"));
		versionFilterWithOps.add(filter);

		// Versions come back in ascending sessionId order. That order decides which version first
		// creates each residency entry, and so whose base size starts its total.
		Map<String, String> sortParams = new HashMap<String, String>();
		Sorter sorter = new Sorter();
		sorter.setDirection("ASC");
		sorter.setProperty("sessionId");
		Sorter[] sorters = { sorter };
		sortParams.put("sort", Sorter.toString(sorters));

		logger.info("VMResidency : loading versions");
		vmVersions = hypervisorProviderCatalog.getVmVersionsForResidency(
				versionFilterWithOps, sortParams);

		logger.info("VMResidency : loading copies");
		// Every snapshot in the catalog is fetched, not just those of this VM; snapshots that
		// match no loaded version are simply never looked up.
		vmCopies = hypervisorProviderCatalog.findAllSnapshots();

		logger.info("VMResidency : loading storage names");
		storageNameMap = hypervisorProviderCatalog
				.getStoragesNameMapForResidency(sessionId);

	}

	private List<VmStorageResidency> generateStorageResidencies() {

		Map<String, VmStorageResidency> residencyMap = new HashMap<String, VmStorageResidency>();

		Map<String, List<StorageCatalogSnapshot>> vmCopyMap = new HashMap<String, List<StorageCatalogSnapshot>>();

		logger.info("VMResidency : building copy map");
		// Groups snapshots by snapshot version id, so a version's copies can be found with one map
		// lookup.
		for (StorageCatalogSnapshot vmCopy : vmCopies) {
			String versionId = vmCopy.getSnapshotVersionId();
			if (vmCopyMap.containsKey(versionId)) {
				List<StorageCatalogSnapshot> vmCopiesVal = vmCopyMap
						.get(versionId);
				vmCopiesVal.add(vmCopy);
				vmCopyMap.put(versionId, vmCopiesVal);
			} else {
				ArrayList<StorageCatalogSnapshot> vmCopyList = new ArrayList<StorageCatalogSnapshot>();
				vmCopyList.add(vmCopy);
				vmCopyMap.put(versionId, vmCopyList);
			}
		}

		logger.info("VMResidency : building residency map");
		Long previousBaseSize = null;
		for (HypervisorVirtualMachineDTO vmVersion : vmVersions) {

			// Size of a full backup: the CBT base size when present, else the plain base size,
			// else 0.
			Long baseBackupSize = vmVersion.getProtectionInfo()
					.getCbtBaseBackupSize() != null ? vmVersion
					.getProtectionInfo().getCbtBaseBackupSize().longValue()
					: vmVersion.getProtectionInfo().getBaseBackupSize() != null ? vmVersion
							.getProtectionInfo().getBaseBackupSize()
							.longValue() : 0L;

			ArrayList<StorageCatalogSnapshot> vmVersionCopies = new ArrayList<StorageCatalogSnapshot>();

			// Only the version's first storage snapshot is used to find its copies. If the version
			// has no snapshots, or no copy carries that version id (addAll on null throws), the
			// exception is swallowed and the version contributes nothing.
			try {
				vmVersionCopies
						.addAll(vmCopyMap.get(vmVersion.getProtectionInfo()
								.getStorageSnapshots()[0]
								.getSnapshotVersionId()));
			} catch (Exception e) {
				continue;
			}

			for (StorageCatalogSnapshot vmVersionCopy : vmVersionCopies) {

				String storageId = vmVersionCopy.getStorageId();

				// The key joins VM primary key, storage profile id and storage id with dots; vm1,
				// p2 and s3 give vm1.p2.s3, so sizes add up per VM, policy and storage server.
				String residencyKey = vmVersion.getPrimaryKey()
						+ "."
						+ vmVersion.getProtectionInfo()
								.getStorageProfileId() + "." + storageId;
				// The first copy for a key starts the total at the base size, whatever kind of
				// backup that version is. Later copies add the base size for a base backup and the
				// transfer size otherwise; a base of 100 followed by an incremental with transfer
				// 20 gives 120.
				if (!residencyMap.containsKey(residencyKey)) {
					VmStorageResidency copyResidency = new VmStorageResidency();
					copyResidency.setSlaPolicyName(vmVersion
							.getProtectionInfo().getStorageProfileName());
					// A storage id that is missing from the name map leaves the server name null.
					copyResidency.setStorageServerName(storageNameMap
							.get(storageId));
					copyResidency.setTotalSize(baseBackupSize);
					copyResidency.setVmName(vmVersion.getName());
					copyResidency.setVmPk(vmVersion.getPrimaryKey());
					residencyMap.put(residencyKey, copyResidency);
				} else {
					if (vmVersion.getProtectionInfo().getBaseBackup()) {
						VmStorageResidency copyResidency = residencyMap
								.get(residencyKey);
						copyResidency.addToTotalSize(baseBackupSize);
						residencyMap.put(residencyKey, copyResidency);
					} else {
						VmStorageResidency copyResidency = residencyMap
								.get(residencyKey);
						copyResidency.addToTotalSize(vmVersion
								.getProtectionInfo().getTransferSize());
						residencyMap.put(residencyKey, copyResidency);
					}
				}
				previousBaseSize = baseBackupSize;
			}
		}

		logger.info("VMResidency : building residency resource");
		return generateResidenciesResourceList(residencyMap);
	}

	private List<VmStorageResidency> generateResidenciesResourceList(
			Map<String, VmStorageResidency> residencyMap) {

		// The list follows HashMap iteration, so the residencies come back in no defined order.
		List<VmStorageResidency> residencies = new ArrayList<VmStorageResidency>();

		for (VmStorageResidency residency : residencyMap.values()) {
			residencies.add(residency);
		}

		return residencies;
	}
}
