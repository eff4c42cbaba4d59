/*
 * Replicates one source LUN to a destination storage array for a replication sub-policy, as a
 * prototype-scoped Spring chunk executor. beforeExecution reads the sub-policy parameters and
 * fetches both nodes from the controller's REST endpoint. It then opens an array session to each
 * node and either reuses the destination LUN from the latest cataloged replication instance or
 * auto-provisions a LUN in the pool with the most free space. next hands out a single work item;
 * process creates or updates the replica, polls until the transfer ends, snapshots the
 * destination, catalogs the results and condenses by retention. afterExecution deletes an
 * auto-provisioned LUN that never became part of a replica, closes both sessions and reports the
 * status. Failures collect in failedVolumes, and any entry there stops next from producing work.
 */
package com.seldevel.ecx.serviceprovider.protection.emcvnx.lifecycle.replication;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClientParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCondenseReq;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunDeleteParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPool;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSystemInfo;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXVmwareLunCreateAndModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.LunParameters;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;
import com.seldevel.ecx.emcvnxprovider.type.ReplicationParameters;
import com.seldevel.ecx.serviceprovider.protection.emcvnx.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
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
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.EMCMisc;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.EMCVNXProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.ServiceProviderConstants;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.AggregateFreeSpaceError;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidAttemptToStarttheJob;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.MirrorDestinationVolumeChangedException;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.EMCVNXReplicationDestinationInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.EMCVNXReplicationProgressUpdate;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.EMCVNXVolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.LifeCyclePolicyHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.EMCVNXVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.type.EMCVNXReplicationInfo;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.syncsort.dp.xsb.serviceprovider.replication.ReplicationFactory;
import com.syncsort.dp.xsb.serviceprovider.replication.ReplicationProvider;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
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
 * Prototype scope gives each task its own instance, and the mutable fields below hold that one
 * task's state across beforeExecution, process and afterExecution.
 */
@Component("emcVNXReplicationChunkExecutor")
@Scope("prototype")
public class ReplicationChunkExecutor implements ChunkExecutor {
	private static final Logger logger = LoggerFactory.getLogger(ReplicationChunkExecutor.class.getSimpleName());
	private TaskContext taskContext;
	/**
	 * Default prefix for generated target volume names when the sub-policy gives no volume label;
	 * the trailing underscore separates it from the unique id appended after it.
	 */
	private static final String GMVOLUMELABEL = ServiceProviderConstants.SNAPSHOT_NAME_PREX + "_";
	/**
	 * Path segment for node lookups: getNodeURL builds base + "/api/emcvnx/" + nodeId + "/".
	 */
	private static final String EMCVNX_ENDPOINT = "/api/emcvnx/";
	/**
	 * Description set on every LUN and snapshot this executor creates.
	 */
	private static final String DESCR = "Lun created by ECX";
	/**
	 * Relationship names, target volume names and snapshot names are all cut to at most 63
	 * characters.
	 */
	private static final int MAX_NAME_LENGTH = 63;
	
	/**
	 * Injected from configuration and used as the leading part of new relationship names in
	 * getRelationshipName; setVOLPREFIX can replace it.
	 */
	@Value("${protection.emcvnx.VOLPREFIX}")
	private String VOLPREFIX;
	
	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private EMCVNXVolumeHelperFactory emcVnxVolumeHelperFactory;
	@Autowired
	private CatalogFactory catalogFactory;
	@Autowired
	private LifeCyclePolicyHelperFactory policyHelperFactory;
	@Autowired
	private ReplicationFactory replicationFactory;
	@Autowired
	private EMCMisc emcMisc;
	@Autowired
	private EMCVNXProvider emcVnxProv;
	/**
	 * Obtained at the end of beforeExecution from the built replication info. Each early return in
	 * beforeExecution first records a failure, so next yields no item and process never runs with
	 * this still null.
	 */
	private ReplicationProvider provider;

	private String policyName;
	/**
	 * Set by the first next call so that the task produces exactly one work item.
	 */
	private boolean processed = false;
	private ProtectionJobHelper jobHelper;
	private ProtectionCatalogProviderContext catalogProvider;
	private String subPolicyName;
	private String subPolicyId;
	private String subPolicyType;
	private String subPolicySubType;
	private String subPolicyLabel;
	private SummaryTaskInfo sti;
	/**
	 * Loaded lazily by getAnyURL and replaced by getDestinationInformation.
	 */
	private Map<String, Object> destinationTarget = null;
	private List<Object> destinationResources = null;
	private EMCVNXLun srcVolume;
	/**
	 * Snapshot label prefixes, computed once by getSnapPrefixes and reused for the rest of the
	 * task.
	 */
	private Set<String> snapLabels;
	private EMCVNXProviderNode dstNode;
	/**
	 * Destination pool; null means none has been chosen yet, and autoProvisionStorage fails the
	 * volume if it is still null after the automatic pick.
	 */
	private EMCVNXPool dstSGPool = null;
	private EMCVNXLun dstVolume = null;
	private SessionIdentifier platformSession;
	/**
	 * Keyed by source volume name, or by the source primary key when the volume could not be
	 * loaded. Any entry makes next return null and afterExecution report FAILED.
	 */
	Map<String, String> failedVolumes = new HashMap<>();
	/**
	 * Holds volumes whose snapshot condense on the array failed; they are reported but do not fail
	 * the task.
	 */
	private final Map<String, String> partiallySuccessfulVolumes = new HashMap<>();
	/**
	 * Latest cataloged replication for this source volume; null means this is its first
	 * replication, so a target LUN is auto-provisioned.
	 */
	private EMCVNXReplicationInfo emcVnxReplicaLatestInstance = null;
	private TaskStatusUpdater taskStatusUpdate;
	@Autowired
	private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;
	private EMCVNXProviderNode sourceNode;
	private EMCVNXClient srcClient;
	private EMCVNXClient dstClient;
	private EMCVNXSnapshot dstSnapshot;
	/**
	 * Current replica state from the provider; it stays null until a read succeeds, and
	 * replicateData treats null as no replica existing yet.
	 */
	private ReplicationInfo replica = null;
	private EMCVNXSystemInfo srcNodeSystemInfo = null;
	private EMCVNXSystemInfo dstNodeSystemInfo = null;
	/**
	 * True from the moment a target LUN is created until createReplica succeeds; afterExecution
	 * deletes the LUN while this is still true.
	 */
	private boolean autoProvisioned = false;
	private String srcVolumePk = null;
	/**
	 * Session id under which every catalog object of this task is persisted.
	 */
	private long newSessionId = 0;
	/**
	 * Built by populateReplicaInformation; it carries the live source and destination clients
	 * except while it is being persisted.
	 */
	private EMCVNXReplicationInfo emcVnxReplica;
	/**
	 * Cached by getSnapshotName so that every call within the task returns the same snapshot name.
	 */
	private String snapShotName = null;

	/**
	 * Storage workflow name passed to the quota checks.
	 */
	private String swfName;
	
