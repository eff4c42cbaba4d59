/*
 * Runs hypervisor HLO catalog cleanup as a chunked job, one policy per item. beforeExecution loads
 * the matching policies and builds one catalog provider context that every cleanup shares. next
 * hands out policies in order and returns null to end the run once the list is empty or the job is
 * cancelled. process cleans each policy and records failures by name, and afterExecution turns
 * those failures into the task's cleanup status. Prototype scope gives each run its own policy
 * list and failure map.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.seldevel.ecx.catalog.catalogprovider.hypervisor.HypervisorCatalogProvider;
import com.seldevel.ecx.serviceprovider.catalog.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.association.Association;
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

@Component("spHypervisorMaintenanceChunk")
@Scope("prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory.getLogger(MaintenanceChunkExecutor.class);

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private MaintenanceChunkHelper maintenanceChunkHelper;

	@Autowired
	private CatalogFactory catalogFactory;
	
	@Autowired
	Association association;

	private List<Policies.Policy> policies;

	private TaskContext taskContext;

	private MaintenanceProviderContext HLOCatCtx;

	/**
	 * Keyed by policy name, so two failing policies with the same name count once.
	 */
	private final Map<String, String> failedPolicies = new HashMap<>();

	private int totalPolicies = 0;

	@SuppressWarnings("resource")
	@Override
	public void beforeExecution(TaskContext taskContext) {

		this.taskContext = taskContext;

		JobsessionContext jobsession = this.taskContext.getJobsessionContext();

		this.policies = maintenanceChunkHelper.getPolicies("serviceprovider.catalog.hypervisor", "Hypervisor HLO Catalog", jobsession.getRunAsUserContext());

		// With no policies, the context stays null and totalPolicies stays zero. next then returns
		// null at once, so process never runs.
		if (this.policies.size() == 0)
			return;

		// Built once here and reused for every policy in process.
		this.HLOCatCtx = new HypervisorCatalogProviderContext(
				(HypervisorCatalogProvider) catalogFactory.getCatalog("hypervisor", null).connect(null),
				jobsession,
				messageSource, association);
		this.totalPolicies = policies.size();
	}

	@Override
	public Object next() {
		// Cancellation is checked before each policy, so any remaining policies are skipped.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.TASK_CLEANUP_STOP_REQUESTED));
			return null;
		}
		
		Policies.Policy policy = null;

		if (this.policies.size() != 0)

			policy = this.policies.remove(0);
		

		return policy;
	}

	@Override
	public Object process(Object item) {
		Policies.Policy policy = (Policies.Policy) item;
		try {
			List<MaintenanceProviderContext> contexts = Arrays.asList(new MaintenanceProviderContext[] { this.HLOCatCtx });

			maintenanceChunkHelper.cleanup(policy, contexts, this.taskContext);

			// The cleanup is expected to leave its result in this property, and a null status
			// counts as success.
			XSBStatus status = (XSBStatus) this.taskContext.getProperty("CLEANUP_TASK_STATUS");
			if ((status != null) && (!status.equals(XSBStatus.COMPLETED)))
				failedPolicies.put(policy.getName(), "");
		} catch (Exception e) {

			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.CLEANUP_FAILED,
					new Object[] { policy.getName(), e.getMessage() });
			logger.error( message );
			// The error line carries only the message, and the info line repeats it with the stack
			// trace.
			logger.info( message, e );
			failedPolicies.put(policy.getName(), e.getMessage());
		}
		return null;
	}

	@Override
	public List<JobTaskParameters> consume(Object o) {
		return null;
	}

	@Override
	public void afterExecution(XSBStatus xStatus) {
		// Sets nothing when no policy failed. For example, with 4 policies, 4 failures give FAILED
		// and 1 failure gives PARTIAL.
		if (failedPolicies.size() != 0)
			if (this.failedPolicies.size() == this.totalPolicies)
				this.taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.FAILED);
			else
				this.taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
	}

}
