/*
 * Resolves an application recovery policy against the backup catalog and turns its sources and
 * destination into domain objects for the recovery job. run stores the job's repositories, host
 * context, options and parsed policy in fields, then hands control to the inherited run(hjc, slf).
 * The protected hooks here (getPolicySources, loadSource, loadTarget and the others) supply that
 * inherited step with policy data. A database source goes through version selection around a point
 * in time or transaction id, then becomes a Database with data and log OsVolumes, a source
 * instance and app hosts. Volume and file sources become OsVolume and File objects, and loadTarget
 * later repoints databases, raw volumes and OsVolumes at the chosen target host. Each created
 * object is registered both in its repository or context and in the inherited dependents list.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.steps;

import com.seldevel.ecx.serviceprovider.recovery.application.AppSourceEnumerator;
import com.seldevel.ecx.serviceprovider.recovery.application.PolicySpec;
import com.seldevel.ecx.serviceprovider.recovery.application.PolicySpec.Subpolicy.Destination;
import com.seldevel.ecx.serviceprovider.recovery.application.PolicySpec.Subpolicy.Destination.DestinationDatabase;
import com.seldevel.ecx.serviceprovider.recovery.application.PolicySpec.Subpolicy.Destination.DestinationDatabasePath;
import com.seldevel.ecx.serviceprovider.recovery.application.PolicySpec.Subpolicy.Destination.DestinationOsVolume;
import com.seldevel.ecx.serviceprovider.recovery.application.PolicySpec.Subpolicy.Destination.MapDatabase;
import com.seldevel.ecx.serviceprovider.recovery.application.PolicySpec.Subpolicy.Destination.MapOsVolume;
import com.seldevel.ecx.serviceprovider.recovery.application.PolicySpec.Subpolicy.Destination.TargetFolder;
import com.seldevel.ecx.serviceprovider.recovery.application.PolicySpec.Subpolicy.Destination.TargetStorageClass;
import com.seldevel.ecx.serviceprovider.recovery.application.PolicySpecContext;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseRestoreMetadata;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseVersionPicker;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.File;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.FileRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.FileRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.InstanceRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.InstanceRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OptionsContext;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolume;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolumeRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolumeRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.VmAppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.AppServer;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.AppServerVm;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.AppServerVms;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.AppServers;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.ApplicationDisk;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.ApplicationDisks;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.ApplicationFolder;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.ApplicationInstance;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.ApplicationInstances;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.DatabaseCopy;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.DatabaseGroup;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.DatabaseVersions;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.FileSearchResults;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.HypervisorVDisk;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.HypervisorVm;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.HypervisorVmVersions;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.OsVolumes;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.StorageVolume;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.StorageVolumeVersion;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.StorageVolumes;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.VolumeVersion;
import com.seldevel.ecx.serviceprovider.recovery.common.GetRestObjectException;
import com.seldevel.ecx.serviceprovider.recovery.common.PolicySpecTypes;
import com.seldevel.ecx.serviceprovider.recovery.common.PolicySpecTypes.Source;
import com.seldevel.ecx.serviceprovider.recovery.common.PolicySpecTypes.SubPolicySource;
import com.seldevel.ecx.serviceprovider.recovery.common.Site;
import com.seldevel.ecx.serviceprovider.recovery.common.SourceEnumertator;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.LoadCatalogDataStep;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.LoadSourceException;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.PolicySpec.Subpolicy.Destination.Target;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RawVolume;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VDisk;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Volume;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Spring's prototype scope gives each lookup a new instance, so the per-job fields below belong to
 * a single run.
 */
@Component("RECOVERY_APPLICATION_loadAppCatalogDataStep")
@Scope("prototype")
public class AppLoadCatalogData extends LoadCatalogDataStep {

	private static final Logger logger = LoggerFactory
			.getLogger(AppLoadCatalogData.class);
	/**
	 * These fields are filled by run from the job session, and the loaders below read them, so
	 * none of the hooks may be called before run.
	 */
	private JobsessionContext jc;
	private DatabaseRepository dr;
	private AppHostContext hc;
	private OsVolumeRepository vr;
	private FileRepository fr;
	private InstanceRepository ir;
	private PolicySpec policy;
	private Options options;

