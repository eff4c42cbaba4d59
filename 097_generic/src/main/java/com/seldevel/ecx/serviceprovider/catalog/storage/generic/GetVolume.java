package com.seldevel.ecx.serviceprovider.catalog.storage.generic;

import com.seldevel.ecx.serviceprovider.catalog.storage.generic.domain.StorageProviderUtil;
import com.seldevel.ecx.serviceprovider.catalog.storage.generic.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.provider.StorageProvider;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Catalogs volumes and their snapshots in one task. Each kind is timed, persisted and reported
 * separately, and the volume entry comes before the snapshot entry in the returned stats.
 */
public class GetVolume implements GetProviderObjects {
    private static final Logger logger = LoggerFactory.getLogger(GetVolume.class);
    // catalog provider object name.
    private static final String PROVIDER_OBJECT_VOL ="volume";
    private static final String PROVIDER_OBJECT_SNAPSHOT ="snapshot";

    // Generic storage session provider instance that will hold all the session related info.
    private final StorageProvider provider;
    private final Storage session;

    // generic storage catalog provider context
    private final GenericStorageCatalogProviderContext catProvider;

    // Message service
    private final EnumMessageSource messageSource;

    // catalog status updater.
    private final CatalogStatusUpdater statusUpdater;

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
    public GetVolume(StorageProvider provider, Storage session, GenericStorageCatalogProviderContext catProv, 
            EnumMessageSource msg, CatalogStatusUpdater statusUpdater, CatalogProviderId catProvider) {
        this.provider = provider;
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
        // The volume phase reports under the volume name. The snapshot phase later reports under
        // its own name.
        statusUpdater.setStatus(PROVIDER_OBJECT_VOL, status);
        statusUpdater.sendStatusUpdate();

        long apistartTime = System.currentTimeMillis();
        List<StorageCatalogVolume> vols = getStorageCatalogVolumes();
        long apiTime = System.currentTimeMillis() - apistartTime;
        double itemsCount = vols.size();

        // Catalog the items.
        long catTimeStart = System.currentTimeMillis();
        catProvider.persistProviderObjects(catProviderId, vols.toArray(new StorageCatalogVolume[vols.size()]));
        long catTime = System.currentTimeMillis() - catTimeStart;

        // Create the statistics object(s).
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages
                .CATALOG_STATS, new Object[] { PROVIDER_OBJECT_VOL,
                        catProviderId.getHostName(), itemsCount, apiTime, catTime }));
        // Sized for the two entries: volume, then snapshot.
        List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(2);
        CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_VOL);
        objStat.addApiTime(apiTime);
        objStat.addPersistTime(catTime);
        objStat.addObjectCount(itemsCount);
        objStats.add(objStat);

        // Update final status of the job.
        status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT,
                new Object[] { itemsCount });
        statusUpdater.setStatus(PROVIDER_OBJECT_VOL, status);
        statusUpdater.sendStatusUpdate();      

        // Snaphot catalog.
        
        // Start timer for API collection.
        apistartTime = System.currentTimeMillis();

        // Snapshots are collected by a second server lookup and a second volume listing, separate
        // from the volume phase.
        List<StorageCatalogSnapshot> snapshots = getStorageCatalogSnapshots();

        // End API collection timer.
        apiTime = System.currentTimeMillis() - apistartTime;
        // This reuses the counters from the volume phase, so every value below refers to snapshots
        // only.
        itemsCount = snapshots.size();

        // Catalog the items.
        catTimeStart = System.currentTimeMillis();
        catProvider.persistProviderObjects(catProviderId, snapshots.toArray(new StorageCatalogSnapshot[snapshots.size()]));
        catTime = System.currentTimeMillis() - catTimeStart;

        // Create the statistics object(s).
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,
                new Object[] { PROVIDER_OBJECT_SNAPSHOT,
                        catProviderId.getHostName(), itemsCount, apiTime, catTime }));        
        objStat = new CatalogingStats(PROVIDER_OBJECT_SNAPSHOT);
        objStat.addApiTime(apiTime);
        objStat.addPersistTime(catTime);
        objStat.addObjectCount(itemsCount);
        objStats.add(objStat);

        // Update final status of the job.
        status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT,
                new Object[] { itemsCount });
        statusUpdater.setStatus(PROVIDER_OBJECT_SNAPSHOT, status);
        statusUpdater.sendStatusUpdate();
        return objStats;
    }

    @Override
    public String getProviderObjectName() {
        // Only the volume name is reported here, even though this task also catalogs snapshots.
        return PROVIDER_OBJECT_VOL;
    }

    /**
     * A connection or volume error ends the listing and is rethrown unchecked, so no partial list
     * is returned. The result may be empty, but never null.
     */
    private List<StorageCatalogVolume> getStorageCatalogVolumes () {
        List<StorageCatalogVolume> volumes = new ArrayList<StorageCatalogVolume>();
        try {
            StorageServer server = StorageProviderUtil.getStorageServer(session);
            StorageVolume[] vols = server.getVolumes(null);
            // A null volume array is treated the same as having no volumes.
            if(vols != null) {
                for(StorageVolume vol : vols) {
                    volumes.add(ObjectMappingUtil.convert(vol.getCatalogObject(), StorageCatalogVolume.class));
                }
            }
        } catch (StorageConnectionException | StorageVolumeGetException e) {
            throw new IllegalStateException(e);
        }
        return volumes;
    }

    /**
     * A connection or volume listing error is rethrown unchecked. If one volume's snapshots cannot
     * be read, the error is logged, the task is marked partial, and the remaining volumes are read.
     */
    private List<StorageCatalogSnapshot> getStorageCatalogSnapshots() {
        List<StorageCatalogSnapshot> snapResults = new ArrayList<StorageCatalogSnapshot>();
        try {
            StorageServer server = StorageProviderUtil.getStorageServer(session);
            StorageVolume[] vols = server.getVolumes(null);
            if(vols != null) {
                for(StorageVolume vol : vols) {
                    StorageSnapshot[] snapshots;
                    try {
                        snapshots = vol.getSnapshots();
                    } catch (StorageConnectionException | StorageSnapshotGetException e) {
                        logger.error("Failed to get snapshots of volume " + vol.getName(), e);
                        statusUpdater.getTaskContext().setProperty("TASK_STATUS_PARTIAL", true);
                        continue;
                    }
                    // A null snapshot array counts as a volume with no snapshots.
                    if(snapshots != null){
                        for(StorageSnapshot snap : snapshots) {
                            snapResults.add(ObjectMappingUtil.convert(snap.getCatalogObject(), StorageCatalogSnapshot.class));
                        }
                    }
                }
            }
        } catch (StorageConnectionException | StorageVolumeGetException e) {
            throw new IllegalStateException(e);
        }
        return snapResults;
    }
}
