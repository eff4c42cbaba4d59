/*
 * Immutable holder pairing a task type with a chunk type and chunk name, all fixed at construction
 * and stored without checks.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

public class RecoveryTaskChunkType {

	private final String taskType;
	private final String chunkType;
	private final String chunkName;

	public RecoveryTaskChunkType(String taskType, String chunkType, String chunkName) {
		this.taskType = taskType;
		this.chunkType = chunkType;
		this.chunkName = chunkName;
	}

	public String getTaskType() {
		return taskType;
	}

	public String getChunkType() {
		return chunkType;
	}

	public String getChunkName() {
		return chunkName;
	}
}
