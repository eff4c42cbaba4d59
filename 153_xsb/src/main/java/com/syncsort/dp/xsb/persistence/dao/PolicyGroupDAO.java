/*
 * CRUD contract for PolicyGroupDTO records, addressed by Long id or by name, plus a listing of the
 * policies in a group.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.PolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.PolicyGroupDTO;
import java.util.List;

public interface PolicyGroupDAO {

    Long create(PolicyGroupDTO inDTO);

    void update(PolicyGroupDTO inDTO);

    PolicyGroupDTO read(Long id);

    void delete(Long id);

    PolicyGroupDTO readByName(String name);

    /**
     * Returns PolicyDTO members for the group id given, rather than PolicyGroupDTO records.
     */
    List<PolicyDTO> listItems(Long id);
}
