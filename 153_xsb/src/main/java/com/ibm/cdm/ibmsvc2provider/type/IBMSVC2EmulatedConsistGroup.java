package com.ibm.cdm.ibmsvc2provider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * The consistency group of a second-generation array: FlashCopy 2.0 has no FlashCopy consistency groups, a job's
 * volumes are snapshotted together as one volume group, which stands in (is emulated) as the group. The name is
 * the volume group's.
 */
public class IBMSVC2EmulatedConsistGroup extends DTOProviderBase {
	private String volumeGroupId;

	public String getVolumeGroupId() {
		return volumeGroupId;
	}

	public void setVolumeGroupId(String volumeGroupId) {
		this.volumeGroupId = volumeGroupId;
	}
}
