package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.job.executor.JobStore;
import com.syncsort.dp.xsb.persistence.dao.JobsessionDAO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/** JobsessionDAO kept in the record store, one record per {@link JobsessionDTO}. */
@Repository
public class JobsessionDAOStore extends StoreDAOSupport<JobsessionDTO> implements JobsessionDAO {

    @Autowired
    private JobStore jobs;

    public JobsessionDAOStore() {
        super(JobsessionDTO.class);
    }

    /**
     * The session's record, or null when the store holds none, as callers check (the job engine keeps its sessions in
     * tables of its own).
     */
    @Override
    public JobsessionDTO getJobsession(long id) {
        return store.read(JobsessionDTO.class.getName(), String.valueOf(id), JobsessionDTO.class);
    }

    @Override
    public List<JobsessionDTO> getAllJobsessions(String value) {
        return filterRecords("jobId", value);
    }

    @Override
    public void update(JobsessionDTO dto) {
        updateRecord(dto);
    }

    @Override
    public JobsessionDTO updateJobsession(Long id, int value, JobsessionDTO dto) {
        if (getJobsession(id) == null && jobs.getSession(id) != null) {
            // a session of the job engine: the fields kept for it here (such as its scan status) go to a record its
            // first update makes
            putRecord(id, dto);
            return dto;
        }
        updateRecord(id, dto);
        return dto;
    }

    @Override
    public List<JobsessionDTO> getJobsessions(JobsessionSearchCriteria criteria) {
        return searchRecords(criteria);
    }
}
