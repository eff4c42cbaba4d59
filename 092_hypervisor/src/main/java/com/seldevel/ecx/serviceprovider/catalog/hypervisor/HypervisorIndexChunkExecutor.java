/*
 * Catalogs one hypervisor node as a chunked task. The first next() call (or initCatalogInventory
 * on the inventory path) fetches the node record over REST, opens a client session, builds the
 * catalog provider context and queues nine GetProviderObjects commands; each later next() hands
 * one command to process(). process() runs the command's cataloging and condensing, collects its
 * statistics and advances progress by an equal share per command; once the queue is empty, next()
 * reports the summed statistics and returns null. The session, catalog context, status updater and
 * tag cache are created once per instance and shared by every queued command, so initialization
 * must finish before any command runs. On the inventory path the node is registered in a shared
 * tracker so a second task for the same node can wait for the first, and afterInventoryTask
 * removes that entry.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.seldevel.ecx.catalog.catalogprovider.hypervisor.HypervisorCatalogProvider;
import com.seldevel.ecx.serviceprovider.catalog.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorRegistar;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.cache.RelatedObjectsCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorAuthException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionAuthException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.association.Association;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.messages.Messages;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.syncsort.dp.xsb.serviceprovider.commons.HypervisorNode;
import com.syncsort.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.syncsort.dp.xsb.serviceprovider.commons.cache.InventoryJobNodesTracker;
import com.syncsort.dp.xsb.serviceprovider.commons.cache.ProviderNodeInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.catcondense.CatalogCondenseFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.UnsupportedException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * Prototype scope makes Spring create a new instance per lookup, so each task gets its own
 * session, queue, statistics and progress fields; a shared instance would mix them between tasks.
 */
@Component(value="spHypervisorCatalogChunk")
@Scope(value="prototype")
public class HypervisorIndexChunkExecutor implements ChunkExecutor, InventoryFacadeChunkExecutor {

    private static final Logger logger = LoggerFactory.getLogger(HypervisorIndexChunkExecutor.class);
    private static final int STORAGE_PROVIDER_DEFAULT_COMMN_TIMEOUT = 300;

    /**
     * Set from the inventory parameters by initCatalogInventory, or, while still null, from the
     * task info in init.
     */
    private String nodeURI;

    // connection timeout
    private int connTimeout = STORAGE_PROVIDER_DEFAULT_COMMN_TIMEOUT;

    // session members
    private TaskContext taskContext;
    /**
     * Reset to false when init fails, and set to true by initCatalogInventory so next() skips init
     * on that path; it stays true after an awsec2 authentication failure, so a later next() goes
     * straight to the empty queue.
     */
    private boolean initialized = false;
    /**
     * Percent added per processed command, 100 divided by the number of queued commands; nine
     * commands give about 11.11 each.
     */
    private double progressRate = 0;
    /**
     * Running total of progressRate, truncated to int when sent; after three of nine commands it
     * is about 33.33 and 33 is reported.
     */
    private double cumulativeProgress = 0;
    private CatalogStatusUpdater statusUpdater;

    // cache
    private Map<String, Set<HypervisorTagDTO>> tagCache;

    // Cached node
    private HypervisorNode node;

    // client
    private HypervisorCatClient session;

    // catalog provider options
    private HypervisorCatalogProviderContext catCtx;

    // Command executors after making the connection
    private final Queue<GetProviderObjects> commandExecutors = new LinkedList<>();
    /**
     * Filled by process() with each command's non-empty statistics and summed by provideStatistics
     * once the queue is drained.
     */
    private final List<CatalogingStats> indexingStatistics = new ArrayList<>();

    private static final String STATUS_TOTAL_OBJECTS = "Total objects";

    /**
     * Name given to the summed statistics entry built in provideStatistics.
     */
    private static final String STATS_ALL_OBJECTS = "All objects";

    private String jobCatalogStats_Update_Failure = "JobCatalogStats_Update_Failure";

