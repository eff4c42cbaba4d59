/*
 * Catalogs the array's system information together with its usage figures as a single object. It
 * sends an in-progress status, then fetches the info and usage through the provider, attaching the
 * usage to the info object. It persists that one object under the session's catalog provider id,
 * logs the timings, sends a completed status and returns one stats entry. The steps run in that
 * fixed order, so usage is always attached before the persist.
 */
package com.seldevel.ecx.serviceprovider.catalog.purestorage;

import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureSystemInfo;
import com.seldevel.ecx.serviceprovider.catalog.purestorage.messages.LogMessages;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetSystemInfo implements GetProviderObjects {

	private static final Logger logger = LoggerFactory.getLogger(GetSystemInfo.class);
	/**
	 * Key used for this step's status, log line and stats entry.
	 */
	private static final String PROVIDER_OBJECT_NAME = "systeminfo";
	private PureStorageProvider provider;
	private PureClient session;
	private PureStorageCatalogProviderContext catProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;

	public GetSystemInfo(PureStorageProvider provider, PureClient session, PureStorageCatalogProviderContext catProv,
			EnumMessageSource msg, CatalogStatusUpdater statusUpdater) {
		this.provider = provider;
		this.session = session;
		this.catProvider = catProv;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater;
	}

	@Override
	public List<CatalogingStats> catalogProviderObject() {
		// Setting the status before sending it means the in-progress text is what the updater
		// publishes.
		String status = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		this.statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		this.statusUpdater.sendStatusUpdate();
		long apistartTime = System.currentTimeMillis();
		// Two provider calls are made here. The usage result is stored on the info object, so it
		// is saved together with the info rather than as a separate catalog record.
		PureSystemInfo sysInfo = provider.getSystemInfo(session);
		sysInfo.setSystemUsage(provider.getSystemUsage(session));
		// API time spans both calls. For example, 120 ms for the info and 30 ms for the usage
		// record 150.
		long apiTime = System.currentTimeMillis() - apistartTime;
		// The count is fixed at one, because exactly one info object is persisted on every run.
		double itemsCount = 1.0;
		long catTimeStart = System.currentTimeMillis();
		// The info object is wrapped in a one-element array of the base DTO type that
		// persistProviderObjects accepts.
		catProvider.persistProviderObjects((CatalogProviderId) session.getCatProvId(),
				new DTOProviderBase[] { sysInfo });
		long catTime = System.currentTimeMillis() - catTimeStart;
		logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,
				new Object[] { PROVIDER_OBJECT_NAME, ((CatalogProviderId) session.getCatProvId()).getHostName(),
						Double.valueOf(itemsCount), Long.valueOf(apiTime), Long.valueOf(catTime) }));

		List<CatalogingStats> objStats = new ArrayList<>(1);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);
		// The completion text carries the count, so it always reports 1.0 for this step.
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT,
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
