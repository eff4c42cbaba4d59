/*
 * Runs maintenance over the storage protection policies as a chunk executor: it cleans up
 * logically deleted policies and condenses (trims) expired snapshot data on the source storage
 * nodes, on their replication targets and in the catalog. beforeExecution reads the condense
 * preferences and opens the catalog provider, next hands out one policy per call, process handles
 * that policy, and afterExecution closes connections and sets the overall cleanup status.
 * Condensing resolves source nodes for each expired job session, opens a client per node, submits
 * CondenseWorker tasks to small thread pools, tallies their results and then condenses replicated
 * destination volumes. Helpers pass state through instance fields (client, sourceSpecResolver,
 * sourceSelection, dstNode, snapLabels), so they must run in the order the condense loop uses.
 */
package com.seldevel.ecx.serviceprovider.protection.ibmsvc.lifecycle.maintenance;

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
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.protection.ibmsvc.catalogcondense.CondenseWorker;
import com.seldevel.ecx.serviceprovider.protection.ibmsvc.catalogcondense.CondenseWorkerFactory;
import com.seldevel.ecx.serviceprovider.protection.ibmsvc.messages.LogMessages;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBFilterCriteria;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.CondenseCatalogInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.IBMVolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobSessions;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.LifeCycleSubPolicyHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.Policies;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionSourceSpecResolver;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.IBMVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.type.IBMIncFlashCopyVolume;
import com.syncsort.dp.xsb.serviceprovider.commons.type.IBMReplicationInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.ProtectionCleanup;
import com.syncsort.dp.xsb.serviceprovider.protection.common.ProtectionCleanupFactory;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorStorageMapInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.VolumeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each chunk run its own instance, so the per-run fields below (policy
 * queue, failure maps, condense records, open clients) start fresh for every task.
 */