	public JobsessionContext getJobsessionContext() {
		return jc;
	}

	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc,
			RecoveryStatusUpdater statusUpdater, StepLoggerFactory slf) {
		// The repositories and contexts are fetched before the inherited run is called, because
		// the hooks it drives read these fields.
		this.jc = jc;
		dr = DatabaseRepositoryFactory.get(jc);
		hc = AppHostContext.get(jc);
		vr = OsVolumeRepositoryFactory.get(jc);
		fr = FileRepositoryFactory.get(jc);

		ir = InstanceRepositoryFactory.get(jc);
		policy = PolicySpecContext.get(jc);
		// The policy is parsed only when the context holds none and the catalog is not yet loaded,
		// and the parsed spec is stored back so later steps reuse it. If the catalog is already
		// loaded and the context is empty, policy stays null.
		if (policy == null && !hjc.isCatalogLoaded()) {
			policy = PolicySpec.parse(jc);
			PolicySpecContext.set(jc, policy);
		}
		options = OptionsContext.get(jc);
		// Both flags are set on the shared job context before the inherited run, so the hypervisor
		// loading it performs collects VM disk ids and ESX cluster hosts.
		hjc.setGetVmDiskId(true);
		hjc.setLoadEsxClusterHosts(true);
		run(hjc, slf);
	}

	/**
	 * Only the first subpolicy is consulted, here and in every other place that reads the
	 * destination.
	 */
	protected SubPolicySource getSubPolicySource() {
		return policy.getSubpolicy().get(0).getSource();
	}

	/**
	 * Returns null when the first subpolicy has no destination, and otherwise that destination's
	 * storage server.
	 */
	protected Target getDestStorageServer() {
		Destination dest = policy.getSubpolicy().get(0).getDestination();
		if (dest == null) {
			return null;
		}
		return dest.getStorageServer();
	}

	/**
	 * The enumerator is built on the inherited catalog cache and scoped to the given site id.
	 */
	protected SourceEnumertator newSourceEnumertator(String siteId) {
		return new AppSourceEnumerator(cache, siteId);
	}

	protected List<Source> getPolicySources() {
		return policy.getSource();
	}

	/**
	 * Dispatches on the source's resource type, compared case-insensitively, and returns whatever
	 * the matching repository's add method returns. A type other than database, volume or file
	 * yields null. Only the database branch passes the point in time and transaction id on.
	 */
	protected com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext.Source loadSource(
			String policyName, String href, Source policySource,
			String vAppHref) {
		String type = policySource.getResourceType();
		String sourceHref = policySource.getHref();
		Long pit = policySource.getPointInTime();
		String transactionId = policySource.getTransactionId();
		com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext.Source source = null;
		if ("database".equalsIgnoreCase(type)) {
			source = dr.addDatabase(loadCatalogDatabase(policyName, href,
					sourceHref, pit, transactionId));
		} else if ("volume".equalsIgnoreCase(type)) {
			source = vr.addOsVolume(loadCatalogOsVolume(policyName, href,
					policySource, null, false, null));
		} else if ("file".equalsIgnoreCase(type)) {
			source = fr.addFile(loadCatalogFile(sourceHref));
		}
		return source;
	}

	/**
	 * Picks the data and log versions of a database for the requested point in time or
	 * transaction, then builds the Database from them. The point in time comes first from the
	 * policy source, then from the options, and when neither is set and full log recovery is on,
	 * the current time is used. For example, with no pit or transaction id anywhere and full log
	 * recovery enabled, pit becomes now and isFullLogRecovery is true.
	 */
	private Database loadCatalogDatabase(String policyName, String href,
			String sourceHref, Long pit, String transactionId) {
		if (pit == null && transactionId == null) {
			pit = options.getPointInTime();
		}
		boolean isFullLogRecovery = false;
		if (pit == null && transactionId == null
				&& options.isFullLogRecovery()) {
			pit = System.currentTimeMillis();
			isFullLogRecovery = true;
		}
		// The version search runs only when a pit or transaction id exists, href is null and
		// sourceHref is set. Otherwise a non-null href is loaded as the exact catalog database and
		// used as both data and log version with no pit or transaction id, and with neither href
		// the load fails.
		if (!((pit != null || transactionId != null) && href == null && sourceHref != null)) {
			if (href != null) {
				Catalog.Database catalogDatabase;
				try {
					catalogDatabase = cache
							.getCatalogObject(href, hjc.getSiteName(),
									Catalog.Database.class);
				} catch (GetRestObjectException e) {
					logSourceNotFound(policyName, e);
					throw e;
				}
				return loadCatalogDatabase(catalogDatabase, catalogDatabase,
						sourceHref, null, null, false);
			} else {
				throw new LoadSourceException();
			}
		}
		// An offload policy cannot take the point-in-time path, so it is logged as an error and
		// the source fails.
		if (policy.isOffload()) {
			LogUtil.jobLogError(logger, LogMessages.ERROR_PIT_OFFLOAD,
					new Object[] { policyName });
			throw new LoadSourceException();
		}
		// The source database is read through the cache without a site name, unlike the href
		// lookups that pass hjc.getSiteName().
		Catalog.Database catalogSourceDatabase = cache.getCatalogObject(
				sourceHref, Catalog.Database.class);
		Site site = hjc.getSite();
		String siteId = site != null ? site.getId() : null;
		// The versions link is narrowed to the job's site when a site is known, so only copies on
		// that site are candidates.
		String versionsUrl = Util.addSiteFilter(catalogSourceDatabase
				.getLinks().getVersions(), siteId);
		// The picker decides whether the target is a time or a transaction id and supplies
		// matching messages and comparison values. A null pit value means it could not read the
		// requested pit or transaction, and the load fails.
		DatabaseVersionPicker dvp = DatabaseVersionPicker.get(pit,
				transactionId);
		String pitStr = dvp.getPitStr();
		Long pitValue = dvp.getPit();
		if (pitValue == null) {
			LogUtil.jobLogError(logger, dvp.getPitVersionInvalidMessage(),
					new Object[] { pitStr });
			throw new LoadSourceException();
		}
		LogUtil.jobLogDetail(logger, dvp.getPitVersionMessage(), new Object[] {
				pitStr, pitValue, versionsUrl });
		DatabaseVersions catalogDatabaseVersions;
		try {
			catalogDatabaseVersions = cache
					.getCatalogObject(versionsUrl, hjc.getSiteName(),
							DatabaseVersions.class);
		} catch (GetRestObjectException e) {
			logSourceNotFound(policyName, e);
			throw e;
		}
		Catalog.Database catalogDatabaseData = null;
		Catalog.Database catalogDatabaseLog = null;
		Catalog.Database catalogDatabaseLastData = null;
		// Versions without protection info, or whose comparison value the picker cannot derive,
		// are skipped. The loop keeps the latest version before the target as data, the earliest
		// version after it that has a log backup as log, and the latest earlier version with a log
		// backup as lastData. An exact match serves as both and ends the search. For example, with
		// target 100 and versions 80 with log, 90 without log, 120 with log and 150 with log, it
		// ends with data 90, lastData 80 and log 120.
		for (Catalog.Database catalogDatabase : catalogDatabaseVersions.getDatabases()) {
			Long versionPit = null;

			// check if protectionInfo exists 
			if (catalogDatabase.getProtectionInfo() != null) {
				versionPit = dvp.getVersionPit(catalogDatabase.getProtectionInfo());
			} 
			
			if (versionPit == null) {
				continue;
			}
			if (versionPit.equals(pitValue)) {
				catalogDatabaseLog = catalogDatabase;
				catalogDatabaseData = catalogDatabase;
				break;
			}
			// A version after the target that has no log backup fails both tests below and is
			// ignored.
			if (versionPit > pitValue
					&& logBackupPesent(catalogDatabase)
					&& (catalogDatabaseLog == null || versionPit < dvp
							.getVersionPit(catalogDatabaseLog
									.getProtectionInfo()))) {
				catalogDatabaseLog = catalogDatabase;
				continue;
			}
			if (!(versionPit >= pitValue)
					&& (catalogDatabaseData == null || versionPit > dvp
							.getVersionPit(catalogDatabaseData
									.getProtectionInfo()))) {
				catalogDatabaseData = catalogDatabase;
				if (logBackupPesent(catalogDatabase)) {
					catalogDatabaseLastData = catalogDatabase;
				}
			}
		}

		// print peek backup time for data version and log version
		printDataAndLogProtectionTime(pitValue, catalogDatabaseData,
				catalogDatabaseLog);

		boolean isTemporaryLog = false;
		// Without any data version at or before the target nothing can be restored. The error
		// names the site when the job has one.
		if (catalogDatabaseData == null) {
			if (site != null) {
				LogUtil.jobLogError(logger, dvp
						.getPitVersionSiteNoDBMessage(), new Object[] {
						catalogSourceDatabase.getName(), pitStr,
						site.getName() });
			} else {
				LogUtil.jobLogError(logger, dvp.getPitVersionNoDBMessage(),
						new Object[] { catalogSourceDatabase.getName(), pitStr });
			}
			throw new LoadSourceException();
		}
		// A data version that is not eligible for point-in-time restore fails the load unless full
		// log recovery was requested. In that case only that version is restored, as both data and
		// log, with pit cleared.
		if (!catalogDatabaseData.isEligibleForPIT()) {
			if (!isFullLogRecovery) {
				LogUtil
						.jobLogError(
								logger,
								dvp
										.getPitVersionaNotEligableMessage(),
								new Object[] {
										catalogDatabaseData.getName(),
										dvp
												.getVersionPitStr(catalogDatabaseData
														.getProtectionInfo()) });
				throw new LoadSourceException();
			}
			logger.info("Full recovery option selected for database ("
					+ catalogDatabaseData.getName()
					+ ") that is not eligible for point-in-time restore.");
			catalogDatabaseLog = catalogDatabaseData;
			pit = null;
		} else if (catalogDatabaseLog == null) {
			// The data version is eligible but no later version with a log backup exists. Under
			// full log recovery, a data version with no log volume is restored by itself with pit
			// cleared and a warning.
			if (catalogDatabaseData.getLinks().getDestinationLogVolume() == null
					&& isFullLogRecovery) {
				LogUtil.jobLogWarn(logger, LogMessages.ERROR_NO_LOG_FULL,
						new Object[] { catalogSourceDatabase.getName(), pitStr });
				catalogDatabaseLog = catalogDatabaseData;
				pit = null;
			} else {
				// A data version recorded on a different site than the job's site cannot serve as
				// a temporary log source, so the load fails. The check applies only when both site
				// ids are known, and they are compared case-insensitively.
				if (catalogDatabaseData.getSiteId() != null
						&& siteId != null
						&& !catalogDatabaseData.getSiteId().equalsIgnoreCase(
								siteId)) {
					LogUtil.jobLogError(logger, dvp.getPitVersionNoSiteMessage(),
							new Object[] { catalogSourceDatabase.getName(),
									pitStr, site.getName() });
					throw new LoadSourceException();
				}
				// Otherwise the latest earlier version that has a log backup becomes the log
				// source, and isTemporaryLog marks that its log will come from a temporary
				// recovery point.
				LogUtil.jobLogWarn(logger, dvp.getPitVersionNoLogMessage(),
						new Object[] { catalogSourceDatabase.getName(), pitStr });
				catalogDatabaseLog = catalogDatabaseLastData;
				isTemporaryLog = true;
			}
		}
		return loadCatalogDatabase(catalogDatabaseData, catalogDatabaseLog,
				sourceHref, pit, transactionId, isTemporaryLog);
	}

	/**
	 * Null-safe: returns true only when the version, its links and its destination log volume link
	 * all exist.
	 */
	private boolean logBackupPesent(Catalog.Database catalogDatabaseData) {
		return catalogDatabaseData != null && catalogDatabaseData.getLinks() != null
				&& catalogDatabaseData.getLinks().getDestinationLogVolume() != null;
	}

	// print peek backup time for data version and log version
	private void printDataAndLogProtectionTime(Long pitValue,
			Catalog.Database catalogDatabaseData, Catalog.Database catalogDatabaseLog) {
		try {
			// print protection time for data version
			if (catalogDatabaseData != null 
					&& catalogDatabaseData.getProtectionInfo() != null) {

				logger.info(String.format(
						"Restore database snapshot has the backup time: [%s],"
								+ " based on PIT[%s]",
						catalogDatabaseData.getProtectionInfo()
								.getProtectionTime().toString(),
						pitValue.toString()));
			}

			// print protection time for log version
			if (catalogDatabaseLog != null 
					&& catalogDatabaseLog.getProtectionInfo() != null) {

				logger.info(String
						.format("Restore database snapshot has the backup time: [%s],"
								+ " based on PIT[%s]", catalogDatabaseLog
								.getProtectionInfo().getProtectionTime()
								.toString(), pitValue.toString()));
			} else {
				// log version not found, print a message
				logger.info("No log volume version was selected. PIT: " + pitValue);
			}
		} catch (Exception e) {
			// print a message
			logger.info("Debug message of protection time cannot be printed."
					+ " error: " + e.getMessage());
		}
	}

	/**
	 * Instances are keyed by catalog instance id in the shared repository. The first call creates
	 * and registers one, and later calls for the same id return that object, so several app hosts
	 * can share one Instance.
	 */
	private Instance getOrAddInstance(
			ApplicationInstance catalogInstance) {
		Instance instance = ir.getInstance(catalogInstance.getId());
		if (instance == null) {
			instance = new Instance(catalogInstance.getId(),
					catalogInstance.getType());
			instance.setName(catalogInstance.getName());
			ir.addInstance(instance);
		}
		return instance;
	}

	/**
	 * Builds and registers the Database from an older (data) and newer (log) catalog version,
	 * which are the same object when a single version serves both. It resolves the source instance
	 * and hosts, collects data and log volumes, applies destination mappings, and records backup
	 * path info for later steps.
	 */
	private Database loadCatalogDatabase(Catalog.Database catalogDatabaseOlder,
			Catalog.Database catalogDatabaseNewer, String sourceHref, Long pit,
			String transactionId, boolean isTemporaryLog) {
		boolean isTemporaryLogReplica = false;
		// For a temporary log, the data version's copies are read with the site filter. If the
		// first copy is not primary the log is treated as a replica, and an empty or null copy
		// list leaves it non-replica.
		if (isTemporaryLog) {
			String copiesUrl = catalogDatabaseOlder.getLinks().getCopies();
			List<DatabaseCopy.VersionCopy> copy = loadCopy(copiesUrl);
			if (copy != null && !copy.isEmpty() && !copy.get(0).isPrimary()) {
				isTemporaryLogReplica = true;
			}
		}

		// Hosts are fully loaded when no target is given, because the source host is then also the
		// destination, or when a temporary log is used. Otherwise the instance and group URLs get
		// "?from=recovery" and the hosts are registered without the load flag.
		boolean isLoadAppHost = !hjc.isTargetSpecified() || isTemporaryLog;

		String groupHref = AppUtil
				.createDatabaseGroupUrl(catalogDatabaseNewer);
		AppHostInstance sourceAppHostInstance = null;

		if (!isLoadAppHost) {
			if (groupHref != null) {
				groupHref += "?from=recovery";
			}
			sourceAppHostInstance = loadInstance(
					catalogDatabaseOlder.getLinks().getInstance()
							+ "?from=recovery", "databasegroup",
					groupHref, true, isLoadAppHost);
		} else {
			sourceAppHostInstance = loadInstance(
					catalogDatabaseOlder.getLinks().getInstance(),
					"databasegroup", groupHref, true,
					isLoadAppHost);
		}
		List<OsVolume> osVolumesData = new ArrayList<OsVolume>();
		List<OsVolume> osVolumesLog = new ArrayList<OsVolume>();

		// if it is application level backup
		// then populate the restore logic with storagevolumes
		if (catalogDatabaseOlder.getProtectionInfo().isAppBackup()) {
			if (catalogDatabaseOlder.getLinks().getDestinationDataVolume() != null) {
				String destVolumeType = catalogDatabaseOlder.getProtectionInfo()
						.getApplicationBliDestinationInfo().getDataVolumeType();
				Long protPit = catalogDatabaseOlder.getProtectionInfo()
						.getProtectionTime();

				osVolumesData
						.add(loadOsVolumeFromStorageVolume(catalogDatabaseOlder
								.getLinks().getDestinationDataOsVolume(),
								catalogDatabaseOlder.getLinks()
										.getDestinationDataVolume(), protPit, catalogDatabaseOlder
										.getLinks().getRecoveryPoint(),
										catalogDatabaseOlder.getLinks().getCopies(),
										false, destVolumeType,
										sourceAppHostInstance.getAppHost()));
			}

			// Log volumes are needed only for a pit or transaction restore outside IA mode. A log
			// version without a destination log volume link then fails the load.
			if (!options.isIA()
					&& (pit != null || transactionId != null)) {
				if (catalogDatabaseNewer.getLinks().getDestinationLogVolume() == null) {
					LogUtil.jobLogError(logger,
							LogMessages.ERROR_NO_LOG_BACKUP_FOR_PIT,
							new Object[] { catalogDatabaseOlder
							.getName() });
					throw new LoadSourceException();
				}
				String destVolumeType = catalogDatabaseNewer.getProtectionInfo()
						.getApplicationBliDestinationInfo()
						.getLogVolumeType();
				Long protPit = catalogDatabaseNewer.getProtectionInfo()
						.getProtectionTime();
				osVolumesLog.add(loadOsVolumeFromStorageVolume(
						catalogDatabaseNewer.getLinks()
						.getDestinationLogOsVolume(),
						catalogDatabaseNewer.getLinks()
						.getDestinationLogVolume(), protPit,
						catalogDatabaseNewer.getLinks()
						.getRecoveryPoint(), catalogDatabaseNewer
						.getLinks().getCopies(), isTemporaryLog,
						destVolumeType, sourceAppHostInstance
						.getAppHost()));
			}

		} else {
			// For other backups each catalog OsVolume of the data version is loaded as a
			// non-source volume with its existing mount points kept as new ones, and registered in
			// the volume repository.
			if (catalogDatabaseOlder.getLinks().getOsVolumes() != null) {
				OsVolumes catalogOsVolumes = cache
						.getCatalogObject(catalogDatabaseOlder.getLinks()
								.getOsVolumes(), OsVolumes.class);
				for (Catalog.OsVolume catalogOsVolume : catalogOsVolumes
						.getOsVolumes()) {
					OsVolume osVol = loadCatalogOsVolume(null, null, null,
							catalogOsVolume, false, null);
					osVolumesData.add(osVol);
					vr.addOsVolume(osVol);
				}
			}
			boolean isCombineDataLog = true;
			if (isCombineDataLog) {
				osVolumesData.addAll(osVolumesLog);
			}
		}
		// Clearing the newer version sends newDatabase down its temporary-log path, which derives
		// the log recovery point from the data version.
		if (isTemporaryLog) {
			catalogDatabaseNewer = null;
		}
		Database database = newDatabase(catalogDatabaseOlder,
				catalogDatabaseNewer, isTemporaryLog, isTemporaryLogReplica);
		database.setPitRestore(pit);
		database.setTransactionId(transactionId);
		// Destination instance and group default to the source ones only when no target is given.
		// When a target exists, loadTargetAppHost later sets them on every database in the
		// repository.
		database.setSourceInstanceId(sourceAppHostInstance.getInstance().getId());
		if (!hjc.isTargetSpecified()) {
			database.setDestInstanceId(sourceAppHostInstance.getInstance().getId());
		}
		database.setSourceDatabaseGroupId(sourceAppHostInstance.getGroupId());
		if (!hjc.isTargetSpecified()) {
			database.setDestDatabaseGroupId(database
					.getSourceDatabaseGroupId());
		}
		database.setOsVolumesIdsData(AppUtil.getUris(osVolumesData));
		database.setOsVolumesIdsLog(AppUtil.getUris(osVolumesLog));
		// A mapping entry keyed by sourceHref supplies the destination name and, if it has paths,
		// the path map. When that entry is missing or has no paths, the "default" entry's paths
		// are used, but its name is not applied.
		Destination dest = policy.getSubpolicy().get(0).getDestination();
		DestinationDatabase pathDestDatabase = null;
		if (dest != null) {
			MapDatabase mapDatabase = dest.getMapDatabase();
			if (mapDatabase != null) {
				DestinationDatabase destDatabase = mapDatabase
						.getDatabaseMappings().get(sourceHref);
				if (destDatabase != null) {
					database.setDestName(destDatabase.getName());
					if (destDatabase.getPaths() != null) {
						pathDestDatabase = destDatabase;
					}
				}
				if (pathDestDatabase == null) {
					destDatabase = mapDatabase.getDatabaseMappings().get(
							"default");
					if (destDatabase != null
							&& destDatabase.getPaths() != null) {
						pathDestDatabase = destDatabase;
					}
				}
			}
			// The target path is set only when a non-empty target location exists. An empty string
			// is treated like no location.
			if (dest.getTargetLocation() != null
					&& !dest.getTargetLocation().isEmpty()) {
				database.setTargetDestination(dest.getTargetPath());

			}
			if (dest.getTargetFolder() != null || dest.getTargetStorageClass() != null) {
				TargetFolder fold = dest.getTargetFolder();
				TargetStorageClass sto = dest.getTargetStorageClass();
				if (fold != null) {
					database.setFolder(fold.getName() != null ? fold.getName() : null,
							fold.getId() != null ? fold.getId() : null,
									fold.getLocation() != null ? fold.getLocation() : null, null);
				}
				if (sto != null) {
					database.setStorageClass(sto.getName() != null ? sto.getName() : null,
							sto.getPrimaryKey() != null ? sto.getPrimaryKey() : null,
									sto.getProvisioner() != null ? sto.getProvisioner() : null);
				}
			}
		}
		// Each catalog path with a non-empty name maps to the destination path of the first
		// matching mapping entry, else to itself. For example, paths /d/a and /l/b with the
		// mapping /d/a to /n/a give {/d/a: /n/a, /l/b: /l/b}.
		List<Catalog.Database.Path> catalogPaths = catalogDatabaseOlder.getPaths();
		Map<String, String> pathCopyMapping = new HashMap<String, String>();
		if (catalogPaths != null) {
			for (Catalog.Database.Path catalogPath : catalogPaths) {
				if (catalogPath == null || catalogPath.getName() == null
						|| catalogPath.getName().isEmpty()) {
					continue;
				}
				String sourcePath = catalogPath.getName();
				String destPath = null;
				if (pathDestDatabase != null) {
					for (DestinationDatabasePath path : pathDestDatabase
							.getPaths()) {
						if (sourcePath.equals(path.getSource())) {
							destPath = path.getDestination();
							break;
						}
					}
				}
				if (destPath == null) {
					destPath = sourcePath;
				}
				pathCopyMapping.put(sourcePath, destPath);
			}
		}
		database.setPathCopyMapping(pathCopyMapping);
		// Data backup paths are recorded under the data recovery point. Log backup paths come from
		// the temporary snapshot for a temporary log, or else from the log recovery point, reading
		// protection info from the data version when the newer one was cleared.
		dependents.add(database);
		addBackupPathInfoByRecoveryPoint(database.getDependencyKey(),
				database.getRecoveryPointUri(),
				catalogDatabaseOlder.getProtectionInfo());
		Catalog.Database catalogDatabaseNewerUsed = catalogDatabaseNewer != null ? catalogDatabaseNewer
				: catalogDatabaseOlder;

		if (database.isTemporaryLog()) {
			addBackupPathInfoForTempSnapshot(database.getDependencyKey(),
					catalogDatabaseNewerUsed.getProtectionInfo());

		} else {
			addBackupPathInfoByRecoveryPoint(database.getDependencyKey(),
					database.getRecoveryPointUriLog(),
					catalogDatabaseNewerUsed.getProtectionInfo());
		}
		// The database pre/post snapshotter bean is registered for the log recovery point, which
		// for a temporary log is the derived temporary point.
		String pps = "RECOVERY_APPLICATION_DatabasePrePostSnapshotter";
		hjc.addPrePostSnapshotter(database.getRecoveryPointUriLog(), pps);
		AppHostFolder folder = sourceAppHostInstance.getFolder();
		if (folder != null) {
			database.setFolder(folder.getName(), folder.getId(),
					folder.getLocation(), null);
		}
		return database;
	}
	
	/**
	 * Loads an OsVolume backed by a catalog storage volume instead of
	 * catalog OsVolumes.
	 */
	private OsVolume loadOsVolumeFromStorageVolume(String osHref,
			String storageHref, long pit, String recoveryPointUri, String copiesUri,
			boolean isTempRp, String destVolumeType, AppHost appHost) {

		// A missing storage link yields null rather than a volume.
		if(storageHref == null) {
			return null;
		}

		// Only the first child storage volume is used, and at most the first catalog OsVolume
		// under osHref.
		StorageVolumes catalogStorageVolumes = cache
				.getCatalogObject(storageHref, StorageVolumes.class);
		StorageVolume storageVolume = catalogStorageVolumes.getChildren()
				.get(0);

		OsVolume.Type osVolumeType = OsVolume.Type.DISK;

		OsVolumes catalogOsVolumes = null;
		Catalog.OsVolume catalogOsVolume = null;

		if (osHref != null) {
			catalogOsVolumes = cache.getCatalogObject(osHref,
					OsVolumes.class);
			// Assume only one osvol mapped to one storagevol
			if(!catalogOsVolumes.getOsVolumes().isEmpty())
				catalogOsVolume = catalogOsVolumes.getOsVolumes().get(0);
		}

		// The repository key is the catalog OsVolume's self link, or the storage volume's self
		// link plus "/osvol" when no OsVolume exists. For a temporary recovery point the temporary
		// point URI is appended, so the same volume restored from a regular and a temporary point
		// gets two keys.
		String key;
		if (catalogOsVolume != null) {
			key = catalogOsVolume.getLinks().getSelf();
		} else {
			key = storageVolume.getSelfLink() + "/osvol";
		}

		if (isTempRp) {
			recoveryPointUri = Util.getTemporaryRecoveryPoint(recoveryPointUri);
			key += recoveryPointUri;
		}

		// Reusing an already registered volume with the same key keeps data and log from creating
		// duplicate entries for a shared volume.
		OsVolume osVolume = vr.getOsVolume(key);
		if (osVolume != null) {
			// osVolume already loaded
			return osVolume;
		}

		// NFS and CIFS destinations, compared case-insensitively, become SHARE volumes. Any other
		// value, including null, is treated as block storage and becomes a DISK volume.
		Volume.Type volumeType;
		if (Catalog.ProtectionInfo.ApplicationBliDestinationInfo.VOLUME_TYPE_NFS
				.equalsIgnoreCase(destVolumeType)) {
			volumeType = Volume.Type.NFS;
		} else if (Catalog.ProtectionInfo.ApplicationBliDestinationInfo.VOLUME_TYPE_CIFS
				.equalsIgnoreCase(destVolumeType)) {
			volumeType = Volume.Type.CIFS;
		} else {
			volumeType = Volume.Type.BLOCK;
		}

		osVolume = new OsVolume(key);
		osVolume.setType(volumeType == Volume.Type.BLOCK ? osVolumeType
				: OsVolume.Type.SHARE);
		// These volumes are never policy sources, and their copies URI is cleared, unlike volumes
		// built by loadCatalogOsVolume.
		osVolume.setSource(false);
		osVolume.setRecoveryPointUri(recoveryPointUri);
		osVolume.setCopiesUri(null);
		osVolume.setPointInTime(pit);

		// Name and id come from the logical volume, falling back to the storage volume when the
		// logical value is null. Old mount points are left unset in both branches.
		if (catalogOsVolume != null){
			// Get additional properties from logical volume
			osVolume.setName(catalogOsVolume.getName());

			if (osVolume.getName() == null) {
				osVolume.setName(storageVolume.getName());
			}

			osVolume.setOldMountPoints(null);

			osVolume.setId(catalogOsVolume.getPk());
			if (osVolume.getId() == null) {
				osVolume.setId(storageVolume.getId());
			}

			osVolume.setLvName(catalogOsVolume.getLvName());
			osVolume.setVgName(catalogOsVolume.getVgName());
			osVolume.setFsType(catalogOsVolume.getFsType());
			osVolume.setVolumeSerialNo(catalogOsVolume.getVolumeSerialNo());

			List<Catalog.OsVolume.Disk> catalogOsVolumeDisks = catalogOsVolume
					.getDisks();

			List<OsVolume.Disk> disks = new ArrayList<OsVolume.Disk>();
			if (catalogOsVolumeDisks != null) {
				for (Catalog.OsVolume.Disk catalogOsVolumeDisk : catalogOsVolumeDisks) {
					disks.add(new OsVolume.Disk(catalogOsVolumeDisk
							.getParentDisk(), catalogOsVolumeDisk
							.getPartition(), catalogOsVolumeDisk
							.getPartitionType()));
				}
			}
			osVolume.setDisks(disks);			
		} else {
			// Using storage volume only.. assume one vol per vg
			osVolume.setName(storageVolume.getName());
			osVolume.setOldMountPoints(null);
			osVolume.setId(storageVolume.getId());
			osVolume.setLvName(null);
			osVolume.setVgName(null);
			osVolume.setFsType(null);
			osVolume.setVolumeSerialNo(storageVolume.getStorageDiskId());
			osVolume.setDisks(new ArrayList<OsVolume.Disk>());
		}

		// The raw volume is resolved with the recovery point already rewritten for temporary
		// restores, and its URI becomes the volume's only physical backing.
		RawVolume rawVolume = loadBackupRawVolume(storageHref,
				osVolume.getRecoveryPointUri(), isTempRp, volumeType);

		// Bind raw volume to osVolume
		List<String> rawVolumeUris = new ArrayList<String>(1);
		rawVolumeUris.add(rawVolume.getUri());

		OsVolume.Backing backing = new OsVolume.PhysicalBacking(rawVolumeUris);
		osVolume.setBacking(backing);

		// Without an explicit target, the source app host is recorded as the volume's target host.
		if (!hjc.isTargetSpecified()) {
			osVolume.setTargetAppHost(hjc, appHost, true);
		}

		vr.addOsVolume(osVolume);

		dependents.add(osVolume);

		return osVolume;
	}

	/**
	 * Gets the catalog volume in one of three ways: by href from a policy source, by app server
	 * name and mount point from a policy source without href, or by taking the passed
	 * inputOsVolume when no policy source is given. sourceHref, the policy href or key, is later
	 * the key for mount-point mappings.
	 */
	private OsVolume loadCatalogOsVolume(String policyName, String href,
			Source policySource,
			Catalog.OsVolume inputOsVolume,
			boolean defaultNoNewMountPoints, String parentPk) {
		Catalog.OsVolume catalogOsVolume = inputOsVolume;
		String sourceHref = null;
		if (href != null) {
			try {
				catalogOsVolume = cache
						.getCatalogObject(href, hjc.getSiteName(),
								Catalog.OsVolume.class);
			} catch (GetRestObjectException e) {
				logSourceNotFound(policyName, e);
				throw e;
			}
			sourceHref = policySource.getHref();
		} else if (policySource != null) {
			Source.Properties props = policySource.getProperties();
			String appServerName = props.getAppServer();
			String mountPoint = props.getMountPoint();
			catalogOsVolume = getCatalogOsVolumeByAppServerMountPoint(
					appServerName, mountPoint);
			sourceHref = policySource.getKey();
		}
		if (catalogOsVolume == null) {
			throw new LoadSourceException();
		}
		OsVolume osVolume = new OsVolume(catalogOsVolume.getLinks().getSelf());
		osVolume.setType(OsVolume.Type.DISK);
		// A volume counts as a policy source only when a policy source object was passed in.
		osVolume.setSource(policySource != null);
		osVolume.setRecoveryPointUri(catalogOsVolume.getLinks()
				.getRecoveryPoint());
		osVolume.setCopiesUri(catalogOsVolume.getLinks().getCopies());
		osVolume.setPointInTime(catalogOsVolume.getProtectionInfo()
				.getProtectionTime());
		osVolume.setName(catalogOsVolume.getName());
		osVolume.setOldMountPoints(catalogOsVolume.getMountPoints());
		osVolume.setId(catalogOsVolume.getPk());
		osVolume.setLvName(catalogOsVolume.getLvName());
		osVolume.setVgName(catalogOsVolume.getVgName());
		osVolume.setFsType(catalogOsVolume.getFsType());
		osVolume.setVolumeSerialNo(catalogOsVolume.getVolumeSerialNo());

		List<Catalog.OsVolume.Disk> catalogOsVolumeDisks = catalogOsVolume
				.getDisks();

		List<OsVolume.Disk> disks = new ArrayList<OsVolume.Disk>();
		if (catalogOsVolumeDisks != null) {
			for (Catalog.OsVolume.Disk catalogOsVolumeDisk : catalogOsVolumeDisks) {
				disks.add(new OsVolume.Disk(catalogOsVolumeDisk
						.getParentDisk(), catalogOsVolumeDisk
						.getPartition(), catalogOsVolumeDisk
						.getPartitionType()));
			}
		}
		osVolume.setDisks(disks);
		String diskUrl = catalogOsVolume.getLinks().getDisks();

		ApplicationDisks catalogDisks = null;
		// A parent pk narrows the disk query with an IN filter on parentPk. File restores pass the
		// file's parent pk here.
		if (parentPk != null) {
			catalogDisks = cache.getCatalogObject(
					Util.appendFilterComponent(diskUrl,
							"parentPk", parentPk,
							"IN"), ApplicationDisks.class);
		} else {
			catalogDisks = cache.getCatalogObject(diskUrl,
					ApplicationDisks.class);
		}
		Set<HypervisorVDisk> catalogVmdks = null;
		// Only volumes whose disks link to hypervisor virtual disks are supported. Their backing
		// records the deduplicated vdisks, their datastores and a destination volume URI, and any
		// other volume fails the load.
		boolean isVirtual = isVirtual(catalogDisks);
		if (isVirtual) {
			catalogVmdks = loadVmdks(catalogDisks.getApplicationDisks());
			Set<String> dsUris = loadDatastoreUrisForVDisks(catalogVmdks);
			String destUri = loadDestUriForVDisks(catalogVmdks); 
			// backing for virtual
			OsVolume.Backing backing = new OsVolume.VirtualBacking(catalogVmdks, dsUris, destUri);
			osVolume.setBacking(backing);
		} else {
			// volumes not backed by a virtual disk are not supported
			LogUtil.jobLogError(logger,
					LogMessages.ERROR_VOLUME_IS_NOT_BACKED_BY_VDISK,
					new Object[] { osVolume.getName() });
			throw new LoadSourceException();
		}

		// Without an explicit target the volume's host is resolved from its app server link, or,
		// lacking one, from the first VM of one of its vdisks. The target VM's datastore URIs are
		// then tied to the volume before the host is recorded.
		if (!hjc.isTargetSpecified()) {
			String serverUri = catalogOsVolume.getLinks().getAppServer();
			AppHostInstance appHostInstance = null;
			if (serverUri != null) {
				appHostInstance = loadAppServer(serverUri, true);
			} else {
				if(catalogVmdks != null && !catalogVmdks.isEmpty()) {
					String vmsLink = catalogVmdks.iterator().next().getLinks().getVMs();
					HypervisorVmVersions catalogVMs = cache
							.getCatalogObject(vmsLink, HypervisorVmVersions.class);
					appHostInstance = loadTargetVmAppHostFromSource(catalogVMs
							.getVMs().get(0).getLinks().getSelf());
				}
			}
			HypervisorVm targetVm = appHostInstance.getAppHost().getTargetVm();
			if(targetVm != null)
				addTargetHostKeyDatastoreUris(targetVm, osVolume.getDatastoreUris());
			osVolume.setTargetAppHost(hjc, appHostInstance.getAppHost(), true);
		}
		// A mapping entry for sourceHref supplies new mount points. Otherwise the old mount points
		// are reused, unless defaultNoNewMountPoints is set, as file restores do, which leaves new
		// mount points unset.
		boolean isDestMountPoints = false;
		Destination dest = policy.getSubpolicy().get(0).getDestination();
		if (dest != null) {
			MapOsVolume mapOsVolume = dest.getMapOsVolume();
			if (mapOsVolume != null) {
				DestinationOsVolume destOsVolume = mapOsVolume
						.getOsVolumeMappings().get(sourceHref);
				if (destOsVolume != null) {
					isDestMountPoints = true;
					osVolume.setNewMountPoints(destOsVolume.getMountPoints());
				}
			}
		}
		if (!isDestMountPoints && !defaultNoNewMountPoints) {
			osVolume.setNewMountPoints(osVolume.getOldMountPoints());
		}

		dependents.add(osVolume);
		return osVolume;
	}

	/**
	 * Decides from the first application disk alone. A null or empty disk list counts as not
	 * virtual.
	 */
	private boolean isVirtual(
			ApplicationDisks catalogDisks) {
		if (catalogDisks == null
				|| catalogDisks.getApplicationDisks() == null
				|| catalogDisks.getApplicationDisks().isEmpty()) {
			return false;
		}
		return catalogDisks.getApplicationDisks().get(0).getLinks()
				.getVirtualDisk() != null;
	}
	
	/**
	 * A null or empty group URI yields null instead of a catalog lookup.
	 */
	private DatabaseGroup loadGroup(String groupUri) {
		if (groupUri == null || groupUri.isEmpty()) {
			return null;
		}
		DatabaseGroup catalogGroup = cache
				.getCatalogObject(groupUri, DatabaseGroup.class);
		return catalogGroup;
	}

	/**
	 * Registers app hosts for every instance of the group, so all group members are known. The
	 * primary host each call returns is not kept.
	 */
	private void loadGroupInstances(DatabaseGroup catalogGroup,
			boolean isSource, boolean isLoadNeeded) {
		ApplicationInstances catalogInstances = cache
				.getCatalogObject(catalogGroup.getLinks().getInstances(),
						ApplicationInstances.class);
		for (ApplicationInstance catalogInstance : catalogInstances
				.getInstances()) {
			loadInstanceAppServerVms(catalogInstance, catalogGroup, isSource,
					isLoadNeeded);
		}
	}

	// vdisks of the given application disks, without duplicates
	private Set<HypervisorVDisk> loadVmdks(
			List<ApplicationDisk> catalogAppDisks) {
		// Keying by self link collapses vdisks shared by several application disks into one, and
		// the last fetched object for a link wins.
		Map<String, HypervisorVDisk> catalogVmdks = new HashMap<String, HypervisorVDisk>();
		for (ApplicationDisk catalogAppDisk : catalogAppDisks) {
			HypervisorVDisk catalogVmdk = cache
					.getCatalogObject(catalogAppDisk.getLinks()
							.getVirtualDisk(), HypervisorVDisk.class);
			catalogVmdks.put(catalogVmdk.getLinks().getSelf(), catalogVmdk);
		}
		return new HashSet<HypervisorVDisk>(catalogVmdks.values());
	}

	/**
	 * Each vdisk contributes the self link of its datastore volume, so vdisks on the same
	 * datastore add one URI.
	 */
	private Set<String> loadDatastoreUrisForVDisks(Set<HypervisorVDisk> catalogVDisks) {
		Set<String> dsUris = new HashSet<String>();
		for(HypervisorVDisk catalogVDisk : catalogVDisks) {
			Catalog.HypervisorVolume catalogVolume = getCatalogVolumeForVd(catalogVDisk);
			dsUris.add(catalogVolume.getLinks().getSelf());
		}
		return dsUris;
	}
	
	/**
	 * The destination volume is read from the first VM of whichever vdisk the set's iterator
	 * returns first, and HashSet does not define that order. A null or empty set gives null.
	 */
	private String loadDestUriForVDisks(Set<HypervisorVDisk> catalogVDisks) {
		String destUri = null;
		if(catalogVDisks != null && !catalogVDisks.isEmpty()) {
			String vmsLink = catalogVDisks.iterator().next().getLinks().getVMs();
			HypervisorVmVersions catalogVMs = cache.getCatalogObject(vmsLink, HypervisorVmVersions.class);
			destUri = catalogVMs.getVMs().get(0).getLinks().getDestVolume();
		}
		return destUri;
	}

	/**
	 * Returns one raw volume URI per application disk and registers a raw volume for each URI not
	 * yet in the job context. For temporary restores the recovery point URI is appended, so
	 * temporary and regular raw volumes stay distinct.
	 */
	private Set<String> loadRawVolumes(List<ApplicationDisk> catalogAppDisks,
			String rpUri, boolean isTemporary) {
		Set<String> rawVolumeUris = new HashSet<String>();
		for (ApplicationDisk catalogAppDisk : catalogAppDisks) {
			String uri = catalogAppDisk.getLinks().getSelf();
			if (isTemporary) {
				uri += rpUri;
			}
			rawVolumeUris.add(uri);
			RawVolume rawVolume = hjc.getRawVolume(uri);
			if (rawVolume == null) {
				List<Catalog.Volume> catalogVolumes = new ArrayList<Catalog.Volume>();
				if (catalogVolumes.isEmpty()
						&& catalogAppDisk.getLinks().getStorageVolume() != null) {
					catalogVolumes
							.addAll(cache.getCatalogObject(
									catalogAppDisk.getLinks().getStorageVolume(),
									StorageVolumes.class).getChildren());
				}
				// New raw volumes take the first child of the disk's storage volume list.
				rawVolume = new RawVolume(uri, catalogAppDisk,
						catalogVolumes.get(0), rpUri);
				hjc.addRawVolume(rawVolume);
				dependents.add(rawVolume);
			}
		}
		return rawVolumeUris;
	}

	/*
	 * loads raw volume given a storage volume url and recovery point uri
	 */

	private RawVolume loadBackupRawVolume(String backupVolumeUrl,
			String rpUri, boolean isTemporary, Volume.Type volumeType) {
		// Only the first storage volume child is used. Its storage id, storage volume id and
		// session id build the version URL, resolved against the given URL.
		StorageVolumes catalogStorageVolumes = cache
				.getCatalogObject(backupVolumeUrl, StorageVolumes.class);

		if (catalogStorageVolumes.getChildren() != null
				&& !catalogStorageVolumes.getChildren().isEmpty()) {

			StorageVolume catalogStorageVolume = catalogStorageVolumes
					.getChildren().get(0);
			// storage id comes from the storage volume
			Volume volume = new Volume(catalogStorageVolume, volumeType);
			// For example, storage id s1, volume id v9 and session 77 give the path
			// /api/storage/s1/version/volume.v9.77.
			String volumeUrl = Util.newUrl(backupVolumeUrl, "/api/storage/"
					+ volume.getStorageId() + "/version/volume."
					+ volume.getStorageVolumeId() + "."
					+ catalogStorageVolume.getSessionId());
			VolumeVersion catalogVolume = (VolumeVersion) cache
					.getCatalogObject(volumeUrl, StorageVolumeVersion.class);

			// Existing raw volumes are matched by volume and recovery point, using the temporary
			// point for temporary restores and the version's own recovery point link otherwise.
			// This lets data and log volumes on the same storage share one raw volume.
			RawVolume rawVolume = hjc.getRawVolumeByVolume(volume,
					isTemporary ? rpUri : catalogVolume.getRecoveryPointLink());
			if (rawVolume == null) {
				String uri = catalogVolume.getSelfLink();
				if (isTemporary) {
					uri += rpUri;
				}
				rawVolume = new RawVolume(uri, catalogVolume,
						catalogStorageVolume, rpUri, volumeType);
				hjc.addRawVolume(rawVolume);
				dependents.add(rawVolume);
			}

			return rawVolume;
		}

		// Should not hit here.. storage volume links should be reliable

		return null;
	}
	
	/**
	 * Data fields always come from the data version. The log side follows the first matching case:
	 * a replica temporary log, a temporary log, a separate log version, or none, where the log
	 * mirrors the data version. For either temporary case the log recovery point is derived from
	 * the data recovery point, and only a replica reuses the data copies URI.
	 */
	public Database newDatabase(Catalog.Database catalogDatabaseData,
			Catalog.Database catalogDatabaseLog, boolean isTemporaryLog, boolean isTemporaryLogReplica) {
		Database database = new Database(catalogDatabaseData.getLinks().getSelf());
		database.setCopiesUri(catalogDatabaseData.getLinks().getCopies());
		database.setRecoveryPointUri(catalogDatabaseData.getLinks()
				.getRecoveryPoint());
		database.setName(catalogDatabaseData.getName());
		database.setSubType(catalogDatabaseData.getSubType());
		database.setLocation(catalogDatabaseData.getLocation());
		// Set BLI backup info for Database
		database.setAppType(catalogDatabaseData.getType());
		database.setSourceId(catalogDatabaseData.getId());
		database.setJobGroupName(catalogDatabaseData.getJobGroupName());
		Database.Metadata metadataData = DatabaseRestoreMetadata
				.getDatabaseMetadata(cache, catalogDatabaseData.getLinks()
						.getBackupMetadata(), false);
		if (metadataData != null) {
			database.setBackupMetadataData(metadataData);
			database.setBackupMetadataUriData(catalogDatabaseData.getLinks()
					.getBackupMetadata());
		}
		database.setPointInTimeData(catalogDatabaseData.getProtectionInfo()
				.getProtectionTime());
		database.setBackupDocKeyData(catalogDatabaseData.getProtectionInfo()
				.getBackupDocumentKey());
			database
					.setProtectionMethod(getProtectionMethod(catalogDatabaseData
							.getProtectionInfo()));
			database.setProtectionTimeData(catalogDatabaseData.getProtectionInfo()
					.getProtectionTime());

		database.setObjectStorageInfo(catalogDatabaseData.getProtectionInfo()
				.getObjectStorageInfo());

		// The log backup method is copied only when the catalog has one, leaving the Database's
		// own value otherwise.
		if (catalogDatabaseData.getProtectionInfo().getLogBackupMethod() != null) {
			database.setLogBackupMethod(catalogDatabaseData.getProtectionInfo()
					.getLogBackupMethod());
		}

		Database.Metadata metadataLog;
		// The caller sets the replica flag only together with isTemporaryLog, so this branch takes
		// precedence and the plain temporary flag is not set on replicas.
		if (isTemporaryLogReplica) {
			database.setTemporaryLogReplica(true);
			database.setRecoveryPointUriLog(Util
					.getTemporaryRecoveryPoint(database.getRecoveryPointUri()));
			database.setCopiesUriLog(database.getCopiesUri());
		} else if (isTemporaryLog) {
			database.setTemporaryLog(true);
			database.setRecoveryPointUriLog(Util
					.getTemporaryRecoveryPoint(database.getRecoveryPointUri()));
		} else if (catalogDatabaseLog != null) {
			database.setRecoveryPointUriLog(catalogDatabaseLog.getLinks()
					.getRecoveryPoint());
			database.setCopiesUriLog(catalogDatabaseLog.getLinks().getCopies());
			database.setPointInTimeLog(catalogDatabaseLog.getProtectionInfo()
					.getProtectionTime());
			database.setProtectionTimeLog(catalogDatabaseLog.getProtectionInfo()
					.getProtectionTime());
		} else {
			database.setRecoveryPointUriLog(database.getRecoveryPointUri());
			database.setCopiesUriLog(database.getCopiesUri());
			database.setPointInTimeLog(database.getPointInTimeData());
			database.setProtectionTimeLog(catalogDatabaseData.getProtectionInfo()
					.getProtectionTime());
		}
		// Temporary logs have no log version of their own, so log metadata is read from the data
		// version. Otherwise the log version must be non-null.
		String logMetadataHref;
		if (isTemporaryLog) {
			logMetadataHref = catalogDatabaseData.getLinks().getBackupMetadata();
		} else {
			logMetadataHref = catalogDatabaseLog.getLinks().getBackupMetadata();
		}
		metadataLog = DatabaseRestoreMetadata.getDatabaseMetadata(cache,
				logMetadataHref, true);
		if (metadataLog != null) {
			database.setBackupMetadataLog(metadataLog);
			database.setBackupMetadataUriLog(logMetadataHref);
		}
		// Alternate paths are copied only when a metadata path exists.
		if (catalogDatabaseData.getMetadataPath() != null) {
			database.setMetadataPath(catalogDatabaseData.getMetadataPath());
			database.setAlternatePaths(catalogDatabaseData.getAlternatePaths());
		}
		return database;
	}

	/**
	 * The primary target is dest.target, else the first entry of dest.targets. A database group
	 * target applies only to the primary target. A proxy target is loaded after it with the proxy
	 * flag.
	 */
	protected void loadTarget() {
		Destination dest = policy.getSubpolicy().get(0).getDestination();
		Target target = null;
		Target proxyTarget = null;
		String groupType = null;
		String groupHref = null;
		if (dest != null) {
			target = dest.getTarget();
			List<Target> targets = dest.getTargets();
			if (target == null && targets != null && !targets.isEmpty()) {
				target = targets.get(0);
			}
			Target groupTarget = dest.getTargetGroup();
			if (groupTarget != null) {
				groupType = groupTarget.getResourceType();
				groupHref = groupTarget.getHref();
			}
			proxyTarget = dest.getProxyTarget();
		}
		if (target != null) {
			// The load-target message is set once, before whichever of primary or proxy loads
			// first.
			setMessageForLoadTarget();
			loadTargetAppHost(target.getResourceType(), target.getHref(),
					groupType, groupHref, false);
		}
		if (proxyTarget != null) {
			if (target == null) {
				setMessageForLoadTarget();
			}
			loadTargetAppHost(proxyTarget.getResourceType(), proxyTarget
					.getHref(), null, null, true);
		}
		// After the targets are loaded, each volume's target VM URIs are copied onto its source
		// disks, and its vdisks that must be relocated are flagged in the job context.
		for (OsVolume osVolume : vr.getOsVolumes()) {
			List<String> vmUris = osVolume.getTargetVmUris();
			for (HypervisorJobContext.Source disk : osVolume.getSourceDisks(hjc)) {
				disk.setTargetVmUris(vmUris);
			}
			for (String vdiskUri : osVolume.getToBeRelocatedVDiskUris()) {
				VDisk vmdk = hjc.getVmdk(vdiskUri);
				vmdk.setToBeRelocated(true);
			}
		}
	}

	/**
	 * App hosts are keyed by the app server's self link. The first sighting creates the host and
	 * registers it in the host context, the job's other hosts and dependents. Later calls only
	 * raise the load flag from false to true and never clear it, and each call adds the instance
	 * id to the host.
	 */
	private AppHostInstance addAppHost(Catalog.AppServer appServer,
			HypervisorVm vm, ApplicationInstance catalogInstance,
			DatabaseGroup catalogGroup, boolean isSource, boolean isLoadNeeded) {
		AppHost appHost = hc.getHost(appServer.getLinks().getSelf());
		Instance instance = getOrAddInstance(catalogInstance);
		if (appHost == null) {
			appHost = new AppHost(appServer, vm, catalogInstance);
			appHost.setLoadNeeded(isLoadNeeded);
			hc.addHost(appHost);
			hjc.addOtherHost(appHost);
			dependents.add(appHost);
		} else if (isLoadNeeded && !appHost.isLoadNeeded()) {
			appHost.setLoadNeeded(true);
		}
		appHost.addInstanceId(instance.getId());
		return new AppHostInstance(appHost, instance,
				catalogGroup != null ? catalogGroup.getId() : null);
	}

	/**
	 * Entries without a server link are skipped, and the VM link is optional. The first host added
	 * becomes the primary, and null is returned when no entry has a server.
	 */
	private AppHostInstance loadInstanceAppServerVms(
			ApplicationInstance catalogInstance, DatabaseGroup catalogGroup,
			boolean isSource, boolean isLoadNeeded) {
		AppServerVms appServerVms = cache.getCatalogObject(
				catalogInstance.getLinks().getAppServerVms(),
				AppServerVms.class);
		AppHostInstance primaryHost = null;
		for (AppServerVm appServerVm : appServerVms.getAppServerVms()) {
			String serverUri = appServerVm.getLinks().getServer();
			if (serverUri == null) {
				continue;
			}
			AppServer appServer = cache.getCatalogObject(serverUri,
					AppServer.class);
			String vmUri = appServerVm.getLinks().getVm();
			HypervisorVm vm = null;
			if (vmUri != null) {
				vm = cache.getCatalogObject(vmUri,
						HypervisorVm.class);
			}
			AppHostInstance appHostInstance = addAppHost(appServer, vm,
					catalogInstance, catalogGroup, isSource, isLoadNeeded);
			if (primaryHost == null) {
				primaryHost = appHostInstance;
			}
		}
		return primaryHost;
	}

	/**
	 * Immutable name, id and location of a catalog folder target, later copied onto databases.
	 */
	private static class AppHostFolder {
		private final String name;
		private final String id;
		private final String location;

		public AppHostFolder(String name, String id, String location) {
			this.name = name;
			this.id = id;
			this.location = location;
		}

		public String getName() {
			return name;
		}

		public String getId() {
			return id;
		}

		public String getLocation() {
			return location;
		}
	}

	/**
	 * Couples a host with its instance and database group id. VM targets carry no instance or
	 * group, and the folder is set only when the target was resolved through a folder.
	 */
	private static class AppHostInstance {
		private final AppHost appHost;
		private final Instance instance;
		private final String groupId;
		private AppHostFolder folder;

		public AppHostInstance(AppHost appHost, Instance instance,
				String groupId) {
			this.appHost = appHost;
			this.instance = instance;
			this.groupId = groupId;
			this.folder = null;
		}

		public AppHost getAppHost() {
			return appHost;
		}

		public Instance getInstance() {
			return instance;
		}

		public String getGroupId() {
			return groupId;
		}

		public void setFolder(AppHostFolder folder) {
			this.folder = folder;
		}

		public AppHostFolder getFolder() {
			return folder;
		}
	}

	/**
	 * Applies the job's site filter to the copies URL. A null catalog result gives an empty list.
	 */
	private List<DatabaseCopy.VersionCopy> loadCopy(String copiesUrl) {
		Site site = hjc.getSite();
		String siteId = site != null ? site.getId() : null;
		copiesUrl = Util.addSiteFilter(copiesUrl, siteId);
		DatabaseCopy dbCopy = cache.getCatalogObject(copiesUrl,
				DatabaseCopy.class);
		if (dbCopy != null) {
			return dbCopy.getCopies();
		}
		return Collections.emptyList();
	}

	/**
	 * For targets, everything from the last '?' onward is dropped, so for example
	 * .../instance/5?from=recovery becomes .../instance/5. For sources, the instance is re-read
	 * from its live URL, with "?from=recovery" appended when the hosts need no loading.
	 */
	private AppHostInstance loadInstance(String instanceUrl, String groupType,
			String groupHref, boolean isSource, boolean isLoadNeeded) {
		if (!isSource) {
			int queryStart = instanceUrl.lastIndexOf('?');
			if (queryStart != -1) {
				instanceUrl = instanceUrl.substring(0, queryStart);
			}
		}
		ApplicationInstance catalogInstance = cache
				.getCatalogObject(instanceUrl, ApplicationInstance.class);
		if (isSource) {
			String liveUrl = AppUtil.versionToLiveUrl(instanceUrl, catalogInstance.getId(), catalogInstance.getType());
			if (isLoadNeeded) {
				catalogInstance = cache.getCatalogObject(
						liveUrl, ApplicationInstance.class);
			} else {
				catalogInstance = cache.getCatalogObject(
						liveUrl + "?from=recovery", ApplicationInstance.class);
			}
		}
		DatabaseGroup catalogGroup = null;
		// A group is loaded only for the "databasegroup" type, compared case-insensitively, and
		// its other instances are registered after the main instance.
		if (groupType != null && groupHref != null
				&& groupType.equalsIgnoreCase("databasegroup")) {
			catalogGroup = loadGroup(groupHref);
		}
		AppHostInstance appHostInstance = loadInstanceAppServerVms(
				catalogInstance, catalogGroup, isSource, isLoadNeeded);
		if (catalogGroup != null) {
			loadGroupInstances(catalogGroup, isSource, isLoadNeeded);
		}
		return appHostInstance;
	}

	/**
	 * Resolves the instance through a folder's instance link, otherwise like loadInstance. Sources
	 * always re-read the live URL without any suffix, and the folder details are attached to the
	 * returned host.
	 */
	private AppHostInstance loadFolderAndInstance(String folderUrl, String groupType,
			String groupHref, boolean isSource, boolean isLoadNeeded) {
		if (!isSource) {
			int queryStart = folderUrl.lastIndexOf('?');
			if (queryStart != -1) {
				folderUrl = folderUrl.substring(0, queryStart);
			}
		}
		ApplicationFolder folderInstance = cache
				.getCatalogObject(folderUrl, ApplicationFolder.class);
		String instanceUrl = folderInstance.getLinks().getInstance();
		ApplicationInstance catalogInstance = cache
				.getCatalogObject(instanceUrl, ApplicationInstance.class);
		if (isSource) {
			String liveUrl = AppUtil.versionToLiveUrl(instanceUrl, catalogInstance.getId(), catalogInstance.getType());
			catalogInstance = cache.getCatalogObject(
					liveUrl, ApplicationInstance.class);
		}
		DatabaseGroup catalogGroup = null;
		if (groupType != null && groupHref != null
				&& groupType.equalsIgnoreCase("databasegroup")) {
			catalogGroup = loadGroup(groupHref);
		}
		AppHostInstance appHostInstance = loadInstanceAppServerVms(
				catalogInstance, catalogGroup, isSource, isLoadNeeded);
		if (catalogGroup != null) {
			loadGroupInstances(catalogGroup, isSource, isLoadNeeded);
		}
		appHostInstance.setFolder(new AppHostFolder(folderInstance.getName(), folderInstance.getId(), folderInstance.getLocation()));
		return appHostInstance;
	}
	
	private void loadTargetAppHost(String type, String href,
			String groupType, String groupHref, boolean isProxy) {
		AppHostInstance primaryHost = null;
		// Types are compared case-insensitively. An unknown type leaves primaryHost null and the
		// method does nothing else.
		if (type.equalsIgnoreCase("applicationinstance")) {
			primaryHost = loadInstance(href, groupType, groupHref, false, true);
		} else if (type.equalsIgnoreCase("appserver")) {
			primaryHost = loadTargetAppServer(href);
		} else if (type.equalsIgnoreCase("vm")) {
			primaryHost = loadTargetVmAppHost(href);
		} else if (type.equalsIgnoreCase("folder")) {
			primaryHost = loadFolderAndInstance(href, groupType, groupHref, false, true);
		}
		if (primaryHost != null) {
			// Every raw volume and every database in the repository is pointed at this host. The
			// database updates run for proxy targets too, and the proxy is loaded after the
			// primary target in loadTarget.
			for (RawVolume rawVolume : hjc.getRawVolumes()) {
				rawVolume.setHostUri(primaryHost.getAppHost().getUri(),
						isProxy);
			}
			for (Database database : dr.getDatabases()) {
				database.setDestInstanceId(primaryHost.getInstance() != null
						? primaryHost.getInstance().getId() : null);
				database.setDestDatabaseGroupId(primaryHost.getGroupId());
				AppHostFolder folder = primaryHost.getFolder();
				if(folder != null) {
					database.setFolder(folder.getName(), folder.getId(), folder.getLocation(), null);
				}
			}
			// Only a non-proxy target retargets the OsVolumes.
			if (!isProxy) {
				for (OsVolume osVolume : vr.getOsVolumes()) {
					osVolume.setTargetAppHost(hjc, primaryHost.getAppHost(), false);
				}
			}
			// Target VMs are loaded for the primary host and its cluster hosts, but only the
			// primary's ESX host is loaded.
			loadTargetVM(primaryHost.getAppHost(), true, isProxy);
			for (AppHost clusterHost : 
					primaryHost.getAppHost().getClusterHosts(hjc)) {
				loadTargetVM(clusterHost, false, isProxy);
			}
		}
	}

	/**
	 * When only a targets list with several entries is given, the entries after the first are also
	 * loaded as app servers. The first is the href already passed in.
	 */
	private AppHostInstance loadTargetAppServer(String href) {
		AppHostInstance appHostInstance = loadAppServer(href, false);
		Destination dest = policy.getSubpolicy().get(0).getDestination();
		Target target = dest.getTarget();
		List<Target> targets = dest.getTargets();
		if (target == null && targets != null && targets.size() > 1) {
			List<Target> otherTargets = targets.subList(1, targets.size());
			for (Target otherTarget : otherTargets) {
				loadAppServer(otherTarget.getHref(), false);
			}
		}
		return appHostInstance;
	}


	/**
	 * Re-reads the source VM through a hypervisor path built from its key and id, resolved against
	 * its self link. For example, key 3 and id vm-7 give /api/hypervisor/3/vm/vm-7?from=HLO.
	 */
	private AppHostInstance loadTargetVmAppHostFromSource(String href) {
		HypervisorVm sourceVM = cache.getCatalogObject(href,
				HypervisorVm.class);
		String path = "/api/hypervisor/" + sourceVM.getHypervisorKey()
				+ "/vm/" + sourceVM.getId() + "?from=HLO";
		String url = Util.newUrl(sourceVM.getLinks().getSelf(), path);
		return loadTargetVmAppHost(url);
	}

	/**
	 * A VM object is added to dependents on every call. The VM's host is created and registered
	 * only once per self link, and is returned with no instance or group.
	 */
	private AppHostInstance loadTargetVmAppHost(String href) {
		HypervisorVm targetVM = cache.getCatalogObject(href,
				HypervisorVm.class);
		VM vm = new VM(targetVM);
		dependents.add(vm);

		AppHost appHost = hc.getHost(targetVM.getLinks().getSelf());
		if (appHost == null) {
			appHost = new VmAppHost(targetVM);
			hc.addHost(appHost);
			hjc.addOtherHost(appHost);
			dependents.add(appHost);
		}

		AppHostInstance appHostInstance = new AppHostInstance(appHost, null,
				null);
		return appHostInstance;
	}

	/**
	 * Returns null for any href and flag.
	 */
	private AppHostInstance loadAppServer(String href, boolean isSource) {
		return null;
	}

	/**
	 * Only hosts with a target VM are handled. The VM is reused from the job context or loaded and
	 * registered, then marked as more than catalog-only. Only a primary host triggers loading its
	 * ESX host.
	 */
	private void loadTargetVM(AppHost appHost, boolean isPrimary,
			boolean isProxy) {
		HypervisorVm targetVm = appHost.getTargetVm();
		if (targetVm != null) {
			VM vm = appHost.getVm(hjc);
			if (vm == null) {
				vm = loadTargetVM(targetVm.getLinks().getSelf());
				hjc.addVM(vm);
			}
			vm.setCatalogOnly(false);
			if (isPrimary) {
				loadTargetEsx("host", vm.getEsxHostUri(false),
						isProxy);
			}
		}
	}

	@Override
	protected void verify() {
		super.verify();
	}

	/**
	 * Searches all app servers for the first name matching case-insensitively, then that server's
	 * volumes for an exact, case-sensitive mount point match. Each failure, whether no server, no
	 * volumes link or no match, logs an error and fails the load.
	 */
	public Catalog.OsVolume getCatalogOsVolumeByAppServerMountPoint(
			String appServerName, String mountPoint) {
		String appServerUrl = Util.newUrl(
				"http://localhost:8082/", "/api/appserver");
		AppServers catalogAppServers = cache.getCatalogObject(
				appServerUrl, AppServers.class);
		AppServer catalogAppServer = null;
		for (AppServer iCatalogAppServer : catalogAppServers.getAppServers()) {
			if (iCatalogAppServer.getName().equalsIgnoreCase(appServerName)) {
				catalogAppServer = iCatalogAppServer;
				break;
			}
		}
		if (catalogAppServer == null) {
			LogUtil.jobLogError(logger, LogMessages.ERROR_APPSERVER_NOT_FOUND,
					new Object[] { appServerName });
			throw new LoadSourceException();
		}
		String volumesUrl = catalogAppServer.getLinks().getVolumes();
		if (volumesUrl == null) {
			LogUtil.jobLogError(logger, LogMessages.ERROR_MOUNTPOINT_NOT_FOUND,
					new Object[] { appServerName, mountPoint });
			throw new LoadSourceException();
		}
		OsVolumes catalogOsVolumes = cache.getCatalogObject(
				volumesUrl, OsVolumes.class);
		for (Catalog.OsVolume catalogOsVolume : catalogOsVolumes
				.getOsVolumes()) {
			List<String> mountPoints = catalogOsVolume.getMountPoints();
			if (mountPoints == null) {
				continue;
			}
			for (String iMountPoint : mountPoints) {
				if (iMountPoint.equals(mountPoint)) {

					// even if cached version is found, cached contains the
					// object_href version href only (not latest)
					Catalog.OsVolume lastetVersion = cache
							.getCatalogObject(catalogOsVolume.getLinks()
									.getLatestVersion(),
									Catalog.OsVolume.class);
					return lastetVersion;
				}
			}
		}
		LogUtil.jobLogError(logger, LogMessages.ERROR_MOUNTPOINT_NOT_FOUND,
				new Object[] { appServerName, mountPoint });
		throw new LoadSourceException();
	}

	/**
	 * Only the first search result is used. Its volume is reused from the repository by self link,
	 * or loaded with the file's parent pk filter and without default new mount points. An empty
	 * result logs an error and fails the load.
	 */
	private File loadCatalogFile(String href) {
		FileSearchResults catalogFileSearchResults = cache
				.getCatalogObject(href, false, FileSearchResults.class);
		if (catalogFileSearchResults.getResults() != null
				&& !catalogFileSearchResults.getResults().isEmpty()) {
			Catalog.File catalogFile = catalogFileSearchResults
					.getResults().get(0);
			Catalog.File.Summary catalogFileSummary = catalogFile
					.getSummary();
			String osVolumeUrl = catalogFile.getLinks().getOsVolume();
			if (osVolumeUrl == null) {
				LogUtil.jobLogError(logger,
						LogMessages.ERROR_NO_VOLUME_FOUND,
						new Object[] { catalogFileSummary.getName() });
				throw new LoadSourceException();
			}
			Catalog.OsVolume catalogOsVolume = cache
					.getCatalogObject(osVolumeUrl,
							Catalog.OsVolume.class);
			OsVolume osVolume = vr.getOsVolume(catalogOsVolume.getLinks()
					.getSelf());
			if (osVolume == null) {
				osVolume = loadCatalogOsVolume(null, null, null,
						catalogOsVolume, true,
						catalogFileSummary.getParentPk());
				vr.addOsVolume(osVolume);
			}
			// The new directory is the options file path when it is non-empty, else the file's
			// original location. Both directories go through Util.appendSlash before the file name
			// is appended.
			String optionsDir = options.getFilePath();
			boolean isOverwrite = options.isOverwriteFile();
			File file = new File(catalogFile.getLinks().getSelf());
			String oldDir = Util.appendSlash(catalogFileSummary.getLocation());
			String newDir = Util
					.appendSlash(optionsDir != null && !optionsDir.isEmpty() ? optionsDir
							: oldDir);
			file.setPath(oldDir + catalogFileSummary.getName());
			file.setNewPath(newDir + catalogFileSummary.getName());
			file.setOverwrite(isOverwrite);
			file.setOsVolumeUri(osVolume.getUri());
			file.setOsVolumeRepository(vr);
			dependents.add(file);
			return file;
		}
		LogUtil.jobLogError(logger, LogMessages.ERROR_NO_FILE_FOUND,
				new Object[] { href });
		throw new LoadSourceException();
	}

	/**
	 * Always false.
	 */
	public boolean isHypervisor() {
		return false;
	}
}
