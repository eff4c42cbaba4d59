/*
 * Catalogs consistency groups and then their snapshots from the storage server held by the
 * session. Each phase fetches objects, converts each one's catalog object, attaches paths from the
 * session's path builder, and persists the batch under the session's catalog provider id. It times
 * the fetch apart from the convert-and-persist step. Progress goes through the shared
 * CatalogStatusUpdater under the keys "consistencygroup" and "snapshot", and one CatalogingStats
 * per key is returned in that order. Snapshots are handled one group at a time: the loop stops on
 * a cancel request and skips a failing group instead of failing the run.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.seldevel.ecx.serviceprovider.catalog.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogPathUtil;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetConsistencyGroup implements GetProviderObjects {
    private static final Logger logger = LoggerFactory.getLogger(GetConsistencyGroup.class);
    
    private static final String PROVIDER_OBJECT_NAME = "consistencygroup";
    
    private static final String PROVIDER_OBJECT_SNAPSHOT = "snapshot";
    
    private StorageCatClient session;
    
    private StorageCatalogProviderContext catProvider;
    
    private EnumMessageSource messageSource;
    
    private CatalogStatusUpdater statusUpdater;
    
    public GetConsistencyGroup(StorageCatClient session, StorageCatalogProviderContext catProv, EnumMessageSource msg, 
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
        StorageConsistencyGroup[] cgs = session.getStorageServer().getConsistencyGroups(true);
        // A null reply counts as no groups, so the array sizing and loops below work on an empty
        // array and the persist call still runs with zero items.
        cgs = (cgs == null) ? new StorageConsistencyGroup[0] : cgs;
        
        // Only the server call counts as API time; conversion and persistence are timed separately
        // below as catalog time.
        long apiTime = (System.currentTimeMillis() - apistartTime);
        
        long catTimeStart = System.currentTimeMillis();
        int itemsCount = 0;
        
        // Sized to the group count. itemsCount doubles as the write index, so after the loop it
        // equals cgs.length.
        DTOProviderBase[] dpb = new DTOProviderBase[cgs.length];
        
        for (StorageConsistencyGroup cg : cgs) {
            StorageCatalogConsistencyGroup co = ObjectMappingUtil.convert(cg.getCatalogObject(), StorageCatalogConsistencyGroup.class);
            
            dpb[itemsCount++] = StorageCatalogPathUtil.addPaths(cg, co, session.getPathBuilder());
        }
        
        // Failures in this first phase are not caught, so they end the whole call, unlike the
        // per-group snapshot failures below.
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
        statusUpdater.sendStatusUpdate();

        // now catalog, snapshots from each cg
        double VmItemsCount = 0;

        // One stats object sums times across all groups. processSnapshots adds times only after a
        // group persists, so a failing group adds no time.
        objStat = new CatalogingStats(PROVIDER_OBJECT_SNAPSHOT);

        for (StorageConsistencyGroup cg : cgs) {
			TaskContext taskContext = statusUpdater.getTaskContext();
			// Cancel is checked before each group. Breaking still falls through to the completed
			// status below, which reports the count gathered so far.
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING,
						new Object[] { cg.getName() });
				logger.info(message);
				break;
			}
			try {

				VmItemsCount = VmItemsCount + processSnapshots(cg, objStat);
				
			} catch (Exception e) {
				LogUtil.jobLogWarn(logger, LogMessages.Skip_Catalog, e,
						new Object[] { "snapshots", "volume", cg.getName() });

				// Marks the task as partially done, and continue skips the progress update. For
				// example, groups with 3 snapshots, a failure, then 2 snapshots report 3, nothing,
				// then 5, and 5 at completion.
				taskContext.setProperty("TASK_STATUS_PARTIAL", true);
				continue;
			}
            status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS_WITH_COUNT, new Object[] { VmItemsCount });
            statusUpdater.setStatus(PROVIDER_OBJECT_SNAPSHOT, status);
            statusUpdater.sendStatusUpdate();        
        }
        
        
        status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] { VmItemsCount });
        statusUpdater.setStatus(PROVIDER_OBJECT_SNAPSHOT, status);
        statusUpdater.sendStatusUpdate();
		// The snapshot count is added once here, while the times were summed group by group inside
		// processSnapshots.
		objStat.addObjectCount(VmItemsCount);
        objStats.add(objStat);

        return objStats;
    }

    @Override
    public String getProviderObjectName() {
        return PROVIDER_OBJECT_NAME;
    }
    
    /**
     * Persists one group's snapshots as a batch, adds the fetch and persist times to objStat, and
     * returns the snapshot count; a null list counts as zero. Any exception escapes to the
     * caller's per-group catch.
     */
    private int processSnapshots(StorageConsistencyGroup cg, CatalogingStats objStat) throws StorageException {
    	long apistartTime = System.currentTimeMillis();
		List<StorageConsistencyGroupSnapshot> snapshots = cg.getSnapshots();
		snapshots = (snapshots == null) ? new ArrayList<StorageConsistencyGroupSnapshot>() : snapshots;
		long apiTime = (System.currentTimeMillis() - apistartTime);
		
		long catTimeStart = System.currentTimeMillis();
		int i = 0;
		
		DTOProviderBase[] dpb = new DTOProviderBase[snapshots.size()];
		
		for (StorageConsistencyGroupSnapshot snapshot : snapshots) {
			StorageCatalogConsistencyGroupSnapshot co = ObjectMappingUtil.convert(snapshot.getCatalogObject(), StorageCatalogConsistencyGroupSnapshot.class);
			dpb[i++] = StorageCatalogPathUtil.addPaths(snapshot, co, session.getPathBuilder());
		}
		
		catProvider.persistProviderObjects(session.getCatProvId(), dpb);
		
		long catTime = System.currentTimeMillis() - catTimeStart;
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, new Object[] { PROVIDER_OBJECT_SNAPSHOT, session.getCatProvId().getHostName(), snapshots.size(), apiTime, catTime }));
		
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		return snapshots.size();
	}

    
}
