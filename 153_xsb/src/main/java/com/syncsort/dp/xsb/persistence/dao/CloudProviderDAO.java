/*
 * Contract for CloudProviderDTO records, addressed by id, with two removal calls: delete and
 * deleteNow.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.CloudProviderDTO;
import java.util.List;

public interface CloudProviderDAO {

    List<CloudProviderDTO> listAll();

    CloudProviderDTO read(long id);

    Long create(CloudProviderDTO dto);

    void update(CloudProviderDTO dto);

    void delete(long id);

    /**
     * Takes a boxed Long, while delete takes a primitive long.
     */
    void deleteNow(Long id);
}
