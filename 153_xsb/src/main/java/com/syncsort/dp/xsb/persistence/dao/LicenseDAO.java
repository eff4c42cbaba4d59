/*
 * CRUD contract for LicenseDTO records, addressed by Long id, plus a lookup by name.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.LicenseDTO;

public interface LicenseDAO {

    Long create(LicenseDTO inDTO);

    void update(LicenseDTO inDTO);

    LicenseDTO read(Long id);

    void delete(Long id);

    LicenseDTO readByName(String name);
}
