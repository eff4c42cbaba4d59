/*
 * Supplies the hypervisor protection job executor: acceptType matches either of two job type names
 * in any letter case, and getJobExecutor returns the hypervisorProtectionJobExecutor bean whatever
 * the type or version.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ProtectionJobExecutorInstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware 
{
    private ApplicationContext appContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException 
    {
        this.appContext = applicationContext;
    }

    @Override
    public JobExecutor getJobExecutor(String type, String version) 
    {        
        return appContext.getBean("hypervisorProtectionJobExecutor", JobExecutor.class);
    }


    @Override
    public boolean acceptType(String type) 
    {
        boolean c = type.equalsIgnoreCase("serviceprovider.protection.hypervisor");
        boolean p = type.equalsIgnoreCase("PROTECTION.HYPERVISOR");

        // The non-short-circuit OR evaluates both comparisons; a null type throws
        // NullPointerException at the first one.
        return c | p;
        
    }
}
