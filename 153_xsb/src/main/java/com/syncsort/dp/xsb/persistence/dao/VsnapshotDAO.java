/*
 * CRUD contract for VsnapshotDTO records, addressed by Long id, plus a lookup by name.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.VsnapshotDTO;

public interface VsnapshotDAO {

    Long create(VsnapshotDTO inDTO);

    void update(VsnapshotDTO inDTO);

    VsnapshotDTO read(Long id);

    void delete(Long id);

    VsnapshotDTO readByName(String name);
}
