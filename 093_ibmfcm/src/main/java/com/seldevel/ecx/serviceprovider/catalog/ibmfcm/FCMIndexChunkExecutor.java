/*
 * Catalogs one FCM source node as a single job task, driven by the ChunkExecutor lifecycle:
 * beforeExecution, then repeated next and process calls, then afterExecution. beforeExecution
 * reads the node over the REST API and opens an FCM client session. It then finds the hypervisor
 * node whose address matches the node's vCenter server and builds IBM SVC storage handlers, and on
 * success it queues one FCMBackup. next hands out queued backups until the queue is empty, then
 * totals the statistics that process collected while running each backup and advancing progress.
 * afterExecution closes the FCM session opened during setup.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

import com.seldevel.ecx.ibmproviderfcm.Provider;
import com.seldevel.ecx.ibmproviderfcm.type.Client;
import com.seldevel.ecx.ibmproviderfcm.type.ClientParam;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.serviceprovider.catalog.ibmfcm.messages.LogMessages;
import com.syncsort.dp.xsb.association.Association;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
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
import com.syncsort.dp.xsb.resourceprovider.misc.IBMFCMMisc;
import com.syncsort.dp.xsb.resourceprovider.misc.IBMMisc;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.syncsort.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.net.URL;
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
 * Prototype scope gives every lookup a fresh instance, so the per-task state held in the fields
 * below is not shared between tasks.
 */
@Component(value = "spFCMCatalogChunk")
@Scope("prototype")
public class FCMIndexChunkExecutor implements ChunkExecutor {
    
    
    /*
     * FCM index chunk executor class.
     * createIBMSession - 
     *     This function gets the node based on the uri.
     *     Then it finds the vsphere provider node matching the node's vCenter server
     * next - 
     *     poll the queued FCM backup executors
     * process - 
     *     catalogProviderObject is called for each FCM backup executor.
     *     Its statistics are collected and the progress is updated
     *         
     */
	private static final String STATS_ALL_OBJECTS = "All objects";
	/**
	 * Default connection timeout, kept unless the task info supplies a non-null one.
	 */
	private static final int STORAGE_PROVIDER_DEFAULT_COMMN_TIMEOUT = 300;

	private static final org.slf4j.Logger logger = LoggerFactory.getLogger(FCMIndexChunkExecutor.class);

    private String nodeURI;
    private int connTimeout = STORAGE_PROVIDER_DEFAULT_COMMN_TIMEOUT;
    private TaskContext taskContext;
    /**
     * Percent added per processed backup; set once from the queue size in calculateProgressRate.
     */
    private double progressRate = 0.0;
    /**
     * Running total of progressRate, truncated to an int each time it is reported.
     */
    private double cumulativeProgress = 0.0;
    private CatalogStatusUpdater statusUpdater;
	private ProviderNode node;
	private FCMInfo fcmInfo;
	private Client fcmClient = null;

    private FCMCatalogProviderContext catCtx;
    /**
     * Filled in beforeExecution and drained one item per call by next; it stays empty when setup
     * fails, so next ends the task on its first call.
     */
    private final Queue<FCMBackup> commandExecutors = new LinkedList<FCMBackup>();
    /**
     * Statistics entries appended by process and summed by provideStatistics.
     */
    private final List<CatalogingStats> indexingStatistics = new ArrayList<CatalogingStats>();
    private List<IBMStorageHandler> storageHandler =new ArrayList<>();
    
    @Autowired
    private Provider ibmProvider;
    
    @Autowired
    private Association association;

    @Autowired
    private IBMSVCProvider ibmSvcProv;

    @Autowired
    private CatalogFactory catalogFactory;
    
    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private AuthService authService;

    @Autowired
    private IBMFCMMisc ibmFcmMisc;

    @Autowired
    private IBMMisc ibmMisc;
    
    private CatalogProviderId providerId;
    
    /**
     * True only when createIBMSession found both a matching hypervisor node and at least one
     * storage handler.
     */
    private boolean bInitialized = false;

