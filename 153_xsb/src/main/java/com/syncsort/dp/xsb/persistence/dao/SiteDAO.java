/*
 * Contract for SiteDTO records: list, read by long id, create, update, and look up by name. No
 * delete is declared.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.SiteDTO;
import java.util.List;

public interface SiteDAO {

    List<SiteDTO> listAll();

    SiteDTO read(long id);

    Long create(SiteDTO dto);

    void update(SiteDTO dto);

    SiteDTO readByName(String name);
}
