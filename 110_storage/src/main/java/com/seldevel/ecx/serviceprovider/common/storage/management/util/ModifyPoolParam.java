/*
 * Carries the body of a pool modification request: an action string plus up to three lists of disk
 * names.
 */
package com.seldevel.ecx.serviceprovider.common.storage.management.util;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL) //ignore json attribute which value is NULL
public class ModifyPoolParam {
	/**
	 * Only non-null fields are written, so a caller sets just the lists an action needs; the
	 * snake_case names become the JSON keys through the matching getters.
	 */
	String action;
	List<String> disk_lists;
	List<String> old_disk;
	List<String> new_disk;
	
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public List<String> getDisk_lists() {
		return disk_lists;
	}

	public void setDisk_lists(List<String> disk_lists) {
		this.disk_lists = disk_lists;
	}
	
	public List<String> getOld_disk() {
		return old_disk;
	}

	public List<String> getNew_disk() {
		return new_disk;
	}

	public void setOld_disk(List<String> old_disk) {
		this.old_disk = old_disk;
	}

	public void setNew_disk(List<String> new_disk) {
		this.new_disk = new_disk;
	}
}
