/*
 * Entries are keyed by the composite ReportPolicyDTO.ReportPolicyKey. create returns that key,
 * read and delete take it, and readByName offers a lookup by String.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.ReportPolicyDTO;

public interface ReportPolicyDAO {

    ReportPolicyDTO.ReportPolicyKey create(ReportPolicyDTO inDTO);

    void update(ReportPolicyDTO inDTO);

    ReportPolicyDTO read(ReportPolicyDTO.ReportPolicyKey id);

    ReportPolicyDTO readByName(String name);

    void delete(ReportPolicyDTO.ReportPolicyKey id);
}
