/*
 * Runs one storage maintenance job as a chunk executor. beforeExecution does the housekeeping that
 * is not tied to a policy, across the vsnap and awsebs servers it fetches once: it auto-disables
 * vsnap dedup, expires recovery point errors, removes logically deleted cloud providers and
 * storages, and reconciles catalog replications, snapshots and volumes against live objects. It
 * then cleans catalog data for jobs that no longer exist. After that, next hands out Pure and XIV
 * policies one at a time, process cleans each one and records failures, and afterExecution turns
 * those failures into the task status. beforeExecution must run first, because it sets the task
 * context and the catalog provider context that every later call reads. The server id sets and
 * left-over job ids filled during auto-correct are instance state that later steps depend on.
 */
package com.seldevel.ecx.serviceprovider.protection.storage.maintenance;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication.ReplicationParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshotLoader;
import com.seldevel.ecx.serviceprovider.common.storage.StorageStats;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogHost;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogPool;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.management.util.UpdatePoolParam;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.storage.messages.LogMessages;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria.CollectionCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBAlert;
import com.syncsort.dp.xsb.commons.XSBCategory;
import com.syncsort.dp.xsb.commons.XSBMessageType;
import com.syncsort.dp.xsb.commons.XSBSubtype;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.utility.ByteConversionUtil;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.persistence.dao.CloudProviderDAO;
import com.syncsort.dp.xsb.persistence.dao.NotificationDAO;
import com.syncsort.dp.xsb.persistence.dao.StorageDAO;
import com.syncsort.dp.xsb.persistence.dto.AlertDTO;
import com.syncsort.dp.xsb.persistence.dto.CloudProviderDTO;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.LogMessageLangType;
import com.syncsort.dp.xsb.persistence.dto.StorageCommonDTO;
import com.syncsort.dp.xsb.persistence.dto.StorageSearchCriteria;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.StorageControllerInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.FilterSpec;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.Policies.Policy;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPointError;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.HypervisorVADPBackupInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.JobSessionUtility;
import com.syncsort.dp.xsb.serviceprovider.protection.common.JobSessionUtilityFactory;
import com.syncsort.dp.xsb.serviceprovider.protection.common.ProtectionCleanup;
import com.syncsort.dp.xsb.serviceprovider.protection.common.ProtectionCleanupFactory;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageCatalogPartner;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageSnapshotReplication;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Prototype scope makes Spring build a new instance for each lookup, so the per-run state below
 * starts empty on every run: failed policies, server id sets and left-over job ids.
 */
