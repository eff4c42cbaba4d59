/*
 * Mutable holder of the optional changes passed to updateVolume. Each field is boxed or a
 * reference, so null can mean "leave unchanged". size_total is a String, unlike the long size used
 * at creation.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import java.util.List;

public class StorageVolumeUpdateParam {
	Boolean syncwrite;
	List<String> tags_list;
	String size_total;

	public String getSize_total() {
		return size_total;
	}
	public void setSize_total(String size_total) {
		this.size_total = size_total;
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
