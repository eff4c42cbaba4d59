package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;

/**
 * Defines the interface which the storage vendor should implement to provide 
 * custom functionality for the storage volume based replication.
 */
public interface StorageReplicationVolume extends StorageReplication {
	
	/**                                          
	 * This method should be invoked on the storage system which is source of 
	 * replication. It should be executed before any repositioning operation              
	 * for the replica (like mount), but after mirror volume is created and 
	 * and protected on the storage.              
	 * 
	 * @param replParams The replication parameters             
	 * @param backupMirrorServer The IP/server name of the backup mirror on the source system            
	 * 
	 * @throws StorageConnectionException                       
	 * @throws StorageReplicationPrepareException 
	 */
	void prepareAsyncSnapshotReplication(ReplicationParams replParams, String backupMirrorServer, StorageParams storageParams) throws StorageConnectionException, StorageReplicationPrepareException;
	
	/**                                          
	 * This method should be invoked on the storage system which is source of 
	 * replication as part of the backup. After the start of the replication 
	 * storage system must take a snapshot fo the clone.        
	 * This snapshot can optionally be retrieved by call to getAsyncReplicationSnapshot
	 * when we have replication target view for backup.            
	 * 
	 * @throws StorageConnectionException                       
	 * @throws StorageReplicationStartException 
	 */
	void startAsyncSnapshotReplication() throws StorageConnectionException, StorageReplicationStartException;
	
	/**                                          
	 * This method invoked on storage system which is placing backups              
	 * to get the replication snapshot for the replication source.              
	 * 
	 * @throws StorageConnectionException                       
	 * @throws StorageReplicationGetException     
	 */	
	StorageSnapshot getAsyncReplicationSnapshot() throws StorageConnectionException, StorageReplicationGetException;
	
	/**                                          
	 * This method should be invoked on the replication target storage system as part of  
	 * backups if we do a snapshot based replication from source to target.              
	 * 
	 * The target system which contains replicated snapshot should be updated with the              
	 * details about the replication.              
	 * 
	 * @throws StorageConnectionException                       
	 * @throws StorageReplicationStartException
	 */
	void startSnapshotReplication(StorageSnapshot snapInfo) throws StorageConnectionException, StorageReplicationStartException;

	/**                                          
	 * Should be executed at the end of the replication source system 
	 * backup to complete its finalization.              
	 * 
	 * @throws StorageConnectionException                       
	 * @throws StorageReplicationStartException
	 */
	void startVolumeReplication() throws StorageConnectionException, StorageReplicationStartException;

	/**
	 * Source side as a single volume. getAsyncReplicationSnapshot on the source returns the same
	 * StorageSnapshot type that startSnapshotReplication takes on the target, so the result can be
	 * passed straight across. Two prepareAsyncSnapshotReplication overloads exist: one taking
	 * parameters, and one without them that prepares the replication source hints.
	 */
	StorageVolume getSource();
	
	/**
	 * Target side as a single volume. When supportsProgressBasedReplicationCompletion() returns
	 * true, the job calls startVolumeReplicationAsync(), which returns immediately. It then calls
	 * isReplicationCompleted() repeatedly until that returns true. isReplicationCompleted declares
	 * no checked exceptions, so the polling loop has none to catch from it.
	 */
	StorageVolume getTarget();

	/**
	 * The starts async replication and returns immediately.
	 * The job has to wait for the replication to complete using isReplicationCompleted()
	 * method.
	 * 
	 * @param replParams
	 * @throws StorageConnectionException
	 * @throws StorageReplicationStartException
	 */
	void startVolumeReplicationAsync(ReplicationParams replParams) 
				throws StorageConnectionException, StorageReplicationStartException;
	
	/**
	 * Will be invoked to detect of the replication has completed?
	 * Some vendors might provide the ability
	 * to start replication and not block and instead a job will do progress
	 * based monitoring. If this method is implemented then any job
	 * which makes use of this method has to invoke startVolumeReplicationAsync()
	 * and then keep invoking isReplicationCompleted() method till it
	 * returns true
	 * 
	 * @param replParams Replication parameters to be passed in case there
	 * is a need to pass additional parameters for completion detection
	 * @return true/false
	 */
	boolean isReplicationCompleted(ReplicationCompletedParams replParams);
	
	/**
	 * Returns true when the plugin expects that
	 * the replication job has to first call startVolumeReplicationAsync()
	 * and then repeatedly invoke isReplicationCompleted() method on the 
	 * plugin to determine when would the replication complete.
	 */
	boolean supportsProgressBasedReplicationCompletion();
	    
    /**
     * This method is to get the incremental volume
     * information from the snapshot on source
     * 
     * @throws StorageConnectionException
     * @throws StorageSnapshotGetException
     * */
    StorageVolume getIncrementalVolume(String snapshotId) throws StorageConnectionException, StorageSnapshotGetException;
    
    /**
	 * This is method used to prepare Replication source hints
	 * 
	 * @throws StorageConnectionException      
	 * @throws StorageReplicationPrepareException                       
	 */
	void prepareAsyncSnapshotReplication() throws StorageConnectionException,StorageReplicationPrepareException;
	
	/**
	 * This method deletes destination of replication
	 * 
	 * @throws StorageConnectionException
	 * @throws StorageReplicationDeleteException
	 * */
	
	void destroy(boolean updateAppMetadata) throws StorageConnectionException, StorageReplicationDeleteException;
	
	
	/**
	 * Retrieve status details of a given replication entity.
	 * @throws StorageConnectionException
	 * @throws StorageReplicationGetException
	 */
	ReplicationStatus getReplicationStatus() throws StorageConnectionException, StorageReplicationGetException;
}
