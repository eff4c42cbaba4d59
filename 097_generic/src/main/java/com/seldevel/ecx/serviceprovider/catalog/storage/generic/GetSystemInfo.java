package com.seldevel.ecx.serviceprovider.catalog.storage.generic;

import com.seldevel.ecx.serviceprovider.catalog.storage.generic.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.provider.StorageProvider;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * StorageSystemInfo cataloging implementation class
 */
public class GetSystemInfo implements GetProviderObjects {
    /**
     * Catalogs one system-info record per storage server that the session can reach.
     */
    private static final Logger logger = LoggerFactory.getLogger(GetSystemInfo.class);
    // catalog provider object name.
    private static final String PROVIDER_OBJECT_NAME ="systeminfo";

    // Generic storage session that will hold all the session related info.
    private Storage session;

    // generic storage catalog provider context
    private GenericStorageCatalogProviderContext catProvider = null;

    // Message service
    private EnumMessageSource messageSource;

    // catalog status updater.
    private CatalogStatusUpdater statusUpdater;

    // Catalog provider Id for current host
    private CatalogProviderId catProviderId;

    /**
     * Constructor Object
     * @param provider instance of the provider
     * @param session instance of the generic storage session
     * @param catProv instance of the catalog provider context.
     * @param msg instance of the message handler.
     * @param statusUpdater status updater object.
     * @param catProvider catalog provider id for the current host.
     */
    public GetSystemInfo(StorageProvider provider, Storage session, GenericStorageCatalogProviderContext catProv, 
            EnumMessageSource msg, CatalogStatusUpdater statusUpdater, CatalogProviderId catProvider) {
        this.session = session;
        this.catProvider = catProv;
        this.messageSource = msg;
        this.statusUpdater = statusUpdater;
        this.catProviderId = catProvider;
    }

    /* (non-Javadoc)
     * @see com.seldevel.ecx.serviceprovider.catalog.storage.generic.GetProviderObjects#catalogProviderObject()
     */
    @Override
    public List<CatalogingStats> catalogProviderObject() {
        // Set the initial status.
        String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
        // The in-progress status goes out before the server lookup, so it is visible while the
        // servers are queried.
        statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();
        long apistartTime = System.currentTimeMillis();
        List<StorageServer> servers = findServers();
        List<StorageCatalogSystemInfo> systemInfos = new ArrayList<StorageCatalogSystemInfo>();
        // A server whose system information cannot be fetched is logged and skipped. The remaining
        // servers are still cataloged.
        for(StorageServer server : servers) {
            try {
                StorageSystemInfo systemInfo = server.getSystemInformation();
                StorageCatalogSystemInfo catalogObject = systemInfo.catalogObject(server.getStorageId(), server.getStorageType());
                systemInfos.add(catalogObject);
            } catch (StorageConnectionException e) {
                logger.error("Failed to get system information for server with ID " + server.getStorageServerId());
            }
        }
        long apiTime = System.currentTimeMillis() - apistartTime;
        double itemsCount = systemInfos.size();

        // Catalog the items.
        long catTimeStart = System.currentTimeMillis();
        // All records go in one call. If no server answered, an empty array is persisted and the
        // job still reports completion.
        catProvider.persistProviderObjects(catProviderId, systemInfos.toArray(new StorageCatalogSystemInfo[0]));
        long catTime = System.currentTimeMillis() - catTimeStart;

        // Create the statistics object(s).
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages
                .CATALOG_STATS, new Object[] { PROVIDER_OBJECT_NAME,
                        catProviderId.getHostName(), itemsCount, apiTime, catTime }));
        // This task returns exactly one stats entry.
        List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(1);
        CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
        objStat.addApiTime(apiTime);
        objStat.addPersistTime(catTime);
        objStat.addObjectCount(itemsCount);
        objStats.add(objStat);

        // Update final status of the job.
        status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT,
                new Object[] { itemsCount });
        statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();

        return objStats;

    }

    /**
     * A connection failure is treated as having no servers. The caller then persists nothing
     * instead of failing.
     */
    private List<StorageServer> findServers() {
        try {
            return session.findAllServers();
        } catch (StorageConnectionException e) {
            return new ArrayList<StorageServer>();
        }        
    }

    @Override
    public String getProviderObjectName() {
        return PROVIDER_OBJECT_NAME;
    }

}
