/*
 * Jackson-mapped view of one replication session as the service returns it, serving as the Session
 * implementation for the session client. Unknown JSON properties are ignored, so extra response
 * fields do not break deserialization. Field names differ from some keys: id fills sessionId and
 * time_created fills timeStarted. Several interface methods are aliases over the same fields, and
 * the byte counters are not read from JSON at all.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Session;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionV1 implements Session {
	@JsonProperty("partner_id")
	private Long partnerId;
	@JsonProperty("volume_group_id")
	private Long volumeGroupId;
	@JsonProperty("id")
	private Long sessionId;
	@JsonProperty("snapshots_processed")
	private Long snapshotsProcessed;
	@JsonProperty("snapshots_to_process")
	private Long snapshotsToProcess;
	@JsonProperty("status")
	private String status;
	/**
	 * Filled from time_created, so both getTimeStarted and timeStarted report the session's
	 * creation time.
	 */
	@JsonProperty("time_created")
	private String timeStarted;
	@JsonProperty("time_ended")
	private String timeEnded;
	@JsonProperty("message")
	private String message;
	@JsonProperty("code")
	private Long code;
	@JsonProperty("reason")
	private String reason;

	/**
	 * Read by both getRemoteSnapshotCopies and getRemoteCopies, and replaced by either setter,
	 * since both pairs work on this one list.
	 */
	@JsonProperty("remote_snapshot_copies")
	private List<RemoteSnapshotCopyV1> remoteSnapshotCopies;


	public Long getSnapshotsProcessed() {
		return snapshotsProcessed;
	}

	public void setSnapshotsProcessed(Long snapshotsProcessed) {
		this.snapshotsProcessed = snapshotsProcessed;
	}

	public Long getSnapshotsToProcess() {
		return snapshotsToProcess;
	}

	public void setSnapshotsToProcess(Long snapshotsToProcess) {
		this.snapshotsToProcess = snapshotsToProcess;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public List<RemoteSnapshotCopyV1> getRemoteSnapshotCopies() {
		return remoteSnapshotCopies;
	}

	public void setRemoteSnapshotCopies(List<RemoteSnapshotCopyV1> remoteSnapshotCopies) {
		this.remoteSnapshotCopies = remoteSnapshotCopies;
	}

	public Long getCode() {
		return code;
	}

	public void setCode(Long code) {
		this.code = code;
	}

	@Override
	public Long getPartnerId() {
		return partnerId;
	}

	@Override
	public Long getVolumeGroupId() {
		return volumeGroupId;
	}

	public void setVolumeGroupId(Long volumeGroupId) {
		this.volumeGroupId = volumeGroupId;
	}

	@Override
	public Long getSessionId() {
		return sessionId;
	}

	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * This getter, getBytesProcessed and the bytesToProcess and bytesProcessed methods below all
	 * return a fixed zero, because no byte counts are mapped from the response.
	 */
	public Long getBytesToProcess() {
		return 0L;
	}

	public Long getBytesProcessed() {
		return 0L;
	}

	@Override
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTimeStarted() {
		return timeStarted;
	}

	public void setTimeStarted(String timeStarted) {
		this.timeStarted = timeStarted;
	}

	public String getTimeEnded() {
		return timeEnded;
	}

	public void setTimeEnded(String timeEnded) {
		this.timeEnded = timeEnded;
	}

	@Override
	public List<RemoteSnapshotCopyV1> getRemoteCopies() {
		return remoteSnapshotCopies;
	}

	public void setRemoteCopies(List<RemoteSnapshotCopyV1> remoteSnapshotCopies) {
		this.remoteSnapshotCopies = remoteSnapshotCopies;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public Long bytesToProcess() {
		return 0L;
	}

	@Override
	public Long bytesProcessed() {
		return 0L;
	}

	@Override
	public String timeStarted() {
		return timeStarted;
	}

	@Override
	public String timeEnded() {
		return timeEnded;
	}

	/**
	 * The interface error code is the code property, which stays null when the response has no
	 * code key.
	 */
	@Override
	public Long errorCode() {
		return code;
	}

}
