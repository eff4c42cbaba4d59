/*
 * Hands out task executors for three PureStorage task types by asking the Spring application
 * context for the bean named spPureStorageTaskExecutor, with the task type as its creation
 * argument. Spring must call setApplicationContext before getTaskExecutor is used.
 */
package com.seldevel.ecx.serviceprovider.catalog.purestorage;

import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PureStorageTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory, ApplicationContextAware {

    private ApplicationContext appContext;

    public TaskExecutor getTaskExecutor(String taskdeftype) {
        // Throws NullPointerException if the context has not been set yet.
        return (TaskExecutor) this.appContext.getBean("spPureStorageTaskExecutor", new Object[]{taskdeftype});
    }

    @Override
    public boolean acceptType(String taskdeftype) {
        // Matching ignores case, so "purestorage_catalog_task" is accepted too; a null type throws
        // NullPointerException.
        return taskdeftype.equalsIgnoreCase("PURESTORAGE_RESOLVE_TASK") || taskdeftype.equalsIgnoreCase("PURESTORAGE_CATALOG_TASK") || taskdeftype.equalsIgnoreCase("PURESTORAGE_HLO_MAINTENANCE_TASK");
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationcontext) throws BeansException {
        this.appContext = applicationcontext;
    }
}
