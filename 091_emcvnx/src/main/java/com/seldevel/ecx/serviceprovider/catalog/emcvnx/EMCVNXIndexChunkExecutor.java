/*
 * Catalogs one VNX storage system as a chunk task. Setup looks up the provider node, opens a
 * connection, clears the host's previous catalog entries and queues eleven object collectors. Then
 * next hands out one collector at a time, and process runs it, keeps its statistics and advances
 * percent done by an equal share. When the queue is empty, next writes totals to the job log, the
 * shared job statistics and the status record, then returns null; afterExecution closes the
 * connection. beforeExecution must run first, since it sets the session, contexts and collectors
 * the other methods use.
 */
package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClientParam;
import com.seldevel.ecx.serviceprovider.catalog.emcvnx.messages.LogMessages;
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
import com.syncsort.dp.xsb.resourceprovider.misc.EMCMisc;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.syncsort.dp.xsb.serviceprovider.commons.EMCVNXProviderNode;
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

@Component("spEMCVNXCatalogChunk")
@Scope("prototype")
public class EMCVNXIndexChunkExecutor implements ChunkExecutor {
    /**
     * Name of the summary entry that totals every collector's statistics.
     */
    private static final String STATS_ALL_OBJECTS = "All objects";
    /**
     * Status property key under which the total object count is reported.
     */
    private static final String STATUS_TOTAL_OBJECTS = "Total objects";
    private static final int STORAGE_PROVIDER_DEFAULT_COMMN_TIMEOUT = 300;
    private static final Logger logger = LoggerFactory.getLogger(EMCVNXIndexChunkExecutor.class);
    private String nodeURI;
    /**
     * Replaced by the task info's connection timeout when that value is non-null.
     */
    private int connTimeout = STORAGE_PROVIDER_DEFAULT_COMMN_TIMEOUT;
    private TaskContext taskContext;
    /**
     * Percent added per processed collector; with eleven collectors it is 100/11, about 9.09.
     */
    private double progressRate = 0;
    /**
     * Running sum of progressRate, truncated to an int when reported, e.g. after three steps 27.27
     * is reported as 27.
     */
    private double cumulativeProgress = 0;
    private CatalogStatusUpdater statusUpdater;
    private EMCVNXProviderNode node;
    private EMCVNXClient session;
    private EMCVNXCatalogProviderContext catCtx;
    /**
     * Filled once in beforeExecution and drained by next; the offer order is the cataloging order.
     */
    private final Queue<GetProviderObjects> commandExecutors = new LinkedList<>();
    /**
     * Statistics gathered across process calls and totaled in provideStatistics.
     */
    private final List<CatalogingStats> indexingStatistics = new ArrayList<>();

    @Autowired
    private EMCVNXProvider emcvnxProvider;
    @Autowired
    private EnumMessageSource messageSource;
    @Autowired
    private AuthService authService;
    @Autowired
    private EMCMisc emcvnxMisc;


