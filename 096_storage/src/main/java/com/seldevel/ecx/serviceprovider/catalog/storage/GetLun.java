/*
 * Catalogs the storage server's LUNs. It reports in-progress under the "lun" key, fetches LUNs
 * with a parameter object whose withVolumes flag is cleared, converts each catalog object, adds
 * paths, and persists the whole batch under the session's catalog provider id. The fetch and the
 * convert-and-persist step are timed separately and logged with the count. They are returned as a
 * single CatalogingStats, after which completion is reported with the count.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.seldevel.ecx.serviceprovider.catalog.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLunGetParams;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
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

public class GetLun implements GetProviderObjects {
    private static final Logger logger = LoggerFactory.getLogger(GetLun.class);
    
    private static final String PROVIDER_OBJECT_NAME = "lun";
    
    private StorageCatClient session;
    
    private StorageCatalogProviderContext catProvider;
    
    private EnumMessageSource messageSource;
    
    private CatalogStatusUpdater statusUpdater;
    
    public GetLun(StorageCatClient session, StorageCatalogProviderContext catProv, EnumMessageSource msg, 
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
        // The parameters are built inside the timed section, so their setup counts toward API
        // time.
        StorageLunGetParams p = new StorageLunGetParams();
        p.setWithVolumes(false);
        StorageLun[] luns = session.getStorageServer().getLuns(p);
        // A null reply means no LUNs. It becomes a zero-length array, so the loop is skipped and
        // the completed status reports 0.
        luns = (luns == null) ? new StorageLun[0] : luns;
        
        long apiTime = (System.currentTimeMillis() - apistartTime);
        
        long catTimeStart = System.currentTimeMillis();
        int itemsCount = 0;
        
        // One slot per LUN, filled in order by itemsCount. That index ends equal to luns.length
        // and is the count that is logged and returned.
        DTOProviderBase[] dpb = new DTOProviderBase[luns.length];
        
        for (StorageLun lun : luns) {
            StorageCatalogLun co = ObjectMappingUtil.convert(lun.getCatalogObject(), StorageCatalogLun.class);
            
            dpb[itemsCount++] = StorageCatalogPathUtil.addPaths(lun, co, session.getPathBuilder());
        }
        
        // Persisted in one call after all conversions. A failure anywhere above propagates, and
        // the completed status is never sent.
        catProvider.persistProviderObjects(session.getCatProvId(), dpb);
        
        long catTime = System.currentTimeMillis() - catTimeStart;
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, new Object[] { PROVIDER_OBJECT_NAME, session.getCatProvId().getHostName(), itemsCount, apiTime, catTime }));
        
        List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(1);
        CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
        objStat.addApiTime(apiTime);
        objStat.addPersistTime(catTime);
        objStat.addObjectCount(itemsCount);
        objStats.add(objStat);
        // Replaces the in-progress value under the same "lun" key, so the shared status map keeps
        // one entry per object type.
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
