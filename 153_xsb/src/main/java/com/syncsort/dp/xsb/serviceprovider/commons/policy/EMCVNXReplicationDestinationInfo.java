/*
 * Immutable value handed to EMCVNXReplicationProgressUpdate.replicationCompleted. The constructor
 * sets all three fields once, and the getters only return them.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSystemInfo;

/** Result of a replication of one EMC VNX LUN: destination system, LUN and snapshot. */
public class EMCVNXReplicationDestinationInfo {

	private final EMCVNXSystemInfo destSystemInfo;
	private final EMCVNXLun destVolume;
	private final EMCVNXSnapshot destSnapshot;

	/**
	 * No argument is checked for null, so each getter returns exactly what was passed here, null
	 * included.
	 */
	public EMCVNXReplicationDestinationInfo(EMCVNXSystemInfo destSystemInfo, EMCVNXLun destVolume, EMCVNXSnapshot destSnapshot) {
		this.destSystemInfo = destSystemInfo;
		this.destVolume = destVolume;
		this.destSnapshot = destSnapshot;
	}

	public EMCVNXSystemInfo getDestSystemInfo() {
		return destSystemInfo;
	}

	public EMCVNXLun getDestVolume() {
		return destVolume;
	}

	public EMCVNXSnapshot getDestSnapshot() {
		return destSnapshot;
	}
}
