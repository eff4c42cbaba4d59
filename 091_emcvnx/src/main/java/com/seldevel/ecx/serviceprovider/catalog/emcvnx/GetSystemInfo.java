/*
 * Catalogs the array's system information, which the provider returns as a single object rather
 * than a collection. catalogProviderObject publishes an in-progress status, fetches that object
 * through the provider with the session, and wraps it in a one-element array to persist under the
 * session's catalog provider id. It then logs and records the timings with a count of 1, and
 * publishes completion. The collaborators are set once in the constructor.
 */
package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSystemInfo;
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
 * Handler to catalog EMC VNX array's System Information.
 *
 */
public class GetSystemInfo implements GetProviderObjects {

	private static final Logger logger = LoggerFactory.getLogger(GetSystemInfo.class);
	private static final String PROVIDER_OBJECT_NAME = "systeminfo";
	private EMCVNXProvider emcvnxProvider;
	private EMCVNXClient emcvnxSession;
	private EMCVNXCatalogProviderContext emcvnxCatProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;

	public GetSystemInfo(EMCVNXProvider emcvnxProvider, EMCVNXClient session,
			EMCVNXCatalogProviderContext catProv, EnumMessageSource msg, 
			CatalogStatusUpdater statusUpdater) {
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

		apistartTime = System.currentTimeMillis();
		// Only the fetch is timed here. The persist below is timed separately, so the two numbers
		// can be compared per step.
		EMCVNXSystemInfo systemInfo = emcvnxProvider.getSystemInfo(emcvnxSession);
		apiTime = System.currentTimeMillis() - apistartTime;
		// The count is fixed at 1 because exactly one object is fetched and wrapped. It is not
		// derived from the result.
		double itemsCount = 1;
		
		// submit objects for cataloging
		catTimeStart = System.currentTimeMillis();
		// The one-element array has runtime type EMCVNXSystemInfo[]. Casting through Object makes
		// the compiler accept the cast to DTOProviderBase[] and leaves the element-type check to
		// runtime.
		emcvnxCatProvider.persistProviderObjects((CatalogProviderId)emcvnxSession.getCatProvId(),
				(DTOProviderBase[]) (Object) new EMCVNXSystemInfo[] { systemInfo });
		catTime = System.currentTimeMillis() - catTimeStart;

		// The log reports "SystemInfo" with a count of 1.0 beside the measured fetch and persist
		// times.
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CATALOG_STATS,
				new Object[] { "SystemInfo",
						((CatalogProviderId)emcvnxSession.getCatProvId()).getHostName(),
						itemsCount, apiTime, catTime}));

		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(1);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);
	
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT,
				new Object[] { itemsCount });
		// The completed status carries the same fixed count, and it is sent only if the fetch and
		// the persist both returned normally.
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();

		return objStats;
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}
}
