package com.seldevel.ecx.serviceprovider.protection.application.maintenance;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCCondenseReq;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeDeleteParam;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.protection.application.messages.LogMessages;
import com.google.common.collect.HashBasedTable;
import com.ibm.cdm.ibmsvc2provider.IBMSVC2Provider;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2Client;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2ClientParam;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2CondenseReq;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2EmulatedConsistGroup;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2Volume;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2VolumeSnapshot;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBFilterCriteria.CollectionCriteria;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.CondenseCatalogInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.IBM2ProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.FilterSpec;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.IBM2CondenseInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.IBM2VolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.IBMCondenseInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.IBMVolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobSessions.JobSession;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.LifeCycleSubPolicyHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.Policies;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.Policies.Policy;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionSourceSpecResolver;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.IBM2VolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.IBMVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.type.IBMIncFlashCopyVolume;
import com.syncsort.dp.xsb.serviceprovider.commons.type.IBMReplicationInfo;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.syncsort.dp.xsb.serviceprovider.protection.common.ProtectionCleanup;
import com.syncsort.dp.xsb.serviceprovider.protection.common.ProtectionCleanupFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The prototype scope makes Spring create a new instance each time the bean is obtained, so the
 * per-run fields below (policy queue, failure map, condensed-volume log, totals) start empty for
 * each instance rather than being shared between runs.
 */
