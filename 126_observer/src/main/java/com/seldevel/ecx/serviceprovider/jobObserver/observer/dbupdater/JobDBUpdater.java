/*
 * Declares how a job's database updater is started and stopped, keyed either by job id plus
 * session id or by one combined job key.
 */
package com.seldevel.ecx.serviceprovider.jobObserver.observer.dbupdater;

import com.seldevel.ecx.serviceprovider.jobObserver.observer.SummaryObserver;

public interface JobDBUpdater {
    void initalizeUpdater(String jobId, String jobSessionId, SummaryObserver summaryObserver);
    void shutdownUpdater(String jobId, String jobSessionId);
    void initalizeUpdater(String jobPk, SummaryObserver summaryObserver);
    void shutdownUpdater(String jobPk);
}
