/*
 * Runs one database backup task from start to end. It counts and collects the selected databases,
 * runs discovery and catalog, and then reserves those databases in a shared resource manager so
 * that overlapping job runs cannot protect the same databases at the same time. When the
 * reservation succeeds, it drives log-backup enablement, protection, volume snapshots,
 * protected-status checks, cataloging, log purging and post-backup steps in a fixed order. The
 * inner finally block releases the reservation, reports outcomes and finalizes per-resource
 * progress in the job observer. The outer finally block sets the task status and statistics and
 * downloads logs.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.protection;

import com.seldevel.ecx.serviceprovider.helper.application.cal.AppServerObjects;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationHelperConstants;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.PartitionInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.seldevel.ecx.serviceprovider.protection.application.cal.LogDownloader;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDbGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjectsCollector;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.catalog.ProtectionCatalogHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.discovery.ProtectionDiscoveryHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.loadbalance.LoadBalancerTracker;
import com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup.EnableLogBackupHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup.OnDemandLogBackupHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup.PurgeLogsHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messageutils.ApplicationMessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messageutils.ApplicationMessageUtilsFactory;
import com.seldevel.ecx.serviceprovider.protection.application.cal.postprotection.PostProtectionHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.TargetVolumeSharingHandler;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;
import com.syncsort.dp.xsb.serviceprovider.protection.common.BackupResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every injection point its own instance. The per-run fields taskContext,
 * protectionHandler and applicationMessageUtils are assigned inside protectDatabases, and all
 * private helpers read them, so the helpers only work after those assignments.
 */
@Component
@Scope("prototype")
public class DatabaseProtectionHandler {
	/**
	 * Assigned at the start of protectDatabases and read by nearly every helper; holds the job
	 * session that supplies ids, properties and statistics.
	 */
	private TaskContext taskContext;

	private static final Logger logger = LoggerFactory.getLogger(DatabaseProtectionHandler.class);

	/**
	 * Chosen from the application type after discovery, so it stays unset until
	 * setupApplicationMessageUtils runs; the print helpers in the inner finally block depend on
	 * it.
	 */
	private ApplicationMessageUtils applicationMessageUtils;

	/**
	 * Picked per task by the factory from the task context; it runs the actual protection step for
	 * the selected databases.
	 */
	private ProtectionHandler protectionHandler;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private SourceObjectsCollector sourceObjectsCollector;

	@Autowired
	private ProtectionDiscoveryHandler protectionDiscoveryHandler;

	@Autowired
	private ProtectionCatalogHandler protectionCatalogHandler;

	@Autowired
	private VolumeSnapshotHandler volumeSnapshotHandler;

	@Autowired
	private EnableLogBackupHandler enableLogBackupHandler;

	@Autowired
	private OnDemandLogBackupHandler onDemandLogBackupHandler;

	@Autowired
	private PurgeLogsHandler purgeLogsHandler;

	@Autowired
	private PostProtectionHandler postProtectionHandler;

	@Autowired
	private LogDownloader logDownloader;

	/**
	 * Also used as the monitor in protectDatabases, so the active-database check and the add
	 * happen as one step for every thread that locks the same instance.
	 */
	@Autowired
	private ApplicationBackupResourceManager resourceManager;

	@Autowired
	private ApplicationMessageUtilsFactory applicationMessageUtilsFactory;

	@Autowired
	private ProtectionHandlerFactory protectionHandlerFactory;

	@Autowired
	private JobObserverHandler jobObserverHandler;

	@Autowired
	private LoadBalancerTracker appLoadBalancerTracker;

	/**
	 * Runs a full protection pass for the task. Each early return still reaches the outer finally
	 * block, so a task status, statistics entry and log download are produced even when nothing
	 * was protected or a step threw.
	 */
	public void protectDatabases(TaskContext context) {
		// Starts as an empty object rather than null, so the outer finally block can count
		// databases even when the method returns before any collection happens.
		SourceObjects sourceObjects = new SourceObjects();
		// Set to true only when the databases collide with another running job;
		// setBackupTaskStatus then counts from these in-memory objects instead of the catalog.
		boolean jobAlreadyExists = false;
		try {
			taskContext = context;
			// Load-balance state is refreshed before the protection handler is chosen.
			appLoadBalancerTracker.reloadLoabBalance(taskContext);
			protectionHandler = protectionHandlerFactory.getProtectionHandler(taskContext);
			// before discovery
			int totalDbs = sourceObjectsCollector.getTotalDatabasesToProtect(taskContext);
			logger.info("Number of databases to protect before discovery:" + totalDbs);
			// No selected databases: a warning is logged and the method returns.
			// setBackupTaskStatus still runs and reads the session counts from the catalog.
			if (totalDbs == 0) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.NO_DATABASES_SELECTED_TO_PROTECT.toString());
				return;
			}
			// The job name is the owner key for reserving and finding active databases and appears
			// in the collision message; it becomes "unknown" when the policy snapshot is missing.
			String jobName = getJobName();

			// Stays empty unless the reservation succeeds, so removeAllActiveResources in the
			// finally block releases nothing that another job reserved.
			Set<BackupResourceManager.ActiveResource> activeResources = new HashSet<>();
			// Fetch Application Servers to be catalog
			List<String> appServerHrefs = sourceObjectsCollector.getAppServersToCatalog(taskContext);

