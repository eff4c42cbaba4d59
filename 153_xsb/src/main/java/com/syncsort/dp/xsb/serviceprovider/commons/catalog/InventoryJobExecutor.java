package com.syncsort.dp.xsb.serviceprovider.commons.catalog;

import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.JobEvent;
import com.syncsort.dp.xsb.job.JobOptions;
import com.syncsort.dp.xsb.job.JobStats;
import com.syncsort.dp.xsb.job.JobStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.persistence.dao.ApplicationServerDAO;
import com.syncsort.dp.xsb.persistence.dao.HypervisorDAO;
import com.syncsort.dp.xsb.persistence.dao.StorageDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyUtilsImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * Base of the inventory (catalog) jobs of registered nodes (hypervisors, storage, application
 * servers). The policy spec's "source" lists the nodes ({href, name, ...}); a job started for some
 * nodes only (auto-run) brings them in the session property "source" instead. The subclass names the
 * inventory type and gives the DAO of its nodes before createJobTaskParameters; beforeExecution then
 * marks the sources whose node is no longer registered, which the catalog tasks drop from the policy
 * (see {@link InventoryTaskExecutor}).
 */
public abstract class InventoryJobExecutor implements JobExecutor {

	private static final Logger logger = LoggerFactory.getLogger(InventoryJobExecutor.class);

	/** Session property: the hrefs of the sources whose node is no longer registered. */
	public static final String INVALID_SOURCE_NODES = "INVALID_SOURCE_NODES";

	protected JobsessionContext sessionContext;
	protected Long startTime;
	protected Integer catalogMaxTasks = 0;
	protected JobOptions jobOptions;
	/** Names of the nodes of an auto-run, empty for a run of the whole policy. */
	protected List<String> autoRunNodesList = new ArrayList<String>();

	@Value("${job.notification.status}")
	protected String notificationEnableStatus;

	private String inventoryJobType;
	private EnumMessageSource messageSource;
	private LongFunction<Object> nodeReader;
	private Object sourceCust;

	public void setInventoryJobType(String inventoryJobType) {
		this.inventoryJobType = inventoryJobType;
	}

	public void setMessageSource(EnumMessageSource messageSource) {
		this.messageSource = messageSource;
	}

	public void setDAO(HypervisorDAO dao) {
		this.nodeReader = dao::read;
	}

	public void setDAO(StorageDAO dao) {
		this.nodeReader = dao::read;
	}

	public void setDAO(ApplicationServerDAO dao) {
		this.nodeReader = dao::read;
	}

	/**
	 * The single first task (the subclass names its type and executor); the policy's task limit and
	 * an auto-run's sources are read here.
	 */
	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
		this.sessionContext = jobContext;
		this.startTime = System.currentTimeMillis();
		this.catalogMaxTasks = PolicyUtilsImpl.getMaxThreads(jobContext.getPolicySnapshot().getSpec());
		this.sourceCust = jobContext.getProperty("source");
		JobTaskParameters jp = new JobTaskParameters();
		jp.setJobsessionId(jobContext.getSessionId());
		jp.setResourceId(jobContext.getSessionId().toString());
		// weight 0 for the resolve task, 1 for each catalog task it spawns
		jp.setWeight(0);
		return jp;
	}

	/**
	 * Starts the session's summary and catalog statistics, puts an auto-run's sources in place of the
	 * policy's, and marks the sources whose node is gone.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ExecutionResult beforeExecution(JobsessionContext jobContext) {
		this.sessionContext = jobContext;
		initSessionProperties();
		Map<String, Object> spec = jobContext.getPolicySnapshot().getSpec();
		if (sourceCust instanceof List && !((List<?>) sourceCust).isEmpty()) {
			spec.put("source", sourceCust);
			for (Object source : (List<?>) sourceCust) {
				autoRunNodesList.add(String.valueOf(((Map<String, Object>) source).get("name")));
			}
		}
		Set<String> invalid = new HashSet<String>();
		Object sources = spec == null ? null : spec.get("source");
		if (nodeReader != null && sources instanceof List) {
			for (Object source : (List<?>) sources) {
				String href = (String) ((Map<String, Object>) source).get("href");
				if (href != null && !isRegistered(href)) {
					invalid.add(href);
				}
			}
		}
		jobContext.setProperty(INVALID_SOURCE_NODES, invalid);
		ExecutionResult result = new ExecutionResult();
		result.setResults("Started");
		return result;
	}

	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {
		this.sessionContext = jobContext;
		this.startTime = System.currentTimeMillis();
		initSessionProperties();
		return null;
	}

	/**
	 * The job's result is the status the engine gives (UNKNOWN for none).
	 */
	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		status = status == null ? XSBStatus.UNKNOWN : status;
		ExecutionResult result = new ExecutionResult();
		result.setStatus(status);
		result.setResults(status);
		return result;
	}

	@Override
	public JobsessionContext getJobsessionContext() {
		return sessionContext;
	}

	@Override
	public JobOptions getJobOptions() {
		if (jobOptions == null) {
			jobOptions = new JobOptions();
			jobOptions.setLaunchMode(JobOptions.LaunchMode.MULTIPLEINSTANCE);
			if (catalogMaxTasks != null && catalogMaxTasks > 0) {
				jobOptions.setMaxThreads(catalogMaxTasks);
			}
		}
		return jobOptions;
	}

	@Override
	public JobStatus inquiry(Long jobId) {
		return null;
	}

	@Override
	public JobStats getJobStatistics(JobsessionContext jobContext) {
		return null;
	}

	@Override
	public void notify(JobEvent jobEvent) {
	}

	private void initSessionProperties() {
		sessionContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<SummaryTaskInfo>(0));
		sessionContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());
	}

	/** Whether the node of the source (the last segment of its href) is still registered. */
	private boolean isRegistered(String href) {
		String id = href.indexOf('?') > -1 ? href.substring(0, href.indexOf('?')) : href;
		id = id.substring(id.lastIndexOf('/') + 1);
		try {
			return nodeReader.apply(Long.parseLong(id)) != null;
		} catch (NumberFormatException e) {
			return true;
		} catch (XSBRecordDoesNotExistException e) {
			logger.info(inventoryJobType + " node " + id + " of source " + href + " is no longer registered: " + e.getMessage());
			return false;
		} catch (RuntimeException e) {
			logger.warn(inventoryJobType + " node " + id + " of source " + href + " could not be read, keeping it: " + e.getMessage());
			return true;
		}
	}
}
