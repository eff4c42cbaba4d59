/*
 * Supplies generic storage task executors from the Spring application context for the three task
 * types it accepts. acceptType matches them ignoring case, and getTaskExecutor asks the context
 * for the prototype bean, passing the type on to its constructor.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage.generic;

import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/*
 * Factory class to get the instance of spring classes
 */
public class GenericStorageTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory, ApplicationContextAware {
    private ApplicationContext appContext;


    @Override
    public TaskExecutor getTaskExecutor(String type) {
        // Passing the type as a bean argument makes the prototype bean build a new executor with
        // that type; setApplicationContext must have run first.
        return (TaskExecutor) appContext.getBean("spGenericStorageTaskExecutor", type);
    }

    @Override
    public boolean acceptType(String type) {
        // A null type throws here instead of returning false.
        return (type.equalsIgnoreCase("GENERICSTORAGE_RESOLVE_TASK"))
            || (type.equalsIgnoreCase("GENERICSTORAGE_CATALOG_TASK"))
            || (type.equalsIgnoreCase("GENERICSTORAGE_HLO_MAINTENANCE_TASK"));

    }
    /**
     * setApplicationContext
     * This method stores the current application context of execution
     * @param applicationContext ApplicationContext
     * @exception BeansException
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.appContext = applicationContext;
    }
}
