/*
 * Catalogs the storage server's network interfaces in one fetch-convert-persist pass and reports
 * status under the "netinterfaces" key. Each interface's catalog object is converted, given paths
 * from the session's path builder and collected into one array. That array is persisted under the
 * session's catalog provider id. The fetch time and the conversion-plus-persistence time are
 * logged with the count and returned in one CatalogingStats.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.seldevel.ecx.serviceprovider.catalog.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogNetInterface;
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

public class GetNetInterfaces implements GetProviderObjects {
    private static final Logger logger = LoggerFactory.getLogger(GetNetInterfaces.class);
    
    private static final String PROVIDER_OBJECT_NAME = "netinterfaces";
    
    private StorageCatClient session;
    
    private StorageCatalogProviderContext catProvider;
    
    private EnumMessageSource messageSource;
    
    private CatalogStatusUpdater statusUpdater;
    
    public GetNetInterfaces(StorageCatClient session, StorageCatalogProviderContext catProv, EnumMessageSource msg, 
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
        // Sent at once so the in-progress state is visible while the server call below runs.
        statusUpdater.sendStatusUpdate();
        
        long apistartTime = System.currentTimeMillis();
        StorageNetInterface[] netInterfaces = session.getStorageServer().getNetInterfaces();
        // A null reply becomes an empty array so the length, loop and persist all work, and the
        // count then reports 0.
        netInterfaces = (netInterfaces == null) ? new StorageNetInterface[0] : netInterfaces;
        
        // apiTime covers only the server fetch. For example, a 120 ms fetch followed by 30 ms of
        // conversion and persistence logs apiTime 120 and catTime 30.
        long apiTime = (System.currentTimeMillis() - apistartTime);
        
        long catTimeStart = System.currentTimeMillis();
        int itemsCount = 0;
        
        // itemsCount advances once per interface and serves as both write index and reported
        // total.
        DTOProviderBase[] dpb = new DTOProviderBase[netInterfaces.length];
        
        for (StorageNetInterface netInterface : netInterfaces) {
            StorageCatalogNetInterface co = ObjectMappingUtil.convert(netInterface.getCatalogObject(), StorageCatalogNetInterface.class);
            
            dpb[itemsCount++] = StorageCatalogPathUtil.addPaths(netInterface, co, session.getPathBuilder());
        }
        
        // One persist call handles the whole batch. An exception here or above skips the completed
        // update below, so the key stays at its in-progress message.
        catProvider.persistProviderObjects(session.getCatProvId(), dpb);
        
        long catTime = System.currentTimeMillis() - catTimeStart;
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, new Object[] { PROVIDER_OBJECT_NAME, session.getCatProvId().getHostName(), itemsCount, apiTime, catTime }));
        
        List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(1);
        CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
        objStat.addApiTime(apiTime);
        objStat.addPersistTime(catTime);
        objStat.addObjectCount(itemsCount);
        objStats.add(objStat);
        status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] { itemsCount });
        statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
        // The completed message replaces the in-progress one under this key. Sending pushes the
        // updater's whole result, including entries set by anything else sharing it.
        statusUpdater.sendStatusUpdate();
        return objStats;
    }

    @Override
    public String getProviderObjectName() {
        return PROVIDER_OBJECT_NAME;
    }
}