    @Override
    public void beforeExecution(TaskContext context) {
        taskContext = context;
        // Expects the task info under EMCVNX_TASK_INFO; without it the source node URI lookup
        // fails.
        final EMCVNXTaskInfo eMCVNXTaskInfo = (EMCVNXTaskInfo) context.getProperty("EMCVNX_TASK_INFO");
        nodeURI = eMCVNXTaskInfo.getSourceNodeURI();
        connTimeout = (eMCVNXTaskInfo.getConnectionTimeout() != null) ? eMCVNXTaskInfo.getConnectionTimeout() : connTimeout;
        // The session must exist before the previous host info is deleted, because that host name
        // comes from the session's catalog provider id.
        createEMCVNXSession(context.getJobsessionContext().getRunAsUserContext());
        // The catalog provider context is shared through the job session under the key
        // catalogProvider.
        catCtx = (EMCVNXCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");

        catCtx.deletePreviousHostInfo(((CatalogProviderId) session.getCatProvId()).getHostName());
        statusUpdater = new CatalogStatusUpdater(context);
        statusUpdater.setStatus("server", node.getName());
        // Collectors are queued only after the status updater exists, since each one receives it;
        // the progress rate depends on the queue size, so it is computed last.
        addCommandExecutors();
        calculateProgressRate();
    }

    @Override
    public Object next() {
        // A cancel request ends the task by returning null before another collector is taken,
        // which also skips the statistics summary.
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING, new Object[]{node.getName()});
            logger.info(message);
            return null;
        }
        GetProviderObjects commandExec = commandExecutors.poll();
        // An empty queue means every collector has been handed out; the summary is sent here and
        // the returned null ends the sequence.
        if (commandExec == null) {
            provideStatistics();
        }
        return commandExec;
    }

    @Override
    public Object process(Object item) {
        GetProviderObjects commandExec = (GetProviderObjects) item;
        List<CatalogingStats> objStats = null;
        // A failing collector is logged and marks the task partial, but processing goes on and
        // progress still advances.
        try {
            objStats = commandExec.catalogProviderObject();
        } catch(Exception e) {
            logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_OBJECT_FAILED_TO_COMPLETE, new Object[]{commandExec.getProviderObjectName()}) + " E=" + e );
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_OBJECT_FAILED_TO_COMPLETE, new Object[]{commandExec.getProviderObjectName()}) ,e);
            taskContext.setProperty("TASK_STATUS_PARTIAL", true);
        }
        if ( objStats != null && !objStats.isEmpty()) {
            indexingStatistics.addAll(objStats);
        }
        updateProgress();
        return null;
    }

    /**
     * No follow-up tasks are produced.
     */
    @Override
    public List<JobTaskParameters> consume(Object item) {
        return Collections.emptyList();
    }

    @Override
    public void afterExecution(XSBStatus status) {
        // Closes the connection opened in beforeExecution whatever the final status is.
        emcvnxProvider.destroyConnection(session);
    }

    /**
     * Connects with the node's address and credentials and tags the connection with a catalog
     * provider id built from the node's name, site, id and unique id; that name is the host whose
     * previous catalog records are cleared.
     */
    private void createEMCVNXSession(UserContext user) {
        node = getEMCVNXNode(nodeURI, user);
        session = emcvnxProvider.createConnection( new EMCVNXClientParam(node.getHostAddress(), node.getUsername(), node.getPassword()));
        session.setCatProvId(
                new CatalogProviderId.Builder(node.getName())
                        .siteId(node.getSiteId())
                        .nodeId(node.getId())
                        .uniqueId(node.getUniqueId())
                        .build()
        );
    }

    private void calculateProgressRate() {
        // With no collectors the rate is 0 instead of a division by zero.
        progressRate = (commandExecutors.size() > 0) ? (100d / commandExecutors.size()) : 0;
    }

    /**
     * Logs each collector's figures at debug level, sums them into one total, and writes a
     * per-object summary and the totals to the job log.
     */
    private void provideStatistics() {
        CatalogingStats totalStats = new CatalogingStats(STATS_ALL_OBJECTS);
        StringBuilder totalObjStat = new StringBuilder();
        for (CatalogingStats objStat : indexingStatistics) {
            logger.debug(messageSource.getMessage(
                    XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_STATS,
                    new Object[]{node.getName(), objStat.getObjectName(), objStat.getObjectCount(),
                     objStat.getApiTime(), objStat.getPersistTime()}
            ));
            totalStats.addApiTime(objStat.getApiTime());
            totalStats.addPersistTime(objStat.getPersistTime());
            totalStats.addObjectCount(objStat.getObjectCount());
            totalObjStat.append(messageSource.getMessage(
                    XSBEnv.getLogLocale(),
                    LogMessages.CATALOG_TOTAL_OBJECT_STATS_FORMAT,
                    new Object[]{objStat.getObjectName(), objStat.getObjectCount()})
            );
        }
        LogUtil.jobLog(logger, messageSource.getMessage(
                XSBEnv.getLogLocale(),
                LogMessages.CATALOG_TOTAL_OBJECT_STATS,
                new Object[]{taskContext.getTaskId(), totalObjStat})
        );
        LogUtil.jobLog(logger, messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_STATS,
                new Object[]{node.getName(), totalStats.getObjectName(), totalStats.getObjectCount(), totalStats.getApiTime(),
                totalStats.getPersistTime(), taskContext.getTaskId()}
        ));

        // Adds this task's totals to the job-wide statistics held in the job session; a missing or
        // failing entry only logs a warning, so the status update below still goes out.
        try {
            JobCatalogStats jcs = (JobCatalogStats) taskContext.getJobsessionContext().getProperty("JOB_CATALOG_STATS");
            jcs.addObjectTotalCount(totalStats.getObjectCount());
            jcs.addApiTotalTime(totalStats.getApiTime());
            jcs.addPersistTotalTime(totalStats.getPersistTime());
            taskContext.getJobsessionContext().setProperty("JOB_CATALOG_STATS", jcs);
        } catch (Exception e) {
            logger.warn("EMCVNXIndexChunkExecutor JobCatalogStats update failed: " + e.getLocalizedMessage());
        }

        // The count is sent as the string form of the double, e.g. "42.0".
        statusUpdater.setStatus(STATUS_TOTAL_OBJECTS, totalStats.getObjectCount() + "");
        statusUpdater.sendStatusUpdate();
    }

    private void updateProgress() {
        // E.g. with eleven collectors, after five calls the sum is about 45.45 and 45 is reported.
        cumulativeProgress += progressRate;
        statusUpdater.setPercentDone((int) cumulativeProgress);
        statusUpdater.sendStatusUpdate();
    }

    /**
     * All eleven collectors share the same provider, connection, catalog context, message source
     * and status updater.
     */
    private void addCommandExecutors() {
        commandExecutors.offer(new GetSystemInfo(emcvnxProvider, session, catCtx, messageSource, statusUpdater));
        commandExecutors.offer(new GetPool(emcvnxProvider, session, catCtx, messageSource, statusUpdater));
        commandExecutors.offer(new GetStorageResource(emcvnxProvider, session, catCtx, messageSource, statusUpdater));
        commandExecutors.offer(new GetLun(emcvnxProvider, session, catCtx, messageSource, statusUpdater));
        commandExecutors.offer(new GetFileSystem(emcvnxProvider, session, catCtx, messageSource, statusUpdater));
        commandExecutors.offer(new GetStorageResourceReplication(emcvnxProvider, session, catCtx, messageSource, statusUpdater));
        commandExecutors.offer(new GetHostContainer(emcvnxProvider, session, catCtx, messageSource, statusUpdater));
        commandExecutors.offer(new GetHost(emcvnxProvider, session, catCtx, messageSource, statusUpdater));
        commandExecutors.offer(new GetCifsShare(emcvnxProvider, session, catCtx, messageSource, statusUpdater));
        commandExecutors.offer(new GetNasServer(emcvnxProvider, session, catCtx, messageSource, statusUpdater));
        commandExecutors.offer(new GetNfsShare(emcvnxProvider, session, catCtx, messageSource, statusUpdater));
    }

    /**
     * Logs in as the run-as user, fetches the node with a GET on the URI after
     * HttpUtil.replaceHttpsWithHttp rewrites it, then fills in credentials looked up by node id;
     * the login session is deleted in finally even when the request fails.
     */
    private EMCVNXProviderNode getEMCVNXNode(String uri, UserContext user) {
        SessionIdentifier sessionId = authService.loginAsUser(user);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uri = HttpUtil.replaceHttpsWithHttp(uri);
            ResponseEntity<EMCVNXProviderNode> response = new CustomRestTemplate().
                    exchange(uri, HttpMethod.GET, request, EMCVNXProviderNode.class);
            EMCVNXProviderNode emcvnxNode = response.getBody();

            Credential credential = emcvnxMisc.getCredential(emcvnxNode.getId());
            emcvnxNode.setUsername(credential.getUsername());
            emcvnxNode.setPassword(credential.getPassword());

            return emcvnxNode;
        } finally {
            authService.deleteSession(sessionId);
        }
    }
}
