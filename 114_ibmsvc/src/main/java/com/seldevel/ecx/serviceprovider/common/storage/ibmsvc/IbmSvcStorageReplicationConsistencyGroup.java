/*
 * Drives an IBM SVC remote-copy consistency group pair as one replication group. Each operation
 * takes the client and provider from the owning storage and sends stop, change or start commands
 * keyed by the source group's primary key. It then refreshes both cached groups. A copy cycle is
 * triggered by stopping the group, setting its cycle period to one day and restarting it. done()
 * puts back the cycle period read at construction. The server time at start is kept in startTime
 * and compared with the group's parsed freeze time to report progress and the last sync time.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageOffloadException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCompletedAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogReplication;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupStopParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDoneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.util.IbmSvcStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.commons.XSBException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the source and target consistency groups plus two timestamps in milliseconds, startTime
 * and freezeTime. update, startSnapshotReplication, progress and getLastSyncTime all read or write
 * these shared timestamps.
 */
public class IbmSvcStorageReplicationConsistencyGroup extends IbmSvcStorageObject
		implements StorageReplicationGroup {

	final static Logger logger = LoggerFactory.getLogger(IbmSvcStorageReplicationConsistencyGroup.class.getSimpleName());
	private IbmSvcStorageRCConsistencyGroup	srcGroup;
	private IbmSvcStorageRCConsistencyGroup	targetGroup;
	/**
	 * Server clock reading in milliseconds, taken by update before the stop/start sequence or by
	 * startSnapshotReplication after the start command; it stays 0 until one of them runs.
	 */
	private long startTime;
	/**
	 * Last parsed freeze time in milliseconds; it keeps its previous value (0 initially) whenever
	 * the refreshed group reports no freeze time.
	 */
	private long freezeTime;
	/**
	 * The source group's cycle period as it was at construction, which done() writes back after
	 * update has replaced it with a day.
	 */
	private long cyclePeriodSeconds;

	public IbmSvcStorageReplicationConsistencyGroup(
			IbmSvcStorageRCConsistencyGroup srcGroup,
			IbmSvcStorageRCConsistencyGroup targetGroup) {
		// The object key joins source key, target key and the source primary key with colons, for
		// example "s1:t1:5"; the primary key and name of the source group serve as id and name.
		super(srcGroup.getKey() + ":" + targetGroup.getKey() + ":" + srcGroup.getIbmConsistencyGroup().getPrimaryKey(),
				srcGroup.getIbmConsistencyGroup().getPrimaryKey(), srcGroup.getIbmConsistencyGroup().getName());
		this.srcGroup = srcGroup;
		this.targetGroup = targetGroup;
		// Read once here, so a cycle period changed on the array after construction is not what
		// done() restores.
		this.cyclePeriodSeconds = srcGroup.getIbmConsistencyGroup().getCyclePeriodSeconds().intValue();
	}

	public void abort() throws StorageConnectionException,
	StorageReplicationAbortException {
		IbmSvcStorageUtils.debugLog(logger, "abort: " + srcGroup.getIbmConsistencyGroup().getPrimaryKey());
		IbmSvcStorage storage = this.getStorage();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		try {
			stopRCConsistencyGroup(ibmProv, client);
			// Refreshing after the stop means getStatus reports the post-stop state; a failure in
			// either step is wrapped as an abort exception.
			updateGroupInfo();
		} catch (Exception e) {
			throw new StorageReplicationAbortException(getStorage(),
					getStorage().getServer(), e.getMessage(), e);
		}
	}

	
	public void delete(boolean deleteReplica) 
			throws StorageConnectionException, StorageReplicationDeleteException {
		IbmSvcStorageUtils.debugLog(logger, "delete: " + srcGroup.getIbmConsistencyGroup().getPrimaryKey());
		IbmSvcStorage storage = this.getStorage();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		IBMSVCRCConsistGroupDeleteParam param = new IBMSVCRCConsistGroupDeleteParam();
		// Force is set, so the group is deleted by its primary key even while it still holds
		// relationships or is active.
		param.setForce(true);
		try {
			ibmProv.deleteRCConsistGroup(client, srcGroup.getIbmConsistencyGroup().getPrimaryKey(), param, null);
		} catch (Exception e) {
			throw new StorageReplicationDeleteException(getStorage(),
					getStorage().getServer(), e.getMessage(), e);
		}
	}

	public void update(StorageReplication.ReplicationParams options)
			throws StorageConnectionException,
			StorageReplicationUpdateException {
		IbmSvcStorageUtils.debugLog(logger, "update: " + srcGroup.getIbmConsistencyGroup().getPrimaryKey());
		IbmSvcStorage storage = this.getStorage();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		try {
			// Any failure in the stop/change/start sequence or the refresh surfaces as an update
			// exception, possibly leaving the group stopped.
			updateRCConsistencyGroup(ibmProv, client);
			updateGroupInfo();
		} catch (Exception e) {
			throw new StorageReplicationUpdateException(getStorage(),
					getStorage().getServer(), e.getMessage(), e);
		}
	}

	/**
	 * Ends a forced cycle: stop, restore the saved cycle period, start again, then refresh the
	 * cached state, in that order.
	 */
	public void done() throws 
			StorageConnectionException, StorageReplicationDoneException {
		IbmSvcStorageUtils.debugLog(logger, "done: " + srcGroup.getIbmConsistencyGroup().getPrimaryKey());
		IbmSvcStorage storage = this.getStorage();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		try {
			stopRCConsistencyGroup(ibmProv, client);
			setRCConsistencyGroupCyclePeriod(ibmProv, client, (int)cyclePeriodSeconds);
			startRCConsistencyGroup(ibmProv, client);
			updateGroupInfo();			
		} catch (Exception e) {
			throw new StorageReplicationDoneException(getStorage(),
					getStorage().getServer(), e.getMessage(), e);
		}
	}

	/**
	 * Yields no progress object; the ReplicationParams overload further down routes here.
	 */
	public StorageReplication.Progress progress(String snapshotId) throws StorageConnectionException,
			StorageReplicationGetException {
		return null;
	}
	@Override
	public StorageReplication.Progress progress(StorageConsistencyGroupSnapshot snapshotId) throws StorageConnectionException,
			StorageReplicationGetException {
		IbmSvcStorageUtils.debugLog(logger, "progress: " + srcGroup.getIbmConsistencyGroup().getPrimaryKey());
		IbmSvcStorage storage = this.getStorage();
		storage.getClient();
		storage.getProvider();
		// Refresh first so the freeze time read below comes from the array, not from the cached
		// group.
		updateGroupInfo();
        IBMSVCRCConsistGroup srcRCGroup = srcGroup.getIbmConsistencyGroup();
        // An absent or empty freeze time leaves this.freezeTime untouched, so with freezeTime 0
        // and any startTime above 0 the result reports in progress.
        if (srcRCGroup.getFreezeTime() != null && srcRCGroup.getFreezeTime().length() > 0) {
    		System.out.println("FreezeTime =" + srcRCGroup.getFreezeTime());
    		System.out.println("Relationship=" + srcRCGroup.getMasterClusterName() + "==>" + srcRCGroup.getAuxClusterName());
    		// Freeze time text uses slash-separated fields from year down to seconds; lenient
    		// parsing rolls out-of-range fields over instead of rejecting them.
    		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");  
            dateFormat.setLenient(true);  
            // If parsing fails, the stack trace is printed and this current local-clock Date
            // becomes the freeze time.
            Date freezeTime = new Date();  
            try{  
                freezeTime = dateFormat.parse(srcRCGroup.getFreezeTime());  
        		System.out.println("FRZ:" + freezeTime.getTime());
            }catch(ParseException e){  
                e.printStackTrace();  
            }  
            this.freezeTime = freezeTime.getTime();
    	}
		// The anonymous Progress reads startTime and freezeTime from the enclosing object on every
		// call, so later calls that change these fields change what it reports.
		return new StorageReplication.Progress() {

			@Override
			public boolean isInProgress() {
				// In progress while the last freeze happened before the start; for example
				// startTime 5000 and freezeTime 4000 gives true, and freezeTime 6000 gives false.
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
				// Only two values are possible: 0 while the freeze precedes the start, 100 once a
				// freeze at or after the start is seen.
				if (isInProgress()) {
					return 0;
				} else {
					return 100;
				}
			}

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
	}

	/**
	 * Maps the cached SVC state string to the generic status; states not listed, such as
	 * disconnected ones, fall through to OTHER. The state comes from the last refresh and is not
	 * reloaded here.
	 */
	private StorageReplication.Status getCommonStatus() {
		String status = srcGroup.getIbmConsistencyGroup().getState();
		if (status.equals("idling")) {
			return StorageReplication.Status.IDLE;
		} else if (status.equals("consistent_synchronized")) {
			return StorageReplication.Status.SYNCHRONIZED;
		} else if (status.equals("consistent_copying") || status.equals("consistent_stopped")) {
			return StorageReplication.Status.CONSISTENT;
		} else if (status.equals("inconsistent_stopped") || status.equals("inconsistent_copying")) {
			return StorageReplication.Status.INCONSISTENT;
		}
		return StorageReplication.Status.OTHER;
	}
	@Override
	public StorageReplication.Status getStatus() {
		return getCommonStatus();
	}

	@Override
	public boolean isProgressSupported() {
		return true;
	}

	@Override
	public PluginStorageCatalogReplication getCatalogObject() {
		IbmSvcStorageUtils.debugLog(logger, "getCatalogObject: " + srcGroup.getIbmConsistencyGroup().getPrimaryKey());
		// Builds the catalog entry from this object, the source group's SVC record, the storage
		// and the server.
		return StorageCatalogUtil.getReplicationCatalogObject(this, srcGroup.getIbmConsistencyGroup(),
						getStorage(), getServer());
	}

	@Override
	public StorageConsistencyGroupSnapshot startSnapshotReplication(StorageReplication.ReplicationParams options,
			String suffix) throws StorageConnectionException,
			StorageReplicationStartException {
		IbmSvcStorageUtils.debugLog(logger, "startSnapshotReplication: " + srcGroup.getIbmConsistencyGroup().getPrimaryKey());
		IbmSvcStorage storage = this.getStorage();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		try {
			// The start command is issued before the server time is read, so startTime lands
			// slightly after the start and a freeze must be newer than it to count as complete.
			startRCConsistencyGroup(provider, client);
			Calendar startTimeServer = provider.getSystemTime(client);
			startTime = startTimeServer.getTimeInMillis();
			updateGroupInfo();			
			// The returned snapshot wraps the target group, whose copy receives the replicated
			// data.
			return new IbmSvcStorageRCConsistencyGroupSnapshot(targetGroup);
		} catch (XSBException e) {
			throw new StorageReplicationStartException(getStorage(), getServer(), e.getMessage(), e);
		}
	}

	@Override
	public void startVolumeReplication(String prefix)
			throws StorageConnectionException,
			StorageReplicationStartException {
	}

	@Override
	public StorageConsistencyGroup getSource() {
		return srcGroup;
	}

	@Override
	public StorageConsistencyGroup getTarget() {
		return targetGroup;
	}

	@Override
	public String getReplicationSourceServer() {
		return srcGroup.getIbmConsistencyGroup().getMasterClusterName();
	}

	@Override
	public String getReplicationTargetServer() {
		// The source server comes from the source group's master cluster and the target server
		// from the target group's aux cluster.
		return targetGroup.getIbmConsistencyGroup().getAuxClusterName();
	}

	@Override
	public String getSourceVolumeId(String targetVolumeId)
			throws StorageConnectionException, StorageVolumeGetException {
		return null;
	}

	@Override
	IbmSvcStorageObject getParent() {
		return null;
	}

	@Override
	public void prepareAsyncSnapshotReplication(StorageReplication.ReplicationParams options,
			String suffix, StorageParams params)
			throws StorageConnectionException,
			StorageReplicationPrepareException {
	}

	@Override
	public void startAsyncSnapshotReplication() throws StorageConnectionException,
			StorageReplicationStartException {
	}

	@Override
	public StorageConsistencyGroupSnapshot getAsyncReplicationSnapshot() throws StorageConnectionException,
			StorageReplicationGetException {
		return null;
	}
	
	/**
	 * Stops the remote-copy group identified by the source primary key, using default stop
	 * parameters.
	 */
	private void stopRCConsistencyGroup(IBMSVCProvider	ibmProv, IBMSVCClient client) {
		IBMSVCRCConsistGroupStopParam param = new IBMSVCRCConsistGroupStopParam();
		ibmProv.stopRCConsistGroup(client, srcGroup.getIbmConsistencyGroup().getPrimaryKey(), param, null);
	}

	private void setRCConsistencyGroupCyclePeriod(IBMSVCProvider	ibmProv, IBMSVCClient client, int value) {
		IBMSVCRCConsistGroupChangeParam param = new IBMSVCRCConsistGroupChangeParam();
		param.setCyclePeriodSeconds(value);
		ibmProv.changeRCConsistGroup(client, srcGroup.getIbmConsistencyGroup().getPrimaryKey(), param, null);
	}
	
	/**
	 * Records server time first, then runs stop, change and start, so startTime precedes the next
	 * freeze the array reports.
	 */
	private void updateRCConsistencyGroup(IBMSVCProvider	ibmProv, IBMSVCClient client) {
		Calendar startTimeServer = ibmProv.getSystemTime(client);
		startTime = startTimeServer.getTimeInMillis();
		stopRCConsistencyGroup(ibmProv, client);
		// 24*3600 sets the cycle period to 86400 seconds, one day.
		setRCConsistencyGroupCyclePeriod(ibmProv, client, 24*3600);
		startRCConsistencyGroup(ibmProv, client);
	}
	
	private void startRCConsistencyGroup(IBMSVCProvider	ibmProv, IBMSVCClient client) {
		IBMSVCRCConsistGroupStartParam param = new IBMSVCRCConsistGroupStartParam();
		ibmProv.startRCConsistGroup(client, srcGroup.getIbmConsistencyGroup().getPrimaryKey(), param, null);
	}
	/**
	 * Reloads both groups from the array; getStatus and the freeze time readers depend on this
	 * having run.
	 */
	private void updateGroupInfo() throws StorageConnectionException {
		srcGroup.updateConsistencyGroup();
		targetGroup.updateConsistencyGroup();
	}
	
	/**
	 * Returns the freeze time in milliseconds after a refresh, or the cached value when none is
	 * reported, which is 0 if never set.
	 */
	public long getLastSyncTime() throws StorageConnectionException,
			StorageReplicationGetException {
		IbmSvcStorageUtils.debugLog(logger, "getLastSyncTime: " + srcGroup.getIbmConsistencyGroup().getPrimaryKey());
		updateGroupInfo();
        IBMSVCRCConsistGroup srcRCGroup = srcGroup.getIbmConsistencyGroup();
        if (srcRCGroup.getFreezeTime() != null && srcRCGroup.getFreezeTime().length() > 0) {
    		System.out.println("FreezeTime =" + srcRCGroup.getFreezeTime());
    		System.out.println("Relationship=" + srcRCGroup.getMasterClusterName() + "==>" + srcRCGroup.getAuxClusterName());
    		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");  
            dateFormat.setLenient(true);  
            Date freezeTime = new Date();  
            try{  
                freezeTime = dateFormat.parse(srcRCGroup.getFreezeTime());  
        		System.out.println("FRZ:" + freezeTime.getTime());
            }catch(ParseException e){  
                e.printStackTrace();  
            }
            this.freezeTime = freezeTime.getTime();
    	}
		return this.freezeTime;
	}

	@Override
	public StorageReplication.Progress progress(StorageReplication.ReplicationParams p0, boolean p1) throws StorageConnectionException, StorageReplicationGetException {
		// Passes the source snapshot ID, or null when no params are given, to the String overload.
		return progress(p0 == null ? null : p0.getSourceSnapshotId());
	}

	@Override
	public StorageReplicationVolume done(StorageReplication.ReplicationParams p0) throws StorageConnectionException, StorageReplicationDoneException, StorageReplicationGetException {
		// Runs the full done() sequence and returns no replication volume.
		done();
		return null;
	}

	@Override
	public void abort(String p0) throws StorageConnectionException, StorageReplicationAbortException, StorageOffloadException, StorageReplicationCompletedAbortException {
		// The argument is not consulted; the same stop and refresh as abort() run.
		abort();
	}
}
