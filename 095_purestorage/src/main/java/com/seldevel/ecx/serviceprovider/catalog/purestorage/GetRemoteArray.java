/*
 * Catalogs the remote arrays the connected array knows about, using the same sequence as the other
 * cataloging steps. It sends an in-progress status, times the provider fetch, then times the batch
 * persist under the session's catalog provider id. It then logs the count and both durations,
 * sends a completed status carrying the count, and returns one stats entry. The provider, session,
 * catalog context, message source and status updater are supplied by the caller and used only for
 * this call.
 */
package com.seldevel.ecx.serviceprovider.catalog.purestorage;

import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureRemoteArray;
import com.seldevel.ecx.serviceprovider.catalog.purestorage.messages.LogMessages;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetRemoteArray implements GetProviderObjects {
	private static final Logger logger = LoggerFactory.getLogger(GetRemoteArray.class);
	/**
	 * Key used for this step's status, log line and stats entry.
	 */
	private static final String PROVIDER_OBJECT_NAME = "remotearray";
	private PureStorageProvider provider;
	private PureClient session;
	private PureStorageCatalogProviderContext catProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;

	public GetRemoteArray(PureStorageProvider provider, PureClient session, PureStorageCatalogProviderContext catProv,
			EnumMessageSource msg, CatalogStatusUpdater statusUpdater) {
		this.provider = provider;
		this.session = session;
		this.catProvider = catProv;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater;
	}

	@Override
	public List<CatalogingStats> catalogProviderObject() {
		// The updater is given the text before sendStatusUpdate, so the send publishes the
		// in-progress text for this key.
		String status = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		this.statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		this.statusUpdater.sendStatusUpdate();
		// The timer brackets only getRemoteArrays. With no remote arrays, an empty array is
		// persisted and the count is 0.0.
		long apistartTime = System.currentTimeMillis();
		List<PureRemoteArray> remoteArrays = provider.getRemoteArrays(session);
		long apiTime = System.currentTimeMillis() - apistartTime;
		// The list size becomes a double here because the stats and the completion message take
		// that type.
		double itemsCount = remoteArrays.size();
		long catTimeStart = System.currentTimeMillis();
		catProvider.persistProviderObjects((CatalogProviderId) session.getCatProvId(),
				remoteArrays.toArray(new PureRemoteArray[remoteArrays.size()]));
		long catTime = System.currentTimeMillis() - catTimeStart;
		logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,
				new Object[] { PROVIDER_OBJECT_NAME, ((CatalogProviderId) session.getCatProvId()).getHostName(),
						Double.valueOf(itemsCount), Long.valueOf(apiTime), Long.valueOf(catTime) }));

		// Exactly one entry is returned, holding the fetch time, the persist time and the count.
		// For example, 3 arrays fetched in 50 ms and stored in 10 ms give 50, 10 and 3.0.
		List<CatalogingStats> objStats = new ArrayList<>(1);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);
		status = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT,
				new Object[] { Double.valueOf(itemsCount) });
		this.statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		this.statusUpdater.sendStatusUpdate();
		return objStats;
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}
}
