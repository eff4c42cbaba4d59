/*
 * Validates, in one pass, that the protection workflow's NetApp vault sub-policies do not share a
 * target SVM, then builds the tasks to run next. beforeExecution reads the workflow id, the
 * summary info and the StorageWorkFlowHelper from the context and connects to the netapp catalog.
 * next yields one item at most; it returns null afterwards, or at once when validation fails, with
 * the error recorded in failedObjects. consume builds an application protection or datamasking
 * task and wraps it with pre/post snapshot tasks. afterExecution writes the status and failures
 * into the summary info.
 */
package com.seldevel.ecx.serviceprovider.protection.application.resolve;

import com.seldevel.ecx.serviceprovider.protection.application.ApplicationIntegrationProviderFactory;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.netapp.NetappCatalogProvider;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.netappprovider.type.NetappVserver;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageWorkFlowHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each task its own instance, so processed and failedObjects are not shared
 * between runs.
 */
@Component("appProtectResolveChunkExecutorBean")
@Scope("prototype")
public class ResolveChunkExecutor implements ChunkExecutor{

	private final static Logger logger = LoggerFactory.getLogger(ResolveChunkExecutor.class);
	private TaskContext taskContext;
	/**
	 * Makes next yield at most one item per instance.
	 */
	private boolean processed = false;
	public static final String TASK_NAME_PROTECTION = "Protection ({0})";
	
	@Autowired
    ApplicationIntegrationProviderFactory providerFactory;
	
	@Autowired
	private AuthService authService;
	
	@Autowired
	private EnumMessageSource messageSource;
	
	@Autowired
	private CatalogFactory catalogFactory;
	
	private Catalog netappCatalog;
	private NetappCatalogProvider provider;
	
	private StorageWorkFlowHelper swfHelper;
	
	private SummaryTaskInfo sti;
	private String swfName;
	private String swfID;
	/**
	 * Maps a failure key to its message; reported under type RESOLUTION by afterExecution.
	 */
	private final Map<String,String> failedObjects = new HashMap<String,String>();
	
	@Override
	public void beforeExecution(TaskContext context) {
		this.taskContext = context;
		swfName = (String)taskContext.getParameters().getParameter("storageworkflowname");
		swfID = (String)taskContext.getParameters().getParameter("storageworkflowid");
		sti = JobAndTaskContextUtils.getSummaryTaskInfo(context);
		
		 swfHelper = (StorageWorkFlowHelper)taskContext.getJobsessionContext().getProperty("SWF_HELPER");
		 
		 getNetappProvider();
		
	}

	@Override
	public Object next() {
		// A second call returns null, which ends the chunk.
		if(processed)
			return null;
		
		processed = true;
		
		// Any exception from validation is logged and recorded instead of propagating, including
		// the policy error for a duplicated SVM. Returning null then means no item is produced.
		try {
	        validateVaultTargets();
	        return new Object();
		}
		catch (Exception e) {
            logger.error(e.getMessage());
            failedObjects.put("SOURCE_NODE_RESOLUTION", e.getMessage());
            return null;
        }
	}

