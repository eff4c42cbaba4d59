package com.seldevel.ecx.api.emcvnx.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.seldevel.ecx.emcvnxprovider.type.VersionCopy;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * One copy of a version as the API shows it: built from a VersionCopy, with the array id, and the
 * copy time and name taken from its protection info where it has one.
 */
@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionCopyResource extends BaseResourceSupport {

	private String id;
	private String name;
	private String emcvnxId;
	private Long copyTime;
	private boolean primary;
	private VersionCopy.ProtectionInfo protectionInfo;
	private List<Object> mappings;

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

	public String getEmcvnxId() {
		return emcvnxId;
	}

	public void setEmcvnxId(String emcvnxId) {
		this.emcvnxId = emcvnxId;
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

	public VersionCopy.ProtectionInfo getProtectionInfo() {
		return protectionInfo;
	}

	public void setProtectionInfo(VersionCopy.ProtectionInfo protectionInfo) {
		this.protectionInfo = protectionInfo;
	}

	public List<Object> getMappings() {
		return mappings;
	}

	public void setMappings(List<Object> mappings) {
		this.mappings = mappings;
	}
}
