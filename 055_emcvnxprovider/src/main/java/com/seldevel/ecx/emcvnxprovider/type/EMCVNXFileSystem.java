/*
 * Holds a VNX file system as exchanged with the array in JSON, covering identity, capacity, CIFS
 * flags, deduplication statistics, and snapshot and tiering data. Jackson skips unknown keys on
 * read and omits null fields on write, so a partly filled instance can serve as a request that
 * carries only what was set. Three nested enums give the file system type, dedup state and access
 * policy, while the other enumerated fields use EMCVNXGlobalEnum. The class extends
 * DTOProviderBase, and every accessor is a plain get or set on one field.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

/**
 * This class represent all necessary information to send and hold information to/from the VNX array
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXFileSystem extends DTOProviderBase {
	
	/**
	 * The JSON key is "id" while Java code uses filesystemId; the rename covers the getter and
	 * setter too.
	 */
	@JsonProperty("id")
	private String filesystemId;
	private EMCVNXHealth health;
	private String name;
	private String description;
	
	/**
	 * The JSON key is "type". Its value maps to FilesystemTypeEnum by constant name, and Jackson
	 * by default also accepts a number as the ordinal, so 2 becomes VMware.
	 */
	@JsonProperty("type")
	private FilesystemTypeEnum filesystemType;
	
	/**
	 * Sizes are Long so that absent values stay null and are dropped on write. The class does no
	 * unit conversion or cross-check, and it does not ensure, for example, that sizeUsed is at
	 * most sizeTotal.
	 */
	private Long sizeTotal;
	private Long sizeUsed;
	private Long sizeAllocated;
	private Boolean isReadOnly;
	private Boolean isThinEnabled;
	/**
	 * storageResource is a reference object, while storageResourceID at the end is a separate
	 * plain string under its own key; setting one does not fill the other.
	 */
	private ObjectReferenceWithId storageResource;
	private Boolean isFLREnabled;
	/**
	 * The CIFS flags are nullable Booleans, so null means not given and is left out on write,
	 * unlike false, which is sent.
	 */
	private Boolean isCIFSSyncWritesEnabled;
	private ObjectReferenceWithId pool;
	private Boolean isCIFSOpLocksEnabled;
	private ObjectReferenceWithId nasServer;
	private Boolean isCIFSNotifyOnWriteEnabled;
	private Boolean isCIFSNotifyOnAccessEnabled;
	/**
	 * A nullable Integer; the class puts no range on this depth.
	 */
	private Integer cifsNotifyOnChangeDirDepth;
	/**
	 * Read by constant name (Enabled, Suspended or Disabled), or under Jackson's default by
	 * ordinal 0 to 2.
	 */
	private DedupStateEnum dedupState;
	/**
	 * The exclusion lists are kept by reference, so a caller that changes a list after setting it
	 * also changes this object. An empty list is written as [], while a null list is omitted.
	 */
	private List<String> dedupExcludePaths;
	private List<String> dedupExcludeExtensions;
	private Boolean isDedupRunning;
	/**
	 * Kept as the raw string from JSON; no date parsing happens here.
	 */
	private String dedupLastScan;
	/**
	 * The dedup byte and file counters are stored as given; nothing derives dedupSizeSaved or
	 * dedupPercentSaved from the other values.
	 */
	private Long dedupOriginalSizeUsed;
	private Long dedupSizeUsed;
	private Long dedupSizeSaved;
	private Integer dedupPercentSaved;
	private Long dedupNumFilesTotal;
	private Long dedupNumFilesDeduped;
	private Long dedupNumFilesScanned;
	private Long dedupNumFileRecalled;
	/**
	 * A plain Integer with no bound enforced here.
	 */
	private Integer dedupProgress;
	private EMCVNXGlobalEnum.TieringPolicyEnum tieringPolicy;
	/**
	 * Holds one FSSupportedProtocolEnum constant rather than a collection.
	 */
	private EMCVNXGlobalEnum.FSSupportedProtocolEnum supportedProtocols;
	private Long metadataSize;
	private Long metadataSizeAllocated;
	/**
	 * A list of Long values kept in the order received; the class gives no names to the positions.
	 */
	private List<Long> perTierSizeUsed;
	/**
	 * Snapshot size, allocated size and count are independent fields, and snapCount is not derived
	 * from anything else.
	 */
	private Long snapsSize;
	private Long snapsSizeAllocated;
	private Integer snapCount;
	/**
	 * Jackson takes the key "isSMBCA" from getIsSMBCA, which matches the field name.
	 */
	private Boolean isSMBCA;
	/**
	 * AccessPolicyEnum constants Native, Unix and Windows map by name, or under Jackson's default
	 * by ordinal 0, 1 and 2.
	 */
	private AccessPolicyEnum accessPolicy;
	private EMCVNXGlobalEnum.FSFormatEnum format;
	/**
	 * Written under the key "storageResourceID", with the capital "ID" kept as it appears in the
	 * getter.
	 */
	private String storageResourceID;
	
	/**
	 * The no-argument constructor lets Jackson create the instance before it fills the fields.
	 */
	public EMCVNXFileSystem() {
		
	}
	
		/**
		 * The trailing comments give each constant's ordinal. Inserting or moving a constant
		 * shifts these numbers and changes how numeric JSON values map.
		 */
		public enum FilesystemTypeEnum
	{
		Unknown,    //--0
		FileSystem, //--1
		VMware	    //--2
	}
		/**
		 * Constant order matters only for numeric input, since Jackson writes names out by
		 * default.
		 */
		public enum DedupStateEnum {
			
			Enabled,
			Suspended,
			Disabled
		}
		
		public enum AccessPolicyEnum {
			
			Native,
			Unix, 
			Windows
		}

		public String getFilesystemId() {
			return filesystemId;
		}

		public void setFilesystemId(String filesystemId) {
			this.filesystemId = filesystemId;
		}

		public EMCVNXHealth getHealth() {
			return health;
		}

		public void setHealth(EMCVNXHealth health) {
			this.health = health;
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

		public FilesystemTypeEnum getFilesystemType() {
			return filesystemType;
		}

		public void setFilesystemType(FilesystemTypeEnum filesystemType) {
			this.filesystemType = filesystemType;
		}

		public Long getSizeTotal() {
			return sizeTotal;
		}

		public void setSizeTotal(Long sizeTotal) {
			this.sizeTotal = sizeTotal;
		}

		public Long getSizeUsed() {
			return sizeUsed;
		}

		public void setSizeUsed(Long sizeUsed) {
			this.sizeUsed = sizeUsed;
		}

		public Long getSizeAllocated() {
			return sizeAllocated;
		}

		public void setSizeAllocated(Long sizeAllocated) {
			this.sizeAllocated = sizeAllocated;
		}

		public Boolean getIsReadOnly() {
			return isReadOnly;
		}

		public void setIsReadOnly(Boolean isReadOnly) {
			this.isReadOnly = isReadOnly;
		}

		public Boolean getIsThinEnabled() {
			return isThinEnabled;
		}

		public void setIsThinEnabled(Boolean isThinEnabled) {
			this.isThinEnabled = isThinEnabled;
		}

		public ObjectReferenceWithId getStorageResource() {
			return storageResource;
		}

		public void setStorageResource(ObjectReferenceWithId storageResource) {
			this.storageResource = storageResource;
		}

		public Boolean getIsFLREnabled() {
			return isFLREnabled;
		}

		public void setIsFLREnabled(Boolean isFLREnabled) {
			this.isFLREnabled = isFLREnabled;
		}

		public Boolean getIsCIFSSyncWritesEnabled() {
			return isCIFSSyncWritesEnabled;
		}

		public void setIsCIFSSyncWritesEnabled(Boolean isCIFSSyncWritesEnabled) {
			this.isCIFSSyncWritesEnabled = isCIFSSyncWritesEnabled;
		}

		public ObjectReferenceWithId getPool() {
			return pool;
		}

		public void setPool(ObjectReferenceWithId pool) {
			this.pool = pool;
		}

		public Boolean getIsCIFSOpLocksEnabled() {
			return isCIFSOpLocksEnabled;
		}

		public void setIsCIFSOpLocksEnabled(Boolean isCIFSOpLocksEnabled) {
			this.isCIFSOpLocksEnabled = isCIFSOpLocksEnabled;
		}

		public ObjectReferenceWithId getNasServer() {
			return nasServer;
		}

		public void setNasServer(ObjectReferenceWithId nasServer) {
			this.nasServer = nasServer;
		}

		public Boolean getIsCIFSNotifyOnWriteEnabled() {
			return isCIFSNotifyOnWriteEnabled;
		}

		public void setIsCIFSNotifyOnWriteEnabled(Boolean isCIFSNotifyOnWriteEnabled) {
			this.isCIFSNotifyOnWriteEnabled = isCIFSNotifyOnWriteEnabled;
		}

		public Boolean getIsCIFSNotifyOnAccessEnabled() {
			return isCIFSNotifyOnAccessEnabled;
		}

		public void setIsCIFSNotifyOnAccessEnabled(Boolean isCIFSNotifyOnAccessEnabled) {
			this.isCIFSNotifyOnAccessEnabled = isCIFSNotifyOnAccessEnabled;
		}

		public Integer getCifsNotifyOnChangeDirDepth() {
			return cifsNotifyOnChangeDirDepth;
		}

		public void setCifsNotifyOnChangeDirDepth(Integer cifsNotifyOnChangeDirDepth) {
			this.cifsNotifyOnChangeDirDepth = cifsNotifyOnChangeDirDepth;
		}

		public DedupStateEnum getDedupState() {
			return dedupState;
		}

		public void setDedupState(DedupStateEnum dedupState) {
			this.dedupState = dedupState;
		}

		public List<String> getDedupExcludePaths() {
			return dedupExcludePaths;
		}

		public void setDedupExcludePaths(List<String> dedupExcludePaths) {
			this.dedupExcludePaths = dedupExcludePaths;
		}

		public List<String> getDedupExcludeExtensions() {
			return dedupExcludeExtensions;
		}

		public void setDedupExcludeExtensions(List<String> dedupExcludeExtensions) {
			this.dedupExcludeExtensions = dedupExcludeExtensions;
		}

		public Boolean getIsDedupRunning() {
			return isDedupRunning;
		}

		public void setIsDedupRunning(Boolean isDedupRunning) {
			this.isDedupRunning = isDedupRunning;
		}

		public String getDedupLastScan() {
			return dedupLastScan;
		}

		public void setDedupLastScan(String dedupLastScan) {
			this.dedupLastScan = dedupLastScan;
		}

		public Long getDedupOriginalSizeUsed() {
			return dedupOriginalSizeUsed;
		}

		public void setDedupOriginalSizeUsed(Long dedupOriginalSizeUsed) {
			this.dedupOriginalSizeUsed = dedupOriginalSizeUsed;
		}

		public Long getDedupSizeUsed() {
			return dedupSizeUsed;
		}

		public void setDedupSizeUsed(Long dedupSizeUsed) {
			this.dedupSizeUsed = dedupSizeUsed;
		}

		public Long getDedupSizeSaved() {
			return dedupSizeSaved;
		}

		public void setDedupSizeSaved(Long dedupSizeSaved) {
			this.dedupSizeSaved = dedupSizeSaved;
		}

		public Integer getDedupPercentSaved() {
			return dedupPercentSaved;
		}

		public void setDedupPercentSaved(Integer dedupPercentSaved) {
			this.dedupPercentSaved = dedupPercentSaved;
		}

		public Long getDedupNumFilesTotal() {
			return dedupNumFilesTotal;
		}

		public void setDedupNumFilesTotal(Long dedupNumFilesTotal) {
			this.dedupNumFilesTotal = dedupNumFilesTotal;
		}

		public Long getDedupNumFilesDeduped() {
			return dedupNumFilesDeduped;
		}

		public void setDedupNumFilesDeduped(Long dedupNumFilesDeduped) {
			this.dedupNumFilesDeduped = dedupNumFilesDeduped;
		}

		public Long getDedupNumFilesScanned() {
			return dedupNumFilesScanned;
		}

		public void setDedupNumFilesScanned(Long dedupNumFilesScanned) {
			this.dedupNumFilesScanned = dedupNumFilesScanned;
		}

		public Long getDedupNumFileRecalled() {
			return dedupNumFileRecalled;
		}

		public void setDedupNumFileRecalled(Long dedupNumFileRecalled) {
			this.dedupNumFileRecalled = dedupNumFileRecalled;
		}

		public Integer getDedupProgress() {
			return dedupProgress;
		}

		public void setDedupProgress(Integer dedupProgress) {
			this.dedupProgress = dedupProgress;
		}

		public EMCVNXGlobalEnum.TieringPolicyEnum getTieringPolicy() {
			return tieringPolicy;
		}

		public void setTieringPolicy(EMCVNXGlobalEnum.TieringPolicyEnum tieringPolicy) {
			this.tieringPolicy = tieringPolicy;
		}

		public EMCVNXGlobalEnum.FSSupportedProtocolEnum getSupportedProtocols() {
			return supportedProtocols;
		}

		public void setSupportedProtocols(EMCVNXGlobalEnum.FSSupportedProtocolEnum supportedProtocols) {
			this.supportedProtocols = supportedProtocols;
		}

		public Long getMetadataSize() {
			return metadataSize;
		}

		public void setMetadataSize(Long metadataSize) {
			this.metadataSize = metadataSize;
		}

		public Long getMetadataSizeAllocated() {
			return metadataSizeAllocated;
		}

		public void setMetadataSizeAllocated(Long metadataSizeAllocated) {
			this.metadataSizeAllocated = metadataSizeAllocated;
		}

		public List<Long> getPerTierSizeUsed() {
			return perTierSizeUsed;
		}

		public void setPerTierSizeUsed(List<Long> perTierSizeUsed) {
			this.perTierSizeUsed = perTierSizeUsed;
		}

		public Long getSnapsSize() {
			return snapsSize;
		}

		public void setSnapsSize(Long snapsSize) {
			this.snapsSize = snapsSize;
		}

		public Long getSnapsSizeAllocated() {
			return snapsSizeAllocated;
		}

		public void setSnapsSizeAllocated(Long snapsSizeAllocated) {
			this.snapsSizeAllocated = snapsSizeAllocated;
		}

		public Integer getSnapCount() {
			return snapCount;
		}

		public void setSnapCount(Integer snapCount) {
			this.snapCount = snapCount;
		}

		public Boolean getIsSMBCA() {
			return isSMBCA;
		}

		public void setIsSMBCA(Boolean isSMBCA) {
			this.isSMBCA = isSMBCA;
		}

		public AccessPolicyEnum getAccessPolicy() {
			return accessPolicy;
		}

		public void setAccessPolicy(AccessPolicyEnum accessPolicy) {
			this.accessPolicy = accessPolicy;
		}

		public EMCVNXGlobalEnum.FSFormatEnum getFormat() {
			return format;
		}

		public void setFormat(EMCVNXGlobalEnum.FSFormatEnum format) {
			this.format = format;
		}

		public String getStorageResourceID() {
			return storageResourceID;
		}

		public void setStorageResourceID(String storageResourceID) {
			this.storageResourceID = storageResourceID;
		}

}
