/*
 * Spring-aware factory that says which task types the IBM SVC task executor handles and builds a
 * new executor for each request. setApplicationContext must run before getTaskExecutor, which
 * dereferences the stored context. acceptType needs no context.
 */
package com.seldevel.ecx.serviceprovider.protection.ibmsvc;

import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ProtectionTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory, ApplicationContextAware {
    private static final Logger logger = LoggerFactory.getLogger(ProtectionTaskExecutorInstanceFactory.class);
    private ApplicationContext appContext;
    
    @Override
    public TaskExecutor getTaskExecutor(String type) {
        // The type is passed as the constructor argument of the prototype bean, so each call gets
        // its own ProtectionTaskExecutor holding that task type.
        return (TaskExecutor)appContext.getBean(ProtectionServiceProviderConstants.BEAN_IBMSVC_TASK_EXECUTOR, type);
    }
    
    @Override
    public boolean acceptType(String type) {
        // Matching ignores case and mirrors the types that beforeExecution maps to a chunk type,
        // so a new type must be added in both places. A null type throws NullPointerException.
        return
                type.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE)
                ||
                type.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE_20)
                ||
                type.equalsIgnoreCase("PRE_AND_POST_SNAP_TASK")
                ||
                type.equalsIgnoreCase("IBM_SVC_FLASHCOPY_TASK")
                ||
                type.equalsIgnoreCase("IBM_SVC_SAFEGUARD_TASK")
                || 
                type.equalsIgnoreCase("IBM_SVC_FLASHCOPY_CONDENSE_TASK")
                || 
                type.equalsIgnoreCase("IBM_SVC_REPLICATION_TASK")
                || 
                type.equalsIgnoreCase("IBM_SVC_REPLICATION_TASK_CG")
                || 
                type.equalsIgnoreCase("IBM_SVC_MAINTENANCE_TASK")
                ;             
    }

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		
		this.appContext = applicationContext;
		
	}
	
}