	/**
	 * Throws when two NETAPP VAULT sub-policies of this workflow target the same vserver id.
	 * Example: policies A and B both targeting vserver id X: A adds X, and B finds X and throws.
	 * Other sub-policy types, non-vserver targets and null ids are skipped.
	 */
	private void validateVaultTargets() {
		//first, get all the subpolicies for this protection workflow
		Map<String, List<?>> groupedSubpolices = swfHelper.getSubpoliciesGrouped();
		List<Object> subPolicies = (List<Object>)groupedSubpolices.get(this.swfID);

		if(subPolicies==null)
		{
			logger.info("Failed to find subpolices for swf + " + this.swfID);
			return;
		}
		
		Set<String> targets = new HashSet<String>();
		//go through each of the sub policies, and check the target
		for(Object subPolicy:subPolicies)
		{
			Map<String, Object> sp = (Map<String, Object>)subPolicy;
			String subPolicyName = (String)sp.get("name");
			
			String subPolicySubType = (String)sp.get("subtype");
			String subPolicyType = (String)sp.get("type");
			if("NETAPP".equalsIgnoreCase(subPolicySubType) &&
				"VAULT".equalsIgnoreCase(subPolicyType) ){
				
				Map<String, Object> target = swfHelper.getDestinationTarget(subPolicyName);
				if(target != null){
					String resourceType = (String)target.get("resourceType");
					String id = (String)target.get("id");
					
					if("vserver".equalsIgnoreCase(resourceType)){
						if(id != null){
							if(targets.contains(id)){
								//duplicated target SVM, throw an exception
								String name = getSvmName(id);
								String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN);
								message += " (duplicated target NetApp SVM: " + name + ")";
								throw new InvalidPolicyDefinitionException(message);
							}
							targets.add(id);
						}
					}	
				}
			}
		}
	}

	@Override
	public Object process(Object item) {
		return item;
	}
	
	/**
	 * The resource id is the session id followed by "_10", e.g. session "123" gives "123_10".
	 */
	private JobTaskParameters getTaskParameters(){
		JobTaskParameters jp = new JobTaskParameters();
		jp.setJobsessionId(taskContext.getSessionId());
		jp.setTaskName("basicOneStepJob");
		String resourceId = taskContext.getSessionId() + "_" + 10;
		jp.setResourceId(resourceId);
		jp.setWeight(1);
		
		return jp;
	}
	
	/**
	 * sql, oracle and iscache, matched ignoring case, get fixed task types. Any other type needs a
	 * registered integration provider; e.g. "xyz" becomes "Protection (xyz)". Otherwise an
	 * XSBException is thrown.
	 */
	private JobTaskParameters getApplicationTask() {
		JobTaskParameters jp = getTaskParameters();
		String applicationType = ApplicationProtectionUtils.getApplicationType(taskContext);
		if (applicationType.equalsIgnoreCase("sql")) {
			jp.setTaskType("Protection (SQL)");
		} else if (applicationType.equalsIgnoreCase("oracle")) {
			jp.setTaskType("Protection (Oracle)");
		}  else if (applicationType.equalsIgnoreCase("iscache")) {
			jp.setTaskType("Protection (Intersystems Database)");
		}  else {
			if(this.providerFactory.getAppIntegrationProvider(applicationType)!=null)
			{
				jp.setTaskType(MessageFormat.format(TASK_NAME_PROTECTION, applicationType));	
			}
			else
			{
				logger.error("Application type "+applicationType+" is not supported");
				throw new XSBException("Application type "+applicationType+" is not supported");
			}
			
		}

		jp.setTaskExecutorType("APPLICATION_PROTECTION_PROTECTION_TASK");
		
		return jp;
	}
	
	private JobTaskParameters getDataMaskingTask() {
		JobTaskParameters jp = getTaskParameters();
		jp.setTaskType("Datamasking (Oracle)");
		jp.setTaskExecutorType("APPLICATION_DATAMASKING_TASK");
		
		return jp;
	}
	
	@Override
	public List<JobTaskParameters> consume(Object item) {
		List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
		
		// Any non-null "datamasking" property in the job session switches to the datamasking task
		// instead.
		if (taskContext.getJobsessionContext().getProperty("datamasking") == null) {
			jobParams.add(getApplicationTask());
		}
		else  {
			jobParams.add(getDataMaskingTask());
		}

		List<JobTaskParameters> jtp = null;
		// The admin session exists only for the helper call; finally deletes it even when the
		// helper throws.
		String sId = authService.loginAsNativeAdminUser().getID();
		// Call the pre-post job helper class
		try {
			jtp = JobAndTaskContextUtils.addPreAndPostSnapJobTask(taskContext.getJobsessionContext(), jobParams, sId);
		} finally {
			authService.deleteSession(sId);
		}
		return jtp;
	}

	@Override
	public void afterExecution(XSBStatus status) {
		// A null status is recorded as UNKNOWN.
		sti.setExecutionResult(status==null ? XSBStatus.UNKNOWN : status);
		
		// save failed objects
		SummaryTaskInfo.AdditionalInfo info = new SummaryTaskInfo.AdditionalInfo();
		// failedObjects stays empty when validation passed.
		info.setFailedObjects(failedObjects);
		info.setType("RESOLUTION");
			
		List<SummaryTaskInfo.AdditionalInfo> infoList = new ArrayList<SummaryTaskInfo.AdditionalInfo>();
		infoList.add(info);
		sti.setAdditionalInfo(infoList); 
	}
	
	/**
	 * Called from beforeExecution; getSvmName checks whether provider is null before using it.
	 */
	private void getNetappProvider(){
		this.netappCatalog = catalogFactory.getCatalog("netapp", null);
		this.provider = (NetappCatalogProvider)netappCatalog.connect(null);
	}
	
	/**
	 * Filters on the uuid with quoted property, value and operator, and passes the filter list's
	 * toString form to the query. It returns the uuid unchanged when there is no provider or no
	 * vserver matches.
	 */
	private String getSvmName(String uuid)
	{
		if(this.provider==null)
			return uuid;

		List<Object> filter = new ArrayList<Object>();
		if (uuid != null) {
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("property", "\"uuid\"");
			obj.put("value", "\"" + uuid + "\"");
			obj.put("op", "\"=\"");
			filter.add((Object) obj);
		}

		List<DTOBase> rps = this.provider.query(new NetappVserver(),
				filter.toString(), null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.name());

		if (rps == null || rps.size() <= 0)
			return uuid;
		
		DTOBase svm = rps.get(0);
		return svm.getName();
	}
}
