/*
 * Extends PureProtectionGroupSnapshot with replication status: started, completed and queued
 * values kept as raw strings, byte counts for physical writes and for data transferred, and a
 * progress value.
 */
package com.seldevel.ecx.purestorageprovider.type;

public class PureProtectionGroupSnapshotWithRepStat extends PureProtectionGroupSnapshot{
	
	private String started;
	private String completed;
	private Long physical_bytes_written;
	private Float progress;
	private String queued;
	private Long data_transferred;

	public String getStarted() {
		return started;
	}

	public void setStarted(String started) {
		this.started = started;
	}

	public String getCompleted() {
		return completed;
	}

	public void setCompleted(String completed) {
		this.completed = completed;
	}

	public Long getPhysical_bytes_written() {
		return physical_bytes_written;
	}

	public void setPhysical_bytes_written(Long physical_bytes_written) {
		this.physical_bytes_written = physical_bytes_written;
	}

	/**
	 * Returns 0 when progress was never set, so a snapshot without progress data reads as 0.0 and
	 * can be unboxed to a float without a NullPointerException. The other numeric getters return
	 * null as stored.
	 */
	public Float getProgress() {
		if(null == progress)
		{
			return 0f;
		}
		return progress;
	}

	public void setProgress(Float progress) {
		this.progress = progress;
	}

	public String getQueued() {
		return queued;
	}

	public void setQueued(String queued) {
		this.queued = queued;
	}

	public Long getData_transferred() {
		return data_transferred;
	}

	public void setData_transferred(Long data_transferred) {
		this.data_transferred = data_transferred;
	}
}
