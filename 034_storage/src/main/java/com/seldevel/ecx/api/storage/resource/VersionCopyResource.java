package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.VersionCopy;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * One copy of a storage volume version as the API shows it: built from a VersionCopy, with the
 * storage id and its protection info, and the copy time and name taken from that where it has one.
 */
@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionCopyResource extends BaseResourceSupport {

	private String id;
	private String name;
	private String storageId;
	private Long copyTime;
	private boolean primary;
	private List<Object> mappings;
	private VersionCopy.ProtectionInfo protectionInfo;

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

	public String getStorageId() {
		return storageId;
	}

	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}

	public Long getCopyTime() {
		return copyTime;
	}

	public void setCopyTime(Long copyTime) {
		this.copyTime = copyTime;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public List<Object> getMappings() {
		return mappings;
	}

	public void setMappings(List<Object> mappings) {
		this.mappings = mappings;
	}

	public VersionCopy.ProtectionInfo getProtectionInfo() {
		return protectionInfo;
	}

	public void setProtectionInfo(VersionCopy.ProtectionInfo protectionInfo) {
		this.protectionInfo = protectionInfo;
	}
}
