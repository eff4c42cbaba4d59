/*
 * Contract for UserDTO records that declares overlapping pairs of calls. For creating there are
 * create and createUser, for reading read and getUser, for updating update and updateUser, and for
 * deleting delete and deleteUser. It also declares a lookup by name, a search through
 * UserSearchCriteria, and lookups by lists of resource-pool or role strings.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.UserDTO;
import com.syncsort.dp.xsb.persistence.dto.UserSearchCriteria;
import java.util.List;

public interface UserDAO {

    List<UserDTO> listAll();

    void update(UserDTO dto);

    UserDTO getUser(long id);

    List<UserDTO> searchUsers(UserSearchCriteria criteria);

    /**
     * Takes a list of strings, so one call can match against several resource pools.
     */
    List<UserDTO> getUsersByResourcePool(List<String> values);

    List<UserDTO> getUsersByRole(List<String> values);

    UserDTO read(long id);

    void deleteUser(long id);

    /**
     * create returns a primitive long, while createUser returns a boxed Long.
     */
    long create(UserDTO dto);

    void delete(long id);

    /**
     * Takes the id apart from the DTO and returns a UserDTO, while update takes the DTO alone and
     * returns nothing.
     */
    UserDTO updateUser(long id, UserDTO dto);

    UserDTO readByName(String name);

    Long createUser(UserDTO dto);
}
