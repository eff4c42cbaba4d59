/*
 * Jackson-mapped parameters for creating a CIFS share of a snapshot. Named fields bind the keys
 * this class knows about. The any-getter and any-setter pair keeps every other key in insertion
 * order and writes those keys back at the same level as the named ones, so an unknown key read
 * from JSON is sent on unchanged.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.CifsShareOfflineAvailabilityEnum;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters for creating a CIFS share of a snapshot.
 */
public class EMCVNXCifsShareCreateParam {

	private String name;
	private String path;
	private ObjectReferenceWithId snap;
	private String description;
	/**
	 * The flags are boxed, so an unset flag is null rather than false, which keeps "not given"
	 * apart from an explicit false.
	 */
	private Boolean isABEEnabled;
	private Boolean isBranchCacheEnabled;
	private Boolean isContinuousAvailabilityEnabled;
	private Boolean isEncryptionEnabled;
	private CifsShareOfflineAvailabilityEnum offlineAvailability;
	/**
	 * The array's other keys, which no caller reads by name: kept as received and written back
	 * unchanged.
	 */
	private Map<String, Object> otherProperties = new LinkedHashMap<String, Object>();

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

	public ObjectReferenceWithId getSnap() {
		return snap;
	}

	public void setSnap(ObjectReferenceWithId snap) {
		this.snap = snap;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Jackson derives the property name isABEEnabled from this getter and its setter, matching the
	 * field name.
	 */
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

	public Boolean getIsContinuousAvailabilityEnabled() {
		return isContinuousAvailabilityEnabled;
	}

	public void setIsContinuousAvailabilityEnabled(Boolean isContinuousAvailabilityEnabled) {
		this.isContinuousAvailabilityEnabled = isContinuousAvailabilityEnabled;
	}

	public Boolean getIsEncryptionEnabled() {
		return isEncryptionEnabled;
	}

	public void setIsEncryptionEnabled(Boolean isEncryptionEnabled) {
		this.isEncryptionEnabled = isEncryptionEnabled;
	}

	public CifsShareOfflineAvailabilityEnum getOfflineAvailability() {
		return offlineAvailability;
	}

	public void setOfflineAvailability(CifsShareOfflineAvailabilityEnum offlineAvailability) {
		this.offlineAvailability = offlineAvailability;
	}

	/**
	 * Flattens the extra keys into the enclosing JSON object instead of nesting them under an
	 * otherProperties key.
	 */
	@JsonAnyGetter
	public Map<String, Object> getOtherProperties() {
		return otherProperties;
	}

	/**
	 * Jackson calls this for each key no named property takes. A repeated key keeps its first
	 * position in the map but takes the last value.
	 */
	@JsonAnySetter
	public void setOtherProperty(String key, Object value) {
		otherProperties.put(key, value);
	}

}
