/*
 * CRUD contract for PureStorageDTO records: read and delete take a long id, create returns a Long,
 * and listAll returns them as a list.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.PureStorageDTO;
import java.util.List;

public interface PureStorageDAO {

    PureStorageDTO read(long id);

    List<PureStorageDTO> listAll();

    Long create(PureStorageDTO dto);

    void update(PureStorageDTO dto);

    void delete(long id);
}
