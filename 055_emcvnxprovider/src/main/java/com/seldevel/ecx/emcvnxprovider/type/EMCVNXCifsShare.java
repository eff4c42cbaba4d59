/*
 * Jackson-mapped view of a CIFS share, read from and written to JSON. Three fields are renamed so
 * that they map to the keys "id", "type" and "creationTime", while the rest keep their field
 * names. The share points to its file system and, where present, to a snapshot through id
 * references. Boolean flags are boxed, so a value that was not reported stays null and is left out
 * on output. Times and the umask are kept as raw strings and are never parsed.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.CifsShareOfflineAvailabilityEnum;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * NON_NULL drops unset fields on output; ignoreUnknown skips input keys that have no matching
 * property.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
public class EMCVNXCifsShare extends DTOProviderBase {

	/**
	 * With default Jackson enum handling, the "type" value must match a constant name exactly,
	 * such as "Cifs_Share"; any other text fails the read.
	 */
	public enum CIFSTypeEnum {
    	Invalid,
    	Cifs_Share,
    	Cifs_Snapshot
    }
	
	/**
	 * The JSON key "id" fills this field, and getShareId/setShareId are linked to the same renamed
	 * property.
	 */
	@JsonProperty("id")
	private String shareId;
	
	/**
	 * Mapped from the JSON key "type" and parsed into CIFSTypeEnum.
	 */
	@JsonProperty("type")
	private CIFSTypeEnum shareType;
	
	private EMCVNXHealth health;
	
	/**
	 * filesystem and snap are separate references; nothing here checks which one is set, or
	 * whether they agree with shareType.
	 */
	private ObjectReferenceWithId filesystem;
	
	private ObjectReferenceWithId snap;
	
	/**
	 * The getIsReadOnly/setIsReadOnly names keep the JSON key "isReadOnly", and the other getIs…
	 * flags follow the same pattern.
	 */
	private Boolean isReadOnly;
	
	private String name;
	
	private String path;
	
	private String description;
	
	/**
	 * Read from and written to the JSON key "creationTime", and kept as the raw string with no
	 * date parsing.
	 */
	@JsonProperty("creationTime")
	private String shareCreationTime;
	
	/**
	 * Keeps its own name as the JSON key and, like creationTime, stays an unparsed string.
	 */
	private String modifiedTime;
	
	private Boolean isContinuousAvailabilityEnabled;
	
	private Boolean isEncryptionEnabled;
	
	private Boolean isACEEnabled;
	
	private Boolean isABEEnabled;
	
	private Boolean isBranchCacheEnabled;
	
	private Boolean isDFSEnabled;
	
	/**
	 * Converted through CifsShareOfflineAvailabilityEnum, so the input value must match one of
	 * that enum's constants.
	 */
	private CifsShareOfflineAvailabilityEnum offlineAvailability;
	
	/**
	 * Kept as a string rather than a number, so its text is passed through unchanged.
	 */
	private String umask;

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public CIFSTypeEnum getShareType() {
		return shareType;
	}

	public void setShareType(CIFSTypeEnum shareType) {
		this.shareType = shareType;
	}

	public EMCVNXHealth getHealth() {
		return health;
	}

	public void setHealth(EMCVNXHealth health) {
		this.health = health;
	}

	public ObjectReferenceWithId getFilesystem() {
		return filesystem;
	}

	public void setFilesystem(ObjectReferenceWithId filesystem) {
		this.filesystem = filesystem;
	}

	public ObjectReferenceWithId getSnap() {
		return snap;
	}

	public void setSnap(ObjectReferenceWithId snap) {
		this.snap = snap;
	}

	public Boolean getIsReadOnly() {
		return isReadOnly;
	}

	public void setIsReadOnly(Boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getShareCreationTime() {
		return shareCreationTime;
	}

	public void setShareCreationTime(String shareCreationTime) {
		this.shareCreationTime = shareCreationTime;
	}

	public String getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(String modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public Boolean getIsContinuousAvailabilityEnabled() {
		return isContinuousAvailabilityEnabled;
	}

	public void setIsContinuousAvailabilityEnabled(
			Boolean isContinuousAvailabilityEnabled) {
		this.isContinuousAvailabilityEnabled = isContinuousAvailabilityEnabled;
	}

	public Boolean getIsEncryptionEnabled() {
		return isEncryptionEnabled;
	}

	public void setIsEncryptionEnabled(Boolean isEncryptionEnabled) {
		this.isEncryptionEnabled = isEncryptionEnabled;
	}

	public Boolean getIsACEEnabled() {
		return isACEEnabled;
	}

	public void setIsACEEnabled(Boolean isACEEnabled) {
		this.isACEEnabled = isACEEnabled;
	}

	public Boolean getIsABEEnabled() {
		return isABEEnabled;
	}

	public void setIsABEEnabled(Boolean isABEEnabled) {
		this.isABEEnabled = isABEEnabled;
	}

	public Boolean getIsBranchCacheEnabled() {
		return isBranchCacheEnabled;
	}

	public void setIsBranchCacheEnabled(Boolean isBranchCacheEnabled) {
		this.isBranchCacheEnabled = isBranchCacheEnabled;
	}

	public Boolean getIsDFSEnabled() {
		return isDFSEnabled;
	}

	public void setIsDFSEnabled(Boolean isDFSEnabled) {
		this.isDFSEnabled = isDFSEnabled;
	}

	public CifsShareOfflineAvailabilityEnum getOfflineAvailability() {
		return offlineAvailability;
	}

	public void setOfflineAvailability(
			CifsShareOfflineAvailabilityEnum offlineAvailability) {
		this.offlineAvailability = offlineAvailability;
	}

	public String getUmask() {
		return umask;
	}

	public void setUmask(String umask) {
		this.umask = umask;
	}
}
