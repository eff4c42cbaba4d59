/*
 * Catalogs remote arrays in one pass. It posts an in-progress status, times building the remote
 * array list and its persistence through the catalog provider context, and logs count and times.
 * It then records them in one CatalogingStats entry under "remotearray" and posts the completed
 * status with the count. Status and stats share the same object name key, so both refer to this
 * step.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage.generic;

import com.seldevel.ecx.purestorageprovider.type.PureRemoteArray;
import com.seldevel.ecx.serviceprovider.catalog.storage.generic.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.provider.StorageProvider;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetRemoteArray implements GetProviderObjects {

	private static final Logger logger = LoggerFactory.getLogger(GetRemoteArray.class);	
	private final static String PROVIDER_OBJECT_NAME = "remotearray";
	
	private StorageProvider provider;
	private Storage session;
	private GenericStorageCatalogProviderContext catProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;
	private CatalogProviderId catProviderId;
	
	
	public GetRemoteArray(StorageProvider provider, Storage session, GenericStorageCatalogProviderContext catProv,
			EnumMessageSource msg, CatalogStatusUpdater statusUpdater, CatalogProviderId catProviderId) {
		
		this.provider = provider;
		this.session = session;
		this.catProvider = catProv;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater;
		this.catProviderId = catProviderId; 
	}
	
	
	/**
	 * Runs straight through with no cancellation check or catch; an exception from persistence or
	 * a status send propagates and skips the completed status.
	 */
	@Override
	public List<CatalogingStats> catalogProviderObject() {


		String status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.STATUS_IN_PROGRESS);
		this.statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		this.statusUpdater.sendStatusUpdate();

		// The timer starts just before the list is obtained, so apiTime excludes the earlier
		// status send.
		long apistartTime = System.currentTimeMillis();

		List<PureRemoteArray> remoteArrays = new ArrayList<PureRemoteArray>();
		long apiTime = System.currentTimeMillis() - apistartTime;
		// Count is a double, passed unchanged to the stats and both messages.
		double itemsCount = remoteArrays.size();

		long catTimeStart = System.currentTimeMillis();

		// Persisted as a single array sized exactly to the list.
		this.catProvider.persistProviderObjects(this.catProviderId, remoteArrays.toArray(new PureRemoteArray[remoteArrays.size()]));

		long catTime = System.currentTimeMillis() - catTimeStart;


		logger.info(
				messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.CATALOG_STATS,
						new Object[] { PROVIDER_OBJECT_NAME, this.catProviderId.getHostName(),
								itemsCount, apiTime, catTime }));

				
		// One entry only, holding this step's fetch time, persist time and count.
		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(1);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);

		// Completed is sent last, after the stats are built, so the status reflects a finished
		// step.
		status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.STATUS_COMPLETED_WITH_COUNT,
				new Object[]{ itemsCount});
		this.statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		this.statusUpdater.sendStatusUpdate();

		
		return objStats;

	}
	

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}
	


}
