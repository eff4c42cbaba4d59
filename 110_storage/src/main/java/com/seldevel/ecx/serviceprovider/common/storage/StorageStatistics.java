/*
 * Builds storage-wide totals from a list of management pools. Sizes are summed, compression and
 * deduplication ratios are averaged weighted by each pool's used size, and a record of each pool's
 * feature flags is kept. The result is stamped with the UTC ISO 8601 time at which it was built.
 * One static date formatter serves every instance and is locked while formatting.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPool;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class StorageStatistics {

	/**
	 * SimpleDateFormat keeps mutable state while formatting, so currentTimestamp synchronizes on
	 * this shared instance.
	 */
	private static final SimpleDateFormat ISO_8601_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

	static {
		ISO_8601_FORMAT.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
	}

	private long sizeTotal;
	private long sizeUsed;
	private long sizeFree;
	private String description;
	private double compressionRatio;
	private double deduplicationRatio;
	/* ISO 8601 Format with Z at the end */
	private String lastUpdateTimestamp;
	private List<PoolStatistics> pools;

	public static StorageStatistics fromPools(List<StorageManagementPool> pools) {
		StorageStatistics statistics = new StorageStatistics();
		long sizeTotalStorage = 0;
		long sizeUsedStorage = 0;
		long sizeFreeStorage = 0;
		// Each pool adds its ratio times its used size, rounded to a whole number, e.g. ratio
		// "1.5" on 1000 used adds 1500. Dividing by total used later gives the weighted mean.
		// Ratios arrive as strings, and Double.parseDouble throws on null or non-numeric text.
		long compressionRatio = 0;
		long depduplicationRatio = 0;
		List<PoolStatistics> poolsStatistics = new ArrayList<>();
		for (StorageManagementPool pool : pools) {
			sizeTotalStorage += pool.getSizeTotal();
			sizeUsedStorage += pool.getSizeUsed();
			sizeFreeStorage += pool.getSizeFree();
			compressionRatio += Math.round(
					Double.parseDouble(pool.getCompressionRatio())
							* pool.getSizeUsed());
			depduplicationRatio += Math.round(Double.parseDouble(pool
					.getDeduplicationRatio()) * pool.getSizeUsed());
			poolsStatistics.add(extractStatistics(pool));
		}
		statistics.setSizeTotal(sizeTotalStorage);
		statistics.setSizeUsed(sizeUsedStorage);
		statistics.setSizeFree(sizeFreeStorage);
		// With no pools or zero used space the division would be by zero, so both ratios are set
		// to 0. Example: pools with 1000 used at 2.0 and 3000 used at 1.0 give (2000+3000)/4000 =
		// 1.25.
		if (pools.size() > 0 && sizeUsedStorage != 0) {
			statistics.setCompressionRatio((double) compressionRatio
					/ (double) sizeUsedStorage);
			statistics.setDeduplicationRatio((double) depduplicationRatio
					/ (double) sizeUsedStorage);
		} else {
			statistics.setCompressionRatio(0);
			statistics.setDeduplicationRatio(0);
		}
		statistics.setPools(poolsStatistics);
		statistics.setLastUpdateTimestampToNow();
		return statistics;
	}

	private static PoolStatistics extractStatistics(StorageManagementPool pool) {
		PoolStatistics stats = new PoolStatistics();
		stats.setId(pool.getId());
		stats.setCompressionEnabled(pool.isCompression());
		stats.setDeduplicationEnabled(pool.isDeduplication());
		stats.setEncryptionEnabled(isEncryptionEnabled(pool));

		return stats;
	}

	private static boolean isEncryptionEnabled(StorageManagementPool pool) {
		Map<String, Object> encryption = pool.getEncryption();
		// Encryption counts as enabled only when the map holds a Boolean under "enabled". A
		// missing map, a missing key, or any other value type, such as the string "true", yields
		// false.
		if (encryption != null && encryption.get("enabled") != null
				&& encryption.get("enabled") instanceof Boolean) {
			return (Boolean) encryption.get("enabled");
		}
		return false;
	}

	private static String currentTimestamp() {
		ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
		// The Date keeps only the instant, so the printed offset comes from the formatter's time
		// zone, which is set to UTC, so it ends in Z.
		synchronized (ISO_8601_FORMAT) {
			return ISO_8601_FORMAT.format(Date.from(now.toInstant()));
		}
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

	public boolean isWritable() {
		// Used/total is rounded to a whole percentage and the store counts as writable below 80,
		// e.g. 795/1000 rounds to 80 and is not writable. With sizeTotal 0 and some use, the ratio
		// is infinite, round gives Long.MAX_VALUE, and the result is false. At 0/0 the ratio is
		// NaN, round gives 0, and the result is true.
		return Math.round(((double) sizeUsed / (double) sizeTotal) * 100) < 80;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getCompressionRatio() {
		return compressionRatio;
	}

	public void setCompressionRatio(double compressionRatio) {
		this.compressionRatio = compressionRatio;
	}

	public double getDeduplicationRatio() {
		return deduplicationRatio;
	}

	public void setDeduplicationRatio(double deduplicationRatio) {
		this.deduplicationRatio = deduplicationRatio;
	}

	public String getLastUpdateTimestamp() {
		return lastUpdateTimestamp;
	}

	public void setLastUpdateTimestamp(String time) {
		lastUpdateTimestamp = time;
	}

	public void setLastUpdateTimestampToNow() {
		setLastUpdateTimestamp(currentTimestamp());
	}

	public List<PoolStatistics> getPools() {
		return pools;
	}

	public void setPools(List<PoolStatistics> pools) {
		this.pools = pools;
	}

	/**
	 * Per-pool flags filled by extractStatistics; it carries the pool id but no sizes.
	 */
	public static class PoolStatistics {

		private String id;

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
