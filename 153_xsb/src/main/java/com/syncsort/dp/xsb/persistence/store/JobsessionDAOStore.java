package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.JobsessionDAO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import java.util.List;
import org.springframework.stereotype.Repository;

/** JobsessionDAO kept in the record store, one record per {@link JobsessionDTO}. */
@Repository
public class JobsessionDAOStore extends StoreDAOSupport<JobsessionDTO> implements JobsessionDAO {

    public JobsessionDAOStore() {
        super(JobsessionDTO.class);
    }

    @Override
    public JobsessionDTO getJobsession(long id) {
        return readRecord(id);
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
        updateRecord(id, dto);
        return dto;
    }

    @Override
    public List<JobsessionDTO> getJobsessions(JobsessionSearchCriteria criteria) {
        return searchRecords(criteria);
    }
}
