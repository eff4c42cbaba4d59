/*
 * Backs up a task's source instances and database groups. It reads a cap on concurrent servers,
 * builds backup job descriptors grouped by application server and job group, and hands them to a
 * backup thread pool. It then waits for the pool and releases the target volumes it used. Target
 * volume handlers are shared between runs through TargetVolumeSharingHandler under a lock on this
 * class, and each handler set up here is recorded in allTargetVolumeHandlers for cleanup.
 * performDatabaseProtections fixes the call order, and taskContext must be set first because
 * almost every step reads it. A static helper looks up an earlier backup target volume in the
 * recovery catalog.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.ApplicationCalUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.RestApiUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDbGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupThreadPool.BliBackupJobInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.application.cal.protection.ProtectionCommonUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.protection.ProtectionHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.BackupTargetVolumeHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.BackupTargetVolumeHandler.TargetOptions;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.BackupTargetVolumeHandlerCifs;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.BackupTargetVolumeHandlerNfs;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.TargetVolumeSharingHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.TargetVolumeThreadPool;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.TargetVolumeThreadPool.TargetVolumeInfo;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each getBean call a new instance, so the per-run fields below (task
 * context, job map, pool, handler map) belong to a single protection run.
 */
@Component
@Scope("prototype")
public class BliBackupProtectionHandler implements ApplicationContextAware, ProtectionHandler {

	/**
	 * Injected by Spring through setApplicationContext. It is used to create prototype beans with
	 * constructor arguments, such as the backup and target volume thread pools.
	 */
	private ApplicationContext applicationContext;

	private static final Logger logger = LoggerFactory.getLogger(BliBackupProtectionHandler.class);

	/**
	 * Assigned at the start of performDatabaseProtections; every later step reads the job session
	 * and cancel state from it, so it must not be null when they run.
	 */
	private TaskContext taskContext;

	/**
	 * Nested by application server, then by job group name, then the set of jobs for that pair.
	 * The group key is null when job groups are not honored, which HashMap permits. Each innermost
	 * set is submitted to the pool as one unit.
	 */
	private Map<AppServerInfo, Map<String, Set<BliBackupJobInfo>>> appServersAndBackupJobInfos = new HashMap<AppServerInfo, Map<String, Set<BliBackupJobInfo>>>();

	private BliBackupThreadPool bliBackupThreadPool;

	/**
	 * Keyed by target volume primary key and consumed by cleanupAllTargetVolumes.
	 * ConcurrentHashMap rejects null keys and values, so only a non-null key and handler can be
	 * stored.
	 */
	private Map<String, BackupTargetVolumeHandler> allTargetVolumeHandlers = new ConcurrentHashMap<String, BackupTargetVolumeHandler>();

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private RestApiUtils restApiUtils;

	@Autowired
	private ApplicationCalUtils applicationCalUtils;

	/**
	 * Holds the property value as a string. init may replace it with a stored preference, and
	 * getMaxBackupThreads parses it.
	 */
	@Autowired
	@Value("${application.protection.blibackup.maxconcurrentservers}")
	private String maxConcurrentServers;

	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;

	@Autowired
	private ProtectionCommonUtils protectionCommonUtils;

