package com.seldevel.ecx.cloud;

import com.seldevel.ecx.cloud.types.CloudException;
import com.seldevel.ecx.cloud.types.CloudSnapshot;
import com.seldevel.ecx.cloud.types.CloudVolume;
import com.seldevel.ecx.cloud.types.CondenseReq;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Interface StorageGateway.
 */
public interface StorageGateway extends Service {
	
	/**
	 * Gets the name.
	 *
	 * @return the name
	 * @throws CloudException the cloud exception
	 */
	String getName() throws CloudException;
	
	/**
	 * Gets the resourceName.
	 *
	 * @return the resourceName
	 * @throws CloudException the cloud exception
	 */
	String getResourceName() throws CloudException;
	
	/**
	 * Gets the id.
	 *
	 * @return the id
	 * @throws CloudException the cloud exception
	 */
	String getId() throws CloudException;
	
	/**
	 * Gets the volume list.
	 *
	 * @return the volume list
	 * @throws CloudException the cloud exception
	 */
	List<CloudVolume> getVolumeList() throws CloudException;
	
	/**
	 * Gets the volume.
	 *
	 * @param resourceName the resource name
	 * @return the volume
	 * @throws CloudException the cloud exception
	 */
	CloudVolume getVolume(String resourceName) throws CloudException;
	
	/**
	 * Creates the volume.
	 *
	 * @param name the name
	 * @param volumeSizeInBytes the volume size in bytes
	 * @param description the description
	 * @param options the options
	 * @return the cloud volume
	 * @throws CloudException the cloud exception
	 */
	CloudVolume createVolume(String name,long volumeSizeInBytes, String description,HashMap<String,String> options) throws CloudException;

	/**
	 * Clone volume.
	 *
	 * @param volumeId the volume id
	 * @param name the name
	 * @param description the description
	 * @param options the options
	 * @return the cloud volume
	 * @throws CloudException the cloud exception
	 */
	CloudVolume cloneVolume(String volumeId, String name,String description,HashMap<String,String> options) throws CloudException;
	
	/**
	 * Delete volume.
	 *
	 * @param resourceName the resource name
	 * @param options the options
	 * @throws CloudException the cloud exception
	 */
	void deleteVolume(String resourceName,HashMap<String,String> options) throws CloudException;

	/**
	 * Gets the snapshot list.
	 *
	 * @param region the region
	 * @return the snapshot list
	 * @throws CloudException the cloud exception
	 */
	List<CloudSnapshot> getSnapshotList(String region) throws CloudException;
	
	/**
	 * Gets the snapshot.
	 *
	 * @param snapshotId the snapshot id
	 * @return the snapshot
	 * @throws CloudException the cloud exception
	 */
	CloudSnapshot getSnapshot(String snapshotId) throws CloudException;
	
	/**
	 * Removes a snapshot by its id. Failures surface as CloudException, not the plain Exception
	 * that Storage uses.
	 */
	void deleteSnapshot(String snapshotId) throws CloudException;
	
	/**
	 * Takes a volume id, while Storage.createSnapshot takes a resource name. props is a plain Map
	 * here, unlike the HashMap options of the volume methods.
	 */
	CloudSnapshot createSnapshot(String volumeId,Map<String,String> props) throws CloudException;
	
	/**
	 * Returns nothing and declares no checked exception, so callers get no result or failure
	 * signal through this signature. The request carries age in days, instance count, prefix and
	 * volume.
	 */
	void Condense(CondenseReq request);
	
	/**
	 * Looks a volume up by tag; the tag value is passed as backupRunNumber.
	 */
	CloudVolume getVolumeByTag(String backupRunNumber) throws CloudException;
	
	/**
	 * StorageGateway does not extend AutoCloseable, so try-with-resources cannot close it; callers
	 * must call close() themselves.
	 */
	void close();
}
