/*
 * CRUD contract for RestPluginDTO records: create returns a primitive long, and read and delete
 * take a long id.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.RestPluginDTO;
import java.util.List;

public interface RestPluginDAO {

    long create(RestPluginDTO dto);

    RestPluginDTO read(long id);

    void delete(long id);

    List<RestPluginDTO> listAll();

    void update(RestPluginDTO dto);
}
