/*
 * Inventories one storage system as a sequence of object-type steps. beforeExecution keeps the
 * task context and prepares the storage server loader. The first next() runs init, which opens a
 * catalog client session, queues the step executors in a fixed order and fixes an equal progress
 * share per step. Each next() hands out one queued executor and process() runs it and collects its
 * statistics; once the queue is drained, next() merges the totals into the job-wide statistics and
 * returns null. Most failures mark the task partial instead of stopping it, and afterExecution
 * closes the loader.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.seldevel.ecx.serviceprovider.catalog.storage.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.persistence.dao.StorageDAO;
import com.syncsort.dp.xsb.persistence.dto.StorageCommonDTO;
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
import org.springframework.stereotype.Component;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageProviderException;
import com.seldevel.ecx.serviceprovider.common.storage.factory.loader.JobStorageServerLoader;

/**
 * ChunkExecutor for inventory of all objects for a resolved storage. Gets the storage session, and from that
 * creates command executors to get objects for the resolved storage. 
 */
@Component("spStorageCatalogChunk")
@Scope("prototype")
public class StorageIndexChunkExecutor implements ChunkExecutor {
	private static final String STATS_ALL_OBJECTS = "All objects";
	private static final String STATUS_TOTAL_OBJECTS = "Total objects";
	/**
	 * Connection timeout kept when the task info carries none.
	 */
	private static final int STORAGE_PROVIDER_DEFAULT_COMMN_TIMEOUT = 300;
	private static final Logger logger = LoggerFactory.getLogger(StorageIndexChunkExecutor.class);

	private String nodeURI;
	private int connTimeout = STORAGE_PROVIDER_DEFAULT_COMMN_TIMEOUT;
	private TaskContext taskContext;
	/**
	 * Set before init runs, so a failed init is not retried on a later next(); that call reports
	 * the failure once and returns null.
	 */
	private boolean initialized = false;
	/**
	 * Percent of progress added after each executor; computed once in calculateProgressRate.
	 */
	private double progressRate = 0;
	private double cumulativeProgress = 0;
	private CatalogStatusUpdater statusUpdater;
	private StorageServer storageServer;
	private StorageCatClient session;
	private StorageCatalogProviderContext catCtx;
	/**
	 * FIFO queue, so executors run in the order addCommandExecutors offers them.
	 */
	private final Queue<GetProviderObjects> commandExecutors = new LinkedList<>();
	/**
	 * Collects the statistics of every processed executor for the totals in provideStatistics.
	 */
	private final List<CatalogingStats> indexingStatistics = new ArrayList<CatalogingStats>();

	/**
	 * Set only when session creation fails. It then takes precedence in getNodeName, so error logs
	 * still name the storage.
	 */
	private String storageName;

	@Autowired
	private StorageSessionFactory storageSessionFactory;

	@Autowired
	private StorageDAO storageDao;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private JobStorageServerLoader jobStorageServerLoader;
/**
 * Initializes the job storage server loader for this task.
 */
	public void beforeExecution(TaskContext context) {
		taskContext = context;
		try {
			jobStorageServerLoader.init(taskContext);
		} catch (Exception e) {
			// Failures are only logged here; problems with the loader surface later when
			// createProviderSession uses it.
			logger.info("error initalizing storage " + e);
		}
	}

	public Object next() {
		// Checked before every item. Returning null here hands out no further executor and skips
		// provideStatistics.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING, new Object[] { getNodeName() });
			logger.info(message);
			return null;
		}

		if (!initialized) {
			initialized = true;
			// Any init failure, including a missing or wrong STORAGE_TASK_INFO property, marks the
			// task partial and hands out nothing.
			try {
				init();
			} catch (Exception e) {
				logAndSetStatusPartial(getNodeName(), e);
				return null;
			}
		}

