/*
 * Contract for JobsessionDTO records: fetch one by long id, list them by a String value or by
 * JobsessionSearchCriteria, and update them.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import java.util.List;

public interface JobsessionDAO {

    JobsessionDTO getJobsession(long id);

    /**
     * Filters by a single String value rather than by the JobsessionSearchCriteria that
     * getJobsessions takes.
     */
    List<JobsessionDTO> getAllJobsessions(String value);

    void update(JobsessionDTO dto);

    /**
     * Unlike update, this method takes the id and an int alongside the DTO, and it returns a
     * JobsessionDTO.
     */
    JobsessionDTO updateJobsession(Long id, int value, JobsessionDTO dto);

    List<JobsessionDTO> getJobsessions(JobsessionSearchCriteria criteria);
}
