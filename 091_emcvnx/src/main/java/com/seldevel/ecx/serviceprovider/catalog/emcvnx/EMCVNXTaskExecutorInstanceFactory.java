package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * TaskExecutor Factory that provides the EMC VNX TaskExecutor bean
 * for the task types it accepts.
 */
public class EMCVNXTaskExecutorInstanceFactory
        implements TaskExecutorInstanceFactory, ApplicationContextAware {

    /**
     * Set once by Spring through setApplicationContext. getTaskExecutor throws
     * NullPointerException if it is called before that.
     */
    private ApplicationContext appContext;

    /**
     * This method is used to get the {@link TaskExecutor} bean
     * "spEMCVNXTaskExecutor" from the spring context, passing the given
     * value as its constructor argument.
     *
     * @param ctxName - the task type handed to the executor bean
     * @return The task executor object instance
     */
    public TaskExecutor getTaskExecutor(String ctxName) {
        // Spring uses the constructor argument only when it creates a new instance. If the bean is
        // a singleton that already exists, it is returned unchanged.
        return (TaskExecutor) appContext.getBean("spEMCVNXTaskExecutor", new Object[]{ctxName});
    }

    public boolean acceptType(String type) {
       // The match ignores case, so "emcvnx_catalog_task" is accepted. A null type throws
       // NullPointerException.
       return    type.equalsIgnoreCase("EMCVNX_RESOLVE_TASK")
       	      || type.equalsIgnoreCase("EMCVNX_CATALOG_TASK")
             || type.equalsIgnoreCase("EMCVNX_HLO_MAINTENANCE_TASK");
    }

    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.appContext = applicationContext;
    }
}
