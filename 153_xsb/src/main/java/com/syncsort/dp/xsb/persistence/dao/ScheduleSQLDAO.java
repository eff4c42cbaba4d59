/*
 * CRUD contract for ScheduleDTO records, addressed by Long id, plus a lookup by name.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.ScheduleDTO;

public interface ScheduleSQLDAO {

    Long create(ScheduleDTO inDTO);

    void update(ScheduleDTO inDTO);

    ScheduleDTO read(Long id);

    void delete(Long id);

    ScheduleDTO readByName(String name);
}
