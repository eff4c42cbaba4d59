/*
 * Mutable holder of the values for creating a volume: name, size, pools, type, sync-write flag,
 * tags and subsystem. The fields have package access, so code in this package can set them without
 * the setters. size is a primitive and reads 0 when unset, while sizeBlocks and syncwrite are
 * boxed and read null, letting a consumer tell "not given" apart. Arrays and lists are stored as
 * passed.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import java.util.List;

public class StorageVolumeCreateParams {
	String name;
	long size;
	Long sizeBlocks;
	String[] storagePoolIds;
	String volumeType;
	Boolean syncwrite;
	List<String> tags_list;
	
	String subSystemId;
	
	
	public String getName() {
		return name;
	}
	public long getSize() {
		return size;
	}
	public Long getSizeBlocks() {
		return sizeBlocks;
	}
	public String[] getStoragePoolIds() {
		return storagePoolIds;
	}
	public String getVolumeType() {
		return volumeType;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public void setSizeBlocks(Long sizeBlocks) {
		this.sizeBlocks = sizeBlocks;
	}
	public void setStoragePoolIds(String[] storagePoolIds) {
		this.storagePoolIds = storagePoolIds;
	}
	public void setVolumeType(String volumeType) {
		this.volumeType = volumeType;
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
	public String getSubSystemId() {
		return subSystemId;
	}
	public void setSubSystemId(String subSystemId) {
		this.subSystemId = subSystemId;
	}
	
	
	
	
}
