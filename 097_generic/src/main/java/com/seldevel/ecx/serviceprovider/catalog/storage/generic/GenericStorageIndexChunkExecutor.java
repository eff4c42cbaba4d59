/*
 * Catalogs one storage node as a prototype-scoped chunk executor. On the first next() it reads
 * task info from the task context, fetches the node over REST, finds its storage session, clears
 * the host's latest catalog instances and queues eight object fetchers. Each later next() hands
 * out one fetcher, process runs it and keeps its stats, and progress rises by an equal share per
 * fetcher. When the queue is empty, the totals are logged, added to the job-wide stats and sent as
 * task status. afterExecution closes the session's connections.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage.generic;

import com.seldevel.ecx.serviceprovider.catalog.storage.generic.domain.StorageProviderNode;
import com.seldevel.ecx.serviceprovider.catalog.storage.generic.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.provider.StorageProvider;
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
import com.syncsort.dp.xsb.resourceprovider.misc.StorageMisc;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.syncsort.dp.xsb.serviceprovider.commons.JobCatalogStats;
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

/**
 *  this is the thing that catalogs the storage node and the objects below it.
 *
 *
 */

@Component("spGenericStorageCatalogChunk")
@Scope("prototype")
public class GenericStorageIndexChunkExecutor implements ChunkExecutor {

    private static final Logger logger = LoggerFactory.getLogger(GenericStorageIndexChunkExecutor.class);

    /**
     * Used as the connection timeout when the task info supplies none.
     */
    private static final int STORAGE_PROVIDER_DEFAULT_COMMN_TIMEOUT = 300;

    private static final String STATS_ALL_OBJECTS = "All objects";

    private static final String STATUS_TOTAL_OBJECTS = "Total objects";

    @Autowired
    private StorageProvider provider;

    @Autowired
    private StorageMisc providerMisc;

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private AuthService authService;


    private String nodeURI;

    private int connTimeout = STORAGE_PROVIDER_DEFAULT_COMMN_TIMEOUT;

    private TaskContext taskContext;

    /**
     * Makes init run only once, on the first next() that is not cancelled.
     */
    private boolean initialized = false;

    /**
     * Percent added per finished fetcher, set once by calculateProgressRate.
     */
    private double progressRate = 0;

    private double cumulativeProgress = 0;

    private CatalogStatusUpdater statusUpdater;

    private StorageProviderNode node;

    private Storage session;

    private GenericStorageCatalogProviderContext catCtx;

    /**
     * FIFO queue, so fetchers run in the order addCommandExecutors offers them.
     */
    private final Queue<GetProviderObjects> commandExecutors = new LinkedList<GetProviderObjects>();

    /**
     * Collects the stats from every process call; provideStatistics sums them.
     */
    private final List<CatalogingStats> indexingStatistics = new ArrayList<CatalogingStats>();

    private CatalogProviderId catProvider;

    /* (non-Javadoc)
     * @see ChunkExecutor#beforeExecution(TaskContext)
     */
    @Override
    public void beforeExecution(TaskContext taskContext) {
        // Only stores the context; the real setup waits for the first next().
        this.taskContext = taskContext;
    }

