/*
 * Gives the XSB job framework EMC VNX task executors. acceptType admits only the four VNX task
 * types, ignoring case. getTaskExecutor asks the Spring context for the prototype bean with the
 * task type as its constructor argument, so each call gets a new ProtectionTaskExecutor. Spring
 * must inject the application context through setApplicationContext before getTaskExecutor is
 * called.
 */
package com.seldevel.ecx.serviceprovider.protection.emcvnx;

import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Return an EMC VNX specific task executor instance.
 * 
 */

public class ProtectionTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory, ApplicationContextAware {

    private static final Logger logger = LoggerFactory.getLogger(ProtectionTaskExecutorInstanceFactory.class);

    private ApplicationContext appContext;

    /**
     * Returns the EMC VNX specific task executor.
     * 
     * @param taskType
     *            - expected task type
     */
    public TaskExecutor getTaskExecutor(String taskType) {
        // No acceptType check happens here; any string becomes the new executor's task type.
        return (TaskExecutor) appContext.getBean(ProtectionServiceProviderConstants.BEAN_EMCVNX_TASK_EXECUTOR,
                new Object[] { taskType });
    }

    public boolean acceptType(String taskType) {
        // A null taskType throws NullPointerException, because equalsIgnoreCase is called on it.
        return taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE)
                || taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_SNAPSHOT)
                || taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_REPLICATION)
                || taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_MAINTENANCE);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.appContext = applicationContext;

    }
}
