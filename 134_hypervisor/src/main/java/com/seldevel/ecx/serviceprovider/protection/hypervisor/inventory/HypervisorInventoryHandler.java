/*
 * Runs hypervisor inventory workers on a fixed-size thread pool and collects what they return. The
 * pool size comes from a configured property, and a stored preference replaces it when one exists.
 * Callers must call initHypervisorInventoryHandler before addHypervisorInventoryThread. They then
 * call waitForThreadsToComplete to gather results and set the overall status, and
 * shutdownHypervisorInventoryHandlerThreads to stop every pool created. Because the bean is
 * prototype-scoped, each handler obtained keeps its own futures and status.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.inventory;

import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("HypervisorInventoryHandler")
@Scope("prototype")
public class HypervisorInventoryHandler {
    
    @Autowired
    private EnumMessageSource messageSource;
    
    /**
     * Default pool size from configuration; initialize may overwrite it with the preference value
     * before any pool is created.
     */
    @Autowired
    @Value("${protection.hypervisor.catalog.thread.count}")
    private Integer threadCount;
    
    /**
     * Holds every pool initHypervisorInventoryHandler has created, so shutdown stops each one,
     * including earlier pools if init runs more than once.
     */
    List<ExecutorService> execServices = new ArrayList<ExecutorService>();
    List<Future<HypervisorInventoryParam>> hypervisorInventoryFutures = new ArrayList<Future<HypervisorInventoryParam>>();
    
    /**
     * Stays null until initHypervisorInventoryHandler runs; submitting a worker before then throws
     * NullPointerException.
     */
    ExecutorService hypervisorInventoryExecutorService = null;
    
    private static final Logger logger = LoggerFactory
            .getLogger(HypervisorInventoryHandler.class);

    /**
     * Starts COMPLETED and can only be lowered to PARTIAL by waitForThreadsToComplete; nothing
     * resets it.
     */
    XSBStatus overAllInventoryStatus = XSBStatus.COMPLETED;
    
    // Retrieve if there is an override on concurrent catalog indexing threads
    @Autowired
    private PreferenceServiceFactory preferenceServiceFactory;
    
    public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
        this.preferenceServiceFactory = preferenceServiceFactory;
    }

    /**
     * Runs after injection, so threadCount already holds the property value. A non-null preference
     * replaces it: property 4 and preference 8 give a pool of 8 threads. Any exception, including
     * a non-Integer preference failing the cast, leaves the property value in place.
     */
    @PostConstruct
    private void initialize() {
        try {
            PreferenceService preferenceService = preferenceServiceFactory.getService();
            String PREF_HYPERVISOR_CATALOG_THREADS = "pref.protection.hypervisor.catalog.thread.count";
            Integer valueInt = (Integer) preferenceService.getValue(PREF_HYPERVISOR_CATALOG_THREADS);
            if (valueInt != null) {
                this.threadCount = valueInt;
            }
        } catch (Exception e) {
            // Needs to be supressed, since if this fails fall back to defaults
        }
    }

    public void initHypervisorInventoryHandler() {
       
        // A null threadCount fails on unboxing, and a value of zero or less makes
        // newFixedThreadPool throw IllegalArgumentException.
        hypervisorInventoryExecutorService  = Executors.newFixedThreadPool(threadCount);
        execServices.add(hypervisorInventoryExecutorService);
       
    }

    /**
     * Synchronized so workers submitted from several threads do not corrupt the unsynchronized
     * futures list.
     */
    public synchronized void addHypervisorInventoryThread(HypervisorInventoryWorker hypervisorInventoryWorker) {
        
        Future<HypervisorInventoryParam> hypervisorInventoryFuture = hypervisorInventoryExecutorService.submit(hypervisorInventoryWorker);
        hypervisorInventoryFutures.add(hypervisorInventoryFuture);
    }

    /**
     * Blocks on each future in submission order, so it returns only after the slowest task. A task
     * that throws is only logged: it adds no result and does not count as failed. An interrupt
     * while waiting counts the task as failed and keeps the thread's interrupt flag set.
     */
    public List<HypervisorInventoryParam> waitForThreadsToComplete() {
        
        int failedTaskCount = 0;
        List<HypervisorInventoryParam> hypervisorInventoryParams = new ArrayList<HypervisorInventoryParam>();
        
        int size = hypervisorInventoryFutures.size(); 
        
        LogUtil.jobLog(logger,LogUtil.LogType.INFO,null,LogMessages.WAITING_HYPERVISOR_INVENTORY_TASKS_COMPLETE.toString(),new Object[]{});
        
        for (Future<HypervisorInventoryParam> future: hypervisorInventoryFutures) {
            try {
                logger.info("Waiting for Hypervisor inventory tasks to complete for node");
                HypervisorInventoryParam result = future.get();
                hypervisorInventoryParams.add(result);
                XSBStatus inventoryStatus = result.getInventoryStatus();
                // A null status is not counted, so a task that returns without a status is treated
                // as successful.
                if (inventoryStatus != null && 
                        (inventoryStatus == XSBStatus.FAILED || 
                        inventoryStatus == XSBStatus.PARTIAL))
                    failedTaskCount ++;
            } catch (InterruptedException e) {
                logger.info("Thread interrupted reason " +e);
                Thread.currentThread().interrupt();
                failedTaskCount ++;
            } catch (ExecutionException e) {
                logger.info("Thread execution error reason" +e);
            }
        }
        
        // Any count lowers the whole run to PARTIAL, even if every task failed: three tasks with
        // one FAILED give PARTIAL, and so do three FAILED.
        if (failedTaskCount > 0)
            overAllInventoryStatus = XSBStatus.PARTIAL;
        return hypervisorInventoryParams;

    }

    /**
     * shutdown refuses new tasks but lets queued and running ones finish. Termination is checked
     * every 15 seconds, so return can lag the last task by up to that long, and pools are waited
     * on one after another.
     */
    public void shutdownHypervisorInventoryHandlerThreads() {
        for ( ExecutorService service: execServices) {
            service.shutdown();
            logger.info("Wating for thread to shutdown");
            while (!service.isTerminated()) {
                try {
                    Thread.sleep(15*1000);
                } catch (InterruptedException e) {
                    continue;
                }
            }
            logger.info("All hypervisor inventory for protection job stopped.");
        }
    }
    
    /**
     * Meaningful only after waitForThreadsToComplete; before that it reports COMPLETED.
     */
    public XSBStatus getInvetoryTaskstatus() {
        return overAllInventoryStatus;
    }
    
}
