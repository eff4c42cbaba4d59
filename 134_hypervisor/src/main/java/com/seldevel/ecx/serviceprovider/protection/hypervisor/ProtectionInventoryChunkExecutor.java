/*
 * Runs the inventory step of a hypervisor protection job as a one-item chunk, then schedules the
 * follow-on protection task. beforeExecution stores the task context, session id and job session
 * context, which next and consume both use, so it must be called first. On its first call only,
 * next picks which management servers to inventory: the failed VMs on a rerun, the policy's
 * selections, or every server in the policy. It runs one inventory worker per server through the
 * handler, waits for them and records the outcome on the summary task. consume then publishes
 * catalog providers in the session context and returns one task parameter set for replication,
 * offload or snapshot.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import com.seldevel.ecx.resource.association.AssociationObjectWrapper;
import com.seldevel.ecx.serviceprovider.catalog.hypervisor.HypervisorTaskInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogProviderContext;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.inventory.HypervisorInventoryHandler;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.inventory.HypervisorInventoryParam;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.inventory.HypervisorInventoryWorker;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.inventory.HypervisorInventoryWorkerFactory;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.VmAndVolumeUtils;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.messages.Messages;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyJobInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageWorkFlowHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageWorkFlowHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each getBean call a fresh instance, so processed and the cached catalog
 * providers belong to a single chunk run.
 */
@Component("protectionHypervisorCatalogChunkExecutor")
@Scope("prototype")
public class ProtectionInventoryChunkExecutor implements ChunkExecutor 
{
    private final static Logger logger = LoggerFactory.getLogger(ProtectionInventoryChunkExecutor.class);

    private TaskContext taskContext;

    private Long jobsessionId;

    /**
     * Guards next so the inventory runs once; the second call returns null, which ends the chunk.
     */
    private boolean processed = false;

    @Autowired
    private EnumMessageSource messageSource;
   
    @Autowired
    private LifeCyclePolicyHelperFactory policyHelperFactory;
    
    @Autowired
    private StorageWorkFlowHelperFactory storageWorkflowPolicyHelperFactory;
    
    @Autowired
    private AuthService authService;
    
    @Autowired
    private HypervisorProviderUtils hypervisorProviderUtils;

    @Autowired
    private HypervisorInventoryWorkerFactory hypervisorInventoryWorkerFactory;

    @Autowired
    private HypervisorInventoryHandler hypervisorInventoryHandler;
    
    @Autowired
    private CatalogFactory catalogFactory;
    
    private SummaryTaskInfo sti;
                           
    private String failedMessage;
    
    private Map<String, Class<? extends DTOProviderBase>> typeMap;
    
    /**
     * Created lazily on the first consume and reused by later calls on this instance.
     */
    private ProtectionCatalogProviderContext catalogProtectionProvider;
    
    private HypervisorCatalogProviderContext catalogHypervisorProvider;
    
    private JobsessionContext sessionContext;
   

    @Override
    public void beforeExecution(TaskContext context) 
    {
        String message = LogUtil.getMessage(null, LogMessages.EXECUTING_BEFOREEXECUTION_PROTECTIONHYPERVISORCATALOGCHUNKEXECUTOR);

        logger.info(message);

        taskContext = context;

        /** jobsession id **/
        jobsessionId = context.getSessionId();
        sessionContext = taskContext.getJobsessionContext();
    
    }

