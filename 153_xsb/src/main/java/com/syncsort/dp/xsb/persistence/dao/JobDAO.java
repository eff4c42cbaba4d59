/*
 * CRUD contract for JobDTO records, addressed by Long id, plus a lookup by name.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.JobDTO;

public interface JobDAO {

    Long create(JobDTO inDTO);

    void update(JobDTO inDTO);

    JobDTO read(Long id);

    void delete(Long id);

    JobDTO readByName(String name);
}
