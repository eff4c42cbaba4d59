/*
 * Describes the file system part of a create request: references to a pool and a NAS server, size
 * figures, feature flags, tiering, caching, access policy and an optional deduplication block.
 * Every field is an object type, so any value can be left null to mean unset. Two enum values, the
 * supported protocols and the deduplication state, leave through their getters as ordinal numbers
 * rather than as enum constants, while their setters still take the enum.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import java.util.List;

public class FilesystemParameters {
	private ObjectReferenceWithId pool;
	private ObjectReferenceWithId nasServer;
	private EMCVNXGlobalEnum.FSSupportedProtocolEnum supportedProtocols;
	private Boolean isFLREnabled;
	private Boolean isThinEnabled;
	private Boolean isBlockDedupEnabled;
	private Long size;
	private Long sizeAllocated;
	private FastVPParameters fastVPParameters;
	private Boolean isCacheDisabled;
	private DeduplicationParameters deduplication;
	private EMCVNXFileSystem.AccessPolicyEnum accessPolicy;
	
	/**
	 * Declared as a non-static inner class, so an instance can only be built through an existing
	 * FilesystemParameters, as in params.new DeduplicationParameters().
	 */
	public class DeduplicationParameters {	
		private EMCVNXFileSystem.DedupStateEnum state;
		private List<String> pathNameExcludeList;
		private List<String> fileExtExcludeList;
		
		/**
		 * Returns the zero-based position of the state in its enum, or null when unset; for
		 * example the third constant yields 2, so reordering the enum changes what this returns.
		 */
		public Integer getState() {
			return this.state == null ? null : this.state.ordinal();
		}
		
		public void setState(EMCVNXFileSystem.DedupStateEnum state) {
			this.state = state;
		}
		
		public List<String> getPathNameExcludeList() {
			return pathNameExcludeList;
		}
		public void setPathNameExcludeList(List<String> pathNameExcludeList) {
			this.pathNameExcludeList = pathNameExcludeList;
		}
		public List<String> getFileExtExcludeList() {
			return fileExtExcludeList;
		}
		public void setFileExtExcludeList(List<String> fileExtExcludeList) {
			this.fileExtExcludeList = fileExtExcludeList;
		}
	}
	
	public ObjectReferenceWithId getPool() {
		return pool;
	}
	public void setPool(ObjectReferenceWithId pool) {
		this.pool = pool;
	}
	public ObjectReferenceWithId getNasServer() {
		return nasServer;
	}
	public void setNasServer(ObjectReferenceWithId nasServer) {
		this.nasServer = nasServer;
	}
	/**
	 * Uses the same ordinal mapping as the deduplication state: the first protocol constant gives
	 * 0, and null passes through as null.
	 */
	public Integer getSupportedProtocols() {
		return this.supportedProtocols == null ? null : this.supportedProtocols.ordinal();
	}
	public void setSupportedProtocols(EMCVNXGlobalEnum.FSSupportedProtocolEnum supportedProtocols) {
		this.supportedProtocols = supportedProtocols;
	}
	/**
	 * Named getIsX, so bean tools see a property that keeps the is prefix, such as isFLREnabled,
	 * rather than FLREnabled.
	 */
	public Boolean getIsFLREnabled() {
		return isFLREnabled;
	}
	public void setIsFLREnabled(Boolean isFLREnabled) {
		this.isFLREnabled = isFLREnabled;
	}
	public Boolean getIsThinEnabled() {
		return isThinEnabled;
	}
	public void setIsThinEnabled(Boolean isThinEnabled) {
		this.isThinEnabled = isThinEnabled;
	}
	public Boolean getIsBlockDedupEnabled() {
		return isBlockDedupEnabled;
	}
	public void setIsBlockDedupEnabled(Boolean isBlockDedupEnabled) {
		this.isBlockDedupEnabled = isBlockDedupEnabled;
	}
	public Long getSize() {
		return size;
	}
	public void setSize(Long size) {
		this.size = size;
	}
	public Long getSizeAllocated() {
		return sizeAllocated;
	}
	public void setSizeAllocated(Long sizeAllocated) {
		this.sizeAllocated = sizeAllocated;
	}
	public FastVPParameters getFastVPParameters() {
		return fastVPParameters;
	}
	public void setFastVPParameters(FastVPParameters fastVPParameters) {
		this.fastVPParameters = fastVPParameters;
	}
	public Boolean getIsCacheDisabled() {
		return isCacheDisabled;
	}
	public void setIsCacheDisabled(Boolean isCacheDisabled) {
		this.isCacheDisabled = isCacheDisabled;
	}
	public DeduplicationParameters getDeduplication() {
		return deduplication;
	}
	public void setDeduplication(DeduplicationParameters deduplication) {
		this.deduplication = deduplication;
	}
	public EMCVNXFileSystem.AccessPolicyEnum getAccessPolicy() {
		return accessPolicy;
	}
	public void setAccessPolicy(EMCVNXFileSystem.AccessPolicyEnum accessPolicy) {
		this.accessPolicy = accessPolicy;
	}
}
