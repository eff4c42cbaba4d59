/*
 * Runs the resolve step of a hypervisor protection job as a single-item chunk: next yields one
 * placeholder item, process passes it through, and consume turns it into exactly one task
 * parameter set for the follow-up task. beforeExecution must run first, since consume uses the
 * task context and session id it stores. consume reads the sub-policy values from the task
 * parameters, and the policy info, job helper, action and subaction from the job session context.
 * It then picks inventory, replication, snapshot or offload/archive, in that order of precedence.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * <p>The chunk executor for the protection resolve step in the hypervisor protection flow. It produces a single
 * task parameter set for the next task (inventory, replication, snapshot or offload/archive) based on the policy.
 * </p>
 */
@Component("hypervisorProtectionResolveChunkExecutor")
@Scope("prototype")
public class ProtectionResolveChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionResolveChunkExecutor.class);
	
	private TaskContext taskContext;
	
	private Long jobsessionId;
	/**
	 * Lets next hand out only one item; under prototype scope each bean lookup creates a new
	 * instance, so the flag starts false.
	 */
	private boolean processed = false;
	
	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private LifeCyclePolicyHelperFactory policyHelperFactory;
	
	/**
	 * Set from a preference in init, but consume reassigns it on every call before testing it, so
	 * the policy decides the branch taken.
	 */
	private Boolean enableInventory;
	
	private ProtectionJobHelper protectionJobHelper;

	
	@Autowired
	private PreferenceServiceFactory  preferenceServiceFactory;

	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}
	
	@PostConstruct
	private void init(){
		// Reads the inventory preference; a null value leaves the field unchanged, and any
		// exception is ignored.
		try{
			PreferenceService prefService = preferenceServiceFactory.getService();
			Boolean enableInventoryResolve = (Boolean)prefService.getValue("pref.protection.hypervisor.inventory.catalog.enable");
			if(enableInventoryResolve!=null){
				this.enableInventory = enableInventoryResolve;
			}
		}catch(Exception ex){
			//Ignore
		}
	}

	@Override
	public void beforeExecution(TaskContext context) {
		// Exceptions here are logged at info level and not rethrown.
		try{
		logger.info(LogUtil.getMessage(null, LogMessages.EXECUTING_BEFOREEXECUTION_PROTECTIONRESOLVECHUNKEXECUTOR));
		this.taskContext = context;
		this.jobsessionId = context.getSessionId();
		}catch(Exception e){
			logger.info("Error occurred Hypervisor resolve chunk executor "+e);
		}
	}

	@Override
	public Object next() {
		   // The first call returns a placeholder object and every later call returns null, so at
		   // most one item reaches process and consume.
		   if (!processed) {
			      processed = true;
			      return new Object();
			   }
			   return null;
	}

	@Override
	public Object process(Object item) {
		return item;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
	
			// These four values are copied unchanged into whichever task parameter set is built;
			// the label key is spelled "subpolicylabel" when read and when written.
			String subPolicyType = (String) taskContext.getParameters().getParameter("subpolicyType");
			String subPolicySubType = (String) taskContext.getParameters().getParameter("subpolicySubType");
			String subPolicyName = (String) taskContext.getParameters().getParameter("subpolicyName");
			String subPolicyLabel = (String) taskContext.getParameters().getParameter("subpolicylabel");
			String policyAction = (String) taskContext.getJobsessionContext().getProperty("action");

			SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
				
			List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
			protectionJobHelper =  (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
			// Inventory runs only for CBT backups whose VM copy sub-policy has the runInventory
			// option; a missing option gives null, which the check below treats as false.
			if(swfPolicyInfo.isCbtBackup())
				enableInventory = (Boolean) protectionJobHelper.getOption( swfPolicyInfo.getVMCopySubPolicyName(), "runInventory" );
			else
				enableInventory= false;
			if(enableInventory != null && enableInventory) {
				// Example: a CBT backup with runInventory true returns here with only the
				// inventory task, so no replication, snapshot or offload task is built in this
				// call.
				JobTaskParameters jp = new JobTaskParameters();
				jp.setJobsessionId(this.jobsessionId);
				jp.setTaskType("Hypervisor Inventory");
				jp.setTaskName("basicOneStepJob");
				// The resource id is the session id plus "_1"; session 42 gives "42_1". Each
				// branch builds only one task, so the suffix never changes.
				jp.setResourceId(jobsessionId+"_"+1);
				jp.setWeight(1);
				jp.setTaskExecutorType("HYPERVISOR_PROTECTION_INVENTORY_TASK");
				jp.setParameter("subpolicyType", subPolicyType);
				jp.setParameter("subpolicySubType", subPolicySubType);
				jp.setParameter("subpolicyName", subPolicyName);
				jp.setParameter("subpolicylabel", subPolicyLabel);
				// Only the inventory and snapshot tasks carry the subaction from the session
				// context.
				jp.setParameter("subaction", taskContext.getJobsessionContext().getProperty("subaction"));
				jobParams.add(jp);
				return jobParams;
			}
				//Choose the next task: replication, snapshot, or offload/archive depending on the policy
				
			if(swfPolicyInfo.isReplicationBackup()) { // If replication, create replication steps job parameter
				JobTaskParameters jp = new JobTaskParameters();
				jp.setJobsessionId(this.jobsessionId);
				jp.setTaskType("Replication");
				jp.setTaskName("basicOneStepJob");
				jp.setResourceId(jobsessionId+"_"+1);
				jp.setWeight(1);
				jp.setTaskExecutorType("HYPERVISOR_PROTECTION_REPLICATION_TASK");
				jp.setParameter("subpolicyType", subPolicyType);
				jp.setParameter("subpolicySubType", subPolicySubType);
				jp.setParameter("subpolicyName", subPolicyName);
				jp.setParameter("subpolicylabel", subPolicyLabel);
				jobParams.add(jp);
			} 
			else {
				// The action is compared case-insensitively, and any value other than SPPOFFLOAD
				// or SPPARCHIVE gets the snapshot task.
				if (!(policyAction.equalsIgnoreCase("SPPOFFLOAD") || policyAction.equalsIgnoreCase("SPPARCHIVE"))){
					JobTaskParameters jp = new JobTaskParameters();
					jp.setParameter("subaction", taskContext.getJobsessionContext().getProperty("subaction"));
					jp.setJobsessionId(this.jobsessionId);
					jp.setTaskType("Snapshot");
					jp.setTaskName("basicOneStepJob");
					jp.setResourceId(jobsessionId+"_"+1);
					jp.setWeight(1);
					jp.setTaskExecutorType("HYPERVISOR_PROTECTION_SNAPSHOT_TASK");
					jp.setParameter("subpolicyType", subPolicyType);
					jp.setParameter("subpolicySubType", subPolicySubType);
					jp.setParameter("subpolicyName", subPolicyName);
					jp.setParameter("subpolicylabel", subPolicyLabel);
					jobParams.add(jp);					
				}else {
					JobTaskParameters jp = new JobTaskParameters();
					jp.setJobsessionId(this.jobsessionId);
					// Offload and archive share one task executor type and differ only in the task
					// type set here.
					if (policyAction.equalsIgnoreCase("SPPOFFLOAD")){
						jp.setTaskType("SPPOffload");
					}else if (policyAction.equalsIgnoreCase("SPPARCHIVE")){
						jp.setTaskType("SPPArchive");
					}
					jp.setTaskName("basicOneStepJob");
					jp.setResourceId(jobsessionId+"_"+1);
					jp.setWeight(1);
					jp.setTaskExecutorType("HYPERVISOR_PROTECTION_SPPOFFLOAD_TASK");
					jp.setParameter("subpolicyType", subPolicyType);
					jp.setParameter("subpolicySubType", subPolicySubType);
					jp.setParameter("subpolicyName", subPolicyName);
					jp.setParameter("subpolicylabel", subPolicyLabel);
					jobParams.add(jp);				
				}
			}
			
			return jobParams;
		
	}
	 

	@Override
	public void afterExecution(XSBStatus status) {}
}
