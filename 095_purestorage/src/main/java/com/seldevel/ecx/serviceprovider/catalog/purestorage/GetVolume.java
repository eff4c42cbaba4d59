/*
 * Catalogs volumes and then their snapshots in two back-to-back phases, each timed and reported
 * like the single-object steps. Volumes are fetched, persisted, logged and marked completed under
 * the volume key. Only then are snapshots fetched and handled the same way under the snapshot key.
 * Both phases append to one result list, so a single call yields two stats entries. If the volume
 * phase throws, the snapshot phase never runs.
 */
package com.seldevel.ecx.serviceprovider.catalog.purestorage;

import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureSnapshot;
import com.seldevel.ecx.purestorageprovider.type.PureVolume;
import com.seldevel.ecx.serviceprovider.catalog.purestorage.messages.LogMessages;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetVolume implements GetProviderObjects {
	private static final Logger logger = LoggerFactory.getLogger(GetVolume.class);
	/**
	 * The volume key is also the name the step reports; the snapshot key is used only inside the
	 * second phase.
	 */
	private static final String PROVIDER_OBJECT_VOL = "volume";
	private static final String PROVIDER_OBJECT_SNAPSHOT = "snapshot";
	private final PureStorageProvider provider;
	private final PureClient session;
	private final PureStorageCatalogProviderContext catProvider;
	private final EnumMessageSource messageSource;
	private final CatalogStatusUpdater statusUpdater;

	public GetVolume(PureStorageProvider provider, PureClient session, PureStorageCatalogProviderContext catProv,
			EnumMessageSource msg, CatalogStatusUpdater statusUpdater) {
		this.provider = provider;
		this.session = session;
		this.catProvider = catProv;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater;
	}

	@Override
	public List<CatalogingStats> catalogProviderObject() {
		// The in-progress status is sent only for the volume key. The snapshot key first receives
		// a status when its phase has completed.
		String status = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		this.statusUpdater.setStatus(PROVIDER_OBJECT_VOL, status);
		this.statusUpdater.sendStatusUpdate();
		long apistartTime = System.currentTimeMillis();
		// This timer covers only getVolumes; the snapshot fetch gets its own measurement below.
		List<PureVolume> vols = provider.getVolumes(session);
		long apiTime = System.currentTimeMillis() - apistartTime;
		double itemsCount = vols.size();
		long catTimeStart = System.currentTimeMillis();
		catProvider.persistProviderObjects((CatalogProviderId) session.getCatProvId(),
				vols.toArray(new PureVolume[vols.size()]));
		long catTime = System.currentTimeMillis() - catTimeStart;
		logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,
				new Object[] { PROVIDER_OBJECT_VOL,
						((CatalogProviderId) session.getCatProvId()).getHostName(), Double.valueOf(itemsCount),
						Long.valueOf(apiTime), Long.valueOf(catTime) }));

		// The capacity of two matches the two entries added: volumes first, then snapshots.
		List<CatalogingStats> objStats = new ArrayList<>(2);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_VOL);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);
		status = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT,
				new Object[] { Double.valueOf(itemsCount) });
		this.statusUpdater.setStatus(PROVIDER_OBJECT_VOL, status);
		this.statusUpdater.sendStatusUpdate();
		// The timing variables are reused for the second phase, so the values logged and stored
		// after this point refer only to snapshots.
		apistartTime = System.currentTimeMillis();
		// For example, 40 snapshots fetched in 200 ms and stored in 60 ms give a second entry of
		// 40.0, 200 and 60.
		List<PureSnapshot> snapshots = provider.getSnaps(session);
		apiTime = System.currentTimeMillis() - apistartTime;
		itemsCount = snapshots.size();
		catTimeStart = System.currentTimeMillis();
		catProvider.persistProviderObjects((CatalogProviderId) session.getCatProvId(),
				snapshots.toArray(new PureSnapshot[snapshots.size()]));
		catTime = System.currentTimeMillis() - catTimeStart;
		logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,
				new Object[] { PROVIDER_OBJECT_SNAPSHOT,
						((CatalogProviderId) session.getCatProvId()).getHostName(), Double.valueOf(itemsCount),
						Long.valueOf(apiTime), Long.valueOf(catTime) }));

		// A fresh stats object is built so the volume entry already in the list keeps its own
		// figures.
		objStat = new CatalogingStats(PROVIDER_OBJECT_SNAPSHOT);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);
		status = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT,
				new Object[] { Double.valueOf(itemsCount) });
		this.statusUpdater.setStatus(PROVIDER_OBJECT_SNAPSHOT, status);
		this.statusUpdater.sendStatusUpdate();
		return objStats;
	}

	@Override
	public String getProviderObjectName() {
		// Only the volume key is reported, even though the call also produces a snapshot entry.
		return PROVIDER_OBJECT_VOL;
	}
}
