/*
 * Removes catalog records for storage snapshots, flash copies and consistency groups that no
 * longer exist on the live storage arrays after an application backup job. The public
 * condenseCatalog entry stores the task context, then runs the generic storage pass and, unless
 * the backup preference turns it off, the IBM SVC flash-copy pass; both read the protected volume
 * map and snapshot label list from the job session context. Each pass reads live objects from the
 * array, queries the catalog for records of the same job, and hands records whose names are absent
 * from the live set to the shared policy CatalogCondense helper. The fields taskContext,
 * catalogProviderContext, subPolicyName and cloudOnlyMap carry state between calls, so
 * condenseCatalog must run first and later steps see values written by earlier ones.
 */
package com.seldevel.ecx.serviceprovider.protection.application.oracle;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.purestorageprovider.type.PureOffloadTarget;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.IbmSvcStorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.IBMVolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageVolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.IBMVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every lookup from the Spring container its own instance, so per-job state
 * held in fields is not shared between callers that obtain separate instances.
 */
@Component
@Scope("prototype")
public class CatalogCondense {

	private static final Logger logger = LoggerFactory
			.getLogger(CatalogCondense.class);

	@Autowired
	private EnumMessageSource messageSource;

	/**
	 * Set by condenseCatalog and read by the helper methods through getJobsessionContext; calling
	 * a private step before condenseCatalog would dereference null.
	 */
	private TaskContext taskContext;
	/**
	 * Taken from the job session property catalogProvider; every catalog query and condense call
	 * in this class goes through it.
	 */
	private ProtectionCatalogProviderContext catalogProviderContext;
	/**
	 * Shared condense helper used for snapshot and flash-copy records with the last argument
	 * false; the mirror and consistency-group paths build their own local instance and pass true.
	 */
	private com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense catCondense;
	/**
	 * Sub-policy filter for catalog queries, written by getSubPolicyName (only for snapshot
	 * storage backups) and overwritten per volume by getFlashCopiesNotInStorage, so its value
	 * depends on which of those ran last.
	 */
	private String subPolicyName;
	/**
	 * Null is treated like true; only an explicit false skips IBM SVC condensing, both in
	 * condenseCatalog and in the storage loops.
	 */
	private Boolean condenseInBackup;
	private Boolean condenseInMaintenance;
	@SuppressWarnings("unused")
	private Boolean condenseIncludeHasCondensed;
	@SuppressWarnings("unused")
	private Integer condenseIncludeHasCondensedMax;

	@Autowired
	private StorageVolumeHelperFactory storageVolumeHelperFactory;

	@Autowired
	private IBMVolumeHelperFactory ibmVolumeHelperFactory;

	@Autowired
	private MessageUtils messageUtils;

	/**
	 * Each getStorageVolume and getStorageServer call opens and closes its own session from this
	 * factory.
	 */
	@Autowired
	private StorageSessionFactory storageFactory;

	@Autowired
	private ApplicationProtectionUtils appProtectionUtils;
	
	/**
	 * Names of snapshots found in a Pure offload target but not on the array, used as a set with
	 * empty-string values; replaced by getStorageSnapshotsNotInStorage and consulted in
	 * condenseCatalogStorage to keep OFFLOAD records for cloud-only copies.
	 */
	HashMap<String, String> cloudOnlyMap = new HashMap<>();

    public CatalogCondense()
    {
    	catCondense = new com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense();
		// Preferences are read once when the instance is built, so a later change takes effect
		// only for instances created afterwards.
		condenseInBackup       = (Boolean)PreferenceUtil.getValue("pref.job.condense.inBackup.application.ibmsvc");
		condenseInMaintenance  = (Boolean)PreferenceUtil.getValue("pref.job.condense.inMaintenance.application.ibmsvc");
		condenseIncludeHasCondensed    = (Boolean)PreferenceUtil.getValue("pref.job.condense.includeHasCondensed.application.ibmsvc");
		condenseIncludeHasCondensedMax = (Integer)PreferenceUtil.getValue("pref.job.condense.includeHasCondensed.application.max");
		logger.info("AppIbmSvcCat:CondenseInfo: Condense: InBackup="+condenseInBackup+", InMaintenance="+condenseInMaintenance+", IncludeHasCondensed="+condenseIncludeHasCondensed+"("+condenseIncludeHasCondensedMax+")");
    }

	/**
	 * Wires the job's status updater into messageUtils so the begin and end messages reach the
	 * job, then runs the storage pass and the IBM pass in that order. A StorageException from the
	 * storage pass is logged and does not stop the IBM pass or the end message.
	 */
	public void condenseCatalog(TaskContext taskContext) {
		this.taskContext = taskContext;
		// Stored before either pass runs, because the catalog queries below read this field rather
		// than the context argument.
		this.catalogProviderContext = (ProtectionCatalogProviderContext)taskContext.getJobsessionContext().getProperty("catalogProvider");
		TaskStatusUpdater statusUpdater = (TaskStatusUpdater)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_STATUS_UPDATER");
		messageUtils.setStatusUpdater(statusUpdater);
		messageUtils.condenseCatalogBeginMessage();

		try {
			condenseCatalogStorage(taskContext);
		} catch (StorageException e) {
			logger.error("Failed to condense storage catalog: " + e.getMessage());
		}

		// Null counts as enabled; only an explicit false preference skips the IBM flash-copy pass.
		if ((condenseInBackup == null) || (condenseInBackup)) {
			condenseCatalogIbm(taskContext);
		}
		
		messageUtils.condenseCatalogEndMessage();
	}

	


