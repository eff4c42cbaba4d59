/*
 * CRUD contract for ReplicaDTO records, addressed by Long id, plus a lookup by name.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.ReplicaDTO;

public interface ReplicaDAO {

    Long create(ReplicaDTO inDTO);

    void update(ReplicaDTO inDTO);

    ReplicaDTO read(Long id);

    void delete(Long id);

    ReplicaDTO readByName(String name);
}
