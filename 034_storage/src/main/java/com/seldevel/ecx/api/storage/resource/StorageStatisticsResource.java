/*
 * Data holder filled through setters and read back through getters; the nested pool class
 * describes one entry of the pools list. The class annotation makes JSON reading skip properties
 * that have no matching field, so extra fields in an incoming body do not fail deserialization. No
 * figure is derived from another here: sizeFree is stored as given, not computed from sizeTotal
 * minus sizeUsed, so keeping the three consistent is up to whoever sets them.
 */
package com.seldevel.ecx.api.storage.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Statistics of one storage: sizes, ratios (two-decimal strings), writability, the time the
 * figures were taken and its pools' feature flags.
 */
@ECDefaultVisibility
@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageStatisticsResource extends BaseResourceSupport {

	private String storageId;
	private String site;
	private String type;
	/**
	 * Kept as a String, so no format or time zone is enforced here; the same holds for
	 * lastUpdateTimestamp.
	 */
	private String time;
	private String errorDescription;
	/**
	 * The three sizes are primitive longs and read 0 until set, so an unset size cannot be told
	 * apart from a real zero.
	 */
	private long sizeTotal;
	private long sizeUsed;
	private long sizeFree;
	/**
	 * The ratios are Strings, not numbers, so any formatting happens before the setter is called
	 * and nothing here parses them.
	 */
	private String compressionRatio;
	private String deduplicationRatio;
	private String lastUpdateTimestamp;
	/**
	 * Primitive boolean: false until set, which cannot be told apart from a storage reported as
	 * not writable.
	 */
	private boolean writable;
	/**
	 * Null until setPools is called; the getter returns this same list object, so changes made
	 * through it change this resource.
	 */
	private List<PoolStatisticsResource> pools;

	public String getStorageId() {
		return storageId;
	}

	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public long getSizeTotal() {
		return sizeTotal;
	}

	public void setSizeTotal(long sizeTotal) {
		this.sizeTotal = sizeTotal;
	}

	public long getSizeUsed() {
		return sizeUsed;
	}

	public void setSizeUsed(long sizeUsed) {
		this.sizeUsed = sizeUsed;
	}

	public long getSizeFree() {
		return sizeFree;
	}

	public void setSizeFree(long sizeFree) {
		this.sizeFree = sizeFree;
	}

	public String getCompressionRatio() {
		return compressionRatio;
	}

	public void setCompressionRatio(String compressionRatio) {
		this.compressionRatio = compressionRatio;
	}

	public String getDeduplicationRatio() {
		return deduplicationRatio;
	}

	public void setDeduplicationRatio(String deduplicationRatio) {
		this.deduplicationRatio = deduplicationRatio;
	}

	public String getLastUpdateTimestamp() {
		return lastUpdateTimestamp;
	}

	public void setLastUpdateTimestamp(String lastUpdateTimestamp) {
		this.lastUpdateTimestamp = lastUpdateTimestamp;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

	public List<PoolStatisticsResource> getPools() {
		return pools;
	}

	public void setPools(List<PoolStatisticsResource> pools) {
		this.pools = pools;
	}

	/** A pool's id and feature flags. */
	public static class PoolStatisticsResource {
		private String id;
		/**
		 * The flags are primitives, so each reads false when it was never set.
		 */
		private boolean compressionEnabled;
		private boolean deduplicationEnabled;
		private boolean encryptionEnabled;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public boolean isCompressionEnabled() {
			return compressionEnabled;
		}

		public void setCompressionEnabled(boolean compressionEnabled) {
			this.compressionEnabled = compressionEnabled;
		}

		public boolean isDeduplicationEnabled() {
			return deduplicationEnabled;
		}

		public void setDeduplicationEnabled(boolean deduplicationEnabled) {
			this.deduplicationEnabled = deduplicationEnabled;
		}

		public boolean isEncryptionEnabled() {
			return encryptionEnabled;
		}

		public void setEncryptionEnabled(boolean encryptionEnabled) {
			this.encryptionEnabled = encryptionEnabled;
		}
	}
}
