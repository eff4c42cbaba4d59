package com.seldevel.ecx.serviceprovider.protection.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One file system of the appliance as /api/endeavour/sysdiag/filesystem lists it: its name and its
 * used and total size in bytes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileSystemStat {

	private String name;
	private Long usedSize;
	private Long totalSize;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getUsedSize() {
		return usedSize;
	}

	public void setUsedSize(Long usedSize) {
		this.usedSize = usedSize;
	}

	public Long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(Long totalSize) {
		this.totalSize = totalSize;
	}
}
