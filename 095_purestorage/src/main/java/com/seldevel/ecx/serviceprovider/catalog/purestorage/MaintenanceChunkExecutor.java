/*
 * Runs catalog cleanup for each maintenance policy that applies to this catalog, one policy per
 * chunk. beforeExecution loads the policies and builds the catalog context. next hands out
 * policies one at a time, process runs cleanup for the policy it receives and records failures,
 * and afterExecution turns the failure count into the task's cleanup status. Policies and failures
 * are held as instance state shared by these calls, so each task needs its own instance.
 */
package com.seldevel.ecx.serviceprovider.catalog.purestorage;

import com.seldevel.ecx.catalog.catalogprovider.purestorage.PureStorageCatalogProvider;
import com.seldevel.ecx.serviceprovider.catalog.purestorage.messages.LogMessages;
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

/**
 * Prototype scope gives every injection a new instance, so the policy list and the failure map are
 * not shared between tasks.
 */
@Component("spPureStorageMaintenanceChunk")
@Scope("prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {
	private static final Logger logger = LoggerFactory.getLogger(MaintenanceChunkExecutor.class);
	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private MaintenanceChunkHelper maintenanceChunkHelper;

	@Autowired
	private CatalogFactory catalogFactory;

	private List<Policies.Policy> policies;

	private TaskContext taskContext;

	private MaintenanceProviderContext HLOCatCtx;

	/**
	 * Failures are keyed by policy name, holding the exception message or an empty string. A
	 * repeated name overwrites the earlier entry and counts once.
	 */
	private final Map<String, String> failedPolicies = new HashMap<>();
	/**
	 * Holds the policy count from before next starts removing entries, because the list shrinks as
	 * policies are handed out.
	 */
	private int totalPolicies = 0;

	@Override
	public void beforeExecution(TaskContext context) {
		this.taskContext = context;
		JobsessionContext jobSession = this.taskContext.getJobsessionContext();
		this.policies = this.maintenanceChunkHelper.getPolicies("com.seldevel.ecx.serviceprovider.catalog.purestorage",
				"Pure Storage HLO Catalog", jobSession.getRunAsUserContext());
		// With no policies the method returns early, leaving the catalog context unset and the
		// total at zero.
		if (this.policies.size() == 0) {
			return;
		}
		this.HLOCatCtx = new PureStorageCatalogProviderContext(
				(PureStorageCatalogProvider) this.catalogFactory.getCatalog("purestorage", null).connect(null),
				jobSession, this.messageSource);
		this.totalPolicies = this.policies.size();
	}

	@Override
	public Object next() {
		// Once cancellation is requested, no further policy is handed out.
		if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
			logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.TASK_CLEANUP_STOP_REQUESTED));
			return null;
		}
		Policies.Policy policy = null;
		// Removing from the front hands out policies in list order, and null is returned after the
		// last one.
		if (this.policies.size() != 0)
			policy = this.policies.remove(0);
		return policy;
	}

	@Override
	public Object process(Object item) {
		Policies.Policy policy = (Policies.Policy) item;
		try {
			this.maintenanceChunkHelper.cleanup(policy, Arrays.asList(new MaintenanceProviderContext[] { this.HLOCatCtx }),
					this.taskContext);
			// The cleanup helper's result is read from the task property. A null property is
			// treated as success, while any status other than COMPLETED marks the policy failed
			// without a reason.
			XSBStatus status = (XSBStatus) this.taskContext.getProperty("CLEANUP_TASK_STATUS");
			if (status != null && !status.equals(XSBStatus.COMPLETED))
				failedPolicies.put(policy.getName(), "");
		} catch (Exception e) {
			// The message is logged at error level without the stack trace and at info level with
			// it, and the exception message is kept as the failure reason.
			String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CLEANUP_FAILED,
					new Object[] { policy.getName(), e.getMessage() });
			logger.error(message);
			logger.info(message, e);
			this.failedPolicies.put(policy.getName(), e.getMessage());
		}
		return null;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		// No follow-up task parameters are produced, because all work happens in process.
		return null;
	}

	@Override
	public void afterExecution(XSBStatus status) {
		// With no failures the property is left as it is. If every policy failed, for example 3 of
		// 3, the result is FAILED; if only some failed, for example 1 of 3, it is PARTIAL.
		if (this.failedPolicies.size() != 0) {
			if (this.failedPolicies.size() == this.totalPolicies) {
				this.taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.FAILED);
			} else {
				this.taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
			}
		}
	}
}
