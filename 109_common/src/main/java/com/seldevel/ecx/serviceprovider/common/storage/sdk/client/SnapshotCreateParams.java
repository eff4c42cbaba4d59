package com.seldevel.ecx.serviceprovider.common.storage.sdk.client;

/** Parameters for snapshot creation */
public class SnapshotCreateParams {
	/**
	 * Sent as the JSON body of SnapshotClient.create. Getters like getVolume_id keep the
	 * underscore form, so the property names stay snake_case.
	 */
	String name;
	String volume_id;
	String subsystem_id;

	/** @return the name */
	public final String getName() {
		return name;
	}

	/** @return the volume_id */
	public final String getVolume_id() {
		return volume_id;
	}

	/** @return the subsystem_id */
	public final String getSubsystem_id() {
		return subsystem_id;
	}

	/** @param name the name to set */
	public final void setName(String name) {
		this.name = name;
	}

	/** @param volume_id the volume_id to set */
	public final void setVolume_id(String volume_id) {
		this.volume_id = volume_id;
	}

	/** @param subsystem_id the subsystem_id to set */
	public final void setSubsystem_id(String subsystem_id) {
		this.subsystem_id = subsystem_id;
	}
}
