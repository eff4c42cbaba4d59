/*
 * Runs one replication task that keeps an IBM SVC source volume mirrored, through a global mirror
 * (GMCV) replica, to a volume on a destination SVC system, and records the result in the catalog.
 * beforeExecution resolves both systems through the platform REST API, opens SVC sessions, and
 * finds or auto-provisions the target volume; with incremental flash copy on, an incremental copy
 * volume stands in as the source. next hands out one item unless setup failed. process creates or
 * updates the replica, polls it until a freeze time shows it finished, catalogs and condenses.
 * afterExecution cleans up, closes sessions and reports a summary. All steps share state through
 * instance fields.
 */
package com.seldevel.ecx.serviceprovider.protection.ibmsvc.lifecycle.replication;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCCondenseReq;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCIoGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeDeleteParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.protection.ibmsvc.messages.LogMessages;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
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
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidAttemptToStarttheJob;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.MirrorDestinationVolumeChangedException;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.RelationShipAlreadyExists;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.GlobalMirrorDestinationInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.IBMGlobalMirrorProgressUpdate;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.IBMVolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.LifeCyclePolicyHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.IBMVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.type.IBMIncFlashCopyVolume;
import com.syncsort.dp.xsb.serviceprovider.commons.type.IBMReplicationInfo;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.syncsort.dp.xsb.serviceprovider.protection.common.IBMIncVolumeInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.IbmIncrementalFlashcopy;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.VolumeInfo;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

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
 * Prototype scope gives each lookup its own instance, so the many per-task fields below are never
 * shared between tasks that run at the same time.
 */
@Component("ibmSvcReplicationChunkExecutor")
@Scope("prototype")
public class ReplicationChunkExecutor implements ChunkExecutor
{
    private final static Logger logger = LoggerFactory.getLogger(ReplicationChunkExecutor.class.getSimpleName());

    /**
     * Set by beforeExecution and read by nearly every other method, so beforeExecution must run
     * before next, process or afterExecution.
     */
    private TaskContext taskContext = null;
    /**
     * Default prefix for auto-provisioned target volume names, used when the subpolicy gives no
     * volume label; it already ends with an underscore, so the unique id can follow it directly.
     */
    private static final String GMVOLUMELABEL = ServiceProviderConstants.SNAPSHOT_NAME_PREX + "_" + "gm" + "_";

    private static final String IBMSVC_ENDPOINT = "/api/ibmsvc/";

    @Autowired
    @Value("${protection.protectionprovider.enforcetargetfreespace}")
    private boolean enforceTargetFreeSpace;

    /**
     * Read only in checkStatus: when true, the first poll ends the wait and takes the destination
     * flash copy, without waiting for a freeze time.
     */
    @Autowired
    @Value("${protection.ibmsvc.replication.skipwait}")
    private boolean skipWait;

    /**
     * Defaults to 100 when the property is absent; init replaces it with the stored preference,
     * and getSourceInformation passes it as a string to createIncrementalFlashCopy.
     */
    @Value("${protection.ibmsvc.flashcopy.incremental.cleanrate:100}")
    private int flashCopyIncrementalCleanRate;

    /**
     * Defaults to 0 when the property is absent; init and getSourceInformation treat it the same
     * way as the clean rate above.
     */
    @Value("${protection.ibmsvc.flashcopy.incremental.copyrate:0}")
    private int flashCopyIncrementalCopyRate;

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private IBMVolumeHelperFactory ibmVolumeHelperFactory;

    @Autowired
    private IBMMisc ibmMisc;

    @Autowired
    private CatalogFactory catalogFactory;

    @Autowired
    private LifeCyclePolicyHelperFactory policyHelperFactory;

    @Autowired
    private ReplicationFactory replicationFactory;

    @Autowired
    private IBMSVCProvider ibmProv;

    /**
     * Obtained from replicationFactory at the end of beforeExecution, after the destination is
     * resolved; it stays null when setup fails, but next then returns null, so process never uses
     * it.
     */
    private ReplicationProvider provider;

    // Job Processing Information
    private String policyName;

    /**
     * Makes next hand out exactly one item per task; once it is true every further call returns
     * null.
     */
    private boolean processed = false;
    private ProtectionJobHelper jobHelper;

    private ProtectionCatalogProviderContext catalogProvider;

    private String jobId;

    private String subPolicyName;
    private String subPolicyId;
    private String subPolicyType;
    private String subPolicySubType;
    private String subPolicyLabel;

    /**
     * Summary shown in the UI; its node name stays "UNKNOWN" unless the source node is resolved,
     * and afterExecution fills in the result and the failed objects.
     */
    private SummaryTaskInfo sti;

    // Max volume name length in SVC
    private static final int MAX_NAME_LENGTH = 63;

    /**
     * With incremental flash copy on, this is the incremental copy volume, not the volume the user
     * protects; catalogSrcVolume briefly gives it the real volume's key and name.
     */
    private IBMSVCVolume srcVolume;
    /**
     * Filled once by getSnapPrefixes from the catalog plus two computed prefixes, then reused by
     * every later call in the task.
     */
    private Set<String> snapLabels; 

    private IBMProviderNode dstNode;

    /**
     * Destination pool for the target volume; stays null until getTargetStoragePoolInfo or
     * autoPickTargetSGPool picks one, and populateReplicaInformation needs it non-null.
     */
    private IBMSVCMDiskGroup dstSGPool = null;

    private IBMSVCVolume dstVolume = null; //the target volume - may be autoprovisioned

    private SessionIdentifier platformSession;

    /**
     * Key is the source volume name, or its primary key when the volume could not be loaded; any
     * entry stops next from handing out work and makes afterExecution report FAILED.
     */
    Map<String, String> failedVolumes = new HashMap<>(); // map of volume name and failure message
    /**
     * Holds condense failures; the task still completes, but these appear as partially successful
     * in the summary.
     */
    private final Map<String, String> partiallySuccessfulVolumes = new HashMap<>(); // map of volume name and warning
                                                                                    // message
    private IBMReplicationInfo ibmReplicaLatestInstance = null;

    // Displays status update in Progress viewer
    private TaskStatusUpdater taskStatusUpdate;

    @Autowired
    private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;

    private IBMProviderNode sourceNode;

    private IBMSVCClient srcClient;
    private IBMSVCClient dstClient;
    /**
     * Built in populateReplicaInformation; catalogReplica may persist it twice, once right after
     * the replica is created and again in catalog.
     */
    private IBMReplicationInfo ibmReplica;
    /**
     * Set by checkStatus when the replication ends; getRecoveryPointPk, catalogSrcVolume and
     * catalogReplicatedFlashCopy depend on it.
     */
    private IBMSVCFlashCopy dstFlashCopy;
    private long freezeTime = 0;

    /**
     * Latest replica state from the provider; replicateData uses null here to mean that no replica
     * exists yet.
     */
    private ReplicationInfo gmCVreplica = null;

    private IBMSVCSystemInfo srcNodeSystemInfo = null;
    private IBMSVCSystemInfo dstNodeSystemInfo = null;

    /**
     * True from target volume creation until the replica is created and cataloged; while it is
     * true, a failure makes replicateData or afterExecution delete the new volume.
     */
    private boolean autoProvisioned = false;
    /**
     * Job parameter naming the source volume; it is also the key reported to the global mirror
     * progress updater, even when the incremental volume replaced srcVolume.
     */
    private String srcVolumePk = null;

    /**
     * Session id under which every catalog object of this task is persisted; beforeExecution
     * chooses between the job session id and getNewSessionId.
     */
    private long newSessionId = 0;
    /**
     * Storage workflow name from the job parameters, passed to the quota checks.
     */
    private String swfName;

    private boolean incrementalFcEnabled;

    /**
     * Maps an incremental copy volume key to the real source volume, so catalogSrcVolume can
     * catalog the real volume instead of the copy.
     */
    private Map<String, IBMSVCVolume> srcToIncVolMap = new HashMap<>();

    /**
     * Runs once after injection; a stored preference replaces the property value only when it is
     * set, and the cast means the stored value must be an Integer.
     */
    @PostConstruct
    public void init()
    {
        Integer incrCleanRate = (Integer) PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.incremental.cleanRate");
        if (incrCleanRate != null)
        {
            flashCopyIncrementalCleanRate = incrCleanRate;
        }

        Integer incrCopyRate = (Integer) PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.incremental.copyRate");
        if (incrCopyRate != null)
        {
            flashCopyIncrementalCopyRate = incrCopyRate;
        }
    }

