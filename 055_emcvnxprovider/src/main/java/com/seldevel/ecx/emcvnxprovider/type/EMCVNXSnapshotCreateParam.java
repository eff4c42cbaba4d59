/*
 * Request body for creating a snapshot. The target storage resource, name, description,
 * auto-delete flag and file system access type are typed fields, and any other key rides in
 * otherProperties. On write, Jackson emits both sets together as one flat JSON object.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.FilesystemSnapAccessTypeEnum;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters for creating a snapshot of a storage resource.
 */
public class EMCVNXSnapshotCreateParam {

	private ObjectReferenceWithId storageResource;
	private String name;
	private String description;
	/**
	 * Boxed, so it can stay unset (null) instead of defaulting to false.
	 */
	private Boolean isAutoDelete;
	private FilesystemSnapAccessTypeEnum filesystemAccessType;
	/**
	 * The array's other keys, which no caller reads by name: kept as received and written back
	 * unchanged.
	 */
	private Map<String, Object> otherProperties = new LinkedHashMap<String, Object>();

	public ObjectReferenceWithId getStorageResource() {
		return storageResource;
	}

	public void setStorageResource(ObjectReferenceWithId storageResource) {
		this.storageResource = storageResource;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Boolean getIsAutoDelete() {
		return isAutoDelete;
	}

	public void setIsAutoDelete(Boolean isAutoDelete) {
		this.isAutoDelete = isAutoDelete;
	}

	public FilesystemSnapAccessTypeEnum getFilesystemAccessType() {
		return filesystemAccessType;
	}

	public void setFilesystemAccessType(FilesystemSnapAccessTypeEnum filesystemAccessType) {
		this.filesystemAccessType = filesystemAccessType;
	}

	@JsonAnyGetter
	public Map<String, Object> getOtherProperties() {
		return otherProperties;
	}

	/**
	 * Jackson routes each unknown key here while reading; if the same key arrives twice the later
	 * value wins, and the LinkedHashMap keeps first-insertion order for writing.
	 */
	@JsonAnySetter
	public void setOtherProperty(String key, Object value) {
		otherProperties.put(key, value);
	}

}
