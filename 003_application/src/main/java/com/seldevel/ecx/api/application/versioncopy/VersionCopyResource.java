package com.seldevel.ecx.api.application.versioncopy;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * One copy of a version as the API shows it: built from a VersionCopy, with the copy time and name
 * taken from its protection info where it has one.
 */
@JsonInclude(Include.NON_NULL)
public class VersionCopyResource extends BaseResourceSupport {

	private String id;
	private String name;
	private Long copyTime;
	private String siteId;
	private Long storageProfileId;
	private List<String> storageProfiles;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getCopyTime() {
		return copyTime;
	}

	public void setCopyTime(Long copyTime) {
		this.copyTime = copyTime;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public Long getStorageProfileId() {
		return storageProfileId;
	}

	public void setStorageProfileId(Long storageProfileId) {
		this.storageProfileId = storageProfileId;
	}

	public List<String> getStorageProfiles() {
		return storageProfiles;
	}

	public void setStorageProfiles(List<String> storageProfiles) {
		this.storageProfiles = storageProfiles;
	}
}
