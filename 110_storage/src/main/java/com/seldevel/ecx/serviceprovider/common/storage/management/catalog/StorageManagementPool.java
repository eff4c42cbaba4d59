/*
 * Holds one storage pool as read from JSON: identity and type strings, compression and
 * deduplication flags with their ratios, an encryption map, disks grouped by key, size counters,
 * timestamps and links to a storage and its server. The fields are package-private, so Jackson
 * fills them through the no-argument constructor and the setters. Nothing is computed or checked
 * here; each accessor only reads or writes its own field.
 */
package com.seldevel.ecx.serviceprovider.common.storage.management.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

/**
 * Jackson skips JSON properties that have no matching setter instead of failing, so extra fields
 * in a response do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageManagementPool {
	String resourceType;
	boolean compression;
	/**
	 * Ratios are kept as strings and passed through as received, never parsed into numbers.
	 */
	String compressionRatio;
	boolean deduplication;
	String deduplicationRatio;
	/**
	 * Encryption is kept as a loose map of names to arbitrary values rather than a typed object.
	 */
	Map<String, Object> encryption;
	/**
	 * Each key maps to a list of strings; getDisks and getEncryption return the stored map itself,
	 * so a caller's edits change this pool.
	 */
	Map<String, List<String>> disks;
	String id;
	String name;
	String poolType;
	/**
	 * Sizes and times are primitives, so a property absent from the JSON reads as 0, not null;
	 * sizeTotal is stored as given and is not derived from sizeFree plus sizeUsed.
	 */
	long sizeFree;
	long sizeUsed;
	long sizeTotal;
	String status;
	int diskgroupSize;
	long creationTime;
	long updatedTime;
	String storageType;
	String storageId;
	String storageServerId;
	String health;
	boolean syncWrite;
	/**
	 * The one numeric field that is boxed and can be null, so unboxing it without a null check
	 * throws NullPointerException.
	 */
	Integer maxStreams;
	long sizeBeforeDeduplication;
	long sizeBeforeCompression;
	
	public String getResourceType() {
		return resourceType;
	}

	public boolean isCompression() {
		return compression;
	}

	public boolean isDeduplication() {
		return deduplication;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPoolType() {
		return poolType;
	}

	public long getSizeFree() {
		return sizeFree;
	}

	public long getSizeUsed() {
		return sizeUsed;
	}

	public String getStatus() {
		return status;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public long getUpdatedTime() {
		return updatedTime;
	}

	public String getStorageType() {
		return storageType;
	}

	public String getStorageId() {
		return storageId;
	}

	public String getStorageServerId() {
		return storageServerId;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public void setCompression(boolean compression) {
		this.compression = compression;
	}

	public void setDeduplication(boolean deduplication) {
		this.deduplication = deduplication;
	}

	public long getSizeTotal() {
		return sizeTotal;
	}
	public String getHealth() {
		return health;
	}

	public void setHealth(String health) {
		this.health = health;
	}

	/**
	 * Uses a get prefix on a boolean, which Jackson still maps to the syncWrite property.
	 */
	public boolean getSyncWrite() {
		return syncWrite;
	}

	public void setSyncWrite(boolean syncWrite) {
		this.syncWrite = syncWrite;
	}

	public void setSizeTotal(long sizeTotal) {
		this.sizeTotal = sizeTotal;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setPoolType(String poolType) {
		this.poolType = poolType;
	}

	public void setSizeFree(long sizeFree) {
		this.sizeFree = sizeFree;
	}

	public void setSizeUsed(long sizeUsed) {
		this.sizeUsed = sizeUsed;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}

	public void setStorageServerId(String storageServerId) {
		this.storageServerId = storageServerId;
	}

	public String getCompressionRatio() {
		return compressionRatio;
	}

	public String getDeduplicationRatio() {
		return deduplicationRatio;
	}

	public void setCompressionRatio(String compressionRatio) {
		this.compressionRatio = compressionRatio;
	}

	public void setDeduplicationRatio(String deduplicationRatio) {
		this.deduplicationRatio = deduplicationRatio;
	}

	public Map<String, Object> getEncryption() {
		return encryption;
	}

	public void setEncryption(Map<String, Object> encryption) {
		this.encryption = encryption;
	}
	
	public Map<String, List<String>> getDisks() {
		return disks;
	}

	public void setDisks(Map<String, List<String>> disks) {
		this.disks = disks;
	}

	public int getDiskgroupSize() {
		return diskgroupSize;
	}

	public void setDiskgroupSize(int diskgroupSize) {
		this.diskgroupSize = diskgroupSize;
	}

	public void setMaxStreams(Integer maxStreams) {
		this.maxStreams = maxStreams;
	}

	public Integer getMaxStreams() {
		return maxStreams;
	}

	public long getSizeBeforeDeduplication() {
		return sizeBeforeDeduplication;
	}

	public long getSizeBeforeCompression() {
		return sizeBeforeCompression;
	}

	public void setSizeBeforeDeduplication(long sizeBeforeDeduplication) {
		this.sizeBeforeDeduplication = sizeBeforeDeduplication;
	}

	public void setSizeBeforeCompression(long sizeBeforeCompression) {
		this.sizeBeforeCompression = sizeBeforeCompression;
	}
}
