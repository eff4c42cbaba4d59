/*
 * CRUD contract for NetappDTO records: delete takes a primitive long, read takes a boxed Long, and
 * create returns a Long.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.NetappDTO;
import java.util.List;

public interface NetappDAO {

    Long create(NetappDTO dto);

    void update(NetappDTO dto);

    void delete(long id);

    List<NetappDTO> listAll();

    NetappDTO read(Long id);
}
