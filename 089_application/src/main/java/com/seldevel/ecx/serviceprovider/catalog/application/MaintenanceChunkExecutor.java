/*
 * Runs cleanup over application catalog policies as a chunk executor. beforeExecution loads the
 * policies and builds one provider context that all of them share. next then hands out policies
 * one by one, and process cleans each up and records failures by policy name. afterExecution turns
 * those failures into a FAILED or PARTIAL task status. beforeExecution must run first, because
 * next, process and afterExecution rely on the fields it sets.
 */
package com.seldevel.ecx.serviceprovider.catalog.application;

import com.seldevel.ecx.serviceprovider.catalog.application.messages.LogMessages;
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

@Component("appCatalogMaintenancechunkExecutorBean")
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
	 * Consumed by next, which removes from the front, so the list shrinks to empty as the chunk
	 * runs.
	 */
	private List<Policies.Policy> policies;

	private TaskContext taskContext;

	private MaintenanceProviderContext catCtx;

	/**
	 * Maps policy name to failure reason; the reason is empty when cleanup reported a
	 * non-completed status without throwing.
	 */
	private final Map<String, String> failedPolicies = new HashMap<String, String>();

	private int totalPolicies = 0;

	@Override
	public void beforeExecution(TaskContext context) {
		taskContext = context;
		JobsessionContext jobSession = taskContext.getJobsessionContext();
		policies = maintenanceChunkHelper.getPolicies("com.seldevel.ecx.serviceprovider.catalog.application",
				"application Catalog", jobSession.getRunAsUserContext());
		// With no policies, catCtx stays null and totalPolicies stays 0, and next returns null
		// immediately.
		if (policies.size() == 0) {
			return;
		}
		// The single catalog provider context is built here and reused for every policy processed
		// by this instance.
		catCtx = new AppCatalogProviderContext(((ApplicationCatalogProvider) catalogFactory.getCatalog(
				"application", null).connect(null)), jobSession, messageSource);
		totalPolicies = policies.size();
	}

	@Override
	public Object next() {
		Policies.Policy policy = null;
		// Returns null once the list is exhausted, which ends the chunk.
		if (policies.size() != 0) {
			policy = policies.remove(0);
		}
		return policy;
	}

	@Override
	public Object process(Object item) {
		Policies.Policy policy = (Policies.Policy) item;
		try {
			maintenanceChunkHelper.cleanup(policy, Arrays.asList(new MaintenanceProviderContext[]{catCtx}), taskContext);
			// Cleanup reports its outcome through this task property; a null status counts as
			// success here.
			XSBStatus status = (XSBStatus) taskContext.getProperty("CLEANUP_TASK_STATUS");
			if (status != null && !status.equals(XSBStatus.COMPLETED)) {
				// Keyed by name, so two failing policies with the same name count once.
				failedPolicies.put(policy.getName(), "");
			}
		} catch (Exception e) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CLEANUP_FAILED,
					new Object[]{policy.getName(), e.getMessage()});
			logger.error(message);
			// Logged twice: at error level with only the message, and at info level with the stack
			// trace.
			logger.info(message, e);
			failedPolicies.put(policy.getName(), e.getMessage());
		}
		return null;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		// Returns null, so cleanup produces no follow-up tasks.
		return null;
	}

	@Override
	public void afterExecution(XSBStatus status) {
		// With no failures the property is left as cleanup set it. For example, with 3 policies, 3
		// failures give FAILED and 1 failure gives PARTIAL.
		if (failedPolicies.size() != 0) {
			if (failedPolicies.size() == totalPolicies) {
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.FAILED);
			} else {
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
			}
		}
	}

}
