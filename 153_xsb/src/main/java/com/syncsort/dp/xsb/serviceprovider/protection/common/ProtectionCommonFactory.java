package com.syncsort.dp.xsb.serviceprovider.protection.common;

import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.job.executor.ChunkExecutor;

/**
 * What the protection jobs' chunk factories share. The chunk run before and after the array
 * snapshots of a session ("PRE_AND_POST_SNAP_CHUNK") has no executor here: the framework makes no
 * such task (JobAndTaskContextUtils.addPreAndPostSnapJobTask leaves the pre- and post-snapshot
 * scripts to the snapshot step), so a factory asked for one is told so.
 */
@Component
public class ProtectionCommonFactory {

	public ChunkExecutor getPreAndPostSnapChunkExecutor() {
		throw new UnsupportedOperationException(
				"No pre/post snapshot chunk: the snapshot step runs the pre- and post-snapshot scripts itself");
	}
}
