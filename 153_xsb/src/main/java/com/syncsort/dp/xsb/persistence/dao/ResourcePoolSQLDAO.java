/*
 * CRUD contract for ResourcePoolDTO records, addressed by Long id, plus a lookup by name; its
 * method subset overlaps ResourcePoolDAO.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.ResourcePoolDTO;

public interface ResourcePoolSQLDAO {

    Long create(ResourcePoolDTO inDTO);

    ResourcePoolDTO read(Long id);

    ResourcePoolDTO readByName(String name);

    void delete(Long id);

    void update(ResourcePoolDTO inDTO);
}
