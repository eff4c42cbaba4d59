/*
 * Catalogs the array's host groups and then the volumes attached to each group, reports progress
 * through a shared CatalogStatusUpdater, and returns timing and count statistics.
 * catalogProviderObject fetches all host groups in one API call, persists them and records one
 * CatalogingStats entry. It then iterates the groups, calling processVols for each to fetch and
 * persist that group's volumes into a second entry. The "hostgroup" and "hostgroupvolume"
 * properties in the updater's shared result map are rewritten and sent after each step. A cancel
 * request stops the volume pass early, and a group whose volumes fail is skipped and the task is
 * marked partial.
 */
package com.seldevel.ecx.serviceprovider.catalog.purestorage;

import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroup;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroupVolume;
import com.seldevel.ecx.serviceprovider.catalog.purestorage.messages.LogMessages;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetHostGroup implements GetProviderObjects {

    private final static Logger logger = LoggerFactory.getLogger(GetHostGroup.class);
    private static final String PROVIDER_OBJECT_NAME = "hostgroup";
	private static final String PROVIDER_OBJECT_VOL = "hostgroupvolume";
    private PureStorageProvider provider;
    private PureClient session;
    private PureStorageCatalogProviderContext catProvider;
    private EnumMessageSource messageSource;
    private CatalogStatusUpdater statusUpdater;
    
    public GetHostGroup(PureStorageProvider provider, PureClient session, PureStorageCatalogProviderContext catProv,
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
        
        // API and persist durations are taken separately in wall-clock milliseconds for the stats
        // entry and the log line.
        long apistartTime = System.currentTimeMillis();
        List<PureHostGroup> hostGroups = provider.getHostGroups(session);
        long apiTime = System.currentTimeMillis() - apistartTime;

        // Widened to double to match CatalogingStats; four groups become 4.0.
        double itemsCount = hostGroups.size();
        long catTimeStart = System.currentTimeMillis();
        catProvider.persistProviderObjects((CatalogProviderId) session.getCatProvId(), hostGroups.toArray( new PureHostGroup[hostGroups.size()]));
        long catTime = System.currentTimeMillis() - catTimeStart;
        
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, 
                 new Object[]{PROVIDER_OBJECT_NAME, ((CatalogProviderId) session.getCatProvId()).getHostName(), itemsCount, apiTime, catTime }));
		// Created with capacity 1, but the volume entry is appended as a second element later, so
		// the list grows to two.
		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(1);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);
        status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[]{itemsCount});
        statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();
        // Reset so the volume total below counts only group volumes, not the groups themselves.
        itemsCount = 0;
        objStat = new CatalogingStats(PROVIDER_OBJECT_VOL);
        for (PureHostGroup hostgroup: hostGroups) {
        	// Read on every iteration so cancellation is checked before each group's API call.
        	TaskContext taskContext = statusUpdater.getTaskContext();
           
        	/* check whether catalog task is cancelled */
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            	 String message = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.TASK_STOPPING, new Object[]{hostgroup.getName()});
                 logger.info(message);
                // Breaking out still reaches the completed status below, reporting the volumes
                // counted before the cancel.
                break;
            }
        	List<PureHostGroupVolume> vols = null;
			try {
				// Times are added to objStat inside processVols only after both the fetch and the
				// persist succeed, so a failed group adds no time.
				vols = processVols(hostgroup, objStat);
			} catch (Exception e) {
				String eMsg = "Skipping volume catalog for host group " + hostgroup.getName();
				logger.warn(eMsg + " E=" + e.toString());
				logger.info(eMsg, e);
				// Marks the task partial instead of failing it, so the remaining groups are still
				// catalogued.
				taskContext.setProperty("TASK_STATUS_PARTIAL", true);
   				continue;
			}
			// A running total across groups; groups with 3 and 1 volumes report 3.0 and then 4.0.
			itemsCount += (vols == null ? 0 : vols.size());
	        status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS_WITH_COUNT, new Object[]{itemsCount});
	        statusUpdater.setStatus(PROVIDER_OBJECT_VOL, status);
	        statusUpdater.sendStatusUpdate();
        }
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[]{itemsCount});
        statusUpdater.setStatus(PROVIDER_OBJECT_VOL, status);
        statusUpdater.sendStatusUpdate();
        // The count is added once after the loop; the times were already summed per group.
        objStat.addObjectCount(itemsCount);
        objStats.add(objStat);
        return objStats;
    }

    /* (non-Javadoc)
     * @see com.seldevel.ecx.serviceprovider.catalog.purestorage.GetProviderObjects#getProviderObjectName()
     */
    @Override
    public String getProviderObjectName() {
        return PROVIDER_OBJECT_NAME;
    }
    
    /**
     * Fetches one group's volumes by its primary key, persists them, logs that group's figures and
     * adds the durations to objStat. Any exception propagates to the caller's catch, which skips
     * the group.
     */
    private List<PureHostGroupVolume> processVols(PureHostGroup hostgroup, CatalogingStats objStat) {
		long apistartTime = System.currentTimeMillis();
		List<PureHostGroupVolume> vols = provider.getHostGroupVolumes(session, hostgroup.getPrimaryKey());
		long apiTime = System.currentTimeMillis() - apistartTime;
		
		long catTimeStart = System.currentTimeMillis();

		catProvider.persistProviderObjects((CatalogProviderId) session.getCatProvId(), vols.toArray(new PureHostGroupVolume[vols.size()]));
		
		long catTime = System.currentTimeMillis() - catTimeStart;
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, 
				 new Object[]{PROVIDER_OBJECT_VOL, ((CatalogProviderId) session.getCatProvId()).getHostName(), vols.size(), apiTime, catTime }));
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		return vols;
    }
}
