/*
 * CRUD contract for OssmProxyDTO records, with read and delete each overloaded on a Long id and on
 * a String value.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.OssmProxyDTO;
import java.util.List;

public interface OssmProxyDAO {

    void update(OssmProxyDTO dto);

    List<OssmProxyDTO> listAll();

    OssmProxyDTO read(Long id);

    Long create(OssmProxyDTO dto);

    /**
     * A bare null argument matches both the Long and the String overload, so read(null) or
     * delete(null) will not compile without a cast.
     */
    OssmProxyDTO read(String value);

    void delete(String value);

    void delete(Long id);
}