    /**
     * Shows the subpolicy label when there is one, otherwise the name; getSourcePolicyInformation
     * already sets the label to the name when none is configured.
     */
    void printTaskSourceInfo()
    {
        if (subPolicyLabel == null)
        {
            String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_SUBPOLICY_NAME);
            taskStatusUpdate.setStatus(key, subPolicyName);
        } else
        {
            String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_SUBPOLICY_LABEL);
            taskStatusUpdate.setStatus(key, subPolicyLabel);
        }
        taskStatusUpdate.sendStatusUpdate();
    }

    /**
     * A null message removes the "processing" entry instead of setting it, which afterExecution
     * uses to clear the last action.
     */
    void printTaskCurrentAction(String msg)
    {
        String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_STATUS_PROCESSING);
        if (msg != null)
        {
            taskStatusUpdate.setStatus(key, msg);
        } else
        {
            taskStatusUpdate.removeEntry(key);
        }
        taskStatusUpdate.sendStatusUpdate();
    }

    // based on the destination target href, create the endeavour url
    private String getendeavourURL()
    {
        try
        {
            URL url1 = new URL(getAnyURL());
            URL url2 = new URL(url1.getProtocol(), url1.getHost(), url1.getPort(), "");
            return url2.toString();
        } catch (MalformedURLException mue)
        {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_URL_CREATION);
            throw new URLCreationFailedException(message, mue);
        }
    }

    private String getAnyURL()
    {
        // Loaded lazily because getNodeAndCreateSession builds the source node URL before
        // getDestinationInformation sets destinationTarget.
        if (destinationTarget == null)
            destinationTarget = jobHelper.getDestinationTarget((String) taskContext.getParameters().getParameter("subpolicyName"));
        return jobHelper.getHref(destinationTarget);
    }

    private String getNodeURL(String nodeId)
    {
        // Appends the endpoint and node id with a trailing slash and passes the result through
        // HttpUtil.replaceHttpsWithHttp before the controller GET.
        return HttpUtil.replaceHttpsWithHttp(getendeavourURL() + IBMSVC_ENDPOINT + nodeId + '/');
    }

    private void getNodeAndCreateSession()
    {
        // Source node details and credentials come from the platform, and the SVC session opened
        // after this is kept in srcClient until afterExecution.
        String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.GET_SOURCE_NODE_INFO);
        printTaskCurrentAction(msg);
        String srcNodeID = (String) taskContext.getParameters().getParameter("SOURCE_NODEID");
        String nodeURL = getNodeURL(srcNodeID);
        sourceNode = getNodeInfoFromController(nodeURL);

        // A cancelled job returns before any SVC session is opened, which leaves srcClient and
        // srcNodeSystemInfo null.
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
            return;

        srcClient = createIBMSession(sourceNode);
        srcNodeSystemInfo = ibmProv.getSystemInfo(srcClient);
        // Attaches the io groups to the system info, so they are stored with it when
        // catalogSrcNode persists it.
        srcNodeSystemInfo.setIoGroup(ibmProv.getIoGroups(srcClient));
    }

    /**
     * Opens a new SVC connection from the node's address and the credentials that
     * getNodeInfoFromController attached; the caller must close it with destroyIBMSession.
     */
    private IBMSVCClient createIBMSession(IBMProviderNode node)
    {
        IBMSVCClientParam param = new IBMSVCClientParam(node.getHostAddress(), node.getUsername(), node.getPassword());
        return ibmProv.createConnection(param);
    }

    private void destroyIBMSession(IBMSVCClient client)
    {
        // Null-safe, so afterExecution can call it for sessions that were never opened.
        if (client != null)
        {
            ibmProv.destroyConnection(client);
            client = null;
        }
    }

    private void getSourceInformation()
    {
        // The source session must exist before any volume lookup below.
        getNodeAndCreateSession();
        if (incrementalFcEnabled)
        {
            // In the incremental case the real source is fetched by key, and a flash copy of it,
            // named by getTargetVolumeFlashCopyName, is created or refreshed and then replicated
            // instead of the source itself.
            IBMSVCVolume actualSource = ibmProv.getVolume(srcClient, srcVolumePk);
            String incSnapPrefix = getIncSnapPrefix();

            // create or update incremental volume
            IbmIncrementalFlashcopy ibmIncFc = getIbmIncrementalFlashcopy(actualSource, incSnapPrefix);
            String targetVolumeName = getTargetVolumeFlashCopyName(actualSource);

            IBMIncVolumeInfo incVolumeInfo = ibmIncFc.createIncrementalFlashCopy(actualSource, targetVolumeName, String.valueOf(flashCopyIncrementalCopyRate),
                                                                                 String.valueOf(flashCopyIncrementalCleanRate));

            // From here on the incremental copy volume is the replication source, so every later
            // lookup, catalog query and task key uses its key.
            srcVolume = incVolumeInfo.getIncVolume();
            if (incVolumeInfo.isFreshlyCreated())
            {
                LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INCREMENTAL_VOLUME_CREATED, new Object[] { actualSource.getName(), srcVolume.getName() }));
            } else
            {
                LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INCREMENTAL_VOLUME_UPDATED, new Object[] { actualSource.getName(), srcVolume.getName() }));
            }
            String incFcVolPk = srcVolume.getPrimaryKey();
            // Records copy-to-real-source so catalogSrcVolume can find the real volume by the
            // copy's key.
            srcToIncVolMap.put(srcVolume.getPrimaryKey(), actualSource);
            // Catalogs the incremental volume only when it was freshly created; an updated one
            // keeps its existing catalog entry.
            setIncFlashCopyVolumeInfo(actualSource.getPrimaryKey(), incVolumeInfo, sourceNode.getName(), actualSource.getProviderNodeId(), incFcVolPk);
        } else
        {
            srcVolume = ibmProv.getVolume(srcClient, srcVolumePk);
        }

        // A missing volume aborts setup; beforeExecution catches the exception and records
        // srcVolumePk as failed.
        if (srcVolume == null)
        {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_STATE) + " (source volume info not found)";
            throw new InvalidAttemptToStarttheJob(message);
        }

        @SuppressWarnings("rawtypes") LifeCyclePolicyHelper policyHelper = policyHelperFactory.getLifeCyclePolicyHelper(null, null);
        // Uses the same task key as the later startTask in beforeExecution and the stopTask in
        // afterExecution, so all of them refer to one catalog task.
        policyHelper.startTask(taskContext, getProtectionTaskInfoPrimaryKey());

        logger.info("Source volume name: (" + srcVolume.getName() + ") ID(" + srcVolume.getPrimaryKey() + ")");
        logger.info("Source node: (" + sourceNode.getName() + ") ProvID(" + srcVolume.getProviderNodeId() + ")");
        printTaskSourceInfo();

    }

    private void getSourcePolicyInformation()
    {
        // Every field set here feeds getSourceInformation, so the incremental flag and srcVolumePk
        // must be read before the call at the end.
        policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
        jobId = taskContext.getJobsessionContext().getJobId();
        subPolicyName = (String) taskContext.getParameters().getParameter("subpolicyName");
        subPolicyId = (String) taskContext.getParameters().getParameter("subpolicyId");
        // Falls back to looking the id up by name when the job parameters do not carry it.
        if (subPolicyId == null)
            subPolicyId = jobHelper.getSubPoilicyId(subPolicyName);

        subPolicyType = (String) taskContext.getParameters().getParameter("subpolicyType");
        subPolicySubType = (String) taskContext.getParameters().getParameter("subpolicySubType");
        subPolicyLabel = jobHelper.getSubPolicyLabel(subPolicyName);

        incrementalFcEnabled = jobHelper.isIncrementalFlashCopy(subPolicyName);

        // Later code treats the label as always set; it defaults to the subpolicy name.
        if (subPolicyLabel == null)
            subPolicyLabel = subPolicyName;

        srcVolumePk = (String) taskContext.getParameters().getParameter("REPLICATION_SOURCE_VOLUME_PK");

        logger.info("Source policy name(" + policyName + ") subPolicyName(" + subPolicyName + ") subPolicyLabel(" + subPolicyLabel + ") subPolicyType(" + subPolicyType + ")");
        getSourceInformation();

    }

    private String getTargetVolumeFlashCopyName(IBMSVCVolume vol)
    {
        // Builds "<incremental snapshot name>_<volume name>", so the same subpolicy and volume
        // give the same copy name on every run.
        String targetName = jobHelper.getIncrSnapshotName(subPolicyId, subPolicyName, taskContext.getJobsessionContext().getPolicySnapshot().getId(), "ibmsvc") + "_" + vol.getName();
        // Max volume name length in SVC is 63
        if (targetName.length() > MAX_NAME_LENGTH)
        {
            // SVC volume names are limited to 63 characters, so a longer name keeps only its first
            // 63.
            targetName = targetName.substring(0, MAX_NAME_LENGTH);
        }
        return targetName;
    }

    private IbmIncrementalFlashcopy getIbmIncrementalFlashcopy(IBMSVCVolume source, String incSnapPrefix)
    {
        // Configures the helper with the source session, the snapshot prefix and the pool where
        // the incremental copy is placed.
        IbmIncrementalFlashcopy ibmIncFc = new IbmIncrementalFlashcopy();
        ibmIncFc.setIbmProv(ibmProv);
        ibmIncFc.setClient(srcClient);
        ibmIncFc.setIncSnapPrefix(incSnapPrefix);
        String incMdiskId = getIncMdiskGroupId(source);
        // Uses the source volume's own pool when getIncMdiskGroupId finds nothing.
        incMdiskId = (incMdiskId != null) ? incMdiskId : source.getMdiskGrpId();
        ibmIncFc.setmDiskGroupId(incMdiskId);
        ibmIncFc.setStorageName(sourceNode.getName());
        return ibmIncFc;
    }

    private boolean isIncrementalFcEnabled()
    {
        return incrementalFcEnabled;
    }

    private String getMdiskGroupName(IBMSVCVolume source)
    {
        IBMProviderMdiskGroup sgpool = null;
        if (isIncrementalFcEnabled())
        {
            sgpool = getIncFlashCopyTargetSGPool();
        } else
        {
            sgpool = getFlashCopyTargetSGPool();
        }
        if (sgpool == null)
        {
            if (source.getMdiskGrpName().equals("many"))
            {
                if (source.getCopies() == null)
                    source = ibmProv.getVolume(srcClient, source.getPrimaryKey());
                return source.getCopies()[0].getMdiskGrpName();
            }
            return source.getMdiskGrpName();
        }
        return sgpool.getName();
    }

    private IBMProviderMdiskGroup getIncFlashCopyTargetSGPool()
    {
        // Returns the first storage pool in the incremental flash copy destinations that belongs
        // to the source node; each candidate costs a REST call, and null means none matched.
        List<Object> flashCopyDestination = jobHelper.getIncrementalFlashCopyDestination(subPolicyName);
        if (flashCopyDestination != null)
        {
            for (Object destRes : flashCopyDestination)
            {
                String resType = jobHelper.getResourceType((Map<String, Object>) destRes);
                if (resType.equals(ServiceProviderConstants.RESOURCE_TYPE_STORAGEPOOL))
                {
                    String hRef = jobHelper.getHref((Map<String, Object>) destRes);
                    IBMProviderMdiskGroup pool = getIBMProviderMdiskGroupFromController(hRef);
                    // Matches the pool's owning system id against the source node id, so pools
                    // configured for other systems are skipped.
                    if (pool.getIbmId().equals(sourceNode.getId()))
                    {
                        return pool;
                    }
                }
            }
        }
        return null;
    }

    private IBMProviderMdiskGroup getFlashCopyTargetSGPool()
    {
        // Same search as getIncFlashCopyTargetSGPool, but over the regular flash copy
        // destinations.
        List<Object> flashCopyDestination = jobHelper.getFlashCopyDestination(subPolicyName);
        if (flashCopyDestination != null)
        {
            for (Object destRes : flashCopyDestination)
            {
                String resType = jobHelper.getResourceType((Map<String, Object>) destRes);
                if (resType.equals(ServiceProviderConstants.RESOURCE_TYPE_STORAGEPOOL))
                {
                    String hRef = jobHelper.getHref((Map<String, Object>) destRes);
                    IBMProviderMdiskGroup pool = getIBMProviderMdiskGroupFromController(hRef);
                    if (pool.getIbmId().equals(sourceNode.getId()))
                    {
                        return pool;
                    }
                }
            }
        }
        return null;
    }

    private String getIncMdiskGroupId(IBMSVCVolume source)
    {
        // Prefers the configured incremental pool; otherwise uses the source volume's pool.
        IBMProviderMdiskGroup sgpool = getIncFlashCopyTargetSGPool();
        if (sgpool == null)
        {
            // When the pool id is the literal "many", the pool of copies[0] is used, and the
            // volume is reloaded first if its copies were not loaded.
            if (source.getMdiskGrpId().equals("many"))
            {
                if (source.getCopies() == null)
                    source = ibmProv.getVolume(srcClient, source.getPrimaryKey());
                return source.getCopies()[0].getMdiskGrpId();
            }
            return source.getMdiskGrpId();
        }
        return sgpool.getId();
    }

    private String getMdiskGroupId(IBMSVCVolume source)
    {
        IBMProviderMdiskGroup sgpool = null;
        sgpool = getFlashCopyTargetSGPool();

        if (sgpool == null)
        {
            if (source.getMdiskGrpId().equals("many"))
            {
                if (source.getCopies() == null)
                    source = ibmProv.getVolume(srcClient, source.getPrimaryKey());
                return source.getCopies()[0].getMdiskGrpId();
            }
            return source.getMdiskGrpId();
        }
        return sgpool.getId();
    }

    void printTaskLastReplicationInfo(String lastReplicatedSnapName, long lastReplicatedSnapCtime)
    {
        String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.LAST_REP_POINT);
        if (lastReplicatedSnapName != null)
        {
            // The creation time is in seconds and is multiplied by 1000 for Date, which expects
            // milliseconds.
            taskStatusUpdate.setStatus(key, lastReplicatedSnapName + '(' + new Date(lastReplicatedSnapCtime * 1000).toString() + ')');
        } else
        {
            String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NO_PREV_REP_INST_FOUND);
            taskStatusUpdate.setStatus(key, msg);
        }
        taskStatusUpdate.sendStatusUpdate();
    }

    void printSnapshotsTobeReplicatedInfo(String snaps)
    {
        String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPSHOTS_TOBE_REPLICATED);
        taskStatusUpdate.setStatus(key, snaps);
        taskStatusUpdate.sendStatusUpdate();
    }

    private boolean isDestinationChanged()
    {
        // Only the node is compared: the destination is treated as changed when the node id stored
        // in the last replica differs from the node configured now.
        ReplicationInfo rInfo = ibmReplicaLatestInstance.getReplicationInfo();
        if (!rInfo.getDestinationNodeProviderId().equals(dstNode.getId()))
        {
            // Log that the destination node changed.
            LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_DESTINATION_CHANGED, new Object[] { "NODE", rInfo.getDestinationNode(),
                    rInfo.getDestinationNodeProviderId(), dstNode.getName(), dstNode.getId() }));
            return true;
        }
        return false;
    }

    // resolve destination node, aggr
    private void getDestinationInformation()
    {
        // Also refreshes the destination fields that getAnyURL may have loaded lazily, together
        // with the resource list used to choose pools.
        destinationTarget = jobHelper.getDestinationTarget(subPolicyName);
        destinationResources = jobHelper.getDestinationResources(subPolicyName);
        String destinationResType = jobHelper.getResourceType(destinationTarget);
        String destinationHref = jobHelper.getHref(destinationTarget);

        // resolve destination node
        if (destinationResType.equals("ibmsvc"))
        {
            dstNode = getNodeInfoFromController(destinationHref);
        }

        // The destination session and system info are kept for the whole task and closed in
        // afterExecution.
        dstClient = createIBMSession(dstNode);
        dstNodeSystemInfo = ibmProv.getSystemInfo(dstClient);
        dstNodeSystemInfo.setIoGroup(ibmProv.getIoGroups(dstClient));

        // Check if first time replication or update replication.
        ibmReplicaLatestInstance = catalogProvider.getLatestIBMReplicationInstance(taskContext.getJobsessionContext().getJobId(), policyName, null, srcVolume.getPrimaryKey());

        // No cataloged replica for this source volume, policy and job means this is the first
        // replication of the volume.
        if (ibmReplicaLatestInstance == null)
        {
            // check if this volume is already in gmcv relationship with other
            // volumes
            IBMSVCMirror mirrors[] = ibmProv.getMirrors(srcClient);
            // Mirrors are matched on the source cluster by master volume name; a match means the
            // volume is already replicated outside this job, so the task stops with
            // RelationShipAlreadyExists.
            if (mirrors != null && mirrors.length > 0)
            {
                for (IBMSVCMirror mirror : mirrors)
                {
                    if (mirror.getMasterVdiskName().equals(srcVolume.getName()))
                    {
                        // volume is already in gmcv relationship.
                        LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.GLOBAL_MIRROR_EXIST, new Object[] { mirror.getName(), mirror.getMasterClusterName(),
                                mirror.getMasterVdiskName(), mirror.getAuxClusterName(), mirror.getAuxVdiskName() }));
                        String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REPLICATION_EXISTS);
                        throw new RelationShipAlreadyExists(message);
                    }
                }
            }

            // This is the first replication of the volume
            getTargetStoragePoolInfo();
            // Called after getTargetStoragePoolInfo, so a pool chosen from the subpolicy resources
            // is used, and only a null pool triggers the automatic pick.
            autoProvisionStorage();
        } else
        {
            // Look up the destination volume of the existing relationship.
            findTargetVolumeInfoFromRelationship();
            // If the destination is not the same one used for the first
            // replication, do not perform replication

            if (isDestinationChanged())
            {
                // The task is stopped as SKIPPED before throwing, and beforeExecution then records
                // the failure for the summary.
                @SuppressWarnings("rawtypes") LifeCyclePolicyHelper policyHelper = policyHelperFactory.getLifeCyclePolicyHelper(null, null);
                policyHelper.stopTask(taskContext, XSBStatus.SKIPPED, "Destination Changed", getProtectionTaskInfoPrimaryKey());
                throw new MirrorDestinationVolumeChangedException("GMCV Destination Changed");

            }
        }

        // Tags the target volume with the destination node id so later catalog objects point to
        // the right node.
        dstVolume.setProviderNodeId(dstNode.getId());
        populateReplicaInformation();
        logger.info("Target volume name: (" + dstVolume.getName() + ") ID(" + dstVolume.getPrimaryKey() + ")");
        logger.info("Target node: (" + dstNode.getName() + ") ProvID(" + dstVolume.getProviderNodeId() + ")");
        printTargetVolumeInfo();

    }

    private void findTargetVolumeInfoFromRelationship()
    {
        // On update runs the target volume is the one recorded in the last replica, looked up by
        // its stored key on the destination system.
        ReplicationInfo rInfo = ibmReplicaLatestInstance.getReplicationInfo();
        dstVolume = ibmProv.getVolume(dstClient, rInfo.getDestinationVolumeUUID());
        getTargetStoragePoolInfo();
    }

    /**
     * Key is "<jobId>_<subPolicyName>_<source key>", for example "42_Gold_vol7"; it must be the
     * same at startTask and stopTask, which is why catalog restores the source key.
     */
    private String getProtectionTaskInfoPrimaryKey()
    {
        return taskContext.getJobsessionContext().getJobId() + '_' + subPolicyName + '_' + srcVolume.getPrimaryKey();
    }

    /**
     * Read from preferences in beforeExecution; process uses only condenseInBackup, and a null
     * value counts as enabled.
     */
    private Boolean condenseInBackup;
    private Boolean condenseInMaintenance;
    private Boolean condenseIncludeHasCondensed;
    private Integer condenseIncludeHasCondensedMax;

    /**
     * Applies retention to the replicated flash copies on the destination, then removes catalog
     * entries for copies that are gone from storage.
     */
    private void condense()
    {
        logger.info("IbmSvcRep:CondenseInfo: Conndense Replication");
        String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_CONDENSING_SNAPSHOT, new Object[] { dstVolume.getName() });
        printTaskCurrentAction(msg);

        int retentionInstances = jobHelper.getRetentionInstanceOption(subPolicyName);
        int retentionAge = jobHelper.getRetentionAgeOption(subPolicyName);
        List<String> snapPrefixes = getSnapPrefixes(dstVolume);

        String condenseTime = null;

        // Storage-side condense runs only when a retention count or age is set; with both at 0
        // only the catalog pass below runs.
        if (retentionInstances > 0 || retentionAge > 0)
        {
            try
            {
                IBMSVCCondenseReq cReq = new IBMSVCCondenseReq();
                cReq.setAgeInDays(retentionAge);
                cReq.setNumInstances(retentionInstances);
                cReq.setFlashCopyPrefixes(snapPrefixes);
                IBMVolumeHelper volHelper = ibmVolumeHelperFactory.getVolumeHelper(dstNode, dstVolume);
                // The cataloged flash copies matching the prefixes are passed to condense together
                // with the retention request.
                IBMSVCFlashCopy[] catalogedCopies = volHelper.getCatalogedFlashCopys(null, cReq.getFlashCopyPrefixes(), subPolicyName, jobId).toArray(new IBMSVCFlashCopy[0]);

                logger.info("IbmSvcRep:CondenseInfo: DstNodeName          = " + dstNode.getName());
                logger.info("IbmSvcRep:CondenseInfo: DstNodeId            = " + dstNode.getId());
                logger.info("IbmSvcRep:CondenseInfo: DstHostAddress       = " + dstNode.getHostAddress());
                logger.info("IbmSvcRep:CondenseInfo: SubPolicyName        = " + subPolicyName);
                logger.info("IbmSvcRep:CondenseInfo: RetentionAge         = " + retentionAge);
                logger.info("IbmSvcRep:CondenseInfo: Retentioninstances   = " + retentionInstances);
                logger.info("IbmSvcRep:CondenseInfo: Prefixes             = " + snapPrefixes.toString());
                logger.info("IbmSvcRep:CondenseInfo: DstVolName           = " + dstVolume.getName());
                logger.info("IbmSvcRep:CondenseInfo: DstVolPrimaryKey     = " + dstVolume.getPrimaryKey());
                logger.info("IbmSvcRep:CondenseInfo: CatalogCopies        = " + catalogedCopies.length);

                condenseTime = ibmProv.condense(dstClient, dstVolume.getPrimaryKey(), cReq, catalogedCopies);

            } catch (Exception e)
            {
                // A condense failure is reported as a warning for the destination volume and does
                // not fail the task.
                logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.VOLUME_SNAPSHOT_RETENTION_UPDATE_FAILED, new Object[] { dstNode.getName(), dstVolume.getName(), e.getMessage() }));
                // report this message in the task summary so we can tell the user
                msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_CONDENSE_FAILURE_MSG, new Object[] { e.getMessage() });
                partiallySuccessfulVolumes.put(dstVolume.getName(), msg);
            }

        }
        // Runs even when storage-side condense failed or was skipped, so the catalog follows what
        // is left on storage.
        condenseCatalog(snapPrefixes);
    }

    private void condenseOrphanedVolumes(String condenseTime)
    {
        if (condenseTime == null || condenseTime.isEmpty())
        {
            return;
        }

        Boolean processed = (Boolean) taskContext.getJobsessionContext().getProperty("ORPHANED_VOLS_PROCESSED");
        if (processed != null && processed == true)
        {
            return;
        }

        boolean isIbmSvcPolicy = false;
        Object ibmPolicyObj = taskContext.getProperty("protectionPolicyIBMSVC");
        if (ibmPolicyObj != null)
        {
            isIbmSvcPolicy = (Boolean) ibmPolicyObj;
        }

        List<IBMSVCVolume> catalogedVolumes = catalogProvider.getIBMSVCVolumes(null, jobId, subPolicyName);

        // Scan volumes being processed in this job
        Map<StorageServer, Set<VolumeInfo>> volsInTask = (Map<StorageServer, Set<VolumeInfo>>) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_IBM_VOLS_TO_PROTECT");
        Table<String, String, Boolean> table = HashBasedTable.create();

        if (volsInTask != null)
        {
            for (Map.Entry<StorageServer, Set<VolumeInfo>> serverEntry : volsInTask.entrySet())
            {
                String nodeId = serverEntry.getKey().getId();

                for (VolumeInfo volume : serverEntry.getValue())
                {
                    table.put(nodeId, volume.getName(), true);
                }
            }
        }

        // Find catalogged volumes being not part of the task
        List<IBMSVCVolume> orphanedVolumes = new ArrayList<IBMSVCVolume>();
        for (IBMSVCVolume catalogedVolume : catalogedVolumes)
        {
            String nodeId = catalogedVolume.getProviderNodeId();
            String volName = catalogedVolume.getName();

            // Skip volumes being part of task
            if (table.contains(nodeId, volName) == true)
            {
                continue;
            }

            orphanedVolumes.add(catalogedVolume);
        }

        // If no orphaned volume in the task, mark the task as complete
        if (orphanedVolumes.isEmpty() == true)
        {
            taskContext.setProperty("ORPHANED_VOLS_PROCESSED", true);
            return;
        }

        // Preprocess catalogged replicated volumes
        List<IBMSVCVolume> repVols = catalogProvider.getIBMSVCReplicatedVolumes(null, jobId, subPolicyName);
        Map<String, IBMSVCVolume> repVolMap = new HashMap<String, IBMSVCVolume>();
        for (IBMSVCVolume repVol : repVols)
        {
            repVolMap.put(repVol.getPrimaryKey(), repVol);
        }

        // Clients by node id; sessions created here are tracked for cleanup
        Map<String, IBMSVCClient> clientMap = new HashMap<String, IBMSVCClient>();

        clientMap.put(sourceNode.getId(), srcClient);
        clientMap.put(dstNode.getId(), dstClient);

        Map<String, IBMIncFlashCopyVolume> incFcMap = null;
        if (incrementalFcEnabled == true)
        {
            incFcMap = getIBMIncFcMap();
        }

        IBMSVCFlashCopyDeleteParam fcDelParam = new IBMSVCFlashCopyDeleteParam();
        fcDelParam.setForce(true);
        IBMSVCVolumeDeleteParam volDelParam = new IBMSVCVolumeDeleteParam();
        volDelParam.setForce(true);
        IBMSVCMirrorDeleteParam mirrorDelParam = new IBMSVCMirrorDeleteParam();
        mirrorDelParam.setForce(true);

        Set<IBMSVCClient> createdClients = new HashSet<IBMSVCClient>();

        CatalogCondense catCondense = new CatalogCondense();

        for (IBMSVCVolume volume : orphanedVolumes)
        {
            String srcVolPk;

            String volPk = volume.getPrimaryKey();
            String nodeId = volume.getProviderNodeId();

            String incFcVolName = null;
            String incFcVolPk = null;

            if (incrementalFcEnabled == true)
            {
                IBMIncFlashCopyVolume incFcVol = incFcMap.get(volPk);

                if (incFcVol == null)
                {
                    // Not cataloged, look up the incremental
                    // flashcopy volume on the storage by name
                    IBMSVCVolume incVol = null;

                    try
                    {
                        incFcVolName = volume.getFcName();
                        IBMSVCClient srcClient = getClient(clientMap, createdClients, nodeId);
                        incVol = ibmProv.getVolumeWithIbmId(srcClient, incFcVolName, IBMSVCProvider.LogLevel.INFO);
                    } catch (Exception e)
                    {
                        logger.info(e.getMessage(), e);
                    }

                    // Unable to find it, skip it
                    if (incVol == null)
                    {
                        continue;
                    }

                    srcVolPk = incVol.getPrimaryKey();
                } else
                {
                    incFcVolName = incFcVol.getVolumeName();
                    srcVolPk = incFcVol.getIncVolumePk();
                }
            } else
            {
                srcVolPk = volPk;
            }

            // It must be a catalogged volume
            IBMReplicationInfo repInfo = catalogProvider.getLatestReplicationInfo(jobId, nodeId, srcVolPk);
            String destinationVolumeUUID = repInfo.getReplicationInfo().getDestinationVolumeUUID();
            IBMSVCVolume repVol = repVolMap.get(destinationVolumeUUID);

            if (repVol != null)
            {
                String repNodeId = repVol.getProviderNodeId();
                String repVolPk = repVol.getPrimaryKey();

                IBMSVCClient client = getClient(clientMap, createdClients, repNodeId);

                Set<String> liveSnapNames = new HashSet<String>();
                IBMSVCFlashCopy[] liveSnaps = new IBMSVCFlashCopy[0];

                try
                {
                    // Condense all
                    ibmProv.condense(client, repVolPk, snapLabels, condenseTime);
                    liveSnaps = ibmProv.getFlashCopies(client, repVolPk);

                    for (IBMSVCFlashCopy liveSnap : liveSnaps)
                    {
                        liveSnapNames.add(liveSnap.getName());
                    }
                } catch (Exception e)
                {
                    logger.info("Get error when condensing volume {}", repVol.getName(), e);
                }

                List<IBMSVCFlashCopy> ibmFlashCopies = catalogProvider.getFlashCopies(repVol.getName(), repVol.getHost());
                Iterator<IBMSVCFlashCopy> iter = ibmFlashCopies.iterator();

                while (iter.hasNext() == true)
                {
                    IBMSVCFlashCopy flashCopy = iter.next();
                    String fcName = flashCopy.getName();

                    if (liveSnapNames.contains(fcName) == true)
                    {
                        continue;
                    }

                    try
                    {
                        catCondense.condenseFlashCopy(flashCopy, catalogProvider, isIbmSvcPolicy);

                        Long sessionId = flashCopy.getSessionId();

                        removeCatalogReplicatedVolume(repVol, sessionId);
                        removeCatalogVolume(volume, jobId, subPolicyName, sessionId);
                        removeReplicationInfo(srcVolPk, repVolPk, sessionId);

                        iter.remove();
                    } catch (Exception e)
                    {
                        logger.info("Get exception when condensing catalog data of flashcopy {}", fcName, e);
                    }
                }

                if (ibmFlashCopies.isEmpty() == true && client != null)
                {
                    try
                    {

                        // No catalogged flash copy remains, drop volume
                        IBMSVCMirror mirror = null;

                        try
                        {
                            mirror = ibmProv.getMirrorWithIbmId(client, repVol.getIbmSvcVolumeId());
                        } catch (Exception e)
                        {
                            // Mirror not exists
                        }

                        if (mirror != null)
                        {
                            // Try to remove the mirror
                            try
                            {
                                ibmProv.deleteMirror(client, mirror.getPrimaryKey(), mirrorDelParam);
                                mirror = null;
                            } catch (Exception e)
                            {
                                // Ignore
                                logger.info(e.getMessage(), e);
                            }
                        }

                        if (mirror == null)
                        {
                            // Mirror removed
                            removeReplicationInfo(srcVolPk, repVolPk, null);

                            IBMSVCVolume liveVol = null;

                            try
                            {
                                liveVol = ibmProv.getVolume(client, repVolPk);
                            } catch (Exception e)
                            {
                                // Volume not exists
                            }

                            if (liveVol != null)
                            {
                                // Volume still exists, delete it
                                ibmProv.deleteVolume(client, repVolPk, volDelParam);
                            }

                            String fcVolName = GfcRfe + repVol.getName() + GFC_POST;

                            removeCatalogReplicatedVolume(repVol, null);
                            repVol = null;

                            // Delete Flash Copy Volume
                            IBMSVCVolume fcVol = null;

                            try
                            {
                                fcVol = ibmProv.getVolumeWithIbmId(client, fcVolName, IBMSVCProvider.LogLevel.INFO);
                            } catch (Exception e)
                            {
                                // Flash copy volume not exists
                            }

                            if (fcVol != null)
                            {
                                ibmProv.deleteVolume(client, fcVol.getPrimaryKey(), volDelParam);
                            }

                        }
                    } catch (Exception e)
                    {
                        // Cleanup failed, don't throw since
                        // primary operations succeeded
                        logger.info(e.getMessage(), e);
                    }
                }
            }

            if (repVol == null)
            {
                IBMSVCClient client = getClient(clientMap, createdClients, nodeId);

                if (client != null)
                {

                    // It may be partially cleaned (e.g. catalog
                    // only, replicated volume not removed)
                    String fcVolName = GfcRfe + repInfo.getReplicationInfo().getSourceVolume() + GFC_POST;

                    IBMSVCVolume fcVol = null;

                    try
                    {
                        fcVol = ibmProv.getVolumeWithIbmId(client, fcVolName, IBMSVCProvider.LogLevel.INFO);
                    } catch (Exception e)
                    {
                        // Flash copy volume not exists
                    }

                    if (fcVol != null)
                    {
                        // Flash copy volume still exists, delete it
                        try
                        {
                            ibmProv.deleteVolume(client, fcVol.getPrimaryKey(), volDelParam);
                        } catch (Exception e)
                        {
                            // Ignore
                            logger.info(e.getMessage(), e);
                        }
                    }

                    if (incrementalFcEnabled == true && incFcVolName != null)
                    {
                        try
                        {
                            ibmProv.deleteVolume(client, srcVolPk, volDelParam);
                        } catch (Exception e)
                        {
                            // Ignore
                            logger.info(e.getMessage(), e);
                        }

                        removeCatalogIncFlashCopyVolume(incFcVolName);
                    }

                }

                // Remove cataloged volume
                removeCatalogVolume(volume, jobId, subPolicyName, null);
            }
        }

        if (createdClients.isEmpty() == false)
        {
            for (IBMSVCClient client : createdClients)
            {
                destroyIBMSession(client);
            }
        }

        taskContext.setProperty("ORPHANED_VOLS_PROCESSED", true);
    }

    private IBMSVCClient getClient(Map<String, IBMSVCClient> clientMap, Set<IBMSVCClient> createdClients, String nodeId)
    {
        IBMSVCClient client = clientMap.get(nodeId);

        if (client == null)
        {
            try
            {
                String nodeURL = getNodeURL(nodeId);
                IBMProviderNode repNode = getNodeInfoFromController(nodeURL);
                client = createIBMSession(repNode);

                clientMap.put(nodeId, client);
                createdClients.add(client);
            } catch (Exception e)
            {
                // Ignore, it may not exist
                logger.info(e.getMessage(), e);
            }
        }

        return client;
    }

    /**
     * Remove volume from the catalog
     */
    private void removeCatalogVolume(IBMSVCVolume volume, String jobId, String subPolicyName, Long sessionId)
    {
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", volume.getPrimaryKey());

        if (jobId != null)
        {
            ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
        }

        if (sessionId != null)
        {
            ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", sessionId);
        }

        if (subPolicyName != null && subPolicyName.isEmpty() == false)
        {
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
        }

        String filter = ApiFilterUtils.getFilterString(filterSpecs);
        catalogProvider.delete(volume, filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
    }

    /**
     * Remove replicated volume from the catalog
     */
    private void removeCatalogReplicatedVolume(IBMSVCVolume volume, Long sessionId)
    {
        // Filters by volume key, optionally by session, and by the autoProvisionedsubPolicyName
        // that catalogDestVolume stamps, so entries created by other subpolicies are left alone.
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", volume.getPrimaryKey());

        if (sessionId != null)
        {
            ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", sessionId);
        }

        if (subPolicyName != null && subPolicyName.isEmpty() == false)
        {
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "autoProvisionedsubPolicyName", "=", subPolicyName);
        }

        String filter = ApiFilterUtils.getFilterString(filterSpecs);

        catalogProvider.delete(volume, filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
    }

    /**
     * Remove catalogged Incremental Flash Copy volume
     */
    private void removeCatalogIncFlashCopyVolume(String volName)
    {
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("volumeName", "=", volName);
        String filter = ApiFilterUtils.getFilterString(filterSpecs);
        catalogProvider.delete(new IBMIncFlashCopyVolume(), filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
    }

    /**
     * Remove replication information from the catalog
     */
    private void removeReplicationInfo(String srcVolPk, String dstVolPk, Long sessionId)
    {
        // Deletes replication records for this source and destination pair; a null session id
        // removes them for every session.
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("replicationInfo.sourceVolumeUUID", "=", srcVolPk);
        ApiFilterUtils.addFilterSpec(filterSpecs, "replicationInfo.destinationVolumeUUID", "=", dstVolPk);

        if (sessionId != null)
        {
            ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", sessionId);
        }

        String filter = ApiFilterUtils.getFilterString(filterSpecs);
        catalogProvider.delete(new IBMReplicationInfo(), filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
    }

    private List<String> getTargetSGPoolIDs()
    {
        // Collects the ids of storage pool resources in the destination; getTargetStoragePoolInfo
        // compares them with each pool's primary key.
        List<String> sGs = new ArrayList<String>();
        if (destinationResources != null)
        {
            for (Object destRes : destinationResources)
            {
                String resType = jobHelper.getResourceType((Map<String, Object>) destRes);
                if (resType.equals(ServiceProviderConstants.RESOURCE_TYPE_STORAGEPOOL))
                {
                    sGs.add(jobHelper.getResourceId((Map<String, Object>) destRes));
                }
            }
        }
        return sGs;
    }

    private long getSourceVolumeSize()
    {
        // Capacity of srcVolume; with incremental flash copy this is the capacity of the
        // incremental copy volume.
        return srcVolume.getCapacity();
    }

    void printTargetSGPoolInfo()
    {
        if (dstSGPool != null)
        {
            String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TARGET_AGGR);
            // Shows the pool name, node name and free capacity in readable units; nothing is shown
            // while no pool is chosen.
            String value = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.RESOURCE_INFO, new Object[] { dstSGPool.getName(), dstNode.getName(), "",
                    ProtectionServiceProviderUtils.formatBytes(dstSGPool.getFreeCapacity().longValue()) });
            taskStatusUpdate.setStatus(key, value);
            taskStatusUpdate.sendStatusUpdate();
        }
    }

    private String getMdiskGroupId(IBMSVCClient client, IBMSVCVolume source)
    {
        // Same "many" rule as getIncMdiskGroupId, but on a given session, so it can read
        // destination volumes.
        if (source.getMdiskGrpId().equals("many"))
        {
            if (source.getCopies() == null)
                source = ibmProv.getVolume(client, source.getPrimaryKey());
            return source.getCopies()[0].getMdiskGrpId();
        }
        return source.getMdiskGrpId();
    }

    // select target storage pool
    private void getTargetStoragePoolInfo()
    {
        // An existing target volume fixes the pool to the one it lives in, and the subpolicy
        // resources are ignored.
        if (dstVolume != null)
        {
            dstSGPool = ibmProv.getMDiskGroup(dstClient, getMdiskGroupId(dstClient, dstVolume));
            printTargetSGPoolInfo();
            return;
        }

        IBMSVCMDiskGroup[] sgPools = ibmProv.getMDiskGroups(dstClient);
        List<String> targSGPools = getTargetSGPoolIDs();
        // With no configured pools, dstSGPool stays null, and autoProvisionStorage later picks a
        // pool automatically.
        if (targSGPools.size() > 0)
        {
            for (IBMSVCMDiskGroup sg : sgPools)
            {
                if (targSGPools.contains(sg.getPrimaryKey()))
                {
                    // we have multiple target Aggr.
                    // pick the one with more free space
                    double currFreeSpace = sg.getFreeCapacity().longValue();
                    // Keeps the configured pool with the most free space; a tie keeps the earlier
                    // one because the comparison is strict, so pools with 50, 80 and 80 GB give
                    // the first 80 GB pool.
                    if (dstSGPool == null)
                    {
                        dstSGPool = sg;
                    } else
                    {
                        double selectedOne = dstSGPool.getFreeCapacity().longValue();
                        if (selectedOne < currFreeSpace)
                        {
                            dstSGPool = sg;
                        }
                    }
                }
            }
        }

        printTargetSGPoolInfo();
    }

    // autoselect target sg pool
    private void autoPickTargetSGPool()
    {
        // Same largest-free-space rule as above, but over every pool on the destination system;
        // dstSGPool stays null only when the system has no pools.
        String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.AUTO_PICK_TARGET_AGGR);
        printTaskCurrentAction(msg);
        getSourceVolumeSize();
        // auto pick target aggregate
        IBMSVCMDiskGroup[] sgPools = ibmProv.getMDiskGroups(dstClient);
        // pick the one with more free space
        for (IBMSVCMDiskGroup sg : sgPools)
        {
            double currFreeSpace = sg.getFreeCapacity().longValue();
            if (dstSGPool == null)
            {
                dstSGPool = sg;
            } else
            {
                double selectedOne = dstSGPool.getFreeCapacity().longValue();
                if (selectedOne < currFreeSpace)
                {
                    dstSGPool = sg;
                }
            }
        }
        printTargetSGPoolInfo();
    }

    private IBMProviderMdiskGroup getIBMProviderMdiskGroupFromController(String url)
    {
        // get storage pool information
        HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(platformSession.getID());
        CustomRestTemplate template = new CustomRestTemplate();
        ResponseEntity<IBMProviderMdiskGroup> response = template.exchange(getURI(url), HttpMethod.GET, request, IBMProviderMdiskGroup.class);
        IBMProviderMdiskGroup mdiskGrp = response.getBody();
        return mdiskGrp;
    }

    private String getFlashCopyTargetSGPoolId()
    {
        // Like getFlashCopyTargetSGPool, but matches pools that belong to the destination node and
        // returns only the id; null means none matched.
        List<Object> flashCopyDestination = jobHelper.getFlashCopyDestination(subPolicyName);

        if (flashCopyDestination != null)
        {
            for (Object destRes : flashCopyDestination)
            {
                String resType = jobHelper.getResourceType((Map<String, Object>) destRes);
                if (resType.equals(ServiceProviderConstants.RESOURCE_TYPE_STORAGEPOOL))
                {
                    String hRef = jobHelper.getHref((Map<String, Object>) destRes);
                    IBMProviderMdiskGroup pool = getIBMProviderMdiskGroupFromController(hRef);
                    if (pool.getIbmId().equals(dstNode.getId()))
                    {
                        return pool.getId();
                    }
                }
            }
        }
        return null;
    }

    // populate replication information
    private void populateReplicaInformation()
    {
        // Requires dstNode, dstVolume, dstSGPool and both sessions to be set; the connections are
        // stored in the replica so the provider can use them.
        ibmReplica = new IBMReplicationInfo();
        ReplicationInfo replica = new ReplicationInfo();
        replica.setPolicyName(policyName);
        replica.setDestinationNode(dstNode.getName());
        replica.setDestinationVolume(dstVolume.getName());
        replica.setDestinationVolumeUUID(dstVolume.getPrimaryKey());
        replica.setDestinationAggregateUUID(dstSGPool.getPrimaryKey());
        replica.setDestinationNodeProviderId(dstNode.getId());
        replica.setDestinationSiteId(dstNode.getSiteId());
        replica.setDestinationNodeUUID(dstNode.getUniqueId());
        replica.setDestinationConnection(dstClient);

        // Cycle period of the replica, taken from the subpolicy options.
        replica.setCyclePeriodInSeconds(jobHelper.getCyclePeriodIntervalOption(subPolicyName));

        // Part of the class-wide throttle described at globalWait; this call alone can delay the
        // method by about 2 seconds.
        globalWait();

        // Flash copy prefix
        replica.setDestinationFlashCopyPrefix(jobHelper.getFlashCopyTargetName(subPolicyId, subPolicyName, taskContext.getJobsessionContext().getPolicySnapshot().getId()));
        // Null when no flash copy destination pool belongs to the destination node.
        replica.setDestinationFlashCopyTargetId(getFlashCopyTargetSGPoolId());
        replica.setSourceConnection(srcClient);
        replica.setSourceNode(sourceNode.getName());
        replica.setSourceVolume(srcVolume.getName());
        replica.setSourceVolumeUUID(srcVolume.getPrimaryKey());
        replica.setSourceNodeProviderId(sourceNode.getId());
        replica.setSourceSiteId(sourceNode.getSiteId());
        replica.setReplicationType(ReplicationInfo.ReplicationType.IBMSVC_GMCV);
        // Built before any flash copy exists, so this protection info has no recovery point.
        ibmReplica.setProtectionInfo(getProtectionInfo());
        ibmReplica.setReplicationInfo(replica);
    }

    private ProtectionInfo getProtectionInfo()
    {
        ProtectionInfo info = new ProtectionInfo();
        info.setPolicyName(policyName);
        info.setSubPolicyName(subPolicyName);
        info.setSubPolicyType(subPolicyType);
        info.setSubPolicyLabel(subPolicyLabel);
        info.setSubPolicySubType(subPolicySubType);
        info.setProtectionTime(System.currentTimeMillis());
        // Null until checkStatus has set dstFlashCopy.
        info.setRecoveryPoint(getRecoveryPointPk());
        if (srcVolume != null)
        {
            // Fills and caches snapLabels on the first call that passes a non-null volume.
            info.setSnapLabels(getSnapPrefixes(dstVolume));
        }
        return info;
    }

    // Gets user-configured volume label for replicated volume
    // Auto-generated label has prefix GMVOLUMELABEL
    private String getTargetVolumeName()
    {
        // Keeping the source name returns it unchanged, with no prefix, unique id or truncation.
        boolean keepSourceVolumeName = jobHelper.getKeepSourceVolumeNameOption(subPolicyName);
        if (keepSourceVolumeName)
            return srcVolume.getName();

        String prefix = jobHelper.getVolumeLabelOption(subPolicyName);
        if (prefix == null || prefix.length() == 0)
        {
            prefix = GMVOLUMELABEL;
        } else
        {
            // A user label "abc" becomes "abc_", so the name reads "abc_<uniqueId>_<source name>".
            if (!prefix.endsWith("_"))
            {
                prefix = prefix + "_";
            }
        }

        // The unique id is generated only after the class-wide wait below.
        globalWait();

        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        String nameUniqueId = ProtectionServiceProviderUtils.getReplicationNameUniqueId(ProtectionServiceProviderUtils.StorageTypeForUniquetId.ibmsvc);
        sb.append(nameUniqueId);
        sb.append('_');
        sb.append(srcVolume.getName());

        String s = sb.toString();

        // Truncates to the SVC limit, so a long source name may lose its tail while the prefix and
        // unique id are kept.
        return s.substring(0, Math.min(s.length(), MAX_NAME_LENGTH));
    }

    /**
     * Static and synchronized, so all instances in the JVM pass through one at a time, each
     * holding the class lock for about 2 seconds; an interrupt only prints the stack trace.
     */
    private synchronized static void globalWait()
    {
        try
        {
            Thread.sleep(2000);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    // Display destination volume we determined for this job
    void printTargetVolumeInfo()
    {
        String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TARGET_VOLUME);
        // Shows the target volume and node that were resolved or created for this run.
        String value = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.RESOURCE_INFO, new Object[] { dstVolume.getName(), dstNode.getName() });
        taskStatusUpdate.setStatus(key, value);
        taskStatusUpdate.sendStatusUpdate();
    }

    private String getIoGroupId()
    {
        // Find the first ioGrp with nodes
        IBMSVCIoGroup[] ioGrps = ibmProv.getIoGroups(dstClient);
        for (IBMSVCIoGroup io : ioGrps)
        {
            if (io.getNodeCount() > 0)
            {
                return io.getIbmSvcIoGroupId();
            }
        }
        return null;
    }

    // create target volume
    private IBMSVCVolume createTargetVolume(String dstVolName)
    {
        boolean isActiveActiveReplica = false;
        String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CREATE_TARGET_VOLUME);
        printTaskCurrentAction(msg);

        {
            IBMSVCVolumeCreateParam volumeCreateParam = new IBMSVCVolumeCreateParam();
            // The target is created thin with 0% real size and autoexpand, so it takes space only
            // as data arrives, with a logical size in bytes equal to the source capacity.
            volumeCreateParam.setAutoexpand(Boolean.TRUE);

            String ioGrp = getIoGroupId();
            if (ioGrp != null)
            {
                volumeCreateParam.setIogrp(ioGrp);
            }
            volumeCreateParam.setMdiskgrp(dstSGPool.getPrimaryKey());
            volumeCreateParam.setName(dstVolName);

            // use thin provisioning for the target so there no space is
            // used until replication actually runs
            volumeCreateParam.setRsize("0%");
            volumeCreateParam.setSize(getSourceVolumeSize());
            volumeCreateParam.setUnit("b");
            String newVolumeId = ibmProv.createVolume(dstClient, volumeCreateParam, isActiveActiveReplica);
            // createVolume returns only the new id, so the volume is read back by that id to get
            // its key and properties.
            return ibmProv.getVolumeWithIbmId(dstClient, newVolumeId);
        }
    }

    public static boolean isVolumeActiveActiveRelationship(IBMSVCProvider provider, IBMSVCClient client, IBMSVCVolume vol)
    {
        IBMSVCVolume sourceVol = vol;
        IBMSVCMirror[] mirrors = null;
        IBMSVCSystemInfo systemInfo = provider.getSystemInfo(client);
        String codeLevel = systemInfo.getCodeLevel();
        logger.info("SVC verison " + codeLevel);
        logger.info("SVC verison " + codeLevel);
        String[] words = codeLevel.split(" ");

        if (words[0] != null)
        {
            String[] version = words[0].split("\\.");
            String majorVerison = version[0];
            Integer major = Integer.valueOf(majorVerison);
            String minorVerison = version[1];
            Integer minor = Integer.valueOf(minorVerison);
            String miniVersion = version[2];
            // Before 7 returns false; 7.0 to 7.4 returns false; 7.5 and later, and any major
            // version above 7, go on to the mirror check.
            if (major < 7)
            {
                return false;
            } else if (major == 7)
            {
                if (minor < 5)
                {
                    // supported from 7.5.O.X version
                    logger.info("Hyperswap not supported for this Version of Svc");
                    return false;
                } else
                {
                    // supported from 7.5.O.X onwards version
                    logger.info("Hyperswap supported for this verison of Svc");
                }
            }
        } else
        {
            logger.info("SVC verison null , Hyperswap not supported for this Version of Svc");
            return false;
        }

        try
        {
            // A failure to list active-active relationships is treated as no relationship.
            mirrors = provider.getMirrors(client, "activeactive");
        } catch (Exception e)
        {
            logger.info("Exception occured while getting active active volume" + e);
            return false;
        }

        // The volume counts as active-active when its SVC id matches, case-insensitively, either
        // the master or the aux volume of any listed mirror.
        for (IBMSVCMirror mirror : mirrors)
        {
            // check if this volume is in an active-active relationship
            if (mirror.getMasterVdiskId().equalsIgnoreCase(vol.getIbmSvcVolumeId()))
            {
                logger.info("Mater volume " + mirror.getMasterVdiskName() + " Mirror " + mirror.getName() + " is in Active Active relationship");
                return true;
            }

            if (mirror.getAuxVdiskId().equalsIgnoreCase(vol.getIbmSvcVolumeId()))
            {
                logger.info("Aux volume " + mirror.getAuxVdiskName() + " Mirror " + mirror.getName() + " is in Active Active relationship");
                return true;
            }
        }
        return false;

    }

    private void removeObjectWithPk(DTOProviderBase obj, String pk)
    {
        // Deletes every catalog object of the given type whose key matches, in both base and
        // version collections.
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", pk);
        String filter = ApiFilterUtils.getFilterString(filterSpecs);
        catalogProvider.delete(obj, filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
    }

    private void autoProvisionStorage()
    {
        // The name is computed first, and it includes the class-wide wait, so it appears in the
        // auto-provision log line and in any no-space error.
        String dstVolName = getTargetVolumeName();
        LogUtil.jobLog(logger,
                messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.AUTO_PROVISION_STORAGE, new Object[] { sourceNode.getName() + ':' + srcVolume.getName(), dstNode.getName(), dstVolName }));

        if (dstSGPool == null)
        {
            autoPickTargetSGPool();
            // Still no pool means the destination has none; the volume is recorded as failed and
            // the exception reaches beforeExecution.
            if (dstSGPool == null)
            {
                // No sg pool available for the volume
                long srcVolumeSize = getSourceVolumeSize();
                String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.AGGR_ERR_NO_SPACE, new Object[] { dstNode.getName(), dstVolName, ProtectionServiceProviderUtils.formatBytes(srcVolumeSize) });
                failedVolumes.put(srcVolume.getName(), msg);
                throw new AggregateFreeSpaceError(msg);
            }
            LogUtil.jobLog(logger,
                    messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.AUTO_PICK_AGGR_NONE_GIVEN, new Object[] { sourceNode.getName() + ':' + srcVolume.getName(), dstNode.getName(), dstSGPool.getName() }));
        }

        // Runs before the volume is created, so a quota failure leaves nothing on the destination
        // to clean up.
        ensureQuota();
        dstVolume = createTargetVolume(dstVolName);
        autoProvisioned = true;
        // Cataloged right away so that destroyTargetVolume can find and remove the entry by key if
        // the replica cannot be created.
        catalogDestVolume(false);
    }

    // Ensure that requested space is available on the storage
    private void ensureQuota()
    {
        IBMVolumeHelper volHelper = ibmVolumeHelperFactory.getVolumeHelper(dstNode, null);

        logger.info("ensureQuota for volume: " + srcVolume.getName() + " " + srcVolume.getIbmSvcVolumeId());
        logger.info("ensureQuota for volume: copies count: " + srcVolume.getCopyCount());
        logger.info("volume capacity: " + srcVolume.getCapacity());

        // Starts from the full capacity but switches to copies[0] used capacity when it is known,
        // so a thin source with 100 GiB capacity and 20 GiB used is checked as 20 GiB.
        Long capacity = srcVolume.getCapacity();

        if (srcVolume.getCopies() == null)
        {
            logger.info("copies array is null");
        } else
        {
            logger.info("copies array length: " + srcVolume.getCopies().length);

            if (srcVolume.getCopies().length > 0 && srcVolume.getCopies()[0] != null)
            {
                logger.info("copy[0] id: " + srcVolume.getCopies()[0].getCopyId());
                logger.info("copy[0] used capacity: " + srcVolume.getCopies()[0].getUsedCapacity());

                if (srcVolume.getCopies()[0].getUsedCapacity() != null)
                {
                    capacity = srcVolume.getCopies()[0].getUsedCapacity();
                }
            }
        }

        // Checks the number of volumes first, then the size, both against the destination through
        // the volume helper.
        volHelper.ensureQuotaNumber(swfName, subPolicyName, jobHelper);
        volHelper.ensureQuotaSize(swfName, subPolicyName, capacity, true, jobHelper);
    }

    private void ensureQuotaSize()
    {
        // Checks the quota with 0 extra bytes; process calls it before replication and checkStatus
        // calls it on every poll.
        IBMVolumeHelper volHelper = ibmVolumeHelperFactory.getVolumeHelper(dstNode, null);
        volHelper.ensureQuotaSize(swfName, subPolicyName, 0L, false, jobHelper);
    }

    // make a call to platform to get node information
    private IBMProviderNode getNodeInfoFromController(String nodeURL)
    {
        // get storage server information
        HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(platformSession.getID());
        CustomRestTemplate template = new CustomRestTemplate();
        // Fetches the node from the platform with the job session credentials, then attaches the
        // username and password stored for that node id, changing the returned object.
        ResponseEntity<IBMProviderNode> response = template.exchange(getURI(nodeURL), HttpMethod.GET, request, IBMProviderNode.class);
        IBMProviderNode nodeInfo = response.getBody();

        // resolve credential information and populate
        Credential credential = ibmMisc.getCredential(nodeInfo.getId());
        nodeInfo.setUsername(credential.getUsername());
        nodeInfo.setPassword(credential.getPassword());
        return nodeInfo;
    }

    private URI getURI(String url)
    {
        try
        {
            // Syntax errors are rethrown as URLCreationFailedException.
            return new URI(HttpUtil.replaceHttpsWithHttp(url));
        } catch (URISyntaxException e)
        {
            throw new URLCreationFailedException(e.getMessage());
        }
    }

    // Get list of SnapPrefixes for the job
    private List<String> getSnapPrefixes(IBMSVCVolume volume)
    {
        // The first call with a volume loads the cataloged flash copy labels and adds the live and
        // older-style prefixes; later calls return a copy of the cached set, and an empty list is
        // returned while nothing is cached and no volume is given.
        if (snapLabels == null && volume != null)
        {
            IBMVolumeHelper volHelper = ibmVolumeHelperFactory.getVolumeHelper(dstNode, volume);
            // get set of catalogged snapshots
            snapLabels = volHelper.getCatalogedFlashCopyLabels(taskContext.getJobsessionContext().getJobId(), subPolicyName);

            // prefix for live snapshots
            snapLabels.add(jobHelper.getFlashCopyTargetPrefix(subPolicyId, subPolicyName, taskContext.getJobsessionContext().getPolicySnapshot().getId()));

            // add prefix for snapshots with older naming convention
            snapLabels.add(jobHelper.getOlderConventionTargetPrefix(subPolicyName, taskContext.getJobsessionContext().getPolicySnapshot().getId(), policyName));
            return new ArrayList<String>(snapLabels);
        } else if (snapLabels != null)
        {
            return new ArrayList<String>(snapLabels);
        }
        return Collections.emptyList();
    }

    // Condense catalog entries of flash copies no longer present on the storage
    private void condenseCatalog(List<String> snapPrefixes)
    {
        // The destination volume gets the destination node as its host before the volume helper is
        // built from it.
        dstVolume.setHost(dstNode.getName());
        IBMVolumeHelper volHelper = ibmVolumeHelperFactory.getVolumeHelper(dstNode, dstVolume);
        List<IBMSVCFlashCopy> ibmFlashCopies = volHelper.getFlashCopiesNotInStorage(snapPrefixes, subPolicyName, taskContext.getJobsessionContext().getJobId(), null);
        CatalogCondense catCondense = new CatalogCondense();
        logger.info("Number of snapshots for condensing:" + ibmFlashCopies.size());
        // For each copy that is in the catalog but gone from storage, its catalog data is
        // condensed, then the replicated volume and replication entries of its session are
        // removed.
        for (IBMSVCFlashCopy flashCopy : ibmFlashCopies)
        {
            // set isIBMSVC parameter to true so the snapshot catalogobjects can be deleted
            catCondense.condenseFlashCopy(flashCopy, catalogProvider, true);
            Long sessionId = flashCopy.getSessionId();
            removeCatalogReplicatedVolume(dstVolume, sessionId);
            removeReplicationInfo(srcVolume.getPrimaryKey(), dstVolume.getPrimaryKey(), sessionId);
        }
    }

    // initialize parameters parsed from job manager
    public void beforeExecution(TaskContext context)
    {
        this.taskContext = context;

        {
            // Casts mean each stored preference must be a Boolean or Integer; any of them may be
            // null.
            condenseInBackup = (Boolean) PreferenceUtil.getValue("pref.job.condense.inBackup.ibmsvc");
            condenseInMaintenance = (Boolean) PreferenceUtil.getValue("pref.job.condense.inMaintenance.ibmsvc");
            condenseIncludeHasCondensed = (Boolean) PreferenceUtil.getValue("pref.job.condense.includeHasCondensed.ibmsvc");
            condenseIncludeHasCondensedMax = (Integer) PreferenceUtil.getValue("pref.job.condense.includeHasCondensed.ibmsvc.max");

            logger.info("IbmSvcRep:CondenseInfo: Condense: InBackup=" + condenseInBackup + ", InMaintenance=" + condenseInMaintenance + ", IncludeHasCondensed=" + condenseIncludeHasCondensed + "("
                    + condenseIncludeHasCondensedMax + ")");
        }

        // Displays status update in Progress viewer
        taskStatusUpdate = new TaskStatusUpdater(context);

        // get summary task info
        sti = new SummaryTaskInfo(taskContext.getTaskId(), context.getParameters().getTaskType());
        // Placeholder node name until the source node is known; it stays when source setup fails.
        sti.setNodeName("UNKNOWN");
        sti.setSubPolicyName((String) taskContext.getParameters().getParameter("subpolicyName"));
        sti.setSubPolicyLabel((String) taskContext.getParameters().getParameter("subpolicylabel"));

        // The catalog provider, job helper and platform session come from the job session and must
        // be present before getSourcePolicyInformation, which uses all three.
        catalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");
        swfName = (String) taskContext.getParameters().getParameter("storageworkflowname");

        this.jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
        this.platformSession = (SessionIdentifier) taskContext.getJobsessionContext().getProperty("userSessionId");

        @SuppressWarnings("rawtypes") LifeCyclePolicyHelper policyHelper = policyHelperFactory.getLifeCyclePolicyHelper(null, null);
        try
        {
            // Resolves the policy, the source node and volume, and the incremental copy when
            // enabled.
            getSourcePolicyInformation();

            // Get source policy information first before starting task in
            // catalog
            policyHelper.startTask(taskContext, getProtectionTaskInfoPrimaryKey());
        } catch (Exception e)
        {
            // Any source failure is recorded in failedVolumes, so next hands out no work, and
            // afterExecution reports FAILED.
            String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_FAILED_FIND_SOURCE_MSG, new Object[] { e.getMessage() });
            logger.error(msg);
            // write task information to catalog
            if (srcVolume != null)
            {
                // A loaded source volume gives a task key, so the task is started and can later be
                // stopped with the error.
                policyHelper.startTask(taskContext, getProtectionTaskInfoPrimaryKey());
                failedVolumes.put(srcVolume.getName(), msg);
            } else
            {
                failedVolumes.put(srcVolumePk, msg);
            }
            return;
        }

        sti.setNodeName(sourceNode.getName());
        // Logs the retention, volume label, flash copy label and max task options of the subpolicy
        // to the job log.
        displayReplicationSubPolicyOptions();

        // get destination information
        try
        {
            getDestinationInformation();
        } catch (Exception e)
        {
            logger.info("Replication destination info failed", e);
            String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_FAILED_FIND_DESTINATION_MSG, new Object[] { e.getMessage() });
            logger.error(msg);
            // srcVolume is set here because getSourceInformation throws when it is null.
            failedVolumes.put(srcVolume.getName(), msg);
            return;
        }

        LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.START_REPLICATION_TASK7MODE, new Object[] { taskContext.getTaskId(), sourceNode.getName(), srcVolume.getName() }));
        // The provider is chosen from the replication info built in populateReplicaInformation.
        provider = replicationFactory.getProvider(ibmReplica.getReplicationInfo());
        // A missing parameter parses as false and leads to the job session id.
        boolean useNewSessionId = Boolean.valueOf((String) taskContext.getParameters().getParameter("PARAMETER_USE_NEWSESSIONID"));

        if (useNewSessionId)
        {
            newSessionId = getNewSessionId();
        } else
        {
            // use the jobsession id
            newSessionId = taskContext.getJobsessionContext().getSessionId();
        }
    }

    private long getNewSessionId()
    {
        long sessionId = taskContext.getJobsessionContext().getSessionId();
        // Rounds the session id down to a multiple of 1000 and adds 950, so 1234567 becomes
        // 1234950.
        long newSessionId = (sessionId / 1000) * 1000 + 950L;
        return newSessionId;
    }

    public Object next()
    {

        try
        {
            // Returns one placeholder item per task, and none when setup already recorded a
            // failure.
            if (processed)
                return null;
            if (failedVolumes.size() != 0)
                return null;
            processed = true;
            return new Object();
        } catch (Exception e)
        {
            String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_GET_NEXT_OBJ_TO_PROCESS_ERROR, new Object[] { e.getMessage() });
            logger.error(msg);
            failedVolumes.put(srcVolume.getName(), msg);
            return null;
        }
    }

    public Object process(Object item)
    {
        // A null item does nothing and is returned as is.
        if (item != null)
        {
            try
            {
                // Cancellation is checked before any storage work and again after checkStatus, so
                // a cancelled job skips cataloging.
                if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
                    return null;

                // Quota, replicate, wait and catalog must run in this order: catalog needs the
                // destination flash copy that checkStatus sets.
                ensureQuotaSize();
                replicateData();
                checkStatus();
                if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
                    return null;
                catalog();
            } catch (Exception e)
            {
                String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_FAILED_MSG, new Object[] { e.getMessage() });
                logger.error(msg);
                // Failures are recorded and null is returned, so condense does not run after a
                // failed replication.
                failedVolumes.put(srcVolume.getName(), msg);
                return null;
            }

            // condense logic
            if (condenseInBackup != null && condenseInBackup != true)
                return item;

            condense();
        }
        return item;
    }

    private void displayReplicationSubPolicyOptions()
    {
        int retentionInstances = jobHelper.getRetentionInstanceOption(subPolicyName);
        int retentionAge = jobHelper.getRetentionAgeOption(subPolicyName);
        int maxTasks = jobHelper.getMaxTasksOption(subPolicyName);
        // Retention is reported as instances when that count is positive, otherwise as age, for
        // example 0 instances and 7 days gives "age" with 7.
        String retentionType = retentionInstances > 0 ? "instances" : "age";
        int retentionCount = retentionInstances > 0 ? retentionInstances : retentionAge;
        String volumeLabel = jobHelper.getVolumeLabelOption(subPolicyName);
        String flashCopyLabel = jobHelper.getLabel(subPolicyName);
        String optionsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.GLOBALMIRROR_POLICY_OPTIONS,
                new Object[] { retentionType, retentionCount, volumeLabel, flashCopyLabel, Integer.valueOf(maxTasks) });
        LogUtil.jobLog(logger, optionsMessage);
    }

    private String getReplicaUUID(ReplicationInfo info)
    {
        // The GUID comes from "srcNode:srcVolume" and "dstNode:dstVolume", so it depends only on
        // the node and volume names of the pair.
        String srcPath = info.getSourceNode() + ':' + info.getSourceVolume();
        String dstPath = info.getDestinationNode() + ':' + info.getDestinationVolume();
        return GuidGenerator.generateGUID(srcPath, dstPath);
    }

    private String getReplicaName()
    {
        StringBuilder name = new StringBuilder();
        // Gives names such as "svcA:vol1==>svcB:gm_x_vol1".
        name.append(sourceNode.getName() + ":" + srcVolume.getName() + "==>");
        name.append(dstNode.getName() + ":" + dstVolume.getName());
        return name.toString();
    }

    private void catalog()
    {
        String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOGING);
        printTaskCurrentAction(msg);

        boolean skipCatalog = false;
        // When a global mirror progress updater is in the job session, the node, volume, recovery
        // point and flash copy objects are updated but not persisted; the replica is persisted in
        // every case.
        IBMGlobalMirrorProgressUpdate gmUpdate = (IBMGlobalMirrorProgressUpdate) taskContext.getJobsessionContext().getProperty("PROPERTY_NAME_GLOBAL_MIRROR_PROGRESS_UPDATER");
        if (gmUpdate != null)
            skipCatalog = true;
        String srcVolumeKey = srcVolume.getPrimaryKey();
        String srcVolumeName = srcVolume.getName();
        try
        {
            // The recovery point is cataloged first, then the source objects, destination objects,
            // the replicated flash copy, and the replica last.
            catalogRecoveryPoint(skipCatalog);
            catalogSrcNode(skipCatalog);
            catalogSrcVolume(skipCatalog);
            catalogDestNode(skipCatalog);
            catalogDestVolume(skipCatalog);
            catalogReplicatedFlashCopy(skipCatalog);
            catalogReplica();
        } finally
        {
            // catalogSrcVolume may rename srcVolume; the task key must stay as it was at start.
            srcVolume.setPrimaryKey(srcVolumeKey);
            srcVolume.setName(srcVolumeName);
        }
    }

    private void catalogReplica()
    {
        // A known freeze time replaces the protection time, so the replica is dated by when the
        // data was frozen.
        if (ibmReplica.getReplicationInfo().getFreezeTime() != null)
        {
            ibmReplica.getProtectionInfo().setProtectionTime(ibmReplica.getReplicationInfo().getFreezeTime());
        }

        // Sessions and the start time are cleared before persisting so they are not stored in the
        // catalog, then restored so the provider and later calls can still use them.
        ibmReplica.getReplicationInfo().setDestinationConnection(null);
        ibmReplica.getReplicationInfo().setSourceConnection(null);
        Calendar startTimeReplica = ibmReplica.getReplicationInfo().getStartTime();
        ibmReplica.getReplicationInfo().setStartTime(null);
        ibmReplica.setPrimaryKey(getReplicaUUID(ibmReplica.getReplicationInfo()));
        ibmReplica.setName(getReplicaName());

        // Persisted under the destination node and newSessionId.
        catalogProvider.persistProviderObjects(dstNode.getName(), dstNode.getId(), newSessionId, ibmReplica);
        ibmReplica.getReplicationInfo().setDestinationConnection(dstClient);
        ibmReplica.getReplicationInfo().setSourceConnection(srcClient);
        ibmReplica.getReplicationInfo().setStartTime(startTimeReplica);
    }

    private void catalogDestNode(boolean skipCatalog)
    {
        // Tags the destination system info with platform ids and names so catalogDestVolume can
        // use its primary key as the parent.
        dstNodeSystemInfo.setSiteId(dstNode.getSiteId());
        dstNodeSystemInfo.setProviderUniqueId(dstNode.getUniqueId());
        dstNodeSystemInfo.setName(dstNode.getName());
        dstNodeSystemInfo.setProviderNodeId(dstNode.getId());
        dstNodeSystemInfo.setName(dstNode.getName());
        dstNodeSystemInfo.setHost(dstNode.getName());

        if (!skipCatalog)
        {
            catalogProvider.persistProviderObjects(dstNode.getName(), dstNode.getId(), newSessionId, dstNodeSystemInfo);
        }
    }

    private void catalogDestVolume(boolean skipCatalog)
    {
        if (dstVolume != null)
        {
            // Null-safe because autoProvisionStorage calls it too; the subpolicy stamp is what
            // removeCatalogReplicatedVolume filters on.
            dstVolume.setProviderUniqueId(dstNode.getUniqueId());
            dstVolume.setSiteId(dstNode.getSiteId());
            dstVolume.setParentPrimaryKey(dstNodeSystemInfo.getPrimaryKey());
            dstVolume.setProviderNodeId(dstNode.getId());
            dstVolume.setHost(dstNode.getName());
            dstVolume.setAutoProvisionedsubPolicyName(subPolicyName);
            if (!skipCatalog)
            {
                catalogProvider.persistProviderObjects(dstNode.getName(), dstNode.getId(), newSessionId, dstVolume);
            }
        }
    }

    private void catalogSrcVolume(boolean skipCatalog)
    {
        // This is the same object as srcVolume, not a copy. The key and name changes below are
        // seen by catalogReplicatedFlashCopy, which runs after this in catalog(); catalog()
        // restores them once its cataloging is done.
        IBMSVCVolume catalogSourceVolume = srcVolume;

        if (isIncrementalFcEnabled() == true)
        {
            // Replaces the incremental copy's key and name with the real source's before
            // persisting.
            IBMSVCVolume actualSourceVolume = srcToIncVolMap.get(srcVolume.getPrimaryKey());

            if (actualSourceVolume != null)
            {
                // VolumeKey, Name
                catalogSourceVolume.setPrimaryKey(actualSourceVolume.getPrimaryKey());
                catalogSourceVolume.setName(actualSourceVolume.getName());
            }
        }

        catalogSourceVolume.setProtectionInfo(getProtectionInfo());
        // Links the source volume to the replicated flash copy, so dstFlashCopy must be set and
        // this must run after checkStatus.
        catalogSourceVolume.getProtectionInfo().setSnapshotIds(new String[] { dstFlashCopy.getPrimaryKey() });
        catalogSourceVolume.setProviderUniqueId(sourceNode.getUniqueId());
        catalogSourceVolume.setSiteId(sourceNode.getSiteId());
        catalogSourceVolume.setParentPrimaryKey(srcNodeSystemInfo.getPrimaryKey());
        catalogSourceVolume.setProviderNodeId(sourceNode.getId());
        catalogSourceVolume.setHost(sourceNode.getName());

        if (!skipCatalog)
        {
            catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(), newSessionId, catalogSourceVolume);
        }
    }

    private void catalogSrcNode(boolean skipCatalog)
    {
        // Each call builds fresh protection info, so the protection time is the time of this call.
        srcNodeSystemInfo.setProtectionInfo(getProtectionInfo());
        srcNodeSystemInfo.setSiteId(sourceNode.getSiteId());
        srcNodeSystemInfo.setProviderUniqueId(sourceNode.getUniqueId());
        srcNodeSystemInfo.setName(sourceNode.getName());
        srcNodeSystemInfo.setProviderNodeId(sourceNode.getId());
        srcNodeSystemInfo.setHost(sourceNode.getName());
        if (!skipCatalog)
        {
            catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(), newSessionId, srcNodeSystemInfo);
        }
    }

    private void catalogReplicatedFlashCopy(boolean skipCatalog)
    {
        // The flash copy is parented to the destination volume and points back to the source
        // through primary volume info.
        dstFlashCopy.setProtectionInfo(getProtectionInfo());
        dstFlashCopy.setSiteId(dstNode.getSiteId());
        dstFlashCopy.setParentPrimaryKey(dstVolume.getPrimaryKey());

        // get src volume information and update catalog
        ProtectionInfo.VolumeInfo volumeInfo = new ProtectionInfo.VolumeInfo();
        // Because catalogSrcVolume runs first, with incremental flash copy this reads the real
        // source's key and name.
        volumeInfo.setPrimaryKey(srcVolume.getPrimaryKey());
        volumeInfo.setName(srcVolume.getName());
        volumeInfo.setNodeName(sourceNode.getName());
        volumeInfo.setProviderNodeId(sourceNode.getId());
        volumeInfo.setSiteId(sourceNode.getSiteId());
        dstFlashCopy.getProtectionInfo().setPrimaryVolumeInfo(volumeInfo);
        dstFlashCopy.setRecoveryPoint(getRecoveryPointPk());
        dstFlashCopy.setProviderNodeId(dstNode.getId());
        dstFlashCopy.setHost(dstNode.getName());
        if (!skipCatalog)
        {
            catalogProvider.persistProviderObjects(dstNode.getName(), dstNode.getId(), newSessionId, dstFlashCopy);
        }
    }

    // catalog the recovery point
    public void catalogRecoveryPoint(boolean skipCatalog)
    {
        // The recovery point is built even when skipped, because of its side effects on nothing
        // else; only persistence depends on skipCatalog.
        RecoveryPoint rp = getRecoveryPoint();
        if (!skipCatalog)
        {
            catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(), newSessionId, rp);
        }
    }

    private String getRecoveryPointPk()
    {
        // Derived from the policy name, id and type plus the task session id and destination flash
        // copy key; null until the flash copy is known.
        if (dstFlashCopy != null)
        {
            return GuidGenerator.generateGUID(
                    policyName + taskContext.getJobsessionContext().getPolicySnapshot().getId() + taskContext.getJobsessionContext().getPolicySnapshot().getType(),
                    taskContext.getSessionId() + dstFlashCopy.getPrimaryKey());
        } else
        {
            return null;
        }
    }

    public RecoveryPoint getRecoveryPoint()
    {
        RecoveryPoint rp = new RecoveryPoint();
        String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
        rp.setPolicyName(policyName);
        rp.setPolicyType(taskContext.getJobsessionContext().getPolicySnapshot().getType());
        rp.setPolicyId(taskContext.getJobsessionContext().getPolicySnapshot().getId());
        rp.setSubPolicyName(subPolicyName);
        rp.setSubPolicyLabel(subPolicyLabel);
        // Uses the freeze time when the replica has one, otherwise the current time.
        if (ibmReplica.getReplicationInfo().getFreezeTime() != null)
        {
            rp.setProtectionTime(ibmReplica.getReplicationInfo().getFreezeTime());
        } else
        {
            rp.setProtectionTime(System.currentTimeMillis());
        }
        rp.setName(policyName);
        rp.setPrimaryKey(getRecoveryPointPk());
        return rp;
    }

    void printReplicationStatus(long progress)
    {
        String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROGRESS);
        // Shows the progress as a percentage, such as "45%".
        taskStatusUpdate.setStatus(key, progress + "%");
        taskStatusUpdate.sendStatusUpdate();
    }

    // check progress of the IBM ongoing replication.
    private void checkStatus()
    {
        long lastTransferProgress = 0L;
        // Starts at Long.MAX_VALUE rather than null, so the "freeze time appeared" branch cannot
        // fire on the first poll; it fires only after a poll that saw no freeze time.
        Long previousFreezeTime = Long.MAX_VALUE;
        while (true)
        {
            gmCVreplica = provider.getReplica();
            printReplicationStatus(gmCVreplica.getTransferProgress());
            // The start time may be null, in which case the start-time comparison below cannot end
            // the wait.
            Calendar startTime = gmCVreplica.getStartTime();

            logger.info("The FreezeTime is           ::::: " + gmCVreplica.getFreezeTime());
            logger.info("progres on the global mirror :::: " + gmCVreplica.getTransferProgress());
            logger.info("The previous freeze time is  :::: " + previousFreezeTime);

            Long startTiming = null;
            if (startTime != null)
            {
                startTiming = startTime.getTimeInMillis();
                logger.info("The system start time is :::::::: " + startTiming);

            }
            logger.info("IBMSVC Replication skipWait: " + skipWait);

            // skipWait skips waiting for the replication to complete
            if (skipWait)
            {
                // grab the destination flash copy from the destination system
                LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_ENDED,
                        new Object[] { sourceNode.getName(), srcVolume.getName(), dstNode.getName(), dstVolume.getName() }));
                // Each ending branch marks the replication done, reads the destination flash copy
                // it produced, and reports 100%.
                gmCVreplica = provider.doneReplication();
                dstFlashCopy = ibmProv.getFlashCopy(dstClient, dstVolume.getPrimaryKey(), gmCVreplica.getDestinationFlashCopyId());
                printReplicationStatus(100);
                return;
            } else if (previousFreezeTime == null && gmCVreplica.getFreezeTime() != null)
            {
                // a freeze time appeared since the previous poll
                LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_ENDED,
                        new Object[] { sourceNode.getName(), srcVolume.getName(), dstNode.getName(), dstVolume.getName() }));
                gmCVreplica = provider.doneReplication();
                dstFlashCopy = ibmProv.getFlashCopy(dstClient, dstVolume.getPrimaryKey(), gmCVreplica.getDestinationFlashCopyId());
                printReplicationStatus(100);
                return;
            } else if ((gmCVreplica.getFreezeTime() != null) && startTiming != null && ((gmCVreplica.getFreezeTime() >= startTiming)))
            {
                // A freeze time at or after the start time ends the wait, for example start 1000
                // ms and freeze 1200 ms; freeze 900 ms keeps polling.
                LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_ENDED,
                        new Object[] { sourceNode.getName(), srcVolume.getName(), dstNode.getName(), dstVolume.getName() }));
                gmCVreplica = provider.doneReplication();
                dstFlashCopy = ibmProv.getFlashCopy(dstClient, dstVolume.getPrimaryKey(), gmCVreplica.getDestinationFlashCopyId());
                printReplicationStatus(100);
                return;
            }

            // Cancellation leaves the loop through the abort path below instead of returning.
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
                break;

            if (lastTransferProgress < gmCVreplica.getTransferProgress())
                lastTransferProgress = gmCVreplica.getTransferProgress();
            // ensure the target aggregate has space
            try
            {
                // A quota failure aborts the transfer and rethrows, so process records the
                // failure.
                ensureQuotaSize();
            } catch (Exception e)
            {
                logger.error("Space check: " + e.getMessage());
                LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ABORTING_DATA_TRANSFER));
                provider.abortTransfer(false, false);
                LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ABORTED_DATA_TRANSFER));
                throw e;
            }
            // sleep for 30 seconds
            try
            {
                // Polls every 30 seconds; an interrupt only prints the stack trace and polling
                // continues.
                Thread.sleep(30000);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            // remember the freeze time of this poll
            previousFreezeTime = gmCVreplica.getFreezeTime();

        }

        // Reached only on cancellation.
        LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ABORTING_DATA_TRANSFER));
        provider.abortTransfer(false, false);
        LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ABORTED_DATA_TRANSFER));
    }

    /**
     * delete all flash copies related to the cloned target
     */
    private void deleteTargetVolumeFlashCopies()
    {
        // For each mapping of the target volume, the copy is stopped unless it is idle or stopped,
        // then the mapping and its target volume are deleted; each step has its own try, so one
        // failure does not stop the rest.
        IBMSVCFlashCopy fcs[] = ibmProv.getFlashCopies(dstClient, dstVolume.getPrimaryKey());
        if (fcs != null)
        {
            for (IBMSVCFlashCopy fc : fcs)
            {
                try
                {
                    if (!fc.getStatus().equals("idle_or_copied") && !fc.getStatus().equals("stopped"))
                    {
                        IBMSVCFlashCopyStopParam fcparam = new IBMSVCFlashCopyStopParam();
                        fcparam.setForce(true);
                        ibmProv.stopFlashCopy(dstClient, fc.getPrimaryKey(), true, fcparam);
                    }
                } catch (Exception e)
                {
                    logger.error(e.getMessage());
                }

                try
                {
                    IBMSVCFlashCopyDeleteParam param = new IBMSVCFlashCopyDeleteParam();
                    param.setForce(true);
                    ibmProv.deleteFlashCopy(dstClient, fc.getPrimaryKey(), param);
                } catch (Exception e)
                {
                    logger.error(e.getMessage());
                }

                try
                {
                    IBMSVCVolumeDeleteParam param = new IBMSVCVolumeDeleteParam();
                    param.setForce(true);
                    ibmProv.deleteVolume(dstClient, fc.getTargetVolumeId(), param);
                } catch (Exception e)
                {
                    logger.error(e.getMessage());
                }
            }
        }
    }

    private void destroyTargetVolume()
    // if this was auto provisioned, we must destroy the volume
    {
        // Acts only on a volume created by this task and clears the flag, so a second call does
        // nothing.
        if (autoProvisioned)
        {
            // first delete all associated flash copies
            deleteTargetVolumeFlashCopies();

            try
            {
                IBMSVCVolumeDeleteParam param = new IBMSVCVolumeDeleteParam();
                param.setForce(true);
                ibmProv.deleteVolume(dstClient, dstVolume.getPrimaryKey(), param);
            } catch (Exception e)
            {
                // ignore
                logger.error(e.getMessage());
            }
            autoProvisioned = false;
            // Removes the catalog entry written by catalogDestVolume in autoProvisionStorage.
            removeObjectWithPk(new IBMSVCVolume(), dstVolume.getPrimaryKey());
        }
    }

    // create the GMCV
    private synchronized static ReplicationInfo createReplica(ReplicationProvider provider)
    {
        // Static and synchronized, so replica creation is done by one executor at a time in the
        // JVM.
        logger.info("create sync...");
        ReplicationInfo info = provider.createReplica();
        logger.info("create sync done...");
        return info;
    }

    // replicate the data.
    private void replicateData()
            throws Exception
    {
        LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATING_DATA, new Object[] { sourceNode.getName(), srcVolume.getName(), dstNode.getName(), dstVolume.getName() }));

        IBMGlobalMirrorProgressUpdate gmUpdate = (IBMGlobalMirrorProgressUpdate) taskContext.getJobsessionContext().getProperty("PROPERTY_NAME_GLOBAL_MIRROR_PROGRESS_UPDATER");

        // first check whether there is any existing replication on the
        // replicated volume
        try
        {
            // An error here leaves gmCVreplica null, so the code below creates a new replica.
            gmCVreplica = provider.getReplica();
        } catch (Exception e)
        {
            logger.info("Get replica error: " + e.getMessage());
        }

        // Check if time on source and destination system are different
        Calendar srcDateTime = ibmProv.getSystemTime(srcClient);
        // Only the time zone offsets are compared, and a difference only logs a warning.
        int srcTime = srcDateTime.getTimeZone().getRawOffset();
        Calendar dstDateTime = ibmProv.getSystemTime(dstClient);
        int dstTime = dstDateTime.getTimeZone().getRawOffset();
        if (srcTime != dstTime)
        {
            logger.warn("Time at Source server (" + srcDateTime.getTime() + ") is different from Destination Server (" + dstDateTime.getTime() + " ).");
        }
        logger.info(" Time on Source : " + srcDateTime.getTime());
        logger.info(" Time on destination : " + dstDateTime.getTime());

        if (gmCVreplica == null)
        {
            // need to first create replication
            try
            {
                String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CREATING_REPLICA);
                printTaskCurrentAction(msg);
                // A new replica is created and then updated right away.
                gmCVreplica = createReplica(provider);

                msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.UPDATING_REPLICA);
                printTaskCurrentAction(msg);
                gmCVreplica = provider.updateReplica();

                if (gmUpdate != null)
                    gmUpdate.globalMirrorStarted(srcVolume.getPrimaryKey(), true);

            } catch (Exception e)
            {
                // remove the auto-provisioned target volume
                destroyTargetVolume();
                throw e;
            }
            // The replica is cataloged right after creation, and the flag is cleared so
            // afterExecution keeps the new target volume.
            catalogReplica();
            autoProvisioned = false;
        } else
        {
            // replication already exists.
            // do update
            if (gmCVreplica.getFreezeTime() != null)
                freezeTime = gmCVreplica.getFreezeTime();

            String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.UPDATING_REPLICA);
            printTaskCurrentAction(msg);
            provider.updateReplica();

            if (gmUpdate != null)
                gmUpdate.globalMirrorStarted(srcVolume.getPrimaryKey(), true);
        }
    }

    // No job parameters are passed to subsequent tasks
    public List<JobTaskParameters> consume(Object item)
    {
        // Returns an empty list, so no follow-up tasks are created.
        return new ArrayList<JobTaskParameters>();
    }

    // destroy all connections
    public void afterExecution(XSBStatus status)
    {
        boolean success = true;

        try
        {
            printTaskCurrentAction(null);

            // Still set only when the replica was never created, for example after a failure in
            // ensureQuotaSize; the new target is then deleted.
            if (autoProvisioned)
            {
                destroyTargetVolume();
            }

            destroyIBMSession(srcClient);
            destroyIBMSession(dstClient);

            // send summary result to display in UI
            if (failedVolumes.size() > 0)
            {
                sti.setExecutionResult(XSBStatus.FAILED);
                // The incoming status is replaced: any recorded failure gives FAILED, otherwise
                // COMPLETED.
                status = XSBStatus.FAILED;
                success = false;
            } else
            {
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

            // set last task error
            StringBuilder errMsg = new StringBuilder();
            // Joins all failure messages with '|' into one error, or leaves it null when there are
            // none.
            for (Map.Entry<String, String> entity : failedVolumes.entrySet())
            {
                if (errMsg.length() > 0)
                {
                    errMsg.append('|');
                }
                errMsg.append(entity.getValue());
            }
            String lastErrorMessage = null;
            if (errMsg.length() > 0)
            {
                lastErrorMessage = errMsg.toString();
            }

            // stop task. Display status in UI
            @SuppressWarnings("rawtypes") LifeCyclePolicyHelper policyHelper = policyHelperFactory.getLifeCyclePolicyHelper(null, null);
            // Uses the same key as startTask, so it needs srcVolume set; without it no task was
            // started.
            if (srcVolume != null)
            {
                // Stopped only when srcVolume is set, because the task key needs it.
                policyHelper.stopTask(taskContext, status, lastErrorMessage, getProtectionTaskInfoPrimaryKey());
            }

        } finally
        {
            // Runs even when cleanup throws, so the progress updater always hears about completion
            // with srcVolumePk and the destination details.
            IBMGlobalMirrorProgressUpdate gmUpdate = (IBMGlobalMirrorProgressUpdate) taskContext.getJobsessionContext().getProperty("PROPERTY_NAME_GLOBAL_MIRROR_PROGRESS_UPDATER");
            if (gmUpdate != null)
            {
                GlobalMirrorDestinationInfo info = new GlobalMirrorDestinationInfo(dstNodeSystemInfo, dstVolume, dstFlashCopy);
                gmUpdate.globalMirrorCompleted(srcVolumePk, success, info);
            }
        }

    }
    /**
     * Cached destination target map; set by getAnyURL or getDestinationInformation.
     */
    private Map<String, Object> destinationTarget = null;
    /**
     * Destination resource list from the subpolicy; getTargetSGPoolIDs reads its storage pools.
     */
    private List<Object> destinationResources = null;

    @Value("${replication.impl.GfcRfe}")
    private String GfcRfe;

    private static final String GFC_POST = "_GCV";



    private void setIncFlashCopyVolumeInfo(String sourceVolumePk, IBMIncVolumeInfo ibmIncFcVolInfo, String storageServerName, String storageServerId, String incFcPk)
    {
        // Writes a catalog record only for a freshly created copy, keyed by the copy's key and
        // tying it to this job, subpolicy, source volume and node.
        boolean isFreshlyCreated = ibmIncFcVolInfo.isFreshlyCreated();
        String jobId = taskContext.getJobsessionContext().getJobId();
        String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();

        if (isFreshlyCreated)
        {
            // create new object in platfrom
            Map<String, String> newJobIdAndPolName = new HashMap<String, String>();
            Map<String, String> newJobIdAndSubPolicyName = new HashMap<String, String>();

            newJobIdAndSubPolicyName.put(jobId, subPolicyName);

            IBMIncFlashCopyVolume ibmIncFcVol = new IBMIncFlashCopyVolume();
            ibmIncFcVol.setVolumeName(ibmIncFcVolInfo.getIncVolume().getName());
            ibmIncFcVol.setIncVolumePk(ibmIncFcVolInfo.getIncVolume().getPrimaryKey());
            ibmIncFcVol.setNodeName(storageServerName);
            ibmIncFcVol.setNodeId(sourceNode.getId());
            ibmIncFcVol.setPolicy_jobIds(new String[] { jobId });
            ibmIncFcVol.setSourceVolumePk(sourceVolumePk);
            ibmIncFcVol.setPrimaryKey(incFcPk);
            ibmIncFcVol.setJobIdsAndSubPolicyNames(newJobIdAndSubPolicyName);

            // The job-to-policy-name map is set only when the policy has a name.
            if (policyName != null)
            {
                newJobIdAndPolName.put(jobId, policyName);
                ibmIncFcVol.setJobIdAndPolicyNames(newJobIdAndPolName);
            }

            catalogIBMIncFCVolume(ibmIncFcVol);

        }
    }

    private boolean isJobIdAndPolicyNamesPresent(IBMIncFlashCopyVolume incFcvol)
    {
        Map<String, String> jobidanspolicynames = incFcvol.getJobIdAndPolicyNames();
        String currentJobId = taskContext.getJobsessionContext().getJobId();
        String currentPolName = taskContext.getJobsessionContext().getPolicySnapshot().getName();

        if (jobidanspolicynames == null)
        {
            return false;
        } else
        {
            String policyName = jobidanspolicynames.get(currentJobId);
            // present only if the cataloged policy name matches the current one
            if (policyName != null && currentPolName.equals(policyName))
            {
                return true;
            }
        }
        return false;
    }

    private void catalogIBMIncFCVolume(IBMIncFlashCopyVolume incFcVol)
    {
        // catalog Incremental volume data ..
        updateIbmIncInfoAlreadyCataloged(incFcVol);
        catalogProvider.persistProviderObjects(null, incFcVol.getNodeName(), incFcVol);
    }

    private void updateIbmIncInfoAlreadyCataloged(IBMIncFlashCopyVolume incFcVol)
    {
        // get IbmIncFlashCopyVolume in catalog related to jobId
        String jobId = taskContext.getJobsessionContext().getJobId();
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("volumeName", "=", incFcVol.getVolumeName());
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);

        // Looks up at most 1024 base records to decide whether a delete is needed.
        List<IBMIncFlashCopyVolume> incFcInfo = catalogProvider.query(new IBMIncFlashCopyVolume(), filterString, null, 0, 1024, FilterCriteria.CollectionCriteria.BASEONLY.name());
        if (incFcInfo != null && !incFcInfo.isEmpty())
        {
            catalogProvider.delete(new IBMIncFlashCopyVolume(), filterString, FilterCriteria.CollectionCriteria.BASEONLY.name());
        }
    }

    private Map<String, IBMIncFlashCopyVolume> getIBMIncFcMap()
    {
        // get IbmIncFlashCopyVolume in catalog related to jobId
        String jobId = taskContext.getJobsessionContext().getJobId();
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);

        List<IBMIncFlashCopyVolume> incFcInfo = catalogProvider.query(new IBMIncFlashCopyVolume(), filterString, null, 0, 1024, FilterCriteria.CollectionCriteria.BASEONLY.name());

        Map<String, IBMIncFlashCopyVolume> incFcMap = new HashMap<String, IBMIncFlashCopyVolume>();

        for (IBMIncFlashCopyVolume incFc : incFcInfo)
        {
            String sourceVolumePk = incFc.getSourceVolumePk();

            if (sourceVolumePk.startsWith("ibmsvc") == true)
            {
                // Trim the prefix
                int idx = sourceVolumePk.lastIndexOf(':');
                if (idx >= 0)
                {
                    sourceVolumePk = sourceVolumePk.substring(idx + 1);
                }
            }

            incFcMap.put(sourceVolumePk, incFc);
        }
        return incFcMap;
    }

    private List<String> getAlreadyExistingPolicyJobId(String[] alreadyExistingJobIds, String jobId)
    {
        // preparing for the new list of jobIds.
        List<String> newJobIdList = new ArrayList<String>();
        if (!newJobIdList.contains(jobId))
        {
            newJobIdList.add(jobId);
        }

        return newJobIdList;
    }

    private String getIncSnapPrefix()
    {
        // Prefix for incremental snapshots, built from the subpolicy id and policy id.
        Long policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId();
        String incSnapPrefix = jobHelper.getIncSnapshotPrefix(subPolicyId, policyId);
        return incSnapPrefix;
    }

}
