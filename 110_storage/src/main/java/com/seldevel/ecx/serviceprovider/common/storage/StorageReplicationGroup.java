package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;

import java.util.List;
import java.util.Map;

/**
 * Defines the interface which a <i>storage replication group</i> of a storage vendor 
 * should implement. 
 */
public interface StorageReplicationGroup extends StorageReplication {
	
	/** This method creates replication group should be invoked on 
	 * the storage system which is source of the replication. It should 
	 * be executed before any repositioning operation for the replica (like mount), 
	 * but after mirror volume is created and protected on the storage. 
	 * 
	 * @param replParams The replication parameters             
	 * 
	 * @throws StorageConnectionException                       
	 * @throws StorageReplicationPrepareException 
	 */
	void prepareAsyncSnapshotReplication(ReplicationParams replParams, String consistencyGrpName, StorageParams storageParams) throws StorageConnectionException, StorageReplicationPrepareException;
	
	/**                                          
	 * This method invoked on storage system which is placing backups             
	 * should pass the information about the replication snapshot on the       
	 * storage holding clone taken for backup.
	 *      
	 * @throws StorageConnectionException                       
	 * @throws StorageReplicationStartException 
	 */	
	void startAsyncSnapshotReplication() throws StorageConnectionException, StorageReplicationStartException;
	                                                                      
	/**                                          
	 * This method must be called on the storage system which is placing backups             
	 * to get the replication snapshot for the replication source.           
	 * @throws StorageConnectionException                       
	 * @throws StorageReplicationGetException     
	 */	
	StorageConsistencyGroupSnapshot getAsyncReplicationSnapshot() throws StorageConnectionException, StorageReplicationGetException;
	
	/**
	 * This method should be invoked on the replication target storage 
	 * system as part of backups if we do a snapshot based replication
	 * from source to target. The target system which contains replicated 
	 * snapshot should be updated with the details about the replication.
	 * 
	 * @param replParams The collection of parameters which define replication
	 * @param replSnapInfo The input snapshot info. This snapshot must be taken prior to invoking this method.
	 * @throws StorageConnectionException
	 * @throws StorageReplicationStartException
	 */
	StorageConsistencyGroupSnapshot startSnapshotReplication(ReplicationParams replParams, String replSnapInfo) throws StorageConnectionException, StorageReplicationStartException;
	
	/**
	 * Should be executed at the end of the replication source system 
	 * backup to complete its finalization.
	 * 
	 * @throws StorageConnectionException
	 * @throws StorageReplicationStartException
	 */
	void startVolumeReplication(String bmrStr) throws StorageConnectionException, StorageReplicationStartException;

	/**
	 * Source side of the replication, typed as a consistency group. The volume-based counterpart,
	 * StorageReplicationVolume, returns a single StorageVolume here instead.
	 */
	StorageConsistencyGroup getSource();
	
	/**
	 * Target side of the replication, also typed as a consistency group.
	 */
	StorageConsistencyGroup getTarget();
	
	
	/**
	 * Gets the Adress of Replication Source  Server
	 * 
	 */
	 
	public String getReplicationSourceServer();
	
	/**
	 * Gets the Adress of Replication Target Server
	 * 
	 */ 
	
	public String getReplicationTargetServer();
	
	
	/**
	 * Gives Source Volume ID 
	 * 
	 * @return the source volume id
	 */
	public String getSourceVolumeId(String uuid) throws StorageConnectionException, StorageVolumeGetException;
	
	/**
	 * Retrieve the replication target volume or stable clone volume map corresponding to the current 
	 * replication group.
	 * @return Map<UUID, StorageVolume>.
	 * @throws StorageConnectionException
	 * @throws StorageVolumeGetException
	 */
	default Map<String, StorageVolume> getReplicationGrpTargetVolumes() throws StorageConnectionException, StorageVolumeGetException{
		// Implementations that do not override this throw UnsupportedOperationException. That
		// exception is unchecked and not among the declared ones, so callers must handle it
		// alongside StorageConnectionException and StorageVolumeGetException. The map keys are
		// Strings, not a UUID type.
		throw new UnsupportedOperationException();
	}
	
	
	/**
	 * Retrieve the list of snapshots corresponding to Replication Group .
	 * @return Map<UUID, List<StorageSnapshot>>.
	 * @throws StorageConnectionException
	 * @throws StorageSnapshotGetException
	 */
	default Map<String, List<StorageSnapshot>> getReplicationGrpSnapshots() throws StorageConnectionException, StorageSnapshotGetException{
		// Unless overridden, this throws UnsupportedOperationException rather than returning an
		// empty map, so "no snapshots" and "not supported" are distinguishable.
		throw new UnsupportedOperationException();
	}
	
	
	/**
	 * Retrieve status details of a given replication group entity.
	 * @throws StorageConnectionException
	 * @throws StorageReplicationGetException
	 */
	default ReplicationStatus getReplicationStatus() throws StorageConnectionException,StorageReplicationGetException{
		// Optional for group implementations, since the default throws
		// UnsupportedOperationException. StorageReplicationVolume declares getReplicationStatus
		// without a default, so every volume implementation must provide it.
		throw new UnsupportedOperationException();
	}

	/**
	 * Retrieve the replication source volume or production volume list corresponding to the current
	 * replication group.
	 * @return List<StorageVolume>.
	 * @throws StorageConnectionException
	 * @throws StorageVolumeGetException
	 */
	
	default List<StorageVolume> getReplicationGrpSourceVolumes() throws StorageConnectionException, StorageVolumeGetException{
		// Unless overridden, this throws UnsupportedOperationException. Source volumes come back
		// as a List, while target volumes come back as a map.
		throw new UnsupportedOperationException();
	}
	
	

	
	
	
}
