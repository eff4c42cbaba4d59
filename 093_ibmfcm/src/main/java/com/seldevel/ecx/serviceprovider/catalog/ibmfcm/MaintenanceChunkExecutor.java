/*
 * Deletes catalog data for the matching policies one policy at a time. beforeExecution loads the
 * policies and, if there are any, builds a catalog provider context that every cleanup shares.
 * next hands out policies from the head of the list until it is empty or a cancel is requested.
 * process runs the helper's cleanup and records failures. afterExecution turns those failures into
 * CLEANUP_TASK_STATUS in the task context, which FCMTaskExecutor reads for maintenance tasks.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

import com.seldevel.ecx.serviceprovider.catalog.ibmfcm.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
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
 * Prototype scope keeps the failure map and policy count per task.
 */
@Component("spMaintenanceChunk")
@Scope("prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {
	private static final Logger logger = LoggerFactory.getLogger(MaintenanceChunkExecutor.class);

	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private MaintenanceChunkHelper maintenanceChunkHelper;
	@Autowired
	private CatalogFactory catalogFactory;

	private List<Policies.Policy> policies ;

	private TaskContext taskContext;
	/**
	 * Keyed by policy name, so two failing policies with the same name count once against
	 * totalPolicies.
	 */
	private final Map<String,String> failedPolicies = new HashMap<String, String>();
	private int totalPolicies = 0;
	private MaintenanceProviderContext catCtx ;
	private static String IBM_CATALOG_POLICY = "IBM FCM Catalog";

	public void beforeExecution(TaskContext context){
		this.taskContext = context;
		policies = getPolicies();
		// With no policies, catCtx stays null and totalPolicies stays 0; next returns null at
		// once.
		if(policies.size() == 0) {
			logger.info(IBM_CATALOG_POLICY + " No policies to delete");
			return;
		}
		catCtx = new FCMCatalogProviderContext((RecoveryVmwareCatalogProvider)catalogFactory.getCatalog("recovery", null).connect(null), null,  messageSource);
		totalPolicies = policies.size();
		logger.info(IBM_CATALOG_POLICY + " Number of policies to delete:" + totalPolicies);
	}
	@Override
	public Object next() {
		// Checked before each item; returning null here gives the same value as an exhausted list.
		if(JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_CLEANUP_STOP_REQUESTED);
			logger.info(message);
			return null;
		}

		Policies.Policy policy = null ;
		if(policies.size() != 0) {
			// Removing from the head hands out policies in list order and shrinks the list each
			// time.
			policy = policies.remove(0);
		}
		return policy ;
	}

	@Override
	public Object process(Object item) {
		Policies.Policy policy = (Policies.Policy) item ;

		try {
			maintenanceChunkHelper.cleanup(policy, Arrays.asList(catCtx), this.taskContext);
			XSBStatus status = (XSBStatus) this.taskContext.getProperty("CLEANUP_TASK_STATUS");
			// Any non-null status other than COMPLETED counts as a failure with an empty reason.
			if (status != null && !status.equals(XSBStatus.COMPLETED)) {
				failedPolicies.put(policy.getName(), "");
			}

		}catch (Exception e) {
			// An exception marks the cleanup FAILED and keeps the exception message as the reason.
			this.taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.FAILED);
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CLEANUP_FAILED,
					new Object[]{policy.getName(), e.getMessage()});
			logger.error(message);
			// Logged twice: as an error without the stack trace, then at info with it.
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

		// Worked example: with 4 policies, 4 failures give FAILED and 1 failure gives PARTIAL.
		// With no failures, the property is left as the cleanups set it.
		if(failedPolicies.size() != 0) {
			if(failedPolicies.size() == totalPolicies) {
				status = XSBStatus.FAILED;
			} else {
				status = XSBStatus.PARTIAL;
			}
			this.taskContext.setProperty("CLEANUP_TASK_STATUS", status);
		}

		// Runs last, so a cancel replaces FAILED or PARTIAL with STOPPED.
		if(JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
			status = XSBStatus.STOPPED;
			this.taskContext.setProperty("CLEANUP_TASK_STATUS", status);
		}

	}

	/**
	 * Get policies
	 * @return policies
	 */
	protected List<Policies.Policy> getPolicies(){
		JobsessionContext jobSession = this.taskContext.getJobsessionContext();

		// The helper is asked for policies by this package name and the policy type string, as the
		// job's run-as user.
		return maintenanceChunkHelper.getPolicies("com.seldevel.ecx.serviceprovider.catalog.ibmfcm", IBM_CATALOG_POLICY, jobSession.getRunAsUserContext());
	}

}
