/*
 * Catalogs the storage server's hosts in one pass. It reports in-progress under the "host" key,
 * fetches the hosts, converts each host's catalog object, adds paths from the session's path
 * builder, and persists all of them in a single call under the session's catalog provider id. It
 * logs and returns one CatalogingStats with the fetch time, the convert-and-persist time and the
 * host count, then reports completion with that count.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.seldevel.ecx.serviceprovider.catalog.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogHost;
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

public class GetHost implements GetProviderObjects {
    private static final Logger logger = LoggerFactory.getLogger(GetHost.class);
    
    private static final String PROVIDER_OBJECT_NAME = "host";
    
    private StorageCatClient session;
    
    private StorageCatalogProviderContext catProvider;
    
    private EnumMessageSource messageSource;
    
    private CatalogStatusUpdater statusUpdater;
    
    public GetHost(StorageCatClient session, StorageCatalogProviderContext catProv, EnumMessageSource msg, 
            CatalogStatusUpdater statusUpdater) {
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
        StorageHost[] hosts = session.getStorageServer().getHosts();
        // A null host array becomes empty, so zero hosts give a zero count, an empty persist batch
        // and a completed status of 0.
        hosts = (hosts == null) ? new StorageHost[0] : hosts;
        
        long apiTime = (System.currentTimeMillis() - apistartTime);
        
        // API time covers only getHosts. Catalog time starts here and includes conversion as well
        // as persistence.
        long catTimeStart = System.currentTimeMillis();
        int itemsCount = 0;
        
        // itemsCount is both the write index and the final count. Every host fills one slot, so
        // the array is full when persisted.
        DTOProviderBase[] dpb = new DTOProviderBase[hosts.length];
        
        for (StorageHost host : hosts) {
            StorageCatalogHost co = ObjectMappingUtil.convert(host.getCatalogObject(), StorageCatalogHost.class);
            
            dpb[itemsCount++] = StorageCatalogPathUtil.addPaths(host, co, session.getPathBuilder());
        }
        
        // Exceptions from the fetch, conversion or persistence are not caught here, and they leave
        // the completed status unsent.
        catProvider.persistProviderObjects(session.getCatProvId(), dpb);
        
        long catTime = System.currentTimeMillis() - catTimeStart;
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, new Object[] { PROVIDER_OBJECT_NAME, session.getCatProvId().getHostName(), itemsCount, apiTime, catTime }));
        
        // The list holds one entry, while the same List return lets GetConsistencyGroup report
        // two.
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
