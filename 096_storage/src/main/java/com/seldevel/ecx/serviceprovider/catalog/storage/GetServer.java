/*
 * Catalogs the single storage server object held by the session. Its catalog object is converted
 * to a StorageCatalogServer with paths added and persisted as a one-element batch under the
 * session's catalog provider id. The status is set to in-progress before the work and to
 * completed-with-count after it, through the shared status updater. One CatalogingStats entry is
 * returned, holding the API time, the persist time and a count of 1.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.seldevel.ecx.serviceprovider.catalog.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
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

/**
 * Server GET API: catalogs the storage server provider object.
 * 
 */
public class GetServer implements GetProviderObjects {

	private static final Logger logger = LoggerFactory.getLogger(GetServer.class);
	/**
	 * Name used for the status updates, the statistics log line and the stats entry, and returned
	 * by getProviderObjectName.
	 */
	private static final String PROVIDER_OBJECT_NAME = "server";

	private StorageCatClient session;
	private StorageCatalogProviderContext catProvider;
	private EnumMessageSource messageSource;	
	private CatalogStatusUpdater statusUpdater;	

	public GetServer(StorageCatClient session, StorageCatalogProviderContext catProv, EnumMessageSource msg, CatalogStatusUpdater statusUpdater) {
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
		StorageServer server = session.getStorageServer();
		// apiTime measures only the session's getStorageServer call, because no list is fetched
		// for this object.
		long apiTime = System.currentTimeMillis() - apistartTime;

		long catTimeStart = System.currentTimeMillis();
		// catalog server
		int itemsCount = 1;
		// The count is fixed at 1 because exactly one server object is converted and persisted per
		// call.
		StorageCatalogServer co = ObjectMappingUtil.convert(server.getCatalogObject(),
				StorageCatalogServer.class);
		// The persist call takes an array, so the server DTO is wrapped in a one-element batch.
		catProvider.persistProviderObjects(session.getCatProvId(), new DTOProviderBase[]{StorageCatalogPathUtil.addPaths(server, co, session.getPathBuilder())});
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
		// If conversion or persistence throws, this completed message is never sent, and the last
		// status sent stays in progress.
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
