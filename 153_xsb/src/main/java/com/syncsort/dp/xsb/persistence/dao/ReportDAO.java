/*
 * CRUD contract for ReportDTO records, addressed by Long id, plus a lookup by name.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.ReportDTO;

public interface ReportDAO {

    Long create(ReportDTO inDTO);

    void update(ReportDTO inDTO);

    ReportDTO read(Long id);

    void delete(Long id);

    ReportDTO readByName(String name);
}
