/*
 * Catalogs the replication consistency groups of the session's storage server, but only when that
 * server reports support for consistency group replication. The groups are fetched and converted
 * to StorageCatalogConsistencyGroup objects with paths added. They are then persisted in one batch
 * under the session's catalog provider id. Timings and the count are logged and returned as a
 * single CatalogingStats entry. The shared status updater gets an in-progress message before the
 * fetch and a completed-with-count message at the end.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.seldevel.ecx.serviceprovider.catalog.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogPathUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will be used to catalog the replication consistency group provider
 * object.
 * 
 */
public class GetReplicationConsistencyGroup implements GetProviderObjects {

	private static final Logger logger = LoggerFactory.getLogger(GetReplicationConsistencyGroup.class);
	/**
	 * Name used for the status updates, the statistics log line and the returned stats entry, and
	 * returned by getProviderObjectName.
	 */
	private static final String PROVIDER_OBJECT_NAME = "replicationconsistencygroup";

	private StorageCatClient session;
	private StorageCatalogProviderContext catProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;

	public GetReplicationConsistencyGroup(StorageCatClient session, StorageCatalogProviderContext catProv, EnumMessageSource msg, CatalogStatusUpdater statusUpdater) {
		this.session = session;
		this.catProvider = catProv;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater;
	}

	@Override
	public List<CatalogingStats> catalogProviderObject() throws StorageException {
		// When consistency group replication is unsupported, the method returns an empty list at
		// once. No status update is sent and nothing is persisted, so callers get no stats entry
		// for this object.
		if (!session.getStorageServer().supportsConsistencyGroupReplication()) {
			return new ArrayList<CatalogingStats>(0);
		}

		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();

		long apistartTime = System.currentTimeMillis();
		StorageServer ss = session.getStorageServer();
		StorageConsistencyGroup[] rcgs = null;
		if (ss.supportsConsistencyGroupReplication()) {
			rcgs = ss.getReplicationConsistencyGroups();
		}
		// If rcgs is still null here, whether from a lack of support or a null result from the
		// server, it becomes an empty array. This gives an empty persisted batch and a count of 0.
		rcgs = (rcgs == null) ? new StorageConsistencyGroup[0] : rcgs;
		long apiTime = System.currentTimeMillis() - apistartTime;

		long catTimeStart = System.currentTimeMillis();
		int itemsCount = 0;
		// itemsCount is both the write index and the final count: 2 groups fill dpb[0] and dpb[1],
		// and the count ends at 2.
		DTOProviderBase[] dpb = new DTOProviderBase[rcgs.length];
		for (StorageConsistencyGroup rcg : rcgs) {
			StorageCatalogConsistencyGroup co = ObjectMappingUtil.convert(rcg.getCatalogObject(),
					StorageCatalogConsistencyGroup.class);
			dpb[itemsCount++] = StorageCatalogPathUtil.addPaths(rcg, co, session.getPathBuilder());
		}
		// catTime spans the conversion loop and this single batch persist.
		catProvider.persistProviderObjects(session.getCatProvId(), dpb);
		long catTime = System.currentTimeMillis() - catTimeStart;

		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,
				new Object[] { PROVIDER_OBJECT_NAME, session.getCatProvId().getHostName(), itemsCount, apiTime, catTime }));

		// update statistics - used for reporting
		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(1);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);

		// The completed message carries the same count that was logged and stored in the stats
		// entry.
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] { itemsCount });
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();
		return objStats;
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}
}
