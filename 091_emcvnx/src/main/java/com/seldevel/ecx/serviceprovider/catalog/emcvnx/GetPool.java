/*
 * Catalogs the array's storage pools in one call to catalogProviderObject. The call publishes an
 * in-progress status, fetches the pools as an array through the provider and session, and persists
 * that array under the session's catalog provider id. It then logs count and timings, records them
 * in one CatalogingStats entry named "pool", and publishes completion. The constructor-injected
 * collaborators are shared by every call.
 */
package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPool;
import com.seldevel.ecx.serviceprovider.catalog.emcvnx.messages.LogMessages;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler to catalog VNX array's Storage Pools
 *
 */
public class GetPool  implements GetProviderObjects {
	private static final Logger logger = LoggerFactory.getLogger(GetPool.class);
	private static final String PROVIDER_OBJECT_NAME = "pool";
	private EMCVNXProvider emcvnxProvider;
	private EMCVNXClient emcvnxSession;
	private EMCVNXCatalogProviderContext emcvnxCatProvider;
	private EnumMessageSource messageSource ;
	private CatalogStatusUpdater statusUpdater;
    
    public GetPool(EMCVNXProvider emcvnxProvider, EMCVNXClient session,
                EMCVNXCatalogProviderContext catProv, EnumMessageSource msg, CatalogStatusUpdater statusUpdater) {
        this.emcvnxProvider  = emcvnxProvider;
        this.emcvnxSession = session;
        this.emcvnxCatProvider = catProv;
        this.messageSource = msg;
        this.statusUpdater = statusUpdater;
    }
    
    @Override
	public List<CatalogingStats> catalogProviderObject() {
    	String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();
		long apistartTime, apiTime, catTimeStart, catTime;

		// call API and retrieve objects
		apistartTime = System.currentTimeMillis();
		// The provider returns an array here, so length gives the count and no conversion from a
		// list is needed before persisting.
		EMCVNXPool[] pools = emcvnxProvider.getPools(emcvnxSession);
		apiTime = System.currentTimeMillis() - apistartTime;
		double itemsCount = pools.length;

		// submit objects for cataloging
		catTimeStart = System.currentTimeMillis();
		// The cast applies to the array exactly as returned. It succeeds at runtime only when that
		// array's element type is DTOProviderBase or a subtype of it.
		emcvnxCatProvider.persistProviderObjects((CatalogProviderId)emcvnxSession.getCatProvId(),(DTOProviderBase[])pools );
		catTime = System.currentTimeMillis() - catTimeStart;

		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CATALOG_STATS,
				new Object[] { "Pools",
						((CatalogProviderId)emcvnxSession.getCatProvId()).getHostName(),
						itemsCount, apiTime, catTime}));

		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(1);
		// The stats entry combines both timings and the count. For example, a fetch of 250 ms, a
		// persist of 40 ms and 5 pools give API time 250, persist time 40 and count 5.0.
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);
	
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT,
				new Object[] { itemsCount });
		// Any exception from the fetch or the persist skips this update, leaving the last
		// published status as in progress.
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();
		return objStats;
	}
	
	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}

	
}
