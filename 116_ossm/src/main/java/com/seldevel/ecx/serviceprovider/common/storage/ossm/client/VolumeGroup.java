/*
 * Read-only view of a volume group: its identity, type, partner, local and remote pools, and
 * volume counts, all returned as strings.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

public interface VolumeGroup extends Verifiable {
	String getVolumeGroupType();
	
	String getPartnerId();
	
	String getVolumeGroupId();

	String getName();

	String getPoolId();
	
	String getPoolName();

	String getRemotePoolId();
	
	String getRemotePoolName();

	String getMaxParallelVolumes();

	String getNumVolumes();
}
