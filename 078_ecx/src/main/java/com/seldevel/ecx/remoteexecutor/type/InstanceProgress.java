/*
 * Mutable bean for the progress of one item: its key and name, the current phase with its own
 * percent, an overall percent, backup and transferred sizes, elapsed, start and end times, and a
 * message. getStatus is the only derived value, and it maps the phase string to one of four coarse
 * labels; DatabaseProgress and FolderProgress extend this class.
 */
package com.seldevel.ecx.remoteexecutor.type;

public class InstanceProgress {
	private String instancePrimaryKey;
	private String instanceName;
	private String currentPhase;
	private int currentPhaseProgress;
	private int overallProgress;
	private long backupSize;
	private long transferredSize;
	private int elapsedTime;
	private long startTime;
	private long endTime;
	private String message;

	public String getInstancePrimaryKey() {
		return instancePrimaryKey;
	}
	public void setInstancePrimaryKey(String instancePrimaryKey) {
		this.instancePrimaryKey = instancePrimaryKey;
	}
	public String getInstanceName() {
		return instanceName;
	}
	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}
	public long getBackupSize() {
		return backupSize;
	}
	public void setBackupSize(long backupSize) {
		this.backupSize = backupSize;
	}

	public long getTransferredSize() {
		return transferredSize;
	}

	public void setTransferredSize(long transferredSize) {
		this.transferredSize = transferredSize;
	}

	/**
	 * Writes the same transferredSize field as setTransferredSize, so either name sets the value
	 * that getTransferredSize returns.
	 */
	public void setTransferSize(long transferredSize) {
		this.transferredSize = transferredSize;
	}

	public int getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public String getCurrentPhase() {
		return currentPhase;
	}

	public void setCurrentPhase(String currentPhase) {
		this.currentPhase = currentPhase;
	}

	/**
	 * currentPhase must be set before this call, because switching on a null String throws
	 * NullPointerException. Matching is exact and case-sensitive: CANCELLED falls through to
	 * partial along with COMPLETED_PARTIAL, while lower-case completed or any unknown phase yields
	 * running.
	 */
	public String getStatus() {
		switch (currentPhase){
			case "COMPLETED": return "complete";
			case "CANCELLED": 
			case "COMPLETED_PARTIAL": return "partial";
			case "FAILED": return "failed";
			default: return "running";
		}
	}

	public int getCurrentPhaseProgress() {
		return currentPhaseProgress;
	}

	public void setCurrentPhaseProgress(int currentPhaseProgress) {
		this.currentPhaseProgress = currentPhaseProgress;
	}

	public int getOverallProgress() {
		return overallProgress;
	}

	public void setOverallProgress(int overallProgress) {
		this.overallProgress = overallProgress;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Stores the argument, named failureReason, in message, which getMessage returns unchanged.
	 */
	public void setMessage(String failureReason) {
		this.message = failureReason;
	}
}
