/*
 * CRUD contract for RestPluginStorageDTO records: create returns a primitive long, read and delete
 * take a long id, and listAll returns them as a list.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.RestPluginStorageDTO;
import java.util.List;

public interface RestPluginStorageDAO {

    RestPluginStorageDTO read(long id);

    List<RestPluginStorageDTO> listAll();

    long create(RestPluginStorageDTO dto);

    void update(RestPluginStorageDTO dto);

    void delete(long id);
}
