/*
 * Runs the inventory for one source node and reports the outcome in the same parameter object it
 * was built with. It reads a duplicate-wait timeout from the job's policy options, obtains a
 * catalog chunk executor from the factory and initializes the inventory. It then either defers to
 * a duplicate inventory already running for that node, or pulls items with next() and processes
 * them until next() returns null. The status starts as COMPLETED and is lowered to PARTIAL or
 * FAILED. Failures inside the main try end up as a FAILED status rather than a thrown exception.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.inventory;

import com.seldevel.ecx.serviceprovider.catalog.hypervisor.HypervisorChunkExecutorInstanceFactory;
import com.seldevel.ecx.serviceprovider.catalog.hypervisor.HypervisorIndexChunkExecutor;
import com.seldevel.ecx.serviceprovider.catalog.hypervisor.HypervisorIndexChunkExecutorFactory;
import com.seldevel.ecx.serviceprovider.catalog.hypervisor.HypervisorTaskInfo;
import com.seldevel.ecx.serviceprovider.catalog.hypervisor.InventoryTaskParam;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.ProtectionUtils;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope plus the constructor argument means each getBean call from the factory builds a
 * fresh worker for one node.
 */
@Component("HypervisorInventoryWorker")
@Scope("prototype")
public class HypervisorInventoryWorker implements Callable<HypervisorInventoryParam> {
    
    @Autowired
    private EnumMessageSource messageSource;
    /**
     * Same object is returned from call, so the handler reads the status the worker wrote here.
     */
    HypervisorInventoryParam hypervisorInventoryParam;
    
    /**
     * The injected instance is replaced in call by one from the factory; it is used only if a
     * failure occurs before that lookup.
     */
    @Autowired
    private HypervisorIndexChunkExecutor spHypervisorCatalogChunkOsgi;
    
    @Autowired
    private HypervisorIndexChunkExecutorFactory spHypervisorIndexChunkExecutoryFactoryOsgi;
    
    @Autowired
    private ProtectionUtils protectionUtils;
    
    /**
     * Stays 0 unless the policy option is set; passed to the catalog as the duplicate wait
     * timeout.
     */
    private int protectionInventoryWaitTimeout = 0;
    private static final Logger logger = LoggerFactory
            .getLogger(HypervisorInventoryWorker.class);

    private TaskContext taskContext;

    
    /**
     * The parameter's task context must be non-null, or the property lookup below throws
     * NullPointerException during bean creation.
     */
    public HypervisorInventoryWorker(HypervisorInventoryParam hypervisorInventoryParam) {
        this.hypervisorInventoryParam = hypervisorInventoryParam;
        this.taskContext = hypervisorInventoryParam.getTaskContext();
        logger.info("Inventory Source Node  " + hypervisorInventoryParam.getSourceNodeURI());
        Object hypervisorInfo = hypervisorInventoryParam.getTaskContext().getProperty(
                "HYPERVISOR_TASK_INFO");
        if (hypervisorInfo != null) {
            HypervisorTaskInfo hypervisorTaskInfo = (HypervisorTaskInfo) hypervisorInfo;
        }
    }

