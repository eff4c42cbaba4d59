/*
 * Wraps a vsnap replica relationship between a source server and volume and an optional target
 * volume as a replication path object. Only the no-argument async snapshot flow does real work.
 * prepareAsyncSnapshotReplication checks the session parameters and the target server.
 * startAsyncSnapshotReplication starts a session on the source server and keeps it in
 * replicaSession. getAsyncReplicationSnapshot and getReplicationStatus then poll that session by
 * id and replace the stored copy. replicaSession is shared by the status, progress and abort code,
 * so the start call must come before any of them.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageOffloadException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCompletedAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDoneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapReplicaSessionParam;
import com.seldevel.ecx.serviceprovider.storage.vsnap.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaRelationship;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaSession;
import com.syncsort.dp.xsb.commons.LogUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsnapStorageReplication extends BaseStoragePathObject implements StorageReplicationVolume {
	
	/**
	 * The relationship this object stands for. Its id forms this object's ids, and its partner
	 * type picks the session calls. The get and status methods set that partner type to "vsnap" in
	 * place when it is null.
	 */
	VsnapReplicaRelationship replica=null;
	VsnapStorageServer sourceStorageServer=null;
	VsnapStorageServer targetStorageServer=null;
	VsnapStorageVolume srcVolume=null;
	VsnapStorageVolume targetVolume=null;
	VsnapReplicaSessionParam sessionParam=null;
	/**
	 * Null until startAsyncSnapshotReplication succeeds. Every successful poll replaces it, and so
	 * does a vsnap-type abort.
	 */
	VsnapReplicaSession replicaSession=null;
	/**
	 * Partner type given to the constructor, defaulting to "vsnap" when null; only getPartnerType
	 * reads it. Session calls use replica.getPartner_type() instead, which can differ.
	 */
	String partnerType=null;
	private static final Logger logger = LoggerFactory.getLogger(VsnapStorageReplication.class);
	
	public VsnapStorageReplication (VsnapStorageServer sourceStorageServer, VsnapStorageVolume srcStorageVolume,VsnapStorageVolume targetStorageVolume,VsnapReplicaRelationship replica, VsnapReplicaSessionParam sessionParam, String partnerType) {
		// The id joins the source server id, the word "session" and the relationship id. For
		// example, server "s1" and relationship "r7" give "s1.session.r7". The relationship id
		// alone is passed as the next two values.
		super(StorageObjectType.REPLICATION,sourceStorageServer.getId()+"."+"session"+"."+replica.getReplicaRelationship_id(), replica.getReplicaRelationship_id(), replica.getReplicaRelationship_id(),"vsnap");
		this.replica=replica;
		this.sourceStorageServer=sourceStorageServer;
		this.srcVolume=srcStorageVolume;
		if(partnerType==null) {
			this.partnerType= "vsnap";
		}else {this.partnerType=partnerType;}
		// With no target volume, targetStorageServer stays null. prepareAsyncSnapshotReplication,
		// getAsyncReplicationSnapshot and getReplicationStatus then throw, because each checks it.
		if(targetStorageVolume!=null) {
			this.targetVolume=targetStorageVolume;
			this.targetStorageServer=(VsnapStorageServer) targetStorageVolume.getServer();
		}
		this.sessionParam=sessionParam;
	}



	public VsnapReplicaRelationship getVsnapReplicaRelationship() {
		return replica;
	}

	/**
	 * update, done, both progress overloads and the three start variants above
	 * startAsyncSnapshotReplication throw without a cause. So do getIncrementalVolume and the
	 * parameterised prepareAsyncSnapshotReplication. Only the no-argument async methods below
	 * drive vsnap replication.
	 */
	@Override
	public void update(ReplicationParams options) throws StorageConnectionException, StorageReplicationUpdateException {
		throw new StorageReplicationUpdateException(getStorage(), getServer(), "Vsnap does not support volume replication." , null);
	}



	@Override
	public StorageReplicationVolume done(ReplicationParams options) 
			throws StorageConnectionException, StorageReplicationDoneException, StorageReplicationGetException {
		throw new StorageReplicationDoneException(getStorage(), getServer(), "Vsnap does not support volume replication." , null);
			}

	@Override
	public Progress progress(ReplicationParams options, boolean isIncremental) throws StorageConnectionException, StorageReplicationGetException {
		throw new StorageReplicationGetException(getStorage(), getServer(), "Vsnap does not support volume replication progress( Will be deprectated in future)." , null);
	}

	@Override
	public Progress progress(StorageConsistencyGroupSnapshot snapshotId) throws StorageConnectionException, StorageReplicationGetException {
		throw new StorageReplicationGetException(getStorage(), getServer(), "Vsnap does not support volume replication progress( Will be deprectated in future)." , null);
	}

	@Override
	public void startSnapshotReplication(StorageSnapshot sourceSnapshot) throws StorageConnectionException, StorageReplicationStartException {
		throw new StorageReplicationStartException(getStorage(), getServer(), "Vsnap supports Async Replication" , null);
	}

	@Override
	public void startVolumeReplication() throws StorageConnectionException, StorageReplicationStartException {
		throw new StorageReplicationStartException(getStorage(), getServer(), "Vsnap does not support volume replication" , null);
	}

	@Override
	public void startVolumeReplicationAsync(ReplicationParams options) throws StorageConnectionException, StorageReplicationStartException {
		throw new StorageReplicationStartException(getStorage(), getServer(), "Volume replication not supported" , null);
	}
	/**
	 * Completion is never reported through this flag. The session status, mapped by getStatus and
	 * checked in getAsyncReplicationSnapshot, is where COMPLETED shows up.
	 */
	@Override
	public boolean isReplicationCompleted(ReplicationCompletedParams replicaCompletionParams) {
		return false;
	}


	@Override
	public boolean supportsProgressBasedReplicationCompletion() {
		return false;
	}
	public StorageVolume getIncrementalVolume(String incSnapPrefix)
			throws StorageConnectionException, StorageSnapshotGetException {
		throw new StorageSnapshotGetException(getStorage(), getServer(), "Vsnap does not support incremntal volume replication ", null);
	}
	@Override
	public void prepareAsyncSnapshotReplication(ReplicationParams options, String suffix,StorageParams params) throws StorageConnectionException, StorageReplicationPrepareException {
		throw new StorageReplicationPrepareException(getStorage(), getServer(), "Storage replication function is deprected for Vsnap" , null);
	}
	@Override
	public void abort(String partnerType) throws StorageConnectionException, StorageReplicationAbortException, StorageOffloadException, StorageReplicationCompletedAbortException{
		try {
			// The parameter shadows the field of the same name. Null or "vsnap" cancels the
			// replica session, and the server's returned session replaces replicaSession. "cloud"
			// or "archive" cancels a cloud session and keeps the stored session. Any other type
			// makes no call at all.
			if(partnerType!=null && !partnerType.equalsIgnoreCase("vsnap")) {
				if(partnerType.equalsIgnoreCase("cloud") || partnerType.equalsIgnoreCase("archive")) {
					sourceStorageServer.cancelCloudSession(replicaSession.getReplicaSession_id(),partnerType);
				}
			}else {
				replicaSession=sourceStorageServer.cancelReplicaSession(replicaSession.getReplicaSession_id(),partnerType);
			}
		}  catch (StorageOffloadException e1) {
			logger.info("Failed to abort replica session "+e1);
			throw e1;
		} catch (StorageReplicationGetException e) {
			logger.info("Failed to abort replica session "+e);
			throw new StorageReplicationAbortException(getStorage(), getServer(), "Failed to abort replica session "+e.getMessage(), e);
		} 
	}
	
	@Override
	public void prepareAsyncSnapshotReplication() throws StorageConnectionException, StorageReplicationPrepareException{
		// Makes no server call. It succeeds only when sessionParam exists, carries a remote
		// snapshot name, and a target server is known.
		if(sessionParam!=null && sessionParam.getRemote_snap_name()!=null) {
			if(targetStorageServer==null) {
				throw new StorageReplicationPrepareException(getStorage(), sourceStorageServer, "Vsnap Replication target server null. " , null);
			}
			logger.info("Vsnap Replication session prepared. ");
		}else {
			// The job-log warning is written only when the parameters exist but lack the remote
			// snapshot name. A null sessionParam throws without it.
			if(sessionParam!=null) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN,null,LogMessages.STORAGE_VSNAP_REPLICATION_SESSION_PARAM_TARGET_SNAPSHOT_NAME_NULL.toString());
			}
			throw new StorageReplicationPrepareException(getStorage(), sourceStorageServer, "Vsnap Replication Session parameter missing " , null);
		}
	}
	
	@Override
	public void startAsyncSnapshotReplication() throws StorageConnectionException, StorageReplicationStartException {
		try {
			// The local variable shadows the field and is then copied into it. The partner type
			// passed here is the relationship's raw value and can still be null, because the
			// "vsnap" default is only filled in by the later get methods.
			VsnapReplicaSession replicaSession=sourceStorageServer.startReplicaSession(replica.getReplicaRelationship_id(), sessionParam, replica.getPartner_type());
			this.replicaSession=replicaSession;
			LogUtil.jobLog(logger, LogUtil.LogType.INFO,null,LogMessages.CREATED_SESSIONID.toString(),replicaSession.getReplicaSession_id(),srcVolume.getName());
			
		} catch(StorageException e) {
			logger.info("Storage Replication could not start for "+replica.getReplicaRelationship_id()+"reason :: "+e);
			throw new StorageReplicationStartException(getStorage(), sourceStorageServer, "Failed to start Storage Replication "  + e.getMessage(), e);
		}
	}
	@Override
	public StorageSnapshot getAsyncReplicationSnapshot() throws StorageConnectionException, StorageReplicationGetException {
		if(sessionParam!=null && sessionParam.getRemote_snap_name()!=null) {
			if(targetStorageServer==null) {
				throw new StorageReplicationGetException(sourceStorageServer, "Vsnap Replication target server null." , null);
			}
			if(replicaSession==null) {
				throw new StorageReplicationGetException(sourceStorageServer, "Vsnap Replication Session not created or prepared." , null);
			}
			// Cloud and archive sessions also need a partner id, checked only when the partner
			// type matches one of those case-insensitively.
			if(replica!=null && replica.getPartner_type()!=null && (replica.getPartner_type().equalsIgnoreCase("cloud") || replica.getPartner_type().equalsIgnoreCase("archive"))) {
				if(replica.getPartner_id()==null) {
					throw new StorageReplicationGetException(sourceStorageServer, "Vsnap cloud replication Session not created ,paramter partner id missing or null." , null);
				}
			}
			if(replica.getPartner_type()==null) {
				// Set partner type to default
				replica.setPartner_type("vsnap");
			}
			// Re-reads the session by its stored id. The stored copy is replaced only when the
			// server returns one.
			VsnapReplicaSession tempReplicaSession=sourceStorageServer.getReplicaSession(replicaSession.getReplicaSession_id(),replica.getPartner_type());
			if(tempReplicaSession!=null) {
				replicaSession=tempReplicaSession;
				// On completion, the remote snapshot id from the refreshed session is looked up on
				// the target server. That target snapshot is the result. Status strings are
				// compared case-insensitively.
				if(replicaSession.getStatus().equalsIgnoreCase("COMPLETED")){
					// Replication completed
					logger.info("Source snapshot id to be replicated is  "+sessionParam.getSnap_id());
					logger.info("Target replication snapshot id ::: "+replicaSession.getRemote_snap_id()+" target snapshot name ::: "+sessionParam.getRemote_snap_name());
					StorageSnapshot targetSnapshot=targetStorageServer.getVsnapStorageSnapshotById(replicaSession.getRemote_snap_id());
					return targetSnapshot;
				}else if(replicaSession.getStatus().equalsIgnoreCase("FAILED")) {
					throw new StorageReplicationGetException(sourceStorageServer, "Vsnap Replication session failed. "+replicaSession.getMessage() , null);
				}
			}else {
				// Replication Session empty or not present
				throw new StorageReplicationGetException(sourceStorageServer, "Exception occured while getting Vsnap Replication session " , null);
			}
		}else {
			// Session parameter is null or target snapshot to be created is null
			if(sessionParam!=null) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN,null,LogMessages.STORAGE_VSNAP_REPLICATION_SESSION_PARAM_TARGET_SNAPSHOT_NAME_NULL.toString());
			}
			throw new StorageReplicationGetException(sourceStorageServer, "Vsnap Replication Session parameter missing " , null);
		}
		// Null means the session is still running and the caller has to poll again.
		return null;
	}
	

	@Override
	public ReplicationStatus getReplicationStatus() throws StorageConnectionException, StorageReplicationGetException {
		// Checks run in order and the first miss throws. Unlike getAsyncReplicationSnapshot, this
		// method also requires the source snapshot id and a non-null session id.
		if(sessionParam==null) {
			// Session parameter is null
			throw new StorageReplicationGetException(sourceStorageServer, "Vsnap Replication Session parameter missing.Target snapshot name to be created is null" , null);
		}
		if(sessionParam.getRemote_snap_name()==null) {
			throw new StorageReplicationGetException(sourceStorageServer, "Storage Vsnap replication session param target snapshot name null. Replication Session"
					+ "is not prepared or created for snapshot", null);
		}
		if(sessionParam.getSnap_id()==null) {
			throw new StorageReplicationGetException(sourceStorageServer, "Storage Vsnap replication snaphot id to be replicated is null. Replication Session"
					+ "is not prepared for snapshot", null);
		}
		if(targetStorageServer==null) {
			throw new StorageReplicationGetException(sourceStorageServer, "Vsnap Replication target server null. Replication session not created or preapred for snapshot" , null);
		}
		if(replicaSession==null || replicaSession.getReplicaSession_id()==null) {
			throw new StorageReplicationGetException(sourceStorageServer, "Vsnap Replication Session not created or prepared." , null);
		}
		if(replica!=null && replica.getPartner_type()!=null && (replica.getPartner_type().equalsIgnoreCase("cloud") || 
				replica.getPartner_type().equalsIgnoreCase("archive"))) {
			if(replica.getPartner_id()==null) {
				throw new StorageReplicationGetException(sourceStorageServer, "Vsnap cloud replication Session not created ,paramter partner id missing or null." , null);
			}
		}
		if(replica.getPartner_type()==null) {
			// Set partner type to default
			replica.setPartner_type("vsnap");
		}
		// The status, id, message and progress are all taken from the freshly fetched session,
		// after it has replaced the stored one.
		ReplicationStatus repStatus = new ReplicationStatus();
		VsnapReplicaSession tempReplicaSession=sourceStorageServer.getReplicaSession(replicaSession.getReplicaSession_id(),replica.getPartner_type());
		if(tempReplicaSession!=null) {
			replicaSession=tempReplicaSession;
			repStatus.setStatus(getStatus());
			repStatus.setReplicaSessionId(replicaSession.getReplicaSession_id());
			repStatus.setMessage(replicaSession.getMessage());
			// The returned progress reads replicaSession through the outer instance each time a
			// getter runs. Its values follow whatever session is stored at that moment, not at
			// creation.
			Progress progress = getVsnapReplicationSessionProgress();
			repStatus.setProgress(progress);
		}else {
			// Replication Session empty or not present
			throw new StorageReplicationGetException(sourceStorageServer, "Exception occured while getting Vsnap Replication session " , null);
		}
		return repStatus;
	}
	
	/**
	 * isInProgress is always true, and percent, rate and estimated time are always 0. Total size
	 * and transferred both return the bytes sent, so a size_sent of "1048576" gives 1048576 for
	 * each.
	 */
	public StorageReplication.Progress getVsnapReplicationSessionProgress() {
		StorageReplication.Progress progress=new Progress() {

			@Override
			public boolean isInProgress() {
				return true;
			}

			@Override
			public long getTransfered() {
				// Parsed from the session's string value with Long.parseLong, which throws
				// NumberFormatException on a non-numeric string.
				return Long.parseLong(replicaSession.getSize_sent());
			}

			@Override
			public long getTransferRate() {
				// Vsnap does not report a transfer rate
				return 0;
			}

			@Override
			public long getTotalSizeToBeSynchronized() {
				if(replicaSession!=null) {
					// Only this getter and getStartTime fall back to 0 when no session is stored.
					return Long.parseLong(VsnapStorageReplication.this.replicaSession.getSize_sent());
				}else{
					return 0;
				}
			}

			@Override
			public long getStartTime() {
				if(replicaSession!=null) {
					return Long.parseLong(VsnapStorageReplication.this.replicaSession.getTime_started());
				}else{
					return 0;
				}
			}

			@Override
			public int getPercent() {
				return 0;
			}

			@Override
			public long getEstimatedSyncTime() {
				return 0;
			}

			@Override
			public long getEndTime() {
				// Parsed the same way as the sent size, from the session's end-time string.
				return Long.parseLong(replicaSession.getTime_ended());
			}

		};
		return progress;
	}
		
	@Override
	public void destroy(boolean deleteReplica) throws StorageConnectionException, StorageReplicationDeleteException {
		// destroy and delete do the same thing. The flag is inverted before the server call, so
		// deleteReplica true sends preserveReplica false. A null partner type is replaced by
		// "vsnap" locally, without changing the relationship.
		boolean preserveReplica = !deleteReplica;
		logger.info("Destroying the replication for the replica " + getName());
		String partnerType=replica.getPartner_type()!=null?replica.getPartner_type(): "vsnap";
		sourceStorageServer.deleteReplicationRelationship(replica.getReplicaRelationship_id(),partnerType,preserveReplica);
	}

	@Override
	public void delete(boolean deleteReplica) throws StorageConnectionException, StorageReplicationDeleteException {
		// Same steps as destroy: the inverted flag and the same "vsnap" default for a null partner
		// type.
		boolean preserveReplica = !deleteReplica;
		logger.info("Deleting the replication for the replica " + getName());
		String partnerType=replica.getPartner_type()!=null?replica.getPartner_type(): "vsnap";
		sourceStorageServer.deleteReplicationRelationship(replica.getReplicaRelationship_id(),partnerType,preserveReplica);
	}

	/**
	 * Progress is available through getReplicationStatus, which builds it from the refreshed
	 * session.
	 */
	@Override
	public boolean isProgressSupported() {
		return true;
	}

	@Override
	public PluginStorageCatalogReplication getCatalogObject() {
		// The catalog entry is built from this object together with the raw relationship and the
		// inherited storage and server.
		return StorageCatalogUtil.getReplicationCatalogObject(this, replica, getStorage(), getServer());
	}

	@Override
	public StoragePathObject getPathParent() {
		// The source server is the parent in the storage path, the same one that runs every
		// session call.
		return sourceStorageServer;
	}

	@Override
	public StorageVolume getSource() {
		return srcVolume;
	}

	@Override
	public StorageVolume getTarget() {
		// Null when the constructor received no target volume.
		return targetVolume;
	}

	/**
	 * COMPLETED maps to SYNCHRONIZED, ACTIVE to TRANSFERING, PENDING to IDLE and FAILED to ERROR,
	 * compared case-insensitively. An unknown status maps to NONINIT, the same as having no
	 * session. FAILED writes a job-log warning on every call.
	 */
	@Override
	public Status getStatus() {
		if(replicaSession==null) {
			return Status.NONINIT;
		}else if(replicaSession.getStatus().equalsIgnoreCase("COMPLETED")) {
			return Status.SYNCHRONIZED;
		}else if(replicaSession.getStatus().equalsIgnoreCase("ACTIVE")) {
			return Status.TRANSFERING;
		}else if(replicaSession.getStatus().equalsIgnoreCase("PENDING")) {
			return Status.IDLE;
		}else if(replicaSession.getStatus().equalsIgnoreCase("FAILED")) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN,null,LogMessages.ERROR_OCCURED_STORAGE_VSNAP_CHECK_VSNAP_STORAGE.toString());
			return Status.ERROR;
		}
		return Status.NONINIT;
	}


	@Override
	public String getPartnerType() {
		// Returns the constructor's value, not the relationship's partner type that the session
		// calls use.
		return partnerType;
	}

}
