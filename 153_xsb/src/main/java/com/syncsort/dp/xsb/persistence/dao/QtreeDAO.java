/*
 * CRUD contract for QtreeDTO records, addressed by Long id, plus a lookup by name.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.QtreeDTO;

public interface QtreeDAO {

    Long create(QtreeDTO inDTO);

    void update(QtreeDTO inDTO);

    QtreeDTO read(Long id);

    void delete(Long id);

    QtreeDTO readByName(String name);
}
