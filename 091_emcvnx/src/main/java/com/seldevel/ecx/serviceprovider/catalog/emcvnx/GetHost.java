/*
 * Catalogs the hosts known to one storage system. It reads them with the provider and client
 * session, then writes them to the catalog under the session's catalog provider id. The fetch and
 * the write are timed separately, and the work is framed by "host" status updates. The result is
 * one stats entry for the host objects.
 */
package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.serviceprovider.catalog.emcvnx.messages.LogMessages;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetHost implements GetProviderObjects {
	private static final Logger	logger	= LoggerFactory.getLogger(GetHost.class);
	/**
	 * This name keys the status messages and the stats entry, and getProviderObjectName returns
	 * it.
	 */
	private static final String PROVIDER_OBJECT_NAME = "host";
	private EMCVNXProvider emcvnxProvider;
	private EMCVNXClient emcvnxSession;
	private EMCVNXCatalogProviderContext emcvnxCatProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;

	/**
	 * Keeps the collaborators as given, with no validation.
	 */
	public GetHost(EMCVNXProvider emcvnxProvider, EMCVNXClient session,
			EMCVNXCatalogProviderContext catProv, EnumMessageSource msg,
			CatalogStatusUpdater statusUpdater) {
		this.emcvnxProvider = emcvnxProvider;
		this.emcvnxSession = session;
		this.emcvnxCatProvider = catProv;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater;
	}

	@Override
	public List<CatalogingStats> catalogProviderObject() {
		// Update status at start of processing
		String status = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_IN_PROGRESS);
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		// Sent before any remote work. An exception later in the method leaves this as the last
		// status for "host".
		statusUpdater.sendStatusUpdate();
		// Get information about the hosts
		long apistartTime = System.currentTimeMillis();
		List<EMCVNXHost> hosts = emcvnxProvider.getHosts(emcvnxSession);
		// Wall-clock time of the getHosts call alone, in milliseconds.
		long apiTime = System.currentTimeMillis() - apistartTime;

		// Five hosts become 5.0. A null list throws here, while an empty one persists nothing and
		// reports zero.
		double itemsCount = hosts.size();

		// Update these objects in the Catalog DB
		long catTimeStart = System.currentTimeMillis();
		emcvnxCatProvider.persistProviderObjects((CatalogProviderId) emcvnxSession.getCatProvId(),
				(DTOProviderBase[]) hosts.toArray(new EMCVNXHost[hosts.size()]));
		long catTime = System.currentTimeMillis() - catTimeStart;
		// Logs the label "Hosts", the host name, the count, the API time and the persist time, in
		// that order.
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CATALOG_STATS, new Object[] { "Hosts",
						((CatalogProviderId) emcvnxSession.getCatProvId()).getHostName(), itemsCount,
						apiTime, catTime }));

		// Sized for the single entry this method adds.
		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(1);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);

		status = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] { itemsCount });
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		// The completion message embeds the same count as the stats entry.
		statusUpdater.sendStatusUpdate();

		return objStats;
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}

}
