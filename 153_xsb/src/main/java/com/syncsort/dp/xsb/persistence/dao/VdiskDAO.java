/*
 * CRUD contract for VdiskDTO records, addressed by Long id, plus a lookup by name.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.VdiskDTO;

public interface VdiskDAO {

    Long create(VdiskDTO inDTO);

    void update(VdiskDTO inDTO);

    VdiskDTO read(Long id);

    void delete(Long id);

    VdiskDTO readByName(String name);
}
