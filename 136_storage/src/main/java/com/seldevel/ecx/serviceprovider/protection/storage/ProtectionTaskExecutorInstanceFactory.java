/*
 * Tells the job framework which task types it handles and supplies a storage task executor for
 * each one, looked up from the Spring context. Spring must call setApplicationContext before
 * getTaskExecutor is used, since every lookup goes through the stored context.
 */
package com.seldevel.ecx.serviceprovider.protection.storage;

import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ProtectionTaskExecutorInstanceFactory implements
        TaskExecutorInstanceFactory, ApplicationContextAware {

    private static final Logger logger = LoggerFactory
            .getLogger(ProtectionTaskExecutorInstanceFactory.class);
    private ApplicationContext appContext;

    @Override
    public TaskExecutor getTaskExecutor(String taskType) {
        // Asks the context for the storage executor bean by name and passes the task type as its
        // creation argument, so each executor is built for the requested type.
        return (TaskExecutor) appContext.getBean(
                ProtectionServiceProviderConstants.BEAN_STORAGE_TASK_EXECUTOR, new Object[] { taskType });
    }

    @Override
    public boolean acceptType(String taskType) {
        // Accepts five task types, ignoring case, so "storage_snapshot_task" also matches; a null
        // type throws NullPointerException.
        return taskType
                .equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE)
                || taskType
                        .equalsIgnoreCase("PRE_AND_POST_SNAP_TASK")
                || taskType
                        .equalsIgnoreCase("STORAGE_SNAPSHOT_TASK")
                || taskType
                        .equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_MAINTENANCE)
                || taskType
                        .equalsIgnoreCase("STORAGE_REPLICATION_TASK");
    }

    @Override
    public void setApplicationContext(ApplicationContext appContext)
            throws BeansException {
        this.appContext = appContext;

    }

}
