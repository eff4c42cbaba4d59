package com.syncsort.dp.xsb.serviceprovider.commons.policy;

/** Told when the replication of an EMC VNX source volume has ended (kept in the job session). */
public interface EMCVNXReplicationProgressUpdate {

	void replicationCompleted(String srcVolumePk, boolean success, EMCVNXReplicationDestinationInfo info);

	void replicationStarted(String srcVolumePk, boolean started);
}
