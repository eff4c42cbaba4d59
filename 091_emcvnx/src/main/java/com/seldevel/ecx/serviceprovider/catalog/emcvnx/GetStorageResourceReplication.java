/*
 * Catalogs the array's storage resource replications in one call to catalogProviderObject. The
 * call publishes an in-progress status, fetches the replications as an array through the provider
 * with the session, and persists them under the session's catalog provider id. It logs the count
 * with the fetch and persist times, returns a single CatalogingStats entry, and publishes a
 * completion status. The constructor's collaborators are fixed and reused by every call.
 */
package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplication;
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
 * Handler to catalog EMC VNX array's Storage Resource Replications.
 *
 */
public class GetStorageResourceReplication implements GetProviderObjects {
	private static final Logger logger = LoggerFactory.getLogger(GetStorageResourceReplication.class);
	/**
	 * This key is used in status updates and stats. It differs from the "ResourceReplication"
	 * label in the log line, so consumers of either must use the matching form.
	 */
	private static final String PROVIDER_OBJECT_NAME = "resourcereplication";
	private EMCVNXProvider emcvnxProvider;
	private EMCVNXClient emcvnxSession;
	private EMCVNXCatalogProviderContext emcvnxCatProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;

	public GetStorageResourceReplication(EMCVNXProvider emcvnxProvider, EMCVNXClient session,
			EMCVNXCatalogProviderContext cat, EnumMessageSource msg, CatalogStatusUpdater statusUpdater) {
		this.emcvnxProvider  = emcvnxProvider;
		this.emcvnxSession = session;
		this.emcvnxCatProvider = cat;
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
		// The array length becomes the count. For example, 4 replications give itemsCount 4.0 for
		// the log, the stats and the completed status.
		EMCVNXStorageResourceReplication[] storageResourceReplications = 
				emcvnxProvider.getStorageResourceReplications(emcvnxSession);
		apiTime = System.currentTimeMillis() - apistartTime;
		double itemsCount = storageResourceReplications.length;

		// submit objects for cataloging
		catTimeStart = System.currentTimeMillis();
		// The cast checks at runtime that the returned array's element type is DTOProviderBase or
		// a subtype. The persist timer covers only this call.
		emcvnxCatProvider.persistProviderObjects((CatalogProviderId)emcvnxSession.getCatProvId(),
				(DTOProviderBase[]) storageResourceReplications);
		catTime = System.currentTimeMillis() - catTimeStart;

		// The arguments follow the CATALOG_STATS order: label, host name from the catalog provider
		// id, count, API time, persist time.
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CATALOG_STATS,
				new Object[] { "ResourceReplication",
						((CatalogProviderId)emcvnxSession.getCatProvId()).getHostName(),
						itemsCount, apiTime, catTime}));

		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(2);
		// The single stats entry carries both timings and the count for this object type.
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);

		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT,
				new Object[] { itemsCount });
		// Reached only if nothing above throws. Otherwise the published status stays in progress.
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();

		return objStats;
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}
}