	/**
	 * init reads the factory only once, after injection, so a factory set later does not change
	 * maxConcurrentServers.
	 */
	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}

	@PostConstruct
	private void init() {
		// A non-null preference overrides the property value. A missing preference leaves the
		// property in place, and any exception, including a value that is not an Integer and fails
		// the cast, is swallowed so the property value stays.
		try {
			final PreferenceService preferenceService = this.preferenceServiceFactory.getService();
			final Integer value = (Integer) preferenceService.getValue("pref.application.protection.blibackup.maxconcurrentservers");
			if (value != null) {
				maxConcurrentServers = value.toString();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void performDatabaseProtections(SourceObjects sourceObjects, TaskContext taskContext) {
		// Must come first, because cleanup, volume setup and cancel checks all read this field.
		this.taskContext = taskContext;

		// Logs the shared-volume state before the run; cleanupAllTargetVolumes prints it again
		// afterwards, so the two outputs can be compared.
		TargetVolumeSharingHandler.printCurrentInfo();

		// The pool has to exist before submitAllBliBackupJobs calls it.
		initThreadPool();

		createAllBliBackupJobs(sourceObjects);

		submitAllBliBackupJobs();

		// Blocks until the pool ends, so target volumes are cleaned up only after no job can still
		// be writing to them.
		waitForAllBackupJobsToFinish();

		cleanupAllTargetVolumes();
	}

	private void initThreadPool() {
		// Zero means the setting was absent or could not be parsed, and it is logged as no
		// throttling. A negative value also takes the else branch. Either way the number is passed
		// unchanged to the pool.
		int maxThreads = getMaxBackupThreads();
		if (maxThreads > 0) {
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, //$NON-NLS-1$
					LogMessages.BACKUP_MAX_CONCURRENT_SERVERS.toString(), maxThreads);
		} else {
			logger.info("No throttling for maximum concurrent backups"); //$NON-NLS-1$
		}
		// The argument form of getBean passes maxThreads to the pool's constructor, and the
		// prototype scope yields a new pool for this run.
		bliBackupThreadPool = this.applicationContext.getBean(BliBackupThreadPool.class, maxThreads);

	}

	/**
	 * Returns 0 when the setting is null or not an integer. For example, "4" gives 4, while "abc"
	 * logs an error and gives 0.
	 */
	private int getMaxBackupThreads() {
		int maxThreads = 0;
		if (maxConcurrentServers == null) {
			return maxThreads;
		}
		try {
			maxThreads = Integer.parseInt(maxConcurrentServers);
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.BACKUP_MAX_CONCURRENT_SERVERS_GET_FAILED.toString(), e.getLocalizedMessage());
		}
		return maxThreads;
	}

	private void submitAllBliBackupJobs() {
		try {
			// A single try wraps both loops, so an exception from one submission stops every later
			// submission. Jobs already submitted still run and are waited on.
			for (Map.Entry<AppServerInfo, Map<String, Set<BliBackupJobInfo>>> oneServerAndBackupJobInfo : this.appServersAndBackupJobInfos
					.entrySet()) {
				Map<String, Set<BliBackupJobInfo>> groupsAndBackupJobInfos = oneServerAndBackupJobInfo.getValue();
				for (Map.Entry<String, Set<BliBackupJobInfo>> onegroupAndBackupJobInfos : groupsAndBackupJobInfos.entrySet()) {
					Set<BliBackupJobInfo> bliBackupJobInfos = onegroupAndBackupJobInfos.getValue();
					this.bliBackupThreadPool.submitBliBackupJob(bliBackupJobInfos);
				}
			}
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.FAILED_SUBMIT_DATABASE_BACKUP.toString(), e.getLocalizedMessage());
		}
	}

	private void waitForAllBackupJobsToFinish() {
		this.bliBackupThreadPool.shutdownAndWaitForTermination();
	}

	private void cleanupAllTargetVolumes() {
		// The session id identifies this run in the sharing cache, so only this session's claim on
		// each volume is released.
		String sessionId = this.taskContext.getJobsessionContext().getSessionId().toString();
		for (Entry<String, BackupTargetVolumeHandler> targetVolumeHandlerEntry : this.allTargetVolumeHandlers.entrySet()) {
			String volumeId = targetVolumeHandlerEntry.getKey();
			BackupTargetVolumeHandler targetVolumeHandler = targetVolumeHandlerEntry.getValue();

			// Cleanup of the volume runs outside the lock; only the cache update below is
			// serialized, with the same class lock that guards adds in
			// setupBackupTargetVolumeHandler.
			targetVolumeHandler.cleanupTargetVolume(taskContext);

			// check if we can cleanup the targetvolumehandle from the cache
			synchronized (BliBackupProtectionHandler.class) {
				TargetVolumeSharingHandler.removeBackupTargetVolumeHandlerIfLast(volumeId, sessionId);
			}
		}
		TargetVolumeSharingHandler.printCurrentInfo();
	}

	/**
	 * count is a running sequence number, starting at 0, shared by instances and database groups.
	 * For example, an instance with two servers and no job groups sets up its volume with 0, and
	 * its jobs get 0 and 1; the next instance then starts at 2.
	 */
	private void createAllBliBackupJobs(SourceObjects sourceObjects) {
		Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
		Integer count = 0;
		for (SourceInstanceInfo instance : instances) {
			// Checked before each instance. Returning keeps the jobs already built, and
			// performDatabaseProtections still submits and waits for them.
			if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
				return;
			}
			try {
				InstanceInfo discoverInstanceInfo = instance.getDiscoverInstanceInfo();
				// Without discovery data the instance cannot be backed up; it is logged and
				// skipped, and no volume is set up for it.
				if (discoverInstanceInfo == null) {
					LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.FAILED_FIND_INSTANCE_APPLICATION_SERVER.toString(), instance.getName());
					continue;
				}

				// When true, each job group becomes its own job on every server and gets its own
				// target volume, rather than one job per server.
				boolean oneCommandPerJobGroup = Utils.isOneCommandPerJobGroupRequired(discoverInstanceInfo, "backup"); //$NON-NLS-1$

				Set<String> backupJobGroups = Utils.getDatabaseBackupGroups(instance);

				Collection<AppServerInfo> appServers = this.protectionCommonUtils.getAppServersForInstance(instance, "backup"); //$NON-NLS-1$
				// If no backup nodes found in the agent properties use allowed ips from the app servers
				Collection<String> allowedIps = Utils.getAllowedIpsFromAgent(instance, "backup"); //$NON-NLS-1$
				// Allowed IPs set on the agent take priority; otherwise the union of every app
				// server's IPs is used.
				if ((allowedIps == null) || (allowedIps.size() == 0)) {
					allowedIps = new HashSet<>();
					for (AppServerInfo appServer : appServers) {
						allowedIps.addAll(appServer.getAppServerIps());
					}
				}

				// The returned map is keyed by job group name, or by a single null key when job
				// groups are not honored. One map is shared by all of this instance's jobs.
				Map<String, BackupTargetVolumeHandler> backupTargetVolumeHandlers = setupBackupTargetVolumeHandlers(instance, allowedIps, count);

				for (AppServerInfo appServer : appServers) {
					// For example, two servers and three job groups give six jobs and advance
					// count by six.
					if (oneCommandPerJobGroup) {
						for (String backupJobGroup : backupJobGroups) {
							BliBackupJobInfo bliBackupJobInfo = new BliBackupJobInfo(this.taskContext, appServer, instance, count++,
									backupTargetVolumeHandlers);
							bliBackupJobInfo.setHonorJobGroup(true);
							bliBackupJobInfo.setJobGroupToBackup(backupJobGroup);
							addToAppServersAndBackupJobInfos(appServer, bliBackupJobInfo, backupJobGroup);
						}
					} else {
						// One job covers the whole instance on this server and is filed under the
						// null group key.
						BliBackupJobInfo bliBackupJobInfo = new BliBackupJobInfo(this.taskContext, appServer, instance, count++,
								backupTargetVolumeHandlers);
						addToAppServersAndBackupJobInfos(appServer, bliBackupJobInfo, null);
					}
				}
			} catch (Exception e) {
				// A failure is confined to this instance. The message is appended to each of its
				// databases, logged, and progress info built from those databases is reported to
				// the task, and then the loop moves on to the next instance.
				String message = LogUtil.getMessage(null, LogMessages.BACKUP_FAILED_INSTANCE.toString(),
						instance.getName(), e.getLocalizedMessage());
				Utils.appendErrorMessageToAllDatabases(instance.getSourceDatabases(), message);
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.BACKUP_FAILED_INSTANCE.toString(),
						instance.getName(), e.getLocalizedMessage());
				logger.info(e.getLocalizedMessage(), e);
				Utils.ProgressInfo progressInfo = Utils.getProgressInfo(instance.getSourceDatabases(), null);
				Utils.updateIncJobProgress(this.taskContext, progressInfo);
			}

		}

		// Database groups run after instances and continue the same count, so sequence numbers do
		// not repeat within a run.
		Set<SourceDbGroupInfo> databaseGroups = sourceObjects.getDatabaseGroups();
		for (SourceDbGroupInfo dbGroup : databaseGroups) {
			try {
				if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
					return;
				}
				// Groups missing from discovery are skipped, which keeps getDiscoverDbGroupInfo
				// non-null for getAppServerForDatabaseGroup.
				if (dbGroup.getDiscoverDbGroupInfo() == null) {
					logger.info("Failed to find db group from discovery output " + dbGroup.getName() + " Skipping from backup"); //$NON-NLS-1$
					continue;
				}
				// protectDatabaseGroup returns the advanced counter, because reassigning an
				// Integer parameter inside it is not seen by this caller.
				count = protectDatabaseGroup(dbGroup, count);
			} catch (Exception e) {
				// Any exception, including the XSBException thrown when a group has no active
				// servers, marks all of the group's databases with the message and lets the next
				// group proceed.
				String message = LogUtil.getMessage(null, LogMessages.BACKUP_FAILED_DATABASE_GROUP.toString(),
						dbGroup.getName(), e.getLocalizedMessage());
				Utils.appendErrorMessageToAllDatabases(dbGroup.getSourceDatabases(), message);
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.BACKUP_FAILED_DATABASE_GROUP.toString(),
						dbGroup.getName(), e.getLocalizedMessage());
				logger.info(e.getLocalizedMessage(), e);
			}
		}

	}

	/**
	 * Uses count only as the setup sequence number and never advances it. With no discovery data
	 * it returns an empty map.
	 */
	private Map<String, BackupTargetVolumeHandler> setupBackupTargetVolumeHandlers(SourceInstanceInfo sourceInstance,
			Collection<String> allowedIps, Integer count) {
		Map<String, BackupTargetVolumeHandler> instanceTargetVolumeHandlers = new HashMap<String, BackupTargetVolumeHandler>();

		InstanceInfo discoverInstanceInfo = sourceInstance.getDiscoverInstanceInfo();
		if (discoverInstanceInfo == null) {
			return instanceTargetVolumeHandlers;
		}

		boolean oneCommandPerJobGroup = Utils.isOneCommandPerJobGroupRequired(discoverInstanceInfo, "backup"); //$NON-NLS-1$
		if (oneCommandPerJobGroup) {
			// Creates a new pool bean with argument 5 for this instance. Each request is built
			// with the same count and one database id, and results are read only after
			// shutdownAndWaitForTermination returns.
			TargetVolumeThreadPool targetVolumeThreadPool = this.applicationContext.getBean(
					TargetVolumeThreadPool.class, 5);

			List<TargetVolumeInfo> targetVolumeInfos = new ArrayList<TargetVolumeInfo>();

			Set<SourceDatabaseInfo> sourceDatabases = sourceInstance.getSourceDatabases();
			for (SourceDatabaseInfo databaseInfo : sourceDatabases) {
				// Databases without discovery data get no setup request, so no volume.
				if (databaseInfo.getDiscoverDatabaseInfo() == null) {
					continue;
				}
				TargetVolumeInfo targetVolumeInfo = new TargetVolumeInfo(this.taskContext, sourceInstance, allowedIps, count, databaseInfo.getId());
				targetVolumeThreadPool.submitTargetVolumeSetupRequest(targetVolumeInfo);
				targetVolumeInfos.add(targetVolumeInfo);
			}
			// Blocks until every setup request has finished, which the result loop below relies
			// on.
			targetVolumeThreadPool.shutdownAndWaitForTermination();

			for (TargetVolumeInfo targetVolumeInfo : targetVolumeInfos) {
				BackupTargetVolumeHandler backupTargetVolumeHandler = targetVolumeInfo.getBackupTargetVolumeHandler();
				// A request that produced no handler adds nothing, so its job group has no entry
				// in either map.
				if (backupTargetVolumeHandler != null) {
					instanceTargetVolumeHandlers.put(targetVolumeInfo.getJobGroupName(), backupTargetVolumeHandler);
					this.allTargetVolumeHandlers.put(targetVolumeInfo.getTargetVolumePk(), backupTargetVolumeHandler);
				}
			}
		} else {
			BackupTargetVolumeHandler targetVolumeHandler = setupBackupTargetVolumeHandler(sourceInstance, allowedIps,
					count, null);
			// HashMap allows the null key, which marks the single volume used when job groups are
			// not honored.
			instanceTargetVolumeHandlers.put(null, targetVolumeHandler);

		}
		return instanceTargetVolumeHandlers;
	}

	/**
	 * A null storage server counts as no encryption; the result is logged in both cases.
	 */
	private boolean useTransportEncryption(StorageServer storageServer) {
		boolean useEnryption = false;
		if (storageServer != null && storageServer.isTransportEncryptionEnabled()) {
			useEnryption = true;
		}

		if (useEnryption) {
			logger.info("Mount: vSnap Storage Server has transport encryption enabled.");
		} else {
			logger.info("Mount: vSnap Storage Server has transport encryption disabled.");
		}

		return useEnryption;
	}

	/**
	 * The volume key comes from the instance, task and job group. Under the class lock, a handler
	 * already registered for this key and session is reused; otherwise one is picked from the
	 * candidates and registered. The chosen handler is then set up for use and recorded for
	 * cleanup.
	 */
	private BackupTargetVolumeHandler setupBackupTargetVolumeHandler(SourceInstanceInfo sourceInstance,
			Collection<String> allowedIps, Integer count, String jobGroupName) {
		String targetVolumePk = Utils.getBliBackupTargetVolumePk(sourceInstance, this.taskContext, jobGroupName);
		String sessionId = this.taskContext.getJobsessionContext().getSessionId().toString();

		BackupTargetVolumeHandler targetVolumeHandler = null;
		List<BackupTargetVolumeHandler> targetVolumeHandlerList = null;
		TargetOptions targetOptions = new TargetOptions(sourceInstance.getUsedSize(), count, false, allowedIps,
				targetVolumePk, Collections.<String> emptySet());

		// create the target volume handler only if it not already created and
		// can be shared
		synchronized (BliBackupProtectionHandler.class) {
			// The lookup and the add below share one synchronized block, so two threads with the
			// same key and session cannot both create a handler.
			targetVolumeHandler = TargetVolumeSharingHandler.getBackupTargetVolumeHandler(targetVolumePk, sessionId);
			if (targetVolumeHandler == null) {
				targetVolumeHandlerList = this.applicationCalUtils
						.getAllTargetVolumeHandlers(sourceInstance, "backup", this.taskContext); //$NON-NLS-1$
				// With several candidates, each one is set up with the flag false and its storage
				// server is queried. The first CIFS handler on an encrypting server, or the first
				// NFS handler on a non-encrypting server, wins. For example, with [NFS, CIFS] and
				// encryption on, NFS is probed and passed over, then CIFS is chosen. If none
				// match, the handler stays null.
				if (targetVolumeHandlerList.size() > 1) {
					boolean isSecureComm = false;
					StorageServer stgServer = null;
					
					for (BackupTargetVolumeHandler tgtVolumeHandler : targetVolumeHandlerList) {
						tgtVolumeHandler.setupTargetVolume(targetOptions, this.taskContext, false);
						stgServer = tgtVolumeHandler.getTargetVolumeStorageServer(targetOptions, this.taskContext);
						
						if (this.useTransportEncryption(stgServer)) {
							// CIFS should use transport encryption
							if (tgtVolumeHandler instanceof BackupTargetVolumeHandlerCifs) {
								targetVolumeHandler = tgtVolumeHandler;
								isSecureComm = true;
								break;
							}
						} else {
							// NFS does not use transport encryption
							if (tgtVolumeHandler instanceof BackupTargetVolumeHandlerNfs) {
								targetVolumeHandler = tgtVolumeHandler;
								isSecureComm = false;
								break;
							}
						}
					}
					
					// stgServer holds the last server probed, which is the chosen one on a match
					// and otherwise the last candidate.
					String hostname = "unknown";  //$NON-NLS-1$
					if (stgServer != null) {
						hostname = stgServer.getHostAddress();
						
					}
					
					if (isSecureComm) {
						LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.DATA_TRANSPORT_USE_ENCRYPTION, hostname); //$NON-NLS-1$
					} else {
						LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.DATA_TRANSPORT_USE_NORMAL, hostname); //$NON-NLS-1$
					}

				} else if (targetVolumeHandlerList.size() == 1) {
					targetVolumeHandler = targetVolumeHandlerList.get(0);
				}
				// Registers the result for this key and session, so later calls with the same key
				// and session find it at the lookup above.
				TargetVolumeSharingHandler.addBackupTargetVolumeHandler(targetVolumePk, sessionId, targetVolumeHandler);
			}
		}

		// The XSBException propagates to the per-instance catch in createAllBliBackupJobs, which
		// marks that instance's databases as failed.
		if (targetVolumeHandler == null) {
			// cannot find a storage server that can be used as a target volume
			String message = this.messageSource.getMessage(
					XSBEnv.getLogLocale(),
					LogMessages.FAILED_FIND_STORAGE_SERVER);
			throw new XSBException(message);
		}

		// Runs for both new and reused handlers, with the flag true, outside the lock. It is then
		// recorded here so cleanupAllTargetVolumes releases it.
		targetVolumeHandler.setupTargetVolume(targetOptions, this.taskContext, true);
		this.allTargetVolumeHandlers.put(targetVolumePk, targetVolumeHandler);

		return targetVolumeHandler;
	}

	/**
	 * Queries the recovery catalog for a volume whose pk matches this instance, task and group. It
	 * returns the record only when exactly one is found; zero or several matches log the same
	 * message and return null.
	 */
	public static VolumeInfo getBackupTargetVolumeInfoForInstance(SourceInstanceInfo sourceInstance,
			TaskContext taskContext, EnumMessageSource messageSource, String groupId) {

		ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext()
				.getProperty("RECOVERY_CATALOG_PROVIDER"); //$NON-NLS-1$

		// The filter is a list holding one map whose values already carry quotes. Its toString
		// output becomes the query string, for example [{op="=", property="pk", value="..."}],
		// with key order following the HashMap.
		List<Object> filter = new ArrayList<Object>();
		String pk = Utils.getBliBackupTargetVolumePk(sourceInstance, taskContext, groupId);
		Map<String, Object> filterObj = new HashMap<String, Object>();
		filterObj.put("property", "\"pk\""); //$NON-NLS-1$ //$NON-NLS-2$
		filterObj.put("value", "\"" + pk + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		filterObj.put("op", "\"=\""); //$NON-NLS-1$ //$NON-NLS-2$
		filter.add(filterObj);

		List<? extends DTOBase> backupTargetVoumes = recoveryCatalogProviderContext.query(new VolumeInfo(),
				filter.toString(), null, 0, 1, FilterCriteria.CollectionCriteria.BASEONLY.toString());

		if (backupTargetVoumes == null || backupTargetVoumes.size() == 0) {
			LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.PREVIOUS_JOB_INFORMATION_JOB_RUN_BASE.toString()); //$NON-NLS-1$
			return null;
		} else if (backupTargetVoumes.size() > 1) {
			LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.PREVIOUS_JOB_INFORMATION_JOB_RUN_BASE.toString()); //$NON-NLS-1$
			return null;
		} else {
			return (VolumeInfo) backupTargetVoumes.get(0);
		}
	}

	/**
	 * Creates the server's inner map and the group's set on first use. A null group shares one
	 * HashMap entry, so all non-grouped jobs for a server land in the same set.
	 */
	private void addToAppServersAndBackupJobInfos(AppServerInfo appServer, BliBackupJobInfo bliBackupJobInfo,
			String backupJobGroup) {
		Map<String, Set<BliBackupJobInfo>> thisSreverBliBackupJobInfos = this.appServersAndBackupJobInfos.get(appServer);
		if (thisSreverBliBackupJobInfos == null) {
			thisSreverBliBackupJobInfos = new HashMap<String, Set<BliBackupJobInfo>>();
			this.appServersAndBackupJobInfos.put(appServer, thisSreverBliBackupJobInfos);
		}
		Set<BliBackupJobInfo> bliBackupJobInfos = thisSreverBliBackupJobInfos.get(backupJobGroup);
		if (bliBackupJobInfos == null) {
			bliBackupJobInfos = new HashSet<BliBackupJobInfo>();
			thisSreverBliBackupJobInfos.put(backupJobGroup, bliBackupJobInfos);
		}

		bliBackupJobInfos.add(bliBackupJobInfo);

	}

	/**
	 * Picks the server for one database in this order: a user-specified node that is among the
	 * group's active servers, then the database's preferred nodes, then the group's. It throws
	 * when the group has no active servers, and returns null with an error appended to the
	 * database when nothing matches.
	 */
	private AppServerInfo getAppServerForDatabaseGroup(SourceDbGroupInfo dbGroup, SourceDatabaseInfo database) {
		Set<AppServerInfo> appServers = dbGroup.getActiveServers();

		if (appServers == null || appServers.size() == 0) {
			String message = this.messageSource.getMessage(
					XSBEnv.getLogLocale(),
					LogMessages.APP_SERVERS_AVAILABLE_APPLICATION_DATABASE_GROUP,
					dbGroup.getName());
			throw new XSBException(message);
		}

		DatabaseGroupInfo discoverDbGroup = dbGroup.getDiscoverDbGroupInfo();
		DatabaseInfo discoverDatabaseInfo = database.getDiscoverDatabaseInfo();

		List<String> preferredNodes = null;

		/* Check for user specified preferred node */

		AppServer userSpecifiedAppServer = getUserSpecifiedPreferredNode(database);

		if (userSpecifiedAppServer != null) {

			logger.info("User specified preferred node for backup:" + userSpecifiedAppServer.getName()); //$NON-NLS-1$

			// Ids are compared ignoring case. If the user's node is not an active server, the
			// search falls through to the discovered preferred nodes.
			for (AppServerInfo appServerInfo : appServers) {
				if (userSpecifiedAppServer.getId().equalsIgnoreCase(appServerInfo.getId())) {

					LogUtil.jobLog(
							logger,
							LogType.INFO,
							null,
							LogMessages.BACKUP_DATABASE_PERFORMED_USER_SPECIFIED_APPLICATION_SERVER.toString(),
							database.getName(), appServerInfo.getName());

					return appServerInfo;

				}
			}
		}

		/* Check for db level preffered node */
		preferredNodes = (discoverDatabaseInfo != null) ? discoverDatabaseInfo.getPreferredNodes() : null;

		if (preferredNodes != null && preferredNodes.size() != 0) {
			logger.info("Using db level preferred nodes " + preferredNodes + " from database " + database.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// The database has no preferred nodes of its own, so the group's list is used. The
			// caller has already made sure discoverDbGroup is not null.
			preferredNodes = discoverDbGroup.getPreferredNodes();
			logger.info("Using dbgroup level preferred nodes " + preferredNodes + " from database " + database.getName()); //$NON-NLS-1$ //$NON-NLS-2$

		}

		if (preferredNodes == null || preferredNodes.size() == 0) {
			database.appendToLastErrorMessage("Failed to find a preferred node to perform the backup for database " + database.getName()); //$NON-NLS-1$
			return null;
		}

		// Nodes are tried in list order. The first active server whose IPs contain any of a node's
		// host addresses wins. For example, with nodes [n1, n2], n1 with no known addresses, and
		// n2 resolving to an address owned by server S, S is returned.
		for (String node : preferredNodes) {
			Set<String> hostAddrs = dbGroup.getclusterHostAddrs(node);
			if (hostAddrs == null || hostAddrs.size() == 0) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_FIND_APPLICATION_SERVER_PREFERRED_NODE_DB_GROUP.toString(), node, database.getName(), dbGroup.getName());
				continue;
			}

			for (String hostAddr : hostAddrs) {
				for (AppServerInfo appServer : appServers) {
					Set<String> appServerIps = appServer.getAppServerIps();
					if (appServerIps.contains(hostAddr)) {
						logger.info("Application server " //$NON-NLS-1$
								+ appServer.getName()
								+ " will be used as the backup preferred node for db " //$NON-NLS-1$
								+ database.getName()
								+ " in group " + dbGroup.getName()); //$NON-NLS-1$
						return appServer;
					}
				}
			}
		}

		LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_TO_FIND_PREFFERED_NODE_TO_BACKUP.toString(), database.getName());
		database.appendToLastErrorMessage("Failed to find a preferred node to perform the backup for database " + database.getName()); //$NON-NLS-1$
		return null;
	}

	/**
	 * Returns null when the database has no preferred-node href or when resolving it through the
	 * REST helper throws; the exception is logged at info level.
	 */
	private AppServer getUserSpecifiedPreferredNode(SourceDatabaseInfo database) {

		AppServer dbAppServer = null;

		try {

			String dbPreferredNodeHref = database.getBackupPreferredNode();

			if (dbPreferredNodeHref == null || dbPreferredNodeHref.isEmpty()) {
				logger.info("There are no user specified backup preferred node for database " + database.getName()); //$NON-NLS-1$
				return null;
			}

			logger.info("User specified backup preferred node href for database " + database.getName() + " :" + dbPreferredNodeHref); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			dbAppServer = restApiUtils.getAppServer
								(dbPreferredNodeHref, 
								this.taskContext.getJobsessionContext().
									getRunAsUserContext());
		}

		catch (Exception e) {
			logger.info(e.getMessage(), e);

		}

		return dbAppServer;
	}

	private Integer protectDatabaseGroup(SourceDbGroupInfo dbGroup, Integer count) {
		Set<SourceDatabaseInfo> sourceDbs = dbGroup.getSourceDatabases();
		Map<AppServerInfo, Map<String, SourceInstanceInfo>> dbGroupInstances = new HashMap<AppServerInfo, Map<String, SourceInstanceInfo>>();

		for (SourceDatabaseInfo sourceDb : sourceDbs) {
			// A null server means no preferred node fit; the reason is already on the database,
			// which is skipped.
			AppServerInfo appServerInfo = getAppServerForDatabaseGroup(dbGroup, sourceDb);
			if (appServerInfo == null) {
				continue;
			}

			InstanceInfo dbInstance = sourceDb.getInstanceForAppServer(appServerInfo.getId());
			if (dbInstance == null) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_FIND_APPLICATION_INSTANCE_DATABASE.toString(), sourceDb.getName());
				continue;
			}

			DatabaseInfo discoverDatabaseInfo = sourceDb.getDiscoverDatabaseInfo();
			if (discoverDatabaseInfo == null) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_FIND_DATABASE_DISCOVERY_DATABASE.toString(), sourceDb.getName());
				continue;
			}

			String instancePk = dbInstance.getPrimaryKey();
			logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SETTING_INSTANCE_ID_DATABASE, sourceDb.getName(), instancePk));
			// Points the discovered database at the instance on the chosen server, so the backup
			// treats it as a child of that instance.
			discoverDatabaseInfo.setParentPrimaryKey(instancePk);

			Map<String, SourceInstanceInfo> appServerInstances = dbGroupInstances.get(appServerInfo);
			if (appServerInstances == null) {
				appServerInstances = new HashMap<String, SourceInstanceInfo>();
				dbGroupInstances.put(appServerInfo, appServerInstances);
			}

			// Keyed by instance primary key, so every database of the group on the same instance
			// and server ends up in one job.
			SourceInstanceInfo sourceInstanceInfo = appServerInstances.get(dbInstance.getPrimaryKey());
			if (sourceInstanceInfo == null) {
				sourceInstanceInfo = new SourceInstanceInfo(dbInstance.getName(), dbInstance.getPrimaryKey(),
						dbInstance.getApplicationType(), dbInstance.getClusterType());
				sourceInstanceInfo.setDiscoverInstanceInfo(dbInstance);
				appServerInstances.put(dbInstance.getPrimaryKey(), sourceInstanceInfo);
			}
			sourceInstanceInfo.addSourceDatabase(sourceDb);
		}

		for (Map.Entry<AppServerInfo, Map<String, SourceInstanceInfo>> appServerInstancesEntry : dbGroupInstances.entrySet()) {
			AppServerInfo appServerInfo = appServerInstancesEntry.getKey();
			Map<String, SourceInstanceInfo> appServerInstances = appServerInstancesEntry.getValue();
			for (Map.Entry<String, SourceInstanceInfo> instanceEntry : appServerInstances.entrySet()) {
				SourceInstanceInfo sourceInstance = instanceEntry.getValue();

				Collection<String> allowedIps = Utils.getAllowedIpsFromAgent(sourceInstance, "backup"); //$NON-NLS-1$
				// Agent-defined IPs take priority; otherwise the chosen server's peer server IPs
				// are allowed.
				if ((allowedIps == null) || (allowedIps.size() == 0)) {
					allowedIps = appServerInfo.getAllPeerServerIps();
				}

				Map<String, BackupTargetVolumeHandler> backupTargetVolumeHandlers = setupBackupTargetVolumeHandlers(sourceInstance, allowedIps, count);
				BliBackupJobInfo bliBackupJobInfo = new BliBackupJobInfo(this.taskContext, appServerInfo, sourceInstance,
						count++, backupTargetVolumeHandlers);
				addToAppServersAndBackupJobInfos(appServerInfo, bliBackupJobInfo, null);
			}
		}
		return count;
	}

	/**
	 * Spring callback that supplies the context used to create the thread pool beans.
	 */
	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		this.applicationContext = context;
	}
}
