/*
 * CRUD contract for LunDTO records, addressed by Long id, plus a lookup by name.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.LunDTO;

public interface LunDAO {

    Long create(LunDTO inDTO);

    void update(LunDTO inDTO);

    LunDTO read(Long id);

    void delete(Long id);

    LunDTO readByName(String name);
}
