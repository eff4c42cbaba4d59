/*
 * Mutable holder for one version copy as the API shows it, set through its setters, with NON_NULL
 * leaving unset fields out of the JSON. primary is a primitive boolean, so it is always written,
 * as false by default. It carries two session ids of different types: sessionId as text and
 * versionSessionId as a Long.
 */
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
	/**
	 * Boxed, so a copy without a time is omitted from the JSON instead of showing 0.
	 */
	private Long copyTime;
	private String siteId;
	private Long storageProfileId;
	/**
	 * A single id next to a list of profile strings; the two are set separately and are not kept
	 * in step here.
	 */
	private List<String> storageProfiles;
	// what the restore jobs read of a copy (144's Catalog.Copy, 137's DatabaseCopy.VersionCopy)
	private String sessionId;
	/**
	 * Kept as text and passed through unchanged.
	 */
	private String recoveryPoint;
	private boolean primary;
	/**
	 * A type nested in VersionCopy, held by reference.
	 */
	private VersionCopy.ProtectionInfo protectionInfo;
	private Long versionSessionId;
	/**
	 * Elements are typed Object, so Jackson writes each one from its runtime type; mixed element
	 * types are possible.
	 */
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

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getRecoveryPoint() {
		return recoveryPoint;
	}

	public void setRecoveryPoint(String recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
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

	public Long getVersionSessionId() {
		return versionSessionId;
	}

	public void setVersionSessionId(Long versionSessionId) {
		this.versionSessionId = versionSessionId;
	}

	public List<Object> getMappings() {
		return mappings;
	}

	public void setMappings(List<Object> mappings) {
		this.mappings = mappings;
	}
}
