/*
 * Cleans up catalog data for every policy of this provider's policy type, one policy per chunk
 * item. beforeExecution loads the policies and connects a catalog provider context. next removes
 * policies from the front of the list until it is empty or a cancel is requested. process runs the
 * shared cleanup helper for each policy and records failures by name. afterExecution turns the
 * failure count into a FAILED or PARTIAL cleanup status, which IBMTaskExecutor.afterExecution
 * reports.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmsvc;

import com.seldevel.ecx.catalog.catalogprovider.ibmsvc.IBMCatalogProvider;
import com.seldevel.ecx.serviceprovider.catalog.ibmsvc.messages.LogMessages;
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

@Component(IBMServiceProviderConstants.MAINTENANCE_CHUNK_BEAN_NAME)
@Scope(value = "prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory.getLogger(MaintenanceChunkExecutor.class);
	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private MaintenanceChunkHelper maintenanceChunkHelper;
	@Autowired
	private CatalogFactory catalogFactory;
	/**
	 * Working list that next empties from the front.
	 */
	private List<Policies.Policy> policies;
	private TaskContext taskContext;
	private MaintenanceProviderContext HLOCatCtx;
	/**
	 * Keyed by policy name, so policies sharing a name count once.
	 */
	private final Map<String, String> failedPolicies = new HashMap<String, String>();
	private int totalPolicies = 0;

	public void beforeExecution(TaskContext context) {
		this.taskContext = context;
		JobsessionContext jobSession = taskContext.getJobsessionContext(); 
		policies = maintenanceChunkHelper.getPolicies(IBMServiceProviderConstants.POLICY_TYPE, "IBM HLO Catalog", jobSession.getRunAsUserContext());
		// With no policies, the provider is not connected and totalPolicies stays 0. next then
		// returns null at once, so process never uses the null context.
		if(policies.size()==0) {
			return;
		}
		IBMCatalogProvider catalogProvider = (IBMCatalogProvider) catalogFactory.getCatalog("ibmsvc", null).connect(null);
		HLOCatCtx = new IBMCatalogProviderContext(catalogProvider, jobSession, this.messageSource);
		totalPolicies = policies.size();
	}

	public Object next() {
		// Checked before each item, so a stop leaves the rest of the policies uncleaned.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_CLEANUP_STOP_REQUESTED));
			return null;
		}
		Policies.Policy policy = null;
		if (policies.size() != 0) {
			policy = policies.remove(0);
		}
		return policy;
	}

	@Override
	public Object process(Object item) {
		Policies.Policy policy = (Policies.Policy) item;
		try {
			maintenanceChunkHelper.cleanup(policy, Arrays.asList(HLOCatCtx), taskContext);
			// Any non-null status other than COMPLETED marks the policy failed with an empty
			// message.
			XSBStatus status = (XSBStatus) taskContext.getProperty("CLEANUP_TASK_STATUS");
			if (status!=null && !status.equals(XSBStatus.COMPLETED)) {				
				failedPolicies.put(policy.getName(), "");
			}
		} catch (Exception e) {
			String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CLEANUP_FAILED, policy.getName(), e.getMessage());
			logger.error(message);
			logger.info(message, e);
			// Failures stored with the exception message; the method returns null either way.
			failedPolicies.put(policy.getName(), e.getMessage());
		}
		return null;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		// Maintenance creates no child tasks.
		return null;
	}

	public void afterExecution(XSBStatus status) {
		// For example, with 4 policies, 4 failures set FAILED and 1 failure sets PARTIAL. With
		// none, the property is left as the cleanups set it.
		if (failedPolicies.size() != 0) {
			if (failedPolicies.size() == totalPolicies) {
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.FAILED);
			} else {
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
			}
		}
	}
}
