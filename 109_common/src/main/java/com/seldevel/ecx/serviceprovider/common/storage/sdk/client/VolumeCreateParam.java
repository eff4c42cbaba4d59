/*
 * Mutable holder for the values needed to create a storage volume: name, size, subsystem, type,
 * optional source snapshot and free-form metadata, each set and read through matching accessors.
 * All accessors are final, so subclasses cannot change how values are kept.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk.client;

import java.util.Map;

public class VolumeCreateParam {
	
	String name;
	long size;
	String subsystem_id;
	String type;
	String snapshot_id;
	Map <String,Object> volume_metadata;
	
	
	public final String getName() {
		return name;
	}
	
	public final long getSize() {
		return size;
	}
	
	public final String getSubsystem_id() {
		return subsystem_id;
	}
	
	public final String getType() {
		return type;
	}
	
	public final String getSnapshot_id() {
		return snapshot_id;
	}
	
	public final Map <String,Object> getVolume_metadata() {
		return volume_metadata;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final void setSize(long size) {
		this.size = size;
	}
	
	public final void setSubsystem_id(String subsystem_id) {
		this.subsystem_id = subsystem_id;
	}
	
	public final void setType(String type) {
		this.type = type;
	}
	
	public final void setSnapshot_id(String snapshot_id) {
		this.snapshot_id = snapshot_id;
	}
	
	/**
	 * The map reference itself is stored, so later changes the caller makes to that map show
	 * through getVolume_metadata.
	 */
	public final void setVolume_metadata(Map <String,Object> volume_metadata) {
		this.volume_metadata = volume_metadata;
	}
}
