/*
 * Catalog record for a storage pool, extending StorageCatalogObject. It holds compression and
 * deduplication ratios, the sizes before deduplication and before compression as strings, and the
 * pool's id, size and type. It matches PluginStorageCatalogPool field for field, and values are
 * stored without conversion or range checks.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

public class StorageCatalogPool extends StorageCatalogObject
{
	/**
	 * Ratios that were never set read as 0.0 because the fields are primitive doubles.
	 */
	private double compressionRatio;
	private double deduplicationRatio;
	private String size_before_deduplication;
	private String size_before_compression;
	private String poolId;
	/**
	 * Boxed Long, so a size that was never set is null, and unboxing it without a check throws
	 * NullPointerException.
	 */
	private Long poolSize;
	private String poolType;

	public double getCompressionRatio()
	{
		return compressionRatio;
	}

	public void setCompressionRatio(double compressionRatio)
	{
		this.compressionRatio = compressionRatio;
	}

	public double getDeduplicationRatio()
	{
		return deduplicationRatio;
	}

	public void setDeduplicationRatio(double deduplicationRatio)
	{
		this.deduplicationRatio = deduplicationRatio;
	}

	public String getSize_before_deduplication()
	{
		return size_before_deduplication;
	}

	public String getSize_before_compression()
	{
		return size_before_compression;
	}

	public void setSize_before_deduplication(String size_before_deduplication)
	{
		this.size_before_deduplication = size_before_deduplication;
	}

	public void setSize_before_compression(String size_before_compression) {
		this.size_before_compression = size_before_compression;
	}

	public String getPoolId() 
	{
		return poolId;
	}

	public void setPoolId(String poolId)
	{
		this.poolId = poolId;
	}

	public Long getPoolSize()
	{
		return poolSize;
	}

	public void setPoolSize(Long poolSize) 
	{
		this.poolSize = poolSize;
	}

	public String getPoolType()
	{
		return poolType;
	}

	public void setPoolType(String poolType) {
		this.poolType = poolType;
	}
}
