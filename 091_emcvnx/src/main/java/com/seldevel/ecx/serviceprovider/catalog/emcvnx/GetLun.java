/*
 * Catalogs the LUNs and then the snapshots of one storage system, in two back-to-back phases. Each
 * phase times one provider fetch and one persist call under the session's catalog provider id. The
 * phases share local timing variables and the status updater. Together they produce a two-entry
 * stats list, "lun" first and "snapshot" second. If the LUN phase throws, no snapshot work runs
 * and nothing is returned.
 */
package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.serviceprovider.catalog.emcvnx.messages.LogMessages;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetLun implements GetProviderObjects {
	private static final Logger logger = LoggerFactory.getLogger(GetLun.class);
	private static final String PROVIDER_OBJECT_LUN = "lun";
	/**
	 * Keys the second stats entry and the final status update; getProviderObjectName never returns
	 * it.
	 */
	private static final String PROVIDER_OBJECT_SNAPSHOT = "snapshot";
	private final EMCVNXProvider emcvnxProvider;
	private final EMCVNXClient emcvnxSession;
	private final EMCVNXCatalogProviderContext emcvnxCatProvider;
	private final EnumMessageSource messageSource;
	private final CatalogStatusUpdater statusUpdater;

	/**
	 * Stores the collaborators unchecked; they are used only when catalogProviderObject runs.
	 */
	public GetLun(EMCVNXProvider emcvnxProvider, EMCVNXClient session,
			EMCVNXCatalogProviderContext catProv, EnumMessageSource msg,
			CatalogStatusUpdater statusUpdater) {
		this.emcvnxProvider = emcvnxProvider;
		this.emcvnxSession = session;
		this.emcvnxCatProvider = catProv;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater;
	}



	/**
	 * Catalogs all LUNs, then all snapshots.
	 */
	@Override
	public List<CatalogingStats> catalogProviderObject() {
		// Update status at start of processing
		String status = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_IN_PROGRESS);
		// Only the "lun" key receives an in-progress status; the snapshot phase below sends just
		// its completion message.
		statusUpdater.setStatus(PROVIDER_OBJECT_LUN, status);
		statusUpdater.sendStatusUpdate();
		long apistartTime = System.currentTimeMillis();
		// The provider returns an array here, so it is persisted as is, with no list-to-array
		// step. A null result would throw at the length read below.
		EMCVNXLun[] luns = emcvnxProvider.getLuns(emcvnxSession);
		long apiTime = System.currentTimeMillis() - apistartTime;

		// For example, 12 LUNs give 12.0; zero LUNs still go through persistence and report 0.
		double itemsCount = luns.length;

		long catTimeStart = System.currentTimeMillis();
		emcvnxCatProvider.persistProviderObjects((CatalogProviderId) emcvnxSession.getCatProvId(),
				(DTOProviderBase[]) luns);
		long catTime = System.currentTimeMillis() - catTimeStart;
		// Logs the label "LUNs", the host name, the count and the two times, in that order.
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CATALOG_STATS, new Object[] { "LUNs",
						((CatalogProviderId) emcvnxSession.getCatProvId()).getHostName(), itemsCount,
						apiTime, catTime }));

		// Sized for the two entries added below, LUN then snapshot.
		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(2);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_LUN);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);

		status = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_COMPLETED_WITH_COUNT,
				new Object[] { itemsCount });
		statusUpdater.setStatus(PROVIDER_OBJECT_LUN, status);
		// The LUN completion status is sent before the snapshot fetch starts, so an observer sees
		// LUNs finished while snapshots are still being read.
		statusUpdater.sendStatusUpdate();

		EMCVNXSnapshot[] snapshots;
		// The timing and count variables from the LUN phase are overwritten from here on. Their
		// earlier values were already passed by value into the first stats entry, so that entry is
		// unaffected.
		apistartTime = System.currentTimeMillis();
        snapshots = emcvnxProvider.getSnapshots(emcvnxSession,null);
        apiTime = System.currentTimeMillis() - apistartTime;
        // Snapshot count as a double; a null array would throw here.
        itemsCount = snapshots.length;

		catTimeStart = System.currentTimeMillis();
		emcvnxCatProvider.persistProviderObjects((CatalogProviderId) emcvnxSession.getCatProvId(),
				(DTOProviderBase[]) (Object) snapshots);
		// catTime now covers only the snapshot persist call.
		catTime = System.currentTimeMillis() - catTimeStart;

		// Log the cataloging stats
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.CATALOG_STATS, new Object[] { "Snapshots",
        		((CatalogProviderId) emcvnxSession.getCatProvId()).getHostName(), itemsCount,
                apiTime, catTime }));


		// A fresh object, so the snapshot times and count are recorded apart from the LUN entry
		// already in the list.
		objStat = new CatalogingStats(PROVIDER_OBJECT_SNAPSHOT);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);
		status = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_COMPLETED_WITH_COUNT,
				new Object[] { itemsCount });
		// The last status sent is the snapshot completion, carrying the snapshot count.
		statusUpdater.setStatus(PROVIDER_OBJECT_SNAPSHOT, status);
		statusUpdater.sendStatusUpdate();

		return objStats;
	}

	@Override
	public String getProviderObjectName() {
		// Returns "lun" alone, though the list from catalogProviderObject also holds a "snapshot"
		// entry.
		return PROVIDER_OBJECT_LUN;
	}

	/*
	 * Process and persist the snapshots for an individual LUN. The resulting snapshot objects are returned.
	 */
	private EMCVNXSnapshot[] processSnapshots(EMCVNXLun lun, CatalogingStats objStat){
		
		// Get information about the snapshots
		long apistartTime = System.currentTimeMillis();
		EMCVNXSnapshot[] snapshots = emcvnxProvider.getSnapshots(emcvnxSession, lun.getPrimaryKey());
		long apiTime = System.currentTimeMillis() - apistartTime;

		// Update the DB
		long catTimeStart = System.currentTimeMillis();

        emcvnxCatProvider.persistProviderObjects ((CatalogProviderId) emcvnxSession.getCatProvId(), (DTOProviderBase[]) (Object) snapshots);
        		long catTime = System.currentTimeMillis() - catTimeStart;
		logger.info(messageSource.getMessage (XSBEnv.getLogLocale(),
                LogMessages.CATALOG_STATS,
				new Object[] { "LUN Snapshots", ((CatalogProviderId) emcvnxSession.getCatProvId()).getHostName()+":"+ lun.getName(), snapshots.length, apiTime,
                		catTime }));
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);

		return snapshots;
	}

}
