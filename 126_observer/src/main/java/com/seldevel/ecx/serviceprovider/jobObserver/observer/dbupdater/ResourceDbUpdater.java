/*
 * Starts and stops one DBUpdater per job for the bean named "vmwareBackupJobUpdater". Each start
 * builds a DBUpdaterInfo from the job key and the observer, gets a DBUpdater from the factory,
 * starts its schedule and records it under the job key. Each stop destroys the schedule and drops
 * the entry. The map is what keeps a job from getting two updaters.
 */
package com.seldevel.ecx.serviceprovider.jobObserver.observer.dbupdater;

import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.SummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.jobUpdaterUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component ("vmwareBackupJobUpdater")
public class ResourceDbUpdater implements JobDBUpdater {

    @Autowired
    DBUPdaterFactory dbUpdaterFactory;

    // Static, so every instance shares it, while the synchronized methods lock only their own
    // instance.
    public static Map<String, DBUpdater> jobToDbUpdater = new HashMap<>();
	private static final Logger logger = LoggerFactory.getLogger(ResourceDbUpdater.class);

    @Override
    public synchronized void initalizeUpdater(String jobId, String jobSessionId, SummaryObserver summaryObserver) {
        // A repeat start for the same key only logs and returns, so it neither replaces the
        // running updater nor changes its observer.
        if(jobToDbUpdater.containsKey(jobUpdaterUtils.getJobPKForObserverService(jobId, jobSessionId))) {
				logger.info("Db updater already initalized for the job "+  jobId + " session " + jobSessionId);
            return;
        }
        DBUpdaterInfo dbUpdaterInfo = new DBUpdaterInfo();
        dbUpdaterInfo.setJobKey(jobUpdaterUtils.getJobPKForObserverService(jobId, jobSessionId));
        // The cast throws ClassCastException for any other SummaryObserver type, before anything
        // is stored.
        dbUpdaterInfo.setResourceSummaryObserver((ResourceSummaryObserver) summaryObserver);
        // Only this overload sets a job type. Both overloads start the schedule; the jobPk
        // overload leaves the type unset.
        dbUpdaterInfo.setJobType("hypervisorVm");
        DBUpdater dbUpdater = dbUpdaterFactory.getDBUpdater(dbUpdaterInfo);
        dbUpdater.initalizeDbUpdaterSchedule();
        // The updater is stored only after the schedule starts, so if getDBUpdater or the start
        // throws, no entry remains and a later call can try again.
        jobToDbUpdater.put(jobUpdaterUtils.getJobPKForObserverService(jobId, jobSessionId), dbUpdater);
    }

    @Override
    public synchronized void initalizeUpdater(String jobPk, SummaryObserver summaryObserver) {
        if(jobToDbUpdater.containsKey(jobPk)) {
				logger.info("Db updater already initalized for the job "+  jobPk);
            return;
        }
        DBUpdaterInfo dbUpdaterInfo = new DBUpdaterInfo();
        dbUpdaterInfo.setJobKey(jobPk);
        dbUpdaterInfo.setResourceSummaryObserver((ResourceSummaryObserver) summaryObserver);
        DBUpdater dbUpdater = dbUpdaterFactory.getDBUpdater(dbUpdaterInfo);
        dbUpdater.initalizeDbUpdaterSchedule();
        jobToDbUpdater.put(jobPk, dbUpdater);
    }

    @Override
    public synchronized void shutdownUpdater(String jobId, String jobSessionId) {
        String jobPk =  jobUpdaterUtils.getJobPKForObserverService(jobId, jobSessionId);
        DBUpdater dbUpdater = jobToDbUpdater.get(jobPk);
        // Stopping a job with no entry, or stopping it twice, does nothing.
        if(dbUpdater != null) {
            dbUpdater.destroyAllSchedule(true);
            jobToDbUpdater.remove(jobPk);
        }
    }

    @Override
    public synchronized void shutdownUpdater(String jobPk) {
        DBUpdater dbUpdater = jobToDbUpdater.get(jobPk);
        if(dbUpdater != null) {
            dbUpdater.destroyAllSchedule(true);
            jobToDbUpdater.remove(jobPk);
        }
    }
}
