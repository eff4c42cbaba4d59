/*
 * Ages out the copies left behind by an Oracle data-masking job and removes their leftover catalog
 * records, one storage system at a time. condenseCatalog stores the run's inputs in fields and
 * then calls condense. condense groups the database disks by storage, opens the storage server for
 * each group and resolves each disk's source volume. It first condenses the masked copies of that
 * volume, either on the storage or, for pure, through the catalog's list of clones. For other
 * storage types it then drops catalog snapshots that no longer exist, and any failure along the
 * way clears the shared success flag.
 */
package com.seldevel.ecx.serviceprovider.protection.application.datamasking.oracle;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.IbmSvcStorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.datamasking.oracle.OracleDataMaskingHandler.DiskMapping;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageVolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageVolumeHelperFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection its own instance, so the per-run fields set by
 * condenseCatalog are not shared between jobs.
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class DataMaskingCatalogCondense {

	private static final Logger logger = LoggerFactory.getLogger(DataMaskingCatalogCondense.class);
	/**
	 * Job task whose session context supplies the run-as user, the label lists and the job id used
	 * by the helper methods.
	 */
	private TaskContext taskContext;
	/**
	 * Catalog access read from the job session under "catalogProvider"; every catalog query and
	 * delete in this class goes through it.
	 */
	private ProtectionCatalogProviderContext catalogProviderContext;

	@Autowired
	private StorageVolumeHelperFactory storageVolumeHelperFactory;

	@Autowired
	private StorageSessionFactory storageFactory;

	@Autowired
	private MessageUtils messageUtils;

	/**
	 * Prefixes passed to each storage-side condense call; this is separate from the label lists
	 * used to select snapshots in condenseMaskedCopies.
	 */
	private List<String> snapshotPrefixes;
	/**
	 * Retention in days; processMaskedClones converts it to milliseconds, and a value of 0 or less
	 * stops it from destroying any clone.
	 */
	private int retentionAge;

	/**
	 * Disk mappings of the masked database; getStorageDiskMapping groups them by storage.
	 */
	private Set<DiskMapping> databaseDisks;
	/**
	 * Starts true and is only ever cleared, so a single failed volume, server or group makes
	 * condenseCatalog return false for the whole run.
	 */
	private boolean success = true;
	/**
	 * Compared against "MIRROR" to choose the primary or source volume, the mirror or snapshot
	 * label list, and how the source volume is looked up.
	 */
	private String copyType;

	/**
	 * Backup session used to find the catalog consistency group for each storage id.
	 */
	private Long backupSessionId;

	/**
	 * Entry point: stores all inputs in fields before anything else, because every private method
	 * reads them from there. It wires the job's status updater into messageUtils, so the begin and
	 * end messages reach the job log. It then returns the success flag, which may have been
	 * cleared anywhere in condense.
	 */
	public boolean condenseCatalog(TaskContext taskContext, Set<DiskMapping> databaseDisks, List<String> snapshotPrefixes,
			int retentionAge, String copyType, Long backupSessionId) {
		this.taskContext = taskContext;
		this.databaseDisks = databaseDisks;
		this.snapshotPrefixes = snapshotPrefixes;
		this.retentionAge = retentionAge;
		this.backupSessionId = backupSessionId;
		this.copyType = copyType;

		// Must be set before condense runs, since the consistency-group lookup and all catalog
		// deletes use it.
		this.catalogProviderContext = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext()
				.getProperty("catalogProvider");

		TaskStatusUpdater statusUpdater = (TaskStatusUpdater) taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_STATUS_UPDATER");
		messageUtils.setStatusUpdater(statusUpdater);

		messageUtils.condenseCatalogBeginMessage();

		// Errors inside condense are logged and folded into success rather than thrown, so the end
		// message is still sent.
		condense();

		messageUtils.condenseCatalogEndMessage();

		return success;
	}

	/**
	 * Returns the name of the catalog consistency group recorded for this backup session on the
	 * given storage, or null when the catalog has none.
	 */
	private String getConsistencyGroupName(String storageId) {

		StorageCatalogConsistencyGroup grp = CatalogQueryUtils.getStorageCatalogConsistencyGroup(backupSessionId, storageId,
				catalogProviderContext);

		if (grp != null) {
			return grp.getName();
		}
		return null;
	}

	private List<StorageCatalogVolume> getReplicatedMaskedClones(StorageVolume srcPrimaryVolume) {

		List<StorageCatalogVolume> catMaskVolumes = CatalogQueryUtils.getClonedMaskedVolumes(catalogProviderContext);
		List<StorageCatalogVolume> maskVolumes = new ArrayList<StorageCatalogVolume>();
		logger.info("maskVolumes count " + catMaskVolumes.size());
		for (StorageCatalogVolume vol : catMaskVolumes) {
			StorageCatalogSnapshot snap = (StorageCatalogSnapshot) CatalogQueryUtils.getCatalogedObject(
					new StorageCatalogSnapshot(), null, vol.getCloneSourceId(), catalogProviderContext, null);
			//
			// If snapshot is null then get the snap using the clone key.
			//
			if (snap == null) {
				snap = CatalogQueryUtils.getSnapshotUsingVolumeId(vol.getPrimaryKey(), catalogProviderContext);
			}
			if (snap == null) {
				// Delete the volume from the catalog
				deleteMaskedVolumeFromCatalog(vol.getPrimaryKey());
			} else if ((snap.getProtectionInfo() != null) && (snap.getProtectionInfo().getPrimaryVolumeInfo() != null)
					&& (snap.getProtectionInfo().getPrimaryVolumeInfo().getPrimaryKey()
							.equals(srcPrimaryVolume.getId()))) {
				maskVolumes.add(vol);
			}
		}
		return maskVolumes;
	}

	/**
	 * Collects the cataloged masked clone volumes that trace back to the given source volume. The
	 * catalog record of any clone whose originating snapshot cannot be found is deleted along the
	 * way.
	 */
	private List<StorageCatalogVolume> getMaskedVolumeClones(StorageVolume srcPrimaryVolume) {

		List<StorageCatalogVolume> catMaskVolumes = CatalogQueryUtils.getClonedMaskedVolumes(catalogProviderContext);
		List<StorageCatalogVolume> maskVolumes = new ArrayList<StorageCatalogVolume>();
		logger.info("maskVolumes count " + catMaskVolumes.size());
		// Each clone is linked to its origin first through its clone source id, and only then
		// through the snapshot lookup by the clone's own primary key.
		for (StorageCatalogVolume vol : catMaskVolumes) {
			StorageCatalogSnapshot snap = (StorageCatalogSnapshot) CatalogQueryUtils.getCatalogedObject(
					new StorageCatalogSnapshot(), null, vol.getCloneSourceId(), catalogProviderContext, null);
			//
			// If snapshot is null then get the snap using the clone key.
			//
			if (snap == null) {
				snap = CatalogQueryUtils.getSnapshotUsingVolumeId(vol.getPrimaryKey(), catalogProviderContext);
			}
			if (snap == null) {
				// Delete the volume from the catalog
				deleteMaskedVolumeFromCatalog(vol.getPrimaryKey());
			} else if (snap.getProtectionInfo() != null) {
				// A protection info with no primary flag is handled the same as a primary
				// snapshot.
				if ((snap.getProtectionInfo().isPrimary() == null) || (snap.getProtectionInfo().isPrimary() == true)) {
					//
					// Primary snapshot
					//
					if (snap.getStorageVolumeId().equals(srcPrimaryVolume.getId())) {
						maskVolumes.add(vol);
					} else if (snap.getProtectionInfo().getPrimaryVolumeInfo() != null) {
						if (snap.getProtectionInfo().getPrimaryVolumeInfo().getPrimaryKey()
								.equals(srcPrimaryVolume.getId())) {
							maskVolumes.add(vol);
						}
					}
				} else {
					//
					// source is the clone itself
					//
					if ((snap.getProtectionInfo() != null) && (snap.getProtectionInfo().getPrimaryVolumeInfo() != null)
							&& (snap.getProtectionInfo().getPrimaryVolumeInfo().getPrimaryKey()
									.equals(srcPrimaryVolume.getId()))) {
						maskVolumes.add(vol);
					}
				}
			}
		}

		return maskVolumes;
	}

	/**
	 * Builds a mapping from storage to disk mappings. For MIRROR runs the storage is read from
	 * each disk's primary volume; for other runs it is read from its source volume.
	 */
	private Map<StorageServerMapping, Set<DiskMapping>> getStorageDiskMapping() {
		Map<StorageServerMapping, Set<DiskMapping>> nodeVolMap = new HashMap<StorageServerMapping, Set<DiskMapping>>();
		for (DiskMapping dInfo : databaseDisks) {
			StorageServerMapping serverInfo = new StorageServerMapping();
			StorageCatalogVolume vol;
			if (!copyType.equals("MIRROR")) {
				vol = dInfo.getSrcVolume();
			} else {
				vol = dInfo.getPrimaryVolume();
			}
			serverInfo.setStorageId(vol.getStorageId());
			serverInfo.setStorageServerId(vol.getStorageServerId());
			serverInfo.setStorageType(vol.getStorageType());
			// Can be null when the catalog holds no consistency group for this storage;
			// getConsistencyGroup and matchBySnapshotPrefix later use this name.
			serverInfo.setConsistencyGroupName(getConsistencyGroupName(vol.getStorageId()));
			//
			// For the src volume in a mirror situation, check and update the source id.
			//
			if (copyType.equals("MIRROR") && (dInfo.getPrimaryVolume().getStorageType().equalsIgnoreCase("pure"))) {
				// For a pure primary in a mirror run, the source snapshot's storage and server ids
				// are recorded as the target ids.
				serverInfo.setStorageTargetId(dInfo.getSrcSnapshot().getStorageId());
				serverInfo.setStorageServerTargetId(dInfo.getSrcSnapshot().getStorageServerId());
			}
			Set<DiskMapping> vols = nodeVolMap.get(vol.getProviderNodeId());
			if (vols == null) {
				vols = new HashSet<DiskMapping>();
			}
			vols.add(dInfo);
			nodeVolMap.put(serverInfo, vols);
		}
		return nodeVolMap;
	}

	/**
	 * Works through the mapping built by getStorageDiskMapping. For each storage it resolves the
	 * server once, then condenses the masked copies of every disk volume, followed, for non-pure
	 * volumes, by the catalog cleanup.
	 */
	private void condense() {

		Map<StorageServerMapping, Set<DiskMapping>> nodeVolMap = getStorageDiskMapping();

		taskContext.getJobsessionContext().getRunAsUserContext();

		for (Map.Entry<StorageServerMapping, Set<DiskMapping>> entry : nodeVolMap.entrySet()) {
			// Get the storages from the provider
			StorageServer storageServer = null;
			StorageSession session = null;
			// Any failure to open the session or find the server is only logged here; the null
			// check below handles it.
			try {
				session = storageFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
				storageServer = session.getStorageServer(
						entry.getKey().getStorageId(), entry.getKey().getStorageServerId());
			} catch (Exception e) {
				logger.error("Failed to get storages:" + e.getLocalizedMessage());
			}
			if (session != null) {
				session.close();
			}

			if (storageServer == null) {
				logger.error("There are no storage controllers registered...");
				// Skips this storage entry and clears success; the remaining entries are still
				// processed.
				success = false;
				continue;
			}
			// An error on one disk skips only that disk and clears success; the other disks on
			// this server still run.
			for (DiskMapping diskMap : entry.getValue()) {
				StorageVolume volume = null;
				try {
					// In a mirror run whose source snapshot is on pure, the source volume's id is
					// looked up; in every other case the id of the volume the source snapshot
					// belongs to is used.
					if (copyType.equals("MIRROR") && (diskMap.getSrcSnapshot().getStorageType().equalsIgnoreCase("pure"))) {
						volume = storageServer.getVolume(diskMap.getSrcVolume().getStorageVolumeId(), null);
					} else {
						volume = storageServer.getVolume(diskMap.getSrcSnapshot().getStorageVolumeId(), null);
					}
				} catch (Exception e) {
					logger.error("Failed to get the storage volume:" + diskMap.getSrcVolume().getName() + "reason("
							+ e.getLocalizedMessage() + ")");
					success = false;
					continue;
				}
				// First apply condense to the masked copies
				List<StorageSnapshot> maskedSnapshots = condenseMaskedCopies(entry.getKey(), storageServer, volume,
						entry.getKey().getConsistencyGroupName());
				// if the volume is of type pure then we do not need to do catalog condense here
				// since we already do it on the masked snapshots
				if (volume.getStorageType().equalsIgnoreCase("pure")) {
					continue;
				}
				// Next apply condense to the rest of the copies.
				try {
					// The snapshots that survived the masked-copy condense are passed in, so the
					// helper can compare them with the catalog when picking snapshot records to
					// remove.
					condenseCatalog(storageServer, volume,
							diskMap.getSrcSnapshot().getProtectionInfo().getSubPolicyName(), maskedSnapshots);
				} catch (Exception e) {
					logger.error("Failed to do the condense catalog for:" + volume.getName() + "reason: "
							+ e.getLocalizedMessage());
					success = false;
				}
			}
		}
	}

	private void getIncCopies() {

	}

	/**
	 * Condenses the masked copies of one source volume and returns the snapshots that still exist
	 * afterwards; the caller uses these for the catalog step. Pure volumes are handled through the
	 * catalog clone list and always return an empty list. Any error that ends the method early
	 * returns what has been collected so far and clears success.
	 */
	private List<StorageSnapshot> condenseMaskedCopies(StorageServerMapping mapping, StorageServer server,
			StorageVolume srcPrimaryVolume, String consistencyGroupName) {

		taskContext.getJobsessionContext().getRunAsUserContext();
		List<StorageSnapshot> maskedSnapshots = new ArrayList<StorageSnapshot>();

		String storageType = srcPrimaryVolume.getStorageType();

		List<String> prefixes = null;
		// The labels only pick which snapshots of the source volume count as masked copies;
		// retention is applied later with snapshotPrefixes.
		if (copyType.equals("MIRROR")) {
			prefixes = (List<String>) taskContext.getJobsessionContext()
					.getProperty("JOB_CONTEXT_MIRROR_LABELS");
		} else {
			prefixes = (List<String>) taskContext.getJobsessionContext()
					.getProperty("JOB_CONTEXT_SNAPSHOT_LABELS");
		}

		logger.info("Condensing volume(" + srcPrimaryVolume.getName() + ")server(" + server.getName() + ")labels("
				+ StringUtils.join(prefixes.toArray(), ",") + ")");

		StorageServer targetServer = server;
		List<StorageSnapshot> matchedSnapshots = new ArrayList<StorageSnapshot>();

		// Pure clones are found through catalog records instead of the volume's snapshot list, and
		// they are destroyed by age in processMaskedClones.
		if (storageType.equalsIgnoreCase("pure")) {
			List<StorageCatalogVolume> clonedVols = getMaskedVolumeClones(srcPrimaryVolume);
			processMaskedClones(storageType, mapping, clonedVols);
			return maskedSnapshots;
		}

		StorageSnapshot[] snapshots;

		try {
			snapshots = srcPrimaryVolume.getSnapshots();
		} catch (Exception e) {
			logger.error("Failed to get the snapshots:" + srcPrimaryVolume.getName() + "reason("
					+ e.getLocalizedMessage() + ")");
			success = false;
			return maskedSnapshots;
		}

		// Only snapshots whose name starts with one of the job's labels are kept; see
		// matchBySnapshotPrefix for how pure names are matched.
		for (StorageSnapshot snapshot : snapshots) {
			if (matchBySnapshotPrefix(snapshot, prefixes, consistencyGroupName)) {
				matchedSnapshots.add(snapshot);
			}
		}

		//
		// sort the snapshots by time
		if (storageType.equalsIgnoreCase("IBMSVC")) {
			// Orders IBM SVC snapshots by their numeric FlashCopy start time, oldest first, so
			// later per-snapshot work runs from the oldest to the newest.
			Collections.sort(matchedSnapshots, new Comparator<StorageSnapshot>() {
				@Override
				public int compare(StorageSnapshot snapshot1, StorageSnapshot snapshot2) {

					IbmSvcStorageSnapshot snap1 = (IbmSvcStorageSnapshot) snapshot1;
					IbmSvcStorageSnapshot snap2 = (IbmSvcStorageSnapshot) snapshot2;

					//
					// We need to sort from the oldest to the latest.
					String startTime1 = snap1.getFlashCopy().getStartTime();

					long snaptime1 = 0;

					// A null or empty start time counts as 0, so those snapshots sort ahead of
					// every timed one.
					if ((startTime1 != null) && (!startTime1.isEmpty())) {
						snaptime1 = Long.parseLong(startTime1);
					}

					String startTime2 = snap2.getFlashCopy().getStartTime();
					long snaptime2 = 0;

					if ((startTime2 != null) && (!startTime2.isEmpty())) {
						snaptime2 = Long.parseLong(startTime2);
					}

					return Long.compare(snaptime1, snaptime2);
				}
			});

		}

		// Storage that cannot delete single members of a snapshot group is condensed at the
		// consistency-group level rather than per volume.
		if (targetServer.supportsDeleteFromSnapshotGroup() == false) {
			// Get The StorageCG for the consistencyGroup. Then get the snapshots
			StorageConsistencyGroup storageCG = getConsistencyGroup(targetServer, consistencyGroupName);
			if (storageCG == null) {
				logger.error("Failed to find the consistency group:" + consistencyGroupName);
				success = false;
				return maskedSnapshots;
			}
			// Condense
			try {
				// Applies the retention to the whole group; the volume snapshots of the group
				// snapshots that remain are then added to the prefix matches and returned.
				storageCG.condense(retentionAge, 0, snapshotPrefixes, null);
				// refresh the snapshot list
				List<StorageConsistencyGroupSnapshot> snapList = storageCG.getSnapshots();
				// The returned list holds the matched snapshots gathered before the condense plus
				// every volume snapshot still in the group.
				for (StorageConsistencyGroupSnapshot scgSnapshot : snapList) {
					matchedSnapshots.addAll(scgSnapshot.getVolumeSnapshots(null));
				}
				return matchedSnapshots;
			} catch (StorageConnectionException | StorageSnapshotCondenseException | StorageSnaspshotGetException e) {
				// These failures are logged, success is cleared and an empty list is returned.
				success = false;
				logger.info("", e.getStackTrace());
				logger.error(e.getMessage());
				return maskedSnapshots;
			}
		}
		// Per-volume path: each matched snapshot is traced to the volume that holds its copy, that
		// volume is condensed, and every snapshot left on it is collected.
		for (StorageSnapshot snapshot : matchedSnapshots) {
			StorageVolume volume;
			try {
				// get the cloned volume that corresponds to this snapshot.
				if (storageType.equalsIgnoreCase("IBMSVC")) {
					// Jackson converts the storage-native FlashCopy map into IBMSVCFlashCopy so
					// that its target volume id and incremental setting can be read.
					ObjectMapper mapper = new ObjectMapper();
					IBMSVCFlashCopy snap = mapper.convertValue(snapshot.getCatalogObject().getNativeObject(),
							IBMSVCFlashCopy.class);
					volume = targetServer.getVolume(snap.getTargetVolumeId(), null);
					//
					if (snap.getIncremental().equalsIgnoreCase("on")) {
						// With an incremental FlashCopy the target volume carries its own chain of
						// snapshots; these are sorted oldest first and each one's target volume is
						// condensed.
						List<StorageSnapshot> incSnapshots = Arrays.asList(volume.getSnapshots());
						//
						// We need to sort from the oldest to the latest.
						//
						Collections.sort(incSnapshots, new Comparator<StorageSnapshot>() {
							@Override
							public int compare(StorageSnapshot snapshot1, StorageSnapshot snapshot2) {
								IbmSvcStorageSnapshot snap1 = (IbmSvcStorageSnapshot) snapshot1;
								IbmSvcStorageSnapshot snap2 = (IbmSvcStorageSnapshot) snapshot2;

								String time1 = snap1.getFlashCopy().getStartTime();
								String time2 = snap2.getFlashCopy().getStartTime();

								if ((time1 != null) && (time2 != null)) {
									long snaptime1 = 0;
									snaptime1 = Long.parseLong(time1);
									long snaptime2 = 0;
									snaptime2 = Long.parseLong(time2);
									return Long.compare(snaptime1, snaptime2);
								} else {
									// A missing start time orders that snapshot before one with a
									// start time; two missing start times compare equal.
									return (time1 == null) ? ((time2 == null) ? 0 : -1) : 1;
								}
							}
						});

						for (StorageSnapshot incSnapshot : incSnapshots) {
							IBMSVCFlashCopy incSnap = mapper.convertValue(incSnapshot.getCatalogObject().getNativeObject(),
									IBMSVCFlashCopy.class);
							// volume is reassigned for each snapshot in the chain; a snapshot with
							// no target volume is logged and skipped.
							volume = targetServer.getVolume(incSnap.getTargetVolumeId(), null);

							if (volume == null) {
								logger.info("Volume is null for " + incSnap.getName());
								continue;
							}
							try {
								logger.info("Condensing inc volume:" + volume.getName());
								volume.condenseSnapshots(retentionAge, 0, snapshotPrefixes);
								maskedSnapshots.addAll(Arrays.asList(volume.getSnapshots()));
							} catch (Exception e) {
								logger.error("Failed to do the condense of the volume snapshots :" + volume.getName()
										+ e.getLocalizedMessage());
								success = false;
							}
						}
						// The incremental chain has already been condensed, so the shared condense
						// below is skipped for this snapshot.
						continue;
					}
				} else {
					// For storage types other than IBM SVC, the volume recorded in the snapshot's
					// catalog object is condensed.
					volume = targetServer.getVolume(snapshot.getCatalogObject().getStorageVolumeId(), null);
				}
			} catch (Exception e) {
				logger.error("Failed to get the storage volume: " + snapshot.getName() + "reason("
						+ e.getLocalizedMessage() + ")");
				success = false;
				continue;
			}
			try {
				logger.info("Condensing volume:" + volume.getName());
				// The second argument is always 0 in this class; every snapshot left on the volume
				// after the condense is returned to the caller.
				volume.condenseSnapshots(retentionAge, 0, snapshotPrefixes);
				maskedSnapshots.addAll(Arrays.asList(volume.getSnapshots()));
			} catch (Exception e) {
				logger.error("Failed to do the condense of the volume snapshots :" + volume.getName()
						+ e.getLocalizedMessage());
				success = false;
			}
		}

		return maskedSnapshots;
	}

	/**
	 * Deletes every catalog record of a StorageCatalogVolume whose pk equals the given key,
	 * covering the base and version collections.
	 */
	private void deleteMaskedVolumeFromCatalog(String pk) {
		// Delete the volume from the catalog
		List<ApiFilterUtils.FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("pk", "=", pk);
		String filterString = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(new StorageCatalogVolume(), filterString,
				FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Destroys pure masked clone volumes older than the retention and gathers the catalog
	 * snapshots tied to them, then condenses those catalog entries in one pass at the end. Each
	 * clone resolves its own server, because clones can sit on storage other than the source.
	 */
	private void processMaskedClones(String storageType, StorageServerMapping mapping,
			List<StorageCatalogVolume> clonedVolumes) {
		List<StorageCatalogSnapshot> storageCatalogSnapshots = new ArrayList<StorageCatalogSnapshot>();

		taskContext.getJobsessionContext().getRunAsUserContext();

		int total = clonedVolumes.size();
		int i = 0;

		logger.info("Masking retention :" + retentionAge);
		logger.info("Checking total number of cloned volumes to condense :" + total);

		StorageServer server = null;
		// A failure for one clone skips only that clone; its catalog snapshots are not queued.
		for (StorageCatalogVolume catVolume : clonedVolumes) {
			StorageSession session = null;
			server = null;
			try {
				session = storageFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
				server = session.getStorageServer(catVolume.getStorageId(),
						catVolume.getStorageServerId());
			} catch (Exception e) {
				logger.error("Failed to get target storage:" + e.getLocalizedMessage());
			}
			if (session != null) {
				session.close();
			}
			if (server == null) {
				logger.error("Failed to get target storage for volume:" + catVolume.getName());
				success = false;
				continue;
			}

			logger.info("Checking condense for volume:(" + catVolume.getName() + ") on server "
					+ server.getName());
			StorageVolume volume;
			try {
				// The clone's catalog primary key is used as the storage-side volume id.
				volume = server.getVolume(catVolume.getPrimaryKey(), null);
			} catch (StorageVolumeNotFoundException e1) {
				logger.error("Failed to find the volume(" + catVolume.getName() + ") from server(" + server.getName()
						+ ") condensing...");
				// Delete the volume from the catalog
				deleteMaskedVolumeFromCatalog(catVolume.getPrimaryKey());

				// Delete the snaps from the catalog
				StorageCatalogSnapshot storageSnapshot = (StorageCatalogSnapshot) CatalogQueryUtils.getCatalogedObject(
						new StorageCatalogSnapshot(), null, catVolume.getCloneSourceId(), catalogProviderContext, null);
				// When the clone no longer exists on storage, its catalog record has already been
				// deleted above, and the snapshot it was cloned from is queued here when the
				// catalog still has one.
				if (storageSnapshot != null) {
					storageCatalogSnapshots.add(storageSnapshot);
				} else {
					logger.warn("Failed to find the snapshot for volume " + catVolume.getCloneSourceId());
				}
				// There is no volume to retrieve the snapshots.
				continue;
			} catch (Exception e) {
				// Other lookup failures skip the clone and clear success.
				logger.error("Failed to get volume(" + catVolume.getName() + ") from server(" + server.getName() + ")");
				success = false;
				continue;
			}
			try {
				//
				// Check if diff between volume creation time and current time
				// exceeds the retention. If so then condense and delete the volume
				// and all of the related snapshots.
				//
				List<String> prefixes = new ArrayList<String>();
				prefixes.add(volume.getName() + ".");

				StorageSnapshot[] snaps = volume.getSnapshots();

				// With retention 0 or less, clones that still exist on storage are left alone and
				// nothing is queued for them.
				if (retentionAge > 0) {
					long currentTime = System.currentTimeMillis();
					// Casting to long makes the whole product long: 30 days gives 2,592,000,000
					// ms, which is more than an int can hold.
					long retentionInMillis = retentionAge * (long) 24 * 60 * 60 * 1000;

					// This starts as the volume's own creation time, but the loop below replaces
					// it with each snapshot's creation time, so the last snapshot returned decides
					// the age.
					long volCreationTime = volume.getCreationTime().getTime();
					logger.info("Volume  creation time:" + volume.getCreationTime());
					//
					// based on the creation time of the snapshot the volume was created.
					//
					for (StorageSnapshot snap : snaps) {
						volCreationTime = snap.getCreationTime().getTime();
						logger.info("Volume clone creation time:" + snap.getCreationTime());
					}

					i++;
					logger.info("Checking if volumeCreation (" + volCreationTime + ") + retiontion(" + retentionInMillis
							+ ") is less than currentTime (" + currentTime + ")");
					// Example: with retention 7 (604,800,000 ms) and a reference time 8 days back,
					// 8 days plus 7 days is still before now, so the clone is destroyed.
					if (volCreationTime + retentionInMillis < currentTime) {
						logger.info("Condense and remove volume:(" + volume.getName() + ") on " + server.getName());
						volume.destroy(false, false);
						deleteMaskedVolumeFromCatalog(volume.getId());
						// The catalog records for the destroyed clone's snapshots are looked up by
						// snapshot id; a missing record adds null, which the loop below skips.
						for (StorageSnapshot snap : snaps) {
							storageCatalogSnapshots.add((StorageCatalogSnapshot) CatalogQueryUtils.getCatalogedObject(
									new StorageCatalogSnapshot(), null, snap.getId(), catalogProviderContext, null));
						}
					} else {
						logger.info("Skipping condense for volume:(" + volume.getName() + ") on " + server.getName()
								+ ". Retention time has not been met");
					}
				}
			} catch (Exception e) {
				logger.error("Failed to do the condense of the volume snapshots :" + volume.getName() + " reason "
						+ e.getMessage());
				success = false;
			}
		}
		// remove the artifacts from the catalog.
		CatalogCondense catCondense = new CatalogCondense();
		// Errors while condensing a catalog snapshot are only warned about and do not clear
		// success.
		logger.info("Number of snapshots for catalog condensing:" + storageCatalogSnapshots.size());
		for (StorageCatalogSnapshot storageSnapshot : storageCatalogSnapshots) {
			if (storageSnapshot != null) {
				try {
					catCondense.condenseStorageCatalogSnapshot(storageSnapshot, catalogProviderContext, true);
				} catch (Exception e) {
					logger.warn("Exception caught condensing snapshot " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Returns the first consistency group on the server whose name occurs within the given name,
	 * re-read by its id. It returns null when none match or when any call fails, including when
	 * the name is null.
	 */
	private StorageConsistencyGroup getConsistencyGroup(StorageServer storageServer, String consistencyGroupName) {
		try {
			StorageConsistencyGroup[] cgps = storageServer.getConsistencyGroups(false);

			for (StorageConsistencyGroup cg : cgps) {
				// Match a consistency group whose name is contained in the given name.
				if (consistencyGroupName.contains(cg.getName())) {
					// Matching uses contains, so a group named "prod" matches the name "prodCG";
					// the first match in server order is the one returned.
					StorageConsistencyGroup sCg = storageServer.getConsistencyGroup(cg.getId());
					return sCg;
				}

			}
			return null;
		} catch (Exception e) {
			logger.info("Unable to get consistency group. Error: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Reports whether the snapshot name starts with any prefix; a null prefix list never matches.
	 */
	private boolean matchBySnapshotPrefix(StorageSnapshot snapshot, List<String> prefixes, String consistencyGroupName) {
		if (prefixes != null) {
			for (String prefix : prefixes) {
				//
				// for PURE snapshots the snapshot name has the CG name attached,
				// so the prefix is built the same way before the check.
				//

				String updatedPrefix = prefix;
				// Example: group "my_cg" and label "daily_db" give "my-cg.daily-db", because
				// underscores are replaced in the group part as well.
				if (snapshot.getStorageType().equalsIgnoreCase("pure")) {
					updatedPrefix = consistencyGroupName + "." + prefix;
					// PURE snapshot names use '-' in place of '_'.
					updatedPrefix = updatedPrefix.replaceAll("_", "-");
				}
				if (snapshot.getName().startsWith(updatedPrefix)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Uses the storage-specific volume helper to list catalog snapshots of this volume that no
	 * longer exist on storage, then removes each one from the catalog. Unlike processMaskedClones,
	 * the first failure here is thrown and ends the loop.
	 */
	private void condenseCatalog(StorageServer storageServer, StorageVolume volume, String subPolicyName,
			List<StorageSnapshot> maskedSnapshots) throws StorageConnectionException, StorageSnaspshotGetException {
		StorageVolumeHelper volHelper = storageVolumeHelperFactory.getVolumeHelper(storageServer, volume);
		// The surviving masked snapshots, the prefixes, the sub-policy and the job id are all
		// passed to the helper, which decides which catalog records are stale.
		List<StorageCatalogSnapshot> storageCatalogSnapshots = volHelper.getSnapshotsNotInCatalog(volume,
				maskedSnapshots, snapshotPrefixes, subPolicyName, taskContext.getJobsessionContext().getJobId());
		// remove the artifacts from the catalog.
		CatalogCondense catCondense = new CatalogCondense();
		logger.info("Number of snapshots for catalog condensing:" + storageCatalogSnapshots.size());
		for (StorageCatalogSnapshot storageSnapshot : storageCatalogSnapshots) {
			catCondense.condenseStorageCatalogSnapshot(storageSnapshot, catalogProviderContext, true);
		}
	}

	/**
	 * Key of the map that condense iterates over: one storage and server, its storage type and the
	 * consistency-group name for this backup session, plus the target ids that are set for pure
	 * mirror runs.
	 */
	public class StorageServerMapping {
		String storageType;
		String storageId;
		String storageServerId;
		String consistencyGroupName;
		String storageTargetId;
		String storageServerTargetId;

		public String getConsistencyGroupName() {
			return consistencyGroupName;
		}

		public void setConsistencyGroupName(String consistencyGroupName) {
			this.consistencyGroupName = consistencyGroupName;
		}

		public String getStorageType() {
			return storageType;
		}

		public void setStorageType(String storageType) {
			this.storageType = storageType;
		}

		public String getStorageId() {
			return storageId;
		}

		public void setStorageId(String storageId) {
			this.storageId = storageId;
		}

		public String getStorageServerId() {
			return storageServerId;
		}

		public void setStorageServerId(String storageServerId) {
			this.storageServerId = storageServerId;
		}

		public String getStorageTargetId() {
			return storageTargetId;
		}

		public void setStorageTargetId(String storageTargetId) {
			this.storageTargetId = storageTargetId;
		}

		public String getStorageServerTargetId() {
			return storageServerTargetId;
		}

		public void setStorageServerTargetId(String storageServerTargetId) {
			this.storageServerTargetId = storageServerTargetId;
		}
	}
}