@Component("appMaintenanceChunkExecutor")
@Scope("prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory
			.getLogger(MaintenanceChunkExecutor.class);
	/**
	 * Text that a policy's service id must contain for cleanupExpiredJob to condense it; a policy
	 * whose service id is null is let through as well.
	 */
	private static final String APPLICATION = "serviceprovider.protection.application";
	/**
	 * Retention unit values, compared ignoring case, that decide whether a session's retention
	 * number is a count of days (age) or a count of copies (instances); any other unit sets
	 * neither.
	 */
	private static final String RETENTIONUNIT_DAY = "day";
	private static final String RETENTIONUNIT_COUNT = "count";
	/**
	 * Key of the spec map inside a job session's policy snapshot; the storage workflow list and
	 * the data-masking retention are both read from under it.
	 */
	private static final String SPEC = "spec";
	/**
	 * Sub-policy type values of the replication sub-policies; hasSubPolicyType compares them
	 * exactly, while session sub-policy types are compared with them ignoring case.
	 */
	private static final String MIRROR = "MIRROR";
	private static final String REPLICATION = "VMCOPY";
	private static final String OPTION = "option";
	/**
	 * Storage status of a consistency group that lets a SafeGuarded group still be condensed in
	 * condenseConsistencyGroup; compared ignoring case.
	 */
	private static final String EMPTY = "empty";
	/**
	 * Sessions with this status in any case are dropped by filterMasking, but only during the
	 * masking pass.
	 */
	private static final String STATUS_FAILED = "FAILED";
	/**
	 * Key under spec.option; when a policy's option map lacks it, getPolicesForCleanup turns
	 * consistency groups on for that policy.
	 */
	private static final String CREATECONSISTENCYGROUP = "createconsistencygroup";
	/**
	 * Sub-policy type, matched ignoring case, that marks a cataloged FlashCopy, and therefore its
	 * policy, as SafeGuarded in checkSafeGuardedPolicyJob.
	 */
	private static final String SAFEGUARD = "SAFEGUARD";

	/**
	 * Storage workflow type, matched ignoring case, that sends a session down the ibmsvc2 path;
	 * STORAGEWORKFLOW and STORAGETYPE are the keys used to find it in the session's spec.
	 */
	private static final String IBMSVC2 = "ibmsvc2";
	private static final String STORAGEWORKFLOW = "storageworkflow";
	private static final String STORAGETYPE = "type";

	/**
	 * Prefix placed before a replicated volume name, with GFC_POST after it, to form the name of a
	 * related destination volume that condenseOrphanedVolumes deletes.
	 */
	@Value("${replication.impl.GfcRfe}")
	private String GfcRfe;

	private static final String GFC_POST = "_GCV";

	@Autowired
	private PolicyUtils policyUtils;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private ProtectionCleanupFactory protectionCleanupFactory;

	@Autowired
	private CatalogFactory catalogFactory;

	@Autowired
	private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;

	@Autowired
	private IBMVolumeHelperFactory ibmVolumeHelperFactory;

	@Autowired
	private IBM2VolumeHelperFactory ibm2VolumeHelperFactory;

	@Autowired
	protected IBMSVCProvider ibmProv;

	@Autowired
	protected IBMSVC2Provider ibm2Prov;

	/**
	 * Queue of policies still to process, filled once on the first next() call and consumed from
	 * the front, one per call.
	 */
	private List<Policies.Policy> policies;
	private TaskContext taskContext;
	private ProtectionCleanup protectionCleanup;
	/**
	 * Failed policy names mapped to the error text, or to an empty string when only the cleanup
	 * status reported failure; keyed by name, so two failing policies with the same name count
	 * once against totalPolicies.
	 */
	private final Map<String, String> failedPolicies = new HashMap<String, String>();

	/**
	 * Size of the policy list after the synthetic global cleanup policy was added; afterExecution
	 * compares the failure count with it.
	 */
	private int totalPolicies = 0;
	private boolean policiesObtained = false;

	/**
	 * Preference values read in beforeExecution; a null value is treated like false for the flags
	 * and like no limit for the maximum.
	 */
	private Boolean condenseInBackup;
	private Boolean condenseInMaintenance;
	private Boolean condenseIncludeHasCondensed;
	private Integer condenseIncludeHasCondensedMax;
	/**
	 * Created at most once per instance and shared with other components through the job session
	 * context property catalogProvider; every catalog query and delete in this class goes through
	 * it.
	 */
	private ProtectionCatalogProviderContext catalogProvider;
	/**
	 * Replaced at the start of each cleanupExpiredJob call by a resolver with an empty selection
	 * and again by getDestinationInfo by one bound to the replication target; node credentials and
	 * node volumes are looked up through whichever was set last.
	 */
	private ProtectionSourceSpecResolver sourceSpecResolver;
	private JobsessionContext sessionContext;

	/**
	 * Keys of volumes already condensed during this run (job id, sub-policy name and id, node
	 * name, volume key); reset in beforeExecution and read by hasCondensed and hasCondensed20 so a
	 * volume met again under another session is skipped when consistency groups are off.
	 */
	List<CondenseCatalogInfo> condenseCatInfo;
	/**
	 * Destination node and client of the replication condense in progress; set by
	 * condenseReplication and closed in its finally block.
	 */
	private IBMProviderNode dstNode;
	private IBMSVCClient dstClient;

	private IBM2ProviderNode dstNode20;
	private IBMSVC2Client dstClient20;

	/**
	 * Snapshot prefixes collected from destination FlashCopies during condenseReplication; reset
	 * on every call and later handed to the storage condense in condenseOrphanedVolumes.
	 */
	private Set<String> snapLabels;

	private Map<String, Object> destinationTarget = null;
	private List<Object> destinationResources = null;

	/**
	 * Must run before next and process: it stores the task and job session contexts, reads the
	 * four condense preferences that getjobIdsForCleanup and cleanupExpiredJob branch on, clears
	 * the condensed-volume log and makes the catalog provider available. condenseInBackup is only
	 * logged here.
	 */
	@Override
	public void beforeExecution(TaskContext context) {
		taskContext = context;
		sessionContext = taskContext.getJobsessionContext();
		condenseInBackup = (Boolean) PreferenceUtil
				.getValue("pref.job.condense.inBackup.application.ibmsvc");
		condenseInMaintenance = (Boolean) PreferenceUtil
				.getValue("pref.job.condense.inMaintenance.application.ibmsvc");
		condenseIncludeHasCondensed = (Boolean) PreferenceUtil
				.getValue("pref.job.condense.includeHasCondensed.application.ibmsvc");
		condenseIncludeHasCondensedMax = (Integer) PreferenceUtil
				.getValue("pref.job.condense.includeHasCondensed.application.max");
		logger.info("AppMaintIbmSvc:CondenseInfo: Condense: " + "InBackup"
				+ "=" + condenseInBackup + ", " + "InMaintenance" + "="
				+ condenseInMaintenance + ", " + "IncludeHasCondensed" + "="
				+ condenseIncludeHasCondensed + "(" + condenseIncludeHasCondensedMax + ")");
		// Cleared here so the duplicate check in hasCondensed covers the volumes condensed by this
		// run only.
		condenseCatInfo = new ArrayList<>();
		createCatalogProvider();
	}

	/**
	 * Connects the recovery catalog only on the first call and wraps it with the job session
	 * context and message source; the session property is set on every call so the context points
	 * at the provider this instance uses.
	 */
	private void createCatalogProvider() {
		if (catalogProvider == null) {
			catalogProvider = new ProtectionCatalogProviderContext(
					(RecoveryVmwareCatalogProvider) catalogFactory
							.getCatalog("recovery",
									null).connect(null), sessionContext,
					messageSource);
		}
		sessionContext.setProperty("catalogProvider", catalogProvider);
	}

	/**
	 * Returns the next policy, or null when cancellation was requested or the queue is empty. The
	 * policy list is loaded on the first call, after beforeExecution has stored the task context
	 * that the loading needs.
	 */
	@Override
	public Object next() {
		// Checked on every call, so a cancel request stops handing out policies even when some
		// remain in the queue.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return null;
		}

		if (!policiesObtained) {
			getPolicesForCleanup();
			policiesObtained = true;
		}

		Policy policy = null;
		// Removing from the front means each policy is returned exactly once.
		if (policies.size() != 0) {
			policy = policies.remove(0);
		}
		return policy;
	}

	/**
	 * Handles one policy. For a policy with an id it loads its expired job ids and, when the
	 * condense-in-maintenance preference is true, condenses them twice, first for data-masking
	 * sessions and then for ordinary ones; it then checks for SafeGuarded jobs and, for logically
	 * deleted policies, runs the resource cleanup. Any exception is logged and stored in
	 * failedPolicies with its message; the method always returns null.
	 */
	@Override
	public Object process(Object item) {
		Policy policy = (Policy) item;
		try {
			// The synthetic global cleanup policy has no id, so it skips this block and the
			// SafeGuard check and reaches only the cleanup step below.
			if (policy.getId() != null) {
				policy.setJobIds(getjobIdsForCleanup(policy.getId()));
				// Masking sessions are condensed before ordinary ones; each call handles only the
				// sessions whose masking flag matches its second argument.
				if (condenseInMaintenance != null && condenseInMaintenance) {
					cleanupExpiredJob(policy, true);
					cleanupExpiredJob(policy, false);
				}
			}

			// check safeguard jobs
			checkSafeGuardedPolicyJob(policy);

			// Cleanup runs after condensing and after the SafeGuard flag has been set on the
			// policy, so the cleanup sees that flag.
			if (policy.isLogicalDelete()) {
				protectionCleanup.cleanupPolicy(policy, taskContext);
				// Only a logically deleted policy whose cleanup failed and which was not purged is
				// passed to policyMaintained.
				if (policy.isLogicalDelete() && policy.isCleanupFailed()
						&& !policy.isPurged()) {
					policyUtils.policyMaintained(policy, taskContext
							.getJobsessionContext().getRunAsUserContext());
				}
				// The status is read back from the shared task context after cleanupPolicy; any
				// value other than COMPLETED records this policy as failed with an empty message,
				// and a missing value is not counted.
				XSBStatus status = (XSBStatus) taskContext
						.getProperty("CLEANUP_TASK_STATUS");
				if (status != null && !status.equals(XSBStatus.COMPLETED)) {
					failedPolicies.put(policy.getName(), "");
				}
			}
		} catch (Exception e) {
			// The failure is keyed by policy name, so a later failure of a policy with the same
			// name replaces the stored message.
			String message = messageSource
					.getMessage(
							XSBEnv.getLogLocale(),
							LogMessages.CLEANUP_FAILED,
							new Object[] { policy.getName(),
									e.getMessage() });
			logger.error(message);
			logger.info(message, e);
			failedPolicies.put(policy.getName(), e.getMessage());
		}
		return null;
	}

	/**
	 * Produces no follow-up task parameters; all work is done in process.
	 */
	@Override
	public List<JobTaskParameters> consume(Object item) {
		return null;
	}

	/**
	 * Leaves CLEANUP_TASK_STATUS untouched when nothing failed, sets FAILED when every policy
	 * failed and PARTIAL otherwise. Example: 1 failure among 4 policies (3 real plus the synthetic
	 * cleanup policy) gives PARTIAL, 4 of 4 gives FAILED. The status argument is not consulted.
	 */
	@Override
	public void afterExecution(XSBStatus status) {
		if (failedPolicies.size() != 0) {
			if (failedPolicies.size() == totalPolicies) {
				taskContext.setProperty("CLEANUP_TASK_STATUS",
						XSBStatus.FAILED);
			} else {
				taskContext.setProperty("CLEANUP_TASK_STATUS",
						XSBStatus.PARTIAL);
			}
		}
	}

	/**
	 * Marks the policy SafeGuarded as soon as any cataloged FlashCopy of any of its jobs has a
	 * sub-policy type equal to SAFEGUARD ignoring case, stopping at the first hit; otherwise the
	 * flag is left as it was. All job ids of the policy are scanned here, not only the expired
	 * ones loaded in process.
	 */
	@SuppressWarnings("unchecked")
	private void checkSafeGuardedPolicyJob(Policy policy) {
		if (policy == null || policy.getId() == null) {
			return;
		}

		Set<String> jobIds = policyUtils
				.getJobIds(policy.getId(), taskContext.getJobsessionContext()
						.getRunAsUserContext());
		for (String jobId : jobIds) {
			List<IBMSVCFlashCopy> flashcopies = catalogProvider
					.getFlashCopies(null, null, jobId, null);
			// FlashCopies without protection info are passed over; a present protection info is
			// expected to carry a sub-policy type.
			for (IBMSVCFlashCopy flashcopy : flashcopies) {
				if (flashcopy.getProtectionInfo() != null
						&& flashcopy.getProtectionInfo().getSubPolicyType()
						.compareToIgnoreCase(SAFEGUARD) == 0) {
					policy.setSafeGuarded(true);
					return;
				}
			}
		}
		return;
	}

	/**
	 * Loads every policy of the application service for the run-as user, appends a synthetic
	 * policy, creates the ProtectionCleanup that process uses, and sets each policy's
	 * consistency-group flag from its spec option.
	 */
	@SuppressWarnings("unchecked")
	private void getPolicesForCleanup() {
		policies = policyUtils.getAllPolicies(
				"com.seldevel.ecx.serviceprovider.protection.application", taskContext
				.getJobsessionContext().getRunAsUserContext());
		// The synthetic policy carries only a name and the service id, so process skips its
		// condense and SafeGuard steps and it reaches only the cleanup step.
		Policy cleanupOrphan = new Policy();
		cleanupOrphan.setName("Global" + ' ' + "Application" + ' ' + "Resource"
				+ ' ' + "Cleanup");
		cleanupOrphan.setServiceId("com.seldevel.ecx.serviceprovider.protection.application");
		policies.add(cleanupOrphan);
		// Created here, on the first next() call, so process can rely on it for every policy
		// handed out afterwards.
		protectionCleanup = protectionCleanupFactory.getProtectionCleanup();
		if (policies == null || policies.size() == 0) {
			LogUtil.jobLog(
					logger,
					messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.NO_POLICIES_TO_CLEANUP));
		} else {
			LogUtil.jobLog(
					logger,
					messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.NUMBER_POLICIES_TO_CLEANUP,
							new Object[] { policies.size() }));
		}
		// Counted after the synthetic policy was added, so afterExecution treats it as one of the
		// policies that can fail.
		totalPolicies = policies.size();

		// A policy with no spec or no option map keeps the consistency-group flag it already had;
		// an option map without the key turns the flag on, and a present value must be a Boolean
		// or the cast throws out of next().
		for (Policy policy : policies) {
			Map<String, Object> spec = policy.getSpec();
			if (spec != null) {
				Map<String, Object> option = (Map<String, Object>) spec
						.get(OPTION);
				if (option != null) {
					Object opt = option.get(CREATECONSISTENCYGROUP);
					if (opt == null) {
						logger.info("AppMaint:CondenseInfo: PolicyName = "
								+ policy.getName() + "(" + policy.getId() + ")"
								+ ", Option " + CREATECONSISTENCYGROUP + ": "
								+ "null" + " => " + true);
						policy.setConsistencyGrpEnabled(true);
					} else {
						logger.info("AppMaint:CondenseInfo: PolicyName = "
								+ policy.getName() + "(" + policy.getId() + ")"
								+ ", Option " + CREATECONSISTENCYGROUP + ": "
								+ opt);
						policy.setConsistencyGrpEnabled((Boolean) opt);
					}
				}
			}
		}
	}

	/**
	 * Chooses between the two PolicyUtils job-id queries by the include-has-condensed preference,
	 * the same switch cleanupExpiredJob later applies to its session queries, so both stages use
	 * the same kind of sessions. The result is logged with the policy-count message keys and
	 * returned as is.
	 */
	@SuppressWarnings("unchecked")
	private List<String> getjobIdsForCleanup(String policyId) {
		List<String> jobIds;

		if (condenseIncludeHasCondensed != null && condenseIncludeHasCondensed) {
			jobIds = policyUtils.getExpiredJobSessionsJobIds(policyId,
					taskContext.getJobsessionContext().getRunAsUserContext());
		} else {
			jobIds = policyUtils
					.getExpiredNotCondensedJobSessionsJobIds(policyId,
							taskContext.getJobsessionContext()
									.getRunAsUserContext());
		}
		if (jobIds == null || jobIds.size() == 0) {
			LogUtil.jobLog(
					logger,
					messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.NO_POLICIES_TO_CLEANUP));
		} else {
			LogUtil.jobLog(
					logger,
					messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.NUMBER_POLICIES_TO_CLEANUP,
							new Object[] { jobIds.size() }));
		}
		return jobIds;
	}

	/**
	 * Condenses the expired sessions of each of the policy's job ids for one masking pass. Per job
	 * it builds the session list, derives the expired session ids and the first unexpired session
	 * id that serve as cutoffs, fills each session's hosts, volumes and sub-policy from the
	 * catalog, and then condenses session by session on the ibmsvc2 or legacy path. A failure
	 * inside one session is logged and the loop moves on to the next session.
	 */
	@SuppressWarnings("unchecked")
	private void cleanupExpiredJob(Policy policy, boolean masking) {
		List<JobSession> sessions;
		String serviceId = policy.getServiceId();
		// Only a non-null service id lacking the application service name stops the pass; a null
		// id goes on.
		if (serviceId != null && serviceId.contains(APPLICATION) == false) {
			return;
		}

		// Captured before the per-session getPolicyOptions calls so a true flag can be restored
		// below when those calls clear it.
		Boolean consistencyGroupEnabled = policy.isConsistencyGrpEnabled();
		logger.info("AppMaintIbmSvc:CondenseInfo: PolicyName  = "
				+ policy.getName());
		logger.info("AppMaintIbmSvc:CondenseInfo: PolicyId    = "
				+ policy.getId());
		logger.info("AppMaintIbmSvc:CondenseInfo: Masking     = " + masking);

		if (policy.getJobIds().size() > 0) {
			logger.info("AppMaintIbmSvc:CondenseInfo: HasExpiredJobs = "
					+ policy.getJobIds());
		} else {
			logger.info("AppMaintIbmSvc:CondenseInfo: ExpiredJobs = "
					+ policy.getJobIds());
		}
		// Set by process just before this call; the method relies on that order.
		List<String> jobIds = policy.getJobIds();

		// The userSessionId property must be present in the job session context; the resolver
		// built from it with an empty selection serves the credential and volume lookups for the
		// source nodes below.
		SessionIdentifier sessionId = (SessionIdentifier) taskContext
				.getJobsessionContext().getProperty("userSessionId");

		sourceSpecResolver = sourceResolutionFactory.getLifeCyclePolicyHelper(
				new ArrayList<Object>(), sessionId.getID(), taskContext
						.getJobsessionContext().getRunAsUserContext());
		// Reused for every job: cleared and refilled per job below, then passed down as the list
		// of expired session ids used by the catalog condense cutoffs.
		List<String> expiredSessions = new ArrayList<String>();
		for (String jobId : jobIds) {
			List<JobSession> unexpiredSessions = null;
			// In include-has-condensed mode both expired and unexpired sessions are read and the
			// unexpired ones give the first unexpired session id; in the other mode
			// unexpiredSessions stays null, that cutoff stays 0 and only the expired session ids
			// limit condensing.
			if (condenseIncludeHasCondensed != null
					&& condenseIncludeHasCondensed) {
				sessions = policyUtils.getExpiredJobSessions(jobId, taskContext
						.getJobsessionContext().getRunAsUserContext());
				sessions = filterMasking(sessions, masking);
				logger.debug("Session size: " + sessions.size() + "(masking: "
						+ masking + ")");

				unexpiredSessions = policyUtils.getUnexpiredJobSessions(jobId,
						taskContext.getJobsessionContext()
								.getRunAsUserContext());
				unexpiredSessions = filterMasking(unexpiredSessions, masking);
				// Caps how many already-condensed expired sessions are processed again: the first
				// count minus max of them in list order are dropped and the rest, plus every other
				// session, are kept. Example: max 3 with 5 such sessions gives toRemove 2, so the
				// first two are skipped and three remain; a max of null or 0 disables the cap.
				if (condenseIncludeHasCondensedMax != null
						&& condenseIncludeHasCondensedMax > 0) {
					int count = 0;
					for (JobSession session : sessions) {
						if (session.getHasCondensed()
								&& session.getExpired()) {
							count++;
						}
					}
					if (count > condenseIncludeHasCondensedMax) {
						List<JobSession> sessionsTmp = new ArrayList<>();
						int toRemove = (count - condenseIncludeHasCondensedMax);
						logger.info("AppMaintIbmSvc:CondenseInfo: JobId = "
								+ jobId + ", " + "ExpiredJobSessions = " + sessions.size());
						logger.info("AppMaintIbmSvc:CondenseInfo: JobId = "
								+ jobId + ", " + "HasCondensedExpiredJobSessions = "
								+ count + "(" + condenseIncludeHasCondensedMax + ")");
						logger.info("AppMaintIbmSvc:CondenseInfo: JobId = "
								+ jobId + ", " + "RemoveHasCondensedExpiredJobSessions = "
								+ toRemove);
						int removed = 0;
						for (JobSession session : sessions) {
							if (session.getHasCondensed()
									&& session.getExpired()) {
								if (removed < toRemove) {
									removed++;
									continue;
								} else {
									sessionsTmp.add(session);
								}
							} else {
								sessionsTmp.add(session);
							}
						}
						sessions = sessionsTmp;
					}
				}
			} else {
				sessions = policyUtils.getExpiredNotCondensedJobSessions(
						jobId, taskContext.getJobsessionContext()
								.getRunAsUserContext());
				sessions = filterMasking(sessions, masking);
				logger.info("AppMaintIbmSvc: Session size: " + sessions.size()
						+ "(masking: " + masking + ")");
			}
			// Only sessions flagged expired supply ids here; sessions without the flag are still
			// processed below but do not extend the cutoff.
			expiredSessions.clear();
			for (JobSession session : sessions) {
				if (session.getExpired()) {
					expiredSessions.add(session.getSessionId());
				}
			}

			// 0 means no unexpired session is known, which switches off the session-id cutoff in
			// the catalog condense methods. Otherwise it is the parsed id of the first entry of
			// the unexpired list; a non-numeric id throws NumberFormatException, which reaches the
			// catch in process and ends this policy.
			Long firstUnexpiredSessionId = 0L;
			if (unexpiredSessions != null && unexpiredSessions.size() > 0) {
				String sid = unexpiredSessions.get(0).getSessionId();
				firstUnexpiredSessionId = Long.parseLong(sid);
			}

			logger.info("AppMaintIbmSvc:CondenseInfo: JobId = " + jobId + ", "
					+ "ExpiredJobSessions = " + sessions.size());
			logger.info("AppMaintIbmSvc:CondenseInfo: JobId = " + jobId + ", "
					+ "FirstUnexpiredJobSessionId = " + firstUnexpiredSessionId);

			// First pass over the sessions only fills them in; no storage or catalog data is
			// changed until the second loop.
			for (JobSession session : sessions) {
				boolean isFC20 = false;
				// get FC20 flag
				if (session.getPolicySnapshot() != null) {
					Map<String, Object> spec;
					spec = (Map<String, Object>) session.getPolicySnapshot()
							.get(SPEC);
					session.setSpec(spec);
					List<Object> workFlows;
					workFlows = (List<Object>) spec.get(STORAGEWORKFLOW);
					if (workFlows != null) {
						int wfs = workFlows.size();
						for (int i = 0; i < wfs; i++) {
							Map<String, Object> workFlow;
							workFlow = (Map<String, Object>) workFlows.get(i);
							if (workFlow != null) {
								String storageType;
								storageType = (String) workFlow
										.get(STORAGETYPE);
								if (storageType.compareToIgnoreCase(IBMSVC2) == 0) {
									isFC20 = true;
									session.setFC20(true);
									break;
								}
							}
						}
					}
				}

				// ibmsvc2 sessions take hosts, volume names and sub-policy from the volume
				// snapshots cataloged for the session id; when several snapshots carry protection
				// info, the last one read decides the sub-policy. continue keeps them out of the
				// FlashCopy lookup below.
				if (isFC20) {
					List<FilterSpec> filterSpecs = ApiFilterUtils
							.getFilterSpec("sessionId", "=",
									session.getSessionId());
					String filterString = ApiFilterUtils
							.getFilterString(filterSpecs);

					List<IBMSVC2VolumeSnapshot> snapshots = catalogProvider
							.query(new IBMSVC2VolumeSnapshot(), filterString,
									null, 0, 10,
									CollectionCriteria.BASEONLY.name());

					for (IBMSVC2VolumeSnapshot snapshot : snapshots) {
						session.getHosts().add(snapshot.getHost());
						session.getVolumes().add(snapshot.getVolumeName());
						ProtectionInfo pi = snapshot.getProtectionInfo();
						if (pi != null) {
							session.setSubPolicyType(pi.getSubPolicyType());
							session.setSubPolicyName(pi.getSubPolicyName());
						}
					}
					continue;
				}

				// Legacy sessions take the same data from the FlashCopies of the session, using
				// each FlashCopy's source volume name as the volume.
				List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(
						"sessionId", "=", session.getSessionId());
				String filterString = ApiFilterUtils.getFilterString(filterSpecs);
				List<IBMSVCFlashCopy> fcs = catalogProvider.query(
						new IBMSVCFlashCopy(), filterString, null, 0, 10,
						CollectionCriteria.BASEONLY.name());
				for (IBMSVCFlashCopy fc : fcs) {
					session.getHosts().add(fc.getHost());
					session.getVolumes().add(fc.getSourceVolumeName());
					ProtectionInfo pi = fc.getProtectionInfo();
					if (pi != null) {
						session.setSubPolicyType(pi.getSubPolicyType());
						session.setSubPolicyName(pi.getSubPolicyName());
					}
				}
			}

			// Second pass: condenses each session on the path chosen above, with the cutoffs
			// computed for this job.
			for (JobSession session : sessions) {
				logger.info("AppMaintIbmSvc:JobId = " + session.getJobId()
						+ ", sessionId = " + session.getSessionId() + ", FC20 "
						+ "= " + session.isFC20());

				// ibmsvc2 path: volume snapshots are condensed per node and consistency groups are
				// the emulated ones.
				if (session.isFC20()) {
					if (session.getSubPolicyName() == null) {
						//
						// Skip local condense when no subpolicy is specified,
						// but condense the consistency groups of SafeGuarded
						// jobs when consistency groups are enabled.
						//
						if (policy.isConsistencyGrpEnabled()
								&& session.isSafeGuarded()) {
							logger.info("AppMaintIbmSvc2:CondenseInfo: Condense SafeGuard Empty CG: "
									+ "JobId     = " + session.getJobId());
							logger.info("AppMaintIbmSvc2:CondenseInfo: Condense SafeGuard Empty CG: "
									+ "JobName   = " + session.getJobName());
							logger.info("AppMaintIbmSvc2:CondenseInfo: Condense SafeGuard Empty CG: "
									+ "SessionId = " + session.getSessionId());

							// Every IBM2 node of the run-as user is tried, not only the session's
							// hosts; a node is condensed only when an emulated group is cataloged
							// for this job on it.
							List<IBM2ProviderNode> srcNodes;
							try {
								srcNodes = policyUtils
										.getIBM2Nodes(taskContext
												.getJobsessionContext()
												.getRunAsUserContext());
								// Username and password are copied from the resolver's node info
								// before any client is opened, since createIBM2Session builds its
								// connection from them.
								for (IBM2ProviderNode node : srcNodes) {
									IBM2ProviderNode nodeInfo = sourceSpecResolver
											.getIBM2NodeInfo(node.getHref());
									node.setUsername(nodeInfo.getUsername());
									node.setPassword(nodeInfo.getPassword());
								}

								for (IBM2ProviderNode srcNode : srcNodes) {
									IBMSVC2EmulatedConsistGroup consistencyGroup;
									consistencyGroup = getConsistencyGroup20(
											jobId, srcNode.getId());
									if (consistencyGroup != null) {
										IBM2CondenseInfo condenseInfo = null;
										IBMSVC2Client client20 = null;
										// Each node gets its own client, opened only for a node
										// that has a group and closed right after the group
										// condense.
										client20 = createIBM2Session(srcNode);
										condenseInfo = getCondenseInfoForJobId20(
												policy,
												jobId,
												session,
												client20,
												srcNode,
												null,
												consistencyGroup,
												masking);

										condenseEmulatedConsistencyGroups(condenseInfo);

										destroyIBM2Session(client20);
									}
								}
							} catch (Exception ex) {
								// Failures here are logged without the exception and do not stop
								// the remaining sessions.
								logger.info("AppMaintIbmSvc2:CondenseInfo: Condense CG Failed: "
										+ "JobId      = " + session.getJobId());
								logger.info("AppMaintIbmSvc2:CondenseInfo: Condense CG Failed: "
										+ "JobName    = "
										+ session.getJobName());
								logger.info("AppMaintIbmSvc2:CondenseInfo: Condense CG Failed: "
										+ "SessionId  = "
										+ session.getSessionId());
							}
						}
						// Sessions without a sub-policy are never condensed locally, whether
						// SafeGuarded or not.
						continue;
					}

					List<IBM2ProviderNode> srcNodes;
					try {
						srcNodes = policyUtils.getIBM2Nodes(taskContext
								.getJobsessionContext().getRunAsUserContext());
						for (IBM2ProviderNode node : srcNodes) {
							IBM2ProviderNode nodeInfo = sourceSpecResolver
									.getIBM2NodeInfo(node.getHref());
							node.setUsername(nodeInfo.getUsername());
							node.setPassword(nodeInfo.getPassword());
						}

						// Reloads the policy options for this session; a true consistency-group
						// flag captured at the start of the pass is put back when this cleared it.
						policyUtils.getPolicyOptions(policy, session);
						if (consistencyGroupEnabled
								&& policy.isConsistencyGrpEnabled() == false) {
							policy.setConsistencyGrpEnabled(consistencyGroupEnabled);
						}

						// Only nodes named by the session's hosts, by name or by id, are
						// condensed.
						for (IBM2ProviderNode srcNode : srcNodes) {
							if (session.getHosts().contains(srcNode.getName())
									|| session.getHosts().contains(
											srcNode.getId())) {
								IBM2CondenseInfo condenseInfo = null;
								IBMSVC2Client client20 = null;
								// The client is opened before the try and closed in the finally,
								// so it is released even when a condense step throws; the
								// exception then reaches the per-session catch.
								client20 = createIBM2Session(srcNode);
								try {
								List<IBMSVC2Volume> ibmVolumes = getVolumesForNode20(
										policy, session, srcNode);

								// With consistency groups on, one condense info without a source
								// volume serves every volume of the node, so each
								// addCondensedInfo20 entry for the node has a null volume key; the
								// emulated groups are condensed once after all volumes.
								if (policy.isConsistencyGrpEnabled()) {
									IBMSVC2EmulatedConsistGroup consistencyGroup;
									consistencyGroup = getConsistencyGroup20(
											jobId, srcNode.getId());
									condenseInfo = getCondenseInfoForJobId20(
											policy, jobId, session, client20,
											srcNode, null, consistencyGroup,
											masking);
									for (IBMSVC2Volume srcVolume : ibmVolumes) {
										// For each volume, the catalog snapshots are expired
										// first, then storage and catalog are condensed, then the
										// volume is recorded.
										condenseCatalogSnapshot20(session,
												condenseInfo, srcVolume, null,
												expiredSessions,
												firstUnexpiredSessionId,
												masking);
										condense20(condenseInfo, srcVolume,
												null, expiredSessions,
												firstUnexpiredSessionId,
												masking);
										addCondensedInfo20(condenseInfo);
									}

									condenseEmulatedConsistencyGroups(condenseInfo);
								} else {
									//
									// Condense individual snapshot volumes
									//
									for (IBMSVC2Volume srcVolume : ibmVolumes) {
										// Without consistency groups each volume gets its own
										// condense info, and a volume already recorded in this
										// run, for example under an earlier session of the same
										// job, is skipped.
										condenseInfo = getCondenseInfoForJobId20(
												policy, jobId, session,
												client20, srcNode, srcVolume,
												null, masking);

										if (hasCondensed20(condenseInfo) == false) {
											condenseCatalogSnapshot20(session,
													condenseInfo, srcVolume,
													null, expiredSessions,
													firstUnexpiredSessionId,
													masking);
											condense20(condenseInfo, srcVolume,
													null, expiredSessions,
													firstUnexpiredSessionId,
													masking);
											addCondensedInfo20(condenseInfo);
										}
									}
								}

								} finally {
									destroyIBM2Session(client20);
								}

								// When the session is not itself a mirror or copy session but the
								// policy has such a sub-policy, the session is relabelled with it;
								// if both exist the copy sub-policy is set last and stays.
								if (!session.getSubPolicyType()
										.equalsIgnoreCase(MIRROR)
										&& !session.getSubPolicyType()
												.equalsIgnoreCase(REPLICATION)
										&& (hasSubPolicyType(policy, MIRROR)
												|| hasSubPolicyType(policy, REPLICATION))) {
									if (hasSubPolicyType(policy, MIRROR)) {
										String name = getSubPolicyName(policy,
												MIRROR);
										if (name != null) {
											session.setSubPolicyName(name);
											session.setSubPolicyType(MIRROR);
										}
									}
									if (hasSubPolicyType(policy, REPLICATION)) {
										String name = getSubPolicyName(policy,
												REPLICATION);
										if (name != null) {
											session.setSubPolicyName(name);
											session.setSubPolicyType(REPLICATION);
										}
									}
								}

							}
						}
					} catch (Exception ex) {
						// Logs the failing session and prints the stack trace, then continues with
						// the next session of the job.
						logger.info("AppMaintIbmSvc2:CondenseInfo: Condense Failed: "
								+ "JobId         = " + session.getJobId());
						logger.info("AppMaintIbmSvc2:CondenseInfo: Condense "
								+ "Failed: " + "JobName       = "
								+ session.getJobName());
						logger.info("AppMaintIbmSvc2:CondenseInfo: Condense "
								+ "Failed: " + "SessionId     = "
								+ session.getSessionId());
						logger.info("AppMaintIbmSvc2:CondenseInfo: Condense "
								+ "Failed: " + "SubPolicyName = "
								+ session.getSubPolicyName());
						ex.printStackTrace();
					}

				} else {
					//
					// Condense legacy Flashcopy
					//
					if (session.getSubPolicyName() == null) {
						//
						// Skip local condense when no subpolicy is specified,
						// but condense the consistency groups of SafeGuarded
						// jobs when consistency groups are enabled.
						//
						if (policy.isConsistencyGrpEnabled()
								&& session.isSafeGuarded()) {
							logger.info("AppMaintIbmSvc:CondenseInfo: Condense SafeGuard Empty CG: "
									+ "JobId     = " + session.getJobId());
							logger.info("AppMaintIbmSvc:CondenseInfo: Condense SafeGuard Empty CG: "
									+ "JobName   = " + session.getJobName());
							logger.info("AppMaintIbmSvc:CondenseInfo: Condense SafeGuard Empty CG: "
									+ "SessionId = " + session.getSessionId());

							// As on the ibmsvc2 path, every IBM node is tried and only nodes with
							// a consistency group cataloged for this job are condensed;
							// cleanupEmptyConsistencyGroup is true, so a group that can no longer
							// be read from storage is removed from the catalog.
							List<IBMProviderNode> srcNodes;
							try {
								srcNodes = policyUtils.getIBMNodes(taskContext
										.getJobsessionContext()
										.getRunAsUserContext());
								for (IBMProviderNode node : srcNodes) {
									IBMProviderNode nodeInfo = sourceSpecResolver
											.getIBMNodeInfo(node.getHref());
									node.setUsername(nodeInfo.getUsername());
									node.setPassword(nodeInfo.getPassword());
								}

								for (IBMProviderNode srcNode : srcNodes) {
									IBMSVCFCConsistGroup consistencyGroup;
									consistencyGroup = getConsistencyGroup(
											jobId, srcNode.getId());
									if (consistencyGroup != null) {
										IBMCondenseInfo condenseInfo = null;
										IBMSVCClient client = null;
										client = createIBMSession(srcNode);
										condenseInfo = getCondenseInfoForJobId(
												policy, jobId, session,
												client, srcNode, null, null,
												consistencyGroup, masking);

										condenseConsistencyGroup(condenseInfo,
												consistencyGroup, masking,
												true);

										destroyIBMSession(client);
									}
								}
							} catch (Exception ex) {
								logger.info("AppMaintIbmSvc:CondenseInfo: Condense CG Failed: "
										+ "JobId      = " + session.getJobId());
								logger.info("AppMaintIbmSvc:CondenseInfo: Condense CG Failed: "
										+ "JobName    = "
										+ session.getJobName());
								logger.info("AppMaintIbmSvc:CondenseInfo: Condense CG Failed: "
										+ "SessionId  = "
										+ session.getSessionId());
							}
						}
						// Sessions without a sub-policy end here and take no part in the
						// replication condense either.
						continue;
					}

					List<IBMProviderNode> srcNodes;
					try {
						srcNodes = policyUtils.getIBMNodes(taskContext
								.getJobsessionContext().getRunAsUserContext());
						for (IBMProviderNode node : srcNodes) {
							IBMProviderNode nodeInfo = sourceSpecResolver
									.getIBMNodeInfo(node.getHref());
							node.setUsername(nodeInfo.getUsername());
							node.setPassword(nodeInfo.getPassword());
						}

						policyUtils.getPolicyOptions(policy, session);
						if (consistencyGroupEnabled
								&& policy.isConsistencyGrpEnabled() == false) {
							policy.setConsistencyGrpEnabled(consistencyGroupEnabled);
						}

						// Only nodes listed among the session's hosts are condensed; the local
						// client is released in the finally below, before any replication condense
						// opens its own destination client.
						for (IBMProviderNode srcNode : srcNodes) {
							if (session.getHosts().contains(srcNode.getName())
									|| session.getHosts().contains(
											srcNode.getId())) {
								IBMCondenseInfo condenseInfo = null;
								IBMSVCClient client = null;
								client = createIBMSession(srcNode);
								List<IBMSVCVolume> ibmVolumes;
								try {
								ibmVolumes = getVolumesForNode(
										policy, session, srcNode);

								// With consistency groups on, one condense info without source
								// volume or incremental info is built for the node and shared by
								// all its volumes.
								if (policy.isConsistencyGrpEnabled()) {
									IBMSVCFCConsistGroup consistencyGroup;
									consistencyGroup = getConsistencyGroup(
											jobId, srcNode.getId());
									condenseInfo = getCondenseInfoForJobId(
											policy, jobId, session, client,
											srcNode, null, null,
											consistencyGroup, masking);
									for (IBMSVCVolume srcVolume : ibmVolumes) {
										// The newest incremental FlashCopy volume cataloged for
										// this job whose source key contains this volume's key, or
										// null.
										IBMIncFlashCopyVolume incVolInfo = getIncFcVolumeForSourceVolume(
												jobId,
												srcVolume.getPrimaryKey());
										// With incremental FlashCopy on, only volumes with
										// incremental info are condensed; the live incremental
										// volume is read from storage, and when that read throws
										// incVolume stays null and condense falls back to the
										// source volume.
										if (condenseInfo
												.isIncrementalFcEnabled()) {
											if (incVolInfo != null) {
												IBMSVCVolume incVolume = null;
												try {
													incVolume = ibmProv
															.getVolume(
																	client,
																	incVolInfo
																			.getIncVolumePk());
												} catch (Exception e) {
													logger.info("AppMaintIbmSvc:CondenseInfo: JobId: "
															+ jobId
															+ ", sessionId: "
															+ session.getSessionId()
															+ ": incremental volume not found: "
															+ incVolInfo.getIncVolumePk());
												}
												condenseCatalogSnapshot(
														session, condenseInfo,
														srcVolume, incVolume,
														expiredSessions,
														firstUnexpiredSessionId,
														masking);
												condense(condenseInfo,
														srcVolume, incVolume,
														expiredSessions,
														firstUnexpiredSessionId,
														masking);
											}
										} else {
											condenseCatalogSnapshot(session,
													condenseInfo, srcVolume,
													null, expiredSessions,
													firstUnexpiredSessionId,
													masking);
											condense(condenseInfo, srcVolume,
													null, expiredSessions,
													firstUnexpiredSessionId,
													masking);
										}
										// Recorded for every volume, even one skipped for lacking
										// incremental info.
										addCondensedInfo(condenseInfo);
									}
									logger.info("AppMaintIbmSvc:CondenseInfo: "
											+ "First unexpired sessionId: "
											+ firstUnexpiredSessionId);
									// The group itself is condensed only when a first unexpired
									// session is known and the group's session is older. Example:
									// group session 100 with cutoff 120 is condensed, while cutoff
									// 0 or group session 130 leaves it;
									// cleanupEmptyConsistencyGroup is false, so a group missing on
									// storage stays in the catalog.
									if (firstUnexpiredSessionId > 0
											&& consistencyGroup != null
											&& consistencyGroup.getSessionId() < firstUnexpiredSessionId) {
										logger.info("Condense: Consistencygroup expired: "
												+ consistencyGroup.getName());
										logger.info("AppMaintIbmSvc:CondenseInfo: "
												+ "ConsistencyGroup expired: "
												+ consistencyGroup.getName());
										condenseConsistencyGroup(condenseInfo,
												consistencyGroup, masking,
												false);
									}
								} else {
									// Without consistency groups each volume gets its own condense
									// info including its incremental info, so hasCondensed keys on
									// the incremental volume key when incremental FlashCopy is on.
									for (IBMSVCVolume srcVolume : ibmVolumes) {
										IBMIncFlashCopyVolume incVolInfo = getIncFcVolumeForSourceVolume(
												jobId,
												srcVolume.getPrimaryKey());
										condenseInfo = getCondenseInfoForJobId(
												policy, jobId, session, client,
												srcNode, srcVolume, incVolInfo,
												null, masking);

										if (hasCondensed(condenseInfo) == false) {
											if (condenseInfo
													.isIncrementalFcEnabled()) {
												if (incVolInfo != null) {
													IBMSVCVolume incVolume = null;
													try {
														incVolume = ibmProv
																.getVolume(
																		client,
																		incVolInfo
																				.getIncVolumePk());
													} catch (Exception e) {
														logger.info("AppMaintIbmSvc:CondenseInfo: JobId: "
																+ jobId
																+ ", sessionId: "
																+ session.getSessionId()
																+ ": incremental volume not found: "
																+ incVolInfo.getIncVolumePk());
													}
													condenseCatalogSnapshot(
															session,
															condenseInfo,
															srcVolume,
															incVolume,
															expiredSessions,
															firstUnexpiredSessionId,
															masking);
													condense(condenseInfo,
															srcVolume,
															incVolume,
															expiredSessions,
															firstUnexpiredSessionId,
															masking);
												}
											} else {
												condenseCatalogSnapshot(
														session, condenseInfo,
														srcVolume, null,
														expiredSessions,
														firstUnexpiredSessionId,
														masking);
												condense(condenseInfo,
														srcVolume, null,
														expiredSessions,
														firstUnexpiredSessionId,
														masking);
											}
											addCondensedInfo(condenseInfo);
										}
									}
								}

								} finally {
									// Closes the source client before the replication condense,
									// which opens its own destination client.
									destroyIBMSession(client);
								}

								// Replication is condensed directly when the session is a mirror
								// or copy session, otherwise once for each such sub-policy of the
								// policy after relabelling the session. The same ibmVolumes list
								// goes to each call and condenseReplication appends destination
								// volumes to it, so a second call also sees those.
								if (session.getSubPolicyType()
										.equalsIgnoreCase(MIRROR)
										|| session.getSubPolicyType()
												.equalsIgnoreCase(REPLICATION)) {
									condenseReplication(policy, session,
											srcNode, ibmVolumes, expiredSessions,
											firstUnexpiredSessionId, masking);
								} else if (hasSubPolicyType(policy, MIRROR)
										|| hasSubPolicyType(policy, REPLICATION)) {
									if (hasSubPolicyType(policy, MIRROR)) {
										String name = getSubPolicyName(policy,
												MIRROR);
										if (name != null) {
											session.setSubPolicyName(name);
											session.setSubPolicyType(MIRROR);
										}
										condenseReplication(policy, session,
												srcNode, ibmVolumes,
												expiredSessions,
												firstUnexpiredSessionId,
												masking);

									}
									if (hasSubPolicyType(policy, REPLICATION)) {
										String name = getSubPolicyName(policy,
												REPLICATION);
										if (name != null) {
											session.setSubPolicyName(name);
											session.setSubPolicyType(REPLICATION);
										}
										condenseReplication(policy, session,
												srcNode, ibmVolumes,
												expiredSessions,
												firstUnexpiredSessionId,
												masking);
									}
								}

							}
						}
					} catch (Exception ex) {
						// Any failure for this session is logged with its stack trace and the loop
						// moves on to the next session.
						logger.info("AppMaintIbmSvc:CondenseInfo: Condense Failed: "
								+ "JobId         = " + session.getJobId());
						logger.info("AppMaintIbmSvc:CondenseInfo: Condense "
								+ "Failed: " + "JobName       = "
								+ session.getJobName());
						logger.info("AppMaintIbmSvc:CondenseInfo: Condense "
								+ "Failed: " + "SessionId     = "
								+ session.getSessionId());
						logger.info("AppMaintIbmSvc:CondenseInfo: Condense "
								+ "Failed: " + "SubPolicyName = "
								+ session.getSubPolicyName());
						ex.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Keeps sessions whose masking flag equals the pass being run; in the masking pass sessions
	 * whose status is FAILED in any case are dropped too. Example: with masking true, a masking
	 * session with status Failed is removed, one with status Completed kept, and every non-masking
	 * session removed. Expects a non-null list and, in the masking pass, a non-null status.
	 */
	private List<JobSession> filterMasking(List<JobSession> sessions,
			boolean masking) {
		List<JobSession> result = new ArrayList<JobSession>();
		for (JobSession session : sessions) {
			if (isMasking(session) == masking) {
				if (masking) {
					if (session.getStatus().compareToIgnoreCase(STATUS_FAILED) != 0) {
						result.add(session);
					}
				} else {
					result.add(session);
				}
			}
		}
		return result;
	}

	/**
	 * A session counts as masking only when its context properties hold a Boolean under
	 * datamasking; a missing map, a missing key or a value of any other type gives false.
	 */
	private boolean isMasking(JobSession session) {
		Boolean result = false;
		if (session.getContextProperties() != null
				&& session.getContextProperties()
						.get("datamasking") != null
				&& session.getContextProperties().get(
						"datamasking") instanceof Boolean) {
			result = (Boolean) session.getContextProperties().get(
					"datamasking");
		}
		logger.debug("sesson " + session.getSessionId() + ":" + result);
		return result;
	}

	/**
	 * Looks for an entry added by addCondensedInfo with the same job id, sub-policy name and id,
	 * source node name and volume key. The volume key is derived the same way in both methods, the
	 * source volume's key replaced by the incremental volume's key when incremental FlashCopy is
	 * on and incremental info is present, so the two must change together.
	 */
	private boolean hasCondensed(IBMCondenseInfo condenseInfo) {
		IBMSVCVolume sourceVol;
		IBMIncFlashCopyVolume incFcVolumeInfo;
		String primaryKey = null;
		if (condenseInfo.getSourceVol() != null) {
			sourceVol = condenseInfo.getSourceVol();
			if (sourceVol != null) {
				primaryKey = sourceVol.getPrimaryKey();
			}
		}
		if (condenseInfo.isIncrementalFcEnabled()) {
			incFcVolumeInfo = condenseInfo.getIncFcVolumeInfo();
			if (incFcVolumeInfo != null) {
				primaryKey = incFcVolumeInfo.getPrimaryKey();
			}
		}
		for (CondenseCatalogInfo catInfo : condenseCatInfo) {
			if (catInfo.getJobId().equals(condenseInfo.getJobId())
					&& catInfo.getSubPolicyName().equals(
							condenseInfo.getSubPolicyName())
					&& catInfo.getSubPolicyId().equals(
							condenseInfo.getSubPolicyId())
					&& catInfo.getSourceNode().equals(
							condenseInfo.getSourceNode().getName())
					&& catInfo.getVolumePrimaryKey().equals(primaryKey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same check for ibmsvc2 condense infos, whose volume key is the source volume's key or null.
	 */
	private boolean hasCondensed20(IBM2CondenseInfo condenseInfo) {
		IBMSVC2Volume sourceVol;
		String primaryKey = null;
		if (condenseInfo.getSourceVol() != null) {
			sourceVol = condenseInfo.getSourceVol();
			if (sourceVol != null) {
				primaryKey = sourceVol.getPrimaryKey();
			}
		}
		for (CondenseCatalogInfo catInfo : condenseCatInfo) {
			if (catInfo.getJobId().equals(condenseInfo.getJobId())
					&& catInfo.getSubPolicyName().equals(
							condenseInfo.getSubPolicyName())
					&& catInfo.getSubPolicyId().equals(
							condenseInfo.getSubPolicyId())
					&& catInfo.getSourceNode().equals(
							condenseInfo.getSourceNode().getName())
					&& catInfo.getVolumePrimaryKey().equals(primaryKey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens a storage connection with the node's address and the username and password copied onto
	 * the node earlier; callers pair it with destroyIBMSession.
	 */
	private IBMSVCClient createIBMSession(IBMProviderNode srcNode) {
		logger.info("AppMaintIbmSvc:CondenseInfo: CreateSession: HostAddr = "
				+ srcNode.getHostAddress());
		logger.info("AppMaintIbmSvc:CondenseInfo: CreateSession: UserName = "
				+ srcNode.getUsername());
		IBMSVCClientParam param = new IBMSVCClientParam(
				srcNode.getHostAddress(), srcNode.getUsername(),
				srcNode.getPassword());
		return ibmProv.createConnection(param);
	}

	private IBMSVC2Client createIBM2Session(IBM2ProviderNode srcNode) {
		logger.info("AppMaintIbmSvc2:CondenseInfo: CreateSession: HostAddr = "
				+ srcNode.getHostAddress());
		logger.info("AppMaintIbmSvc2:CondenseInfo: CreateSession: UserName = "
				+ srcNode.getUsername());
		IBMSVC2ClientParam param = new IBMSVC2ClientParam(
				srcNode.getHostAddress(), srcNode.getUsername(),
				srcNode.getPassword());
		return ibm2Prov.createConnection(param);
	}

	/**
	 * Null-safe close, so callers may pass a client that was never opened.
	 */
	private void destroyIBMSession(IBMSVCClient cli) {
		if (cli != null) {
			ibmProv.destroyConnection(cli);
			cli = null;
		}
	}

	private void destroyIBM2Session(IBMSVC2Client cli) {
		if (cli != null) {
			ibm2Prov.destroyConnection(cli);
			cli = null;
		}
	}

	/**
	 * Lists every volume of the node through the current resolver, honouring the policy's
	 * skip-FlashCopy-targets setting, and keeps the volumes whose name is among the session's
	 * volume names; a null listing gives an empty list.
	 */
	private List<IBMSVCVolume> getVolumesForNode(Policy policy,
			JobSession session, IBMProviderNode srcNode) {
		IBMSVCVolume[] vols = sourceSpecResolver.getAllIBMVolumes(srcNode,
				policy.isSkipFCtargets(), true);
		if (vols == null) {
			return Collections.emptyList();
		}

		List<IBMSVCVolume> volumes = new ArrayList<IBMSVCVolume>();
		for (IBMSVCVolume vol : vols) {
			if (session.getVolumes().contains(vol.getName())) {
				volumes.add(vol);
			}
		}
		return volumes;
	}

	/**
	 * Same name-based selection for ibmsvc2 volumes.
	 */
	private List<IBMSVC2Volume> getVolumesForNode20(Policy policy,
			JobSession session, IBM2ProviderNode srcNode) {
		IBMSVC2Volume[] vols = sourceSpecResolver.getAllIBM2Volumes(srcNode,
				policy.isSkipFCtargets(), true);
		if (vols == null) {
			return Collections.emptyList();
		}

		List<IBMSVC2Volume> volumes = new ArrayList<IBMSVC2Volume>();
		for (IBMSVC2Volume vol : vols) {
			if (session.getVolumes().contains(vol.getName())) {
				volumes.add(vol);
			}
		}
		return volumes;
	}

	/**
	 * Catalog lookup of a consistency group by job id and provider node id; when several match the
	 * first returned is used, and null means the job has none on that node.
	 */
	private IBMSVCFCConsistGroup getConsistencyGroup(String jobId,
			String providerNodeId) {
		IBMSVCFCConsistGroup ibmCg = null;
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId",
				"=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
				"providerNodeId", "=", providerNodeId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<IBMSVCFCConsistGroup> ibmCgs = catalogProvider.query(
				new IBMSVCFCConsistGroup(), filterString, null, 0, 1024,
				CollectionCriteria.BASEONLY.name());
		if (ibmCgs != null && ibmCgs.isEmpty() == false) {
			ibmCg = ibmCgs.get(0);
		}
		return (ibmCg);
	}

	/**
	 * Same lookup for emulated ibmsvc2 consistency groups.
	 */
	private IBMSVC2EmulatedConsistGroup getConsistencyGroup20(String jobId,
			String providerNodeId) {
		IBMSVC2EmulatedConsistGroup ibmCg = null;
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId",
				"=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
				"providerNodeId", "=", providerNodeId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<IBMSVC2EmulatedConsistGroup> ibmCgs = catalogProvider.query(
				new IBMSVC2EmulatedConsistGroup(), filterString, null, 0, 1024,
				CollectionCriteria.BASEONLY.name());
		if (ibmCgs != null && ibmCgs.isEmpty() == false) {
			ibmCg = ibmCgs.get(0);
		}
		return (ibmCg);
	}

	private boolean logAge = true;

	private void logMaskingAge(JobSession jobSession) {
		if (!logAge) {
			return;
		}
		logAge = false;
		if (jobSession.getPolicySnapshot() != null
				&& jobSession.getPolicySnapshot().get(SPEC) != null
				&& jobSession.getPolicySnapshot().get(SPEC) instanceof Map<?, ?>) {
			@SuppressWarnings("unchecked")
			Map<String, Object> spec = (Map<String, Object>) jobSession
					.getPolicySnapshot().get(SPEC);
			@SuppressWarnings("unchecked")
			Map<String, Object> datamasking = (Map<String, Object>) spec
					.get("datamasking");
			if (datamasking != null
					&& datamasking.get("retention") != null) {
				@SuppressWarnings("unchecked")
				Map<String, Object> retention = (Map<String, Object>) datamasking
						.get("retention");
				if (retention != null
						&& retention.get("age") != null) {
					Object age = retention.get("age");
					logger.info("logMaskingAge: masking age: "
							+ age.getClass().getSimpleName() + " :" + age);
				}
			}
		}
	}

	/**
	 * Builds the condense context for one session on one node: client, catalog, policy flags, job
	 * and sub-policy identity, SafeGuard flag, retention, optional source volume, incremental info
	 * and consistency group, and the snapshot prefixes of this session. It also sets the job id on
	 * the shared job session context, which condenseCatalogForConsistencyGroup later reads, so it
	 * must be called first.
	 */
	private IBMCondenseInfo getCondenseInfoForJobId(Policy policy, String jobId,
			JobSession jobSession, IBMSVCClient client,
			IBMProviderNode srcNode, IBMSVCVolume srcVol,
			IBMIncFlashCopyVolume incFcVolumeInfo,
			IBMSVCFCConsistGroup fcConsistencyGrp, boolean masking) {
		IBMCondenseInfo condenseInfo = new IBMCondenseInfo();
		// The selected volumes of the node are stored as the source selection and are also the
		// volumes whose FlashCopies supply the prefixes.
		List<IBMSVCVolume> ibmVolumes = getVolumesForNode(policy, jobSession,
				srcNode);

		condenseInfo.setClient(client);
		condenseInfo.setCatalogProvider(catalogProvider);
		condenseInfo.setConsistencyGrpEnabled(policy.isConsistencyGrpEnabled());
		condenseInfo
				.setIncrementalFcEnabled(policy.isIncrementalFcEnabled());
		taskContext.getJobsessionContext().setJobId(jobId);
		condenseInfo.setTaskContext(taskContext);
		condenseInfo.setSubPolicyName(jobSession.getSubPolicyName());
		condenseInfo.setJobId(jobId);
		condenseInfo.setSourceNode(srcNode);
		condenseInfo.setJobHelper(null);
		condenseInfo.setSubPolicyId(policy.getId());
		condenseInfo.setJobsessionId(jobSession.getSessionId());
		condenseInfo.setSafeGuarded(jobSession.isSafeGuarded());
		// The masking pass takes retention only from spec.datamasking.retention.age of the
		// session's policy snapshot, as days with zero instances; if any level is missing neither
		// value is set here, and the age must be an Integer or the cast throws.
		if (masking) {
			if (jobSession.getPolicySnapshot() != null
					&& jobSession.getPolicySnapshot().get(SPEC) != null
					&& jobSession.getPolicySnapshot().get(SPEC) instanceof Map<?, ?>) {
				@SuppressWarnings("unchecked")
				Map<String, Object> spec = (Map<String, Object>) jobSession
						.getPolicySnapshot().get(SPEC);
				@SuppressWarnings("unchecked")
				Map<String, Object> datamasking = (Map<String, Object>) spec
						.get("datamasking");
				if (datamasking != null
						&& datamasking.get("retention") != null) {
					@SuppressWarnings("unchecked")
					Map<String, Object> retention = (Map<String, Object>) datamasking
							.get("retention");
					if (retention != null
							&& retention.get("age") != null) {
						Object age = retention.get("age");
						logger.debug("masking age: " + age);
						condenseInfo
								.setRetentionAge(((Integer) age).intValue());
						condenseInfo.setRetentionInstances(0);
					}
				}
			}
		} else {
			// Ordinary sessions use their own retention, with null counting as 0. Example: 7 with
			// unit day gives age 7 and instances 0; 5 with unit count gives instances 5 and age 0.
			// Any other unit sets neither.
			long retention = jobSession.getRetention() != null ? jobSession.getRetention() : 0;
			if (jobSession.getRetentionUnit().equalsIgnoreCase(
					RETENTIONUNIT_COUNT)) {
				condenseInfo.setRetentionInstances((int) retention);
				condenseInfo.setRetentionAge(0);
			} else if (jobSession.getRetentionUnit().equalsIgnoreCase(
					RETENTIONUNIT_DAY)) {
				condenseInfo.setRetentionAge((int) retention);
				condenseInfo.setRetentionInstances(0);
			}
		}

		condenseInfo.setIncFcVolumeInfo(incFcVolumeInfo);
		condenseInfo.setFcConsistencyGrp(fcConsistencyGrp);

		condenseInfo.setSourceVol(srcVol);

		condenseInfo.setSourceSelection(ibmVolumes);

		// Prefixes are the snapshot labels of FlashCopies of the selected volumes on this node
		// that belong to this exact session, de-duplicated in first-seen order. Example: for
		// session 1005, a FlashCopy of session 1005 labelled daily and hourly adds both, while one
		// of session 1004 adds nothing.
		List<String> prefixes = new ArrayList<String>();
		if (ibmVolumes != null && ibmVolumes.size() > 0) {

			for (IBMSVCVolume vol : ibmVolumes) {
				List<IBMSVCFlashCopy> fcs;

				fcs = catalogProvider.getFlashCopies(vol.getName(),
						srcNode.getName());
				// In the masking pass FlashCopies are looked up again by node id when none were
				// found by node name.
				if (fcs.size() < 1 && masking) {
					fcs = catalogProvider.getFlashCopies(vol.getName(),
							srcNode.getId());
				}
				for (IBMSVCFlashCopy fc : fcs) {
					ProtectionInfo pi = fc.getProtectionInfo();
					if (pi != null) {
						List<String> labels = pi.getSnapLabels();
						if (labels != null && labels.size() > 0) {
							for (String label : labels) {
								if (prefixes.contains(label) == false) {
									// The FlashCopy's numeric session id is turned into text and
									// compared with the session's id text.
									if (Long.toString(fc.getSessionId())
											.compareTo(
													jobSession.getSessionId()) == 0) {
										prefixes.add(label);
									}
								}
							}
						}
					}
				}
			}
		}

		condenseInfo.setSnapPrefixes(prefixes);

		logger.info("AppMaintIbmSvc:CondenseInfo: " + "JobId" + "                  = "
				+ jobId);
		logger.info("AppMaintIbmSvc:CondenseInfo: " + "SubPolicyName" + "          = "
				+ jobSession.getSubPolicyName());
		logger.info("AppMaintIbmSvc:CondenseInfo: " + "SubPolicyId" + "            = "
				+ policy.getId());
		logger.info("AppMaintIbmSvc:CondenseInfo: " + "SourceNode" + "             = "
				+ srcNode.getName());
		logger.info("AppMaintIbmSvc:CondenseInfo: " + "Retention" + "              = "
				+ jobSession.getRetention());
		logger.info("AppMaintIbmSvc:CondenseInfo: " + "RetentionUnit" + "          = "
				+ jobSession.getRetentionUnit());
		logger.info("AppMaintIbmSvc:CondenseInfo: " + "SafeGuarded" + "            = "
				+ jobSession.isSafeGuarded());
		logger.info("AppMaintIbmSvc:CondenseInfo: " + "Prefixes" + "               = "
				+ prefixes.toString());
		logger.info("AppMaintIbmSvc:CondenseInfo: " + "ConsistencyGrpEnabled" + "  = "
				+ policy.isConsistencyGrpEnabled());
		logger.info("AppMaintIbmSvc:CondenseInfo: " + "IncrFlashCopyEnabled" + "   = "
				+ policy.isIncrementalFcEnabled());

		if (fcConsistencyGrp != null) {
			logger.info("AppMaintIbmSvc:CondenseInfo: " + "FCConsistencyGroup"
					+ "     = " + fcConsistencyGrp.getName());
		} else {
			logger.info("AppMaintIbmSvc:CondenseInfo: " + "FCConsistencyGroup"
					+ "     = null");
		}

		if (incFcVolumeInfo != null) {
			logger.info("AppMaintIbmSvc:CondenseInfo: " + "IncFlashCopyVolumeInfo"
					+ " = " + incFcVolumeInfo.getName());
		} else {
			logger.info("AppMaintIbmSvc:CondenseInfo: " + "IncFlashCopyVolumeInfo"
					+ " = null");
		}

		if (srcVol != null) {
			logger.info("AppMaintIbmSvc:CondenseInfo: " + "SourceVolume"
					+ "           = " + srcVol.getName());
		} else {
			logger.info("AppMaintIbmSvc:CondenseInfo: " + "SourceVolume"
					+ "           = null");
		}

		if (ibmVolumes != null && ibmVolumes.size() > 0) {
			for (IBMSVCVolume vol : ibmVolumes) {
				logger.info("AppMaintIbmSvc:CondenseInfo: "
						+ "SelectedSourceVolume" + "   = " + vol.getName());
			}
		}

		return condenseInfo;
	}

	/**
	 * ibmsvc2 counterpart of getCondenseInfoForJobId with the same fields and retention rules, no
	 * incremental volume info, and prefixes taken from volume snapshots instead of FlashCopies. It
	 * also sets the job id on the shared job session context, which
	 * condenseEmulatedConsistencyGroups reads.
	 */
	private IBM2CondenseInfo getCondenseInfoForJobId20(Policy policy,
			String jobId, JobSession jobSession, IBMSVC2Client client,
			IBM2ProviderNode srcNode, IBMSVC2Volume srcVol,
			IBMSVC2EmulatedConsistGroup fcConsistencyGrp, boolean masking) {
		IBM2CondenseInfo condenseInfo = new IBM2CondenseInfo();
		List<IBMSVC2Volume> ibmVolumes = getVolumesForNode20(policy,
				jobSession, srcNode);

		condenseInfo.setClient(client);
		condenseInfo.setCatalogProvider(catalogProvider);
		condenseInfo.setConsistencyGrpEnabled(policy.isConsistencyGrpEnabled());
		condenseInfo
				.setIncrementalFcEnabled(policy.isIncrementalFcEnabled());
		taskContext.getJobsessionContext().setJobId(jobId);
		condenseInfo.setTaskContext(taskContext);
		condenseInfo.setSubPolicyName(jobSession.getSubPolicyName());
		condenseInfo.setJobId(jobId);
		condenseInfo.setSourceNode(srcNode);
		condenseInfo.setJobHelper(null);
		condenseInfo.setSubPolicyId(policy.getId());
		condenseInfo.setJobsessionId(jobSession.getSessionId());
		condenseInfo.setSafeGuarded(jobSession.isSafeGuarded());
		if (masking) {
			if (jobSession.getPolicySnapshot() != null
					&& jobSession.getPolicySnapshot().get(SPEC) != null
					&& jobSession.getPolicySnapshot().get(SPEC) instanceof Map<?, ?>) {
				@SuppressWarnings("unchecked")
				Map<String, Object> spec = (Map<String, Object>) jobSession
						.getPolicySnapshot().get(SPEC);
				@SuppressWarnings("unchecked")
				Map<String, Object> datamasking = (Map<String, Object>) spec
						.get("datamasking");
				if (datamasking != null
						&& datamasking.get("retention") != null) {
					@SuppressWarnings("unchecked")
					Map<String, Object> retention = (Map<String, Object>) datamasking
							.get("retention");
					if (retention != null
							&& retention.get("age") != null) {
						Object age = retention.get("age");
						logger.debug("masking age: " + age);
						condenseInfo
								.setRetentionAge(((Integer) age).intValue());
						condenseInfo.setRetentionInstances(0);
					}
				}
			}
		} else {
			long retention = jobSession.getRetention() != null ? jobSession.getRetention() : 0;
			if (jobSession.getRetentionUnit().equalsIgnoreCase(
					RETENTIONUNIT_COUNT)) {
				condenseInfo.setRetentionInstances((int) retention);
				condenseInfo.setRetentionAge(0);
			} else if (jobSession.getRetentionUnit().equalsIgnoreCase(
					RETENTIONUNIT_DAY)) {
				condenseInfo.setRetentionAge((int) retention);
				condenseInfo.setRetentionInstances(0);
			}
		}

		condenseInfo.setFcConsistencyGrp(fcConsistencyGrp);

		condenseInfo.setSourceVol(srcVol);

		condenseInfo.setSourceSelection(ibmVolumes);

		List<String> prefixes = new ArrayList<String>();
		if (ibmVolumes != null && ibmVolumes.size() > 0) {

			for (IBMSVC2Volume vol : ibmVolumes) {
				List<IBMSVC2VolumeSnapshot> volumeSnapshots;

				volumeSnapshots = catalogProvider.getVolumeSnapshots(
						vol.getPrimaryKey(), srcNode.getName());
				// Snapshots are looked up by volume key and node name, then by the ibmsvc2 volume
				// id and node name; in the masking pass the same two keys are tried again with the
				// node id.
				if (volumeSnapshots.size() < 1) {
					volumeSnapshots = catalogProvider.getVolumeSnapshots(
							vol.getIbmSvc2VolumeId(), srcNode.getName());
				}
				if (volumeSnapshots.size() < 1 && masking) {
					volumeSnapshots = catalogProvider.getVolumeSnapshots(
							vol.getPrimaryKey(), srcNode.getId());
					if (volumeSnapshots.size() < 1) {
						volumeSnapshots = catalogProvider.getVolumeSnapshots(
								vol.getIbmSvc2VolumeId(), srcNode.getId());
					}
				}
				for (IBMSVC2VolumeSnapshot vs : volumeSnapshots) {
					ProtectionInfo pi = vs.getProtectionInfo();
					if (pi != null) {
						List<String> labels = pi.getSnapLabels();
						if (labels != null && labels.size() > 0) {
							for (String label : labels) {
								if (prefixes.contains(label) == false) {
									if (Long.toString(vs.getSessionId())
											.compareTo(
													jobSession.getSessionId()) == 0) {
										prefixes.add(label);
									}
								}
							}
						}
					}
				}
			}
		}

		condenseInfo.setSnapPrefixes(prefixes);

		logger.info("AppMaintIbmSvc2:CondenseInfo: JobId" + "                  = "
				+ jobId);
		logger.info("AppMaintIbmSvc2:CondenseInfo: SubPolicyName" + "          = "
				+ jobSession.getSubPolicyName());
		logger.info("AppMaintIbmSvc2:CondenseInfo: SubPolicyId" + "            = "
				+ policy.getId());
		logger.info("AppMaintIbmSvc2:CondenseInfo: SourceNode" + "             = "
				+ srcNode.getName());
		logger.info("AppMaintIbmSvc2:CondenseInfo: Retention" + "              = "
				+ jobSession.getRetention());
		logger.info("AppMaintIbmSvc2:CondenseInfo: RetentionUnit" + "          = "
				+ jobSession.getRetentionUnit());
		logger.info("AppMaintIbmSvc2:CondenseInfo: SafeGuarded" + "            = "
				+ jobSession.isSafeGuarded());
		logger.info("AppMaintIbmSvc2:CondenseInfo: Prefixes" + "               = "
				+ prefixes.toString());
		logger.info("AppMaintIbmSvc2:CondenseInfo: ConsistencyGrpEnabled" + "  = "
				+ policy.isConsistencyGrpEnabled());
		logger.info("AppMaintIbmSvc2:CondenseInfo: IncrFlashCopyEnabled" + "   = "
				+ policy.isIncrementalFcEnabled());

		if (fcConsistencyGrp != null) {
			logger.info("AppMaintIbmSvc2:CondenseInfo: "
					+ "EMConsistencyGroup" + "     = " + fcConsistencyGrp.getName());
		} else {
			logger.info("AppMaintIbmSvc2:CondenseInfo: "
					+ "EMConsistencyGroup" + "     = null");
		}

		logger.info("AppMaintIbmSvc2:CondenseInfo: "
				+ "IncSnapshotVolumeInfo" + "  = null");

		if (srcVol != null) {
			logger.info("AppMaintIbmSvc2:CondenseInfo: " + "SourceVolume"
					+ "           = " + srcVol.getName());
		} else {
			logger.info("AppMaintIbmSvc2:CondenseInfo: " + "SourceVolume"
					+ "           = null");
		}

		if (ibmVolumes != null && ibmVolumes.size() > 0) {
			for (IBMSVC2Volume vol : ibmVolumes) {
				logger.info("AppMaintIbmSvc2:CondenseInfo: "
						+ "SelectedSourceVolume" + "   = " + vol.getName());
			}
		}

		return condenseInfo;
	}

	/**
	 * Among the job's cataloged incremental FlashCopy volumes, returns the one with the highest
	 * session id whose source key contains srcVolPk as a substring; entries with session id 0 or
	 * below are never chosen. Example: matches with sessions 300 and 320 return the 320 entry, no
	 * match returns null.
	 */
	private IBMIncFlashCopyVolume getIncFcVolumeForSourceVolume(String jobId,
			String srcVolPk) {
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId",
				"=", jobId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<IBMIncFlashCopyVolume> incVolumes = catalogProvider.query(
				new IBMIncFlashCopyVolume(), filterString, null, 0, 1024,
				CollectionCriteria.BASEONLY.name());
		IBMIncFlashCopyVolume foundIncVol = null;
		Long sessionId = 0L;
		if (incVolumes != null && incVolumes.isEmpty() == false) {
			for (IBMIncFlashCopyVolume incVol : incVolumes) {
				if (incVol.getSourceVolumePk().contains(srcVolPk)
						&& incVol.getSessionId() > sessionId) {
					foundIncVol = incVol;
					sessionId = incVol.getSessionId();
				}
			}
		}
		return foundIncVol;
	}

	/**
	 * Records the key that hasCondensed checks; the volume key is null when the info has no source
	 * volume, as with the consistency-group infos.
	 */
	private void addCondensedInfo(IBMCondenseInfo info) {
		String primaryKey = null;
		if (info.getSourceVol() != null) {
			IBMSVCVolume sourceVol = info.getSourceVol();
			primaryKey = sourceVol.getPrimaryKey();
		}
		if (info.isIncrementalFcEnabled()) {
			IBMIncFlashCopyVolume incFcVolumeInfo = info.getIncFcVolumeInfo();
			if (incFcVolumeInfo != null) {
				primaryKey = incFcVolumeInfo.getPrimaryKey();
			}
		}
		CondenseCatalogInfo catInfo = new CondenseCatalogInfo(info.getJobId(),
				info.getSubPolicyName(), info.getSubPolicyId(), info
						.getSourceNode().getName(), primaryKey, info
						.getJobsessionId());
		condenseCatInfo.add(catInfo);
	}

	/**
	 * ibmsvc2 version; its key never uses incremental info.
	 */
	private void addCondensedInfo20(IBM2CondenseInfo info) {
		String primaryKey = null;
		if (info.getSourceVol() != null) {
			IBMSVC2Volume sourceVol = info.getSourceVol();
			primaryKey = sourceVol.getPrimaryKey();
		}
		CondenseCatalogInfo catInfo = new CondenseCatalogInfo(info.getJobId(),
				info.getSubPolicyName(), info.getSubPolicyId(), info
						.getSourceNode().getName(), primaryKey, info
						.getJobsessionId());
		condenseCatInfo.add(catInfo);
	}

	/**
	 * Removes catalog records of consistency groups that are no longer on storage, matched by
	 * prefixes, the session's sub-policy and the job id from the job session context. When the
	 * session's sub-policy finds none and the group has protection info, the group's own
	 * sub-policy name is tried. Only groups whose masked flag equals the pass are removed, each
	 * both as a FlashCopy group and as a storage catalog group with the same key.
	 */
	private void condenseCatalogForConsistencyGroup(
			IBMSVCFCConsistGroup consistencyGroup, IBMCondenseInfo info,
			List<String> snapPrefixes,
			boolean masking) {
		IBMVolumeHelper volHelper = ibmVolumeHelperFactory.getVolumeHelper(
				info.getSourceNode(), null);
		List<IBMSVCFCConsistGroup> grps = volHelper
				.getConsistencyGroupNotInStorage(snapPrefixes,
						info.getSubPolicyName(), taskContext
								.getJobsessionContext().getJobId());
		if (grps.size() < 1 && consistencyGroup.getProtectionInfo() != null) {
			grps = volHelper.getConsistencyGroupNotInStorage(snapPrefixes,
					consistencyGroup.getProtectionInfo().getSubPolicyName(),
					taskContext.getJobsessionContext().getJobId());
		}
		CatalogCondense catCondense = new CatalogCondense();
		logger.info("Number of consistency group snapshots for condensing:"
				+ grps.size());
		for (IBMSVCFCConsistGroup grp : grps) {
			if (masked(grp) != masking) {
				continue;
			}
			catCondense.condenseFCConsistencccyGroup(grp, catalogProvider, true);
			StorageCatalogConsistencyGroup storageCG = new StorageCatalogConsistencyGroup();
			storageCG.setPrimaryKey(grp.getPrimaryKey());
			catCondense.condenseStorageConsistencyGroup(storageCG,
					catalogProvider, true);
		}
	}

	private void condenseCatalogForEmulatedConsistencyGroup(
			IBMSVC2EmulatedConsistGroup consistencyGroup, IBM2CondenseInfo info,
			List<String> snapPrefixes,
			boolean masking) {
		IBM2VolumeHelper volHelper = ibm2VolumeHelperFactory.getVolumeHelper(
				info.getSourceNode(), null);
		List<IBMSVC2EmulatedConsistGroup> grps = volHelper
				.getEmulatedConsistencyGroups(info.getSubPolicyName(),
						taskContext.getJobsessionContext().getJobId());
		CatalogCondense catCondense = new CatalogCondense();
		logger.info("Number of consistency group snapshots for condensing:"
				+ grps.size());
		for (IBMSVC2EmulatedConsistGroup grp : grps) {
			if (masked(grp) != masking) {
				continue;
			}
			catCondense.condenseEmulatedConsistencccyGroup(grp, catalogProvider, true);
			StorageCatalogConsistencyGroup storageCG = new StorageCatalogConsistencyGroup();
			storageCG.setPrimaryKey(grp.getPrimaryKey());
			catCondense.condenseStorageConsistencyGroup(storageCG,
					catalogProvider, true);
		}
	}

	/**
	 * Removes one consistency group from the catalog, both as a FlashCopy group and as a storage
	 * catalog group, when its masked flag matches the pass; condenseConsistencyGroup uses it for a
	 * group that can no longer be read from storage.
	 */
	private void condenseCatalogForOneConsistencyGroup(
			IBMSVCFCConsistGroup consistencyGroup,
			boolean masking) {
		CatalogCondense catCondense = new CatalogCondense();
		if (masked(consistencyGroup) != masking) {
			return;
		}
		logger.info("Catalog condense of consistency group:"
				+ consistencyGroup.getName());
		catCondense.condenseFCConsistencccyGroup(consistencyGroup,
				catalogProvider, true);
		StorageCatalogConsistencyGroup storageCG = new StorageCatalogConsistencyGroup();
		storageCG.setPrimaryKey(consistencyGroup.getPrimaryKey());
		catCondense.condenseStorageConsistencyGroup(storageCG, catalogProvider,
				true);
	}

	private void condenseCatalogForOneConsistencyGroup20(
			IBMSVC2EmulatedConsistGroup consistencyGroup,
			boolean masking) {
		CatalogCondense catCondense = new CatalogCondense();
		if (masked(consistencyGroup) != masking) {
			return;
		}
		logger.info("Catalog condense of consistency group:"
				+ consistencyGroup.getName());
		catCondense.condenseEmulatedConsistencccyGroup(consistencyGroup,
				catalogProvider, true);
		StorageCatalogConsistencyGroup storageCG = new StorageCatalogConsistencyGroup();
		storageCG.setPrimaryKey(consistencyGroup.getPrimaryKey());
		catCondense.condenseStorageConsistencyGroup(storageCG, catalogProvider,
				true);
	}

	/**
	 * A record without protection info counts as not masked, so it is handled only in the ordinary
	 * pass.
	 */
	private boolean masked(DTOProviderBase dto) {
		if (dto.getProtectionInfo() != null) {
			return dto.getProtectionInfo().isMasked();
		}
		return false;
	}

	/**
	 * Condenses one volume on storage and then in the catalog. It returns at once when both
	 * retention values are 0, so such a session keeps its catalog entries too. The storage call
	 * targets the incremental volume when incremental FlashCopy is on and one was found, otherwise
	 * the source volume, and is skipped for SafeGuarded sessions while the catalog condense runs
	 * either way. Returns the provider's last condense time, or an empty string when storage was
	 * not called.
	 */
	private String condense(IBMCondenseInfo info, IBMSVCVolume srcVol,
			IBMSVCVolume incFcVol,
			List<String> expiredSessions, Long firstUnexpiredSessionId,
			boolean masking) {
		String lastCondenseTime = "";

		if (info.getRetentionAge() == 0 && info.getRetentionInstances() == 0) {
			return lastCondenseTime;
		}

		// vol only picks the volume the helper is built on for listing cataloged copies.
		IBMSVCVolume vol = info.isIncrementalFcEnabled()
				&& incFcVol != null ? incFcVol : srcVol;

		IBMSVCCondenseReq cReq = new IBMSVCCondenseReq();
		cReq.setAgeInDays(info.getRetentionAge());
		cReq.setNumInstances(info.getRetentionInstances());
		cReq.setFlashCopyPrefixes(info.getSnapPrefixes());

		IBMVolumeHelper volHelper = ibmVolumeHelperFactory.getVolumeHelper(
				info.getSourceNode(), vol);

		// Cataloged FlashCopies of this job with the session's prefixes and sub-policy are sent
		// along with the request.
		Set<String> prefixes = new HashSet<String>(cReq.getFlashCopyPrefixes());
		IBMSVCFlashCopy[] catalogedCopies = volHelper
				.getCatalogedFlashCopys(null, prefixes,
						info.getSubPolicyName(), info.getJobId()).toArray(
						new IBMSVCFlashCopy[0]);

		logger.info("AppMaintIbmSvc:CondenseInfo: RetentionAge"
				+ "            = " + info.getRetentionAge());
		logger.info("AppMaintIbmSvc:CondenseInfo: Retentioninstances"
				+ "      = " + info.getRetentionInstances());
		logger.info("AppMaintIbmSvc:CondenseInfo: SafeGuarded"
				+ "             = " + info.isSafeGuarded());
		logger.info("AppMaintIbmSvc:CondenseInfo: CatalogCopies"
				+ "           = " + catalogedCopies.length);
		logger.info("AppMaintIbmSvc:CondenseInfo: Prefixes"
				+ "                = " + info.getSnapPrefixes().toString());
		logger.info("AppMaintIbmSvc:CondenseInfo: SrcVolName"
				+ "              = " + srcVol.getName());
		logger.info("AppMaintIbmSvc:CondenseInfo: SrcVolPrimaryKey"
				+ "        = " + srcVol.getPrimaryKey());

		if (info.isIncrementalFcEnabled() && incFcVol != null) {
			logger.info("AppMaintIbmSvc:CondenseInfo: IncVolName"
					+ "              = " + incFcVol.getFcName());
			logger.info("AppMaintIbmSvc:CondenseInfo: IncVolPrimaryKey"
					+ "        = " + incFcVol.getPrimaryKey());
			if (info.isSafeGuarded() == false) {
				logger.info("AppMaintIbmSvc:CondenseInfo: non-SafeGuarded volume"
						+ "  = " + incFcVol.getPrimaryKey());
				lastCondenseTime = ibmProv.condense(info.getClient(),
						incFcVol.getPrimaryKey(), cReq,
						catalogedCopies);
				logger.info("AppMaintIbmSvc:CondenseInfo: LastCondenseTime"
						+ "        = " + lastCondenseTime);
			} else {
				logger.info("AppMaintIbmSvc:CondenseInfo: (Skip)SafeGuarded volume"
						+ "= " + incFcVol.getPrimaryKey());
			}
		} else {
			logger.info("AppMaintIbmSvc:CondenseInfo: IncVolName"
					+ "              = null");
			logger.info("AppMaintIbmSvc:CondenseInfo: IncVolPrimaryKey"
					+ "        = null");
			if (info.isSafeGuarded() == false) {
				logger.info("AppMaintIbmSvc:CondenseInfo: non-SafeGuarded volume"
						+ "  = " + srcVol.getPrimaryKey());
				lastCondenseTime = ibmProv.condense(info.getClient(),
						srcVol.getPrimaryKey(), cReq,
						catalogedCopies);
				logger.info("AppMaintIbmSvc:CondenseInfo: LastCondenseTime"
						+ "        = " + lastCondenseTime);
			} else {
				logger.info("AppMaintIbmSvc:CondenseInfo: (Skip)SafeGuarded volume"
						+ "= " + srcVol.getPrimaryKey());
			}
		}

		condenseCatalog(info, srcVol, incFcVol, expiredSessions,
				firstUnexpiredSessionId, masking);

		return lastCondenseTime;
	}

	/**
	 * ibmsvc2 counterpart of condense; the volume helper is always built on the source volume.
	 */
	private String condense20(IBM2CondenseInfo info, IBMSVC2Volume srcVol,
			IBMSVC2Volume incFcVol,
			List<String> expiredSessions, Long firstUnexpiredSessionId,
			boolean masking) {
		String lastCondenseTime = "";

		if (info.getRetentionAge() == 0 && info.getRetentionInstances() == 0) {
			return lastCondenseTime;
		}

		IBMSVC2Volume vol = srcVol;

		IBMSVC2CondenseReq cReq = new IBMSVC2CondenseReq();
		cReq.setAgeInDays(info.getRetentionAge());
		cReq.setNumInstances(info.getRetentionInstances());
		cReq.setSnapshotPrefixes(info.getSnapPrefixes());

		IBM2VolumeHelper volHelper = ibm2VolumeHelperFactory.getVolumeHelper(
				info.getSourceNode(), vol);

		Set<String> prefixes = new HashSet<String>(cReq.getSnapshotPrefixes());
		List<IBMSVC2VolumeSnapshot> catalogedSnapshots = volHelper
				.getCatalogedSnapshots(null, prefixes, info.getSubPolicyName(),
						info.getJobId());

		// An empty array rather than null is passed when nothing is cataloged.
		IBMSVC2VolumeSnapshot[] catalogedCopies = new IBMSVC2VolumeSnapshot[0];
		if (catalogedSnapshots.size() > 0) {
			catalogedCopies = catalogedSnapshots
					.toArray(new IBMSVC2VolumeSnapshot[catalogedSnapshots
							.size()]);
		}

		logger.info("AppMaintIbmSvc2:CondenseInfo: RetentionAge"
				+ "            = " + info.getRetentionAge());
		logger.info("AppMaintIbmSvc2:CondenseInfo: Retentioninstances"
				+ "      = " + info.getRetentionInstances());
		logger.info("AppMaintIbmSvc2:CondenseInfo: SafeGuarded"
				+ "             = " + info.isSafeGuarded());
		logger.info("AppMaintIbmSvc2:CondenseInfo: CatalogCopies"
				+ "           = " + catalogedCopies.length);
		logger.info("AppMaintIbmSvc2:CondenseInfo: Prefixes"
				+ "                = " + info.getSnapPrefixes().toString());
		logger.info("AppMaintIbmSvc2:CondenseInfo: SrcVolName"
				+ "              = " + srcVol.getName());
		logger.info("AppMaintIbmSvc2:CondenseInfo: SrcVolPrimaryKey"
				+ "        = " + srcVol.getPrimaryKey());

		if (info.isIncrementalFcEnabled() && incFcVol != null) {
			logger.info("AppMaintIbmSvc2:CondenseInfo: IncVolName"
					+ "              = " + incFcVol.getFcName());
			logger.info("AppMaintIbmSvc2:CondenseInfo: IncVolPrimaryKey"
					+ "        = " + incFcVol.getPrimaryKey());
			if (info.isSafeGuarded() == false) {
				logger.info("AppMaintIbmSvc2:CondenseInfo: non-SafeGuarded volume"
						+ "  = " + incFcVol.getPrimaryKey());
				lastCondenseTime = ibm2Prov.condense(info.getClient(),
						incFcVol.getPrimaryKey(), cReq,
						catalogedCopies);
				logger.info("AppMaintIbmSvc2:CondenseInfo: LastCondenseTime"
						+ "        = " + lastCondenseTime);
			} else {
				logger.info("AppMaintIbmSvc2:CondenseInfo: (Skip)SafeGuarded volume"
						+ "= " + incFcVol.getPrimaryKey());
			}
		} else {
			logger.info("AppMaintIbmSvc2:CondenseInfo: IncVolName"
					+ "              = null");
			logger.info("AppMaintIbmSvc2:CondenseInfo: IncVolPrimaryKey"
					+ "        = null");
			if (info.isSafeGuarded() == false) {
				logger.info("AppMaintIbmSvc2:CondenseInfo: non-SafeGuarded volPk "
						+ "  = " + srcVol.getPrimaryKey());
				logger.info("AppMaintIbmSvc2:CondenseInfo: non-SafeGuarded volName"
						+ " = " + srcVol.getName());
				lastCondenseTime = ibm2Prov.condense(info.getClient(),
						srcVol.getPrimaryKey(), cReq,
						catalogedCopies);
				logger.info("AppMaintIbmSvc2:CondenseInfo: LastCondenseTime"
						+ "        = " + lastCondenseTime);
			} else {
				logger.info("AppMaintIbmSvc2:CondenseInfo: (Skip)SafeGuarded volume"
						+ "= " + srcVol.getPrimaryKey());
			}
		}

		condenseCatalog(info, srcVol, incFcVol, expiredSessions,
				firstUnexpiredSessionId, masking);

		return lastCondenseTime;
	}

	/**
	 * Deletes storage catalog snapshots of the source volume on this node, only for sessions
	 * flagged expired. A snapshot whose masked flag matches is deleted when it belongs to this
	 * session, to a listed expired session, to a session older than the newest expired one, or to
	 * one older than the first unexpired one. Example: expired 100 and 140 with first unexpired
	 * 160 delete snapshots of sessions 100, 120, 140 and 150 and keep 160 and 170.
	 */
	private void condenseCatalogSnapshot(JobSession session,
			IBMCondenseInfo info, IBMSVCVolume srcVolume,
			IBMSVCVolume incVolume,
			List<String> expiredSessions, Long firstUnexpiredSessionId,
			boolean masking) {

		logger.info("AppMaintSvc:CondenseCatalogSnapshot: JobId: " + info.getJobId() + ", " + "Session: "
				+ session.getSessionId() + ": Expired = "
				+ session.getExpired());

		if (session.getExpired() == false) {
			return;
		}

		// Newest expired session id, or 0 when none are listed; a non-numeric id throws
		// NumberFormatException.
		Long lastExpired = 0L;
		for (String sess : expiredSessions) {
			Long sId = Long.parseLong(sess);
			if (lastExpired <= sId) {
				lastExpired = sId;
			}
		}

		String jobId = session.getJobId();
		String host = info.getSourceNode().getId();
		String hostName = info.getSourceNode().getName();
		String subPolicyName = session.getSubPolicyName();

		CatalogCondense catCondense = new CatalogCondense();
		List<StorageCatalogSnapshot> snapshots;
		snapshots = catalogProvider
				.getStorageCatalogSnapshots(null, host, jobId, subPolicyName);
		for (StorageCatalogSnapshot snapshot : snapshots) {
			if (masked(snapshot) != masking) {
				continue;
			}
			// The snapshot's parent key is compared with the source volume key ignoring case.
			if (srcVolume.getPrimaryKey().equalsIgnoreCase(
					snapshot.getParentPrimaryKey())) {
				String sid = Long.toString(snapshot.getSessionId());
				if (session.getSessionId().compareTo(sid) == 0
						|| expiredSessions.contains(sid)
						|| snapshot.getSessionId() < lastExpired
						|| (firstUnexpiredSessionId > 0 && snapshot
								.getSessionId() < firstUnexpiredSessionId)) {
					logger.info("AppMaintIbmSvc:CondenseCatalogSnapshot: JobId: "
							+ jobId
							+ ", hostName: "
							+ hostName
							+ ", sessionId: "
							+ sid
							+ ", Expire Snapshot: "
							+ snapshot.getName());
					catCondense.condenseStorageCatalogSnapshot(snapshot,
							catalogProvider, false);
				}
			}
		}
	}

	/**
	 * ibmsvc2 version of condenseCatalogSnapshot with the same deletion rules.
	 */
	private void condenseCatalogSnapshot20(JobSession session,
			IBM2CondenseInfo info, IBMSVC2Volume srcVolume,
			IBMSVC2Volume incVolume,
			List<String> expiredSessions, Long firstUnexpiredSessionId,
			boolean masking) {

		logger.info("AppMaintSvc2:CondenseCatalogSnapshot: JobId: " + info.getJobId() + ", "
				+ "Session: " + session.getSessionId() + ": Expired = "
				+ session.getExpired());

		if (session.getExpired() == false) {
			return;
		}

		Long lastExpired = 0L;
		for (String sess : expiredSessions) {
			Long sId = Long.parseLong(sess);
			if (lastExpired <= sId) {
				lastExpired = sId;
			}
		}

		String jobId = session.getJobId();
		String host = info.getSourceNode().getId();
		String hostName = info.getSourceNode().getName();
		String subPolicyName = session.getSubPolicyName();

		CatalogCondense catCondense = new CatalogCondense();
		List<StorageCatalogSnapshot> snapshots;
		snapshots = catalogProvider
				.getStorageCatalogSnapshots(null, host, jobId, subPolicyName);
		for (StorageCatalogSnapshot snapshot : snapshots) {
			if (masked(snapshot) != masking) {
				continue;
			}
			if (srcVolume.getPrimaryKey().equalsIgnoreCase(
					snapshot.getParentPrimaryKey())) {
				String sid = Long.toString(snapshot.getSessionId());
				if (session.getSessionId().compareTo(sid) == 0
						|| expiredSessions.contains(sid)
						|| snapshot.getSessionId() < lastExpired
						|| (firstUnexpiredSessionId > 0 && snapshot
								.getSessionId() < firstUnexpiredSessionId)) {
					logger.info("AppMaintIbmSvc2:CondenseCatalogSnapshot: JobId: "
							+ jobId
							+ ", hostName: "
							+ hostName
							+ ", sessionId: "
							+ sid
							+ ", Expire Snapshot: "
							+ snapshot.getName());
					catCondense.condenseStorageCatalogSnapshot(snapshot,
							catalogProvider, false);
				}
			}
		}
	}

	/**
	 * Deletes catalog records of copies gone from storage for this volume in two passes that share
	 * one cutoff: a session id at or below the newest expired id, or below the first unexpired id
	 * when that is above 0. The first pass removes each such FlashCopy, the storage catalog
	 * snapshots with its recovery point and that recovery point; the second removes the volume's
	 * remaining older storage catalog snapshots and their recovery points. Example: newest expired
	 * 140, first unexpired 160 delete 150 and keep 160; with first unexpired 0, 150 is kept.
	 */
	private void condenseCatalog(IBMCondenseInfo info, IBMSVCVolume volume,
			IBMSVCVolume incFcVol,
			List<String> expiredSessions, Long firstUnexpiredSessionId,
			boolean masking) {
		// The helper is built on the volume after its host is set to the node name.
		volume.setHost(info.getSourceNode().getName());
		IBMVolumeHelper volHelper = ibmVolumeHelperFactory.getVolumeHelper(
				info.getSourceNode(), volume);
		List<IBMSVCFlashCopy> ibmFlashCopies = volHelper
				.getFlashCopiesNotInStorage(info.getSnapPrefixes(),
						info.getSubPolicyName(), info.getJobId(), incFcVol);
		CatalogCondense catCondense = new CatalogCondense();
		logger.info("Number of source snapshots condensing: "
				+ ibmFlashCopies.size() + " (JobId: " + info.getJobId()
				+ ")");
		Long lastExpired = 0L;
		for (String sess : expiredSessions) {
			Long sId = Long.parseLong(sess);
			if (lastExpired <= sId) {
				lastExpired = sId;
			}
		}

		for (IBMSVCFlashCopy flashCopy : ibmFlashCopies) {
			if (masked(flashCopy) != masking) {
				continue;
			}
			Long sessionId = flashCopy.getSessionId();
			if (sessionId <= lastExpired || (firstUnexpiredSessionId > 0 && sessionId < firstUnexpiredSessionId)) {
				logger.info("AppMaintIbmSvc:CondenseInfo: CondenseCatFlashCopy "
						+ flashCopy.getName()
						+ " of SessionId = "
						+ sessionId);
				catCondense.condenseFlashCopy(flashCopy, catalogProvider, true);
				String recoveryPoint = flashCopy.getRecoveryPoint();
				@SuppressWarnings("unchecked")
				List<StorageCatalogSnapshot> snapshots = catalogProvider
						.getStorageCatalogSnapshots(null, null,
								info.getJobId(), info.getSubPolicyName());
				// This inner scan spans all volumes of the job and sub-policy and does not check
				// the masked flag; the recovery point match alone selects the snapshots.
				for (StorageCatalogSnapshot snapshot : snapshots) {
					if (snapshot.getRecoveryPoint().equalsIgnoreCase(
							recoveryPoint)) {
						logger.info("AppMaintIbmSvc:CondenseCatalogSnapshot: Deleting CatalogSnapshot = "
								+ snapshot.getName());
						catCondense.condenseStorageCatalogSnapshot(snapshot,
								catalogProvider, false);
					}
				}

				logger.info("AppMaintIbmSvc:CondenseRecoveryPoint: Deleting RecoveryPoint = "
						+ recoveryPoint);
				List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(
						"pk", "=", recoveryPoint);
				String filter = ApiFilterUtils.getFilterString(filterSpecs);
				catalogProvider.delete(new RecoveryPoint(), filter,
						CollectionCriteria.BASEANDVERSION.name());

			}
		}
		@SuppressWarnings("unchecked")
		List<StorageCatalogSnapshot> snapshots = catalogProvider
				.getStorageCatalogSnapshots(volume.getName(), null,
						info.getJobId(), info.getSubPolicyName());
		for (StorageCatalogSnapshot snapshot : snapshots) {
			if (masked(snapshot) != masking) {
				continue;
			}
			// Skips snapshots newer than both cutoffs; with no first unexpired id only the newest
			// expired id limits.
			if (snapshot.getSessionId() > lastExpired && (firstUnexpiredSessionId <= 0 || snapshot.getSessionId() >= firstUnexpiredSessionId)) {
				continue;
			}
			logger.info("AppMaintIbmSvc:CondenseCatalogSnapshot: Delete CatalogSnapshot = "
					+ snapshot.getName());
			catCondense.condenseStorageCatalogSnapshot(snapshot,
					catalogProvider, false);
			// remove recovery point
			String recoveryPoint = snapshot.getRecoveryPoint();

			logger.info("AppMaintIbmSvc:CondenseRecoveryPoint: Delete RecoveryPoint = "
					+ recoveryPoint);
			List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk",
					"=", recoveryPoint);
			String filter = ApiFilterUtils.getFilterString(filterSpecs);
			catalogProvider.delete(new RecoveryPoint(), filter,
					CollectionCriteria.BASEANDVERSION.name());
		}
	}

	/**
	 * ibmsvc2 counterpart: the same two passes and cutoffs over volume snapshots.
	 */
	private void condenseCatalog(IBM2CondenseInfo info, IBMSVC2Volume volume,
			IBMSVC2Volume incFcVol,
			List<String> expiredSessions, Long firstUnexpiredSessionId,
			boolean masking) {
		volume.setHost(info.getSourceNode().getName());
		IBM2VolumeHelper volHelper = ibm2VolumeHelperFactory.getVolumeHelper(
				info.getSourceNode(), volume);
		List<IBMSVC2VolumeSnapshot> ibmSnapshots = volHelper
				.getSnapshotsNotInStorage(info.getSnapPrefixes(),
						info.getSubPolicyName(), info.getJobId());
		CatalogCondense catCondense = new CatalogCondense();
		logger.info("Number of source snapshots condensing: "
				+ ibmSnapshots.size() + " (JobId: " + info.getJobId() + ")");
		Long lastExpired = 0L;
		for (String sess : expiredSessions) {
			Long sId = Long.parseLong(sess);
			if (lastExpired <= sId) {
				lastExpired = sId;
			}
		}
		for (IBMSVC2VolumeSnapshot ibmSnapshot : ibmSnapshots) {
			if (masked(ibmSnapshot) != masking) {
				continue;
			}
			Long sessionId = ibmSnapshot.getSessionId();
			if (sessionId <= lastExpired
					|| (firstUnexpiredSessionId > 0 && sessionId < firstUnexpiredSessionId)) {
				logger.info("AppMaintIbmSvc2:CondenseInfo: CondenseCatSnapshot "
						+ ibmSnapshot.getName()
						+ " of SessionId = "
						+ sessionId);
				catCondense.condenseVolumeSnapshot(ibmSnapshot, catalogProvider,
						true);
				String recoveryPoint = ibmSnapshot.getRecoveryPoint();
				@SuppressWarnings("unchecked")
				List<StorageCatalogSnapshot> snapshots = catalogProvider
						.getStorageCatalogSnapshots(null, null,
								info.getJobId(), info.getSubPolicyName());
				for (StorageCatalogSnapshot snapshot : snapshots) {
					if (snapshot.getRecoveryPoint().equalsIgnoreCase(
							recoveryPoint)) {
						logger.info("AppMaintIbmSvc2:CondenseCatalogSnapshot: Deleting CatalogSnapshot = "
								+ snapshot.getName());
						catCondense.condenseStorageCatalogSnapshot(snapshot,
								catalogProvider, false);
					}
				}

				logger.info("AppMaintIbmSvc2:CondenseRecoveryPoint: Deleting RecoveryPoint = "
						+ recoveryPoint);
				List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(
						"pk", "=", recoveryPoint);
				String filter = ApiFilterUtils.getFilterString(filterSpecs);
				catalogProvider.delete(new RecoveryPoint(), filter,
						CollectionCriteria.BASEANDVERSION.name());

			}
		}
		@SuppressWarnings("unchecked")
		List<StorageCatalogSnapshot> snapshots = catalogProvider
				.getStorageCatalogSnapshots(volume.getName(), null,
						info.getJobId(), info.getSubPolicyName());

		for (StorageCatalogSnapshot snapshot : snapshots) {
			if (masked(snapshot) != masking) {
				continue;
			}
			if (snapshot.getSessionId() > lastExpired && (firstUnexpiredSessionId <= 0 || snapshot.getSessionId() >= firstUnexpiredSessionId)) {
				continue;
			}
			logger.info("AppMaintIbmSvc2:CondenseCatalogSnapshot: Delete CatalogSnapshot = "
					+ snapshot.getName());
			catCondense.condenseStorageCatalogSnapshot(snapshot,
					catalogProvider, false);
			// remove recovery point
			String recoveryPoint = snapshot.getRecoveryPoint();

			logger.info("AppMaintIbmSvc2:CondenseRecoveryPoint: Delete RecoveryPoint = "
					+ recoveryPoint);
			List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk",
					"=", recoveryPoint);
			String filter = ApiFilterUtils.getFilterString(filterSpecs);
			catalogProvider.delete(new RecoveryPoint(), filter,
					CollectionCriteria.BASEANDVERSION.name());
		}
	}

	/**
	 * Condenses one FlashCopy consistency group on storage and in the catalog and returns a map
	 * from each member's source volume, read from storage, to its FlashCopy; a null group gives an
	 * empty map. When reading the group from storage throws and cleanupEmptyConsistencyGroup is
	 * true, the group is treated as orphaned and only its catalog records are removed.
	 */
	private Map<IBMSVCVolume, IBMSVCFlashCopy> condenseConsistencyGroup(
			IBMCondenseInfo info, IBMSVCFCConsistGroup consistencyGroup,
			boolean masking, boolean cleanupEmptyConsistencyGroup) {
		Map<IBMSVCVolume, IBMSVCFlashCopy> volFlashCopyMappings;
		volFlashCopyMappings = new HashMap<IBMSVCVolume, IBMSVCFlashCopy>();
		if (consistencyGroup == null) {
			logger.info("AppMaintIbmSvc:CondenseInfo: " + "CondConsistencyGroup" + " = Not Found");
			return volFlashCopyMappings;
		}
		logger.info("AppMaintIbmSvc:CondenseInfo: "
				+ "CondConsistencyGroup" + " = " + consistencyGroup.getName());
		if (consistencyGroup.getProtectionInfo() != null) {
			logger.info("AppMaintIbmSvc:CondenseInfo: "
					+ "CG" + ": SubPolicyType="
					+ consistencyGroup.getProtectionInfo().getSubPolicyType()
					+ ", SubPolicyName="
					+ consistencyGroup.getProtectionInfo().getSubPolicyName());
		}
		logger.info("AppMaintIbmSvc:CondenseInfo: "
				+ "Session" + ": SubPolicyName="
				+ info.getSubPolicyName() + ", JobId="
				+ info.getJobId());
		logger.info("AppMaintIbmSvc:CondenseInfo: "
				+ "Cleanup empty CG" + "      = "
				+ cleanupEmptyConsistencyGroup);
		IBMSVCFCConsistGroup grp = null;
		try {
			grp = ibmProv.getFCConsistGroup(info.getClient(),
					consistencyGroup.getPrimaryKey(), null);
		} catch (Exception ex) {
			if (cleanupEmptyConsistencyGroup) {
				condenseCatalogForOneConsistencyGroup(consistencyGroup,
						masking);
				logger.info("AppMaintIbmSvc:CondenseInfo: "
						+ "CG" + ": Deleted orphaned CG"
						+ "  = " + consistencyGroup.getName());
			}
		}
		if (grp != null) {
			logger.info("AppMaintIbmSvc:CondenseInfo: "
					+ "CondConsistencyGroup" + "=" + grp.getName() + ", JobId=" + grp.getJobId());
			// Prefixes merge the labels of all cataloged FlashCopies of this node, job and
			// sub-policy with the session's own prefixes.
			List<String> prefixes = getFCConsistencyGroupPrefixes(info);
			for (IBMSVCFlashCopy fc : grp.getFlashCopies()) {
				IBMSVCVolume volume = ibmProv.getVolume(info.getClient(),
						fc.getSourceVolumeId());
				volFlashCopyMappings.put(volume, fc);
			}
			try {
				logger.info("AppMaintIbmSvc:CondenseInfo: "
						+ "ConsistencyGroupPrefix" + " = " + prefixes);
				IBMSVCCondenseReq cReq = new IBMSVCCondenseReq();
				cReq.setAgeInDays(info.getRetentionAge());
				cReq.setNumInstances(info.getRetentionInstances());
				cReq.setFlashCopyPrefixes(prefixes);
				logger.info("AppMaintIbmSvc:CondenseInfo: "
						+ "CG" + ": RetentionAge" + "         = "
						+ info.getRetentionAge());
				logger.info("AppMaintIbmSvc:CondenseInfo: "
						+ "CG" + ": Retentioninstances" + "   = "
						+ info.getRetentionInstances());
				logger.info("AppMaintIbmSvc:CondenseInfo: "
						+ "CG" + ": SafeGuarded" + "          = "
						+ info.isSafeGuarded());
				logger.info("AppMaintIbmSvc:CondenseInfo: "
						+ "CG" + ": Status" + "               = " + grp.getStatus());

				if (info.getSnapPrefixes() != null) {
					logger.info("AppMaintIbmSvc:CondenseInfo: "
							+ "CG" + ": Prefixes" + "             = " + info.getSnapPrefixes().toString());
				} else {
					logger.info("AppMaintIbmSvc:CondenseInfo: "
							+ "CG" + ": Prefixes" + "             = null");
				}
				logger.info("AppMaintIbmSvc:CondenseInfo: "
						+ "CG" + ": FlashCopyPrefixes    = " + prefixes.toString());

				// A non-SafeGuarded group goes to the storage condense with the session's
				// retention; a SafeGuarded group is condensed only when storage reports it empty
				// in any case, using a copy of the cataloged group's identity and flags; any other
				// SafeGuarded group is left on storage.
				if (info.isSafeGuarded() == false) {
					logger.info("AppMaintIbmSvc:CondenseInfo: "
							+ "CG" + ": non-SafeGuarded CG" + "   = "
							+ consistencyGroup.getName());
					ibmProv.consistencyGroupCondense(info.getClient(), cReq);
				} else if (grp.getStatus() != null
						&& grp.getStatus().compareToIgnoreCase(EMPTY) == 0) {
					// condense empty SafeGuard CG
					try {
						logger.info("AppMaintIbmSvc:CondenseInfo: "
								+ "CG" + ": Condense empty SG CG" + " = "
								+ consistencyGroup.getName());
						IBMSVCFCConsistGroup fccg = new IBMSVCFCConsistGroup();
						fccg.setIbmSvcFCConsistGroupId(consistencyGroup
								.getIbmSvcFCConsistGroupId());
						fccg.setAutodelete(consistencyGroup.getAutodelete());
						fccg.setSessionId(consistencyGroup.getSessionId());
						fccg.setName(consistencyGroup.getName());
						fccg.setStartTime(consistencyGroup.getStartTime());
						fccg.setFlags(consistencyGroup.getFlags());
						fccg.setStatus(consistencyGroup.getStatus());
						ibmProv.condenseFccg(info.getClient(), fccg);
						logger.info("AppMaintIbmSvc:CondenseInfo: "
								+ "CG" + ": Deleted empty SG CG"
								+ "  = " + consistencyGroup.getName());
					} catch (Exception ex) {
						logger.info("AppMaintIbmSvc:CondenseInfo: "
								+ "CG" + ": Fail to condense "
								+ " CG" + " = " + consistencyGroup.getName());
					}

				} else {
					logger.info("AppMaintIbmSvc:CondenseInfo: "
							+ "CG" + ": (Skip)SafeGuarded CG" + " = "
							+ consistencyGroup.getName());
				}
			} catch (Exception e) {
				logger.info("AppMaintIbmSvc:CondenseInfo: "
						+ "CG" + ": Condense failed" + " = "
						+ consistencyGroup.getName(), e);
			}
			// This runs even when the storage condense above threw, since that exception is
			// only logged.
			condenseCatalogForConsistencyGroup(consistencyGroup, info,
					prefixes, masking);
		}
		return volFlashCopyMappings;
	}

	/**
	 * Condenses the emulated consistency groups of the job and sub-policy whose session has no
	 * volume snapshot left in the catalog for this node. For each it sends a storage condense with
	 * the session's retention and prefixes, then deletes the group, its storage catalog group and
	 * that group's snapshots by session id from the catalog. The first exception stops the loop,
	 * leaving earlier groups condensed. Example: snapshots left for sessions 200 and 210 with
	 * groups of 190, 200 and 210 condense only the 190 group.
	 */
	private void condenseEmulatedConsistencyGroups(IBM2CondenseInfo info) {
		List<Long> snapshotSessionIds = new ArrayList<>();
		List<IBMSVC2VolumeSnapshot> volumeSnapshots = catalogProvider
				.getVolumeSnapshots(null, info.getSourceNode().getName(),
						info.getJobId(), info.getSubPolicyName());
		for (IBMSVC2VolumeSnapshot volumeSnapshot : volumeSnapshots) {
			snapshotSessionIds.add(volumeSnapshot.getSessionId());
		}
		IBM2VolumeHelper volHelper = ibm2VolumeHelperFactory.getVolumeHelper(
				info.getSourceNode(), null);
		List<IBMSVC2EmulatedConsistGroup> groups;
		// The job id comes from the shared job session context, set by getCondenseInfoForJobId20,
		// so that call must come first.
		groups = volHelper.getEmulatedConsistencyGroups(info.getSubPolicyName(),
				taskContext.getJobsessionContext().getJobId());
		CatalogCondense catCondense = new CatalogCondense();
		logger.info("Number of consistency groups for condensing:"
				+ groups.size());
		int count = 0;
		try {
			for (IBMSVC2EmulatedConsistGroup group : groups) {
				if (snapshotSessionIds.contains(group.getSessionId()) == false) {
					IBMSVC2CondenseReq cReq = new IBMSVC2CondenseReq();
					cReq.setAgeInDays(info.getRetentionAge());
					cReq.setNumInstances(info.getRetentionInstances());
					cReq.setSnapshotPrefixes(info.getSnapPrefixes());
					cReq.setIncludeIbmsvc2(true);
					ibm2Prov.emulatedConsistGroupCondense(info.getClient(), cReq);
					catCondense.condenseEmulatedConsistencccyGroup(group,
							catalogProvider, true);
					StorageCatalogConsistencyGroup storageCG
							= new StorageCatalogConsistencyGroup();
					storageCG.setPrimaryKey(group.getPrimaryKey());
					storageCG.setSessionId(group.getSessionId());
					catCondense.condenseStorageConsistencyGroup(storageCG,
							catalogProvider, true);
					catCondense.deleteStorageConsistencyGroupSnapshotBySessionId(
							storageCG, catalogProvider);
					count++;
				}
			}
		} catch (Exception ex) {
			logger.info("Condense of consistency groups stopped after "
					+ count + " groups", ex);
		}
		logger.info("Number of consistency group condensd:" + count);
	}

	/**
	 * Merges the snapshot labels of every cataloged FlashCopy of the node, job and sub-policy with
	 * the session's prefixes; the set loses order. Each FlashCopy is expected to carry protection
	 * info.
	 */
	private List<String> getFCConsistencyGroupPrefixes(IBMCondenseInfo condenseInfo) {
		Set<String> labels = new HashSet<String>();
		@SuppressWarnings("unchecked")
		List<IBMSVCFlashCopy> flashcopies = catalogProvider
				.getFlashCopies(null, condenseInfo.getSourceNode().getName(),
						condenseInfo.getJobId(),
						condenseInfo.getSubPolicyName());
		for (IBMSVCFlashCopy flashcopy : flashcopies) {
			if (flashcopy.getProtectionInfo().getSnapLabels() != null) {
				labels.addAll(flashcopy.getProtectionInfo().getSnapLabels());
			}
		}
		// add the prefixes already collected for the session
		if (condenseInfo.getSnapPrefixes() != null) {
			for (String prefix : condenseInfo.getSnapPrefixes()) {
				if (labels.contains(prefix) == false) {
					labels.add(prefix);
				}
			}
		}
		return new ArrayList<String>(labels);
	}

	private List<String> getEmulatedConsistencyGroupPrefixes(IBM2CondenseInfo condenseInfo) {
		Set<String> labels = new HashSet<String>();
		@SuppressWarnings("unchecked")
		List<IBMSVC2VolumeSnapshot> snapshots = catalogProvider
				.getVolumeSnapshots(null, condenseInfo.getSourceNode().getName(),
						condenseInfo.getJobId(),
						condenseInfo.getSubPolicyName());
		for (IBMSVC2VolumeSnapshot snapshot : snapshots) {
			if (snapshot.getProtectionInfo().getSnapLabels() != null) {
				labels.addAll(snapshot.getProtectionInfo().getSnapLabels());
			}
		}
		// add the prefixes already collected for the session
		if (condenseInfo.getSnapPrefixes() != null) {
			for (String prefix : condenseInfo.getSnapPrefixes()) {
				if (labels.contains(prefix) == false) {
					labels.add(prefix);
				}
			}
		}
		return new ArrayList<String>(labels);
	}

	/**
	 * Like getIncFcVolumeForSourceVolume, but the catalog query already filters on the exact
	 * source key and the session's job id before the newest-session pick.
	 */
	private IBMIncFlashCopyVolume getIbmIncInfo(JobSession session,
			String srcVolPk) {
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(
				"sourceVolumePk", "=", srcVolPk);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=",
				session.getJobId());
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<IBMIncFlashCopyVolume> incFcInfo = catalogProvider.query(
				new IBMIncFlashCopyVolume(), filterString, null, 0, 1024,
				CollectionCriteria.BASEONLY.name());

		IBMIncFlashCopyVolume foundIncVol = null;
		Long sessionId = 0L;
		if (incFcInfo != null && incFcInfo.isEmpty() == false) {
			for (IBMIncFlashCopyVolume incVol : incFcInfo) {
				if (incVol.getSourceVolumePk().contains(srcVolPk)
						&& incVol.getSessionId() > sessionId) {
					foundIncVol = incVol;
					sessionId = incVol.getSessionId();
				}
			}
		}
		return foundIncVol;
	}

	/**
	 * Condenses a mirror or copy sub-policy on its destination node. Nothing happens when the
	 * sub-policy's target is not an ibmsvc target or when neither retention value from the session
	 * is positive. Otherwise each volume, plus the replicated volumes cataloged on the
	 * destination, is matched to its newest replication record, and matching volumes are condensed
	 * on storage by destination volume UUID and then in the catalog.
	 */
	private void condenseReplication(Policies.Policy policy,
			JobSession session, final IBMProviderNode srcNode,
			List<IBMSVCVolume> srcVols,
			List<String> expiredSessions, Long unExpiredSession,
			boolean masking) {
		logger.info("AppMaintIbmSvc:CondenseInfo: Condense Replication: JobId = "
				+ session.getJobId()
				+ ", SessionId = "
				+ session.getSessionId()
				+ ", SubPolicyType = "
				+ session.getSubPolicyType()
				+ ", SubPolicyName = " + session.getSubPolicyName());
		String lastCondenseTime = null;
		snapLabels = new HashSet<>(); // for condensing orphaned volumes

		// getDestinationInfo replaces the shared resolver with one bound to the destination, which
		// later credential and volume lookups in cleanupExpiredJob use until the next pass
		// rebuilds it.
		dstNode = getDestinationInfo(policy, session);
		if (dstNode != null) {

			logger.info("AppMaintIbmSvc:CondenseInfo: Condensing Replication: DstNode = "
					+ dstNode.getName()
					+ ", SubPolicyType = "
					+ session.getSubPolicyType()
					+ ", SubPolicyName = " + session.getSubPolicyName());
			logger.info("AppMaintIbmSvc:CondenseInfo: srcNode" + "= "
					+ srcNode.getName() + ", dstNode" + "= " + dstNode.getName());

			int retentionInstances = 0;
			int retentionAge = 0;
			// Retention comes straight from the session here, whatever the masking pass; e.g. 3
			// with unit count gives 3 instances, 14 with unit day gives 14 days.
			if (session.getRetentionUnit().equalsIgnoreCase(
					RETENTIONUNIT_COUNT)) {
				long retention = session.getRetention() != null ? session.getRetention() : 0;
				retentionInstances = (int) retention;
				retentionAge = 0;
			} else if (session.getRetentionUnit().equalsIgnoreCase(
					RETENTIONUNIT_DAY)) {
				long retention = session.getRetention() != null ? session.getRetention() : 0;
				retentionAge = (int) retention;
				retentionInstances = 0;
			}

			List<IBMSVCVolume> dstVolumes;
			dstVolumes = catalogProvider.getIBMSVCReplicatedVolumes(dstNode.getId(),
					session.getJobId(), session.getSubPolicyName());
			// Destination volumes are appended to the caller's list, so they are handled in the
			// same loop and stay in that list afterwards.
			if (dstVolumes.size() > 0) {
				srcVols.addAll(dstVolumes);
			}

			if (retentionInstances > 0 || retentionAge > 0) {
				dstClient = createIBMSession(dstNode);
				try {

				for (IBMSVCVolume srcVol : srcVols) {
					IBMReplicationInfo repInfo = null;

					// With incremental info the replication record is looked up by the incremental
					// volume key; otherwise by the volume key on the source node and, failing
					// that, on the destination node.
					IBMIncFlashCopyVolume incFc = getIbmIncInfo(session,
							srcVol.getPrimaryKey());

					if (incFc != null) {
						repInfo = catalogProvider.getLatestReplicationInfo(
								session.getJobId(), srcNode.getId(),
								incFc.getIncVolumePk());
					} else {
						repInfo = catalogProvider.getLatestReplicationInfo(
								session.getJobId(), srcNode.getId(),
								srcVol.getPrimaryKey());
						if (repInfo == null) {
							repInfo = catalogProvider
									.getLatestReplicationInfoFromDestination(
											session.getJobId(),
											dstNode.getId(),
											srcVol.getPrimaryKey());
						}
					}

					if (repInfo == null || repInfo.getReplicationInfo() == null
							|| repInfo.getProtectionInfo() == null) {
						logger.info("AppMaintIbmSvc:CondenseInfo: ReplicationInfo not found for jobId: "
								+ session.getJobId()
								+ ", sessionId: "
								+ session.getSessionId());
						continue;
					}

					logger.info("AppMaintIbmSvc:CondenseInfo: "
							+ "matching SrcVolume: "
							+ repInfo.getReplicationInfo().getSourceVolume()
							+ " and Volume: " + srcVol.getName());
					logger.info("AppMaintIbmSvc:CondenseInfo: "
							+ "matching DstVolume: "
							+ repInfo.getReplicationInfo()
									.getDestinationVolume() + " and Volume: "
							+ srcVol.getName());
					logger.info("AppMaintIbmSvc:CondenseInfo: "
							+ "matching ProtectionInfo SubPolicyName: "
							+ repInfo.getProtectionInfo().getSubPolicyName()
							+ " and Session SubPolicyName: "
							+ session.getSubPolicyName());

					// A record applies only when its source or destination volume name contains
					// this volume's name and its sub-policy name equals the session's ignoring
					// case.
					if ((repInfo.getReplicationInfo().getSourceVolume().contains(srcVol.getName()) == false
							&& repInfo.getReplicationInfo()
									.getDestinationVolume()
									.contains(srcVol.getName()) == false)
							|| repInfo.getProtectionInfo().getSubPolicyName()
									.equalsIgnoreCase(session.getSubPolicyName()) == false) {
						continue;
					}

					String destinationVolumeUUID;
					// The destination volume UUID is the volume the storage condense targets;
					// records without it are skipped.
					if ((destinationVolumeUUID = repInfo.getReplicationInfo()
							.getDestinationVolumeUUID()) != null) {

						if (repInfo.getReplicationInfo().getSourceVolume()
								.contains(srcVol.getName())) {
							logger.info("AppMaintIbmSvc:ReplicationInfo: "
									+ "matched SrcVolume: "
									+ repInfo.getReplicationInfo()
											.getSourceVolume() + " and Volume: "
									+ srcVol.getName());

						}

						if (repInfo.getReplicationInfo()
								.getDestinationVolume()
								.contains(srcVol.getName())) {
							logger.info("AppMaintIbmSvc:ReplicationInfo: "
									+ "matched DstVolume: "
									+ repInfo.getReplicationInfo()
											.getDestinationVolume()
									+ " and Volume: " + srcVol.getName());
						}
						String volumePk;
						volumePk = destinationVolumeUUID;
						IBMSVCVolume volume = srcVol;
						String name = srcVol.getName();
						// Any failure for this volume is logged and the loop moves on to the
						// next volume.
						try {
							// Destination FlashCopies are narrowed to this job and sub-policy and
							// to those whose parent key or source volume id equals the volume key;
							// their labels become this condense's prefixes and are also saved for
							// the orphan pass.
							List<IBMSVCFlashCopy> fcAll = catalogProvider
									.getFlashCopies(null, dstNode.getName());
							List<IBMSVCFlashCopy> fcs = new ArrayList<IBMSVCFlashCopy>();
							List<String> snapPrefixes = new ArrayList<String>();
							for (IBMSVCFlashCopy fc : fcAll) {
								if (fc.getJobId().equals(session.getJobId())
										&& fc.getProtectionInfo()
												.getSubPolicyName()
												.equalsIgnoreCase(
														session.getSubPolicyName())
										&& (fc.getParentPrimaryKey()
												.equalsIgnoreCase(volume
														.getPrimaryKey()) || fc
												.getSourceVolumeId()
												.equalsIgnoreCase(volume
														.getPrimaryKey()))) {
									fcs.add(fc);
									ProtectionInfo pi = fc.getProtectionInfo();
									if (pi != null) {
										List<String> labels = pi.getSnapLabels();
										if (labels != null && labels.size() > 0) {
											for (String label : labels) {
												if (snapPrefixes.contains(label) == false) {
													snapPrefixes.add(label);
												}
											}
										}
									}
								}
							}

							// save labels for condensing orphaned volumes
							for (String prefix : snapPrefixes) {
								snapLabels.add(prefix);
							}

							IBMSVCCondenseReq cReq = new IBMSVCCondenseReq();
							cReq.setAgeInDays(retentionAge);
							cReq.setNumInstances(retentionInstances);
							cReq.setFlashCopyPrefixes(snapPrefixes);

							IBMSVCFlashCopy[] catalogedCopies = new IBMSVCFlashCopy[fcs
									.size()];
							catalogedCopies = fcs.toArray(catalogedCopies);

							logger.info("AppMaintIbmSvc:CondenseInfo: "
									+ "Condense Dest: NodeName           = "
									+ dstNode.getName());
							logger.info("AppMaintIbmSvc:CondenseInfo: "
									+ "Condense Dest: NodeId             = "
									+ dstNode.getId());
							logger.info("AppMaintIbmSvc:CondenseInfo: "
									+ "Condense Dest: HostAddress        = "
									+ dstNode.getHostAddress());
							logger.info("AppMaintIbmSvc:CondenseInfo: "
									+ "Condense Dest: SubPolicyName      = "
									+ session.getSubPolicyName());
							logger.info("AppMaintIbmSvc:CondenseInfo: "
									+ "Condense Dest: Volume             = "
									+ volumePk);

							logger.info("AppMaintIbmSvc:CondenseInfo: "
									+ "Condense Dest: RetentionAge       = "
									+ retentionAge);
							logger.info("AppMaintIbmSvc:CondenseInfo: "
									+ "Condense Dest: RetentionInstances = "
									+ retentionInstances);
							logger.info("AppMaintIbmSvc:CondenseInfo: "
									+ "Condense Dest: SnapPrefixes       = "
									+ snapPrefixes.toString());
							logger.info("AppMaintIbmSvc:CondenseInfo: "
									+ "Condense Dest: CatalogCopies      = "
									+ catalogedCopies.length);

							logger.info("AppMaintIbmSvc:CondenseInfo: "
									+ "Condensing Flashcopy:CatalogCopies= "
									+ catalogedCopies.length);
							// Runs on the destination client with the session's retention and the
							// matching cataloged copies; the catalog condense that follows removes
							// the expired destination records.
							lastCondenseTime = ibmProv.condense(dstClient, volumePk, cReq, catalogedCopies);
							logger.info("AppMaintIbmSvc:CondenseInfo: "
									+ "Condense Dest: Last Condense Time = "
									+ lastCondenseTime);
							logger.info("AppMaintIbmSvc:CondenseInfo: "
									+ "Condense Catalog: Source Volume   = "
									+ srcVol.getName());
							logger.info("AppMaintIbmSvc:CondenseInfo: "
									+ "Condense Catalog: Target Volume   = "
									+ volume.getName());

							condenseCatalog(snapPrefixes, session, srcVol,
									fcs, expiredSessions, unExpiredSession,
									masking);
						} catch (Exception e) {
							logger.info("AppMaintIbmSvc:CondenseInfo: "
									+ "Condense Dest failed: Volume = "
									+ srcVol.getName(), e);
						}
					}
				}

				} finally {
					// The destination client is closed even when an error escapes the per-volume
					// catch.
					destroyIBMSession(dstClient);
				}
			}
		}
	}

	private void condenseReplication20(Policies.Policy policy,
			JobSession session, final IBM2ProviderNode srcNode,
			List<IBMSVC2Volume> srcVols,
			List<String> expiredSessions, Long unExpiredSession,
			boolean masking) {
		logger.info("AppMaintIbmSvc2:CondenseInfo: Condense Replication: JobId = "
				+ session.getJobId()
				+ ", SessionId = "
				+ session.getSessionId()
				+ ", SubPolicyType = "
				+ session.getSubPolicyType()
				+ ", SubPolicyName = " + session.getSubPolicyName());
	}

	/**
	 * Cleans up cataloged volumes of the job and sub-policy that are no longer among srcVols on
	 * their node, only when a condense time is given. For each orphan with a replication record it
	 * condenses the replicated volume on the destination with the collected snapLabels, drops
	 * catalog FlashCopies no longer live on storage, and when none remain removes the mirror, the
	 * replicated volume, the derived volume and their catalog records.
	 */
	private void condenseOrphanedVolumes(String condenseTime,
			Policies.Policy policy, JobSession session,
			List<IBMSVCVolume> srcVols, IBMProviderNode sNode,
			IBMProviderNode dNode) {
		logger.info("AppMaintIbmSvc:CondenseInfo: Condense Orphaned Volumes: "
				+ "CondenseTime = " + condenseTime);
		if (condenseTime == null || condenseTime.isEmpty()) {
			return;
		}
		Boolean processed = (Boolean) taskContext.getJobsessionContext()
				.getProperty("ORPHANED_VOLS_PROCESSED");
		// Returns early once the job session context reports the orphan pass as done.
		if (processed != null && processed) {
			return; // Only need to process one time for one session.
		}
		logger.info("AppMaintIbmSvc:CondenseInfo: Condensing Orphaned Volumes: "
				+ "CondenseTime = " + condenseTime);
		boolean isIbmSvcPolicy = true;
		IBMSVCClient sClient = createIBMSession(sNode);
		IBMSVCClient dClient = createIBMSession(dNode);

		List<IBMSVCVolume> orphanedVolumes = new ArrayList<IBMSVCVolume>();
		List<IBMSVCVolume> catalogedVolumes = catalogProvider.getIBMSVCVolumes(
				null, session.getJobId(), session.getSubPolicyName());
		// Table of node id and volume name of the volumes still selected; a cataloged volume
		// missing from it is treated as orphaned.
		HashBasedTable<String, String, Boolean> table = HashBasedTable.create();
		for (IBMSVCVolume vol : srcVols) {
			if (vol.getProviderNodeId() != null) {
				table.put(vol.getProviderNodeId(), vol.getName(), true);
			}
		}
		for (IBMSVCVolume catalogedVolume : catalogedVolumes) {
			String nodeId = catalogedVolume.getProviderNodeId();
			String volName = catalogedVolume.getName();
			if (table.contains(nodeId, volName) == false) {
				orphanedVolumes.add(catalogedVolume);
			}
		}
		if (orphanedVolumes.isEmpty()) {
			taskContext.setProperty("ORPHANED_VOLS_PROCESSED", true);
			return;
		}

		List<IBMSVCVolume> repVols = catalogProvider.getIBMSVCReplicatedVolumes(
				null, session.getJobId(), session.getSubPolicyName());

		Map<String, IBMSVCVolume> repVolMap = new HashMap<String, IBMSVCVolume>();
		for (IBMSVCVolume repVol : repVols) {
			repVolMap.put(repVol.getPrimaryKey(), repVol);
		}

		Map<String, IBMSVCClient> clientMap = new HashMap<String, IBMSVCClient>();
		clientMap.put(sNode.getId(), sClient);
		clientMap.put(dNode.getId(), dClient);
		Map<String, IBMIncFlashCopyVolume> incFcMap = null;
		if (policy.isIncrementalFcEnabled()) {
			incFcMap = getIBMIncFcMap(session);
		}

		IBMSVCVolume liveVol;
		IBMSVCVolume fcVol;
		IBMSVCVolume repVol;
		IBMSVCVolume incVol;
		IBMSVCMirror mirror;
		String fcVolName;
		IBMSVCFlashCopyDeleteParam fcDelParam = new IBMSVCFlashCopyDeleteParam();
		fcDelParam.setForce(true);
		IBMSVCVolumeDeleteParam volDelParam = new IBMSVCVolumeDeleteParam();
		volDelParam.setForce(true);

		IBMSVCMirrorDeleteParam mirrorDelParam = new IBMSVCMirrorDeleteParam();
		mirrorDelParam.setForce(true);
		CatalogCondense catCondense = new CatalogCondense();
		for (IBMSVCVolume volume : orphanedVolumes) {
			String volPk = volume.getPrimaryKey();
			String nodeId = volume.getProviderNodeId();
			String incFcVolName = null;
			String incFcVolPk = null;
			String srcVolPk;
			// With incremental FlashCopy on, the replication record is keyed by the incremental
			// volume, taken from the incremental map by volume key or looked up on storage by the
			// volume's FlashCopy name; an orphan whose incremental volume cannot be found is
			// skipped.
			if (policy.isIncrementalFcEnabled()) {
				IBMIncFlashCopyVolume incFcVol = incFcMap.get(volPk);
				if (incFcVol == null) {
					incVol = null;
					try {
						incFcVolName = volume.getFcName();
						incVol = ibmProv.getVolumeWithIbmId(sClient,
								incFcVolName, IBMSVCProvider.LogLevel.INFO);
					} catch (Exception e) {
						logger.info(e.getMessage(), e);
					}
					if (incVol == null) {
						continue;
					}
					srcVolPk = incVol.getPrimaryKey();
				} else {
					incFcVolName = incFcVol.getVolumeName();
					srcVolPk = incFcVol.getIncVolumePk();
				}
			} else {
				srcVolPk = volPk;
			}

			IBMReplicationInfo repInfo = catalogProvider
					.getLatestReplicationInfo(session.getJobId(), nodeId,
							srcVolPk);
			String destinationVolumeUUID;
			if (repInfo != null) {
				if ((destinationVolumeUUID = repInfo.getReplicationInfo()
						.getDestinationVolumeUUID()) != null) {

					repVol = repVolMap.get(destinationVolumeUUID);
					if (repVol != null) {
						repVol.getProviderNodeId();
						String repVolPk = repVol.getPrimaryKey();

						Set<String> liveSnapNames = new HashSet<String>();
						IBMSVCFlashCopy[] liveSnaps = new IBMSVCFlashCopy[0];
						try {
							// Condenses the replicated volume with all collected prefixes against
							// the condense time, then reads which of its snapshots are still live;
							// on error the live set stays empty, so every cataloged FlashCopy of
							// the volume is treated as gone.
							ibmProv.condense(dClient, repVolPk, snapLabels,
									condenseTime);
							liveSnaps = ibmProv.getFlashCopies(dClient, repVolPk);
							for (IBMSVCFlashCopy liveSnap : liveSnaps) {
								liveSnapNames.add(liveSnap.getName());
							}
						} catch (Exception e) {
							logger.info(
									"Get error when condensing volume {}",
									repVol.getName(), e);
						}

						List<IBMSVCFlashCopy> ibmFlashCopies = catalogProvider
								.getFlashCopies(repVol.getName(),
										repVol.getHost());
						Iterator<IBMSVCFlashCopy> iter = ibmFlashCopies
								.iterator();
						while (iter.hasNext()) {
							IBMSVCFlashCopy flashCopy = iter.next();
							String fcName = flashCopy.getName();
							// Catalog FlashCopies missing from the live set are removed together
							// with the replicated-volume, volume and replication-info records of
							// their session.
							if (!liveSnapNames.contains(fcName)) {
								try {
									catCondense.condenseFlashCopy(flashCopy,
											catalogProvider, isIbmSvcPolicy);
									Long sessionId = flashCopy.getSessionId();
									removeCatalogReplicatedVolume(repVol,
											sessionId, session.getSubPolicyName());
									removeCatalogVolume(volume,
											session.getJobId(),
											session.getSubPolicyName(),
											sessionId);
									removeReplicationInfo(srcVolPk, repVolPk,
											sessionId);
									// Removed from the list only when every catalog delete for it
									// succeeded, so a failed one keeps the list non-empty and the
									// volume deletions below are skipped.
									iter.remove();
								} catch (Exception e) {
									logger.info(
											"Get exception when condensing catalog data of flashcopy {}",
											fcName, e);
								}
							}
						}
						// With no cataloged FlashCopy left, the mirror is deleted first and the
						// volumes only once no mirror remains.
						if (ibmFlashCopies.isEmpty() && dClient != null) {
							try {
								mirror = null;
								try {
									mirror = ibmProv.getMirrorWithIbmId(dClient,
											repVol.getIbmSvcVolumeId());
								} catch (Exception e) { // Do nothing
								}
								if (mirror != null) {
									try {
										ibmProv.deleteMirror(dClient,
												mirror.getPrimaryKey(), mirrorDelParam);
										mirror = null;
									} catch (Exception e) {
										logger.info(e.getMessage(), e);
									}
								}

								// mirror is null when none was found or its deletion succeeded; a
								// failed delete leaves it set and the volumes in place.
								if (mirror == null) {
									removeReplicationInfo(srcVolPk, repVolPk,
											null);

									liveVol = null;
									try {
										liveVol = ibmProv.getVolume(dClient,
												repVolPk);
									} catch (Exception e) { // Do nothing
									}
									if (liveVol != null) {
										ibmProv.deleteVolume(dClient, repVolPk,
												volDelParam);
									}

									// Name of the related destination volume: the GfcRfe prefix,
									// the replicated volume name and GFC_POST.
									fcVolName = GfcRfe + repVol.getName()
											+ GFC_POST;
									removeCatalogReplicatedVolume(repVol, null,
											session.getSubPolicyName());
									repVol = null;
									fcVol = null;
									try {
										fcVol = ibmProv.getVolumeWithIbmId(
												dClient, fcVolName,
												IBMSVCProvider.LogLevel.INFO);
									} catch (Exception e1) { // Do nothing
									}
									if (fcVol != null) {
										ibmProv.deleteVolume(dClient,
												fcVol.getPrimaryKey(),
												volDelParam);
									}
								}
							} catch (Exception e) {
								logger.info(e.getMessage(), e);
							}
						}
					}
					// Reached when no replicated volume was found or it was just removed; the
					// derived volume named from the replication source volume and, with
					// incremental FlashCopy, the incremental volume are deleted before the
					// orphan's catalog record.
					if (repVol == null) {
						if (dClient != null) {
							fcVolName = GfcRfe
									+ repInfo.getReplicationInfo()
											.getSourceVolume()
									+ GFC_POST;
							fcVol = null;
							try {
								fcVol = ibmProv.getVolumeWithIbmId(dClient,
										fcVolName, IBMSVCProvider.LogLevel.INFO);
							} catch (Exception e) { // Do nothing
							}
							if (fcVol != null) {
								try {
									ibmProv.deleteVolume(dClient, fcVol.getPrimaryKey(),
											volDelParam);
								} catch (Exception e) {
									logger.info(e.getMessage(), e);
								}
							}
							if (policy.isIncrementalFcEnabled()
									&& incFcVolName != null) {
								try {
									ibmProv.deleteVolume(dClient, srcVolPk, volDelParam);
								} catch (Exception e) {
									logger.info(e.getMessage(), e);
								}
								removeCatalogIncFlashCopyVolume(incFcVolName);
							}
						}
						removeCatalogVolume(volume, session.getJobId(),
								session.getSubPolicyName(), null);
					}
				}
			}
		}
		taskContext.setProperty("ORPHANED_VOLS_PROCESSED", true);
		destroyIBMSession(sClient);
		destroyIBMSession(dClient);
		return;
	}

	/**
	 * Deletes base and version records of incremental FlashCopy volumes with this volume name.
	 */
	private void removeCatalogIncFlashCopyVolume(String volName) {
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(
				"volumeName", "=", volName);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProvider.delete(new IBMIncFlashCopyVolume(),
				filter, CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Deletes base and version records of the volume selected by its key, with the sub-policy name
	 * added to the filter when it is non-empty.
	 */
	private void removeCatalogVolume(IBMSVCVolume volume, String jobId,
			String subPolicyName, Long sessionId) {
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk",
				"=", volume.getPrimaryKey());
		if (jobId != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
		}
		if (sessionId != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=",
					sessionId);
		}
		if (subPolicyName != null && subPolicyName.isEmpty() == false) {
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
					"protectionInfo.subPolicyName", "=", subPolicyName);
		}
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProvider.delete(volume, filter,
				CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Exact, case-sensitive comparison of each sub-policy's type with the given one.
	 */
	public boolean hasSubPolicyType(Policies.Policy policy, String subPolicyType) {
		List<Map<String, Object>> subPolicies = policy.getSubPolicies();
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper(
					(Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getType().equals(subPolicyType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Name of the first sub-policy with that exact type, or null.
	 */
	public String getSubPolicyName(Policies.Policy policy, String subPolicyType) {
		List<Map<String, Object>> subPolicies = policy.getSubPolicies();
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper(
					(Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getType().equals(subPolicyType)) {
				return sp.getName();
			}
		}
		return null;
	}

	/**
	 * Resolves the destination node of the session's sub-policy: only an ibmsvc target is
	 * resolved, through a new resolver built on that target, and the first IBM node it lists is
	 * returned; other target types give null. The target and resource fields are overwritten on
	 * every call.
	 */
	private IBMProviderNode getDestinationInfo(Policies.Policy policy, JobSession session) {
		destinationTarget = getDestinationTarget(policy,
				session.getSubPolicyName());
		destinationResources = getDestinationResources(policy,
				session.getSubPolicyName());
		String destinationResType = getResourceType(destinationTarget);
		if (destinationResType.equals("ibmsvc")) {
			String destinationHref = (String) destinationTarget
					.get("href");
			List<Object> targetSelection = new ArrayList<Object>();
			targetSelection.add(destinationTarget);

			SessionIdentifier sessionId = (SessionIdentifier) taskContext
					.getJobsessionContext().getProperty("userSessionId");
			sourceSpecResolver = sourceResolutionFactory
					.getLifeCyclePolicyHelper(targetSelection,
							sessionId.getID(), taskContext
									.getJobsessionContext()
									.getRunAsUserContext());
			List<IBMProviderNode> nodes;
			nodes = sourceSpecResolver.getIBMNodes();
			IBMProviderNode node = nodes.get(0);
			return node;
		}
		return null;
	}

	private IBM2ProviderNode getDestinationInfo20(Policies.Policy policy,
			JobSession session) {
		destinationTarget = getDestinationTarget(policy,
				session.getSubPolicyName());
		destinationResources = getDestinationResources(policy,
				session.getSubPolicyName());
		String destinationResType = getResourceType(destinationTarget);
		if (destinationResType.equals("ibmsvc")) {
			String destinationHref = (String) destinationTarget
					.get("href");
			List<Object> targetSelection = new ArrayList<Object>();
			targetSelection.add(destinationTarget);

			SessionIdentifier sessionId = (SessionIdentifier) taskContext
					.getJobsessionContext().getProperty("userSessionId");
			sourceSpecResolver = sourceResolutionFactory
					.getLifeCyclePolicyHelper(targetSelection,
							sessionId.getID(), taskContext
									.getJobsessionContext()
									.getRunAsUserContext());
			List<IBM2ProviderNode> nodes;
			nodes = sourceSpecResolver.getIBM2Nodes();
			IBM2ProviderNode node = nodes.get(0);
			return node;
		}
		return null;
	}

	/**
	 * Destination target map of the first sub-policy whose name equals the given one exactly; null
	 * when it has no destination or no sub-policy matches.
	 */
	public Map<String, Object> getDestinationTarget(Policies.Policy policy,
			String subPolicyName) {
		List<Map<String, Object>> subPolicies = policy.getSubPolicies();
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper(
					(Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getName().equals(subPolicyName)) {
				Map<String, Object> destination = sp.getDestination();
				if (destination != null) {
					return (Map<String, Object>) destination.get("target");
				}
			}
		}
		return null;
	}

	/**
	 * Same search as getDestinationTarget, returning the destination's resource list.
	 */
	public List<Object> getDestinationResources(Policies.Policy policy,
			String subPolicyName) {
		List<Map<String, Object>> subPolicies = policy.getSubPolicies();
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper(
					(Map<String, Object>) subPolicyObject, messageSource);
			if (sp.getName().equals(subPolicyName)) {
				Map<String, Object> destination = sp.getDestination();
				if (destination != null) {
					return (List<Object>) destination.get("resource");
				}
			}
		}
		return null;
	}

	/**
	 * Reads resourceType from the target map, which must not be null.
	 */
	public String getResourceType(Map<String, Object> obj) {
		return (String) obj.get("resourceType");
	}

	/*
	 * Condenses the catalog entries of replicated flashcopies, storage
	 * snapshots and recovery points of expired sessions.
	 */
	private void condenseCatalog(List<String> snapPrefixes,
			JobSession session,
			IBMSVCVolume srcVol,
			List<IBMSVCFlashCopy> ibmFlashCopies,
			List<String> expiredSessions, Long firstUnexpiredSessionId,
			boolean masking) {
		CatalogCondense catCondense = new CatalogCondense();
		logger.info("Number of target snapshots condensing: "
				+ ibmFlashCopies.size() + " (JobId: " + session.getJobId()
				+ ")");
		// Newest expired session id, or 0 when none are listed.
		Long lastExpired = 0L;
		for (String sess : expiredSessions) {
			Long sId = Long.parseLong(sess);
			if (lastExpired <= sId) {
				lastExpired = sId;
			}
		}

		// Same cutoff as the other catalog condense methods: session id at or below the newest
		// expired id, or below a positive first unexpired id.
		for (IBMSVCFlashCopy flashCopy : ibmFlashCopies) {
			if (masked(flashCopy) != masking) {
				continue;
			}
			Long sessionId = flashCopy.getSessionId();
			if (sessionId <= lastExpired || (firstUnexpiredSessionId > 0 && sessionId < firstUnexpiredSessionId)) {
				logger.info("AppMaintIbmSvc:CondenseInfo: CondenseCatFlashCopy "
						+ flashCopy.getName()
						+ " of SessionId = "
						+ sessionId);
				catCondense.condenseFlashCopy(flashCopy, catalogProvider, true);
				// Failures while removing snapshots and the recovery point, and while removing
				// version records, are ignored so the next FlashCopy is still handled.
				try {
					@SuppressWarnings("unchecked")
					List<StorageCatalogSnapshot> snapshots = catalogProvider
							.getStorageCatalogSnapshots(null, null,
									session.getJobId(),
									session.getSubPolicyName());
					for (StorageCatalogSnapshot snapshot : snapshots) {
						if (masked(snapshot) != masking) {
							continue;
						}
						if (snapshot.getRecoveryPoint().equalsIgnoreCase(
								flashCopy.getRecoveryPoint())) {
							logger.info("AppMaintIbmSvc:CondenseCatalogSnapshot: Deleting CatalogSnapshot = "
									+ snapshot.getName());
							catCondense.condenseStorageCatalogSnapshot(
									snapshot, catalogProvider, false);
						}
					}

					String recoveryPoint = flashCopy.getRecoveryPoint();
					logger.info("AppMaintIbmSvc:CondenseRecoveryPoint: Deleting RecoveryPoint = "
							+ recoveryPoint);
					List<FilterSpec> filterSpecs = ApiFilterUtils
							.getFilterSpec("pk", "=", recoveryPoint);
					String filter = ApiFilterUtils.getFilterString(filterSpecs);
					catalogProvider.delete(new RecoveryPoint(), filter,
							CollectionCriteria.BASEANDVERSION.name());
				} catch (Exception e) {
				}

				// Removes this session's version of the replicated volume record and of the
				// replication info.
				try {
					removeCatalogReplicatedVolumeVersion(srcVol, sessionId,
							session.getSubPolicyName());
					removeReplicationInfoVersion(srcVol.getPrimaryKey(),
							sessionId);
				} catch (Exception e) {
				}

			}
		}

		@SuppressWarnings("unchecked")
		List<StorageCatalogSnapshot> snapshots = catalogProvider
				.getStorageCatalogSnapshots(null, null, session.getJobId(),
						session.getSubPolicyName());
		// Second pass covers all storage catalog snapshots of the job and sub-policy, not only
		// this volume's.
		for (StorageCatalogSnapshot snapshot : snapshots) {
			if (masked(snapshot) != masking) {
				continue;
			}
			if (snapshot.getSessionId() > lastExpired && (firstUnexpiredSessionId <= 0 || snapshot.getSessionId() >= firstUnexpiredSessionId)) {
				continue;
			}
			logger.info("AppMaintIbmSvc:CondenseCatalogSnapshot: Delete CatalogSnapshot = "
					+ snapshot.getName());
			catCondense.condenseStorageCatalogSnapshot(snapshot,
					catalogProvider, false);
			// remove recovery point
			String recoveryPoint = snapshot.getRecoveryPoint();

			logger.info("AppMaintIbmSvc:CondenseRecoveryPoint: Delete RecoveryPoint = "
					+ recoveryPoint);
			List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk",
					"=", recoveryPoint);
			String filter = ApiFilterUtils.getFilterString(filterSpecs);
			catalogProvider.delete(new RecoveryPoint(), filter,
					CollectionCriteria.BASEANDVERSION.name());
		}
		// When the session itself is older than the first unexpired session, its version records
		// are removed as well; a non-numeric session id is ignored.
		try {
			Long sId = Long.parseLong(session.getSessionId());
			if (firstUnexpiredSessionId > 0 && sId < firstUnexpiredSessionId) {
				removeCatalogReplicatedVolumeVersion(srcVol,
						sId,
						session.getSubPolicyName());
				removeReplicationInfoVersion(srcVol.getPrimaryKey(), sId);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes only version records of the volume entity carrying this session id; base records
	 * stay.
	 */
	private void removeCatalogReplicatedVolumeVersion(IBMSVCVolume volume,
			Long sessionId, String subPolicyName) {
		logger.info("AppMaintIbmSvc:CondenseIBMSVCVolumeVersion: sessionId = "
				+ sessionId);
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sessionId", "=",
				sessionId);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProvider.delete(volume, filter,
				CollectionCriteria.VERSIONONLY.name());
	}

	/**
	 * Deletes only replication-info version records carrying this session id.
	 */
	private void removeReplicationInfoVersion(String srcVolPk, Long sessionId) {
		logger.info("AppMaintIbmSvc:CondenseIBMReplicationInfoVersion: sessionId = "
				+ sessionId);
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sessionId", "=",
				sessionId);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProvider.delete(new IBMReplicationInfo(), filter,
				CollectionCriteria.VERSIONONLY.name());
	}

	/**
	 * Maps each incremental FlashCopy volume of the job by its source key; keys starting with
	 * ibmsvc are cut to the part after the last colon, so "ibmsvc:a:b" becomes "b". A later entry
	 * with the same key replaces an earlier one.
	 */
	private Map<String, IBMIncFlashCopyVolume> getIBMIncFcMap(JobSession session) {
		String jobId = session.getJobId();
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId",
				"=", jobId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<IBMIncFlashCopyVolume> incFcInfo = catalogProvider.query(
				new IBMIncFlashCopyVolume(), filterString, null, 0, 1024,
				CollectionCriteria.BASEONLY.name());
		Map<String, IBMIncFlashCopyVolume> incFcMap = new HashMap<String, IBMIncFlashCopyVolume>();
		String sourceVolumePk;
		int idx;
		for (IBMIncFlashCopyVolume incFc : incFcInfo) {
			sourceVolumePk = incFc.getSourceVolumePk();
			if (sourceVolumePk.startsWith("ibmsvc")) {
				idx = sourceVolumePk.lastIndexOf(':');
				if (idx >= 0) {
					sourceVolumePk = sourceVolumePk.substring(idx + 1);
				}
			}
			incFcMap.put(sourceVolumePk, incFc);
		}
		return incFcMap;
	}

	/**
	 * Deletes base and version records of the replicated volume by key, filtered also on the
	 * auto-provisioned sub-policy name when that is non-empty.
	 */
	private void removeCatalogReplicatedVolume(IBMSVCVolume volume,
			Long sessionId, String subPolicyName) {
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk",
				"=", volume.getPrimaryKey());
		if (sessionId != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", sessionId);
		}
		if (subPolicyName != null && subPolicyName.isEmpty() == false) {
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
					"autoProvisionedsubPolicyName", "=", subPolicyName);
		}
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProvider.delete(volume, filter,
				CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Deletes base and version replication-info records selected by source and destination volume
	 * UUID.
	 */
	private void removeReplicationInfo(String srcVolPk, String dstVolPk,
			Long sessionId) {
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(
				"replicationInfo.sourceVolumeUUID", "=", srcVolPk);
		ApiFilterUtils.addFilterSpec(filterSpecs,
				"replicationInfo.destinationVolumeUUID", "=",
				dstVolPk);
		if (sessionId != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=",
					sessionId);
		}
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProvider.delete(new IBMReplicationInfo(),
				filter, CollectionCriteria.BASEANDVERSION.name());
	}

}
