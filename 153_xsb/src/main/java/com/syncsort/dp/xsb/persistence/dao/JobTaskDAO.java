/*
 * Entries are keyed by the composite JobTaskDTO.JobTaskKey. create returns that key, read and
 * delete take it, and readByName offers a lookup by String.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.JobTaskDTO;

public interface JobTaskDAO {

    JobTaskDTO.JobTaskKey create(JobTaskDTO inDTO);

    void update(JobTaskDTO inDTO);

    JobTaskDTO read(JobTaskDTO.JobTaskKey id);

    void delete(JobTaskDTO.JobTaskKey id);

    JobTaskDTO readByName(String name);
}
