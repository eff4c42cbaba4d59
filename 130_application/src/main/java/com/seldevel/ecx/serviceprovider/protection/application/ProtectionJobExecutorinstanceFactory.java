/*
 * Hands the job framework the application protection job executor for a single policy type,
 * fetching it by bean name from the Spring context that setApplicationContext stores.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import static com.seldevel.ecx.serviceprovider.protection.application.ProtectionServiceProviderConstants.POLICY_TYPE;
import static com.seldevel.ecx.serviceprovider.protection.application.ProtectionServiceProviderConstants.PROTECT_APPLICATION_JOB_EXECUTOR_BEAN_NAME;

import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Used to create an object instance of Protection {@link JobExecutor} classes.
 */
public class ProtectionJobExecutorinstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware {

    private ApplicationContext appContext;

    @Override
    public JobExecutor getJobExecutor(String type, String version) {
        // Both type and version are ignored, so every call looks up the same bean; getBean throws
        // if that bean is missing or is not a ProtectionJobExecutor.
        final JobExecutor jobExecutor = appContext.getBean(PROTECT_APPLICATION_JOB_EXECUTOR_BEAN_NAME,
                ProtectionJobExecutor.class);
        return jobExecutor;
    }

    @Override
    public boolean acceptType(String type) {
        // Compares with POLICY_TYPE ignoring case; a null type throws NullPointerException.
        return type.equalsIgnoreCase(POLICY_TYPE);
    }

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        this.appContext = context;
    }

}
