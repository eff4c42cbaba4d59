/*
 * Runs catalog cleanup for each generic-storage maintenance policy as a chunked job step and
 * reports an overall cleanup status. beforeExecution loads the policies for the run-as user and,
 * when there are any, opens the catalog provider context; next hands out one policy per call,
 * process cleans it up and records any failure, and afterExecution turns the failure count into a
 * task status. The policy list, the failure map and the total are shared across these calls, so
 * beforeExecution must run first.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage.generic;

import com.seldevel.ecx.catalog.catalogprovider.genericstorage.GenericStorageCatalogProvider;
import com.seldevel.ecx.serviceprovider.catalog.storage.generic.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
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

@Component("spGenericStorageMaintenanceChunk")
@Scope("prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory
			.getLogger(MaintenanceChunkExecutor.class);
	
	@Autowired
	private EnumMessageSource messageSource;
	
	@Autowired
	private MaintenanceChunkHelper maintenanceChunkHelper;
	
	@Autowired
	private CatalogFactory catalogFactory;
	
	private List<Policies.Policy> policies;
	
	private TaskContext taskContext;
	
	private MaintenanceProviderContext HLOCatCtx;
	
	private final Map<String, String> failedPolicies = new HashMap<String, String>();
	
	private int totalPolicies = 0;
	
	public MaintenanceChunkExecutor(){
		
	}
	
	@Override
	public void beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		JobsessionContext jobSession = this.taskContext.getJobsessionContext();

		policies = 
		    maintenanceChunkHelper.getPolicies(
		        "com.seldevel.ecx.serviceprovider.catalog.storage.generic", 
		        "Generic Storage HLO Catalog", 
		        jobSession.getRunAsUserContext());
		// With no policies, this returns before the catalog context is created, and totalPolicies
		// stays 0; next then returns null at once because the list is empty.
		if (policies.size() == 0)
		    return;
		HLOCatCtx = 
		    new GenericStorageCatalogProviderContext(
		        ((GenericStorageCatalogProvider) catalogFactory.getCatalog("genericStorage", null)
		            .connect(null)), 
		        jobSession
		    , messageSource);
		totalPolicies = policies.size();
	}

	@Override
	public Object next() {
		// A cancel request returns null, the same value given when the policies run out, so any
		// remaining policies are left unprocessed.
		if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.TASK_CLEANUP_STOP_REQUESTED));
			return null;
		}
		Policies.Policy policy = null;
		// Removing from the head consumes the list, so each policy is handed out only once.
		if (policies.size() != 0)
			policy = policies.remove(0);
		return policy;
	}

	@Override
	public Object process(Object item) {
		Policies.Policy policy = (Policies.Policy) item;
		try {
			maintenanceChunkHelper.cleanup(policy, Arrays.asList(HLOCatCtx),
					this.taskContext);
			XSBStatus status = (XSBStatus) this.taskContext
					.getProperty("CLEANUP_TASK_STATUS");
			// A missing status counts as success; any other status than COMPLETED records the
			// policy as failed with an empty reason.
			if (status != null && !status.equals(XSBStatus.COMPLETED)) {
				failedPolicies.put(policy.getName(), "");
			}
		} catch (Exception e) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CLEANUP_FAILED, new Object[] {policy.getName(), e.getMessage()});
			logger.error(message);
			logger.info(message, e);
			// Failures are keyed by policy name, so two failing policies with the same name count
			// once in the comparison below.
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
		if (failedPolicies.size() != 0) {
			// With 3 policies, 3 failures give FAILED and 1 gives PARTIAL; with none, the status
			// left by the last cleanup stays.
			if (failedPolicies.size() == totalPolicies) {
				this.taskContext
						.setProperty(
								"CLEANUP_TASK_STATUS",
								XSBStatus.FAILED);
			} else {
				this.taskContext
						.setProperty(
								"CLEANUP_TASK_STATUS",
								XSBStatus.PARTIAL);
			}
		}
	}

}
