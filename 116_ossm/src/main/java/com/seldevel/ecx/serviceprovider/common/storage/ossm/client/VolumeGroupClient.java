package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1.VolumeGroupCreateParam;

import java.util.List;

public interface VolumeGroupClient {
	
	List<VolumeGroup> getAllVolumeGroups();

	VolumeGroup createVolumeGroup(VolumeGroupCreateParam volumeGroupCreateParam);

	VolumeGroup getVolumeGroup(String volumeGroupId);

	void deleteVolumeGroup(String volumeGroupId);

	/**
	 * Unlike VolumeClient.addVolumeToGroup, which takes an entity id and a config string, this
	 * takes the group id and then the volume id.
	 */
	Relationship addVolumeToGroup(String volumeGroupId, String volumeId);

	/**
	 * Get the relationships for the volume group
	 * @param volumeGroupId
	 * @return the relationships of the volume group
	 */
	List<Relationship> getVolumeGroupRelationships(String volumeGroupId);
	
}
