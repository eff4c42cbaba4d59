/*
 * CRUD contract for StoragePoolDTO records, addressed by Long id, plus a lookup by name.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.StoragePoolDTO;

public interface StoragePoolDAO {

    Long create(StoragePoolDTO inDTO);

    void update(StoragePoolDTO inDTO);

    StoragePoolDTO read(Long id);

    void delete(Long id);

    StoragePoolDTO readByName(String name);
}
