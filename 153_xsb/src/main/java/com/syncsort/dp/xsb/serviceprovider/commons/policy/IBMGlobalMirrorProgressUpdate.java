package com.syncsort.dp.xsb.serviceprovider.commons.policy;

/**
 * Told of the progress of the global mirrors of a job (kept in the job session): per volume, and per
 * consistency group (replication group) of a source node.
 */
public interface IBMGlobalMirrorProgressUpdate {

	void globalMirrorStarted(String volumePk, boolean success);

	void globalMirrorCompleted(String srcVolumePk, boolean success, GlobalMirrorDestinationInfo info);

	void globalMirrorCGStarted(String srcNodePk, String replicationGroupId, boolean success);

	void globalMirrorCGCompleted(String srcNodePk, String replicationGroupId, boolean success, GlobalMirrorCGDestinationInfo info);

	/** Waits until the consistency group's mirror may be started; false when it must not be. */
	boolean waitForGlobalMirrorCGToStart(String srcNodePk, String replicationGroupId, boolean success);
}
