/*
 * Holds the fixed identifiers, language, time window and output prefix for one job's log
 * collection, all set once in the constructor. It also decides whether the job is a maintenance
 * job by reading the job session record through the DAO.
 */
package com.seldevel.ecx.log.collect.job;

import com.seldevel.ecx.log.collect.context.AbstractContext;
import com.syncsort.dp.xsb.persistence.dao.JobsessionDAO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;

public class JobContext extends AbstractContext {
    private static final String MAINTENANCE_JOB_TYPE = "maintenance";
    private final String collectionId;
    private final JobsessionDAO dao;
    private final String sessionId;
    private final String language;
    private final String jobSessionId;
    private final String jobName;
    /**
     * The start and end times are boxed Longs, and the constructor does not check them, so either
     * one can be null.
     */
    private final Long startTime;
    private final Long endTime;
    private final String logOutputPrefix;

    public JobContext(String collectionId, JobsessionDAO dao, String sessionId, String language, String jobSessionId,
            String jobName, Long startTime, Long endTime, String logOutputPrefix){
        this.collectionId = collectionId;
        this.dao = dao;
        this.sessionId = sessionId;
        this.language = language;
        this.jobSessionId = jobSessionId;
        this.jobName = jobName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.logOutputPrefix = logOutputPrefix;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getLanguage() {
        return language;
    }

    public String getJobSessionId() {
        return jobSessionId;
    }

    public String getJobName() {
        return jobName;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    /**
     * The DAO is queried on every call and the result is not cached. The type comparison ignores
     * case, so a type of "MAINTENANCE" also counts as maintenance.
     */
    public boolean isMaintenanceJob() {
        // jobSessionId must parse as a long. A non-numeric id makes Long.valueOf throw
        // NumberFormatException before the DAO is reached.
        final JobsessionDTO jobSession = dao.getJobsession(Long.valueOf(jobSessionId));
        return jobSession.getType().equalsIgnoreCase(MAINTENANCE_JOB_TYPE);
    }

    public String getLogOutputPrefix() {
        return logOutputPrefix;
    }
}
