/*
 * Holds one record that links a local snapshot and volume to their remote counterparts under a
 * relationship id. Jackson parses it from the same snake_case keys that its fields and accessors
 * are named after. The ids are Long wrappers that stay null when a key is absent, repl_time is
 * kept as the received string, and unknown keys are ignored.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoteSnapshotCopyV1 {

	@JsonProperty("snapshot_id")
	Long snapshot_id;
	
	@JsonProperty("remote_snapshot_id")
	Long remote_snapshot_id;
	
	@JsonProperty("relationship_id")
	Long relationship_id;
	
	@JsonProperty("volume_id")
	Long volume_id;
	
	@JsonProperty("remote_volume_id")
	Long remote_volume_id;
	
	@JsonProperty("repl_time")
	String repl_time;

	public Long getSnapshot_id() {
		return snapshot_id;
	}

	public void setSnapshot_id(Long snapshot_id) {
		this.snapshot_id = snapshot_id;
	}

	public Long getRemote_snapshot_id() {
		return remote_snapshot_id;
	}

	public void setRemote_snapshot_id(Long remote_snapshot_id) {
		this.remote_snapshot_id = remote_snapshot_id;
	}

	public Long getRelationship_id() {
		return relationship_id;
	}

	public void setRelationship_id(Long relationship_id) {
		this.relationship_id = relationship_id;
	}

	public Long getVolume_id() {
		return volume_id;
	}

	public void setVolume_id(Long volume_id) {
		this.volume_id = volume_id;
	}

	public Long getRemote_volume_id() {
		return remote_volume_id;
	}

	public void setRemote_volume_id(Long remote_volume_id) {
		this.remote_volume_id = remote_volume_id;
	}

	public String getRepl_time() {
		return repl_time;
	}

	public void setRepl_time(String repl_time) {
		this.repl_time = repl_time;
	}
	
	
}
