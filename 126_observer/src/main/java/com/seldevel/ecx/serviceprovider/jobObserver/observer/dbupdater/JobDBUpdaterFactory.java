/*
 * Maps a job type to a JobDBUpdater bean looked up in the Spring application context, which Spring
 * hands to this component.
 */
package com.seldevel.ecx.serviceprovider.jobObserver.observer.dbupdater;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class JobDBUpdaterFactory implements ApplicationContextAware {

    private ApplicationContext appContext;
    @Override
    public void setApplicationContext(ApplicationContext appContext) throws BeansException {
        this.appContext = appContext;
    }

    /**
     * Matching ignores case, so "VMWAREBACKUP" works too; any other type returns null, and a null
     * type throws NullPointerException.
     */
    public JobDBUpdater getJobDBUpdater(String jobType) {
        if(jobType.equalsIgnoreCase("vmwareBackup")) {
            return (JobDBUpdater) appContext.getBean("vmwareBackupJobUpdater");
        } else if(jobType.equalsIgnoreCase("applicationBackup")) {
            return (JobDBUpdater) appContext.getBean("applicationBackupJobUpdater");
        }
        return null;
    }
}