@Component("storageMaintenanceChunkExecutor")
@Scope(value = "prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {
	private static final Logger logger = LoggerFactory.getLogger(MaintenanceChunkExecutor.class);

	@Autowired
	private PolicyUtils policyUtils;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private ProtectionCleanupFactory storageProtectionCleanupFactory;

	@Autowired
	private StorageSessionFactory storageSessionFactory;

	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;

	@Autowired
	private NotificationDAO notificationDAO;

	@Autowired
	private CatalogFactory catalogFactory;

	@Autowired
	private StorageDAO storageDAO;

	@Autowired
	private CloudProviderDAO cloudProviderDAO;

	@Autowired
	private JobSessionUtilityFactory jobSessionUtilityFactory;

	@Autowired
	private CommonProtectionUtils commonProtectionUtils;
	/**
	 * Obtained in beforeExecution; stays null if the factory throws, and only the job session
	 * expiry helpers read it.
	 */
	private JobSessionUtility jobSessionUtility;

	/**
	 * Created once by createRecoveryCatalogProvider. Every catalog query, delete and update in
	 * this class goes through it, so it must exist before any of them run.
	 */
	private ProtectionCatalogProviderContext recoveryCatalogProviderContext;
	/**
	 * Filled from the global preferences by setGlobalPreferences; this one keeps its earlier value
	 * when its preference is absent.
	 */
	private Boolean vsnapDeduplicationDisable;
	/**
	 * Dedup size limit in GB, compared against the rounded DDT core size; null if the preference
	 * is absent.
	 */
	private Integer vsnapDeduplicationMaxSize;
	/**
	 * Percentage of the ARC max size that the DDT core may reach before dedup is turned off.
	 */
	private Integer vsnapDeduplicationMaxPercentage;

	/**
	 * Starts false and is replaced by the preference value; beforeExecution enables the cleanup
	 * when either this or the custom property is true.
	 */
	private Boolean enableBackwardCompatibilityCleanup = false;
	/**
	 * Read from preferences; gates the whole catalog auto-correct step in beforeExecution.
	 */
	private Boolean enableCatalogAutoCorrect;
	/**
	 * Used to condense catalog snapshots whose live snapshot is gone from a reachable server.
	 */
	private CatalogCondense catCondense = new CatalogCondense();
	public static final String USER_SESSION_ID = "userSessionId";

	/**
	 * Loaded lazily on the first next call and consumed from the head, one policy per call.
	 */
	private List<Policy> policies;
	private TaskContext taskContext;
	/**
	 * Set in beforeExecution only when the backward compatibility cleanup runs, and again in
	 * getPolicesForCleanup, so process has one once next has loaded the policies.
	 */
	private ProtectionCleanup protectionCleanup;

	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}

	/**
	 * Keyed by policy name; the value is the exception message, or an empty string when the
	 * cleanup only reported a non-COMPLETED status. Two policies with the same name count as one
	 * entry.
	 */
	private final Map<String, String> failedPolicies = new HashMap<>();
	private int totalPolicies = 0;
	/**
	 * Guards the one-time policy load in next.
	 */
	private boolean policiesObtained = false;

	/**
	 * Server ids whose snapshot load failed; catalog snapshots on these servers are never
	 * condensed, because a missing live snapshot there proves nothing.
	 */
	private Set<String> listOfFailedStorageServerId = new HashSet<>();
	/**
	 * Ids of every server returned by the type lookup. Auto-correct only touches catalog entries
	 * whose server id is in this set, so entries on other storage types or unreachable servers are
	 * left alone.
	 */
	private Set<String> listOfAvailableStorageServerId = new HashSet<>();
	/**
	 * Server ids where any of the three volume listings failed; catalog volumes on them are not
	 * marked deleted.
	 */
	private Set<String> listOfFailedVolumeStorageServerId = new HashSet<>();

	/**
	 * Stays null if the lookup fails; left-over job ids are then not collected at all.
	 */
	private List<String> allJobIds = null;

	/**
	 * Filled during snapshot and volume auto-correct with job ids that are missing from allJobIds.
	 * The backward compatibility cleanup reads it, so it stays empty when auto-correct is off or
	 * fails.
	 */
	private Set<String> backwardCompatibilityLeftOverJobs = new HashSet<>();

	/**
	 * Partner cache keyed by catalog primary key, shared through the job session context.
	 */
	private Map<String, StorageCatalogPartner> partnersMap = null;

	private static final String MESSAGENAME_VSNAP_STORAGE_DEDUP_DISABLE = "ALERT_VSNAP_STORAGE_DEDUP_DISABLE";

	/**
	 * Local job session REST endpoint; the expiry request appends the session id and the
	 * expirecatalog action.
	 */
	private static final String JOBSESSION_URL = "http://localhost:8082/api/endeavour/jobsession";

	/**
	 * Runs the maintenance steps that are not tied to a policy: vsnap dedup settings, recovery point error
	 * cleanup, unregistered providers and storages, catalog auto correct and backward compatibility cleanup.
	 * 
	 * @see com.syncsort.dp.xsb.job.executor.ChunkExecutor#beforeExecution(com.syncsort.dp.xsb.job.TaskContext)
	 */
	public void beforeExecution(TaskContext taskContext) {
		// Set first, because the preference, catalog and server helpers all read the job session
		// context from it.
		this.taskContext = taskContext;
		setGlobalPreferences();
		// Must precede every catalog query below, and it needs taskContext already set.
		createRecoveryCatalogProvider();

		// Only these two types are fetched. The same server list feeds every step below, and
		// fetching it also fills listOfAvailableStorageServerId.
		List<String> storageTypes = Arrays.asList("vsnap", "awsebs");
		List<StorageServer> servers = getAllStorageServersForType(taskContext, storageTypes);

		// Each step sits in its own try so that one failing step, logged at info, does not stop
		// the later ones.
		try {
			/* get job session utillity */
			jobSessionUtility = jobSessionUtilityFactory.getJobSessionUtility();
		} catch (Exception e) {
			logger.info("unable to get job session utility " + e);
		}
		/* get list of all job ids */
		try {
			// Used by auto-correct to spot catalog entries whose job no longer exists.
			allJobIds = policyUtils.getAllJobIds(taskContext.getJobsessionContext().getRunAsUserContext());
		} catch (Exception e) {
			logger.info("unable to get all jobIds " + e);
		}
		try {
			logger.info("setting vsnap deduplication settings");
			// Needs the dedup preferences loaded by setGlobalPreferences above.
			this.checkAndConfigureVsnapDeduplication(taskContext, servers);
		} catch (Exception e) {
			logger.info("Unable to update dedup settings " + e);
		}
		// Runs after the catalog provider exists, since building the cache queries the catalog.
		initalizeCache(taskContext);

		/* cleanup up recovery point error collection */
		try {
			logger.info("cleanup recovery point errors collection");
			// Loads every version record of recovery point errors and removes the ones past their
			// retention.
			List<RecoveryPointError> listRecPointError = getRecoveryPointErrors();
			removeExpiredRecoveryPointErros(listRecPointError);
		} catch (Exception e) {
			logger.info("Unable to delete recovery point error " + e);
		}

		/* check if any cloud provider need to be unregistered */
		try {
			// Deletes a logically deleted cloud provider only after its storage partners are
			// removed from the live servers and the catalog.
			checkAndDeleteUnregisteredCloudProviders(servers);
		} catch (Exception e) {
			logger.info("Unregister cloud provider failed " + e);
		}
		/* check if any storage server need to be unregistered */
		try {
			// Clears catalog data for each logically deleted storage, then deletes the storage
			// record permanently.
			checkAndDeleteUnregistredStorages();
		} catch (Exception e) {
			logger.info("Unregister Storage Failed " + e);
		}
		/* catalog auto correct */
		try {
			// Runs before the backward compatibility cleanup because it fills
			// backwardCompatibilityLeftOverJobs. A null preference throws on unboxing, the catch
			// below logs it, and auto-correct is skipped.
			if (enableCatalogAutoCorrect) {
				logger.info("catalog autoCorrect start");
				catalogAutoCorrect(servers);
				logger.info("catalog autocorrect end");
			}
		} catch (Exception e) {
			logger.info("issue occured while catalog auto correct" + e);
		}

		/* cleanup backward compatibility */
		try {
			// Either the custom property or the preference enables the cleanup.
			boolean enableBackwardCompatibilityCleanupFromProperties = commonProtectionUtils
					.getBooleanCustomProperties("enableBackwardCompatibilityCleanup");
			if (enableBackwardCompatibilityCleanup || enableBackwardCompatibilityCleanupFromProperties) {
				logger.info("enableBackwardCompatibilityCleanup start");
				// Gives the cleanup its own handle; getPolicesForCleanup replaces it later for the
				// policy phase.
				protectionCleanup = storageProtectionCleanupFactory.getProtectionCleanup();
				// Drops null job ids, which come from catalog entries without a job id; the map
				// step passes values through unchanged.
				List<String> bJobsToCleanup = backwardCompatibilityLeftOverJobs.stream().filter(j -> j != null)
						.map(j -> j).collect(Collectors.toList());
				logger.info("number of jobs under consideration :::: " + bJobsToCleanup.size());
				// Receives the left-over job ids together with the fetched servers, so it can act
				// on live storage as well as the catalog.
				protectionCleanup.cleanupLeftOverCatalog(bJobsToCleanup, servers, taskContext);
				logger.info("enableBackwardCompatibilityCleanup end");
			}
		} catch (Exception e) {
			logger.info("Unable to cleanup backward jobs " + e);
		}
	}

	/**
	 * The policies are read on the first call, not at the start.
	 * 
	 * @see com.syncsort.dp.xsb.job.executor.ChunkExecutor#next()
	 */
	public Object next() {
		// On cancel, marks the session CANCELLED and the task FAILED, then returns null, the same
		// value returned once no policies remain.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			LogUtil.jobLog(logger, "Cancel recieved for storage Maintenance");

			JobAndTaskContextUtils.setJobSessionResults(taskContext, XSBStatus.CANCELLED);
			JobAndTaskContextUtils.setTaskStatus(taskContext, XSBStatus.FAILED);
			return null;
		}
		// The policy list is loaded on the first call only, after beforeExecution has set
		// taskContext.
		if (!policiesObtained) {
			getPolicesForCleanup();
			policiesObtained = true;
		}

		Policy policy = null;
		// Removing from the head hands out each policy once, with the Pure policies first and then
		// the XIV ones; an empty list yields null.
		if (policies.size() != 0) {
			policy = policies.remove(0);
		}
		return policy;
	}

	/**
	 * Cleans the single Policy returned by next and records whether it failed; always returns
	 * null.
	 */
	public Object process(Object item) {
		/* return 'Policy' from 'next' call */
		Policy policy = (Policy) item;
		// Checked again here because a cancel can arrive between next and process.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			LogUtil.jobLog(logger, "Cancel recieved for storage Maintenance");
			JobAndTaskContextUtils.setJobSessionResults(taskContext, XSBStatus.CANCELLED);
			JobAndTaskContextUtils.setTaskStatus(taskContext, XSBStatus.FAILED);
			return null;
		}

		try {
			// protectionCleanup is set by getPolicesForCleanup before any policy can reach this
			// point.
			protectionCleanup.cleanupPolicy(policy, taskContext);
			// The cleanup reports its result through this task property. A null value counts as
			// success; any other non-COMPLETED value records the policy with an empty message.
			XSBStatus status = (XSBStatus) taskContext.getProperty("CLEANUP_TASK_STATUS");
			if (status != null && !status.equals(XSBStatus.COMPLETED)) {
				failedPolicies.put(policy.getName(), "");
			}

		} catch (Exception e) {
			// An exception records the policy with its message, so afterExecution counts it as
			// failed.
			String message = LogUtil.getMessage(null, LogMessages.CLEANUP_FAILED,
					new Object[] { policy.getName(), e.getMessage() });
			logger.error(message);
			logger.info(message, e);
			failedPolicies.put(policy.getName(), e.getMessage());
		} finally {
			// Runs after every policy, success or failure, so cached storage server loaders do not
			// carry over to the next policy.
			protectionCleanup.closeJobStorageServerLoaderWithCache(taskContext);
		}
		return null;
	}

	/* we don't create any process chunks */
	public List<JobTaskParameters> consume(Object processedItem) {
		return null;
	}

	/*
	 * Set the cleanup task status to partial/failed based on the failed policies
	 * 
	 * @see com.syncsort.dp.xsb.job.executor.ChunkExecutor#afterExecution(com.syncsort.dp.xsb.commons.policy.XSBStatus)
	 */
	public void afterExecution(XSBStatus status) {
		// A cancel only marks the session; the failure count below is still turned into a task
		// status.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			LogUtil.jobLog(logger, "Cancel received for storage Maintenance");
			JobAndTaskContextUtils.setJobSessionResults(taskContext, XSBStatus.CANCELLED);
			JobAndTaskContextUtils.setTaskStatus(taskContext, XSBStatus.FAILED);
		}

		// FAILED only when every loaded policy failed. For example, 3 failures out of 3 gives
		// FAILED and 1 out of 3 gives PARTIAL. With no failures the property keeps whatever the
		// last cleanup set.
		if (failedPolicies.size() != 0) {
			if (failedPolicies.size() == totalPolicies) {
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.FAILED);
			} else {
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
			}
		}
	}

	/* Get all Pure and XIV policies for cleanup */
	private void getPolicesForCleanup() {
		// Pure policies come first and XIV policies are appended, which fixes the order next
		// returns them in.
		policies = policyUtils.getAllPolicies("com.seldevel.ecx.serviceprovider.protection.storage.pure",
				taskContext.getJobsessionContext().getRunAsUserContext());
		List<Policy> XIV_policies = policyUtils.getAllPolicies(
				"com.seldevel.ecx.serviceprovider.protection.storage.ibmxiv",
				taskContext.getJobsessionContext().getRunAsUserContext());
		policies.addAll(XIV_policies);
		// Obtained here so process has a cleanup even when the backward compatibility step did not
		// run.
		this.protectionCleanup = storageProtectionCleanupFactory.getProtectionCleanup();

		if (policies == null || policies.size() == 0) {
			LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.NO_SVC_POLICIES_TO_CLEANUP.toString(),
					new Object[0]);

		} else {
			LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.NUMBER_SVC_POLICIES_TO_CLEANUP.toString(),
					new Object[] { Integer.valueOf(policies.size()) });
		}

		// Fixed at load time; later removals by next do not change it, so afterExecution can
		// compare it with the failure count.
		this.totalPolicies = policies.size();
	}

	/**
	 * For each vsnap pool with dedup on, turns dedup off and raises an alert once the DDT core
	 * outgrows either the size limit or the ARC-based limit.
	 */
	public void checkAndConfigureVsnapDeduplication(TaskContext taskContext, List<StorageServer> servers) {
		// A null server list ends the check; an empty list simply skips the loop.
		if (servers == null) {
			logger.info("No Storage server found");
			return;
		}
		for (StorageServer server : servers) {
			// Case-insensitive match, so awsebs and any other types are skipped.
			if (!server.getStorageType().equalsIgnoreCase("Vsnap"))
				continue;

			boolean isUpdateServerDedupSetting = false;
			StoragePool pools[] = server.getStoragePools();
			if (pools != null && pools.length != 0) {
				for (StoragePool pool : pools) {
					// Created per pool, so each update call carries only this pool's id.
					List<String> poolIdsToUpdate = new ArrayList<String>();

					// Only pools that still have dedup on are checked, and only when the
					// auto-disable preference is true.
					if (pool.isDeduplicationEnabled() && vsnapDeduplicationDisable) {
						StorageStats storageStats = null;

						try {
							// The stats are server-wide but fetched once per pool; if fetching
							// fails, only this pool is skipped.
							storageStats = server.getStorageStats();
						} catch (Exception e) {
							logger.info("Storage Exception while getting storage stats for " + e);
							continue;
						}
						// The DDT core size is converted from bytes to GB; the size limit uses the
						// rounded value and the percentage limit uses the unrounded one.
						Long ddtCoreseSize = storageStats.getSizeDdtCore();
						Double ddtCoreGbsize = ByteConversionUtil.convertBytesToGB(ddtCoreseSize);
						int ddtCoreSizeGbint = (int) Math.round(ddtCoreGbsize);
						/* get arcmax size */
						Long arcMax = storageStats.getSizeArcMax();
						double arcMaxSize = ByteConversionUtil.convertBytesToGB(arcMax);
						// Example: an ARC max of 64 GB with a percentage of 10 gives a limit of
						// 6.4 GB.
						Double maxPerArcSizze = (arcMaxSize * vsnapDeduplicationMaxPercentage) / 100.0;

						// Example: with a size limit of 5, a DDT core of 4.6 GB rounds to 5 and
						// triggers; with the 6.4 GB ARC limit, 6.5 GB triggers even when the size
						// limit is 10.
						if (ddtCoreSizeGbint >= vsnapDeduplicationMaxSize || ddtCoreGbsize > maxPerArcSizze) {
							isUpdateServerDedupSetting = true;
							UpdatePoolParam updatePoolParam = new UpdatePoolParam();
							// Only dedup is switched off; the pool's current compression setting
							// is sent back unchanged.
							updatePoolParam.setDeduplication(false);
							updatePoolParam.setCompression(pool.isCompressionEnabled());
							poolIdsToUpdate.add(pool.getId());
							// A server that is not a CommonStorageManagementServer throws on the
							// cast, which the catch below logs. The alert is raised only after the
							// pool options are set.
							try {
								((CommonStorageManagementServer) server).setManagementPoolOptions(poolIdsToUpdate,
										updatePoolParam);
								/* raise an alert */
								AlertDTO alert = getDedupDisableAlert(taskContext.getJobsessionContext().getSessionId(),
										server.getName());
								notificationDAO.addAlert(alert);
							} catch (Exception e) {
								logger.info("Exception occured while setting dedup disable for storage"
										+ server.getName() + e);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Collects the servers of each requested type through one session, recording their ids as
	 * available; a type that fails to load is logged and left out.
	 */
	public List<StorageServer> getAllStorageServersForType(TaskContext taskContext, List<String> storageTypes) {
		List<StorageServer> servers = new ArrayList<StorageServer>();
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		// The session belongs to this method and is closed in the finally block on every path.
		StorageSession session = storageSessionFactory.getStorageSession(userContext);
		logger.info("Getting storage server by type");
		try {
			for (String storageType : storageTypes) {
				// Each type has its own try, so a failing type does not drop servers already
				// fetched for the others.
				try {
					logger.info("Getting Storage Server by Type " + storageType);
					List<StorageServer> storageServers = session.getServersByStorageType(storageType);
					servers.addAll(storageServers);
					logger.info("Getting Storage Server by Type completed " + storageType);
					/* add the available servers */
					listOfAvailableStorageServerId.addAll(storageServers.stream()
							.filter(s -> s != null && s.getStorageServerId() != null)
							.map(s -> s.getStorageServerId()).collect(Collectors.toSet()));
				} catch (Exception e) {
					logger.info("Unable to get Storage servers for storage Type " + storageType);
				}
			}
			// The early return for an empty list still closes the session through finally.
			if (servers == null || servers.isEmpty()) {
				logger.info("No Storage Server found , skipping condense failed job sessions");
				return servers;
			}
		} catch (RetrievalFailedException e) {
			logger.info("Unable to get storage server for storage reason " + e);
		} finally {
			session.close();
		}
		return servers;
	}

	/**
	 * The alert takes the storage name and the policy snapshot name as message parameters and the
	 * task context's session id, and the same message is written to the job log as a warning.
	 */
	public AlertDTO getDedupDisableAlert(Long jobSessionId, String storageName) {
		AlertDTO alert = null;
		String meassgeOffloadType = "";
		String messageName = MESSAGENAME_VSNAP_STORAGE_DEDUP_DISABLE;
		Object[] paramList = { storageName, taskContext.getJobsessionContext().getPolicySnapshot().getName() };
		alert = getAlertDTO(taskContext.getSessionId(), messageName, paramList);

		String msg = LogUtil.getLogMessage(null, messageName, paramList);
		LogUtil.jobLogWarn(logger, msg);
		return alert;
	}

	/**
	 * Renders the message text from the message name and parameters, then stores the name, a copy
	 * of the parameters and the EN_US language type with it.
	 */
	public AlertDTO getAlertDTO(Long jobSessionId, String messageName, Object... params) {
		AlertDTO alert = getAlertDTO(jobSessionId, LogUtil.getLogMessage(null, messageName, params));
		alert.setMessageName(messageName);
		alert.setMessageParams(new ArrayList<>(Arrays.asList(params)));
		alert.setMessageLangType(LogMessageLangType.EN_US.name());
		return alert;
	}

	/**
	 * Builds a unique, active VSNAP_DEDUP_DISABLE warning in the STORAGE category with zero
	 * thresholds, tied to this job, with a data source of "Maintenance::" plus the session id.
	 */
	public AlertDTO getAlertDTO(Long jobSessionId, String message) {

		AlertDTO alert = new AlertDTO();
		alert.setId(null);
		alert.setUUID(null);
		alert.setName(XSBAlert.VSNAP_DEDUP_DISABLE.name());
		alert.setCategory(XSBCategory.STORAGE.name());
		alert.setType(XSBMessageType.WARN.name());
		alert.setThreshold(0L);
		alert.setThresholdWarning(0L);
		alert.setThresholdError(0L);
		alert.setSubType(XSBSubtype.ALERT.name());
		alert.setDataSource("Maintenance::" + jobSessionId);
		alert.setJobId(taskContext.getJobsessionContext().getJobId());
		alert.setJobsessionId(jobSessionId);
		alert.setNotificationTime(new Date());
		alert.setStatus(XSBStatus.ACTIVE.name());
		alert.setUnique(true);
		alert.setMessage(message);
		return alert;
	}

	/**
	 * Replications are checked first, then snapshots, then volumes; only the snapshot and volume
	 * passes collect left-over job ids.
	 */
	private void catalogAutoCorrect(List<StorageServer> servers) {
		if (servers == null || servers.isEmpty()) {
			logger.info("No storage server found");
			return;
		}
		catalogAutoCorrectReplication(servers);
		catalogAutoCorrectSnapshot(servers);
		catalogAutoCorrectVolume(servers);
	}

	private void catalogAutoCorrectReplication(List<StorageServer> servers) {
		// Every catalog replication is loaded in one unfiltered query.
		List<StorageCatalogReplication> snapshotReplications = getStorageReplications();
		for (StorageCatalogReplication catalogReplication : snapshotReplications) {
			StorageControllerInfo controller = new StorageControllerInfo(catalogReplication.getStorageServerId(),
					catalogReplication.getStorageType());

			StorageServer server = null;
			try {
				// A server that is not in the fetched list comes back as null; the getVolume call
				// below then throws, and its generic catch skips the entry.
				server = getStorageServer(servers, controller);
			} catch (StorageException e3) {
				logger.info("Unable to get Storage Server reason auto correct" + e3);
				continue;
			}
			StorageControllerInfo targetController = new StorageControllerInfo(
					catalogReplication.getTargetStorageServerId(), catalogReplication.getStorageType());

			StorageServer targetServer = null;
			try {
				targetServer = getStorageServer(servers, targetController);
			} catch (StorageException e3) {
				logger.info("Unable to get Storage Server reason auto correct" + e3);
				continue;
			}
			StorageVolumeParams params = null;
			String volumStorageType = null;
			logger.info("Autocorrect catalog replication storage type " + catalogReplication.getStorageType());
			// Decides the offload type from the partner id and replication type; see
			// getOffloadTypeFromStorageCatalogReplication.
			volumStorageType = getOffloadTypeFromStorageCatalogReplication(catalogReplication);
			if (volumStorageType.equalsIgnoreCase("cloud")
					|| volumStorageType.equalsIgnoreCase("archive")) {
				params = new StorageVolumeParams();
				params.setPartnerType(volumStorageType);
				params.setCloudPartnerId(catalogReplication.getPartnerId());
			}

			StorageVolume vol = null;
			try {
				// A source volume that no longer exists removes the catalog replication; vol stays
				// null and the loop moves on.
				vol = server.getVolume(catalogReplication.getSourceObjectId(), (StorageVolumeParams) null);
			} catch (StorageVolumeNotFoundException e) {
				logger.info("Replication source Volume named " + catalogReplication.getSourceObjectName()
						+ " not found on server , auto correct replication.");
				removeObjectWithPk(new StorageCatalogReplication(), catalogReplication.getPrimaryKey());
			} catch (Exception e1) {
				logger.info("Exception occured getting source repliacation volume" + e1);
				continue;
			}

			if (vol == null) {
				continue;
			}
			getReplicationParam(catalogReplication, targetServer);

			try {
				// The catalog entry is removed when the volume has no relationship with this id
				// and type, or when the server reports the replication as not found; other errors
				// keep it.
				boolean hasReplicationOnVolume = vol.hasReplicationRelationshipOnVolume(
						catalogReplication.getReplicationId(), catalogReplication.getReplicationType());
				if (!hasReplicationOnVolume) {
					removeObjectWithPk(new StorageCatalogReplication(), catalogReplication.getPrimaryKey());
				}
			} catch (StorageReplicationNotFoundException e) {
				logger.info("Storage replication not found on the server " + catalogReplication.getName());
				removeObjectWithPk(new StorageCatalogReplication(), catalogReplication.getPrimaryKey());
			} catch (Exception e) {
				logger.info("AutoCorrect problem in getting storage catalog replication " + e);
			}
		}

	}

	/**
	 * Builds asynchronous, auto-initialised replication options with no RPO or snapshot names,
	 * taking the target server, target volume name, partner id and partner type from the catalog
	 * entry.
	 */
	private ReplicationParams getReplicationParam(StorageCatalogReplication catalogReplication,
			StorageServer targetServer) {
		ReplicationParams options = new ReplicationParams();

		options.setRpo(null);

		options.setSyncType(ReplicationParams.SyncronizationType.ASYNC);
		options.setSyncInitMethod(ReplicationParams.SyncronizationInitMethod.AUTO);

		options.setTargetSnapshotName(null);
		options.setSourceSnapshotName(null);
		options.setIsAutoDelete(false);
		options.setSourceSnapshotId(null);
		options.setTargetServer(targetServer);
		options.setTargetVolumeName(catalogReplication.getTargetObjectName());
		options.setParternId(catalogReplication.getPartnerId());
		options.setPartnerType(catalogReplication.getReplicationType());
		return options;

	}

	private void catalogAutoCorrectVolume(List<StorageServer> servers) {
		// Holds the catalog volume records despite its name.
		List<StorageCatalogVolume> snapshotsInCatalog = getStorageVolumes();
		Set<String> liveVolumeSet = new HashSet<String>();
		Map<String, StorageCatalogVolume> mapCatalogVolumes = new HashMap<String, StorageCatalogVolume>();
		Set<StorageVolume> liveStorageVolumes = new HashSet<>();
		for (StorageServer server : servers) {
			StorageVolume[] storageVolumeList = null;
			// ALL volume types on the vsnap partner type make up the first of three live volume
			// sources per server.
			StorageVolumeParams params = new StorageVolumeParams();
			params.setVolumeType("ALL");
			params.setPartnerType("vsnap");

			// If any of the three listings fails, the server goes into the failed volume set, so
			// none of its catalog volumes are marked, even when the other two listings succeeded.
			try {
				/* get volumes for vsnap */
				storageVolumeList = server.getVolumes(params);
				for (StorageVolume storageVolume : storageVolumeList) {
					// Live volume keys are compared with catalog primary keys below.
					liveVolumeSet.add(storageVolume.getKey());
					liveStorageVolumes.add(storageVolume);
				}
			} catch (Exception e) {
				if (server != null) {
					listOfFailedVolumeStorageServerId.add(server.getStorageServerId());
				}
				logger.info("Storage snapshots not found " + e);
				logger.info("Aborting catalog volume autocorrect");
			}
			try {
				/* get volumes for vsnap cloud */
				List<StorageVolume> cloudStorageVolumes = server.getCloudPartnerVolumes();
				for (StorageVolume storageVolume : cloudStorageVolumes) {
					liveVolumeSet.add(storageVolume.getKey());
					liveStorageVolumes.add(storageVolume);
				}
			} catch (Exception e) {
				if (server != null) {
					listOfFailedVolumeStorageServerId.add(server.getStorageServerId());
				}
				logger.info("Cloud Storage snapshots not found " + e);
			}
			try {
				/* get volumes for vsnap archive */
				List<StorageVolume> archiveStorageVolumes = server.getArchivePartnerVolumes();
				for (StorageVolume storageVolume : archiveStorageVolumes) {
					liveVolumeSet.add(storageVolume.getKey());
					liveStorageVolumes.add(storageVolume);
				}
			} catch (Exception e) {
				if (server != null) {
					listOfFailedVolumeStorageServerId.add(server.getStorageServerId());
				}
				logger.info("Archive Storage snapshots not found " + e);
			}
		}

		for (StorageCatalogVolume catalogVolume : snapshotsInCatalog) {
			/* add the job ids */
			if (allJobIds != null && !allJobIds.contains(catalogVolume.getJobId())
					&& backwardCompatibilityLeftOverJobs != null
					&& !backwardCompatibilityLeftOverJobs.contains(catalogVolume.getJobId())) {
				backwardCompatibilityLeftOverJobs.add(catalogVolume.getJobId());
			}
			mapCatalogVolumes.put(catalogVolume.getPrimaryKey(), catalogVolume);
			// Example: a catalog volume on a server that was fetched and listed without error, but
			// whose key is in no listing, is marked; the same volume on a server that failed to
			// list is kept.
			if (!liveVolumeSet.contains(catalogVolume.getPrimaryKey())
					/* check if the server of the volume is available and was read without errors */
					&& listOfAvailableStorageServerId.contains(catalogVolume.getStorageServerId())
					&& !listOfFailedVolumeStorageServerId.contains(catalogVolume.getStorageServerId())) {
				logger.info("Volume named ::::" + catalogVolume.getName() + " not found on server , auto correct.");
				// The volume is flagged rather than removed, so its catalog record stays.
				updateObjectMarkLogicallyDelete(new StorageCatalogVolume(), catalogVolume.getPrimaryKey());
			}
		}

	}

	/**
	 * Servers are grouped by storage id so each storage's snapshot loader is asked once for all of
	 * its servers. When a load fails, every server of that group goes into the failed set, and
	 * only servers in that set are shielded from condensing below.
	 */
	private void catalogAutoCorrectSnapshot(List<StorageServer> servers) {
		List<StorageCatalogSnapshot> snapshotsInCatalog = getStorageSnapshots();

		Map<String, StorageSnapshot> mapLiveSnapshots = new HashMap<String, StorageSnapshot>();
		Map<String, StorageCatalogSnapshot> mapCatalogSnapshots = new HashMap<String, StorageCatalogSnapshot>();
		List<StorageSnapshot> combinedSsnapshotList = new ArrayList<StorageSnapshot>();
		// Groups servers that share a storage id.
		Map<String, List<StorageServer>> serverMap = new HashMap<>();
		for (StorageServer server : servers) {
			String storageId = server.getStorageId();
			List<StorageServer> list = serverMap.get(storageId);
			if (list == null) {
				list = new ArrayList<>();
				serverMap.put(storageId, list);
			}
			list.add(server);
		}

		for (Entry<String, List<StorageServer>> entry : serverMap.entrySet()) {
			List<StorageSnapshot> snapshotList = null;
			Storage storage = null;
			try {
				// The first server in the group supplies the storage and its snapshot loader.
				storage = entry.getValue().get(0).getStorage();
				StorageSnapshotLoader snapshotLoader = storage.getSnapshotLoader();
				snapshotList = snapshotLoader.getSnapshotsForServers(entry.getValue());
				combinedSsnapshotList.addAll(snapshotList);
			} catch (Exception e) {
				if (entry != null && entry.getValue() != null) {
					for (StorageServer failedServer : entry.getValue()) {
						if (failedServer != null) {
							listOfFailedStorageServerId.add(failedServer.getStorageServerId());
						}
					}
				}
				logger.info("Unable to get storage snapshot list " + e);
				logger.info("Aborting catalog snapshot sutocorrect");
			}

			// After a failed load the list is null, so the group adds no live snapshots.
			if (snapshotList != null) {
				for (StorageSnapshot snapshot : snapshotList) {
					// Live snapshots are keyed by snapshot key, which is matched against catalog
					// primary keys below.
					mapLiveSnapshots.put(snapshot.getKey(), snapshot);
				}
			}
		}

		for (StorageCatalogSnapshot catalogSnapshot : snapshotsInCatalog) {
			/* add the job ids */
			if (allJobIds != null && !allJobIds.contains(catalogSnapshot.getJobId())
					&& backwardCompatibilityLeftOverJobs != null
					&& !backwardCompatibilityLeftOverJobs.contains(catalogSnapshot.getJobId())) {
				backwardCompatibilityLeftOverJobs.add(catalogSnapshot.getJobId());
			}
			mapCatalogSnapshots.put(catalogSnapshot.getPrimaryKey(), catalogSnapshot);
			// Condensed only when the snapshot is not live and its server was both fetched and
			// loaded without error; catalog snapshots on other storage types are untouched.
			if (!mapLiveSnapshots.containsKey(catalogSnapshot.getPrimaryKey())
					/* check if the server of the snapshot is available and was read without errors */
					&& listOfAvailableStorageServerId.contains(catalogSnapshot.getStorageServerId())
					&& !listOfFailedStorageServerId.contains(catalogSnapshot.getStorageServerId())) {
				LogUtil.jobLog(logger, LogType.INFO, null,
						LogMessages.STORAGE_SNAPSHOT_FOUND_LIVE_STORAGE_SNAPSHOT_TYPE.toString(),
						new Object[] { catalogSnapshot.getName(), catalogSnapshot.getStorageId(),
								catalogSnapshot.getStorageType() });
				/* condense the storage snapshot */
				catCondense.condenseStorageSnapshot(catalogSnapshot, recoveryCatalogProviderContext, null, true,
						taskContext, catalogFactory, messageSource);
			}

		}

	}

	/**
	 * Deletes both base and version records whose pk equals the given key.
	 */
	private void removeObjectWithPk(DTOProviderBase obj, String pk) {

		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", pk);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		recoveryCatalogProviderContext.delete(obj, filter, CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * The result depends only on the offload partner type: true for cloud or archive, ignoring
	 * case, whether or not a partner id is set. A null type throws.
	 */
	public boolean isOffloadTypeCloudOrArchive(StorageCatalogSnapshot storageCatalogSnapshot) {
		if (storageCatalogSnapshot.getOffloadPartnerId() != null) {
			if (storageCatalogSnapshot.getOffloadPartnerType().equalsIgnoreCase("cloud")
					|| storageCatalogSnapshot.getOffloadPartnerType()
							.equalsIgnoreCase("archive")) {
				return true;
			}
		} else {
			if (storageCatalogSnapshot.getOffloadPartnerType().equalsIgnoreCase("cloud")
					|| storageCatalogSnapshot.getOffloadPartnerType()
							.equalsIgnoreCase("archive")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With a partner id, returns the replication type, or "cloud" when that is null; without one,
	 * returns the storage type. Example: partner id set and replication type "archive" gives
	 * "archive".
	 */
	public String getOffloadTypeFromStorageCatalogReplication(StorageCatalogReplication storageCatalogReplication) {
		if (storageCatalogReplication.getPartnerId() != null) {
			if (storageCatalogReplication.getReplicationType() != null) {
				return storageCatalogReplication.getReplicationType();
			} else {
				return "cloud";
			}
		} else {
			return storageCatalogReplication.getStorageType();
		}
	}

	/**
	 * The storage type wins when set. Otherwise a partner id yields the partner type, or "cloud"
	 * when the type is null. With neither, the result is null.
	 */
	public String getOffloadTypeFromStorageCatalogVolume(StorageCatalogVolume storageCatalogVolume) {
		if (storageCatalogVolume.getStorageType() != null) {
			return storageCatalogVolume.getStorageType();
		} else if (storageCatalogVolume.getOffloadPartnerId() != null) {
			if (storageCatalogVolume.getOffloadPartnerType() != null) {
				return storageCatalogVolume.getOffloadPartnerType();
			} else {
				return "cloud";
			}
		} else {
			return storageCatalogVolume.getStorageType();
		}
	}

	/**
	 * Returns the first server whose server id equals the controller's storage id, ignoring case,
	 * or null when none matches or the info is null.
	 */
	private StorageServer getStorageServer(List<StorageServer> servers, StorageControllerInfo storageControllerInfo)
			throws StorageException {
		if (storageControllerInfo == null) {
			return null;
		}
		for (StorageServer server : servers) {
			if (server.getStorageServerId().equalsIgnoreCase(storageControllerInfo.getStorageId())) {
				return server;
			}
		}
		return null;
	}

	/**
	 * Created once per instance and reused on later calls; it connects the "recovery" catalog with
	 * this job's session context.
	 */
	private void createRecoveryCatalogProvider() {
		// create catalog
		if (recoveryCatalogProviderContext != null) {
			return;
		}

		recoveryCatalogProviderContext = new ProtectionCatalogProviderContext(
				(RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null)
						.connect(null),
				taskContext.getJobsessionContext(), messageSource);
	}

	/**
	 * An unfiltered query from offset 0 with an Integer.MAX_VALUE limit, so the whole collection
	 * is returned, base and version records alike.
	 */
	private List<StorageCatalogSnapshot> getStorageSnapshots() {
		List<StorageCatalogSnapshot> storageSnapshots = recoveryCatalogProviderContext.query(
				new StorageCatalogSnapshot(), null, null, 0, Integer.MAX_VALUE,
				CollectionCriteria.BASEANDVERSION.name());
		return storageSnapshots;
	}

	/**
	 * Same unfiltered full read as the snapshot query, for catalog volumes.
	 */
	private List<StorageCatalogVolume> getStorageVolumes() {
		List<StorageCatalogVolume> storageVolumes = recoveryCatalogProviderContext.query(new StorageCatalogVolume(),
				null, null, 0, Integer.MAX_VALUE, CollectionCriteria.BASEANDVERSION.name());
		return storageVolumes;
	}

	/**
	 * Same unfiltered full read, for catalog replications.
	 */
	private List<StorageCatalogReplication> getStorageReplications() {
		List<StorageCatalogReplication> storageReplications = recoveryCatalogProviderContext.query(
				new StorageCatalogReplication(), null, null, 0, Integer.MAX_VALUE,
				CollectionCriteria.BASEANDVERSION.name());
		return storageReplications;
	}

	/**
	 * Sets flags to 1 on every base and version record with this pk; a null pk does nothing.
	 */
	private void updateObjectMarkLogicallyDelete(DTOProviderBase obj, String pk) {
		if (pk == null) {
			return;
		}
		logger.info("Marking volume " + pk + " as logically deleted");
		Map<String, Object> updateDataFeild = new HashMap<String, Object>();
		updateDataFeild.put("flags", 1);

		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", pk);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		recoveryCatalogProviderContext.update(obj, filter, updateDataFeild, CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Flags every volume of the storage, updating base records and version records in two separate
	 * calls; a null storage id does nothing.
	 */
	private void updateObjectMarkLogicallyDeleteByStorageId(DTOProviderBase obj, String storageId) {
		if (storageId == null) {
			return;
		}
		logger.info("Marking volume on storage id " + storageId + " as logically deleted");
		Map<String, Object> updateDataFeild = new HashMap<String, Object>();
		updateDataFeild.put("flags", 1);

		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("storageId", "=", storageId);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		recoveryCatalogProviderContext.update(obj, filter, updateDataFeild, CollectionCriteria.BASEONLY.name());
		recoveryCatalogProviderContext.update(obj, filter, updateDataFeild, CollectionCriteria.VERSIONONLY.name());
	}

	/**
	 * Reads only version records.
	 */
	private List<RecoveryPointError> getRecoveryPointErrors() {
		List<RecoveryPointError> storageReplications = recoveryCatalogProviderContext.query(new RecoveryPointError(),
				null, null, 0, Integer.MAX_VALUE, CollectionCriteria.VERSIONONLY.name());
		return storageReplications;
	}

	private void removeRecoveryPointErrors(String pk) {
		removeObjectWithPk(new RecoveryPointError(), pk);
	}

	/**
	 * The session id is used as a millisecond timestamp and the retention count as days; each
	 * error is checked in its own try.
	 */
	@SuppressWarnings("unchecked")
	private void removeExpiredRecoveryPointErros(List<RecoveryPointError> listRecoveryPointError) {
		try {
			ObjectMapper objMapper = new ObjectMapper();
			for (RecoveryPointError recoveryPointError : listRecoveryPointError) {
				// A failure on one record is logged and the loop goes on, so one bad record does
				// not stop the expiry of the others.
				try {
				Long sessionId = recoveryPointError.getSessionId();
				if (recoveryPointError.getErrObj() != null) {
					Map<String, Object> errorObj = objMapper.convertValue(recoveryPointError.getErrObj(), Map.class);
					Object protectionInfo = errorObj.get("protectionInfo");

					if (protectionInfo != null) {
						Map<String, Object> protectionInfoMap = objMapper.convertValue(protectionInfo, Map.class);
						if (errorObj != null && protectionInfoMap != null
								&& protectionInfoMap.get("retentionInfo") != null) {
							Map<String, Object> retentionInfoMap = objMapper
									.convertValue(protectionInfoMap.get("retentionInfo"), Map.class);
							if (retentionInfoMap != null && retentionInfoMap.get("count") != null) {
								// A count that is not an Integer throws ClassCastException, which
								// the per-record catch logs.
								Integer count = (Integer) retentionInfoMap.get("count");
								/* retention count is in days */
								Long res = (sessionId + ((long) count * 24 * 3600 * 1000)) - System.currentTimeMillis();

								// Removed only once the session time plus retention lies in the
								// past.
								if (res < 0) {
									logger.info("Removing RPE " + recoveryPointError.getPrimaryKey() + " sessionId "
											+ sessionId);

									removeRecoveryPointErrors(recoveryPointError.getPrimaryKey());
								}
							}
						}
					}
				}
				} catch (Exception e) {
					logger.info("Unable to check recovery point error " + recoveryPointError.getPrimaryKey() + " " + e);
				}
			}
		} catch (Exception e) {
			logger.info("Unable to remove expired recovery point errors " + e);
		}
	}

	/**
	 * Only logically deleted providers are considered; one is deleted from the DAO only when its
	 * partners were all removed, and an exception keeps it and moves on to the next.
	 */
	public void checkAndDeleteUnregisteredCloudProviders(List<StorageServer> servers) {
		List<CloudProviderDTO> DTOs = cloudProviderDAO.listAll();

		for (CloudProviderDTO dto : DTOs) {
			if (!dto.isLogicalDelete()) {
				continue;
			}

			try {
				// The provider's numeric id, as a string, is matched against the partner's
				// providerId.
				boolean deleteCloudProvider = checkAndDeleteCloudStoragePartner(String.valueOf(dto.getId()), servers);

				if (deleteCloudProvider) {
					cloudProviderDAO.deleteNow(dto.getId());
				}
			} catch (Exception e) {
				logger.info(" Unable unregister storage partner with id " + dto.getId() + " name " + dto.getName() + e);
			}
		}
	}

	/**
	 * Storages that are logically deleted lose their catalog data first and are then deleted
	 * permanently.
	 */
	private void checkAndDeleteUnregistredStorages() {

		StorageSearchCriteria storageSearchCriteria = new StorageSearchCriteria();
		storageSearchCriteria.setIncludeLogicalDeleted(true);
		List<StorageCommonDTO> storages = storageDAO.listAll(storageSearchCriteria);

		for (StorageCommonDTO storage : storages) {
			if (!storage.isLogicalDelete()) {
				continue;
			}
			// Not inside the try, so a catalog failure propagates out of the loop and leaves the
			// remaining storages for a later run.
			checkAndDeleteStorageRelatedObjects(String.valueOf(storage.getId()));
			LogUtil.jobLog(logger, LogType.INFO, null,
					LogMessages.UNREGISTER_STORAGE_REMOVE_METADATA.toString(), new Object[] { storage.getName() });

			try {
				storageDAO.permanentlyDelete(storage.getId());
			} catch (Exception e) {
				logger.info(" Unable unregister storage with id " + storage.getId() + " name " + storage.getName()
						+ e);
			}
		}
	}

	/**
	 * Deletes the storage's catalog objects by storage id, only flags its volumes so their records
	 * remain, removes hypervisor data for snapshots without copies, then issues the common
	 * deletes.
	 */
	private <T extends DTOProviderBase> void checkAndDeleteStorageRelatedObjects(String storageId) {
		deleteStorageCatalogObjectByStorageId(new StorageCatalogReplication(), storageId);
		deleteStorageCatalogObjectByStorageId(new StorageCatalogConsistencyGroup(), storageId);
		deleteStorageCatalogObjectByStorageId(new StorageCatalogReplication(), storageId);
		deleteStorageCatalogObjectByStorageId(new StorageCatalogServer(), storageId);
		deleteStorageCatalogObjectByStorageId(new StorageCatalogSnapshot(), storageId);
		updateObjectMarkLogicallyDeleteByStorageId(new StorageCatalogVolume(), storageId);
		deleteStorageCatalogObjectByStorageId(new StorageCatalogConsistencyGroupSnapshot(), storageId);
		deleteStorageCatalogObjectByStorageId(new StorageCatalogHost(), storageId);
		deleteStorageCatalogObjectByStorageId(new StorageCatalogNetInterface(), storageId);
		deleteStorageCatalogObjectByStorageId(new StorageCatalogLun(), storageId);
		deleteStorageCatalogObjectByStorageId(new StorageCatalogPool(), storageId);
		removeStorageCatalogSnapshotsForUnregisterStorage(storageId);
		deleteRecoveryStorageCommonObjsByStorageId(new StorageCatalogConsistencyGroup(), storageId);
		deleteRecoveryStorageCommonObjsByStorageId(new StorageCatalogReplication(), storageId);
		deleteRecoveryStorageCommonObjsByStorageId(new StorageCatalogServer(), storageId);
		deleteRecoveryStorageCommonObjsByStorageId(new StorageCatalogSnapshot(), storageId);
		deleteRecoveryStorageCommonObjsByStorageId(new StorageCatalogConsistencyGroupSnapshot(), storageId);
		deleteRecoveryStorageCommonObjsByStorageId(new StorageCatalogHost(), storageId);
		deleteRecoveryStorageCommonObjsByStorageId(new StorageCatalogNetInterface(), storageId);
		deleteRecoveryStorageCommonObjsByStorageId(new StorageCatalogLun(), storageId);
		deleteRecoveryStorageCommonObjsByStorageId(new StorageCatalogPool(), storageId);
		deleteRecoveryStorageCommonObjsByStorageId(new StorageCatalogStorage(), storageId);
	}

	/**
	 * Deletes base and version records whose storageId matches.
	 */
	private <T extends DTOProviderBase> void deleteStorageCatalogObjectByStorageId(DTOProviderBase hypervisorObj,
			String storageId) {
		String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("storageId", "=", storageId));
		recoveryCatalogProviderContext.delete(hypervisorObj, jsonFilterData,
				FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Matches backup info by the storage id inside volumeDestinations.
	 */
	private <T extends DTOProviderBase> void deleteRecoveryHyperVisorVADPBackupInfoObjectByStorageId(
			String storageId) {
		List<T> hyervisorObj = null;

		String jsonFilterData = ApiFilterUtils
				.getFilterString(ApiFilterUtils.getFilterSpec("volumeDestinations.storageId", "=", storageId));
		recoveryCatalogProviderContext.delete(new HypervisorVADPBackupInfo(), jsonFilterData,
				FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * StorageCatalogStorage objects are returned from early, so no delete is issued for that type.
	 */
	private <T extends DTOProviderBase> void deleteRecoveryStorageCommonObjsByStorageId(DTOProviderBase obj,
			String storageId) {
		if (obj instanceof StorageCatalogStorage) {
			return;
		}
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("storageId", "=", storageId);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		recoveryCatalogProviderContext.delete(obj, filter, CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Returns true only when every cloud partner of the provider was removed or reported "NOT
	 * FOUND"; no partners at all also gives true.
	 */
	public boolean checkAndDeleteCloudStoragePartner(String partnerId, List<StorageServer> servers) {

		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("providerId", "=", partnerId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "partnerType", "=", "cloud");
		String filter = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogPartner> dbs = getAllStorageCatalogPartners(filter);
		if (dbs != null && dbs.size() > 0) {
			logger.info("UNREGISTER THE CLOUD provider partnerId " + partnerId);
		}
		/* each partner is handled in turn, a failure keeps the provider */
		for (StorageCatalogPartner partner : dbs) {
			try {
				StorageControllerInfo serverInfo = new StorageControllerInfo(partner.getStorageId(),
						partner.getPartnerType());
				StorageServer server = getStorageServer(servers, serverInfo);
				if (server == null) {
					return false;
				}
				// The live partner is deleted first, then its offload catalog data, then its
				// partner record. A failure after the live delete leaves the catalog data in
				// place.
				server.deletePartner(partner.getPartnerId(), partner.getPartnerType());
				/* delete catalog entries for the cloud provider */
				checkAndRemoveOffloadproviderCatalogData(partner);

				/* delete the partner catalog data */
				removeObjectWithPk(new StorageCatalogPartner(), partner.getPrimaryKey());
			} catch (Exception e) {
				// A "NOT FOUND" error skips this partner, leaving its catalog data and record, and
				// continues with the next.
				if (e.getMessage().contains("NOT FOUND")) {
					continue;
				} else {
					LogUtil.jobLog(logger, LogType.ERROR, null,
							LogMessages.ERROR_DELETING_LIVE_STORAGE.toString(), new Object[] { e });
					return false;
				}
			}

		}
		return true;
	}

	/**
	 * Removes the partner's offload snapshots and volumes, its replication entries, and its
	 * SPPOFFLOAD snapshot replications, keyed by the partner id.
	 */
	public void checkAndRemoveOffloadproviderCatalogData(StorageCatalogPartner partner) {
		/* filter on offloadPartnerId */
		List<FilterSpec> filterSpecsOffloadPartnerId = ApiFilterUtils.getFilterSpec("offloadPartnerId", "=",
				partner.getPartnerId());
		String offloadPartnerIdFilter = ApiFilterUtils.getFilterString(filterSpecsOffloadPartnerId);

		/* delete all snapshots for offloadPartnerId */
		recoveryCatalogProviderContext.delete(new StorageCatalogSnapshot(), offloadPartnerIdFilter,
				CollectionCriteria.BASEONLY.name());

		/* delete all offload volume based on offloadPartnerId */
		recoveryCatalogProviderContext.delete(new StorageCatalogVolume(), offloadPartnerIdFilter,
				CollectionCriteria.VERSIONONLY.name());

		List<FilterSpec> filterSpecsPartnerId = ApiFilterUtils.getFilterSpec("partnerId", "=",
				partner.getPartnerId());
		String partnerIdFilter = ApiFilterUtils.getFilterString(filterSpecsPartnerId);

		/* delete all replication catalog entries for the partner */
		recoveryCatalogProviderContext.delete(new StorageCatalogReplication(), partnerIdFilter,
				CollectionCriteria.BASEONLY.name());
		recoveryCatalogProviderContext.delete(new StorageCatalogReplication(), partnerIdFilter,
				CollectionCriteria.VERSIONONLY.name());

		/* remove replicated snapshot for the offload partner */
		List<FilterSpec> filterOffloadPartnerIdSsr = ApiFilterUtils.getFilterSpec("replicatedSnapshot.partnerId", "=",
				partner.getPartnerId());
		filterOffloadPartnerIdSsr = ApiFilterUtils.addFilterSpec(filterOffloadPartnerIdSsr,
				"protectionInfo.subPolicyType", "=", "SPPOFFLOAD");
		String filterOffloadPartnerIdSsrs = ApiFilterUtils.getFilterString(filterOffloadPartnerIdSsr);
		recoveryCatalogProviderContext.delete(new StorageSnapshotReplication(), filterOffloadPartnerIdSsrs,
				CollectionCriteria.BASEONLY.name());
		recoveryCatalogProviderContext.delete(new StorageSnapshotReplication(), filterOffloadPartnerIdSsrs,
				CollectionCriteria.VERSIONONLY.name());
	}

	@SuppressWarnings("unused")
	private void expireJobSessionFromCatalogForOffloadJobWhenUnregisterCloudProvider(Long jobSession, String jobId) {
		// Ends early for a null session or when the session has no catalog.
		if (jobSession == null) {
			return;
		}

		if (!jobSessionUtility.hasCatalogForJobSession(jobSession)) {
			return;
		}
		expireJobSessionFromCatalogCommon(jobSession, jobId);
	}

	/**
	 * Posts the expirecatalog action for the session to the local endpoint, with the user's
	 * session headers; a failure is written to the job log as an error.
	 */
	private void expireJobSessionFromCatalogCommon(Long jobSession, String jobId) {
		logger.info("Expiring job Session :: " + jobSession);
		RestTemplate restTemplate = new RestTemplate();

		SessionIdentifier userSessionId = (SessionIdentifier) taskContext.getJobsessionContext()
				.getProperty(USER_SESSION_ID);
		List<Map<String, Object>> sessions = null;
		new ArrayList<>();
		// A session that is already expired is not sent again.
		if (jobSessionUtility.isJobSessionAlreadyExpired(jobSession)) {
			return;
		}
		try {
			/* send expire  request */
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
			String jobSessionsURL = JOBSESSION_URL + "/" + String.valueOf(jobSession) + "?action=expirecatalog";
			logger.info("Expiring catalog removing cloud partner :::" + jobSessionsURL);
			@SuppressWarnings("unchecked")
			Map<String, Object> response = (Map<String, Object>) restTemplate.exchange(new URI(jobSessionsURL),
					HttpMethod.POST, request, Map.class).getBody();

			sessions = (List<Map<String, Object>>) response.get("sessions");

		} catch (Exception e) {
			LogUtil.jobLog(logger, LogType.ERROR, null,
					LogMessages.FAILED_EXPIRE_JOB_SESSION.toString(), new Object[] { e });
		}

	}

	/**
	 * Only the dedup flag is guarded against null; the other values are assigned as read and may
	 * become null.
	 */
	public void setGlobalPreferences() {
		Boolean vsnapDeduplicationDisableValue = (Boolean) (this.preferenceServiceFactory
				.getService()).getValue("pref.protection.protectionprovider.vsnap.autoDisableDedup");
		if (vsnapDeduplicationDisableValue != null) {
			vsnapDeduplicationDisable = vsnapDeduplicationDisableValue;
			logger.info("Value of is Vsnap dedup suto disabled " + vsnapDeduplicationDisable);
		}
		vsnapDeduplicationMaxSize = (Integer) (this.preferenceServiceFactory.getService())
				.getValue("pref.protection.protectionprovider.vsnap.autoDisableDedupSize");
		logger.info("Value of is Vsnap dedup suto disabled DDT size " + vsnapDeduplicationMaxSize);
		vsnapDeduplicationMaxPercentage = (Integer) (this.preferenceServiceFactory.getService())
				.getValue("pref.protection.protectionprovider.vsnap.autoDisableDedupPercentage");
		logger.info("Value of is Vsnap dedup suto disabled DDT percentage " + vsnapDeduplicationMaxPercentage);
		enableCatalogAutoCorrect = (Boolean) (this.preferenceServiceFactory.getService())
				.getValue("pref.protection.protectionprovider.mainteance.autoCorrectCatalog");
		logger.info("Value of enable catalog auto correct" + enableCatalogAutoCorrect);
		enableBackwardCompatibilityCleanup = (Boolean) (this.preferenceServiceFactory.getService())
				.getValue("pref.protection.protectionprovider.mainteance.backwardCompatibility");
		logger.info("Value of enable backward compatibility cleanup" + enableBackwardCompatibilityCleanup);
	}

	/**
	 * The deletes are filtered by storage id rather than by snapshot, so the first snapshot
	 * without copies removes every matching hypervisor, database, volume and disk record of the
	 * storage; later snapshots repeat the same deletes.
	 */
	public void removeStorageCatalogSnapshotsForUnregisterStorage(String storageId) {
		List<StorageCatalogSnapshot> snapshots = getStorageSnapshotsForStorageId(storageId);
		snapshots.stream().filter(s -> s != null).filter(s -> !doesSnapshotHaveCopies(s)).forEach(s -> {
			deleteRecoveryHyperVisorObjectByStorageId(new HypervisorVirtualDiskDTO(), storageId);
			deleteRecoveryHyperVisorObjectByStorageId(new HypervisorVolumeDTO(), storageId);
			deleteRecoveryHyperVisorObjectByStorageId(new HypervisorVirtualMachineDTO(), storageId);
			deleteRecoveryHyperVisorObjectByStorageId(new DatabaseInfo(), storageId);
			deleteRecoveryHyperVisorObjectByStorageId(new VolumeInfo(), storageId);
			deleteRecoveryHyperVisorObjectByStorageId(new DisksInfo(), storageId);

		});
	}

	/**
	 * Matches records whose protectionInfo lists a storage snapshot on this storage id.
	 */
	private <T extends DTOProviderBase> void deleteRecoveryHyperVisorObjectByStorageId(DTOProviderBase hypervisorObj,
			String storageId) {
		List<T> hyervisorObj = null;

		String jsonFilterData = ApiFilterUtils
				.getFilterString(ApiFilterUtils.getFilterSpec("protectionInfo.storageSnapshots.storageId", "=", storageId));
		recoveryCatalogProviderContext.delete(hypervisorObj, jsonFilterData,
				FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Reads version records for the storage and returns an empty list rather than null.
	 */
	private List<StorageCatalogSnapshot> getStorageSnapshotsForStorageId(String storageId) {
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("storageId", "=", storageId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogSnapshot> storageCatalogSnapshots = recoveryCatalogProviderContext.query(
				new StorageCatalogSnapshot(), filterString, null, 0, Integer.MAX_VALUE,
				CollectionCriteria.VERSIONONLY.name());
		if (storageCatalogSnapshots == null) {
			return Collections.EMPTY_LIST;
		}
		return storageCatalogSnapshots;
	}

	/**
	 * A snapshot has copies when at least one record of its type has the same snapshotVersionId
	 * and flags 0, meaning it is not logically deleted. A null snapshot or version id gives false.
	 */
	private boolean doesSnapshotHaveCopies(StorageCatalogSnapshot storageCatalogSnapshot) {
		if (storageCatalogSnapshot == null) {
			logger.info("catalog snapshot null, no copies found");
			return false;
		}
		String snapshotVersionId = storageCatalogSnapshot.getSnapshotVersionId();
		if (snapshotVersionId == null) {
			return false;
		}

		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpecWithSessionId("snapshotVersionId", "=",
				snapshotVersionId);
		filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "flags", "=", 0);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);

		long totalRecords = recoveryCatalogProviderContext.getTotalRecords(storageCatalogSnapshot, snapshotFilter);

		if (totalRecords > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Looks first for repository/usr/<package>.customProperties.json relative to the working
	 * directory, then for customProperties.json on the classpath. A resource packed inside a jar
	 * has no file at that path, so null is returned then.
	 */
	@SuppressWarnings({ "unused" })
	private File getCustomPropertiesFile() {
		String packageName = this.getClass().getPackage().getName();
		final String SOURCE_TEMPLATE_JSON_PATH = "repository/usr/" + packageName + ".customProperties.json";
		String filepath = SOURCE_TEMPLATE_JSON_PATH;

		File f = new File(filepath);

		if (f.exists()) {
			logger.info("Using custom properties file {}", filepath);
			return f;
		}

		logger.info("Using jar custom properties file");
		ClassLoader classLoader = this.getClass().getClassLoader();
		URL resUrl = classLoader.getResource("customProperties.json");
		if (resUrl == null) {
			return null;
		}
		File classFile = new File(resUrl.getPath());
		if (classFile.exists()) {
			logger.debug("Using custom properties file {}", filepath);
			return classFile;
		} else {
			logger.debug("No suitable properties file found");
			return null;
		}
	}

	/**
	 * Any failure yields false: no file found, a missing key or a read error throws and is caught.
	 * A non-boolean JSON value also gives false.
	 */
	public Boolean getBooleanCustomProperties(String name) {
		ObjectMapper mapper = new ObjectMapper();
		try {

			File classFile = getCustomPropertiesFile();
			if (classFile.exists()) {
				JsonNode request = null;
				request = mapper.readValue(classFile, JsonNode.class);
				if (request != null) {
					Boolean value = request.get(name).booleanValue();
					return value;
				}
			}
		} catch (Exception e) {
			logger.error("Error deserializing {}", e.getMessage());
		}
		return false;
	}

	/**
	 * Keys partners by primary key; duplicate keys make toMap throw, which initalizeCache catches.
	 * With no partners, the shared immutable empty map is returned.
	 */
	private Map<String, StorageCatalogPartner> getStorageCatalogPartnerCache() {
		String filter = null;
		List<StorageCatalogPartner> partners = getAllStorageCatalogPartners(filter);
		if (partners != null && partners.size() > 0) {
			return partners.stream().filter(p -> p != null)
					.collect(Collectors.toMap(p -> p.getPrimaryKey(), p -> p));
		} else {
			return Collections.EMPTY_MAP;
		}
	}

	/**
	 * A null filter returns every partner; only version records are read.
	 */
	private List<StorageCatalogPartner> getAllStorageCatalogPartners(String filter) {

		List<StorageCatalogPartner> partners = this.recoveryCatalogProviderContext.query(
				new StorageCatalogPartner(), filter, null, 0, Integer.MAX_VALUE,
				CollectionCriteria.VERSIONONLY.name());
		return partners;
	}

	/**
	 * Reuses a non-empty map already stored on the job session context, and otherwise builds one
	 * and stores it there for later readers. An empty stored map is rebuilt on each call.
	 */
	private void initalizeCache(TaskContext taskContext) {
		try {
			partnersMap = (Map) taskContext.getJobsessionContext().getProperty("partnersMap");
			if (partnersMap == null || partnersMap.size() == 0) {
				partnersMap = getStorageCatalogPartnerCache();
				taskContext.getJobsessionContext().setProperty("partnersMap", partnersMap);
			}
		} catch (Exception e) {
			logger.info(" Error initaliatizing parrtner cache " + e);
		}

	}
}
