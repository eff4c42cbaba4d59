/*
 * CRUD contract for ReportGroupDTO records, addressed by Long id or by name, plus a listing of the
 * reports in a group.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.ReportDTO;
import com.syncsort.dp.xsb.persistence.dto.ReportGroupDTO;
import java.util.List;

public interface ReportGroupDAO {

    Long create(ReportGroupDTO inDTO);

    void update(ReportGroupDTO inDTO);

    ReportGroupDTO read(Long id);

    void delete(Long id);

    ReportGroupDTO readByName(String name);

    /**
     * Returns ReportDTO members for the group id given, rather than ReportGroupDTO records.
     */
    List<ReportDTO> listItems(Long id);
}