    @Override
    public HypervisorInventoryParam call() throws Exception {
        
        // Preset so a run with no items and no partial flag reports COMPLETED.
        hypervisorInventoryParam.setInventoryStatus(XSBStatus.COMPLETED);
        
        try {
            
            ProtectionUtils.setJobsessionMarkers(taskContext);
            
            SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo)taskContext.getJobsessionContext()
                    .getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
            
            ProtectionJobHelper protectionJobHelper = 
                    (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");
            
            // The option is looked up under the VM copy sub-policy name. A missing option leaves
            // the timeout at 0. A non-Integer value or a missing policy or helper throws, and the
            // outer catch turns that into FAILED.
            Object timeout = protectionJobHelper.getOption(swfPolicyInfo.
                    getVMCopySubPolicyName(), 
                    "protectionInvenotryWaitTimeout");
            
            if (timeout != null)
                protectionInventoryWaitTimeout = ((Integer)timeout).intValue();
            
            InventoryTaskParam inventoryTakParam = new InventoryTaskParam();
            
            inventoryTakParam.setSourceNodeURI(hypervisorInventoryParam.getSourceNodeURI());
            inventoryTakParam.setDuplicateWaitTimeOut(protectionInventoryWaitTimeout);
            
            // First initialize the task and check for Duplicate inventory task, 
            // if any wait for its completion before starting actual inventory to complete.
            spHypervisorCatalogChunkOsgi = (HypervisorIndexChunkExecutor) spHypervisorIndexChunkExecutoryFactoryOsgi
                    .getChunkExecutor(HypervisorChunkExecutorInstanceFactory.AcceptType.HYPERVISOR_CATALOG_CHUNK.name());
            
            // Initialize the task in catalog
            spHypervisorCatalogChunkOsgi.initCatalogInventory(hypervisorInventoryParam.getTaskContext(), inventoryTakParam);
            
            // A null Boolean here would fail on unboxing and end as FAILED in the outer catch.
            Boolean isOtherInventoryTaskRunning = spHypervisorCatalogChunkOsgi.
                    isDuplicateInventoryTaskRunning(hypervisorInventoryParam.getSourceNodeURI());
            
            if (isOtherInventoryTaskRunning) {
                // If the other task finished, this node counts as COMPLETED without running its
                // own inventory; otherwise it is PARTIAL.
                Boolean hasDuplicateInvetoryTaskCompleted = spHypervisorCatalogChunkOsgi.
                        hasDuplicateInvetoryTaskCompleted(hypervisorInventoryParam.getSourceNodeURI());
                
                if (hasDuplicateInvetoryTaskCompleted){
                    spHypervisorCatalogChunkOsgi.afterExecution(XSBStatus.COMPLETED);
                    hypervisorInventoryParam.setInventoryStatus(XSBStatus.COMPLETED);
                }
                else {
                    logger.info("Duplicate in vetory task not completed , skipping due time out for " +
                            hypervisorInventoryParam.getSourceNodeURI());
                    spHypervisorCatalogChunkOsgi.afterExecution(XSBStatus.PARTIAL);
                    hypervisorInventoryParam.setInventoryStatus(XSBStatus.PARTIAL);
               }
                
                // Both duplicate outcomes return here, so afterInventoryTask is not called on this
                // path.
                return hypervisorInventoryParam;
            }
            else {
                // No duplicates proceed with actual inventory.
                Object inventoryObject = spHypervisorCatalogChunkOsgi.next();
                
                
                // A null first item skips processing entirely and goes straight to
                // afterInventoryTask with COMPLETED.
                if(inventoryObject != null){
                     do {
                         try {
                            spHypervisorCatalogChunkOsgi.process(inventoryObject);
                            // The next item is fetched before the partial check; the loop ends
                            // when next() returns null.
                            inventoryObject = spHypervisorCatalogChunkOsgi.next();
                            // Check of the task is marked partial.
                            // In this case mark the original node as partial
                            Boolean isPartial = (Boolean)taskContext.getProperty("TASK_STATUS_PARTIAL");
                            // Checked after each item; once the flag is seen the status stays
                            // PARTIAL, since nothing later in the loop sets it back to COMPLETED.
                            if (isPartial != null && isPartial.booleanValue() == true) {
                                taskContext.setProperty("TASK_STATUS_PARTIAL", true);
                                hypervisorInventoryParam.setInventoryStatus(XSBStatus.PARTIAL);
                            }
                        } catch (Exception e) {
                                // One failing item ends the whole inventory. It marks FAILED on
                                // the context and the parameter, calls afterInventoryTask and then
                                // afterExecution, and skips the remaining items.
                                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, 
                                        LogMessages.ERROR_OCCURED_INVENTORY_TASK_PROTECTION.toString(), 
                                        new Object[] {});
                                taskContext.setProperty("TASK_STATUS_FAILED", true);
                                hypervisorInventoryParam.setInventoryStatus(XSBStatus.FAILED);
                                spHypervisorCatalogChunkOsgi.afterInventoryTask();
                                spHypervisorCatalogChunkOsgi.afterExecution(XSBStatus.FAILED);
                                return hypervisorInventoryParam;
                        }
                    } while(inventoryObject != null);
                }
                
                // Reached after the last item, or at once when there were none.
                spHypervisorCatalogChunkOsgi.afterInventoryTask();
                
            }
            
        }catch (Exception e){
            // Catches failures outside the per-item loop, such as setup, initialization or the
            // duplicate check, and records FAILED.
            logger.info("Exception occured while inventory task for node " + 
                    hypervisorInventoryParam.getSourceNodeURI() + "reason " + e);
            spHypervisorCatalogChunkOsgi.afterExecution(XSBStatus.FAILED);
            hypervisorInventoryParam.setInventoryStatus(XSBStatus.FAILED);
        }
        
        return hypervisorInventoryParam;
    }

    public void cancelHypervisorInventory() {
        
    }
}