		// poll returns null once the queue is drained. That null triggers the statistics and is
		// also the return value.
		GetProviderObjects commandExec = commandExecutors.poll();
		if (commandExec == null) {
			provideStatistics();
		}
		return commandExec;
	}

	/**
	 * Catalogs the objects of one command executor and updates the progress.
	 */
	public Object process(Object item) {
		GetProviderObjects commandExec = (GetProviderObjects) item;
		List<CatalogingStats> objStats = null;

		try {
			objStats = commandExec.catalogProviderObject();
		} catch (UnsupportedOperationException e) {
			logger.info(commandExec.getProviderObjectName() + " is not supported for this storage");
		} catch (Exception e) {
			// On exception, set the status to TASK_STATUS_PARTIAL and continue the processing.
			logAndSetStatusPartial(commandExec.getProviderObjectName(), e);
		}
		if (objStats != null && !objStats.isEmpty()) {
			indexingStatistics.addAll(objStats);
		}

		// Progress advances even when the executor failed, so every step adds its share.
		updateProgress();
		return null;
	}

	/**
	 * No further processing of the information.
	 */
	public List<JobTaskParameters> consume(Object item) {
		// No follow-up tasks are created from an item.
		return Collections.emptyList();
	}

	/**
	 * Tear down the used resources.
	 */
	public void afterExecution(XSBStatus status) {

		jobStorageServerLoader.close(taskContext);
	}
