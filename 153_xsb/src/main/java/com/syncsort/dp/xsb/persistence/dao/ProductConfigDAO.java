/*
 * CRUD contract for ProductConfigDTO records, addressed by Long id or by name, plus a separate
 * single GlobalConfigDTO that is read and written through its own get and update pair.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.syncsort.dp.xsb.persistence.dto.ProductConfigDTO;

public interface ProductConfigDAO {

    /**
     * Takes no id, so only one global configuration is addressed.
     */
    GlobalConfigDTO getGlobalConfig();

    Long create(ProductConfigDTO inDTO);

    void update(ProductConfigDTO inDTO);

    ProductConfigDTO read(Long id);

    void delete(Long id);

    ProductConfigDTO readByName(String name);

    void updateGlobalConfig(GlobalConfigDTO globalConfigDTO);
}
