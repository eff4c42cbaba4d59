/*
 * Contract for components that gather per-resource job session statistics, supply a job summary
 * factory and the session context when present, and report databases that succeeded.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;

import java.util.List;
import java.util.Optional;

public interface StatisticsUpdater {

    List<JobSessionResourceStatistics> getStatistics();

    RecoveryJobSummaryFactory getJobSummaryFactory();

    Optional<JobsessionContext> getJc();

    void reportSuccessDatabases();
}
