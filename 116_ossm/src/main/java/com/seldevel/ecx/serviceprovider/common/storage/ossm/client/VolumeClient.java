/*
 * Declares the volume operations a storage client offers: lookup by id or by name, listing,
 * creation of plain and clone volumes, deletion, and management of replication relationships
 * between volumes and groups, either one by one or all at once for a volume.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

import java.util.List;

public interface VolumeClient {
	Volume getVolume(String volumeId); 
	
	List<? extends Volume> getVolumes();

	Volume createVolume(String type, Long size, String name);

	Volume createCloneVolume(String name, Long snapId, String smName);

	void delete(String volumeId);

	Relationship addVolumeToGroup(String entityId, String config);

	void deleteVolumeReplicationRelationshipFromGroup(String volumeId);

	Volume getVolumeByName(String volumeName);

	/**
	 * To delete the Volume replication 
	 * @param entityId
	 * @param relId
	 */
	void deleteVolumeReplicationRelationshipFromGroup(String entityId, String relId);

	void deleteVolumeReplicationRelationshipByPartnerType(String volumeId, String relId);
	
	void deleteAllRelationshipOnVolume(String volumeId);
}
