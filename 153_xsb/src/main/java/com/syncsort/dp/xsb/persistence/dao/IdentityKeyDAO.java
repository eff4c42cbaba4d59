/*
 * CRUD contract for IdentityKeyDTO records: read and delete take a long id, create returns a Long,
 * and listAll returns them as a list.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.IdentityKeyDTO;
import java.util.List;

public interface IdentityKeyDAO {

    IdentityKeyDTO read(long id);

    Long create(IdentityKeyDTO dto);

    List<IdentityKeyDTO> listAll();

    void update(IdentityKeyDTO dto);

    void delete(long id);
}
