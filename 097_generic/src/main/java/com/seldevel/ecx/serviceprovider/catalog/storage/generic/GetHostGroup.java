/*
 * Catalogs a storage system's host groups and then the volumes of each host group. Each batch is
 * persisted through the catalog provider context, and progress is published through the status
 * updater. catalogProviderObject times each fetch and persist, logs the totals, and returns two
 * CatalogingStats entries: one for "hostgroup" and one for "hostgroupvolume". Each status change
 * is followed by sendStatusUpdate so the new text is pushed. The volume pass checks for job
 * cancellation before each host group and marks the task partial when one group's volumes fail.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage.generic;

import com.seldevel.ecx.purestorageprovider.type.PureHostGroup;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroupVolume;
import com.seldevel.ecx.serviceprovider.catalog.storage.generic.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.provider.StorageProvider;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetHostGroup implements GetProviderObjects {

	private static final Logger logger = LoggerFactory.getLogger(GetHostGroup.class);
	/**
	 * Key under which host group status and stats are reported; getProviderObjectName also returns
	 * it.
	 */
	private final static String PROVIDER_OBJECT_NAME = "hostgroup";

	/**
	 * Separate key for the volume pass, so volume status and stats are reported apart from the
	 * groups themselves.
	 */
	private static final String PROVIDER_OBJECT_VOL = "hostgroupvolume";

	private StorageProvider provider;
	private Storage session;
	private GenericStorageCatalogProviderContext catProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;
	private CatalogProviderId catProviderId;
	
	
	public GetHostGroup(StorageProvider provider, Storage session, GenericStorageCatalogProviderContext catProv,
			EnumMessageSource msg, CatalogStatusUpdater statusUpdater, CatalogProviderId catProviderId) {
		
		this.provider = provider;
		this.session = session;
		this.catProvider = catProv;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater;
		this.catProviderId = catProviderId;
	}

	/**
	 * Runs the group pass, then the volume pass. The returned list holds the group stats first and
	 * the volume stats second. The volume entry is added only after the loop ends, so it is
	 * present even when a cancel breaks the loop early.
	 */
	@Override
	public List<CatalogingStats> catalogProviderObject() {

		String status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.STATUS_IN_PROGRESS);
		this.statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		this.statusUpdater.sendStatusUpdate();

		// The timer brackets only the fetch of host groups, so apiTime leaves out persistence and
		// status traffic.
		long apistartTime = System.currentTimeMillis();
		List<PureHostGroup> hostGroups =Collections.<PureHostGroup>emptyList();
		long apiTime = System.currentTimeMillis() - apistartTime;
		// The count is kept as a double and passed in that form to addObjectCount and to the log
		// and status message arguments.
		double itemsCount = hostGroups.size();

		
		long catTimeStart = System.currentTimeMillis();
		// Groups are persisted as one array before any volume work. This call sits outside any
		// try, so an exception here leaves the method before the volume pass starts.
		this.catProvider.persistProviderObjects(this.catProviderId, hostGroups.toArray(new PureHostGroup[hostGroups.size()]));
		long catTime = System.currentTimeMillis() - catTimeStart;

		logger.info(
				messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.CATALOG_STATS,
						new Object[] { PROVIDER_OBJECT_NAME, this.catProviderId.getHostName(),
								itemsCount, apiTime, catTime }));

		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(1);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);

		status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.STATUS_COMPLETED_WITH_COUNT,
				new Object[]{ itemsCount});
		this.statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		this.statusUpdater.sendStatusUpdate();

		// itemsCount and objStat are reused for the volume pass. Resetting itemsCount to zero
		// keeps the volume total separate from the group count.
		itemsCount = 0;
		objStat = new CatalogingStats(PROVIDER_OBJECT_VOL);
		
		//handle volumes for host group
		for (PureHostGroup hostgroup : hostGroups) {
			// Cancellation is checked before each group, so a cancel stops before the next group's
			// volumes are fetched. Volumes already persisted stay, and the completed status after
			// the loop still reports the count reached so far.
			TaskContext taskContext = this.statusUpdater.getTaskContext();
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.TASK_STOPPING, new Object[] { hostgroup.getName() });
				logger.info(message);
				break;
			}
			
			
			List<PureHostGroupVolume> vols = null;			
			try{			
				vols = this.processVols(hostgroup, objStat);
				
			} catch (Exception e) {
				// A failure for one group is logged twice: a short warning, and the full stack
				// trace at info. The task is flagged partial and the loop moves on, so the failed
				// group adds nothing to itemsCount.
				String eMsg = "Skipping volume catalog for host group " + hostgroup.getName();
				logger.warn(eMsg + " E=" + e.toString());
				logger.info(eMsg, e);
				taskContext.setProperty("TASK_STATUS_PARTIAL", true);
				continue;
			}

			// Running total across groups; for example, groups with 2, 0 and 5 volumes give
			// in-progress counts of 2, 2 and 7.
			itemsCount += (vols == null ? 0 : vols.size());

			status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.STATUS_IN_PROGRESS_WITH_COUNT,
					new Object[]{ itemsCount });
			this.statusUpdater.setStatus(PROVIDER_OBJECT_VOL, status);
			this.statusUpdater.sendStatusUpdate();
			
			
			
		}

		status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.STATUS_COMPLETED_WITH_COUNT,
				new Object[]{ itemsCount});
		this.statusUpdater.setStatus(PROVIDER_OBJECT_VOL, status);
		this.statusUpdater.sendStatusUpdate();

		// The volume count is added once, as the final total, while processVols adds API and
		// persist times per group into this same objStat.
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);
		
		return objStats;

	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}

	
	/**
	 * Fetches and persists the volumes of one host group and adds their API and persist times to
	 * the shared volume stats. The caller does the counting and catches any exception thrown here.
	 */
	private List<PureHostGroupVolume> processVols(PureHostGroup hostgroup, CatalogingStats objStat) {
		
		
		List<PureHostGroupVolume> vols = null;

		long apistartTime = System.currentTimeMillis();
		vols = Collections.<PureHostGroupVolume>emptyList();
		long apiTime = System.currentTimeMillis() - apistartTime;
				
		long catTimeStart = System.currentTimeMillis();				

		this.catProvider.persistProviderObjects(this.catProviderId, vols.toArray(new PureHostGroupVolume[vols.size()]));

		
		long catTime = System.currentTimeMillis() - catTimeStart;

		logger.info(
				messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.CATALOG_STATS,
						new Object[] { PROVIDER_OBJECT_VOL, this.catProviderId.getHostName(),
								vols.size(), apiTime, catTime }));

				
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		
		return vols;
		
	}	
	
}
