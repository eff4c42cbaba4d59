/*
 * Aggregate statistics across all storages: summed sizes, counts of storages by state, per-state
 * lists of per-storage statistics, and compression and deduplication ratios held as strings. Every
 * value comes in through setters and the class computes nothing itself. Any agreement between
 * fields, such as counts matching list sizes or used plus free matching total, depends entirely on
 * the code that fills it.
 */
package com.seldevel.ecx.api.storage.type;

import com.seldevel.ecx.api.storage.resource.StorageStatisticsResource;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

public class StoragesStatisticsResource  extends BaseResourceSupport 
{
    /**
     * Size fields are primitive longs, so an unfilled resource reports 0 rather than leaving them
     * absent.
     */
    private long sizeTotalAllStorage;
    private long sizeUsedAllStorage;
    private long sizeFreeAllStorage;
    /**
     * The three state counts and total are set independently; nothing here checks that they add
     * up, so available 2, unavailable 1, full 0 with total 5 is accepted as given.
     */
    private int available;
    private int unavailable;
    private int full;
    private int total;
    /**
     * The lists start as null, not empty, so getters on an unfilled resource return null.
     */
    private List<StorageStatisticsResource> unavailableStorage;
    private List<StorageStatisticsResource> fullStorage;
    private List<StorageStatisticsResource> availableStorage;
    /**
     * The ratios are strings, so their format and precision are decided by whoever sets them.
     */
    private String compressionRatio;
    private String deduplicationRatio;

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

    public long getSizeTotalAllStorage()
    {
        return sizeTotalAllStorage;
    }
    public void setSizeTotalAllStorage(long sizeTotalAllStorage)
    {
        this.sizeTotalAllStorage = sizeTotalAllStorage;
    }
    public long getSizeUsedAllStorage()
    {
        return sizeUsedAllStorage;
    }
    public void setSizeUsedAllStorage(long sizeUsedAllStorage)
    {
        this.sizeUsedAllStorage = sizeUsedAllStorage;
    }
    public long getSizeFreeAllStorage()
    {
        return sizeFreeAllStorage;
    }
    public void setSizeFreeAllStorage(long sizeFreeAllStorage)
    {
        this.sizeFreeAllStorage = sizeFreeAllStorage;
    }

    public int getUnavailable()
    {
        return unavailable;
    }
    public void setUnavailable(int unavailable)
    {
        this.unavailable = unavailable;
    }
    public int getFull()
    {
        return full;
    }
    public void setFull(int full)
    {
        this.full = full;
    }
    public List<StorageStatisticsResource> getUnavailableStorage()
    {
        return unavailableStorage;
    }
    public void setUnavailableStorage(List<StorageStatisticsResource> unavailableStorage)
    {
        this.unavailableStorage = unavailableStorage;
    }
    public List<StorageStatisticsResource> getFullStorage()
    {
        return fullStorage;
    }
    public void setFullStorage(List<StorageStatisticsResource> fullStorage)
    {
        this.fullStorage = fullStorage;
    }
    public List<StorageStatisticsResource> getAvailableStorage()
    {
        return availableStorage;
    }
    public void setAvailableStorage(List<StorageStatisticsResource> availableStorage)
    {
        this.availableStorage = availableStorage;
    }
    public int getAvailable()
    {
        return available;
    }
    public void setAvailable(int available)
    {
        this.available = available;
    }
    public int getTotal()
    {
        return total;
    }
    public void setTotal(int total)
    {
        this.total = total;
    }
}