/**
 * get's the session,storage server and catalog provider info
 * adds the command executors
 * calculate the progress rate
 * @throws StorageException
 */
	private void init() throws StorageException {
		// Created first because the session step sets the server status on it and every queued
		// executor receives it.
		statusUpdater = new CatalogStatusUpdater(taskContext);

		StorageTaskInfo storageTaskInfo = (StorageTaskInfo) taskContext.getProperty("STORAGE_TASK_INFO");
		nodeURI = storageTaskInfo.getSourceNodeURI();
		// A null timeout keeps the current value, initially 300.
		connTimeout = storageTaskInfo.getConnectionTimeout() != null ? storageTaskInfo.getConnectionTimeout() : connTimeout;

		createProviderSession(taskContext.getJobsessionContext().getRunAsUserContext());
		statusUpdater.setStatus("server", getNodeName());

		// The context StorageJobExecutor.initCatProvider stored in the job session under
		// "catalogProvider".
		catCtx = (StorageCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");

		// The executors need both the session and catCtx, so they are queued only after both are
		// set. The rate must follow, since it divides by the queue size.
		addCommandExecutors();
		calculateProgressRate();
	}

	/**
	 * Creates the catalog client session for the storage of this task.
	 * 
	 * @throws StorageProviderException on create session failures
	 */
	private void createProviderSession(UserContext user) throws StorageNotFoundException, RetrievalFailedException {
		// The storage id is the last path segment of the node URI, for example "…/storage/42"
		// gives "42"; without any '/', the whole URI is used.
		String id = nodeURI.substring(nodeURI.lastIndexOf('/') + 1);
		try {
			StorageSession jobStorageSession = jobStorageServerLoader.getJobStorageSession(taskContext);
			List<StorageServer> jobStorageServers = jobStorageServerLoader.getAllStorageServersForStorage(id, taskContext);
			String serverId = id;
			// Only the first server is used. If the list is null or empty, the calls below throw
			// and end in the generic catch as a StorageProviderException.
			if (jobStorageServers != null && jobStorageServers.size() > 0) {
				logger.info("size of jobStorageServers " + jobStorageServers.size());
				serverId = jobStorageServers.get(0).getStorageServerId();
				logger.info("Storage Server id :::: " + serverId);
				storageServer = jobStorageServers.get(0);
				logger.info("Storage Server name :::: " + storageServer.getName());
			}
			session = new StorageCatClient(jobStorageSession, jobStorageServers.get(0));
			session.setCatProvId(new CatalogProviderId.Builder(getNodeName()).siteId(storageServer.getSiteId()).nodeId(storageServer.getStorageId())
					.uniqueId(storageServer.getKey()).build());
		} catch (RetrievalFailedException e) {
			// A retrieval failure records the storage as OFFLINE in the database before the
			// exception is rethrown to init.
			markStorageAsOffline(id);
			throw e;
		} catch (Exception e) {
			// Reads the storage record only to get its name for getNodeName; the id must be
			// numeric for Long.valueOf.
			StorageCommonDTO storage = storageDao.read(Long.valueOf(id));
			storageName = storage.getName();
			logger.info("Failed to load storage", e);
			throw new StorageProviderException("Failed to create session for storage " + id);
		}
	}

	/**
	 * Read-modify-write of the stored storage record, changing only its initialized status.
	 */
	private void markStorageAsOffline(String storageId) {
		long id = Long.valueOf(storageId);
		StorageCommonDTO storage = storageDao.read(id);
		storage.setInitializedStatus(Storage.Status.OFFLINE.getTag());
		storageDao.update(storage);
	}

	private void calculateProgressRate() {
		// With no executors the rate stays 0 instead of dividing by zero. With the nine executors
		// queued by addCommandExecutors, each step adds 100/9 ≈ 11.11.
		progressRate = commandExecutors.size() > 0 ? 100.0 / commandExecutors.size() : 0;
	}

	/**
	 * Sums per-object counts and times into one "All objects" total, logs both the per-object and
	 * total figures, adds the totals to the job-wide JOB_CATALOG_STATS and publishes the total
	 * object count.
	 */
	private void provideStatistics() {
		CatalogingStats totalStats = new CatalogingStats(STATS_ALL_OBJECTS);
		StringBuilder totalObjStat = new StringBuilder();
		String nodeName = getNodeName();
		for (CatalogingStats objStat : indexingStatistics) {
			logger.debug(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_STATS,
					new Object[] { nodeName, objStat.getObjectName(), objStat.getObjectCount(), objStat.getApiTime(), objStat.getPersistTime() }));      
			totalStats.addApiTime(objStat.getApiTime());
			totalStats.addPersistTime(objStat.getPersistTime());
			totalStats.addObjectCount(objStat.getObjectCount());

			totalObjStat.append(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_OBJECT_STATS_FORMAT,
					new Object[] { objStat.getObjectName(), objStat.getObjectCount() })); 
		}

		LogUtil.jobLog(logger,
				LogMessages.CATALOG_TOTAL_OBJECT_STATS,
				new Object[] { taskContext.getTaskId(), totalObjStat });

		LogUtil.jobLog(logger, LogMessages.CATALOG_TOTAL_STATS,
				new Object[] { nodeName, totalStats.getObjectName(), totalStats.getObjectCount(), totalStats.getApiTime(),
					totalStats.getPersistTime(), taskContext.getTaskId() });

		try {
			// The job-wide object is read, changed and stored back under the same key. Any
			// failure, such as a missing property, only logs a warning.
			JobCatalogStats jcs = (JobCatalogStats) taskContext.getJobsessionContext().getProperty("JOB_CATALOG_STATS");
			jcs.addObjectTotalCount(totalStats.getObjectCount());
			jcs.addApiTotalTime(totalStats.getApiTime());
			jcs.addPersistTotalTime(totalStats.getPersistTime());

			taskContext.getJobsessionContext().setProperty("JOB_CATALOG_STATS", jcs);
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, LogMessages.JobCatalogStats_Update_Failure, e, this.getClass().getName());
		}

		statusUpdater.setStatus(STATUS_TOTAL_OBJECTS, totalStats.getObjectCount() + "");
		statusUpdater.sendStatusUpdate();
	}

	private void addCommandExecutors() {
		// Only the storage step also receives the DAO; the order of these offers is the order in
		// which object types are cataloged.
		commandExecutors.offer(new GetStorage(storageDao, session, catCtx, messageSource, statusUpdater));
		
		commandExecutors.offer(new GetServer(session, catCtx, messageSource, statusUpdater));
		commandExecutors.offer(new GetHost(session, catCtx, messageSource, statusUpdater));
		commandExecutors.offer(new GetNetInterfaces(session, catCtx, messageSource, statusUpdater));
		commandExecutors.offer(new GetVolume(session, catCtx, messageSource, statusUpdater));
		commandExecutors.offer(new GetLun(session, catCtx, messageSource, statusUpdater));
		commandExecutors.offer(new GetPool(session, catCtx, messageSource, statusUpdater));
		commandExecutors.offer(new GetConsistencyGroup(session, catCtx, messageSource, statusUpdater));
		commandExecutors.offer(new GetReplicationConsistencyGroup(session, catCtx, messageSource, statusUpdater));
	}

	/**
	 * Prefers the name read after a failed session, then the server name, then the fixed
	 * "_UNKNOWN_NODE_".
	 */
	private String getNodeName() {
		if (storageName != null) {
			return storageName;
		}

		return (storageServer == null || storageServer.getName() == null) ? "_UNKNOWN_NODE_" : storageServer.getName();
	}

	private void updateProgress() {
		cumulativeProgress += progressRate;
		// The cast truncates the percentage: after four of nine steps, 44.44 becomes 44.
		statusUpdater.setPercentDone((int) cumulativeProgress);
		statusUpdater.sendStatusUpdate();
	}

	private void logAndSetStatusPartial(String name, Exception e) {
		LogUtil.jobLogError(logger, LogMessages.STORAGE_INVENTORY_FAILED, name, e.getMessage());
		// The flag lets the task finish as partial while later executors keep running.
		taskContext.setProperty("TASK_STATUS_PARTIAL", true);
	}
}