    @Autowired
    private HypervisorRegistar registar;

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private AuthService authService;

    @Autowired
    private RelatedObjectsCache indirectObjectsCache;

    @Autowired
    private HypervisorResourceAssociationManager hypervisorAssociation;

    @Autowired
    private CatalogFactory catalogFactory;

    @Autowired
    Association association;

    @Autowired
    private CatalogCondenseFactory condenseFactory;

    @Autowired
    protected InventoryJobNodesTracker inventoryNodesCache;

    // Wait timeout in minutes for a duplicate inventory task on the same node
    private Integer duplicateWaitTimeOut;

    /**
     * Only stores the context; all connection and queue setup waits for the first next() call.
     */
    @Override
    public void beforeExecution(TaskContext context) {
        taskContext = context;
    }

    /**
     * Returns one queued command per call, or null to stop: on cancellation, after an awsec2
     * authentication failure, or once the queue is drained.
     */
    @Override
    public Object next() {
        // Checked before initialization, so a task cancelled before its first call never connects
        // to the node; node is still null then, hence the placeholder name.
        if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING, new Object[] {node == null ? "_UNKNOWN_NODE_" : node.getName()});
            logger.info(message);
            // Graceful stop of task
            return null;
        }
        // Initialization is lazy and happens on the first call that is not cancelled.
        if (!initialized) {
            initialized = true;
            try {
                init();
            } catch (HypervisorAuthException | HypervisorConnectionAuthException e) {
                logger.info("reason:"+e);
                // For an awsec2 node an authentication failure only logs a warning and ends the
                // task by returning null, without marking it failed. Other types, and a node not
                // yet fetched (null), mark the task failed and rethrow with a localized message.
                if(node != null && node.getType() != null && node.getType().equals("awsec2")){
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.HYPERVISOR_AUTH_FAILED_SKIP, new Object[] { e.getServerName()});
                    return null;
                }else{
                    initialized = false;
                    taskContext.setProperty("TASK_STATUS_FAILED", true);
                    e.setLocalizedMessage(LogUtil.getMessage(null, LogMessages.HYPERVISOR_AUTH_FAILED_SKIP, new Object[] { e.getServerName()}));
                    throw e;
                }
            } catch (Exception e) {
                // Any other failure resets the flag, marks the task failed and rethrows; the
                // logged message names the node only when it was already fetched.
                initialized = false;
                if(node == null){
                    logger.info("reason:"+e);
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.CATALOG_OBJECT_FAILED_TO_COMPLETE_DETAILS.toString(), new Object[] { e.getMessage() });
                }else{
                    logger.info("reason:"+e);
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.CATALOG_OBJECT_FAILED_TO_COMPLETE.toString(), new Object[] { node.getName() });
                }
                taskContext.setProperty("TASK_STATUS_FAILED", true);
                throw e;
            }
        }

        // Commands come out in the order addCommandExecutors offered them; on an empty queue the
        // totals are reported and null is returned, the same value used for a graceful stop.
        GetProviderObjects commandExec = commandExecutors.poll();
        if (commandExec == null) {
            provideStatistics();
        }

        return commandExec;
    }

    /**
     * Runs one command in order: cataloging, then condensing, then statistics and progress. It
     * returns null, and consume() yields no follow-up task parameters.
     */
    @Override
    public Object process(Object item) {
        GetProviderObjects commandExec = (GetProviderObjects) item;
        List<CatalogingStats> objStats = null;
        List<String> allObjectKeys = null;
        // An UnsupportedException is only logged at info level and leaves the task status
        // untouched; any other failure marks the task partial, while the remaining commands still
        // run.
        try{
            objStats = commandExec.catalogProviderObject();

            allObjectKeys = commandExec.getObjectKeysOnServer();
        }catch(UnsupportedException e){
            logger.info(commandExec.getProviderObjectName() + " unsupported for this type.");
        } catch (Exception e) {
            logger.info("reason:"+e);
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.CATALOG_OBJECT_FAILED_TO_COMPLETE.toString(), new Object[] { commandExec.getProviderObjectName() });
            taskContext.setProperty("TASK_STATUS_PARTIAL", true);
        }

        // Condensing runs even when cataloging failed above, and its failure is only logged as a
        // warning, without setting a partial status.
        try{
            commandExec.condenseProviderObject();
        }catch (Exception e) {
            logger.info("reason:"+e);
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.CONDENSE_OBJECT_FAILED_TO_COMPLETE.toString(), new Object[] { commandExec.getProviderObjectName() });
        }

        // Collect the statistics for object only if not null or not empty
        if (objStats != null && !objStats.isEmpty()){
            indexingStatistics.addAll(objStats);
        }

        // Progress advances for every command, whether or not it succeeded.
        updateProgress();
        return null;
    }

    @Override
    public List<JobTaskParameters> consume(Object item) {
        return Collections.emptyList();
    }

    /**
     * session is null when init failed before the client was created, and then nothing is touched;
     * otherwise the related-objects cache for this hypervisor is marked loaded and the server
     * connection is closed.
     */
    @Override
    public void afterExecution(XSBStatus status) {
        if (session != null) {
            indirectObjectsCache.loaded(session.getHypervisor().getId());
            session.getServer().close();
        }
    }

    /**
     * Order matters: node and session must exist before the status line, the cache clear and the
     * commands, which all read them. The queue must also be filled before calculateProgressRate
     * divides by its size.
     */
    private void init() {
        statusUpdater = new CatalogStatusUpdater(taskContext);

        HypervisorTaskInfo hypervisorTaskInfo = (HypervisorTaskInfo)taskContext.getProperty("HYPERVISOR_TASK_INFO");

        // Initializing nodeURI from the task info if not already set
        if(nodeURI == null){
            nodeURI = hypervisorTaskInfo.getSourceNodeURI();
        }

        // A connection timeout in the task info overrides the current value; otherwise the default
        // of 300 is kept.
        connTimeout = hypervisorTaskInfo.getConnectionTimeout() != null ?
                hypervisorTaskInfo.getConnectionTimeout() : connTimeout;

        createProviderSession(taskContext.getJobsessionContext().getRunAsUserContext());
        statusUpdater.setStatus("server", node.getName());

        // init catalog provider options
        initCatProvider();

        // Reads back the context that initCatProvider has just stored in the job session under
        // catalogProvider.
        catCtx = (HypervisorCatalogProviderContext)taskContext.getJobsessionContext().getProperty("catalogProvider");

        // init cache
        tagCache = new HashMap<>();

        // init the indirect objects cache
        indirectObjectsCache.clear(session.getHypervisor().getId());

        addCommandExecutors();
        calculateProgressRate();
    }

    private void initCatProvider() {
        catCtx = new HypervisorCatalogProviderContext(
                (HypervisorCatalogProvider)catalogFactory.getCatalog("hypervisor", null).connect(null),
                taskContext.getJobsessionContext(),
                messageSource,
                association,
                condenseFactory);
        taskContext.getJobsessionContext().setProperty("catalogProvider", catCtx);
    }

    /**
     * Fetches the node record, gets a client for its id from the registrar and tags the session
     * with a provider id built from the node's name, site id, id and unique id. If getProviderNode
     * throws, node and session are not assigned.
     */
    private void createProviderSession(UserContext user) {
        node = getProviderNode(nodeURI, user);
        session = new HypervisorCatClient(registar.getClient(node.getId(), true));
        session.setCatProvId(
                new CatalogProviderId.Builder(node.getName()).
                        siteId(node.getSiteId()).
                        nodeId(node.getId()).
                        uniqueId(node.getUniqueId()).build());
    }

    /**
     * An empty queue gives a rate of 0 instead of a division by zero.
     */
    private void calculateProgressRate() {
        progressRate = commandExecutors.size() > 0 ? (double) 100 / commandExecutors.size() : 0;
    }

    /**
     * Sums API time, persist time and object count over the collected statistics, logs per-object
     * and total lines, adds the totals to the job-wide JobCatalogStats and publishes the total
     * object count as the final status update.
     */
    private void provideStatistics() {
        CatalogingStats totalStats = new CatalogingStats(STATS_ALL_OBJECTS, null);
        StringBuilder totalObjStat = new StringBuilder();
        String nodeName = node == null ? "_UNKNOWN_NODE_" : node.getName();
        for (CatalogingStats objStat : indexingStatistics) {
            logger.debug(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_STATS,
                    new Object[] { nodeName, objStat.getObjectName(), objStat.getObjectCount(),
                            objStat.getApiTime(), objStat.getPersistTime() }));

            totalStats.addApiTime(objStat.getApiTime());
            totalStats.addPersistTime(objStat.getPersistTime());
            totalStats.addObjectCount(objStat.getObjectCount());

            totalObjStat.append(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_OBJECT_STATS_FORMAT,
                    new Object[] {objStat.getObjectName(), objStat.getObjectCount()}));
        }
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CATALOG_TOTAL_OBJECT_STATS.toString(), new Object[] { taskContext.getTaskId(), totalObjStat });
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CATALOG_TOTAL_STATS.toString(),
                new Object[] { nodeName, totalStats.getObjectName(), totalStats.getObjectCount(),
                        totalStats.getApiTime(), totalStats.getPersistTime(), taskContext.getTaskId() });
        JobCatalogStats jcs = null;
		// A missing JOB_CATALOG_STATS property leaves jcs null, so the resulting exception is
		// caught and only logged; the status update below still runs.
		try {
			jcs = (JobCatalogStats)taskContext.getJobsessionContext().getProperty("JOB_CATALOG_STATS");
			jcs.addObjectTotalCount(totalStats.getObjectCount());
	        jcs.addApiTotalTime(totalStats.getApiTime());
	        jcs.addPersistTotalTime(totalStats.getPersistTime());
		    taskContext.getJobsessionContext().setProperty("JOB_CATALOG_STATS", jcs);
		} catch (Exception e) {
			logger.info("update job catalog stats failed" + e);
		} 

        statusUpdater.setStatus(STATUS_TOTAL_OBJECTS, "" + totalStats.getObjectCount());
        statusUpdater.sendStatusUpdate();
    }

    /**
     * With nine commands, the fifth call raises the total to about 55.56 and sends 55.
     */
    private void updateProgress() {
        cumulativeProgress += progressRate;
        statusUpdater.setPercentDone((int)cumulativeProgress);
        statusUpdater.sendStatusUpdate();
    }

    /**
     * Queues nine commands, with GetTagCategory first. Every command shares the session, catalog
     * context and status updater, and the ones given tagCache share the single map created during
     * initialization.
     */
    private void addCommandExecutors() {
        commandExecutors.offer(new GetTagCategory(session, catCtx, messageSource, statusUpdater,tagCache, hypervisorAssociation));
        commandExecutors.offer(new GetManagementServer(session, catCtx, messageSource, statusUpdater,hypervisorAssociation));
        commandExecutors.offer(new GetHost(session, catCtx, messageSource, statusUpdater, tagCache, indirectObjectsCache, hypervisorAssociation));
        commandExecutors.offer(new GetFolder(session, catCtx, messageSource, statusUpdater,tagCache, indirectObjectsCache, hypervisorAssociation));
        commandExecutors.offer(new GetDataCenter(session, catCtx, messageSource, statusUpdater,tagCache, indirectObjectsCache, hypervisorAssociation));
        commandExecutors.offer(new GetVolume(session, catCtx, messageSource, statusUpdater,tagCache, indirectObjectsCache, hypervisorAssociation));
        commandExecutors.offer(new GetVmGroup(session, catCtx, messageSource, statusUpdater,hypervisorAssociation));
        commandExecutors.offer(new GetVm(session, catCtx, messageSource, statusUpdater,tagCache, indirectObjectsCache,  hypervisorAssociation));
        commandExecutors.offer(new GetScsiDisk(session, catCtx, messageSource, statusUpdater, hypervisorAssociation));
    }

    /**
     * Get the provider node information
     *
     * @param uri
     * @param user
     * @return
     */
    private HypervisorNode getProviderNode(String uri, UserContext user) {
        // Get end point of this provider node
        SessionIdentifier sessionId = authService.loginAsUser(user);
        // The login session is deleted in finally on success and failure alike; a failing login
        // happens before the try, so there is no session to delete then.
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uri = HttpUtil.replaceHttpsWithHttp(uri); // convert https to http
            ResponseEntity<HypervisorNode> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET,
                    request, HypervisorNode.class);
            return response.getBody();
        } catch (HttpStatusCodeException e) {
            // Extract the message from body
            String message = getMessageFromHttpBody(e);
            // An error body with a description field becomes an XSBException carrying that text;
            // otherwise the original HTTP exception propagates unchanged.
            if (message != null) {
                throw new XSBException(message);
            } else {
                // Just throw the same exception
                throw e;
            }
        } finally {
            authService.deleteSession(sessionId);
        }
    }

    /**
     * Parses the error body as a JSON object and returns its description value, e.g.
     * {"description":"x"} yields x; a missing key gives null, and any parsing or cast failure is
     * swallowed and also gives null.
     */
    private String getMessageFromHttpBody(HttpStatusCodeException e) {
        try {
            ObjectMapper om = new ObjectMapper();
            String response = e.getResponseBodyAsString();
            @SuppressWarnings("unchecked")
            Map<String, String> body = om.readValue(response, Map.class);
            String description = body.get("description");
            return description;
        } catch (Exception e2) {
            return null; // Ignore
        }
    }

    /**
     * Registers this node in the shared inventory tracker as a side effect. false means this call
     * added a new entry, true means an entry for the node already existed. Requires node to be
     * set, as initCatalogInventory does.
     */
    @Override
    public Boolean isDuplicateInventoryTaskRunning(String sourceNodeUri) {
        boolean isDuplicateInventoryRunning = true;
        // add the node being discovered to the inventory cache
        if (inventoryNodesCache.addNodeToInventoryCache(
                new ProviderNodeInfo("hypervisor", node.getId(),node.getName(),taskContext)).isNew()) {
            isDuplicateInventoryRunning = false;
        } else {
            isDuplicateInventoryRunning = true;
        }
        return isDuplicateInventoryRunning;
    }

    /**
     * Polls the tracker every 30 seconds until it accepts this node, or until duplicateWaitTimeOut
     * minutes have passed; 10 minutes is 600000 ms, about 20 checks, and then false is returned.
     * Requires initCatalogInventory to have set node and the timeout.
     */
    @Override
    public Boolean hasDuplicateInvetoryTaskCompleted(String sourceNodeUri) {
        Long startTime = System.currentTimeMillis();
        Long currentTime = null;
        while(true){
            try{
                do {
                    // Wait for an already running inventory job for the source node to complete
                    logger.info("Check and wait for " + node.getName() + ":(id) "
                            + node.getId() + " in the inventory job");
                    // A new entry means no other entry for this node is present any longer, so the
                    // earlier task has finished.
                    Boolean isTaskNeededForSource = inventoryNodesCache.addNodeToInventoryCache(
                            new ProviderNodeInfo("hypervisor", node.getId(),node.getName(), taskContext)).isNew();
                    if (isTaskNeededForSource) {
                        // The task being waited on for the source node has completed, so now ok to return
                        // task completed to break out of the loop
                        LogUtil.jobLog(logger, "Already in progress Inventory task completed for "
                                + node.getName() + ":(id) "
                                + node.getId() + " in the inventory task");
                        // Remove from the cache so that next time it can be added correctly
                        inventoryNodesCache.removeNodeFromInventoryCache("hypervisor", node.getId(), node.getName());
                        return true;
                    }
                    // Wait...
                    Thread.sleep(30 * 1000);
                    currentTime = System.currentTimeMillis();
                } while (currentTime - startTime < duplicateWaitTimeOut*60*1000);
                // Wait timeout exceeded, log and return false (skipping the job)
                LogUtil.jobLogWarn(logger, "Wait timeout reached.Skipping " + node.getName() + ":(id) "
                        + node.getId() + " in the inventory task.");
                return false;
            }catch(InterruptedException e){
                // An interrupted wait keeps the interrupt flag and skips the job.
                Thread.currentThread().interrupt();
                return false;
            }catch(Exception e){
                // Any other exception restarts polling after the usual wait. startTime is
                // not reset, so the timeout still counts from the first attempt.
                logger.info("Exception occurred while check and waiting for other Inventory task" + e);
                // This check repeats the loop's timeout so that repeated exceptions cannot keep
                // polling past the limit.
                if (System.currentTimeMillis() - startTime >= duplicateWaitTimeOut*60*1000) {
                    LogUtil.jobLogWarn(logger, "Wait timeout reached.Skipping " + node.getName() + ":(id) "
                            + node.getId() + " in the inventory task.");
                    return false;
                }
                try {
                    Thread.sleep(30 * 1000);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
    }

    /**
     * Prepares the instance for the inventory path without going through next(). It takes the same
     * steps as init, plus the wait timeout, a node URI taken from the inventory parameters and a
     * start log line. Exceptions are not caught here, unlike in next().
     */
    @Override
    public void initCatalogInventory(TaskContext taskContext, InventoryTaskParam inventoryParam)  {
        this.taskContext = taskContext;
        HypervisorTaskInfo hypervisorTaskInfo = (HypervisorTaskInfo)taskContext.getProperty("HYPERVISOR_TASK_INFO");
        // A wait timeout of 0 is replaced by a default of 10 minutes
        duplicateWaitTimeOut = inventoryParam.getDuplicateWaitTimeOut();
        logger.info("duplicate inventory task wait timeout for protecion job");
        if(duplicateWaitTimeOut.intValue() == 0){
            logger.info("setting wait time out as UI is sending 0, setting to 10 mins");
            duplicateWaitTimeOut = 10;
        }
        // Initialize params from the inventory task parameters
        nodeURI = inventoryParam.getSourceNodeURI();
        logger.info("Source Node Uri " + nodeURI);
        statusUpdater = new CatalogStatusUpdater(taskContext);
        connTimeout = hypervisorTaskInfo.getConnectionTimeout() != null ?
                hypervisorTaskInfo.getConnectionTimeout() : connTimeout;

        createProviderSession(taskContext.getJobsessionContext().getRunAsUserContext());
        statusUpdater.setStatus("server", node.getName());

        // init catalog provider options
        initCatProvider();
        catCtx = (HypervisorCatalogProviderContext)taskContext.getJobsessionContext().getProperty("catalogProvider");

        // init cache
        tagCache = new HashMap<>();

        // init the indirect objects cache
        indirectObjectsCache.clear(session.getHypervisor().getId());

        addCommandExecutors();
        calculateProgressRate();
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, Messages.START_POLICY_TASK.toString(), new Object[] { node.getName(), taskContext.getTaskId() });
        // Marking the instance initialized stops next() from running init again, which would
        // rebuild the session and queue a second set of commands.
        initialized = true;
    }

    /**
     * Removes this node's tracker entry so a later inventory task can register it; node must
     * already be set.
     */
    @Override
    public void afterInventoryTask(){
        inventoryNodesCache.removeNodeFromInventoryCache("hypervisor", node.getId(), node.getName());
    }

}
