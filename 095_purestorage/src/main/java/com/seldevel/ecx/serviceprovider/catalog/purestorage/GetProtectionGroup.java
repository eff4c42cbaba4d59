/*
 * Catalogs the array's protection groups in one pass and reports progress under the
 * "protectiongroup" property of the shared CatalogStatusUpdater. catalogProviderObject sends an
 * in-progress status, fetches every protection group in one API call with the flag false, and
 * persists the whole array through the catalog context. It then logs the count and durations,
 * records them in one CatalogingStats entry, and sends a completed status with the count. There is
 * no cancellation check or per-item error handling, so any exception from the fetch or the persist
 * propagates to the caller and no completed status is sent.
 */
package com.seldevel.ecx.serviceprovider.catalog.purestorage;

import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroup;
import com.seldevel.ecx.serviceprovider.catalog.purestorage.messages.LogMessages;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetProtectionGroup implements GetProviderObjects {

    private final static Logger logger = LoggerFactory.getLogger(GetProtectionGroup.class);
    private static final String PROVIDER_OBJECT_NAME = "protectiongroup";
    private PureStorageProvider provider;
    private PureClient session;
    private PureStorageCatalogProviderContext catProvider;
    private EnumMessageSource messageSource;
    private CatalogStatusUpdater statusUpdater;
    
    public GetProtectionGroup(PureStorageProvider provider, PureClient session, PureStorageCatalogProviderContext catProv,
            EnumMessageSource msg, CatalogStatusUpdater statusUpdater) {
        this.provider = provider;
        this.session = session;
        this.catProvider = catProv;
        this.messageSource = msg;
        this.statusUpdater = statusUpdater;
    }
    
    @Override
    public List<CatalogingStats> catalogProviderObject() {
        /*
         * Get the Status Updater started.
         */
        String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
        statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();
        
        // Fetch and persist durations are measured separately in wall-clock milliseconds.
        long apistartTime = System.currentTimeMillis();
        // The boolean passed to getProtectionGroups is false here; its meaning is left to the
        // provider.
        List<PureProtectionGroup> protectionGroups = provider.getProtectionGroups(session, false);
        long apiTime = System.currentTimeMillis() - apistartTime;
        // Widened to double for CatalogingStats; 5 groups become 5.0.
        double itemsCount = protectionGroups.size();
        long catTimeStart = System.currentTimeMillis();
        catProvider.persistProviderObjects((CatalogProviderId) session.getCatProvId(), protectionGroups.toArray( new PureProtectionGroup[protectionGroups.size()]));
        long catTime = System.currentTimeMillis() - catTimeStart;
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, 
                 new Object[]{PROVIDER_OBJECT_NAME, ((CatalogProviderId) session.getCatProvId()).getHostName(), itemsCount, apiTime, catTime }));
		// Holds exactly one entry, for protection groups.
		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(1);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);
        // Reached only when persisting succeeded, so the count reported matches what was stored.
        status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[]{itemsCount});
        statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();

 	   return objStats;

    }

    /* (non-Javadoc)
     * @see com.seldevel.ecx.serviceprovider.catalog.purestorage.GetProviderObjects#getProviderObjectName()
     */
    @Override
    public String getProviderObjectName() {
        return PROVIDER_OBJECT_NAME;
    }
}
