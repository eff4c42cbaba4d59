/*
 * CRUD contract for IdentityUserDTO records, addressed by long id, with a listAll that returns
 * them as a list.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.IdentityUserDTO;
import java.util.List;

public interface IdentityUserDAO {

    IdentityUserDTO read(long id);

    List<IdentityUserDTO> listAll();

    Long create(IdentityUserDTO dto);

    void update(IdentityUserDTO dto);

    void delete(long id);
}
