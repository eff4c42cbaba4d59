/*
 * Catalogs the array's NAS servers as a single step, run through catalogProviderObject. It first
 * reports an in-progress status. It then fetches the servers through the provider using the
 * session and persists them under the session's catalog provider id. Finally it logs counts and
 * timings and reports completion. All five collaborators are set once in the constructor and
 * reused on each call. The result is a one-element stats list keyed by PROVIDER_OBJECT_NAME, the
 * same key that getProviderObjectName returns.
 */
package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNasServer;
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
 * Handler to catalog EMC VNX array's NAS Servers.
 *
 */
public class GetNasServer implements GetProviderObjects {

	private static final Logger logger = LoggerFactory.getLogger(GetNasServer.class);
	/**
	 * One key names this object type in the status updates, the stats entry and
	 * getProviderObjectName, so all three stay matched.
	 */
	private static final String PROVIDER_OBJECT_NAME = "nasserver";
	private EMCVNXProvider emcvnxProvider;
	private EMCVNXClient emcvnxSession;
	private EMCVNXCatalogProviderContext emcvnxCatProvider ;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;

	public GetNasServer(EMCVNXProvider emcvnxProvider, EMCVNXClient session,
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
		// The in-progress status goes out before any API work. Nothing here catches exceptions, so
		// if the fetch or the persist throws, the completed status below is never sent.
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();
		long apistartTime, apiTime, catTimeStart, catTime;

		// call API and retrieve objects
		apistartTime = System.currentTimeMillis();
		List<EMCVNXNasServer> nasServers = emcvnxProvider.getNasServers(emcvnxSession);
		// Wall-clock milliseconds for the fetch alone. For example, a start of 1000 and an end of
		// 1250 give 250.
		apiTime = System.currentTimeMillis() - apistartTime;
		double itemsCount = nasServers.size();

		// submit objects for cataloging
		catTimeStart = System.currentTimeMillis();
		// The typed toArray yields an array whose runtime type is EMCVNXNasServer[]. The cast to
		// DTOProviderBase[] is therefore checked against that element type. An empty list persists
		// an empty array and reports a count of 0.
		emcvnxCatProvider.persistProviderObjects((CatalogProviderId)emcvnxSession.getCatProvId(),
				(DTOProviderBase[]) nasServers.toArray(new EMCVNXNasServer[nasServers.size()]));
		catTime = System.currentTimeMillis() - catTimeStart;

		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CATALOG_STATS,
				new Object[] { "NasServers",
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
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();

		return objStats;
	}
	
	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}
}
