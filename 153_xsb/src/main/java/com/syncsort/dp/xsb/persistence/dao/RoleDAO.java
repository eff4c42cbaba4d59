/*
 * CRUD contract for RoleDTO records, addressed by Long id or by name, with a full listing and a
 * search through RoleSearchCriteria.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.RoleDTO;
import com.syncsort.dp.xsb.persistence.dto.RoleSearchCriteria;
import java.util.List;

public interface RoleDAO {

    Long create(RoleDTO roleDTO);

    RoleDTO read(Long roleId);

    RoleDTO readByName(String roleName);

    void delete(Long roleId);

    void update(RoleDTO roleDTO);

    List<RoleDTO> listAll();

    /**
     * Filters through RoleSearchCriteria, while listAll returns the unfiltered list.
     */
    List<RoleDTO> searchRoles(RoleSearchCriteria searchCriteria);
}
