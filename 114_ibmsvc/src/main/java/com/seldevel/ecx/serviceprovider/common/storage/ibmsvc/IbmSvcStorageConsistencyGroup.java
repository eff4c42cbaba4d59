/*
 * Adapts an IBM SVC FlashCopy consistency group to the generic StorageConsistencyGroup interface,
 * turning each call into provider requests made through the owning storage's client. A cached
 * group record supplies the primary key for lookups; getVolumes and removeVolumes replace that
 * cache, while most other methods fetch the group fresh. Full snapshots prepare the group, poll
 * for the Prepared status and then start it. Incremental snapshots first retune mapping rates and
 * stop remote-copy mirrors on target volumes, prepare with restore, start, optionally wait for
 * copying, then restart stopped mirrors on source volumes. addVolume builds the target volume and
 * FlashCopy mapping that place a source volume in the group.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogConsistencyGroup;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCCondenseReq;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupPrepareParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeDeleteParam;
import com.seldevel.ecx.serviceprovider.common.storage.SafeguardParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupAddVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupDestroySnapshotException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetSnapshotException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupRemoveVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.util.IbmSvcStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbmSvcStorageConsistencyGroup extends IbmSvcStorageObject
	implements StorageConsistencyGroup {
	private static final Logger logger = LoggerFactory.getLogger(IbmSvcStorageConsistencyGroup.class.getSimpleName());
	/**
	 * Cached group record; its primary key is the handle every provider lookup uses, and
	 * getVolumes and removeVolumes overwrite it with a freshly fetched copy.
	 */
	IBMSVCFCConsistGroup consistencyGroup;
	IbmSvcStorage ibmStorage;
	IbmSvcStorageServer ibmServer;

	/**
	 * Set to true by addVolume when the params request incremental snapshots; nothing in this
	 * class sets it back to false, so it stays true for the life of the instance.
	 */
	boolean isIncremental = false;

	/**
	 * The object key joins the server key and the group primary key with a colon, so server key
	 * "srv1" and group key "5" give "srv1:5"; the bare primary key and group name are passed on as
	 * id and name.
	 */
	public IbmSvcStorageConsistencyGroup(IbmSvcStorageServer server, IBMSVCFCConsistGroup ibmCg) {
		super(server.getKey() + ":" + ibmCg.getPrimaryKey(), ibmCg.getPrimaryKey(), ibmCg.getName());
		this.consistencyGroup = ibmCg;
		this.ibmServer = server;

	}
	public IBMSVCFCConsistGroup getConsistencyGroup()
	{return consistencyGroup;}

	/**
	 * Resolves the storage through the server on each call instead of reading a field.
	 */
	public IbmSvcStorage getIbmStorage()
	{ return ibmServer.getStorage();}

	@Override
	IbmSvcStorageObject getParent() {
		return ibmServer;
	}
	/**
	 * Fetches the group fresh and returns a snapshot for the first mapping whose source volume id
	 * equals the given volume's id. It throws both when the group cannot be fetched and when no
	 * mapping matches. The volume argument must be an IbmSvcStorageVolume, because it is cast for
	 * the snapshot.
	 */
	@Override
	public StorageSnapshot getSnapshot(StorageVolume volume) throws StorageConnectionException, StorageSnaspshotGetException {
		IbmSvcStorageUtils.debugLog(logger, "getSnapshot: " + consistencyGroup.getPrimaryKey() + ", volume: " + volume.getId());
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		IBMSVCFCConsistGroup grp = ibmProv.getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
		if(grp != null) {
			for(IBMSVCFlashCopy fc : grp.getFlashCopies()) {
				if(fc.getSourceVolumeId().equals(volume.getId())) {
					IBMSVCVolume vol = ibmProv.getVolume(client, fc.getSourceVolumeId());
					return new IbmSvcStorageSnapshot((IbmSvcStorageVolume)volume, fc, vol, null);
				}
			}
		}
		throw new StorageSnaspshotGetException(storage, server, "Invalid storage volume for consistency group", null);
	}
	/**
	 * Two paths. Incremental params condense each target volume's snapshots one by one and then
	 * sweep orphaned mappings; otherwise a single group-wide condense request carries the age,
	 * instance count and name prefixes.
	 */
	@Override
	public void condense(int ageInDays, int numInstances, List<String> snapshotPrefixes, StorageParams params) throws StorageConnectionException, StorageSnapshotCondenseException {
		IbmSvcStorageUtils.debugLog(logger, "condense: " + consistencyGroup.getPrimaryKey());


		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();

        if (params != null && params.isIncrementalSnapshot()){
        	// Uses the cached group first and refetches it only when it has no mapping array; if
        	// the refetch still yields none, nothing is condensed.
        	IBMSVCFCConsistGroup grp = getConsistencyGroup();
			IBMSVCFlashCopy[] incFcs = grp.getFlashCopies();
			if (incFcs == null) {
				// Refresh and retry
				grp = ibmProv.getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), IBMSVCProvider.LogLevel.INFO);
				incFcs = grp.getFlashCopies();
			}
			if (incFcs != null) {
				// Starts empty so that the first non-null time any volume returns replaces it; it
				// stays empty only when every volume returned null, which skips the orphan sweep
				// below.
				String lastCondenseTime = "";
				// Collects the IBM volume ids already handled here, so the orphan sweep can tell
				// them apart from volumes not reached through this group.
				Set<String> parsedVolumeIds = new HashSet<String>();
				for (IBMSVCFlashCopy incFc : incFcs) {
					String incVolumeId = incFc.getTargetVolumeId();

					try {
						// A target volume that cannot be found aborts the whole condense with the
						// wrapped exception; volumes after it in the array are not processed.
						IbmSvcStorageVolume storageVolume = (IbmSvcStorageVolume)server.getVolume(incVolumeId);
						parsedVolumeIds.add(storageVolume.getIbmVolume().getIbmSvcVolumeId());
						String volLastCondenseTime = storageVolume.condenseSnapshots2(ageInDays, numInstances, snapshotPrefixes);
						// Keeps the lexicographically greatest non-null condense time returned by
						// any volume.
						if (volLastCondenseTime != null && volLastCondenseTime.compareTo(lastCondenseTime) > 0) {
							lastCondenseTime = volLastCondenseTime;
						}
					} catch (StorageVolumeGetException | StorageVolumeNotFoundException e) {
						logger.info("Incremental snpashot condense failed with an exception "+e.getLocalizedMessage());
						throw new StorageSnapshotCondenseException(storage, server, e.getMessage(), e);
					}
				}

				if (!lastCondenseTime.isEmpty()) {
					// Failures while sweeping orphaned mappings are only logged, so a condense
					// whose per-volume work succeeded still returns normally.
					try {
						// Try and condense orphaned FlashCopies
						ibmProv.condenseIncFlashCopies(client, new HashSet<String>(snapshotPrefixes), parsedVolumeIds, lastCondenseTime);
					} catch (Exception e) {
						logger.info("Got exception when trying to condense orphaned flashcopies", e);
					}
				}
			}
		} else {
			// Any failure of the group-wide request, checked or unchecked, is rethrown as a
			// condense exception.
			try {
				IBMSVCCondenseReq condenseReq = new IBMSVCCondenseReq();
				condenseReq.setAgeInDays(ageInDays);
				condenseReq.setNumInstances(numInstances);
				condenseReq.setFlashCopyPrefixes(snapshotPrefixes);
				ibmProv.consistencyGroupCondense(client, condenseReq);

			} catch(Exception e)
			{throw new StorageSnapshotCondenseException(storage, server, e.getMessage(), e);}
		}
	}
	/**
	 * Hands the cached group record to the provider's condenseFccg call; any failure is wrapped as
	 * a delete exception. destroyAsyncSnapshot reaches this path for non-incremental snapshots.
	 */
	@Override
	public void delete() throws StorageConnectionException, StorageConsistencyGroupDeleteException {
		IbmSvcStorageUtils.debugLog(logger, "delete: " + consistencyGroup.getPrimaryKey());
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();

		try {
			storage.getProvider().condenseFccg(client, consistencyGroup);
			return;
		}catch(Exception e)
		{throw new StorageConsistencyGroupDeleteException(storage, server, e.getMessage(), e);}
	}

	/**
	 * Rebuilds the volume list from the group's mappings, returning one volume per distinct source
	 * volume id. As a side effect the cached group record is replaced by the fetched one.
	 */
	public List<StorageVolume> getVolumes() throws StorageConnectionException, StorageVolumeGetException {
		IbmSvcStorageUtils.debugLog(logger, "getVolumes: " + consistencyGroup.getPrimaryKey());

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();

		List<StorageVolume> result = new ArrayList<>();
		try {
			IBMSVCFCConsistGroup fccg = provider.getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
			this.consistencyGroup = fccg;
			IBMSVCFlashCopy[] fcs = fccg.getFlashCopies();

			if(fcs != null){
				// Several mappings can share one source, for example one source feeding two
				// targets; this list makes sure such a source is fetched and added only once.
				List<String> addedVolumeIds = new ArrayList<>();
				for(IBMSVCFlashCopy fc : fcs) {
					if ((fc.getSourceVolumeId() != null) && (!addedVolumeIds.contains(fc.getSourceVolumeId()))) {
						IBMSVCVolume volume = provider.getVolume(client, fc.getSourceVolumeId());
						result.add(new IbmSvcStorageVolume(server, volume));
						addedVolumeIds.add(fc.getSourceVolumeId());
					}
				}
			}

		}
		catch(XSBException e) {
			throw new StorageVolumeGetException(getStorage(), server, e.getMessage(), e);
		}
		return result;
	}
	/**
	 * Adds a source volume to the group by creating a new target volume and a FlashCopy mapping
	 * from the source into this group. The volume argument must be an IbmSvcStorageVolume. Any
	 * failure after the target volume exists force-deletes that target before the wrapped
	 * exception is rethrown.
	 */
	@Override
	public void addVolume(StorageVolume volume, String name, StoragePool pool, StorageParams params)
		throws StorageConnectionException, StorageConsistencyGroupAddVolumeException {
		IbmSvcStorageUtils.debugLog(logger, "addVolume: " + consistencyGroup.getPrimaryKey() + volume.getId());
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();

		IbmSvcStorageVolume ibmVolume = (IbmSvcStorageVolume)volume;
		IBMSVCVolume flashCopyVolume = null;
		if (params != null && params.isIncrementalSnapshot()) {
			isIncremental = params.isIncrementalSnapshot();
		}
		// A missing stretch flag or null params both mean no stretching.
		boolean stretchVolume = false;
		if ((params != null) && (params.getStretchVolume() != null)) {
			stretchVolume = params.getStretchVolume().booleanValue();
		}
		boolean safeguarded = false;
		if (params != null) {
			safeguarded = params.isSafeguarded();
		}
		logger.info("stretching volume: " + stretchVolume);
		try {
			// Pool choice: a safeguarded request uses the pool returned by getSafeuardedPoolId;
			// otherwise the given pool wins, else the source volume's own mdisk group.
			String mDiskID = null;
			if (safeguarded) {
				mDiskID = IbmSvcStorageVolume.getSafeuardedPoolId(provider, client, ibmVolume.getIbmVolume());
			} else {
				mDiskID = (pool != null) ? pool.getId() : ibmVolume.getMdiskGroupId();
				// The source is refetched here so its copy list reflects the storage's current
				// state and not the cached volume object.
				if (stretchVolume) {
					IBMSVCVolume source = provider.getVolume(client, ibmVolume.getId());

					// A mirrored source places the target on both copies' pools
					if (isMirroredVolume(source) && (source.getCopies() != null) && (source.getCopies().length > 1)) {
						String uid1 = source.getCopies()[0].getMdiskGrpId();
						String uid2 = source.getCopies()[1].getMdiskGrpId();
						// The joined ids name one pool for each copy, so copies in groups "3" and
						// "7" give "3:7".
						mDiskID = uid1 + ":" + uid2;
					}
				}
			}

			logger.info("ADD VOLUME: " + mDiskID);

			// Both stay null for non-safeguarded volumes, leaving createVolume to apply its own
			// sizing, while the node comes from the provider.
			String rsize = null;
			String node = null;
			if (safeguarded) {
				// Safeguarded targets get rsize "2%" and must sit on the source's preferred node.
				rsize = "2%";
				node = ibmVolume.getIbmVolume().getPreferredNodeId();
				// The cached volume may lack a preferred node, so it is fetched again; a second
				// null aborts with an exception that the catch below wraps.
				if (node == null) {
					IBMSVCVolume volume1 = provider.getVolume(client, ibmVolume.getIbmVolume().getPrimaryKey());
					node = volume1.getPreferredNodeId();
					if (node == null) {
						String msg = "Volume " + ibmVolume.getIbmVolume().getName() + " has no preferred node id";
						logger.error(msg);
						throw new XSBException(msg);
					}
				}
			} else {
				node = provider.getVolumeNodeId(client, ibmVolume.getIbmVolume());
			}

			// From here on flashCopyVolume is non-null, so any later failure triggers the cleanup
			// in the catch block.
			flashCopyVolume = ibmVolume.createVolume(name, mDiskID, client, provider, false, rsize, node);

			IBMSVCFlashCopyCreateParam param = new IBMSVCFlashCopyCreateParam();
			// The mapping joins the group by its name rather than its primary key.
			param.setConsistgrp(getName());
			// Preference values take priority over the configuration defaults for both clean rate
			// and copy rate.
			Integer cleanRate = (Integer)PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.cleanRate");
			if (cleanRate != null) {
				param.setCleanrate(String.valueOf(cleanRate));
			} else {
				param.setCleanrate(IbmSvcStorageUtils.getCleanRateFromConfig());
			}
			Integer copyRate = (Integer)PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.copyRate");
			if (copyRate != null) {
				param.setCopyrate(String.valueOf(copyRate));
			} else {
				param.setCopyrate(IbmSvcStorageUtils.getCopyRateFromConfig());
			}
			param.setTargetVolumeId(flashCopyVolume.getPrimaryKey());
			param.setName(name);

			// Incremental mappings replace the rates chosen above: configuration defaults first,
			// then preference overrides, and the mapping is flagged incremental.
			if ((params != null) && (params.isIncrementalSnapshot())) {
				String flashCopyIncrementalCopyRate =  IbmSvcStorageUtils.getIncrementalCopyRateFromConfig();
				Integer incrCopyRate = (Integer)PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.incremental.copyRate");
				if (incrCopyRate != null) {
					flashCopyIncrementalCopyRate = String.valueOf(incrCopyRate);
				}
				param.setCopyrate(flashCopyIncrementalCopyRate);

				String flashCopyIncrementalCleanRate = IbmSvcStorageUtils.getIncrementalCleanRateFromConfig();
				Integer incrCleanRate = (Integer)PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.incremental.cleanRate");

				if (incrCleanRate != null) {
					flashCopyIncrementalCleanRate = String.valueOf(incrCleanRate);
					param.setCleanrate(flashCopyIncrementalCleanRate);
				}
				// The incremental clean rate always ends up applied, whether it came from the
				// preference or the configuration.
				param.setCleanrate(flashCopyIncrementalCleanRate);

				param.setIncremental(Boolean.TRUE);
			}
			// The mapping is created from the caller's volume id to the new target.
			provider.mkFCMap(client, volume.getId(), param);
			return;
		} catch (Exception e) {
			// Cleanup errors are swallowed so that the original cause is the one reported.
			try {
				if(flashCopyVolume != null) {
					IBMSVCVolumeDeleteParam param = new IBMSVCVolumeDeleteParam();
					param.setForce(true);
					provider.deleteVolume(client, flashCopyVolume.getPrimaryKey(), param);
				}
			} catch(Exception e1) {}
			throw new StorageConsistencyGroupAddVolumeException(storage, server, e.getMessage(), e);
		}
	}

	/**
	 * True only when the volume reports exactly two copies; null counts as not mirrored.
	 */
	private static boolean isMirroredVolume(IBMSVCVolume volume) {
		if ((volume != null) && (volume.getCopyCount().intValue() == 2)) {
			return true;
		}
		return false;
	}

	/**
	 * Detaches every mapping whose source id appears in volumeIds, then refetches the group only
	 * if something changed and caches the result. Ids with no matching mapping are ignored
	 * silently.
	 */
	@Override
	public void removeVolumes(List<String> volumeIds)
		throws StorageConnectionException, StorageConsistencyGroupRemoveVolumeException {
		IbmSvcStorageUtils.debugLog(logger, "removeVolumes: " + consistencyGroup.getPrimaryKey());
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();

		try {
			IBMSVCFCConsistGroup fccg = provider.getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
			IBMSVCFlashCopy[] fcs = fccg.getFlashCopies();

			boolean removed = false;
			if ((fcs != null) && (fcs.length > 0)) {
				for (IBMSVCFlashCopy fc : fcs) {
					if(fc.getSourceVolumeId() != null && volumeIds.contains(fc.getSourceVolumeId())) {
						removeFcFromFccg(client, provider, fc);
						removed = true;
					}
				}
			}

			// Without a change, the group fetched at the start is already current, so the second
			// fetch is skipped.
			if (removed) {
				fccg = provider.getFCConsistGroup(client, this.consistencyGroup.getPrimaryKey(), null);
			}
			this.consistencyGroup = fccg;
			return;
		}
		catch(XSBException e) {
			throw new StorageConsistencyGroupRemoveVolumeException(getStorage(), server, e.getMessage(), e);
		}
	}

	/**
	 * Changes a single mapping's consistency-group setting to "0"; removeVolumes calls it once per
	 * matched mapping.
	 */
	private void removeFcFromFccg(IBMSVCClient client, IBMSVCProvider provider, IBMSVCFlashCopy fc) {
		IBMSVCFlashCopyChangeParam param = new IBMSVCFlashCopyChangeParam();
		param.setConsistGroup("0");

		provider.changeFlashCopy(client, fc.getPrimaryKey(), param);
	}

	/**
	 * This overload taking options always throws a create exception.
	 */
	public StorageConsistencyGroupSnapshot createSnapshot(String prefix, Boolean replicate, Boolean isAutoDelete, StorageParams params, Object options)
		throws StorageConnectionException, StorageSnaspshotCreateException {
		throw new StorageSnaspshotCreateException(getStorage(), getServer(), "Not implemented", null);
	}
	/**
	 * Takes a snapshot of the whole group. Incremental params use the incremental
	 * prepare-and-start path. Otherwise the group is prepared, polled until Prepared, then
	 * started, and the returned snapshot object wraps this group.
	 */
	@Override
	public StorageConsistencyGroupSnapshot createSnapshot(String prefix, Boolean replicate, Boolean isAutoDelete, StorageParams params)
		throws StorageConnectionException, StorageSnaspshotCreateException {
		IbmSvcStorageUtils.debugLog(logger, "createSnapshot: " + consistencyGroup.getPrimaryKey());
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();

		if (params != null && params.isIncrementalSnapshot()) {
			preparendStartIncrementalFlashcopyConsistencyGroup();
			return new com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.IbmSvcStorageConsistencyGroupSnapshot(this);
		}
		IBMSVCFCConsistGroup grp = ibmProv.getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
		try {
			IBMSVCFCConsistGroupPrepareParam param = new IBMSVCFCConsistGroupPrepareParam();
			// Safeguarding is requested when the params mark it directly or carry safeguard
			// retention days.
			boolean safeguarded = (params != null) && (params.isSafeguarded() || ((params.getSafeguardParams() != null) && (params.getSafeguardParams().getRetentiondays() != null)));
			ibmProv.prepareFCConsistGroup(client, grp.getPrimaryKey(), param, safeguarded, null);
		}
		catch(Exception e) {
			throw new StorageSnaspshotCreateException(storage, server, e.getMessage(), e);
		}

		// Polls every 30 seconds. The check at ntry 21 is the last, so there are 22 polls and 21
		// sleeps, about 10.5 minutes. A timeout is only logged and the start below is still
		// attempted.
		int ntry = 0;
		while(true){
			grp = ibmProv.getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
			if(grp.getStatus().equalsIgnoreCase("Prepared")) {
				break;
			}
			else if(ntry > 20) {
				logger.error("Prepare consistency group : " + grp.getName() + " failed on storage " + storage.getName());
				break;
			}
			try {Thread.sleep(30000);}
			catch(InterruptedException e){
				// Restores the interrupt flag before failing so that callers can still see the
				// interruption.
				Thread.currentThread().interrupt();
				throw new StorageSnaspshotCreateException(storage, server, "Interrupted while waiting for consistency group " + grp.getName() + " to be prepared", e);
			}
			ntry++;
		}

		try {
			IBMSVCFCConsistGroupStartParam param = new IBMSVCFCConsistGroupStartParam();

			// Retention days are copied even when they are null, provided safeguard params exist.
			if(null != params && params.getSafeguardParams() != null)
				param.setRetentiondays(params.getSafeguardParams().getRetentiondays());

			ibmProv.startFCConsistGroup(client, grp.getPrimaryKey(), param, null);
		}
		catch(Exception e) {
			throw new StorageSnaspshotCreateException(storage, server, e.getMessage(), e);
		}
		return new com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.IbmSvcStorageConsistencyGroupSnapshot(this);
	}

	/**
	 * Performs only the prepare half of an async snapshot; startAsyncSnapshot is the second half.
	 * The non-incremental path polls on the same 30-second schedule as createSnapshot, and after a
	 * timeout it logs an error and returns without throwing.
	 */
	public void prepareAsyncSnapshot(String prefix, Boolean replicate, Boolean isAutoDelete, StorageParams params)
		throws StorageConnectionException, StorageSnapshotPrepareException {
		IbmSvcStorageUtils.debugLog(logger, "prepareAsyncSnapshot: " + consistencyGroup.getPrimaryKey());

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();

		// The incremental prepare reports create exceptions, which are rewrapped here as prepare
		// exceptions.
		if (params != null && params.isIncrementalSnapshot()) {
			try {
				prepareIncrementalFlashcopyConsistencyGroup(consistencyGroup);
				return;
			} catch (StorageSnaspshotCreateException e) {
				throw new StorageSnapshotPrepareException(storage, server, e.getMessage(), e);
			}
		}

		IBMSVCFCConsistGroup grp = ibmProv.getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
		try {
			IBMSVCFCConsistGroupPrepareParam param = new IBMSVCFCConsistGroupPrepareParam();
			boolean safeguarded = (params != null) && (params.isSafeguarded() || ((params.getSafeguardParams() != null) && (params.getSafeguardParams().getRetentiondays() != null)));
			ibmProv.prepareFCConsistGroup(client, grp.getPrimaryKey(), param, safeguarded, null);
		}
		catch(Exception e) {
            throw new StorageSnapshotPrepareException(storage, server, e.getMessage(), e);
		}
		int ntry = 0;
		while(true){
			grp = ibmProv.getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
			if(grp.getStatus().equalsIgnoreCase("Prepared")) {
				return;
			}
			else if(ntry > 20) {
				break;
			}
			try {Thread.sleep(30000);}
			catch(InterruptedException e){
				Thread.currentThread().interrupt();
				throw new StorageSnapshotPrepareException(storage, server, "Interrupted while waiting for consistency group " + grp.getName() + " to be prepared", e);
			}
			ntry++;
		}
		logger.error("Prepare consistency group : " + grp.getName() + " failed on storage " + storage.getName());
	}

    /**
     * The overload taking options always throws a start exception.
     */
    public void startAsyncSnapshot(Object options) throws StorageConnectionException, StorageSnapshotStartException {
		throw new StorageSnapshotStartException(getStorage(), getServer(), "Not implemented", null);
    }

	/**
	 * Starts the already prepared group, passing retention days only when safeguard params exist
	 * and hold a non-null value.
	 */
	public void startAsyncSnapshot(StorageParams params) throws StorageConnectionException, StorageSnapshotStartException {
		IbmSvcStorageUtils.debugLog(logger, "startAsyncSnapshot: " + consistencyGroup.getPrimaryKey());

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();

		try {
			IBMSVCFCConsistGroupStartParam param = new IBMSVCFCConsistGroupStartParam();
			if (params != null) {
				SafeguardParams safeguardParams = params.getSafeguardParams();
				if ((safeguardParams != null) && (safeguardParams.getRetentiondays() != null)) {
					param.setRetentiondays(safeguardParams.getRetentiondays());
				}
			}
			ibmProv.startFCConsistGroup(client, consistencyGroup.getPrimaryKey(), param, null);
		}
		catch(Exception e) {
            throw new StorageSnapshotStartException(storage, server, e.getMessage(), e);
		}
	}

	/**
	 * Makes no storage call and returns a one-element list that wraps this group.
	 */
	@Override
	public List<StorageConsistencyGroupSnapshot> getSnapshots() throws StorageConnectionException, StorageSnaspshotGetException {
		IbmSvcStorageUtils.debugLog(logger, "getSnapshots: " + consistencyGroup.getPrimaryKey());

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		List<StorageConsistencyGroupSnapshot> snapshots = new ArrayList<>();
		try {
			StorageConsistencyGroupSnapshot sCgSnap = new IbmSvcStorageConsistencyGroupSnapshot(this);
			return new ArrayList<StorageConsistencyGroupSnapshot>(Arrays.asList(sCgSnap));
		}
		catch(Exception e) {
            throw new StorageSnaspshotGetException(storage, server, e.getMessage(), e);
		}
	}
	@Override
	public PluginStorageCatalogConsistencyGroup getCatalogObject() {
		IbmSvcStorageUtils.debugLog(logger, "getCatalogObject: " + consistencyGroup.getPrimaryKey());

		return StorageCatalogUtil.getConsistencyGroupCatalogObject(this, consistencyGroup, getStorage(), getServer());
	}

	/**
	 * Both replication operations always throw a create exception.
	 */
	public StorageReplicationGroup[] getReplications(StorageSession session)
		throws StorageConnectionException, StorageReplicationCreateException {
		throw new StorageReplicationCreateException(getStorage(), getServer(), "Not implement", null);
	}

	public StorageReplicationGroup createReplication(String name, String prefix, StoragePool pool, StorageReplication.ReplicationParams options)
		throws StorageConnectionException, StorageReplicationCreateException {
		throw new StorageReplicationCreateException(getStorage(), getServer(), "Not implement", null);
	}

	public String getStartTime() {
		return consistencyGroup.getStartTime();
	}

	@Override
	public boolean isReplicationTarget() {
		return false;
	}

	/**
	 * Readies an incremental group for a new point in time. Each mapping gets incremental clean
	 * and copy rates, preference values overriding configuration, and mirrors on its target volume
	 * are stopped. A group already Prepared returns early; a copying group is stopped and awaited;
	 * the rest are prepared with restore set and polled. The parameter shadows the field of the
	 * same name.
	 */
	private void prepareIncrementalFlashcopyConsistencyGroup(IBMSVCFCConsistGroup consistencyGroup)
		throws StorageConnectionException, StorageSnaspshotCreateException {
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		String sourceNodeName = server.getName();

		// Iterating the array assumes the group has mappings; a null array would throw here.
		IBMSVCFCConsistGroup grp = ibmProv.getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
		IBMSVCFlashCopy[] fcs = grp.getFlashCopies();
		for(int i = 0; i < fcs.length; i++){
			IBMSVCFlashCopyChangeParam cParam = new IBMSVCFlashCopyChangeParam();
			cParam.setCleanRate(IbmSvcStorageUtils.getIncrementalCleanRateFromConfig());
			cParam.setCopyRate(IbmSvcStorageUtils.getIncrementalCopyRateFromConfig());
			Integer incrCopyRate = (Integer)PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.incremental.copyRate");
			if (incrCopyRate != null) {
				cParam.setCopyRate(String.valueOf(incrCopyRate));
			}
			Integer incrCleanRate = (Integer)PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.incremental.cleanRate");
			if (incrCleanRate != null) {
				cParam.setCleanRate(String.valueOf(incrCleanRate));
			}
			ibmProv.changeFlashCopy(client, fcs[i].getPrimaryKey(), cParam);
			IBMSVCVolume targetVolume = ibmProv.getVolume(client, fcs[i].getTargetVolumeId(), IBMSVCProvider.LogLevel.INFO);
			// Runs for each target before any state change, and can throw if a mirror on the
			// target is still copying with 90% progress or less.
			checkAndStopActiveMappingsOnVolume(targetVolume);

		}
		// Rates and mirrors have already been adjusted for every mapping even when this early
		// return is taken.
		if(grp.getStatus().equalsIgnoreCase("prepared")){
			//Already in prepared state
			return;
		}

		//Stop the consistency group
		IBMSVCFCConsistGroupStopParam stop = new IBMSVCFCConsistGroupStopParam();
		// Only a copying group is stopped; groups in other states go straight to prepare.
		if(grp.getStatus().equalsIgnoreCase("copying")){
			ibmProv.stopFCConsistGroup(client, consistencyGroup.getPrimaryKey(), stop, null);
			// Waits in 30-second steps with no retry limit until the status is stopped or contains
			// idle_or_copied or copied. An interrupt is logged and the wait goes on.
			do {
				try {
					Thread.sleep(30000L);
				} catch (InterruptedException e) {
					logger.info("sleep interrupted exception");
				}
				grp = ibmProv.getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
			} while ((!grp.getStatus().equalsIgnoreCase("stopped")) && (!grp.getStatus().contains("idle_or_copied")) && 
				(!grp.getStatus().contains("copied")));
		}

		try {
			logger.info("Prepare consistency group " + grp.getName());
			IBMSVCFCConsistGroupPrepareParam param = new IBMSVCFCConsistGroupPrepareParam();
			// Restore is set on this prepare, which uses the provider overload without the
			// safeguarded flag.
			param.setRestore(true);
			ibmProv.prepareFCConsistGroup(client, grp.getPrimaryKey(), param, null);
		}
		catch(Exception e) {
			logger.error("Failed to prepare the consistency group (" + grp.getName() + ") node (" + sourceNodeName + "), reason(" + e.getMessage() + ".)");
            throw new StorageSnaspshotCreateException(storage, server, sourceNodeName, e);
		}

		// Wait for the group to reach the Prepared state
		int ntry = 0;
		// Same 22-poll, roughly 10.5-minute schedule as the full prepare. A timeout logs and
		// returns normally, whereas an interrupt here restores the flag and throws.
		while(true){
			grp = ibmProv.getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
			if(grp.getStatus().equalsIgnoreCase("Prepared")) {
				return;
			}
			if(ntry > 20) {
				break;
			}
			try {
				Thread.sleep(30000L);
			} catch (InterruptedException e) {
				logger.info("sleep interrupted exception");
				Thread.currentThread().interrupt();
				throw new StorageSnaspshotCreateException(storage, server, sourceNodeName, e);
			}
			ntry++;
		}
		logger.error("Failed to change the state to Prepared for the consistency group " + grp.getName() + " node " + sourceNodeName + ", state " + grp.getStatus());
	}

	/**
	 * Starts the prepared incremental group and may wait for the background copy. Once the copying
	 * phase ends, mirrors on each mapping's source volume are restarted if they are stopped.
	 */
	private void startAndConfirmIncFcConsistencyGroup(IBMSVCFCConsistGroup consistencyGroup)
		throws StorageConnectionException, StorageSnaspshotCreateException {
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		String sourceNodeName = server.getName();
//Start the consistency group
		IBMSVCFCConsistGroup grp = ibmProv.getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
		// The preference value, when set, overrides the configured skip-wait flag.
		boolean skipWait = IbmSvcStorageUtils.getSkipConsistentGroupStartWait();
		Boolean skipStartWait = (Boolean)PreferenceUtil.getValue("pref.protection.ibmsvc.consistencyGroup.skipStartWait");
		if((skipStartWait != null)) skipWait = skipStartWait.booleanValue();

		try {
			logger.info("Starting consistency group " + grp.getName() + " on node " + sourceNodeName + ".");
			IBMSVCFCConsistGroupStartParam param = new IBMSVCFCConsistGroupStartParam();
			ibmProv.startFCConsistGroup(client, grp.getPrimaryKey(), param, null);
			IBMSVCFlashCopy[] fcopies = null;
			// The fetched group may not carry its mappings; only then is it fetched again.
			if ((grp.getFlashCopies() == null) || (grp.getFlashCopies().length == 0)) {
				grp = ibmProv.getFCConsistGroup(client, grp.getPrimaryKey(), null);
			}
			fcopies = grp.getFlashCopies();
			// Stays true when every mapping has copy rate 0 or there are no mappings; in both
			// cases there is nothing to wait for.
			boolean fcMappingsHaveZeroCopyRate = true;
			for (IBMSVCFlashCopy fcopy : fcopies) {
				logger.info("copy rate for fc mapping: " + fcopy.getFcmId() + " set to: " + fcopy.getCopyRate());
				if (fcopy.getCopyRate().intValue() > 0) {
					fcMappingsHaveZeroCopyRate = false;
					break;
				}
			}
			if ((skipWait) || (fcMappingsHaveZeroCopyRate)) {
				//Do not wait until copying is done.
			}
			else{

				// Every 30 seconds, size counts mappings still copying below 100%. With three
				// mappings, one at 100, one in idle_or_copied and one copying at 40, size is 1, so
				// waiting continues. The loop ends when that count is zero or the group status
				// contains copied or idle. It has no retry limit, and interrupts do not end it.
				int size = 0;
				do{
					try {Thread.sleep(30000);}
					catch(InterruptedException e)
					{
						logger.info("sleep interrupted exception");
					}
					grp = ibmProv.getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
					fcopies = grp.getFlashCopies();
					size = fcopies.length;
					for (IBMSVCFlashCopy fcopy : fcopies) {
						if ((fcopy.getProgress().intValue() == 100) || (!fcopy.getStatus().contains("copying"))) {
							size--;
						}
					}
				}
				while((!grp.getStatus().contains("copied")) &&
							(!grp.getStatus().contains("idle")) &&
							(size != 0));
			}
		} catch (Exception e) {
			logger.error("Failed to start the consistency group" + grp.getName() +" node " + sourceNodeName + ", reason " + e.getMessage());
			throw new StorageSnaspshotCreateException(storage, server, sourceNodeName, e);
		}
		logger.info("Started consistency group " + grp.getName() + " node " + sourceNodeName);

		// Uses the last fetched group; when the wait was skipped, this is the group fetched before
		// the start.
		IBMSVCFlashCopy[] fcs = grp.getFlashCopies();
		for(int i = 0; i < fcs.length; i++){
			IBMSVCVolume sourceVolume = ibmProv.getVolume(client, fcs[i].getSourceVolumeId(), IBMSVCProvider.LogLevel.INFO);
			checkAndStartInActiveReplicationOnVolume(sourceVolume);
 		}
	}

	/**
	 * Incremental snapshot order: prepare, then start. Both steps read the cached group record for
	 * its key.
	 */
	private void preparendStartIncrementalFlashcopyConsistencyGroup()
		throws StorageConnectionException, StorageSnaspshotCreateException {
		prepareIncrementalFlashcopyConsistencyGroup(getConsistencyGroup());
		startAndConfirmIncFcConsistencyGroup(getConsistencyGroup());
	}

	@Override
	public boolean isIncremental() {
		return isIncremental;
	}

	/**
	 * Refetches the group and, for every mapping marked incremental "on", restarts stopped mirrors
	 * on its source volume. It returns a snapshot object that wraps this group.
	 */
	@Override
	public StorageConsistencyGroupSnapshot getAsyncSnapshot() throws StorageConnectionException, StorageConsistencyGroupGetSnapshotException
    {
		IbmSvcStorageUtils.debugLog(logger, "getAsyncSnapshot: " + consistencyGroup.getPrimaryKey());
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();

		IBMSVCFCConsistGroup grp = ibmProv.getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
		IBMSVCFlashCopy[] fcs = grp.getFlashCopies();
		for(int i = 0; i < fcs.length; i++){
			IBMSVCVolume sourceVolume = ibmProv.getVolume(client, fcs[i].getSourceVolumeId(), IBMSVCProvider.LogLevel.INFO);
			if((fcs[i].getIncremental() != null) && (fcs[i].getIncremental().equalsIgnoreCase("on")))
				checkAndStartInActiveReplicationOnVolume(sourceVolume);
 		}
		return new com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.IbmSvcStorageConsistencyGroupSnapshot(this);
    }

	@Override
	public void destroyAsyncSnapshot(StorageParams params) throws StorageConnectionException, StorageConsistencyGroupDestroySnapshotException
    {
		IbmSvcStorageUtils.debugLog(logger, "destroyAsyncSnapshot: " + consistencyGroup.getPrimaryKey());
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		// For incremental params nothing is deleted, so the group and its mappings stay in place;
		// otherwise delete() is called and any failure is wrapped.
		if(params != null && params.isIncrementalSnapshot())
			return;
		else
		{
			try
			{
				this.delete();
			}catch(Exception e)
			{throw new StorageConsistencyGroupDestroySnapshotException(storage, server, "Stroage Consistency Group Destroy failed", e);}
		}
    }

	/**
	 * Scans all mirrors for ones whose master volume name equals the given volume's name. A
	 * matching mirror outside any remote-copy group is stopped and ends the scan. A grouped match
	 * stops its group, and the scan continues.
	 */
	private void checkAndStopActiveMappingsOnVolume(IBMSVCVolume volume) throws StorageConnectionException, StorageSnaspshotCreateException
	{
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		IBMSVCMirror[] mirrors = ibmProv.getMirrors(client);
		if ((mirrors == null) || (mirrors.length <= 0)) {
			return;
		}
			for(IBMSVCMirror mirror : mirrors){
				//Check if this mirror is on the volume under consideration
				if(mirror.getMasterVdiskName().equals(volume.getName())){
					//Check if this mirror is part of a consistency group
					String consistencyGroupId = mirror.getConsistencyGroupId();
					// A mirror with no group id is handled on its own and ends the scan, so later
					// mirrors on the same volume are not examined.
					if(consistencyGroupId == null) {
          				checkAndStopMirrorInProgress(mirror);
						return;
	      				}

					  checkAndStopRcConsistGrpInProgress(mirror);
				}
			}
	}
	/**
	 * Polls every 20 seconds, with no limit, until the mirror's state contains "stopped";
	 * interrupts are logged and the polling continues.
	 */
	private void waitForMirrorToStop(String ibmMirrorId) throws StorageConnectionException, StorageSnaspshotCreateException{

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		IBMSVCMirror mirror = null;
		do{
			try{
				Thread.sleep(20 * 1000);
			}catch(InterruptedException e)
			{logger.info("Sleep interrupted...");}
			mirror = ibmProv.getMirrorWithIbmId(client, ibmMirrorId);

		}while(!mirror.getState().contains("stopped"));
	}

	/**
	 * Acts only when the state contains "copying". At 90% progress or less it throws; above that
	 * the mirror is stopped and awaited. For example, progress 95 stops it, while progress 90
	 * throws.
	 */
	private void checkAndStopMirrorInProgress(IBMSVCMirror mirror) throws StorageConnectionException, StorageSnaspshotCreateException{

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		int progress = mirror.getProgress();
		String status = mirror.getState();
		if (status.contains("copying")) {
			if ((progress != 100) && (progress <= 90)) {
				throw new XSBException("The Mirror " + mirror.getName() + " is still in copying state. " +
					"Please wait for it to finish ");
			}
			IBMSVCMirrorStopParam param = new IBMSVCMirrorStopParam();
			ibmProv.stopMirror(client, mirror.getPrimaryKey(), param);
			waitForMirrorToStop(mirror.getIbmSvcMirrorId());
		}
	}

	/**
	 * For a copying remote-copy group, it throws unless isAllMirrorsCopying holds; otherwise the
	 * group is stopped without waiting for it to finish.
	 */
	private void checkAndStopRcConsistGrpInProgress(IBMSVCMirror mirror) throws StorageConnectionException, StorageSnaspshotCreateException{

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();

		String ibmRcConsistGrpId = mirror.getConsistencyGroupId();
		IBMSVCRCConsistGroup rcCG = ibmProv.getRCConsistGroup(client, ibmRcConsistGrpId, IBMSVCProvider.LogLevel.INFO);
		if(rcCG.getState().contains("copying")) {
		if (!isAllMirrorsCopying(rcCG))
		{
				throw new XSBException("The Replication Consistency Group " + mirror.getConsistencyGroupName()
						+ " is still in copying state. " +
							"Please wait for it to finish ");

		}
		IBMSVCRCConsistGroupStopParam param = new IBMSVCRCConsistGroupStopParam();
					ibmProv.stopRCConsistGroup(client, mirror.getConsistencyGroupId(), param, IBMSVCProvider.LogLevel.INFO);
		}
	}

	/**
	 * Returns true only when every mirror in the group is copying with progress 100, and also when
	 * the group lists no mirrors. For example, with two mirrors at 100 and 80, count ends at 1 and
	 * the result is false.
	 */
	private boolean isAllMirrorsCopying(IBMSVCRCConsistGroup rcCG) throws StorageConnectionException, StorageSnaspshotCreateException{

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		String sourceNodeName = server.getName();
		IBMSVCRCConsistGroup.MirrorInfo[] mirrorInfos = rcCG.getMirrors();
		int count = mirrorInfos.length;
		for(IBMSVCRCConsistGroup.MirrorInfo mirrorInfo : mirrorInfos){
			String mirrorIbmId = mirrorInfo.getIbmSvcId();
			IBMSVCMirror mirror = ibmProv.getMirrorWithIbmId(client, mirrorIbmId);
			if(mirror.getState().contains("copying") && mirror.getProgress() == 100) {
				count--;
			}
			if(mirror.getState().contains("consistent_stopped")){

			}
		}
		if(count == 0)
			return true;
		else
			return false;
	}

	/**
	 * Mirror counterpart of checkAndStopActiveMappingsOnVolume. Mirrors are matched on master
	 * volume name. A matching mirror outside any remote-copy group is started if stopped and ends
	 * the scan. A grouped match starts its group if stopped, and the scan continues.
	 */
	private void checkAndStartInActiveReplicationOnVolume(IBMSVCVolume volume) throws StorageConnectionException{
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();

		logger.info("Checking incremntal flashcopy dependent mirrorss....");
		IBMSVCMirror[] mirrors = ibmProv.getMirrors(client);
		if ((mirrors == null) || (mirrors.length <= 0)) {
			return;
		}

		for(IBMSVCMirror mirror : mirrors){
			//Check if this mirror is on the volume under consideration
			if(mirror.getMasterVdiskName().equals(volume.getName())){
				logger.info("Incremental mirror check and stop..");
				//Check if this mirror is part of a consistency group
				String consistencyGroupId = mirror.getConsistencyGroupId();
				if(consistencyGroupId == null) {
  				checkAndStartMirror(mirror);
					return;
  				}
				  checkAndStartRcConsistGrp(mirror);
			}
		}
	}
	/**
	 * Polls every 20 seconds, without limit, until the state contains "copying"; interrupts are
	 * logged and the polling continues.
	 */
	private void waitForMirrorToStart(String ibmMirrorId) throws StorageConnectionException{

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		IBMSVCMirror mirror = null;
		do{
			try{
				Thread.sleep(20 * 1000);
			}catch(InterruptedException e)
			{logger.info("Sleep interrupted...");}
			mirror = ibmProv.getMirrorWithIbmId(client, ibmMirrorId);

		}while(!mirror.getState().contains("copying"));
	}

	/**
	 * Starts the mirror only when its state contains "stopped"; other states are left alone, and
	 * no wait follows.
	 */
	private void checkAndStartMirror(IBMSVCMirror mirror) throws StorageConnectionException{

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		logger.info("checking flashcopy mirror status");
		mirror.getProgress();
		String status = mirror.getState();
		if (status.contains("stopped")) {
			IBMSVCMirrorStartParam param = new IBMSVCMirrorStartParam();
			ibmProv.startMirror(client, mirror.getPrimaryKey(), param);
		}
	}

	/**
	 * Starts the remote-copy group only when its state contains "stopped", and does not wait for
	 * it to begin copying.
	 */
	private void checkAndStartRcConsistGrp(IBMSVCMirror mirror) throws StorageConnectionException{

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		logger.info("check incremental flaschopy dependent mirror status....");
		String ibmRcConsistGrpId = mirror.getConsistencyGroupId();
		IBMSVCRCConsistGroup rcCG = ibmProv.getRCConsistGroup(client, ibmRcConsistGrpId, IBMSVCProvider.LogLevel.INFO);
		if(rcCG.getState().contains("stopped")) {

		IBMSVCRCConsistGroupStartParam param = new IBMSVCRCConsistGroupStartParam();
					ibmProv.startRCConsistGroup(client, mirror.getConsistencyGroupId(), param, IBMSVCProvider.LogLevel.INFO);
		}
	}


	/**
	 * Reads the cached group's start time, which must be a numeric string; any other value makes
	 * parseLong throw NumberFormatException.
	 */
	public long getTimeCreated() {
		return Long.parseLong(consistencyGroup.getStartTime());
	}

	/**
	 * Offload targets have no effect for this group: the getter returns null and the setter does
	 * nothing.
	 */
	public Object getConfiguredOffloadTargets() {
		return null;
	}

	public void setOffloadTarget(String offloadTargetName) {}

	/**
	 * Always returns null, whatever names or ids are passed.
	 */
	public StorageConsistencyGroupSnapshot findSnapWithReplicationStatus(String snapshotName, String destinationSnapshotId, String destinationServerId) throws StorageConnectionException, StorageConsistencyGroupGetSnapshotException {
		return null;
	}

	/**
	 * Delegates with null params, so no retention days are sent.
	 */
	@Override
	public void startAsyncSnapshot() throws StorageConnectionException, StorageSnapshotStartException {
		startAsyncSnapshot((StorageParams) null);
	}
}
