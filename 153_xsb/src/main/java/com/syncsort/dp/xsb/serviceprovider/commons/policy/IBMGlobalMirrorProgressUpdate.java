package com.syncsort.dp.xsb.serviceprovider.commons.policy;

/** Told when the global mirror of a source volume has ended (kept in the job session). */
public interface IBMGlobalMirrorProgressUpdate {

	void globalMirrorCompleted(String srcVolumePk, boolean success, GlobalMirrorDestinationInfo info);
}
