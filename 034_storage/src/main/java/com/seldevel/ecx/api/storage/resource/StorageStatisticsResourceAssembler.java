package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.type.StoragesStatisticsResource;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageStatistics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds per-storage statistics and a summary over many storages. The summary splits them into
 * unavailable (offline), full (not writable) and available lists.
 */
public class StorageStatisticsResourceAssembler {


	private static final Logger logger = LoggerFactory
	        .getLogger(StorageStatisticsResourceAssembler.class);

		
	/**
	 * This is the same as toStatisticsResourceWithoutLinks plus a self link to {storageId}/stats.
	 */
	public StorageStatisticsResource toStatisticsResource(Storage storage) {
		StorageStatisticsResource storageStatisticsResource = toStatisticsResourceWithoutLinks(storage);
		//set the links
		StorageStatisticsResourceLinks storageStatisticsResourceLinks = new StorageStatisticsResourceLinks();
		storageStatisticsResourceLinks.buildLinks(storage.getStorageId());
		storageStatisticsResource.setLinks(storageStatisticsResourceLinks);
		return storageStatisticsResource;		
	}
	
	/**
	 * Id, site and type are always set. Sizes, ratios, writability and pools are set only when
	 * last-known statistics exist. Ratios are stored as two-decimal strings.
	 */
	public StorageStatisticsResource toStatisticsResourceWithoutLinks(Storage storage) {
		StorageStatisticsResource storageStatisticsResource = new StorageStatisticsResource();
		StorageStatistics statistics = storage.findLastKnownStatistics();
		storageStatisticsResource.setStorageId(storage.getStorageId());
		storageStatisticsResource.setSite(storage.getSiteId());
		storageStatisticsResource.setType(storage.getStorageType());
		if (statistics!=null) {
			storageStatisticsResource.setSizeTotal(statistics.getSizeTotal());
			storageStatisticsResource.setSizeUsed(statistics.getSizeUsed());
			storageStatisticsResource.setSizeFree(statistics.getSizeFree());
			storageStatisticsResource.setCompressionRatio(to2Decimals(statistics.getCompressionRatio()));
			storageStatisticsResource.setDeduplicationRatio(to2Decimals(statistics.getDeduplicationRatio()));
			storageStatisticsResource.setLastUpdateTimestamp(statistics.getLastUpdateTimestamp());		

            storageStatisticsResource.setWritable(statistics.isWritable());

            storageStatisticsResource.setPools(extractPools(statistics));

		}
		return storageStatisticsResource;		
	}
	// Locale-independent so that the result can be parsed back with Double.parseDouble
	private static String to2Decimals(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

	/**
	 * Offline storages add nothing to sizes or ratios. Each storage lands in exactly one of the
	 * three lists, so total equals their sum. An empty list gives all counts and sizes zero.
	 */
	public StoragesStatisticsResource toStatisticsResource(List<Storage> storageList) {
		StoragesStatisticsResource storagesStatisticsResource = new StoragesStatisticsResource();

		long sizeTotalAllStorages = 0;
		long sizeUsedAllStorages = 0;
		long sizeFreeAllStorages = 0;
		long compressionRatioAllStorages = 0;
		long deduplicationRatioAllStorages = 0;

		List<StorageStatisticsResource> unavailableStorages = new ArrayList<>();
		List<StorageStatisticsResource> fullStorages = new ArrayList<>();
		List<StorageStatisticsResource> availableStorages = new ArrayList<>();

		// Time format used for the statistics refresh time
		DateFormat df = new SimpleDateFormat("HH:mm:ss");

		for (Storage storage : storageList) {
			String storageId = storage.getStorageId(); // needed for logs and for the links

			if(storage.isOffline()) {
				// Offline: For the storages that have gone offline, we store only the storageId, siteId, type and statistics refresh date and time

				// Retrieve the current date and time
				Date date = new Date();

				StorageStatisticsResource storageStatisticsResource = new StorageStatisticsResource();
				storageStatisticsResource.setStorageId(storageId);
				storageStatisticsResource.setSite(storage.getSiteId());
				storageStatisticsResource.setType(storage.getStorageType());

				// Get current date and time with the format set before
				String dateTimeFormat = df.format(date);
				// The time recorded is when this summary is built, not the statistics'
				// lastUpdateTimestamp.
				storageStatisticsResource.setTime(dateTimeFormat);

				// Set the links
				StorageStatisticsResourceLinks storageStatisticsResourceLinks = new StorageStatisticsResourceLinks();
				storageStatisticsResourceLinks.buildLinks(storageId);
				storageStatisticsResource.setLinks(storageStatisticsResourceLinks);

				unavailableStorages.add(storageStatisticsResource);
			} else {
				// Online
				// First, convert Storage statistics to StorageStatistics resource: this also set the links
				StorageStatisticsResource storageStatisticsResource = toStatisticsResource(storage);

				// Retrieve the current date and time
				Date date = new Date();

				// Get current date and time with the format set before
				String dateTimeFormat = df.format(date);
				storageStatisticsResource.setTime(dateTimeFormat);

				// Storages without last-known statistics add nothing to sizes or ratios
				if (storageStatisticsResource.getCompressionRatio() != null) {
					sizeTotalAllStorages += storageStatisticsResource.getSizeTotal();
					sizeUsedAllStorages += storageStatisticsResource.getSizeUsed();
					sizeFreeAllStorages += storageStatisticsResource.getSizeFree();

					// Ratios are weighted by used size. For example, A at 2.00 with 100 used and B at
					// 1.00 with 300 used give (200 + 300) / 400 = 1.25. Each product is rounded to a
					// whole number first, and parsing depends on to2Decimals using Locale.ROOT.
					compressionRatioAllStorages += Math.round(Double.parseDouble(storageStatisticsResource.getCompressionRatio()) * storageStatisticsResource.getSizeUsed());
					deduplicationRatioAllStorages += Math.round(Double.parseDouble(storageStatisticsResource.getDeduplicationRatio()) * storageStatisticsResource.getSizeUsed());
				}

				// Set the links
				StorageStatisticsResourceLinks storageStatisticsResourceLinks = new StorageStatisticsResourceLinks();
				storageStatisticsResourceLinks.buildLinks(storageId);
				storageStatisticsResource.setLinks(storageStatisticsResourceLinks);

				// Full is decided by the writable flag alone, not by sizeFree.
				if(!storageStatisticsResource.isWritable()) {
					logger.info("StorageControllerHelper: calculateAndSetStoragesStats: " + storageId + " is full.");

					storageStatisticsResource.setErrorDescription("Storage is full");
					fullStorages.add(storageStatisticsResource);
				} else
					availableStorages.add(storageStatisticsResource);
			}
		}

		// Set global statistics
		storagesStatisticsResource.setTotal(storageList.size());
		storagesStatisticsResource.setAvailable(availableStorages.size());
		storagesStatisticsResource.setUnavailable(unavailableStorages.size());
		storagesStatisticsResource.setFull(fullStorages.size());

		storagesStatisticsResource.setSizeTotalAllStorage(sizeTotalAllStorages);
		storagesStatisticsResource.setSizeUsedAllStorage(sizeUsedAllStorages);
		storagesStatisticsResource.setSizeFreeAllStorage(sizeFreeAllStorages);

		// Set all unavailable storages, full storages and availableStorages
		storagesStatisticsResource.setUnavailableStorage(unavailableStorages);
		storagesStatisticsResource.setFullStorage(fullStorages);
		storagesStatisticsResource.setAvailableStorage(availableStorages);

		// Set ratios if there is at least 1 online storage; otherwise, ratios are set to 0
		if(atLeastOneOnlineStorage(fullStorages, availableStorages)) {
			// The denominator is the used size of online storages only. If that sum is zero,
			// divideTo2Decimals yields "0.00".
			storagesStatisticsResource.setCompressionRatio(divideTo2Decimals(compressionRatioAllStorages, sizeUsedAllStorages));
			storagesStatisticsResource.setDeduplicationRatio(divideTo2Decimals(deduplicationRatioAllStorages, sizeUsedAllStorages));
		} else {
			// This branch yields "0.0" with one decimal, unlike the "0.00" that divideTo2Decimals
			// produces.
			storagesStatisticsResource.setCompressionRatio(String.valueOf(0.0));
			storagesStatisticsResource.setDeduplicationRatio(String.valueOf(0.0));
		}

		StoragesStatisticsResourceLinks linksGlobalStorage = new StoragesStatisticsResourceLinks();
		linksGlobalStorage.buildLinks();
		storagesStatisticsResource.setLinks(linksGlobalStorage);

		return storagesStatisticsResource;
	}
	
	/**
	 * Test if there is at least 1 online storage, i.e. the lists of full and available storages are not both empty.
	 */
	private static boolean atLeastOneOnlineStorage(List<StorageStatisticsResource> fullStorages, List<StorageStatisticsResource> availableStorages){
		return fullStorages.size() + availableStorages.size() > 0;
	}
	
	/**
	 * Divides the two values and formats the result with 2 decimals; returns 0 formatted the same way
	 * when the denominator is (almost) zero.
	 */
	private static String divideTo2Decimals(double value, double denominator) {

		// The denominator is a sum of whole-number sizes, so this band only catches an exact zero.
		if(isZero(denominator, 0.000001))
			return to2Decimals(0);
		else
			return to2Decimals(value/denominator);
	}
	
	/**
	 * Both bounds are inclusive, so n equal to plus or minus epsilon counts as zero.
	 */
	public static boolean isZero(double n, double epsilon) {
	    return -epsilon <= n && n <= epsilon;
	}

	private List<StorageStatisticsResource.PoolStatisticsResource> extractPools(StorageStatistics statistics) {
	    List<StorageStatistics.PoolStatistics> pools = statistics.getPools();
        // extractPools never returns null; missing pools become an empty list.
        if (pools!=null) {
            return pools.stream().map(this::toPool).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * Only the id and the three feature flags are copied.
     */
    private StorageStatisticsResource.PoolStatisticsResource toPool(StorageStatistics.PoolStatistics pool) {
        StorageStatisticsResource.PoolStatisticsResource poolStatisticsResource = new StorageStatisticsResource.PoolStatisticsResource();
        poolStatisticsResource.setId(pool.getId());

        poolStatisticsResource.setCompressionEnabled(pool.isCompressionEnabled());
        poolStatisticsResource.setDeduplicationEnabled(pool.isDeduplicationEnabled());
        poolStatisticsResource.setEncryptionEnabled(pool.isEncryptionEnabled());

        return poolStatisticsResource;
    }
}