    /* (non-Javadoc)
     * @see ChunkExecutor#next()
     */
    @Override
    public Object next() {

        // The cancel check comes before init and returns null without reporting statistics.
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            String nodeName = node == null ? "_UNKNOWN_NODE_" : node.getName();
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING, new Object[]{nodeName});
            logger.info(message);
            return null;
        }

        if (!initialized) {
            // The flag is set before init runs, so a failing init is not retried on a later call.
            initialized = true;
            init();

        }
        GetProviderObjects commandExec = commandExecutors.poll();

        // A null item ends the chunk; statistics are reported every time next() finds the queue
        // empty.
        if (commandExec == null) {
            provideStatistics();

        }
        return commandExec;
    }

    /* (non-Javadoc)
     * @see ChunkExecutor#process(java.lang.Object)
     */
    @Override
    public Object process(Object item) {

        GetProviderObjects commandExec = (GetProviderObjects) item;

        List<CatalogingStats> objStats = null;

        try {
            // A failing fetcher marks the task partial, and the remaining fetchers still run.
            objStats = commandExec.catalogProviderObject();
        } catch (Exception e) {
            logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_OBJECT_FAILED_TO_COMPLETE, new Object[] {commandExec.getProviderObjectName()}) + " e="+ e.getMessage());
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_OBJECT_FAILED_TO_COMPLETE, new Object[] {commandExec.getProviderObjectName()}),e);
            taskContext.setProperty("TASK_STATUS_PARTIAL", true);
            // fall through, the commandExec.getProviderObjectName() type failed, but there might be something useful in the next one
        }

        if ((objStats != null) && (!objStats.isEmpty())) {
            indexingStatistics.addAll(objStats);
        }
        // Progress advances even after a failure, so the percent reaches 100 once every fetcher
        // has been processed.
        updateProgress();
        return null;
    }

    /* (non-Javadoc)
     * @see ChunkExecutor#consume(java.lang.Object)
     */
    @Override
    public List<JobTaskParameters> consume(Object item) { // consume does not return anything

        // process always returns null, so there is nothing to turn into follow-on task parameters.
        return Collections.emptyList();
    }

    /* (non-Javadoc)
     * @see ChunkExecutor#afterExecution(XSBStatus)
     */
    @Override
    public void afterExecution(XSBStatus stauts) {
        // session is still null if init never ran or failed before the storage lookup.
        if (session != null) {
            session.closeConnections();
        }
    }

    private void init() {

        statusUpdater = new CatalogStatusUpdater(taskContext);

        // The task info must already be in the task context under this key; otherwise the calls
        // below fail.
        GenericStorageTaskInfo storageTaskInfo = (GenericStorageTaskInfo) taskContext.getProperty("GENERICSTORAGE_TASK_INFO");

        this.nodeURI = storageTaskInfo.getSourceNodeURI();
        // A null timeout keeps the current value, 300 by default.
        connTimeout = storageTaskInfo.getConnectionTimeout() != null
                ? storageTaskInfo.getConnectionTimeout()
                : connTimeout;

        createProviderSession(taskContext.getJobsessionContext().getRunAsUserContext());

        // Stored in the status properties only; it goes out with the next sendStatusUpdate.
        statusUpdater.setStatus("server", node.getName());

        // The catalog context is read from the job session property "catalogProvider".
        catCtx = (GenericStorageCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");


        // Runs before any fetcher is queued, so the host's latest instances are removed before new
        // ones are persisted.
        catCtx.deletePreviousHostInfo(catProvider.getHostName());

        addCommandExecutors();
        // Must follow addCommandExecutors; on an empty queue the rate would be 0.
        calculateProgressRate();
    }

    /**
     * 	fetch the storage node, look up its storage session and build the catalog provider id
     *
     * @param user
     */
    private void createProviderSession(UserContext user) {

        node = getProviderNode(nodeURI, user);
        session = provider.findStorageByTypeAndId(node.getType(), Long.valueOf(node.getId())).get();


        // The node name becomes the host name that persistProviderObjects stamps on objects and
        // deletePreviousHostInfo deletes by.
        catProvider = new CatalogProviderId.Builder(node.getName())
                .siteId(node.getSiteId())
                .nodeId(node.getId())
                .uniqueId(node.getUniqueId())
                .build();
    }

    /**
     * 	based on the number of command executors to 100%,
     *
     */
    private void calculateProgressRate()
    {
        // E.g. eight fetchers give 100 / 8 = 12.5 percent each; an empty queue gives 0.
        progressRate = commandExecutors.size() > 0 ? ((double) 100) / ((double) commandExecutors.size()) : 0;
    }

    /**
     * 	just tally up all of the stats into a single stats object
     */
    private void provideStatistics()
    {
        // A fresh total on each call, summed over all collected stats.
        CatalogingStats totalStats = new CatalogingStats(STATS_ALL_OBJECTS);
        StringBuilder totalObjStat = new StringBuilder();

        String nodeName = node == null ? "_UNKNOWN_NODE_" : node.getName();
        for (CatalogingStats objStat : indexingStatistics) {
            logger.debug(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_STATS, new Object[] {nodeName, objStat.getObjectName(), objStat.getObjectCount(), objStat.getApiTime(), objStat.getPersistTime()}));

            totalStats.addApiTime(objStat.getApiTime());
            totalStats.addPersistTime(objStat.getPersistTime());
            totalStats.addObjectCount(objStat.getObjectCount());
            totalObjStat.append(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_OBJECT_STATS_FORMAT, new Object[]{objStat.getObjectName(), objStat.getObjectCount()}));
        }
        LogUtil.jobLog(logger,
                messageSource.getMessage(XSBEnv.getLogLocale(),
                        LogMessages.CATALOG_TOTAL_OBJECT_STATS,
                        new Object[]{taskContext.getTaskId(), totalObjStat}));
        LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_STATS, new Object[] {nodeName, totalStats.getObjectName(), totalStats.getObjectCount(), totalStats.getApiTime(), totalStats.getPersistTime(), taskContext.getTaskId()}));

        // A failure here is only logged, so the status update below is still sent.
        try {
            JobCatalogStats jcs = (JobCatalogStats)taskContext.getJobsessionContext().getProperty("JOB_CATALOG_STATS");
            jcs.addObjectTotalCount(totalStats.getObjectCount());
            jcs.addApiTotalTime(totalStats.getApiTime());
            jcs.addPersistTotalTime(totalStats.getPersistTime());
            taskContext.getJobsessionContext().setProperty("JOB_CATALOG_STATS", jcs);
        } catch (Exception e) { // catching exception so that the stats is run through to completion
            logger.warn(this.getClass().getName() + " JobCatalogStats update failed: " + e.getLocalizedMessage());
        }

        // The double count is concatenated into a string, e.g. 42.0 becomes "42.0".
        statusUpdater.setStatus(STATUS_TOTAL_OBJECTS, ""+totalStats.getObjectCount());
        statusUpdater.sendStatusUpdate();
    }


    /**
     * 	called after every command executor completes.  Note that this  just goes up each time a command executor completes.  So we have
     * limited granularity.
     *
     */
    private void updateProgress()
    {
        // The cast truncates: after three of eight fetchers, 37.5 is reported as 37.
        cumulativeProgress += progressRate;

        statusUpdater.setPercentDone((int) cumulativeProgress);
        statusUpdater.sendStatusUpdate();
    }

    /**
     * 	keeps a list of all of the indexing objects that we will want to perform via a command executor.
     */
    private void addCommandExecutors()
    {
        commandExecutors.offer(new GetSystemInfo(provider, session, catCtx, messageSource, statusUpdater, catProvider));
        commandExecutors.offer(new GetHost(provider, session, catCtx, messageSource, statusUpdater, catProvider));
        commandExecutors.offer(new GetHostGroup(provider, session, catCtx, messageSource, statusUpdater, catProvider));
        commandExecutors.offer(new GetVolume(provider, session, catCtx, messageSource, statusUpdater, catProvider));
        commandExecutors.offer(new GetProtectionGroup(provider, session, catCtx, messageSource, statusUpdater, catProvider));
        commandExecutors.offer(new GetProtectionGroupSnapshot(provider, session, catCtx, messageSource, statusUpdater, catProvider));
        commandExecutors.offer(new GetPort(provider, session, catCtx, messageSource, statusUpdater, catProvider));
        commandExecutors.offer(new GetRemoteArray(provider, session, catCtx, messageSource, statusUpdater, catProvider));
    }

    private StorageProviderNode getProviderNode(String resourceUri, UserContext user) {
        // The login session is deleted in the finally block even when the request or the
        // credential lookup fails.
        SessionIdentifier sessionIdentifier =authService.loginAsUser(user);
        try {
            HttpEntity<Object> req = HttpUtil.getHttpRequestWithHeaders(sessionIdentifier.getID());
            // The request is sent over http after the scheme is replaced.
            resourceUri = HttpUtil.replaceHttpsWithHttp(resourceUri);
            ResponseEntity<StorageProviderNode> resp = new CustomRestTemplate().exchange(resourceUri, HttpMethod.GET, req, StorageProviderNode.class);
            StorageProviderNode node = resp.getBody();
            // Credentials are looked up by node id and copied onto the node returned from REST.
            Credential cred = providerMisc.getCredential(node.getId());
            node.setUsername(cred.getUsername());
            node.setPassword(cred.getPassword());
            return node;
        } finally {
            authService.deleteSession(sessionIdentifier);
        }
    }

}
