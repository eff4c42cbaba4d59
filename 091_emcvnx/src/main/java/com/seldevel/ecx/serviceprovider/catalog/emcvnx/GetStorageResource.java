/*
 * Catalogs the array's storage resources. catalogProviderObject publishes an in-progress status
 * and fetches the resources as an array through the provider using the session. It persists them
 * under the session's catalog provider id and times the fetch and the persist separately. It then
 * logs the results, builds one CatalogingStats entry named "storageresource" and publishes a
 * completed status with the count. The five collaborators set in the constructor are shared across
 * calls.
 */
package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResource;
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
 * Handler to catalog EMC VNX array's Storage Resources.
 *
 */
public class GetStorageResource  implements GetProviderObjects {
	private static final Logger logger = LoggerFactory.getLogger(GetStorageResource.class);
	private static final String PROVIDER_OBJECT_NAME = "storageresource";
	private EMCVNXProvider emcvnxProvider;
	private EMCVNXClient emcvnxSession;
	private EMCVNXCatalogProviderContext emcvnxCatProvider ;
	private EnumMessageSource messageSource ;
	private CatalogStatusUpdater statusUpdater;

	public GetStorageResource(EMCVNXProvider emcvnxProvider, EMCVNXClient session,
			EMCVNXCatalogProviderContext catProv, EnumMessageSource msg,
			CatalogStatusUpdater statusUpdater) {

		this.emcvnxProvider  = emcvnxProvider;
		this.emcvnxSession = session;
		this.emcvnxCatProvider =catProv;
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
		// The array length is the object count, so an empty array reports 0 and persists nothing.
		EMCVNXStorageResource[] storageResources = emcvnxProvider.getStorageResources(emcvnxSession);
		apiTime = System.currentTimeMillis() - apistartTime;
		double itemsCount = storageResources.length;

		// submit objects for cataloging
		catTimeStart = System.currentTimeMillis();
		// The cast is checked at runtime against the returned array's element type. The persist
		// timer wraps only this call.
		emcvnxCatProvider.persistProviderObjects((CatalogProviderId)emcvnxSession.getCatProvId(),(DTOProviderBase[])storageResources);
		catTime = System.currentTimeMillis() - catTimeStart;

		// The label "StorageResources" is used only in the log line. The status and stats use
		// PROVIDER_OBJECT_NAME.
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CATALOG_STATS,
				new Object[] { "StorageResources",
						((CatalogProviderId)emcvnxSession.getCatProvId()).getHostName(),
						itemsCount, apiTime, catTime}));

		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(2);
		// Each addX call feeds this one entry, which is the only element added to the returned
		// list.
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);
	
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT,
				new Object[] { itemsCount });
		// Sent only when both the fetch and the persist return normally. An exception from either
		// leaves the in-progress status as the last one published.
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();

		return objStats;
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}

}
