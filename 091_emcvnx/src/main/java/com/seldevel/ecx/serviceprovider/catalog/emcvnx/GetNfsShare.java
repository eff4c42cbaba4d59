/*
 * Catalogs the array's NFS shares in one call to catalogProviderObject. It sends an in-progress
 * status, then lists the shares through the provider with the session. It persists them under the
 * session's catalog provider id, logs the count with the fetch and persist times, and sends a
 * completed status. The constructor fixes the collaborators that every call shares. Each call
 * returns a single CatalogingStats entry named by PROVIDER_OBJECT_NAME.
 */
package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsShare;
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
 * Handler to catalog EMC VNX array's NFS Shares.
 *
 */
public class GetNfsShare  implements GetProviderObjects {
	private static final Logger logger = LoggerFactory.getLogger(GetNfsShare.class);
	private static final String PROVIDER_OBJECT_NAME = "nfsshare";
	private EMCVNXProvider emcvnxProvider;
	private EMCVNXClient emcvnxSession;
	private EMCVNXCatalogProviderContext emcvnxCatProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;
	
	public GetNfsShare(EMCVNXProvider emcvnxProvider, EMCVNXClient session,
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
		List<EMCVNXNfsShare> nfsShares = emcvnxProvider.getNfsShares(emcvnxSession);
		apiTime = System.currentTimeMillis() - apistartTime;
		// Held as a double because the same value feeds the log message, addObjectCount and the
		// completed status. Three shares give 3.0 in all three places.
		double itemsCount = nfsShares.size();

		// submit objects for cataloging
		catTimeStart = System.currentTimeMillis();
		// The array built with the typed toArray has runtime type EMCVNXNfsShare[], which is what
		// the DTOProviderBase[] cast checks. The persist time is measured around this call only,
		// separately from the fetch.
		emcvnxCatProvider.persistProviderObjects((CatalogProviderId)emcvnxSession.getCatProvId(),
				(DTOProviderBase[]) nfsShares.toArray(new EMCVNXNfsShare[nfsShares.size()]));
		catTime = System.currentTimeMillis() - catTimeStart;

		// The arguments are positional for the CATALOG_STATS message, so keep the order: label,
		// host name from the catalog provider id, count, API time, persist time.
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CATALOG_STATS,
				new Object[] { "NfsShares",
						((CatalogProviderId)emcvnxSession.getCatProvId()).getHostName(),
						itemsCount, apiTime, catTime}));

		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(1);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);

		// The completion status is sent only after the stats are built, and it carries the same
		// count that was logged and recorded.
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
