/*
 * CRUD contract for UserDTO records, addressed by Long id, plus a lookup by name.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.UserDTO;

public interface UserSQLDAO {

    Long create(UserDTO inDTO);

    void update(UserDTO inDTO);

    UserDTO read(Long userId);

    void delete(Long id);

    UserDTO readByName(String name);
}
