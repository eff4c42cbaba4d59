/*
 * Runs the condense step of an IBM SVC protection job as a chunk executor. beforeExecution reads
 * the condense preferences, task parameters and policy options, resolves the source node and opens
 * a storage connection. next() builds a CondenseInfo either for the whole job (consistency-group
 * mode) or for each source volume. It runs each one through a CondenseWorker on a thread pool,
 * waits for all of them and reduces their results to condenseStatus. afterExecution closes the
 * connection and turns condenseStatus into the task's summary status, so the fields carry state
 * between these three phases in that order.
 */
package com.seldevel.ecx.serviceprovider.protection.ibmsvc.catalogcondense;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.serviceprovider.protection.ibmsvc.messages.LogMessages;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBFilterCriteria;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionSourceSpecResolver;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.IBMVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.type.IBMIncFlashCopyVolume;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SnapshotTaskProgressCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each task its own instance, so the per-task fields below are not shared
 * between concurrent tasks.
 */
@Component("ibmSvcCatalogCondenseExecutor")
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class CatalogCondense implements ChunkExecutor {

    /**
     * Compared against subPolicyType ignoring case; a match marks the CondenseInfo as safeguarded.
     */
    private static final String SAFEGUARD = "SAFEGUARD";
    @Autowired private IBMVolumeHelperFactory ibmVolumeHelperFactory;
    @Autowired private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;
    @Autowired private EnumMessageSource messageSource;
    @Autowired private IBMSVCProvider ibmProv;
    @Autowired private LifeCyclePolicyHelperFactory policyHelperFactory;
    @Autowired private CondenseWorkerFactory condenseWorkerFactory;

    private TaskContext taskContext;
    private TaskStatusUpdater taskStatusUpdate;
    private SummaryTaskInfo sti;
    private String subPolicyName;
    private String subPolicyId;
    private String swfName;
    private String subPolicyLabel, subPolicyType, subPolicySubType;
    private String sourceNodeStr;
    private int retentionAge, retentionInstances;
    private boolean skipunsupportedvolumes;
    private boolean skipFCtargets;
    private boolean skipGCMVvols;
    private boolean consistencyGrpEnabled;
    private boolean incrementalFcEnabled;
    private ProtectionJobHelper jobHelper;
    private List<Object> sourceSelection;
    private IBMProviderNode sourceNode;
    private ProtectionSourceSpecResolver sourceSpecResolver;
    private IBMSVCClient client;
    private Map<String, Set<String>> snapLabels = new HashMap<>();
    private ProtectionCatalogProviderContext catalogProvider;
    private SnapshotTaskProgressCollector snapshotTaskProgressCollector;

    /**
     * Filled from preferences in beforeExecution; null means the preference is unset. Only
     * condenseInBackup affects behaviour here, and only when it is an explicit false; the others
     * are just logged.
     */
    private Boolean condenseInBackup;
    private Boolean condenseInMaintenance;
    private Boolean condenseIncludeHasCondensed;
    private Integer condenseIncludeHasCondensedMax;

    boolean processed = false;

    /**
     * Set by next() to "success", "partial", "failed" or "skip", and read by afterExecution. It
     * stays null when next() returns early on cancellation.
     */
    private String condenseStatus;

    private static final Logger logger = LoggerFactory.getLogger(CatalogCondense.class.getSimpleName());

    /**
     * Needs taskContext and jobHelper to be set already, so beforeExecution calls it only after
     * assigning them. Three of the options are also published in the job session context under
     * OPTION_ keys, where other code in the same session can read them.
     */
    void getPolicyOptions() {
        // get the retention values from policy
        retentionAge = jobHelper.getRetentionAgeOption(subPolicyName);
        taskContext.getJobsessionContext().setProperty("OPTION_RETENTION_AGE", retentionAge);
        retentionInstances = jobHelper.getRetentionInstanceOption(subPolicyName);
        taskContext.getJobsessionContext().setProperty("OPTION_RETENTION_INSTANCES", retentionInstances);
        skipunsupportedvolumes = jobHelper.getSkipUnsupportedVolumeOption(subPolicyName);
        taskContext.getJobsessionContext().setProperty("OPTION_DISABLE_SKIP_UNSUPPORTED_VOLS", skipunsupportedvolumes);
        // A positive instance count takes precedence over age: with retentionInstances 3 and
        // retentionAge 30 this gives "instances" and 3, while with retentionInstances 0 it gives
        // "age" and 30.
        String retentionType = (retentionInstances > 0) ? "instances" : "age";
        int retentionCount = (retentionInstances > 0) ? retentionInstances : retentionAge;
        skipFCtargets = jobHelper.getSkipFCTargetVolumeOption(subPolicyName);
        skipGCMVvols = jobHelper.getSkipGMCVVolumeOption(subPolicyName);
        consistencyGrpEnabled = isConsistencyGroupEnabled();
        incrementalFcEnabled = jobHelper.isIncrementalFlashCopy(subPolicyName);
        ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId,
                jobHelper.getLabel(subPolicyName),
                taskContext.getJobsessionContext().getPolicySnapshot().getId());
    }

    /**
     * Throws InvalidPolicyDefinitionException when the job helper has no source selection for the
     * subpolicy, which stops beforeExecution before any node is resolved or connection opened.
     */
    void getSourceSelectionSpec() {
        sourceSelection = jobHelper.getSourceSelection(subPolicyName);
        if (sourceSelection == null) {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN)
                    + " (source is not primary)";
            throw new InvalidPolicyDefinitionException(message);
        }

    }

    /**
     * Reads "createconsistencygroup" from the "option" map of the policy snapshot's spec. Returns
     * false when the spec, the option map or the key is missing. The casts are unchecked, so a
     * spec that is not a Map, or a value that is not a Boolean, raises ClassCastException.
     */
    private boolean isConsistencyGroupEnabled()
    {
        EndeavourPolicyDTO policy = taskContext.getJobsessionContext().getPolicySnapshot();
        Object spec = policy.getSpec();
        if (spec != null) {
            Map<String, Object> options = (Map<String, Object>) ((Map)spec).get("option");
            Boolean cc = (options == null) ? null : (Boolean) options.get("createconsistencygroup");
            if (cc != null)
                return cc.booleanValue();
        }
        return false;
    }

    /**
     * Order matters here: jobHelper must be fetched before the subPolicyId fallback and
     * getPolicyOptions use it, and getNodeAndCreateSession comes last because it needs the source
     * selection and the task parameters.
     */
    @Override
    public void beforeExecution(TaskContext context) {
        taskContext = context;

        condenseInBackup = (Boolean)PreferenceUtil.getValue("pref.job.condense.inBackup.ibmsvc");
        condenseInMaintenance = (Boolean)PreferenceUtil.getValue("pref.job.condense.inMaintenance.ibmsvc");
        condenseIncludeHasCondensed = (Boolean)PreferenceUtil.getValue("pref.job.condense.includeHasCondensed.ibmsvc");
        condenseIncludeHasCondensedMax = (Integer)PreferenceUtil.getValue("pref.job.condense.includeHasCondensed.ibmsvc.max");
        logger.info("IbmSvcCat:CondenseInfo: Condense: InBackup="+condenseInBackup+", InMaintenance="+condenseInMaintenance
                +", IncludeHasCondensed="+condenseIncludeHasCondensed+"("+condenseIncludeHasCondensedMax+")");
        taskStatusUpdate = new TaskStatusUpdater(context);
        sti = new SummaryTaskInfo(taskContext.getTaskId(), context.getParameters().getTaskType());
        jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext()
                .getProperty("JOB_HELPER");
        subPolicyName = (String) taskContext.getParameters().getParameter("subpolicyName");
        subPolicyId = (String) taskContext.getParameters().getParameter("subpolicyId");
        // When the task parameters carry no subpolicy id, it is looked up from the subpolicy name
        // through the job helper.
        if (subPolicyId==null)
            subPolicyId = this.jobHelper.getSubPoilicyId(subPolicyName);
        swfName = (String) taskContext.getParameters().getParameter("storageworkflowname");
        sti.setSubPolicyName(subPolicyName);
        subPolicyLabel = (String) taskContext.getParameters().getParameter("subpolicylabel");
        // The label defaults to the subpolicy name, so the summary always gets one.
        if (subPolicyLabel==null) subPolicyLabel = subPolicyName;
        sti.setSubPolicyLabel(subPolicyLabel);
        subPolicyType = (String) taskContext.getParameters().getParameter("subpolicyType");
        subPolicySubType = (String) taskContext.getParameters().getParameter("subpolicySubType");
        catalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext()
                .getProperty("catalogProvider");
        sourceNodeStr = (String) taskContext.getParameters().getParameter("SOURCE_NODENAME");
        sti.setNodeName(sourceNodeStr);
        snapshotTaskProgressCollector = (SnapshotTaskProgressCollector) taskContext.getJobsessionContext()
                .getProperty("snapshotTaskProgressCollectionObject");

        getPolicyOptions();
        getNodeAndCreateSession();
    }

    @Override
    public Object next() {
        // Returning before condenseStatus is set leaves it null, so afterExecution keeps the
        // incoming status for a cancelled job.
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            return null;
        }

        // Only an explicit false skips; an unset preference (null) lets the condense run. "skip"
        // later maps to COMPLETED in afterExecution.
        if (condenseInBackup != null && !condenseInBackup) {
            condenseStatus = "skip";
            return null;
        }

        Iterator<IBMSVCVolume> itr = null;

        String jobId = taskContext.getJobsessionContext().getJobId();
        List<IBMSVCVolume> ibmVolumes = getVolumesForJob(jobId);

        // Asks the catalog for up to 2048 flash copies of this job, without restricting the query
        // to masked ones.
        List<IBMSVCFlashCopy> ibmFcsToCondense = getIBMFCsToCondense(2048, false, jobId);

        List<ExecutorService> execServices = new ArrayList<>();

        List<Future<String>> resultList = new ArrayList<Future<String>>();

        if(!processed) {
            itr = ibmVolumes.iterator();
            processed = true;
        }
            // Consistency-group mode: one worker on a single-thread pool handles the whole job,
            // with no source volume or incremental FlashCopy volume in its CondenseInfo.
            if (consistencyGrpEnabled) {
                int threadCount = 1;

                // Takes the first consistency group in the catalog for this job and source node,
                // or null when there is none.
                IBMSVCFCConsistGroup consistencyGroup = getConsistencyGroup(jobId, sourceNode.getId());
                CondenseWorker.CondenseInfo condenseInfo = getCondenseInfoForJobId(jobId, null,  null,
                        consistencyGroup);
                CondenseWorker condenseWorker = condenseWorkerFactory.getCondenseWorker(condenseInfo);
                ExecutorService exeService = Executors.newFixedThreadPool(threadCount);

                execServices.add(exeService);
                Future<String> result = exeService.submit(condenseWorker);
                resultList.add(result);
            } else {

                // One worker is submitted per resolved volume, on a pool capped at 5 threads: 8
                // selections give 5 threads and 3 give 3. Workers beyond the thread count wait in
                // the pool's queue.
                int threadCount = (sourceSelection.size()>5)?5:sourceSelection.size();

                ExecutorService executorService = Executors.newFixedThreadPool(threadCount);

                execServices.add(executorService);

                try {
                    for (IBMSVCVolume ibmVolume: ibmVolumes) {
                        // The incremental FlashCopy volume recorded for this source volume in this
                        // job, or null when the catalog has none.
                        IBMIncFlashCopyVolume incFcVolInfo = getIncFcVolumeForSourceVolume(jobId,
                                ibmVolume.getPrimaryKey());

                        CondenseWorker.CondenseInfo condenseInfo = getCondenseInfoForJobId(jobId, ibmVolume, incFcVolInfo, null);

                        CondenseWorker condenseWorker = condenseWorkerFactory.getCondenseWorker(condenseInfo);

                        Future<String> result = executorService.submit( condenseWorker );
                        resultList.add( result );

                    } // end for
                } catch (RuntimeException e) {
                    // If building or submitting a worker throws, the pool is shut down before
                    // rethrowing so its threads end once any workers already submitted finish.
                    executorService.shutdown();
                    throw e;
                }
            } // end else

        // future.get() blocks until each worker finishes. Results equal to "failed" (ignoring
        // case) are counted; a worker that throws is logged and counted as failed too.
        int count = 0;
        for( Future<String> future : resultList ) {
            try {

              if(future.get().equalsIgnoreCase("failed")){
                  ++count;
              }
            } catch( InterruptedException | ExecutionException e ) {
                logger.info("Error occured in condense thread ::: "+e);
                ++count;
            }
        }

        // With 4 workers, 4 failures give "failed", 0 give "success" and 1 to 3 give "partial". An
        // empty result list also gives "failed", because a count of 0 equals a size of 0.
        if(count == resultList.size()){
            condenseStatus = "failed";
        }else if (count==0){
            condenseStatus = "success";
        }else {
            condenseStatus="partial";
        }

        // Every pool is shut down first so none accepts new work, and only then are they waited
        // on.
        for(ExecutorService execService: execServices){
            execService.shutdown();
        }

        for(ExecutorService execService: execServices){
            boolean terminated = false;
            do{
                try{
                    // Waits in 20-minute slices until the pool terminates. An interrupt is logged
                    // and the wait repeats, so next() does not return while a worker is still
                    // running.
                    terminated = execService.awaitTermination(20L, TimeUnit.MINUTES);
                }catch(InterruptedException e){
                    logger.error("Fc Codense task is interrupted... time out");
                }
            } while(terminated != true);
        }
        return null;
    }
    /**
     * No per-item processing; all the condense work happens inside next().
     */
    @Override
    public Object process(Object item) {
        return null;
    }
    @Override
    public List<JobTaskParameters> consume(Object item) {
        return null;
    }
    /**
     * The session is closed first, whatever the outcome. The incoming status is replaced by one
     * derived from condenseStatus, unless no condense status was recorded.
     */
    @Override
    public void afterExecution(XSBStatus status) {

        destroyIBMSession();
        if(condenseStatus == null){
            // No condense status was recorded (for example, the job was cancelled); keep the incoming status.
        }else if(condenseStatus.equalsIgnoreCase("failed")){
            // "failed" and "partial" map directly, while "success" and "skip" both fall through to
            // COMPLETED.
            status = XSBStatus.FAILED;
        }else if(condenseStatus.equalsIgnoreCase("partial")){
            status = XSBStatus.PARTIAL;
        }else{
            status = XSBStatus.COMPLETED;
        }

        // The summary entry is tagged CONDENSE and added to the task context with the status
        // chosen above.
        sti.setExecutionResult(status);
        // Add the additional info to the summary task info
        SummaryTaskInfo.AdditionalInfo info = new SummaryTaskInfo.AdditionalInfo();

        info.setType("CONDENSE");
        List<SummaryTaskInfo.AdditionalInfo> infoList = new ArrayList<SummaryTaskInfo.AdditionalInfo>();
        infoList.add( info );
        sti.setAdditionalInfo( infoList );
        JobAndTaskContextUtils.addSummaryTaskInfo(taskContext, sti);
    }


    /**
     * Combines the executor's shared state with the volume, incremental FlashCopy volume or
     * consistency group of a single worker. Whichever of these is not used is passed as null. The
     * source selection is the full volume list, resolved again on each call.
     */
    private CondenseWorker.CondenseInfo getCondenseInfoForJobId(String jobId, IBMSVCVolume srcVol,
                                                 IBMIncFlashCopyVolume incFcVolumeInfo,
                                                 IBMSVCFCConsistGroup fcConsistencyGrp) {
        CondenseWorker.CondenseInfo condenseInfo = new CondenseWorker.CondenseInfo();
        List<IBMSVCVolume> ibmVolumes = getVolumesForJob(jobId);

        condenseInfo.setClient(client);
        condenseInfo.setCatalogProvider(catalogProvider);
        condenseInfo.setConsistencyGrpEnabled(consistencyGrpEnabled);
        condenseInfo.setIncrementalFcEnabled(incrementalFcEnabled);
        condenseInfo.setTaskContext(taskContext);
        condenseInfo.setSubPolicyName(subPolicyName);
        condenseInfo.setJobId(jobId);
        condenseInfo.setSourceNode(sourceNode);
        condenseInfo.setJobHelper(jobHelper);
        condenseInfo.setSubPolicyId(subPolicyId);
        condenseInfo.setRetentionAge(retentionAge);
        condenseInfo.setRetentionInstances(retentionInstances);
        condenseInfo.setIncFcVolumeInfo(incFcVolumeInfo);
        condenseInfo.setFcConsistencyGrp(fcConsistencyGrp);
        condenseInfo.setSourceVol(srcVol);
        condenseInfo.setSourceSelection(ibmVolumes);

        // subPolicyType must be non-null here, because compareToIgnoreCase is called on it.
        if(subPolicyType.compareToIgnoreCase(SAFEGUARD) == 0)
            condenseInfo.setSafeGuarded(true);

        // Each input of the worker is logged so that a condense run can be traced from the log.
        logger.info("IbmSvcCat:CondenseInfo: JobId                  = "+jobId);
        logger.info("IbmSvcCat:CondenseInfo: SubPolicyName          = "+subPolicyName);
        logger.info("IbmSvcCat:CondenseInfo: SubPolicyId            = "+subPolicyId);
        logger.info("IbmSvcCat:CondenseInfo: SubPolicyType          = "+subPolicyType);
        logger.info("IbmSvcCat:CondenseInfo: SourceNode             = "+sourceNode.getName());
        logger.info("IbmSvcCat:CondenseInfo: RetentionAge           = "+retentionAge);
        logger.info("IbmSvcCat:CondenseInfo: RetentionInstance      = "+retentionInstances);
        logger.info("IbmSvcCat:CondenseInfo: SafeGuarded            = "+condenseInfo.isSafeGuarded());
        logger.info("IbmSvcCat:CondenseInfo: ConsistencyGrpEnabled  = "+consistencyGrpEnabled);
        logger.info("IbmSvcCat:CondenseInfo: IncrFlashCopyEnabled   = "+incrementalFcEnabled);
        if (fcConsistencyGrp != null) {
            logger.info("IbmSvcCat:CondenseInfo: FCConsistencyGroup     = "+fcConsistencyGrp.getName());
        } else {
            logger.info("IbmSvcCat:CondenseInfo: FCConsistencyGroup     = null");
        }
        if (incFcVolumeInfo != null) {
            logger.info("IbmSvcCat:CondenseInfo: IncFlashCopyVolumeInfo = "+incFcVolumeInfo.getName());
        } else {
            logger.info("IbmSvcCat:CondenseInfo: IncFlashCopyVolumeInfo = null");
        }
        if (srcVol != null) {
            logger.info("IbmSvcCat:CondenseInfo: SourceVolume           = "+srcVol.getName());
        } else {
            logger.info("IbmSvcCat:CondenseInfo: SourceVolume           = null");
        }
        if (ibmVolumes != null && ibmVolumes.size() > 0) {
            for (IBMSVCVolume vol : ibmVolumes) {
                logger.info("IbmSvcCat:CondenseInfo: SelectedSourceVolume   = "+vol.getName());
            }
        }

        return condenseInfo;
    }


    /**
     * Resolves the source node's volumes, excluding FlashCopy targets when skipFCtargets is set. A
     * null result becomes an empty list so callers can iterate without a null check.
     */
    private List<IBMSVCVolume> getVolumesForJob(String jobId) {

        List<IBMSVCVolume> volumes = sourceSpecResolver.getIBMVolumes(
                sourceNode, skipFCtargets, true);

        if (volumes == null){
            return Collections.emptyList();
        }
        return volumes;

    }

    /**
     * Filters the catalog on jobId and providerNodeId and reads up to 1024 base-only records. It
     * returns the first one, or null when there are none.
     */
    private IBMSVCFCConsistGroup getConsistencyGroup(String jobId, String providerNodeId) {

        IBMSVCFCConsistGroup ibmCg = null;
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,"providerNodeId","=",providerNodeId);
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        List<IBMSVCFCConsistGroup> ibmCgs = catalogProvider.query(new IBMSVCFCConsistGroup(),
                filterString, null, 0, 1024, XSBFilterCriteria.CollectionCriteria.BASEONLY.name());
        if (ibmCgs != null && !ibmCgs.isEmpty()) {
            ibmCg = ibmCgs.get(0);
        }
        return ibmCg;
    }

    /**
     * Same query pattern as getConsistencyGroup, filtering on jobId and sourceVolumePk; it returns
     * the first match or null.
     */
    private IBMIncFlashCopyVolume getIncFcVolumeForSourceVolume(String jobId, String srcVolPk) {

        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,"sourceVolumePk","=",srcVolPk);
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        List<IBMIncFlashCopyVolume> IncVolumes = catalogProvider.query(new IBMIncFlashCopyVolume(),
                filterString, null, 0, 1024, XSBFilterCriteria.CollectionCriteria.BASEONLY.name());
        if (IncVolumes != null && !IncVolumes.isEmpty()) {
            return IncVolumes.get(0);
        }
        return null;
    }

    /**
     * Adds a protectionInfo.masked = true filter only when maskedOnly is set. The query result is
     * returned as it comes back from the catalog, with at most maxCount records.
     */
    private List<IBMSVCFlashCopy> getIBMFCsToCondense(int maxCount, boolean maskedOnly, String jobId) {
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);

        if (maskedOnly) {
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,"protectionInfo.masked","=",true);
        }

        String filterString = ApiFilterUtils.getFilterString(filterSpecs);

        List<IBMSVCFlashCopy> fcs = catalogProvider.query(new IBMSVCFlashCopy(),
                filterString, null, 0, maxCount, XSBFilterCriteria.CollectionCriteria.BASEONLY.name());
        return fcs;
    }

    /**
     * A non-null message sets the processing-status entry and a null one removes it; either way an
     * update is sent right away.
     */
    void printTaskCurrentAction(String msg) {
        String key = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.PROTECTION_STATUS_PROCESSING);

        if (msg != null) {
            taskStatusUpdate.setStatus(key, msg);
        } else {
            taskStatusUpdate.removeEntry(key);
        }

        taskStatusUpdate.sendStatusUpdate();
    }

    /**
     * Requires sourceNode to be resolved, since the node's host address and credentials build the
     * connection parameters.
     */
    private IBMSVCClient createIBMSession() {
        IBMSVCClientParam param = new IBMSVCClientParam(sourceNode.getHostAddress(),
                sourceNode.getUsername(), sourceNode.getPassword());
        return ibmProv.createConnection(param);
    }

    /**
     * Clearing client makes a second call do nothing, so closing the session more than once is
     * harmless.
     */
    private void destroyIBMSession() {
        if (client != null) {
            ibmProv.destroyConnection(client);
            client = null;
        }
    }

    /**
     * Resolves the source selection, builds a resolver from the user session id and the run-as
     * context, and picks the node whose id equals the SOURCE_NODEID parameter.
     */
    private void getNodeAndCreateSession() {
        getSourceSelectionSpec();

        SessionIdentifier sessionId = (SessionIdentifier) taskContext
                .getJobsessionContext().getProperty("userSessionId");

        sourceSpecResolver = sourceResolutionFactory.getLifeCyclePolicyHelper(
                sourceSelection, sessionId.getID(), taskContext
                        .getJobsessionContext().getRunAsUserContext());

        List<IBMProviderNode> nodes = sourceSpecResolver.getIBMNodes();
        for (IBMProviderNode node : nodes) {
            // If no node matches, sourceNode stays null, and createIBMSession and the CondenseInfo
            // logging both need it.
            if (node.getId().equals(
                    taskContext.getParameters().getParameter(
                            "SOURCE_NODEID"))) {
                sourceNode = node;
                break;
            }
        }

        // On cancellation no connection is opened, so client stays null and destroyIBMSession
        // later does nothing.
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            return;
        }

        policyHelperFactory.
                getLifeCyclePolicyHelper(null,null);

        client = createIBMSession();
    }

}
