/*
 * Chooses which SnapshotProvider bean serves a task. Spring first hands over the
 * ApplicationContext through setApplicationContext. A job session carrying the "storageworkflowid"
 * property then gets the "snapshotProviderSWF" bean, which also receives the caller's VADP
 * metadata lock; any other session gets "snapshotProviderSP".
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.syncsort.dp.xsb.job.TaskContext;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class SnapshotProviderFactory implements ApplicationContextAware
{
    private ApplicationContext applicationContext;

    /**
     * Spring calls this once when it creates the bean; getSnapshotProvider depends on the context
     * stored here.
     */
    public void setApplicationContext(ApplicationContext appContext) throws BeansException
    {
        applicationContext = appContext;
    }

    public SnapshotProvider getSnapshotProvider(TaskContext taskContext, Object vadpMetadataLock)
    {
        SnapshotProvider snapshotProvider = null;
        // Any non-null value selects the storage-workflow provider; the value itself is not
        // inspected.
        if (taskContext.getJobsessionContext().getProperty("storageworkflowid") != null)
        {
            snapshotProvider = applicationContext.getBean("snapshotProviderSWF", SnapshotProvider.class);
            // The lock is passed only if the bean really is a SnapshotProviderSWF; otherwise it is
            // dropped.
            if (snapshotProvider instanceof SnapshotProviderSWF)
            {
                ((SnapshotProviderSWF) snapshotProvider).setVadpMetadataLock(vadpMetadataLock);
            }
        }
        else
        {
            snapshotProvider = applicationContext.getBean("snapshotProviderSP", SnapshotProvider.class);
        }
        return snapshotProvider;
    }
}
