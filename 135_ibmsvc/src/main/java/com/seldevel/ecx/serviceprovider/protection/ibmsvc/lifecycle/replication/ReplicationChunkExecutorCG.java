package com.seldevel.ecx.serviceprovider.protection.ibmsvc.lifecycle.replication;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCCondenseReq;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCIoGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeDeleteParam;
import com.seldevel.ecx.serviceprovider.protection.ibmsvc.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.utility.GuidGenerator;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.persistence.dto.ReplicationInfo;
import com.syncsort.dp.xsb.persistence.dto.SubPolicyStatus;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.IBMMisc;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderMdiskGroup;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.ServiceProviderConstants;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.AggregateFreeSpaceError;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.RelationShipAlreadyExists;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.GlobalMirrorCGDestinationInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.IBMGlobalMirrorProgressUpdate;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.IBMVolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.LifeCyclePolicyHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionSourceSpecResolver;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ReplicationSourceInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.IBMVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.type.IBMIncFlashCopyVolume;
import com.syncsort.dp.xsb.serviceprovider.commons.type.IBMReplicationInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.type.ProtectionTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.syncsort.dp.xsb.serviceprovider.protection.common.IBMIncConsistencyGroupInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.IBMIncVolumeInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.IbmIncrementalFlashcopyCG;
import com.syncsort.dp.xsb.serviceprovider.replication.ReplicationFactory;
import com.syncsort.dp.xsb.serviceprovider.replication.ReplicationProvider;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Chunk executor to replicate data from source SVC nodes to destination SVC
 * nodes. If destination space is not available, this ChunkExecutor creates the
 * space automatically.
 */

@Component("ibmSvcReplicationChunkExecutorCG")
@Scope("prototype")
public class ReplicationChunkExecutorCG implements ChunkExecutor {
	private static final Logger logger = LoggerFactory.getLogger(ReplicationChunkExecutorCG.class.getSimpleName());
	private TaskContext taskContext;
	private static final String GMVOLUMELABEL = ServiceProviderConstants.SNAPSHOT_NAME_PREX + "_" + "gm" + "_";
	private static final String IBMSVC_ENDPOINT = "/api/ibmsvc/";
	private String replicationTaskId;

	@Autowired
	@Value("${protection.protectionprovider.enforcetargetfreespace}")
	private boolean enforceTargetFreeSpace;

	@Autowired
	@Value("${protection.ibmsvc.replication.timeout}")
	private int timeoutGm;

	@Autowired
	@Value("${protection.ibmsvc.replication.skipwait}")
	private boolean skipWait;

	@Value("${protection.ibmsvc.flashcopy.incremental.cleanrate:100}")
	private int flashCopyIncrementalCleanRate;

	@Value("${protection.ibmsvc.flashcopy.incremental.copyrate:0}")
	private int flashCopyIncrementalCopyRate;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private IBMVolumeHelperFactory ibmVolumeHelperFactory;

	@Autowired
	private IBMMisc ibmMisc;

	@Autowired
	private LifeCyclePolicyHelperFactory policyHelperFactory;

	@Autowired
	private ReplicationFactory replicationFactory;

	@Autowired
	private IBMSVCProvider ibmProv;

	// source policy name and subpolicy name
	private String policyName;
	private boolean processed = false;
	private ProtectionJobHelper jobHelper;
	private ProtectionCatalogProviderContext catalogProvider;
	private String jobId;
	private String subPolicyName;
	private String subPolicyId;
	private String subPolicyType;
	private String subPolicySubType;
	private String subPolicyLabel;
	private SummaryTaskInfo sti;

	// destination policy information
	private Map<String, Object> destinationTarget = null;
	private List<Object> destinationResources = null;
	private boolean isMultipleReplications;

	private Set<String> snapLabels;
	private IBMProviderNode dstNode;
	private IBMSVCMDiskGroup dstSGPool = null;
	private SessionIdentifier platformSession;
	Map<String, String> failedVolumes = new HashMap<>();
	private final Map<String, String> partiallySuccessfulVolumes = new HashMap<>();
	private TaskStatusUpdater taskStatusUpdate;

	@Autowired
	private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;

	// Source information
	private IBMProviderNode sourceNode;
	private IBMSVCClient srcClient;
	private IBMSVCClient dstClient;
	private long freezeTime = 0;
	private IBMSVCSystemInfo srcNodeSystemInfo = null;
	private IBMSVCSystemInfo dstNodeSystemInfo = null;

	// Latest session ID
	private long newSessionId = 0;

	// Storage workflow name
	private String swfName;

	private boolean isIncFcCgExistForPolicy = false;
	private boolean consistencyGrpEnabled = true;

	private ProtectionSourceSpecResolver sourceSpecResolver;
	private List<Object> sourceSelection;

	private List<IBMSVCVolume> ibmVolumes = new ArrayList<>();

	// Map(PK of Volume, Volume) used in GM
	private final Map<String, IBMSVCVolume> selectedVolumes = new HashMap<>();
	private String sourceNodeStr;
	private final Map<String, String> failedVolumeNames = new HashMap<>();

	private Iterator selectedVolumesItr;
	// This is to keep track of volumes which are failed to replicate
	private final Map<String, String> failedVolumesId = new HashMap<>();
	// Map of replication provider for each volume
	private final Map<String, ReplicationProvider> replicationProvider = new HashMap<>();
	private final Map<String, IBMReplicationInfo> ibmReplica = new HashMap<>();

	// Mapping details between the src and destination
	// src volume name <-> dstFlashCopy
	private final Map<String, IBMSVCFlashCopy> dstFlashCopyMapping = new HashMap<>();
	// src volume name <-> dstVolume
	private final Map<String, IBMSVCVolume> replicationMapping = new HashMap<>();

	// Global mirror consistency group used for admin display purpose
	private IBMReplicationInfo gmcgIBMReplicationInfo = null;
	private ReplicationProvider gmcgProvider = null;

	// This is used to track the replication progress for console display earlier.
	private final Map<String, IBMReplicationInfo> replicationDisplay = new HashMap<>();
	private boolean createdCG = false;

	/** Incremental flash copy information */
	private boolean incrementalFcEnabled = false;
	// Mapping between source volume (original) and incremental flash copy
	// volume mapping
	private Map<String, IBMIncVolumeInfo> volIncMappings;
	private Long protectionTime;
	private IBMSVCFCConsistGroup incFcConsistencyGroup;
	// Map of New/Actual Source Volume mapping
	private Map<String, IBMSVCVolume> srcToIncVolMap = new HashMap<>();
	// Map of New/Original Source Volume mapping
	private Map<String, IBMSVCVolume> srcToOriginalVolMap = new HashMap<>();

	// preference to condense the snapshot job.
	private Boolean condenseInBackup;
	private Boolean condenseInMaintenance;
	private Boolean condenseIncludeHasCondensed;
	private Integer condenseIncludeHasCondensedMax;

	@PostConstruct
	public void init() {
		Integer incrCleanRate;
		// Preferences override the injected property values. A missing preference keeps the
		// property default: clean rate 100 and copy rate 0.
		incrCleanRate = (Integer) PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.incremental.cleanRate");
		if (incrCleanRate != null) {
			flashCopyIncrementalCleanRate = incrCleanRate;
		}

		Integer incrCopyRate;
		incrCopyRate = (Integer) PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.incremental.copyRate");
		if (incrCopyRate != null) {
			flashCopyIncrementalCopyRate = incrCopyRate;
		}
	}

