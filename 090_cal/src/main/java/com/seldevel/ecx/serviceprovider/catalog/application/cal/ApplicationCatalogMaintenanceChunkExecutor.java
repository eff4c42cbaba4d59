/*
 * Runs catalog cleanup for each application catalog policy visible to the job's run-as user,
 * handling one policy per chunk item. beforeExecution loads the policies and opens one catalog
 * provider context that every item shares. next hands out policies by taking them off the front of
 * the list, and process cleans up one policy and records any failure. afterExecution turns the
 * failure count into the task property "CLEANUP_TASK_STATUS". beforeExecution must run first,
 * since next and process rely on the list and context it sets.
 */
package com.seldevel.ecx.serviceprovider.catalog.application.cal;

import com.seldevel.ecx.serviceprovider.catalog.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.MaintenanceChunkHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.MaintenanceProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.catcondense.CatalogCondenseFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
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

@Component("appCatalogCalMaintenancechunkExecutorBean")
@Scope("prototype")
public class ApplicationCatalogMaintenanceChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory.getLogger(ApplicationCatalogMaintenanceChunkExecutor.class);

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private MaintenanceChunkHelper maintenanceChunkHelper;

	@Autowired
	private CatalogFactory catalogFactory;

	@Autowired
	private CatalogCondenseFactory condenseFactory;

	private List<Policies.Policy> policies;
	private TaskContext taskContext;
	private MaintenanceProviderContext catCtx;

	/**
	 * Keys are policy names and each value is the exception message, or empty when cleanup merely
	 * reported a status other than COMPLETED. Two policies with the same name collapse into one
	 * entry.
	 */
	private final Map<String, String> failedPolicies = new HashMap<String, String>();
	/**
	 * Stays 0 when no policies are found.
	 */
	private int totalPolicies = 0;

	@Override
	public void beforeExecution(TaskContext context) {
		this.taskContext = context;
		JobsessionContext sessionContext = taskContext.getJobsessionContext();
		// Get the app catalog policies for the run-as user
		policies = maintenanceChunkHelper.getPolicies("serviceprovider.catalog.application", "application Catalog",
				sessionContext.getRunAsUserContext());
		// With no policies, catCtx stays null and totalPolicies stays 0, and next returns null at
		// once.
		if (policies.size() == 0) {
			return;
		}

		catCtx = new AppCatalogProviderContext(
				(ApplicationCatalogProvider) (Object) catalogFactory.getCatalog("application", null).connect(null),
				sessionContext, messageSource, condenseFactory);
		// Recorded before next starts removing items, so it keeps the original count for
		// afterExecution.
		totalPolicies = policies.size();
	}

	@Override
	public Object next() {
		Policies.Policy policy = null;
		if (policies.size() != 0) {
			// Get the policy and remove it from the chunk.
			policy = policies.remove(0);
		}

		return policy;
	}

	@Override
	public Object process(Object item) {
		Policies.Policy policy = (Policies.Policy) item;
		try {
			maintenanceChunkHelper.cleanup(policy, Arrays.asList(catCtx), taskContext);
			// cleanup reports its outcome through this task property; a null status or COMPLETED
			// counts as success.
			XSBStatus status = (XSBStatus) taskContext.getProperty("CLEANUP_TASK_STATUS");
			if (status != null && !status.equals(XSBStatus.COMPLETED)) {
				failedPolicies.put(policy.getName(), "");
			}
		} catch (Exception e) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CLEANUP_FAILED,
					new Object[] {policy.getName(), e.getMessage()});
			logger.error(message);
			logger.info(message, e);
			// A failing policy is recorded and processing goes on with the next one.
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
			// For example, with 3 policies, 3 failures give FAILED and 1 or 2 failures give
			// PARTIAL; with no failures the property is left as cleanup last set it.
			if (failedPolicies.size() == totalPolicies) {
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.FAILED);
			} else {
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
			}
		}
	}
}
