/*
 * CRUD contract for StorageProfileDTO records. It declares three listAll overloads (unfiltered, by
 * StorageProfileSearchCriteria, and by XSBFilters) and two count overloads (unfiltered and by
 * criteria). The criteria forms of listAll and getTotalStorageProfileCount take the same criteria
 * type, so one criteria object can drive both a query and its count.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.commons.XSBFilters;

import com.syncsort.dp.xsb.persistence.dto.StorageProfileDTO;
import com.syncsort.dp.xsb.persistence.dto.StorageProfileSearchCriteria;
import java.util.List;

public interface StorageProfileDAO {

    long getTotalStorageProfileCount();

    StorageProfileDTO read(Long id);

    Long create(StorageProfileDTO dto);

    void delete(Long id);

    void update(StorageProfileDTO dto);

    List<StorageProfileDTO> listAll();

    List<StorageProfileDTO> listAll(StorageProfileSearchCriteria criteria);

    /**
     * A bare null argument matches both this overload and the StorageProfileSearchCriteria one, so
     * listAll(null) will not compile without a cast.
     */
    List<StorageProfileDTO> listAll(XSBFilters filters);

    long getTotalStorageProfileCount(StorageProfileSearchCriteria criteria);
}
