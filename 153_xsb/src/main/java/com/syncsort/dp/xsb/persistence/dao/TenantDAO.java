package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.TenantDTO;
import java.util.List;

/**
 * CRUD contract for TenantDTO records: read and delete take a long id, create returns a Long, and
 * listAll returns them as a list.
 */
public interface TenantDAO {

    List<TenantDTO> listAll();

    TenantDTO read(long id);

    void delete(long id);

    void update(TenantDTO dto);

    Long create(TenantDTO dto);
}
