/*
 * Mutable holder for a protected database, set field by field with no validation or copying. The
 * policy id list and the ProtectionInfo are stored as given, so later changes the caller makes to
 * them show in this resource. Its fields match ApplicationProtectedFsResource one for one.
 */
package com.seldevel.ecx.api.application.resource.protection;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;

import java.util.List;

/**
 * One protected database: its name, key, catalog path, the SLA policies protecting it, application type and protection info.
 */
public class ApplicationProtectedDbResource extends BaseResourceSupport {

	private String name;
	private String pk;
	private String metadataPath;
	/**
	 * Holds policy ids, not policy objects; it has no default, so it stays null until set.
	 */
	private List<Long> policyIds;
	private String applicationType;
	/**
	 * Stored by reference; whatever the ProtectionInfo holds when the resource is serialized is
	 * what appears.
	 */
	private ProtectionInfo protectionInfo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getMetadataPath() {
		return metadataPath;
	}

	public void setMetadataPath(String metadataPath) {
		this.metadataPath = metadataPath;
	}

	public List<Long> getPolicyIds() {
		return policyIds;
	}

	public void setPolicyIds(List<Long> policyIds) {
		this.policyIds = policyIds;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public ProtectionInfo getProtectionInfo() {
		return protectionInfo;
	}

	public void setProtectionInfo(ProtectionInfo protectionInfo) {
		this.protectionInfo = protectionInfo;
	}

}
