/*
 * Catalogs the CIFS shares of one storage system. It fetches them through the provider using a
 * client session, persists them under that session's catalog provider id, and reports progress and
 * timing. A caller builds it with every collaborator and then calls catalogProviderObject, which
 * returns one stats entry keyed "cifshare".
 */
package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShare;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.serviceprovider.catalog.emcvnx.messages.LogMessages;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetCifsShare implements GetProviderObjects {
	private static final Logger	logger	= LoggerFactory.getLogger(GetCifsShare.class);
	/**
	 * The same name keys the status updates, the stats entry and getProviderObjectName, so
	 * changing it here changes all three together.
	 */
	private static final String PROVIDER_OBJECT_NAME = "cifshare";
	private EMCVNXProvider emcvnxProvider;
	private EMCVNXClient emcvnxSession;
	private EMCVNXCatalogProviderContext emcvnxCatProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;

	/**
	 * Stores the collaborators without checks, so a null one only shows up as an exception inside
	 * catalogProviderObject.
	 */
	public GetCifsShare(EMCVNXProvider emcvnxProvider, EMCVNXClient session,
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
		// Status is set and then sent as a pair. This in-progress message goes out before the
		// fetch, and if the fetch or persist throws, it stays the last status sent because no
		// later update runs.
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();
		// Get information about the CIFS shares
		long apistartTime = System.currentTimeMillis();
		List<EMCVNXCifsShare> cifsshares = emcvnxProvider.getCifsShares(emcvnxSession);
		// apiTime covers only the provider call; a start of 1000 ms and an end of 1250 ms gives
		// 250.
		long apiTime = System.currentTimeMillis() - apistartTime;

		// The count is held as a double and passed that way to the stats and to both messages.
		// Three shares give 3.0, and an empty list still goes through persistence and reports 0.
		double itemsCount = cifsshares.size();

		// Update these objects in the Catalog DB
		long catTimeStart = System.currentTimeMillis();
		emcvnxCatProvider.persistProviderObjects(
				(CatalogProviderId) emcvnxSession.getCatProvId(),
				(DTOProviderBase[]) cifsshares.toArray(new EMCVNXCifsShare[cifsshares.size()]));
		long catTime = System.currentTimeMillis() - catTimeStart;
		// The CATALOG_STATS arguments are, in order: label, host name from the catalog provider
		// id, count, API time and persist time.
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CATALOG_STATS, new Object[] { "CifsShares",
						((CatalogProviderId) emcvnxSession.getCatProvId()).getHostName(), itemsCount,
						apiTime, catTime }));

		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(1);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);

		status = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] { itemsCount });
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();

		// The list always holds exactly one entry.
		return objStats;
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}

}
