/*
 * CRUD contract for NodeDTO records, addressed by Long id, plus a lookup by name.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.NodeDTO;

public interface NodeDAO {

    Long create(NodeDTO inDTO);

    void update(NodeDTO inDTO);

    NodeDTO read(Long id);

    void delete(Long id);

    NodeDTO readByName(String name);
}