    @Override
    public void beforeExecution(TaskContext context) {
        taskContext = context;
       // The task info is expected under this property; it supplies the node URI and the optional
       // timeout.
       TaskInfo iBMTaskInfo = (TaskInfo)context.getProperty("FCM_TASK_INFO");      
       nodeURI = iBMTaskInfo.getSourceNodeURI();
       connTimeout = iBMTaskInfo.getConnectionTimeout() != null ?
                iBMTaskInfo.getConnectionTimeout() : connTimeout;

       // Must run before addCommandExecutors, because it sets fcmInfo, providerId and
       // storageHandler, which that method passes to the backup.
       bInitialized = createIBMSession(context.getJobsessionContext().getRunAsUserContext());
       statusUpdater = new CatalogStatusUpdater(context);
       // The server name can be reported even when setup failed, because createIBMSession assigns
       // node before any of its failure returns.
       statusUpdater.setStatus("server", node.getName());

       if(bInitialized) {
	        catCtx = (FCMCatalogProviderContext)taskContext.getJobsessionContext().getProperty("catalogProvider");
	        addCommandExecutors();
	        // The rate depends on the queue size, so it must come after the queue is filled; with
	        // the single backup queued here it is 100.
	        calculateProgressRate();
       }
    }

    @Override
    public Object next() {

        // A cancel request ends the loop by returning null and skips the statistics summary.
        if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
    		String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING, new Object[] {node.getName()});
            logger.info(message);
            return null;
        }

        FCMBackup commandExec = commandExecutors.poll();
        // An empty queue marks the end, so the totals are logged and stored on that call before
        // null is returned.
        if (commandExec == null) {
            provideStatistics();
        }
        return commandExec;
    }

    @Override
    public Object process(Object item) {
        FCMBackup commandExec = (FCMBackup)item;
        // The backup does the cataloging itself and returns the statistics entries it gathered.
        List<CatalogingStats> objStats = commandExec.catalogProviderObject(taskContext);
        indexingStatistics.addAll(objStats);
        updateProgress();
        return null;
    }

    @Override
    public List<JobTaskParameters> consume(Object item) {
        //There is only one Task. so not expecting any tasks.
        return Collections.emptyList();
    }

    @Override
    public void afterExecution(XSBStatus status) {
		// The session is closed whatever the task status; a failure to close is only logged, so it
		// cannot change the outcome.
		if (fcmClient != null) {
			try {
				fcmClient.getConnection().closeSession();
			} catch (Exception e) {
				logger.info("FCM close session failed ",e);
			}
		}
    }

    private String getQueryURL(String suffix) {
        try {
            URL baseUrl = new URL(nodeURI);
            URL hostUrl = new URL(baseUrl.getProtocol(), baseUrl.getHost(), baseUrl.getPort(), "");
            return hostUrl.toString() + suffix + "/";
        } catch (Exception e) {
    		String message = " Failed to create URL for vsphere provider";
    		LogUtil.jobLogError(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAIL_TO_CREATE_URL_FOR_PROVIDER));
            // A malformed URI aborts setup with this unchecked exception after the job log records
            // the failure.
            throw new URLCreationFailedException(message,e);
        }
    }
    
    /**
     * Builds the storage handlers from the IBM SVC node list. The list is read with a native admin
     * session, while each node's detail is read as the run-as user and paired with credentials
     * looked up by node id.
     */
    private void populateIBMStorageNodes( UserContext user) {
    	String nodeURL = getQueryURL("/api/ibmsvc/");
        List<ProviderNode> nodeList =getIBMSvcNodes(nodeURL);
        storageHandler = new ArrayList<>();
        for(ProviderNode vsphereNode: nodeList) {
        	try {
        		logger.info(vsphereNode.getId() + " node address"+vsphereNode.getHostAddress());
        		ProviderNode matchingProvider = getNode(nodeURL + vsphereNode.getId() +"/",user);
        		Credential credential = ibmMisc.getCredential(matchingProvider.getId());
        		matchingProvider.setUsername(credential.getUsername());
        		matchingProvider.setPassword(credential.getPassword());
        		storageHandler.add(new IBMStorageHandler(matchingProvider,ibmSvcProv));
        	}
        	catch (Exception e) {
        		logger.info(" Failed to get information for " + vsphereNode.getName() , e);
        		LogUtil.jobLogError(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAIL_TO_GET_NODE_INFO, new Object[] {vsphereNode.getName()}));
        	}
        }
    }

    /*
     * createIBMSession 
     *     - get node details and open the FCM session
     *     - get vsphere provider node details and match the vCenter server address
     * params
     *     - user - user context used to query the nodes
     * returns
     *     - boolean true or false
     */
    private boolean createIBMSession(UserContext user) {
        // node is set first, ahead of every failure return, so beforeExecution and next can always
        // use its name.
        node = getNode(nodeURI,user);
        
		Credential cred = ibmFcmMisc.getCredential(node.getId());
		node.setUsername(cred.getUsername());
		node.setPassword(cred.getPassword());
		fcmClient = ibmProvider.createConnection(new ClientParam(node.getHostAddress(), null, node.getUsername() , node.getPassword(), Long.valueOf(node.getSiteId())));
		// The session is opened before the matching checks, so it stays open on a false return and
		// is closed only in afterExecution.
		fcmClient.getConnection().openSession();
		fcmInfo = new FCMInfo(node, fcmClient);

        logger.info(node.getId() + " :" + node.getName() + " : " + node.getvCenterServerHostname() + " " +  node.getvCenterServer());

        ProviderNode matchingProvider = null;
        String vSphereURL = getQueryURL("/api/hypervisor/");
        List<ProviderNode> nodeList =getNodes(vSphereURL, user);
        // Every entry is checked with no early exit, so when several hypervisor nodes match, the
        // last one wins. A node matches when its host address equals, ignoring case, either the
        // vCenter server address or its hostname.
        for(ProviderNode vsphereNode: nodeList) {
    		logger.info(vsphereNode.getId() + " node address"+vsphereNode.getHostAddress());
    		if(vsphereNode.getHostAddress().equalsIgnoreCase(node.getvCenterServer()) ||
    		   vsphereNode.getHostAddress().equalsIgnoreCase(node.getvCenterServerHostname()) ) {
    		    logger.info("Match FOUND " + vsphereNode.getId());
    		    matchingProvider = vsphereNode;
    		}

        }
        
        if(matchingProvider == null) {
            String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAIL_TO_FIND_VMWARE_NODE, new Object[] {node.getvCenterServer(),node.getvCenterServerHostname()});
    		LogUtil.jobLogError(logger, msg);
            // The failure is recorded on the task context under these two properties, and the
            // false return makes beforeExecution skip queuing.
            taskContext.setProperty("FCM_TASK_STATUS", XSBStatus.FAILED);
            taskContext.setProperty("FCM_TASK_RESULT", msg);
            return false;
        }
        
        // The matched list entry is re-read from its own URL, and the name, site id, id and unique
        // id of that result build providerId.
        matchingProvider = getNode(vSphereURL + matchingProvider.getId() + "/",user);
        logger.info("Match FOUND unique id" + matchingProvider.getUniqueId());
        populateIBMStorageNodes(user);
        if(storageHandler.isEmpty()) {
            String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAIL_TO_FIND_STORAGE_NODE);
    		LogUtil.jobLogError(logger, msg);
            taskContext.setProperty("FCM_TASK_STATUS", XSBStatus.FAILED);
            taskContext.setProperty("FCM_TASK_RESULT", msg);
            return false;
        }
        
    	providerId = new com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId.Builder(matchingProvider.getName()).siteId(matchingProvider.getSiteId()).nodeId(matchingProvider.getId()).uniqueId(matchingProvider.getUniqueId()).build();
        return true;
    }

    private void calculateProgressRate() {
    	// Splits 100 percent evenly over the queue, so 4 backups give 25 each and report 25, 50,
    	// 75 and 100. An empty queue yields 0 instead of dividing by zero.
    	progressRate = commandExecutors.size() > 0 ? (double)100/commandExecutors.size() : 0.0;
    }

	private void provideStatistics() {
		// Sums every entry into one total labeled All objects, logging each entry at debug level
		// and the totals to the job log.
		CatalogingStats totalStats = new CatalogingStats(STATS_ALL_OBJECTS);
		StringBuilder totalObjStat = new StringBuilder();

		for (CatalogingStats objStat : indexingStatistics) {
			logger.debug(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_STATS, new Object[] {node.getName(), objStat.getObjectName(), objStat.getObjectCount(), objStat.getApiTime(), objStat.getPersistTime()}));
			totalStats.addApiTime(objStat.getApiTime());
			totalStats.addPersistTime(objStat.getPersistTime());
			totalStats.addObjectCount(objStat.getObjectCount());
			totalObjStat.append(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_OBJECT_STATS_FORMAT, new Object[] {objStat.getObjectName(), objStat.getObjectCount()}));
		}

		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_OBJECT_STATS, new Object[] {taskContext.getTaskId(), totalObjStat}));
		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_STATS, new Object[] {node.getName(), totalStats.getObjectName(), totalStats.getObjectCount(), totalStats.getApiTime(), totalStats.getPersistTime(), taskContext.getTaskId()}));

		try {
		    // The totals are added to the job-wide stats object shared through the session context
		    // and written back. If that object is missing or of another type, the exception is
		    // logged as a warning and the task goes on.
		    JobCatalogStats jcs = (JobCatalogStats) taskContext.getJobsessionContext().getProperty("JOB_CATALOG_STATS");
		    jcs.addObjectTotalCount(totalStats.getObjectCount());
		    jcs.addApiTotalTime(totalStats.getApiTime());
		    jcs.addPersistTotalTime(totalStats.getPersistTime());
		    taskContext.getJobsessionContext().setProperty("JOB_CATALOG_STATS", jcs);
		}
		catch (Exception e) {
			logger.warn("IBMIndexChunkExecutor JobCatalogStats update failed: " + e.getLocalizedMessage());
    		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAIL_TO_UPDATE_CATALOG_STATUS, new Object[] {e.getLocalizedMessage()}));
		}
		// Sends the final status once the totals are stored.
		statusUpdater.sendStatusUpdate();
	}

    private void updateProgress() {
    	 cumulativeProgress += progressRate;
         // The cast truncates: with 3 queued backups the rate is about 33.33, so the first two
         // updates report 33 and 66.
         statusUpdater.setPercentDone((int)cumulativeProgress);
         statusUpdater.sendStatusUpdate();
    }

    private void addCommandExecutors() {
    	// One backup covers the whole node; it receives the FCM client info, storage handlers and
    	// providerId built during createIBMSession.
    	FCMBackup fcmBackup = new FCMBackup(ibmProvider, fcmInfo, catCtx, messageSource, statusUpdater, providerId, storageHandler);
    	
		fcmBackup.setAuthService(authService);
		fcmBackup.setAssociation(association);
		commandExecutors.offer( fcmBackup);
    }
    /*
     * getNode
     *     - get provider node details based on the uri path
     * params
     *     - uri - URI where the node details are present.
     *     - user - UserContext used to access the source nodes
     * returns
     *     - ProviderNode
     */
    private ProviderNode getNode(String uri, UserContext user) {
		// Each call logs in as the given user and deletes that session in the finally block, even
		// when the request throws.
		SessionIdentifier sessionId = authService.loginAsUser(user);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			uri = HttpUtil.replaceHttpsWithHttp(uri);
			ResponseEntity<ProviderNode> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, ProviderNode.class);
			ProviderNode ibmNode = response.getBody();
			return ibmNode;
		} finally {
			authService.deleteSession(sessionId);
		}
    }
    
    private List<ProviderNode> getNodes(String uri, UserContext user) {
		SessionIdentifier sessionId = authService.loginAsUser(user);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			uri = HttpUtil.replaceHttpsWithHttp(uri);
			ResponseEntity<ProviderVSphereObjects> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, ProviderVSphereObjects.class);
			ProviderVSphereObjects nodes = response.getBody();
			// Returns the vSphere list from the response, while getIBMSvcNodes reads the IBM SVC
			// list from the same response type.
			return nodes.getVspheres();
		} finally {
			authService.deleteSession(sessionId);
		}
    }
    private List<ProviderNode> getIBMSvcNodes(String uri) {
		// Unlike getNode and getNodes, this logs in as the native admin user, not the run-as user.
		SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			uri = HttpUtil.replaceHttpsWithHttp(uri);
			ResponseEntity<ProviderVSphereObjects> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, ProviderVSphereObjects.class);
			ProviderVSphereObjects nodes = response.getBody();
			return nodes.getIbmsvcs();
		} finally {
			authService.deleteSession(sessionId);
		}
    }
}