	/**
	 * Shows the sub-policy label, or the name when the label is null. getSourcePolicyInformation
	 * falls back to the name before this is called, so the label branch is the one normally taken.
	 */
	void printTaskSourceInfo() {
		String key;
		if (subPolicyLabel == null) {
			key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_SUBPOLICY_NAME);
			taskStatusUpdate.setStatus(key, subPolicyName);
		} else {
			key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_SUBPOLICY_LABEL);
			taskStatusUpdate.setStatus(key, subPolicyLabel);
		}
		taskStatusUpdate.sendStatusUpdate();
	}

	/**
	 * A null message removes the "processing" entry instead of setting it; afterExecution uses
	 * this to clear the line.
	 */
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

	/**
	 * Loads the destination target from the "subpolicyName" task parameter on first use, so that
	 * the controller URL can be built before getDestinationInformation has run.
	 */
	private String getAnyURL() {

		if (destinationTarget == null) {
			destinationTarget = jobHelper.getDestinationTarget((String) taskContext.getParameters().getParameter("subpolicyName"));
		}
		return jobHelper.getHref(destinationTarget);

	}

	/**
	 * Builds controller base + "/api/emcvnx/" + nodeId + "/" and passes it through
	 * HttpUtil.replaceHttpsWithHttp.
	 */
	private String getNodeURL(String nodeId) {
		return HttpUtil.replaceHttpsWithHttp(getendeavourURL() + EMCVNX_ENDPOINT + nodeId + "/");
	}

	/**
	 * Resolves the source node through the controller and opens the source array session. A cancel
	 * request returns before any session is opened. srcNodeSystemInfo later becomes the catalog
	 * parent of the source volume.
	 */
	private void getNodeAndCreateSession() {
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.GET_SOURCE_NODE_INFO);
		printTaskCurrentAction(msg);
		
		String srcNodeID = (String) taskContext.getParameters().getParameter("SOURCE_NODEID");
		String nodeURL = getNodeURL(srcNodeID);
		
		sourceNode = getNodeInfoFromController(nodeURL);
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            return;
        }
        
        srcClient = createEMCVNXSession(sourceNode);
        
        this.srcNodeSystemInfo = this.emcVnxProv.getSystemInfo(srcClient);
	}

    /**
     * Connects with the host address and the credentials that getNodeInfoFromController copied
     * onto the node. The caller owns the connection and releases it with destroyEMCVNXSession, as
     * afterExecution does for both clients.
     */
    public EMCVNXClient createEMCVNXSession(EMCVNXProviderNode node) {

    	EMCVNXClientParam client = new EMCVNXClientParam(node.getHostAddress(), node.getUsername(), node.getPassword());
        EMCVNXClient conn = emcVnxProv.createConnection(client);
        
        return conn;
    }

    /**
     * Tolerates null so that afterExecution can call it even when setup stopped before a session
     * was opened.
     */
    public void destroyEMCVNXSession(EMCVNXClient client) {
        if (client != null) {
        	emcVnxProv.destroyConnection(client);
        }
    }

	/**
	 * Opens the session before the LUN lookup because getLun needs srcClient. A missing LUN
	 * throws; beforeExecution catches this and records the failure under the source primary key.
	 */
	private void getSourceInformation() {
		
		getNodeAndCreateSession();
		
		srcVolume = emcVnxProv.getLun(srcClient, srcVolumePk);
		
		if (srcVolume == null) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_STATE)+" (source volume info not found)";
			throw new InvalidAttemptToStarttheJob(message);
		}

		LifeCyclePolicyHelper policyHelper = policyHelperFactory.getLifeCyclePolicyHelper(null, null);
		// The task is started under the key built from the now-loaded source volume.
		policyHelper.startTask(taskContext, getProtectionTaskInfoPrimaryKey());

		logger.info("Source volume name: (" + srcVolume.getName() + ") ID(" + srcVolume.getPrimaryKey() + ")");
		logger.info("Source node: (" + sourceNode.getName() + ") ProvID(" + srcVolume.getProviderNodeId() + ")");

		printTaskSourceInfo();
	}

	/**
	 * Reads the policy and sub-policy parameters. srcVolumePk must be set before
	 * getSourceInformation runs, because the LUN lookup and the task key both use it.
	 */
	private void getSourcePolicyInformation() {
		policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
		subPolicyName = (String) taskContext.getParameters().getParameter("subpolicyName");
		subPolicyId = (String) taskContext.getParameters().getParameter("subpolicyId");
		subPolicyType = (String) taskContext.getParameters().getParameter("subpolicyType");
		subPolicySubType = (String) taskContext.getParameters().getParameter("subpolicySubType");
		subPolicyLabel = jobHelper.getSubPolicyLabel(subPolicyName);
		if (subPolicyLabel == null) {
			subPolicyLabel = subPolicyName;
		}

		// Primary key of the source LUN; it stands in for the volume in task keys and failure
		// entries whenever the LUN could not be loaded.
		srcVolumePk = (String) taskContext.getParameters().getParameter("REPLICATION_SOURCE_VOLUME_PK");

		logger.info("Source policy name(" + policyName + ") subPolicyName(" + subPolicyName + ") subPolicyLabel(" + subPolicyLabel + ") subPolicyType(" + subPolicyType + ")");

		getSourceInformation();
	}
	
	/**
	 * The creation time is in seconds and is multiplied by 1000 for Date, e.g. 1,000,000 seconds
	 * becomes 1,000,000,000 ms.
	 */
	void printTaskLastReplicationInfo(String lastReplicatedSnapName, long lastReplicatedSnapCtime) {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.LAST_REP_POINT);
		if (lastReplicatedSnapName != null) {
			taskStatusUpdate.setStatus(key, lastReplicatedSnapName + "(" + new Date(lastReplicatedSnapCtime * 1000).toString() + ")");
		} else {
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
	
	/**
	 * Compares the provider id of the destination node recorded in the latest replication instance
	 * with the node resolved now; a mismatch is logged with both node names and ids.
	 */
	private boolean isDestinationChanged() {
		ReplicationInfo rInfo = emcVnxReplicaLatestInstance.getReplicationInfo();
		if( ! rInfo.getDestinationNodeProviderId().equals(dstNode.getId()) ) {
			LogUtil.jobLog(logger,
					messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_DESTINATION_CHANGED,
							"NODE", rInfo.getDestinationNode(), rInfo.getDestinationNodeProviderId(), dstNode.getName(), dstNode.getId()));
			return true;
		}
		return false;
	}
	
	/**
	 * Opens the destination session, then looks up the latest replication for the source volume.
	 * With none found it picks a pool and creates a new LUN; otherwise it reuses the recorded LUN
	 * and stops if the destination node has changed since then.
	 */
	private void getDestinationInformation() {

		destinationTarget = jobHelper.getDestinationTarget(subPolicyName);
		destinationResources = jobHelper.getDestinationResources(subPolicyName);

		String destinationResType = jobHelper.getResourceType(destinationTarget);
		String destinationHref = jobHelper.getHref(destinationTarget);
		// Only a target of resource type "emcvnx" resolves dstNode here.
		if (destinationResType.equals("emcvnx")) {
			dstNode = getNodeInfoFromController(destinationHref);
		}
		
		dstClient = createEMCVNXSession(dstNode);
		dstNodeSystemInfo = emcVnxProv.getSystemInfo(dstClient);

		//get latest relation instance for sourceVolume new format of source volume UUID
		emcVnxReplicaLatestInstance = catalogProvider.getLatestEMCVNXReplicationInstance(taskContext.getJobsessionContext().getJobId(),policyName,null, srcVolume.getPrimaryKey());

		// Pool selection must run before autoProvisionStorage, which creates the LUN in dstSGPool
		// and only falls back to an automatic pick when no configured pool matched.
		if (emcVnxReplicaLatestInstance == null) {
			getTargetStoragePoolInfo();
			autoProvisionStorage();
		} else {
			findTargetVolumeInfoFromRelationship();
			// A changed destination stops the task as SKIPPED and throws; beforeExecution catches
			// this and records it as a destination failure.
			if (isDestinationChanged()) {
				LifeCyclePolicyHelper policyHelper = policyHelperFactory.getLifeCyclePolicyHelper(null, null);
				policyHelper.stopTask(taskContext, XSBStatus.SKIPPED, "Destination Changed", getProtectionTaskInfoPrimaryKey());
				throw new MirrorDestinationVolumeChangedException("Replication Destination Changed");
			}
		}
		
		// Makes sure the reused or new LUN carries the destination node id before
		// populateReplicaInformation copies its details.
		dstVolume.setProviderNodeId(dstNode.getId());
		
		populateReplicaInformation();
		
		logger.info("Target volume name: (" + dstVolume.getName() + ") ID(" + dstVolume.getPrimaryKey() + ")");
		logger.info("Target node: (" + dstNode.getName() + ") ProvID(" + dstVolume.getProviderNodeId() + ")");

		printTargetVolumeInfo();
	}
	
	/**
	 * Joins VOLPREFIX, a 15-character "yyyyMMdd_HHmmss" local timestamp and the source volume
	 * name. For example, a 4-character prefix, the timestamp and a 50-character name total 69
	 * characters, which are cut to 63.
	 */
	private String getRelationshipName() {
		String dateTime = new LocalDateTime().toString(DateTimeFormat.forPattern("yyyyMMdd_HHmmss"));
		String targetName = VOLPREFIX+dateTime+srcVolume.getName();
		return targetName.substring(0,Math.min(targetName.length(), MAX_NAME_LENGTH) );
	}

	/**
	 * Loads the destination LUN recorded in the latest relation. Because dstVolume is then set,
	 * getTargetStoragePoolInfo takes the pool from that LUN instead of choosing one.
	 */
	private void findTargetVolumeInfoFromRelationship() {

		ReplicationInfo rInfo = emcVnxReplicaLatestInstance.getReplicationInfo();

		dstVolume = emcVnxProv.getLun(dstClient, rInfo.getDestinationLunId());

		getTargetStoragePoolInfo();
	}
	/**
	 * Gets a string as a primary key for a task
	 * @return jobID_subpolicyname_sourceVolumePrimaryKey
	 */
	private String getProtectionTaskInfoPrimaryKey() {
		// Prefers the loaded volume's key and falls back to the parameter key, so a task key
		// exists even when the source lookup failed, e.g. "1001_Repl1_" followed by the source
		// key.
		return taskContext.getJobsessionContext().getJobId() + "_" + subPolicyName + "_" + (srcVolume != null ? srcVolume.getPrimaryKey() : srcVolumePk);
	}

	
	/**
	 * Trims destination snapshots on the array only when a retention count or age is set. A
	 * failure there is recorded as a partial success rather than thrown, so the catalog condense
	 * below still runs with the same prefix list.
	 */
	private void condense() {
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_CONDENSING_SNAPSHOT, dstVolume.getName());
		printTaskCurrentAction(msg);
		
		int retentionInstances = jobHelper.getRetentionInstanceOption(subPolicyName);
		int retentionAge = jobHelper.getRetentionAgeOption(subPolicyName);
		List<String> snapPrefixes = getSnapPrefixes(dstVolume);
		if (retentionInstances > 0 || retentionAge > 0) {
			try {
				EMCVNXCondenseReq cReq = new EMCVNXCondenseReq();
				cReq.setAgeInDays(retentionAge);
				cReq.setNumInstances(retentionInstances);
				cReq.setSnapshotPrefixes(snapPrefixes);
				
				emcVnxProv.condense(dstClient, dstVolume.getStorageResource().getId(), cReq);
				
			} catch (Exception e) {
				// Log the error but DONT throw the exception, as catalog cleanup needs to happen
				logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.VOLUME_SNAPSHOT_RETENTION_UPDATE_FAILED,
						dstNode.getName(),dstVolume.getName(), e.getMessage()));
				msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_CONDENSE_FAILURE_MSG, e.getMessage());
				
				partiallySuccessfulVolumes.put(dstVolume.getName(), msg);
			}
		}

		condenseCatalog(snapPrefixes);
	}

	/**
	 * Collects the ids of destination resources of type "pool"; the list is empty when no
	 * resources are configured.
	 */
	private List<String> getTargetSGPoolIDs() {
		List<String> sGs = new ArrayList<>();
		if (destinationResources != null) {
			for (Object destRes : destinationResources) {
				String resType = jobHelper.getResourceType((Map<String, Object>) destRes);
				if (resType.equals("pool")) {
					sGs.add(jobHelper.getResourceId((Map<String, Object>) destRes));
				}
			}
		}
		return sGs;
	}
	
	private long getSourceVolumeSize() {
		return srcVolume.getSizeTotal();
	}
	
	/**
	 * Prints nothing until a pool has been chosen; otherwise it shows the pool name, node name and
	 * formatted free size.
	 */
	void printTargetSGPoolInfo() {
		if (dstSGPool != null) {
			String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TARGET_AGGR);
			String value = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.RESOURCE_INFO, dstSGPool.getName(),
					dstNode.getName(), "",
					ProtectionServiceProviderUtils.formatBytes(dstSGPool.getSizeFree().longValue()));
			taskStatusUpdate.setStatus(key, value);
			taskStatusUpdate.sendStatusUpdate();
		}
	}
	
	private String getPoolId(EMCVNXLun lun) {
		return lun.getPool().getId();
	}
	
	/**
	 * With a known destination LUN, the pool is that LUN's own pool. Otherwise the pool with the
	 * most free space among the configured pools wins, e.g. A with 100 GB free and B with 250 GB
	 * free gives B. Strict comparison keeps the first of equal pools, and pools that are not
	 * configured are ignored.
	 */
	private void getTargetStoragePoolInfo() {
		if (dstVolume != null) {
			dstSGPool = emcVnxProv.getPool(dstClient, getPoolId(dstVolume));
			printTargetSGPoolInfo();
			return;
		}
		
		EMCVNXPool[] sgPools = emcVnxProv.getPools(dstClient);

		List<String> targSGPools = getTargetSGPoolIDs();
		if (targSGPools.size() > 0) {
			for (EMCVNXPool sg : sgPools) {
				if (targSGPools.contains(sg.getPrimaryKey())) {
					double currFreeSpace = sg.getSizeFree().longValue();
					if (dstSGPool == null) {
						dstSGPool = sg;
					} else {
						double selectedOne = dstSGPool.getSizeFree().longValue();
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
	 * Same most-free-space rule as above, applied to every pool on the destination array. It is
	 * called only while dstSGPool is null, and an array that lists no pools leaves it null.
	 */
	private void autoPickTargetSGPool() {
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.AUTO_PICK_TARGET_AGGR);
		printTaskCurrentAction(msg);

		EMCVNXPool[] sgPools = emcVnxProv.getPools(dstClient);

		for (EMCVNXPool sg : sgPools) {
			double currFreeSpace = sg.getSizeFree().longValue();
			if (dstSGPool == null) {
				dstSGPool = sg;
			} else {
				double selectedOne = dstSGPool.getSizeFree().longValue();
				if (selectedOne < currFreeSpace) {
					dstSGPool = sg;
				}
			}
		}
		
		printTargetSGPoolInfo();
	}
	
	/**
	 * Builds the ReplicationInfo from the destination details, then the source details and both
	 * live clients. The relationship name from the latest instance is reused when present,
	 * otherwise a new one is generated. The local replica shadows the field, which is not changed
	 * here.
	 */
	private void populateReplicaInformation() {
		emcVnxReplica = new EMCVNXReplicationInfo();
		
		ReplicationInfo replica = new ReplicationInfo();
		replica.setDestinationNode(dstNode.getName());
		replica.setDestinationVolume(dstVolume.getName());
		replica.setDestinationVolumeUUID(dstVolume.getPrimaryKey());
		// dstSGPool is set by both paths of getDestinationInformation before this runs: from the
		// reused LUN's pool or by the auto-provisioning pick.
		replica.setDestinationAggregateUUID(dstSGPool.getPrimaryKey());
		replica.setDestinationNodeProviderId(dstNode.getId());
		replica.setDestinationSiteId(dstNode.getSiteId());
		replica.setDestinationNodeUUID(dstNode.getUniqueId());
		replica.setDestinationConnection(dstClient);
		replica.setCyclePeriodInSeconds(jobHelper.getReplCyclePeriodOption(subPolicyName));
		replica.setDestinationStorageResourceId(dstVolume.getStorageResource().getId());
		replica.setDestinationLunId(dstVolume.getLunId());
		
		// globalWait holds the class-wide lock while it sleeps two seconds, so concurrent
		// executors in the same JVM pass this point one at a time.
		globalWait();

		replica.setSourceConnection(srcClient);
		replica.setSourceNode(sourceNode.getName());
		replica.setSourceVolume(srcVolume.getName());
		replica.setSourceVolumeUUID(srcVolume.getPrimaryKey());
		replica.setSourceNodeProviderId(sourceNode.getId());
		replica.setSourceSiteId(sourceNode.getSiteId());
		replica.setSourceStorageResourceId(srcVolume.getStorageResource().getId());

		replica.setReplicationType(ReplicationInfo.ReplicationType.EMC_REPLICATION);
        if ((emcVnxReplicaLatestInstance != null) && (emcVnxReplicaLatestInstance.getReplicationInfo() != null)) {
        	replica.setName(emcVnxReplicaLatestInstance.getReplicationInfo().getName());
        }
		
        if (replica.getName() == null) {
        	replica.setName(getRelationshipName());
        }
		
		emcVnxReplica.setProtectionInfo(getProtectionInfo());
		emcVnxReplica.setReplicationInfo(replica);
	}
	
	/**
	 * Returns a new object stamped with the current time on each call. The recovery point stays
	 * null until dstSnapshot exists, so only calls made during cataloging carry one.
	 */
	private ProtectionInfo getProtectionInfo() {
		ProtectionInfo info = new ProtectionInfo();
		info.setPolicyName(policyName);
		info.setSubPolicyName(subPolicyName);
		info.setSubPolicyType(subPolicyType);
		info.setSubPolicyLabel(subPolicyLabel);
		info.setSubPolicySubType(subPolicySubType);
		info.setProtectionTime(System.currentTimeMillis());
		info.setRecoveryPoint(getRecoveryPointPk());
		
		return info;
	}

	/**
	 * If the subpolicy option 'keep source volume on destination' is selected, return the same volume name.
	 * Otherwise return a new target volume name built from the volume label option, a replication unique id, and the source volume name.
	 * 
	 * @return
	 */
	private String getTargetVolumeName() {
		boolean keepSourceVolumeName = this.jobHelper.getKeepSourceVolumeNameOption(this.subPolicyName);

		if (keepSourceVolumeName == true) {
			return this.srcVolume.getName();
		}
		else {
			String prefix = this.jobHelper.getVolumeLabelOption(this.subPolicyName);

			if ((prefix == null) || (prefix.length() == 0)) {
				prefix = GMVOLUMELABEL;
			}
			else if (prefix.endsWith("_") == false) {
				prefix = prefix + "_";
			}

			globalWait();

			StringBuilder sb = new StringBuilder();
			sb.append(prefix);
			String nameUniqueId = ProtectionServiceProviderUtils.getReplicationNameUniqueId(ProtectionServiceProviderUtils.StorageTypeForUniquetId.emcvnx);
			sb.append(nameUniqueId);
			sb.append("_");
			sb.append(this.srcVolume.getName());
			
			String s = sb.toString();
			
			return s.substring(0,Math.min(s.length(), MAX_NAME_LENGTH) );
		}
	}
	
	/**
	 * Static and synchronized, so every caller in the JVM queues on the class lock for about two
	 * seconds each. An interrupt only prints its stack trace and ends the wait early.
	 */
	private static synchronized void globalWait() {
		try {
			Thread.sleep(2000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	void printTargetVolumeInfo() {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TARGET_VOLUME);
		String value = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.RESOURCE_INFO, dstVolume.getName(),
				dstNode.getName());
		taskStatusUpdate.setStatus(key, value);
		taskStatusUpdate.sendStatusUpdate();
	}
	
	/**
	 * Builds the target name first so that the log and any error message can name it. If no pool
	 * can be chosen, the failure is recorded under the source volume name and thrown;
	 * beforeExecution's catch then overwrites that entry under the same key with its own message.
	 */
	private void autoProvisionStorage() {
		String dstVolName = getTargetVolumeName();
		LogUtil.jobLog(logger,
				messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.AUTO_PROVISION_STORAGE, sourceNode.getName()
						+ ":" + srcVolume.getName(), dstNode.getName(), dstVolName));
		
		if (dstSGPool == null) {
			autoPickTargetSGPool();
			if (dstSGPool == null) {
				long srcVolumeSize = getSourceVolumeSize();
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.AGGR_ERR_NO_SPACE, dstNode.getName(), dstVolName,
						ProtectionServiceProviderUtils.formatBytes(srcVolumeSize));
				failedVolumes.put(srcVolume.getName(), msg);
				throw new AggregateFreeSpaceError(msg);
			}

			LogUtil.jobLog(logger,
					messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.AUTO_PICK_AGGR_NONE_GIVEN,
							sourceNode.getName() + ":" + srcVolume.getName(), dstNode.getName(), dstSGPool.getName()));
		}

	    ensureQuota();

	    // A VMware iSCSI source gets a LUN created through the VMware-specific call; any other
	    // type uses the plain call. Both ask for a thin LUN of the source's total size, marked as
	    // a replication destination.
	    if ( srcVolume.getLunType() == EMCVNXGlobalEnum.LUNTypeEnum.VmWareISCSI ) {
	    	dstVolume = createVMwareTargetLun(dstVolName);
	    } else {
	    	dstVolume = createTargetLun(dstVolName);
	    }
		
		// From here until createReplica succeeds, afterExecution treats the new LUN as disposable
		// and deletes it.
		autoProvisioned = true;
		
		// The new LUN is cataloged at once, with dstNodeSystemInfo already loaded as its parent.
		catalogDestVolume(false);
	}
	
	/**
	 * Checks the number quota and the size quota before a LUN is created, passing the source's
	 * used size so that the size check includes the data about to be copied.
	 */
	private void ensureQuota() {
		EMCVNXVolumeHelper volHelper = emcVnxVolumeHelperFactory.getVolumeHelper(dstNode, null);
		volHelper.ensureQuotaNumber(swfName, subPolicyName, jobHelper);
		// for auto provisioned volume copy source dataset size data into new
		// volume
		volHelper.ensureQuotaSize(swfName, subPolicyName, srcVolume.getSizeUsed(), true, jobHelper);
	}
	
	/**
	 * Size-only check with no pending amount; process runs it before the transfer and checkStatus
	 * runs it on every polling round.
	 */
	private void ensureQuotaSize() {
		EMCVNXVolumeHelper volHelper = emcVnxVolumeHelperFactory.getVolumeHelper(dstNode, null);
		volHelper.ensureQuotaSize(swfName, subPolicyName, 0L, false, jobHelper);
	}
	
	/**
	 * The pool is referenced by getPoolId, the array-side id, while pool selection compares
	 * primary keys.
	 */
	private EMCVNXLun createVMwareTargetLun(String dstVolName) {
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CREATE_TARGET_VOLUME);
		printTaskCurrentAction(msg);
		
		EMCVNXVmwareLunCreateAndModifyParam lunCreateParam = new EMCVNXVmwareLunCreateAndModifyParam();
		lunCreateParam.setDescription(DESCR);
		lunCreateParam.setName(dstVolName);
		
		LunParameters lunParameters = new LunParameters();
		lunParameters.setIsThinEnabled(true);
		
		ObjectReferenceWithId oId = new ObjectReferenceWithId();
		oId.setId(dstSGPool.getPoolId());
		
		lunParameters.setPool(oId);
		lunParameters.setSize(getSourceVolumeSize());
		
		lunCreateParam.setLunParameters(lunParameters);

		ReplicationParameters replicationParameters = new ReplicationParameters();
		replicationParameters.setIsReplicationDestination(true);
		lunCreateParam.setReplicationParameters(replicationParameters);
		
		return emcVnxProv.createVmwareLun(dstClient, lunCreateParam);
	}
	
	/**
	 * Builds the same thin, source-sized, replication-destination request as
	 * createVMwareTargetLun, but with the plain LUN parameter type and create call.
	 */
	private EMCVNXLun createTargetLun(String dstVolName) {
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CREATE_TARGET_VOLUME);
		printTaskCurrentAction(msg);
		
		EMCVNXLunCreateParam lunCreateParam = new EMCVNXLunCreateParam();
		lunCreateParam.setDescription(DESCR);
		lunCreateParam.setName(dstVolName);
		
		LunParameters lunParameters = new LunParameters();
		lunParameters.setIsThinEnabled(true);
		
		ObjectReferenceWithId oId = new ObjectReferenceWithId();
		oId.setId(dstSGPool.getPoolId());
		
		lunParameters.setPool(oId);
		lunParameters.setSize(getSourceVolumeSize());
		
		lunCreateParam.setLunParameters(lunParameters);

		ReplicationParameters replicationParameters = new ReplicationParameters();
		replicationParameters.setIsReplicationDestination(true);
		lunCreateParam.setReplicationParameters(replicationParameters);
		
		return emcVnxProv.createLun(dstClient, lunCreateParam);
	}
	
	/**
	 * Performs a GET against the controller with the platform session id in the request headers,
	 * then copies the node's stored username and password, looked up by node id through EMCMisc,
	 * onto the returned node.
	 */
	private EMCVNXProviderNode getNodeInfoFromController(String nodeURL) {
		
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(platformSession.getID());
		CustomRestTemplate restTemplate = new CustomRestTemplate();
		ResponseEntity<EMCVNXProviderNode> response = restTemplate.exchange(getURI(nodeURL), HttpMethod.GET, request,EMCVNXProviderNode.class);
		
		EMCVNXProviderNode nodeInfo = response.getBody();
		
		Credential credential = emcMisc.getCredential(nodeInfo.getId());
		
		nodeInfo.setUsername(credential.getUsername());
		nodeInfo.setPassword(credential.getPassword());

		return nodeInfo;
	}
	
	/**
	 * A malformed URL surfaces as URLCreationFailedException carrying only the parse message.
	 */
	private URI getURI(String url) {
		try {
			return new URI(HttpUtil.replaceHttpsWithHttp(url));
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException(e.getMessage());
		}
	}

	
	/**
	 * Combines the snapshot labels already cataloged for this job and sub-policy with the current
	 * sub-policy's snapshot prefix. The set is computed on the first call with a non-null volume,
	 * and every call returns a fresh copy.
	 */
	private List<String> getSnapPrefixes(EMCVNXLun volume) {
		// get only one time per job
		if (snapLabels == null && volume != null) {
			EMCVNXVolumeHelper volHelper =  emcVnxVolumeHelperFactory.getVolumeHelper(dstNode, volume);
			snapLabels = volHelper.getCatalogedSnapShotLabels(taskContext.getJobsessionContext().getJobId(), subPolicyName);
			
			snapLabels.add(jobHelper.getSnapshotPrefix(subPolicyId, subPolicyName, taskContext.getJobsessionContext().getPolicySnapshot().getId()));
		}
		return new ArrayList<String>(snapLabels);
	}
	
	/**
	 * Sets the host first because the volume helper is built from the LUN. The helper then returns
	 * snapshots matching the prefixes from getSnapShotsNotInStorage, and each one is condensed
	 * from the catalog through CatalogCondense.
	 */
	private void condenseCatalog(List<String> snapPrefixes) {
		dstVolume.setHost(dstNode.getName());
		EMCVNXVolumeHelper volHelper = emcVnxVolumeHelperFactory.getVolumeHelper(dstNode, dstVolume);
		List<EMCVNXSnapshot> snapshots = volHelper.getSnapShotsNotInStorage(snapPrefixes, subPolicyName, taskContext
				.getJobsessionContext().getJobId());
		CatalogCondense catCondense = new CatalogCondense();
		logger.info("Number of snapshots for condensing:" + snapshots.size());
		for (EMCVNXSnapshot snapshot : snapshots) {
			catCondense.condenseEMCVNXSnapshot(snapshot, catalogProvider, true);
		}
	}
	
	/**
	 * Job-session properties "catalogProvider", "JOB_HELPER" and "userSessionId" are read first
	 * because later steps dereference them. Failures while finding the source or the destination
	 * are recorded and the method returns normally, leaving next with nothing to hand out.
	 */
	@Override
	public void beforeExecution(TaskContext context) {
		
		this.taskContext = context;
		this.taskStatusUpdate = new TaskStatusUpdater(context);
		
		sti = new SummaryTaskInfo(this.taskContext.getTaskId(), this.taskContext.getParameters().getTaskType());
		// The summary shows "UNKNOWN" as node name until the source node has been resolved.
		sti.setNodeName("UNKNOWN");

		this.swfName = (String) taskContext.getParameters().getParameter("storageworkflowname");
		
		sti.setSubPolicyName((String) this.taskContext.getParameters().getParameter("subpolicyName"));
		sti.setSubPolicyLabel((String) this.taskContext.getParameters().getParameter("subpolicylabel"));

		catalogProvider = (ProtectionCatalogProviderContext) this.taskContext.getJobsessionContext().getProperty("catalogProvider");
		
		jobHelper = (ProtectionJobHelper) this.taskContext.getJobsessionContext().getProperty("JOB_HELPER");
		
		platformSession = (SessionIdentifier) this.taskContext.getJobsessionContext().getProperty("userSessionId");
		
		LifeCyclePolicyHelper policyHelper = policyHelperFactory.getLifeCyclePolicyHelper(null, null);
		try {
			getSourcePolicyInformation();
			// getSourceInformation has already started the task under the same key; both calls use
			// the key built from the loaded source volume.
			policyHelper.startTask(taskContext, getProtectionTaskInfoPrimaryKey());
		} catch (Exception e) {
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_FAILED_FIND_SOURCE_MSG, e.getMessage());
			logger.error(msg);
			// When the source loaded but a later step failed, the task is started so that
			// afterExecution's stopTask has a started task, and the failure is keyed by volume
			// name; otherwise it is keyed by the primary key.
			if (srcVolume != null) {
				policyHelper.startTask(taskContext, getProtectionTaskInfoPrimaryKey());
				failedVolumes.put(srcVolume.getName(), msg);
			} else {
				failedVolumes.put(srcVolumePk, msg);
			}
			return;
		}

		sti.setNodeName(sourceNode.getName());
		
		displayReplicationSubPolicyOptions();
		
		// A missing parameter yields false through Boolean.valueOf, so the job's own session id is
		// used.
		boolean useNewSessionId = Boolean.valueOf((String) taskContext.getParameters().getParameter(
				"PARAMETER_USE_NEWSESSIONID"));
		if (useNewSessionId) {
			newSessionId = getNewSessionId();
		} else {
			newSessionId = this.taskContext.getJobsessionContext().getSessionId();
		}
		
		try {
			getDestinationInformation();
		} catch (Exception e) {
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_FAILED_FIND_DESTINATION_MSG, e.getMessage());
			logger.error(msg);
			// srcVolume is non-null here because the source stage completed.
			failedVolumes.put(srcVolume.getName(), msg);
			return;
		}
		
		LogUtil.jobLog(logger,
				messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.START_REPLICATION_TASK, taskContext.getTaskId(),
						sourceNode.getName(), srcVolume.getName()));

		// The provider is picked from the replication info, whose type populateReplicaInformation
		// set to EMC_REPLICATION.
		provider = replicationFactory.getProvider(emcVnxReplica.getReplicationInfo());

	}

	/**
	 * Keeps the thousands block of the session id and sets the last three digits to 950, e.g.
	 * 123456 gives 123000 + 950 = 123950.
	 */
	private long getNewSessionId() {
		long sessionId = taskContext.getJobsessionContext().getSessionId();
		long newSessionId = (sessionId / 1000) * 1000 + 950;

		return newSessionId;
	}
	
	/**
	 * Returns a marker object on the first call when nothing has failed, and null on every later
	 * call, so process runs at most once.
	 */
	@Override
	public Object next() {
		try {
			if (processed || failedVolumes.size() != 0) {
				return null;
			} else {
				processed = true;
				return new Object();
			}
		} catch (Exception e) {
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_GET_NEXT_OBJ_TO_PROCESS_ERROR, e.getMessage());
			logger.error(msg);
			failedVolumes.put(srcVolume.getName(), msg);
		}
		return null;
	}

	/**
	 * A null item is passed straight back. Failures inside the try are recorded and yield null.
	 * condense sits outside the try, so it runs only after cataloging succeeded, and an exception
	 * from it is not caught here.
	 */
	@Override
	public Object process(Object item) {
		if (item == null)
			return item;
		try {
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return null;
			}
			
			// The size quota is checked before any transfer starts.
			ensureQuotaSize();

			replicateData();
			
			checkStatus();

			// After an aborted transfer no destination snapshot exists, so this second check keeps
			// catalog from running without one.
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return null;
			}

			catalog();
		} catch (Exception e) {
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_FAILED_MSG, e.getMessage());
			logger.error(msg);
			failedVolumes.put(srcVolume.getName(), msg);
			return null;
		}
		condense();
		return item;
	}

	/**
	 * Shows instances when that count is above zero, otherwise the age, e.g. instances 0 and age 7
	 * gives "age" and 7.
	 */
	private void displayReplicationSubPolicyOptions() {
		int retentionInstances = jobHelper.getRetentionInstanceOption(subPolicyName);
		int retentionAge = jobHelper.getRetentionAgeOption(subPolicyName);
		String retentionType = retentionInstances > 0 ? "instances" : "age";
		int retentionCount = retentionInstances > 0 ? retentionInstances : retentionAge;

		String volumeLabel = jobHelper.getVolumeLabelOption(subPolicyName);
		String snapshotLabel = jobHelper.getLabel(subPolicyName);

		String optionsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_POLICY_OPTIONS,
				retentionType, retentionCount, volumeLabel, snapshotLabel);

		LogUtil.jobLog(logger, optionsMessage);
	}

	/**
	 * Primary key of the replica record, generated from the "node:volume" paths of source and
	 * destination.
	 */
	private String getReplicaUUID(ReplicationInfo info) {
		String srcPath = info.getSourceNode() + ":" + info.getSourceVolume();
		String dstPath = info.getDestinationNode() + ":" + info.getDestinationVolume();
		return GuidGenerator.generateGUID(srcPath, dstPath);
	}

	/**
	 * Display name of the form "srcNode:srcVolume==>dstNode:dstVolume".
	 */
	private String getReplicaName() {
		StringBuilder name = new StringBuilder();
		name.append(sourceNode.getName() + ":" + srcVolume.getName() + "==>");
		name.append(dstNode.getName() + ":" + dstVolume.getName());
		return name.toString();
	}
	
	/**
	 * When a replication progress updater is registered in the job session, persisting is skipped
	 * for the recovery point, nodes, volumes and snapshot, but the objects are still annotated and
	 * the replica record is always persisted.
	 */
	private void catalog() {
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOGING);
		printTaskCurrentAction(msg);
		
		boolean skipCatalog = false;
		EMCVNXReplicationProgressUpdate rplUpdate = (EMCVNXReplicationProgressUpdate)this.taskContext.getJobsessionContext().getProperty("PROPERTY_NAME_EMCVNX_REPLICATION_PROGRESS_UPDATER");
		if (rplUpdate != null) {
			skipCatalog = true;
		}
		catalogRecoveryPoint(skipCatalog);
        catalogSrcNode(skipCatalog);			
        catalogSrcVolume(skipCatalog);
        catalogDestNode(skipCatalog);
        catalogDestVolume(skipCatalog);
        catalogReplicatedFlashCopy(skipCatalog);
        catalogReplica();
	}
	
	/**
	 * The freeze time, when known, replaces the protection time. Both connections are removed
	 * before persisting and put back afterwards, so later steps still have live clients. When
	 * createReplica calls this, no destination snapshot exists yet.
	 */
	private void catalogReplica() {
        if (emcVnxReplica.getReplicationInfo().getFreezeTime() != null) {
            emcVnxReplica.getProtectionInfo().setProtectionTime(emcVnxReplica.getReplicationInfo().getFreezeTime());
        }
        
        if (this.dstSnapshot != null) {
            emcVnxReplica.getReplicationInfo().setDestinationSnapshot(this.dstSnapshot.getPrimaryKey());
        }
        // connections are not persisted; they are restored after cataloging
        emcVnxReplica.getReplicationInfo().setDestinationConnection(null);
        emcVnxReplica.getReplicationInfo().setSourceConnection(null);

		emcVnxReplica.setPrimaryKey(getReplicaUUID(emcVnxReplica.getReplicationInfo()));
		emcVnxReplica.setName(getReplicaName());
		catalogProvider.persistProviderObjects(dstNode.getName(), dstNode.getId(), newSessionId, new EMCVNXReplicationInfo[] { emcVnxReplica });
        emcVnxReplica.getReplicationInfo().setDestinationConnection(this.dstClient);
        emcVnxReplica.getReplicationInfo().setSourceConnection(this.srcClient);
	}
	
	/**
	 * Fills the destination system info with node identifiers; catalogDestVolume also uses its
	 * primary key as the LUN's parent.
	 */
	private void catalogDestNode(boolean skipCatalog) {
        dstNodeSystemInfo.setSiteId(dstNode.getSiteId());
        dstNodeSystemInfo.setProviderUniqueId(dstNode.getUniqueId());
        dstNodeSystemInfo.setName(dstNode.getName());
        dstNodeSystemInfo.setProviderNodeId(dstNode.getId());
        dstNodeSystemInfo.setName(dstNode.getName());
        dstNodeSystemInfo.setHost(dstNode.getName());
        if(!skipCatalog) {
        	catalogProvider.persistProviderObjects(dstNode.getName(), dstNode.getId(), newSessionId, new EMCVNXSystemInfo[] { dstNodeSystemInfo });
        }
	}
	
	/**
	 * Tolerates a null LUN. autoProvisionStorage calls it with persisting enabled right after
	 * creating the LUN, and catalog calls it again after the transfer.
	 */
	private void catalogDestVolume(boolean skipCatalog) {
        if (dstVolume != null) {
            dstVolume.setProviderUniqueId(dstNode.getUniqueId());
            dstVolume.setSiteId(dstNode.getSiteId());
            dstVolume.setParentPrimaryKey(dstNodeSystemInfo.getPrimaryKey());
            dstVolume.setProviderNodeId(dstNode.getId());
            dstVolume.setHost(dstNode.getName());
            dstVolume.setAutoProvisionedsubPolicyName(subPolicyName);
            if(!skipCatalog) {
            	catalogProvider.persistProviderObjects(dstNode.getName(), dstNode.getId(), newSessionId, new EMCVNXLun[] { dstVolume });
            }
        }
	}
	
	/**
	 * dstSnapshot must be set; catalog runs only after checkStatus finished a transfer, which
	 * creates it.
	 */
	private void catalogSrcVolume(boolean skipCatalog) {		
        srcVolume.setProtectionInfo(getProtectionInfo());
        srcVolume.getProtectionInfo().setSnapshotIds(new String[] { this.dstSnapshot.getPrimaryKey() });
        srcVolume.setProviderUniqueId(sourceNode.getUniqueId());
        srcVolume.setSiteId(sourceNode.getSiteId());
        srcVolume.setParentPrimaryKey(srcNodeSystemInfo.getPrimaryKey());
        srcVolume.setProviderNodeId(sourceNode.getId());
        srcVolume.setHost(sourceNode.getName());
		if(!skipCatalog) {
        	catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(), newSessionId, new EMCVNXLun[] { srcVolume });
		}
	}
	
	/**
	 * The source system info gets the same protection info as the volume and becomes its parent in
	 * the catalog.
	 */
	private void catalogSrcNode(boolean skipCatalog) {
        srcNodeSystemInfo.setProtectionInfo(getProtectionInfo());
        srcNodeSystemInfo.setSiteId(sourceNode.getSiteId());
        srcNodeSystemInfo.setProviderUniqueId(sourceNode.getUniqueId());
        srcNodeSystemInfo.setName(sourceNode.getName());
        srcNodeSystemInfo.setProviderNodeId(sourceNode.getId());
        srcNodeSystemInfo.setHost(sourceNode.getName());
        
        if(!skipCatalog) {
        	catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(), newSessionId, new EMCVNXSystemInfo[] { srcNodeSystemInfo });
        }
	}
	
	/**
	 * Links the destination snapshot to the destination LUN as parent and records the source
	 * volume it protects, along with its node, so the copy can be traced back.
	 */
	private void catalogReplicatedFlashCopy(boolean skipCatalog) {
        dstSnapshot.setProtectionInfo(getProtectionInfo());
        dstSnapshot.setSiteId(dstNode.getSiteId());
        dstSnapshot.setParentPrimaryKey(dstVolume.getPrimaryKey());
        ProtectionInfo.VolumeInfo volumeInfo = new ProtectionInfo.VolumeInfo();
        volumeInfo.setName(srcVolume.getName());
        volumeInfo.setPrimaryKey(srcVolume.getPrimaryKey());
        volumeInfo.setNodeName(sourceNode.getName());
        volumeInfo.setProviderNodeId(sourceNode.getId());
        volumeInfo.setSiteId(sourceNode.getSiteId());
        dstSnapshot.getProtectionInfo().setPrimaryVolumeInfo(volumeInfo);
        dstSnapshot.setRecoveryPoint(getRecoveryPointPk());
        dstSnapshot.setProviderNodeId(dstNode.getId());
        dstSnapshot.setHost(dstNode.getName());
        
        if(!skipCatalog) {
        	catalogProvider.persistProviderObjects(dstNode.getName(), dstNode.getId(), newSessionId, new EMCVNXSnapshot[] { dstSnapshot });
        }
	}
	/**
	 * The recovery point is persisted under the source node.
	 */
	public void catalogRecoveryPoint(boolean skipCatalog) {
		RecoveryPoint rp = getRecoveryPoint();
		
		if(!skipCatalog) {
			catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(), this.newSessionId, new RecoveryPoint[] { rp });
		}
	
    }
	
	/**
	 * Null until a destination snapshot exists. The GUID combines policy name, id and type with
	 * the task session id followed by the snapshot key, so each snapshot gets its own recovery
	 * point key.
	 */
	private String getRecoveryPointPk() {
        if (dstSnapshot != null) {
            return GuidGenerator.generateGUID(
            		policyName + taskContext.getJobsessionContext().getPolicySnapshot().getId() + 
            		taskContext.getJobsessionContext().getPolicySnapshot().getType(), 
            		taskContext.getSessionId() + dstSnapshot.getPrimaryKey());
        }
        return null;
    }
	
	/**
	 * Uses the replica's freeze time as protection time when known, else the current time; the
	 * recovery point's name is the policy name.
	 */
	public RecoveryPoint getRecoveryPoint() {
		RecoveryPoint rp = new RecoveryPoint();
		
		String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
		
        rp.setPolicyName(policyName);
        rp.setPolicyType(taskContext.getJobsessionContext().getPolicySnapshot().getType());
        rp.setPolicyId(taskContext.getJobsessionContext().getPolicySnapshot().getId());
        rp.setSubPolicyName(subPolicyName);
        rp.setSubPolicyLabel(subPolicyLabel);
        
        if (emcVnxReplica.getReplicationInfo().getFreezeTime() != null) {
        	rp.setProtectionTime(emcVnxReplica.getReplicationInfo().getFreezeTime());
        } else {
        	rp.setProtectionTime(System.currentTimeMillis());
        	}
       
        rp.setName(policyName);
        rp.setPrimaryKey(getRecoveryPointPk());
		
		return rp;
	}
	
	/**
	 * The rate is formatted as bytes per second; null removes the entry.
	 */
	void printReplicationRate(Long rate) {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATIONRATE);
		if (rate != null) {
			taskStatusUpdate.setStatus(key, ProtectionServiceProviderUtils.formatBytes(rate) + "/sec");
		} else {
			taskStatusUpdate.removeEntry(key);
		}
		taskStatusUpdate.sendStatusUpdate();
	}
	
	/**
	 * Progress is shown as a percentage; null removes the entry once the transfer has ended.
	 */
	void printReplicationStatus(Long progress) {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROGRESS);
		if (progress != null) {
			taskStatusUpdate.setStatus(key, progress + "%");
		} else {
			taskStatusUpdate.removeEntry(key);
		}
		taskStatusUpdate.sendStatusUpdate();
	}
	
	/**
	 * Sub-policy snapshot name + "_" + volume name, cut to 63 characters. It is computed on the
	 * first call only, so later calls ignore their argument.
	 */
	private String getSnapshotName(DTOProviderBase vol) {
		
		if (snapShotName == null) {
			snapShotName = jobHelper.getSnapshotName(subPolicyId, subPolicyName,
					taskContext.getJobsessionContext().getPolicySnapshot().getId(), "emcvnx") + "_" + vol.getName();
			if (snapShotName.length() > MAX_NAME_LENGTH) {
				snapShotName = snapShotName.substring(0, MAX_NAME_LENGTH);
			}
		}
		return snapShotName;
	}

	/**
	 * Creates the snapshot on the destination array, since the callers pass dstVolume and the
	 * request goes to dstClient. A null or "ckpt" access type gives Checkpoint, any other value
	 * Protocol. Auto-delete is off, so retention is left to condense.
	 */
	private EMCVNXSnapshot createSnapshot(DTOProviderBase source) {
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_CREATING_SNAPSHOT);
		printTaskCurrentAction(msg);
		
		String snapShotName = getSnapshotName(source);
		
		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_CREATE, snapShotName, source.getName(), sourceNode.getName()));
		
        String accessType = jobHelper.getSnapshotAccessType(subPolicyName);
        EMCVNXSnapshotCreateParam createParam = new EMCVNXSnapshotCreateParam();
        createParam.setName(snapShotName);
        createParam.setDescription(DESCR);
        createParam.setIsAutoDelete(false);
        if (accessType == null || accessType.equals("ckpt")) {
        	createParam.setFilesystemAccessType(EMCVNXGlobalEnum.FilesystemSnapAccessTypeEnum.Checkpoint);
        } else {
        	createParam.setFilesystemAccessType(EMCVNXGlobalEnum.FilesystemSnapAccessTypeEnum.Protocol);
        	
        }

        String id;
        // File systems and LUNs expose the storage resource through different types, so the id is
        // read per type.
        if (source instanceof EMCVNXFileSystem) {
        	id = ((EMCVNXFileSystem)source).getStorageResource().getId();
        } else {
        	id = ((EMCVNXLun)source).getStorageResource().getId();
        }
		return emcVnxProv.createSnapshot(dstClient, id, createParam);
	}
	
	/**
	 * Each round reads the replica, shows progress and rate, and logs the status. The first
	 * "Manual_Syncing" state seen notifies a registered progress updater, only once. The size
	 * quota is rechecked every round; a failure aborts the transfer and rethrows.
	 */
	private void checkStatus() {
		long lastTransferProgress = 0;
		EMCVNXReplicationProgressUpdate rplUpdate = (EMCVNXReplicationProgressUpdate)this.taskContext.getJobsessionContext().getProperty("PROPERTY_NAME_EMCVNX_REPLICATION_PROGRESS_UPDATER");
		boolean sendStartUpdate = false;
		
		// This polls every 30 seconds. The loop ends when the transfer completes or the job is
		// cancelled, and a failed replica fetch or quota check ends it by throwing.
		while (true) {
			replica = provider.getReplica();
			printReplicationStatus(replica.getTransferProgress());
			printReplicationRate(replica.getTransferRate());
			
			long transferRemain = replica.getTransferRemain();
			long transferProgress = replica.getTransferProgress();
			long transferRate = replica.getTransferRate();
			String transferState = replica.getState();
			
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICA_STATUS,
					replica.getSourceNode(), replica.getSourceVolume(), replica.getDestinationNode(), replica.getDestinationVolume(), 
					transferState, transferProgress, transferRemain, transferRate));
			
			//send replication started 
			if (rplUpdate != null && sendStartUpdate == false) {
				if (transferState != null && transferState.equals("Manual_Syncing")) {
					rplUpdate.replicationStarted(srcVolume.getPrimaryKey(), true);
					sendStartUpdate = true;
				}
			}
			// Either condition ends the wait, e.g. progress 100 with bytes still reported
			// remaining, or 0 remaining at 99 percent.
			if (transferProgress == 100 || transferRemain == 0) {
				LogUtil.jobLog(logger,
						messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_ENDED,
								sourceNode.getName(), srcVolume.getName(), dstNode.getName(), dstVolume.getName()));
				printReplicationStatus(null);
				printReplicationRate(null);
				//need to create a snapshot
				dstSnapshot = createSnapshot(dstVolume);
				provider.doneReplication();
				break;
			}
			
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                LogUtil.jobLog(logger,
                        messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ABORTING_DATA_TRANSFER));
                // A cancel aborts the transfer and leaves the loop without a snapshot; process
                // then returns before cataloging.
                provider.abortTransfer(false, false);
                LogUtil.jobLog(logger,
                        messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ABORTED_DATA_TRANSFER));
                break;
            }

			if (lastTransferProgress < replica.getTransferProgress()) {
				lastTransferProgress = replica.getTransferProgress();
			}
			
			try {
				ensureQuotaSize();
			} catch (Exception e) {
				logger.error("Space check: " + e.getMessage());
                LogUtil.jobLog(logger,
                        messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ABORTING_DATA_TRANSFER));
                provider.abortTransfer(false,false);
                LogUtil.jobLog(logger,
                        messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ABORTED_DATA_TRANSFER));
                throw e;
			}

			try {
				// Waits 30 seconds between polls; an interrupt is printed and polling continues.
				Thread.sleep(30000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Acts only on an auto-provisioned LUN. It deletes the LUN together with its snapshots and
	 * removes its catalog entry, logs any error, and clears the flag so that a second call does
	 * nothing.
	 */
	private void destroyTargetVolume() {
		if (autoProvisioned) {
			try {
				EMCVNXLunDeleteParam param = new EMCVNXLunDeleteParam();
				param.setForceSnapDeletion(true);
				
				emcVnxProv.deleteLun(dstClient, dstVolume.getPrimaryKey(), param);
				removeObjectWithPk(new EMCVNXLun(), dstVolume.getPrimaryKey());
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			autoProvisioned = false;
		}
	}
	
	/**
	 * Deletes catalog objects whose "pk" equals the given key, across the base collection and its
	 * versions.
	 */
	private void removeObjectWithPk(DTOProviderBase obj, String pk) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", pk);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProvider.delete(obj, filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}
	
	
	/**
	 * Static and synchronized, so replica creation is serialized across all instances of this
	 * class in the JVM.
	 */
	private static synchronized ReplicationInfo createReplica(ReplicationProvider provider) {
		ReplicationInfo info;
		info = provider.createReplica();
		return info;
	}
	
	// errors while fetching the replica are ignored; the previous value is kept
	private void getReplica() {
		try {
			replica = provider.getReplica();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * If creation fails, the auto-provisioned LUN is deleted and the exception rethrown. On
	 * success the replica is cataloged and the flag cleared so that afterExecution keeps the LUN.
	 * The state is then re-read; a failed read keeps the value returned by creation.
	 */
	private void createReplica() {
		try {
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CREATING_REPLICA);
			printTaskCurrentAction(msg);
			replica = createReplica(provider);
		} catch (Exception e) {
			destroyTargetVolume();
			throw e;
		}
		
		catalogReplica();
		 
		autoProvisioned = false;
		getReplica();

		printReplicationStatus(replica.getTransferProgress());
		
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICA_STATUS, replica.getSourceNode(),
				replica.getSourceVolume(), replica.getDestinationNode(), replica.getDestinationVolume(), replica.getState(),
				replica.getTransferProgress(), replica.getTransferRemain()));
	}
	
	/**
	 * Requests a new transfer on the existing relation; checkStatus then polls it to completion.
	 */
	private void updateReplica() {
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.UPDATING_REPLICA);
		printTaskCurrentAction(msg);
		replica = provider.updateReplica();
	}

	/**
	 * A failed first read leaves replica null, so a read error is treated the same as no replica
	 * existing.
	 */
	private void replicateData() throws Exception {
		LogUtil.jobLog(logger,
				messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATING_DATA, sourceNode.getName(),
						srcVolume.getName(), dstNode.getName(), dstVolume.getName()));
		
		// create the replica if none exists yet, then update it
		getReplica();
		if( replica == null ) {
			createReplica();
		}
		
		updateReplica();
	}
	
	/**
	 * The task creates no follow-up tasks.
	 */
	@Override
	public List<JobTaskParameters> consume(Object item) {
		return new ArrayList<>();
	}

	/**
	 * The incoming status is replaced by FAILED when any failure was recorded, else COMPLETED.
	 * Failure messages are joined with "|", e.g. two failures give "m1|m2". The finally block
	 * notifies a registered progress updater even if cleanup threw.
	 */
	@Override
	public void afterExecution(XSBStatus status) {
		
		boolean success = true;
		try {
			printTaskCurrentAction(null);
			
			// Still true only when a LUN was created but no replica was made from it, so the LUN
			// is deleted.
			if (autoProvisioned) {
				destroyTargetVolume();
			}
			
			destroyEMCVNXSession(srcClient);
			destroyEMCVNXSession(dstClient);
			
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
			List<SummaryTaskInfo.AdditionalInfo> infoList = new ArrayList<SummaryTaskInfo.AdditionalInfo>();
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
		} finally {
			// The updater gets the source key, the success flag and whatever destination node, LUN
			// and snapshot exist, any of which may be null after an early failure.
			EMCVNXReplicationProgressUpdate rplUpdate = (EMCVNXReplicationProgressUpdate)this.taskContext.getJobsessionContext().getProperty("PROPERTY_NAME_EMCVNX_REPLICATION_PROGRESS_UPDATER");
			
			if (rplUpdate != null) {
				EMCVNXReplicationDestinationInfo info = new EMCVNXReplicationDestinationInfo(dstNodeSystemInfo, dstVolume, dstSnapshot);
				rplUpdate.replicationCompleted(srcVolumePk, success, info);
			}
		}
	}
	
	/**
	 * Replaces the injected relationship-name prefix.
	 */
	public void setVOLPREFIX(String s) {
    	this.VOLPREFIX = s;
    }
    public String getVOLPREFIX() {
    	return this.VOLPREFIX;
    }
}
