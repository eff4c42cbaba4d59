/*
 * Catalogs the storage object behind the session's storage server, looked up by the id that server
 * reports. It is converted to a StorageCatalogStorage with paths added and persisted as a
 * one-element batch. Its version and initialized status are then copied onto the existing storage
 * record through the DAO. Status messages mark the work as in-progress and then
 * completed-with-count, and one CatalogingStats entry with a count of 1 is returned. The DAO
 * update runs after catTime is taken, so its cost is not part of the reported persist time.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.seldevel.ecx.serviceprovider.catalog.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogPathUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.persistence.dao.StorageDAO;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.StorageCommonDTO;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Storage GET API: catalogs the storage provider object.
 * 
 */
public class GetStorage implements GetProviderObjects {

	private static final Logger logger = LoggerFactory.getLogger(GetStorage.class);
	private static final String PROVIDER_OBJECT_NAME = "storage";
	
	private StorageCatClient session;
	private StorageCatalogProviderContext catProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;	
	/**
	 * DAO for the stored storage records that updateStorageData reads and rewrites.
	 */
	private final StorageDAO dao; 
	
	public GetStorage(StorageDAO dao, StorageCatClient session, StorageCatalogProviderContext catProv, 
			EnumMessageSource msg, CatalogStatusUpdater statusUpdater) {
		this.dao = dao;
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
		StorageServer storageServer = session.getStorageServer();
		// The storage is resolved through the storage session using the server's storage id, so
		// apiTime covers both lookups.
		Storage storage = session.getStorageSession().getStorage(storageServer.getStorageId());
		long apiTime = System.currentTimeMillis() - apistartTime;

		long catTimeStart = System.currentTimeMillis();
		// catalog storage
		int itemsCount = 1;
		StorageCatalogStorage co = ObjectMappingUtil.convert(storage.getCatalogObject(),
				StorageCatalogStorage.class);
		// The persist call takes an array, so the single storage DTO is wrapped in a one-element
		// batch.
		catProvider.persistProviderObjects(session.getCatProvId(), new DTOProviderBase[]{StorageCatalogPathUtil.addPaths(storage, co, session.getPathBuilder())});
		long catTime = System.currentTimeMillis() - catTimeStart;
		
		//update additional Storage related fields
		updateStorageData(storage, co);
		
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, 
				new Object[] {PROVIDER_OBJECT_NAME, session.getCatProvId().getHostName(), itemsCount, apiTime, catTime}));
		

		// update statistics - used for reporting
		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(1);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);
		// The count is 1, matching the single storage object that was persisted.
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] { itemsCount });
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();
		return objStats;
	}
	
	/**
	 * Reads the existing storage record by the storage's id, converted to a long. It overwrites
	 * only the version and initialized status with values from the just-converted catalog object
	 * and writes the record back, so its other fields keep their stored values. A failure here
	 * propagates out of catalogProviderObject before the statistics are logged or the completed
	 * status is sent.
	 */
	private void updateStorageData(Storage storage, StorageCatalogStorage catalogStorage) throws StorageException {		
		long id =  Long.valueOf(storage.getId());
		StorageCommonDTO existingStorage = dao.read(id);
		existingStorage.setVersion(catalogStorage.getVersion());
		existingStorage.setInitializedStatus(catalogStorage.getInitializedStatus());
		dao.update(existingStorage);
	}
	
	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;		
	}
}
