/*
 * Catalogs the host containers of one storage system. It fetches them through the provider and the
 * client session, persists them under the session's catalog provider id, and times each step.
 * Status updates keyed "hostcontainer" are sent before the fetch and after the persist. The method
 * returns one stats entry for these objects.
 */
package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainer;
import com.seldevel.ecx.serviceprovider.catalog.emcvnx.messages.LogMessages;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetHostContainer implements GetProviderObjects {
	private static final Logger	logger	= LoggerFactory.getLogger(GetHostContainer.class);
	/**
	 * Shared key for both status updates, the stats entry and getProviderObjectName, so they stay
	 * in step.
	 */
	private static final String PROVIDER_OBJECT_NAME = "hostcontainer";
	private EMCVNXProvider emcvnxProvider;
	private EMCVNXClient emcvnxSession;
	private EMCVNXCatalogProviderContext emcvnxCatProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;

	/**
	 * Holds the collaborators for later use; nothing is checked or called at construction time.
	 */
	public GetHostContainer(EMCVNXProvider emcvnxProvider, EMCVNXClient session,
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
		// setStatus is followed by sendStatusUpdate each time. If the fetch or persist fails, the
		// in-progress message is the last one sent.
		statusUpdater.sendStatusUpdate();
		// Get information about the host containers
		long apistartTime = System.currentTimeMillis();
		List<EMCVNXHostContainer> hostContainers = emcvnxProvider.getHostContainers(emcvnxSession);
		// apiTime measures this provider call only; a start of 500 ms and an end of 900 ms gives
		// 400.
		long apiTime = System.currentTimeMillis() - apistartTime;

		// The size is converted to double. An empty result gives 0.0 and still passes through
		// persistence.
		double itemsCount = hostContainers.size();

		// Update these objects in the Catalog DB
		long catTimeStart = System.currentTimeMillis();
		emcvnxCatProvider.persistProviderObjects((CatalogProviderId) emcvnxSession.getCatProvId(),
				(DTOProviderBase[]) hostContainers.toArray(new EMCVNXHostContainer[hostContainers.size()]));
		// catTime measures only the persist call, so the two times never overlap.
		long catTime = System.currentTimeMillis() - catTimeStart;
		// The CATALOG_STATS arguments are label, host name, count, API time and persist time, in
		// that order.
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CATALOG_STATS, new Object[] { "HostContainers",
						((CatalogProviderId) emcvnxSession.getCatProvId()).getHostName(), itemsCount,
						apiTime, catTime }));

		// One entry, carrying both times and the count.
		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(1);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);

		status = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] { itemsCount });
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		// The completed status carries the same count as the stats entry.
		statusUpdater.sendStatusUpdate();

		return objStats;
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}

}