    /**
     * Returns a fresh Object after the first call's work and null afterwards, so the framework
     * sees exactly one item. The whole inventory runs synchronously inside the first call.
     */
    @Override
    public Object next() 
    {
        if (!processed) 
        {
            processed = true;

            String sourceNode = null;
            HypervisorTaskInfo hypervisorTaskInfo = new HypervisorTaskInfo();
            Map<String, Object> options = null;
            
            JobsessionContext jobSessionContext = taskContext.getJobsessionContext();

            // Logs in as the job's run-as user; the resulting session id goes into the job info
            // used to build the storage workflow helper.
            SessionIdentifier sessionId = authService.loginAsUser(jobSessionContext.getRunAsUserContext());
            
            PolicyJobInfo jInfo = new PolicyJobInfo();
            jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
            jInfo.setSessionId(sessionId.getID());
            
            StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory
	                .getStorageWorkflowHelper(taskContext.getJobsessionContext()
	                        .getPolicySnapshot().getSpec(), jInfo);
            
            String swfID = null;
            String swfName = null;
            // Only the first entry of the workflow map is used, and which entry that is follows
            // the map's iteration order. With an empty map swfID stays null, and the parseLong
            // below throws NumberFormatException.
            Map<String, String> swfs = swfHelper.getStorageWorkFlows();
            Iterator iterator = swfs.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry<String, String> swf = (Map.Entry) iterator.next();
                swfID = swf.getKey();
                swfName = swf.getValue();
            }
            
            boolean isRerunJOb = PolicyUtils.isJobReRun(taskContext); //whether the current run is a re-run of the job
            Collection<String> sourceURIs = null;
            Long profileId = Long.parseLong(swfID);
            String policySubType = jobSessionContext.getPolicySnapshot().getSubType();
            List<PolicyUtils.PolicySelection> policySelections = PolicyUtils.getSourceSelections(taskContext);   
            Set<AssociationObjectWrapper> wrappers = Collections.emptySet();
            
            // A rerun takes priority over selections: only the VMs the catalog reports as failed
            // for this job session are resolved, and only their management servers are
            // inventoried.
            if(isRerunJOb) {
	            List<HypervisorVirtualMachineDTO> lastFailedVMs = VmAndVolumeUtils.getFailedVmsForJobSessionsFromCatalog(taskContext.getJobsessionContext().getSessionId(), taskContext.getJobsessionContext());
	            wrappers = hypervisorProviderUtils.getResolvedVmObjects(Long.valueOf(swfID), policySubType, lastFailedVMs);	            
	            sourceURIs = hypervisorProviderUtils.getManagementServerForFailedVmObjects(lastFailedVMs);
	            
            }else if(policySelections != null && !policySelections.isEmpty()) {
            	wrappers = hypervisorProviderUtils.getSelectedVmObjects(Long.valueOf(swfID), policySubType, policySelections);
            	sourceURIs = hypervisorProviderUtils.getSelectedManagementServerSourcesToCatalog(profileId, policySubType, policySelections);
            } else {
	            //get hypervisor server list (application node list selected by user) in the policy
	            sourceURIs = hypervisorProviderUtils.getManagementServerSourcesToCatalog(profileId, policySubType);
            }
            // Set in every branch, so the key holds an empty set rather than being absent when no
            // VMs were resolved.
            taskContext.setProperty("wrapper", wrappers); //store the VM wrapper objects in the task context
            
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, Messages.START_POLICY_TASK.toString(), sourceURIs, taskContext.getTaskId());
            
            // One worker per server; for example, two URIs start two workers. The same
            // HypervisorTaskInfo object is overwritten on each pass, so after the loop it holds
            // the last URI.
            for(String sourceNodeURI : sourceURIs)
            {
                hypervisorTaskInfo.setSourceNodeURI(sourceNodeURI);
                // Refreshed on each pass so the context carries the current server's info when
                // that server's worker is created.
                taskContext.setProperty("HYPERVISOR_TASK_INFO", hypervisorTaskInfo);
                hypervisorInventoryHandler.initHypervisorInventoryHandler();
                HypervisorInventoryParam hypervisorInventoryParam = new HypervisorInventoryParam();
                hypervisorInventoryParam.setSourceNodeURI(sourceNodeURI);
                hypervisorInventoryParam.setTaskContext(taskContext);
                HypervisorInventoryWorker hypervisorInventoryWorker = hypervisorInventoryWorkerFactory.getHypervisorInventoryWorker(hypervisorInventoryParam);
                hypervisorInventoryHandler.addHypervisorInventoryThread(hypervisorInventoryWorker);                    
            }

            logger.info("Waiting for thread to complete.");
            // Blocks until all workers added above finish; the summary status is read only after
            // this.
            hypervisorInventoryHandler.waitForThreadsToComplete();
            logger.info("Waiting for thread to complete");

