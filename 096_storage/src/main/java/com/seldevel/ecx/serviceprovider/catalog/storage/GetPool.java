/*
 * Catalogs every storage pool reported by the session's storage server and returns timing and
 * count statistics. Each pool is converted to a StorageCatalogPool with paths added, and all of
 * them are persisted in one batch under the session's catalog provider id. The shared status
 * updater gets an in-progress message before the fetch and a completed-with-count message after
 * persisting. An exception from fetching or persisting propagates before the completed message is
 * sent.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.seldevel.ecx.serviceprovider.catalog.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogPool;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogPathUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetPool implements GetProviderObjects {

	private static final Logger logger = LoggerFactory.getLogger(GetPool.class);
	/**
	 * Key used for the status updates, the statistics log line and the CatalogingStats entry, and
	 * returned by getProviderObjectName.
	 */
	private static final String PROVIDER_OBJECT_NAME = "pool";
	
	private StorageCatClient session;
	private StorageCatalogProviderContext catProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;
	
	public GetPool(StorageCatClient session, StorageCatalogProviderContext catProv, EnumMessageSource msg, CatalogStatusUpdater statusUpdater) {
		this.session = session;
		this.catProvider = catProv;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater;
	}
	
	@Override
	public List<CatalogingStats> catalogProviderObject() throws StorageException {
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();
		
		long apistartTime = System.currentTimeMillis();
		StoragePool[] pools = session.getStorageServer().getStoragePools();
		// A null pool array from the server is treated as empty, so the loop is skipped, an empty
		// batch is persisted and the count is 0.
		pools = (pools == null) ? new StoragePool[0] : pools;
		// apiTime covers only the server lookup and the pool fetch, in milliseconds.
		long apiTime = System.currentTimeMillis() - apistartTime;

		long catTimeStart = System.currentTimeMillis();

		// catalog pools
		int itemsCount = 0;
		// The array is sized to the pool count, and itemsCount is both the write index and the
		// final count: 3 pools fill dpb[0..2] and report 3.
		DTOProviderBase[] dpb = new DTOProviderBase[pools.length];
		for (StoragePool pool : pools) {
			StorageCatalogPool co = ObjectMappingUtil.convert(pool.getCatalogObject(),
					StorageCatalogPool.class);
			dpb[itemsCount++] = StorageCatalogPathUtil.addPaths(pool, co, session.getPathBuilder());
		}
		// All pools are persisted in a single call after conversion, so catTime includes both the
		// conversion and the persistence.
		catProvider.persistProviderObjects(session.getCatProvId(), dpb);
		long catTime = System.currentTimeMillis() - catTimeStart;

		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, 
											new Object[] {PROVIDER_OBJECT_NAME, session.getCatProvId().getHostName(), itemsCount, apiTime, catTime}));
		
		// update statistics - used for reporting
		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(1);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);

		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] { itemsCount });
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();
		return objStats;
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;		
	}
}
