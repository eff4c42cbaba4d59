/*
 * Manages one mirror relationship between a source and a target volume, calling the provider and
 * client of the storage that owns each volume. Starting replication first finds or creates a
 * change volume on each side, attaches them to the mirror as master and aux change volumes, then
 * starts the mirror and records the array's clock as startTime. progress and getLastSyncTime
 * re-read the mirror and parse its freeze time into freezeTime; progress treats the copy as
 * running while startTime is later than freezeTime. update saves a target snapshot name and pool
 * that done later uses to take a flash copy of the target volume. Most operations refresh the
 * mirror field afterwards, so getStatus and getCatalogObject read the last fetched state.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageOffloadException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCompletedAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogReplication;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeDeleteParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDoneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.util.IbmSvcStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbmSvcStorageReplicationVolume extends IbmSvcStorageObject implements StorageReplicationVolume {

	private static final Logger logger = LoggerFactory.getLogger(IbmSvcStorageReplicationVolume.class.getSimpleName() );
	/**
	 * Set per instance by the constructor; placed before the volume name when change-volume names
	 * are built.
	 */
	private String GFC_PRE;
	/**
	 * Placed after the volume name in change-volume names; together with GFC_PRE the result is cut
	 * to MAX_LENGTH.
	 */
	private static final String GFC_POST = "_GCV";
	/**
	 * Used by getTargetFlashCopyName only when update supplied no snapshot name.
	 */
	private String GFC_FC_PREFIX;
	/**
	 * Every generated volume or flash-copy name is truncated to this many characters; shorter
	 * names pass through unchanged.
	 */
	private static final int MAX_LENGTH = 63;
	
	/**
	 * Last fetched relationship state; replaced by provider.getMirror after abort, done, update,
	 * progress, startVolumeReplication and getLastSyncTime.
	 */
	private IBMSVCMirror mirror;
	
	private IbmSvcStorageVolume srcVolume;	
	private IbmSvcStorageVolume targetVolume;
	
	/**
	 * Filled by createGMCVFlashCopyVolumes; setGMCVProperties reads their names, so it must run
	 * after that call.
	 */
	private IBMSVCVolume srcGMCVVolume;
	private IBMSVCVolume targetGMCVVolume;
	
	/**
	 * Array system time in milliseconds, taken right after the mirror is started; stays 0 until
	 * startVolumeReplication succeeds.
	 */
	private long startTime;
	/**
	 * Milliseconds parsed from the mirror's freeze time; stays 0 until a non-empty freeze time is
	 * read and keeps its old value when a later read has none.
	 */
	private long freezeTime;
	
	/**
	 * Set by update; when non-null, done creates its flash-copy target in this pool instead of the
	 * target volume's own pool.
	 */
	private String targetVolumeFlashCopyTargetPoolId;
	/**
	 * Set by update; name for the flash copy taken in done, where null means a timestamped name is
	 * built.
	 */
	private String targetVolumeFlashCopyName;
	
	public IbmSvcStorageReplicationVolume(IbmSvcStorageVolume srcVolume,IbmSvcStorageVolume targetVolume,IBMSVCMirror mirror, String GfcPre, String GfcFcPrefix) {
		// The object key joins source key, target key and mirror primary key with colons, e.g.
		// "s1:t1:m7".
		super(srcVolume.getKey()+":"+targetVolume.getKey()+":"+mirror.getPrimaryKey(), mirror.getPrimaryKey(),mirror.getMasterVdiskName());
		this.mirror = mirror;
		this.srcVolume = srcVolume;
		this.targetVolume = targetVolume;
		
		this.GFC_PRE = GfcPre;
		this.GFC_FC_PREFIX = GfcFcPrefix;
	}

	/**
	 * Stops the mirror with default stop parameters and refreshes it; provider errors are wrapped
	 * in StorageReplicationAbortException.
	 */
	public void abort() throws StorageConnectionException,
			StorageReplicationAbortException {
		IbmSvcStorageUtils.debugLog(logger, "abort: "+mirror.getPrimaryKey());
		IbmSvcStorage storage = getStorage();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		IBMSVCMirrorStopParam param = new IBMSVCMirrorStopParam();
		try {
			provider.stopMirror(client, mirror.getPrimaryKey(),param);
			mirror = provider.getMirror(client, mirror.getPrimaryKey());
		} catch(XSBException e) {
			throw new StorageReplicationAbortException(getStorage(), getServer(),e.getMessage(),e);
		}
	}

	/**
	 * Always stops the mirror; only when deleteReplica is true are the change volumes on both
	 * arrays removed and then the relationship itself. A failure after the stop leaves the mirror
	 * stopped, and any exception is wrapped.
	 */
	@Override
	public void delete(boolean deleteReplica) throws StorageConnectionException,
			StorageReplicationDeleteException {
		IbmSvcStorageUtils.debugLog(logger, "delete: "+mirror.getPrimaryKey());
		IbmSvcStorage storage = getStorage();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		IBMSVCMirrorStopParam param = new IBMSVCMirrorStopParam();
		try {
			provider.stopMirror(client, mirror.getPrimaryKey(),param);		
			if(deleteReplica) {
				deleteGMCVFlashCopyVolumes();
				provider.deleteMirror(client, mirror.getPrimaryKey(), null);
			}		
		} catch(Exception e) {
			throw new StorageReplicationDeleteException(getStorage(), getServer(),e.getMessage(),e);
		}
	}

	/**
	 * Takes a point-in-time flash copy of the target volume. A mirror without a consistency group
	 * is stopped first and restarted afterwards; a mirror in a group is neither stopped nor
	 * restarted here.
	 */
	public void done() throws StorageConnectionException,
			StorageReplicationDoneException {
		IbmSvcStorageUtils.debugLog(logger, "done: "+mirror.getPrimaryKey());
		IbmSvcStorage storage = getStorage();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		IBMSVCMirrorStopParam stopParam = new IBMSVCMirrorStopParam();		
		IBMSVCMirrorStartParam startParam = new IBMSVCMirrorStartParam();
		IBMSVCClient targetClient = targetVolume.getStorage().getClient();
		IBMSVCProvider targetProvider = targetVolume.getStorage().getProvider();
		try {
			if(mirror.getConsistencyGroupId() == null) {
				provider.stopMirror(client, mirror.getPrimaryKey() ,stopParam);
			}		
			// Uses the snapshot name from update if one was given, otherwise a
			// prefix-plus-timestamp name.
			String flashCopyName = getTargetFlashCopyName(targetVolume.getIbmVolume(),targetVolumeFlashCopyName);
			boolean createNewTarget = false;
			// createNewTarget is true only when update supplied a pool id, which makes
			// getMdiskGroupId return that pool for the new volume.
			if(targetVolumeFlashCopyTargetPoolId != null) {
				createNewTarget = true;
			}
			IBMSVCVolume targetFCVol = createVolume(targetProvider,targetClient,targetVolume.getIbmVolume(),flashCopyName,createNewTarget);
			// Maps the target volume onto the freshly created volume, so the copy lands in
			// targetFCVol.
			createFlashCopy(targetProvider,targetClient, targetVolume.getIbmVolume(), targetFCVol,false);
			if(mirror.getConsistencyGroupId() == null) {
				provider.startMirror(client, mirror.getPrimaryKey(),startParam);
			}		
			mirror = provider.getMirror(client, mirror.getPrimaryKey());
		} catch(Exception e) {
			throw new StorageReplicationDoneException(getStorage(), getServer(),e.getMessage(),e);
		}
	}

	/**
	 * A new RPO needs the mirror stopped, changed and restarted, so that happens only for mirrors
	 * outside a consistency group. The snapshot name and pool are saved in every case; options
	 * must not be null.
	 */
	@Override
	public void update(StorageReplication.ReplicationParams options) throws StorageConnectionException,
			StorageReplicationUpdateException {
		IbmSvcStorageUtils.debugLog(logger, "update: "+mirror.getPrimaryKey());
		IbmSvcStorage storage = getStorage();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		IBMSVCMirrorStopParam stopParam = new IBMSVCMirrorStopParam();		
		IBMSVCMirrorStartParam startParam = new IBMSVCMirrorStartParam();
		try {
			if(mirror.getConsistencyGroupId() == null) {
				provider.stopMirror(client, mirror.getPrimaryKey() ,stopParam);
				// The RPO value is passed unchanged as the cycle period in seconds; a null RPO
				// skips the change but the mirror is still restarted.
				if(options.getRpo() != null) {		
					IBMSVCMirrorChangeParam param = new IBMSVCMirrorChangeParam();
					param.setCyclePeriodSeconds(options.getRpo());
					provider.changeMirror(client, mirror.getPrimaryKey(), param);
				}
				provider.startMirror(client, mirror.getPrimaryKey(),startParam);
			}
			// These values are read by the next done call; a null here clears any value set by an
			// earlier update.
			targetVolumeFlashCopyName = options.getTargetSnapshotName();
			targetVolumeFlashCopyTargetPoolId = options.getTargetPoolId();
			mirror = provider.getMirror(client, mirror.getPrimaryKey());
		} catch(Exception e) {
			throw new StorageReplicationUpdateException(getStorage(), getServer(),e.getMessage(),e);
		}
	}

	/**
	 * snapshotId is not used. The mirror fetch sits outside any try block, so errors it raises
	 * reach the caller unwrapped.
	 */
	public StorageReplication.Progress progress(String snapshotId)
			throws StorageConnectionException, StorageReplicationGetException {
		IbmSvcStorageUtils.debugLog(logger, "progress: "+mirror.getPrimaryKey());
		IbmSvcStorage storage = getStorage();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		mirror = provider.getMirror(client, mirror.getPrimaryKey());
		
		// Only a non-empty freeze time updates freezeTime; otherwise the value from an earlier
		// call is kept.
		if(mirror.getFreezeTime() != null && mirror.getFreezeTime().length() > 0) {
			System.out.println("FreezeTime ="+ mirror.getFreezeTime());
			System.out.println("Relationship="+ mirror.getMasterVdiskName() +"==>"+mirror.getAuxClusterName());
			// Pattern is year/month/day/hour/minute/second separated by slashes, read in the JVM's
			// default time zone; lenient parsing rolls over out-of-range fields, e.g. minute 61
			// becomes one minute into the next hour.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
			dateFormat.setLenient(true);
			// If parsing fails, this current-time value is what gets stored in freezeTime.
			Date freezeTime = new Date();
			try {
				freezeTime= dateFormat.parse(mirror.getFreezeTime());
				System.out.println("FRZ:" + freezeTime.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}	
			
			this.freezeTime = freezeTime.getTime();		
		}
		
		// The anonymous Progress reads startTime, freezeTime and mirror from the enclosing object
		// on each call, so later refreshes change what it reports.
		StorageReplication.Progress progress = new StorageReplication.Progress() {
			@Override
			public boolean isInProgress() {
				// Example: startTime 5000 and freezeTime 3000 give true; once a freeze time of
				// 6000 is read, the result becomes false.
				return startTime > freezeTime;
			}

			@Override
			public long getStartTime() {
				return startTime;
			}

			@Override
			public long getEndTime() {
				return freezeTime;
			}

			@Override
			public int getPercent() {
				// A reported progress of 100 or more becomes 99 while isInProgress is true, e.g.
				// 100 with start 5000 and freeze 3000 gives 99; a null progress gives 0.
				if(mirror.getProgress() != null) {
					if(mirror.getProgress() >= 100) {
						if(isInProgress()) {
							return 99;
						}
					}
					return mirror.getProgress();
				}
				return 0;
			}

			// The array data used here holds no transfer figures, so this and the following size
			// and time values are reported as 0.
			@Override
			public long getTransferRate() {
				return 0;
			}

			@Override
			public long getTransfered() {
				return 0;
			}

			@Override
			public long getTotalSizeToBeSynchronized() {
				return 0;
			}

			@Override
			public long getEstimatedSyncTime() {
				return 0;
			}
		};
		return progress;
	}

	/**
	 * The consistency-group overload always throws StorageReplicationGetException.
	 */
	@Override
	public StorageReplication.Progress progress(StorageConsistencyGroupSnapshot snapshotId)
			throws StorageConnectionException, StorageReplicationGetException {
		throw new StorageReplicationGetException(getStorage(), getServer(),"Not implemented",null);
	}
	
	/**
	 * Maps the mirror state string by exact, case-sensitive match; two copying/stopped pairs each
	 * collapse to one status, and any unlisted state yields OTHER. The state must not be null.
	 */
	private StorageReplication.Status getCommonStatus() {
		String status = mirror.getState();
		if(status.equals("idling")) {
			return StorageReplication.Status.IDLE;
		}
		if(status.equals("consistent_synchronized")) {
			return StorageReplication.Status.SYNCHRONIZED;
		}
		if(status.equals("consistent_copying") || status.equals("consistent_stopped")) {
			return StorageReplication.Status.CONSISTENT;
		}
		if(status.equals("inconsistent_stopped") || status.equals("inconsistent_copying")) {
			return StorageReplication.Status.INCONSISTENT;
		}
		return StorageReplication.Status.OTHER;
	}

	@Override
	public StorageReplication.Status getStatus() {
		return getCommonStatus();
	}

	/**
	 * Reports support even though progress fills in only percent, start and end times.
	 */
	@Override
	public boolean isProgressSupported() {
		return true;
	}

	/**
	 * Uses the cached mirror without refreshing it, so the catalog reflects the last fetch.
	 */
	@Override
	public PluginStorageCatalogReplication getCatalogObject() {
		IbmSvcStorageUtils.debugLog(logger, "StorageCatalogReplication: "+mirror.getPrimaryKey());
		return StorageCatalogUtil.getReplicationCatalogObject(this,mirror,getStorage(),getServer());
	}

	/**
	 * Snapshot-based replication always throws StorageReplicationStartException.
	 */
	@Override
	public void startSnapshotReplication(StorageSnapshot sourceSnapshot)
			throws StorageConnectionException,
			StorageReplicationStartException {
		throw new StorageReplicationStartException(getStorage(), getServer(),"Not implemented",null);
	}

	/**
	 * prefix is not used. Change volumes must exist before setGMCVProperties can attach them, and
	 * the mirror is started only after both are attached.
	 */
	public void startVolumeReplication(String prefix)
			throws StorageConnectionException,
			StorageReplicationStartException {

		IbmSvcStorageUtils.debugLog(logger, "startVolumeReplication: "+mirror.getPrimaryKey());
		IbmSvcStorage storage = getStorage();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		IBMSVCMirrorStartParam startParam = new IBMSVCMirrorStartParam();
		try {
			createGMCVFlashCopyVolumes();
			setGMCVProperties();
			provider.startMirror(client, mirror.getPrimaryKey(),startParam);	
			// Start time comes from the array's clock rather than the local JVM, matching the
			// source of the freeze time it is compared against.
			Calendar startTimeServer = provider.getSystemTime(client);	
			startTime = startTimeServer.getTimeInMillis();
			mirror = provider.getMirror(client, mirror.getPrimaryKey());
		} catch(XSBException e) {
			// Only XSBException triggers this cleanup of both change volumes; a failure during
			// cleanup propagates in place of the start exception.
			deleteGMCVFlashCopyVolumes();
			throw new StorageReplicationStartException(getStorage(), getServer(),e.getMessage(),e);
		}
	}

	@Override
	public StorageVolume getSource() {
		return srcVolume;
	}

	@Override
	public StorageVolume getTarget() {
		return targetVolume;
	}

	/**
	 * The source volume is treated as the owning object.
	 */
	@Override
	IbmSvcStorageObject getParent() {
		return srcVolume;
	}
	
	/**
	 * Deletes by primary key with the force flag set.
	 */
	private void deleteVolume(IBMSVCProvider ibmProv, IBMSVCClient client, IBMSVCVolume vol) {
		
		IBMSVCVolumeDeleteParam param = new IBMSVCVolumeDeleteParam();
		param.setForce(true);
		ibmProv.deleteVolume(client, vol.getPrimaryKey(), param);
	}
	
	/**
	 * Rebuilds the same truncated name used at creation and deletes every volume with that name in
	 * the pool chosen by getMdiskGroupId; if none matches, nothing is deleted.
	 */
	private void checkAndDeleteFlashCopyVol(IBMSVCProvider ibmProv, IBMSVCClient client, IBMSVCVolume srcVol, boolean newTarget) {
		String flashCopyName = GFC_PRE + srcVol.getName() + GFC_POST;
		flashCopyName = flashCopyName.substring(0, Math.min(flashCopyName.length(), MAX_LENGTH));
		
		IBMSVCVolume[] vols = ibmProv.getVolumes(client,getMdiskGroupId(ibmProv,client,srcVol,newTarget), 0);
		if (vols != null) {
			for (IBMSVCVolume vol :vols) {
				if (vol.getName().equals(flashCopyName)) {
					deleteVolume(ibmProv,client,vol);
				}
			}
		}
	}
	
	/**
	 * Results are stored in the fields used by setGMCVProperties; an existing volume with the
	 * expected name is reused instead of being created again.
	 */
	private void createGMCVFlashCopyVolumes() throws StorageConnectionException {
		IbmSvcStorage srcStorage = srcVolume.getStorage();	
		srcGMCVVolume = checkAndCreateFlashCopyVol(srcStorage.getProvider(),srcStorage.getClient(),srcVolume.getIbmVolume(),false);
		
		IbmSvcStorage targetStorage = targetVolume.getStorage();
		targetGMCVVolume = checkAndCreateFlashCopyVol(targetStorage.getProvider(), targetStorage.getClient(),targetVolume.getIbmVolume(),false);
	}
	
	/**
	 * Removes the change volume on the source array first, then on the target array.
	 */
	private void deleteGMCVFlashCopyVolumes() throws StorageConnectionException {
		IbmSvcStorage srcStorage = srcVolume.getStorage();	
		checkAndDeleteFlashCopyVol(srcStorage.getProvider(),srcStorage.getClient(), srcVolume.getIbmVolume(),false);
		IbmSvcStorage targetStorage = targetVolume.getStorage();
		checkAndDeleteFlashCopyVol(targetStorage.getProvider(), targetStorage.getClient(),targetVolume.getIbmVolume(),false);
	}
	
	/**
	 * The source array's mirror gets its master change volume by primary key. On the target array
	 * the same relationship is found by name, and every mirror whose name matches gets the aux
	 * change volume; if none matches, no aux change volume is set.
	 */
	private void setGMCVProperties() throws StorageConnectionException {
		IbmSvcStorage srcStorage = srcVolume.getStorage();	
		IBMSVCMirrorChangeParam param = new IBMSVCMirrorChangeParam();
		param.setMasterChange(srcGMCVVolume.getName());
		srcStorage.getProvider().changeMirror(srcStorage.getClient(), mirror.getPrimaryKey(), param);
		
		IbmSvcStorage targetStorage = targetVolume.getStorage();	
		IBMSVCProvider targetProvider = targetStorage.getProvider();
		IBMSVCMirror[] targetMirrors = targetProvider.getMirrors(targetStorage.getClient());
		for(IBMSVCMirror tm : targetMirrors) {
			if(tm.getName().equals(mirror.getName())) { // mirror found for targetClient
				IBMSVCMirrorChangeParam paramTarget = new IBMSVCMirrorChangeParam();
				paramTarget.setAuxChange(targetGMCVVolume.getName());
				targetProvider.changeMirror(targetStorage.getClient(), tm.getPrimaryKey(), paramTarget);
			}
		}
	}
	
	/**
	 * Returns an existing same-name volume from the pool or creates a new one. Example: GFC_PRE
	 * "p_" and volume "vol1" give "p_vol1_GCV", cut to 63 characters if longer.
	 */
	private IBMSVCVolume checkAndCreateFlashCopyVol(IBMSVCProvider ibmSvcProv, IBMSVCClient client, IBMSVCVolume srcVol, boolean newTarget) {
		String flashCopyName = GFC_PRE + srcVol.getName() + GFC_POST;
		flashCopyName = flashCopyName.substring(0, Math.min(flashCopyName.length(), MAX_LENGTH));
		
		IBMSVCVolume[] vols = ibmSvcProv.getVolumes(client,getMdiskGroupId(ibmSvcProv, client,srcVol,newTarget), 0);
		if (vols != null) {
			for (IBMSVCVolume vol :vols) {
				if (vol.getName().equals(flashCopyName)) {
					return vol;
				}
			}
		}
		
		return createVolume(ibmSvcProv,client,srcVol,flashCopyName,newTarget);
	}		
	
	/**
	 * The pool from update wins only when newTarget is true. A group id of "many" marks a volume
	 * with several copies; the first copy's group is used, re-fetching the volume when its copy
	 * list was not loaded.
	 */
	private String getMdiskGroupId(IBMSVCProvider ibmSvcProv, IBMSVCClient client, IBMSVCVolume source,boolean newTarget) {	
		if(targetVolumeFlashCopyTargetPoolId != null && newTarget) {
			return targetVolumeFlashCopyTargetPoolId;
		}
		if (source.getMdiskGrpId().equals("many"))  {
			if (source.getCopies() == null) {
				source = ibmSvcProv.getVolume(client,source.getPrimaryKey());
			}
			return source.getCopies()[0].getMdiskGrpId();
		} else {			
			return source.getMdiskGrpId();
		}
	}
	
	/**
	 * Creates a volume the same size as the source, in bytes, in the source's I/O group and node,
	 * with real size "0%" and autoexpand on; newTarget only affects which pool is chosen. The
	 * created volume is fetched back by its new id.
	 */
	private IBMSVCVolume createVolume(IBMSVCProvider ibmSvcProv, IBMSVCClient client, IBMSVCVolume source, String flashCopyName,boolean newTarget) {	
		IBMSVCVolumeCreateParam volumeCreateParam = new IBMSVCVolumeCreateParam();
		volumeCreateParam.setAutoexpand(Boolean.TRUE);
		volumeCreateParam.setIogrp(source.getIoGroupName());
		volumeCreateParam.setNode(ibmSvcProv.getVolumeNodeId(client,source));
		volumeCreateParam.setMdiskgrp(getMdiskGroupId(ibmSvcProv,client,source,newTarget));
		volumeCreateParam.setName(flashCopyName);
		volumeCreateParam.setRsize("0%");
		volumeCreateParam.setSize(source.getCapacity());
		volumeCreateParam.setUnit("b");
		String newVolumeId = ibmSvcProv.createVolume(client, volumeCreateParam, true);
		return ibmSvcProv.getVolumeWithIbmId(client, newVolumeId);
	}
	
	/**
	 * Clean rate comes from configuration and is replaced by the preference value when one is set;
	 * the copy rate is "0". The mapping takes the target volume's name.
	 */
	private IBMSVCFlashCopy createFlashCopy(IBMSVCProvider ibmSvcProv, IBMSVCClient client,IBMSVCVolume source,IBMSVCVolume flashCopyVolume, boolean newTarget) {
		IBMSVCFlashCopyCreateParam flashCopyCreateParam = new IBMSVCFlashCopyCreateParam();
		flashCopyCreateParam.setCleanrate(IbmSvcStorageUtils.getGlobalMirrorCleanRateFromConfig());
		flashCopyCreateParam.setCopyrate("0");
		// The preference value is cast directly to Integer.
		Integer cleanRate = (Integer)PreferenceUtil.getValue("pref.protection.ibmsvc.globalmirror.cleanRate");
		if(cleanRate != null) {
			flashCopyCreateParam.setCleanrate(String.valueOf(cleanRate));
		}
		flashCopyCreateParam.setTargetVolumeId(flashCopyVolume.getPrimaryKey());
		flashCopyCreateParam.setName(flashCopyVolume.getName());
		String id = source.getPrimaryKey();		
		String flashCopyId = ibmSvcProv.createFlashCopy(client, id, flashCopyCreateParam);
		return ibmSvcProv.getFlashCopy(client, source.getPrimaryKey(),flashCopyId);
	}
	
	/**
	 * A given snapshot name is used as is; otherwise the name is GFC_FC_PREFIX, a 15-character
	 * local-time stamp and the volume name with no separator. Either way the result is cut to 63
	 * characters.
	 */
	private String getTargetFlashCopyName(IBMSVCVolume vol,String snapshotName) {
		String targetName;
		if (snapshotName != null) {
			targetName = snapshotName;
		} else {
			String dateTime = new LocalDateTime().toString(DateTimeFormat.forPattern("yyyyMMdd_HHmmss"));
			targetName = GFC_FC_PREFIX + dateTime + vol.getName();
		}
		return targetName.substring(0, Math.min(targetName.length(), MAX_LENGTH));
	}

	/**
	 * Parses the freeze time the same way progress does and returns freezeTime, which is 0 if no
	 * freeze time has ever been read.
	 */
	public long getLastSyncTime() throws StorageConnectionException,
			StorageReplicationGetException {
		IbmSvcStorageUtils.debugLog(logger, "getLastSyncTime: "+mirror.getPrimaryKey());
		IbmSvcStorage storage = getStorage();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		mirror = provider.getMirror(client, mirror.getPrimaryKey());
		
		if(mirror.getFreezeTime() != null && mirror.getFreezeTime().length() > 0) {
			System.out.println("FreezeTime ="+ mirror.getFreezeTime());
			System.out.println("Relationship="+ mirror.getMasterVdiskName() +"==>"+mirror.getAuxClusterName());
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
			dateFormat.setLenient(true);
			Date freezeTime = new Date();
			try {
				freezeTime= dateFormat.parse(mirror.getFreezeTime());
				System.out.println("FRZ:" + freezeTime.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}	
			this.freezeTime = freezeTime.getTime();		
		}

		return this.freezeTime;
	}


	/**
	 * p1 is ignored; null params pass a null snapshot id, which progress does not use anyway.
	 */
	@Override
	public StorageReplication.Progress progress(StorageReplication.ReplicationParams p0, boolean p1) throws StorageConnectionException, StorageReplicationGetException {
		return progress(p0 == null ? null : p0.getSourceSnapshotId());
	}

	/**
	 * This and the later overloads that throw UnsupportedOperationException raise an unchecked
	 * exception, not the checked ones they declare.
	 */
	@Override
	public StorageReplication.ReplicationStatus getReplicationStatus() throws StorageConnectionException, StorageReplicationGetException {
		throw new UnsupportedOperationException();
	}

	/**
	 * p0 is ignored; delegates to done() and returns this same object.
	 */
	@Override
	public StorageReplicationVolume done(StorageReplication.ReplicationParams p0) throws StorageConnectionException, StorageReplicationDoneException, StorageReplicationGetException {
		done();
		return this;
	}

	@Override
	public StorageSnapshot getAsyncReplicationSnapshot() throws StorageConnectionException, StorageReplicationGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageVolume getIncrementalVolume(String p0) throws StorageConnectionException, StorageSnapshotGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isReplicationCompleted(StorageReplication.ReplicationCompletedParams p0) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean supportsProgressBasedReplicationCompletion() {
		throw new UnsupportedOperationException();
	}

	/**
	 * p0 is ignored; behaves exactly like abort().
	 */
	@Override
	public void abort(String p0) throws StorageConnectionException, StorageReplicationAbortException, StorageOffloadException, StorageReplicationCompletedAbortException {
		abort();
	}

	@Override
	public void destroy(boolean p0) throws StorageConnectionException, StorageReplicationDeleteException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void prepareAsyncSnapshotReplication() throws StorageConnectionException, StorageReplicationPrepareException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void prepareAsyncSnapshotReplication(StorageReplication.ReplicationParams p0, String p1, StorageParams p2) throws StorageConnectionException, StorageReplicationPrepareException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void startAsyncSnapshotReplication() throws StorageConnectionException, StorageReplicationStartException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The no-argument variant is unsupported; callers need startVolumeReplication(String).
	 */
	@Override
	public void startVolumeReplication() throws StorageConnectionException, StorageReplicationStartException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void startVolumeReplicationAsync(StorageReplication.ReplicationParams p0) throws StorageConnectionException, StorageReplicationStartException {
		throw new UnsupportedOperationException();
	}
}