            SummaryTaskInfo summaryTaskInfo = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);

            // Uses the handler's status when it has one; otherwise the task is marked COMPLETED.
            if(summaryTaskInfo != null)
            {
                XSBStatus invetoryStatus = hypervisorInventoryHandler.getInvetoryTaskstatus();
                if(invetoryStatus != null){
                    summaryTaskInfo.setExecutionResult(invetoryStatus);
                }
                else {
                    summaryTaskInfo.setExecutionResult(XSBStatus.COMPLETED);
                }
            }
            return new Object();
        }

        return null;
    }

    /**
     * Pass-through; the real work already happened in next.
     */
    @Override
    public Object process(Object item) 
    {
        return item;
    }

    /**
     * Always returns exactly one task parameter set. Replication backup is checked first, then the
     * SPPOFFLOAD action in any letter case, and snapshot is the fallback. It requires
     * JOB_CONTEXT_SWF_POLICY_INFO in the session, and also the action property unless replication
     * applies; without them a NullPointerException follows.
     */
    @Override
    public List<JobTaskParameters> consume(Object item) 
    {        
        String subPolicyType = (String) taskContext.getParameters().getParameter("subpolicyType");
        String subPolicySubType = (String) taskContext.getParameters().getParameter("subpolicySubType");
        String subPolicyName = (String) taskContext.getParameters().getParameter("subpolicyName");
        String subPolicyLabel = (String) taskContext.getParameters().getParameter("subpolicylabel");
        String policyAction = (String) taskContext.getJobsessionContext().getProperty("action");
        SWFPolicyInfo swfPolicyInfo  = (SWFPolicyInfo)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
        List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
        // Done before branching, so both providers are placed in the session context whichever
        // branch is taken.
        createCatalogProtectionProvider();
        createCatalogHypervisorProvider();
        
        if(swfPolicyInfo.isReplicationBackup())
        {
            JobTaskParameters jp = new JobTaskParameters();            
            jp.setJobsessionId(jobsessionId);
            jp.setTaskType("Replication");
            jp.setTaskName("basicOneStepJob");
            // The resource id is the session id with suffix 1; for example, session 1234 gives
            // 1234_1. The offload and snapshot branches use suffix 2.
            jp.setResourceId(jobsessionId + "_" + 1);
            jp.setWeight(1);
            jp.setTaskExecutorType("HYPERVISOR_PROTECTION_REPLICATION_TASK");
            jp.setParameter("subpolicyType", subPolicyType);
            jp.setParameter("subpolicySubType", subPolicySubType);
            jp.setParameter("subpolicyName", subPolicyName);
            jp.setParameter("subpolicylabel", subPolicyLabel);

            jobParams.add(jp);
        }
        
        else if (policyAction.equalsIgnoreCase("SPPOFFLOAD"))
        {
        	JobTaskParameters jp = new JobTaskParameters();            
            jp.setJobsessionId(jobsessionId);
            jp.setTaskType("SPPOffload");
            jp.setTaskName("basicOneStepJob");
            jp.setResourceId(jobsessionId + "_" + 2);
            jp.setWeight(1);
            jp.setTaskExecutorType("HYPERVISOR_PROTECTION_SPPOFFLOAD_TASK");
            jp.setParameter("subpolicyType", subPolicyType);
            jp.setParameter("subpolicySubType", subPolicySubType);
            jp.setParameter("subpolicyName", subPolicyName);
            jp.setParameter("subpolicylabel", subPolicyLabel);

            jobParams.add(jp);
	    }
        else{
            JobTaskParameters jp = new JobTaskParameters();
            // Only the snapshot task carries the session's subaction property.
            jp.setParameter("subaction", taskContext.getJobsessionContext().getProperty("subaction")); 
            jp.setJobsessionId(jobsessionId);
            jp.setTaskType("Snapshot");
            jp.setTaskName("basicOneStepJob");
            jp.setResourceId(jobsessionId + "_" + 2);
            jp.setWeight(1);
            jp.setTaskExecutorType("HYPERVISOR_PROTECTION_SNAPSHOT_TASK");
            jp.setParameter("subpolicyType", subPolicyType);
            jp.setParameter("subpolicySubType", subPolicySubType);
            jp.setParameter("subpolicyName", subPolicyName);
            jp.setParameter("subpolicylabel", subPolicyLabel);

            jobParams.add(jp);
        }

        return jobParams;
    }

    @Override
    public void afterExecution(XSBStatus status) 
    {
        if (status == null) 
        {
            status = hypervisorInventoryHandler.getInvetoryTaskstatus();
        }
    }

    /**
     * Fills the map from type code to DTO class only on the first call; later calls keep the
     * existing map.
     */
    private void initTypeMap()
    {
        if(typeMap == null)
        {
            typeMap = new HashMap<>();
            typeMap.put("TAG", HypervisorTagDTO.class);
            typeMap.put("FLDR", HypervisorFolderDTO.class);
            typeMap.put("VOL", HypervisorVolumeDTO.class);
            typeMap.put("VM", HypervisorVirtualMachineDTO.class);
            typeMap.put("VDSK", HypervisorVirtualDiskDTO.class);
        }
    }
    
    /**
     * Connects to the recovery catalog and casts the result, so a catalog of any other class
     * throws ClassCastException. The context is cached, but it is written to the session under
     * catalogProvider on every call. Needs sessionContext from beforeExecution.
     */
    private void createCatalogProtectionProvider()
    {
    	if(catalogProtectionProvider == null)
        {
    		catalogProtectionProvider = new ProtectionCatalogProviderContext(((RecoveryVmwareCatalogProvider) (catalogFactory.getCatalog("recovery",null).connect(null))), sessionContext, messageSource );
    		 
        }
    	sessionContext.setProperty("catalogProvider", catalogProtectionProvider);
    }
    
    /**
     * Same pattern for the hypervisor catalog, published under catalogHypervisorProvider; no cast
     * is applied here.
     */
    private void createCatalogHypervisorProvider()
    {
        if(catalogHypervisorProvider == null)
        {
        	catalogHypervisorProvider = new HypervisorCatalogProviderContext(catalogFactory.getCatalog("hypervisor",null).connect(null), sessionContext, messageSource );
        }
        sessionContext.setProperty("catalogHypervisorProvider", catalogHypervisorProvider);
    }
    
}
