/*
 * CRUD contract for VolumeDTO records, addressed by Long id, plus a lookup by name.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.VolumeDTO;

public interface VolumeDAO {

    Long create(VolumeDTO inDTO);

    void update(VolumeDTO inDTO);

    VolumeDTO read(Long id);

    void delete(Long id);

    VolumeDTO readByName(String name);
}
