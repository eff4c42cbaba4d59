/*
 * Collects the inputs for creating a volume: name, pool id, total and block sizes, snapshot id,
 * volume type, a syncwrite flag and tags, all stored as given.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

import java.util.List;

public class VsnapVolumeCreateParam {
	String name;	
	String pool_id;
	/**
	 * Sizes are strings, so no unit or numeric range is enforced here, and a caller may pass any
	 * text.
	 */
	String size_total;
	String snapshot_id;
	String volume_type;
	String size_block;
	/**
	 * Boxed Boolean, so null means the flag was never set, and getSyncwrite can return null.
	 */
	Boolean syncwrite;
	List<String> tags_list;
	
	
	
	public String getName() {
		return name;
	}
	public String getPool_id() {
		return pool_id;
	}
	public String getSnapshot_id() {
		return snapshot_id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPool_id(String pool_id) {
		this.pool_id = pool_id;
	}
	public void setSnapshot_id(String snapshot_id) {
		this.snapshot_id = snapshot_id;
	}
	public String getSize_total() {
		return size_total;
	}
	public void setSize_total(String size_total) {
		this.size_total = size_total;
	}
	public String getVolume_type() {
		return volume_type;
	}
	public void setVolume_type(String volume_type) {
		this.volume_type = volume_type;
	}
	public String getSize_block() {
		return size_block;
	}
	public void setSize_block(String size_block) {
		this.size_block = size_block;
	}
	public Boolean getSyncwrite() {
		return syncwrite;
	}
	public void setSyncwrite(Boolean syncwrite) {
		this.syncwrite = syncwrite;
	}
	public List<String> getTags_list() {
		return tags_list;
	}
	public void setTags_list(List<String> tags_list) {
		this.tags_list = tags_list;
	}
	
}
