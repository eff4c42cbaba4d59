/*
 * Jackson-bound holder for a JSON object's filesystems list of FileSystemStat entries; unknown
 * properties are ignored during binding.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FileSystemStats {

	private List<FileSystemStat> filesystems;



	public List<FileSystemStat> getFilesystems() {
		return filesystems;
	}

	public void setFilesystems(List<FileSystemStat> filesystems) {
		this.filesystems = filesystems;
	}

}
