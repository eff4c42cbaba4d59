/*
 * Tracks one asynchronous replication of a source volume group, from a source storage server to a
 * target server, through a single replication session. prepareAsyncSnapshotReplication stores the
 * parameters. startAsyncSnapshotReplication then starts the session and records its id. progress
 * and getReplicationStatus reload the session by that id into the shared session field. getStatus,
 * abort and the group volume and snapshot getters read that field, so they reflect whatever the
 * last start or reload returned. Progress values come from extractProgress over one session
 * object, and the per-volume and synchronous replication calls throw
 * UnsupportedOperationException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm;

import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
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
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Session;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.VolumeGroup;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1.RemoteSnapshotCopyV1;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1.VolumeGroupCreateParam;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.exception.OssmExceptionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OssmStorageReplicationGroup extends OssmBaseStoragePathObject implements StorageReplicationGroup {
	/**
	 * Source server of the group; it is also handed to the base constructor as the owning server.
	 */
	private OssmStorageServer sourceServer;
	/**
	 * Target server, used for target-side volume and snapshot lookups and by getTarget.
	 */
	private OssmStorageServer targetServer;
	
	private String replicationSourceServer = null;  //	Stores source server name for replication session
	private String replicationTargetServer = null; 

	/**
	 * Volume group on the source server. Its id starts the session and deletes the group, and
	 * getSource and getTarget both wrap it.
	 */
	private VolumeGroup sourceReplicationGroup;
	
	/**
	 * Set only by prepareAsyncSnapshotReplication. startAsyncSnapshotReplication reads it, and
	 * getReplicationStatus refuses to run while it is null.
	 */
	private ReplicationParams replicaParams = null;
	private StorageParams storageParams = null;
	
	private String suffix = null;
	/**
	 * Last session object seen, replaced by startAsyncSnapshotReplication, progress and
	 * getReplicationStatus. It is null until a session is started, which getStatus reports as
	 * NONINIT.
	 */
	private Session session = null;
	/**
	 * Recorded only when the session is started; later reloads look the session up by this value,
	 * not by the id inside session.
	 */
	private Long sessionId = null;
	
	
	private DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
	private ZoneId zoneId = ZoneId.systemDefault();
	
	private static final Logger logger = LoggerFactory.getLogger(OssmStorageReplicationGroup.class);
	
	/**
	 * Takes the group's id and name from the given volume group and keeps both servers' storage
	 * names next to the server objects.
	 */
	public OssmStorageReplicationGroup(final OssmStorageServer source,final OssmStorageServer target,final VolumeGroup replicationGroup) {
		super(source, StorageObjectType.REPLICATION_GROUP, replicationGroup.getVolumeGroupId(), replicationGroup.getName());
		sourceServer = source;
		targetServer = target;
		replicationSourceServer = source.getStorageName();
		replicationTargetServer = target.getStorageName();
		this.sourceReplicationGroup = replicationGroup;
	}
	
	@Override
	public void abort(String partnerType) throws StorageConnectionException, StorageReplicationAbortException,
			StorageOffloadException, StorageReplicationCompletedAbortException {
		// With no session started this does nothing; partnerType is not read, and any failure goes
		// to OssmExceptionFactory.throwEx with StorageReplicationAbortException.
		try {
			if(this.session != null){
				clientFactory().sessionClient().abortSession(String.valueOf(this.session.getSessionId()) );
			}
			
		} catch (Exception e) {
			OssmExceptionFactory.throwEx(this, e, StorageReplicationAbortException.class);
		}
	}

	@Override
	public void delete(boolean deleteReplica) throws StorageConnectionException, StorageReplicationDeleteException {
		 try {
			 // Deletes the source volume group by id whatever deleteReplica holds; failures go to
			 // OssmExceptionFactory.throwEx as StorageReplicationDeleteException.
			 clientFactory().volumeGroupClient().deleteVolumeGroup(sourceReplicationGroup.getVolumeGroupId());
		 } catch (Exception e) {
			    OssmExceptionFactory.throwEx(this, e, StorageReplicationDeleteException.class);
		 }
	}

	@Override
	public void update(ReplicationParams options)
			throws StorageConnectionException, StorageReplicationUpdateException {
		
	}

	@Override
	public Progress progress(ReplicationParams options, boolean isIncremental)
			throws StorageConnectionException, StorageReplicationGetException {
		 // Fetches the session again by sessionId and stores it as the current session, so
		 // getStatus sees the new state; options and isIncremental are not read.
		 Session sessionProgress = this.clientFactory().sessionClient().getSession(String.valueOf(this.sessionId));
		 this.session=sessionProgress;
		 Progress progress = extractProgress(sessionProgress);
		 return progress;
	}
	/**
	 * Builds a Progress over one fixed session object: every getter reads that object, so a
	 * Progress returned earlier does not change when the session is reloaded later.
	 */
	private Progress extractProgress(Session sessionProgress) {
		 Progress progress = new StorageReplication.Progress() {

				@Override
				public boolean isInProgress() {
					// Only RUNNING counts as in progress here, while getStatus also treats ACTIVE
					// as transferring.
					if(sessionProgress!=null && "RUNNING".equalsIgnoreCase(sessionProgress.getStatus())){
						return true;
					}
					return false ;
				}

				@Override
				public long getStartTime() {
					// Parses the start time as an ISO zoned timestamp and turns whole seconds into
					// milliseconds, dropping any fraction; a time 5.8 seconds after the epoch
					// gives 5000.
					ZonedDateTime date = ZonedDateTime.parse(sessionProgress.timeStarted());
					return date.toEpochSecond() * 1000 ;
				}

				@Override
				public long getEndTime() {
					// A session with no end time reports 0.
					if(sessionProgress.timeEnded() == null){
						return 0;
					}
					ZonedDateTime date =ZonedDateTime.parse(sessionProgress.timeEnded());
					return date.toEpochSecond() * 1000;
				}

				@Override
				public int getPercent() {
					// Processed bytes over processed plus remaining, truncated: 30 processed and
					// 70 remaining give a total of 100 and 30 percent; no bytes at all give 0
					// instead of dividing by zero.
					Long total = sessionProgress.bytesProcessed()+sessionProgress.bytesToProcess();
					if(total==0){
						return 0;
					}
					Integer percentage =(int)((sessionProgress.bytesProcessed()*100)/total);
					return percentage;
				}

				@Override
				public long getTransferRate() {
					// Elapsed milliseconds run from start to end for a finished session, or to now
					// for a running one, so the rate is bytes per millisecond: 5000 bytes over
					// 2000 ms gives 2 by integer division. Zero bytes or zero elapsed time give 0.
					Long timePassed = (sessionProgress.timeEnded() != null ? getEndTime() : System.currentTimeMillis()) - getStartTime();
					if(sessionProgress.bytesProcessed()!=0 && timePassed!=0){
						return (sessionProgress.bytesProcessed()/(timePassed));
					
					}
					return 0;
				}

				@Override
				public long getTransfered() {
					return sessionProgress.bytesProcessed();
				}

				@Override
				public long getTotalSizeToBeSynchronized() {
					return sessionProgress.bytesToProcess();
				}

				@Override
				public long getEstimatedSyncTime() {
					// No estimate is computed.
					return 0;
				}

				@Override
				public Map<String, List<String>> getSourceVolumeToReplicatedSnapshotMap() {
					sessionProgress.getRemoteCopies();
					
					
					return null;
				}

				@Override
				public Map<String, List<String>> getSourceVolumeToReplicatedSnapshotIdsMap() {
					// Groups remote snapshot ids by source volume id in encounter order and drops
					// null entries. For example, copies (volume 7, snapshot 21) and (7, 22) give
					// {"7": ["21","22"]}. No remote copies give an empty map.
					List<RemoteSnapshotCopyV1> remoteSnapCopies = sessionProgress.getRemoteCopies();
					if(remoteSnapCopies == null){
						return new HashMap<String, List<String>>();
					}
					Map<String, List<String>> srcVolToSnapsMap = remoteSnapCopies.stream()
																			.filter(s -> s!= null)
				                                                            .collect(
				                                                                    Collectors.groupingBy(s -> Long.toString(s.getVolume_id()),
				                                                                 Collectors.mapping(s -> Long.toString(s.getRemote_snapshot_id()),Collectors.toList())
				                                                                    
				                                                                    ));
					return srcVolToSnapsMap;
					
				}
				
				@Override
				public Map<String,List<String>> getTargetVolumeToReplicatedSnapshotIdsMap() {
					// Same grouping as the source-keyed map but keyed by remote volume id: copies
					// (remote volume 9, snapshot 21) and (9, 22) give {"9": ["21","22"]}.
					List<RemoteSnapshotCopyV1> remoteSnapCopies = sessionProgress.getRemoteCopies();
					if(remoteSnapCopies == null){
						return new HashMap<String, List<String>>();
					}
					Map<String, List<String>> taregtVolToSnapsMap = remoteSnapCopies.stream()
																			.filter(s -> s!= null)
				                                                            .collect(
				                                                                    Collectors.groupingBy(s -> Long.toString(s.getRemote_volume_id()),
				                                                                 Collectors.mapping(s -> Long.toString(s.getRemote_snapshot_id()),Collectors.toList())
				                                                                    
				                                                                    ));
					return taregtVolToSnapsMap;				
				}
				
			};
		return progress;
	}

	@Override
	public com.seldevel.ecx.serviceprovider.common.storage.StorageReplication.Status getStatus() {
		// Maps the last seen session status, compared case-insensitively and without contacting
		// the server: COMPLETED to SYNCHRONIZED, ACTIVE or RUNNING to TRANSFERING, CANCELLED to
		// IDLE, FAILED to ERROR. No session or any other status gives NONINIT.
		if(session==null){
			return StorageReplication.Status.NONINIT;
		}
		if(session.getStatus().equalsIgnoreCase("COMPLETED")  ){
			return StorageReplication.Status.SYNCHRONIZED;
		}else if(session.getStatus().equalsIgnoreCase("ACTIVE")  || session.getStatus().equalsIgnoreCase("RUNNING") ){
			return StorageReplication.Status.TRANSFERING;
		}
		else if(session.getStatus().equalsIgnoreCase("CANCELLED")  ){
			return StorageReplication.Status.IDLE;
		}
		else if(session.getStatus().equalsIgnoreCase("FAILED")  ){
			return StorageReplication.Status.ERROR;
		}
		return StorageReplication.Status.NONINIT;
	}

	@Override
	public com.seldevel.ecx.serviceprovider.common.storage.StorageReplication.ReplicationStatus getReplicationStatus() throws StorageConnectionException, StorageReplicationGetException {
		// Checks in order that parameters were prepared, that a target server exists, and that a
		// session with an id and a partner id is known. It throws StorageReplicationGetException
		// at the first check that fails.
		if(this.replicaParams==null){
			throw new StorageReplicationGetException(this.sourceServer, "Ossm Replication Session parameter missing.Target snapshot name to be created is null",null);			
		}
		if(this.targetServer==null){
			throw new StorageReplicationGetException(this.sourceServer, "Ossm Replication target server null. Replication session not created or preapred for snapshot",null);			
		}
		if(this.session==null || this.session.getSessionId() == null){
			throw new StorageReplicationGetException(this.sourceServer, "Ossm Replication Session not created or prepared.",null);			
		}
		if(this.session!=null && this.session.getPartnerId()==null){
			throw new StorageReplicationGetException(this.sourceServer, "Ossm  replication Session not created ,paramter partner id missing or null.",null);
		}		
		
		
		ReplicationStatus repStatus = new ReplicationStatus();
		 // Reloads the session by the stored sessionId before reporting, so status, message and
		 // progress all come from this fresh copy; a null reply is reported as an error.
		 this.session = this.clientFactory().sessionClient().getSession(String.valueOf(this.sessionId));
		if(this.session == null){
			throw new StorageReplicationGetException(this.sourceServer, "Exception occured while getting Vsnap Replication session ",null);
		}
		// getStatus reads the session just reloaded above.
		repStatus.setStatus(this.getStatus());
        repStatus.setReplicaSessionId(String.valueOf(this.session.getSessionId()));
		repStatus.setMessage(this.session.getMessage());	
		
		Progress progress = extractProgress(this.session);		
       repStatus.setProgress(progress);

		return repStatus;
	}

	@Override
	public boolean isProgressSupported() {
		return true;
	}

	
	@Override
	public PluginStorageCatalogReplication getCatalogObject() {
		
		return StorageCatalogUtil.getReplicationCatalogObject(this, sourceReplicationGroup, getStorage(),getServer());
	}
	
	
	@Override
	public void prepareAsyncSnapshotReplication(com.seldevel.ecx.serviceprovider.common.storage.StorageReplication.ReplicationParams options, String suffix,
			StorageParams params) throws StorageConnectionException, StorageReplicationPrepareException {
		// Only stores the parameters; nothing reaches the server until
		// startAsyncSnapshotReplication, which needs them.
		this.replicaParams = options;
		this.storageParams = params;
		this.suffix = suffix;
	}

	@Override
	public void startAsyncSnapshotReplication() throws StorageConnectionException, StorageReplicationStartException {
         
        // Requires prepareAsyncSnapshotReplication first. A null replicaParams or a partner id
        // that is not a number throws here, and like every failure in this block it goes to
        // OssmExceptionFactory.throwEx with StorageReplicationStartException.
        try {
        	VolumeGroupCreateParam volumeGroupCreateParam = new VolumeGroupCreateParam();
        	volumeGroupCreateParam.setMax_parallel_volumes(replicaParams.getMaxParallelVolume());
        	volumeGroupCreateParam.setName(replicaParams.getCgName());
        	volumeGroupCreateParam.setPartner_id(Long.valueOf(replicaParams.getParternId()));
        	volumeGroupCreateParam.setVolume_group_type(replicaParams.getPartnerType());
        	
        	
			 // Starts the session for the source volume group id and keeps its id, so progress and
			 // getReplicationStatus can reload it.
			 this.session =  this.clientFactory().sessionClient().startSession(this.sourceReplicationGroup.getVolumeGroupId());
			 this.sessionId = this.session.getSessionId();
			 // A nonzero code goes to parseErrorCode, whose exception is caught below and routed
			 // through OssmExceptionFactory.
			 if(this.session.errorCode()!=0){
				 parseErrorCode(session);
			 }
			
		} catch (Exception e) {
			OssmExceptionFactory.throwEx(this, e , StorageReplicationStartException.class);
		}   
	}

     /**
      * Throws StorageReplicationStartException with the session message and the code only for
      * positive error codes; zero or negative codes return quietly.
      */
     private void parseErrorCode(Session session){  
         if(session!=null && session.errorCode()>0){
        	 throw new StorageReplicationStartException(this.getStorage(),this.getServer(),session.getMessage(),new StorageException("Error Code "+String.valueOf(session.errorCode())));
         }
     }
     
     
	@Override
	public StorageConsistencyGroup getSource() {
		// Each call builds a new wrapper on the source server around the stored volume group.
		StorageConsistencyGroup replicationConsistencyGroup = new OssmStorageConsistencyGroup(sourceServer, sourceReplicationGroup);
		return replicationConsistencyGroup;
	}

	@Override
	public StorageConsistencyGroup getTarget() {
		// Wraps the same stored volume group object, but with the target server.
		StorageConsistencyGroup replicationConsistencyGroup = new OssmStorageConsistencyGroup(targetServer, sourceReplicationGroup);
		return replicationConsistencyGroup;
	}

	@Override
	public String getReplicationSourceServer() {
		return sourceServer.getId();
	}

	@Override
	public String getReplicationTargetServer() {
		return targetServer.getId();
	}

	@Override
	public String getSourceVolumeId(String targetVolumeId)
			throws StorageConnectionException, StorageVolumeGetException {
		// Only group-level lookups are offered, so a per-volume mapping always throws.
		throw new UnsupportedOperationException("Replication as Group supported for OSSM server");
	}

	@Override
	public StorageConsistencyGroupSnapshot getAsyncReplicationSnapshot()
			throws StorageConnectionException, StorageReplicationGetException {
		
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageConsistencyGroupSnapshot startSnapshotReplication(
			com.seldevel.ecx.serviceprovider.common.storage.StorageReplication.ReplicationParams options, String suffix)
			throws StorageConnectionException, StorageReplicationStartException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void startVolumeReplication(String prefix) throws StorageConnectionException, StorageReplicationStartException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Progress progress(StorageConsistencyGroupSnapshot snapshotId)
			throws StorageConnectionException, StorageReplicationGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<StorageVolume> getReplicationGrpSourceVolumes() throws StorageConnectionException, StorageVolumeGetException {
		/*
		 * this will return list of all source volumes that will be replicated
		 */
		if(this.session==null){
			// With no session the call fails with StorageException instead of returning an empty
			// list.
			throw new StorageException("Replica Session not created to get Session source volumes");
		}
		// Null remote-copy entries are skipped, and each remaining source volume id is looked up
		// through getServer(). A session without remote copies gives an empty list, and a volume
		// with two copies appears twice.
		List<StorageVolume> replicationVolumes = new ArrayList<StorageVolume>();
		 if (this.session!=null && this.session.getRemoteCopies() != null){
			 replicationVolumes =  this.session.getRemoteCopies()
 	                			   .stream()
 	                			   .filter(r-> r!=null)
		 		      			   .map((r) -> getServer().getVolume(String.valueOf(r.getVolume_id()), null))
		 		      			   .collect(Collectors.toList());
		 }
		return replicationVolumes;
	}

	@Override
	public Map<String, StorageVolume> getReplicationGrpTargetVolumes() throws StorageConnectionException, StorageVolumeGetException {
		/*
		 * this will return a map of source volume id to the target volume it is replicated to
		 */
		if(this.session==null){
			throw new StorageException("Replica Session not created to get Session source volumes");
		}
		// Stays null, not empty, when the session has no remote copies.
		Map<String, StorageVolume> replicationVolumes = null;
		 if (this.session!=null && this.session.getRemoteCopies() != null){
			 try{
			 // Maps each source volume id to the target volume looked up on targetServer, skipping
			 // copies that lack either id. When two copies share a source volume, the first volume
			 // is kept and the duplicate is printed to standard output.
			 replicationVolumes =  this.session.getRemoteCopies()
 	                			                                              .stream()
				                                                              .filter(r-> r!=null && r.getVolume_id()!=null && r.getRemote_volume_id()!=null)
				                                                              .collect(Collectors.toMap((r) -> String.valueOf(r.getVolume_id()), 
				                                                                    (r) -> this.targetServer.getVolume(String.valueOf(r.getRemote_volume_id()), null ),
				                                                                    (vol1, vol2) -> {
				                                                                    	                System.out.println("duplicate key found getReplicationGrpTargetVolume");
			                                                                                        return vol1;
				                                                                                 }
				                                                                     )  
				                                                              );
			 } catch (Exception e){
				 // Any lookup failure is logged at info level and rethrown as
				 // StorageVolumeGetException carrying only its message.
				 logger.info("error getting target volume for replication group " + this.getId() + ", name : " + this.getName());
				 throw new StorageVolumeGetException(e.getLocalizedMessage());
			 
			 }
		 }
		return replicationVolumes;
	}

	@Override
	public Map<String, List<StorageSnapshot>> getReplicationGrpSnapshots() throws StorageConnectionException, StorageSnapshotGetException {
		// Starts empty, so no session or no remote copies yields an empty map rather than an
		// exception.
		Map<String, List<StorageSnapshot>> replicaVolSnapshotMap = new HashMap<String, List<StorageSnapshot>>();
		 if (this.session!=null && this.session.getRemoteCopies() != null){
			 try{
			 // Fetches each target snapshot from targetServer by remote snapshot id and groups
			 // them under their source volume id in encounter order, skipping copies with no
			 // remote volume id. Copies (7, 21) and (7, 22) give {"7": [snapshot 21, snapshot
			 // 22]}.
			 this.session.getRemoteCopies()
			                             .stream()
			                             .filter(r-> r!=null && r.getRemote_volume_id()!=null)
				                            .forEach((r) ->
				                            {
				                                String sourceVolumeId = String.valueOf(r.getVolume_id());
				                                StorageSnapshot targetSnapshot = this.targetServer.getSnapshot(String.valueOf(r.getRemote_snapshot_id()), null);
				                                if(replicaVolSnapshotMap.get(sourceVolumeId)!=null){
				                                	  List<StorageSnapshot> listSnapshots = replicaVolSnapshotMap.get(sourceVolumeId);
				                                	  listSnapshots.add(targetSnapshot);
				                                	  
				                                }else{
				                                	List<StorageSnapshot> listSnapshots = new ArrayList<StorageSnapshot>();
				                                	listSnapshots.add(targetSnapshot);
				                                	replicaVolSnapshotMap.put(sourceVolumeId, listSnapshots);
				                                }
				                             });	       			                             
			 }catch (Exception e){
				 // Failures are logged and passed to OssmExceptionFactory.throwEx as
				 // StorageSnapshotDestroyException's sibling, StorageSnapshotGetException.
				 logger.info("error getting list of target snapshots for replication group " + this.getId() + ", name : " + this.getName());
				 OssmExceptionFactory.throwEx(this, e, StorageSnapshotGetException.class);
			 
			 }
		 
		 }
		return replicaVolSnapshotMap;
	}

	@Override
	public StorageReplicationVolume done(com.seldevel.ecx.serviceprovider.common.storage.StorageReplication.ReplicationParams options)
			throws StorageConnectionException, StorageReplicationDoneException, StorageReplicationGetException {
		throw new UnsupportedOperationException();
	}

}
