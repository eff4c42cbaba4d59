/*
 * Catalogs the array's hosts and then each host's volume mappings, reports progress through a
 * shared CatalogStatusUpdater, and returns timing and count statistics. catalogProviderObject
 * fetches every host in one API call, persists them through the catalog context and records one
 * CatalogingStats entry. It then walks the hosts, calling processVols for each to fetch and
 * persist that host's volumes into a second entry. The "host" and "hostvolume" properties in the
 * updater's shared result map are rewritten and sent after each step. A cancel request ends the
 * volume pass early, and a host whose volumes fail is skipped and the task is marked partial.
 */
package com.seldevel.ecx.serviceprovider.catalog.purestorage;

import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureHost;
import com.seldevel.ecx.purestorageprovider.type.PureHostVolume;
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

public class GetHost implements GetProviderObjects {

    private final static Logger logger = LoggerFactory.getLogger(GetHost.class);
    private static final String PROVIDER_OBJECT_NAME = "host";
	private static final String PROVIDER_OBJECT_VOL = "hostvolume";
    private PureStorageProvider provider;
    private PureClient session;
    private PureStorageCatalogProviderContext catProvider;
    private EnumMessageSource messageSource;
    private CatalogStatusUpdater statusUpdater;
    
    public GetHost(PureStorageProvider provider, PureClient session, PureStorageCatalogProviderContext catProv, EnumMessageSource msg, CatalogStatusUpdater statusUpdater) {
        this.provider = provider;
        this.session = session;
        this.catProvider = catProv;
        this.messageSource = msg;
        this.statusUpdater = statusUpdater;
    }
    
    @Override
    public List<CatalogingStats> catalogProviderObject() {
        //Get the Status Updater started.
        String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
        statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();
        // API time and persist time are measured separately in wall-clock milliseconds, so the
        // stats and log show where the time went.
        long apistartTime = System.currentTimeMillis();
        List<PureHost> hosts = provider.getHosts(session);
        long apiTime = System.currentTimeMillis() - apistartTime;
        double itemsCount = hosts.size();
        long catTimeStart = System.currentTimeMillis();
        // The session's catalog provider id is cast to CatalogProviderId; the same id supplies the
        // host name in the stats log line below.
        catProvider.persistProviderObjects((CatalogProviderId) session.getCatProvId(), hosts.toArray( new PureHost[hosts.size()]));
        long catTime = System.currentTimeMillis() - catTimeStart;
        
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, 
                 new Object[]{PROVIDER_OBJECT_NAME, ((CatalogProviderId) session.getCatProvId()).getHostName(), itemsCount, apiTime, catTime }));
        // The list ends up with two entries, hosts first and host volumes second.
        List<CatalogingStats> objStats = new ArrayList<CatalogingStats>();
        CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
        objStat.addApiTime(apiTime);
        objStat.addPersistTime(catTime);
        objStat.addObjectCount(itemsCount);
        objStats.add(objStat);
        status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[]{itemsCount});
        statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();
        /*
         * Get the volume mapping for each host, one at a time.
         */
        itemsCount = 0;
		// The volume pass gets its own stats object, and itemsCount was reset to zero just above,
		// so the volume total never includes the host count.
		objStat = new CatalogingStats(PROVIDER_OBJECT_VOL);
		for (PureHost host: hosts) {
			// The task context is read for each host, so a cancel request is seen before the next
			// host's API call rather than only at the start.
			TaskContext taskContext = statusUpdater.getTaskContext();
	        
			 /* check whether catalog task is cancelled */
	        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
	        	 String message = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.TASK_STOPPING, new Object[]{host.getName()});
	             logger.info(message);
	            // Leaving the loop still falls through to the completed status and the stats
	            // below, so a cancelled run reports the volumes counted so far.
	            break;
	        }
			List<PureHostVolume> vols = null;
			try {
				// processVols adds to objStat's times only after both the fetch and the persist
				// succeed, so a failing host adds no time.
				vols = processVols(host, objStat);
			} catch (Exception e) {
				String eMsg = "Skipping volume catalog for host " + host.getName();
				logger.warn(eMsg + " E=" + e.toString());
				logger.info(eMsg, e);
				// Flags the task as partially successful so the rest of the hosts can still be
				// catalogued instead of the whole task failing.
				taskContext.setProperty("TASK_STATUS_PARTIAL", true);
   				// Skips the count and status update for the failed host.
   				continue;
			}
			// A running total across hosts; hosts with 2 and 5 volumes report 2.0 and then 7.0.
			itemsCount += (vols == null ? 0 : vols.size());
	        status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS_WITH_COUNT, new Object[]{itemsCount});
	        statusUpdater.setStatus(PROVIDER_OBJECT_VOL, status);
	        statusUpdater.sendStatusUpdate();
		}
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[]{itemsCount});
        statusUpdater.setStatus(PROVIDER_OBJECT_VOL, status);
        statusUpdater.sendStatusUpdate();
        // The count is added once after the loop, while the times were summed per host inside
        // processVols.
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
     * Fetches one host's volumes by its primary key with both flags false, persists them, logs
     * that host's figures and adds its API and persist times to objStat. Exceptions from the
     * provider or the catalog context propagate to the loop's catch.
     */
    private List<PureHostVolume> processVols(PureHost host, CatalogingStats objStat) {
		long apistartTime = System.currentTimeMillis();
		List<PureHostVolume> vols = provider.getHostVolumes(session, host.getPrimaryKey(), false, false);
		long apiTime = System.currentTimeMillis() - apistartTime;
		
		long catTimeStart = System.currentTimeMillis();

		catProvider.persistProviderObjects((CatalogProviderId) session.getCatProvId(), vols.toArray(new PureHostVolume[vols.size()]));
		
		long catTime = System.currentTimeMillis() - catTimeStart;
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, 
				 new Object[]{PROVIDER_OBJECT_VOL, ((CatalogProviderId) session.getCatProvId()).getHostName(), vols.size(), apiTime, catTime }));
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		return vols;
    }
}