	/**
	 * Gets the live storage volume object.
	 * @param server
	 * @param volumeId
	 * @return StorageVolume
	 */
	private StorageVolume getStorageVolume(StorageServer server, String volumeId) {
		// Opens a session as the job's run-as user, walks storage then server by id, then looks up
		// the volume; the session is closed in finally on both paths and any failure yields null
		// instead of an exception.
		StorageSession storageSession = storageFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
		StorageVolume volume = null;

		try {
			Storage storage = storageSession.getStorage(server.getStorageId());
			StorageServer storageServer = storage.getStorageServer(server.getId());
			volume = storageServer.getVolume(volumeId, null);

		}catch(Exception e) {

			logger.error("Failed to get storage volume object for:( " + server.getName() + " ) reason:"+ e.getMessage());
			return null;
		} finally {
			storageSession.close();
		}

		return volume;

	}

	private StorageServer getStorageServer(String type, String storageId, String serverId) {
		// Same session pattern as getStorageVolume: type is only logged, the server is resolved by
		// storageId then serverId, and any exception is logged and turned into null.
		StorageSession storageSession = storageFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());

		try {

			logger.info("getStorageServer: type: " + type + "; storageId: " + storageId + "; serverId: " + serverId);
			Storage storage = storageSession.getStorage(storageId);
			StorageServer storageServer = storage.getStorageServer(serverId);

			return storageServer;

		}catch(Exception e) {

			logger.error("Failed to get storage server object for:( " + serverId + " ) reason:"+ e.getMessage());
			return null;
		} finally {
			storageSession.close();
		}

	}
	
	/**condense the catalog
	 * @param taskContext
	 * @throws StorageConnectionException
	 * @throws StorageConsistencyGroupGetException
	 */
	private void condenseCatalogStorage(TaskContext taskContext)
			throws StorageConnectionException, StorageConsistencyGroupGetException {

		// Protected volumes are keyed by server; when the property is absent the method returns
		// before any catalog query.
		@SuppressWarnings("unchecked")
		Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> protectedVols = (Map<StorageServer, Set<DatabaseInfo.VolumeInfo>>) taskContext
				.getJobsessionContext().getProperty("JOB_CONTEXT_STORAGE_PROTECTED_VOLS");
		
		if (protectedVols == null) {
			logger.info("There are no protected storage volumes to condense");
			return;
		}
		
		String jobId = taskContext.getJobsessionContext().getJobId();
		// Indexes protected servers by id, because catalog volumes carry only ids; servers
		// resolved later by lookup are added here so each is looked up once.
		Map<String, StorageServer> serverMap = new HashMap<String, StorageServer>();
		for (StorageServer server : protectedVols.keySet()) {
			serverMap.put(server.getId(), server);
		}

		// Names of every volume protected in this run; a catalog volume whose name is missing here
		// is treated as orphaned. Matching is by name only, so a name repeated on two servers
		// collapses to one entry.
		Map<String, DatabaseInfo.VolumeInfo> volMap = new HashMap<String, DatabaseInfo.VolumeInfo>();
		for (Set<DatabaseInfo.VolumeInfo> volSet : protectedVols.values()) {
			for (DatabaseInfo.VolumeInfo vol : volSet) {
				volMap.put(vol.getName(), vol);
			}
		}

		// Map volume per storage
		Map<StorageServer, List<StorageCatalogVolume>> orphanedVolumes = new HashMap<StorageServer, List<StorageCatalogVolume>>();
		// Find orphaned volume
		List<StorageCatalogVolume> cataVols = catalogProviderContext.getStorageCatalogVolumes(null, jobId, null);
		// Example: the catalog holds volumes v1 and v2 while protectedVols holds only v1; v2 is
		// grouped under its server and condensed as orphaned, and v1 is left to the per-volume
		// loop below.
		for (StorageCatalogVolume catalogVol : cataVols) {
			String volName = catalogVol.getName();
			if (volMap.containsKey(volName)) {
				continue;
			}
			String storageId = catalogVol.getStorageId();
			String serverId = catalogVol.getStorageServerId();

			StorageServer server = serverMap.get(serverId);
			if (server == null) {

				// server is not among the protected ones, look it up
				server = getStorageServer(catalogVol.getStorageType(), storageId, serverId);
				// A server that cannot be resolved drops its orphaned volumes from this run
				// instead of failing the pass.
				if (server == null) {
					continue;
				}
				serverMap.put(serverId, server);

			}

			// Group by storage server
			List<StorageCatalogVolume> orphanedVolumesOnServer = orphanedVolumes.get(server);
			// Lazily creates each server's list, keyed by the server object taken from serverMap.
			if (orphanedVolumesOnServer == null) {
				orphanedVolumesOnServer = new ArrayList<StorageCatalogVolume>();
				orphanedVolumes.put(server, orphanedVolumesOnServer);
			}
			orphanedVolumesOnServer.add(catalogVol);
		}
		if (!orphanedVolumes.isEmpty()) {
			logger.info("There are orphaned volume snapshots need be condensed");
			condenseOrphanedVolumeSnapshot(jobId, orphanedVolumes);
		}

		// Condense catalog for protected snapshot copies
		for (Map.Entry<StorageServer, Set<DatabaseInfo.VolumeInfo>> protectedVolEntry : protectedVols.entrySet()) {
			StorageServer storageServer = protectedVolEntry.getKey();

			// When the backup preference is explicitly false, servers of type ibmsvc or ibmsvc2,
			// compared case-insensitively, are skipped; every other storage type is condensed.
			boolean okToCondense = true; // by default always run
			if ((condenseInBackup != null) && (condenseInBackup == false)) {

				if ((storageServer.getStorageType().compareToIgnoreCase("ibmsvc") == 0) || (storageServer.getStorageType().compareToIgnoreCase("ibmsvc2") == 0)) {
					// skip this, don't condense
					okToCondense = false;
					logger.info ("AppIbmSvcCat:CondenseInfo: CondenseSkip IBMSVC = true");
				}

			} else {
				// still ok to go
				okToCondense = true;
			}

			if (okToCondense) {

				logger.info ("AppIbmSvcCat:CondenseInfo: CondenseSkip IBMSVC = false");
				@SuppressWarnings("unchecked")
				List<String> snapshotPrefixes = (List<String>) taskContext.getJobsessionContext()
						.getProperty("JOB_CONTEXT_SNAPSHOT_LABELS");
				//set up the labels for cataloged
				if ((protectedVolEntry.getValue() != null) && (!protectedVolEntry.getValue().isEmpty())) {
					// Only the first volume's snap labels are taken for the whole server. addAll
					// makes no copy, so the list returned by the job context is extended in place.
					List<String> catlogedLabels = protectedVolEntry.getValue().iterator().next().getSnapLabels();
					snapshotPrefixes.addAll(catlogedLabels);
				}
				// Collect snapshot copies for condensing
				snapshotPrefixes.addAll(appProtectionUtils.getCatalogedSnapshotLabels(taskContext, subPolicyName, storageServer));
				// Consistency groups are condensed per server before the per-volume snapshot
				// records, using the combined prefix list.
				condenseStorageCatalogForConsistencyGroup(storageServer, snapshotPrefixes);

				Set<DatabaseInfo.VolumeInfo> volumes = protectedVolEntry.getValue();
				for (DatabaseInfo.VolumeInfo volume : volumes) {
					logger.info("Condensing catalog for volume:" + volume.getName());
					StorageVolume sourceVolume = null;
					StorageVolume incVolume = null;
					List<StorageCatalogSnapshot> snapshotsToCondense = null;
					// For incremental snapshots the live snapshots come from the incremental
					// volume, while catalog records are still looked up by the source volume's id.
					if(volume.isIncrementalSnasphsot())
					{
						incVolume = volume.getIncStorageVolume();
					}

					sourceVolume = volume.getStorageVolume();
					// For Pure storage this call also replaces cloudOnlyMap, which the loop below
					// reads, so it must come first.
					snapshotsToCondense = getStorageSnapshotsNotInStorage(storageServer, sourceVolume, volume.getSubPolicyName(), snapshotPrefixes, incVolume, volume);
					//got the cloud snapshot list
					
					for (StorageCatalogSnapshot snapshotCopy : snapshotsToCondense) {
						// preserve offloaded snapshots that only exist in the cloud
						if (cloudOnlyMap.containsKey(snapshotCopy.getName()) && snapshotCopy.getProtectionInfo().getSubPolicyType().equals("OFFLOAD")) {
							// A record is kept only when its name is cloud-only and its sub-policy
							// type is OFFLOAD; cloud-only names under other sub-policy types are
							// still condensed.
							logger.info ("Preserving catalog snapshot for offloaded snapshot=" + snapshotCopy.getPrimaryKey());
							continue;
						}
						
						logger.info("Condensing snapshot copy:" + snapshotCopy.getName());
						// Records reaching here had no same-named live snapshot and were not
						// masked.
						catCondense.condenseStorageCatalogSnapshot(snapshotCopy,
								this.catalogProviderContext, false);
					}
					// The mirror copy is handled with the mirror label list plus labels of
					// cataloged replication snapshots, and the live mirror volume is resolved
					// through a fresh session; any failure is logged so the remaining volumes
					// still run.
					if (volume.getMirrorVolume() != null) {
						logger.info ("Condensing catalog for mirror volume:" + volume.getMirrorVolume().getName());
						logger.info ("Condensing catalog for mirror server:" + volume.getMirrorVolumeServer().getName());
						try {
							snapshotPrefixes = (List<String>) taskContext.getJobsessionContext()
									.getProperty("JOB_CONTEXT_MIRROR_LABELS");
							snapshotPrefixes.addAll(getCatalogedSnapLabelsForReplication(taskContext.getJobsessionContext().getJobId(),
									volume.getSubPolicyType(), volume.getSubPolicyName()));
							condenseCatalog(volume.getMirrorVolumeServer(), 
									getStorageVolume(volume.getMirrorVolumeServer(), volume.getMirrorVolume().getId()),
									volume.getSubPolicyName(), snapshotPrefixes);
						} catch (Exception e) {
							logger.error("Failed to do condense for mirror volume :" + e.getMessage());
						}
					}
				}
			}
		} // for protectedVols
	}

	/**
	 * Condenses catalog snapshots and flash copies of volumes not protected in this run, server by
	 * server. Live names accumulate in liveSnapNames across all orphaned volumes of one server, so
	 * a name live on one volume keeps a same-named record on another volume of that server.
	 */
	private void condenseOrphanedVolumeSnapshot(String jobId,
			Map<StorageServer, List<StorageCatalogVolume>> orphanedVolumes) {
		// Refreshes subPolicyName from the policy info, since the flash-copy query below filters
		// on it.
		getSubPolicyName();
		
		for (Map.Entry<StorageServer, List<StorageCatalogVolume>> entry : orphanedVolumes.entrySet()) {
			StorageServer server = entry.getKey();
			
			boolean okToCondense = true; // by default always run
			// Unlike the protected-volume pass, only the type ibmsvc is matched here, so ibmsvc2
			// servers are condensed even when the backup preference is false.
			if ((condenseInBackup != null) && (condenseInBackup == false)) {
				if ((server.getStorageType().compareToIgnoreCase("ibmsvc") == 0)) {
					// skip this, don't condense
					okToCondense = false;
					logger.info ("AppIbmSvcCat:CondenseInfo: CondenseSkip IBMSVC = true");
				}
			} else {
				// still ok to go
				okToCondense = true;
			}
				
			if(okToCondense) {
				logger.info ("AppIbmSvcCat:CondenseInfo: CondenseSkip IBMSVC = false");
				// IBM SVC servers are asked for snapshot names by prefix; other servers list the
				// live snapshots of the volume.
				boolean isIbmSvc = (server instanceof IbmSvcStorageServer);
	
				// snapPrefixSet records prefixes already queried, so each prefix hits the array
				// once per server; example: records labelled A, A and B cause two queries.
				Set<String> snapPrefixSet = new HashSet<String>();
				Set<String> liveSnapNames = new HashSet<String>();
				for (StorageCatalogVolume volume : entry.getValue()) {
					String storageVolumeId = volume.getStorageVolumeId();
					List<StorageCatalogSnapshot> catalogSnapshots = catalogProviderContext
							.getStorageCatalogSnapshotCopies(storageVolumeId, server.getId(), jobId, null);
					Iterator<StorageCatalogSnapshot> iter = catalogSnapshots.iterator();
					// Check live snapshot existence for source volume.  If the snapshot doesn't exist, condense necessary database records For source volume
		
					while(iter.hasNext())
					{
						StorageCatalogSnapshot snap = iter.next();
						if(isIbmSvc) {
							// ibmsvc
							if ((snap.getProtectionInfo() != null) && (snap.getProtectionInfo().getSnapLabels() != null) && (snap.getProtectionInfo().getSnapLabels().size() > 0)) {
								// The first snap label of a record serves as its prefix for the
								// live-name lookup.
								String prefix = snap.getProtectionInfo().getSnapLabels().get(0);
								if (! snapPrefixSet.contains(prefix)) {
									snapPrefixSet.add(prefix);
									liveSnapNames.addAll(((IbmSvcStorageServer)server).getSnapshotNamesByPrefix(prefix));
								}
							}
						} else {
							// For other storage the live volume is re-read for every catalog
							// record; a failed lookup is ignored, leaving liveSnapNames as it was,
							// so the record is judged only against names gathered so far.
							try {
								StorageVolume liveVolume = server.getVolume(storageVolumeId, null);
								StorageSnapshot[] liveSnaps = liveVolume.getSnapshots();
		
								for (StorageSnapshot liveSnap : liveSnaps) {
									liveSnapNames.add(liveSnap.getName());
								}
							} catch (Exception e) {
								// ignore
							}		
						}
		
						// If the snapshot name exists on the live storage array, skip it.
						if (liveSnapNames.contains(snap.getName())) {
							continue;
						} else {
							// Records absent from the array are kept when their sub-policy type is
							// OFFLOAD; all others are condensed.
							if (snap.getProtectionInfo().getSubPolicyType().equals ("OFFLOAD")) {
								logger.info ("Preserving offloaded snapshot copy=" + snap.getName());
								continue;
							} else {
								logger.info("Condensing snapshot copy:" + snap.getName());
								catCondense.condenseStorageCatalogSnapshot(snap, catalogProviderContext, false);
								// Removing through the iterator keeps the loop valid while
								// dropping condensed records from the fetched list.
								iter.remove();
							}
						}
					}
		
					// Condense flash copies
					if (isIbmSvc) {
						// Flash copies are fetched by volume name and host with the current
						// subPolicyName; a null result skips this step.
						List<IBMSVCFlashCopy> fcs = catalogProviderContext.getFlashCopies(volume.getName(), volume.getHost(), jobId, subPolicyName);
						if (fcs != null) {
							for (IBMSVCFlashCopy fc : fcs) {
								// get all the live flash copies, but don't do that over and over for the same prefix
								if ((fc.getProtectionInfo() != null) && (fc.getProtectionInfo().getSnapLabels() != null) && (fc.getProtectionInfo().getSnapLabels().size() > 0)) {
									// Same once-per-prefix lookup as for snapshots, sharing
									// snapPrefixSet and liveSnapNames, so prefixes already seen in
									// the snapshot loop are not queried again.
									String prefix = fc.getProtectionInfo().getSnapLabels().get(0);
									if (! snapPrefixSet.contains(prefix)) {
										snapPrefixSet.add(prefix);
										liveSnapNames.addAll(((IbmSvcStorageServer)server).getSnapshotNamesByPrefix(prefix));
									}
								}
								if (liveSnapNames.contains(fc.getName())) {
									continue;
								} 
								// Flash copies are not screened by OFFLOAD sub-policy type as
								// snapshot records are.
								catCondense.condenseFlashCopy(fc, catalogProviderContext, false);
							}
						}
					}
				}
		
			}
		}
	}

	private Set<String> getCatalogedSnapLabelsForReplication(String jobId,
	        String subPolicyType, String subPolicyName) {
	    // Collects snap labels from at most 2048 base catalog snapshot records, starting at offset
	    // 0, that match jobId and subPolicyName; subPolicyType is not part of the filter. Returns
	    // null rather than an empty set when the query finds no records.
	    List<ApiFilterUtils.FilterSpec> filterSpecs =
	            ApiFilterUtils.getFilterSpec("jobId", "=", jobId);

	    filterSpecs =
	            ApiFilterUtils.addFilterSpec(filterSpecs,"protectionInfo.subPolicyName", "=", subPolicyName);
	    String filterString = ApiFilterUtils.getFilterString(filterSpecs);
	    Set<String> snapLabels = new HashSet<String>();
	    List<StorageCatalogSnapshot> scSnapshots = catalogProviderContext.query(new StorageCatalogSnapshot(), filterString, null, 0, 2048,
	            FilterCriteria.CollectionCriteria.BASEONLY.name());
	    if (scSnapshots != null && !scSnapshots.isEmpty()) {
	        for (StorageCatalogSnapshot scSnapshot : scSnapshots) {
	            if (scSnapshot.getProtectionInfo() != null) {
	                snapLabels.addAll(scSnapshot.getProtectionInfo().getSnapLabels());
	            }
	        }
	        return snapLabels;
	    }
	    return null;
	}

	/**
	 * @param node
	 * @param volume
	 * @param subPolicyName
	 * @param snapPrefixes
	 * @throws StorageConnectionException
	 * @throws StorageSnaspshotGetException
	 */
	private void condenseCatalog(StorageServer node, StorageVolume volume, String subPolicyName, List<String> snapPrefixes)
			throws StorageConnectionException,
			StorageSnaspshotGetException {
		// A volume helper chosen for the server and volume lists catalog snapshots absent from
		// storage for the given prefixes, sub-policy and job; each unmasked one is condensed with
		// the last argument true, unlike the primary snapshot path.
		StorageVolumeHelper volHelper = storageVolumeHelperFactory
				.getVolumeHelper(node, volume);

		List<StorageCatalogSnapshot>  snapshots = volHelper.getSnapshotsNotInStorage(volume, snapPrefixes, subPolicyName, this.taskContext.getJobsessionContext().getJobId());
		
		com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense catCondense = 
			new com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense();
		logger.info("Catalog: Number of snapshots for condensing:" + snapshots.size());
		for (StorageCatalogSnapshot snapshot : snapshots) {
			// Masked records are kept even when absent from storage.
			if (!snapshot.getProtectionInfo().isMasked()) {
				catCondense.condenseStorageCatalogSnapshot(snapshot, catalogProviderContext, true);
			} else {
				logger.info("Masked snap, skipping:"
						+ snapshot.getName());
			}
		}
	}

	/**
	 * Get storage snapshots in the catalog if they are not in the storage
	 * @param storageServer
	 * @param srcStorageVolume
	 * @param subPolicyName
	 * @param snapPrefixes
	 * @param incVol
	 * @param volInfo 
	 */
	private List<StorageCatalogSnapshot> getStorageSnapshotsNotInStorage(
			StorageServer storageServer, StorageVolume srcStorageVolume, String subPolicyName, List<String> snapPrefixes, StorageVolume incVol, DatabaseInfo.VolumeInfo volInfo) {
		// Returns unmasked catalog snapshot records of the volume that have no same-named live
		// snapshot; on a connection or snapshot read failure it returns what was gathered so far.
		// For Pure storage it also replaces cloudOnlyMap; the snapPrefixes argument is not read.
		List<StorageCatalogSnapshot> storageSnapshotsNotInStorage = new ArrayList<StorageCatalogSnapshot>();
		
		try {
				StorageSnapshot[] liveSnapshots = null;
				if (incVol != null) {
					liveSnapshots = incVol.getSnapshots();
				} else {
					liveSnapshots = srcStorageVolume.getSnapshots();
				}

				List<StorageCatalogSnapshot> snapshotCopiesInCatalog = null;

				// Records are fetched through two catalog calls, both keyed by the source volume's
				// id, and concatenated; addAll extends the list returned by the first call.
				snapshotCopiesInCatalog = catalogProviderContext
								.getStorageCatalogSnapshotCopies(srcStorageVolume.getId(),
										storageServer.getId(), taskContext.getJobsessionContext().getJobId(), subPolicyName);
				
				List<StorageCatalogSnapshot> snapshotCopiesByIdInCatalog = catalogProviderContext
						.getStorageCatalogSnapshotCopiesById(srcStorageVolume.getId(),
								storageServer.getId(), taskContext.getJobsessionContext().getJobId(), subPolicyName);
				
				snapshotCopiesInCatalog.addAll(snapshotCopiesByIdInCatalog);
				
				//if StorageCatalogSnapshot exists but the storage snapshot doesn't exist, we should remove the snapshot from catalog
				for (StorageCatalogSnapshot storageCatalogCopy : snapshotCopiesInCatalog) {
					// An empty live list flags nothing, so a volume without live snapshots keeps
					// all its catalog records; example: live [s1, s2] and catalog [s1, s3] yield
					// [s3].
					if (liveSnapshots.length > 0) {
						if (!doesStorageSnapshotInLiveSnapshots(storageCatalogCopy, liveSnapshots)) {
							if (!storageCatalogCopy.getProtectionInfo().isMasked()) {
								storageSnapshotsNotInStorage.add(storageCatalogCopy);
							} else {
								logger.info("Masked snap, skipping :"
										+ storageCatalogCopy.getName());
							}	
						}
					}				
				}
		} catch (StorageConnectionException | StorageSnaspshotGetException e) {
			logger.error("Failed to get snapshot copies from volume " + srcStorageVolume.getName() + " from "
					+ storageServer.getName());
		}

		// The type is lower-cased before comparing, so PURE and Pure also match.
		if (storageServer.getStorageType().toLowerCase().equals("pure")) {
			try {
				// Array snapshots are read from the source volume, not the incremental one, for
				// the comparison with the offload target.
				StorageSnapshot[] arraySnapshots = srcStorageVolume.getSnapshots();
				// we're giving only 1 snapshot, so send the name
				String cloudSnapName = volInfo.getStorageSnapshot().getName();
				// Takes the first configured offload target; an empty target list, a missing
				// snapshot or consistency group, or any lookup failure lands in the catch and
				// leaves cloudOnlyMap unchanged.
				List<? extends PureOffloadTarget> cloudSnapTarget = (List<? extends PureOffloadTarget>) (volInfo.getStorageConsistencyGroup().getConfiguredOffloadTargets());
				// but only 1 target when we have 1 snapshot, so take Index 0
				String offloadTarget = cloudSnapTarget.get(0).getName();
				List<StorageSnapshot> cloudSnapshots = srcStorageVolume.isCloudSnapshot(cloudSnapName,offloadTarget);
				
	    		// The map is replaced, not merged, so it reflects only the latest Pure volume that
	    		// got this far.
	    		cloudOnlyMap = getSnapshotsInCloudNotOnArray(cloudSnapshots, arraySnapshots);			
			} catch (Exception e) {
				logger.info ("No offload target configured for policy=" + subPolicyName);
			}
		}
		
		return storageSnapshotsNotInStorage;
	}

	// Gets all the snapshots that are in the cloud but not on the array
	private HashMap<String, String> getSnapshotsInCloudNotOnArray(List<StorageSnapshot> inCloud, StorageSnapshot[] onArray) 
	{
		// iterate over each one in cloud to see if it's on the array
		HashMap<String, String> cloudOnlyMap = new HashMap<String, String>();
		// Nested scan with exact name comparison; the labelled continue moves to the next cloud
		// snapshot once a match is found. Example: cloud [B, C] and array [A, B] give {C}. Cost
		// grows with cloud count times array count.
		outerLoop:
		for (StorageSnapshot cloud : inCloud) {
			for (StorageSnapshot array : onArray) {
				if (array.getName().equals(cloud.getName())) {
					// found it in the cloud/array, explicit skip
					continue outerLoop;
				}
			}
			// cloud but not array: add to HashMap
			logger.info ("Snapshot=" + cloud.getName() + " is offloaded to cloud but not on local storage");
			// Only the keys are read later; the empty-string values are placeholders.
			cloudOnlyMap.put(cloud.getName(), "");
		}
		return cloudOnlyMap;
	}
	
	
	/**
	 * True when the name starts with any prefix; a null or empty prefix list matches nothing, and
	 * an empty-string prefix matches every name. Example: name spp_db_01 with prefixes [spp_]
	 * matches.
	 */
	private boolean matchBySnapshotConsistencyGroupPrefix(String name, List<String> prefixes) {
		if (prefixes != null) {
			for (String prefix : prefixes) {
				if (name.startsWith(prefix))
					return true;
			}
		}

		return false;
	}
	
	