			// Without app servers the method returns before the inner try block, so no progress
			// finalization or per-database reporting takes place for this run.
			if (appServerHrefs.size() == 0) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.FAILED_TO_FIND_APP_SERVERS.toString());
				return;
			}

			// Runs after both early-exit checks, so it only happens for runs that go on to collect
			// source objects.
			startBackupMessage();

			// Get source objects to protect and catalog
			sourceObjects = sourceObjectsCollector.getSourceObjectsToProtect(taskContext);
			// The initial progress total uses the pre-discovery database count;
			// updateSelectedDatabases later replaces it with the count selected after discovery.
			Utils.setupJobProgressUpdates(context, sourceObjects.getDatabases().size());
			// Registers every resource in the observer in the INVENTORY phase before discovery
			// starts.
			setupApplicationProgress(sourceObjects, ResourceSummaryInfo.ResourceStatusType.RUNNING,
					"INVENTORY");

			// Perform discovery and catalog
			Map<String, AppServerObjects> discoveryObjects = protectionDiscoveryHandler
					.performDiscoveryAndCatalog(appServerHrefs, taskContext);

			// recaculate source objects, after we are done with discovery
			SourceObjects sourceObjectsAfterDiscovery = sourceObjectsCollector.getSourceObjectsToProtect(taskContext);
			// Any database present before discovery but absent after it is marked SKIPPED in the
			// observer, because later progress steps only see the post-discovery set.
			updateSkippedDatabaseProgressUpdates(sourceObjects, sourceObjectsAfterDiscovery);
			// From here on only the post-discovery objects are used; sourceObjectsAfterDiscovery
			// and sourceObjects refer to the same object.
			sourceObjects = sourceObjectsAfterDiscovery;
			// Must run before the inner try block, because its finally block prints through
			// applicationMessageUtils.
			setupApplicationMessageUtils(sourceObjects);

			// The finally block runs whether the databases were reserved, collided or a protection
			// step threw, so cleanup and reporting always follow discovery.
			try {
				// Turned to false only when another job instance already holds one of these
				// databases.
				boolean doesNotCollideWithExistingJobInstances = true;
				// Holding the lock across the check and the add keeps two tasks from both seeing
				// no active databases and both reserving the same ones.
				synchronized (resourceManager) {
					// Collision: the overlapping database names are logged against this job and
					// nothing is reserved, so activeResources stays empty.
					if (resourceManager.anyDbsAlreadyActive(sourceObjects)) {
						BackupResourceManager.OverlappingResources overlappingResources = resourceManager
								.findActiveDbsNeededBySource(sourceObjects, jobName);
						Set<String> overlappingResourceNames = overlappingResources.getNames();
						LogUtil.jobLogError(logger, LogMessages.DBS_ALREADY_ACTIVE_IN_ANOTHER_JOB,
								new Object[] { jobName, overlappingResourceNames });
						doesNotCollideWithExistingJobInstances = false;

					} else {
						// There are no active database names of databases belonging to this source
						// So let's add all these database names to the active database names set
						activeResources = resourceManager.addAllActiveDbs(sourceObjects, jobName);
					}
				}

				// Each step below depends on the previous one. Log backup is enabled before
				// protection, protected flags are set before cataloging, and logs are purged only
				// after the catalog step.
				if (doesNotCollideWithExistingJobInstances) {
					// Merge catalog and discovery data of this App Servers
					protectionDiscoveryHandler.mergeCatalogAndDsicovery(sourceObjects, discoveryObjects);

					// Print all selected database names
					printSelectedDatabases(sourceObjects);

					// Enable app log backup
					setupApplicationProgress(sourceObjects, ResourceSummaryInfo.ResourceStatusType.RUNNING,
							"LOG_BACKUP");
					// Log backups are enabled before the BACKUP phase is published and before any
					// database is protected.
					enableLogBackupHandler.enableLogBackups(sourceObjects, discoveryObjects, taskContext);
					onDemandLogBackupHandler.setUpLogBackupVolumeIfRequired(sourceObjectsAfterDiscovery,
							discoveryObjects, context);
					// Now all the databases are enabled for log backup if at all it was needed.
					setupApplicationProgress(sourceObjects, ResourceSummaryInfo.ResourceStatusType.RUNNING,
							"BACKUP");

					// Protect all the selected databases
					protectionHandler.performDatabaseProtections(sourceObjects, taskContext);

					// Create volume snapshots
					volumeSnapshotHandler.performDatabaseVolumeSnapshots(sourceObjects, taskContext);

					// Find databases that are protected
					findProtectedDatabases(sourceObjects);

					// Catalog that data
					protectionCatalogHandler.catalogProtectionData(sourceObjects, taskContext);

					// Purge database logs, after the catalog step
					purgeLogsHandler.purgeDatabaseLogs(sourceObjects, taskContext);

					// Perform any post backup operations
					postProtectionHandler.performPostBackup(sourceObjects, taskContext, appServerHrefs);

				} else {
					// Marks the collision so the status is computed from in-memory counts rather
					// than from catalog results.
					jobAlreadyExists = true;
				}
			} finally {
				// delete session ID from utilization table.
				TargetVolumeSharingHandler.removeSession(taskContext.getJobsessionContext().getSessionId().toString());

				// Replaces the progress total set before discovery with the number of databases
				// selected after discovery.
				updateSelectedDatabases(sourceObjects);

				// Remove all active database names associated with this job
				resourceManager.removeAllActiveResources(activeResources);

				// Find the successfully protected databases.
				// Report it in the job logs
				printProtectedDatabaseDetails(sourceObjects);

				// Find any enable log backup failures and report it as a partial failure
				findAndReportLogBackupOnlyFailures(sourceObjects);

				// Find the databases not protected and report them in the
				// job logs
				printUnProtectedDatabaseDetails(sourceObjects);

				// The reporting order is protected, log-backup-only failures, unprotected, then
				// skipped; the log-backup step sets the TASK_STATUS_PARTIAL flag that
				// setBackupTaskStatus reads later.
				printSkippedDatabases(sourceObjects);

				// Persist app progress
				performFinalProgressUpdate(sourceObjects, taskContext);
				// Runs after the absolute progress update; it ends by cleaning this job's entries
				// from the resource summary observer.
				completeJobProgressForDatabases(sourceObjects);
			}
		} finally {
			// Always runs, so every path, including early returns and exceptions, sets
			// TASK_COMPLETION_STATUS and adds a database statistics entry.
			setBackupTaskStatus(jobAlreadyExists, sourceObjects, taskContext);
			logDownloader.downloadLogs(context);
		}
	}

	/**
	 * Reads the job's action property, defaulting to "backup", and the policy snapshot's sub type.
	 * For sub types other than k8s and openshift it returns at once. The action value is cast to
	 * String, so a non-String property would throw ClassCastException.
	 */
	private void startBackupMessage() {

		JobsessionContext jc = taskContext.getJobsessionContext();
		Object subPolObj = jc.getProperty("action");
		String subPolicyType = (subPolObj != null) ? (String) subPolObj : "backup";

		String subType = jc.getPolicySnapshot().getSubType();

		if (!"k8s".equalsIgnoreCase(subType)
				&& !"openshift".equalsIgnoreCase(subType)) {
			return;
		}

	}

	/**
	 * The application type is taken from the first instance or group. The chosen message utility
	 * is stored both in this bean and in the job session property APPLICATION_MESSAGE_UTILS, so
	 * other code holding the session context reaches the same object.
	 */
	private void setupApplicationMessageUtils(SourceObjects sourceObjects) {
		// all databases that are returned from asset will be of same type
		String applicationType = getApplicationType(sourceObjects);

		applicationMessageUtils = applicationMessageUtilsFactory.getApplicationMessageUtils(applicationType);

		// save this handler in shared data object
		this.taskContext.getJobsessionContext().setProperty("APPLICATION_MESSAGE_UTILS",
				applicationMessageUtils);
	}

	/**
	 * Publishes a phase and status to the job observer with one of three keying schemes. Types
	 * listed as having no progress updates publish nothing. Instance-level types get one entry per
	 * instance, keyed by instance id. All other types get one entry per database, or one per
	 * database and partition. Every entry is registered first only if it is missing, so repeated
	 * phase calls reuse the same keys.
	 */
	private void setupApplicationProgress(final SourceObjects sourceObjects,
			ResourceSummaryInfo.ResourceStatusType status, String phase) {
		String applicationType = getApplicationType(sourceObjects);
		if (Arrays.asList(ApplicationHelperConstants.APPLICATION_TYPES_NO_PROGRESS_UPDATE).contains(applicationType)) {
			logger.info("Progress update is not supported for " + applicationType);
			return;
		}

		// setup and register job
		String jobId = taskContext.getJobsessionContext().getJobId();
		String jobSessionId = taskContext.getJobsessionContext().getSessionId().toString();

		String jobPk = jobObserverHandler.getJobPKForObserverService(jobId, jobSessionId);

		// If job already exists in jobSummaryObserver, we should not register job.
		if (!(jobObserverHandler.isJobRegisteredOnResourceSummaryObserver(jobPk))) {
			jobObserverHandler.registerJobOnResourceSummaryObserver(jobPk);
		}

		ResourceSummaryObserver jobSummaryObserver = jobObserverHandler.getResourcesSummaryByJobId(jobPk);

		if (Arrays.asList(ApplicationHelperConstants.APPLICATION_TYPES_INSTANCE_LEVEL_PROGRESS_UPDATE)
				.contains(applicationType)) {
			logger.info("Instance level progress update for " + applicationType);
			// In instance-level mode no database or partition entries are created; the method
			// returns after the instances.
			for (SourceInstanceInfo inst : sourceObjects.getInstances()) {
				ResourceSummaryInfo vs = getNewResourceSummaryInfo(inst, status, phase);
				vs.setResourcePk(inst.getId());
				if (!jobSummaryObserver.isResourceSummaryInfoRegistered(vs.getResourcePk())) {
					jobSummaryObserver.registerResourceSummaryInfo(vs.getResourcePk());
				}
				logger.info("Setting resource summary for [" + vs.getResourcePk() + "] to phase [" + phase + "]");
				jobSummaryObserver.updateResourceSummaryInfo(vs.getResourcePk(), vs);
			}
			return;
		}

		// register all databases under App Server
		// get partition info
		Map<String, List<PartitionInfo>> partitionsMap = new HashMap<>();
		// Discovery data is preferred over catalog data; an instance with neither maps to null
		// partitions and falls back to a database-only key.
		for (SourceInstanceInfo inst : sourceObjects.getInstances()) {
			InstanceInfo instanceInfo = (inst.getDiscoverInstanceInfo() != null) ? inst.getDiscoverInstanceInfo()
					: inst.getCatalogInstanceInfo();
			List<PartitionInfo> partitions = (instanceInfo != null) ? instanceInfo.getPartitions() : null;
			partitionsMap.put(inst.getId(), partitions);
		}

		// A database is linked to its instance's partitions through the DatabaseInfo instance pk,
		// which must match the SourceInstanceInfo id used as the map key.
		for (SourceDatabaseInfo db : sourceObjects.getDatabases()) {
			DatabaseInfo discoverDbInfo = (db.getDiscoverDatabaseInfo() != null) ? db.getDiscoverDatabaseInfo()
					: db.getCatalogDatabaseInfo();
			String instanceId = (discoverDbInfo != null) ? discoverDbInfo.getInstancePk() : null;
			List<PartitionInfo> partitions = (instanceId != null) ? partitionsMap.get(instanceId) : null;

			// With no partitions the key is just the database id, so it matches the key that
			// updateSkippedDatabaseProgressUpdates uses.
			if (partitions == null || partitions.size() == 0) {
				// Do not register with the partition pk.  Use only the database pk
				ResourceSummaryInfo vs = getNewResourceSummaryInfo(db, status, phase);
				vs.setResourcePk(db.getId());
				if (!jobSummaryObserver.isResourceSummaryInfoRegistered(vs.getResourcePk())) {
					jobSummaryObserver.registerResourceSummaryInfo(vs.getResourcePk());
				}
				logger.info("Setting resource summary for [" + vs.getResourcePk() + "] to phase [" + phase + "]");
				jobSummaryObserver.updateResourceSummaryInfo(vs.getResourcePk(), vs);
			} else {
				for (PartitionInfo partition : partitions) {
					ResourceSummaryInfo vs = getNewResourceSummaryInfo(db, status, phase);
					// The key joins the ids with an underscore: database "d1" with partitions "p1"
					// and "p2" yields keys "d1_p1" and "d1_p2". completeJobProgressForDatabases
					// must build the same strings to finalize these entries.
					vs.setResourcePk(db.getId() + "_" + partition.getId());
					vs.setPartitionId(partition.getId());
					if (!jobSummaryObserver.isResourceSummaryInfoRegistered(vs.getResourcePk())) {
						jobSummaryObserver.registerResourceSummaryInfo(vs.getResourcePk());
					}
					logger.info("Setting resource summary for [" + vs.getResourcePk() + "] to phase [" + phase + "]");
					jobSummaryObserver.updateResourceSummaryInfo(vs.getResourcePk(), vs);
				}
			}
		}
	}

	/**
	 * Builds a database summary entry. Location and host come only from discovery info; when
	 * discovery info is missing they stay null even if catalog info exists. Percentage, phase
	 * progress and total all start at -1.
	 */
	private ResourceSummaryInfo getNewResourceSummaryInfo(SourceDatabaseInfo db, ResourceSummaryInfo.ResourceStatusType status, String phase) 
	{
		ResourceSummaryInfo vs = new ResourceSummaryInfo();
		vs.setType(JobObserverConstants.SUMMARY_TYPE_DATABASE);
		vs.setResourceName(db.getName());
		vs.setSummaryStatus(status);
		vs.setResourcePhaseName(phase);
		String location = (db.getDiscoverDatabaseInfo() != null) ? db.getDiscoverDatabaseInfo().getLocation() : null;
		vs.setLocation(location);
		String host = (db.getDiscoverDatabaseInfo() != null) ? db.getDiscoverDatabaseInfo().getHost() : null;
		vs.setHost(host);
		vs.setPercentageCompleted(-1);
		vs.setResourcePhaseProgressPercentage(-1L);
		vs.setTotal(-1L);
		return vs;
	}

	/**
	 * Same as the database version but typed as an instance summary and without a host; location
	 * again comes only from discovery info.
	 */
	private ResourceSummaryInfo getNewResourceSummaryInfo(SourceInstanceInfo instance, ResourceSummaryInfo.ResourceStatusType status, String phase) 
	{
		ResourceSummaryInfo vs = new ResourceSummaryInfo();
		vs.setType(JobObserverConstants.SUMMARY_TYPE_INSTANCE);
		vs.setResourceName(instance.getName());
		vs.setSummaryStatus(status);
		vs.setResourcePhaseName(phase);
		String location = (instance.getDiscoverInstanceInfo() != null) ? instance.getDiscoverInstanceInfo().getLocation() : null;
		vs.setLocation(location);
		vs.setPercentageCompleted(-1);
		vs.setResourcePhaseProgressPercentage(-1L);
		vs.setTotal(-1L);
		return vs;
	}

	/**
	 * Writes the final status of each resource under the same keys that setupApplicationProgress
	 * registered. It then removes the job's summary data in a finally block, so cleanup happens
	 * even if an update throws. Entries missing at this point are registered first, so each
	 * resource gets a final state.
	 */
	private void completeJobProgressForDatabases(SourceObjects sourceObjects) {
		String applicationType = getApplicationType(sourceObjects);

		if (Arrays.asList(ApplicationHelperConstants.APPLICATION_TYPES_NO_PROGRESS_UPDATE).contains(applicationType)) {
			logger.info("Progress update is not supported for " + applicationType);
			return;
		}

		// cleanup and deregister job
		String jobId = taskContext.getJobsessionContext().getJobId();
		String jobSessionId = taskContext.getJobsessionContext().getSessionId().toString();

		String jobPk = jobObserverHandler.getJobPKForObserverService(jobId, jobSessionId);
		// The register-if-missing check repeats here because this can be the first observer call
		// for the job; progress setup may not have reached the observer before an exception.
		try {
			if (!jobObserverHandler.isJobRegisteredOnResourceSummaryObserver(jobPk)) {
				jobObserverHandler.registerJobOnResourceSummaryObserver(jobPk);
			}

			ResourceSummaryObserver jobSummaryObserver = jobObserverHandler.getResourcesSummaryByJobId(jobPk);

			if (Arrays.asList(ApplicationHelperConstants.APPLICATION_TYPES_INSTANCE_LEVEL_PROGRESS_UPDATE)
					.contains(applicationType)) {
				logger.info("Instance level progress update for " + applicationType);
				for (SourceInstanceInfo instance : sourceObjects.getInstances()) {

					// The instance status is derived from how many of its databases are protected
					// when the updater runs.
					UnaryOperator<ResourceSummaryInfo> updater = (info) -> {
						setInstanceLevelFinalProgress(instance, info);
						return info;
					};
					String resourcePk = instance.getId();

					if (!jobSummaryObserver.isResourceSummaryInfoRegistered(resourcePk)) {
						jobSummaryObserver.registerResourceSummaryInfo(resourcePk);
					}
					logger.info("Finalizing resource summary for [" + resourcePk + "]");
					jobSummaryObserver.updateResourceSummaryInfo(resourcePk, updater);
				}
				return;
			}

			// get partition info
			Map<String, List<PartitionInfo>> partitionsMap = new HashMap<>();
			for (SourceInstanceInfo inst : sourceObjects.getInstances()) {
				InstanceInfo instanceInfo = (inst.getDiscoverInstanceInfo() != null) ? inst.getDiscoverInstanceInfo()
						: inst.getCatalogInstanceInfo();
				List<PartitionInfo> partitions = (instanceInfo != null) ? instanceInfo.getPartitions() : null;
				partitionsMap.put(inst.getId(), partitions);
			}

			for (SourceDatabaseInfo db : sourceObjects.getDatabases()) {
				DatabaseInfo discoverDbInfo = (db.getDiscoverDatabaseInfo() != null) ? db.getDiscoverDatabaseInfo()
						: db.getCatalogDatabaseInfo();
				String instanceId = (discoverDbInfo != null) ? discoverDbInfo.getInstancePk() : null;
				List<PartitionInfo> partitions = (instanceId != null) ? partitionsMap.get(instanceId) : null;

				// A protected database becomes COMPLETE, or PARTIAL when log backup was selected
				// but failed. Otherwise it becomes SKIPPED when flagged skipped, and FAILED in
				// every other case. The same updater is applied to each partition key of the
				// database.
				UnaryOperator<ResourceSummaryInfo> updater = (info) -> {
					if (db.isProtected()) {
						// Protection success takes precedence over the skipped flag, so a database
						// flagged both protected and skipped ends as COMPLETE or PARTIAL.
						if (db.isLogBackupSelected() && !db.isLogBackupSuccess()) {
							// database is protected but enable log backup failed
							info.setSummaryStatus(ResourceSummaryInfo.ResourceStatusType.PARTIAL);
							info.setResourcePhaseName("COMPLETED_PARTIAL");
						} else {
							// database is protected and enable log backup succeeded or was not selected
							info.setSummaryStatus(ResourceSummaryInfo.ResourceStatusType.COMPLETE);
							info.setResourcePhaseName("COMPLETED");
						}
					}
					else if(db.isSkipped()) {
						info.setSummaryStatus(ResourceSummaryInfo.ResourceStatusType.SKIPPED);
						info.setResourcePhaseName("SKIPPED");
					} 
					else {
						info.setSummaryStatus(ResourceSummaryInfo.ResourceStatusType.FAILED);
						info.setResourcePhaseName("FAILED");
					}
					// An existing non-empty message is kept; the database's last error fills the
					// message only when none was set.
					if(info.getMessage() == null || info.getMessage().equals("")) {
						info.setMessage(db.getLastErrorMessage());
					}
					return info;
				};

				if (partitions == null || partitions.size() == 0) {
					// Do not register with the partition pk.  Use only the database pk
					String resourcePk = db.getId();
					if (!jobSummaryObserver.isResourceSummaryInfoRegistered(resourcePk)) {
						jobSummaryObserver.registerResourceSummaryInfo(resourcePk);
					}
					logger.info("Finalizing resource summary for [" + resourcePk + "]");
					jobSummaryObserver.updateResourceSummaryInfo(resourcePk, updater);
				} else {
					for (PartitionInfo partition : partitions) {
						String resourcePk = db.getId() + "_" + partition.getId();
						if (!jobSummaryObserver.isResourceSummaryInfoRegistered(resourcePk)) {
							jobSummaryObserver.registerResourceSummaryInfo(resourcePk);
						}
						logger.info("Finalizing resource summary for [" + resourcePk + "]");
						jobSummaryObserver.updateResourceSummaryInfo(resourcePk, updater);
					}
				}
			}
		} finally {
			// Runs after all updates, or after an exception, so the job's summary entries do not
			// outlive this task.
			jobObserverHandler.cleanResourceSummaryInfoByJobId(jobPk);
		}
	}

	/**
	 * Marks databases dropped by discovery as SKIPPED, matched by id. For example, ids a, b and c
	 * before and a and c after leave only b marked SKIPPED. Entries are always keyed by the bare
	 * database id, without a partition suffix. Any exception is caught and logged at info level,
	 * so a progress failure here never stops the backup.
	 */
	private void updateSkippedDatabaseProgressUpdates(SourceObjects sourceObjects, SourceObjects sourceObjectsAfterDiscovery)
	{
		try {
			String jobId = taskContext.getJobsessionContext().getJobId();
			String jobSessionId = taskContext.getJobsessionContext().getSessionId().toString();
			String jobPk = jobObserverHandler.getJobPKForObserverService(jobId, jobSessionId);

			if (!jobObserverHandler.isJobRegisteredOnResourceSummaryObserver(jobPk)) {
				jobObserverHandler.registerJobOnResourceSummaryObserver(jobPk);
			}
			ResourceSummaryObserver jobSummaryObserver = jobObserverHandler.getResourcesSummaryByJobId(jobPk);

			Set<SourceDatabaseInfo> dbsBeforeDiscovery = sourceObjects.getDatabases();
			Map<String, SourceDatabaseInfo> dbsBeforeDiscoveryMap = new HashMap<>();
			// Keying by id means two entries with the same id collapse into one, and the later one
			// wins.
			dbsBeforeDiscovery.forEach((db) -> dbsBeforeDiscoveryMap.put(db.getId(), db));

			Set<SourceDatabaseInfo> dbsAfterDiscovery = sourceObjectsAfterDiscovery.getDatabases();
			Map<String, SourceDatabaseInfo> dbsAfterDiscoveryMap = new HashMap<>();
			dbsAfterDiscovery.forEach((db) -> dbsAfterDiscoveryMap.put(db.getId(), db));

			Set<SourceDatabaseInfo> missingDbs = new HashSet<SourceDatabaseInfo>();
			// Only ids missing after discovery count; databases that newly appear after discovery
			// are not touched here.
			dbsBeforeDiscoveryMap.forEach((k, v) ->{
				if(dbsAfterDiscoveryMap.get(k) == null) missingDbs.add(v);
			});

			for(final SourceDatabaseInfo missingDb : missingDbs) {
				UnaryOperator<ResourceSummaryInfo> updater = (info) -> {
					info.setSummaryStatus(ResourceSummaryInfo.ResourceStatusType.SKIPPED);
					info.setResourcePhaseName("SKIPPED");
					return info;
				};

				String resourcePk = missingDb.getId();
				if(!jobSummaryObserver.isResourceSummaryInfoRegistered(resourcePk)) {
					jobSummaryObserver.registerResourceSummaryInfo(resourcePk);
				}

				logger.info("Updating skipped status for [" + resourcePk + "]");
				jobSummaryObserver.updateResourceSummaryInfo(resourcePk, updater);
			}
		}	
		catch(Exception e) {
			logger.info("Failed to update skiiped database(s) progress");
			logger.info("Exception stack trace:", e);
		}
	}

	/**
	 * Counts the instance's protected databases. For example, 3 of 3 gives COMPLETE, 2 of 3 gives
	 * PARTIAL and 0 of 3 gives FAILED. An instance with no databases is also FAILED.
	 */
	private void setInstanceLevelFinalProgress(SourceInstanceInfo instance, ResourceSummaryInfo info)
	{
		Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
		int totalSize = databases.size();
		if(totalSize == 0) {
			info.setSummaryStatus(ResourceSummaryInfo.ResourceStatusType.FAILED);
			info.setResourcePhaseName("FAILED");
			return;
		}

		List<SourceDatabaseInfo> protectedDBs = databases
				.stream()
				.filter (db -> db.isProtected())
				.collect( Collectors.toList());

		int protectedSize = protectedDBs.size();
		if (protectedSize == totalSize) {
			info.setSummaryStatus(ResourceSummaryInfo.ResourceStatusType.COMPLETE);
			info.setResourcePhaseName("COMPLETED");
			return;
		}

		if(protectedSize== 0) {
			info.setSummaryStatus(ResourceSummaryInfo.ResourceStatusType.FAILED);
			info.setResourcePhaseName("FAILED");
			return;
		}
		else {
			info.setSummaryStatus(ResourceSummaryInfo.ResourceStatusType.PARTIAL);
			info.setResourcePhaseName("COMPLETED_PARTIAL");
		}
	}

	/**
	 * Returns the type of whichever instance the set iterator yields first; the loops only ever
	 * read one element. It falls back to the first database group, and returns null when both sets
	 * are empty.
	 */
	private String getApplicationType(SourceObjects sourceObjects) {

		Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
		Iterator<SourceInstanceInfo> iterator = instances.iterator();

		while (iterator.hasNext()) {
			SourceInstanceInfo instance = iterator.next();
			return instance.getType();
		}

		Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
		Iterator<SourceDbGroupInfo> dbGroupIterator = dbGroups.iterator();

		while (dbGroupIterator.hasNext()) {
			SourceDbGroupInfo dbGroup = dbGroupIterator.next();
			return dbGroup.getType();
		}

		return null;
	}

	/**
	 * Each link of the chain is checked for null; when the snapshot is missing the fixed name
	 * "unknown" is returned.
	 */
	private String getJobName() {
		if (taskContext != null && taskContext.getJobsessionContext() != null
				&& taskContext.getJobsessionContext().getPolicySnapshot() != null) {
			return taskContext.getJobsessionContext().getPolicySnapshot().getName();
		}

		// Fallback when the policy snapshot is not available
		return "unknown";

	}

	/**
	 * Called in the finally block so the progress total matches the post-discovery selection even
	 * when protection failed.
	 */
	private void updateSelectedDatabases(SourceObjects sourceObjects) {
		// Now we have objects that are selected for protection
		int totalDatabases = Utils.getSelectedDatabasesCount(sourceObjects);
		Utils.updateJobProgressTotalDbs(taskContext, totalDatabases);
	}

	private void printSelectedDatabases(SourceObjects sourceObjects) {
		applicationMessageUtils.selectedResourcesMessage(sourceObjects);

	}

	/**
	 * A database becomes protected if any one of the three backup kinds succeeded. The checks only
	 * ever set the flag to true and never clear it.
	 */
	private void findProtectedDatabases(SourceObjects sourceObjects) {
		Set<SourceDatabaseInfo> allSourceDatabases = sourceObjects.getDatabases();

		for (SourceDatabaseInfo db : allSourceDatabases) {
			checkIfDatabaseProtectedByBliBackup(db);
			checkIfDatabaseProtectedBySnapshotBackup(db);
			checkIfDatabaseProtectedByObjectStorageBackup(db);
			// For other kind of protections, if needed, the check can be put here
		}

	}

	/**
	 * Any block-level agent error is appended before the success checks, so even a failed attempt
	 * leaves its message on the database. Protection requires both agent success and a snapshotted
	 * target volume.
	 */
	private void checkIfDatabaseProtectedByBliBackup(SourceDatabaseInfo db) {
		SourceDatabaseInfo.BliBackupInfo bliBackupInfo = db.getBliBackupInfo();
		if (bliBackupInfo == null) {
			return;
		}
		String lastErrorMessage = bliBackupInfo.getLastErrorMessage();
		if (lastErrorMessage != null) {
			db.appendToLastErrorMessage(lastErrorMessage);
		}

		if (!bliBackupInfo.isBliAgentBackupSuccess()) {
			return;
		}

		if (!bliBackupInfo.isTargetVolumeSnapshotted()) {
			return;
		}

		db.setProtected(true);
	}

	/**
	 * Agent snapshot success alone marks the database protected.
	 */
	private void checkIfDatabaseProtectedBySnapshotBackup(SourceDatabaseInfo db) {
		SourceDatabaseInfo.SnapshotBackupInfo snapshotBackupInfo = db.getSnapshotBackupInfo();
		if (snapshotBackupInfo == null) {
			return;
		}

		if (!snapshotBackupInfo.isAgentSnapshotBackupSuccess()) {
			return;
		}

		db.setProtected(true);
	}

	/**
	 * Object storage success alone marks the database protected.
	 */
	private void checkIfDatabaseProtectedByObjectStorageBackup(SourceDatabaseInfo db) {
		SourceDatabaseInfo.ObjectStorageBackupInfo objectStorageBackupInfo = db.getObjectStorageBackupInfo();
		if (objectStorageBackupInfo == null) {
			return;
		}

		if (!objectStorageBackupInfo.isObjectStorageBackupSuccess()) {
			return;
		}

		db.setProtected(true);
	}

	/**
	 * Computes the final progress from every source database, across instances and groups, and
	 * writes it as absolute job progress.
	 */
	private void performFinalProgressUpdate(SourceObjects sourceObjects, TaskContext taskContext) {
		Set<SourceDatabaseInfo> allSourceDbs = Utils.getAllSourceDatabases(sourceObjects);
		Utils.ProgressInfo progressInfo = Utils.getFinalProgressInfo(taskContext, allSourceDbs);
		Utils.updateAbsJobProgress(taskContext, progressInfo);
	}

	/**
	 * Sets the task status and adds a database statistics entry to the JOB_STATISTICS list in the
	 * job session. That list must already exist, because it is read and appended to without a null
	 * check. After a collision the counts come from the in-memory objects; otherwise they come
	 * from the catalog for this session, and the total is the sum of the two.
	 */
	@SuppressWarnings("unchecked")
	private void setBackupTaskStatus(Boolean jobAlreadyExists, SourceObjects sourceObjects, TaskContext taskContext) 
	{
		List<JobSessionResourceStatistics> statistics = (List<JobSessionResourceStatistics>) taskContext
				.getJobsessionContext().getProperty("JOB_STATISTICS");

		int totalDatabases = 0;
		int protectedDbs = 0;
		int unProtectedDbs = 0;


		if (jobAlreadyExists) {
			totalDatabases = Utils.getSelectedDatabasesCount(sourceObjects);
			protectedDbs = getProtectedDatabasesCount(sourceObjects);
			unProtectedDbs = getUnProtectedDatabasesCount(sourceObjects);
		} 
		else {
			protectedDbs = Utils.getCompletedDatabasesForJobSessionFromCatalog(taskContext.getJobsessionContext().getSessionId(), taskContext.getJobsessionContext()).intValue();
			unProtectedDbs = Utils.getFailedDatabasesForJobSessionsFromCatalog(taskContext.getJobsessionContext().getSessionId(), taskContext.getJobsessionContext()).intValue();
			totalDatabases = protectedDbs + unProtectedDbs;
		}

		XSBStatus status;
		// Status rules: 0 total is PARTIAL, 0 protected is FAILED, 0 unprotected is COMPLETED, and
		// anything else is PARTIAL. For example, 5 protected and 0 failed is COMPLETED, while 3
		// protected and 2 failed is PARTIAL.
		if (totalDatabases == 0)
			status = XSBStatus.PARTIAL; // In case they are no selected databases
		else if (protectedDbs == 0)
			status = XSBStatus.FAILED; // In case of no databases were protected
		else if (unProtectedDbs == 0)
			status = XSBStatus.COMPLETED; // All the databases were protected
		else
			status = XSBStatus.PARTIAL; // There are some unprotected databases.

		// even though task status is complete, some times there are some issues to indicate that the task is partial. 
		// One such issue is enable log backup failure. 
		if( XSBStatus.COMPLETED == status) {

			// The TASK_STATUS_PARTIAL flag is set by findAndReportLogBackupOnlyFailures. It
			// downgrades COMPLETED to PARTIAL, because protected databases with failed log backup
			// still count as protected in the totals.
			Object objStatusPartial = taskContext.getProperty("TASK_STATUS_PARTIAL");

			if(objStatusPartial != null && objStatusPartial instanceof Boolean) {
				boolean statusPartial = (Boolean) objStatusPartial;
				if(statusPartial) {
					status = XSBStatus.PARTIAL;

					Collection<String> reasons = Utils.getPartialResonsMessages(taskContext);
					if(reasons != null && reasons.size() > 0) {
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.TASK_STATUS_PARTIAL_REASON.toString(), new Object [] {reasons});
					}
				}
			}

		}

		JobSessionResourceStatistics dbStatistics = new JobSessionResourceStatistics();
		dbStatistics.setResourceType(JobSessionResourceStatistics.ResourceType.database);
		dbStatistics.setSuccess(protectedDbs);
		dbStatistics.setFailed(unProtectedDbs);
		dbStatistics.setTotal(totalDatabases);
		statistics.add(dbStatistics);
		// A rerun is allowed only for a mix of successes and failures with a non-FAILED status.
		// For example, 3 protected and 2 failed out of 5 is rerunnable, while 0 of 5 or 5 of 5 is
		// not.
		if(status != XSBStatus.FAILED && unProtectedDbs > 0 && totalDatabases - unProtectedDbs > 0) {
			taskContext.getJobsessionContext().setRerunnable(true);
		}
		else {
			taskContext.getJobsessionContext().setRerunnable(false);
		}

		taskContext.setProperty("TASK_COMPLETION_STATUS", status);
	}

	private void printProtectedDatabaseDetails(SourceObjects sourceObjects) {
		applicationMessageUtils.printProtectedDatabaseDetails(sourceObjects);

	}

	/**
	 * Cancellation messages are added first so that unprotected databases without an error still
	 * show a reason when printed.
	 */
	private void printUnProtectedDatabaseDetails(SourceObjects sourceObjects) {
		addCancellationMessages(sourceObjects);
		applicationMessageUtils.printUnProtectedDatabaseDetails(sourceObjects);

	}

	private void printSkippedDatabases(SourceObjects sourceObjects) {
		applicationMessageUtils.printSkippedDatabases(sourceObjects);		
	}

	/**
	 * Applies only when cancellation was requested. It adds the cancel text to every unprotected
	 * database that has no error yet, so existing errors are kept unchanged.
	 */
	private void addCancellationMessages(SourceObjects sourceObjects) {
		if (!JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return;
		}

		Set<SourceDatabaseInfo> allSourceDbs = Utils.getAllSourceDatabases(sourceObjects);

		for (SourceDatabaseInfo db : allSourceDbs) {
			if (db.isProtected()) {
				continue;
			}

			if (db.getLastErrorMessagesCount() != 0) {
				continue;
			}

			db.appendToLastErrorMessage("Backup was cancelled by user");
		}
	}

	/**
	 * Finds databases that are protected and had log backup selected but where log backup failed,
	 * in both instances and groups. It logs each one with its container name, then sets
	 * TASK_STATUS_PARTIAL and adds a partial reason once for each container that has at least one
	 * such database. It does nothing unless the job has log backup enabled.
	 */
	private void findAndReportLogBackupOnlyFailures(SourceObjects sourceObjects) {
		if (!Utils.isJobWithEnableLogBackup(sourceObjects, taskContext, messageSource)) {
			return;
		}

		Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
		for (SourceInstanceInfo instance : instances) {
			Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();

			List<String> unProtectedDbNames = new ArrayList<>();

			for (SourceDatabaseInfo db : databases) {

				if (!db.isProtected()) {
					continue;
				}

				if (!db.isLogBackupSelected()) {
					continue;
				}

				if (db.isLogBackupSuccess()) {
					continue;
				}

				Optional<String> error = Optional.ofNullable(db.getLastErrorMessage());
				// Keeps the text after the first colon. For example, "E1:disk full" becomes "disk
				// full", text without a colon is kept whole, and a null error becomes "None".
				String[] dberror = error.orElse("None:None").split(":", 2);
				unProtectedDbNames.add(db.getName() + " [" + dberror[dberror.length - 1]);
			}

			if (unProtectedDbNames.size() == 0) {
				continue;
			}

			for (String db : unProtectedDbNames) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.ENABLE_LOG_BACKUP_FAILED.toString(), new Object[] { instance.getName(), db });
			}

			taskContext.setProperty("TASK_STATUS_PARTIAL", true);
			String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_PARTAIL_REASON_ENABLE_LOG_BACKUP_FAILED);
			Utils.addToTaskPartialResonsMessages(taskContext, message);
		}

		// Same check as for instances, repeated for database groups, with the group name in the
		// log entry.
		Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
		for (SourceDbGroupInfo dbGroup : dbGroups) {
			Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();

			List<String> unProtectedDbNames = new ArrayList<>();
			for (SourceDatabaseInfo db : databases) {
				if (!db.isProtected()) {
					continue;
				}

				if (!db.isLogBackupSelected()) {
					continue;
				}

				if (db.isLogBackupSuccess()) {
					continue;
				}

				Optional<String> error = Optional.ofNullable(db.getLastErrorMessage());
				String[] dberrors = error.orElse("None:None").split(":", 2);
				unProtectedDbNames.add(db.getName() + " [" + dberrors[dberrors.length - 1]);
			}

			if (unProtectedDbNames.size() == 0) {
				continue;
			}

			for (String db : unProtectedDbNames) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.ENABLE_LOG_BACKUP_FAILED.toString(), new Object[] { dbGroup.getName(), db });
			}

			taskContext.setProperty("TASK_STATUS_PARTIAL", true);
			String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_PARTAIL_REASON_ENABLE_LOG_BACKUP_FAILED);
			Utils.addToTaskPartialResonsMessages(taskContext, message);
		}

	}

	/**
	 * Counts over sourceObjects.getDatabases(); setBackupTaskStatus uses it only on the collision
	 * path.
	 */
	private int getProtectedDatabasesCount(SourceObjects sourceObjects) {
		int protectedDbs = 0;
		Set<SourceDatabaseInfo> allDatabases = sourceObjects.getDatabases();

		for (SourceDatabaseInfo db : allDatabases) {
			if (db.isProtected()) {
				protectedDbs++;
			}
		}
		return protectedDbs;
	}

	/**
	 * Complement of getProtectedDatabasesCount over the same set, so the two results always add up
	 * to its size.
	 */
	private int getUnProtectedDatabasesCount(SourceObjects sourceObjects) {
		int unProtectedDbs = 0;
		Set<SourceDatabaseInfo> allDatabases = sourceObjects.getDatabases();

		for (SourceDatabaseInfo db : allDatabases) {
			if (!db.isProtected()) {
				unProtectedDbs++;
			}
		}
		return unProtectedDbs;
	}

	/**
	 * Counts databases flagged skipped in the same set.
	 */
	private long getSkippedDatabasesCount(SourceObjects sourceObjects) {
		return sourceObjects.getDatabases().stream().filter((db) -> db.isSkipped()).count();
	}

}
