/*
 * Declares only a lookup by name and a create for UniqueKeyDTO records.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.UniqueKeyDTO;

public interface UniqueKeyDAO {

    UniqueKeyDTO readByName(String name);

    Long create(UniqueKeyDTO dto);
}