private List<StorageConsistencyGroup> getLiveConsistencyGroups(StorageServer storageServer,
			List<String> prefixes) throws StorageConnectionException, StorageConsistencyGroupGetException {
		// Lists the server's consistency groups with the argument false and keeps those whose
		// names match a prefix; connection and read errors propagate to the caller.
		StorageConsistencyGroup[] grps = storageServer.getConsistencyGroups(false);
		List<StorageConsistencyGroup> matchingCopies = new ArrayList<StorageConsistencyGroup>();
		List<String> names = new ArrayList<String>();
		for (StorageConsistencyGroup grp : grps) {
			if (matchBySnapshotConsistencyGroupPrefix(grp.getName(), prefixes)) {
				matchingCopies.add(grp);
				names.add(grp.getName());
			}
		}

		return matchingCopies;
	}
	
	private List<StorageCatalogConsistencyGroup> getCatalogedConsistencyGroups(String jobId, String subPolicyName) {
		// Queries at most 2048 base catalog consistency-group records for the job and sub-policy,
		// starting at offset 0.
		List<ApiFilterUtils.FilterSpec> filterSpecs =
				ApiFilterUtils.getFilterSpec("jobId", "=", jobId);

		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
				"protectionInfo.subPolicyName", "=", subPolicyName);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		return catalogProviderContext.query(new StorageCatalogConsistencyGroup(),
				filterString, null, 0, 2048,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
	}	
	
	
	public List<StorageCatalogConsistencyGroup> getCatalogedConsistencyGroups(List<String> snapPrefixes,
			String subPolicyName, String jobId) {

		// Parameter order here is prefixes, sub-policy, job, unlike the private overload's job,
		// sub-policy; this overload narrows that query's result by name prefix.
		List<StorageCatalogConsistencyGroup> grps = getCatalogedConsistencyGroups(jobId, subPolicyName);
		List<StorageCatalogConsistencyGroup> matchingCopies = new ArrayList<StorageCatalogConsistencyGroup>();
		for (StorageCatalogConsistencyGroup grp : grps) {
			if (matchBySnapshotConsistencyGroupPrefix(grp.getName(), snapPrefixes)) {
				matchingCopies.add(grp);
			}
		}
		return matchingCopies;
	}	

	
	private List<StorageCatalogConsistencyGroup> getStorageConsistencyGroupNotInStorage(StorageServer storageServer,
			List<String> snapPrefixes, String subPolicyName, String jobId)
					throws StorageConnectionException, StorageConsistencyGroupGetException {
		// Set difference by name: cataloged groups matching the prefixes whose names are not among
		// the live matching groups. liveNames is a list, so each check is a linear scan.
		List<String> liveNames = new ArrayList<String>();
		for (StorageConsistencyGroup grp : getLiveConsistencyGroups(storageServer, snapPrefixes)) {
			liveNames.add(grp.getName());
		}

		List<StorageCatalogConsistencyGroup> grpNotInStorage = new ArrayList<StorageCatalogConsistencyGroup>();
		List<String> names = new ArrayList<String>();
		for (StorageCatalogConsistencyGroup grp : getCatalogedConsistencyGroups(snapPrefixes, subPolicyName, jobId)) {
			if (!liveNames.contains(grp.getName())) {
				grpNotInStorage.add(grp);
				names.add(grp.getName());
			}
		}

		return grpNotInStorage;
	}
	
	private void getSubPolicyName() {
		// Sets the subPolicyName field rather than returning it, and only when the policy has a
		// SNAPSHOT storage backup; otherwise the field keeps its previous value, which may be
		// null. The policy info property must be present in the job context.
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext
				.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		if (swfPolicyInfo.isStorageBackup("SNAPSHOT")) {
			subPolicyName = swfPolicyInfo.getStoragePrimarySnapshotSubPolicyName();
		}
	}

	public Set<String> getCatalogedSnapshotLabels(StorageServer node) {

		// Collects snap labels from at most 8192 base catalog snapshots filtered by job, the
		// current subPolicyName and a storageId equal to the given node's id; records with null
		// label lists are skipped and duplicates collapse in the set.
		Set<String> labels = new HashSet<String>();

		List<ApiFilterUtils.FilterSpec> filterSpecs =
				ApiFilterUtils.getFilterSpec("jobId", "=", taskContext.getJobsessionContext().getJobId());

		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageId", "=", node.getId());
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogSnapshot> snapshots = catalogProviderContext.query(new StorageCatalogSnapshot(), 
				filterString, null, 0, 8192, FilterCriteria.CollectionCriteria.BASEONLY.name());

		for (StorageCatalogSnapshot snap : snapshots) {
			if (snap.getProtectionInfo().getSnapLabels() != null) {
				labels.addAll(snap.getProtectionInfo().getSnapLabels());
			}
		}

		return labels;
	}	
	
	private void condenseStorageCatalogForConsistencyGroup(StorageServer storageServer,
			List<String> snapPrefixes)
					throws StorageConnectionException, StorageConsistencyGroupGetException {
		// Refreshes subPolicyName first because the catalog query below filters on it.
		getSubPolicyName();
		List<StorageCatalogConsistencyGroup> grps = getStorageConsistencyGroupNotInStorage(storageServer,
				snapPrefixes, subPolicyName, taskContext.getJobsessionContext().getJobId());
		com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense catCondense = new com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense();
		logger.info("Number of consistency groups for condensing:" + grps.size());
		for (StorageCatalogConsistencyGroup grp : grps) {
			logger.info(("grp for condensing:" + grp.getName()));
			// Consistency groups are condensed through a local helper instance with the last
			// argument true.
			catCondense.condenseStorageConsistencyGroup(grp, this.catalogProviderContext, true);
		}
	}	
	
	/**
	 * Check the catalog storage snapshots are in the live storage server volume's snapshot
	 *
	 * @param storageCatalogCopy
	 * @param liveSnapshots
	 */
	private boolean doesStorageSnapshotInLiveSnapshots(
			StorageCatalogSnapshot storageCatalogCopy, StorageSnapshot[] liveSnapshots) {
		// Exact, case-sensitive name match against each live snapshot; an empty array returns
		// false.
		for (StorageSnapshot snapshot : liveSnapshots) {
			String catName = storageCatalogCopy.getName();
			String liveFCName = snapshot.getName();
			if (catName.equals(liveFCName)) {
				return true;
			}
		}

		return false;
	}

	private void condenseCatalogIbm(TaskContext taskContext) {
		// Runs over every protected server: consistency groups are handled only for IBM SVC
		// servers, but flash-copy records are compared for all volumes, and those absent from live
		// snapshots are condensed through the shared helper.
		@SuppressWarnings("unchecked")
		Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> protectedVols =
				(Map<StorageServer, Set<DatabaseInfo.VolumeInfo>>) taskContext
				.getJobsessionContext().getProperty("JOB_CONTEXT_STORAGE_PROTECTED_VOLS");

		if (protectedVols == null) {
			logger.info("There are no volumes for condensing");
			return;
		}

		@SuppressWarnings("unchecked")
		List<String> snapshotPrefixes = (List<String>) taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_SNAPSHOT_LABELS");

		for (Map.Entry<StorageServer, Set<DatabaseInfo.VolumeInfo>> protectedVolEntry : protectedVols.entrySet()) {
			StorageServer storageServer = protectedVolEntry.getKey();
			// Reads subPolicyName as left by earlier steps; getFlashCopiesNotInStorage overwrites
			// it per volume, so every server after the first sees the last volume's sub-policy.
			condenseCatalogForConsistencyGroup(storageServer, snapshotPrefixes);

			Set<DatabaseInfo.VolumeInfo> volumes = protectedVolEntry.getValue();
			for (DatabaseInfo.VolumeInfo volume : volumes) {
				logger.info("Condensing catalog for IBM volume:" + volume.getName());
				List<IBMSVCFlashCopy> flashCopiesToCondense = null;
				flashCopiesToCondense = getFlashCopiesNotInStorage(storageServer, volume, snapshotPrefixes);
				for (IBMSVCFlashCopy flashCopy : flashCopiesToCondense) {
					logger.info("Condensing flashcopy:" + flashCopy.getName());
					catCondense.condenseFlashCopy(flashCopy, this.catalogProviderContext, false);
				}
			}
		}
	}

	private List<IBMSVCFlashCopy> getFlashCopiesNotInStorage(
			StorageServer storageServer,
			DatabaseInfo.VolumeInfo volume,
			List<String> snapPrefixes) {
		List<IBMSVCFlashCopy> fcsNotInStorage = new ArrayList<IBMSVCFlashCopy>();
		// The incremental volume supplies the live snapshots when present; catalog flash copies
		// are still looked up by the source volume's name and the server's name.
		StorageVolume srcStorageVolume = volume.getStorageVolume();
		StorageVolume incVolume = null;
		if(volume.isIncrementalSnasphsot())
		{
			incVolume = volume.getIncStorageVolume();
		}
		// Overwrites the shared subPolicyName with this volume's, which later steps also read.
		subPolicyName = volume.getSubPolicyName();

		try {

			StorageSnapshot[] liveSnapshots = null;
			if(incVolume != null)
			{
				liveSnapshots = incVolume.getSnapshots();
			} else {
				liveSnapshots = srcStorageVolume.getSnapshots();  // Get all snapshots
			}

			List<IBMSVCFlashCopy> flashCopiesInCatalog = catalogProviderContext
					.getFlashCopies(srcStorageVolume.getName(), storageServer.getName(), taskContext.getJobsessionContext().getJobId(), subPolicyName);
			// There is no guard for an empty live list here, so with no live snapshots every
			// cataloged flash copy of the volume is returned; a read failure returns an empty
			// list.
			for (IBMSVCFlashCopy flashCopy : flashCopiesInCatalog) {
				if (!doesFlashCopyInLiveSnapshots(flashCopy, liveSnapshots)) {
					fcsNotInStorage.add(flashCopy);
				}
			}
		} catch (StorageConnectionException | StorageSnaspshotGetException e) {
			logger.error("Failed to get flashcopies from volume " + srcStorageVolume.getName() + " from "
					+ storageServer.getName());
		}

		return fcsNotInStorage;
	}

	private void condenseCatalogForConsistencyGroup(StorageServer storageServer,
			List<String> snapPrefixes) {
		// Only IBM SVC servers are handled; any other type returns at once.
		if (!(storageServer instanceof IbmSvcStorageServer))
			return;

		IbmSvcStorageServer server = (IbmSvcStorageServer) storageServer;
		// The provider node is built from the server's name, id and client; if the client cannot
		// be obtained the stack trace is printed and the node is used without one.
		IBMProviderNode node = new IBMProviderNode();
		node.setName(server.getName());
		node.setId(server.getId());
		try {
			node.setClient(server.getStorage().getClient());
		} catch (StorageConnectionException e) {
			e.printStackTrace();
		}
		IBMVolumeHelper volHelper = ibmVolumeHelperFactory.getVolumeHelper(node, null);
		// The helper is built without a volume, since the lookup covers the server's consistency
		// groups for the prefixes, the current subPolicyName and the job.
		List<IBMSVCFCConsistGroup> grps = volHelper.getConsistencyGroupNotInStorage(snapPrefixes, subPolicyName,
				this.taskContext.getJobsessionContext().getJobId());
		com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense catCondense = 
			new com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense();
		logger.info("Number of snapshots for condensing:" + grps.size());
		for (IBMSVCFCConsistGroup grp : grps) {
			// Each group is condensed through a local helper instance with the last argument true.
			catCondense.condenseFCConsistencccyGroup(grp, this.catalogProviderContext, true);
		}

	}

	/**
	 * Check the catalog flashcopies are in the live storage server volume's snapshot
	 * @param flashCopy
	 * @param liveSnapshots
	 */
	private boolean doesFlashCopyInLiveSnapshots(IBMSVCFlashCopy flashCopy, StorageSnapshot[] liveSnapshots) {
		// Same exact name comparison as doesStorageSnapshotInLiveSnapshots, applied to flash-copy
		// records; an empty array yields false, which makes getFlashCopiesNotInStorage return
		// every record.
		for (StorageSnapshot snapshot : liveSnapshots) {
			String catFCName = flashCopy.getName();
			String liveFCName = snapshot.getName();
			if (catFCName.equals(liveFCName)) {
				return true;
			}
		}

		return false;
	}	
}
