/*
 * Runs storage catalog cleanup as a chunked task, one maintenance policy per item. beforeExecution
 * must run first: it stores the task context, loads the policies and, when there is at least one,
 * builds the storage catalog context handed to the cleanup helper. next hands out policies from
 * the front of the list, and process runs cleanup for one, recording its name on failure.
 * afterExecution turns the failure count into the CLEANUP_TASK_STATUS property. A cancel request
 * is checked in next, process and afterExecution, and marks the job session cancelled and the task
 * failed.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.seldevel.ecx.catalog.catalogprovider.storage.StorageCatalogProvider;
import com.seldevel.ecx.serviceprovider.catalog.storage.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.MaintenanceChunkHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.MaintenanceProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.Policies;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Cleanup Chunk executor for providing the recurring cleanup functionality
 */
@Component("spStorageMaintenanceChunk")
@Scope("prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory.getLogger(MaintenanceChunkExecutor.class);

	@Autowired
	private EnumMessageSource messageSource;
	
	@Autowired
	private MaintenanceChunkHelper maintenanceChunkHelper;
	
	@Autowired
	private CatalogFactory catalogFactory;
	
	/**
	 * Consumed by next, which removes one policy per call until the list is empty.
	 */
	private List<Policies.Policy> policies;
	private TaskContext taskContext;
	private MaintenanceProviderContext HLOCatCtx;

	/**
	 * Names of failed policies, mapped to the exception message or an empty string; keyed by name,
	 * so one name failing twice counts once.
	 */
	private final Map<String, String> failedPolicies = new HashMap<>();
	/**
	 * Number of policies loaded, against which the failure count is compared; stays 0 when none
	 * are found.
	 */
	private int totalPolicies = 0;

	@Override
	public void beforeExecution(TaskContext context) {
		taskContext = context;
		JobsessionContext jobSession = taskContext.getJobsessionContext();
		policies = this.maintenanceChunkHelper.getPolicies("serviceprovider.catalog.storage", "Storage HLO Catalog",
				jobSession.getRunAsUserContext());
		// With no policies, no catalog context is built; next then returns null on its first call
		// because the list is empty.
		if (policies.size() == 0)
			return;
		HLOCatCtx = new StorageCatalogProviderContext(
				(StorageCatalogProvider) catalogFactory.getCatalog("storage", null).connect(null),
				jobSession, messageSource);
		totalPolicies = policies.size();
	}

	@Override
	public Object next() {
		// On cancel, null is returned, the same value next gives once the policies run out.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			LogUtil.jobLog(logger, LogMessages.CANCEL_RECEIVED_STORAGE_MAINTENANCE, new Object[0]);
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_CLEANUP_STOP_REQUESTED));
			JobAndTaskContextUtils.setJobSessionResults(taskContext, XSBStatus.CANCELLED);
			JobAndTaskContextUtils.setTaskStatus(taskContext, XSBStatus.FAILED);
			return null;
		}

		Policies.Policy policy = null;
		// The guard avoids remove(0) on an empty list, which would throw
		// IndexOutOfBoundsException.
		if (policies.size() != 0) {
			policy = policies.remove(0);
		}
		return policy;
	}

	@Override
	public Object process(Object item) {
		Policies.Policy policy = (Policies.Policy) item;
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			LogUtil.jobLog(logger, LogMessages.CANCEL_RECEIVED_STORAGE_MAINTENANCE, new Object[0]);
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_CLEANUP_STOP_REQUESTED));
			JobAndTaskContextUtils.setJobSessionResults(taskContext, XSBStatus.CANCELLED);
			JobAndTaskContextUtils.setTaskStatus(taskContext, XSBStatus.FAILED);
			return null;
		}
		try {
			maintenanceChunkHelper.cleanup(policy, Arrays.asList(HLOCatCtx), taskContext);
			// The helper's result is read back from the task context; a null status is not counted
			// as a failure.
			XSBStatus status = (XSBStatus) taskContext.getProperty("CLEANUP_TASK_STATUS");
			if (status != null && !status.equals(XSBStatus.COMPLETED)) {
				failedPolicies.put(policy.getName(), "");
			}
		} catch (Exception e) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CLEANUP_FAILED,
					new Object[] { policy.getName(), e.getMessage() });
			logger.error(message);
			logger.info(message, e);
			failedPolicies.put(policy.getName(), e.getMessage());
		}
		return null;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		return null;
	}

	@Override
	public void afterExecution(XSBStatus status) {
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			LogUtil.jobLog(logger, LogMessages.CANCEL_RECEIVED_STORAGE_MAINTENANCE, new Object[0]);
			JobAndTaskContextUtils.setJobSessionResults(taskContext, XSBStatus.CANCELLED);
			JobAndTaskContextUtils.setTaskStatus(taskContext, XSBStatus.FAILED);
		}
		// Three policies with one failure give PARTIAL, and all three failing give FAILED. With no
		// failures the property is left as the cleanup set it.
		if (failedPolicies.size() != 0) {
			if (failedPolicies.size() == totalPolicies) {
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.FAILED);
			} else {
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
			}
		}
	}
}