@Component("ibmSvcMaintenanceChunkExecutor")
@Scope("prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {
	private static final Logger logger = LoggerFactory.getLogger(MaintenanceChunkExecutor.class);

	/**
	 * Retention units compared case-insensitively against a job session's retention unit; with
	 * "count" the retention number becomes an instance count, with "day" an age in days, and any
	 * other unit leaves both at zero.
	 */
	private static final String RETENTIONUNIT_DAY = "day";
	private static final String RETENTIONUNIT_COUNT = "count";

	/**
	 * Service id fragment that a policy must contain to be condensed; a null service id also
	 * passes the check.
	 */
	private static final String IBMSVC = "serviceprovider.protection.ibmsvc";

	/**
	 * Needed as a second check because any service id containing this value also contains the
	 * shorter IBMSVC fragment, so it would otherwise pass the first test in cleanupExpiredJob.
	 */
	private static final String IBMSVC2 = "serviceprovider.protection.ibmsvc2";

	/**
	 * Result strings a CondenseWorker future returns; only FAILED is counted, and the three values
	 * also name the per-node condense outcome.
	 */
	private static final String SUCCESS = "success";
	private static final String FAILED  = "failed";
	private static final String PARTIAL = "partial";

	/**
	 * Sub-policy type names: sessions of these types are condensed on the replication destination
	 * as well; OPTION and CREATECONSISTENCYGROUP are keys inside a spec map.
	 */
	private static final String MIRROR = "MIRROR";
	private static final String REPLICATION = "VMCOPY";
	private static final String OPTION = "option";
	private static final String CREATECONSISTENCYGROUP = "createconsistencygroup";
	private static final String SAFEGUARD = "SAFEGUARD";

	/**
	 * Injected prefix that, with GFC_POST as suffix, builds the name of the flash copy volume kept
	 * beside a replicated target volume.
	 */
	@Value("${replication.impl.GfcRfe}")
	private String GfcRfe;

	private static final String GFC_POST = "_GCV";

	@Autowired
	private PolicyUtils					   				policyUtils;

	@Autowired
	private EnumMessageSource			   				messageSource;

	@Autowired
	private ProtectionCleanupFactory					protectionCleanupFactory;

	@Autowired
	private IBMVolumeHelperFactory						ibmVolumeHelperFactory;

	@Autowired
	private ProtectionSourceSpecResolutionFactory		sourceResolutionFactory;

	@Autowired
	private IBMSVCProvider								ibmProv;

	@Autowired
	private LifeCyclePolicyHelperFactory				policyHelperFactory;

	@Autowired
	private CondenseWorkerFactory						condenseWorkerFactory;

	@Autowired
	private CatalogFactory								catalogFactory;

	private static final String JOBURL      = "http://localhost:8082/api/endeavour/job/";

	/**
	 * Job session context taken from the task context in beforeExecution; createCatalogProvider
	 * publishes the catalog provider into it, so it must be set first.
	 */
	private JobsessionContext							sessionContext;

	/**
	 * Source nodes resolved by getNodeAndCreateSession for the current job session; sourceNode is
	 * the first of them or null when none resolve.
	 */
	private IBMProviderNode     						sourceNode;
	private List<IBMProviderNode>     					sourceNodes;

	/**
	 * Destination state for the current replication condense, rewritten by each
	 * condenseReplication call; snapLabels collects the snapshot labels seen on matched
	 * destination volumes.
	 */
	private Map<String, Object> 						destinationTarget = null;
	private List<Object>        						destinationResources = null;
	private IBMProviderNode     						dstNode;
	private IBMSVCClient        						dstClient;
	private Set<String>         						snapLabels;

	/**
	 * Option values copied from the current job session spec by getPolicyOptions, then pushed onto
	 * the policy.
	 */
	private boolean										skipFCtargets;
	/**
	 * Resolver shared by getVolumesForJob; getNodeAndCreateSession sets it from the source
	 * selection, and getDestinationInfo replaces it with a resolver for the destination target.
	 */
	private ProtectionSourceSpecResolver				sourceSpecResolver;

	boolean processed = false;

	/**
	 * Outcome of the latest node's condense tasks, derived from how many futures reported failure.
	 */
	private String										condenseStatus;

	/**
	 * Source list from the session spec, set by getSourceSelectionSpec; its size caps the
	 * per-volume thread pool.
	 */
	private List<Object>								sourceSelection;
	/**
	 * Connection to the source node being condensed; getCondenseInfoForJobId copies it into each
	 * CondenseInfo, so it must be opened before those infos are built.
	 */
	private IBMSVCClient								client;

	private ProtectionCatalogProviderContext			catalogProvider;

	private boolean										skipGCMVvols;

	private boolean										consistencyGrpEnabled;
	private boolean										incrementalFcEnabled;

	/**
	 * Retention values set by getPolicyOptions; only the field matching the session's unit is
	 * updated, so the other keeps any earlier value.
	 */
	private int       									retentionAge;
	private int       									retentionInstances;

	/**
	 * Records of condense work already submitted in this run, keyed by job, sub-policy, policy id,
	 * node and volume; hasCondensed checks it so the same volume is not condensed twice. The
	 * failed list is logged and cleared in afterExecution.
	 */
	List<CondenseCatalogInfo>							condenseCatInfo;
	List<CondenseCatalogInfo>							failedCondenseCatInfo;

	/**
	 * Policy queue filled once by getPolicesForCleanup and drained by next; totalPolicies keeps
	 * the original count for the final status.
	 */
	private List<Policies.Policy> policies         = null;
	private TaskContext  taskContext               = null;
	private ProtectionCleanup protectionCleanup    = null;
	private int 		 totalPolicies             = 0;
	private boolean      policiesObtained          = false;
	/**
	 * Preference values read as objects, so each may be null; every use checks for null and treats
	 * null as off.
	 */
	private Boolean      condenseInBackup;
	private Boolean      condenseInMaintenance;
	private Boolean      condenseIncludeHasCondensed;
	private Integer      condenseIncludeHasCondensedMax;

	/**
	 * Failed policies keyed by name with the error message (empty when only the cleanup status
	 * failed); two failures with the same name count once.
	 */
	private Map<String, String> failedPolicies       = new HashMap<>();
	private Map<String, IBMProviderNode> ibmNodeMap = new HashMap<>();

	private Map<String, List<Object>> includedVolumes = new HashMap<>();
	private Map<String, List<Object>> excludedVolumes = new HashMap<>();

	@Override
	public void beforeExecution(TaskContext taskContext) {
		this.taskContext    = taskContext;
		this.sessionContext = this.taskContext.getJobsessionContext();
		condenseInBackup            = (Boolean)PreferenceUtil.getValue("pref.job.condense.inBackup.ibmsvc");
		condenseInMaintenance       = (Boolean)PreferenceUtil.getValue("pref.job.condense.inMaintenance.ibmsvc");
		condenseIncludeHasCondensed = (Boolean)PreferenceUtil.getValue("pref.job.condense.includeHasCondensed.ibmsvc");
		condenseIncludeHasCondensedMax = (Integer)PreferenceUtil.getValue("pref.job.condense.includeHasCondensed.ibmsvc.max");
		condenseCatInfo        = new ArrayList<CondenseCatalogInfo>();
		logger.info("IbmSvcMaint:CondenseInfo: Condense: InBackup=" +condenseInBackup+", InMaintenance="+condenseInMaintenance+", IncludeHasCondensed="+condenseIncludeHasCondensed+"("+condenseIncludeHasCondensedMax+")");
		failedCondenseCatInfo  = new ArrayList<CondenseCatalogInfo>();
		createCatalogProvider();
	}

	@Override
	public Object next() {

		if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return null;
		}

		// The policy list is fetched lazily on the first call and then only consumed, so later
		// calls never query again.
		if (!policiesObtained) {
			getPolicesForCleanup();
			policiesObtained = true;
		}

		Policies.Policy policy = null;
		if (policies.size() != 0) {
			// Removing the head both yields the item and shrinks the queue, so each policy is
			// returned once.
			policy = policies.remove(0);   // This becomes the item for process
		}

		return policy;
	}

	@Override
	public Object process(Object item) {
		Policies.Policy policy = (Policies.Policy)item;
		try {
			if (policy.getId() != null) {
				// Job ids are set before cleanupExpiredJob because that method iterates
				// policy.getJobIds().
				policy.setJobIds(getjobIdsForCleanup(policy.getId()));
				if (condenseInMaintenance != null && condenseInMaintenance) {
					cleanupExpiredJob(policy);
				}
			}

			checkSafeGuardedPolicyJob(policy);

			if (policy.isLogicalDelete()) {
				// A policy whose cleanup failed and that was not purged is marked as maintained so
				// it stays visible for a later run.
				protectionCleanup.cleanupPolicy(policy, taskContext);
				if (policy.isLogicalDelete() && policy.isCleanupFailed() && !policy.isPurged()) {
					policyUtils.policyMaintained(policy, taskContext.getJobsessionContext().getRunAsUserContext());
				}

				// A status in the task context other than COMPLETED records the policy as failed
				// with an empty message; a missing status is not counted.
				XSBStatus status = (XSBStatus)taskContext.getProperty("CLEANUP_TASK_STATUS");
				if (status != null && !(status.equals(XSBStatus.COMPLETED))) {
					failedPolicies.put(policy.getName(), "");
				}
			}
		} catch (Exception ex) {
			// The message is logged once at error level without the stack trace and once at info
			// level with it.
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CLEANUP_FAILED,
					new Object[] { policy.getName(), ex.getMessage() });
			logger.error(message);
			logger.info(message, ex);
			failedPolicies.put(policy.getName(), ex.getMessage());
		}
		return null;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		return null;
	}

	@Override
	public void afterExecution(XSBStatus status) {
		destroyIBMSession();

		if (failedPolicies.size() != 0) {
			if (failedPolicies.size() == totalPolicies) {
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.FAILED);
			}
			else {
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
			}
		}

		logger.info("IbmSvcMaint:CondenseInfo: FailedJobsessions = "+failedCondenseCatInfo.size());
		// Failed condense records are only logged, one line each, then cleared.
		if (failedCondenseCatInfo != null && failedCondenseCatInfo.size() > 0) {
			for (CondenseCatalogInfo c : failedCondenseCatInfo) {
				logger.info("IbmSvcMaint:CondenseInfo: JobId="+c.getJobId()+", SourceNode="+c.getSourceNode()+",SubPolicyName="+c.getSubPolicyName()+",JobsessionId="+c.getJobsessionId());
			}
			failedCondenseCatInfo.clear();
		}
	}

	/**
	 * Marks the policy safeguarded as soon as any cataloged flash copy of any of its jobs has
	 * sub-policy type SAFEGUARD, compared ignoring case; it never clears the flag. Unlike the
	 * condense path it uses every job id of the policy, not only the expired ones.
	 */
	private void checkSafeGuardedPolicyJob(Policies.Policy policy) {

		if (policy == null || policy.getId() == null) {
			return;
		}

		Set<String> jobIds = policyUtils.getJobIds(policy.getId(), taskContext.getJobsessionContext().getRunAsUserContext());
		for (final String jobId : jobIds) {
			List<IBMSVCFlashCopy> flashcopies  = catalogProvider.getFlashCopies(null, null, jobId, null);
			for (IBMSVCFlashCopy f : flashcopies) {
				if (f.getProtectionInfo().getSubPolicyType().compareToIgnoreCase(SAFEGUARD) == 0) {
					policy.setSafeGuarded(true);
					return;
				}
			}
		}
	}

	/**
	 * Fetches all policies for the service id, picks the cleanup implementation and logs the
	 * count. It then copies each policy's spec.option.createconsistencygroup value onto the
	 * policy; a policy without that option keeps its current flag.
	 */
	private void getPolicesForCleanup() {
		policies = policyUtils.getAllPolicies("com.seldevel.ecx.serviceprovider.protection.ibmsvc",
				taskContext.getJobsessionContext().getRunAsUserContext());
		protectionCleanup = protectionCleanupFactory.getProtectionCleanup();

		if (policies == null || policies.size() == 0) {
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NO_POLICIES_TO_CLEANUP));
		}
		else {
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NUMBER_POLICIES_TO_CLEANUP, new Object[] { policies.size() }));
		}

		totalPolicies = policies.size();

		for (final Policies.Policy p : policies) {
			Map<String, Object> spec = p.getSpec();
			if (spec != null) {
				Map<String, Object> option = (Map<String, Object>)spec.get(OPTION);
				if (option != null) {
					Object opt = option.get(CREATECONSISTENCYGROUP);
					if (opt != null) {
						logger.info("IbmSvcMaint:CondenseInfo: PolicyName = "+ p.getName()+"("+ p.getId()+"), Option "+CREATECONSISTENCYGROUP+": "+opt);
						p.setConsistencyGrpEnabled((Boolean)opt);
					}
				}
			}
		}
	}

	/**
	 * Chooses the job id query by preference: with IncludeHasCondensed on, jobs with any expired
	 * sessions are returned, otherwise only jobs whose expired sessions are not yet condensed. The
	 * result may be null or empty, which is only logged.
	 */
	private List<String> getjobIdsForCleanup(String policyId) {
		List<String> jobIds = null;
		if (condenseIncludeHasCondensed != null && condenseIncludeHasCondensed) {
			jobIds = policyUtils.getExpiredJobSessionsJobIds(policyId, taskContext.getJobsessionContext().getRunAsUserContext());
		} else {
			jobIds = policyUtils.getExpiredNotCondensedJobSessionsJobIds(policyId, taskContext.getJobsessionContext().getRunAsUserContext());
		}
		if (jobIds == null || jobIds.size() == 0) {
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NO_POLICIES_TO_CLEANUP));
		}
		else {
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NUMBER_POLICIES_TO_CLEANUP, new Object[] { jobIds.size() }));
		}
		return jobIds;
	}

	/**
	 * Condenses every expired job session of the policy. For each job it loads the sessions, fills
	 * in missing sub-policy data from the catalog and then condenses each session per source node,
	 * running CondenseWorker tasks and replication condense. Failures inside one session are
	 * logged and the loop moves on to the next session.
	 */
	private void cleanupExpiredJob(Policies.Policy policy) {
		String serviceId    = policy.getServiceId();

		// Example: a service id containing the IBMSVC2 value also contains IBMSVC, so it passes
		// the first test and is only skipped here.
		if (serviceId != null && !serviceId.contains(IBMSVC)) {
			return;
		}
		else if (serviceId != null && serviceId.contains(IBMSVC2)) {
			return;
		}

		logger.info("IbmSvcMaint:CondenseInfo: PolicyName  = "+policy.getName());
		logger.info("IbmSvcMaint:CondenseInfo: PolicyId    = "+policy.getId());
		if (policy.getJobIds().size() > 0) {
			logger.info("IbmSvcMaint:CondenseInfo: HasExpiredJobs = "+policy.getJobIds());
		} else {
			logger.info("IbmSvcMaint:CondenseInfo: ExpiredJobs = "+policy.getJobIds());
		}

		List<String> jobIds = policy.getJobIds();
		for (final String jobId : jobIds) {
			ibmNodeMap.clear();
			includedVolumes.clear();
			excludedVolumes.clear();
			List<JobSessions.JobSession> sessions = null;
			if (condenseIncludeHasCondensed != null && condenseIncludeHasCondensed) {
				sessions = policyUtils.getExpiredJobSessions(jobId, taskContext.getJobsessionContext().getRunAsUserContext());
				// Caps how many already condensed sessions are processed again. Example: max 2 and
				// 5 sessions of which 4 are condensed and expired gives toRemove 2, so the first
				// two such sessions in list order are dropped and 3 sessions remain.
				if (condenseIncludeHasCondensedMax != null && condenseIncludeHasCondensedMax > 0) {
					// Maintain IncludeHasCondensedMax value
					int count = 0;
					for (final JobSessions.JobSession session : sessions) {
						if (session.getHasCondensed() && session.getExpired()) {
							count++;
						}
					}

					if (count > condenseIncludeHasCondensedMax) {
						List<JobSessions.JobSession> sessionsTmp = new ArrayList<JobSessions.JobSession>();
						int toRemove = count-condenseIncludeHasCondensedMax;
						logger.info("IbmSvcMaint:CondenseInfo: JobId = "+jobId+", ExpiredJobSessions = "+sessions.size());
						logger.info("IbmSvcMaint:CondenseInfo: JobId = "+jobId+", HasCondensedJobSessions = "+count+"("+condenseIncludeHasCondensedMax+")");
						logger.info("IbmSvcMaint:CondenseInfo: JobId = "+jobId+", RemoveHasCondensedExpiredJobSessions = " + toRemove);
						int removed = 0;
						for (final JobSessions.JobSession session : sessions) {
							if (session.getHasCondensed() && session.getExpired()) {
								if (removed < toRemove) {
									removed++;
									continue;
								}
								sessionsTmp.add(session);
							} else {
								sessionsTmp.add(session);
							}
						}
						sessions = sessionsTmp;
					}
				}
			} else{
				sessions = policyUtils.getExpiredNotCondensedJobSessions(jobId, taskContext.getJobsessionContext().getRunAsUserContext());
			}
			logger.info("IbmSvcMaint:CondenseInfo: JobId = "+jobId+", ExpiredJobSessions = "+sessions.size());

			for (final JobSessions.JobSession session : sessions) {
				// The spec is copied from the policy snapshot stored with the session, so option
				// lookups below see the policy as it was when the session ran.
				if (session.getPolicySnapshot() != null) {
					Map<String, Object> spec = (Map<String, Object>)session.getPolicySnapshot().get("spec");
					session.setSpec(spec);
				}
				// Missing sub-policy data is taken from up to 10 base flash copies cataloged for
				// the session; each copy with protection info overwrites the values, so the last
				// one wins.
				if (session.getSubPolicyType() == null || session.getSubPolicyName() == null) {

					List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sessionId", "=", session.getSessionId());
					String filterString = ApiFilterUtils.getFilterString(filterSpecs);
					List<IBMSVCFlashCopy> fcs = catalogProvider.query(new IBMSVCFlashCopy(), filterString, null, 0, 10, XSBFilterCriteria.CollectionCriteria.BASEONLY.name());

					for (IBMSVCFlashCopy fc : fcs) {
						ProtectionInfo pi = fc.getProtectionInfo();
						if (pi != null) {
							session.setSubPolicyType(pi.getSubPolicyType());
							session.setSubPolicyName(pi.getSubPolicyName());
						}
					}
				}
			}

			for (final JobSessions.JobSession session : sessions) {
				// Sessions still without a sub-policy name skip normal condensing; only a
				// safeguarded session of a consistency-group policy is handled, by deleting the
				// empty consistency group on each source node. The policy flag here comes from
				// getPolicesForCleanup or from getPolicyOptions on an earlier session.
				if (session.getSubPolicyName() == null) {
					// Loop for each node and condense, deleting the empty consistency group
					if (policy.isConsistencyGrpEnabled() && session.isSafeGuarded()) {
						logger.info("IbmSvcMaint:CondenseInfo: Condense SafeGuard Empty CG: JobId     = "+session.getJobId());
						logger.info("IbmSvcMaint:CondenseInfo: Condense SafeGuard Empty CG: JobName   = "+session.getJobName());
						logger.info("IbmSvcMaint:CondenseInfo: Condense SafeGuard Empty CG: SessionId = "+session.getSessionId());
						try {
							sourceNodes = null;
							sourceNode = null;
							getNodeAndCreateSession(policy, session);
							for (final IBMProviderNode srcNode : sourceNodes) {
								IBMSVCFCConsistGroup consistencyGroup = getConsistencyGroup(jobId, srcNode.getId());
								if (consistencyGroup != null) {
									client = createIBMSession(srcNode);
									CondenseWorker.CondenseInfo condInfo    = null;
									int threadCount          = 1;
									final List<ExecutorService> execServices = new ArrayList<ExecutorService>();
									final List<Future<String>> resultList    = new ArrayList<Future<String>>();;
									condInfo  = getCondenseInfoForJobId(policy, jobId, session, srcNode, null, null, consistencyGroup);
									// This flag tells the worker to clean up the now empty group
									// rather than condense volumes.
									condInfo.setCleanupEmptyConsistencyGroup(true);
									CondenseWorker condenseWorker = condenseWorkerFactory.getCondenseWorker(condInfo);
									ExecutorService exeService    = Executors.newFixedThreadPool(threadCount);
									execServices.add(exeService);
									Future<String> result = exeService.submit(condenseWorker);
									resultList.add(result);
									addCondensedInfo(condInfo);
									for (final ExecutorService execService : execServices) {
										execService.shutdown();
									}
									for (final ExecutorService execService : execServices) {
										boolean terminated = false;
										// Waits in 20 minute slices until the pool ends; an
										// interrupt is logged and the wait starts again, so this
										// loop returns only once the pool terminates.
										do {
											try {
												terminated = execService.awaitTermination(20, TimeUnit.MINUTES);
											} catch (InterruptedException e) {
												logger.error("Fc Codense task is interrupted... time out");
											}
										} while(!terminated);
									}
									destroyIBMSession(client);
									client = null;
								}
							}
						}
						catch (Exception ex) {
							destroyIBMSession(client);
							client = null;
							logger.info("IbmSvcMaint:CondenseInfo: Condense CG Failed: JobId      = "+session.getJobId());
							logger.info("IbmSvcMaint:CondenseInfo: Condense CG Failed: JobName    = "+session.getJobName());
							logger.info("IbmSvcMaint:CondenseInfo: Condense CG Failed: SessionId  = "+session.getSessionId());
						}
					}
					continue;
				}

				// Declared outside the try so the catch can still shut down pools created before a
				// failure.
				final List<ExecutorService> execServices = new ArrayList<ExecutorService>();
				try {
					sourceNodes = null;
					sourceNode = null;
					getNodeAndCreateSession(policy, session);
					// getPolicyOptions must follow getNodeAndCreateSession: it sets the
					// consistency group, incremental flash copy and skip flags on the policy that
					// the volume lookup and the branch below read.
					getPolicyOptions(policy, session);
					for (final IBMProviderNode srcNode : sourceNodes) {
						// Stored in the shared field because getCondenseInfoForJobId reads it from
						// there.
						client = createIBMSession(srcNode);
						Iterator<IBMSVCVolume> itr = null;
						CondenseWorker.CondenseInfo condInfo    = null;
						List<IBMSVCVolume> ibmVolumes = getVolumesForJob(policy, jobId, srcNode);

						final List<Future<String>> resultList    = new ArrayList<Future<String>>();;
						if (!processed) {
							itr = ibmVolumes.iterator();
							processed = true;
						}
						// With consistency groups one worker condenses the node's whole group;
						// otherwise one worker per volume runs in a pool capped at five threads.
						if (policy.isConsistencyGrpEnabled()) {
							int threadCount          = 1;
							ExecutorService exeService    = Executors.newFixedThreadPool(threadCount);
							execServices.add(exeService);
							IBMSVCFCConsistGroup consistencyGroup = getConsistencyGroup(jobId, srcNode.getId());
							condInfo  = getCondenseInfoForJobId(policy, jobId, session, srcNode, null, null, consistencyGroup);
							CondenseWorker condenseWorker = condenseWorkerFactory.getCondenseWorker(condInfo);
							Future<String> result = exeService.submit(condenseWorker);
							resultList.add(result);
							addCondensedInfo(condInfo);
						}
						else {
							// Example: a source selection of 8 entries gives 5 threads, one of 3
							// entries gives 3.
							int threadCount          = sourceSelection.size() > 5? 5 :sourceSelection.size();
							ExecutorService executorService    = Executors.newFixedThreadPool(threadCount);
							execServices.add(executorService);
							for (final IBMSVCVolume ibmVolume : ibmVolumes) {
								// The incremental flash copy record, if any, changes the volume
								// key that hasCondensed and addCondensedInfo use.
								IBMIncFlashCopyVolume incFcVolInfo = getIncFcVolumeForSourceVolume(jobId, ibmVolume.getPrimaryKey());
								condInfo  = getCondenseInfoForJobId(policy, jobId, session, srcNode, ibmVolume, incFcVolInfo, null);
								if (!hasCondensed(condInfo)) {  // if already condensed for the same job do not condense
									CondenseWorker condenseWorker = condenseWorkerFactory.getCondenseWorker(condInfo);
									Future<String> result = executorService.submit(condenseWorker);
									resultList.add(result);
									addCondensedInfo(condInfo);
								}
							}
						}
						int count = 0;
						// future.get() blocks until each worker ends. Workers that throw or are
						// interrupted are logged and counted as failed. For example, 4 results
						// with 1 "failed" give PARTIAL, and 4 of 4 give FAILED. No submitted
						// workers gives count 0, so SUCCESS.
						for (final Future<String> future : resultList) {
							try {
								if (future.get().equalsIgnoreCase(FAILED)) {
									count++;
								}
							} catch (InterruptedException | ExecutionException e) {
								logger.info("Error occured in condense thread ::: " + e);
								count++;
							}
						}
						if (count == 0) {
							condenseStatus = SUCCESS;
						}
						else if (count == resultList.size()) {
							condenseStatus = FAILED;
						}
						else {
							condenseStatus = PARTIAL;
						}

						/*
						 * Add Failed Condense Jobs
						 */
						if (condenseStatus.equalsIgnoreCase(FAILED) || condenseStatus.equalsIgnoreCase(PARTIAL)) {
							// condInfo is the last info built for this node, so at most one failed
							// record is added per node and session; hasFailedCondensed stops
							// duplicates.
							if (condInfo != null &&!hasFailedCondensed(condInfo)) {
								addFailedCondensedInfo(condInfo);
							}
						}

						for (final ExecutorService execService : execServices) {
							execService.shutdown();
						}
						for (final ExecutorService execService : execServices) {
							boolean terminated = false;
							do {
								try {
									terminated = execService.awaitTermination(20, TimeUnit.MINUTES);
								} catch (InterruptedException e) {
									logger.error("Fc Codense task is interrupted... time out");
								}
							} while(!terminated);
						}
						destroyIBMSession(client);
						client = null;

						// A session whose own type is a replication type is condensed on its
						// destination and the loop moves to the next node.
						if (session.getSubPolicyType().equalsIgnoreCase(MIRROR) ||
							session.getSubPolicyType().equalsIgnoreCase(REPLICATION)) {
							condenseReplication(policy, session, srcNode, ibmVolumes);
							continue;
						}

						// For other session types, destination condense runs only when the policy
						// also has a MIRROR or VMCOPY sub-policy; hasSubPolicyType compares types
						// exactly, while the check above ignores case.
						if (!hasSubPolicyType(policy, MIRROR) && !hasSubPolicyType(policy, REPLICATION)) {
							continue;
						}

						// Renaming the session to the replication sub-policy lets
						// condenseReplication find that sub-policy's destination; the change stays
						// on the session, so later source nodes take the first replication branch
						// above.
						if (hasSubPolicyType(policy, MIRROR)) {
							String name = getSubPolicyName(policy, MIRROR);
							if (name != null) {
								// Update SubPolicyName to SubPolicyType context
								session.setSubPolicyName(name);
								session.setSubPolicyType(MIRROR);
							}
							condenseReplication(policy, session, srcNode, ibmVolumes);
						}
						if (hasSubPolicyType(policy, REPLICATION)) {
							String name = getSubPolicyName(policy, REPLICATION);
							if (name != null) {
								// Update SubPolicyName to SubPolicyType context
								session.setSubPolicyName(name);
								session.setSubPolicyType(REPLICATION);
							}
							condenseReplication(policy, session, srcNode, ibmVolumes);
						}
					}
				}
				catch (Exception ex) {
					// Pools are shut down and awaited before the client is closed, so running
					// workers finish with an open connection.
					shutdownExecServices(execServices);
					destroyIBMSession(client);
					client = null;
					logger.info("IbmSvcMaint:CondenseInfo: Condense Failed: JobId         = "+session.getJobId());
					logger.info("IbmSvcMaint:CondenseInfo: Condense Failed: JobName       = "+session.getJobName());
					logger.info("IbmSvcMaint:CondenseInfo: Condense Failed: SessionId     = "+session.getSessionId());
					logger.info("IbmSvcMaint:CondenseInfo: Condense Failed: SubPolicyName = "+session.getSubPolicyName());
					ex.printStackTrace();
				}
			}
		}
	}


	/**
	 * Trims snapshots on the replication destination for the session's sub-policy. It resolves the
	 * destination node, turns the session retention into an age or instance count, pairs source
	 * and destination volumes by name, asks the provider to condense each paired destination
	 * volume, then condenses the catalog. Nothing happens when the destination is not of type
	 * ibmsvc or the retention resolves to zero.
	 */
	private void condenseReplication(Policies.Policy policy, JobSessions.JobSession session, IBMProviderNode srcNode, List<IBMSVCVolume> srcVols) {

		logger.info("IbmSvcMaint:CondenseInfo: Condense Replication: JobId = "+session.getJobId()+", SessionId = "+session.getSessionId()+", SubPolicyType = "+session.getSubPolicyType()+", SubPolicyName = "+session.getSubPolicyName());

		String lastCondenseTime      = null;
		snapLabels         = new HashSet<String>();
		dstNode         = getDestinationInfo(policy, session);

		if (dstNode != null) {
			logger.info("IbmSvcMaint:CondenseInfo: Condensing Replication: SubPolicyType = "+session.getSubPolicyType()+", SubPolicyName = "+ session.getSubPolicyName());
			logger.info("IbmSvcMaint:CondenseInfo: srcNode= "+srcNode.getName()+", dstNode= "+ dstNode.getName());

			int retentionInstances = 0;
			int retentionAge = 0;
			// Example: retention 7 with unit "day" gives age 7 and instances 0; with unit "count"
			// it gives 7 instances and age 0.
			if (session.getRetentionUnit().equalsIgnoreCase(RETENTIONUNIT_COUNT)) {
				long retention = session.getRetention() != null ? session.getRetention() : 0;
				retentionInstances = (int)retention;
				retentionAge = 0;
			}
			else if (session.getRetentionUnit().equalsIgnoreCase(RETENTIONUNIT_DAY)) {
				long retention = session.getRetention() != null ? session.getRetention() : 0;
				retentionAge = (int)retention;
				retentionInstances = 0;
			}
			if (retentionInstances > 0 || retentionAge > 0) {
				// Stored in the shared field so afterExecution can still close it if this method
				// exits early with an exception.
				dstClient = createIBMSession(dstNode);

				List<IBMSVCVolume> dstVols = catalogProvider.getIBMSVCReplicatedVolumes(dstNode.getId(), session.getJobId(), session.getSubPolicyName());

				for (final IBMSVCVolume srcVol : srcVols) {
					for (final IBMSVCVolume dstVol : dstVols) {
						IBMSVCVolume vol = dstVol;
						try {
							logger.info("IbmSvcMaint:CondenseInfo: matching DstVol: "+dstVol.getName()+" and SrcVol: "+ srcVol.getName());
							// Pairing is by substring: a source named vol1 matches any destination
							// name containing vol1, such as vol1_copy.
							if (dstVol.getName().contains(srcVol.getName())) {
								logger.info("IbmSvcMaint:CondenseInfo: matched DstVol: "+dstVol.getName()+" and SrcVol: "+ srcVol.getName());

								List<IBMSVCFlashCopy> fcs = catalogProvider.getFlashCopies(dstVol.getName(), dstNode.getName());
								List<String> snapPrefixes = new ArrayList<String>();
								// Collects each distinct snapshot label on the cataloged copies of
								// this destination volume; they become the prefixes the condense
								// request may trim and are also kept in snapLabels.
								for (IBMSVCFlashCopy fc: fcs) {
									ProtectionInfo pi = fc.getProtectionInfo();
									if (pi != null) {
										List<String> labels = pi.getSnapLabels();
										if (labels != null && labels.size() > 0) {
											for (String label: labels) {
												if (!snapPrefixes.contains(label)) {
													snapPrefixes.add(label);
												}
											}
										}
									}
								}
								for (String prefix : snapPrefixes) {
									snapLabels.add(prefix);
								}
								IBMSVCCondenseReq   cReq   = new IBMSVCCondenseReq();
								cReq.setAgeInDays(retentionAge);
								cReq.setNumInstances(retentionInstances);
								cReq.setFlashCopyPrefixes(snapPrefixes);

								// The cataloged copies are passed with the request alongside the
								// age, count and prefixes.
								IBMSVCFlashCopy[] catalogedCopies = new IBMSVCFlashCopy[fcs.size()];
								catalogedCopies = fcs.toArray(catalogedCopies);

								logger.info("IbmSvcMaint:CondenseInfo: Condense Dest: NodeName           = "+dstNode.getName());
								logger.info("IbmSvcMaint:CondenseInfo: Condense Dest: NodeId             = "+dstNode.getId());
								logger.info("IbmSvcMaint:CondenseInfo: Condense Dest: HostAddress        = "+dstNode.getHostAddress());
								logger.info("IbmSvcMaint:CondenseInfo: Condense Dest: SubPolicyName      = "+session.getSubPolicyName());
								logger.info("IbmSvcMaint:CondenseInfo: Condense Dest: Volume             = "+dstVol.getPrimaryKey());
								logger.info("IbmSvcMaint:CondenseInfo: Condense Dest: RetentionAge       = "+retentionAge);
								logger.info("IbmSvcMaint:CondenseInfo: Condense Dest: RetentionInstances = "+retentionInstances);
								logger.info("IbmSvcMaint:CondenseInfo: Condense Dest: SnapPrefixes       = "+snapPrefixes.toString());
								logger.info("IbmSvcMaint:CondenseInfo: Condense Dest: CatalogCopies      = "+catalogedCopies.length);

								lastCondenseTime = ibmProv.condense(dstClient, dstVol.getPrimaryKey(), cReq, catalogedCopies);

								logger.info("IbmSvcMaint:CondenseInfo: Condense Dest: Last Condense Time = "+lastCondenseTime);
								logger.info("IbmSvcMaint:CondenseInfo: Condense Catalog: Source Volume   = "+srcVol.getName());
								logger.info("IbmSvcMaint:CondenseInfo: Condense Catalog: Target Volume   = "+dstVol.getName());

								// Catalog cleanup runs only after the storage condense returned,
								// so the catalog is compared against the condensed state.
								condenseCatalog(snapPrefixes, session, srcVol, dstVol);
							}
						} catch (Exception e) {
							// A failure is logged for this volume pair only, and matching
							// continues with the next pair.
							logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.VOLUME_SNAPSHOT_RETENTION_UPDATE_FAILED, new Object[] { dstNode.getName(), vol.getName(), e.getMessage() }));
						}
					}
				}
				destroyIBMSession(dstClient);
			}
		}
	}

	/**
	 * Removes catalog data for destination flash copies that no longer exist on storage. Each such
	 * copy is condensed from the catalog and the replicated volume and replication info versions
	 * for its session are deleted. The versions for the job session itself are then removed as
	 * well.
	 */
	private void condenseCatalog(List<String> snapPrefixes, JobSessions.JobSession session, IBMSVCVolume srcVol, IBMSVCVolume dstVol) {

		// The volume helper locates copies by host, so the destination node name is set on the
		// volume first.
		dstVol.setHost(dstNode.getName());
		IBMVolumeHelper volHelper = ibmVolumeHelperFactory.getVolumeHelper(dstNode, dstVol);
		List<IBMSVCFlashCopy> ibmFlashCopies = volHelper.getFlashCopiesNotInStorage(snapPrefixes, session.getSubPolicyName(), session.getJobId(), null);

		CatalogCondense catCondense       = new CatalogCondense();
		logger.info("Number of snapshots for condensing:" + ibmFlashCopies.size());
		for (IBMSVCFlashCopy flashCopy : ibmFlashCopies) {
			catCondense.condenseFlashCopy(flashCopy, catalogProvider, true);

			try {
				Long sessionId = flashCopy.getSessionId();
				removeCatalogReplicatedVolumeVersion(srcVol, sessionId, session.getSubPolicyName());
				removeReplicationInfoVersion(srcVol.getPrimaryKey(), dstVol.getPrimaryKey(), sessionId);
			} catch (Exception e) {
				//No implementation needed
			}
		}

		try {
			// The session id is parsed as a number; a non-numeric id throws NumberFormatException,
			// which is caught and skips this last removal.
			Long sId = Long.parseLong(session.getSessionId());
			removeCatalogReplicatedVolumeVersion(srcVol, sId, session.getSubPolicyName());
			removeReplicationInfoVersion(srcVol.getPrimaryKey(), dstVol.getPrimaryKey(), sId);
		} catch (Exception e) {
			//No implementation needed
		}
	}

	/**
	 * Deletes base and version catalog entries of a replicated volume by primary key, narrowed to
	 * a session and to the auto-provisioned sub-policy name when given; a null session id matches
	 * every session.
	 */
	private void removeCatalogReplicatedVolume(IBMSVCVolume volume, Long sessionId, String subPolicyName) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", volume.getPrimaryKey());
		if (sessionId != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", sessionId);
		}
		if (subPolicyName != null && !subPolicyName.isEmpty()) {
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "autoProvisionedsubPolicyName", "=", subPolicyName);
		}
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProvider.delete(volume, filter, XSBFilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Deletes version entries only; the filter holds just the session id, and the volume argument
	 * only selects the catalog type.
	 */
	private void removeCatalogReplicatedVolumeVersion(IBMSVCVolume volume, Long sessionId, String subPolicyName) {
		logger.info("IbmSvcMaint:CondenseIBMSVCVolumeVersion: sessionId = "+sessionId);

		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sessionId", "=", sessionId);

		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProvider.delete(volume, filter, XSBFilterCriteria.CollectionCriteria.VERSIONONLY.name());
	}

	/**
	 * Deletes base and version replication records for one source and destination volume pair,
	 * narrowed to a session when one is given; null removes the pair's records for all sessions.
	 */
	private void removeReplicationInfo(String srcVolPk, String dstVolPk, Long sessionId) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("replicationInfo.sourceVolumeUUID", "=", srcVolPk);
		ApiFilterUtils.addFilterSpec(filterSpecs, "replicationInfo.destinationVolumeUUID", "=", dstVolPk);
		if (sessionId != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", sessionId);
		}
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProvider.delete(new IBMReplicationInfo(), filter, XSBFilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Like removeCatalogReplicatedVolumeVersion, filters on the session id alone and deletes only
	 * version entries.
	 */
	private void removeReplicationInfoVersion(String srcVolPk, String dstVolPk, Long sessionId) {
		logger.info("IbmSvcMaint:CondenseIBMReplicationInfoVersion: sessionId = "+sessionId);

		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sessionId", "=", sessionId);

		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProvider.delete(new IBMReplicationInfo(), filter, XSBFilterCriteria.CollectionCriteria.VERSIONONLY.name());
	}

	/**
	 * Handles cataloged source volumes of the session that are no longer in the live source list.
	 * For each such volume it finds the latest replication record, condenses the target to
	 * condenseTime, drops catalog entries for copies gone from storage and, once none remain,
	 * deletes the mirror, target and flash copy volumes and their catalog records. It reads
	 * snapLabels, so condenseReplication must have run first.
	 */
	private void condenseOrphanedVolumes(String condenseTime, Policies.Policy policy, JobSessions.JobSession session, List<IBMSVCVolume> srcVols
										, IBMProviderNode sNode, IBMProviderNode dNode) {
		logger.info("IbmSvcMaint:CondenseInfo: Condense Orphaned Volumes: CondenseTime = "+condenseTime);

		if (condenseTime == null || condenseTime.isEmpty()) {
			return;
		}

		// Skips the work when the job session context already marks orphaned volumes as processed.
		Boolean processed = (Boolean)taskContext.getJobsessionContext().getProperty("ORPHANED_VOLS_PROCESSED");
		if (processed != null && processed) {
			return;
		}

		logger.info("IbmSvcMaint:CondenseInfo: Condensing Orphaned Volumes: CondenseTime = "+condenseTime);

		boolean isIbmSvcPolicy = true;

		IBMSVCClient sClient = createIBMSession(sNode);
		IBMSVCClient dClient = createIBMSession(dNode);

		List<IBMSVCVolume> catalogedVolumes = catalogProvider.getIBMSVCVolumes(null, session.getJobId(), session.getSubPolicyName());
		// A table keyed by node id and volume name gives a lookup for live source volumes.
		// Example: cataloged (n1, vA) and (n1, vB) with only (n1, vA) live makes vB orphaned.
		Table<String, String, Boolean> table = HashBasedTable.create();
		for (IBMSVCVolume vol : srcVols) {
			if (vol.getProviderNodeId() != null) {
				table.put(vol.getProviderNodeId(), vol.getName(), true);
			}
		}

		List<IBMSVCVolume> orphanedVolumes = new ArrayList<IBMSVCVolume>();
		for (IBMSVCVolume catalogedVolume : catalogedVolumes) {
			String nodeId = catalogedVolume.getProviderNodeId();
			String volName = catalogedVolume.getName();
			if (table.contains(nodeId, volName)) {
				continue;
			}
			orphanedVolumes.add(catalogedVolume);
		}

		if (orphanedVolumes.isEmpty()) {
			taskContext.setProperty("ORPHANED_VOLS_PROCESSED", true);
			return;
		}

		List<IBMSVCVolume> repVols = catalogProvider.getIBMSVCReplicatedVolumes(null, session.getJobId(), session.getSubPolicyName());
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

		// Every delete is forced.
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
			String srcVolPk;
			String incFcVolName = null;
			String incFcVolPk = null;
			// With incremental flash copy, replication was taken from the incremental volume, so
			// its key is found from the catalog map or by looking up the live volume named by
			// fcName; if neither is found the volume is skipped.
			if (policy.isIncrementalFcEnabled()) {
				IBMIncFlashCopyVolume incFcVol = incFcMap.get(volPk);
				if (incFcVol == null) {
					IBMSVCVolume incVol = null;
					try {
						incFcVolName =  volume.getFcName();
						incVol = ibmProv.getVolumeWithIbmId(sClient, incFcVolName, IBMSVCProvider.LogLevel.INFO);
					} catch (Exception e) {
						logger.info(e.getMessage(), e);
					}
					if (incVol == null) {
						continue;
					}
					srcVolPk = incVol.getPrimaryKey();
				}
				else {
					incFcVolName = incFcVol.getVolumeName();
					srcVolPk = incFcVol.getIncVolumePk();
				}
			} else {
				srcVolPk = volPk;
			}

			IBMReplicationInfo repInfo = catalogProvider.getLatestReplicationInfo(session.getJobId(), nodeId, srcVolPk);
			if (repInfo == null) {
				continue;
			}
			String destinationVolumeUUID = repInfo.getReplicationInfo().getDestinationVolumeUUID();
			if (destinationVolumeUUID == null) {
				continue;
			}
			IBMSVCVolume repVol = repVolMap.get(destinationVolumeUUID);
			String repNodeId;
			String repVolPk;
			if (repVol != null) {
				// target volume exists
				repNodeId = repVol.getProviderNodeId();
				repVolPk = repVol.getPrimaryKey();

				Set<String> liveSnapNames = new HashSet<String>();
				IBMSVCFlashCopy[] liveSnaps = new IBMSVCFlashCopy[0];

				try {
					// condense the volume
					ibmProv.condense(dClient, repVolPk, snapLabels, condenseTime);
					liveSnaps = ibmProv.getFlashCopies(dClient, repVolPk);
					for (IBMSVCFlashCopy liveSnap : liveSnaps) {
						liveSnapNames.add(liveSnap.getName());
					}
				} catch (Exception e) {
					logger.info("Get error when condensing volume {}", repVol.getName(), e);
				}

				// get all the flashcopies for target volume
				List<IBMSVCFlashCopy> ibmFlashCopies = catalogProvider.getFlashCopies(repVol.getName(), repVol.getHost());
				Iterator<IBMSVCFlashCopy> iter = ibmFlashCopies.iterator();
				while (iter.hasNext()) {
					IBMSVCFlashCopy flashCopy = iter.next();
					String fcName = flashCopy.getName();
					// Copies still on storage stay cataloged; the rest are removed from the
					// catalog and from the list, so the list ends up holding only copies that are
					// kept.
					if (liveSnapNames.contains(fcName)) {
						continue;
					}
					try {
						catCondense.condenseFlashCopy(flashCopy, catalogProvider, isIbmSvcPolicy);
						Long sessionId = flashCopy.getSessionId();
						removeCatalogReplicatedVolume(repVol, sessionId, session.getSubPolicyName());
						removeCatalogVolume(volume, session.getJobId(), session.getSubPolicyName(), sessionId);
						removeReplicationInfo(srcVolPk, repVolPk, sessionId);
						iter.remove();
					} catch (Exception e) {
						logger.info("Get exception when condensing catalog data of flashcopy {}", fcName, e);
					}
				}

				// Any remaining cataloged copy keeps the target volume in place.
				if (!ibmFlashCopies.isEmpty()) {
					continue;
				}

				if (dClient == null) {
					continue;
				}

				// delete the target volume
				try {
					// delete the mirror object
					IBMSVCMirror mirror = null;
					try {
						// A failed mirror lookup is treated as no mirror.
						mirror = ibmProv.getMirrorWithIbmId(dClient, repVol.getIbmSvcVolumeId());
					} catch (Exception e) {
						// no mirror object associated with the volume
					}
					if (mirror != null) {
						try {
							ibmProv.deleteMirror(dClient, mirror.getPrimaryKey(), mirrorDelParam);
							mirror = null;
						} catch (Exception e) {
							logger.info(e.getMessage(), e);
						}
					}
					// The target is removed only once no mirror is left; if deleting the mirror
					// fails, repVol stays set and the block below is skipped.
					if (mirror == null) {
						// remove replication info
						removeReplicationInfo(srcVolPk, repVolPk, null);

						// delete gmcv volume, if still exists
						IBMSVCVolume liveVol = null;
						try {
							liveVol = ibmProv.getVolume(dClient, repVolPk);
						} catch (Exception e) {
						}
						if (liveVol != null) {
							ibmProv.deleteVolume(dClient, repVolPk, volDelParam);
						}

						// delete flash copy volume
						String fcVolName = GfcRfe + repVol.getName() + GFC_POST;
						removeCatalogReplicatedVolume(repVol, null, session.getSubPolicyName());
						// Clearing repVol lets the block below also delete the flash copy volume
						// named from the source and remove the orphan's catalog record.
						repVol = null;

						IBMSVCVolume fcVol = null;
						try {
							fcVol = ibmProv.getVolumeWithIbmId(dClient, fcVolName, IBMSVCProvider.LogLevel.INFO);
						} catch (Exception e) {
						}
						if (fcVol != null) {
							ibmProv.deleteVolume(dClient, fcVol.getPrimaryKey(), volDelParam);
						}
					}
				} catch (Exception e) {
					logger.info(e.getMessage(), e);
				}
			}

			// Runs when no target volume was cataloged or it was just deleted: it deletes the
			// flash copy volume named from the replication source, the incremental volume and its
			// record when used, and finally the orphan's catalog record.
			if (repVol == null) {
				// check if live flashcopy volume exists
				if (dClient != null) {
					String fcVolName = GfcRfe + repInfo.getReplicationInfo().getSourceVolume() + GFC_POST;
					IBMSVCVolume fcVol = null;
					try {
						fcVol = ibmProv.getVolumeWithIbmId(dClient, fcVolName, IBMSVCProvider.LogLevel.INFO);
					} catch (Exception e) {
					}
					if (fcVol != null) {
						try {
							ibmProv.deleteVolume(dClient, fcVol.getPrimaryKey(), volDelParam);
						} catch (Exception e) {
							logger.info(e.getMessage(), e);
						}
					}

					if (policy.isIncrementalFcEnabled() && incFcVolName != null) {
						try {
							ibmProv.deleteVolume(dClient, srcVolPk, volDelParam);
						} catch (Exception e) {
							logger.info(e.getMessage(), e);
						}
						removeCatalogIncFlashCopyVolume(incFcVolName);

					}
				}
				removeCatalogVolume(volume, session.getJobId(), session.getSubPolicyName(), null);
			}
		}
		taskContext.setProperty("ORPHANED_VOLS_PROCESSED", true);

		destroyIBMSession(sClient);
		destroyIBMSession(dClient);
		return;
	}

	/**
	 * Deletes base and version catalog records of an incremental flash copy volume by its name.
	 */
	private void removeCatalogIncFlashCopyVolume(String volName) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("volumeName", "=", volName);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProvider.delete(new IBMIncFlashCopyVolume(), filter, XSBFilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Maps the job's incremental flash copy records, up to 1024 of them, by source volume key. A
	 * key starting with "ibmsvc" keeps only the text after its last colon, so "ibmsvc:n1:42"
	 * becomes "42"; with duplicate keys the later record wins.
	 */
	private Map<String, IBMIncFlashCopyVolume> getIBMIncFcMap(JobSessions.JobSession session) {
		String jobId = session.getJobId();
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<IBMIncFlashCopyVolume> incFcInfo = catalogProvider.query(new IBMIncFlashCopyVolume(), filterString, null, 0, 1024, XSBFilterCriteria.CollectionCriteria.BASEONLY.name());
		Map<String, IBMIncFlashCopyVolume> incFcMap = new HashMap<String, IBMIncFlashCopyVolume>();
		for (IBMIncFlashCopyVolume incFc : incFcInfo) {
			String sourceVolumePk = incFc.getSourceVolumePk();
			if (sourceVolumePk.startsWith("ibmsvc")) {
				int idx = sourceVolumePk.lastIndexOf(':');
				if (idx >= 0) {
					sourceVolumePk = sourceVolumePk.substring(idx+1);
				}
			}
			incFcMap.put(sourceVolumePk, incFc);
		}
		return incFcMap;
	}

	/**
	 * Deletes base and version catalog entries of a volume by primary key, narrowed by job,
	 * session and protection sub-policy name when each is given.
	 */
	private void removeCatalogVolume(IBMSVCVolume volume, String jobId, String subPolicyName, Long sessionId) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", volume.getPrimaryKey());
		if (jobId != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
		}
		if (sessionId != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", sessionId);
		}
		if (subPolicyName != null && !subPolicyName.isEmpty()) {
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
		}
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProvider.delete(volume, filter, XSBFilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Groups volumes by storage server across all datastores marked protectable by snapshot;
	 * entries without a server are skipped. A set per server keeps one entry per equal VolumeInfo,
	 * so a volume reached through two datastores is listed once.
	 */
	public static Map<StorageServer, Set<VolumeInfo>> findVolumesToSnapshot(
			Map<String, List<HypervisorStorageMapInfo>> datastoreStorages) {
		Map<StorageServer, Set<VolumeInfo>> volumesToSnapshot = new HashMap<StorageServer, Set<VolumeInfo>>();
		for (Map.Entry<String, List<HypervisorStorageMapInfo>> datastoresStoragesEntry: datastoreStorages.entrySet()) {
			for (HypervisorStorageMapInfo datastoreInfo: datastoresStoragesEntry.getValue()) {
				if (datastoreInfo.isProtectableBySnapshot()) {
					for (HypervisorStorageMapInfo.StorageControllerAndVolume controllerAndVolume:
						datastoreInfo.getControllerAndVolumes()) {
						StorageServer storageServer = controllerAndVolume.getStorageServer();
						if (storageServer == null) {
							continue;
						}
						Set<VolumeInfo> volumes = volumesToSnapshot.get(storageServer);
						if (volumes == null) {
							volumes = new HashSet<VolumeInfo>();
							volumesToSnapshot.put(storageServer, volumes);
						}
						volumes.add(controllerAndVolume.getVolumeInfo());
					}
				}
			}
		}
		return volumesToSnapshot;
	}

	/**
	 * Returns the first node of the session sub-policy's destination when its resource type is
	 * "ibmsvc", and null for any other type. Resolving it replaces the shared sourceSpecResolver,
	 * which getVolumesForJob reads.
	 */
	private IBMProviderNode getDestinationInfo(Policies.Policy policy, JobSessions.JobSession session) {
		destinationTarget = getDestinationTarget(policy, session.getSubPolicyName());
		destinationResources = getDestinationResources(policy, session.getSubPolicyName());

		String destinationResType = getResourceType(destinationTarget);
		if (destinationResType.equals("ibmsvc")) {
			String destinationHref = (String) destinationTarget.get("href");
			List<Object> targetSelection = new ArrayList<Object>();
			targetSelection.add(destinationTarget);
			SessionIdentifier sessionId = (SessionIdentifier) taskContext.getJobsessionContext()
					.getProperty("userSessionId");
			sourceSpecResolver = sourceResolutionFactory.getLifeCyclePolicyHelper(targetSelection, sessionId.getID(),
					taskContext.getJobsessionContext().getRunAsUserContext());
			List<IBMProviderNode> nodes = sourceSpecResolver.getIBMNodes();
			IBMProviderNode node = nodes.get(0);
			return node;
		} else {
			return null;
		}
	}

	/**
	 * Returns the target of the first sub-policy with this exact name that has a destination; a
	 * same-named sub-policy without one is passed over, and null means none matched.
	 */
	public Map<String, Object> getDestinationTarget(Policies.Policy policy, String subPolicyName) {
		List<Map<String, Object>> subPolicies = policy.getSubPolicies();
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(subPolicyName)) {
				Map<String, Object> destination = sp.getDestination();
				if (destination != null)
					return (Map<String, Object>) destination.get("target");
			}
		}
		return null;
	}

	/**
	 * Same lookup as getDestinationTarget but returns the destination's resource list.
	 */
	public List<Object> getDestinationResources(Policies.Policy policy, String subPolicyName) {
		List<Map<String, Object>> subPolicies = policy.getSubPolicies();
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(subPolicyName)) {
				Map<String, Object> destination = sp.getDestination();
				if (destination != null)
					return (List<Object>) destination.get("resource");
			}
		}
		return null;
	}

	/**
	 * Type match is exact and case-sensitive.
	 */
	public boolean hasSubPolicyType(Policies.Policy policy, String subPolicyType) {
		List<Map<String, Object>> subPolicies = policy.getSubPolicies();
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getType().equals(subPolicyType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the name of the first sub-policy of the given type, or null when none has it.
	 */
	public String getSubPolicyName(Policies.Policy policy, String subPolicyType) {
		List<Map<String, Object>> subPolicies = policy.getSubPolicies();
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getType().equals(subPolicyType)) {
				return sp.getName();
			}
		}
		return null;
	}

	/**
	 * The map must not be null; the value is cast to String.
	 */
	public String getResourceType(Map<String, Object> obj) {
		return (String) obj.get("resourceType");
	}

	/**
	 * Tells whether an identical condense was already submitted in this run. The volume key is the
	 * source volume's primary key, replaced by the incremental record's key when incremental flash
	 * copy is on and a record exists; addCondensedInfo builds the key the same way, so both must
	 * change together.
	 */
	private boolean hasCondensed(CondenseWorker.CondenseInfo condenseInfo) {
		String primaryKey = null;
		if (condenseInfo.getSourceVol() != null) {
			IBMSVCVolume sourceVol = condenseInfo.getSourceVol();
			if (sourceVol != null)
				primaryKey = sourceVol.getPrimaryKey();
		}
		if (condenseInfo.isIncrementalFcEnabled()) {
			IBMIncFlashCopyVolume incFcVolumeInfo = condenseInfo.getIncFcVolumeInfo();
			if (incFcVolumeInfo != null)
				primaryKey = incFcVolumeInfo.getPrimaryKey();
		}
		for (CondenseCatalogInfo catInfo: condenseCatInfo) {
			if (catInfo.getJobId().equals(condenseInfo.getJobId()) &&
				catInfo.getSubPolicyName().equals(condenseInfo.getSubPolicyName()) &&
				catInfo.getSubPolicyId().equals(condenseInfo.getSubPolicyId()) &&
				catInfo.getSourceNode().equals(condenseInfo.getSourceNode().getName()) &&
				catInfo.getVolumePrimaryKey().equals(primaryKey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches failures by job session id instead of volume; a null source node in the query
	 * matches a record for any node.
	 */
	private boolean hasFailedCondensed(CondenseWorker.CondenseInfo condenseInfo) {
		for (CondenseCatalogInfo catInfo: failedCondenseCatInfo) {
			if (catInfo.getJobId().equals(condenseInfo.getJobId()) &&
				catInfo.getSubPolicyName().equals(condenseInfo.getSubPolicyName()) &&
				catInfo.getSubPolicyId().equals(condenseInfo.getSubPolicyId()) &&
				(condenseInfo.getSourceNode() == null || catInfo.getSourceNode().equals(condenseInfo.getSourceNode().getName())) &&
				catInfo.getJobsessionId().equals(condenseInfo.getJobsessionId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Records submitted work with the same volume key rule as hasCondensed, plus the job session
	 * id.
	 */
	private void addCondensedInfo(CondenseWorker.CondenseInfo info) {
		String primaryKey = null;
		if (info.getSourceVol() != null){
			IBMSVCVolume sourceVol = info.getSourceVol();
			primaryKey = sourceVol.getPrimaryKey();
		}
		if (info.isIncrementalFcEnabled()) {
			IBMIncFlashCopyVolume incFcVolumeInfo = info.getIncFcVolumeInfo();
			if (incFcVolumeInfo != null)
				primaryKey = incFcVolumeInfo.getPrimaryKey();
		}
		CondenseCatalogInfo catInfo = new CondenseCatalogInfo(info.getJobId()
				, info.getSubPolicyName()
				, info.getSubPolicyId()
				, info.getSourceNode().getName()
				, primaryKey
				, info.getJobsessionId());
		condenseCatInfo.add(catInfo);
	}

	private void addFailedCondensedInfo(CondenseWorker.CondenseInfo info) {
		// Do not add volume details as it is condense failure
		CondenseCatalogInfo catInfo = new CondenseCatalogInfo(info.getJobId()
				, info.getSubPolicyName()
				, info.getSubPolicyId()
				, info.getSourceNode().getName()
				, (String)null
				, info.getJobsessionId());
		failedCondenseCatInfo.add(catInfo);
	}


	/**
	 * Builds the worker input for one node, and for one volume or a consistency group. It reads
	 * the shared client, so createIBMSession must have set it. It also sets the job id on the
	 * shared job session context and collects snapshot prefixes from the catalog.
	 */
	private CondenseWorker.CondenseInfo getCondenseInfoForJobId(Policies.Policy policy, String jobId, JobSessions.JobSession jobSession, IBMProviderNode srcNode, IBMSVCVolume srcVol,
			IBMIncFlashCopyVolume incFcVolumeInfo, IBMSVCFCConsistGroup fcConsistencyGrp) {
		CondenseWorker.CondenseInfo condenseInfo = new CondenseWorker.CondenseInfo();
		List<IBMSVCVolume> ibmVolumes = getVolumesForJob(policy, jobId, srcNode);
		condenseInfo.setClient(client);
		condenseInfo.setCatalogProvider(catalogProvider);
		condenseInfo.setConsistencyGrpEnabled(policy.isConsistencyGrpEnabled());
		condenseInfo.setIncrementalFcEnabled(policy.isIncrementalFcEnabled());
		taskContext.getJobsessionContext().setJobId(jobId);
		condenseInfo.setTaskContext(taskContext);
		condenseInfo.setSubPolicyName(jobSession.getSubPolicyName());
		condenseInfo.setJobId(jobId);
		condenseInfo.setSourceNode(srcNode);
		condenseInfo.setJobHelper(null);
		condenseInfo.setSubPolicyId(policy.getId());
		condenseInfo.setJobsessionId(jobSession.getSessionId());
		condenseInfo.setSafeGuarded(jobSession.isSafeGuarded());
		long retention = jobSession.getRetention() != null ? jobSession.getRetention() : 0;
		// Unknown retention units set neither field, leaving the CondenseInfo defaults.
		if (jobSession.getRetentionUnit().equalsIgnoreCase(RETENTIONUNIT_COUNT)) {
			condenseInfo.setRetentionInstances((int)retention);
			condenseInfo.setRetentionAge(0);
		}
		else if (jobSession.getRetentionUnit().equalsIgnoreCase(RETENTIONUNIT_DAY)) {
			condenseInfo.setRetentionAge((int)retention);
			condenseInfo.setRetentionInstances(0);
		}
		condenseInfo.setIncFcVolumeInfo(incFcVolumeInfo);
		condenseInfo.setFcConsistencyGrp(fcConsistencyGrp);
		condenseInfo.setSourceVol(srcVol);
		condenseInfo.setSourceSelection(ibmVolumes);
		// Update condenseInfo with PreFixes
		List<String> prefixes = new ArrayList<String>();
		// Keeps each distinct label from the selected volumes' cataloged copies whose session id
		// equals this job session. Example: copies of sessions 100 and 101 with labels A and B
		// give only the session 100 labels when the session id is "100".
		if (ibmVolumes != null && ibmVolumes.size() > 0) {
			for (final IBMSVCVolume vol : ibmVolumes) {
				List<IBMSVCFlashCopy> fcs = catalogProvider.getFlashCopies(vol.getName(), srcNode.getName());
				for (IBMSVCFlashCopy fc : fcs) {
					ProtectionInfo pi = fc.getProtectionInfo();
					if (pi != null) {
						List<String> labels = pi.getSnapLabels();
						if (labels != null && labels.size() > 0) {
							for (String label : labels) {
								if (!prefixes.contains(label)) {
									if (Long.toString(fc.getSessionId()).compareTo(jobSession.getSessionId()) == 0) {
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
		logger.info("IbmSvcMaint:CondenseInfo: JobId                  = "+jobId);
		logger.info("IbmSvcMaint:CondenseInfo: SubPolicyName          = "+jobSession.getSubPolicyName());
		logger.info("IbmSvcMaint:CondenseInfo: SubPolicyId            = "+policy.getId());
		logger.info("IbmSvcMaint:CondenseInfo: SourceNode             = "+srcNode.getName());
		logger.info("IbmSvcMaint:CondenseInfo: Retention              = "+jobSession.getRetention());
		logger.info("IbmSvcMaint:CondenseInfo: RetentionUnit          = "+jobSession.getRetentionUnit());
		logger.info("IbmSvcMaint:CondenseInfo: SafeGuarded            = "+jobSession.isSafeGuarded());
		logger.info("IbmSvcMaint:CondenseInfo: Prefixes               = "+prefixes.toString());
		logger.info("IbmSvcMaint:CondenseInfo: ConsistencyGrpEnabled  = "+policy.isConsistencyGrpEnabled());
		logger.info("IbmSvcMaint:CondenseInfo: IncrFlashCopyEnabled   = "+policy.isIncrementalFcEnabled());
		if (fcConsistencyGrp != null)
			logger.info("IbmSvcMaint:CondenseInfo: FCConsistencyGroup     = "+fcConsistencyGrp.getName());
		else
			logger.info("IbmSvcMaint:CondenseInfo: FCConsistencyGroup     = null");
		if (incFcVolumeInfo != null)
			logger.info("IbmSvcMaint:CondenseInfo: IncFlashCopyVolumeInfo = "+incFcVolumeInfo.getIncVolumePk());
		else
			logger.info("IbmSvcMaint:CondenseInfo: IncFlashCopyVolumeInfo = null");
		if (srcVol != null)
			logger.info("IbmSvcMaint:CondenseInfo: SourceVolume           = "+srcVol.getName());
		else
			logger.info("IbmSvcMaint:CondenseInfo: SourceVolume           = null");
		if (ibmVolumes != null && ibmVolumes.size()>0) {
			for (IBMSVCVolume vol : ibmVolumes) {
				logger.info("IbmSvcMaint:CondenseInfo: SelectedSourceVolume   = "+vol.getName());
			}
		}
		return condenseInfo;
	}

	/**
	 * Returns the first of up to 1024 base consistency group records for the job on that node, or
	 * null when there is none.
	 */
	private IBMSVCFCConsistGroup getConsistencyGroup(String jobId, String providerNodeId) {
		IBMSVCFCConsistGroup ibmCg = null;
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "providerNodeId", "=", providerNodeId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<IBMSVCFCConsistGroup> ibmCgs = catalogProvider.query(new IBMSVCFCConsistGroup(), filterString, null, 0, 1024, XSBFilterCriteria.CollectionCriteria.BASEONLY.name());
		if(ibmCgs != null && !(ibmCgs.isEmpty())) {
			ibmCg = ibmCgs.get(0);
		}
		return ibmCg;
	}

	/**
	 * Uses whichever resolver was set last and the policy's skip-flash-copy-targets flag; a null
	 * result becomes an empty list so callers can iterate without checks.
	 */
	private List<IBMSVCVolume> getVolumesForJob(Policies.Policy policy, String jobId, IBMProviderNode srcNode) {
		List<IBMSVCVolume> volumes = sourceSpecResolver.getIBMVolumes(srcNode, policy.isSkipFCtargets(), true);
		if (volumes == null) {
			return Collections.emptyList();
		}
		return volumes;
	}

	/**
	 * For each sub-policy whose type equals the session type it renames the session to that
	 * sub-policy and, when its source is primary, takes the source list from the session spec; the
	 * last match wins. If none yields a source list, an InvalidPolicyDefinitionException is thrown
	 * and the caller's catch ends that session.
	 */
	void getSourceSelectionSpec (Policies.Policy policy, JobSessions.JobSession jobSession) {
		String subPolicyType = jobSession.getSubPolicyType();
		List<Map<String, Object>> subPolicies = policy.getSubPolicies();
		sourceSelection = null;
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getType().equals(subPolicyType)) {
				jobSession.setSubPolicyName(sp.getName());
				Map<String, Object> subPolicySource = sp.getSource();
				Boolean primarysource = (Boolean) subPolicySource.get("primarysource");
				if (primarysource) {
					Map<String, Object> spec = jobSession.getSpec();
					sourceSelection = (List<Object>) spec.get("source");
				}
			}
		}
		if (sourceSelection == null) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN)+" (source is not primary)";
			throw new InvalidPolicyDefinitionException(message);
		}
	}

	/**
	 * Opens a new connection for each call; callers must pass it to destroyIBMSession. The
	 * password goes into the parameters but is not logged.
	 */
	private IBMSVCClient createIBMSession(IBMProviderNode srcNode) {
		logger.info("IbmSvcMaint:CondenseInfo: CreateSession: HostAddr = "+srcNode.getHostAddress());
		logger.info("IbmSvcMaint:CondenseInfo: CreateSession: UserName = "+srcNode.getUsername());
		IBMSVCClientParam param = new IBMSVCClientParam(srcNode.getHostAddress(), srcNode.getUsername(), srcNode.getPassword());
		return ibmProv.createConnection(param);
	}

	/**
	 * Closes both shared clients and nulls them, so calling it again does nothing.
	 */
	private void destroyIBMSession() {
		if(client != null) {
			ibmProv.destroyConnection(client);
			client = null;
		}
		if(dstClient != null) {
			ibmProv.destroyConnection(dstClient);
			dstClient = null;
		}
	}

	/**
	 * Setting the parameter to null only changes the local copy, so callers clear their own field
	 * after the call.
	 */
	private void destroyIBMSession(IBMSVCClient cli) {
		if(cli != null) {
			ibmProv.destroyConnection(cli);
			cli = null;
		}
	}

	/**
	 * Shuts down every pool first so all stop taking work, then waits on each in 20 minute slices
	 * until it ends, repeating the wait after an interrupt.
	 */
	private void shutdownExecServices(List<ExecutorService> execServices) {
		for (final ExecutorService execService : execServices) {
			execService.shutdown();
		}
		for (final ExecutorService execService : execServices) {
			boolean terminated = false;
			do {
				try {
					terminated = execService.awaitTermination(20, TimeUnit.MINUTES);
				} catch (InterruptedException e) {
					logger.error("Fc Codense task is interrupted... time out");
				}
			} while(!terminated);
		}
	}

	/**
	 * Resolves the source selection, needs the "userSessionId" property in the job session
	 * context, and stores all resolved nodes plus the first as sourceNode, or null when none
	 * resolve.
	 */
	private void getNodeAndCreateSession(Policies.Policy policy, JobSessions.JobSession jobSession) {
		getSourceSelectionSpec(policy, jobSession);
		SessionIdentifier sessionId = (SessionIdentifier)taskContext.getJobsessionContext().getProperty("userSessionId");
		sourceSpecResolver = sourceResolutionFactory.getLifeCyclePolicyHelper(sourceSelection, sessionId.getID(), taskContext.getJobsessionContext().getRunAsUserContext());
		List<IBMProviderNode> nodes = sourceSpecResolver.getIBMNodes();
		sourceNodes = nodes;
		if(nodes.size() > 0) {
			sourceNode = nodes.get(0);
		} else {
			sourceNode = null;
		}
		if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return;
		}
	}

	/**
	 * Returns the first incremental record for the job and the exact source key, or null; the key
	 * is compared as passed, without the prefix trimming used in getIBMIncFcMap.
	 */
	private IBMIncFlashCopyVolume getIncFcVolumeForSourceVolume(String jobId, String srcVolPk) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sourceVolumePk", "=", srcVolPk);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<IBMIncFlashCopyVolume> IncVolumes = catalogProvider.query(new IBMIncFlashCopyVolume(), filterString, null, 0, 1024, XSBFilterCriteria.CollectionCriteria.BASEONLY.name());
		if (IncVolumes != null && !(IncVolumes.isEmpty())) {
			return IncVolumes.get(0);
		}
		return null;
	}

	/**
	 * The provider is created once per instance and published into the session context under
	 * "catalogProvider" on every call.
	 */
	private void createCatalogProvider() {
		if (catalogProvider == null) {
			catalogProvider = new ProtectionCatalogProviderContext((RecoveryVmwareCatalogProvider)catalogFactory.getCatalog("recovery", null).connect(null), sessionContext, messageSource);
		}
		sessionContext.setProperty("catalogProvider", catalogProvider);
	}

	/**
	 * Reads spec.option.createconsistencygroup; a missing spec or value gives false.
	 */
	private boolean isConsistencyGroupEnabled(JobSessions.JobSession session) {
		Object spec = session.getSpec();
		if (spec != null) {
			Map<String, Object> options = (Map<String, Object>) ((Map<String, Object>) spec).get(OPTION);
			Boolean cc = (Boolean) options.get(CREATECONSISTENCYGROUP);
			if (cc != null) {
				return cc.booleanValue();
			}
		}
		return false;
	}

	/**
	 * Copies the session's retention and options into the fields and onto the policy, replacing
	 * the consistency group flag set by getPolicesForCleanup.
	 */
	void getPolicyOptions(Policies.Policy policy, JobSessions.JobSession jobsession) {
		long retention = 0;
		if (jobsession.getRetention() != null) {
			retention = jobsession.getRetention();
		}
		if (jobsession.getRetentionUnit().equalsIgnoreCase(RETENTIONUNIT_COUNT)) {
			retentionInstances = (int)retention;
		}
		else if (jobsession.getRetentionUnit().equalsIgnoreCase(RETENTIONUNIT_DAY)) {
			retentionAge = (int)retention;
		}
		skipFCtargets = getSkipFCTargetVolumeOption(jobsession);
		skipGCMVvols  = getSkipGMCVVolumeOption(jobsession);
		consistencyGrpEnabled = isConsistencyGroupEnabled(jobsession);
		incrementalFcEnabled  = isIncrementalFlashCopyEnabled(policy, jobsession);
		policy.setConsistencyGrpEnabled(consistencyGrpEnabled);
		policy.setIncrementalFcEnabled(incrementalFcEnabled);
		policy.setSkipFCtargets(skipFCtargets);
		policy.setSkipGCMVvols(skipGCMVvols);
	}

	/**
	 * The session spec option wins; otherwise the first sub-policy whose name is contained in the
	 * session's sub-policy name and has the option decides. Example: session "Gold-Replica"
	 * matches sub-policy "Gold". With neither, the result is false.
	 */
	public boolean isIncrementalFlashCopyEnabled(Policies.Policy policy, JobSessions.JobSession session) {
		Object spec = session.getSpec();
		if (spec != null) {
			Map<String, Object> options = (Map<String, Object>) ((Map<String, Object>) spec).get(OPTION);
			Boolean cc = (Boolean) options.get("enableincrflashcopy");
			if (cc != null) {
				return cc.booleanValue();
			}
		}
		List<Map<String, Object>> subPolicies = policy.getSubPolicies();
		if (subPolicies != null) {
			for (Map<String, Object> subPolicy : subPolicies) {
				String subPolicyName = (String) subPolicy.get("name");
				if (session.getSubPolicyName().contains(subPolicyName)) {
					Map<String, Object> options = (Map<String, Object>) ((Map<String, Object>) subPolicy
							.get("spec")).get(OPTION);
					Boolean incFc = (Boolean) options.get("enableincrflashcopy");
					if (incFc != null) {
						return incFc.booleanValue();
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same lookup pattern as isConsistencyGroupEnabled for the skipflashcopytargets option.
	 */
	public boolean getSkipFCTargetVolumeOption(JobSessions.JobSession session) {
		Object spec = session.getSpec();
		if (spec != null) {
			Map<String, Object> options = (Map<String, Object>) ((Map<String, Object>) spec).get(OPTION);
			Boolean cc = (Boolean) options.get("skipflashcopytargets");
			if (cc != null) {
				return cc.booleanValue();
			}
		}
		return false;
	}

	/**
	 * Same lookup pattern for the skipgmcvsourcevolumes option; false when absent.
	 */
	public boolean getSkipGMCVVolumeOption(JobSessions.JobSession session) {
		Object spec = session.getSpec();
		if (spec != null) {
			Map<String, Object> options = (Map<String, Object>) ((Map<String, Object>) spec).get(OPTION);
			Boolean cc = (Boolean) options.get("skipgmcvsourcevolumes");
			if (cc != null) {
				return cc.booleanValue();
			}
		}
		return false;
	}

	/**
	 * Same lookup pattern for the keepsourcevolumename option; false when absent.
	 */
	public boolean getKeepSourceVolumeNameOption(JobSessions.JobSession session) {
		Object spec = session.getSpec();
		if (spec != null) {
			Map<String, Object> options = (Map<String, Object>) ((Map<String, Object>) spec).get(OPTION);
			Boolean cc = (Boolean) options.get("keepsourcevolumename");
			if (cc != null) {
				return cc.booleanValue();
			}
		}
		return false;
	}

	/**
	 * Delegates to the first sub-policy with this exact name, and returns null when none matches.
	 */
	public Object getOption(Policies.Policy policy, String subPolicyName, String optionName) {
		List<Map<String, Object>> subPolicies = policy.getSubPolicies();
		for (Object subPolicyObject : subPolicies) {
			LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper((Map<String, Object>) subPolicyObject,
					messageSource);
			if (sp.getName().equals(subPolicyName)) {
				return sp.getOption(optionName);
			}
		}
		return null;
	}

}