	/**
	 * Derive source selection specification for a given subpolicy
	 */
	void getSourceSelectionSpec() {
		sourceSelection = jobHelper.getSourceSelection(subPolicyName);
		if (sourceSelection == null) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN)
					+ " (source is not primary)";
			throw new InvalidPolicyDefinitionException(message);
		}
	}

	void printReplicationStatus(String volume, long progress) {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROGRESS);
		taskStatusUpdate.setStatus(key + " (" + volume + ")", progress + "%");
		taskStatusUpdate.sendStatusUpdate();
	}

	void removeReplicationStatus(String volume, long progress) {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROGRESS);
		taskStatusUpdate.removeEntry(key + " (" + volume + ")");
		taskStatusUpdate.sendStatusUpdate();
	}

	void printProgress() {
		Iterator<Map.Entry<String, IBMReplicationInfo>> iter = replicationDisplay.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, IBMReplicationInfo> entry = iter.next();
			printReplicationStatus(entry.getKey(), entry.getValue().getReplicationInfo().getTransferProgress());
			// A volume is dropped from the display once it reports 100 percent.
			if (entry.getValue().getReplicationInfo().getTransferProgress() != null
					&& entry.getValue().getReplicationInfo().getTransferProgress() == 100) {
				removeReplicationStatus(entry.getKey(), entry.getValue().getReplicationInfo().getTransferProgress());
				iter.remove();
			}
		}
	}

	void emptyReplicationStatus() {
		for (Map.Entry<String, IBMReplicationInfo> display : replicationDisplay.entrySet()) {
			removeReplicationStatus(display.getKey(), display.getValue().getReplicationInfo().getTransferProgress());
		}
		replicationDisplay.clear();
	}

	/**
	 * Prints the number of selected source volumes.
	 */
	void printTaskSelectedVolumes() {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_IDENTIFY_SOURCEVOLUMES);
		taskStatusUpdate.removeEntry(key);
		key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_SELECTED_VOLUMES);
		String[] volumes = new String[selectedVolumes.size()];
		int i = 0;
		for (Map.Entry<String, IBMSVCVolume> entry : selectedVolumes.entrySet()) {
			volumes[i++] = entry.getValue().getName();
		}
		int selectedVolSize = volumes != null ? volumes.length : 0;
		taskStatusUpdate.setStatus(key, selectedVolSize);
		taskStatusUpdate.sendStatusUpdate();
	}

	void printTaskSourceInfo() {
		if (subPolicyLabel == null) {
			String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_SUBPOLICY_NAME);
			taskStatusUpdate.setStatus(key, subPolicyName);
		} else {
			String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_SUBPOLICY_LABEL);
			taskStatusUpdate.setStatus(key, subPolicyLabel);
		}
		taskStatusUpdate.sendStatusUpdate();
	}

	void printTaskCurrentAction(String msg) {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_STATUS_PROCESSING);
		if (msg != null) {
			taskStatusUpdate.setStatus(key, msg);
		} else {
			taskStatusUpdate.removeEntry(key);
		}
		taskStatusUpdate.sendStatusUpdate();
	}

	private String getendeavourURL() {
		try {
			URL url1 = new URL(getAnyURL());
			URL url2 = new URL(url1.getProtocol(), url1.getHost(), url1.getPort(), "");
			return url2.toString();
		} catch (MalformedURLException mue) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_URL_CREATION);
			throw new URLCreationFailedException(message, mue);
		}
	}

	private String getAnyURL() {
		if (destinationTarget == null) {
			destinationTarget = jobHelper.getDestinationTarget((String) taskContext.getParameters().getParameter("subpolicyName"));
		}
		return jobHelper.getHref(destinationTarget);
	}

	private String getNodeURL(String nodeId) {
		return HttpUtil.replaceHttpsWithHttp(getendeavourURL() + IBMSVC_ENDPOINT + nodeId + "/");
	}

	private void getNodeAndCreateSession() {
		getSourceSelectionSpec();
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.GET_SOURCE_NODE_INFO);
		printTaskCurrentAction(msg);

		String srcNodeID = (String) taskContext.getParameters().getParameter("SOURCE_NODEID");
		String nodeURL = getNodeURL(srcNodeID);

		sourceNode = getNodeInfoFromController(nodeURL);
		// Checked before opening the SVC session, so a cancelled job opens no connection.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return;
		}

		srcClient = createIBMSession(sourceNode);
		srcNodeSystemInfo = ibmProv.getSystemInfo(srcClient);
		srcNodeSystemInfo.setIoGroup(ibmProv.getIoGroups(srcClient));

		sourceSpecResolver = sourceResolutionFactory.getLifeCyclePolicyHelper(sourceSelection, platformSession.getID(), taskContext.getJobsessionContext().getRunAsUserContext());

		// Values below 20 are raised to 20, so the wait in checkStatus lasts at least 20 unchanged
		// polls.
		if (timeoutGm < 20) {
			timeoutGm = 20;
		}

		if (timeoutGm == 0) {
			timeoutGm = Integer.MAX_VALUE;
		}
	}

	private IBMSVCClient createIBMSession(IBMProviderNode node) {
		IBMSVCClientParam param = new IBMSVCClientParam(node.getHostAddress(), node.getUsername(), node.getPassword());
		return ibmProv.createConnection(param);
	}

	private void destroyIBMSession(IBMSVCClient client) {
		if (client != null) {
			ibmProv.destroyConnection(client);
			client = null;
		}
	}

	private void getSourcePolicyInformation() {
		policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
		jobId = taskContext.getJobsessionContext().getJobId();
		subPolicyName = (String) taskContext.getParameters().getParameter("subpolicyName");
		subPolicyId = (String) taskContext.getParameters().getParameter("subpolicyId");
		
		if(subPolicyId == null) {
			subPolicyId = jobHelper.getSubPoilicyId(subPolicyName);
		}
		
		subPolicyType =  (String)taskContext.getParameters().getParameter("subpolicyType");
		subPolicySubType =  (String)taskContext.getParameters().getParameter("subpolicySubType");
		subPolicyLabel = jobHelper.getSubPolicyLabel(subPolicyName);
		if (subPolicyLabel == null) {
			subPolicyLabel = subPolicyName;
		}
		incrementalFcEnabled = jobHelper.isIncrementalFlashCopy(subPolicyName);
		logger.info("Source policy name(" + policyName + ") subPolicyName(" + subPolicyName + ") subPolicyLabel(" + subPolicyLabel + ") subPolicyType(" + subPolicyType + ")");
	}

	void printTaskLastReplicationInfo(String lastReplicatedSnapName, long lastReplicatedSnapCtime) {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.LAST_REP_POINT);
		if (lastReplicatedSnapName != null) {
			taskStatusUpdate.setStatus(key, lastReplicatedSnapName + "(" + new Date(lastReplicatedSnapCtime * 1000).toString() + ")");
		} else {
			// no previous replication instance
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NO_PREV_REP_INST_FOUND);
			taskStatusUpdate.setStatus(key, msg);
		}
		taskStatusUpdate.sendStatusUpdate();
	}

	void printSnapshotsTobeReplicatedInfo(String snaps) {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPSHOTS_TOBE_REPLICATED);
		taskStatusUpdate.setStatus(key, snaps);
		taskStatusUpdate.sendStatusUpdate();
	}

	private void getDestinationNodeInformation() {
		destinationTarget = jobHelper.getDestinationTarget(subPolicyName);
		destinationResources = jobHelper.getDestinationResources(subPolicyName);

		String destinationResType = jobHelper.getResourceType(destinationTarget);
		String destinationHref = jobHelper.getHref(destinationTarget);
		// get destination node information
		if (destinationResType.equals("ibmsvc")) {
			// Only an ibmsvc destination resolves a node; the session below uses dstNode as it
			// stands.
			dstNode = getNodeInfoFromController(destinationHref);
		}
		dstClient = createIBMSession(dstNode);
		dstNodeSystemInfo = ibmProv.getSystemInfo(dstClient);
		dstNodeSystemInfo.setIoGroup(ibmProv.getIoGroups(dstClient));
	}

	private IBMProviderMdiskGroup getIncFlashCopyTargetSGPool() {
		List<Object> flashCopyDestination = jobHelper.getIncrementalFlashCopyDestination(subPolicyName);
		logger.info("subPolicyName: " + subPolicyName);
		if (flashCopyDestination != null) {
			for (Object destRes : flashCopyDestination) {
				String resType = jobHelper.getResourceType((Map<String, Object>) destRes);
				if (resType.equals(ServiceProviderConstants.RESOURCE_TYPE_STORAGEPOOL)) {
					String hRef = jobHelper.getHref((Map<String, Object>) destRes);
					logger.info("IBMProviderMdiskGroup hRef: " + hRef);
					IBMProviderMdiskGroup pool = getIBMProviderMdiskGroupFromController(hRef);

					logger.info("pool specified: " + pool.getName() + " " + pool.getIbmId());
					logger.info("sourceNode: " + sourceNode.getName() + " " + sourceNode.getId());
					logger.info("dstNode: " + dstNode.getName() + " " + dstNode.getId());
					// For incremental flash copy, the target storage pool should be from
					// source node unlike snapshot/replication
					if (pool.getIbmId().equals(sourceNode.getId())) {
						return pool;
					} else {
						// The warning is suppressed when an incremental group already exists for
						// the policy. The first pool on the source node wins, and null means the
						// original pool is used.
						if (!isIncFcCgExistForPolicy) {
							LogUtil.jobLog(logger, "Pool " + pool.getName() + " from " + dstNode.getName()
									+ " storage specified for incremental FC target will not be used as it is not from " + sourceNode.getName() + " storage." + " Original pool will be used instead.");
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Determines whether a replication relationship already exists. If a
	 * relationship is found between a source volume and a destination
	 * IBMSVC node, this method determines the destination volume info for future
	 * replication. If suitable destination volume is not found, admin has choice to
	 * create a volume (auto provisioning) by specifying the destination SVC node.
	 *
	 * @param srcVolume
	 * @return destination volume information
	 */
	private IBMSVCVolume getDestinationVolume(IBMSVCVolume srcVolume) {
		IBMSVCVolume dstVolume = null;

		// check if a replication instance exists in catalog
		IBMReplicationInfo repInstance = catalogProvider.getLatestIBMReplicationInstance(
				taskContext.getJobsessionContext().getJobId(), policyName, null, srcVolume.getPrimaryKey());
		if (repInstance == null) {
			// no previous replication history found in catalog

			// check for stand alone replications (not as a members of
			// consistency group)
			IBMSVCMirror[] mirrors = ibmProv.getMirrors(srcClient);
			if (mirrors != null && mirrors.length > 0) {
				for (IBMSVCMirror mirror : mirrors) {
					// A stand-alone mirror that already uses this volume as master fails this
					// volume instead of creating a second relationship.
					if (mirror.getMasterVdiskName().equals(srcVolume.getName())) {
						LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),
								LogMessages.GLOBAL_MIRROR_EXIST, new Object[] { mirror.getName(), mirror.getMasterClusterName(), mirror.getMasterVdiskName(), mirror.getAuxClusterName(), mirror.getAuxVdiskName() }));
						String message = messageSource.getMessage(XSBEnv.getLogLocale(),
								LogMessages.ERROR_REPLICATION_EXISTS);
						throw new RelationShipAlreadyExists(message);
					}
				}
			}

			// No replication or replica instance in the catalog. So, autocreate
			getTargetStoragePoolInfo(dstVolume);
			// dstVolume is still null at this point, so the call above chose from the configured
			// pools only.
			dstVolume = autoProvisionStorage(srcVolume);
		} else {
			// get the destination information from existing replication
			// instance
			dstVolume = findTargetVolumeInfoFromRelationship(repInstance, srcVolume);
		}
		// dstSGPool must be set by now, since both branches select it.
		dstVolume.setProviderNodeId(dstNode.getId());

		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TARGET_VOLUME_INFO,
				new Object[] { dstNode.getName(), dstVolume.getName(), dstSGPool.getName() }));
		logger.info("Target volume name: (" + dstVolume.getName() + ") ID(" + dstVolume.getPrimaryKey() + ")");
		logger.info("Target node: (" + dstNode.getName() + ") ProvID(" + dstVolume.getProviderNodeId() + ")");
		return dstVolume;
	}

	private IBMSVCVolume findTargetVolumeInfoFromRelationship(IBMReplicationInfo repl, IBMSVCVolume srcVolume) {
		ReplicationInfo rInfo = repl.getReplicationInfo();
		IBMSVCVolume dstVolume = ibmProv.getVolume(dstClient, rInfo.getDestinationVolumeUUID());
		getTargetStoragePoolInfo(dstVolume);
		return dstVolume;
	}

	/**
	 * The same key is used for startTask, stopTask and the cataloged task info. For example, job
	 * "1001", sub-policy "rep" and node "5" give "1001_rep_5".
	 */
	private String getProtectionTaskInfoPrimaryKey() {
		return taskContext.getJobsessionContext().getJobId() + "_" + subPolicyName + "_"
				+ taskContext.getParameters().getParameter("SOURCE_NODEID");
	}

	/**
	 * Condense process which delete flash copies (if there are child flash copies
	 * related to the item then current flash copy is not deleted)
	 *
	 * @param dstVolume
	 */
	private void condense(IBMSVCVolume dstVolume) {
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.PROTECTION_CONDENSING_SNAPSHOT, new Object[] { dstVolume.getName() });
		printTaskCurrentAction(msg);

		int retentionInstances = jobHelper.getRetentionInstanceOption(subPolicyName);
		int retentionAge = jobHelper.getRetentionAgeOption(subPolicyName);

		// gets the list of snapshot prefixes (user defined and current run)
		List<String> snapPrefixes = getSnapPrefixes(dstVolume);

		// Storage condense needs a retention by count or by age. With both zero only the catalog
		// cleanup below runs.
		if (retentionInstances > 0 || retentionAge > 0) {
			try {
				IBMSVCCondenseReq cReq = new IBMSVCCondenseReq();
				cReq.setAgeInDays(retentionAge);
				cReq.setNumInstances(retentionInstances);
				cReq.setFlashCopyPrefixes(snapPrefixes);

				// Get all snapshots for this storage
				IBMVolumeHelper volHelper = ibmVolumeHelperFactory.getVolumeHelper(dstNode, dstVolume);

				// Get snapshots cataloged from this sub-policy.
				IBMSVCFlashCopy[] catalogedCopies = volHelper
						.getCatalogedFlashCopys(null, cReq.getFlashCopyPrefixes(), subPolicyName,
								jobId)
						.toArray(new IBMSVCFlashCopy[0]);

				logger.info("IbmSvcRepCG:CondenseInfo: CG: DstNodeName          = " + dstNode.getName());
				logger.info("IbmSvcRepCG:CondenseInfo: CG: DstNodeId            = " + dstNode.getId());
				logger.info("IbmSvcRepCG:CondenseInfo: CG: DstHostAddress       = " + dstNode.getHostAddress());
				logger.info("IbmSvcRepCG:CondenseInfo: CG: SubPolicyName        = " + subPolicyName);
				logger.info("IbmSvcRepCG:CondenseInfo: CG: RetentionAge         = " + retentionAge);
				logger.info("IbmSvcRepCG:CondenseInfo: CG: Retentioninstances   = " + retentionInstances);
				logger.info("IbmSvcRepCG:CondenseInfo: CG: Prefixes             = " + snapPrefixes.toString());
				logger.info("IbmSvcRepCG:CondenseInfo: CG: DstVolName           = " + dstVolume.getName());
				logger.info("IbmSvcRepCG:CondenseInfo: CG: DstVolPrimaryKey     = " + dstVolume.getPrimaryKey());
				logger.info("IbmSvcRepCG:CondenseInfo: CG: CatalogCopies        = " + catalogedCopies.length);

				for (IBMSVCFlashCopy fc : catalogedCopies) {
					logger.info("IbmSvcRepCG:CondenseInfo: CG: CatalogCopy        = " + fc.getName() + ", primaryKey = " + fc.getPrimaryKey());
				}

				ibmProv.condense(dstClient, dstVolume.getPrimaryKey(), cReq, catalogedCopies);

			} catch (Exception e) {
				// even if we fail to delete snapshots which does not have
				// child clones continue the job without failing it. Just
				// make it a partially successful job. We have enough log
				// message for the admin to take manual steps
				logger.error(messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.VOLUME_SNAPSHOT_RETENTION_UPDATE_FAILED,
						new Object[] { dstNode.getName(), dstVolume.getName(), e.getMessage() }));

				msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_CONDENSE_FAILURE_MSG,
						new Object[] { e.getMessage() });

				// A failure here marks the volume as partially successful rather than failed.
				partiallySuccessfulVolumes.put(dstVolume.getName(), msg);
			}
		}

		// Cleanup the catalog for the source volume
		// this needs to be done even if there is no reduction in number of
		// snapshots
		condenseCatalog(dstVolume, snapPrefixes);
	}

	/**
	 * Gets target storage pool IDs configured (as part of subpolicy).
	 *
	 * @return list of storage pool IDs
	 */
	private List<String> getTargetSGPoolIDs() {
		List<String> sGs = new ArrayList<>();
		if (destinationResources != null) {
			for (Object destRes : destinationResources) {
				String resType = jobHelper.getResourceType((Map<String, Object>) destRes);
				if (resType.equals(ServiceProviderConstants.RESOURCE_TYPE_STORAGEPOOL)) {
					sGs.add(jobHelper.getResourceId((Map<String, Object>) destRes));
				}
			}
		}
		return sGs;
	}

	/**
	 * Calculate source volume total space
	 *
	 * @param srcVolume
	 * @return total space
	 */
	private long getSourceVolumeSize(IBMSVCVolume srcVolume) {
		return srcVolume.getCapacity();
	}

	/**
	 * Prints selected target aggregate information
	 */
	void printTargetSGPoolInfo() {
		if (dstSGPool != null) {
			String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TARGET_AGGR);
			String value = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.RESOURCE_INFO, new Object[] { dstSGPool.getName(), dstNode.getName(), "",
					ProtectionServiceProviderUtils.formatBytes(dstSGPool.getFreeCapacity()) });
			taskStatusUpdate.setStatus(key, value);
			taskStatusUpdate.sendStatusUpdate();
		}
	}

	private String getMdiskGroupId(IBMSVCClient client, IBMSVCVolume source) {
		// "many" marks a volume with several copies. The pool of the first copy is used, and the
		// volume is reloaded when its copies were not included.
		if (source.getMdiskGrpId().equals("many")) {
			// the source volume needs to be queried directly
			// get the first mdiskGrp from copies
			if (source.getCopies() == null) {
				source = ibmProv.getVolume(client, source.getPrimaryKey());
			}
			return source.getCopies()[0].getMdiskGrpId();
		} else {
			return source.getMdiskGrpId();
		}
	}

	/**
	 * Gets target SG pool from a already existing relationship. If there is no relationship exists, get the largest SG pool from the configured storage pool list.
	 */
	private void getTargetStoragePoolInfo(IBMSVCVolume dstVolume) {
		// With an existing destination volume, that volume's own pool is used and the configured
		// list is ignored.
		if (dstVolume != null) {
			// Already a relationship exists
			dstSGPool = ibmProv.getMDiskGroup(dstClient, getMdiskGroupId(dstClient, dstVolume));
			printTargetSGPoolInfo();
			return;
		}

		IBMSVCMDiskGroup[] sgPools = ibmProv.getMDiskGroups(dstClient);
		List<String> targSGPools = getTargetSGPoolIDs();
		// Picks the configured pool with the most free capacity, and ties keep the earlier pool.
		// dstSGPool is a field, so a pool chosen for an earlier volume also competes. Without
		// configured pools it is left as it was.
		if (targSGPools.size() > 0) {
			for (IBMSVCMDiskGroup sg : sgPools) {
				if (targSGPools.contains(sg.getPrimaryKey())) {
					double currFreeSpace = sg.getFreeCapacity();
					if (dstSGPool == null) {
						dstSGPool = sg;
					} else {
						double selectedOne = dstSGPool.getFreeCapacity();
						if (selectedOne < currFreeSpace) {
							dstSGPool = sg;
						}
					}
				}
			}
		}
		printTargetSGPoolInfo();
	}

	/**
	 * Picks a target SG pool automatically if there is no relation between source
	 * and target SVC cluster and no configuration of SG pool given (which may
	 * belong to a destination Cluster). This method chooses the destination SG pool
	 * based on the availability of maximum free space at the given time. After the
	 * target selection, destination volumes are be created on the target SG pools.
	 * This method chooses only the SG pools from destination cluster.
	 *
	 * @param srcVolume
	 */
	private void autoPickTargetSGPool(IBMSVCVolume srcVolume) {
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.AUTO_PICK_TARGET_AGGR);
		printTaskCurrentAction(msg);

		IBMSVCMDiskGroup[] sgPools = ibmProv.getMDiskGroups(dstClient);
		// Considers every pool on the destination cluster. An empty list leaves dstSGPool null,
		// which autoProvisionStorage turns into an error.
		for (IBMSVCMDiskGroup sg : sgPools) {
			double currFreeSpace = sg.getFreeCapacity();
			if (dstSGPool == null) {
				dstSGPool = sg;
			} else {
				double selectedOne = dstSGPool.getFreeCapacity();
				if (selectedOne < currFreeSpace) {
					dstSGPool = sg;
				}
			}
		}
		printTargetSGPoolInfo();
	}

	private IBMProviderMdiskGroup getIBMProviderMdiskGroupFromController(String url) {
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(platformSession.getID());
		ResponseEntity<IBMProviderMdiskGroup> response = new CustomRestTemplate().exchange(getURI(url), HttpMethod.GET, request,
				IBMProviderMdiskGroup.class);
		IBMProviderMdiskGroup mdiskGrp = response.getBody();
		return mdiskGrp;
	}

	private String getFlashCopyTargetSGPoolId() {
		// Returns the first configured pool on the destination node, or null if none is configured
		// there. It is only used for stand-alone relationships.
		List<Object> flashCopyDestination = jobHelper.getFlashCopyDestination(subPolicyName);
		// get storage info from href
		if (flashCopyDestination != null) {
			for (Object destRes : flashCopyDestination) {
				String resType = jobHelper.getResourceType((Map<String, Object>) destRes);
				if (resType.equals(ServiceProviderConstants.RESOURCE_TYPE_STORAGEPOOL)) {
					String hRef = jobHelper.getHref((Map<String, Object>) destRes);
					IBMProviderMdiskGroup pool = getIBMProviderMdiskGroupFromController(hRef);
					// check if mdiskgrp belong to destination
					if (pool.getIbmId().equals(dstNode.getId())) {
						return pool.getId();
					}
				}
			}
		}
		return null;
	}

	private String getConsistencyGroupName() {
		return null;
	}

	/**
	 * Gathers all replication information (source, destination, protection, flash
	 * copy and other details) and store it in an object of class
	 * IBMReplicationInfo. This object will be used for future replications (by
	 * querying the catalog) to find where the destination volume is created last
	 * time.
	 *
	 * @param srcVolume
	 * @param dstVolume
	 *
	 * @return IBMReplicationInfo - replication object
	 */
	private IBMReplicationInfo getReplicaInformation(IBMSVCVolume srcVolume, IBMSVCVolume dstVolume) {

		// With null volumes this builds the group-level template, and the volume fields stay
		// empty. A non-null dstVolume requires dstSGPool.
		IBMReplicationInfo ibmVolumeReplica = new IBMReplicationInfo();
		ReplicationInfo replica = new ReplicationInfo();

		// replication - destination information
		replica.setDestinationNode(dstNode.getName());

		// if single replication add the destination volume
		// in the case of consistency groups determine later
		if (dstVolume != null) {
			replica.setDestinationVolume(dstVolume.getName());
			replica.setDestinationVolumeUUID(dstVolume.getPrimaryKey());
			replica.setDestinationAggregateUUID(dstSGPool.getPrimaryKey());
		}

		replica.setPolicyName(policyName);
		replica.setDestinationNodeProviderId(dstNode.getId());
		replica.setDestinationSiteId(dstNode.getSiteId());
		replica.setDestinationNodeUUID(dstNode.getUniqueId());
		replica.setDestinationConnection(dstClient);
		replica.setCyclePeriodInSeconds(jobHelper.getCyclePeriodIntervalOption(subPolicyName));
		// Includes a serialized two second pause.
		globalWait();
		replica.setDestinationFlashCopyPrefix(jobHelper.getFlashCopyTargetName(subPolicyId, subPolicyName, taskContext.getJobsessionContext().getPolicySnapshot().getId()));
		// only used for standalone replications
		replica.setDestinationFlashCopyTargetId(getFlashCopyTargetSGPoolId());

		// replication - group information
		if (gmcgIBMReplicationInfo != null) {
			replica.setConsistencyGrpId(gmcgIBMReplicationInfo.getReplicationInfo().getConsistencyGrpId());
		}
		replica.setConsistencyGrpName(getConsistencyGroupName());

		// Replication - Source information
		replica.setSourceConnection(srcClient);
		replica.setSourceNode(sourceNode.getName());

		// when consistency groups are in use, source and destination volumes
		// are added later
		if (srcVolume != null) {
			replica.setSourceVolume(srcVolume.getName());
			replica.setSourceVolumeUUID(srcVolume.getPrimaryKey());
		}
		replica.setSourceNodeProviderId(sourceNode.getId());
		replica.setSourceSiteId(sourceNode.getSiteId());
		replica.setReplicationType(ReplicationInfo.ReplicationType.IBMSVC_GMCV);

		ibmVolumeReplica.setProtectionInfo(getProtectionInfo(srcVolume, dstVolume));
		ibmVolumeReplica.setReplicationInfo(replica);

		return ibmVolumeReplica;
	}

	private ProtectionInfo getProtectionInfo(IBMSVCVolume srcVolume, IBMSVCVolume dstVolume) {
		ProtectionInfo info = new ProtectionInfo();
		info.setPolicyName(policyName);
		info.setSubPolicyName(subPolicyName);
		info.setSubPolicyType(subPolicyType);
		info.setSubPolicyLabel(subPolicyLabel);
		info.setSubPolicySubType(subPolicySubType);
		info.setProtectionTime(System.currentTimeMillis());
		// The recovery point and labels only apply to a volume; group and node records get
		// neither.
		if (srcVolume != null) {
			info.setRecoveryPoint(getRecoveryPointPk(srcVolume));
			info.setSnapLabels(getSnapPrefixes(dstVolume));
		}
		return info;
	}

	/**
	 * Constructs a replica volume name based on the parameters like prefix and
	 * snapshot name. If keepVolumeNameOption is selected, the source volume name is
	 * returned. To be safe on the IBMSVC naming conventions, this method truncates
	 * the final name based on the IBMSVC maximum name length restrictions. However,
	 * it should not make the name as non-uniuq. Consider two volumes vol1 and volum2
	 * and prefix = (XYZQWERTASAASDFF). Final name constructed would be
	 * (XYZQWERTASAASDFF_vol1). If we truncate the final name to be within the name
	 * limits of IBMSVC to 20, there are good chances that two volumes vol1 and vol2
	 * may not replicated successfully.
	 *
	 * @param srcVolume
	 *
	 * @return Constructed name
	 */
	private String getTargetVolumeName(IBMSVCVolume srcVolume) {
		// if option keepSourceVolumeName is set to yes,
		// then no prefix to be added
		boolean keepSourceVolumeName = jobHelper.getKeepSourceVolumeNameOption(subPolicyName);
		if (keepSourceVolumeName) {
			return srcVolume.getName();
		}

		String prefix = jobHelper.getVolumeLabelOption(subPolicyName);
		if (prefix == null || prefix.length() == 0) {
			prefix = GMVOLUMELABEL;
		} else {
			// A custom label always ends in an underscore, e.g. "repl" becomes "repl_".
			if (!prefix.endsWith("_")) {
				prefix += "_";
			}
		}

		// Adds a serialized two second pause before the unique id is taken.
		globalWait();

		StringBuilder sb = new StringBuilder();
		sb.append(prefix);
		String nameUniqueId = ProtectionServiceProviderUtils.getReplicationNameUniqueId(ProtectionServiceProviderUtils.StorageTypeForUniquetId.ibmsvc);
		sb.append(nameUniqueId);
		sb.append("_");
		sb.append(srcVolume.getName());

		String s = sb.toString();
		// Caps the name at 63 characters. The cut falls at the end, inside the source volume name.
		// The full form is prefix + unique id + "_" + volume name, e.g. "abc_" + id + "_vol1".
		return s.substring(0, Math.min(s.length(), 63));
	}

	/**
	 * Sleeps for two seconds; synchronized so that concurrent tasks wait one after another.
	 */
	private static synchronized void globalWait() {
		// Static synchronized means all instances share one lock, so N concurrent callers need at
		// least N × 2 s in total. An interrupt is only printed and the caller carries on.
		try {
			Thread.sleep(2 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints destination volume information (after all matching procedure)
	 *
	 * @param dstVolumeName
	 */
	void printTargetVolumeInfo(String dstVolumeName) {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TARGET_VOLUME);
		String value = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.RESOURCE_INFO,
				new Object[] { dstVolumeName, dstNode.getName() });
		taskStatusUpdate.setStatus(key, value);
		taskStatusUpdate.sendStatusUpdate();
	}

	private String getIoGroupId() {
		IBMSVCIoGroup[] ioGrps = ibmProv.getIoGroups(dstClient);
		for (IBMSVCIoGroup io : ioGrps) {
			if (io.getNodeCount() > 0) {
				return io.getIbmSvcIoGroupId();
			}
		}
		return null;
	}

	/**
	 * Creates a volume in the destination IBMSVC cluster.
	 *
	 * @param srcVolume
	 * @param dstVolName
	 *
	 * @return IBMSVCVolume - Newly created volume
	 */
	private IBMSVCVolume createTargetVolume(IBMSVCVolume srcVolume, String dstVolName) {
		boolean isActiveActiveReplica = false;
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CREATE_TARGET_VOLUME);
		printTaskCurrentAction(msg);

		IBMSVCVolumeCreateParam volumeCreateParam = new IBMSVCVolumeCreateParam();
		volumeCreateParam.setAutoexpand(Boolean.TRUE);

		// use the first IO group that has nodes
		String ioGrp = getIoGroupId();
		if (ioGrp != null) {
			volumeCreateParam.setIogrp(ioGrp);
		}

		volumeCreateParam.setMdiskgrp(dstSGPool.getPrimaryKey());
		volumeCreateParam.setName(dstVolName);
		// Thin provisioned with 0% real size and autoexpand, so the target grows as data arrives.
		// The size is given in bytes ("b") to match getCapacity.
		volumeCreateParam.setRsize("0%");
		volumeCreateParam.setSize(getSourceVolumeSize(srcVolume));
		volumeCreateParam.setUnit("b");
		String newVolumeId = ibmProv.createVolume(dstClient, volumeCreateParam, false);
		return ibmProv.getVolumeWithIbmId(dstClient, newVolumeId);
	}

	public static boolean isVolumeActiveActiveRelationship(IBMSVCProvider provider,IBMSVCClient client, IBMSVCVolume vol) {
		IBMSVCVolume sourceVol = vol;
		IBMSVCMirror[] mirrors = null;

		IBMSVCSystemInfo systemInfo = provider.getSystemInfo(client);
		String codeLevel = systemInfo.getCodeLevel();
		logger.info("SVC verison " + codeLevel);
		logger.info("SVC verison " + codeLevel);
		String[] words = codeLevel.split(" ");
		if (words[0] != null) {
			String[] version = words[0].split("\\.");
			String majorVerison = version[0];
			Integer major = Integer.valueOf(majorVerison);

			String minorVerison = version[1];
			Integer minor = Integer.valueOf(minorVerison);

			String miniVersion = version[2];

			// Versions below 7, and 7.0 to 7.4, report no active-active relationship; 8 and above
			// go straight to the mirror check.
			if (major.intValue() < 7) {
				return false;
			}

			if (major.intValue() == 7) {
				if (minor.intValue() < 5) {
					logger.info("Hyperswap not supported for this Version of Svc");
					return false;
				}

				logger.info("Hyperswap supported for this verison of Svc");
			}

			try {
				// A failure to list active-active mirrors is reported as no relationship.
				mirrors = provider.getMirrors(client, "activeactive");
			} catch (Exception e) {
				logger.info("Exception occured while getting active active volume" + e);
				return false;
			}

			for (IBMSVCMirror mirror : mirrors) {
				// The volume matches as either master or auxiliary, with the id compared ignoring
				// case.
				if (mirror.getMasterVdiskId().equalsIgnoreCase(vol.getIbmSvcVolumeId())) {
					logger.info("Mater volume " + mirror.getMasterVdiskName() + " Mirror " + mirror.getName()
							+ " is in Active Active relationship");
					return true;
				} else if (mirror.getAuxVdiskId().equalsIgnoreCase(vol.getIbmSvcVolumeId())) {
					logger.info("Aux volume " + mirror.getAuxVdiskName() + " Mirror " + mirror.getName()
							+ " is in Active Active relationship");
					return true;
				}
			}
		} else {
			logger.info("SVC verison null , Hyperswap not supported for this Version of Svc");
			return false;
		}
		return false;
	}

	private void removeObjectWithPk(DTOProviderBase obj, String pk) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", pk);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProvider.delete(obj, filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Creates destination volume for the given source volume on the destination IBMSVC node. If suitable aggregate is not given by the user, it automatically
	 * selects one based on suitability.
	 *
	 * @param srcVolume
	 * @return Newly created target volume
	 */
	private IBMSVCVolume autoProvisionStorage(IBMSVCVolume srcVolume) {
		String dstVolName = getTargetVolumeName(srcVolume);
		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.AUTO_PROVISION_STORAGE,
				new Object[] { sourceNode.getName() + ":" + srcVolume.getName(), dstNode.getName(), dstVolName }));
		// dstSGPool outlives a single volume, so once chosen the same pool is reused without
		// picking again.
		if (dstSGPool == null) {
			// storage pool PK is not specified
			// choose one SG pool with max availability
			autoPickTargetSGPool(srcVolume);
			if (dstSGPool == null) {
				// no suitable aggregate found
				// raise an error and move on
				long srcVolumeSize = getSourceVolumeSize(srcVolume);
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.AGGR_ERR_NO_SPACE,
						new Object[] { dstNode.getName(), dstVolName, ProtectionServiceProviderUtils.formatBytes(srcVolumeSize) });
				// Recorded under the source volume name before throwing; process() then records it
				// again with its own message.
				failedVolumes.put(srcVolume.getName(), msg);
				throw new AggregateFreeSpaceError(msg);
			}
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.AUTO_PICK_AGGR_NONE_GIVEN, new Object[] {
							sourceNode.getName() + ":" + srcVolume.getName(), dstNode.getName(), dstSGPool.getName() }));
		}
		// check for sufficient number of volumes in the quota
		// check available space in the destination node
		ensureQuota(srcVolume);

		// go ahead and create a volume on destination
		IBMSVCVolume dstVolume = createTargetVolume(srcVolume, dstVolName);
		catalogDestVolume(dstVolume, false);
		return dstVolume;
	}

	/**
	 * Tries to check for quota before attempting to create a volume. If quota is
	 * available and if there is enough free space in the device, the request will be
	 * placed. Otherwise, it throws relevant exception.
	 *
	 * @param srcVolume
	 */
	private void ensureQuota(IBMSVCVolume srcVolume) {
		IBMVolumeHelper volHelper = ibmVolumeHelperFactory.getVolumeHelper(dstNode, null);
		volHelper.ensureQuotaNumber(swfName, subPolicyName, jobHelper);
		// Quota is checked against the used capacity of the first copy, while the new volume is
		// created with the full capacity of the source.
		volHelper.ensureQuotaSize(swfName, subPolicyName, srcVolume.getCopies()[0].getUsedCapacity(), true,
				jobHelper);
	}

	private void ensureQuotaSize() {
		// using size = 0 as we are checking against current usage.
		// (We are now using remaining space check as well ) can throw an
		// error if we don't have enough space on the luns.
		IBMVolumeHelper volHelper = ibmVolumeHelperFactory.getVolumeHelper(dstNode, null);
		volHelper.ensureQuotaSize(swfName, subPolicyName, 0L, false, jobHelper);
	}

	/**
	 * Retrieves IBMSVCNode Information based on the unique SVC node ID.
	 *
	 * @param nodeURL
	 * @return IBMProviderNode of given SVC node
	 */
	private IBMProviderNode getNodeInfoFromController(String nodeURL) {
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(platformSession.getID());

		ResponseEntity<IBMProviderNode> response = new CustomRestTemplate().exchange(getURI(nodeURL), HttpMethod.GET, request,
				IBMProviderNode.class);
		IBMProviderNode nodeInfo = response.getBody();
		Credential credential = ibmMisc.getCredential(nodeInfo.getId());
		nodeInfo.setUsername(credential.getUsername());
		nodeInfo.setPassword(credential.getPassword());
		return nodeInfo;
	}

	private URI getURI(String url) {
		URI u;
		try {
			u = new URI(HttpUtil.replaceHttpsWithHttp(url));
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException(e.getMessage());
		}
		return u;
	}

	/**
	 * Get the list of user provided snapshot names alongwith the current snapshot names.
	 *
	 * @param volume
	 * @return
	 */
	private List<String> getSnapPrefixes(IBMSVCVolume volume) {
		// The labels are loaded once, on the first call with a volume, and reused for all later
		// calls whatever the volume. The current and older-convention prefixes are added to them.
		// Callers get copies, so they cannot change the cache.
		if (snapLabels == null && volume != null) {
			IBMVolumeHelper volHelper = ibmVolumeHelperFactory.getVolumeHelper(dstNode, volume);
			snapLabels = volHelper.getCatalogedFlashCopyLabels(taskContext.getJobsessionContext().getJobId(),
					subPolicyName);
			snapLabels.add(jobHelper.getFlashCopyTargetPrefix(subPolicyId, subPolicyName, taskContext.getJobsessionContext().getPolicySnapshot().getId()));
			snapLabels.add(jobHelper.getOlderConventionTargetPrefix(subPolicyName, taskContext.getJobsessionContext().getPolicySnapshot().getId(), policyName));
			return new ArrayList<>(snapLabels);
		} else if (snapLabels != null) {
			return new ArrayList<>(snapLabels);
		}
		return Collections.emptyList();
	}

	/**
	 * The function to condense the catalog as well as the storage. This function
	 * condense based on the quota (in IBMSVC delete the snapshots from the storage
	 * if they are above Quota) for the catalog will not be checking the number,
	 * before condensing we will be collecting all the snapshots from storage to
	 * cross check with what is currently in the catalog. If a snap is present in
	 * catalog and not present in storage, then condense that Snap from the catalog.
	 *
	 * @param dstVolume
	 * @param snapPrefixes
	 */
	private void condenseCatalog(IBMSVCVolume dstVolume, List<String> snapPrefixes) {
		dstVolume.setHost(dstNode.getName());
		IBMVolumeHelper volHelper = ibmVolumeHelperFactory.getVolumeHelper(dstNode, dstVolume);
		// getting the current list of created snapshots for dstVolume
		// which are not present in the condense list created above.
		// todo - get target related snap as well
		List<IBMSVCFlashCopy> ibmFlashCopies = volHelper.getFlashCopiesNotInStorage(snapPrefixes, subPolicyName,
				taskContext.getJobsessionContext().getJobId(), null);
		CatalogCondense catCondense = new CatalogCondense();
		logger.info("Number of snapshots for condensing:" + ibmFlashCopies.size());
		for (IBMSVCFlashCopy flashCopy : ibmFlashCopies) {
			catCondense.condenseFlashCopy(flashCopy, catalogProvider, true);
		}
	}

	/**
	 * Initializes the task state from the task context and starts the task.
	 */
	@Override
	public void beforeExecution(TaskContext context) {
		taskContext = context;
		condenseInBackup = (Boolean) PreferenceUtil.getValue("pref.job.condense.inBackup.ibmsvc");
		condenseInMaintenance = (Boolean) PreferenceUtil.getValue("pref.job.condense.inMaintenance.ibmsvc");
		condenseIncludeHasCondensed = (Boolean) PreferenceUtil.getValue("pref.job.condense.includeHasCondensed.ibmsvc");
		condenseIncludeHasCondensedMax = (Integer) PreferenceUtil.getValue("pref.job.condense.includeHasCondensed.ibmsvc.max");

		logger.info("IbmSvcRepCG:CondenseInfo: Condense: InBackup=" + condenseInBackup + ", InMaintenance=" + condenseInMaintenance + ", IncludeHasCondensed=" + condenseIncludeHasCondensed + "(" + condenseIncludeHasCondensedMax + ")");

		// task status information updater
		taskStatusUpdate = new TaskStatusUpdater(context);

		// Set initial values to be used for summary
		sti = new SummaryTaskInfo(taskContext.getTaskId(), context.getParameters().getTaskType());
		sti.setNodeName("UNKNOWN");
		sti.setSubPolicyName((String) taskContext.getParameters().getParameter("subpolicyName"));
		sti.setSubPolicyLabel((String) taskContext.getParameters().getParameter("subpolicylabel"));

		catalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");

		swfName = (String) taskContext.getParameters().getParameter("storageworkflowname");
		jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
		sourceNodeStr = (String) taskContext.getParameters().getParameter("SOURCE_NODENAME");
		platformSession = (SessionIdentifier) taskContext.getJobsessionContext().getProperty("userSessionId");

		LifeCyclePolicyHelper policyHelper = policyHelperFactory.getLifeCyclePolicyHelper(null, null);

		// Must run after jobHelper is set and before startTask, because the task key uses
		// subPolicyName.
		getSourcePolicyInformation();

		policyHelper.startTask(taskContext, getProtectionTaskInfoPrimaryKey());
		sti.setNodeName(sourceNodeStr);
		displayReplicationSubPolicyOptions();

		// A missing parameter parses as false, so the job session id is used.
		boolean useNewSessionId = Boolean.valueOf((String) taskContext.getParameters().getParameter("PARAMETER_USE_NEWSESSIONID"));
		if (useNewSessionId) {
			newSessionId = getNewSessionId();
		} else {
			newSessionId = taskContext.getJobsessionContext().getSessionId();
		}

	}

	private long getNewSessionId() {
		long sessionId = taskContext.getJobsessionContext().getSessionId();
		// Keeps the thousands block of the job session id and forces the last three digits to 950.
		// For example, 1234567 gives 1234000 + 950 = 1234950, and every session in that block maps
		// to the same value.
		long newSessionId = (sessionId / 1000) * 1000 + 950;
		return newSessionId;
	}

	List<IBMSVCVolume> getSourceVolumes() {
		logger.info("Get the source volume replication Chunk Executor:::::::");
		// If there are any source Volumes given then use that otherwise go normal way
		List<String> srcVolPks = null;
		isMultipleReplications = Boolean.valueOf((String) taskContext.getParameters().getParameter("JOB_CONTEXT_REPLICATION_MULTIPLE_REPLICATIONS"));
		replicationTaskId = (String) taskContext.getParameters().getParameter("REPLICATION_TASKID");
		Map<String, ReplicationSourceInfo> nodeAndVolumesmap = (Map<String, ReplicationSourceInfo>) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_REPLICATION_SRC_NODE_AND_VOLUMES" + replicationTaskId);
		if (nodeAndVolumesmap != null) {
			// Present when this replication follows a snapshot; the map must then hold an entry
			// for this task id.
			srcVolPks = nodeAndVolumesmap.get(replicationTaskId).getVolumePks();
		}

		if (srcVolPks == null) {
			// If there is no source volume list given which means that it is not part of snapshot->replication
			// get all source volumes and go further for replication
			return sourceSpecResolver.getIBMVolumes(sourceNode,
					jobHelper.getSkipFCTargetVolumeOption(subPolicyName),
					true);
		} else {
			// Look up each given source volume.
			List<IBMSVCVolume> vols = new ArrayList<>();
			for (String volpk : srcVolPks) {
				vols.add(ibmProv.getVolume(srcClient, volpk));
			}
			return vols;
		}
	}

	/*
	 * Get source selection for replicating the source volume to the destination.
	 */
	void getSourceSelection() {

		logger.info("Inside get source selection :::::");

		ibmVolumes = getSourceVolumes();

		List<String> selectedVols = new ArrayList<>();
		for (IBMSVCVolume vol : ibmVolumes) {
			// Each volume is reloaded by key for full details, and duplicate keys collapse into
			// one entry.
			selectedVolumes.put(vol.getPrimaryKey(), ibmProv.getVolume(srcClient, vol.getPrimaryKey()));
			selectedVols.add(vol.getName());
		}

		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_VOLUME_SELECTION,
				new Object[] { sourceNodeStr, StringUtils.join(selectedVols.iterator(), ",") }));
		printTaskSelectedVolumes();

		// An empty selection fails the whole task as an invalid policy.
		if (selectedVolumes.size() < 1) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN)
					+ " (no eligible volumes found, check your selection and options(unsupported))";

			logger.error(message);
			throw new InvalidPolicyDefinitionException(message);
		}

	}

	@SuppressWarnings("static-access")
	private Object initializeTask() {
		try {
			getNodeAndCreateSession();
			getSourceSelection();
			getDestinationNodeInformation();

			// partially create the replication information including
			// consistency group information
			// this will be later used
			gmcgIBMReplicationInfo = getReplicaInformation(null, null);

			gmcgIBMReplicationInfo.getReplicationInfo().setConsistencyGrpEnabled(true);
			gmcgProvider = replicationFactory.getProvider(gmcgIBMReplicationInfo.getReplicationInfo());
			// Then there is a consistency group
			// find a CG that we have created for these volumes and use it
			// so that we can avoid rogue/orphan rccg's
			IBMSVCRCConsistGroup repInstance = catalogProvider.getLatestIBMGMCGInstance(taskContext.getJobsessionContext().getJobId(), subPolicyName, sourceNode.getUniqueId(), dstNode.getUniqueId(), replicationTaskId);
			// A cataloged group that can no longer be read on the source is treated as stale, and
			// a new group is created for this run.
			if (repInstance != null) {
				try {
					repInstance = ibmProv.getRCConsistGroup(srcClient, repInstance.getPrimaryKey(), null);
				} catch (Exception e) {
					// catalog has an stale entry.
					logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CONSISTENCY_GRP_MISSING, new Object[] { sourceNode.getName(), repInstance.getName(), e.getMessage() }));
					//recreate
					LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CONSISTENCY_GRP_MISSING_RECOVER));
					repInstance = null;
				}
			}
			if (repInstance == null) {
				// there is no CG created for these volumes, so create one
				// this will fail if IBMSVC can't reach destination node
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CREATING_CG);
				printTaskCurrentAction(msg);
				ReplicationInfo replica = createReplica(gmcgProvider);
				gmcgIBMReplicationInfo.getReplicationInfo().setConsistencyGrpName(replica.getConsistencyGrpName());
				gmcgIBMReplicationInfo.getReplicationInfo().setConsistencyGrpId(replica.getConsistencyGrpId());

				// created CG used in this session
				catalogConsistencyGroup(gmcgIBMReplicationInfo.getReplicationInfo().getConsistencyGrpId(), false);
				// Only a group created in this run takes new relationships directly. With a reused
				// group, replicateData takes the stand-alone path for volumes that have no
				// relationship yet.
				createdCG = true;
			} else {
				// Use existing CG used in a previous session
				gmcgIBMReplicationInfo.getReplicationInfo().setConsistencyGrpId(repInstance.getPrimaryKey());
				gmcgIBMReplicationInfo.getReplicationInfo().setConsistencyGrpName(repInstance.getName());
			}
		} catch (Exception e) {
			logger.info("failed to initialize error ::::::(Stack trace):" + e);
			// the source node may not have been resolved yet
			String nodeName = sourceNode != null ? sourceNode.getName() : sourceNodeStr;
			logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INITIALIZE_TASK_FAILED,
					new Object[] { nodeName, e.getMessage() }));
			// The exception message is used as both key and text, so the summary lists a failure
			// even when no volume was resolved. Any entry here makes afterExecution report FAILED.
			failedVolumes.put(e.getMessage(), e.getMessage());
			failedVolumeNames.put(e.getMessage(), e.getMessage());
			return null;
		}
		// Any non-null value means success; next() only tests for null.
		return new Object();
	}

	/**
	 * Returns the next selected source volume to replicate. Once all volumes are
	 * handed out, starts the consistency group replication and waits for it.
	 */
	@SuppressWarnings({ "static-access" })
	@Override
	public Object next() {
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return null;
		}
		if (!processed) {
			// first time
			Object obj = initializeTask();
			// A failed initialization ends the chunk on the first call.
			if (obj == null) {
				return null;
			}

			if (incrementalFcEnabled) {
				// Detect if consistency group exists for the source volumes.

				IbmIncrementalFlashcopyCG incFcCg = new IbmIncrementalFlashcopyCG();
				incFcCg.setClient(srcClient);
				incFcCg.setIbmProv(ibmProv);
				String incSnapPrefix = getIncSnapPrefix();
				incFcCg.setIncSnapPrefix(incSnapPrefix);
				
				String consistencyGroupName = jobHelper.getSnapshotName(subPolicyId, subPolicyName, taskContext.getJobsessionContext().getPolicySnapshot().getId(), "ibmsvc");

				incFcCg.setPolicyConsistencyGroupName(consistencyGroupName);
				incFcCg.setSourceNode(sourceNode);
				incFcCg.setTaskContext(taskContext);
				incFcCg.setSubPolicyName(subPolicyName);
				incFcCg.setSrcNodeSystemInfo(srcNodeSystemInfo);

				IBMIncConsistencyGroupInfo incFcCgInfo = incFcCg.getIncrementalFlashCopyCGMappings(selectedVolumes,
						String.valueOf(flashCopyIncrementalCopyRate), String.valueOf(flashCopyIncrementalCleanRate));
				isIncFcCgExistForPolicy = incFcCgInfo.isIncFcCgExistForPolicy();
				// Must follow the mapping call, because the pool lookup reads
				// isIncFcCgExistForPolicy to decide whether to log a rejected pool.
				incFcCg.setIncSgPool(getIncFlashCopyTargetSGPool());
				volIncMappings = incFcCgInfo.getVolIncMappings();
				for (Map.Entry<String, IBMSVCVolume> entry : selectedVolumes.entrySet()) {
					IBMSVCVolume actualSource = entry.getValue();
					// The mappings are keyed by the SVC volume id, not the primary key. A volume
					// without a mapping throws on the next line.
					IBMIncVolumeInfo incVolumeInfo = volIncMappings.get(actualSource.getIbmSvcVolumeId());

					// Catalog the incremental flash copy volume for the source volume.
					String incFcVolPk = incVolumeInfo.getIncVolume().getPrimaryKey();
					setIncFlashCopyVolumeInfo(actualSource.getPrimaryKey(), incVolumeInfo, sourceNode.getName(),
							actualSource.getProviderNodeId(), incFcVolPk);

					String consistGrpIbmId = incVolumeInfo.getIncConsistGrpId();
					IBMSVCFCConsistGroup consistGrp = ibmProv.getFCConsistGroupWithIbmId(srcClient, consistGrpIbmId, IBMSVCProvider.LogLevel.INFO);
					incFcConsistencyGroup = consistGrp;
					// Runs once per selected volume, so the same group may be cataloged several
					// times; the field keeps the group of the last volume.
					catalogConsistencyGroup(consistGrp);

					// Get the flash copy volume
					IBMIncVolumeInfo newSrcVolInfo = incVolumeInfo;
					IBMSVCVolume newSrcVol = newSrcVolInfo.getIncVolume();
					// Keyed by the incremental volume key, with the original volume as value.
					// Catalog code uses it to record the original instead of the incremental
					// volume.
					srcToIncVolMap.put(newSrcVol.getPrimaryKey(), actualSource);
					// Keyed by the original selection key, which stays the map key after setValue
					// below.
					srcToOriginalVolMap.put(entry.getKey(), entry.getValue());
					// From here on the selection hands out the incremental flash copy volume, so
					// replication reads from it rather than from the original.
					entry.setValue(newSrcVol);
				}
				// protectionTime is only set on this path; in other runs the task info is
				// cataloged with it null.
				protectionTime = System.currentTimeMillis();
			}
			// Created after the incremental remapping so the iterator yields the replaced volumes.
			selectedVolumesItr = selectedVolumes.entrySet().iterator();
			processed = true;
		}

		if (selectedVolumesItr.hasNext()) {
			Map.Entry<String, IBMSVCVolume> entry = (Map.Entry<String, IBMSVCVolume>) selectedVolumesItr.next();
			return entry.getValue();
		} else {
			// there are no more items to be processed here make sure to
			// update the consistency group to reflect changes at the
			// admin console for display purpose

			if (failedVolumes.size() == 0) {
				// The group is only prepared, started and waited on when neither initialization
				// nor any volume failed. Otherwise afterExecution reports the task as failed.
				try {
					IBMGlobalMirrorProgressUpdate gmUpdate = (IBMGlobalMirrorProgressUpdate) taskContext.getJobsessionContext().getProperty("PROPERTY_NAME_GLOBAL_MIRROR_PROGRESS_UPDATER");

					// Prepare CG for replication
					// make sure all flash copies are prepared
					gmcgProvider.prepareReplica();

					// The start handshake with the progress updater is skipped for incremental
					// flash copy runs.
					if (gmUpdate != null && !incrementalFcEnabled) {
						boolean isStarted = gmUpdate.waitForGlobalMirrorCGToStart(srcNodeSystemInfo.getPrimaryKey(), replicationTaskId, true);
						if (!isStarted) {
							throw new XSBException("Start callback failed ");
						}
					}
					// now that snapshots are complete start GM
					gmcgProvider.startReplica();

					if (gmUpdate != null && !incrementalFcEnabled) {
						gmUpdate.globalMirrorCGStarted(srcNodeSystemInfo.getPrimaryKey(), replicationTaskId, true);
					}

					checkStatus();
				} catch (Exception e) {
					// either create start / check status
					logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CONSISTENCY_GRP_START_FAILED, new Object[] {
							sourceNode.getName(), e.getMessage() }));
					logger.info("Stack trace:", e);
					failedVolumes.put("Failed to update replica", e.getMessage());
				}
			}
		}
		return null;
	}

	/**
	 * Replicates one source volume to its destination volume, creating the
	 * destination volume and the relationship where needed.
	 */
	@SuppressWarnings("unused")
	@Override
	public Object process(Object item) {
		if (item != null) {
			boolean success = true;
			IBMSVCVolume srcVolume = (IBMSVCVolume) item;
			IBMSVCVolume dstVolume = null;
			try {
				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
					return null;
				}

				// Ensures enough quatod and destination volume space size.
				ensureQuotaSize();

				// This may create a destination volume if suitable
				// destination volume not found.
				dstVolume = getDestinationVolume(srcVolume);

				// Replicate this volume with the destination volume for the
				// destination node.
				replicateData(srcVolume, dstVolume);

				// Save the mapping (src -> dst) for the later use.
				replicationMapping.put(srcVolume.getName(), dstVolume);
				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
					return null;
				}
			} catch (Exception e) {
				success = false;
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_FAILED_MSG, new Object[] { e.getMessage() });
				logger.error(msg);
				failedVolumes.put(srcVolume.getName(), msg);
				failedVolumesId.put(srcVolume.getPrimaryKey(), msg);
				// The finally block below runs before this null is returned.
				return null;
			} finally {
				// On failure the progress updater is told right away. Every selected volume is
				// listed, with original volumes in place of incremental ones.
				if (!success) {
					IBMGlobalMirrorProgressUpdate gmUpdate = (IBMGlobalMirrorProgressUpdate) taskContext.getJobsessionContext().getProperty("PROPERTY_NAME_GLOBAL_MIRROR_PROGRESS_UPDATER");

					if (gmUpdate != null) {
						// build destination information.
						List<GlobalMirrorCGDestinationInfo.MirrorInfo> destInfos = new ArrayList<GlobalMirrorCGDestinationInfo.MirrorInfo>();
						for (Iterator<Map.Entry<String, IBMSVCVolume>> iterator = selectedVolumes.entrySet().iterator(); iterator.hasNext();) {
							Map.Entry<String, IBMSVCVolume> entry = iterator.next();
							srcVolume = entry.getValue();
							GlobalMirrorCGDestinationInfo.MirrorInfo info = new GlobalMirrorCGDestinationInfo.MirrorInfo();

							if (incrementalFcEnabled) {
								srcVolume = srcToOriginalVolMap.get(entry.getKey());
							}
							info.setSrcVolume(srcVolume);
							destInfos.add(info);
						}

						GlobalMirrorCGDestinationInfo info = new GlobalMirrorCGDestinationInfo(dstNodeSystemInfo, destInfos);
						gmUpdate.globalMirrorCGCompleted(srcNodeSystemInfo.getPrimaryKey(), replicationTaskId, success, info);
					}
				}
			}
		}
		return item;
	}

	private void displayReplicationSubPolicyOptions() {
		int retentionInstances = jobHelper.getRetentionInstanceOption(subPolicyName);
		int retentionAge = jobHelper.getRetentionAgeOption(subPolicyName);
		int maxTasks = jobHelper.getMaxTasksOption(subPolicyName);
		// Shows instances when that option is set, otherwise age.
		String retentionType = retentionInstances > 0? "instances":"age";
		int retentionCount = retentionInstances > 0? retentionInstances: retentionAge;

		String volumeLabel = jobHelper.getVolumeLabelOption(subPolicyName);
		String flashCopyLabel = jobHelper.getLabel(subPolicyName);
		String optionsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.GLOBALMIRROR_POLICY_OPTIONS,
				new Object[] { retentionType, retentionCount, volumeLabel, flashCopyLabel, maxTasks });
		LogUtil.jobLog(logger, optionsMessage);
	}

	/**
	 * Construct a unique identifier from the source and destination volume name
	 * information. It will use GUID generator in the platform.
	 *
	 * @param info
	 * @return
	 */
	private String getReplicaUUID(ReplicationInfo info) {
		String srcPath = info.getSourceNode() + ":" + info.getSourceVolume();
		String dstPath = info.getDestinationNode() + ":" + info.getDestinationVolume();
		return GuidGenerator.generateGUID(srcPath, dstPath);
	}

	/**
	 * For example, source node "s1", volume "v1", destination "d1" and target "t1" give
	 * "s1:v1==>d1:t1".
	 */
	private String getReplicaName(String srcVolumeName, String dstVolumeName) {
		StringBuilder name = new StringBuilder();
		name.append(sourceNode.getName() + ":" + srcVolumeName + "==>");
		name.append(dstNode.getName() + ":" + dstVolumeName);
		return name.toString();
	}

	/**
	 * Condenses the flash copies of each replicated destination volume.
	 */
	private void condense() {
		logger.info("IbmSvcRepCG:CondenseInfo: Conndense Replication CG");
		for (Iterator<Map.Entry<String, IBMSVCVolume>> iterator = selectedVolumes.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, IBMSVCVolume> entry = iterator.next();
			IBMSVCVolume srcVolume = entry.getValue();
			// Every selected volume must have a destination in replicationMapping; this is only
			// reached when no volume failed.
			IBMSVCVolume dstVolume = replicationMapping.get(srcVolume.getName());
			condense(dstVolume);
		}
	}

	/**
	 * Save the recovery points, volumes (source and destination), replication information and replica flashcopy.
	 */
	private void catalog(boolean skipCatalog) {
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOGING);
		printTaskCurrentAction(msg);
		catalogSrcNode(skipCatalog);
		catalogDestNode(skipCatalog);

		for (Iterator<Map.Entry<String, IBMSVCVolume>> iterator = selectedVolumes.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, IBMSVCVolume> entry = iterator.next();
			IBMSVCVolume srcVolume = entry.getValue();
			IBMSVCVolume dstVolume = replicationMapping.get(srcVolume.getName());
			IBMSVCFlashCopy fc = dstFlashCopyMapping.get(srcVolume.getName());
			IBMReplicationInfo replica = ibmReplica.get(srcVolume.getName());

			catalogSrcVolume(entry.getValue(), skipCatalog);
			catalogDestVolume(dstVolume, skipCatalog);
			catalogRecoveryPoint(srcVolume, skipCatalog);
			catalogReplicatedFlashCopy(srcVolume, dstVolume, fc, skipCatalog);
			catalogReplica(replica);
		}
	}

	private void catalogReplica(IBMReplicationInfo replica) {
		// use the freeze time as the protection time when it is known
		if (replica.getReplicationInfo().getFreezeTime() != null) {
			replica.getProtectionInfo().setProtectionTime(replica.getReplicationInfo().getFreezeTime());
		}

		replica.getReplicationInfo().setReplicationTaskId(replicationTaskId);
		// The live client connections and the start time are kept out of the persisted record and
		// put back afterwards, because the same replica object is used again after cataloging.
		replica.getReplicationInfo().setDestinationConnection(null);
		replica.getReplicationInfo().setSourceConnection(null);
		Calendar startTimeReplica = replica.getReplicationInfo().getStartTime();
		replica.getReplicationInfo().setStartTime(null);

		// Derived only from the source and destination node and volume names, so every run for the
		// same pair writes the same key.
		replica.setPrimaryKey(getReplicaUUID(replica.getReplicationInfo()));
		replica.setName(getReplicaName(replica.getReplicationInfo().getSourceVolume(), replica.getReplicationInfo().getDestinationVolume()));

		catalogProvider.persistProviderObjects(dstNode.getName(), dstNode.getId(), newSessionId, new IBMReplicationInfo[] { replica });

		replica.getReplicationInfo().setDestinationConnection(dstClient);
		replica.getReplicationInfo().setSourceConnection(srcClient);
		replica.getReplicationInfo().setStartTime(startTimeReplica);
	}

	private void catalogDestNode(boolean skipCatalog) {
		dstNodeSystemInfo.setSiteId(dstNode.getSiteId());
		dstNodeSystemInfo.setProviderUniqueId(dstNode.getUniqueId());
		dstNodeSystemInfo.setName(dstNode.getName());
		dstNodeSystemInfo.setProviderNodeId(dstNode.getId());
		dstNodeSystemInfo.setName(dstNode.getName());
		dstNodeSystemInfo.setHost(dstNode.getName());
		if (!skipCatalog) {
			catalogProvider.persistProviderObjects(dstNode.getName(), dstNode.getId(), newSessionId, new IBMSVCSystemInfo[] { dstNodeSystemInfo });
		}
	}

	private void catalogConsistencyGroup(String rccgUniqueId, boolean skipCatalog) {
		IBMSVCRCConsistGroup grp = ibmProv.getRCConsistGroup(srcClient, rccgUniqueId, null);
		grp.setProtectionInfo(getProtectionInfo(null, null));
		grp.setSiteId(sourceNode.getSiteId());
		grp.setProviderUniqueId(sourceNode.getUniqueId());
		grp.setProviderNodeId(sourceNode.getId());
		grp.setHost(sourceNode.getName());
		grp.setReplicationTaskId(replicationTaskId);
		if (!skipCatalog) {
			catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(), newSessionId, new IBMSVCRCConsistGroup[] { grp });
		}
	}

	private void catalogDestVolume(IBMSVCVolume dstVolume, boolean skipCatalog) {
		if (dstVolume != null) {
			dstVolume.setProviderUniqueId(dstNode.getUniqueId());
			dstVolume.setSiteId(dstNode.getSiteId());
			dstVolume.setParentPrimaryKey(dstNodeSystemInfo.getPrimaryKey());
			dstVolume.setProviderNodeId(dstNode.getId());
			dstVolume.setHost(dstNode.getName());
			dstVolume.setAutoProvisionedsubPolicyName(subPolicyName);
			if (!skipCatalog) {
				catalogProvider.persistProviderObjects(dstNode.getName(), dstNode.getId(), newSessionId, new IBMSVCVolume[] { dstVolume });
			}
		}
	}

	/**
	 * Catalog the source volume protection information.
	 * @param srcVolume
	 * @param skipCatalog
	 */
	private void catalogSrcVolume(IBMSVCVolume srcVolume, boolean skipCatalog) {
		// This is the same object as srcVolume, not a copy. Its key and name are switched to the
		// original volume for persisting and restored at the end.
		IBMSVCVolume catalogSourceVolume = srcVolume;
		catalogSourceVolume.setProtectionInfo(getProtectionInfo(srcVolume, null));
		// Requires postReplication to have mapped a destination flash copy for this volume name; a
		// missing entry throws here.
		String SnpahotIds = dstFlashCopyMapping.get(srcVolume.getName()).getPrimaryKey();

		String incName = srcVolume.getName();
		String incVolPk = srcVolume.getPrimaryKey();

		// For incremental flash copy, catalog the original volume info (primaryKey).
		if (incrementalFcEnabled) {
			IBMSVCVolume actualSourceVolume = srcToIncVolMap.get(srcVolume.getPrimaryKey());
			if (actualSourceVolume != null) {
				catalogSourceVolume.setPrimaryKey(actualSourceVolume.getPrimaryKey());
				catalogSourceVolume.setName(actualSourceVolume.getName());
			}
		}
		catalogSourceVolume.getProtectionInfo().setSnapshotIds(new String[] { SnpahotIds });
		catalogSourceVolume.setProviderUniqueId(sourceNode.getUniqueId());
		catalogSourceVolume.setSiteId(sourceNode.getSiteId());
		catalogSourceVolume.setParentPrimaryKey(srcNodeSystemInfo.getPrimaryKey());
		catalogSourceVolume.setProviderNodeId(sourceNode.getId());
		catalogSourceVolume.setHost(sourceNode.getName());
		if (!skipCatalog) {
			catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(), newSessionId, new IBMSVCVolume[] { catalogSourceVolume });
		}

		// Revert back srcVolume primary key and name.
		srcVolume.setName(incName);
		srcVolume.setPrimaryKey(incVolPk);
	}

	private void catalogSrcNode(boolean skipCatalog) {
		srcNodeSystemInfo.setProtectionInfo(getProtectionInfo(null, null));
		srcNodeSystemInfo.setSiteId(sourceNode.getSiteId());
		srcNodeSystemInfo.setProviderUniqueId(sourceNode.getUniqueId());
		srcNodeSystemInfo.setName(sourceNode.getName());
		srcNodeSystemInfo.setProviderNodeId(sourceNode.getId());
		srcNodeSystemInfo.setHost(sourceNode.getName());
		if (!skipCatalog) {
			catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(), newSessionId,
					new IBMSVCSystemInfo[] { srcNodeSystemInfo });
		}
	}

	private void catalogReplicatedFlashCopy(IBMSVCVolume srcVolume, IBMSVCVolume dstVolume, IBMSVCFlashCopy dstFlashCopy,
			boolean skipCatalog) {
		// and add flash copy replica now
		dstFlashCopy.setProtectionInfo(getProtectionInfo(srcVolume, dstVolume));
		dstFlashCopy.setSiteId(dstNode.getSiteId());
		dstFlashCopy.setParentPrimaryKey(dstVolume.getPrimaryKey());

		// Construct volumeInfo
		ProtectionInfo.VolumeInfo volumeInfo = new ProtectionInfo.VolumeInfo();

		if (incrementalFcEnabled) {
			IBMSVCVolume actualSourceVolume = srcToIncVolMap.get(srcVolume.getPrimaryKey());
			if (actualSourceVolume != null) {
				volumeInfo.setPrimaryKey(actualSourceVolume.getPrimaryKey());
				volumeInfo.setName(actualSourceVolume.getName());
			}
		} else {
			volumeInfo.setName(srcVolume.getName());
			volumeInfo.setPrimaryKey(srcVolume.getPrimaryKey());
		}
		volumeInfo.setNodeName(sourceNode.getName());
		volumeInfo.setProviderNodeId(sourceNode.getId());
		volumeInfo.setSiteId(sourceNode.getSiteId());
		dstFlashCopy.getProtectionInfo().setPrimaryVolumeInfo(volumeInfo);
		dstFlashCopy.setRecoveryPoint(getRecoveryPointPk(srcVolume));
		dstFlashCopy.setProviderNodeId(dstNode.getId());
		dstFlashCopy.setHost(dstNode.getName());
		if (!skipCatalog) {
			catalogProvider.persistProviderObjects(dstNode.getName(), dstNode.getId(), newSessionId, new IBMSVCFlashCopy[] { dstFlashCopy });
		}
	}

	/**
	 * Will be the same for the replicas and/or snapshot so need to have the same recovery point information for all of them.
	 * Catalog this bigger recovery point to indicate which volumes were recovered at that point in time.
	 *
	 * @param srcVolume
	 */
	public void catalogRecoveryPoint(IBMSVCVolume srcVolume, boolean skipCatalog) {
		RecoveryPoint rp = getRecoveryPoint(srcVolume);
		if (!skipCatalog) {
			catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(), newSessionId, new RecoveryPoint[] { rp });
		}
	}

	/**
	 * Gets unique primary key for the recovery point which is combination of policy name and taskcontext session ID.
	 *
	 * @param srcVolume
	 *
	 * @return
	 */
	private String getRecoveryPointPk(IBMSVCVolume srcVolume) {
		// Null until postReplication has mapped the destination flash copy, so protection info
		// built during replicateData carries no recovery point.
		if (dstFlashCopyMapping.get(srcVolume.getName()) != null) {
			// The GUID combines policy name, id and type with the session id and the flash copy
			// key. The same flash copy in the same session always gives the same recovery point
			// key.
			return GuidGenerator.generateGUID(policyName + taskContext.getJobsessionContext().getPolicySnapshot().getId() + taskContext.getJobsessionContext().getPolicySnapshot().getType(),
					taskContext.getSessionId() + dstFlashCopyMapping.get(srcVolume.getName()).getPrimaryKey());
		}
		return null;
	}

	/**
	 * Gets information about a recovery point from taskcontext, policy and volume.
	 *
	 * @param srcVolume
	 *
	 * @return
	 */
	public RecoveryPoint getRecoveryPoint(IBMSVCVolume srcVolume) {
		RecoveryPoint rp = new RecoveryPoint();
		String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
		rp.setPolicyName(policyName);
		rp.setPolicyType(taskContext.getJobsessionContext().getPolicySnapshot().getType());
		rp.setPolicyId(taskContext.getJobsessionContext().getPolicySnapshot().getId());
		rp.setSubPolicyName(subPolicyName);
		rp.setSubPolicyLabel(subPolicyLabel);
		// Requires replicateData to have stored replica info under this volume name.
		if (ibmReplica.get(srcVolume.getName()).getReplicationInfo().getFreezeTime() != null) {
			rp.setProtectionTime(ibmReplica.get(srcVolume.getName()).getReplicationInfo().getFreezeTime());
		} else {
			rp.setProtectionTime(System.currentTimeMillis());
		}
		rp.setName(policyName);
		rp.setPrimaryKey(getRecoveryPointPk(srcVolume));
		return rp;
	}

	/**
	 * After replication completes, perform cleanup and catalog management.
	 */
	private void postReplication() {
		// Each relationship is finished first and its destination flash copy is read. This fills
		// dstFlashCopyMapping, which condense and catalog depend on.
		for (Map.Entry<String, ReplicationProvider> entry : replicationProvider.entrySet()) {
			ReplicationProvider prov = entry.getValue();
			ReplicationInfo replica = prov.getReplica();
			String srcVolume = entry.getKey();
			prov.doneReplication();

			// after replication we need to catalog flash copy
			IBMSVCFlashCopy fc = ibmProv.getFlashCopy(dstClient,
					replicationMapping.get(srcVolume).getPrimaryKey(),
					replica.getDestinationFlashCopyId());
			dstFlashCopyMapping.put(srcVolume, fc);
		}

		// Done with the relationship so stop tracking
		gmcgProvider.doneReplication();

		// condense old flash copies
		if (condenseInBackup == null || condenseInBackup) {
			// Condense runs unless the preference is explicitly false; a missing preference counts
			// as true.
			condense();
		}

		IBMGlobalMirrorProgressUpdate gmUpdate = (IBMGlobalMirrorProgressUpdate) taskContext.getJobsessionContext().getProperty("PROPERTY_NAME_GLOBAL_MIRROR_PROGRESS_UPDATER");
		boolean skipCatalog = false;
		// With a progress updater present, the objects are filled in but not persisted. The
		// updater receives them in afterExecution.
		if (gmUpdate != null) {
			// no need to catalogue for CS-CV
			skipCatalog = true;
		}
		catalog(skipCatalog);
	}

	private void collectReplicationStatus() {
		// pull relevant information from the replication provider
		for (Map.Entry<String, ReplicationProvider> entry : replicationProvider.entrySet()) {
			IBMReplicationInfo rep = replicationDisplay.get(entry.getKey());
			if (rep != null) {
				rep.setReplicationInfo(entry.getValue().getReplica());
			}

		}
		printProgress();
	}

	/**
	 * Loop until replication completes and print the progress info.
	 */
	private void checkStatus() {
		// Starts at Long.MAX_VALUE so the first poll never counts as unchanged. It only becomes
		// null when a previous poll reported no freeze time, which is what enables the
		// first-freeze-time exit below.
		Long previousFreezeTime = Long.MAX_VALUE;
		int count = 0;
		do {
			// For parallel replication get the status alone for the tracking volumes
			ReplicationInfo gmCVreplica = gmcgProvider.getReplica();
			Calendar startTime = gmCVreplica.getStartTime();

			logger.info("The FreezeTime is           ::::: " + gmCVreplica.getFreezeTime());
			logger.info("progres on the global mirror :::: " + gmCVreplica.getTransferProgress());
			logger.info("The previous freeze time is  :::: " + previousFreezeTime);
			logger.info("The timeout count ::::" + count);

			Long startTiming = null;

			// check for time out.
			if ((gmCVreplica != null) && ((previousFreezeTime != null) && (gmCVreplica.getFreezeTime() != null) && (previousFreezeTime.longValue() == gmCVreplica.getFreezeTime().longValue()))) {
				// Counts polls whose freeze time equals the one seen on the previous poll, and it
				// is never reset. The loop ends when the count reaches timeoutGm. At the minimum
				// of 20, with a 30 second sleep, that is at least 20 × 30 s = 600 s without a new
				// freeze time, after which the replication is finished anyway.
				count++;
			}

			if (startTime != null) {
				startTiming = startTime.getTimeInMillis();
				logger.info("The epoch start time )is :::::::: " + startTiming);
			}

			logger.info("IBMSVC Replication skipWait: " + skipWait);
			// With skipWait the first poll finishes the replication at once, without waiting for
			// any freeze time.
			if (skipWait) {
				LogUtil.jobLog(
						logger,
						messageSource
								.getMessage(XSBEnv.getLogLocale(), LogMessages.GMCG_REPLICATION_ENDED,
										new Object[] { sourceNode.getName(), dstNode.getName() }));
				postReplication();
				return;
			}

			// The freeze time was absent on the previous poll and is present now, which is taken
			// as the first completed cycle.
			if (previousFreezeTime == null && gmCVreplica.getFreezeTime() != null) {
				// catch the case for the first time we see the freeze time
				// but without this value being in the replica previously
				LogUtil.jobLog(
						logger,
						messageSource
								.getMessage(XSBEnv.getLogLocale(), LogMessages.GMCG_REPLICATION_ENDED,
										new Object[] { sourceNode.getName(), dstNode.getName() }));
				postReplication();
				return;
			}
			// A freeze time at or after the relationship start time means a cycle completed after
			// this run started. Both sides are compared as epoch milliseconds, so the freeze time
			// must use that unit.
			if (gmCVreplica.getFreezeTime() != null && gmCVreplica.getFreezeTime() >= startTiming) {
				// this check verifies if the freeze time has changed to current value
				LogUtil.jobLog(
						logger,
						messageSource
								.getMessage(XSBEnv.getLogLocale(), LogMessages.GMCG_REPLICATION_ENDED,
										new Object[] { sourceNode.getName(), dstNode.getName() }));
				postReplication();
				return;
			}
			// Only refreshes the console display; a completed replication has already returned
			// above.
			collectReplicationStatus();

			// If job is canceled, abort the data transfer and exit.
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				LogUtil.jobLog(logger,
						messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ABORTING_DATA_TRANSFER));
				// abort and clean up target volumes created
				gmcgProvider.abortTransfer(false, false);
				LogUtil.jobLog(logger,
						messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ABORTED_DATA_TRANSFER));
				return;
			}

			// Space is rechecked on every poll. A quota failure aborts the group transfer and
			// rethrows, so next() records it as a failure.
			try {
				ensureQuotaSize();
			} catch (Exception e) {
				// Unable to obtain quota for additional luns. Stop the task
				logger.error("Space check: " + e.getMessage());
				LogUtil.jobLog(logger,
						messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ABORTING_DATA_TRANSFER));
				gmcgProvider.abortTransfer(false, false);
				LogUtil.jobLog(logger,
						messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ABORTED_DATA_TRANSFER));
				throw e;
			}
			try {
				Thread.sleep(30000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Taken after the sleep so the next poll compares against this poll's freeze time.
			previousFreezeTime = gmCVreplica.getFreezeTime();
		} while (count != timeoutGm);
		// timed out waiting for a new freeze time; finish the replication
		postReplication();
	}

	/**
	 * Delete all flashcopies associated with destination volume
	 * @param dstVolume
	 */
	private void deleteTargetVolumeFlashCopies(IBMSVCVolume dstVolume) {
		IBMSVCFlashCopy[] fcs = ibmProv.getFlashCopies(dstClient, dstVolume.getPrimaryKey());
		if (fcs != null) {
			for (IBMSVCFlashCopy fc : fcs) {
				try {
					// Only mappings that are still active are force stopped; idle_or_copied and
					// stopped mappings go straight to deletion.
					if (!fc.getStatus().equals("idle_or_copied") && !fc.getStatus().equals("stopped")) {
						IBMSVCFlashCopyStopParam fcparam = new IBMSVCFlashCopyStopParam();
						fcparam.setForce(true);
						ibmProv.stopFlashCopy(dstClient, fc.getPrimaryKey(), true, fcparam);
					}
				} catch (Exception e) {
					logger.error(e.getMessage());
				}

				// Each step has its own try, so a failed stop or delete does not skip the
				// remaining steps or mappings.
				try {
					IBMSVCFlashCopyDeleteParam param = new IBMSVCFlashCopyDeleteParam();
					param.setForce(true);
					ibmProv.deleteFlashCopy(dstClient, fc.getPrimaryKey(), param);
				} catch (Exception e) {
					logger.error(e.getMessage());
				}

				// The target volume of each mapping is deleted as well.
				try {
					IBMSVCVolumeDeleteParam param = new IBMSVCVolumeDeleteParam();
					param.setForce(true);
					ibmProv.deleteVolume(dstClient, fc.getTargetVolumeId(), param);
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}
		}
	}

	/**
	 * Delete target volume and associated flash copies.
	 * @param dstVolume
	 */
	private void destroyTargetVolume(IBMSVCVolume dstVolume) {
		// If the volume cannot be read, it is taken as never created, and nothing else is removed,
		// including the catalog record.
		try {
			// verify
			ibmProv.getVolume(dstClient, dstVolume.getPrimaryKey());
		} catch (Exception e) {
			// if the volume was not created no need to clean up further
			logger.info("Failed to delete the lun:" + dstVolume.getName());
			return;
		}
		// Mappings are removed before the volume they use.
		deleteTargetVolumeFlashCopies(dstVolume);

		try {
			IBMSVCVolumeDeleteParam param = new IBMSVCVolumeDeleteParam();
			param.setForce(true);
			ibmProv.deleteVolume(dstClient, dstVolume.getPrimaryKey(), null);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		// Removes the catalog record along with all its versions.
		removeObjectWithPk(new IBMSVCVolume(), dstVolume.getPrimaryKey());
	}

	/**
	 * Static synchronized locks the class object, the same lock globalWait uses. Replica creation
	 * in every instance therefore waits for any running two second pause, and the reverse.
	 */
	private static synchronized ReplicationInfo createReplica(ReplicationProvider provider) {
		// replica creation is serialized across tasks
		ReplicationInfo info = provider.createReplica();
		return info;
	}

	/**
	 * Polls a stand-alone replica until the transfer completes, is skipped or
	 * the job is cancelled.
	 */
	private void checkStatusStandAlone(ReplicationProvider provider, IBMSVCVolume srcVolume, IBMSVCVolume dstVolume) {

		// localfreezeTime stays 0, so any positive freeze time counts as completion, as does 100
		// percent progress. With skipWait the loop ends on the first poll.
		long lastTransferProgress = 0;
		long localfreezeTime = 0;
		// For parallel replication get the status alone for the tracking
		// volumes
		while (true) {
			ReplicationInfo gmCVreplica = provider.getReplica();

			printReplicationStatus(srcVolume.getName(), gmCVreplica.getTransferProgress());

			logger.info("IBMSVC Replication skipWait: " + skipWait);
			if (skipWait) {
				LogUtil.jobLog(logger,
						messageSource
								.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_ENDED,
										new Object[] { sourceNode.getName(), srcVolume.getName(), dstNode.getName(),
												dstVolume.getName() }));
				// done with the replication
				provider.abortTransfer(true, true);
				break;
			}

			if ((gmCVreplica.getFreezeTime() != null && gmCVreplica.getFreezeTime() > localfreezeTime)
					|| gmCVreplica.getTransferProgress() == 100) {
				LogUtil.jobLog(logger,
						messageSource
						.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_ENDED,
										new Object[] { sourceNode.getName(), srcVolume.getName(), dstNode.getName(),
												dstVolume.getName() }));
				provider.abortTransfer(true, true);
				break;
			}

			// If job is canceled, abort the data transfer and exit.
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				LogUtil.jobLog(logger,
						messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ABORTING_DATA_TRANSFER));
				// abort and clean up target volumes created
				provider.abortTransfer(false, false);
				LogUtil.jobLog(logger,
						messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ABORTED_DATA_TRANSFER));
				break;
			}

			if (lastTransferProgress < gmCVreplica.getTransferProgress()) {
				lastTransferProgress = gmCVreplica.getTransferProgress();
			}

			try {
				ensureQuotaSize();
			} catch (Exception e) {
				// Unable to obtain quota for additional luns. Stop the task
				logger.error("Space check: " + e.getMessage());
				LogUtil.jobLog(logger,
						messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ABORTING_DATA_TRANSFER));
				provider.abortTransfer(false, false);
				LogUtil.jobLog(logger,
						messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ABORTED_DATA_TRANSFER));
				throw e;
			}
			try {
				Thread.sleep(30000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handle non-consistency group manual replications.
	 * @param provider
	 * @param replicationInfo
	 * @param srcVolume
	 * @param dstVolume
	 */
	private void replicateStandAlone(ReplicationProvider provider, IBMReplicationInfo replicationInfo, IBMSVCVolume srcVolume,
			IBMSVCVolume dstVolume) {

		// if we fail to create the replica here we could leave
		// destination volumes which could block quota space
		// if that happens we should try cleaning it up.
		try {
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CREATING_REPLICA);
			printTaskCurrentAction(msg);

			// set the consistency group to null as this is NOT CS-CV
			replicationInfo.getReplicationInfo().setConsistencyGrpId(null);

			// this sets the replica to the correct value to do the manual
			// interation
			provider.updateReplicataInfo(replicationInfo.getReplicationInfo());

			// create - is done
			createReplica(provider);

			// update is done prior to prepare
			provider.updateReplica();
		} catch (Exception e) {
			// A replica that cannot be created leaves a target volume that counts against quota,
			// so the volume is removed before rethrowing.
			destroyTargetVolume(dstVolume);
			throw e;
		}

		// Cataloged before the wait, so the relationship is on record even if the wait throws.
		catalogReplica(replicationInfo);
		checkStatusStandAlone(provider, srcVolume, dstVolume);

		// now that we have replicated the replica needs to be ready to accept a new source
		replicationInfo.getReplicationInfo().setConsistencyGrpId(gmcgIBMReplicationInfo.getReplicationInfo().getConsistencyGrpId());
		// After the one-off transfer the relationship gets the group id again, so it is updated as
		// part of the group from then on.
		provider.updateReplicataInfo(replicationInfo.getReplicationInfo());
		provider.updateReplica();
	}

	private void replicateData(IBMSVCVolume srcVolume, IBMSVCVolume dstVolume) throws Exception {
		// Do the replica
		LogUtil.jobLog(logger,
				messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATING_DATA, new Object[] {
						sourceNode.getName(), srcVolume.getName(), dstNode.getName(), dstVolume.getName() }));
		IBMReplicationInfo replicationInfo = getReplicaInformation(srcVolume, dstVolume);
		// for catalogging later
		ibmReplica.put(srcVolume.getName(), replicationInfo);
		replicationDisplay.put(srcVolume.getName(), replicationInfo);

		ReplicationProvider provider = replicationFactory.getProvider(replicationInfo.getReplicationInfo());
		// Registered per source volume name; postReplication and the status display iterate this
		// map.
		replicationProvider.put(srcVolume.getName(), provider);

		// get the replica information
		ReplicationInfo replica = null;
		try {
			// A missing relationship may throw here. That is treated like null and leads to
			// creation below.
			replica = provider.getReplica();
		} catch (Exception e) {
			// now OK since the relationship may not have been created yet
			logger.info("Get replica error: " + e.getMessage());
		}

		Calendar srcDateTime = ibmProv.getSystemTime(srcClient);
		int srcTime = srcDateTime.getTimeZone().getRawOffset();
		Calendar dstDateTime = ibmProv.getSystemTime(dstClient);
		int dstTime = dstDateTime.getTimeZone().getRawOffset();
		// Only the raw time zone offsets are compared, and a difference is only logged.
		if (srcTime != dstTime) {
			logger.warn("Time at Source server (" + srcDateTime.getTime() + ") is different from Destination Server (" + dstDateTime.getTime() + " )." );
		}
		logger.info(" Time on Source : " + srcDateTime.getTime());
		logger.info(" Time on destination :" + dstDateTime.getTime());

		// create a new replica if one does not exist
		if (replica == null) {
			// If we created the CG we should add the replications to it
			// otherwise we should do a manual replication
			if (createdCG) {
				// at this replica is updated and we can create a new one
				// NEEDS to be added to the CG
				try {
					String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CREATING_REPLICA);
					printTaskCurrentAction(msg);
					// The replica parameters are built for replica
					replica = createReplica(provider);
				} catch (Exception e) {
					// if the replica can-not be created we should remove
					// the target volume
					destroyTargetVolume(dstVolume);
					throw e;
				}
				// Catalogging can wait until we have completed
				// replication
				catalogReplica(replicationInfo);
			} else {
				// This replica is not part of a consistent group so we do a
				// manual replication sequence of updating, starting preparing
				// and replicating.
				replicateStandAlone(provider, replicationInfo, srcVolume, dstVolume);
			}
		} else {
			// there is a replica use to replicate
			// get the replica possibly without the consistency group.
			// need to do this either way because we need to ensure we have
			// properly done this
			provider.updateReplica();
		}
	}

	/**
	 * Always returns an empty list.
	 *
	 * @param item
	 *
	 * @return result - List of JobTaskParameters
	 */
	@Override
	public List<JobTaskParameters> consume(Object item) {
		return new ArrayList<>();
	}

	/**
	 * Perform the cleanup from the global mirror
	 */
	@Override
	public void afterExecution(XSBStatus status) {

		boolean success = true;

		try {

			// Clears the current action and closes both sessions before working out the outcome.
			printTaskCurrentAction(null);
			destroyIBMSession(srcClient);
			destroyIBMSession(dstClient);

			emptyReplicationStatus();

			// The outcome depends only on failedVolumes; partially successful volumes still count
			// as completed.
			if (failedVolumes.size() > 0) {
				sti.setExecutionResult(XSBStatus.FAILED);
				status = XSBStatus.FAILED;
				success = false;
			} else {
				sti.setExecutionResult(XSBStatus.COMPLETED);
				status = XSBStatus.COMPLETED;
			}

			SummaryTaskInfo.AdditionalInfo info = new SummaryTaskInfo.AdditionalInfo();
			info.setFailedObjects(failedVolumes);
			info.setPartiallySuccessfulObjects(partiallySuccessfulVolumes);
			info.setType("Volumes");
			List<SummaryTaskInfo.AdditionalInfo> infoList = new ArrayList<>();
			infoList.add(info);
			sti.setAdditionalInfo(infoList);
			JobAndTaskContextUtils.addSummaryTaskInfo(taskContext, sti);

			StringBuilder errMsg = new StringBuilder();
			for (Map.Entry<String, String> entity : failedVolumes.entrySet()) {
				if (errMsg.length() > 0) {
					errMsg.append("|");
				}
				errMsg.append(entity.getValue());
			}
			String lastErrorMessage = null;
			if (errMsg.length() > 0) {
				lastErrorMessage = errMsg.toString();
			}

			LifeCyclePolicyHelper policyHelper = policyHelperFactory.getLifeCyclePolicyHelper(null, null);
			policyHelper.stopTask(taskContext, status, lastErrorMessage, getProtectionTaskInfoPrimaryKey());
			catalogTaskInfo(status.name());
		} finally {
			// Runs even if the reporting above throws, so the progress updater always gets the
			// completion callback with the success flag as computed so far.
			IBMGlobalMirrorProgressUpdate gmUpdate = (IBMGlobalMirrorProgressUpdate) taskContext.getJobsessionContext().getProperty("PROPERTY_NAME_GLOBAL_MIRROR_PROGRESS_UPDATER");
			if (gmUpdate != null) {
				// build destination information.
				List<GlobalMirrorCGDestinationInfo.MirrorInfo> destInfos = new ArrayList<GlobalMirrorCGDestinationInfo.MirrorInfo>();
				for (Iterator<Map.Entry<String, IBMSVCVolume>> iterator = selectedVolumes.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<String, IBMSVCVolume> entry = iterator.next();
					IBMSVCVolume srcVolume = entry.getValue();
					IBMSVCVolume dstVolume = replicationMapping.get(srcVolume.getName());
					IBMSVCFlashCopy fc = dstFlashCopyMapping.get(srcVolume.getName());
					GlobalMirrorCGDestinationInfo.MirrorInfo info = new GlobalMirrorCGDestinationInfo.MirrorInfo();
					info.setDstFlashCopy(fc);
					info.setDstVolume(dstVolume);

					// These information will be used for reporting any errors (in case of failures).
					// When we fail, catalog code will not get called. In this case,
					// we should supply the original source information instead of the flash copy
					// input source (which may be incremental flash copy volume name).
					if (incrementalFcEnabled) {
						srcVolume = srcToOriginalVolMap.get(entry.getKey());
					}
					info.setSrcVolume(srcVolume);
					destInfos.add(info);
				}

				GlobalMirrorCGDestinationInfo info = new GlobalMirrorCGDestinationInfo(dstNodeSystemInfo, destInfos);
				// a task that failed before it reached the source array has no system info yet
				gmUpdate.globalMirrorCGCompleted(srcNodeSystemInfo == null ? null : srcNodeSystemInfo.getPrimaryKey(),
						(String) taskContext.getParameters().getParameter("REPLICATION_TASKID"), success, info);
			}
		}
	}

	private void catalogConsistencyGroup(IBMSVCFCConsistGroup consistencyGroup) {
		// catalogging the consistency group
		if (consistencyGroup != null) {
			// The group is reloaded by key before its node details are set and it is cataloged.
			IBMSVCFCConsistGroup grp = ibmProv.getFCConsistGroup(srcClient, consistencyGroup.getPrimaryKey(), null);
			grp.setSiteId(sourceNode.getSiteId());
			grp.setProviderNodeId(sourceNode.getId());
			grp.setProviderUniqueId(sourceNode.getUniqueId());
			grp.setParentPrimaryKey(sourceNode.getUniqueId());
			grp.setHost(sourceNode.getName());
			catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(), new IBMSVCFCConsistGroup[] { grp });
		}
	}

	/**
	 * Catalogs a freshly created incremental flash copy volume.
	 *
	 * @param sourceVolumePk
	 * @param ibmIncFcVolInfo
	 * @param storageServerName
	 * @param storageServerId
	 * @param incFcPk
	 */
	private void setIncFlashCopyVolumeInfo(String sourceVolumePk, IBMIncVolumeInfo ibmIncFcVolInfo,
			String storageServerName, String storageServerId, String incFcPk) {

		// Check if the flash copy volume exists information in the catalog.
		boolean isFreshlyCreated = ibmIncFcVolInfo.isFreshlyCreated();
		String jobId = taskContext.getJobsessionContext().getJobId();
		String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
		// Only newly created incremental volumes are cataloged; existing ones keep the record they
		// already have.
		if (isFreshlyCreated) {
			Map<String, String> newJobIdAndPolName = new HashMap<String, String>();
			Map<String, String> newJobIdAndSubPolicyName = new HashMap<String, String>();
			newJobIdAndSubPolicyName.put(jobId, subPolicyName);

			// Create new incremental flash copy volume and catalog
			IBMIncFlashCopyVolume ibmIncFcVol = new IBMIncFlashCopyVolume();
			ibmIncFcVol.setVolumeName(ibmIncFcVolInfo.getIncVolume().getName());
			ibmIncFcVol.setIncVolumePk(ibmIncFcVolInfo.getIncVolume().getPrimaryKey());
			ibmIncFcVol.setNodeName(storageServerName);
			ibmIncFcVol.setNodeId(sourceNode.getId());

			ibmIncFcVol.setPolicy_jobIds(new String[] { jobId });
			ibmIncFcVol.setSourceVolumePk(sourceVolumePk);
			ibmIncFcVol.setPrimaryKey(incFcPk);
			ibmIncFcVol.setJobIdsAndSubPolicyNames(newJobIdAndSubPolicyName);

			if (policyName != null) {
				newJobIdAndPolName.put(jobId, policyName);
				ibmIncFcVol.setJobIdAndPolicyNames(newJobIdAndPolName);
			}

			catalogIBMIncFCVolume(ibmIncFcVol);
		}
	}

	private boolean isJobIdAndPolicyNamesPresent(IBMIncFlashCopyVolume incFcvol) {
		Map<String, String> jobidanspolicynames = incFcvol.getJobIdAndPolicyNames();
		String currentJobId = taskContext.getJobsessionContext().getJobId();
		String currentPolName = taskContext.getJobsessionContext().getPolicySnapshot().getName();

		if (jobidanspolicynames == null) {
			return false;
		}

		String policyName = jobidanspolicynames.get(currentJobId);
		if ((policyName != null) && currentPolName.equals(policyName)) {
			return true;
		}

		return false;
	}

	private void catalogIBMIncFCVolume(IBMIncFlashCopyVolume incFcVol) {
		updateIbmIncInfoAlreadyCataloged(incFcVol);
		catalogProvider.persistProviderObjects(null, incFcVol.getNodeName(), new IBMIncFlashCopyVolume[] { incFcVol });
	}

	/**
	 * Removes catalog entries for the same incremental flash copy volume and job.
	 *
	 * @param incFcVol
	 */
	private void updateIbmIncInfoAlreadyCataloged(IBMIncFlashCopyVolume incFcVol) {
		String jobId = taskContext.getJobsessionContext().getJobId();
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("volumeName", "=", incFcVol.getVolumeName());
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		// At most 1024 entries are read for the check, but the delete below uses the same filter
		// and removes every match.
		List<IBMIncFlashCopyVolume> incFcInfo = catalogProvider.query(new IBMIncFlashCopyVolume(), filterString, null, 0, 1024, FilterCriteria.CollectionCriteria.BASEONLY.name());

		if ((incFcInfo != null) && !incFcInfo.isEmpty()) {
			// Front end is having an issue when there are two entries for the
			// same volume name or in other words we are unable to identify a
			// primary key for an item, the selection made is ignored
			catalogProvider.delete(new IBMIncFlashCopyVolume(), filterString, FilterCriteria.CollectionCriteria.BASEONLY.name());
		}
	}

	private List<String> getAlreadyExistingPolicyJobId(String[] alreadyExistingJobIds, String jobId) {
		List<String> newJobIdList = new ArrayList<String>();
		if (!newJobIdList.contains(jobId)) {
			newJobIdList.add(jobId);
		}

		return newJobIdList;
	}

	/**
	 * Catalogs the job task information (since multiple tasks can run to backup source policy objects).
	 */
	private void catalogTaskInfo(String status) {
		boolean lastRunIsCreatedByyEcx = false;
		String cgId = null;
		ProtectionTaskInfo protectionTaskInfo = catalogProvider.getLatestProtectionTaskInstance(taskContext.getJobsessionContext().getJobId(), subPolicyName, null, null);
		SubPolicyStatus policyStatus = null;
		if (protectionTaskInfo != null) {
			policyStatus = protectionTaskInfo.getPolicyStatus();
			cgId = protectionTaskInfo.getConsistencyGroupId();
			// A previous record without a primary key is removed so it cannot remain beside the
			// new one.
			if (protectionTaskInfo.getPrimaryKey() == null) {
				// Remove protection task info without primary key.
				catalogProvider.deleteProtectionTaskInstance(taskContext.getJobsessionContext().getJobId(), subPolicyName);
			}

			// An existing status keeps its earlier run time; only the status text is replaced.
			if (policyStatus == null) {
				policyStatus = new SubPolicyStatus();
				policyStatus.setCurrentRunTime(protectionTime);
			}
			policyStatus.setCurrentStatus(status);
		} else {
			policyStatus = new SubPolicyStatus();
			policyStatus.setCurrentStatus(status);
			policyStatus.setCurrentRunTime(protectionTime);
		}

		ProtectionTaskInfo jInfo = new ProtectionTaskInfo();
		jInfo.setPolicyId(taskContext.getJobsessionContext().getPolicySnapshot().getId());
		jInfo.setPolicyName(taskContext.getJobsessionContext().getPolicySnapshot().getName());
		jInfo.setSubPolicyName(subPolicyName);
		jInfo.setSubPolicyLabel(subPolicyLabel);
		jInfo.setSubPolicyType(subPolicyType);
		jInfo.setSubPolicySubType(subPolicySubType);
		jInfo.setProtectionTime(protectionTime);
		jInfo.setParentSubPolicyName(jobHelper.getParentSubPolicyName(jInfo.getSubPolicyName()));
		jInfo.setParentSubPolicyType(jobHelper.getSubPolicyType(jInfo.getParentSubPolicyName()));
		jInfo.setStatus(status);
		// Passing null returns the labels cached by earlier getSnapPrefixes calls, or an empty
		// list if none were loaded.
		jInfo.setPolicyLabels(getSnapPrefixes(null));
		jInfo.setJobId(taskContext.getJobsessionContext().getJobId());
		jInfo.setPolicyStatus(policyStatus);
		jInfo.setName(jInfo.getPolicyName() + "(" + jInfo.getSubPolicyName() + ":" + sourceNode.getName() + ")");
		jInfo.setPrimaryKey(getProtectionTaskInfoPrimaryKey());

		if (consistencyGrpEnabled) {
			if (incrementalFcEnabled) {
				jInfo.setConsistencyGroupId(incFcConsistencyGroup.getPrimaryKey());
				jInfo.setConsistencyGroupName(incFcConsistencyGroup.getName());

				if (isIncFcCgExistForPolicy) {
					lastRunIsCreatedByyEcx = isExistingCreatedByECX(incFcConsistencyGroup.getPrimaryKey(), incFcConsistencyGroup.getName());
				}
				// For incremental runs whose earlier task record holds a group id, ownership is
				// inherited if any cataloged task claimed creating that group. Otherwise the group
				// counts as created here only when none existed for the policy before this run.
				// Non-incremental groups always count as created here.
				boolean isCreatedByEcx = (cgId != null) ? lastRunIsCreatedByyEcx : !isIncFcCgExistForPolicy;
				jInfo.setCGCreatedByEcx(isCreatedByEcx);
			} else {
				jInfo.setCGCreatedByEcx(true);
			}
		}

		catalogProvider.deleteProtectionTaskInstance(jInfo.getJobId(), subPolicyName);
		catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(), new ProtectionTaskInfo[] { jInfo });
	}

	/**
	 * Finds out whether the existing consistency group was created by ECX.
	 *
	 * @param cgId
	 * @param cgName
	 * @return
	 */
	private boolean isExistingCreatedByECX(String cgId, String cgName) {
		String currentJobId = taskContext.getJobsessionContext().getJobId();
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("consistencyGroupId", "=", cgId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "consistencyGroupName", "=", cgName);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		// Looks through up to 2048 task records, with all versions included.
		List<ProtectionTaskInfo> jInfos = catalogProvider.query(new ProtectionTaskInfo(), filterString, null, 0, 2048, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		if (jInfos != null) {
			for (ProtectionTaskInfo jInfo : jInfos) {
				if (jInfo.isCGCreatedByEcx()) {
					return true;
				}
			}
		}
		return false;
	}

	private String getIncSnapPrefix() {
		Long policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId();
		String incSnapPrefix = jobHelper.getIncSnapshotPrefix(subPolicyId, policyId);
		return incSnapPrefix;
	}
}
