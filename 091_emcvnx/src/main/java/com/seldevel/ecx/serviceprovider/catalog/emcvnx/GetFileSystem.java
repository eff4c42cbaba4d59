/*
 * Catalogs the file systems of one storage system. It times one provider fetch and one persist
 * call under the session's catalog provider id, and brackets them with status updates keyed
 * "filesystem". Calling catalogProviderObject returns a single stats entry carrying those times
 * and the object count.
 */
package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.serviceprovider.catalog.emcvnx.messages.LogMessages;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetFileSystem implements GetProviderObjects {
	private static final Logger logger = LoggerFactory.getLogger(GetFileSystem.class);
	private static final String PROVIDER_OBJECT_NAME = "filesystem";

	/**
	 * Final fields are set once in the constructor and shared by every call of
	 * catalogProviderObject on this instance.
	 */
	private final EMCVNXProvider emcvnxProvider;
	private final EMCVNXClient emcvnxSession;
	private final EMCVNXCatalogProviderContext emcvnxCatProvider;
	private final EnumMessageSource messageSource;
	private final CatalogStatusUpdater statusUpdater;

	public GetFileSystem(EMCVNXProvider emcvnxProvider, EMCVNXClient session,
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
		// The in-progress status is sent before the fetch. If the fetch or persist throws, the
		// completion update below never goes out.
		statusUpdater.sendStatusUpdate();
		long apistartTime = System.currentTimeMillis();
		List<EMCVNXFileSystem> fileSystems = emcvnxProvider
				.getFileSystems(emcvnxSession);
		// Only the getFileSystems call is timed; for example, 2000 ms to 2400 ms gives apiTime
		// 400.
		long apiTime = System.currentTimeMillis() - apistartTime;

		// A null list would throw here; an empty one yields 0.0 and still reaches the persist
		// call.
		double itemsCount = fileSystems.size();

		long catTimeStart = System.currentTimeMillis();
		emcvnxCatProvider.persistProviderObjects((CatalogProviderId) emcvnxSession.getCatProvId(),
				(DTOProviderBase[]) fileSystems.toArray(new EMCVNXFileSystem[fileSystems.size()]));
		// catTime spans just the persist call, kept separate from the fetch time.
		long catTime = System.currentTimeMillis() - catTimeStart;
		// The log line takes the label "FileSystems", the host name, the count and both times, in
		// that order.
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CATALOG_STATS, new Object[] { "FileSystems",
						((CatalogProviderId) emcvnxSession.getCatProvId()).getHostName(),
						itemsCount, apiTime, catTime }));

		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(1);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);

		status = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_COMPLETED_WITH_COUNT,
				new Object[] { itemsCount });
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();
		// The returned list always holds one entry, named "filesystem".
		return objStats;
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}

}
