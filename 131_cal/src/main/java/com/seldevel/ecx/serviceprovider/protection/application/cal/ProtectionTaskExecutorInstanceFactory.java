/*
 * Turns a job task type string into a TaskExecutor: a static table maps five TASK_TYPE values to
 * executor bean names, and the named bean is fetched from the Spring application context. Spring
 * must call setApplicationContext before getTaskExecutor is asked for a known type, because the
 * lookup goes through the stored context.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ProtectionTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory, ApplicationContextAware {

    /**
     * Filled once in the static block, only read afterwards, and shared by every instance of the
     * factory.
     */
    private final static Map<String, String> taskNamesToBeanNamesMap = new HashMap<String, String>();

    static {
        taskNamesToBeanNamesMap.put(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE, ProtectionServiceProviderConstants.PROTECT_APPLICATION_RESOLVE_TASK_EXECUTOR_BEAN_NAME);
        taskNamesToBeanNamesMap.put(ProtectionServiceProviderConstants.TASK_TYPE_PROTECTION, ProtectionServiceProviderConstants.PROTECT_APPLICATION_PROTECTION_TASK_EXECUTOR_BEAN_NAME);
        taskNamesToBeanNamesMap.put(ProtectionServiceProviderConstants.TASK_TYPE_REPLICATION, ProtectionServiceProviderConstants.PROTECT_APPLICATION_REPLICATION_TASK_EXECUTOR_BEAN_NAME);
        taskNamesToBeanNamesMap.put(ProtectionServiceProviderConstants.TASK_TYPE_MAINTENANCE, ProtectionServiceProviderConstants.PROTECT_APPLICATION_MAINTENANCE_TASK_EXECUTOR_BEAN_NAME);
        taskNamesToBeanNamesMap.put(ProtectionServiceProviderConstants.TASK_TYPE_LOG_BACKUP, ProtectionServiceProviderConstants.PROTECT_APPLICATION_LOG_BACKUP_TASK_EXECUTOR_BEAN_NAME);
    }

    private ApplicationContext appContext;

    /**
     * An unknown type, or null (which HashMap.get accepts), returns null without touching the
     * context. A known type returns the bean, and the bean's scope in the Spring configuration
     * decides whether it is a fresh or a shared instance.
     */
    @Override
    public TaskExecutor getTaskExecutor(final String type) {
        TaskExecutor taskExecutor = null;
        final String beanName = taskNamesToBeanNamesMap.get(type);
        if (beanName != null) {
            taskExecutor = (TaskExecutor) appContext.getBean(beanName);
        }
        return (taskExecutor);
    }

    /**
     * Checks the same map as getTaskExecutor, so for example TASK_TYPE_MAINTENANCE gives true and
     * CHUNK_TYPE_MAINTENANCE gives false.
     */
    @Override
    public boolean acceptType(final String type) {
        if (taskNamesToBeanNamesMap.get(type) != null) {
            return true;
        }
        return false;
    }

    @Override
    public void setApplicationContext(final ApplicationContext context) throws BeansException {
        this.appContext = context;
    }
}
