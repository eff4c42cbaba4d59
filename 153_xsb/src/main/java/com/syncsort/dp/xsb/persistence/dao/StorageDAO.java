/*
 * CRUD contract for StorageCommonDTO records. It has two removal calls, delete and
 * permanentlyDelete, and lists records three ways: unfiltered, by site id, or through
 * StorageSearchCriteria.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.StorageCommonDTO;
import com.syncsort.dp.xsb.persistence.dto.StorageSearchCriteria;
import java.util.List;

public interface StorageDAO {

    StorageCommonDTO read(long id);

    List<StorageCommonDTO> listAll();

    void update(StorageCommonDTO dto);

    Long create(StorageCommonDTO dto);

    void delete(long id);

    /**
     * Declared apart from delete, so the two removal calls can be implemented differently.
     */
    void permanentlyDelete(long id);

    /**
     * Takes the site id as a String, while the other methods take numeric ids.
     */
    List<StorageCommonDTO> findAllBySiteId(String id);

    List<StorageCommonDTO> listAll(StorageSearchCriteria criteria);
}
