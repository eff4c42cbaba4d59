/*
 * Catalogs one storage node as a chunk. beforeExecution must run first, because next and process
 * rely on the task context it stores. The first next call connects to the node and queues the
 * catalog steps. Each process call runs one step and advances the percentage. The next call that
 * finds the queue empty logs and publishes the totals. The steps share one status updater and the
 * catalog context kept in the job session context, and afterExecution closes the connection opened
 * during init.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmsvc;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.seldevel.ecx.serviceprovider.catalog.ibmsvc.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.IBMMisc;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.syncsort.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component(value = IBMServiceProviderConstants.CATALOG_CHUNK_BEAN_NAME)
@Scope(value = "prototype")
public class IBMCatalogChunkExecutor implements ChunkExecutor {
    private static final String STATS_ALL_OBJECTS = "All objects";
    private static final String STATUS_TOTAL_OBJECTS = "Total objects";
    /**
     * Connection timeout kept when the task info gives none.
     */
    private static final int STORAGE_PROVIDER_DEFAULT_COMMN_TIMEOUT = 300;
    private static final Logger logger = LoggerFactory.getLogger(IBMCatalogChunkExecutor.class);
    private String nodeURI;
    private int connTimeout = STORAGE_PROVIDER_DEFAULT_COMMN_TIMEOUT;
    private TaskContext taskContext;
    /**
     * Ensures init runs only on the first next call, so the node is looked up and connected once
     * per chunk.
     */
    private boolean initialized = false;
    /**
     * The rate is the percentage each finished step adds; cumulativeProgress is the running sum
     * that gets truncated into the reported percentage.
     */
    private double progressRate = 0.0;
    private double cumulativeProgress = 0.0;
    private CatalogStatusUpdater statusUpdater;
    private IBMProviderNode node;
    private IBMSVCClient session;
    private IBMCatalogProviderContext catCtx;

    /**
     * Steps still to run, polled by next in the order they were queued.
     */
    private final Queue<GetProviderObjects> commandExecutors = new LinkedList<GetProviderObjects>();
    /**
     * Statistics returned by every finished step, summed once the queue is empty.
     */
    private final List<CatalogingStats> indexingStatistics = new ArrayList<CatalogingStats>();

    @Autowired
    private IBMSVCProvider provider;

    @Autowired
    private IBMMisc providerMisc;

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private AuthService authService;

    @Override
    public void beforeExecution(TaskContext context) {
        this.taskContext = context;
    }

    /**
     * Returns the next step, or null to end the chunk. A cancel request ends it at once without
     * publishing totals, and the log falls back to a placeholder name because the node is unknown
     * until init has run. An empty queue publishes the totals before null is returned.
     */
    @Override
    public Object next() {
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING,
                    this.node == null ? "_UNKNOWN_NODE_" : this.node.getName());
            logger.info(message);

            return null;
        }

        if (!initialized) {
            initialized = true;

            init();
        }

        GetProviderObjects commandExec = commandExecutors.poll();

        if (commandExec == null) {
            provideStatistics();
        }

        return commandExec;
    }

    /**
     * Runs one step. A failing step is logged, with the message at error and the stack trace at
     * info, and marks the task as partial instead of stopping the chunk. Progress still advances,
     * so the percentage keeps moving despite failures.
     */
    @Override
    public Object process(Object item) {
        GetProviderObjects commandExec = (GetProviderObjects) item;
        List<CatalogingStats> objStats = null;

        try {
            objStats = commandExec.catalogProviderObject();
        } catch (Exception e) {
            logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_OBJECT_FAILED_TO_COMPLETE, commandExec.getProviderObjectName())
                    + " e=" + e.getMessage());
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_OBJECT_FAILED_TO_COMPLETE, commandExec.getProviderObjectName()), e);

            taskContext.setProperty("TASK_STATUS_PARTIAL", true);
        }
        if ((null != objStats) && !objStats.isEmpty()) {
            indexingStatistics.addAll(objStats);
        }

        updateProgress();

        return null;
    }

    /**
     * Steps spawn no further tasks.
     */
    @Override
    public List<JobTaskParameters> consume(Object item) {
        return Collections.emptyList();
    }

    /**
     * Closes the connection that createProviderSession opened during init.
     */
    @Override
    public void afterExecution(XSBStatus status) {
        provider.destroyConnection(session);
    }

    /**
     * Order matters here. The node and session must exist before the server status is set and
     * before the host name is read for deletePreviousHostInfo. The catalog context comes from the
     * job session context, where IBMJobExecutor stores it. The rate is computed only after the
     * queue is filled, because an empty queue yields a rate of 0.
     */
    private void init() {
        statusUpdater = new CatalogStatusUpdater(taskContext);
        IBMTaskInfo ibmTaskInfo = (IBMTaskInfo) taskContext.getProperty(IBMServiceProviderConstants.IBM_TASK_INFO);

        nodeURI = ibmTaskInfo.getSourceNodeURI();
        // A null timeout keeps the current value, initially 300.
        connTimeout = ibmTaskInfo.getConnectionTimeout() != null ? ibmTaskInfo.getConnectionTimeout() : connTimeout;

        createProviderSession(taskContext.getJobsessionContext().getRunAsUserContext());

        statusUpdater.setStatus("server", node.getName());

        catCtx = (IBMCatalogProviderContext) taskContext.getJobsessionContext().getProperty(IBMServiceProviderConstants.IBM_CATALOG_PROVIDER);
        // Clears the catalog data kept for this host name, which is taken from the provider id set
        // in createProviderSession, before the new steps write.
        catCtx.deletePreviousHostInfo(((CatalogProviderId) session.getCatProvId()).getHostName());

        addCommandExecutors();
        calculateProgressRate();
    }

    /**
     * Looks up the node together with its credentials, connects to its host address, and tags the
     * connection with a catalog provider id built from the node's name, site id, id and unique id.
     */
    private void createProviderSession(UserContext user) {
        node = getProviderNode(nodeURI, user);
        session = provider.createConnection(new IBMSVCClientParam(node.getHostAddress(), node.getUsername(), node.getPassword()));
        session.setCatProvId(new CatalogProviderId.Builder(node.getName())
                .siteId(node.getSiteId()).nodeId(node.getId()).uniqueId(node.getUniqueId()).build());
    }

    private void calculateProgressRate() {
        // One step per executor; with the single executor queued below the one step is 100.
        progressRate = commandExecutors.size() > 0 ? (100.0 / commandExecutors.size()) : 0.0;
    }

    /**
     * Logs each step's counters at debug level and sums them into one row. It then logs the
     * per-type list and the totals to the job log, adds the totals to the job-wide stats, and
     * sends the object count as status. Example: steps with counts 10 and 4, API times 5 and 2,
     * and persist times 3 and 1 give totals of 14, 7 and 4, and "Total objects" reads "14.0".
     */
    private void provideStatistics() {
        CatalogingStats totalStats = new CatalogingStats(STATS_ALL_OBJECTS);
        StringBuilder totalObjStat = new StringBuilder();
        String nodeName = node == null ? "_UNKNOWN_NODE_" : node.getName();

        for (CatalogingStats objStat : indexingStatistics) {
            logger.debug(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_STATS, nodeName, objStat.getObjectName(), objStat.getObjectCount(),
                    objStat.getApiTime(), objStat.getPersistTime()));
            totalStats.addApiTime(objStat.getApiTime());
            totalStats.addPersistTime(objStat.getPersistTime());
            totalStats.addObjectCount(objStat.getObjectCount());
            totalObjStat.append(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_OBJECT_STATS_FORMAT, objStat.getObjectName(), objStat.getObjectCount()));
        }

        LogUtil.jobLog(logger,
                messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_OBJECT_STATS, taskContext.getTaskId(), totalObjStat));
        LogUtil.jobLog(logger,
                messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_STATS, nodeName, totalStats.getObjectName(), totalStats.getObjectCount(),
                        totalStats.getApiTime(), totalStats.getPersistTime(), taskContext.getTaskId()));

        // The job-wide stats object lives in the job session context. A missing object or a failed
        // update only logs a warning, so the status update below still goes out.
        try {
            JobCatalogStats jcs = (JobCatalogStats) taskContext.getJobsessionContext().getProperty("JOB_CATALOG_STATS");
            jcs.addObjectTotalCount(totalStats.getObjectCount());
            jcs.addApiTotalTime(totalStats.getApiTime());
            jcs.addPersistTotalTime(totalStats.getPersistTime());
            taskContext.getJobsessionContext().setProperty("JOB_CATALOG_STATS", jcs);
        } catch (Exception e) {
            logger.warn(this.getClass().getName() + " JobCatalogStats update failed: " + e.getLocalizedMessage());
        }

        statusUpdater.setStatus(STATUS_TOTAL_OBJECTS, "" + totalStats.getObjectCount());
        statusUpdater.sendStatusUpdate();
    }

    private void updateProgress() {
        // The percentage is truncated. After all steps it reaches exactly 100.
        cumulativeProgress = cumulativeProgress + progressRate;
        statusUpdater.setPercentDone((int) cumulativeProgress);
        statusUpdater.sendStatusUpdate();
    }

    /**
     * Queues a single GetVolumes step, which shares the connection, the catalog context and the
     * status updater.
     */
    private void addCommandExecutors() {
        commandExecutors.offer(new GetVolumes(provider, session, catCtx, messageSource, statusUpdater));
    }

    /**
     * Fetches the node resource as the run-as user over plain HTTP, since any https in the URI is
     * rewritten. It then fills in the username and password from the credential stored under the
     * node id. The login session is deleted in finally, so it is released even when the request or
     * the credential lookup throws.
     */
    private IBMProviderNode getProviderNode(String uri, UserContext user) {
        SessionIdentifier sessionId = authService.loginAsUser(user);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uri = HttpUtil.replaceHttpsWithHttp(uri);

            ResponseEntity<IBMProviderNode> response = new CustomRestTemplate().exchange(uri,
                    HttpMethod.GET, request, IBMProviderNode.class);

            // The node resource carries no credentials; they are looked up separately
            IBMProviderNode node = response.getBody();
            Credential cred = providerMisc.getCredential(node.getId());
            node.setUsername(cred.getUsername());
            node.setPassword(cred.getPassword());

            return node;
        } finally {
            authService.deleteSession(sessionId);
        }
    }
}
